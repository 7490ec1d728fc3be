/*
 * Wraps a DOM of the SLA file. populate parses the file and checks each element's utc and lt lines
 * against the year length. The getters and setters pick the elements whose monitor attribute
 * matches a type, ignoring case, and read or replace their attributes or lines by position.
 * addElement appends new elements, and writeXMLFile stamps the root and serialises back to the
 * same path. Positions in every per-type array follow getElements, so arrays passed to the setters
 * must be ordered like the ones the getters return.
 */
package com.micromuse.ip.ismserver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A profile's yearly SLA file, one element per monitored entry with a UTC and a local-time line of
 * one digit a day:
 * <sla profile=".." server=".." year=".." timezone="..">
 * <element monitor="HTTP" file="HTTP_www.example.com" server=".." poll=".." description=".." sla="six values">
 * <utc>0001..</utc><lt>0001..</lt></element>...</sla>
 * The arrays of a monitor type hold its elements in file order.
 */
public class SLAXML {

	private String fProfile;
	private String fServer;
	private String fPath;
	private int fYear;
	/**
	 * The exact length each utc and lt line must have, one character per day, for example 365 for
	 * a common year.
	 */
	private int fYearLength;

	private Document fDocument = null;
	/**
	 * Starts true, so a file that was never populated counts as corrupt.
	 */
	private boolean fCorrupt = true;

	public SLAXML(String pProfile, String pServer, String pPath, int pYear, int pYearLength) {
		fProfile = pProfile;
		fServer = pServer;
		fPath = pPath;
		fYear = pYear;
		fYearLength = pYearLength;
	}

