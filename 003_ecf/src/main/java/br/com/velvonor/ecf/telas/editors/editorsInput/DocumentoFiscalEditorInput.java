/*
 * Wraps a DocumentoFiscal for the fiscal-document editor, creating a new one when none is given.
 * It supplies fixed name and tooltip strings and has no setter, so the wrapped document stays
 * fixed for the input's lifetime.
 */
package br.com.velvonor.ecf.telas.editors.editorsInput;

import br.com.velvonor.ecf.dominio.modelo.documentoFiscal.DocumentoFiscal;

public class DocumentoFiscalEditorInput extends VelvonorEditorInputAdapter {

	private DocumentoFiscal documentoFiscal;

	public DocumentoFiscalEditorInput(DocumentoFiscal documentoFiscal) {
		this.documentoFiscal = documentoFiscal;
	}

	public DocumentoFiscalEditorInput() {
		documentoFiscal = new DocumentoFiscal();
	}

	@Override
	public String getName() {
		return "Editor de Documentos Fiscais";
	}

	@Override
	public String getToolTipText() {
		return "Fornecedores";
	}

	public DocumentoFiscal getDocumentoFiscal() {
		return documentoFiscal;
	}

}
