/*
 * Lists surveys in the message-thread row layout, using its createdBy text as the survey name and
 * hiding the last-message views. The status bullet is tinted read once the SurveyManager reports
 * the survey sent, and unread otherwise. Views are looked up once for each inflated row and kept
 * in a ViewHolder tag.
 */
package com.valreren.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.model.Survey;

/**
 * Surveys with the same row as PartUtil.populateSurveys: the name, and the bullet coloured read
 * once the survey was sent, unread before.
 */
public class SurveyListAdapter extends BaseListAdapter {

	LayoutInflater inflater;

	public SurveyListAdapter(Context context) {
		super(context);
		this.inflater = ((Activity) context).getLayoutInflater();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.part_message_thread_list_item, parent, false);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.createdBy);
			holder.status = (ImageView) convertView.findViewById(R.id.status);
			// The last-message views and the bullet image are set only at inflation. Recycled rows
			// keep them, so binding only changes the text and the tint.
			convertView.findViewById(R.id.lastmessage).setVisibility(View.GONE);
			convertView.findViewById(R.id.lastMessageDate).setVisibility(View.GONE);
			holder.status.setImageResource(R.drawable.ic_bullet_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Survey survey = (Survey) getItem(position);
		holder.title.setText(survey.name);
		// The tint is worked out again on every bind, because a recycled row still carries the
		// colour of the survey it showed before.
		tintStatus(holder.status, valrerenContext.getSurveyManager().surveyHasSent(survey));
		return convertView;
	}

	static class ViewHolder {
		TextView title;
		ImageView status;
	}
}
