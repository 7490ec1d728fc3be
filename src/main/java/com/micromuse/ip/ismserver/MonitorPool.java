/*
 * Keeps one shared map from upper-cased monitor name to Monitor, in insertion order. Lookups
 * upper-case their argument, so names match whatever their case.
 */
package com.micromuse.ip.ismserver;

import java.util.LinkedHashMap;

/**
 * The one pool of Monitor objects, keyed by upper-case monitor name.
 */
public class MonitorPool {

	private static final MonitorPool fInstance = new MonitorPool();

	private LinkedHashMap<String, Monitor> fMonitors = new LinkedHashMap<String, Monitor>();

	public static MonitorPool getInstance() {
		return fInstance;
	}

	public void addMonitor(Monitor pMonitor) {
		// A name that differs only in case replaces the earlier monitor but keeps that monitor's
		// place in the name order.
		fMonitors.put(pMonitor.getName().toUpperCase(), pMonitor);
	}

	public Monitor getMonitor(String pName) {
		return fMonitors.get(pName.toUpperCase());
	}

	public String[] getMonitorNamesUC() {
		return fMonitors.keySet().toArray(new String[0]);
	}
}
