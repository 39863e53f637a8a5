/*
 * Keeps role records in a shared in-memory map keyed by role id, backed by a "role" table reached
 * through a lazily fetched DataBaseHelper. Lookups try the map first, then fall back to a
 * single-row query and cache what they find; initLocalRoles reloads the whole map from the table.
 * Server sync responses are merged into cached or new Role objects by generateARole, and
 * saveRole/saveRoles turn roles into ContentValues and choose update or insert per role id. The
 * getRoleResult overloads rate a target role against a user's role as 0 to 3 by checking the
 * allowed, need-auth and forbidden lists in that order.
 */
package ak.im.sdk.manager;

import ak.db.DataBaseHelper;
import ak.im.module.Role;
import ak.im.module.User;
import ak.im.utils.Logger;
import ak.worker.DbTask;

import android.content.ContentValues;
import android.text.TextUtils;

import com.asim.protobuf.Akeychat;
import com.google.protobuf.ProtocolStringList;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 功      能:角色管理，与role表的增删该查的操作
 */

public class RoleManager
{
    /**
     * Static, so every instance shares it; getDbHelper fills it on demand and destroy sets it back
     * to null, after which the next getDbHelper call fetches it again.
     */
    private static  DataBaseHelper dbHelper;
    private String tag = "RoleManager";
    /**
     * Role cache keyed by role id; ConcurrentHashMap rejects null keys and values, which is why
     * addRoleToRam and getRoleById check the id before putting.
     */
    ConcurrentHashMap<String, Role> currentRoles = null;

    /**
     * Stores the given map as the cache; the singleton passes in an empty map.
     */
    public RoleManager(ConcurrentHashMap<String, Role> currentRoles) {
        this.currentRoles = currentRoles;
    }

    /**
     * Holder idiom: the singleton is built when this class is first loaded, on the first
     * getInstance call, and JVM class initialisation makes that happen once.
     */
    static class InstanceHolder
    {
        final static RoleManager instance = new RoleManager(new ConcurrentHashMap<>());
    }

    /**
     * Copies the list and swaps the first Role.SELF entry for selfRoleId; later SELF entries stay,
     * since indexOf finds only the first. Example: [SELF, "r2"] with selfRoleId "r1" gives ["r1",
     * "r2"].
     */
    private ArrayList<String> replaceSelfRoleId(ProtocolStringList list,String selfRoleId){
        ArrayList<String> res = new ArrayList<>(list);
        if (res.contains(Role.SELF)){
            int index = res.indexOf(Role.SELF);
            res.set(index,selfRoleId);
        }
        return res ;
    }

    public static RoleManager getInstance(){
        return InstanceHolder.instance ;
    }
    /**
     * Columns that saveRole and saveRoles write; each name picks a case in their switch, so the
     * order here only sets the order of puts.
     */
    private String[] getRoleColumns(){
        return new String[]{
                "role_id","name","description","allowed_roles_ids","need_auth_roles_ids","forbidden_roles_ids",
                "head_shot_url","head_shot_name","head_shot_switch"
        };
    }

