/*
 * Handles the F4 command for whichever editor is active and does nothing when no editor is active.
 * execute saves the active editor in editorPart, then calls each editorPartFor method in a fixed
 * order. Each method compares the editor's site id with its own id and acts only on a match. Most
 * matches forward to a single editor method, while the service-note and account branches first
 * check state or ask the user through a dialog.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.NotaFiscalServicoViewModel;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.FormaPagamentoNFS;
import br.com.velvonor.ecf.telas.dialogs.ImportarContaGourmetDialog;
import br.com.velvonor.ecf.telas.editors.AuxiliarServicoEditor;
import br.com.velvonor.ecf.telas.editors.AuxiliarVendaEditor;
import br.com.velvonor.ecf.telas.editors.ContaGourmetEditor;
import br.com.velvonor.ecf.telas.editors.DeliveryEditor;
import br.com.velvonor.ecf.telas.editors.NotaFiscalCompraEditor;
import br.com.velvonor.ecf.telas.editors.NotaFiscalServicoEditor;
import br.com.velvonor.ecf.telas.editors.PontoDeVendaNfcEditor;
import br.com.velvonor.ecf.telas.editors.PontoDeVendaSATEditor;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.handlers.HandlerUtil;

public class F4PressionadoCommand extends AbstractHandler {

	private Logger log = Logger.getLogger(this.getClass());

	/**
	 * Written by execute on every call and read by all editorPartFor methods, which rely on the
	 * null check in execute.
	 */
	private IEditorPart editorPart;
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		log.debug("Comando F4 iniciando...");

		editorPart = HandlerUtil.getActiveEditor(event);
		
		// Unlike F3 and F5, F4 has no fallback for dialogs or views when no editor is active.
		if(editorPart==null){
			return null;
		}
		
		editorPartForContaGourmet();
		editorPartForPontoVendaNFCe();
		editorPartForPontoVendaSAT();
		editorPartForAuxiliarVenda();
		editorPartForEmissaoNFS();
		editorPartForNotaFiscalCompra();
		editorPartForEmitirAuxiliarServico();
		editorPartForDelivery();
		
		return null;
	}

	private void editorPartForPontoVendaNFCe() {
		if(editorPart.getSite().getId().equals("br.com.velvonor.ecf.telas.editors.PontoDeVendaNfcEditor")){
			PontoDeVendaNfcEditor editor = (PontoDeVendaNfcEditor) editorPart;
			editor.removerFormaPagamentoAtalho();
		}
	}
	
	private void editorPartForPontoVendaSAT() {
		if(editorPart.getSite().getId().equals("br.com.velvonor.ecf.telas.editors.PontoDeVendaSATEditor")){
			PontoDeVendaSATEditor editor = (PontoDeVendaSATEditor) editorPart;
			editor.removerFormaPagamentoAtalho();
		}
	}
	
	private void editorPartForAuxiliarVenda() {
		if(editorPart.getSite().getId().equals("br.com.velvonor.ecf.telas.editors.AuxiliarVendaEditor")){
			AuxiliarVendaEditor editor = (AuxiliarVendaEditor) editorPart;
			editor.removerFormaPagamentoAtalho();
		}
	}
	private void editorPartForEmissaoNFS() {
		if(editorPart.getSite().getId().equals("br.com.velvonor.ecf.emissorNfseEditor")){
			// The view model is created only to reach getNotaLiberadaEdicao for the editor's
			// current note.
			NotaFiscalServicoViewModel notaFiscalServicoViewModel = new NotaFiscalServicoViewModel();
			NotaFiscalServicoEditor editor = (NotaFiscalServicoEditor) editorPart;
			notaFiscalServicoViewModel.setNotaFiscalServico(editor.getNotaFiscalServico());
			// An empty payment list ends the handler here, so no selection dialog opens for a note
			// without payments.
			if(notaFiscalServicoViewModel.getNotaFiscalServico().getFormasPagamentos().size() == 0) return;
			
			FormaPagamentoNFS formaPagamento = DialogHelper.openSelecaoFormaPagamento(notaFiscalServicoViewModel.getNotaFiscalServico().getFormasPagamentos());
			// Removal needs both a chosen payment and a note open for editing. A null result from
			// the dialog ends the handler before the edit check is reached.
			if(formaPagamento==null || !notaFiscalServicoViewModel.getNotaLiberadaEdicao()) return;
			
			editor.removerFormaPagamentoAtalho(formaPagamento);
		}
	}
	
	private void editorPartForNotaFiscalCompra() {
		// The handler calls cancelarEntradaNota directly, with no state check or dialog of its
		// own.
		if(editorPart.getSite().getId().equals("br.com.velvonor.ecf.telas.editors.NotaFiscalCompraEditor")){
			NotaFiscalCompraEditor editor = (NotaFiscalCompraEditor) editorPart;
			editor.cancelarEntradaNota();
		}
	}
	
	private void editorPartForContaGourmet() {
		if(editorPart.getSite().getId().equals("br.com.velvonor.ecf.telas.editors.ContaGourmetEditor")){
			ContaGourmetEditor editor = (ContaGourmetEditor) editorPart;
			// A closed account skips the import dialog entirely.
			if(!editor.isAberta()) return;
			ImportarContaGourmetDialog dialogImportar = new ImportarContaGourmetDialog(editor.getViewModel());
			// The dialog receives the editor's view model. atualizarValorConta runs only when open
			// returns Dialog.OK, so any other return code skips it.
			if(dialogImportar.open()==Dialog.OK){	
				editor.atualizarValorConta();
			}
		}
	}
	
	private void editorPartForEmitirAuxiliarServico() {
		if(editorPart.getSite().getId().equals("br.com.velvonor.ecf.emissorAuxiliarServicoEditor")){
			AuxiliarServicoEditor editor = (AuxiliarServicoEditor) editorPart;
			editor.removerPagamento();
		}
	}
	
	private void editorPartForDelivery() {
		if(editorPart.getSite().getId().equals("br.com.velvonor.ecf.telas.editors.DeliveryEditor")){
			DeliveryEditor editor = (DeliveryEditor) editorPart;
			editor.abrirDialogObservacoesDelivery();
		}
	}
}
