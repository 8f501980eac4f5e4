/*
 * Adds to BasicRepository a count of HistoricoIntegracaoProduto records for a given Date, returned
 * as a Long. Guice injects HistoricoIntegracaoProdutoRepositoryImpl by default through
 * @ImplementedBy.
 */
package br.com.velvonor.ecf.dominio.modelo.historicoIntegracaoProduto;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.HistoricoIntegracaoProdutoRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.util.Date;

@ImplementedBy(HistoricoIntegracaoProdutoRepositoryImpl.class)
public interface HistoricoIntegracaoProdutoRepository extends BasicRepository<HistoricoIntegracaoProduto> {

    Long countByData(Date date);

}
