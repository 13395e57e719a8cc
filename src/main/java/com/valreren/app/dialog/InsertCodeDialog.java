package com.valreren.app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.EditText;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.api.fragment.ApiTaskFragment;

/**
 * Asks for an event download code. Without checkCode the code is redeemed (task 23); with it the
 * code is only checked against the shown event (task 36).
 */
public class InsertCodeDialog extends DialogFragment {

    private ApiTaskFragment apiTaskFragment;

    public void setApiTaskFragment(ApiTaskFragment apiTaskFragment, boolean checkCode) {
        this.apiTaskFragment = apiTaskFragment;
        Bundle args = new Bundle();
        args.putBoolean("checkCode", checkCode);
        setArguments(args);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // checkCode lives in the arguments, which the system keeps when it makes the dialog again
        // (e.g. after a rotation); such a dialog takes the screen's task fragment.
        final boolean checkCode = getArguments().getBoolean("checkCode");
        if (apiTaskFragment == null) {
            apiTaskFragment = ((ValrerenActionBarActivity) getActivity()).apiTaskFragment;
        }
        final EditText codeEdit = new EditText(getActivity());
        codeEdit.setSingleLine(true);
        codeEdit.setHint(R.string.enter_download_code);

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.insert_code)
                .setView(codeEdit)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    String code = codeEdit.getText().toString().trim();
                    if (checkCode) {
                        apiTaskFragment.checkRedeemCode(code);
                    } else {
                        apiTaskFragment.redeemEvent(code);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
