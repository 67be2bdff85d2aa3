package de.bririvan.smartutils.core.system;

import de.bririvan.smartutils.core.log.LoggerClassHolder;
import de.bririvan.smartutils.strings.AsciiUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <pre>
 * SYNTAX:
 * ----------------------------
 * 
 * wmic path Win32_OperatingSystem get * /value
 * wmic path Win32_Processor get * /value
 * wmic path Win32_PhysicalMemory get * /value
 * wmic path Win32_LogicalDisk get * /value
 * wmic path Win32_WinSAT get * /value
 * 
 * </pre>
 */
public class WindowsSystemInfoTool
{
	/**
	 * DOS command charset: "cp850".
	 */
	private static Charset DOS_CHARSET = null;

	/**
	 * Sets DOS command output charset for all read operations.
	 * 
	 * @param cmdCharset
	 */
	public static void setCmdCharset(Charset cmdCharset)
	{
		DOS_CHARSET = cmdCharset;
	}

	/**
	 * Returns configured DOS command output charset for all read operations.
	 * 
	 * @return
	 */
	public static Charset getCmdCharset()
	{
		// The CP850 default applies lazily. Passing null to setCmdCharset reverts to it on the
		// next read.
		if (DOS_CHARSET == null)
		{
			DOS_CHARSET = Charset.forName("CP850");
		}
		return DOS_CHARSET;
	}

	/**
	 * Main method printing the collected system information.
	 * 
	 * @param args
	 *            not used
	 */
	public static void main(final String... args)
	{
		// One catch covers all sections, so the first failing section also skips the remaining
		// ones. Each wmic call has a 3000 ms timeout.
		try
		{
			long time = System.currentTimeMillis();
			System.out.println("--------- JAVA --------->");
			/**
			 * JAVA:
			 */
			System.out.println(getJavaString());
			System.out.println(getRuntimeProcessorsString());
			System.out.println(getRuntimeMemoryString());
			System.out.println(getRuntimeSpaceString());
			System.out.println("--------- JAVA ---------< " + (System.currentTimeMillis() - time) + "ms\r\n");

			time = System.currentTimeMillis();
			System.out.println("--------- OS INFO --------->");
			/**
			 * OS INFO:
			 */
			System.out.println(getOsInfoString(3000));
			System.out.println("--------- OS INFO ---------< " + (System.currentTimeMillis() - time) + "ms\r\n");

			time = System.currentTimeMillis();
			System.out.println("--------- CPU INFO --------->");
			/**
			 * CPU INFO:
			 */
			System.out.println(getCpuInfoString(3000));
			System.out.println("--------- CPU INFO ---------< " + (System.currentTimeMillis() - time) + "ms\r\n");

			time = System.currentTimeMillis();
			System.out.println("--------- RAM INFO --------->");
			/**
			 * RAM INFO:
			 */
			System.out.println(getRamInfoString(3000));
			System.out.println("--------- RAM INFO ---------< " + (System.currentTimeMillis() - time) + "ms\r\n");

			time = System.currentTimeMillis();
			System.out.println("--------- DISK INFO --------->");
			/**
			 * DISK INFO:
			 */
			System.out.println(getLogicalDiskInfoString(3000));
			System.out.println("--------- DISK INFO ---------< " + (System.currentTimeMillis() - time) + "ms\r\n");

			time = System.currentTimeMillis();
			System.out.println("--------- WIN SAT --------->");
			/**
			 * WIN SAT:
			 */
			System.out.println(getWinSatInfoString(3000));
			System.out.println("--------- WIN SAT ---------< " + (System.currentTimeMillis() - time) + "ms\r\n");
		}
		catch (final Exception e)
		{
			e.printStackTrace(System.err);
		}
	}

	/**
	 * This is resolved once at class initialization from the windir environment variable and
	 * serves as the working directory of every command.
	 */
	private static final String SYSTEM32_PATH = System.getenv("windir") + "\\System32\\";

	private static final String WINSAT_PERFORM = "WinSAT formal";

	private static final String WMIC_PATH_CMD = "wmic path";

	private static final String WMIC_PATH_W32_CPU = "Win32_Processor";

