/*
 * Repository for ItemServicoList, bound by Guice to ItemServicoListRepositoryImpl by default. It
 * adds a membership test by name and a fetch of the stored names as an array.
 */
package br.com.velvonor.ecf.dominio.modelo.cte;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.ItemServicoListRepositoryImpl;

import com.google.inject.ImplementedBy;

@ImplementedBy(ItemServicoListRepositoryImpl.class)
public interface ItemServicoListRepository extends BasicRepository<ItemServicoList> {

	boolean containItemInAutoComplete(String nomeComponente);

	String[] findAutoComplete();
}
