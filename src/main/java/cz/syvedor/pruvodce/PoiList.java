package cz.syvedor.pruvodce;

import java.util.Iterator;
import java.util.LinkedList;

import org.osmdroid.util.GeoPoint;

/**
 * Obaluje {@link LinkedList} {@link Poi} s nekolika doplnujicimi metodami
 */
public class PoiList extends LinkedList<Poi> {

	private static final long serialVersionUID = -9087896121691931351L;

	/**
     * Vrati POI nejblize zadane pozici (do vzdalenosti <code>distanceMeters</code>)
     * @param pozition pozice od ktere se hleda nejblizsi POI (zpravidla GPS pozice)
     * @param distanceMeters maximalni vzdalenost od zadane pozice. Pokud neexistuje bod v danem okoli, vrati <code>null</code>
     * @return vraci nejblizsi POI (ci <code>null</code>)
     */
    public Poi getClosestPoi(GeoPoint pozition, float distanceMeters) {
        // Linear scan. Because of <=, the later of equally distant POIs wins.
        Poi closest=null,p;
        float distance=Float.MAX_VALUE,tmp;
		Iterator<Poi> it=this.iterator();
		while(it.hasNext()){
			p=it.next();
        	tmp=pozition.distanceTo(p.getLocation());
            if (tmp<=distance) {
                distance=tmp;
                closest=p;
            }
        }
        // Applies the radius only after the scan. An empty list returns null.
        return (distance<=distanceMeters)?closest:null;
	}

}
