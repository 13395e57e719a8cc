package com.valreren.app.camera;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.valreren.app.R;
import com.valreren.app.activity.photo.ValrerenSelectPhotoActivity;

/**
 * Lets the user pick the photo source: the gallery (SELECT_PICTURE) or the camera (TAKE_PHOTO,
 * written to ValrerenSelectPhotoActivity.getTempFile). Both are started on the host activity,
 * which gets the results; cancelling closes the host.
 */
public class DeviceImageChooserDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        CharSequence[] choices = new CharSequence[]{
                getString(R.string.choose_existing_photo),
                getString(R.string.take_picture)
        };
        return new AlertDialog.Builder(requireActivity())
                .setItems(choices, (dialog, which) -> {
                    FragmentActivity activity = requireActivity();
                    if (which == 0) {
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("image/*");
                        activity.startActivityForResult(intent, ValrerenSelectPhotoActivity.SELECT_PICTURE);
                    } else {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity,
                                activity.getPackageName() + ".provider", ValrerenSelectPhotoActivity.getTempFile(activity)));
                        activity.startActivityForResult(intent, ValrerenSelectPhotoActivity.TAKE_PHOTO);
                    }
                })
                .create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
