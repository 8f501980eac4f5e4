/*
 * The query contract for crusts, on top of the shared BasicRepository operations. Guice binds it
 * to BordaPizzaRepositoryImpl through @ImplementedBy unless a module binds another class. The
 * isDescricaoCadastrado and isCodigoCadastrado lookups return a crust rather than a boolean.
 */
package br.com.velvonor.ecf.dominio.modelo.produto.pizza;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.BordaPizzaRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.util.List;

@ImplementedBy(BordaPizzaRepositoryImpl.class)
public interface BordaPizzaRepository extends BasicRepository<BordaPizza> {

	public List<BordaPizza> findAllDesativados();

	public List<BordaPizza> findByCodigo(Long codigo);

	public Long retornaUltimoCodigo();

	public BordaPizza isDescricaoCadastrado(String descricao);

	public BordaPizza isCodigoCadastrado(Long numero);

	public BordaPizza getBordaPadrao();
}
