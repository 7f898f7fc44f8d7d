/*
 * Stand-in for the platform's group of users; the platform is not in this repository. Groups are
 * read from the st_group table of stubs/platform.sql.
 */
package com.stratelia.webactiv.beans.admin;

public class Group {

    private String id;
    private String domainId;

    public Group(String id, String domainId) {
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
