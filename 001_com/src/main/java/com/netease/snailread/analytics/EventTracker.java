/*
 * Static, stateless wrapper that turns screen actions into analytics calls on StatisUtil. Most
 * methods pair a fixed event code and a fixed page name with an optional operation value and an
 * optional parameter map. They go through trackEvent and then trackEventWithParams, which calls
 * StatisUtil.trackBookEvent. The a2-10 to a2-13 and a3 codes use the varargs logEvent path, which
 * calls StatisUtil.track instead. The class has no fields and every call builds its own map, so
 * calls need no setup and can come in any order or from any caller.
 */
package com.netease.snailread.analytics;

import java.util.HashMap;
import java.util.Map;

public class EventTracker {

    /**
     * Shortcut for events without parameters: it passes a null map, not an empty one, and its page
     * argument becomes the second argument of trackBookEvent.
     */
    private static void trackEvent(String code,String page, String operation) {
        trackEventWithParams(code, page, operation, null);
    }

    /**
     * Funnel for every coded event in this class. The argument order is code, page (named from
     * here), operation, then params, and they are handed to trackBookEvent in that same order.
     */
    private static void trackEventWithParams(String code, String from, String operation, Map<String, String> params) {
        StatisUtil.trackBookEvent(code, from, operation, params);
    }

    /**
     * Forwards the id and the extra strings unchanged. When a caller passes no extras, Java
     * supplies an empty array, not null.
     */
    public static void logEvent(String eventId,String... args) {
        StatisUtil.track(eventId, args);
    }
    /**
     * Same shape as logEvent but routed to StatisUtil.trackWithCode3; the Tertiary variant below
     * goes to trackWithCode2.
     */
    public static void logEventSecondary(String eventId,String... args) {
        StatisUtil.trackWithCode3(eventId, args);
    }
    public static void logEventTertiary(String eventId,String... args) {
        StatisUtil.trackWithCode2(eventId, args);
    }

    // a bookDesk
    public static void trackBookDesk1_2() {
        // The book_desk events with no parameters send a fixed code, page "book_desk" and a null
        // operation.
        trackEvent("a1-2", "book_desk", null);
    }

    public static void trackBookDesk1_3() {
        trackEvent("a1-3", "book_desk", null);
    }

    public static void trackBookDesk1_4() {
        trackEvent("a1-4", "book_desk", null);
    }

    /**
     * The int is turned into its decimal string under "pos", so tabIndex 2 is sent as "2" and -1
     * as "-1".
     */
    public static void trackBookDesk1_5(int tabIndex) {
        Map<String, String> params = new HashMap<>();
        params.put("pos", tabIndex + "");
        trackEventWithParams("a1-5", "book_desk", null, params);
    }

    /**
     * The section id fills the operation slot, not the params map; the same holds for a1-15 to
     * a1-17 below.
     */
    public static void trackBookDesk1_6(String sectionId) {
        trackEvent("a1-6", "book_desk", sectionId);
    }

    public static void trackBookDesk1_7() {
        Map<String, String> params = new HashMap<>();
        // a1-7 and a1-8 differ only in their code and in the fixed "type" value, slide_left or
        // slide_right.
        params.put("type", "slide_left");
        trackEventWithParams("a1-7", "book_desk", null, params);
    }

    public static void trackBookDesk1_8() {
        Map<String, String> params = new HashMap<>();
        params.put("type", "slide_right");
        trackEventWithParams("a1-8", "book_desk", null, params);
    }

    public static void trackBookDesk1_15(String sectionId) {
        trackEvent("a1-15", "book_desk", sectionId);
    }

    public static void trackBookDesk1_16(String sectionId) {
        trackEvent("a1-16", "book_desk", sectionId);
    }

    public static void trackBookDesk1_17(String sectionId) {
        trackEvent("a1-17", "book_desk", sectionId);
    }

    public static void trackBookDesk1_18() {
        trackEvent("a1-18", "book_desk", null);
    }

