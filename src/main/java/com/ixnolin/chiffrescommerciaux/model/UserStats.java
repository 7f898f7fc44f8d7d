/*
 * Holds one shop record as read by getUserStats; the area name and the user detail are not
 * constructor arguments and stay null until their setters run.
 */
package com.ixnolin.chiffrescommerciaux.model;

import com.stratelia.webactiv.beans.admin.UserDetail;

import java.util.Date;

/**
 * Les informations d'un magasin : son identifiant d'utilisateur, sa date d'ouverture et sa zone
 * géographique.
 */
public class UserStats {

    private int shopId;
    /**
     * The constant perimeter compares this date with the period's limit date.
     */
    private Date openingDate;
    private String geoAreaId;
    private String geoAreaName;
    private UserDetail ud;

    public UserStats(int shopId, Date openingDate, String geoAreaId) {
        this.shopId = shopId;
        this.openingDate = openingDate;
        this.geoAreaId = geoAreaId;
    }

    public int getShopId() {
        return shopId;
    }

    public Date getOpeningDate() {
        return openingDate;
    }

    public String getGeoAreaId() {
        return geoAreaId;
    }

    public String getGeoAreaName() {
        return geoAreaName;
    }

    public void setGeoAreaName(String geoAreaName) {
        this.geoAreaName = geoAreaName;
    }

    public void setUd(UserDetail ud) {
        this.ud = ud;
    }
}
