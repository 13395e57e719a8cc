/*
 * Lists the comment channels of the current event and opens the wall of the channel the user
 * picks. Each resume asks the task fragment for the channel list, and the result comes back
 * through processTaskFinish. If there is exactly one channel it jumps straight to that channel's
 * wall and closes this screen; otherwise it fills the list through ChannelAdapter. The click
 * listener and the single-channel jump build the same intent extras and differ only in the drawer
 * flag, so CommentsWallActivity always receives the same keys. After a list arrives, a logged-in
 * user also gets an unread-comments check queued.
 */
package com.valreren.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenDrawerActivity;
import com.valreren.app.api.ApiCommentsChannelsTask;
import com.valreren.app.api.ApiCommentsCheckUnreadTask;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CommentChannelActivity extends ValrerenDrawerActivity {

    /**
     * Bound in onCreate; it gets an adapter whenever the response does not hold exactly one
     * channel, so an empty response still shows an empty list.
     */
    ListView channelList;

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_comments_channel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        channelList = (ListView) findViewById(R.id.channelList);
        channelList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter holds Channel objects, so the item at the tapped position can be
                // cast directly; the id argument is just the position and is not used.
                ApiCommentsChannelsTask.ChannelResponse.Channel channel = (ApiCommentsChannelsTask.ChannelResponse.Channel) parent.getAdapter().getItem(position);
                Intent i = new Intent(CommentChannelActivity.this, CommentsWallActivity.class);
                i.putExtra("section_id", getSection().id);
                i.putExtra("thread_id", channel.id);
                i.putExtra("thread_title", channel.title);
                // A tap from the list passes false for the drawer flag, while the automatic
                // single-channel jump below passes true.
                i.putExtra("com.valreren.app.activity.base.ValrerenDrawerActivity,ACTIVE_DRAWER", false);
                CommentChannelActivity.this.startActivity(i);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume rather than once in onCreate, so the channels and their unread
        // counts are fetched again after returning from a wall.
        apiTaskFragment.getCommentsChannelList(valrerenContext.getCurrentAppEvent().id);
    }

    @Override
    protected void processTaskFinish(Integer processCode, Object response) {
        // Only process code 38 is handled; any other finished task is ignored by this screen.
        if (processCode.intValue() == 38) {
            ApiCommentsChannelsTask.ChannelResponse channelResponse = (ApiCommentsChannelsTask.ChannelResponse)response;
            ChannelAdapter channelAdapter = new ChannelAdapter(this,channelResponse.content);
            // With exactly one channel there is nothing to choose: a response holding a single
            // channel skips the list and opens that wall directly.
            if (channelAdapter.getCount() == 1) {
                ApiCommentsChannelsTask.ChannelResponse.Channel channel = (ApiCommentsChannelsTask.ChannelResponse.Channel) channelAdapter.getItem(0);
                Intent i = new Intent(this, CommentsWallActivity.class);
                i.putExtra("section_id", getSection().id);
                i.putExtra("thread_id", channel.id);
                i.putExtra("thread_title", channel.title);
                // Passes true for the drawer flag, unlike a list tap; no animation plus finish()
                // lets the wall take this screen's place, so back does not return to a one-item
                // list.
                i.putExtra("com.valreren.app.activity.base.ValrerenDrawerActivity,ACTIVE_DRAWER", true);
                i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                this.startActivity(i);
                this.finish();
            } else {
                channelList.setAdapter(channelAdapter);
            }

            // Reached both when the list is shown and after the jump; the unread check is queued
            // only when an event is current and the user is logged in.
            if (valrerenContext.getCurrentAppEvent() != null) {
                if (valrerenContext.getUserManager().getUser().getLogged()) {
                    managerTask.addTask(new ApiCommentsCheckUnreadTask(valrerenContext.getCurrentAppEvent(), valrerenContext.getLastCheckComments(), null));
                    managerTask.launch();
                }
            }
        }

    }

    /**
     * Adapter over the channels of one response; it keeps the list reference it is given, so
     * getCount and getItem read that same list.
     */
    private class ChannelAdapter extends BaseAdapter {
        ArrayList<ApiCommentsChannelsTask.ChannelResponse.Channel> content;
        private final Context context;

        public ChannelAdapter(Context context, ArrayList<ApiCommentsChannelsTask.ChannelResponse.Channel> content) {
            this.context = context;
            this.content = content;
        }

        @Override
        public int getCount() {
            return content.size();
        }

        @Override
        public Object getItem(int position) {
            return content.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ApiCommentsChannelsTask.ChannelResponse.Channel item = (ApiCommentsChannelsTask.ChannelResponse.Channel) getItem(position);
            ViewHolder viewHolder;
            // Rows are recycled: a row is inflated and its child views cached in a ViewHolder tag
            // only when the list offers no view to reuse.
            if (view == null) {
                // The context must be an Activity for this cast; the only caller passes the
                // activity itself.
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                view = inflater.inflate(R.layout.channel_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.title = (TextView) view.findViewById(R.id.title);
                viewHolder.image = (ImageView) view.findViewById(R.id.image);
                viewHolder.unread = (TextView) view.findViewById(R.id.unread);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            viewHolder.title.setText(item.title);
            // A zero count hides the badge; any other value, for example 3, shows the text "3".
            if (item.unread == 0) {
                viewHolder.unread.setVisibility(View.GONE);
            } else {
                viewHolder.unread.setVisibility(View.VISIBLE);
                viewHolder.unread.setText(String.valueOf(item.unread));
            }
            // Cleared first so a recycled row never keeps the previous channel's picture while
            // Picasso loads or when this channel has no image.
            viewHolder.image.setImageBitmap(null);
            if (item.image != null) {
                Picasso.get().load(item.image).into(viewHolder.image);
            }

            return view;
        }
    }

    /**
     * Caches a row's three child views so getView avoids findViewById calls on recycled rows.
     */
    static class ViewHolder {
        TextView title;
        ImageView image;
        TextView unread;
    }
}
