package com.micromuse.ip.ismserver;

import java.util.Arrays;

/**
 * The worst status of each of a day's 24 hours for one entry, UTC and local time
 * (0 no data, 1 good, 2 marginal, 3 bad).
 */
public class HourStatusObject {

	private EntryObject fEntry;
	private int[] fHourStatus;
	private int[] fHourStatusLT;

	public HourStatusObject(EntryObject pEntry, int[] pHourStatus, int[] pHourStatusLT) {
		fEntry = pEntry;
		fHourStatus = pHourStatus;
		fHourStatusLT = pHourStatusLT;
	}

	public int getStatus24Hour() {
		return Arrays.stream(fHourStatus).max().getAsInt();
	}

	public int getStatus() {
		return fHourStatus[23];
	}

	public int getStatusLT24Hour() {
		return Arrays.stream(fHourStatusLT).max().getAsInt();
	}

	public int getStatusLT() {
		return fHourStatusLT[23];
	}

	public String[] getSLAPercentages() {
		String[] data = fEntry.getSLAFileData();
		return Arrays.copyOfRange(data, 3, data.length);
	}

	/**
	 * @return server, poll, description and the SLA percentages of the entry
	 */
	public String[] getSLAFileData() {
		return fEntry.getSLAFileData();
	}
}
