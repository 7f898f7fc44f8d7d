/*
 * Holds the figures computed for one area and period, carried into createCumulGen and
 * updateCumulGen. id stays 0 until setId stores the id the insert returned, and the ticket counts
 * stay 0 until their setters run.
 */
package com.ixnolin.chiffrescommerciaux.model;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Le cumul général d'une zone géographique pour une période : chiffre d'affaires, progression et
 * tickets du périmètre constant et du périmètre non constant, et les chiffres par catégorie de
 * chacun, dans l'ordre où ils ont été ajoutés.
 */
public class DataCumul {

    private int id;
    private String periodId;
    private String geoAreaId;
    /**
     * CA of each perimeter, written to the caCst and caNonCst columns.
     */
    private double caCst;
    private double caNonCst;
    /**
     * Progression percentages kept as float, the type getCumulatedProgOfAGeoArea returns.
     */
    private float variationCst;
    private float variationNonCst;
    private int nbTicketCst;
    private int nbTicketNonCst;
    private String instanceId;
    /**
     * Both detail lists start empty and are never replaced, so their getters never return null;
     * updateCumulGen writes the constant list with cst true and the other with false.
     */
    private Collection dataDetailsCst = new ArrayList();
    private Collection dataDetailsNonCst = new ArrayList();

    public DataCumul(String periodId, String geoAreaId, double caCst, double caNonCst,
            float variationCst, float variationNonCst, String instanceId) {
        this.periodId = periodId;
        this.geoAreaId = geoAreaId;
        this.caCst = caCst;
        this.caNonCst = caNonCst;
        this.variationCst = variationCst;
        this.variationNonCst = variationNonCst;
        this.instanceId = instanceId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPeriodId() {
        return periodId;
    }

    public String getGeoAreaId() {
        return geoAreaId;
    }

    public double getCaCst() {
        return caCst;
    }

    public double getCaNonCst() {
        return caNonCst;
    }

    public float getVariationCst() {
        return variationCst;
    }

    public float getVariationNonCst() {
        return variationNonCst;
    }

    public int getNbTicketCst() {
        return nbTicketCst;
    }

    public void setNbTicketCst(int nbTicketCst) {
        this.nbTicketCst = nbTicketCst;
    }

    public int getNbTicketNonCst() {
        return nbTicketNonCst;
    }

    public void setNbTicketNonCst(int nbTicketNonCst) {
        this.nbTicketNonCst = nbTicketNonCst;
    }

    public String getInstanceId() {
        return instanceId;
    }

    /**
     * Returns the live list, so changes made through it reach this object.
     */
    public Collection getDataDetailsCst() {
        return dataDetailsCst;
    }

    public void addDataDetailCst(DataDetails data) {
        dataDetailsCst.add(data);
    }

    public Collection getDataDetailsNonCst() {
        return dataDetailsNonCst;
    }

    public void addDataDetailNonCst(DataDetails data) {
        dataDetailsNonCst.add(data);
    }
}
