/*
 * Abstract base with empty default handlers, so callers override only the success or failure
 * variants they need.
 */
package com.seltevan.fr.interfaces;

import com.seltevan.fr.models.User;

import java.util.List;

public abstract class Callback {

    public <T>void onSuccess(List<T> item) {
    }

    public void onSuccess(String item) {
    }

    public void onFailure(String item) {
    }

    public void onSuccess(User user) {
    }
}
