/*
 * Holds the ParametroBoleto that an editor edits: the one given, the record the service finds for
 * the logged-in company, or a new ParametroBoleto when that lookup yields null.
 */
package br.com.velvonor.ecf.telas.editors.editorsInput;

import br.com.velvonor.ecf.aplicacao.services.ParametroBoletoService;
import br.com.velvonor.ecf.dominio.modelo.parametroBoleto.ParametroBoleto;

public class ParametroBoletoEditorInput extends VelvonorEditorInputAdapter {

	private ParametroBoleto parametroBoleto;

	public ParametroBoletoEditorInput(ParametroBoleto parametroBoleto) {
		this.parametroBoleto = parametroBoleto;
	}

	public ParametroBoletoEditorInput() {
		this.parametroBoleto = new ParametroBoletoService().findEmpresaLogada();

		// Falling back to a new instance keeps getParametroBoleto from returning null on the
		// no-arg path.
		if (this.parametroBoleto == null)
			this.parametroBoleto = new ParametroBoleto();
	}

	public ParametroBoleto getParametroBoleto() {
		return parametroBoleto;
	}

	public void setParametroBoleto(ParametroBoleto parametroBoleto) {
		this.parametroBoleto = parametroBoleto;
	}

}
