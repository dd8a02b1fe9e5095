package com.netease.snailread.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.netease.snailread.enumeration.BLIRemarkType;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/**
 * A book list item: its remarks travel as a JSON array inside a string, each remark typed by
 * "type"; the item is written back the same way when a book list is saved.
 */
public class BookListItemJsonTest {

    @Test
    public void remarksAreReadByTypeAndWrittenBack() throws Exception {
        JSONArray remarks = new JSONArray()
                .put(new JSONObject().put("type", "Text").put("remark", "worth it"))
                .put(new JSONObject().put("type", "Image").put("imageUrl", "http://img.example/1.png"))
                .put(new JSONObject().put("type", "Video"));
        JSONObject json = new JSONObject().put("bookListId", 9).put("bookId", 1001)
                .put("createTime", 5).put("remark", remarks.toString());

        BLIEntity item = new BLIEntity(json);
        assertEquals(3, item.getRemarks().size());
        assertEquals(BLIRemarkType.TEXT, item.getRemarks().get(0).getRemarkType());
        assertEquals("worth it", ((BLITextRemark) item.getRemarks().get(0)).getContent());
        assertEquals(BLIRemarkType.IMAGE, item.getRemarks().get(1).getRemarkType());
        // an unknown type keeps its place as an empty text remark
        assertEquals(BLIRemarkType.TEXT, item.getRemarks().get(2).getRemarkType());

        JSONObject written = item.toJson();
        assertEquals(1001, written.getLong("bookId"));
        BLIEntity back = new BLIEntity(written);
        assertEquals("worth it", ((BLITextRemark) back.getRemarks().get(0)).getContent());
        assertEquals(3, back.getRemarks().size());
    }

    @Test
    public void missingOrBrokenRemarkStringGivesNoRemarks() throws Exception {
        assertTrue(new BLIEntity(new JSONObject().put("bookId", 1)).isRemarksEmpty());
        BLIEntity broken = new BLIEntity(new JSONObject().put("remark", "not json"));
        assertTrue(broken.isRemarksEmpty());
        // a remark that is no object ends the list there, keeping what came before
        BLIEntity partly = new BLIEntity(new JSONObject().put("remark",
                new JSONArray().put(new JSONObject().put("type", "Text").put("remark", "a")).put(3).toString()));
        assertEquals(1, partly.getRemarks().size());
        assertFalse(partly.isRemarksEmpty());
    }
}
