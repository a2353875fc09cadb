/*
 * Gives screen fragments shared UI helpers and a media import flow. Most helpers look up the host
 * activity on each call and do nothing when it is missing or of another type. An import starts
 * with one of the show*Dialog calls: it records a mode and lists camera, gallery and, for files,
 * document. The chosen item starts an activity for result under one of three request codes; the
 * camera starts only after the CAMERA permission is granted. onActivityResult filters those codes,
 * turns the result into cache files or an Image, and reports to the callback stored by
 * registerCallback. Cancellation, denial, a missing app or unreadable data all end in onCancel.
 */
package baseapp.whitetigersoft.ru.baseapplication.Model.BaseFragment;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import baseapp.whitetigersoft.ru.baseapplication.Model.BaseActivity.BaseActivity;
import baseapp.whitetigersoft.ru.baseapplication.Model.BaseActivity.BasePermissionActivity;
import baseapp.whitetigersoft.ru.baseapplication.Model.Helper.ImageHelper;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.Image.Image;
import baseapp.whitetigersoft.ru.baseapplication.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import permission.auron.com.marshmallowpermissionhelper.FragmentManagePermission;
import permission.auron.com.marshmallowpermissionhelper.PermissionResult;

/**
 * Base of every screen fragment. Title, progress overlay and navigation go through the host
 * activity, so every call is safe after the fragment is detached. The import dialogs start the
 * camera, the gallery or the document picker and hand the result to the registered
 * MediaImporterCallback; files are written to the cache folder.
 */
public class BaseFragment extends FragmentManagePermission {
    /**
     * Clear of the subclasses' own request codes (45, 167, 300, 456, 1000) and the permission
     * helper's 200.
     */
    private static final int REQUEST_CAMERA = 9001;
    private static final int REQUEST_GALLERY = 9002;
    private static final int REQUEST_DOCUMENT = 9003;

    /**
     * What the running import delivers: one image as an Image, several as a list, or files only.
     */
    private static final int IMPORT_PHOTO = 0;
    private static final int IMPORT_PHOTOS = 1;
    private static final int IMPORT_FILE = 2;

    /**
     * Set by showImportDialog and read in deliverGalleryImages to decide what a gallery result
     * becomes. The field is shared by the dialog and the later result, so it holds the mode of the
     * last dialog shown.
     */
    private int importMode;
    /**
     * While null, onActivityResult returns early and cancelImport skips, so results and cancels
     * are dropped.
     */
    private MediaImporterCallback callback;
    /**
     * Created on first use and reused, so repeated calls update one dialog's message.
     */
    private ProgressDialog progressDialog;

    public boolean onBackPressed() {
        return false;
    }

    /**
     * Hook for reloading data; nothing calls it yet.
     */
    public void load() {
    }

    /**
     * Reloads the content; TabRequestsFragment calls it on the selected page.
     */
    public void refresh() {
    }

    public void setTitle(String title) {
        if (getActivity() != null) {
            getActivity().setTitle(title);
        }
    }

