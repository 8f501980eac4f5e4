/*
 * Keeps one current fiscal document and sends lookups by access key, by CT-e reference, by id and
 * by period to the repository, plus saving and deleting. The repository comes from
 * InjectorHelper's injector on each call. Dirty checks work on the current document or on one
 * passed in.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.aplicacao.helpers.InjectorHelper;
import br.com.velvonor.ecf.dominio.modelo.documentoFiscal.ConhecimentoTransporteDocumentoRef;
import br.com.velvonor.ecf.dominio.modelo.documentoFiscal.DocumentoFiscal;
import br.com.velvonor.ecf.dominio.modelo.documentoFiscal.DocumentoFiscalRepository;

import java.util.Date;
import java.util.List;

public class DocumentoFiscalService extends VelvonorService<DocumentoFiscal> {

	/**
	 * Used by saveOrUpdate(), excluir() and isDirty(); the overloads that take a document ignore
	 * it.
	 */
	protected DocumentoFiscal documentoFiscal;

	public DocumentoFiscal getDocumentoFiscal() {
		return this.documentoFiscal;
	}

	public void setDocumentoFiscal(DocumentoFiscal documentoFiscal) {
		this.documentoFiscal = documentoFiscal;
	}

	@Override
	protected DocumentoFiscalRepository getRepository() {
		return InjectorHelper.getInjector().getInstance(DocumentoFiscalRepository.class);
	}

	public DocumentoFiscal getDocByChaveAcesso(String chave) {
		return this.getRepository().getDocByChaveAcesso(chave);
	}

	public List<DocumentoFiscal> getDocumentosFiscaisPeriodo(Date dataInicial, Date dataFinal) {
		// The period dates are passed as given, so any time of day in them reaches the query
		// unchanged.
		return this.getRepository().getDocumentosFiscaisPeriodo(dataInicial, dataFinal);
	}

	public List<DocumentoFiscal> findAll() {
		return this.getRepository().findAll();
	}

	public DocumentoFiscal find(Long id) {
		return this.getRepository().find(id);
	}

	public DocumentoFiscal getDocByCteID(ConhecimentoTransporteDocumentoRef cte) {
		return this.getRepository().getDocByCteID(cte);
	}

	public void saveOrUpdate() {
		this.getRepository().saveOrUpdate(this.documentoFiscal);
	}

	public void saveOrUpdate(DocumentoFiscal documentoFiscal) {
		this.getRepository().saveOrUpdate(documentoFiscal);
	}

	public void excluir() {
		this.getRepository().delete(this.documentoFiscal);
	}

	@Override
	public boolean isDirty() {
		return this.isDirtyObject(this.documentoFiscal);
	}

	/**
	 * Lets callers check a document other than the current one without replacing the field.
	 */
	public boolean isDirty(DocumentoFiscal doc) {
		return this.isDirtyObject(doc);
	}

}
