/*
 * A plain holder for one article comment that is not stored in Realm. Its strings default to "",
 * so an unset author, text or date reads as empty.
 */
package com.seltevan.fr.models;

/**
 * A comment of an article.
 */
public class Comment {

    private int id;
    /**
     * Compared with the stored user's id to decide whether the current user may edit or delete
     * this comment.
     */
    private int idUser;
    private String username = "";
    private String content = "";
    private String date = "";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIdUser() {
        return idUser;
    }

    public void setIdUser(int idUser) {
        this.idUser = idUser;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
