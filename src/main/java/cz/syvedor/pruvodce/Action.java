/*
 * Holds one event read from akce.xml: its start and end, position, language code, a distance field
 * and the organiser and description texts. Every field is set only through its setter, and no
 * setter checks or changes its value. The list screens read these values to show rows and details
 * and to sort by distance.
 */
package cz.syvedor.pruvodce;

import java.util.Date;

/**
 * One event read from akce.xml. The texts that the file may leave out stay empty, not null.
 */
public class Action {

	private Date begin;
	private Date end;
	/**
	 * Stored as float, so a coordinate such as 49.945 keeps only about seven significant digits.
	 */
	private float lat;
	private float lon;
	/**
	 * In the tests' feed, 1 marks the Czech events and 2 the English one.
	 */
	private int language;
	/**
	 * Stays 0.0 until setDistanceTo is called, so it only means something after a caller stores a
	 * distance.
	 */
	private double distanceTo;
	private String subjectName = "";
	private String subjectAddress = "";
	private String subjectPhone = "";
	private String subjectWww = "";
	private String descriptionName = "";
	private String descriptionAnnotation = "";

	public Date getBegin() {
		return begin;
	}
	public void setBegin(Date begin) {
		this.begin = begin;
	}
	public Date getEnd() {
		return end;
	}
	public void setEnd(Date end) {
		this.end = end;
	}
	public float getLat() {
		return lat;
	}
	public void setLat(float lat) {
		this.lat = lat;
	}
	public float getLon() {
		return lon;
	}
	public void setLon(float lon) {
		this.lon = lon;
	}
	public int getLanguage() {
		return language;
	}
	public void setLanguage(int language) {
		this.language = language;
	}
	public double getDistanceTo() {
		return distanceTo;
	}
	public void setDistanceTo(double distanceTo) {
		this.distanceTo = distanceTo;
	}
	public String getSubjectName() {
		return subjectName;
	}
	/**
	 * Passing null here replaces the empty default, so getters return null only after such a call.
	 */
	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}
	public String getSubjectAddress() {
		return subjectAddress;
	}
	public void setSubjectAddress(String subjectAddress) {
		this.subjectAddress = subjectAddress;
	}
	public String getSubjectPhone() {
		return subjectPhone;
	}
	public void setSubjectPhone(String subjectPhone) {
		this.subjectPhone = subjectPhone;
	}
	public String getSubjectWww() {
		return subjectWww;
	}
	public void setSubjectWww(String subjectWww) {
		this.subjectWww = subjectWww;
	}
	public String getDescriptionName() {
		return descriptionName;
	}
	public void setDescriptionName(String descriptionName) {
		this.descriptionName = descriptionName;
	}
	public String getDescriptionAnnotation() {
		return descriptionAnnotation;
	}
	public void setDescriptionAnnotation(String descriptionAnnotation) {
		this.descriptionAnnotation = descriptionAnnotation;
	}
}
