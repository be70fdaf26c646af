/*
 * Reports a tap or long tap with the item's position and the item.
 */
package com.dalnolin.linktodo.common.listener;

public interface ItemClickListener {
    void onClick(int pos, Object item);
    void onLongClick(int pos, Object item);
}
