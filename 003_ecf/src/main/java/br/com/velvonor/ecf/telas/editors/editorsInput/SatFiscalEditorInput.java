/*
 * Wraps a SatFiscal for its registration editor, with fixed name and tooltip texts.
 */
package br.com.velvonor.ecf.telas.editors.editorsInput;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.satfiscal.SatFiscal;

public class SatFiscalEditorInput extends VelvonorEditorInputAdapter {

	private SatFiscal sat;

	public SatFiscalEditorInput(SatFiscal sat) {
		this.sat = sat;
	}

	/**
	 * A new SatFiscal gets its test fields filled. The taxpayer's state registration and CNPJ come
	 * from the logged company, and the software-house test CNPJ is a fixed literal.
	 * getEmpresaLogada is called twice and must return a company both times.
	 */
	public SatFiscalEditorInput() {
		this.sat = new SatFiscal();
		sat.setIncricaoEstadualContribuinteTeste(EmpresaHelper.getEmpresaLogada().getInscricaoEstadual());
		sat.setCnpjSoftwareHouseTeste("11586637000128");
		sat.setCnpjContribuinteTeste(EmpresaHelper.getEmpresaLogada().getCnpj());
	}

	@Override
	public String getName() {
		return "SAT Fiscal";
	}

	@Override
	public String getToolTipText() {
		return "Cadastro de SAT Fiscal";
	}

	public SatFiscal getSat() {
		return sat;
	}

	public void setSat(SatFiscal sat) {
		this.sat = sat;
	}

}
