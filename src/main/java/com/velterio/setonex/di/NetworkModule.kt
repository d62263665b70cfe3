/*
 * Hilt module that builds the app's single network stack: an OkHttpClient carrying
 * AuthInterceptor, a Retrofit instance on top of it and the SetonexApi proxy. Each is a singleton,
 * so every caller shares the same client and token handling.
 */
package com.velterio.setonex.di

import android.content.Context
import com.velterio.setonex.R
import com.velterio.setonex.data.remote.AuthInterceptor
import com.velterio.setonex.data.remote.SetonexApi
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

@Module
@InstallIn(SingletonComponent::class)
object NetworkModule {

    @Provides
    @Singleton
    fun provideOkHttpClient(authInterceptor: AuthInterceptor): OkHttpClient =
        OkHttpClient.Builder().addInterceptor(authInterceptor).build()

    @Provides
    @Singleton
    fun provideRetrofit(@ApplicationContext context: Context, client: OkHttpClient): Retrofit =
        Retrofit.Builder()
            .baseUrl(context.getString(R.string.api_base_url))
            .client(client)
            .addConverterFactory(Json { ignoreUnknownKeys = true }.asConverterFactory("application/json".toMediaType()))
            .build()

    @Provides
    @Singleton
    fun provideSetonexApi(retrofit: Retrofit): SetonexApi = retrofit.create(SetonexApi::class.java)
}
