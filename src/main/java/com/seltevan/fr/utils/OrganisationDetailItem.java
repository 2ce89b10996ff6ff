package com.seltevan.fr.utils;

/**
 * One label/value row of the CE's or the vendor's details
 */
public class OrganisationDetailItem {

    private String label;
    private String value;

    public OrganisationDetailItem(String label, String value) {
        this.label = label;
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }
}
