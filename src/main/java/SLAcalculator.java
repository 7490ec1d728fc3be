import com.micromuse.ip.ismserver.Datalog;
import com.micromuse.ip.ismserver.EntryObject;
import com.micromuse.ip.ismserver.ExtendedProperties;
import com.micromuse.ip.ismserver.HourStatusObject;
import com.micromuse.ip.ismserver.Monitor;
import com.micromuse.ip.ismserver.MonitorPool;
import com.micromuse.ip.ismserver.ProfileXML;
import com.micromuse.ip.ismserver.SLAXML;
import com.micromuse.ip.ismserver.UtilityFileFunction;
import com.micromuse.ip.ismserver.UtilityStringFunction;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
* Usage:
* SLAcalculator -help
* SLAcalculator "-overwrite|-nooverwrite" <profile name>
* [<profile name>]
* [-monitor <monitorname>]    (default: all monitors)
* [-daterange <start date YYYYMMDD> <end date YYYYMMDD>]
* <p>
*/

public class SLAcalculator {
	
	private static final char fSep = Monitor.GetSeparator();
	
	private String fMonitorType = null;            // Contains the string for the type of monitor the user wants to deal with

	private boolean fOverwrite; 				   // Means overwritting is ON

	private static String[] fListProfiles = null;  // Contains the profile names

	private GregorianCalendar fStartDate = null;   // Contains the monitored start date
	private GregorianCalendar fEndDate = null;	   // Contains the monitored end date

	private String fProfileHomeDirStr = null;      // Contains the home directory of the profiles
	private String fDatalogHomeDirStr = null;      // Contains the home directory of the datalogs


	private static String fNChome = ""; 	       // Contains the Netcool home directory
	private int fTimeZoneOffset = 0;    		   // Offset to apply according to time Zone
	private String fTimeZoneStr = null;            // Contains the time zone

	private String fLocationStr = null;    	   	   // Contains the server name
	SimpleDateFormat fDateFormat = null;

	private boolean fMidnightUTC = false;
	private boolean fMidnightLT = false;
	private int fDayOfYearUTC = 0;
	private int fDayOfYearLT = 0;
	private int fYearLengthUTC = 0;
	private int fYearLengthLT = 0;

	String fTmpDirName = "";
	File fTmpDir = null;


	public SLAcalculator(String[] userArgs) {
		init(userArgs);
		fDateFormat = new SimpleDateFormat("yyyyMMdd");
	}


