package com.solmetec.mkzhd.business.user;

/**
 * The login screen as SocialLoginPresenter drives it: messages, the loading dialog, the visible
 * panel (0 login, 1 register, 2 reset), the verify-code countdown and the final result.
 */
public interface UserCallback {
    void showToast(String message);

    void setStep(int step);

    void showLoading(String message);

    void dismissLoading();

    void finishWithResult(int result);

    void initHandler();

    void startCountDown(int time);
}
