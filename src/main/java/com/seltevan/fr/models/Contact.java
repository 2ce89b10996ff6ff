/*
 * A Realm-stored contact keyed by id, holding a name, an icon text, a localisation and three ways
 * to reach the contact: fixed phone, cell phone and mail. Every string field starts as "", so a
 * contact with no cell phone, for example, returns an empty string rather than null.
 */
package com.seltevan.fr.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A contact of the CE.
 */
public class Contact extends RealmObject {

    /**
     * Primary key: only one stored contact may have a given id.
     */
    @PrimaryKey
    private int id;
    /**
     * The list row shows lastName before firstName, separated by one space.
     */
    private String lastName = "";
    private String firstName = "";
    private String icon = "";
    private String localisation = "";
    private String fixedPhone = "";
    private String cellPhone = "";
    private String mail = "";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getLocalisation() {
        return localisation;
    }

    public void setLocalisation(String localisation) {
        this.localisation = localisation;
    }

    public String getFixedPhone() {
        return fixedPhone;
    }

    public void setFixedPhone(String fixedPhone) {
        this.fixedPhone = fixedPhone;
    }

    public String getCellPhone() {
        return cellPhone;
    }

    public void setCellPhone(String cellPhone) {
        this.cellPhone = cellPhone;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }
}
