/*
 * Queries for flavours on top of BasicRepository: inactive ones, alphabetical order, by
 * TipoSaborEnum, by code, and retornaUltimoCodigo. Guice binds it to SaborPizzaRepositoryImpl. The
 * isDescricaoCadastrado and isCodigoCadastrado lookups return a flavour rather than a boolean.
 */
package br.com.velvonor.ecf.dominio.modelo.produto.pizza;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.SaborPizzaRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.util.List;

@ImplementedBy(SaborPizzaRepositoryImpl.class)
public interface SaborPizzaRepository extends BasicRepository<SaborPizza> {

	public List<SaborPizza> findAllDesativados();

	public List<SaborPizza> findAllByOrdemAlfabetica();

	public List<SaborPizza> findAllByTipo(TipoSaborEnum tipo);

	public List<SaborPizza> findByCodigo(Long codigo);

	public Long retornaUltimoCodigo();

	public SaborPizza isDescricaoCadastrado(String descricao);

	public SaborPizza isCodigoCadastrado(Long numero);
}
