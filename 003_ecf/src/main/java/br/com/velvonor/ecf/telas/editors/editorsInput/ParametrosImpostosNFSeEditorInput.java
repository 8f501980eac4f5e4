/*
 * Wraps the ParametrosImpostosNFSe edited by the NFS-e tax-parameter editor and supplies the
 * editor's title and tooltip. When no object is given, the no-arg constructor takes a new one from
 * the service.
 */
package br.com.velvonor.ecf.telas.editors.editorsInput;

import br.com.velvonor.ecf.aplicacao.services.ParametrosImpostosNFSeService;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfse.ParametrosImpostosNFSe;

public class ParametrosImpostosNFSeEditorInput extends VelvonorEditorInputAdapter {

	private ParametrosImpostosNFSe parametrosImpostos;

	public ParametrosImpostosNFSeEditorInput(ParametrosImpostosNFSe parametrosImpostos) {
		this.parametrosImpostos = parametrosImpostos;
	}

	public ParametrosImpostosNFSeEditorInput() {
		// This constructor does no lookup of its own, so what a new tax parameter contains is left
		// to ParametrosImpostosNFSeService.
		this.parametrosImpostos = new ParametrosImpostosNFSeService().getNovoParametroImposto();
	}

	@Override
	public String getName() {
		return "Editor de Parãmetros de Impostos de NFS-e";
	}

	@Override
	public String getToolTipText() {
		return "Parâmetros de Impostos de NFS-e";
	}

	public ParametrosImpostosNFSe getParametrosImpostos() {
		return parametrosImpostos;
	}

}
