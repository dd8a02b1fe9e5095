/*
 * Turns a result, delivered as a numeric request code, a caller tag, a status code and an untyped
 * payload, into a call to one typed hook method; every hook here has an empty body, so a subclass
 * overrides only the hooks it needs. callSuccess and callError are the public entry points and
 * pass their arguments unchanged to two private switch dispatchers. The success dispatcher casts
 * the payload, or unpacks a ParamBundle by numbered slot, into the hook's parameters. Where two
 * codes differ only in a paging or refresh flag, it derives a boolean from the code. The error
 * dispatcher first drops status 20403 and runs account-wide handling for statuses 451 to 454 and
 * 401, which touches AppPreferences, DataRepository and LogoutManager, and then routes by request
 * code. No state is kept between calls, and the tag is passed through untouched so a subclass can
 * match results to its own requests.
 */
package com.netease.snailread.callback;

import android.graphics.Bitmap;

import com.netease.common.Logger;
import com.netease.snailread.bitmap.ParamBundle;
import com.netease.snailread.book.group.TagGroup;
import com.netease.snailread.book.model.BookState;
import com.netease.snailread.book.model.BookTag;
import com.netease.snailread.book.model.ReadingRecord;
import com.netease.snailread.book.model.TextSearchInfo;
import com.netease.snailread.entity.AlertMessage;
import com.netease.snailread.entity.Account;
import com.netease.snailread.entity.AnswerWrapper;
import com.netease.snailread.entity.AuthorEntity;
import com.netease.snailread.entity.AuthorTransferRecord;
import com.netease.snailread.entity.BLITextRemark;
import com.netease.snailread.entity.BLIWrapper;
import com.netease.snailread.entity.BLWrapper;
import com.netease.snailread.entity.BookEventEntity;
import com.netease.snailread.entity.BookReview;
import com.netease.snailread.entity.BookReviewWrapper;
import com.netease.snailread.entity.BookShelf;
import com.netease.snailread.entity.BookWrapper;
import com.netease.snailread.entity.CommentWrapper;
import com.netease.snailread.entity.ContentEntry;
import com.netease.snailread.entity.Question;
import com.netease.snailread.entity.QuestionWrapper;
import com.netease.snailread.entity.RecommendWrapper;
import com.netease.snailread.entity.UserWrapper;
import com.netease.snailread.entity.CommentPage;
import com.netease.snailread.entity.CommentList;
import com.netease.snailread.entity.BookListPage;
import com.netease.snailread.entity.BookListPage2;
import com.netease.snailread.entity.BookMomentEntity;
import com.netease.snailread.entity.BookReaders;
import com.netease.snailread.entity.base.Notice;
import com.netease.snailread.entity.base.NoticeRecentContact;
import com.netease.snailread.entity.base.ActionRecentContact;
import com.netease.snailread.entity.base.ActionItem;
import com.netease.snailread.entity.BookSearchResult;
import com.netease.snailread.entity.MoreEntriesResult;
import com.netease.snailread.entity.ContentRankResult;
import com.netease.snailread.entity.BookMoreResult;
import com.netease.snailread.entity.ShelfSyncResult;
import com.netease.snailread.entity.TypedPayload;
import com.netease.snailread.entity.BookCatalog;
import com.netease.snailread.entity.ContentSection;
import com.netease.snailread.entity.BookWrapperList;
import com.netease.snailread.entity.ExpirableFlag;
import com.netease.snailread.entity.SearchSuggestion;
import com.netease.snailread.entity.NimAccount;
import com.netease.snailread.entity.NotificationSettings;
import com.netease.snailread.entity.AuthToken;
import com.netease.snailread.entity.TimeRange;
import com.netease.snailread.entity.ReadTimeGood;
import com.netease.snailread.entity.BookSection;
import com.netease.snailread.entity.RecommendPage;
import com.netease.snailread.entity.response.BookReviewResponse;
import com.netease.snailread.entity.response.BookWrapperResponse;
import com.netease.snailread.entity.response.QuestionWrapperResponse;
import com.netease.snailread.entity.response.UserWrapperResponse;
import com.netease.snailread.entity.PlaceholderEntity;
import com.netease.snailread.entity.ModuleEntryPage;
import com.netease.snailread.entity.WordTranslation;
import com.netease.snailread.entity.UserAccount;
import com.netease.snailread.entity.UserBindAccount;
import com.netease.snailread.entity.BannerEntity;
import com.netease.snailread.entity.CommentPage2;
import com.netease.snailread.entity.BookPage;
import com.netease.snailread.entity.result.ConsumeReadTimesResult;
import com.netease.snailread.entity.result.UserWrapperPage;
import com.netease.snailread.enumeration.VisibilityScope;
import com.netease.snailread.font.FontInfo;
import com.netease.snailread.prefs.AppPreferences;
import com.netease.snailread.misc.LogoutManager;

import java.util.List;
import java.util.Map;

/**
 * Base callback that dispatches request results by callback code to the hook methods;
 * subclasses override the hooks they need.
 */
public class ResponseCallback {
    /**
     * Log tag for the Logger.e calls in onError. Each of those calls comes after the status hook
     * or the LogoutManager call it accompanies, so if a hook throws, its log line is never
     * written.
     */
    static final String TAG = "SrCallback";

    /**
     * Empty, and neither dispatcher calls it. type reaches it only from whoever calls it directly.
     */
    public void onLoadInit(int type) {
    }

    /**
     * Empty default that neither dispatcher calls, so any reset a subclass puts here runs only
     * when its owner invokes it.
     */
    public void clear() {

    }

