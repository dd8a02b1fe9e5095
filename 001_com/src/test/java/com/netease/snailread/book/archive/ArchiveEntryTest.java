package com.netease.snailread.book.archive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.netease.snailread.book.parse.util.ResourceUrls;
import com.netease.snailread.book.source.BookSource;
import com.netease.snailread.book.url.UrlUtils;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The path rules a chapter's resources rest on: a path through an archive names an entry in it,
 * relative links fold against the chapter's folder, and the base of a source is its address
 * without the file name.
 */
public class ArchiveEntryTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File zip() throws Exception {
        File file = new File(tmp.getRoot(), "ch.zip");
        ZipFile zip = new ZipFile(file);
        ZipParameters p = new ZipParameters();
        for (String name : new String[] {"OEBPS/text/c1.html", "OEBPS/images/a.png", "mimetype"}) {
            p.setFileNameInZip(name);
            zip.addStream(new ByteArrayInputStream(name.getBytes(StandardCharsets.UTF_8)), p);
        }
        zip.close();
        return file;
    }

    @Test
    public void aPathThroughAnArchiveNamesAnEntryInIt() throws Exception {
        File file = zip();
        ArchiveEntry root = ArchiveEntry.get(file.getPath());
        assertTrue(root.isValid());
        assertTrue(root.isDirectory());
        List<String> names = new ArrayList<>();
        for (ArchiveEntry e : root.listEntries()) {
            names.add(e.getName());
        }
        assertEquals(3, names.size());

        ArchiveEntry image = ArchiveEntry.get(file.getPath() + "/OEBPS/images/a.png");
        assertTrue(image.exists());
        assertFalse(image.isDirectory());
        assertEquals("a.png", image.getFileName());
        InputStream in = image.getInputStream();
        assertEquals("OEBPS/images/a.png", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        in.close();

        assertFalse(ArchiveEntry.get(file.getPath() + "/OEBPS/images/missing.png").exists());
        assertTrue(ArchiveEntry.isOpened(file.getPath()));
        root.close(false);
        assertFalse(ArchiveEntry.isOpened(file.getPath()));
        assertTrue(file.exists());
    }

    @Test
    public void aPlainFileIsReadDirectlyAndIsNoArchive() throws Exception {
        File html = tmp.newFile("c2.html");
        Files.write(html.toPath(), "<p>x</p>".getBytes(StandardCharsets.UTF_8));
        BookSource source = BookSource.open(html.getPath());
        assertEquals("c2.html", source.getFileName());
        assertEquals(tmp.getRoot().getPath() + "/", UrlUtils.getBaseUrl(source));
        InputStream in = source.openStream();
        assertEquals("<p>x</p>", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        in.close();
        ArchiveEntry entry = ArchiveEntry.get(html.getPath());
        assertFalse(entry.isValid());
        assertNull(entry.listEntries());
        assertNull(ArchiveEntry.get(tmp.getRoot().getPath() + "/none.html").getStream());
    }

    @Test
    public void relativeLinksFoldAgainstTheChaptersFolder() {
        assertEquals("/b/ch.zip/OEBPS/images/a.png", ResourceUrls.resolve("/b/ch.zip/OEBPS/text/../images/./a.png"));
        assertEquals("images/a.png", ResourceUrls.resolve("../../images/a.png"));
        assertEquals("a/b/", ResourceUrls.resolve("a//b/"));
        assertNull(ResourceUrls.resolve(null));
        // percent escapes are decoded once: "%2541" stays "%41"
        assertEquals("a b%41", UrlUtils.decodeUrl("a%20b%2541"));
    }
}
