/*
 * Serializable holder for a single description string.
 */
package com.bradeno.app.simonmalls.bo;

import java.io.Serializable;

public class Simon implements Serializable {
	private static final long serialVersionUID = 1788946779649773398L;
	public String description;
}
