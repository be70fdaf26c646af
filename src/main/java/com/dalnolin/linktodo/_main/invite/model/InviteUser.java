/*
 * Holds one member's uid and whether that member may write; both fields are read only through
 * their two getters.
 */
package com.dalnolin.linktodo._main.invite.model;

import java.io.Serializable;

/**
 * A member of a shared tag as getInviteList sends it; the owner comes first.
 */
public class InviteUser implements Serializable {
    private String uid;
    private boolean writer;

    public String getUid() {
        return uid;
    }

    public boolean isWriter() {
        return writer;
    }
}
