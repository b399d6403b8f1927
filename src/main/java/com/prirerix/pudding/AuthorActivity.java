/*
 * Lets the user edit an author name and pick a round portrait, returning the trimmed name to the
 * caller as the "text" extra. The name starts from the caller's extra or the stored setting, and
 * is written back to Setting on pause and on back. Tapping the portrait opens
 * PickPhotoDialogFragment. Its action leads to the gallery picker or, after a storage-permission
 * check, to the camera. Either result goes through onActivityResult into crop(), and the crop
 * result comes back there to redraw the portrait.
 */
package com.prirerix.pudding;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import club.mitator.utils.SoftInputUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.calvera.byzm.R;
import com.prirerix.pudding.compose.PickPhotoDialogFragment;
import com.prirerix.pudding.dataset.FileStorage;
import com.prirerix.pudding.permission.PermissionHelper;
import com.prirerix.pudding.setting.Setting;
import com.prirerix.pudding.utils.IntentUtils;
import com.prirerix.pudding.utils.Utils;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AuthorActivity extends AppCompatActivity implements View.OnClickListener, PickPhotoDialogFragment.OnPhotoActionListener {

    /**
     * Request codes that tell gallery and camera results apart in onActivityResult, which checks
     * UCrop's own REQUEST_CROP before them.
     */
    static final int REQUEST_PHOTO = 1001;
    static final int REQUEST_CAMERA = 1002;

    ImageView mPortraitView;
    EditText mEditAuthor;
    /**
     * Portrait file on storage, used as the crop destination, so each successful crop replaces the
     * portrait that is shown.
     */
    File mIconFile;

    /**
     * Output URI of a pending camera capture. takePhoto() sets it, and onActivityResult clears it
     * once the capture is cropped or deleted.
     */
    Uri mPictureUri;

    /**
     * A null default is sent as "", which onCreate treats as no text and replaces with the stored
     * author.
     */
    public static final void startForResult(Fragment fragment, int requestCode, String defaultText) {
        FragmentActivity owner = fragment.getActivity();
        Intent intent = new Intent(owner, AuthorActivity.class);
        intent.putExtra("text", defaultText == null ? "" : defaultText);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static final void startForResult(Activity owner, int requestCode, String defaultText) {
        Intent intent = new Intent(owner, AuthorActivity.class);
        intent.putExtra("text", defaultText == null ? "" : defaultText);
        owner.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_author);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mPortraitView = findViewById(R.id.iv_portrait);
        mPortraitView.setOnClickListener(this);

        mEditAuthor = findViewById(R.id.edit_author);
        // A blank extra falls back to the stored author. For example, "  " trims to "" and the
        // saved setting is shown instead.
        String defaultText = getIntent().getStringExtra("text");
        defaultText = (defaultText == null ? "" : defaultText).trim();
        if (defaultText.isEmpty()) {
            defaultText = Setting.instance().getAuthor();
        }
        mEditAuthor.setText(defaultText);
        // Places the cursor after the last character of the prefilled name.
        mEditAuthor.setSelection(defaultText.length());

        mIconFile = FileStorage.getPortrait();
        if (mIconFile.exists()) {
            // Memory and disk caches are skipped so the image is read from the file each time;
            // crop() overwrites this same path, and a cached bitmap would show the old portrait.
            RequestOptions options = RequestOptions.circleCropTransform()
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE);

            Glide.with(this).load(Uri.fromFile(mIconFile)).apply(options).into(mPortraitView);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Only a non-blank name is saved, so clearing the field leaves the stored author as it
        // was.
        Editable text = mEditAuthor.getText();
        String author = (text == null ? "" : text.toString()).trim();
        if (!TextUtils.isEmpty(author)) {
            Setting.instance().setAuthor(author);
            Setting.instance().save();
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();

        Editable text = mEditAuthor.getText();
        String author = (text == null ? "" : text.toString()).trim();
        // The result carries the trimmed name even when it is empty, while the setting is updated
        // only for a non-blank name.
        intent.putExtra("text", author);
        if (!TextUtils.isEmpty(author)) {
            Setting.instance().setAuthor(author);
            Setting.instance().save();
        }

        // The result must be set before super.onBackPressed(), which finishes the activity.
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Branches are tested as crop, then camera, then gallery; only the gallery branch requires
        // data to be non-null.
        if (requestCode == UCrop.REQUEST_CROP) {
            if (resultCode == RESULT_OK) {
                // 裁剪成功,获得路径
                Uri resultUri = UCrop.getOutput(data);
                if (resultUri != null) {
                    // Same uncached circle crop as in onCreate, applied to the URI UCrop reports,
                    // which is the portrait file given as the destination in crop().
                    RequestOptions options = RequestOptions.circleCropTransform()
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE);

                    Glide.with(this).load(resultUri).apply(options).into(mPortraitView);
                }
            } else if (resultCode == UCrop.RESULT_ERROR) {
                // 裁剪出错
                UCrop.getError(data);
            }
        } else if (requestCode == REQUEST_CAMERA) {
            if (resultCode == RESULT_OK) {
                // mPictureUri is cleared in both outcomes, so a later result cannot crop or delete
                // the same capture twice.
                if (mPictureUri != null) {
                    crop(mPictureUri);
                    mPictureUri = null;
                }
            } else {
                if (mPictureUri != null){
                    // A cancelled or failed capture removes the image entry that takePhoto()
                    // created for it.
                    Utils.deleteImageUri(this, mPictureUri);
                    mPictureUri = null;
                }
            }
        } else if (resultCode == RESULT_OK && requestCode == REQUEST_PHOTO && data != null) {
            List<Uri> photoList = new ArrayList<>();
            // URIs are taken from ClipData first; getData() is consulted only when that yields
            // nothing.
            ClipData clipData = data.getClipData();
            if (clipData != null) {
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    photoList.add(item.getUri());
                }
            }
            if (photoList.isEmpty()) {
                Uri itemUri = data.getData();
                if (itemUri != null) {
                    photoList.add(itemUri);
                }
            }
            // Only the first URI is cropped; if two come back in ClipData, the second is dropped.
            if (!photoList.isEmpty()) {
                crop(photoList.get(0));
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mPortraitView) {
            showActionDialog();
        }
    }

    @Override
    public void onAction(PickPhotoDialogFragment dialog, int action) {
        switch (action) {
            // Action codes from PickPhotoDialogFragment; other values are ignored.
            case PickPhotoDialogFragment.ACTION_GALLERY: {
                selectPhoto();
                break;
            }
            case PickPhotoDialogFragment.ACTION_CAMERA:
                requestTakePhoto();
                break;
        }
    }

    /**
     * Registers this activity as the dialog's listener, so the chosen action arrives in onAction.
     */
    void showActionDialog() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        PickPhotoDialogFragment dialog = new PickPhotoDialogFragment();
        dialog.setOnPhotoActionListener(this);
        dialog.show(fragmentManager, "share_action");
    }

    /**
     * Starts UCrop from sourceUri with the portrait file as the destination; the result returns to
     * onActivityResult under UCrop.REQUEST_CROP.
     */
    void crop(Uri sourceUri) {
        Uri destinationUri = Uri.fromFile(mIconFile);

        UCrop.Options options = new UCrop.Options();
        // Circular dimmed overlay with a fixed frame, no grid and no bottom controls; the output
        // is JPEG at quality 80.
        options.setCircleDimmedLayer(true);
        options.setHideBottomControls(true);
        options.setFreeStyleCropEnabled(false);
        options.setShowCropFrame(false);
        options.setShowCropGrid(false);
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        options.setCompressionQuality(80);

        int primaryColor = getResources().getColor(R.color.primary_color);
        int backgroundColor = getResources().getColor(R.color.window_background_color);
        options.setStatusBarColor(primaryColor);
        options.setToolbarColor(primaryColor);

        // 16:16 is a 1:1 ratio, so with the 640 cap the result is a square of at most 640 by 640
        // pixels.
        UCrop.of(sourceUri, destinationUri)
                .withOptions(options)
                .withAspectRatio(16, 16)
                .withMaxResultSize(640, 640)
                .start(this);
    }

    void requestTakePhoto() {
        // If the permission is already held, the camera opens at once. Otherwise PermissionHelper
        // asks, showing the request and denial messages, and only its granted callback opens the
        // camera.
        boolean allowPermission = PermissionHelper.check(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (allowPermission) {
            takePhoto();
        } else {
            PermissionHelper helper = new PermissionHelper(this, "take_photo");
            helper.setPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            helper.setRequestMessage(R.string.take_photo_request_permission);
            helper.setDeniedMessage(R.string.take_photo_denied_permission);
            helper.setOnPermissionListener(new PermissionHelper.OnPermissionListener() {
                @Override
                public void onPermissionGranted(PermissionHelper helper, String permission) {
                    takePhoto();
                }
            });
            helper.check();
        }
    }

    void takePhoto() {
        // Hides the keyboard before handing over to the camera app.
        SoftInputUtils.hide(this);

        Intent intent = IntentUtils.create();
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        // The grant flags let the camera app read and write the target URI passed as EXTRA_OUTPUT.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        Uri imageUri = Utils.createImageUri(this);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

        startActivityForResult(intent, REQUEST_CAMERA);
        // Remembered so that onActivityResult can crop the capture, or delete it if the camera
        // returns without RESULT_OK.
        mPictureUri = imageUri;
    }

    /**
     * Opens a single-image picker on external media. Returns true once started, and false when
     * startActivityForResult throws, such as when no app handles ACTION_PICK.
     */
    boolean selectPhoto() {
        SoftInputUtils.hide(this);

        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
        try {
            startActivityForResult(intent, REQUEST_PHOTO);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
