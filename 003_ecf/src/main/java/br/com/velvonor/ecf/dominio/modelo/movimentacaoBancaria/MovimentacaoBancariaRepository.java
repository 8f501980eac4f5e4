/*
 * Declares the persistence contract for bank movements. Its queries filter by company, period,
 * account, payment forms and debit or credit side, or look up the single movement tied to a
 * payable/receivable entry, a received cheque or a salary entry. A transfer between accounts is
 * handled as two counterpart movements, an origin and a destination, which are located by the same
 * account pair, value and date and deleted through one call that receives both.
 */
package br.com.velvonor.ecf.dominio.modelo.movimentacaoBancaria;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.dominio.modelo.caixa.MovimentacaoCaixa;
import br.com.velvonor.ecf.dominio.modelo.cheque.Cheque;
import br.com.velvonor.ecf.dominio.modelo.chequeRecebido.ChequeRecebido;
import br.com.velvonor.ecf.dominio.modelo.conta.Conta;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContaPagarReceber;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContasAgrupadas;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;
import br.com.velvonor.ecf.dominio.modelo.salario.LancamentoSalario;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.MovimentacaoBancariaRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * Guice uses this as the default binding, so injecting the interface yields
 * MovimentacaoBancariaRepositoryImpl unless a module binds something else explicitly.
 */
@ImplementedBy(MovimentacaoBancariaRepositoryImpl.class)
public interface MovimentacaoBancariaRepository extends BasicRepository<MovimentacaoBancaria> {

	@Override
	public MovimentacaoBancaria find(Long id);
	
	public List<MovimentacaoBancaria> findAll(Empresa empresa);
	
	public MovimentacaoBancaria findMovimentacaoBancariaConta(ContaPagarReceber conta, ContasAgrupadas contasAgrupadas);

	public void deleteMov(MovimentacaoBancaria movimentacaoBancaria, Cheque cheque, MovimentacaoCaixa movimentacaoCaixa);
	
	/**
	 * Takes exactly the same arguments as findContrapartidaDestino; only the method chosen decides
	 * which side of the transfer comes back.
	 */
	public MovimentacaoBancaria findContrapartidaOrigem(Conta contaOrigem, Conta contaDestino, BigDecimal valor, Date data);
	
	/**
	 * Receives both counterparts of one transfer, so a caller normally resolves them first with
	 * findContrapartidaOrigem and findContrapartidaDestino.
	 */
	public void deleteContrapartida(MovimentacaoBancaria contrapartidaOrigem, MovimentacaoBancaria contrapartidaDestino);
	
	public MovimentacaoBancaria findContrapartidaDestino(Conta contaOrigem, Conta contaDestino, BigDecimal valor, Date data);
	
	public List<MovimentacaoBancaria> findMovimentacaoBancariaByTipo(Empresa empresa, String tipo, Date vencimentoDe, Date vencimentoAte, Conta conta, List<FormaPagamentoEnum> formasPagamento);
	
	public List<MovimentacaoBancaria> findAllPeriodo(Empresa empresa, Date dataInicial, Date dataFinal, Conta conta, List<FormaPagamentoEnum> formasPagamento, boolean debito, boolean credito);
	
	public List<MovimentacaoBancaria> findMovimentacaoBancariaCancelada(Date dataInicial, Date dataFinal, Conta conta, List<FormaPagamentoEnum> formasPagamento);
	
	public List<MovimentacaoBancaria> findMovimentacaoBancariaEstorno(Date dataInicial, Date dataFinal, Conta conta, List<FormaPagamentoEnum> formasPagamento);
	
	public MovimentacaoBancaria findMovimentacaoBancariaChequeRecebido(ChequeRecebido chequeRecebido);

	public MovimentacaoBancaria findBySalario(LancamentoSalario lancamentoSalario);

	/**
	 * Carries separate paired flags for receivable/payable and for avulsa/non-avulsa, plus an
	 * optional bank number, alongside the period, account and payment-form filters.
	 */
	public List<MovimentacaoBancaria> findAllOptimized(Date dataInicial, Date dataFinal, Conta conta, boolean contasAReceber, boolean contasAPagar, List<FormaPagamentoEnum> formasPagamento, String bancoNumero, boolean avulsa, 
			boolean naoAvulsa);
}
