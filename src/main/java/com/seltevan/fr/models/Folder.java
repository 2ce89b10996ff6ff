/*
 * Plain holder for a document folder: an id, a title, a description, a date kept as text, and a
 * list of tag strings. The strings start as "" and the tag list starts empty. setTags keeps the
 * reference it is given, so later changes to that list show through the folder.
 */
package com.seltevan.fr.models;

import java.util.ArrayList;

/**
 * A document folder and its tags.
 */
public class Folder {

    private int id;
    private String title = "";
    private String description = "";
    private String date = "";
    private ArrayList<String> tags = new ArrayList<String>();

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }
}
