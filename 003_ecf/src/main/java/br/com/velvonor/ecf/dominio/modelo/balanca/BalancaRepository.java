/*
 * Declares the Balanca queries beyond the generic BasicRepository ones. Guice binds
 * BalancaRepositoryImpl by default through @ImplementedBy.
 */
package br.com.velvonor.ecf.dominio.modelo.balanca;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.BalancaRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.util.List;

@ImplementedBy( BalancaRepositoryImpl.class )
public interface BalancaRepository extends BasicRepository<Balanca> {

    public List<Balanca> findAllDesativados();

    public List<Balanca> temBalancaCadastrada();
}
