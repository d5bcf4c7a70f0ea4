package com.solterel;

public class TokenFactory implements ObjectFactory<Token> {
	/**
	 * With split on space on, the pool hands out TokenTraceDetails, which track their traces.
	 */
	private boolean splitOnSpace = false;

	public TokenFactory(boolean splitOnSpace) {
		this.splitOnSpace = splitOnSpace;
	}

	@Override
	public Token createNew() {
		return splitOnSpace ? new TokenTraceDetails() : new Token();
	}

	@Override
	public Token createNew(Token other) {
		// A new token of the pool's kind, starting from other's state.
		Token result = createNew();
		result.copy(other);
		return result;
	}
}
