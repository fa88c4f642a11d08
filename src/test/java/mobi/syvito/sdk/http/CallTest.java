/*
 * Tests the HTTP classes against a single-connection listener on the loopback address. setUp
 * starts a thread that accepts one connection and records the request line and headers. It then
 * decodes a chunked body, if there is one, and writes the canned reply the test set. Each test
 * sets reply, builds a Request, and checks both what the listener recorded and what Response
 * reports.
 */
package mobi.syvito.sdk.http;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * What FormBody, Headers, Request and Call put on a connection, read by a listener on this machine.
 */
public class CallTest {
    /**
     * Port 0 lets the system pick a free port. With one accept per setUp, each test can make only
     * one call.
     */
    private ServerSocket server;
    private final List<String> requestLines = new ArrayList<>();
    private String requestBody;
    /**
     * Each test must set this before it calls execute, because the listener reads it only after
     * the request has arrived.
     */
    private String reply;

    @Before
    public void setUp() throws Exception {
        server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        new Thread() {
            @Override
            public void run() {
                try (Socket s = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
                    String line;
                    boolean chunked = false;
                    // Header lines are read up to the blank line that ends them; the request line
                    // is stored first, at index 0.
                    while ((line = in.readLine()) != null && !line.isEmpty()) {
                        requestLines.add(line);
                        chunked |= line.equalsIgnoreCase("Transfer-Encoding: chunked");
                    }
                    StringBuilder body = new StringBuilder();
                    // Without chunked transfer the loop never runs, and requestBody is "".
                    while (chunked) {
                        // Each chunk starts with its size in hex, and size 0 ends the body: "1f"
                        // means 31.
                        int size = Integer.parseInt(in.readLine().trim(), 16);
                        if (size == 0) {
                            break;
                        }
                        char[] buf = new char[size];
                        int read = 0;
                        // The size counts bytes but is read as chars, which match here because the
                        // url-encoded form is ASCII.
                        while (read < size) {
                            read += in.read(buf, read, size - read);
                        }
                        body.append(buf);
                        // This consumes the line break that follows each chunk's data.
                        in.readLine();
                    }
                    requestBody = body.toString();
                    OutputStream out = s.getOutputStream();
                    // The reply is written only after the headers and body are recorded, so they
                    // are in place once execute has read the response.
                    out.write(reply.getBytes("UTF-8"));
                    out.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @After
    public void tearDown() throws Exception {
        // Closing the socket also ends a listener still blocked in accept.
        server.close();
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getLocalPort() + path;
    }

    /**
     * Header names and values are compared without regard to case.
     */
    private boolean sent(String line) {
        for (String l : requestLines) {
            if (l.equalsIgnoreCase(line)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void postSendsHeadersAndAnOrderedUrlEncodedForm() throws Exception {
        reply = "HTTP/1.1 200 OK\r\nX-Reply: a\r\nContent-Type: application/json\r\nContent-Length: 11\r\n\r\n{\"ok\":true}";
        FormBody body = new FormBody();
        body.add("msg", "yelp: pizza & beer");
        body.add("tag", "1");
        body.add("tag", "");
        body.add("extra", null);
        Request request = new Request.Builder().url(url("/api/v2/message/search"))
                .addHeader("key1", "k1").addHeader("appId", "old").header("appId", "app")
                .post(body).build();

        Response response = new HttpClient().newCall(request).execute();

        assertEquals("POST /api/v2/message/search HTTP/1.1", requestLines.get(0));
        assertTrue(sent("key1: k1"));
        assertTrue(sent("appId: app"));
        assertTrue(!sent("appId: old"));
        assertTrue(sent("Content-Type: application/x-www-form-urlencoded; charset=UTF-8"));
        // ":" becomes %3A, "&" becomes %26 and spaces become "+". The repeated "tag" keys keep
        // their order, and both the empty and the null value are sent as "name=".
        assertEquals("msg=yelp%3A+pizza+%26+beer&tag=1&tag=&extra=", requestBody);
        assertEquals(200, response.getResponseCode());
        assertEquals("application/json", response.getContentType());
        assertEquals("{\"ok\":true}", response.body());
    }

    @Test
    public void getPutsTheFormInTheUrlAndAFailureHasNoBody() throws Exception {
        reply = "HTTP/1.1 404 Not Found\r\nContent-Length: 4\r\n\r\nnone";
        FormBody body = new FormBody();
        body.add("locale", "en_US");
        body.add("version", "1");
        // The url already ends in "?", and the form is appended after it as
        // "locale=en_US&version=1".
        Request request = new Request.Builder().url(url("/api/v2/menu/list?")).get(body).build();

        Response response = new HttpClient().newCall(request).execute();

        assertEquals("GET /api/v2/menu/list?locale=en_US&version=1 HTTP/1.1", requestLines.get(0));
        assertEquals(404, response.getResponseCode());
        assertEquals("Not Found", response.getMessage());
        // A 404 reply gives a null body even though it carried "none".
        assertNull(response.body());
        // An empty form yields null, not "".
        assertNull(new FormBody().getURLParamString());
    }
}