	private void init(String[] args) {
		// Starts at 1 because args[0] is always the overwrite flag.
		int i = 1;

		// Set before argument checks because usage() prints this path.
		if ( (System.getProperty("os.name")).toLowerCase().indexOf("windows") != -1)
			fTmpDirName = new StringBuffer("C:").append(fSep).append("Temp").toString();  // Creates path to the directory to save the SLA XML files, Windows
		else
			fTmpDirName = new StringBuffer().append(fSep).append("tmp").toString();  // Creates path to the directory to save the SLA XML files, UNIX

		if (args.length < 1) {
			logerror("No arguments were entered.");
			usage();
			System.exit(1);
		}

		if (args[0].equals("-help")) {
			usage();
			System.exit(0); // Exits if help option was entered
		} else if (args[0].equals("-overwrite")) {
			fOverwrite = true;
		} else if (args[0].equals("-nooverwrite")) {
			fOverwrite = false;
		} else {
			logerror("Wrong first argument (-overwrite|-nooverwrite)");
			System.exit(1);
		}

		// Next arguments : The profile names



		Vector profileNames = new Vector();
		// Reads every name between -overwrite|-nooverwrite and -monitor or -daterange (Or end of list) and puts them in a vector
		while ( !(i >= args.length) && !(args[i].equals("-monitor")) && !(args[i].equals("-daterange")) ) {
			profileNames.addElement(args[i]);
			i = i + 1;
		}

		// i is still 1 only when the first argument after the flag was -monitor, -daterange or
		// missing.
		if(i == 1) {
			logerror("No profiles were entered");
			System.exit(1);
		}

		// Must run before the paths below, which are built from fNChome read from the properties
		// file.
		setProperties();

		MonitorPool.getInstance();

		fProfileHomeDirStr = new StringBuffer().append(fNChome).append(fSep).append("ism").append(fSep).append("profiles").toString();
		fDatalogHomeDirStr = new StringBuffer().append(fNChome).append(fSep).append("ism").append(fSep).append("datalogs").toString();

		// Checking that the datalog directory contains all the user asked profiles

		File datalogHomeFile = new File(fDatalogHomeDirStr);
		if (datalogHomeFile == null || !datalogHomeFile.isDirectory()) { // Exits program if datalog directory home does not exist
			logerror(new StringBuffer("Could not find datalog directory  ").append(fDatalogHomeDirStr).toString());
			System.exit(1);
		}

		String[] listOfProfilesFound = datalogHomeFile.list();
		if (listOfProfilesFound == null) { // Exits program if the datalog directory home could not be listed
				logerror(new StringBuffer("Problem in Listing content of: ").append(datalogHomeFile.getPath()).toString() );
			System.exit(1);
		} //if
		Vector vListOfProfilesFound = UtilityStringFunction.ArrayToVector(listOfProfilesFound);

		Vector vGoodProfiles= new Vector();  // Contains a list of validated profiles names
		Vector vMissingProfiles= new Vector();
		File profileDatalogDir= null;
		String profileName= null;

		if (profileNames != null) {
			for (int k = 0; k < profileNames.size(); k++){ // Keep the profile name if the directory when datalog is kept exists

				profileName= (String)profileNames.elementAt(k);

				// A name must appear in the listing and also be a directory; otherwise it is
				// reported as missing and skipped.
				if(vListOfProfilesFound.contains(profileName)) {
					profileDatalogDir = new File( fDatalogHomeDirStr, profileName );
					if (profileDatalogDir == null || !profileDatalogDir.isDirectory()) {
						vMissingProfiles.addElement(profileName);
					} else {
					vGoodProfiles.addElement(profileName);
					}
				} else {
					vMissingProfiles.addElement(profileName);
				}
			}
			if (vMissingProfiles.size()!= 0) {
				System.out.println("");
				log("No datalog directory was found for profiles: ");
				for (int k = 0; k < vMissingProfiles.size(); k++){
					log((String)vMissingProfiles.elementAt(k));
			}
				System.out.println("");
			}
		}

		// Copying the list of valid profile to the array fListProfiles
		fListProfiles = UtilityStringFunction.VectorToArray(vGoodProfiles);

		// Storing the monitor the user asked for
		if (i < args.length && args[i].equals("-monitor")) {
			if((i+1) >= args.length) {
				logerror("You must specify a monitor with the -monitor option");
				System.exit(1);
			} else {
				fMonitorType = args[i+1];
				if (!Monitor.Valid(fMonitorType)) {
					// -monitor followed directly by -daterange means no monitor name was given.
					if (fMonitorType.equals("-daterange")) {
						logerror("No monitors were entered");
						System.exit(1);
					} else {
						logerror(new StringBuffer().append("Invalid monitor name: ").append(fMonitorType).toString());
						System.exit(1);
					}
				}
				i+=2;
			}
		}

		// Storing the date range the user asked for (ex: -daterange 20020212 20050113)
		if(i < args.length && !(args[i].equals("-daterange"))) {
			logerror("Only one monitor is allowed with this option");
		System.exit(1);
		} else if (i < args.length && args[i].equals("-daterange")) {
			if((i+2) >= args.length) {
				logerror("You must specify two dates when you use the -daterange option");
				System.exit(1);
			}

			String tmpStartDate = args[i+1];
			// Only the length is checked here; parseDate returns null for non-numeric text.
			if (tmpStartDate.length() != 8) {
				logerror("Wrong format for start date");
				System.exit(1);
			}
			String tmpEndDate = args[i+2];
			if (tmpEndDate.length() != 8) {
				logerror("Wrong format for end date");
				System.exit(1);
			}

			// We parse the both Strings into GregorianCalendars
			fStartDate = parseDate(tmpStartDate);
			fEndDate = parseDate(tmpEndDate);

			if (fStartDate == null || fEndDate == null) { // Exits if either could not be parsed
				logerror(new StringBuffer().append("Unparsable date range: ").append(args[i+1]).append(" ").append(args[i+2]).toString());
				System.exit(1);
			}

			// We check if the fEndDate String date precedes the fStartDate String date
			if (fEndDate.getTime().getTime() <  fStartDate.getTime().getTime()) {
				logerror("The end date preceded the start date");
				System.exit(1);
			}
		}

		// The temporary directory is only set up without -overwrite, so fTmpDir stays null in
		// overwrite mode and is only used on that path.
		if (!fOverwrite) {
			// Checking if the directory exists
			fTmpDir = new File(fTmpDirName);
			// A plain file at this path means the directory cannot be used or created.
			if (fTmpDir == null || fTmpDir.isFile()) { // Exits program if the temporary directory path is a file
				logerror(new StringBuffer().append("Temporary directory ").append(fTmpDirName).append(" could not be created.").toString());
				System.exit(1);
			}
			else if (!fTmpDir.exists()) { // Then we try to create it
				log(new StringBuffer().append("Creating temporary directory ").append(fTmpDirName).append(".").toString());
				if (!fTmpDir.mkdir()) {
					logerror(new StringBuffer().append("Temporary directory ").append(fTmpDirName).append(" could not be created.").toString());
					System.exit(1);
				}
			} //elseif
		} //if (!fOverwrite)
	}


