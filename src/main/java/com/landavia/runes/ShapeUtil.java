/*
 * Loads the game's drawables into a table of master bitmaps keyed by small integer ids. It then
 * serves copies resized to each Ball's diameter or each Tile's size, caching one copy per size.
 * The id constants below set the key layout: tiles from 0, runes after them, three special runes,
 * ten digits, then the selection ring and the interface icons. initialise must run before
 * getBitmap, because getBitmap scales whatever master is stored under the requested id. A call to
 * initialise with a new size level reloads the set and drops every cached scaled copy, and a
 * single static slot holds one RemoveShapeListener for other code to fetch.
 */
package com.landavia.runes;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.HashMap;

/**
 * All state is static, so every caller shares one master table, one scale cache and one listener
 * slot.
 */
public class ShapeUtil {
	/**
	 * Holds the Resources from the last initialise call that actually reloaded; a call with an
	 * unchanged size leaves it as it was.
	 */
	public static Resources resource;
	/**
	 * Key 0 holds the invisible image, and the fourteen tiles use tile+1 to tile+14, that is keys
	 * 1 to 14.
	 */
	public static int tile = 0;
	public static int numtile = 14;
	/**
	 * Base for rune keys, here 14. Runes use rune+1 to rune+21, keys 15 to 35, so key 14 itself
	 * belongs to the last tile.
	 */
	public static int rune = tile+numtile;
	public static int numrune = 21;
	/**
	 * These are rune+22 to rune+24, right after the runes. numbers is fixed at 39, right after
	 * special_trinity (38), so changing numtile or numrune moves these keys but not numbers, and
	 * they would then collide.
	 */
	public static int special_dragon = rune+numrune+1;
	public static int special_head = rune+numrune+2;
	public static int special_trinity = rune+numrune+3;
	/**
	 * Digit d is stored at numbers+d, keys 39 to 48, so selected starts right after them at 49.
	 */
	public static int numbers = 39;
	/**
	 * selected is 49, and the icons that follow run from 50 to 57 in declaration order. The
	 * loading order in initialise differs, but only the key matters.
	 */
	public static int selected = numbers + 10;
	public static int heart = selected + 1;
	public static int star = heart + 1;
	public static int shuffle = star + 1;
	public static int scary = shuffle + 1;
	public static int pause = scary + 1;
	public static int ready = pause + 1;
	public static int start = ready + 1;
	public static int back = start + 1;
	
	/**
	 * Starts at 5, which no branch in initialise handles, so a first call with any other level
	 * loads the images. As an Integer it is unboxed when compared with the int argument.
	 */
	public static Integer size = 5;
	
	/**
	 * Unscaled images by key. initialise replaces this map with a new one rather than clearing it.
	 */
	public static HashMap<Integer, Bitmap> masterBitmaps = new HashMap<Integer, Bitmap>();
	/**
	 * Scaled copies: the outer key is a Ball radius or a Tile width, and the inner key is the
	 * master key. Radii and widths share this outer map, so a radius and a width of equal value
	 * use one inner map.
	 */
	private static HashMap<Double, HashMap<Integer, Bitmap>> bitmaps = new HashMap<Double, HashMap<Integer, Bitmap>>();
	
	/**
	 * One listener slot, not a list.
	 */
	private static RemoveShapeListener removeShapeListener = null;
	
	/**
	 * Level 1 loads only the base drawables, with no density override.
	 */
	public static void initialise(Resources res){
		initialise(res, 1);
	}
	
