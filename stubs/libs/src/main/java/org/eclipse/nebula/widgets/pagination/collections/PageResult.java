/*
 * Stand-in for Nebula's org.eclipse.nebula.widgets.pagination.collections.PageResult (no registry
 * serves Nebula): the items of one page and the total of elements over all pages.
 */
package org.eclipse.nebula.widgets.pagination.collections;

import java.util.List;

public class PageResult<T> {

	private final List<T> content;
	private final long totalElements;

	public PageResult(List<T> content, long totalElements) {
		this.content = content;
		this.totalElements = totalElements;
	}

	public List<T> getContent() {
		return content;
	}

	public long getTotalElements() {
		return totalElements;
	}
}