    public void showProgressBar() {
        Activity activity = getActivity();
        // The host can extend either base class; any other host gets no progress bar.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showProgressBar();
        } else if (activity instanceof BasePermissionActivity) {
            ((BasePermissionActivity) activity).showProgressBar();
        }
    }

    public void hideProgressBar() {
        Activity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).hideProgressBar();
        } else if (activity instanceof BasePermissionActivity) {
            ((BasePermissionActivity) activity).hideProgressBar();
        }
    }

    /**
     * Anchored to the fragment's view, or to the activity's content once the view is gone.
     */
    public void showSnackbar(String message) {
        View view = getView();
        // Falls back to the activity's content view once the fragment's view is gone; with
        // neither, nothing is shown.
        if (view == null && getActivity() != null) {
            view = getActivity().findViewById(android.R.id.content);
        }
        if (view != null) {
            Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
        }
    }

    public void showToast(String message) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }

    public void hideKeyboard() {
        // Any exception, including the NullPointerException when getActivity() is null, is
        // swallowed, so hiding is simply skipped.
        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
        } catch (Exception ex) {
        }
    }

    /**
     * Goes through the activity, so a fragment inside a ViewPager still opens a full screen.
     */
    public void loadFragment(Fragment fragment, boolean addToBackStack) {
        // Any host that is not a BaseActivity ignores the call.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).loadFragment(fragment, addToBackStack);
        }
    }

    public void popBackStack() {
        if (getActivity() != null) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    public void showProgressDialog(String message) {
        // With no host there is no context for the dialog, so nothing is shown.
        if (getActivity() == null) return;
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    public void hideProgressDialog() {
        // A dismiss whose window is already gone can throw; the exception is swallowed.
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception ex) {
        }
    }

    public void setFocusOnEditText(final EditText editText) {
        editText.requestFocus();
        // Posted to the view's queue, so the keyboard request runs after the focus request has
        // been processed.
        editText.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    /**
     * The last registered callback receives the import results.
     */
    public void registerCallback(MediaImporterCallback callback) {
        this.callback = callback;
    }

    /**
     * One photo: camera gives getImageFile, gallery gives getImage.
     */
    public void showImportPhotoDialog() {
        showImportDialog(IMPORT_PHOTO);
    }

    /**
     * Photos: camera gives getImageFile, one gallery image getImage, several getImageList.
     */
    public void showImportPhotosDialog() {
        showImportDialog(IMPORT_PHOTOS);
    }

    /**
     * An image (camera or gallery) as getImageFile, or a document as getDocument.
     */
    public void showImportFile() {
        showImportDialog(IMPORT_FILE);
    }

    private void showImportDialog(final int mode) {
        // Stored for onActivityResult, which runs long after this method returns.
        importMode = mode;
        List<String> items = new ArrayList<>();
        items.add(getString(R.string.ui_import_camera));
        items.add(getString(R.string.ui_import_gallery));
        // The third item exists only for file imports, so which == 2 can only happen then.
        if (mode == IMPORT_FILE) {
            items.add(getString(R.string.ui_import_document));
        }
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.ui_import_title)
                .setItems(items.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Indices follow the order items were added: 0 camera, 1 gallery, 2
                        // document.
                        if (which == 0) {
                            startCamera();
                        } else if (which == 1) {
                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
                            // Multiple selection is offered only for IMPORT_PHOTOS; the other
                            // modes take one image.
                            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, mode == IMPORT_PHOTOS);
                            startImport(intent, REQUEST_GALLERY);
                        } else {
                            startImport(new Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE), REQUEST_DOCUMENT);
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Dismissing the list with Back or a tap outside reports onCancel.
                        cancelImport();
                    }
                })
                .show();
    }

    /**
     * The manifest declares CAMERA, so the capture intent needs it granted.
     */
    private void startCamera() {
        // The capture intent starts only from permissionGranted; both denial paths show a snackbar
        // and cancel.
        askCompactPermissions(new String[]{Manifest.permission.CAMERA}, new PermissionResult() {
            @Override
            public void permissionGranted() {
                startImport(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
            }

            @Override
            public void permissionDenied() {
                showSnackbar(getString(R.string.ui_camera_permission_denied));
                cancelImport();
            }

            @Override
            public void permissionForeverDenied() {
                showSnackbar(getString(R.string.ui_camera_permission_denied));
                cancelImport();
            }
        });
    }

    private void startImport(Intent intent, int requestCode) {
        try {
            // When no installed app handles the intent, the import ends in onCancel instead of a
            // crash.
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            cancelImport();
        }
    }

    private void cancelImport() {
        if (callback != null) {
            callback.onCancel();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes from subclasses or the permission helper are left alone; super has already
        // handled them.
        if (requestCode != REQUEST_CAMERA && requestCode != REQUEST_GALLERY && requestCode != REQUEST_DOCUMENT) {
            return;
        }
        if (callback == null) return;
        // The user backed out, or the picker returned nothing: report a cancel.
        if (resultCode != Activity.RESULT_OK || data == null) {
            callback.onCancel();
            return;
        }
        if (requestCode == REQUEST_CAMERA) {
            // Without EXTRA_OUTPUT (no file provider is declared) the camera returns a bitmap.
            Bitmap bitmap = data.getExtras() != null ? (Bitmap) data.getExtras().get("data") : null;
            deliverImageFile(ImageHelper.saveJpeg(getContext(), bitmap));
        } else if (requestCode == REQUEST_GALLERY) {
            deliverGalleryImages(data);
        } else {
            // copyToCache returns null for a null uri or an unreadable document, which becomes
            // onCancel.
            File document = copyToCache(data.getData());
            if (document != null) {
                callback.getDocument(document);
            } else {
                callback.onCancel();
            }
        }
    }

    private void deliverImageFile(File file) {
        if (file != null) {
            callback.getImageFile(file);
        } else {
            callback.onCancel();
        }
    }

    private void deliverGalleryImages(Intent data) {
        List<Uri> uris = new ArrayList<>();
        ClipData clipData = data.getClipData();
        // A multiple selection arrives as ClipData; a single pick usually arrives only through
        // getData.
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                uris.add(clipData.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }

        if (uris.isEmpty()) {
            callback.onCancel();
        } else if (importMode == IMPORT_FILE) {
            deliverImageFile(ImageHelper.convertImage(getContext(), uris.get(0)));
        } else if (uris.size() == 1) {
            // A single photo is passed on as an Image of its uri, without conversion.
            callback.getImage(new Image(uris.get(0)));
        } else {
            List<File> files = new ArrayList<>();
            // Images that fail conversion are skipped, so picking 3 with 1 unreadable delivers a
            // list of 2, and the list can be empty.
            for (Uri uri : uris) {
                File file = ImageHelper.convertImage(getContext(), uri);
                if (file != null) {
                    files.add(file);
                }
            }
            callback.getImageList(files);
        }
    }

    /**
     * Copies the picked document under its own name, since the upload sends the file name.
     */
    private File copyToCache(Uri uri) {
        if (uri == null || getContext() == null) return null;
        // Used when the provider gives no display name.
        String name = "document";
        Cursor cursor = getContext().getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            if (cursor.moveToFirst() && index >= 0 && cursor.getString(index) != null) {
                // getName keeps only the last path segment, so a display name such as "a/b.pdf"
                // becomes "b.pdf".
                name = new File(cursor.getString(index)).getName();
            }
            cursor.close();
        }
        try {
            // A later document with the same name overwrites the earlier copy in the cache folder.
            File file = new File(getContext().getCacheDir(), name);
            InputStream in = getContext().getContentResolver().openInputStream(uri);
            if (in == null) return null;
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            // Copies in 8 KiB chunks until read returns -1 at the end of the stream.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            out.close();
            return file;
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Receives import results. Every callback is an empty no-op, so subclasses override only the
     * ones they use.
     */
    public static class MediaImporterCallback {
        public void getImage(Image image) {
        }

        public void getImageFile(File file) {
        }

        /**
         * Nothing imports a selfie yet.
         */
        public void getSelfieFile(File file) {
        }

        public void getImageList(List<File> files) {
        }

        public void getDocument(File file) {
        }

        public void onCancel() {
        }
    }
}
