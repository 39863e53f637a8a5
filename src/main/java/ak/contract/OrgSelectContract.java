/*
 * Contract for stepping through organization levels: queryOrgs returns a list for the given node,
 * getCurrentOrg returns the level being shown, and destroy ends the object's work.
 */
package ak.contract;

import ak.im.module.OrganizationBean;

import java.util.ArrayList;

/**
 * Browsing the organization tree, one level at a time.
 */
public interface OrgSelectContract {
    void destroy();

    OrganizationBean getCurrentOrg();

    /** Back key: up one level, or close at the root. */
    void handleBack();

    /** The "up" row: back to the root. */
    void handleOrgBack();

    ArrayList<OrganizationBean> queryOrgs(OrganizationBean organizationBean);
}
