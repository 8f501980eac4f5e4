/*
 * Declares the TipoItem queries on top of BasicRepository, with TipoItemRepositoryImpl as Guice's
 * default binding through @ImplementedBy.
 */
package br.com.velvonor.ecf.dominio.modelo.tipoItem;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.TipoItemRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.util.List;

@ImplementedBy(TipoItemRepositoryImpl.class)
public interface TipoItemRepository extends BasicRepository<TipoItem> {

    @Override
    List<TipoItem> findAll();

	public TipoItem findCodigo(String tipoDesejado);
}
