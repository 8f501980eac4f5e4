/*
 * Repository for LancamentoCustoNFe that adds nothing to BasicRepository; through @ImplementedBy,
 * Guice injects LancamentoCustoNFeRepositoryImpl unless another binding exists.
 */
package br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.LancamentoCustoNFeRepositoryImpl;

import com.google.inject.ImplementedBy;

@ImplementedBy(LancamentoCustoNFeRepositoryImpl.class)
public interface LancamentoCustoNFeRepository extends BasicRepository<LancamentoCustoNFe> {

}