	private static final String WMIC_PATH_W32_DISK = "Win32_LogicalDisk";

	private static final String WMIC_PATH_W32_OS = "Win32_OperatingSystem";

	private static final String WMIC_PATH_W32_PROCESS = "Win32_PerfFormattedData_PerfProc_Process";

	private static final String WMIC_PATH_W32_RAM = "Win32_PhysicalMemory";

	private static final String WMIC_PATH_W32_THREAD = "Win32_PerfFormattedData_PerfProc_Thread";

	private static final String WMIC_PATH_W32_WINSAT = "Win32_WinSAT";

	private static final String WMIC_VERB_VALUE = "/value";

	private static final String WMIC_WSL_GET_ALL = "get *";

	private static final String WMIC_WSL_WHERE = "where";

	private static final String WMIC_WSL_WHERE_ARG_PROCUSAGE = "\"PercentProcessorTime > 0\"";

	/**
	 * After String.format, "%%" collapses to a single "%", which is the WQL wildcard. For example,
	 * "java" gives "Name like 'java%'" including the outer double quotes.
	 */
	private static final String WMIC_WSL_WHERE_ARG_NAMELIKE = "\"Name like '%s%%'\"";

	private static final String WMIC_WSL_WHERE_ARG_IDPROC = "\"IDProcess = %s\"";

	private static final String WMIC_WSL_WHERE_ARG_IDPROC_OR_CREIDPROC = "\"IDProcess = %s or CreatingProcessID = %s\"";

	/**
	 * Logger instance.
	 */
	private static Logger LOG;

	private static Logger getLogger()
	{
		if (LOG == null)
		{
			// LoggerClassHolder.LOGGER_PREFIX is read only here, on first use. Changing it later
			// does not rename this logger.
			LOG = LogManager.getLogger(LoggerClassHolder.LOGGER_PREFIX + WindowsSystemInfoTool.class.getSimpleName());
		}
		return LOG;
	}

	/**
	 * This method return the Java runtime information.
	 * 
	 * @return
	 */
	public static String getJavaString()
	{
		return "Java: " + getRuntimeVersion() + " " + getRuntimeArch();
	}

	/**
	 * This method return the Java runtime version.
	 * 
	 * @return
	 */
	public static String getRuntimeVersion()
	{
		return System.getProperty("java.version");
	}

	/**
	 * This method return the operating system architecture of the Java runtime.
	 * 
	 * @return
	 */
	public static String getRuntimeArch()
	{
		return System.getProperty("os.arch");
	}

	/**
	 * Get available runtime processor cores as string.
	 * 
	 * @return
	 */
	public static String getRuntimeProcessorsString()
	{
		return "Runtime processors: " + availableRuntimeProcessors();
	}

	/**
	 * Get available runtime processor cores as number.
	 * 
	 * @return
	 */
	public static int availableRuntimeProcessors()
	{
		return Runtime.getRuntime().availableProcessors();
	}

	/**
	 * Get used and free runtime memory as string.
	 * 
	 * @return
	 */
	public static String getRuntimeMemoryString()
	{
		return "Runtime memory: " + getBytesAsMbString(usedRuntimeMemory()) + " of "
				+ getBytesAsMbString(totalRuntimeMemory()) + " MB used (" + getBytesAsMbString(totalFreeRuntimeMemory())
				+ " of " + getBytesAsMbString(maxRuntimeMemory()) + " MB total free)";
	}

	/**
	 * Get free runtime memory as number.
	 * 
	 * @return
	 */
	public static long freeRuntimeMemory()
	{
		return Runtime.getRuntime().freeMemory();
	}

	/**
	 * Get max runtime memory as number.
	 * 
	 * @return
	 */
	public static long maxRuntimeMemory()
	{
		return Runtime.getRuntime().maxMemory();
	}

	/**
	 * Get total runtime memory as number.
	 * 
	 * @return
	 */
	public static long totalRuntimeMemory()
	{
		return Runtime.getRuntime().totalMemory();
	}

