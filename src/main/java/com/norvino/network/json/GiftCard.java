/*
 * Holds one gift card record parsed by Gson: six String fields marked @Expose take the JSON keys
 * of the same names, and no value is parsed or checked, so balances and dates stay exactly as
 * received. Getter names differ from the keys, so getCardBalanceDate reads datetime and
 * getCardExpirationDate reads expdate. toString, hashCode and equals all work by reflection over
 * every field.
 */
package com.norvino.network.json;

import com.google.gson.annotations.Expose;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

public class GiftCard {

	@Expose
	private String datetime;

	@Expose
	private String cardbalance;

	@Expose
	private String cardnumber;

	@Expose
	private String expdate;

	@Expose
	private String cardtype;

	@Expose
	private String response;

	/**
	 * 
	 * @return The datetime
	 */
	public String getCardBalanceDate() {
		return datetime;
	}

	/**
	 * 
	 * @param datetime
	 *            The datetime
	 */
	public void setCardBalanceDate(String datetime) {
		this.datetime = datetime;
	}

	/**
	 * 
	 * @return The cardbalance
	 */
	public String getCardBalance() {
		return cardbalance;
	}

	/**
	 * 
	 * @param cardbalance
	 *            The cardbalance
	 */
	public void setCardBalance(String cardbalance) {
		this.cardbalance = cardbalance;
	}

	/**
	 * 
	 * @return The cardnumber
	 */
	public String getCardNumber() {
		return cardnumber;
	}

	/**
	 * 
	 * @param cardnumber
	 *            The cardnumber
	 */
	public void setCardNumber(String cardnumber) {
		this.cardnumber = cardnumber;
	}
	public String getCardExpirationDate() {
		return expdate;
	}

	public void setCardExpirationDate(String expdate) {
		this.expdate = expdate;
	}
	public String getCardType() {
		return cardtype;
	}

	public void setCardType(String cardtype) {
		this.cardtype = cardtype;
	}

	/**
	 * 
	 * @return The response
	 */
	public String getResponse() {
		return response;
	}

	/**
	 * 
	 * @param response
	 *            The response
	 */
	public void setResponse(String response) {
		this.response = response;
	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this);
	}

	@Override
	public int hashCode() {
		// The hash covers all field values, so calling a setter after storing the card as a map
		// key or in a hash set changes its hash.
		return HashCodeBuilder.reflectionHashCode(this);
	}

	@Override
	public boolean equals(Object obj) {
		// Equal only when every field matches, response included; the same card number with a
		// different balance string is not equal.
		return EqualsBuilder.reflectionEquals(this, obj);
	}
}
