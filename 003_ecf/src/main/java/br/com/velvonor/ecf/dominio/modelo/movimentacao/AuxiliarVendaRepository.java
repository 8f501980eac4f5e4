/*
 * Declares the persistence operations for AuxiliarVenda records. They cover canceled or active
 * sales, date-range queries with variants filtered by client, document or favorites flag, lookups
 * by ConsignacaoDevolucao, and queries for products and payment forms of converted sales. Callers
 * depend on this interface while Guice supplies the implementation.
 */
package br.com.velvonor.ecf.dominio.modelo.movimentacao;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.emprestimo.ConsignacaoDevolucao;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.AuxiliarVendaRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.util.Date;
import java.util.List;

/**
 * Without an explicit binding elsewhere, Guice resolves this interface to
 * AuxiliarVendaRepositoryImpl.
 */
@ImplementedBy(AuxiliarVendaRepositoryImpl.class)
public interface AuxiliarVendaRepository extends BasicRepository<AuxiliarVenda> {
	List<AuxiliarVenda> findAllCanceladas();

	void cancelarAuxiliarVenda(AuxiliarVenda auxiliarVenda);

	List<AuxiliarVenda> findAllAtivas();

	List<AuxiliarVenda> getVendasPeriodo(Date dataInicial, Date dataFinal);

	AuxiliarVenda findByConsignacaoDevolucao(ConsignacaoDevolucao consignacaoDevolucao);

	@Override
	AuxiliarVenda find(Long auxiliarVendaId);

	List<AuxiliarVenda> getVendasPeriodoOptmized(Date dataInicial, Date dataFinal);

	/**
	 * Unlike the overload that takes a ConsignacaoDevolucao, this one takes the id and is typed as
	 * Object, so callers must cast the result themselves.
	 */
	Object findByConsignacaoDevolucao(Long consignacaoDevolvidaId);

	List<AuxiliarVenda> getVendasPeriodoAtivasOptimized(Date dataInicial, Date dataFinal,
		ClienteFornecedor clienteFornecedor, boolean clienteFavoritos);

	List<AuxiliarVenda> getVendasPeriodoAtivasOptimized(Date dataInicial, Date dataFinal, String documento,
		boolean clienteFavoritos);

	List<AuxiliarVenda> getVendasPeriodoSomenteSemCpfAtivasOptimized(Date dataInicial, Date dataFinal);

	List<AuxiliarVenda> getAuxiliaresConvertidosOptimized(Date dataInicial, Date dataFinal,
		ClienteFornecedor clienteFornecedor, boolean clienteFavoritos);

	List<AuxiliarVenda> getAuxiliaresConvertidosOptimized(Date dataInicial, Date dataFinal, String documento,
		boolean clienteFavoritos);

	List<Object> getProdutoAuxiliaresConversao(String codigoProduto);

	List<Object> getFormasPagamentoAuxiliaresConversao(String codigoProduto);


}
