/*
 * A Realm-stored article keyed by id, with idTheme linking it to its theme. Every string field
 * starts as "", so a field that was never set reads as an empty string rather than null. Besides
 * the news fields, it carries event fields (allDay, start and end dates, localisation), an
 * ordering value and a comment count.
 */
package com.seltevan.fr.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * An article of a theme. A note of -1 means not rated yet.
 */
public class Article extends RealmObject {

    /**
     * Primary key: two articles with the same id cannot both be stored, and Realm refuses a
     * duplicate insert unless an update is requested.
     */
    @PrimaryKey
    private int id;
    /**
     * The id of the theme the article belongs to; nothing here checks that such a theme exists.
     */
    private int idTheme;
    private String title = "";
    private String icon = "";
    private String link = "";
    private String text = "";
    private String author = "";
    private String date = "";
    private String video = "";
    /**
     * Starts at -1 so a fresh article reads as unrated until a note is set; 0 is then a real
     * value.
     */
    private float note = -1;
    private boolean allDay;
    private String startDate = "";
    private String endDate = "";
    private String localisation = "";
    private int ordering;
    /**
     * A count of comments, not the comments themselves; Comment does not extend RealmObject, so
     * comments are not stored with the article.
     */
    private int comments;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIdTheme() {
        return idTheme;
    }

    public void setIdTheme(int idTheme) {
        this.idTheme = idTheme;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public float getNote() {
        return note;
    }

    public void setNote(float note) {
        this.note = note;
    }

    public boolean getAllDay() {
        return allDay;
    }

    public void setAllDay(boolean allDay) {
        this.allDay = allDay;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getLocalisation() {
        return localisation;
    }

    public void setLocalisation(String localisation) {
        this.localisation = localisation;
    }

    public int getOrdering() {
        return ordering;
    }

    public void setOrdering(int ordering) {
        this.ordering = ordering;
    }

    public int getComments() {
        return comments;
    }

    public void setComments(int comments) {
        this.comments = comments;
    }
}
