/*
 * Shows one image full screen with pinch and double-tap zoom. The image URL comes in the "url"
 * extra and the screen title in TITLE. When started from a comment wall the comment text and its
 * time (EXTRA_TEXT, EXTRA_TIMESTAMP in ms) are shown under the image.
 */
package com.valreren.app.activity;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.valreren.app.PhotoViewAttacher;
import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;

public class ShowImageActivity extends ValrerenActionBarActivity {

    public static final String TITLE = "com.valreren.app.activity.ShowImageActivity.TITLE";
    public static final String EXTRA_TEXT = "com.valreren.app.activity.ShowImageActivity.EXTRA_TEXT";
    public static final String EXTRA_TIMESTAMP = "com.valreren.app.activity.ShowImageActivity.EXTRA_TIMESTAMP";

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_image);

        setTitle(getIntent().getStringExtra(TITLE));

        final ImageView imageView = (ImageView) findViewById(R.id.imageView);
        final View progressBar = findViewById(R.id.progressBar);
        final PhotoViewAttacher attacher = new PhotoViewAttacher(imageView);

        Picasso.get().load(getIntent().getStringExtra("url")).into(imageView, new Callback() {
            @Override
            public void onSuccess() {
                progressBar.setVisibility(View.GONE);
                // The zoom matrix is fitted again to the loaded drawable.
                attacher.update();
            }

            @Override
            public void onError(Exception e) {
                progressBar.setVisibility(View.GONE);
                imageView.setImageResource(R.drawable.ic_no_image);
            }
        });

        TextView commentTextView = (TextView) findViewById(R.id.commentTextView);
        TextView timeAgo = (TextView) findViewById(R.id.timeAgo);
        String text = getIntent().getStringExtra(EXTRA_TEXT);
        if (text != null && text.length() > 0) {
            commentTextView.setVisibility(View.VISIBLE);
            commentTextView.setText(text);
        } else {
            commentTextView.setVisibility(View.GONE);
        }
        if (getIntent().hasExtra(EXTRA_TIMESTAMP)) {
            timeAgo.setVisibility(View.VISIBLE);
            timeAgo.setText(DateUtils.getRelativeTimeSpanString(getIntent().getLongExtra(EXTRA_TIMESTAMP, 0),
                    System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS));
        } else {
            timeAgo.setVisibility(View.GONE);
        }
    }
}
