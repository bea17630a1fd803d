/*
 * Wraps the socket factory of a TLS SSLContext built with the given trust managers. Every
 * createSocket variant delegates to it and then adjusts the new socket's enabled protocols before
 * returning it.
 */
package api.network;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public final class TlsSocketFactory extends SSLSocketFactory {
    public SSLSocketFactory delegate;

    public TlsSocketFactory(TrustManager[] trustManagers) throws KeyManagementException, NoSuchAlgorithmException {
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered; the trust managers decide which
        // servers are accepted.
        sslContext.init(null, trustManagers, new SecureRandom());
        this.delegate = sslContext.getSocketFactory();
    }

    /**
     * Keeps the socket's enabled TLS protocols and adds TLSv1.1 and TLSv1.2.
     *
     * @param socket target
     */
    public static void enableTlsProtocols(Socket socket) {
        if (socket == null || !(socket instanceof SSLSocket)) {
            return;
        }
        // Keeps only the enabled protocols whose names contain TLS in any case, which drops SSLv3,
        // for example, and then appends TLSv1.1 and TLSv1.2 if they are absent. An enabled list of
        // SSLv3 and TLSv1 becomes TLSv1, TLSv1.1 and TLSv1.2, and an already enabled TLSv1.3 is
        // kept.
        List<String> enabledProtocols = new ArrayList<>();
        SSLSocket sslSocket = (SSLSocket) socket;
        String[] supportedProtocols = sslSocket.getEnabledProtocols();
        for (String protocol : supportedProtocols) {
            if (protocol.toUpperCase().contains("TLS")) {
                enabledProtocols.add(protocol);
            }
        }
        if (!enabledProtocols.contains("TLSv1.1")) {
            enabledProtocols.add("TLSv1.1");
        }
        if (!enabledProtocols.contains("TLSv1.2")) {
            enabledProtocols.add("TLSv1.2");
        }
        String[] tlsProtocols = enabledProtocols.toArray(new String[enabledProtocols.size()]);
        for (String tlsProtocol : tlsProtocols) { }
        // setEnabledProtocols throws IllegalArgumentException if the socket does not support one
        // of the names.
        sslSocket.setEnabledProtocols(tlsProtocols);
    }

    /**
     * Cipher suites come straight from the wrapped factory; only the protocols are changed.
     */
    public String[] getDefaultCipherSuites() {
        return this.delegate.getDefaultCipherSuites();
    }

    public String[] getSupportedCipherSuites() {
        return this.delegate.getSupportedCipherSuites();
    }

    /**
     * Layers TLS over an existing socket. The protocols are set before the handshake, which starts
     * on first I/O or startHandshake, so the change applies to this connection.
     */
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        Socket socket = this.delegate.createSocket(s, host, port, autoClose);
        enableTlsProtocols(socket);
        return socket;
    }

    public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        Socket socket = this.delegate.createSocket(host, port);
        enableTlsProtocols(socket);
        return socket;
    }

    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException, UnknownHostException {
        Socket socket = this.delegate.createSocket(host, port, localHost, localPort);
        enableTlsProtocols(socket);
        return socket;
    }

    public Socket createSocket(InetAddress host, int port) throws IOException {
        Socket socket = this.delegate.createSocket(host, port);
        enableTlsProtocols(socket);
        return socket;
    }

    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        Socket socket = this.delegate.createSocket(address, port, localAddress, localPort);
        enableTlsProtocols(socket);
        return socket;
    }

    /**
     * An unconnected socket gets the same protocol setup now, before it connects.
     */
    public Socket createSocket() throws IOException {
        Socket socket = this.delegate.createSocket();
        enableTlsProtocols(socket);
        return socket;
    }
}
