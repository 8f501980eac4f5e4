/*
 * Stand-in for rcputils' de.ralfebert.rcputils.properties.IValueFormatter (no registry serves it):
 * turns a value into its shown form and back.
 */
package de.ralfebert.rcputils.properties;

public interface IValueFormatter<A, B> {

	B format(A obj);

	A parse(B obj);
}
