/*
 * Lets a table cell edit a lot's expiry date on a purchase note cost update row through a date
 * chooser combo. Each call to getCellEditor builds a new chooser on the viewer's control,
 * preloaded with the stored date. getValue hands back that stored Date. setValue writes the chosen
 * Date back, with null clearing it, and then redraws the table.
 */
package br.com.velvonor.ecf.telas.editingSupport;

import br.com.velvonor.ecf.dominio.modelo.notaFiscalCompra.AtualizacaoPrecoCustoNotaCompra;

import java.util.Date;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.nebula.widgets.datechooser.DateChooserComboCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class EditarValidadeLoteProdutoAtualizarPrecoCustoNotaCompra extends EditingSupport {

	private TableViewer viewer;

	public EditarValidadeLoteProdutoAtualizarPrecoCustoNotaCompra(TableViewer viewer) {
		super(viewer);
		this.viewer = viewer;
	}

	@Override
	protected CellEditor getCellEditor(Object element) {
		Composite composite = (Composite) getViewer().getControl();
		DateChooserComboCellEditor editor = new DateChooserComboCellEditor(composite, SWT.NONE);

		AtualizacaoPrecoCustoNotaCompra item = (AtualizacaoPrecoCustoNotaCompra) element;
		// A row with no stored date gives the chooser null.
		editor.setValue(item.getDataValidadeLoteProduto());

		return editor;
	}

	@Override
	protected boolean canEdit(Object element) {
		return true;
	}

	@Override
	protected Object getValue(Object element) {
		Composite composite = (Composite) getViewer().getControl();
		DateChooserComboCellEditor editor = new DateChooserComboCellEditor(
				composite, SWT.NONE);

		AtualizacaoPrecoCustoNotaCompra item = (AtualizacaoPrecoCustoNotaCompra) element;
		editor.setValue(item.getDataValidadeLoteProduto());

		return item.getDataValidadeLoteProduto();
	}

	@Override
	protected void setValue(Object element, Object value) {
		AtualizacaoPrecoCustoNotaCompra item = (AtualizacaoPrecoCustoNotaCompra) element;

		// The cast means the cell editor must return a Date or null; any other type throws
		// ClassCastException.
		Date dataValidade = (Date) value;

		if (dataValidade != null) {
			item.setDataValidadeLoteProduto(dataValidade);
		} else {
			item.setDataValidadeLoteProduto(null);
		}
		viewer.refresh();
	}

}