    /**
     * Codes are checked in priority order: 1 if the allowed list holds Role.ALL or the current
     * user's role id, else 2 for the need-auth list, else 3 for the forbidden list, else 0.
     * Example: allowed [], need-auth [ALL], forbidden [ALL] gives 2, because need-auth is checked
     * before forbidden.
     */
    public int getRoleResult(Role role){
        int res;
        if (role != null){
            User userMe = ContactManager.getInstance().getUserMe();
            String userMeRole = userMe.getUser_role_id();
            List<String> allowedRolesIds ;
            // A null list is treated as empty so contains can be called.
            if (role.getAllowed_roles_ids() == null)
                allowedRolesIds = new ArrayList<>();
            else
                allowedRolesIds = role.getAllowed_roles_ids();
            if (allowedRolesIds.contains(Role.ALL) || allowedRolesIds.contains(userMeRole))
                res = 1;
            else {
                List<String> needAuthRolesIds;
                if (role.getNeed_auth_roles_ids() == null)
                    needAuthRolesIds = new ArrayList<>();
                else
                    needAuthRolesIds = role.getNeed_auth_roles_ids();
                if (needAuthRolesIds.contains(Role.ALL) || needAuthRolesIds.contains(userMeRole))
                    res = 2;
                else {
                    List<String> forbiddenRolesIds;
                    if (role.getForbidden_roles_ids() == null)
                        forbiddenRolesIds = new ArrayList<>();
                    else
                        forbiddenRolesIds = role.getForbidden_roles_ids();
                    if (forbiddenRolesIds.contains(Role.ALL) || forbiddenRolesIds.contains(userMeRole)) {
                        res = 3;
                    }
                    else
                        res = 0;
                }
            }
        } else {
            // With no role, the app setting decides: 2 when auto add friend is disallowed,
            // otherwise 1.
            if (!AppConfigManager.getInstance().isAllowAutoAddFriend())
                res = 2 ;
            else
                res = 1 ;
        }
        return res ;
    }
    /**
     * Cache first, then one row from the role table; the id comes from the argument, not the
     * role_id column. Only a non-null result is cached, so a miss queries the database again on
     * every call.
     */
    public Role getRoleById(String id){
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        if (currentRoles.containsKey(id))
            return currentRoles.get(id) ;
        // List columns hold strings that saveRole wrote with changeListToString; they are read
        // back through changeStringToList.
        Role res = queryRoleObject((cursor, i) -> {
            Role role = new Role();
            role.setId(id);
            role.setName(cursor.getString(cursor.getColumnIndex("name")));
            role.setDescription(cursor.getString(cursor.getColumnIndex("description")));
            String allowedRoleIdStr = cursor.getString(cursor
                    .getColumnIndex("allowed_roles_ids"));
            role.setAllowed_roles_ids(role.changeStringToList(allowedRoleIdStr));
            String needAuthRoleIdStr = cursor.getString(cursor
                    .getColumnIndex("need_auth_roles_ids"));
            role.setNeed_auth_roles_ids(role.changeStringToList(needAuthRoleIdStr));
            String forbiddenRoleIdStr = cursor.getString(cursor
                    .getColumnIndex("forbidden_roles_ids"));
            role.setForbidden_roles_ids(role.changeStringToList(forbiddenRoleIdStr));
            role.setHead_shot_url(cursor.getString(cursor.getColumnIndex("head_shot_url")));
            role.setHead_shot_name(cursor.getString(cursor.getColumnIndex("head_shot_name")));
            role.setHead_shot_switch(cursor.getString(cursor.getColumnIndex("head_shot_switch")));
            return role;
        }, "select * from role where role_id=?", new String[]{id});
        // A null result, from no matching row or no helper, is returned without caching.
        if (res == null)
            return null ;
        currentRoles.put(id,res);
        return res ;
    }
    /**
     * Memory-only lookup with no database fallback, so roles not yet loaded or added give null.
     */
    public Role getRoleByIdFromDam(String id){
        if (!TextUtils.isEmpty(id)) {
            if (currentRoles.containsKey(id))
                return currentRoles.get(id);
        }
        return null ;
    }
    /**
     * Maps every row including role_id; queryRoleList returns null when no helper can be obtained.
     */
    public List<Role> getAllRoleFromDB(){
        return queryRoleList((cursor, i) -> {
            Role role = new Role();
            role.setId(cursor.getString(cursor.getColumnIndex("role_id")));
            role.setName(cursor.getString(cursor.getColumnIndex("name")));
            role.setDescription(cursor.getString(cursor.getColumnIndex("description")));
            String allowedRoleIdStr = cursor.getString(cursor
                    .getColumnIndex("allowed_roles_ids"));
            role.setAllowed_roles_ids(role.changeStringToList(allowedRoleIdStr));
            String needAuthRoleIdStr = cursor.getString(cursor
                    .getColumnIndex("need_auth_roles_ids"));
            role.setNeed_auth_roles_ids(role.changeStringToList(needAuthRoleIdStr));
            String forbiddenRoleIdStr = cursor.getString(cursor
                    .getColumnIndex("forbidden_roles_ids"));
            role.setForbidden_roles_ids(role.changeStringToList(forbiddenRoleIdStr));
            role.setHead_shot_url(cursor.getString(cursor.getColumnIndex("head_shot_url")));
            role.setHead_shot_name(cursor.getString(cursor.getColumnIndex("head_shot_name")));
            role.setHead_shot_switch(cursor.getString(cursor.getColumnIndex("head_shot_switch")));
            return role ;
        },"select * from role") ;
    }

