package com.netease.snailread.callback;

/**
 * The book-desk time popup's view of the repository: the welfare banners of a kind, the user's
 * like gifts, and registering the callback that hears their results.
 */
public class RequestManager {

    private static final RequestManager INSTANCE = new RequestManager();

    public static RequestManager getInstance() {
        return INSTANCE;
    }

    /** The welfare banners of the kind ("ReadCalendar", "GainFreeTime"); returns the request id. */
    public int queryWelfare(String type) {
        return DataRepository.getInstance().queryByTagA(type);
    }

    /** A page of the gifts the user got for likes; returns the request id. */
    public int getLikeUserGift(int page, int pageSize) {
        return DataRepository.getInstance().requestGiftList(page, pageSize);
    }

    public void addCallback(ResponseCallback callback) {
        DataRepository.getInstance().addListener(callback);
    }

    public void removeCallback(ResponseCallback callback) {
        DataRepository.getInstance().removeListener(callback);
    }
}
