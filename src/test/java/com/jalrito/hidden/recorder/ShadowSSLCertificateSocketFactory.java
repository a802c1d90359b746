package com.jalrito.hidden.recorder;

import android.net.SSLCertificateSocketFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Collections;

import javax.net.ssl.SNIHostName;
import javax.net.ssl.SNIServerName;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Android's TLS socket factory wants the device's own Conscrypt, which Robolectric does not have:
 * this one makes the test JVM's TLS sockets instead (ACRA's https sender asks it for them).
 */
@Implements(SSLCertificateSocketFactory.class)
public class ShadowSSLCertificateSocketFactory {

    @Implementation
    protected Socket createSocket(InetAddress address, int port) throws IOException {
        return SSLSocketFactory.getDefault().createSocket(address, port);
    }

    @Implementation
    protected void setHostname(Socket socket, String hostName) {
        SSLParameters parameters = ((SSLSocket) socket).getSSLParameters();
        parameters.setServerNames(Collections.<SNIServerName>singletonList(new SNIHostName(hostName)));
        ((SSLSocket) socket).setSSLParameters(parameters);
    }
}
