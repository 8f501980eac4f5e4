/*
 * Persistence contract for ItemNotaFiscalServico that adds nothing to BasicRepository. When no
 * explicit binding exists, Guice binds it to ItemNotaFiscalServicoRepositoryImpl through
 * @ImplementedBy.
 */
package br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfse;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfse.modal.ItemNotaFiscalServico;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.ItemNotaFiscalServicoRepositoryImpl;

import com.google.inject.ImplementedBy;

@ImplementedBy(ItemNotaFiscalServicoRepositoryImpl.class)
public interface ItemNotaFiscalServicoRepository extends BasicRepository<ItemNotaFiscalServico> {

}
