/*
 * Handles the delete command. For a VelvonorEditor, it branches on the editor's site ID. Some
 * editors run another action instead of deleting, some block the delete, and the rest ask for
 * confirmation and call doDeleteDisable inside a progress group. The sales-assistant editor may
 * also issue NFC-e/SAT before it reaches that prompt. Separately, if the active shell's data is a
 * FinalizarContaGourmetDialog, the command can issue an NFC-e and confirm that dialog.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ModuloHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.telas.dialogs.FinalizarContaGourmetDialog;
import br.com.velvonor.ecf.telas.editors.AuxiliarVendaEditor;
import br.com.velvonor.ecf.telas.editors.DeliveryEditor;
import br.com.velvonor.ecf.telas.editors.VelvonorEditor;
import br.com.velvonor.ecf.telas.editors.NotaContabilEditor;
import br.com.velvonor.ecf.telas.editors.NotaFiscalEditor;
import br.com.velvonor.ecf.telas.editors.OrdemServicoEditor;
import br.com.velvonor.ecf.telas.editors.PedidoEditor;
import br.com.velvonor.ecf.telas.editors.UsuarioEditor;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.handlers.HandlerUtil;

public class DeleteCommand extends AbstractHandler {

	private Logger log = Logger.getLogger(this.getClass());
	/**
	 * Set at the start of each execute call so the private helpers read the current active editor;
	 * it may be null.
	 */
	private IEditorPart editorPart;

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		log.debug("Comando deletar iniciando...");
		editorPart = HandlerUtil.getActiveEditor(event);

		if (editorPart instanceof VelvonorEditor) {
			VelvonorEditor editor = VelvonorEditor.class.cast(editorPart);

			// For the NFC point-of-sale editor nothing happens, and the gourmet-dialog step at the
			// end is skipped too.
			if (editorPart.getSite().getId().equals("br.com.velvonor.ecf.telas.editors.PontoDeVendaNfcEditor"))
				return null;
			
			// Runs for every VelvonorEditor but acts only for the sales-assistant editor, where
			// it may issue NFC-e/SAT. It then continues toward the delete prompt.
			editorPartForAuxiliarVenda();
			if (editorPart.getSite().getId().equals("br.com.velvonor.nfe.emitirNfeEditor")) {
				// For the invoice editor, the taxpayer-observations screen opens instead of any
				// delete.
				editorPartForNotaFiscalEditor();
				return null;
			}

			if (editorPart.getSite().getId().equals("br.com.velvonor.ecf.telas.editors.PontoDeVendaNfcEditor"))
				return null;

			// For the accounting-note editor, a new note is started instead of deleting.
			if (editorPart.getSite().getId().equals("br.com.velvonor.notaContabil.notaContabilEditor")) {
				NotaContabilEditor notaContabilEditor = (NotaContabilEditor) editorPart;
				notaContabilEditor.novaNota();
				return null;
			}

			if (editorPart.getSite().getId().equals("br.com.velvonor.ecf.telas.editors.PedidoEditor")) {
				PedidoEditor editorPedido = (PedidoEditor) editorPart;
				// A closed or concluded order cannot be deleted.
				if(editorPedido.isFechadoConcluido()) return null;
			}

			if (editorPart.getSite().getId().equals("br.com.velvonor.ecf.telas.editors.DeliveryEditor")) {
				// A delivery whose ID is null cannot be deleted.
				if(isDeliverySemId()) return null;
			}
			
			// For the user editor, the command goes on only when the view model's isChecarPapeis
			// is true; every other editor passes this check.
			if(!liberarDesativarUsuarios()) return null;
			
			if (isOrdemServicoCancelada()) return null;

			// Only a YES answer deletes or disables the record. The editor gets a new progress
			// group from the job manager.
			if (MessageHelper.openQuestionYesNo(editor.getMensagemDesativarExcluir()) == IDialogConstants.YES_ID)
				editor.doDeleteDisable(Job.getJobManager().createProgressGroup());
		}

		// Reached after the prompt, or when the active editor is not a VelvonorEditor (including
		// null). Editors that return early above never reach it.
		dialogForFinalizarContaGourmet(event);
		return null;
	}

	private void editorPartForAuxiliarVenda() {
		if (editorPart.getSite().getId().equals("br.com.velvonor.ecf.telas.editors.AuxiliarVendaEditor")) {
			// Issues NFC-e/SAT only when one of those modules is present, the editor's emit button
			// is enabled and the total is not zero.
			if ((ModuloHelper.containsNotaFiscalConsumidor() || ModuloHelper.containsCupomFiscalSAT())) {
				AuxiliarVendaEditor auxiliarVenda = (AuxiliarVendaEditor) editorPart;
				if (!auxiliarVenda.isBtnEmitirNfcSatLiberado()) return;

				if (auxiliarVenda.getViewModel().isTotalZerado()) return;

				auxiliarVenda.emitirNFCeSat();
			}
		}

	}

	private boolean isOrdemServicoCancelada() {
		if (editorPart.getSite().getId().equals("br.com.velvonor.ecf.telas.editors.OrdemServicoEditor")) {
			OrdemServicoEditor editorOrdemServico = (OrdemServicoEditor) editorPart;
			return editorOrdemServico.isCancelado();
		}
		return false;
	}

	private boolean liberarDesativarUsuarios() {
		if (editorPart.getSite().getId().equals("br.com.velvonor.ecf.usuarioEditor")) {
			UsuarioEditor usuarioEditor = (UsuarioEditor) editorPart;
			return usuarioEditor.getViewModel().isChecarPapeis();
		}
		return true;
	}

	private void dialogForFinalizarContaGourmet(ExecutionEvent event) {
		Shell active = HandlerUtil.getActiveShell(event);
		// The dialog is found through the shell's data. It is confirmed only when its total is not
		// zero, the payment is valid, the NFC module is present, the user may issue NFC-e and the
		// emission returns OK.
		if (active.getData() instanceof FinalizarContaGourmetDialog) {
			FinalizarContaGourmetDialog dialog = (FinalizarContaGourmetDialog) active.getData();
			if (dialog.isTotalZerado()) return;

			if (dialog.getViewModel().validarPagamentoEmissao()) {
				if (ModuloHelper.containsNotaFiscalConsumidor()) {
					if (UsuarioHelper.getUsuarioLogado().getPapel().isPermissaoNfcEmitir()) {
						if (dialog.getViewModel().emitirNFCe().isOK()) {
							dialog.superOkPressed();
						}
					}
				}
			}
		}
	}

	private void editorPartForNotaFiscalEditor() {
		NotaFiscalEditor notaFiscalEditor = (NotaFiscalEditor) editorPart;
		notaFiscalEditor.abrirObservacoesContribuinte();
	}
	private boolean isDeliverySemId(){
		// Called only after the site ID matches the delivery editor, so the cast is valid.
		DeliveryEditor deliveryEditor = (DeliveryEditor) editorPart;
		if(deliveryEditor.getViewModelDelivery().getDelivery().getId() == null) return true;
		return false;
	}
}
