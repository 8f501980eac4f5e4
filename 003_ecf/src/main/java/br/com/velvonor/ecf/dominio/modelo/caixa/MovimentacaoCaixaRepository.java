/*
 * Declares the persistence contract for MovimentacaoCaixa records, extending BasicRepository with
 * three kinds of call: cash totals, the gerarMovimentacao variants that build a movement from
 * whichever source document is passed, and lookups that go from a source document (nota, conta,
 * cheque, vale, ordem de serviço and others) back to its movements. Guice injects
 * MovimentacaoCaixaRepositoryImpl wherever this interface is requested and no explicit binding
 * exists. Every method is abstract here, so the filters, ordering and null handling behind each
 * result are set by that implementation.
 */
package br.com.velvonor.ecf.dominio.modelo.caixa;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.dominio.modelo.auxServico.AuxiliarServico;
import br.com.velvonor.ecf.dominio.modelo.cfe.CupomFiscal;
import br.com.velvonor.ecf.dominio.modelo.chequeRecebido.ChequeRecebido;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.MovimentacaoCreditoEntrada;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.FormaPagamentoContaGourmet;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContaPagarReceber;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContasAgrupadas;
import br.com.velvonor.ecf.dominio.modelo.cte.Cte;
import br.com.velvonor.ecf.dominio.modelo.devolucaoProduto.DevolucaoTrocaProduto;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.AuxiliarVenda;
import br.com.velvonor.ecf.dominio.modelo.movimentacaoBancaria.MovimentacaoBancaria;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.NotaFiscalConsumidor;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.duplicata.DuplicataPagaNota;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfse.modal.NotaFiscalServico;
import br.com.velvonor.ecf.dominio.modelo.notaFiscalCompra.NotaFiscalEntrada;
import br.com.velvonor.ecf.dominio.modelo.ordemServico.OrdemServico;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;
import br.com.velvonor.ecf.dominio.modelo.salario.LancamentoSalario;
import br.com.velvonor.ecf.dominio.modelo.usuario.Usuario;
import br.com.velvonor.ecf.dominio.modelo.vale.Vale;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.MovimentacaoCaixaRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * Guice treats this as a just-in-time default, so an explicit bind() in a module takes precedence
 * over it.
 */