	/**
	 * Get <b>used</b> runtime memory.
	 * 
	 * @return
	 */
	public static long usedRuntimeMemory()
	{
		// This is the heap currently in use. For example, total 512 MB and free 312 MB gives 200
		// MB used.
		return totalRuntimeMemory() - freeRuntimeMemory();
	}

	/**
	 * Get <b>total free</b> runtime memory, which default JVM configuration could be used.
	 * 
	 * @return
	 */
	public static long totalFreeRuntimeMemory()
	{
		// This is the heap still obtainable up to the JVM maximum. For example, max 4096 MB with
		// 200 MB used gives 3896 MB.
		return maxRuntimeMemory() - usedRuntimeMemory();
	}

	/**
	 * Return information about avaliable "main" space for the machine as string.
	 * 
	 * @return
	 * @throws IOException
	 */
	public static String getRootSpaceString() throws IOException
	{
		File[] roots = File.listRoots();
		StringBuilder sb = new StringBuilder();
		if (roots != null && roots.length > 0)
		{
			for (File root : roots)
			{
				// Null entries are skipped. With no roots the result is just "Root space: ".
				if (root != null)
				{
					if (sb.length() > 0)
					{
						sb.append("; ");
					}
					// The canonical file is used so the printed name and the space figures refer
					// to the resolved root.
					File f = root.getCanonicalFile();
					sb.append(f).append(" (").append(getBytesAsGbString(f.getUsableSpace())).append(" of ")
							.append(getBytesAsGbString(f.getTotalSpace())).append(" GB available)");
				}
			}
		}
		return "Root space: " + sb.toString();
	}

	/**
	 * Return information about avaliable space for the path of the runtime as string.
	 * 
	 * @return
	 * @throws IOException
	 */
	public static String getRuntimeSpaceString() throws IOException
	{
		// "." resolves against the JVM working directory.
		File runtimeDir = new File(".").getCanonicalFile();
		return "Runtime space: " + runtimeDir + " (" + getBytesAsGbString(runtimeDir.getUsableSpace()) + " of "
				+ getBytesAsGbString(runtimeDir.getTotalSpace()) + " GB available)";
	}

	/**
	 * Return canonical free space for the specified path.
	 * 
	 * @param path
	 * @return
	 * @throws IOException
	 */
	public static long freeSpace(final File path) throws IOException
	{
		return path.getCanonicalFile().getFreeSpace();
	}

	/**
	 * Return canonical usable space for the specified path.
	 * 
	 * @param path
	 * @return
	 * @throws IOException
	 */
	public static long usableSpace(final File path) throws IOException
	{
		return path.getCanonicalFile().getUsableSpace();
	}

	/**
	 * Return canonical total space for the specified path.
	 * 
	 * @param path
	 * @return
	 * @throws IOException
	 */
	public static long totalSpace(final File path) throws IOException
	{
		return path.getCanonicalFile().getTotalSpace();
	}

	/**
	 * Convert byte number to Gigabyte string.
	 * 
	 * @param bytes
	 * @return
	 */
	public static String getBytesAsGbString(final long bytes)
	{
		// The result is based on 1024^3 and formatted in the default locale. For example,
		// 5368709120 bytes gives "5.000", or "5,000" with a German locale. Float precision limits
		// exactness for large values.
		return String.format("%.3f", Float.valueOf(bytes / 1024f / 1024f / 1024f));
	}

	/**
	 * Convert byte number to Megabyte string.
	 * 
	 * @param bytes
	 * @return
	 */
	public static String getBytesAsMbString(final long bytes)
	{
		// The result is based on 1024^2. For example, 1572864 bytes gives "1.50".
		return String.format("%.2f", Float.valueOf(bytes / 1024f / 1024f));
	}

	/**
	 * Execute "wmic path Win32_OperatingSystem" command and return the result as string.
	 */
	public static String getOsInfoString(final int timeout) throws IOException, Exception
	{
		final String command = getCommand(WMIC_PATH_CMD, WMIC_PATH_W32_OS);
		return executeCommand(command, SYSTEM32_PATH, timeout).trim();
	}

