/*
 * Plain holder for one document of a folder: an int id plus title, link and type strings. Each
 * string starts as "", so its getter returns "" rather than null until a setter runs.
 */
package com.seltevan.fr.models;

/**
 * A document of a folder.
 */
public class Document {

    private int id;
    private String title = "";
    private String link = "";
    private String type = "";

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
