/*
 * Repository contract for DocumentoFiscalManifesto that adds nothing to BasicRepository. Guice
 * falls back to DocumentoFiscalManifestoRepositoryImpl when it finds no explicit binding.
 */
package br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.DocumentoFiscalManifestoRepositoryImpl;

import com.google.inject.ImplementedBy;

@ImplementedBy(DocumentoFiscalManifestoRepositoryImpl.class)
public interface DocumentoFiscalManifestoRepository extends BasicRepository<DocumentoFiscalManifesto> {
}
