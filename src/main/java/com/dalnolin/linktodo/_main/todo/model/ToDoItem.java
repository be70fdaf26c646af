/*
 * Holds one saved link's id, tag, url, title, image and completion flag. Only the completion flag
 * can change after the object is built, through setComplete; every other field is read-only
 * through its getter.
 */
package com.dalnolin.linktodo._main.todo.model;

import java.io.Serializable;

/**
 * A saved link as the server sends it in getToDoList.
 */
public class ToDoItem implements Serializable {
    private String _id;
    private String tag;
    private String url;
    private String title;
    private String img;
    private boolean complete;

    public String get_id() {
        return _id;
    }

    public String getTag() {
        return tag;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getImg() {
        return img;
    }

    public boolean isComplete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }
}
