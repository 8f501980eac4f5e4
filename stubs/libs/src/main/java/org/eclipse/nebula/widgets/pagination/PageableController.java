/*
 * Stand-in for Nebula's org.eclipse.nebula.widgets.pagination.PageableController (no registry
 * serves Nebula): the current page (from 0), the page size and the total of elements; listeners
 * hear of each change.
 */
package org.eclipse.nebula.widgets.pagination;

import java.util.ArrayList;
import java.util.List;

public class PageableController {

	private final int pageSize;
	private int currentPage = -1;
	private long totalElements;
	private final List<IPageChangedListener> listeners = new ArrayList<>();

	public PageableController(int pageSize) {
		this.pageSize = pageSize;
	}

	public void addPageChangedListener(IPageChangedListener listener) {
		listeners.add(listener);
	}

	public int getPageSize() {
		return pageSize;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	/** Moves to the page and tells the listeners (always, so setting the same page reloads it). */
	public void setCurrentPage(int currentPage) {
		int anterior = this.currentPage;
		this.currentPage = currentPage;
		for (IPageChangedListener listener : new ArrayList<>(listeners)) {
			listener.pageIndexChanged(anterior, currentPage, this);
		}
	}

	public long getTotalElements() {
		return totalElements;
	}

	public void setTotalElements(long totalElements) {
		long anterior = this.totalElements;
		this.totalElements = totalElements;
		if (anterior != totalElements) {
			for (IPageChangedListener listener : new ArrayList<>(listeners)) {
				listener.totalElementsChanged(anterior, totalElements, this);
			}
		}
	}

	public int getTotalPages() {
		return (int) ((totalElements + pageSize - 1) / pageSize);
	}

	/** Index of the first element of the current page. */
	public int getPageOffset() {
		return Math.max(currentPage, 0) * pageSize;
	}
}
