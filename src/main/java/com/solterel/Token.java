/*
 * Represents one hypothesis in a search over typed input. It accumulates a log probability from
 * the character LM, keyboard scores, the word LM, OOV and edit penalties, while its history
 * records emitted character ids and two LM contexts track model state. The LMs, vocab and special
 * ids are static and shared by every token, so initStaticVariables must run before any token is
 * built, since the constructor's clear() calls charLM.getEmptyContext(). Copies duplicate the
 * contexts so tokens advance independently, and compareTo sorts the highest score first.
 */
package com.solterel;

import java.util.List;

public class Token implements Comparable<Token>, CopyClearable<Token> {
  private History history = new HistoryByte();

  private double logProb = 0.0;

  private LMContext charContext = null;
  private LMContext wordContext = null;

  /**
   * Set by initStaticVariables; wordEndId stays 0 when there is no word LM.
   */
  private static int charStartId = 0;
  private static int charEndId = 0;
  private static int charSpaceId = 0;
  private static int wordEndId = 0;

  private static LM charLM = null;
  private static LM wordLM = null;
  private static Vocab vocab = null;
  
  public Token() {
    this.clear();
  }
  
  /**
   * The field initializer gives this token a fresh history, which is then filled from other. The
   * contexts are duplicated with copy() so that advancing one token leaves the other unchanged.
   */
  public Token(Token other) {
    this.logProb = other.logProb;
    this.charContext = null;
    if (other.charContext != null) this.charContext = other.charContext.copy();
    this.wordContext = null;
    if (other.wordContext != null) this.wordContext = other.wordContext.copy();
    this.history.copy(other.history, charLM);
  }
  
  public void copy(Token other) {
    this.logProb = other.logProb;
    this.charContext = null;
    if (other.charContext != null) this.charContext = other.charContext.copy();
    this.wordContext = null;
    if (other.wordContext != null) this.wordContext = other.wordContext.copy();
    this.history.copy(other.history, charLM);
  }
  
  public void clearHistory() {
    this.history.clear();
  }
  
  /**
   * Existing context objects are cleared and reused rather than replaced. charLM must be set, and
   * without a word LM the word context stays null.
   */
  public void clear() {
    this.logProb = 0.0;
    this.history.clear();
    
    if (charContext != null)
      charContext.clear();
    else
      charContext = charLM.getEmptyContext();
    
    if (wordLM != null) {
      if (wordContext != null)
        wordContext.clear();
      else
        wordContext = wordLM.getEmptyContext();
    }
  }

  /**
   * Compares histories only; two tokens with equal text may differ in score.
   */
  public boolean hasSameText(Token other) {
    return this.history.equals(other.history);
  }
  
  public void merge(Token other) {
    // Folds in only other's score through Utils.addLogProbs; its history and contexts are not
    // used.
    this.logProb = Utils.addLogProbs(this.logProb, other.logProb);
  }
  
  /**
   * Primes the contexts with text left of the cursor. Every word but the last is followed by a
   * space, as is the last when the text ends in a space, because an unfinished last word may still
   * be typed. Only finished words reach the word LM. With "the ca", the character context sees
   * t,h,e,space,c,a and the word LM sees "the".
   */
  public void initLeftContext(String leftContext) {
    String[] words = leftContext.split("\\s+");
    boolean ends_in_space = leftContext.endsWith(" ");
    
    for (int i = 0; i < words.length; i++) {
      String word = words[i];
      if (word.equals(LM.getStartString())) {
        charLM.advanceById(charContext, charStartId);
      } else if (word.equals(LM.getEndString())) {
        charLM.advanceById(charContext, charEndId);
      } else {
        for (int j = 0; j < word.length(); j++) {
          String ch = "" + word.charAt(j);
          int id = charLM.getIdFromString(ch);
          charLM.advanceById(charContext, id);
        }
        if (i < words.length-1 || ends_in_space)
          charLM.advanceById(charContext, charSpaceId);
      }
      if (wordLM != null && (i < words.length - 1 || ends_in_space)) {
        wordLM.advanceById(wordContext, wordLM.getIdFromString(word));
      }
    }
  }
  
  public void advance(Config config, int charId, double keyboardLogProb, StringBuilder sb) {
    // Adds the scaled character LM log probability plus the keyboard's log probability for this
    // character.
    logProb += config.scaling.lmScaleFactor * charLM.advanceById(charContext, charId) + keyboardLogProb;
    
    // Check for reaching a word boundary
    if (wordLM != null || vocab != null) {
      // A space or end id closes a word. History does not yet hold charId, since it is added last,
      // so getLastWord returns just the finished word.
      if (charId == charSpaceId || charId == charEndId) {
        history.getLastWord(sb, charLM);
        if (sb.length() > 0) {
          String word = sb.toString();
          // The OOV penalty applies only when it is configured below zero.
          if (vocab != null && config.penalties.oovLogProb < 0.0 && !vocab.isInVocab(word))
            logProb += config.penalties.oovLogProb;
          if (wordLM != null) {
            logProb += config.scaling.wordLmScaleFactor * wordLM.advanceById(wordContext, wordLM.getIdFromString(word));
            // An end id also closes the sentence in the word LM after the word itself.
            if (charId == charEndId)
              logProb += config.scaling.wordLmScaleFactor * wordLM.advanceById(wordContext, wordEndId);
          }          
        }
      }
    }
    
    history.add(charId, charLM);
  }
  
