/*
 * Static helpers that open, close and reopen editors on the active workbench page, lock or unlock
 * an OS editor's form, and reopen the OS editor linked to a sales or fiscal document. Every
 * operation goes through PlatformUI's active window and active page, so it acts only on what the
 * user currently sees. Opening errors are logged and shown in an error dialog rather than passed
 * to the caller. reabrirEditor and reabrirOrdemServico close an editor before opening one, without
 * saving.
 */
package br.com.velvonor.ecf.aplicacao.helpers;

import br.com.velvonor.ecf.aplicacao.services.OrdemServicoService;
import br.com.velvonor.ecf.dominio.modelo.auxServico.AuxiliarServico;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.AuxiliarVenda;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.NotaFiscalConsumidor;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfse.modal.NotaFiscalServico;
import br.com.velvonor.ecf.dominio.modelo.ordemServico.OrdemServico;
import br.com.velvonor.ecf.dominio.modelo.vendasOrigem.VendasOrigem;
import br.com.velvonor.ecf.telas.editors.OrdemServicoEditor;
import br.com.velvonor.ecf.telas.editors.editorsInput.OrdemServicoEditorInput;

import org.apache.log4j.Logger;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class EditorHelper {
	private static Logger log = Logger.getLogger(EditorHelper.class);

	/**
	 * Private Constructor
	 */
	private EditorHelper() {
		// Throwing here, and not just keeping the constructor private, also stops instantiation by
		// reflection.
		throw new IllegalStateException("Utility class");
	}
	
	
	/**
	 * Opens the editor registered under id for the given input; any failure is logged and shown to
	 * the user, so callers never receive an exception.
	 */
	public static void abrirEditor(IEditorInput editorInput, String id) {
		try {
			PlatformUI.getWorkbench()
			.getActiveWorkbenchWindow()
			.getActivePage()
			.openEditor(editorInput, id);			
		} catch (PartInitException e) {
			// PartInitException is caught first and logged with a fixed message; any other
			// exception is logged with its own message, and both show the same dialog title.
			log.error("Ocorreu um erro ao abrir o editor. ", e);
			MessageHelper.openErrorStatus("Ocorreu um erro ao abrir a tela de edição", e.getMessage(),
					ExceptionHelper.getStackTrace(e));
		}catch (Exception e) {
			log.error(e.getMessage(), e);
			MessageHelper.openErrorStatus("Ocorreu um erro ao abrir a tela de edição", e.getMessage(),
					ExceptionHelper.getStackTrace(e));
		}
	}
	
	/**
	 * Closes the first input's editor without saving, then opens the second, so unsaved changes in
	 * the closed editor are discarded.
	 */
	public static void reabrirEditor(IEditorInput editorInputFechar, IEditorInput editorInputAbrir, String id) {
		fecharEditor(editorInputFechar);
		abrirEditor(editorInputAbrir, id);
	}
	
	public static void fecharEditor(IEditorInput editorInput) {
		// Closing through this overload never saves pending changes.
		fecharEditor(editorInput, false);
	}
	
	public static void fecharEditor(IEditorInput editorInput, boolean salvar) {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		IEditorPart iEditorPart = page.findEditor(editorInput);
		page.closeEditor(iEditorPart, salvar);
	}
	
	/**
	 * Enables the form and the bottom composite when liberar is true and disables them when it is
	 * false; editors of any other type are left as they are.
	 */
	public static void bloquearLiberarEditorByReference(IEditorReference reference, boolean liberar) {
		try {
			// getEditor(false) does not restore a part that is not yet created, so an unrestored
			// editor returns null, fails instanceof and is skipped.
			if (reference.getEditor(false) instanceof OrdemServicoEditor) {
				((OrdemServicoEditor) reference.getEditor(false)).getForm().setEnabled(liberar);
				((OrdemServicoEditor) reference.getEditor(false)).getCompositeBottom().setEnabled(liberar);
			} 
		} catch(ClassCastException ce) {
			log.error(ce.getMessage());
		}
	}
	
	/**
	 * Finds the OS behind the document through its origin-of-sale entries and, only if that OS
	 * editor is already open, closes it without saving and opens it again so it shows fresh data.
	 */
	public static void reabrirOrdemServico(Object documento) {
		OrdemServico ordem = null;
		if(documento instanceof NotaFiscalConsumidor) {
			NotaFiscalConsumidor nfc = (NotaFiscalConsumidor) documento;
			if(nfc.getOrigemVenda() != null) {
				// Each matching entry overwrites ordem, so with several origins linked to an OS
				// the last one in the list wins.
				for(VendasOrigem vendasOrigem : nfc.getOrigemVenda()) {
					if (vendasOrigem.getOrdemServico() != null) {
						ordem = new OrdemServicoService().find(vendasOrigem.getOrdemServico().getId());						
					}
				}
			}
		}
		
		if(documento instanceof NotaFiscal) {
			NotaFiscal nf = (NotaFiscal) documento;
			if(nf.getOrigemVenda() != null) {
				for(VendasOrigem vendasOrigem : nf.getOrigemVenda()) {
					if (vendasOrigem.getOrdemServico() != null) {
						ordem = new OrdemServicoService().find(vendasOrigem.getOrdemServico().getId());						
					}
				}
			}
		}
		
		if(documento instanceof AuxiliarServico) {
			AuxiliarServico auxS = (AuxiliarServico) documento;
			if(auxS.getOrigemVenda() != null) {
				for(VendasOrigem vendasOrigem : auxS.getOrigemVenda()) {
					if (vendasOrigem.getOrdemServico() != null) {
						ordem = new OrdemServicoService().find(vendasOrigem.getOrdemServico().getId());						
					}
				}
			}
		}
		
		if(documento instanceof NotaFiscalServico) {
			NotaFiscalServico nfs = (NotaFiscalServico) documento;
			if(nfs.getOrigemVenda() != null) {
				for(VendasOrigem vendasOrigem : nfs.getOrigemVenda()) {
					if (vendasOrigem.getOrdemServico() != null) {
						ordem = new OrdemServicoService().find(vendasOrigem.getOrdemServico().getId());						
					}
				}
			}
		}
		
		if(documento instanceof AuxiliarVenda) {
			AuxiliarVenda auxV = (AuxiliarVenda) documento;
			if(auxV.getOrigemVenda() != null) {
				for(VendasOrigem vendasOrigem : auxV.getOrigemVenda()) {
					if (vendasOrigem.getOrdemServico() != null) {
						ordem = new OrdemServicoService().find(vendasOrigem.getOrdemServico().getId());						
					}
				}
			}
		}
		
		if (ordem != null) {
			OrdemServicoEditorInput osEditorInput = new OrdemServicoEditorInput(ordem);
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			IEditorPart iEditorPartOs = page.findEditor(osEditorInput);
			
			// When the OS editor is not open, findEditor gives null and nothing is opened.
			if (iEditorPartOs != null) {
				if(iEditorPartOs.getEditorInput() instanceof OrdemServicoEditorInput) {
					page.closeEditor(iEditorPartOs, false);
					String id = "br.com.velvonor.ecf.telas.editors.OrdemServicoEditor";
					EditorHelper.abrirEditor(osEditorInput, id);
				}
			}
		}
		
	}
}
