/*
 * Keeps the department tree that the server returns, in memory and keyed by department id, and
 * caches department member lists. A list fetched by queryOrganizationFromServer is handed to
 * inflateOrganizationData. That method stores the beans, links each one to its parent and works
 * out its depth. Local reads then serve the children of one department or one department by id.
 * All access to the tree map locks on the map itself, while the member cache is a separate static
 * concurrent map filled by blocking server reads.
 */
package ak.im.sdk.manager;

import ak.im.module.OrganizationBean;
import ak.im.modules.display_name.OrgDepartmentManger;
import ak.im.utils.Logger;
import ak.network.OrgApi;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.reactivex.Observable;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The organization tree: read from the server, kept here by department id, with each department's
 * level, full path and children.
 */
public class OrganizationManager {
    private static final String TAG = "OrganizationManager";
    private static final OrganizationManager instance = new OrganizationManager();
    /**
     * Insertion order is kept, so children are listed in the order the server sent them; a
     * repeated id keeps its first position but takes the later bean.
     */
    private final Map<String, OrganizationBean> organizations = new LinkedHashMap<>();
    private static final Map<Long, List<String>> members = new ConcurrentHashMap<>();

    public static OrganizationManager getInstance() {
        return instance;
    }

    /**
     * Builds a fresh client on every call from the current API host, so a change of server takes
     * effect on the next request.
     */
    private static OrgApi api() {
        return new Retrofit.Builder().baseUrl(AppConfigManager.getInstance().getServer().getApiHost())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(OrgApi.class);
    }

    /** The whole tree from the server. */
    public Observable<ArrayList<OrganizationBean>> queryOrganizationFromServer() {
        return api().departments(AppConfigManager.getInstance().getUsername());
    }

    /** The children of a department, from what was read last. */
    public Observable<ArrayList<OrganizationBean>> queryOrganizationFromLocal(String id) {
        // Runs only when subscribed and scans every bean under the lock; a null id matches nothing
        // and gives an empty list.
        return Observable.fromCallable(() -> {
            ArrayList<OrganizationBean> children = new ArrayList<>();
            synchronized (organizations) {
                for (OrganizationBean bean : organizations.values()) {
                    if (id != null && id.equals(bean.getmParentId())) children.add(bean);
                }
            }
            return children;
        });
    }

    /**
     * Keeps the tree (replacing it unless append): levels from the parents, children ids, and the
     * full names.
     */
    public void inflateOrganizationData(ArrayList<OrganizationBean> list, boolean append) {
        synchronized (organizations) {
            if (!append) organizations.clear();
            for (OrganizationBean bean : list) organizations.put(bean.getmId(), bean);
            // Child lists are emptied before they are rebuilt, so an append or a repeated call
            // does not add the same child twice.
            for (OrganizationBean bean : organizations.values()) bean.childIds.clear();
            for (OrganizationBean bean : organizations.values()) {
                OrganizationBean parent = organizations.get(bean.getmParentId());
                if (parent != null) parent.addChildId(bean.getmId());
                int level = 0;
                // Counts the ancestors present in the map, so A (no parent) gets 0 and C under B
                // under A gets 2; capping at the map size ends the walk if parents form a cycle.
                for (OrganizationBean p = parent; p != null && level < organizations.size(); p = organizations.get(p.getmParentId())) {
                    level++;
                }
                bean.setLevel(level);
            }
            OrgDepartmentManger.setDetailOrgNameInList(new ArrayList<>(organizations.values()));
        }
    }

    public OrganizationBean getOrganizationById(String id) {
        synchronized (organizations) {
            return id == null ? null : organizations.get(id);
        }
    }

    /** Reads the members of a department from the server and keeps them. */
    public static void requestMemberListSync(Long orgId) {
        try {
            // Blocks the calling thread until the server answers; any runtime failure is logged
            // and leaves the cached list as it was.
            members.put(orgId, api().members(orgId).blockingFirst());
        } catch (RuntimeException e) {
            Logger.w(TAG, "members of " + orgId + " not read:" + e);
        }
    }

    public static List<String> getMembers(Long orgId) {
        return members.get(orgId);
    }
}
