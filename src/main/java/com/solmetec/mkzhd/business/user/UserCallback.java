package com.solmetec.mkzhd.business.user;

/**
 * Callback for user operations, reporting start, error, success and finish.
 */
public interface UserCallback {
    void onStart();

    void onError(int code);

    void onSuccess(String userMessage);

    void onFinish();

    void onStatusChanged(int resultCode);

    void onMessage(String message);

    void onResult(int resultCode);
}
