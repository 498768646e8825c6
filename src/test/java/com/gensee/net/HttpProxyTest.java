/*
 * Checks that HttpProxy reports each request exactly once to its IHttpResp: onResp for a complete
 * response, even one with an error status and an empty body, and onConnectErr alone for a body cut
 * off mid-chunk. A loopback ServerSocket serves one canned raw response on a background thread
 * while run() executes on the test thread. Each callback appends a "code:value" or "err:id" string
 * to calls, which the assertions compare whole.
 */
package com.gensee.net;

import static org.junit.Assert.assertEquals;

import com.gensee.dezhou.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** A request's answer reaches the caller once: as a result, or as a connection error. */
@RunWith(RobolectricTestRunner.class)
public class HttpProxyTest {
    /**
     * Because the whole list is compared, a missing callback and a doubled callback both fail the
     * test.
     */
    private final List<String> calls = new ArrayList<String>();

    /** Runs one GET against a loopback socket that writes the raw response and closes. */
    private void get(String rawResponse) throws Exception {
        // Port 0 lets the system choose a free port, and a backlog of 1 is enough for the single
        // connection.
        try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Thread t = new Thread(() -> {
                try (Socket s = ss.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                    // Reads header lines up to the blank line that ends the request, so the
                    // response is written only after the request has arrived.
                    while (!in.readLine().isEmpty()) {
                    }
                    s.getOutputStream().write(rawResponse.getBytes(StandardCharsets.UTF_8));
                } catch (Exception ignored) {
                }
            });
            t.start();
            // run() is called directly, so both callbacks happen on this thread before join
            // returns.
            new HttpProxy("http://127.0.0.1:" + ss.getLocalPort() + "/", new HttpProxy.IHttpResp() {
                @Override
                public void onResp(HttpResult result) {
                    calls.add(result.getResultCode() + ":" + result.getResultValue());
                }

                @Override
                public void onConnectErr(int errMsgId) {
                    calls.add("err:" + errMsgId);
                }
            }).run();
            // Waits for the server thread to write and close its socket before the listener closes
            // and the assertions run.
            t.join();
        }
    }

    @Test
    public void errorStatusWithoutBodyIsAnAnswer() throws Exception {
        get("HTTP/1.1 503 Service Unavailable\r\nContent-Length: 0\r\nConnection: close\r\n\r\n");
        // The value after the colon is empty because Content-Length is 0.
        assertEquals(List.of("503:"), calls);
    }

    @Test
    public void bodyBrokenOffIsOnlyAConnectionError() throws Exception {
        get("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\nConnection: close\r\n\r\n5\r\nhel");
        // The chunk declares 5 bytes but only 3 arrive before the socket closes, so no onResp may
        // appear next to the error.
        assertEquals(List.of("err:" + R.string.connect_req_connect_failure), calls);
    }
}
