/*
 * Guice-bound repository contract for CustoNFe, adding a lookup of the cost record belonging to a
 * given NotaFiscalId.
 */
package br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.CustoNFeRepositoryImpl;

import com.google.inject.ImplementedBy;

@ImplementedBy(CustoNFeRepositoryImpl.class)
public interface CustoNFeRepository extends BasicRepository<CustoNFe> {

	CustoNFe findByNota(NotaFiscalId notaFiscalId);

}
