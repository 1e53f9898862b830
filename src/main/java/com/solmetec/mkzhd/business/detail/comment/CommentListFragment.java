/*
 * Shows the paged comment list for one item and lets a logged-in user post a comment with optional
 * text and one picture. The base list fragment drives paging; requestPage fetches each page and,
 * on page 1 for a logged-in user, merges in comments cached locally after earlier posts. Posting
 * runs refreshData, then uploadImage when a picture is attached, then submitComment, which caches
 * the new comment and adds it to the adapter. Login, like, reply and picture screens return
 * through onActivityResult, which dispatches on request code. Fields such as imageUri,
 * imageSource, uploadedImageUrl, clickedPosition and lastSendTime carry state between these steps.
 */
package com.solmetec.mkzhd.business.detail.comment;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.umzid.cache.ArrayListAdapter;
import com.umeng.umzid.cache.ListUtils;
import com.umeng.umzid.cache.ApiManager;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;
import com.solmetec.library.base.activity.BaseRxActivity;
import com.solmetec.library.views.pulltorefresh.PullToRefreshListView;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.addpic.AddPicView;
import com.solmetec.mkzhd.addpic.ImageClickListener;
import com.solmetec.mkzhd.addpic.ViewPicActivity;
import com.solmetec.mkzhd.bean.CommentAddResult;
import com.solmetec.mkzhd.bean.CommentBean;
import com.solmetec.mkzhd.bean.CommentListResult;
import com.solmetec.mkzhd.bean.UploadImageResult;
import com.solmetec.mkzhd.bean.mmtj.MmtjData;
import com.solmetec.mkzhd.bean.task.UserDailyTasks;
import com.solmetec.mkzhd.business.detail.comment.db.CommentCacheHelper;
import com.solmetec.mkzhd.business.user.LoginActivity;
import com.solmetec.mkzhd.business.user.UserManager;
import com.solmetec.mkzhd.common.utils.DensityUtils;
import com.solmetec.mkzhd.common.utils.DialogUtils;
import com.solmetec.mkzhd.common.utils.MmtjManager;
import com.solmetec.mkzhd.emtion.EmotionFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * 评论列表页
 */
public class CommentListFragment extends BaseCommentListFragment<CommentListResult> implements View.OnClickListener {
    /**
     * Request codes for screens opened for a result; onActivityResult also handles codes 101 and
     * 102 for picked or captured pictures.
     */
    private static final int REQUEST_REPLY = 1301;
    private static final int REQUEST_LIKE = 1302;
    private static final int REQUEST_RELEASE = 1303;
    private static final int REQUEST_LOGIN = 1304;

    /**
     * Gets the server's total comment count each time showData runs; when null, nobody is told.
     */
    private OnCommentCountListener countListener;

    /**
     * Row index of the last like tap, paired with likeView; likeClickedComment and onLikeResult
     * both read these two fields, so only the latest like tap is tracked.
     */
    private int clickedPosition;
    private View likeView;
    private View releaseButton;
    private View editLayout;
    /**
     * Time in ms of the last send attempt; the send button and refreshData both compare against it
     * with a 2500 ms window.
     */
    private long lastSendTime;
    protected EditText commentEdit;
    private TextView sendButton;
    /**
     * Picked or captured picture waiting to be uploaded with the next comment; null means the next
     * send posts text only.
     */
    public Uri imageUri;
    Dialog progressDialog;
    /**
     * Where imageUri came from: 1 for gallery, 0 for camera, -1 before any picture; refreshData
     * uses it to pick how to locate the file to upload.
     */
    public int imageSource = -1;
    public EmotionFragment emotionFragment;
    /**
     * Server URL of the uploaded picture, sent with addComment and copied into the new comment;
     * set to null before a text-only send.
     */
    public String uploadedImageUrl;

    public interface OnCommentCountListener {
        void onCountChanged(int count);
    }

    public void setCountListener(OnCommentCountListener listener) {
        this.countListener = listener;
    }

    /**
     * The id is stored under "args_comic_id", and onCreate reads it back into sourceId, which
     * every request and cache lookup here uses.
     */
    public static CommentListFragment newInstance(String dataId) {
        CommentListFragment fragment = new CommentListFragment();
        Bundle args = new Bundle();
        args.putString("args_comic_id", dataId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null) {
            sourceId = getArguments().getString("args_comic_id");
        }
    }

