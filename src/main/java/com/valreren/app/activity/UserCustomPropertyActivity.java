/*
 * "User custom property" section: shows, in UserCustomPropertyLinkFragment, the link stored in one
 * of the logged attendee's custom properties. The section data names the property
 * ({"property": "<name>"}); when the attendee has no value for it a notice is shown instead.
 */
package com.valreren.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenDrawerActivity;
import com.valreren.app.fragment.usercustom.UserCustomPropertyLinkFragment;
import com.valreren.app.model.Attendee;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCustomPropertyActivity extends ValrerenDrawerActivity {

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_user_custom_property;
    }

    /**
     * The attendee's value of the property the section names, or null.
     */
    private String getLink() {
        Attendee attendee = valrerenContext.getUserManager().getUser().getAttendee();
        if (attendee == null || getSection().data == null) {
            return null;
        }
        try {
            String property = new JSONObject(getSection().data).optString("property", null);
            return property != null ? attendee.getCustomProperty(property) : null;
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getSection().name);

        if (!grantedAccess) {
            return;
        }

        String link = getLink();
        TextView emptyMessage = (TextView) findViewById(R.id.no_items_message);
        if (link == null || link.length() == 0) {
            emptyMessage.setVisibility(View.VISIBLE);
            emptyMessage.setText(R.string.custom_property_empty);
            return;
        }
        emptyMessage.setVisibility(View.GONE);

        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.findFragmentById(R.id.content) == null) {
            UserCustomPropertyLinkFragment fragment = new UserCustomPropertyLinkFragment();
            Bundle args = new Bundle();
            args.putString(UserCustomPropertyLinkFragment.ARG_LINK, link);
            fragment.setArguments(args);
            fragmentManager.beginTransaction().add(R.id.content, fragment).commit();
        }
    }
}