    public static void trackBookDesk1_19() {
        trackEvent("a1-19", "book_desk", null);
    }

    // a bookList
    public static void trackBookList2_3(String sectionId) {
        // Only this book_list event goes through trackEvent. a2-10 to a2-13 and the a3 codes use
        // logEvent, so they carry no page name or operation.
        trackEvent("a2-3", "book_list", sectionId);
    }

    public static void trackBookList2_10() {
        // Sent with no extra arguments, which means an empty varargs array.
        logEvent("a2-10");
    }

    public static void trackBookList2_11() {
        logEvent("a2-11");
    }

    public static void trackBookList2_12() {
        logEvent("a2-12");
    }

    public static void trackBookList2_13(String mode) {
        // mode is passed as a single vararg, so a null mode gives a one-element array that holds
        // null, not a null array.
        logEvent("a2-13", mode);
    }

    public static void trackA3_10() {
        // a3-10 to a3-13 use the same bare logEvent form as a2-10 to a2-12.
        logEvent("a3-10");
    }

    public static void trackA3_11() {
        logEvent("a3-11");
    }

    public static void trackA3_12() {
        logEvent("a3-12");
    }

    public static void trackA3_13() {
        logEvent("a3-13");
    }

    // b category
    public static void trackCategory1_1() {
        // The category events all use page "category". b1-2 to b1-4 attach the same fixed "title"
        // entry, and only b1-4 also passes a section id as the operation.
        trackEvent("b1-1", "category", null);
    }

    public static void trackCategory1_2() {
        Map<String, String> params = new HashMap<>();
        params.put("title", "title");
        trackEventWithParams("b1-2", "category", null, params);
    }

    public static void trackCategory1_3() {
        Map<String, String> params = new HashMap<>();
        params.put("title", "title");
        trackEventWithParams("b1-3", "category", null, params);
    }

    public static void trackCategory1_4(String sectionId) {
        Map<String, String> params = new HashMap<>();
        params.put("title", "title");
        trackEventWithParams("b1-4", "category", sectionId, params);
    }

    // b search
    public static void trackSearch2_1() {
        // Search events use page "search". b2-3 and b2-4 call trackEventWithParams with a null map
        // directly, which sends the same thing trackEvent would.
        trackEvent("b2-1", "search", null);
    }

    public static void trackSearch2_2(String sectionId) {
        Map<String, String> params = new HashMap<>();
        params.put("title", "title");
        trackEventWithParams("b2-2", "search", sectionId, params);
    }

    public static void trackSearch2_3(String sectionId) {
        trackEventWithParams("b2-3", "search", sectionId,null);
    }

    public static void trackSearch2_4() {
        trackEventWithParams("b2-4", "search", null, null);
    }

    // c leadReading
    public static void trackLeadReading1_15() {
        trackEvent("c1-15", "lead_reading", null);
    }

    /**
     * The flag becomes the "type" value: true sends "add", false sends "delete".
     */
    public static void trackLeadReading1_16(boolean isAdd) {
        Map<String, String> params = new HashMap<>();
        params.put("type", isAdd ? "add" : "delete");
        trackEventWithParams("c1-16", "lead_reading", null, params);
    }

    /// d account
    public static void trackAccount1_4() {
        // Account events from d1-4 to d1-21, plus d1-26, send only their code, page "account" and
        // a null operation.
        trackEvent("d1-4", "account", null);
    }

    public static void trackAccount1_5() {
        trackEvent("d1-5", "account", null);
    }

    public static void trackAccount1_6() {
        trackEvent("d1-6", "account", null);
    }

    public static void trackAccount1_7() {
        trackEvent("d1-7", "account", null);
    }

    public static void trackAccount1_8() {
        trackEvent("d1-8", "account", null);
    }

    public static void trackAccount1_10() {
        trackEvent("d1-10", "account", null);
    }

    public static void trackAccount1_13() {
        trackEvent("d1-13", "account", null);
    }

