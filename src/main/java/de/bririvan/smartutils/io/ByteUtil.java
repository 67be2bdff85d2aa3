package de.bririvan.smartutils.io;

import java.util.ArrayList;
import java.util.List;

public class ByteUtil {

    /**
     * Creates a list<List<Byte>&gt; by splitting a given array of bytes.
     * @param source The source array of bytes
     * @param delimiter Indicates where to split the source
     * @param ignoreEmptyLists If true suppress empty lists
     * @return The splitted list of lists
     */
    public static List<List<Byte>> split(byte[] source, byte[] delimiter, boolean ignoreEmptyLists) {
        // Every position is tried as a delimiter start, so {3,3,4} split on {3,4} still gives
        // [[3]]. Example: {1,3,3,2} split on {3} gives [[1],[],[2]], or [[1],[2]] with
        // ignoreEmptyLists. A trailing delimiter adds a final empty part unless suppressed. An
        // empty source gives [[]] or []. An empty delimiter returns the whole source as one part.
        List<List<Byte>> list = new ArrayList<>();
        List<Byte> part = new ArrayList<>();
        for( int i=0; i<source.length; i++ ) {
            byte b = source[i];
            for( int j=0; j<delimiter.length; j++ ) {
                if( i+j < source.length && source[i+j] == delimiter[j] ) {
                    if( j == delimiter.length-1 ) {
                        // Full match: jump past the delimiter, close the part and load the byte at
                        // the new position.
                        i += j + 1; // Lastest increment will be done by outher loop
                        if( !ignoreEmptyLists || !part.isEmpty() ) {
                            list.add(part);
                            part = new ArrayList<>();
                        }
                        if( i < source.length )
                            b = source[i];
                        // Matching restarts at the new position, so back-to-back delimiters each
                        // close a part.
                        j=-1; // Latest increment will be done by outher loop
                    }
                }
                else
                    break;
                if( i >= source.length )
                    break;
            }
            // The source ended on a delimiter, so there is no byte left to add.
            if( i >= source.length )
                break;
            part.add(b);
        }
        if( !ignoreEmptyLists || !part.isEmpty() )
            list.add(part);
        return list;
    }

    /**
     * Creates a list<List<Byte>&gt; by splitting a given list of bytes.
     * @param source The source list of bytes
     * @param delimiter Indicates where to split the source
     * @param ignoreEmptyLists If true suppress empty lists
     * @return The splitted list of lists
     */
    public static List<List<Byte>> split(List<Byte> source, byte[] delimiter, boolean ignoreEmptyLists) {
        List<List<Byte>> list = new ArrayList<>();
        List<Byte> part = new ArrayList<>();
        for( int i=0; i<source.size(); i++ ) {
            byte b = source.get(i);
            for( int j=0; j<delimiter.length; j++ ) {
                // The Byte is unboxed for the comparison with the primitive, so values are
                // compared, not references.
                if( i+j < source.size() && source.get(i+j) == delimiter[j] ) {
                    if( j == delimiter.length-1 ) {
                        i += j + 1; // Lastest increment will be done by outher loop
                        if( !ignoreEmptyLists || !part.isEmpty() ) {
                            list.add(part);
                            part = new ArrayList<>();
                        }
                        if( i < source.size() )
                            b = source.get(i);
                        j=-1; // Latest increment will be done by outher loop
                    }
                }
                else
                    break;
                if( i >= source.size() )
                    break;
            }
            if( i >= source.size() )
                break;
            part.add(b);
        }
        if( !ignoreEmptyLists || !part.isEmpty() )
            list.add(part);
        return list;
    }

    /**
     * Test of a given array ends with a given suffix.
     * @param source The array to be tested
     * @param suffix The suffix to be tested for
     * @return True if suffix is present.
     */
    public static boolean endsWith(byte[] source, byte[] suffix) {
        // A suffix longer than the source gives a negative offset and thus false.
        return startsWith(source, suffix, source.length - suffix.length);
    }

    /**
     * Test of a given array starts with a given prefix.
     * @param source The array to be tested
     * @param prefix The prefix to be tested for
     * @return True if prefix is present.
     */
    public static boolean startsWith(byte[] source, byte[] prefix) {
        return startsWith(source, prefix, 0);
    }

    /**
     * Test of a given array starts with a given prefix at a specified position.
     * @param source The array to be tested
     * @param prefix The prefix to be tested for
     * @return True if prefix is present.
     */
    public static boolean startsWith(byte[] source, byte[] prefix, int offset) {
        int    to = offset;
        int    po = 0;
        int    pc = prefix.length;
        // False when the prefix would run past the end or offset is negative. An empty prefix
        // matches at any offset from 0 to source.length.
        if ((offset < 0) || (offset > source.length - pc)) {
            return false;
        }
        while (--pc >= 0) {
            if (source[to++] != prefix[po++]) {
                return false;
            }
        }
        return true;
    }
}
