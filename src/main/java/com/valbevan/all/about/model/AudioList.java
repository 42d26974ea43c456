/*
 * Holds one audio item's fields, each kept as a string exactly as it was set, with no parsing or
 * checks. AudioAdapter reads the image, free_for_today and name values from it to build its rows.
 */
package com.valbevan.all.about.model;

/**
 * One audio of the course, as the audio list returns it.
 */
public class AudioList {
    private String id;
    private String name;
    private String details;
    /**
     * AudioAdapter loads this with Picasso unless it is empty, and it must not be null there.
     */
    private String image;
    private String title;
    private String audio;
    private String is_deleted;
    private String created_at;
    private String updated_at;
    /**
     * AudioAdapter compares it with "1", ignoring case, to hide the lock badge; any other value
     * shows the badge.
     */
    private String free_for_today;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public void setIs_deleted(String is_deleted) {
        this.is_deleted = is_deleted;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public String getFree_for_today() {
        return free_for_today;
    }

    public void setFree_for_today(String free_for_today) {
        this.free_for_today = free_for_today;
    }
}
