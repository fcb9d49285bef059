/*
 * Checks that ServiceTaskBase turns replies that hold no JSON object into a recorded error with no
 * response object, instead of throwing. Each case wraps a mocked HttpURLConnection in
 * GsdRestService and passes it through a task that only parses.
 */
package de.norbenor.core.http;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;

import de.norbenor.core.service.ServiceTaskBase;
import de.norbenor.core.vo.RestResponseBase;

/** ServiceTaskBase with replies that hold no JSON object: a failed call is recorded, nothing is thrown. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTaskBaseRepliesTest {

    @Test
    public void emptyOrHtmlReplyIsRecordedAsError() throws IOException {
        // Three failing shapes: 204 with an empty body, 200 with an HTML page, and 500 where the
        // body stream throws and only the error stream holds HTML.
        assertFailed(reply(204, "", null));
        assertFailed(reply(200, "<html><body>Wartungsarbeiten</body></html>", null));
        assertFailed(reply(500, null, "<html><body>Internal Server Error</body></html>"));
    }

    private static GsdRestService reply(int code, String body, String errorBody) throws IOException {
        HttpURLConnection conn = mock(HttpURLConnection.class);
        when(conn.getResponseCode()).thenReturn(code);
        if (body != null) {
            when(conn.getInputStream()).thenReturn(new ByteArrayInputStream(body.getBytes(UTF_8)));
        } else {
            // A real HttpURLConnection throws on getInputStream for error codes, so the mock does
            // the same when no body is given.
            when(conn.getInputStream()).thenThrow(new IOException("HTTP " + code));
        }
        when(conn.getErrorStream()).thenReturn(errorBody == null ? null : new ByteArrayInputStream(errorBody.getBytes(UTF_8)));
        return new GsdRestService(conn);
    }

    private static void assertFailed(GsdServiceBase reply) {
        ServiceTaskBase<RestResponseBase> task = new ServiceTaskBase<RestResponseBase>() {
            @Override
            protected RestResponseBase doInBackground(String... strings) {
                return null;
            }
        };
        // Only parsing is exercised here; doInBackground is never called.
        task.setRestServiceResponse(reply, RestResponseBase.class);
        assertTrue(task.isServiceHadErrors());
        assertNull(task.getRestResponse());
    }
}
