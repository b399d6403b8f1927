/*
 * Retrofit interface whose getVersion requests latest_version.json relative to the configured base
 * URL.
 */
package com.prirerix.dict.upgrade;

import io.reactivex.Observable;

import retrofit2.http.GET;

public interface UpgradeService {

    @GET("latest_version.json")
    Observable<UpgradeEntity> getVersion();
}
