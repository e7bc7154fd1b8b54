/*
 * Builds OkHttp clients with shared timeouts, a per-host request limit and an interceptor chain
 * that adds version and authorization data and retries requests. The three-argument overload only
 * resolves a defaulted flag and delegates to the one-argument factory. Each call creates a new
 * client with its own Dispatcher, so clients share no connection state.
 */
package com.bramerel.map.mapxusmap;

import com.bramerel.map.auth.InjectAuthorizationTokenInterceptor;
import com.bramerel.map.auth.InjectVersionInterceptor;
import com.bramerel.map.auth.NotAuthOkHttpRetryInterceptor;

import java.util.concurrent.TimeUnit;

import kotlin.jvm.JvmStatic;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public final class HttpClientFactory {
    public static final HttpClientFactory instance = new HttpClientFactory();

    // Bit 0 of defaultsMask selects the default value false for v2Api.
    public static OkHttpClient createHttpClient(boolean v2Api, int defaultsMask, Object marker) {
        // With defaultsMask 1 the call always uses false, so createHttpClient(true, 1, null)
        // builds the same client as createHttpClient(false).
        return createHttpClient((defaultsMask & 1) != 0 ? false : v2Api);
    }

    @JvmStatic
    public final static OkHttpClient createHttpClient(boolean v2Api) {
        Dispatcher dispatcher = new Dispatcher();
        // This raises OkHttp's per-host concurrency limit from its default of 5, so up to 20 calls
        // to one host can run at once.
        dispatcher.setMaxRequestsPerHost(20);
        OkHttpClient.Builder builder;
        builder = new OkHttpClient.Builder().
                dispatcher(dispatcher)
                .connectTimeout(120, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS);
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        // At Level.NONE the logging interceptor is in the chain but writes nothing; raising the
        // level here is enough to turn logging on.
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        // Application interceptors run in the order added, logging before retry, while network
        // interceptors run on each request that actually goes to the network, so the version and
        // token interceptors apply again to every attempt the retry interceptor makes.
        return builder
                .addInterceptor(httpLoggingInterceptor)
                .addNetworkInterceptor(new InjectVersionInterceptor())
                .addNetworkInterceptor(new InjectAuthorizationTokenInterceptor())
                .addInterceptor(new NotAuthOkHttpRetryInterceptor(3, 1000L))
                .build();
    }
}
