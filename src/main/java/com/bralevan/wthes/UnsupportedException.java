package com.bralevan.wthes;

/**
 *  The <CODE>UnsupportedException</CODE> is thrown when an operation
 *  is not enabled, and is caught to give an empty result.
 */
public class UnsupportedException extends Exception
  {
  }
