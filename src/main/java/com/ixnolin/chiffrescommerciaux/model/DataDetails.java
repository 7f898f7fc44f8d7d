/*
 * Carries one category's figure between the category query and the detail inserts.
 */
package com.ixnolin.chiffrescommerciaux.model;

/**
 * Le chiffre d'une catégorie, avec son libellé et son unité.
 */
public class DataDetails {

    private int categoryId;
    /**
     * Text form of the figure: it is filled from the database's sum and parsed as a BigDecimal
     * when written, so by then it must hold a decimal number.
     */
    private String chiffre;
    private String libelle;
    private String unite;

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getChiffre() {
        return chiffre;
    }

    public void setChiffre(String chiffre) {
        this.chiffre = chiffre;
    }

    public String getLibelle() {
        return libelle;
    }

    public void setLibelle(String libelle) {
        this.libelle = libelle;
    }

    public String getUnite() {
        return unite;
    }

    public void setUnite(String unite) {
        this.unite = unite;
    }
}
