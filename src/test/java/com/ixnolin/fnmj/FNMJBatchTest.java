/*
 * Runs the batch against a real database and compares the results with fixed expectations. Before
 * each test the two schema scripts and the fixture data are run again and a new batch is built.
 * Each test then calls batch methods and checks either the returned values or the table contents.
 * Table rows are read back as column texts joined by '|', so each expected string lists the
 * columns in the order of its select.
 */
package com.ixnolin.fnmj;

import com.ixnolin.chiffrescommerciaux.model.ChiffresCommerciauxRuntimeException;
import com.ixnolin.chiffrescommerciaux.model.DataDetails;
import com.stratelia.webactiv.beans.admin.UserDetail;
import com.stratelia.webactiv.util.DBUtil;
import com.stratelia.webactiv.util.JNDINames;
import com.stratelia.webactiv.util.node.model.NodeDetail;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Runs the batch against the PostgreSQL database of stubs/resources/datasources.properties, on
 * the tables of the two SQL files and the data of fixtures.sql.
 */
public class FNMJBatchTest {

    private FNMJBatch batch;

    /**
     * Runs before every test, so each test starts by executing the scripts again.
     */
    @Before
    public void createTables() throws Exception {
        execute(read("stubs/platform.sql") + read("src/main/sql/chiffrescommerciaux.sql")
                + read("src/test/resources/fixtures.sql"));
        batch = new FNMJBatch();
    }

    @Test
    public void createCumulOfOnePeriodWritesTheAreasAndTheChainCumuls() throws Exception {
        // Processes period 1 only; area 4 is expected to have 500 in the non-constant perimeter
        // and 0 in the constant one.
        batch.createCumul("1");
        assertEquals(Arrays.asList(new String[] {
                "1|2|1234.6|1534.6|12.236363|9.614285|70|80",
                "1|3|334.6|334.6|11.533334|11.533334|20|20",
                "1|4|0|500|0|0|0|30"}),
                rows("select periodId, geoAreaId, caCst, caNonCst, variationCst, variationNonCst, nbTicketCst,"
                + " nbTicketNonCst from sc_chiffrescommerciaux_cumulgen order by geoAreaId"));
        // Booleans come back as t and f. Area 4's constant details are expected with 0 for both
        // categories, although the constant category query for area 4 returns nothing (see
        // anAreasFiguresByCategoryAreConstantOrNot).
        assertEquals(Arrays.asList(new String[] {
                "2|f|1|140", "2|f|2|12", "2|t|1|140", "2|t|2|5", "3|f|1|40", "3|t|1|40",
                "4|f|1|60", "4|f|2|3", "4|t|1|0", "4|t|2|0"}),
                rows("select g.geoAreaId, d.cst, d.categoryId, d.chiffre from sc_chiffrescommerciaux_cumulgen g,"
                + " sc_chiffrescommerciaux_cumulgen_details d where d.cumulId = g.id order by 1, 2, 3"));
        // Chain 10 gets one row per area, area 4 included; its CA and variation read 1235 and
        // 12.23, where the area's constant figures read 1234.6 and 12.236363.
        assertEquals(Arrays.asList(new String[] {"10|1|2|1235|12.23|70", "10|1|3|335|11.53|20", "10|1|4|0|0|0"}),
                rows("select userId, periodId, geoAreaId, ca, variation, nbTickets from sc_chiffrescommerciaux_cumuluser"
                + " order by geoAreaId"));
        // Chain details exist only for areas 2 and 3.
        assertEquals(Arrays.asList(new String[] {"2|1|140", "2|2|5", "3|1|40"}),
                rows("select u.geoAreaId, d.categoryId, d.chiffre from sc_chiffrescommerciaux_cumuluser u,"
                + " sc_chiffrescommerciaux_cumuluser_details d where d.cumulId = u.id order by 1, 2"));
    }

    @Test
    public void createCumulOfAllPeriodsReplacesTheRowsOfAnEarlierRun() throws Exception {
        // A null period id and the text null both process every period. Running twice still leaves
        // three rows per period, so the second run replaces the first.
        batch.createCumul(null);
        batch.createCumul("null");
        List expected = Arrays.asList(new String[] {"1|3", "2|3"});
        assertEquals(expected, rows("select periodId, count(*) from sc_chiffrescommerciaux_cumulgen group by 1 order by 1"));
        assertEquals(expected, rows("select periodId, count(*) from sc_chiffrescommerciaux_cumuluser group by 1 order by 1"));
        // Ten detail rows, the same count that a run of period 1 alone writes in the test above.
        assertEquals(Arrays.asList(new String[] {"10"}),
                rows("select count(*) from sc_chiffrescommerciaux_cumulgen_details"));
        // For area 2 in period 2, the expected figures are a constant CA of 1000 with a variation
        // of 0.
        assertEquals(Arrays.asList(new String[] {"2|1000|0|60"}),
                rows("select geoAreaId, caCst, variationCst, nbTicketCst from sc_chiffrescommerciaux_cumulgen"
                + " where periodId = 2 and geoAreaId = 2"));
    }

