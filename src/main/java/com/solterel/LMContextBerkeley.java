/*
 * Holds a Berkeley LM LmContextInfo (order and offset) behind LMContext. The default constructor
 * allocates a fresh info, while the other constructor and set keep the given object itself, so
 * outside changes to it show through. copy builds a new info with the same offset and order, so
 * advancing the copy leaves this one unchanged. clear sets both fields to -1.
 */
package com.solterel;

import edu.berkeley.nlp.lm.ContextEncodedNgramLanguageModel;

/**
 * LMContextBerkeley represents all the stuff needed to advance a single step "into the future"  :)
 *
 */
public class LMContextBerkeley extends LMContext {
	/**
	 * This is null only if null was passed in; toString handles that case.
	 */
	private ContextEncodedNgramLanguageModel.LmContextInfo context = null;

	public LMContextBerkeley() {
		context = new ContextEncodedNgramLanguageModel.LmContextInfo();
	}
	public LMContextBerkeley(ContextEncodedNgramLanguageModel.LmContextInfo other) {
		context = other;
	}
	
	/* (non-Javadoc)
	 * @see com.solterel.LMContext#copy()
	 */
	@Override
	public LMContext copy() {
		LMContextBerkeley result = new LMContextBerkeley();
		result.context.offset = this.context.offset;
		result.context.order = this.context.order;
		return result;
	}
	/* (non-Javadoc)
	 * @see com.solterel.LMContext#clear()
	 */
	@Override
	public void clear() {
		this.context.offset = -1;
		this.context.order = -1;
	}
	/* (non-Javadoc)
	 * @see com.solterel.LMContext#getOrder()
	 */
	@Override
	public int getOrder() {
		return this.context.order;
	}
	/* (non-Javadoc)
	 * @see com.solterel.LMContext#getContextLong()
	 */
	@Override
	public long getContextLong() {
		return this.context.offset;
	}
	/* (non-Javadoc)
	 * @see com.solterel.LMContext#toString()
	 */
	@Override
	public String toString()
	{
		if (context != null) {
			return String.format("order %d offset %d", context.order, context.offset);
		}
		else {
			return "null";
		}
	}
	
	public void set(ContextEncodedNgramLanguageModel.LmContextInfo other) {
		context = other;
	}
	
	public ContextEncodedNgramLanguageModel.LmContextInfo get() {
		return context;
	}
}
