package com.netease.snailread.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.netease.snailread.backend.BackendStub;

import java.util.Arrays;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;
import org.junit.Test;

/**
 * A book from the back end's /book/info.json read into the app's BookWrapper, written back with
 * toJson and read again; and the parsing rules for absent keys, other value types and repeated
 * authors.
 */
public class BookWrapperJsonTest {

    @Test
    public void bookFromTheBackEndSurvivesAWriteBack() throws Exception {
        BackendStub stub = BackendStub.start();
        JSONObject reply;
        try (Response r = new OkHttpClient().newCall(new Request.Builder()
                .url("https://api.example/book/info.json?bookId=1001").build()).execute()) {
            reply = new JSONObject(r.body().string());
        } finally {
            stub.stop();
        }

        BookWrapper wrapper = new BookWrapper(reply.getJSONObject("bookWrapper"));
        assertEquals("1001", wrapper.getBookInfo().bookId);
        assertEquals("The Lighthouse Keeper's Almanac", wrapper.getBookInfo().title);
        assertEquals(Arrays.asList("Mara Ellison"), wrapper.getBookInfo().authorNames);
        assertEquals(1, wrapper.getBookStatus());

        BookWrapper again = new BookWrapper(wrapper.toJson());
        assertEquals(wrapper.getBookInfo().title, again.getBookInfo().title);
        assertEquals(wrapper.getBookInfo().isbn, again.getBookInfo().isbn);
        assertEquals(wrapper.getAuthors()[0].name, again.getAuthors()[0].name);
        assertEquals(wrapper.getReaderCount(), again.getReaderCount());
    }

    @Test
    public void absentKeysOtherTypesAndRepeatedAuthors() throws Exception {
        BookWrapper empty = new BookWrapper(new JSONObject());
        assertNull(empty.getBookInfo().bookId);
        assertNotNull(empty.getProvider());
        assertEquals(0, empty.getReaderCount());

        BookWrapper odd = new BookWrapper(new JSONObject("{\"book\":{\"bookId\":42,\"title\":null,"
                + "\"pages\":\"many\"},\"readerCount\":\"7\",\"authors\":["
                + "{\"authorId\":\"1\",\"name\":\"A\"},{\"authorId\":\"2\",\"name\":\"A\"},"
                + "{\"authorId\":\"3\",\"name\":\"\"}]}"));
        assertEquals("42", odd.getBookInfo().bookId);
        assertNull(odd.getBookInfo().title);
        assertEquals(0, odd.getBookInfo().pages);
        assertEquals(7, odd.getReaderCount());
        assertEquals(Arrays.asList("A"), odd.getBookInfo().authorNames);
        assertEquals(Arrays.asList("1"), odd.getBookInfo().authorIds);
        assertTrue(odd.getAuthors().length == 3);
    }
}
