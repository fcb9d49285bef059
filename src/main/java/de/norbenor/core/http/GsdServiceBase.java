/*
 * Shared response-reading layer over one HttpURLConnection that subclasses in this package assign
 * to httpConn. It reports the status code, decides whether the server answered, reads the normal
 * or the error body as UTF-8 text, and closes the connection. I/O failures are printed and turned
 * into fallback values (0, false or null) instead of being thrown.
 */
package de.norbenor.core.http;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

public abstract class GsdServiceBase {


    /**
     * Package-private so subclasses in this package can set it; stays null until one does.
     */
    HttpURLConnection httpConn;

    public GsdServiceBase(){

        this.httpConn = null;
    }

    public int getResponseCode() {

        try {
            return this.httpConn.getResponseCode();
        }catch(Exception e) {
            e.printStackTrace();
            // 0 is not a real HTTP code, so callers can tell a failed or missing connection from a
            // server answer.
            return 0;
        }
    }

    public boolean isServerConnected() {

        boolean isOnline = false;
        try {
           if(this.httpConn != null){
               int code = this.httpConn.getResponseCode();
               // Any answer below 500 counts as online, so 404 gives true while 503 or no answer
               // gives false.
               if (code < 500 )
                  isOnline = true;
           }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return isOnline;
    }

    public String getJsonString() {
        //Get Response
        BufferedReader rd = null  ;
        try {

            rd = new BufferedReader(new InputStreamReader(this.httpConn.getInputStream(), StandardCharsets.UTF_8));

            String line;
            StringBuilder response = new StringBuilder();

            while ((line = rd.readLine()) != null) {
                response.append(line);
            }
            rd.close();
            return response.toString();

        } catch (IOException e) {
            e.printStackTrace();

        } finally {
            this.closeQuietly(rd);
        }

        return null;
    }

    public String getErrorString() {

        //Get Response
        BufferedReader rd  = null  ;

        try {

            // The error stream carries the body of error answers such as 404 or 500, which
            // getInputStream does not return.
            rd = new BufferedReader(new InputStreamReader(this.httpConn.getErrorStream(), StandardCharsets.UTF_8));

            String line;
            StringBuilder response = new StringBuilder();
            while ((line = rd.readLine()) != null) {
                response.append(line);
            }
            rd.close();
            return response.toString();

        } catch (IOException e) {
            e.printStackTrace();

        } finally {
            this.closeQuietly(rd);
        }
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

    /**
     * Does nothing when no connection was set.
     */
    public void disconnect(){
        if(this.httpConn != null){
            this.httpConn.disconnect();
        }
    }
}
