/*
 * Declares the Papel queries on top of BasicRepository; Guice binds PapelRepositoryImpl by default
 * through @ImplementedBy, so injecting the interface yields that class.
 */
package br.com.velvonor.ecf.dominio.modelo.usuario;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.PapelRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.util.List;

@ImplementedBy(PapelRepositoryImpl.class)
public interface PapelRepository extends BasicRepository<Papel> {

    public List<Papel> findPapeisUsuario();

    public List<Papel> findPapeisAtivos();

    public List<Papel> findPapeisDesativados();
}
