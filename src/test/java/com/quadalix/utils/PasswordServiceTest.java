/*
 * Checks that PasswordService decodes what it encodes, and that its command-line entry point
 * prints the encoding of a line read from standard input.
 */
package com.quadalix.utils;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;

import org.junit.Test;

public class PasswordServiceTest {

    @Test
    public void decodeGivesBackTheEncodedTextAndEmptyForMalformedInput() {
        PasswordService service = PasswordService.getInstance();
        assertEquals("s3cret pässword", service.decode(service.encode("s3cret pässword")));
        // Malformed input gives an empty string rather than an exception.
        assertEquals("", service.decode("%%% not base64"));
    }

    @Test
    public void commandPrintsTheEncodingOfTheTypedLine() {
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Standard input and output are swapped for the call and restored in finally, so later
        // tests keep the console.
        try {
            System.setIn(new ByteArrayInputStream("quadalix\n".getBytes()));
            System.setOut(new PrintStream(printed, true));
            PasswordService.main(new String[] {"x"});
        } finally {
            System.setIn(in);
            System.setOut(out);
        }
        // The prompt and the encoded text share one line, followed by the platform line separator.
        assertEquals("Enter text to encrypt : cXVhZGFsaXg=" + System.lineSeparator(), printed.toString());
    }
}
