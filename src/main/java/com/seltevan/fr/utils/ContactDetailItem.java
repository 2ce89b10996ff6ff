package com.seltevan.fr.utils;

import android.content.Context;

/**
 * One row of a contact's details: the icon text, drawn with the asset font, and its value
 */
public class ContactDetailItem {

    private String icon;
    private String value;

    public ContactDetailItem(Context context, int iconRes, String value) {
        this.icon = context.getString(iconRes);
        this.value = value;
    }

    public String getIcon() {
        return icon;
    }

    public String getValue() {
        return value;
    }
}
