/*
 * Parses the fund answer's envelope itself in convert, taking code and message from the top level
 * and the fund fields from data. copyTo moves fund values into another instance.
 */
package com.solmetec.mkzhd.bean;

import android.support.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solmetec.library.base.bean.BaseResult;
import com.solmetec.library.base.bean.ConvertData;

/**
 * The user's funds from user/funds/info/: gold, monthly tickets, read tickets and VIP state.
 */
@Keep
public class UserFundInfo extends BaseResult implements ConvertData<UserFundInfo> {
    private long gold;
    private long ticket;
    private int read_ticket_count;
    private String is_vip;
    private long vip_end_time;

    /**
     * Copies only the five fund fields; the target keeps its own code and message.
     */
    public void copyTo(UserFundInfo info) {
        info.gold = gold;
        info.ticket = ticket;
        info.read_ticket_count = read_ticket_count;
        info.is_vip = is_vip;
        info.vip_end_time = vip_end_time;
    }

    @Override
    public UserFundInfo convert(JsonElement element) throws Exception {
        // Throws if the element is not a JSON object, which convert declares as an Exception.
        JsonObject obj = element.getAsJsonObject();
        // If data is missing, null or not an object, the result is an instance with defaults: zero
        // counts and a null VIP flag.
        UserFundInfo result = obj.has("data") && obj.get("data").isJsonObject()
                ? new Gson().fromJson(obj.get("data"), UserFundInfo.class) : new UserFundInfo();
        // Code and message become text, or null when absent or JSON null; a numeric code comes
        // back in its string form.
        result.setCode(obj.has("code") && !obj.get("code").isJsonNull() ? obj.get("code").getAsString() : null);
        result.setMessage(obj.has("message") && !obj.get("message").isJsonNull() ? obj.get("message").getAsString() : null);
        return result;
    }

    public long getGold() {
        return gold;
    }

    public void setGold(long gold) {
        this.gold = gold;
    }

    public long getTicket() {
        return ticket;
    }

    public void setTicket(long ticket) {
        this.ticket = ticket;
    }

    public int getReadTicketCount() {
        return read_ticket_count;
    }

    public void setReadTicketCount(int readTicketCount) {
        this.read_ticket_count = readTicketCount;
    }

    public String getIsVip() {
        return is_vip;
    }

    public void setIsVip(String isVip) {
        this.is_vip = isVip;
    }

    public boolean isVip() {
        // True only for exactly "1"; null or any other text gives false.
        return "1".equals(is_vip);
    }

    public long getVipEndTime() {
        return vip_end_time;
    }

    public void setVipEndTime(long vipEndTime) {
        this.vip_end_time = vipEndTime;
    }
}
