/*
 * Manages a manifest's loading municipalities. One current MunicipioCarregamento is held for
 * salvar, remover and isDirty. getNovoMunicipioCarregamento builds new entries numbered after
 * those already on the manifest.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.localizacao.Municipio;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.Manifesto;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.MunicipioCarregamento;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.MunicipioCarregamentoRepository;

import java.util.List;

/**
 * <p>Implementacao de servi√ßo para manipular acesso ao reposit√≥rio.</p>
 */
public class MunicipioCarregamentoService extends VelvonorService<MunicipioCarregamento> {
	/**
	 * The entry that salvar, remover and isDirty act on; it must be set before those calls.
	 */
	private MunicipioCarregamento municipioCarregamento;

	@Override
	protected MunicipioCarregamentoRepository getRepository() {
		return getInjector().getInstance(MunicipioCarregamentoRepository.class);
	}

	public MunicipioCarregamento getMunicipioCarregamento() {
		return municipioCarregamento;
	}

	public void setMunicipioCarregamento(MunicipioCarregamento campoAdicional) {
		this.municipioCarregamento = campoAdicional;
	}

	public List<MunicipioCarregamento> findAll() {
		return getRepository().findAll();
	}

	public void salvar() {
		getRepository().saveOrUpdate(municipioCarregamento);
	}

	public void remover() {
		getRepository().delete(municipioCarregamento);
	}
	
	@Override
	public boolean isDirty() {
		return isDirtyObject(municipioCarregamento);
	}
	
	/**
	 * The sequence is one more than the number of entries already on the manifest: with 2 entries
	 * the new one gets 3. The new entry is not added to the manifest's list, so the caller must
	 * add it before building the next one, or both get the same number.
	 */
	public MunicipioCarregamento getNovoMunicipioCarregamento(Manifesto manifesto, Municipio municipio){
		MunicipioCarregamento municipioCarregamento = new MunicipioCarregamento();
		municipioCarregamento.setManifesto(manifesto);
		municipioCarregamento.setMunicipio(municipio);
		municipioCarregamento.setSequencia(new Long(manifesto.getMunicipioCarregamento().size() + 1));
		
		return municipioCarregamento;
	}
}
