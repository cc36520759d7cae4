/*
 * Wraps the socket factory of a TLS SSLContext built from the given trust managers, and limits
 * every socket it creates to TLSv1.2, TLSv1.1 and TLSv1. Each createSocket overload delegates with
 * the same arguments and then passes the result through enableTLSOnSocket, while the cipher suite
 * queries delegate unchanged.
 */
package com.garbelix.wrapper.util.network;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class GPCSSLSocketFactory extends SSLSocketFactory {
    private SSLSocketFactory sslSocketFactory;

    public GPCSSLSocketFactory(TrustManager[] trustManagers) throws KeyManagementException, NoSuchAlgorithmException {
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Null key managers and a null random source let the installed security providers supply
        // their defaults.
        sslContext.init(null, trustManagers, null);
        sslSocketFactory = sslContext.getSocketFactory();
    }

    /**
     * The cast assumes the delegate returns an SSLSocket. Setting the protocols after creation
     * still takes effect because an SSLSocket does not handshake until its first I/O or
     * startHandshake. A protocol the socket does not support makes setEnabledProtocols throw
     * IllegalArgumentException.
     */
    private Socket enableTLSOnSocket(Socket socket) {
        ((SSLSocket) socket).setEnabledProtocols(new String[]{"TLSv1.2", "TLSv1.1", "TLSv1"});
        return socket;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return sslSocketFactory.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return sslSocketFactory.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket() throws IOException {
        // The unconnected socket gets its protocols before the caller connects it.
        return enableTLSOnSocket(sslSocketFactory.createSocket());
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        return enableTLSOnSocket(sslSocketFactory.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localAddress, int localPort) throws IOException, UnknownHostException {
        return enableTLSOnSocket(sslSocketFactory.createSocket(host, port, localAddress, localPort));
    }

    @Override
    public Socket createSocket(InetAddress address, int port) throws IOException {
        return enableTLSOnSocket(sslSocketFactory.createSocket(address, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
            throws IOException {
        return enableTLSOnSocket(sslSocketFactory.createSocket(address, port, localAddress, localPort));
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        // Layers over an existing socket. When autoClose is true, closing the result also closes
        // socket.
        return enableTLSOnSocket(sslSocketFactory.createSocket(socket, host, port, autoClose));
    }
}
