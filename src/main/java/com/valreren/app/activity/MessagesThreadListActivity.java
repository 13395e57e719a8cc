/*
 * Lists the user's private message threads from MessageThreadManager, unread ones marked with the
 * unread colour. Each resume asks for an update check; when the message threads are synced
 * (LoadMessagesThreadEvent) the list is reloaded. Tapping a thread shows its messages, marks it read
 * on the server (task 9) and offers a reply to the other attendee through MessageCreateActivity.
 * It may run without a section (from My Account).
 */
package com.valreren.app.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.squareup.otto.Subscribe;
import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenDrawerActivity;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.event.LoadMessagesThreadEvent;
import com.valreren.app.helper.ColorFaker;
import com.valreren.app.model.MessageThread;
import com.valreren.app.utils.Tools;

import java.util.Date;

public class MessagesThreadListActivity extends ValrerenDrawerActivity {

    ListView threadList;
    TextView noMessagesWarning;
    MessageThreadAdapter adapter;

    /**
     * The Otto subscriber is its own object so it can be registered in onResume and unregistered
     * in onPause, keeping events out while paused.
     */
    private class MessagesListener {
        @Subscribe
        public void onLoadMessagesThreadEvent(LoadMessagesThreadEvent event) {
            updateList();
        }
    }

    MessagesListener messagesListener = new MessagesListener();

    static class MessageThreadAdapter extends BaseListAdapter {

        MessageThreadAdapter(Activity context) {
            super(context);
        }

        /**
         * Example: d1 null and d2 set returns 1, moving o1 after o2; d1 set and d2 null returns
         * -1; both null count as equal.
         */
        @Override
        protected int executeCompare(Object o1, Object o2) {
            // Newest conversation first; threads without date go last.
            Date d1 = ((MessageThread) o1).lastMessageDate;
            Date d2 = ((MessageThread) o2).lastMessageDate;
            if (d1 == null || d2 == null) {
                return d1 == null ? (d2 == null ? 0 : 1) : -1;
            }
            // Arguments are swapped so a later date sorts first.
            return d2.compareTo(d1);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every view below is set on each call, including visibility in
            // both cases, or an old thread's date or colour would remain.
            View view = convertView;
            if (view == null) {
                view = ((Activity) context).getLayoutInflater().inflate(R.layout.part_message_thread_list_item, parent, false);
            }
            MessageThread thread = (MessageThread) getItem(position);
            ((TextView) view.findViewById(R.id.createdBy)).setText(thread.attendeeName);
            ((TextView) view.findViewById(R.id.lastmessage)).setText(thread.subject);

            TextView date = (TextView) view.findViewById(R.id.lastMessageDate);
            if (thread.lastMessageDate != null) {
                date.setVisibility(View.VISIBLE);
                date.setText(DateFormat.getDateFormat(context).format(thread.lastMessageDate));
            } else {
                date.setVisibility(View.GONE);
            }

            ImageView status = (ImageView) view.findViewById(R.id.status);
            // Read threads take the colour resource; unread ones parse ColorFaker's colour string
            // with Color.parseColor.
            status.setImageResource(R.drawable.ic_bullet_icon);
            if (thread.isRead) {
                Tools.applyColor(status, context.getResources().getColor(R.color.color_read));
            } else {
                Tools.applyColor(status, Color.parseColor(ColorFaker.color_unread()));
            }
            return view;
        }
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_messages_thread_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a section, as when opened from My Account, the title falls back to the generic
        // messages string.
        setTitle(getSection() != null ? getSection().name : getString(R.string.messages));

        noMessagesWarning = (TextView) findViewById(R.id.no_messages_warning);
        threadList = (ListView) findViewById(R.id.message_thread_list);
        adapter = new MessageThreadAdapter(this);
        threadList.setAdapter(adapter);
        threadList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showThread((MessageThread) parent.getAdapter().getItem(position));
            }
        });
        // Fills the list once here; onResume fills it again with any changes made while paused.
        updateList();
    }

    private void updateList() {
        adapter.setItems(valrerenContext.getMessageThreadManager().getAllMessageThreads());
        adapter.notifyDataSetChanged();
        // The warning follows every reload, so it reappears when a refresh leaves no threads.
        noMessagesWarning.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the thread's messages, oldest first, as "author (date): text" lines.
     */
    private void showThread(final MessageThread thread) {
        StringBuilder text = new StringBuilder();
        // A null cursor leaves the text empty, and the dialog still opens with title and buttons
        // only.
        Cursor cursor = valrerenContext.getMessageThreadManager().getAllMessagesCursor(thread.id);
        if (cursor != null) {
            int author = cursor.getColumnIndex("authorName");
            int body = cursor.getColumnIndex("body");
            int createdAt = cursor.getColumnIndex("createdAt");
            // ORMLite hands the cursor over already on its first row.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                // Messages are separated by a blank line, with none before the first.
                if (text.length() > 0) {
                    text.append("\n\n");
                }
                text.append(cursor.getString(author));
                if (!cursor.isNull(createdAt)) {
                    // createdAt is read as milliseconds for the Date constructor and is left out
                    // when the column is null.
                    text.append(" (").append(DateFormat.getDateFormat(this).format(new Date(cursor.getLong(createdAt)))).append(")");
                }
                text.append(":\n").append(cursor.getString(body));
            }
            cursor.close();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(thread.subject)
                .setMessage(text.toString())
                .setNegativeButton(R.string.close, null);
        // Reply is offered only when the other attendee is known; the subject goes along so
        // MessageCreateActivity pre-fills it.
        if (thread.attendeeId != null) {
            builder.setPositiveButton(R.string.reply, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(MessagesThreadListActivity.this, MessageCreateActivity.class);
                    intent.putExtra("id", thread.attendeeId);
                    intent.putExtra("subject", thread.subject);
                    startActivity(intent);
                }
            });
        }
        builder.show();

        // Only unread threads are marked; without a connection the user is alerted and the thread
        // stays unread. When task 9 finishes, processTaskFinish reloads the list so the bullet
        // colour changes.
        if (!thread.isRead && existsConnectionOrAlertUser()) {
            apiTaskFragment.readMessageThread(thread.id);
        }
    }

    @Override
    protected void processTaskFinish(Integer taskId, Object result) {
        // A null task id is skipped, and other tasks do not reload the list.
        if (taskId != null && taskId.intValue() == 9) {
            updateList();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        register(messagesListener);
        updateList();
        // Any sync this starts posts LoadMessagesThreadEvent, which the listener registered just
        // above turns into another reload.
        valrerenContext.checkForUpdate();
    }

    @Override
    protected void onPause() {
        // Unregistered before the superclass pauses, matching the registration in onResume.
        unregister(messagesListener);
        super.onPause();
    }
}