	/**
	 * size picks a density level: 0, 2 and 3 add overrides below, and any other value uses the
	 * base set. The whole body runs under the class lock, so getBitmap waits until loading ends.
	 */
	public static void initialise(Resources res, int size){
		synchronized(ShapeUtil.class){
			// Repeated calls with the current level return without work, even if res differs, so
			// the stored Resources and the cache stay as before.
			if(size!=ShapeUtil.size){
				ShapeUtil.size = size;
				// Fresh maps, so scaled copies made for the old level are dropped and getBitmap
				// rescales from the new masters.
				ShapeUtil.masterBitmaps = new HashMap<Integer, Bitmap>();
				ShapeUtil.bitmaps = new HashMap<Double, HashMap<Integer,Bitmap>>();
				
				resource = res;
				
				Bitmap b;
				
				//Invisible
				b = BitmapFactory.decodeResource(resource, R.drawable.invisible);
				addMasterBitmap(tile, b);
				
				//Tiles
				b = BitmapFactory.decodeResource(resource, R.drawable.tile1);
				addMasterBitmap(tile+1, b);
				b = BitmapFactory.decodeResource(resource, R.drawable.tile2);
				addMasterBitmap(tile+2, b);
				b = BitmapFactory.decodeResource(resource, R.drawable.tile3);
				addMasterBitmap(tile+3, b);
				b = BitmapFactory.decodeResource(resource, R.drawable.tile4);
				addMasterBitmap(tile+4, b);
				b = BitmapFactory.decodeResource(resource, R.drawable.tile5);
				addMasterBitmap(tile+5, b);
				b = BitmapFactory.decodeResource(resource, R.drawable.tile6);
				addMasterBitmap(tile+6, b);
				b = BitmapFactory.decodeResource(resource, R.drawable.tile7);
				addMasterBitmap(tile+7, b);
				b = BitmapFactory.decodeResource(resource, R.drawable.tile8);
				addMasterBitmap(tile+8, b);
				b = BitmapFactory.decodeResource(resource, R.drawable.tile9);
				addMasterBitmap(tile+9, b);
				b = BitmapFactory.decodeResource(resource, R.drawable.tile10);
				addMasterBitmap(tile+10, b);
				b = BitmapFactory.decodeResource(resource, R.drawable.tile11);
				addMasterBitmap(tile+11, b);
				b = BitmapFactory.decodeResource(resource, R.drawable.tile12);
				addMasterBitmap(tile+12, b);
				b = BitmapFactory.decodeResource(resource, R.drawable.tile13);
				addMasterBitmap(tile+13, b);
				b = BitmapFactory.decodeResource(resource, R.drawable.tile14);
				addMasterBitmap(tile+14, b);
				
				//Runes
				b = BitmapFactory.decodeResource(resource, R.drawable.rune_a);
				addMasterBitmap(rune+1, b);
				b = BitmapFactory.decodeResource(resource, R.drawable.rune_aa);
				addMasterBitmap(rune+2, b);
				b = BitmapFactory.decodeResource(resource, R.drawable.rune_b);
				addMasterBitmap(rune+3, b);
				b = BitmapFactory.decodeResource(resource, R.drawable.rune_e);
				addMasterBitmap(rune+4, b);
				b = BitmapFactory.decodeResource(resource, R.drawable.rune_f);
				addMasterBitmap(rune+5, b);
				b = BitmapFactory.decodeResource(resource, R.drawable.rune_h);
				addMasterBitmap(rune+6, b);
				b = BitmapFactory.decodeResource(resource, R.drawable.rune_i);
				addMasterBitmap(rune+7, b);
				b = BitmapFactory.decodeResource(resource, R.drawable.rune_k);
				addMasterBitmap(rune+8, b);
				b = BitmapFactory.decodeResource(resource, R.drawable.rune_kw);
				addMasterBitmap(rune+9, b);
				b = BitmapFactory.decodeResource(resource, R.drawable.rune_l);
				addMasterBitmap(rune+10, b);
				b = BitmapFactory.decodeResource(resource, R.drawable.rune_m);
				addMasterBitmap(rune+11, b);
				b = BitmapFactory.decodeResource(resource, R.drawable.rune_mm);
				addMasterBitmap(rune+12, b);
				b = BitmapFactory.decodeResource(resource, R.drawable.rune_n);
				addMasterBitmap(rune+13, b);
				b = BitmapFactory.decodeResource(resource, R.drawable.rune_o);
				addMasterBitmap(rune+14, b);
				b = BitmapFactory.decodeResource(resource, R.drawable.rune_p);
				addMasterBitmap(rune+15, b);
				b = BitmapFactory.decodeResource(resource, R.drawable.rune_q);
				addMasterBitmap(rune+16, b);
				b = BitmapFactory.decodeResource(resource, R.drawable.rune_r);
				addMasterBitmap(rune+17, b);
				b = BitmapFactory.decodeResource(resource, R.drawable.rune_rr);
				addMasterBitmap(rune+18, b);
				b = BitmapFactory.decodeResource(resource, R.drawable.rune_s);
				addMasterBitmap(rune+19, b);
				b = BitmapFactory.decodeResource(resource, R.drawable.rune_t);
				addMasterBitmap(rune+20, b);
				b = BitmapFactory.decodeResource(resource, R.drawable.rune_u);
				addMasterBitmap(rune+21, b);
				
				//Special Runes
				b = BitmapFactory.decodeResource(resource, R.drawable.rune_dragon);
				addMasterBitmap(special_dragon, b);
				b = BitmapFactory.decodeResource(resource, R.drawable.rune_hoved);
				addMasterBitmap(special_head, b);
				b = BitmapFactory.decodeResource(resource, R.drawable.rune_trinity);
				addMasterBitmap(special_trinity, b);
				
				//Numbers
				b = BitmapFactory.decodeResource(resource, R.drawable.num_0);
				addMasterBitmap(numbers, b);
				b = BitmapFactory.decodeResource(resource, R.drawable.num_1);
				addMasterBitmap(numbers+1, b);
				b = BitmapFactory.decodeResource(resource, R.drawable.num_2);
				addMasterBitmap(numbers+2, b);
				b = BitmapFactory.decodeResource(resource, R.drawable.num_3);
				addMasterBitmap(numbers+3, b);
				b = BitmapFactory.decodeResource(resource, R.drawable.num_4);
				addMasterBitmap(numbers+4, b);
				b = BitmapFactory.decodeResource(resource, R.drawable.num_5);
				addMasterBitmap(numbers+5, b);
				b = BitmapFactory.decodeResource(resource, R.drawable.num_6);
				addMasterBitmap(numbers+6, b);
				b = BitmapFactory.decodeResource(resource, R.drawable.num_7);
				addMasterBitmap(numbers+7, b);
				b = BitmapFactory.decodeResource(resource, R.drawable.num_8);
				addMasterBitmap(numbers+8, b);
				b = BitmapFactory.decodeResource(resource, R.drawable.num_9);
				addMasterBitmap(numbers+9, b);
				
				//Selected ring
				b = BitmapFactory.decodeResource(resource, R.drawable.transparent);
				addMasterBitmap(selected, b);
				
				//Heart
				b = BitmapFactory.decodeResource(resource, R.drawable.heart_uncute);
				addMasterBitmap(heart, b);
				
				//Star
				b = BitmapFactory.decodeResource(resource, R.drawable.star_brushed);
				addMasterBitmap(star, b);
				
				//Shuffle
				b = BitmapFactory.decodeResource(resource, R.drawable.other_shuffle);
				addMasterBitmap(shuffle, b);
				
				//Scary
				b = BitmapFactory.decodeResource(resource, R.drawable.viking_maske);
				addMasterBitmap(scary, b);
				
				//Ready
				b = BitmapFactory.decodeResource(resource, R.drawable.ready);
				addMasterBitmap(ready, b);
				
				//Pause
				b = BitmapFactory.decodeResource(resource, R.drawable.pause);
				addMasterBitmap(pause, b);
				
				//Start
				b = BitmapFactory.decodeResource(resource, R.drawable.startbtn);
				addMasterBitmap(start, b);
				
				//Back
				b = BitmapFactory.decodeResource(resource, R.drawable.back);
				addMasterBitmap(back, b);
				
				
				// Levels 0, 2 and 3 replace the fourteen tiles, the selection ring and the ready,
				// pause, start and back icons with density-specific drawables. Runes, digits and
				// the other icons keep their base image. These loads must come after the base
				// loads, because addMasterBitmap overwrites by key.
				if(size == 0){ //Override some icons with versions for the chosen size
					//Tiles
					b = BitmapFactory.decodeResource(resource, R.drawable.tile1_ldpi);
					addMasterBitmap(tile+1, b);
					b = BitmapFactory.decodeResource(resource, R.drawable.tile2_ldpi);
					addMasterBitmap(tile+2, b);
					b = BitmapFactory.decodeResource(resource, R.drawable.tile3_ldpi);
					addMasterBitmap(tile+3, b);
					b = BitmapFactory.decodeResource(resource, R.drawable.tile4_ldpi);
					addMasterBitmap(tile+4, b);
					b = BitmapFactory.decodeResource(resource, R.drawable.tile5_ldpi);
					addMasterBitmap(tile+5, b);
					b = BitmapFactory.decodeResource(resource, R.drawable.tile6_ldpi);
					addMasterBitmap(tile+6, b);
					b = BitmapFactory.decodeResource(resource, R.drawable.tile7_ldpi);
					addMasterBitmap(tile+7, b);
					b = BitmapFactory.decodeResource(resource, R.drawable.tile8_ldpi);
					addMasterBitmap(tile+8, b);
					b = BitmapFactory.decodeResource(resource, R.drawable.tile9_ldpi);
					addMasterBitmap(tile+9, b);
					b = BitmapFactory.decodeResource(resource, R.drawable.tile10_ldpi);
					addMasterBitmap(tile+10, b);
					b = BitmapFactory.decodeResource(resource, R.drawable.tile11_ldpi);
					addMasterBitmap(tile+11, b);
					b = BitmapFactory.decodeResource(resource, R.drawable.tile12_ldpi);
					addMasterBitmap(tile+12, b);
					b = BitmapFactory.decodeResource(resource, R.drawable.tile13_ldpi);
					addMasterBitmap(tile+13, b);
					b = BitmapFactory.decodeResource(resource, R.drawable.tile14_ldpi);
					addMasterBitmap(tile+14, b);
					//Selected ring
					b = BitmapFactory.decodeResource(resource, R.drawable.transparent_ldpi);
					addMasterBitmap(selected, b);
					//Ready
					b = BitmapFactory.decodeResource(resource, R.drawable.ready_ldpi);
					addMasterBitmap(ready, b);
					//Pause
					b = BitmapFactory.decodeResource(resource, R.drawable.pause_ldpi);
					addMasterBitmap(pause, b);
					//Start
					b = BitmapFactory.decodeResource(resource, R.drawable.startbtn_ldpi);
					addMasterBitmap(start, b);
					//Back
					b = BitmapFactory.decodeResource(resource, R.drawable.back_ldpi);
					addMasterBitmap(back, b);
				} else if(size == 2) {
					//Tiles
					b = BitmapFactory.decodeResource(resource, R.drawable.tile1_hdpi);
					addMasterBitmap(tile+1, b);
					b = BitmapFactory.decodeResource(resource, R.drawable.tile2_hdpi);
					addMasterBitmap(tile+2, b);
					b = BitmapFactory.decodeResource(resource, R.drawable.tile3_hdpi);
					addMasterBitmap(tile+3, b);
					b = BitmapFactory.decodeResource(resource, R.drawable.tile4_hdpi);
					addMasterBitmap(tile+4, b);
					b = BitmapFactory.decodeResource(resource, R.drawable.tile5_hdpi);
					addMasterBitmap(tile+5, b);
					b = BitmapFactory.decodeResource(resource, R.drawable.tile6_hdpi);
					addMasterBitmap(tile+6, b);
					b = BitmapFactory.decodeResource(resource, R.drawable.tile7_hdpi);
					addMasterBitmap(tile+7, b);
					b = BitmapFactory.decodeResource(resource, R.drawable.tile8_hdpi);
					addMasterBitmap(tile+8, b);
					b = BitmapFactory.decodeResource(resource, R.drawable.tile9_hdpi);
					addMasterBitmap(tile+9, b);
					b = BitmapFactory.decodeResource(resource, R.drawable.tile10_hdpi);
					addMasterBitmap(tile+10, b);
					b = BitmapFactory.decodeResource(resource, R.drawable.tile11_hdpi);
					addMasterBitmap(tile+11, b);
					b = BitmapFactory.decodeResource(resource, R.drawable.tile12_hdpi);
					addMasterBitmap(tile+12, b);
					b = BitmapFactory.decodeResource(resource, R.drawable.tile13_hdpi);
					addMasterBitmap(tile+13, b);
					b = BitmapFactory.decodeResource(resource, R.drawable.tile14_hdpi);
					addMasterBitmap(tile+14, b);
					//Selected ring
					b = BitmapFactory.decodeResource(resource, R.drawable.transparent_hdpi);
					addMasterBitmap(selected, b);
					//Ready
					b = BitmapFactory.decodeResource(resource, R.drawable.ready_hdpi);
					addMasterBitmap(ready, b);
					//Pause
					b = BitmapFactory.decodeResource(resource, R.drawable.pause_hdpi);
					addMasterBitmap(pause, b);
					//Start
					b = BitmapFactory.decodeResource(resource, R.drawable.startbtn_hdpi);
					addMasterBitmap(start, b);
					//Back
					b = BitmapFactory.decodeResource(resource, R.drawable.back_hdpi);
					addMasterBitmap(back, b);
				} else if(size == 3) {
					//Tiles
					b = BitmapFactory.decodeResource(resource, R.drawable.tile1_xhdpi);
					addMasterBitmap(tile+1, b);
					b = BitmapFactory.decodeResource(resource, R.drawable.tile2_xhdpi);
					addMasterBitmap(tile+2, b);
					b = BitmapFactory.decodeResource(resource, R.drawable.tile3_xhdpi);
					addMasterBitmap(tile+3, b);
					b = BitmapFactory.decodeResource(resource, R.drawable.tile4_xhdpi);
					addMasterBitmap(tile+4, b);
					b = BitmapFactory.decodeResource(resource, R.drawable.tile5_xhdpi);
					addMasterBitmap(tile+5, b);
					b = BitmapFactory.decodeResource(resource, R.drawable.tile6_xhdpi);
					addMasterBitmap(tile+6, b);
					b = BitmapFactory.decodeResource(resource, R.drawable.tile7_xhdpi);
					addMasterBitmap(tile+7, b);
					b = BitmapFactory.decodeResource(resource, R.drawable.tile8_xhdpi);
					addMasterBitmap(tile+8, b);
					b = BitmapFactory.decodeResource(resource, R.drawable.tile9_xhdpi);
					addMasterBitmap(tile+9, b);
					b = BitmapFactory.decodeResource(resource, R.drawable.tile10_xhdpi);
					addMasterBitmap(tile+10, b);
					b = BitmapFactory.decodeResource(resource, R.drawable.tile11_xhdpi);
					addMasterBitmap(tile+11, b);
					b = BitmapFactory.decodeResource(resource, R.drawable.tile12_xhdpi);
					addMasterBitmap(tile+12, b);
					b = BitmapFactory.decodeResource(resource, R.drawable.tile13_xhdpi);
					addMasterBitmap(tile+13, b);
					b = BitmapFactory.decodeResource(resource, R.drawable.tile14_xhdpi);
					addMasterBitmap(tile+14, b);
					//Selected ring
					b = BitmapFactory.decodeResource(resource, R.drawable.transparent_xhdpi);
					addMasterBitmap(selected, b);
					//Ready
					b = BitmapFactory.decodeResource(resource, R.drawable.ready_xhdpi);
					addMasterBitmap(ready, b);
					//Pause
					b = BitmapFactory.decodeResource(resource, R.drawable.pause_xhdpi);
					addMasterBitmap(pause, b);
					//Start
					b = BitmapFactory.decodeResource(resource, R.drawable.startbtn_xhdpi);
					addMasterBitmap(start, b);
					//Back
					b = BitmapFactory.decodeResource(resource, R.drawable.back_xhdpi);
					addMasterBitmap(back, b);
				}
			}
		}
	}

	
	/**
	 * Overwrites any image already stored under the key, which is how the density overrides in
	 * initialise take effect. Scaled copies already cached for that key are not rebuilt.
	 */
	public static void addMasterBitmap(Integer name, Bitmap b){
		masterBitmaps.put(name, b);
	}
	
