/*
 * Declares the persistence operations for service orders on top of the generic BasicRepository. It
 * adds lookups for the last and a given order number, due-date queries, linked-sales lookup,
 * filtered searches and the latest orders for one customer.
 */
package br.com.velvonor.ecf.dominio.modelo.ordemServico;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.equipamento.Equipamento;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.pedido.Status;
import br.com.velvonor.ecf.dominio.modelo.servico.Servico;
import br.com.velvonor.ecf.dominio.modelo.situacao.Situacao;
import br.com.velvonor.ecf.dominio.modelo.tipo.Tipo;
import br.com.velvonor.ecf.dominio.modelo.vendasOrigem.VendasOrigem;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.OrdemServicoRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Guice injects OrdemServicoRepositoryImpl wherever this interface is requested and no explicit
 * binding overrides it.
 */
@ImplementedBy(OrdemServicoRepositoryImpl.class)
public interface OrdemServicoRepository extends BasicRepository<OrdemServico> {
	Long getUltimoNumero();
	OrdemServico findByNumero(Long numero);
	List<OrdemServico> findVincendos();
	List<OrdemServico> findFiltrosVencimento(Date dataInicial, Date dataFim);
	List<VendasOrigem> findVendasByOrdemServico(OrdemServico ordemServico);
	Collection<? extends OrdemServico> findAll(String texto, Date dataInicial, Date dataFinal,ClienteFornecedor cliente, Equipamento equipamento, Servico servico,Status status, Situacao situacao,Tipo tipo);
	/**
	 * Takes the same filters as findAll plus a vendedor filter; how the search differs otherwise
	 * depends on the implementation.
	 */
	Collection<? extends OrdemServico> findAllOptimized(String texto, Date dataInicial, Date dataFinal,ClienteFornecedor cliente, Equipamento equipamento, Servico servico,Status status, Situacao situacao,Tipo tipo, Funcionario vendedor);
	/**
	 * The count parameter bounds how many orders are returned for the given customer.
	 */
	List<OrdemServico> getUltimasOrdensServicoByCliente(ClienteFornecedor cliente, int totalPendencias);
}
