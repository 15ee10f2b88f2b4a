// Stand-in for the pinch HTTP client: sends a request over HttpURLConnection; with a PEM
// certificate it trusts only that certificate, else the JVM's trust.
package com.localz.pinch.utils;

import com.localz.pinch.models.HttpRequest;
import com.localz.pinch.models.HttpResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class HttpUtil {
    private final String pemCertificate;

    public HttpUtil(String pemCertificate) {
        this.pemCertificate = pemCertificate;
    }

    public HttpResponse sendHttpRequest(HttpRequest request) throws IOException, CertificateException,
            NoSuchAlgorithmException, KeyStoreException, KeyManagementException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.endpoint).openConnection();
        if (connection instanceof HttpsURLConnection && pemCertificate != null && !pemCertificate.isEmpty()) {
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null, null);
            keyStore.setCertificateEntry("server", CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(pemCertificate.getBytes(StandardCharsets.US_ASCII))));
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust.init(keyStore);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trust.getTrustManagers(), null);
            ((HttpsURLConnection) connection).setSSLSocketFactory(sslContext.getSocketFactory());
        }
        connection.setRequestMethod(request.method.toUpperCase());
        HttpResponse response = new HttpResponse();
        response.statusCode = connection.getResponseCode();
        InputStream in = response.statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                body.write(buffer, 0, count);
            }
            in.close();
        }
        connection.disconnect();
        response.bodyString = body.toString("UTF-8");
        return response;
    }
}
