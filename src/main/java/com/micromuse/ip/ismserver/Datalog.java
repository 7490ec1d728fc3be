package com.micromuse.ip.ismserver;

import java.io.File;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the polls of a profile's datalogs,
 * <nchome>/ism/datalogs/<profile>/<MONITOR>_<server>/<yyyyMMdd>.xml, one file per UTC day:
 * <datalog><poll time="EPOCH SECONDS" status="1|2|3"/>...</datalog>
 */
public class Datalog {

	private File fDatalogDir = null;
	private String fCurrentFileName = null;
	private String fYesterdayFileName = null;

	public void initialise(String pProfile) {
		fDatalogDir = new File(new StringBuffer().append(Monitor.GetNChome()).append(Monitor.GetSeparator()).append("ism")
			.append(Monitor.GetSeparator()).append("datalogs").toString(), pProfile);
	}

	public void setCurrentFileName(String pFileName) {
		fCurrentFileName = pFileName;
	}

	public void setYesterdayFileName(String pFileName) {
		fYesterdayFileName = pFileName;
	}

	/**
	 * Puts an HourStatusObject for each entry of the monitor type into pTable, under its partial
	 * datalog file name, from the polls of the 24 hours that end at pDayEnd (epoch seconds).
	 * pCount[s] counts the entries whose day status is s.
	 */
	public void setHourStatus(String pMonitorType, Hashtable pTable, long pDayEnd, ProfileXML pProfXML, boolean pIsUTC, boolean pIsLT, int[] pCount) {
		for (EntryObject eo : pProfXML.getEntryObjects(pMonitorType)) {
			int[] hours = new int[24];
			File dir = new File(fDatalogDir, eo.getPartialDatalogFileName());
			readPolls(new File(dir, fYesterdayFileName), pDayEnd, hours);
			readPolls(new File(dir, fCurrentFileName), pDayEnd, hours);

			HourStatusObject ho = new HourStatusObject(eo, pIsUTC ? hours : new int[24], pIsLT ? hours : new int[24]);
			pTable.put(eo.getPartialDatalogFileName(), ho);
			pCount[pIsUTC ? ho.getStatus24Hour() : ho.getStatusLT24Hour()]++;
		}
	}

	/**
	 * Keeps in each hour the worst status of its polls. A missing file holds no poll.
	 */
	private void readPolls(File pFile, long pDayEnd, int[] pHours) {
		if (!pFile.isFile())
			return;
		long dayStart = pDayEnd - 86400;
		try {
			NodeList polls = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(pFile).getElementsByTagName("poll");
			for (int i = 0; i < polls.getLength(); i++) {
				Element poll = (Element) polls.item(i);
				long time = Long.parseLong(poll.getAttribute("time"));
				if (time >= dayStart && time < pDayEnd) {
					int hour = (int) ((time - dayStart) / 3600);
					pHours[hour] = Math.max(pHours[hour], Integer.parseInt(poll.getAttribute("status")));
				}
			}
		} catch (Exception e) {
			System.out.println(new StringBuffer().append("ERROR : Could not read datalog ").append(pFile.getPath()).append(": ").append(e).toString());
		}
	}
}
