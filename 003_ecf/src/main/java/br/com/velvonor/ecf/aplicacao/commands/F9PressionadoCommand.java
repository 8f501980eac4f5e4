/*
 * Handles one command by acting on whatever is active in the workbench. With no active editor, it
 * brings forward whichever of ContaGourmetView and DeliveryView is open on the page. Otherwise, it
 * passes the active editor through a chain of private methods. Each method compares the editor's
 * site id with its own fixed id before casting and acting, and since all the ids differ, at most
 * one branch acts per call. Most branches open an employee-selection dialog and hand the chosen
 * employee to the editor, returning early when the editor's state check fails or the dialog
 * returns null.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.helpers.CodigoRetornoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.cte.ConhecimentoTransporteViewModel;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.telas.editors.AuxiliarVendaEditor;
import br.com.velvonor.ecf.telas.editors.ConhecimentoTransporteEditor;
import br.com.velvonor.ecf.telas.editors.ConsignacaoEditor;
import br.com.velvonor.ecf.telas.editors.ContaGourmetEditor;
import br.com.velvonor.ecf.telas.editors.DeliveryEditor;
import br.com.velvonor.ecf.telas.editors.DevolucaoTrocaProdutoEditor;
import br.com.velvonor.ecf.telas.editors.NotaContabilEditor;
import br.com.velvonor.ecf.telas.editors.NotaFiscalConsumidorEditor;
import br.com.velvonor.ecf.telas.editors.NotaFiscalEditor;
import br.com.velvonor.ecf.telas.editors.OrcamentoDetalhadoEditor;
import br.com.velvonor.ecf.telas.editors.OrcamentoEditor;
import br.com.velvonor.ecf.telas.editors.PedidoEditor;
import br.com.velvonor.ecf.telas.editors.PontoDeVendaNfcEditor;
import br.com.velvonor.ecf.telas.editors.PontoDeVendaSATEditor;
import br.com.velvonor.ecf.telas.editors.UsuarioEditor;
import br.com.velvonor.ecf.telas.views.ContaGourmetView;
import br.com.velvonor.ecf.telas.views.DeliveryView;

import java.util.Arrays;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;

public class F9PressionadoCommand extends AbstractHandler {
	
	private Logger log = Logger.getLogger(getClass());
	/**
	 * Set at the start of each execute call. The branch methods read it instead of receiving it as
	 * a parameter, so they must run only after it is assigned and non-null.
	 */
	private IEditorPart editorPart;
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		
		log.debug("Comando F9 iniciando...");
		editorPart = HandlerUtil.getActiveEditor(event);
		
		// Only the two view handlers run here. Both are called, and each does nothing if its view
		// is not open on the active page.
		if (editorPart == null) {
			viewForControleContaGourmet();
			viewForDeliveryView();
			return null;
		}
		// Every handler below is called in turn, and each returns unless the site id matches its
		// own, so the order of these calls does not change which one acts.
		editorPartForContaGourmet();
		editorPartForEmitirNFe();
		editorPartForEmitirNFCe();
		editorPartForPontoVendaNFCe();
		editorPartForEmitirSAT();
		editorPartForOrcamento();
		editorPartForPedido();
		editorPartForUsuario();
		editorPartForAuxiliarVenda();
		editorPartForConsignacao();
		editorPartForDevolucaoTroca();
		editorPartForNotaContabil();
		editorPartForDelivery();
		editorPartForCTE();
		
		return null;
	}

	/**
	 * When the note's return code is "100", "101" or "102", the method returns without a dialog.
	 * Otherwise the chosen employee goes to atualizarVendedor, and cancelling the dialog (null)
	 * changes nothing.
	 */
	private void editorPartForEmitirNFe() {
		if (editorPart.getSite().getId().equals("br.com.velvonor.nfe.emitirNfeEditor")) {
			NotaFiscalEditor editor = (NotaFiscalEditor) editorPart;
			if(Arrays.asList("100", "101", "102").contains(editor.getViewModel().getNotaFiscal().getCodigoRetorno())) {
				return;
			}
			Funcionario funcionario = DialogHelper.openFuncionarioSelectionDialog();
			if(funcionario == null) {
				return;
			}			
			editor.atualizarVendedor(funcionario);			
		}
	}

	private void editorPartForEmitirNFCe() {
		if (editorPart.getSite().getId().equals("br.com.velvonor.nfe.emitirNfceEditor")) {
			NotaFiscalConsumidorEditor editor = (NotaFiscalConsumidorEditor) editorPart;
			if(Arrays.asList("100", "101", "102").contains(editor.getViewModel().getNotaFiscalConsumidor().getCodigoRetorno())) {
				return;
			}
			Funcionario funcionario = DialogHelper.openFuncionarioSelectionDialog();
			if(funcionario == null) {
				return;
			}
			editor.setVendedor(funcionario);			
		}
	}

	/**
	 * Same return-code guard as the NFC-e editor, but the employee is written into the view
	 * model's NotaFiscalConsumidor and then passed to settarVendedor, so both the model and the
	 * editor receive it.
	 */
	private void editorPartForPontoVendaNFCe() {
		if (editorPart.getSite().getId().equals("br.com.velvonor.ecf.telas.editors.PontoDeVendaNfcEditor")) {
			PontoDeVendaNfcEditor editor = (PontoDeVendaNfcEditor) editorPart;
			if(Arrays.asList("100", "101", "102").contains(editor.getViewModel().getNotaFiscalConsumidor().getCodigoRetorno())) {
				return;
			}
			Funcionario funcionario = DialogHelper.openFuncionarioSelectionDialog();
			if(funcionario == null) {
				return;
			}
			editor.getViewModel().getNotaFiscalConsumidor().setVendedorFuncionario(funcionario);
			editor.settarVendedor(funcionario);
		}
	}

	/**
	 * The guard uses CodigoRetornoHelper on the SAT return code and skips a coupon that counts as
	 * emitted or cancelled. Otherwise the employee is set on the CupomFiscal and then on the
	 * editor.
	 */
	private void editorPartForEmitirSAT() {
		if (editorPart.getSite().getId().equals("br.com.velvonor.ecf.telas.editors.PontoDeVendaSATEditor")) {
			PontoDeVendaSATEditor editor = (PontoDeVendaSATEditor) editorPart;
			if(CodigoRetornoHelper.isEmitidoSat(editor.getViewModel().getCupomFiscal().getCodigoRetornoSat()) || CodigoRetornoHelper.isCanceladoSat(editor.getViewModel().getCupomFiscal().getCodigoRetornoSat())) {
				return;
			}
			Funcionario funcionario = DialogHelper.openFuncionarioSelectionDialog();
			if(funcionario == null) {
				return;
			}
			editor.getViewModel().getCupomFiscal().setVendedor(funcionario);
			editor.settarVendedor(funcionario);			
		}
	}

	/**
	 * Handles two editor ids in one method. For OrcamentoEditor, the dialog opens only when
	 * isFechado() is true. Its flag is false when the quote id is null and otherwise comes from
	 * the company preference isHabilitarTrocaVendedor; for example, a quote with an id and the
	 * preference off passes false. OrcamentoDetalhadoEditor uses the same isFechado() gate but the
	 * plain employee dialog.
	 */
	private void editorPartForOrcamento() {
		if (editorPart.getSite().getId().equals("br.com.velvonor.ecf.telas.editors.OrcamentoEditor")) {
			OrcamentoEditor editor = (OrcamentoEditor) editorPart;
			if(!editor.isFechado()) {
				return;
			}
			Funcionario funcionario = DialogHelper.openSelectionTrocaVendedor(editor.getViewModel().getOrcamento().getId() == null ? false : PreferenciaHelper.getPreferenciaEmpresaLogada().isHabilitarTrocaVendedor());
			if(funcionario == null) {
				return;
			}
			editor.atualizarVendedor(funcionario);
		}
		if (editorPart.getSite().getId().equals("br.com.velvonor.ecf.telas.editors.OrcamentoDetalhadoEditor")) {
			OrcamentoDetalhadoEditor editor = (OrcamentoDetalhadoEditor) editorPart;
			if(!editor.isFechado()) {
				return;
			}
			Funcionario funcionario = DialogHelper.openFuncionarioSelectionDialog();
			if(funcionario == null) {
				return;
			}
			editor.atualizarVendedor(funcionario);
		}
	}

	/**
	 * Same flag rule as the quote: false when the order id is null, else the company preference.
	 * The dialog opens only when getIsFechado() is true, and a null result changes nothing.
	 */
	private void editorPartForPedido() {
		if (editorPart.getSite().getId().equals("br.com.velvonor.ecf.telas.editors.PedidoEditor")) {
			PedidoEditor editor = (PedidoEditor) editorPart; 
			if(!editor.getViewModel().getPedido().getIsFechado()) {
				return;
			} 
			Funcionario funcionario = DialogHelper.openSelectionTrocaVendedor(editor.getViewModel().getPedido().getId() == null ? false : PreferenciaHelper.getPreferenciaEmpresaLogada().isHabilitarTrocaVendedor());
			if(funcionario != null) {
				editor.atualizarVendedor(funcionario);
			}
		}
	}

	/**
	 * Has no state check: whenever this editor is active, a selected employee is passed to
	 * atualizarFuncionario.
	 */
	private void editorPartForUsuario() {
		if (editorPart.getSite().getId().equals("br.com.velvonor.ecf.usuarioEditor")) 		{
			UsuarioEditor editor = (UsuarioEditor) editorPart;
			Funcionario funcionario = DialogHelper.openFuncionarioSelectionDialog();
			if(funcionario != null) {
				editor.atualizarFuncionario(funcionario);
			}
		}
	}
	
	/**
	 * Has no state check; the chosen employee is set on the model's AuxiliarVenda first and then
	 * on the editor.
	 */
	private void editorPartForAuxiliarVenda(){
		if (editorPart.getSite().getId().equals("br.com.velvonor.ecf.telas.editors.AuxiliarVendaEditor")) {
			AuxiliarVendaEditor editor = (AuxiliarVendaEditor) editorPart;
			Funcionario funcionario = DialogHelper.openFuncionarioSelectionDialog();
			if(funcionario == null) {
				return;
			}
			editor.getViewModel().getAuxiliarVenda().setVendedor(funcionario);
			editor.settarVendedor(funcionario);
		}		
	}
	
	/**
	 * Skips cancelled or concluded consignments. The flag passed to the dialog is false when the
	 * consignment id is null and otherwise comes from the company preference.
	 */
	private void editorPartForConsignacao() {
		if (editorPart.getSite().getId().equals("br.com.velvonor.ecf.consignacaoEditor")) {
			ConsignacaoEditor editor = (ConsignacaoEditor) editorPart;
			if(editor.isCancelada() || editor.isConcluida()) {
				return;
			}
			Funcionario funcionario = DialogHelper.openSelectionTrocaVendedor(editor.getConsignacaoService().getConsiganacao().getId() == null ? false : PreferenciaHelper.getPreferenciaEmpresaLogada().isHabilitarTrocaVendedor());
			if(funcionario != null) {
				editor.settarVendedor(funcionario);	
			}
		}		
	}
	
	/**
	 * Only an account for which isAberta() is true can be changed; the chosen employee is passed
	 * to atualizarGarcom.
	 */
	private void editorPartForContaGourmet() {
		if (editorPart.getSite().getId().equals("br.com.velvonor.ecf.telas.editors.ContaGourmetEditor")) {
			ContaGourmetEditor editor = (ContaGourmetEditor) editorPart;
			if(!editor.isAberta()) {
				return;
			}			
			Funcionario funcionario = DialogHelper.openFuncionarioSelectionDialog();
			if(funcionario != null) {
				editor.atualizarGarcom(funcionario);	
			}
		}
	}
	
	/**
	 * A new seller is accepted only while the DevolucaoTroca id is still null. Once it has an id,
	 * the method returns without opening a dialog.
	 */
	private void editorPartForDevolucaoTroca(){
		if (editorPart.getSite().getId().equals("br.com.velvonor.ecf.telas.editors.DevolucaoTrocaProdutoEditor")) {
			DevolucaoTrocaProdutoEditor editor = (DevolucaoTrocaProdutoEditor) editorPart;
			if(editor.getViewModel().getDevolucaoTroca().getId() != null) {
				return;
			}
			Funcionario vendedor = DialogHelper.openFuncionarioSelectionDialog();
			if(vendedor != null) {
				editor.atualizarVendedor(vendedor);
			}
		}
	}
	
	/**
	 * Looks the view up by id on the active page; findView returns null when the view is not open
	 * there, which ends the method. When the view is found, tab index 4 is selected and keyboard
	 * focus is forced onto the getTvContasCanceladas table.
	 */
	private void viewForControleContaGourmet() {
		IViewPart part = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView("br.com.velvonor.ecf.telas.views.ContaGourmetView");
		if(part == null) {
			return;
		}
		if (part.getViewSite().getId().equals("br.com.velvonor.ecf.telas.views.ContaGourmetView")) {
			ContaGourmetView view = (ContaGourmetView) part;
			view.getTabFolder().setSelection(4);
			view.getTvContasCanceladas().getTable().forceFocus();
		}
	}	
	
	/**
	 * No dialog here: the command only triggers buscarItensAuxiliar on the editor.
	 */
	private void editorPartForNotaContabil(){
		if(editorPart.getSite().getId().equals("br.com.velvonor.notaContabil.notaContabilEditor")) {
			NotaContabilEditor editor = (NotaContabilEditor) editorPart;
			editor.buscarItensAuxiliar();
		}		
	}
	
	/**
	 * Delegates entirely to the editor's abrirSelecaoEntregador, with no state check.
	 */
	private void editorPartForDelivery(){
		if(editorPart.getSite().getId().equals("br.com.velvonor.ecf.telas.editors.DeliveryEditor")) {
			DeliveryEditor editor = (DeliveryEditor) editorPart;
			editor.abrirSelecaoEntregador();
		}
	}
	
	/**
	 * Mirrors viewForControleContaGourmet for DeliveryView: selects tab index 4 and focuses the
	 * getTvDeliveryFechadas table.
	 */
	private void viewForDeliveryView() {
		IViewPart part = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView("br.com.velvonor.ecf.telas.views.DeliveryView");
		if(part == null) {
			return;
		}
		if (part.getViewSite().getId().equals("br.com.velvonor.ecf.telas.views.DeliveryView")) {
			DeliveryView view = (DeliveryView) part;
			view.getTabFolder().setSelection(4);
			view.getTvDeliveryFechadas().getTable().forceFocus();
		}
	}	
	
	/**
	 * Calls abrirSelecaoDestinatario with a null argument only when
	 * ConhecimentoTransporteViewModel.isLiberadoTransmissaoCte accepts the editor's CT-e.
	 */
	private void editorPartForCTE() {
		if(editorPart.getSite().getId().equals("br.com.velvonor.ecf.telas.editors.EmitirCTeEditor")) {
			ConhecimentoTransporteEditor editor = (ConhecimentoTransporteEditor) editorPart;
			if(ConhecimentoTransporteViewModel.isLiberadoTransmissaoCte(editor.getViewModel().getCte())) {
				editor.abrirSelecaoDestinatario(null);
			}
		}
	}	
}
