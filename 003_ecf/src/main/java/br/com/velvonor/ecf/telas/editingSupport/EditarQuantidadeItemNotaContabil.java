/*
 * Edits the quantity of an accounting-note item, and only while the editor reports the note as
 * open for editing. The typed value is parsed by EditingSupportHelper.getQuantidadeInformada with
 * no product. A non-null result is stored before NotaContabilEditor recalculates its values.
 */
package br.com.velvonor.ecf.telas.editingSupport;

import br.com.velvonor.ecf.aplicacao.helpers.EditingSupportHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.dominio.modelo.notaContabil.ItemNotaContabil;
import br.com.velvonor.ecf.telas.editors.NotaContabilEditor;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;

public class EditarQuantidadeItemNotaContabil extends EditingSupport {

	private Logger log = Logger.getLogger(getClass());

	private TableViewer viewer;
	private NotaContabilEditor editor;

	public EditarQuantidadeItemNotaContabil(TableViewer viewer, NotaContabilEditor editor) {
		super(viewer);
		this.viewer = viewer;
		this.editor = editor;
	}

	@Override
	protected CellEditor getCellEditor(Object element) {
		return new TextCellEditor(this.viewer.getTable());
	}

	@Override
	protected boolean canEdit(Object element) {
		// Editing depends on the editor's state rather than on the row, so all rows are locked or
		// unlocked together.
		return editor.isLiberadaEdicaoNota();
	}

	@Override
	protected Object getValue(Object element) {
		// Fixed at four decimal places, independent of the quantity preference.
		DecimalFormat formatter = FormatterHelper.createDecimalFormat(4);
		return formatter.format(((ItemNotaContabil) element).getQuantidade());
	}

	@Override
	protected void setValue(Object element, Object value) {

		ItemNotaContabil item = (ItemNotaContabil) element;

		BigDecimal quantidade = EditingSupportHelper.getQuantidadeInformada(value, null);

		if (quantidade != null) {
			item.setQuantidade(quantidade);
			// The quantity is already stored when calcularValores runs, so a failure there keeps
			// it and only logs and warns. The refresh still follows.
			try {

				editor.calcularValores();

			} catch (Exception e) {
				this.log.error(e);
				NotifierHelper.notifyWarn("Atenção!", "Quantidade informada é inválida");
			}
		}
		this.viewer.refresh();
	}

}
