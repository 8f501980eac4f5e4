/*
 * Declares the query contract for consumer invoices, which Guice binds to
 * NotaFiscalConsumidorRepositoryImpl unless another binding is configured. It extends the basic
 * repository with filters by period, status, series and environment, access key and product. It
 * also finds invoices that can be cancelled, substituted or voided, searches and counts
 * contingency-pending invoices, and looks invoices up from a consignment return or a delivery.
 */
package br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.delivery.Delivery;
import br.com.velvonor.ecf.dominio.modelo.emprestimo.ConsignacaoDevolucao;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.NotaFiscalConsumidorRepositoryImpl;
import br.com.velvonor.emissordoc.aplicacao.enuns.AmbienteEnum;

import com.google.inject.ImplementedBy;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

@ImplementedBy(NotaFiscalConsumidorRepositoryImpl.class)
public interface NotaFiscalConsumidorRepository extends BasicRepository<NotaFiscalConsumidor> {

	List<NotaFiscalConsumidor> getNotasFiscaisCancelaveis();

	List<NotaFiscalConsumidor> getNotasFiscaisPeriodo(Date dataInicial, Date dataFinal);

	List<NotaFiscalConsumidor> getNotasFiscaisInutilizadaPeriodo(Date dataInicial, Date dataFinal);

	/**
	 * One of two variants for the last invoice of a series in an environment. This one returns the
	 * entity, while getUltimaNotaFiscalConsumidor returns a Long.
	 */
	NotaFiscalConsumidor getUltimaNotaFiscal(Integer serie, AmbienteEnum ambiente);

	NotaFiscalConsumidor getNotaFiscalConsumidor(Long id);

	List<NotaFiscalConsumidor> getNotasFiscaisInutilizaveis();

	/**
	 * Overload that takes the access key along with the id.
	 */
	NotaFiscalConsumidor getNotaFiscalConsumidor(Long id, String chave);

	NotaFiscalConsumidor getUltimaNotaEmitida();

	Boolean isExisteNota(String chave, Integer serie, Long numero);

	List<NotaFiscalConsumidor> findNotaFiscalContingenciaPendente(Date dataInicial, Date dataFinal);

	Long getUltimaNotaFiscalConsumidor(Integer serie, AmbienteEnum ambiente);

	List<NotaFiscalConsumidor> getNotasFiscaisPeriodoStatus(Date dataInicial, Date dataFinal, String status);

	NotaFiscalConsumidor findByConsignacaoDevolucao(ConsignacaoDevolucao consignacaoDevolucao);

	NotaFiscalConsumidor findByDelivery(Delivery delivery);

	List<NotaFiscalConsumidor> getNotasFiscaisPeriodoStatusRetificacao(Date dataInicial, Date dataFinal, String status);

	List<NotaFiscalConsumidor> getNotasFiscaisCancelaveisComSubstituicao();

	List<NotaFiscalConsumidor> getNotasFiscaisCancelaveisSubstituta(Date dataReferencia, BigDecimal valorTotalReferencia,
			ClienteFornecedor clienteFornecedor);

	List<NotaFiscalConsumidor> getNotasFiscaisProduto(Date dataInicial, Date dataFinal, Long idProduto);

	Long findQuantidadeNotaFiscalContingenciaPendente();

	Long getQuantidadeNotasFiscaisInutilizaveisPeriodo(Date dataInicial, Date dataFinal);

	/**
	 * Single query that combines period, status and id filters.
	 */
	List<NotaFiscalConsumidor> findAllOptimized(Date dataInicial, Date dataFinal, String status, Long id);

	/**
	 * Overload by id whose return type is Object, unlike the entity-typed overload above.
	 */
	Object findByConsignacaoDevolucao(Long id);

}
