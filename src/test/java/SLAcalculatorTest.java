/*
 * Tests the SLAcalculator command line end to end. Each test copies the stub NChome tree into a
 * temporary directory and writes a properties file naming it, with the EST zone and server s1. It
 * then launches the program in a child JVM and checks its exit code and output. Finally it parses
 * the written SLA file into UTC and LT lines keyed by datalog file name. Days are compared through
 * substring(59, 62), the three characters at indexes 59 to 61 of a line.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Runs SLAcalculator as a user does, in a child JVM (it ends in System.exit), on a copy of
 * stubs/nchome. 2 and 3 March 2026 are days 61 and 62, indexes 60 and 61 of a line.
 */
class SLAcalculatorTest {

	@TempDir
	Path home;
	Path nchome;
	Path sla;
	String props;

	@BeforeEach
	void copyStubs() throws IOException {
		nchome = home.resolve("nchome");
		try (Stream<Path> files = Files.walk(Paths.get("stubs/nchome"))) {
			// Files.walk lists each directory before its contents, so directories are created
			// before the files inside them. The cast to Iterable lets IOException from Files.copy
			// propagate out of the loop body.
			for (Path p : (Iterable<Path>) files::iterator)
				Files.copy(p, nchome.resolve(Paths.get("stubs/nchome").relativize(p).toString()));
		}
		// Where an overwriting run writes the year's SLA file for profile web.
		sla = nchome.resolve("ism/datalogs/web/2026.sla.xml");
		props = home.resolve("sla.props").toString();
		// EST shifts the local-time line five hours west of UTC, which the LT assertions depend
		// on.
		Files.writeString(Paths.get(props), "nchome=" + nchome + "\ntimezone=EST\nserver=s1\n");
	}

	String run(int exitCode, String... args) throws Exception {
		// -Duser.timezone=UTC fixes the child JVM's default zone whatever the host's is. Classes
		// come from target/classes, so the main code must be compiled first.
		List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-Duser.timezone=UTC", "-cp", "target/classes"));
		// A null props leaves the system property out, which one test uses to reach the
		// unset-propsfile error.
		if (props != null)
			command.add("-Dpropsfile=" + props);
		command.add("SLAcalculator");
		command.addAll(List.of(args));
		// Stderr is merged into stdout so that messages from both streams are captured.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		// The output is read to the end before waitFor, so a child that fills the pipe cannot
		// block while the test waits on it.
		String output = new String(process.getInputStream().readAllBytes());
		// On a wrong exit code, the program's output becomes the failure message.
		assertEquals(exitCode, process.waitFor(), output);
		return output;
	}

