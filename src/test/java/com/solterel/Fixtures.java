/*
 * Builds every input the tests need from the fifteen sentences in SENTENCES: a character 5-gram
 * LM, a word trigram LM, a sorted vocabulary, QWERTY keyboard files and tap traces placed at key
 * centres. Generated files live in one temporary directory created on first use. The LM paths are
 * cached in static fields, so each LM is built at most once per run. config puts the LM, keyboard,
 * beam 10 and spacebar switches first and appends each test's own, and capture returns what a
 * program prints.
 */
package com.solterel;

import edu.berkeley.nlp.lm.io.MakeKneserNeyArpaFromText;
import edu.berkeley.nlp.lm.io.MakeLmBinaryFromArpa;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.TreeSet;

/**
 * Test inputs made from a few sentences: LMs built with Berkeley LM's own tools, a QWERTY
 * keyboard file, a vocabulary, and taps placed on the keys of the text they spell.
 */
public class Fixtures {
  /**
   * Every word a test decodes or completes must occur here, since the LMs and the vocabulary hold
   * only these sentences.
   */
  static final String[] SENTENCES = {
    "the cat sat on the mat", "i like the cat", "the dog ran to the park", "we like to read a book",
    "she sat on the bench", "a cat and a dog ran home", "i read the book at home",
    "the park is near the lake", "we ran to the lake", "she likes the red hat", "the dog sat near the cat",
    "i like to run in the park", "a red book is on the mat", "we sat at home and read", "the cat ran to the dog",
  };

  private static File dir = null;
  private static String charLM = null;
  private static String wordLM = null;

  static File dir() throws IOException {
    // The directory is created on the first call only, so every file of a run lands in the same
    // place.
    if (dir == null) dir = Files.createTempDirectory("solterel").toFile();
    return dir;
  }

  static String file(String name, String contents) throws IOException {
    File f = new File(dir(), name);
    // Files.write replaces an existing file, so a fixed name such as qwerty.txt is rewritten on
    // every call.
    Files.write(f.toPath(), contents.getBytes("UTF-8"));
    return f.getPath();
  }

  // text (one sentence a line) -> ARPA -> context-encoded binary, with the library's tools
  private static String buildLM(String name, String text, int order) throws IOException {
    String in = file(name + ".txt", text);
    String arpa = new File(dir(), name + ".arpa").getPath();
    String bin = new File(dir(), name + ".bin").getPath();
    MakeKneserNeyArpaFromText.main(new String[] {"" + order, arpa, in});
    MakeLmBinaryFromArpa.main(new String[] {"-e", arpa, bin});
    return bin;
  }

  static String charLM() throws IOException {
    if (charLM == null) {
      StringBuilder sb = new StringBuilder();
      for (String s : SENTENCES) {
        // Characters are separated by spaces and a space becomes <sp>, so "i like" is written "i
        // <sp> l i k e" and each character is one LM token.
        for (int i = 0; i < s.length(); i++) sb.append(i > 0 ? " " : "").append(s.charAt(i) == ' ' ? "<sp>" : "" + s.charAt(i));
        sb.append("\n");
      }
      charLM = buildLM("char", sb.toString(), 5);
    }
    return charLM;
  }

  static String wordLM() throws IOException {
    // The word LM is a trigram over the sentences as written, one a line.
    if (wordLM == null) wordLM = buildLM("word", String.join("\n", SENTENCES) + "\n", 3);
    return wordLM;
  }

  static String vocab() throws IOException {
    TreeSet<String> words = new TreeSet<String>();
    // The TreeSet drops repeated words and sorts the rest, so the vocabulary file lists each word
    // once, in order.
    for (String s : SENTENCES) for (String w : s.split(" ")) words.add(w);
    return file("vocab.txt", String.join("\n", words) + "\n");
  }

  // keys 100 wide and 150 tall, rows offset by half a key, the spacebar below
  static String keyboardText(String id, double offsetX) {
    String[] rows = {"qwertyuiop", "asdfghjkl", "zxcvbnm"};
    StringBuilder sb = new StringBuilder("# TYPE: Gaussian2D\n# ID: " + id + "\n");
    for (int r = 0; r < rows.length; r++) {
      for (int i = 0; i < rows[r].length(); i++)
        sb.append(String.format("%c;%.0f;%d;100;150 ", rows[r].charAt(i), offsetX + 50 + 50 * r + 100 * i, 75 + 150 * r));
      sb.append("\n");
    }
    // The spacebar is 500 wide and centred at x = offsetX + 500, y = 525.
    return sb.append(String.format("<sp>;%.0f;525;500;150\n", offsetX + 500)).toString();
  }

  static String keyboard() throws IOException {
    return file("qwerty.txt", keyboardText("qwerty", 0));
  }

  static Config config(String... args) throws IOException {
    // The caller's switches are appended after these defaults rather than replacing them.
    List<String> all = new ArrayList<String>(List.of("-lm", charLM(), "-keyboard", keyboard(), "-beam", "10", "-spacebar"));
    all.addAll(List.of(args));
    Config config = new Config();
    config.parseCommandLine(all.toArray(new String[0]));
    return config;
  }

  // one tap a character at its key centre plus Gaussian noise, as "x,y|x,y|..."
  static String taps(Keyboard keyboard, String text, double noise, Random random) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < text.length(); i++) {
      String label = text.charAt(i) == ' ' ? "<sp>" : "" + text.charAt(i);
      // Two Gaussians are drawn per character even when noise is 0, which keeps the random stream
      // in step. %.1f uses the default locale, so traces are built before any locale change.
      sb.append(i > 0 ? "|" : "").append(String.format("%.1f,%.1f",
          keyboard.getKeyCenterXFromLabel(label) + random.nextGaussian() * noise,
          keyboard.getKeyCenterYFromLabel(label) + random.nextGaussian() * noise));
    }
    return sb.toString();
  }

  // a sentence-at-a-time log of clean taps
  static String log(Keyboard keyboard, String... sentences) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < sentences.length; i++)
      sb.append("ID: s" + i + "\nREF: " + sentences[i] + "\nTRACE: " + taps(keyboard, sentences[i], 0, new Random(i)) + "\n\n");
    return sb.toString();
  }

  /**
   * Lets capture take lambdas that throw checked exceptions.
   */
  interface Body {
    void run() throws Exception;
  }

  // what body prints on standard output
  static String capture(Body body) throws Exception {
    PrintStream old = System.out;
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    // Autoflush keeps the bytes complete, and UTF-8 matches the decoding of the result.
    System.setOut(new PrintStream(bytes, true, "UTF-8"));
    try {
      body.run();
    } finally {
      // System.out is restored in finally even when body throws, so later tests print normally.
      System.setOut(old);
    }
    return bytes.toString("UTF-8");
  }
}
