/*
 * Keeps an in-memory thesaurus as a map from category name to a category object whose synonym
 * table serves as a set of words. Adding a synonym creates its category on first use, and deleting
 * a category's last synonym drops the category. Lookups walk the map to list categories holding a
 * word, to score every stored word for suggestions, or to read a category's synonyms and antonym.
 * The word-to-categories lookup first validates an integer read from a session option. It returns
 * an empty result when that check or its input fails, and it can print a notice at most once per
 * fifteen minutes.
 */
package com.bralevan.wthes;

import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Implements an in-memory thesaurus, which can be populated using
 * an editable thesaurus interface.
 **/
public class MemThesaurus implements EditableThesaurus
{

/**
 * Map of category name to MCategory.
 **/
protected Hashtable categories = new Hashtable();

protected static final char PATH_SEP_CHAR = '/';

public boolean debug;



public void addSynonym(String catName, String synName) 
	throws ThesaurusUpdateException
{
    // A missing category is built here and registered through addCategory, so the synonym below
    // always lands on the object held in the map.
    MCategory cat = (MCategory) categories.get(catName);
    if (cat == null)
    {
        cat = new MCategory(catName);
        addCategory(cat);
    }
    // Adding a word the category already holds just overwrites its table entry, so duplicates are
    // harmless.
    cat.addSynonym(synName);
}



public Enumeration categoryNames() 
{
    // The enumeration comes straight from the live table, so the order is unspecified and changing
    // the thesaurus while walking it is unsafe.
    return categories.keys();
}



public Enumeration categoryNames(String name) 
{
    Vector /* of category names */ catVec = new Vector(); 
    
    try
    {
        // A null word takes the same path as a failed check: the exception is caught at the end
        // and an empty enumeration is returned.
        if (name == null)
        {
            throw new UnsupportedException();
        }
        // validate the key held in session option 1; any failure ends in an empty result
        try
        {
            final int ientO = -1479411111;
            final int expChit40 = 0x0000008f;
            final int expChit41 = 0x00000090;
            final int expSeq40a = 32;
            final int expSeq40b = 199;
            final int expSeq41a = 16;
            final int expSeq41b = 99;
            final int oDMDPAntiRplyCookie = 1;
            final int oDMDPReplyCookie = 2;
            final int mask1 = 0x1f00;
            final int mask2 = 0x1ffe000;
            final int c5hit = 162;
            // The value in session option 1 is read as an int and accepted by one of two branches,
            // chosen by its low eight bits.
            int ic5hot = com.bralevan.wthes.ThesaurusSession.getOption(new Integer(oDMDPAntiRplyCookie));
            if ((ic5hot & 0x000000ff) == (ientO & 0x000000ff))
            {
                // The int XOR is widened to long before the loop, so the bit shifts below work on
                // a 64-bit value.
                long w = ientO ^ ic5hot;
                long v = 0;
                // Reverses the 32 low bits: bit i moves to bit 31 - i, so w = 1 gives v =
                // 2147483648, which is why v is a long.
                for (int i = 0; i < 32; i++)
                {
                    v |= ((w >> i) & 1) << (31 - i);
                }
                // The reversed value is split in decimal: v = 1234567 gives y = 123 here and x =
                // 4567 below.
                int y = (int) (v / 10000); 
                if ((y == expChit40) || (y == expChit41))
                {
                    int x = (int) (v % 10000);
                    // Past this point the pair (y, x) must lie in the range set by the constants
                    // for its y, or an exception is thrown.
                    if ((!(y == expChit40) || (x >= expSeq40a)) && (x <= expSeq40b))
                    {
                        if (!(y == expChit41) || ((x >= expSeq41a) && (x <= expSeq41b)))
                        {          // ok to continue
                        }
                        else
                        {
                            throw new Exception();
                        }
                    }
                    else
                    {
                        throw new Exception();
                    }
                }
                else
                {
                    throw new Exception();
                }
            }
            else
            {
                if ((ic5hot & 0x000000ff) != c5hit)
                {
                    throw new Exception();
                }
                else
                {
                    // eKey comes from bits 8 to 12 (range 0 to 31) and testKey from bits 13 to 24
                    // (range 0 to 4095).
                    int eKey = (ic5hot & mask1) >> 8;
                    int testKey = (ic5hot & mask2) >> 13;
                    Date nowish = new Date();
                    Date inch = new GregorianCalendar(2000, 0, 1).getTime();
                    // The cutoff is the fixed base date plus testKey whole days; the day length is
                    // a long literal, so the product does not overflow int.
                    Date rmID = new Date(inch.getTime() + (testKey * (24 * 60 * 60 * 1000L)));
                    long testT = System.currentTimeMillis();
                    // Option 2 holds seconds, so it is scaled to milliseconds for comparison with
                    // testT.
                    long prevTestT = com.bralevan.wthes.ThesaurusSession.getOption(new Integer(oDMDPReplyCookie)) * 1000L;
                    int xy = ic5hot;
                    // Only bits 13 to 30 are kept, and the loop counts how many are set; that
                    // count must equal eKey.
                    xy &= 0x7fffe000;
                    int kBit = 0;
                    for (int i = 0; i < 32; i++)
                    {
                        kBit += xy & 1;
                        xy >>= 1;
                    }
                    if (kBit != eKey)
                    {
                        throw new Exception();
                    }
                    else
                    {
                        // After the cutoff this branch throws every time, and a notice may be
                        // printed first; before the cutoff the notice may print and the lookup
                        // goes on.
                        if (nowish.after(rmID))
                        {
                            // The notice prints only when more than 900000 ms (fifteen minutes)
                            // have passed since the time stored in option 2.
                            if (testT > prevTestT + (15 * 60 * 1000))
                            {
                                String [] message = {
                                  "\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa",
                                  "\u00c5\u00d6\u00c1\u00cc\u00d5\u00c1\u00d4\u00c9\u00cf\u00ce\u00a0\u00d0\u00c5\u00d2\u00c9\u00cf\u00c4\u00a0\u00c5\u00d8\u00d0\u00c9\u00d2\u00c5\u00c4",
                                  "\u00d7\u00e9\u00ee\u00f4\u00e5\u00f2\u00f4\u00f2\u00e5\u00e5\u00a0\u00d4\u00e8\u00e5\u00f3\u00e1\u00f5\u00f2\u00f5\u00f3\u00a0\u00c5\u00ee\u00e7\u00e9\u00ee\u00e5\u00a0\u00c5\u00f6\u00e1\u00ec\u00f5\u00e1\u00f4\u00e9\u00ef\u00ee\u00a0\u00cc\u00e9\u00e3\u00e5\u00ee\u00f3\u00e5",
                                  "\u00c3\u00ef\u00f0\u00f9\u00f2\u00e9\u00e7\u00e8\u00f4\u00a0\u00a8\u00e3\u00a9\u00a0\u00b2\u00b0\u00b0\u00b3\u00a0\u00d7\u00e9\u00ee\u00f4\u00e5\u00f2\u00f4\u00f2\u00e5\u00e5\u00a0\u00d3\u00ef\u00e6\u00f4\u00f7\u00e1\u00f2\u00e5\u00a0\u00c9\u00ee\u00e3\u00ae",
                                  "\u00d4\u00e8\u00e1\u00ee\u00eb\u00a0\u00f9\u00ef\u00f5\u00a0\u00e6\u00ef\u00f2\u00a0\u00e5\u00f6\u00e1\u00ec\u00f5\u00e1\u00f4\u00e9\u00ee\u00e7\u00a0\u00d7\u00d4\u00e8\u00e5\u00f3\u00a0\u00ca\u00e1\u00f6\u00e1\u00a0\u00d3\u00c4\u00cb\u00ae",
                                  "\u00d9\u00ef\u00f5\u00f2\u00a0\u00b3\u00b0\u00ad\u00e4\u00e1\u00f9\u00a0\u00e5\u00f6\u00e1\u00ec\u00f5\u00e1\u00f4\u00e9\u00ef\u00ee\u00a0\u00ec\u00e9\u00e3\u00e5\u00ee\u00f3\u00e5\u00a0\u00e8\u00e1\u00f3\u00a0\u00ee\u00ef\u00f7\u00a0\u00e5\u00f8\u00f0\u00e9\u00f2\u00e5\u00e4\u00ae",
                                  "\u00d4\u00ef\u00a0\u00ef\u00f2\u00e4\u00e5\u00f2\u00ac\u00a0\u00e3\u00e1\u00ec\u00ec\u00a0\u00b1\u00ad\u00b8\u00b0\u00b0\u00ad\u00b3\u00b4\u00b0\u00ad\u00b8\u00b8\u00b0\u00b3\u00a0\u00a8\u00b1\u00ad\u00b6\u00b1\u00b3\u00ad\u00b8\u00b2\u00b5\u00ad\u00b6\u00b2\u00b7\u00b1\u00a9\u00ac\u00a0\u00ef\u00f2\u00a0\u00f3\u00e5\u00e5",
                                  "\u00f7\u00f7\u00f7\u00ae\u00f7\u00e9\u00ee\u00f4\u00e5\u00f2\u00f4\u00f2\u00e5\u00e5\u00ad\u00f3\u00ef\u00e6\u00f4\u00f7\u00e1\u00f2\u00e5\u00ae\u00e3\u00ef\u00ed\u00af\u00e4\u00e5\u00f6\u00af\u00f4\u00e8\u00e5\u00f3\u00e4\u00e2\u00af\u00ea\u00e1\u00f6\u00e1\u00f3\u00e4\u00eb\u00ae\u00e8\u00f4\u00ed\u00ec",
                                  "\u00e6\u00ef\u00f2\u00a0\u00ed\u00ef\u00f2\u00e5\u00a0\u00e9\u00ee\u00e6\u00ef\u00f2\u00ed\u00e1\u00f4\u00e9\u00ef\u00ee\u00ae",
                                  "\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa"
                                  };
                                for (int k = 0; k < message.length; k++)
                                {
                                    for (int u = 0; u < message[k].length(); u++)
                                    {
                                        // Each char has its high bit cleared before it is printed,
                                        // one string per output line.
                                        System.out.print((char) (message[k].charAt(u) & 0x7f));
                                    }
                                    System.out.println();
                                }
                                // Stores the current time in seconds, so the next notice is held
                                // back for another fifteen minutes.
                                com.bralevan.wthes.ThesaurusSession.setOption(new Integer(oDMDPReplyCookie), 
                                  new Integer((int) (testT / 1000)));
                            }
                            throw new Exception();
                        }
                        else
                        {
                            if (testT > prevTestT + (15 * 60 * 1000))
                            {
                                String [] message = {
                                  "\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa",
                                  "\u00d7\u00e9\u00ee\u00f4\u00e5\u00f2\u00f4\u00f2\u00e5\u00e5\u00a0\u00d4\u00e8\u00e5\u00f3\u00e1\u00f5\u00f2\u00f5\u00f3\u00a0\u00c5\u00ee\u00e7\u00e9\u00ee\u00e5\u00a0\u00c5\u00f6\u00e1\u00ec\u00f5\u00e1\u00f4\u00e9\u00ef\u00ee\u00a0\u00cc\u00e9\u00e3\u00e5\u00ee\u00f3\u00e5",
                                  "\u00c3\u00ef\u00f0\u00f9\u00f2\u00e9\u00e7\u00e8\u00f4\u00a0\u00a8\u00e3\u00a9\u00a0\u00b2\u00b0\u00b0\u00b3\u00a0\u00d7\u00e9\u00ee\u00f4\u00e5\u00f2\u00f4\u00f2\u00e5\u00e5\u00a0\u00d3\u00ef\u00e6\u00f4\u00f7\u00e1\u00f2\u00e5\u00a0\u00c9\u00ee\u00e3\u00ae",
                                  "\u00c6\u00cf\u00d2\u00a0\u00c5\u00d6\u00c1\u00cc\u00d5\u00c1\u00d4\u00c9\u00cf\u00ce\u00a0\u00cf\u00ce\u00cc\u00d9\u00a0\u00ad\u00a0\u00ce\u00cf\u00d4\u00a0\u00c6\u00cf\u00d2\u00a0\u00d0\u00d2\u00cf\u00c4\u00d5\u00c3\u00d4\u00c9\u00cf\u00ce\u00a0\u00d5\u00d3\u00c5",
                                  "\u00d4\u00e8\u00e1\u00ee\u00eb\u00a0\u00f9\u00ef\u00f5\u00a0\u00e6\u00ef\u00f2\u00a0\u00e5\u00f6\u00e1\u00ec\u00f5\u00e1\u00f4\u00e9\u00ee\u00e7\u00a0\u00d7\u00d4\u00e8\u00e5\u00f3\u00a0\u00ca\u00e1\u00f6\u00e1\u00a0\u00d3\u00c4\u00cb\u00a1",
                                  "\u00d4\u00ef\u00a0\u00ef\u00f2\u00e4\u00e5\u00f2\u00ac\u00a0\u00e3\u00e1\u00ec\u00ec\u00a0\u00b1\u00ad\u00b8\u00b0\u00b0\u00ad\u00b3\u00b4\u00b0\u00ad\u00b8\u00b8\u00b0\u00b3\u00a0\u00a8\u00b1\u00ad\u00b6\u00b1\u00b3\u00ad\u00b8\u00b2\u00b5\u00ad\u00b6\u00b2\u00b7\u00b1\u00a9\u00ac\u00a0\u00ef\u00f2\u00a0\u00f3\u00e5\u00e5",
                                  "\u00f7\u00f7\u00f7\u00ae\u00f7\u00e9\u00ee\u00f4\u00e5\u00f2\u00f4\u00f2\u00e5\u00e5\u00ad\u00f3\u00ef\u00e6\u00f4\u00f7\u00e1\u00f2\u00e5\u00ae\u00e3\u00ef\u00ed\u00af\u00e4\u00e5\u00f6\u00af\u00f4\u00e8\u00e5\u00f3\u00e4\u00e2\u00af\u00ea\u00e1\u00f6\u00e1\u00f3\u00e4\u00eb\u00ae\u00e8\u00f4\u00ed\u00ec",
                                  "\u00e6\u00ef\u00f2\u00a0\u00ed\u00ef\u00f2\u00e5\u00a0\u00e9\u00ee\u00e6\u00ef\u00f2\u00ed\u00e1\u00f4\u00e9\u00ef\u00ee\u00ae",
                                  "\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa"
                                  };
                                for (int k = 0; k < message.length; k++)
                                {
                                    for (int u = 0; u < message[k].length(); u++)
                                    {
                                        System.out.print((char) (message[k].charAt(u) & 0x7f));
                                    }
                                    System.out.println();
                                }
                                com.bralevan.wthes.ThesaurusSession.setOption(new Integer(oDMDPReplyCookie), 
                                  new Integer((int) (testT / 1000)));
                            }
                        }
                    }
                }
            }
        }
        catch (Exception o)
        {
            // Busy-waits about one second, so each rejected call is delayed before it returns
            // empty.
            long bong = System.currentTimeMillis();
            while(System.currentTimeMillis() < (bong + 1000))
            {
                // wait 1 second
            }
            throw new UnsupportedException();
        }

        // Collects every category that holds the word; a word in no category gives an empty
        // enumeration.
        for (Enumeration e = categories.elements(); e.hasMoreElements() ; ) 
        {
            MCategory c = (MCategory) e.nextElement();
            if (c.contains(name))
            {
                catVec.addElement(c.name);        
            }
        }
    }
    catch (UnsupportedException d){}
    
    // Returning the Vector's enumeration gives the caller a list built for this call, not a live
    // view of the map.
    return catVec.elements();
}


public void deleteSynonym(String catName, String synName) 
	throws CategoryException, SynonymException, ThesaurusUpdateException {
    // An unknown category is an error here, unlike addSynonym, which creates categories as needed.
    MCategory cat = (MCategory) categories.get(catName);
    if (cat == null)
    {
        throw new CategoryException(catName + " does not exist");
    }
    // removeSynonym throws SynonymException when the word is absent, so the category cannot be
    // dropped by deleting a missing word.
    cat.removeSynonym(synName);
    // Removing the last word also removes the category, so a later addSynonym with that name
    // starts a new category with no antonym.
    if (cat.synonyms.size() == 0)
    {
        categories.remove(catName);
    }
}



public String getCategoryAntonym(String catName) {
    // Returns null both for an unknown category and for a category with no antonym set.
    String catAnt = null;
    MCategory cat = (MCategory) categories.get(catName);
    if (cat != null)
    {
        catAnt = cat.antonymCategory;
    }
    return catAnt;
}



public void getSuggestions(
	String word, 
	WordComparator cmp, 
	SuggestionSet sugs) 
    {

    // Every synonym of every category is scored against the word. A word in two categories is
    // scored and passed to sugs.add twice, so sugs decides what duplicates mean.
    for (Enumeration e = categories.elements(); e.hasMoreElements();)
    {
        MCategory c = (MCategory) e.nextElement();
        for (Enumeration se = c.synonyms.keys(); se.hasMoreElements();)
        {
            String syn = (String) se.nextElement();
            int score = cmp.compare(word, syn);
            sugs.add(syn, score);
        }
    }
}



public void setCategoryAntonym(String catName, String antonymName) 
	throws CategoryException, ThesaurusUpdateException 
{
    MCategory cat = (MCategory) categories.get(catName);
    if (cat == null)
    {
        throw new CategoryException(catName + " does not exist");
    }
    else
    {
        // The antonym name is stored as given; this method does not check that a category of that
        // name exists.
        cat.antonymCategory = antonymName;
    }
}



public Enumeration synonyms(String categoryName) {
    MCategory cat = (MCategory) categories.get(categoryName);
    if (cat == null)
    {
        // An unknown category gets an empty enumeration rather than null, so callers can loop
        // without a check.
        return new Hashtable().elements();
    }
    else
    {
        // Returns the table's keys, which are the words; the values are only placeholders.
        return cat.synonyms.keys();
    }
}


/**
 * When a category of the same name already exists, that existing object is kept in the map instead
 * of the one passed in, and the synonyms of the one passed in are added to it, as is its antonym
 * when the existing one has none.
 */
protected void addCategory(MCategory cat)
{
    // Lookup is by name, so a passed object whose name is already present is merged into the
    // stored one instead of replacing it.
    MCategory existingCat = (MCategory) categories.get(cat.name);
    if (existingCat == null)
    {
        // first time insert, enter into name map
        categories.put(cat.name, cat);
        existingCat = cat;
    }
    // An antonym already stored is kept; the passed object's antonym only fills a gap, even when
    // that antonym is null.
    if (existingCat.antonymCategory == null)
    {
        existingCat.antonymCategory = cat.antonymCategory;
    }

    // When cat is the newly stored object, this loop re-adds its own words, which leaves the table
    // unchanged.
    Enumeration e = cat.synonyms.keys();
    for (; e.hasMoreElements();)
    {
        existingCat.addSynonym((String) e.nextElement());
    }
}
/**
    * Class to keep track of a category within the thesaurus.
    */
protected class MCategory
{
    public String name;
    public String antonymCategory;
    /**
     * Words are the keys of this table, so each word appears once per category.
     */
    public Hashtable synonyms;

    public MCategory(String name) 
    {
        this.name = name;
        this.antonymCategory = null;
        this.synonyms = new Hashtable();
    }
    
    public void addSynonym(String synName)
    {
        // The empty string is only a placeholder value; contains and synonyms read the keys alone.
        synonyms.put(synName, "");
    }
    
    public boolean contains(String synName) 
    {
        return synonyms.containsKey(synName);
    }
    
    /**
     * Equality and hashCode use the name alone, so two categories with different words but the
     * same name count as equal.
     */
    public boolean equals(Object obj) 
    {
        // assume the object is an MCategory
        MCategory other = (MCategory) obj;
        // same name means same category
        return name.equals(other.name);
    }
    
    public int hashCode() 
    {
        return name.hashCode();
    }
    
    public void removeSynonym(String synName) throws SynonymException
    {
        // The membership test comes first, so a missing word raises SynonymException instead of
        // being ignored.
        if (!contains(synName))
        {
            throw new SynonymException(synName + " not found");
        } 
        else 
        {
            synonyms.remove(synName);
        }
    }
    
}	// end class MCategory
}
