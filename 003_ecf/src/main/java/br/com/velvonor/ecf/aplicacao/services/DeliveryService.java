/*
 * Gives screens access to DeliveryRepository: delivery lookups by filters, a customer's history,
 * item lists for a date range, the next delivery number, and the sale, NFC or SAT documents linked
 * to a delivery. A delivery being edited is held in the delivery field and saved by the
 * no-argument salvar, while salvar(Delivery) saves one passed in. Unlike the other services here,
 * isDirty asks the repository instead of checking the held object.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.aplicacao.utils.Pair;
import br.com.velvonor.ecf.dominio.modelo.cfe.CupomFiscal;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.delivery.Delivery;
import br.com.velvonor.ecf.dominio.modelo.delivery.DeliveryRepository;
import br.com.velvonor.ecf.dominio.modelo.delivery.ItemDelivery;
import br.com.velvonor.ecf.dominio.modelo.delivery.StatusDeliveryEnum;
import br.com.velvonor.ecf.dominio.modelo.entregador.Entregador;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.AuxiliarVenda;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.NotaFiscalConsumidor;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

public class DeliveryService extends VelvonorService<Delivery> {

	/**
	 * Set through setDelivery before calling the no-argument salvar; a null value there fails as
	 * soon as its product list is read.
	 */
	protected Delivery delivery;
	
	@Override
	protected DeliveryRepository getRepository() {
		return getInjector().getInstance(DeliveryRepository.class);
	}
	
	public Delivery getDelivery() {
		return delivery;
	}

	public void setDelivery(Delivery delivery) {
		this.delivery = delivery;
	}

	
	public List<Delivery> findAll(){
		return getRepository().findAll();
	}

	public Delivery find(Long id){
		return getRepository().find(id);
	}
	
	/**
	 * qtd is passed unchanged to the repository, which decides how many of the customer's past
	 * deliveries are returned.
	 */
	public List<Delivery> findHistoricoDeliveryCliente(ClienteFornecedor cliente, Integer qtd){
		return getRepository().findHistoricoDeliveryCliente(cliente, qtd);
	}
	
	/**
	 * Returns the repository's pair for this customer, with a BigDecimal first element and a Long
	 * second one; nothing is computed here.
	 */
	public Pair<BigDecimal, Long> getQuantidadeValorPedidosCliente(ClienteFornecedor cliente) {
		return getRepository().getQuantidadeValorPedidosCliente(cliente);
	}

	public List<ItemDelivery> findAllItensEmPreparo(Date dataInicial, Date dataFinal) {
		return getRepository().findAllItensEmPreparo(dataInicial, dataFinal);
	}

	public List<ItemDelivery> findAllItensPedido(Date dataInicial, Date dataFinal) {
		return getRepository().findAllItensPedido(dataInicial, dataFinal);
	}
	
	public List<ItemDelivery> findAllItensAtivos(Date dataInicial, Date dataFinal) {
		return getRepository().findAllItensAtivos(dataInicial, dataFinal);
	}

	public List<ItemDelivery> findAllItensByDelivery(Date dataInicial, Date dataFinal, Delivery delivery) {
		return getRepository().findAllItensByDelivery(dataInicial, dataFinal, delivery);
	}


	public void salvar() {
		// Each product's description is written to standard output before the save, so both the
		// delivery and its product list must be non-null.
		for(ItemDelivery item : delivery.getProdutos()){
			System.out.println(item.getDescricaoProduto());
		}
		getRepository().saveOrUpdate(delivery);
		
		
	}
	
	public void salvar(Delivery delivery){
		getRepository().saveOrUpdate(delivery);
	}
	
	public List<Delivery> findByFiltros(Date dataInicial, Date dataFinal, StatusDeliveryEnum status, ClienteFornecedor cliente, Entregador entregador, Boolean isDelivery, Boolean showSemEntregador) {
		return getRepository().findByFiltros(dataInicial, dataFinal, status, cliente, entregador, isDelivery, showSemEntregador);
	}
	/**
	 * Takes the same seven filters as findByFiltros, in the same order, and passes them unchanged
	 * to the repository's optimized query.
	 */
	public List<Delivery> findByFiltrosOptimized(Date dataInicial, Date dataFinal, StatusDeliveryEnum status, ClienteFornecedor cliente, Entregador entregador, Boolean isDelivery, Boolean showSemEntregador) {
		return getRepository().findByFiltrosOptimized(dataInicial, dataFinal, status, cliente, entregador, isDelivery, showSemEntregador);
	}
	
	@Override
	public boolean isDirty() {
		// The dirty state is the repository's own and is not computed from the held delivery
		// field.
		return getRepository().isDirty();
	}

	public Long findNextNumeroDeliveryTipo() {
		return getRepository().findNextNumeroDeliveryTipo();
	}

	public AuxiliarVenda findAuxiliarByDelivery(Delivery delivery) {
		return getRepository().findAuxiliarByDelivery(delivery);
	}

	public NotaFiscalConsumidor findNFCByDelivery(Delivery delivery) {
		return getRepository().findNFCByDelivery(delivery);
	}
	
	public CupomFiscal findSATByDelivery(Delivery delivery) {
		return getRepository().findSATByDelivery(delivery);
	}
	
	/**
	 * deliveryAIgnorar is passed to the repository together with the customer, which applies it
	 * when building the list.
	 */
	public List<Delivery> findDeliveryByCliFor(ClienteFornecedor cliente, Delivery deliveryAIgnorar){
		return getRepository().findDeliveryByCliFor(cliente, deliveryAIgnorar);
	}
	
	public List<Delivery> findAllDeliverySemAcertoEntregador(Entregador entregador) {
		return getRepository().findAllDeliverySemAcertoEntregador(entregador);
	}
}
