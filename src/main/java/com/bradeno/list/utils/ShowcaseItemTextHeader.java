/*
 * Marks a header row inside a deal list; adapters detect it by type and show only headerText.
 */
package com.bradeno.list.utils;

import com.bradeno.app.simonmalls.bo.ShowcaseItem;

/**
 * Text header data object
 *
 */
public class ShowcaseItemTextHeader extends ShowcaseItem{

	private static final long serialVersionUID = -5707729942309195617L;
	public String headerText;
	
	public ShowcaseItemTextHeader(String headerText) {
		this.headerText = headerText;
	}
}
