/*
 * Plain holder for a date range, a note and opening hours.
 */
package cz.syvedor.pruvodce;

import java.util.Date;
import java.util.LinkedList;

public class Season {
	public Date from;
	public Date to;
	public String note;
	public LinkedList<OpeningHour> openingHours;
}
