/*
 * Holds one blog post with every field kept as a string, including ids, status and timestamps.
 * Numeric or date handling is left to the code that reads it, and the setters store values without
 * checks.
 */
package com.valbevan.all.about.model;

/**
 * One blog post, as the blog list returns it.
 */
public class BlogList {
    private String id;
    private String title;
    private String tags;
    private String creator_id;
    private String creatior_type;
    /**
     * A short text kept apart from the full description, so a list can show one and a detail view
     * the other.
     */
    private String short_description;
    private String description;
    private String promo_image;
    /**
     * Stored separately from promo_image, and each has its own setter.
     */
    private String banner;
    private String status;
    private String is_deleted;
    /**
     * A raw timestamp string that is not parsed here.
     */
    private String created_at;
    private String updated_at;
    /**
     * A display name stored next to creator_id, so the author can be shown without its id.
     */
    private String user_name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setCreator_id(String creator_id) {
        this.creator_id = creator_id;
    }

    public void setCreatior_type(String creatior_type) {
        this.creatior_type = creatior_type;
    }

    public String getShort_description() {
        return short_description;
    }

    public void setShort_description(String short_description) {
        this.short_description = short_description;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPromo_image(String promo_image) {
        this.promo_image = promo_image;
    }

    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setIs_deleted(String is_deleted) {
        this.is_deleted = is_deleted;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }
}
