/*
 * Serializable holder for one guest service type: its ID, description, owning mall ID, icon
 * filename and display option code.
 */
package com.bradeno.app.simonmalls.bo;

import java.io.Serializable;

public class GuestService implements Serializable {
	private static final long serialVersionUID = 5954368033443687024L;
	public String guestServiceTypeID;
	public String typeDescription;
	public String mallID;
	public String iconFilename;
	public String displayOptionCode;
}
