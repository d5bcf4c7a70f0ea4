package com.solterel;

/**
 * A vocabulary: the set of words that count as in-vocabulary.
 */
public interface Vocab {
  /**
   * Takes one word as it stands; no trimming or case folding is done here.
   */
  boolean isInVocab(String word);

  /**
   * Distinct words; a word listed twice counts once.
   */
  int getSize();
}