    public static void trackAccount1_14() {
        trackEvent("d1-14", "account", null);
    }

    public static void trackAccount1_15() {
        trackEvent("d1-15", "account", null);
    }

    public static void trackAccount1_16() {
        trackEvent("d1-16", "account", null);
    }

    public static void trackAccount1_17() {
        trackEvent("d1-17", "account", null);
    }

    public static void trackAccount1_18() {
        trackEvent("d1-18", "account", null);
    }

    public static void trackAccount1_19() {
        trackEvent("d1-19", "account", null);
    }

    public static void trackAccount1_20() {
        trackEvent("d1-20", "account", null);
    }

    public static void trackAccount1_21() {
        trackEvent("d1-21", "account", null);
    }

    /**
     * Maps 0 to 3 onto codes that are not in numeric order: 0 gives d1-24, 1 gives d1-25, 2 gives
     * d1-22, 3 gives d1-23.
     */
    public static void trackAccountSwitch1_24(int switchCode) {
        String code = "";
        switch (switchCode) {
            case 0:
                code = "d1-24";
                break;
            case 1:
                code = "d1-25";
                break;
            case 2:
                code = "d1-22";
                break;
            case 3:
                code = "d1-23";
                break;
        }
        // The switch has no default, so any switchCode outside 0 to 3 leaves code as the empty
        // string, and the event is still sent.
        trackEvent(code, "account", null);
    }

    public static void trackAccount1_26() {
        trackEvent("d1-26", "account", null);
    }

    /**
     * The type is fixed before the account switch. 0 to 3 map in order to d1-27 to d1-30, so
     * accountCode 2 with isBinding true sends d1-29 with type "bind". Other codes leave the code
     * empty but still send the params.
     */
    public static void trackAccountBinding1_27(int accountCode, boolean isBinding) {
        String type = isBinding ? "bind" : "unbind";
        Map<String, String> params = new HashMap<>();
        params.put("type", type);
        String code = "";
        switch (accountCode) {
            case 0:
                code = "d1-27";
                break;
            case 1:
                code = "d1-28";
                break;
            case 2:
                code = "d1-29";
                break;
            case 3:
                code = "d1-30";
                break;
        }
        trackEventWithParams(code, "account", null, params);
    }

    // d bookNote
    public static void trackBookNote2_1() {
        // Note events use page "book_note"; only d2-2 carries parameters.
        trackEvent("d2-1", "book_note", null);
    }

    /**
     * true sends type "time" and false sends "name".
     */
    public static void trackBookNote2_2(boolean timeOrName) {
        Map<String, String> params = new HashMap<>();
        params.put("type", timeOrName ? "time" : "name");
        trackEventWithParams("d2-2", "book_note", null, params);
    }

    public static void trackBookNote2_3() {
        trackEvent("d2-3", "book_note", null);
    }

    public static void trackBookNote2_4() {
        trackEvent("d2-4", "book_note", null);
    }

    public static void trackBookNote2_5() {
        trackEvent("d2-5", "book_note", null);
    }

    public static void trackBookNote2_6() {
        trackEvent("d2-6", "book_note", null);
    }

    public static void trackBookNote2_7() {
        trackEvent("d2-7", "book_note", null);
    }

    public static void trackBookNote2_8() {
        trackEvent("d2-8", "book_note", null);
    }

    public static void trackBookNote2_9() {
        trackEvent("d2-9", "book_note", null);
    }

    public static void trackBookNote2_10() {
        trackEvent("d2-10", "book_note", null);
    }

    //d3 个人中心
    public static void trackUserHomepage3_1() {
        // Homepage events use page "user_homepage". Only d3-18 and d3-27 take an argument, and the
        // rest send just their code.
        trackEvent("d3-1", "user_homepage", null);
    }

    public static void trackUserHomepage3_2() {
        trackEvent("d3-2", "user_homepage", null);
    }

