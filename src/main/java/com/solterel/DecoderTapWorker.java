package com.solterel;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.Callable;

/**
 * Represents a DecoderTapWorker. This runs in its own thread or under an
 * ExecutorService. Each worker processes the traces (i.e. the key likelihoods)
 * to produce the final N-Best list. Each worker also has access to the shared
 * TokenSet.
 */
public class DecoderTapWorker implements Callable<Integer>, Runnable {

	/**
	 * When this is true, it indicates that the worker should immediately
	 * terminate and return.
	 */
	private volatile boolean shutdown = false;

	public void setShutdown(boolean shutdown) {
		this.shutdown = shutdown;
	}

	/**
	 * HYPOS_PER_ITERATION is the expected number of key hypotheses per
	 * KeyHypoDistrib, used to size the token lists.
	 */
	private static final int HYPOS_PER_ITERATION = 60;

	/**
	 * The sets that store the tokens.
	 */
	private TokenSets sets = null;

	/**
	 * The list of KeyHypoDistribs; each KeyHypoDistrib is essentially a set of
	 * keys with probability distribution.
	 */
	private KeyHypoDistribSequence keyDistribs = null;

	/**
	 * The shared configuration data. All settings in this object should be
	 * considered read-only.
	 */
	private Config config = null;

	/**
	 * The shared resources. All objects in this object should be considered
	 * read-only.
	 */
	private Resources resources = null;

	/**
	 * The list of top N results.
	 */
	private NBestList nbestList = null;

	/**
	 * The ID of the worker thread.
	 */
	private int workerId = 0;

	/**
	 * The number of cycles to process. -1 indicates infinite.
	 */
	private int cycles = 0;

	/**
	 * When true, the execution is multi-threaded and so we need to call more
	 * synchronized methods to avoid corruption.
	 */
	private boolean multithreaded = false;

	/**
	 * The timer to use to check time limits.
	 */
	private Timer timer = null;

	/**
	 * The pool of preallocated tokens that we can reuse.
	 */
	private ObjectPoolSet<Token> tokenPool = null;

	/**
	 * The list of character (not word) IDs for the characters EXPLICITLY to the
	 * right of the text box.
	 */
	private List<Integer> rightContextCharIds = null;

	/**
	 * The partial word that the user has already entered (if any of the word is
	 * being entered).
	 */
	private String leftContextPartialWord = null;

	/**
	 * True when prefix completion is to be used. In this case, finished tokens
	 * are extended to the vocabulary words their last word is a prefix of.
	 */
	private boolean prefixCompletion = false;

	/**
	 * When this is specified, we should ONLY generate results that match this
	 * forced alignment.
	 */
	private String forcedAlignment = "";

	/**
	 * indicate whether to track the encounters in a trace in TokenTraceDetails
	 */
	private boolean splitOnSpace = false;

	/**
	 * Reusable lists of the tokens we're tracking.
	 */
	private List<Token> tokensStart = null;
	private List<Token> tokensCurrent = null;
	private List<Token> tokensNext = null;
	private List<Token> tokensNextNext = null;

	/**
	 * Temporary building string.
	 */
	private StringBuilder sb = new StringBuilder();

	/**
	 * Random source for picking the next observation when multithreaded.
	 */
	private Random random = null;

