/*
 * Logs each request, its response and the decoded body text, skipping URLs that end in "jpg".
 * Because reading the body consumes it, the response is rebuilt with a new body made from the
 * buffered bytes, so later readers still see the full content.
 */
package com.norteza.homebridge.teacher.app.net;

import android.util.Log;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.nio.charset.Charset;

public class LogInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        // The match is case-sensitive and checks the whole URL, so "a.JPG" and "a.jpg?x=1" are
        // still logged.
        boolean isjpg = chain.request().urlString().endsWith("jpg");
        if(!isjpg){
            Log.e("request:", chain.request().toString());
        }

        Response response = chain.proceed(chain.request());

        ResponseBody responseBody = null;
        String responseBodyString = null;
        byte[] responseBodyBytes = null;
        MediaType mediaType = null;
        if(null != response.body()){
            mediaType = response.body().contentType();
            // bytes() reads the entire body and closes the original, whatever its size.
            responseBodyBytes = response.body().bytes();
            // Uses the charset from Content-Type, falling back to UTF-8 when none is given.
            responseBodyString = new String(responseBodyBytes, mediaType == null ? Charset.forName("UTF-8") : mediaType.charset(Charset.forName("UTF-8")));
        }

        if(!isjpg){
            Log.e("response:", response.toString());
            Log.e("responseBody:", responseBodyString);
        }

        // the body was consumed above, so it is rebuilt from the read bytes
        if(null != response.body()){
            // The original content type is kept on the new body.
            responseBody = ResponseBody.create(mediaType, responseBodyBytes);
            response = response.newBuilder().body(responseBody).build();
        }

        return response;
    }
}