	/**
	* Prints usage message
	*/
	private void usage() {
		System.err.println("\n-help");
		System.err.println("\n-overwrite|-nooverwrite { <ProfileName> } [-monitor <monitortype>] [-daterange <startdate (yyyymmdd)> <enddate (yyyymmdd)>] \n");
		System.err.println("\nNOTE:");
		System.err.println("When using the -overwrite option, existing SLA XML files are overwritten.");
		System.err.println(new StringBuffer().append("When using the -nooverwrite option, files are created in ").append(fTmpDirName).append(".").toString() );
	}


	/**
	* Fills in the global variables with properties from properties file.
	*/
	private void setProperties() {
		ExtendedProperties props = new ExtendedProperties();
		String propsFileName = null;
		FileInputStream propsStream = null;

		try {
			// The properties file path comes from the JVM system property propsfile, for example
			// -Dpropsfile=<path>.
			propsFileName = System.getProperty("propsfile", null);
			if (null == propsFileName) {
				logerror("propsfile property must be set");
				System.exit(1);
			}
			propsStream = new FileInputStream(propsFileName);
			props.load(propsStream);
			propsStream.close();
		}
		catch(IOException ie) {
			logerror(new StringBuffer().append("Could not read props file ").append(propsFileName).toString() );
			System.exit(1);
		}
		catch(SecurityException es) {
			logerror("Cannot access the property file");
			System.exit(1);
		}

		// Retrieves property values and puts the values into variables
		fNChome = props.getProperty("nchome", "/opt/netcool");

		fTimeZoneStr = props.getProperty("timezone", "GMT");

		Monitor.SetNChome(fNChome);  // We pass the nchome param
		Monitor.CreateObjects();   // Create static Monitor object pool

		fTimeZoneOffset = Monitor.GetTZOffset(fTimeZoneStr);
		Monitor.SetLocalTZ(fTimeZoneStr);

		File nchomeFile = new File(fNChome);
		if(nchomeFile == null || !nchomeFile.isDirectory()) {
			logerror("Could not find the NChome directory specified in the properties file");
			System.exit(1);
		}

			fLocationStr = props.getProperty("server", "localhost");

	}


	/**
	*
	* @param profile
	*		the name of the profile
	* @return
	*		the ProfileXML object, or null if it could not be loaded
	*/
	private ProfileXML setupProfile(String profile) {
		ProfileXML profXML = null;
		String searchName = null;
		File activeFile = null;
		File inactiveFile = null;
		boolean active;

		// Builds the paths of the active and inactive profile files
		searchName = new StringBuffer().append(fNChome).append(fSep).append("ism").append(fSep).append("profiles").append(fSep).append("active").append(fSep).append(profile).append(".xml").toString();
		activeFile = new File(searchName);
		searchName = new StringBuffer().append(fNChome).append(fSep).append("ism").append(fSep).append("profiles").append(fSep).append("inactive").append(fSep).append(profile).append(".xml").toString();
		inactiveFile = new File(searchName);

		// A profile present in both directories is refused rather than guessing which one applies.
		if(inactiveFile != null && inactiveFile.exists() && activeFile != null && activeFile.exists() ) {
			logerror(new StringBuffer().append(profile).append(".xml was found both in the active and inactive directories").toString() );
			return null;
		}
		else if(inactiveFile != null && inactiveFile.isFile() ) {
			active = false;
		}
		else if(activeFile != null && activeFile.isFile() ) {
			active = true;
		} else {
			logerror(new StringBuffer().append("XML file for profile ").append(profile).append(" was not found").toString() );
			return null;
		}

		profXML = new ProfileXML(profile, active);

		if (!profXML.createXMLDocument()) {
			logerror(new StringBuffer().append("Unable to load profile ").append(profile).toString() );
			return null;
		}

		return profXML;
	} //setupProfile


	public void createSLAForAllProfiles(){
		if (fListProfiles == null || fListProfiles.length == 0)
		return;
		for (int i = 0; i < fListProfiles.length; i++) {
			createSLA(fListProfiles[i]);
	}
	}


