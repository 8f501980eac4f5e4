/*
 * Repository contract for return records, with one lookup that goes from a Consignacao to its
 * return.
 */
package br.com.velvonor.ecf.dominio.modelo.emprestimo;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.ConsignacaoDevolucaoRepositoryImpl;

import com.google.inject.ImplementedBy;

/**
 * Guice injects ConsignacaoDevolucaoRepositoryImpl wherever this interface is requested and no
 * other binding exists.
 */
@ImplementedBy(ConsignacaoDevolucaoRepositoryImpl.class)
public interface ConsignacaoDevolucaoRepository extends BasicRepository<ConsignacaoDevolucao> {

	public ConsignacaoDevolucao findByConsignacao(Consignacao c);
}
