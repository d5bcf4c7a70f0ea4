package com.solterel;

/**
 * Interface for the decoders being used.  These decoder APIs carry out
 * various forms of recognition of input traces.
 */
public interface Decoder {
  
  /**
   * Carry out recognition of a sentence.
   * @param sequence The trace sequence to recognize.
   */
  void recSentence(TraceSequence sequence);
  
  /**
   * Carry out recognition of a list of alternate sentences.
   * @param sequenceList The list of alternate trace sequences.
   */
  void recSentenceFromSet(TraceSequenceList sequenceList);

  /**
   * Decodes a sequence constrained to the given transcript.
   */
  void recForceAlign(TraceSequence sequence, String transcript);

  /**
   * Decodes using the text on both sides of the sequence as language model context.
   */
  void recFullContext(TraceSequence sequence, String leftContext,
      String rightContext);

  /**
   * Like recFullContext, but picks among alternate trace sequences.
   */
  void recFullContextFromSet(TraceSequenceList sequenceList, String leftContext,
      String rightContext);

  /**
   * Decodes using only the text to the left of the sequence as context.
   */
  void recLeftContext(TraceSequence sequence, String leftContext);

  /**
   * Like recLeftContext, but picks among alternate trace sequences.
   */
  void recLeftContextFromSet(TraceSequenceList sequenceList,
      String leftContext);

  /**
   * Like recFullContext but also computes word completions (default prefix).
   */
  void recWordCompletionsFullContext(TraceSequence sequence, String leftContext, String rightContext);

  /**
   * Like recLeftContext but also computes word completions (default prefix).
   */
  void recWordCompletionsLeftContext(TraceSequence sequence, String leftContext);

  /**
   * Update word completions with respect to the supplied prefix (no recompute).
   */
  void updateWordCompletions(String prefix);

  /**
   * Get number of word completions.
   */
  int getNumWordCompletions();

  /**
   * Get word completion string.
   */
  String getWordCompletion(int n);

  /**
   * Get word completion log probability.
   */
  double getWordCompletionLogProb(int n);

  /**
   * Resets state needed for progressive decoding. This should be called before
   * starting an entire sequence of progressive decoding calls. When incrementing
   * progressively you only need to call this once.
   */
  void resetProgressive();

  /**
   * Uses the caching features of the recognizer to decode a single trace
   * incrementally.
   */
  void recProgressiveFullContext(TraceSequence sequence, String leftContext,
                                 String rightContext);

  /**
   * Returns false if cannot change keyboard.
   */
  boolean changeKeyboard(String keyboardId);

  /**
   * Returns current keyboard identifier.
   */
  String getCurrentKeyboardId();

  /**
   * Number of hypotheses from the most recent recognition call. It bounds the rank passed to
   * getResult and getResultLogProb.
   */
  int getNumResults();

  /**
   * Returns the hypothesis text at the given rank from the most recent recognition call.
   */
  String getResult(int rank);

  /**
   * Returns the log probability of this hypothesis.
   * @param rank The result number
   */
  double getResultLogProb(int rank);

  /**
   * Returns decoding time.
   */
  double getDecodeTimeInSeconds();

  /**
   * Returns transform time.
   */
  double getTransformTimeInSeconds();

  /**
   * Returns word completion time.
   */
  double getWordCompletionTimeInSeconds();

  /**
   * Get a trace split on space (0 based).
   */
  String getTraceSplitOnSpace(int n);

  /**
   * Called when decoder is no longer being used.
   */
  void shutdown();

}
