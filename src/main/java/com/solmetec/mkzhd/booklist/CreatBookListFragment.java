/*
 * Runs a screen that creates a comic book list: the user enters a name of up to 10 characters and
 * an intro of up to 45, picks a cover from the gallery or camera and crops it, and adds comics
 * returned by the history, favorites or search screens. Submitting runs a fixed chain: validate
 * input, upload the cover, create the book with the returned cover URL, join the selected comic
 * ids and add them, then offer a share dialog. Every branch of that dialog ends the screen. The
 * fields hold state shared across these asynchronous steps. Request codes 101 to 106 connect each
 * started activity to its branch in onActivityResult.
 */
package com.solmetec.mkzhd.booklist;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midafen.xmtj.book.bean.CreatBookResult;
import rx.android.schedulers.AndroidSchedulers;
import com.umeng.umzid.pro.PermissionUtil;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import com.umeng.umzid.pro.ShareDialog;
import com.solmetec.library.base.bean.BaseResult;
import com.solmetec.library.base.bean.ComicBean;
import com.solmetec.library.base.fragment.BaseDetailFragment;
import com.umeng.umzid.cache.ListUtils;
import com.umeng.umzid.cache.DialogUtils;
import com.umeng.umzid.cache.ListUtils2;
import com.umeng.umzid.cache.CalendarUtils;
import com.solmetec.library.views.NestedListView;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.bean.UploadImageResult;
import com.solmetec.mkzhd.business.user.LoginActivity;
import com.solmetec.mkzhd.business.user.UserManager;
import com.solmetec.mkzhd.common.retrofit.ApiClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.Observable;
import rx.Subscriber;

/**
 * Fragment that owns the create-book form, the cover crop flow and the selected-comic list, and
 * acts as click listener for the cover and add-comic views.
 */
public class CreatBookListFragment extends BaseDetailFragment implements View.OnClickListener {

    /**
     * Reused while it is still showing; otherwise showShareDialog replaces it with a new instance.
     */
    private ShareDialog shareDialog;
    private String bookId;
    /**
     * Comma-joined comic ids built by collectComicIds and sent by addComicsToBook; it stays null
     * if no ids were ever joined.
     */
    private String comicIds;
    private List<ComicBean> initialComics;
    /**
     * Set in initListView when the argument list is non-empty; it selects the broadcast-and-finish
     * exit instead of finishWithResult.
     */
    private boolean openedWithComics;
    private EditText nameEdit;
    private EditText introEdit;
    private ImageView pickButton;
    private ImageView coverImage;
    private NestedListView comicListView;
    private LinearLayout addComicLayout;
    private ComicDeleteAdapter comicAdapter;
    /**
     * Backing list of the adapter; addComics replaces the whole list (deduplicated, at most 50)
     * instead of changing it in place.
     */
    private List<ComicBean> selectedComics;
    private View headerView;
    private View footerView;
    /**
     * bookName and bookIntro are filled by validateInput, and coverUrl by the upload response;
     * createBook reads all three.
     */
    private String bookName;
    private String bookIntro;
    private String coverUrl;
    /**
     * Set to the temp crop file when a crop result arrives; validateInput requires it to exist
     * with non-zero length.
     */
    private File coverFile;
    /**
     * Name of the pending camera photo; it is saved in instance state so handleCameraResult can
     * rebuild the path after the fragment is recreated.
     */
    private String imageFileName;
    private UserManager userManager;
    private Dialog progressDialog;

    /**
     * Hides the header and footer when no comics are selected and writes the count into the
     * header, e.g. 3 selected gives the format string with 3, and a null list gives 0.
     */
    private void updateComicCount() {
        headerView.setVisibility(ListUtils.isNotEmpty(selectedComics) ? View.VISIBLE : View.GONE);
        footerView.setVisibility(ListUtils.isNotEmpty(selectedComics) ? View.VISIBLE : View.GONE);
        ((TextView) (headerView.findViewById(R.id.tv_comic_count))).setText(getActivity().getString(R.string.format_book_comic_count, (ListUtils.isNotEmpty(selectedComics) ? selectedComics.size() : 0)));
    }