    public static void trackUserHomepage3_3() {
        trackEvent("d3-3", "user_homepage", null);
    }

    public static void trackUserHomepage3_4() {
        trackEvent("d3-4", "user_homepage", null);
    }

    public static void trackUserHomepage3_9() {
        trackEvent("d3-9", "user_homepage", null);
    }

    public static void trackUserHomepage3_10() {
        trackEvent("d3-10", "user_homepage", null);
    }

    public static void trackUserHomepage3_11() {
        trackEvent("d3-11", "user_homepage", null);
    }

    public static void trackUserHomepage3_12() {
        trackEvent("d3-12", "user_homepage", null);
    }

    public static void trackUserHomepage3_13() {
        trackEvent("d3-13", "user_homepage", null);
    }

    public static void trackUserHomepage3_14() {
        trackEvent("d3-14", "user_homepage", null);
    }

    public static void trackUserHomepage3_15() {
        trackEvent("d3-15", "user_homepage", null);
    }

    public static void trackUserHomepage3_16() {
        trackEvent("d3-16", "user_homepage", null);
    }

    public static void trackUserHomepage3_17() {
        trackEvent("d3-17", "user_homepage", null);
    }

    /**
     * The caller's string is stored as is. A null type becomes a null map value, which HashMap
     * accepts; d3-27 behaves the same way.
     */
    public static void trackUserHomepage3_18(String type) {
        Map<String, String> params = new HashMap<>();
        params.put("type", type);
        trackEventWithParams("d3-18", "user_homepage", null, params);
    }

    public static void trackUserHomepage3_19() {
        trackEvent("d3-19", "user_homepage", null);
    }

    public static void trackUserHomepage3_23() {
        trackEvent("d3-23", "user_homepage", null);
    }

    public static void trackUserHomepage3_24() {
        trackEvent("d3-24", "user_homepage", null);
    }

    public static void trackUserHomepage3_25() {
        trackEvent("d3-25", "user_homepage", null);
    }

    public static void trackUserHomepage3_26() {
        trackEvent("d3-26", "user_homepage", null);
    }

    public static void trackUserHomepage3_27(String type) {
        Map<String, String> params = new HashMap<>();
        params.put("type", type);
        trackEventWithParams("d3-27", "user_homepage", null, params);
    }

    public static void trackUserHomepage3_28() {
        trackEvent("d3-28", "user_homepage", null);
    }

    // e detail
    public static void trackDetail1_1(String sectionId) {
        // Detail events pass the section id as the operation with no params map.
        trackEvent("e1-1", "detail", sectionId);
    }

    public static void trackDetail1_11(String sectionId) {
        trackEvent("e1-11", "detail", sectionId);
    }

    public static void trackDetail1_12(String sectionId) {
        trackEvent("e1-12", "detail", sectionId);
    }

    public static void trackDetail1_13(String sectionId) {
        trackEvent("e1-13", "detail", sectionId);
    }

    // f reader
    public static void trackReader1_1(long readTime, String sectionId) {
        // The long read time is stored as decimal text under "times", so 90000 becomes "90000".
        // Unlike the other reader events, the section id goes in the operation slot here.
        Map<String, String> params = new HashMap<>();
        params.put("times", readTime + "");
        trackEventWithParams("f1-1", "reader", sectionId, params);
    }

    /**
     * The usual reader pattern, which the remaining f1 methods repeat: bookId takes the operation
     * slot, and sectionId goes into the map under "sectionId".
     */
    public static void trackReader1_2(String sectionId, String bookId) {
        Map<String, String> params = new HashMap<>();
        params.put("sectionId", sectionId);
        trackEventWithParams("f1-2", "reader", bookId, params);
    }

    public static void trackReader1_3(String sectionId, String bookId, boolean isCollect) {
        Map<String, String> params = new HashMap<>();
        // isCollect true sends type "add" and false sends "delete", alongside the section id.
        params.put("type", isCollect ? "add" : "delete");
        params.put("sectionId", sectionId);
        trackEventWithParams("f1-3", "reader", bookId, params);
    }

