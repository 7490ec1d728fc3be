package com.micromuse.ip.ismserver;

import org.w3c.dom.Element;

/**
 * One monitored entry of a profile:
 * <entry monitor="HTTP" server="www.example.com" poll="300" description="Home page" sla="99 98 97 99 98 97"/>
 */
public class EntryObject {

	private String fMonitor;
	private String[] fSLAFileData;  // server, poll, description and the SLA percentages

	public EntryObject(Element pEntry) {
		fMonitor = pEntry.getAttribute("monitor");
		String[] sla = pEntry.getAttribute("sla").trim().split("\\s+");
		fSLAFileData = new String[3 + sla.length];
		fSLAFileData[0] = pEntry.getAttribute("server");
		fSLAFileData[1] = pEntry.getAttribute("poll");
		fSLAFileData[2] = pEntry.getAttribute("description");
		System.arraycopy(sla, 0, fSLAFileData, 3, sla.length);
	}

	public String getMonitor() {
		return fMonitor;
	}

	/**
	 * @return the name of the entry's datalog directory, <MONITOR>_<server>
	 */
	public String getPartialDatalogFileName() {
		return new StringBuffer().append(fMonitor.toUpperCase()).append("_").append(fSLAFileData[0]).toString();
	}

	public String[] getSLAFileData() {
		return fSLAFileData;
	}
}
