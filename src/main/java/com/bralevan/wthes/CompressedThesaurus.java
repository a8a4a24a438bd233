/*
 * Loads a sectioned binary thesaurus stream fully into memory and answers lookups from it. open
 * checks a leading magic number, runs a licence check on session options, then reads sections,
 * each headed by a type and a byte count, dispatching the charset, keyword-table and
 * category-table sections to their loaders. loadKeyWords rebuilds the keyWords array from
 * prefix-shared entries plus a suffix table; loadCategories builds categories whose synonyms are
 * indexes into keyWords. synonyms and getCategoryAntonym binary-search categories by name,
 * categoryNames scans all of them, and getSuggestions scores every keyword.
 */
package com.bralevan.wthes;

import com.bralevan.util.Search;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Vector;

/**
 *  The <CODE>CompressedThesaurus</CODE> is a <CODE>Thesaurus</CODE>
 *  built from an existing, compressed thesaurus file or stream.
 *  The <CODE>CompressedThesaurus</CODE> is read-only, and once opened, 
 *  is completely stored in memory.
 */


public class CompressedThesaurus implements Thesaurus
  {
    /**
     * Set by the charset section and consulted while parsing later sections, so that section must
     * come before the keyword and category tables; any value other than LATIN1_CHARSET means
     * two-byte chars.
     */
    protected int charSet;
    /**
     * Kept in file order with no sorting, so binary search only works if the file stores
     * categories sorted by name; left empty when the licence check fails.
     */
    protected CCategory[] categories;
    /**
     * Used only in error messages; set to "(Stream)" when no file name was given.
     */
    protected String fileName;
    /**
     * Starts empty so getSuggestions adds nothing when no keyword section has been loaded.
     */
    protected String[] keyWords = new String[0];

    private static final int MAX_SHORT = 0x7fff;


    /**
     *  Creates a <CODE>CompressedThesaurus</CODE> from a file
     *
     *  @param	fileName 	the name of a compressed thesaurus file
     */


    public CompressedThesaurus(String fileName)
      throws IOException, FileFormatException
      {
        open(fileName);
      }

    /**
     *  Creates a <CODE>CompressedThesaurus</CODE> from an input stream
     *
     *  @param	stream 		an input stream
     */


    public CompressedThesaurus(InputStream stream)
      throws IOException, FileFormatException
      {
        open(stream);
      }

    /**
     *  Returns an <CODE>Enumeration</CODE> of all categories in which
     *  a word or phrase is found.  A <CODE>String</CODE> object is
     *  returned for each category.
     *
     *  @param	word	a word or phrase
     */


    public Enumeration categoryNames(String word)
      {
        // Scans every category and compares each synonym case-insensitively; the break adds each
        // matching category name once, even if the word occurs in it twice.
        Vector names=new Vector();

        for (int i=0; i<categories.length; i++)
          {
            CCategory c=categories[i];
            int[] s=c.synonyms;

            for (int j=0; j<s.length; j++)
              if (word.equalsIgnoreCase(keyWords[s[j]]))
                {
                  names.addElement(c.name);
                  break;
                }
          }

        return names.elements();
      }

    /**
     *  Returns the name of the category antonymous to a category
     *
     *  @param category	a category name such as "Happiness:NN:1"
     *  @return		the category antonymous to category
     *			<CODE>category</CODE> or null if none exists
     */


    public String getCategoryAntonym(String category)
      {
        // Only name is set because CCategory.compareTo reads nothing else; a negative search
        // result is treated as not found.
        CCategory probe=new CCategory();
        probe.name=category;
        int i=Search.binary(categories, probe);

        // An empty stored antonym name means the category has none, so it is reported as null.
        if (i>=0)
          return (categories[i].antonymCategoryName.length()>0)?
                  categories[i].antonymCategoryName : null;
        else
          return null;
      }

    /**
     *  Adds suggested words to a <CODE>SuggestionSet</CODE>
     *  @param word		the word to find suggestions for
     *  @param comparer		decomposes words and establishes similarity
     *  @param suggestions	the set to receive suggestions
     */


    public void getSuggestions(String word, WordComparator comparer,
                               SuggestionSet suggestions)
      {
        // Every keyword is scored and offered, so the cost grows with the keyword count; the
        // SuggestionSet decides which to keep.
        for (int i=0; i<keyWords.length; i++)
          {
            int score=comparer.compare(word, keyWords[i]);
            suggestions.add(keyWords[i], score);
          }
      }

    /**
     *  Returns an <CODE> Enumeration</CODE> of synonyms in a category
     *
     *  @param category	the name of a thesaurus entry such as "Pain:NN:1"
     */


    public Enumeration synonyms(String category)
      {
        // Same name-only probe as getCategoryAntonym; an unknown category returns null rather than
        // an empty enumeration.
        CCategory probe=new CCategory();
        probe.name=category;
        int i=Search.binary(categories, probe);

        if (i>=0)
          {
            // Synonym indexes are turned into words through keyWords, so the keyword section must
            // already be loaded.
            Vector v=new Vector(categories[i].synonyms.length);

            for (int j=0; j<categories[i].synonyms.length; j++)
              v.addElement(keyWords[categories[i].synonyms[j]]);

            return v.elements();
          }
        else
          return null;
      }

    /*
       read category section from compressed thesaurus
    */


    protected void loadCategories(DataInputStream compress, int byteCount)
            throws IOException, FileFormatException
      {
        // read section into buffer

        byte[] data=new byte[byteCount];
        // Reading exactly byteCount bytes leaves the outer stream at the next section header,
        // whatever the parsing below consumes.
        compress.readFully(data);

        // process buffer

        DataInputStream d=new DataInputStream(new ByteArrayInputStream(data));

        // Running out of bytes inside the section is reported as a format error, not as a plain
        // EOF.
        try
          {
            int cats=d.readInt();
            categories=new CCategory[cats];

            for (int category=0; category<cats; category++)
              {
                StringBuffer name=new StringBuffer();
                StringBuffer antonym=new StringBuffer();
                byte b;
                char c;

                // In Latin-1 each char is one byte and names end at a zero byte; masking with 0xff
                // stops sign extension, so byte 0xE9 reads as -23 and becomes char 233.
                if (charSet == ThesaurusCompressor.LATIN1_CHARSET)
                  {
                    while ((b=d.readByte())!=0)
                      name.append((char)(b&0xff));

                    while ((b=d.readByte())!=0)
                      antonym.append((char)(b&0xff));
                  }
                else
                  {
                    // Otherwise each char is two bytes, and names end at a '\0' char.
                    while ((c=d.readChar())!='\0')
                      name.append(c);

                    while ((c=d.readChar())!='\0')
                      antonym.append(c);
                  }

                // A synonym count is followed by that many keyword indexes; they are not
                // range-checked here.
                int size=d.readInt();
                int[] synonyms=new int[size];

                for (int i=0; i<size; i++)
                  synonyms[i]=d.readInt();

                categories[category]=new CCategory();
                categories[category].name=name.toString();
                categories[category].antonymCategoryName=antonym.toString();
                categories[category].synonyms=synonyms;
              }
          }
        catch (EOFException e)
          {
            throw new FileFormatException(fileName + ": Unexpected EOF");
          }
      }

    protected void loadKeyWords(DataInputStream compress, int byteCount)
            throws IOException, FileFormatException
      {
        // read section into buffer

        byte[] data=new byte[byteCount];
        // As in loadCategories, the whole section is buffered so the outer stream stays aligned on
        // section boundaries.
        compress.readFully(data);

        // process buffer

        DataInputStream d=new DataInputStream(new ByteArrayInputStream(data));

        // The suffix table comes first: a count, then each suffix as a length (one byte or one
        // char) followed by its chars.
        int suffixCount=d.readInt();
        String[] suffix=new String[suffixCount];
        StringBuffer b=new StringBuffer();

        for (int i=0; i<suffixCount; i++)
          {
            // The buffer is reused, so it is cleared before each suffix.
            b.setLength(0);

            int length;

            if (charSet == ThesaurusCompressor.LATIN1_CHARSET)
              {
                length=d.readByte();

                for (int j=0; j<length; j++)
                  b.append((char)(d.readByte()&0xff));
              }
            else
              {
                length=d.readChar();

                for (int j=0; j<length; j++)
                  b.append(d.readChar());
              }

            suffix[i]=b.toString();
          }

        // Keywords are stored in order, each sharing a prefix with the one before it.
        int keyWordCount=d.readInt();
        keyWords=new String[keyWordCount];

        // prevChars is how many leading chars of the previous keyword are kept; newChars is the
        // appended char count plus two.
        char prevChars;
        char newChars;
        int suffixIndex;

        // A fresh, empty buffer is the prefix source for the first keyword.
        b=new StringBuffer();

        for (int i=0; i<keyWordCount; i++)
          {
            if (charSet == ThesaurusCompressor.LATIN1_CHARSET)
              {
                newChars=(char)(d.readByte()&0xff);
                prevChars=(char)(d.readByte()&0xff);
              }
            else
              {
                newChars=d.readChar();
                prevChars=d.readChar();
              }

            // Truncates the previous keyword to the shared prefix; for example, with "happy" in
            // the buffer and prevChars 4, "happ" remains.
            b.setLength(prevChars);

            // read the characters appended to the shared prefix

            for (int j=1; j<newChars-1; j++)
              if (charSet == ThesaurusCompressor.LATIN1_CHARSET)
                b.append((char)(d.readByte()&0xff));
              else
                b.append(d.readChar());

            // The index is read unsigned in both charsets, so only the upper bound needs checking
            // below.
            if (charSet == ThesaurusCompressor.LATIN1_CHARSET)
              suffixIndex=d.readByte()&0xff;
            else
              suffixIndex=d.readChar();

            // Appending suffix "ess" to "happin" finishes "happiness"; an index past the table is
            // a format error naming the keyword.
            if (suffixIndex>=suffix.length)
              throw new FileFormatException(fileName +
                                            ": bad suffix in key word #" + i);
            else
              b.append(suffix[suffixIndex]);

            keyWords[i]=b.toString();

            // skip category references

            int count=d.readInt();

            for (int j=0; j<count; j++)
              d.readInt();
          }
      }


    protected void open(String fileName) throws IOException, FileFormatException
      {
        // Set before delegating so error messages name the file; the FileInputStream is closed
        // when open(InputStream) closes its wrapper.
        this.fileName=fileName;
	open(new FileInputStream(fileName));
      }

    protected void open(InputStream stream)
            throws IOException, FileFormatException
      {
        // A name set by open(String) is kept; only the stream constructor reaches here with null.
        if (fileName==null)
          fileName="(Stream)";

        DataInputStream compress=new DataInputStream(stream);

	try {
	// A wrong magic number, or EOF before one, closes the stream and throws before anything is
	// loaded.
	int magic=compress.readInt();

	if (magic!=ThesaurusCompressor.FILE_MAGIC)
	  {
	    compress.close();
	    throw new FileFormatException(fileName +
					  ": expected magic number " + 
					  ThesaurusCompressor.FILE_MAGIC +
					  "; read " + magic);
          }
	  }
	catch (EOFException e) {
	compress.close();
	throw new FileFormatException(fileName +
				      "No magic");
        }

	// The licence check and the section loop share this try: an UnsupportedException from the
	// check leaves categories empty and returns normally, and finally closes the stream on every
	// path.
	try {
	// check the session's licence option before loading
	try {
	int type;
	int k=-1479411111;
	int year1=143, year2=144, week1=32, week2=199, feed1=16, feed2=99;
	
	// Option 1 selects the branch: a low byte matching k's low byte takes the serial check below,
	// 0xa2 takes the time-limited branch, and anything else fails.
	type=ThesaurusSession.getOption(new Integer(1));
	if((type&0xff)!=(k&0xff)) {
	if ((type&0xff)==0xa2) {
	  int feeds, days;
	  Date thisDate, expDate;
	  long dateEpoch, curDate, lastFeed;
	  
	  // Fields are packed in the option: bits 8-12 give the expected bit count and bits 13-24 a
	  // day offset.
	  feeds=(type&0x1f00)>>8;
	  days=(type&0x1ffe000)>>13;
	  thisDate=new Date();
	  // Expiry is midnight on 1 January 2000 in the local time zone plus days whole days; for
	  // example, days 100 adds 8,640,000,000 ms.
	  dateEpoch=new GregorianCalendar(2000,0,1).getTime().getTime();
	  expDate=new Date(dateEpoch+(long)days*86400000L);
	  curDate=System.currentTimeMillis();
	  // Option 2 holds a time in seconds, scaled here to milliseconds for comparison with curDate.
	  lastFeed=ThesaurusSession.getOption(new Integer(2))*1000L;

	  // count the set bits of the option
	  int bits=0x7fffe000&type;
	  // Counts the set bits in positions 13-30 of the option; the total must equal the value from
	  // bits 8-12, otherwise the check fails.
	  int bitCount=0;
	  for (int bit=0; bit<32; bit++) {
	    bitCount+=bits&1;
	    bits>>=1;
	  }
	  if (bitCount!=feeds) throw new Exception();

	  if (thisDate.after(expDate)) {
	    // A banner is printed at most once per 900000 ms (15 minutes) since the time saved in
	    // option 2.
	    if (curDate>lastFeed+900000L) {
              String[] s = {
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
              for(int xx=0;xx<s.length;xx++) {
                for(int yy=0;yy<s[xx].length();yy++) {
                  // Each char is printed with its top bit cleared, one string per line.
                  System.out.print((char)(s[xx].charAt(yy)&127));
                }
                System.out.println();
              }
	      // Saving the current time in seconds as option 2 restarts the 15-minute wait before the
	      // next banner.
	      ThesaurusSession.setOption(new Integer(2),new Integer((int)(curDate/1000)));
	      }
	    // Past expiry the check always fails, whether or not the banner was printed.
	    throw new Exception();
            }
	  // Before expiry the banner is shown at the same 15-minute rate, and loading then continues.
	  if (curDate>lastFeed+900000L) {
              String[] s = {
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
              for(int xx=0;xx<s.length;xx++) {
                for(int yy=0;yy<s[xx].length();yy++) {
                  System.out.print((char)(s[xx].charAt(yy)&127));
                }
                System.out.println();
              }
	    ThesaurusSession.setOption(new Integer(2),new Integer((int)(curDate/1000)));
	      }
	  }
	  else throw new Exception();
	}
	else {
	  // reverse the bit order of the option xor-ed with the key
	  long keyed=type^k;
	  long serial=0L;
	  // XORs the option with k and reverses its 32 bits; the result is split into serial/10000 and
	  // serial%10000, which are checked against the range limits.
	  for (int bit=0; bit<32; bit++)
	    serial|=((keyed>>bit)&1L)<<(31-bit);
	  int year=(int)(serial/10000L);
	  if (year!=year1&&year!=year2) throw new Exception();
	  int week=(int)(serial%10000L);
	  if ((year==year1&&week<week1)||week>week2) throw new Exception();
	  if (year==year2&&(week<feed1||week>feed2)) throw new Exception();
        }
	}
	catch (Exception e) {
	// Any failure in the check waits about one second in a busy loop before throwing
	// UnsupportedException to the outer catch.
	long curTime=System.currentTimeMillis();
	while (System.currentTimeMillis()<curTime+1000) {};
	throw new UnsupportedException();
        }

        if (compress==null) throw new UnsupportedException();

        // read sections

        boolean endOfFile=false;

        // EOF where a section type is expected is the normal end of input; EOF after a type,
        // before its byte count, is a format error.
        while (!endOfFile)
          {
            int sectionType;
            int byteCount;

            try
              {
                sectionType=compress.readInt();
              }
            catch (EOFException e)
              {
                endOfFile=true;
                continue;
              }

            try
              {
                byteCount=compress.readInt();
              }
            catch (EOFException e)
              {
                compress.close();
                throw new FileFormatException(fileName + " Unexpected EOF");
              }

            switch (sectionType)
              {
                // The charset section's value is read directly as one int, without using
                // byteCount.
                case ThesaurusCompressor.CHARSET_SECTION:
                  charSet=compress.readInt();
                  break;
                case ThesaurusCompressor.KEYWORD_TABLE_1_SECTION:
                  loadKeyWords(compress, byteCount);
                  break;
                case ThesaurusCompressor.CATEGORY_TABLE_1_SECTION:
                  loadCategories(compress, byteCount);
                  break;
                // Unknown section types are skipped by their byte count, so new section kinds do
                // not break older readers.
                default:
                  // unknown section type -- skip it
                  compress.skipBytes(byteCount);
              }
          }

        } catch (UnsupportedException ee) {categories=new CCategory[0];}
        finally {compress.close();}
      }
  }
