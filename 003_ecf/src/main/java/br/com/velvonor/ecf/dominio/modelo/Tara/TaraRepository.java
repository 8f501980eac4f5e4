/*
 * Guice binds this tara repository to TaraRepositoryImpl by default through @ImplementedBy. It
 * adds a text-filtered search, findAllDesativadas and the last internal code to BasicRepository's
 * operations.
 */
package br.com.velvonor.ecf.dominio.modelo.Tara;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.TaraRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.util.List;

@ImplementedBy(TaraRepositoryImpl.class)
public interface TaraRepository extends BasicRepository<Tara> {
	
	public List<Tara> findAllFilter(String filtro);
	
	public List<Tara> findAllDesativadas();
	
	public Long retornaUltimoCodigo();

}