	/**
	 * Allocate a worker that will generate N-best results. This object can be
	 * reused so long as the set() method is called before each use.
	 * 
	 * @param sets
	 *            the sets of tokens (i.e. the beam)
	 * @param config
	 *            the pruning constraints
	 * @param resources
	 *            the resources
	 * @param nbestList
	 *            the output
	 * @param tokenPool
	 *            this is the pool of preallocated tokens reused during
	 *            execution
	 * @param workerId
	 *            the id for this worker (starting with 0); this offsets the
	 *            random seed of each worker
	 */
	public DecoderTapWorker(TokenSets sets, Config config, Resources resources,
			NBestList nbestList, ObjectPoolSet<Token> tokenPool, int workerId) {
		this.sets = sets;
		this.config = config;
		this.resources = resources;
		this.nbestList = nbestList;
		this.tokenPool = tokenPool;

		int maxTokens = config.performance.getTokensPerWorker();
		// Lists of extended tokens can grow to many children per start token, so they are sized
		// for that. For example, 100 tokens per worker gives room for 6000 tokens in each list.
		// tokensStart never holds more than maxTokens.
		int sizeHint = maxTokens * HYPOS_PER_ITERATION;
		tokensStart = new ArrayList<Token>(maxTokens);
		tokensCurrent = new ArrayList<Token>(sizeHint);
		tokensNext = new ArrayList<Token>(sizeHint);
		tokensNextNext = new ArrayList<Token>(sizeHint);

		// A seed of -1 gives an unseeded generator. Any other seed is offset by the worker id so
		// that workers pick different observation orders; for example, seed 7 on worker 2 uses 9.
		if (config.options.getRandomSeed() == -1)
			random = new Random();
		else
			random = new Random(config.options.getRandomSeed() + workerId);
	}

	/**
	 * Setup this worker for another execution.
	 * 
	 * @param keyDistribs
	 *            the keys
	 * @param cycles
	 *            the number of passes over all observations; -1 for no limit
	 * @param multithreaded
	 *            indicate whether this is being executed as part of multiple
	 *            threads (using executor service)
	 * @param workerId
	 *            if multithreaded is true, the worker id (starting at zero) so
	 *            we can offset the threads from each other
	 * @param timer
	 *            the Timer object for checking on time limits
	 * @param leftContextPartialWord
	 *            the partial word the user has already entered
	 * @param rightContextIds
	 *            the right context character ids
	 * @param prefixCompletion
	 *            set to true for prefix completion mode
	 * @param forceAlignment
	 *            the string to force the engine to use the exact results going
	 *            forward
	 */
	public void set(KeyHypoDistribSequence keyDistribs, int cycles,
			boolean multithreaded, int workerId, Timer timer,
			String leftContextPartialWord, List<Integer> rightContextIds,
			boolean prefixCompletion, String forceAlignment) {
		this.keyDistribs = keyDistribs;
		this.workerId = workerId;
		this.cycles = cycles;
		this.multithreaded = multithreaded;
		this.timer = timer;
		this.prefixCompletion = prefixCompletion;
		this.forcedAlignment = forceAlignment;

		this.leftContextPartialWord = leftContextPartialWord;
		this.rightContextCharIds = rightContextIds;
	}

	/**
	 * Return a token holding a copy of 'copy'. If current is null, a new token
	 * is obtained (from the pool when there is one); otherwise the contents of
	 * copy are copied into current.
	 * 
	 * @param current the token to reuse, or null
	 * @param copy the token to copy
	 * @return the token with a copy of copy
	 */
	private Token createOrCopy(Token current, Token copy) {
		// first, see if we can reuse the object
		// if not, we'll get a new object
		if (current == null) {
			// ok, we've used this object so now we need a new one
			if (tokenPool != null)
				current = tokenPool.get(workerId, copy);
			else {
				// With splitOnSpace set, copy must be a TokenTraceDetails or the cast fails.
				if (splitOnSpace)
					current = new TokenTraceDetails((TokenTraceDetails) copy);
				else
					current = new Token(copy);
			}
		} else
			// reuse the existing object by copying the contents over
			current.copy(copy);
		// The caller owns the returned token and must null its reference once the token is added
		// to a list.
		return current;
	}

