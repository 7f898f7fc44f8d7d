/*
 * Stand-in for the platform's user; the platform is not in this repository. Users are read from
 * the st_user table of stubs/platform.sql.
 */
package com.stratelia.webactiv.beans.admin;

public class UserDetail {

    private String id;
    private String domainId;

    public UserDetail(String id, String domainId) {
        this.id = id;
        this.domainId = domainId;
    }

    public String getId() {
        return id;
    }

    public String getDomainId() {
        return domainId;
    }
}
