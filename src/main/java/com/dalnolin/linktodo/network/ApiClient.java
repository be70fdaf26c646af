/*
 * Builds Retrofit clients for the API server lazily and keeps one of each for the process. call()
 * returns a service whose 200 responses are decrypted before Gson parses them. download() returns
 * one with no interceptor and no converter, so bodies arrive as sent and only ResponseBody results
 * can be produced. Both share the timeouts and the base URL from apiServer(), and both build under
 * the class lock, so concurrent first calls create a single instance; the base URL is read only
 * then, so changing the system property later has no effect.
 */
package com.dalnolin.linktodo.network;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import com.dalnolin.linktodo.util.Crypto;

import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.X509TrustManager;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    public static final String MAIN_WEB_SERVER = "http://app-host.example/";

    public static final String MAIN_API_SERVER = "http://app-host.example:8082/";

    /**
     * The server the app talks to: MAIN_API_SERVER unless the system property
     * "linktodo.api.server" names another (tests and the start point it at this machine).
     */
    static String apiServer() {
        return System.getProperty("linktodo.api.server", MAIN_API_SERVER);
    }

    /**
     * Set alongside mAPIService; the null check on the service, not on this field, decides whether
     * the client is built.
     */
    static Retrofit mRetrofit;

    static Retrofit mRetrofitDownload;

    static ApiService mAPIService;

    static ApiService mFileService;

    /**
     * Timeouts are in seconds and shared by both clients; a timeout reaches Retrofit callbacks as
     * a failure rather than as a response.
     */
    public final static int CONNECT_TIMEOUT = 30;

    public final static int WRITE_TIMEOUT = 60;

    public final static int READ_TIMEOUT = 30;

    /**
     * base api service
     */
    public static ApiService call() {
        synchronized(ApiClient.class) {
            if (mAPIService == null) {

                // gson factory
                Gson gson = new GsonBuilder()
                        .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                        .create();

                // config client
                OkHttpClient.Builder builder = configureClient(new OkHttpClient().newBuilder());
                builder.connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                        .writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS)
                        .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                        .addInterceptor(
                                chain -> {
                                    Response response = chain.proceed(chain.request());
                                    MediaType contentType = response.body().contentType();
                                    // string() consumes the body, so a new ResponseBody with the
                                    // saved content type is built below; returning the original
                                    // response would leave the converter and errorBody() with
                                    // nothing to read.
                                    String body = response.body().string();

                                    // successful responses arrive encrypted
                                    if (response.code() == 200) {
                                        body = Crypto.Decryption(body);
                                    }

                                    // Bodies with any status other than 200 pass through
                                    // undecrypted, so ResponseCallback reads plain error text and
                                    // ErrorMessages can pull the Message field from it.
                                    ResponseBody responseBody = ResponseBody.create(contentType, body);
                                    return response.newBuilder().body(responseBody).build();
                                });

                // main retrofit
                mRetrofit = new Retrofit.Builder()
                        .client(builder.build())
                        .baseUrl(apiServer())
                        .addConverterFactory(GsonConverterFactory.create(gson))
                        .build();

                // init api service
                mAPIService = mRetrofit.create(ApiService.class);
            }
        }
        return mAPIService;
    }

    public static OkHttpClient.Builder configureClient(OkHttpClient.Builder client){
        // not installed on the builder; the client keeps the default certificate checks
        final X509TrustManager trustManager = new X509TrustManager() {
            @Override
            public void checkClientTrusted(java.security.cert.X509Certificate[] chain, String authType) {}

            @Override
            public void checkServerTrusted(java.security.cert.X509Certificate[] chain, String authType) {}

            @Override
            public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
        };

        return client;
    }

    /**
     * download service
     */
    public static ApiService download() {
        synchronized(ApiClient.class) {
            if (mFileService == null) {
                // config client
                OkHttpClient.Builder builder = configureClient(new OkHttpClient().newBuilder());
                builder.connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                        .writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS)
                        .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS);

                // No converter factory is added here, so this service can only produce
                // ResponseBody results, and calling a method typed as UserInfo or a List through
                // it fails.
                mRetrofitDownload = new Retrofit.Builder()
                        .client(builder.build())
                        .baseUrl(apiServer())
                        .build();

                // init api service
                mFileService = mRetrofitDownload.create(ApiService.class);
            }
        }

        return mFileService;
    }
}
