/*
 * Realm-stored record of the CE's colour string and home background image bytes, kept under a
 * unique id through @PrimaryKey. Until set, the colour is "" and the image is an empty byte array,
 * never null.
 */
package com.seltevan.fr.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * The CE's colour and home background image.
 */
public class InfoUI extends RealmObject {

    @PrimaryKey
    private int id;
    private String color = "";
    private byte[] thumbBytes = new byte[0];

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public byte[] getThumbBytes() {
        return thumbBytes;
    }

    public void setThumbBytes(byte[] thumbBytes) {
        this.thumbBytes = thumbBytes;
    }
}
