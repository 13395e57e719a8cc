package app.ui;

/**
 * One choice of a BaseRecyclerDialog list.
 */
public class DialogItem {

    private final int id;
    private final String title;

    public DialogItem(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
