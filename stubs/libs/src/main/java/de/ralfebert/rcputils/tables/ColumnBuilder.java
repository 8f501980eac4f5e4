/*
 * Stand-in for rcputils' de.ralfebert.rcputils.tables.ColumnBuilder (no registry serves it): defines
 * one column of a TableViewerBuilder (header, value, formatting, width) and builds it. The cell text
 * is the value formatted by the IValueFormatter (else its toString, "" for null), unless a custom
 * label provider is given; an ICellFormatter then adjusts the cell.
 */
package de.ralfebert.rcputils.tables;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.TableColumn;

import de.ralfebert.rcputils.properties.BaseValue;
import de.ralfebert.rcputils.properties.IValueFormatter;
import de.ralfebert.rcputils.properties.PropertyValue;

public class ColumnBuilder {

	private static final int LARGURA_PADRAO = 100;

	private final TableViewerBuilder builder;
	private final String headerText;
	private BaseValue<Object> valor;
	private ColumnLabelProvider labelProvider;
	@SuppressWarnings("rawtypes")
	private IValueFormatter valueFormatter;
	private ICellFormatter cellFormatter;
	private Integer larguraPixels;
	private Integer larguraPercentual;
	private boolean ordenacaoPadrao;

	ColumnBuilder(TableViewerBuilder builder, String headerText) {
		this.builder = builder;
		this.headerText = headerText;
	}

	public ColumnBuilder bindToProperty(String propertyName) {
		return bindToValue(new PropertyValue(propertyName));
	}

	@SuppressWarnings("unchecked")
	public ColumnBuilder bindToValue(BaseValue<?> value) {
		this.valor = (BaseValue<Object>) value;
		return this;
	}

	public ColumnBuilder setCustomLabelProvider(ColumnLabelProvider labelProvider) {
		this.labelProvider = labelProvider;
		return this;
	}

	public ColumnBuilder format(IValueFormatter<?, ?> valueFormatter) {
		this.valueFormatter = valueFormatter;
		return this;
	}

	public ColumnBuilder format(ICellFormatter cellFormatter) {
		this.cellFormatter = cellFormatter;
		return this;
	}

	public ColumnBuilder setPixelWidth(int width) {
		this.larguraPixels = width;
		this.larguraPercentual = null;
		return this;
	}

	public ColumnBuilder setPercentWidth(int percent) {
		this.larguraPercentual = percent;
		this.larguraPixels = null;
		return this;
	}

	public ColumnBuilder useAsDefaultSortColumn() {
		this.ordenacaoPadrao = true;
		return this;
	}

	public TableViewerColumn build() {
		TableViewerColumn viewerColumn = new TableViewerColumn(builder.getTableViewer(), SWT.NONE);
		TableColumn coluna = viewerColumn.getColumn();
		coluna.setText(headerText);
		largura(coluna);
		viewerColumn.setLabelProvider(labelProvider != null ? comFormatacao(labelProvider) : new ColumnLabelProvider() {
			@SuppressWarnings("unchecked")
			@Override
			public String getText(Object element) {
				Object valorCelula = valor == null ? element : valor.get(element);
				Object texto = valueFormatter == null ? valorCelula : valueFormatter.format(valorCelula);
				return texto == null ? "" : texto.toString();
			}

			@Override
			public void update(ViewerCell cell) {
				super.update(cell);
				formatar(cell);
			}
		});
		if (valor != null) {
			coluna.addListener(SWT.Selection, e -> builder.ordenacao.ordenarPor(coluna, valor));
			if (ordenacaoPadrao) {
				builder.ordenacao.ordenarPor(coluna, valor);
			}
		}
		return viewerColumn;
	}

	private ColumnLabelProvider comFormatacao(ColumnLabelProvider provedor) {
		if (cellFormatter == null) {
			return provedor;
		}
		return new ColumnLabelProvider() {
			@Override
			public void update(ViewerCell cell) {
				provedor.update(cell);
				formatar(cell);
			}
		};
	}

	private void formatar(ViewerCell cell) {
		if (cellFormatter != null) {
			cellFormatter.formatCell(cell, valor == null ? cell.getElement() : valor.get(cell.getElement()));
		}
	}

	private void largura(TableColumn coluna) {
		TableColumnLayout layout = builder.getLayoutColunas();
		if (layout != null) {
			layout.setColumnData(coluna, larguraPercentual != null ? new ColumnWeightData(larguraPercentual)
					: new ColumnPixelData(larguraPixels != null ? larguraPixels : LARGURA_PADRAO));
		} else {
			coluna.setWidth(larguraPixels != null ? larguraPixels : LARGURA_PADRAO);
		}
	}
}
