/*
 * Runs the signed ping exchange with the server and tracks whether the client is locked.
 * PingManager's timer calls tick, which calls ping immediately while firstPing is set, or else
 * once the interval has nearly elapsed. ping claims the pending flag and runs the request on a new
 * thread. That thread signs clientId, token, request id, platform 2 and session, then checks the
 * server's signature on the reply. Each outcome updates the shared fields (session, failCount,
 * firstPing, pending, message) and is reported through sendState, while setUsePing and reset
 * return everything to first-ping mode.
 */
package com.sdk.god.ganos.multiscreen;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

import com.sdk.god.ganos.multiscreen.util.NetworkClient;

public class PingClient {

    /**
     * Singleton
     */

    private static PingClient instance = new PingClient();

    /**
     * Set by PingManager.setMultiScreenListener and handed to StateDispatcher with every report.
     */
    private PingCallback listener;

    /**
     * Seconds between pings as set by setInterval; zero or less makes tick use 28.
     */
    private int pingInterval = 0;
    /**
     * Millisecond time of the last ping attempt or reset, from which tick measures elapsed time.
     */
    private long lastPingTime = 0L;
    private long elapsedTime = 0L;
    private long lockStartTime = 0L;

    /**
     * Incremented on each attempt and cleared by a verified 200 reply, unlock or reset; the fourth
     * uncleared attempt locks before sending.
     */
    private int failCount = 0;

    private boolean usePing = false;

    private String pingUrl = null;

    /**
     * Server-issued session sent with every non-first ping; null after reset until a reply stores
     * one.
     */
    private volatile String session = null;

    /**
     * Text copied into each state report; holds the server's message after a 401 and is cleared by
     * most other outcomes.
     */
    private String message = null;

    /**
     * While true, tick pings on every call and the request carries an empty session.
     */
    private volatile boolean firstPing = true;
    /**
     * True while a request is in flight, so a further tick returns without starting a second one.
     */
    private volatile boolean pending = false;
    private boolean locked = false;

    /**
     * Fresh millisecond timestamp string for each ping or end request, included in its signature.
     */
    private String requestId = null;
    private String signature = null;
    private String serverSignature = null;

    private String jwtToken = null;
    private String clientId = null;
    private boolean ready = false;
    /**
     * Last interval the server returned in an https reply; copied into every later PingMessage and
     * part of the reply signature check.
     */
    int serverInterval = 0;

    private PingClient() {
        // Starts the instance in first-ping mode with the elapsed-time clock at construction time.
        reset();
    }

    public static PingClient getInstance() {
        return instance;
    }

