/*
 * Reads and writes the commercial figures through a single helper, execute, which opens a
 * connection for each call, binds the parameters and returns every result row as an array of
 * column texts. Lookups turn those rows into Period, NodeDetail, UserStats and DataDetails
 * objects. Area figures first go through getShops, which expands the area into its subtree with a
 * recursive query and selects the shop ids found there. getSums or getDatasByCategories then
 * aggregate over those ids. Cumul writes insert a header row that returns its id, and the update
 * sets that row's figures and replaces its detail rows. The bean keeps no state between calls.
 */
package com.ixnolin.chiffrescommerciaux.control.ejb;

import com.ixnolin.chiffrescommerciaux.model.DataCumul;
import com.ixnolin.chiffrescommerciaux.model.DataDetails;
import com.ixnolin.chiffrescommerciaux.model.DataUser;
import com.ixnolin.chiffrescommerciaux.model.Period;
import com.ixnolin.chiffrescommerciaux.model.UserStats;
import com.stratelia.webactiv.beans.admin.UserDetail;
import com.stratelia.webactiv.util.DBUtil;
import com.stratelia.webactiv.util.DateUtil;
import com.stratelia.webactiv.util.JNDINames;
import com.stratelia.webactiv.util.node.model.NodeDetail;
import com.stratelia.webactiv.util.node.model.NodePK;

import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * EJB métier des chiffres commerciaux. Les magasins sont des utilisateurs ; un magasin compte pour
 * une zone quand sa zone est cette zone ou une zone en dessous. Le périmètre constant ne garde
 * que les magasins ouverts au plus tard un an avant le début de la période. Les chiffres sont
 * stockés en clair : le paramètre cryptage ne choisit rien.
 */
public class ChiffresCommerciauxBmEJB implements SessionBean {

    /**
     * The bean has no fields, so none of the container callbacks has anything to set up or
     * release.
     */
    public void ejbCreate() {
    }

    public void ejbActivate() {
    }

    public void ejbPassivate() {
    }

    public void ejbRemove() {
    }

    public void setSessionContext(SessionContext context) {
    }

    /**
     * Returns null when no period has this id; columns come back as text, so id and state are
     * parsed while the dates are kept as stored.
     */
    public Period getPeriod(int id) throws RemoteException {
        List rows = execute("select periodId, periodName, beginningDate, endDate, state, instanceId"
                + " from sc_chiffrescommerciaux_period where periodId = ?", new Object[] {Integer.valueOf(id)});
        if (rows.isEmpty()) {
            return null;
        }
        String[] row = (String[]) rows.get(0);
        Period period = new Period();
        period.setId(Integer.parseInt(row[0]));
        period.setName(row[1]);
        period.setBeginningDate(row[2]);
        period.setEndDate(row[3]);
        period.setState(Integer.parseInt(row[4]));
        period.setInstanceId(row[5]);
        return period;
    }

    /**
     * Matches on both node id and instance id, and returns null when no node has that pair.
     */
    public NodeDetail getGeoArea(NodePK pk) throws RemoteException {
        List nodes = getNodes("select nodeId, nodeName from sb_node_node where nodeId = ? and instanceId = ?", pk);
        return nodes.isEmpty() ? null : (NodeDetail) nodes.get(0);
    }

    /**
     * Retourne la zone elle-même et toutes les zones en dessous d'elle.
     */
    public Collection getAllGeoAreas(NodePK pk) throws RemoteException {
        // The anchor selects the area itself, and each recursive step adds the nodes whose father
        // is a node already found in the same instance, so the result covers the whole subtree at
        // any depth. Rows are sorted by nodeId, not by depth.
        return getNodes("with recursive zone(nodeId, nodeName, instanceId) as (select nodeId, nodeName, instanceId"
                + " from sb_node_node where nodeId = ? and instanceId = ? union all select n.nodeId, n.nodeName,"
                + " n.instanceId from sb_node_node n, zone z where n.nodeFatherId = z.nodeId and n.instanceId = z.instanceId)"
                + " select nodeId, nodeName from zone order by nodeId", pk);
    }

