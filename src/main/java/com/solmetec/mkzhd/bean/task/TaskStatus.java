/*
 * Parses a task status response: convert hands the "data" object to Gson, and the result reports
 * whether the task is finished and carries any award, made of an optional vip part and coupon
 * part.
 */
package com.solmetec.mkzhd.bean.task;

import android.support.annotation.Keep;

import com.umeng.umzid.cache.DebugLog;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solmetec.library.base.bean.BaseResult;
import com.solmetec.library.base.bean.ConvertData;

@Keep public class TaskStatus extends BaseResult implements ConvertData<TaskStatus> {

    /**
     * Filled from the award object inside data; vip and coupon stay null when the JSON lacks them.
     */
    public  TaskAward award;
    private int status;//1已完成

    /**
     * Without a "data" key the receiver is returned unchanged. Otherwise a new object built from
     * data's fields alone is returned.
     */
    @Override public TaskStatus convert(JsonElement element) throws Exception {
        JsonObject jsonObject = element.getAsJsonObject();
        TaskStatus taskStatus = this;
        if (jsonObject.has("data")) {
            JsonObject data = jsonObject.getAsJsonObject("data");
            Gson gson = new Gson();
            taskStatus = gson.fromJson(data, TaskStatus.class);
            DebugLog.logDebug("");
        }
        return taskStatus;
    }

    /**
     * True only for status 1. A data object without status leaves the default 0, which, like any
     * other value, means not finished.
     */
    public boolean isTaskFinish() {
        return status == 1;
    }

    @Keep public class TaskVip {

        private int vip_type;
        private int vip_num;

        public int getVip_type() {
            return vip_type;
        }

        public int getVip_num() {
            return vip_num;
        }
    }



    @Keep public class TaskCoupon {

        private int coupon_id;
        private int coupon_num;

        public int getCoupon_id() {
            return coupon_id;
        }

        public int getCoupon_num() {
            return coupon_num;
        }
    }


    /**
     * Non-static inner class, so Gson must build it as part of a TaskStatus rather than on its
     * own.
     */
    @Keep public class TaskAward {

        TaskVip vip   ;
        TaskCoupon coupon ;

        public TaskVip getVip() {
            return  vip;
        }

        public TaskCoupon getCoupon() {
            return coupon ;
        }

    }


}
