/*
 * Lets a user edit the unit price of order items in a table. canEdit checks that the view model
 * still allows changing the selected item, that the role has the price-change permission and that
 * the editor's payment button check passes. setValue may require a password first, then applies
 * the parsed price, checks it against the minimum and the item validator, and recomputes the
 * editor's totals. Each outcome ends in a table refresh except the minimum-price rejection.
 */
package br.com.velvonor.ecf.telas.editingSupport;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.EditingSupportHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ValidatorHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.PedidoViewModel;
import br.com.velvonor.ecf.dominio.modelo.pedido.ItemPedido;
import br.com.velvonor.ecf.telas.dialogs.ErroDialog;
import br.com.velvonor.ecf.telas.dialogs.SolicitacaoSenhaDialog;
import br.com.velvonor.ecf.telas.dialogs.SolicitacaoSenhaDialog.TipoSolicitacao;
import br.com.velvonor.ecf.telas.editors.PedidoEditor;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;

public class EditarValorUnitItemPedido extends EditingSupport {

	private Logger log = Logger.getLogger(getClass());

	private TableViewer viewer;
	private PedidoEditor editor;
	private PedidoViewModel viewModel;

	public EditarValorUnitItemPedido(TableViewer viewer, PedidoEditor editor, PedidoViewModel viewModel) {
		super(viewer);
		this.viewer = viewer;
		this.editor = editor;
		this.viewModel = viewModel;
	}
	
	@Override
	protected CellEditor getCellEditor(Object element) {
		return new TextCellEditor(viewer.getTable());
	}
	
	@Override
	protected boolean canEdit(Object element) {
		// The item comes from the viewer's current selection rather than from the element
		// argument, and all three conditions must hold.
		ItemPedido itemPedido = (ItemPedido) SelectionHelper.getObject(viewer.getSelection());
		
		if (editor.getViewModel().getLiberadoAlterarRemoverItem(itemPedido) &&
			UsuarioHelper.getPapelUsuarioLogado().isPermissaoAlterarValorUnitarioPontoVenda() &&
			editor.verificaBtnPagamento())
			return true;
		else
			return false;
	}
	
	@Override
	protected Object getValue(Object element) {
		DecimalFormat formatter = FormatterHelper.getDecimalFormat(PreferenciaHelper.getPreferenciaEmpresaLogada().getNumeroCasasAposVirgulaValorUnitario());
		// The price is rounded to the configured decimal places before formatting, so the editor
		// opens with the same precision that setValue parses with.
		return formatter.format(MoneyHelper.arredondar(((ItemPedido) element).getValorUnitario(), 
											           PreferenciaHelper.getPreferenciaEmpresaLogada().getNumeroCasasAposVirgulaValorUnitario()));
	}

	@Override
	protected void setValue(Object element, Object value) {
		ItemPedido item = (ItemPedido) element;
		// The price before the edit, restored when the minimum check rejects the new one.
		BigDecimal valorItem = item.getValorItem();
		// When the company requires a password, the price changes only if the dialog returns OK;
		// on cancel the price stays, but validation, totals and refresh still run.
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isSolicitarSenhaAlterarValorPedidoOrdem()) {
			SolicitacaoSenhaDialog cid = new SolicitacaoSenhaDialog(TipoSolicitacao.ALTERAR_VALOR_UNITARIO);
			if (cid.open() == IDialogConstants.OK_ID) {
				BigDecimal valorUnitario = EditingSupportHelper.getValorUnitInformado(value, PreferenciaHelper.getPreferenciaEmpresaLogada().getNumeroCasasAposVirgulaValorUnitario());
				if (valorUnitario != null)
					item.setValorItem(valorUnitario);
			} 
		} else {
			BigDecimal valorUnitario = EditingSupportHelper.getValorUnitInformado(value, PreferenciaHelper.getPreferenciaEmpresaLogada().getNumeroCasasAposVirgulaValorUnitario());
			if (valorUnitario != null)
				item.setValorItem(valorUnitario);
		}
		
		try {

			// A rejection restores the earlier price and returns before the table refresh.
			if(!viewModel.validarValorAbaixoMinimoItem(item)) {
				item.setValorItem(valorItem);
				return;
			}
			
			ValidatorHelper.validar(item);
			editor.atualizarValoresTotais();
		} catch (ValidationException ex) {
			new ErroDialog(ex.getMessage()).open();
			item.setValorItem(item.getProduto().getValorUnitarioComercial());
		} catch (Exception e) {
			log.error(e);
		}
		viewer.refresh();
	}

}
