package com.netease.jsbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebViewClient;

import org.robolectric.RuntimeEnvironment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * A page talks to the app through the bridge's URL protocol: nejb://nejb_loaded when it is ready,
 * nejb://nejb_queue_message when it has messages, and nejb://return/... with the fetched queue.
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeWebViewTest {
    private BridgeWebView view;
    private WebViewClient client;
    private final List<String> received = new ArrayList<>();

    @Before
    public void setUp() {
        view = new BridgeWebView(RuntimeEnvironment.getApplication());
        client = shadowOf(view).getWebViewClient();
        view.registerHandler("getUser", new MessageHandler() {
            @Override
            public void handle(String data, ResponseCallback callback) {
                received.add(data);
                callback.onResponse("{\"name\":\"reader\"}");
            }
        });
    }

    private void pageSends(String queueJson) throws Exception {
        assertTrue(client.shouldOverrideUrlLoading(view, "nejb://nejb_queue_message/"));
        assertEquals("javascript:NEJSBridge._fetchJSMessageQueueInAndroid();", shadowOf(view).getLastLoadedUrl());
        assertTrue(client.shouldOverrideUrlLoading(view,
                "nejb://return/_fetchJSMessageQueueInAndroid/" + URLEncoder.encode(queueJson, "UTF-8")));
    }

    private static JSONObject sentToPage(String url) throws Exception {
        String prefix = "javascript:NEJSBridge._handleMessageFromNative('";
        assertTrue(url, url.startsWith(prefix));
        String literal = url.substring(prefix.length(), url.length() - "');".length());
        // read the JS string literal: a backslash takes the next character as it is
        StringBuilder json = new StringBuilder();
        for (int i = 0; i < literal.length(); i++) {
            char c = literal.charAt(i);
            json.append(c == '\\' && i + 1 < literal.length() ? literal.charAt(++i) : c);
        }
        return new JSONObject(json.toString());
    }

    @Test
    public void messageFromPageReachesHandlerAndItsResponseGoesBack() throws Exception {
        assertTrue(client.shouldOverrideUrlLoading(view, "nejb://nejb_loaded"));
        // the page's half of the bridge is injected from the app's assets
        String injected = shadowOf(view).getLastLoadedUrl();
        assertTrue(injected.startsWith("javascript:(function"));
        assertTrue(injected.contains("window.NEJSBridge"));

        pageSends("[{\"handlerName\":\"getUser\",\"data\":\"42\",\"callbackId\":\"cb_1\"}]");

        assertEquals(1, received.size());
        assertEquals("42", received.get(0));
        JSONObject reply = sentToPage(shadowOf(view).getLastLoadedUrl());
        assertEquals("cb_1", reply.getString("responseId"));
        assertEquals("{\"name\":\"reader\"}", reply.getString("responseData"));
    }

    @Test
    public void repliesWaitUntilThePageHasLoadedTheBridge() throws Exception {
        pageSends("[{\"handlerName\":\"getUser\",\"data\":\"7\",\"callbackId\":\"cb_9\"}]");
        assertEquals(1, received.size());
        // not loaded yet: the reply is held back
        assertTrue(shadowOf(view).getLastLoadedUrl().startsWith("javascript:NEJSBridge._fetch"));

        client.shouldOverrideUrlLoading(view, "nejb://nejb_loaded");
        assertEquals("cb_9", sentToPage(shadowOf(view).getLastLoadedUrl()).getString("responseId"));
    }

    @Test
    public void unknownHandlersAndMessagesWithoutCallbackGetNoReply() throws Exception {
        client.shouldOverrideUrlLoading(view, "nejb://nejb_loaded");
        pageSends("[{\"handlerName\":\"nobody\",\"data\":\"x\",\"callbackId\":\"cb_2\"},"
                + "{\"handlerName\":\"getUser\",\"data\":\"y\"}]");
        assertEquals(1, received.size());
        assertEquals("y", received.get(0));
        // the handler's reply to a message without callbackId goes nowhere
        assertTrue(shadowOf(view).getLastLoadedUrl().startsWith("javascript:NEJSBridge._fetch"));
    }

    @Test
    public void answerToANativeCallReachesItsCallbackOnce() throws Exception {
        final List<String> answers = new ArrayList<>();
        view.callHandler("javascript:NEJSBridge.getTitle();", new ResponseCallback() {
            @Override
            public void onResponse(String data) {
                answers.add(data);
            }
        });
        client.shouldOverrideUrlLoading(view, "nejb://return/getTitle/" + URLEncoder.encode("Chapter 1", "UTF-8"));
        client.shouldOverrideUrlLoading(view, "nejb://return/getTitle/again");
        assertEquals(1, answers.size());
        assertEquals("Chapter 1", answers.get(0));
    }

    @Test
    public void urlsAreSplitIntoCallbackIdAndPayload() {
        assertEquals("cb_1", JsBridgeUtil.extractCallbackId("nejb://return/cb_1/data"));
        assertEquals("a/b", JsBridgeUtil.extractPayload("nejb://return/_fetchJSMessageQueueInAndroid/a/b"));
        // slashes inside a callback payload are dropped
        assertEquals("ab", JsBridgeUtil.extractPayload("nejb://return/cb_1/a/b"));
        assertNull(JsBridgeUtil.extractPayload("nejb://return/cb_1"));
        assertEquals("test", JsBridgeUtil.extractFunctionName("javascript:NEJSBridge.test();"));
    }
}
