/*
 * Static helpers that turn bytes, hex text, ints and serializable objects into one another. Each
 * method stands alone, and none keeps any state.
 */
package ft.otp.util;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class Convert {
    public static void printHexString(String tag, byte[] b) {
        System.out.print(tag);
        for (int i = 0; i < b.length; i++) {
            // Masking with 0xFF turns a negative byte into 0..255, so -1 prints as "FF" and not as
            // a sign-extended int.
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            System.out.print(hex.toUpperCase() + " ");
        }
        System.out.println("");
    }

    public static String bytes2HexString(byte[] b) {
        StringBuffer sb = new StringBuffer();
        String strTmp = "";
        for (int n = 0; n < b.length; n++) {
            strTmp = Integer.toHexString(b[n] & 0XFF);
            sb.append((strTmp.length() == 1) ? "0" + strTmp : strTmp);// 每个字节由两个字符表示，位数不够，高位补0
        }
        return sb.toString().toUpperCase().trim();
    }

    /**
     * 把字节转化为字符串，这个字节数组，是表示一个字符串的原始字节，也就是
     * <p>
     * stringToHex 这个方法的逆方法，以一个字节为内容的16进制字符串
     * </p>
     * 
     * @param s
     */
    public final static String hexToString(String s) {
        // A null input gives an empty string.
        if (s == null) {
            return "";
        }
        int len = s.length();
        // Clearing the lowest bit drops a trailing odd digit; for example, "414" decodes only
        // "41", giving "A".
        len &= ~1;
        StringBuffer sb = new StringBuffer(len / 2);
        hexToString(s, sb);
        return sb.toString();
    }

    public final static void hexToString(String s, StringBuffer sb) {
        if (s == null) {
            return;
        }
        int value;
        int len = s.length();
        len &= ~1;
        for (int i = 0; i < len; i += 2) {
            value = 0;
            try {
                // A pair that is not valid hex adds a char with value 0 in place of throwing.
                value = Integer.parseInt(s.substring(i, i + 2), 16);
            } catch (NumberFormatException ex) {
                value = 0;
            }
            sb.append((char) value);
        }
    }

    public final static String stringToHex(String s) {
        if (s == null) {
            return "";
        }
        int len = s.length();
        StringBuffer sb = new StringBuffer(len * 2);
        stringToHex(s, sb);
        return sb.toString();

    }

    /**
     * Only the low 8 bits of each char are encoded, as two lowercase digits (87 + 10 = 'a', 48 =
     * '0'). On the first pass it takes bits 4-7; the shift by 4 then brings bits 0-3 into that
     * mask. For example, 'A' (0x41) gives "41".
     */
    public final static void stringToHex(String s, StringBuffer sb) {
        if (s == null) {
            return;
        }
        int value;
        int len = s.length();
        int firstValue;
        int secondValue;
        for (int i = 0; i < len; i++) {
            value = s.charAt(i);
            for (int k = 0; k < 2; k++) {
                firstValue = (value & 0xf0);
                value <<= 4;
                secondValue = firstValue >> 4;
                if (secondValue >= 10) {
                    sb.append((char) (secondValue + 87));
                } else {
                    sb.append((char) (secondValue + 48));
                }
            }
        }
    }

    /**
     * Reads the first four bytes as a big-endian int, so the array needs at least 4 bytes. For
     * example, {0,0,1,2} gives 258.
     */
    public static int bytesToInt(byte[] bytes) {
        int addr = bytes[0] & 0xFF;
        for (int ix = 1; ix < 4; ++ix) {
            addr <<= 8;
            addr |= bytes[ix] & 0xFF;
        }
        return addr;
    }

    /**
     * Writes the int as four big-endian bytes, taking the top byte on each pass. For example,
     * 0x01020304 gives {1,2,3,4}.
     */
    public static byte[] htonl(int hostlong) {
        byte[] netlong = new byte[4];
        for (int i = 0; i < 4; i++) {
            netlong[i] = (byte) (hostlong >> 24);
            hostlong = hostlong << 8;
        }

        return netlong;
    }

    /**
     * 将字节数组转化为相应的对象
     */
    static public Object ByteToObject(byte[] bytes) {
        Object obj = null;
        try {
            // bytearray to object
            ByteArrayInputStream bi = new ByteArrayInputStream(bytes);
            ObjectInputStream oi = new ObjectInputStream(bi);

            obj = oi.readObject();
            bi.close();
            oi.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    public static byte[] convertToByteArray(Object obj) throws IOException {
        byte[] objByteArr = null;
        ObjectOutputStream out;
        // 将Object对象转换为byte[]
        ByteArrayOutputStream bos = new ByteArrayOutputStream(5000);
        out = new ObjectOutputStream(new BufferedOutputStream(bos));

        // The first flush pushes the stream header through the buffer. The final flush is needed
        // before toByteArray, because otherwise bytes still held in the BufferedOutputStream would
        // be left out.
        out.flush();
        out.writeObject(obj);
        out.flush();
        objByteArr = bos.toByteArray();
        out.close();

        return objByteArr;
    }

}