	/**
	 * Generates one UTC and one local-time SLA file update per day for each requested monitor of
	 * the profile. A profile that cannot be loaded is skipped.
	 */
	private void createSLA(String profile) {
		ProfileXML profXML = null;

		String monitorType = null;
		String[] monitorTypes;
		GregorianCalendar gCalStartDate = null;
		GregorianCalendar gCalEndDate = null;

		GregorianCalendar[] monitorDates = null;

		log(new StringBuffer("Starting SLA creation for profile ").append(profile).toString() );

		profXML = setupProfile(profile);
		if (profXML == null)
		return;

		// Puts All monitor names in an array if fMonitorType equals to null
		if (fMonitorType == null) {
			monitorTypes = Monitor.GetMonitorListUC();
		}
		else {
			// Puts the value of fMonitorType in a monitor array
			monitorTypes = new String[]{fMonitorType};
		}

		if (!fOverwrite) {
		// Cleaning the content of the directory to save the different profile SLA XML files
			String[] tmpDirList = fTmpDir.list();
			if (null != tmpDirList) {
				try {
					for (int i = 0; i < tmpDirList.length; i++) {
						if (tmpDirList[i].startsWith( new StringBuffer(profile).append("_").toString() ) && tmpDirList[i].endsWith(".sla.xml") )
							(new File(fTmpDir, tmpDirList[i])).delete();
					} // for
				} catch(Exception e) {
					logerror(new StringBuffer().append("Problem occurred when clearing SLA files in directory ").append(fTmpDir.getAbsolutePath()).append(": ").append(e).toString() );
					return;
				} // catch
		} //if array not null

	}

		for (int i = 0; i < monitorTypes.length; i++) {

			monitorType = monitorTypes[i];

			// Retrieving the earliest and latest dates' files of the datalog names for the profile

			monitorDates = getMonitorDateRange(profile, monitorType.toUpperCase());
			if (monitorDates == null)
			continue;
			if (fStartDate != null) {
			// Copying the values for the dates requested by the user
				gCalStartDate = new GregorianCalendar();
				gCalEndDate = new GregorianCalendar();
				gCalStartDate.setTime(fStartDate.getTime());
				gCalEndDate.setTime(fEndDate.getTime());
			} else {
			// We record the first and last date to be processed
				gCalStartDate = monitorDates[0];
				gCalEndDate = monitorDates[1];
			}
			// Both ends sit at 23:59:59, so the comparison steps through each day inclusively, one
			// generateSla call per day.
			while (gCalStartDate.getTime().getTime() <= gCalEndDate.getTime().getTime()) {
				generateSla(gCalStartDate, profXML, monitorType);
				 gCalStartDate.add(Calendar.DATE,1);
			} //while
		} //for
	} // createSLA



	/**
	 * Runs two passes for one day: first UTC, then local time. Each pass has its own datalog file
	 * names, status table and yearly SLA file.
	 */
	private void generateSla(GregorianCalendar gCal, ProfileXML profXML, String monitorType) {
		Datalog datalog = null;
		GregorianCalendar currentUTCDay = null;
		GregorianCalendar currentLocalDay = null;
		GregorianCalendar previousUTCDay = null;
		GregorianCalendar previousLocalDay = null;
		SLAXML slaXML = null;
		long localDay = 0;
		long UTCDay = 0;
		int yearLengthUTC = 0;

		datalog = new Datalog();
		datalog.initialise(profXML.getProfile());

		// processes the current day's UTC
		currentUTCDay = new GregorianCalendar();
		currentUTCDay.setTime(gCal.getTime());

		// decrements the previous day UTC
		previousUTCDay = new GregorianCalendar();
		previousUTCDay.setTime(currentUTCDay.getTime());
		previousUTCDay.add( Calendar.DATE, -1);

		// processes the current day's LT
		currentLocalDay = new GregorianCalendar();
		currentLocalDay.setTime(gCal.getTime());
		// Shifts by the zone offset in seconds and can cross a day boundary. Example: an offset of
		// -3600 moves 23:59:59 to 00:59:59 the next day, so the local file names use the next
		// date. The local day itself keeps the UTC day's date, day of year and year.
		currentLocalDay.add( Calendar.SECOND, ( -1 * fTimeZoneOffset ) );

		// decrements the previous day LT
		previousLocalDay = new GregorianCalendar();
		previousLocalDay.setTime(currentLocalDay.getTime());
		previousLocalDay.add( Calendar.DATE, -1);

		String currentUTCFileName = new StringBuffer().append(fDateFormat.format(currentUTCDay.getTime())).append(".xml").toString();
		String currentLocalFileName = new StringBuffer().append(fDateFormat.format(currentLocalDay.getTime())).append(".xml").toString();
		String previousUTCFileName = new StringBuffer().append(fDateFormat.format(previousUTCDay.getTime())).append(".xml").toString();
		String previousLocalFileName = new StringBuffer().append(fDateFormat.format(previousLocalDay.getTime())).append(".xml").toString();
		datalog.setCurrentFileName(currentUTCFileName);
		datalog.setYesterdayFileName(previousUTCFileName);

		Hashtable hourStatusUTC = new Hashtable();
		Hashtable hourStatusLT = new Hashtable();

		int[] countUTC = new int[4];
		int[] countLT = new int[4];

		// generates the time in seconds from start of epoch for UTC file datalog
		UTCDay = currentUTCDay.getTime().getTime() / 1000 + 1;
		// generates the time in seconds from start of epoch for Local Time file datalog
		localDay = currentLocalDay.getTime().getTime() / 1000 + 1 ;

		if ( currentUTCDay.isLeapYear( currentUTCDay.get( Calendar.YEAR ) ) )
			yearLengthUTC = 366;
		else
			yearLengthUTC = 365;

		// updateSLAXML reads these flags and the day and year fields instead of taking them as
		// parameters. They must be set before each setHourStatus/updateSLAXML pair and changed
		// again before the LT pass.
		fMidnightUTC = true;
		fMidnightLT = false;

		fYearLengthUTC = yearLengthUTC;
		fDayOfYearUTC = currentUTCDay.get( Calendar.DAY_OF_YEAR );


		fYearLengthLT = yearLengthUTC;
		fDayOfYearLT = currentUTCDay.get( Calendar.DAY_OF_YEAR );


		datalog.setHourStatus(monitorType, hourStatusUTC, UTCDay, profXML, true, false, countUTC);

		slaXML = createSLAXML(profXML.getProfile(), currentUTCDay.get( Calendar.YEAR ), yearLengthUTC);
		if(slaXML == null) {
			logerror("SLA XML UTC could not be created");
		} //if
		else {
			updateSLAXML(monitorType, profXML.getProfile(), hourStatusUTC, slaXML, true, false);

			updateSLAThresholds(monitorType, profXML, slaXML);

			if(!slaXML.writeXMLFile() ) {
				logerror("XML SLA UTC file not written");
			}
		} //else

		slaXML = null;

		// The datalog must be repointed to the local-time file names before the second
		// setHourStatus, which reads them.
		datalog.setCurrentFileName(currentLocalFileName);
		datalog.setYesterdayFileName(previousLocalFileName);
		fMidnightUTC = false;
		fMidnightLT = true;

		datalog.setHourStatus(monitorType, hourStatusLT, localDay, profXML, false, true, countLT);

		slaXML = createSLAXML(profXML.getProfile(), currentUTCDay.get( Calendar.YEAR ), yearLengthUTC);
		if(slaXML == null) {
			logerror("SLA XML LT could not be created");
		} //if
		else {
			updateSLAXML(monitorType, profXML.getProfile(), hourStatusLT, slaXML, false, true);

			updateSLAThresholds(monitorType, profXML, slaXML);

			if(!slaXML.writeXMLFile() ) {
				logerror("XML SLA LT file not written");
			}
		} //else

		hourStatusLT.clear();
		hourStatusLT = null;

		currentUTCDay = null;
		currentLocalDay = null;

		hourStatusUTC.clear();
		hourStatusUTC = null;

	} //generateSla


