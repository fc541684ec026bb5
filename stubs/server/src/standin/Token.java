package standin;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** The token scheme of the app's native-lib (src/main/cpp/native-lib.c), mirrored. */
public final class Token {
    private Token() {
    }

    /** Hex of the 64-bit FNV-1a hash of the UTF-8 bytes. */
    public static String encKey(String s) {
        long h = 0xcbf29ce484222325L;
        for (byte b : s.getBytes(StandardCharsets.UTF_8)) {
            h ^= (b & 0xff);
            h *= 0x100000001b3L;
        }
        return String.format("%016x", h);
    }

    /** The reverse of the app's encVal (Base64 of the UTF-8 bytes). */
    public static String decVal(String enc) {
        return new String(Base64.getDecoder().decode(enc.trim()), StandardCharsets.UTF_8);
    }
}
