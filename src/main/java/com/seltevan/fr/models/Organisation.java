/*
 * Realm-stored name, phone, fax, address and website of one organisation, kept under its id
 * through @PrimaryKey, so each id holds at most one record. Every string starts as "", so a record
 * saved with only some fields set reads "" for the rest. The detail screens exercised in
 * BrowseTest give each non-empty value its own row and leave empty values out.
 */
package com.seltevan.fr.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Details of the CE (id -1) or of the vendor (id -2).
 */
public class Organisation extends RealmObject {

    @PrimaryKey
    private int id;
    private String name = "";
    private String phoneNumber = "";
    private String faxNumber = "";
    /**
     * Up to three street lines. On screen they are stacked in order, then followed by the zip
     * code, a space and the city, or by the city alone when the zip code is empty.
     */
    private String firstAddress = "";
    private String secondAddress = "";
    private String thirdAddress = "";
    private String city = "";
    private String zipCode = "";
    private String webSite = "";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getFaxNumber() {
        return faxNumber;
    }

    public void setFaxNumber(String faxNumber) {
        this.faxNumber = faxNumber;
    }

    public String getFirstAddress() {
        return firstAddress;
    }

    public void setFirstAddress(String firstAddress) {
        this.firstAddress = firstAddress;
    }

    public String getSecondAddress() {
        return secondAddress;
    }

    public void setSecondAddress(String secondAddress) {
        this.secondAddress = secondAddress;
    }

    public String getThirdAddress() {
        return thirdAddress;
    }

    public void setThirdAddress(String thirdAddress) {
        this.thirdAddress = thirdAddress;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getWebSite() {
        return webSite;
    }

    public void setWebSite(String webSite) {
        this.webSite = webSite;
    }
}