	/**
	 * Execute "wmic path Win32_OperatingSystem get * /value" command and return the result as list of properties.
	 */
	public static List<Properties> getOsInfo(final int timeout) throws IOException, Exception
	{
		final String command = getCommand(WMIC_PATH_CMD, WMIC_PATH_W32_OS, WMIC_WSL_GET_ALL, WMIC_VERB_VALUE);
		return getWmicValuesAsPropertiesList(executeCommand(command, SYSTEM32_PATH, timeout));
	}

	/**
	 * Execute "wmic path Win32_Processor" command and return the result as string.
	 */
	public static String getCpuInfoString(final int timeout) throws IOException, Exception
	{
		final String command = getCommand(WMIC_PATH_CMD, WMIC_PATH_W32_CPU);
		return executeCommand(command, SYSTEM32_PATH, timeout).trim();
	}

	/**
	 * Execute "wmic path Win32_Processor get * /value" command and return the result as list of properties.
	 */
	public static List<Properties> getCpuInfo(final int timeout) throws IOException, Exception
	{
		final String command = getCommand(WMIC_PATH_CMD, WMIC_PATH_W32_CPU, WMIC_WSL_GET_ALL, WMIC_VERB_VALUE);
		return getWmicValuesAsPropertiesList(executeCommand(command, SYSTEM32_PATH, timeout));
	}

	/**
	 * Execute "wmic path Win32_PhysicalMemory" command and return the result as string.
	 */
	public static String getRamInfoString(final int timeout) throws IOException, Exception
	{
		final String command = getCommand(WMIC_PATH_CMD, WMIC_PATH_W32_RAM);
		return executeCommand(command, SYSTEM32_PATH, timeout).trim();
	}

	/**
	 * Execute "wmic path Win32_PhysicalMemory get * /value" command and return the result as list of properties.
	 */
	public static List<Properties> getRamInfo(final int timeout) throws IOException, Exception
	{
		final String command = getCommand(WMIC_PATH_CMD, WMIC_PATH_W32_RAM, WMIC_WSL_GET_ALL, WMIC_VERB_VALUE);
		return getWmicValuesAsPropertiesList(executeCommand(command, SYSTEM32_PATH, timeout));
	}

	/**
	 * Execute "wmic path Win32_LogicalDisk" command and return the result as string.
	 */
	public static String getLogicalDiskInfoString(final int timeout) throws IOException, Exception
	{
		final String command = getCommand(WMIC_PATH_CMD, WMIC_PATH_W32_DISK);
		return executeCommand(command, SYSTEM32_PATH, timeout).trim();
	}

	/**
	 * Execute "wmic path Win32_LogicalDisk get * /value" command and return the result as list of properties.
	 */
	public static List<Properties> getLogicalDiskInfo(final int timeout) throws IOException, Exception
	{
		final String command = getCommand(WMIC_PATH_CMD, WMIC_PATH_W32_DISK, WMIC_WSL_GET_ALL, WMIC_VERB_VALUE);
		return getWmicValuesAsPropertiesList(executeCommand(command, SYSTEM32_PATH, timeout));
	}

	/**
	 * Execute "wmic path Win32_PerfFormattedData_PerfProc_Process where "PercentProcessorTime > 0"" command and return
	 * the result as string.
	 */
	public static String getProcessesWithUsageListString(final int timeout) throws IOException, Exception
	{
		final String command = getCommand(WMIC_PATH_CMD, WMIC_PATH_W32_PROCESS, WMIC_WSL_WHERE,
				WMIC_WSL_WHERE_ARG_PROCUSAGE);
		return executeCommand(command, SYSTEM32_PATH, timeout).trim();
	}

	/**
	 * Execute "wmic path Win32_PerfFormattedData_PerfProc_Process where "PercentProcessorTime > 0" get * /value"
	 * command and return the result as list of properties.
	 */
	public static List<Properties> getProcessesWithUsageList(final int timeout) throws IOException, Exception
	{
		final String command = getCommand(WMIC_PATH_CMD, WMIC_PATH_W32_PROCESS, WMIC_WSL_WHERE,
				WMIC_WSL_WHERE_ARG_PROCUSAGE, WMIC_WSL_GET_ALL, WMIC_VERB_VALUE);
		return getWmicValuesAsPropertiesList(executeCommand(command, SYSTEM32_PATH, timeout));
	}

