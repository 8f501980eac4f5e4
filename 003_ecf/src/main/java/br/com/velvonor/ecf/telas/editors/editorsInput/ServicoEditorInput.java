/*
 * Wraps a Servico for the service editor, creating an empty one when none is given, and reports
 * fixed name and tooltip texts. The service cannot be replaced after construction.
 */
package br.com.velvonor.ecf.telas.editors.editorsInput;

import br.com.velvonor.ecf.dominio.modelo.servico.Servico;

public class ServicoEditorInput extends VelvonorEditorInputAdapter {

	private Servico	servico;
	
	public ServicoEditorInput(Servico servico) {
		this.servico = servico;
	}

	public ServicoEditorInput() {
		this.servico = new Servico();
	}

	@Override
	public String getName() {
		return "Editor de Serviço"; 
	}

	@Override
	public String getToolTipText() {
		return "Serviço";
	}

	public Servico getServico() {
		return servico;
	}
}
