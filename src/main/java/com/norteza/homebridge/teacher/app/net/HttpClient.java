/*
 * Sends blocking HTTP requests through one OkHttp client that a static block configures once, with
 * cookies kept in a PersistentCookieStore, redirects not followed, 20 second timeouts and a
 * logging interceptor. The public static methods choose a GET, with params moved into the query
 * string by _MakeURL, or a POST, sent as a form or multipart body. The whole response body is
 * buffered and then parsed into a Result or ObjResult, and the elapsed time is saved through
 * FileUtils when StringUtils.outputRequestInfo is set. A non-2xx status becomes AppException.http,
 * a transport IOException becomes AppException.network, and an IOException that reaches the public
 * methods becomes AppException.json.
 */
package com.norteza.homebridge.teacher.app.net;

import android.net.Uri;
import android.os.Build;

import com.norteza.homebridge.teacher.app.AppContext;
import com.norteza.homebridge.teacher.app.AppException;
import com.norteza.homebridge.teacher.bean.BaseEntity;
import com.norteza.homebridge.teacher.bean.ObjResult;
import com.norteza.homebridge.teacher.bean.Result;
import com.norteza.homebridge.teacher.utils.FileUtils;
import com.norteza.homebridge.teacher.utils.StringUtils;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class HttpClient {
    /**
     * Every uploaded file part is sent with this type, whatever its extension.
     */
    private static MediaType MEDIA_FILE_TYPE = MediaType.parse("application/octet-stream");
    private static OkHttpClient okClient;
    private static HttpClient httpClient;

    static {
        // Runs once when the class loads, so AppContext.getInstance() must already return the
        // application by then. ACCEPT_ALL stores cookies from any host.
        okClient = new OkHttpClient();
        CookieManager cookieManager = new CookieManager(new PersistentCookieStore(AppContext.getInstance()), CookiePolicy.ACCEPT_ALL);
        okClient.setCookieHandler(cookieManager);
        // A 3xx reply is returned as is; since isSuccessful only covers 200 to 299, asyncGet and
        // asyncPost turn it into AppException.http.
        okClient.setFollowRedirects(false);

        okClient.getCookieHandler();

        okClient.setConnectTimeout(20000L, TimeUnit.MILLISECONDS);
        okClient.setReadTimeout(20000l, TimeUnit.MILLISECONDS);
        okClient.setWriteTimeout(20000, TimeUnit.MILLISECONDS);

        // Added as an application interceptor, so it sees each call once and hands back a response
        // whose body can still be read.
        okClient.interceptors().add(new LogInterceptor());

    }

    /**
     * Holds no state of its own; every instance uses the static okClient.
     */
    public static HttpClient getInstance(){
        if(null == httpClient){
            httpClient = new HttpClient();
        }

        return httpClient;
    }

    /**
     * 获取User-Agent
     */
    private static String getUserAgent(AppContext appContext) {
        // For versionName 1.2, versionCode 5, Android 6.0 and model X the result ends in
        // /1.2_5/Android/6.0/X.
        String userAgent = "";
        userAgent += "client.example" + "/" + appContext.getPackageInfo().versionName + "_" + appContext.getPackageInfo().versionCode;//App版本
        userAgent += "/Android" + "/" + android.os.Build.VERSION.RELEASE;//手机系统版本
        userAgent += "/" + android.os.Build.MODEL; //手机型号
        return userAgent;
    }

    private Headers getHeaders(){
        Headers headers = new Headers.Builder()
                .add("User-Agent", getUserAgent(AppContext.getInstance()))
                .build();

        return headers;
    }

    /**
     * execute() blocks the calling thread until the reply arrives, so callers must run this off
     * the main thread.
     */
    private InputStream asyncGet(String url) throws AppException {
        Request request = new Request.Builder()
                .headers(getHeaders())
                .url(url)
                .build();

        InputStream inputStream = null;
        try {
            Response response = okClient.newCall(request).execute();
            // The error body text goes into the exception together with the status code, for
            // example 404.
            if (!response.isSuccessful())throw AppException.http(response.code(), response.body().string());

            // Reading the body as a string consumes and closes it, so the parser gets an in-memory
            // stream that no longer depends on the connection.
            String temp = response.body().string();
            inputStream = new ByteArrayInputStream(temp.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
            throw AppException.network(e);
        }

        return inputStream;
    }

    /**
     * With upfiles non-null the body is multipart, params become text parts and each file becomes
     * a part named by its map key; with only params it is a URL-encoded form; with both null there
     * is no body.
     */
    private InputStream asyncPost(String url, Map<String, Object> params, Map<String, File> upfiles) throws AppException {
        RequestBody requestBody = null;

        if(null != upfiles){
            MultipartBuilder builder = new MultipartBuilder()
                    .type(MultipartBuilder.FORM);
            if(null != params){
                Set<String> keys = params.keySet();
                for(String key : keys){
                    // String.valueOf turns a null value into the text "null".
                    builder.addFormDataPart(key, String.valueOf(params.get(key)) );
                }
            }

            Set<String> filenames = upfiles.keySet();
            for(String name : filenames){
                File file = upfiles.get(name);
                builder.addFormDataPart(name, file.getName(), RequestBody.create(MEDIA_FILE_TYPE, file));
            }

            requestBody = builder.build();
        }else if(null != params){
            FormEncodingBuilder encodingBuilder = new FormEncodingBuilder();
            Set<String> keys = params.keySet();
            for(String key : keys){
                encodingBuilder.add(key, String.valueOf(params.get(key)));
            }

            requestBody = encodingBuilder.build();
        }

        Request.Builder request = new Request.Builder()
                .headers(getHeaders())
                .url(url);

        // With no body the builder keeps its default method, so the request is sent as a GET.
        if ( null != requestBody) {request.post(requestBody);}
        Call call = okClient.newCall(request.build());
        InputStream inputStream = null;
        try {
            Response response = call.execute();
            if (!response.isSuccessful()) throw AppException.http(response.code(), response.body().string());
            String temp = response.body().string();
            inputStream = new ByteArrayInputStream(temp.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
            throw AppException.network(e);
        }

        return inputStream;
    }

    private static String _MakeURL(String p_url, Map<String, Object> params)
    {
        StringBuilder url = new StringBuilder(p_url);
        if(url.indexOf("?")<0)
            url.append('?');

        if(null != params){
            for(String name:params.keySet()){
                url.append('&');
                url.append(Uri.encode(name));
                url.append('=');
                url.append(Uri.encode(String.valueOf(params.get(name))));
            }
        }

        return url.toString().replace("?&", "?");
    }

    /**
     * post请求图片等
     */
    public static Result Result_post(AppContext appContext, String url, Map<String, Object> params, Map<String, File> files) throws AppException {
        // The elapsed time is saved only after a successful parse; failures skip it.
        try {
            long start = System.currentTimeMillis();

            InputStream inputStream = HttpClient.getInstance().asyncPost(url, params, files);
            Result res =  Result.parse(inputStream);
            long end = System.currentTimeMillis();

            // Logging errors are printed and never affect the returned result.
            if (StringUtils.outputRequestInfo) {
                try {
                    FileUtils.saveRequestInfo(end - start + "", url,
                            params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return res;
        } catch (IOException e) {
            e.printStackTrace();
            throw AppException.json(e);
        }
    }

    /**
     * Body为Result的Json请求
     */
    public static Result Result_get(AppContext appContext, String url, Map<String, Object> params) throws AppException {
        try {
            long start = System.currentTimeMillis();

            InputStream inputStream = HttpClient.getInstance().asyncGet(_MakeURL(url, params));

            Result res =  Result.parse(inputStream);
            long end = System.currentTimeMillis();

            if (StringUtils.outputRequestInfo) {
                try {
                    FileUtils.saveRequestInfo(end - start + "", url,
                            params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return res;
        } catch (IOException e) {
            e.printStackTrace();
            throw AppException.json(e);
        }
    }

    /**
     * Parsing is delegated to ObjResult.parseObject with cls and the context. Unlike Result_post,
     * the finally block also saves the timing when the request or parse fails.
     */
    public static <T extends BaseEntity> ObjResult<T> ObjResult_Post(AppContext appContext, String url, Map<String, Object> params, Map<String, File> files, Class<? extends BaseEntity> cls) throws AppException {

        long start = System.currentTimeMillis();
        try {
            InputStream inputStream = HttpClient.getInstance().asyncPost(url, params, files);
            return ObjResult.parseObject(inputStream, cls, appContext);
        } catch (IOException e) {
            e.printStackTrace();
            throw AppException.json(e);
        }finally {
            long end = System.currentTimeMillis();
            if (StringUtils.outputRequestInfo) {
                try {
                    FileUtils.saveRequestInfo(end - start + "", url,
                            params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static <T extends BaseEntity> ObjResult<T> ObjResult_Get(AppContext appContext, String url, Map<String, Object> params, Class<? extends BaseEntity> cls) throws AppException {
        long start = System.currentTimeMillis();
        try {
            // Uses the same query building as Result_get, so params never go into a request body.
            InputStream inputStream = HttpClient.getInstance().asyncGet(_MakeURL(url, params));
            return ObjResult.parseObject(inputStream, cls, appContext);
        } catch (IOException e) {
            e.printStackTrace();
            throw AppException.json(e);
        }finally {
            long end = System.currentTimeMillis();
            if (StringUtils.outputRequestInfo) {
                try {
                    FileUtils.saveRequestInfo(end - start + "", url,
                            params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