    /**
                             * 保存角色详情到内存*/
    public void addRoleToRam(Role role){
        // After destroy the map is null, so the role is only logged and not stored.
        if (currentRoles == null){
            Logger.w(tag,"currentRoles is null add into currentRoles failed:"+role);
            return;
        }
        // Null roles and null ids are refused because the map cannot hold a null key.
        if (role == null||role.getId() == null){
            String roleName = role!=null?role.getName():null ;
            Logger.w(tag,"user is null add into currentRoles failed:" + roleName);
            return;
        }
        currentRoles.put(role.getId(),role) ;
    }
    /**
     * Queues the task through MessageManager's DB handler rather than running it on the caller's
     * thread.
     */
    public void addUserManagerWork(DbTask task){
        MessageManager.getInstance().addDBHandler(task);
    }

    /**
     * 初始化，从数据库中把所有role放入内存*/
    public void initLocalRoles() {
        // The existing map is cleared rather than replaced, so references taken from
        // getCurrentRoles see the reloaded content; a new map is made only after destroy nulled
        // it.
        if (currentRoles != null)
            currentRoles.clear();
        else {
            currentRoles = new ConcurrentHashMap<>();
        }
        List<Role> roles = getAllRoleFromDB();
        for (Role role : roles) {
            currentRoles.put(role.getId(), role);
        }
    }

    /**
     * The null checks run inside the queued task, so they see dbHelper as it is when the task
     * runs. Only the table is touched; removeLocalRoles clears the cache.
     */
    public void batchDeleteLocalRoles(List<String> roleIds){
        addUserManagerWork(() -> {
            if (dbHelper == null || roleIds == null){
                Logger.w(tag,"some var is null,del-local-roles-failed");
                return;
            }
            getDbHelper().deleteByField("role","role_id",roleIds);
        });
    }

    /**
     * 把角色从内存移除
     */
    public void removeLocalRoles(List<String> roleIds){
        // Ids missing from the map are only logged, and the loop goes on with the rest.
        if (currentRoles != null){
            for (String roleId : roleIds){
                if (currentRoles.containsKey(roleId))
                    currentRoles.remove(roleId);
                else
                    Logger.w(tag,"currentRoles does not contains "+roleId);
            }
        }else {
            Logger.w(tag,"currentRoles is null and remove failed");
        }
    }

    /**
     * Closes the database and drops the cache; getDbHelper can fetch a helper again later, and
     * initLocalRoles rebuilds the map.
     */
    public void destroy() {
        if (dbHelper != null) {
            dbHelper.closeDatabase(null);
            dbHelper = null;
        }
        if (currentRoles != null){
            currentRoles.clear();
            currentRoles = null ;
        }
    }
    /**
     * Same classification, but the role is first looked up through getRoleById (cache, then
     * database). An empty or unknown id reaches the null-role fallback that uses the app setting.
     */
    public int getRoleResult(String roleId){
        Role role = getRoleById(roleId);
        int res;
        if (role != null){
            User userMe = ContactManager.getInstance().getUserMe();
            String userMeRole = userMe.getUser_role_id();
            List<String> allowedRolesIds ;
            if (role.getAllowed_roles_ids() == null)
                allowedRolesIds = new ArrayList<>();
            else
                allowedRolesIds = role.getAllowed_roles_ids();
            if (allowedRolesIds.contains(Role.ALL) || allowedRolesIds.contains(userMeRole))
                res = 1;
            else {
                List<String> needAuthRolesIds;
                if (role.getNeed_auth_roles_ids() == null)
                    needAuthRolesIds = new ArrayList<>();
                else
                    needAuthRolesIds = role.getNeed_auth_roles_ids();
                if (needAuthRolesIds.contains(Role.ALL) || needAuthRolesIds.contains(userMeRole))
                    res = 2;
                else {
                    List<String> forbiddenRolesIds;
                    if (role.getForbidden_roles_ids() == null)
                        forbiddenRolesIds = new ArrayList<>();
                    else
                        forbiddenRolesIds = role.getForbidden_roles_ids();
                    if (forbiddenRolesIds.contains(Role.ALL) || forbiddenRolesIds.contains(userMeRole)) {
                        res = 3;
                    }
                    else
                        res = 0;
                }
            }
        } else {
            if (!AppConfigManager.getInstance().isAllowAutoAddFriend())
                res = 2 ;
            else
                res = 1 ;
        }
        return res ;
    }

