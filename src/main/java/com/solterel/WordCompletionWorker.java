package com.solterel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Completes the last word of the decoder's last results to vocabulary words. Workers share a
 * queue of tokens, post their completions to NBestListPending under their own id, and count
 * themselves done on a shared counter once the queue is empty.
 */
public class WordCompletionWorker implements Callable<Integer>, Runnable {
	private Config config = null;
	private Resources resources = null;
	private AtomicInteger workersDone = null;
	private ObjectPoolSet<Token> tokenPool = null;
	private int workerId = 0;
	private VocabTrie trie = null;
	private NBestListPending pending = null;

	private BlockingQueue<Token> tokens = null;
	private String leftContextPartialWord = "";
	private List<Integer> rightContextCharIds = null;

	/**
	 * Each worker has its own buffer, so workers never share it.
	 */
	private StringBuilder sb = new StringBuilder();

	public WordCompletionWorker(Config config, Resources resources, AtomicInteger workersDone,
			ObjectPoolSet<Token> tokenPool, int workerId, VocabTrie trie, NBestListPending pending) {
		this.config = config;
		this.resources = resources;
		this.workersDone = workersDone;
		this.tokenPool = tokenPool;
		this.workerId = workerId;
		this.trie = trie;
		this.pending = pending;
	}

	/**
	 * Setup this worker for another run. The completions reach wordCompletions through
	 * NBestListPending.
	 */
	public void set(BlockingQueue<Token> tokens, String leftContextPartialWord,
			List<Integer> rightContextCharIds, NBestList wordCompletions) {
		this.tokens = tokens;
		this.leftContextPartialWord = leftContextPartialWord;
		this.rightContextCharIds = rightContextCharIds;
	}

	@Override
	public void run() {
		// The count is dropped, so the worker can be handed over as a Runnable or as a Callable.
		call();
	}

	/**
	 * The queued tokens are only copied, never changed, since they still belong to the
	 * decoder's last results.
	 */
	@Override
	public Integer call() {
		try {
			List<Integer> leftPartialIds = resources.getCharIds(leftContextPartialWord);
			List<Integer> rightPartialIds = resources.getCharIdsUntilSpaceOrEndWord(rightContextCharIds);
			List<Token> completed = new ArrayList<Token>();
			Token t;
			// poll returns null once the queue is empty instead of blocking, so the worker then
			// ends; workers draining the same queue each take a token away, so no token is handled
			// twice.
			while ((t = tokens.poll()) != null) {
				// Reused for every token; only the tokens themselves are passed on.
				completed.clear();
				DecoderTapWorker.addPrefixCompletions(t, trie, leftPartialIds, rightPartialIds,
						config, tokenPool, workerId, sb, completed);
				for (Token c : completed) {
					// Right context is added only when there is some.
					if (rightContextCharIds.size() > 0)
						c.addRightContext(config, leftContextPartialWord, rightContextCharIds, 0);
					pending.add(c, tokenPool, workerId);
				}
			}
		} catch (RuntimeException e) {
			// A RuntimeException ends this worker's loop only; tokens still queued are left to the
			// other workers.
			e.printStackTrace();
		} finally {
			// counted exactly once per run, or updateWordCompletions waits forever
			workersDone.incrementAndGet();
		}
		// Always 0.
		return 0;
	}
}
