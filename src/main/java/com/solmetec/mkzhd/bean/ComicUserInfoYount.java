/*
 * Holds counts, rankings and "1" flags read from the "data" object of a JSON response, which
 * convert unpacks together with the response's code and message. Count getters report empty or
 * negative text as "0", and flag getters compare with "1".
 */
package com.solmetec.mkzhd.bean;

import android.support.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solmetec.library.base.bean.BaseResult;
import com.solmetec.library.base.bean.ConvertData;
import com.solmetec.library.utils.StringUtils;

import java.io.Serializable;

@Keep
public class ComicUserInfoYount extends BaseResult implements ConvertData<ComicUserInfoYount>, Serializable {

    private String activity_ranking;
    /**
     * 活动积分
     */
    private String activity_value;
    private long comic_look_time;
    /**
     * 是否自动购买
     */
    private String is_auto_buy;
    /**
     * 是否有收藏
     */
    private String is_collection;
    private String play;
    /**
     * 当前漫画总排名
     */
    private String play_ranking;
    private String play_ranking_week;
    private long score_time;
    private String scrore_value;
    /**
     * 当前总票数
     */
    private String vote;
    /**
     * 用户所有漫画月票数
     */
    private int vote_month;
    /**
     * 当前漫画月票排名
     */
    private String vote_ranking;
    /**
     * 当月总月票排名
     */
    private int vote_ranking_month;
    /**
     * 当周总月票排名
     */
    private String vote_ranking_week;


    public String getActivity_ranking() {
        return activity_ranking;
    }

    /**
     * Empty or negative text becomes "0", so "-5" gives "0" and "12" gives "12". Integer.valueOf
     * throws NumberFormatException on text that is not an integer. getPlay and getVote clamp the
     * same way.
     */
    public String getActivity_value() {
        if (StringUtils.isEmpty(activity_value) || Integer.valueOf(activity_value) < 0) {
            return "0";
        }
        return activity_value;
    }

    public String getPlay() {
        if (StringUtils.isEmpty(play) || Integer.valueOf(play) < 0) {
            return "0";
        }
        return play;
    }

    public String getPlay_ranking() {
        return play_ranking;
    }

    public String getPlay_ranking_week() {
        return play_ranking_week;
    }

    public String getVote() {
        if (StringUtils.isEmpty(vote) || Integer.valueOf(vote) < 0) {
            return "0";
        }
        return vote;
    }

    public int getVote_month() {
        return vote_month;
    }

    public String getVote_ranking() {
        return vote_ranking;
    }

    public int getVote_ranking_month() {
        return vote_ranking_month;
    }

    public String getVote_ranking_week() {
        return vote_ranking_week;
    }

    /**
     * True only for exactly "1". isMyFavorite reads is_collection the same way.
     */
    public boolean isAutoBuy() {
        return "1".equals(is_auto_buy);
    }

    public boolean isMyFavorite() {
        return "1".equals(is_collection);
    }

    public void setActivity_ranking(String activity_ranking) {
        this.activity_ranking = activity_ranking;
    }

    public void setActivity_value(String activity_value) {
        this.activity_value = activity_value;
    }

    public void setIs_collection(String is_collection) {
        this.is_collection = is_collection;
    }

    public void setPlay(String play) {
        this.play = play;
    }

    public void setPlay_ranking(String play_ranking) {
        this.play_ranking = play_ranking;
    }

    public void setVote(String vote) {
        this.vote = vote;
    }

    public void setVote_ranking(String vote_ranking) {
        this.vote_ranking = vote_ranking;
    }

    /**
     * A missing or JSON null "code" or "message" is read as null. When "data" exists, a new
     * instance is parsed from it and stamped with code and message. Otherwise this instance is
     * stamped and returned with its fields unchanged.
     */
    @Override
    public ComicUserInfoYount convert(JsonElement response) throws Exception {
        // getAsJsonObject throws IllegalStateException when the response is not a JSON object, and
        // convert passes that on to its caller.
        JsonObject obj = response.getAsJsonObject();
        String code = obj.has("code") && !obj.get("code").isJsonNull() ? obj.get("code").getAsString() : null;
        String message = obj.has("message") && !obj.get("message").isJsonNull() ? obj.get("message").getAsString() : null;
        if (obj.has("data")) {
            // "data" must be an object. JSON null or a primitive there throws
            // IllegalStateException instead of taking the else branch.
            JsonObject data = obj.get("data").getAsJsonObject();
            // A fresh Gson parses only the data object, so fields missing from it keep their Java
            // defaults of 0 or null.
            ComicUserInfoYount userInfo = new Gson().fromJson(data, ComicUserInfoYount.class);
            userInfo.setMessage(message);
            userInfo.setCode(code);
            return userInfo;
        } else {
            // Changes the receiver itself, so any caller already holding it sees the new code and
            // message.
            setCode(code);
            setMessage(message);
            return this;
        }
    }
}
