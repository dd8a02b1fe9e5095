package com.netease.snailread.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.netease.common.AppContext;
import com.netease.snailread.entity.CommentDraft;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A comment box's draft is kept per box type and read back; sending it keeps it as the sent draft
 * and clears the unsent one.
 */
@RunWith(RobolectricTestRunner.class)
public class DraftStorageTest {

    @Before
    public void setUp() {
        // AppContext keeps the first application it was given; point it at this test's one
        AppContext.setContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void draftIsStoredAndReadBack() {
        CommentDraft draft = new CommentDraft().setBookId("1001").setDraft("a fine chapter").setUuid("u1");
        DraftStorage.saveDraft(3, draft.generateSequence());

        CommentDraft read = CommentDraft.createDraftFromSequence(DraftStorage.getDraft(3));
        assertEquals("1001", read.getBookId());
        assertEquals("a fine chapter", read.getDraft());
        assertEquals("u1", read.getUuid());
        assertNull(DraftStorage.getDraft(4));

        DraftStorage.saveSentDraft(3, draft.generateSequence());
        DraftStorage.clearDraft(3);
        assertNull(DraftStorage.getDraft(3));
        assertEquals(draft.generateSequence(), DraftStorage.getSentDraft(3));
    }

    @Test
    public void draftWithACommaIsReadBackWhole() {
        CommentDraft draft = new CommentDraft().setBookId("1001").setDraft("slow, then sudden").setUuid("u1");
        CommentDraft read = CommentDraft.createDraftFromSequence(draft.generateSequence());
        assertEquals("slow, then sudden", read.getDraft());
        assertEquals("u1", read.getUuid());
    }
}
