/*
 * Editor input for a quote (Orcamento). It wraps an existing quote or asks its own view model for
 * a new one, and returns empty strings for name and tooltip.
 */
package br.com.velvonor.ecf.telas.editors.editorsInput;

import br.com.velvonor.ecf.aplicacao.viewmodel.OrcamentoViewModel;
import br.com.velvonor.ecf.dominio.modelo.orcamento.Orcamento;

public class OrcamentoEditorInput extends VelvonorEditorInputAdapter {
	private Orcamento orcamento;
	/**
	 * Field initializers run before the constructor body, so the no-arg constructor can already
	 * use this view model.
	 */
	private OrcamentoViewModel viewModel = new OrcamentoViewModel();
	
	public OrcamentoEditorInput(Orcamento orcamento) {
		this.orcamento = orcamento;
	}
	
	public OrcamentoEditorInput() {
		orcamento = viewModel.novoOrcamento();
	}
	
	public Orcamento getOrcamento() {
		return orcamento;
	}

	public void setOrcamento(Orcamento orcamento) {
		this.orcamento = orcamento;
	}

	public String getName() {
		return "";
	}
	
	public String getToolTipText() {
		return "";
	}
	
}
