/*
 * Builds and sends a multipart/form-data POST request in stages. The constructor opens and
 * configures the connection. addFormField and addFilePart each append one part framed by the
 * boundary, and finish writes the closing boundary and sends the request. The body stream is
 * opened lazily by getWriter on the first part, so the extra request properties are applied at
 * that moment. Text goes through a PrintWriter in the given charset, while file bytes go straight
 * to the underlying stream. One hasFailed flag turns every later call into a no-op after the first
 * error.
 */
package de.norbenor.core.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends form fields and files as a multipart/form-data POST request.
 * Errors are logged only; the inherited getters then report no connection.
 */
public class GsdFileUploader extends GsdServiceBase {

    /**
     * Multipart headers and boundary lines must end in CR LF, so this is appended explicitly
     * rather than relying on the platform line separator.
     */
    private static final String LINE_FEED = "\r\n";

    /**
     * Taken from the current milliseconds at construction; the same value goes into the
     * Content-Type header and must frame every part written later.
     */
    private final String boundary;
    private final String charset;
    private final HashMap<String, String> requestProperties;
    /**
     * Raw body stream, set by getWriter; addFilePart writes file bytes here directly, so they
     * bypass the writer's charset encoding.
     */
    private OutputStream outputStream;
    private PrintWriter writer;
    /**
     * Set by any caught exception; once true every public method returns at once, so a broken
     * request is never completed or sent.
     */
    private boolean hasFailed;

    public GsdFileUploader(String requestURL, String charset, HashMap<String, String> requestProperties) {
        this.charset = charset;
        this.requestProperties = requestProperties;
        this.boundary = "----GsdBoundary" + System.currentTimeMillis();
        this.hasFailed = false;

        try {
            this.httpConn = (HttpURLConnection) new URL(requestURL).openConnection();
            this.httpConn.setUseCaches(false);
            this.httpConn.setDoOutput(true);
            this.httpConn.setDoInput(true);
            this.httpConn.setRequestMethod("POST");
            // The server splits the body on this boundary, so it must match the one written before
            // each part and at the end.
            this.httpConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + this.boundary);
        } catch (Exception e) {
            e.printStackTrace();
            this.httpConn = null;
            this.hasFailed = true;
        }
    }

    /**
     * Opens the request body on first use; request properties added until then are sent.
     */
    private PrintWriter getWriter() throws IOException {
        // Request properties must be set before getOutputStream connects, because
        // HttpURLConnection rejects setRequestProperty once connected.
        if (this.writer == null) {
            if (this.requestProperties != null) {
                for (Map.Entry<String, String> item : this.requestProperties.entrySet()) {
                    this.httpConn.setRequestProperty(item.getKey(), item.getValue());
                }
            }
            this.outputStream = this.httpConn.getOutputStream();
            // Autoflush only acts on println, printf and format, not on append, which is why each
            // method flushes explicitly.
            this.writer = new PrintWriter(new OutputStreamWriter(this.outputStream, this.charset), true);
        }
        return this.writer;
    }

    public void addFormField(String name, String value) {
        if (this.hasFailed) {
            return;
        }
        try {
            PrintWriter out = this.getWriter();
            out.append("--").append(this.boundary).append(LINE_FEED);
            out.append("Content-Disposition: form-data; name=\"").append(name).append("\"").append(LINE_FEED);
            out.append("Content-Type: text/plain; charset=").append(this.charset).append(LINE_FEED);
            out.append(LINE_FEED);
            // A null value is sent as an empty field rather than as the text "null".
            out.append(value == null ? "" : value).append(LINE_FEED);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
            this.hasFailed = true;
        }
    }

    /**
     * Adds a file; a null file is left out.
     */
    public void addFilePart(String fieldName, File uploadFile) {
        if (this.hasFailed || uploadFile == null) {
            return;
        }
        // The file is opened before any header is written, so a missing file fails here and no
        // half-written part reaches the body.
        try (InputStream inputStream = new FileInputStream(uploadFile)) {
            String fileName = uploadFile.getName();
            // Maps by file extension, e.g. "photo.jpg" gives "image/jpeg"; an unknown extension
            // falls back to the generic binary type below.
            String contentType = URLConnection.guessContentTypeFromName(fileName);
            if (contentType == null) {
                contentType = "application/octet-stream";
            }

            PrintWriter out = this.getWriter();
            out.append("--").append(this.boundary).append(LINE_FEED);
            out.append("Content-Disposition: form-data; name=\"").append(fieldName)
                    .append("\"; filename=\"").append(fileName).append("\"").append(LINE_FEED);
            out.append("Content-Type: ").append(contentType).append(LINE_FEED);
            out.append("Content-Transfer-Encoding: binary").append(LINE_FEED);
            out.append(LINE_FEED);
            // The writer must be flushed before raw bytes go to outputStream, or buffered header
            // text would land after the file content.
            out.flush();

            byte[] buffer = new byte[4096];
            int bytesRead;
            // Only bytesRead bytes of each 4 KB read are written, so the last partial chunk is not
            // padded.
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                this.outputStream.write(buffer, 0, bytesRead);
            }
            this.outputStream.flush();

            // This CR LF ends the file part before the next boundary line.
            out.append(LINE_FEED);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
            this.hasFailed = true;
        }
    }

    /**
     * Closes the body and sends the request; the reply is read with the inherited getters.
     */
    public void finish() {
        // After a failure nothing is sent, not even the closing boundary.
        if (this.hasFailed) {
            return;
        }
        try {
            // With no parts added, this opens the body and the request carries only the closing
            // boundary.
            PrintWriter out = this.getWriter();
            // The trailing "--" after the boundary marks the end of the whole multipart body.
            out.append("--").append(this.boundary).append("--").append(LINE_FEED);
            out.flush();
            out.close();
            // Closing the writer also closes the body stream; asking for the response code is what
            // completes the exchange and waits for the server's reply.
            this.httpConn.getResponseCode();
        } catch (Exception e) {
            e.printStackTrace();
            this.hasFailed = true;
        }
    }
}
