/*
 * Stand-in for the platform's organisation of users, groups and roles; the platform is not in
 * this repository. It reads the platform tables of stubs/platform.sql.
 */
package com.stratelia.webactiv.beans.admin;

import com.stratelia.webactiv.util.DBUtil;
import com.stratelia.webactiv.util.JNDINames;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class OrganizationController {

    public String[] getUsersIdsByRoleNames(String instanceId, List roleNames) {
        List userIds = new ArrayList();
        Iterator it = roleNames.iterator();
        while (it.hasNext()) {
            List rows = select("select userId from st_userrole_user_rel where instanceId = ? and roleName = ?"
                    + " order by userId", new Object[] {instanceId, it.next()});
            for (int i = 0; i < rows.size(); i++) {
                String userId = ((String[]) rows.get(i))[0];
                if (!userIds.contains(userId)) {
                    userIds.add(userId);
                }
            }
        }
        return (String[]) userIds.toArray(new String[0]);
    }

    public UserDetail getUserDetail(String userId) {
        UserDetail[] users = users("select id, domainId from st_user where id = ?", userId);
        return users.length == 0 ? null : users[0];
    }

    public String[] getDirectGroupIdsOfUser(String userId) {
        List rows = select("select groupId from st_group_user_rel where userId = ? order by groupId",
                new Object[] {Integer.valueOf(userId)});
        String[] groupIds = new String[rows.size()];
        for (int i = 0; i < groupIds.length; i++) {
            groupIds[i] = ((String[]) rows.get(i))[0];
        }
        return groupIds;
    }

    public Group getGroup(String groupId) {
        List rows = select("select id, domainId from st_group where id = ?",
                new Object[] {Integer.valueOf(groupId)});
        if (rows.isEmpty()) {
            return null;
        }
        String[] row = (String[]) rows.get(0);
        return new Group(row[0], row[1]);
    }

    public UserDetail[] getAllUsersOfGroup(String groupId) {
        return users("select u.id, u.domainId from st_user u, st_group_user_rel r"
                + " where r.userId = u.id and r.groupId = ? order by u.id", groupId);
    }

    private UserDetail[] users(String query, String id) {
        List rows = select(query, new Object[] {Integer.valueOf(id)});
        UserDetail[] users = new UserDetail[rows.size()];
        for (int i = 0; i < users.length; i++) {
            String[] row = (String[]) rows.get(i);
            users[i] = new UserDetail(row[0], row[1]);
        }
        return users;
    }

    private List select(String query, Object[] params) {
        Connection con = null;
        PreparedStatement prepStmt = null;
        ResultSet rs = null;
        try {
            con = DBUtil.makeConnection(JNDINames.DATABASE_DATASOURCE);
            prepStmt = con.prepareStatement(query);
            for (int i = 0; i < params.length; i++) {
                prepStmt.setObject(i + 1, params[i]);
            }
            rs = prepStmt.executeQuery();
            List rows = new ArrayList();
            int columns = rs.getMetaData().getColumnCount();
            while (rs.next()) {
                String[] row = new String[columns];
                for (int c = 0; c < columns; c++) {
                    row[c] = rs.getString(c + 1);
                }
                rows.add(row);
            }
            return rows;
        } catch (Exception e) {
            throw new RuntimeException("OrganizationController: " + query, e);
        } finally {
            DBUtil.close(rs, prepStmt);
            try {
                if (con != null) {
                    con.close();
                }
            } catch (Exception e) {
            }
        }
    }
}
