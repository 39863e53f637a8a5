/*
 * Checks whole strings against two patterns; null gives false.
 */
package ak.im.uitls.phone;

/**
 * Phone number forms: a mainland China mobile number, or any country's (with its code).
 */
public class PhoneValidator {
    public static boolean isMobileNumber(String number) {
        // An optional 86 or +86, then 1, a digit from 3 to 9 and nine more digits:
        // "+8613800000000" passes, and "12000000000" fails on its second digit.
        return number != null && number.matches("(\\+?86)?1[3-9]\\d{9}");
    }

    public static boolean isCountryMobileNumber(String number) {
        // An optional + or 00, then 6 to 15 digits only, so spaces or dashes make it fail.
        return number != null && number.matches("(\\+|00)?\\d{6,15}");
    }
}
