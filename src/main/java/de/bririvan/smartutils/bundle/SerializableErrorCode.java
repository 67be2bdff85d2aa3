/*
 * Wraps an ErrorCode's long code string, an error text, a cause message and a detached copy of a
 * stack trace in a Throwable whose state is plain strings and a list. The ErrorCode constructors
 * chain down to the four-argument one, which copies each trace element. getStackTrace later
 * returns this object's own trace followed by those copies, and toString appends the cause message
 * to the code and text.
 */
package de.bririvan.smartutils.bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Serializable form of an {@link ErrorCode} carrying the error text, the cause message and a copy of the stack trace.
 */
public class SerializableErrorCode extends Throwable {

	private String errorCode;
	private String errorText;
	private String causeMessage;
	private final List<StackTraceElement> stackTraceElements = new ArrayList<>();

	public SerializableErrorCode() { }

	public SerializableErrorCode(final ErrorCode errorCode, final BundleUtil errorBundles) {
		this(errorCode, errorBundles.getErrorText(errorCode));
	}

	public SerializableErrorCode(final ErrorCode errorCode, final String errorText) {
		// The cause message is the ErrorCode's toString, which is its long code plus any message,
		// e.g. "ESM-NET-AL-E00002: timeout".
		this(errorCode.getErrorCode(), errorText, errorCode.toString(), errorCode.getStackTrace());
	}

	public SerializableErrorCode(final String errorCode, final String errorText, final String causeMessage, final StackTraceElement[] stackTrace) {
		this.errorCode = errorCode;
		this.errorText = errorText;
		this.causeMessage = causeMessage;
		if (stackTrace != null && stackTrace.length > 0) {
			for (final StackTraceElement ste : stackTrace) {
				// Each element is rebuilt from its class, method, file name and line only.
				addStackTraceElement(new StackTraceElement(ste.getClassName(), ste.getMethodName(), ste.getFileName(), ste.getLineNumber()));
			}
		}
	}

	/** returning error code (ip antipattern) e.g.  "ESM-NET-AL-E00002" */
	public String getErrorCode() {
		return errorCode;
	}

	/** setting error code  (ip antipattern) e.g.  "ESM-NET-AL-E00002" */
	public void setErrorCode(final String errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorText() {
		return errorText;
	}

	public void setErrorText(final String errorText) {
		this.errorText = errorText;
	}

	public String getCauseMessage() {
		return causeMessage;
	}

	public void setCauseMessage(final String causeMessage) {
		this.causeMessage = causeMessage;
	}

	/**
	 * Final because the constructor calls it, so a subclass cannot change how copied elements are
	 * stored.
	 */
	public final void addStackTraceElement(final StackTraceElement stackTraceElement) {
		this.stackTraceElements.add(stackTraceElement);
	}

	public String getMessage() {
		return errorCode + ": " + errorText;
	}

	@Override
	public StackTraceElement[] getStackTrace() {
		// This object's own trace, captured when it was created, comes first, then the copied
		// elements; e.g. 3 own plus 5 copied give 8.
		final List<StackTraceElement> tempStackTraceElements = new ArrayList<>();
		final StackTraceElement[] superStackTrace = super.getStackTrace();
		if (superStackTrace != null && superStackTrace.length > 0) {
			for (final StackTraceElement ste : superStackTrace) {
				tempStackTraceElements.add(ste);
			}
		}
		tempStackTraceElements.addAll(stackTraceElements);
		return tempStackTraceElements.toArray(new StackTraceElement[0]);
	}

	@Override
	public String toString() {
		return getMessage() + (causeMessage == null || causeMessage.isEmpty() ? "" : "\r\n\r\n" + causeMessage);
	}

}
