/*
 * Looks up toolbar shortcut settings per user: find returns one AtalhosToolbar and findAll a list.
 * Guice binds the interface to AtalhosToolbarRepositoryImpl through @ImplementedBy.
 */
package br.com.velvonor.ecf.dominio.modelo.parametrizacao;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.dominio.modelo.usuario.Usuario;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.AtalhosToolbarRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.util.List;

@ImplementedBy(AtalhosToolbarRepositoryImpl.class)
public interface AtalhosToolbarRepository extends BasicRepository<AtalhosToolbar> {

	public AtalhosToolbar find(Usuario usuario);

	public List<AtalhosToolbar> findAll(Usuario usuario);
}
