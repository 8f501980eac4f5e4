/*
 * Handles the F3 command by checking what is active and acting on it. When no editor is active, it
 * reads the active shell's data and, for a FinalizarContaGourmetDialog, may open that dialog's
 * discount step. Otherwise execute stores the active editor in editorPart and calls every
 * editorPartFor method in turn. Each of those compares the editor's site id with its own fixed id
 * and acts only on a match, and the six ids all differ, so at most one editor branch does work per
 * press.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.NotaFiscalServicoViewModel;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfse.modal.ItemNotaFiscalServico;
import br.com.velvonor.ecf.telas.dialogs.FinalizarContaGourmetDialog;
import br.com.velvonor.ecf.telas.editors.AuxiliarServicoEditor;
import br.com.velvonor.ecf.telas.editors.AuxiliarVendaEditor;
import br.com.velvonor.ecf.telas.editors.DeliveryEditor;
import br.com.velvonor.ecf.telas.editors.NotaFiscalServicoEditor;
import br.com.velvonor.ecf.telas.editors.PontoDeVendaNfcEditor;
import br.com.velvonor.ecf.telas.editors.PontoDeVendaSATEditor;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.handlers.HandlerUtil;

public class F3PressionadoCommand extends AbstractHandler {
	
	private Logger log = Logger.getLogger(this.getClass());

	/**
	 * Set on each execute call before any editorPartFor method runs. Those methods read it and
	 * assume it is non-null, which the early return in execute ensures.
	 */
	private IEditorPart editorPart;
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		log.debug("Comando F3 iniciando...");
		
		editorPart = HandlerUtil.getActiveEditor(event);
		
		// With no active editor, the handlers below would fail on editorPart.getSite(), so only
		// the dialog case is checked.
		if(editorPart==null){
			dialogForFinalizarContaGourmet(event);
			return null;
		}
		
		editorPartForAuxiliarVenda();
		editorPartForEmitirNFC();
		editorPartForPontoDeVendaSAT();
		editorPartForEmitirNFS();
		editorPartForEmitirAuxiliarServico();
		editorPartForDelivery();
		return null;
	}

	private void editorPartForAuxiliarVenda() {
		if(editorPart.getSite().getId().equals("br.com.velvonor.ecf.telas.editors.AuxiliarVendaEditor")){
			AuxiliarVendaEditor editor = (AuxiliarVendaEditor) editorPart;
			editor.cancelarItemAtalho();
		}
	}

	private void editorPartForEmitirNFC() {
		if(editorPart.getSite().getId().equals("br.com.velvonor.ecf.telas.editors.PontoDeVendaNfcEditor")){
			PontoDeVendaNfcEditor editor = (PontoDeVendaNfcEditor) editorPart;
			editor.cancelarItemAtalho();
		}				
	}

	private void editorPartForPontoDeVendaSAT() {
		if(editorPart.getSite().getId().equals("br.com.velvonor.ecf.telas.editors.PontoDeVendaSATEditor")){
			PontoDeVendaSATEditor editor = (PontoDeVendaSATEditor) editorPart;
			editor.cancelarItemAtalho();
		}
	}

	private void editorPartForEmitirNFS() {
		// This site id does not follow the class-name pattern used by the point-of-sale editor
		// checks above.
		if(editorPart.getSite().getId().equals("br.com.velvonor.ecf.emissorNfseEditor")){
			NotaFiscalServicoEditor editor = (NotaFiscalServicoEditor) editorPart;		
			// When the company preference isInsercaoUnitariaServico is on, F3 does nothing in this
			// editor.
			if(PreferenciaHelper.getPreferenciaEmpresaLogada().isInsercaoUnitariaServico()) return;
			// A fresh view model wraps the editor's current note so that its getNotaLiberadaEdicao
			// check can be used.
			NotaFiscalServicoViewModel notaFiscalServicoViewModel = new NotaFiscalServicoViewModel();
			notaFiscalServicoViewModel.setNotaFiscalServico(editor.getNotaFiscalServico());
			
			if(notaFiscalServicoViewModel.getNotaFiscalServico().getItensServico().isEmpty()) return;
			
			ItemNotaFiscalServico itemServico = (ItemNotaFiscalServico) DialogHelper.openItemServicoSelectionDialog(notaFiscalServicoViewModel.getNotaFiscalServico().getItensServico());
			if(itemServico == null) return;
			// The edit check comes after the selection dialog, so the dialog can be shown and then
			// nothing removed when the note is not open for editing.
			if(!notaFiscalServicoViewModel.getNotaLiberadaEdicao()) return;
			editor.removerItemNota(itemServico);
		}
	}
	
	private void editorPartForEmitirAuxiliarServico() {
		if(editorPart.getSite().getId().equals("br.com.velvonor.ecf.emissorAuxiliarServicoEditor")){
			AuxiliarServicoEditor editor = (AuxiliarServicoEditor) editorPart;		
			editor.removerServico();
		}
	}
	
	private void dialogForFinalizarContaGourmet(ExecutionEvent event) {
		Shell activeShell = HandlerUtil.getActiveShell(event);
		// A null or other object in the shell's data fails instanceof, and nothing happens.
		if(activeShell.getData() instanceof FinalizarContaGourmetDialog){
			FinalizarContaGourmetDialog dialogFinalizarConta = (FinalizarContaGourmetDialog) activeShell.getData();			
			// The discount dialog opens only when validarPagamentoEmissao returns false.
			if(!dialogFinalizarConta.getViewModel().validarPagamentoEmissao()){
				dialogFinalizarConta.abrirDialogDesconto();
			}
		}	
	}
	
	private void editorPartForDelivery() {
		if(editorPart.getSite().getId().equals("br.com.velvonor.ecf.telas.editors.DeliveryEditor")){
			DeliveryEditor editor = (DeliveryEditor) editorPart;		
			editor.adicionarAdicionalItem();
		}
	}
}
