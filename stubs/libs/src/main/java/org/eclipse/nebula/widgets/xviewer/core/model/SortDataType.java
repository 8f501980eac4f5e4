/*
 * Stand-in for Nebula's org.eclipse.nebula.widgets.xviewer.core.model.SortDataType (no registry
 * serves Nebula): how a column's text is compared when the viewer sorts by it.
 */
package org.eclipse.nebula.widgets.xviewer.core.model;

public enum SortDataType {
	String, Integer, Long, Date, Boolean
}