    /**
     * Returns null when the shop has no record.
     */
    public UserStats getUserStats(int shopId) throws RemoteException {
        List rows = execute("select shopId, openingDate, geoAreaId from sc_chiffrescommerciaux_userstats"
                + " where shopId = ?", new Object[] {Integer.valueOf(shopId)});
        if (rows.isEmpty()) {
            return null;
        }
        String[] row = (String[]) rows.get(0);
        // java.sql.Date.valueOf needs the yyyy-mm-dd text form of the date column and throws
        // IllegalArgumentException for any other form.
        return new UserStats(Integer.parseInt(row[0]), java.sql.Date.valueOf(row[1]), row[2]);
    }

    /**
     * Like the two methods below, this runs getShops and getSums for both perimeters and then
     * keeps one column: index 0 of each sum row is the CA.
     */
    public double[] getCumulatedCaOfAGeoArea(String periodId, String geoAreaId, String instanceId,
            boolean cryptage) throws RemoteException {
        double[][] sums = getSumsOfAGeoArea(periodId, geoAreaId, instanceId);
        return new double[] {sums[0][0], sums[1][0]};
    }

    public float[] getCumulatedProgOfAGeoArea(String periodId, String geoAreaId, String instanceId,
            boolean cryptage) throws RemoteException {
        double[][] sums = getSumsOfAGeoArea(periodId, geoAreaId, instanceId);
        // The progression comes from the summed CA and prior CA of each perimeter, so larger shops
        // weigh more; a constant CA of 110 against 100 a year earlier gives a first value of 10.
        return new float[] {(float) getProgression(sums[0]), (float) getProgression(sums[1])};
    }

    public int[] getTicketsOfAGeoArea(String periodId, String geoAreaId, String instanceId,
            boolean cryptage) throws RemoteException {
        double[][] sums = getSumsOfAGeoArea(periodId, geoAreaId, instanceId);
        // Column 2 of each sum row is the ticket count, cast from double to int.
        return new int[] {(int) sums[0][2], (int) sums[1][2]};
    }

    public Collection getAllCumulatedDatasByCategoriesOfAGeoArea(String periodId, String geoAreaId,
            String instanceId, boolean cryptage, boolean constant) throws RemoteException {
        return getDatasByCategories(periodId, getShops(periodId, geoAreaId, instanceId, constant), instanceId);
    }

    public double getCumulatedCaOfAShop(String periodId, String userId, String instanceId,
            boolean cryptage) throws RemoteException {
        // userId must parse as an integer, otherwise NumberFormatException is thrown before any
        // query and is not wrapped in RemoteException.
        return getSums(periodId, new Integer[] {Integer.valueOf(userId)})[0];
    }

    public int getTicketsOfAShop(String periodId, String userId, String instanceId, boolean cryptage)
            throws RemoteException {
        return (int) getSums(periodId, new Integer[] {Integer.valueOf(userId)})[2];
    }

    public double getCumulatedProgByShopGroupOfAGeoArea(String periodId, List shopIds, String geoAreaId,
            String instanceId, boolean cryptage) throws RemoteException {
        // Each element of shopIds must be a String holding an integer. The group is summed as one
        // set, so shops with CA 60 and 50 against 50 and 50 give (110 - 100) / 100 x 100 = 10.
        Integer[] shops = new Integer[shopIds.size()];
        for (int i = 0; i < shops.length; i++) {
            shops[i] = Integer.valueOf((String) shopIds.get(i));
        }
        return getProgression(getSums(periodId, shops));
    }

    /**
     * Les chiffres par catégorie des utilisateurs donnés qui sont des magasins de la zone, du
     * périmètre constant.
     */
    public Collection getAllDatasByCategoriesOfAShopGroupByGeoArea(UserDetail[] users, String periodId,
            String geoAreaId, String instanceId, boolean cryptage) throws RemoteException {
        // Lists the area's constant shops so that Integer.equals can test each user id against
        // them by value.
        List shopsOfArea = Arrays.asList(getShops(periodId, geoAreaId, instanceId, true));
        List shops = new ArrayList();
        // Users keep their given order. A user who is not a constant shop of the area is dropped,
        // and a user id that is not an integer throws NumberFormatException.
        for (int i = 0; i < users.length; i++) {
            Integer shopId = Integer.valueOf(users[i].getId());
            if (shopsOfArea.contains(shopId)) {
                shops.add(shopId);
            }
        }
        // With no matching user the array is empty, any() matches nothing and the result is an
        // empty collection.
        return getDatasByCategories(periodId, (Integer[]) shops.toArray(new Integer[0]), instanceId);
    }

