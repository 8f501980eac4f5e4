/*
 * Supplies a cash-closing parameter editor with its ParametroFechamentoCaixa, taken from the
 * caller or from the view model's record for the logged-in company. When the view model reports
 * none, the no-arg constructor falls back to a new instance rather than null.
 */
package br.com.velvonor.ecf.telas.editors.editorsInput;

import br.com.velvonor.ecf.aplicacao.viewmodel.ParametroFechamentoCaixaViewModel;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.ParametroFechamentoCaixa;

public class ParametroFechamentoCaixaEditorInput extends VelvonorEditorInputAdapter {

	private ParametroFechamentoCaixa parametroFechamentoCaixa;

	public ParametroFechamentoCaixaEditorInput(ParametroFechamentoCaixa parametroFechamentoCaixa) {
		this.parametroFechamentoCaixa = parametroFechamentoCaixa;
	}

	public ParametroFechamentoCaixaEditorInput() {

		ParametroFechamentoCaixaViewModel parametroFechamentoCaixaViewModel = new ParametroFechamentoCaixaViewModel();
		// getParametroEmpresaLogada is called once for the null test and again for the assignment,
		// so the value stored is the second call's result.
		if (parametroFechamentoCaixaViewModel.getParametroEmpresaLogada() == null){
			this.parametroFechamentoCaixa = new ParametroFechamentoCaixa();
		}else{
			this.parametroFechamentoCaixa = parametroFechamentoCaixaViewModel.getParametroEmpresaLogada();
		}
	}

	public ParametroFechamentoCaixa getParametroFechamentoCaixa() {
		return parametroFechamentoCaixa;
	}

	@Override
	public String getName() {
		return "Editor de parâmetros de integração com a contabilidade";
	}

	@Override
	public String getToolTipText() {
		return "Parâmetros de integração com a contabilidade";
	}

}