@ImplementedBy(MovimentacaoCaixaRepositoryImpl.class)
public interface MovimentacaoCaixaRepository extends
		BasicRepository<MovimentacaoCaixa> {

	/**
	 * The no-argument totals take no Caixa, so the caixa or scope they cover is fixed inside the
	 * implementation. Compare BigDecimal results with compareTo, because equals also compares
	 * scale.
	 */
	public BigDecimal getTotalEmCaixa();

	public BigDecimal getTotalEntradaCaixa();

	public BigDecimal getTotalSaidaCaixa();

	/**
	 * The widest overload, and the only one that takes an explicit Date, a Vale and a
	 * LancamentoSalario. Most parameters are positional references that may differ only by type,
	 * and descricao and observacao are both String, so swapping them still compiles. tipo is a
	 * single Character, so only one-letter codes fit it.
	 */
	MovimentacaoCaixa gerarMovimentacao(DuplicataPagaNota duplicataPagaNota,
			NotaFiscal notaFiscal, NotaFiscalConsumidor notaFiscalConsumidor,
			NotaFiscalEntrada notaFiscalEntrada, Character tipo,
			BigDecimal valor, String descricao,
			MovimentacaoCaixa movimentacaoCaixa, String observacao,
			Caixa caixaAtual, ContaPagarReceber contaPagar,
			MovimentacaoBancaria movimentacaoBancaria,
			ContasAgrupadas contasAgrupadas, Date data, Vale vale,
			LancamentoSalario lancamentoSalario, AuxiliarVenda auxiliarVenda,
			OrdemServico ordemServico,
			MovimentacaoCreditoEntrada movimentacaoCreditoEntrada,
			DevolucaoTrocaProduto devolucaoTrocaProduto,
			FormaPagamentoEnum formaPagamento, Cte notaTransporte,
			NotaFiscalServico notaFiscalServico,
			AuxiliarServico auxiliarServico, CupomFiscal cupomFiscal);

	/**
	 * Same parameters as the first overload, minus data, vale and lancamentoSalario.
	 */
	MovimentacaoCaixa gerarMovimentacao(DuplicataPagaNota duplicataPagaNota,
			NotaFiscal notaFiscal, NotaFiscalConsumidor notaFiscalConsumidor,
			NotaFiscalEntrada notaFiscalEntrada, Character tipo,
			BigDecimal valor, String descricao,
			MovimentacaoCaixa movimentacaoCaixa, String observacao,
			Caixa caixaAtual, ContaPagarReceber contaPagar,
			MovimentacaoBancaria movimentacaoBancaria,
			ContasAgrupadas contasAgrupadas, AuxiliarVenda auxiliarVenda,
			OrdemServico ordemServico,
			MovimentacaoCreditoEntrada movimentacaoCreditoEntrada,
			DevolucaoTrocaProduto devolucaoTrocaProduto,
			FormaPagamentoEnum formaPagamento, Cte notaTransporte,
			NotaFiscalServico notaFiscalServico,
			AuxiliarServico auxiliarServico, CupomFiscal cupomFiscal);

	/**
	 * Adds a FormaPagamentoContaGourmet as the last parameter. No other overload takes one, and
	 * the next method looks movements up by that same type.
	 */
	MovimentacaoCaixa gerarMovimentacao(DuplicataPagaNota duplicataPagaNota,
			NotaFiscal notaFiscal, NotaFiscalConsumidor notaFiscalConsumidor,
			NotaFiscalEntrada notaFiscalEntrada, Character tipo,
			BigDecimal valor, String descricao,
			MovimentacaoCaixa movimentacaoCaixa, String observacao,
			Caixa caixaAtual, ContaPagarReceber contaPagar,
			MovimentacaoBancaria movimentacaoBancaria,
			ContasAgrupadas contasAgrupadas, AuxiliarVenda auxiliarVenda,
			OrdemServico ordemServico,
			MovimentacaoCreditoEntrada movimentacaoCreditoEntrada,
			DevolucaoTrocaProduto devolucaoTrocaProduto,
			FormaPagamentoEnum formaPagamento, Cte notaTransporte,
			NotaFiscalServico notaFiscalServico,
			AuxiliarServico auxiliarServico, CupomFiscal cupomFiscal,
			FormaPagamentoContaGourmet formaPagamentoContaGourmet);

	List<MovimentacaoCaixa> findMovimentacaoAdiantamentoByParcelaPagamentoContaGourmet(
			FormaPagamentoContaGourmet formaPagamentoContaGourmet);

	/**
	 * Returns a single movement. Where one nota may carry several movements, use findByNotaList.
	 */
	MovimentacaoCaixa findByNota(NotaFiscal notaFiscal);

	MovimentacaoCaixa findByDuplicataNota(DuplicataPagaNota duplicataPagaNota);

	List<MovimentacaoCaixa> findAllByCaixa(Caixa caixa);

	/**
	 * Single-result form. findByContasPagarReceberList takes the same argument and returns a list.
	 */
	MovimentacaoCaixa findByContasPagarReceber(ContaPagarReceber contaPagar);

	MovimentacaoCaixa findByMovimentacaoBancaria(
			MovimentacaoBancaria movimentacaoBancaria);

	MovimentacaoCaixa findByContasAgrupadas(ContasAgrupadas contasAgrupadas);

	List<MovimentacaoCaixa> findAllMovimentacao();

	public BigDecimal getTotaisCaixasSaida();

	public BigDecimal getTotaisCaixasEntrada();

	/**
	 * The overload that also takes a List<FormaPagamentoEnum> should be used when the result must
	 * depend on payment form.
	 */
	public List<MovimentacaoCaixa> findAllByCaixaPeriodo(Caixa caixa,
			Date dataInicial, Date dataFinal);

	MovimentacaoCaixa findByChequeRecebido(ChequeRecebido chequeRecebido);

	/**
	 * Returns void, unlike gerarMovimentacao. A caller that needs the created movement must fetch
	 * it afterwards, for example through findByChequeRecebido.
	 */
	void gerarMovimentacaoChequeRecebido(DuplicataPagaNota duplicataPagaNota,
			NotaFiscal notaFiscal, Character tipo, BigDecimal valor,
			String descricao, MovimentacaoCaixa movimentacaoCaixa,
			String observacao, Caixa caixaAtual, ContaPagarReceber contaPagar,
			MovimentacaoBancaria movimentacaoBancaria,
			ContasAgrupadas contasAgrupadas, ChequeRecebido chequeRecebido);

	public BigDecimal getTotalSaidaSemEstornoCaixa();

	public BigDecimal getTotalEntradaSemEstornoCaixa();

	MovimentacaoCaixa findByTrocoContasPagarReceber(
			ContaPagarReceber contaPagar);

	MovimentacaoCaixa findByTrocoContasAgrupadas(
			ContasAgrupadas contasAgrupadas);

	List<MovimentacaoCaixa> findByVale(Vale vale);

	MovimentacaoCaixa findBySalario(LancamentoSalario lancamentoSalario);

	/**
	 * Single-result form. movsByAuxiliarVenda takes the same argument and returns a list.
	 */
	MovimentacaoCaixa findByAuxiliarVenda(AuxiliarVenda auxiliarVenda);

	List<MovimentacaoCaixa> findAllPeriodo(Usuario usuario, Date dataInicial,
			Date dataFinal);

	public BigDecimal getTotalEntrada();

	public BigDecimal getTotalSaida();

	public BigDecimal getTotalEmCaixaGeral();

	List<MovimentacaoCaixa> findByNotaConsumidor(
			NotaFiscalConsumidor notaFiscalConsumidor);

	MovimentacaoCaixa findByNotaCompra(NotaFiscalEntrada notaFiscalEntrada);

	List<MovimentacaoCaixa> findByContasPagarReceberList(
			ContaPagarReceber contaPagar);

	List<MovimentacaoCaixa> movsByAuxiliarVenda(AuxiliarVenda auxiliarVenda);

	public BigDecimal getTotalEntradaSemEstornoCaixaFormas(Caixa caixa);

	public BigDecimal getTotalSaidaSemEstornoCaixaFormas(Caixa caixa);

	public BigDecimal getTotalEntradaCaixaPeriodo(Caixa caixa,
			Date dataInicial, Date dataFinal);

	public BigDecimal getTotalSaidaCaixaPeriodo(Caixa caixa, Date dataInicial,
			Date dataFinal);

	/**
	 * motivo is a plain String rather than an enum, so no compile-time check limits the values
	 * callers pass.
	 */
	public BigDecimal getTotalEntradaCaixaPeriodoMotivo(Caixa caixa,
			Date dataInicial, Date dataFinal, String motivo);

	public BigDecimal getTotalSaidaCaixaPeriodoMotivo(Caixa caixa,
			Date dataInicial, Date dataFinal, String motivo);

	/**
	 * These period-and-motivo totals take a Usuario instead of a Caixa.
	 */
	public BigDecimal getTotalEntradaPeriodoMotivoUsuario(Date dataInicial,
			Date dataFinal, String motivo, Usuario usuario);

	public BigDecimal getTotalSaidaPeriodoMotivoUsuario(Date dataInicial,
			Date dataFinal, String motivo, Usuario usuario);

	public BigDecimal getTotalEntradaPeriodoMotivo(Date dataInicial,
			Date dataFinal, String motivo);

	public BigDecimal getTotalSaidaPeriodoMotivo(Date dataInicial,
			Date dataFinal, String motivo);

	List<MovimentacaoCaixa> findByOrdemServico(OrdemServico ordemServico);

	List<MovimentacaoCaixa> findByDevolucaoTroca(
			DevolucaoTrocaProduto devolucaoTrocaProduto);

	MovimentacaoCaixa findByCreditoOrVale(
			MovimentacaoCreditoEntrada movimentacaoCreditoEntrada);

	List<MovimentacaoCaixa> findAllByCaixaPeriodo(Caixa caixa,
			Date dataInicial, Date dataFinal,
			List<FormaPagamentoEnum> formasPagamento);

	public BigDecimal getTotalEntradaCaixaPeriodo(Caixa caixa,
			Date dataInicial, Date dataFinal,
			List<FormaPagamentoEnum> formasPagamento);

	public BigDecimal getTotalEntradaCaixaPeriodoMotivo(Caixa caixa,
			Date dataInicial, Date dataFinal, String motivo,
			List<FormaPagamentoEnum> formasPagamento);

	public BigDecimal getTotalSaidaCaixaPeriodo(Caixa caixa, Date dataInicial,
			Date dataFinal, List<FormaPagamentoEnum> formasPagamento);

	List<MovimentacaoCaixa> findAllPeriodo(Usuario usuario, Date dataInicial,
			Date dataFinal, List<FormaPagamentoEnum> formasPagamento);

	List<MovimentacaoCaixa> findByNotaList(NotaFiscal notaFiscal);

	List<MovimentacaoCaixa> findByConhecimentoTransporte(Cte notaTransporte);

	public BigDecimal getTotalEmCaixaFormas(Caixa caixa);

	List<MovimentacaoCaixa> findByNotaServico(
			NotaFiscalServico notaFiscalServico);

	List<MovimentacaoCaixa> findByAuxiliarServico(
			AuxiliarServico auxiliarServico);

	MovimentacaoCaixa findByContaChequeRecebido(ChequeRecebido chequeRecebido);

	public BigDecimal getTotalEmCaixaCheque(Caixa caixa);

	/**
	 * Rows come back as untyped Object[]. The column order and types are fixed by the
	 * implementation, so callers must read them by position.
	 */
	List<Object[]> exportacaoMovimentacoesCSV(Date dataInicial, Date dataFinal);

	public List<MovimentacaoCaixa> findAllByCupomFiscal(CupomFiscal cupomFiscal);

}