    @Override
    protected View createContentView(ViewGroup container) {
        return inflater.inflate(R.layout.mkz_fragment_comment_list, container, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getContext();

        // Wraps the base content and the comment edit bar in a vertical column so the bar sits
        // below the list.
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        View contenView = super.onCreateView(inflater, container, savedInstanceState);
        // Height 0 with weight 1 lets the list take all space left over by the wrap-content edit
        // bar added below it.
        layout.addView(contenView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        editLayout = inflater.inflate(R.layout.mkz_layout_comment_edit, container, false);
        LinearLayout.LayoutParams bottomLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.addView(editLayout, bottomLayoutParams);
        //创建表情面板
        setupEmotionPanel(contenView);

        // 默认情况下隐藏评论编辑框
        editLayout.setVisibility(View.GONE);
        // emptyView and contentView are inherited fields used only after super.onCreateView;
        // tapping either one closes the editor.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideCommentEditor();
            }
        });
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideCommentEditor();
            }
        });

        return layout;
    }

    /**
     * Does nothing unless the edit bar is showing; otherwise it undoes showCommentEditor, also
     * closing the emoji panel and the keyboard.
     */
    public void hideCommentEditor() {
        if(editLayout.getVisibility() == View.VISIBLE) {
            emotionFragment.hidePanel();
            releaseButton.setVisibility(View.VISIBLE);
            editLayout.setVisibility(View.GONE);
            hideKeyboard();
        }
    }

    /**
     * Reached only from onClick for a logged-in user tapping the release button; the two views
     * swap so just one of them shows.
     */
    private void showCommentEditor() {
        releaseButton.setVisibility(View.GONE);
        editLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Works from whatever view has focus; the null checks skip the call when nothing is focused or
     * the focused view has no window token yet.
     */
    public void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager.isActive() && null != getActivity().getCurrentFocus() && null != getActivity().getCurrentFocus().getWindowToken()) {
            inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        // Assigned before the base call, so the field is already set while super.onViewCreated
        // runs.
        refreshListView = (PullToRefreshListView) rootView.findViewById(R.id.pull_to_refresh);
        super.onViewCreated(rootView, savedInstanceState);
        // Taps on the list itself also close the editor.
        refreshListView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideCommentEditor();
            }
        });
        Context context = getContext();
        // Floating release button, 50x60 dp, placed 15 dp from the right edge and 38 dp from the
        // bottom of the state container. It starts INVISIBLE and becomes visible only once
        // showData has run.
        ImageView releaseButton = new ImageView(context);
        int width = DensityUtils.dp2px(context, 50);
        int height = DensityUtils.dp2px(context, 60);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        params.rightMargin = DensityUtils.dp2px(context, 15);
        params.bottomMargin = DensityUtils.dp2px(context, 38);
        releaseButton.setImageResource(R.drawable.mkz_ic_comment_release);
        releaseButton.setOnClickListener(this);
        releaseButton.setVisibility(View.INVISIBLE);
        this.releaseButton = releaseButton;
        // Added to the base class's state container so the button floats over the list rather than
        // sitting in the column built in onCreateView.
        stateContainer.addView(releaseButton, params);

        commentEdit = (EditText) editLayout.findViewById(R.id.edit);
        commentEdit.setHint(emptyHint);
        commentEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On a touch-down by a logged-out user, the keyboard is hidden, the login screen
                // opens and the event is consumed, so the edit box never gets focus; for logged-in
                // users the hint is reset to emptyHint, which the emoji panel may have changed.
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    if(UserManager.getInstance().isLoggedOut()) {
                        hideSoftInput();
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                        return true;
                    }
                    commentEdit.setHint(emptyHint);
                }
                return false;
            }
        });

        commentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Send is enabled and shown red only while the box holds text; an empty box greys
                // it out and disables it.
                if (TextUtils.isEmpty(s)) {
                    sendButton.setEnabled(false);
                    sendButton.setTextColor(getResources().getColor(R.color.mkz_gray4));
                } else {
                    sendButton.setEnabled(true);
                    sendButton.setTextColor(getResources().getColor(R.color.mkz_red));
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Assigned after the watcher above is registered; the watcher reads this field only when
        // text changes later.
        sendButton = (TextView) editLayout.findViewById(R.id.send);
        sendButton.setEnabled(false);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Debounce: a tap sends only if more than 2500 ms passed since the previous tap;
                // every tap resets the mark, so taps at 0, 2000 and 4000 ms send only the first,
                // while one at 4600 ms sends again.
                long t = System.currentTimeMillis();
                if (t - lastSendTime > 2500) {
                    // refreshData checks the same window, and since lastSendTime changes only
                    // after it returns, that check passes too.
                    refreshData();
                    MmtjData mmtjData = MmtjData.build().setUid(UserManager.getInstance().getUid()).setCid(sourceId);
                    MmtjManager.getInstance().reportExposure(mmtjData);
                }
                lastSendTime = t;
            }
        });

        // Posted to the main thread queue so focus is requested after view creation finishes
        // instead of during it.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                commentEdit.setFocusable(true);
                commentEdit.setFocusableInTouchMode(true);
                commentEdit.requestFocus();
            }
        });
    }


    /**
     * Unlike hideKeyboard, uses the edit box's own window token and swallows any exception.
     */
    protected void hideSoftInput() {
        try {
            InputMethodManager im = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(commentEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {

        }
    }

    /** 创建表情面板 */
    public void setupEmotionPanel(View rootView) {
        // Flags passed to EmotionFragment under these keys; the fragment then replaces whatever is
        // in fl_emotionview_main and is bound to the given root view.
        Bundle bundle = new Bundle();
        bundle.putBoolean("bind_to_edittext", true);
        bundle.putBoolean("hide bar's editText and btn", false);
        emotionFragment = (EmotionFragment) EmotionFragment.newFragment(EmotionFragment.class,bundle);
        emotionFragment.setBindView(rootView);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.fl_emotionview_main, emotionFragment);
        ft.commit();
        // The emoji panel drives the edit box: inserted emoji replace the whole text, it may
        // change the hint, its send button runs refreshData, and touching its input while logged
        // out opens login.
        emotionFragment.setListener(new EmotionFragment.EmotionCallback() {
            @Override
            public void onTextChanged2(String emotion) {
                commentEdit.setText(emotion);
            }

            @Override
            public void onHintChanged(String hint) {
                commentEdit.setHint(hint);
            }

            @Override
            public void onSendClick() {
                refreshData();
            }

            @Override
            public void onInputTouched() {
                hideSoftInput();
                startActivity(new Intent(getActivity(), LoginActivity.class));
            }
        });
    }

    @Override
    protected void handleError(Throwable e, boolean isInit, boolean isRefresh) {
        // The release button is hidden after a load error and shown again only when showData next
        // runs.
        super.handleError(e, isInit, isRefresh);

        if (releaseButton != null) {
            releaseButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void showData(CommentListResult result, boolean isRequestFirstPage) {
        super.showData(result, isRequestFirstPage);
        if (releaseButton != null) {
            releaseButton.setVisibility(View.VISIBLE);
        }
        if (countListener != null) {
            // Reports the server's total count, not the number of rows loaded so far.
            countListener.onCountChanged(result.getCount());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The reply screen returns the row position and, optionally, a new like count and the
        // replies added there; the row is updated in place only when the adapter exists and the
        // position extra is present.
        if (requestCode == REQUEST_REPLY) {
            if (resultCode == Activity.RESULT_OK && data.hasExtra("extra_list_position")) {
                int listPosition = data.getIntExtra("extra_list_position", 0);
                if (getAdapter() instanceof CommentListAdapter) {
                    CommentListAdapter adapter = (CommentListAdapter) getAdapter();
                    if (data.hasExtra("extra_like_count")) {
                        int likeCount = data.getIntExtra("extra_like_count", 0);
                        adapter.updateLikeCount(listPosition, likeCount);
                    }
                    if (data.hasExtra("extra_comment_list")) {
                        List<CommentBean> commentBeans = (List) data.getSerializableExtra("extra_comment_list");
                        if (!ListUtils.isEmpty(commentBeans)) {
                            // Only a non-empty reply list changes the row's reply count.
                            adapter.incrementReplyCount(listPosition, commentBeans);
                        }
                    }
                }
            }
        } else if (requestCode == REQUEST_LIKE) {
            // After the login that a like tap required, result code 32 resumes the pending like on
            // the remembered row and reloads the adapter.
            if (resultCode == 32) {
                likeClickedComment();
                if (getAdapter() instanceof CommentListAdapter) {
                    CommentListAdapter adapter = (CommentListAdapter) getAdapter();
                    adapter.reload();
                }
            }
        } else if (requestCode == REQUEST_LOGIN) {
            // After login from the release button, result code 32 only reloads the adapter; the
            // editor is not opened automatically.
            if (resultCode == 32) {
                if (getAdapter() instanceof CommentListAdapter) {
                    CommentListAdapter adapter = (CommentListAdapter) getAdapter();
                    adapter.reload();
                }
            }
        } else if (requestCode == REQUEST_RELEASE) {
            if (resultCode == Activity.RESULT_OK) {
                // A comment released on another screen counts toward the daily comment task and is
                // added at once without reloading.
                UserDailyTasks.checkTaskStatus((BaseRxActivity) getActivity(), UserDailyTasks.TaskType.COMMENT);
                CommentBean commentBean = (CommentBean) data.getSerializableExtra("comment");
                if (getAdapter() instanceof CommentListAdapter) {
                    CommentListAdapter adapter = (CommentListAdapter) getAdapter();
                    adapter.addComment(commentBean);
                } else {
                    // Emptiness is read before setAdapter, so showState(1) is called only when the
                    // list had no rows before this comment.
                    boolean isEmpty = isListEmpty();
                    CommentListAdapter adapter = (CommentListAdapter) createAdapter();
                    adapter.addComment(commentBean);
                    setAdapter(adapter);
                    if (isEmpty) {
                        showState(1);
                    }
                }
            }
        }else if(requestCode == 102){
            // 拍照
            if (resultCode == Activity.RESULT_OK) {
                // Camera path: without mounted external storage a toast is shown and nothing else
                // happens, because the photo file lives under the public Pictures folder.
                if (!Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    DialogUtils.showToast(getActivity(), R.string.mkz_capture_not_found, false);
                    return;
                }
                File mImageFile = new File(
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),"mkzhd");
                Uri uri = null;
                // The photo is expected in Pictures/mkzhd under the file name held by the panel's
                // AddPicView; refreshData later rebuilds the same path for the upload.
                File tempfile = new File(mImageFile,emotionFragment.addPicView.fileName);
                insertImageToGallery(tempfile);
                imageSource = 0;
                // Up to API 23 a plain file Uri is used; newer versions get their Uri from
                // addPicView.toUri.
                if(android.os.Build.VERSION.SDK_INT <= 23){
                    uri = Uri.fromFile(tempfile);
                }else{
                    uri = emotionFragment.addPicView.toUri(tempfile);
                }
                Log.e("qrs", "REQUEST_CODE_GALLERY onActivityResult: " + uri);
                imageUri = uri;
                // The preview area is shown and its click and delete callbacks are set again for
                // the new picture.
                emotionFragment.addPicViewRoot.setVisibility(View.VISIBLE);
                emotionFragment.addPicView.showImage(uri);
                setupImageCallbacks();
            }
        }else if(requestCode == 101){
            // 相册
            if (resultCode == Activity.RESULT_OK) {
                // Gallery path: the returned content Uri is kept as is and resolved to a file only
                // at send time by resolveUriToFile.
                Uri uri = data.getData();
                imageUri = uri;
                imageSource = 1;
                emotionFragment.addPicViewRoot.setVisibility(View.VISIBLE);
                Log.e("qrs", "REQUEST_CODE_GALLERY onActivityResult: " + uri);
                emotionFragment.addPicView.showImage(uri);
                setupImageCallbacks();
            }
        }
    }

    /**
     * Must run after a picture is shown, since both callbacks act on the panel's current
     * AddPicView.
     */
    public void setupImageCallbacks(){
        emotionFragment.addPicView.setCustomClickCallBack(new ImageClickListener() {
            @Override
            public void onImageClick(ImageView view, Uri uri) {
                Intent intent = new Intent(getActivity(), ViewPicActivity.class);
                // Opens the viewer with the imageUri field rather than the callback's uri, scaling
                // up from the tapped view's centre.
                intent.setData(imageUri);
                android.support.v4.app.ActivityOptionsCompat options = android.support.v4.app.ActivityOptionsCompat.makeScaleUpAnimation(view,
                        view.getWidth() / 2, view.getHeight() / 2, 0, 0);
                android.support.v4.app.ActivityCompat.startActivity(getActivity(), intent, options.toBundle());
            }
        });
        emotionFragment.addPicView.setOnDeleteCallBack(new AddPicView.OnDeleteCallBack() {
            @Override
            public void onDelete() {
                // Clearing imageUri sends the next refreshData down the text-only branch.
                imageUri = null;
                emotionFragment.addPicViewRoot.setVisibility(View.GONE);

            }
        });
    }

    /**
     * Registers the captured photo with the media store so it shows up in the gallery;
     * DATE_MODIFIED is stored in seconds, hence the division by 1000.
     */
    private void insertImageToGallery(File file) {
        ContentValues values = new ContentValues(6);
        values.put(MediaStore.Images.Media.TITLE,file.getName());
        values.put("_display_name", file.getName());
        values.put(MediaStore.Images.Media.DATA, file.getPath());
        values.put(MediaStore.Images.Media.DATE_MODIFIED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.Images.Media.SIZE, file.length());
        values.put("mime_type","image/jpeg");
        getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,values);
        // A media scan broadcast for the same file follows the direct insert.
        getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.getAbsolutePath())));
    }

    @Override
    protected View createEmptyView(ViewGroup container) {
        // Reuses the base empty view with a comment-specific image and texts.
        View emptyView = super.createEmptyView(container);
        ImageView emptyImage = (ImageView) emptyView.findViewById(R.id.empty_img);
        emptyImage.setImageResource(R.drawable.mkz_default_commentnull);
        ViewGroup.LayoutParams params = emptyImage.getLayoutParams();
        // The 60 dp top margin applies only when the image sits in a LinearLayout; other layout
        // params are left untouched.
        if (params instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) params;
            linearParams.topMargin = DensityUtils.dp2px(getContext(), 60);
            emptyImage.setLayoutParams(linearParams);
        }
        TextView emptyText = (TextView) emptyView.findViewById(R.id.empty_text);
        emptyText.setText(R.string.mkz_load_data_comment_list_empty);
        TextView emptyActionText = (TextView) emptyView.findViewById(R.id.empty_action_text);
        emptyActionText.setText(R.string.mkz_please_comment);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap anywhere on the empty view closes the editor.
                if (v != editLayout) {
                    hideCommentEditor();
                }
            }
        });
        return emptyView;
    }

    @Override
    protected Observable<CommentListResult> requestPage(final int page, int size) {
        Map<String, String> map = new HashMap<>();
        map.put("comic_id", sourceId);
        // Each page is requested by page number and size with the item id as the only extra
        // parameter.
        Observable<CommentListResult> o = ApiManager.getInstance(getContext()).getComments(page, size, map);
        // 第一页且已登录时，从数据库加载本地缓存的评论并合并到列表数据中
        if (page == 1 && !UserManager.getInstance().isLoggedOut()) {
            // The network page and the cache read are zipped, so the combined result is emitted
            // only after both have produced a value.
            return Observable.zip(o, Observable.fromCallable(new Callable<List<CommentBean>>() {
                @Override
                public List<CommentBean> call() throws Exception {
                    return loadCachedComments();
                }

                public List<CommentBean> loadCachedComments() {
                    return CommentCacheHelper.loadComments(UserManager.getInstance().getUid(),sourceId);
                }
            }), new Func2<CommentListResult, List<CommentBean>, CommentListResult>() {
                @Override
                public CommentListResult call(CommentListResult commentListResult, List<CommentBean> cachedComments) {
                    // Merge rule: with no cached comments the server result passes through; with
                    // an empty server page the cache alone becomes the result, its count set to
                    // the cache size.
                    if (!ListUtils.isEmpty(cachedComments)) {
                        List<CommentBean> originData = commentListResult.getDataList(page);
                        if (ListUtils.isEmpty(originData)) {
                            commentListResult = new CommentListResult(cachedComments, cachedComments.size());
                        } else {
                            List<CommentBean> resultList = new ArrayList<>();
                            // Cached comments whose id is absent from the server page go first,
                            // then the whole server page; cached [A,B] with server [B,C] gives
                            // [A,B,C], and the count stays the server's.
                            for(CommentBean cc : cachedComments) {
                                boolean exist = false;
                                for(CommentBean ob : originData) {
                                    if (TextUtils.equals(cc.getCommentId(), ob.getCommentId())) {
                                        exist = true;
                                        break;
                                    }
                                }
                                if (!exist) {
                                    resultList.add(cc);
                                }
                            }
                            resultList.addAll(originData);
                            commentListResult = new CommentListResult(resultList, commentListResult.getCount());
                        }
                    }
                    return commentListResult;
                }
            });
        } else {
            return o;
        }
    }

    @Override
    protected ArrayListAdapter<CommentBean> createAdapter() {
        // The adapter is bound to sourceId; its like and image callbacks lead back into this
        // fragment.
        CommentListAdapter adapter = new CommentListAdapter(getActivity(), requestManager, sourceId, false);
        adapter.setOnLikeClickListener(new CommentListAdapter.OnLikeClickListener() {
            @Override
            public void onLikeClick(View view, int position, CommentBean commentBean) {
                // Position and view are remembered so the like can be finished after a login round
                // trip through REQUEST_LIKE.
                clickedPosition = position;
                likeView = view;
                if (UserManager.getInstance().isLoggedIn()) {
                    likeClickedComment();
                } else {
                    getActivity().startActivityForResult(new Intent(getActivity(), LoginActivity.class), REQUEST_LIKE);
                }
            }
        });
        adapter.setOnImageClickListener(new CommentListAdapter.OnCommentImageClickListener() {
            @Override
            public void onCommentImageClick(View view, int position, CommentBean commentBean) {
                // Opens a comment's picture by its URL with the same centre scale-up animation as
                // the local preview.
                Intent intent = new Intent(getActivity(), ViewPicActivity.class);
                intent.putExtra("url", commentBean.getImage());
                android.support.v4.app.ActivityOptionsCompat options = android.support.v4.app.ActivityOptionsCompat.makeScaleUpAnimation(view, view.getWidth() / 2, view.getHeight() / 2, 0, 0);
                android.support.v4.app.ActivityCompat.startActivity(getActivity(), intent, options.toBundle());
            }
        });
        return adapter;
    }

    @Override
    protected void onItemClicked(AdapterView<?> parent, View view, int position) {
        // With the editor open, a row tap only closes it; otherwise the reply list opens, given
        // the row position so its result can update that row.
        if(editLayout.getVisibility() == View.VISIBLE) {
            hideCommentEditor();
        } else {
            CommentBean comment = (CommentBean) getAdapter().getItem(position);
            Intent intent = CommentReplyListActivity.createIntent(getContext(), sourceId, position, comment);
            getActivity().startActivityForResult(intent, REQUEST_REPLY);
        }
    }

    /**
     * Disables the like view until onLikeResult re-enables it, and passes the current liked state
     * to toggleLike so the like is flipped.
     */
    private void likeClickedComment() {
        if (getAdapter() instanceof CommentListAdapter) {
            CommentBean commentBean = (CommentBean) getAdapter().getItem(clickedPosition);
            likeView.setEnabled(false);
            toggleLike(commentBean.isMyLike(), commentBean.getCommentId());
        }
    }

    @Override
    protected void onLikeResult(Throwable e, boolean mylike) {
        // The view is re-enabled whether or not the request failed; the row's liked state changes
        // only on success.
        if (likeView != null) {
            likeView.setEnabled(true);
        }
        if(e == null && getAdapter() instanceof CommentListAdapter) {
            CommentListAdapter adapter = (CommentListAdapter) getAdapter();
            adapter.setLiked(clickedPosition, mylike);
        }
    }


    /**
     * Finds the file path behind a gallery Uri through the media store DATA column; with no cursor
     * the Uri's own path is used, and a missing column or empty cursor gives null.
     */
    private File resolveUriToFile(Uri uri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor actualimagecursor = getActivity().managedQuery(uri,proj,null,null,null);
        String imgPath = null;
        if (actualimagecursor == null) {
            imgPath = uri.getPath();
        } else {
            int actual_image_column_index = actualimagecursor.getColumnIndex(MediaStore.Images.Media.DATA);
            if (actual_image_column_index >= 0 && actualimagecursor.moveToFirst()) {
                imgPath = actualimagecursor.getString(actual_image_column_index);
            }
        }
        return imgPath == null ? null : new File(imgPath);
    }

    @Override
    protected void refreshData() {
        // The text is captured now and handed to submitComment, which may run later, after an
        // upload.
        final String text = commentEdit.getText().toString();
        long t = System.currentTimeMillis();
        boolean doRequest = t - lastSendTime > 2500;
        if (doRequest) {
            // Without a picture the comment goes straight out, with uploadedImageUrl cleared so no
            // old URL is reused.
            if (imageUri == null) {
                uploadedImageUrl = null;
                submitComment(text);
            } else {
                File source = null;
                // The file comes from the media store for gallery pictures and from the rebuilt
                // Pictures/mkzhd path for camera photos.
                if(imageSource == 1){
                    source = resolveUriToFile(imageUri);
                }else if(imageSource == 0){
                    File mImageFile = new File(
                            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),"mkzhd");
                    File tempfile = new File(mImageFile,emotionFragment.addPicView.fileName);
                    source = tempfile;
                }
                if (source != null){
                    // The listener acts as the upload's continuation; it is called only after a
                    // successful upload with a non-empty URL, and only then is the comment
                    // submitted.
                    uploadImage(source, new ImageClickListener() {
                        @Override
                        public void onImageClick(ImageView imageView, Uri uri) {
                            submitComment(text);
                        }
                    });
                } else {
                    // A null file, such as an unresolvable gallery Uri, stops the send with a
                    // toast.
                    DialogUtils.showToast(getActivity(), "图片无效", false);
                }
            }
            // Exposure is reported once for each call that passes the window, whether or not the
            // send later succeeds.
            MmtjData mmtjData = MmtjData.build().setUid(UserManager.getInstance().getUid()).setCid(sourceId);
            MmtjManager.getInstance().reportExposure(mmtjData);
        }
        // Set on every call, including suppressed ones, so rapid repeats keep pushing the window
        // forward.
        lastSendTime = t;

    }

    public void uploadImage(final File source, final ImageClickListener listener) {
        // A null or missing file returns at once, with no dialog, toast or callback.
        if(source == null || !source.exists()){
            return;
        }
        // The loading dialog stays until the upload fails or submitComment gets its result or
        // error.
        progressDialog = DialogUtils.createLoadingDialog(getActivity(), "正在上传图片", false, null);
        buildUploadRequest(source).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1(){
                    @Override
                    public void call(Object o) {
                        onUploadSuccess((UploadImageResult)o);
                    }
                    public void onUploadSuccess(UploadImageResult result) {
                        // An empty URL in the reply counts as failure: toast, dismiss the dialog,
                        // and no comment is sent.
                        if (!TextUtils.isEmpty(result.getUrl())) {
                            uploadedImageUrl = result.getUrl();
                            listener.onImageClick(null,null);
                        } else {
                            DialogUtils.showToast(getActivity(), "图片上传失败", false);
                            DialogUtils.dismissDialog(progressDialog);
                        }
                    }
                },
                new Action1(){
                    @Override
                    public void call(Object o) {
                        onUploadError((Throwable) o);
                    }
                    public void onUploadError(Throwable e) {
                        DialogUtils.showToast(getActivity(), "图片上传失败", false);
                        DialogUtils.dismissDialog(progressDialog);
                    }
                });
    }
    public Observable<UploadImageResult> buildUploadRequest(File source){
        // The MIME type comes from the file extension; for a name with no extension the file is
        // copied to external storage /mkz/ as <millis>.png, so the extension becomes "png" and the
        // type image/png.
        String extension = MimeTypeMap.getFileExtensionFromUrl(source.getPath());
        //处理后缀为空的图片
        if (TextUtils.isEmpty(extension)) {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/mkz/"+System.currentTimeMillis()+".png";
            copyFile(source.getPath(), path);
            extension = MimeTypeMap.getFileExtensionFromUrl(path);
        }
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.ROOT));
        // An extension the MIME map does not know falls back to application/octet-stream.
        if (mime == null) {
            mime = "application/octet-stream";
        }


        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // The part body is still the original source file under its own name; the copy only
        // supplies the extension.
        builder.addFormDataPart("image", source.getName(), RequestBody.create(MediaType.parse(mime), source));

        Map<String, String> params = new HashMap<>();
        params.put("uid", UserManager.getInstance().getUid());
        params.put("sign", UserManager.getInstance().getSign());

        // uid and sign are sent twice: in the upload URL's query string and in the params map.
        String url = "https://comment.cdn.example/comment/image/upload/?uid="+UserManager.getInstance().getUid()+"&sign="+UserManager.getInstance().getSign();
        return ApiManager.getInstance(getActivity()).uploadImage(url, builder.build(), params);
    }
    /**
     * Copies byte for byte; a missing source does nothing and any exception is printed, not
     * thrown.
     */
    public void copyFile(String oldPath, String newPath) {
        int bytesum = 0;
        int byteRead = 0;
        try{
            File file = new File(oldPath);
            if(file.exists()){
                InputStream inStream = new FileInputStream(oldPath);
                FileOutputStream outStream = new FileOutputStream(newPath);
                // Reads 1444 bytes at a time and prints the running byte total after each chunk.
                byte[] buffer = new byte[1444];
                while ((byteRead = inStream.read(buffer))!=-1){
                    bytesum += byteRead;
                    System.out.println(bytesum);
                    outStream.write(buffer,0,byteRead);
                }
                inStream.close();
                outStream.close();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    protected void onReplyResult(Throwable e, CommentAddResult data, String text) {
        // Shows the server message whenever the request did not fail, then, on success, fills the
        // returned comment with the current user's profile and the sent text.
        if (e == null) {
            DialogUtils.showToast(getContext(), data.getMessage(), false);
            if (getAdapter() instanceof CommentListAdapter) {
                if (data.isSuccess()) {
                    if (data.isSuccess()) {
                        UserManager userManager = UserManager.getInstance();
                        CommentBean comment = data.getData();
                        comment.setUid(userManager.getUid());
                        String nickname = userManager.getUserInfo().getNickname();
                        // An empty nickname falls back to the username.
                        String username = TextUtils.isEmpty(nickname) ? userManager.getUserInfo().getUsername():nickname;
                        comment.setUsername(username);
                        comment.setAvatar(userManager.getUserInfo().getAvatar());
                        comment.setContent(text);
                        comment.setIsVip(userManager.isVip());
                        comment.setIsIdentify(userManager.getUserInfo().isIdentify());

                        List<CommentBean> commentList = new ArrayList<>();
                        commentList.add(comment);
                    }
                }
            }
        }
    }

    @Override
    protected void onListScrollStateChanged(AbsListView view, int scrollState) {
        super.onListScrollStateChanged(view, scrollState);
    }


    @Override
    public void onClick(View v) {
	    // Any click from a view other than the edit bar closes the editor first.
	    if (v != editLayout) {
		    hideCommentEditor();
	    }
        if (v == releaseButton) {
            // Logged-in users get the editor; others are sent to login with REQUEST_LOGIN.
            if (UserManager.getInstance().isLoggedIn()) {
                showCommentEditor();
            } else {
                Intent intent = new Intent(getContext(), LoginActivity.class);
                getActivity().startActivityForResult(intent, REQUEST_LOGIN);
            }
        }
    }

    private void submitComment(final String text) {
        final Context context = getActivity();
        UserManager userManager = UserManager.getInstance();
        String uid = userManager.getUid();
        String sign = userManager.getSign();
        // Posts uid, sign, item id, text and uploadedImageUrl, which is null for text-only
        // comments, on an IO thread, with results handled on the main thread.
        ApiManager.getInstance(context).addComment(uid, sign, sourceId, text,uploadedImageUrl).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1(){
                    @Override
                    public void call(Object o) {
                        onResult((CommentAddResult)o);
                    }
                    public void onResult(CommentAddResult result) {
                        // The server message is shown for both success and refusal, and the upload
                        // dialog is closed either way.
                        DialogUtils.dismissDialog(progressDialog);
                        DialogUtils.showToast(context, result.getMessage(), false);
                        if (result.isSuccess()) {
                            // On success the input and the picture are cleared before the new row
                            // is built, so the next send starts empty.
                            commentEdit.setText("");
                            imageUri = null;
                            emotionFragment.addPicViewRoot.setVisibility(View.GONE);
                            emotionFragment.addPicView.clearImage();
                            UserManager userManager = UserManager.getInstance();
                            // The server's comment is filled in locally with the user's profile,
                            // the sent text and the picture URL so it shows fully without a
                            // reload.
                            CommentBean comment = result.getData();
                            comment.setUid(userManager.getUid());
                            String username = TextUtils.isEmpty(userManager.getUserInfo().getNickname()) ? userManager.getUserInfo().getUsername():userManager.getUserInfo().getNickname();
                            comment.setUsername(username);
                            comment.setAvatar(userManager.getUserInfo().getAvatar());
                            comment.setContent(text);
                            comment.setImage(uploadedImageUrl);
                            comment.setIsVip(userManager.isVip());
                            comment.setIsIdentify(userManager.getUserInfo().isIdentify());
                            // Cached so that requestPage can merge it into page 1 while the server
                            // page does not list it yet.
                            CommentCacheHelper.saveCommentAsync(userManager.getUid(), sourceId, comment);
                            hideCommentEditor();
                            UserDailyTasks.checkTaskStatus((BaseRxActivity) getActivity(), UserDailyTasks.TaskType.COMMENT);
                            if (getAdapter() instanceof CommentListAdapter) {
                                CommentListAdapter adapter = (CommentListAdapter) getAdapter();
                                adapter.addComment(comment);
                            } else {
                                // Emptiness is read before setAdapter, so showState(1) is called
                                // only when this comment is the first row.
                                boolean isEmpty = isListEmpty();
                                CommentListAdapter adapter = (CommentListAdapter) createAdapter();
                                adapter.addComment(comment);
                                setAdapter(adapter);
                                if (isEmpty) {
                                    showState(1);
                                }
                            }
                        }
                    }
                }, new Action1(){
                    @Override
                    public void call(Object o) {
                        onError((Throwable)o);
                    }
                    public void onError(Throwable e) {
                        // A failed request closes the upload dialog too and shows a generic
                        // failure toast; the typed text and picture are kept.
                        DialogUtils.dismissDialog(progressDialog);
                        DialogUtils.showToast(context, R.string.mkz_comment_add_failure, false);
                    }
                });
    }



}
