package org.osmdroid.tileprovider.constants;

import java.io.File;

import cz.syvedor.pruvodce.main;

/**
 * The app's copy of osmdroid's tile provider constants: the folder that the archive and tile-file
 * providers read is the one that the start screen resolved, where the data manager puts the maps.
 */
public interface OpenStreetMapTileProviderConstants {
  boolean DEBUGMODE = false;
  int MINIMUM_ZOOMLEVEL = 0;
  int MAXIMUM_ZOOMLEVEL = 22;
  File OSMDROID_PATH = main.OSMDROID_PATH;
  File TILE_PATH_BASE = main.TILE_PATH_BASE;
  String TILE_PATH_EXTENSION = ".tile";
  int CACHE_MAPTILECOUNT_DEFAULT = 9;
  int NUMBER_OF_TILE_DOWNLOAD_THREADS = 2;
  int NUMBER_OF_TILE_FILESYSTEM_THREADS = 8;
  long ONE_SECOND = 1000;
  long ONE_MINUTE = ONE_SECOND * 60;
  long ONE_HOUR = ONE_MINUTE * 60;
  long ONE_DAY = ONE_HOUR * 24;
  long ONE_WEEK = ONE_DAY * 7;
  long ONE_YEAR = ONE_DAY * 365;
  long DEFAULT_MAXIMUM_CACHED_FILE_AGE = ONE_WEEK;
  int TILE_DOWNLOAD_MAXIMUM_QUEUE_SIZE = 40;
  int TILE_FILESYSTEM_MAXIMUM_QUEUE_SIZE = 40;
  long TILE_EXPIRY_TIME_MILLISECONDS = 1000L * 60 * 60 * 24 * 30;
  long TILE_MAX_CACHE_SIZE_BYTES = 600L * 1024 * 1024;
  long TILE_TRIM_CACHE_SIZE_BYTES = 500L * 1024 * 1024;
}