  /**
   * An inserted character gets no keyboard score. The space-insertion penalty replaces the general
   * one only when the character is a space.
   */
  public void advanceByInsertion(Config config, int charId, StringBuilder sb) {
    advance(config, charId, 0.0, sb);
    // A value of LOG_PROB_ZERO_COMPARE or lower disables the special space or same-adjacent
    // penalty, and the general penalty is used instead.
    if (charId == charSpaceId && config.penalties.spaceInsLogProb > Constants.LOG_PROB_ZERO_COMPARE)
      logProb += config.penalties.spaceInsLogProb;
    else
      logProb += config.penalties.insLogProb;
  }
  
  /**
   * A deletion emits nothing, so history and contexts are unchanged and only a penalty is added.
   */
  public void advanceByDeletion(Config config, boolean sameOrAdjacent) {
    if (sameOrAdjacent && config.penalties.delSameAdjacent > Constants.LOG_PROB_ZERO_COMPARE)
      logProb += config.penalties.delSameAdjacent;
    else
      logProb += config.penalties.delLogProb;
  }
  
  /**
   * Scores text right of the cursor without adding it to history. The current word is rebuilt from
   * the left partial word, the history's last word, and the right-context ids before
   * rightStartIndex, which are joined but not scored. With partial "he", history word "l", ids [l,
   * o, space, w] and start 0, "hello" is scored at the space, then "w" is scored as the final word
   * with no end id.
   */
  public void addRightContext(Config config, String leftContextPartialWord, List<Integer> rightContextIds, int rightStartIndex) {
    
    StringBuilder lastWord = new StringBuilder();
    lastWord.append(leftContextPartialWord);
    
    StringBuilder traceBack = new StringBuilder();
    history.getLastWord(traceBack, charLM);
    lastWord.append(traceBack);
    
    for (int i = 0; i < rightStartIndex; i++)
      lastWord.append(charLM.getStringFromId(rightContextIds.get(i)));
    
    for (int i = rightStartIndex; i < rightContextIds.size(); i++) {
      int charId = rightContextIds.get(i);
      logProb += config.scaling.lmScaleFactor * charLM.advanceById(charContext, charId);
      if ((wordLM != null || vocab != null) && (charId == charSpaceId || charId == charEndId)) {
        if (lastWord.length() > 0) {
          String word = lastWord.toString();
          if (vocab != null && config.penalties.oovLogProb < 0.0 && !vocab.isInVocab(word))
            logProb += config.penalties.oovLogProb;
          if (wordLM != null) {
            logProb += config.scaling.wordLmScaleFactor * wordLM.advanceById(wordContext, wordLM.getIdFromString(word));          
            if (charId == charEndId)
              logProb += config.scaling.wordLmScaleFactor * wordLM.advanceById(wordContext, wordEndId);
          }
          lastWord.setLength(0);
        }
      } else {
        lastWord.append(charLM.getStringFromId(charId));
        // The last id, if not a boundary, ends an unterminated word that still gets OOV and word
        // LM scores.
        if (i == rightContextIds.size() - 1 && (wordLM != null || vocab != null)) {
          String word = lastWord.toString();
          if (vocab != null && config.penalties.oovLogProb < 0.0 && !vocab.isInVocab(word))
            logProb += config.penalties.oovLogProb;
          if (wordLM != null)
            logProb += config.scaling.wordLmScaleFactor * wordLM.advanceById(wordContext, wordLM.getIdFromString(word));
        }
      }
    }
  }

  public void addTranspositionPenalty(Config config) {
    logProb += config.penalties.transLogProb;
  }
  
  public String toString() {
    return String.format("'%s', size %d, log prob %.2f", getGeneratedTextPlain(), getGeneratedTextSize(), logProb);
  }
  
  public double getLogProb() {
    return logProb;
  }
  
  public int getGeneratedTextSize() {
    return this.history.getSize();
  }
  
  public String getGeneratedText() {
    return this.history.getText(charLM);
  }
  
  public String getGeneratedTextPlain() {
    return this.history.getPlainText(charLM);
  }
  
  public void getLastWordIds(List<Integer> wordIds) {
    history.getLastWord(wordIds);
  }
  
  /**
   * Must run before any Token is constructed; resources.charLM must be non-null, as its ids are
   * read here.
   */
  public static void initStaticVariables(Config config, Resources resources) {
    charLM = resources.charLM;
    wordLM = resources.wordLM;
    vocab = resources.vocab;
    
    charStartId = resources.charLM.getStartId();
    charSpaceId = resources.charLM.getSpaceId();
    charEndId = resources.charLM.getEndId();
    
    if (resources.wordLM != null)
      wordEndId = resources.wordLM.getEndId();
  }

  /**
   * Reversed order: a token at -1.0 sorts before one at -3.0, so sorting puts the best first.
   */
  @Override
  public int compareTo(Token other) {
    if (other.logProb < this.logProb) return -1;
    if (other.logProb > this.logProb) return 1;
    return 0;
  }
  
  public boolean isPrefix(String reference) {
    return history.isPrefix(charLM, reference);
  }
  
  public boolean isEqual(String reference) {
    return history.isEqual(charLM, reference);
  }

  public static int getSpaceId() {
    return charSpaceId;
  }
  
  /**
   * Trims history only; the score and LM contexts keep what the removed characters added.
   */
  public void removeLastHistory(int num) {
    history.removeLast(num, charLM);
  }
  
  
  
}
