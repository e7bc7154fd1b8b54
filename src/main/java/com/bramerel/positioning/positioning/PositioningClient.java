/*
 * Sends Wi-Fi fingerprints to a remote positioning service and reports outcomes to the registered
 * LocatorListener observers. start and stop toggle an atomic indicator that gates both sending
 * requests and handling responses. globalLocate builds a request from a fingerprint database,
 * cancels any call still held, and enqueues the new one. A successful HTTP response also tells
 * observers whether the result counts as indoor or outdoor. Other reported outcomes become
 * failures carrying a code and the fingerprint's timestamp.
 */
package com.bramerel.positioning.positioning;

import android.accounts.AuthenticatorException;
import android.content.Context;

import com.google.gson.Gson;
import com.bramerel.map.auth.InjectAuthorizationTokenInterceptor;
import com.bramerel.map.auth.InjectVersionInterceptor;
import com.bramerel.positioning.R;
import com.bramerel.positioning.positioning.model.dto.LatLon;
import com.bramerel.positioning.positioning.model.dto.PositioningRequestBody;
import com.bramerel.positioning.positioning.model.dto.PositioningResponseBody;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class PositioningClient {

  public final PositioningApi api;
  public final PositioningLogger logger;
  /**
   * True between start and stop. globalLocate does nothing while it is false, and onResponse
   * checks it again so that late responses are dropped.
   */
  public final AtomicBoolean indicator = new AtomicBoolean(false);
  public final List<LocatorListener> observers = new ArrayList<>();
  /**
   * The most recently enqueued request, kept so it can be cancelled by the next globalLocate, stop
   * or restart.
   */
  public Call<PositioningResponseBody> currentCall;
  public final Context context;

  public PositioningClient(Context context, PositioningLogger logger) {
    this.logger = logger;
    this.context = context;
    logger.log(String.format("%s init", "WL"));
    OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
    HttpLoggingInterceptor httpLoggingInterceptor =
        new HttpLoggingInterceptor();
    // Level NONE keeps the interceptor in the chain but makes it log nothing.
    httpLoggingInterceptor
        .setLevel(HttpLoggingInterceptor.Level.NONE);

    builder.addInterceptor(httpLoggingInterceptor);

    // Network interceptors run on each request actually sent over the network, after the
    // application interceptor above.
    builder.addNetworkInterceptor(new InjectAuthorizationTokenInterceptor(false))
        .addNetworkInterceptor(
            new InjectVersionInterceptor());

    // callTimeout caps the whole call at 7 s, including retries and redirects. The other three
    // bound the individual connect, read and write steps.
    builder.callTimeout(7, TimeUnit.SECONDS)
        .connectTimeout(7, TimeUnit.SECONDS)
        .readTimeout(7, TimeUnit.SECONDS)
        .writeTimeout(7, TimeUnit.SECONDS);

    api = new Retrofit.Builder()
        .addConverterFactory(GsonConverterFactory.create())
        .baseUrl(context.getString(R.string.bts_base_url))
        .client(builder.build())
        .build()
        .create(PositioningApi.class);
  }

  public synchronized void start() {
    logger.log(String.format("%s start \uff0c indicator %s", "WL", indicator.get()));
    // compareAndSet makes a repeated start a no-op, and only the false-to-true transition clears
    // the held call.
    if (indicator.compareAndSet(false, true)) {
      currentCall = null;
    }
  }

  public synchronized void stop() {
    logger.log(String.format("%s stop , indicator %s", "WL", indicator.get()));
    // Only an actual true-to-false transition cancels the in-flight call, so a second stop changes
    // nothing.
    if (indicator.compareAndSet(true, false)) {
      if (currentCall != null) {
        currentCall.cancel();
      }
    }
  }

  public void globalLocate(final FingerprintDatabase fingerprintDatabase) {
    logger.log(String.format("%s globalLocate: Start global locate , indicator %s.", "WL",
        indicator.get()));
    if (!indicator.get()) {
      return;
    }
    PositioningRequestBody positioningRequestBody = new PositioningRequestBody();
    positioningRequestBody.setWifiDataList(WifiDataUtils.toWifiDataList(fingerprintDatabase));

    // A newer fingerprint supersedes the previous request; cancelling a finished call does nothing.
    if (currentCall != null) {
      currentCall.cancel();
    }

    currentCall = api.requestPositioning(positioningRequestBody);
    currentCall.enqueue(new Callback<PositioningResponseBody>() {
      @Override
      public void onFailure(Call<PositioningResponseBody> call,
          Throwable throwable) {

        logger.log(String.format("%s onFailure ", "WL"));
        // A timeout is only logged, and observers hear nothing about it.
        if (throwable instanceof SocketTimeoutException) {
          logger.log(String.format("%s onFailure: Connection timeout.", "WL"));
        } else {
          // A cancelled call produces no failure report. An AuthenticatorException is reported
          // with code 107, the same code used for an HTTP 401 below. Any other error is reported
          // with code 101.
          if (!call.isCanceled()) {
            for (LocatorListener locatorListener : observers) {
              if (throwable instanceof AuthenticatorException) {
                locatorListener.onLocateFailed(PositioningResponseBody.builder()
                    .message(throwable.getMessage()).code(107).build(),
                    fingerprintDatabase.getTimestamp());
              } else {
                locatorListener.onLocateFailed(PositioningResponseBody.builder()
                    .message(throwable.getMessage()).code(101).build(),
                    fingerprintDatabase.getTimestamp());
              }
            }
          }
          logger.log(String.format("%s onFailure: Canceled by user.", "WL"));
        }
      }

      @Override
      public void onResponse(Call<PositioningResponseBody> call,
          Response<PositioningResponseBody> response) {
        logger.log(String.format("%s onResponse , indicator %s", "WL", indicator.get()));
        // Responses that arrive after stop are ignored, even successful ones.
        if (indicator.get()) {
          if (response.isSuccessful()) {
            PositioningResponseBody responseBody = response.body();
            // only this service code counts as an indoor fix
            if (response.code() == 200 && responseBody != null && responseBody.getCode() == 104200200) {

              for (LocatorListener locatorListener : observers) {
                locatorListener.onIODetectionStateChanged(fingerprintDatabase.getTimestamp(),
                    IODetectionState.INDOOR);
              }

              notifyObservers(LocateMode.GLOBAL_LOCATE, response.body(),
                  fingerprintDatabase.getTimestamp());

              logger.log(
                  String.format("%s onResponse: Fingerprinting result received 200.",
                      "WL"));
            } else {
              // A 2xx response with no body or without the expected service code is treated as
              // outdoor. It is also reported as a failure, carrying the server's own body when
              // there is one.
              for (LocatorListener locatorListener : observers) {
                locatorListener.onIODetectionStateChanged(fingerprintDatabase.getTimestamp(),
                    IODetectionState.OUTDOOR);
              }
              for (LocatorListener locatorListener : observers) {
                locatorListener.onLocateFailed(failureBody(response), fingerprintDatabase.getTimestamp());
              }
              logger.log(String.format("%s onResponse: success but not 200.", "WL"));
            }
          } else {
            // A 401 gets a localized permission-denied message instead of the server's body.
            if (response.code() == 401) {  //no permission
              for (LocatorListener locatorListener : observers) {
                locatorListener.onLocateFailed(PositioningResponseBody.builder()
                    .message(context.getString(R.string.permission_denied)).code(107).build(),
                    fingerprintDatabase.getTimestamp());
              }
            } else {
              for (LocatorListener locatorListener : observers) {
                locatorListener.onLocateFailed(failureBody(response), fingerprintDatabase.getTimestamp());
              }
              logger.log(
                  String.format("%s onResponse: Done global locate fail.",
                      "WL"));
            }
          }
        }
      }
    });
  }

  /**
   * The server's body of a failed response: the parsed body, else the error body, else code 101
   * with the HTTP status.
   */
  public static PositioningResponseBody failureBody(Response<PositioningResponseBody> response) {
    if (response.body() != null) {
      return response.body();
    }
    // For a successful response with no body, Retrofit's errorBody is null and charStream throws a
    // NullPointerException. That, and Gson's JsonSyntaxException for non-JSON text, are
    // RuntimeExceptions caught below. try-with-resources closes the error body.
    try (ResponseBody errorBody = response.errorBody()) {
      PositioningResponseBody body = new Gson().fromJson(errorBody.charStream(), PositioningResponseBody.class);
      // A body without a code, such as JSON that parsed into an empty object, falls through to the
      // fallback.
      if (body != null && body.getCode() != null) {
        return body;
      }
    } catch (RuntimeException e) {
      // no error body, or not the service's JSON
    }
    // For example, an HTTP 503 with an HTML error page becomes code 101 with the message "HTTP
    // 503".
    return PositioningResponseBody.builder().code(101).message("HTTP " + response.code()).build();
  }

  public void addObserver(LocatorListener observer) {
    logger.log(String.format("%s , addObserver %s  ", "WL", observer));
    // Null observers and already-registered ones (compared with equals) are ignored, so each
    // listener is notified once per event.
    if (observer != null && !observers.contains(observer)) {
      observers.add(observer);
    }
  }

  /**
   * Cancels and forgets the held call but leaves the indicator untouched, so the next globalLocate
   * still runs if the client was started.
   */
  public synchronized void restart() {
    logger.log(String.format("%s restart", "WL"));
    if (currentCall != null) {
      currentCall.cancel();
    }
    currentCall = null;
  }

  public final void notifyObservers(final LocateMode siteDetectionType,
      PositioningResponseBody responseBody, long bodyTimeStamp) {
    logger.log(
        String.format("%s notifyObservers: siteDetectionType %s , responseBody %s , timestamp %s.",
            "WL", siteDetectionType,
            "PositioningResponseBody{venueId='" + responseBody.getVenueId() + "'buildingId='"
                + responseBody.getBuildingId() + "', floor=" + responseBody.getFloor()
                + ", latLons=" + responseBody.getLatLons() + ", message='"
                + responseBody.getMessage() + "', code=" + responseBody.getCode() + "}",
            bodyTimeStamp));

    // The floor and the lat/lon distribution are converted once, and the same objects are handed
    // to every observer.
    Floor floor = FloorConverter.toFloor(responseBody.getFloor());

    Map<LatLon, Double> latLonMap = LatLon
        .convertToLatLonDistribution(responseBody.getLatLons());

    for (LocatorListener locatorListener : observers) {
      locatorListener.onLocated(siteDetectionType,
          responseBody.getVenueId(),
          responseBody.getBuildingId(),
          floor,
          latLonMap,
          bodyTimeStamp);
    }
  }

}
