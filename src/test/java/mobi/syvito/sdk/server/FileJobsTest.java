/*
 * Tests ghost texts and uploads end to end. A ghost search answers with a "/g/t/" link that
 * ParserRequest turns back into the text after the SDK has been restarted. An upload from a
 * content uri answers with a "/g/p/" link whose bytes HttpClient fetches unchanged.
 * TestSupport.await waits for each callback on the main thread.
 */
package mobi.syvito.sdk.server;

import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import mobi.syvito.sdk.MCHelper;
import mobi.syvito.sdk.ParserRequest;
import mobi.syvito.sdk.SearchRequest;
import mobi.syvito.sdk.TestSupport;
import mobi.syvito.sdk.UploadRequest;
import mobi.syvito.sdk.entity.MCResponse;
import mobi.syvito.sdk.http.HttpClient;
import mobi.syvito.sdk.http.Response;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Ghost texts and uploaded files: sent, returned as links, and read back by their link.
 */
@RunWith(RobolectricTestRunner.class)
public class FileJobsTest {

    @Before
    public void setUp() {
        TestSupport.init();
    }

    @Test
    public void ghostTextComesBackAsALinkThatAnotherDeviceReads() throws Exception {
        MCResponse sent = TestSupport.await(cb -> new SearchRequest.Builder().input("ghost:meet at noon")
                .callback(cb).build().search());
        // The answer's text body holds the link, not the text that was sent.
        String link = sent.getMsg().getTextBody();
        assertTrue(MCHelper.isGhostMessage(link));
        assertTrue(link.contains("/g/t/"));
        // the prefix alone reaches the server, which asks for a text
        assertEquals("missing msg", TestSupport.await(cb -> new SearchRequest.Builder().input("ghost")
                .callback(cb).build().search()).getErrorMsg());

        // The restart between sending and reading means the text has to come back through the
        // link.
        TestSupport.init();
        MCResponse read = TestSupport.await(cb -> new ParserRequest.Builder().input(link).callback(cb).build().parser());
        assertEquals("ghost", read.getMsg().getSearchType());
        // The display keyword gives back the original words.
        assertEquals("meet at noon", read.getMsg().getDisplayKeywordValue());

        // A link in the right form with an unknown id gives a response that is not OK.
        MCResponse unknown = TestSupport.await(cb -> new ParserRequest.Builder()
                .input("https://www.api-host.example/g/t/0123456789abcdef0123456789abcdef").callback(cb).build().parser());
        assertFalse(unknown.isOK());
    }

    @Test
    public void uploadedFileIsServedBackByItsLink() throws Exception {
        byte[] data = "not really a png".getBytes("UTF-8");
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // Robolectric's content resolver serves these bytes for the uri, so UploadRequest reads
        // them as it would a media file.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(uri, new ByteArrayInputStream(data));

        MCResponse uploaded = TestSupport.await(cb -> new UploadRequest(uri, "image/png", true, cb).upload());
        assertEquals("file", uploaded.getMsg().getSearchType());
        String link = uploaded.getMsg().getTextBody();
        // The link is passed as the failure message, so a wrong link is shown in the report.
        assertTrue(link, link.contains("/g/p/"));

        // newCall also accepts a plain url string.
        Response file = new HttpClient().newCall(link).execute();
        assertEquals(200, file.getResponseCode());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = file.byteStream();
        int b;
        // The stream is read one byte at a time until -1.
        while ((b = in.read()) != -1) {
            out.write(b);
        }
        // The response is closed only after the stream has been read completely.
        file.close();
        assertArrayEquals(data, out.toByteArray());
    }
}
