package de.bririvan.smartutils.bundle;

/**
 * A checked Throwable, since it derives from neither RuntimeException nor Error. It carries a
 * validated code in a long form with dashes and a short form without them. Its message text always
 * starts with the long code.
 */
public class ErrorCode extends java.lang.Throwable {

	private static final String REGEX_ID = "[0-9A-Z]{3}";
	private static final String REGEX_GROUP = "[0-9A-Z]{2}";

	/**
	 * Erstellt einen {@link ErrorCode} aus einem ErrorCode (string).
	 *
	 * @param errorCode Error code (string).
	 * @return ErrorCode instance.
	 * @throws IllegalArgumentException If we fail to parse the error code.
	 */
	public static ErrorCode getErrorCode(final String errorCode) throws IllegalArgumentException {
		// Neither a cause nor a message is given, so the Throwable message stays null and
		// getMessage returns just the long code.
		return getErrorCode(errorCode, null, null);
	}

	/**
	 * Erstellt einen {@link ErrorCode} aus einem ErrorCode (string).
	 *
	 * @param errorCode Error code (string).
	 * @param causeMessage Error text (cause message).
	 * @return ErrorCode instance.
	 * @throws IllegalArgumentException If we fail to parse the error code.
	 */
	public static ErrorCode getErrorCode(final String errorCode, final String causeMessage)
			throws IllegalArgumentException {
		return getErrorCode(errorCode, causeMessage, null);
	}

	/**
	 * Erstellt einen {@link ErrorCode} aus einem ErrorCode (string).
	 *
	 * @param errorCode Error code (string).
	 * @param cause Error cause (throwable).
	 * @return ErrorCode instance.
	 * @throws IllegalArgumentException If we fail to parse the error code.
	 */
	public static ErrorCode getErrorCode(final String errorCode, final Throwable cause)
			throws IllegalArgumentException {
		return getErrorCode(errorCode, null, cause);
	}

	/**
	 * TODO: schmutzig! vernuenftige regexp fuer alles = neu parsen!
	 */
	private static ErrorCode getErrorCode(final String errorCode, final String causeMessage, final Throwable cause)
			throws IllegalArgumentException {
		// The '-' separators are stripped first, so "ESM-NET-AL-E00002" and "ESMNETALE00002" both
		// reach the fixed-width parser as the same 14 characters.
		final String[] parts = parseErrorCodeShort(de.bririvan.smartutils.strings.StringUtil.deleteAll(errorCode, '-'));
		final String appId = parts[0];
		final String secId = parts[1];
		final String group = parts[2];
		// valueOf accepts only the exact letters N, W, E, C and F. Any other letter throws
		// IllegalArgumentException, as does the NumberFormatException from parseInt on non-digits.
		final LEVEL level = LEVEL.valueOf(parts[3]);
		final int code = Integer.parseInt(parts[4]);
		// A cause takes precedence over causeMessage. The public overloads never pass both.
		if (cause != null) {
			return new ErrorCode(appId, secId, group, level, code, cause);
		} else if (causeMessage != null) {
			return new ErrorCode(appId, secId, group, level, code, causeMessage);
		}
		return new ErrorCode(appId, secId, group, level, code);
	}

	/**
	 * wirft {@link IllegalArgumentException} wenn 'errorCodeShort' nicht die richtige laenge hat
	 */
	private static String[] parseErrorCodeShort(final String errorCodeShort) {
		// The lengths are 3 appId + 2 group + 1 level + 5 code = 11, or 14 with the 3-character
		// secId. No other length can be sliced.
		if (errorCodeShort.length() != 11 && errorCodeShort.length() != 14) {
			throw new IllegalArgumentException("invalid error code (short) length, have to be 11 (without secondary id) or 14 (with secondary id), error code short='"+errorCodeShort+"'");
		}
		final String[] parts = new String[5];
		int idx = 0;
		// Arguments are evaluated left to right: substring(idx, idx+=3) reads the old idx as the
		// start and leaves idx at the end. Example: "ESMNETALE00002" gives ESM, NET, AL, E, 00002.
		parts[0] = errorCodeShort.substring(idx, idx+=3); // appId
		parts[1] = errorCodeShort.length()==14 ? errorCodeShort.substring(idx, idx+=3) : null; // secId
		parts[2] = errorCodeShort.substring(idx, idx+=2); // group
		// The pre-increment makes this a one-character slice: substring(8, 9) for the 14-character
		// form.
		parts[3] = errorCodeShort.substring(idx, ++idx); // level
		parts[4] = errorCodeShort.substring(idx, idx+=5); // code
		return parts;
	}

