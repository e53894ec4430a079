package com.norvino.network.json;

import com.google.gson.annotations.Expose;

/**
 * Gson model for the subscription terms of use that /subscriber/terms answers.
 */
public class TermsOfUse {

	@Expose
	private String title;
	@Expose
	private String text;
}
