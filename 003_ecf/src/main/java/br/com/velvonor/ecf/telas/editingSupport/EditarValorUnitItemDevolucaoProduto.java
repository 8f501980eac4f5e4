/*
 * Lets a user edit the unit price of ItemDevolucaoTroca rows in a table, gated only by the role's
 * price-change permission. Prices are shown as currency with at most the configured number of
 * decimal places, and after each edit the editor's totals are recomputed and the table is
 * refreshed.
 */
package br.com.velvonor.ecf.telas.editingSupport;

import br.com.velvonor.ecf.aplicacao.helpers.EditingSupportHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.dominio.modelo.devolucaoProduto.ItemDevolucaoTroca;
import br.com.velvonor.ecf.telas.editors.DevolucaoTrocaProdutoEditor;

import java.math.BigDecimal;
import java.text.NumberFormat;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;

public class EditarValorUnitItemDevolucaoProduto extends EditingSupport {
	
	private NumberFormat formatterValorUnitario = NumberFormat.getCurrencyInstance();
	/**
	 * Read once when the instance is created, so later preference changes do not reach this
	 * editor's formatting or parsing.
	 */
	private Integer casasAposVirgulaValorUnitario = PreferenciaHelper.getNumeroCasasAposVirgulaValorUnitario();
	
	private Logger log = Logger.getLogger(getClass());

	private TableViewer viewer;
	private DevolucaoTrocaProdutoEditor editor;

	public EditarValorUnitItemDevolucaoProduto(TableViewer viewer, DevolucaoTrocaProdutoEditor editor) {
		super(viewer);
		this.viewer = viewer;
		this.editor = editor;
		formatterValorUnitario.setMaximumFractionDigits(casasAposVirgulaValorUnitario);
	}
	
	@Override
	protected CellEditor getCellEditor(Object element) {
		return new TextCellEditor(viewer.getTable());
	}
	
	@Override
	protected boolean canEdit(Object element) {
		return UsuarioHelper.getPapelUsuarioLogado().isPermissaoAlterarValorUnitarioPontoVenda();
	}
	
	@Override
	protected Object getValue(Object element) {
		return formatterValorUnitario.format(((ItemDevolucaoTroca) element).getValorItem());
	}

	@Override
	protected void setValue(Object element, Object value) {
		ItemDevolucaoTroca item = (ItemDevolucaoTroca) element;
		BigDecimal valorUnitario = EditingSupportHelper.getValorUnitInformado(value, casasAposVirgulaValorUnitario);
		// Unparseable text leaves the price as it was, yet totals are still recomputed and the
		// table is still refreshed.
		if (valorUnitario != null)
			item.setValorItem(valorUnitario);

		// A failure while recomputing totals is only logged, so the refresh below still runs.
		try {
			editor.atualizarTotalizadores();
		} catch (Exception e) {
			log.error(e);
		}
		viewer.refresh();
	}

}
