package dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.valreren.app.R;

/**
 * Notice that the online meeting room cannot be joined yet (shown when the room answers 409).
 */
public class InfoDialogView extends LinearLayout {

    public InfoDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.next_app_section_meetings_list_eta_warning_view, this, true);
    }
}