    public static void trackReader1_4(String sectionId, String bookId) {
        Map<String, String> params = new HashMap<>();
        params.put("sectionId", sectionId);
        trackEventWithParams("f1-4", "reader", bookId, params);
    }

    public static void trackReader1_6(String sectionId, String bookId) {
        Map<String, String> params = new HashMap<>();
        params.put("sectionId", sectionId);
        trackEventWithParams("f1-6", "reader", bookId, params);
    }

    public static void trackReader1_7(String sectionId, String bookId) {
        Map<String, String> params = new HashMap<>();
        params.put("sectionId", sectionId);
        trackEventWithParams("f1-7", "reader", bookId, params);
    }

    public static void trackReader1_8(String sectionId, String bookId) {
        Map<String, String> params = new HashMap<>();
        params.put("sectionId", sectionId);
        trackEventWithParams("f1-8", "reader", bookId, params);
    }

    public static void trackReader1_9(String sectionId, String bookId) {
        Map<String, String> params = new HashMap<>();
        params.put("sectionId", sectionId);
        trackEventWithParams("f1-9", "reader", bookId, params);
    }

    public static void trackReader1_12(String sectionId, String bookId) {
        Map<String, String> params = new HashMap<>();
        params.put("sectionId", sectionId);
        trackEventWithParams("f1-12", "reader", bookId, params);
    }

    /**
     * The tab index is sent as decimal text under "pos", next to the section id.
     */
    public static void trackReader1_14(String sectionId, String bookId, int tabIndex) {
        Map<String, String> params = new HashMap<>();
        params.put("sectionId", sectionId);
        params.put("pos", tabIndex + "");
        trackEventWithParams("f1-14", "reader", bookId, params);
    }

    /**
     * The flag is mapped the opposite way from 1 = true: isGray true sends pos "0" and false sends
     * pos "1".
     */
    public static void trackReader1_15(String sectionId, String bookId, boolean isGray) {
        Map<String, String> params = new HashMap<>();
        params.put("sectionId", sectionId);
        params.put("pos", isGray ? "0" : "1");
        trackEventWithParams("f1-15", "reader", bookId, params);
    }

    public static void trackReader1_17(String sectionId, String bookId) {
        Map<String, String> params = new HashMap<>();
        params.put("sectionId", sectionId);
        trackEventWithParams("f1-17", "reader", bookId, params);
    }

    public static void trackReader1_18(String sectionId, String bookId) {
        Map<String, String> params = new HashMap<>();
        params.put("sectionId", sectionId);
        trackEventWithParams("f1-18", "reader", bookId, params);
    }

    public static void trackReader1_19(String sectionId, String bookId) {
        Map<String, String> params = new HashMap<>();
        params.put("sectionId", sectionId);
        trackEventWithParams("f1-19", "reader", bookId, params);
    }

    public static void trackReader1_20(String sectionId, String bookId) {
        Map<String, String> params = new HashMap<>();
        params.put("sectionId", sectionId);
        trackEventWithParams("f1-20", "reader", bookId, params);
    }

    public static void trackReader1_21(String sectionId, String bookId) {
        Map<String, String> params = new HashMap<>();
        params.put("sectionId", sectionId);
        trackEventWithParams("f1-21", "reader", bookId, params);
    }

    public static void trackReader1_22(String sectionId, String bookId) {
        Map<String, String> params = new HashMap<>();
        params.put("sectionId", sectionId);
        trackEventWithParams("f1-22", "reader", bookId, params);
    }

    public static void trackReader1_23(String sectionId, String bookId) {
        Map<String, String> params = new HashMap<>();
        params.put("sectionId", sectionId);
        trackEventWithParams("f1-23", "reader", bookId, params);
    }

    public static void trackReader1_24(String sectionId, String bookId) {
        Map<String, String> params = new HashMap<>();
        params.put("sectionId", sectionId);
        trackEventWithParams("f1-24", "reader", bookId, params);
    }

