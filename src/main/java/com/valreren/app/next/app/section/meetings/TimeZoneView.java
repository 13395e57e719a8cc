package com.valreren.app.next.app.section.meetings;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

import app.common.DateUtils2;

import com.valreren.app.R;
import com.valreren.app.next.app.AppInfoView;

public class TimeZoneView extends AppInfoView {

    /**
     * A Handler created with no arguments is bound to the looper of the thread that constructs the
     * view, so posted updates run on that thread.
     */
    final Handler handler = new Handler();
    final int updateIntervalMs = 1000;
    private Runnable updateRunnable;

    public TimeZoneView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    static void updateTime(TimeZoneView view, String timeZoneId) {
        view.showTime(timeZoneId);
    }

    @Override
    protected int getLayout() {
        return R.layout.next_app_section_meetings_timezone_view;
    }

    public void setTimeZone(String timeZoneId) {
        // refresh the displayed time every second
        handler.removeCallbacks(updateRunnable);
        updateRunnable = new Runnable() {
            @Override
            public void run() {
                updateTime(TimeZoneView.this, timeZoneId);
                handler.postDelayed(this, updateIntervalMs);
            }
        };
        handler.postDelayed(updateRunnable, updateIntervalMs);

        showTime(timeZoneId);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (updateRunnable != null) {
            handler.removeCallbacks(updateRunnable);
            handler.postDelayed(updateRunnable, updateIntervalMs);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(updateRunnable);
        super.onDetachedFromWindow();
    }

    private void showTime(String timeZoneId) {
        TextView timeView = findViewById(R.id.meetings_current_time);

        String timeZoneLabel = timeZoneId;

        // The format string takes the zone label first and the formatted current time second.
        String formatString = getContext().getString(R.string.meetings_current_time);
        String now = DateUtils2.formatCurrentTime(timeZoneId);
        timeView.setText(String.format(formatString, timeZoneLabel, now));
    }
}
