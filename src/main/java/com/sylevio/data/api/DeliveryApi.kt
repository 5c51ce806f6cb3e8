/*
 * Retrofit endpoints for the delivery workflow: listing the current user's deliveries, fetching
 * one delivery, patching its status, reading an ETA by order id and uploading delivery proof.
 * Every call suspends, and in Retrofit a non-2xx reply makes these suspend calls throw.
 */
package com.sylevio.data.api

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path

interface DeliveryApi {
    @GET("my/deliveries")
    suspend fun getMyDeliveries(): List<DeliveryApiDto>

    @GET("deliveries/{id}")
    suspend fun getDelivery(@Path("id") deliveryId: String): DeliveryApiDto

    @PATCH("deliveries/{id}/status")
    suspend fun updateStatus(
        @Path("id") deliveryId: String,
        @Body request: StatusUpdateRequestDto,
    ): StatusUpdateResponseDto

    @GET("routes/eta/order/{orderId}")
    suspend fun getEta(@Path("orderId") orderId: String): EtaResponseDto

    /**
     * Sent as a multipart form in which each named text field is its own part. Photos may add any
     * number of file parts, and signature adds exactly one. The delivery id travels both in the
     * path and as a form field, and no response body is read.
     */
    @Multipart
    @POST("deliveries/{id}/proof")
    suspend fun submitProof(
        @Path("id") deliveryId: String,
        @Part("receiverName") receiverName: RequestBody,
        @Part("gpsLat") gpsLat: RequestBody,
        @Part("gpsLng") gpsLng: RequestBody,
        @Part("notes") notes: RequestBody,
        @Part("timestamp") timestamp: RequestBody,
        @Part("driverId") driverId: RequestBody,
        @Part("deliveryId") requestDeliveryId: RequestBody,
        @Part("referenceId") referenceId: RequestBody,
        @Part("clientProofId") clientProofId: RequestBody,
        @Part("confirmation") confirmation: RequestBody,
        @Part photos: List<MultipartBody.Part>,
        @Part signature: MultipartBody.Part,
    )
}
