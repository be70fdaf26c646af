/*
 * Serializable record of one tag, holding its id, color, name, progress against size, dates, sort
 * index and shared, open and writer flags. TagAdapter reads it to fill a row and its arc graph.
 */
package com.dalnolin.linktodo._main.tag.model;

import java.io.Serializable;

public class TagItem implements Serializable {
  /**
   * _id, shared, open and writer have getters but no setters in this class.
   */
  private String _id;
  private int color;
  private int stauts;
  private String tag;
  private int progress;
  /**
   * When size is above 0, TagAdapter shows progress of size; it always passes both values to the
   * arc graph.
   */
  private int size;
  private String adate;
  private String edate;
  private int sort;
  private boolean shared;
  private boolean open;
  private boolean writer;

  public String getAdate() {
    return adate;
  }

  public int getColor() {
    return color;
  }

  public String getEdate() {
    return edate;
  }

  public int getProgress() {
    return progress;
  }

  public int getSize() {
    return size;
  }

  public int getSort() {
    return sort;
  }

  public int getStauts() {
    return stauts;
  }

  public String getTag() {
    return tag;
  }

  public String get_id() {
    return _id;
  }

  public boolean isOpen() {
    return open;
  }

  public boolean isShared() {
    return shared;
  }

  public boolean isWriter() {
    return writer;
  }

  public void setAdate(String adate) {
    this.adate = adate;
  }

  public void setColor(int color) {
    this.color = color;
  }

  public void setEdate(String edate) {
    this.edate = edate;
  }

  public void setProgress(int progress) {
    this.progress = progress;
  }

  public void setSize(int size) {
    this.size = size;
  }

  public void setSort(int sort) {
    this.sort = sort;
  }

  public void setStauts(int stauts) {
    this.stauts = stauts;
  }

  public void setTag(String tag) {
    this.tag = tag;
  }

}
