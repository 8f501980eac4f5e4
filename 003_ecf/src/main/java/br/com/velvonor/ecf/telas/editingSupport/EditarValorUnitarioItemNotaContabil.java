/*
 * Lets a user edit the unit price of ItemNotaContabil rows in a table. Editing needs the editor to
 * have released the note and the role to have the price-change permission. Values are shown at a
 * fixed two decimal places instead of a company preference, and each parsed edit recomputes the
 * editor's values before the table refreshes.
 */
package br.com.velvonor.ecf.telas.editingSupport;

import br.com.velvonor.ecf.aplicacao.helpers.EditingSupportHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.dominio.modelo.notaContabil.ItemNotaContabil;
import br.com.velvonor.ecf.telas.editors.NotaContabilEditor;

import java.math.BigDecimal;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;

public class EditarValorUnitarioItemNotaContabil extends EditingSupport {

	private Logger log = Logger.getLogger(getClass());

	private TableViewer viewer;
	private NotaContabilEditor editor;

	public EditarValorUnitarioItemNotaContabil(TableViewer viewer, NotaContabilEditor editor) {
		super(viewer);
		this.viewer = viewer;
		this.editor = editor;
	}

	@Override
	protected CellEditor getCellEditor(Object element) {
		return new TextCellEditor(viewer.getTable());
	}

	@Override
	protected boolean canEdit(Object element) {
		if (editor.isLiberadaEdicaoNota() && UsuarioHelper.getPapelUsuarioLogado().isPermissaoAlterarValorUnitarioPontoVenda())
			return true;
		else
			return false;
	}

	@Override
	protected Object getValue(Object element) {
		// Always rounded and formatted to two decimals, unlike the preference-driven decimal
		// places used by the other unit-price editors.
		return FormatterHelper.getDecimalFormatDuasCasas().format(MoneyHelper.arredondarDuasCasas(((ItemNotaContabil) element).getValorUnitario()));
	}

	@Override
	protected void setValue(Object element, Object value) {
		ItemNotaContabil item = (ItemNotaContabil) element;
		// The overload without a decimal-places argument is used; null text leaves the price
		// untouched and only the refresh runs.
		BigDecimal valorUnitario = EditingSupportHelper.getValorUnitInformado(value);
		if (valorUnitario != null) {
			try {

				item.setValorUnitario(valorUnitario);
				editor.calcularValores();

			} catch (Exception e) {
				log.error(e);
				NotifierHelper.notifyWarn("Atenção!", "Valor Unitário informado é inválido");
			}
		}
		viewer.refresh();
	}

}
