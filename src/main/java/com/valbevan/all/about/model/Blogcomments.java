/*
 * Holds one comment's id, author id, text, time and author name, each as a plain string.
 */
package com.valbevan.all.about.model;

/**
 * One comment on a blog post.
 */
public class Blogcomments {
    private String id;
    private String user_id;
    private String comment;
    /**
     * A raw time string that is not parsed here.
     */
    private String created_at;
    /**
     * The display name that goes with user_id.
     */
    private String user_name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }
}
