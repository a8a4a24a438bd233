package com.bralevan.wthes;

import com.bralevan.util.Search;
import com.bralevan.util.Sort;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Writes a binary thesaurus: a magic number, a charset section, a category table, then a prefix-
 * and suffix-compressed key word table.
 */
public
class ThesaurusCompressor
{
  /** Create a ThesaurusCompressor that writes the compressed
      thesaurus to the named file. */
  public ThesaurusCompressor(String thesFile)
    throws IOException
  {
    thesFileName = thesFile;
    this.thesFile = new RandomAccessFile(thesFileName, "rw");
    this.thesFile.setLength(0);
    /* Signature, then the charset section: identifier, size, charset */
    this.thesFile.writeInt(FILE_MAGIC);
    // Each section is an int identifier, an int size in bytes, then the body; here the body is one
    // 4-byte charset code.
    this.thesFile.writeInt(CHARSET_SECTION);
    this.thesFile.writeInt(SIZEOF_INT);
    this.thesFile.writeInt(UNICODE_CHARSET);
    mThes = new MemThesaurus();
    keyWords = new Vector();
  }

  /** Add the contents of a thesaurus file to the thesaurus.
  */
  public void compressFile(String thesFile)
    throws IOException, SynonymException, FileFormatException
  {
    if (!(new File(thesFile).canRead()))
      throw new IOException(thesFile + " does not exist");

    MemThesaurus thes = null;

    try
    {
      // Reading goes through TextThesaurus, whose constructor creates an empty file when there is
      // none; the canRead check above keeps that from happening.
      thes = new TextThesaurus(thesFile);
    }
    catch (Exception e)
    {
      throw new FileFormatException(thesFile + ": " + e);
    }

    for (Enumeration cats = thes.categoryNames(); cats.hasMoreElements(); )
    {
      String cn = (String) cats.nextElement();
      Enumeration syns = thes.synonyms(cn);
      while (syns.hasMoreElements())
      {
	String s = (String) syns.nextElement();
	try
	{
	  mThes.addSynonym(cn, s);
	}
	catch (ThesaurusUpdateException e)
	{
	  // A synonym that cannot be added is reported, and the rest of the file continues.
	  System.err.println(thesFile + ": " + e);
	}
      }

      String ac = thes.getCategoryAntonym(cn);
      if (ac != null)
      {
	try
	{
	  mThes.setCategoryAntonym(cn, ac);
	}
	catch (Exception e)
	{
	  throw new FileFormatException(
	    "Can't set antonym category (" + ac +
	    ") for category " + cn +
	    ": " + e.getMessage());
	}
      }
    }
  }

  /** Write the compressed thesaurus.
  */
  public void end()
    throws IOException
  {
    for (Enumeration cats = mThes.categoryNames(); cats.hasMoreElements(); )
    {
      String cn = (String) cats.nextElement();
      Enumeration syns = mThes.synonyms(cn);
      while (syns.hasMoreElements())
      {
	String s = (String) syns.nextElement();
	addKeyWord(s);
      }
    }

    /* Write section identifier and size */
    thesFile.writeInt(CATEGORY_TABLE_1_SECTION);
    // Size placeholder, filled in after the body has been written.
    thesFile.writeInt(0);
    long chunkStart = thesFile.getFilePointer();

    int nCats = 0;
    long nCatsPtr = thesFile.getFilePointer();
    thesFile.writeInt(nCats);
    for (Enumeration cats = mThes.categoryNames(); cats.hasMoreElements(); )
    {
      nCats++;
      cats.nextElement();
    }
    String[] cats = new String[nCats];
    int iCat = 0;
    for (Enumeration cats0 = mThes.categoryNames(); cats0.hasMoreElements(); )
    {
      String cn = (String) cats0.nextElement();
      cats[iCat++] = cn;
    }
    // Categories are written in ascending order, and each synonym is stored as an index into the
    // sorted key word list.
    Sort.ascending(cats);

    if (debug) System.out.println("Writing categories");
    for (int i=0; i<cats.length; i++)
    {
      String cn = cats[i];
      thesFile.writeChars(cn);
      thesFile.writeChar(0);

      String ac = mThes.getCategoryAntonym(cn);
      /* null is zero length */
      if (null == ac) ac = "";
      thesFile.writeChars(ac);
      thesFile.writeChar(0);

      int nSyns = 0;
      for (Enumeration syns = mThes.synonyms(cn); syns.hasMoreElements(); )
      {
	nSyns++;
	syns.nextElement();
      }

      thesFile.writeInt(nSyns);
      for (Enumeration syns = mThes.synonyms(cn); syns.hasMoreElements(); )
      {
	String s = (String) syns.nextElement();
	// The key word list must be in its sorted, uncompressed form here, so compressKeyWords must
	// run only after this table is written.
	int iKey = Search.binary(keyWords, s);
	if (iKey < 0)
	{
	  System.err.println(s + " not found!");
	  // A synonym that is not found is written as index 0, not skipped, so the count written above
	  // still matches.
	  iKey = 0;
	}
	thesFile.writeInt(iKey);
      }
    }
    if (debug) System.out.println(cats.length + " categories");

    long chunkEnd = thesFile.getFilePointer();
    /* Back up to number of cats */
    thesFile.seek(nCatsPtr);
    thesFile.writeInt(nCats);
    /* Back up to chunk size */
    thesFile.seek(chunkEnd);
    int chunkSize = (int)(chunkEnd - chunkStart);
    // The size int sits 4 bytes before chunkStart.
    thesFile.seek(chunkStart - SIZEOF_INT);
    thesFile.writeInt(chunkSize);
    thesFile.seek(chunkEnd);

    compressKeyWords();
    saveKeyWordTable();
    thesFile.close();
  }

