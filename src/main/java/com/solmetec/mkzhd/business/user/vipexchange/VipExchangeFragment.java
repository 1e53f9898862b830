/*
 * Lets a logged-in user redeem a VIP exchange code. A logged-out user makes the host activity
 * finish in onCreate. onViewCreated binds the input and button and shows the content at once,
 * since nothing is loaded first. Pressing the button trims the input and rejects an empty value
 * with a toast. Otherwise it hides the keyboard, shows a loading dialog and sends the code with
 * the user's uid and sign through ApiManager.addExchange. The reply dismisses the dialog and
 * toasts the server message, and only a successful result finishes the activity with RESULT_OK.
 */
package com.solmetec.mkzhd.business.user.vipexchange;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import rx.functions.Action1;
import com.umeng.umzid.cache.ApiManager;
import rx.android.schedulers.AndroidSchedulers;
import com.umeng.umzid.cache.DialogUtils;
import com.umeng.umzid.cache.KeyboardUtils;
import com.umeng.umzid.cache.LoadingStateFragment;
import rx.schedulers.Schedulers;
import com.solmetec.library.base.bean.BaseResult;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.business.user.UserManager;

/**
 * 类描述：vip兑换码
 */

public class VipExchangeFragment extends LoadingStateFragment implements View.OnClickListener {

    private EditText codeInput;//兑换码输入框
    private Button submitButton;//提交按钮
    /**
     * Created per submission and dismissed in both the result and the error handler, so a reply of
     * either kind clears it.
     */
    private Dialog progressDialog;

    public static VipExchangeFragment newInstance() {
        return new VipExchangeFragment();
    }

    @Override
    protected View createContentView(ViewGroup container) {
        return LayoutInflater.from(getContext()).inflate(R.layout.mkz_fragment_vip_exchange,
                container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity is closed here so the form is not used without a uid and sign.
        if (UserManager.getInstance().isLoggedOut()) {
            getActivity().finish();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        // Goes straight to the content state because the screen has no initial request.
        showState(1);
    }

    /**
     * 初始化view 等控件
     */
    private void bindViews(View view) {
        codeInput = (EditText) view.findViewById(R.id.exchange_code_et);
        submitButton = (Button) view.findViewById(R.id.exchange_btn);
        submitButton.setOnClickListener(this);
    }

    /**
     * Left empty because there is no load that could fail and need a retry.
     */
    @Override
    protected void onRetry() {

    }

    private void submitExchangeCode() {
        // Whitespace-only input counts as empty; e.g. "   " trims to "" and only the toast is
        // shown.
        if (TextUtils.isEmpty(codeInput.getText().toString().trim())) {
            DialogUtils.showCustomToast(getActivity(), "请输入兑换码！", false);
        } else {
            KeyboardUtils.hideKeyboard(getActivity(), codeInput);
            final String code = codeInput.getText().toString().trim();
            Log.d("mkz_log", "兑换码为：" + code);
            progressDialog = DialogUtils.createLoadingDialog(getActivity(),
                    "正在兑换vip码", false, null);
            // The request runs on an IO thread and its callbacks on the main thread;
            // bindToLifecycle ties the subscription to this fragment's lifecycle.
            ApiManager.getInstance(getActivity()).addExchange(code,
                    UserManager.getInstance().getUid(), UserManager.getInstance().getSign())
                    .compose(bindToLifecycle()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1() {
                        @Override
                        public void call(Object o) {
                            handleResult((BaseResult) o);
                        }

                        public void handleResult(BaseResult baseResult) {
                            DialogUtils.dismissDialog(progressDialog);
                            DialogUtils.showCustomToast(getActivity(),
                                    baseResult.getMessage(), false);
                            // On failure the toast shows the server message and the form stays
                            // open, so the user can correct the code and resubmit.
                            if (baseResult.isSuccess()) {
                                // RESULT_OK tells a caller that started this screen for a result
                                // that the exchange succeeded.
                                getActivity().setResult(Activity.RESULT_OK, null);
                                getActivity().finish();
                            }
                        }
                    }, new Action1() {
                        @Override
                        public void call(Object o) {
                            handleError((Throwable) o);
                        }

                        // Network or parsing errors show the throwable's message; the entered code
                        // is kept for another attempt.
                        public void handleError(Throwable throwable) {
                            DialogUtils.dismissDialog(progressDialog);
                            DialogUtils.showCustomToast(getActivity(), throwable.getMessage(), false);
                        }
                    });
        }
    }

    @Override
    public void onClick(View v) {
        // Only the exchange button registers this listener; other ids fall through to default.
        switch (v.getId()) {
            case R.id.exchange_btn:
                submitExchangeCode();
                break;
            default:
                break;
        }
    }
}
