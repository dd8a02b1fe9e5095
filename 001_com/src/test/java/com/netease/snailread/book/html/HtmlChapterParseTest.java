package com.netease.snailread.book.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.netease.commonreader.layout.Chapter;
import com.netease.commonreader.layout.TextElement;
import com.netease.commonreader.layout.TextPage;
import com.netease.snailread.book.archive.ArchiveEntry;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import com.netease.http.cache.CacheManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Job: a chapter archive's HTML is parsed into the Chapter the reader engine lays out, with its
 * paragraphs and their ids, styles from the book's style sheet, images resolved
 * inside the archive and links.
 */
@RunWith(RobolectricTestRunner.class)
public class HtmlChapterParseTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static final String HTML = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
            + "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>c1</title></head>\n"
            + "<body>\n"
            + "<h1 data-paragraphid=\"t1\">Chapter One</h1>\n"
            + "<p data-paragraphid=\"p1\" class=\"red\">  First &amp; only.</p>\n"
            + "<p data-paragraphid=\"p2\">See <a href=\"notes.html#n1\">the note</a> here.<img src=\"../images/fig.png\"/></p>\n"
            + "<p data-paragraphid=\"p3\"></p>\n"
            + "</body></html>";

    private File makeArchive(String password) throws Exception {
        File zip = new File(tmp.getRoot(), "c1.prisbookcontainer");
        ZipFile zf = password == null ? new ZipFile(zip) : new ZipFile(zip, password.toCharArray());
        ZipParameters params = new ZipParameters();
        if (password != null) {
            params.setEncryptFiles(true);
            params.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
        }
        params.setFileNameInZip("OEBPS/text/c1.html");
        zf.addStream(new ByteArrayInputStream(HTML.getBytes(StandardCharsets.UTF_8)), params);
        params.setFileNameInZip("OEBPS/images/fig.png");
        zf.addStream(new ByteArrayInputStream(new byte[] {1, 2, 3}), params);
        zf.close();
        return zip;
    }

    private static ArchiveEntry firstHtml(ArchiveEntry archive) {
        Collection<ArchiveEntry> entries = archive.listEntries();
        for (ArchiveEntry e : entries) {
            if (e.getName().endsWith(".html")) {
                return e;
            }
        }
        return null;
    }

    @Test
    public void chapterHtmlInAnEncryptedArchiveBecomesPagesWithStylesImagesAndLinks() throws Exception {
        File zip = makeArchive("secret");
        ArchiveEntry archive = ArchiveEntry.get(zip.getPath());
        archive.setPassword("secret");
        assertTrue(archive.isValid());
        assertTrue(archive.isDirectory());
        ArchiveEntry html = firstHtml(archive);
        assertNotNull(html);

        // the book's style sheet, kept in the temp folder under the name the parser is given
        File css = new File(CacheManager.getTempFolderPath() + "book-1001.css");
        css.getParentFile().mkdirs();
        Files.write(css.toPath(), "p.red { color: #ff0000; }".getBytes(StandardCharsets.UTF_8));

        Chapter chapter = new HtmlParseHandler("book-1001.css").parseChapter(html);
        archive.close(false);

        assertNotNull(chapter);
        // the empty paragraph p3 never reaches the document
        assertEquals(3, chapter.getPageCount());
        assertEquals(0, chapter.indexOfPage("t1"));
        assertEquals(2, chapter.indexOfPage("p2"));
        assertEquals(-1, chapter.indexOfPage("p3"));

        TextPage heading = chapter.getPage(0);
        assertEquals(31, heading.getType());
        assertEquals("Chapter One", heading.getPlainText());

        TextPage first = chapter.getPage(1);
        // leading spaces trimmed, the entity kept
        assertEquals("First & only.", first.getPlainText());
        // the style sheet's rule colours the paragraph of class "red"
        assertEquals(0xff0000, first.getElement(0).getStyle(false).getTextColor() & 0xffffff);

        TextPage second = chapter.getPage(2);
        // each text run is trimmed at its start, also the one after the link
        assertEquals("See the notehere.", second.getPlainText());
        List<TextElement> links = new ArrayList<>();
        TextElement image = null;
        for (int i = 0; i < second.getElementCount(); i++) {
            TextElement e = second.getElement(i);
            if (e.link) {
                links.add(e);
            }
            if (e.type == TextElement.ElementType.IMAGE) {
                image = e;
            }
        }
        // the link label is the text buffered up to the link's end
        assertEquals("See the note".length(), links.size());
        // a relative target is cut at its first dot
        assertEquals("notes", second.getImageSource(links.get(0).linkIndex));
        assertNotNull(image);
        // the image is resolved against the chapter's folder inside the archive
        assertEquals(zip.getPath() + "/OEBPS/images/fig.png", image.imageUrl);
        ArchiveEntry img = ArchiveEntry.get(image.imageUrl);
        img.setPassword("secret");
        assertTrue(img.exists());
        img.close(false);
    }

    private Chapter parseFile(String html) throws Exception {
        File f = tmp.newFile("c.html");
        Files.write(f.toPath(), html.getBytes(StandardCharsets.UTF_8));
        return new HtmlParseHandler("x.css").parseChapter(ArchiveEntry.get(f.getPath()));
    }

    @Test
    public void aLinkBeforeAnyParagraphLeavesTheChapterParsed() throws Exception {
        Chapter chapter = parseFile("<html><body><a href=\"n.html\">note</a><p>Text.</p></body></html>");
        // was null: closing the link with no paragraph open threw
        assertNotNull(chapter);
        assertEquals("Text.", chapter.getPage(chapter.getPageCount() - 1).getPlainText());
    }

    @Test
    public void aLinkedStyleSheetStylesTheChapter() throws Exception {
        Files.write(tmp.newFile("s.css").toPath(), ".blue { color: #0000ff; }".getBytes(StandardCharsets.UTF_8));
        Chapter chapter = parseFile("<html><head><link rel=\"stylesheet\" type=\"text/css\" href=\"s.css\"/></head>"
                + "<body><p class=\"blue\">Blue.</p></body></html>");
        // was the default colour: the sheet was read and then dropped
        assertEquals(0x0000ff, chapter.getPage(0).getElement(0).getStyle(false).getTextColor() & 0xffffff);
    }

    @Test
    public void aWrongPasswordGivesNoChapter() throws Exception {
        File zip = makeArchive("secret");
        ArchiveEntry archive = ArchiveEntry.get(zip.getPath());
        archive.setPassword("wrong");
        ArchiveEntry html = firstHtml(archive);
        assertNull(new HtmlParseHandler("x.css").parseChapter(html));
        archive.close(false);
    }
}
