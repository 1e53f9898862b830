/*
 * Shows the replies to one comment in a CommentListFragment2, which receives the launching
 * intent's extras unchanged as its arguments. On back, it compares the fragment's like count with
 * that of the comment it was opened with and collects the fragment's comment list. Any change goes
 * back as RESULT_OK together with the original list position. The fragment's emotion panel gets
 * the back press first.
 */
package com.solmetec.mkzhd.business.detail.comment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.umeng.umzid.cache.ListUtils;
import com.solmetec.library.base.activity.BaseToolBarActivity;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.bean.CommentBean;

import java.io.Serializable;
import java.util.List;

public class CommentReplyListActivity extends BaseToolBarActivity implements CommentListFragment2.ReplyCountListener {


    private CommentBean comment;
    private int listPosition;
    private String comicId;
    CommentListFragment2 replyFragment;
    /**
     * 创建打开当前Activity的Intent
     *
     * @param context         上下文
     * @param comicId         漫画ID
     * @param listPosition    item在列表中的位置
     * @param comment         当前评论
     */
    public static Intent createIntent(Context context, String comicId, int listPosition, CommentBean comment) {
        // Defaults to not scrolling.
        return createIntentWithScroll(context, comicId, listPosition, comment, false);
    }

    public static Intent createIntentWithScroll(Context context, String comicId, int listPosition, CommentBean comment, boolean shouldScroll) {
        Intent intent = new Intent(context, CommentReplyListActivity.class);
        intent.putExtra("extra_scroll_sub", shouldScroll);
        intent.putExtra("extra_comic_id", comicId);
        intent.putExtra("extra_comment", comment);
        intent.putExtra("extra_list_position", listPosition);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkz_activity_content);
        if (getIntent() != null) {
            comment = (CommentBean) getIntent().getSerializableExtra("extra_comment");
            // The position is stored only so it can be echoed back in the result.
            listPosition = getIntent().getIntExtra("extra_list_position", 0);
            comicId = getIntent().getStringExtra("extra_comic_id");
            setTitle("评论详情");
            replyFragment = new CommentListFragment2();
            // The fragment receives the whole extras bundle, scroll flag included, as its
            // arguments.
            replyFragment.setArguments(getIntent().getExtras());

            getSupportFragmentManager().beginTransaction().replace(R.id.content, replyFragment).commit();
        }
    }

    @Override
    public void onBackPressed() {
        if (comment != null) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
            if (fragment instanceof CommentListFragment2) {
                Intent intent = new Intent();
                int newLikeCount = ((CommentListFragment2) fragment).getLikeCount();
                List<CommentBean> list = ((CommentListFragment2) fragment).getCommentList();
                boolean changed = false;
                // A like count that differs from the original bean's is returned; opened with 5
                // and left with 6, it sends 6.
                if (comment.getLikeCount() != newLikeCount) {
                    intent.putExtra("extra_like_count", newLikeCount);
                    changed = true;
                }
                // Any non-empty list is returned and counts as a change, whether or not its
                // contents differ.
                if (!ListUtils.isEmpty(list)) {
                    intent.putExtra("extra_comment_list",(Serializable) list);
                    changed = true;
                }
                // Without a change no result is set, so the caller gets the default canceled
                // result.
                if (changed) {
                    intent.putExtra("extra_list_position", listPosition);
                    setResult(RESULT_OK, intent);
                }
            }
        }
        // The result is set before this check, so it is already in place whether the panel takes
        // the press or the activity finishes.
        if (!replyFragment.emotionFragment.handleBackPressed()) {
            finish();
        }
    }

    @Override
    public void onReplyCountChanged(int commentCount) {

    }
}