	/** The UTC and LT lines of each element, by datalog file name. */
	static Map<String, String[]> lines(Path file) throws Exception {
		// TreeMap keeps the keys sorted, so keySet gives alphabetical order, not file order; this
		// is why DNS is listed before HTTP.
		Map<String, String[]> lines = new TreeMap<>();
		NodeList elements = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file.toFile()).getElementsByTagName("element");
		for (int i = 0; i < elements.getLength(); i++) {
			Element e = (Element) elements.item(i);
			lines.put(e.getAttribute("file"), new String[] {e.getElementsByTagName("utc").item(0).getTextContent(), e.getElementsByTagName("lt").item(0).getTextContent()});
		}
		return lines;
	}

	@Test
	void helpExitsZeroAndNoArgumentExitsOne() throws Exception {
		assertTrue(run(0, "-help").contains("files are created in /tmp"));
		assertTrue(run(1).contains("No arguments were entered"));
	}

	@Test
	void overwriteWorksOutEveryDayOfEveryMonitor() throws Exception {
		// Datalog directories with no day file yet are left out.
		Files.createDirectory(nchome.resolve("ism/datalogs/web/HTTP_www2.example.com"));
		Files.createDirectory(nchome.resolve("ism/datalogs/web/FTP_ftp.example.com"));
		run(0, "-overwrite", "web");
		Map<String, String[]> lines = lines(sla);
		assertEquals(List.of("DNS_ns1.example.com", "HTTP_www.example.com"), new ArrayList<>(lines.keySet()));
		String[] http = lines.get("HTTP_www.example.com");
		// One digit per day of a 365-day year.
		assertEquals(365, http[0].length());
		// UTC: 2 March's worst poll is the first of hour 10 (2), 3 March's is 3.
		assertEquals("023", http[0].substring(59, 62));
		// LT (EST): the bad poll at 02:00 UTC on 3 March falls on 2 March.
		assertEquals("031", http[1].substring(59, 62));
		// For DNS only index 60 has data, with status 1, while indexes 59 and 61 stay 0.
		assertEquals("010", lines.get("DNS_ns1.example.com")[0].substring(59, 62));
		String file = Files.readString(sla);
		// The expected text lists the attributes alphabetically, matching how the written file
		// orders them.
		assertTrue(file.contains("description=\"Home page\" file=\"HTTP_www.example.com\" monitor=\"HTTP\" poll=\"300\" server=\"www.example.com\" sla=\"99 98 97 99 98 97\""), file);
		// The root attributes come from the properties file's server and timezone and from the
		// run's year.
		assertTrue(file.contains("server=\"s1\" timezone=\"EST\" year=\"2026\""), file);
	}

	@Test
	void noOverwriteEditsACopyInTmp() throws Exception {
		// These are real /tmp paths rather than the temp directory, because the program writes its
		// copy there. The earlier-year file checks that an old copy is removed.
		Path stale = Paths.get("/tmp/web_2025.sla.xml"), copy = Paths.get("/tmp/web_2026.sla.xml");
		Files.writeString(stale, "stale");
		byte[] before = Files.readAllBytes(sla);
		try {
			run(0, "-nooverwrite", "web");
			assertFalse(Files.exists(stale));
			assertEquals("023", lines(copy).get("HTTP_www.example.com")[0].substring(59, 62));
			// The profile's own SLA file stays byte for byte as it was.
			assertEquals(new String(before), Files.readString(sla));
		} finally {
			Files.deleteIfExists(copy);
		}
	}

	@Test
	void monitorChangesOnlyThatType() throws Exception {
		run(0, "-overwrite", "web", "-monitor", "dns");
		// Only DNS elements are written, so the HTTP element never appears.
		assertEquals(List.of("DNS_ns1.example.com"), new ArrayList<>(lines(sla).keySet()));
	}

	@Test
	void daterangeDoesOnlyThoseDaysAndASecondRunUpdatesInPlace() throws Exception {
		run(0, "-overwrite", "web", "-daterange", "20260303", "20260303");
		// With only the later day worked out, indexes 59 and 60 stay 0.
		assertEquals("003", lines(sla).get("HTTP_www.example.com")[0].substring(59, 62));
		run(0, "-overwrite", "web", "-daterange", "20260302", "20260302");
		Map<String, String[]> lines = lines(sla);
		assertEquals(2, lines.size());
		assertEquals("023", lines.get("HTTP_www.example.com")[0].substring(59, 62));
		// Counting "<element " occurrences checks that the second run updated the existing
		// elements instead of appending duplicates.
		assertEquals(2, Files.readString(sla).split("<element ").length - 1);
	}

	@Test
	void localTimeOfTheLastDayOfTheYearGoesToThatYearsFile() throws Exception {
		Path sla2025 = sla.resolveSibling("2025.sla.xml");
		Files.copy(sla, sla2025);
		// A bad poll at 12:00 UTC on 31 December 2025
		Files.writeString(sla.resolveSibling("HTTP_www.example.com/20251231.xml"), "<datalog><poll time=\"1767182400\" status=\"3\"/></datalog>");
		run(0, "-overwrite", "web", "-monitor", "http", "-daterange", "20251231", "20251231");
		// The LT digit lands at index 364, the last of a 365-character line. The current year's
		// file keeps its zero elements.
		assertEquals("3", lines(sla2025).get("HTTP_www.example.com")[1].substring(364));
		assertEquals(0, lines(sla).size());
	}

	@Test
	void profileWithoutDatalogsIsReportedAndTheOthersAreDone() throws Exception {
		// A profile with no datalogs is reported but neither stops the run nor changes the exit
		// code, and web is still done.
		assertTrue(run(0, "-overwrite", "nosuch", "web").contains("No datalog directory was found for profiles: \nnosuch"));
		assertEquals(2, lines(sla).size());
	}

	@Test
	void inactiveProfileIsFoundAndOneInBothFoldersIsRefused() throws Exception {
		Path active = nchome.resolve("ism/profiles/active/web.xml"), inactive = nchome.resolve("ism/profiles/inactive/web.xml");
		Files.createDirectories(inactive.getParent());
		Files.copy(active, inactive);
		// A profile found in both folders is refused without writing, so the stub SLA file keeps
		// zero elements.
		assertTrue(run(0, "-overwrite", "web").contains("web.xml was found both in the active and inactive directories"));
		assertEquals(0, lines(sla).size());
		Files.delete(active);
		// With only the inactive copy left, the profile is found there and worked out.
		run(0, "-overwrite", "web");
		assertEquals(2, lines(sla).size());
	}

	@Test
	void unreadableSLAFileIsReportedAndNotWritten() throws Exception {
		String shortLine = "<sla><element monitor=\"DNS\" file=\"DNS_ns1.example.com\"><utc>0</utc><lt>0</lt></element></sla>";
		// A non-XML file and one with one-character lines are both refused, and in each case the
		// file is left exactly as it was.
		for (String content : new String[] {"not xml", shortLine}) {
			Files.writeString(sla, content);
			assertTrue(run(0, "-overwrite", "web").contains("SLA XML UTC could not be created"));
			assertEquals(content, Files.readString(sla));
		}
	}

	@Test
	void argumentAndSettingsErrorsExitOne() throws Exception {
		// Each row holds the expected message first, then the arguments.
		String[][] cases = {
			{"Wrong first argument", "-write", "web"},
			{"No profiles were entered", "-overwrite", "-monitor", "http"},
			{"No monitors were entered", "-overwrite", "web", "-monitor", "-daterange", "20260302", "20260303"},
			{"Invalid monitor name: cpu", "-overwrite", "web", "-monitor", "cpu"},
			{"Only one monitor is allowed", "-overwrite", "web", "-monitor", "http", "dns"},
			{"Wrong format for end date", "-overwrite", "web", "-daterange", "20260302", "2026033"},
			{"Unparsable date range", "-overwrite", "web", "-daterange", "2026mar2", "20260303"},
			{"The end date preceded the start date", "-overwrite", "web", "-daterange", "20260303", "20260302"},
		};
		for (String[] c : cases)
			assertTrue(run(1, List.of(c).subList(1, c.length).toArray(new String[0])).contains(c[0]), c[0]);

		// Moving the datalogs folder away, then pointing nchome at a path that does not exist,
		// then dropping propsfile reach the three setup errors in turn.
		Files.move(nchome.resolve("ism/datalogs"), home.resolve("datalogs"));
		assertTrue(run(1, "-overwrite", "web").contains("Could not find datalog directory"));
		Files.writeString(Paths.get(props), "nchome=" + home.resolve("none"));
		assertTrue(run(1, "-overwrite", "web").contains("Could not find the NChome directory"));
		props = null;
		assertTrue(run(1, "-overwrite", "web").contains("propsfile property must be set"));
	}
}
