/*
 * Holds the details of one map, with a getter and setter for each field and no other logic, so
 * every value is stored and returned exactly as it was set, with no checks or defaults beyond
 * Java's own (null, 0 and 0.0).
 */
package cz.syvedor.pruvodce;

import android.graphics.drawable.Drawable;

public class mapObject {
	
	private Drawable image;
	private String mapContains;
	private double mapSize;
	private String mapVersion;
	private int mapContainsPoi;
	private String mapName;
	private String mapSource;
	private String mapFileName;
	/**
	 * The getter and setter pass the array reference itself, so a change made through either one
	 * is seen by every holder of that array.
	 */
	private byte[] loadedPOI;
	
	public byte[] getLoadedPOI() {
		return loadedPOI;
	}
	public void setLoadedPOI(byte[] loadedPOI) {
		this.loadedPOI = loadedPOI;
	}
	public Drawable getImage() {
		return image;
	}
	public void setImage(Drawable image) {
		this.image = image;
	}
	public String getMapContains() {
		return mapContains;
	}
	public void setMapContains(String mapContains) {
		this.mapContains = mapContains;
	}
	public double getMapSize() {
		return mapSize;
	}
	public void setMapSize(double mapSize) {
		this.mapSize = mapSize;
	}
	public String getMapVersion() {
		return mapVersion;
	}
	public void setMapVersion(String mapVersion) {
		this.mapVersion = mapVersion;
	}
	public int getMapContainsPoi() {
		return mapContainsPoi;
	}
	public void setMapContainsPoi(int mapContainsPoi) {
		this.mapContainsPoi = mapContainsPoi;
	}
	public String getMapName() {
		return mapName;
	}
	public void setMapName(String mapName) {
		this.mapName = mapName;
	}
	public String getMapSource() {
		return mapSource;
	}
	public void setMapSource(String mapSource) {
		this.mapSource = mapSource;
	}
	public String getMapFileName() {
		return mapFileName;
	}
	public void setMapFileName(String mapFileName) {
		this.mapFileName = mapFileName;
	}

}
