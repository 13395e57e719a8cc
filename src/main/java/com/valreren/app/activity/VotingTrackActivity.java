/*
 * Voting track web page. WebActivity loads getUrl() when the screen has a section, otherwise the
 * URL extra the starters put (AgendaDetailFragment, NotificationDetailFragment).
 */
package com.valreren.app.activity;

import com.valreren.app.activity.base.WebActivity;
import com.valreren.app.model.VotingTrack;

public class VotingTrackActivity extends WebActivity {

    @Override
    protected String getUrl() {
        VotingTrack votingTrack = getSection().getVotingTrackData();
        // A section without voting track data falls back to the URL the starter sent.
        return votingTrack != null ? votingTrack.url : getIntent().getStringExtra(WebActivity.URL);
    }
}
