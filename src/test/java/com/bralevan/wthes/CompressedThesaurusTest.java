/*
 * Tests a compressed thesaurus against the text file it was made from. A small text thesaurus is
 * written to a temporary file and compressed to thes.cmp. The test then walks the compressed
 * file's sections by hand, feeding the category and keyword tables to a CompressedThesaurus. Its
 * synonyms, antonyms, reverse look-ups and suggestions must match a TextThesaurus read from the
 * same text.
 */
package com.bralevan.wthes;

import static org.junit.Assert.*;
import static com.bralevan.wthes.TextThesaurusTest.set;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CompressedThesaurusTest
{
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    static final String TEXT =
        ":/act/sing /act/hush\nsing, singing, singer, ringing, bringing, chanting\n" +
        ":/act/hush\nhush, hushing, shushing, silence\n" +
        ":/act/jump\njumping, hopping, skipping, leaping, singing\n";

    /** Scores by the length of the prefix shared with the key. */
    static final WordComparator PREFIX = new WordComparator()
    {
        // Counts leading characters that match, stopping at the shorter word: compare("sing",
        // "singer") is 4 and compare("singing", "singing") is 7.
        public int compare(String key, String word)
        {
            int n = 0;
            while (n < key.length() && n < word.length() && key.charAt(n) == word.charAt(n))
                n++;
            return n;
        }
    };

    File text;

    /** Compresses TEXT over an earlier, longer compressed file. */
    File compress() throws Exception
    {
        // The longer text is compressed first, so the second compression writes over a larger
        // existing thes.cmp at the same path and must leave none of the walk category behind.
        compress(TEXT + ":/act/walk\nwalking, strolling\n");
        return compress(TEXT);
    }

    File compress(String s) throws Exception
    {
        text = TextThesaurusTest.write(tmp.newFile(), s);
        File compressed = new File(tmp.getRoot(), "thes.cmp");
        ThesaurusCompressor c = new ThesaurusCompressor(compressed.getPath());
        c.compressFile(text.getPath());
        c.end();
        return compressed;
    }

    static java.util.List suggestions(Thesaurus t, String key)
    {
        // A size of 100 is far above the number of words in TEXT, so no suggestion is dropped and
        // the list is simply ordered best first.
        SuggestionSet s = new SuggestionSet(100);
        t.getSuggestions(key, PREFIX, s);
        return Collections.list(s.words());
    }

    @Test public void compressedSectionsReadBackTheSameThesaurus() throws Exception
    {
        File f = compress();
        CompressedThesaurus ct = new CompressedThesaurus(f.getPath());
        DataInputStream in = new DataInputStream(new FileInputStream(f));
        assertEquals(ThesaurusCompressor.FILE_MAGIC, in.readInt());
        // The file is read as a magic int followed by sections, each an int type, an int byte size
        // and that many bytes; an end of file where a type should be ends the walk, and types
        // other than the two tables are skipped.
        while (true)
        {
            int type;
            try
            {
                type = in.readInt();
            }
            catch (EOFException e)
            {
                break;
            }
            int size = in.readInt();
            if (type == ThesaurusCompressor.CATEGORY_TABLE_1_SECTION)
                ct.loadCategories(in, size);
            else if (type == ThesaurusCompressor.KEYWORD_TABLE_1_SECTION)
                ct.loadKeyWords(in, size);
            else
                in.skipBytes(size);
        }
        in.close();

        TextThesaurus tt = new TextThesaurus(text.getPath());
        for (Enumeration e = tt.categoryNames(); e.hasMoreElements(); )
        {
            String cat = (String) e.nextElement();
            // Synonyms are compared as sets, so the test does not depend on the order each
            // thesaurus gives them in.
            assertEquals(cat, set(tt.synonyms(cat)), set(ct.synonyms(cat)));
            assertEquals(cat, tt.getCategoryAntonym(cat), ct.getCategoryAntonym(cat));
        }
        assertNull(ct.synonyms("/act/none"));
        // "singing" is listed under both /act/sing and /act/jump, so the reverse look-up must
        // return both.
        assertEquals(set("/act/sing", "/act/jump"), set(ct.categoryNames("singing")));
        // The key is compared as a set because words with equal prefix scores may come out in a
        // different order.
        assertEquals(new HashSet(suggestions(tt, "sing")), new HashSet(suggestions(ct, "sing")));
        // For the key "singing" the word itself scores 7, more than singer (5) or sing (4), so it
        // must come first.
        assertEquals("singing", suggestions(ct, "singing").get(0));
    }

    @Test public void openingWithoutKeyLoadsNothing() throws Exception
    {
        // The constructor alone loads no tables, so nothing is found until loadCategories and
        // loadKeyWords are called.
        CompressedThesaurus ct = new CompressedThesaurus(compress().getPath());
        assertNull(ct.synonyms("/act/sing"));
        assertTrue(suggestions(ct, "sing").isEmpty());
    }

    @Test(expected = FileFormatException.class)
    public void wrongMagicNumberIsRefused() throws Exception
    {
        // Eight bytes that do not begin a compressed thesaurus must be refused when the stream is
        // opened.
        new CompressedThesaurus(new ByteArrayInputStream(new byte[] { 0, 0, 0, 1, 0, 0, 0, 2 }));
    }
}
