/*
 * Realm-stored request waiting to be sent. type holds the method name, url the target, and
 * parameters the whole query flattened into one string. The id is the primary key, so every queued
 * item needs an id of its own; each string starts as "".
 */
package com.seltevan.fr.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A request waiting to be sent: its method, URL and "key=value&key=value" parameters.
 */
public class NetworkPendingItems extends RealmObject {

    @PrimaryKey
    private int id;
    private String url = "";
    private String type = "";
    private String parameters = "";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getParameters() {
        return parameters;
    }

    public void setParameters(String parameters) {
        this.parameters = parameters;
    }
}