	/**
	 * Execute "wmic path Win32_PerfFormattedData_PerfProc_Process where "Name like '<processName>%'" command and return
	 * the result as string.
	 */
	public static String getProcessInfoString(final String processName, final int timeout)
			throws IOException, Exception
	{
		final String whereArg = String.format(WMIC_WSL_WHERE_ARG_NAMELIKE, escapeWhereValue(processName));
		final String command = getCommand(WMIC_PATH_CMD, WMIC_PATH_W32_PROCESS, WMIC_WSL_WHERE, whereArg);
		return executeCommand(command, SYSTEM32_PATH, timeout).trim();
	}

	/**
	 * Execute "wmic path Win32_PerfFormattedData_PerfProc_Process where "Name like '<processName>%'" get * /value"
	 * command and return the result as list of properties.
	 */
	public static List<Properties> getProcessInfo(final String processName, final int timeout)
			throws IOException, Exception
	{
		final String whereArg = String.format(WMIC_WSL_WHERE_ARG_NAMELIKE, escapeWhereValue(processName));
		final String command = getCommand(WMIC_PATH_CMD, WMIC_PATH_W32_PROCESS, WMIC_WSL_WHERE, whereArg,
				WMIC_WSL_GET_ALL, WMIC_VERB_VALUE);
		return getWmicValuesAsPropertiesList(executeCommand(command, SYSTEM32_PATH, timeout));
	}

	/**
	 * Execute "wmic path Win32_PerfFormattedData_PerfProc_Process where "IDProcess = <processId> or CreatingProcessID =
	 * <processId>" command and return the result as string.
	 */
	public static String getProcessInfoString(final int processId, final int timeout)
			throws IOException, Exception
	{
		// The same id fills both placeholders, so the process and any processes it created are
		// listed.
		final String whereArg = String.format(WMIC_WSL_WHERE_ARG_IDPROC_OR_CREIDPROC, processId, processId);
		final String command = getCommand(WMIC_PATH_CMD, WMIC_PATH_W32_PROCESS, WMIC_WSL_WHERE, whereArg);
		return executeCommand(command, SYSTEM32_PATH, timeout).trim();
	}

	/**
	 * Execute "wmic path Win32_PerfFormattedData_PerfProc_Process where "IDProcess = <processId> or CreatingProcessID =
	 * <processId>" get * /value" command and return the result as list of properties.
	 */
	public static List<Properties> getProcessInfo(final int processId, final int timeout)
			throws IOException, Exception
	{
		final String whereArg = String.format(WMIC_WSL_WHERE_ARG_IDPROC_OR_CREIDPROC, processId, processId);
		final String command = getCommand(WMIC_PATH_CMD, WMIC_PATH_W32_PROCESS, WMIC_WSL_WHERE, whereArg,
				WMIC_WSL_GET_ALL, WMIC_VERB_VALUE);
		return getWmicValuesAsPropertiesList(executeCommand(command, SYSTEM32_PATH, timeout));
	}

	/**
	 * Execute "wmic path Win32_PerfFormattedData_PerfProc_Thread where "PercentProcessorTime > 0" command and return
	 * the result as string.
	 */
	public static String getThreadsWithUsageListString(final int timeout) throws IOException, Exception
	{
		final String command = getCommand(WMIC_PATH_CMD, WMIC_PATH_W32_THREAD, WMIC_WSL_WHERE,
				WMIC_WSL_WHERE_ARG_PROCUSAGE);
		return executeCommand(command, SYSTEM32_PATH, timeout).trim();
	}

	/**
	 * Execute "wmic path Win32_PerfFormattedData_PerfProc_Thread where "PercentProcessorTime > 0" get * /value" command
	 * and return the result as list of properties.
	 */
	public static List<Properties> getThreadsWithUsageList(final int timeout) throws IOException, Exception
	{
		final String command = getCommand(WMIC_PATH_CMD, WMIC_PATH_W32_THREAD, WMIC_WSL_WHERE,
				WMIC_WSL_WHERE_ARG_PROCUSAGE, WMIC_WSL_GET_ALL, WMIC_VERB_VALUE);
		return getWmicValuesAsPropertiesList(executeCommand(command, SYSTEM32_PATH, timeout));
	}

