/*
 * Declares the remote operations of the commercial figures component: lookups of periods,
 * geographic areas and shop records; figures of an area, a shop or a group of shops for a period;
 * and the creation, update and deletion of stored cumuls for areas and chains. Every call can fail
 * with RemoteException. A cumul is created first to obtain its id, and that id is then set on the
 * object passed to the matching update.
 */
package com.ixnolin.chiffrescommerciaux.control.ejb;

import com.ixnolin.chiffrescommerciaux.model.DataCumul;
import com.ixnolin.chiffrescommerciaux.model.DataUser;
import com.ixnolin.chiffrescommerciaux.model.Period;
import com.ixnolin.chiffrescommerciaux.model.UserStats;
import com.stratelia.webactiv.beans.admin.UserDetail;
import com.stratelia.webactiv.util.node.model.NodeDetail;
import com.stratelia.webactiv.util.node.model.NodePK;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.List;
import javax.ejb.EJBObject;

/**
 * Interface distante de l'EJB métier des chiffres commerciaux. Les tableaux de deux valeurs d'une
 * zone géographique portent le périmètre constant à l'indice 0 et le non constant à l'indice 1.
 */
public interface ChiffresCommerciauxBm extends EJBObject {

    Period getPeriod(int id) throws RemoteException;

    NodeDetail getGeoArea(NodePK pk) throws RemoteException;

    Collection getAllGeoAreas(NodePK pk) throws RemoteException;

    UserStats getUserStats(int shopId) throws RemoteException;

    double[] getCumulatedCaOfAGeoArea(String periodId, String geoAreaId, String instanceId,
            boolean cryptage) throws RemoteException;

    float[] getCumulatedProgOfAGeoArea(String periodId, String geoAreaId, String instanceId,
            boolean cryptage) throws RemoteException;

    int[] getTicketsOfAGeoArea(String periodId, String geoAreaId, String instanceId,
            boolean cryptage) throws RemoteException;

    /**
     * constant picks one perimeter: true keeps only the constant shops, false keeps every shop of
     * the area and below.
     */
    Collection getAllCumulatedDatasByCategoriesOfAGeoArea(String periodId, String geoAreaId,
            String instanceId, boolean cryptage, boolean constant) throws RemoteException;

    double getCumulatedCaOfAShop(String periodId, String userId, String instanceId,
            boolean cryptage) throws RemoteException;

    int getTicketsOfAShop(String periodId, String userId, String instanceId, boolean cryptage)
            throws RemoteException;

    /**
     * shopIds holds shop ids as text, and the result is one progression computed over the group's
     * summed figures.
     */
    double getCumulatedProgByShopGroupOfAGeoArea(String periodId, List shopIds, String geoAreaId,
            String instanceId, boolean cryptage) throws RemoteException;

    Collection getAllDatasByCategoriesOfAShopGroupByGeoArea(UserDetail[] users, String periodId,
            String geoAreaId, String instanceId, boolean cryptage) throws RemoteException;

    /**
     * Returns the id of the new cumul row, which updateCumulGen later needs on the same DataCumul.
     */
    int createCumulGen(DataCumul cumul) throws RemoteException;

    void updateCumulGen(DataCumul cumul) throws RemoteException;

    /**
     * geoAreas holds NodeDetail objects, such as those returned by getAllGeoAreas.
     */
    void deleteCumulGen(String periodId, Collection geoAreas) throws RemoteException;

    int createCumulUser(DataUser cumul, boolean cryptage) throws RemoteException;

    void updateCumulUser(DataUser cumul) throws RemoteException;

    void deleteCumulUser(String periodId, Collection geoAreas, String userId)
            throws RemoteException;
}
