/*
 * Converts between strings of decimal digits and strings of letters. Each digit is used as an
 * index into a fixed ten-letter table, and each letter is mapped back by finding its position in
 * that table. The two whole-string methods walk the input one character at a time and pass each
 * character to the matching per-character method.
 */
package minin.ihj.api;

public class GetName {

    /**
     * The index is the digit: 0 maps to 'Q', 1 to 'C' and 9 to 'A'. The letters are distinct, so
     * the reverse lookup finds a single digit for each one, and reordering the table changes every
     * converted value.
     */
    private static final char[] fakeArray = {'Q', 'C', 'Z', 'Y', 'F', 'G', 'M', 'N', 'U', 'A'};

    /**
     * Example: "120" becomes "CZQ". Any character that is not a digit makes Integer.parseInt throw
     * NumberFormatException, so the input must be digits only; an empty string gives an empty
     * result.
     */
    public static String getFakeName(String realName) {
        int length = realName.length();
        String finalName = "";
        for (int i = 0; i < length; i++) {
            String fake = getFakeValue(realName.charAt(i));
            finalName += fake;
        }
        return finalName;
    }

    /**
     * Example: "CZQ" becomes "120". Letters that are not in the table map to an empty string and
     * are dropped, so "CXZ" gives "12".
     */
    public static String getRealName(String fakeName) {
        int length = fakeName.length();
        String finalName = "";
        for (int i = 0; i < length; i++) {
            String real = getRealValue(fakeName.charAt(i));
            finalName += real;
        }
        return finalName;
    }


    //get Fake Value from Real Name
    public static String getFakeValue(char realValue) {
        int real = Integer.parseInt(String.valueOf(realValue));
        return String.valueOf(fakeArray[real]);
    }

    //get Real Value from Fake Name
    public static String getRealValue(char fakeValue) {
        // Stays empty when no table entry matches; the loop stops at the first match.
        String finalValue = "";
        for (int i = 0; i < fakeArray.length; i++) {
            if (fakeArray[i] == fakeValue) {
                finalValue = String.valueOf(i);
                break;
            }
        }
        return finalValue;
    }
}
