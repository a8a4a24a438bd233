package com.bralevan.wthes;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Enumeration;

/**
 * Thesaurus backed by a text file: lines starting with ':' open a category, lines starting with
 * '#' are comments, and every other line holds comma-separated synonyms of the current category.
 */
public
class TextThesaurus extends MemThesaurus
{
  /** This subclass of MCategory is built from the lines of a
      thesaurus text file */
  class TCategory extends MemThesaurus.MCategory
  {
    /**
     * Parses a category line such as ":name antonym", starting after the sentinel at index 1, and
     * resolves "./" and "../" prefixes against parentCat, the directory part of the last absolute
     * category path, or "/" before any.
     */
    public TCategory(String spec, String parentCat)
      throws FileFormatException
    {
      // The name is filled in below once the spec has been parsed.
      super("");

      StringBuffer buf = new StringBuffer();
      int i = getDelimitedString(spec, 1, ' ', buf);

      // The category name, up to the first space
      name = buf.toString();
      if (name.length() == 0)
	throw new FileFormatException("Missing category name");

      // The antonym category, or the empty string, up to the next space
      i++;
      // An antonym is optional, so a line with only a name leaves antonymCategory unset.
      if (i < spec.length())
      {
	i = getDelimitedString(spec, i, ' ', buf);
	if (buf.length() > 0)
	  antonymCategory = buf.toString();
      }

      // A "./" prefix is replaced by parentCat, which keeps its trailing '/', so "./b" under "/a/"
      // becomes "/a/b".
      if (name.startsWith(PREV_CAT_REF))
	name = parentCat + name.substring(PREV_CAT_REF.length());

      int nPCR = 0;
      int pos = 0;
      String sub = null;
      // Counts leading "../" groups; the strict '<' keeps a name that is nothing but "../" from
      // being counted.
      if (pos + PARENT_CAT_REF.length() < name.length())
	sub = name.substring(pos, pos + PARENT_CAT_REF.length());
      while (sub != null && sub.equals(PARENT_CAT_REF))
      {
	nPCR++;
	pos += PARENT_CAT_REF.length();
	if (pos + PARENT_CAT_REF.length() < name.length())
	  sub = name.substring(pos, pos + PARENT_CAT_REF.length());
	else
	  sub = null;
      }

      if (nPCR > 0)
      {
	// Handle parent category references
	String pcat = parentCat;
	// The first cut drops the trailing '/', and each "../" strips one path segment more. With
	// parentCat "/a/b/" and name "../c", the cuts give "/a/b" then "/a", and the result is "/a/c".
	for (i=0; i<=nPCR; i++)
	{
	  int pos2 = pcat.lastIndexOf(PATH_SEP_CHAR);
	  // More "../" groups than the parent path has folders makes the reference invalid.
	  if (pos2 < 0)
	    throw new FileFormatException(
	      "Invalid parent category reference " + name + "(" + parentCat +
	      ")");
	  pcat = pcat.substring(0, pos2);
	}
	name = pcat + PATH_SEP_CHAR + name.substring(nPCR * PARENT_CAT_REF.length());
      }
    }

    /**
     * Splits a line on commas, honoring quotes and escapes, and adds each non-empty piece;
     * getDelimitedString returns the comma's position, so the loop's i++ steps past it.
     */
    public void addSynonyms(String line)
      throws FileFormatException
    {
      StringBuffer buf = new StringBuffer();
      for (int i = 0; i < line.length(); i++)
      {
	i = getDelimitedString(line, i, ',', buf);
	String s = buf.toString();
	if (s.length() > 0)
	  addSynonym(s);
      }
    }

    /**
     * Returns only the raw category name from a spec line, without resolving "./" or "../".
     */
    protected String getCatName(String spec)
    {
      StringBuffer buf = new StringBuffer();
      getDelimitedString(spec, 1, ' ', buf);
      return buf.toString();
    }

    private static final String PARENT_CAT_REF = "../";
    private static final String PREV_CAT_REF = "./";
  };

//  =========================================================================

  /** Construct a mutable object corresponding to a thesaurus
      text file.  If the file exists, it will be read in. If not,
      it will be empty.
  */
  public TextThesaurus(String fileName)
    throws IOException, FileFormatException, ThesaurusUpdateException
  {
    lastModified = 0;
    open(fileName);
  }

  /** Construct a thesaurus object corresponding to the specified
      input stream.
  */
  public TextThesaurus(InputStream str)
    throws IOException, FileFormatException, ThesaurusUpdateException
  {
    this.fileName = null;
    load(str);
  }

