/*
 * Stand-in for Nebula's org.eclipse.nebula.widgets.xviewer.core.model.XViewerAlign (no registry
 * serves Nebula): the alignment of a column's text.
 */
package org.eclipse.nebula.widgets.xviewer.core.model;

import org.eclipse.swt.SWT;

public enum XViewerAlign {

	Left(SWT.LEFT);

	private final int estiloSwt;

	private XViewerAlign(int estiloSwt) {
		this.estiloSwt = estiloSwt;
	}

	public int getEstiloSwt() {
		return estiloSwt;
	}
}
