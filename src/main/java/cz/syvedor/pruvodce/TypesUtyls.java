/*
 * Loads the category id-to-name maps once, when the class is first used, and hands out icon
 * drawables cached per category id. The static block opens Poi, reads the root and tourist
 * categories, then closes it. Icons are decoded either from files under main.data_loc or from the
 * app's bundled assets. Each icon is then kept in a map for its size and state. Those maps are
 * never cleared, so later calls for the same id return the same drawable.
 */
package cz.syvedor.pruvodce;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public final class TypesUtyls {
	
	/**
	 * Drzi nazvy typu existujicich
	 */
	private static HashMap<Integer, String> texts;
	private static HashMap<Integer, String> tourist;
	
	/**
	 * Icon caches keyed by category id, filled on first request; an id already present is not
	 * decoded again.
	 */
	private static HashMap<Integer, BitmapDrawable> cacheIcons;
	private static HashMap<Integer, BitmapDrawable> cacheIcons64;
	private static HashMap<Integer, BitmapDrawable> cacheIcons64Grey;
		
	static {
		// Poi is opened just before the two category reads and closed right after them, so nothing
		// here keeps it open past class initialisation.
		Poi.open();
		texts = Poi.getRootCategories();
		tourist = Poi.getTouristCategories();
		Log.d("TypesUtyls",tourist.toString());
		Poi.close();
		
		cacheIcons = new HashMap<Integer, BitmapDrawable>();
		cacheIcons64 = new HashMap<Integer, BitmapDrawable>();
		cacheIcons64Grey = new HashMap<Integer, BitmapDrawable>();
	}
	
	public static HashMap<Integer, String> getRootCategories(){
		return texts;
	}
	
	public static HashMap<Integer, String> getTouristCategories(){
		return tourist;
	}
	
	// Vrati ikonu melkou
	public static BitmapDrawable getTypeIcon24(Context context, int catId, boolean active) throws FileNotFoundException{
		
		BitmapDrawable ret;
		if (cacheIcons.containsKey(catId)){
			ret = cacheIcons.get(catId);
		}
		else{
			Bitmap bitmap = BitmapFactory.decodeFile(main.data_loc+"/poi_category/"+catId+".png");
			// decodeFile returns null when the file is missing or cannot be decoded, so such ids
			// fall back to a shared default icon in the same folder; that fallback is cached under
			// the requested id.
			if (bitmap == null) {
				bitmap = BitmapFactory.decodeFile(main.data_loc+"/poi_category/98"+".png");
			}
			ret = new BitmapDrawable(bitmap);
			cacheIcons.put(catId, ret);
		}
		return ret;
	}
	
	// Vrati ikonu stredni
	public static BitmapDrawable getTypeIcon64(Context context, int type, boolean active) throws FileNotFoundException{
		// Active icons come from the data folder and inactive ones from assets with a type_64n_
		// prefix. Each kind has its own cache, so one id can hold both.
		if(active){
			BitmapDrawable ret;
			if (cacheIcons64.containsKey(type)){
				ret = cacheIcons64.get(type);
			}
			else{
				InputStream in = null;
				BufferedInputStream buf;
				try {
					in = new FileInputStream(main.data_loc+"/poi_category/"+type+".png");
					buf = new BufferedInputStream(in);
					Bitmap bitMap = BitmapFactory.decodeStream(buf);
					buf.close();
					ret = new BitmapDrawable(bitMap);
					cacheIcons64.put(type, ret);
				} catch (IOException e) {
					try {
						in = new FileInputStream(main.data_loc+"/poi_category/98"+".png");
						buf = new BufferedInputStream(in);
						Bitmap bitMap = BitmapFactory.decodeStream(buf);
						buf.close();
						ret = new BitmapDrawable(bitMap);
						cacheIcons64.put(type, ret);
					} catch (IOException e1) {
						throw new FileNotFoundException(e1.getMessage());
					}
				}	
			}
			return ret;
		}
		else {
			
			BitmapDrawable ret;
			if (cacheIcons64Grey.containsKey(type)){
				ret = cacheIcons64Grey.get(type);
			}
			else{
				InputStream in = null;
				BufferedInputStream buf;
				try {
					in = context.getAssets().open("types/type_64n_"+type+".png");
					buf = new BufferedInputStream(in);
					Bitmap bitMap = BitmapFactory.decodeStream(buf);
					buf.close();
					ret = new BitmapDrawable(bitMap);
					cacheIcons64Grey.put(type, ret);
				} catch (IOException e) {
					try {
						in = context.getAssets().open("types/type_64n_6.png");
						buf = new BufferedInputStream(in);
						Bitmap bitMap = BitmapFactory.decodeStream(buf);
						buf.close();
						ret = new BitmapDrawable(bitMap);
						cacheIcons64Grey.put(type, ret);
					} catch (IOException e1) {
						throw new FileNotFoundException(e1.getMessage());
					}
				}	
			}
			return ret;
		}
	}
	
	public static String getTypeText(Context context, int catId){
		// Unknown ids give an empty string rather than null, so callers can set the text directly.
		return texts.containsKey(catId) ? texts.get(catId) : "";
	}
	public static String getTouristTypeText(Context context, int catId){
		return tourist.containsKey(catId) ? tourist.get(catId) : "";
	}

}
