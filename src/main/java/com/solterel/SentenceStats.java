/*
 * Command-line tool that reads lines from standard input and prints one tab-separated row of
 * statistics per sentence. A line is either a bare sentence or tab-separated columns whose last
 * column is the sentence and whose first is an id. Each row gives word count, OOV count and
 * percent against the vocab, the count of words found in an optional bad-word list, and the word
 * LM per-word and maximum values with their negated log10. The word LM and vocab files must exist.
 * The bad list is optional, and -unique skips repeats of the same raw sentence.
 */
package com.solterel;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;
import java.util.Set;

public class SentenceStats {
  
  public static void main(String[] args) {
    String wordLMFilename = "";
    String vocabFilename = "";
    String badFilename = "";
    boolean unique = false;
    boolean norm = false;
    
    // Fewer than two arguments prints usage and exits, so a lone switch never runs.
    if (args.length < 2) {
      System.out.println("SentenceStats");
      System.out.printf("  -wordLM           <word LM filename>             [%s]\n", wordLMFilename);
      System.out.printf("  -vocab            <vocab filename>               [%s]\n", vocabFilename);
      System.out.printf("  -badVocab         <bad words filename>           [%s]\n", badFilename);
      System.out.printf("  -unique           (output only unique sentences) [%b]\n", unique);
      System.out.printf("  -norm             (lowercase, remove punctuation)[%b]\n", norm);
      System.out.printf("\nReads from standard input, writes to standard output\n");
      return;
    }
    
    for (int i = 0; i < args.length; i++) {
      String param = "";
      String nextParam = "";
      param = args[i];
      // The last argument has no follower, so a trailing "-vocab" sets an empty name and fails the
      // existence check below. Unrecognised arguments are ignored, and i++ skips a consumed value.
      if (i < args.length - 1) nextParam = args[i+1];
      if (Utils.isSwitch(param, "-wordLM")) { wordLMFilename = nextParam; i++; }
      else if (Utils.isSwitch(param, "-vocab")) { vocabFilename = nextParam; i++; }
      else if (Utils.isSwitch(param, "-badVocab")) { badFilename = nextParam; i++; }
      else if (Utils.isSwitch(param, "-unique")) { unique = true; }
      else if (Utils.isSwitch(param, "-norm")) { norm = true; }
    }
    
    if (wordLMFilename.length() == 0 || !(new File(wordLMFilename)).exists()) {
      System.out.printf("ERROR: word LM '%s' does not exist!\n", wordLMFilename);
      return;
    }
    
    if (vocabFilename.length() == 0 || !(new File(vocabFilename)).exists()) {
      System.out.printf("ERROR: vocab '%s' does not exist!\n", vocabFilename);
      return;
    }
    
    if (badFilename.length() > 0 && !(new File(badFilename)).exists()) {
      System.out.printf("ERROR: bad vocab file '%s' does not exist!\n", badFilename);
      return;
    }
    
    // Holds raw sentences, before normalisation, so "Hi." and "hi" count as different under
    // -unique.
    Set<String> seen = new HashSet<String>();
    
    // load the word LM
    LM wordLM = new LMBerkeley(wordLMFilename);
    if (wordLM == null) {
      System.out.printf("ERROR: failed to load word LM!\n");
      return;
    }

    // load the vocab file
    Vocab vocab = null;
    try {
      vocab = new VocabHash(vocabFilename);
    } catch (IOException e) {
      e.printStackTrace();
      System.out.printf("ERROR: failed to load vocab!\n");
      return;
    }
    
    // load the bad vocab file
    Vocab badVocab = null;
    if (badFilename.length() > 0) {
      try {
        badVocab = new VocabHash(badFilename);
      } catch (IOException e) {
        e.printStackTrace();
        System.out.printf("ERROR: failed to load bad vocab!\n");
        return;
      }
    }
    
    // read sentences from stdin, write to stdout
    Scanner scanner = new Scanner(System.in);
    while (scanner.hasNextLine()) {
      String line = scanner.nextLine();
      // "123\tHello" gives sentence "Hello" and id "123"; a line without a tab is all sentence.
      // split drops trailing empty columns, so "123\t" yields sentence "123" with no id, and an
      // empty line is skipped.
      String cols[] = line.split("\\t");
      String sentence = cols[cols.length-1];
      String tweetID = "";
      if (cols.length > 1) tweetID = cols[0];
      if (sentence.length() > 0) {
        if (!unique || !seen.contains(sentence)) {
          String norm_sentence = sentence;
          if (norm) {
            // lowercase everything, delete the commas, and then remove any '!', '.' or '?' at the end of the sentence
            norm_sentence = norm_sentence.toLowerCase();
            norm_sentence = norm_sentence.replace(",", "");
            // Only one trailing mark is removed: "Yes!!" becomes "yes!". A sentence of commas alone
            // is empty here and keeps no mark to remove.
            char last = norm_sentence.length() > 0 ? norm_sentence.charAt(norm_sentence.length() - 1) : ' ';
            if (last == '!' || last == '.' || last == '?') norm_sentence = norm_sentence.substring(0, norm_sentence.length() - 1);
          }
          
          LM.PerplexityStats stats = wordLM.getPerplexityStats(norm_sentence);
          // Negated log10: an averagePerWord of 0.01 prints as 2.00.
          double perWordLogProb = -Math.log10(stats.averagePerWord);
          double maxWordLogProb = -Math.log10(stats.maxWord);
          int wordCount = Metrics.computeNumWords(norm_sentence);
          int OOVCount = Metrics.computeOOVCount(norm_sentence, vocab);
          // A sentence with no words has no OOVs, 0%.
          double OOVPercent = wordCount > 0 ? (double) OOVCount / (double) wordCount * 100.0 : 0.0;
          int badCount = 0;
          if (badVocab != null) badCount = Metrics.computeInVocabCount(norm_sentence, badVocab);
          List<String> OOVWords = Metrics.getOOVWords(norm_sentence, vocab);
          String OOVList = "";
          for (String s : OOVWords) {
            if (OOVList.length() > 0) OOVList += " ";
            OOVList += s;
          }
          // Columns: words, OOVs, OOV %, bad words, average, its log, max, its log, raw sentence,
          // space-joined OOV words, then the id if present. Statistics come from the normalised
          // text, but the original sentence is printed.
          System.out.printf("%d\t%d\t%.2f\t%d\t%.2f\t%.2f\t%.2f\t%.2f\t%s\t%s",
            wordCount, OOVCount, OOVPercent, badCount, stats.averagePerWord, perWordLogProb, stats.maxWord, maxWordLogProb,
            sentence, OOVList);
          if (tweetID.length() > 0) System.out.printf("\t%s", tweetID);
          System.out.printf("\n");
          // Recorded only after printing, so the first occurrence is always output.
          if (unique) seen.add(sentence);
        }
      }
    }
    scanner.close();
  }
}
