/*
 * Drives DecoderTap end to end on taps that Fixtures places at known key centres of its QWERTY
 * layout. It checks the best result, the n-best list, per-word traces, one key distribution and
 * keyboard scaling. Most tests build their own Config and Resources, switch the decoder to a
 * keyboard before decoding, and call shutdown before reading results. The last two tests run
 * DecoderTap.main on log files and search its captured output for report lines.
 */
package com.solterel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Locale;
import java.util.Random;
import org.junit.Test;

/**
 * The decoder as the programs and a host app use it.
 */
public class DecoderTapTest {

  /**
   * Builds fresh Resources and a fresh decoder on each call, so nothing carries over between
   * tests, and returns only the top result.
   */
  private static String decode(Config config, String trace) throws Exception {
    Resources resources = new Resources(config);
    DecoderTap decoder = new DecoderTap(config, resources);
    decoder.changeKeyboard(resources.getFirstKeyboardId());
    decoder.recSentence(new TraceSequenceSocket(trace));
    decoder.shutdown();
    return decoder.getResult(0);
  }

  @Test
  public void cleanTapsDecodeToTheirSentence() throws Exception {
    Config config = Fixtures.config();
    Keyboard keyboard = new Resources(config).getKeyboard("qwerty");
    // With noise 0 every tap sits on its key centre, so the seed does not change the trace.
    assertEquals("the cat sat on the mat", decode(config, Fixtures.taps(keyboard, "the cat sat on the mat", 0, new Random(1))));
  }

  // noisy taps of each sentence, decoded with the given switches; returns the failed ones
  private static String decodeNoisy(String... args) throws Exception {
    // The given switches are appended after the fixture defaults, and one decoder is reused for
    // all fifteen sentences.
    Config config = Fixtures.config(args);
    Resources resources = new Resources(config);
    DecoderTap decoder = new DecoderTap(config, resources);
    decoder.changeKeyboard("qwerty");
    // A fixed seed makes the noise the same on every run, so a failure repeats; the noise is 40
    // units on keys 100 wide and 150 tall.
    Random random = new Random(5);
    String failed = "";
    for (String sentence : Fixtures.SENTENCES) {
      decoder.recSentence(new TraceSequenceSocket(Fixtures.taps(resources.getKeyboard("qwerty"), sentence, 40, random)));
      // Each wrong recognition is appended with a trailing bar, so an empty string means every
      // sentence matched, and the assertion message lists the misses.
      if (!decoder.getResult(0).equals(sentence)) failed += decoder.getResult(0) + "|";
    }
    decoder.shutdown();
    return failed;
  }

  @Test
  public void insertionDoesNotOverwriteQueuedSubstitutions() throws Exception {
    assertEquals("", decodeNoisy("-ins", "0.001"));
  }

  @Test
  public void pooledTranspositionTokensHaveOneOwner() throws Exception {
    assertEquals("", decodeNoisy("-trans", "0.01", "-tokenPool"));
  }

  @Test
  public void transpositionUsesOnlyTheNextObservation() throws Exception {
    Config config = Fixtures.config("-trans", "0.01", "-nbest", "20");
    Resources resources = new Resources(config);
    Keyboard keyboard = resources.getKeyboard("qwerty");
    DecoderTap decoder = new DecoderTap(config, resources);
    // In the trace below, 500,525 is the spacebar centre and 350,375 the c key centre (row 2,
    // third key) of the fixture layout, between clean taps of "the" and "at".
    decoder.changeKeyboard("qwerty");
    // the space tap may not be transposed; the certain "c" tap can only be a "c"
    decoder.recSentence(new TraceSequenceSocket(Fixtures.taps(keyboard, "the", 0, new Random(1)) + "|500,525:1.0:0|350,375:1.0:1|"
        + Fixtures.taps(keyboard, "at", 0, new Random(1))));
    decoder.shutdown();
    assertEquals("the cat", decoder.getResult(0));
    // Every n-best entry, up to 20 here, is checked for a doubled space, not just the best; a
    // failing entry becomes the assertion message.
    for (int i = 0; i < decoder.getNumResults(); i++) {
      assertFalse(decoder.getResult(i), decoder.getResult(i).contains("  "));
    }
  }

  @Test
  public void transpositionsTwoTapsAheadKeepTheBeam() throws Exception {
    Config config = Fixtures.config("-trans", "0.01", "-nbest", "10");
    Keyboard keyboard = new Resources(config).getKeyboard("qwerty");
    // The taps spell "cta" and "no", so the expected sentence is reached only by swapping
    // neighbouring letters.
    assertEquals("the cat sat on the mat", decode(config, Fixtures.taps(keyboard, "the cta sat no the mat", 0, new Random(1))));
  }

