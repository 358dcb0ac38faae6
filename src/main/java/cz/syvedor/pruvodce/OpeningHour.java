/*
 * A plain holder that pairs a day number with opening and closing times.
 */
package cz.syvedor.pruvodce;

import java.sql.Time;

public class OpeningHour {
	public int day;
	public Time from;
	public Time to;
}
