package com.solmetec.mkzhd.bean.update;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.umeng.umzid.cache.vl;
import com.umeng.umzid.cache.vo;
import com.solmetec.library.base.bean.BaseResult;
import com.solmetec.library.base.bean.ConvertData;

/**
 * Parsed from the update-check response by convert(); every field stays null or zero when the
 * matching JSON key is absent.
 */
@Keep
public class AppUpdateInfo extends BaseResult implements ConvertData<AppUpdateInfo> {

    private String is_latest;
    private String is_update;
    private String latestVersionName;
    private String downloadUrl;
    private String updateLog;
    private long updateTime;

    private vo meetConditionJson;

    private String currentVersionName;

    public vo getMeetConditionJson() {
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
    public AppUpdateInfo convert(vl jsonElement) throws Exception {
        vo object = jsonElement.k();
        setCode(object.b("code").b());
        setMessage(object.b("message").b());
        // Without a "data" object only code and message are set, so isLatest, isForceUdpate and
        // showUpdate all return false.
        if (object.a("data")) {
            vo dataObject = object.b("data").k();
            is_latest = dataObject.b("is_latest").b();
            is_update = dataObject.b("is_update").b();
            // "latest_data" takes precedence; "gated_data" is read only when it is missing, and
            // only that branch sets meetConditionJson.
            if (dataObject.a("latest_data")){
                vo latestDataObject = dataObject.b("latest_data").k();
                latestVersionName = latestDataObject.b("version").b();
                downloadUrl = latestDataObject.b("download_link").b();
                updateLog = latestDataObject.b("description").b();
            } else if (dataObject.a("gated_data")){
                vo latestDataObject = dataObject.b("gated_data").k();
                latestVersionName = latestDataObject.b("version").b();
                downloadUrl = latestDataObject.b("download_link").b();
                updateLog = latestDataObject.b("description").b();
                meetConditionJson = latestDataObject.b("meet_condition").k();
            }
        }
        // Fills and returns this same instance rather than a new object.
        return this;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    /**
     * Only "1" means a forced update; null or any other value gives false.
     */
    public boolean isForceUdpate(){
        return TextUtils.equals(is_update, "1");
    }

    /**
     * Only "0" gives true, so a missing is_update shows no prompt at all.
     */
    public boolean showUpdate(){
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
