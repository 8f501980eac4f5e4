/*
 * Declares access to TipoMedidaCte rows, with lookups of descriptions for autocomplete and of
 * whether one already exists; Guice defaults to TipoMedidaCteRepositoryImpl.
 */
package br.com.velvonor.ecf.dominio.modelo.cte;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.TipoMedidaCteRepositoryImpl;

import com.google.inject.ImplementedBy;

@ImplementedBy(TipoMedidaCteRepositoryImpl.class)
public interface TipoMedidaCteRepository extends BasicRepository<TipoMedidaCte> {

	String[] findAutoComplete();

	boolean containTipoInAutoComplete(String descricao);
}
