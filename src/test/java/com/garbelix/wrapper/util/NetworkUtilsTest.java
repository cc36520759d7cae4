/*
 * Tests small helpers: IPUtils turning a dotted IPv4 address into a long and back, the join done
 * by the collection Arrays.toString, and GPCSSLSocketFactory speaking TLS to a local server. The
 * TLS test makes a one-day RSA key pair with the JDK's keytool and serves it on a free port that
 * allows only TLSv1.2. A background thread sends back each byte it gets plus one.
 */
package com.garbelix.wrapper.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garbelix.wrapper.util.collection.Arrays;
import com.garbelix.wrapper.util.network.GPCSSLSocketFactory;
import com.garbelix.wrapper.util.network.IPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilsTest {

    @Test
    public void addressesAndArraysConvert() {
        // 192·2^24 + 168·2^16 + 1·2^8 + 1 = 3232235777.
        assertEquals(3232235777L, IPUtils.ipToLong("192.168.1.1"));
        assertEquals("192.168.1.1", IPUtils.longToIP(3232235777L));
        assertEquals("10.0.255.7", IPUtils.longToIP(IPUtils.ipToLong("10.0.255.7")));
        // Every element is followed by a comma, including the last; an empty array gives an empty
        // string.
        assertEquals("a,b,", Arrays.toString(new String[]{"a", "b"}));
        assertEquals("", Arrays.toString(new String[0]));
    }

    @Test
    public void socketFactoryTalksTlsWithTheProtocolsItEnables() throws Exception {
        File store = File.createTempFile("tls", ".p12");
        // Only the path is kept, so keytool creates the store itself.
        assertTrue(store.delete());
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "server",
                "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=localhost", "-validity", "1", "-storetype", "PKCS12",
                "-keystore", store.getPath(), "-storepass", "changeit", "-keypass", "changeit").redirectErrorStream(true).start();
        assertEquals(0, keytool.waitFor());
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "changeit".toCharArray());
        SSLContext serverContext = SSLContext.getInstance("TLS");
        serverContext.init(kmf.getKeyManagers(), null, null);
        // Port 0 lets the system pick a free port, which is read back with getLocalPort.
        try (SSLServerSocket server = (SSLServerSocket) serverContext.getServerSocketFactory().createServerSocket(0)) {
            server.setEnabledProtocols(new String[]{"TLSv1.2"});
            Thread accept = new Thread(() -> {
                try (SSLSocket peer = (SSLSocket) server.accept()) {
                    // Reads one byte and writes it back plus one, so the client's 41 returns as
                    // 42.
                    peer.getOutputStream().write(peer.getInputStream().read() + 1);
                } catch (Exception ignored) {
                }
            });
            accept.start();
            // Accepts any chain, so the self-signed certificate from keytool passes the handshake.
            TrustManager[] trustAll = {new X509TrustManager() {
                public void checkClientTrusted(X509Certificate[] chain, String authType) {}
                public void checkServerTrusted(X509Certificate[] chain, String authType) {}
                public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
            }};
            try (SSLSocket socket = (SSLSocket) new GPCSSLSocketFactory(trustAll).createSocket("127.0.0.1", server.getLocalPort())) {
                List<String> enabled = java.util.Arrays.asList(socket.getEnabledProtocols());
                // The factory's socket enables TLSv1.2 but not TLSv1.3, and the handshake settles
                // on TLSv1.2.
                assertTrue(enabled.contains("TLSv1.2"));
                assertFalse(enabled.contains("TLSv1.3"));
                socket.getOutputStream().write(41);
                assertEquals(42, socket.getInputStream().read());
                assertEquals("TLSv1.2", socket.getSession().getProtocol());
            }
            // Joined so the echo thread ends before the server socket closes.
            accept.join();
        }
    }
}