	/**
	 * Ordered by severity from N to F. The isLevel... methods list the constants explicitly, so a
	 * new constant must be added there too.
	 */
	public static enum LEVEL {
		N, // NOTIFICATION
		W, // WARNING
		E, // ERROR
		C, // CRITICAL
		F // FATAL
	}

	private final String errorCode;
	private final String errorCodeShort;
	private final String appId;
	private final String secId;
	private final String group;
	private final LEVEL level;
	private final int code;

	/**
	 * Erstellt einen ErrorCode.
	 *
	 * @param appId Applikationsspezifischer Anteil (z.B. "ESM" fuer ESharp.Mobile oder "STB" fuer Stammdatenbereich)
	 * @param secId Moeglicher applikationsspezifischer zweiter Anteil (z.B. "NET" bei Test in einer Application ohne secId)
	 * @param group Gruppe (z.B. UI fuer GUI-fehler/meldungen oder AL fuer Application-Logic oder MA fuer Maske/Mask-oder DB fuer Datenbank
	 * @param level Schweregrad
	 * @param code Nummer des Modules
	 * @throws IllegalArgumentException falls die Angaben nicht gueltig sind
	 */
	public ErrorCode(final String appId, final String secId, final String group, final LEVEL level, final int code)
			throws IllegalArgumentException
	{
		this.appId = appId;
		this.secId = secId;
		this.group = group;
		this.level = level;
		this.code = code;
		// Validation runs after the fields are assigned. An invalid argument still aborts
		// construction with IllegalArgumentException.
		final String[] errorCodes = getErrorCodes(appId, secId, group, level, code);
		errorCode = errorCodes[0];
		errorCodeShort = errorCodes[1];
	}

	/**
	 * Erstellt einen ErrorCode vom Typ Throwable.
	 *
	 * @param appId Applikationsspezifischer Anteil (z.B. "ESM" fuer ESharp.Mobile oder "STB" fuer Stammdatenbereich)
	 * @param secId Moeglicher applikationsspezifischer zweiter Anteil (z.B. "NET" bei Test in einer Application ohne secId)
	 * @param group Gruppe (z.B. UI fuer GUI-fehler/meldungen oder AL fuer Application-Logic oder MA fuer Maske/Mask-oder DB fuer Datenbank
	 * @param level Schweregrad
	 * @param code Nummer des Modules
	 * @param causeMessage Ursache
	 * @throws IllegalArgumentException falls die Angaben nicht gueltig sind
	 */
	public ErrorCode(final String appId, final String secId, final String group, final LEVEL level, final int code, final String causeMessage)
			throws IllegalArgumentException
	{
		super(causeMessage);
		this.appId = appId;
		this.secId = secId;
		this.group = group;
		this.level = level;
		this.code = code;
		final String[] errorCodes = getErrorCodes(appId, secId, group, level, code);
		errorCode = errorCodes[0];
		errorCodeShort = errorCodes[1];
	}

	/**
	 * Erstellt einen ErrorCode vom Typ Throwable.
	 *
	 * @param appId Applikationsspezifischer Anteil (z.B. "ESM" fuer ESharp.Mobile oder "STB" fuer Stammdatenbereich)
	 * @param secId Moeglicher applikationsspezifischer zweiter Anteil (z.B. "NET" bei Test in einer Application ohne secId)
	 * @param group Gruppe (z.B. UI fuer GUI-fehler/meldungen oder AL fuer Application-Logic oder MA fuer Maske/Mask-oder DB fuer Datenbank
	 * @param level Schweregrad
	 * @param code Nummer des Modules
	 * @param cause Throwable, der den Error ausgeloest hat
	 * @throws IllegalArgumentException falls die Angaben nicht gueltig sind
	 */
	public ErrorCode(final String appId, final String secId, final String group, final LEVEL level, final int code, final Throwable cause)
			throws IllegalArgumentException
	{
		super(cause);
		this.appId = appId;
		this.secId = secId;
		this.group = group;
		this.level = level;
		this.code = code;
		final String[] errorCodes = getErrorCodes(appId, secId, group, level, code);
		errorCode = errorCodes[0];
		errorCodeShort = errorCodes[1];
	}

