/*
 * Turns the JSON reply of an app update check into one object: convert stores code and message,
 * reads the update flags from "data", and reads version, link and notes from either "latest_data"
 * or "gated_data". The accessors then read the stored flag strings, so they only mean something
 * after convert has run. The update time and the current version name are never read from JSON and
 * come only through their setters.
 */
package com.solmetec.mkzhd.bean.update;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solmetec.library.base.bean.BaseResult;
import com.solmetec.library.base.bean.ConvertData;

@Keep
public class AppUpdateInfo extends BaseResult implements ConvertData<AppUpdateInfo> {

    /**
     * Raw flag strings from "data"; the accessors compare them with "1" or "0" and do not parse
     * them as numbers.
     */
    private String is_latest;
    private String is_update;
    private String latestVersionName;
    private String downloadUrl;
    private String updateLog;
    /**
     * Stays 0 unless setUpdateTime is called, because convert never sets it.
     */
    private long updateTime;

    /**
     * Set only when the reply carries "gated_data"; it stays null for a "latest_data" reply.
     */
    private JsonObject meetConditionJson;

    private String currentVersionName;

    public JsonObject getMeetConditionJson() {
        return meetConditionJson;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setLatestVersionName(String latestVersionName) {
        this.latestVersionName = latestVersionName;
    }

    public void setUpdateLog(String updateLog) {
        this.updateLog = updateLog;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getCurrentVersionName() {
        return currentVersionName;
    }

    public void setCurrentVersionName(String currentVersionName) {
        this.currentVersionName = currentVersionName;
    }

    @Override
    public AppUpdateInfo convert(JsonElement jsonElement) throws Exception {
        JsonObject object = jsonElement.getAsJsonObject();
        setCode(object.get("code").getAsString());
        setMessage(object.get("message").getAsString());
        // With no "data", both flags stay null, so isForceUdpate, showUpdate and isLatest all
        // return false.
        if (object.has("data")) {
            JsonObject dataObject = object.get("data").getAsJsonObject();
            is_latest = dataObject.get("is_latest").getAsString();
            is_update = dataObject.get("is_update").getAsString();
            // If both blocks are present, "latest_data" wins and "gated_data" is ignored.
            if (dataObject.has("latest_data")){
                JsonObject latestDataObject = dataObject.get("latest_data").getAsJsonObject();
                latestVersionName = latestDataObject.get("version").getAsString();
                downloadUrl = latestDataObject.get("download_link").getAsString();
                updateLog = latestDataObject.get("description").getAsString();
            } else if (dataObject.has("gated_data")){
                JsonObject latestDataObject = dataObject.get("gated_data").getAsJsonObject();
                latestVersionName = latestDataObject.get("version").getAsString();
                downloadUrl = latestDataObject.get("download_link").getAsString();
                updateLog = latestDataObject.get("description").getAsString();
                meetConditionJson = latestDataObject.get("meet_condition").getAsJsonObject();
            }
        }
        return this;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public boolean isForceUdpate(){
        // TextUtils.equals handles null, so a missing flag gives false instead of an exception.
        return TextUtils.equals(is_update, "1");
    }

    public boolean showUpdate(){
        // Only the exact string "0" counts, so a null or any third value makes both this and
        // isForceUdpate false.
        return TextUtils.equals(is_update,"0");
    }

    public boolean isLatest() {
        return TextUtils.equals(is_latest, "1");
    }

    public String getLatestVersionName() {
        return latestVersionName;
    }

    public String getUpdateLog() {
        return updateLog;
    }

    public long getUpdateTime() {
        return updateTime;
    }
}
