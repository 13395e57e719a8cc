/*
 * Lists the questions asked about one agenda item, showing who asked, whom it is addressed to, its
 * text and, when the current event enables voting, a vote count button. The recipient and photo
 * come from the question's own speaker first, then from the agenda item's single speaker found
 * once in the constructor, and otherwise from a generic to-all-speakers entry. setVotedIds
 * supplies which questions the user already voted for, and a tap on the count goes to the owning
 * AgendaQuestionsActivity's vote method.
 */
package com.valreren.app.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.activity.AgendaQuestionsActivity;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.helper.ColorFaker;
import com.valreren.app.model.AgendaItem;
import com.valreren.app.model.AgendaQuestion;
import com.valreren.app.model.Speaker;
import com.valreren.app.utils.ImageDownloader;
import com.valreren.app.utils.Tools;
import com.valreren.app.utils.UITools;

import java.util.ArrayList;

public class AgendaQuestionListAdapter extends BaseListAdapter {

	AgendaItem agendaItem;
	Speaker uniqueSpeaker;
	private final AgendaQuestionsActivity activity;
	/**
	 * Starts null; setVotedIds must supply a list before any row binds with voting on, because
	 * isVotedAgendaQuestonId calls contains on it.
	 */
	private ArrayList<String> userVotedIds;

	public AgendaQuestionListAdapter(AgendaQuestionsActivity context, AgendaItem agendaItem) {
		super(context);
		this.agendaItem = agendaItem;
		this.activity = context;
		ArrayList<String> speakers = agendaItem.getSpeakersIds();
		// The lookup runs only for exactly one speaker id: an id list of s1 gives a lookup, while
		// an empty list or two ids leave uniqueSpeaker null.
		if (speakers.size()==1) {
			this.uniqueSpeaker = valrerenContext.getDatabaseManager().getSpeakerRepository().findOneById(speakers.get(0));
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final AgendaQuestion agendaQuestion = (AgendaQuestion) getItem(position);
		ViewHolder holder;
		// Builds and tags a holder once per row view; recycled rows reuse the cached children.
		if (convertView == null) {
			convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.list_item_questions, null);
			holder = new ViewHolder();
			holder.photo = (ImageView)convertView.findViewById(R.id.photo);
			holder.name = (TextView)convertView.findViewById(R.id.name);
			holder.nameTo = (TextView)convertView.findViewById(R.id.nameTo);
			holder.body = (TextView)convertView.findViewById(R.id.body);
			holder.voting_num = (TextView)convertView.findViewById(R.id.voting_num);
			holder.voting_icon = (ImageView)convertView.findViewById(R.id.voting_icon);
			holder.voting_num_container = (ViewGroup)convertView.findViewById(R.id.voting_num_container);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A question tied to a speaker uses that speaker's list photo and name as the recipient.
		if (agendaQuestion.speaker!=null) {
			new ImageDownloader().download(agendaQuestion.speaker.getPhotoObject().list, holder.photo, this.valrerenContext.getCurrentAppEvent(), this.valrerenContext.getPhotoManager().getSpeakerListConfig(null));
			holder.name.setText(agendaQuestion.fullName);
			holder.nameTo.setText(agendaQuestion.speaker.name);
		} else {
			holder.name.setText(agendaQuestion.fullName);
			// Without its own speaker, the question shows the agenda item's single speaker as
			// recipient when there is one.
			if (this.uniqueSpeaker!=null) {

				new ImageDownloader().download(this.uniqueSpeaker.getPhotoObject().list, holder.photo, this.valrerenContext.getCurrentAppEvent(), this.valrerenContext.getPhotoManager().getSpeakerListConfig(null));
				holder.nameTo.setText(this.uniqueSpeaker.name);

			} else {
				// There is no single recipient, so the row reads to all speakers. The downloader
				// gets no source image, only the question list config and a callback that tints
				// the photo in the theme UI color.
				holder.nameTo.setText(R.string.to_all_speakers);
				final ViewHolder viewHolder = holder;
				new ImageDownloader().download(null, holder.photo, this.valrerenContext.getCurrentAppEvent(), this.valrerenContext.getPhotoManager().getAgendaQuestionListConfig(null), new Runnable() {
					@Override
					public void run() {
						Tools.applyColor(viewHolder.photo, Color.parseColor(ColorFaker.get_theme_ui_color()));
					}
				});
			}
		}

		if (this.valrerenContext.getCurrentAppEvent().questions_to_speaker_with_voting) {
			// voteNum must be non-null here, since toString is called on it.
			holder.voting_num.setText(agendaQuestion.voteNum.toString());
			// Voted rows get the filled button with a white icon and count, others the inverse
			// button with grey ones, both sized with 10 dp converted to pixels.
			if (isVotedAgendaQuestonId(agendaQuestion.id)) {
				UITools.voteButton(holder.voting_num_container, context, Tools.dpToPx(context, 10));
				holder.voting_icon.setImageResource(R.drawable.like_white);
				holder.voting_num.setTextColor(Color.parseColor("#ffffff"));
			} else {
				UITools.voteButtonInverse(holder.voting_num_container, context, Tools.dpToPx(context, 10));
				holder.voting_icon.setImageResource(R.drawable.like_grey);
				holder.voting_num.setTextColor(Color.parseColor("#dbdbdb"));
			}
			// The listener is set on every bind so a recycled row votes for the question it now
			// shows, captured through the final agendaQuestion.
			holder.voting_num_container.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					activity.vote(agendaQuestion);
				}
			});
		} else {
			holder.voting_num_container.setVisibility(View.GONE);
		}
		holder.body.setText(agendaQuestion.body);
		return convertView;
	}

	private boolean isVotedAgendaQuestonId(String agendaQuestionId) {
		return userVotedIds.contains(agendaQuestionId);
	}


	/**
	 * Stores the list itself; ids are later matched by equals through contains.
	 */
	public void setVotedIds(ArrayList<String> votedIds) {
		this.userVotedIds = votedIds;
	}

	static class ViewHolder {
		ImageView				photo;
		TextView				nameTo;
		TextView				name;
		TextView				body;
		TextView				voting_num;
		ImageView				voting_icon;
		ViewGroup 				voting_num_container;
	}

}
