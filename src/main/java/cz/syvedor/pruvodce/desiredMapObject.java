/*
 * Plain holder for one map offered for download: its name, description, size, version and download
 * address. Each field is filled through its setter and stays null or 0.0 until then.
 */
package cz.syvedor.pruvodce;

/**
 * One map offered for download, as read from available_maps.xml.
 */
public class desiredMapObject {

	private String name;
	private String desc;
	/**
	 * A size of 80 in the XML reads back as 80.0, which the catalogue row shows as "80.0MB".
	 */
	private double size;
	private double version;
	private String map_dl;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public double getSize() {
		return size;
	}
	public void setSize(double size) {
		this.size = size;
	}
	public double getVersion() {
		return version;
	}
	public void setVersion(double version) {
		this.version = version;
	}
	public String getMap_dl() {
		return map_dl;
	}
	public void setMap_dl(String map_dl) {
		this.map_dl = map_dl;
	}
}
