/*
 * Serializable holder for one opening-hours entry: a range of days given as start and end IDs,
 * abbreviations and descriptions, open and close times as display text, and a closed flag.
 */
package com.bradeno.app.simonmalls.bo;

import java.io.Serializable;

public class OperationHours implements Serializable {
	private static final long serialVersionUID = 8563954155085624421L;
	public String operationHoursID;
	public String startDaysOfWeekID;
	public String endDaysOfWeekID;
	public String startDaysOfWeekAbreviation;
	public String endDaysOfWeekAbreviation;
	public String startDaysOfWeekDescription;
	public String endDaysOfWeekDescription;
	public String openTimeDescription;
	public String closeTimeDescription;
	public String closedFlag;
}
