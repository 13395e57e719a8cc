/*
 * Detail page for a social media entry that shows no content of its own. It loads the entry in
 * onCreate and, in onResume while the base class flag firstTimeFragmentCreated is set, opens the
 * entry's URL with an ACTION_VIEW intent; outside tablet mode it then finishes the host activity.
 */
package com.valreren.app.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valreren.app.model.SocialMedia;

public class SocialMediaDetailFragment extends ValrerenDetailFragment
{

  SocialMedia socialMedia;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // Returns no view, since the page only launches the link.
    return null;
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Looked up by the object id the base class supplies.
    this.socialMedia = valrerenContext.getDatabaseManager().getSocialMediaRepository().findOneById(getObjectId());
  }

  @Override
  protected String getSectionType()
  {
    return "social media";
  }

  protected String getObjectTitle()
  {
    return socialMedia.name;
  }

  @Override
  public void onResume()
  {
    super.onResume();

    if (firstTimeFragmentCreated) {
      startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(socialMedia.url)));

      if (!isTabletMode())
        getActivity().finish();
    }
  }

}
