/*
 * Keeps the public group list for a PublicGroupListView and starts its query.
 * GroupManager.queryPublicGroups runs on the IO scheduler, and its result is delivered on the main
 * thread to a PublicGroupObserver that is handed this presenter, along with its groups list,
 * isQuerying and totalCount. While isQuerying is set, another call returns without querying.
 */
package app.presenter.impl;

import ak.im.module.Group;
import ak.im.sdk.manager.GroupManager;
import ak.im.ui.view.contract.PublicGroupListView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the public groups from the server for its screen, one query at a time.
 */
public class PublicGroupListPresenter {
    final String tag = "PublicGroupListPresenter";
    final PublicGroupListView view;
    final String emptyTip;
    public final List<Group> groups = new ArrayList<>();
    boolean isQuerying;
    long totalCount;

    public PublicGroupListPresenter(PublicGroupListView view, String emptyTip) {
        this.view = view;
        this.emptyTip = emptyTip;
    }

    public void queryPublicGroups() {
        if (isQuerying) {
            return;
        }
        // Set before the query is scheduled, so a second call made in the meantime is dropped by
        // the check above.
        isQuerying = true;
        Observable.fromCallable(() -> GroupManager.getInstance().queryPublicGroups())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new PublicGroupObserver(this));
    }
}
