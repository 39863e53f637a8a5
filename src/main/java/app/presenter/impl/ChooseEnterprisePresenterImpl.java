/*
 * Drives the server-choice screen. A server id is looked up through EnterpriseManager on the io
 * scheduler, and the answer reaches the view on the main thread. A JSON entry is held directly
 * instead. chooseEnterprise saves the server through AppConfigManager, and chooseEnterpriseAgain
 * returns the screen to the selection step.
 */
package app.presenter.impl;

import ak.im.R;
import ak.im.module.AKStrException;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.EnterpriseManager;
import ak.im.ui.view.contract.EnterpriseQueryView;
import ak.presenter.IChooseEnterprisePresenter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class ChooseEnterprisePresenterImpl implements IChooseEnterprisePresenter {
    private final EnterpriseQueryView view;

    public ChooseEnterprisePresenterImpl(EnterpriseQueryView view) {
        this.view = view;
    }

    /**
     * No trial server is offered.
     */
    @Override
    public CharSequence getTrailServerSpannableString() {
        return "";
    }

    @Override
    public void init() {
        view.initView();
    }

    /**
     * A server that the registry does not know gives its answer as the hint; an unreachable
     * registry asks to check the network.
     */
    @Override
    public void queryEnterprise(String id) {
        // The dialog opens before the lookup; both the success and the failure callbacks run on
        // the main thread.
        view.showQueryDialog();
        EnterpriseManager.getInstance().queryEnterprise(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(view::queryEnterpriseSuccess, e -> view.queryEnterpriseFail(e instanceof AKStrException
                        ? ((AKStrException) e).des : view.getIBase().getString(R.string.please_check_your_network_configure)));
    }

    /**
     * data is a registry entry (JSON), or else a server id to look up.
     */
    @Override
    public void loadServer(String data) {
        // Leading whitespace is ignored, so input starting with spaces and then { is held as an
        // entry, while abc is looked up as an id.
        if (data.trim().startsWith("{")) {
            view.displayServerInfoView(EnterpriseManager.getInstance().holdServer(data));
        } else {
            queryEnterprise(data);
        }
    }

    @Override
    public void chooseEnterprise() {
        AppConfigManager.getInstance().saveServer();
    }

    @Override
    public void chooseEnterpriseAgain() {
        // Clears the hint and hides the server details before showing the selection view again.
        view.hint("");
        view.hideServerInfoView();
        view.displaySelectView();
    }
}
