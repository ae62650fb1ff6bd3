/*
 * Checks, for each HTTPComRequest.ComRequestType, that a request to a loopback server returns the
 * response body and then closes its side of the connection. The server socket accepts one pending
 * connection on a port the system picks. The request runs on its own thread through a FutureTask,
 * and the test answers by hand on the accepted socket.
 */
package com.belvivo.util;

import static org.junit.Assert.assertEquals;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HTTPComRequestTest {

    @Test
    public void postAndGetCloseTheirConnectionOnceAnswered() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("a", "1");
        for (HTTPComRequest.ComRequestType type : HTTPComRequest.ComRequestType.values()) {
            try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
                HTTPComRequest request = new HTTPComRequest(RuntimeEnvironment.getApplication(), type,
                        "http://127.0.0.1:" + server.getLocalPort() + "/x", params) {
                    @Override
                    public void onSuccess(SeqComUtil.ComResult result) {
                    }
                };
                // call.get yields whatever run returns, which must be the body; the type name in
                // the assertion tells which type failed.
                FutureTask<Object> call = new FutureTask<>(request::run);
                new Thread(call).start();
                try (Socket socket = server.accept()) {
                    socket.setSoTimeout(5000);
                    // Content-Length 2 marks where the body ends, so the client can finish without
                    // the server closing the socket. The reply is written before the request is
                    // read, and the socket buffers hold the request until then.
                    socket.getOutputStream().write(
                            "HTTP/1.1 200 OK\r\nContent-Length: 2\r\n\r\nok".getBytes(StandardCharsets.UTF_8));
                    assertEquals(type.name(), "ok", call.get(5, TimeUnit.SECONDS));
                    InputStream in = socket.getInputStream();
                    // The request, then the end of the stream: a read timeout here means the client kept it open.
                    while (in.read() != -1) {
                    }
                }
            }
        }
    }
}
