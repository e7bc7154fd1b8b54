/*
 * Retrofit interface for two POST endpoints relative to the client's base URL. One sends a
 * positioning request and returns a parsed response; the other uploads a log body and returns the
 * raw response.
 */
package com.bramerel.positioning.positioning;

import com.bramerel.positioning.positioning.model.dto.LogRequestBody;
import com.bramerel.positioning.positioning.model.dto.PositioningRequestBody;
import com.bramerel.positioning.positioning.model.dto.PositioningResponseBody;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface PositioningApi {

  @POST("v4/sdk/positioning")
  Call<PositioningResponseBody> requestPositioning(@Body PositioningRequestBody requestBody);

  @POST("v1/logging")
  Call<ResponseBody> uploadLog(@Body LogRequestBody requestBody);
}
