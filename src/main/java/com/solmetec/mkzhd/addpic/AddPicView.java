/*
 * Holds at most one picture for a comment. The image and the delete button are shown together by
 * showImage and hidden together by clearImage, and imageUri is null whenever nothing is shown.
 * onAddPicClick starts the chosen source on the host activity, so the result arrives at the
 * activity and never at this view.
 */
package com.solmetec.mkzhd.addpic;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.solmetec.mkzhd.R;
import com.umeng.umzid.cache.DialogUtils;
import com.umeng.umzid.pro.PermissionUtil;

import java.io.File;

/**
 * Picks one picture for a comment, from the camera or the gallery, and shows it with a delete
 * button. The pick is started for a result on the host activity: 102 for the camera, which
 * writes Pictures/mkzhd/{@link #fileName}, and 101 for the gallery, which returns the picture's
 * Uri. The host hands the result back through {@link #showImage(Uri)}.
 */
public class AddPicView extends FrameLayout {

    /**
     * Request codes the host compares in onActivityResult to tell a gallery result from a camera
     * result.
     */
    public static final int REQUEST_GALLERY = 101;
    public static final int REQUEST_CAMERA = 102;
    /** Folder under the public Pictures directory that camera shots are written to. */
    public static final String CAMERA_DIR = "mkzhd";

    /** File name of the last camera shot inside the camera folder. */
    public String fileName;

    private ImageView imageView;
    private View deleteButton;
    /**
     * The shown picture's Uri; null means nothing is attached, which the tap handler checks.
     */
    private Uri imageUri;
    private OnDeleteCallBack deleteCallBack;
    private ImageClickListener clickCallBack;

    public AddPicView(Context context) {
        this(context, null);
    }

    public AddPicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attaches the layout's children to this FrameLayout, so the findViewById calls below find
        // them.
        LayoutInflater.from(context).inflate(R.layout.mkz_layout_add_pic_view, this, true);
        imageView = (ImageView) findViewById(R.id.pic_image);
        deleteButton = findViewById(R.id.pic_delete);
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap does nothing until both a picture and a listener are present.
                if (imageUri != null && clickCallBack != null) {
                    clickCallBack.onImageClick(imageView, imageUri);
                }
            }
        });
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view is cleared before the callback runs, so the listener sees the empty
                // state.
                clearImage();
                if (deleteCallBack != null) {
                    deleteCallBack.onDelete();
                }
            }
        });
        clearImage();
    }

    public void setOnDeleteCallBack(OnDeleteCallBack callBack) {
        this.deleteCallBack = callBack;
    }

    public void setCustomClickCallBack(ImageClickListener listener) {
        this.clickCallBack = listener;
    }

    /** Asks where the picture comes from, then starts the camera or the gallery. */
    public void onAddPicClick() {
        // startActivityForResult needs an Activity; with any other context, such as a wrapper,
        // this returns silently.
        if (!(getContext() instanceof Activity)) {
            return;
        }
        final Activity activity = (Activity) getContext();
        DialogUtils.showListDialog(activity, new String[]{"拍照", "从相册选择"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Item 0 is the camera entry; any other choice opens the gallery.
                if (which == 0) {
                    // The camera writes into the public Pictures folder, so write permission is
                    // asked first. A refusal ends the pick without feedback.
                    PermissionUtil.requestPermissions(activity, new PermissionUtil.PermissionCallback() {
                        @Override
                        public void onResult(Boolean granted) {
                            if (granted) {
                                startCamera(activity);
                            }
                        }
                    }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                } else {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    activity.startActivityForResult(intent, REQUEST_GALLERY);
                }
            }
        });
    }

    private void startCamera(Activity activity) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), CAMERA_DIR);
        // If the folder is missing and cannot be created, a toast is shown and no camera starts.
        if (!dir.exists() && !dir.mkdirs()) {
            DialogUtils.showToast(activity, R.string.mkz_capture_not_found, false);
            return;
        }
        // Each shot gets a new millisecond-based name, so successive shots do not share a file.
        // The public field keeps the name so the host can rebuild the path.
        fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(dir, fileName);
        Uri output = Build.VERSION.SDK_INT <= 23 ? Uri.fromFile(file) : toUri(file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        // Lets the camera app write into, and read, the content Uri.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    /** A content Uri for a file of this app, as newer Android versions require for sharing. */
    public Uri toUri(File file) {
        // The authority must match a FileProvider in the manifest whose paths cover the file, or
        // getUriForFile throws IllegalArgumentException.
        return FileProvider.getUriForFile(getContext(), "com.solmetec.mkzhd.provider", file);
    }

    /** Shows the picked picture with its delete button. */
    public void showImage(Uri uri) {
        imageUri = uri;
        imageView.setVisibility(VISIBLE);
        deleteButton.setVisibility(VISIBLE);
        // Glide loads asynchronously; the view is visible first and fills in when the image
        // arrives.
        Glide.with(getContext()).load(uri).into(imageView);
    }

    /** Removes the picture; the next comment is sent without one. */
    public void clearImage() {
        imageUri = null;
        imageView.setImageDrawable(null);
        imageView.setVisibility(GONE);
        deleteButton.setVisibility(GONE);
    }

    public interface OnDeleteCallBack {
        void onDelete();
    }
}
