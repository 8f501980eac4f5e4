/*
 * Handles the F10 key by routing it to whichever workbench part or dialog is active. If no editor
 * is the active part, or the active shell holds one of two dialogs, it runs the view and dialog
 * helpers. Otherwise it runs each editor helper in turn. Each editor helper compares the editor's
 * site id with its own, so at most one acts per press. All of them read the editorPart field set
 * at the start of execute.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ModuloHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.dominio.modelo.transportador.Transportador;
import br.com.velvonor.ecf.telas.dialogs.EquipamentoDialog;
import br.com.velvonor.ecf.telas.dialogs.FinalizarContaGourmetDialog;
import br.com.velvonor.ecf.telas.editors.AuxiliarVendaEditor;
import br.com.velvonor.ecf.telas.editors.ContaGourmetEditor;
import br.com.velvonor.ecf.telas.editors.DeliveryEditor;
import br.com.velvonor.ecf.telas.editors.NotaFiscalEditor;
import br.com.velvonor.ecf.telas.editors.PontoDeVendaNfcEditor;
import br.com.velvonor.ecf.telas.editors.PontoDeVendaSATEditor;
import br.com.velvonor.ecf.telas.views.ContaGourmetView;
import br.com.velvonor.ecf.telas.views.DeliveryView;

import java.util.Arrays;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;

public class F10PressionadoCommand extends AbstractHandler {

	private Logger log = Logger.getLogger(getClass());
	/**
	 * Reassigned from the event on every execute call and read by the editor helpers.
	 */
	private IEditorPart editorPart;
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		log.debug("Comando F10 iniciando...");
		
		editorPart = HandlerUtil.getActiveEditor(event);
		Shell active = HandlerUtil.getActiveShell(event);
		// The dialog is recognised by the object stored as the shell's data, not by the shell
		// itself.
		boolean dialogAtivo = active != null && (active.getData() instanceof FinalizarContaGourmetDialog || active.getData() instanceof EquipamentoDialog);
		
		// When no editor is the active part, or a dialog holds the active shell, F10 is routed to
		// open views and the active shell's dialog. Otherwise only the editor branches run.
		if(editorPart == null || dialogAtivo || HandlerUtil.getActivePart(event) != editorPart) {
			// Both views are looked up on the same press, so if both are open each one switches
			// tab, and focus ends on the delivery table because that helper runs second; the
			// dialog helpers then act only when the shell data matches.
			viewForControleContaGourmet();
			viewForDeliveryView();
			dialogForFinalizarContaGourmet(event);
			dialogForEquipamento(event);
			return null;
		}
		
		editorPartForPontoVendaNFCe();
		editorPartForAuxiliarVenda();
		editorPartForContaGourmet();
		editorPartForPontoVendaSAT();
		editorPartForSelecionarTransportadorNFe();
		editorPartForNotaContabil();
		editorPartForDelivery();
		return null;
	}

	private void editorPartForPontoVendaSAT() {
		if (editorPart.getSite().getId().equals("br.com.velvonor.ecf.telas.editors.PontoDeVendaSATEditor")) {
			// The cast assumes the editor registered under this id is a PontoDeVendaSATEditor; any
			// other class would throw ClassCastException, and the same holds for the other editor
			// branches.
			PontoDeVendaSATEditor editor = ((PontoDeVendaSATEditor) editorPart);
			editor.novoCFe();
		}
	}

	private void editorPartForPontoVendaNFCe() {
		if (editorPart.getSite().getId().equals("br.com.velvonor.ecf.telas.editors.PontoDeVendaNfcEditor")) {
			PontoDeVendaNfcEditor editor = ((PontoDeVendaNfcEditor) editorPart);
			editor.novoNFC();
		}
	}
	
	private void editorPartForAuxiliarVenda() {
		if (editorPart.getSite().getId().equals("br.com.velvonor.ecf.telas.editors.AuxiliarVendaEditor")) {
			AuxiliarVendaEditor editor = ((AuxiliarVendaEditor) editorPart);
			editor.novoAuxiliar();
		}
	}
	
	private void editorPartForContaGourmet() {
		if (editorPart.getSite().getId().equals("br.com.velvonor.ecf.telas.editors.ContaGourmetEditor")) {
			ContaGourmetEditor editor = ((ContaGourmetEditor) editorPart);
			editor.novaContaGourmet();
		}
	}
	
	private void editorPartForSelecionarTransportadorNFe() {
		if (editorPart.getSite().getId().equals("br.com.velvonor.nfe.emitirNfeEditor")) {
			NotaFiscalEditor editor = ((NotaFiscalEditor) editorPart);
			// The transporter dialog opens in every case, but the choice is stored only when the
			// note's return code is not "100", "101" or "102"; the transport fields are refreshed
			// either way.
			Transportador selecionado = DialogHelper.openTransportadorSelectionDialog();
			
			if (! Arrays.asList("100","101","102").contains(editor.getViewModel().getNotaFiscal().getCodigoRetorno())) {
				editor.getViewModel().getNotaFiscal().setTransportador(selecionado);
			}
			
			editor.atualizarCamposTransportadora();
		}
	}
	
	private void editorPartForNotaContabil() {
		if (editorPart.getSite().getId().equals("br.com.velvonor.notaContabil.notaContabilEditor")) {
			NotaFiscalEditor editor = ((NotaFiscalEditor) editorPart);
			
			// Same flow as the NF-e branch under a different editor id, also cast to
			// NotaFiscalEditor.
			Transportador selecionado = DialogHelper.openTransportadorSelectionDialog();
			
			if (! Arrays.asList("100","101","102").contains(editor.getViewModel().getNotaFiscal().getCodigoRetorno())) 
				editor.getViewModel().getNotaFiscal().setTransportador(selecionado);
			
			editor.atualizarCamposTransportadora();
		}
	}
	
	private void viewForControleContaGourmet() {
		// findView returns null when the view is not open in the active page, and the method then
		// does nothing.
		IViewPart part = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView("br.com.velvonor.ecf.telas.views.ContaGourmetView");
		
		if(part == null)
			return;
		
		if (part.getViewSite().getId().equals("br.com.velvonor.ecf.telas.views.ContaGourmetView")) {
			ContaGourmetView view = ((ContaGourmetView) part);
			// Selects the tab at index 5 and gives keyboard focus to the transferred-accounts
			// table.
			view.getTabFolder().setSelection(5);
			view.getTvContasTransferidas().getTable().forceFocus();
		}
	}

	private void editorPartForDelivery() {
		if (editorPart.getSite().getId().equals("br.com.velvonor.ecf.telas.editors.DeliveryEditor")) {
			DeliveryEditor editor = ((DeliveryEditor) editorPart);
			editor.novoDelivery();
		}
	}
	
	private void viewForDeliveryView() {
		IViewPart part = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView("br.com.velvonor.ecf.telas.views.DeliveryView");
		
		if(part == null)
			return;
		
		if (part.getViewSite().getId().equals("br.com.velvonor.ecf.telas.views.DeliveryView")) {
			DeliveryView view = ((DeliveryView) part);
			// Same tab index 5 as the ContaGourmet view, here focusing the cancelled-delivery
			// table.
			view.getTabFolder().setSelection(5);
			view.getTvDeliveryCanceladas().getTable().forceFocus();
		}
	}
	
	private void dialogForFinalizarContaGourmet(ExecutionEvent event) {
		Shell active = HandlerUtil.getActiveShell(event);
		
		if(active.getData() instanceof FinalizarContaGourmetDialog) {
			FinalizarContaGourmetDialog dialog = (FinalizarContaGourmetDialog) active.getData();
			// A zero total stops here, before any validation or emission.
			if(dialog.isTotalZerado())
				return;
			
			if(dialog.getViewModel().validarPagamentoEmissao()) {
				// Because && short-circuits, emitirCFeSAT runs only when the SAT module is present
				// and the logged user's role may emit fiscal coupons; superOkPressed is called
				// only if that emission returns OK.
				if(ModuloHelper.containsCupomFiscalSAT() && UsuarioHelper.getUsuarioLogado().getPapel().isEmitirCupomFiscal() && dialog.getViewModel().emitirCFeSAT().isOK())
					dialog.superOkPressed();
			}
		}
	}
	
	private void dialogForEquipamento(ExecutionEvent event) {
		Shell active = HandlerUtil.getActiveShell(event);
		
		if(active.getData() instanceof EquipamentoDialog) {
			EquipamentoDialog dialog = (EquipamentoDialog) active.getData();
			// selecionarMarca runs only while the view model reports edition enabled.
			if(dialog.getViewModel().getEnableEdition())
				dialog.selecionarMarca();
		}
	}
}
