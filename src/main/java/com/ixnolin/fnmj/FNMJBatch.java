/*
 * Rebuilds the stored commercial-figure cumulations for one period, or for every period of an
 * instance, and is run from main as a standalone batch. For each period, createCumul reads the
 * geographic areas and deletes the old per-area totals. It then writes a fresh record for each
 * area with turnover, progression, ticket counts and per-category details. After that it does the
 * same for each user holding the "enseigne" role, adding up the shops in that user's group. Almost
 * every figure comes from the ChiffresCommerciauxBm bean, which is looked up anew on each call;
 * only the period list is read straight from the database over JDBC. The instanceId field is
 * shared state: the area loop overwrites it, and every later lookup scoped by instance uses the
 * new value.
 */
package com.ixnolin.fnmj;

import com.ixnolin.chiffrescommerciaux.control.ejb.ChiffresCommerciauxBm;
import com.ixnolin.chiffrescommerciaux.control.ejb.ChiffresCommerciauxBmHome;
import com.ixnolin.chiffrescommerciaux.model.ChiffresCommerciauxRuntimeException;
import com.ixnolin.chiffrescommerciaux.model.DataCumul;
import com.ixnolin.chiffrescommerciaux.model.DataDetails;
import com.ixnolin.chiffrescommerciaux.model.DataUser;
import com.ixnolin.chiffrescommerciaux.model.Period;
import com.ixnolin.chiffrescommerciaux.model.UserStats;
import com.stratelia.ixnolin.silvertrace.SilverTrace;
import com.stratelia.webactiv.beans.admin.Group;
import com.stratelia.webactiv.beans.admin.OrganizationController;
import com.stratelia.webactiv.beans.admin.UserDetail;
import com.stratelia.webactiv.util.DBUtil;
import com.stratelia.webactiv.util.DateUtil;
import com.stratelia.webactiv.util.EJBUtilitaire;
import com.stratelia.webactiv.util.JNDINames;
import com.stratelia.webactiv.util.exception.UtilException;
import com.stratelia.webactiv.util.node.model.NodeDetail;
import com.stratelia.webactiv.util.node.model.NodePK;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class FNMJBatch {
    
    /**
     * Source of users, groups and role memberships; it serves both the "enseigne" role query in
     * createCumul and the expansion of a user into the members of their group.
     */
    public OrganizationController orgaController = new OrganizationController();
    /**
     * Starts as the instance whose periods and root area node are read first. createCumul replaces
     * it with each area's own instance, so getAllGeoAreas, getGeoArea, the category lookups and
     * the shop-group helpers run against the instance of the last area processed.
     */
    private String instanceId = "chiffresCommerciaux103";
    
    /**
     * Runs the batch for the period id given as the first argument, or for every period of the
     * instance without one.
     */
    public static void main(String[] args) {
        new FNMJBatch().createCumul(args.length > 0 ? args[0] : null);
    }
    
    /**
     * Order matters here: the general cumuls for all areas of a period are written before the user
     * cumuls, and the users are resolved in instanceId as left by the last area handled. A failure
     * to create or update any cumul aborts the whole run with a runtime exception, while a failure
     * to fetch a single figure only yields zeros.
     */
    public void createCumul(String periodIdParam) {
        String periodId = "";
        String geoAreaId = "";
        boolean allPeriod = true;
        // The period id arrives as a string, and the literal "null" counts as absent, just like
        // null or "". In those cases every period of the instance is processed. Otherwise the id
        // must parse as an int, or parseInt throws before any work is done.
        if (periodIdParam != null && !periodIdParam.equals("null") && periodIdParam.length() != 0) {
            allPeriod = false;
        }
        SilverTrace.info("autotest",
                "FNMJBatch.convertData()",
                "root.MSG_GEN_PARAM_VALUE",
                "allPeriod = " + allPeriod);
        // Always true here, and passed unchanged to every bean call that takes this flag.
        boolean cryptage = true;
        Collection periods = new ArrayList();
        // If reading the periods fails, the batch stops with a runtime exception.
        if (allPeriod) {
            try {
                // Runs before any area is processed, so it reads the periods of the initial
                // instanceId value.
                periods = getAllPeriods(instanceId);
            } catch (Exception e) {
                throw new ChiffresCommerciauxRuntimeException("FNMJBatch.createCumul()",
                        4,
                        "chiffresCommerciaux.MSG_NO_PERIOD",
                        e);
            }
        } else {
            // Only the id is set; code that later needs the beginning date fetches the full period
            // through getPeriod.
            Period period = new Period();
            period.setId(Integer.parseInt(periodIdParam));
            periods.add(period);
        }
        SilverTrace.info("autotest",
                "FNMJBatch.convertData()",
                "root.MSG_GEN_PARAM_VALUE",
                "periods size = " + periods.size());
        Iterator it = periods.iterator();
        while (it.hasNext()) {
            Period period = (Period) it.next();
            periodId = Integer.toString(period.getId());
            SilverTrace.info("autotest",
                    "FNMJBatch.convertData()",
                    "",
                    "periodId pour cumul = " + periodId);
            //utilisé pour le cumulGen
            Collection geoAreas;
            try {
                // Areas are read again for each period from the current instanceId, which from the
                // second period on is the instance of the last area processed. A failure gives an
                // empty list, which skips both the area loop and the per-area work for users.
                geoAreas = getAllGeoAreas();
            } catch (Exception e) {
                geoAreas = new ArrayList();
            }
            try {
                // The old general cumuls for this period and these areas are deleted before the
                // new ones are created; any error from the delete is ignored and the run goes on.
                getChiffresCommerciauxBm().deleteCumulGen(periodId, geoAreas);
            } catch (Exception e) {
            }
            SilverTrace.info("autotest",
                    "FNMJBatch.convertData()",
                    "",
                    "geoAreas size = " + geoAreas.size());
            Iterator itGeoArea = geoAreas.iterator();
            while (itGeoArea.hasNext()) {
                NodeDetail geoArea = (NodeDetail) itGeoArea.next();
                geoAreaId = geoArea.getNodePK().getId();
                String componentId = geoArea.getNodePK().getInstanceId();
                // From here on instanceId names this area's instance, and every later lookup
                // scoped by instance uses it, including the role query below and the next period's
                // area list.
                instanceId = componentId;
                double ca[];
                SilverTrace.info("autotest",
                        "FNMJBatch.convertData()",
                        "",
                        "periodId = " + periodId + " geoAreaId = " + geoAreaId
                        + " componentId = " + componentId);
                try {
                    // The Cst value is read from index 0 and the NonCst value from index 1; on any
                    // failure both fall back to 0, so the area still gets a record.
                    ca = getChiffresCommerciauxBm().getCumulatedCaOfAGeoArea(periodId, geoAreaId, instanceId, cryptage);
                } catch (Exception e) {
                    ca = new double[2];
                    ca[0] = 0;
                    ca[1] = 0;
                }
                double caCst = ca[0];
                double caNonCst = ca[1];
                float variation[];
                try {
                    // Same layout as the turnover pair: Cst progression at index 0 and NonCst at
                    // index 1, with zeros on failure.
                    variation = getChiffresCommerciauxBm().getCumulatedProgOfAGeoArea(periodId, geoAreaId, instanceId, cryptage);
                } catch (Exception e) {
                    variation = new float[2];
                    variation[0] = 0;
                    variation[1] = 0;
                }
                float variationCst = variation[0];
                float variationNonCst = variation[1];
                DataCumul cumul = new DataCumul(periodId, geoAreaId, caCst, caNonCst, variationCst,
                        variationNonCst, instanceId);
                int[] tickets;
                try {
                    // Ticket counts follow the same two-slot layout and fall back to zeros on
                    // failure.
                    tickets = getChiffresCommerciauxBm().getTicketsOfAGeoArea(periodId, geoAreaId, instanceId, cryptage);
                } catch (Exception e) {
                    tickets = new int[2];
                    tickets[0] = 0;
                    tickets[1] = 0;
                }
                cumul.setNbTicketCst(tickets[0]);
                cumul.setNbTicketNonCst(tickets[1]);
                try {
                    // The id returned by the create is set on cumul, so that updateCumulGen at the
                    // end writes the details onto that same record.
                    int id = getChiffresCommerciauxBm().createCumulGen(cumul);
                    cumul.setId(id);
                    // Category details for the Cst side (true) and the NonCst side (false) are
                    // fetched in two calls, both scoped by the current instanceId.
                    Collection cumulCst = getAllDatasByCategoriesOfAGeoArea(periodId, geoAreaId, true);
                    SilverTrace.info("autotest",
                            "FNMJBatch.convertData()",
                            "",
                            "cumulCst = " + cumulCst.size() + " -- " + cumulCst);
                    DataDetails oneData;
                    boolean isCst = false;
                    if (cumulCst != null && !cumulCst.isEmpty()) {
                        Iterator itGCst = cumulCst.iterator();
                        while (itGCst.hasNext()) {
                            oneData = (DataDetails) itGCst.next();
                            cumul.addDataDetailCst(oneData);
                            SilverTrace.info("autotest",
                                    "FNMJBatch.convertData()",
                                    "",
                                    "Cst : oneData = " + oneData + " chiffre = " + oneData.getChiffre());
                        }
                        // Records that at least one Cst detail exists, which turns off the zero
                        // filling in the NonCst loop.
                        isCst = true;
                    }
                    Collection cumulNonCst = getAllDatasByCategoriesOfAGeoArea(periodId, geoAreaId, false);
                    SilverTrace.info("autotest",
                            "FNMJBatch.convertData()",
                            "",
                            "cumulNonCst = " + cumulNonCst.size() + " -- " + cumulNonCst);
                    if (cumulNonCst != null && !cumulNonCst.isEmpty()) {
                        Iterator itGNCst = cumulNonCst.iterator();
                        while (itGNCst.hasNext()) {
                            oneData = (DataDetails) itGNCst.next();
                            cumul.addDataDetailNonCst(oneData);
                            SilverTrace.info("autotest",
                                    "FNMJBatch.convertData()",
                                    "",
                                    "non Cst : oneData = " + oneData + " chiffre = " + oneData.getChiffre());
                            // When the Cst side had no details at all, each NonCst category gets a
                            // Cst twin with chiffre "0" and the same category, label and unit, so
                            // both lists name the same categories. Example: NonCst categories A
                            // and B with no Cst data give Cst entries A=0 and B=0; if Cst had even
                            // one entry, nothing is added.
                            if (!isCst) {
                                //on remplit à 0
                                DataDetails dataNull = new DataDetails();
                                dataNull.setCategoryId(oneData.getCategoryId());
                                dataNull.setChiffre("0");
                                dataNull.setLibelle(oneData.getLibelle());
                                dataNull.setUnite(oneData.getUnite());
                                cumul.addDataDetailCst(dataNull);
                            }
                        }
                    }
                    SilverTrace.info("autotest",
                            "FNMJBatch.convertData()",
                            "",
                            "cumul = " + cumul.getDataDetailsNonCst().size());
                    // Persists the attached details; it is reached only if the create and both
                    // detail lookups succeeded.
                    getChiffresCommerciauxBm().updateCumulGen(cumul);
                } catch (Exception e) {
                    throw new ChiffresCommerciauxRuntimeException("FNMJBatch.createCumul()",
                            4,
                            "chiffresCommerciaux.MSG_NO_UPDATE_CUMUL_GEN",
                            e);
                }
            }

            //utilisé pour le cumulUser
            List roles = new ArrayList();
            roles.add("enseigne");
            // Users holding the "enseigne" role in the current instanceId, that is the instance of
            // the last area handled, or the initial value when the period had no areas. Each of
            // them gets one cumul per area.
            String[] userIds = orgaController.getUsersIdsByRoleNames(instanceId, roles);
            for (int i = 0; i < userIds.length; i++) {
                String userId = userIds[i];

                try {
                    // Clears this user's old cumuls for the period and areas before they are
                    // recreated; errors are ignored.
                    getChiffresCommerciauxBm().deleteCumulUser(periodId, geoAreas, userId);
                } catch (Exception e) {
                }
                Iterator itgArea = geoAreas.iterator();
                while (itgArea.hasNext()) {
                    NodeDetail geoArea = (NodeDetail) itgArea.next();
                    // Only geoAreaId changes in this loop; instanceId stays fixed, so every area
                    // is queried in the same instance.
                    geoAreaId = geoArea.getNodePK().getId();
                    SilverTrace.info("autotest",
                            "ChiffresCommerciauxSessionController.createCumulPerso()",
                            "",
                            "userid = " + userId + " periodId = " + periodId + " geoAreaId = " + geoAreaId + "  instanceId = " + instanceId);
                    // The helpers return their numbers as strings, which are parsed back here. Any
                    // failure in the lookup or the parse gives 0 for that figure instead of
                    // stopping the run.
                    float ca = 0;
                    try {
                        ca = Float.parseFloat(getCumulatedCaOfAShopGroupByGeoArea(userId, periodId, geoAreaId));
                    } catch (Exception e) {
                        ca = 0;
                    }
                    float variation = 0;
                    try {
                        variation = Float.parseFloat(getCumulatedProgOfAShopGroupByGeoArea(userId, periodId, geoAreaId, cryptage));
                    } catch (Exception e) {
                        variation = 0;
                    }
                    int tickets = 0;
                    try {
                        tickets = Integer.parseInt(getNbTicketsOfAShopGroupByGeoArea(userId, periodId, geoAreaId, cryptage));
                    } catch (Exception e) {
                        tickets = 0;
                    }
                    DataUser cumul = new DataUser(userId, periodId, geoAreaId, ca, variation, tickets, instanceId);
                    try {
                        // Unlike createCumulGen, this create also takes the cryptage flag; its
                        // returned id is set so that updateCumulUser below targets the new record.
                        int id = getChiffresCommerciauxBm().createCumulUser(cumul, cryptage);
                        cumul.setId(id);
                        //récupérer les catégories et les valeurs
                        Collection cumulUser = getAllDatasByCategoriesOfAShopGroupByGeoArea(userId, periodId, geoAreaId, cryptage);
                        DataDetails oneData;
                        if (cumulUser != null && !cumulUser.isEmpty()) {
                            Iterator itCumul = cumulUser.iterator();
                            while (itCumul.hasNext()) {
                                oneData = (DataDetails) itCumul.next();
                                cumul.addDataDetail(oneData);
                            }
                        }
                        getChiffresCommerciauxBm().updateCumulUser(cumul);
                    } catch (Exception e) {
                        // As for the general cumuls, a failure here ends the batch for all
                        // remaining users, areas and periods.
                        throw new ChiffresCommerciauxRuntimeException(
                                "FNMJBatch.createCumul()",
                                4,
                                "chiffresCommerciaux.MSG_NO_UPDATE_CUMUL_USER", e);
                    }
                }
            }
        }

    }
    
    /**
     * Passes every member of the user's group, as found by getUsersOfEnseigne, to the bean; when
     * no group matches, the bean receives an empty array.
     */
    public Collection getAllDatasByCategoriesOfAShopGroupByGeoArea(String userId, String periodId, String geoAreaId, boolean cryptage) {
        try {
            UserDetail[] ud = getUsersOfEnseigne(userId);
            return getChiffresCommerciauxBm().getAllDatasByCategoriesOfAShopGroupByGeoArea(ud, periodId, geoAreaId, instanceId, cryptage);
        } catch (RemoteException e) {
            throw new ChiffresCommerciauxRuntimeException("FNMJBatch.getAllDatasByCategoriesOfAShopGroupByGeoArea()",
                    4,
                    "chiffresCommerciaux.MSG_ALL_DATA",
                    e);
        }
    }
    
    /**
     * Finds the first direct group of the user whose domain id equals the user's own, and returns
     * all users of that group. Groups that load as null or belong to another domain are skipped.
     * If none matches, an empty array is returned, so the shop-group totals come out as zero.
     * Example: groups G1 (other domain), G2 (same domain) and G3 give the members of G2, and G3 is
     * never loaded.
     */
    public UserDetail[] getUsersOfEnseigne(String userId) {
        UserDetail ud = orgaController.getUserDetail(userId);
        String[] groupIdsOfUser = orgaController.getDirectGroupIdsOfUser(ud.getId());
        boolean found = false;
        Group group = null;
        // The !found test ends the loop at the first match, so group still holds the matching
        // group when the loop exits.
        for (int g = 0; !found && g < groupIdsOfUser.length; g++) {
            group = orgaController.getGroup(groupIdsOfUser[g]);
            if (group != null && group.getDomainId().equals(ud.getDomainId())) {
                found = true;
            }
        }
        if (found) {
            return orgaController.getAllUsersOfGroup(group.getId());
        } else {
            return new UserDetail[0];
        }
    }
    
    /**
     * Counts tickets over the shops of the user's group. A shop counts only if its stats exist, it
     * opened on or before the limit date, and its area id is among the nodes the bean returns for
     * geoAreaId. Each qualifying shop adds its ticket count once, because found ends the area scan
     * at the first match. The total is returned as a string.
     */
    public String getNbTicketsOfAShopGroupByGeoArea(String userId, String periodId,
            String geoAreaId, boolean cryptage) {
        int cumul = 0;
        try {
            Collection allGeoArea = getChiffresCommerciauxBm().getAllGeoAreas(new NodePK(geoAreaId, instanceId));
            UserDetail[] ud = getUsersOfEnseigne(userId);
            for (int i = 0; i < ud.length; i++) {
                // The member's user id is parsed as the int key for the stats, so a non-numeric id
                // throws a NumberFormatException that this method does not catch.
                UserStats us = getChiffresCommerciauxBm().getUserStats(Integer.parseInt(ud[i].getId()));
                if (us != null) {
                    Date openingDate = us.getOpeningDate();
                    // The condition means opened on or before the limit; getLimiteDate runs twice
                    // per shop and fetches the period each time.
                    if (openingDate.before(getLimiteDate(periodId)) || openingDate.equals(getLimiteDate(periodId))) {
                        String area = us.getGeoAreaId();
                        boolean found = false;
                        if (allGeoArea != null) {
                            Iterator iterGeoAreas = allGeoArea.iterator();
                            while (iterGeoAreas.hasNext() && found == false) {
                                NodeDetail nd = (NodeDetail) iterGeoAreas.next();
                                // Node ids are compared as strings with the area id stored in the
                                // stats.
                                String oneGeoAreaId = String.valueOf(nd.getId());
                                if (oneGeoAreaId.equals(area)) {
                                    cumul += getChiffresCommerciauxBm().getTicketsOfAShop(periodId,
                                            ud[i].getId(), instanceId, cryptage);
                                    found = true;
                                }
                            }
                        }
                    }
                }
            }
        } catch (RemoteException e) {
            throw new ChiffresCommerciauxRuntimeException("FNMJBatch.getNbTicketsOfAShopGroupByGeoArea()",
                    4,
                    "chiffresCommerciaux.MSG_GET_NB_TICKET",
                    e);
        }
        return String.valueOf(cumul);
    }
    
    /**
     * Picks shops with the same opening-date and area filters as the ticket count, but through the
     * local getUserStats, which also loads the user detail and area name. It then asks the bean
     * once for the progression of the whole list of shop ids.
     */
    public String getCumulatedProgOfAShopGroupByGeoArea(String userId, String periodId,
            String geoAreaId, boolean cryptage) {
        double cumul = 0;
        try {
            Collection allShopsForEnseigne = new ArrayList();
            Collection allGeoArea = getChiffresCommerciauxBm().getAllGeoAreas(new NodePK(geoAreaId, instanceId));
            UserDetail[] ud = getUsersOfEnseigne(userId);
            for (int i = 0; i < ud.length; i++) {
                UserStats us = getUserStats(Integer.parseInt(ud[i].getId()));
                if (us != null) {
                    Date openingDate = us.getOpeningDate();
                    if (openingDate.before(getLimiteDate(periodId)) || openingDate.equals(getLimiteDate(periodId))) {
                        String area = us.getGeoAreaId();
                        boolean found = false;
                        if (allGeoArea != null) {
                            Iterator iterGeoAreas = allGeoArea.iterator();
                            while (iterGeoAreas.hasNext() && found == false) {
                                NodeDetail nd = (NodeDetail) iterGeoAreas.next();
                                String oneGeoAreaId = String.valueOf(nd.getId());
                                if (oneGeoAreaId.equals(area)) {
                                    allShopsForEnseigne.add(us);
                                }
                            }
                        }
                    }
                }
            }
            Iterator it = allShopsForEnseigne.iterator();
            List shopIds = new ArrayList();
            while (it.hasNext()) {
                UserStats current = (UserStats) it.next();
                // Shop ids are passed to the bean as strings.
                shopIds.add(String.valueOf(current.getShopId()));
            }
            cumul = getChiffresCommerciauxBm().getCumulatedProgByShopGroupOfAGeoArea(periodId, shopIds, geoAreaId, instanceId, cryptage);
        } catch (RemoteException e) {
            throw new ChiffresCommerciauxRuntimeException("FNMJBatch.getCumulatedProgOfAShopGroupByGeoArea()",
                    4,
                    "chiffresCommerciaux.MSG_CUMULATED_PROG",
                    e);
        }
        // The value is cut, not rounded, to at most two decimals. Example: 12.3456 gives "12.34",
        // because the point is at index 2 and the length 7 exceeds 5; 12.3 stays "12.3", and a
        // string without a point is returned whole.
        String result = String.valueOf(cumul);
        int pointIndex = result.indexOf(".");
        if (pointIndex > 0) {
            if (result.length() > pointIndex + 3) {
                return result.substring(0, pointIndex + 3);
            } else {
                return result;
            }
        } else {
            return result;
        }

    }
    
    /**
     * Returns null unchanged when the bean has no stats. Otherwise the user detail is looked up
     * with the stats' shop id, and the area name comes from getGeoArea in the current instanceId,
     * or is set to "" when no area id is stored.
     */
    public UserStats getUserStats(int shopid) {
        try {
            UserStats us = getChiffresCommerciauxBm().getUserStats(shopid);
            if (us != null) {
                us.setUd(orgaController.getUserDetail(String.valueOf(us.getShopId())));
                if (us.getGeoAreaId() != null && !"".equals(us.getGeoAreaId())) {
                    NodeDetail nd = getGeoArea(us.getGeoAreaId());
                    us.setGeoAreaName(nd.getName());
                } else {
                    us.setGeoAreaName("");
                }
            }
            return us;
        } catch (RemoteException e) {
            throw new ChiffresCommerciauxRuntimeException("FNMJBatch.getUserStats()",
                    4,
                    "chiffresCommerciaux.MSG_NO_USER_STAT",
                    e);
        }
        
    }
    
    /**
     * Builds the node key from the given id and the current instanceId; a RemoteException becomes
     * a runtime exception.
     */
    public NodeDetail getGeoArea(String id) {
        try {
            return getChiffresCommerciauxBm().getGeoArea(new NodePK(id, instanceId));
        } catch (RemoteException e) {
            throw new ChiffresCommerciauxRuntimeException("FNMJBatch.getGeoArea()",
                    4,
                    "chiffresCommerciaux.MSG_NO_GEO_AREA",
                    e);
        }
        
    }
    
    /**
     * Adds up the turnover of the qualifying shops, using the same opening-date and area filters
     * as getNbTicketsOfAShopGroupByGeoArea, with cryptage fixed to true instead of taken as a
     * parameter.
     */
    public String getCumulatedCaOfAShopGroupByGeoArea(String userId, String periodId,
            String geoAreaId) {
        double cumul = 0;
        boolean cryptage = true;
        try {
            Collection allGeoArea = getChiffresCommerciauxBm().getAllGeoAreas(new NodePK(geoAreaId, instanceId));
            UserDetail[] ud = getUsersOfEnseigne(userId);
            for (int i = 0; i < ud.length; i++) {
                UserStats us = getChiffresCommerciauxBm().getUserStats(Integer.parseInt(ud[i].getId()));
                if (us != null) {
                    Date openingDate = us.getOpeningDate();
                    if (openingDate.before(getLimiteDate(periodId)) || openingDate.equals(getLimiteDate(periodId))) {
                        String area = us.getGeoAreaId();
                        boolean found = false;
                        if (allGeoArea != null) {
                            Iterator iterGeoAreas = allGeoArea.iterator();
                            while (iterGeoAreas.hasNext() && found == false) {
                                NodeDetail nd = (NodeDetail) iterGeoAreas.next();
                                String oneGeoAreaId = String.valueOf(nd.getId());
                                if (oneGeoAreaId.equals(area)) {
                                    cumul += getChiffresCommerciauxBm().getCumulatedCaOfAShop(periodId,
                                            ud[i].getId(), instanceId, cryptage);
                                    found = true;
                                }
                            }
                        }
                    }
                }
            }
        } catch (RemoteException e) {
            throw new ChiffresCommerciauxRuntimeException("FNMJBatch.getCumulatedCaOfAShopGroupByGeoArea()",
                    4,
                    "chiffresCommerciaux.MSG_NO_CUMULATED_CA",
                    e);
        }
        // Formats the sum as a whole number with no grouping separators and no decimals, so the
        // caller's Float.parseFloat can read it. DecimalFormat rounds half to even by default:
        // 1234.6 gives "1235" and 2.5 gives "2".
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(0);
        ((DecimalFormat) nf).applyPattern("#");
        return nf.format(cumul);
    }
    
    /**
     * Returns the date exactly one year before the period's beginning date, which is stored as a
     * string and parsed with the "fr" setting. Only shops opened on or before this limit are
     * counted by the shop-group helpers. A date that cannot be parsed becomes a runtime exception.
     */
    private Date getLimiteDate(String periodId) {
        Date date;
        // The period id string must parse as an int, and the full period is fetched from the bean
        // on each call.
        Period currentPeriod = getPeriod(Integer.parseInt(periodId));
        try {
            date = DateUtil.stringToDate(currentPeriod.getBeginningDate(), "fr");
        } catch (ParseException e) {
            throw new ChiffresCommerciauxRuntimeException("FNMJBatch.getLimiteDate()",
                    4,
                    "chiffresCommerciaux.MSG_LIMITE_DATE",
                    e);
        }
        Calendar cal = Calendar.getInstance(Locale.FRENCH);
        cal.setTime(date);
        cal.add(Calendar.YEAR, -1);
        return cal.getTime();
    }
    
    public Period getPeriod(int id) {
        try {
            return getChiffresCommerciauxBm().getPeriod(id);
        } catch (RemoteException e) {
            throw new ChiffresCommerciauxRuntimeException("FNMJBatch.getPeriod()",
                    4,
                    "chiffresCommerciaux.MSG_NO_PERIOD",
                    e);
        }
    }
    
    /**
     * A true value for constant selects the Cst details and false the NonCst ones; cryptage is
     * fixed to true.
     */
    public Collection getAllDatasByCategoriesOfAGeoArea(String periodId, String geoAreaId,
            boolean constant) {
        boolean cryptage = true;
        try {
            return getChiffresCommerciauxBm().getAllCumulatedDatasByCategoriesOfAGeoArea(
                    periodId, geoAreaId, instanceId, cryptage, constant);
        } catch (RemoteException e) {
            throw new ChiffresCommerciauxRuntimeException(
                    "FNMJBatch.getAllDatasByCategoriesOfAGeoArea()",
                    4,
                    "chiffresCommerciaux.MSG_NO_DATA_BY_CATEGORY",
                    e);
        }
    }
    
    /**
     * Récupère une instance de l'EJB métier des chiffres commerciaux.
     *
     * @return l'EJB ChiffresCommerciauxBm
     */
    private ChiffresCommerciauxBm getChiffresCommerciauxBm() {
        // A new bean reference is looked up and created on every call, so each figure fetched
        // above costs its own lookup. Any failure, whether in the naming lookup or in create,
        // becomes a runtime exception.
        try {
            ChiffresCommerciauxBmHome ccBmHome = (ChiffresCommerciauxBmHome) EJBUtilitaire.getEJBObjectRef(
                    "ejb/ChiffresCommerciauxBm", ChiffresCommerciauxBmHome.class);
            return ccBmHome.create();
        } catch (Exception e) {
            throw new ChiffresCommerciauxRuntimeException(
                    "FNMJBatch.getChiffresCommerciauxBm()",
                    4,
                    "chiffresCommerciaux.MSG_NO_BMEJB",
                    e);
        }
    }
    
    /**
     * This reads the periods of the given instance. The statement and the connection are closed
     * in finally, even when the query fails.
     */
    public static Collection getAllPeriods(String instanceId) throws SQLException {
        // Opened outside the try, so if it fails there is nothing to close and the SQLException
        // goes straight to the caller.
        Connection con = initCon();
        ArrayList periods = null;
        // Columns are read by position, so the setters below depend on this select order.
        String query =
                "select distinct periodId, periodName, beginningDate, endDate, state, instanceId from sc_chiffrescommerciaux_period where instanceId = ? ";
        PreparedStatement prepStmt = null;
        ResultSet rs = null;
        
        try {
            prepStmt = con.prepareStatement(query);
            prepStmt.setString(1, instanceId);
            rs = prepStmt.executeQuery();
            // Created once the query has run, so an instance with no periods gives an empty list.
            periods = new ArrayList();
            Period period;
            while (rs.next()) {
                period = new Period();
                period.setId(rs.getInt(1));
                period.setName(rs.getString(2));
                period.setBeginningDate(rs.getString(3));
                period.setEndDate(rs.getString(4));
                period.setState(rs.getInt(5));
                period.setInstanceId(rs.getString(6));
                periods.add(period);
            }
        } finally {
            DBUtil.close(rs, prepStmt);
            fermerCon(con);
        }
        
        return periods;
    }
    
    /**
     * Lists the nodes the bean returns for root node "1" of the current instanceId, leaving out
     * the root itself. Example: if the bean returns nodes 1, 5 and 7, the result holds 5 and 7.
     */
    public Collection getAllGeoAreas() {
        ArrayList geoAreas = new ArrayList();
        try {
            NodePK nodepk = new NodePK("1", instanceId);
            Collection allGeoAreas = getChiffresCommerciauxBm().getAllGeoAreas(nodepk);
            Iterator iter = allGeoAreas.iterator();
            NodeDetail current;
            while (iter.hasNext()) {
                current = (NodeDetail) iter.next();
                // Node ids are compared as strings, so only an id of exactly "1" is dropped.
                if (!current.getNodePK().getId().equals(nodepk.getId())) {
                    geoAreas.add(current);
                }
            }
            return geoAreas;
        } catch (RemoteException e) {
            throw new ChiffresCommerciauxRuntimeException("FNMJBatch.getAllGeoAreas()",
                    4,
                    "chiffresCommerciaux.MSG_NO_GEO_AREA", e);
        }
    }
    
    /**
     * On failure this throws an SQLException that holds the cause.
     */
    private static Connection initCon() throws SQLException {
        try {
            return DBUtil.makeConnection(JNDINames.DATABASE_DATASOURCE);
        } catch (UtilException e) {
            throw new SQLException(e.getMessage(), e);
        }
    }
    
    /**
     * Allows to close a connexion.
     */
    private static void fermerCon(Connection con) {
        try {
            // Errors on close are ignored, so a close error never replaces an exception already
            // thrown by the query in getAllPeriods.
            con.close();
        } catch (SQLException e) {
        }
    }
}
