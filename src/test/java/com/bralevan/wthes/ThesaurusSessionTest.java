/*
 * Tests ThesaurusSession merging several thesauri. Synonyms from each thesaurus are merged in
 * ascending order with duplicates dropped. The first antonym found wins, null thesauri are
 * skipped, and suggestions are ranked together across thesauri. A direct test of SuggestionSet
 * checks its best-score and size rules.
 */
package com.bralevan.wthes;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class ThesaurusSessionTest
{
    static MemThesaurus thesaurus(String cat, String antonym, String[] synonyms) throws Exception
    {
        MemThesaurus t = new MemThesaurus();
        for (int i = 0; i < synonyms.length; i++)
            t.addSynonym(cat, synonyms[i]);
        if (antonym != null)
            t.setCategoryAntonym(cat, antonym);
        return t;
    }

    @Test public void queriesSeveralThesauriAsOne() throws Exception
    {
        MemThesaurus first = thesaurus("/colour/red", null, new String[] { "scarlet", "crimson" });
        first.addSynonym("/cloth/scarf", "scarf");
        first.addSynonym("/cloth/scarf", "scarlet");
        MemThesaurus second = thesaurus("/colour/red", "/colour/green", new String[] { "cherry", "scarlet", "scary" });
        ThesaurusSession session = new ThesaurusSession();
        session.setThesauri(new Thesaurus[] { first, second });

        // first gives scarlet and crimson and second gives cherry, scarlet and scary; the merge is
        // sorted and holds scarlet once.
        assertEquals(Arrays.asList("cherry", "crimson", "scarlet", "scary"),
                     Collections.list(session.synonyms("/colour/red")));
        // first has no antonym for /colour/red, so the one from second is returned.
        assertEquals("/colour/green", session.getCategoryAntonym("/colour/red"));
        // scarlet scores 7, while scarf and scary both score 4. With room for two, the tie is kept
        // for the word offered first, so scarf from the first thesaurus must be offered before
        // scary.
        assertEquals(Arrays.asList("scarlet", "scarf"),
                     Collections.list(session.getSuggestions("scarlet", CompressedThesaurusTest.PREFIX, 2)));

        first.setCategoryAntonym("/colour/red", "/colour/cyan");
        // Changes to a thesaurus after setThesauri are seen, and an antonym in the first thesaurus
        // now overrides the one in the second.
        assertEquals("/colour/cyan", session.getCategoryAntonym("/colour/red"));
    }

    @Test public void missingThesauriAreSkipped() throws Exception
    {
        ThesaurusSession session = new ThesaurusSession();
        // A session with no thesauri set yet gives empty suggestions.
        assertFalse(session.getSuggestions("scarlet", CompressedThesaurusTest.PREFIX, 2).hasMoreElements());
        session.setThesauri(new Thesaurus[] { null, thesaurus("/colour/red", "/colour/green", new String[] { "scarlet" }) });
        assertEquals("/colour/green", session.getCategoryAntonym("/colour/red"));
        assertEquals(Arrays.asList("scarlet"), Collections.list(session.synonyms("/colour/red")));
        assertEquals(Arrays.asList("scarlet"),
                     Collections.list(session.getSuggestions("scarlet", CompressedThesaurusTest.PREFIX, 2)));
    }

    @Test public void suggestionSetKeepsTheBestScoreOfEachWordAndDropsTheWorst()
    {
        SuggestionSet s = new SuggestionSet(2);
        s.add("a", 10);
        s.add("b", 20);
        s.add("a", 30);
        s.add("b", 5);
        s.add("c", 1);
        // Trace: a10 gives [a10]; b20 goes ahead, [b20, a10]; a30 replaces a10 and leads, [a30,
        // b20]; b5 loses to b's kept 20; c1 would be third in a set of two, so it is dropped.
        assertEquals(Arrays.asList("a", "b"), Collections.list(s.words()));
    }
}
