/*
 * Manages salary postings and the money they move. calculaValorLiquidoSalario prices a posting,
 * and gerarContaPagarReceberBySalario turns it into a single, already-paid payable.
 * gerarMovimentacaoCaixaBancaria pays it out, either as a cash-register movement or as a bank
 * debit, depending on the account. gerarEstornoSalario undoes these steps in turn and then deletes
 * the posting. The no-argument saveOrUpdate and delete, isDirty, isLiberadaEdicao and the
 * payable's write-off account use the posting held in lancamentoSalario; the other methods take it
 * as an argument.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.aplicacao.commands.relatorios.ShowSalarioCommand;
import br.com.velvonor.ecf.aplicacao.helpers.CaixaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.ContaPagarReceberViewModel;
import br.com.velvonor.ecf.dominio.modelo.caixa.MovimentacaoCaixa;
import br.com.velvonor.ecf.dominio.modelo.conta.Conta;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContaPagarReceber;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.PagarReceberEnum;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.historico.HistoricoContaPagarReceber;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.historico.TipoAlteracaoContaPagarReceberEnum;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.movimentacaoBancaria.MovimentacaoBancaria;
import br.com.velvonor.ecf.dominio.modelo.movimentacaoBancaria.OrigemMovimentacaoBancariaEnum;
import br.com.velvonor.ecf.dominio.modelo.pedido.Status;
import br.com.velvonor.ecf.dominio.modelo.salario.LancamentoSalario;
import br.com.velvonor.ecf.dominio.modelo.salario.LancamentoSalarioRepository;
import br.com.velvonor.ecf.dominio.modelo.vale.Vale;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionException;

public class LancamentoSalarioService extends VelvonorService<LancamentoSalario> {
	private static Logger log = Logger.getLogger(LancamentoSalarioService.class);
	/**
	 * Each instance builds its own helper services. The cash and bank ones also look up existing
	 * movements by salary, so a repeated payout is skipped and a reversal can find what to undo.
	 */
	private MovimentacaoCaixaService movCaixaService = new MovimentacaoCaixaService(); 
	private MovimentacaoBancariaService movBancariaService = new MovimentacaoBancariaService();
	private ValeService valeService = new ValeService();
	private ContaPagarReceberService contaPagarReceberService = new ContaPagarReceberService();
	private LancamentoSalario lancamentoSalario;

	@Override
	protected LancamentoSalarioRepository getRepository() {
		return getInjector().getInstance(LancamentoSalarioRepository.class);
	}

	public void saveOrUpdate() {
		getRepository().saveOrUpdate(lancamentoSalario);
	}
	
	public void saveOrUpdate(LancamentoSalario salario){
		getRepository().saveOrUpdate(salario);
	}

	public void delete() {
		getRepository().delete(lancamentoSalario);
	}
	
	public void delete(LancamentoSalario salario) {
		getRepository().delete(salario);
	}

	public LancamentoSalario find(Long id) {
		return getRepository().find(id);
	}

	public List<LancamentoSalario> findAll() {
		return getRepository().findAll();
	}

	public List<LancamentoSalario> findAllSalarioFuncionario(Funcionario funcionario, String competencia) {
		return getRepository().findAllSalarioFuncionario(funcionario, competencia);
	}

	public List<LancamentoSalario> findAllSalarioCompetencia(String competencia) {
		return getRepository().findAllSalarioCompetencia(competencia);
	}

	public LancamentoSalario getLancamentoSalario() {
		return lancamentoSalario;
	}

	public void setLancamentoSalario(LancamentoSalario lancamentoSalario) {
		this.lancamentoSalario = lancamentoSalario;
	}

	/**
	 * Método para validar se o valor dos vales é inferior ao valor do salário.
	 */
	public boolean validarLimiteValeSalario(LancamentoSalario salario) {
		BigDecimal valorSalario = salario.getValor();
		BigDecimal valorVales = BigDecimal.ZERO;

		for (Vale vale : salario.getValesSalario()) {
			valorVales = valorVales.add(vale.getValor());
		}

		// The total must be strictly below the salary. With a salary of 1000, vales of 400 and 600
		// total 1000 and return false. With no vales the total is 0, so any positive salary
		// returns true.
		if (valorVales.compareTo(valorSalario) < 0)
			return true;
		else
			return false;

	}

	/**
	 * Método para gerar a conta pagar/receber do lançamento do salario.
	 */
	public void gerarContaPagarReceberBySalario(LancamentoSalario salario) {
		try {
			ContaPagarReceber contaSalario = null;

			contaSalario = new ContaPagarReceber();
			contaSalario.setDataVencimento(new Date());
			// The write-off account is read from the held lancamentoSalario, not from the
			// argument, so setLancamentoSalario must have been called; otherwise the exception is
			// caught below.
			contaSalario.setContaBaixa(lancamentoSalario.getConta());
			// Due and paid on the same day, today, with value and paid value both set to the net
			// salary, so the payable is created already settled as one installment.
			contaSalario.setDataPagamento(contaSalario.getDataVencimento());
			contaSalario.setDescricaoConta("Pagamento de salário, Funcionário: " + salario.getFuncionario().getCodigoNome() + ", " + "Salário n°" + salario.getId());
			contaSalario.setObservacao("Pagamento de salário, Funcionário: "+ salario.getFuncionario().getCodigoNome() + ", " + "Salário n°" + salario.getId());
			contaSalario.setEmpresa(EmpresaHelper.getEmpresaLogada());        
			contaSalario.setNatureza(salario.getNatureza());
			contaSalario.setOrigem(new OrigemService().findByDescricao("Outros".toString()));
			contaSalario.setGrupoDespesaReceita(salario.getGrupo());
			contaSalario.setTipo(PagarReceberEnum.PAGAR);
			contaSalario.setValor(salario.getValorLiquido());
			contaSalario.setValorPago(salario.getValorLiquido());
			contaSalario.setNumeroDocumento(new ContaPagarReceberViewModel().getProximoNumDocumento());
			contaSalario.setSalario(salario);
			contaSalario.setNrParcela(1);
			
			HistoricoContaPagarReceber historico = new HistoricoContaPagarReceber(contaSalario, TipoAlteracaoContaPagarReceberEnum.CONTA_CRIADA);
			historico.setDescricao(String.format("Lançamento de conta oriunda de %s", contaSalario.getObservacao()));
			contaSalario.addHistorico(historico);

			// Nothing is persisted here; the payable is only linked to the salary object in
			// memory.
			salario.setContaPagarReceber(contaSalario);
		} catch (Exception e) {
			// Failures are shown to the user and swallowed, so the caller sees no exception. If
			// the failure happened before the link above, the salary keeps its previous payable.
			NotifierHelper.notifyErro("Ocorreu um erro", "Erro ao gerar contas pagar/receber do salário!", e);
		}
	}

	public void gerarMovimentacaoCaixaBancaria(Conta conta, LancamentoSalario lancamentoSalario) {
		final String MOTIVO_LANCAMENTO = "Lançamento de salário, funcionário: ";
		MovimentacaoBancaria mov;

		// A cash-register account pays through a cash movement and any other account through a
		// bank debit. Both branches first look for a movement already tied to this salary, so a
		// repeat call adds no second one.
		if (CaixaHelper.isContaCaixa(conta)) {
			MovimentacaoCaixa mov2 = movCaixaService.findBySalario(lancamentoSalario);
			if (mov2 == null) {
				// Posted as an outgoing movement on the logged-in user's register, tied to both
				// the salary and its payable, with the employee and competence in the reason text.
				movCaixaService.gerarValeSalario("SL", lancamentoSalario.getValorLiquido(), MOTIVO_LANCAMENTO
						+ lancamentoSalario.getFuncionario().getCodigoNome() + ", Competência: " + lancamentoSalario.getCompetencia(), MovimentacaoCaixa.TIPOMOVIMENTACAOSAIDA, null, lancamentoSalario,
						UsuarioHelper.getCaixaUsuarioLogado(), lancamentoSalario.getContaPagarReceber());
			}
		} else {
			mov = movBancariaService.findBySalario(lancamentoSalario);
			if (mov == null) {
				MovimentacaoBancaria movimentacaoBancaria = new MovimentacaoBancaria();
				movimentacaoBancaria.setDataMovimentacao(new Date());
				movimentacaoBancaria.setObservacao(lancamentoSalario.getObservacoes());
				movimentacaoBancaria.setOrigem(OrigemMovimentacaoBancariaEnum.PAGAMENTO_SALARIOS);
				// A debit for the net salary, linked to the salary and its payable so that
				// gerarEstornoSalario can find it later through findBySalario.
				movimentacaoBancaria.setTipoMovimentacao("D");
				movimentacaoBancaria.setTipoPagamento(2);
				movimentacaoBancaria.setConta(conta);
				movimentacaoBancaria.setEmpresa(EmpresaHelper.getEmpresaLogada());
				movimentacaoBancaria.setValor(lancamentoSalario.getValorLiquido());
				movimentacaoBancaria.setLancamentoSalario(lancamentoSalario);
				movimentacaoBancaria.setContaPagarReceber(lancamentoSalario.getContaPagarReceber());
				// The bank service saves the model it holds, so the movement has to be set on it
				// before salvar.
				movBancariaService.setMovimentacaoBancaria(movimentacaoBancaria);
				movBancariaService.salvar();
			}
		}
	}

	@Override
	public boolean isDirty() {
		return isDirtyObject(this.lancamentoSalario);
	}
	
	/**
	 * Returns the salary minus vales, descontos and INSS, plus vencimentos and bonificação. It
	 * returns null, after notifying the user, when the vales exceed the salary. novoValor
	 * overrides a vale's stored value by its id. Example: salary 2000, vales 300 and 200,
	 * descontos 100, INSS 150 and vencimentos 50 give 2000 - 750 + 50 = 1300.
	 */
	public BigDecimal calculaValorLiquidoSalario(LancamentoSalario lancamentoSalario, Vale novoVale, Map<Long, BigDecimal> novoValor, boolean isEditarValor) {
		BigDecimal totalDescontos = BigDecimal.ZERO;
		BigDecimal totalAcrescimos = BigDecimal.ZERO;
		BigDecimal valor;
		
		for (Vale vale : lancamentoSalario.getValesSalario()) {
			valor = novoValor.getOrDefault(vale.getId(), vale.getValor());
			
			// Only the vales summed so far are tested, before the other discounts are added. For a
			// salary of 1000 with vales of 600 and 500, the check fails on the second vale, since
			// 1100 exceeds 1000; vales totalling exactly the salary pass.
			if (totalDescontos.add(valor).compareTo(lancamentoSalario.getValor()) > 0)
			{
				if (lancamentoSalario.getValesSalario().size() == 1)
					NotifierHelper.notifyErro("Ocorreu um erro", "Valor do vale maior que o salário, verifique!");
				else
					NotifierHelper.notifyErro("Ocorreu um erro", "Valor somado dos vales maior que o salário, verifique!");
				
				return null;
			}
			
			// An edited vale value comes in through novoValor, so every vale is summed whether or not
			// isEditarValor is set.
			totalDescontos = totalDescontos.add(valor);
		}
		
		// A null field counts as zero, since each is added only when set.
		if (lancamentoSalario.getValorDescontos() != null)
			totalDescontos = totalDescontos.add(lancamentoSalario.getValorDescontos());
	
		if (lancamentoSalario.getValorVencimentos() != null)
			totalAcrescimos = totalAcrescimos.add(lancamentoSalario.getValorVencimentos());
		
		if (lancamentoSalario.getValorInss() != null)
			totalDescontos = totalDescontos.add(lancamentoSalario.getValorInss());
	
		if (lancamentoSalario.getValor() != null && lancamentoSalario.getValorBonificacao() != null)
			totalAcrescimos = totalAcrescimos.add(lancamentoSalario.getValorBonificacao());
		
		return lancamentoSalario.getValor().subtract(totalDescontos).add(totalAcrescimos);
	}

	/**
	 * Returns true when the reversal finishes, or notifies the user and returns false on any
	 * exception. The order is: undo the payout, reopen the vales, cancel and unlink the payable,
	 * then delete the posting.
	 */
	public boolean gerarEstornoSalario(LancamentoSalario salario) {
		try {
			if (CaixaHelper.isContaCaixa(salario.getConta())) {
				// A cash payout is reversed by an estorno movement for the original amount rather
				// than deleted. A bank payout, below, is deleted outright, and only when one is
				// found.
				MovimentacaoCaixa movCaixaBySalario = movCaixaService.findBySalario(salario);
				
				MovimentacaoCaixaService caixaService = new MovimentacaoCaixaService();
				caixaService.gerarEstornoValeSalario(movCaixaBySalario, "Cancelamento de lançamento de salário Nº" + salario.getId() + ". Funcionário: " + salario.getFuncionario().getNome(),
						movCaixaBySalario.getValor(), null, salario);
				
				log.info("Movimentação de caixa estornada com sucesso!");
			} else {
				MovimentacaoBancaria movBancariaBySalario = movBancariaService.findBySalario(salario);
				if (movBancariaBySalario != null) {
					movBancariaService.deletar(movBancariaBySalario);
				}
				
				log.info("Movimentação bancaria deletada com sucesso!");
			}

			// Atualiza os vales do funcionário
			if (!salario.getValesSalario().isEmpty()) {
				// Each vale goes back to ABERTO and loses its link to the salary, so it is open
				// again and no longer tied to the posting being deleted.
				for (Vale vale : salario.getValesSalario()) {
					vale.setStatus(Status.ABERTO);
					vale.setLancamentoSalario(null);
					valeService.saveOrUpdate(vale);
					log.info("Vale n°" + vale.getId() + " desvinculado do salário.");
				}
			}

			// Desvincula a conta pagar/receber do lançamento de salário
			ContaPagarReceber conta = contaPagarReceberService.findContaSalario(salario);
			// The payable is kept but marked cancelled, with a CANCELAMENTO history entry. Both
			// sides of the link are cleared, and the salary is saved before the delete below.
			if (conta != null) {
				conta.setSalario(null);
				conta.setCancelada(true);
				
				HistoricoContaPagarReceber historico = new HistoricoContaPagarReceber(conta, TipoAlteracaoContaPagarReceberEnum.CANCELAMENTO);
				historico.setDescricao("Conta cancelada pois foi estornado o lançamento de salário");
				conta.addHistorico(historico);
				
				contaPagarReceberService.salvar(conta);
				
				salario.setContaPagarReceber(null);
				this.saveOrUpdate(salario);
				log.info("Conta pagar/receber deletada com sucesso!");
			}

			// Deleted last, after everything that pointed to it has been cleared or reversed.
			this.delete(salario);
			log.info("Salário deletado com sucesso!");
			return true;
		} catch (Exception e) {
			log.info(new StringBuilder("Erro ao realizar o estorno do salário! ").append(e.getMessage()).toString());
			NotifierHelper.notifyErro("Ocorreu um erro", "Erro ao realizar a exclusão do salário! ", e);
		}
		
		return false;
	}

	public void imprimirRelatorio(LancamentoSalario salario) {
		try{
			ShowSalarioCommand command = new ShowSalarioCommand(salario);
			// The command runs with a null event. An ExecutionException is only logged, so the
			// caller is not told that printing failed.
			command.execute(null);
		} catch (ExecutionException e) {
			log.error(e);
		}
	}

	/**
	 * Editing is allowed only while the held posting has never been saved, that is, while its id
	 * is still null. setLancamentoSalario must have been called first.
	 */
	public boolean isLiberadaEdicao() {
		if (this.lancamentoSalario.getId() == null)
			return true;
		
		return false;
	}
	
}
