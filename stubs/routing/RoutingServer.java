/*
 * A stand-in routing server (no routing server can be had here), on loopback only:
 * GET /route?from=lat,lon&to=lat,lon answers an L-shaped route, one "lat,lon" line per point.
 * Run: java stubs/routing/RoutingServer.java 8989
 */
package org.l6n.myspeed.routing;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class RoutingServer {

    /** Starts on pPort (0: a free port, see getAddress().getPort()). */
    public static HttpServer start(int pPort) throws IOException {
        final HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), pPort), 0);
        server.createContext("/route", pExchange -> {
            // from=a,b&to=c,d -> [from, a, b, to, c, d]
            final String[] p = pExchange.getRequestURI().getQuery().split("[=&,]");
            final byte[] body = (p[1] + "," + p[2] + "\n" + p[1] + "," + p[5] + "\n"
                    + p[4] + "," + p[5] + "\n").getBytes("UTF-8");
            pExchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = pExchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] pArgs) throws IOException {
        start(Integer.parseInt(pArgs[0]));
    }
}