	/**
	 * Empties the current master map but leaves the scaled cache and size unchanged, so a later
	 * initialise at the same level does not reload.
	 */
	public static void clearMasterBitmap(){
		masterBitmaps.clear();
	}
	
	public static void removeMasterBitmap(Integer name){
		masterBitmaps.remove(name);
	}
	
	/**
	 * Returns null for a key that was never loaded or has been removed.
	 */
	public static Bitmap getMasterBitmap(Integer name){
		return masterBitmaps.get(name);
	}
	
	/**
	 * Returns a bitmap for o, scaled from the master stored under masterBitmap, made once per size
	 * and then reused from the cache. Objects that are neither Ball nor Tile get null. The master
	 * must already be loaded for the requested key.
	 */
	public static Bitmap getBitmap(Object o, Integer masterBitmap){
		// Holds the same class lock as initialise, so no scale can run while the maps are being
		// swapped and filled.
		synchronized(ShapeUtil.class){
			Bitmap result = null;
			if(o instanceof Ball){
				// The radius is boxed to a Double key, so radii that differ only slightly, such as
				// 12.0 and 12.0000001, get separate entries.
				HashMap<Integer, Bitmap> scaledBitmaps = bitmaps.get(((Ball)o).radius);
				if(scaledBitmaps==null){
					scaledBitmaps = new HashMap<Integer, Bitmap>();
					// The new inner map is stored before scaling, so the next call at this radius
					// finds it.
					bitmaps.put(((Ball)o).radius, scaledBitmaps);
				}
				result = scaledBitmaps.get(masterBitmap);
				if(result==null){
					// The diameter is radius*2, rounded: a radius of 12.3 gives 24.6, which rounds
					// to a 25 by 25 bitmap. A radius of zero or less gives no usable size, so a 1
					// by 1 image is made instead.
					if(((Ball)o).radius>0){
						result = Bitmap.createScaledBitmap(getMasterBitmap(masterBitmap), (int)Math.round(((Ball)o).radius*2), (int)Math.round(((Ball)o).radius*2), true);
						// Stored so the next request at this radius and key returns the same
						// Bitmap object.
						scaledBitmaps.put(masterBitmap, result);
					} else {
						result = Bitmap.createScaledBitmap(getMasterBitmap(masterBitmap), 1, 1, true);
						scaledBitmaps.put(masterBitmap, result);
					}
				}
			} else if(o instanceof Tile){
				// Keyed by width alone, so tiles that share a width but differ in height get the
				// copy made for whichever tile came first.
				HashMap<Integer, Bitmap> scaledBitmaps = bitmaps.get(((Tile)o).width);
				if(scaledBitmaps==null){
					scaledBitmaps = new HashMap<Integer, Bitmap>();
					bitmaps.put(((Tile)o).width, scaledBitmaps);
				}
				result = scaledBitmaps.get(masterBitmap);
				if(result==null){
					if(((Tile)o).width>0){
						// Width and height are rounded separately: 40.4 by 63.6 becomes 40 by 64.
						result = Bitmap.createScaledBitmap(getMasterBitmap(masterBitmap), (int)Math.round(((Tile)o).width), (int)Math.round(((Tile)o).height), true);
						scaledBitmaps.put(masterBitmap, result);
					} else {
						// A width of zero or less falls back to a fixed 32 by 50 bitmap. The
						// height is not checked.
						result = Bitmap.createScaledBitmap(getMasterBitmap(masterBitmap), 32, 50, true);
						scaledBitmaps.put(masterBitmap, result);
					}
				}
			}
			return result;
		}
	}
	
	/**
	 * Replaces any listener already set, since only one is held.
	 */
	public static void addRemoveShapeListener(RemoveShapeListener listener){
		removeShapeListener = listener;
	}
	
	/**
	 * Clears the slot whatever listener is passed, even one that was never added.
	 */
	public static void removeRemoveShapeListener(RemoveShapeListener listener){
		removeShapeListener = null;
	}
	
	/**
	 * Returns null until a listener is added and after any removal.
	 */
	public static RemoveShapeListener getRemoveShapeListener(){
		return removeShapeListener;
	}
	
	
}