  /** Dynamically add a key word to the thesaurus, keeping
      the key word list in sorted order. */
  protected void addKeyWord(String w)
  {
    // Insertion sort into a Vector: a linear scan for the place after a binary search for
    // duplicates, so each insert is O(n).
    if (Search.binary(keyWords, w) >= 0) return;

    int iKey = 0;
    while (iKey < keyWords.size() &&
           w.compareTo((String) keyWords.elementAt(iKey)) >= 0)
      iKey++;
    keyWords.insertElementAt(w, iKey);
  }

  /** Perform common prefix suppression on a system key word table and
      attempt to reduce redundant storage by examining the suffixes of
      key words. */
  protected void compressKeyWords()
  {

    if (debug) System.out.println("compressing keywords 1");

    /* Common prefix. */
    String lastStr = null;
    for (int ki = 0; ki < keyWords.size(); ki++)
    {
      String s = (String) keyWords.elementAt(ki);
      char nCommon = 0;
      if (null == lastStr)
        lastStr = s;
      else
      {
        for (int j=0; j < lastStr.length() && j < s.length() &&
          lastStr.charAt(j) == s.charAt(j); j++) nCommon++;
        lastStr = s;
      }
      // From here on each entry starts with this count char. The suffix steps below work on the
      // modified strings.
      keyWords.setElementAt(nCommon + s.substring(nCommon), ki);
    }

    /* Frequency of suffixes */
    if (debug) System.out.println("suffix frequencies 1");
    Hashtable suffix2Freq = new Hashtable(keyWords.size());
    final int TOP_SUFFIX_LEN = 6;
    final int MIN_SUFFIX_LEN = 2;
    for (int ki = 0; ki < keyWords.size(); ki++)
    {
      String s = (String) keyWords.elementAt(ki);
      // keyOff >= 1 keeps the leading count char out of every suffix.
      for (int j = TOP_SUFFIX_LEN; j >= MIN_SUFFIX_LEN; j--)
      {
	int keyOff =
	  s.length() - j;
	if (keyOff >= 1)
	{
	  String sfx = s.substring(keyOff);
	  Integer freq = (Integer) suffix2Freq.get(sfx);
	  if (null == freq)
	    freq = new Integer(0);
	  suffix2Freq.put(sfx, new Integer(freq.intValue() + 1));
	}
      }
    }

    if (debug) System.out.println("suffix frequencies 2");

    for (Enumeration suffixes = suffix2Freq.keys();
	 suffixes.hasMoreElements(); )
    {
      String sfx = (String) suffixes.nextElement();
      Integer freq = (Integer) suffix2Freq.get(sfx);
      // Gain is the characters saved by using a suffix minus the cost of storing it once with a
      // length char. For example, 5 uses of "ing" give 5*3-4 = 11.
      Integer gain = new Integer(freq.intValue() * sfx.length() -
	(sfx.length() + 1));
      if (gain.intValue() > 0)
	suffix2Freq.put(sfx, gain);
      else
	suffix2Freq.remove(sfx);
    }

    if (debug) System.out.println("suffix frequencies 3");

    // Keeps at most 0xfffe suffixes, dropping the lowest gain first, so that index plus the ""
    // entry fits in one char.
    while (suffix2Freq.size() > 0xfffe)
    {
      int minFreq = Integer.MAX_VALUE;
      String minKey = null;
      for (Enumeration suffixes = suffix2Freq.keys();
	   suffixes.hasMoreElements(); )
      {
	String sfx = (String) suffixes.nextElement();
	Integer freq = (Integer) suffix2Freq.get(sfx);
	if (freq.intValue() < minFreq)
	{
	  minFreq = freq.intValue();
	  minKey = sfx;
	}
      }
      suffix2Freq.remove(minKey);
    }

    /* Create an array from the most used suffixes */
    suffixTbl = new String[suffix2Freq.size() + 1];
    int isfx = 0;
    // Index 0 is the empty suffix and means "no suffix"; after sorting, "" still comes first
    // because it is the smallest string.
    suffixTbl[isfx++] = "";
    for (Enumeration suffixes = suffix2Freq.keys();
         suffixes.hasMoreElements(); )
    {
      String sfx = (String) suffixes.nextElement();
      suffixTbl[isfx++] = sfx;
    }
    Sort.ascending(suffixTbl);

    if (debug) System.out.println("compressing keywords 2");

    for (int ki = 0; ki < keyWords.size(); ki++)
    {
      String key = (String) keyWords.elementAt(ki);

      boolean isShortened = false;
      for (int ksi = TOP_SUFFIX_LEN; ksi >= MIN_SUFFIX_LEN; ksi--)
      {
	// The tail is the last ksi characters; the head before it keeps at least the count char.
	if (key.length() - ksi > 0)
	{
	  String sfx = key.substring(key.length() - ksi);
	  int sfxPos = Search.binary(suffixTbl, sfx);
	  // A position above 0 is a real suffix, whose index is stored as the last char; 0 would be
	  // the empty entry.
	  if (sfxPos > 0)
	  {
	    /* Suffix found in table! */
	    String curKey = key.substring(0, key.length() - ksi);
	    curKey += (char) sfxPos;

	    keyWords.setElementAt(curKey, ki);
	    isShortened = true;
	    break;
	  }
	}
      }

      if (! isShortened)
      {
	/* Suffix not in table */
	String curKey = key + (char) 0;
	keyWords.setElementAt(curKey, ki);
      }
    }
  }

