/*
 * Configures process-wide HTTPS defaults from app assets: it reads one X.509 CA certificate into
 * an in-memory key store, builds trust managers from it, and installs a TLS socket factory and a
 * hostname verifier on HttpsURLConnection. It also loads a PKCS12 client key store using the given
 * password. Every checked exception can only arise before either default is set, and each is
 * caught and printed, so any such failure leaves both defaults unchanged.
 */
package com.weldevel.base.utils.http;

import android.content.Context;

import com.weldevel.base.utils.Log;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;

public class SslUtils {
    private static final String TAG = "SslUtils";
    /**
     * Because it replaces the defaults for every HttpsURLConnection created afterwards, it has to
     * run before those connections are opened. A null passwd makes toCharArray throw a
     * NullPointerException, which is not among the caught types and propagates.
     */
    static void initSsl(Context con,String certificateName,String keystoreName,String passwd){
        try {
            // 从assets读取CA证书
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            BufferedInputStream bis = new BufferedInputStream(con.getResources().getAssets().open(certificateName));
            Certificate Ca;
            try {
                Ca = certificateFactory.generateCertificate(bis);
            } finally {
                // Closing in finally releases the asset stream even when parsing the certificate
                // fails.
                bis.close();
            }
            // 生成证书库
            String keyStoreType = KeyStore.getDefaultType(); // 返回默认的keystore类型
            KeyStore keyStore = KeyStore.getInstance(keyStoreType); // 生成带类型的keystore
            // Loading with a null stream and password gives an empty store that holds only the CA
            // entry added next, so the trust managers built from it accept only chains leading to
            // that certificate.
            keyStore.load(null, null); // 初始化一个空的keystore
            keyStore.setCertificateEntry("ca", Ca); // 对keystore设置证书
            Log.i(TAG,"ca=" + ((X509Certificate) Ca).getSubjectDN());
            // 生成TrustManagerFactory
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmFactory = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmFactory.init(keyStore);
            //生成KeyManagerFactory
            KeyStore clientStore = KeyStore.getInstance("PKCS12");
            BufferedInputStream kin = new BufferedInputStream(con.getResources().getAssets().open(keystoreName));

            try {
                clientStore.load(kin, passwd.toCharArray());
            } finally {
                kin.close();
            }
            KeyManagerFactory keyManagerFactory= KeyManagerFactory.getInstance("X509");
            keyManagerFactory.init(clientStore, passwd.toCharArray());
            // 生成SSL Context，只使用信任的CA，不带客户端证书
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null,tmFactory.getTrustManagers(), null);
            // 设置SSL工厂
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
            // 设置hostnameverifier
            HttpsURLConnection.setDefaultHostnameVerifier(new MyHostnameVerifier());
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnrecoverableKeyException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
    }
    static class MyHostnameVerifier implements HostnameVerifier {
        /**
         * Captured when the verifier is constructed, which happens before
         * setDefaultHostnameVerifier runs, so it holds the previous default and verify simply
         * delegates to it.
         */
        private final HostnameVerifier delegate = HttpsURLConnection.getDefaultHostnameVerifier();

        @Override
        public boolean verify(String hostname, SSLSession session) {
            return delegate.verify(hostname, session);
        }
    }
}
