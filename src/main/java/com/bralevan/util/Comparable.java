package com.bralevan.util;

/**
 * An object that can be ordered against another of its kind, so that
 * Search can find it in a sorted array.
 */
public interface Comparable
  {
    /**
     * Negative, zero or positive as this object orders before, with or
     * after <CODE>o</CODE>.
     */
    int compareTo(Comparable o);
  }
