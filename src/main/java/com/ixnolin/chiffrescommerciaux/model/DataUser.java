package com.ixnolin.chiffrescommerciaux.model;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Le cumul d'une enseigne dans une zone géographique pour une période : chiffre d'affaires,
 * progression et tickets de ses magasins du périmètre constant, et leurs chiffres par catégorie,
 * dans l'ordre où ils ont été ajoutés.
 */
public class DataUser {

    /**
     * This stays 0 until setId is called. updateCumulUser uses it as the row key.
     */
    private int id;
    private String userId;
    private String periodId;
    private String geoAreaId;
    /**
     * ca and variation are held as float, so they are rounded to about seven digits.
     */
    private float ca;
    private float variation;
    private int tickets;
    private String instanceId;
    /**
     * Entries keep the order in which they were added. getDataDetails returns this live
     * collection.
     */
    private Collection dataDetails = new ArrayList();

    public DataUser(String userId, String periodId, String geoAreaId, float ca, float variation,
            int tickets, String instanceId) {
        this.userId = userId;
        this.periodId = periodId;
        this.geoAreaId = geoAreaId;
        this.ca = ca;
        this.variation = variation;
        this.tickets = tickets;
        this.instanceId = instanceId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public String getPeriodId() {
        return periodId;
    }

    public String getGeoAreaId() {
        return geoAreaId;
    }

    public float getCa() {
        return ca;
    }

    public float getVariation() {
        return variation;
    }

    public int getTickets() {
        return tickets;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public Collection getDataDetails() {
        return dataDetails;
    }

    public void addDataDetail(DataDetails data) {
        dataDetails.add(data);
    }
}
