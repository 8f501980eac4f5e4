package br.com.velvonor.ecf.telas.editors.editorsInput;

import br.com.velvonor.ecf.dominio.modelo.cte.modal.VeiculoCte;

/**
 * Entrada do editor de veículo; sem veículo, um veículo novo.
 */
public class VeiculoEditorInput extends VelvonorEditorInputAdapter {

	private VeiculoCte veiculo;

	public VeiculoEditorInput(VeiculoCte veiculo) {
		this.veiculo = veiculo;
	}

	/**
	 * Builds a new VeiculoCte when none is given. Equality is by reference.
	 */
	public VeiculoEditorInput() {
		this.veiculo = new VeiculoCte();
	}

	public VeiculoCte getVeiculo() {
		return veiculo;
	}
}
