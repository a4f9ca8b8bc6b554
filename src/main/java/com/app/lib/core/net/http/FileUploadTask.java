/*
 * Uploads one file as a multipart POST on a background thread and passes the reply's "URL" field
 * to onSuccess, or calls onFailure. performUpload adds the UID and UKEY headers from MessageUtils,
 * wraps the body so each written chunk reports progress through ProgressNotifier, and records the
 * outcome in state for onPostExecute to read. The progress, success and failure hooks are empty in
 * this class. totalBytes must be set before the body is written, since every progress percentage
 * is computed against it.
 */
package com.app.lib.core.net.http;

import android.os.AsyncTask;

import org.apache.http.entity.mime.content.FileBody;

import com.client.sdk.api.util.Logger;
import com.taldelor.qplusane.media.MessageUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONObject;

public class FileUploadTask extends AsyncTask {
    private static String TAG = FileUploadTask.class.getSimpleName();
    /**
     * -1 until an upload ends; 1 means failure and 2 means a 200 reply arrived. onPostExecute
     * treats every value other than 1 as success.
     */
    private int state = -1;
    private String filePath;
    private HttpPost post;
    long totalBytes;

    public FileUploadTask(String filePath) {
        this.filePath = filePath;
    }

    // Called on every progress report; does nothing.
    public static void flush() {
    }

    private String performUpload() {
        HttpClient httpClient;
        String url;
        HttpResponse resp;
        InputStream inputStream;
        BufferedReader reader;

        httpClient = new DefaultHttpClient();
        HttpContext httpContext = new BasicHttpContext();
        url = MessageUtils.apiBaseUrl;
        Logger.debug("", "upload=" + url);
        post = new HttpPost(url + "UploadPhoto");

        post.addHeader("UID", MessageUtils.userId);
        post.addHeader("UKEY", MessageUtils.userKey);

        reader = null;
        try {
            ProgressMultipartEntity multipartEntity = new ProgressMultipartEntity(new ProgressNotifier(FileUploadTask.this));
            multipartEntity.addPart("uploaded_file", new FileBody(new File(filePath)));
            // Read before setEntity and execute, so the percentage's denominator is ready before
            // the body starts streaming.
            totalBytes = multipartEntity.getContentLength();
            post.setEntity(multipartEntity);
            resp = httpClient.execute(post, httpContext);
            HttpEntity httpEntity = resp.getEntity();

            inputStream = httpEntity.getContent();
            Logger.debug("HttpMultipartPost", "完了1");
            int respStateCode = resp.getStatusLine().getStatusCode();
            Logger.debug(TAG, "===" + respStateCode);
            reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuffer buf = new StringBuffer();
            String lineData;
            while ((lineData = reader.readLine()) != null) {
                buf.append(lineData);
            }
            Logger.debug("HttpMultipartPost", "return " + buf);
            reader.close();
            // Any status but 200 returns null with state 1, after the body has been read and
            // logged.
            if (respStateCode != 200) {
                // onPostExecute calls onFailure because state is 1.
                state = 1;
                Logger.debug("HttpMultipartPost", "resp code = " + respStateCode);
                return null;
            }
            // Set to 2 before parsing, so a reply that isn't JSON or has no URL field throws into
            // the catch, which sets state back to 1.
            state = 2;
            JSONObject result = new JSONObject(buf.toString());
            return result.getString("URL");
        } catch (Exception e) {
            Logger.error(TAG, "" + e.getMessage());
            e.printStackTrace();
            if (state != 0) state = 1;
            return null;
        } finally {
            // Closes the reader when an exception skipped the close above; closing a
            // BufferedReader twice has no effect.
            if (reader != null)
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            // Runs on every path, after the response body has been read.
            httpClient.getConnectionManager().shutdown();
        }

    }

    public void onFailure() {
    }

    public void onSuccess(String s) {
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return performUpload();
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        Logger.debug("", "cancel upload");
        // Aborting makes a pending execute in performUpload throw, ending the upload through its
        // catch.
        if (post != null)
            post.abort();
    }


    @Override
    public void onProgressUpdate(Object[] values) {
    }

    // publishProgress is protected, so ProgressNotifier reports through here.
    void publishUploadProgress(Integer[] values) {
        publishProgress(values);
    }


    @Override
    protected void onPostExecute(Object o) {
        String resurl = (String) o;
        if (state == 0)
            Logger.debug(TAG, "取消上传" + state);
        // Only state 1 leads to onFailure.
        if (state == 1) {
            Logger.debug(TAG, "上传失败" + state);
            onFailure();
        } else {
            Logger.debug(TAG, "上传成功1" + state);
            onSuccess(resurl);
        }
    }
}
