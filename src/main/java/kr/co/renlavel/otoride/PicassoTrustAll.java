package kr.co.renlavel.otoride;

import android.content.Context;
import android.net.Uri;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.UrlConnectionDownloader;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import kr.co.renlavel.otoride.util.LOG;

/**
 * 모든 TLS 인증서와 호스트 이름을 신뢰하는 Picasso (차량 이미지 서버의 인증서 검사를 하지 않는다).
 */
public class PicassoTrustAll {
    private static Picasso mInstance = null;

    private PicassoTrustAll() {
    }

    public static synchronized Picasso getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new Picasso.Builder(context)
                    .downloader(new TrustAllDownloader(context))
                    .build();
        }
        return mInstance;
    }

    private static class TrustAllDownloader extends UrlConnectionDownloader {
        private final SSLSocketFactory sslSocketFactory;
        private final HostnameVerifier hostnameVerifier = new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return true;
            }
        };

        TrustAllDownloader(Context context) {
            super(context);
            SSLSocketFactory factory = null;
            try {
                TrustManager[] trustAllCerts = new TrustManager[]{new X509TrustManager() {
                    @Override
                    public void checkClientTrusted(X509Certificate[] chain, String authType) {
                    }

                    @Override
                    public void checkServerTrusted(X509Certificate[] chain, String authType) {
                    }

                    @Override
                    public X509Certificate[] getAcceptedIssuers() {
                        return new X509Certificate[0];
                    }
                }};
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, trustAllCerts, new java.security.SecureRandom());
                factory = sslContext.getSocketFactory();
            } catch (Exception e) {
                LOG.e(":" + e);
            }
            sslSocketFactory = factory;
        }

        @Override
        protected HttpURLConnection openConnection(Uri path) throws IOException {
            HttpURLConnection connection = super.openConnection(path);
            if (connection instanceof HttpsURLConnection && sslSocketFactory != null) {
                ((HttpsURLConnection) connection).setSSLSocketFactory(sslSocketFactory);
                ((HttpsURLConnection) connection).setHostnameVerifier(hostnameVerifier);
            }
            return connection;
        }
    }
}
