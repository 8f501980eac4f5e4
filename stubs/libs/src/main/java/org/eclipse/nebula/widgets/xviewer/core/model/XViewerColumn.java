/*
 * Stand-in for Nebula's org.eclipse.nebula.widgets.xviewer.core.model.XViewerColumn (no registry
 * serves Nebula): the definition of one column of an XViewer. Two columns are equal when their ids
 * are.
 */
package org.eclipse.nebula.widgets.xviewer.core.model;

/**
 * Every field is final and there are no setters, unlike Nebula's XViewerColumn, whose width,
 * visibility and sort direction can be changed after it is built.
 */
public class XViewerColumn {

	private final String id;
	private final String name;
	private final int width;
	private final XViewerAlign align;
	private final boolean show;
	private final SortDataType sortDataType;
	private final boolean multiColumnEditable;
	private final String description;

	public XViewerColumn(String id, String name, int width, XViewerAlign align, boolean show, SortDataType sortDataType,
			boolean multiColumnEditable, String description) {
		this.id = id;
		this.name = name;
		this.width = width;
		this.align = align;
		this.show = show;
		this.sortDataType = sortDataType;
		this.multiColumnEditable = multiColumnEditable;
		this.description = description;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDisplayName() {
		return name;
	}

	public int getWidth() {
		return width;
	}

	public XViewerAlign getAlign() {
		return align;
	}

	public boolean isShow() {
		return show;
	}

	public SortDataType getSortDataType() {
		return sortDataType;
	}

	public boolean isMultiColumnEditable() {
		return multiColumnEditable;
	}

	public String getDescription() {
		return description;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof XViewerColumn && id.equals(((XViewerColumn) obj).id);
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}
