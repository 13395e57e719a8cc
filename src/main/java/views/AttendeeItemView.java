/*
 * Fills a row layout from one attendee entry: the name as given, a subtitle joined from title and
 * company, and an optional photo loaded through ImageLoader. The three views are looked up once at
 * construction and reused by every bind. Each bind therefore sets every view, including both
 * visibility states of the subtitle and the photo.
 */
package views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.next.api.entities.ExhibitorResponseItem;
import com.valreren.app.next.app.ImageLoader;

/**
 * One attendee row: round photo, name, and title and company.
 */
public class AttendeeItemView extends LinearLayout {

    private final ImageView photo;
    private final TextView name;
    private final TextView subtitle;

    public AttendeeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.next_app_section_meetings_attendee_list_item, this, true);
        photo = (ImageView) findViewById(R.id.photo);
        name = (TextView) findViewById(R.id.name);
        subtitle = (TextView) findViewById(R.id.subtitle);
    }

    /**
     * showPhoto false leaves the photo out.
     */
    public void bind(ExhibitorResponseItem.Attendee item, boolean showPhoto) {
        ExhibitorResponseItem.AttendeeObject attendee = item.attendee;
        name.setText(attendee.name);

        // Title and company are joined with " - " only when both are non-empty. A title alone
        // gives just the title, and neither gives an empty subtitle, which is then hidden.
        StringBuilder text = new StringBuilder();
        if (attendee.title != null && !attendee.title.isEmpty()) {
            text.append(attendee.title);
        }
        if (attendee.company != null && !attendee.company.isEmpty()) {
            if (text.length() > 0) {
                text.append(" - ");
            }
            text.append(attendee.company);
        }
        subtitle.setText(text);
        subtitle.setVisibility(text.length() > 0 ? View.VISIBLE : View.GONE);

        if (showPhoto) {
            photo.setVisibility(View.VISIBLE);
            // Loads at size 50 with the default avatar and gray as extra arguments; when there is
            // no photo object, null is passed instead of reading its list field.
            ImageLoader.loadImage(photo, 50, attendee.photo != null ? attendee.photo.list : null, R.drawable.default_avatar, Color.GRAY);
        } else {
            photo.setVisibility(View.GONE);
        }
    }
}
