/*
 * Stand-in for the ksoap2 library, which no registry serves: the HTTPS transport to
 * https://host:port/file, on the platform's pooled (kept alive) connections.
 */
package org.ksoap2.transport;

public class KeepAliveHttpsTransportSE extends HttpTransportSE {

    public KeepAliveHttpsTransportSE(String host, int port, String file, int timeout) {
        super("https://" + host + ":" + port + file, timeout);
    }
}
