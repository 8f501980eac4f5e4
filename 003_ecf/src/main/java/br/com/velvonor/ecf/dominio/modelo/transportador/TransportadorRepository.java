/*
 * Declares the Transportador queries on top of BasicRepository. It also serves Veiculo lookups and
 * removal, so vehicles go through this repository. Guice binds TransportadorRepositoryImpl by
 * default.
 */
package br.com.velvonor.ecf.dominio.modelo.transportador;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.TransportadorRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.util.List;

@ImplementedBy(TransportadorRepositoryImpl.class)
public interface TransportadorRepository extends BasicRepository<Transportador> {

    public void removerVeiculo(Veiculo veiculo);

    public List<Transportador> findDesativados();

    public List<Veiculo> findAllVeiculos();

    public Veiculo findVeiculo(String placa);
}
