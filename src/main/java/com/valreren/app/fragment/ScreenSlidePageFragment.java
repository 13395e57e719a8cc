/*
 * Builds one survey page: it loads the survey and the question named in the fragment arguments,
 * then renders either an editable widget for that question or, once the survey has been sent, a
 * read-only view of the stored answer. Answers are kept in the survey manager, keyed by question
 * id. Check boxes and the spinner write there as soon as the user changes them. Free text is
 * written only when the static saveValues runs the action registered for that question. The static
 * saveActions map is shared by every page instance and is emptied only by clearActions.
 */
package com.valreren.app.fragment;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.valreren.app.R;
import com.valreren.app.activity.SurveyDoActivity;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.helper.ColorFaker;
import com.valreren.app.model.Survey;
import com.valreren.app.model.Survey.Question;
import com.valreren.app.model.Survey.QuestionType1;
import com.valreren.app.model.Survey.QuestionType2;
import com.valreren.app.model.Survey.QuestionType2.Value;
import com.valreren.app.ui.widget.FontCheckBox;
import com.valreren.app.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ScreenSlidePageFragment extends Fragment
{
    /**
     * Argument key for the survey id, which onCreateView reads as a string.
     */
    public final static String OBJECT_ID = "object_id";
    /**
     * Argument key for the question id, read with getInt, so a missing key yields 0.
     */
    public final static String QUESTION_ID = "question_id";
    TextView questionTitle;
    ViewGroup questionContainer;

    Question question;
    protected String survey_id;
    protected Survey survey;

    /**
     * Free-text save actions keyed by question id and shared by all page instances; rendering the
     * same question again replaces its earlier action.
     */
    static HashMap<String, Runnable> saveActions = new HashMap();

    protected Integer question_id;
    ValrerenContext valrerenContext = ValrerenContext.getInstance();

    SurveyDoActivity activity;

    /**
     * Drops every pending free-text action, so text not yet written by saveValues is never stored.
     */
    public static void clearActions()
    {
        saveActions.clear();
    }

    /**
     * Adds the editable widget for the question's type to container, pre-filled from any stored
     * response; types other than 1, 2 and 3 add nothing.
     */
    private void renderQuestion(final Question question, ViewGroup container, LayoutInflater inflater)
    {
        // Widget template choice.
        switch (question.getType()) {
            case 3:
                // Free text.
                View view = inflater.inflate(R.layout.question_type_3, container, false);
                final EditText value = (EditText) view.findViewById(R.id.value);

                // A stored text response is cast to String; with none, the field stays empty.
                String response = (String) valrerenContext.getSurveyManager().getResponse(question.getId());
                if (response != null) {
                    value.setText(response);
                }

                // Text is not saved on each keystroke; this action runs only from saveValues, and
                // after saving it hides the keyboard and drops focus.
                saveActions.put(question.getId(), new Runnable() {
                    public void run() {
                        // Clearing the field removes the response instead of storing an empty
                        // string, so an emptied answer counts as unanswered.
                        if (value.getText().toString().length() == 0) {
                            valrerenContext.getSurveyManager().removeResponse(question.getId());
                        } else {
                            valrerenContext.getSurveyManager().putResponse(question.getId(), value.getText().toString());
                        }
                        Tools.closekeyboard(getActivity(), value);
                        value.clearFocus();
                    }
                });
                container.addView(view);
                break;
            case 2:
                // Check Boxes.
                view = inflater.inflate(R.layout.question_type_2, container, false);
                ArrayList<QuestionType2.Value> values = ((QuestionType2) question).getValues();
                ViewGroup values_container = (ViewGroup) view.findViewById(R.id.values_container);
                // The stored answer maps option id to a checked flag; only true entries are added,
                // because unchecking removes the key.
                final HashMap<String, Boolean> response_type2 = (HashMap) valrerenContext.getSurveyManager().getResponse(question.getId());

                // With no stored answer a fresh map is used, and every box's listener shares this
                // same map object; it reaches the survey manager only once an option is checked.
                final HashMap<String, Boolean> response_type2_final = response_type2 != null ? response_type2 : new HashMap<String, Boolean>();

                for (final QuestionType2.Value i : values) {
                    FontCheckBox check = new FontCheckBox(getActivity(), null);
                    final String id = i.id;
                    check.setText(i.title);

                    // Restores the stored state; options absent from the map start unchecked.
                    if (response_type2_final.containsKey(id)) {
                        check.setChecked(response_type2_final.get(id));
                    }

                    final FontCheckBox checkBox = check;

                    check.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                            Boolean proceed = true;
                            // Single-choice rule: if any option in the map is already true, the
                            // new check is undone and nothing is stored. For example, with
                            // {a=true}, checking b reverts b and leaves {a=true}, so the old
                            // option must be unchecked first.
                            if (isChecked && !((QuestionType2)question).getAllowMultiplesValues()) {
                                for (Map.Entry<String, Boolean> entry : response_type2_final.entrySet()) {
                                    Boolean isCheckedValue = entry.getValue();
                                    if (isCheckedValue) {
                                        proceed = false;
                                        checkBox.setChecked(false);
                                        break;
                                    }
                                }
                            }

                            if (proceed) {
                                if (isChecked) {
                                    response_type2_final.put(id, isChecked);
                                } else {
                                    response_type2_final.remove(id);
                                }

                                // An empty map removes the response, so unchecking the last option
                                // leaves the question unanswered.
                                if (response_type2_final.size() != 0) {
                                    valrerenContext.getSurveyManager().putResponse(question.getId(), response_type2_final);
                                } else {
                                    valrerenContext.getSurveyManager().removeResponse(question.getId());
                                }
                            }
                        }
                    });

                    values_container.addView(check);
                }
                container.addView(view);
                break;
            case 1:
                // Spinners
                final QuestionType1 question_type1 = (QuestionType1) question;
                // A spinner is built in code, with no layout file for this type.
                Spinner spinner = new Spinner(getActivity());
                ArrayList<String> items = question_type1.getValues();

                // A prompt is inserted at index 0, which moves each real option one place right;
                // position 0 therefore means no answer.
                items.add(0, getString(R.string.select_an_option));


                // Tints the spinner's background drawable with the theme UI color before setting
                // it back.
                Drawable spinnerBG = spinner.getBackground();
                int color = Color.parseColor(ColorFaker.get_theme_ui_color());
                Tools.applyColor(spinnerBG, color);
                spinner.setBackgroundDrawable(spinnerBG);

                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.simple_spinner_item, items);

                spinner.setAdapter(adapter);
                container.addView(spinner);

                // The stored value is mapped back to a widget position by getWidgetValue before it
                // is selected.
                Integer positionValue = (Integer) valrerenContext.getSurveyManager().getResponse(question.getId());

                if (positionValue != null) {
                    spinner.setSelection(question_type1.getWidgetValue(positionValue));
                }

                spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
                    public void onItemSelected(AdapterView parent, View view, int position, long id) {
                        // Picking the prompt removes the response; any other position is converted
                        // by getRealValue and stored at once.
                        if (position == 0) {
                            valrerenContext.getSurveyManager().removeResponse(question.getId());
                        } else {
                            Object value = question_type1.getRealValue(position);
                            valrerenContext.getSurveyManager().putResponse(question.getId(), value);
                        }
                    }

                    public void onNothingSelected(AdapterView parent) {
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Read-only rendering used once the survey is sent: text answers appear as plain text, check
     * boxes show the stored state and undo any tap, and the spinner's stored Integer is shown as a
     * number.
     */
    private void renderQuestionReview(Question question, ViewGroup container, LayoutInflater inflater)
    {
        switch (question.getType()) {
            case 3:
                String response = (String) valrerenContext.getSurveyManager().getResponse(question.getId());
                TextView value = new TextView(getActivity());
                value.setText(response);
                container.addView(value);
                break;
            case 2:
                final HashMap<String, Boolean> response_type2 = (HashMap) valrerenContext.getSurveyManager().getResponse(question.getId());
                QuestionType2 myq2 = (QuestionType2) question;
                ArrayList<Value> values = myq2.getValues();

                final HashMap<String, Boolean> response_type2_final = response_type2 != null ? response_type2 : new HashMap<String, Boolean>();

                for (final Value i : values) {
                    CheckBox check;
                    check = new CheckBox(getActivity(), null);
                    final CheckBox checkBox = check;
                    final String id = i.id;
                    check.setText(i.title);

                    if (response_type2_final.containsKey(id)) {
                        check.setChecked(response_type2_final.get(id));
                    }

                    // Each change is flipped straight back, keeping the boxes fixed at the stored
                    // answer.
                    check.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                            checkBox.setChecked(!isChecked);
                        }
                    });

                    container.addView(check);
                }
                break;
            case 1:
                Integer positionSpinner = (Integer) valrerenContext.getSurveyManager().getResponse(question.getId());
                TextView valueSpinner = new TextView(getActivity());
                // Shows the raw stored value, not the option title; an absent answer shows an
                // empty string.
                valueSpinner.setText(String.valueOf(positionSpinner != null ? positionSpinner : ""));
                container.addView(valueSpinner);
                break;
            default:
                break;
        }
    }

    /**
     * Writes the current content of every rendered free-text field to the survey manager, or
     * removes the answer where the field is empty.
     */
    public static void saveValues()
    {
        // Runs every stored save action.
        for (Map.Entry<String, Runnable> entry : saveActions.entrySet()) {
            Runnable action = saveActions.get(entry.getKey());
            action.run();
        }
    }

    /**
     * True once the survey manager reports this survey as sent, which switches the page to review
     * mode.
     */
    private boolean surveyHasSent()
    {
        return valrerenContext.getSurveyManager().surveyHasSent(survey);
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance across configuration changes, so its fields survive a
        // rotation.
        setRetainInstance(true);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_screen_slide_page, container, false);

        survey_id = getArguments().getString(OBJECT_ID);

        question_id = getArguments().getInt(QUESTION_ID);

        // The survey is loaded only to decide between edit and review mode.
        this.survey = (Survey) valrerenContext.getDatabaseManager().getSurveyRepository().findOneById(this.survey_id);

        // The host must be a SurveyDoActivity; the question object comes from it, not from the
        // survey loaded above.
        activity = (SurveyDoActivity) getActivity();
        this.question = activity.getQuestion(question_id);

        questionTitle = (TextView) rootView.findViewById(R.id.question_title);
        // The question title is rendered as HTML.
        Tools.populateFromHTML(questionTitle, question.getTitle());

        // Rendering questions according to the type.
        questionContainer = (ViewGroup) rootView.findViewById(R.id.question_container);

        if (surveyHasSent()) {
            renderQuestionReview(question, questionContainer, inflater);
        } else {
            renderQuestion(question, questionContainer, inflater);
        }

        return rootView;
    }
}