	/**
	 * Execute "wmic path Win32_PerfFormattedData_PerfProc_Thread where "Name like '<threadName>%'" command and return
	 * the result as string.
	 */
	public static String getThreadsInfoString(final String threadName, final int timeout)
			throws IOException, Exception
	{
		final String whereArg = String.format(WMIC_WSL_WHERE_ARG_NAMELIKE, escapeWhereValue(threadName));
		final String command = getCommand(WMIC_PATH_CMD, WMIC_PATH_W32_THREAD, WMIC_WSL_WHERE, whereArg);
		return executeCommand(command, SYSTEM32_PATH, timeout).trim();
	}

	/**
	 * Execute "wmic path Win32_PerfFormattedData_PerfProc_Thread where "Name like '<threadName>%'" get * /value"
	 * command and return the result as list of properties.
	 */
	public static List<Properties> getThreadsInfo(final String threadName, final int timeout)
			throws IOException, Exception
	{
		final String whereArg = String.format(WMIC_WSL_WHERE_ARG_NAMELIKE, escapeWhereValue(threadName));
		final String command = getCommand(WMIC_PATH_CMD, WMIC_PATH_W32_THREAD, WMIC_WSL_WHERE, whereArg,
				WMIC_WSL_GET_ALL, WMIC_VERB_VALUE);
		return getWmicValuesAsPropertiesList(executeCommand(command, SYSTEM32_PATH, timeout));
	}

	/**
	 * Execute "wmic path Win32_PerfFormattedData_PerfProc_Thread where "IDProcess = <processId>" command and return the
	 * result as string.
	 */
	public static String getThreadsInfoString(final int processId, final int timeout)
			throws IOException, Exception
	{
		final String whereArg = String.format(WMIC_WSL_WHERE_ARG_IDPROC, processId);
		final String command = getCommand(WMIC_PATH_CMD, WMIC_PATH_W32_THREAD, WMIC_WSL_WHERE, whereArg);
		return executeCommand(command, SYSTEM32_PATH, timeout).trim();
	}

	/**
	 * Execute "wmic path Win32_PerfFormattedData_PerfProc_Thread where "IDProcess = <processId>" get * /value" command
	 * and return the result as list of properties.
	 */
	public static List<Properties> getThreadsInfo(final int processId, final int timeout)
			throws IOException, Exception
	{
		final String whereArg = String.format(WMIC_WSL_WHERE_ARG_IDPROC, processId);
		final String command = getCommand(WMIC_PATH_CMD, WMIC_PATH_W32_THREAD, WMIC_WSL_WHERE, whereArg,
				WMIC_WSL_GET_ALL, WMIC_VERB_VALUE);
		return getWmicValuesAsPropertiesList(executeCommand(command, SYSTEM32_PATH, timeout));
	}

	/**
	 * Execute "wmic path Win32_WinSAT" command and return the result as string.
	 */
	public static String getWinSatInfoString(final int timeout) throws IOException, Exception
	{
		final String command = getCommand(WMIC_PATH_CMD, WMIC_PATH_W32_WINSAT);
		return executeCommand(command, SYSTEM32_PATH, timeout).trim();
	}

	/**
	 * Execute "wmic path Win32_WinSAT get * /value" command and return the result as list of properties.
	 */
	public static List<Properties> getWinSatInfo(final int timeout) throws IOException, Exception
	{
		final String command = getCommand(WMIC_PATH_CMD, WMIC_PATH_W32_WINSAT, WMIC_WSL_GET_ALL, WMIC_VERB_VALUE);
		return getWmicValuesAsPropertiesList(executeCommand(command, SYSTEM32_PATH, timeout));
	}

	/**
	 * Execute "WinSAT formal" command and return the result as string.
	 */
	public static String executeWinSatFormal(final int timeout) throws IOException, Exception
	{
		// The result is returned untrimmed, unlike the wmic string getters. It uses only the
		// default timeout, with no retry and exit value 0.
		return executeCommand(WINSAT_PERFORM, SYSTEM32_PATH, timeout);
	}

