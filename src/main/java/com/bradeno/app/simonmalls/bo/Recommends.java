/*
 * Serializable holder of recommend data for one item and user, with a helper that turns the count
 * into a display sentence.
 */
package com.bradeno.app.simonmalls.bo;

import java.io.Serializable;

public class Recommends implements Serializable {
	private static final long serialVersionUID = 4728713455728985036L;
	public String count; // total number of recommends
	public String recommendType;
	public String recommendTypeID;
	public String userID;
	public String isAlreadyRecommended;
	
	/**
	 * A count of "1" gives the singular sentence, and "3" gives "3 people recommend this". The
	 * text is used as written, so "03" gives "03 people recommend this". Zero, negatives, null or
	 * non-numeric text keep the default invitation.
	 */
	public String getRecommend() {
		String message = "Be the first to recommend this";
		try {
			int temp = Integer.parseInt(count);
			if(temp == 1) {
				message = "1 person recommends this";
			}
			if(temp > 1) {
				message = count+" people recommend this";
			}
		} catch (Exception e) {
			message = "Be the first to recommend this";
		}
		return message;
	}
}
