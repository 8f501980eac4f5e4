/*
 * Guice-bound repository contract for AutorizacaoXmlNFe records, limited to the inherited basic
 * operations.
 */
package br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;

import com.google.inject.ImplementedBy;

@ImplementedBy(AutorizacaoXmlNFeRepositoryImpl.class)
public interface AutorizacaoXmlNFeRepository extends BasicRepository<AutorizacaoXmlNFe>{

}
