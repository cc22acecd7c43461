/*
 * Recomputes an IMEI's check digit from its first 14 digits through ImeiGenerator.
 */
package com.torvalix.universalgenerator;

public class baseFunctions {

    /**
     * For an IMEI of 14 or 15 digits: the full IMEI of its first 14 digits with their Luhn check
     * digit, and that check digit.
     */
    public String[] imeiWithCheckDigit(String imei) {
        // Input shorter than 14 characters makes substring throw, and a 15th digit is ignored:
        // 490154203237519 gives {490154203237518, 8}, so the given 15th digit can be compared with
        // the second element.
        String full = new ImeiGenerator().appendCheckDigit(imei.substring(0, 14));
        return new String[]{full, full.substring(14)};
    }
}