    /**
     * The listener is set again on each call, so it always uses the current bookId and
     * openedWithComics; both choices end the screen.
     */
    private void showShareDialog() {
        if (shareDialog == null || !shareDialog.isShowing()) {
            shareDialog = new ShareDialog(getActivity());
        }
        shareDialog.setOnShareClickListener(new ShareDialog.OnShareClickListener() {
            @Override
            public void onShareClick() {
                Log.d("mkz_log", "分享出去");
                shareBook();
            }

            @Override
            public void onPrivateClick() {
                Log.d("mkz_log", "仅自己看");
                // When the screen was opened with comics, it sends a local broadcast with action
                // bc_add_comic_creat_book and finishes without setting a result; otherwise it
                // finishes with RESULT_OK.
                if (openedWithComics) {
                    Intent intent = new Intent();
                    intent.setAction("bc_add_comic_creat_book");
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                    getActivity().finish();
                } else {
                    finishWithResult();
                }
            }
        });
        shareDialog.show();
    }

    /**
     * Fourth step of the submit chain; needs bookId from createBook and comicIds from
     * collectComicIds. bindToLifecycle stops delivery once the fragment lifecycle ends.
     */
    private void addComicsToBook() {
        ApiClient.getInstance(getContext()).addComics(bookId, comicIds, userManager.getUid(), userManager.getSign())
                .compose(this.<BaseResult>bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BaseResult>() {
                    @Override
                    public void call(BaseResult baseResult) {
                        // A server-side failure is only logged; either way the loading dialog is
                        // closed and the share dialog is offered.
                        if (baseResult.isSuccess()) {
                            Log.d("mkz_log", "添加漫画成功");
                        } else {
                            Log.d("mkz_log", "添加漫画失败");
                        }
                        DialogUtils.dismissDialog(progressDialog);
                        showShareDialog();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.d("mkz_log", "添加漫画失败 : " + throwable.getMessage());
                        // A network error skips the share dialog and finishes the screen directly.
                        finishWithResult();
                    }
                });
    }

    /**
     * Returns "<millis>.jpg" and also stores it in imageFileName as a side effect, e.g. 12345
     * gives "12345.jpg"; handleCameraResult depends on that stored name.
     */
    private String generateImageName() {
        return imageFileName = String.format("%d.jpg", CalendarUtils.currentTimeMillis());
    }

