/*
 * Holds one FAQ entry. FaqListAdapter uses the objects themselves as map keys, and since equals
 * and hashCode are not overridden, two entries with equal fields are still different keys.
 */
package com.valbevan.all.about.model;

/**
 * One FAQ entry: the title is the question and the description its answer.
 */
public class FaqList {
    private String id;
    private String title;
    private String description;
    private String created_at;
    private String updated_at;

    public void setId(String id) {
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

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }
}
