/*
 * Checks that HttpFetcher returns whole bodies whether the test server sends a Content-Length or
 * streams the body in pieces without one, splits a body into fields, and throws IOException on an
 * answer other than 200.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.IOException;
import org.junit.Test;

/** HttpFetcher against the test server, with and without Content-Length. */
public class HttpFetcherTest {

    @Test
    public void readsWholeBodiesWithAndWithoutContentLength() throws Exception {
        Phone phone = Phone.start();
        StringBuilder body = new StringBuilder();
        while (body.length() < 1200)
            body.append("0123456789|");
        // The loop appends 11 characters at a time and stops at 1210, so the body is cut back to
        // exactly 1200.
        body.setLength(1200);
        phone.reply("/whole", body.toString());
        assertEquals(body.toString(), HttpFetcher.fetchText(phone.base + "/whole"));
        // A piece size of 300 makes the server send four chunks, 50 ms apart, with no
        // Content-Length.
        phone.reply("/pieces", body.toString(), 300);
        assertEquals(body.toString(), HttpFetcher.fetchText(phone.base + "/pieces"));
        // In the expected fields, the space before B is gone and the trailing bar leaves one empty
        // field.
        phone.reply("/fields", "A| B|", 2);
        assertArrayEquals(new String[] { "A", "B", "" }, HttpFetcher.fetchFields(phone.base + "/fields"));
        phone.reply("/empty", "");
        assertEquals("", HttpFetcher.fetchText(phone.base + "/empty"));
    }

    @Test(expected = IOException.class)
    public void answerOtherThanOkThrows() throws Exception {
        // No reply is ever set for /missing, so the server answers 404.
        HttpFetcher.fetchBytes(Phone.start().base + "/missing");
    }
}
