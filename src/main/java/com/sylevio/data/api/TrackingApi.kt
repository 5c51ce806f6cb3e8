/*
 * Retrofit suspend calls for location reporting; returning Response leaves HTTP status checks to
 * the caller.
 */
package com.sylevio.data.api

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Url

interface TrackingApi {
    @POST("drivers/location")
    suspend fun sendDriverLocation(@Body payload: DriverLocationRequestDto): Response<DriverLocationResponseDto>

    @POST
    suspend fun uploadLocation(@Url url: String, @Body payload: TrackingLocationDto): Response<Unit>
}
