/*
 * Shows the signed-in user's own attendee profile and the account actions around it. The
 * constructor captures the current User once. onResume reads that user's attendee on every return
 * to the screen and fills in the photo header with a faint blurred copy of the photo behind it,
 * the bio, the social links and, when the event has matches, the search and offer tag lists. The
 * options menu hides items based on the loading state, whether the attendee is external, whether
 * the user is logged in, and which sections exist in the local repository. Both logout and account
 * deletion end in localLogout, which wipes stored credentials and messages and restarts at the
 * splash screen in a fresh task.
 */
package com.valreren.app.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.valreren.app.R;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.manager.PhotoManager;
import com.valreren.app.model.Attendee;
import com.valreren.app.model.MatchItem;
import com.valreren.app.model.Section;
import com.valreren.app.model.SocialNet;
import com.valreren.app.model.User;
import com.valreren.app.next.activity.LoadingDrawerActivity;
import com.valreren.app.ui.widget.TagsView;
import com.valreren.app.utils.BitmapTools;
import com.valreren.app.utils.FlurryTools;
import com.valreren.app.utils.PartUtil;
import com.valreren.app.utils.Tools;
import com.valreren.app.utils.UITools;

import java.util.ArrayList;

public class MyAccountActivity extends LoadingDrawerActivity {

    /**
     * Captured once in the constructor, while onCreateOptionsMenu and isLogged ask the user
     * manager again on every call.
     */
    User user;
    Attendee attendee;
    View partTitleContent;
    View partInfoPhoto;
    View editAccountButton;

    TagsView matchSearch;
    TagsView matchOffer;

    public MyAccountActivity() {
        super();
        // valrerenContext must already be set up by the superclass when the object is constructed,
        // because it is used here before any lifecycle callback runs.
        this.user = valrerenContext.getUserManager().getUser();
    }

    @Override
    protected Section getFakeSectionActive() {
        return valrerenContext.getSectionManager().getMyAccountSection();
    }

    /**
     * Looks for a "messages" section without an event filter, unlike the meetings lookup, which is
     * scoped to the current event id.
     */
    private boolean existsMessagesSection(){
        return valrerenContext.getDatabaseManager().getSectionRepository().findOneByType("messages") != null;
    }

    private boolean isLogged() {
        return valrerenContext.getUserManager().getUser().getLogged();
    }

