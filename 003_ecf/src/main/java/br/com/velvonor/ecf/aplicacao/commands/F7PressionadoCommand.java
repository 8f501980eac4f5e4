/*
 * Routes the F7 key to the active workbench part, mostly to open payment-form handling. execute
 * stores the active editor in a field, then either runs the view helpers and the account-closing
 * dialog check when no editor is active, or runs every editor helper when one is. Each editor
 * helper acts only when the editor's site id equals its own id, and all the ids differ, so at most
 * one helper acts. The view helpers select tab index 2 of their view and focus a table.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.telas.dialogs.FinalizarContaGourmetDialog;
import br.com.velvonor.ecf.telas.editors.AuxiliarServicoEditor;
import br.com.velvonor.ecf.telas.editors.AuxiliarVendaEditor;
import br.com.velvonor.ecf.telas.editors.ConhecimentoTransporteEditor;
import br.com.velvonor.ecf.telas.editors.ContaGourmetEditor;
import br.com.velvonor.ecf.telas.editors.DeliveryEditor;
import br.com.velvonor.ecf.telas.editors.DevolucaoTrocaProdutoEditor;
import br.com.velvonor.ecf.telas.editors.NotaFiscalEditor;
import br.com.velvonor.ecf.telas.editors.NotaFiscalServicoEditor;
import br.com.velvonor.ecf.telas.editors.PedidoEditor;
import br.com.velvonor.ecf.telas.editors.PontoDeVendaNfcEditor;
import br.com.velvonor.ecf.telas.editors.PontoDeVendaSATEditor;
import br.com.velvonor.ecf.telas.editors.PromocaoProdutoEditor;
import br.com.velvonor.ecf.telas.views.ContaGourmetView;
import br.com.velvonor.ecf.telas.views.ControleCartaoConsumoView;
import br.com.velvonor.ecf.telas.views.ControleMesasTabelaView;
import br.com.velvonor.ecf.telas.views.DeliveryView;

import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;

public class F7PressionadoCommand extends AbstractHandler {

	private Logger log = Logger.getLogger(getClass());
	/**
	 * Set by each execute call before any editorPartFor helper reads it. It is never null while
	 * those helpers run.
	 */
	private IEditorPart editorPart;
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		log.debug("Comando F7 iniciando...");
		editorPart = HandlerUtil.getActiveEditor(event);
		// The dialog check runs after the view helpers, so it is the last step on the no-editor
		// path.
		if (editorPart == null) {
			viewForControleCartoesGourmet();
			viewForControleMesasGourmet();
			viewForControleContaGourmet();
			viewForDeliveryView();
			dialogForFinalizarContaGormet(event);
			return null;
		} else {
			editorPartForContaGourmet();
			editorPartForEmitirNFe();
			editorPartForAuxiliarVenda();
			editorPartForPontoVendaNFC();
			editorPartForPontoVendaSAT();
			editorPartForTrocaDevolucao();
			editorPartForEmitirNFSe();
			editorPartForEmitirAuxServico();
			editorPartForDelivery();
			editorPartForPedido();
			editorPartForCTE();
			editorPartForPromocaoProduto();
		}
		return null;
	}
	
	private void editorPartForContaGourmet(){
		// In the gourmet account editor, F7 swaps the table instead of opening payments.
		if (editorPart.getSite().getId().equals("br.com.velvonor.ecf.telas.editors.ContaGourmetEditor")) {
			ContaGourmetEditor editor = (ContaGourmetEditor)editorPart;
			editor.trocarMesa();
		}
	}
	
	private void editorPartForEmitirNFe(){
		if (editorPart.getSite().getId().equals("br.com.velvonor.nfe.emitirNfeEditor")) {
			NotaFiscalEditor editor = (NotaFiscalEditor)editorPart;
			// When bloquearFormaPagamento returns false the method stops, and neither adding nor
			// refreshing happens.
			if (!editor.bloquearFormaPagamento()) {
				return;
			}
			// This list also contains "150", unlike the F6 handler. With code "150" no payment
			// form is added, but the refresh below still runs.
			List<String> codigoLiberacao = Arrays.asList("100", "150","101", "102");
			if (!codigoLiberacao.contains(editor.getViewModel().getNotaFiscal().getCodigoRetorno())) {
				editor.getViewModel().adicionarFormaPagamento(editor.getTvProdutos());
			}
			// Runs whenever the guard above passes, whether or not a payment form was added.
			editor.atualizarFormasPagamento();
		}
	}

	private void editorPartForTrocaDevolucao(){
		if (editorPart.getSite().getId().equals("br.com.velvonor.ecf.telas.editors.DevolucaoTrocaProdutoEditor")) {
			DevolucaoTrocaProdutoEditor editor = (DevolucaoTrocaProdutoEditor)editorPart;
			editor.abrirFormaPagamento();
		}
	}
	
	private void editorPartForAuxiliarVenda(){
		if (editorPart.getSite().getId().equals("br.com.velvonor.ecf.telas.editors.AuxiliarVendaEditor")) {
			AuxiliarVendaEditor editor = (AuxiliarVendaEditor)editorPart;
			editor.abrirFormaPagamento();
		}
	}
	
	private void editorPartForPontoVendaNFC(){
		if (editorPart.getSite().getId().equals("br.com.velvonor.ecf.telas.editors.PontoDeVendaNfcEditor")) {
			PontoDeVendaNfcEditor editor = (PontoDeVendaNfcEditor)editorPart;
			editor.abrirFormaPagamento();
		}
	}
	
	private void editorPartForPontoVendaSAT(){
		if (editorPart.getSite().getId().equals("br.com.velvonor.ecf.telas.editors.PontoDeVendaSATEditor")) {
			PontoDeVendaSATEditor editor = (PontoDeVendaSATEditor)editorPart;
			editor.abrirFormaPagamento();
		}
	}
	
	private void editorPartForEmitirNFSe(){
		if (editorPart.getSite().getId().equals("br.com.velvonor.ecf.emissorNfseEditor")) {
			NotaFiscalServicoEditor editor = (NotaFiscalServicoEditor)editorPart;
			// Payment opens only when the view model's combined check returns true, meaning the
			// note is released for editing or already has a payment.
			if (!editor.getNotaFiscalViewModel().getNotaLiberadaEdicaoOrHasPagamento()) {
				return;
			}
			editor.abrirFormaPagamento();
		}
	}
	
	private void editorPartForEmitirAuxServico(){
		if (editorPart.getSite().getId().equals("br.com.velvonor.ecf.emissorAuxiliarServicoEditor")) {
			AuxiliarServicoEditor editor = (AuxiliarServicoEditor)editorPart;
			if (!editor.getViewModel().getAuxiliarLiberadaEdicaoOrHasPagamento()) {
				return;
			}
			editor.abrirFormaPagamento();
		}
	}
	
	private void editorPartForPedido(){
		if (editorPart.getSite().getId().equals("br.com.velvonor.ecf.telas.editors.PedidoEditor")) {
			PedidoEditor editor = (PedidoEditor)editorPart;
			// The order editor's own button check decides whether F7 may open payments.
			if (!editor.verificaBtnPagamento()){
				return ;
			}
			editor.abrirFormaPagamento();
		}
	}
	
	private void editorPartForCTE(){
		if (editorPart.getSite().getId().equals("br.com.velvonor.ecf.telas.editors.EmitirCTeEditor")) {
			ConhecimentoTransporteEditor editor = (ConhecimentoTransporteEditor)editorPart;
			editor.abrirFormaPagamento();
		}
	}
	
	private void viewForControleCartoesGourmet() {
		// Returns early when the card view is not in the active page.
		IViewPart part = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.findView("br.com.velvonor.ecf.telas.views.ControleCartaoConsumoView");
		
		 if (part == null) {
			 return;
		 }
		
		if (part.getViewSite().getId().equals("br.com.velvonor.ecf.telas.views.ControleCartaoConsumoView")) {
			ControleCartaoConsumoView view = (ControleCartaoConsumoView)part;
			// Tab index 2 is paired with the cards-in-use table, where F6 uses index 1 with the
			// free cards.
			view.getTabFolder().setSelection(2);
			view.getTvCartoesEmUso().getTable().forceFocus();
		}
	}
	
	private void viewForControleMesasGourmet() {
		IViewPart part = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.findView("br.com.velvonor.ecf.telas.views.ControleMesasTabelaView");
		
		 if (part == null) {
			 return;
		 }
		
		if (part.getViewSite().getId().equals("br.com.velvonor.ecf.telas.views.ControleMesasTabelaView")) {
			ControleMesasTabelaView view = (ControleMesasTabelaView)part;
			// Tab index 2 is paired with the occupied-tables table.
			view.getTabFolder().setSelection(2);
			view.getTvMesasOcupadas().getTable().forceFocus();
		}
	}
	
	private void viewForControleContaGourmet() {
		IViewPart part = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.findView("br.com.velvonor.ecf.telas.views.ContaGourmetView");
		
		if (part == null) {
			return;
		}
		
		if (part.getViewSite().getId().equals("br.com.velvonor.ecf.telas.views.ContaGourmetView")) {
			ContaGourmetView view = (ContaGourmetView)part;
			// Tab index 2 is paired with the accounts-awaiting-payment table.
			view.getTabFolder().setSelection(2);
			view.getTvContasAguardandoPgto().getTable().forceFocus();
		}
	}
	
	private void dialogForFinalizarContaGormet(ExecutionEvent event) {
		Shell active = HandlerUtil.getActiveShell(event);
		// The dialog is found through the data stored on the active shell. Any other data,
		// including null, fails the instanceof test, and nothing happens.
		if (active.getData() instanceof FinalizarContaGourmetDialog) {
			FinalizarContaGourmetDialog dialog = (FinalizarContaGourmetDialog)active.getData();
			// Payment selection opens only when validarPagamentoEmissao returns false, so a dialog
			// whose payment already validates is left alone.
			if (!dialog.getViewModel().validarPagamentoEmissao()) {
				dialog.selecionarFormaPagamento();
			}
		}
	}
	
	private void viewForDeliveryView() {
		IViewPart part = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.findView("br.com.velvonor.ecf.telas.views.DeliveryView");
		
		 if (part == null) {
			 return;
		 }
		
		if (part.getViewSite().getId().equals("br.com.velvonor.ecf.telas.views.DeliveryView")) {
			DeliveryView view = (DeliveryView)part;
			// Tab index 2 of the delivery view is paired with the out-for-delivery table.
			view.getTabFolder().setSelection(2);
			view.getTvDeliverySaiuEntrega().getTable().forceFocus();
		}
	}
	
	private void editorPartForDelivery(){
		if (editorPart.getSite().getId().equals("br.com.velvonor.ecf.telas.editors.DeliveryEditor")) {
			DeliveryEditor editor = (DeliveryEditor)editorPart;
			editor.abrirFormaPagamento();
		}
	}
	
	private void editorPartForPromocaoProduto(){
		// In the promotion editor, F7 opens product selection rather than a payment form.
		if (editorPart.getSite().getId().equals("br.com.velvonor.ecf.telas.editors.PromocaoProdutoEditor")) {
			PromocaoProdutoEditor editor = (PromocaoProdutoEditor)editorPart;
			editor.selecionarProduto();
		}
	}
	
}