	/**
	 * returns long formated error code at [0] and short error code at [1]:
	 * <ul>
	 * <li>long  (ip antipattern) "ESM-NET-AL-E00002"</li>
	 * <li>short (suitable for lucene/elastic queries) "ESMNETALE00002"</li>
	 * <ul>
	 */
	private String[] getErrorCodes(final String appId, final String secId, final String group, final LEVEL level, final int code)
	{
		// appId and group are required, and secId may be null. Each must match its pattern
		// exactly, for example "ESM" and "AL".
		if (appId == null) {
			throw new IllegalArgumentException("application id '" + appId + "' is not defined!");
		} else if (!appId.matches(REGEX_ID)) {
			throw new IllegalArgumentException("application id '" + appId + "' is not valid, should have the format " + REGEX_ID + "!");
		} else if (secId != null && !secId.matches(REGEX_ID)) {
			throw new IllegalArgumentException("secondary id '" + secId + "' is not valid, should be null or have the format " + REGEX_ID + "!");
		} else if (group == null) {
			throw new IllegalArgumentException("group '" + group + "' is not defined!");
		} else if (!group.matches(REGEX_GROUP)) {
			throw new IllegalArgumentException("group '" + group + "' is not valid, should have the format " + REGEX_GROUP + "!");
		} else if (code < 0 || code > 99999) {
			throw new IllegalArgumentException(String.format("code '%s' is not valid, should be in 0-99999!", code));
		}
		final StringBuilder ec = new StringBuilder(appId);
		final StringBuilder ecs = new StringBuilder(appId);
		// Without a secId, neither the separator nor the segment is written. The long form is then
		// "ESM-AL-E00002" and the short form is 11 characters.
		if (secId != null && !secId.isEmpty()) {
			ec.append('-').append(secId);
			ecs.append(secId);
		}
		final String groupString = de.bririvan.smartutils.strings.StringUtil.leftPad(""+group, '0', 2);
		// Zero-padding to 5 keeps the width fixed: code 2 becomes "00002".
		final String codeString = de.bririvan.smartutils.strings.StringUtil.leftPad(""+code, '0', 5);
		// The level letter is joined directly to the code with no dash, for example "E00002".
		ec.append('-').append(groupString).append('-').append(level).append(codeString);
		ecs.append(groupString).append(level).append(codeString);
		return new String[] { ec.toString(), ecs.toString() };
	}

	public String getAppId() { return appId; }
	public String getSecId() { return secId; }
	public String getGroup() { return group; }
	public LEVEL getLevel() { return level; }
	public boolean isLevelNotification() { return level == LEVEL.N; }
	public boolean isLevelWarningOrWorse() { return level == LEVEL.W || level == LEVEL.E || level == LEVEL.C || level == LEVEL.F; }
	public boolean isLevelErrorOrWorse() { return level == LEVEL.E || level == LEVEL.C || level == LEVEL.F; }

	public int getCode() {
		return code;
	}

	/** returning long error code (ip antipattern) e.g.  "ESM-NET-AL-E00002" */
	public String getErrorCode() {
		return errorCode;
	}

	/** returning short error code (suitable for lucene/elastic queries) e.g. "ESMNETALE00002" */
	public String getErrorCodeShort() {
		return errorCodeShort;
	}

	@Override
	public String getMessage() {
		final String msg = super.getMessage();
		// Result is "ESM-NET-AL-E00002: text", or only the long code when there is no message.
		return errorCode + (msg==null || msg.isEmpty() ? "" : ": "+msg);
	}

	@Override
	public String toString() {
		// Replaces Throwable's class-name prefix, so printing shows only the code and message.
		return getMessage();
	}

}
