/*
 * Receives a workflow response for the workflow presenter and stores the workflow. It then asks
 * the presenter to lay out the view for it and looks for the current user's entry in the signatory
 * list. Each subscription is added to the presenter's disposables, and errors go through the base
 * activity observer before the empty view is shown.
 */
package app.presenter.impl;

import ak.im.module.WorkflowResponse;
import ak.im.sdk.manager.AppConfigManager;
import app.im.ui.activity.IBaseActivity;
import ak.observer.ActivityObserver;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.google.gson.internal.LinkedTreeMap;

import io.reactivex.disposables.Disposable;

import org.jetbrains.annotations.NotNull;

class WorkflowObserver extends ActivityObserver<WorkflowResponse> {
    final WorkflowPresenter presenter;

    WorkflowObserver(final WorkflowPresenter workflowPresenter, IBaseActivity baseActivity2, final boolean showProgress) {
        super(baseActivity2, showProgress);
        this.presenter = workflowPresenter;
    }

    @Override
    protected void onHandleSuccess(WorkflowResponse workflowResponse) {
        this.presenter.workflow = workflowResponse.getWorkflow();
        if (this.presenter.workflow != null) {
            this.presenter.controlShowView(this.presenter.workflow);
            // The workflow data is cast to a Gson LinkedTreeMap, and its "signatorys" value, a
            // JSON array string, is parsed with fastjson.
            String signatoriesJson = (String) ((LinkedTreeMap) this.presenter.workflow.getData()).get("signatorys");
            if (!TextUtils.isEmpty(signatoriesJson)) {
                JSONArray signatories = JSON.parseArray(signatoriesJson);
                String username = AppConfigManager.getInstance().getUsername();
                for (int i = 0; i < signatories.size(); i++) {
                    if (username.equals(signatories.getJSONObject(i).getString("username"))) {
                        // Stores the matching element as a JSON string. If several entries share
                        // the username, the last one wins.
                        this.presenter.signatory = signatories.getString(i);
                    }
                }
            }
        }
    }

    @Override
    public void onError(@NotNull Throwable e) {
        super.onError(e);
        this.presenter.view.showEmptyView();
    }

    @Override
    public void onSubscribe(Disposable d) {
        super.onSubscribe(d);
        this.presenter.disposables.add(d);
    }
}
