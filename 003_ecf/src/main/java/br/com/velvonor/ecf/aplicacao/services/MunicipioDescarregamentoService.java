/*
 * Manages a manifest's unloading municipalities. One current MunicipioDescarregamento is held for
 * salvar, remover and isDirty. New entries are built against the manifest's fiscal documents, and
 * a list of manifest documents can be searched by municipality.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.localizacao.Municipio;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.DocumentoFiscalManifesto;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.DocumentosFiscais;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.Manifesto;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.MunicipioDescarregamento;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.MunicipioDescarregamentoRepository;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Implementacao de servi√ßo para manipular acesso ao reposit√≥rio.</p>
 */
public class MunicipioDescarregamentoService extends VelvonorService<MunicipioDescarregamento> {
	/**
	 * The entry that salvar, remover and isDirty act on; it must be set before those calls.
	 */
	private MunicipioDescarregamento municipioDescarregamento;

	@Override
	protected MunicipioDescarregamentoRepository getRepository() {
		return getInjector().getInstance(MunicipioDescarregamentoRepository.class);
	}

	public MunicipioDescarregamento getMunicipioDescarregamento() {
		return municipioDescarregamento;
	}

	public void setMunicipioDescarregamento(MunicipioDescarregamento municipioDescarregamento) {
		this.municipioDescarregamento = municipioDescarregamento;
	}

	public List<MunicipioDescarregamento> findAll() {
		return getRepository().findAll();
	}

	public void salvar() {
		getRepository().saveOrUpdate(municipioDescarregamento);
	}

	public void remover() {
		getRepository().delete(municipioDescarregamento);
	}
	
	@Override
	public boolean isDirty() {
		return isDirtyObject(municipioDescarregamento);
	}
	
	/**
	 * The passed documentosFiscais is changed here to point at the manifest. The new entry starts
	 * with an empty document list. Its sequence counts the entries in
	 * manifest.getDocumentosFiscais(), not in the argument, plus one: with none yet it gets 1. The
	 * entry is not added to any list, so it must be added before the next one is built.
	 */
	public MunicipioDescarregamento getNovoMunicipioDescarregamento(Municipio municipio, DocumentosFiscais documentosFiscais, Manifesto manifesto){
		MunicipioDescarregamento municipioDescarregamento = new MunicipioDescarregamento();
		
		documentosFiscais.setManifesto(manifesto);
		municipioDescarregamento.setDocumentosFiscais(documentosFiscais);
		
		municipioDescarregamento.setDocumentoFiscalManifesto(new ArrayList<DocumentoFiscalManifesto>());
		
		municipioDescarregamento.setMunicipio(municipio);
		municipioDescarregamento.setSequencia(new Long(manifesto.getDocumentosFiscais().getMunicipioDescarregamento().size() + 1));
		
		return municipioDescarregamento;
	}

	/**
	 * Scans in order and returns the first document whose unloading municipality equals municipio
	 * by equals. It returns null for an empty list or when nothing matches. Each document must
	 * have a non-null municipioDescarregamento and municipality, or the loop throws
	 * NullPointerException.
	 */
	public DocumentoFiscalManifesto getMunicipioDescarregamentoByDocumentoFiscalManifesto(Municipio municipio, List<DocumentoFiscalManifesto> documentoFiscalManifesto) {
		for (DocumentoFiscalManifesto doc : documentoFiscalManifesto) {
			if (doc.getMunicipioDescarregamento().getMunicipio().equals(municipio)) {
				return doc;
			}
		}

		return null;
	}
}
