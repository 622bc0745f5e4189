/*
 * Builds and holds the one washboard client used for calls that return RxJava Observables.
 */
package com.evvolin.kiosoft2.api;

import com.evvolin.kiosoft2.modules.RetrofitModule;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;

/**
 * Holds the washboard client whose calls return RxJava Observables.
 */
public class ServiceGenerator {
    public static ServiceGenerator instance = new ServiceGenerator();
    public Retrofit washboardRetrofit;

    public static ServiceGenerator getInstance() {
        return instance;
    }

    public Retrofit initWashboardRetrofit(String url) {
        // A missing trailing slash is added, so a base of .../api becomes .../api/; each call
        // replaces the client held before.
        washboardRetrofit = RetrofitModule.getRetrofitModule(url.endsWith("/") ? url : url + "/").newBuilder()
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .build();
        return washboardRetrofit;
    }
}