  /** Construct an empty mutable thesaurus with no associated file. */
  public TextThesaurus()
  {
    fileName = null;
  }

//  =========================================================================

  /** Add a new synonym to an existing category. In addition to the
      behavior of the super class, this method keeps the underlying
      file in sync with the in-memory representation.
  */
  public void addSynonym(String cat, String syn)
    throws ThesaurusUpdateException
  {
    // Reloads first if another writer changed the file since it was last read, so the change is
    // not overwritten by the save below.
    try
    {
      syncFile();
    }
    catch (Exception e)
    {
      throw new ThesaurusUpdateException(fileName + ": " + e);
    }

    super.addSynonym(cat, syn);

    try
    {
      save();
    }
    catch (IOException e)
    {
      // If the save fails, the in-memory add is undone so that memory matches the file that was
      // not written.
      try
      {
	super.deleteSynonym(cat, syn);
      }
      catch (Exception ex2) {}
      throw new ThesaurusUpdateException(fileName + ": " + e);
    }
  }

  /** Delete a synonym from an existing category. In addition
      to the behavior of the super class, this method keeps the
      underlying file in sync with the in-memory representation.
  */
  public void deleteSynonym(String cat, String syn)
    throws CategoryException, SynonymException, ThesaurusUpdateException
  {
    try
    {
      syncFile();
    }
    catch (Exception e)
    {
      throw new ThesaurusUpdateException(fileName + ": " + e);
    }

    super.deleteSynonym(cat, syn);

    try
    {
      save();
    }
    catch (IOException e)
    {
      // If the save fails, the deleted synonym is put back in memory only, without another save.
      try
      {
	super.addSynonym(cat, syn);
      }
      catch (Exception ex2) {}
      throw new ThesaurusUpdateException(fileName + ": " + e);
    }
  }

  /** Save the thesaurus to the specified output stream. If the
      thesaurus contains characters beyond Latin-1, the output will
      be Unicode. Otherwise, it will use the platform's default encoding.
  */
  public void save(OutputStream str)
    throws IOException
  {
    // A null encoding means the platform default is used; "UnicodeBig" is chosen as soon as any
    // name, antonym or synonym has a char above 255.
    String enc = null;

    /* If any characters are outside Latin-1, encode as Unicode */
    Enumeration cats = categories.elements();
    // The outer loop stops once an encoding is chosen; the inner breaks only leave the character
    // scan of one string.
    while (cats.hasMoreElements() && enc == null)
    {
      MCategory cat = (MCategory) cats.nextElement();

      for (int i = 0; i < cat.name.length(); i++)
	if (cat.name.charAt(i) > 255)
	{
	  enc = "UnicodeBig";
	  break;
	}

      for (int i = 0; cat.antonymCategory != null &&
	   i < cat.antonymCategory.length(); i++)
	if (cat.antonymCategory.charAt(i) > 255)
	{
	  enc = "UnicodeBig";
	  break;
	}

      Enumeration syns = cat.synonyms.keys();
      while (syns.hasMoreElements() && enc == null)
      {
	String syn = (String) syns.nextElement();

	for (int i = 0; i < syn.length(); i++)
	  if (syn.charAt(i) > 255)
	  {
	    enc = "UnicodeBig";
	    break;
	  }
      }
    }

    PrintWriter out;
    if (enc == null)
      out = new PrintWriter(new OutputStreamWriter(str), true);
    else
      out = new PrintWriter(new OutputStreamWriter(str, enc), true);

    StringBuffer linBuf = new StringBuffer();
    for (Enumeration cs = categories.elements(); cs.hasMoreElements(); )
    {
      MCategory cat = (MCategory) cs.nextElement();

      if (cat.antonymCategory != null)
      {
	String catLine = CATEGORY_SENTINEL +
	  encodeDelimitedString(cat.name, ' ') + ' ' +
	  encodeDelimitedString(cat.antonymCategory, ' ');
	out.println(catLine);
      }
      else
      {
	String catLine = CATEGORY_SENTINEL +
	  encodeDelimitedString(cat.name, ' ');
	out.println(catLine);
      }

      int maxLineLen = 80;
      for (Enumeration syns = cat.synonyms.keys();
	   syns.hasMoreElements(); )
      {
	String syn = (String) syns.nextElement();
	// Wraps synonym lines so that each stays under 80 characters, allowing two for ", ". A single
	// synonym longer than that still goes on its own line.
	if (linBuf.length() + syn.length() + 2 >= maxLineLen)
	{
	  out.println(linBuf.toString());
	  linBuf.setLength(0);
	}

	linBuf.append(encodeDelimitedString(syn, ','));
	if (syns.hasMoreElements())
	  linBuf.append(", ");
      }
      if (linBuf.length() > 0)
      {
	out.println(linBuf.toString());
	linBuf.setLength(0);
      }
    }
    // Closing the writer also closes the stream it was given.
    out.close();

    // Records the file's time after writing, so the next syncFile does not reload this process's
    // own save.
    if (fileName != null)
    {
      File f = new File(fileName);
      lastModified = f.lastModified();
    }
    // PrintWriter keeps write errors, such as a full disk, to itself until asked.
    if (out.checkError())
      throw new IOException("Write error");
  }

