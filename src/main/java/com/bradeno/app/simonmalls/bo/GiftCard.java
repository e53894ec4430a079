/*
 * Serializable holder for one gift card: its identifier, name, three image filenames and status,
 * all kept as strings.
 */
package com.bradeno.app.simonmalls.bo;

import java.io.Serializable;

public class GiftCard implements Serializable {
	private static final long serialVersionUID = 8685028393070963652L;
	public String giftCardID;
	public String giftCardName;
	public String smallImageFilename;
	public String largeImageFilename;
	public String headerImageFilename;
	public String status;
}
