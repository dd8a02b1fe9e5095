/*
 * Request that spends coins on a book. withCoinExchange sends bookId and costCoins as string form
 * fields in a multipart POST and returns this for chaining.
 */
package com.netease.net.request;

import com.netease.http.global.FormDataHelper;
import com.netease.http.observable.ApiRequestBase;
import com.netease.net.api.NetApi;
import com.netease.net.api.NetApiProvider;

import okhttp3.MultipartBody;

import java.util.ArrayList;
import java.util.List;

public class CoinExchangeRequest<S> extends ApiRequestBase<S> {

    /**
     * Resolved from the shared provider when the request object is constructed.
     */
    protected NetApi api = NetApiProvider.getInstance().getApi();

    public CoinExchangeRequest<S> withCoinExchange(long bookId, int costCoins) {
        List<MultipartBody.Part> parts = new ArrayList<>();
        parts.add(FormDataHelper.createFormData("bookId", String.valueOf(bookId)));
        parts.add(FormDataHelper.createFormData("costCoins", String.valueOf(costCoins)));
        setObservable(api.postExchange(parts));
        return this;
    }

}
