/*
 * Model side of the avatar contract. It turns a local image file into a multipart form upload and
 * forwards profile edits, both through ApiManager with the current uid and sign taken from
 * UserManager. Each method builds its request and returns the observable, leaving subscription and
 * threading to the caller.
 */
package com.solmetec.mkzhd.business.user.center;

import android.content.Context;
import android.webkit.MimeTypeMap;

import com.umeng.umzid.cache.ApiManager;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import rx.Observable;
import com.solmetec.library.base.bean.BaseResult;
import com.solmetec.mkzhd.bean.UploadImageResult;
import com.solmetec.mkzhd.business.user.UserManager;

import java.io.File;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class AvatarUploadRepository implements AvatarUploadContract.Model {

    private Context context;
    private UserManager userManager;

    public AvatarUploadRepository(Context context) {
        this.context = context;
        this.userManager = UserManager.getInstance();
    }

    @Override
    public Observable<UploadImageResult> uploadAvatar(File file) {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        // The extension is taken from the path; if it is unknown, a generic binary type
        // is passed to MediaType.parse instead.
        String fileExt = MimeTypeMap.getFileExtensionFromUrl(file.getPath());
        // Lowercasing with Locale.ROOT maps an extension such as JPG the same as jpg, whatever the
        // device locale.
        String mimeType = mimeTypeMap.getMimeTypeFromExtension(fileExt.toLowerCase(Locale.ROOT));
        if (mimeType == null) {
            mimeType = "application/octet-stream";
        }
        builder.setType(MultipartBody.FORM);
        // The file is sent under the form field image with its own file name, and OkHttp reads its
        // bytes from disk when the body is written.
        builder.addFormDataPart("image", file.getName(), RequestBody.create(MediaType
                .parse(mimeType), file));
        // A TreeMap keeps the keys sorted, so sign comes before uid whenever the map is iterated.
        Map<String, String> params = new TreeMap<>();
        params.put("sign", userManager.getSign());
        params.put("uid", userManager.getUid());

        return ApiManager.getInstance(context).uploadImage("https://member.example/user/avatar/upload/",
                builder.build(), params);
    }

    @Override
    public Observable<BaseResult> updateUserInfo(Map<String, String> params) {
        // Sends the caller's params together with uid and sign; which profile fields params holds
        // is up to the caller.
        return ApiManager.getInstance(this.context)
                .updateUser(this.userManager.getUid(), this.userManager.getSign(), params);
    }
}
