/*
 * Serializable holder naming one floor and listing its tenants; the tenant list starts empty
 * rather than null.
 */
package com.bradeno.app.simonmalls.bo;

import java.io.Serializable;
import java.util.ArrayList;

public class Floor implements Serializable {
	private static final long serialVersionUID = 793052722988678336L;
	public String floorName;
	public ArrayList<Tenant> tenants = new ArrayList<Tenant>();
}
