/*
 * Holds one post as raw strings, counts and flags included, so callers parse or compare them
 * themselves. The post text and the image are separate fields with is_image beside them, and
 * user_name and user_image describe the author identified by user_id.
 */
package com.valbevan.all.about.model;

/**
 * One post of the discussion feed or of a profile.
 */
public class Postdatalist {
    private String id;
    private String user_id;
    private String post;
    private String image;
    /**
     * A count stored as a string, so arithmetic needs Integer.parseInt, which throws on empty or
     * non-numeric text.
     */
    private String count_like;
    private String count_comment;
    /**
     * A flag kept as a string rather than a boolean; its values are not interpreted here.
     */
    private String is_private;
    private String is_deleted;
    private String created_at;
    private String updated_at;
    private String user_name;
    private String is_image;
    /**
     * Separate from created_at, and neither one is parsed here.
     */
    private String post_time;
    private String user_image;
    private String is_liked_by_this_user;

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

    public String getPost() {
        return post;
    }

    public void setPost(String post) {
        this.post = post;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getCount_like() {
        return count_like;
    }

    public void setCount_like(String count_like) {
        this.count_like = count_like;
    }

    public String getCount_comment() {
        return count_comment;
    }

    public void setCount_comment(String count_comment) {
        this.count_comment = count_comment;
    }

    public String getIs_private() {
        return is_private;
    }

    public void setIs_private(String is_private) {
        this.is_private = is_private;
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

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getIs_image() {
        return is_image;
    }

    public void setIs_image(String is_image) {
        this.is_image = is_image;
    }

    public String getPost_time() {
        return post_time;
    }

    public void setPost_time(String post_time) {
        this.post_time = post_time;
    }

    public String getUser_image() {
        return user_image;
    }

    public void setUser_image(String user_image) {
        this.user_image = user_image;
    }

    public void setIs_liked_by_this_user(String is_liked_by_this_user) {
        this.is_liked_by_this_user = is_liked_by_this_user;
    }
}
