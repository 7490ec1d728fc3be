package com.micromuse.ip.ismserver;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class UtilityFileFunction {

	/**
	 * @return the lines of the file, or null if it could not be read
	 */
	public static ArrayList<String> GetFile(String pPath) {
		try {
			return new ArrayList<String>(Files.readAllLines(Paths.get(pPath)));
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Writes the lines to the file.
	 * @return false if it could not be written
	 */
	public static boolean PutFile(List<String> pLines, String pPath) {
		try {
			Files.write(Paths.get(pPath), pLines);
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
