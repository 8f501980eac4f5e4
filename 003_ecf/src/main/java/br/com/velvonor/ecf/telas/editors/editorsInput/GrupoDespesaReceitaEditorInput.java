/*
 * Editor input for an expense/revenue group (GrupoDespesaReceita). An existing group is kept as
 * given, while the no-arg constructor creates one already bound to the logged-in company.
 */
package br.com.velvonor.ecf.telas.editors.editorsInput;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.grupoDespesaReceita.GrupoDespesaReceita;

public class GrupoDespesaReceitaEditorInput extends VelvonorEditorInputAdapter {

	private GrupoDespesaReceita grupoDespesaReceita;

	public GrupoDespesaReceitaEditorInput(GrupoDespesaReceita grupoDespesaReceita) {
		this.grupoDespesaReceita = grupoDespesaReceita;
	}

	public GrupoDespesaReceitaEditorInput() {
		this.grupoDespesaReceita = new GrupoDespesaReceita();
		// The logged-in company is read once, at construction, and is not updated later.
		grupoDespesaReceita.setEmpresa(EmpresaHelper.getEmpresaLogada());
	}

	public GrupoDespesaReceita getGrupoDespesaReceita() {
		return grupoDespesaReceita;
	}

	public void setGrupoDespesaReceita(GrupoDespesaReceita grupoDespesaReceita) {
		this.grupoDespesaReceita = grupoDespesaReceita;
	}

}