	/**
	 * Execute the current command with "CMD" and a given time out and do not repeat command if it failed.
	 * 
	 * @param command
	 * @param directory
	 *            on OS system where the command has to be started
	 * @param timeoutMills
	 *            time out after which the execution of the command could be canceled
	 * @return result of the command execution
	 * @throws IOException
	 * @throws Exception
	 */
	public static String executeCommand(final String command, final String directory, final int timeoutMills)
			throws IOException, Exception
	{
		// No retry, and the exit value must be 0.
		return executeCommand(command, directory, timeoutMills, 0, 0);
	}

	/**
	 * Execute the current command with "CMD" and a given time out and repeat it up to "repeatCount" times if it failed
	 * with an I/O error. Fails if the exit value differs from expectedExitValue (-1 disables this check).
	 * 
	 * @param command
	 * @param directory
	 *            on OS system where the command has to be started
	 * @param timeoutMills
	 *            time out after which the execution of the command could be canceled
	 * @param repeatCount
	 * @param expectedExitValue
	 * @return result of the command execution
	 * @throws IOException
	 * @throws Exception
	 */
	public static String executeCommand(final String command, final String directory, final int timeoutMills,
			int repeatCount, int expectedExitValue) throws IOException, Exception
	{
		// This first call also creates LOG, which the direct LOG uses further down rely on;
		// calling LOG before this point would find it null on first use.
		getLogger().trace("executeCommand('" + command + "', '" + directory + "', " + timeoutMills + ", " + repeatCount
				+ ", " + expectedExitValue + ")");
		try
		{
			final String[] cmds =
			{ "CMD", "/C", command };
			// The command runs through "CMD /C", so CMD parses the whole string. Quoted where
			// clauses must stay one argument, which is why the where values are escaped first.
			final ProcessBuilder pb = new ProcessBuilder(cmds);
			pb.directory(new File(directory));
			// Stderr is merged into stdout so the one reader thread drains both streams. Error
			// text then appears in the returned result, and an unread stderr pipe cannot stall the
			// child.
			pb.redirectErrorStream(true);
			/*
			 * start process builder with commands
			 */
			final Process p = pb.start();
			/*
			 * read process directly to out
			 */
			final StringBuilder pOut = new StringBuilder();
			// Output is read on a separate thread so the child can keep writing while this thread
			// waits in waitFor below.
			final Thread outputReader = readOutput(p.getInputStream(), pOut);
			/*
			 * wait for finish process
			 */
			int exitValue = -1;
			try
			{
				if (!p.waitFor(timeoutMills, TimeUnit.MILLISECONDS))
				{
					// After a timeout, destroy waits up to timeoutMills again. A 3000 ms timeout
					// can therefore take about 6000 ms before this IOException is thrown.
					killProcess(p, timeoutMills);
					// This IOException is caught below and retried while repeatCount > 0.
					throw new IOException("waiting for process timed out, process not exited within " + timeoutMills
							+ "ms, command='" + AsciiUtil.replaceNotPrintableChars(command, true, true) + "'");
				}
				exitValue = p.exitValue();
				// The output is complete only once its reader has reached the end of the stream.
				outputReader.join(timeoutMills);
			}
			catch (final InterruptedException e)
			{
				// An interrupt is logged and not rethrown. exitValue stays -1, so with
				// expectedExitValue other than -1 the check below throws.
				LOG.warn("executeCommand(...) - wait for process (command='"
						+ AsciiUtil.replaceNotPrintableChars(command, true, true) + "') was interrupted", e);
			}
			LOG.trace("executeCommand(...) - process '" + command + "' executed with exit value = " + exitValue);
			if (LOG.isTraceEnabled())
			{
				LOG.trace("executeCommand(...) - process '" + command + "' executed with result = "
						+ AsciiUtil.replaceNotPrintableChars(pOut.toString(), true, true));
			}
			// An expectedExitValue of -1 disables the check. The three-argument overload passes 0,
			// so any non-zero exit fails there.
			if (expectedExitValue != -1 && expectedExitValue != exitValue)
			{
				// This is a plain Exception, not an IOException, so an unexpected exit value is
				// never retried.
				throw new Exception(
						"invalid exit value '" + exitValue + "' returned instead of expected '" + expectedExitValue
								+ "' for command '" + AsciiUtil.replaceNotPrintableChars(command, true, true)
								+ "'\r\nresult '" + AsciiUtil.replaceNotPrintableChars(pOut.toString(), true, true)
								+ "'");
			}
			return pOut.toString();
		}
		catch (final IOException t)
		{
			if (repeatCount > 0)
			{
				LOG.info("executeCommand(...) - failed to execute command '"
						+ AsciiUtil.replaceNotPrintableChars(command, true, true) + "', retries #" + repeatCount);
				// repeatCount is decremented before the call. A value of 2 allows up to 3 attempts
				// in total, and each attempt gets the full timeout.
				return executeCommand(command, directory, timeoutMills, --repeatCount, expectedExitValue);
			}
			throw t;
		}
	}

