package com.solterel;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class DecoderTap implements Decoder, InputStats {
	/**
	 * The master sleep is 1 ms, so the elapsed-time accounting in search counts one millisecond
	 * per loop.
	 */
	private static final int MASTER_SLEEP_MS = 1;	// sleep a little inside main worker thread while searching (while sub-threads are active)
	private static final int INIT_TOKENS_PER_WORKER = 1024;		// fairly arbitrary (controls size of token pool when we're getting started)
	
	// in seconds:
	private double lastSearchTime;		// time spent last search sequence (search() call)
	private double lastTransformTime;
	private double lastWordCompletionTime;
	
	private Config config;
	private Resources resources;
	private TokenSets sets;	// maintains the front and back next sets for search
	private KeyHypoDistribSequence keyDistribs;	// list of KeyDistributions, each an array of KeyHypo
	private NBestList nbestList;
	private ThreadPoolExecutor pool;
	private long maxObservedTokens;
	private ObjectPoolSet<Token> tokenPool;	// if we're using a token pool (this has its own concurrency handling in it - see ObjectPoolSet)
	private DecoderTapWorker[] workers;	// can use either a thread pool or explicit threads
	private NBestList lastRecResults;	// keeps around the results of the previous input, in case we need to access it
	private boolean useThreadPool;	// true if we're using a thread pool, false if we're spawning threads - this is basic option that we can flip here
	private String keyboardId; // keyboardId to be used for the next input sequence

	private NBestList wordCompletions; // holds the word completions results from the last word completion search
	private WordCompletionWorker[] workersWordCompletion; // word completion worker threads
	private AtomicInteger workersWordCompletionDone; // common object shared by workers, for tracking how many threads are finished
	/**
	 * This must be sized to the number of word-completion workers, because each worker posts its
	 * jobs into its own slot.
	 */
	private NBestListPending pending; // must be instantiated with number of multi-threaded workers
	private String lastLeftContextPartialWord; // the last partial word of the left context, used for word completions
	
	public DecoderTap(Config config, Resources resources) {
		int numWorkers;
		int i;

		lastSearchTime = 0;
		lastTransformTime = 0;
		lastWordCompletionTime = 0;
		
		this.config = null;
		this.resources = null;

		sets = null;
		keyDistribs = null;
		nbestList = null;
		pool = null;
		maxObservedTokens = 0;
		tokenPool = null;
		workers = null;
		lastRecResults = null;
		useThreadPool = true;	// this is just here so we can easily swap these methods without having to delete the alternative
		keyboardId = "";
		
		wordCompletions = null;
		workersWordCompletion = null;
		workersWordCompletionDone = new AtomicInteger();
		
		pending = null;
		lastLeftContextPartialWord = "";
		
		this.config = config;
		this.resources = resources;
         
		// must have at least one worker (but typically multple workers, one for each CPU/core is ideal)
		numWorkers = Math.max(1, config.performance.getNumThreads());

		Token.initStaticVariables(config, resources);
         
		//
		// tokens are pooled - loaded ahead of time and reused (as opposed to being created and garbage-collected often)
		// - both the tokens themselves, and their substructures are retained, to minimize memory management slowdowns
		//  
		//
		// token pool: NB: pool itself must be thread-safe (since it has get/release methods calling from different subthreads)
		if (config.performance.getTokenPool()) {
			// There is one sub-pool per worker, so each thread gets and releases tokens mostly
			// from its own inventory. When token pooling is off this stays null, and every
			// clear(tokenPool) and TokenSets call must accept a null pool.
			tokenPool = new ObjectPoolSet<Token>(numWorkers, new TokenFactory(config.options.getSplitOnSpace()), INIT_TOKENS_PER_WORKER, false);
		}
		
		// TokenSets keeps the front and back next sets for search
		sets = new TokenSets(config.pruning.getBeam(), tokenPool, config.performance.getTokenWaitNs());

		// pre-created objects to hold hypotheses being returned
		nbestList = new NBestList(config.pruning.getNBest());
     
		//
		// Worker threads start here
		//
		// the pool holds one thread more than the number of workers
		if (useThreadPool) {
			// The pool holds one thread more than the number of workers. That leaves a thread
			// free, so word-completion jobs queued after a search are not starved by a worker that
			// has not returned yet.
			pool = new ThreadPoolExecutor(numWorkers+1, numWorkers+1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
		}
		workers = new DecoderTapWorker[numWorkers];
		for (i = 0; i < numWorkers; i++) {
			workers[i] = new DecoderTapWorker(sets, config, resources, nbestList, tokenPool, 
					i);
		}
		
		pending = new NBestListPending(numWorkers);  // must be instantiated with the number of worker (threads)
		
		VocabTrie trie = null;
		if (resources.vocab != null && config.language.getVocabTrie()) {
			trie = (VocabTrie)resources.vocab;
		}
		workersWordCompletion = new WordCompletionWorker[numWorkers];
		for (i = 0; i < numWorkers; i++) {
			workersWordCompletion[i] = new WordCompletionWorker(config, resources, workersWordCompletionDone, tokenPool, i, trie, pending);			
		}
		
		return;
	}

	// selects the keyboard used by the following rec calls
	public boolean changeKeyboard(String keyboardId) {
		// make sure that the id is valid (loaded)
		if (resources.getKeyboard(keyboardId) == null) {
			return false;
		}
		
		this.keyboardId = keyboardId;
		return true;
	}
	
	public String getCurrentKeyboardId() {
		return keyboardId;
	}
     
	// clean up internal resources, e.g. any sub-threads
	public void shutdown() {
		if (useThreadPool) {
			if (pool != null) {
				// This interrupts any running workers. The decoder cannot run further searches
				// after this call, because the pool is not recreated.
				pool.shutdownNow();
			}
		}

	}
	
	public void recSentence(TraceSequence sequence) {
		TraceSequenceList sequences = new TraceSequenceList(sequence);
		// Whole-sentence decoding brackets the input with the LM start marker plus a space on the
		// left and the end marker on the right.
		rec(sequences, LM.getStartString() + " ", LM.getEndString(), false, "");
	}
	
	public void recForceAlign(TraceSequence sequence, String reference) {
		TraceSequenceList sequences = new TraceSequenceList(sequence);
		rec(sequences, LM.getStartString() + " ", LM.getEndString(), false, reference);
	}
	
	public void recSentenceFromSet(TraceSequenceList sequences) {
		rec(sequences, LM.getStartString() + " ", LM.getEndString(), false, "");
	}
	
	public void recLeftContext(TraceSequence sequence, String leftContext) {
		// A single space as right context means the word is followed by a word boundary.
		recFullContext(sequence, leftContext, " ");
	}
	
	public void recLeftContextFromSet(TraceSequenceList sequences, String leftContext) {
		recFullContextFromSet(sequences, leftContext, " ");
	}
	
	public void recFullContext(TraceSequence sequence, String leftContext, String rightContext) {
		TraceSequenceList sequences = new TraceSequenceList(sequence);
		rec(sequences, leftContext, rightContext, false, "");
	}
	
	public void recFullContextFromSet(TraceSequenceList sequences, String leftContext, String rightContext) {
		rec(sequences, leftContext, rightContext, false, "");
	}

	public void recWordCompletionsFullContext(TraceSequence sequence, String leftContext, String rightContext) {
		TraceSequenceList sequences = new TraceSequenceList(sequence);
		rec(sequences, leftContext, rightContext, true, "");
	}
	
	public void recWordCompletionsLeftContext(TraceSequence sequence, String leftContext) {
		recWordCompletionsFullContext(sequence, leftContext, " ");
	}
	
	// don't save results for possible continued progressive search, or reporting results of said search
	// - release memory of previous input, and clear out any other results 
	public void resetProgressive() {
		if (lastRecResults != null) {
			// This returns the held tokens to the pool. Dropping only the reference would leak
			// them from the pool.
			lastRecResults.clear(tokenPool);
		}
		lastRecResults = null;
	}
	
	// continues decoding from the results of the previous input
	public void recProgressiveFullContext(TraceSequence sequence, String leftContext, String rightContext) {
		List<Integer> rightContextIds;
		
		rightContextIds = getRightContextIds(rightContext);
		
		lastLeftContextPartialWord = getLeftContextPartialWord(leftContext);	// will be used in calls to search()
		
		nbestList.clear(tokenPool);
		
		// If keyboardId was never set through changeKeyboard, the empty default id is looked up
		// here. A lookup that returns null throws at this call.
		keyDistribs = resources.getKeyboard(keyboardId).getKeyHypoDistribSequence(sequence, config);
		if (keyDistribs.getSize() > 0) {
			// This seeds the search from the previous results instead of from the left context.
			// The reference is dropped right after, because init now owns those tokens; clearing
			// them later as well would return them to the pool twice.
			sets.init(keyDistribs.getSize(), config.performance.getNumThreads(), tokenPool, lastRecResults, leftContext);
			lastRecResults = null;	// releases previous set of resources that we grabbed for the init call
			
			search(lastLeftContextPartialWord, rightContextIds, false, "");
		} else {
			// nothing to decode: only the initial token is moved to the finished results
			sets.init(1, config.performance.getNumThreads(), tokenPool, leftContext, config.options.getSplitOnSpace());
			
			// (direct call to worker):
			Timer totalSearchTimer = new Timer();
			
			workers[0].set(keyDistribs, 0, false, 0, totalSearchTimer, 
					lastLeftContextPartialWord, rightContextIds, false, "");
			workers[0].moveInitTokenToFinish();
			lastSearchTime = totalSearchTimer.getElapsedSeconds();
		}

		// we keep the results of that recognition for potentially more results from that search
		lastRecResults = new NBestList(nbestList);

		// these are the formerly current hypotheses
		nbestList.clear(tokenPool);

		// redistribute tokens among any pools where extra inventory has accumulated (saves having to allocate new ones during search)
		if (tokenPool != null) {
			tokenPool.redistribute();
		}
	}
	
	private void rec(TraceSequenceList sequences, String leftContext, String rightContext, boolean prefixCompletion, String forceAlignment) {
		int i;
		double bestLogProb;
		int bestIndex;
		double logProb;
		List<Integer> rightContextIds;
		ArrayList<NBestList> results;	// one NBestList per sequence
		TraceSequence sequence;
		
		// for keeping track of best result from a sequence list
		bestLogProb = Constants.LOG_PROB_ZERO;
		bestIndex = -1;
		
		// The previous results are dropped without being cleared, so their tokens are not returned
		// to the pool on this path.
		lastRecResults = null;
		
		results = new ArrayList<NBestList>();
		
		// traceSequence right context:
		rightContextIds = getRightContextIds(rightContext);
		
		lastLeftContextPartialWord = getLeftContextPartialWord(leftContext);	// will be used in calls to search()
		
		for (i = 0; i < sequences.getSize(); i++) {
			sequence = sequences.getSequence(i);
			
			nbestList.clear(tokenPool);
			
			// no transform is applied to the user input here
			if (config.transform != null && config.transform.getType() != TransformType.None) {
			}
			
			keyDistribs = resources.getKeyboard(keyboardId).getKeyHypoDistribSequence(sequence, config);
			if (keyDistribs.getSize() > 0) {
				sets.init(keyDistribs.getSize(), config.performance.getNumThreads(), tokenPool, leftContext, config.options.getSplitOnSpace());
				
				search(lastLeftContextPartialWord, rightContextIds, prefixCompletion, forceAlignment);
			} else {
				// For an empty input without completion, nothing is searched, and this sequence
				// adds an empty list.
				if (prefixCompletion) {
					// nothing to decode, but a word-completion search still needs the initial token in the results
					sets.init(1, config.performance.getNumThreads(), tokenPool, leftContext, config.options.getSplitOnSpace());
					
					// (direct call to worker):
					Timer totalSearchTimer = new Timer();
					
					// A null key distribution is passed because there is nothing to decode. The
					// worker only has to move the initial token into the finished results.
					workers[0].set(null, 0, false, 0, totalSearchTimer, 
							lastLeftContextPartialWord, rightContextIds, prefixCompletion, forceAlignment);
					workers[0].moveInitTokenToFinish();
					lastSearchTime = totalSearchTimer.getElapsedSeconds();
				}
			}
			
			// keep track of the best result from the sequences we're testing
			if (nbestList.getSize() > 0) {
				logProb = nbestList.getLogProb(0);	// first, since this list should be sorted by logProb

				// physical keyboard: penalize the hand offsets of the taps
				if (sequence instanceof TraceSequencePhysical) {
					// A left/right log-prob at or below LOG_PROB_ZERO_COMPARE is treated as disabled.
					// When it is set, it should be negative: every counted hand offset adds it once.
					// Example: -2.0 with 3 offsets subtracts 6.0.
					if (config.language.getLeftRightLogProb() > Constants.LOG_PROB_ZERO_COMPARE) {
						int handOffsetTotal;
						
						handOffsetTotal = ((TraceSequencePhysical)sequence).getHandOffsetTotal();
						if (handOffsetTotal > 0) {
							// since the left/right log-prob should be negative, it reduces the logProb for this string
							double penalty = config.language.getLeftRightLogProb() * handOffsetTotal;
							logProb += penalty;							
						}
					}
				}

				
				if (logProb > bestLogProb) {
					bestLogProb = logProb;
					bestIndex = i;
				}
			}
			// Every sequence adds exactly one entry, so results lines up index by index with
			// sequences in the loop below.
			results.add(new NBestList(nbestList));
		}
		
		// we save best result, others can be dumped and their objects put back into the token pool
		for (i = 0; i < sequences.getSize(); i++) {
			// Only the winning list survives as lastRecResults. The tokens of all the other lists
			// go back to the pool.
			if (i == bestIndex) {
				lastRecResults = results.get(i);
			} else {
				results.get(i).clear(tokenPool);
			}
		}

		// these are the formerly current hypotheses
		results.clear();
		nbestList.clear(tokenPool);

		// redistribute tokens among any pools where extra inventory has accumulated (saves having to allocate new ones during search)
		if (tokenPool != null) {
			tokenPool.redistribute();
		}
		
		return;
	}
	
	// runs the decoder workers and waits until they are done (or the time limit is reached)
	// + this assumes the "front" next set already has the initial hypotheses in it (from init)
	private void search(String leftContextPartialWord, List<Integer> rightContextIds, boolean prefixCompletion, String forceAlignment) {
		int i;
		Timer totalSearchTimer;
		
		totalSearchTimer = new Timer();
		
		// initial round robin, run directly by the main worker
		workers[0].set(keyDistribs, config.performance.getInitialRoundRobin(), false, 0, totalSearchTimer, leftContextPartialWord, rightContextIds, prefixCompletion, forceAlignment);
		workers[0].setShutdown(false);
		// (direct call):
		workers[0].call();

		if (!config.performance.getSingleRoundRobin()) {
			List<Future<Integer>> futures = null;
			List<Thread> threads = null;
			if (useThreadPool) {
				futures = new ArrayList<Future<Integer>>();
			} else {
				threads = new ArrayList<Thread>();
			}

			int numWorkers = Math.max(1, config.performance.getNumThreads());
			Thread t;

			//
			// worker threads: 0..n - their thread nums, where 0 is main worker thread
			for (i = 0; i < numWorkers; i++) {
				// A token limit of -1 means unlimited. The shared flag is set only when there is
				// more than one worker, so a single worker can skip synchronization.
				workers[i].set(keyDistribs, -1, numWorkers > 1, i, totalSearchTimer, leftContextPartialWord, rightContextIds, prefixCompletion, forceAlignment);
				workers[i].setShutdown(false);
				if (useThreadPool) {
					futures.add(pool.submit((Callable<Integer>) workers[i]));
				} else {
					t = new Thread(workers[i]);
					threads.add(t);
					t.start();
				}
			}
			
			// one-time scheduler keeps track of duration limit and turns shutdown on for all workers at the end
			// (this doesn't need to be pooled)	

			Timer timer;
			long totalTokens;
			long elapsedMs;
			int checkTimerEveryMs;			
			
			// this is the maximum to limit check of the timer
			checkTimerEveryMs = 0;
			if (config.pruning.hasTimeLimit()) {
				// if there is a time-limit, we check the timer about 100 times over the length of that limit
				checkTimerEveryMs = Math.max(1, (int)(config.pruning.getTimeLimit() * 1000 / 100));
			}

			// scheduler loop is only meant to check termination (currently, when done decoding)
			timer = new Timer();
			totalTokens = sets.getTotalTokens();
			elapsedMs = 0;
			// The main thread only monitors here. The search is finished when the shared token
			// count drops to zero, or when the time limit is hit. If init leaves no tokens, the
			// loop is skipped entirely.
			while (totalTokens > 0) {
				// avoid a busy-wait that could take over a CPU and leave nothing for other threads
				try {
					Thread.sleep(MASTER_SLEEP_MS);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				// check the timer after a period of real-time has passed:
				if (checkTimerEveryMs > 0) {
					// Sleep overshoot is not counted here, so the real interval between timer
					// checks is at least checkTimerEveryMs.
					elapsedMs += MASTER_SLEEP_MS;	// this isn't exactly accurate, but it will give us approx the timer check frequency we want
					if (elapsedMs > checkTimerEveryMs) {
						if (timer.getElapsedSeconds() >= config.pruning.getTimeLimit()) {
							// this ends the search abruptly
							break;
						}
						elapsedMs = 0;
					}
				}

				totalTokens = sets.getTotalTokens();
				
				// for diagnostics: observe the maximum number of tokens we have held on to
				if (totalTokens > maxObservedTokens) {
					maxObservedTokens = totalTokens;
				}
			}

			// shutdown after total token count is back to zero (or time is up)
			for (i = 0; i < numWorkers; i++) {
				// Workers poll their shutdown flag to stop. This must be set before waiting on the
				// futures or threads below; otherwise a time-limited break would leave the waits
				// blocked for as long as the workers keep searching.
				workers[i].setShutdown(true);
			}

			if (useThreadPool) {
				for (Future<Integer> future : futures) {
					try {
						// Exceptions are only printed, so a worker that failed still counts as
						// finished, and its partial results remain in nbestList.
						future.get();	// blocks until the worker finishes
					} catch (InterruptedException e) {
						e.printStackTrace();
					} catch (ExecutionException e) {
						e.printStackTrace();
					}
				}
			} else {
				for (Thread t2 : threads) {
					try {
						t2.join();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			// only a single worker thread
			// - we call it again using the main worker thread, but with maxTokens = -1 to indicate unlimited decoding (but single thread)
			workers[0].set(keyDistribs, -1, false, 0, totalSearchTimer, leftContextPartialWord, rightContextIds, prefixCompletion, forceAlignment);

			// (direct call to worker):
			workers[0].call();
		}
		
		lastSearchTime = totalSearchTimer.getElapsedSeconds();
		
		return;
	}
	
	public int getNumResults() {
		if (lastRecResults == null) {
			return 0;
		} else {
			return lastRecResults.getSize();
		}
	}
	
	public String getResult(int index) {
		if (lastRecResults == null) {
			return "";
		} else {
			return lastRecResults.getText(index);
		}
	}

	public String getTraceSplitOnSpace(int index) {
		if (lastRecResults == null) {
			return null;
		} else {
			return lastRecResults.getTraceSplitOnSpace(index);
		}
	}
	
	public double getResultLogProb(int index) {
		if (lastRecResults == null) {
			return Constants.LOG_PROB_ZERO;
		} else {
			return lastRecResults.getLogProb(index);
		}
	}

	public double getDecodeTimeInSeconds() {
		// time of the last search
		return lastSearchTime;
	}

	public double getTransformTimeInSeconds() {
		return lastTransformTime;
	}

	public double getWordCompletionTimeInSeconds() {
		return lastWordCompletionTime;
	}

	public int getBackspaces() {
		if (keyDistribs == null) {
			return 0;
		} else {
			return keyDistribs.getBackspaces();
		}
	}

	public int getCountFixed() {
		if (keyDistribs == null) {
			return 0;
		} else {
			return keyDistribs.getCountFixed();
		}
	}

	public String getNearestKeySequence() {
		List<Integer> list;
		String result;
		        
		list = keyDistribs.getMostLikelyKeyIds();
		result = "";
		for (int id : list) {
			// The space id is checked before the negative-id skip, so a space is kept even if its
			// id is negative.
			if (id == resources.charLM.getSpaceId()) {
				result += " ";
			} else if (id >= 0) {
				// negative ids are skipped
				result += resources.charLM.getStringFromId(id);
			}
		}
		return result;
	}
		
	public long getMaxObservedTokens() {
		return maxObservedTokens;
	}

	public int getLeftSwipes() {
		if (keyDistribs == null) {
			return 0;
		} else {
			return keyDistribs.getLeftSwipes();
		}
	}

	public int getRightSwipes() {
		if (keyDistribs == null) {
			return 0;
		} else {
			return keyDistribs.getRightSwipes();
		}
	}

	public int getSpacebarTaps() {
		if (keyDistribs == null) {
			return 0;
		} else {
			return keyDistribs.getSpacebarTaps();
		}
	}

	// computes word completions from the tokens of the last recognition results (needs a trie format vocab)
	public void updateWordCompletions(String rightContext) {
		Timer timer = new Timer();
 
		if (wordCompletions == null) {
			wordCompletions = new NBestList(config.pruning.getNBest());
		} else {
			wordCompletions.clear(tokenPool);
		}

		List<Integer> rightContextCharIds = getRightContextIds(rightContext);	// rightContext = words to the right, converted to character IDs

		if (resources.vocab != null && config.language.getVocabTrie()) {
			VocabTrie trie = (VocabTrie)resources.vocab;
			
			// lastRecResults is null after resetProgressive or when no sequence won.
			List<Token> previous = lastRecResults != null ? lastRecResults.getAllTokens() : new ArrayList<Token>();
			
			// without previous results, start from a fresh token
			if (previous.size() == 0) {
				Token token = new Token();
				previous.add(token);
			}
			
			int i;
			
			int numWorkers = Math.max(1, config.performance.getNumThreads());
			
			// The counter must be reset before any worker starts, otherwise counts left over from
			// the previous call would end the collection loop early.
			workersWordCompletionDone.set(0);
			// a thread-safe collection for workers to pick out tokens to get word completions for
			BlockingQueue<Token> tokens = new ArrayBlockingQueue<Token>(previous.size(), false, previous);

			// multi-threaded:
			for (i = 0; i < numWorkers; i++) {
				workersWordCompletion[i].set(tokens, lastLeftContextPartialWord, rightContextCharIds, wordCompletions);
				if (useThreadPool) {
					pool.submit((Callable<?>) workersWordCompletion[i]);
				} else {
					Thread t = new Thread(workersWordCompletion[i]);
					t.start();
				}
			}
						
			// anytime there are results from worker threads, we read them and add them to the wordCompletions list,
			// until all workers are done
						
			List<NBestListPending.NBestListJob> jobs = new ArrayList<NBestListPending.NBestListJob>();
			int noChange = 0;
			// Results are collected until every worker has reported done and two consecutive polls
			// of pending come back empty. The second empty poll catches jobs a worker pushed
			// between the last getAll and its increment of the done counter.
			do {
				// collect any newly finished jobs from the workers
				pending.getAll(jobs);
				if (jobs.size() > 0) {
					wordCompletions.addFinishedTokenJobs(jobs);
				} else {
					// The counter is compared against numWorkers, so every worker submitted above
					// must increment it exactly once. If one fails to do so, this loop never ends.
					if (workersWordCompletionDone.get() == numWorkers) {
						// once all workers are done putting results into pending, and then we've popped them out here
						// then obviously we're never going to get any more results, and are done
						noChange++;
					} else {
						try {
							Thread.sleep(MASTER_SLEEP_MS);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			} while (noChange < 2);			
			lastWordCompletionTime = timer.getElapsedSeconds();
			
			return;
		} else {
			System.out.println("ERROR: can't call updateWordCompletions unless trie format vocab loaded!");
		}
	}

	public int getNumWordCompletions() {
		if (wordCompletions == null) {
			return 0;
		} else {
			return wordCompletions.getSize();		
		}
	}

	public String getWordCompletion(int index) {
		if (wordCompletions == null) {
			return "";
		} else {
			return wordCompletions.getText(index);
		}
	}

	public double getWordCompletionLogProb(int index) {
		if (wordCompletions == null) {
			return Double.NaN;
		} else {
			return wordCompletions.getLogProb(index);
		}
	}
	
	// converts the right context (words) to a list of character ids, including start/end-of-sequence markers
	private List<Integer> getRightContextIds(String rightContext) {
		String[] words;
		List<Integer> result;
		int i;
		String word;
		int j;
		
		result = new ArrayList<Integer>();

		// convert right context (words) to an ID list
		if (rightContext.length() > 0) {
			// a leading space would be lost by the split below, so it is added here
			if (rightContext.indexOf(' ') == 0) {
				// split drops leading whitespace, so a right context that starts with a space
				// would otherwise lose its word boundary. Example: " the" gives [space, t, h, e].
				result.add(resources.charLM.getSpaceId());				
			}
			
			words = rightContext.trim().split("\\s+");

			for (i = 0; i < words.length; i++) {
				word = words[i];
				
				if (word.equals(LM.getStartString())) {
					result.add(resources.charLM.getStartId());				
				} else if (word.equals(LM.getEndString())) {
					result.add(resources.charLM.getEndId());				
				} else {
					if (word.length() > 0) {
						// insert spaces before appropriate words (if there is another word before this one):
						if (i > 0) {
							// Spaces go only between words, not after the last one. The start/end
							// markers are excluded from that: they take no separator when they
							// lead, but a word after them still gets a space first.
							result.add(resources.charLM.getSpaceId());
						}
						
						// and the individual letters
						for (j = 0; j < word.length(); j++) {
							result.add(resources.charLM.getIdFromString("" + word.charAt(j)));
						}
					}
				}
			}
		}
		
		return result;
	}
	
	// the text after the last space of the left context (the whole context if it has no space)
	private String getLeftContextPartialWord(String leftContext) {
		if (leftContext.length() > 0) {
			int start = leftContext.lastIndexOf(' ');
						
			return leftContext.substring(start + 1);
		} else {
			return "";
		}
	}

	/**
	 * Decodes a trace log and reports its accuracy.
	 */
	public static void main(String[] args) {
		Config config = new Config();
		CommandLine cmd = new CommandLine();

		if (args.length < 2) {
			System.out.println("DecoderTap");
			config.printCommandLineHelp();
			cmd.printCommandLineHelp();
			return;
		}

		config.parseCommandLine(args);
		cmd.parseCommandLine(config, args);

		Resources resources = new Resources(config);
		if (cmd.hasFatalErrors(config, resources)) {
			return;
		}
		Entries entries = cmd.loadEntries(config, resources);
		if (entries == null) {
			return;
		}
		config.printWarnings(resources);
		cmd.printWarnings();

		DecoderTap decoder = new DecoderTap(config, resources);
		decoder.changeKeyboard(cmd.getKeyboardName(resources));

		// A trace limit of 0 or less means decode every entry.
		int numToDecode = entries.getSize();
		if (cmd.getTraceLimit() > 0) {
			numToDecode = Math.min(cmd.getTraceLimit(), numToDecode);
		}

		PrintWriter writerData = new PrintWriter(System.out, true);
		List<RecStats> results = new ArrayList<RecStats>();
		List<Double> CERs = new ArrayList<Double>();
		List<Double> WERs = new ArrayList<Double>();
		List<Double> SERs = new ArrayList<Double>();
		double totalDecodeTime = 0.0;
		AlignmentStats alignStats = new AlignmentStats();

		for (int i = 0; i < numToDecode; i++) {
			RecStats result = cmd.recEntry(config, resources, decoder, entries, i, writerData);
			if (result == null) {
				break;
			}
			System.out.printf("ID  : %s\nREF : %s\nREC : %s\nCER %.2f WER %.2f\n\n", result.refID, result.ref, result.rec, result.CER, result.WER);
			alignStats.addRecognition(result.ref, result.rec);
			results.add(result);
			CERs.add(result.CER);
			WERs.add(result.WER);
			SERs.add(result.SER);
			totalDecodeTime += result.decodeTime;
		}

		System.out.printf("Entries           : %10d\n", results.size());
		String[] names = {"CER", "WER", "SER"};
		List<List<Double>> errors = Arrays.asList(CERs, WERs, SERs);
		for (int i = 0; i < names.length; i++) {
			Bootstrap boot = new Bootstrap(errors.get(i), 10000);
			double se = boot.getStandardError();
			double mean = boot.getBootstrapMean();
			System.out.printf("%s 95%%           : %10.2f [%.2f, %.2f]\n", names[i], mean, mean - 1.96 * se, mean + 1.96 * se);
		}
		System.out.printf("Avg decode time   : %10.4f\n", totalDecodeTime / results.size());
		System.out.printf("Word position acc : %s\n", alignStats);
		if (resources.vocab != null) {
			RecStats.outputOOVBootstrapCER(results);
			RecStats.outputOOVTwoClassBootstrapCER(results);
		}
		if (resources.wordLM != null) {
			RecStats.outputLogProbBootstrapCER(results, 5, false);
			RecStats.outputLogProbBootstrapCER(results, 5, true);
		}
		decoder.shutdown();
	}
}
