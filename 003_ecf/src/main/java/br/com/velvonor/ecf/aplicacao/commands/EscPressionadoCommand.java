/*
 * Handles the Escape key in the workbench: if a view is the active part it is hidden, otherwise
 * the active editor is closed. Before closing, a gourmet account editor is saved when the
 * company's gourmet parameters enable auto-save. The sales-point editors may first ask for
 * confirmation and can remember the answer in the company preferences. The editor area is hidden
 * once no editors remain.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.exceptions.ParametrosGourmetException;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.services.PreferenciaService;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.gourmet.ParametroGourmet;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public class EscPressionadoCommand extends VelvonorCommand {
	/**
	 * Set in executeCommand before the helper methods read it; they assume it is not null.
	 */
	private IEditorPart activeEditor;

	@Override
	public void executeCommand() {
		IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		IViewReference[] refs = activePage.getViewReferences();
		for (IViewReference iViewReference : refs) {
			// Only the view that is the active part is hidden; views that are merely open stay as
			// they are.
			if (iViewReference.equals(activePage.getActivePartReference())) {
				activePage.hideView(iViewReference.getView(false));
				if (activePage.getEditorReferences().length == 0)
					activePage.setEditorAreaVisible(false);
				return;
			}
		}
		activeEditor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
		if (activeEditor != null) {
			if (activeEditor.getSite().getId().equals("br.com.velvonor.ecf.telas.editors.ContaGourmetEditor")) {
				try {
					ParametroGourmet parametroGourmet = EmpresaHelper.getParametrosGourmetEmpresaLogada();
					if (parametroGourmet.isSalvamentoAutomatico()) {
						activeEditor.doSave(Job.getJobManager().createProgressGroup());
					}
				} catch (ParametrosGourmetException e) {
					Logger.getLogger(getClass()).error("Não existe parâmetros do gourmet para empresa", e);
					MessageHelper.openErrorStatus("Não encontrado os parâmetros do gourmet", e.getMessage());
				}
			}
			// Confirmation is asked only for the three editors listed in exibirMensagemAoFechar,
			// and only while the company preference still requests it.
			if (exibirMensagemAoFechar()
					&& PreferenciaHelper.getPreferenciaEmpresaLogada().isSolicitarCofirmacaoFechamentoPontoDeVendas()) {
				abrirDialogMensagem();
			} else {
				// Passing true requests a save when the editor has unsaved changes.
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeEditor(activeEditor, true);
			}
			// Checked again after the close attempt, because a declined confirmation leaves the
			// editor open.
			if (activePage.isEditorAreaVisible() && activePage.getEditorReferences().length == 0)
				activePage.setEditorAreaVisible(false);
		}
	}

	private boolean exibirMensagemAoFechar() {
		if (activeEditor.getSite().getId().equals("br.com.velvonor.ecf.telas.editors.AuxiliarVendaEditor"))
			return true;
		if (activeEditor.getSite().getId().equals("br.com.velvonor.ecf.telas.editors.PontoDeVendaNfcEditor"))
			return true;
		if (activeEditor.getSite().getId().equals("br.com.velvonor.ecf.telas.editors.PontoDeVendaSATEditor"))
			return true;
		return false;
	}

	private void abrirDialogMensagem() {

		String questao = "Deseja realmente fechar a tela " + activeEditor.getTitle() + "?";
		MessageDialogWithToggle dlg = MessageHelper.openToggle(questao);
		int ret = dlg.open();
		// 256 is the confirm button's return code of the toggle dialog
		if (ret == 256)
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeEditor(activeEditor, true);
		// With the toggle checked, the answer is remembered. Confirming (256) stores false, so
		// later closes skip the question; any other result stores true and keeps asking. The
		// preference is then saved.
		if (dlg.getToggleState()) {
			PreferenciaHelper.getPreferenciaEmpresaLogada().setSolicitarCofirmacaoFechamentoPontoDeVendas(ret != 256);
			new PreferenciaService().salvarPreferencia(PreferenciaHelper.getPreferenciaEmpresaLogada());
		}
	}
}
