/*
 * Role record with an id, a name, a description, three lists of related role ids, a head-shot
 * name, URL and switches, and a version number. changeListToString and changeStringToList convert
 * an id list to and from a single string joined by "@@", so a list can be stored as text. It
 * declares Parcelable with a static CREATOR and a Parcel constructor.
 */
package ak.im.module;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class Role implements Parcelable {
    public static String DEFAULT = "default";
    public static String ALL = "all";
    public static String SELF = "self";


    protected String id;
    protected String name;
    protected String description;
    protected List<String> allowedRolesIds;
    protected List<String> forbiddenRolesIds;
    protected List<String> needAuthRolesIds;
    protected String headShotName;
    protected String headShotUrl;
    protected boolean headShotSwitch;
    protected boolean hasHeadSwitch;
    /**
     * Starts at 0 rather than null, though setRole_version can still store null.
     */
    protected Long roleVersion = 0L;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

    }

    /**
     * Shared by both conversion methods; an id that contains "@@" would be split into two ids when
     * read back.
     */
    static String SEPARATOR = "@@";

    public String changeListToString(List<String> strs){
        // Null maps to null and an empty list maps to "", but changeStringToList turns both back
        // into null.
        if(strs== null){
            return null;
        }

        if(strs.size() == 0){
            return "";
        }

        StringBuffer sb = new StringBuffer();

        for(String str:strs){
            // Each id gets a trailing separator, so [a, b] builds "a@@b@@".
            sb.append(str+SEPARATOR);
        }

        // Drops the final separator, so [a, b] ends as "a@@b".
        return sb.substring(0,sb.length()-SEPARATOR.length());
    }

    public List<String> changeStringToList(String header){
        // Both null and "" map to null, so an empty list written as "" comes back as null rather
        // than as an empty list.
        if(TextUtils.isEmpty(header)){
            return null;
        }
        // String.split discards trailing empty strings but keeps leading ones; for example,
        // "a@@b@@" gives [a, b] and "@@a" gives ["", a].
        String[] temp = header.split(SEPARATOR);
        // Reached only for input made entirely of separators, such as "@@", whose split has no
        // elements.
        if(temp.length==0 ){
            return null;
        }
        List<String> result = new ArrayList<>();
        for(String str:temp){
            result.add(str);
        }
        return result;
    }

    public List<String> getAllowed_roles_ids() {
        return allowedRolesIds;
    }

    public String getDescription() {
        return description;
    }

    public List<String> getForbidden_roles_ids() {
        return forbiddenRolesIds;
    }

    public String getHead_shot_name() {
        return headShotName;
    }

    public String getHead_shot_url() {
        return headShotUrl;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<String> getNeed_auth_roles_ids() {
        return needAuthRolesIds;
    }

    public Long getRole_version() {
        return roleVersion;
    }

    public boolean isHasHeadSwitch() {
        return hasHeadSwitch;
    }

    public boolean isHead_shot_switch() {
        return headShotSwitch;
    }

    public void setAllowed_roles_ids(List<String> allowedRolesIds) {
        this.allowedRolesIds = allowedRolesIds;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setForbidden_roles_ids(List<String> forbiddenRolesIds) {
        this.forbiddenRolesIds = forbiddenRolesIds;
    }

    public void setHasHeadSwitch(boolean hasHeadSwitch) {
        this.hasHeadSwitch = hasHeadSwitch;
    }

    public void setHead_shot_name(String headShotName) {
        this.headShotName = headShotName;
    }

    /**
     * Only the exact string "true" turns the switch on; "TRUE", null or any other value turns it
     * off.
     */
    public void setHead_shot_switch(String headShotSwitch) {
        if("true".equals(headShotSwitch)){
            this.headShotSwitch = true;
        }else{
            this.headShotSwitch = false;
        }
    }

    public void setHead_shot_url(String headShotUrl) {
        this.headShotUrl = headShotUrl;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNeed_auth_roles_ids(List<String> needAuthRolesIds) {
        this.needAuthRolesIds = needAuthRolesIds;
    }

    public void setRole_version(Long role_version) {
        this.roleVersion = role_version;
    }

    /**
     * Android looks up this static CREATOR field to rebuild roles from a Parcel.
     */
    public static final Creator<Role> CREATOR = new RoleCreator();

    protected Role(Parcel in) {
    }

    public Role() {
    }

    @Override
    public String toString() {
        return  "id:"+id+"\n"+
                " name:"+name+"\n"+
                " switch:"+headShotSwitch+"\n"+
                " headname:"+headShotName;
    }
}
