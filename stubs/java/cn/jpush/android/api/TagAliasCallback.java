package cn.jpush.android.api;

import java.util.Set;

/**
 * Stand-in for JPush's tag/alias result callback (the JPush SDK can't be had).
 */
public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}
