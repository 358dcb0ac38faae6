package cz.syvedor.pruvodce;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.OverlayItem;

/**
 * Map marker of one POI: an osmdroid OverlayItem that carries the POI id, so a tap on it can open
 * that POI.
 */
public class PoiOverlay extends OverlayItem {

	private final int id;

	public PoiOverlay(String title, String snippet, GeoPoint point, int id) {
		super(title, snippet, point);
		this.id = id;
	}

	public int getId() {
		return id;
	}
}
