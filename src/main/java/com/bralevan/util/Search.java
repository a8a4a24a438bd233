package com.bralevan.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/**
 * Binary search over sorted arrays and vectors. Each form returns the
 * index of a match, or a negative number when there is none.
 */
public class Search
  {
    /** The order of com.bralevan.util.Comparable objects. */
    private static final Comparator order=new Comparator()
      {
        public int compare(Object a, Object b)
          {
            // Lets the library search order by this package's Comparable rather than
            // java.lang.Comparable.
            return ((Comparable)a).compareTo((Comparable)b);
          }
      };

    /**
     * Finds <CODE>key</CODE> in an array sorted by compareTo.
     */
    public static int binary(Comparable[] a, Comparable key)
      {
        // The array must be sorted by the same compareTo, or the result is undefined. With equal
        // elements any one of them may be found.
        return Arrays.binarySearch(a, key, order);
      }

    /**
     * Finds <CODE>key</CODE> in a vector of strings in ascending order.
     * A miss returns -(insertion point) - 1.
     */
    public static int binary(Vector v, String key)
      {
        // The vector must hold only Strings in natural order.
        return Collections.binarySearch(v, key);
      }

    /**
     * Finds <CODE>key</CODE> in an array of strings in ascending order.
     */
    public static int binary(String[] a, String key)
      {
        return Arrays.binarySearch(a, key);
      }
  }