    /**
     * Maps the state to its MultiScreenSDK code and display name; every PingState value has a
     * case. Both go out with the current message and serverInterval, as a JSON string and as a
     * PingMessage.
     */
    private void sendState(PingState ping_state) {

        int status = 0;
        String status_name = "";

        switch (ping_state) {

            case NONE:
                status = MultiScreenSDK.CODE_NONE;
                status_name = "None";
                break;

            case START_PING:
                status = MultiScreenSDK.CODE_STARTPING;
                status_name = "StartPing";
                break;

            case PING:
                status = MultiScreenSDK.CODE_PING;
                status_name = "DoPing";
                break;

            case LOCK:
                status = MultiScreenSDK.CODE_LOCK;
                status_name = "Lock";
                break;

            case UNLOCK:
                status = MultiScreenSDK.CODE_UNLOCK;
                status_name = "UnLock";
                break;

            case END_PING:
                status = MultiScreenSDK.CODE_ENDPING;
                status_name = "EndPing";
                break;

            case STOP_PING:
                status = MultiScreenSDK.CODE_STOPPING;
                status_name = "StopPing";
                break;
            case RESET_PING:
                status = MultiScreenSDK.CODE_RESET_PING;
                status_name = "ResetPing";
                break;
            case CHANGE_TIME:
                status = MultiScreenSDK.CODE_CHANGE_TIME;
                status_name = "ChangeTime";
                break;

        }


        String json = "";
        PingMessage pingState = new PingMessage();
        JSONObject jsonObject = new JSONObject();

        // If building the JSON throws, json stays empty and the PingMessage setters are skipped,
        // yet the dispatch below still runs.
        try {
            jsonObject.put("status", status);
            jsonObject.put("statusName", status_name);
            jsonObject.put("message", message);

            json = jsonObject.toString();

            pingState.setMessage(message);
            pingState.setStatus(status);
            pingState.setStatusName(status_name);
            pingState.setInterval(serverInterval);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        StateDispatcher.getInstance().dispatch(json,pingState,pingState,listener);

    }


    /**
     * NetworkClient assembles the ping URL from the credentials, the base ping URL, a fixed host,
     * firstPing, session, platform 2, the request id and the given signature.
     */
    private String buildUrl(String sig) {

        Logger.log(sig);

        return NetworkClient.getInstance().sendPing(getClientId(), getJwtToken(), pingUrl,
                "https://screen.example:4443",
              firstPing, session, 2, requestId, sig);
    }


    /**
     * Clears session, request data, message and the failure count, and restarts the elapsed-time
     * clock so the next interval counts from now. Credentials, URL, interval and listener are
     * kept.
     */
    private void reset() {
        lastPingTime = System.currentTimeMillis();
        firstPing = true;
        pending = false;
        locked = false;
        session = null;
        message = null;
        failCount = 0;
        requestId = null;
        signature = null;
        serverSignature = null;
    }



    /**
     * pending is set and the attempt counted on the calling thread before the worker starts, so a
     * tick that arrives during the request is turned away.
     */
    private void ping() {

        if (pending || !isReady()) {
            return;
        }

        pending = true;
        failCount++;

        // Example: three attempts with no clearing reply leave failCount at 3; the fourth makes it
        // 4 and locks, which also sets firstPing, so this request goes out as a start ping.
        if (failCount > 3) {
            lock();
        }

        lastPingTime = System.currentTimeMillis();

        new Thread(new Runnable() {
            @Override
            public void run() {

                // Every attempt is reported before the request is made, as START_PING on a first
                // ping and PING otherwise.
                sendState(firstPing ? PingState.START_PING : PingState.PING);

                if (firstPing) {

                    lockStartTime = System.currentTimeMillis();
                }

                // firstPing is changed below and by lock or reset during the request, so the
                // outcome handling uses this captured value.
                boolean isFirst = firstPing;


                try {

                    requestId = System.currentTimeMillis() + "";

                    // A first ping signs an empty session; later pings sign the stored one.
                    String sessionValue = firstPing ? "" : session;


                    // The fields are joined with $ in the same order they appear in the query
                    // string, followed by a fixed suffix.
                    signature = NetworkClient.getInstance()
                            .sign(getClientId() + "$" + getJwtToken() + "$" + requestId + "$" + 2 + "$" + sessionValue + "$SIGNATURE_SECRET");

                    String url = buildUrl(signature);

                    // Parameters are URL-encoded as UTF-8 and handed to the connection helper
                    // together with the URL; a first ping sends an empty session value.
                    String queryParams = "clientId=" + URLEncoder.encode(getClientId(), "UTF-8") + "&jwtToken=" + URLEncoder.encode(getJwtToken(), "UTF-8");
                    if (firstPing) {
                        queryParams += "&session=";
                    } else {
                        queryParams += "&session=" + URLEncoder.encode(session, "UTF-8");
                    }

                    queryParams += "&requestId=" + URLEncoder.encode(requestId, "UTF-8");
                    queryParams += "&platform=" + 2;
                    queryParams += "&signature=" + URLEncoder.encode(signature, "UTF-8");

                    // the token is kept out of the log
                    Logger.log(queryParams.replace("jwtToken=" + URLEncoder.encode(getJwtToken(), "UTF-8"), "jwtToken=***"));

                    URL uri = new URL(url);
                    HttpsURLConnection httpsURLConnection = null;
                    HttpURLConnection httpURLConnection = null;

                    // The scheme chooses the exchange. https expects an ec field in the body and
                    // signs ec, interval, session and requestId; plain http reads screenSession
                    // and signs only session and requestId. Any other scheme ends the session.
                    if (url.startsWith("https")) {
                        httpsURLConnection = NetworkClient.getInstance().openSecureConnection(uri, queryParams);
                        httpsURLConnection.connect();
                        // Once connected, pending is released and the session counts as started
                        // before the response code is read; a non-200 status on a first attempt
                        // restores firstPing below.
                        pending = false;

                        if (firstPing) {
                            firstPing = false;
                        }
                        int code = httpsURLConnection.getResponseCode();

                        switch (code) {
                            case 200:

                                try {
                                    JSONObject jsonObject = new JSONObject(NetworkClient.getInstance().readStream(httpsURLConnection.getInputStream()));
                                    // These locals shadow the fields; the reply's session reaches
                                    // the field only when the signature matches and ec is 200.
                                    String session = jsonObject.getString("session");
                                    String signature = jsonObject.getString("signature");
                                    String requestId = jsonObject.getString("requestId");
                                    int ec = jsonObject.getInt("ec");

                                    // interval is optional. When present it replaces
                                    // serverInterval and triggers a CHANGE_TIME report, which
                                    // PingManager uses to reschedule; when absent, the previous
                                    // value stays and still goes into the signature.
                                    try {
                                        serverInterval = jsonObject.getInt("interval");
                                        sendState(PingState.CHANGE_TIME);
                                    } catch (Exception ignored) {

                                    }


                                    // Example: ec 200 and interval 30 give the string 200$30$,
                                    // then the session, $, the requestId and the fixed suffix; it
                                    // must equal the signature from the reply.
                                    serverSignature = NetworkClient.getInstance().sign(ec + "$" + serverInterval + "$" +
                                            session +
                                        "$" +
                                            requestId + "$" + "SIGNATURE_SECRET");

                                    Logger.log("SIGNATURE_CUSTOM:"+serverSignature);

                                    Logger.log("Signature-server:" + signature + "---" + requestId + "---" + isFirst + "count:" + failCount);

                                    if (serverSignature.equals(signature)) {

                                        // ec is the server's own status inside the HTTP 200 body.
                                        switch (ec) {
                                            case 200:


                                                try {
                                                    message = "";
                                                    pending = false;
                                                    firstPing = false;
                                                    failCount = 0;
                                                    PingClient.this.session = session;

                                                    // Every verified non-first reply reports UNLOCK,
                                                    // which clears PingManager's active flag; a verified
                                                    // first reply only stores the session.
                                                    if (!isFirst) {
                                                        unlock();

                                                    }

                                                } catch (Exception e) {
                                                    lock();
                                                    Logger.log(e.getMessage());
                                                }

                                                break;


                                            // The server's message travels in the LOCK report.
                                            case 401:

                                                message = jsonObject.getString("message");

                                                lock();

                                                break;

                                            // Resets and reports STOP_PING, on which PingManager
                                            // runs its stop.
                                            case 402:
                                                message = "";
                                                reset();
                                                sendState(PingState.STOP_PING);

                                                break;

                                            // Resets and reports RESET_PING, on which PingManager
                                            // restarts its loop from a new start ping.
                                            case 405:
                                                message = "";
                                                reset();
                                                sendState(PingState.RESET_PING);

                                                break;

                                            // Other ec values only clear the message: the session
                                            // stays and failCount keeps counting.
                                            default:

                                                message = "";

                                                break;

                                        }


                                    } else {
                                        lock();
                                    }

                                } catch (Exception e) {
                                    // A malformed body or a missing session, signature, requestId
                                    // or ec field ends up here and locks.
                                    lock();
                                    Logger.log(e.getMessage());
                                }

                                break;
                            // A non-200 HTTP status changes nothing else, except that a first
                            // attempt stays a first ping for the next tick.
                            default:
                                message = "";

                                if (isFirst) {
                                    firstPing = true;
                                }

                                break;
                        }

                    }

                    else if(url.startsWith("http")){
                        
                        // In this exchange any HTTP 200 clears pending, firstPing and failCount
                        // before the body is read, whatever the signature turns out to be.
                        httpURLConnection = NetworkClient.getInstance().openConnection(uri, queryParams);
                        httpURLConnection.connect();

                        Logger.log("CODE"+httpURLConnection.getResponseCode());

                        int code = httpURLConnection.getResponseCode();
                        switch (code) {
                            case 200:

                                message = "";
                                pending = false;
                                firstPing = false;
                                failCount = 0;

                                JSONObject jsonObject = null;
                                try {
                                    jsonObject = new JSONObject(NetworkClient.getInstance().readStream(httpURLConnection.getInputStream()));
                                }
                                catch (JSONException e){
                                    Logger.log(e.getMessage());

                                }
                                try {
                                    // Here the reply's session is stored before the signature is
                                    // compared.
                                    String session = jsonObject.getString("screenSession");
                                    String signature = jsonObject.getString("signature");
                                    String requestId = jsonObject.getString("requestId");


                                    // Only session and requestId are signed in this form, joined
                                    // with $ and followed by the same fixed suffix.
                                    serverSignature = NetworkClient.getInstance().sign(session  + "$" +
                                            requestId + "$" + "SIGNATURE_SECRET");

                                    Logger.log("Signature-server:" + signature + "---" + requestId + ":" + serverSignature + "---" + isFirst+ "count:" + failCount);

                                    PingClient.this.session = session;

                                    if (serverSignature.equals(signature)) {
                                        if (!isFirst) {
                                            unlock();

                                        }
                                    } else {
                                        lock();
                                    }

                                }

                                catch (Exception e) {
                                    Logger.log(e.getMessage());
                                }
                                break;
                            case 401:
                                // The error body becomes the message carried in the LOCK report.
                                message = NetworkClient.getInstance().readStream(httpURLConnection.getErrorStream());
                                lock();
                                break;
                            case 402:
                                // reset runs first and clears the message, which is then replaced
                                // by the error body carried in the STOP_PING report.
                                reset();
                                message = NetworkClient.getInstance().readStream(httpURLConnection.getErrorStream());
                                sendState(PingState.STOP_PING);
                                break;
                            // Other codes release pending so that the next tick pings again.
                            default:

                                message = "";
                                pending = false;

                                break;
                        }

                    }
                    else{

                        // A URL with neither scheme resets the client and reports END_PING.
                        endSession();
                        pending = false;
                        if (isFirst) {
                            firstPing = true;
                        }

                    }
                } catch (Exception e) {
                    // Encoding, connection or read failures release pending so the next tick tries
                    // again, and a failed first attempt remains a first attempt.
                    e.printStackTrace();

                    if(isFirst)
                    {

                        firstPing = true;
                    }

                    pending = false;
                }


            }
        }).start();


    }

    /**
     * Releases pending and returns to first-ping mode, then reports LOCK. PingManager stops its
     * loop on LOCK, so the next start ping waits until start is called again.
     */
    private void lock() {
        pending = false;
        firstPing = true;
        locked = true;

        sendState(PingState.LOCK);
    }

    /**
     * Clears the failure count and the lock flag, then reports UNLOCK.
     */
    private void unlock() {
        failCount = 0;
        locked = false;

        sendState(PingState.UNLOCK);
    }


    /**
     * Needs a token, a client id, a ping URL and usePing true.
     */
    private boolean isReady() {
        return this.jwtToken != null && usePing && pingUrl != null&&clientId!=null;
    }


    /**
     * Seconds; PingManager passes in the interval the server returned.
     */
    public void setInterval(int interval) {
        this.pingInterval = interval;
    }

    public void setListener(PingCallback listener) {
        this.listener = listener;


    }

    public void setPingUrl(String url) {
        pingUrl = url;
    }

    /**
     * Turning ping on or off also resets, so the next ping is always a start ping.
     */
    public void setUsePing(boolean ping) {
        usePing = ping;
        reset();

    }


    /**
     * Runs on each PingManager timer firing. With ping off it only resets. While firstPing is set
     * it pings on every call. Otherwise it pings once elapsed time reaches the interval less half
     * a second: with 28 s and 27.6 s elapsed, 27600 >= 27500, so it pings.
     */
    public void tick() {

        if (!usePing) {
            reset();
            return;
        }

        elapsedTime = System.currentTimeMillis() - lastPingTime;

        int interval = pingInterval > 0 ? pingInterval : 28;

        if (firstPing) {
            ping();
        } else {
            Logger.log("DELTA TIME"+elapsedTime);
            if (elapsedTime >= interval * 1000 - 500) {

                ping();
            }

        }


    }


    public void setJwtToken(String jwtToken) {
        this.jwtToken = jwtToken;
    }

    /**
     * Resets to first-ping mode and reports END_PING; ping calls it when the URL has an
     * unsupported scheme.
     */
    void endSession()  {



        reset();
        sendState(PingState.END_PING);

    }

    public void setClientId(String clientId) {

        this.clientId = clientId;
    }


    public String getJwtToken() {
        return this.jwtToken;
    }

    public String getClientId() {
        return this.clientId;
    }

    /**
     * Acts only after a session has started and while the settings are complete. It reports
     * END_PING, signs a fresh request id with the stored session in the same form as a ping, and
     * calls NetworkClient.sendEnd on the calling thread. Local state is left unchanged.
     */
    public void stop() {

        if (!firstPing && isReady()) {

            sendState(PingState.END_PING);

            requestId = System.currentTimeMillis() + "";

            signature = NetworkClient.getInstance()
                    .sign(clientId + "$" + jwtToken + "$" + requestId + "$" + 2 + "$" + session + "$SIGNATURE_SECRET");

            try {
                NetworkClient.getInstance().sendEnd(getClientId(),getJwtToken(),pingUrl,"https://screen.example:4443",session
                ,2,requestId,signature);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }


    }
}