  @Test
  public void beamOfZeroPrunesNothing() throws Exception {
    // the "s" tap lies nearer the "a" key; only the whole word shows it is an "s"
    Config config = Fixtures.config("-beam", "0");
    Resources resources = new Resources(config);
    DecoderTap decoder = new DecoderTap(config, resources);
    decoder.changeKeyboard("qwerty");
    // Only this word is decoded, after the given left context; the last tap, 458,74, lies about 8
    // units from the t key centre (450, 75).
    decoder.recLeftContext(new TraceSequenceSocket("158,181|78,213|458,74"), "<s> the cat ");
    decoder.shutdown();
    assertEquals("sat", decoder.getResult(0));
  }

  @Test
  public void insertionResumesAfterPinnedTaps() throws Exception {
    Config config = Fixtures.config("-ins", "0.1");
    Resources resources = new Resources(config);
    // "i" and the space are pinned; the "i" of "like" was never tapped
    String trace = "750,75:1.0:0|500,525:1.0:0|" + Fixtures.taps(resources.getKeyboard("qwerty"), "lke", 0, new Random(1));
    // The trace has five taps for the six characters of "i like": 750,75 is the i key centre and
    // 500,525 the spacebar centre.
    assertEquals("i like", decode(config, trace));
  }

  @Test
  public void certaintyFavoursTheNearestKey() throws Exception {
    Config config = Fixtures.config();
    Resources resources = new Resources(config);
    // 500,225 is the g key centre (row 1, fifth key: x = 50 + 50 + 4 x 100, y = 75 + 150), so g
    // must get the highest log probability.
    KeyHypoDistrib distrib = resources.getKeyboard("qwerty").getKeyHypoDistrib(new TraceSocket("500,225:0.9:1"), config);
    assertEquals(resources.charLM.getIdFromString("g"), distrib.getKeyIdWithMaxLogProb());
  }

  @Test
  public void scaledKeyboardKeepsItsKeySigmas() throws Exception {
    // built without sigma factors, so each key keeps the sigmas it was made with
    Keyboard keyboard = new KeyboardGaussian2D(Fixtures.keyboard(), new LMBerkeley(Fixtures.charLM()));
    Key g = keyboard.getKeyFromLabel("g");
    // Both ratios are taken at the same 20-unit offset from the key centre, and the centre is read
    // again after scaling, so they compare matching points.
    double ratio = g.getProb(g.getCenterX() + 20, g.getCenterY() + 20) / g.getProb(g.getCenterX(), g.getCenterY());
    keyboard.scaleKeyboard(new Rectangle(250, 150, 500, 300));
    assertEquals(ratio, g.getProb(g.getCenterX() + 20, g.getCenterY() + 20) / g.getProb(g.getCenterX(), g.getCenterY()), 1e-12);
  }

  @Test
  public void pooledSplitOnSpaceKeepsTheTraces() throws Exception {
    Config config = Fixtures.config("-tokenPool", "-splitOnSpace");
    Resources resources = new Resources(config);
    DecoderTap decoder = new DecoderTap(config, resources);
    decoder.changeKeyboard("qwerty");
    decoder.recSentence(new TraceSequenceSocket(Fixtures.taps(resources.getKeyboard("qwerty"), "the cat", 0, new Random(1))));
    decoder.shutdown();
    // The two lines hold t (450, 75), h (600, 225) and e (250, 75), then c (350, 375), a (100,
    // 225) and t: one TRACE line per word, without the space tap between them.
    assertEquals("TRACE: 450.0,75.0,0,0|600.0,225.0,0,0|250.0,75.0,0,0\nTRACE: 350.0,375.0,0,0|100.0,225.0,0,0|450.0,75.0,0,0",
        decoder.getTraceSplitOnSpace(0));
  }