    /**
     * Same rules, checked against the given user's role id instead of the current user from
     * ContactManager.
     */
    public int getRoleResult(Role role, User user){
        int res;
        if (role != null){
            String userMeRole = user.getUser_role_id();
            List<String> allowedRolesIds ;
            if (role.getAllowed_roles_ids() == null)
                allowedRolesIds = new ArrayList<>();
            else
                allowedRolesIds = role.getAllowed_roles_ids();
            if (allowedRolesIds.contains(Role.ALL) || allowedRolesIds.contains(userMeRole))
                res = 1;
            else {
                List<String> needAuthRolesIds;
                if (role.getNeed_auth_roles_ids() == null)
                    needAuthRolesIds = new ArrayList<>();
                else
                    needAuthRolesIds = role.getNeed_auth_roles_ids();
                if (needAuthRolesIds.contains(Role.ALL) || needAuthRolesIds.contains(userMeRole))
                    res = 2;
                else {
                    List<String> forbiddenRolesIds;
                    if (role.getForbidden_roles_ids() == null)
                        forbiddenRolesIds = new ArrayList<>();
                    else
                        forbiddenRolesIds = role.getForbidden_roles_ids();
                    if (forbiddenRolesIds.contains(Role.ALL) || forbiddenRolesIds.contains(userMeRole)) {
                        res = 3;
                    }
                    else
                        res = 0;
                }
            }
        } else {
            if (!AppConfigManager.getInstance().isAllowAutoAddFriend())
                res = 2 ;
            else
                res = 1 ;
        }
        return res ;
    }
    public boolean isOpenIdentification(Role role) {
        return role.isHead_shot_switch();
    }


    /**
     * Tests the static field directly instead of calling getDbHelper, so it fetches no helper. It
     * returns the helper's row id, or -1 when the field is null.
     */
    public long insert(String table,ContentValues values){
        if (dbHelper != null){
            return getDbHelper().insert(table,values);
        }else {
            Logger.w(tag,"db helper is null,insert failed");
            return -1 ;
        }
    }
    /**
     * On failure it returns a one-element array holding -1, so saveRoles can still read index 0.
     */
    public long[] insert(String table,List<ContentValues> values){
        if (dbHelper != null){
            return getDbHelper().insert(table,values);
        }else {
            Logger.w(tag,"db helper is null,insert failed");
            return new long[]{-1} ;
        }
    }


    public ConcurrentHashMap<String, Role> getCurrentRoles() {
        return currentRoles;
    }

    /**
     * Replaces the cache wholesale; later lookups and saves use the new map.
     */
    public void setCurrentRoles(ConcurrentHashMap<String, Role> currentRoles) {
        this.currentRoles = currentRoles;
    }

    /**
     * Merges a sync response into the cached Role, changing it in place so the cache sees the
     * update at once, or into a new Role that is not added to the cache here. Fields absent from
     * the response keep their old values.
     */
    public Role generateARole(Akeychat.RoleSyncResponse response) {
        if (response == null) {
            return null;
        }
        String roleId = response.getId();
        // Without a role id there is nothing to look up or key on, so null is returned.
        if (TextUtils.isEmpty(roleId)) {
            Logger.d(tag,"response role id is null");
            return null;
        }

        Role role;
        if (currentRoles!=null) {
            if (currentRoles.containsKey(roleId)) {
                role = currentRoles.get(roleId);
            } else {
                role = new Role();
            }
        } else {
            role = new Role();
        }

        if (response.hasId()) {
            role.setId(response.getId());
        }
        if (response.hasName()) {
            role.setName(response.getName());

        }

        // hasHeadSwitch records whether this response carried the flag; saveRole writes
        // head_shot_switch only when it is true, so a sync without the flag leaves the stored
        // value alone. The value is stored as text through string concatenation.
        if (response.hasHeadShotSwitch()) {
            role.setHead_shot_switch("" + response.getHeadShotSwitch());
            role.setHasHeadSwitch(true);
        } else {
            role.setHasHeadSwitch(false);
        }

        if (response.hasDescription()) {
            role.setDescription(response.getDescription());
        }
        if (response.hasHeadShotName()) {
            role.setHead_shot_name(response.getHeadShotName());
        }

        if (response.hasHeadShotUrl()) {
            role.setHead_shot_url(response.getHeadShotUrl());
        }

        // Each list follows the same three-way rule: a clear flag empties it; otherwise a
        // non-empty incoming list replaces it with SELF swapped for this role's id; otherwise it
        // is kept. Example: for role "r1", clearAllowed false and incoming [SELF] give ["r1"].
        if (!response.getClearAllowed()) {
            if (response.getAllowedRolesIdsCount() > 0) {
                role.setAllowed_roles_ids(replaceSelfRoleId(response.getAllowedRolesIdsList(),roleId));
            }
        } else {
            role.setAllowed_roles_ids(new ArrayList<String>());
        }

        if (!response.getClearNeedAuth()) {
            if (response.getNeedAuthRolesIdsCount() > 0) {
                role.setNeed_auth_roles_ids(replaceSelfRoleId(response.getNeedAuthRolesIdsList(),roleId));
            }

        } else {
            role.setNeed_auth_roles_ids(new ArrayList<String>());
        }
        if (!response.getClearForbidden()) {
            if (response.getForbiddenRolesIdsCount() > 0) {
                role.setForbidden_roles_ids(replaceSelfRoleId(response.getForbiddenRolesIdsList(),roleId));
            }

        } else {
            role.setForbidden_roles_ids(new ArrayList<String>());
        }
        return role;
    }

