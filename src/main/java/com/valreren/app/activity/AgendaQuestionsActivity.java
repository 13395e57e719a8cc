/*
 * Shows the questions submitted for one agenda item and re-sorts them locally after each load.
 * Loads are requested through apiTaskFragment on every resume, on each swipe refresh, and whenever
 * task 46 finishes. Results arrive in processTaskFinish, which stores the questions and the user's
 * voted ids; updateList then sorts them and hands both to the adapter. When the event allows
 * voting, an options submenu switches between date and popularity order, and filterType holds that
 * choice across instance-state saves together with firstlaunch. The send button, or an empty first
 * load, opens AgendaQuestionsSendActivity, and a successful send makes the next load scroll to the
 * last row.
 */
package com.valreren.app.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.adapter.AgendaQuestionListAdapter;
import com.valreren.app.model.AgendaItem;
import com.valreren.app.model.AgendaQuestion;
import com.valreren.app.parser.AgendaQuestionsParser;
import com.valreren.app.ui.widget.CustomImageView;
import com.valreren.app.utils.UITools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class AgendaQuestionsActivity extends ValrerenActionBarActivity
        implements SwipeRefreshLayout.OnRefreshListener {

    public static final String ARG_AGENDA_ITEM = "com.valreren.app.activity.AgendaQuestionsActivity.ARG_AGENDA_ITEM";
    public static final String ARG_BLOCK_SPEAKER_ID = "com.valreren.app.activity.AgendaQuestionsActivity.ARG_BLOCK_SPEAKER_ID";
    /**
     * Sort codes stored in filterType. They are compared with equals because filterType is a boxed
     * Integer, and they are saved as a plain int in the instance state.
     */
    private static final Integer FILTER_DATE = 1;
    private static final Integer FILTER_POPULARITY = 2;
    private static final int SEND_QUESTION_REQUEST = 100;
    private static final String FIRST_LAUNCH = "FIRST_LAUNCH";
    private static final String FILTER_TYPE = "FILTER_TYPE";

    /**
     * Cleared the first time a load returns no questions, so the send screen opens automatically
     * at most once, including across a state restore.
     */
    Boolean firstlaunch = true;
    AgendaQuestionListAdapter agendaQuestionListAdapter;
    AgendaItem agendaItem;
    View sendQuestionButton;
    ListView asksList;
    TextView noItemsMessage;
    CustomImageView noitemImage;
    private List<AgendaQuestion> items;
    /**
     * Ids of the questions the user has voted for, as returned by the last load. They are passed
     * to the adapter and to vote requests.
     */
    private ArrayList<String> userVotedIDs;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Defaults to popularity, but the comparator ignores it and sorts by date whenever the event
     * has voting turned off.
     */
    Integer filterType = FILTER_POPULARITY;
    private MenuItem dateMenuItem;
    private MenuItem voteMenuItem;
    private boolean flashGoToBottom = false; //Show list to bottom when coming back from question send

    /**
     * These static helpers only forward to the instance's private methods; the anonymous listeners
     * in onCreate and onCreateOptionsMenu call them.
     */
    static void sendQuestionFromButton(AgendaQuestionsActivity agendaQuestionsActivity) {
        agendaQuestionsActivity.goSendQuestion();
    }

    static void refreshQuestionList(AgendaQuestionsActivity agendaQuestionsActivity) {
        agendaQuestionsActivity.updateList();
    }

    /**
     * Opens the send screen when the item accepts questions, passing the agenda item and any
     * speaker id this activity was started with; the outcome returns to onActivityResult under
     * SEND_QUESTION_REQUEST. If questions are refused and the closing date has already passed, an
     * OK-only alert says sending is closed. In any other refused case nothing happens.
     */
    private void goSendQuestion() {
        if (agendaItem.canSendQuestions()) {
            Intent intent = new Intent(this, AgendaQuestionsSendActivity.class);
            intent.putExtra("com.valreren.app.activity.AgendaQuestionsSendActivity.ARG_AGENDA_ITEM", agendaItem);
            String blockSpeaker = getIntent().getStringExtra(ARG_BLOCK_SPEAKER_ID);
            if (blockSpeaker != null) {
                intent.putExtra("com.valreren.app.activity.AgendaQuestionsSendActivity.ARG_BLOCK_SPEAKER_ID", blockSpeaker);
            }
            startActivityForResult(intent, SEND_QUESTION_REQUEST);
        } else if (agendaItem.questionsDateTo.compareTo(new Date()) < 0) {
            UITools.alertUser(this, getString(R.string.question_send_closed), true, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            }, null, getString(R.string.ok));
        }
    }

    static void refreshSelectedItemMenu(AgendaQuestionsActivity agendaQuestionsActivity) {
        agendaQuestionsActivity.updateSelectedItemMenu();
    }

    static Integer getFilterDate() {
        return FILTER_DATE;
    }

    /**
     * Stops the refresh spinner at once instead of waiting for the response, then requests the
     * list again; the result lands in processTaskFinish like any other load.
     */
    private void initiateRefresh() {
        swipeRefreshLayout.setRefreshing(false);
        apiTaskFragment.getAgendaQuestions(valrerenContext.getCurrentAppEvent(), agendaItem);
    }
    static Integer getFilterPopularity() {
        return FILTER_POPULARITY;
    }

    /**
     * Sorts items in place and pushes them, with the voted ids, into the adapter. This requires
     * items to have been set by a completed load.
     */
    private void updateList() {
        // Sorts newest first by createdAt when voting is off or date order is chosen, and
        // otherwise highest voteNum first. Equal vote counts compare as 0, and Collections.sort is
        // stable, so votes 3, 7, 7 become 7, 7, 3, with the two 7s kept in the order the load
        // delivered them.
        Collections.sort(items, new Comparator<AgendaQuestion>() {
            @Override
            public int compare(AgendaQuestion lhs, AgendaQuestion rhs) {

                int result;
                if (!valrerenContext.getCurrentAppEvent().questions_to_speaker_with_voting || filterType.equals(FILTER_DATE)) {
                    // Negating the ascending comparison puts later dates first.
                    result = lhs.createdAt.compareTo(rhs.createdAt) * -1;
                } else {
                    if (lhs.voteNum.equals(rhs.voteNum)) {
                        result = 0;
                    } else if (lhs.voteNum > rhs.voteNum) {
                        result = -1;
                    } else {
                        result = 1;
                    }
                }
                return result;
            }
        });
        agendaQuestionListAdapter.setItems(items);
        agendaQuestionListAdapter.setVotedIds(userVotedIDs);
        agendaQuestionListAdapter.notifyDataSetChanged();
    }


    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a completed send sets the flag. onResume runs after this and reloads the list, and
        // processTaskFinish then scrolls to the last row.
        if (requestCode == SEND_QUESTION_REQUEST && resultCode == RESULT_OK) {
            this.flashGoToBottom = true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_agenda_questions);

        setTitle(R.string.ask_to_the_speaker);

        this.asksList = (ListView) findViewById(R.id.asksList);
        this.noItemsMessage = (TextView) findViewById(R.id.no_items_message);
        this.noitemImage = (CustomImageView) findViewById(R.id.no_items_icon);
        this.noItemsMessage.setText(String.format(this.getString(R.string.no_items_info), this.getString(R.string.ask_to_the_speaker)));


        // Only the subtitle is guarded against a missing extra; the adapter, send and load calls
        // all receive agendaItem as it is.
        agendaItem = (AgendaItem) getIntent()
                .getSerializableExtra(ARG_AGENDA_ITEM);
        if (agendaItem != null) {
            getSupportActionBar().setSubtitle(agendaItem.title);
        }

        agendaQuestionListAdapter = new AgendaQuestionListAdapter(this, agendaItem);
        asksList.setAdapter(agendaQuestionListAdapter);
        sendQuestionButton = findViewById(R.id.send_question_button);
        sendQuestionButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sendQuestionFromButton(AgendaQuestionsActivity.this);
            }
        });
        asksList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AgendaQuestion item = (AgendaQuestion) parent.getItemAtPosition(position);
                Intent intent = new Intent(AgendaQuestionsActivity.this, AgendaQuestionDetailActivity.class);
                intent.putExtra("com.valreren.app.activity.AgendaQuestionDetailActivity.ARG_AGENDA_QUESTION_ITEM", item);
                AgendaQuestionsActivity.this.startActivity(intent);
            }
        });
        //Swipe to refresh
        this.swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        this.swipeRefreshLayout.setOnRefreshListener(this);

        UITools.configureSwipeRefresh(this, this.swipeRefreshLayout);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The sort submenu exists only for events with voting. Without it, dateMenuItem and
        // voteMenuItem stay null, so updateSelectedItemMenu is only reached from inside this
        // branch and its listeners.
        if (valrerenContext.getCurrentAppEvent().questions_to_speaker_with_voting) {
            getMenuInflater().inflate(R.menu.agenda_question_menu, menu);
            MenuItem menuItem = menu.findItem(R.id.menu);
            // Both entries are added in code to the submenu of the inflated R.id.menu item. Each
            // click sets filterType, moves the active icon and re-sorts the current items without
            // a new request.
            dateMenuItem = menuItem.getSubMenu().add(R.string.date);
            voteMenuItem = menuItem.getSubMenu().add(R.string.popularity);
            dateMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    filterType = getFilterDate();
                    refreshSelectedItemMenu(AgendaQuestionsActivity.this);
                    refreshQuestionList(AgendaQuestionsActivity.this);
                    return true;
                }
            });
            voteMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    filterType = getFilterPopularity();
                    refreshSelectedItemMenu(AgendaQuestionsActivity.this);
                    refreshQuestionList(AgendaQuestionsActivity.this);
                    return true;
                }
            });
            updateSelectedItemMenu();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onRefresh() {
        initiateRefresh();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // getInt returns 0 when the key is absent. 0 matches neither code, so it behaves like
        // popularity in both the comparator and the menu icons.
        firstlaunch = savedInstanceState.getBoolean(FIRST_LAUNCH, true);
        filterType = savedInstanceState.getInt(FILTER_TYPE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, including the return from the send screen.
        apiTaskFragment.getAgendaQuestions(valrerenContext.getCurrentAppEvent(), agendaItem);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(FIRST_LAUNCH, firstlaunch);
        outState.putInt(FILTER_TYPE, filterType);
    }

    @Override
    protected void processTaskFinish(Integer taskId, Object model) {
        super.processTaskFinish(taskId, model);

        switch (taskId) {
            // The result is cast to AgendaQuestionsParser and replaces both the question list and
            // the voted ids.
            case 28:
                final AgendaQuestionsParser parser = (AgendaQuestionsParser) model;
                items = parser.getAgendaQuestions();
                userVotedIDs = parser.getUserVotedIds();
                if (items.size() > 0) {
                    updateList();
                    noItemsMessage.setVisibility(View.GONE);
                    noitemImage.setVisibility(View.GONE);
                    // The last index is getCount() - 1, so with 5 questions the list jumps to row
                    // 4. The flag is then cleared so later reloads do not jump again.
                    if (flashGoToBottom) {
                        asksList.setSelection(agendaQuestionListAdapter.getCount() - 1);
                        flashGoToBottom = false;
                    }
                } else {
                    // An empty first load runs goSendQuestion once, which opens the send screen or
                    // the closed alert. The empty-state message and icon show either way.
                    if (firstlaunch) {
                        firstlaunch = false;
                        goSendQuestion();
                    }
                    noItemsMessage.setVisibility(View.VISIBLE);
                    noitemImage.setVisibility(View.VISIBLE);
                }
                break;
            // This task id only triggers a fresh question load.
            case 46:
                apiTaskFragment.getAgendaQuestions(valrerenContext.getCurrentAppEvent(), agendaItem);
                break;
        }
    }

    /**
     * Public so it can be called from outside the activity; forwards the question together with
     * the voted ids from the last load.
     */
    public void vote(AgendaQuestion question) {
        apiTaskFragment.voteAgendaQuestion(valrerenContext.getCurrentAppEvent(), question, userVotedIDs);
    }

    /**
     * Marks the active sort with the ic_tag_active icon and clears the other icon. Any value other
     * than FILTER_DATE marks popularity.
     */
    private void updateSelectedItemMenu() {
        if (filterType.equals(FILTER_DATE)) {
            dateMenuItem.setIcon(R.drawable.ic_tag_active);
            voteMenuItem.setIcon(null);
        } else {
            voteMenuItem.setIcon(R.drawable.ic_tag_active);
            dateMenuItem.setIcon(null);
        }
    }
}
