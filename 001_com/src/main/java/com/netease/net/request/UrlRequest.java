/*
 * Request builder over the shared NetApi. Each with method picks one GET endpoint, passes its
 * Observable to setObservable, and returns this so callers can chain into the base request.
 */
package com.netease.net.request;

import com.netease.http.observable.ApiRequest;
import com.netease.net.api.NetApi;
import com.netease.net.api.NetApiProvider;

import retrofit2.http.Url;

public class UrlRequest<S> extends ApiRequest<S> {

    private NetApi api = NetApiProvider.getInstance().getApi();

    public UrlRequest<S> withUserInfo(String uuid) {
        setObservable(api.getUserInfo(uuid));
        return this;
    }

    public UrlRequest<S> withRelatedBooks(String bookId, int limit) {
        setObservable(api.getRelatedBooks(bookId, limit));
        return this;
    }

    public UrlRequest<S> withCoinInfo() {
        setObservable(api.getCoinInfo());
        return this;
    }

    public UrlRequest<S> withGetUrl(@Url String url) {
        setObservable(api.getUrl(url));
        return this;
    }

    public UrlRequest<S> withExchangeStatus(long bookId, String nonce1) {
        setObservable(api.getExchangeStatus(bookId, nonce1));
        return this;
    }

    public UrlRequest<S> withRawUrl(@Url String url) {
        setObservable(api.getRawUrl(url));
        return this;
    }

    public UrlRequest<S> withExchangedCoins() {
        setObservable(api.getExchangedCoins());
        return this;
    }

}
