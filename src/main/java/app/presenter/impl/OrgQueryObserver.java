/*
 * Shows the result of an organization query on the select view. When the presenter has no current
 * organization, the list came from the server query. In that case it is loaded into
 * OrganizationManager and only entries whose parent id is "0" are shown; otherwise the list is
 * shown as received.
 */
package app.presenter.impl;

import ak.im.module.OrganizationBean;
import ak.im.sdk.manager.OrganizationManager;
import ak.im.utils.Logger;
import ak.rx.BaseObserver;

import java.util.ArrayList;

class OrgQueryObserver extends BaseObserver<ArrayList<OrganizationBean>> {
    final OrgSelectPresenter presenter;

    OrgQueryObserver(final OrgSelectPresenter orgSelectPresenter) {
        super();
        this.presenter = orgSelectPresenter;
    }

    @Override
    public void onNext(ArrayList<OrganizationBean> arrayList) {
        // A null list is ignored, and the view keeps its previous state.
        if (arrayList != null) {
            if (this.presenter.currentOrg == null) {
                OrganizationManager.getInstance().inflateOrganizationData(arrayList, false);
                ArrayList<OrganizationBean> roots = new ArrayList<>();
                for (OrganizationBean organizationBean : arrayList) {
                    if ("0".equals(organizationBean.getmParentId())) {
                        roots.add(organizationBean);
                    }
                }
                this.presenter.view.refreshViewAfterQuerySuccess(roots);
            } else {
                this.presenter.view.refreshViewAfterQuerySuccess(arrayList);
            }
        }
    }

    @Override
    public void onError(Throwable e) {
        // Any error, even a null one, puts the view into its failed-query state.
        if (e != null) {
            e.printStackTrace();
        }
        this.presenter.view.refreshViewAfterQueryFailed();
        Logger.w(this.presenter.TAG, "query error");
    }

    @Override
    public void onComplete() {
        Logger.i(this.presenter.TAG, "query over");
    }
}
