/*
 * Wraps an AdicionalProduto as editor input. With no argument it builds a new record and presets
 * its all-companies flag from the logged-in company's registration parameters; with an argument it
 * keeps that record as given.
 */
package br.com.velvonor.ecf.telas.editors.editorsInput;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.services.ParametroCadastroService;
import br.com.velvonor.ecf.dominio.modelo.adicionalProduto.AdicionalProduto;
import br.com.velvonor.ecf.dominio.modelo.preferencia.ParametroCadastro;

public class AdicionalProdutoEditorInput extends VelvonorEditorInputAdapter {
	
	private AdicionalProduto adicionalProduto;
	
	public AdicionalProdutoEditorInput() {
		adicionalProduto = new AdicionalProduto();
		ParametroCadastro parametroCadastro = new ParametroCadastroService().findParametroCadastroEmpresa(EmpresaHelper.getEmpresaLogada());
		// If no parameter row is found, the flag keeps the value AdicionalProduto starts with.
		if(parametroCadastro != null){
			adicionalProduto.setTodasEmpresas(parametroCadastro.isTodasEmpresasAdicionalProduto());
		}
	}
	
	public AdicionalProdutoEditorInput(AdicionalProduto adicionalProduto) {
		this.adicionalProduto = adicionalProduto;
	}
	
	public AdicionalProduto getAdicionalProduto() {
		return adicionalProduto;
	}
	

}
