/*
 * Live search over the apps stored in the local database. Each text change calls updateAppList,
 * which transliterates the query, gets a cursor from AppRepository.searchApps and sets a new
 * SearchResultAdapter on the list. Each row shows the app title, its event's date range from
 * AppEventRepository, and its horizontal photo loaded through Picasso. A tap opens
 * AppDetailActivity with the app id. onResume reruns the last query, so results follow changes
 * made while the screen was hidden.
 */
package com.valreren.app.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.FragmentActivity;

import com.valreren.app.BitmapBorderTransformation;
import com.valreren.app.R;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.helper.DateHelper;
import com.valreren.app.model.App;
import com.valreren.app.model.AppEvent;
import com.valreren.app.repository.AppEventRepository;
import com.valreren.app.utils.Tools;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import net.sf.junidecode.Junidecode;

public class AppSearchActivity extends FragmentActivity {

	private ValrerenContext valrerenContext;
	/**
	 * Last query after transliteration, null until the user types, so the first onResume searches
	 * with null.
	 */
	private String searchText;
	private EditText searchTextEditView;
	ListView resultsList;

	/**
	 * Static entry point used by the TextWatcher to reach the given page instance.
	 */
	static void onSearchTextChanged(AppSearchActivity page,
			String searchFilter) {

		page.updateAppList(searchFilter);
	}

	private void updateAppList(String searchFilter) {
		this.searchText = searchFilter;
		
		
		// Needed because onResume can pass the initial null query.
		if (searchText != null){
			// Strip accents so the search matches transliterated text
			searchText = Junidecode.unidecode(searchText);
		}
		
		// A fresh cursor and adapter are built for every change, so the list always shows the
		// latest query.
		Cursor cur = valrerenContext.getDatabaseManager().getAppRepository()
				.searchApps(searchText);
		SearchResultAdapter adapter = new SearchResultAdapter(this, cur, 0);
		CursorAdapter previous = (CursorAdapter) resultsList.getAdapter();
		resultsList.setAdapter(adapter);
		if (previous != null && previous.getCursor() != null) {
			previous.getCursor().close();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.valrerenContext = ValrerenContext.getInstance();
		setContentView(R.layout.activity_app_search);

		findViewById(R.id.backbutton).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						AppSearchActivity.this.onBackPressed();
					}
				});

		resultsList = (ListView) findViewById(R.id.resultsList);

		searchTextEditView = (EditText) findViewById(R.id.searchTextEditView);

		TextWatcher textWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Fires on every edit, including deletions, so clearing the field reruns the
				// search with an empty string.
				onSearchTextChanged(AppSearchActivity.this, s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};
		searchTextEditView.addTextChangedListener(textWatcher);

		resultsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The adapter item is the cursor moved to that position, which getAppFromCursor
				// reads as one App row.
				CursorAdapter sca = (CursorAdapter) parent.getAdapter();
				App a = App.getAppFromCursor((Cursor) sca.getItem(position));

				Intent i = new Intent(AppSearchActivity.this,
						AppDetailActivity.class);
				i.putExtra("id", a.id);
				startActivity(i);
			}

		});

		// Btn Colors
		ImageView backbtnImage = (ImageView) findViewById(R.id.backButtonImage);
		// The layout may have no backButtonImage, and Color.parseColor throws
		// IllegalArgumentException if the configured color string is malformed.
		if (backbtnImage != null) {
			Tools.applyColor(backbtnImage, Color.parseColor(valrerenContext.getAppButtonColor()));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reruns the stored query, which already has accents removed, so running unidecode on it
		// again leaves it unchanged.
		updateAppList(searchText);
	}

	/**
	 * newView inflates a row and attaches a ViewHolder, and bindView reuses that holder to fill in
	 * recycled rows.
	 */
	private class SearchResultAdapter extends CursorAdapter {

		private ArrayList<App> apps;

		public SearchResultAdapter(Context context, Cursor c, int flags) {
			super(context, c, flags);

		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// The tag is set in newView, so this relies on every row view having been created
			// there.
			ViewHolder holder = (ViewHolder) view.getTag();

			App app = App.getAppFromCursor(cursor);
			holder.name.setText(app.title);

			AppEventRepository appEventRepository = ValrerenContext.getInstance()
					.getDatabaseManager().getAppEventRepository();
			// One database lookup per bound row, and it returns null when the app has no event.
			AppEvent event = appEventRepository.findOneByAppId(app.id);

			if (event != null) {
				// Both ends use the same pattern in the event's timezone, producing text such as
				// "dd/MM/yyyy - dd/MM/yyyy".
				String formatFrom = "dd/MM/yyyy";
				String formatTo = formatFrom;
				String from = DateHelper.formatDate2(
						getApplicationContext(), event.dateFrom, formatFrom,
						event.timezone);
				String to = DateHelper.formatDate2(getBaseContext(),
						event.dateTo, formatTo, event.timezone);
				holder.dates.setText(from + " - " + to);
			} else {
				holder.dates.setText("");
			}
			
			// Both transformation sizes are given in dp and converted to pixels for the screen
			// density, and fit() scales the image to the measured ImageView bounds.
			Picasso.get().load(app.horizontal_photo_url)
			.transform(new BitmapBorderTransformation(Tools.dpToPx(getBaseContext(),1), Tools.dpToPx(getBaseContext(),11), Color.parseColor("#C2C2C2"))).fit().into(holder.icon);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// Inflated with a null parent, so the row's layout params come from the ListView
			// rather than from the XML root.
			View item = getLayoutInflater().inflate(
					R.layout.part_detail_list_item_type_7, null);

			ViewHolder holder = new ViewHolder();
			holder.name = (TextView) item.findViewById(R.id.name);
			holder.dates = (TextView) item.findViewById(R.id.dates);
			holder.icon = (ImageView) item.findViewById(R.id.icon);
			item.setTag(holder);
			return item;
		}

		private class ViewHolder {
			public TextView name;
			public TextView dates;
			public ImageView icon;
			public Button open;
			public Button download;
		}
	}

}
