/*
 * Reads strings from resource bundles, merges bundles, resolves error-code texts, formats
 * timestamps and durations, and shows Swing message dialogs. Every dialog path ends in
 * getWrappedMessage. It renders the title and message as escaped HTML through getHtmlText and
 * escapeForHtml, adds an icon chosen by message type, and can copy the raw text to the clipboard
 * on a double click. Subclasses supply a main bundle, an error bundle and two IDs through the
 * abstract methods. The instance methods use these and, when a lookup fails, log it and fall back
 * to the key or error code.
 */
package de.bririvan.smartutils.bundle;

import de.bririvan.smartutils.core.log.LoggerClassHolder;
import de.bririvan.smartutils.gui.TouchMouseAdapter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.TimeZone;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

import org.apache.commons.text.StringEscapeUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class BundleUtil
{
	private static final Logger				LOG							= LogManager.getLogger(LoggerClassHolder.LOGGER_PREFIX + BundleUtil.class.getSimpleName());
	/**
	 * Holds this library's own texts: the unknown-error fallback, the time unit names and the
	 * dialog titles. A missing resource here makes class initialization fail.
	 */
	private static final ResourceBundle		BUNDLE_SMARTUTILS			= ResourceBundle.getBundle("de/bririvan/smartutils/bundle/res/Bundle");

	/**
	 * Shows day.month.year - hours:minutes:seconds.millis in the JVM's default time zone;
	 * SDF_SHORT drops seconds and millis.
	 */
	private static final SimpleDateFormat	SDF							= new SimpleDateFormat("dd.MM.yyyy - HH:mm:ss.SSS");
	private static final SimpleDateFormat	SDF_SHORT					= new SimpleDateFormat("dd.MM.yyyy - HH:mm");
	private static final SimpleDateFormat	SDF_HOUR					= new SimpleDateFormat("HH:mm:ss.SSS");
	private static final SimpleDateFormat	SDF_MINUTES					= new SimpleDateFormat("mm:ss.SSS");
	private static final SimpleDateFormat	SDF_SECONDS					= new SimpleDateFormat("ss.SSS");

	static
	{
		// Durations are formatted as times since the epoch, so these formats must not shift them by
		// the local time zone.
		for (SimpleDateFormat sdf : new SimpleDateFormat[] { SDF_HOUR, SDF_MINUTES, SDF_SECONDS })
		{
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		}
	}

	/** Get a single String from the bundle for a specified key */
	public static String getBundleString(ResourceBundle bundle, String key)
	{
		// Throws MissingResourceException when the key is absent; the instance getString methods
		// catch this.
		return bundle.getString(key);
	}

	/** Get a single String from the bundle for a specified key */
	public static String getBundleString(ResourceBundle bundle, String key, Object... args)
	{
		// The bundle value is a String.format pattern, so a value "Found %d files" with args 3
		// gives "Found 3 files"; too few args throw an IllegalFormatException.
		return String.format(bundle.getString(key), args);
	}

	/** Load a PropertyResourceBundle using a bundle file */
	public static ResourceBundle loadBundle(File bundleFile) throws IOException
	{
		// Never returned as null: a missing file or a read error throws before the return, and
		// try-with-resources closes the stream either way.
		ResourceBundle tempBundle = null;

		try (FileInputStream fis = new FileInputStream(bundleFile))
		{
			tempBundle = new PropertyResourceBundle(fis);
		}

		return tempBundle;
	}

	/** Load a merged bundle from all files in a directory whose names match the pattern */
	public static ResourceBundle loadMergedBundle(File path, String filenamePattern) throws IOException
	{
		// The pattern is a regular expression that must match the whole file name, for example
		// "Bundle.*\\.properties". listFiles returns null when path is not a readable directory,
		// and it gives its files in no fixed order.
		File[] files = path.listFiles((dir, name) -> name.matches(filenamePattern));

		return loadMergedBundle(files);
	}

	/** Load a merged bundle using several bundle files */
	public static ResourceBundle loadMergedBundle(File... bundleFiles) throws IOException
	{
		return new MultiResourceBundle(bundleFiles);
	}

	/** Get a merged bundle using several Bundle Resource names */
	public static ResourceBundle loadMergedBundle(String... bundleNames) throws IOException
	{
		return new MultiResourceBundle(bundleNames);
	}

	/** Get a merged bundle using several Bundle Objects */
	public static ResourceBundle mergeBundles(ResourceBundle... bundles) throws IOException
	{
		return new MultiResourceBundle(bundles);
	}

	public static ErrorCode getErrorCode(String appId, String secId, String group, ErrorCode.LEVEL level, int code) throws IllegalArgumentException
	{
		return new ErrorCode(appId, secId, group, level, code);
	}

	public static ErrorCode getErrorCode(String appId, String secId, String group, ErrorCode.LEVEL level, int code, String causeMessage) throws IllegalArgumentException
	{
		return new ErrorCode(appId, secId, group, level, code, causeMessage);
	}

	public static ErrorCode getErrorCode(String appId, String secId, String group, ErrorCode.LEVEL level, int code, Throwable cause) throws IllegalArgumentException
	{
		return new ErrorCode(appId, secId, group, level, code, cause);
	}

	public static String getBundleErrorText(ResourceBundle bundle, ErrorCode errorCode, String additionalErrorText)
	{
		// A null errorCode fails here, outside the try in the overload below.
		return getBundleErrorText(bundle, errorCode.getErrorCode(), additionalErrorText);
	}

	public static String getBundleErrorText(ResourceBundle bundle, String errorCode, String additionalErrorText)
	{
		String tempErrorText = null;
		try
		{
			// The looked-up key is the code plus ".text", so code "E12" reads "E12.text".
			tempErrorText = bundle.getString(errorCode + ".text");
		}
		catch (Throwable e)
		{
			LOG.error("getBundleError(...) - failed to read error code \"" + errorCode + "\" from bundle", e);
		}

		// A missing or empty text becomes the library's unknown-error text. Extra text is added
		// after one space only when it is non-empty: "Disk full" plus "C:" gives "Disk full C:".
		return (tempErrorText == null || tempErrorText.isEmpty() ? BUNDLE_SMARTUTILS.getString("BundleUtil.Exception.UnknownError.text") : tempErrorText) + (additionalErrorText == null || additionalErrorText.isEmpty() ? "" : " " + additionalErrorText);
	}

	public static String getDateTimeString(long timestamp)
	{
		return getDateTimeString(new Date(timestamp));
	}

	public static String getDateTimeString(Date date)
	{
		return SDF.format(date);
	}

	public static String getDateTimeStringShort(long timestamp)
	{
		return getDateTimeStringShort(new Date(timestamp));
	}

	public static String getDateTimeStringShort(Date date)
	{
		return SDF_SHORT.format(date);
	}

	public static String getTimeString(long timeInMs)
	{
		return getTimeString(timeInMs, false);
	}

	public static String getTimeString(long timeInMs, boolean withoutBundle)
	{
		String tempTimeString = "";

		// The thresholds are checked in increasing order. The day branch comes before the else, so
		// the else covers only one hour up to just under 24 hours. A negative value falls into the
		// first branch, for example "-5 milliseconds".
		if (timeInMs < 1000)
		{
			tempTimeString = timeInMs + (withoutBundle ? " milliseconds" : " " + BUNDLE_SMARTUTILS.getString("BundleUtil.TimeUnit.Milliseconds.text"));
		}
		else if (timeInMs < 60 * 1000)
		{
			// Under one minute, 1500 ms gives "01.500 seconds"; the UTC zone keeps the epoch-based
			// date from being shifted.
			tempTimeString = SDF_SECONDS.format(new Date(timeInMs)) + (withoutBundle ? " seconds" : " " + BUNDLE_SMARTUTILS.getString("BundleUtil.TimeUnit.Seconds.text"));
		}
		else if (timeInMs < 60 * 60 * 1000)
		{
			// Under one hour, 90000 ms gives "01:30.000 minutes".
			tempTimeString = SDF_MINUTES.format(new Date(timeInMs)) + (withoutBundle ? " minutes" : " " + BUNDLE_SMARTUTILS.getString("BundleUtil.TimeUnit.Minutes.text"));
		}
		else if (timeInMs >= 24 * 60 * 60 * 1000)
		{
			// At 24 hours or more, HH would wrap back to 00, so the hours are counted directly:
			// 90000000 ms gives hours 25.
			int hours = (int) (timeInMs / (60 * 60 * 1000));
			// minutes holds the remainder below one hour in milliseconds, so it fits in an int.
			// For 90000000 ms it is 0, giving "25:00:00.000 hours".
			int minutes = (int) (timeInMs - (hours * (60 * 60 * 1000L)));
			tempTimeString = hours + ":" + SDF_MINUTES.format(new Date(minutes)) + (withoutBundle ? " hours" : " " + BUNDLE_SMARTUTILS.getString("BundleUtil.TimeUnit.Hours.text"));
		}
		else
		{
			// Between one and 24 hours, 3600000 ms gives "01:00:00.000 hours".
			tempTimeString = SDF_HOUR.format(new Date(timeInMs))
			        + (withoutBundle ? " hours" : " " + BUNDLE_SMARTUTILS.getString("BundleUtil.TimeUnit.Hours.text"));
		}

		return tempTimeString;
	}

	public static void showExceptionDialog(Component component, Throwable cause)
	{
		showExceptionDialog(component, null, cause);
	}

	public static void showExceptionDialog(Component component, String message)
	{
		showExceptionDialog(component, message, null);
	}

	public static void showExceptionDialog(Component component, String message, Throwable cause)
	{
		// The cause is rendered as a shortened stack trace including its cause chain; a null cause
		// gives empty body text.
		String causeMessage = cause == null ? "" : getExceptionText(cause);
		String causeString = cause == null ? "" : causeMessage != null && !causeMessage.isEmpty() ? causeMessage : cause.toString();

		showErrorDialog(component, message, causeString);
	}

	public static void showSuccessfullDialog(Component component, String message)
	{
		// The message is shown as the bold header with no body, and copying by double click is
		// off.
		showMessageDialog(component, BUNDLE_SMARTUTILS.getString("BundleUtil.Successfull.Title"), message, JOptionPane.INFORMATION_MESSAGE, false);
	}

	public static void showWarningDialog(Component component, String message)
	{
		showMessageDialog(component, BUNDLE_SMARTUTILS.getString("BundleUtil.Warning.Title"), message, JOptionPane.WARNING_MESSAGE, false);
	}

	/**
	 * JOptionPane is given PLAIN_MESSAGE, so it draws no icon of its own; messageType only selects
	 * the icon that getWrappedMessage puts inside the panel.
	 */
	public static void showMessageDialog(Component component, String title, String messageHeader, String message, int messageType, boolean copyAbleText)
	{
		JOptionPane.showMessageDialog(component, getWrappedMessage(messageHeader, message, messageType, copyAbleText), title, JOptionPane.PLAIN_MESSAGE);
	}

	public static void showMessageDialog(Component component, String title, String messageHeader, String message, int messageType, int maxWidth, int maxHeight, boolean copyAbleText)
	{
		JOptionPane.showMessageDialog(component, getWrappedMessage(messageHeader, message, messageType, maxWidth, maxHeight, copyAbleText), title, JOptionPane.PLAIN_MESSAGE);
	}

	private static void showMessageDialog(Component component, String title, String message, int messageType, boolean copyAbleText)
	{
		// The message goes into the title slot of getWrappedMessage, so it renders bold at a
		// larger font size.
		JOptionPane.showMessageDialog(component, getWrappedMessage(message, messageType, copyAbleText), title, JOptionPane.PLAIN_MESSAGE);
	}

	private static void showErrorDialog(Component component, String message, String causeString)
	{
		// The message becomes the header and the cause text the body, with the error icon and
		// double-click copying enabled.
		JOptionPane.showMessageDialog(component, getWrappedMessage(message, causeString, JOptionPane.ERROR_MESSAGE, true), BUNDLE_SMARTUTILS.getString("BundleUtil.Exception.Title"), JOptionPane.PLAIN_MESSAGE);
	}

	public static String getWrappedMessage(String message, int width)
	{
		// Only text whose plain label is wider than width is turned into an HTML paragraph of that
		// pixel width and escaped. Shorter text is returned unchanged and unescaped.
		if (new JLabel(message).getPreferredSize().width > width)
		{
			message = "<html><p width=\"" + width + "px\">" + escapeForHtml(message) + "</p></html>";
		}
		return message;
	}

	public static Component getWrappedMessage(String message, int messageType, boolean copyAbleText)
	{
		return getWrappedMessage(message, null, messageType, copyAbleText);
	}

	public static Component getWrappedMessage(String title, String message, int messageType, boolean copyAbleText)
	{
		// Defaults the limits to 800 by 600 pixels.
		return getWrappedMessage(title, message, messageType, 800, 600, copyAbleText);
	}

	public static Component getWrappedMessage(final String title, final String message, int messageType, int maxWidth, int maxHeight, boolean copyAbleText)
	{
		final JPanel panel = new JPanel();
		final JLabel textLabel = new JLabel();
		final JScrollPane scrollPane = new JScrollPane(textLabel);
		final JPanel iconPanel = new JPanel();
		final JLabel iconLabel = new JLabel();

		// Width 0 gives HTML with no width attribute, so this first rendering measures the text's
		// natural size.
		textLabel.setText(getHtmlText(title, message, 0));

		if (textLabel.getPreferredSize().width > maxWidth)
		{
			// Rendering again with the width limit lets Swing wrap the lines.
			textLabel.setText(getHtmlText(title, message, maxWidth));
		}
		if (textLabel.getPreferredSize().height > maxHeight)
		{
			// Only text taller than maxHeight gets a fixed-height scroll pane that keeps the
			// label's width; shorter text lets the pane size itself.
			scrollPane.setPreferredSize(new Dimension(textLabel.getPreferredSize().width, maxHeight));
		}
		// Without a border, the scroll pane looks like plain text inside the dialog.
		scrollPane.setBorder(null);

		panel.setLayout(new BorderLayout());
		panel.add(scrollPane, BorderLayout.CENTER);

		String icon = "";
		// Any message type not listed here leaves icon empty, so no icon panel is added.
		switch (messageType)
		{
		case JOptionPane.PLAIN_MESSAGE:
			break;
		case JOptionPane.ERROR_MESSAGE:
			icon = "OptionPane.errorIcon";
			break;
		case JOptionPane.INFORMATION_MESSAGE:
			icon = "OptionPane.informationIcon";
			break;
		case JOptionPane.WARNING_MESSAGE:
			icon = "OptionPane.warningIcon";
			break;
		case JOptionPane.QUESTION_MESSAGE:
			icon = "OptionPane.questionIcon";
			break;
		}

		try
		{
			// Failures while fetching or placing the look-and-feel icon are logged, and the dialog
			// is still shown without the icon.
			if (!icon.isEmpty())
			{
				iconLabel.setIcon(UIManager.getIcon(icon));
				iconLabel.setText(" ");
				iconLabel.setVerticalAlignment(JLabel.CENTER);

				iconPanel.setLayout(new BorderLayout());
				iconPanel.add(iconLabel, BorderLayout.CENTER);
				panel.add(iconPanel, BorderLayout.WEST);
			}
		}
		catch (Throwable t)
		{
			LOG.error("getWrappedMessage(...) - could not set icon", t);
		}

		if (copyAbleText)
		{
			// Only the text label listens, so a double click must land on the text itself.
			textLabel.addMouseListener(new TouchMouseAdapter()
			{
				@Override
				public void onMouseClicked(MouseEvent e)
				{
					if (e.getClickCount() == 2 && e.getButton() == MouseEvent.BUTTON1) // double click
					{
						try
						{
							// The clipboard gets the raw, unescaped strings rather than the HTML.
							// The separator appears only when both parts are present: "Error" and
							// "trace" give "Error\r\n---\r\ntrace".
							String plainTitle = title == null || title.isBlank() ? "" : title;
							String plainMessage = message == null || message.isBlank() ? "" : message;
							final StringSelection selection = new StringSelection(plainTitle + (plainTitle.isEmpty() || plainMessage.isEmpty() ? "" : "\r\n---\r\n") + plainMessage);

						    // copy the text to the clipboard
						    final java.awt.datatransfer.Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
						    // StringSelection is also a ClipboardOwner, so it serves as both the
						    // contents and the owner.
						    clipboard.setContents(selection, selection);
						}
						catch (Throwable t)
						{
							LOG.error("getWrappedMessage(...).mouseClicked(...) - could not write error to clipboard", t);
						}
					}
				}
			});
		}

		return panel;
	}

	private static String getHtmlText(String title, String message, int width)
	{
		String htmlTitle;
		String htmlMessage;
		// The width attribute is 75 percent of the limit, so 800 gives " width='600px'".
		String widthParam = width > 0 ? " width='" + (int) (width * 0.75f) + "px'" : "";

		// A null or blank title or message is left out, and the br before the message appears only
		// when a title precedes it.
		htmlTitle = title == null || title.isBlank() ? "" : "<div" + widthParam + "><font size='+1'><b>" + escapeForHtml(title) + "</b></font></div>";
		htmlMessage = message == null || message.isBlank() ? "" : (htmlTitle.isEmpty() ? "" : "<br>") + "<div" + widthParam + ">" + escapeForHtml(message) + "</div>";

		return "<html>" + htmlTitle + htmlMessage + "</html>";
	}

	private static String getExceptionText(Throwable error)
	{
		Throwable t = error;
		// The trace begins with the exception's own toString line, so the result is never empty.
		String trace = t.toString() + "\r\n";

		for (StackTraceElement element : t.getStackTrace())
		{
			trace += "\t at " + element.toString() + "\r\n";

			// The check runs after each frame is added, so at least one frame is kept and the top
			// trace is cut once the text reaches 500 characters.
			if (trace.length() >= 500) // limit trace length
			{
				trace += "...\r\n";
				break;
			}
		}

		// Walks the whole cause chain. The 1000-character limit applies to the total text, so once
		// it is passed, each further cause still adds its line and one frame before "...".
		while (t.getCause() != null)
		{
			t = t.getCause();
			trace += "Cause by: " + t.toString() + "\r\n";

			for (StackTraceElement element : t.getStackTrace())
			{
				trace += "\t at " + element.toString() + "\r\n";

				if (trace.length() >= 1000) // limit trace length
				{
					trace += "...\r\n";
					break;
				}
			}
		}

		return trace;
	}

	/**
	 * Escaping runs first so the inserted <br> and entities are not escaped again. "\r\n" is
	 * replaced before "\n" and "\r" so that one CRLF gives one <br>, not two. Without MULTILINE,
	 * "^ +" touches only the spaces at the very start and turns the whole run into one &nbsp;: "
	 * x" gives "&nbsp;x".
	 */
	private static String escapeForHtml(String content)
	{
		// The Java literal "\b" is the backspace character itself, so this step removes
		// backspaces. Form feeds are dropped as well, and tabs become a numeric entity.
		return StringEscapeUtils.escapeHtml4(content)
		        .replaceAll("\b", "")
		        .replaceAll("\\f", "")
		        .replaceAll("\\r\\n", "<br>")
		        .replaceAll("\\n", "<br>")
		        .replaceAll("\\r", "<br>")
		        .replaceAll("\\t", "&#009;")
		        .replaceAll("^ +", "&nbsp;");
	}
	// ------------------------------------------------------------------------------------------------------------------------
	// -- instance methods for more convenience --																			--
	// ------------------------------------------------------------------------------------------------------------------------

	// ---
	// --- abstract methods --------------------------------------------------------------------------------------------------
	// ---

	/**
	 * Returns the main bundle for the implementing classes.
	 *
	 * @return ResourceBundle containing main bundle
	 * @throws Exception
	 *             if the bundle is not available
	 */
	protected abstract ResourceBundle getBundle() throws Exception;

	/**
	 * Returns the error code bundle for the implementing classes.
	 *
	 * @return ResourceBundle containing error bundle
	 * @throws Exception
	 *             if the bundle is not available
	 */
	protected abstract ResourceBundle getErrorBundle() throws Exception;

	/**
	 * Returns the main application ID.
	 *
	 * @return String representing the main application ID
	 */
	protected abstract String getApplicationId();

	/**
	 * Returns a secondary ID.
	 *
	 * @return String representing a secondary ID
	 */
	protected abstract String getSecondaryId();

	// ---
	// --- implemented methods -----------------------------------------------------------------------------------------------
	// ---

	/**
	 * Read and return a <code>String</code> from the main bundle.
	 *
	 * @param key
	 *            the key of the String
	 * @return the String
	 */
	public String getString(String key)
	{
		try
		{
			// Any failure, from getBundle or a missing key, is logged, and the key itself is
			// returned, so a missing "menu.open" shows as "menu.open".
			return BundleUtil.getBundleString(getBundle(), key);
		}
		catch (Exception e)
		{
			LOG.error("getString(...) - failed to get bundle string for '" + key + "'", e);
		}

		return key;
	}

	/**
	 * Read, format and return a <code>String</code> from the main bundle.
	 *
	 * @param key
	 *            the key of the String
	 * @param args
	 *            the args for formatting the String with <code>String.format</code> method
	 * @return the String
	 */
	public String getString(String key, Object... args)
	{
		try
		{
			// Formatting errors are also caught here, in which case the unformatted key is
			// returned.
			return BundleUtil.getBundleString(getBundle(), key, args);
		}
		catch (Exception e)
		{
			LOG.error("getString(...) - failed to get bundle string for '" + key + "' with args='" + (args == null ? "null" : Arrays.toString(args)) + "'", e);
		}

		return key;
	}

	public ErrorCode getErrorCode(String group, ErrorCode.LEVEL level, int code) throws IllegalArgumentException
	{
		// Fills the application and secondary IDs from the subclass.
		return getErrorCode(this.getApplicationId(), this.getSecondaryId(), group, level, code);
	}

	public ErrorCode getErrorCode(String group, ErrorCode.LEVEL level, int code, String causeMessage) throws IllegalArgumentException
	{
		return getErrorCode(this.getApplicationId(), this.getSecondaryId(), group, level, code, causeMessage);
	}

	public ErrorCode getErrorCode(String group, ErrorCode.LEVEL level, int code, Throwable cause) throws IllegalArgumentException
	{
		return getErrorCode(this.getApplicationId(), this.getSecondaryId(), group, level, code, cause);
	}

	public String getErrorText(ErrorCode errorCode)
	{
		return getErrorText(errorCode, "");
	}

	public String getErrorText(ErrorCode errorCode, String additionalErrorText)
	{
		try
		{
			// The fallback below is reached when getErrorBundle throws or some other exception
			// escapes; a missing key has already turned into the unknown-error text inside
			// getBundleErrorText.
			return BundleUtil.getBundleErrorText(getErrorBundle(), errorCode, additionalErrorText);
		}
		catch (Exception e)
		{
			LOG.error("getErrorText(...) - failed to get bundle string for '" + errorCode.getErrorCodeShort() + "' with additional error text='" + additionalErrorText + "'", e);
		}

		return errorCode.getErrorCodeShort();
	}

	public String getErrorText(String errorCode)
	{
		return getErrorText(errorCode, "");
	}

	public String getErrorText(String errorCode, String additionalErrorText)
	{
		try
		{
			return BundleUtil.getBundleErrorText(getErrorBundle(), errorCode, additionalErrorText);
		}
		catch (Exception e)
		{
			LOG.error("getErrorText(...) - failed to get bundle string for '" + errorCode + "' with additional error text='" + additionalErrorText + "'", e);
		}

		return errorCode;
	}

	public void showExceptionDialog(Component component, ErrorCode errorCode)
	{
		// The ErrorCode itself is passed as the Throwable, so the dialog body shows its shortened
		// stack trace under a header made of the full code, " - " and the bundle text.
		showExceptionDialog(component, errorCode.getErrorCode() + " - " + getErrorText(errorCode), errorCode);
	}
}
