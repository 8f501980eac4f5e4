/*
 * Editor input for a delivery person (Entregador). The no-arg constructor creates a blank one and
 * sets its all-companies flag from the registration parameters of the logged-in company.
 */
package br.com.velvonor.ecf.telas.editors.editorsInput;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.services.ParametroCadastroService;
import br.com.velvonor.ecf.dominio.modelo.entregador.Entregador;
import br.com.velvonor.ecf.dominio.modelo.preferencia.ParametroCadastro;

public class EntregadorEditorInput extends VelvonorEditorInputAdapter {

	private Entregador entregador;

	public EntregadorEditorInput(Entregador entregador) {
		this.entregador = entregador;
	}

	public EntregadorEditorInput() {
		this.entregador = new Entregador();
		
		// When no parameters exist for the logged-in company, the flag keeps Entregador's own
		// default.
		ParametroCadastro parametroCadastro = new ParametroCadastroService()
				.findParametroCadastroEmpresa(EmpresaHelper.getEmpresaLogada());
		
		if(parametroCadastro != null) {
			this.entregador.setTodasEmpresas(parametroCadastro.getTodasEmpresasEntregadores());
		}
	}

	public Entregador getEntregador() {
		return entregador;
	}

	public void setEntregador(Entregador entregador) {
		this.entregador = entregador;
	}

}