    @Override
    protected Integer getDefaultLayout() {
        return R.layout.activity_my_account;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu ) {
        // While loading, nothing is inflated here, so during a pending account deletion the menu
        // holds only what the superclass adds.
        if(!isLoading()) {
            getMenuInflater().inflate(R.menu.my_account, menu);

            // Always hidden; matches are edited instead through the two buttons on the page.
            menu.findItem(R.id.action_edit_matches).setVisible(false);
            // Password editing is offered only to attendees that are not external.
            if(valrerenContext.getUserManager().getUser().getAttendee().isExternal){
                menu.findItem(R.id.action_my_account_edit_password).setVisible(false);
            }
            // Messages need both a logged-in user and a stored messages section, and missing
            // either one hides the item.
            if(!isLogged() || !existsMessagesSection()){
                menu.findItem(R.id.action_my_account_messages).setVisible(false);
            }
            MenuItem menuMeetings=menu.findItem(R.id.action_manage_meetings);
            // The title comes from the section's own name, so the label follows whatever the
            // meetings section for the current event is called.
            Section sectionMeetings=valrerenContext.getDatabaseManager().getSectionRepository().findOneByType("meetings_valreren", valrerenContext.getCurrentAppEvent().id);
            if(sectionMeetings!=null) {
                menuMeetings.setVisible(true);
                menuMeetings.setTitle(sectionMeetings.name);
            }else {
                menuMeetings.setVisible(false);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        if (id == R.id.action_my_account_edit) {
            Intent intent = new Intent(this,  MyAccountEditActivity.class);
            startActivity(intent);
            return true;
        }else if( id == R.id.action_my_account_edit_password){
            Intent intent = new Intent(this,  MyAccountEditPasswordActivity.class);
            startActivity(intent);
            return true;
        }else if(id == R.id.action_manage_meetings){
            // Looked up again at click time instead of reusing the menu lookup, and the click does
            // nothing if the section is no longer found.
            Section sectionMeetings=valrerenContext.getDatabaseManager().getSectionRepository().findOneByType("meetings_valreren", valrerenContext.getCurrentAppEvent().id);
            if(sectionMeetings!=null)valrerenContext.getSectionManager().startActivitySection(this, sectionMeetings);
            return true;
        }else if(id == R.id.action_my_account_messages){
            Intent intent = new Intent(this,  MessagesThreadListActivity.class);
            // The key is a literal string, so it must match the one the receiving activity reads
            // character for character.
            intent.putExtra("com.valreren.app.activity.base.ValrerenDrawerActivity,ACTIVE_DRAWER", false);
            startActivity(intent);
            return true;
        }else if(id == R.id.action_edit_matches){
            Intent intent = new Intent(this, MatchEditActivity.class);
            startActivity(intent);
            return true;
        }else if(id == R.id.action_logout) {
            // With a connection the logout goes through the API task fragment; without one, only
            // local data is cleared so signing out still works offline.
            if(Tools.existConnection(this)) {
                apiTaskFragment.logout();
            } else {
                localLogout();
            }
            return true;
        }else if(id == R.id.action_my_account_delete_button){
            // Nothing happens until the dialog is confirmed; setLoading(true) before the API call
            // also makes onCreateOptionsMenu skip its items until the answer reaches
            // onTaskFinished (48), which calls localLogout.
            UITools.alertUser(this, getString(R.string.my_account_delete_warning),true,(dialog,which)->{
                setLoading(true);
                getApiController().deleteAccount().enqueue(new retrofit2.Callback<okhttp3.ResponseBody>() {
                    @Override
                    public void onResponse(retrofit2.Call<okhttp3.ResponseBody> call, retrofit2.Response<okhttp3.ResponseBody> response) {
                        if (response.isSuccessful()) {
                            onTaskFinished(48, null, null);
                        } else {
                            setLoading(false);
                        }
                    }

                    @Override
                    public void onFailure(retrofit2.Call<okhttp3.ResponseBody> call, Throwable t) {
                        setLoading(false);
                    }
                });
            },null,
                    getString(R.string.my_account_delete_button));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears any loading flag left from an earlier pass, then rebuilds every view from the
        // attendee, so changes made in the edit screens appear on return.
        setLoading(false);

        attendee = user.getAttendee();
        partInfoPhoto = findViewById(R.id.part_info_photo);

        // If photoUrl is null, the callback below does nothing and the container keeps its
        // existing background.
        final String photoUrl = attendee.getPhotoObject().detailMediumRect;
        setTitle(R.string.my_account);

        // Example: company "C" and title "T" give "C - T"; with a null company the subtitle is
        // just "T".
        String subtitle = (attendee.company != null ? attendee.company + " - " : "") + attendee.title;

        final View part_info_container = partInfoPhoto.findViewById(R.id.part_info_container);

        // PartUtil receives the callback; when it runs, it loads the photo for the current event
        // as ARGB_8888, blurs it, and sets it as the background of the container behind the
        // header.
        PartUtil.populatePartInfoPhoto(partInfoPhoto, attendee.name, subtitle, photoUrl, valrerenContext.getPhotoManager().getAttendeeDetailConfig(), new Runnable() {
            @Override
            public void run() {
                if (photoUrl != null) {
                    PhotoManager photoManager = valrerenContext.getPhotoManager();

                    Bitmap bitmapOriginal = null;
                    Bitmap bitmap = null;
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    bitmapOriginal = photoManager.getBitmap(photoUrl, valrerenContext.getCurrentAppEvent(), options);

                    if (bitmapOriginal != null) {
                        bitmap = BitmapTools.blurBitmap(MyAccountActivity.this, bitmapOriginal);
                        BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
                        // An alpha of 100 out of 255 is about 39 percent opacity, which keeps the
                        // blurred photo faint behind the text.
                        bitmapDrawable.setAlpha(100);
                        part_info_container.setBackground(bitmapDrawable);
                    }
                }
            }
        });

        partTitleContent = findViewById(R.id.part_title_content);
        // Passes a null label, so only the bio text is filled in.
        PartUtil.populatePartDetailLabelAndTextType1(partTitleContent, null, attendee.bio);


        ArrayList<SocialNet> socialNets = attendee.getSocialNetsObject();
        PartUtil.populateSocialNets(this, (LinearLayout)findViewById(R.id.social_nets), getLayoutInflater(), socialNets);

        // Reassigns section here so the page event below logs the my-account section's id, type
        // and name.
        section=valrerenContext.getSectionManager().getMyAccountSection();
        flurryFragment.pageLogEvent("my_account", FlurryTools.getParams(getSection().id, getSection().type, getSection().name, null));


        editAccountButton =findViewById(R.id.editAccountButton);
        editAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyAccountActivity.this,MyAccountEditActivity.class);
                startActivity(intent);
            }
        });

