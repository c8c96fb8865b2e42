package com.norteza.homebridge.teacher.bluetooth;

import java.util.Arrays;
import java.util.Calendar;

/**
 * @className: HexUtils
 * @description: do some common methods
 */
public class HexUtils {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * to hex string
     *
     * @param b      byte[]
     * @param length int
     * @return String
     */
    public static String byte2HexStr(byte[] b, int length) {
        StringBuilder s = new StringBuilder("");
        // length must not exceed b.length. Example: {0x0A, (byte) 0xFF} with length 2 gives "0A
        // FF".
        for (int n = 0; n < length; n++) {
            String stmp = Integer.toHexString(b[n] & 0xFF);
            String str = (stmp.length() == 1) ? ("0" + stmp) : stmp;
            s.append(str + " ");
        }
        return s.toString().toUpperCase().trim();
    }

    /**
     * transform the current date to hex bytes
     *
     * @return byte[]
     */
    public static byte[] dateToHexBytes() {
        byte[] dateBytes = new byte[7];
        Calendar calendar = Calendar.getInstance();
        // The year takes two bytes (2024 becomes "7e8", padded to {0x07, 0xE8}). The other fields
        // are below 256 and take one byte each.
        byte[] year = IntegerToHexByte(calendar.get(Calendar.YEAR));
        byte[] month = IntegerToHexByte(calendar.get(Calendar.MONTH) + 1);
        byte[] day = IntegerToHexByte(calendar.get(Calendar.DAY_OF_MONTH));
        byte[] hour = IntegerToHexByte(calendar.get(Calendar.HOUR_OF_DAY));
        byte[] minute = IntegerToHexByte(calendar.get(Calendar.MINUTE));
        byte[] second = IntegerToHexByte(calendar.get(Calendar.SECOND));
        // Layout: year in bytes 0-1 (big-endian), then month, day, hour, minute and second in
        // bytes 2-6.
        System.arraycopy(year, 0, dateBytes, 0, year.length);
        System.arraycopy(month, 0, dateBytes, 2, 1);
        System.arraycopy(day, 0, dateBytes, 3, 1);
        System.arraycopy(hour, 0, dateBytes, 4, 1);
        System.arraycopy(minute, 0, dateBytes, 5, 1);
        System.arraycopy(second, 0, dateBytes, 6, 1);
        return dateBytes;
    }

    /**
     * transform byte[] to a normal time str
     *
     * @param date byte[]
     * @return String
     */
    public static String byteArrayToDate(byte[] date) {
        StringBuffer buffer = new StringBuffer();
        // The input must hold at least 7 bytes in the layout dateToHexBytes writes.
        int year = byteArrayToInt(Arrays.copyOfRange(date, 0, 2));
        int month = byteArrayToInt(new byte[]{date[2]});
        int day = byteArrayToInt(new byte[]{date[3]});
        int hour = byteArrayToInt(new byte[]{date[4]});
        int minute = byteArrayToInt(new byte[]{date[5]});
        int second = byteArrayToInt(new byte[]{date[6]});
        buffer.append(year).append("-").append(month).append("-").append(day).append(" ")
                .append(hour).append(":").append(minute).append(":").append(second);
        return buffer.toString();
    }

    /**
     * bytes array turn into a number
     *
     * @param src byte[]
     * @return int
     */
    public static int byteArrayToInt(byte[] src) {
        byte[] newBytes = new byte[4];
        // Right-aligns the input into 4 big-endian bytes, zero-filling on the left. Only the last
        // 4 bytes of a longer array count.
        for (int i = newBytes.length - 1, k = src.length - 1; i >= 0; i--, k--) {
            if (k >= 0) {
                newBytes[i] = src[k];
            } else {
                newBytes[i] = 0;
            }
        }
        // Masking with 0xFF reads each byte as unsigned, so {0xFF} gives 255, not -1.
        int ret = ((newBytes[0] & 0xFF) << 24) + ((newBytes[1] & 0xFF) << 16) + ((newBytes[2] & 0xFF) << 8) + (newBytes[3] & 0xFF);
        return ret;
    }

    /**
     * turn the number to bytes array
     *
     * @param num integer
     * @return byte[]
     */
    public static byte[] IntegerToHexByte(int num) {
        String hex = Integer.toHexString(num);
        return string2bytes(hex);
    }

    /**
     * turn the number to bytes array
     *
     * @param num int
     * @return byte[]
     */
    public static byte[] IdGenerator(int num) {
        return string2bytes(toFullHexString(num));
    }

    public static byte[] string2bytes(String hexString) {
        // Spaces are removed, so output from byte2HexStr parses back. Odd lengths get a leading
        // zero: "abc" gives {0x0A, 0xBC}. Non-hex text throws NumberFormatException.
        hexString = hexString.replace(" ", "");
        int len = hexString.length();
        if (len % 2 == 1) {
            hexString = "0" + hexString;
            len = len + 1;
        }
        int len2 = len / 2;
        byte[] result = new byte[len2];
        for (int i = 0; i < len2; i++) {
            result[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2), 16).byteValue();
        }
        return result;
    }

    /**
     * turn a number to hex string
     *
     * @param num int
     * @return String
     */
    private static String toFullHexString(int num) {
        char[] chs = new char[8];
        for (int i = 0; i < chs.length; i++) {
            // Always writes 8 lowercase digits. Negatives come out in two's complement, so -1
            // gives "ffffffff".
            chs[chs.length - 1 - i] = HEX[(num >> (i * 4)) & 15];
        }
        return new String(chs);
    }

    /**
     * generator valid
     *
     * @param bytes byte[]
     * @return byte
     */
    public static byte validGenerator(byte[] bytes) {
        int result = 0;
        for (byte b : bytes) {
            // Only the low 8 bits of the sum are kept: {0x7F, 0x02} sums to 129 and returns (byte)
            // 0x81.
            result += b;
        }
        return (byte) result;
    }

    /**
     * flag 1 lowers the last mac byte by 16, any other flag raises it by 16
     *
     * @param mac  00:00:00:00:00:00
     * @param flag int
     * @return mac
     */
    public static String MacConversion(String mac, int flag) {
        StringBuffer stringBuffer = new StringBuffer();
        String result = "";
        // A null or all-zero address returns an empty string.
        if (mac != null && !mac.equals("00:00:00:00:00:00")) {
            String[] str = mac.split(":");
            byte[] bytes = string2bytes(str[str.length - 1]);
            int num = HexUtils.byteArrayToInt(bytes);
            if (flag == 1) {
                num -= 16;
            } else {
                num += 16;
            }
            // The new last byte wraps within 00-FF and keeps two digits. Example: "...:25" with flag 1
            // gives "...:15", "...:05" with flag 1 gives "...:F5".
            result = byte2HexStr(new byte[]{(byte) num}, 1);
            result = result.toUpperCase();
            str[str.length - 1] = result;
            for (int i = 0; i < str.length; i++) {
                stringBuffer.append(str[i] + ":");
            }
            result = stringBuffer.substring(0, stringBuffer.length() - 1);
        }
        return result;
    }
}
