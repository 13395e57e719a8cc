/*
 * Shows one event's detail page and lets the user download it, possibly after entering a code.
 * Event data is requested in onStart through the activity's apiTaskFragment and arrives in
 * onTaskFinished. There it is parsed into appEvent, and updateEventDataViews builds the header,
 * download button and description. The instance is retained, so appEvent and redeemCode outlive
 * activity recreation; onStart then skips the request, and onResume redraws from the kept data.
 * The download button either syncs straight away or opens the code dialog, and a code-check result
 * only leads to a sync when it matches the shown event.
 */
package com.valreren.app.fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.dialog.InsertCodeDialog;
import com.valreren.app.event.EventInfoEvent;
import com.valreren.app.helper.DateHelper;
import com.valreren.app.model.AppEvent;
import com.valreren.app.ui.widget.button.ButtonType1View;
import com.valreren.app.utils.ImageDownloader;
import com.valreren.app.utils.Tools;
import com.valreren.app.utils.UITools;

public class AppEventDetailFragment extends ValrerenDetailFragment {
    private static final String INSERT_CODE_DIALOG = "com.valreren.app.activity.INSERT_CODE_DIALOG";
    public static final String REDEEM_CODE = "com.valreren.app.fragment.REDEEM_CODE";
    ViewGroup header;
    ViewGroup actions;
    ViewGroup description;
    ViewGroup container;
    AppEvent appEvent;
    TextView title;
    TextView subTitle;
    ImageView photo;
    InsertCodeDialog insertCodeDialog;
    LayoutInflater inflater;
    String redeemCode;
    TextView downloadLink;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // Keeps appEvent and redeemCode when the activity is recreated, so the event is not
        // fetched again and onResume can rebuild the views.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_detail_app_event, container, false);
        // The inflater and container are stored because updateEventDataViews runs later from task
        // callbacks and needs them to build child views. They are refreshed on every new view.
        this.inflater = inflater;
        this.container = container;
        return view;
    }

    @Override
    protected String getSectionType() {
        return "all_events";
    }

    @Override
    protected String getObjectTitle() {
        // Returns an empty title until the event has loaded.
        if(appEvent != null) {
            return appEvent.name;
        }else{
            return "";
        }
    }

    @Override
    public void onStart(){
        super.onStart();
        // REDEEM_CODE must be present in the arguments map, though its value may be null. A
        // non-null code redeems the event, while null falls back to loading it by object id.
        // Either request is made only while appEvent is still null.
        redeemCode = getArguments().getString(AppEventDetailFragment.REDEEM_CODE);

        if(appEvent == null) {
            if (redeemCode != null) {
                ((ValrerenActionBarActivity) getActivity()).apiTaskFragment.redeemEvent(redeemCode);
            } else {
                String eventId = getObjectId();
                ((ValrerenActionBarActivity) getActivity()).apiTaskFragment.eventInfo(eventId);
            }
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        if(appEvent != null) {
            updateEventDataViews();
        }
    }

    private View renderHeader(LayoutInflater inflater, ViewGroup container,
                              AppEvent appEvent) {
        View headerView = inflater.inflate(R.layout.part_detail_header_type_1,
                container, false);
        photo = (ImageView) headerView
                .findViewById(R.id.image);
        title = (TextView) headerView
                .findViewById(R.id.title);
        subTitle = (TextView) headerView
                .findViewById(R.id.subtitle);

        title.setText(appEvent.name);
        // The subtitle reads "start - end", with both dates formatted as dd/MM/yyyy.
        subTitle.setText(DateHelper.formatDate(getActivity(),
                appEvent.dateFrom, "dd/MM/yyyy",
                true)
                + " - "
                + DateHelper.formatDate(getActivity(),
                appEvent.dateTo, "dd/MM/yyyy", true));

        ImageDownloader imageDownloader = new ImageDownloader();
        imageDownloader.download(
                appEvent.getPhotoObject().detailMediumRect,
                photo, null,
                valrerenContext.getPhotoManager()
                        .getAppEventDetailConfig());

        return headerView;
    }

    private View renderActions(LayoutInflater inflater, ViewGroup container,
                               final AppEvent appEvent) {
        ButtonType1View downloadButton = new ButtonType1View(getActivity());

        downloadButton.setText(getString(R.string.download_event));
        downloadButton.setCustomIconDrawable(getResources().getDrawable(R.drawable.ic_document_download));

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no connection the click does nothing. Otherwise the redeem code is copied
                // to previewCode, and a needs_introduce_download_code value of null counts as
                // false.
                if (Tools.existConnection(getActivity().getApplicationContext())) {
                    appEvent.previewCode = redeemCode;
                    Boolean needsIntroduceDownloadCodeBool = appEvent.needs_introduce_download_code;

                    if (needsIntroduceDownloadCodeBool!=null && needsIntroduceDownloadCodeBool) {
                        showInsertCodeDialog();
                    } else {
                        downloadEvent(appEvent);
                    }
                }
            }
        });

        return downloadButton;
    }

    private View renderTextSection(LayoutInflater inflater,
                                   ViewGroup container, AppEvent event) {

        View textAreaSection = inflater.inflate(
                R.layout.part_detail_label_and_text_type_1, container,
                false);

        ((TextView) textAreaSection.findViewById(R.id.label))
                .setVisibility(View.GONE);
        TextView description = (TextView) textAreaSection
                .findViewById(R.id.text);

        Tools.populateFromHTML(description, event.description);

        return textAreaSection;
    }

    @Override
    public void onTaskFinished(Integer taskId, Object result, ApiException apiException) {
        // Successful results are handled per task id. On failure only task 36 reports anything to
        // the user; other failed tasks leave the screen unchanged.
        super.onTaskFinished(taskId, result, apiException);

        if(apiException == null) {
            switch (taskId.intValue()) {
                case 23:
                    // appEvent is replaced before the type check, and previewCode carries the
                    // redeem code from onStart.
                    appEvent = new AppEvent();
                    if (result instanceof EventInfoEvent) {
                        EventInfoEvent infoEvent = (EventInfoEvent) result;
                        appEvent.parse(infoEvent.getEvent());
                        updateEventDataViews();
                    }
                    appEvent.previewCode = redeemCode;
                    break;
                case 24:
                    // This branch casts without a type check, so the result must be an
                    // EventInfoEvent.
                    EventInfoEvent res = (EventInfoEvent) result;
                    appEvent = new AppEvent();
                    appEvent.parse(res.getEvent());
                    updateEventDataViews();
                    break;
                case 36:
                    // The entered code is only accepted if it belongs to the shown event
                    EventInfoEvent checked = (EventInfoEvent) result;
                    // On a match, the event from the code check replaces appEvent and becomes the
                    // object that is synced.
                    if(checked.getEvent().id.equals(appEvent.id)){
                        appEvent = new AppEvent();
                        appEvent.parse(checked.getEvent());
                        downloadEvent(appEvent);
                    }else{
                        showErrorCheckRedeemCode();
                    }
                    break;
            }
        }else{
            if(taskId.intValue() == 36){
                showErrorCheckRedeemCode();
            }
        }
    }

    private void showErrorCheckRedeemCode(){
        UITools.alertUser(getActivity(), getString(R.string.invalid_code), Boolean.TRUE, null, null);
    }

    private void updateEventDataViews() {
        // getView must be non-null, so this only works while the fragment has a view. The
        // empty-header check means the sections are built once per view. Later calls only reset
        // the activity title, so newer data does not redraw sections that already exist.
        View view = getView();
        getActivity().setTitle(appEvent.name);
        header = (ViewGroup) view.findViewById(R.id.header);
        if (header.getChildCount() == 0) {
            header.addView(renderHeader(inflater, container, appEvent));
            actions = (ViewGroup) view.findViewById(R.id.actions);
            actions.addView(renderActions(inflater, container, appEvent));
            description = (ViewGroup) view.findViewById(R.id.description);
            description.addView(renderTextSection(inflater, container, appEvent));
        }
    }

    private void downloadEvent(AppEvent appEvent){
        ((ValrerenActionBarActivity) getActivity()).apiTaskFragment.sync(appEvent);
    }


    /**
     * Any earlier dialog with the same tag is removed in the same transaction, so only one is
     * shown. Adding the transaction to the back stack lets Back dismiss the dialog.
     */
    private void showInsertCodeDialog() {

        FragmentTransaction ft = getActivity().getFragmentManager()
                .beginTransaction();

        Fragment prev = getActivity().getFragmentManager()
                .findFragmentByTag(INSERT_CODE_DIALOG);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        insertCodeDialog = new InsertCodeDialog();
        insertCodeDialog.setApiTaskFragment(
                ((ValrerenActionBarActivity) getActivity()).apiTaskFragment,
                true);
        insertCodeDialog.show(ft, INSERT_CODE_DIALOG);
    }
}
