/*
 * Holds one comic entry that Gson fills from server JSON. Several fields accept alternate keys,
 * and an entry can stand for an ad whose details sit in a nested ReadAdvert. Numbers arrive as
 * text and are parsed only in the getters, each with its own fallback, and "1" flags are read as
 * booleans. equals and hashCode key on comic_id for ordinary entries and on the ad's record id for
 * ads. compareTo instead orders by the Y value parsed from the ad's coords string.
 */
package com.solmetec.mkzhd.bean;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.solmetec.library.sensors_data_utils.XnBaseTraceInfoBean;
import com.umeng.umzid.cache.ParseUtils;
import com.solmetec.library.utils.StringUtils;

import java.io.Serializable;

@Keep
public class ComicBeanYount extends XnBaseTraceInfoBean implements Serializable, Comparable<ComicBeanYount> {
    public static final String TYPE_AUDIENCE_BOY = "1";
    public static final String TYPE_AUDIENCE_GIRL = "2";
    private String author_title;
    @SerializedName("change_time")
    protected String changeTime;
    /**
     * Gson fills this from either key, and if a payload carries both, the one parsed last wins.
     * The same holds for every field with alternate names below.
     */
    @SerializedName(value = "chapter_num", alternate = {"chapter_number"})
    private String chapter_num;
    @SerializedName(alternate = {"read_chapter_title"}, value = "chapter_title")
    private String chapter_title;
    @SerializedName("collection_count")
    protected String collectionNum;
    private String comic_id;
    private long comic_look_time;
    private int copyright;
    @SerializedName(value = "cover", alternate = {"comic_cover"})
    private String cover;
    private String description;
    private String feature;
    private String finish;
    private String frequency;
    @SerializedName("cover_lateral")
    private String coverLateral;
    /**
     * Gson or setAdvert sets this flag, and it decides which identity key equals and hashCode use.
     */
    private boolean isAdvert;
    private boolean isPriority;
    private String is_gallery;
    private String is_update;
    private long latest_start_time;
    /**
     * setComicId copies comic_id here, and no getter in this class reads it.
     */
    private String object_id;
    private String price;
    private String recom_cover;
    protected String score;
    private String theme_id;
    @SerializedName("latest_chapter_title")
    private String latestChapterTitle;
    private boolean is_first_look = false;
    /**
     * Starts as "1", so a payload without is_coupon still reads as "1" from getIs_coupon.
     */
    private String is_coupon = "1";
    private String is_limit_free;
    private String is_video;
    private String is_vip;
    @SerializedName(value = "title", alternate = {"comic_title"})
    private String comicName;
    @SerializedName(value = "page_id", alternate = {"read_page_id"})
    private String lastPageId;
    @SerializedName(value = "chapter_id", alternate = {"read_chapter_id"})
    private String lastReadChapterId;
    @SerializedName(value = "read_chapter_num", alternate = {"read_chapter_number"})
    private String lastReadChapterNum;
    @SerializedName(value = "read_count", alternate = {"chapter_read_count"})
    protected String readCount;
    @SerializedName("read_time")
    private long read_time;
    @SerializedName(value = "status", alternate = {"comic_status"})
    public String status;
    @SerializedName("amount")
    private String ticketNum;
    public String play_rank;
    public String type;
    public long view_count;
    private String rankTop;
    /**
     * Starts as "1", so isReadCard is true unless the payload sends another value.
     */
    private String is_read_card = "1";
    /**
     * Starts as an empty instance so the coordinate getters and compareTo have an object to read.
     * Its coords is then null, which makes both coordinates -1.
     */
    private ReadAdvert readAdvert = new ReadAdvert();
    public static final String DEFAULT_PAGE_ID = "0";
    private String is_ad = "";

    /**
     * isFinish tests the finish string against "2", the text form of TYPE_FINISH_END.
     */
    public static final int TYPE_FINISH_DEFAULT = 0;
    public static final int TYPE_FINISH_SERIALIZE = 1;//连载
    public static final int TYPE_FINISH_END = 2;//完结

