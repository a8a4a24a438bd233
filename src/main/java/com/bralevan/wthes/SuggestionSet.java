package com.bralevan.wthes;

import java.util.Enumeration;
import java.util.Vector;

/**
 *  The <CODE>SuggestionSet</CODE> keeps the best scoring words offered
 *  to it, at most as many as its size, best first.  A word offered
 *  again is kept once, with its best score.
 */
public class SuggestionSet
  {
    private int size;
    /** Suggestions in descending order of score. */
    private Vector suggestions=new Vector();

    public SuggestionSet(int size)
      {
        this.size=size;
      }

    /**
     * Among equal scores the word offered first stays ahead.
     */
    public void add(String word, int score)
      {
        Suggestion sug=new Suggestion();
        sug.word=word;
        sug.score=score;

        int old=suggestions.indexOf(sug);
        if (old>=0)
          {
            // An equal or lower repeat changes nothing, so the word keeps its place among ties.
            if (((Suggestion)suggestions.elementAt(old)).score>=score)
              return;
            // The old entry goes before the new place is sought, so the word is never held twice.
            suggestions.removeElementAt(old);
          }

        int i=0;
        // ">=" puts the new word after equal scores, so the earlier one stays ahead.
        while (i<suggestions.size() &&
               ((Suggestion)suggestions.elementAt(i)).score>=score)
          i++;
        // A place at or past size would drop at once, and size 0 keeps nothing.
        if (i<size)
          {
            suggestions.insertElementAt(sug, i);
            // With size 2 holding scores 20 and 10, adding 15 inserts at 1 and drops 10.
            if (suggestions.size()>size)
              suggestions.removeElementAt(size);
          }
      }

    /** Enumerates the kept words, best first. */
    public Enumeration words()
      {
        Vector words=new Vector(suggestions.size());
        for (int i=0; i<suggestions.size(); i++)
          words.addElement(((Suggestion)suggestions.elementAt(i)).word);
        return words.elements();
      }
  }
