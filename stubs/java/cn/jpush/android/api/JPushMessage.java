/*
 * Only read accessors are declared, and nothing here assigns the fields.
 */
package cn.jpush.android.api;

import java.util.Set;

/**
 * Stand-in for JPush's tag/alias operation result (the JPush SDK can't be had): the operation's
 * sequence number, its error code (0 = success) and the alias or tags it concerned. The stand-in
 * push service reports no operation results, so no instance is ever made by it.
 */
public class JPushMessage {
    private int sequence;
    private int errorCode;
    private String alias;
    private Set<String> tags;

    public int getSequence() {
        return sequence;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getAlias() {
        return alias;
    }

    public Set<String> getTags() {
        return tags;
    }
}
