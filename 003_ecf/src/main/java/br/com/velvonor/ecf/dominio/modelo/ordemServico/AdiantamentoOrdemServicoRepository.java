/*
 * Adds no queries beyond BasicRepository for AdiantamentoOrdemServico. Guice resolves it to
 * AdiantamentoOrdemServicoRepositoryImpl through @ImplementedBy when no explicit binding exists.
 */
package br.com.velvonor.ecf.dominio.modelo.ordemServico;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.AdiantamentoOrdemServicoRepositoryImpl;

import com.google.inject.ImplementedBy;

@ImplementedBy(AdiantamentoOrdemServicoRepositoryImpl.class)
public interface AdiantamentoOrdemServicoRepository extends BasicRepository<AdiantamentoOrdemServico> {

}
