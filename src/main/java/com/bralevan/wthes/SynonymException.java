package com.bralevan.wthes;

/**
 * Exception class raised when we cannot delete a synonym.
 **/
public class SynonymException extends java.lang.Exception  
{

/**
 * The message names the synonym that could not be removed.
 */
public SynonymException(String s) {
    super(s);
}
}
