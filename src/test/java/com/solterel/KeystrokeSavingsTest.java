/*
 * Tests word completion over the fixture vocabulary held in a vocabulary trie. One test runs
 * KeystrokeSavings.main on a word-by-word log. The others use a decoder's progressive and
 * left-context completions, read back through completions, which also checks each completion's log
 * probability.
 */
package com.solterel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import org.junit.Test;

public class KeystrokeSavingsTest {

  @Test
  public void cleanTapsOfVocabularyWordsSaveKeystrokes() throws Exception {
    Keyboard keyboard = new Resources(Fixtures.config()).getKeyboard("qwerty");
    StringBuilder log = new StringBuilder("ID: w0\nREF: the cat sat on the mat\n");
    // The reference gets one TRACE line per word, each of clean taps with no space tap.
    for (String word : "the cat sat on the mat".split(" "))
      log.append("TRACE: ").append(Fixtures.taps(keyboard, word, 0, new Random(1))).append("\n");
    String out = Fixtures.capture(() -> KeystrokeSavings.main(new String[] {"-lm", Fixtures.charLM(), "-keyboard", Fixtures.keyboard(),
        "-in", Fixtures.file("words.log", log.toString()), "-word", "1", "-vocab", Fixtures.vocab(), "-vocabTrie",
        "-beam", "10", "-spacebar", "-debug", "1"}));
    assertTrue(out, out.contains("No match   (%)    :       0.00"));
    // The average is read after main returns, from KeystrokeSavings' static state.
    assertTrue(out, KeystrokeSavings.getAvgKS() > 0);
  }

  private static DecoderTap decoder(Config config, Resources resources) {
    DecoderTap decoder = new DecoderTap(config, resources);
    decoder.changeKeyboard("qwerty");
    return decoder;
  }

  private static List<String> completions(Decoder decoder) {
    List<String> result = new ArrayList<String>();
    for (int i = 0; i < decoder.getNumWordCompletions(); i++) {
      // A log probability of 0 or more would mean a completion of probability one or more.
      assertTrue(decoder.getWordCompletionLogProb(i) < 0);
      result.add(decoder.getWordCompletion(i));
    }
    return result;
  }

  @Test
  public void progressiveCompletionsLeaveTheLastResults() throws Exception {
    Config config = Fixtures.config("-vocab", Fixtures.vocab(), "-vocabTrie", "-nbest", "3", "-threads", "2");
    Resources resources = new Resources(config);
    Decoder decoder = decoder(config, resources);
    TraceSequence taps = new TraceSequenceSocket(Fixtures.taps(resources.getKeyboard("qwerty"), "cat", 0, new Random(1)));
    decoder.resetProgressive();
    for (int i = 0; i < 2; i++) {
      // getSubset(i, 1) for i = 0 and then 1 feeds the taps of "cat" step by step, with a
      // completion update after each.
      decoder.recProgressiveFullContext(taps.getSubset(i, 1), "<s> the ", "");
      decoder.updateWordCompletions(" ");
    }
    assertTrue(completions(decoder).toString(), completions(decoder).contains("cat"));
    String best = decoder.getResult(0);
    double bestLogProb = decoder.getResultLogProb(0);
    // A second update must leave the best result "ca" and its log probability exactly as they
    // were.
    decoder.updateWordCompletions(" ");
    assertEquals("ca", best);
    assertEquals(best, decoder.getResult(0));
    assertEquals(bestLogProb, decoder.getResultLogProb(0), 0);
    // The third tap continues from those unchanged results to reach "cat".
    decoder.recProgressiveFullContext(taps.getSubset(2, 1), "<s> the ", "");
    assertEquals("cat", decoder.getResult(0));
    decoder.shutdown();
  }

  @Test
  public void completionsFromALeftContext() throws Exception {
    Config config = Fixtures.config("-vocab", Fixtures.vocab(), "-vocabTrie", "-nbest", "5");
    Resources resources = new Resources(config);
    Decoder decoder = decoder(config, resources);
    decoder.recWordCompletionsLeftContext(new TraceSequenceSocket(Fixtures.taps(resources.getKeyboard("qwerty"), "pa", 0, new Random(1))), "<s> the ");
    // Of the vocabulary words only "park" starts with "pa", so the best result is already
    // completed to it.
    assertEquals("park", decoder.getResult(0));
    decoder.updateWordCompletions(" ");
    List<String> completions = completions(decoder);
    assertEquals("park", completions.get(0));
    for (String completion : completions) {
      String[] words = completion.split(" ");
      // Only the last word is checked, since a completion may carry the words before it.
      assertTrue(completion, resources.vocab.isInVocab(words[words.length - 1]));
    }
    // with no results held, completions start from a fresh token: the likeliest whole words
    decoder.resetProgressive();
    decoder.updateWordCompletions(" ");
    // Five matches the -nbest 5 of this config.
    assertEquals(5, completions(decoder).size());
    decoder.shutdown();
  }
}
