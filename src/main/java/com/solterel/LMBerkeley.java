/*
 * Adapts a Berkeley LM binary to the LM base class, wrapping it in a thread-safe context-encoded
 * cache. The model loads from a file path or from an InputStream, optionally gzipped, with an
 * optional cache size in bits. advanceById passes the LMContextBerkeley's LmContextInfo as the
 * library's output context, so the same context object carries the advanced state into the next
 * call. Word ids come from the model's indexer, with its last index reported as -1.
 */
package com.solterel;

import edu.berkeley.nlp.lm.ContextEncodedNgramLanguageModel;
import edu.berkeley.nlp.lm.WordIndexer;
import edu.berkeley.nlp.lm.cache.ContextEncodedCachingLmWrapper;
import edu.berkeley.nlp.lm.io.LmReaders;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class LMBerkeley extends LM {

	// reference with generous scoping
	private ContextEncodedCachingLmWrapper<String> lm = null;
	private WordIndexer<String> indexer = null;
	/**
	 * Number of attempts advanceById makes before giving up.
	 */
	private static final int MAX_FAILURES = 10;
	 
	public LMBerkeley(String filename) {
		lm = ContextEncodedCachingLmWrapper.wrapWithCacheThreadSafe((ContextEncodedNgramLanguageModel<String>) LmReaders.<String>readLmBinary(filename));
		indexer = lm.getWordIndexer();
	}
	
	public LMBerkeley(String filename, int cacheBits) {
		lm = ContextEncodedCachingLmWrapper.wrapWithCacheThreadSafe((ContextEncodedNgramLanguageModel<String>) LmReaders.<String>readLmBinary(filename), cacheBits);
		indexer = lm.getWordIndexer();		
	}
	
	public LMBerkeley(InputStream is, boolean gzipped) {
		lm = ContextEncodedCachingLmWrapper.wrapWithCacheThreadSafe(readLmBinary(is, gzipped));
		indexer = lm.getWordIndexer();
	}
	
	public LMBerkeley(InputStream is, boolean gzipped, int cacheBits) {
		lm = ContextEncodedCachingLmWrapper.wrapWithCacheThreadSafe(readLmBinary(is, gzipped), cacheBits);
		indexer = lm.getWordIndexer();
	}
	
	/**
	 * Reads a binary written by Berkeley LM, which is a Java object stream (gzipped when asked).
	 */
	@SuppressWarnings("unchecked")
	private static ContextEncodedNgramLanguageModel<String> readLmBinary(InputStream is, boolean gzipped) {
		try {
			return (ContextEncodedNgramLanguageModel<String>) Utils.readObject(is, gzipped);
		} catch (IOException | ClassNotFoundException e) {
			// The checked exceptions are rethrown unchecked, so the constructors need no throws
			// clause.
			throw new RuntimeException("Failed to read LM binary from stream", e);
		}
	}
	
	@Override
	public double advanceById(LMContext context, int id) {
		// Retries up to MAX_FAILURES times, 100 ms apart. After that it returns LOG_PROB_ZERO, and a
		// context that is not LMContextBerkeley returns 0.0 at once.
		int fail = 0;
		// This stays 0.0 when the context is not an LMContextBerkeley, since no query is made
		// then.
		double logProb = 0.0;
		while (fail < MAX_FAILURES) {
    		try {
    			if (context instanceof LMContextBerkeley) {
    				logProb = lm.getLogProb(context.getContextLong(), context.getOrder(), id, ((LMContextBerkeley) context).get());
    			}
    			return logProb;
    		}
    		catch (Exception e) {
    			e.printStackTrace();
    			// After each failure it sleeps Constants.SLEEP_MS_ON_EXCEPTION and tries again, up
    			// to MAX_FAILURES attempts.
    			System.err.printf("advanceById, FAIL %d, CONTEXT %s, wordId %d", fail, context.toString(), id);
    			try {
					Thread.sleep(Constants.SLEEP_MS_ON_EXCEPTION);
				} catch (InterruptedException f) {
					f.printStackTrace();
				}
    			fail++;
    		}
		}
		// This is reached only after every attempt has thrown.
		return Constants.LOG_PROB_ZERO;  // zero probability returned if something bad happens
	}
	
	@Override
	public double getLogProbOfLast(List<String> strs) {
		return lm.getLogProb(strs);
	}
	
	@Override
	public int getOrder() {
		return lm.getLmOrder();
	}
	
	@Override
	public int getIdFromString(String str) {
		int i = indexer.getIndexPossiblyUnk(str);  // hopefully this speeds it up!!!
		// The indexer's last index, numWords() - 1, becomes -1. For example, with 50000 words,
		// index 49999 is returned as -1.
		if (i == indexer.numWords() - 1) {
			i = -1;  // standardize!!!
		}
		return i;
	}
	
	@Override
	public String getStringFromId(int id) {
		return indexer.getWord(id);
	}
	
	@Override
	public int getVocabSize() {
		return indexer.numWords();
	}
	
	@Override
	public LMContext getEmptyContext() {
		return new LMContextBerkeley();
	}
}
