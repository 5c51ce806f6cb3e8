/*
 * Retrofit endpoints to read location capabilities, register a source and upload a location, each
 * returning the raw response for callers to check.
 */
package com.sylevio.data.gps

import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

internal interface GpsApi {
    @GET("drivers/location/capabilities") suspend fun capabilities(): Response<ResponseBody>
    @POST("drivers/location/v1/sources") suspend fun register(@Body body: RequestBody): Response<ResponseBody>
    @POST("drivers/location/v1") suspend fun upload(@Body body: RequestBody): Response<ResponseBody>
}
