/*
 * Creates pooled objects, either fresh or as a copy of another.
 */
package com.solterel;

public interface ObjectFactory<T> {
	T createNew();
	T createNew(T orig);
}
