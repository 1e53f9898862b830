/*
 * Hosts the comment list for one comic in a toolbar screen. createIntent packs the comic id and a
 * count. onCreate shows the count as a badge, mounts a CommentListFragment for the comic, and
 * updates the title from the fragment's count callback. For a logged-in user it also fetches that
 * user's like records for the comic and stores them in CommentLikeCache. Activity results are
 * forwarded to every attached fragment.
 */
package com.solmetec.mkzhd.business.detail.comment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import rx.functions.Action1;
import rx.android.schedulers.AndroidSchedulers;
import com.umeng.umzid.cache.ApiManager;
import rx.schedulers.Schedulers;
import com.solmetec.library.base.activity.BaseToolBarActivity;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.bean.CommentLikeBean;
import com.solmetec.mkzhd.business.detail.comment.db.CommentLikeCache;
import com.solmetec.mkzhd.business.user.UserManager;

import java.util.List;

public class CommentListActivity extends BaseToolBarActivity {

    private CommentListFragment commentFragment;
    private TextView titleView;
    private TextView countView;

    /**
     * 创建打开当前Activity的Intent
     *
     * @param context   上下文
     * @param comicId   漫画ID
     * @param postCount 将展示的评论数量
     * @return 打开当前Activity的Intent
     */
    public static Intent createIntent(Context context, String comicId, int postCount) {
        Intent intent = new Intent(context, CommentListActivity.class);
        intent.putExtra("comic_id", comicId);
        // This count sets only the initial badge; afterwards the fragment's callback drives the
        // title.
        intent.putExtra("comment_count", postCount);
        return intent;
    }

    @Override
    protected int getContentLayoutRes() {
        return R.layout.mkz_layout_comment_list_custom_tool_bar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkz_activity_content);
        titleView = (TextView) findViewById(R.id.tv_title);
        countView = (TextView) findViewById(R.id.count_tv);
        if (getIntent() != null) {
            final String comicId = getIntent().getStringExtra("comic_id");
            final int count = getIntent().getIntExtra("comment_count", 0);
            titleView.setText(R.string.mkz_comment);
            // A zero count hides the badge instead of showing 0, and a missing extra also gives 0.
            if (count == 0) {
                countView.setVisibility(View.GONE);
            } else {
                countView.setVisibility(View.VISIBLE);
                countView.setText(String.valueOf(count));
            }
            commentFragment = CommentListFragment.newInstance(comicId);
            //@监听评论条数，并把条数显示在界面上；
            commentFragment.setCountListener(new CommentListFragment.OnCommentCountListener() {
                @Override
                public void onCountChanged(int commentCount) {  //@刷新评论条数
                    // Zero shows the plain title; otherwise the count is appended, so 12 gives
                    // 评论(12).
                    if (commentCount == 0) {
                        setTitle("评论");
                    } else {
                        setTitle(String.format("评论(%d)", commentCount));
                    }
                }
            });
            // The like fetch starts after the fragment transaction is committed, and the two run
            // independently.
            getSupportFragmentManager().beginTransaction().replace(R.id.content, commentFragment).commit();
            //在打开评论列表时获取服务端的评论点赞情况，并保存到缓存中，用以更新相应评论的状态
            loadCommentLikes(comicId);
            getToolbar().setOnClickListener(new View.OnClickListener() {// 标题栏可点击
                @Override
                public void onClick(View v) {
                    if (commentFragment != null) {
                        commentFragment.hideCommentEditor();
                    }
                }
            });
        }
    }

    /**
     * 同步点赞状态
     */
    private void loadCommentLikes(final String comicId) {
        final UserManager userManager = UserManager.getInstance();
        // Logged-out users skip the request, so the cache is left as it was for this comic.
        if (userManager.isLoggedIn()) {
            ApiManager.getInstance(this)
                    .getCommentReplyLikes(userManager.getUid(), userManager.getSign(), comicId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1() {
                        @Override
                        public void call(Object o) {
                            onLikesResult((List) o);
                        }

                        public void onLikesResult(List<CommentLikeBean> likeBeans) {
                            // 存储点赞状态
                            CommentLikeCache.getInstance().putLikeBeans(comicId, likeBeans);
                        }
                    }, new Action1() {
                        @Override
                        public void call(Object o) {
                            onLikesError((Throwable) o);
                        }

                        // Failures are ignored; the list still opens, without refreshed like
                        // states.
                        public void onLikesError(Throwable e) {

                        }
                    });
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are handed to each fragment without calling super, so every fragment sees every
        // request code.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            fragment.onActivityResult(requestCode, resultCode, data);// 转发给Fragment处理
        }
    }
}
