/*
 * Service for Vale records that keeps one current Vale for the no-argument saveOrUpdate, delete
 * and isDirty calls, and passes queries to a ValeRepository taken from the injector.
 * gerarMovimentacaoAndContaByVale opens a Vale: it creates a PAGAR ContaPagarReceber and then a
 * cash or bank movement, depending on the Conta passed. gerarMovimentacaoAndContaByAcertoVale
 * closes a Vale with a RECEBER account and, for cash accounts, an entry movement. validaParametros
 * checks that the logged company's preferences hold the values both generators read.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.aplicacao.helpers.CaixaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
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
import br.com.velvonor.ecf.dominio.modelo.preferencia.Preferencia;
import br.com.velvonor.ecf.dominio.modelo.vale.Vale;
import br.com.velvonor.ecf.dominio.modelo.vale.ValeRepository;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

@SuppressWarnings("serial")
public class ValeService extends VelvonorService<Vale> {
	
	/**
	 * Current Vale used by saveOrUpdate(), delete() and isDirty(); it stays null until setVale is
	 * called.
	 */
	private Vale vale;

	@Override
	protected ValeRepository getRepository() {
		// The repository is looked up from the injector on every call and is not cached here.
		return getInjector().getInstance(ValeRepository.class);
	}
	
	public void saveOrUpdate() {
		getRepository().saveOrUpdate(vale);		
	}
	
	public void saveOrUpdate(Vale vale) {
		getRepository().saveOrUpdate(vale);		
	}
	
	public void delete() {
		getRepository().delete(vale);
	}
	
	public Vale find(Long id) {
		return getRepository().find(id);
	}
	
	public List<Vale> findAll() {
		return getRepository().findAll();
	}
	
	public List<Vale> findAllValesPeriodo(Date dtInicial, Date dtFinal) {
		return getRepository().findAllValesPeriodo(dtInicial, dtFinal);
	}
	
	public List<Vale> findAllValesStatus(Status status) {
		return getRepository().findAllValesStatus(status);
	}
	
	public List<Vale> findAllValesStatusFuncionario(Status status, Funcionario funcionario) {
		return getRepository().findAllValesStatusFuncionario(status, funcionario);
	}	
	
	public List<Vale> findAllValeFuncionarioByStatus(Funcionario funcionario, String competencia, Status status) {
		return getRepository().findAllValeFuncionarioByStatus(funcionario, competencia, status);
	}
	
	public Vale getVale() {
		return vale;
	}
	
	public void setVale(Vale vale) {
		this.vale = vale;
	}
	
	@Override
	public boolean isDirty() {
		return isDirtyObject(vale);
	}
	
	/**
	 * Adds the valor of every ABERTO Vale of the employee, so 50.00 and 30.00 give 80.00. With no
	 * open Vale the result is BigDecimal.ZERO, and a null valor would make add throw.
	 */
	public BigDecimal getValorTotalValesPendente(Funcionario funcionario) {
		BigDecimal total = BigDecimal.ZERO;
		List<Vale> valesFuncionario = findAllValesStatusFuncionario(Status.ABERTO, funcionario);
		for (Vale vale : valesFuncionario)
			total = total.add(vale.getValor());
		
		return total;
	}
	
	public void gerarMovimentacaoAndContaByVale(Vale vale, Conta conta) {
		MovimentacaoCaixaService movimentacaoCaixaService = new MovimentacaoCaixaService();
		MovimentacaoBancariaService serviceMovBancaria = new MovimentacaoBancariaService();
		ContaPagarReceberService contaPagarReceberService = new ContaPagarReceberService();
		ContaPagarReceber contaVale = null;
		Preferencia prefs = PreferenciaHelper.getPreferenciaEmpresaLogada();
		
		// A ContaPagarReceber is built only when none is linked to this Vale yet, so calling again
		// does not create a second one. In the else branch contaVale stays null, and that null is
		// what the movements below receive.
		if (contaPagarReceberService.findAllVale(vale).isEmpty()) {
			vale.setStatus(Status.ABERTO);
			// The Vale is saved before its id is read into the description and observation texts
			// below.
			saveOrUpdate(vale);
			contaVale = new ContaPagarReceber();
			contaVale.setDataVencimento(vale.getDataVale());
			contaVale.setContaBaixa(conta);
			contaVale.setDataPagamento(vale.getDataVale());
			contaVale.setDescricaoConta("Pagamento de vale, Funcionário: " + vale.getFuncionario().getCodigoNome() + ", Vale n°" + vale.getId());
			contaVale.setObservacao("Pagamento de vale, Funcionário: " + vale.getFuncionario().getCodigoNome() + ", Vale n°" + vale.getId());
			contaVale.setEmpresa(EmpresaHelper.getEmpresaLogada());
			contaVale.setNatureza(prefs.getNaturezaPadraoValeFuncionario());
			contaVale.setOrigem(new OrigemService().findByDescricao("Outros".toString()));
			contaVale.setGrupoDespesaReceita(prefs.getGrupoPadraoValeFuncionario());
			contaVale.setTipo(PagarReceberEnum.PAGAR);
			contaVale.setValor(vale.getValor());
			contaVale.setValorPago(vale.getValor());
			// The document number comes from a new view model each time it is needed.
			contaVale.setNumeroDocumento(new ContaPagarReceberViewModel().getProximoNumDocumento());
			contaVale.setVale(vale);
			contaVale.setNrParcela(1);
			
			// Each new account starts with a CONTA_CRIADA history entry whose text repeats the
			// account description.
			HistoricoContaPagarReceber historico = new HistoricoContaPagarReceber(contaVale, TipoAlteracaoContaPagarReceberEnum.CONTA_CRIADA);
			historico.setDescricao(new StringBuilder("Lançamento de conta oriunda de ").append(contaVale.getDescricaoConta()).toString());
			contaVale.addHistorico(historico);
			
			// The link to the new account is persisted by the final saveOrUpdate at the end of the
			// method.
			vale.setContaPagarReceber(contaVale);
		} else {
			vale.setStatus(Status.ABERTO);
			saveOrUpdate(vale);
		}

		// A null conta creates no movement at all. A cash account gets a cash movement, and any
		// other account gets a bank movement.
		if ((conta != null) && (CaixaHelper.isContaCaixa(conta))) {
			List<MovimentacaoCaixa> mov = movimentacaoCaixaService.findByVale(vale);
			// The cash exit is generated only when no cash movement exists for this Vale, so
			// repeated calls do not add another.
			if (mov.isEmpty())
				movimentacaoCaixaService.gerarValeSalario("VA", vale.getValor(), "Movimentação referente ao pagamento do vale n°" + vale.getId() + " Funcionário: " + vale.getFuncionario().getCodigoNome(), MovimentacaoCaixa.TIPOMOVIMENTACAOSAIDA, vale,
						null, UsuarioHelper.getCaixaUsuarioLogado(), contaVale);
		} else if ((conta != null) && (!CaixaHelper.isContaCaixa(conta))) {
			// The bank branch has no existence check, so each call with a non-cash conta builds
			// and saves a new MovimentacaoBancaria.
			MovimentacaoBancaria movimentacaoBancaria = new MovimentacaoBancaria();
			movimentacaoBancaria.setObservacao("Movimentação referente ao pagamento do vale n°" + vale.getId() + " Funcionário: " + vale.getFuncionario().getCodigoNome());
			movimentacaoBancaria.setOrigem(OrigemMovimentacaoBancariaEnum.PAGAMENTO_CONTA);
			movimentacaoBancaria.setTipoMovimentacao("D");
			movimentacaoBancaria.setTipoPagamento(1);
			movimentacaoBancaria.setConta(conta);
			movimentacaoBancaria.setEmpresa(EmpresaHelper.getEmpresaLogada());
			movimentacaoBancaria.setValor(vale.getValor());
			movimentacaoBancaria.setDataMovimentacao(vale.getDataVale());
			movimentacaoBancaria.setVale(vale);
			// This is null when the Vale already had an account before this call.
			movimentacaoBancaria.setContaPagarReceber(contaVale);
			serviceMovBancaria.setMovimentacaoBancaria(movimentacaoBancaria);
			serviceMovBancaria.salvar();
		}
		// This second save stores the account link and status set above.
		saveOrUpdate(vale);
	}
	
	/**
	 * Closes the Vale: it always marks it FECHADO and creates a new RECEBER account dated
	 * dtAcerto, using the Vale's own getContaVale() as the account it is settled against. No
	 * existing-account check is made here, so each call creates another account. A cash entry
	 * movement is generated only for a cash account, and no bank movement is made in this method.
	 */
	public void gerarMovimentacaoAndContaByAcertoVale(Vale vale, Date dtAcerto) {
		MovimentacaoCaixaService movimentacaoCaixaService = new MovimentacaoCaixaService();
		new MovimentacaoBancariaService();
		Conta conta = vale.getContaVale();
		ContaPagarReceber contaVale = null;
		Preferencia prefs = PreferenciaHelper.getPreferenciaEmpresaLogada();
		
		vale.setStatus(Status.FECHADO);
		saveOrUpdate(vale);
		contaVale = new ContaPagarReceber();
		contaVale.setDataVencimento(dtAcerto);
		contaVale.setContaBaixa(conta);
		contaVale.setDataPagamento(dtAcerto);
		contaVale.setDescricaoConta("Acerto de vale, Funcionário: " + vale.getFuncionario().getCodigoNome() + ", Vale n°" + vale.getId());
		contaVale.setObservacao("Acerto de vale, Funcionário: " + vale.getFuncionario().getCodigoNome() + ", Vale n°" + vale.getId());
		contaVale.setEmpresa(EmpresaHelper.getEmpresaLogada());
		contaVale.setNatureza(prefs.getNaturezaPadraoValeFuncionario());
		contaVale.setOrigem(new OrigemService().findByDescricao("Outros".toString()));
		contaVale.setGrupoDespesaReceita(prefs.getGrupoPadraoValeFuncionario());
		contaVale.setTipo(PagarReceberEnum.RECEBER);
		contaVale.setValor(vale.getValor());
		contaVale.setValorPago(vale.getValor());
		contaVale.setNumeroDocumento(new ContaPagarReceberViewModel().getProximoNumDocumento());
		contaVale.setVale(vale);
		contaVale.setNrParcela(1);
		
		HistoricoContaPagarReceber historico = new HistoricoContaPagarReceber(contaVale, TipoAlteracaoContaPagarReceberEnum.CONTA_CRIADA);
		historico.setDescricao(new StringBuilder("Lançamento de conta oriunda de ").append(contaVale.getDescricaoConta()).toString());
		contaVale.addHistorico(historico);
		
		// The link is persisted by the saveOrUpdate at the end, after the optional cash movement.
		vale.setContaPagarReceber(contaVale);

		if ((conta != null) && (CaixaHelper.isContaCaixa(conta)))
			movimentacaoCaixaService.gerarValeSalario("VA", vale.getValor(), "Movimentação oriunda ao acerto do vale n°" + vale.getId() + " Funcionário: " + vale.getFuncionario().getCodigoNome(), MovimentacaoCaixa.TIPOMOVIMENTACAOENTRADA, vale, null,
					UsuarioHelper.getCaixaUsuarioLogado(), contaVale);
		saveOrUpdate(vale);
	}
	
	/**
	 * Checks the three preferences the generators use and collects one line for each missing value
	 * into a single warning. For example, if natureza and grupo are missing, msg gets two lines,
	 * one warning is shown and false is returned. If all three are set, msg stays empty, no
	 * warning is shown and true is returned.
	 */
	public boolean validaParametros() {
		Preferencia prefs = PreferenciaHelper.getPreferenciaEmpresaLogada();
		String msg = "";
		boolean retorno = true;
		if (prefs.getContaPadraoValeFuncioanrio() == null) {
			msg += "\n- Conta de baixa do vale não foi informada.";
			retorno = false;
		}
		if (prefs.getNaturezaPadraoValeFuncionario() == null) {
			msg += "\n- Natureza não foi informada.";
			retorno = false;
		}
		if (prefs.getGrupoPadraoValeFuncionario() == null) {
			msg += "\n- Grupo Receita/Despesa não foi informada. ";
			retorno = false;
		}
		if (!StringUtils.isEmpty(msg))
			NotifierHelper.notifyWarn("Atenção!", "Verifique os parâmetros de empresa: " + msg);

		return retorno;
	} 
}