	/**
	 * Reads the file. It is corrupt if it cannot be read or a line is not one digit a day.
	 */
	public void populate() {
		try {
			fDocument = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(fPath));
			// Cleared only once parsing has succeeded. Any line of the wrong length below sets it
			// back, and the loop goes on through the remaining elements.
			fCorrupt = false;
			NodeList elements = fDocument.getElementsByTagName("element");
			for (int i = 0; i < elements.getLength(); i++) {
				Element element = (Element) elements.item(i);
				// A one-character line against a year length of 365 marks the file corrupt. An
				// element with no utc or lt child makes item(0) null, so getLine throws and the
				// catch marks the file corrupt.
				if (getLine(element, "utc").length() != fYearLength || getLine(element, "lt").length() != fYearLength)
					fCorrupt = true;
			}
		} catch (Exception e) {
			// Parse errors and failed lookups of any kind end up here.
			fCorrupt = true;
		}
	}

	public boolean isCorrupt() {
		return fCorrupt;
	}

	public String[] getFileNames(String pMonitorType) {
		return getAttributes(pMonitorType, "file");
	}

	public String[] getServer(String pMonitorType) {
		return getAttributes(pMonitorType, "server");
	}

	public String[] getPoll(String pMonitorType) {
		return getAttributes(pMonitorType, "poll");
	}

	public String[] getDescription(String pMonitorType) {
		return getAttributes(pMonitorType, "description");
	}

	/**
	 * Each sla attribute is split on runs of whitespace, so "99 98 97 99 98 97" gives six strings.
	 * An absent attribute gives a single empty string.
	 */
	public String[][] getSLAPercentages(String pMonitorType) {
		String[] sla = getAttributes(pMonitorType, "sla");
		String[][] percentages = new String[sla.length][];
		for (int i = 0; i < sla.length; i++) {
			percentages[i] = sla[i].trim().split("\\s+");
		}
		return percentages;
	}

	/**
	 * pPercentages is indexed by the element's position within the type. It must have a row for
	 * each element, and each row is joined back with single spaces.
	 */
	public void setSLAPercentages(String pMonitorType, String[][] pPercentages) {
		List<Element> elements = getElements(pMonitorType);
		for (int i = 0; i < elements.size(); i++) {
			elements.get(i).setAttribute("sla", String.join(" ", pPercentages[i]));
		}
	}

	public String[] getSLAStringsUTC(String pMonitorType) {
		return getLines(pMonitorType, "utc");
	}

	public void setSLAStringsUTC(String pMonitorType, String[] pLines) {
		setLines(pMonitorType, "utc", pLines);
	}

	public String[] getSLAStringsLT(String pMonitorType) {
		return getLines(pMonitorType, "lt");
	}

	public void setSLAStringsLT(String pMonitorType, String[] pLines) {
		setLines(pMonitorType, "lt", pLines);
	}

	/**
	 * @param pPosition the 1-based position of the element within the monitor type
	 * @param pData server, poll, description and the six SLA percentages
	 */
	public void setSLAElementData(String pMonitorType, int pPosition, String[] pData) {
		// pPosition 1 selects the first element of the type, so the index is pPosition - 1. Zero,
		// or a value past the end, throws IndexOutOfBoundsException.
		setData(getElements(pMonitorType).get(pPosition - 1), pData);
	}

	/**
	 * @param pFileData server, poll, description and the six SLA percentages
	 */
	public void addElement(String pMonitorType, String[] pFileData, String pFileName, String pUTCLine, String pLTLine) {
		Element element = fDocument.createElement("element");
		element.setAttribute("monitor", pMonitorType.toUpperCase());
		element.setAttribute("file", pFileName);
		setData(element, pFileData);
		element.appendChild(fDocument.createElement("utc")).setTextContent(pUTCLine);
		element.appendChild(fDocument.createElement("lt")).setTextContent(pLTLine);
		// Appended after every existing child of the root, so the new element takes the last
		// position of its type.
		fDocument.getDocumentElement().appendChild(element);
		// The newline text node keeps each added element on its own line when the document is
		// written.
		fDocument.getDocumentElement().appendChild(fDocument.createTextNode("\n"));
	}

	/**
	 * @return false if the file could not be written
	 */
	public boolean writeXMLFile() {
		Element root = fDocument.getDocumentElement();
		// The root attributes are rewritten on every save, so they reflect this object and the
		// current Monitor.GetLocalTZ(), not what was read.
		root.setAttribute("profile", fProfile);
		root.setAttribute("server", fServer);
		root.setAttribute("year", Integer.toString(fYear));
		root.setAttribute("timezone", Monitor.GetLocalTZ());
		// FileOutputStream truncates the file before the transform runs. Try-with-resources closes
		// the stream even when the transform fails.
		try (OutputStream out = new FileOutputStream(fPath)) {
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(fDocument), new StreamResult(out));
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	private List<Element> getElements(String pMonitorType) {
		List<Element> list = new ArrayList<Element>();
		// getElementsByTagName finds tags at any depth, in document order, and that order fixes
		// the position index used by every per-type array.
		NodeList elements = fDocument.getElementsByTagName("element");
		for (int i = 0; i < elements.getLength(); i++) {
			Element element = (Element) elements.item(i);
			if (element.getAttribute("monitor").equalsIgnoreCase(pMonitorType))
				list.add(element);
		}
		return list;
	}

	private String[] getAttributes(String pMonitorType, String pName) {
		// An absent attribute comes back as an empty string.
		return getElements(pMonitorType).stream().map(e -> e.getAttribute(pName)).toArray(String[]::new);
	}

	private String[] getLines(String pMonitorType, String pTag) {
		return getElements(pMonitorType).stream().map(e -> getLine(e, pTag)).toArray(String[]::new);
	}

	private void setLines(String pMonitorType, String pTag, String[] pLines) {
		List<Element> elements = getElements(pMonitorType);
		// The loop runs over pLines, not the elements. A shorter array leaves later elements
		// unchanged, and a longer one throws IndexOutOfBoundsException.
		for (int i = 0; i < pLines.length; i++) {
			elements.get(i).getElementsByTagName(pTag).item(0).setTextContent(pLines[i]);
		}
	}

	private String getLine(Element pElement, String pTag) {
		// Only the first child with the tag is read.
		return pElement.getElementsByTagName(pTag).item(0).getTextContent();
	}

	private void setData(Element pElement, String[] pData) {
		pElement.setAttribute("server", pData[0]);
		pElement.setAttribute("poll", pData[1]);
		pElement.setAttribute("description", pData[2]);
		// The entries from index 3 on are the SLA percentages, joined into one attribute. With
		// exactly three entries the attribute is empty.
		pElement.setAttribute("sla", String.join(" ", Arrays.copyOfRange(pData, 3, pData.length)));
	}
}
