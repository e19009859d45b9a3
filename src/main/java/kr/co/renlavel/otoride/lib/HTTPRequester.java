/*
 * Performs a blocking JSON request over HTTP or HTTPS and returns the response body as a string.
 * requestHTTP stores its arguments in static fields and starts a worker thread that builds the
 * URL, serialises the payload and calls the plain or secure helper by scheme. It then waits for
 * that thread and returns the response it left in the shared field. Failures inside the worker are
 * printed, not thrown. Unlike HTTPAsync, the caller chooses the method, and a GET with no payload
 * sends no body.
 */
package kr.co.renlavel.otoride.lib;

import android.text.format.Time;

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

public class HTTPRequester {
    private final static String TAG = HTTPRequester.class.getName();

    public static String HTR_GET = "GET";
    public static String HTR_POST = "POST";
    /**
     * Connect timeout in milliseconds, 10 * 1000 = 10 seconds, read by both helpers on each
     * request.
     */
    public static int CONN_TIMEOUT = 10*1000;

    /**
     * Request state is kept in static fields; requestHTTP is synchronized, so one request runs at a
     * time and no call reads another's url, payload or response.
     */
    private static String url;
    private static String transferMethod;
    private static String[] paramOnURL;
    private static Object payloadForPost;
    private static String response;

    /**
     * transferMethod_ is expected to be HTR_GET or HTR_POST; paramOnURL_ and payloadForPost_ may
     * be null. The declared Exception comes from join when the wait is interrupted. Request errors
     * never reach the caller, so a failed request and a 200 response with an empty body both
     * return "".
     */
    public static synchronized String requestHTTP(String url, String transferMethod_
                                   , String[] paramOnURL_, Object payloadForPost_) throws Exception {
        HTTPRequester.url = url;
        transferMethod = transferMethod_;
        paramOnURL = paramOnURL_;
        payloadForPost = payloadForPost_;
        // Resetting before the worker starts means a failed request returns "" rather than the
        // previous call's body.
        HTTPRequester.response = "";

        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    int urlPartCount;
                    urlPartCount = HTTPRequester.url.split("://").length;
                    final boolean isSecured = (urlPartCount < 1) ?  false : (HTTPRequester.url.split("://")[0].compareTo("https") == 0 ?  true : false);

                    final StringBuilder urlBuilder = new StringBuilder(HTTPRequester.url);
                    if(paramOnURL != null) {
                        for(String s : paramOnURL) {
                            urlBuilder.append("/").append(s);
                        }
                    }

                    Gson gson = new Gson();

                    // Gson turns a null payload into "null"; a GET with no payload sends no body,
                    // as writing one would turn it into a POST.
                    String jsonString = (payloadForPost == null && HTR_GET.equals(transferMethod)) ? null : gson.toJson(payloadForPost);

                    // Only the first path segment and the JSON are logged, with "" when there are
                    // no segments.
                    String firstParam = (paramOnURL != null && paramOnURL.length > 0) ? paramOnURL[0] : "";
                    LOG.msg(TAG, "HTTP Request : "+ firstParam+" "+jsonString);

                    URL url = new URL(urlBuilder.toString());

                    // The worker writes the result to the shared static field, and requestHTTP
                    // reads it only after join, which makes the write visible to the waiting
                    // thread.
                    HTTPRequester.response = isSecured ? requestSecuredHTTP(url, transferMethod, jsonString) : requestNormalHTTP(url, transferMethod, jsonString);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // join makes this call blocking for the whole request, so it must not be called on the
        // main thread; the method's lock keeps other requests waiting until this one has returned.
        synchronized(thread) {
            thread.start();
            thread.join();
        }

        return HTTPRequester.response;
    }

    /**
     * Sends param as a UTF-8 JSON body when it is non-null, requires status 200 and returns the
     * body with "\n" after every line. Any other status throws an Exception with the code, and
     * finally closes the writer and stream and disconnects.
     */
    private static String requestNormalHTTP(URL url, String transferMethod, String param) throws Exception {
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
     * Same steps as requestNormalHTTP over HTTPS, plus logging of the URL, payload and timings,
     * and a 100 ms pause after connect. The cast holds because only "https" URLs are routed here.
     */
    private static String requestSecuredHTTP(URL url, String transferMethod, String param) throws Exception {
        LOG.d("Request HTTPs :"+url);
        LOG.d("Request HTTPs Payload :"+param);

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

            Time now = new Time();
            now.setToNow();
            // substring(4, 15) takes a fixed slice of Time's string form for the log. The start is
            // taken after connect and the pause, so the logged span covers reading the status and
            // body.
            String start = now.toString().substring(4, 15);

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

            now.setToNow();
            LOG.d("RequestTime :"+ start +" // ResponseTime " + now.toString().substring(4, 15) + " // "+builder.toString());

            return builder.toString();
        } catch (Exception e) {
            throw e;
        } finally {
            if(writer != null) writer.close();
            if(outputStream != null) outputStream.close();
            if (httpsURLConnection != null) httpsURLConnection.disconnect();
        }
    }
}
