/*
 * Lets the user write a comment on one comic, optionally attach one picture taken with the camera
 * or picked from the gallery, and post it. Typing enables the send button. onActivityResult
 * records the picked image's Uri in pendingImageUri and its source in imageSource. On send,
 * onClick either posts the text directly or uploads the image first; the upload callback stores
 * uploadedImageUrl and then calls submitComment, which sends the text together with that url. On
 * success the returned CommentBean is filled with the user's details, cached, and handed back to
 * the caller as the activity result before the screen finishes. An emotion panel fragment writes
 * into the same EditText and gets the first chance at back presses.
 */
package com.solmetec.mkzhd.business.detail.comment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import rx.functions.Action1;
import rx.android.schedulers.AndroidSchedulers;
import com.umeng.umzid.cache.ApiManager;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import rx.Observable;
import okhttp3.RequestBody;
import rx.schedulers.Schedulers;
import com.solmetec.library.base.activity.BaseRxActivity;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.addpic.AddPicView;
import com.solmetec.mkzhd.addpic.ImageClickListener;
import com.solmetec.mkzhd.addpic.ViewPicActivity;
import com.solmetec.mkzhd.bean.CommentAddResult;
import com.solmetec.mkzhd.bean.CommentBean;
import com.solmetec.mkzhd.bean.UploadImageResult;
import com.solmetec.mkzhd.bean.mmtj.MmtjData;
import com.solmetec.mkzhd.business.detail.comment.db.CommentCacheHelper;
import com.solmetec.mkzhd.business.user.UserManager;
import com.solmetec.mkzhd.common.utils.DialogUtils;
import com.solmetec.mkzhd.common.utils.MmtjManager;
import com.solmetec.mkzhd.emtion.EmotionFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AddCommentActivity extends BaseRxActivity implements View.OnClickListener {

    private AddPicView addPicView;
    private TextView commentButton;
    private EditText commentEditText;
    private EmotionFragment emotionFragment;
    /* 点击发表评论 是否有图片 */
    public Uri pendingImageUri;
    /**
     * 0 means a camera photo stored under the public Pictures/mkz folder as addPicView.fileName, 1
     * means a gallery Uri resolved through the media store, and -1 means nothing has been picked
     * yet; with any other value onClick finds no file and shows the invalid-image toast.
     */
    public int imageSource = -1;
    /**
     * Server url of the uploaded image, sent with the comment and copied into the returned
     * CommentBean; while it is null, the post goes out text-only.
     */
    public String uploadedImageUrl;
    /**
     * Loading dialog created for each upload; this class dismisses it only on failure paths, while
     * a successful post finishes the activity.
     */
    Dialog uploadDialog;
    /**
     * Time in ms of the last send click, used to drop clicks that come within 2.5 s of the
     * previous one.
     */
    private long lastClickTime;
    private String comicId;

    @SuppressLint("InlinedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            comicId = getIntent().getStringExtra("comic_ic");
        }
        // Window features must be requested before setContentView, so both requests come first.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        requestWindowFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        setContentView(R.layout.mkz_activity_add_comment);
        findViewById(R.id.btn_back).setOnClickListener(this);
        addPicView = (AddPicView) findViewById(R.id.addpic_view);
        commentButton = (TextView) findViewById(R.id.btn_add_comment);
        // The send button starts unclickable and gets its click listener only after the text first
        // becomes non-empty, so an empty box never reaches onClick through it.
        commentButton.setClickable(false);
        commentEditText = (EditText) findViewById(R.id.edit);
        lastClickTime = 0;
        commentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Checks the whole current text; clearing the box makes the button unclickable
                // again and grey, but the listener stays attached.
                if (TextUtils.isEmpty(commentEditText.getText())) {
                    commentButton.setClickable(false);
                    commentButton.setTextColor(ContextCompat.getColor(AddCommentActivity.this, R.color.mkz_black3));
                    //@只会变色 不会变背景
                } else {
                    commentButton.setClickable(true);
                    commentButton.setOnClickListener(AddCommentActivity.this);
                    commentButton.setTextColor(ContextCompat.getColor(AddCommentActivity.this, R.color.mkz_red));
                }
            }
        });
        /**大图查看*/
        addPicView.setCustomClickCallBack(new ImageClickListener() {
            @Override
            public void onImageClick(ImageView image, Uri uri) {
                Intent intent = new Intent(AddCommentActivity.this, ViewPicActivity.class);
                // The viewer gets pendingImageUri rather than the uri argument, so it shows the
                // image that will be posted.
                intent.setData(pendingImageUri);
                // The animation scales up from the tapped thumbnail's centre; a 200x100 view, for
                // example, starts at (100, 50) with zero size.
                ActivityOptionsCompat options = ActivityOptionsCompat.makeScaleUpAnimation(image, image.getWidth() / 2, image.getHeight() / 2, 0, 0);
                ActivityCompat.startActivity(AddCommentActivity.this, intent, options.toBundle());
            }
        });
        /** 删除 **/
        addPicView.setOnDeleteCallBack(new AddPicView.OnDeleteCallBack() {
            @Override
            public void onDelete() {
                // Clearing the uri and the uploaded url makes the next send go out text-only;
                // imageSource is left as it was.
                pendingImageUri = null;
                uploadedImageUrl = null;
            }
        });
        // Focuses the box and opens the keyboard, then mounts the emotion panel that is bound to
        // the same EditText.
        showSoftKeyboard();
        initEmotionPanel();
    }

    /**
     * 将内容Uri转换成实际路径
     */
    private File uriToFile(Uri uri) {
        String path;
        // Asks the content provider for the DATA column, which holds the file-system path of the
        // image; this is used only for gallery picks (imageSource 1).
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        // Get the cursor
        Cursor cursor = managedQuery(uri, filePathColumn, null, null, null);
        // Without a cursor, the Uri's own path is taken as the file path.
        if (cursor == null) {
            path = uri.getPath();
        } else {
            // Move to first row
            int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            // With no row, no data column or a null data column, the path stays null and no file
            // is returned.
            String imgNo = null;
            if (columnIndex >= 0 && cursor.moveToFirst()) {
                imgNo = cursor.getString(columnIndex);
            }
            path = imgNo;
        }

        // A missing path returns null, which onClick turns into the invalid-image toast.
        return path == null ? null : new File(path);
    }

    @SuppressLint("InlinedApi")
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            finish();
        } else if (v.getId() == R.id.btn_add_comment) {
            long currentTimeMillis = System.currentTimeMillis();
            // A click passes only if it comes more than 2500 ms after the previous one, and
            // lastClickTime is updated on every click. With clicks at 0, 3000 and 4000 ms, the one
            // at 4000 is dropped because it is only 1000 ms after the one at 3000.
            if (currentTimeMillis - lastClickTime > 2500L) {
                // Without an image, the comment is posted at once with uploadedImageUrl as it
                // stands.
                if (pendingImageUri == null) {
                    submitComment(commentEditText.getText().toString());
                } else {
                    File file = null;
                    if (imageSource == 1) {
                        file = uriToFile(pendingImageUri);
                    } else if (imageSource == 0) {
                        // Rebuilds the camera file path the same way onActivityResult does, from
                        // Pictures/mkz and addPicView.fileName.
                        File mCurrentPhotoFile = new File(Environment.getExternalStoragePublicDirectory
                                (Environment.DIRECTORY_PICTURES), "mkz");
                        file = new File(mCurrentPhotoFile, addPicView.fileName);
                    }
                    if (file != null) {
                        // The listener serves as a plain success callback; the upload passes null
                        // for both of its arguments.
                        uploadImageThenCallback(file, new ImageClickListener() {
                            @Override
                            public void onImageClick(ImageView view, Uri uri) {
                                submitComment(commentEditText.getText().toString());
                            }
                        });
                    } else {
                        DialogUtils.showToast(this, "图片无效", false);
                    }
                }
                // The exposure report goes out on every click that passes the interval check,
                // including when the image is invalid, and before any upload or post has finished.
                MmtjManager instance = MmtjManager.getInstance();
                MmtjData mmtjData = MmtjData.build()
                        .setUid(UserManager.getInstance().getUid())
                        .setCid(comicId);
                instance.reportExposure(mmtjData);
            }
            lastClickTime = currentTimeMillis;
        }
    }

    /**
     * Copies oldPath to newPath in 1444-byte chunks, printing the running byte total. It does
     * nothing if the source is missing, and any exception is printed and swallowed, so the caller
     * cannot tell whether the copy happened.
     */
    public void copyFile(String oldPath, String newPath) {
        try {
            int bytesCopied = 0;
            File oldFile = new File(oldPath);
            if (oldFile.exists()) {
                InputStream inStream = new FileInputStream(oldPath);
                FileOutputStream fs = new FileOutputStream(newPath);
                byte[] buffer = new byte[1444];
                int byteRead;
                while ((byteRead = inStream.read(buffer)) != -1) {
                    bytesCopied += byteRead;
                    System.out.println(bytesCopied);
                    fs.write(buffer, 0, byteRead);
                }
                inStream.close();
                fs.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Observable<UploadImageResult> uploadImage(File file) {
        // The extension is taken from the path text, so a path without a dotted name gives an
        // empty extension.
        String extension = MimeTypeMap.getFileExtensionFromUrl(file.getPath());
        if (TextUtils.isEmpty(extension)) {
            // In that case the file is copied to a timestamped .png under the external storage mkz
            // folder, so the extension looked up becomes png and the MIME type image/png.
            File file2 = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/mkz/" + System.currentTimeMillis() + ".png");
            copyFile(file.getPath(), file2.getPath());
            extension = MimeTypeMap.getFileExtensionFromUrl(file2.getPath());
        }
        // Lowercasing with the root locale maps names like PHOTO.JPG to image/jpeg; an unknown
        // extension falls back to a generic binary type.
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.ROOT));
        if (mime == null) {
            mime = "application/octet-stream";
        }
        //上传文件
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // The multipart part named image carries the file passed in, under that file's name.
        builder.addFormDataPart("image", file.getName(), RequestBody.create(MediaType.parse(mime), file));
        Map<String, String> map = new HashMap<>();
        // Sign and uid go as separate request parameters alongside the multipart body.
        map.put("sign", UserManager.getInstance().getSign());
        map.put("uid", UserManager.getInstance().getUid());
        return ApiManager.getInstance(this)
                .uploadImage("https://comment.example/comment/image/upload/", builder.build(), map);
    }

    /**
     * 提交评论
     *
     * @param content 评论内容
     */
    private void submitComment(final String content) {
        UserManager user = UserManager.getInstance();
        ApiManager apiManager = ApiManager.getInstance(this);
        final AddCommentActivity activity = this;
        // Runs on the io scheduler and delivers results on the main thread, so both callbacks can
        // touch views directly.
        apiManager.addComment(user.getUid(), user.getSign(), comicId, content, uploadedImageUrl)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        onAddResult((CommentAddResult) o);
                    }

                    public void onAddResult(CommentAddResult result) {
                        // The server message is shown whether or not the post succeeded.
                        DialogUtils.showToast(activity, result.getMessage(), false);
                        if (result.isSuccess()) {
                            commentEditText.setText("");
                            UserManager user = UserManager.getInstance();
                            // The returned bean is completed locally with the user's id, display
                            // name, avatar, the posted text, the image url and the VIP and
                            // identity flags.
                            CommentBean comment = result.getData();
                            comment.setUid(user.getUid());
                            // The nickname is preferred; an empty nickname falls back to the
                            // account username.
                            if (TextUtils.isEmpty(user.getUserInfo().getNickname())) {
                                comment.setUsername(user.getUserInfo().getUsername());
                            } else {
                                comment.setUsername(user.getUserInfo().getNickname());
                            }
                            comment.setAvatar(user.getUserInfo().getAvatar());
                            comment.setContent(content);
                            comment.setImage(uploadedImageUrl);
                            comment.setIsVip(user.isVip());
                            comment.setIsIdentify(user.getUserInfo().isIdentify());
                            //@缓存评论
                            CommentCacheHelper.saveCommentAsync(user.getUid(), comicId, comment);
                            // The completed comment goes back to the caller as the "comment" extra
                            // with RESULT_OK, and then the screen closes.
                            Intent intent = new Intent();
                            intent.putExtra("comment", comment);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            // On a server-side failure, the loading dialog is dismissed only when
                            // an image was attached, since only the upload path creates it.
                            if (pendingImageUri != null) {
                                DialogUtils.dismissDialog(uploadDialog);
                            }
                        }
                    }
                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        onAddError((Throwable) o);
                    }

                    public void onAddError(Throwable e) {
                        // Network errors on posting show a toast and dismiss the loading dialog
                        // from an image upload.
                        DialogUtils.showToast(activity, R.string.mkz_comment_add_failure, false);
                        if (uploadDialog != null) {
                            DialogUtils.dismissDialog(uploadDialog);
                        }
                    }
                });
    }


    /**
     * 弹出软键盘
     */
    private void showSoftKeyboard() {
        //弹出软键盘
        commentEditText.setFocusable(true);
        // This runs right after the view is created; flag 0 asks for the keyboard without forcing
        // it.
        commentEditText.setFocusableInTouchMode(true);
        commentEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(commentEditText, 0);
    }

    public void initEmotionPanel() {
        Bundle argument = new Bundle();
        // The emotion panel writes into this screen's EditText through setBindView rather than
        // through its own input bar.
        argument.putBoolean("bind_to_edittext", false);
        argument.putBoolean("hide bar's editText and btn", true);
        emotionFragment = (EmotionFragment) EmotionFragment.newFragment(EmotionFragment.class, argument);
        emotionFragment.setBindView(commentEditText);
        FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction();
        ft.replace(R.id.fl_emotionview_main, emotionFragment);
        // The panel is added to the back stack, and onBackPressed lets it handle back first.
        ft.addToBackStack((String) null);
        ft.commit();
    }

    @Override
    public void onBackPressed() {
        // When handleBackPressed returns false, the panel did not take the press, and the activity
        // finishes directly without popping the back stack.
        if (!emotionFragment.handleBackPressed()) {
            finish();
        }
    }

    @SuppressLint("ResourceType")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 102 is the camera path: the photo is expected under Pictures/mkz with the name
        // AddPicView holds.
        if (requestCode == 102 && resultCode == RESULT_OK) {
            String state = Environment.getExternalStorageState();
            // Without mounted external storage, the captured file cannot be reached, so a
            // not-found toast replaces the preview.
            if (state.equals(Environment.MEDIA_MOUNTED)) {
                File sdCardDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                File mCurrentPhotoFile = new File(sdCardDir, "mkz");
                File file = new File(mCurrentPhotoFile, addPicView.fileName);
                // Registers the photo with the media store before showing it.
                insertImageIntoGallery(file);
                imageSource = 0;
                Uri uri = null;
                // Up to API 23 a file Uri is used directly; newer versions get their Uri from
                // addPicView.toUri.
                if (Build.VERSION.SDK_INT <= 23) {
                    uri = Uri.fromFile(file);
                } else {
                    uri = addPicView.toUri(file);
                }
                Log.e("AddComment", "REQUEST_CODE_GALLERY onActivityResult: " + uri);
                pendingImageUri = uri;
                addPicView.showImage(uri);
            } else {
                DialogUtils.showToast(this, R.string.mkz_capture_not_found, false);
            }

        } else if (requestCode == 101 && resultCode == RESULT_OK) {// 图库
            // The gallery result carries a content Uri in data; it is resolved to a file only when
            // the comment is sent.
            Uri uri = data.getData();
            pendingImageUri = uri;
            imageSource = 1;
            Log.e("AddComment", "REQUEST_CODE_GALLERY onActivityResult: " + uri);
            addPicView.showImage(uri);
        }
    }

    /**
     * 插入媒体库
     */
    private void insertImageIntoGallery(File file) {
        // Six columns are filled, matching the initial capacity, and the MIME type is set to
        // image/jpeg for every file.
        ContentValues values = new ContentValues(6);
        values.put(MediaStore.Images.Media.TITLE, file.getName());
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Images.Media.DATA, file.getPath());
        // DATE_MODIFIED is stored in seconds, hence the division; 1,500,000 ms, for example,
        // becomes 1500.
        values.put(MediaStore.Images.Media.DATE_MODIFIED, (long) (System.currentTimeMillis() / 1000));
        values.put(MediaStore.Images.Media.SIZE, file.length());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

        ContentResolver resolver = getContentResolver();
        resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        // A scan broadcast for the same path follows the direct insert.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.parse("file://" + file.getAbsolutePath());
        intent.setData(uri);
        sendBroadcast(intent);
    }

    /**
     * 上传评论图片,成功后将图片的url字段设置给 uploadedImageUrl
     *回调中：其实是上传成功的提交。设置上传的url
     * @param file             图片文件
     * @param callback 回调
     */
    public void uploadImageThenCallback(final File file, final ImageClickListener callback) {
        // A null or missing file does nothing: no dialog, no toast and no post.
        if (file != null && file.exists()) {
            // Created before the request starts; it is dismissed on an upload failure here, or on
            // the post's failure paths in submitComment.
            uploadDialog = DialogUtils.createLoadingDialog(this, "正在上传图片", false, null);
            uploadImage(file)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1() {
                        @Override
                        public void call(Object o) {
                            onUploadResult((UploadImageResult) o);
                        }

                        public void onUploadResult(UploadImageResult result) {
                            // An empty url counts as a failed upload even when the request itself
                            // succeeded.
                            if (!TextUtils.isEmpty(result.getUrl())) {
                                uploadedImageUrl = result.getUrl();
                                //@保存的是上传成功的路径
                                //调用评论/回复接口
                                callback.onImageClick(null, null);
                            } else {
                                DialogUtils.showToast(AddCommentActivity.this, "图片上传失败", false);
                                DialogUtils.dismissDialog(uploadDialog);
                            }
                        }
                    }, new Action1() {
                        @Override
                        public void call(Object o) {
                            onUploadError((Throwable) o);
                        }

                        // Request errors get the same toast and dismissal as an empty url, and
                        // uploadedImageUrl keeps any earlier value.
                        public void onUploadError(Throwable e) {
                            DialogUtils.showToast(AddCommentActivity.this, "图片上传失败", false);
                            DialogUtils.dismissDialog(uploadDialog);
                        }
                    });
        }
    }

}
