/*
 * Manages bank movement records for the logged-in company. Saves, deletions and queries go
 * straight to a repository taken from the injector, and the class also builds reversal entries for
 * receivable and payable accounts. One held movement, set through setMovimentacaoBancaria, is what
 * salvar, excluir and isDirty act on; the other methods work on the objects passed to them. Each
 * reversal method creates a new movement with ESTORNO status that points back to its origin and
 * saves it. It then marks the origin ESTORNO, links it forward to the new movement and saves it
 * again. Last, it reverses the origin's cheque through ChequeService when one is attached.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.dominio.modelo.caixa.Caixa;
import br.com.velvonor.ecf.dominio.modelo.caixa.MovimentacaoCaixa;
import br.com.velvonor.ecf.dominio.modelo.cheque.Cheque;
import br.com.velvonor.ecf.dominio.modelo.chequeRecebido.ChequeRecebido;
import br.com.velvonor.ecf.dominio.modelo.conta.Conta;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContaPagarReceber;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContasAgrupadas;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.StatusMovimentoEnum;
import br.com.velvonor.ecf.dominio.modelo.movimentacaoBancaria.MovimentacaoBancaria;
import br.com.velvonor.ecf.dominio.modelo.movimentacaoBancaria.MovimentacaoBancariaRepository;
import br.com.velvonor.ecf.dominio.modelo.movimentacaoBancaria.OrigemMovimentacaoBancariaEnum;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;
import br.com.velvonor.ecf.dominio.modelo.salario.LancamentoSalario;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

public class MovimentacaoBancariaService extends
		VelvonorService<MovimentacaoBancaria> {
	
	/**
	 * Current movement for the no-argument salvar, excluir and isDirty. It stays null until
	 * setMovimentacaoBancaria is called, and those methods pass it to the repository as it is.
	 */
	private MovimentacaoBancaria movimentacaoBancaria;
	
	public MovimentacaoBancariaService() {}
	
	public void salvar(){
		getRepository().saveOrUpdate(this.movimentacaoBancaria);
	}
	
	/**
	 * Saves the given movement rather than the held one and leaves the held field untouched.
	 */
	public void salvarContrapartida(MovimentacaoBancaria modelo) { 
		getRepository().saveOrUpdate(modelo);
	}
	
	public void excluir(){
		getRepository().delete(this.movimentacaoBancaria);
	}
	
	public void deletar(MovimentacaoBancaria movimentacaoBancaria) {
		getRepository().delete(movimentacaoBancaria);
	}
	
	/**
	 * Removes the movement together with the given cheque and cash movement in a single repository
	 * call.
	 */
	public void excluirMov(MovimentacaoBancaria mov, Cheque chq, MovimentacaoCaixa movCaixa) {
		getRepository().deleteMov(mov, chq, movCaixa);
	}
	
	public void excluirMovContrapartida(MovimentacaoBancaria mov, MovimentacaoBancaria movContrapartida) {
		getRepository().deleteContrapartida(mov, movContrapartida);
	}
	
	/**
	 * Looks up the matching opposite entry by the two accounts, the value and the date.
	 * findContrapartidaDestino below does the same using the destination account.
	 */
	public MovimentacaoBancaria findContrapartidaOrigem(Conta conta, Conta contaOrigem, BigDecimal valor, Date data) {
		return getRepository().findContrapartidaOrigem(conta, contaOrigem, valor, data);
	}
	
	public MovimentacaoBancaria findContrapartidaDestino(Conta conta, Conta contaDestino, BigDecimal valor, Date data) {
		return getRepository().findContrapartidaDestino(conta, contaDestino, valor, data);
	}
	
	/**
	 * Scopes the period query to the company from EmpresaHelper. The two hiding flags are passed
	 * through unchanged.
	 */
	public List<MovimentacaoBancaria> findMovimentacaoBancariaEmpresa(Date dtInicial, Date dtFinal, Conta conta, List<FormaPagamentoEnum> formasPg, 
			boolean ocultarCancelamentos, boolean ocultarEstornos) {
		return getRepository().findAllPeriodo(EmpresaHelper.getEmpresaLogada(), dtInicial, dtFinal, conta, formasPg, ocultarCancelamentos, ocultarEstornos);
	}
	
	public List<MovimentacaoBancaria> findMovimentacaoBancariaByTipo (String tipo, Date ini, Date fin, Conta conta, List<FormaPagamentoEnum> formasPg) {
		return getRepository().findMovimentacaoBancariaByTipo(EmpresaHelper.getEmpresaLogada(), tipo, ini,fin, conta, formasPg);
	}
	
	/**
	 * Unlike the two queries above, this query and the cancelled query below pass no company, so
	 * any company filtering is left to the repository.
	 */
	public List<MovimentacaoBancaria> findMovimentacaoBancariaEstorno(Date ini,Date fin, Conta conta, List<FormaPagamentoEnum> formasPg) {
		return getRepository().findMovimentacaoBancariaEstorno(ini, fin, conta, formasPg);
	}
	
	public List<MovimentacaoBancaria> findMovimentacaoBancariaCancelada(Date ini,Date fin, Conta conta, List<FormaPagamentoEnum> formasPg) {
		return getRepository().findMovimentacaoBancariaCancelada(ini, fin, conta, formasPg);
	}
	
	public MovimentacaoBancaria findMovimentacaoBancariaConta(ContaPagarReceber contaPagarReceber, ContasAgrupadas contasAgrupadas) {
		return getRepository().findMovimentacaoBancariaConta(contaPagarReceber, contasAgrupadas);
	}
	
	public MovimentacaoBancaria findMovimentacaoBancariaChequeRecebido(ChequeRecebido chequeRecebido) {
		return getRepository().findMovimentacaoBancariaChequeRecebido(chequeRecebido);
	}
	
	public List<MovimentacaoBancaria> findAll () {
		return getRepository().findAll();
	}
	
	public MovimentacaoBancaria find (Long id) {
		return getRepository().find(id);
	}

	@Override
	protected MovimentacaoBancariaRepository getRepository() {
		return getInjector().getInstance(MovimentacaoBancariaRepository.class);
	}

	@Override
	public boolean isDirty() {
		return isDirtyObject(this.movimentacaoBancaria);
	}

	public MovimentacaoBancaria getMovimentacaoBancaria() {
		return movimentacaoBancaria;
	}

	public void setMovimentacaoBancaria(MovimentacaoBancaria movimentacaoBancaria) {
		this.movimentacaoBancaria = movimentacaoBancaria;
	}

	public MovimentacaoBancaria findBySalario(LancamentoSalario salario) {
		return getRepository().findBySalario(salario);
	}
	
	/**
	 * Changes the status on the passed object itself before saving, so the caller's instance also
	 * shows CANCELAMENTO afterwards.
	 */
	public void cancelarMovimentacao(MovimentacaoBancaria cancelar) {
		cancelar.setStatus(StatusMovimentoEnum.CANCELAMENTO);
		getRepository().saveOrUpdate(cancelar);
	}
	
	/**
	 * A null origin makes the call do nothing. Example: an origin whose isNotaFiscalEntrada is
	 * true yields a reversal of type "C" with origin ESTORNO_NOTA_COMPRA; any other origin yields
	 * "D" with ESTORNO_RECEBIMENTO_CONTA.
	 */
	public void gerarEstornoContaReceber(MovimentacaoBancaria movimentacaoOrigem, String motivo, 
			BigDecimal valor, ContaPagarReceber conta, ContasAgrupadas contaAgrupada) {
		if(movimentacaoOrigem == null) {
			return;
		}

		MovimentacaoBancaria movimento = new MovimentacaoBancaria();
		movimento.setConta(movimentacaoOrigem.getConta());
		movimento.setContaPagarReceber(conta);
		movimento.setContaAgrupada(contaAgrupada);
		// The duplicate note is copied only when the account carries one, and the account itself
		// may be null.
		if (conta != null && conta.getDuplicataNota() != null) {
			movimento.setDuplicataNota(conta.getDuplicataNota());
		}
		// Each cheque reference is copied only when the origin has it; otherwise the new movement
		// keeps its default for that field.
		if (movimentacaoOrigem.getCheque() != null) {
			movimento.setCheque(movimentacaoOrigem.getCheque());
		}
		if (movimentacaoOrigem.getChequeDevolvido() != null) {
			movimento.setChequeDevolvido(movimentacaoOrigem.getChequeDevolvido());
		}
		if (movimentacaoOrigem.getChequeRecebido() != null) {
			movimento.setChequeRecebido(movimentacaoOrigem.getChequeRecebido());
		}
		if(movimentacaoOrigem.isNotaFiscalEntrada()) {
			movimento.setTipoMovimentacao("C");
			movimento.setOrigem(OrigemMovimentacaoBancariaEnum.ESTORNO_NOTA_COMPRA);
		}
		else {
			movimento.setTipoMovimentacao("D");
			movimento.setOrigem(OrigemMovimentacaoBancariaEnum.ESTORNO_RECEBIMENTO_CONTA);
		}
		movimento.setTipoPagamento(movimentacaoOrigem.getTipoPagamento());
		// The reversal is dated at the current moment, not on the origin's date.
		movimento.setDataMovimentacao(new Date());
		movimento.setClienteFornecedor(movimentacaoOrigem.getClienteFornecedor());
		movimento.setEmpresa(EmpresaHelper.getEmpresaLogada());
		movimento.setFormaPagamento(movimentacaoOrigem.getFormaPagamento());
		movimento.setMovimentacaoEstorno(movimentacaoOrigem);
		movimento.setObservacao(motivo);
		movimento.setStatus(StatusMovimentoEnum.ESTORNO);
		// The amount comes from the origin, not from the valor argument, which only reaches the
		// cash-side reversal below.
		movimento.setValor(movimentacaoOrigem.getValor());

		// Movements that came from a cash deposit also get a cash-side reversal through
		// MovimentacaoCaixaService, run before anything in this method is saved.
		if(movimentacaoOrigem.getOrigem() != null && 
				movimentacaoOrigem.getOrigem().equals(OrigemMovimentacaoBancariaEnum.DEPOSITO_CAIXA)) {
			MovimentacaoCaixaService caixa = new MovimentacaoCaixaService();
			caixa.gerarEstornoMovimentacaoBancaria(movimentacaoOrigem, motivo, valor);
		} 

		// Saving the reversal first means the forward link set on the origin next points to a
		// record that has already gone through saveOrUpdate.
		getRepository().saveOrUpdate(movimento);

		movimentacaoOrigem.setStatus(StatusMovimentoEnum.ESTORNO);
		movimentacaoOrigem.setMovimentacaoEstorno(movimento);
		getRepository().saveOrUpdate(movimentacaoOrigem);

		// The cheque is reversed last, after both movements have been saved.
		if(movimentacaoOrigem.getCheque() != null) {
			new ChequeService().estornaCheque(movimentacaoOrigem.getCheque());
		}
	}
	
	/**
	 * Performs the same reversal as gerarEstornoContaReceber, but it returns true on error instead
	 * of silently returning, and it requires an open cash register from UsuarioHelper. Example: a
	 * null origin with an open register returns true and shows no message. A closed register shows
	 * a warning and returns true whatever the origin is. Only an open register with a non-null
	 * origin builds and saves the reversal and returns false.
	 */
	public boolean gerarEstornoContaReceberMovimentacao(MovimentacaoBancaria movimentacaoOrigem, String motivo, 
			BigDecimal valor, ContaPagarReceber conta, ContasAgrupadas contaAgrupada) {
		boolean isErroExtorno = false;
		
		if(movimentacaoOrigem == null) {
			isErroExtorno = true;
		}

		// Created before the checks, but filled and saved only on the success branch.
		MovimentacaoBancaria movimento = new MovimentacaoBancaria();
		Caixa caixaAtual = UsuarioHelper.getCaixaUsuarioLogado();
		if(caixaAtual == null) {
			MessageHelper.openWarning("Seu caixa está fechado. Abra-o primeiro para depois realizar o extorno");
			isErroExtorno = true;
		} else if (movimentacaoOrigem != null) {
			movimento.setConta(movimentacaoOrigem.getConta());
			movimento.setContaPagarReceber(conta);
			movimento.setContaAgrupada(contaAgrupada);
			if (conta != null && conta.getDuplicataNota() != null) {
				movimento.setDuplicataNota(conta.getDuplicataNota());
			}
			if (movimentacaoOrigem.getCheque() != null) {
				movimento.setCheque(movimentacaoOrigem.getCheque());
			}
			if (movimentacaoOrigem.getChequeDevolvido() != null) {
				movimento.setChequeDevolvido(movimentacaoOrigem.getChequeDevolvido());
			}
			if (movimentacaoOrigem.getChequeRecebido() != null) {
				movimento.setChequeRecebido(movimentacaoOrigem.getChequeRecebido());
			}
			// Always "D" with ESTORNO_RECEBIMENTO_CONTA here, because this method has no
			// isNotaFiscalEntrada branch.
			movimento.setTipoMovimentacao("D");
			movimento.setTipoPagamento(movimentacaoOrigem.getTipoPagamento());
			movimento.setDataMovimentacao(new Date());
			movimento.setClienteFornecedor(movimentacaoOrigem.getClienteFornecedor());
			movimento.setEmpresa(EmpresaHelper.getEmpresaLogada());
			movimento.setFormaPagamento(movimentacaoOrigem.getFormaPagamento());
			movimento.setMovimentacaoEstorno(movimentacaoOrigem);
			movimento.setObservacao(motivo);
			movimento.setOrigem(OrigemMovimentacaoBancariaEnum.ESTORNO_RECEBIMENTO_CONTA);
			movimento.setStatus(StatusMovimentoEnum.ESTORNO);
			movimento.setValor(movimentacaoOrigem.getValor());

			if(movimentacaoOrigem.getOrigem() != null && 
					movimentacaoOrigem.getOrigem().equals(OrigemMovimentacaoBancariaEnum.DEPOSITO_CAIXA)) {
				MovimentacaoCaixaService caixa = new MovimentacaoCaixaService();
				caixa.gerarEstornoMovimentacaoBancaria(movimentacaoOrigem, motivo, valor);
			} 

			getRepository().saveOrUpdate(movimento);

			movimentacaoOrigem.setStatus(StatusMovimentoEnum.ESTORNO);
			movimentacaoOrigem.setMovimentacaoEstorno(movimento);
			getRepository().saveOrUpdate(movimentacaoOrigem);

			if(movimentacaoOrigem.getCheque() != null) {
				new ChequeService().estornaCheque(movimentacaoOrigem.getCheque());
			}
		}
		
		return isErroExtorno;
	}
	
	/**
	 * Works like the receivable reversal but for payments. A null origin does nothing, the entry
	 * is always type "C" with origin ESTORNO_PAGAMENTO_CONTA, and no cash-side reversal is made,
	 * even for DEPOSITO_CAIXA origins.
	 */
	public void gerarEstornoContaPagar(MovimentacaoBancaria movimentacaoOrigem, String motivo, 
			BigDecimal valor, ContaPagarReceber conta, ContasAgrupadas contaAgrupada) {
		if(movimentacaoOrigem == null) {
			return;
		}
		
		MovimentacaoBancaria movimento = new MovimentacaoBancaria();
		movimento.setConta(movimentacaoOrigem.getConta());
		movimento.setContaPagarReceber(conta);
		movimento.setContaAgrupada(contaAgrupada);
		if (conta != null && conta.getDuplicataNota() != null) {
			movimento.setDuplicataNota(conta.getDuplicataNota());
		}
		if (movimentacaoOrigem.getCheque() != null) {
			movimento.setCheque(movimentacaoOrigem.getCheque());
		}
		if (movimentacaoOrigem.getChequeDevolvido() != null) {
			movimento.setChequeDevolvido(movimentacaoOrigem.getChequeDevolvido());
		}
		if (movimentacaoOrigem.getChequeRecebido() != null) {
			movimento.setChequeRecebido(movimentacaoOrigem.getChequeRecebido());
		}
		movimento.setTipoMovimentacao("C");
		movimento.setTipoPagamento(movimentacaoOrigem.getTipoPagamento());
		movimento.setDataMovimentacao(new Date());
		movimento.setClienteFornecedor(movimentacaoOrigem.getClienteFornecedor());
		movimento.setEmpresa(EmpresaHelper.getEmpresaLogada());
		movimento.setFormaPagamento(movimentacaoOrigem.getFormaPagamento());
		movimento.setMovimentacaoEstorno(movimentacaoOrigem);
		movimento.setObservacao(motivo);
		movimento.setOrigem(OrigemMovimentacaoBancariaEnum.ESTORNO_PAGAMENTO_CONTA);
		movimento.setStatus(StatusMovimentoEnum.ESTORNO);
		movimento.setValor(movimentacaoOrigem.getValor());
		
		// Uses the same save order as the receivable case: the reversal first, then the updated
		// origin, then the cheque.
		getRepository().saveOrUpdate(movimento);

		movimentacaoOrigem.setStatus(StatusMovimentoEnum.ESTORNO);
		movimentacaoOrigem.setMovimentacaoEstorno(movimento);
		getRepository().saveOrUpdate(movimentacaoOrigem);

		if(movimentacaoOrigem.getCheque() != null) {
			new ChequeService().estornaCheque(movimentacaoOrigem.getCheque());
		}
	}
	
	/**
	 * Passes every filter unchanged to a single repository query and, unlike
	 * findMovimentacaoBancariaEmpresa, adds no company.
	 */
	public List<MovimentacaoBancaria> findAllOptimized(Date dataInicial, Date dataFinal, Conta conta, 
			boolean ocultarCancelamentos, boolean ocultarEstornos, 
			List<FormaPagamentoEnum> listFormaPagamento, String tipo, boolean canceladas, boolean estornadas) {
		
		return getRepository().findAllOptimized(dataInicial, dataFinal, conta, ocultarCancelamentos, ocultarEstornos, listFormaPagamento, tipo, canceladas, estornadas);
	}
}
