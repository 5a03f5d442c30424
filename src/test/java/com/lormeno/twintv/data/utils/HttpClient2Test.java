/*
 * Runs `HttpClient2` against a local `HttpServer` that either echoes the decoded value of the
 * `name` parameter or answers `/error` with status 500 and an error-code name as its body. The
 * server is started before each test on a free loopback port and stopped after it. The tests check
 * the encoding and round trip of a parameter, and the mapping of a server error to
 * `HandlerException`.
 */
package com.lormeno.twintv.data.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.lormeno.twintv.data2.handlers.ErrorCode;
import com.lormeno.twintv.data2.handlers.HandlerException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Parameters arrive decoded as they were given; a server error becomes the HandlerException of its code. */
public class HttpClient2Test {

    private HttpServer server;
    private String root;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, and `root` is built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String query = exchange.getRequestURI().getRawQuery();
                boolean error = exchange.getRequestURI().getPath().equals("/error");
                // The 6 skips the length of "&name=". `URLDecoder` turns "+" back into a space, so
                // the body is the value as it was given.
                byte[] body = (error ? "SecurityServiceException_InvalidSession" : URLDecoder.decode(query.substring(query.indexOf("&name=") + 6), "UTF-8")).getBytes("UTF-8");
                // Status 500 is what makes the client treat the body as an error code.
                exchange.sendResponseHeaders(error ? 500 : 200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        root = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // Zero means stopping without waiting for open exchanges to finish.
        server.stop(0);
    }

    @Test
    public void parameterIsEncodedAndArrivesIntact() throws IOException {
        String value = "a b&c=d/\u00e9";
        // Space becomes "+", the characters &, = and / are percent-escaped, and é becomes its two
        // UTF-8 bytes, %C3%A9.
        assertEquals("&name=a+b%26c%3Dd%2F%C3%A9", HttpClient2.urlParam("name", value));
        // The parameter follows `ACTION=x`, so the server finds it by the "&name=" marker.
        assertEquals(value, HttpClient2.httpGet(root + "/echo?ACTION=x" + HttpClient2.queryParam("name", value)));
    }

    @Test
    public void serverErrorBecomesHandlerExceptionWithItsCode() throws IOException {
        try {
            HttpClient2.fetch(root + "/error?ACTION=x");
            // Reached only when `fetch` did not throw.
            fail();
        } catch (HandlerException e) {
            assertEquals(ErrorCode.SecurityServiceException_InvalidSession, e.getErrorCode());
        }
    }
}
