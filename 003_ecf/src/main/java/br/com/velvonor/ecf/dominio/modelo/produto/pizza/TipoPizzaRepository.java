/*
 * Queries for pizza kinds on top of BasicRepository, bound by Guice to TipoPizzaRepositoryImpl.
 * Alongside the usual code and description lookups, getTipoPadrao returns a single TipoPizza.
 */
package br.com.velvonor.ecf.dominio.modelo.produto.pizza;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.TipoPizzaRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.util.List;

@ImplementedBy(TipoPizzaRepositoryImpl.class)
public interface TipoPizzaRepository extends BasicRepository<TipoPizza> {

	public List<TipoPizza> findAllDesativados();

	public List<TipoPizza> findByCodigo(Long codigo);

	public TipoPizza getTipoPadrao();

	public Long retornaUltimoCodigo();

	public TipoPizza isDescricaoCadastrado(String descricao);

	public TipoPizza isCodigoCadastrado(Long numero);
}
