/*
 * Shows an error message and, only after setAction is called, a button with a label and a click
 * handler. The button starts hidden, so a caller that never sets an action shows the message
 * alone; no call here hides the button again.
 */
package meetingui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valreren.app.R;

/**
 * Why no meeting can be requested, with an optional action button.
 */
public class MeetingErrorView extends LinearLayout {

    private final TextView errorView;
    private final TextView actionButton;

    public MeetingErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.next_app_section_meetings_foreplay_error_view, this, true);
        errorView = (TextView) findViewById(R.id.error);
        actionButton = (TextView) findViewById(R.id.button);
        actionButton.setVisibility(GONE);
    }

    public void setError(String error) {
        errorView.setText(error);
    }

    public void setAction(String label, View.OnClickListener listener) {
        actionButton.setText(label);
        actionButton.setOnClickListener(listener);
        // The button stays visible through later setError calls.
        actionButton.setVisibility(VISIBLE);
    }
}
