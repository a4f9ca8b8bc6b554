/*
 * Sends one GET or POST built from a BaseRequest, retrying up to three times, and reports the
 * outcome to a ResultCallback. performRequest runs the attempts on the AsyncTask background thread
 * and leaves the outcome in failed and statusCode for onPostExecute; runSync makes the same
 * attempts on the calling thread and reports by itself. A 200 reply goes to consumeEntity, whose
 * return value decides whether the attempt succeeded; other statuses and exceptions fail the
 * attempt and retry, except 401, which stops at once. abortRequest and onCancelled end the loop
 * through the shared retry counter.
 */
package com.app.lib.core.net.http;

import android.os.AsyncTask;

import com.chat.sdk.core.net.Connection;
import com.app.network.request.BaseRequest;
import com.client.sdk.api.util.Logger;
import com.client.sdk.api.util.StringCodec;
import com.taldelor.qplusane.media.MessageUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpRequestTask extends AsyncTask {
    private static String TAG = HttpRequestTask.class.getSimpleName();
    private boolean failed = false;
    private ResultCallback listener;
    private BaseRequest params;
    private HttpRequestBase request;
    /**
     * Tested with a post-decrement, so the values 3, 2 and 1 pass and three attempts are made. It
     * is never reset, so a second run on this instance gets only what the first left. Setting it
     * to -1 ends the loop at the next check.
     */
    private int retriesLeft = 3;
    private String url;
    /**
     * Last status received; it stays 0 if no attempt got a response, and onFailure then receives
     * 0.
     */
    private int statusCode;
    /**
     * 0 sends a GET to url alone; 1 sends a POST to url plus the request's tag.
     */
    private int method = 1;


    public HttpRequestTask(String paramString, BaseRequest paramHttpRequest, ResultCallback paramResultCallback, int paramInt) {
        method = paramInt;
        url = paramString;
        params = paramHttpRequest;
        listener = paramResultCallback;

    }

    private Void performRequest() {
        while (this.retriesLeft-- > 0) {
            this.failed = false;

            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpParams httpParams = httpClient.getParams();
            // Only the connect timeout, 30 seconds, is set.
            HttpConnectionParams.setConnectionTimeout(httpParams, 30000);

            try {
                HttpEntity entity;
                HttpResponse httpResponse = null;

                switch (method) {
                    case 0:
                        this.request = new HttpGet(this.url);
                        break;
                    case 1:
                        Logger.debug(TAG, "post url " + this.url + this.params.getTag() + "?" + this.params.toString());
                        this.request = new HttpPost(url + params.getTag());
                        HttpPost post = (HttpPost) request;
                        // Encrypted requests send the encoded body bytes with an ENCRYPT header
                        // instead of a form.
                        if (params.isEncrypted()) {
                            post.addHeader(new BasicHeader("ENCRYPT", "AES"));
                            byte[] dataStream = StringCodec.encode(this.params.toString());
                            // Rounds up to the next multiple of 8, always adding at least one zero
                            // byte: 13 bytes give 16 (3 added) and 16 give 24 (8 added). The count
                            // of added bytes, not the length, is passed as the last argument.
                            byte[] data = new byte[dataStream.length + 8 - dataStream.length % 8];
                            System.arraycopy(dataStream, 0, data, 0, dataStream.length);
                            byte[] output = MessageUtils.encryptDesEde(Connection.getKey(), data, 0, data.length - dataStream.length);
                            post.setEntity(new ByteArrayEntity(output));
                        } else {
                            post.setEntity(new UrlEncodedFormEntity(this.params.getParams(), "UTF-8"));
                        }
                }
                // Added after the switch, so on this path the request's own headers go on GETs as
                // well as POSTs.
                ArrayList<BasicHeader> requestHeaders = this.params.getHeaders();
                if (requestHeaders.size() > 0) {
                    for (BasicHeader header : requestHeaders) {
                        this.request.addHeader(header);
                    }
                }
                httpResponse = httpClient.execute(this.request);


                int status = httpResponse.getStatusLine().getStatusCode();
                this.statusCode = status;
                Logger.debug(TAG, "state code = " + this.statusCode);
                if (this.listener != null) {
                    httpResponse.getAllHeaders();
                    this.failed = false;
                }

                // A 200 succeeds only if consumeEntity returns true, or when there is no listener;
                // any other status fails the attempt.
                switch (this.statusCode) {
                    case 200:
                        if (this.listener == null)
                            break;
                        entity = httpResponse.getEntity();
                        this.failed = !this.listener.consumeEntity(entity);

                        break;
                    // Returns from inside the loop, so no retry follows; the finally still shuts
                    // the client down, and failed stays true for onPostExecute.
                    case 401:
                        this.failed = true;

                        ByteArrayOutputStream o = new ByteArrayOutputStream();
                        httpResponse.getEntity().writeTo(o);
                        byte[] output = o.toByteArray();
                        Logger.debug(TAG, StringCodec.decode(output));
                        return null;
                    // Other statuses log the body and fall through to the retry check below.
                    default:
                        this.failed = true;
                        ByteArrayOutputStream o1 = new ByteArrayOutputStream();
                        httpResponse.getEntity().writeTo(o1);
                        byte[] output1 = o1.toByteArray();
                        Logger.debug(TAG, StringCodec.decode(output1));
                }

            } catch (Exception exception) {
                exception.printStackTrace();
                // Includes aborts: after request.abort the pending execute throws here.
                this.failed = true;
            } finally {
                httpClient.getConnectionManager().shutdown();
            }


            if (!this.failed)
                break;
        }

        return null;
    }

    /**
     * Does nothing if no attempt has built a request yet; otherwise the counter set to -1 prevents
     * any attempt after the current one.
     */
    public final void abortRequest() {
        if (this.request != null) {
            this.retriesLeft = -1;
            this.request.abort();
        }
    }

    public final void runSync() {
        // Repeats the performRequest attempts on the calling thread, but the request's headers go
        // on POSTs only and failures don't log the body.
        retry:
        while (this.retriesLeft-- > 0) {
            this.failed = false;

            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpParams params1 = httpClient.getParams();

            HttpConnectionParams.setConnectionTimeout(params1, 30000);

            try {
                HttpResponse httpResponse = null;
                HttpEntity entity;
                switch (method) {
                    case 0:
                        this.request = new HttpGet(this.url);
                        httpResponse = httpClient.execute(this.request);
                        break;
                    case 1:
                        Logger.debug(TAG, "post url " + this.url + this.params.toString());
                        this.request = new HttpPost(url + params.getTag());
                        HttpPost post = (HttpPost) request;
                        ArrayList<BasicHeader> requestHeaders = params.getHeaders();
                        if (requestHeaders.size() > 0) {
                            for (BasicHeader header : requestHeaders) {
                                post.addHeader(header);
                            }
                        }
                        if (params.isEncrypted()) {
                            post.addHeader(new BasicHeader("ENCRYPT", "AES"));
                            byte[] dataStream = StringCodec.encode(this.params.toString());
                            byte[] data = new byte[dataStream.length + 8 - dataStream.length % 8];
                            System.arraycopy(dataStream, 0, data, 0, dataStream.length);
                            byte[] output = MessageUtils.encryptDesEde(Connection.getKey(), data, 0, data.length - dataStream.length);
                            post.setEntity(new ByteArrayEntity(output));
                            httpResponse = httpClient.execute(this.request);

                        } else {
                            post.setEntity(new UrlEncodedFormEntity(this.params.getParams(), "UTF-8"));
                            httpResponse = httpClient.execute(this.request);
                        }
                }


                int status = httpResponse.getStatusLine().getStatusCode();
                this.statusCode = status;
                Logger.debug(TAG, "state code = " + this.statusCode + ", command : " + this.params.getTag());
                if (this.listener != null) {
                    httpResponse.getAllHeaders();
                    this.failed = false;
                }

                switch (this.statusCode) {
                    case 200:
                        if (this.listener == null)
                            break;
                        entity = httpResponse.getEntity();
                        this.failed = !this.listener.consumeEntity(entity);

                        break;
                    case 401:
                        this.failed = true;
                        // A 401 ends the retries and is reported as a failure.
                        break retry;
                    default:
                        this.failed = true;
                }
            } catch (Exception exception) {
                exception.printStackTrace();
                this.failed = true;
            } finally {
                httpClient.getConnectionManager().shutdown();
            }
            if (!this.failed)
                break;
        }
        // Reports here instead of through onPostExecute, so the callback runs on the calling
        // thread.
        if (this.failed) {
            if (this.listener != null)
                this.listener.onFailure(this.statusCode);
            Logger.debug(TAG, "http failed " + this.params.getTag());
        } else if (this.statusCode != 401) {
            if (this.listener != null)
                this.listener.onSuccess();
            Logger.debug(TAG, "http success " + this.params.getTag());
        }
    }

    /**
     * Returns null; the outcome is kept in failed and statusCode for onPostExecute.
     */
    @Override
    protected Object doInBackground(Object[] params) {
        return performRequest();
    }


    /**
     * AsyncTask calls this instead of onPostExecute after a cancel, so the listener gets no
     * outcome from this task.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (this.request != null) {
            this.retriesLeft = -1;
            this.request.abort();
        }
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        // Runs on the UI thread after performRequest; a 401 always arrives here with failed set,
        // so it reaches onFailure(401).
        if (this.failed) {
            if (this.listener != null)
                this.listener.onFailure(this.statusCode);
        } else if (this.statusCode != 401) {
            if (this.listener != null)
                this.listener.onSuccess();
            Logger.debug(TAG, "http success " + this.params.getTag());
        }
    }
}
