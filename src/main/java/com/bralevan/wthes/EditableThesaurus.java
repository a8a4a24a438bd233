package com.bralevan.wthes;

import java.util.Enumeration;

/**
 *  The <CODE>EditableThesaurus</CODE> interface specifies the 
 *  methods of an editable thesaurus.
 *
 */


interface EditableThesaurus extends Thesaurus
  {
    /**
     *  Inserts a word or phrase into a category if necessary
     *
     *  @param name	the name of the category e.g. "Red:NN:2"
     *  @param synonym	the word or phrase to insert e.g. "butterball"
     *  @throws ThesaurusUpdateException   synonym couldn't be inserted into category
     */


    void addSynonym(String name, String synonym)
      throws ThesaurusUpdateException;

    /**
     *  Returns an enumeration of all categories
     */


    Enumeration categoryNames();

    /**
     *  Removes a synonym from a category
     *
     *  @param category	the name of the category such as "red:NN:2"
     *  @param synonym	the synonym to remove such as "winesap"
     *  @throws CategoryException category is empty after synonym deleted
     *  @throws ThesaurusUpdateException thesaurus could not be updated
     */


    void deleteSynonym(String category, String synonym)
      throws CategoryException, SynonymException, ThesaurusUpdateException;

    /**
     *  Associates an antonymous category with a category
     *
     *  @param category 		the name of the category to receive
     *					the antonym
     *  @param antonymCategoryName	the name of the antonymous category
     *  @throws ThesaurusUpdateException category could not be modified
     */


    void setCategoryAntonym(String category, String antonymCategoryName)
      throws CategoryException, ThesaurusUpdateException;

  }
