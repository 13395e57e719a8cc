/*
 * Lists a section's categories, headed by an "all categories" entry, and starts the section's own
 * activity filtered to the chosen category. Categories come from the category repository for the
 * current event. A tap clears the tag manager's tags and days before launching, so the target
 * screen opens without earlier filters.
 */
package com.valreren.app.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenDrawerActivity;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.model.Category;
import com.valreren.app.model.Section;

import java.util.ArrayList;

public class GroupInCategoriesActivity extends ValrerenDrawerActivity {

	@Override
	protected int getContentViewLayout() {
		return R.layout.activity_group_in_categories;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Section section = getSection();

		setTitle(section.name);

		// The list is cast to ArrayList and then modified, so the repository has to return a
		// mutable ArrayList.
		ArrayList<Category> categories = (ArrayList<Category>) valrerenContext.getDatabaseManager().getCategoryRepository()
				.getCategoriesBySection(valrerenContext.getCurrentAppEvent(), section);
		// The synthetic first entry only gets a title; its id keeps Category's default value,
		// which is what the target activity receives when "all categories" is tapped.
		categories.add(0, new Category(){
			{
				title = getString(R.string.all_categories);
			}
		});


		ListView listView = (ListView) findViewById(R.id.list);
		BaseListAdapter mAdapter = new CategoryListAdapter(this);
		mAdapter.setItems(categories);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Category category = (Category) parent.getAdapter().getItem(position);
				// Extras carry the section type and id, the drawer flag as false, and the chosen
				// category id under the HomeActivity category key.
				Class<?> cls = section.getActivityByType();
				Intent intent = new Intent(GroupInCategoriesActivity.this, cls);
				intent.putExtra("section_type", section.type);
				intent.putExtra("section_id", section.id);
				intent.putExtra("com.valreren.app.activity.base.ValrerenDrawerActivity,ACTIVE_DRAWER", false);
				intent.putExtra("com.valreren.app.activity.HomeActivity.CATEGORY_ID", category.id);

				valrerenContext.getTagManager().cleanTags();
				valrerenContext.getTagManager().cleanDays();
				startActivity(intent);

			}
		});
	}

	/**
	 * Renders each category's title and color swatch, reusing inflated rows through the Holder
	 * kept in the view tag.
	 */
	private class CategoryListAdapter extends BaseListAdapter {

		LayoutInflater inflater;

		public CategoryListAdapter(Context context) {
			super(context);
			inflater = LayoutInflater.from(context);
		}

		private class Holder {

			public TextView titleTextView;
			public View color;

		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			Holder holder;

			Category category;

			if (view == null) {
				holder = new Holder();

				view = inflater.inflate(R.layout.list_item_category, parent, false);
				holder.titleTextView = (TextView) view.findViewById(R.id.title);
				holder.color = (View) view.findViewById(R.id.color);

				view.setTag(holder);
			} else
				holder = (Holder) view.getTag();

			category = (Category) getItem(position);

			holder.titleTextView.setText(category.title);

			// A null or empty color gives a transparent swatch (color 0); any other value goes to
			// Color.parseColor, which throws on strings it cannot parse.
			if(category.color == null || category.color.equals("")){
				holder.color.setBackgroundColor(0);
			}else{
				holder.color.setBackgroundColor(Color.parseColor(category.color));

			}
			return view;
		}


	}
}
