/*
 * Holds one UnidadeTransporte that salvar, remover and isDirty act on, and passes them and findAll
 * to UnidadeTransporteRepository, taken from the injector on each call.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.DocumentoFiscalManifesto;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.UnidadeTransporte;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.UnidadeTransporteRepository;

import java.util.ArrayList;
import java.util.List;

public class UnidadeTransporteService extends VelvonorService<UnidadeTransporte> {

	private UnidadeTransporte unidadeTransporte;

	@Override
	protected UnidadeTransporteRepository getRepository() {
		return getInjector().getInstance(UnidadeTransporteRepository.class);
	}

	public UnidadeTransporte getUnidadeTransporte() {
		return unidadeTransporte;
	}

	public void setUnidadeTransporte(UnidadeTransporte campoAdicional) {
		this.unidadeTransporte = campoAdicional;
	}

	public List<UnidadeTransporte> findAll() {
		return getRepository().findAll();
	}

	public void salvar() {
		getRepository().saveOrUpdate(unidadeTransporte);
	}

	public void remover() {
		getRepository().delete(unidadeTransporte);
	}

	@Override
	public boolean isDirty() {
		return isDirtyObject(unidadeTransporte);
	}

	/**
	 * Builds an unsaved unit linked to the given manifest document and starts it with an empty
	 * ArrayList of cargo units, so callers can add to the list straight away instead of meeting
	 * null. The result is not stored in the held field.
	 */
	public UnidadeTransporte getNovaUnidadeTransporte(DocumentoFiscalManifesto documentoFiscalManifesto) {
		UnidadeTransporte unidadeTransporte = new UnidadeTransporte();
		unidadeTransporte.setUnidadeCarga(new ArrayList<>());
		unidadeTransporte.setDocumentoFiscalManifesto(documentoFiscalManifesto);
		return unidadeTransporte;
	}

}
