/*
 * Handles the F8 command in an Eclipse workbench by opening a client, supplier, recipient or
 * sender selection in the active editor, or by switching open views to a tab and focusing a table
 * when no editor is active. execute stores the active editor in a field and then calls each editor
 * helper in a fixed order. Each helper compares that editor's site id with its own id string and
 * acts only on a match, so at most one helper acts per key press. Most helpers first check the
 * document's state and return without opening a dialog when it is not editable. The view helpers
 * do not use the stored editor; they look their views up through PlatformUI.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.helpers.CodigoRetornoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.services.ClienteFornecedorService;
import br.com.velvonor.ecf.aplicacao.viewmodel.NotaFiscalServicoViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.cte.ConhecimentoTransporteViewModel;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.telas.editors.AuxiliarServicoEditor;
import br.com.velvonor.ecf.telas.editors.AuxiliarVendaEditor;
import br.com.velvonor.ecf.telas.editors.ConhecimentoTransporteEditor;
import br.com.velvonor.ecf.telas.editors.ConsignacaoEditor;
import br.com.velvonor.ecf.telas.editors.ContaGourmetEditor;
import br.com.velvonor.ecf.telas.editors.DeliveryEditor;
import br.com.velvonor.ecf.telas.editors.DevolucaoTrocaProdutoEditor;
import br.com.velvonor.ecf.telas.editors.NotaContabilEditor;
import br.com.velvonor.ecf.telas.editors.NotaFiscalConsumidorEditor;
import br.com.velvonor.ecf.telas.editors.NotaFiscalEditor;
import br.com.velvonor.ecf.telas.editors.NotaFiscalServicoEditor;
import br.com.velvonor.ecf.telas.editors.OrcamentoDetalhadoEditor;
import br.com.velvonor.ecf.telas.editors.OrcamentoEditor;
import br.com.velvonor.ecf.telas.editors.OrdemServicoEditor;
import br.com.velvonor.ecf.telas.editors.PedidoCompraEditor;
import br.com.velvonor.ecf.telas.editors.PedidoEditor;
import br.com.velvonor.ecf.telas.editors.PontoDeVendaNfcEditor;
import br.com.velvonor.ecf.telas.editors.PontoDeVendaSATEditor;
import br.com.velvonor.ecf.telas.views.ContaGourmetView;
import br.com.velvonor.ecf.telas.views.ControleMesasTabelaView;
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

public class F8PressionadoCommand extends AbstractHandler {

	/**
	 * Each handler instance has its own logger, named after the runtime class.
	 */
	private Logger log = Logger.getLogger(this.getClass());
	/**
	 * Set at the start of every execute call and read by every editorPart helper. Those helpers
	 * never null-check it, so they rely on execute having stored a non-null editor first.
	 */
	private IEditorPart editorPart;

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		log.debug("Comando F8 iniciando...");

		// HandlerUtil gives null when the event has no active editor.
		final IEditorPart ed = HandlerUtil.getActiveEditor(event);
		this.editorPart = ed;

		// With no editor, only the view helpers run, and the early return keeps the editor helpers
		// from dereferencing the null field. Each view helper returns on its own when its view is
		// not open, so all three may act.
		if (ed == null) {
			viewForControleMesasGourmet();
			viewForControleContaGourmet();
			viewForDeliveryView();
			return null;
		}

		// Every call below tests a different site id, so their order does not change which helper
		// acts.
		editorPartForContaGourmet();
		editorPartForEmitirNFe();
		editorPartForEmitirNFCe();
		editorPartForPontoVendaNfc();
		editorPartForPontoVendaSAT();
		editorPartForConsignacao();
		editorPartForOrcamento();
		editorPartForPedido();
		editorPartOrdemServico();
		editorPartForNFSe();
		editorPartVendaAuxiliar();
		editorPartForEmitirAuxiliarServico();
		editorPartDevolucaoTrocaProduto();
		editorPartForNotaContabil();
		editorPartForDelivery();
		editorPartForPedidoCompra();
		editorPartForCTE();
		
		// The handler produces no result value.
		return null;
	}

	private void editorPartForEmitirNFe() {

		if (this.editorPart.getSite().getId()
				.equals("br.com.velvonor.nfe.emitirNfeEditor")) {

			NotaFiscalEditor editor = (NotaFiscalEditor) this.editorPart;

			// The recipient selection is skipped when the note's return code equals one of the
			// three listed strings. A null code matches none of them, so the selection still
			// opens.
			if (!Arrays.asList("100", "101", "102").contains(
					editor.getViewModel().getNotaFiscal().getCodigoRetorno())) {

				editor.selecionarDestinatarioNota();
			}
		}
	}

	private void editorPartForEmitirNFCe() {

		if (this.editorPart.getSite().getId()
				.equals("br.com.velvonor.nfe.emitirNfceEditor")) {

			NotaFiscalConsumidorEditor editor = (NotaFiscalConsumidorEditor) this.editorPart;

			if (!Arrays.asList("100", "101", "102")
					.contains(editor.getViewModel()
							.getNotaFiscalConsumidor().getCodigoRetorno())) {

				// A null result leaves the editor's client fields unchanged.
				final ClienteFornecedor clifor = DialogHelper.openClientesSelectionDialog();

				if (clifor != null) {
					editor.atualizarCamposCliFor(clifor);
				}
			}
		}
	}

	private void editorPartForPontoVendaNfc() {
		if (this.editorPart.getSite().getId()
				.equals("br.com.velvonor.ecf.telas.editors.PontoDeVendaNfcEditor")) {

			PontoDeVendaNfcEditor editor = (PontoDeVendaNfcEditor) this.editorPart;

			if (!Arrays.asList("100", "101", "102")
					.contains(editor.getViewModel().getNotaFiscalConsumidor().getCodigoRetorno())) {
				
				editor.abrirSelecaoCliFor();
			}
		}
	}

	private void editorPartForPontoVendaSAT() {
		if (this.editorPart.getSite().getId()
				.equals("br.com.velvonor.ecf.telas.editors.PontoDeVendaSATEditor")) {

			PontoDeVendaSATEditor editor = (PontoDeVendaSATEditor) this.editorPart;

			// The SAT coupon uses helper predicates on its SAT return code instead of a literal
			// list. The selection opens only when the coupon is neither emitted nor cancelled.
			if (!CodigoRetornoHelper.isEmitidoSat(editor.getViewModel().getCupomFiscal().getCodigoRetornoSat()) &&
				!CodigoRetornoHelper.isCanceladoSat(editor.getViewModel().getCupomFiscal().getCodigoRetornoSat())) {
				editor.abrirSelecaoCliFor();
			}
		}
	}

	private void editorPartForConsignacao() {
		if (this.editorPart.getSite().getId()
				.equals("br.com.velvonor.ecf.consignacaoEditor")) {
			ConsignacaoEditor editor = (ConsignacaoEditor) this.editorPart;
			
			// A cancelled or concluded consignment keeps its current client.
			if(editor.isCancelada() || editor.isConcluida()) {
				return;
			}

			final ClienteFornecedor clifor = DialogHelper.openClientesSelectionDialog();

			if (clifor != null) {

				// The client is set on the consignment held by the editor's service before the
				// editor refreshes its client display.
				editor.getConsignacaoService().getConsiganacao()
						.setCliente(clifor);
				editor.atualizarCliente();
			}
		}
	}
	
	private void editorPartForOrcamento() {
		if (this.editorPart.getSite().getId()
				.equals("br.com.velvonor.ecf.telas.editors.OrcamentoEditor")) {

			OrcamentoEditor editor = (OrcamentoEditor) this.editorPart;
			
			if(!editor.isFechado()){
				return;
			}

			editor.abrirSelecaoCliente();
		}

		// This is a second, distinct id, so at most one of the two blocks in this method matches.
		if (this.editorPart.getSite().getId()
				.equals("br.com.velvonor.ecf.telas.editors.OrcamentoDetalhadoEditor")) {

			OrcamentoDetalhadoEditor editor = (OrcamentoDetalhadoEditor) this.editorPart;
			
			if(!editor.isFechado()){
				return;
			}

			editor.abrirSelecaoCliente();
		}
	}

	private void editorPartForPedido() {
		if (this.editorPart.getSite().getId()
				.equals("br.com.velvonor.ecf.telas.editors.PedidoEditor")) {

			PedidoEditor editor = (PedidoEditor) this.editorPart;
			
			if(!editor.getViewModel().getPedido().getIsFechado()){
				return;
			}

			editor.abrirSelecaoCliente();
		}
	}

	private void editorPartOrdemServico() {
		if (this.editorPart.getSite().getId()
				.equals("br.com.velvonor.ecf.telas.editors.OrdemServicoEditor")) {

			OrdemServicoEditor editor = (OrdemServicoEditor) this.editorPart;
			
			// Three gates: a closed order, a cancelled order, or verificaLiberacaoBotoes returning
			// false stops the selection before any dialog opens.
			if(editor.getViewModel().getOrdemServico().getIsFechado()){
				return;
			}
			
			if(editor.isCancelado() || !editor.verificaLiberacaoBotoes()) {
				return;
			}

			final ClienteFornecedor clifor = DialogHelper.openClientesSelectionDialog();

			if (clifor == null) {
				return;
			}

			// The view model copies the chosen client's data into the order, and updateDataBind
			// then refreshes the editor.
			editor.getViewModel().setDadosClienteOrdem(editor.getViewModel().getOrdemServico(), clifor);
			editor.updateDataBind();
		}
	}
	
	private void editorPartForContaGourmet(){

		if (this.editorPart.getSite().getId()
				.equals("br.com.velvonor.ecf.telas.editors.ContaGourmetEditor")) {

			ContaGourmetEditor editor = (ContaGourmetEditor) this.editorPart;

			// Clients can be assigned only while the account is open.
			if(!editor.isAberta()){
				return;
			}
			
			// Unlike the other helpers, this one passes the full list from a new
			// ClienteFornecedorService's findAll to a list dialog.
			final ClienteFornecedor clifor = DialogHelper.openClienteSelectionDialogList(
					new ClienteFornecedorService().findAll());

			if (clifor == null) {
				return;
			}
			editor.atualizarCliente(clifor);
		}
	}
	
	private void editorPartVendaAuxiliar(){

		if (this.editorPart.getSite().getId()
				.equals("br.com.velvonor.ecf.telas.editors.AuxiliarVendaEditor")) {

			AuxiliarVendaEditor editor = (AuxiliarVendaEditor) this.editorPart;

			// No state check: the selection opens every time this editor is active.
			editor.abrirSelecaoCliForDep();
		}
	}
	
	private void editorPartDevolucaoTrocaProduto(){

		if (this.editorPart.getSite().getId()
				.equals("br.com.velvonor.ecf.telas.editors.DevolucaoTrocaProdutoEditor")) {

			DevolucaoTrocaProdutoEditor editor = (DevolucaoTrocaProdutoEditor) this.editorPart;

			// No state check: the dialog opens whenever this editor is active, and a cancelled
			// dialog changes nothing.
			final ClienteFornecedor clifor = DialogHelper.openClientesSelectionDialog();

			if (clifor == null) {
				return;
			}
			editor.atualizarCliente(clifor);
		}
	}

	private void editorPartForNFSe() {
		if (this.editorPart.getSite().getId()
				.equals("br.com.velvonor.ecf.emissorNfseEditor")) {

			NotaFiscalServicoEditor editor = (NotaFiscalServicoEditor) this.editorPart;
			
			// A new view model is built around the editor's note only to ask getNotaLiberadaEdicao
			// whether editing is allowed.
			NotaFiscalServicoViewModel nfsViewModel = new NotaFiscalServicoViewModel();
			nfsViewModel.setNotaFiscalServico(editor.getNotaFiscalServico());
			
			if(!nfsViewModel.getNotaLiberadaEdicao()) {
				return;
			}

			final ClienteFornecedor clifor = DialogHelper.openClientesSelectionDialog();

			if (clifor != null) {

				// The tomador is set directly on the editor's note, then updateDataBind refreshes
				// the editor.
				editor.getNotaFiscalServico().setTomador(clifor);
				editor.updateDataBind();
			}
		}
	}
	
	private void viewForControleMesasGourmet() {
		// findView returns null when this view is not part of the active page.
		final IViewPart part = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView("br.com.velvonor.ecf.telas.views.ControleMesasTabelaView");

		if (part == null) {
			return;
		}
		
		// The id tested here is the same one passed to findView, and it guards the cast below.
		if(part.getViewSite().getId()
				.equals("br.com.velvonor.ecf.telas.views.ControleMesasTabelaView")) {
			
			final ControleMesasTabelaView view = (ControleMesasTabelaView) part;
			
			// Index 3 is zero-based, so this selects the fourth tab before the reserved-tables
			// table takes keyboard focus.
			view.getTabFolder().setSelection(3);
			view.getTvMesasReservadas().getTable().forceFocus();
		}
		
	}
	
	private void viewForControleContaGourmet(){
		final IViewPart part = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView("br.com.velvonor.ecf.telas.views.ContaGourmetView");

		if (part == null) {
			return;
		}
		
		if(part.getViewSite().getId()
				.equals("br.com.velvonor.ecf.telas.views.ContaGourmetView")) {
			
			final ContaGourmetView view = (ContaGourmetView) part;
			
			// As in the table-control view, the fourth tab is selected and the finished-accounts
			// table gets the focus.
			view.getTabFolder().setSelection(3);
			view.getTvContasFinalizadas().getTable().forceFocus();
		}
	}
	
	private void editorPartForEmitirAuxiliarServico(){

		if (this.editorPart.getSite().getId()
				.equals("br.com.velvonor.ecf.emissorAuxiliarServicoEditor")) {

			final AuxiliarServicoEditor editor = (AuxiliarServicoEditor) this.editorPart;

			// No state check here; the editor's adicionarTomador runs every time this editor is
			// active.
			editor.adicionarTomador();
		}
	}
	
	private void editorPartForNotaContabil(){

		if (this.editorPart.getSite().getId()
				.equals("br.com.velvonor.notaContabil.notaContabilEditor")) {

			final NotaContabilEditor editor = (NotaContabilEditor) this.editorPart;

			// No state check here; the editor's own selection method runs every time this editor
			// is active.
			editor.abrirSelecaoClientesFornecedores();
		}
	}
	
	private void editorPartForDelivery(){
		if (this.editorPart.getSite().getId()
				.equals("br.com.velvonor.ecf.telas.editors.DeliveryEditor")) {

			final DeliveryEditor editor = (DeliveryEditor) this.editorPart;

			// This editor id differs from DeliveryView, which is handled only when no editor is
			// active.
			editor.abrirSelecaoClientesFornecedores();
		}
	}
	
	
	private void viewForDeliveryView() {
		final IViewPart part = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView("br.com.velvonor.ecf.telas.views.DeliveryView");

		if (part == null) {
			return;
		}
		
		if(part.getViewSite().getId()
				.equals("br.com.velvonor.ecf.telas.views.DeliveryView")) {
			
			final DeliveryView view = (DeliveryView) part;
			
			// The fourth tab is selected and the table of all deliveries takes focus.
			view.getTabFolder().setSelection(3);
			view.getTvDeliveryTodas().getTable().forceFocus();
		}
	}
	
	private void editorPartForPedidoCompra() {
		if (this.editorPart.getSite().getId()
				.equals("br.com.velvonor.ecf.telas.editors.pedidoCompraEditor")) {

			final PedidoCompraEditor editor = (PedidoCompraEditor) this.editorPart;

			// The supplier selection opens only while the view model reports that the order can be
			// edited.
			if(editor.getViewModel().getHabilitadaEdicaoPedido()) {
				editor.abrirSelecaoFornecedor();
			}
		}
	}
	
	private void editorPartForCTE() {
		if (this.editorPart.getSite().getId()
				.equals("br.com.velvonor.ecf.telas.editors.EmitirCTeEditor")) {

			final ConhecimentoTransporteEditor editor = (ConhecimentoTransporteEditor) this.editorPart;

			// The sender selection opens only when the static check on the editor's CT-e returns
			// true; the editor method receives a null argument.
			if(ConhecimentoTransporteViewModel.isLiberadoTransmissaoCte(editor.getViewModel().getCte())) {
				editor.abrirSelecaoRemetente(null);
			}
		}
	}

}
