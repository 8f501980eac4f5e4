/*
 * Wraps a Conta for its editor; a new Conta is bound to the logged-in company. Both constructors
 * then call verificaParametrosBoleto. It looks up the logged-in company's boleto parameters and,
 * if none exist, saves a new default ParametroBoleto.
 */
package br.com.velvonor.ecf.telas.editors.editorsInput;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.services.ParametroBoletoService;
import br.com.velvonor.ecf.dominio.modelo.conta.Conta;
import br.com.velvonor.ecf.dominio.modelo.parametroBoleto.ParametroBoleto;

import org.apache.log4j.Logger;

public class ContaEditorInput extends VelvonorEditorInputAdapter {

	private Conta conta;

	public ContaEditorInput(Conta conta) {
		this.conta = conta;
		verificaParametrosBoleto();
	}

	public ContaEditorInput() {
	    conta = new Conta();
	    conta.setEmpresa(EmpresaHelper.getEmpresaLogada());
		verificaParametrosBoleto();
	}

	public Conta getConta() {
		return conta;
	}

	public void setConta(Conta conta) {
		this.conta = conta;
	}
	
	private void verificaParametrosBoleto() {
		ParametroBoleto parametroBoleto = new ParametroBoletoService().findEmpresaLogada();
		if (parametroBoleto == null) {
			parametroBoleto = new ParametroBoleto();
			// A failed save is only logged, so constructing the input still succeeds.
			try {
				new ParametroBoletoService().saveOrUpdate(parametroBoleto);
			} catch (Exception e) {
				Logger.getLogger(getClass()).error("Erro ao criar parâmetros de boleto padrão", e);
			}
		}
	}
	
}
