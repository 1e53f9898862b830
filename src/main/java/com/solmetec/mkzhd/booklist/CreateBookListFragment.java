/*
 * Collects a new book list's name, summary, cover image and comics, then publishes it through a
 * chain of network calls. The cover is picked from the gallery or captured with the camera, then
 * cropped to a fixed temp file that becomes coverFile. Comics come from arguments or from picker
 * activities and are merged, deduplicated and capped at 50. submit validates the form, uploads the
 * cover, creates the list with the returned URL, joins the comic ids, adds them, then shows a
 * share dialog. Each step stores what the next one reads in fields (coverUrl, bookListId,
 * comicIds, loadingDialog), so the steps must run in that order.
 */
package com.solmetec.mkzhd.booklist;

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
import android.support.v4.content.FileProvider;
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
import com.umeng.umzid.cache.LoadingStateFragment;
import com.umeng.umzid.cache.ListUtils;
import com.umeng.umzid.cache.ListUtils2;
import com.umeng.umzid.cache.CalendarUtils;
import com.umeng.umzid.cache.ApiManager;
import com.umeng.umzid.pro.PermissionUtil;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import com.umeng.umzid.pro.ShareDialog;
import com.solmetec.library.base.bean.BaseResult;
import com.solmetec.library.base.bean.ComicBean;
import com.solmetec.library.views.NestedListView;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.bean.UploadImageResult;
import com.solmetec.mkzhd.business.user.LoginActivity;
import com.solmetec.mkzhd.business.user.UserManager;
import com.solmetec.mkzhd.common.utils.DialogUtils;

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

/**
 * Acts as its own click listener for the two cover views and the add-comic layout, all dispatched
 * by view id in onClick.
 */
public class CreateBookListFragment extends LoadingStateFragment implements View.OnClickListener{

    /**
     * Request codes for startActivityForResult, matched in onActivityResult. Each one must stay
     * distinct so the results are routed apart.
     */
    private static final int REQUEST_SELECT_FILE_CODE = 101;
    private static final int REQUEST_CAPTURE_PHOTO_CODE = 102;
    /**
     * Used as the request code for the crop activity; a crop result means the cover temp file has
     * been written.
     */
    private static final int REQUEST_WRITE_CODE = 103;
    /**
     * Although named result codes, these three are passed as request codes to the history,
     * favorite and search comic pickers.
     */
    private static final int RESULT_CODE_FROM_ADD_HISTORY_COMIC_ACTIVITY = 104;
    private static final int RESULT_CODE_FROM_ADD_FAVORITE_COMIC_ACTIVITY = 105;
    private static final int RESULT_CODE_FROM_ADD_SEARCH_COMIC_ACTIVITY = 106;

    private LinearLayout addComicLayout;//添加漫画布局
    private ImageView addCoverImageView;//添加封面
    private ImageView coverImageView;//书单封面

    private EditText nameEditText;
    private EditText summaryEditText;

    private NestedListView listView;
    private ComicDeleteAdapter adapter;
    private View headerView;
    private View footerView;

    /**
     * Read from the name field in validateInput and sent by createBookList.
     */
    private String bookListName;//书单名
    /**
     * Set from the upload response in uploadCoverAndCreate before createBookList runs, which sends
     * it as the cover.
     */
    private String coverUrl;//上传后的封面Url
    private String introduction;//书单简介

    /**
     * Set only when a crop result arrives, and then always points at getCoverTempFile().
     * validateInput rejects null or zero-length.
     */
    private File coverFile;//选择的封面File

    /**
     * Name of the camera capture file inside Pictures/mkz. It is saved in onSaveInstanceState and
     * restored in onCreate, because handleCapturedPhoto rebuilds the path from it after the camera
     * returns, possibly into a recreated fragment.
     */
    private String fileName;

    private UserManager userManager;

    /**
     * Created at the start of the publish chain and dismissed at whichever step ends it.
     */
    private Dialog loadingDialog;

