package cn.jpush.android.api;

/**
 * Stand-in for JPush's tag/alias operation result (the JPush SDK can't be had). The stand-in push
 * service reports no operation results, so no instance is ever made.
 */
public class JPushMessage {
}
