/*
 * Screen without a navigation drawer that shows the live stream of an agenda item: the item's
 * stream HTML is rendered in a WebView, with the item title as screen title (as
 * RelatedVideoActivity does for exhibitor videos).
 */
package com.valreren.app.next.app.section.agenda;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valreren.app.R;
import com.valreren.app.model.AgendaItem;
import com.valreren.app.next.activity.LoadingDrawerActivity;

public class StreamActivity extends LoadingDrawerActivity {

    public static final String AGENDA_ITEM_ID = "com.valreren.app.next.app.section.agenda.StreamActivity.AGENDA_ITEM_ID";

    @Override
    protected Integer getDefaultLayout() {
        return R.layout.next_app_section_agenda_stream_activity;
    }

    @Override
    public boolean isActiveDrawer() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLoading(false);

        AgendaItem agendaItem = valrerenContext.getDatabaseManager().getAgendaRepository().findOneById(getIntent().getStringExtra(AGENDA_ITEM_ID));
        setTitle(agendaItem.title);

        WebView webView = findViewById(R.id.webView);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadDataWithBaseURL(null, agendaItem.stream_html, "text/html", "utf-8", null);
    }
}