    public int createCumulGen(DataCumul cumul) throws RemoteException {
        // Inserts only the keys, so the figures keep their column defaults until updateCumulGen
        // runs; the returning clause gives one row whose first column is the new id.
        return getNewId(execute("insert into sc_chiffrescommerciaux_cumulgen (periodId, geoAreaId, instanceId)"
                + " values (?, ?, ?) returning id", new Object[] {Integer.valueOf(cumul.getPeriodId()),
                Integer.valueOf(cumul.getGeoAreaId()), cumul.getInstanceId()}));
    }

    public void updateCumulGen(DataCumul cumul) throws RemoteException {
        // The cumul's id must be the one createCumulGen returned, because the figures are written
        // under that id.
        Integer id = Integer.valueOf(cumul.getId());
        execute("update sc_chiffrescommerciaux_cumulgen set caCst = ?, caNonCst = ?, variationCst = ?,"
                + " variationNonCst = ?, nbTicketCst = ?, nbTicketNonCst = ? where id = ?",
                new Object[] {Double.valueOf(cumul.getCaCst()), Double.valueOf(cumul.getCaNonCst()),
                Float.valueOf(cumul.getVariationCst()), Float.valueOf(cumul.getVariationNonCst()),
                Integer.valueOf(cumul.getNbTicketCst()), Integer.valueOf(cumul.getNbTicketNonCst()), id});
        // Deleting the old details first makes a repeated update replace them rather than add a
        // second set.
        execute("delete from sc_chiffrescommerciaux_cumulgen_details where cumulId = ?", new Object[] {id});
        String insert = "insert into sc_chiffrescommerciaux_cumulgen_details (cumulId, cst, categoryId, chiffre)"
                + " values (?, ?, ?, ?)";
        // Constant details are keyed with cst true and non-constant ones with cst false, and both
        // use the same insert statement.
        insertDetails(insert, new Object[] {id, Boolean.TRUE}, cumul.getDataDetailsCst());
        insertDetails(insert, new Object[] {id, Boolean.FALSE}, cumul.getDataDetailsNonCst());
    }

    public void deleteCumulGen(String periodId, Collection geoAreas) throws RemoteException {
        // Removes the period's header rows for every area in geoAreas; an empty collection binds
        // an empty array and removes nothing.
        execute("delete from sc_chiffrescommerciaux_cumulgen where periodId = ? and geoAreaId = any(?)",
                new Object[] {Integer.valueOf(periodId), getNodeIds(geoAreas)});
    }

    public int createCumulUser(DataUser cumul, boolean cryptage) throws RemoteException {
        // Follows the same two steps as createCumulGen: this insert only returns the id that
        // updateCumulUser expects.
        return getNewId(execute("insert into sc_chiffrescommerciaux_cumuluser (userId, periodId, geoAreaId,"
                + " instanceId) values (?, ?, ?, ?) returning id", new Object[] {Integer.valueOf(cumul.getUserId()),
                Integer.valueOf(cumul.getPeriodId()), Integer.valueOf(cumul.getGeoAreaId()), cumul.getInstanceId()}));
    }

    public void updateCumulUser(DataUser cumul) throws RemoteException {
        Integer id = Integer.valueOf(cumul.getId());
        execute("update sc_chiffrescommerciaux_cumuluser set ca = ?, variation = ?, nbTickets = ? where id = ?",
                new Object[] {Float.valueOf(cumul.getCa()), Float.valueOf(cumul.getVariation()),
                Integer.valueOf(cumul.getTickets()), id});
        // Replaces the details of this chain cumul, as updateCumulGen does for an area.
        execute("delete from sc_chiffrescommerciaux_cumuluser_details where cumulId = ?", new Object[] {id});
        insertDetails("insert into sc_chiffrescommerciaux_cumuluser_details (cumulId, categoryId, chiffre)"
                + " values (?, ?, ?)", new Object[] {id}, cumul.getDataDetails());
    }

    public void deleteCumulUser(String periodId, Collection geoAreas, String userId) throws RemoteException {
        // Only this user's rows are removed, for the given period and areas.
        execute("delete from sc_chiffrescommerciaux_cumuluser where periodId = ? and geoAreaId = any(?)"
                + " and userId = ?", new Object[] {Integer.valueOf(periodId), getNodeIds(geoAreas),
                Integer.valueOf(userId)});
    }

