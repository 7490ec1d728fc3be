/*
 * Accepts file names that begin with the monitor name plus an underscore, so "cpu" matches
 * "cpu_1.log" but not "cpu.log".
 */
import java.io.File;
import java.io.FilenameFilter;

public class FilterMonitor implements FilenameFilter{
	
	private String fMonitorName;
	
	public FilterMonitor(String pMonitorName) {
		fMonitorName = pMonitorName;
	}
	
	public boolean accept(File dir, String name) {
		// The directory argument is ignored, and a null monitor name becomes the prefix "null_"
		// through string concatenation.
		return (name.startsWith(fMonitorName + "_"));
	}
}
