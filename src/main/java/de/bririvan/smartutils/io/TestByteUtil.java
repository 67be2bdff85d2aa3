/*
 * Splits a short byte list with ByteUtil.split and prints each resulting part under its index, as
 * a manual check.
 */
package de.bririvan.smartutils.io;

import java.util.ArrayList;
import java.util.List;

public class TestByteUtil {

    public static void main(String... args) {

        byte[] delimiter = new byte[] { 3 };

        List<Byte> data = new ArrayList<>();
        data.add((byte) 3);
        data.add((byte) 3);
        data.add((byte) 3);
        data.add((byte) 3);
        data.add((byte) 1);

        // Empty parts are kept here, so each of the four leading 3s closes an empty part, giving
        // four empty lists and then [1], printed as groups 0 to 4.
        List<List<Byte>> splitted = ByteUtil.split(data, delimiter, false);

        for( int i=0; i<splitted.size(); i++ ) {
            System.out.println("\r\n--- " + i);
            for( int j=0; j<splitted.get(i).size(); j++ ) {
                System.out.print(" " + splitted.get(i).get(j));
            }
        }
        System.out.println("\r\n--- ---");
    }
}
