/*
 * Describes a start-up advert: its display rules, its time window and a list of content entries,
 * each with its own URL, type and action. Identifiers, titles and URLs are returned as stored, and
 * only the skip flag is turned into a boolean. Both the outer class and AdContent implement
 * Serializable, so an instance and its content entries can go through Java serialization; this
 * also needs the List object held in content to be serializable.
 */
package com.solmetec.mkzhd.bean;

import android.support.annotation.Keep;

import com.umeng.umzid.cache.ParseUtils;

import java.io.Serializable;
import java.util.List;

/**
 * Numeric and time fields are kept as text and converted through ParseUtils.a on read, with 0 or 0L as
 * the fallback.
 */
@Keep
public class StartAdvert implements Serializable {
    private String id;
    private String title;
    private String type;
    private String is_skip;
    private String skip_title;
    private String show_time;
    private String show_count;
    private List<AdContent> content;
    private String status;
    private String create_time;
    private String update_time;
    private String start_time;
    private String end_time;
    private String is_show_logo;
    private String logo_url;
    private String action_url;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    /**
     * True only for the exact text "1"; "1".equals is null-safe, so a missing is_skip means not
     * skippable.
     */
    public boolean isSkip() {
        return "1".equals(is_skip);
    }

    public String getSkipTitle() {
        return skip_title;
    }

    public int getShowTime() {
        return ParseUtils.parseIntOr(show_time, 0);
    }

    public int getShowCount() {
        return ParseUtils.parseIntOr(show_count, 0);
    }

    public List<AdContent> getContent() {
        return content;
    }

    public long getCreateTime() {
        return ParseUtils.parseLongOr(create_time, 0L);
    }

    public long getUpdateTime() {
        return ParseUtils.parseLongOr(update_time, 0L);
    }

    public long getStartTime() {
        return ParseUtils.parseLongOr(start_time, 0L);
    }

    public long getEndTime() {
        return ParseUtils.parseLongOr(end_time, 0L);
    }

    /**
     * Unlike isSkip, this returns is_show_logo as raw text, so callers must do their own
     * comparison.
     */
    public String getIsShowLogo() {
        return is_show_logo;
    }

    public String getLogoUrl() {
        return logo_url;
    }

    public String getAction_url() {
        return action_url;
    }

    /**
     * One entry of the content list; all four fields are read-only text.
     */
    @Keep
    public static class AdContent implements Serializable {
        private String url;
        private String type;
        private String action_url;
        private String action_type;

        public String getUrl() {
            return url;
        }

        public String getType() {
            return type;
        }

        public String getActionUrl() {
            return action_url;
        }

        public String getActionType() {
            return action_type;
        }

    }
}