    /**************************DataBase******************************/

    private <T> List<T> queryRoleList(DataBaseHelper.RowMapper<T> rowMapper, String sql) {
        // Goes through getDbHelper, so a missing helper is fetched first; null is returned only if
        // that also fails.
        if (getDbHelper() == null) {
            Logger.w(tag, "query For List is failed for null db helper");
            return null;
        }
        return getDbHelper().queryForList(rowMapper, sql, null);
    }

    private <T> T queryRoleObject(DataBaseHelper.RowMapper<T> rowMapper, String sql, String[] args) {
        if (getDbHelper() == null) {
            Logger.w(tag, "query for obj failed for null db helper,sql:" + sql + ",args:" + args);
            return null;
        }
        return getDbHelper().queryForObject(rowMapper, sql, args);
    }
    /**
     * Lazily fetches the shared helper and keeps it in the static field for all later calls.
     */
    private DataBaseHelper getDbHelper() {
        if (dbHelper == null) {
            Logger.w(tag,"dbhelper is null get again");
            dbHelper = DataBaseHelper.getDataBaseHelper();
        }
        return dbHelper;
    }

    /**
     * @param roleId 角色id
     * @return true表示该角色已经存在于currentRoles或数据库中
     */
    private boolean isRoleExists(String roleId) {
        // Memory hit first; otherwise an existence check on role_id in the table.
        if (currentRoles.get(roleId)!=null) {
            return true;
        } else {
            return getDbHelper().isExistsByField("role", "role_id", roleId);
        }
    }

    /**
     * Runs the save on the caller's thread with all role columns.
     */
    public long saveOrUpdateRoleInDBWithoutWorker(Role role){
        return saveRole(role, getRoleColumns());
    }

   //保存角色
    private long saveRole(Role role, String[] columns) {
        // Fills one ContentValues from the role; head_shot_switch is left out unless
        // hasHeadSwitch, so an update does not overwrite that column.
        ContentValues params = new ContentValues();
        for (String column: columns) {
            switch (column) {
                case "role_id":
                    params.put(column, role.getId());
                    break;
                case "name":
                    params.put(column, role.getName());
                    break;
                case "description":
                    params.put(column, role.getDescription());
                    break;
                case "allowed_roles_ids":
                    params.put(column, role.changeListToString(role.getAllowed_roles_ids()));
                    break;
                case "need_auth_roles_ids":
                    params.put(column, role.changeListToString(role.getNeed_auth_roles_ids()));
                    break;
                case "forbidden_roles_ids":
                    params.put(column, role.changeListToString(role.getForbidden_roles_ids()));
                    break;
                case "head_shot_name":
                    params.put(column, role.getHead_shot_name());
                    break;
                case "head_shot_url":
                    params.put(column, role.getHead_shot_url());
                    break;
                case "head_shot_switch":
                    if (role.isHasHeadSwitch())
                        params.put(column, Boolean.toString(role.isHead_shot_switch()));
                    break;
            }
        }
        if (params.size() == 0) return 0;
        String roleId = role.getId();
        String[] args = new String[]{roleId};
        // Existing ids (in memory or table) are updated by role_id and return the helper's update
        // result; others are inserted and return the new row id. Both return -1 when the dbHelper
        // field is null.
        if (isRoleExists(roleId)) {
            Logger.w(tag,"update a new role" + params.size());
            return updateRole("role",
                    params, "role_id=?", args);
        } else {
            Logger.w(tag,"insert a new role" + params.size());
            return insert("role", params);
        }
    }
    public long saveOrUpdateRoleInDBWithoutWorker(List<Role> roles){
        return saveRoles(roles, getRoleColumns());
    }

