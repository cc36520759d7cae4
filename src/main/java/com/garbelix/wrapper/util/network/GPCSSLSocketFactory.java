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

/**
 * Delegates to a TLS context built from the given trust managers. Every socket it returns is
 * limited to TLSv1.2, TLSv1.1 and TLSv1.
 */
public class GPCSSLSocketFactory extends SSLSocketFactory {
    private SSLSocketFactory sslSocketFactory;

    public GPCSSLSocketFactory(TrustManager[] trustManagers) throws KeyManagementException, NoSuchAlgorithmException {
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // With no key managers, no client certificate is offered. A null random means the default
        // source is used.
        sslContext.init(null, trustManagers, null);
        sslSocketFactory = sslContext.getSocketFactory();
    }

    /**
     * Assumes the delegate returns an SSLSocket. If the platform lacks one of these protocol
     * names, setEnabledProtocols throws IllegalArgumentException.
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
        // The socket is not yet connected. Setting the protocols before connect means the
        // handshake uses them.
        Socket socket = sslSocketFactory.createSocket();

        return enableTLSOnSocket(socket);
    }

    @Override
    public Socket createSocket(String s, int i) throws IOException, UnknownHostException {
        Socket socket = sslSocketFactory.createSocket(s, i);

        return enableTLSOnSocket(socket);
    }

    @Override
    public Socket createSocket(String s, int i, InetAddress inetAddress, int i1) throws IOException, UnknownHostException {
        Socket socket = sslSocketFactory.createSocket(s, i, inetAddress, i1);

        return enableTLSOnSocket(socket);
    }

    @Override
    public Socket createSocket(InetAddress inetAddress, int i) throws IOException {
        Socket socket = sslSocketFactory.createSocket(inetAddress, i);

        return enableTLSOnSocket(socket);
    }

    @Override
    public Socket createSocket(InetAddress inetAddress, int i, InetAddress inetAddress1, int i1)
            throws IOException {
        Socket socket = sslSocketFactory.createSocket(inetAddress, i, inetAddress1, i1);

        return enableTLSOnSocket(socket);
    }

    @Override
    public Socket createSocket(Socket socket, String s, int i, boolean b) throws IOException {
        // Layers over an existing socket. b is autoClose: when true, closing the result also
        // closes socket.
        Socket socket1 = sslSocketFactory.createSocket(socket, s, i, b);

        return enableTLSOnSocket(socket1);
    }
}
