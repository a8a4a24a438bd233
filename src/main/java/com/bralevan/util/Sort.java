package com.bralevan.util;

import java.util.Arrays;

/**
 * Sorts in place, in the order that Search expects.
 */
public class Sort
  {
    /** Sorts strings into ascending order by String.compareTo. */
    public static void ascending(String[] a)
      {
        // This is the natural order that Search.binary(String[], String) assumes.
        Arrays.sort(a);
      }
  }