	/**
	 * Makes a value safe for use inside the quoted WQL string literal of a where clause: double quotes would end the
	 * CMD argument, single quotes the WQL literal.
	 */
	private static String escapeWhereValue(final String value)
	{
		if (value == null)
		{
			return null;
		}
		// Double quotes are dropped because they would close the CMD argument, and single quotes
		// get a backslash so they cannot close the WQL literal. For example, O'Neil"x becomes
		// O\'Neilx. A null input returns null, and String.format then inserts the text "null".
		return value.replace("\"", "").replace("'", "\\'");
	}

	private static Thread readOutput(final InputStream is, final StringBuilder out)
	{
		final Thread reader = new Thread(() ->
		{
			// The charset is read here when each process is started, so setCmdCharset affects only
			// commands started afterwards.
			try (InputStreamReader input = new InputStreamReader(is, getCmdCharset());)
			{
				final char[] buffer = new char[8 * 1024];
				int len;
				while ((len = input.read(buffer)) != -1)
				{
					out.append(buffer, 0, len);
				}
			}
			catch (IOException e)
			{
				getLogger().error("readOutput(" + is + ") - " + e.getMessage(), e);
			}
		});
		reader.start();
		return reader;
	}

	private static void killProcess(final Process process, final int timeoutMills)
	{
		if (process != null)
		{
			process.destroy();
			try
			{
				process.waitFor(timeoutMills, TimeUnit.MILLISECONDS);
			}
			catch (final InterruptedException ex)
			{
				process.destroy();
			}
		}
	}

	/**
	 * Parts are joined with single spaces and no quoting is added. For example, ("wmic path",
	 * "Win32_Processor", "get *", "/value") gives "wmic path Win32_Processor get * /value".
	 */
	private static String getCommand(final String... parts)
	{
		final StringBuilder sb = new StringBuilder();
		for (String part : parts)
		{
			if (sb.length() > 0)
			{
				sb.append(' ');
			}
			sb.append(part);
		}
		return sb.toString();
	}

	/**
	 * This parses output of "get * /value" calls into one Properties per WMI instance. Empty
	 * output gives an empty list.
	 */
	private static List<Properties> getWmicValuesAsPropertiesList(final String wmicValuesList) throws IOException
	{
		final List<Properties> propsList = new ArrayList<>();
		// Each output line is split on the assumption that it ends in "\r\r\n", so one blank line
		// between two instances appears as this doubled sequence. Each resulting block holds the
		// "Key=Value" lines of one WMI instance.
		final String[] processList = wmicValuesList.split("\r\r\n\r\r\n");
		if (processList != null)
		{
			for (String p : processList)
			{
				if (p != null && !p.trim().isEmpty())
				{
					final Properties props = new Properties();
					// A block without any '=' still adds an empty Properties, so every non-blank
					// block yields exactly one list entry.
					if (p.indexOf('=') >= 0)
					{
						// Backslashes are doubled, so Windows paths keep them instead of being
						// read as escapes.
						props.load(new StringReader(p.replace("\\", "\\\\")));
					}
					propsList.add(props);
				}
			}
		}
		return propsList;
	}
}
