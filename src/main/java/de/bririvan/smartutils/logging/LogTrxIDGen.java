/*
 * Creates short log transaction ids and reads one back from the HTTP header named by HEADER_KEY.
 * LOGGING_KEY is the thread context key that the log pattern prints.
 */
package de.bririvan.smartutils.logging;

import jakarta.ws.rs.core.HttpHeaders;

import org.apache.commons.lang3.RandomStringUtils;

public class LogTrxIDGen {
    public static final String HEADER_KEY = "x-hsc-log-trxid";
    public static final String LOGGING_KEY = "LOG_TRX_ID";

    public static String getLogTrxIDFromHeader(HttpHeaders headers) {
        return headers.getHeaderString(HEADER_KEY);
    }

    public static String createLogTrxID(String applicationID) {
        long time = System.currentTimeMillis();
        String hex = Long.toHexString(time);
        // Keeps six hex digits of the current millisecond time. An 11-digit hex string such as
        // 18c1a2b3c4d yields 2B3C4D, which the return splits into 2B, 3C and 4D between the salts.
        String hexFormated = hex.substring(hex.length() == 11 ? 5 : 6).toUpperCase();

        // [random][1st part of time][random][2nd part of time][random][3rd part of time][random]
        String salt1 = RandomStringUtils.randomAlphanumeric(2).toUpperCase();
        String salt2 = RandomStringUtils.randomAlphanumeric(2).toUpperCase();
        String salt3 = RandomStringUtils.randomAlphanumeric(2).toUpperCase();
        String salt4 = RandomStringUtils.randomAlphanumeric(2).toUpperCase();

        return applicationID + "_" + salt1 + hexFormated.substring(0, 2) + salt2 + hexFormated.substring(2, 4) + salt3 + hexFormated.substring(4) + salt4;
    }
}
