/*
 * Realm-stored session of the logged-in member, kept under its id: the CE identifier typed at
 * login, the server URL it maps to, the name and email, a UUID string and a note. AccountTest
 * reads this record back after login and after subscribing, and expects there to be none once the
 * member logs out.
 */
package com.seltevan.fr.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A logged-in member: the CE identifier, the server it resolves to and the account. A note of -1
 * means none given.
 */
public class User extends RealmObject {

    /**
     * The three kinds of CE identifier; no field of this class has this type.
     */
    public enum IdCeType {
        SAASPROD, SAASDEMO, DEDIE
    }

    @PrimaryKey
    private int id;
    private String idCe = "";
    /**
     * Stored as an int, not as an IdCeType; any mapping between the two lies outside this class.
     */
    private int idType;
    private String URL = "";
    private String firstName = "";
    private String lastName = "";
    private String email = "";
    private String UUID = "";
    private float note = -1;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getIdCe() {
        return idCe;
    }

    public void setIdCe(String idCe) {
        this.idCe = idCe;
    }

    public int getIdType() {
        return idType;
    }

    public void setIdType(int idType) {
        this.idType = idType;
    }

    public String getURL() {
        return URL;
    }

    public void setURL(String URL) {
        this.URL = URL;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getUUID() {
        return UUID;
    }

    public void setUUID(String UUID) {
        this.UUID = UUID;
    }

    public float getNote() {
        return note;
    }

    public void setNote(float note) {
        this.note = note;
    }
}
