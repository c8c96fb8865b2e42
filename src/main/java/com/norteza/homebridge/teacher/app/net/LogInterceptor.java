package com.norteza.homebridge.teacher.app.net;

import android.util.Log;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;

public class LogInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        // Only URLs ending in "jpg" skip logging. Their bodies are still read fully into memory
        // and rebuilt.
        boolean isjpg = chain.request().urlString().endsWith("jpg");
        if(!isjpg){
            Log.e("request:", chain.request().toString());
        }

        Response response = chain.proceed(chain.request());

        ResponseBody responseBody = null;
        String responseBodyString = null;
        MediaType mediaType = null;
        if(null != response.body()){
            mediaType = response.body().contentType();
            // string() reads the entire body and closes the original, whatever its size.
            responseBodyString = response.body().string();
        }

        if(!isjpg){
            Log.e("response:", response.toString());
            Log.e("responseBody:", responseBodyString);
        }

        // the body was consumed above, so it is rebuilt from the read string
        if(null != response.body()){
            responseBody = ResponseBody.create(mediaType, responseBodyString);
            response = response.newBuilder().body(responseBody).build();
        }

        return response;
    }
}
