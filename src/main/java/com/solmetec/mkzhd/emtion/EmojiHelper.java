/*
 * Holds static emoji lookup maps and reads the list of emoji names from the app's assets.
 * lookupEmojiCode resolves a text value to a code only for type 2, through emojiMap, and
 * loadEmojiNames parses the asset emoji.json as a JSON array of strings.
 */
package com.solmetec.mkzhd.emtion;

import android.content.Context;

import com.umeng.umzid.cache.DebugLog;
import android.support.v4.util.ArrayMap;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;

public class EmojiHelper {

    //emotion系统表情
    public static final int[] emojiTypes = {1};

    /**
     * Static and shared by every caller. Nothing in this class fills either map, so lookups see
     * only what other code has put in.
     */
    public static ArrayMap<String, Integer> systemEmojiMap = new ArrayMap<>();
    public static ArrayMap<String, Integer> emojiMap = new ArrayMap<>();

    //仅类型2有对应的表情映射，其余返回-1
    public static int lookupEmojiCode(int type, String emojiValue) {
        Integer result;
        switch (type) {
            case 2:
                result = EmojiHelper.emojiMap.get(emojiValue);
                break;
            default:
                result = null;
                DebugLog.logDebug("the emojiMap is null!! Handle Yourself ");
                break;
        }
        // Unknown types and values missing from emojiMap both leave result null, and both become
        // -1 here rather than failing on unboxing. For example, (2, unmapped value) and (1,
        // anything) both return -1.
        return result == null ? -1 : result;
    }

    public static String[] loadEmojiNames(Context c) {
        InputStream is;
        String names[] = null;
        BufferedReader reader = null;
        try {
            is = c.getAssets().open("emoji.json");
            StringBuffer sb = new StringBuffer();
            reader = new BufferedReader(new InputStreamReader(is));
            String line = "";
            while ((line = reader.readLine()) != null) {
                // Lines are joined again with CRLF. The JSON parser treats these separators as
                // whitespace, so they do not change the parsed array.
                sb.append(line).append("\r\n");
            }
            JSONArray jsonObject = new JSONArray(sb.toString());
            // An empty array leaves names null, which is the same return as a read or parse
            // failure, so callers must handle null.
            if (jsonObject != null && jsonObject.length() > 0) {
                names = new String[jsonObject.length()];
                for (int i = 0; i < jsonObject.length(); i++) {
                    names[i] = jsonObject.optString(i);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing the reader also closes the asset stream it wraps. If open() itself threw,
            // reader is still null and nothing is closed.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return names;
    }
}
