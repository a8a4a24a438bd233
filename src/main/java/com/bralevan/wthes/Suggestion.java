package com.bralevan.wthes;

/**
 * Package-private class used to track a candidate word and its score.
 **/
class Suggestion {

String word;
	int score;

/**
 * Equal by word only, score ignored; a non-Suggestion argument raises ClassCastException.
 */
public boolean equals(Object sug) {
	Suggestion suggest = (Suggestion) sug;
	return word.equals(suggest.word);
}

public int hashCode() {
	return word.hashCode();
}
}
