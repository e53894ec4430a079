/*
 * Serializable holder for one mall registration: mall ID, email, first and last name, opt-in and
 * mobile values, and the response text.
 */
package com.bradeno.app.simonmalls.bo;

import java.io.Serializable;

public class Register implements Serializable {
	private static final long serialVersionUID = 2814297887540715374L;
	public String mallID;
	public String emailAddress;
	public String firstName;
	public String lastName;
	public String optIn;
	public String mobile;
	public String response;
}
