/*
 * Handles the F2 key for the active editor, mostly by opening a discount dialog, though some
 * editors use it to pick an image, run a product integration or finalize an account. execute
 * stores the active editor in a field and then calls every helper in a fixed order. Each helper
 * compares the editor's site id with its own and acts only on a match, so at most one acts per
 * press.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.telas.editors.AuxiliarVendaEditor;
import br.com.velvonor.ecf.telas.editors.ClienteFornecedorEditor;
import br.com.velvonor.ecf.telas.editors.ContaGourmetEditor;
import br.com.velvonor.ecf.telas.editors.DeliveryEditor;
import br.com.velvonor.ecf.telas.editors.NotaFiscalEditor;
import br.com.velvonor.ecf.telas.editors.OrcamentoDetalhadoEditor;
import br.com.velvonor.ecf.telas.editors.OrcamentoEditor;
import br.com.velvonor.ecf.telas.editors.OrdemServicoEditor;
import br.com.velvonor.ecf.telas.editors.PedidoEditor;
import br.com.velvonor.ecf.telas.editors.PontoDeVendaNfcEditor;
import br.com.velvonor.ecf.telas.editors.PontoDeVendaSATEditor;
import br.com.velvonor.ecf.telas.editors.PreferenciasEditor;
import br.com.velvonor.ecf.telas.editors.ProdutoEditor;
import br.com.velvonor.ecf.telas.editors.UsuarioEditor;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.handlers.HandlerUtil;

public class F2PressionadoCommand extends AbstractHandler {
	
	private Logger log = Logger.getLogger(getClass());
	/**
	 * Reassigned on every execute and read by all helpers.
	 */
	private IEditorPart editorPart;

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		log.debug("Comando F2 iniciando...");
		
		editorPart = HandlerUtil.getActiveEditor(event);
		
		// With no active editor the helpers would dereference null, so the press is ignored.
		if(editorPart == null) {
			return null;
		}
		
		editorPartForAuxiliarVenda();
		editorPartForEmitirNFE();
		editorPartForEmitirNFC();
		editorPartForPontoDeVendaSAT();
		editorPartForContaGourmet();
		editorPartForProduto();
		editorPartForClienteFornecedor();
		editorPartPreferenciasEditor();
		editorPartOrdemServicoEditor();
		editorPartOrcamentoEditor();
		editorPartPedidoEditor();
		editorPartForDelivery();
		editorPartForUsuario();
		return null;
	}

	private void editorPartForAuxiliarVenda() {
		if (editorPart.getSite().getId().equals("br.com.velvonor.ecf.telas.editors.AuxiliarVendaEditor")) {
			AuxiliarVendaEditor editor = ((AuxiliarVendaEditor) editorPart);
			editor.abrirDialogDesconto();
		}
	}
	
	private void editorPartForEmitirNFC() {
		if (editorPart.getSite().getId().equals("br.com.velvonor.ecf.telas.editors.PontoDeVendaNfcEditor")) {
			PontoDeVendaNfcEditor editor = ((PontoDeVendaNfcEditor) editorPart);
			editor.abrirDialogDesconto();
		}
	}
	
	private void editorPartForEmitirNFE() {
		if (editorPart.getSite().getId().equals("br.com.velvonor.nfe.emitirNfeEditor")) {
			// NF-e uses the shared NotaFiscalEditor class under the id
			// br.com.velvonor.nfe.emitirNfeEditor rather than its class name.
			NotaFiscalEditor editor = ((NotaFiscalEditor) editorPart);
			editor.abrirDialogDesconto();
		}
	}
	
	private void editorPartForPontoDeVendaSAT() {
		if (editorPart.getSite().getId().equals("br.com.velvonor.ecf.telas.editors.PontoDeVendaSATEditor")) {
			PontoDeVendaSATEditor editor = ((PontoDeVendaSATEditor) editorPart);
			editor.abrirDialogDesconto();
		}
	}
	
	private void editorPartForProduto() {
		if (editorPart.getSite().getId().equals("br.com.velvonor.ecf.produtoEditor")) {
			ProdutoEditor editor = ((ProdutoEditor) editorPart);
			// On the product editor F2 triggers produtosIntegracaoGtech instead of a discount.
			editor.produtosIntegracaoGtech();
		}
	}
	
	private void editorPartForClienteFornecedor() {
		if (editorPart.getSite().getId().equals("br.com.velvonor.ecf.fornecedorEditor")) {
			ClienteFornecedorEditor editor = ((ClienteFornecedorEditor) editorPart);
			// The client/supplier editor, like the user editor below, uses F2 to choose an image.
			editor.selecionarImagem();
		}
	}
	
	private void editorPartPreferenciasEditor() {
		if (editorPart.getSite().getId().equals("br.com.velvonor.ecf.preferenciasEditor")) {
			PreferenciasEditor editor = ((PreferenciasEditor) editorPart);
			editor.selecionarImagemPdv();
		}
	}
	
	private void editorPartOrdemServicoEditor() {
		if (editorPart.getSite().getId().equals("br.com.velvonor.ecf.telas.editors.OrdemServicoEditor")) {
			OrdemServicoEditor editor = ((OrdemServicoEditor) editorPart);
			// A cancelled service order ignores F2; otherwise the discount dialog opens only if
			// verificaLiberacaoBotoes returns true.
			if(editor.isCancelado())
				return;
			if(editor.verificaLiberacaoBotoes()) {
				editor.abrirDialogDesconto();
			}
		}
	}
	
	/**
	 * Covers two editor ids with independent checks; only one can match a given site id.
	 */
	private void editorPartOrcamentoEditor() {
		if (editorPart.getSite().getId().equals("br.com.velvonor.ecf.telas.editors.OrcamentoEditor")) {
			OrcamentoEditor editor = ((OrcamentoEditor) editorPart);
			editor.abrirDialogDesconto();
		}
		if (editorPart.getSite().getId().equals("br.com.velvonor.ecf.telas.editors.OrcamentoDetalhadoEditor")) {
			OrcamentoDetalhadoEditor editor = ((OrcamentoDetalhadoEditor) editorPart);
			editor.abrirDialogDesconto();
		}
	}
	
	private void editorPartForContaGourmet() {
		if (editorPart.getSite().getId().equals("br.com.velvonor.ecf.telas.editors.ContaGourmetEditor")) {
			ContaGourmetEditor editor = ((ContaGourmetEditor) editorPart);
			// Only an open or awaiting-payment account is finalized; any other state ignores the
			// key.
			if (editor.isAbertaOrAguardandoPagamento())
				editor.finalizarContaGourmet();
		}
	}
	
	private void editorPartPedidoEditor() {
		if (editorPart.getSite().getId().equals("br.com.velvonor.ecf.telas.editors.PedidoEditor")) {
			PedidoEditor editor = ((PedidoEditor) editorPart);
			// A closed/concluded order does not open the discount dialog.
			if(!editor.isFechadoConcluido())
				editor.abrirDialogDesconto();
		}
	}

	private void editorPartForDelivery() {
		if (editorPart.getSite().getId().equals("br.com.velvonor.ecf.telas.editors.DeliveryEditor")) {
			DeliveryEditor editor = ((DeliveryEditor) editorPart);
			editor.abrirDialogDesconto();
		}
	}
	
	private void editorPartForUsuario() {
		if (editorPart.getSite().getId().equals("br.com.velvonor.ecf.usuarioEditor")) {
			UsuarioEditor editor = ((UsuarioEditor) editorPart);
			editor.selecionarImagem();
		}
	}

}
