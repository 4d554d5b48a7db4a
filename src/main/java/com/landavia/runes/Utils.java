/*
 * Builds and reads small byte messages, each with one ASCII tag byte ('s' level, 'x' shuffle, 'z'
 * panic, 'c' countdown, 'p' positions) followed by fixed-offset fields. Each getter copies its
 * field out by offset and reads it through ByteBuffer, whose default big-endian order makes toInt
 * the inverse of toByteArray(int). Getters check neither the tag nor the length; an array too
 * short for the offset makes arraycopy throw ArrayIndexOutOfBoundsException.
 */
package com.landavia.runes;

import java.nio.ByteBuffer;

public class Utils {

	/**
	 * Five bytes, with the level at offsets 1 to 4; getLevel reads it back.
	 */
	public static byte[] Seed(int level) {
		byte[] arr  = new byte[5];
		arr[0] = 's';
		System.arraycopy(toByteArray(level), 0, arr, 1, 4);
		return arr;
	}
	
	public static int getLevel(byte[] arr) {
		byte[] field = new byte[4];
		System.arraycopy(arr, 1, field, 0, 4);
		return toInt(field);
	}
	
	public static byte[] ShuffleToByteArray() {
		byte[] arr  = new byte[1];
		arr[0] = 'x';		
		return arr;
	}
	public static byte[] PanicToByteArray() {
		byte[] arr  = new byte[1];
		arr[0] = 'z';		
		return arr;
	}
	/**
	 * Thirteen bytes: 'c', count at 1 to 4, seed as a long at 5 to 12.
	 */
	public static byte[] CountdownToByteArray(int count, long seed) {
		byte[] arr  = new byte[13];

		arr[0] = 'c';
		System.arraycopy(toByteArray(count), 0, arr, 1, 4);
		System.arraycopy(toByteArray(seed), 0, arr, 5, 8);
		
		return arr;
	}
	public static int getCountdownCount(byte[] arr) {
		byte[] field = new byte[4];
		System.arraycopy(arr, 1, field, 0, 4);
		return toInt(field);
	}
	public static long getCountdownSeed(byte[] arr) {
		byte[] field = new byte[8];
		System.arraycopy(arr, 5, field, 0, 8);
		return toLong(field);
	}
	/**
	 * Produces 21 bytes: 'p', then i1 at 1, j1 at 5, i2 at 9, j2 at 13 and counter at 17. With i1
	 * = 2, bytes 1 to 4 are 0, 0, 0, 2.
	 */
	public static byte[] PositionsToByteArray(int i1, int j1, int i2, int j2, int counter) {
		byte[] dummy0 = toByteArray(i1);
		byte[] dummy1 = toByteArray(j1);
		byte[] dummy2 = toByteArray(i2);
		byte[] dummy3 = toByteArray(j2);
		
		dummy0 = toByteArray(dummy0,dummy1);
		dummy1 = toByteArray(dummy2,dummy3);
		dummy2 = new byte[dummy0.length + dummy1.length + 1];
		
		dummy2[0] = 'p';
		System.arraycopy(dummy0, 0, dummy2, 1, 8);	
		System.arraycopy(dummy1, 0, dummy2, 9, 8);
		return toByteArray(dummy2,toByteArray(counter));
	}
	public static int getI1position(byte[] arr) {
		byte[] field = new byte[4];
		System.arraycopy(arr, 1, field, 0, 4);
		return toInt(field);
	}
	public static int getJ1position(byte[] arr) {
		byte[] field = new byte[4];
		System.arraycopy(arr, 5, field, 0, 4);
		return toInt(field);
	}
	public static int getI2position(byte[] arr) {
		byte[] field = new byte[4];
		System.arraycopy(arr, 9, field, 0, 4);
		return toInt(field);
	}
	public static int getJ2position(byte[] arr) {
		byte[] field = new byte[4];
		System.arraycopy(arr, 13, field, 0, 4);
		return toInt(field);
	}
	/**
	 * Reads the counter field that PositionsToByteArray writes at offset 17.
	 */
	public static int getScoreposition(byte[] arr) {
		byte[] field = new byte[4];
		System.arraycopy(arr, 17, field, 0, 4);
		return toInt(field);
	}
	
    public static byte[] toByteArray(int value) {
    	return ByteBuffer.allocate(4).putInt(value).array();
    }
    /**
     * Copies value0 to the front, then value1 starting at value0.length.
     */
    public static byte[] toByteArray(byte[] value0, byte[] value1) {
    	byte[] joined = new byte[value0.length + value1.length];
    	ByteBuffer.wrap(joined).put(value0);
    	ByteBuffer.wrap(joined, value0.length, joined.length - value0.length).put(value1);
    	return joined;
    }
    public static byte[] toByteArray(double value) {
    	byte[] bytes = new byte[8];
    	ByteBuffer.wrap(bytes).putDouble(value);
    	return bytes;
    }
    public static byte[] toByteArray(long value) {
    	byte[] bytes = new byte[8];
    	ByteBuffer.wrap(bytes).putLong(value);
    	return bytes;
    }
    /**
     * Each char is cast to its low eight bits, so toString restores exactly only chars 0 to 255.
     */
    public static byte[] toByteArray(String string) {
    	char[] chars = string.toCharArray();
    	byte[] bytes = new byte[chars.length];
    	for (int i=0;i< string.length();i++) {
    		bytes[i] = (byte)chars[i];
    	}
    	return bytes;
    }
    public static double toDouble(byte[] bytes) {
    	return ByteBuffer.wrap(bytes).getDouble();
    }
    public static long toLong(byte[] bytes) {
    	return ByteBuffer.wrap(bytes).getLong();
    }
    public static int toInt(byte[] bytes) {
    	return ByteBuffer.wrap(bytes).getInt();
    }
    public static String toString(byte[] bytes) {
    	// Masking with 0xFF turns a byte such as -1 into char 255 instead of sign-extending it.
    	char[] buffer = new char[bytes.length];
    	for (int i=0; i<bytes.length;i++) {
    		// One byte per char, the inverse of toByteArray(String)
    		buffer[i] = (char) (bytes[i] & 0xFF);
    	}
    	return new String(buffer);
    }
}