  @Test
  public void programReportsAccuracyAcrossAKeyboardChange() throws Exception {
    Config config = Fixtures.config();
    Resources resources = new Resources(config);
    // The same layout moved 1000 units to the right, so none of its key centres match qwerty's.
    String shifted = Fixtures.file("shifted.txt", Fixtures.keyboardText("shifted", 1000));
    // Fixtures.log numbers its entries from s0 on every call, so the second log's id is renamed to
    // s1 to keep the two entries apart.
    String log = Fixtures.file("change.log", Fixtures.log(resources.getKeyboard("qwerty"), "the cat sat on the mat")
        + "KEYBOARD CHANGE: shifted\n" + Fixtures.log(new KeyboardGaussian2D(shifted, resources.charLM), "we ran to the lake").replace("s0", "s1"));
    String out = Fixtures.capture(() -> DecoderTap.main(new String[] {"-lm", Fixtures.charLM(), "-keyboard", Fixtures.keyboard(),
        "-keyboard", shifted, "-in", log, "-beam", "10", "-spacebar", "-vocab", Fixtures.vocab(), "-wordLM", Fixtures.wordLM()}));
    // The log carries a KEYBOARD CHANGE line between its two entries, and the output must echo it.
    assertTrue(out, out.contains("KEYBOARD CHANGE: shifted\n"));
    assertTrue(out, out.contains("REC : the cat sat on the mat\nCER 0.00 WER 0.00"));
    assertTrue(out, out.contains("REC : we ran to the lake\nCER 0.00 WER 0.00"));
    // Both sentences decode with no errors, so the summary counts 2 entries with a zero-width
    // interval.
    assertTrue(out, out.contains("Entries           :          2\nCER 95%           :       0.00 [0.00, 0.00]"));
    assertTrue(out, out.contains("Word position acc : 1.000 1.000 1.000 1.000 1.000 1.000"));
    assertTrue(out, out.contains("No OOV                      :  0.0000 [ 0.0000,  0.0000] N=2"));
    assertTrue(out, out.contains("max log prob ["));
  }

  @Test
  public void programDecodesPhysicalLogsWithTheFirstKeyboard() throws Exception {
    StringBuilder keys = new StringBuilder("# TYPE: Physical\n# ID: physical\n");
    // Each line gives the letter, code 29 plus its alphabet index, then 100 times that index, so a
    // to z get codes 29 to 54; the space key uses code 62.
    for (char c = 'a'; c <= 'z'; c++) keys.append(String.format("%c;%d;%d;0;100;150\n", c, 29 + c - 'a', 100 * (c - 'a')));
    keys.append("<sp>;62;1300;200;500;150\n");
    StringBuilder events = new StringBuilder();
    // Each character becomes its key code followed by ":d:0~", one entry per key press, the spaces
    // included.
    for (char c : "i like the cat".toCharArray()) events.append(c == ' ' ? 62 : 29 + c - 'a').append(":d:0~");
    String log = Fixtures.file("physical.log", "ID: p0\nREF: i like the cat\nTRACE: " + events + "\n");
    String[] args = {"-lm", Fixtures.charLM(), "-keyboard", Fixtures.file("physical.txt", keys.toString()), "-in", log, "-physical", "-beam",
        "10", "-spacebar"};
    String out = Fixtures.capture(() -> DecoderTap.main(args));
    assertTrue(out, out.contains("REC : i like the cat\nCER 0.00"));

    // where the decimal separator is a comma, key presses still become touches, two-word chunks
    // still get their space tap, and tuned parameters still load
    Keyboard qwerty = new Resources(Fixtures.config()).getKeyboard("qwerty");
    String words = Fixtures.file("german.log", "ID: w0\nREF: i like\nTRACE: " + Fixtures.taps(qwerty, "i", 0, new Random(1))
        + "\nTRACE: " + Fixtures.taps(qwerty, "like", 0, new Random(1)) + "\n");
    Locale old = Locale.getDefault();
    // Under this locale String.format writes decimal commas; the words log was built above, before
    // the switch, so its taps keep decimal points.
    Locale.setDefault(Locale.GERMANY);
    try {
      // The same physical run as above, now parsed under the changed locale.
      out = Fixtures.capture(() -> DecoderTap.main(args));
      assertTrue(out, out.contains("REC : i like the cat\n"));
      out = Fixtures.capture(() -> DecoderTap.main(new String[] {"-lm", Fixtures.charLM(), "-keyboard", Fixtures.keyboard(), "-in", words,
          "-word", "2", "-beam", "10", "-spacebar"}));
      assertTrue(out, out.contains("REC : i like\n"));
      // The tuning values come from a config made under the German locale and must load back into
      // a new Config.
      String params = Fixtures.file("german.param", Fixtures.config("-ins", "0.5").getTuningValues());
      assertTrue(new Config().loadTuningParams(params));
    } finally {
      // The locale is restored in finally, so a failed assertion cannot leave later tests running
      // under it.
      Locale.setDefault(old);
    }
  }
}