	/**
	 * Returns the yearly SLA file ready for editing, or null if it cannot be located, copied or
	 * read.
	 */
	private SLAXML createSLAXML(String profName, int year, int yearLength) {
		String nameWithPath = "";
		String datalogSLAName = "";
		SLAXML slaXML = null;
		File sla = null;

		datalogSLAName = new StringBuffer().append(fNChome).append(fSep).append("ism").append(fSep).append("datalogs").append(fSep).append(profName).append(fSep).append(year).append(".sla.xml").toString();

		// With -overwrite the yearly file in the datalog directory is edited in place. Otherwise
		// the work goes to <tmp>/<profile>_<year>.sla.xml, for example web_2005.sla.xml.
		if (!fOverwrite) { // Keep the file in a temporary location

			nameWithPath = new StringBuffer().append(fTmpDir.getAbsolutePath() ).append(fSep).append(profName).append("_").append(year).append(".sla.xml").toString();
		}

		if (fOverwrite) {
			slaXML = new SLAXML(profName, fLocationStr, datalogSLAName, year, yearLength);
		} //if
		else {
			sla = new File(nameWithPath);
			if(sla == null || sla.isDirectory()) {
				logerror(new StringBuffer().append("Problem occurred when validating file ").append(nameWithPath).toString() );
				return null;
			} //if

			// A temporary copy that already exists is kept, so successive days of the same year
			// build on the same file.
			if(!(sla.exists())) { // If there is no temporary file
				sla = new File(datalogSLAName);

				if(sla == null || !sla.isFile()) {
					logerror(new StringBuffer().append("Problem occurred when validating file ").append(datalogSLAName).toString() );
					return null;
				} else { // Copying the file into a temporary directory
				if (!copyFile(sla, new File(nameWithPath) ) ) {
					logerror(new StringBuffer().append(datalogSLAName).append(" could not be copied to ").append(nameWithPath).toString());
					return null;
				} //if
				sla = null;
				} //else
			} //if
				slaXML = new SLAXML(profName, fLocationStr, nameWithPath, year, yearLength);
		} //else

		// A file reported as corrupt after populate yields null, and generateSla then logs and
		// skips writing it.
		if ( slaXML != null ) {
			slaXML.populate();
			if ( slaXML.isCorrupt() )
				slaXML = null;
		}
		return slaXML;

	}


