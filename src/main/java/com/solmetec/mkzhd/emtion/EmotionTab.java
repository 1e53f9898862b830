/*
 * A plain, mutable record with public fields and no logic; EmotionTabAdapter reads the icon fields
 * and the selected flag whenever it binds a tab.
 */
package com.solmetec.mkzhd.emtion;

import android.graphics.drawable.Drawable;

/**
 * One tab of the emotion panel's tab row: a group of emotions shown by an icon, either a local
 * drawable or the group's cover url.
 */
public class EmotionTab {
    public String groupName;
    /** Local icon, shown while no cover url is set. */
    public Drawable iconId;
    /** Cover image of a server face group; null for the built-in emoji tab. */
    public String iconUrl;
    public boolean selected;
}
