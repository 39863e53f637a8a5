/*
 * Reaches the server's workflow API and keeps, in one ApprovalLoader, what the approval screens
 * read: the workflow groups as listed, each workflow definition by id, and the ids of approvals
 * waiting for this user. load fills the groups and definitions over HTTP and then asks over XMPP
 * for the waiting ids; both calls block the calling thread until they answer. doOperateForApproval
 * sends a decision through checked, so an answer with a non-zero code reaches its error branch. On
 * success it drops the id from the waiting set, and screens then read the cached state through the
 * lookups without further requests.
 */
package ak.im.sdk.manager;

import ak.im.AppContext;
import ak.im.R;
import ak.im.module.BaseWorkflow;
import ak.im.module.WorkflowModel;
import ak.im.module.WorkflowResponse;
import ak.im.uitls.GsonUtil;
import ak.im.utils.Logger;
import ak.network.WorkflowApi;
import app.im.ui.activity.IBaseActivity;
import app.smack.GetApprovalListIQ;
import app.smack.IQFromTo;

import org.jivesoftware.smack.provider.ProviderManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Approvals and workflows.
 */
public class WorkflowManager {
    private static final String TAG = "WorkflowManager";

    /** The server's workflow API; an answer with a code other than 0 fails with the server's message. */
    public static WorkflowApi api() {
        // A new Retrofit client is built on every call from the server chosen at that moment, so a
        // server switch takes effect on the next call; with no server chosen, getServer() gives
        // null and this throws NullPointerException.
        return new Retrofit.Builder().baseUrl(AppConfigManager.getInstance().getServer().getApiHost())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(GsonUtil.getDefaultInstance()))
                .build().create(WorkflowApi.class);
    }

    public static Observable<WorkflowResponse> checked(Observable<WorkflowResponse> call) {
        // Code 0 passes the answer on unchanged; any other code ends the stream in onError with an
        // Exception carrying the server's message, which doOperateForApproval shows as a toast.
        return call.flatMap(r -> r.getCode() == 0 ? Observable.just(r) : Observable.error(new Exception(r.getMessage())));
    }

    public static class ApprovalLoader {
        private static final ApprovalLoader instance = new ApprovalLoader();
        /**
         * Set true only when both the definitions and the waiting ids were fetched; any exception
         * in load sets it false, even if an earlier load had succeeded.
         */
        private boolean loadSuccess;
        /**
         * Definitions keyed by workflow id across all groups; load only adds or overwrites, so an
         * id missing from a later answer keeps its earlier entry.
         */
        private final Map<String, BaseWorkflow> definitions = new ConcurrentHashMap<>();
        /**
         * Guarded by its own monitor: load swaps the contents under it and getModels copies under
         * it, so readers never see a half-filled list.
         */
        private final List<WorkflowModel> models = new ArrayList<>();
        /**
         * A concurrent set, because doOperateForApproval's callback and removePending may change
         * it on the main thread while loadPending refills it on another.
         */
        private final Set<String> pending = ConcurrentHashMap.newKeySet();

        public static ApprovalLoader getInstance() {
            return instance;
        }

        /**
         * Whether the approvals were loaded from the server.
         */
        public boolean getLoadSuccess() {
            return loadSuccess;
        }

        /** At login: the workflow definitions and the approvals waiting for the user. */
        public void load() {
            try {
                // blockingFirst waits on the calling thread for the first answer and rethrows a
                // failed request, which lands in the catch below.
                List<WorkflowModel> list = api().definitions().blockingFirst();
                synchronized (models) {
                    models.clear();
                    models.addAll(list);
                }
                for (WorkflowModel m : list) {
                    for (BaseWorkflow w : m.workflows) definitions.put(w.id, w);
                }
                // Runs only after the definitions are stored; if it throws, the catch marks the
                // load failed, though the groups and definitions stay cached.
                loadPending();
                loadSuccess = true;
            } catch (Exception e) {
                Logger.w(TAG, "approvals not loaded:" + e);
                loadSuccess = false;
            }
        }

        /** The ids of the approvals waiting for the user's decision, from the server. */
        public Set<String> loadPending() throws Exception {
            // Registers the parser for the reply's element and namespace before sending, so the
            // reply is read as a GetApprovalListIQ; registering again on each call replaces the
            // same entry.
            ProviderManager.addIQProvider("getapprovelist", "http://akey.im/protocol/xmpp/iq/getapprovelist", new GetApprovalListIQ.Provider());
            // Sends the query for this user and waits for the matching reply; nextResultOrThrow
            // throws on an error reply or when no reply arrives in time, leaving the earlier
            // waiting ids untouched.
            GetApprovalListIQ answer = ConnectionManager.Companion.getInstance().getConnection()
                    .createStanzaCollectorAndSend(new GetApprovalListIQ(new IQFromTo(), AppConfigManager.getInstance().getUsername()))
                    .nextResultOrThrow();
            // Cleared only after a reply arrived; a reply without a response body leaves the set
            // empty.
            pending.clear();
            if (answer.getMResponse() != null) pending.addAll(answer.getMResponse().getWorkflowidsList());
            // Returns the live set, not a copy, so later removePending calls show in it.
            return pending;
        }

        public boolean isPending(String workflowId) {
            return pending.contains(workflowId);
        }

        /** The approval was decided (or passed on) here. */
        public void removePending(String workflowId) {
            pending.remove(workflowId);
        }

        public BaseWorkflow getBaseWorkflowById(String id) {
            // A null id gives null instead of reaching the map, since ConcurrentHashMap throws on
            // a null key.
            return id == null ? null : definitions.get(id);
        }

        public List<WorkflowModel> getModels() {
            synchronized (models) {
                // Returns a copy, so callers may iterate or change it while load refills the
                // cache.
                return new ArrayList<>(models);
            }
        }

        /**
         * Decides the approval at once (no reason): accept or reject; the screen closes after
         * when finish.
         */
        public void doOperateForApproval(String workflowId, String operate, IBaseActivity iBase, boolean finish) {
            iBase.showPGDialog(null, iBase.getString(R.string.please_wait), true);
            // The request runs on an io thread, and both result branches run on the main thread,
            // where the dialog, toasts and activity are touched.
            checked(api().operate(AppConfigManager.getInstance().getUsername(), workflowId, operate, "", ""))
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(r -> {
                        iBase.dismissPGDialog();
                        // Dropped before the refresh broadcast goes out, so a list rebuilt on that
                        // broadcast no longer shows this approval as waiting.
                        pending.remove(workflowId);
                        iBase.showToast(R.string.approval_done);
                        AppContext.sendRefreshMsgBroadcast();
                        if (finish) iBase.getActivity().finish();
                    }, e -> {
                        iBase.dismissPGDialog();
                        iBase.showToast(e.getMessage());
                    });
        }
    }
}