	/**
	 * Copies server, poll, description and the six percentage values into each element matching a
	 * profile entry.
	 */
	private void updateSLAThresholds(String monitorType, ProfileXML profXML, SLAXML slaXML) {
		String[][] sla = slaXML.getSLAPercentages(monitorType);

		// No percentage rows for this monitor means there is nothing to update.
		if (sla.length == 0 )
		return;

		String[] data = new String[9];
		String fileName = null;
		int index = 0;

		List l = profXML.getEntryObjects(monitorType);

		for (int i = 0; i < l.size(); i++) {
		// Updating the SLA percentage information
		EntryObject eo = (EntryObject) l.get(i);

		fileName = eo.getPartialDatalogFileName();

		// The position from getFileNames is zero-based. setSLAElementData is given it plus one.
		index = UtilityStringFunction.arrayToList(slaXML.getFileNames(monitorType)).indexOf(fileName);
		if(index != -1) { // Found the file in SLA XML file
			// Every parallel array must reach index, and the percentage row must hold at least the
			// six values copied into data[3..8].
			if(index < slaXML.getServer(monitorType).length && index < slaXML.getPoll(monitorType).length && index < slaXML.getDescription(monitorType).length &&
				index < sla.length && sla[index].length >= 6 ) {
		// Initializing the array that contains the data to be updated
					data[0] = slaXML.getServer(monitorType)[index];
					data[1] = slaXML.getPoll(monitorType)[index];
					data[2] = slaXML.getDescription(monitorType)[index];
					data[3] = sla[index][0];
					data[4] = sla[index][1];
					data[5] = sla[index][2];
					data[6] = sla[index][3];
					data[7] = sla[index][4];
					data[8] = sla[index][5];

					slaXML.setSLAElementData(monitorType, index+1, data);
				} //if
				else { // Warning message if an error occured while doing the calculation
					logerror(new StringBuffer().append("SLA entry for ").append(fileName).append(" may be corrupted").toString());
				}
			} //if
			else {  // No entry was found for the datalog file
			log(new StringBuffer().append("No SLA entry was found for ").append(fileName).toString() );
			} //else
		} //for
	} //updateSLAThresholds

	/**
	 * Updates existing lines in place and appends new elements. The hashtable passed in is emptied
	 * of matched entries as a side effect.
	 */
	private void updateSLAXML(String monitorType, String profileName, Hashtable calculHourStatus, SLAXML slaXML, boolean isUTC, boolean isLT ) {

// Getting the values
		String[] filenames = null;
		String[] slaStrings_New_UTC = null;
		String[][] sla_New = null;
		String[] slaStrings_New_LT = null;
		HourStatusObject ho = null;
		String newSLAline1 = "";
		String newSLAline2 = "";
		String slaString1 = "";
		String slaString2 = "";

		if (null == slaXML) {
			return;
		}

		filenames = slaXML.getFileNames(monitorType);
		slaStrings_New_UTC = slaXML.getSLAStringsUTC(monitorType);
		sla_New = slaXML.getSLAPercentages(monitorType);
		slaStrings_New_LT = slaXML.getSLAStringsLT(monitorType);


		if(null == filenames || null == slaStrings_New_UTC || null == slaStrings_New_LT) {
		return;
		}


// Updating the information
		for(int i = 0; i < filenames.length; i++) {

			// Entries are matched by datalog file name. filenames, the UTC and LT strings and the
			// percentages must stay parallel arrays indexed by i.
			ho = (HourStatusObject)calculHourStatus.get( filenames[i] );

			if(null != ho) {
		// Already known entries are removed so that only new ones remain
				calculHourStatus.remove( filenames[i] );

				if (true == isUTC ) {
					// With the flags as generateSla sets them, the 24-hour status getter is the
					// one used in each pass.
					slaStrings_New_UTC[i] = setStatusInSLAString( (true==fMidnightUTC ? ho.getStatus24Hour() : ho.getStatus()), slaStrings_New_UTC[i], fDayOfYearUTC, fYearLengthUTC);
				}

				if (true == isLT ) {
					slaStrings_New_LT[i] = setStatusInSLAString( (true==fMidnightLT ? ho.getStatusLT24Hour() : ho.getStatusLT()), slaStrings_New_LT[i], fDayOfYearLT, fYearLengthLT);
				}

				sla_New[i] = ho.getSLAPercentages();
			} //if
		} //for

		slaXML.setSLAStringsUTC(monitorType, slaStrings_New_UTC);
		slaXML.setSLAPercentages(monitorType, sla_New);
		slaXML.setSLAStringsLT(monitorType, slaStrings_New_LT);

// Adding new information to the SLA
		Enumeration e = calculHourStatus.keys();
		while (e.hasMoreElements() ) {
			String key = (String)e.nextElement();
			if(null != key && !key.equals("")) {
				ho = (HourStatusObject)calculHourStatus.get(key);
				if(null != ho){
				// A new entry starts from an all-zero line; only the current day's character is
				// then set.
				slaString1 = createSLAString(fYearLengthUTC);
				slaString2 = createSLAString(fYearLengthLT);

				if (true == isUTC ) {
					newSLAline1 = setStatusInSLAString( (true==fMidnightUTC ? ho.getStatus24Hour() : ho.getStatus()), slaString1, fDayOfYearUTC, fYearLengthUTC);
				} else {
					newSLAline1 = createSLAString(fYearLengthLT);
				}

				if (true == isLT ) {
					newSLAline2 = setStatusInSLAString( (true==fMidnightLT ? ho.getStatusLT24Hour() : ho.getStatusLT()), slaString2, fDayOfYearLT, fYearLengthLT);
				} else {
					newSLAline2 = createSLAString(fYearLengthUTC);
				}

				slaXML.addElement(monitorType, ho.getSLAFileData(), key, newSLAline1, newSLAline2);
				}
			}
		}
	} // updateSLAXML


