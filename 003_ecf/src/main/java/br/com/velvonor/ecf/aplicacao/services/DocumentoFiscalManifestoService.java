/*
 * Keeps one current manifest fiscal document for saving, removing and dirty checks, and sends
 * queries to a repository taken from the injector on each call. createOrUpdateDocumento either
 * builds a new document tied to a given unloading municipality or returns the given document. In
 * both cases it attaches the fiscal documents to the municipality passed in.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.DocumentoFiscalManifesto;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.DocumentoFiscalManifestoRepository;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.DocumentosFiscais;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.MunicipioDescarregamento;

import java.util.List;

public class DocumentoFiscalManifestoService extends VelvonorService<DocumentoFiscalManifesto>{

	/**
	 * Target of salvar(), remover() and isDirty(); it must be set first.
	 */
	private DocumentoFiscalManifesto documentoFiscalManifesto;

	@Override
	protected DocumentoFiscalManifestoRepository getRepository() {
		return this.getInjector().getInstance(DocumentoFiscalManifestoRepository.class);
	}

	public DocumentoFiscalManifesto getDocumentoFiscalManifesto() {
		return this.documentoFiscalManifesto;
	}

	public void setDocumentoFiscalManifesto(DocumentoFiscalManifesto documentoFiscalManifesto) {
		this.documentoFiscalManifesto = documentoFiscalManifesto;
	}

	public List<DocumentoFiscalManifesto> findAll() {
		return this.getRepository().findAll();
	}

	public void salvar() {
		this.getRepository().saveOrUpdate(this.documentoFiscalManifesto);
	}

	public void remover() {
		this.getRepository().delete(this.documentoFiscalManifesto);
	}

	@Override
	public boolean isDirty() {
		return this.isDirtyObject(this.documentoFiscalManifesto);
	}

	/**
	 * Nothing is saved here; the caller persists the returned document. With a null document,
	 * municipioDescarregamento becomes the new document's municipality. With an existing document,
	 * that document keeps its own municipality even though documentosFiscais is still attached to
	 * the municipality passed in. The municipality argument must not be null in either branch.
	 */
	public DocumentoFiscalManifesto createOrUpdateDocumento(DocumentoFiscalManifesto documentoFiscalManifesto, MunicipioDescarregamento municipioDescarregamento,
			DocumentosFiscais documentosFiscais) {
		DocumentoFiscalManifesto docNfe;
		if (documentoFiscalManifesto == null) {
			docNfe = new DocumentoFiscalManifesto();
			docNfe.setMunicipioDescarregamento(municipioDescarregamento);
			municipioDescarregamento.setDocumentosFiscais(documentosFiscais);
		} else {
			docNfe = documentoFiscalManifesto;
			municipioDescarregamento.setDocumentosFiscais(documentosFiscais);
			docNfe.setChaveAcesso(documentoFiscalManifesto.getChaveAcesso());
			docNfe.setMunicipioDescarregamento(documentoFiscalManifesto.getMunicipioDescarregamento());
			docNfe.setUnidadeTransporte(documentoFiscalManifesto.getUnidadeTransporte());
			docNfe.setSegundoCodigoBarra(documentoFiscalManifesto.getSegundoCodigoBarra());
			docNfe.setTipoDocumento(documentoFiscalManifesto.getTipoDocumento());
		}
		return docNfe;
	}

}
