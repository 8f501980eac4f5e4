/*
 * Editor input for an accounting note (NotaContabil). It wraps a given note or one produced by a
 * static view-model factory.
 */
package br.com.velvonor.ecf.telas.editors.editorsInput;

import br.com.velvonor.ecf.aplicacao.viewmodel.NotaContabilViewModel;
import br.com.velvonor.ecf.dominio.modelo.notaContabil.NotaContabil;

public class NotaContabilEditorInput extends VelvonorEditorInputAdapter{

    private NotaContabil notaContabil;
	
	public NotaContabilEditorInput(NotaContabil nota) {
		this.notaContabil = nota;
	}
	
	/**
	 * Any exception from generating the new note reaches the caller unchanged.
	 */
	public NotaContabilEditorInput() throws Exception {
		this.notaContabil = NotaContabilViewModel.gerarNovaNotaContabil();
	}

	public NotaContabil getNotaContabil() {
		return notaContabil;
	}

	public void setNotaContabil(NotaContabil notaContabil) {
		this.notaContabil = notaContabil;
	}    
}
