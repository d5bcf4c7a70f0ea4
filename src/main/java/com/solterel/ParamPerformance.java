package com.solterel;

/**
 * Configuration item for ParamPerformance used by the correctors.
 */
public class ParamPerformance
{
	//
	// Member properties
	//
	private int numThreads			= 1;     // Number of worker threads
	/**
	 * Counts below one are accepted as given; no range check is made here.
	 */
	private int tokensPerWorker		= 1;     // Number of tokens each worker processes at once
	/**
	 * Used by round-robin mode; the default is 15 serial rounds before work goes parallel.
	 */
	private int initialRoundRobin 	= 15;    // Number of serial round-robin rounds on startup
	private boolean singleRoundRobin= false; // Process tokens round-robin, but in sequence
	private boolean tokenPool		= false; // Use a pool of Token objects
	private int tokenWaitNs			= 0;     // Nanosecond wait between sending tokens to worker threads
	/**
	 * Given as bits, so the default 18 means 2^18 = 262144 entries.
	 */
	private int cacheBits			= 18;    // Bits for the size of the LM cache
	
	//
	// Public methods
	//
	public ParamPerformance()
	{
	}
	
	/**
	 * Copy constructor; every field is a primitive, so the copy is independent of the source.
	 */
	public ParamPerformance(final ParamPerformance other)
	{
		numThreads = other.numThreads;
		tokensPerWorker = other.tokensPerWorker;
		initialRoundRobin = other.initialRoundRobin;
		singleRoundRobin = other.singleRoundRobin;
		tokenPool = other.tokenPool;
		tokenWaitNs = other.tokenWaitNs;
		cacheBits = other.cacheBits;
	}
	
	public void parseCommandLine(final String[] args)
	{
		// Unknown switches are ignored so the same args can be shared with the other Param
		// classes.
		for (int i=0; i<args.length; i++)
		{
			String nextParam = "";
			final String param = args[i];
			// A value switch given last receives an empty string, so Integer.parseInt throws
			// NumberFormatException.
			if (i<args.length-1) nextParam = args[i+1];
			
			if (Utils.isSwitch(param, "threads"))
			{
				setNumThreads(Integer.parseInt(nextParam));
				i++;
			}
			else if (Utils.isSwitch(param, "tokensPerWorker"))
			{
				setTokensPerWorker(Integer.parseInt(nextParam));
				i++;
			}
			else if (Utils.isSwitch(param, "initRoundRobin"))
			{
				setInitialRoundRobin(Integer.parseInt(nextParam));
				i++;
			}
			else if (Utils.isSwitch(param, "singleRoundRobin"))
			{
				// Boolean switches take no value and leave i unchanged; they can only turn the
				// mode on.
				setSingleRoundRobin(true);
			}
			else if (Utils.isSwitch(param, "tokenPool"))
			{
				setTokenPool(true);
			}
			else if (Utils.isSwitch(param, "tokenWaitNs"))
			{
				// Advance past the value so it is not read as a switch.
				setTokenWaitNs(Integer.parseInt(nextParam));
				i++;
			}
			else if (Utils.isSwitch(param, "cacheBits"))
			{
				setCacheBits(Integer.parseInt(nextParam));
				i++;
			}
		}
	}
	
	public void printCommandLineHelp()
	{
		System.out.printf("  -threads          <worker threads>               [%d]\n", numThreads);
		System.out.printf("  -tokensPerWorker  <tokens at a time>             [%d]\n", tokensPerWorker);
		System.out.printf("  -initRoundRobin   <serial round-robin rounds>    [%d]\n", initialRoundRobin);
		System.out.printf("  -singleRoundRobin (single threaded round robin)  [%b]\n", singleRoundRobin);
		System.out.printf("  -tokenPool        (use Token pooling)            [%b]\n", tokenPool);
		System.out.printf("  -tokenWaitNs      <nanoseconds to wait>          [%d]\n", tokenWaitNs);
		System.out.printf("  -cacheBits        <cache bits for LM>            [%d]\n", cacheBits);
	}
	
	// Single thread round-robin mode
	public void setSingleRoundRobin(boolean singleRoundRobin)
	{
		this.singleRoundRobin = singleRoundRobin;
	}

	public boolean getSingleRoundRobin()
	{
		return singleRoundRobin;
	}
	
	// Pooling tokens
	public void setTokenPool(boolean tokenPool)
	{
		this.tokenPool = tokenPool;
	}
	
	public boolean getTokenPool()
	{
		return tokenPool;
	}
	
	// The number of times round-robin is run in serial before switching to
	// parallel operation
	public void setInitialRoundRobin(int initialRoundRobin)
	{
		this.initialRoundRobin = initialRoundRobin;
	}
	
	public int getInitialRoundRobin()
	{
		return initialRoundRobin;
	}
	
	// The number of tokens that each worker processes at one time.
	public void setTokensPerWorker(int tokensPerWorker)
	{
		this.tokensPerWorker = tokensPerWorker;
	}
	
	public int getTokensPerWorker()
	{
		return tokensPerWorker;
	}
	
	// Number of worker threads to use
	public void setNumThreads(int numThreads)
	{
		this.numThreads = numThreads;
	}
	
	public int getNumThreads()
	{
		return numThreads;
	}
	
	// Number of nanoseconds to wait before queuing more data
	public void setTokenWaitNs(int tokenWaitNs)
	{
		this.tokenWaitNs = tokenWaitNs;
	}
	
	public int getTokenWaitNs()
	{
		return tokenWaitNs;
	}
	
	// Size of cache for the language models, in bits
	public void setCacheBits(int cacheBits)
	{
		this.cacheBits = cacheBits;
	}
	
	public int getCacheBits()
	{
		return cacheBits;
	}
	
	public String toString()
	{
		return String.format("PERFORMANCE (threads %d, tokens/worker %d, init round-robin %d, single round-robin %b, token pool %b, token wait %d, cache bits %d)",
			numThreads,
			tokensPerWorker,
			initialRoundRobin,
			singleRoundRobin,
			tokenPool,
			tokenWaitNs,
			cacheBits);
	}
}
