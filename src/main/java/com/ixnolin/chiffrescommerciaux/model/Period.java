/*
 * Holds one period row as read by getPeriod.
 */
package com.ixnolin.chiffrescommerciaux.model;

/**
 * Une période de saisie des chiffres ; les dates sont gardées en texte au format dd/MM/yyyy.
 */
public class Period {

    private int id;
    private String name;
    /**
     * Text in dd/MM/yyyy form; the constant-perimeter limit date is derived from it, and a value
     * such as 2010-03-01 fails to parse at that step.
     */
    private String beginningDate;
    private String endDate;
    private int state;
    private String instanceId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBeginningDate() {
        return beginningDate;
    }

    public void setBeginningDate(String beginningDate) {
        this.beginningDate = beginningDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }
}
