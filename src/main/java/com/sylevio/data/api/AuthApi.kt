/*
 * Retrofit endpoints for logging in and fetching the current user's work schedule; both calls
 * suspend.
 */
package com.sylevio.data.api

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface AuthApi {
    @POST("auth/login")
    suspend fun login(@Body request: LoginRequestDto): LoginResponseDto

    @GET("my/work-schedule")
    suspend fun getMyWorkSchedule(): WorkScheduleResponseDto
}
