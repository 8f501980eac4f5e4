/*
 * Declares the UnidadeMedida queries on top of BasicRepository, with UnidadeMedidaRepositoryImpl
 * as Guice's default binding through @ImplementedBy.
 */
package br.com.velvonor.ecf.dominio.modelo.unidadeMedida;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.UnidadeMedidaRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.util.List;

@ImplementedBy(UnidadeMedidaRepositoryImpl.class)
public interface UnidadeMedidaRepository extends BasicRepository<UnidadeMedida> {

    /**
     * Returns every unit with this abbreviation, while findBySigla returns a single entity;
     * callers choose by whether repeats are expected.
     */
    public List<UnidadeMedida> findAllBySigla(String sigla);

    public List<UnidadeMedida> findAll(Empresa empresa);

    public UnidadeMedida isSiglaCadastrado(String sigla);

    public List<UnidadeMedida> findAllDesativo();

    public UnidadeMedida isDescricaoCadastrado(String descricao);

    public UnidadeMedida findBySigla(String sigla);

    public List<UnidadeMedida> findAllByDescricao(String descricao);
}
