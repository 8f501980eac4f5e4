/*
 * Declares the persistence contract for Serie entities on top of the shared BasicRepository, with
 * Guice binding SerieRepositoryImpl as its default implementation.
 */
package br.com.velvonor.ecf.dominio.modelo.serie;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.SerieRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.util.List;

@ImplementedBy(SerieRepositoryImpl.class)
public interface SerieRepository extends BasicRepository<Serie> {

	public List<Integer> getSeries();
	
	public boolean findSeriebyCodigo(Long numeroSerie);

	

}
