/*
 * Holds one comment as plain strings. NoteList extends this class, so any field added here also
 * appears on notes.
 */
package com.valbevan.all.about.model;

/**
 * One comment on a post; name and image are the author's.
 */
public class CommentList {
    private String id;
    private String user_id;
    private String comment;
    /**
     * A free-form date string, named date rather than created_at as in the other models.
     */
    private String date;
    private String name;
    private String image;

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

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