  /** Specify the category that has the opposite meaning. In addition
      to the behavior of the super class, this method keeps the
      underlying file in sync with the in-memory representation.

      @param cat The category
      @param antcat The antonym category
      @exception CategoryException Thrown if the named category is not found
  */
  public void setCategoryAntonym(String cat, String antcat)
    throws CategoryException, ThesaurusUpdateException
  {
    try
    {
      syncFile();
    }
    catch (Exception e)
    {
      throw new ThesaurusUpdateException(fileName + ": " + e);
    }

    // Unlike addSynonym and deleteSynonym, a failed save here is not undone in memory.
    super.setCategoryAntonym(cat, antcat);

    try
    {
      save();
    }
    catch (IOException e)
    {
      throw new ThesaurusUpdateException(fileName + ": " + e);
    }
  }

//  =========================================================================

  protected void load(InputStream str)
    throws IOException, FileFormatException
  {
    // Loading replaces every category, which is what lets syncFile refresh from disk.
    categories.clear();

    byte[] buf = new byte[0];
    boolean eof = false;
    // Reads the whole stream into memory first so the encoding can be found from the first bytes.
    // A read error is passed on, so part of a file is never taken for the whole.
    while (!eof)
    {
      int nAvail = str.available();
      if (0 == nAvail)
	nAvail = 1024;
      byte[] b = new byte[nAvail];
      int i = str.read(b);
      if (i < 0)
	// End of file as indicated by read
	eof = true;
      if (i > 0)
	// Append the first (i) bytes to the buffer
	if (buf != null)
	{
	  byte[] b0 = new byte[buf.length + i];
	  System.arraycopy(buf, 0, b0, 0, buf.length);
	  System.arraycopy(b, 0, b0, buf.length, i);
	  buf = b0;
	}
	else
	{
	  buf = new byte[i];
	  System.arraycopy(b, 0, buf, 0, i);
	}
    }

    String enc = null;
    // A 0xFE 0xFF mark, or a zero first byte, means big-endian UTF-16; anything else is decoded
    // with the platform default.
    if (buf.length > 1)
    {
      if (buf[0] == (byte) 0xFE && buf[1] == (byte) 0xFF) enc = "UnicodeBig";
      else if (buf[0] == 0)
	// Sniffed for no-BOM Big-endian encoding
	enc = "UnicodeBig";
    }

    ByteArrayInputStream b = new ByteArrayInputStream(buf);
    BufferedReader in;
    if (enc == null)
      in = new BufferedReader(new InputStreamReader(b));
    else
      in = new BufferedReader(new InputStreamReader(b, enc));

    TCategory curCat = null;
    String s;
    lineNumber = 0;
    // Relative names before any absolute category path are taken from the root.
    String refPath = "/";
    while ((s = in.readLine()) != null)
    {
      // The big BOM is used to indicate a Unicode Big-endian transfer
      if (lineNumber == 0 && s.startsWith(bigBOM))
	s = s.substring(bigBOM.length());

      lineNumber++;

      int len = s.length();
      if (0 == len || COMMENT_SENTINEL == s.charAt(0))
	// Ignore comment and blank lines
	continue;

      if (CATEGORY_SENTINEL == s.charAt(0))
      {
	TCategory cat = null;
	try
	{
	  cat = new TCategory(s, refPath);
	}
	catch (FileFormatException e)
	{
	  throw new FileFormatException(fileName + "(" + lineNumber + "): " +
	    e.getMessage());
	}
	// A category is added only when the next one starts or input ends, so all of its synonym lines
	// are collected first.
	if (null != curCat)
	  addCategory(curCat);

	curCat = cat;

	String catPath = curCat.getCatName(s);
	// Only an absolute path changes the base for later relative names; refPath keeps the trailing
	// '/'. An empty name was already rejected by TCategory, so charAt(0) is in range.
	if (catPath.charAt(0) == PATH_SEP_CHAR)
	  refPath = catPath.substring(0, catPath.lastIndexOf(PATH_SEP_CHAR)+1);
	continue;
      }

      if (null == curCat)
	throw new FileFormatException(fileName + "(" + lineNumber +
	  "): Synonyms must be defined within a category");
      try
      {
	curCat.addSynonyms(s);
      }
      catch (FileFormatException e)
      {
	throw new FileFormatException(fileName + "(" + lineNumber + "): " +
	  e.getMessage());
      }
    }
    in.close();

    if (null != curCat)
      addCategory(curCat);
  }

