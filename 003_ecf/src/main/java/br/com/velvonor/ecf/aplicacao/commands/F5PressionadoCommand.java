/*
 * Handles the F5 command in two modes. With no active editor, it looks up four workbench views by
 * id in the active page and, for each one found, selects its first tab and forces focus onto a
 * table. With an active editor, execute stores it in editorPart and runs every editorPartFor
 * method in order. Most of those act only when the editor's site id matches their own, and several
 * first require the company's price-table preference before calling selecionarTabelaPreco. The
 * last two ignore the editor and refresh two panel views whenever those are open.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.exceptions.ParametrosImpostosNFSeException;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.ItemNotaFiscalServicoViewModel;
import br.com.velvonor.ecf.telas.editors.AuxiliarServicoEditor;
import br.com.velvonor.ecf.telas.editors.AuxiliarVendaEditor;
import br.com.velvonor.ecf.telas.editors.ConsignacaoEditor;
import br.com.velvonor.ecf.telas.editors.ContaGourmetEditor;
import br.com.velvonor.ecf.telas.editors.DeliveryEditor;
import br.com.velvonor.ecf.telas.editors.DevolucaoTrocaProdutoEditor;
import br.com.velvonor.ecf.telas.editors.NotaFiscalEditor;
import br.com.velvonor.ecf.telas.editors.NotaFiscalServicoEditor;
import br.com.velvonor.ecf.telas.editors.OrcamentoDetalhadoEditor;
import br.com.velvonor.ecf.telas.editors.OrcamentoEditor;
import br.com.velvonor.ecf.telas.editors.OrdemServicoEditor;
import br.com.velvonor.ecf.telas.editors.PedidoEditor;
import br.com.velvonor.ecf.telas.editors.PontoDeVendaNfcEditor;
import br.com.velvonor.ecf.telas.editors.PontoDeVendaSATEditor;
import br.com.velvonor.ecf.telas.editors.ProdutoEditor;
import br.com.velvonor.ecf.telas.views.ContaGourmetView;
import br.com.velvonor.ecf.telas.views.ControleCartaoConsumoView;
import br.com.velvonor.ecf.telas.views.ControleMesasTabelaView;
import br.com.velvonor.ecf.telas.views.DeliveryView;
import br.com.velvonor.ecf.telas.views.PainelDoGestorView;
import br.com.velvonor.ecf.telas.views.PainelInformativoView;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;

public class F5PressionadoCommand extends AbstractHandler {

	private Logger log = Logger.getLogger(this.getClass());

	/**
	 * Set by execute on each call. All editorPartFor methods read it and depend on the null check
	 * there.
	 */
	private IEditorPart editorPart;
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		log.debug("Comando F5 iniciando...");

		editorPart = HandlerUtil.getActiveEditor(event);
		
		// Several of these views may be open at once, so each of the four handlers can act on the
		// same press.
		if(editorPart==null){
			viewForControleCartoesGourmet();
			viewForControleMesasGourmet();
			viewForControleContaGourmet();
			viewForDeliveryView();
			return null;
		}
		
		editorPartForContaGourmet();
		editorPartForOrdemServico();
		editorPartForOrcamento();
		editorPartForPontoVendaNFCe();
		editorPartForPontoVendaSAT();
		editorPartForAuxiliarVenda();
		editorPartForNFSe();
		editorPartForAbrirDanfe();
		editorPartForEmitirAuxiliarServico();
		editorPartForDevolucaoTrocaProduto();
		editorPartForDelivery();
		editorPartForPedido();
		editorPartForConsignacao();
		editorPartForProduto();
		// These two run for every active editor. For example, with PedidoEditor active, F5 runs
		// editorPartForPedido plus both panel refreshes if their views are open.
		editorPartForPainelInformativo();
		editorPartForPainelDoGestor();
		
		return null;
	}

	private void editorPartForNFSe() {
		if(editorPart.getSite().getId().equals("br.com.velvonor.ecf.emissorNfseEditor")){
			NotaFiscalServicoEditor editor = (NotaFiscalServicoEditor) editorPart;
			
			// When isLiberadoInserirServico is false, the press does nothing in this editor.
			if(!editor.isLiberadoInserirServico()) return;
			try {
				// A fresh ItemNotaFiscalServicoViewModel builds a new item from the editor's
				// current note, and that item is handed to adicionarItemNota.
				editor.adicionarItemNota(new ItemNotaFiscalServicoViewModel().getNovoItemNotaFiscalServico(editor.getNotaFiscalServico()));
			} catch (ParametrosImpostosNFSeException e) {
				// ParametrosImpostosNFSeException is logged and reported through NotifierHelper
				// instead of leaving execute.
				log.error(e);
				NotifierHelper.notifyErro("Ocorreu um erro", "Ocorreu um erro ao adicionar o item na nota", e);
			}
		}
	}

	private void editorPartForOrdemServico() {
		if(editorPart.getSite().getId().equals("br.com.velvonor.ecf.telas.editors.OrdemServicoEditor")){			
			OrdemServicoEditor editor = (OrdemServicoEditor) editorPart;
			// A cancelled order, or one where verificaLiberacaoBotoes is false, gets no new
			// service.
			if(editor.isCancelado()) return;			
			if(!editor.verificaLiberacaoBotoes()) return;			
			// The service is added through the view model first. habilitarDesconto and
			// updateDataBind follow the model change.
			editor.getViewModel().adicionarServicoOrdem(editor.getResponsavel());
			editor.habilitarDesconto();
			editor.updateDataBind();
		}
	}
	
	/**
	 * Serves two editor ids. The plain one opens service selection with no preference check. The
	 * detailed one needs the price-table preference and a closed budget.
	 */
	private void editorPartForOrcamento() {
		if(editorPart.getSite().getId().equals("br.com.velvonor.ecf.telas.editors.OrcamentoEditor")){
			OrcamentoEditor editor = (OrcamentoEditor) editorPart;
			editor.abrirSelecaoServico();
		}
		
		if(editorPart.getSite().getId().equals("br.com.velvonor.ecf.telas.editors.OrcamentoDetalhadoEditor")){
			// This return sits inside the second id check, so it cannot skip the first branch,
			// which has already run.
			if(!PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPreco()) return;
			OrcamentoDetalhadoEditor editor = (OrcamentoDetalhadoEditor) editorPart;
			if(editor.isFechado()){
				editor.selecionarTabelaPreco();
			}
		}
	}
	
	private void editorPartForPontoVendaNFCe() {
		if(editorPart.getSite().getId().equals("br.com.velvonor.ecf.telas.editors.PontoDeVendaNfcEditor")){
			if(!PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPreco()) return;
			PontoDeVendaNfcEditor editor = (PontoDeVendaNfcEditor) editorPart;
			// When verificaBtnRemoverPagamento returns true, no price table is offered.
			if(editor.verificaBtnRemoverPagamento()){
				return;
			}
			editor.selecionarTabelaPreco();
		}
	}
	
	private void editorPartForPontoVendaSAT() {
		if(editorPart.getSite().getId().equals("br.com.velvonor.ecf.telas.editors.PontoDeVendaSATEditor")){
			if(!PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPreco()) return;
			PontoDeVendaSATEditor editor = (PontoDeVendaSATEditor) editorPart;
			// Price-table selection is allowed only while the coupon has no payment forms.
			if(editor.getViewModel().getCupomFiscal().getFormasPagamentos().isEmpty()){
				editor.selecionarTabelaPreco();
			}
		}
	}
	
	private void editorPartForAuxiliarVenda() {
		if(editorPart.getSite().getId().equals("br.com.velvonor.ecf.telas.editors.AuxiliarVendaEditor")){
			if(!PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPreco()) return;
			AuxiliarVendaEditor editor = (AuxiliarVendaEditor) editorPart;
			if(editor.verificaBtnRemoverPagamento()){
				return;
			}
			editor.selecionarTabelaPreco();
		}
	}
	
	private void editorPartForContaGourmet() { 		
		if(editorPart.getSite().getId().equals("br.com.velvonor.ecf.telas.editors.ContaGourmetEditor")){
			ContaGourmetEditor editor = (ContaGourmetEditor) editorPart;
			// The account editor runs relatorioConferenciaDeConsumo on its view model with no
			// state check.
			editor.getViewModel().relatorioConferenciaDeConsumo();
		}
	}
	
	private void viewForControleCartoesGourmet() {
		// findView returns null when the view is not open in the active page, and the next line
		// handles that case.
		IViewPart view = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView("br.com.velvonor.ecf.telas.views.ControleCartaoConsumoView");
        if(view == null) return; 
       
        // findView was already called with this same id, so this check matches whenever a view was
        // found.
        if(view.getViewSite().getId().equals("br.com.velvonor.ecf.telas.views.ControleCartaoConsumoView")){
			ControleCartaoConsumoView controleCartaoView = (ControleCartaoConsumoView) view; 
			// Index 0 selects the first tab before the table receives focus through forceFocus.
			controleCartaoView.getTabFolder().setSelection(0);
			controleCartaoView.getTvTodosCartoes().getTable().forceFocus();
		}
	}
	
	private void viewForControleMesasGourmet() {
		IViewPart view = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView("br.com.velvonor.ecf.telas.views.ControleMesasTabelaView");
        if(view == null) return; 
       
        if(view.getViewSite().getId().equals("br.com.velvonor.ecf.telas.views.ControleMesasTabelaView")){
        	ControleMesasTabelaView mesaTabelaView = (ControleMesasTabelaView) view; 
        	mesaTabelaView.getTabFolder().setSelection(0);
			mesaTabelaView.getTvTodasMesas().getTable().forceFocus();
		}
	}
	
	private void viewForControleContaGourmet() {
		IViewPart view = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView("br.com.velvonor.ecf.telas.views.ContaGourmetView");
        if(view == null) return; 
       
        if(view.getViewSite().getId().equals("br.com.velvonor.ecf.telas.views.ContaGourmetView")){
			ContaGourmetView contaGourmetView = (ContaGourmetView) view; 
			contaGourmetView.getTabFolder().setSelection(0);
			contaGourmetView.getTvContasTodas().getTable().forceFocus();
		}
	}
	
	private void editorPartForAbrirDanfe() {
		// This editor's site id uses the nfe prefix instead of ecf. Its price table is offered
		// only while the note has no payment forms.
		if(editorPart.getSite().getId().equals("br.com.velvonor.nfe.emitirNfeEditor")){
			if(!PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPreco()) return;
			NotaFiscalEditor editor = (NotaFiscalEditor) editorPart;
			if(editor.getViewModel().getNotaFiscal().getFormasPagamento().isEmpty()){
				editor.selecionarTabelaPreco();
			}
		}
	}
	
	private void editorPartForEmitirAuxiliarServico() {
		if(editorPart.getSite().getId().equals("br.com.velvonor.ecf.emissorAuxiliarServicoEditor")){
			AuxiliarServicoEditor editor = (AuxiliarServicoEditor) editorPart;		
			editor.adicionarItemAuxiliar();
		}
	}
	
	private void editorPartForDevolucaoTrocaProduto() {
		if(editorPart.getSite().getId().equals("br.com.velvonor.ecf.telas.editors.DevolucaoTrocaProdutoEditor")){
			DevolucaoTrocaProdutoEditor editor = (DevolucaoTrocaProdutoEditor) editorPart;		
			editor.selecionarProdutoDevolucao();
		}
	}
	
	private void editorPartForDelivery() {
		if(editorPart.getSite().getId().equals("br.com.velvonor.ecf.telas.editors.DeliveryEditor")){
			DeliveryEditor editor = (DeliveryEditor) editorPart;		
			// Delivery opens product selection with no preference or state check.
			editor.abrirSelecaoProdutoDepartamento();
		}
	}
	
	private void editorPartForPedido() {
		if(editorPart.getSite().getId().equals("br.com.velvonor.ecf.telas.editors.PedidoEditor")){
			if(!PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPreco()) return;
			PedidoEditor editor = (PedidoEditor) editorPart;
			// For orders, selection happens only when getIsFechado returns true.
			if(editor.getViewModel().getPedido().getIsFechado()){
				editor.selecionarTabelaPreco();
			}
		}
	}
	
	private void viewForDeliveryView() {
		IViewPart view = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView("br.com.velvonor.ecf.telas.views.DeliveryView");
        if(view == null) return; 
       
        if(view.getViewSite().getId().equals("br.com.velvonor.ecf.telas.views.DeliveryView")){
        	DeliveryView deliveryView = (DeliveryView) view; 
        	deliveryView.getTabFolder().setSelection(0);
			deliveryView.getTvDeliveryAberto().getTable().forceFocus();
		}
	}
	
	private void editorPartForConsignacao() {
		if(editorPart.getSite().getId().equals("br.com.velvonor.ecf.consignacaoEditor")){
			if(!PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPreco()) return;
			ConsignacaoEditor editor = (ConsignacaoEditor) editorPart;
			// A concluded or cancelled consignment ends the handler before any selection.
			if(editor.isConcluida() || editor.isCancelada()) return;
			editor.selecionarTabelaPreco();
		}
	}
	
	private void editorPartForProduto() {
		if(editorPart.getSite().getId().equals("br.com.velvonor.ecf.produtoEditor")){
			ProdutoEditor editor = (ProdutoEditor) editorPart;		
			editor.selecionarImagem();
		}
	}
	
	private void editorPartForPainelInformativo() {
		// No editor id is checked here, so the panel is refreshed whenever it is open, whatever
		// editor is active.
		IViewPart view = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView("br.com.velvonor.ecf.telas.views.PainelInformativoView");
        if(view == null) return; 
               
        if(view.getViewSite().getId().equals("br.com.velvonor.ecf.telas.views.PainelInformativoView")){
        	PainelInformativoView formasPagamentoView = (PainelInformativoView) view; 
			formasPagamentoView.atualizarPainel();
		}
	}
	
	private void editorPartForPainelDoGestor() {
		// Like the panel above, this refresh depends only on the view being open in the active
		// page.
		IViewPart view = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView("br.com.velvonor.ecf.telas.views.PainelDoGestorView");
        if(view == null) return; 
               
        if(view.getViewSite().getId().equals("br.com.velvonor.ecf.telas.views.PainelDoGestorView")){
        	PainelDoGestorView painelGestorView = (PainelDoGestorView) view; 
        	painelGestorView.atualizarPeriodo();
		}
	}
}
