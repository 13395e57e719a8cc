/*
 * Answers a survey one question per page. The survey id comes in the "id" extra; each page is a
 * ScreenSlidePageFragment that asks this activity for its question through getQuestion. Previous and
 * next buttons move between pages; on the last page "next" saves the typed answers, validates the
 * survey and sends it (task 7), as SurveyDetail2Activity does for its one-page form. A survey
 * already sent is only reviewed: the last page just closes the screen.
 */
package com.valreren.app.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.fragment.ScreenSlidePageFragment;
import com.valreren.app.helper.ColorFaker;
import com.valreren.app.model.Survey;
import com.valreren.app.utils.UITools;

import java.util.HashMap;

public class SurveyDoActivity extends ValrerenActionBarActivity {

    /**
     * Loaded once in onCreate from the "id" extra. The pager, the buttons and every page read
     * their data from it.
     */
    Survey survey;
    ViewPager pager;
    Button previousButton;
    Button nextButton;

    /**
     * The position is the zero-based page index into getQuestionsList. An index outside the list
     * throws IndexOutOfBoundsException.
     */
    public Survey.Question getQuestion(Integer position) {
        return survey.getQuestionsList().get(position);
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    private boolean surveyHasSent() {
        return valrerenContext.getSurveyManager().surveyHasSent(survey);
    }

    private boolean isLastPage() {
        // With five questions the last page is index 4, where "next" turns into "finish".
        return pager.getCurrentItem() == survey.getQuestionsList().size() - 1;
    }

    private void updateButtons() {
        // INVISIBLE still takes up layout space, so the next button does not shift on page 0. An
        // invisible button also receives no clicks, so the index never goes below 0.
        previousButton.setVisibility(pager.getCurrentItem() > 0 ? View.VISIBLE : View.INVISIBLE);
        nextButton.setText(isLastPage() ? R.string.finish : R.string.next);
        nextButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, isLastPage() ? R.drawable.finish_survey_icon : R.drawable.ic_action_next_item, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey_do);

        // The survey is fetched from the local repository by the id extra, and the title is set
        // from its name.
        survey = (Survey) valrerenContext.getDatabaseManager().getSurveyRepository().findOneById(getIntent().getStringExtra("id"));
        setTitle(survey.name);

        pager = (ViewPager) findViewById(R.id.pager);
        // Pages get the survey id and their index, not the question itself, and ask the activity
        // for the question. Only the visible page's fragment is resumed.
        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                ScreenSlidePageFragment fragment = new ScreenSlidePageFragment();
                Bundle args = new Bundle();
                args.putString(ScreenSlidePageFragment.OBJECT_ID, survey.id);
                args.putInt(ScreenSlidePageFragment.QUESTION_ID, position);
                fragment.setArguments(args);
                return fragment;
            }

            @Override
            public int getCount() {
                return survey.getQuestionsList().size();
            }
        });
        // Runs on every page change, whether from swipes, the buttons or the jump to a failing
        // question, so the labels follow the current page.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateButtons();
            }
        });

        previousButton = (Button) findViewById(R.id.previous_button);
        nextButton = (Button) findViewById(R.id.next_button);
        int color = Color.parseColor(ColorFaker.get_theme_ui_color());
        previousButton.setTextColor(color);
        nextButton.setTextColor(color);

        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(pager.getCurrentItem() - 1);
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isLastPage()) {
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                } else if (surveyHasSent()) {
                    finish();
                } else {
                    finishSurvey();
                }
            }
        });
        // The listener fires only on changes, so the first page's buttons are set here.
        updateButtons();
    }

    private void finishSurvey() {
        // When offline, the answers are neither saved nor validated, and the user stays on the
        // last page.
        if (!existsConnectionOrAlertUser()) {
            return;
        }
        // Answers typed into the pages are stored first, so that validation sees them.
        ScreenSlidePageFragment.saveValues();
        // The errors come back as a map whose iteration order is not guaranteed, so the loop below
        // picks the error with the lowest question_id.
        HashMap<String, Survey.Error> errors = valrerenContext.getSurveyManager().validateSurvey2(survey);
        if (errors.size() > 0) {
            // Goes to the first failing question and tells what is wrong with it.
            Survey.Error first = null;
            for (Survey.Error error : errors.values()) {
                // For example, errors on questions 3 and 1 pick 1. The pager then uses question_id
                // directly as the page index.
                if (first == null || error.question_id < first.question_id) {
                    first = error;
                }
            }
            Toast.makeText(getApplicationContext(), first.getMessage() != null ? first.getMessage() : getString(R.string.survey_invalid), Toast.LENGTH_LONG).show();
            pager.setCurrentItem(first.question_id);
        } else {
            // The survey is saved locally before sending. The send result comes back through
            // processTaskFinish as code 7.
            valrerenContext.getSurveyManager().saveSurvey(survey);
            apiTaskFragment.sendSurvey(valrerenContext.getCurrentAppEvent(), survey);
        }
    }

    @Override
    protected void processTaskFinish(Integer methodCode, Object result) {
        if (methodCode.intValue() == 7) {
            // After a successful send, the static state shared by the page fragments is cleared
            // before leaving.
            ScreenSlidePageFragment.clearActions();
            Toast.makeText(getApplicationContext(), getString(R.string.survey_sent), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    protected void processTaskFinishError(Integer methodCode, Object result, ApiException apiException) {
        super.processTaskFinishError(methodCode, result, apiException);
        // Errors not meant for the user are left to the base class only. The screen stays open, so
        // "finish" can be tapped again.
        if (apiException.mustAlertUser()) {
            UITools.alertUser(this, apiException.getMessage(), true, null, null);
        }
    }
}
