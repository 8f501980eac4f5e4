/*
 * Persistence contract for TipoContato from the contato package, adding findAllAtivos to the basic
 * operations. Guice resolves it to TipoContatoRepositoryImpl unless it is bound otherwise.
 */
package br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.dominio.modelo.contato.TipoContato;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.TipoContatoRepositoryImpl;

import java.util.List;

import com.google.inject.ImplementedBy;

@ImplementedBy(TipoContatoRepositoryImpl.class)
public interface TipoContatoRepository extends BasicRepository<TipoContato> {

	List<TipoContato> findAllAtivos();
}
