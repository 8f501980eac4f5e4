/*
 * Carries an AuxiliarServico to its editor, along with an optional id of the originating service
 * order. The no-argument constructor asks AuxiliarServicoViewModel for a fresh record rather than
 * calling new. The id stays null unless the two-argument constructor or the setter supplies one.
 * Name and tooltip are fixed strings.
 */
package br.com.velvonor.ecf.telas.editors.editorsInput;

import br.com.velvonor.ecf.aplicacao.viewmodel.AuxiliarServicoViewModel;
import br.com.velvonor.ecf.dominio.modelo.auxServico.AuxiliarServico;

public class AuxiliarServicoEditorInput extends VelvonorEditorInputAdapter {
	private AuxiliarServico auxiliarServico;
	/**
	 * A Long id, not an entity; null unless a caller passes one.
	 */
	private Long origemOrdemServico;
	
	public AuxiliarServicoEditorInput(AuxiliarServico auxiliarServico){
		this.auxiliarServico = auxiliarServico;
		this.origemOrdemServico = null;
	}
	
	public AuxiliarServicoEditorInput(AuxiliarServico auxiliarServico, Long origemOrdemServico){
		this.auxiliarServico = auxiliarServico;
		this.origemOrdemServico = origemOrdemServico;
	}
	
	public AuxiliarServicoEditorInput(){
		// The view model's factory is used, so the record starts in whatever state
		// getNovaAuxiliarServico prepares.
		this.auxiliarServico = new AuxiliarServicoViewModel().getNovaAuxiliarServico();
		this.origemOrdemServico = null;
	}

	/** (non-Javadoc)
	 * @see br.com.velvonor.ecf.telas.editors.editorsInput.VelvonorEditorInputAdapter#getName()
	 */
	@Override
	public String getName() {
		return "Editor de Auxiliar de Serviço";
	}

	/** (non-Javadoc)
	 * @see br.com.velvonor.ecf.telas.editors.editorsInput.VelvonorEditorInputAdapter#getToolTipText()
	 */
	@Override
	public String getToolTipText() {
		return "Auxiliar de Serviço";
	}

	public AuxiliarServico getAuxiliarServico() {
		return auxiliarServico;
	}

	public Long getOrigemOrdemServico() {
		return origemOrdemServico;
	}

	public void setOrigemOrdemServico(Long origemOrdemServico) {
		this.origemOrdemServico = origemOrdemServico;
	}
	
	
}
