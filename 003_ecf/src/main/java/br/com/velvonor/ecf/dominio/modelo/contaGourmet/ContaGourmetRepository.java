/*
 * Guice binds this repository contract to ContaGourmetRepositoryImpl, adding tab queries by date
 * range, status, table and card on top of the generic BasicRepository operations. It also offers
 * item queries by preparation stage, advance payment lookups and saving of a single item.
 */
package br.com.velvonor.ecf.dominio.modelo.contaGourmet;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.dominio.modelo.cartaoConsumo.CartaoConsumo;
import br.com.velvonor.ecf.dominio.modelo.mesa.Mesa;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.ContaGourmetRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.util.Date;
import java.util.List;

@ImplementedBy(ContaGourmetRepositoryImpl.class)
public interface ContaGourmetRepository extends BasicRepository<ContaGourmet> {

	public List<ContaGourmet> findMesasAbertas();

	public List<ContaGourmet> findPorData(Date dataInicial, Date dataFinal);

	public List<ContaGourmet> findPorDataStatus(Date dataInicial, Date dataFinal,
			StatusContaGourmetEnum statusConta);

	/**
	 * Returns a Boolean object rather than a primitive boolean.
	 */
	public Boolean findMesaOcupada(Mesa mesa);

	public List<ContaGourmet> findMesasAbertasData(Date data);

	public List<ContaGourmet> findMesasAbertasAnteriorData(Date data);

	/**
	 * Looks up the tab linked to one table.
	 */
	public ContaGourmet findContaMesa(Mesa mesa);

	/**
	 * Looks up the tab linked to one consumption card.
	 */
	public ContaGourmet findContaCartao(CartaoConsumo cartaoConsumo);

	public List<ItemContaGourmet> findItensBaixados(ContaGourmet conta);

	public List<ItemContaGourmet> findAllItensEmPreparo();

	public List<ItemContaGourmet> findAllItensPedido();

	/**
	 * Saves one item directly, without going through the cascade from its tab.
	 */
	public void saveItem(ItemContaGourmet item);

	public List<ItemContaGourmet> findAllItensEntregues();

	public List<ItemContaGourmet> findAllItensAtivos();

	public List<ContaGourmet> findAllContasAbertas();

	public List<FormaPagamentoContaGourmet> findAllAdiantamentos(ContaGourmet conta);
}
