package com.bralevan.wthes;

/**
 * This class represents an error that occurred during a thesaurus update.
 **/
public class ThesaurusUpdateException extends Exception {
    /**
     * ThesaurusUpdateException - this constructor makes a new
     * ThesaurusUpdateException with an exception message.
     **/
    public ThesaurusUpdateException (String message) {
        // Message is passed to Exception for later retrieval with getMessage.
        super (message);
    }

    /**
     * Leaves the message null.
     */
    public ThesaurusUpdateException () {
        super ();
    }

}
