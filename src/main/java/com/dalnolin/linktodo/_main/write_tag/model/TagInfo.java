/*
 * Serializable bean holding one tag's text and an int color, accessed only through plain getters
 * and setters, plus a static getter that exposes its fixed serialVersionUID.
 */
package com.dalnolin.linktodo._main.write_tag.model;

import java.io.Serializable;

public class TagInfo implements Serializable {
    private static final long serialVersionUID = 6667041574117747723L;

    private int color;

    private String tag;

    public static long getSerialVersionUID() {
        return TagInfo.serialVersionUID;
    }

    public int getColor() {
        return this.color;
    }

    public String getTag() {
        return this.tag;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