  /**
   * Opening a file that does not exist creates it with the current content, which is empty when
   * called from the constructor; one that exists but cannot be read raises the IOException.
   */
  protected void open(String file) throws IOException, FileFormatException
  {
    fileName = file;

    InputStream str = null;
    try
    {
      str = new FileInputStream(file);
    }
    catch (IOException e)
    {
      if (new File(file).exists())
	throw e;
    }

    if (null != str)
    {
      try
      {
	load(str);
      }
      finally
      {
	str.close();
      }
    }
    else
    {
      OutputStream ostr = new FileOutputStream(file);
      save(ostr);
      ostr.close();
    }

    File f = new File(file);
    lastModified = f.lastModified();
  }

  /** If the modification date of the file is more recent than we
      last read it, re-read from the file.
  */
  protected void syncFile()
    throws IOException, FileFormatException
  {
    /* If we don't have a file, we're synchronized */
    if (fileName == null) return;

    File f = new File(fileName);
    long lm = f.lastModified();
    // Reloads only when the file is newer than the last read or save.
    if (lm > lastModified)
    {
      InputStream str = new FileInputStream(fileName);
      try
      {
	load(str);
      }
      finally
      {
	str.close();
      }
      lastModified = lm;
    }
  }

  protected void save()
    throws IOException
  {
    /* If we don't have a file, no need to save */
    if (fileName == null) return;

    FileOutputStream str = new FileOutputStream(fileName);
    if (null == str)
      throw new IOException("Can't open " + fileName + " for writing");
    save(str);
    str.close();
  }

  /**
   * Quotes the string when it contains sep and escapes every '"' and backslash with a backslash, so
   * getDelimitedString reads it back unchanged. For example, a,b becomes "a,b".
   */
  protected static String encodeDelimitedString(String s, char sep)
  {
    StringBuffer buf = new StringBuffer();
    boolean escape = s.indexOf(sep) >= 0;
    if (escape)
      buf.append('"');
    for (int i = 0; i < s.length(); i++)
    {
      if (s.charAt(i) == '"' || s.charAt(i) == ESCAPE_CHAR)
	buf.append(ESCAPE_CHAR);
      buf.append(s.charAt(i));
    }
    if (escape)
      buf.append('"');
    return buf.toString();
  }

  /** Interpret a string as a series of characters up to a delimiter or
      quotation mark, beginning at some position in another string.

      @param str The source string
      @param i The start position
      @param d The delimiter, either space or comma
      @param buf A storage buffer
      @return The next position
  */
  protected static int getDelimitedString(String str, int i, char d,
    StringBuffer buf)
  {
    buf.setLength(0);
    while (i < str.length() && Character.isWhitespace(str.charAt(i)))
      i++;
    // Inside a leading quote only a closing '"' ends the value, so the delimiter may appear in it.
    if (i < str.length() && str.charAt(i) == '"')
    {
      // The string is escaped, search for another quote
      d = '"';
      i++;
    }
    while (i < str.length() && str.charAt(i) != d)
    {
      // A backslash makes the next character literal; a backslash at the very end is kept as it is.
      if (str.charAt(i) == ESCAPE_CHAR && i + 1 < str.length())
	i++;
      buf.append(str.charAt(i));
      i++;
    }
    // Returns the index of the delimiter or closing quote, or the string length if neither was
    // found.
    return i;
  }

  /** Interpret a string as a series of characters up to a delimiter or
      quotation mark, beginning at the start of another string.

      @param str The source string
      @param d The delimiter, either space or comma
      @param buf A storage buffer
      @return The next position
  */
  protected static int getDelimitedString(String str, char d, StringBuffer buf)
  {
    return getDelimitedString(str, 0, d, buf);
  }

//  =========================================================================

  protected String fileName;
  protected long lastModified;
  private static final String bigBOM = "\ufeff";
  protected static final char CATEGORY_SENTINEL = ':';
  protected static final char COMMENT_SENTINEL = '#';
  protected static final char ESCAPE_CHAR = '\\';
  public int lineNumber;
  public boolean debug;
}
