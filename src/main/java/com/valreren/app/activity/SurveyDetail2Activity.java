/*
 * Shows one survey, found by the id passed in the intent, as a list of question cards, each
 * inflated from the survey_question layout. The screen has two modes, chosen by surveyHasSent on
 * every render: read-only widgets that only display stored responses, or editable widgets whose
 * listeners write answers into the survey manager. Pressing send copies text answers in through
 * saveValues and then validates. On failure it stores the errors map and re-renders, so failing
 * cards get a red outline. On success it saves the survey and sends it, and processTaskFinish
 * re-renders once the send completes.
 */
package com.valreren.app.activity;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenDrawerActivity;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.helper.ColorFaker;
import com.valreren.app.model.Survey;
import com.valreren.app.ui.widget.FontCheckBox;
import com.valreren.app.utils.Tools;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * All shared state lives in fields: the survey, the errors map that showError reads, the
 * saveActions map that saveValues runs, and the survey manager's responses, which every widget
 * listener updates.
 */
public class SurveyDetail2Activity extends ValrerenDrawerActivity {

    /**
     * Intent extra key whose string value is the survey id looked up in onCreate.
     */
    private static final String ID = "id";
    /**
     * This screen's map from question id to the action that writes that text question's current
     * input into the survey manager. Entries are keyed by id, so re-rendering replaces an action
     * rather than adding a second one; it is cleared on each render and after a successful send.
     */
    private final HashMap<String,Runnable> saveActions = new HashMap<>();

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_survey_detail_2;
    }

    /**
     * Returns false to the base drawer activity's check for this screen.
     */
    @Override
    public boolean isActiveDrawer() {
        return false;
    }

    /**
     * Set once in onCreate. Each render and each surveyHasSent call reads it.
     */
    private Survey survey;
    private TextView end_message;
    private View finish_survey_warning;
    private View description_container;
    private ViewGroup question_container;
    private ScrollView scroll_container;
    private LayoutInflater inflater;
    /**
     * Maps question id to its validation error. Send replaces the whole map with the result of
     * validateSurvey2, and a listener removes one entry when the user answers that question.
     * showError only checks whether an id is present.
     */
    private HashMap<String,Survey.Error> errors = new HashMap<String, Survey.Error>();
    private HashMap<String,View> questionHash;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        String id = getIntent().getStringExtra(ID);

        // The lookup result is cast to Survey, and the lines below read its fields directly, so
        // the extra must name a stored survey.
        survey = (Survey)valrerenContext.getDatabaseManager().getSurveyRepository().findOneById(id);

        question_container = (ViewGroup)findViewById(R.id.question_container);
        finish_survey_warning = findViewById(R.id.finish_survey_warning);
        description_container = findViewById(R.id.description_container);

        end_message = (TextView) findViewById(R.id.end_message);
        // The end message text is filled here. Whether it is visible is decided in
        // renderQuestions.
        Tools.populateFromHTML(end_message,survey.end_message);

        TextView description = (TextView) findViewById(R.id.description);
        description.setText(survey.description);
        Tools.populateFromHTML(description,survey.description);

        scroll_container = (ScrollView)findViewById(R.id.scroll_container);

        // The question list is fetched once. Each render, in either mode, loops over this same
        // list.
        questions = survey.getQuestionsList();

        // Kept for renderQuestions, which inflates a card and, for some types, an inner layout for
        // every question on every render.
        inflater = getLayoutInflater();
        renderQuestions();

    }

    private ArrayList<Survey.Question> questions;

    /**
     * Rebuilds the whole question list from scratch. It runs from onCreate, after a failed
     * validation and after a finished send, and it wires the send button at its end.
     */
    private void renderQuestions(){

        // The old cards are removed and saveActions cleared before rebuilding. Without this a
        // re-render would append a second set of cards, and saveValues would run actions bound to
        // EditTexts that are no longer shown.
        question_container.removeAllViews();
        saveActions.clear();
        // A sent survey gets the read-only branch with the finished warning. Otherwise it gets the
        // editable branch with the description.
        if(surveyHasSent()){
            finish_survey_warning.setVisibility(View.VISIBLE);
            description_container.setVisibility(View.GONE);
            String end_message = survey.end_message;
            // The end message is shown only when it is non-null and non-empty. The editable branch
            // always hides it.
            if(end_message != null && end_message.length() > 0){
                 this.end_message.setVisibility(View.VISIBLE);
            }

            // Called on the survey manager before this branch reads any question's response with
            // getResponse. The editable branch does not call it.
            valrerenContext.getSurveyManager().initResponses(survey);
            for(final Survey.Question question : questions){
                View question_container = inflater.inflate(R.layout.survey_question,null);

                questionHash = new HashMap<String, View>();
                questionHash.put(question.getId(), question_container);

                TextView question_title = (TextView) question_container.findViewById(R.id.question_title);

                // Every card header uses the theme colour string from ColorFaker, parsed with
                // Color.parseColor.
                question_title.setBackgroundColor(Color.parseColor(ColorFaker.get_theme_ui_color()));
                ViewGroup container = (ViewGroup) question_container.findViewById(R.id.options_container);

                // Required questions get the "* " prefix in front of the title; others get no
                // prefix.
                Tools.populateFromHTML(question_title,question.getTitle(),question.isRequired() ? "* " : null);
                this.question_container.addView(question_container);
                // Type 1 is cast to QuestionType1 and shown as stars or a number. Type 2 is cast
                // to QuestionType2 and shown as options, and type 3 is shown as text. Any other
                // type leaves only the title card.
                switch (question.getType()){
                    case 1:{

                        Integer response = (Integer)valrerenContext.getSurveyManager().getResponse(question.getId());
                        Survey.QuestionType1 q = (Survey.QuestionType1)question;

                        // showStars picks between a rating bar and a plain grey number.
                        if(q.showStars()){
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                            layoutParams.gravity = Gravity.CENTER;

                            RatingBar ratingBar = new RatingBar(this);
                            ratingBar.setLayoutParams(layoutParams);
                            container.addView(ratingBar);
                            ratingBar.setStepSize(1);
                            ratingBar.setProgressTintList(ColorStateList.valueOf(Color.parseColor(ColorFaker.get_theme_ui_color())));
                            ratingBar.setSecondaryProgressTintList(ColorStateList.valueOf(Color.parseColor(ColorFaker.get_theme_ui_color())));
                            // numStars and max are both rangeTo, so one star equals one unit. For
                            // example, rangeTo 5 with a response of 3 shows three of five stars
                            // filled.
                            ratingBar.setNumStars(q.rangeTo());
                            ratingBar.setMax(q.rangeTo());
                            if(response != null)
                                ratingBar.setRating(response);
                            // An indicator rating bar ignores touches, so the sent answer cannot
                            // change.
                            ratingBar.setIsIndicator(true);

                        }else{

                            TextView result_view = new TextView(this);
                            result_view.setTextColor(Color.parseColor("#bdbdbd"));
                            Object shownValue = response;
                            // A missing response becomes an empty string. Without this,
                            // String.valueOf on a null Object would display the text "null".
                            if(shownValue == null) shownValue = "";
                            result_view.setText(String.valueOf(shownValue));
                            container.addView(result_view);
                        }

                        break;
                    }
                    case 2:{

                        // The response maps option id to a checked flag. A null response becomes
                        // an empty map, so every option below starts unchecked.
                        HashMap<String,Boolean> response = (HashMap<String,Boolean>)valrerenContext.getSurveyManager().getResponse(question.getId());
                        final Survey.QuestionType2 q = (Survey.QuestionType2)question;

                        ArrayList<Survey.QuestionType2.Value> values = q.getValues();

                        if(response == null) {
                            response = new HashMap<String, Boolean>();
                        }

                        for(Survey.QuestionType2.Value value : values){
                            final CompoundButton checkBox;
                            // Multi-answer questions get check boxes and single-answer questions
                            // get radio buttons. Both are disabled here.
                            if(q.getAllowMultiplesValues()){
                                checkBox = new CheckBox(this, null);
                            }else{
                                checkBox = new RadioButton(this, null);
                            }

                            checkBox.setEnabled(false);
                            checkBox.setText(value.title);

                            String valueString = value.id;

                            // Only options present in the response map are set. An option id
                            // absent from the map stays unchecked.
                            if(response.containsKey(valueString)){
                                checkBox.setChecked(response.get(valueString));
                            }

                            // a sent survey is read-only: undo any toggle
                            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    checkBox.setChecked(!isChecked);
                                }
                            });

                            container.addView(checkBox);

                        }

                        break;
                    }
                    case 3:{

                        // A type 3 response is the stored string. A null response leaves the grey
                        // TextView empty.
                        String response = (String) valrerenContext.getSurveyManager().getResponse(question.getId());

                        TextView result_view = new TextView(this);
                        result_view.setTextColor(Color.parseColor("#bdbdbd"));
                        result_view.setText(response);
                        container.addView(result_view);

                        break;
                    }
                    default:
                        break;
                }
            }

        }else{

            // The editable mode hides the finished warning and end message and shows the
            // description.
            finish_survey_warning.setVisibility(View.GONE);
            description_container.setVisibility(View.VISIBLE);
            end_message.setVisibility(View.GONE);

            for(final Survey.Question question : questions){

                View question_container = inflater.inflate(R.layout.survey_question,null);

                questionHash = new HashMap<String, View>();
                questionHash.put(question.getId(), question_container);

                TextView question_title = (TextView) question_container.findViewById(R.id.question_title);
                question_title.setBackgroundColor(Color.parseColor(ColorFaker.get_theme_ui_color()));

                ViewGroup container = (ViewGroup) question_container.findViewById(R.id.options_container);

                Tools.populateFromHTML(question_title, question.getTitle(),question.isRequired() ? "* " : null);

                this.question_container.addView(question_container);

                // Called right after the card is added, so any question whose id is still in
                // errors after a failed send comes up outlined.
                showError(question_container,question);

                switch (question.getType()){
                    case 1:{
                        final Integer response = (Integer)valrerenContext.getSurveyManager().getResponse(question.getId());
                        final Survey.QuestionType1 q = (Survey.QuestionType1)question;
                        if(q.showStars()){
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                            layoutParams.gravity = Gravity.CENTER;
                            final RatingBar ratingBar = new RatingBar(this);
                            ratingBar.setLayoutParams(layoutParams);
                            container.addView(ratingBar);
                            ratingBar.setStepSize(1);
                            ratingBar.setProgressTintList(ColorStateList.valueOf(Color.parseColor(ColorFaker.get_theme_ui_color())));
                            ratingBar.setSecondaryProgressTintList(ColorStateList.valueOf(Color.parseColor(ColorFaker.get_theme_ui_color())));
                            ratingBar.setNumStars(q.rangeTo());
                            ratingBar.setMax(q.rangeTo());
                            // Restores a previously stored rating so re-rendering keeps the user's
                            // answer.
                            if(response != null)
                                ratingBar.setRating(response);
                            ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

                                @Override
                                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

                                    // The float rating is rounded to an int, so 4.0 stores 4. A
                                    // rating of 0 removes the response instead, leaving the
                                    // question unanswered.
                                    int value = Math.round(rating);
                                    if(value == 0)
                                        valrerenContext.getSurveyManager().removeResponse(question.getId());
                                    else{
                                        valrerenContext.getSurveyManager().putResponse(question.getId(),value);
                                        // A real answer clears this question's error entry and
                                        // refreshes its outline right away, without waiting for
                                        // the next render.
                                        if(errors.containsKey(question.getId())){
                                            errors.remove(question.getId());
                                            showError(question_container, question);
                                        }
                                    }
                                }
                            });
                        }else{
                            // Without stars, the answer is picked from a spinner wrapped in an
                            // elevated, rounded card filled with the theme colour.
                            CardView cardView = new CardView(this);
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                            layoutParams.gravity = Gravity.CENTER;
                            cardView.setLayoutParams(layoutParams);
                            cardView.setCardElevation(Tools.dpToPx(this,3));
                            cardView.setRadius(Tools.dpToPx(this,5));
                            LinearLayout linearLayout = new LinearLayout(this);
                            linearLayout.setBackgroundColor(Color.parseColor(ColorFaker.get_theme_ui_color()));
                            Spinner spinner = new Spinner(this);
                            spinner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                            ArrayList<String> values = q.getValues();
                            // The prompt is inserted at index 0, which shifts the real values by
                            // one. Position 0 therefore means no answer, and getRealValue maps any
                            // other position back. With values [a, b], the list becomes [prompt,
                            // a, b], and picking position 2 stores getRealValue(2).
                            values.add(0,getString(R.string.select_an_option));
                            Tools.applyColor(spinner.getBackground(), Color.parseColor("#ffffff"));
                            spinner.setAdapter(new ArrayAdapter<String>(this, R.layout.simple_spinner_item, values));
                            linearLayout.addView(spinner);
                            cardView.addView(linearLayout);
                            container.addView(cardView);
                            // getWidgetValue turns the stored response into the spinner position,
                            // counting the prompt at 0.
                            if(response != null)
                                spinner.setSelection(q.getWidgetValue(response));
                            // Each selection first turns the shown item's text white, then stores
                            // or removes the answer depending on whether the prompt was picked.
                            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    ((TextView)parent.getChildAt(0)).setTextColor(Color.parseColor("#ffffff"));
                                    // Position 0 is the prompt, so picking it removes the answer,
                                    // just as a zero rating does.
                                    if(position == 0)
                                        valrerenContext.getSurveyManager().removeResponse(question.getId());
                                    else{
                                        valrerenContext.getSurveyManager().putResponse(question.getId(),q.getRealValue(position));
                                        if(errors.containsKey(question.getId())){
                                            errors.remove(question.getId());
                                            showError(question_container, question);
                                        }

                                    }

                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });
                        }

                        break;
                    }

                    case 2:{

                        // The response is kept as a map from option id to true. A missing response
                        // starts as an empty map.
                        HashMap<String,Boolean> response = (HashMap<String,Boolean>)valrerenContext.getSurveyManager().getResponse(question.getId());
                        View checkbox_view = inflater.inflate(R.layout.question_type_2,container,false);
                        final Survey.QuestionType2 q = (Survey.QuestionType2)question;
                        ArrayList<Survey.QuestionType2.Value> values = q.getValues();
                        ViewGroup values_container = (ViewGroup) checkbox_view.findViewById(R.id.values_container);

                        if(response == null) {
                            response = new HashMap<String, Boolean>();
                        }
                        // This one map object is shared by every option listener of the question
                        // and handed to putResponse on each change.
                        final HashMap<String,Boolean> responseType2Final = response;

                        // Created for every type 2 question. Only single-answer options are added
                        // to it, so the group makes them exclusive.
                        final RadioGroup radioGroup = new RadioGroup(this, null);

                        for(Survey.QuestionType2.Value value : values){
                            final CompoundButton checkBox;

                            final String values_string = value.id;

                            if(q.getAllowMultiplesValues()){
                                // Multi-answer options use FontCheckBox with the theme tint and
                                // are placed straight into values_container.
                                checkBox = new FontCheckBox(this, null);
                                ((FontCheckBox)checkBox).setHighlightColor(getResources().getColor(R.color.info_text_color));
                                checkBox.setButtonTintList(ColorStateList.valueOf(Color.parseColor(ColorFaker.get_theme_ui_color())));
                                checkBox.setText(value.title);
                                if(responseType2Final.containsKey(values_string)){
                                        checkBox.setChecked(responseType2Final.get(values_string));
                                }

                                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                        Boolean isCheck = true;
                                        // single-choice: refuse a second checked option
                                        if(isChecked && !q.getAllowMultiplesValues()){
                                            for (Map.Entry<String, Boolean> entry : responseType2Final.entrySet()) {
                                                if(entry.getValue()){
                                                    isCheck = false;
                                                    checkBox.setChecked(false);
                                                    break;
                                                }
                                            }
                                        }

                                        // When isCheck holds, a checked box adds its id and an
                                        // unchecked box removes it, so the map lists only checked
                                        // options. Checking A and B gives {A: true, B: true}.
                                        // Unchecking both empties the map, which removes the
                                        // response.
                                        if(isCheck) {
                                            if (isChecked) {
                                                responseType2Final.put(values_string, isChecked);
                                            } else {
                                                responseType2Final.remove(values_string);
                                            }
                                            if (responseType2Final.size() != 0) {
                                                valrerenContext.getSurveyManager().putResponse(question.getId(), responseType2Final);
                                            } else {
                                                valrerenContext.getSurveyManager().removeResponse(question.getId());
                                            }
                                        }

                                        // Any toggle clears the question's error entry, even one
                                        // that leaves no option checked.
                                        if(errors.containsKey(question.getId())){
                                            errors.remove(question.getId());
                                            showError(question_container, question);
                                        }

                                    }
                                });

                                values_container.addView(checkBox);
                            }else{

                                // Single-answer options go into the radio group so that checking
                                // one unchecks the others.
                                checkBox = new RadioButton(this, null);
                                ((RadioButton)checkBox).setHighlightColor(getResources().getColor(R.color.info_text_color));
                                checkBox.setButtonTintList(ColorStateList.valueOf(Color.parseColor(ColorFaker.get_theme_ui_color())));
                                checkBox.setText(value.title);
                                radioGroup.addView(checkBox);

                                if(responseType2Final.containsKey(values_string)){
                                    checkBox.setChecked(responseType2Final.get(values_string));
                                }
                                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                                        // Clearing first keeps at most one entry. The button that
                                        // was just unchecked is ignored, so only the checked one
                                        // is stored.
                                        if(!isChecked) return;
                                        responseType2Final.clear();
                                        responseType2Final.put(values_string,isChecked);

                                        if (responseType2Final.size() != 0)
                                            valrerenContext.getSurveyManager().putResponse(question.getId(), responseType2Final);
                                        else
                                            valrerenContext.getSurveyManager().removeResponse(question.getId());

                                        // Choosing a radio option clears the question's error and
                                        // refreshes its outline.
                                        if(errors.containsKey(question.getId())){
                                            errors.remove(question.getId());
                                            showError(question_container, question);
                                        }

                                    }
                                });

                            }
                        }

                        // The radio group is added after any check boxes. For multi-answer
                        // questions it stays empty.
                        values_container.addView(radioGroup);
                        container.addView(checkbox_view);

                        break;
                    }
                    case 3:{
                        final View input_view = inflater.inflate(R.layout.question_type_3,container,false);
                        final EditText value = (EditText) input_view.findViewById(R.id.value);

                        // A previously stored text is put back into the field on each render.
                        String response = (String) valrerenContext.getSurveyManager().getResponse(question.getId());

                        if(response != null){
                            value.setText(response);
                        }
                        // Text answers are not stored per keystroke. This action, keyed by
                        // question id, copies the field into the survey manager only when
                        // saveValues runs, and it also closes the keyboard and clears focus.
                        saveActions.put(question.getId(),new Runnable() {
                            @Override
                            public void run() {
                                // An empty field removes the response rather than storing an empty
                                // string.
                                if(value.getText().toString().length() == 0){
                                    valrerenContext.getSurveyManager().removeResponse(question.getId());
                                }else {
                                    valrerenContext.getSurveyManager().putResponse(question.getId(), value.getText().toString());
                                }
                                Tools.closekeyboard(SurveyDetail2Activity.this,value);
                                value.clearFocus();
                            }
                        });
                        // The watcher only clears the question's error as soon as the text
                        // changes. Storing the text is left to the save action.
                        value.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                if(errors.containsKey(question.getId())){
                                    errors.remove(question.getId());
                                    showError(question_container, question);
                                }
                            }
                        });

                        // A length filter is applied only for a positive maxLength, so null or 0
                        // means no limit. With maxLength 200, typing stops at 200 characters.
                        Integer maxLength = ((Survey.QuestionType3)question).getMaxLength();
                        if(maxLength != null && maxLength > 0)
                            value.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});

                        container.addView(input_view);

                        break;
                    }
                    default:
                        break;
                }
            }
        }

        // A sent survey hides the send button. Otherwise a new click listener replaces the
        // previous one on each render.
        View btn = (View) findViewById(R.id.send_button);
        if(surveyHasSent())
            btn.setVisibility(View.GONE);
        else {
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Nothing happens unless existsConnectionOrAlertUser returns true. The handler
                    // also returns early if the survey already counts as sent.
                    if (existsConnectionOrAlertUser()) {
                        if (surveyHasSent()) return;
                        // saveValues must run before validateSurvey2, or text answers still
                        // sitting in EditTexts would be missing from the responses being checked.
                        saveValues();
                        // The errors map is replaced wholesale. If it has entries, the re-render
                        // outlines each failing card through showError.
                        errors = valrerenContext.getSurveyManager().validateSurvey2(survey);
                        if(errors.size() > 0){
                            Toast.makeText(getApplicationContext(), getString(R.string.survey_invalid), Toast.LENGTH_LONG).show();
                            renderQuestions();
                        }else{
                            // The survey is saved locally before being sent. The result arrives in
                            // processTaskFinish or processTaskFinishError.
                            valrerenContext.getSurveyManager().saveSurvey(survey);
                            apiTaskFragment.sendSurvey(valrerenContext.getCurrentAppEvent(),survey);
                        }
                    }
                }
            });
        }
    }

    public void saveValues(){
        // Runs every stored text-answer action, copying each EditText into the survey manager (or
        // removing the answer when empty) before validation reads the responses. The map holds
        // the actions of this screen's last render.
        for (Map.Entry<String, Runnable> entry : saveActions.entrySet()) {
            saveActions.get(entry.getKey()).run();
        }
    }

    /**
     * Looks up the stroke container and the error label inside one card. If the question's id is
     * in errors, it applies the red stroke and shows the label; otherwise it clears the background
     * and hides the label. It is called at render time and whenever an entry is removed.
     */
    private void showError(View question_container, Survey.Question question){
        View container_stroke = question_container.findViewById(R.id.container_with_stroke);
        View require_error = question_container.findViewById(R.id.require_error);
        if(errors.containsKey(question.getId())){
            container_stroke.setBackground(getDrawable(R.drawable.red_stroke));
            require_error.setVisibility(View.VISIBLE);
        }else{
            container_stroke.setBackground(null);
            require_error.setVisibility(View.GONE);
        }
    }

    /**
     * Gives a view a state-list background of rounded GradientDrawables in the app's button
     * colour. The radius and the padding on all four sides are given in dp and converted with
     * dpToPx.
     */
    public static void storeButton(View btn, Context context, int radius, int padding){
        String buttonColor = ValrerenContext.getInstance().getAppButtonColor();
        StateListDrawable states = new StateListDrawable();
        GradientDrawable normal = new GradientDrawable();
        normal.setCornerRadius(Tools.dpToPx(context,radius));
        normal.setColor(Color.parseColor(buttonColor));
        btn.setPadding(Tools.dpToPx(context,padding),Tools.dpToPx(context,padding),Tools.dpToPx(context,padding),Tools.dpToPx(context,padding));

        GradientDrawable pressed = new GradientDrawable();
        pressed.setCornerRadius(Tools.dpToPx(context,radius));
        pressed.setColor(Color.parseColor(buttonColor));

        // The pressed state is added before the empty state set. A StateListDrawable uses the
        // first entry that matches, and an empty set matches every state, so adding it first would
        // hide the pressed drawable.
        states.addState(new int[]{android.R.attr.state_pressed}, pressed);
        states.addState(new int[] {}, normal);
        btn.setBackgroundDrawable(states);

    }

    /**
     * Delegates to the survey manager. Both rendering and the send handler rely on this check.
     */
    private boolean surveyHasSent(){
        return valrerenContext.getSurveyManager().surveyHasSent(this.survey);
    }

    /**
     * Only method code 7 is handled; other codes are ignored. It scrolls to the top, drops all
     * error entries and save actions, and re-renders, letting surveyHasSent choose the mode.
     */
    @Override
    protected void processTaskFinish(Integer methodCode, Object result) {

        switch (methodCode.intValue()){
            case 7:{
                scroll_container.smoothScrollTo(0,0);
                errors.clear();
                saveActions.clear();
                renderQuestions();
                break;
            }
        }

    }

    @Override
    protected void processTaskFinishError(Integer methodCode, Object result, ApiException apiException) {
        // The base class handles the error first. A snackbar with a red background is shown only
        // when the exception asks to alert the user and has a non-null message.
        super.processTaskFinishError(methodCode, result, apiException);

        if(apiException.mustAlertUser()){
            String msg = apiException.getMessage();

            if(msg != null){
                Snackbar snackbarError = Snackbar.make(question_container,msg,Snackbar.LENGTH_LONG);
                snackbarError.getView().setBackgroundColor(Color.parseColor("#FFC50000"));
                snackbarError.show();
            }

        }

    }

}