  /** Output a table of key words and their compressed suffixes */
  protected void saveKeyWordTable()
    throws IOException
  {
    /* Write section identifier and size */
    thesFile.writeInt(KEYWORD_TABLE_1_SECTION);
    thesFile.writeInt(0);
    long chunkStart = thesFile.getFilePointer();

    /* Save the suffix table */
    if (debug) System.out.println(suffixTbl.length + " suffixes");
    thesFile.writeInt(suffixTbl.length);
    for (int si=0; si<suffixTbl.length; si++)
    {
      // Each string is stored as a char length followed by UTF-16 chars; length is capped at
      // 65535.
      thesFile.writeChar(suffixTbl[si].length());
      thesFile.writeChars(suffixTbl[si]);
    }

    /* Save key words and their postings */
    if (debug) System.out.println(keyWords.size() + " key words");
    thesFile.writeInt(keyWords.size());
    for (int ki = 0; ki < keyWords.size(); ki++)
    {
      String key = (String) keyWords.elementAt(ki);

      thesFile.writeChar(key.length());
      thesFile.writeChars(key);
      // Placeholder posting value, always 0.
      thesFile.writeInt(0);
    }

    long chunkEnd = thesFile.getFilePointer();
    /* Back up to chunk size */
    thesFile.seek(chunkStart - SIZEOF_INT);
    int chunkSize = (int)(chunkEnd - chunkStart);
    thesFile.writeInt(chunkSize);
    thesFile.seek(chunkEnd);
  }

  private RandomAccessFile thesFile;
  private MemThesaurus mThes;
  private String thesFileName;
  private Vector keyWords;
  private String[] suffixTbl;
  public boolean debug;

  /** The category table section. */
  public static final int CATEGORY_TABLE_1_SECTION = 1;

  /** The character set header section */
  public static final int CHARSET_SECTION = 2;

  /** The key word table chunk. */
  public static final int KEYWORD_TABLE_1_SECTION = 3;

  /** Magic number at start of thesaurus file. */
  public static final int FILE_MAGIC = 0x00090805;
  /** The thesaurus is encoded in ISO 8859-1 */
  public static final int LATIN1_CHARSET = 1;
  /** The thesaurus is encoded in Unicode */
  static final int UNICODE_CHARSET = 2;
  /** Size in bytes of an int in the file */
  static final int SIZEOF_INT = 4;
}