	/**
	 * Implements the execution in a thread that does not care about the return
	 * value. This simply calls the main call() method and ignores the result.
	 */
	@Override
	public void run() {
		try {
			// Exceptions are only printed, so a failure ends this worker without any signal to the
			// caller.
			call();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Release the object back to the pool.
	 * @param t the token to release
	 */
	private void releaseToken(Token t) {
		// Null is ignored, so callers can pass a token they have already handed off and nulled.
		if (tokenPool != null && t != null)
			tokenPool.release(workerId, t);
	}

	/**
	 * @see Callable#call()
	 */
	@Override
	public Integer call() {
		int maxTokens = config.performance.getTokensPerWorker();

		int loops = 0;
		int obs = 0; // the current observation index
		int numSets = sets.getSize(); // number of sets (one per observation)
		int numWorkers = config.performance.getNumThreads();

		// initialize, then check to see if we should track encounter positions
		splitOnSpace = config.options.getSplitOnSpace();

		// check whether results must match the forced alignment
		boolean forceAlign = false;
		if (forcedAlignment != null && forcedAlignment.length() > 0) {
			forceAlign = true;
		}

		// prepare the temporary object stores
		tokensStart.clear();
		tokensCurrent.clear();
		tokensNext.clear();
		tokensNextNext.clear();

		// if we're processing in parallel, start each worker at a different
		// observation
		if (multithreaded)
			obs = (int) ((double) numSets / numWorkers * workerId);

		// When only one result is wanted, any token that does not beat the current best finished
		// result is dropped at once.
		boolean bestPruning = config.pruning.getNBest() == 1;
		double currentBest = Double.NEGATIVE_INFINITY;

		Token insert = null;
		Token sub = null;
		Token transStart = null;
		Token trans1 = null;
		Token trans2 = null;

		double currentThreshold = Constants.LOG_PROB_ZERO;
		double nextThreshold = Constants.LOG_PROB_ZERO;
		double nextNextThreshold = Constants.LOG_PROB_ZERO;
		KeyHypoDistrib keysPrev = null;
		KeyHypoDistrib keys = null;
		KeyHypoDistrib keysNext = null;
		boolean betweenPinned = false;

		/**
		 * The main process loop. Walk through each observation, extending the
		 * tokens in its set by each possible transition.
		 */
		while (!shutdown && (cycles == -1 || loops < cycles)) {
			// Only single-threaded runs check the time limit here. When multithreaded, loops never
			// advances, so the loop ends only on shutdown, or at once when cycles is 0.
			if (!multithreaded) {
				if (config.pruning.hasTimeLimit()
						&& (timer.getElapsedSeconds() >= config
								.pruning.getTimeLimit()))
					break;
			}

			if (sets.getTokensFromSet(obs, tokensStart, maxTokens,
					multithreaded, workerId)) {
				tokensCurrent.clear();
				tokensNext.clear();
				tokensNextNext.clear();

				keys = keyDistribs.get(obs);
				// insertion is not allowed between two observations that are
				// both fixed or not deletable
				betweenPinned = false;
				if (obs > 0) {
					keysPrev = keyDistribs.get(obs - 1);
					if ((keysPrev.isFixed() || !keysPrev
							.getCanBeDeletedOrTransposed())
							&& (keys.isFixed() || !keys
									.getCanBeDeletedOrTransposed()))
						betweenPinned = true;
				}
				Trace trace = null;
				Trace traceNext = null;
				if (splitOnSpace)
					trace = keys.getTrace();

				// get next observation in case of transposition
				keysNext = null;
				nextNextThreshold = Constants.LOG_PROB_ZERO;
				// Transposition needs a following observation, and this observation must allow it.
				// Otherwise keysNext stays null and no transposition is tried.
				if (config.penalties.hasNonZeroTransProb() && obs < numSets - 1
						&& keys.getCanBeDeletedOrTransposed()) {
					keysNext = keyDistribs.get(obs + 1);
					if (splitOnSpace)
						traceNext = keysNext.getTrace();

					// threshold for tokens two observations ahead
					if (config.pruning.hasBeam() && obs < numSets - 2)
						nextNextThreshold = sets.getBestLogProb(obs + 2)
								- config.pruning.getBeam();
				}

				// Each beam threshold is the best log prob in the target set minus the beam, and a
				// token must be strictly above it. For example, a best of -12.0 and a beam of 5
				// give -17.0.
				currentThreshold = Constants.LOG_PROB_ZERO;
				if (config.pruning.hasBeam())
					currentThreshold = sets.getBestLogProb(obs)
							- config.pruning.getBeam();

				nextThreshold = Constants.LOG_PROB_ZERO;
				if (config.pruning.hasBeam() && obs < numSets - 1)
					nextThreshold = sets.getBestLogProb(obs + 1)
							- config.pruning.getBeam();

				if (bestPruning)
					currentBest = nbestList.getBestLogProb();

				// Loop through all local tokens, applying each possible
				// transition independently
				for (Token t : tokensStart) {
					// Fixed observation: just advance with the pinned key.
					if (keys.isFixed()) {
						// A fixed observation allows only its pinned key. The token is advanced in
						// place and is either moved on or released; no other transition is tried.
						t.advance(config, keys.getKeyId(0), keys.getLogProb(0),
								sb);
						if (splitOnSpace)
							((TokenTraceDetails) t).appendTrace(trace,
									keys.getKeyId(0));
						if (t.getLogProb() > nextThreshold
								&& (!bestPruning || t.getLogProb() > currentBest)
								&& (!forceAlign || t.isPrefix(forcedAlignment)))
							tokensNext.add(t);
						else
							releaseToken(t);
						continue;
					}

					// Insertion: add each hypothesised key without consuming
					// this observation, so the token stays in the current set.
					if (!betweenPinned
							&& (config.penalties.hasNonZeroInsProb() || config.penalties.hasNonZeroSpaceInsProb())) {
						// Inserted tokens have not used up this observation, so they are held to
						// this set's threshold and are queued back into this set.
						for (KeyHypo key : keys) {
							// prep for insertion
							insert = createOrCopy(insert, t);
							insert.advanceByInsertion(config, key.getKeyId(), sb);
							if (insert.getLogProb() > currentThreshold
									&& (!bestPruning || insert.getLogProb() > currentBest)
									&& (!forceAlign || insert.isPrefix(forcedAlignment))) {
								if (splitOnSpace)
									((TokenTraceDetails) insert).appendTrace(
											null, key.getKeyId());

								tokensCurrent.add(insert);
								insert = null;
							}
						}
					}
					// reuse the leftover token, which then no longer counts as the insertion token
					sub = insert;
					insert = null;
					for (KeyHypo key : keys) {
						// prep for substitution
						sub = createOrCopy(sub, t);
						sub.advance(config, key.getKeyId(), key.getLogProb(), sb);
						if (sub.getLogProb() > nextThreshold
								&& (!bestPruning || sub.getLogProb() > currentBest)
								&& (!forceAlign || sub.isPrefix(forcedAlignment))) {
							if (splitOnSpace)
								((TokenTraceDetails) sub).appendTrace(trace,
										key.getKeyId());

							// if passes 'pruning', put in tokens object
							tokensNext.add(sub);
							sub = null;
						}
					}
					// This releases the last substitution candidate if it failed. It is null if
					// that candidate was kept.
					releaseToken(sub);

					// Transposition: take a key of the next observation first,
					// then a key of this one, landing two sets ahead. All keys
					// of both observations are tried.
					transStart = null;
					if (keysNext != null) {
						// transposition
						transStart = createOrCopy(transStart, t);
						// The transposition penalty is applied once here and shared by every key
						// pair built from transStart.
						transStart.addTranspositionPenalty(config);

						// Keys of the next observation are taken first and keys of this
						// observation second, so the two characters come out swapped.
						for (KeyHypo key1 : keysNext) {
							trans1 = createOrCopy(trans1, transStart);
							trans1.advance(config, key1.getKeyId(),
									key1.getLogProb(), sb);
							// After one key, trans1 has used up one observation, so it is held to
							// the next set's threshold. trans2 is held to the threshold two sets
							// ahead.
							if (trans1.getLogProb() > nextThreshold
									&& (!bestPruning || trans1.getLogProb() > currentBest)
									&& (!forceAlign || trans1.isPrefix(forcedAlignment))) {
								for (KeyHypo key2 : keys) {
									trans2 = createOrCopy(trans2, trans1);
									trans2.advance(config, key2.getKeyId(),
											key2.getLogProb(), sb);
									if (trans2.getLogProb() > nextNextThreshold
											&& (!bestPruning || trans2.getLogProb() > currentBest)
											&& (!forceAlign || trans2.isPrefix(forcedAlignment))) {
										if (splitOnSpace) {
											((TokenTraceDetails) trans2).appendTrace(
													trace, key1.getKeyId());
											((TokenTraceDetails) trans2).appendTrace(
													traceNext, key2.getKeyId());
										}

										// if passes 'pruning', put in tokens obj
										tokensNextNext.add(trans2);
										trans2 = null;
									}
								}
							}
						}
						// trans1 is only ever an intermediate and is always released. trans2 is
						// released only if its last candidate failed. Nulling both makes the next
						// start token get fresh objects.
						releaseToken(trans1);
						releaseToken(trans2);
						releaseToken(transStart);
						trans1 = null;
						trans2 = null;
					}

					// Deletion: skip this observation without adding a key.
					if (keys.getCanBeDeletedOrTransposed() && config.penalties.hasNonZeroDelProb()) {
						// Deletion changes t itself rather than a copy. It must therefore stay the
						// last transition, because insertion, substitution and transposition all
						// copy from t before this point.
						t.advanceByDeletion(config,
								keys.getNextIsSameOrHorizontallyAdjacent());
						if (t.getLogProb() > nextThreshold
								&& (!bestPruning || t.getLogProb() > currentBest)
								&& (!forceAlign || t.isPrefix(forcedAlignment))) {
							// record the skipped observation with key -1
							if (splitOnSpace)
								((TokenTraceDetails) t).appendTrace(trace, -1);

							// Nulling t stops the release below from returning a token that now
							// sits in tokensNext.
							tokensNext.add(t);
							t = null;
						}
					}
					// t is released if no transition kept it.
					releaseToken(t);
				}

				// Queue the new tokens: insertions stay at this observation,
				// substitutions and deletions go to the next one and
				// transpositions two ahead. Tokens past the last observation
				// are finished.
				if (tokensCurrent.size() > 0)
					sets.addToPending(obs, tokensCurrent, workerId);
				// Substitutions or deletions at the last observation run past the end and are
				// finished.
				if (obs >= numSets - 1)
					addFinishedTokens(tokensNext);
				else {
					if (tokensNext.size() > 0)
						sets.addToPending(obs + 1, tokensNext, workerId);

					// A transposition starting at the second-to-last observation lands past the
					// end and is finished.
					if (tokensNextNext.size() > 0)
						if (obs >= numSets - 2)
							addFinishedTokens(tokensNextNext);
						else
							sets.addToPending(obs + 2, tokensNextNext, workerId);
				}
			}

			// Multithreaded workers jump to a random observation. A single thread walks the sets
			// in order and wraps around.
			if (multithreaded)
				obs = (int) (random.nextDouble() * numSets);
			else if (++obs >= numSets) {
				obs = 0;

				// count completed passes; stop once no tokens remain
				loops++;
				// A full pass that leaves every set empty ends the search before the cycle limit.
				if (sets.getTotalTokens() == 0)
					break;
			}
		}

		// we're finished, clear the temporary lists
		tokensStart.clear();
		tokensCurrent.clear();
		tokensNext.clear();
		tokensNextNext.clear();
		return 0;
	}

	/**
	 * Move the initial token directly to the finished list.
	 */
	public void moveInitTokenToFinish() {
		List<Token> tokens = new ArrayList<Token>();
		// Takes at most one token from set 0, in single-threaded mode as worker 0.
		sets.getTokensFromSet(0, tokens, 1, false, 0);
		addFinishedTokens(tokens);
	}

	/**
	 * Add finished tokens to the N-best list, after filtering them by the
	 * forced alignment, extending them by prefix completion (when a VocabTrie
	 * is available) and adding the right context.
	 * 
	 * @param tokens
	 *            the tokens that are possible
	 */
	private void addFinishedTokens(List<Token> tokens) {
		List<Token> finished = tokens;

		// keep only tokens that equal the forced alignment
		if (forcedAlignment != null && forcedAlignment.length() > 0) {
			List<Token> pruned = new ArrayList<Token>();
			for (Token t : finished)
				if (t.isEqual(forcedAlignment))
					pruned.add(t);
			finished = pruned;
		}

		// if prefix completion is to occur, extend each token's last word to
		// every vocabulary word it is a prefix of
		if (prefixCompletion && resources.vocab instanceof VocabTrie) {
			// put the possible completions in here
			List<Token> extended = new ArrayList<Token>();

			// the characters in the partial word
			List<Integer> leftPartialIds = resources.getCharIds(leftContextPartialWord);
			List<Integer> rightPartialIds = resources.getCharIdsUntilSpaceOrEndWord(rightContextCharIds);

			for (Token t : finished)
				addPrefixCompletions(t, (VocabTrie) resources.vocab, leftPartialIds,
						rightPartialIds, config, tokenPool, workerId, sb, extended);

			if (tokenPool != null) {
				// release the originals back to the pool
				for (Token t : finished)
					tokenPool.release(workerId, t);
			}

			// and drop them
			finished.clear();

			finished = extended;
		}

		// add the right context to each finished token
		if (rightContextCharIds.size() > 0) {
			for (Token t : finished)
				t.addRightContext(config, leftContextPartialWord,
						rightContextCharIds, 0);
		}

		// finally, add them to the N-best list
		if (multithreaded)
			nbestList.addFinishedTokens(finished, tokenPool, workerId);
		else
			nbestList.addFinishedTokensSingleThreaded(finished, tokenPool,
					workerId);
	}

	/**
	 * Extend the last word of t, after the left partial word, to every
	 * vocabulary word it is a prefix of whose ending matches the right partial
	 * word, adding each completion to extended as a copy; t is not changed.
	 */
	static void addPrefixCompletions(Token t, VocabTrie trie,
			List<Integer> leftPartialIds, List<Integer> rightPartialIds,
			Config config, ObjectPoolSet<Token> tokenPool, int workerId,
			StringBuilder sb, List<Token> extended) {
		// temporary storage for matches as held in IDs
		List<Integer> wordIds = new ArrayList<Integer>(leftPartialIds);

		// temporary storage for matches from the vocab
		List<List<Integer>> matches = new ArrayList<List<Integer>>();

		// temporary storage for ids of the word we're exploring
		List<Integer> tokenIds = new ArrayList<Integer>();

		// get the token's last word Ids
		t.getLastWordIds(tokenIds);
		// The search key is the left partial word followed by the token's last word.
		wordIds.addAll(tokenIds);

		trie.getPrefixMatches(wordIds, matches);
		for (List<Integer> match : matches) {
			// one additional filter: we might already have the
			// right side done; see if the right side matches
			boolean goodRight = true;
			// A match must end with the right partial word, which is then trimmed off. For
			// example, right [4,5] and match [1,2,3,4,5] leave [1,2,3]. A match shorter than the
			// right part is rejected.
			if (rightPartialIds.size() > 0) {
				if (rightPartialIds.size() > match.size())
					goodRight = false;
				else {
					// compare the ending characters
					int indexPartial = rightPartialIds.size() - 1;
					int indexMatch = match.size() - 1;
					while (indexPartial >= 0 && goodRight) {
						if (!Objects.equals(rightPartialIds.get(indexPartial), match
								.get(indexMatch)))
							goodRight = false;
						--indexPartial;
						--indexMatch;
					}

					// remove the right side characters from the match
					if (goodRight) {
						for (int i = 0; i < rightPartialIds.size(); ++i)
							match.remove(match.size() - 1);
					}
				}
			}
			if (goodRight) {
				// copy the token
				Token completed = null;
				if (tokenPool != null)
					completed = tokenPool.get(workerId, t);
				else {
					// if we're not using the pool, keep the trace details
					if (t instanceof TokenTraceDetails)
						completed = new TokenTraceDetails(
								(TokenTraceDetails) t);
					else
						completed = new Token(t);
				}

				// and extend it with the remaining characters
				for (int endingCharIndex = wordIds.size(); endingCharIndex < match
						.size(); ++endingCharIndex)
					completed.advance(config,
							match.get(endingCharIndex), 0, sb);

				// and queue it up
				extended.add(completed);
			}
		}
	}
}
