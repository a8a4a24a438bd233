/*
 * Runs each lookup across an array of thesauri and merges the results, skipping null entries.
 * Category names and synonyms are collected into a set. Suggestions go into one bounded set that
 * every thesaurus adds to. The antonym lookup returns the first non-null answer. Until setThesauri
 * is called, lookups return an empty enumeration or null. A static option table, shared by all
 * sessions, maps integer keys to integer values.
 */
package com.bralevan.wthes;

import com.bralevan.util.SortedSet;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * <p>
 * This class represents an associate set of Thesauri.
 **/
public class ThesaurusSession {

    protected Thesaurus[] thesauri = null;

    public Enumeration categoryNames (String lookup) {
        SortedSet result = new SortedSet ();
        if (thesauri != null) {
            for (int i = 0; i < thesauri.length; i++) {
                if (thesauri[i] == null) {
                    continue;
                }
                Enumeration names = thesauri[i].categoryNames (lookup);
                while (names.hasMoreElements()) {
                    result.addElement ((String)names.nextElement());
                }
            }
        }
        return result.elements();
    }

    public String getCategoryAntonym (String disambig) {
        String category = null;
        if (thesauri != null) {
            for (int i = 0; i < thesauri.length; i++) {
                if (thesauri[i] == null) {
                    continue;
                }
                // Array order sets priority, so the first thesaurus with an antonym for disambig
                // wins and later ones are not asked.
                category = thesauri[i].getCategoryAntonym (disambig);
                if (category != null) {
                    break;
                }
            }
        }
        return category;
    }

    public Enumeration getSuggestions(String original, WordComparator comp,
                                      int setSize) {
        // One set of size setSize is passed to every thesaurus, so all of them add into the same
        // result.
        SuggestionSet sgset = new SuggestionSet(setSize);
        if (thesauri != null) {
            for (int i = 0; i < thesauri.length; i++) {
                if (thesauri[i] == null) {
                    continue;
                }
                thesauri[i].getSuggestions(original, comp, sgset);
            }
        }
        return sgset.words();
    }

    public Enumeration synonyms (String lookup) {
        SortedSet result = new SortedSet ();
        Enumeration syns;
        if (thesauri != null) {
            for (int i = 0; i < thesauri.length; i++) {
                if (thesauri[i] == null) {
                    continue;
                }
                syns = thesauri[i].synonyms (lookup);
				// A null enumeration from a thesaurus counts as no synonyms.
				while (syns != null && syns.hasMoreElements()) {
                    result.addElement ((String)syns.nextElement());
                }
            }
        }
        return result.elements();
    }

    public Thesaurus[] getThesauri () {
        return thesauri;
    }

    public void setThesauri (Thesaurus[] thesauri) {
        // The array is copied, so later changes to the caller's array do not reach the session,
        // though the Thesaurus objects are shared; a null argument throws NullPointerException.
        this.thesauri = new Thesaurus [thesauri.length];
        for (int i = 0; i < thesauri.length; i++) {
            this.thesauri[i] = thesauri[i];
        }
    }

    /**
     * ThesaurusSession has a few options affecting the way results are handled.
     **/
    private static Hashtable opts = null;
    /**
     * An absent table or an unset key both yield 0, so 0 cannot be told apart from an option that
     * was never set.
     */
    public static int getOption (Integer opt) {
        if (opts != null) {
            Integer value = (Integer)opts.get (opt);
            if (value == null) {
                return 0;
            } else {
                return value.intValue();
            }
        } else {
            return 0;
        }
    }

    /**
     * The table is static and created on first use, so a setting applies to every session.
     */
    public static void setOption (Integer opt, Integer value) {
        if (opts == null) {
            opts = new Hashtable();
        }
        opts.put (opt, value);
    }


    /**
     * This returns the current version string.
     **/
    public static String version() {
        // Whitespace splits this into "$Revision:", "4.3.1" and "$"; the first token is discarded
        // and the second, "4.3.1", is returned.
        StringTokenizer toker = new StringTokenizer ("$Revision: 4.3.1 $");
        String token = toker.nextToken();
        token = toker.nextToken();
        return token;
    }

}
