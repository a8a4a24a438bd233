package com.bralevan.wthes;

/**
 * This interface allows pluggable algorithms for searching an alphabetical
 * list of words for a match to a given target word using just an input-word
 * and target-word pair.
 **/
public interface WordComparator {

   /**
    * MAX_SCORE represents the maximum value of a compare method result.
    **/
   public static final int MAX_SCORE = 100;
   

   /**
    * compare compares two words, typically a whole word being used as a
    * reference against a target word such as a misspelt word.  The result is
    * an accumulated score representing how well the two words match.
    *
    * The algorithm used to compare the two words depends on the
    * implementation of this class.
    *
    * This algorithm is used when looking for a list of target words which
    * have best matched a given reference word.
    *
    * For consistent results, a WordComparator should return a value between
    * 0 and MAX_SCORE, inclusive.
    *
    * @param inputWord A string containing a reference word, no spaces.
    * @param targetWord A candidate match for the inputWord.
    *
    * @return The level of match between the input word and target word.
    **/
   public int compare (String inputWord, String targetWord) ;

}
