import com.bralevan.wthes.TextThesaurus;
import com.bralevan.wthes.Thesaurus;
import com.bralevan.wthes.ThesaurusSession;
import com.bralevan.wthes.WordComparator;

import java.util.Enumeration;

/**
 * Opens a thesaurus text file and prints a category's synonyms, its
 * antonym category and the five best suggestions for a word.
 *
 * Usage: ThesaurusExample file category word
 */
public class ThesaurusExample
{
    /**
     * Scores two words by the letters they share, in any order:
     * MAX_SCORE for the same letters, 0 for none in common.
     */
    static class LetterComparator implements WordComparator
    {
        /**
         * Each letter of targetWord can match only once, so "aa" against "a" shares one letter,
         * not two.
         */
        public int compare(String inputWord, String targetWord)
        {
            StringBuffer rest = new StringBuffer(targetWord);
            int common = 0;
            for (int i = 0; i < inputWord.length(); i++)
            {
                int at = rest.toString().indexOf(inputWord.charAt(i));
                if (at >= 0)
                {
                    common++;
                    // Removing the matched letter stops a later repeat in inputWord from matching
                    // it again.
                    rest.deleteCharAt(at);
                }
            }
            // Twice the shared letters over both lengths, e.g. "sing" against "singer" gives
            // MAX_SCORE*8/10. Two empty words divide by zero.
            return MAX_SCORE * 2 * common / (inputWord.length() + targetWord.length());
        }
    }

    public static void main(String[] args) throws Exception
    {
        if (args.length != 3)
        {
            System.err.println("usage: ThesaurusExample file category word");
            // Exits before args is indexed, which a shorter list would fail on.
            System.exit(2);
        }
        ThesaurusSession session = new ThesaurusSession();
        session.setThesauri(new Thesaurus[] { new TextThesaurus(args[0]) });

        print("Synonyms of " + args[1] + ":", session.synonyms(args[1]));
        System.out.println("Antonym of " + args[1] + ": " + session.getCategoryAntonym(args[1]));
        print("Suggestions for " + args[2] + ":",
              session.getSuggestions(args[2], new LetterComparator(), 5));
    }

    static void print(String title, Enumeration words)
    {
        StringBuffer line = new StringBuffer(title);
        String sep = " ";
        while (words.hasMoreElements())
        {
            line.append(sep).append(words.nextElement());
            // The first word follows the title after a space, and later words follow "; ".
            sep = "; ";
        }
        System.out.println(line);
    }
}
