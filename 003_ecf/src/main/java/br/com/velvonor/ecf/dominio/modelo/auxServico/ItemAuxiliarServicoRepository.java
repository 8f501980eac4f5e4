/*
 * Data-access contract for ItemAuxiliarServico entities; Guice binds it to
 * ItemAuxiliarServicoRepositoryImpl when no explicit binding is given.
 */
package br.com.velvonor.ecf.dominio.modelo.auxServico;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.ItemAuxiliarServicoRepositoryImpl;

import com.google.inject.ImplementedBy;

@ImplementedBy(ItemAuxiliarServicoRepositoryImpl.class)
public interface ItemAuxiliarServicoRepository extends BasicRepository<ItemAuxiliarServico> {

}
