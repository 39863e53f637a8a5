/*
 * Department node of an organization tree, filled by Gson from fields named department_id,
 * parent_department_id, name, count, priority and is_virtual. Child ids, level and expanded state
 * are stored on the object for building and showing the tree. Display names and a pinyin key are
 * derived from the department and group strings. getPinYin computes its key lazily and caches it,
 * so a caller that changes department or group must call refreshPinYin to keep the key current.
 */
package ak.im.module;

import ak.im.utils.PinyinUtil;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class OrganizationBean {
    @SerializedName("department_id")
    public String id;
    @SerializedName("parent_department_id")
    public String parentId;
    @SerializedName("name")
    public String department;
    /**
     * Defaults to empty, so the display-name and pinyin builders treat a missing group as absent.
     */
    public String group = "";
    @SerializedName("count")
    public long count;
    @SerializedName("priority")
    private long priority;
    @SerializedName("is_virtual")
    private boolean virtual;
    private int level;
    private boolean expanded = false;
    private String detailOrgName;
    private String orgDisplayName;
    private String simpleOrgDisplayName;

    public void addChildId(String childId) {
        childIds.add(childId);
    }

    /**
     * addChildId fills this list and getChildIds returns the same list object; duplicates are not
     * checked.
     */
    public ArrayList<String> childIds = new ArrayList<>();
    /**
     * An empty value means the key has not been computed yet, and getPinYin fills it on demand.
     */
    private String pinYin = "";

    public ArrayList<String> getChildIds() {
        return childIds;
    }

    @NonNull
    public String getDetailOrgName() {
        // Maps null to "" so the @NonNull contract holds before setDetailOrgName is called.
        return detailOrgName == null ? "" : detailOrgName;
    }

    //获取显示用的名字
    public String getDisplayName() {
        // Joins department and group with " - " only when both are non-empty; for example, "Sales"
        // and "East" give "Sales - East", "Sales" alone gives "Sales", and neither gives "".
        StringBuilder displayNameBuilder = new StringBuilder();
        String departmentName = getmDepartmentDisplayName();
        if (!TextUtils.isEmpty(departmentName)) {
            displayNameBuilder.append(departmentName);
        }
        if (TextUtils.isEmpty(group)==false){
            if (!TextUtils.isEmpty(departmentName)){
                displayNameBuilder.append(" - ");
            }
            displayNameBuilder.append(group);
        }
        return displayNameBuilder.toString();
    }

    public int getLevel() {
        return level;
    }

    @NonNull
    public String getOrgDisplayName() {
        return orgDisplayName == null ? "" : orgDisplayName;
    }

    public String getPinYin() {
        // A non-empty cache returns at once; when both names are empty nothing is computed and ""
        // is returned, so a later call tries again.
        if (!TextUtils.isEmpty(pinYin)) return pinYin;
        if (TextUtils.isEmpty(department)&&TextUtils.isEmpty(group)) {
            return pinYin;
        }
        refreshPinYin();
        return pinYin;
    }

    public String getSimpleOrgDisplayName() {
        return simpleOrgDisplayName == null?"":simpleOrgDisplayName;
    }

    public String getmDepartmentDisplayName() {
        StringBuilder departmentDisplayBuilder = new StringBuilder();
        // Yields the department, or "" when it is null or empty.
        if (!TextUtils.isEmpty(department)) {
            departmentDisplayBuilder.append(department);
        }
        return departmentDisplayBuilder.toString();
    }

    public String getmId() {
        return id;
    }

    public String getmParentId() {
        return parentId;
    }

    public long getmPriority() {
        return priority;
    }

    public boolean isAllowChoose() {
        // Returns false for every instance, whatever its fields hold.
        return false;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public boolean isVirtual() {
        return virtual;
    }

    /**
     * The cached value is replaced by the department's pinyin and the group's appended without a
     * separator, giving pinyin(department) followed by pinyin(group).
     */
    public void refreshPinYin() {
        // The cache is reset first so that a department cleared to empty does not leave its old
        // pinyin behind; for example, department "" and group "East" yield only pinyin("East").
        pinYin = "";
        if (!TextUtils.isEmpty(department)) {
            pinYin = (PinyinUtil.getPingYin(department));
        }
        if (TextUtils.isEmpty(group)==false){
            pinYin+=(PinyinUtil.getPingYin(group));
        }

    }

    public void setDetailOrgName(String detailOrgName) {
        this.detailOrgName = detailOrgName;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setOrgDisplayName(String orgDisplayName) {
        this.orgDisplayName = orgDisplayName;
    }

    public void setSimpleOrgDisplayName(String simpleOrgDisplayName) {
        this.simpleOrgDisplayName = simpleOrgDisplayName;
    }

    public void setVirtual(boolean virtual) {
        this.virtual = virtual;
    }

    public void setmPriority(long mPriority) {
        this.priority = mPriority;
    }

    @Override
    public String toString() {
        return "OrganizationBean{" +
                "mId='" + id + '\'' +
                ", mParentId='" + parentId + '\'' +
                ", mDepartment='" + department + '\'' +
                ", mGroup='" + group + '\'' +
                ", mCount=" + count +
                ", mPriority=" + priority +
                ", isVirtual=" + virtual +
                ", level=" + level +
                ", isExpanded=" + expanded +
                ", mDetailOrgName='" + detailOrgName + '\'' +
                ", mOrgDisplayName='" + orgDisplayName + '\'' +
                ", mSimpleOrgDisplayName='" + simpleOrgDisplayName + '\'' +
                ", childIds=" + childIds +
                ", mPinYin='" + pinYin + '\'' +
                '}';
    }

}