    /**
     * Builds Pictures/mkz/<name> as the camera output. On API 23 and below a file Uri is passed;
     * above that, a FileProvider content Uri with a read grant is used, because file Uris cannot
     * be shared across apps there.
     */
    private void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // If external storage is not mounted, the camera starts with no output extra, and
        // handleCameraResult then shows the SD-card toast.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File tempDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "mkz");
            if (!tempDir.exists()) {
                tempDir.mkdir();
            }
            File f = new File(tempDir, generateImageName());
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
            } else {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, getFileUri(f));
            }
        }
        startActivityForResult(intent, 102);
    }

    /**
     * Returns early when detached or already finishing, so repeated or late callbacks neither
     * dereference null nor finish twice.
     */
    private void finishWithResult() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    /**
     * Joins the ids on the computation scheduler and handles completion on the main thread. For
     * ids 12, 34 and 56 it produces "12,34,56"; a comma is added after every id but the last.
     */
    private void collectComicIds() {
        Observable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                if (ListUtils.isNotEmpty(selectedComics)) {
                    // Reset before appending so a second call does not add onto the previous
                    // string.
                    comicIds = "";
                    for (int i = 0; i < selectedComics.size(); i++) {
                        comicIds += selectedComics.get(i).getComicId();
                        if (i != selectedComics.size() - 1) {
                            comicIds += ",";
                        }
                    }
                }
                return null;
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.computation())
                .subscribe(new Subscriber<Void>() {
                    @Override
                    public void onCompleted() {
                        // With nothing joined, the add-comics request is skipped and the flow goes
                        // straight to the share dialog.
                        if (!TextUtils.isEmpty(comicIds)) {
                            addComicsToBook();
                        } else {
                            DialogUtils.dismissDialog(progressDialog);
                            showShareDialog();
                        }
                    }

                    @Override
                    public void onNext(Void aVoid) {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }

    /**
     * Checks in order: name, intro, a non-empty cover file, at least one comic. The first failure
     * shows its toast and returns false. A whitespace-only name passes, because TextUtils.isEmpty
     * checks only length.
     */
    private boolean validateInput() {
        bookName = nameEdit.getText().toString();

        if (TextUtils.isEmpty(bookName)) {
            DialogUtils.showToast(getActivity(), getActivity().getString(R.string.after_built_name), false);
            return false;
        }

        bookIntro = introEdit.getText().toString();
        if (TextUtils.isEmpty(bookIntro)) {
            DialogUtils.showToast(getActivity(), getActivity().getString(R.string.after_built_title), false);
            return false;
        }

        if (coverFile == null || coverFile.length() == 0) {
            DialogUtils.showToast(getActivity(), getActivity().getString(R.string.empty_selected_cover), false);
            return false;
        }

        if (ListUtils.isEmpty(selectedComics)) {
            DialogUtils.showToast(getActivity(), getActivity().getString(R.string.empty_selected_comic), false);
            return false;
        }
        return true;
    }

    /**
     * Builds the fragment without arguments, so openedWithComics stays false and the screen
     * finishes with RESULT_OK.
     */
    public static CreatBookListFragment newInstance() {
        return new CreatBookListFragment();
    }

    /**
     * Reuses the invite footer layout with its three content views hidden; updateComicCount
     * toggles the visibility of the result.
     */
    protected View createFooterView() {
        View footerView = layoutInflater.inflate(R.layout.fragment_invite_reward_footer, null);
        View inviteCodeLayout = footerView.findViewById(R.id.ll_invite_code);
        View inviteCodeExplainText = footerView.findViewById(R.id.tv_invite_code_explain);
        View taskIntroText = footerView.findViewById(R.id.tv_task_intro);
        inviteCodeLayout.setVisibility(View.GONE);
        inviteCodeExplainText.setVisibility(View.GONE);
        taskIntroText.setVisibility(View.GONE);
        return footerView;
    }

    /**
     * Rebuilds the same Pictures/mkz path that takePhoto used from the saved imageFileName, and
     * picks the Uri scheme with the same API-level rule so the cropper receives a matching Uri.
     */
    public void handleCameraResult() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            //启动裁剪
            File tempDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "mkz");

            File f = new File(tempDir, imageFileName);
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                cropImage(Uri.fromFile(f));
            } else {
                cropImage(getFileUri(f));
            }
        } else {
            DialogUtils.showToast(getActivity(), R.string.error_need_sd_card, false);
        }
    }

    /**
     * Acts only on RESULT_OK. 101 gallery goes to crop; 102 camera goes to handleCameraResult and
     * then crop; 103 crop done sets the cover; 104, 105 and 106 each merge a returned comic list
     * read under its own extra key.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 101) {
                if (data != null) {
                    cropImage(data.getData());
                }
            } else if (requestCode == 103) {
                if (data != null) {
                    // coverFile is set before decoding, so validateInput accepts the file even if
                    // it cannot be decoded for display.
                    coverFile = getTempCropFile();

                    Bitmap bitmap = null;
                    try {
                        // This first decode only confirms the crop output is a readable image; the
                        // bitmap is then decoded again from the file path.
                        bitmap = BitmapFactory.decodeStream(getActivity().getContentResolver().openInputStream(Uri.fromFile(coverFile)));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    if (bitmap != null) {
                        String cropImagePath = coverFile.getPath();
                        Log.d("mkz_log", "CropImage Path = " + cropImagePath + "  CropImage Length= " + coverFile.length());

                        bitmap = BitmapFactory.decodeFile(cropImagePath);
                        DisplayMetrics metrics = new DisplayMetrics();
                        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                        int screenWidth = metrics.widthPixels;
                        // Scales wide images down to screen width while keeping the aspect ratio.
                        // For a 1080 px screen and a 1500x1000 bitmap, the height is
                        // 1000*1080/1500 = 720; multiplying before dividing avoids losing
                        // precision to integer truncation.
                        if (bitmap.getWidth() <= screenWidth) {
                            coverImage.setImageBitmap(bitmap);
                        } else {
                            Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, screenWidth, bitmap.getHeight() * screenWidth / bitmap.getWidth(), true);
                            coverImage.setImageBitmap(newBitmap);
                        }
                    }
                }
            } else if (requestCode == 102) {
                handleCameraResult();
            } else if (requestCode == 104) {
                Log.d("mkz_log", "从我的历史中添加返回");
                if (data != null) {
                    // Unchecked cast: the result extra must hold a serializable list of ComicBean.
                    List<ComicBean> comics = (List<ComicBean>) data.getSerializableExtra("add_history_comic_list");
                    addComics(comics);
                }
            } else if (requestCode == 105) {
                Log.d("mkz_log", "从我的收藏中添加返回");
                if (data != null) {
                    List<ComicBean> comics = (List<ComicBean>) data.getSerializableExtra("add_favorite_comic_list");
                    addComics(comics);
                }
            } else if (requestCode == 106) {
                Log.d("mkz_log", "从搜索中添加返回");
                if (data != null) {
                    List<ComicBean> comics = (List<ComicBean>) data.getSerializableExtra("add_search_comic_list");
                    addComics(comics);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The cover image and the pick button share one handler. In the photo choice list, index 1
        // takes a photo after the CAMERA permission; any other index opens the gallery after the
        // storage write permission.
        switch (v.getId()) {
            case R.id.iv_cover:
            case R.id.iv_pick_cover:
                showChoiceDialog(getActivity().getResources().getStringArray(R.array.choice_pick_photo), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int choice) {
                        if (choice == 1) {
                            PermissionUtil.requestPermissions(getActivity(), new PermissionUtil.PermissionCallback() {
                                @Override
                                public void onResult(Boolean granted) {
                                    if (granted) {
                                        takePhoto();
                                    } else {
                                        Context context = getActivity();
                                        DialogUtils.showCommonDialog(getActivity(), context.getString(R.string.permission_camera), context.getString(R.string.permission_camera_description), false,
                                                getActivity().getString(R.string.got_it), context.getString(R.string.cancel), null, null);
                                    }
                                }
                            }, Manifest.permission.CAMERA);
                        } else {
                            PermissionUtil.requestPermissions(getActivity(), new PermissionUtil.PermissionCallback() {
                                @Override
                                public void onResult(Boolean granted) {
                                    if (granted) {
                                        pickImage();
                                    } else {
                                        PermissionUtil.showPermissionDenied(getActivity(), getString(R.string.permission_external_storage_description));
                                    }
                                }
                            }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        }
                    }
                });

                break;
            case R.id.iv_add_comic:
                // Index 0 opens history (104), 1 favorites (105) and 2 search (106). Each needs
                // login; otherwise the login screen opens without a result, and the user has to
                // tap again afterwards.
                showChoiceDialog(getActivity().getResources().getStringArray(R.array.choice_pick_comic), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            Log.d("mkz_log", "从我的历史中添加");
                            if (UserManager.getInstance().isLoggedIn()) {
                                startActivityForResult(AddBookComicFromHistoryActivity.createIntent(getActivity()), 104);
                            } else {
                                Intent intent = new Intent(getActivity(), LoginActivity.class);
                                startActivity(intent);
                            }
                        } else if (which == 1) {
                            Log.d("mkz_log", "从我的收藏中添加");
                            if (UserManager.getInstance().isLoggedIn()) {
                                startActivityForResult(AddBookComicFromFavoriteActivity.createIntent(getActivity()), 105);
                            } else {
                                Intent intent = new Intent(getActivity(), LoginActivity.class);
                                startActivity(intent);
                            }
                        } else if (which == 2) {
                            Log.d("mkz_log", "搜索添加");
                            if (UserManager.getInstance().isLoggedIn()) {
                                startActivityForResult(AddBookComicFromSearchActivity.createIntent(getActivity()), 106);
                            } else {
                                Intent intent = new Intent(getActivity(), LoginActivity.class);
                                startActivity(intent);
                            }
                        }
                    }
                });
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera file name so the camera result can still find the photo after the
        // fragment is recreated.
        if (savedInstanceState != null) {
            imageFileName = savedInstanceState.getString("image_file_name");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("image_file_name", imageFileName);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews runs first and may start finishing the activity when no user id is present;
        // initListView then builds the list from the arguments.
        initViews(view);
        initListView(view);
        showStateView(1);
    }

    @Override
    protected void onRetry() {

    }

    /**
     * A fixed temp.jpg in the external storage root: every crop overwrites it, and cropImage and
     * the 103 handler must use this same path.
     */
    public File getTempCropFile() {
        return new File(Environment.getExternalStorageDirectory(), "temp.jpg");
    }

    /**
     * Opens the system picker for external images; the result arrives as code 101 and is then
     * cropped.
     */
    public void pickImage() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, 101);
    }

    /**
     * Entry point of submission; nothing starts unless validateInput passes.
     */
    public void submitBook() {
        if (validateInput()) {
            uploadCoverAndCreate(coverFile);
        }
    }

    /**
     * Success and error are handled the same way for the user: the same toast, then the same exit
     * as the private choice. A server-side failure is only logged.
     */
    public void shareBook() {
        ApiClient.getInstance(getContext()).shareBook(bookId, userManager.getUid(), userManager.getSign())
                .compose(this.<BaseResult>bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BaseResult>() {
                    @Override
                    public void call(BaseResult baseResult) {
                        if (baseResult.isSuccess()) {
                            Log.d("mkz_log", "分享书单成功");
                        } else {
                            Log.d("mkz_log", "分享书单失败");
                        }
                        DialogUtils.showToast(getActivity(), getActivity().getString(R.string.share_success), false);

                        if (openedWithComics) {
                            Intent intent = new Intent();
                            intent.setAction("bc_add_comic_creat_book");
                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                            getActivity().finish();
                        } else {
                            finishWithResult();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        DialogUtils.showToast(getActivity(), getActivity().getString(R.string.share_success), false);
                        Log.d("mkz_log", "创建书单成功 : " + throwable.getMessage());

                        if (openedWithComics) {
                            Intent intent = new Intent();
                            intent.setAction("bc_add_comic_creat_book");
                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                            getActivity().finish();
                        } else {
                            finishWithResult();
                        }
                    }
                });
    }

    /**
     * Starts with a fresh list and copies in any comics passed as arguments. The delete listener
     * reads the selectedComics field at call time, so it stays in sync after addComics replaces
     * the list.
     */
    private void initListView(View rootView) {
        comicListView = (NestedListView) rootView.findViewById(R.id.list_view_content);
        selectedComics = new ArrayList<>();
        if (getArguments() != null) {
            initialComics = (List<ComicBean>) getArguments().getSerializable("comic_list");
        }
        if (ListUtils.isNotEmpty(initialComics)) {
            openedWithComics = true;
            selectedComics.addAll(initialComics);
        }
        comicAdapter = new ComicDeleteAdapter(getActivity(), new ComicDeleteAdapter.OnComicDeleteListener() {
            @Override
            public void onComicDelete(int position) {
                selectedComics.remove(position);
                updateComicCount();
                comicAdapter.notifyDataSetChanged();
            }
        });
        comicAdapter.setItems(selectedComics);
        // Inflated against the list for layout params but not attached; the header and footer are
        // added before setAdapter.
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_comic_list_header_view, comicListView, false);
        footerView = createFooterView();
        comicListView.addHeaderView(headerView);
        comicListView.addFooterView(footerView);
        updateComicCount();
        comicListView.setAdapter(comicAdapter);
        comicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    /**
     * Third step; sends bookName, coverUrl and bookIntro. A non-empty id is stored in bookId and
     * continues the chain. An empty id closes the loading dialog without a toast.
     */
    public void createBook() {
        ApiClient.getInstance(getContext()).createBook(bookName, coverUrl, bookIntro, userManager.getUid(), userManager.getSign())
                .compose(this.<CreatBookResult>bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CreatBookResult>() {
                    @Override
                    public void call(CreatBookResult creatBookResult) {
                        if (!TextUtils.isEmpty(creatBookResult.getId())) {
                            Log.d("mkz_log", "创建书单成功");
                            bookId = creatBookResult.getId();
                            collectComicIds();
                        } else {
                            Log.d("mkz_log", "创建书单失败");
                            DialogUtils.dismissDialog(progressDialog);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        DialogUtils.showToast(getActivity(), getActivity().getString(R.string.book_create_failed), false);
                        DialogUtils.dismissDialog(progressDialog);
                        Log.d("mkz_log", "创建书单失败 : " + throwable.getMessage());

                    }
                });
    }

    /**
     * Stores the list under "comic_list", which initListView reads. The cast to Serializable
     * throws if the concrete list type does not implement it, as ArrayList does.
     */
    public static CreatBookListFragment newInstance(List<ComicBean> comicBeanList) {
        CreatBookListFragment fragment = new CreatBookListFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("comic_list", (Serializable) comicBeanList);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void initViews(View view) {
        // With an empty uid the screen starts finishing, but the views below are still bound so
        // the rest of setup does not fail.
        userManager=UserManager.getInstance();
        if(TextUtils.isEmpty(userManager.getUid())){
            finishWithResult();
        }

        nameEdit = (EditText) view.findViewById(R.id.et_book_name);
        introEdit = (EditText) view.findViewById(R.id.et_book_intro);
        pickButton = (ImageView) view.findViewById(R.id.iv_pick_cover);
        coverImage = (ImageView) view.findViewById(R.id.iv_cover);
        addComicLayout = (LinearLayout) view.findViewById(R.id.iv_add_comic);

        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Trims input longer than 10 characters. For example, pasting 12 characters keeps
                // the first 10 and puts the cursor at 10; setText fires this listener again with
                // 10 characters, which then passes. Length counts UTF-16 units.
                if (charSequence.length() > 10) {
                    nameEdit.setText(charSequence.toString().substring(0, 10));
                    nameEdit.setSelection(10);
                    DialogUtils.showToast(getActivity(), "名称最多输入10个字符", false);
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        introEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Same trimming as the name field, with a limit of 45 characters.
                if (charSequence.length() > 45) {
                    introEdit.setText(charSequence.toString().substring(0, 45));
                    introEdit.setSelection(45);
                    DialogUtils.showToast(getActivity(), "简介最多输入45个字符", false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        pickButton.setOnClickListener(this);
        coverImage.setOnClickListener(this);
        addComicLayout.setOnClickListener(this);
    }


    @Override
    protected View createContentView(ViewGroup container) {
        return LayoutInflater.from(getContext()).inflate(R.layout.fragment_creat_book_list, container, false);
    }

    /**
     * The listener receives the index of the tapped item, and the onClick branches select on that
     * index.
     */
    public void showChoiceDialog(String[] items, DialogInterface.OnClickListener listener) {
        DialogUtils.showListDialog(getActivity(), items, listener);
    }

    /**
     * Asks the system cropper for a 3:2 region written to the temp crop file as a file Uri.
     * return-data false means the result is read from that file, not from the intent. Completion
     * arrives as code 103.
     */
    public void cropImage(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 3);
        intent.putExtra("aspectY", 2);
        intent.putExtra("scale", true);
        intent.putExtra("circleCrop", true); //加入自定义切图框
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse("file:///" + getTempCropFile().getAbsolutePath()));
        // Above API 23, the input may be a FileProvider content Uri, so the cropper is granted
        // read access to it.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra("noFaceDetection", true);
        }
        intent.putExtra("return-data", false);

        startActivityForResult(intent, 103);
    }


    /**
     * Derives the MIME type from the file extension, e.g. temp.jpg gives "jpg" and then
     * image/jpeg; an unknown extension falls back to application/octet-stream. Sends a multipart
     * form with the file in part "image" and uid and sign as extra parameters.
     */
    public Observable<UploadImageResult> uploadCover(File coverFile) {
        String originExtension = MimeTypeMap.getFileExtensionFromUrl(coverFile.getPath());
        if (TextUtils.isEmpty(originExtension)) {
            // Copy to a .png path so that a MIME type can be derived from the extension
            String toPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/mkz/" + System.currentTimeMillis() + ".png";
            copyFile(coverFile.getPath(), toPath);
            originExtension = MimeTypeMap.getFileExtensionFromUrl(toPath);
        }
        String contentType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(originExtension.toLowerCase(Locale.ROOT));
        if (contentType == null) {
            contentType = "application/octet-stream";
        }
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
        multipartBuilder.setType(MultipartBody.FORM);
        multipartBuilder.addFormDataPart("image", coverFile.getName(), RequestBody.create(MediaType.parse(contentType), coverFile));
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("uid", UserManager.getInstance().getUid());
        paramMap.put("sign", UserManager.getInstance().getSign());

        return ApiClient.getInstance(getActivity()).uploadCover("https://book.comics.example/book/cover/upload/", multipartBuilder.build(), paramMap);

    }

    /**
     * The authority must match the FileProvider declared in the manifest, or getUriForFile throws.
     */
    private Uri getFileUri(File f) {
        return FileProvider.getUriForFile(getActivity(), "com.solmetec.mkzhd.provider", f);

    }

    /**
     * Copies the file in 1444-byte chunks and prints the running total. A missing source does
     * nothing, and every exception is printed and swallowed, so callers cannot detect a failed
     * copy.
     */
    public void copyFile(String oldPath, String newPath) {
        try {
            int bytesum = 0;
            int byteread = 0;
            File oldfile = new File(oldPath);
            if (oldfile.exists()) {
                InputStream inStream = new FileInputStream(oldPath);
                FileOutputStream fs = new FileOutputStream(newPath);
                byte[] buffer = new byte[1444];
                while ((byteread = inStream.read(buffer)) != -1) {
                    bytesum += byteread;
                    System.out.println(bytesum);
                    fs.write(buffer, 0, byteread);
                }
                inStream.close();
                fs.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Second step. A null or missing file does nothing at all, with no dialog or toast. Otherwise
     * the loading dialog is shown first, and every failure path below dismisses it.
     */
    public void uploadCoverAndCreate(File coverFile) {
        if (null != coverFile && coverFile.exists()) {
            progressDialog = DialogUtils.createLoadingDialog(getActivity(), "创建书单", false, null);
            uploadCover(coverFile).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                    new Action1<UploadImageResult>() {
                        @Override
                        public void call(UploadImageResult uploadImageResult) {
                            // An empty URL counts as failure; a non-empty one is stored for
                            // createBook.
                            if (!TextUtils.isEmpty(uploadImageResult.getUrl())) {
                                coverUrl = uploadImageResult.getUrl();
                                createBook();
                            } else {
                                DialogUtils.showToast(getActivity(), getActivity().getString(R.string.book_create_failed), false);
                                DialogUtils.dismissDialog(progressDialog);
                            }
                        }
                    },
                    new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            DialogUtils.showToast(getActivity(), getActivity().getString(R.string.book_create_failed), false);
                            DialogUtils.dismissDialog(progressDialog);
                        }
                    }
            );
        }
    }

    /**
     * Merges the new comics into a copy of the current selection, deduplicates, and keeps at most
     * 50. The pre-cap size picks the toast: 45 selected plus 10 distinct new gives 55, trimmed to
     * 50 with the over-limit toast; 20 plus 10 gives 30 with the added toast.
     */
    private void addComics(final List<ComicBean> comicBeans) {
        if (ListUtils.isEmpty(comicBeans)) {
            return;
        }
        final List<ComicBean> merged = new ArrayList<>(selectedComics);
        final List<ComicBean> result = new ArrayList<>();
        Observable.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                merged.addAll(comicBeans);
                // The list is de-duplicated after merging, so a comic picked again from history,
                // favorites or search appears only once. The merge works on a copy, and the field
                // is replaced on the main thread rather than modified in place.
                List<ComicBean> deduped = ListUtils2.removeDuplicates(merged);
                int size = deduped.size();
                // subList is a view of deduped, and the next line copies it into result, so the
                // cap does not depend on that backing list afterwards.
                if (ListUtils.isNotEmpty(deduped) && deduped.size() > 50) {
                    deduped = deduped.subList(0, 50);
                }
                result.addAll(deduped);
                return size;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.computation()).subscribe(new Subscriber<Integer>() {
            @Override
            public void onNext(Integer integer) {
                // The getActivity checks cover a fragment detached before the background merge
                // finishes.
                if (null != integer && integer > 50 && null != getActivity()) {
                    DialogUtils.showToast(getActivity(), getActivity().getString(R.string.booklist_exceed_retry), false);
                } else if (null != integer && integer > 0&&integer<=50 && null != getActivity()) {
                    DialogUtils.showToast(getActivity(), getActivity().getString(R.string.booklist_already_select), false);
                }
            }

            @Override
            public void onCompleted() {
                // The field is swapped only on the main thread after the merge completes, and the
                // adapter gets the new list so deletions and display use the same object.
                selectedComics = result;
                comicAdapter.setItems(selectedComics);
                updateComicCount();
                comicAdapter.notifyDataSetChanged();

            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }
}
