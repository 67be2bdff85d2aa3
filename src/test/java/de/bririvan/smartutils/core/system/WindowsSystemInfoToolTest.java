/*
 * Tests WindowsSystemInfoTool, which runs commands in the Windows System32 folder and parses their
 * output into lists of Properties, one entry per CPU package, memory module, disk, process or
 * thread. The folder comes from the windir environment variable and is created before all tests,
 * so the commands have a working directory. Every query gets a 5000 ms timeout.
 */
package de.bririvan.smartutils.core.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs through the CMD stand-in of stubs/, which pom.xml puts on the PATH, with windir set.
 */
class WindowsSystemInfoToolTest {

	/**
	 * windir with \System32\ appended, keeping its trailing backslash; it is passed to
	 * executeCommand as the folder to run in.
	 */
	private static final String SYSTEM32 = System.getenv("windir") + "\\System32\\";

	@BeforeAll
	static void system32() {
		new File(SYSTEM32).mkdirs();
	}

	@Test
	void mainPrintsAllSections() {
		// System.out is swapped to capture what main prints, and it is restored in finally even if
		// main throws, so later output is not lost.
		PrintStream out = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		System.setOut(new PrintStream(captured, true));
		try {
			WindowsSystemInfoTool.main();
		} finally {
			System.setOut(out);
		}
		String text = captured.toString();
		for (String section : new String[] { "JAVA", "OS INFO", "CPU INFO", "RAM INFO", "DISK INFO", "WIN SAT" }) {
			// Every section heading has the form "--------- NAME ---------< ".
			assertTrue(text.contains("--------- " + section + " ---------< "), section + " in " + text);
		}
		assertTrue(text.contains("Runtime processors: " + Runtime.getRuntime().availableProcessors()) && text.contains("NumberOfLogicalProcessors")
				&& text.contains("CPUScore"), text);
	}

	@Test
	void cpuInfoHasOneEntryPerPackageWithAllLogicalProcessors() throws Exception {
		// One Properties per CPU package, so a machine with several packages yields several
		// entries.
		List<Properties> cpus = WindowsSystemInfoTool.getCpuInfo(5000);
		int logical = 0;
		for (Properties cpu : cpus) {
			assertTrue(cpu.getProperty("DeviceID").startsWith("CPU") && !cpu.getProperty("Name").isEmpty(), cpu.toString());
			logical += Integer.parseInt(cpu.getProperty("NumberOfLogicalProcessors"));
		}
		// The packages' logical processors must add up to the JVM's count; for example, two
		// packages of 4 give 8.
		assertEquals(Runtime.getRuntime().availableProcessors(), logical);
	}

	@Test
	void ramAndDisksParseIntoProperties() throws Exception {
		List<Properties> ram = WindowsSystemInfoTool.getRamInfo(5000);
		assertTrue(Long.parseLong(ram.get(0).getProperty("Capacity")) > 0, ram.toString());
		// The root disk has DeviceID "/", and its Size may differ from the total space Java
		// reports by at most 1 MiB.
		Properties root = WindowsSystemInfoTool.getLogicalDiskInfo(5000).stream().filter(d -> "/".equals(d.getProperty("DeviceID"))).findFirst().get();
		assertEquals(new File("/").getTotalSpace(), Long.parseLong(root.getProperty("Size")), 1024 * 1024);
		List<Properties> os = WindowsSystemInfoTool.getOsInfo(5000);
		// Exactly one operating system entry is expected.
		assertEquals(1, os.size());
		// a Windows path keeps its backslashes
		assertEquals(System.getenv("windir") + "\\System32", os.get(0).getProperty("SystemDirectory"));
	}

	@Test
	void processInfoFindsThisJvm() throws Exception {
		// The int overload selects by process id, while the String overload below matches by a
		// name part such as "jav".
		int pid = (int) ProcessHandle.current().pid();
		Properties self = WindowsSystemInfoTool.getProcessInfo(pid, 5000).stream()
				.filter(p -> p.getProperty("IDProcess").equals("" + pid)).findFirst().get();
		assertEquals("java", self.getProperty("Name"));
		assertTrue(WindowsSystemInfoTool.getProcessInfo("jav", 5000).stream().anyMatch(p -> p.getProperty("IDProcess").equals("" + pid)));
		// A running JVM always has more than one thread, so a single entry would mean the parsing
		// is wrong.
		assertTrue(WindowsSystemInfoTool.getThreadsInfo(pid, 5000).size() > 1);
	}

	@Test
	void commandOutlastingItsTimeoutIsRetriedThenFails(@TempDir Path dir) throws Exception {
		Path attempts = dir.resolve("attempts.txt");
		// The command sleeps longer than the 400 ms timeout; with 2 as the retry count it runs
		// three times (first try plus two retries), each appending one line to attempts.txt, and
		// then the IOException is thrown.
		IOException e = assertThrows(IOException.class,
				() -> WindowsSystemInfoTool.executeCommand("echo run >> " + attempts + "; sleep 3", SYSTEM32, 400, 2, 0));
		assertTrue(e.getMessage().startsWith("waiting for process timed out, process not exited within 400ms, command='echo run"), e.getMessage());
		assertEquals(3, Files.readAllLines(attempts).size());
	}

	@Test
	void unexpectedExitValueFails() throws Exception {
		// The three-argument form expects exit value 0, and its message includes the command and
		// the output produced so far, "out".
		Exception e = assertThrows(Exception.class, () -> WindowsSystemInfoTool.executeCommand("echo out; exit 3", SYSTEM32, 3000));
		assertTrue(e.getMessage().startsWith("invalid exit value '3' returned instead of expected '0' for command 'echo out; exit 3'\r\nresult 'out"), e.getMessage());
		// -1 as the last argument accepts exit value 3, so the output "out\n" is returned.
		assertEquals("out\n", WindowsSystemInfoTool.executeCommand("echo out; exit 3", SYSTEM32, 3000, 0, -1));
	}
}
