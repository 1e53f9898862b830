/*
 * Runs the reader's favorite button: it keeps the FavoriteState object passed in by the caller,
 * changes its status after server replies and pushes every status to the view through
 * setFavoriteState. refreshFavoriteState asks the server only when the user is logged in and the
 * status is still 0; otherwise it shows the stored status. toggleFavorite cancels after a
 * confirmation when the status is 1, adds in any other logged-in case, and sends a logged-out user
 * to login. Successful changes also update push tags, the collected flag in UserManager and the
 * other screens that list favorites.
 */
package com.solmetec.mkzhd.business.read;

import android.app.Dialog;
import android.content.DialogInterface;

import com.umeng.umzid.cache.FavoriteFragment;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import com.solmetec.library.base.bean.BaseResult;
import com.solmetec.mkzhd.MkzApplication;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.bean.ComicUserInfo;
import com.solmetec.mkzhd.bean.task.UserDailyTask;
import com.solmetec.mkzhd.bean.task.UserDailyTasks;
import com.solmetec.mkzhd.business.detail.ComicDetailActivity;
import com.solmetec.mkzhd.business.push.PushTagAliasManager;
import com.solmetec.mkzhd.business.user.UserManager;
import com.solmetec.mkzhd.business.user.home.UserCollectionFragment;

import java.util.HashSet;
import java.util.Set;

public class ReadPresenterImpl implements ReadContract2.ReadPresenter {

    private ReadContract2.ReadView view;

    private ReadContract2.FavoriteModel favoriteModel;

    /**
     * The caller's own instance, so status changes made here are visible to whoever else holds it.
     */
    private FavoriteState favoriteState;

    private UserManager userManager;

    /**
     * Each request stores its loading dialog here and dismisses whatever this field holds when the
     * reply or error arrives.
     */
    private Dialog loadingDialog;

    public ReadPresenterImpl(ReadContract2.ReadView view, ReadContract2.FavoriteModel favoriteModel, FavoriteState state) {
        this.view = view;
        this.favoriteModel = favoriteModel;
        this.favoriteState = state;
        userManager = UserManager.getInstance();
    }

    @Override
    public void refreshFavoriteState() {
        if (userManager.isLoggedIn()) {
            // Only an unknown status triggers the lookup; once set to 1 or 2 it is not fetched
            // again by this method.
            if (favoriteState.status == 0) {
                // Results are observed on the main thread, so the callbacks can update the view
                // directly.
                favoriteModel.getUserInfo()
                        .compose(view.<ComicUserInfo>applySchedulers())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<ComicUserInfo>() {
                            @Override
                            public void onNext(ComicUserInfo comicUserInfo) {
                                if (comicUserInfo.isMyFavorite()) {
                                    favoriteState.status = 1;
                                    view.setFavoriteState(favoriteState.status);
                                } else {
                                    favoriteState.status = 2;
                                    view.setFavoriteState(favoriteState.status);
                                }
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                // A failed lookup is shown as not favorited and, because the
                                // status is no longer 0, is not retried by later refreshes.
                                favoriteState.status = 2;
                                view.setFavoriteState(favoriteState.status);
                            }

                            @Override
                            public void onCompleted() {

                            }
                        });
                return;
            }
            if (favoriteState.status == 1) {
                view.setFavoriteState(favoriteState.status);
                return;
            }

            // Any status other than 0 and 1 reaches here and is only pushed to the view.
            view.setFavoriteState(favoriteState.status);
            return;
        }

