/*
 * Checks how BundleUtil formats durations and dates, and how it merges property bundles from
 * files, folders and class path resources. It also checks error texts and the codes built by
 * ErrorCode and SerializableErrorCode. The expected texts come from the TestBundle1 and
 * TestBundle2 resources and from the library's gui and config bundles, so they change whenever
 * those bundles change. The default time zone is switched before the first test and stays switched
 * for the whole JVM.
 */
package de.bririvan.smartutils.bundle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.bririvan.smartutils.config.BundleUtilConfigImpl;
import de.bririvan.smartutils.gui.BundleUtilGuiImpl;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.ResourceBundle;
import java.util.TimeZone;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BundleUtilTest {

	/**
	 * This is the base name of the test bundles; "1" or "2" is appended to it.
	 */
	private static final String RES = "de/bririvan/smartutils/bundle/TestBundle";

	@BeforeAll
	static void zoneFarFromUtc() {
		// before BundleUtil is loaded: its formats take the default zone when they are created
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
	}

	@Test
	void durationTextsInAnyTimeZone() {
		assertEquals("450 milliseconds", BundleUtil.getTimeString(450, true));
		// 12_345 ms is 12 s and 345 ms, shown as seconds; 754_000 ms is 12 min 34 s, shown as
		// minutes.
		assertEquals("12.345 seconds", BundleUtil.getTimeString(12_345, true));
		assertEquals("12:34.000 minutes", BundleUtil.getTimeString(754_000, true));
		assertEquals("02:00:00.000 hours", BundleUtil.getTimeString(2 * 3_600_000L, true));
		// 93_784_000 ms is 26 h 3 min 4 s. Hours do not wrap at 24, so the value is formatted as a
		// duration and New York's offset has no effect on it.
		assertEquals("26:03:04.000 hours", BundleUtil.getTimeString(93_784_000, true));
		// Exactly one day still shows as 24 hours, not 00.
		assertEquals("24:00:00.000 hours", BundleUtil.getTimeString(86_400_000, true));
		// the units from the bundle
		assertEquals("02:00:00.000 hours", BundleUtil.getTimeString(2 * 3_600_000L));
		assertEquals("450 milliseconds", BundleUtil.getTimeString(450));
	}

	@Test
	void dateTimeTextsInTheLocalZone() {
		// GregorianCalendar uses the default zone, so this is 10:15:30.123 New York time; the
		// expected text shows that the formatter uses the same zone.
		long t = new GregorianCalendar(2024, Calendar.MARCH, 5, 10, 15, 30).getTimeInMillis() + 123;
		assertEquals("05.03.2024 - 10:15:30.123", BundleUtil.getDateTimeString(t));
		// The short form drops seconds and milliseconds.
		assertEquals("05.03.2024 - 10:15", BundleUtil.getDateTimeStringShort(t));
	}

	@Test
	void bundlesMergeLaterWins(@TempDir Path dir) throws Exception {
		File a = Files.writeString(dir.resolve("Bundle_a.properties"), "shared=a\nonlyA=A\n").toFile();
		File b = Files.writeString(dir.resolve("Bundle_b.properties"), "shared=b\n").toFile();
		// The folder pattern below does not match other.txt, so its shared=x is never read.
		Files.writeString(dir.resolve("other.txt"), "shared=x\n");

		// Later arguments override earlier ones: shared comes from b, while onlyA stays from a.
		ResourceBundle files = BundleUtil.loadMergedBundle(a, b);
		assertEquals("b", files.getString("shared"));
		assertEquals("A", files.getString("onlyA"));

		ResourceBundle folder = BundleUtil.loadMergedBundle(dir.toFile(), "Bundle_.*\\.properties");
		// Only the two Bundle_ files are read, which gives the keys shared and onlyA.
		assertEquals(2, folder.keySet().size());
		assertEquals("A", folder.getString("onlyA"));

		// Resource names work with or without the .properties extension, and the second bundle's
		// shared wins.
		ResourceBundle resources = BundleUtil.loadMergedBundle(RES + "1", RES + "2.properties");
		assertEquals("second", resources.getString("shared"));
		// "Ann" and 3 fill the placeholders of the greeting text in order.
		assertEquals("Hello Ann, you have 3 mails", BundleUtil.getBundleString(resources, "greeting", "Ann", 3));

		// A bundle loaded from a file merges with a class path bundle by the same rule: the later
		// one wins.
		ResourceBundle merged = BundleUtil.mergeBundles(BundleUtil.loadBundle(a), ResourceBundle.getBundle(RES + "2"));
		assertEquals("second", merged.getString("shared"));
		assertEquals("A", BundleUtil.getBundleString(merged, "onlyA"));
	}

	@Test
	void errorTextFromTheErrorBundle() {
		ResourceBundle errors = ResourceBundle.getBundle(RES + "1");
		// TestBundle1 has a text for this code.
		ErrorCode known = new ErrorCode("ESM", "NET", "AL", ErrorCode.LEVEL.E, 2);
		assertEquals("Disk full.", BundleUtil.getBundleErrorText(errors, known, null));
		// Extra text is appended after one space; null appends nothing.
		assertEquals("Disk full. on /data", BundleUtil.getBundleErrorText(errors, known, "on /data"));
		// an unknown code falls back to the unknown-error text
		assertEquals("An unknown error occurred. x", BundleUtil.getBundleErrorText(errors, "ESM-AL-E00009", "x"));
	}

	@Test
	void guiAndConfigBundleTexts() {
		assertEquals("Cancel", BundleUtilGuiImpl.getInstance().getString("ProgressBar.Confirm.Cancel.Title.text"));
		assertEquals("The selected file '/x' is not valid.", BundleUtilGuiImpl.getInstance().getString("FileChooserDialogBuilder.SelectedFileInvalid.text", "/x"));
		assertEquals("Not enough free space on '/d': 10 MB are required, but only 5 MB are available.",
				BundleUtilConfigImpl.getInstance().getString("ConfigManager.Exception.FreeSpace.text", "/d", 10L, 5L));
		// a missing key gives the key itself
		assertEquals("No.Such.key", BundleUtilConfigImpl.getInstance().getString("No.Such.key"));
		// both error bundles load, and a code they do not hold gives the unknown-error text
		assertEquals("An unknown error occurred.", BundleUtilGuiImpl.getInstance().getErrorText("ESM-AL-E00009"));
		// An ErrorCode whose second part is null falls back to the unknown-error text, just as the
		// string form does.
		assertEquals("An unknown error occurred.", BundleUtilConfigImpl.getInstance().getErrorText(new ErrorCode("ESM", null, "AL", ErrorCode.LEVEL.E, 9)));
	}

	@Test
	void errorCodeFromPartsAndBack() {
		ErrorCode ec = BundleUtil.getErrorCode("ESM", "NET", "AL", ErrorCode.LEVEL.W, 2, "disk");
		// The parts are joined with dashes and the number is padded to five digits, so 2 gives
		// W00002.
		assertEquals("ESM-NET-AL-W00002", ec.getErrorCode());
		// The short form drops the dashes.
		assertEquals("ESMNETALW00002", ec.getErrorCodeShort());
		// The message is the code, a colon and the given text.
		assertEquals("ESM-NET-AL-W00002: disk", ec.getMessage());
		// Level W counts as warning or worse, but not as error or worse and not as notification.
		assertTrue(ec.isLevelWarningOrWorse() && !ec.isLevelErrorOrWorse() && !ec.isLevelNotification());

		// Parsing the long form gives back the same code.
		ErrorCode parsed = ErrorCode.getErrorCode("ESM-NET-AL-W00002");
		assertEquals(ec.getErrorCodeShort(), parsed.getErrorCodeShort());
		// The short form without a second part parses into ESM, AL, F and 12345; level F counts as
		// error or worse, and the exception becomes the cause.
		ErrorCode noSec = ErrorCode.getErrorCode("ESMALF12345", new IllegalStateException("x"));
		assertEquals("ESM-AL-F12345", noSec.getErrorCode());
		assertTrue(noSec.getSecId() == null && noSec.isLevelErrorOrWorse() && noSec.getCause() instanceof IllegalStateException);
	}

	@Test
	void errorCodeValidation() {
		// Each case differs from a valid code in one part: a missing or malformed first part, a
		// two-letter second part, a one-letter third part, a number with six digits or below zero,
		// an unknown level letter, or a four-digit number.
		assertThrows(IllegalArgumentException.class, () -> new ErrorCode(null, null, "AL", ErrorCode.LEVEL.E, 1));
		assertThrows(IllegalArgumentException.class, () -> new ErrorCode("es", null, "AL", ErrorCode.LEVEL.E, 1));
		assertThrows(IllegalArgumentException.class, () -> new ErrorCode("ESM", "NE", "AL", ErrorCode.LEVEL.E, 1));
		assertThrows(IllegalArgumentException.class, () -> new ErrorCode("ESM", null, "A", ErrorCode.LEVEL.E, 1));
		assertThrows(IllegalArgumentException.class, () -> new ErrorCode("ESM", null, "AL", ErrorCode.LEVEL.E, 100_000));
		assertThrows(IllegalArgumentException.class, () -> new ErrorCode("ESM", null, "AL", ErrorCode.LEVEL.E, -1));
		assertThrows(IllegalArgumentException.class, () -> ErrorCode.getErrorCode("ESM-AL-X00001"));
		assertThrows(IllegalArgumentException.class, () -> ErrorCode.getErrorCode("ESM-AL-E0001"));
	}

	@Test
	void serializableErrorCodeCarriesTextAndStack() {
		ErrorCode ec = new ErrorCode("ESM", "NET", "AL", ErrorCode.LEVEL.E, 2, "cause");
		SerializableErrorCode sec = new SerializableErrorCode(ec, "Disk full.");
		// The message pairs the code with the given text in place of the ErrorCode's own message.
		assertEquals("ESM-NET-AL-E00002: Disk full.", sec.getMessage());
		// toString adds a blank line (two CRLFs) and then the ErrorCode's own message.
		assertEquals("ESM-NET-AL-E00002: Disk full.\r\n\r\nESM-NET-AL-E00002: cause", sec.toString());
		// The SerializableErrorCode's stack trace ends with the ErrorCode's frames; the test
		// checks the first of them at the matching offset from the end.
		assertEquals(ec.getStackTrace()[0].getMethodName(), sec.getStackTrace()[sec.getStackTrace().length - ec.getStackTrace().length].getMethodName());
	}
}
