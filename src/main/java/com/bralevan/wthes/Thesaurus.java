package com.bralevan.wthes;

import java.util.Enumeration;

/** Interface for interrogating a thesaurus-like object.
*/
public
interface Thesaurus
{
  /** List the category names. If a prefix is specified,
      list only names beginning with the prefix.
  */
  Enumeration categoryNames(String prefix);

  /** Return the name of the category having the opposite
      sense, if any.  If the category is not defined,
      null is returned.
  */
  String getCategoryAntonym(String cat);

  /** Add suggestions similar to the given key to a set.

      @param key The key that was being sought
      @param cmp The comparator used to judge similarity
      @param suggestions The set to which suggestions are added
  */
  void getSuggestions(String key, WordComparator cmp, SuggestionSet suggestions);

  /** List the synonyms in a category. */
  Enumeration synonyms(String cat);
}
