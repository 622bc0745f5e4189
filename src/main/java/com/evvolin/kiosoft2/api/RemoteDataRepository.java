/*
 * Builds the points history request on the shared washboard client, with the page, page size,
 * filter and sub-account passed straight through; the request is sent only once the Observable is
 * subscribed to.
 */
package com.evvolin.kiosoft2.api;

import com.evvolin.kiosoft2.interfaces.ApiInterface;
import com.evvolin.kiosoft2.models.HistoryPoints;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * The Rx calls of the history screens, on ServiceGenerator's client: sent on an io thread,
 * answered on the main thread.
 */
public class RemoteDataRepository {
    public static RemoteDataRepository instance = new RemoteDataRepository();

    public static RemoteDataRepository getInstance() {
        return instance;
    }

    public Observable<HistoryPoints> getPointsHistory(String washboardKey, String accountNumber, String token, String filterType,
                                                      String page, String pageSize, String subAccountNumber) {
        // A new ApiInterface proxy is made on each call, from the client that
        // initWashboardRetrofit must already have built; before that, washboardRetrofit is null
        // and this line throws.
        return ServiceGenerator.getInstance().washboardRetrofit.create(ApiInterface.class)
                .getPointsHistory(washboardKey, accountNumber, token, filterType, page, pageSize, subAccountNumber)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
