/*
 * Shows one survey's description and a button that opens the survey-taking activity. onCreateView
 * looks the survey up by object id. If none is found, it finishes the host activity and returns
 * the unfilled layout. The button text changes to review when the survey manager reports the
 * survey as already sent.
 */
package com.valreren.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.activity.SurveyDoActivity;
import com.valreren.app.model.Survey;
import com.valreren.app.utils.Tools;

public class SurveyDetailFragment extends ValrerenDetailFragment {

	Survey survey;

	@Override
	protected String getSectionType() {
		return "surveys";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_detail_survey, container, false);
		String id = getObjectId();

		this.survey = (Survey) this.valrerenContext.getDatabaseManager().getSurveyRepository().findOneById(id);
		if (this.survey == null) {
			// Finishes the host activity instead of leaving an empty screen open. The unfilled
			// layout is still returned.
			getActivity().finish();
		} else {
			getActivity().setTitle(this.survey.name);
			TextView description = (TextView) rootView.findViewById(R.id.description);
			Tools.populateFromHTML(description, this.survey.description);

			Button button = (Button) rootView.findViewById(R.id.start_survey_button);
			// Sent surveys show the review text. Unsent ones keep the button's text from the
			// layout.
			if (this.valrerenContext.getSurveyManager().surveyHasSent(this.survey)) {
				button.setText(R.string.review);
			}

			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// The static clearActions runs on every tap before the launch, including a tap
					// to review a survey that was already sent.
					ScreenSlidePageFragment.clearActions();
					Intent intentDoSurvey = new Intent(getActivity(), SurveyDoActivity.class);
					// The survey id is read again from getObjectId at tap time and passed under
					// the "id" extra.
					intentDoSurvey.putExtra("id", getObjectId());
					startActivity(intentDoSurvey);
				}
			});
		}

		return rootView;
	}

	@Override
	protected String getObjectTitle() {
		return this.survey.name;
	}
}