    @Test
    public void aChainsShopGroupFiguresCountItsConstantShopsOfTheAreaAndBelow() {
        // User 10's first direct group, 99, is of another domain: its shops are those of group 100.
        UserDetail[] shops = batch.getUsersOfEnseigne("10");
        List ids = new ArrayList();
        for (int i = 0; i < shops.length; i++) {
            ids.add(shops[i].getId());
        }
        // The chain's shops include user 10 itself, in id order.
        assertEquals(Arrays.asList(new String[] {"10", "11", "12", "13"}), ids);
        // Expects the same figures as the chain's area-2 cumul that createCumul writes.
        assertEquals("1235", batch.getCumulatedCaOfAShopGroupByGeoArea("10", "1", "2"));
        assertEquals("12.23", batch.getCumulatedProgOfAShopGroupByGeoArea("10", "1", "2", true));
        assertEquals("70", batch.getNbTicketsOfAShopGroupByGeoArea("10", "1", "2", true));
        assertEquals("1:140 2:5 ", details(batch.getAllDatasByCategoriesOfAShopGroupByGeoArea("10", "1", "2", true)));
        // In area 4 the chain's figures are 0 and no category is returned.
        assertEquals("0", batch.getCumulatedCaOfAShopGroupByGeoArea("10", "1", "4"));
        assertEquals("", details(batch.getAllDatasByCategoriesOfAShopGroupByGeoArea("10", "1", "4", true)));
    }

    @Test
    public void anAreasFiguresByCategoryAreConstantOrNot() {
        // Category 1 is the same in both perimeters, while category 2 gives 5 for the constant
        // perimeter and 12 for all shops; area 4 has no constant figure at all.
        assertEquals("1:140 2:5 ", details(batch.getAllDatasByCategoriesOfAGeoArea("1", "2", true)));
        assertEquals("1:140 2:12 ", details(batch.getAllDatasByCategoriesOfAGeoArea("1", "2", false)));
        assertEquals("", details(batch.getAllDatasByCategoriesOfAGeoArea("1", "4", true)));
    }

    @Test
    public void lookUps() throws Exception {
        List areas = new ArrayList();
        Iterator it = batch.getAllGeoAreas().iterator();
        while (it.hasNext()) {
            areas.add(((NodeDetail) it.next()).getName());
        }
        // The expected order of area names is the order the batch returns them in.
        assertEquals(Arrays.asList(new String[] {"Nord", "Lille", "Sud"}), areas);
        // The batch fills in the area name of shop 12's record.
        assertEquals("Lille", batch.getUserStats(12).getGeoAreaName());
        assertEquals("01/04/2010", batch.getPeriod(2).getBeginningDate());
        assertEquals(2, FNMJBatch.getAllPeriods("chiffresCommerciaux103").size());
    }

    @Test
    public void aBeginningDateThatDoesNotParseStopsTheBatch() throws Exception {
        // An ISO date instead of dd/MM/yyyy makes the limit date fail to parse.
        execute("update sc_chiffrescommerciaux_period set beginningDate = '2010-03-01' where periodId = 1");
        try {
            batch.createCumul("1");
            fail();
        } catch (ChiffresCommerciauxRuntimeException e) {
            // The cumul run fails with the message key of the area cumul update.
            assertTrue(e.getMessage(), e.getMessage().contains("MSG_NO_UPDATE_CUMUL_GEN"));
        }
        try {
            batch.getCumulatedCaOfAShopGroupByGeoArea("10", "1", "2");
            fail();
        } catch (ChiffresCommerciauxRuntimeException e) {
            // A shop-group figure also needs the limit date and fails with its own message key.
            assertTrue(e.getMessage(), e.getMessage().contains("MSG_LIMITE_DATE"));
        }
    }

    @Test
    public void aPeriodIdThatIsNotANumberStopsBeforeAnyWork() throws Exception {
        try {
            // The non-numeric id throws NumberFormatException, and the count below shows that no
            // cumul row was written.
            batch.createCumul("mars");
            fail();
        } catch (NumberFormatException e) {
        }
        assertEquals(Arrays.asList(new String[] {"0"}), rows("select count(*) from sc_chiffrescommerciaux_cumulgen"));
    }

    /**
     * Formats each detail as categoryId:chiffre followed by a space, so an empty collection gives
     * an empty string.
     */
    private static String details(Collection datas) {
        String text = "";
        Iterator it = datas.iterator();
        while (it.hasNext()) {
            DataDetails data = (DataDetails) it.next();
            text += data.getCategoryId() + ":" + data.getChiffre() + " ";
        }
        return text;
    }

    private static String read(String path) throws Exception {
        // Paths are relative to the working directory, and each file is decoded as UTF-8.
        return new String(Files.readAllBytes(Paths.get(path)), "UTF-8");
    }

    private static void execute(String sql) throws Exception {
        Connection con = DBUtil.makeConnection(JNDINames.DATABASE_DATASOURCE);
        try {
            // The concatenated scripts are sent in a single execute call.
            con.createStatement().execute(sql);
        } finally {
            con.close();
        }
    }

    private static List rows(String query) throws Exception {
        Connection con = DBUtil.makeConnection(JNDINames.DATABASE_DATASOURCE);
        try {
            Statement stmt = con.createStatement();
            ResultSet rs = stmt.executeQuery(query);
            List rows = new ArrayList();
            int columns = rs.getMetaData().getColumnCount();
            while (rs.next()) {
                // String concatenation turns an SQL null into the text null in the joined row.
                String row = rs.getString(1);
                for (int c = 2; c <= columns; c++) {
                    row += "|" + rs.getString(c);
                }
                rows.add(row);
            }
            return rows;
        } finally {
            con.close();
        }
    }
}
