/*
 * Computes the Luhn check digit of a 14-digit IMEI body and returns the body with that digit
 * appended.
 */
package com.torvalix.universalgenerator;

public class ImeiGenerator {

    /**
     * The 15-digit IMEI: the 14 digits given and their Luhn check digit. From the left, every
     * second digit is doubled (its digits summed), and the check digit brings the total up to a
     * multiple of ten.
     */
    public String appendCheckDigit(String first14) {
        // Trace for 49015420323751: the doubled odd-index digits give 9+2+8+0+4+5+2 = 30, the
        // even-index digits give 22, the total is 52, and the check digit is (10 - 2) % 10 = 8.
        int sum = 0;
        for (int i = 0; i < 14; i++) {
            // Needs at least 14 characters or charAt throws; characters other than '0' to '9' are
            // not rejected and add skewed values.
            int digit = first14.charAt(i) - '0';
            if (i % 2 == 1) {
                digit *= 2;
                if (digit > 9) digit -= 9;
            }
            sum += digit;
        }
        // The outer % 10 makes a sum ending in 0 give check digit 0 rather than 10.
        return first14 + (10 - sum % 10) % 10;
    }
}
