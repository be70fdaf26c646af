/*
 * Carries a to-do's id, tag, title, url and image to the server. Callers fill all five fields
 * through setters, but only title, url and img can be read back through getters; _id and tag are
 * write-only here.
 */
package com.dalnolin.linktodo._main.write_todo.model;

import java.io.Serializable;

/**
 * The to-do that WriteToDoActivity sends to saveToDo as JSON. No _id means a new to-do.
 */
public class ToDoParams implements Serializable {
    private String _id;
    private String tag;
    private String title;
    private String url;
    private String img;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getImg() {
        return img;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
