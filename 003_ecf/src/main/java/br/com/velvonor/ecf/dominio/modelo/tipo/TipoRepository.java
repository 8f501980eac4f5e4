/*
 * Declares the Tipo queries on top of BasicRepository; Guice binds TipoRepositoryImpl by default
 * through @ImplementedBy, so injecting the interface yields that class.
 */
package br.com.velvonor.ecf.dominio.modelo.tipo;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.TipoRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.util.List;

@ImplementedBy(TipoRepositoryImpl.class)
public interface TipoRepository extends BasicRepository<Tipo> {

    public Tipo isCodigoCadastrado(Long codigo);

    public Tipo isDescricaoCadastrado(String descricao);

    public List<Tipo> findAllAtivos();

    public List<Tipo> findAllDesativados();
}
