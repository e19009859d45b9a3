/*
 * Runs one JSON request over HTTP or HTTPS on an AsyncTask background thread and reports the
 * outcome to a Callback on the main thread. doInBackground picks the secure or plain helper from
 * the URL scheme, appends the path segments, serialises the payload with Gson and returns the
 * body, or null when anything throws. onPostExecute turns null into onFailure and any other string
 * into onComplete. Each instance holds the settings of one request, fixed at construction.
 */
package kr.co.renlavel.otoride.lib;

import android.os.AsyncTask;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import kr.co.renlavel.otoride.util.LOG;

public class HTTPAsync extends AsyncTask<Void, Void, String> {
    private static final String TAG = HTTPAsync.class.getSimpleName();
    public static String HTR_GET = "GET";
    public static String HTR_POST = "POST";
    public static int CONN_TIMEOUT = 10*1000;

    public interface Callback {
        void onComplete(String response);
        void onFailure();
    }

    private final Object payloadForPost;
    private final String[] paramOnURL;
    private final String url;
    private final String transferMethod;
    private Callback onCallback;

    /**
     * Every request built here uses POST. paramOnURL may be null for no extra path segments.
     * onCallback must be non-null, as onPostExecute calls it without a check.
     */
    public HTTPAsync(String url, String[] paramOnURL, Object payloadForPost, Callback onCallback) {
        this.transferMethod = HTR_POST;
        this.url = url;
        this.paramOnURL = paramOnURL;
        this.payloadForPost = payloadForPost;

        this.onCallback = onCallback;
    }


    /**
     * Writes param as a UTF-8 body only when it is non-null, then requires status 200 and returns
     * the body with "\n" after each line, so "ok" comes back as "ok\n" and an empty body as "".
     * Any other status, other 2xx codes included, throws an Exception naming the code. The finally
     * block closes the writer and stream and disconnects whether or not anything throws.
     */
    private String requestNormalHTTP(URL url, String transferMethod, String param) throws Exception {
        OutputStream outputStream = null;
        HttpURLConnection httpURLConnection = null;
        BufferedWriter writer = null;

        try {
            httpURLConnection = (HttpURLConnection)url.openConnection();
            httpURLConnection.setRequestMethod(transferMethod);
            httpURLConnection.setRequestProperty("Content-Type", "application/json");
            httpURLConnection.setRequestProperty("Accept", "application/json");
            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setConnectTimeout(CONN_TIMEOUT);

            if(param != null) {
                outputStream = httpURLConnection.getOutputStream();
                writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                writer.write(param);
                writer.flush();
            }

            httpURLConnection.connect();

            StringBuilder builder = new StringBuilder();
            if(httpURLConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP Response Error : " + httpURLConnection.getResponseCode());
            }

            BufferedReader reader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
            String buffer;
            while((buffer = reader.readLine()) != null){
                builder.append(buffer+"\n");
            }
            reader.close();

            LOG.d("Response:"+builder.toString());

            return builder.toString();
        } catch (Exception e) {
            throw e;
        } finally {
            if(writer != null) writer.close();
            if(outputStream != null) outputStream.close();
            if (httpURLConnection != null) httpURLConnection.disconnect();
        }
    }

    /**
     * Same steps as requestNormalHTTP over an HttpsURLConnection, with a 100 ms pause after
     * connect. The cast holds because doInBackground sends only "https" URLs here.
     */
    private String requestSecuredHTTP(URL url, String transferMethod, String param) throws Exception {
        OutputStream outputStream = null;
        HttpsURLConnection httpsURLConnection = null;
        BufferedWriter writer = null;

        try {
            httpsURLConnection = (HttpsURLConnection)url.openConnection();

            httpsURLConnection.setRequestMethod(transferMethod);
            httpsURLConnection.setRequestProperty("Content-Type", "application/json");
            httpsURLConnection.setRequestProperty("Accept", "application/json");
            httpsURLConnection.setDoInput(true);
            httpsURLConnection.setDoOutput(true);
            httpsURLConnection.setConnectTimeout(CONN_TIMEOUT);

            if(param != null) {
                outputStream = httpsURLConnection.getOutputStream();
                writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                writer.write(param);
                writer.flush();
            }

            httpsURLConnection.connect();

            Thread.sleep(100);

            StringBuilder builder = new StringBuilder();

            if(httpsURLConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTPs Response Error : " + httpsURLConnection.getResponseCode());
            }

            BufferedReader reader = new BufferedReader(new InputStreamReader(httpsURLConnection.getInputStream()));
            String buffer;
            while((buffer = reader.readLine()) != null){
                builder.append(buffer+"\n");
            }
            reader.close();

            LOG.d("Response:"+builder.toString());

            return builder.toString();
        } catch (Exception e) {
            throw e;
        } finally {
            if(writer != null) writer.close();
            if(outputStream != null) outputStream.close();
            if (httpsURLConnection != null) httpsURLConnection.disconnect();
        }
    }


    @Override
    protected String doInBackground(Void... objects) {
        try {
            int urlPartCount;
            urlPartCount = url.split("://").length;
            final boolean isSecured = (urlPartCount < 1) ?  false : (url.split("://")[0].compareTo("https") == 0 ?  true : false);

            final StringBuilder urlBuilder = new StringBuilder(url);
            if(paramOnURL != null) {
                for(String s : paramOnURL) {
                    urlBuilder.append("/").append(s);
                }
            }

            Gson gson = new Gson();
            // Gson turns a null payload into the text "null", which is still sent as the body.
            String jsonString = gson.toJson(payloadForPost);

            URL urlObj = new URL(urlBuilder.toString());

            return isSecured ? requestSecuredHTTP(urlObj, transferMethod, jsonString) : requestNormalHTTP(urlObj, transferMethod, jsonString);
        } catch(Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        // Only null means failure; an empty 200 body still reaches onComplete as "".
        if(result == null) {
            onCallback.onFailure();
        } else {
            onCallback.onComplete(result);
        }
    }
}