    /**
     * Compares the raw type text, so only exactly "2" or "3" passes. getType instead parses the
     * same field to an int with 0 as fallback.
     */
    public boolean canShowPage() {
        return TextUtils.equals(this.type, "2") || TextUtils.equals(this.type, "3");
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ComicBeanYount) {
            ComicBeanYount temp = (ComicBeanYount) o;
            // For ordinary entries, only this side's comic_id must be non-empty. Two such beans
            // with comic_id "42" are then equal whatever their other fields hold.
            if (!temp.isAdvert() && !this.isAdvert() && !TextUtils.isEmpty(comic_id)) {
                return comic_id.equals(temp.comic_id);
            } else if (temp.isAdvert() && this.isAdvert() && TextUtils.isEmpty(comic_id)) {
                if (readAdvert != null && !TextUtils.isEmpty(readAdvert.getRecord_id()) && temp.readAdvert != null) {
                    return readAdvert.getRecord_id().equals(temp.readAdvert.getRecord_id());
                }
            }
        }
        // Every other case, including a pair of one ad and one ordinary entry, falls back to the
        // superclass equality.
        return super.equals(o);
    }

    public String getAuthorName() {
        return author_title;
    }

    /**
     * Parses the stored text, passing 0 as the fallback argument to ParseUtils.parseLongOr. The
     * other parsing getters follow this pattern with their own fallbacks.
     */
    public long getChangeTime() {
        return ParseUtils.parseLongOr(changeTime, 0L);
    }

    public String getChapterNum() {
        return chapter_num;
    }

    public String getChapterTitle() {
        return chapter_title;
    }

    public int getCollectionNum() {
        return ParseUtils.parseIntOr(collectionNum, 0);
    }

    /**
     * Returns "" instead of null, unlike the raw field that equals and hashCode read.
     */
    public String getComicId() {
        return comic_id == null ? "" : comic_id;
    }

    public String getComicName() {
        return comicName;
    }

    public long getComic_look_time() {
        return comic_look_time;
    }

    /**
     * Takes the first comma-separated number of the ad's coords, so "120,340" gives 120, and null
     * or empty coords give -1. Each part goes through Integer.parseInt, so a part such as " 340"
     * or "a" throws NumberFormatException.
     */
    public int getCoordinateX() {
        if (TextUtils.isEmpty(readAdvert.getCoords())) {
            return -1;
        }
        String arrays[] = readAdvert.getCoords().split(",");
        int positions[] = new int[arrays.length];
        for (int i = 0; i < arrays.length; i++) {
            positions[i] = Integer.parseInt(arrays[i]);
        }
        if (positions != null && positions.length >= 1) {
            return positions[0];
        }
        return -1;
    }

    /**
     * Parses like getCoordinateX but takes the second number: "120,340" gives 340, while a single
     * value such as "120" gives -1.
     */
    public int getCoordinateY() {
        if (TextUtils.isEmpty(readAdvert.getCoords())) {
            return -1;
        }
        String arrays[] = readAdvert.getCoords().split(",");
        int positions[] = new int[arrays.length];
        for (int i = 0; i < arrays.length; i++) {
            positions[i] = Integer.parseInt(arrays[i]);
        }
        if (positions != null && positions.length >= 2) {
            return positions[1];
        }
        return -1;
    }

    public int getCopyright() {
        return copyright;
    }

    public String getCover() {
        return cover;
    }

    public String getCoverLateral() {
        return coverLateral;
    }

    public String getDescription() {
        return description;
    }

    public String getFeature() {
        return feature;
    }

    public String getIs_ad() {
        return is_ad;
    }

    public String getIs_coupon() {
        return is_coupon;
    }

    public String getIs_gallery() {
        return is_gallery;
    }

    public String getIs_limit_free() {
        return is_limit_free;
    }

    public String getIs_read_card() {
        // Null or empty comes back as "", never null.
        if (TextUtils.isEmpty(is_read_card)) {
            return "";
        }
        return is_read_card;
    }

    public String getIs_video() {
        return is_video;
    }

    public String getIs_vip() {
        return is_vip;
    }

    public String getLabel() {
        return theme_id;
    }

    public String getLastChapterTitle() {
        return latestChapterTitle;
    }

    /**
     * In effect returns the field as stored: a value equal to DEFAULT_PAGE_ID comes back as the
     * constant, and anything else, null included, comes back unchanged.
     */
    public String getLastPageId() {
        if (!DEFAULT_PAGE_ID.equals(lastPageId)) {
            return lastPageId;
        }
        return DEFAULT_PAGE_ID;
    }

    /**
     * Reads the same field as getLastReadChapterNum, which setLastReadChapter writes.
     */
    public String getLastReadChapter() {
        return lastReadChapterNum;
    }

    public String getLastReadChapterId() {
        return lastReadChapterId;
    }

    public String getLastReadChapterNum() {
        return lastReadChapterNum;
    }

    public long getLatest_start_time() {
        return latest_start_time;
    }

    public String getPlay_rank() {
        return play_rank;
    }

    /**
     * An unset or empty price is reported as "-1".
     */
    public String getPrice() {
        if (TextUtils.isEmpty(price)) {
            return "-1";
        }
        return price;
    }

    public String getRankTop() {
        return rankTop;
    }

    public ReadAdvert getReadAdvert() {
        return readAdvert;
    }

    public long getReadCount() {
        return ParseUtils.parseLongOr(readCount, 0L);
    }

    public long getReadTime() {
        return read_time;
    }

    public String getRecommendCover() {
        return recom_cover;
    }

    public int getScore() {
        return ParseUtils.parseIntOr(score, 0);
    }

    /**
     * Unlike getScore, which parses the score, this keeps the server text and maps null to "".
     */
    public String getScoreString() {
        return TextUtils.isEmpty(score) ? "" : score;
    }

    /**
     * Passes 1 as the fallback, unlike the 0 that the other parsing getters use.
     */
    public int getStatus() {
        return ParseUtils.parseIntOr(status, 1);
    }

    public String getThemeId() {
        return theme_id;
    }

    public int getTicketNum() {
        return ParseUtils.parseIntOr(ticketNum, 0);
    }

    public int getType() {
        return ParseUtils.parseIntOr(type, 0);
    }

    public long getView_count() {
        return view_count;
    }

    /**
     * True only for exactly "1". resetHasUpdate clears it by storing "0".
     */
    public boolean hasUpdate() {
        return TextUtils.equals(is_update, "1");
    }

    /**
     * Uses the ad record id for ads and comic_id otherwise. When that id is empty, it uses the
     * superclass hash, in the same cases where equals uses the superclass equality.
     */
    @Override
    public int hashCode() {
        if (!isAdvert()) {
            return TextUtils.isEmpty(comic_id) ? super.hashCode() : comic_id.hashCode();
        }
        if (TextUtils.isEmpty(comic_id) && readAdvert != null && !TextUtils.isEmpty(readAdvert.getRecord_id())) {
            return readAdvert.getRecord_id().hashCode();
        }
        return super.hashCode();
    }

    public boolean isAdvert() {
        return isAdvert;
    }

    public boolean isFinish() {
        return "2".equals(finish);
    }

    public boolean isGallery() {
        // Treats a value that StringUtils.isEmpty reports as empty the same as "1", so a payload
        // without is_gallery counts as a gallery.
        return StringUtils.isEmpty(is_gallery) || "1".equals(is_gallery);
    }

    /**
     * True only for exactly "1". The emptiness check just returns false early, as in isVip.
     */
    public boolean isLimitFree() {
        if (TextUtils.isEmpty(is_limit_free)) {
            return false;
        }
        return "1".equals(is_limit_free);
    }


    public boolean isPriority() {
        return isPriority;
    }

    public boolean isReadCard() {
        return "1".equals(getIs_read_card());
    }

    public boolean isVideo() {
        return TextUtils.equals(is_video, "1");
    }

    public boolean isVip() {
        if (TextUtils.isEmpty(is_vip)) {
            return false;
        }
        return "1".equals(is_vip);
    }

    public boolean is_first_look() {
        return is_first_look;
    }

    public void resetHasUpdate() {
        is_update = "0";
    }

    public void setAdvert(boolean advert) {
        isAdvert = advert;
    }

    public void setAuthorTitle(String author_title) {
        this.author_title = author_title;
    }

    public void setChapterNum(String chapter_num) {
        this.chapter_num = chapter_num;
    }

    public void setChapterTitle(String chapter_title) {
        this.chapter_title = chapter_title;
    }

    /**
     * Also copies the id into object_id. Gson writes fields directly and skips this setter, so
     * parsed beans take object_id from their own JSON key.
     */
    public void setComicId(String comic_id) {
        this.comic_id = comic_id;
        this.object_id = comic_id;
    }

    public void setComicName(String comicName) {
        this.comicName = comicName;
    }

    public void setComic_look_time(long comic_look_time) {
        this.comic_look_time = comic_look_time;
    }

    public void setCopyright(int copyright) {
        this.copyright = copyright;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setCoverLateral(String coverLateral) {
        this.coverLateral = coverLateral;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFeature(String feature) {
        this.feature = feature;
    }

    public void setFinish(String finish) {
        this.finish = finish;
    }

    public void setIs_ad(String is_ad) {
        this.is_ad = is_ad;
    }

    public void setIs_coupon(String is_coupon) {
        this.is_coupon = is_coupon;
    }

    public void setIs_first_look(boolean is_first_look) {
        this.is_first_look = is_first_look;
    }

    public void setIs_gallery(String is_gallery) {
        this.is_gallery = is_gallery;
    }

    public void setIs_limit_free(String is_limit_free) {
        this.is_limit_free = is_limit_free;
    }

    public void setIs_video(String is_video) {
        this.is_video = is_video;
    }

    public void setIs_vip(String is_vip) {
        this.is_vip = is_vip;
    }

    public void setLastChapterTitle(String latestChapterTitle) {
        this.latestChapterTitle = latestChapterTitle;
    }

    public void setLastPageId(String lastPageId) {
        this.lastPageId = lastPageId;
    }

    public void setLastReadChapter(String lastReadChapterNum) {
        this.lastReadChapterNum = lastReadChapterNum;
    }

    public void setLastReadChapterId(String lastReadChapterId) {
        this.lastReadChapterId = lastReadChapterId;
    }

    public void setLatest_start_time(long latest_start_time) {
        this.latest_start_time = latest_start_time;
    }

    public void setPlay_rank(String play_rank) {
        this.play_rank = play_rank;
    }

    public void setPriority(boolean priority) {
        isPriority = priority;
    }

    public void setRankTop(String rankTop) {
        this.rankTop = rankTop;
    }

    public void setReadAdvert(ReadAdvert readAdvert) {
        this.readAdvert = readAdvert;
    }

    public void setReadCount(String read_count) {
        this.readCount = read_count;
    }

    public void setReadTime(long read_time) {
        this.read_time = read_time;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTheme_id(String theme_id) {
        this.theme_id = theme_id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setView_count(long view_count) {
        this.view_count = view_count;
    }

    /**
     * Orders by subtracting the Y coordinates: 340 against 120 gives 220, so this bean sorts after
     * the other. Beans without coords count as -1 and sort before any with a Y of 0 or more.
     */
    @Override
    public int compareTo(@NonNull ComicBeanYount another) {
        return this.getCoordinateY() - another.getCoordinateY();
    }
}
