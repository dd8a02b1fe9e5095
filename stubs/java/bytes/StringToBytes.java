package bytes;

import java.nio.charset.StandardCharsets;

/** Stand-in for Google Play services' string-to-bytes helper: the string's ISO-8859-1 bytes. */
public final class StringToBytes {
    private StringToBytes() {
    }

    public static byte[] convert(String s) {
        return s.getBytes(StandardCharsets.ISO_8859_1);
    }
}
