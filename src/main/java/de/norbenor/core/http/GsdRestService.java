/*
 * Wraps an already prepared HttpURLConnection handed over by GsdRestServiceFactory and reads its
 * response body as text. The connection is stored in the inherited httpConn field, so the base
 * class's status, error-body and disconnect methods work on the same connection.
 */
package de.norbenor.core.http;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class GsdRestService extends GsdServiceBase {

    private URL url;
    private JSONObject jsonParam;

    GsdRestService(HttpURLConnection conn) {
        this.url = null;
        this.jsonParam = null;

        this.httpConn = conn;
    }


    public HttpURLConnection getConnection() {
        return this.httpConn;
    }


    @Override
    public String getJsonString() {
        //Get Response
        BufferedReader rd = null;
        try {

            // Asking for the input stream sends the request if it has not run yet; the body is
            // decoded as UTF-8.
            rd = new BufferedReader(new InputStreamReader(this.httpConn.getInputStream(), StandardCharsets.UTF_8));

            String line;
            StringBuilder response = new StringBuilder();

            while ((line = rd.readLine()) != null) {
                // Lines are joined without line breaks, so a body of lines "a" and "b" comes back
                // as "ab".
                response.append(line);
            }
            rd.close();
            return response.toString();

        } catch (IOException e) {
            e.printStackTrace();

        } finally {
            // Covers the path where reading throws; closing an already closed BufferedReader has
            // no effect.
            this.closeQuietly(rd);
        }

        // Reached only after an IOException, which callers see as a null body.
        return null;
    }

    private void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

}
