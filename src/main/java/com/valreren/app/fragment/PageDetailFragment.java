package com.valreren.app.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.valreren.app.R;
import com.valreren.app.activity.embedbrowser.EmbedBrowserActivity;
import com.valreren.app.helper.ColorFaker;
import com.valreren.app.model.Page;

/**
 * Shows an info page: inline HTML in a WebView when the page has no URL, otherwise the URL opened
 * in the embedded browser.
 */
public class PageDetailFragment extends ValrerenDetailFragment {
	// graphic components
	WebView webView;
	// the Page object
	Page page;

	@Override
	protected String getObjectTitle() {
		return page.title;
	}

	@Override
	protected String getSectionType() {
		return "info";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The page is dereferenced without a null check, so an id with no stored page throws here.
		View fragmentView = inflater.inflate(R.layout.fragment_detail_page, container, false);
		// retrieve the page based on the parameter of fragment
		page = valrerenContext
				 .getDatabaseManager()
				 .getPageRepository()
				 .findOneById(getObjectId());
		// put the title in the activity
		getActivity().setTitle(page.title);
		// the webview where shows the page info
		webView = (WebView) fragmentView.findViewById(R.id.content);
		return fragmentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (page.url == null) {
			String css_path = "css/style.css";
			String link_color = ColorFaker.get_theme_ui_color();
			// The alpha byte is masked off to give a six-digit CSS colour, e.g. 0xFF1A2B3C becomes
			// "#1A2B3C".
			String link_color_to_show = String.format("#%06X", 0xFFFFFF & Color.parseColor(link_color));
			String html = "<!DOCTYPE html>" +
						  "<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">" +
						  "<link rel=\"stylesheet\" type=\"text/css\" href=\"" + css_path + "\" />" +
						  "<style type=\"text/css\"> a { color: "+ link_color_to_show +" }</style>" +
						  "</head>" +
						  "<body>" +
							page.html +
						  "</body></html>";
			// the stylesheet is loaded from the app assets
			webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
		} else {
			// The browser opens only the first time, so returning to this fragment doesn't launch
			// it again.
			if (firstTimeFragmentCreated) {
				// open the page in the embedded browser if this is the first time
				Intent intent = new Intent(getActivity(), EmbedBrowserActivity.class);
				// the drawer is needed?
				intent.putExtra("com.valreren.app.activity.base.ValrerenDrawerActivity,ACTIVE_DRAWER", getArguments().getBoolean("com.valreren.app.activity.base.ValrerenDrawerActivity,ACTIVE_DRAWER"));
				// the id of the section where is the page
				intent.putExtra("section_id", getArguments().getString("section_id"));
				// the url of the page to open
				intent.putExtra("com.valreren.app.activity", page.url);
				startActivity(intent);
			}
			// if we are not in tablet mode we finish the page because we open the activity for see the page
			if (!isTabletMode()) {
				// On phones the host activity is closed, so going back from the browser skips this
				// empty screen; in tablet mode the pane stays.
				getActivity().finish();
			}
		}
	}
}