        // A logged-out user sees the stored status unchanged, which may still be 0.
        view.setFavoriteState(favoriteState.status);
    }

    @Override
    public void toggleFavorite(final boolean disableToggle) {
        if (userManager.isLoggedIn()) {
            // Status 0 or 2 falls through to the add path, so an unknown state is treated as not
            // favorited.
            if (favoriteState.status == 1) {
                // 已收藏时确认后取消收藏
                view.showConfirmDialog(view.getString3(R.string.mkz_cancel_favorite_tip), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The loading dialog appears only after the user confirms.
                        loadingDialog = view.showDialog("");

                        favoriteModel.cancelFavorite().compose(view.<BaseResult>applySchedulers())
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action1<BaseResult>() {
                                    @Override
                                    public void call(BaseResult result) {
                                        view.dismissDialog(loadingDialog);
                                        if (result.isSuccess()) {
                                            Set<String> set = new HashSet<>();
                                            // Tag removal and the collected flag need the comic id
                                            // from ReadFavoriteModel; other models skip them but
                                            // still get the toast, notifications and state change.
                                            if (favoriteModel instanceof ReadFavoriteModel) {
                                                ReadFavoriteModel model = (ReadFavoriteModel) favoriteModel;
                                                // The tag matches the one added on success in the
                                                // add path; comic id 42 gives comic_collection_42.
                                                set.add("comic_collection_" + model.getComicId());
                                                PushTagAliasManager.getInstance(MkzApplication.getInstance()).deleteTags(set);
                                                UserManager.getInstance().setComicCollected(model.getComicId(), false);
                                            }
                                            view.showToast(view.getString3(R.string.mkz_cancel_favorite_success));
                                            // FavoriteFragment.publishLoginChange() and the refresh of other screens run after
                                            // the server confirms removal, before the local state
                                            // changes to 2.
                                            FavoriteFragment.publishLoginChange();
                                            UserCollectionFragment.refresh();

                                            ComicDetailActivity.notifyFavoriteChanged(favoriteModel.getComicId(), false);
                                            favoriteState.status = 2;
                                            view.setFavoriteState(favoriteState.status);
                                        } else {
                                            // On a rejected cancel the server message is shown and
                                            // the status stays 1.
                                            view.showToast(result.getMessage());
                                        }
                                    }
                                }, new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        // A failed request only closes the loading dialog; no
                                        // message is shown and the status is unchanged.
                                        view.dismissDialog(loadingDialog);
                                    }
                                });
                    }
                });

                // Stops here so the add path below is not run while the confirmation is pending.
                return;
            }

            // 未收藏时添加收藏
            loadingDialog = view.showDialog("");
            favoriteModel.addFavorite().compose(view.<BaseResult>applySchedulers())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<BaseResult>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onNext(BaseResult result) {
                            // Tags and the collected flag are updated only when the add succeeded;
                            // the daily-task check runs before result.isSuccess() is checked, so it
                            // also runs when the add failed.
                            Set<String> set = new HashSet<>();
                            if (result.isSuccess() && favoriteModel instanceof ReadFavoriteModel) {
                                ReadFavoriteModel model = (ReadFavoriteModel) favoriteModel;
                                set.add("comic_collection_" + model.getComicId());
                                UserManager.getInstance().setComicCollected(model.getComicId(), true);
                                PushTagAliasManager.getInstance(MkzApplication.getInstance()).addTags(set);
                            }
                            // A missing task "101" or one with status 0 leads to the COLLECT task
                            // check.
                            UserDailyTask userDailyTask = UserDailyTasks.getUserDailyTask(view.getActivity(), "101");
                            if (userDailyTask == null || userDailyTask.getStatus() == 0) {
                                UserDailyTasks.checkNewUserTaskStatus(view.getActivity(), UserDailyTasks.TaskType.COLLECT);
                            }

                            view.dismissDialog(loadingDialog);

                            // On success the detail screen and favorite lists are notified before
                            // the status becomes 1.
                            if (result.isSuccess()) {
                                view.showToast(view.getString3(R.string.mkz_add_favorite_success));
                                ComicDetailActivity.notifyFavoriteChanged(favoriteModel.getComicId(), true);
                                FavoriteFragment.publishLoginChange();
                                UserCollectionFragment.refresh();
                                favoriteState.status = 1;
                                view.setFavoriteState(favoriteState.status);
                            } else {
                                view.showToast(result.getMessage());
                                // For code "199" the detail screen is told the comic is favorited,
                                // but the local status becomes 1 only when disableToggle is true;
                                // with false the button keeps its old state after the toast.
                                if ("199".equals(result.getCode())) {
                                    ComicDetailActivity.notifyFavoriteChanged(favoriteModel.getComicId(), true);
                                    if (disableToggle) {
                                        favoriteState.status = 1;
                                        view.setFavoriteState(favoriteState.status);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            // As in the cancel path, an error only closes the dialog.
                            view.dismissDialog(loadingDialog);
                        }
                    });
        } else {
            //用户未登录，前往登录界面
            view.navigateToLogin();
        }
    }

    @Override
    public FavoriteState getFavoriteState() {
        // Returns the same instance given to the constructor, with all status changes applied.
        return favoriteState;
    }
}
