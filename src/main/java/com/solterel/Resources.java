/*
 * Holds the character LM, word LM, vocabulary and keyboards that other code reads, loaded from
 * configured file names, from streams, or shared with another instance. The constructors fill
 * charLM, wordLM and vocab in that order, because keyboards and a trie vocabulary are built with
 * charLM. Keyboards sit in a map by id, and firstKeyboardId remembers a default one. When a source
 * is missing or unreadable, the constructors print a message and leave the field null instead of
 * throwing, so callers check for null, for instance through isCharLMLoaded.
 */
package com.solterel;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class Resources {
  /**
   * Null when the character LM could not be loaded; getCharIdsUntilSpaceOrEndWord needs it
   * non-null.
   */
  public LM charLM = null;
  public LM wordLM = null;
  public Vocab vocab = null;
  
  /**
   * Keyed by each keyboard's own getId(). put replaces an earlier keyboard with the same id,
   * except in addEmptyKeyboard, which refuses a duplicate.
   */
  public HashMap<String, Keyboard> keyboards = new HashMap<String, Keyboard>();

  /**
   * Set by loadKeyboards only when the first configured file loads, and by addEmptyKeyboard only
   * while still null; addKeyboard never sets it.
   */
  private String firstKeyboardId = null;
  
  /**
   * Shares the other instance's model and vocab objects, then builds its own keyboards from config
   * against that shared charLM, with the debug timing lines suppressed.
   */
  public Resources(Config config, Resources other) {
    this.charLM = other.charLM;
    this.wordLM = other.wordLM;
    this.vocab = other.vocab;
    loadKeyboards(config, true);
  }
  
  /**
   * No keyboards are loaded here, so they must be added afterwards with addKeyboard or
   * addEmptyKeyboard. The gzipped flag applies to all three streams alike.
   */
  public Resources(Config config, InputStream streamCharLM, InputStream streamWordLM,
      InputStream streamVocab, boolean gzipped, boolean vocabIsSerialized) {
    
    Timer timer = new Timer();
    
    if (streamCharLM != null) {
      timer.reset();
      this.charLM = new LMBerkeley(streamCharLM, gzipped, config.performance.getCacheBits());
      if (config.options.getDebugLevel() > 0)
        System.out.printf("Loaded character LM from stream, %.3fs\n", timer.getElapsedSeconds());
    } else {
      // Only a missing character LM is reported as an error; the word LM and vocab are optional
      // and stay null quietly.
      System.out.printf("ERROR: failed to load character LM from stream!\n");
      this.charLM = null;
    }
    
    if (streamWordLM != null) {
      timer.reset();
      this.wordLM = new LMBerkeley(streamWordLM, gzipped, config.performance.getCacheBits());
      if (config.options.getDebugLevel() > 0)
        System.out.printf("Loaded word LM from stream, %.3fs\n", timer.getElapsedSeconds());
    } else {
      this.wordLM = null;
    }

    if (streamVocab != null) {
      timer.reset();
      try {
        if (vocabIsSerialized) {
          try {
            // A trie vocabulary needs the character LM, so without charLM the hash form is read
            // even when a trie is configured.
            if (config.language.getVocabTrie() && charLM != null) {
              this.vocab = VocabTrie.deserializeFromStream(streamVocab, gzipped, charLM);
            } else {
              this.vocab = VocabHash.deserializeFromStream(streamVocab, gzipped);
            }
          } catch (ClassNotFoundException e) {
            // handled below as a failed read: a warning, and no vocab
            throw new IOException(e);
          }
        } else {
          this.vocab = new VocabHash(streamVocab, gzipped);
        }
        if (config.options.getDebugLevel() > 0) System.out.printf("Loaded vocab from stream, %.3fs\n", timer.getElapsedSeconds());
      } catch (IOException e) {
        System.out.println("WARNING: failed to load vocab from stream!");
        this.vocab = null;
      }
    } else {
      this.vocab = null;
    }
  }
  
  /**
   * Loads in a fixed order: character LM, word LM, keyboards, vocab. Keyboards and a trie vocab
   * take charLM, so they come after it.
   */
  public Resources(Config config) {
    Timer timer = new Timer();
    
    // An empty name or a path that does not exist counts as failure, and loading is not attempted.
    if (config.language.getCharLMFilename().length() > 0 && (new File(config.language.getCharLMFilename())).exists()) {
      timer.reset();
      this.charLM = new LMBerkeley(config.language.getCharLMFilename(), config.performance.getCacheBits());
      if (config.options.getDebugLevel() > 0)
        System.out.printf("Loaded character LM '%s', %.3fs\n", config.language.getCharLMFilename(), timer.getElapsedSeconds());
    } else {
      System.out.printf("ERROR: failed to load character LM '%s'!\n", config.language.getCharLMFilename());
      this.charLM = null;
    }
    
    if (config.language.getWordLMFilename().length() > 0 && (new File(config.language.getWordLMFilename())).exists()) {
      timer.reset();
      this.wordLM = new LMBerkeley(config.language.getWordLMFilename(), config.performance.getCacheBits());
      if (config.options.getDebugLevel() > 0)
        System.out.printf("Loaded word LM '%s', %.3fs\n", config.language.getWordLMFilename(), timer.getElapsedSeconds());
    } else {
      this.wordLM = null;
      // An empty word LM name means no word LM is wanted, so the warning appears only when a name
      // was given but the file is absent.
      if (config.language.getWordLMFilename().length() > 0)
        System.out.printf("WARNING: failed to load word LM '%s'!\n", config.language.getWordLMFilename());
    }
    
    loadKeyboards(config, false);
    
    if (config.language.getVocabFilename().length() > 0 && (new File(config.language.getVocabFilename())).exists()) {
      timer.reset();
      try {
        if (config.language.getVocabTrie() && this.charLM != null) {
          this.vocab = new VocabTrie(config.language.getVocabFilename(), this.charLM);
        } else {
          this.vocab = new VocabHash(config.language.getVocabFilename());
        }
        if (config.options.getDebugLevel() > 0) System.out.printf("Loaded vocab '%s', %.3fs\n", config.language.getVocabFilename(), timer.getElapsedSeconds());
      } catch (IOException e) {
        System.out.println("Failed to load vocab from: " + config.language.getVocabFilename());
        this.vocab = null;
      }
    } else {
      this.vocab = null;
    }    
  }
  
  /**
   * Returns false for an id already in the map or for type Unknown. Physical builds the same
   * KeyboardGaussian2D as Gaussian2D here.
   */
  public boolean addEmptyKeyboard(KeyboardType type, String keyboardId) {
    
    // Sanity check
    if (keyboards.containsKey(keyboardId)) return false;
    
    Keyboard keyboard = null;
    switch(type) {
    case Gaussian2D: keyboard = new KeyboardGaussian2D(charLM, keyboardId); break;
    case Physical  : keyboard = new KeyboardGaussian2D(charLM, keyboardId); break;
    case Step      : keyboard = new KeyboardStep(charLM, keyboardId); break;
    case Unknown:
      System.out.println("Failed to create empty keyboard of unknown type!");
      return false;
    }
    if (keyboard != null) {
      keyboards.put(keyboard.getId(), keyboard);
      // Only the first keyboard created while no default exists becomes the default.
      if (firstKeyboardId == null) firstKeyboardId = keyboardId;
      return true;
    } else {
      System.out.println("Failed to create empty keyboard!");
      return false;
    }
  }
  
  /**
   * A null stream does nothing, and type Unknown prints a message and returns. The id is read from
   * the stream's keyboard, so an existing keyboard with that id is replaced, and firstKeyboardId
   * is left as it was.
   */
  public void addKeyboard(Config config, KeyboardType type, InputStream is, boolean gzipped) throws IOException {
    Timer timer = new Timer();
    if (is != null) {
      Keyboard keyboard = null;
      switch(type) {
      case Gaussian2D: keyboard = new KeyboardGaussian2D(is, gzipped, charLM, config.language.getKeyboardSigmaXFactor(), config.language.getKeyboardSigmaYFactor()); break;
      case Physical  : keyboard = new KeyboardPhysical(is, gzipped, charLM, config.language.getKeyboardSigmaXFactor(), config.language.getKeyboardSigmaYFactor()); break;
      case Step      : keyboard = new KeyboardStep(is, gzipped, charLM); break;
      case Unknown:
        System.out.println("Failed to load unknown keyboard type from stream!");
        return;
      }
      if (keyboard != null) {
        if (config.options.getDebugLevel() > 0) System.out.printf("Loaded keyboard from stream, id '%s', type %s, %.3fs\n",
          keyboard.getId(), type.toString(), timer.getElapsedSeconds());
        keyboards.put(keyboard.getId(), keyboard);
      } else {
        System.out.println("Failed to load keyboard from stream!");
      }
    }
  }
  
  /**
   * Files that do not exist are skipped without a message. The type comes from
   * KeyboardType.getTypeFromFile. An unknown type prints a message and adds nothing. The quiet
   * flag only suppresses the debug timing line, not the failure messages.
   */
  private void loadKeyboards(Config config, boolean quiet) {
    Timer timer = new Timer();
    if (config.language.getNumKeyboardFilenames() > 0) {
      for (int i = 0; i < config.language.getNumKeyboardFilenames(); i++) {
        String filename = config.language.getKeyboardFilename(i);
        if ((new File(filename)).exists()) {
          try {
            timer.reset();
            KeyboardType type = KeyboardType.getTypeFromFile(config.language.getKeyboardFilename(i));
            Keyboard keyboard = null;
            switch(type) {
            case Gaussian2D: keyboard = new KeyboardGaussian2D(config.language.getKeyboardFilename(i), charLM, config.language.getKeyboardSigmaXFactor(), config.language.getKeyboardSigmaYFactor()); break;
            case Physical  : keyboard = new KeyboardPhysical(config.language.getKeyboardFilename(i), charLM, config.language.getKeyboardSigmaXFactor(), config.language.getKeyboardSigmaYFactor()); break;
            case Step      : keyboard = new KeyboardStep(config.language.getKeyboardFilename(i), charLM); break;
            case Unknown   : System.out.println("Failed to load keyboard with unknown type from: " + config.language.getKeyboardFilename(i));
            }
            if (keyboard != null) {
              if (config.options.getDebugLevel() > 0 && !quiet) System.out.printf("Loaded keyboard '%s', id '%s', type %s, %.3fs\n",
                filename, keyboard.getId(), type.toString(), timer.getElapsedSeconds());
              keyboards.put(keyboard.getId(), keyboard);
              // If the file at index 0 is missing or fails, firstKeyboardId keeps its previous
              // value even though later keyboards load.
              if (i == 0) firstKeyboardId = keyboard.getId();
            }
          } catch (IOException e) {
            System.out.println("Failed to load keyboard from: " + filename);
          }
        }
      }
    }
  }
  
  public boolean isCharLMLoaded() {
    return charLM != null;
  }
  
  public Keyboard getKeyboard(String id) {
    return keyboards.get(id);
  }
  
  public int getNumKeyboards() {
    return keyboards.size();
  }
  
  public String getFirstKeyboardId() {
    return firstKeyboardId;
  }
  
  /**
   * One id per Java char, looked up as a one-character string: "ab" gives [id("a"), id("b")]. Null
   * str or no charLM gives an empty list.
   */
  public List<Integer> getCharIds(String str) {
    List<Integer> result = new ArrayList<Integer>();
    if (str != null && charLM != null) {
      for (int i = 0; i < str.length(); i++)
        result.add(charLM.getIdFromString("" + str.charAt(i)));
    }
    return result;    
  }
  
  /**
   * Copies ids up to, not including, the first space or end id: [h, i, space, x] gives [h, i]; a
   * list starting with space gives an empty list.
   */
  public List<Integer> getCharIdsUntilSpaceOrEndWord(List<Integer> ids) {
    List<Integer> result = new ArrayList<Integer>();
    for (int i = 0; i < ids.size() && ids.get(i) != charLM.getSpaceId() && ids.get(i) != charLM.getEndId(); i++)
      result.add(ids.get(i));
    return result;
  }
  
  /**
   * Same as addEmptyKeyboard with the arguments in the other order.
   */
  public boolean createKeyboard(String keyboardId, KeyboardType type) {
    if (!addEmptyKeyboard(type, keyboardId)) return false;
    return true;
  }

  public boolean addKey(String keyboardId, List<String> labels, Shape shape) {
    Keyboard keyboard = getKeyboard(keyboardId);
    if (keyboard == null) return false;
    // The key code is always passed as -1. Returns false when no keyboard has this id.
    keyboard.addKey(labels, -1, shape);
    return true;
  }

  /**
   * Wraps the single label in a one-element list for the list form.
   */
  public boolean addKey(String keyboardId, String label, Shape shape) {
    return addKey(keyboardId, Arrays.asList(label), shape);
  }

  
}
