/*
 * Repository contract for Equipamento, bound by Guice to EquipamentoRepositoryImpl, with listings
 * by active state, by client, by linked client, and by a text filter for a selection dialog.
 */
package br.com.velvonor.ecf.dominio.modelo.equipamento;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.EquipamentoRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.util.List;

@ImplementedBy(EquipamentoRepositoryImpl.class)
public interface EquipamentoRepository extends BasicRepository<Equipamento> {

	/**
	 * Takes a Boolean object, not a primitive, so callers can also pass null.
	 */
	public List<Equipamento> findAll(Boolean ativos);

	public List<Equipamento> findByCliente( ClienteFornecedor clienteFornecedor);

	public List<Equipamento> findAllVinculados(ClienteFornecedor clienteFornecedor);

	public List<Equipamento> findAllFilterForSelectioDialog(String filter, ClienteFornecedor clienteFornecedor);
}
