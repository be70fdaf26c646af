package com.dalnolin.linktodo._main.write_todo.model;

import java.io.Serializable;

public class TodoItem implements Serializable {
    private String _id;
    private int color;
    private int sort;
    private String tag;
    private boolean writer;
    /**
     * Transient, so this flag is dropped when the item is serialized and comes back false.
     */
    private transient boolean add;
    private boolean shared;


    public int getColor() {
        return color;
    }

    public int getSort() {
        return sort;
    }

    public String getTag() {
        return tag;
    }

    public String get_id() {
        return _id;
    }

    public boolean isAdd() {
        return add;
    }

    public boolean isShared() {
        return shared;
    }

    public boolean isWriter() {
        return writer;
    }

    public void setAdd(boolean add) {
        this.add = add;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
