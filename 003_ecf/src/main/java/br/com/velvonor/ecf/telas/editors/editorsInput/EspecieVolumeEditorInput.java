/*
 * Holds a volume species (EspecieVolume), either the one passed in or a new blank instance, and
 * returns empty strings for name and tooltip.
 */
package br.com.velvonor.ecf.telas.editors.editorsInput;

import br.com.velvonor.ecf.dominio.modelo.especieVolume.EspecieVolume;

public class EspecieVolumeEditorInput extends VelvonorEditorInputAdapter {

	private EspecieVolume especieVolume;

	public EspecieVolumeEditorInput(EspecieVolume especieVolume) {
		this.especieVolume = especieVolume;
	}

	public EspecieVolumeEditorInput() {
		this.especieVolume = new EspecieVolume();
	}

	public String getName() {
		return "";
	}

	public String getToolTipText() {
		return "";
	}

	public EspecieVolume getEspecieVolume() {
		return especieVolume;
	}

	/**
	 * The editor can replace the held object after construction.
	 */
	public void setEspecieVolume(EspecieVolume especieVolume) {
		this.especieVolume = especieVolume;
	}
		
}
