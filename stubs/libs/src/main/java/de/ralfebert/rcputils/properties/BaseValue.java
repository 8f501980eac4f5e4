/*
 * Stand-in for rcputils' de.ralfebert.rcputils.properties.BaseValue (no registry serves it): reads
 * a value out of an element, such as the value a table column shows.
 */
package de.ralfebert.rcputils.properties;

public abstract class BaseValue<E> {

	public abstract Object get(E element);
}
