/*
 * Shows a menu of actions for one comic, taken from the "comic" argument in onCreate, and sends
 * taps on the four views wired in onViewCreated to onClick. Every action first dismisses this
 * dialog. Share also logs an analytics event with the comic's title, author and label text. Vote
 * and donate open their own dialogs for a logged-in user and otherwise start the login screen.
 */
package com.solmetec.mkzhd.business.detail.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.umeng.analytics.MobclickAgent;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.base.fragment.BaseDialogFragment;
import com.solmetec.mkzhd.bean.ComicDetail;
import com.solmetec.mkzhd.business.social.share.ShareHelper;
import com.solmetec.mkzhd.business.user.LoginActivity;
import com.solmetec.mkzhd.business.user.UserManager;
import com.solmetec.mkzhd.common.utils.CommonUtils;

import java.util.HashMap;

/**
 * @category 漫画详情弹窗
 */
public class ComicDetailMoreDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Read from the "comic" argument; it stays null when no arguments were set, and then the share
     * analytics event is skipped.
     */
    private ComicDetail mComic;

    private void shareComic() {
        ShareHelper.shareComic(getActivity(), mComic);
    }

    private void openLogin() {
        Context context = getContext();
        // Starts the login screen as a new activity from the fragment's own context, so it must be
        // called while the fragment is attached.
        context.startActivity(new Intent(context, LoginActivity.class));
    }

    @Override
    public void onClick(View v) {
        // Each branch dismisses this menu before acting, so the follow-on dialog or screen
        // replaces it rather than opening on top of it.
        switch (v.getId()) {
            case R.id.iv_close:
                dismissAllowingStateLoss();
                break;
            case R.id.tv_share:
                dismissAllowingStateLoss();
                shareComic();
                // The share call above has already run with whatever mComic holds; only the
                // analytics event depends on the comic being present.
                if(mComic != null){
                    HashMap<String,String>params = new HashMap<>();
                    params.put("comicTitle",mComic.getComicName());
                    params.put("authorTitle",mComic.getAuthorName());
                    params.put("themeTitle", CommonUtils.getLabelText(mComic.getLabel()));
                    MobclickAgent.onEvent(getActivity(),"detailShare",params);
                }
                break;
            case R.id.tv_vote:
                dismissAllowingStateLoss();
                if (UserManager.getInstance().isLoggedIn()) {
                    ComicVoteDialogFragment
                            .newInstance(mComic, "detailVote")
                            .show(getFragmentManager(), "");
                } else {
                    openLogin();
                }
                break;
            case R.id.tv_donate:
                dismissAllowingStateLoss();
                if (UserManager.getInstance().isLoggedIn()) {
                    // The second argument becomes the donate dialog's source, which that dialog
                    // uses as the analytics event name when a gift is sent.
                    ComicDonateDialogFragment
                            .newInstance(mComic,"detailReward")
                            .show(getFragmentManager(), "");
                } else {
                    openLogin();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mComic = (ComicDetail) args.getSerializable("comic");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_comic_detail_more, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.tv_share).setOnClickListener(this);
        view.findViewById(R.id.tv_vote).setOnClickListener(this);
        view.findViewById(R.id.tv_donate).setOnClickListener(this);
        view.findViewById(R.id.iv_close).setOnClickListener(this);
    }
}
