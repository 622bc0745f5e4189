/*
 * Builds Retrofit clients that parse JSON with Gson under LOWER_CASE_WITH_UNDERSCORES naming, so a
 * model field vendorId maps to the JSON key vendor_id. Each factory call creates a new logging
 * interceptor, Gson, OkHttpClient and Retrofit, sharing nothing with earlier calls. The variants
 * differ in connect and read timeout and log level, and getRetrofitModule also writes its base URL
 * to the log. Callers keep the returned Retrofit, as ConfigApiModule does in static fields, and
 * create service interfaces from it.
 */
package com.evvolin.kiosoft2.modules;

import android.util.Log;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitModule {

    /**
     * 用于获取新的蓝牙名称，5秒超时
     */
    public static Retrofit getAppSupportNewBTNameRetrofit(String BASE_URL) {
        //日志
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        //设定日志级别
        // None: this client sends the washboard key in its query, which every other level logs.
        interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
        // Five-second limits for connecting and for each read; the write timeout stays at OkHttp's
        // default.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(5, SECONDS)
                .connectTimeout(5, SECONDS)
                .addInterceptor(interceptor)
                .build();
        // baseUrl throws IllegalArgumentException for a malformed URL or one whose path does not
        // end in "/", so a bad URL from ConfigApiModule fails while that class is being
        // initialized.
        Retrofit retrofit = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create(gson))
                .baseUrl(BASE_URL)
                .client(okHttpClient)
                .build();
        return retrofit;
    }

    /**
     * Thirty-second client with BODY logging; same settings as
     * getRetrofitModuleWithUploadReaderInfo and getRetrofitModuleWithcampus, plus the base-URL log
     * line.
     */
    public static Retrofit getRetrofitModule(String BASE_URL) {
        //日志
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        //设定日志级别
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
        // Every factory but the central one attaches a BODY-level logging interceptor, so full
        // request and response bodies, including headers, are written to the log.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(30, SECONDS)
                .connectTimeout(30, SECONDS)
                .addInterceptor(interceptor)
                .build();
        // Writes the base URL at error level every time a client is built; no error has happened
        // at this point.
        Log.e("错误", "getRetrofitModule: "+BASE_URL );
        Retrofit retrofit = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create(gson))
                .baseUrl(BASE_URL)
                .client(okHttpClient)
                .build();
        return retrofit;
    }

    /**
     * 15秒超时
     */
    public static Retrofit getRetrofitModuleWith15sTimeout(String BASE_URL) {
        //日志
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        //设定日志级别
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
        // Fifteen seconds for connecting and for each read; no call timeout is set, so a body that
        // keeps arriving in slow pieces can take longer overall.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(15, SECONDS)
                .connectTimeout(15, SECONDS)
                .addInterceptor(interceptor)
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create(gson))
                .baseUrl(BASE_URL)
                .client(okHttpClient)
                .build();
        return retrofit;
    }

    /**
     * 0.5秒超时
     */
    public static Retrofit getRetrofitModuleWith500msTimeout(String BASE_URL) {
        //日志
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        //设定日志级别
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
        // Half a second for connecting and for each read, so a host that answers after, e.g., 600
        // ms fails, and an enqueued call reports the timeout to the Callback's onFailure.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(500, MILLISECONDS)
                .connectTimeout(500, MILLISECONDS)
                .addInterceptor(interceptor)
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create(gson))
                .baseUrl(BASE_URL)
                .client(okHttpClient)
                .build();
        return retrofit;
    }


    public static Retrofit getRetrofitModuleWith7sTimeout(String BASE_URL) {
        //日志
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        //设定日志级别
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
        // Seven seconds for connecting and for each read.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(7, SECONDS)
                .connectTimeout(7, SECONDS)
                .addInterceptor(interceptor)
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create(gson))
                .baseUrl(BASE_URL)
                .client(okHttpClient)
                .build();
        return retrofit;
    }


    /**
     * upload reader config uses a 30s timeout.
     */
    public static Retrofit getRetrofitModuleWithUploadReaderInfo(String BASE_URL) {
        //日志
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        //设定日志级别
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
        // Same 30-second limits and BODY logging as getRetrofitModule, without the base-URL log
        // line.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(30, SECONDS)
                .connectTimeout(30, SECONDS)
                .addInterceptor(interceptor)
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create(gson))
                .baseUrl(BASE_URL)
                .client(okHttpClient)
                .build();
        return retrofit;
    }

    public static Retrofit getRetrofitModuleWithcampus(String BASE_URL) {
        //日志
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        //设定日志级别
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
        // Same settings as the upload variant; each call still builds its own OkHttpClient, so
        // connection pools and threads are not shared between the returned clients.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(30, SECONDS)
                .connectTimeout(30, SECONDS)
                .addInterceptor(interceptor)
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create(gson))
                .baseUrl(BASE_URL)
                .client(okHttpClient)
                .build();
        return retrofit;
    }
}
