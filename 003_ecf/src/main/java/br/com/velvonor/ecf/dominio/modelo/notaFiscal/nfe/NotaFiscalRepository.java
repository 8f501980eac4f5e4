/*
 * Declares the query contract for NotaFiscal entities on top of BasicRepository. Through
 * @ImplementedBy, Guice supplies NotaFiscalRepositoryImpl by default, and each query's logic lives
 * there. Callers filter by date range, status text, series with AmbienteEnum, product id,
 * consignment return, incoming note or referenced access key. They get back single notes, lists or
 * counts.
 */
package br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.dominio.modelo.emprestimo.ConsignacaoDevolucao;
import br.com.velvonor.ecf.dominio.modelo.notaFiscalCompra.NotaFiscalEntrada;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.NotaFiscalRepositoryImpl;
import br.com.velvonor.emissordoc.aplicacao.enuns.AmbienteEnum;

import com.google.inject.ImplementedBy;

import java.util.Date;
import java.util.List;

@ImplementedBy(NotaFiscalRepositoryImpl.class)
public interface NotaFiscalRepository extends BasicRepository<NotaFiscal> {

	List<NotaFiscal> getNotasFiscaisInutilizaveis();
	
	List<NotaFiscal> getNotasFiscaisPeriodo(Date dtInicial, Date dtFinal);

	NotaFiscal getUltimaNotaFiscal(Integer serie, AmbienteEnum ambiente);

	NotaFiscal getNotaFiscal(NotaFiscalId notaFiscalId);
	
	NotaFiscal getNotaFiscal(NotaFiscalId notaFiscalId, String status);

	NotaFiscal getUltimaNotaEmitida();
	
	List<NotaFiscal> getNotasFiscaisPeriodoStatus(Date dtInicial, Date dtFinal, String status);

	NotaFiscal findByConsignacaoDevolucao(ConsignacaoDevolucao consDevolucao);

	List<NotaFiscal> getNotasFiscaisByChaveReferenciada(String chaveNfeReferenciada);

	List<NotaFiscal> getNotasFiscaisInutilizadaPeriodo(Date inicio, Date fim);

	List<NotaFiscal> findByNotaFiscalEntrada(NotaFiscalEntrada notaFiscalEntrada);

	List<NotaFiscal> getNotasFiscaisProduto(Date dateInicial, Date dateFinal, Long produtoId);

	List<NotaFiscal> getNotasFiscaisCancelaveis(Date dataLimite);

	List<NotaFiscal> getNotasFiscaisCancelaveis(Date dateInicial, Date dateFinal);

	List<NotaFiscal> getNotasFiscaisCancelaveisIlimitada(Date dateInicial, Date dateFinal);

	List<NotaFiscal> getNotasFiscaisCancelaveisIlimitada();

	List<NotaFiscal> getNotasRetificacao(Date dateInicial, Date dateFinal, String status);

	Long getQuantidadeNotasFiscaisInutilizaveisPeriodo(Date dateInicial, Date dateFinal);

	/**
	 * Declared with a primitive long, unlike the Long count above it, so every implementation must
	 * produce a number and cannot report absence as null.
	 */
	long getUltimoNumeroNotaFiscal(Integer numeroSerie, AmbienteEnum ambiente);

	List<NotaFiscal> findAllOptimized(Date dataInicial, Date dataFinal, String cpf, Long cliId);

	/**
	 * Takes every key as a String, including serie, although the series is an Integer in
	 * getUltimaNotaFiscal and getUltimoNumeroNotaFiscal.
	 */
	NotaFiscal find(String chaveAcesso, String serie, String numeroNota, String cnpjTransportador);

	/**
	 * This overload takes the raw id instead of the entity and is declared to return Object rather
	 * than NotaFiscal, so callers must cast the result.
	 */
	Object findByConsignacaoDevolucao(Long idconsingacaoDevolucao);
}
