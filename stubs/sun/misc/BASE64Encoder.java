/*
 * Stand-in for the JDK 8 class sun.misc.BASE64Encoder, which later JDKs no longer have.
 * It holds only the member PasswordService calls and hands on to java.util.Base64.
 */
package sun.misc;

import java.util.Base64;

public class BASE64Encoder {

    public String encode(byte[] data) {
        return Base64.getMimeEncoder().encodeToString(data);
    }
}
