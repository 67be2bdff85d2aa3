package de.bririvan.smartutils.crypt;

public class Crypter {

    private static final String KEY_WORD = "";

    /**
     * <p>
     * Method to encrypt text.
     * </p><p>
     * If parameter plain is null, null will be returned.
     * If parameter plain is empty (isEmpty() == true), empty string will be returned.
     * </p>
     * @param plain  - to be encrypted.
     * @return encrypted plain.
     *
     */
    public static String encrypt(String plain) {
        if(plain == null) return null;
        if(plain.isEmpty()) return "";
        int i, j;
        StringBuilder sb = new StringBuilder(plain);
        int lenStr = plain.length();
        int lenKey = KEY_WORD.length();
        for(i=0,j=0; i < lenStr; i++,j++) {
            if(j >= lenKey) j = 0;
            sb.setCharAt(i, (char)(plain.charAt(i) ^ KEY_WORD.charAt(j)));
        }
        return sb.toString();
    }

    /**
     * <p>
     * Method to decrypt text.
     * </p><p>
     * If parameter encrypted is null, null will be returned.
     * If parameter encrypted is empty (isEmpty() == true), empty string will be returned.
     * </p>
     * @param encrypted  - to be decrypted.
     * @return decrypted encrypted.
     *
     */
    public static String decrypt(String encrypted) {
        return encrypt(encrypted);
    }
}
