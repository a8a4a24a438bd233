package com.bralevan.wthes;

/** 
 *  The <CODE>CategoryException</CODE> is thrown to report an
 *  invalid category in a thesaurus.   For example, it is
 *  thrown when an attempt is made to delete the last synonym from 
 *  a category.
 */
public class CategoryException extends Exception
  {
    /**
     * The message is kept by Exception and returned unchanged by getMessage.
     */
    public CategoryException(String s)
      {
        super(s);
      }
  }
