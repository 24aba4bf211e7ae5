/*
 * Runs the app's ApiProcess against a local HTTP handler that takes both its reply code and its
 * HTTP status from the request body, so each test picks the outcome by what it sends. The handler
 * keeps the last request's headers and body. The listener adds one line to heard per callback, and
 * send idles the main looper until a new line appears. The tests check which codes reach
 * getDataSuccess or onError, the headers sent, and that an expired-session reply logs the user
 * out.
 */
package masd.mobi.excar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import masd.mobi.excar.controller.StoredInfoData;
import masd.mobi.excar.interfaces.DataReturnListener;
import masd.mobi.excar.utils.ECSharePreferences;
import masd.mobi.excar.webservices.ApiProcess;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/**
 * ApiProcess, VolleyJSONAsyncTask and VolleyJSONRequest against a plain HTTP handler that answers
 * the reply envelope with the code the request body asks for.
 */
public class ApiProcessTest extends AppTestBase {
    private final Context app = RuntimeEnvironment.getApplication();
    private final List<String> heard = new ArrayList<>();
    private HttpServer http;
    /**
     * Written on the server's handler thread and read on the test thread, hence volatile.
     */
    private volatile Headers lastHeaders;
    private volatile String lastBody;
    private ApiProcess api;

    @Before
    public void startHandler() throws Exception {
        // Port 0 lets the system choose a free port; url() reads the port actually bound.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            lastHeaders = exchange.getRequestHeaders();
            try (Scanner s = new Scanner(exchange.getRequestBody(), "UTF-8")) {
                // The \A delimiter makes next() return the whole body as one token.
                lastBody = s.useDelimiter("\\A").next();
            }
            JSONObject asked;
            try {
                asked = new JSONObject(lastBody);
            } catch (Exception e) {
                throw new IOException(e);
            }
            // Echoes the asked code inside the envelope the app expects; a body of {"code":-4}
            // gets {"code":-4,"description":"d","response":{}} back.
            byte[] reply = ("{\"code\":" + asked.optInt("code") + ",\"description\":\"d\",\"response\":{}}").getBytes("UTF-8");
            // The status defaults to 200; asking for 500 makes the app see an HTTP failure instead
            // of an envelope.
            exchange.sendResponseHeaders(asked.optInt("status", 200), reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        http.start();
        api = new ApiProcess(app);
        api.setDataReturnListener(new DataReturnListener() {
            @Override
            public void getDataSuccess(String url, JSONObject result, String json, Object[] objects) {
                // Each success line holds the code, the call's first extra object, whether the
                // JSON handed back equals the body sent, and whether the url matches.
                heard.add("success " + result.optInt("code") + " " + objects[0] + " " + json.equals(lastBody) + " " + url.equals(url()));
            }

            @Override
            public void onError(JSONObject error) {
                // A null error prints as "null", which is what the HTTP-failure case expects.
                heard.add("error " + (error == null ? null : error.optInt("code")));
            }
        });
    }

    @After
    public void stopHandler() {
        http.stop(0);
    }

    private String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/api/v2.0/car/getList";
    }

    /** Sends one call through the app's ApiProcess and returns what its listener heard. */
    private String send(String body) throws Exception {
        int before = heard.size();
        api.callApi(1, url(), body, false, "tag");
        // Compares against the size taken before the call, so a line left by an earlier send is
        // not taken for this reply.
        idleUntil(() -> heard.size() > before);
        return heard.get(heard.size() - 1);
    }

    @Test
    public void replyCodesGoToSuccessOrError() throws Exception {
        // Success, data missing and object not active all reach getDataSuccess with the call's
        // body and extra objects.
        assertEquals("success 1 tag true true", send("{\"code\":1}"));
        assertEquals("success -3 tag true true", send("{\"code\":-3}"));
        assertEquals("success 2000 tag true true", send("{\"code\":2000}"));
        assertEquals("error -1", send("{\"code\":-1}"));
        assertEquals("error -4", send("{\"code\":-4}"));
        assertEquals("error 3000", send("{\"code\":3000}"));
        assertEquals("error 403", send("{\"code\":403}"));
        // An HTTP failure has no envelope to hand on.
        assertEquals("error null", send("{\"code\":1,\"status\":500}"));
        assertEquals("application/json; charset=utf-8", lastHeaders.getFirst("Content-Type"));
        // No session was stored in this test, so the request carries no sessionId header.
        assertNull(lastHeaders.getFirst("sessionId"));
    }

    @Test
    public void expiredSessionIsAnsweredThenLoggedOut() throws Exception {
        // The nanoTime suffix keeps this email apart from other accounts.
        signIn("expired-" + System.nanoTime() + "@example.com");
        String session = ECSharePreferences.getSession(app);
        int[] logouts = {0};
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                logouts[0]++;
            }
        }, new IntentFilter("logout"));

        assertEquals("success -11 tag true true", send("{\"code\":-11}"));
        // The expiring call still carried the session stored before it was built.
        assertEquals(session, lastHeaders.getFirst("sessionId"));
        // The logout triggered by -11 leaves nothing on screen to wait for, so settle gives it
        // time before its effects are checked.
        settle();
        assertEquals(1, logouts[0]);
        StoredInfoData stored = StoredInfoData.getInstance(app);
        assertFalse(stored.isLoggedIn());
        assertNull(stored.getUser());
        assertEquals(-1, ECSharePreferences.getAccountType(app));
        // The next call goes without the cleared session.
        send("{\"code\":1}");
        assertNull(lastHeaders.getFirst("sessionId"));
    }
}
