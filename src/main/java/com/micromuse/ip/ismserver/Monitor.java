package com.micromuse.ip.ismserver;

import java.io.File;
import java.util.TimeZone;

/**
 * One monitor type that the server runs, with the settings that all monitors share.
 */
public class Monitor {

	// The monitor types the server runs
	private static final String[] MONITOR_NAMES = {"dns", "ftp", "http", "https", "icmp", "imap4", "ldap",
		"nntp", "ntp", "pop3", "radius", "smtp", "snmp", "tcpport"};

	private static String fNChome = "";       // Contains the monitoring server's home directory
	private static String fLocalTZ = "GMT";   // Contains the local time zone

	private String fName;

	public Monitor(String pName) {
		fName = pName;
	}

	public String getName() {
		return fName;
	}

	public static char GetSeparator() {
		return File.separatorChar;
	}

	public static void SetNChome(String pNChome) {
		fNChome = pNChome;
	}

	public static String GetNChome() {
		return fNChome;
	}

	/**
	 * Fills the monitor pool with one Monitor per monitor type.
	 */
	public static void CreateObjects() {
		for (int i = 0; i < MONITOR_NAMES.length; i++) {
			MonitorPool.getInstance().addMonitor(new Monitor(MONITOR_NAMES[i]));
		}
	}

	public static boolean Valid(String pName) {
		return MonitorPool.getInstance().getMonitor(pName) != null;
	}

	public static String[] GetMonitorListUC() {
		return MonitorPool.getInstance().getMonitorNamesUC();
	}

	/**
	 * @return the offset of the zone from UTC in seconds, east positive (EST gives -18000)
	 */
	public static int GetTZOffset(String pZone) {
		return TimeZone.getTimeZone(pZone).getRawOffset() / 1000;
	}

	public static void SetLocalTZ(String pZone) {
		fLocalTZ = pZone;
	}

	public static String GetLocalTZ() {
		return fLocalTZ;
	}
}
