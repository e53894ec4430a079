/*
 * Serializable holder for a single version string.
 */
package com.bradeno.app.simonmalls.bo;

import java.io.Serializable;

public class Version implements Serializable {
	private static final long serialVersionUID = -783568080828320142L;
	public String version;
}
