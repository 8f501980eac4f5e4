/*
 * Routes the F6 key to the active workbench part, mostly to open product selection or
 * product-adding actions. execute stores the active editor in a field, then either calls every
 * view helper when no editor is active or calls every editor helper when one is. Each editor
 * helper compares the editor's site id against its own id and, only on a match, casts and calls
 * that editor's action, sometimes behind a state guard. The view helpers look up their own view in
 * the active page, switch it to tab index 1 and put keyboard focus on one of its tables.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.telas.editors.AuxiliarVendaEditor;
import br.com.velvonor.ecf.telas.editors.ConsignacaoEditor;
import br.com.velvonor.ecf.telas.editors.ContaGourmetEditor;
import br.com.velvonor.ecf.telas.editors.DeliveryEditor;
import br.com.velvonor.ecf.telas.editors.DevolucaoTrocaProdutoEditor;
import br.com.velvonor.ecf.telas.editors.LiquidacaoProdutoEditor;
import br.com.velvonor.ecf.telas.editors.NotaContabilEditor;
import br.com.velvonor.ecf.telas.editors.NotaFiscalEditor;
import br.com.velvonor.ecf.telas.editors.OrcamentoDetalhadoEditor;
import br.com.velvonor.ecf.telas.editors.OrcamentoEditor;
import br.com.velvonor.ecf.telas.editors.OrdemServicoEditor;
import br.com.velvonor.ecf.telas.editors.PedidoCompraEditor;
import br.com.velvonor.ecf.telas.editors.PedidoEditor;
import br.com.velvonor.ecf.telas.editors.PontoDeVendaNfcEditor;
import br.com.velvonor.ecf.telas.editors.PontoDeVendaSATEditor;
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
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;

public class F6PressionadoCommand extends AbstractHandler {

	private Logger log = Logger.getLogger(getClass());
	/**
	 * Holds the editor found by the most recent execute call and is read by every editorPartFor
	 * helper. It is overwritten on each key press, so those helpers are only valid after execute
	 * has assigned it a non-null value.
	 */
	private IEditorPart editorPart;
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		log.debug("Comando F6 iniciando...");
		editorPart = HandlerUtil.getActiveEditor(event);
		
		// With no active editor every view helper runs, and each one that finds its view open
		// changes that view's tab and focus. When several of these views are open, the later calls
		// move focus again, so the call order decides which table ends up focused (DeliveryView,
		// as the last call).
		if (editorPart == null) {
			viewForControleCartoesGourmet();
			viewForControleMesasGourmet();
			viewForControleContaGourmet();
			viewForDeliveryView();
			return null;
		} else {
			// Every helper checks its own id, so at most one helper acts on a given editor.
			editorPartForPontoVendaNFC();
			editorPartForPontoVendaSAT();
			editorPartForEmitirNFe();
			editorPartForConsignacao();
			editorPartForPedido();
			editorPartForOrcamento();
			editorPartForOrdemServico();
			editorPartForAuxiliarVenda();
			editorPartForContaGourmet();
			editorPartForLiquidacaoProduto();
			editorPartForNotaContabil();
			editorPartForDevolucaoTrocaProduto();
			editorPartForDelivery();
			editorPartForPedidoCompra();
		}
		return null;
	}
	
	/**
	 * Opens product addition only while the note's return code is outside the listed set and no
	 * payment forms exist yet.
	 */
	private void editorPartForEmitirNFe(){
		if (editorPart.getSite().getId().equals("br.com.velvonor.nfe.emitirNfeEditor")) {
			NotaFiscalEditor editor = (NotaFiscalEditor)editorPart;
			// For example, return code "103" with an empty payment list opens product addition,
			// while "100" does nothing. A null code is not in the list, so it passes the first
			// check.
			List<String> codigoLiberacao = Arrays.asList("100", "101", "102");
			if (!codigoLiberacao.contains(editor.getViewModel().getNotaFiscal().getCodigoRetorno())) { 
				if (editor.getViewModel().getNotaFiscal().getFormasPagamento().isEmpty()) {
					editor.abrirAdicaoProduto();
				}
			}
		}
	}
	
	private void editorPartForConsignacao(){
		if (editorPart.getSite().getId().equals("br.com.velvonor.ecf.consignacaoEditor")) {
			ConsignacaoEditor editor = (ConsignacaoEditor)editorPart;
			// A cancelled or concluded consignment ignores F6, so no dialog is shown.
			if (editor.isCancelada() || editor.isConcluida())
				return;
			
			// A null result means no product was chosen, and the editor is left unchanged.
			Produto p = DialogHelper.openProdutoSelectionDialog(true);
			if (p != null) {
				editor.adicionarProduto(p);
			}
		}
	}
	
	private void editorPartForPedido(){
		if (editorPart.getSite().getId().equals("br.com.velvonor.ecf.telas.editors.PedidoEditor")) {
			PedidoEditor editor = (PedidoEditor)editorPart;
			editor.abrirSelecaoProduto();
		}
	}
	
	private void editorPartForOrcamento(){
		if (editorPart.getSite().getId().equals("br.com.velvonor.ecf.telas.editors.OrcamentoEditor")) {
			OrcamentoEditor editor = (OrcamentoEditor)editorPart;
			editor.abrirSelecaoProduto();
		}
		// This second check is independent of the one above. Because the two ids differ, at most
		// one of the two branches runs for a given editor.
		if (editorPart.getSite().getId().equals("br.com.velvonor.ecf.telas.editors.OrcamentoDetalhadoEditor")) {
			OrcamentoDetalhadoEditor editor = (OrcamentoDetalhadoEditor)editorPart;
			// The product selection only opens when isFechado() is true (the budget is still
			// open: isFechado() is false once it is closed or cancelled). Otherwise the method
			// returns early.
			if (!editor.isFechado())
				return ;
			
			editor.abrirSelecaoProduto();
		}
	}
	
	private void editorPartForOrdemServico(){
		if (editorPart.getSite().getId().equals("br.com.velvonor.ecf.telas.editors.OrdemServicoEditor")) {
			OrdemServicoEditor editor = (OrdemServicoEditor)editorPart;
			// Nothing happens when the order is cancelled or when verificaLiberacaoBotoes reports
			// the buttons as not released.
			if (editor.isCancelado() || !editor.verificaLiberacaoBotoes()) {
				return;
			}
			// The product is added through the view model first. Discount enabling and the
			// data-bind update then run after it, so they act on the order that already holds the
			// new item.
			editor.getViewModel().adicionarProdutoOrdem();
			editor.habilitarDesconto();
			editor.updateDataBind();
		}
	}
	
	private void editorPartForAuxiliarVenda(){
		// The NFC, SAT and sales-auxiliary editors all react to F6 the same way, through their
		// validarSenhaBuscarProduto call.
		if (editorPart.getSite().getId().equals("br.com.velvonor.ecf.telas.editors.AuxiliarVendaEditor")) {
			AuxiliarVendaEditor editor = (AuxiliarVendaEditor)editorPart;
			editor.validarSenhaBuscarProduto();
		}
	}
	
	private void editorPartForPontoVendaNFC(){
		if (editorPart.getSite().getId().equals("br.com.velvonor.ecf.telas.editors.PontoDeVendaNfcEditor")) {
			PontoDeVendaNfcEditor editor = (PontoDeVendaNfcEditor)editorPart;
			editor.validarSenhaBuscarProduto();
		}
	}
	
	private void editorPartForContaGourmet(){
		if (editorPart.getSite().getId().equals("br.com.velvonor.ecf.telas.editors.ContaGourmetEditor")) {
			ContaGourmetEditor editor = (ContaGourmetEditor)editorPart;
			editor.abrirSelecaoProduto();
		}
	}
	
	private void viewForControleCartoesGourmet() {
		// findView only returns a view that is present in the active page, so a closed view ends
		// the helper at the null check below.
		IViewPart part = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.findView("br.com.velvonor.ecf.telas.views.ControleCartaoConsumoView");
		
		 if (part == null) {
			 return;
		 }
		
		if (part.getViewSite().getId().equals("br.com.velvonor.ecf.telas.views.ControleCartaoConsumoView")) {
			ControleCartaoConsumoView view = (ControleCartaoConsumoView)part;
			// F6 moves to tab index 1, where F7 would use index 2 of the same folder, and then
			// forces focus onto the free-cards table so keyboard navigation continues there.
			view.getTabFolder().setSelection(1);
			view.getTvCartoesLivres().getTable().forceFocus();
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
			// Same pattern as the card view, but focus goes to the free-tables table.
			view.getTabFolder().setSelection(1);
			view.getTvMesasLivres().getTable().forceFocus();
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
			// Here tab index 1 is paired with the open-accounts table.
			view.getTabFolder().setSelection(1);
			view.getTvContasAbertas().getTable().forceFocus();
		}
	}
	
	private void editorPartForPontoVendaSAT(){
		if (editorPart.getSite().getId().equals("br.com.velvonor.ecf.telas.editors.PontoDeVendaSATEditor")) {
			PontoDeVendaSATEditor editor = (PontoDeVendaSATEditor)editorPart;
			editor.validarSenhaBuscarProduto();
		}
	}
	
	private void editorPartForLiquidacaoProduto(){
		if (editorPart.getSite().getId().equals("br.com.velvonor.ecf.telas.editors.LiquidacaoProdutoEditor")) {
			LiquidacaoProdutoEditor editor = (LiquidacaoProdutoEditor)editorPart;
			editor.selecionarProduto();
		}
	}
	
	private void editorPartForNotaContabil(){
		if (editorPart.getSite().getId().equals("br.com.velvonor.notaContabil.notaContabilEditor")) {
			NotaContabilEditor editor = (NotaContabilEditor)editorPart;
			editor.abrirAdicaoProduto();
		}
	}
	
	private void editorPartForDevolucaoTrocaProduto(){
		if (editorPart.getSite().getId().equals("br.com.velvonor.ecf.telas.editors.DevolucaoTrocaProdutoEditor")) {
			DevolucaoTrocaProdutoEditor editor = (DevolucaoTrocaProdutoEditor)editorPart;
			editor.selecionarProdutoTroca();
		}
	}
	
	private void editorPartForDelivery(){
		if (editorPart.getSite().getId().equals("br.com.velvonor.ecf.telas.editors.DeliveryEditor")) {
			DeliveryEditor editor = (DeliveryEditor)editorPart;
			editor.abrirSelecaoProduto();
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
			view.getTabFolder().setSelection(1);
			// Tab index 1 of the delivery view is paired with the ready-for-delivery table.
			view.getTvDeliveryProntoEntrega().getTable().forceFocus();
		}
		
	}
	
	private void editorPartForPedidoCompra(){
		// This id is compared case-sensitively, so it only matches the editor registered with the
		// lowercase "pedidoCompraEditor" form.
		if (editorPart.getSite().getId().equals("br.com.velvonor.ecf.telas.editors.pedidoCompraEditor")) {
			PedidoCompraEditor editor = (PedidoCompraEditor)editorPart;
			// Product selection opens only while the view model reports that editing of the order
			// is enabled.
			if (editor.getViewModel().getHabilitadaEdicaoPedido()) {
				editor.abrirSelecaoProduto();
			}
		}
	}
}
