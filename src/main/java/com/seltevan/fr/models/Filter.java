package com.seltevan.fr.models;

/**
 * A tag that folders can be filtered by.
 */
public class Filter {

    private String title = "";

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
