/*
 * Singleton log sink. Each line goes to logcat and, prefixed with the current epoch milliseconds,
 * into a shared buffer. The call that fills the buffer swaps it out under a lock and posts the
 * batch asynchronously through Retrofit. A failed upload only logs a warning, and those lines are
 * not kept.
 */
package com.bramerel.positioning.positioning;

import android.content.Context;
import android.util.Log;

import com.bramerel.map.auth.InjectVersionInterceptor;
import com.bramerel.positioning.R;
import com.bramerel.positioning.positioning.model.dto.LogRequestBody;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The positioning SDK's log: each line goes to logcat and into a buffer that is sent to the logging
 * service (PositioningApi.uploadLog) whenever it holds BATCH_SIZE lines.
 */
public class PositioningLogger {

    private static final String TAG = "BramerelPositioning";
    public static final int BATCH_SIZE = 200;
    private static volatile PositioningLogger instance;

    private final PositioningApi api;
    private final String packageName;
    private final List<String> lines = new ArrayList<>();

    /**
     * Built from the application context, and only its package name and the API proxy are kept.
     */
    private PositioningLogger(Context context) {
        packageName = context.getPackageName();
        // One Retrofit client per process, with the base URL taken from a string resource and
        // InjectVersionInterceptor added as a network interceptor.
        api = new Retrofit.Builder()
                .baseUrl(context.getString(R.string.bts_base_url))
                .client(new OkHttpClient.Builder().addNetworkInterceptor(new InjectVersionInterceptor()).build())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(PositioningApi.class);
    }

    /**
     * Double-checked locking on the volatile field, so the constructor runs once and only the
     * first caller's context is used.
     */
    public static PositioningLogger getInstance(Context context) {
        if (instance == null) {
            synchronized (PositioningLogger.class) {
                if (instance == null) {
                    instance = new PositioningLogger(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public void log(String line) {
        Log.d(TAG, line);
        // Stays null unless this call filled the buffer, so only one caller per BATCH_SIZE lines
        // starts an upload.
        List<String> batch = null;
        synchronized (lines) {
            lines.add(System.currentTimeMillis() + " " + line);
            if (lines.size() >= BATCH_SIZE) {
                // Copy then clear inside the lock, so the upload sends a snapshot while other
                // threads append to a fresh buffer; the 201st line starts the next batch.
                batch = new ArrayList<>(lines);
                lines.clear();
            }
        }
        if (batch != null) {
            // Runs outside the lock so logging never waits on the network; enqueue performs the
            // call on OkHttp's background dispatcher.
            api.uploadLog(new LogRequestBody(packageName, batch)).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.body() != null) {
                        // Closing the body releases the connection; its content is never read.
                        response.body().close();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // The batch is neither retried nor put back in the buffer.
                    Log.w(TAG, "log upload failed: " + t);
                }
            });
        }
    }
}
