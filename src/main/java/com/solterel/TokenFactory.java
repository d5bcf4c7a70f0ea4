package com.solterel;

public class TokenFactory implements ObjectFactory<Token> {
	@Override
	public Token createNew() {
		return new Token();
	}

	@Override
	public Token createNew(Token other) {
		// Uses the Token copy constructor, so the new token starts from other's state.
		return new Token(other);
	}
}