        View matchEditContainer=findViewById(R.id.matchEditContainer);
        // Without matches the whole container is hidden and matchSearch and matchOffer stay null.
        if(valrerenContext.hasMatches()) {
            matchSearch = (TagsView) findViewById(R.id.matchSearch);
            matchOffer = (TagsView) findViewById(R.id.matchOffer);

            findViewById(R.id.editMatchSearchButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MyAccountActivity.this, MatchEditListActivity.class);
                    // true opens the list for searches; the offer button passes false under the
                    // same key.
                    intent.putExtra("com.valreren.app.activity.MatchEditListActivity.I_SEARCH", true);
                    startActivity(intent);
                }
            });
            findViewById(R.id.editMatchOfferButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MyAccountActivity.this, MatchEditListActivity.class);
                    intent.putExtra("com.valreren.app.activity.MatchEditListActivity.I_SEARCH", false);
                    startActivity(intent);
                }
            });

            // Resolves the attendee's stored search ids to MatchItem rows, and only their names
            // are shown as tags.
            ArrayList<MatchItem> lstSearches = (ArrayList) valrerenContext.getDatabaseManager().getMatchItemRepository().findByIds(attendee.getMatchSearchIds(), null);
            ArrayList<String> lstSearchesStr = new ArrayList();
            for (MatchItem item : lstSearches) {
                lstSearchesStr.add(item.name);
            }
            matchSearch.setTitle(getString(R.string.match_i_search_button));
            matchSearch.setTags(lstSearchesStr, getString(R.string.match_i_search_not_filled));


            // Same steps as above, applied to the offer ids and the offer TagsView.
            ArrayList<MatchItem> lstOffers = (ArrayList) valrerenContext.getDatabaseManager().getMatchItemRepository().findByIds(attendee.getMatchOfferIds(), null);
            ArrayList<String> lstOffersStr = new ArrayList();
            for (MatchItem item : lstOffers) {
                lstOffersStr.add(item.name);
            }
            matchOffer.setTitle(getString(R.string.match_i_offer_button));
            matchOffer.setTags(lstOffersStr, getString(R.string.match_i_offer_not_filled));
        }else{
            matchEditContainer.setVisibility(View.GONE);
        }

    }

    @Override
    public void onTaskFinished(Integer taskId, Object result, ApiException apiException) {
            // 48: account deletion finished
            if (taskId==48) {
                localLogout();
            }
    }

    private void localLogout() {
        // Removes the user and the API token before the message data, so no later request is sent
        // with the old credentials.
        valrerenContext.getUserManager().deleteUser();
        valrerenContext.getApiManager().deleteToken();
        valrerenContext.getDatabaseManager().getMessageThreadRepository().deleteAll();
        // Multi-event apps also drop the stored events and the current event, so no earlier event
        // stays selected after the restart.
        if(valrerenContext.isMultiEvent()) {
            valrerenContext.getDatabaseManager().getAppEventRepository().deleteAll();
            valrerenContext.setCurrentAppEvent(null);
        }
        valrerenContext.getDatabaseManager().getMessageRepository().deleteAll();
        Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
        // NEW_TASK together with CLEAR_TASK empties the existing task, so Back cannot return to
        // this screen after logout; the EXIT extra is passed on to SplashActivity.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("EXIT", true);
        startActivity(intent);
    }

}