    /**
     * Id returned by createBookList; addComicsToBookList and shareBookList both need it.
     */
    private String bookListId;//书单id
    /**
     * For comics with ids 7, 9 and 12 this becomes "7,9,12".
     */
    private String comicIds;//添加的漫画id：id1,id2,id3,..,idn

    private ShareDialog shareDialog;

    /**
     * Comics passed in through the "comic_list" argument; null when the fragment was made by
     * newInstance.
     */
    private List<ComicBean> initialComicList;//外部漫画列表
    private List<ComicBean> comicList;

    /**
     * True when the arguments carried a non-empty list. It picks how the screen closes: broadcast
     * and finish, or finishWithResult.
     */
    private boolean fromExistingComics;//判断书单来源

    /**
     * No arguments are set, so fromExistingComics stays false and the list starts empty.
     */
    public static CreateBookListFragment newInstance(){
        return new CreateBookListFragment();
    }

    /**
     * The list is stored under "comic_list" and read back in initListView. It must be a
     * Serializable implementation such as ArrayList, or the cast throws ClassCastException.
     */
    public static CreateBookListFragment newInstanceWithComics(List<ComicBean> comicList){

        CreateBookListFragment fragment = new CreateBookListFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("comic_list",(Serializable) comicList);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Cap applied in addComics. Merged lists longer than this are cut to their first 50 entries.
     */
    private final int maxComicCount = 50;

    @Override
    protected View createContentView(ViewGroup container) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        return inflater.inflate(R.layout.mkz_fragment_creat_booklist,container,false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the capture file name saved below, so a camera result can still be found after
        // the fragment is recreated.
        if (savedInstanceState != null) {
            fileName = savedInstanceState.getString("file_name");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("file_name", fileName);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initViews runs before initListView, and initListView must finish before anything calls
        // updateComicCount, which needs headerView and footerView.
        initViews(view);
        initListView(view);

        showState(1);
    }

    private void initViews(View view) {

        userManager = UserManager.getInstance();

        // finishWithResult only asks the activity to finish, so the rest of this method still runs
        // and wires up the views.
        if(TextUtils.isEmpty(userManager.getUid())){
            finishWithResult();
        }

        nameEditText = view.findViewById(R.id.name_et);
        summaryEditText = view.findViewById(R.id.summary_et);
        addCoverImageView = view.findViewById(R.id.add_cover_iv);
        coverImageView = view.findViewById(R.id.cover_iv);
        addComicLayout = view.findViewById(R.id.add_comic_ll);

        nameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Example: pasting 12 characters cuts the text to the first 10. setText then fires
                // this callback again with length 10, which passes, so the cut does not repeat.
                // The cursor is moved to the end.
                if (s.length() > 10) {
                    nameEditText.setText(s.toString().substring(0, 10));
                    nameEditText.setSelection(10);
                    DialogUtils.showToast(getActivity(), "名称最多输入10个字符", false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        summaryEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Same cap as the name field, at 45 characters, with the cursor moved to the end.
                if (s.length() > 45) {
                    summaryEditText.setText(s.toString().substring(0, 45));
                    summaryEditText.setSelection(45);
                    DialogUtils.showToast(getActivity(), "简介最多输入45个字符", false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Both cover views open the same source dialog, so a cover that is already shown can be
        // replaced.
        addCoverImageView.setOnClickListener(this);
        coverImageView.setOnClickListener(this);
        addComicLayout.setOnClickListener(this);

    }

    private void updateComicCount(){
        // The header and footer are shown only when comicList is not empty. The count falls back
        // to 0 otherwise.
        headerView.setVisibility(ListUtils.isNotEmpty(comicList) ? View.VISIBLE : View.GONE);
        footerView.setVisibility(ListUtils.isNotEmpty(comicList) ? View.VISIBLE : View.GONE);

        TextView countTv = headerView.findViewById(R.id.comic_count_tv);

        // Example: three comics in the list fill the count string's argument with 3.
        countTv.setText(getActivity().getString(R.string.mkz_all_comic_count,ListUtils.isNotEmpty(comicList) ? comicList.size() : 0));

    }

    private void initListView(View view){

        listView = view.findViewById(R.id.listview);
        // A fresh list is created on every view creation, then filled from the arguments, so the
        // same comics are not added twice.
        comicList = new ArrayList<>();

        if(getArguments() != null ){

            initialComicList = (List<ComicBean>) getArguments().getSerializable("comic_list");

        }
        if (ListUtils.isNotEmpty(initialComicList)) {
            fromExistingComics = true;
            comicList.addAll(initialComicList);
        }

        // The delete callback removes the entry by position from comicList, which is the list the
        // adapter was given, then refreshes the header count and the rows.
        adapter = new ComicDeleteAdapter(getActivity(),new ComicDeleteAdapter.OnComicDeleteListener(){

            @Override
            public void onComicDelete(int position) {
                comicList.remove(position);
                updateComicCount();
                adapter.notifyDataSetChanged();
            }
        });
        adapter.setItems(comicList);
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        headerView = layoutInflater.inflate(R.layout.mkz_layout_creat_booklist_listview_header,listView,false);
        footerView = createFooterView();
        // Header and footer are added before setAdapter, the order older ListView versions
        // require.
        listView.addHeaderView(headerView);
        listView.addFooterView(footerView);

        // Runs once here so the header and footer start hidden when no comics were passed in.
        updateComicCount();
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            }
        });

    }

    /**
     * All three loading states are hidden, so the footer is an empty block that updateComicCount
     * shows or hides.
     */
    protected View createFooterView(){

        View view = inflater.inflate(R.layout.mkz_layout_list_foot_loading, null);

        view.findViewById(R.id.loading_error).setVisibility(View.GONE);
        view.findViewById(R.id.loading).setVisibility(View.GONE);
        view.findViewById(R.id.no_more).setVisibility(View.GONE);

        return view;
    }

    /**
     * The listener receives the index of the chosen option; onClick branches on that index.
     */
    public void showSelectDialog(String[] options, DialogInterface.OnClickListener listener) {
        DialogUtils.showListDialog(getActivity(), options, listener);
    }

    /**
     * 裁剪
     */
    public void cropImage(Uri imageUri) {
        // Asks a crop activity for a 3:2 crop. return-data is false, so the image arrives through
        // the file given as EXTRA_OUTPUT (getCoverTempFile) and not in the result intent. The
        // result comes back under REQUEST_WRITE_CODE.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(imageUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 3);
        intent.putExtra("aspectY", 2);
        intent.putExtra("scale", true);
        intent.putExtra("circleCrop", true);
        intent.putExtra("return-data", false);
        // Above Android M the camera path passes a FileProvider content Uri, so the crop activity
        // gets read permission on it through this flag.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra("noFaceDetection", true);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse("file:///" + getCoverTempFile().getAbsolutePath()));
        startActivityForResult(intent, REQUEST_WRITE_CODE);
    }

    /**
     * 从相册中选择
     */
    public void pickImageFromGallery() {
        // The picked image Uri comes back in data.getData() under REQUEST_SELECT_FILE_CODE and is
        // sent straight to cropImage.
        Intent intentFromGallery = new Intent(Intent.ACTION_PICK, null);
        intentFromGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intentFromGallery, REQUEST_SELECT_FILE_CODE);
    }

    @Override
    protected void onRetry() {

    }

    /**
     * Checks name, summary, cover and comics in that order. The first failure shows its toast and
     * returns false, so only one message appears at a time. Name and summary are stored in fields
     * as a side effect for createBookList. TextUtils.isEmpty checks only length, so
     * whitespace-only text passes.
     */
    private boolean validateInput() {
        boolean success = false;

        bookListName = nameEditText.getText().toString();
        if (TextUtils.isEmpty(bookListName)) {
            DialogUtils.showToast(getActivity(),
                    getActivity().getString(R.string.mkz_please_input_book_list_name),
                    false);
        } else {
            introduction = summaryEditText.getText().toString();
            if (TextUtils.isEmpty(introduction)) {
                DialogUtils.showToast(getActivity(),
                        getActivity().getString(R.string.mkz_please_input_book_list_introduction),
                        false);
            } else {
                // Zero length covers a crop that returned OK but left an empty temp file.
                if (coverFile == null || coverFile.length() == 0) {
                    DialogUtils.showToast(getActivity(),
                            getActivity().getString(R.string.mkz_please_select_book_list_cover),
                            false);
                } else {
                    if(ListUtils.isEmpty(comicList)){
                        DialogUtils.showToast(getActivity(),
                                getActivity().getString(R.string.mkz_min_add_one_comic_allow_publish_book_list),
                                false);
                    }else{
                        success = true;
                    }
                }
            }
        }

        return success;
    }

    /**
     * Copies the file in 1444-byte chunks only if the source exists. Any exception is printed and
     * swallowed, so callers cannot tell whether the copy happened.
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

    public Observable<UploadImageResult> uploadCover(File file) {
        // Example: ".../temp.jpg" yields "jpg", which maps to "image/jpeg". A path with no
        // extension yields an empty string.
        String extension = MimeTypeMap.getFileExtensionFromUrl(file.getPath());
        if (TextUtils.isEmpty(extension)) {
            // When there is no extension, the file is copied to a timestamped .png path under
            // external storage /mkz/, and the extension is read from that new path, so it becomes
            // "png".
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/mkz/" + System.currentTimeMillis() + ".png";
            copyFile(file.getPath(), path);
            extension = MimeTypeMap.getFileExtensionFromUrl(path);
        }
        // The extension is lowercased so "JPG" and "jpg" map alike; extensions with no known MIME
        // type fall back to a generic binary type.
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.ROOT));
        if (type == null) {
            type = "application/octet-stream";
        }
        // The image goes in a form part named "image" under the file's name; uid and sign travel
        // as separate parameters. The call is returned unsubscribed, so the caller picks the
        // threads.
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("image", file.getName(), RequestBody.create(MediaType.parse(type), file));
        Map<String, String> params = new HashMap<>();

        params.put("uid",UserManager.getInstance().getUid());
        params.put("sign",UserManager.getInstance().getSign());
        return ApiManager.getInstance(getActivity())
                .uploadImage("https://book.cdn.example/book/cover/upload/", multipartBuilder.build(),params);
    }

    /**
     * Does nothing, and shows no dialog, when the file is null or missing. On a non-empty URL it
     * hands over to createBookList and leaves the loading dialog open for the later steps; an
     * empty URL or an error shows the failure toast and closes the dialog.
     */
    public void uploadCoverAndCreate(File file) {
        if (file != null && file.exists()) {
            loadingDialog = DialogUtils.createLoadingDialog(getActivity(), "创建书单", false, null);
            uploadCover(file)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<UploadImageResult>() {
                        @Override
                        public void call(UploadImageResult result) {

                            if (!TextUtils.isEmpty(result.getUrl())) {
                                coverUrl = result.getUrl();
                                createBookList();
                            } else {
                                DialogUtils.showToast(getActivity(),
                                        getActivity().getString(R.string.mkz_creat_book_list_failed),
                                        false);
                                DialogUtils.dismissDialog(loadingDialog);
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            DialogUtils.showToast(getActivity(),
                                    getActivity().getString(R.string.mkz_creat_book_list_failed),
                                    false);
                            DialogUtils.dismissDialog(loadingDialog);
                        }
                    });

        }
    }

    /**
     * Sends the name, cover URL and summary stored by earlier steps, so it must run after
     * validateInput and a successful upload. A returned id moves on to collectComicIds with the
     * dialog still open. An empty id closes the dialog with no toast; an error closes it with the
     * failure toast.
     */
    public void createBookList() {

        ApiManager.getInstance(getContext())
                .createBook(bookListName,coverUrl,introduction,userManager.getUid(),userManager.getSign())
                .compose(this.<CreatBookResult>bindToLifecycle())
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CreatBookResult>() {
                    @Override
                    public void call(CreatBookResult result) {

                        if(!TextUtils.isEmpty(result.getId())){
                            Log.d("mkz_log","创建书单成功");
                            bookListId = result.getId();
                            collectComicIds();
                        }
                        else {
                            Log.d("mkz_log","创建书单失败");
                            DialogUtils.dismissDialog(loadingDialog);
                        }

                    }
                },new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        DialogUtils.showToast(getActivity(),
                                getActivity().getString(R.string.mkz_creat_book_list_failed),
                                false);
                        DialogUtils.dismissDialog(loadingDialog);
                        Log.d("mkz_log","创建书单失败 : " + throwable.getMessage());
                    }
                });

    }

    private void collectComicIds(){

        // The ids are joined on an io thread and the result is handled on the main thread. Only
        // onCompleted acts, choosing between adding comics and going straight to the share dialog.
        Observable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {

                if(ListUtils.isNotEmpty(comicList)){

                    // comicIds is reset here only when the list is not empty. Otherwise it keeps
                    // its earlier value, and that value alone decides whether addComicsToBookList
                    // runs.
                    comicIds = "";
                    for(int i = 0;i < comicList.size();i++){

                        comicIds += comicList.get(i).getComicId();
                        if(i != comicList.size() - 1){
                            comicIds += ",";
                        }

                    }
                }

                return null;
            }
        })
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io())
        .subscribe(new Subscriber<Void>() {
            @Override
            public void onCompleted() {

                if(!TextUtils.isEmpty(comicIds)){
                    addComicsToBookList();
                }else{

                    DialogUtils.dismissDialog(loadingDialog);

                    //弹出分享提示框
                    showShareDialog();
                }

            }

            @Override
            public void onError(Throwable throwable) {

            }

            @Override
            public void onNext(Void aVoid) {

            }
        });

    }

    /**
     * Both success and failure responses close the dialog and show the share dialog, since the
     * list already exists. A network error instead leaves through finishWithResult without showing
     * the share dialog.
     */
    private void addComicsToBookList(){

        ApiManager.getInstance(getContext())
                .addComicToBook(bookListId,comicIds,userManager.getUid(),userManager.getSign())
                .compose(this.<BaseResult>bindToLifecycle())
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BaseResult>() {
                    @Override
                    public void call(BaseResult result) {

                        if(result.isSuccess()){
                            Log.d("mkz_log","添加漫画成功");

                        }else{
                            Log.d("mkz_log","添加漫画失败");
                        }

                        DialogUtils.dismissDialog(loadingDialog);

                        //弹出分享提示框
                        showShareDialog();

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                        Log.d("mkz_log","添加漫画失败 : " + throwable.getMessage());
                        finishWithResult();

                    }
                });

    }

    /**
     * Tells the server the list was shared. Either a response or an error shows the
     * creation-success toast, because the list was created before this call. The screen then
     * closes the same way as the private choice in showShareDialog.
     */
    public void shareBookList(){

        ApiManager.getInstance(getContext())
                .submitBookShare(bookListId,userManager.getUid(),userManager.getSign())
                .compose(this.<BaseResult>bindToLifecycle())
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BaseResult>() {
                    @Override
                    public void call(BaseResult result) {
                        if(result.isSuccess()){
                            Log.d("mkz_log","分享书单成功");
                        }else{
                            Log.d("mkz_log","分享书单失败");
                        }

                        DialogUtils.showToast(getActivity(),
                                getActivity().getString(R.string.mkz_creat_book_list_successful),
                                false);

                        if (fromExistingComics) { //从漫画创建书单
                            Intent i = new Intent();
                            // When the list came from existing comics, this local broadcast action
                            // is sent before the activity finishes, and no activity result is set.
                            i.setAction("bc_add_comic_creat_book");
                            android.support.v4.content.LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(i);
                            getActivity().finish();
                        } else { //从创建书单进入
                            finishWithResult();
                        }

                    }
                },new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        DialogUtils.showToast(getActivity(),
                                getActivity().getString(R.string.mkz_creat_book_list_successful),
                                false);
                        Log.d("mkz_log","创建书单成功 : " + throwable.getMessage());

                        if (fromExistingComics) { //从漫画创建书单
                            Intent i = new Intent();
                            i.setAction("bc_add_comic_creat_book");
                            android.support.v4.content.LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(i);
                            getActivity().finish();
                        } else {//从创建书单进入
                            finishWithResult();
                        }
                    }
                });

    }

    /**
     * The null and isFinishing checks make repeated calls from several paths harmless. The caller
     * receives RESULT_OK.
     */
    private void finishWithResult() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }

    /**
     * Public entry point for publishing. Nothing is sent unless every check in validateInput
     * passes.
     */
    public void submit() {

        if (validateInput()) {
            uploadCoverAndCreate(coverFile);
        }
    }

    private void showShareDialog(){//弹出分享框

        // A new dialog is built unless one is already showing. The listener is set again on every
        // call, so the latest callbacks apply.
        if (shareDialog == null || !shareDialog.isShowing()) {
            shareDialog = new ShareDialog(getActivity());
        }
        shareDialog.setOnShareClickListener(new ShareDialog.OnShareClickListener() {
            @Override
            public void onPrivateClick() {
                //仅自己看
                Log.d("mkz_log","仅自己看");

                // Choosing private exits without shareBookList; the list stays as created.
                if (fromExistingComics) { //从漫画创建书单
                    Intent i = new Intent();
                    i.setAction("bc_add_comic_creat_book");
                    android.support.v4.content.LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(i);
                    getActivity().finish();
                } else { //从创建书单进入
                    finishWithResult();
                }

            }

            @Override
            public void onShareClick() {
                //分享出去
                Log.d("mkz_log","分享出去");
                // The screen closes from inside shareBookList once the server answers, not here.
                shareBookList();
            }
        });
        shareDialog.show();
    }


    /**
     * Example: a clock value of 123456 gives "123456.jpg". The name is kept in fileName so
     * handleCapturedPhoto can find the photo later.
     */
    private String generateCoverFileName() {
        this.fileName = String.format("%d.jpg", CalendarUtils.currentTimeMillis());
        return this.fileName;
    }

    public void handleCapturedPhoto() {
        // Rebuilds the same Pictures/mkz path that openCameraIntent used, from the saved fileName.
        // Up to Android M it passes a file Uri; above M it passes a FileProvider content Uri,
        // matching the Uri given to the camera.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File captureDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "mkz");
            File capturedFile = new File(captureDir, this.fileName);

            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                cropImage(Uri.fromFile(capturedFile));

            } else {
                cropImage(getFileUri(capturedFile));
            }
        } else {
            DialogUtils.showToast(getActivity(), R.string.mkz_capture_not_found, false);
        }
    }

    private Uri getFileUri(File file) {
        // The authority must match a FileProvider declared in the app manifest, or getUriForFile
        // throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(getActivity(), "com.solmetec.mkzhd.provider", file);
        return uri;
    }

    private void openCameraIntent() {

        // The capture directory is created if missing. The local coverFile shadows the field, so
        // the field is not touched here; it is set only when the crop result arrives. If storage
        // is not mounted the camera starts without EXTRA_OUTPUT.
        Intent capturePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File captureDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "mkz");

            if (!captureDir.exists()) {
                captureDir.mkdir();
            }
            File coverFile = new File(captureDir, generateCoverFileName());
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                capturePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(coverFile));
            } else {
                capturePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                capturePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, getFileUri(coverFile));
            }
        }
        startActivityForResult(capturePictureIntent, REQUEST_CAPTURE_PHOTO_CODE);
    }

    @Override
    public void onClick(View v) {

        // Cover source dialog: index 1 asks for CAMERA permission and opens the camera only if
        // granted, any other index opens the gallery. Comic dialog: 0, 1 and 2 open history,
        // favorite and search pickers. A logged-out user is sent to LoginActivity without a
        // result, so they must tap again after logging in.
        switch (v.getId()){

            case R.id.add_cover_iv:
            case R.id.cover_iv:
                showSelectDialog(getActivity().getResources().getStringArray(R.array.mkz_avatar_source),new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (which == 1) {
                            PermissionUtil.requestPermissions(getActivity(), new PermissionUtil.PermissionCallback() {
                                @Override
                                public void onResult(Boolean granted) {
                                    if (granted) {
                                        openCameraIntent();
                                    } else {
                                        Context ctx = getActivity();
                                        DialogUtils.showCommonDialog(getActivity(), ctx.getString(R.string.mkz_no_camera_permission_title), ctx.getString(R.string.mkz_no_camera_permission_tip),
                                                false, getActivity().getString(R.string.mkz_i_know), ctx.getString(R.string.mkz_cancel), null, null);
                                    }
                                }
                            }, new String[]{android.Manifest.permission.CAMERA});
                        } else {
                            pickImageFromGallery();
                        }

                    }
                });
                break;
            case R.id.add_comic_ll:
                showSelectDialog(getActivity().getResources().getStringArray(R.array.mkz_add_relative_comic), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            Log.d("mkz_log","从我的历史中添加");
                            if(UserManager.getInstance().isLoggedIn()){
                                startActivityForResult(AddBookComicFromHistoryActivity.createIntent(getActivity()), RESULT_CODE_FROM_ADD_HISTORY_COMIC_ACTIVITY);
                            }else{
                                Intent intent = new Intent(getActivity(), LoginActivity.class);
                                startActivity(intent);
                            }

                        } else if (which == 1) {
                            Log.d("mkz_log","从我的收藏中添加");
                            if(UserManager.getInstance().isLoggedIn()){
                                startActivityForResult(AddBookComicFromFavoriteActivity.createIntent(getActivity()), RESULT_CODE_FROM_ADD_FAVORITE_COMIC_ACTIVITY);
                            }else{
                                Intent intent = new Intent(getActivity(), LoginActivity.class);
                                startActivity(intent);
                            }

                        } else if (which == 2) {
                            Log.d("mkz_log","搜索添加");
                            if(UserManager.getInstance().isLoggedIn()){
                                startActivityForResult(AddBookComicFromSearchActivity.createIntent(getActivity()), RESULT_CODE_FROM_ADD_SEARCH_COMIC_ACTIVITY);
                            }else{
                                Intent intent = new Intent(getActivity(), LoginActivity.class);
                                startActivity(intent);
                            }

                        }
                    }
                });

                break;

            default:
                break;
        }


    }

    /**
     * Fixed path in the external storage root. Every crop overwrites it, and coverFile points at
     * this same file.
     */
    public File getCoverTempFile() {
        return new File(Environment.getExternalStorageDirectory(), "temp.jpg");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled pick, capture or crop leaves the earlier cover
        // and comic list unchanged. Gallery and camera results both go through cropImage; only the
        // crop result sets coverFile.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_SELECT_FILE_CODE) {
                if (data != null) {
                    cropImage(data.getData());
                }
            } else if (requestCode == REQUEST_WRITE_CODE) {
                if (data != null) {
                    // coverFile is set before decoding, so it points at the temp file even if the
                    // image can't be read. validateInput then catches an empty file by its length.
                    coverFile = getCoverTempFile();
                    Bitmap bitmap = null;
                    try {
                        bitmap = BitmapFactory.decodeStream(getActivity().getContentResolver().openInputStream(Uri.fromFile(coverFile)));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    if (bitmap != null) {
                        String path = coverFile.getPath();
                        Log.d("mkz_log", "CropImage Path = " + path + "  CropImage Length= " + coverFile.length());
                        Bitmap image = BitmapFactory.decodeFile(path);
                        DisplayMetrics dm = new DisplayMetrics();
                        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                        int screenWidth = dm.widthPixels;
                        // Wider images are scaled to the screen width, keeping the aspect ratio.
                        // Example: a 2160x1440 image on a 1080-wide screen becomes 1080x720, since
                        // 1440*1080/2160 = 720.
                        if (image.getWidth() <= screenWidth) {
                            coverImageView.setImageBitmap(image);
                        } else {
                            image = Bitmap.createScaledBitmap(image, screenWidth, (int) (image.getHeight() * screenWidth / image.getWidth()), true);
                            coverImageView.setImageBitmap(image);
                        }
                    }
                }
            } else if (requestCode == REQUEST_CAPTURE_PHOTO_CODE) {
                handleCapturedPhoto();
            } else if(requestCode == RESULT_CODE_FROM_ADD_HISTORY_COMIC_ACTIVITY){
                Log.d("mkz_log","从我的历史中添加返回");
                if (data != null) {
                    // Each picker returns its list under its own extra key; the three lists all go
                    // through addComics.
                    List<ComicBean> comicList = (List<ComicBean>) data.getSerializableExtra("add_history_comic_list");
                    addComics(comicList);
                }

            } else if(requestCode == RESULT_CODE_FROM_ADD_FAVORITE_COMIC_ACTIVITY){
                Log.d("mkz_log","从我的收藏中添加返回");
                if (data != null) {
                    List<ComicBean> comicList = (List<ComicBean>) data.getSerializableExtra("add_favorite_comic_list");
                    addComics(comicList);
                }

            } else if(requestCode == RESULT_CODE_FROM_ADD_SEARCH_COMIC_ACTIVITY){
                Log.d("mkz_log","从搜索中添加返回");
                if (data != null) {
                    List<ComicBean> comicList = (List<ComicBean>) data.getSerializableExtra("add_search_comic_list");
                    addComics(comicList);
                }

            }
        }
    }

    /**
     * Adds comics returned from the history, favorite or search pickers. Nothing happens when
     * the incoming list is empty.
     */
    private void addComics(final List<ComicBean> comics){

        if(!ListUtils.isEmpty(comics)){

            // The merge works on a copy, and comicList is replaced on the main thread in
            // onCompleted, so the list the adapter reads is not changed off the main thread.
            final List<ComicBean> merged = new ArrayList<>(comicList);
            final List<ComicBean> result = new ArrayList<>();
            Observable.fromCallable(new Callable<Integer>() {
                @Override
                public Integer call() throws Exception {

                    merged.addAll(comics);
                    // The merged list is passed through ListUtils2.removeDuplicates before counting, so the count used
                    // for the toast is the size after that step, not the raw sum of old and new
                    // entries.
                    List<ComicBean> deduped = ListUtils2.removeDuplicates(merged);
                    // The count is taken before the cap, so it shows whether comics were dropped.
                    // Example: 45 existing plus 10 new with no duplicates gives 55, which is over
                    // 50, so the list is cut and the max-count toast shows. 30 plus 10 gives 40
                    // and the success toast.
                    int count = deduped.size();
                    if(ListUtils.isNotEmpty(deduped) && deduped.size() > maxComicCount){
                        // The existing comics come first in merged, so the cut drops the newly
                        // added entries past position 50. subList is a view, and its entries are
                        // copied into result on the next line.
                        deduped = deduped.subList(0,maxComicCount);
                    }
                    result.addAll(deduped);

                    return count;
                }
            })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(new Subscriber<Integer>() {
                @Override
                public void onCompleted() {
                    // fromCallable emits onNext before onCompleted, so the toast shows first, then
                    // comicList is replaced with the new list and handed to the adapter again.
                    comicList = result;
                    adapter.setItems(comicList);
                    updateComicCount();
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onError(Throwable throwable) {

                }

                @Override
                public void onNext(Integer integer) {

                    // A count of zero shows no toast.
                    if(integer != null && integer.intValue() > maxComicCount && getActivity() != null){
                        DialogUtils.showToast(getActivity(),getActivity().getString(R.string.mkz_max_add_comic_count_tip),false);
                    }
                    else if(integer != null && integer.intValue() > 0 && integer.intValue() <= maxComicCount && getActivity() != null){
                        DialogUtils.showToast(getActivity(),getActivity().getString(R.string.mkz_add_comic_success),false);
                    }

                }
            });

        }

    }

}
