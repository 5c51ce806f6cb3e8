/*
 * Declares Retrofit suspend endpoints for operation capability discovery, state reads, and proof,
 * status and receipt-lookup commands. Every operation call puts the type and id in the path. Each
 * returns the raw Response<ResponseBody>, so callers handle status codes and parsing.
 */
package com.sylevio.data.status

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path

interface OperationCommandsApi {
    @GET("operations/v1/capabilities") suspend fun capabilities(): Response<ResponseBody>
    @GET("operations/v1/{type}/{id}/state") suspend fun state(@Path("type") type: String, @Path("id") id: String): Response<ResponseBody>
    /**
     * The frozen command JSON travels as the multipart part named command, with the photo parts
     * and an optional signature part.
     */
    @Multipart @POST("operations/v1/{type}/{id}/proof-commands") suspend fun proof(@Path("type") type: String, @Path("id") id: String, @Part("command") frozenCommand: RequestBody, @Part photos: List<MultipartBody.Part>, @Part signature: MultipartBody.Part?): Response<ResponseBody>
    @POST("operations/v1/{type}/{id}/status-commands") suspend fun status(@Path("type") type: String, @Path("id") id: String, @Body frozenCommand: RequestBody): Response<ResponseBody>
    @POST("operations/v1/{type}/{id}/receipt-lookup") suspend fun receipt(@Path("type") type: String, @Path("id") id: String, @Body identity: RequestBody): Response<ResponseBody>
}