	/**
	 * Sets the character for the given day of the year to status.
	 */
	private String setStatusInSLAString( int status, String oldSLAString, int day, int yearLength) {
		String clearLine = oldSLAString;
		// Counts from the end of the string, so the last character is always the last day of the
		// year. Example: length 366, day 60 gives 366 - 306 - 1 = 59, the 60th character. If the
		// string is shorter than the remaining days of the year, the index goes negative and the
		// line is returned unchanged.
		int startIndex = clearLine.length() - ( yearLength - day) - 1;
		if (startIndex < 0) {
			logerror(new StringBuffer().append("Unable to update sla line : ").append(clearLine).toString());
			return clearLine;
		}
		String start = clearLine.substring(0, startIndex);
		String last = null;
		// On the last day of the year the replaced character is the final one, so nothing follows
		// it.
		if (yearLength == day) {
			last = "";
		} else {
			last = clearLine.substring(startIndex + 1);
		}

		// Exactly one character is swapped for the decimal text of status. The line keeps its
		// length only while status is a single digit.
		clearLine = new StringBuffer().append(start).append(status).append(last).toString();
		return clearLine;
	}


	private String createSLAString(int yearLength) {
		// Builds one '0' per day of the year. Example: 365 gives a 365-character line.
		StringBuffer slaString = new StringBuffer(yearLength);

		for (int i = 0; i < yearLength; i++) {
			slaString.append('0');
		} //for

		return slaString.toString();
	}


