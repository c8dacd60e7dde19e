/*
 * Stand-in for kObjects' Base64, which no registry serves: a lenient decoder handing on to
 * java.util.Base64. Decoding stops at the first '=', and characters outside the alphabet are
 * skipped.
 */
package org.kobjects.base64;

public class Base64 {

    public static byte[] decode(String data) {
        int end = data.indexOf('=');
        return java.util.Base64.getMimeDecoder().decode(end == -1 ? data : data.substring(0, end));
    }
}
