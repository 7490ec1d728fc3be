/*
 * Loads the entry elements of one profile file into EntryObjects and hands back those of one
 * monitor type on request. The constructor flag picks the active or inactive folder.
 * createXMLDocument has to run first; before it does, getEntryObjects returns an empty list.
 */
package com.micromuse.ip.ismserver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.NodeList;
import org.w3c.dom.Element;

/**
 * A profile file, <nchome>/ism/profiles/active|inactive/<profile>.xml.
 */
public class ProfileXML {

	private String fProfile;
	private boolean fActive;
	private List<EntryObject> fEntries = new ArrayList<EntryObject>();

	public ProfileXML(String pProfile, boolean pActive) {
		fProfile = pProfile;
		fActive = pActive;
	}

	/**
	 * Loads the entries of the profile file.
	 * @return false if the file could not be read
	 */
	public boolean createXMLDocument() {
		char sep = Monitor.GetSeparator();
		String path = new StringBuffer().append(Monitor.GetNChome()).append(sep).append("ism").append(sep).append("profiles").append(sep)
			.append(fActive ? "active" : "inactive").append(sep).append(fProfile).append(".xml").toString();
		try {
			// Every element named entry at any depth is taken, in document order. A parse or I/O
			// failure throws before any entry is added, so a false return leaves the list empty.
			NodeList entries = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path)).getElementsByTagName("entry");
			for (int i = 0; i < entries.getLength(); i++) {
				fEntries.add(new EntryObject((Element) entries.item(i)));
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	public String getProfile() {
		return fProfile;
	}

	/**
	 * @return the entries of that monitor type, in file order
	 */
	public List<EntryObject> getEntryObjects(String pMonitorType) {
		List<EntryObject> entries = new ArrayList<EntryObject>();
		for (EntryObject eo : fEntries) {
			// The match ignores case, so "http" finds entries written with monitor="HTTP". Each
			// call builds a new list.
			if (eo.getMonitor().equalsIgnoreCase(pMonitorType))
				entries.add(eo);
		}
		return entries;
	}
}