   //保存角色
    private long saveRoles(List<Role> roles, String[] columns) {
        // A null list gives -1; otherwise each role is split into the update or insert batch.
        if(roles == null) return -1;
        List<ContentValues> params_List = new ArrayList<>();
        List<ContentValues> insert_List = new ArrayList<>();
        ArrayList<String[]> primary_key_list = new ArrayList<>();
        for(int i = 0; i < roles.size(); i++) {
            Role role = roles.get(i);
            // One key array per role; it is added to primary_key_list at the same time as its
            // params go into params_List, so index i of both lists belongs to the same role.
            String[] primary_key = new String[] { role.getId()};
            ContentValues params = new ContentValues();
            for (String column: columns) {
                switch (column) {
                    case "role_id":
                        params.put(column, role.getId());
                        break;
                case "name":
                    params.put(column, role.getName());
                    break;
                case "description":
                    params.put(column, role.getDescription());
                    break;
                case "allowed_roles_ids":
                    params.put(column, role.changeListToString(role.getAllowed_roles_ids()));
                    break;
                case "need_auth_roles_ids":
                    params.put(column, role.changeListToString(role.getNeed_auth_roles_ids()));
                    break;
                case "forbidden_roles_ids":
                    params.put(column, role.changeListToString(role.getForbidden_roles_ids()));
                    break;
                case "head_shot_name":
                    params.put(column, role.getHead_shot_name());
                    break;
                case "head_shot_url":
                    params.put(column, role.getHead_shot_url());
                    break;
                    case "head_shot_switch":
                        if (role.isHasHeadSwitch())
                        params.put(column, Boolean.toString(role.isHead_shot_switch()));
                        break;
                }
            }
            // Roles with an empty value set are skipped entirely.
            if (params.size() != 0) {
                if (isRoleExists(role.getId())) {
                    params_List.add(params);
                    primary_key_list.add(primary_key);
                } else {
                    insert_List.add(params);
                }
            }
        }
        // Neither batch has rows, so 0 is returned without touching the database.
        if (params_List.size() == 0 && insert_List.size() == 0) return 0;
        // Each role decides for itself: the existing ones are updated by id, the new ones inserted.
        long res = 0;
        if (params_List.size() != 0) {
            Logger.w(tag,"update  roles " + params_List.size());
            // updateRoles yields 1 or -1; if there are also inserts, that value is replaced by the
            // insert result below.
            res = updateRoles("role", params_List, "role_id=?", primary_key_list);
        }
        if (insert_List.size() != 0) {
            Logger.w(tag,"insert roles" + insert_List.size());
            // Returns only the first inserted row's id.
            res = insert("role", insert_List)[0];
        }
        return res;
    }

    /**
     * Returns the helper's update result, or -1 when the static field is null; getDbHelper is not
     * used to fetch one.
     */
    private int updateRole(String table, ContentValues values, String whereClause, String[] whereArgs){
        if (dbHelper != null){
            return getDbHelper().update(table,values,whereClause,whereArgs);
        }else {
            Logger.w(tag,"db helper is null,update failed");
            return -1 ;
        }
    }
    /**
     * The helper's result is not passed on: 1 means the batch was handed over and -1 that the
     * static field was null.
     */
    private int updateRoles(String table, List<ContentValues> values, String whereClause, ArrayList<String[]> whereArgs){
        if (dbHelper != null){
            getDbHelper().update(table,values,whereClause,whereArgs);
            return  1;
        }else {
            Logger.w(tag,"db helper is null,update failed");
            return -1 ;
        }
    }
    /**************************************************************/
}
