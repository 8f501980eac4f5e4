/*
 * Carries the ParametroOrcamento that a budget-parameter editor edits, and defines equality and
 * hashing by that object alone. The constructors turn a null argument into a new
 * ParametroOrcamento, while both setters store whatever they receive, null included.
 */
package br.com.velvonor.ecf.telas.editors.editorsInput;

import br.com.velvonor.ecf.dominio.modelo.parametrizacao.orcamento.ParametroOrcamento;

public class ParametroOrcamentoEditorInput extends VelvonorEditorInputAdapter {

	private ParametroOrcamento parametroOrcamento = new ParametroOrcamento();

	public ParametroOrcamentoEditorInput(ParametroOrcamento parametroOrcamento) {
		if (parametroOrcamento != null) {
			this.parametroOrcamento = parametroOrcamento;
		} else {
			this.parametroOrcamento = new ParametroOrcamento();
		}
	}

	public ParametroOrcamentoEditorInput() {
		this.parametroOrcamento = new ParametroOrcamento();
	}

	/**
	 * Returns the same field as getParametroOrcamento. Likewise, setParametroCadastro and
	 * setParametroOrcamento both assign parametroOrcamento.
	 */
	public ParametroOrcamento geParametroOrcamento() {
		return parametroOrcamento;
	}

	public void setParametroCadastro(ParametroOrcamento parametroCadastro) {
		this.parametroOrcamento = parametroCadastro;
	}

	public ParametroOrcamento getParametroOrcamento() {
		return parametroOrcamento;
	}

	public void setParametroOrcamento(ParametroOrcamento parametroOrcamento) {
		this.parametroOrcamento = parametroOrcamento;
	}

	@Override
	public int hashCode() {
		// The result is 31 * 1 plus the wrapped object's hash, or 31 when the field is null. For a
		// wrapped hash of 5, the result is 36, which stays consistent with equals because that
		// compares only this field too.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((parametroOrcamento == null) ? 0 : parametroOrcamento.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing getClass rather than using instanceof means an instance of a subclass never
		// equals a ParametroOrcamentoEditorInput.
		if (getClass() != obj.getClass())
			return false;
		ParametroOrcamentoEditorInput other = (ParametroOrcamentoEditorInput) obj;
		if (parametroOrcamento == null) {
			if (other.parametroOrcamento != null)
				return false;
		} else if (!parametroOrcamento.equals(other.parametroOrcamento))
			return false;
		return true;
	}

}
