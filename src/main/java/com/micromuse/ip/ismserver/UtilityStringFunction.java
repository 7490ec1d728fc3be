/*
 * Converts string arrays to and from Vectors and Lists, and sorts arrays in natural order.
 */
package com.micromuse.ip.ismserver;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

public class UtilityStringFunction {

	public static Vector<String> ArrayToVector(String[] pArray) {
		return new Vector<String>(Arrays.asList(pArray));
	}

	public static String[] VectorToArray(Vector<String> pVector) {
		return pVector.toArray(new String[0]);
	}

	/**
	 * Sorts the array in place.
	 */
	public static void SortStrings(String[] pStrings) {
		Arrays.sort(pStrings);
	}

	public static List<String> arrayToList(String[] pArray) {
		// The list is a fixed-size view backed by the array: writes go through to the array, and
		// adding or removing throws.
		return Arrays.asList(pArray);
	}
}