    public static void trackReader1_25(String sectionId, String bookId) {
        Map<String, String> params = new HashMap<>();
        params.put("sectionId", sectionId);
        trackEventWithParams("f1-25", "reader", bookId, params);
    }

    public static void trackReader1_26(String sectionId, String bookId) {
        Map<String, String> params = new HashMap<>();
        params.put("sectionId", sectionId);
        trackEventWithParams("f1-26", "reader", bookId, params);
    }

    public static void trackReader1_27(String sectionId, String bookId) {
        Map<String, String> params = new HashMap<>();
        params.put("sectionId", sectionId);
        trackEventWithParams("f1-27", "reader", bookId, params);
    }

    public static void trackReader1_28(String sectionId, String bookId) {
        Map<String, String> params = new HashMap<>();
        params.put("sectionId", sectionId);
        trackEventWithParams("f1-28", "reader", bookId, params);
    }

    /**
     * The int status is reused under the "pos" key as decimal text, so status 3 is sent as "3".
     */
    public static void trackReader1_29(String sectionId, String bookId, int status) {
        Map<String, String> params = new HashMap<>();
        params.put("sectionId", sectionId);
        params.put("pos", status + "");
        trackEventWithParams("f1-29", "reader", bookId, params);
    }

    public static void trackReader1_31(String sectionId, String bookId) {
        Map<String, String> params = new HashMap<>();
        params.put("sectionId", sectionId);
        trackEventWithParams("f1-31", "reader", bookId, params);
    }

    // z common
    public static void trackCommonByType(int type, String operation) {
        // Same as trackCommonWithSource with a null source, so the operation slot of the event is
        // null.
        trackCommonWithSource(type, operation, null);
    }

    public static void trackCommonWithSource(int type, String operation, String from) {
        String eventCode = "";
        // type 1, 2 and 3 select z-5, z-6 and z-7. Any other type leaves the code empty, and the
        // event is still sent.
        switch (type) {
            case 1:
                eventCode = "z-5";
                break;
            case 2:
                eventCode = "z-6";
                break;
            case 3:
                eventCode = "z-7";
                break;
        }
        // Note the swap. The operation argument goes into the map under "type", and from fills the
        // operation slot. For example, trackCommonWithSource(2, "x", "y") sends code z-6, page
        // "common", operation "y" and params {type=x}.
        Map<String, String> aDefine = new HashMap<>();
        aDefine.put("type", operation);
        trackEventWithParams(eventCode, "common", from,aDefine);
    }

    /**
     * The parameter named operation fills the operation slot, and sectionId is stored under the
     * "type" key.
     */
    public static void trackCommon9(String operation, String sectionId) {
        Map<String, String> aDefine = new HashMap<>();
        aDefine.put("type", sectionId);
        trackEventWithParams("z-9", "common", operation,aDefine);
    }

    public static void trackCommon10() {
        trackEvent("z-10", "common", null);
    }

    /**
     * z-13 to z-17 put their single string argument in the operation slot with no params map.
     */
    public static void trackCommon13(String type) {
        trackEvent("z-13", "common", type);
    }

    public static void trackCommon14(String sectionId) {
        trackEvent("z-14", "common", sectionId);
    }

    public static void trackCommon15(String sectionId) {
        trackEvent("z-15", "common", sectionId);
    }

    public static void trackCommon16(String sectionId) {
        trackEvent("z-16", "common", sectionId);
    }

    public static void trackCommon17(String sectionId) {
        trackEvent("z-17", "common", sectionId);
    }

    /**
     * The caller's map is handed on as is, not copied here, so a null map is sent as null.
     */
    public static void trackCommon18(Map<String, String> aDefine) {
        trackEventWithParams("z-18", "common", null, aDefine);
    }

    public static void trackCommon20() {
        trackEvent("z-20", "common", null);
    }
}