    /**
     * Les magasins de la zone et des zones en dessous d'elle ; pour le périmètre constant, ceux
     * ouverts au plus tard à la date limite de la période.
     */
    private Integer[] getShops(String periodId, String geoAreaId, String instanceId, boolean constant)
            throws RemoteException {
        // Covers the area and every area below it, so a shop filed under a sub-area counts for
        // each area above it.
        Integer[] areaIds = getNodeIds(getAllGeoAreas(new NodePK(geoAreaId, instanceId)));
        List rows;
        if (constant) {
            // A shop whose opening date equals the limit date is kept: with a period starting
            // 01/03/2010 the limit is 01/03/2009, so a shop opened 2009-03-01 is constant and one
            // opened 2009-03-02 is not.
            rows = execute("select shopId from sc_chiffrescommerciaux_userstats where geoAreaId = any(?)"
                    + " and openingDate <= ? order by shopId", new Object[] {areaIds, getLimiteDate(periodId)});
        } else {
            rows = execute("select shopId from sc_chiffrescommerciaux_userstats where geoAreaId = any(?)"
                    + " order by shopId", new Object[] {areaIds});
        }
        // The ids come out in ascending order because of order by shopId.
        Integer[] shops = new Integer[rows.size()];
        for (int i = 0; i < shops.length; i++) {
            shops[i] = Integer.valueOf(((String[]) rows.get(i))[0]);
        }
        return shops;
    }

    /**
     * Un an avant la date de début de la période, comme FNMJBatch.getLimiteDate.
     */
    private java.sql.Date getLimiteDate(String periodId) throws RemoteException {
        try {
            // Calendar.add moves the day back when it no longer exists, so a period starting
            // 29/02/2012 gives a limit of 28/02/2011.
            Calendar cal = Calendar.getInstance(Locale.FRENCH);
            // For an unknown period getPeriod returns null and this line throws
            // NullPointerException, which the catch below does not wrap.
            cal.setTime(DateUtil.stringToDate(getPeriod(Integer.parseInt(periodId)).getBeginningDate(), "fr"));
            cal.add(Calendar.YEAR, -1);
            return new java.sql.Date(cal.getTimeInMillis());
        } catch (ParseException e) {
            // A beginning date that does not parse reaches callers as a RemoteException carrying
            // the ParseException.
            throw new RemoteException("ChiffresCommerciauxBmEJB.getLimiteDate()", e);
        }
    }

    /**
     * Le chiffre d'affaires, celui de la même période un an plus tôt et les tickets des magasins
     * donnés.
     */
    private double[] getSums(String periodId, Integer[] shops) throws RemoteException {
        // An aggregate without group by returns exactly one row, so get(0) always exists; coalesce
        // turns the null sums of an empty shop set into 0.
        String[] row = (String[]) execute("select coalesce(sum(ca), 0), coalesce(sum(caPrec), 0),"
                + " coalesce(sum(nbTickets), 0) from sc_chiffrescommerciaux_chiffres where periodId = ?"
                + " and shopId = any(?)", new Object[] {Integer.valueOf(periodId), shops}).get(0);
        return new double[] {Double.parseDouble(row[0]), Double.parseDouble(row[1]), Double.parseDouble(row[2])};
    }

    private double[][] getSumsOfAGeoArea(String periodId, String geoAreaId, String instanceId)
            throws RemoteException {
        return new double[][] {getSums(periodId, getShops(periodId, geoAreaId, instanceId, true)),
                getSums(periodId, getShops(periodId, geoAreaId, instanceId, false))};
    }

    /**
     * (CA - CA un an plus tôt) / CA un an plus tôt x 100, et 0 quand ce dernier est nul.
     */
    private static double getProgression(double[] sums) {
        // CA 90 against 100 gives (90 - 100) / 100 x 100 = -10, and a prior CA of 0 gives 0 even
        // when the current CA is positive.
        return sums[1] == 0 ? 0 : (sums[0] - sums[1]) / sums[1] * 100;
    }

