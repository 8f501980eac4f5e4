/*
 * Declares the query contract for DocumentoFiscal on top of BasicRepository. Guice's
 * @ImplementedBy binds it to DocumentoFiscalRepositoryImpl by default, so injecting this interface
 * needs no explicit module binding.
 */
package br.com.velvonor.ecf.dominio.modelo.documentoFiscal;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.DocumentoFiscalRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.util.Date;
import java.util.List;

@ImplementedBy(DocumentoFiscalRepositoryImpl.class)
public interface DocumentoFiscalRepository extends
		BasicRepository<DocumentoFiscal> {
	public List<DocumentoFiscal> getDocumentosFiscaisPeriodo(Date dataInicial, Date dataFinal);

	public DocumentoFiscal getDocByChaveAcesso(String chaveAcesso);

	public DocumentoFiscal getDocByCteID(ConhecimentoTransporteDocumentoRef conhecimentoTransporteDocumentoRef);
}