    /**
     * Error dispatcher. The steps run in a fixed order: drop 20403, derive msg, run the
     * account-wide status handling, then route to the per-request error hook chosen by
     * taskType. Only status 451 skips the per-request hook. For 452, 453, 454 and 401 the side
     * effect runs first and the switch still runs, so a subclass can receive two hooks for one
     * failure.
     */
    private void onError(int taskType, int tag, int statusCode, Object obj) {
        // status 20403 is silently ignored
        if (statusCode != 20403) {
            // msg stays null unless obj is a String. For taskType 2951 obj carries a Long font id
            // instead, so that hook gets a null msg and takes the font id from obj.
            String msg = null;
            if (obj != null && obj instanceof String) {
                msg = (String) obj;
            }
            // A 451 is handled only by onLoginTokenError. The else branch holding the per-request
            // switch is skipped, so a 451 on taskType 110, for example, never reaches
            // onGetBookInfoError.
            if (statusCode == 451) {
                // The hook gets the raw statusCode and the String payload, if there is one.
                // Nothing else in this method runs for 451: no per-request hook, no preference
                // change and no login-token request.
                onLoginTokenError(tag, statusCode, msg);
                Logger.e(TAG, "token校验错误");
            } else {
                // The four status tests are separate ifs rather than an else chain. statusCode
                // holds one value, though, so at most one of them fires per call, and the request
                // switch runs after it in every case.
                if (statusCode == 452) {
                    // Unlike 453 and 454, status 452 gets no log line and no preference change.
                    // This hook is its only special handling before the per-request hook.
                    onLoginOtherDeviceError(tag, statusCode, msg);
                }
                if (statusCode == 454) {
                    // The stored security key is blanked, the update flag is set and queryRevision
                    // is issued, all before onPrvKeyDecryptError is called. A hook that inspects
                    // these therefore runs after the writes.
                    AppPreferences.setSecurityKey("");
                    AppPreferences.setNeedUpdatePrivateKey(true);
                    DataRepository.getInstance().queryRevision();
                    // The hook gets the original status and msg. Any payload that is not a String
                    // reaches it as a null msg, because obj is not examined any further.
                    onPrvKeyDecryptError(tag, statusCode, msg);
                    Logger.e(TAG, "密钥失效或错误");
                }
                if (statusCode == 453) {
                    onUserRequestForbidden(tag, statusCode, msg);
                    Logger.e(TAG, "帐号被冻结");
                }
                // statusCode 401 has nothing to do with case 401 in the switch below. This test
                // reads statusCode and the switch reads taskType.
                if (statusCode == 401) {
                    // No subclass hook is called for status 401. The login-token request goes
                    // straight to LogoutManager, and the switch below then delivers the ordinary
                    // per-request error for the same failure.
                    LogoutManager.requestLoginToken();
                    Logger.e(TAG, "请求错误401");
                }
                // Routes by request code. Several codes share one hook. Where a pair of codes
                // differs only in a follow-up flag, the hook gets a boolean computed from
                // taskType: 2501 gives more=false and 2502 gives more=true. Codes with no case
                // here, such as 137 or 800, produce no error callback at all.
                switch (taskType) {
                    // Code 0 calls testError with no arguments, so tag, status and msg are all
                    // discarded. It pairs with testSuccess on the success side.
                    case 0:
                        testError();
                        break;
                    case 100:
                        onUpdateServiceBaseError(tag, statusCode, msg);
                        break;
                    case 101:
                        onGetPrivateKeyError(tag, statusCode, msg);
                        break;
                    case 102:
                        onFeedbackError(tag, statusCode, msg);
                        break;
                    case 109:
                        onGetTranslationError(tag, statusCode, msg);
                        break;
                    case 110:
                        onGetBookInfoError(tag, statusCode, msg);
                        break;
                    case 111:
                        onGetBookCatalogError(tag, statusCode, msg);
                        break;
                    case 130:
                        onQuickViewError(tag, statusCode, msg);
                        break;
                    case 131:
                        onChapterDownloadError(tag, statusCode, msg);
                        break;
                    case 132:
                        onBatchChapterDownloadError(tag, statusCode, msg);
                        break;
                    case 133:
                        onBookMaintainanceError(tag, statusCode, msg);
                        break;
                    case 136:
                        onGetNoteGroupError(tag, statusCode, msg);
                        break;
                    // 140 and 141 share one error hook that takes no code. On the success side, by
                    // contrast, taskType is passed through, so only there can the subclass tell
                    // the two apart.
                    case 140:
                    case 141:
                        onBatchRequestError(tag, statusCode, msg);
                        break;
                    // 200 and 201 share one error hook without a flag, while the success side
                    // gives 201 more=true. The same asymmetry holds for the other shared pairs
                    // below that take no boolean.
                    case 200:
                    case 201:
                        onSearchBookError(tag, statusCode, msg);
                        break;
                    case 202:
                        onSearchHotWordsError(tag, statusCode, msg);
                        break;
                    case 204:
                        onSearchBookIsbnError(tag, statusCode, msg);
                        break;
                    case 205:
                    case 206:
                        onSearchUserError(tag, statusCode, msg);
                        break;
                    case 207:
                        onSearchHintsError(tag, statusCode, msg);
                        break;
                    case 208:
                    case 210:
                        onSearchBookReviewError(tag, statusCode, msg);
                        break;
                    case 209:
                    case 211:
                        onSearchQuestionError(tag, statusCode, msg);
                        break;
                    case 301:
                        onAccountLoginTokenError(tag, statusCode, msg);
                        break;
                    case 302:
                        onAccountLogoutError(tag, statusCode, msg);
                        break;
                    case 303:
                        onAccountRegisterTokenError(tag, statusCode, msg);
                        break;
                    case 304:
                        onAccountCheckUserNameError(tag, statusCode, msg);
                        break;
                    case 305:
                        onAccountUserInfoError(tag, statusCode, msg);
                        break;
                    case 306:
                        onAccountGetBindAccountError(tag, statusCode, msg);
                        break;
                    case 307:
                        onAccountBindAccountError(tag, statusCode, msg);
                        break;
                    case 308:
                        onAccountUnBindAccountError(tag, statusCode, msg);
                        break;
                    case 309:
                        onUpdateAccountUserInfoError(tag, statusCode, msg);
                        break;
                    case 310:
                        onCanUpdateUserNameError(tag, statusCode, msg);
                        break;
                    case 311:
                        onUserSnsInfoError(tag, statusCode, msg);
                        break;
                    case 312:
                        onUploadUserBackgroundError(tag, statusCode, msg);
                        break;
                    case 315:
                        onGetExchangeTokenError(tag, statusCode, msg);
                        break;
                    case 330:
                        onGetMessageConfigError(tag, statusCode, msg);
                        break;
                    // All five setter codes report failure through one hook. This mirrors the
                    // single onSetMessageConfigSuccess on the success side.
                    case 331:
                    case 332:
                    case 333:
                    case 334:
                    case 335:
                        onSetMessageConfigError(tag, statusCode, msg);
                        break;
                    case 400:
                        onAddBookCommentError(tag, statusCode, msg);
                        break;
                    case 401:
                        onReplyBookCommentError(tag, statusCode, msg);
                        break;
                    case 402:
                        onDelBookCommentError(tag, statusCode, msg);
                        break;
                    case 403:
                        onPraiseBookCommentError(tag, statusCode, msg);
                        break;
                    case 404:
                    case 405:
                        onGetBookCommentError(tag, statusCode, msg);
                        break;
                    case 406:
                    case 407:
                        onGetBookCommentReplyError(tag, statusCode, msg);
                        break;
                    case 408:
                        onGetBookCommentCountError(tag, statusCode, msg);
                        break;
                    case 409:
                    case 410:
                        onGetBookCommentUpdateError(tag, statusCode, msg);
                        break;
                    case 411:
                        onAddBooklistCommentError(tag, statusCode, msg);
                        break;
                    case 412:
                        onReplyBooklistCommentError(tag, statusCode, msg);
                        break;
                    case 413:
                        onDelBooklistCommentError(tag, statusCode, msg);
                        break;
                    case 414:
                        onPraiseBooklistCommentError(tag, statusCode, msg);
                        break;
                    case 415:
                    case 416:
                        onGetBooklistCommentError(tag, statusCode, msg);
                        break;
                    case 417:
                    case 418:
                        onGetBooklistCommentReplyError(tag, statusCode, msg);
                        break;
                    case 419:
                        onGetBooklistCommentCountError(tag, statusCode, msg);
                        break;
                    case 420:
                    case 421:
                        onGetBooklistCommentUpdateError(tag, statusCode, msg);
                        break;
                    case 422:
                        onGetAnswerReplyError(tag, statusCode, msg);
                        break;
                    case 423:
                        onAddAnswerCommentError(tag, statusCode, msg);
                        break;
                    case 424:
                        onAddAnswerCommentReplyError(tag, statusCode, msg);
                        break;
                    case 425:
                        onDeleteAnswerReplyError(tag, statusCode, msg);
                        break;
                    case 430:
                    case 439:
                        onGetCommentListError(tag, statusCode, msg);
                        break;
                    case 431:
                        onDeleteCommentError(tag, statusCode, msg);
                        break;
                    case 432:
                        onPraiseCommentError(tag, statusCode, msg);
                        break;
                    case 433:
                        onAddCommentError(tag, statusCode, msg);
                        break;
                    case 434:
                        onReplyCommentError(tag, statusCode, msg);
                        break;
                    case 436:
                    case 437:
                        onGetCommentRepliesError(tag, statusCode, msg);
                        break;
                    case 438:
                        onGetCommentCountError(tag, statusCode, msg);
                        break;
                    case 440:
                        onGetCommentRootDetailError(tag, statusCode, msg);
                        break;
                    // The shelf codes come in pairs that differ only in the type argument. The
                    // first code of each pair passes 3 and the second passes 1, and the success
                    // side uses the same split: 600/601, 605/606 and 610/611.
                    case 600:
                        onGetBookShelfBookError(tag, 3, statusCode, msg);
                        break;
                    case 601:
                        onGetBookShelfBookError(tag, 1, statusCode, msg);
                        break;
                    case 605:
                        onAddBookShelfBookError(tag, 3, statusCode, msg);
                        break;
                    case 606:
                        onAddBookShelfBookError(tag, 1, statusCode, msg);
                        break;
                    case 610:
                        onDelBookShelfBookError(tag, 3, statusCode, msg);
                        break;
                    case 611:
                        onDelBookShelfBookError(tag, 1, statusCode, msg);
                        break;
                    case 612:
                        onReplaceReadingBookError(tag, statusCode, msg);
                        break;
                    case 616:
                    case 617:
                        onSynBookShelfBookError(tag, statusCode, msg);
                        break;
                    case 618:
                        // 618 maps to isHistory=false and 619 to isHistory=true, the same as for
                        // onUploadBookShelfBook on the success side.
                        onUploadBookShelfBookError(tag, false, statusCode, msg);
                        break;
                    case 619:
                        onUploadBookShelfBookError(tag, true, statusCode, msg);
                        break;
                    case 620:
                        onGetDefaultBooksError(tag, statusCode, msg);
                        break;
                    case 621:
                        onGetDeviceBookListError(tag, statusCode, msg);
                        break;
                    case 630:
                        onUpdateSpecialBookListItemsError(tag, statusCode, msg);
                        break;
                    case 631:
                        onGetSpecialBookListItemsError(tag, statusCode, msg);
                        break;
                    case 700:
                    case 701:
                        onGetAuthorBookError(tag, statusCode, msg);
                        break;
                    case 702:
                        onGetAuthorInfoError(tag, statusCode, msg);
                        break;
                    case 806:
                        onQueryFreeTimeFromServerError(tag, statusCode, msg);
                        break;
                    case 810:
                        onGetFreeTimeFromServerError(tag, statusCode, msg);
                        break;
                    case 811:
                        onSyncReadTimeWithServerError(tag, statusCode, msg);
                        break;
                    case 812:
                        onQueryWelfareFromServerError(tag, statusCode, msg);
                        break;
                    case 1101:
                        onGetReadProgressError(tag, statusCode, msg);
                        break;
                    case 1102:
                        onUploadReadProgressError(tag, statusCode, msg);
                        break;
                    case 1104:
                        onGetReadProgressForDisplayError(tag, statusCode, msg);
                        break;
                    case 1120:
                        onGetBookMarkError(tag, statusCode, msg);
                        break;
                    case 1130:
                        onWholeSyncRoutineError(tag, statusCode, msg);
                        break;
                    case 1134:
                        onSyncAllNoteError(tag, statusCode, msg);
                        break;
                    case 1137:
                        onUploadLocalToServerError(tag, statusCode, msg);
                        break;
                    case 1138:
                        onGetAllBookBaseError(tag, statusCode, msg);
                        break;
                    case 1139:
                        onUpdatedSyncNotesWithBookInfoError(tag, statusCode, msg);
                        break;
                    case 1140:
                        onProcessSyncNotesError(tag, statusCode, msg);
                        break;
                    case 1141:
                        onCheckNoteToSyncError(tag, statusCode, msg);
                        break;
                    case 1200:
                    case 1201:
                        onGetRecommendError(tag, statusCode, msg);
                        break;
                    case 1202:
                    case 1203:
                        onGetRecommendFollowedError(tag, statusCode, msg);
                        break;
                    case 1204:
                        onAddRecommendError(tag, statusCode, msg);
                        break;
                    case 1205:
                        onDeleteRecommendError(tag, statusCode, msg);
                        break;
                    case 1206:
                        onPraisedRecommendError(tag, statusCode, msg);
                        break;
                    case 1207:
                        onAddTextImageRecommendError(tag, statusCode, msg);
                        break;
                    case 1208:
                        onGetFollowedRecommendCountError(tag, statusCode, msg);
                        break;
                    case 1209:
                        onGetRecommendDetailError(tag, statusCode, msg);
                        break;
                    case 1301:
                        onGetOCRResultError(tag, statusCode, msg);
                        break;
                    case 1400:
                        onGetBookStoreContentError(tag, statusCode, msg);
                        break;
                    case 1401:
                    case 1402:
                        onGetBookStoreModuleError(tag, statusCode, msg);
                        break;
                    case 1403:
                    case 1404:
                        onGetBookStoreSubjectBookError(tag, statusCode, msg);
                        break;
                    case 1405:
                    case 1406:
                        onGetBookStoreRankBookError(tag, statusCode, msg);
                        break;
                    case 1407:
                    case 1408:
                        onGetSubjectListError(tag, statusCode, msg);
                        break;
                    case 1500:
                        onGetPayGoodsError(tag, statusCode, msg);
                        break;
                    case 1501:
                        onGetPayParamsError(tag, statusCode, msg);
                        break;
                    case 1502:
                        onGetPayListError(tag, statusCode, msg);
                        break;
                    case 1600:
                    case 1601:
                        onGetBookReaderError(tag, statusCode, msg);
                        break;
                    case 1602:
                        onGetBookReaderCountError(tag, statusCode, msg);
                        break;
                    case 1700:
                        // statusCode and msg are not forwarded here: the hook always receives 0
                        // and an empty string. Code 1701 below does the same, whereas 1702
                        // forwards the real values.
                        onGetSinaNickNameError(tag, 0, "");
                        break;
                    case 1701:
                        onGetWechatNickNameError(tag, 0, "");
                        break;
                    case 1702:
                        onGetPhoneStatusError(tag, statusCode, msg);
                        break;
                    case 1800:
                        onGetBookMomentsError(tag, statusCode, msg);
                        break;
                    case 1801:
                        onGetFollowedBookMomentsError(tag, statusCode, msg);
                        break;
                    case 1900:
                        onGetNimAccountError(tag, statusCode, msg);
                        break;
                    case 1901:
                        onGetNimAccountInfoError(tag, statusCode, msg);
                        break;
                    case 2000:
                        onDoFollowUserError(tag, statusCode, msg);
                        break;
                    case 2001:
                        onCancelFollowError(tag, statusCode, msg);
                        break;
                    case 2002:
                    case 2003:
                        onGetHotReadLeadersError(tag, statusCode, msg);
                        break;
                    case 2004:
                        onGetFollowedUserError(tag, statusCode, msg);
                        break;
                    case 2005:
                        onGetFollowerError(tag, statusCode, msg);
                        break;
                    case 2006:
                        onGetFollowerCountError(tag, statusCode, msg);
                        break;
                    case 2100:
                        onGetPersonRecommendError(tag, statusCode, msg);
                        break;
                    case 2101:
                        onAddPersonRecommendError(tag, statusCode, msg);
                        break;
                    case 2102:
                        onDeletePersonRecommendError(tag, statusCode, msg);
                        break;
                    case 2103:
                        onLikePersonRecommendError(tag, statusCode, msg);
                        break;
                    case 2200:
                    case 2201:
                    case 2202:
                        onGetBannerError(tag, statusCode, msg);
                        break;
                    case 2301:
                        onGetPushAccountBindSignError(tag, statusCode, msg);
                        break;
                    case 2302:
                    case 2303:
                        onGetMessageListError(tag, statusCode, msg);
                        break;
                    case 2305:
                    case 2306:
                        onGetActionMessageListError(tag, statusCode, msg);
                        break;
                    case 2307:
                    case 2308:
                    case 2309:
                        onCheckMessageNewError(tag, statusCode, msg);
                        break;
                    case 2310:
                        onGetRecentMessageError(tag, statusCode, msg);
                        break;
                    case 2400:
                        onShareBookError(tag, statusCode, msg);
                        break;
                    case 2401:
                        onShareUserError(tag, statusCode, msg);
                        break;
                    case 2501:
                    case 2502:
                        onGetBookListError(tag, statusCode, msg, taskType == 2502);
                        break;
                    case 2505:
                        onAddBookListError(tag, statusCode, msg);
                        break;
                    case 2506:
                        onAddBooksToBookListError(tag, statusCode, msg);
                        break;
                    case 2507:
                        onDeleteBookListError(tag, statusCode, msg);
                        break;
                    case 2508:
                        onDeleteBooksFromBookListError(tag, statusCode, msg);
                        break;
                    case 2510:
                        onUpdateBookListError(tag, statusCode, msg);
                        break;
                    case 2511:
                        onGetBookListDetailError(tag, statusCode, msg);
                        break;
                    case 2512:
                        onGetBookListItemDetailError(tag, statusCode, msg);
                        break;
                    case 2513:
                    case 2514:
                        onGetBookListItemError(tag, statusCode, msg, taskType == 2514);
                        break;
                    case 2515:
                        onStoreBookListError(tag, statusCode, msg);
                        break;
                    case 2516:
                        onAdd2BookListError(tag, statusCode, msg);
                        break;
                    case 2517:
                        onIsStoredBookListError(tag, statusCode, msg);
                        break;
                    case 2518:
                        onGetBookListItemRecommendError(tag, statusCode, msg);
                        break;
                    case 2519:
                        onQueryBookInBookListError(tag, statusCode, msg);
                        break;
                    case 2521:
                        onBatchGetBookListError(tag, statusCode, msg);
                        break;
                    case 2601:
                        onUploadImageError(tag, statusCode, msg);
                        break;
                    case 2602:
                        onResizeImageError(tag, statusCode, msg);
                        break;
                    case 2701:
                    case 2702:
                        onGetRelatedRecommendsError(tag, statusCode, msg);
                        break;
                    case 2703:
                    case 2704:
                        onGetRelatedBookListError(tag, statusCode, msg);
                        break;
                    case 2705:
                        onGetBookRelatedActivityError(tag, statusCode, msg);
                        break;
                    case 2706:
                    case 2707:
                        onGetBookRelatedReviewsError(tag, statusCode, msg);
                        break;
                    case 2708:
                        onGetBookGuessLikeError(tag, statusCode, msg);
                        break;
                    // 2801 and 2806 are not adjacent codes, and 2806 is the one that sets the
                    // flag. The success case pairs them the same way.
                    case 2801:
                    case 2806:
                        onGetBookReviewListError(tag, statusCode, msg, taskType == 2806);
                        break;
                    case 2802:
                        onAddBookReviewError(tag, statusCode, msg);
                        break;
                    case 2803:
                        onDeleteBookReviewError(tag, statusCode, msg);
                        break;
                    case 2804:
                        onSubscribeBookReviewError(tag, statusCode, msg);
                        break;
                    case 2805:
                        onGetBookReviewDetailError(tag, statusCode, msg);
                        break;
                    // 3103 and 3104 share an error hook with no flag. Their success hook, by
                    // contrast, gets isMore=true from 3104.
                    case 3103:
                    case 3104:
                        onGetLikeUserGiftError(tag, statusCode, msg);
                        break;
                    case 2890:
                        onGetAlertMessagesError(tag, statusCode, msg);
                        break;
                    case 2891:
                        onGetSingleAlertMessageError(tag, statusCode, msg);
                        break;
                    case 2895:
                        onGetRecommendBooksError(tag, statusCode, msg);
                        break;
                    case 2901:
                    case 2902:
                        onGetQuestionListOrderByAnswerError(tag, statusCode, msg, taskType == 2902);
                        break;
                    case 2903:
                        onAddQuestionError(tag, statusCode, msg);
                        break;
                    case 2904:
                        onGetQuestionDetailError(tag, statusCode, msg);
                        break;
                    case 2905:
                    case 2906:
                    case 2907:
                        // Three codes map onto two flags. 2905 gives more=false and refresh=false,
                        // 2906 gives more=true and 2907 gives refresh=true, so the two flags are
                        // never both true.
                        onGetQuestionListOrderByOffsetError(tag, statusCode, msg, taskType == 2906, taskType == 2907);
                        break;
                    case 2908:
                    case 2909:
                        onGetQuestionInviteListError(tag, statusCode, msg);
                        break;
                    case 2950:
                        onGetFontListError(tag, statusCode, msg);
                        break;
                    case 2951:
                        // For 2951, obj must be a Long font id or null, and null gives 0L. Any other
                        // non-null type throws ClassCastException on this line before the hook
                        // runs.
                        onDownloadFontError(tag, statusCode, msg, obj != null ? ((Long) obj).longValue() : 0L);
                        break;
                    case 3001:
                    case 3002:
                        onGetAnswerListError(tag, statusCode, msg, taskType == 3002);
                        break;
                    case 3003:
                        onAddAnswerError(tag, statusCode, msg);
                        break;
                    case 3005:
                        onDeleteAnswerError(tag, statusCode, msg);
                        break;
                    case 3006:
                        onGetAnswerCountError(tag, statusCode, msg);
                        break;
                    case 3007:
                    case 3008:
                        onGetBookAnswerListError(tag, statusCode, msg, taskType == 3008);
                        break;
                    case 3100:
                        onAddLikeError(tag, statusCode, msg);
                        break;
                    case 3101:
                    case 3102:
                        onGetLikeUserError(tag, statusCode, msg);
                        break;
                    // Codes with no case end here without a per-request hook. The status handling
                    // above has already run by then, so, for example, a 454 on code 137 still
                    // resets the key and calls onPrvKeyDecryptError.
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Success dispatcher. Unlike onError it never reads statusCode: routing depends on taskType
     * alone. A payload of the wrong type throws ClassCastException inside the switch before any
     * hook runs. A null where a hook takes a primitive throws NullPointerException on unboxing.
     * ParamBundle slots are read by number starting at 1, and each case's slot layout must match
     * what the producer stored. Codes with no case return without any callback.
     */
    private void onSuccess(int taskType, int tag, int statusCode, Object obj) {
        switch (taskType) {
            case 0:
                // Code 0 casts the payload to String, and a null payload reaches testSuccess as
                // null.
                testSuccess((String) obj);
                break;
            case 1:
                onBroadcastData(tag, (TypedPayload) obj);
                break;
            case 2:
                // The Boolean is unboxed into the hook's boolean, so a null payload throws here.
                // Code 5 does the same with a Long into long size.
                onClearCache(tag, (Boolean) obj);
                break;
            case 5:
                onGetCacheSize(tag, (Long) obj);
                break;
            case 100:
                onUpdateServiceBaseSuccess(tag, (ParamBundle) obj);
                break;
            case 101:
                onGetPrivateKeySuccess(tag);
                break;
            case 102:
                onFeedbackSuccess(tag);
                break;
            case 109:
                onGetTranslation(tag, (WordTranslation) obj);
                break;
            case 110:
                onGetBookInfo(tag, (BookWrapper) obj);
                break;
            case 111:
                onGetBookCatalog(tag, (BookCatalog) obj);
                break;
            case 130:
                // A null payload reaches the hook as a null bookId. The guard only avoids casting
                // null, which would be legal anyway.
                onQuickViewReady(tag, obj != null ? (String) obj : null);
                break;
            case 131:
                onChapterDownloaded(tag);
                break;
            case 132:
                onBatchChapterDownloaded(tag);
                break;
            case 133:
                // The ternary unboxes a present Boolean and turns a missing payload into false.
                // With that guard, a null here yields flag=false rather than an exception.
                onBookMaintainanceSuccess(tag, obj != null ? (Boolean) obj : false);
                break;
            case 136:
                onGetNoteGroupSuccess(tag, obj != null ? (List<TagGroup>) obj : null);
                break;
            case 137:
                // Nothing is called when obj is null. Slot 1 is unboxed into the hook's long
                // timestamp, so it must hold a non-null Long, and slot 2 is the Bitmap.
                if (obj != null) {
                    ParamBundle bundle = (ParamBundle) obj;
                    if (bundle != null) {
                        onCreateNoteImage(tag, (Long) bundle.get(1), (Bitmap) bundle.get(2));
                    }
                }
                break;
            case 138:
                onCreateShareImage(tag, obj != null ? (Bitmap) obj : null);
                break;
            case 139:
                onCreateNoteShareImage(tag, obj != null ? (Bitmap) obj : null);
                break;
            case 140:
            case 141:
                // Both codes reach one hook with taskType passed through, so the subclass has
                // to tell 140 from 141 itself. obj is handed over uncast.
                onBatchRequestSuccess(tag, taskType, obj);
                break;
            case 200:
                // 200 and 201 reach one hook and differ only in the third argument, which is true
                // for 201.
                onSearchBook(tag, (BookSearchResult) obj, false);
                break;
            case 201:
                onSearchBook(tag, (BookSearchResult) obj, true);
                break;
            case 202:
                // The cast to List<SearchSuggestion> is unchecked. Only the List type is verified
                // here, so elements of another type fail later, where the subclass reads them.
                onSearchHotWords(tag, (List<SearchSuggestion>) obj);
                break;
            case 204:
                onSearchBookIsbn(tag, (BookWrapper) obj);
                break;
            case 205:
            case 206:
                // 205 and 206 share this path. With a bundle, slot 1 is the user list, slot 2 the
                // key and slot 3 the match array, and the break inside the branch keeps the
                // fallback call from also running. Without one the hook still fires with three
                // nulls.
                if (obj != null) {
                    ParamBundle bundle = (ParamBundle) obj;
                    if (bundle != null) {
                        onSearchUserSuccess(tag, (List<UserWrapper>) bundle.get(1), (String) bundle.get(2), (String[]) bundle.get(3));
                        break;
                    }
                }
                onSearchUserSuccess(tag, null, null, null);
                break;
            case 207:
                // Unlike 205/206 and 208/210, a null payload here calls nothing at all. With a
                // bundle, slots 1 to 4 fill the book, user, review and question response arguments
                // in that order.
                if (obj != null) {
                    ParamBundle bundle = (ParamBundle) obj;
                    onSearchHints(tag, (BookWrapperResponse) bundle.get(1),
                            (UserWrapperResponse) bundle.get(2),
                            (BookReviewResponse) bundle.get(3),
                            (QuestionWrapperResponse) bundle.get(4));
                }
                break;
            case 208:
            case 210:
                // Same slot layout as 205/206 (list, key, matches), with a BookReview list in slot
                // 1 and three nulls when the payload is absent.
                if (obj != null) {
                    ParamBundle bundle = (ParamBundle) obj;
                    if (bundle != null) {
                        onSearchBookReview(tag, (List<BookReview>) bundle.get(1), (String) bundle.get(2), (String[]) bundle.get(3));
                        break;
                    }
                }
                onSearchBookReview(tag, null, null, null);
                break;
            case 209:
            case 211:
                // 209 and 211 follow the same layout with a QuestionWrapper list in slot 1.
                if (obj != null) {
                    ParamBundle bundle = (ParamBundle) obj;
                    if (bundle != null) {
                        onSearchQuestion(tag, (List<QuestionWrapper>) bundle.get(1), (String) bundle.get(2), (String[]) bundle.get(3));
                        break;
                    }
                }
                onSearchQuestion(tag, null, null, null);
                break;
            case 301:
                // Codes 301 to 305 pass only the tag, so whatever payload arrives is discarded.
                onAccountLoginTokenSuccess(tag);
                break;
            case 302:
                onAccountLogoutSuccess(tag);
                break;
            case 303:
                onAccountRegisterTokenSuccess(tag);
                break;
            case 304:
                onAccountCheckUserNameSuccess(tag);
                break;
            case 305:
                onAccountUserInfoSuccess(tag);
                break;
            case 306:
                onAccountGetBindAccountSuccess(tag, (List<UserBindAccount>) obj);
                break;
            case 307:
                onAccountBindAccountSuccess(tag, (UserAccount) obj);
                break;
            case 308:
                onAccountUnBindAccountSuccess(tag);
                break;
            case 309:
                onUpdateAccountUserInfoSuccess(tag);
                break;
            case 310:
                // Unboxed into canUpdate, so a null payload throws.
                onCanUpdateUserNameSuccess(tag, (Boolean) obj);
                break;
            // The braces keep bundle local to this case. A null bundle still calls the hook, with
            // both arguments null.
            case 311: {
                // With no null guard on the cast, a null payload still works: the if below then
                // routes it to the all-null call.
                ParamBundle bundle = (ParamBundle) obj;
                if (bundle != null) {
                    onUserSnsInfo(tag, (UserWrapper) bundle.get(1), (AuthorTransferRecord) bundle.get(2));
                    break;
                }
                onUserSnsInfo(tag, null, null);
                break;
            }
            case 312:
                // Codes 312 and 315 pass the String payload straight through, and null stays null.
                onUploadUserBackground(tag, (String) obj);
                break;
            case 315:
                onGetExchangeTokenSuccess(tag, (String) obj);
                break;
            case 330:
                onGetMessageConfigSuccess(tag, obj != null ? (NotificationSettings) obj : null);
                break;
            case 331:
            case 332:
            case 333:
            case 334:
            case 335:
                // The five setter codes share one hook that gets no code argument, so the call
                // alone does not say which setting was changed.
                onSetMessageConfigSuccess(tag, obj != null ? (NotificationSettings) obj : null);
                break;
            case 400:
                onAddBookComment(tag, (CommentWrapper) obj);
                break;
            case 401:
                onReplyBookComment(tag, (CommentWrapper) obj);
                break;
            case 402:
                // The delete codes 402, 413, 425 and 431 pass no payload to their hooks, only the
                // tag.
                onDelBookComment(tag);
                break;
            case 403:
                // obj must be a non-null Long, because it is unboxed into the hook's long.
                // The same applies to 414, 432, 1206 and 3005.
                onPraiseBookComment(tag, (Long) obj);
                break;
            case 404:
            case 405:
                // The more flag comes from the second code of each pair: 405 here, then 407, 410,
                // 416, 418 and 421 in the cases below.
                onGetBookComment(tag, (CommentPage) obj, taskType == 405);
                break;
            case 406:
            case 407:
                onGetBookCommentReply(tag, (CommentList) obj, taskType == 407);
                break;
            case 408:
                // Unboxed into count, so the payload must be a non-null Integer. Codes 419, 438,
                // 900, 1208, 2006, 2910 and 3006 share this rule.
                onGetBookCommentCount(tag, (Integer) obj);
                break;
            case 409:
            case 410:
                onGetBookCommentUpdate(tag, (CommentPage) obj, taskType == 410);
                break;
            case 411:
                onAddBooklistComment(tag, (CommentWrapper) obj);
                break;
            case 412:
                onReplyBooklistComment(tag, (CommentWrapper) obj);
                break;
            case 413:
                onDelBooklistComment(tag);
                break;
            case 414:
                onPraiseBooklistComment(tag, (Long) obj);
                break;
            case 415:
            case 416:
                onGetBooklistComment(tag, (CommentPage) obj, taskType == 416);
                break;
            case 417:
            case 418:
                onGetBooklistCommentReply(tag, (CommentList) obj, taskType == 418);
                break;
            case 419:
                onGetBooklistCommentCount(tag, (Integer) obj);
                break;
            case 420:
            case 421:
                onGetBooklistCommentUpdate(tag, (CommentPage) obj, taskType == 421);
                break;
            case 422:
                onGetAnswerReplySuccess(tag, (CommentPage2) obj);
                break;
            case 423:
                onAddAnswerCommentSuccess(tag, (CommentWrapper) obj);
                break;
            case 424:
                onAddAnswerCommentReplySuccess(tag, (CommentWrapper) obj);
                break;
            case 425:
                onDeleteAnswerReplySuccess(tag);
                break;
            case 430:
            case 439:
                // 430 and 439 are not adjacent, and 439 is the one that sets more=true.
                onGetCommentListSuccess(tag, (CommentPage) obj, taskType == 439);
                break;
            case 431:
                onDeleteCommentSuccess(tag);
                break;
            case 432:
                onPraiseCommentSuccess(tag, (Long) obj);
                break;
            case 433:
                onAddCommentSuccess(tag, (CommentWrapper) obj);
                break;
            case 434:
                onReplyCommentSuccess(tag, (CommentWrapper) obj);
                break;
            case 436:
            case 437:
                onGetCommentRepliesSuccess(tag, (CommentList) obj, taskType == 437);
                break;
            case 438:
                onGetCommentCountSuccess(tag, (Integer) obj);
                break;
            case 440:
                if (obj != null) {
                    ParamBundle bundle = (ParamBundle) obj;
                    if (bundle != null) {
                        // Slot 2 is unboxed into isRoot and must be non-null. Without a bundle the
                        // hook gets a null comment and isRoot=false.
                        onGetCommentRootDetailSuccess(tag, (CommentWrapper) bundle.get(1), (Boolean) bundle.get(2));
                        break;
                    }
                }
                onGetCommentRootDetailSuccess(tag, null, false);
                break;
            case 600:
                // Both shelf-read codes pass needCache=false. No case in this dispatcher passes
                // true.
                onGetBookShelfBook(tag, 3, (BookShelf) obj, false);
                break;
            case 601:
                onGetBookShelfBook(tag, 1, (BookShelf) obj, false);
                break;
            case 605:
                onAddBookShelfBook(tag, 3);
                break;
            case 606:
                onAddBookShelfBook(tag, 1);
                break;
            case 610:
                onDelBookShelfBook(tag, 3);
                break;
            case 611:
                onDelBookShelfBook(tag, 1);
                break;
            case 612:
                onReplaceReadingBookSuccess(tag);
                break;
            case 616:
            case 617:
                // 616 and 617 share the hook, which gets no code argument, so a subclass cannot
                // tell the two apart from the call.
                onSynBookShelfBook(tag, (ShelfSyncResult) obj);
                break;
            case 618:
                onUploadBookShelfBook(tag, false);
                break;
            case 619:
                onUploadBookShelfBook(tag, true);
                break;
            case 620:
                onGetDefaultBooksSuccess(tag, (List<BookState>) obj);
                break;
            case 621:
                onGetDeviceBookListSuccess(tag, obj != null ? (BookWrapperList) obj : null);
                break;
            case 630:
                onUpdateSpecialBookListItemsSuccess(tag);
                break;
            case 631:
                onGetSpecialBookListItemsSuccess(tag, (Map<BLWrapper, List<BookState>>) obj);
                break;
            case 700:
            case 701:
                onGetAuthorBook(tag, (BookPage) obj, taskType == 701);
                break;
            case 702:
                onGetAuthorInfo(tag, (AuthorEntity) obj);
                break;
            case 800:
                // Codes 800 and 802 reach their hooks only as successes. With 800 the TimeRange is
                // the payload itself, while 802 drops the payload entirely.
                onGetReadTimeLeftLocal(tag, (TimeRange) obj);
                break;
            case 802:
                onAddOrUpdateReadTimeLeft(tag);
                break;
            case 806:
                onQueryFreeTimeFromServer(tag, obj != null ? (ExpirableFlag) obj : null);
                break;
            case 810:
                // Slot 1 becomes left and slot 2 paying, both TimeRange, and without a payload
                // both are null. Code 811 below uses the same layout for range and bonus.
                if (obj != null) {
                    ParamBundle arg = (ParamBundle) obj;
                    if (arg != null) {
                        onGetFreeTimeFromServer(tag, (TimeRange) arg.get(1), (TimeRange) arg.get(2));
                        break;
                    }
                }
                onGetFreeTimeFromServer(tag, null, null);
                break;
            case 811:
                if (obj != null) {
                    ParamBundle arg = (ParamBundle) obj;
                    if (arg != null) {
                        onSyncReadTimeWithServer(tag, (TimeRange) arg.get(1), (TimeRange) arg.get(2));
                        break;
                    }
                }
                onSyncReadTimeWithServer(tag, null, null);
                break;
            case 812:
                onQueryWelfareFromServer(tag, obj != null ? (List<BannerEntity>) obj : null);
                break;
            case 900:
                onGetTodayReadWordCount(tag, (Integer) obj);
                break;
            case 901:
                // Codes 901, 1002 and 1003 hand their BookTag arrays through as arrays, and null
                // stays null.
                onGetTodayBookTag(tag, obj != null ? (BookTag[]) obj : null);
                break;
            case 1001:
                onGetLatestLabels(tag, obj != null ? (List<String>) obj : null);
                break;
            case 1002:
                onSearchNoteByLabel(tag, obj != null ? (BookTag[]) obj : null);
                break;
            case 1003:
                onSearchNoteByContent(tag, obj != null ? (BookTag[]) obj : null);
                break;
            case 1010:
                onSearchBookContentSuccess(tag, obj != null ? (List<TextSearchInfo>) obj : null);
                break;
            case 1011:
                onSearchNoteContentSucess(tag, obj != null ? (List<ReadingRecord>) obj : null);
                break;
            case 1101:
                onGetReadProgressSuccess(tag, obj != null ? (Map<String, Object>) obj : null);
                break;
            case 1102:
                // A plain cast with no guard, since casting null is legal. A null payload still
                // reaches the hook as a null bookID.
                onUploadReadProgressSuccess(tag, (String) obj);
                break;
            case 1104:
                onGetReadProgressForDisplaySuccess(tag, obj != null ? (Map<String, BookState>) obj : null);
                break;
            case 1120:
                onGetBookMarkSuccess(tag);
                break;
            case 1130:
                // Slot 1 is unboxed into timeStamp and must be a non-null Long. The (-1, null)
                // fallback fires only when obj itself is null.
                if (obj != null) {
                    ParamBundle bundle = (ParamBundle) obj;
                    if (bundle != null) {
                        onWholeSyncRoutineSuccess(tag, (Long) bundle.get(1), (String) bundle.get(2));
                    }
                } else {
                    onWholeSyncRoutineSuccess(tag, -1, null);
                }
                break;
            case 1134:
                // Here the break sits outside the inner if, so a present bundle never falls
                // through to the -1 fallback, which runs only for a null payload. Slot 1 must be a
                // non-null Long.
                if (obj != null) {
                    ParamBundle bundle = (ParamBundle) obj;
                    if (bundle != null) {
                        onSyncAllNoteSuccess(tag, (Long) bundle.get(1), (List<String>) bundle.get(2));
                    }
                    break;
                }
                onSyncAllNoteSuccess(tag, -1, null);
                break;
            case 1137:
                onUploadLocalToServerSuccess(tag);
                break;
            case 1138:
                onGetAllBookBaseSuccess(tag);
                break;
            case 1139:
                onUpdatedSyncNotesWithBookInfoSuccess(tag);
                break;
            case 1140:
                onProcessSyncNotesSuccess(tag, obj != null ? (Boolean) obj : false);
                break;
            case 1141:
                // Unboxed explicitly. A missing payload becomes -1 rather than an exception, the
                // same sentinel that 1130 and 1134 use.
                onCheckNoteToSyncSuccess(tag, obj != null ? ((Long) obj).longValue() : -1L);
                break;
            case 1143:
                onGetNoteRealPosition(tag, (BookTag) obj);
                break;
            case 1144:
                onCheckNoteRelatedInfo(tag, (List<String>) obj);
                break;
            case 1200:
            case 1201:
                // 1201 sets more=true, and 1203 does the same for onGetRecommendFollowed below.
                onGetRecommend(tag, (RecommendPage) obj, taskType == 1201);
                break;
            case 1202:
            case 1203:
                onGetRecommendFollowed(tag, (RecommendPage) obj, taskType == 1203);
                break;
            case 1204:
                onAddRecommend(tag, (RecommendWrapper) obj);
                break;
            case 1205:
                onDeleteRecommend(tag);
                break;
            case 1206:
                // Unboxed into the hook's long, so the payload must be a non-null Long.
                onPraiseRecommend(tag, (Long) obj);
                break;
            case 1207:
                onAddTextImageRecommendSuccess(tag, (RecommendWrapper) obj);
                break;
            case 1208:
                onGetFollowedRecommendCountSuccess(tag, (Integer) obj);
                break;
            case 1209:
                onGetRecommendDetailSuccess(tag, (RecommendWrapper) obj);
                break;
            case 1301:
                onGetOCRResult(tag, (String) obj);
                break;
            case 1400:
                onGetBookStoreContent(tag, (List<ContentSection>) obj);
                break;
            case 1401:
            case 1402:
                // The four store pairs each set their flag from the even second code: 1402, 1404,
                // 1406 and 1408.
                onGetBookStoreModule(tag, (MoreEntriesResult) obj, taskType == 1402);
                break;
            case 1403:
            case 1404:
                onGetBookStoreSubjectBook(tag, (BookMoreResult) obj, taskType == 1404);
                break;
            case 1405:
            case 1406:
                onGetBookStoreRankBook(tag, (ContentRankResult) obj, taskType == 1406);
                break;
            case 1407:
            case 1408:
                onGetSubjectList(tag, (ModuleEntryPage) obj, taskType == 1408);
                break;
            case 1500:
                onGetPayGoodsSuccess(tag, obj != null ? (List<ReadTimeGood>) obj : null);
                break;
            case 1501:
                // Codes 1501 and 1502 pass the payload uncast, so the hook receives whatever
                // object the producer supplied.
                onGetPayParamsSuccess(tag, obj);
                break;
            case 1502:
                onGetPayListSuccess(tag, obj);
                break;
            case 1600:
            case 1601:
                onGetBookReader(tag, (BookReaders) obj, taskType == 1601);
                break;
            case 1602:
                // Nothing is called for a null payload. Slot 1 is the book id and slot 2 a map
                // from Integer to Integer.
                if (obj != null) {
                    ParamBundle bundle = (ParamBundle) obj;
                    if (bundle != null) {
                        onGetBookReaderCount(tag, (String) bundle.get(1), (Map<Integer, Integer>) bundle.get(2));
                    }
                }
                break;
            case 1700:
                onGetSinaNickNameSuccess(tag, (String) obj);
                break;
            case 1701:
                onGetWechatNickNameSuccess(tag, (String) obj);
                break;
            case 1702:
                // Unboxed into passwordSet, so a null payload throws.
                onGetPhoneStatusSuccess(tag, (Boolean) obj);
                break;
            case 1800:
                onGetBookMomentsSuccess(tag, obj != null ? (List<BookMomentEntity>) obj : null);
                break;
            case 1801:
                onGetFollowedBookMomentsSuccess(tag, obj != null ? (List<BookMomentEntity>) obj : null);
                break;
            case 1900:
                onGetNimAccountSuccess(tag, (NimAccount) obj);
                break;
            case 1901:
                onGetNimAccountInfoSuccess(tag, obj != null ? (List<Account>) obj : null);
                break;
            case 2000:
                if (obj != null) {
                    ParamBundle bundle = (ParamBundle) obj;
                    if (bundle != null) {
                        // Slot 1 is the mutual-follow uuids and slot 2 the list of uuids. A null obj
                        // calls nothing, whereas 2001 still calls its hook with null.
                        onDoFollowUserSuccess(tag, (String) bundle.get(1), (List<String>) bundle.get(2));
                    }
                }
                break;
            case 2001:
                onCancelFollowSuccess(tag, obj != null ? (List<String>) obj : null);
                break;
            case 2103:
                onLikePersonRecommendSuccess(tag);
                break;
            case 2002:
            case 2003:
                if (obj != null) {
                    ParamBundle bundle = (ParamBundle) obj;
                    if (bundle != null) {
                        // fromCache comes from the bundle's own flag, not from a slot. Without a
                        // bundle the hook gets nulls and fromCache=false.
                        onGetHotReadLeadersSuccess(tag, (List<UserWrapper>) bundle.get(1), (String) bundle.get(2), bundle.isFlagEnabled());
                        break;
                    }
                }
                onGetHotReadLeadersSuccess(tag, null, null, false);
                break;
            case 2004:
                // Because of the instanceof test, any payload that is not a ParamBundle is a
                // silent no-op. Slot 3 is unboxed into the int totalCount, so it must be a non-null
                // Integer. Case 2005 follows the same rule.
                if (obj != null && obj instanceof ParamBundle) {
                    ParamBundle bundle = (ParamBundle) obj;
                    onGetFollowedUserSuccess(tag, (String) bundle.get(1), (List<UserWrapper>) bundle.get(2), (Integer) bundle.get(3));
                }
                break;
            case 2005:
                if (obj != null && obj instanceof ParamBundle) {
                    ParamBundle bundle = (ParamBundle) obj;
                    onGetFollowerSuccess(tag, (String) bundle.get(1), (List<UserWrapper>) bundle.get(2), (Integer) bundle.get(3));
                }
                break;
            case 2006:
                onGetFollowerCountSuccess(tag, (Integer) obj);
                break;
            case 2100:
                // The bundle is passed whole rather than unpacked, so reading its slots is the
                // hook's job.
                onGetPersonRecommendSuccess(tag, obj != null ? (ParamBundle) obj : null);
                break;
            case 2101:
                onAddPersonRecommendSuccess(tag);
                break;
            case 2102:
                onDeletePersonRecommendSuccess(tag);
                break;
            case 2200:
            case 2201:
            case 2202:
                if (obj != null) {
                    ParamBundle bundle = (ParamBundle) obj;
                    if (bundle != null) {
                        onGetBannerSuccess(tag, (List<ContentEntry>) bundle.get(1), (Boolean) bundle.get(2));
                        break;
                    }
                }
                // With a bundle, slot 2 is unboxed into isNeedCache and must be non-null. Without
                // one the hook gets a null list and false.
                onGetBannerSuccess(tag, null, false);
                break;
            case 2301:
                onGetPushAccountBindSignSuccess(tag, obj != null ? (AuthToken) obj : null);
                break;
            case 2302:
            case 2303:
                if (obj != null && obj instanceof ParamBundle) {
                    ParamBundle bundle = (ParamBundle) obj;
                    // Slot 3 is unboxed into unreadCount and must be a non-null Integer. A payload
                    // that is not a ParamBundle calls nothing. 2305/2306 below use the same slots
                    // for action items.
                    onGetMessageListSuccess(tag, (List<Notice>) bundle.get(2), (String) bundle.get(1), (Integer) bundle.get(3), bundle.isFlagEnabled());
                }
                break;
            case 2305:
            case 2306:
                if (obj != null && obj instanceof ParamBundle) {
                    ParamBundle bundle = (ParamBundle) obj;
                    onGetActionMessageListSuccess(tag, (List<ActionItem>) bundle.get(2), (String) bundle.get(1), (Integer) bundle.get(3), bundle.isFlagEnabled());
                }
                break;
            case 2307:
            case 2308:
            case 2309:
                // Codes 2307 to 2309 report through one hook with only the tag, and the payload is
                // dropped.
                onCheckMessageNewSuccess(tag);
                break;
            case 2310: {
                // There is no null guard, so a null payload throws NullPointerException at the
                // first bundle.get. Each slot is tested before its cast: slot 1 becomes notice,
                // and slots 2, 3 and 4 become like, comment and follow in that order.
                ParamBundle bundle = (ParamBundle) obj;
                onGetRecentMessageSuccess(tag,
                        bundle.get(1) != null ? (NoticeRecentContact) bundle.get(1) : null,
                        bundle.get(2) != null ? (ActionRecentContact) bundle.get(2) : null,
                        bundle.get(3) != null ? (ActionRecentContact) bundle.get(3) : null,
                        bundle.get(4) != null ? (ActionRecentContact) bundle.get(4) : null);
                break;
            }
            case 2400:
                onShareBook(tag, (PlaceholderEntity) obj);
                break;
            case 2401:
                onShareUser(tag, (PlaceholderEntity) obj);
                break;
            case 2501:
            case 2502:
                // 2502 sets more=true, and the error side derives the same flag for
                // onGetBookListError.
                onGetBookList(tag, (BookListPage) obj, taskType == 2502);
                break;
            case 2505:
                onAddBookListSuccess(tag, (BLWrapper) obj);
                break;
            case 2506:
                onAddBooksToBookListSuccess(tag);
                break;
            case 2507:
                onDeleteBookListSuccess(tag);
                break;
            case 2508:
                onDeleteBooksFromBookListSuccess(tag);
                break;
            case 2510:
                onUpdateBookListSuccess(tag, (BLWrapper) obj);
                break;
            case 2511:
                onGetBookListDetailSuccess(tag, obj != null ? (BLWrapper) obj : null);
                break;
            case 2512:
                onGetBookListItemDetailSuccess(tag, obj != null ? (List<BLIWrapper>) obj : null);
                break;
            case 2513:
            case 2514:
                // 2514 sets more=true, matching the flag the error side passes to
                // onGetBookListItemError.
                onGetBookListItem(tag, (BookListPage2) obj, taskType == 2514);
                break;
            case 2515:
                onStoreBookListSuccess(tag);
                break;
            case 2516:
                onAdd2BookList(tag);
                break;
            case 2517:
                // Unboxed into stored, so a null payload throws.
                onIsStoredBookListSuccess(tag, (Boolean) obj);
                break;
            case 2518:
                onGetBookListItemRecommendSuccess(tag, obj != null ? (Map<Long, BLITextRemark>) obj : null);
                break;
            case 2519: {
                ParamBundle bundle = (ParamBundle) obj;
                // Requires a non-null ParamBundle. Slot 1 is the book id, and slot 2 is unboxed
                // into added, so it must be non-null.
                onQueryBookInBookListSuccess(tag, (String) bundle.get(1), (Boolean) bundle.get(2));
                break;
            }
            case 2521:
                // The payload is cast to ParamBundle twice and must be non-null. Slot 1 is the
                // list and slot 2 the VisibilityScope. Code 2522 below has the same layout but a
                // separate hook and no error case.
                onBatchGetBookListSuccess(tag, (List<BLWrapper>) ((ParamBundle) obj).get(1), (VisibilityScope) ((ParamBundle) obj).get(2));
                break;
            case 2522:
                onBatchGetCachedBookList(tag, (List<BLWrapper>) ((ParamBundle) obj).get(1), (VisibilityScope) ((ParamBundle) obj).get(2));
                break;
            case 2601:
                onUploadImageSuccess(tag, obj != null ? (String) obj : null);
                break;
            case 2602:
                onResizeImageSucces(tag, obj != null ? (Map<String, String>) obj : null);
                break;
            case 2701:
            case 2702: {
                ParamBundle bundle = (ParamBundle) obj;
                // Several cases from here on read bundles with no null check, so their payloads
                // must be non-null ParamBundles: 2701 to 2707 in pairs, 2801/2806, 2901 to 2909,
                // 2950, 2951, 3001/3002 and 3007/3008. Here slot 2 is the url, and no flag
                // separates 2701 from 2702.
                onGetRelatedRecommendsSuccess(tag, (List<RecommendWrapper>) bundle.get(1), (String) bundle.get(2));
                break;
            }
            case 2703:
            case 2704: {
                ParamBundle bundle = (ParamBundle) obj;
                onGetRelatedBookListSuccess(tag, (List<BLWrapper>) bundle.get(1), (String) bundle.get(2));
                break;
            }
            case 2705:
                onGetBookRelatedActivitySuccess(tag, obj != null ? (List<BookEventEntity>) obj : null);
                break;
            case 2706:
            case 2707: {
                ParamBundle bundle = (ParamBundle) obj;
                onGetBookRelatedReviewsSuccess(tag, (List<BookReview>) bundle.get(1), (String) bundle.get(2));
                break;
            }
            case 2708:
                onGetBookGuessLikeSuccess(tag, obj != null ? (List<BookWrapper>) obj : null);
                break;
            case 2801:
            case 2806:
                // Slot 3 is unboxed into the int totalCount, so it must be non-null. 2806 sets isMore.
                onGetBookReviewListSuccess(tag, (List<BookReviewWrapper>) ((ParamBundle) obj).get(1), (String) ((ParamBundle) obj).get(2)
                        , (Integer) ((ParamBundle) obj).get(3), taskType == 2806);
                break;
            case 2802:
                if (obj != null) {
                    ParamBundle bundle = (ParamBundle) obj;
                    // A null payload still calls the hook, with two nulls. A bundle supplies the
                    // review in slot 1 and a book id in slot 2.
                    onAddBookReviewSuccess(tag, (BookReviewWrapper) bundle.get(1), (String) bundle.get(2));
                } else {
                    onAddBookReviewSuccess(tag, null, null);
                }
                break;
            case 2803:
                onDeleteBookReviewSuccess(tag, obj != null ? (List<Long>) obj : null);
                break;
            case 2804:
                onSubscribeBookReviewSuccess(tag, obj != null ? (List<String>) obj : null);
                break;
            case 2805:
                onGetBookReviewDetailSuccess(tag, obj != null ? (BookReviewWrapper) obj : null);
                break;
            case 2810:
                if (obj != null) {
                    ParamBundle bundle = (ParamBundle) obj;
                    // Slot 2 is unboxed into time and must be a non-null Long, and a null payload
                    // yields (null, 0). Code 3009 below has the same shape for answers.
                    onGetBookReviewDraft(tag, (BookReviewWrapper) bundle.get(1), (Long) bundle.get(2));
                } else {
                    onGetBookReviewDraft(tag, null, 0);
                }
                break;
            case 2811:
                // A missing payload becomes false instead of throwing.
                onDeleteBookReviewDraft(tag, obj != null ? ((Boolean) obj).booleanValue() : false);
                break;
            case 2890:
                onGetAlertMessages(tag, (List<AlertMessage>) obj);
                break;
            case 2891:
                onGetSingleAlertMessage(tag, (AlertMessage) obj);
                break;
            case 2895:
                onGetRecommendBooksSuccess(tag, obj != null ? (BookSection) obj : null);
                break;
            case 2901:
            case 2902: {
                ParamBundle bundle = (ParamBundle) obj;
                // The slots are list, url and total, but the hook takes more before totalCount.
                // Slot 3 is unboxed and must be non-null, and 2902 sets more=true.
                onGetQuestionListOrderByAnswerSuccess(tag, (List<QuestionWrapper>) bundle.get(1),
                        (String) bundle.get(2), taskType == 2902, (Integer) bundle.get(3));
                break;
            }
            case 2903:
                onAddQuestionSuccess(tag, (Question) obj);
                break;
            case 2904:
                onGetQuestionDetailSuccess(tag, (QuestionWrapper) obj);
                break;
            case 2905:
            case 2906:
            case 2907: {
                ParamBundle bundle = (ParamBundle) obj;
                // Slots 1 to 4 are the list, url, offset and an Integer unboxed into totalCount.
                // The flags follow the error side: 2905 sets neither, 2906 sets more and 2907 sets
                // refresh.
                onGetQuestionListOrderByOffsetSuccess(tag, (List<QuestionWrapper>) bundle.get(1), (String) bundle.get(2),
                        (String) bundle.get(3), (Integer) bundle.get(4), taskType == 2906, taskType == 2907);
                break;
            }
            case 2908:
            case 2909: {
                ParamBundle bundle = (ParamBundle) obj;
                // 2909 sets more=true. This layout has only two slots, with no total.
                onGetQuestionInviteListSucess(tag, (List<UserWrapper>) bundle.get(1),
                        (String) bundle.get(2), taskType == 2909);
                break;
            }
            case 2910:
                onGetQuestonCount(tag, (Integer) obj);
                break;
            case 2950:
                // Slot 1 is the changed flag and slot 2 the font list. Here the flag comes first,
                // unlike the list-first layouts elsewhere. The flag must be a non-null Boolean.
                onGetFontListSuccess(tag, (Boolean) ((ParamBundle) obj).get(1), (List<FontInfo>) ((ParamBundle) obj).get(2));
                break;
            case 2951:
                // Slot 1 is the font id as a non-null Long and slot 2 is the font path String. The
                // error side gets the font id as obj itself instead.
                onDownloadFontSuccess(tag, (Long) ((ParamBundle) obj).get(1), (String) ((ParamBundle) obj).get(2));
                break;
            case 3001:
            case 3002: {
                ParamBundle bundle = (ParamBundle) obj;
                // Slot 3 is unboxed into totalCount and must be non-null, and 3002 sets more=true.
                // 3007/3008 below use the same layout with 3008 as the more code.
                onGetAnswerListSuccess(tag, (List<AnswerWrapper>) bundle.get(1),
                        (String) bundle.get(2), (Integer) bundle.get(3), (taskType == 3002));
                break;
            }
            case 3003:
                onAddAnswerSucess(tag, (AnswerWrapper) obj);
                break;
            case 3005:
                // Unboxed into answerId, so the payload must be a non-null Long.
                onDeleteAnswerSuccess(tag, (Long) obj);
                break;
            case 3006:
                onGetAnswerCountSucess(tag, (Integer) obj);
                break;
            case 3007:
            case 3008: {
                ParamBundle bundle = (ParamBundle) obj;
                onGetBookAnswerListSucess(tag, (List<AnswerWrapper>) bundle.get(1),
                        (String) bundle.get(2), (Integer) bundle.get(3), (taskType == 3008));
                break;
            }
            case 3009:
                if (obj != null) {
                    ParamBundle bundle = (ParamBundle) obj;
                    onGetBookAnswerCache(tag, (AnswerWrapper) bundle.get(1), (Long) bundle.get(2));
                } else {
                    onGetBookAnswerCache(tag, null, 0);
                }
                break;
            case 3010:
                // Unboxed with no null guard, unlike 2811, so a null payload throws here.
                onDeleteBookAnswerCache(tag, (Boolean) obj);
                break;
            case 3100:
                onAddLikeSuccess(tag, (ConsumeReadTimesResult) obj);
                break;
            case 3101:
            case 3102:
                // 3102 and 3104 set isMore. Writing the constant first gives the same result as
                // taskType == 3102.
                onGetLikeUserSuccess(tag, (UserWrapperPage) obj, 3102 == taskType);
                break;
            case 3103:
            case 3104:
                onGetLikeUserGiftSuccess(tag, (UserWrapperPage) obj, 3104 == taskType);
                break;
            // Unknown success codes are dropped without logging. onError, by contrast, runs its
            // status handling before its own default.
            default:
                break;
        }
    }

    /**
     * Entry point for failures, forwarding unchanged to onError. Nothing here changes threads, so
     * every hook runs on the thread that called callError.
     */
    public void callError(final int taskType, final int tag, final int statusCode, final Object obj) {
        onError(taskType, tag, statusCode, obj);
    }

    /**
     * Entry point for successes. statusCode is handed on, but onSuccess never reads it.
     */
    public void callSuccess(final int taskType, final int tag, final int statusCode, final Object obj) {
        onSuccess(taskType, tag, statusCode, obj);
    }

    /**
     * Called for success code 0 with the payload cast to String.
     */
    public void testSuccess(String success) {
    }

    /**
     * Called for error code 0. It gets no tag, status or message.
     */
    public void testError() {
    }

    /**
     * Success code 110. bookWrapper is the payload cast directly, so it is null when the payload
     * was null.
     */
    public void onGetBookInfo(int tag, BookWrapper bookWrapper) {

    }

    /**
     * Error code 110. Like every per-request error hook, it is skipped for status 451, which goes
     * to onLoginTokenError alone, and for 20403, which is dropped before any routing.
     */
    public void onGetBookInfoError(int tag, int statusCode, String msg) {

    }

    /**
     * Success code 111, with the payload cast to BookCatalog.
     */
    public void onGetBookCatalog(int tag, BookCatalog bookCatalog) {

    }

    public void onGetBookCatalogError(int tag, int statusCode, String msg) {

    }

    /**
     * more is false for code 200 and true for 201.
     */
    public void onSearchBook(int tag, BookSearchResult result, boolean more) {

    }

    /**
     * Shared by 200 and 201 with no flag, so the hook cannot tell a first search from a follow-up.
     */
    public void onSearchBookError(int tag, int statusCode, String msg) {

    }

    /**
     * Success code 204. The same BookWrapper type as onGetBookInfo arrives here from a different
     * request code.
     */
    public void onSearchBookIsbn(int tag, BookWrapper bookWrapper) {

    }

    public void onSearchBookIsbnError(int tag, int statusCode, String msg) {

    }

    /**
     * Success code 202. The list element type is not checked at the cast.
     */
    public void onSearchHotWords(int tag, List<SearchSuggestion> dataList) {

    }

    public void onSearchHotWordsError(int tag, int statusCode, String msg) {

    }

    /**
     * Called only when code 207 carries a non-null payload, with slots 1 to 4 mapped onto these
     * four arguments in order.
     */
    public void onSearchHints(int tag, BookWrapperResponse bookResponse,
                              UserWrapperResponse userResponse,
                              BookReviewResponse reviewResponse,
                              QuestionWrapperResponse questionResponse) {

    }

    /**
     * Error code 207. Unlike the success side, it is reached whether or not a payload exists.
     */
    public void onSearchHintsError(int tag, int statusCode, String msg) {

    }

    /**
     * Success code 1400. The list arrives unchecked and may be null.
     */
    public void onGetBookStoreContent(int tag, List<ContentSection> contentSections) {

    }

    public void onGetBookStoreContentError(int tag, int statusCode, String msg) {

    }

    /**
     * more is true for 1402 and false for 1401.
     */
    public void onGetBookStoreModule(int tag, MoreEntriesResult result, boolean more) {

    }

    public void onGetBookStoreModuleError(int tag, int statusCode, String msg) {

    }

    /**
     * isMore is true for 1408 and false for 1407.
     */
    public void onGetSubjectList(int tag, ModuleEntryPage result, boolean isMore) {

    }

    public void onGetSubjectListError(int tag, int statusCode, String msg) {

    }

    /**
     * more is true for 1404 and false for 1403.
     */
    public void onGetBookStoreSubjectBook(int tag, BookMoreResult result, boolean more) {

    }

    public void onGetBookStoreSubjectBookError(int tag, int statusCode, String msg) {

    }

    /**
     * more is true for 1406 and false for 1405.
     */
    public void onGetBookStoreRankBook(int tag, ContentRankResult result, boolean more) {

    }

    public void onGetBookStoreRankBookError(int tag, int statusCode, String msg) {

    }

    /**
     * Code 100 passes its ParamBundle payload unopened, so any slot reading happens here.
     */
    public void onUpdateServiceBaseSuccess(int tag, ParamBundle arg) {

    }

    public void onUpdateServiceBaseError(int tag, int statusCode, String msg) {

    }

    /**
     * Code 101 reports success with no payload.
     */
    public void onGetPrivateKeySuccess(int tag) {

    }

    /**
     * Error code 101. Status 454 on this code triggers onPrvKeyDecryptError first and then this
     * hook, in the same call.
     */
    public void onGetPrivateKeyError(int tag, int statusCode, String msg) {

    }

    /**
     * taskType is 140 or 141, and obj is the raw payload.
     */
    public void onBatchRequestSuccess(int tag, int taskType, Object obj) {

    }

    /**
     * Reached for 140 and 141 alike, with no code argument.
     */
    public void onBatchRequestError(int tag, int statusCode, String msg) {

    }

    /**
     * Success code 130. bookId is the String payload or null.
     */
    public void onQuickViewReady(int tag, String bookId) {

    }

    public void onQuickViewError(int tag, int statusCode, String msg) {

    }

    /**
     * flag is false both for a Boolean.FALSE payload and for a null one.
     */
    public void onBookMaintainanceSuccess(int tag, boolean flag) {

    }

    public void onBookMaintainanceError(int tag, int statusCode, String msg) {

    }

    /**
     * Success code 301. It is separate from onLoginTokenError, which reacts to status 451 on any
     * code.
     */
    public void onAccountLoginTokenSuccess(int tag) {

    }

    /**
     * Error code 301. A 451 on this code goes to onLoginTokenError instead and never reaches here.
     */
    public void onAccountLoginTokenError(int tag, int statusCode, String msg) {

    }

    /**
     * Success code 302, with no payload.
     */
    public void onAccountLogoutSuccess(int tag) {

    }

    /**
     * Success code 315. token is the String payload.
     */
    public void onGetExchangeTokenSuccess(int tag, String token) {

    }

    /**
     * Error code 302.
     */
    public void onAccountLogoutError(int tag, int statusCode, String msg) {

    }

    /**
     * Error code 315.
     */
    public void onGetExchangeTokenError(int tag, int statusCode, String msg) {

    }

    /**
     * Success code 303, with no payload.
     */
    public void onAccountRegisterTokenSuccess(int tag) {

    }

    public void onAccountRegisterTokenError(int tag, int statusCode, String msg) {

    }

    /**
     * Success code 304, with no payload.
     */
    public void onAccountCheckUserNameSuccess(int tag) {

    }

    public void onAccountCheckUserNameError(int tag, int statusCode, String msg) {

    }

    /**
     * Success code 305, with no payload.
     */
    public void onAccountUserInfoSuccess(int tag) {

    }

    public void onAccountUserInfoError(int tag, int statusCode, String msg) {

    }

    /**
     * Success code 306. The list is cast unchecked.
     */
    public void onAccountGetBindAccountSuccess(int tag, List<UserBindAccount> list) {

    }

    public void onAccountGetBindAccountError(int tag, int statusCode, String msg) {

    }

    /**
     * Success code 307, with the payload cast to UserAccount.
     */
    public void onAccountBindAccountSuccess(int tag, UserAccount account) {

    }

    public void onAccountBindAccountError(int tag, int statusCode, String msg) {

    }

    /**
     * Success code 308, with no payload.
     */
    public void onAccountUnBindAccountSuccess(int tag) {

    }

    public void onAccountUnBindAccountError(int tag, int statusCode, String msg) {

    }

    /**
     * Success code 311. Both arguments come from bundle slots 1 and 2, or both are null when no
     * bundle arrived.
     */
    public void onUserSnsInfo(int tag, UserWrapper userWrapper, AuthorTransferRecord record) {

    }

    public void onUserSnsInfoError(int tag, int statusCode, String msg) {

    }

    /**
     * Success code 312. backgroundUrl is the String payload.
     */
    public void onUploadUserBackground(int tag, String backgroundUrl) {

    }

    public void onUploadUserBackgroundError(int tag, int statusCode, String msg) {

    }

    /**
     * Success code 131, with no payload.
     */
    public void onChapterDownloaded(int tag) {

    }

    public void onChapterDownloadError(int tag, int statusCode, String msg) {

    }

    /**
     * Success code 132, with no payload.
     */
    public void onBatchChapterDownloaded(int tag) {

    }

    public void onBatchChapterDownloadError(int tag, int statusCode, String msg) {

    }

    /**
     * Success code 309, with no payload.
     */
    public void onUpdateAccountUserInfoSuccess(int tag) {

    }

    public void onUpdateAccountUserInfoError(int tag, int statusCode, String msg) {

    }

    /**
     * Success code 1702. passwordSet is unboxed from a Boolean payload.
     */
    public void onGetPhoneStatusSuccess(int tag, boolean passwordSet) {
    }

    /**
     * Error code 1702, which forwards the real status and msg, unlike 1700 and 1701.
     */
    public void onGetPhoneStatusError(int tag, int statusCode, String msg) {
    }

    /**
     * Success code 310.
     */
    public void onCanUpdateUserNameSuccess(int tag, boolean canUpdate) {

    }

    public void onCanUpdateUserNameError(int tag, int statusCode, String msg) {

    }

    /**
     * Success code 400, with the payload cast to CommentWrapper.
     */
    public void onAddBookComment(int tag, CommentWrapper commentWrapper) {

    }

    public void onAddBookCommentError(int tag, int statusCode, String msg) {

    }

    /**
     * Success code 401. The status value 401 is unrelated and triggers the login-token request in
     * onError.
     */
    public void onReplyBookComment(int tag, CommentWrapper commentWrapper) {

    }

    /**
     * Error code 401. A status of 401 on any code is handled separately, by LogoutManager.
     */
    public void onReplyBookCommentError(int tag, int statusCode, String msg) {

    }

    /**
     * Success code 402, with no payload.
     */
    public void onDelBookComment(int tag) {

    }

    public void onDelBookCommentError(int tag, int statusCode, String msg) {

    }

    /**
     * commentId is the Long payload of code 403, unboxed.
     */
    public void onPraiseBookComment(int tag, long commentId) {

    }

    public void onPraiseBookCommentError(int tag, int statusCode, String msg) {

    }

    /**
     * more is true for 405.
     */
    public void onGetBookComment(int tag, CommentPage page, boolean more) {

    }

    public void onGetBookCommentError(int tag, int statusCode, String msg) {

    }

    /**
     * more is true for 407.
     */
    public void onGetBookCommentReply(int tag, CommentList page, boolean more) {

    }

    public void onGetBookCommentReplyError(int tag, int statusCode, String msg) {

    }

    /**
     * Success code 408. count is unboxed from an Integer.
     */
    public void onGetBookCommentCount(int tag, int count) {

    }

    public void onGetBookCommentCountError(int tag, int statusCode, String msg) {

    }

    /**
     * more is true for 410.
     */
    public void onGetBookCommentUpdate(int tag, CommentPage page, boolean more) {

    }

    public void onGetBookCommentUpdateError(int tag, int statusCode, String msg) {

    }

    /**
     * Success code 411, the counterpart of onAddBookComment under its own code.
     */
    public void onAddBooklistComment(int tag, CommentWrapper commentWrapper) {

    }

    public void onAddBooklistCommentError(int tag, int statusCode, String msg) {

    }

    /**
     * Success code 412.
     */
    public void onReplyBooklistComment(int tag, CommentWrapper commentWrapper) {

    }

    public void onReplyBooklistCommentError(int tag, int statusCode, String msg) {

    }

    /**
     * Success code 413, with no payload.
     */
    public void onDelBooklistComment(int tag) {

    }

    public void onDelBooklistCommentError(int tag, int statusCode, String msg) {

    }

    /**
     * commentId is the Long payload of code 414, unboxed.
     */
    public void onPraiseBooklistComment(int tag, long commentId) {

    }

    public void onPraiseBooklistCommentError(int tag, int statusCode, String msg) {

    }

    /**
     * more is true for 416.
     */
    public void onGetBooklistComment(int tag, CommentPage page, boolean more) {

    }

    public void onGetBooklistCommentError(int tag, int statusCode, String msg) {

    }

    /**
     * more is true for 418.
     */
    public void onGetBooklistCommentReply(int tag, CommentList page, boolean more) {

    }

    public void onGetBooklistCommentReplyError(int tag, int statusCode, String msg) {

    }

    /**
     * Success code 419. count is unboxed from an Integer.
     */
    public void onGetBooklistCommentCount(int tag, int count) {

    }

    public void onGetBooklistCommentCountError(int tag, int statusCode, String msg) {

    }

    /**
     * more is true for 421.
     */
    public void onGetBooklistCommentUpdate(int tag, CommentPage page, boolean more) {

    }

    public void onGetBooklistCommentUpdateError(int tag, int statusCode, String msg) {

    }

    /**
     * Success code 422. The page is a CommentPage2 rather than a CommentPage.
     */
    public void onGetAnswerReplySuccess(int tag, CommentPage2 page) {

    }

    public void onGetAnswerReplyError(int tag, int statusCode, String msg) {

    }

    /**
     * Success code 423.
     */
    public void onAddAnswerCommentSuccess(int tag, CommentWrapper comment) {

    }

    public void onAddAnswerCommentError(int tag, int statusCode, String msg) {

    }

    /**
     * Success code 424.
     */
    public void onAddAnswerCommentReplySuccess(int tag, CommentWrapper comment) {

    }

    public void onAddAnswerCommentReplyError(int tag, int statusCode, String msg) {

    }

    /**
     * Success code 425, with no payload.
     */
    public void onDeleteAnswerReplySuccess(int tag) {

    }

    public void onDeleteAnswerReplyError(int tag, int statusCode, String msg) {

    }

    /**
     * Success code 1, which has no error case. The payload is cast to TypedPayload.
     */
    public void onBroadcastData(int tag, TypedPayload payload) {

    }

    /**
     * Success codes 616 and 617.
     */
    public void onSynBookShelfBook(int tag, ShelfSyncResult result) {

    }

    public void onSynBookShelfBookError(int tag, int statusCode, String msg) {

    }

    /**
     * isHistory is true only for code 619, the history upload.
     */
    public void onUploadBookShelfBook(int tag, boolean isHistory) {
    }

    public void onUploadBookShelfBookError(int tag, boolean isHistory, int statusCode, String msg) {

    }

    /**
     * type is 3 for code 600 and 1 for 601. needCache is false from every call in this class.
     */
    public void onGetBookShelfBook(int tag, int type, BookShelf shelf, boolean needCache) {

    }

    /**
     * type follows the same 600/601 split as the success hook.
     */
    public void onGetBookShelfBookError(int tag, int type, int statusCode, String msg) {

    }

    /**
     * type is 3 for code 605 and 1 for 606.
     */
    public void onAddBookShelfBook(int tag, int type) {

    }

    /**
     * type follows the same 605/606 split.
     */
    public void onAddBookShelfBookError(int tag, int type, int statusCode, String msg) {

    }

    /**
     * type is 3 for code 610 and 1 for 611.
     */
    public void onDelBookShelfBook(int tag, int type) {

    }

    /**
     * type follows the same 610/611 split.
     */
    public void onDelBookShelfBookError(int tag, int type, int statusCode, String msg) {

    }

    /**
     * Success code 612, with no payload.
     */
    public void onReplaceReadingBookSuccess(int tag) {

    }

    public void onReplaceReadingBookError(int tag, int statusCode, String msg) {

    }

    /**
     * Success code 620. The list is cast unchecked.
     */
    public void onGetDefaultBooksSuccess(int tag, List<BookState> list) {

    }

    public void onGetDefaultBooksError(int tag, int statusCode, String msg) {

    }

    /**
     * Success code 2. success is unboxed, so the payload must be a non-null Boolean. No error case
     * exists for this code.
     */
    public void onClearCache(int tag, boolean success) {

    }

    /**
     * Success code 5. size is unboxed from a Long, and no error case exists.
     */
    public void onGetCacheSize(int tag, long size) {

    }

    /**
     * Success code 702.
     */
    public void onGetAuthorInfo(int tag, AuthorEntity authorEntity) {

    }

    public void onGetAuthorInfoError(int tag, int statusCode, String msg) {

    }

    /**
     * more is true for 701.
     */
    public void onGetAuthorBook(int tag, BookPage page, boolean more) {

    }

    public void onGetAuthorBookError(int tag, int statusCode, String msg) {

    }

    /**
     * more is true for 1601.
     */
    public void onGetBookReader(int tag, BookReaders page, boolean more) {

    }

    public void onGetBookReaderError(int tag, int statusCode, String msg) {

    }

    /**
     * Success code 1602, called only when a payload exists.
     */
    public void onGetBookReaderCount(int tag, String bookId, Map<Integer, Integer> result) {

    }

    public void onGetBookReaderCountError(int tag, int statusCode, String msg) {

    }

    /**
     * more is true for 1201.
     */
    public void onGetRecommend(int tag, RecommendPage page, boolean more) {

    }

    public void onGetRecommendError(int tag, int statusCode, String msg) {

    }

    /**
     * more is true for 1203.
     */
    public void onGetRecommendFollowed(int tag, RecommendPage page, boolean more) {

    }

    public void onGetRecommendFollowedError(int tag, int statusCode, String msg) {

    }

    /**
     * Success code 1204.
     */
    public void onAddRecommend(int tag, RecommendWrapper wrapper) {

    }

    public void onAddRecommendError(int tag, int statusCode, String msg) {

    }

    /**
     * Success code 1205, with no payload.
     */
    public void onDeleteRecommend(int tag) {

    }

    public void onDeleteRecommendError(int tag, int statusCode, String msg) {

    }

    /**
     * Success code 1206. The value is unboxed from a Long payload.
     */
    public void onPraiseRecommend(int tag, long praiseCount) {

    }

    /**
     * Error code 1206, the failure counterpart of onPraiseRecommend.
     */
    public void onPraisedRecommendError(int tag, int statusCode, String msg) {

    }

    /**
     * Success code 1207, which delivers the same RecommendWrapper type as 1204.
     */
    public void onAddTextImageRecommendSuccess(int tag, RecommendWrapper wrapper) {

    }

    public void onAddTextImageRecommendError(int tag, int statusCode, String msg) {

    }

    /**
     * Success code 1208. count is unboxed from an Integer.
     */
    public void onGetFollowedRecommendCountSuccess(int tag, int count) {

    }

    public void onGetFollowedRecommendCountError(int tag, int statusCode, String msg) {

    }

    /**
     * Success code 1209.
     */
    public void onGetRecommendDetailSuccess(int tag, RecommendWrapper wrapper) {

    }

    public void onGetRecommendDetailError(int tag, int statusCode, String msg) {

    }

    /**
     * Success code 800, which has no error counterpart.
     */
    public void onGetReadTimeLeftLocal(int tag, TimeRange range) {

    }

    /**
     * Success code 811. range and bonus are bundle slots 1 and 2, or both null.
     */
    public void onSyncReadTimeWithServer(int tag, TimeRange range, TimeRange bonus) {

    }

    public void onSyncReadTimeWithServerError(int tag, int statusCode, String msg) {

    }

    /**
     * Success code 802, with no payload and no error counterpart.
     */
    public void onAddOrUpdateReadTimeLeft(int tag) {

    }

    /**
     * Success code 810. left and paying are slots 1 and 2, or both null.
     */
    public void onGetFreeTimeFromServer(int tag, TimeRange left, TimeRange paying) {

    }

    public void onGetFreeTimeFromServerError(int tag, int statusCode, String msg) {

    }

    /**
     * Success code 806. isFree is null when no payload arrived.
     */
    public void onQueryFreeTimeFromServer(int tag, ExpirableFlag isFree) {

    }

    public void onQueryFreeTimeFromServerError(int tag, int statusCode, String errorMsg) {

    }

    /**
     * Success code 812. The list is null when no payload arrived.
     */
    public void onQueryWelfareFromServer(int tag, List<BannerEntity> welfares) {

    }

    public void onQueryWelfareFromServerError(int tag, int statusCode, String errorMsg) {

    }

    /**
     * Success code 109.
     */
    public void onGetTranslation(int tag, WordTranslation translation) {

    }

    public void onGetTranslationError(int tag, int statusCode, String msg) {

    }

    /**
     * Success code 102, with no payload.
     */
    public void onFeedbackSuccess(int tag) {

    }

    public void onFeedbackError(int tag, int statusCode, String msg) {

    }

    /**
     * Success code 900. count is unboxed from an Integer.
     */
    public void onGetTodayReadWordCount(int tag, int count) {

    }

    /**
     * Success code 901. The array passes through as is.
     */
    public void onGetTodayBookTag(int tag, BookTag[] tags) {

    }

    /**
     * Status 451 on any request code. Of the status-driven hooks, this is the only one that
     * replaces the per-request error hook rather than preceding it.
     */
    public void onLoginTokenError(int tag, int statusCode, String errMsg) {

    }

    /**
     * Status 452 on any code. The per-request error hook for that code follows in the same call.
     */
    public void onLoginOtherDeviceError(int tag, int statusCode, String errMsg) {

    }

    /**
     * Status 453 on any code. It runs before the per-request hook, and its log line is written
     * after it.
     */
    public void onUserRequestForbidden(int tag, int statusCode, String errMsg) {

    }

    /**
     * Status 454. It is called after the stored security key is blanked, the update flag is set
     * and queryRevision is issued.
     */
    public void onPrvKeyDecryptError(int tag, int statusCode, String errMsg) {

    }

    /**
     * Success code 136. groups is null when no payload arrived.
     */
    public void onGetNoteGroupSuccess(int tag, List<TagGroup> groups) {

    }

    public void onGetNoteGroupError(int tag, int statusCode, String errMsg) {

    }

    /**
     * Success code 1001.
     */
    public void onGetLatestLabels(int tag, List<String> labels) {

    }

    /**
     * Success code 1002.
     */
    public void onSearchNoteByLabel(int tag, BookTag[] results) {

    }

    /**
     * Success code 1003.
     */
    public void onSearchNoteByContent(int tag, BookTag[] results) {

    }

    /**
     * Success code 1101. The map is cast unchecked.
     */
    public void onGetReadProgressSuccess(int tag, Map<String, Object> booksMap) {

    }

    public void onGetReadProgressError(int tag, int statusCode, String errMsg) {

    }

    /**
     * Success code 1102. bookID is the String payload.
     */
    public void onUploadReadProgressSuccess(int tag, String bookID) {

    }

    public void onUploadReadProgressError(int tag, int statusCode, String errMsg) {

    }

    /**
     * Success code 1104.
     */
    public void onGetReadProgressForDisplaySuccess(int tag, Map<String, BookState> booksMap) {

    }

    public void onGetReadProgressForDisplayError(int tag, int statusCode, String errMsg) {

    }

    /**
     * Success code 1120, with no payload.
     */
    public void onGetBookMarkSuccess(int tag) {

    }

    public void onGetBookMarkError(int tag, int statusCode, String errMsg) {

    }

    /**
     * Success code 1301. result is the String payload.
     */
    public void onGetOCRResult(int tag, String result) {

    }

    public void onGetOCRResultError(int tag, int statusCode, String errMsg) {

    }

    /**
     * timeStamp is -1 and bookIds is null when no bundle arrived.
     */
    public void onSyncAllNoteSuccess(int tag, long timeStamp, List<String> bookIds) {

    }

    public void onSyncAllNoteError(int tag, int statusCode, String errMsg) {

    }

    /**
     * Success code 1138, with no payload.
     */
    public void onGetAllBookBaseSuccess(int tag) {

    }

    public void onGetAllBookBaseError(int tag, int statusCode, String errMsg) {

    }

    /**
     * Success code 1140. isFirstSyncEver is false when the payload is null.
     */
    public void onProcessSyncNotesSuccess(int tag, boolean isFirstSyncEver) {

    }

    public void onProcessSyncNotesError(int tag, int statusCode, String errMsg) {

    }

    /**
     * Success code 1139, with no payload.
     */
    public void onUpdatedSyncNotesWithBookInfoSuccess(int tag) {

    }

    public void onUpdatedSyncNotesWithBookInfoError(int tag, int statusCode, String errMsg) {

    }

    /**
     * Success code 1137, with no payload.
     */
    public void onUploadLocalToServerSuccess(int tag) {

    }

    public void onUploadLocalToServerError(int tag, int statusCode, String errMsg) {

    }

    /**
     * timeStamp is -1 and bookId is null when no bundle arrived.
     */
    public void onWholeSyncRoutineSuccess(int tag, long timeStamp, String bookId) {

    }

    public void onWholeSyncRoutineError(int tag, int statusCode, String errMsg) {

    }

    /**
     * Success code 1141. timeStamp is -1 when no payload arrived.
     */
    public void onCheckNoteToSyncSuccess(int tag, long timeStamp) {

    }

    public void onCheckNoteToSyncError(int tag, int statusCode, String errMsg) {

    }

    /**
     * Success code 1143, which has no error counterpart.
     */
    public void onGetNoteRealPosition(int tag, BookTag bookTag) {

    }

    /**
     * Success code 1144, which has no error counterpart.
     */
    public void onCheckNoteRelatedInfo(int tag, List<String> types) {

    }

    /**
     * Success code 1500.
     */
    public void onGetPayGoodsSuccess(int tag, List<ReadTimeGood> list) {

    }

    public void onGetPayGoodsError(int tag, int statusCode, String msg) {

    }

    /**
     * Success code 1501. obj is the raw, uncast payload.
     */
    public void onGetPayParamsSuccess(int tag, Object obj) {

    }

    public void onGetPayParamsError(int tag, int statusCode, String msg) {

    }

    /**
     * Success code 1502. obj is the raw, uncast payload.
     */
    public void onGetPayListSuccess(int tag, Object obj) {

    }

    public void onGetPayListError(int tag, int statusCode, String msg) {

    }

    /**
     * Success code 1010.
     */
    public void onSearchBookContentSuccess(int tag, List<TextSearchInfo> results) {

    }

    /**
     * Success code 1011.
     */
    public void onSearchNoteContentSucess(int tag, List<ReadingRecord> results) {

    }

    /**
     * Success code 137. Called only with a bundle, whose slot 1 supplies timestamp.
     */
    public void onCreateNoteImage(int tag, long timestamp, Bitmap image) {

    }

    /**
     * Success code 138. image is null when no payload arrived.
     */
    public void onCreateShareImage(int tag, Bitmap image) {

    }

    /**
     * Success code 139.
     */
    public void onCreateNoteShareImage(int tag, Bitmap image) {

    }

    /**
     * Success code 1700. name is the String payload.
     */
    public void onGetSinaNickNameSuccess(int tag, String name) {

    }

    /**
     * Always called with status 0 and an empty message, whatever the failure was.
     */
    public void onGetSinaNickNameError(int tag, int statusCode, String msg) {

    }

    /**
     * Success code 1701.
     */
    public void onGetWechatNickNameSuccess(int tag, String name) {

    }

    /**
     * Like the 1700 error hook, always called with status 0 and an empty message.
     */
    public void onGetWechatNickNameError(int tag, int statusCode, String msg) {

    }

    /**
     * Success code 1900.
     */
    public void onGetNimAccountSuccess(int tag, NimAccount account) {

    }

    public void onGetNimAccountError(int tag, int statusCode, String msg) {

    }

    /**
     * Success code 1800.
     */
    public void onGetBookMomentsSuccess(int tag, List<BookMomentEntity> list) {

    }

    public void onGetBookMomentsError(int tag, int statusCode, String msg) {

    }

    /**
     * Success code 1801.
     */
    public void onGetFollowedBookMomentsSuccess(int tag, List<BookMomentEntity> list) {

    }

    public void onGetFollowedBookMomentsError(int tag, int statusCode, String msg) {

    }

    /**
     * Success code 1901.
     */
    public void onGetNimAccountInfoSuccess(int tag, List<Account> list) {

    }

    public void onGetNimAccountInfoError(int tag, int statusCode, String msg) {

    }

    /**
     * Called only when code 2000 carries a payload.
     */
    public void onDoFollowUserSuccess(int tag, String mutualFollowUuids, List<String> uuids) {

    }

    public void onDoFollowUserError(int tag, int statusCode, String msg) {

    }

    /**
     * Success code 2001. uuids is null when no payload arrived.
     */
    public void onCancelFollowSuccess(int tag, List<String> uuids) {

    }

    public void onCancelFollowError(int tag, int statusCode, String msg) {

    }

    /**
     * Success code 2100. bundle is the unopened payload or null.
     */
    public void onGetPersonRecommendSuccess(int tag, ParamBundle bundle) {

    }

    public void onGetPersonRecommendError(int tag, int statusCode, String msg) {

    }

    /**
     * Success code 2101, with no payload.
     */
    public void onAddPersonRecommendSuccess(int tag) {

    }

    public void onAddPersonRecommendError(int tag, int statusCode, String msg) {

    }

    /**
     * Success code 2102, with no payload.
     */
    public void onDeletePersonRecommendSuccess(int tag) {

    }

    public void onDeletePersonRecommendError(int tag, int statusCode, String msg) {

    }

    /**
     * Success code 2103, with no payload.
     */
    public void onLikePersonRecommendSuccess(int tag) {

    }

    public void onLikePersonRecommendError(int tag, int statusCode, String msg) {

    }

    /**
     * nextUrl is slot 2. fromCache is false when the payload was null.
     */
    public void onGetHotReadLeadersSuccess(int tag, List<UserWrapper> users, String nextUrl, boolean fromCache) {

    }

    public void onGetHotReadLeadersError(int tag, int statusCode, String msg) {

    }

    /**
     * totalCount comes from slot 3. Called only for a ParamBundle payload.
     */
    public void onGetFollowedUserSuccess(int tag, String nextUrl, List<UserWrapper> users, int totalCount) {

    }

    public void onGetFollowedUserError(int tag, int statusCode, String msg) {

    }

    /**
     * Success code 2005, with the same slot layout and ParamBundle check as
     * onGetFollowedUserSuccess.
     */
    public void onGetFollowerSuccess(int tag, String nextUrl, List<UserWrapper> users, int totalCount) {

    }

    public void onGetFollowerError(int tag, int statusCode, String msg) {

    }

    /**
     * Success code 2006. count is unboxed from an Integer.
     */
    public void onGetFollowerCountSuccess(int tag, int count) {

    }

    public void onGetFollowerCountError(int tag, int statusCode, String msg) {

    }

    /**
     * Success codes 205 and 206. All three arguments are null when no bundle arrived.
     */
    public void onSearchUserSuccess(int tag, List<UserWrapper> list, String key, String[] matches) {

    }

    public void onSearchUserError(int tag, int statusCode, String msg) {

    }

    /**
     * Success codes 208 and 210, with the same null fallback.
     */
    public void onSearchBookReview(int tag, List<BookReview> list, String key, String[] match) {

    }

    public void onSearchBookReviewError(int tag, int statusCode, String msg) {

    }

    /**
     * Success codes 209 and 211, with the same null fallback.
     */
    public void onSearchQuestion(int tag, List<QuestionWrapper> list, String key, String[] match) {

    }

    public void onSearchQuestionError(int tag, int statusCode, String msg) {

    }

    /**
     * Success codes 2200 to 2202, with no code argument to tell them apart.
     */
    public void onGetBannerSuccess(int tag, List<ContentEntry> list, boolean isNeedCache) {

    }

    public void onGetBannerError(int tag, int statusCode, String msg) {

    }

    /**
     * Success code 2301.
     */
    public void onGetPushAccountBindSignSuccess(int tag, AuthToken sign) {

    }

    public void onGetPushAccountBindSignError(int tag, int statusCode, String msg) {

    }

    /**
     * nextUrl comes from slot 1 even though it follows the list here. lastPage is the bundle's
     * flag.
     */
    public void onGetMessageListSuccess(int tag, List<Notice> list, String nextUrl, int unreadCount, boolean lastPage) {

    }

    public void onGetMessageListError(int tag, int statusCode, String msg) {

    }

    /**
     * Success codes 2305 and 2306. nextUrl is slot 1, the list slot 2, unreadCount slot 3 and
     * lastPage the bundle flag.
     */
    public void onGetActionMessageListSuccess(int tag, List<ActionItem> list, String nextUrl, int unreadCount, boolean lastPage) {

    }

    public void onGetActionMessageListError(int tag, int statusCode, String msg) {

    }

    /**
     * Success codes 2307 to 2309, with only the tag.
     */
    public void onCheckMessageNewSuccess(int tag) {

    }

    public void onCheckMessageNewError(int tag, int statusCode, String msg) {

    }

    /**
     * Success code 330.
     */
    public void onGetMessageConfigSuccess(int tag, NotificationSettings settings) {

    }

    public void onGetMessageConfigError(int tag, int statusCode, String msg) {

    }

    /**
     * Success codes 331 to 335, with no way to tell which one fired.
     */
    public void onSetMessageConfigSuccess(int tag, NotificationSettings settings) {

    }

    public void onSetMessageConfigError(int tag, int statusCode, String msg) {

    }

    /**
     * Success code 2401.
     */
    public void onShareUser(int tag, PlaceholderEntity conditions) {

    }

    public void onShareUserError(int tag, int statusCode, String msg) {

    }

    /**
     * Success code 2400.
     */
    public void onShareBook(int tag, PlaceholderEntity conditions) {

    }

    public void onShareBookError(int tag, int statusCode, String msg) {

    }

    /**
     * more is true for 2502.
     */
    public void onGetBookList(int tag, BookListPage page, boolean more) {

    }

    /**
     * more is true for 2502, as on the success side.
     */
    public void onGetBookListError(int tag, int statusCode, String msg, boolean more) {

    }

    /**
     * more is true for 2514.
     */
    public void onGetBookListItem(int tag, BookListPage2 page, boolean more) {

    }

    /**
     * more is true for 2514.
     */
    public void onGetBookListItemError(int tag, int statusCode, String msg, boolean more) {

    }

    /**
     * Success code 2516, with no payload.
     */
    public void onAdd2BookList(int tag) {

    }

    public void onAdd2BookListError(int tag, int statusCode, String msg) {

    }

    /**
     * Success code 2505.
     */
    public void onAddBookListSuccess(int tag, BLWrapper wrapper) {

    }

    public void onAddBookListError(int tag, int statusCode, String msg) {

    }

    /**
     * Success code 2507, with no payload.
     */
    public void onDeleteBookListSuccess(int tag) {

    }

    public void onDeleteBookListError(int tag, int statusCode, String msg) {

    }

    /**
     * Success code 2601. imagePath is the String payload.
     */
    public void onUploadImageSuccess(int tag, String imagePath) {

    }

    public void onUploadImageError(int tag, int statusCode, String msg) {

    }

    /**
     * Success code 2602. The map is cast unchecked.
     */
    public void onResizeImageSucces(int tag, Map<String, String> uploadPaths) {

    }

    public void onResizeImageError(int tag, int statusCode, String msg) {

    }

    /**
     * Success code 2511.
     */
    public void onGetBookListDetailSuccess(int tag, BLWrapper wrapper) {

    }

    public void onGetBookListDetailError(int tag, int statusCode, String msg) {

    }

    /**
     * Success code 2512.
     */
    public void onGetBookListItemDetailSuccess(int tag, List<BLIWrapper> list) {

    }

    public void onGetBookListItemDetailError(int tag, int statusCode, String msg) {

    }

    /**
     * Success code 2515, with no payload.
     */
    public void onStoreBookListSuccess(int tag) {

    }

    public void onStoreBookListError(int tag, int statusCode, String msg) {

    }

    /**
     * Success code 2510.
     */
    public void onUpdateBookListSuccess(int tag, BLWrapper wrapper) {

    }

    public void onUpdateBookListError(int tag, int statusCode, String msg) {

    }

    /**
     * Success code 2506, with no payload.
     */
    public void onAddBooksToBookListSuccess(int tag) {

    }

    public void onAddBooksToBookListError(int tag, int statusCode, String msg) {

    }

    /**
     * Success code 2508, with no payload.
     */
    public void onDeleteBooksFromBookListSuccess(int tag) {

    }

    public void onDeleteBooksFromBookListError(int tag, int statusCode, String msg) {

    }

    /**
     * Success code 2517. stored is unboxed, so a null payload throws before this runs.
     */
    public void onIsStoredBookListSuccess(int tag, boolean stored) {

    }

    public void onIsStoredBookListError(int tag, int statusCode, String msg) {

    }

    /**
     * Success code 2518.
     */
    public void onGetBookListItemRecommendSuccess(int tag, Map<Long, BLITextRemark> map) {

    }

    public void onGetBookListItemRecommendError(int tag, int statusCode, String msg) {

    }

    /**
     * Success code 2519, whose bundle slot 2 supplies added.
     */
    public void onQueryBookInBookListSuccess(int tag, String bookId, boolean added) {

    }

    public void onQueryBookInBookListError(int tag, int statusCode, String msg) {

    }

    /**
     * more is true for 439.
     */
    public void onGetCommentListSuccess(int tag, CommentPage page, boolean more) {

    }

    public void onGetCommentListError(int tag, int statusCode, String msg) {

    }

    /**
     * Success code 433.
     */
    public void onAddCommentSuccess(int tag, CommentWrapper comment) {

    }

    public void onAddCommentError(int tag, int statusCode, String msg) {

    }

    /**
     * Success code 434.
     */
    public void onReplyCommentSuccess(int tag, CommentWrapper comment) {

    }

    public void onReplyCommentError(int tag, int statusCode, String msg) {

    }

    /**
     * Success code 431, with no payload.
     */
    public void onDeleteCommentSuccess(int tag) {

    }

    public void onDeleteCommentError(int tag, int statusCode, String msg) {

    }

    /**
     * Success code 432. commentId is unboxed from a Long.
     */
    public void onPraiseCommentSuccess(int tag, long commentId) {

    }

    public void onPraiseCommentError(int tag, int statusCode, String msg) {

    }

    /**
     * more is true for 437.
     */
    public void onGetCommentRepliesSuccess(int tag, CommentList page, boolean more) {

    }

    public void onGetCommentRepliesError(int tag, int statusCode, String msg) {

    }

    /**
     * Success code 438. count is unboxed from an Integer.
     */
    public void onGetCommentCountSuccess(int tag, int count) {

    }

    public void onGetCommentCountError(int tag, int statusCode, String msg) {

    }

    /**
     * Success code 440. isRoot is false when no bundle arrived.
     */
    public void onGetCommentRootDetailSuccess(int tag, CommentWrapper comment, boolean isRoot) {

    }

    public void onGetCommentRootDetailError(int tag, int statusCode, String msg) {

    }

    /**
     * Success codes 2701 and 2702. url is slot 2.
     */
    public void onGetRelatedRecommendsSuccess(int tag, List<RecommendWrapper> list, String url) {

    }

    public void onGetRelatedRecommendsError(int tag, int statusCode, String msg) {

    }

    /**
     * Success codes 2703 and 2704. url is slot 2.
     */
    public void onGetRelatedBookListSuccess(int tag, List<BLWrapper> list, String url) {

    }

    public void onGetRelatedBookListError(int tag, int statusCode, String msg) {

    }

    /**
     * Success code 2522. It has the same slots as 2521 and no error counterpart.
     */
    public void onBatchGetCachedBookList(int tag, List<BLWrapper> list, VisibilityScope scope) {
    }

    /**
     * Success code 2521.
     */
    public void onBatchGetBookListSuccess(int tag, List<BLWrapper> list, VisibilityScope scope) {

    }

    public void onBatchGetBookListError(int tag, int statusCode, String msg) {

    }

    /**
     * Success code 630, with no payload.
     */
    public void onUpdateSpecialBookListItemsSuccess(int tag) {

    }

    public void onUpdateSpecialBookListItemsError(int tag, int statusCode, String msg) {

    }

    /**
     * Success code 631. The map is cast unchecked.
     */
    public void onGetSpecialBookListItemsSuccess(int tag, Map<BLWrapper, List<BookState>> lists) {

    }

    public void onGetSpecialBookListItemsError(int tag, int statusCode, String msg) {

    }

    /**
     * Success code 2802. Both arguments are null when no payload arrived.
     */
    public void onAddBookReviewSuccess(int tag, BookReviewWrapper wrapper, String bookId) {

    }

    public void onAddBookReviewError(int tag, int statusCode, String msg) {

    }

    /**
     * isMore is true for 2806.
     */
    public void onGetBookReviewListSuccess(int tag, List<BookReviewWrapper> list, String nextUrl, int totalCount, boolean isMore) {

    }

    /**
     * isMore is true for 2806, derived the same way as on the success side.
     */
    public void onGetBookReviewListError(int tag, int statusCode, String msg, boolean isMore) {

    }

    /**
     * Success code 2803.
     */
    public void onDeleteBookReviewSuccess(int tag, List<Long> ids) {

    }

    public void onDeleteBookReviewError(int tag, int statusCode, String msg) {

    }

    /**
     * Success code 2804.
     */
    public void onSubscribeBookReviewSuccess(int tag, List<String> ids) {

    }

    public void onSubscribeBookReviewError(int tag, int statusCode, String msg) {

    }

    /**
     * Success code 2810. time is 0 when no payload arrived.
     */
    public void onGetBookReviewDraft(int tag, BookReviewWrapper wrapper, long time) {

    }

    /**
     * Success code 2811, which has no error counterpart.
     */
    public void onDeleteBookReviewDraft(int tag, boolean ifDeleteSuccess) {

    }

    /**
     * Success code 2805.
     */
    public void onGetBookReviewDetailSuccess(int tag, BookReviewWrapper wrapper) {

    }

    public void onGetBookReviewDetailError(int tag, int statusCode, String msg) {

    }

    /**
     * Success codes 2706 and 2707. url is slot 2.
     */
    public void onGetBookRelatedReviewsSuccess(int tag, List<BookReview> reviews, String url) {

    }

    public void onGetBookRelatedReviewsError(int tag, int statusCode, String msg) {

    }

    /**
     * Success code 2705.
     */
    public void onGetBookRelatedActivitySuccess(int tag, List<BookEventEntity> list) {

    }

    public void onGetBookRelatedActivityError(int tag, int statusCode, String msg) {

    }

    /**
     * Success code 2708.
     */
    public void onGetBookGuessLikeSuccess(int tag, List<BookWrapper> list) {

    }

    public void onGetBookGuessLikeError(int tag, int statusCode, String msg) {

    }

    /**
     * Success code 621.
     */
    public void onGetDeviceBookListSuccess(int tag, BookWrapperList books) {

    }

    public void onGetDeviceBookListError(int tag, int statusCode, String msg) {

    }

    /**
     * changed is read from slot 1, ahead of the list: true for the stored list posted first, and
     * for the fetched one when the fetch changed the stored fonts.
     */
    public void onGetFontListSuccess(int tag, boolean changed, List<FontInfo> list) {

    }

    /**
     * Error code 2950. Its msg is the String payload, or null.
     */
    public void onGetFontListError(int tag, int statusCode, String msg) {

    }

    /**
     * fontId is slot 1 and fontPath is slot 2.
     */
    public void onDownloadFontSuccess(int tag, long fontId, String fontPath) {

    }

    /**
     * fontId is the Long carried in obj, or 0 when obj is null. Whenever a font id is carried, msg
     * is null.
     */
    public void onDownloadFontError(int tag, int statusCode, String msg, long fontId) {

    }

    /**
     * more is true for 2902. totalCount comes from slot 3.
     */
    public void onGetQuestionListOrderByAnswerSuccess(int tag, List<QuestionWrapper> list, String url, boolean more, int totalCount) {

    }

    public void onGetQuestionListOrderByAnswerError(int tag, int statusCode, String msg, boolean more) {

    }

    /**
     * Success codes 2905 to 2907. more and refresh are never both true.
     */
    public void onGetQuestionListOrderByOffsetSuccess(int tag, List<QuestionWrapper> list, String url, String offset,
                                                      int totalCount, boolean more, boolean refresh) {

    }

    public void onGetQuestionListOrderByOffsetError(int tag, int statusCode, String msg, boolean more, boolean refresh) {

    }

    /**
     * Success code 2903.
     */
    public void onAddQuestionSuccess(int tag, Question question) {

    }

    public void onAddQuestionError(int tag, int statusCode, String msg) {

    }

    /**
     * Success code 2904.
     */
    public void onGetQuestionDetailSuccess(int tag, QuestionWrapper wrapper) {

    }

    public void onGetQuestionDetailError(int tag, int statusCode, String msg) {

    }

    /**
     * more is true for 3002.
     */
    public void onGetAnswerListSuccess(int tag, List<AnswerWrapper> list, String url, int totalCount, boolean more) {

    }

    public void onGetAnswerListError(int tag, int statusCode, String msg, boolean more) {

    }

    /**
     * Success code 3003.
     */
    public void onAddAnswerSucess(int tag, AnswerWrapper wrapper) {

    }

    public void onAddAnswerError(int tag, int statusCode, String msg) {

    }

    /**
     * Success code 3005. answerId is unboxed from a Long.
     */
    public void onDeleteAnswerSuccess(int tag, long answerId) {

    }

    public void onDeleteAnswerError(int tag, int statusCode, String msg) {

    }

    /**
     * Success code 2310. Each argument is null when its slot is empty.
     */
    public void onGetRecentMessageSuccess(int tag, NoticeRecentContact notice,
                                          ActionRecentContact like,
                                          ActionRecentContact comment,
                                          ActionRecentContact follow) {

    }

    public void onGetRecentMessageError(int tag, int statusCode, String msg) {

    }

    /**
     * Success code 3006. totalCount is unboxed from an Integer.
     */
    public void onGetAnswerCountSucess(int tag, int totalCount) {

    }

    public void onGetAnswerCountError(int tag, int statusCode, String msg) {

    }

    /**
     * more is true for 3008.
     */
    public void onGetBookAnswerListSucess(int tag, List<AnswerWrapper> list, String url, int totalCount, boolean more) {

    }

    public void onGetBookAnswerListError(int tag, int statusCode, String msg, boolean more) {

    }

    /**
     * Success code 3009. time is 0 when no payload arrived.
     */
    public void onGetBookAnswerCache(int tag, AnswerWrapper wrapper, long time) {

    }

    /**
     * Success code 3010. ifSuccess is unboxed, so a null payload throws first.
     */
    public void onDeleteBookAnswerCache(int tag, boolean ifSuccess) {

    }

    /**
     * more is true for 2909.
     */
    public void onGetQuestionInviteListSucess(int tag, List<UserWrapper> list, String url, boolean more) {

    }

    /**
     * Error codes 2908 and 2909, with no flag.
     */
    public void onGetQuestionInviteListError(int tag, int statusCode, String msg) {

    }

    /**
     * Success code 2910, which has no error counterpart.
     */
    public void onGetQuestonCount(int tag, int count) {

    }

    /**
     * Success code 3100.
     */
    public void onAddLikeSuccess(int tag, ConsumeReadTimesResult result) {

    }

    public void onAddLikeError(int tag, int statusCode, String msg) {

    }

    /**
     * isMore is true for 3102.
     */
    public void onGetLikeUserSuccess(int tag, UserWrapperPage page, boolean isMore) {

    }

    public void onGetLikeUserError(int tag, int statusCode, String msg) {

    }

    /**
     * isMore is true for 3104.
     */
    public void onGetLikeUserGiftSuccess(int tag, UserWrapperPage page, boolean isMore) {

    }

    public void onGetLikeUserGiftError(int tag, int statusCode, String msg) {

    }

    /**
     * Success code 2890.
     */
    public void onGetAlertMessages(int tag, List<AlertMessage> alertMessages) {

    }

    public void onGetAlertMessagesError(int tag, int statusCode, String errorMsg) {

    }

    /**
     * Success code 2891.
     */
    public void onGetSingleAlertMessage(int tag, AlertMessage alertMessage) {

    }

    public void onGetSingleAlertMessageError(int tag, int statusCode, String errorMsg) {

    }

    /**
     * Success code 2895. bookSection is null when no payload arrived.
     */
    public void onGetRecommendBooksSuccess(int tag, BookSection bookSection) {

    }

    public void onGetRecommendBooksError(int tag, int statusCode, String msg) {

    }
}
