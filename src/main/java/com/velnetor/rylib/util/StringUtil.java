/*
 * Null-safe emptiness checks, plus validators for bank card, ID card and mobile numbers and
 * masking of ID numbers.
 */
package com.velnetor.rylib.util;

public class StringUtil {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * 银行卡号：16到19位数字，末位为Luhn校验位
     */
    public static boolean checkBankCard(String cardNo) {
        if (cardNo == null || !cardNo.matches("\\d{16,19}")) {
            return false;
        }
        int sum = 0;
        // Luhn sum: starting from the rightmost digit, every second digit is doubled. For example,
        // 4111111111111111 sums to 30 and passes.
        for (int i = cardNo.length() - 1, k = 0; i >= 0; i--, k++) {
            int d = cardNo.charAt(i) - '0';
            if (k % 2 == 1) {
                d *= 2;
                // Subtracting 9 equals adding the two digits of the doubled value; for example, 7
                // doubles to 14 and counts as 5.
                if (d > 9) {
                    d -= 9;
                }
            }
            sum += d;
        }
        return sum % 10 == 0;
    }

    /**
     * 身份证号：18位（末位为ISO 7064校验码）或旧版15位数字
     */
    public static boolean isIDCard(String idCard) {
        if (idCard == null) {
            return false;
        }
        // Fifteen-digit numbers are accepted without any checksum.
        if (idCard.matches("\\d{15}")) {
            return true;
        }
        if (!idCard.matches("\\d{17}[0-9Xx]")) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idCard.charAt(i) - '0') * weights[i];
        }
        // The weighted sum mod 11 indexes the check-character table; toUpperCase lets a lowercase
        // x match X.
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(idCard.charAt(17));
    }

    public static boolean isMobile(String mobile) {
        // Accepts exactly eleven digits beginning with 1.
        return mobile != null && mobile.matches("1\\d{10}");
    }

    /**
     * 身份证号脱敏显示，只保留首尾字符
     */
    public static String replace(String identityNo) {
        if (identityNo == null || identityNo.length() < 2) {
            // Strings shorter than two characters come back unchanged; otherwise 123456 becomes
            // 1****6.
            return identityNo;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(identityNo.charAt(0));
        for (int i = 1; i < identityNo.length() - 1; i++) {
            sb.append('*');
        }
        return sb.append(identityNo.charAt(identityNo.length() - 1)).toString();
    }
}
