/*
 * Repository contract for Delivery, extending BasicRepository, with queries by client, deliverer,
 * filters and date range, plus lookups of the fiscal documents tied to a delivery. Guice's
 * @ImplementedBy binds the interface to DeliveryRepositoryImpl whenever no explicit binding
 * exists, so injecting DeliveryRepository yields that class.
 */
package br.com.velvonor.ecf.dominio.modelo.delivery;

import br.com.velvonor.ecf.aplicacao.utils.Pair;
import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.dominio.modelo.cfe.CupomFiscal;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.entregador.Entregador;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.AuxiliarVenda;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.NotaFiscalConsumidor;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.DeliveryRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

@ImplementedBy(DeliveryRepositoryImpl.class)
public interface DeliveryRepository extends BasicRepository<Delivery> {

	public List<Delivery> findHistoricoDeliveryCliente( ClienteFornecedor cliente, Integer qtd);

	/**
	 * The Pair holds a BigDecimal first and a Long second for the given client.
	 */
	public Pair<BigDecimal, Long> getQuantidadeValorPedidosCliente( ClienteFornecedor cliente);

	public List<Delivery> findByFiltros(Date dataInicial, Date dataFinal, StatusDeliveryEnum status, ClienteFornecedor cliente, Entregador entregador, Boolean isDelivery, Boolean showSemEntregador);

	public List<Delivery> buscarDeliveryParaPagamento(Entregador entregador);

	public Long findNextNumeroDeliveryTipo();

	public AuxiliarVenda findAuxiliarByDelivery(Delivery delivery);

	public NotaFiscalConsumidor findNFCByDelivery(Delivery delivery);

	public CupomFiscal findSATByDelivery(Delivery delivery);

	public List<Delivery> findDeliveryByCliFor(ClienteFornecedor cliente, Delivery deliveryAIgnorar);

	public List<Delivery> findAllDeliverySemAcertoEntregador(Entregador entregador);

	/**
	 * Takes exactly the same parameters as findByFiltros, so the two are interchangeable at the
	 * call site.
	 */
	public List<Delivery> findByFiltrosOptimized(Date dataInicial, Date dataFinal, StatusDeliveryEnum status, ClienteFornecedor cliente, Entregador entregador, Boolean isDelivery, Boolean showSemEntregador);

	/**
	 * The four item queries return ItemDelivery rather than Delivery, each bounded by a start and
	 * end date; the last also takes a Delivery.
	 */
	public List<ItemDelivery> findAllItensEmPreparo(Date dataInicial, Date dataFinal);

	public List<ItemDelivery> findAllItensAtivos(Date dataInicial, Date dataFinal);

	public List<ItemDelivery> findAllItensPedido(Date dataInicial, Date dataFinal);

	public List<ItemDelivery> findAllItensByDelivery(Date dataInicial, Date dataFinal, Delivery delivery);
}