    private Collection getDatasByCategories(String periodId, Integer[] shops, String instanceId)
            throws RemoteException {
        // The inner join leaves out any category with no figure for these shops, so an empty shop
        // array yields an empty collection. Categories are filtered by instance and sorted by id,
        // and each sum keeps the database's text form.
        List rows = execute("select c.categoryId, c.libelle, c.unite, sum(d.chiffre)"
                + " from sc_chiffrescommerciaux_category c, sc_chiffrescommerciaux_datas d"
                + " where d.categoryId = c.categoryId and c.instanceId = ? and d.periodId = ? and d.shopId = any(?)"
                + " group by c.categoryId, c.libelle, c.unite order by c.categoryId",
                new Object[] {instanceId, Integer.valueOf(periodId), shops});
        Collection datas = new ArrayList();
        for (int i = 0; i < rows.size(); i++) {
            String[] row = (String[]) rows.get(i);
            DataDetails data = new DataDetails();
            data.setCategoryId(Integer.parseInt(row[0]));
            data.setLibelle(row[1]);
            data.setUnite(row[2]);
            data.setChiffre(row[3]);
            datas.add(data);
        }
        return datas;
    }

    private void insertDetails(String insert, Object[] key, Collection details) throws RemoteException {
        Iterator it = details.iterator();
        while (it.hasNext()) {
            DataDetails data = (DataDetails) it.next();
            // A fresh list is built for each detail because the list from Arrays.asList has a
            // fixed size and must not carry the previous category.
            List params = new ArrayList(Arrays.asList(key));
            params.add(Integer.valueOf(data.getCategoryId()));
            // The figure text is parsed exactly as a BigDecimal; null or non-numeric text throws
            // before the insert and is not wrapped in RemoteException.
            params.add(new BigDecimal(data.getChiffre()));
            execute(insert, params.toArray());
        }
    }

    private List getNodes(String query, NodePK pk) throws RemoteException {
        // Both node queries take the numeric node id first and the instance id second.
        List rows = execute(query, new Object[] {Integer.valueOf(pk.getId()), pk.getInstanceId()});
        List nodes = new ArrayList();
        for (int i = 0; i < rows.size(); i++) {
            String[] row = (String[]) rows.get(i);
            // The instance id comes from the caller's key, since the queries return only id and
            // name.
            nodes.add(new NodeDetail(new NodePK(row[0], pk.getInstanceId()), row[1]));
        }
        return nodes;
    }

    private static Integer[] getNodeIds(Collection nodes) {
        Integer[] ids = new Integer[nodes.size()];
        Iterator it = nodes.iterator();
        for (int i = 0; it.hasNext(); i++) {
            ids[i] = Integer.valueOf(((NodeDetail) it.next()).getId());
        }
        return ids;
    }

    private static int getNewId(List rows) {
        // Reads the first column of the first row, and an empty result throws
        // IndexOutOfBoundsException.
        return Integer.parseInt(((String[]) rows.get(0))[0]);
    }

    /**
     * Exécute une requête avec ses paramètres (un tableau d'entiers devient un tableau SQL) et
     * retourne ses lignes en texte ; aucune ligne pour une mise à jour.
     */
    private List execute(String query, Object[] params) throws RemoteException {
        Connection con = null;
        PreparedStatement prepStmt = null;
        ResultSet rs = null;
        try {
            con = DBUtil.makeConnection(JNDINames.DATABASE_DATASOURCE);
            prepStmt = con.prepareStatement(query);
            for (int i = 0; i < params.length; i++) {
                // Integer arrays are bound as SQL integer arrays so that the any(?) filters can
                // match against them; every other value goes through setObject.
                if (params[i] instanceof Integer[]) {
                    prepStmt.setArray(i + 1, con.createArrayOf("integer", (Integer[]) params[i]));
                } else {
                    prepStmt.setObject(i + 1, params[i]);
                }
            }
            List rows = new ArrayList();
            // execute returns true only when there is a result set, so selects and insert ...
            // returning produce rows while update and delete leave the list empty.
            if (prepStmt.execute()) {
                rs = prepStmt.getResultSet();
                int columns = rs.getMetaData().getColumnCount();
                while (rs.next()) {
                    String[] row = new String[columns];
                    for (int c = 0; c < columns; c++) {
                        // Every column is read as text for the caller to parse, and an SQL null
                        // becomes a null entry.
                        row[c] = rs.getString(c + 1);
                    }
                    rows.add(row);
                }
            }
            return rows;
        } catch (Exception e) {
            // Any failure while connecting, binding or reading is rethrown as a RemoteException
            // whose message includes the query text.
            throw new RemoteException("ChiffresCommerciauxBmEJB : " + query, e);
        } finally {
            // The result set and statement are closed first, then the connection. An error while
            // closing the connection is ignored so that it does not replace the result or an
            // exception already thrown.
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
