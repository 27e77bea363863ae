/*
 * Recovers a display name from the part of a sender id before its first underscore.
 */
package garvavik.im.utils;

import java.net.URLDecoder;

public class NameFormat {
    public static String format(String sender) {
        // Hyphens become percent signs before decoding, so "ab-20c_x" gives "ab c". With no
        // underscore, indexOf returns -1 and substring throws.
        return URLDecoder.decode(sender.substring(0, sender.indexOf("_")).replace("-", "%"));
    }
}
