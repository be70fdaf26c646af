/*
 * Serializable holder of two strings and the remove_ad flag, with plain accessors; the fixed
 * serialVersionUID keeps saved instances readable across compatible changes to the class.
 */
package com.dalnolin.linktodo.common.model;

import java.io.Serializable;

public class UserInfo implements Serializable {

	private static final long serialVersionUID = 7276167458327690941L;

	private String akey;
	private String uid;
	private boolean remove_ad;

	public String getAkey() { return akey; }
	public String getUid() { return uid; }
	public boolean isRemove_ad() { return remove_ad; }
	public void setAkey(final String akey) { this.akey = akey; }
	public void setRemove_ad(final boolean remove_ad) { this.remove_ad = remove_ad; }
	public void setUid(final String uid) { this.uid = uid; }

}