	/**
	* Finds the start and end dates for a monitor in a profile.
	* <p>
	*
	* @param profName
	*      The name of the profile
	* @param monitorName
	*      The type of monitor e.g. CPU, DISK etc.
	* @return
	*      If successful an array of 2 GregorianCalendar instances.
	*   <ul>
	*       <li>[0] the earliest date
	*       <li>[1] the latest date.
	*   </ul>
	*      Otherwise null.
	*/
	private GregorianCalendar[] getMonitorDateRange(String profName, String monitorName) {
		File datalogDirectory = null;
		File fileName = null;

		String[] datalogDirs = null;
		String[] dateFilesArr = null;
		File[] dirNames = null;

		// The start value is larger than any yyyyMMdd date before year 2500, so the first parsed
		// date always replaces it.
		int earliestDate = 25000000;
		int latestDate = 0;
		int firstDate = 0;
		int lastDate = 0;

		GregorianCalendar start = null;
		GregorianCalendar end = null;

		// Retrieving all datalog directories with profile directory home
		datalogDirectory = new File( fDatalogHomeDirStr, profName );
		// Returning null makes createSLA skip this monitor for the profile.
		if (datalogDirectory == null || !datalogDirectory.isDirectory()) {
			logerror(new StringBuffer().append("Directory ").append(datalogDirectory.getAbsolutePath()).append(" was not found").toString() );
			return null;
		}

		// monitorName has to be found in the filter monitor name
		datalogDirs = datalogDirectory.list( new FilterMonitor(monitorName) );
		dirNames = new File[datalogDirs.length];

		// Creating the datalog directory names
		for (int j = 0; j < datalogDirs.length; j++) {
			dirNames[j] = new File(new StringBuffer().append(fDatalogHomeDirStr).append(fSep).append(profName).toString(), datalogDirs[j]);
		} //for

		// No directory matching the monitor means no date range, and the monitor is skipped.
		if (dirNames.length == 0)
			return null;


		for (int j = 0; j < dirNames.length; j++){
			fileName = dirNames[j];

			if (fileName != null && fileName.isDirectory() ) {
		// Getting all files (Date files) for time period
				dateFilesArr = fileName.list();
				// A directory with no date file yet is left out of the range.
				if (dateFilesArr.length == 0)
					continue;

				// Names begin with a fixed-width yyyyMMdd date, so a string sort puts the earliest
				// first and the latest last.
				UtilityStringFunction.SortStrings(dateFilesArr);
				try {
					// Only the first eight characters are read; anything after the date in the
					// name is ignored.
					firstDate = Integer.parseInt(dateFilesArr[0].substring(0,8));
					lastDate = Integer.parseInt(dateFilesArr[dateFilesArr.length - 1].substring(0,8));
				}
				catch(NumberFormatException exc) {
					logerror(new StringBuffer().append("Can't get date from file ").append(dateFilesArr[0]).append("in element ").append(fileName).toString() );
					// A directory whose first name does not start with a date is left out of the
					// range.
					continue;
				}

				// Keeping the earliest and latest dates
				if (firstDate < earliestDate)
					earliestDate = firstDate;
				if (lastDate > latestDate)
					latestDate = lastDate;

			}
		} //for

		// No date file in any directory means no date range, and the monitor is skipped.
		if (latestDate == 0)
			return null;

		int startYear=0, startMonth=0, startDay=0;
		int endYear=0, endMonth=0, endDay=0;

//		Parsing the start and end Strings into GregorianCalendars
		try {
			startYear = Integer.parseInt((Integer.toString(earliestDate)).substring(0,4));
			startMonth = Integer.parseInt((Integer.toString(earliestDate)).substring(4,6)) - 1;
			startDay = Integer.parseInt((Integer.toString(earliestDate)).substring(6,8));
			endYear = Integer.parseInt((Integer.toString(latestDate)).substring(0,4));
			endMonth = Integer.parseInt((Integer.toString(latestDate)).substring(4,6)) - 1;
			endDay = Integer.parseInt((Integer.toString(latestDate)).substring(6,8));
		} catch(NumberFormatException nfe) {
			// Any failure to rebuild the dates ends the whole run, not just this profile.
			logerror(new StringBuffer().append("Number format exception").append(nfe).append("\nExiting..").toString() );
			System.exit(1);
		} 

		// Same 23:59:59 time as parseDate, so these bounds compare consistently with user-given
		// dates in createSLA.
		start = new GregorianCalendar(startYear, startMonth, startDay, 23, 59, 59);
		// getTime forces the calendar to compute its time now, and setTime resets the fields from
		// that instant.
		start.setTime(start.getTime());

		end = new GregorianCalendar(endYear, endMonth, endDay, 23, 59, 59);
		end.setTime(end.getTime());

		return new GregorianCalendar[] {start, end};
	} //getMonitorDateRange



	/**
	* Parses the String date into a GregorianCalendar.
	* <p>
	*
	* @param date
	*         the date String
	* @return
	*    A GregorianCalendar corresponding to date.
	*    Otherwise null.
	*/
	public GregorianCalendar parseDate(String date) {
		GregorianCalendar gCal = null;

		try {
			int year = Integer.parseInt(date.substring(0,4));
			int month = Integer.parseInt(date.substring(4,6)) - 1;
			int day = Integer.parseInt(date.substring(6,8));

			// 23:59:59 is required by generateSla, which adds one second to reach the next
			// midnight.
			gCal = new GregorianCalendar(year, month, day, 23, 59, 59);
			gCal.setTime(gCal.getTime());
		}
		catch(NumberFormatException nfe)  {
			logerror(new StringBuffer().append("String ").append(date).append(" could not be parsed").toString() );
			return null;
		}

		return gCal;
	} //parseDate


	/**
	* This function copies a file to another.
	* <p>
	* @param srcFile The file to be copied
	* @param destFile The file to copy to
	* @return true if the copy succeeded
	*/
	public boolean copyFile( File srcFile, File destFile ) {
		// Returns false if either reading the source or writing the destination fails.
		ArrayList fileContent = UtilityFileFunction.GetFile( srcFile.getPath() );

		if (fileContent != null) {
			if (!UtilityFileFunction.PutFile(fileContent, destFile.getPath()))
				return false;
		} else
			return false;

		return true;
	} //copyFile


	/**
	* Writes message to STDOUT.
	* <p>
	*
	* @param message
	*      The message to be displayed.
	*/

	public void log(String message) {
	System.out.println(message);
	} //log


	/**
	* Writes message to STDOUT, prefixed as an error.
	* <p>
	*
	* @param message
	*      The message to be displayed.
	*/
	public void logerror(String message) {
	// Errors go to standard output, like ordinary messages.
	System.out.println(new StringBuffer().append("ERROR : ").append(message).toString() );
	} //logerror


	/**
	*
	* @param args     processed by init()
	*/
	public static void main(String[] args) {
		SLAcalculator sla = new SLAcalculator(args);
		sla.createSLAForAllProfiles();
	} //main

} //class SLAcalculator
