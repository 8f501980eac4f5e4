/*
 * Editor input for an electronic manifest (MDF-e). When it wraps an existing manifest, it fills in
 * a missing predominant product or cargo-load object so the editor has something to bind to.
 * Otherwise the view model supplies a new manifest.
 */
package br.com.velvonor.ecf.telas.editors.editorsInput;

import br.com.velvonor.ecf.aplicacao.viewmodel.mdfe.ManifestoEletronicoViewModel;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.InformacaoLotacao;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.Manifesto;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.ProdutoPredominanteManifesto;

public class ManifestoEditorInput extends VelvonorEditorInputAdapter {

	private Manifesto manifesto;

	public ManifestoEditorInput(Manifesto manifesto) {
		this.manifesto = manifesto;
		// A null manifest fails here with NullPointerException.
		if (this.manifesto.getProdutoPredominante() == null) {
			this.manifesto.setProdutoPredominante(new ProdutoPredominanteManifesto());
		}
		
		// Sub-objects that already exist are left untouched; only null ones are replaced with
		// empty instances.
		if(this.manifesto.getInformacaoLotacao() == null) {
			this.manifesto.setInformacaoLotacao(new InformacaoLotacao());
		}
	}

	public ManifestoEditorInput() {
		this.manifesto = new ManifestoEletronicoViewModel().getNovoManifesto();
	}

	@Override
	public String getName() {
		return "Editor de Manifesto Eletrônico";
	}

	@Override
	public String getToolTipText() {
		return "MDF-e (Manifesto Eletrônico de Documentos Fiscais)";
	}

	public Manifesto getManifesto() {
		return manifesto;
	}
	
}
