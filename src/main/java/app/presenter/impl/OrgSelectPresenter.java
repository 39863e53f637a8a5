/*
 * Drives navigation through the organization tree. queryOrgs records the organization being shown
 * and picks a server query for the top level or a local query for a child. It then subscribes
 * OrgQueryObserver, bound to the view's lifecycle through AutoDispose. currentOrg is the shared
 * state that the back handlers and the observer read.
 */
package app.presenter.impl;

import ak.contract.OrgSelectContract;
import ak.im.R;
import ak.im.module.OrganizationBean;
import ak.im.sdk.manager.OrganizationManager;
import ak.im.ui.view.contract.OrgSelectView;

import android.content.Context;

import com.uber.autodispose.ObservableSubscribeProxy;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class OrgSelectPresenter extends BasePresenter implements OrgSelectContract {
    String TAG = "IOrgSelectPresenterImpl";
    /**
     * Null stands for the top level loaded from the server; otherwise this is the organization
     * whose children are shown.
     */
    OrganizationBean currentOrg;
    OrgSelectView view;
    private Context context;

    public OrgSelectPresenter(OrgSelectView orgSelectView, Context context) {
        this.context = context;
        this.view = orgSelectView;
    }

    @Override
    public void destroy() {
        this.view.getIBaseActivity().dismissPGDialog();
    }

    @Override
    public OrganizationBean getCurrentOrg() {
        return this.currentOrg;
    }

    /**
     * At the top level, or at the organization with id "0", back closes the screen. Otherwise it
     * moves up by querying the parent found through OrganizationManager.
     */
    @Override
    public void handleBack() {
        if (this.currentOrg == null || "0".equals(this.currentOrg.getmId())) {
            this.view.finishActivity();
        } else {
            queryOrgs(OrganizationManager.getInstance().getOrganizationById(this.currentOrg.getmParentId()));
        }
    }

    /**
     * Unlike handleBack, a non-root position jumps straight to the top level by querying with null
     * instead of stepping to the parent.
     */
    @Override
    public void handleOrgBack() {
        if (this.currentOrg == null || "0".equals(this.currentOrg.getmId())) {
            this.view.getIBaseActivity().showToast(this.context.getString(R.string.had_in_root_dir));
        } else {
            queryOrgs(null);
        }
    }

    @Override
    public ArrayList<OrganizationBean> queryOrgs(OrganizationBean organizationBean) {
        Observable observable;
        this.view.getIBaseActivity().showPGDialog(R.string.querying_pls_wait);
        // Set before subscribing, because OrgQueryObserver reads currentOrg to decide how to show
        // the result.
        this.currentOrg = organizationBean;
        if (this.currentOrg == null) {
            observable = OrganizationManager.getInstance().queryOrganizationFromServer();
        } else {
            observable = OrganizationManager.getInstance().queryOrganizationFromLocal(this.currentOrg.getmId());
        }
        if (observable != null) {
            ((ObservableSubscribeProxy) observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).as(this.view.bindAutoDispose())).subscribe(new OrgQueryObserver(this));
        }
        // Always returns null; results reach the view only through the observer.
        return null;
    }
}
