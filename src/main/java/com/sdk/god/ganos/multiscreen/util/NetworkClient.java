/*
 * The single shared instance holds the HTTP side of multi-screen pinging. buildUrl puts the client
 * id, JWT, session, request id, platform and signature into a query on the ping address. sendPing
 * only returns that URL, with the session blanked for a first ping, while sendEnd adds action=end
 * and POSTs it on a new thread. openConnection and openSecureConnection POST a form body through
 * post and leave the reply to the caller, who can read it with readStream. sign gives the SHA-256
 * hex digest that callers can pass as the signature.
 */
package com.sdk.god.ganos.multiscreen.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;

import com.sdk.god.ganos.multiscreen.Logger;

/**
 * Builds, signs and sends the ping and end requests of the screen server.
 */
public class NetworkClient {

    private static final NetworkClient instance = new NetworkClient();

    private NetworkClient() {
    }

    public static NetworkClient getInstance() {
        return instance;
    }

    /**
     * Lowercase hex SHA-256 of the UTF-8 text.
     */
    public String sign(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // The mask gives an int from 0 to 255, so each byte prints as exactly two hex
                // digits, for example -1 as ff and 10 as 0a; a 32-byte digest becomes 64
                // characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // Java requires every platform to provide SHA-256 and UTF-8, so these checked
            // exceptions are turned into an unchecked error.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The ping request URL: pingUrl (defaultUrl when pingUrl is empty) with the ping's fields as
     * its query. A first ping has an empty session.
     */
    public String sendPing(String clientId, String jwtToken, String pingUrl, String defaultUrl, boolean firstPing,
                           String session, int platform, String requestId, String signature) {
        try {
            // A first ping sends an empty session whatever session is passed; later pings send the
            // given one.
            return buildUrl(clientId, jwtToken, pingUrl, defaultUrl, firstPing ? "" : session, platform, requestId,
                    signature);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private String buildUrl(String clientId, String jwtToken, String pingUrl, String defaultUrl, String session,
                            int platform, String requestId, String signature) throws UnsupportedEncodingException {
        // A null or empty pingUrl falls back to defaultUrl, and the chosen base must not be null,
        // because contains is called on it next.
        String base = pingUrl == null || pingUrl.length() == 0 ? defaultUrl : pingUrl;
        return base + (base.contains("?") ? "&" : "?")
                + "clientId=" + URLEncoder.encode(clientId, "UTF-8")
                + "&jwtToken=" + URLEncoder.encode(jwtToken, "UTF-8")
                + "&session=" + URLEncoder.encode(session == null ? "" : session, "UTF-8")
                + "&requestId=" + URLEncoder.encode(requestId, "UTF-8")
                + "&platform=" + platform
                + "&signature=" + URLEncoder.encode(signature, "UTF-8");
    }

    /**
     * A connection that POSTs params as a form; the reply is read by the caller.
     */
    public HttpURLConnection openConnection(URL url, String params) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        post(connection, params);
        return connection;
    }

    /**
     * Same as openConnection, but the cast throws ClassCastException unless the URL opens an HTTPS
     * connection.
     */
    public HttpsURLConnection openSecureConnection(URL url, String params) throws IOException {
        HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
        post(connection, params);
        return connection;
    }

    private void post(HttpURLConnection connection, String params) throws IOException {
        byte[] body = params.getBytes("UTF-8");
        // Ten-second limits on connecting and on reading make a stalled server fail the call with
        // an IOException instead of blocking forever.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        connection.setDoOutput(true);
        // The fixed length is the UTF-8 byte count, not the character count, and it must be set
        // before getOutputStream is called.
        connection.setFixedLengthStreamingMode(body.length);
        OutputStream out = connection.getOutputStream();
        out.write(body);
        // Closing ends the body; the caller then reads the reply, for example through
        // getResponseCode or getInputStream.
        out.close();
    }

    /**
     * The whole text of the stream; "" for no stream.
     */
    public String readStream(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        // read returns -1 only at the end of the stream; each chunk is copied with its actual
        // count, which can be less than 4096.
        while ((count = in.read(buffer)) != -1) {
            text.write(buffer, 0, count);
        }
        // The stream passed in is closed here after it has been read fully.
        in.close();
        // Decoding once, after all bytes are in, keeps whole any multi-byte UTF-8 character that
        // was split across two reads.
        return text.toString("UTF-8");
    }

    /**
     * Sends the signed end request for the session off the calling thread.
     */
    public void sendEnd(String clientId, String jwtToken, String pingUrl, String defaultUrl, String session,
                        int platform, String requestId, String signature) throws UnsupportedEncodingException {
        // The URL is built on the calling thread, so an encoding failure reaches the caller; only
        // the network work moves to the new thread.
        final String url = buildUrl(clientId, jwtToken, pingUrl, defaultUrl, session, platform, requestId, signature)
                + "&action=end";
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL uri = new URL(url);
                    // The URL's own query is also sent as the form body, so the server gets the
                    // fields both in the address and in the body.
                    HttpURLConnection connection = openConnection(uri, uri.getQuery());
                    // Only the status code is logged; an IOException is logged by its message and
                    // never reaches the caller of sendEnd.
                    Logger.log("END " + connection.getResponseCode());
                    connection.disconnect();
                } catch (IOException e) {
                    Logger.log(e.getMessage());
                }
            }
        }).start();
    }
}
