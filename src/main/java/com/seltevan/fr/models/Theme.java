/*
 * Realm-stored news theme, kept under its id, with a title, an icon string, an article count and
 * an ordering number. nbArticle holds the count as a string, so it must be parsed before any
 * arithmetic. ordering is an int that reads 0 when never set.
 */
package com.seltevan.fr.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A news theme.
 */
public class Theme extends RealmObject {

    @PrimaryKey
    private int id;
    private String title = "";
    private String nbArticle = "";
    private String icon = "";
    private int ordering;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getNbArticle() {
        return nbArticle;
    }

    public void setNbArticle(String nbArticle) {
        this.nbArticle = nbArticle;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getOrdering() {
        return ordering;
    }

    public void setOrdering(int ordering) {
        this.ordering = ordering;
    }
}
