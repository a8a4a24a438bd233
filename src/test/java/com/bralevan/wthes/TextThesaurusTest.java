/*
 * Tests the text thesaurus format and its editing. The format has headers starting with ":" that
 * name a category and may name an antonym, with "./" and "../" resolved against the previous
 * category. Synonym lines are split at commas; quotes allow commas inside a synonym and a
 * backslash escapes a quote. Lines starting with "#" are comments. Edits are written to the file
 * at once, and a file changed by another writer is read again before the next edit. A failed write
 * throws and leaves memory unchanged.
 */
package com.bralevan.wthes;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TextThesaurusTest
{
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    static TextThesaurus read(String text) throws Exception
    {
        // ISO-8859-1 turns each character below 256 into one byte, so the test text reaches the
        // parser byte for byte.
        return new TextThesaurus(new ByteArrayInputStream(text.getBytes("ISO-8859-1")));
    }

    static Set set(java.util.Enumeration e)
    {
        return new HashSet(Collections.list(e));
    }

    static Set set(String... words)
    {
        return new HashSet(Arrays.asList(words));
    }

    static File write(File f, String text) throws Exception
    {
        FileOutputStream out = new FileOutputStream(f);
        out.write(text.getBytes("ISO-8859-1"));
        out.close();
        return f;
    }

    File write(String text) throws Exception
    {
        return write(tmp.newFile(), text);
    }

    @Test public void readsCategoriesSynonymsAntonymsAndComments() throws Exception
    {
        // The antonym /colour/green is named on the header of /colour/red, and ":./green" resolves
        // against the folder of that previous category to /colour/green.
        TextThesaurus t = read("# a comment\n:/colour/red /colour/green\n" +
                               "crimson, \"rust, dark\"\nsay \\\"when\\\"\n:./green\nemerald\n");
        assertEquals(set("/colour/red", "/colour/green"), set(t.categoryNames()));
        assertEquals(set("crimson", "rust, dark", "say \"when\""), set(t.synonyms("/colour/red")));
        assertEquals(set("emerald"), set(t.synonyms("/colour/green")));
        assertEquals("/colour/green", t.getCategoryAntonym("/colour/red"));
        assertNull(t.getCategoryAntonym("/colour/green"));

        // a stream may give fewer bytes a read than it has
        InputStream slow = new ByteArrayInputStream(":/colour/red\ncrimson, scarlet\n:./green\nemerald\n".getBytes())
        {
            // Each read returns at most 4 bytes, so the parser has to keep reading until the
            // stream ends rather than expect one read to fill its buffer.
            public synchronized int read(byte[] b, int off, int len)
            {
                return super.read(b, off, Math.min(len, 4));
            }
        };
        assertEquals(set("/colour/red", "/colour/green"), set(new TextThesaurus(slow).categoryNames()));
    }

    @Test public void malformedFilesGiveFileFormatException() throws Exception
    {
        // The first text has a synonym line before any category header, and the second has a
        // header with an empty name.
        String[] bad = { "crimson\n:/colour/red\n", ":/colour/red\ncrimson\n:\nscarlet\n" };
        for (int i = 0; i < bad.length; i++)
        {
            try
            {
                read(bad[i]);
                fail(bad[i]);
            }
            catch (FileFormatException e) {}
        }
    }

    @Test public void repeatedCategoryKeepsSynonymsAndAntonymOfEverySection() throws Exception
    {
        // Two headers for the same category merge: synonyms from both sections are kept, and the
        // antonym from the second header applies.
        TextThesaurus t = read(":/colour/red\ncrimson, scarlet\n:/colour/red /colour/green\nvermilion\n");
        assertEquals(set("crimson", "scarlet", "vermilion"), set(t.synonyms("/colour/red")));
        assertEquals("/colour/green", t.getCategoryAntonym("/colour/red"));
    }

    @Test public void parentReferencesGoUpOneFolderEach() throws Exception
    {
        // Each "../" goes up one folder from the previous category: "../warm" after /colour/red
        // gives /warm, and "../../top" after /x/y/z gives /top.
        TextThesaurus t = read(":/colour/red\nred\n:../warm\nwarm\n:/x/y/z\nz\n:../../top\ntop\n");
        assertEquals(set("/colour/red", "/warm", "/x/y/z", "/top"), set(t.categoryNames()));
        try
        {
            // Going up two folders from /a/b would pass above the root, so the file is refused
            // with a message naming the bad parent reference.
            read(":/a/b\nb\n:../../c\nc\n");
            fail();
        }
        catch (FileFormatException e)
        {
            assertTrue(e.getMessage(), e.getMessage().indexOf("Invalid parent category reference") >= 0);
        }
    }

    @Test public void editsAreWrittenToTheFileAtOnce() throws Exception
    {
        File f = write(":/colour/red\ncrimson\n:/colour/green\nemerald, lime\n:/colour/blue\nnavy\n");
        TextThesaurus t = new TextThesaurus(f.getPath());
        t.addSynonym("/colour/red", "scarlet");
        t.setCategoryAntonym("/colour/red", "/colour/green");
        t.deleteSynonym("/colour/green", "lime");
        t.deleteSynonym("/colour/blue", "navy");

        TextThesaurus again = new TextThesaurus(f.getPath());
        assertEquals(set("crimson", "scarlet"), set(again.synonyms("/colour/red")));
        assertEquals("/colour/green", again.getCategoryAntonym("/colour/red"));
        assertEquals(set("emerald"), set(again.synonyms("/colour/green")));
        // Deleting navy, the only synonym of /colour/blue, also removes that category from the
        // saved file.
        assertEquals(set("/colour/red", "/colour/green"), set(again.categoryNames()));
    }

    @Test public void editsOfUnknownNamesAreRefused() throws Exception
    {
        TextThesaurus t = new TextThesaurus(write(":/colour/red\ncrimson\n").getPath());
        try
        {
            // An unknown category is refused with CategoryException, while a known category with
            // an unknown synonym gives SynonymException instead.
            t.deleteSynonym("/colour/none", "crimson");
            fail();
        }
        catch (CategoryException e) {}
        try
        {
            t.setCategoryAntonym("/colour/none", "/colour/red");
            fail();
        }
        catch (CategoryException e) {}
        try
        {
            t.deleteSynonym("/colour/red", "azure");
            fail();
        }
        catch (SynonymException e) {}
    }

    @Test public void failedSaveIsReportedAndUndoneInMemory() throws Exception
    {
        File f = write(":/colour/red\ncrimson, ruby\n");
        TextThesaurus t = new TextThesaurus(f.getPath());
        // the file becomes a full disk, older than the last read, so it is not read again
        f.delete();
        // On Linux, /dev/full accepts writes to an open file but fails them with "no space left",
        // so every save through this link throws.
        Files.createSymbolicLink(f.toPath(), new File("/dev/full").toPath());
        try
        {
            t.addSynonym("/colour/red", "scarlet");
            fail();
        }
        catch (ThesaurusUpdateException e) {}
        try
        {
            t.deleteSynonym("/colour/red", "crimson");
            fail();
        }
        catch (ThesaurusUpdateException e) {}
        // Both failed edits were undone in memory, so the add of scarlet and the delete of crimson
        // leave the original two synonyms.
        assertEquals(set("crimson", "ruby"), set(t.synonyms("/colour/red")));
    }

    @Test public void anotherWritersChangeIsReadBeforeTheNextEdit() throws Exception
    {
        File f = write(":/colour/red\ncrimson\n");
        TextThesaurus t = new TextThesaurus(f.getPath());
        long before = f.lastModified();
        write(f, ":/colour/blue\nnavy\n");
        // the file's time must move on for the change to be seen
        f.setLastModified(before + 2000);
        t.addSynonym("/colour/blue", "azure");
        // Only /colour/blue remains, so the edit was made on the reread content, which replaced
        // /colour/red rather than being merged with it.
        assertEquals(set("/colour/blue"), set(new TextThesaurus(f.getPath()).categoryNames()));
        assertEquals(set("navy", "azure"), set(new TextThesaurus(f.getPath()).synonyms("/colour/blue")));
    }

    @Test public void characterAboveLatin1SurvivesSaveAndReload() throws Exception
    {
        File f = write(":/colour/red\ncrimson\n");
        // č is outside ISO-8859-1, so the save must still encode it in a form that a fresh reader
        // decodes back to the same characters.
        new TextThesaurus(f.getPath()).addSynonym("/colour/red", "\u010derven\u00e1");
        assertEquals(set("crimson", "\u010derven\u00e1"), set(new TextThesaurus(f.getPath()).synonyms("/colour/red")));
    }

    @Test public void reverseLookUpWithoutKeyIsEmpty() throws Exception
    {
        // A text thesaurus gives no reverse look-up: categoryNames(word) is empty even for a word
        // it holds.
        assertFalse(read(":/colour/red\ncrimson\n").categoryNames("crimson").hasMoreElements());
    }
}
