package com.bralevan.util;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A set of strings kept in ascending order, each held once.
 */
public class SortedSet
  {
    private Vector elements=new Vector();

    /** Adds a string in its place, unless it is already held. */
    public void addElement(String s)
      {
        int i=Search.binary(elements, s);
        // A miss returns -(insertion point)-1, so -3 inserts at 2. A match leaves the set as it
        // is.
        if (i<0)
          elements.insertElementAt(s, -i-1);
      }

    /** Enumerates the strings in ascending order. */
    public Enumeration elements()
      {
        return elements.elements();
      }
  }
