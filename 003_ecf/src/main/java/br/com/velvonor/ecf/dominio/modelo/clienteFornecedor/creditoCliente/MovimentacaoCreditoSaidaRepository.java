/*
 * Guice binds this interface to MovimentacaoCreditoSaidaRepositoryImpl through @ImplementedBy, and
 * it adds no operations beyond BasicRepository typed to this entity.
 */
package br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.MovimentacaoCreditoSaidaRepositoryImpl;

import com.google.inject.ImplementedBy;

@ImplementedBy(MovimentacaoCreditoSaidaRepositoryImpl.class)
public interface MovimentacaoCreditoSaidaRepository extends BasicRepository<MovimentacaoCreditoSaida> {

}
