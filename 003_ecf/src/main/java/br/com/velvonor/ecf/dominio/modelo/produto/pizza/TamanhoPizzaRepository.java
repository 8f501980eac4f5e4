/*
 * Queries for sizes on top of BasicRepository, bound by Guice to TamanhoPizzaRepositoryImpl. It
 * has the same lookups as the crust and flavour repositories, plus findAllOrderValor.
 */
package br.com.velvonor.ecf.dominio.modelo.produto.pizza;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.TamanhoPizzaRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.util.List;

@ImplementedBy(TamanhoPizzaRepositoryImpl.class)
public interface TamanhoPizzaRepository extends BasicRepository<TamanhoPizza> {

	public List<TamanhoPizza> findAllDesativados();

	public List<TamanhoPizza> findByCodigo(Long codigo);

	public Long retornaUltimoCodigo();

	public TamanhoPizza isDescricaoCadastrado(String descricao);

	public TamanhoPizza isCodigoCadastrado(Long numero);

	public List<TamanhoPizza> findAllOrderValor();
}
