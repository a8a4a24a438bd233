package com.bralevan.wthes;

/**
 *  The <CODE>FileFormatException</CODE> is thrown when a thesaurus
 *  file or stream is malformed.
 */
public class FileFormatException extends Exception
  {
    /**
     * The message tells where the file went wrong.
     */
    public FileFormatException(String s)
      {
        // The message is the only detail kept, with no cause attached.
        super(s);
      }
  }
