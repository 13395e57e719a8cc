/*
 * Shows a list dialog of four attachment sources and turns a tap into a startActivityForResult
 * call on the host activity. Results arrive in that activity's onActivityResult under request
 * codes 200 (image pick), 300 (any file), 400 (video) or 100 (camera capture). The camera path
 * takes two steps: the tap only asks for the CAMERA permission with request code 4000, and
 * onRequestPermissionsResult starts the capture once the permission is held. Each path that
 * launches an activity dismisses the dialog right after starting it.
 */
package app.videoupload;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.MediaStore;
import android.view.View;

import androidx.activity.ComponentActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import app.common.AppUtils;
import app.common.ItemAdapter;
import app.ui.BaseRecyclerDialog;
import app.ui.DialogItem;
import app.ui.DialogItemAdapter;

import com.valreren.app.R;
import com.valreren.app.activity.photo.ValrerenSelectPhotoActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AttachmentSourceDialog extends BaseRecyclerDialog {

    public static AttachmentSourceDialog newInstance() {
        return new AttachmentSourceDialog();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        // The ids 0 to 3 are the keys the switch in handleItemClick dispatches on, so renumbering
        // or reordering the items must be mirrored there.
        List<DialogItem> items = new ArrayList<>();
        items.add(new DialogItem(0, getString(R.string.take_picture)));
        items.add(new DialogItem(1, getString(R.string.choose_existing_photo)));
        items.add(new DialogItem(2, getString(R.string.upload_file)));
        items.add(new DialogItem(3, getString(R.string.videos)));

        ItemAdapter adapter = new DialogItemAdapter();
        adapter.setItems(items);
        adapter.setOnItemClickListener(new ItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Object item, View view) {
                handleItemClick((DialogItem) item, view);
            }

            public void handleItemClick(DialogItem item, View view) {
                // The listener can fire after the dialog is detached; getActivity then returns
                // null and the tap is ignored.
                ComponentActivity activity = getActivity();
                if (activity == null) {
                    return;
                }
                Fragment fragment;
                switch (item.getId()) {
                    case 0:
                        fragment = AttachmentSourceDialog.this;
                        // Only the permission is requested here and the dialog stays open. The
                        // capture is started and the dialog dismissed in
                        // onRequestPermissionsResult, which matches this request by the 4000 code.
                        AppUtils.requestPermission(fragment, 4000, Manifest.permission.CAMERA, fragment.getString(R.string.warning_perm_camera), getString(R.string.go_settings), getString(R.string.cancel));
                        break;
                    case 1:
                        Intent galleryIntent = new Intent();
                        galleryIntent.setType("image/*");
                        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
                        // The chooser is started from the activity, not the fragment, so the
                        // result with code 200 goes to the activity's onActivityResult.
                        getActivity().startActivityForResult(Intent.createChooser(galleryIntent, "Select Picture"), 200);
                        AttachmentSourceDialog.this.dismiss();
                        break;
                    case 2:
                        Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
                        pickIntent.setType("*/*");
                        pickIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        activity.startActivityForResult(pickIntent, 300);
                        AttachmentSourceDialog.this.dismiss();
                        break;
                    case 3:
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        // This follows the same pattern as the file pick but is limited to video
                        // MIME types, and the result returns under code 400.
                        intent.setType("video/*");
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        getActivity().startActivityForResult(intent, 400);
                        AttachmentSourceDialog.this.dismiss();
                        break;
                }
            }
        });
        return adapter;
    }

    @Override
    protected RecyclerView.ItemDecoration createItemDecoration() {
        // The divider needs a Context, so null is returned while the dialog is not attached.
        if (getContext() != null) {
            return new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        } else {
            return null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        FragmentActivity activity = getActivity();
        // The CAMERA permission is re-checked with checkSelfPermission rather than by reading
        // grantResults, so the capture starts only if the permission is actually held now.
        if (requestCode == 4000 && activity != null && ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            // The camera writes the full-size photo into this temp file through EXTRA_OUTPUT, and
            // the result reaches the activity under code 100.
            File tempFile = ValrerenSelectPhotoActivity.getTempFile(getActivity());
            Intent pictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // FileProvider.getUriForFile throws IllegalArgumentException unless a provider is
            // declared with exactly this packageName + ".provider" authority and covers the temp
            // file's path.
            String authority = activity.getPackageName() + ".provider";
            pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, authority, tempFile));
            activity.startActivityForResult(pictureIntent, 100);
            dismiss();
        }
    }
}
