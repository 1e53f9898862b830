/*
 * Maps face ids to image URLs and groups faces for display. loadLocalFaces parses
 * assets/face1.json with Gson into localFaces and the visible groups, rebuilds groupedFaces and
 * then requests the remote config. When that arrives, remoteFaces and groups are replaced and
 * groupedFaces is rebuilt from the remote data. getFaceList prefers remoteFaces once non-empty,
 * else localFaces, loading the local file on demand. replaceFaceTags turns "[#digits]" tags into
 * <img> tags through resolveFaceUrl. All state lives on the singleton, and the remote callback
 * runs on the main thread.
 */
package com.solmetec.mkzhd.common.utils;

import android.content.Context;
import android.support.annotation.Keep;

import rx.functions.Action1;
import com.umeng.umzid.cache.ApiManager;
import rx.android.schedulers.AndroidSchedulers;
import com.umeng.umzid.cache.DebugLog;
import com.google.gson.Gson;
import rx.schedulers.Schedulers;
import com.solmetec.mkzhd.MkzApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情使用规则：以远程config为准,远程加载不成功时加载本地assets/face1.json表情包。<br>
 * 显示评论时,将文本放入FaceUtils#replaceFaceTags()方法中替换显示<br>
 */
public final class FaceUtils {

    /**
     * The holder class creates the instance the first time getInstance is called.
     */
    public static FaceUtils getInstance() {
        return FaceUtilsHolder.instance;
    }

    public FaceUtils() {

    }

    public ArrayList<Map<String, ArrayList<FaceBean>>> getGroupedFaces() {
        return groupedFaces;
    }

    public ArrayList<Group> getGroups() {
        return groups;
    }

    /**
     * Falls back to returning the key itself when no face matches; replaceFaceTags relies on that
     * equality to leave unknown tags untouched. For example, "12" with a face whose id is "12"
     * gives its url, and "99" with no match gives "99".
     */
    public String resolveFaceUrl(String key) {
        ArrayList<FaceBean> faces = getFaceList();
        String url = key;
        for (int i = 0; i < faces.size(); i++) {
            if (key.equals(faces.get(i).id)) {
                url = faces.get(i).url;
                break;
            }
        }
        return url;
    }

    /**
     * Remote data wins once it has entries; otherwise an empty local list triggers loadLocalFaces,
     * which also starts another remote request.
     */
    private ArrayList<FaceBean> getFaceList() {
        if (remoteFaces != null && remoteFaces.size() > 0) {
            return remoteFaces;
        } else {
            if (localFaces == null || localFaces.size() == 0) {
                loadLocalFaces();
            }
        }
        return localFaces;
    }

    @Keep
    public static class Group {
        public String id;
        public String title;
        public String cover;
        /**
         * Only groups whose value is exactly "1" are kept when loading local or remote data.
         */
        public String is_show;
    }

    @Keep
    public static class FaceBean {
        public String id;
        public String title;
        public String url;
        public String group_id;
    }

    @Keep
    public static class FaceResult {
        private ArrayList<Group> group;
        private ArrayList<FaceBean> list;

        public ArrayList<Group> getGroup() {
            return group;
        }

        public ArrayList<FaceBean> getList() {
            return list;
        }
    }

    private ArrayList<FaceBean> localFaces = new ArrayList<>();
    private ArrayList<FaceBean> remoteFaces = new ArrayList<>();
    public ArrayList<Group> groups = new ArrayList<>();
    /**
     * Each entry is a map with a single key, the group id, so list order follows the order of
     * groups.
     */
    public ArrayList<Map<String, ArrayList<FaceBean>>> groupedFaces = new ArrayList<>();

    private void loadRemoteFaces(Context context) {
        ApiManager.getInstance(context).getFaceConfig()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        handleResult((FaceResult) o);
                    }

                    public void handleResult(FaceResult faceBeanResult) {
                        remoteFaces = faceBeanResult.getList();
                        // groups is cleared and refilled in place, so callers holding the list
                        // returned by getGroups see the new contents.
                        groups.clear();
                        for (int i = 0; i < faceBeanResult.getGroup().size(); i++) {
                            if ("1".equals(faceBeanResult.getGroup().get(i).is_show)) {
                                groups.add(faceBeanResult.getGroup().get(i));
                            }
                        }
                        buildGroupedFaces();
                    }
                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        handleError((Throwable) o);
                    }

                    public void handleError(Throwable throwable) {

                    }
                });
    }


    /**
     * For each visible group, collects the faces whose group_id equals that group's id; faces of
     * hidden groups appear nowhere. E.g. groups [1, 2] and faces a(1), b(2), c(1) give [{1: [a,
     * c]}, {2: [b]}].
     */
    private void buildGroupedFaces() {
        groupedFaces.clear();
        ArrayList<FaceBean> faces = getFaceList();
        for (int i = 0; i < groups.size(); i++) {
            Map<String, ArrayList<FaceBean>> group = new HashMap<>();
            ArrayList<FaceBean> faceBeans = new ArrayList<>();
            for (FaceBean faceBean : faces) {
                if (faceBean.group_id.equals(groups.get(i).id)) {
                    faceBeans.add(faceBean);
                }
            }
            group.put("" + groups.get(i).id, faceBeans);
            groupedFaces.add(group);
        }
        DebugLog.logDebug("");
    }

    public void loadLocalFaces() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(MkzApplication.getInstance().getAssets()
                    .open("face1.json"), "utf-8"));
            FaceResult faceBeanResult = new Gson().fromJson(reader, FaceResult.class);
            // Gson returns null for an empty file, in which case local data and groups are left as
            // they were.
            if (faceBeanResult != null) {
                localFaces = faceBeanResult.getList();
                groups.clear();
                for (int i = 0; i < faceBeanResult.getGroup().size(); i++) {
                    if ("1".equals(faceBeanResult.getGroup().get(i).is_show)) {
                        groups.add(faceBeanResult.getGroup().get(i));
                    }
                }
                buildGroupedFaces();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The remote request starts even when reading the local file failed, so remote data can
        // still arrive.
        loadRemoteFaces(MkzApplication.getInstance());
    }

    /**
     * Matches tags of the form "[#" followed by digits and "]", e.g. "[#12]".
     */
    private final String faceIdRegex = "\\[#\\d+\\]";
    private final Pattern faceIdPattern = Pattern.compile(faceIdRegex);


    /**
     * 将原始文本中的表情标示符转换成表情
     */
    public String replaceFaceTags(String content) {
        Matcher matcher = faceIdPattern.matcher(content);
        DebugLog.logDebug("source = " + content);
        while (matcher.find()) {
            String group = matcher.group();
            // Strips the brackets and hash, turning "[#12]" into the lookup key "12".
            String realKey = group.replace("[#", "").replace("]", "");
            DebugLog.logDebug("realKey = " + realKey);
            String url = resolveFaceUrl(realKey);
            DebugLog.logDebug("url = " + url);
            if (!realKey.equals(url)) {
                // String.replace swaps every occurrence of the same tag at once; e.g. "hi[#12]"
                // becomes hi<img src="url">. The matcher keeps scanning the original text, so
                // repeated tags are simply replaced again with no effect.
                content = content.replace(group, "<img src=" + "\"" + url + "\"" + ">");
            }
        }
        DebugLog.logDebug("origin = " + content);
        return content;
    }

    private static class FaceUtilsHolder {
        static final FaceUtils instance = new FaceUtils();
    }

}
