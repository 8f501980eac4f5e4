/*
 * Styles SWT tables shown through a TableViewer. A filler column takes up any width the real
 * columns leave, rows get alternating background colours, and blank rows pad the visible area.
 * personalizaTabela wires the filler column and the paint listeners once.
 * adicionaItensVaziosTabela and removeItensVaziosTabela add and strip the padding rows, and
 * atualizaTabelaColumnClicada runs them around a new input so padding never mixes with data rows.
 */
package br.com.velvonor.ecf.aplicacao.helpers;

import java.util.List;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * @description Ao utilizar tabela sem scroll horizontal para tabelas com poucas colunas,
 *              utilizar este helper para preencher o espaço vazio da tabela
 */
public final class TabelaHelper {

	/**
	 * Light grey used for even-indexed rows when no colour is passed in.
	 */
	private static final Color COR_SECUNDARIA_LINHA = SWTResourceManager.getColor(242, 242, 242);

	public static void personalizaTabela(TableViewer tableViewer, Boolean isRedimensionarTabela, Color corSecundariaLinha) {

		Table table = tableViewer.getTable();


		// The filler column added by adicionaColunaTabela has empty header text, so disposing the
		// first column with empty text drops the old filler before a new one is sized to the
		// current width.
		if (isRedimensionarTabela) {

			for (TableColumn coluna : table.getColumns()) {

				if (coluna.getText() != null && coluna.getText().equals("")) {
					coluna.dispose();
					// Stops after one, so at most one empty-header column is removed per call.
					break;
				}

			}

		}

		// ----------------------------------------------
		// Adiciona coluna vazia para completar a tabela
		// ----------------------------------------------
		adicionaColunaTabela(tableViewer);

		// ----------------------------------------------
		// Adiciona cor às linhas
		// ----------------------------------------------
		table.addListener(SWT.EraseItem, event -> {
			TableItem item = ((TableItem) event.item);
			int index = table.indexOf(item);
			// Indexes 0, 2, 4 and so on get the secondary colour and odd indexes get white, so the
			// first row is grey.
			if (index % 2 == 0) {
				event.gc.setBackground(corSecundariaLinha != null ? corSecundariaLinha : COR_SECUNDARIA_LINHA);
			} else {
				event.gc.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
			}

			event.gc.fillRectangle(event.getBounds());
			// Clearing the BACKGROUND bit keeps the table from painting its own background over
			// the fill just drawn.
			event.detail &= ~SWT.BACKGROUND;
		});
	}

	public static void personalizaTabela(TableViewer tableViewer, Boolean isRedimensionarTabela, Color corSecundariaLinha, boolean isAumentarAlturaLinha) {

		Table table = tableViewer.getTable();


		if (isAumentarAlturaLinha) {
			// Every row is measured as 30 pixels high.
			table.addListener(SWT.MeasureItem, event -> event.height = 30);
		}


		// ----------------------------------------------
		// Adiciona coluna vazia para completar a tabela
		// ----------------------------------------------
		adicionaColunaTabela(tableViewer);

		// ----------------------------------------------
		// Adiciona cor às linhas
		// ----------------------------------------------
		table.addListener(SWT.EraseItem, event -> {
			TableItem item = ((TableItem) event.item);
			int index = table.indexOf(item);
			if (index % 2 == 0) {
				event.gc.setBackground(COR_SECUNDARIA_LINHA);
			} else {
				event.gc.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
			}

			event.gc.fillRectangle(event.getBounds());
			event.detail &= ~SWT.BACKGROUND;
		});
	}

	public static void adicionaColunaTabela(TableViewer tableViewer) {
		Table table = tableViewer.getTable();

		// No primeiro desenho, completa a largura da tabela com uma coluna vazia
		PaintListener listener = new PaintListener() {
			@Override
			public void paintControl(PaintEvent event) {
				// The client area excludes the table's borders and scrollbars, so only usable
				// width is compared.
				int larguraTotalTabela = table.getClientArea().width;
				int larguraTotalColunas = 0;
				for (TableColumn column : table.getColumns()) {
					larguraTotalColunas += column.getWidth();
				}
				// Example: a client width of 500 and columns of 120 and 200 give a filler column
				// of 180. If the columns already fill or exceed the width, nothing is added.
				if (larguraTotalColunas < larguraTotalTabela) {
					TableViewerColumn tvcTable = new TableViewerColumn(tableViewer, SWT.NONE);
					tvcTable.setLabelProvider(new ColumnLabelProvider() {
						@Override
						public String getText(Object element) {
							return "";
						}
					});
					TableColumn tblclmnTable = tvcTable.getColumn();
					tblclmnTable.setText("");
					tblclmnTable.setWidth(larguraTotalTabela - larguraTotalColunas);
				}
				// The listener removes itself after its first run whether or not a column was
				// added, so the filler is computed once from the first painted size.
				table.removePaintListener(this);
			}
		};
		table.addPaintListener(listener);
	}

	public static void adicionaItensVaziosTabela(TableViewer tableViewer) {

		Table table = tableViewer.getTable();
		// The header height is subtracted so only the rows area counts.
		int alturaTabela = table.getClientArea().height - table.getHeaderHeight();
		int alturaLinha = table.getItemHeight();
		int linhasExistentes = table.getItemCount();
		// Integer division drops a partial row. Example: 275 px of area with 25 px rows gives 11
		// rows, and 4 existing rows leave 7 blank ones. When rows already fill the area,
		// linhasVazias is zero or negative and the loop adds nothing.
		int totalLinhas = alturaTabela / alturaLinha;
		int linhasVazias = totalLinhas - linhasExistentes;
		int totalColunas = table.getColumnCount();
		for (int item = 0; item < linhasVazias; item++) {
			TableItem tableItem = new TableItem(table, SWT.NONE);
			for (int tableColumn = 0; tableColumn < totalColunas; tableColumn++) {
				// Every cell gets an empty string so removeItensVaziosTabela later recognises the
				// row as padding.
				tableItem.setText(tableColumn, "");
			}
		}
	}

	public static void removeItensVaziosTabela(TableViewer tableViewer) {

		Table table = tableViewer.getTable();

		// Verifica se a linha está totalmente vazia para não remover linha preenchida
		for (int i = table.getItemCount() - 1; i >= 0; i--) {
			TableItem tableItem = table.getItem(i);
			boolean itemVazio = true;
			for (int tableColumn = 0; tableColumn < table.getColumnCount(); tableColumn++) {
				String text = tableItem.getText(tableColumn);
				if (!text.isEmpty()) {
					itemVazio = false;
					break;
				}
			}
			if (itemVazio) {
				table.remove(i);
			}
		}

	}

	public static void atualizaTabelaColumnClicada(TableViewer tableViewer, List<?> listInput) {

		// Padding is stripped before the new input is set and added again afterwards, so the
		// number of blank rows matches the new row count.
		removeItensVaziosTabela(tableViewer);
		tableViewer.setInput(listInput);
		tableViewer.refresh();
		adicionaItensVaziosTabela(tableViewer);
	}

}
