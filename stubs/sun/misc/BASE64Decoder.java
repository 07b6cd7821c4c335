/*
 * Stand-in for the JDK 8 class sun.misc.BASE64Decoder, which later JDKs no longer have.
 * It holds only the member PasswordService calls and hands on to java.util.Base64; line breaks
 * in the input are skipped, any other character outside Base64 makes it throw.
 */
package sun.misc;

import java.io.IOException;
import java.util.Base64;

public class BASE64Decoder {

    public byte[] decodeBuffer(String text) throws IOException {
        try {
            return Base64.getDecoder().decode(text.replaceAll("[\r\n]", ""));
        } catch (IllegalArgumentException e) {
            throw new IOException(e.getMessage(), e);
        }
    }
}
