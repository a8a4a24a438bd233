/*
 * One thesaurus category: its name, an antonym category name, and keyword indexes, ordered by
 * name.
 */
package com.bralevan.wthes;

import com.bralevan.util.Comparable;

class CCategory implements Comparable
  {
    String name;
    String antonymCategoryName;
    int[] synonyms;

    public int compareTo(Comparable o)
      {
        CCategory other=(CCategory)o;
	return name.compareTo(other.name);
      }
  }
