/*
 * Loads one approval's details through WorkflowManager and fills its detail view from the loosely
 * typed map that Gson made of the reply. loadWorkflow subscribes a WorkflowObserver that gets this
 * presenter and the view's activity. controlShowView reads the status, proposer, custom items, CC
 * and attachments from that map. expedite returns a stream that does nothing until the caller
 * subscribes, and it reports the outcome to the view itself. destroy disposes the presenter's
 * CompositeDisposable.
 */
package app.presenter.impl;

import ak.im.R;
import ak.im.module.Workflow;
import ak.im.module.WorkflowResponse;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.WorkflowManager;
import ak.im.ui.view.contract.WorkflowDetailView;

import com.google.gson.internal.LinkedTreeMap;

import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import kotlin.Unit;

/**
 * One approval from the server shown on its view: status, proposer, fields, CC, files, and the
 * buttons the user may use (expedite for the proposer, decide for the approver).
 */
public class WorkflowPresenter extends BasePresenter {
    final WorkflowDetailView view;
    Workflow workflow;
    /** The user's own signature entry (raw JSON), when the approval asks for it. */
    String signatory;
    final CompositeDisposable disposables = new CompositeDisposable();

    public WorkflowPresenter(WorkflowDetailView view) {
        this.view = view;
    }

    public void loadWorkflow(String id) {
        WorkflowManager.checked(WorkflowManager.api().details(AppConfigManager.getInstance().getUsername(), id))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new WorkflowObserver(this, view.getIBaseActivity(), true));
    }

    @SuppressWarnings("unchecked")
    void controlShowView(Workflow workflow) {
        // The data is cast without a check, so data of another type throws ClassCastException
        // here.
        LinkedTreeMap<String, Object> data = (LinkedTreeMap<String, Object>) workflow.getData();
        String me = AppConfigManager.getInstance().getUsername();
        String status = (String) data.get("status");
        // Any status other than pending counts as finished. Only agreed is shown as agreed;
        // anything else, null included, is shown as rejected.
        if ("pending".equals(status)) {
            view.setStatusText(view.getIBaseActivity().getContext().getString(R.string.approval_pending, data.get("approverName")));
            view.showStatusImage(R.color.approval_pending);
            // The two checks are independent, so a user who is both proposer and approver sees
            // both layouts.
            if (me.equals(data.get("proposer"))) view.showProposerLayout();
            if (me.equals(data.get("approver"))) view.showApprovalLayout();
        } else {
            boolean agreed = "agreed".equals(status);
            view.setStatusText(view.getIBaseActivity().getString(agreed ? R.string.approval_agreed : R.string.approval_rejected));
            view.showStatusImage(agreed ? R.color.approval_agreed : R.color.approval_rejected);
        }
        view.showCustomView(new WorkflowResponse.ApprovalCustomItem<>(view.getIBaseActivity().getString(R.string.approval_proposer),
                data.get("proposerName")));
        // The reply is expected to carry items. Each entry's name and value become one row, in the
        // list's order.
        for (Map<String, Object> item : (List<Map<String, Object>>) data.get("items")) {
            view.showCustomView(new WorkflowResponse.ApprovalCustomItem<>((String) item.get("name"), item.get("value")));
        }
        List<String> cc = (List<String>) data.get("cc");
        // The CC row is shown only when the list is present and non-empty.
        if (cc != null && !cc.isEmpty()) view.showCC(new WorkflowResponse.ApprovalCustomItem<>(view.getIBaseActivity().getString(R.string.approval_cc), cc));
        view.handleAttach((String) data.get("title"), (List<LinkedTreeMap<String, Object>>) data.get("attachments"));
    }

    /** Asks the server to remind the approver; the view hears whether it did. */
    public Observable<Unit> expedite() {
        // The approval id is read from the view when expedite is called, not from the loaded
        // workflow.
        return WorkflowManager.checked(WorkflowManager.api().expedite(AppConfigManager.getInstance().getUsername(), view.getWorkFlowId()))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .map(r -> Unit.INSTANCE)
                .doOnNext(u -> view.showNotifySuccess())
                .doOnError(e -> view.showExpediteError(e.getMessage()));
    }

    public void destroy() {
        disposables.dispose();
    }
}
