/*
 * Serves as the application-layer entry point for accounts payable and receivable. Most methods
 * pass straight through to a ContaPagarReceberRepository resolved from the injector, and many add
 * the company returned by EmpresaHelper.getEmpresaLogada() as a scope. A working list held in the
 * instance backs the no-argument salvar(), excluir() and isDirty(), so it has to be set with
 * setContaPagarReceber first. Beyond delegation, the class merges two receipt-number sources to
 * pick the next receipt number and computes interest and penalty for overdue accounts from company
 * preferences. It also checks a selection of accounts before opening a statement report, and
 * builds and saves one bank movement for a single or grouped account.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.aplicacao.commands.relatorios.ShowRelatorioExtratoCommand;
import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.auxServico.AuxiliarServico;
import br.com.velvonor.ecf.dominio.modelo.caixa.MovimentacaoCaixa;
import br.com.velvonor.ecf.dominio.modelo.cfe.CupomFiscal;
import br.com.velvonor.ecf.dominio.modelo.cheque.Cheque;
import br.com.velvonor.ecf.dominio.modelo.chequeRecebido.ChequeRecebido;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.MovimentacaoCreditoEntrada;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.ContaGourmet;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.FormaPagamentoContaGourmet;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContaPagarReceber;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContaPagarReceberRepository;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContasAgrupadas;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.IContaProvisionada;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.PagarReceberEnum;
import br.com.velvonor.ecf.dominio.modelo.cte.Cte;
import br.com.velvonor.ecf.dominio.modelo.devolucaoProduto.DevolucaoTrocaProduto;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.maquinaCartao.MaquinaCartao;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.AuxiliarVenda;
import br.com.velvonor.ecf.dominio.modelo.movimentacaoBancaria.MovimentacaoBancaria;
import br.com.velvonor.ecf.dominio.modelo.movimentacaoBancaria.OrigemMovimentacaoBancariaEnum;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.NotaFiscalConsumidor;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.duplicata.DuplicataNota;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfse.modal.NotaFiscalServico;
import br.com.velvonor.ecf.dominio.modelo.notaFiscalCompra.NotaFiscalEntrada;
import br.com.velvonor.ecf.dominio.modelo.ordemServico.OrdemServico;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;
import br.com.velvonor.ecf.dominio.modelo.pedido.FormaPagamentoPedido;
import br.com.velvonor.ecf.dominio.modelo.salario.LancamentoSalario;
import br.com.velvonor.ecf.dominio.modelo.vale.Vale;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import org.eclipse.core.commands.ExecutionException;

/**
 * Representa o serviço de uma conta a pagar e a receber.
 *
 */
public class ContaPagarReceberService extends VelvonorService<ContaPagarReceber> {

	/**
	 * Working list shared by salvar(), excluir() and isDirty(); it stays null until
	 * setContaPagarReceber is called. salvar() and excluir() iterate it directly, so it must be
	 * set before either is called, while isDirty() treats null as "not dirty".
	 */
	protected List<ContaPagarReceber> contaPagarReceber;
	
	public static final String STATUS_PROVISIONADA = "Provisionada";
	public static final String STATUS_BAIXADA = "Baixada";
	public static final String STATUS_BAIXADA_PARCIALMENTE = "Parcialmente Baixada";
	public static final String STATUS_NAO_PROVISIONADA = "Não Provisionada";
	
	/**
     * Salva todas as contas a pagar e a receber.
     */	
	public void salvar() {
		// Each account goes through saveOrUpdate on its own, so new and already stored accounts
		// take the same path within one loop.
		for (ContaPagarReceber conta : contaPagarReceber) {
			getRepository().saveOrUpdate(conta);
		}
	}
	
	/**
	 * Same per-item saveOrUpdate, but over a list supplied by the caller; the working list field
	 * is neither read nor changed.
	 */
	public void salvar(List<ContaPagarReceber> contas) {
		for (ContaPagarReceber conta : contas) {
			getRepository().saveOrUpdate(conta);
		}
	}

	public void salvar(ContaPagarReceber contaPagRec) {
		getRepository().saveOrUpdate(contaPagRec);
	}

	/**
     * Apaga todas as contas a pagar e a receber.
     */
	public void excluir() {
		// Deletes the working-list accounts one repository call at a time, unlike
		// excluirListaContas, which hands the whole list over in a single call.
		for (ContaPagarReceber conta : contaPagarReceber) {
			getRepository().delete(conta);
		}
	}
	
	public void excluirListaContas(List<ContaPagarReceber> contasPagReceb) {
		// The whole list goes to the repository in one call, which decides how the batch is
		// removed.
		getRepository().deleteListaContas(contasPagReceb);
	}
	
	public void excluir(ContaPagarReceber conta) {
		getRepository().delete(conta);
	}
	
	public void excluirContasMovs(List<ContaPagarReceber> contasPagReceb, List<MovimentacaoCaixa> movsCaixa, List<MovimentacaoBancaria> movsBancaria) {
		// Accounts, cash movements and bank movements are handed to one repository delete
		// together, so the related records are removed in the same operation rather than by
		// separate calls from here.
		getRepository().delete(contasPagReceb, movsCaixa, movsBancaria);
	}
	
	public void excluirContasMov(ContaPagarReceber contaPagReceb, MovimentacaoCaixa movCaixa, MovimentacaoBancaria movBancaria) {
		// Single-record form of excluirContasMovs: one account with its cash and bank movement
		// passed to the repository in one call.
		getRepository().delete(contaPagReceb, movCaixa, movBancaria);
	}
	
	/**
     * Retorna uma conta pelo código
     *
     * @param id
     * @return conta
     */
	public ContaPagarReceber find(Long id) {
		return getRepository().find(id);
	}

	/**
     * Retorna as contas a pagar e receber
     *
     * @return contas
     */
	public List<ContaPagarReceber> findContasEmpresa() {
		// The company is read from EmpresaHelper at call time, so the result follows whichever
		// company is logged in when the method runs; the other finders that pass
		// getEmpresaLogada() behave the same way.
		return getRepository().findContasEmpresa(EmpresaHelper.getEmpresaLogada());
	}
	
	/**
     * Retorna as contas a pagar e receber canceladas
     *
     * @return contas
     */
	@Deprecated
	public List<ContaPagarReceber> findContasCanceladasEmpresa() {
		return getRepository().findContasCanceladasEmpresa(EmpresaHelper.getEmpresaLogada());
	}
	
	/**
     * Retorna as contas a pagar e receber canceladas no período
     * 
     * @param dataInicial
     * @param dataFinal
     * @return contas
     */
	@Deprecated
	public List<ContaPagarReceber> findContasCanceladasPeriodoEmpresa(Date dataInicial, Date dataFinal) {
		return getRepository().findContasCanceladasPeriodoEmpresa(dataInicial, dataFinal, EmpresaHelper.getEmpresaLogada());
	}

	/**
     * Retorna as contas a pagar
     *
     * @return contas
     */
	public List<ContaPagarReceber> findContasAPagarEmpresa() {
		return getRepository().findContasAPagarEmpresa(EmpresaHelper.getEmpresaLogada());
	}
	
	/**
     * Retorna as contas a receber
     *
     * @return contas
     */	
	public List<ContaPagarReceber> findContasAReceberEmpresa() {
		return getRepository().findContasAReceberEmpresa(EmpresaHelper.getEmpresaLogada());
	}
	
	/**
     * Retorna as contas não pagas
     *
     * @param empresa
     * @return contas
     */
	public List<ContaPagarReceber> findContasEmpresaNaoPaga(Empresa empresa) {
		// Unlike the finders that read the logged-in company, this one queries for whatever
		// company the caller passes.
		return getRepository().findContasEmpresaNaoPaga(empresa);
	}
	
	/**
     * Retorna as contas pendentes por tipo
     *
     * @param tipo
     * @param cliente
     * @return contasPagarReceber
     */
	public List<ContaPagarReceber> findContasPendenteByTipo(PagarReceberEnum tipo, ClienteFornecedor cliente) {
		// Pending accounts are filtered by the given type and client/supplier, within the
		// logged-in company.
		return getRepository().findContasPendenteByTipo(EmpresaHelper.getEmpresaLogada(), tipo, cliente);
	}
	
	/**
     * Retorna as contas pendentes de recebimento do crediário
     *
     * @param tipo
     * @param cliente
     * @return contasPagarReceber
     */
	public List<ContaPagarReceber> findCrediarioPendente(PagarReceberEnum tipo, ClienteFornecedor cliente) {
		// Takes the same arguments as findContasPendenteByTipo but goes to the crediário-specific
		// repository query.
		return getRepository().findCrediarioPendente(EmpresaHelper.getEmpresaLogada(), tipo, cliente);
	}

	/**
     * Retorna as contas a vencer hoje
     *
     * @return contasPagarReceber
     */
	@Deprecated
	public List<ContaPagarReceber> findContasEmpresaVencidasHoje() {
		return getRepository().findContasEmpresaVencidasHoje(EmpresaHelper.getEmpresaLogada());
	}

	/**
     * Retorna as contas baixadas (concluídas)
     *
     * @param empresa
     * @return contas
     */
	@Deprecated
	public List<ContaPagarReceber> findContasEmpresaBaixadas(Empresa empresa) {
		return getRepository().findContasEmpresaBaixadas(empresa);
	}
	
	/**
     * Retorna as contas de uma duplicata da nota de entrada
     *
     * @param numeroNfe 
     * @param fornecedor
     * @param data
     * @return contasPagarReceber
     */
	public List<ContaPagarReceber> findContasDuplicataNotaEntrada(Long numeroNfe, ClienteFornecedor fornecedor, Date data) {
		// Matched by note number, supplier and date only; no company argument is added at this
		// layer.
		return getRepository().findContasDuplicataNotaEntrada(numeroNfe, fornecedor, data);
	}

	/**
     * Retorna as contas baixadas (concluídas) em um período específico
     * @param dataInicial
     * @param dataFinal
     * @param tipo - A pagar ou A receber
     * @return contas
     */
	@Deprecated
	public List<ContaPagarReceber> getContasBaixadasPeriodo(Date dataInicial, Date dataFinal, PagarReceberEnum tipo) {
		// No company is passed here, so any company filtering is left to the repository.
		return getRepository().getContasBaixadasPeriodo(dataInicial, dataFinal, tipo);
	}
	
	@Deprecated
	public List<ContaPagarReceber> getContasBaixadas(PagarReceberEnum tipo) {
		return getRepository().getContasBaixadas(tipo);
	}
	
	/**
     * Retorna as contas a baixar em um período com filtro
     *
     * @param dataInicial
     * @param dataFinal
     * @param filtro
     * @param cliente
     * @return contas
     */
	@Deprecated
	public List<ContaPagarReceber> getContasABaixarPeriodo(Date dataInicial, Date dataFinal, String filtro, ClienteFornecedor cliente) {
		return getRepository().getContasABaixarPeriodo(dataInicial, dataFinal, filtro, cliente);
	}
	
	/**
     * Retorna as contas de cartão a baixar em um período com filtro
     *
     * @param dataInicial
     * @param dataFinal
     * @param filtro
     * @param maquinaCartao
     * @return contas
     */
	@Deprecated
	public List<ContaPagarReceber> getContasCartaoABaixarPeriodo(Date dataInicial, Date dataFinal, String filtro, MaquinaCartao maquinaCartao) {
		return getRepository().getContasCartaoABaixarPeriodo(dataInicial, dataFinal, filtro, maquinaCartao);
	}
	
	public List<ContaPagarReceber> getContasABaixarNumeroDocumentoOrigem(Long numero) {
		// Looks up accounts still to be settled by the number of their origin document.
		return getRepository().getContasABaixarNumeroDocumentoOrigem(numero);
	}
	
	@Deprecated
	public List<ContaPagarReceber> getContasBaixadasNumeroDocumentoOrigem(Long numero) {
		return getRepository().getContasBaixadasNumeroDocumentoOrigem(numero);
	}
	
	public BigDecimal getTotalAReceber() {
		// The totals below take no company argument at this layer; any scoping is done inside the
		// repository.
		return getRepository().getTotalAReceber();		
	}

	public BigDecimal getTotalAReceberCliente(AuxiliarVenda aux, NotaFiscalConsumidor nfc) {
		// The receivable total is narrowed by a sales auxiliary and an NFC-e, both handed to the
		// repository as given.
		return getRepository().getTotalAReceberCliente(aux, nfc);
	}

	public BigDecimal getTotalAPagar() {
		return getRepository().getTotalAPagar();
	}
	
	public BigDecimal getTotalContaProvisionadas() {
		return getRepository().getTotalContaProvisionadas();
	}
	
	/**
	 * Takes the larger of the last receipt number stored for grouped accounts and for single
	 * accounts, so receipts of both kinds share one sequence. Example: grouped 15, single 12 gives
	 * 15; single 20, grouped 15 gives 20; equal values return the grouped one. Null comes back
	 * only when both sources are null.
	 */
	private Long findUltimoNumRecibo() {
		// A new ContasAgrupadasService is created just to reach its repository for this lookup.
		Long numReciboContaAgrupada = new ContasAgrupadasService().getRepository().findUltimoNumRecibo();
		Long numReciboConta = getRepository().findUltimoNumRecibo();
		
		// Both present: compare them; otherwise fall back to whichever one is non-null.
		if (numReciboContaAgrupada != null && numReciboConta != null) {
			if (numReciboConta.compareTo(numReciboContaAgrupada) > 0) {
				return numReciboConta;
			}
			else {
				return numReciboContaAgrupada;
			}
		}
		else if (numReciboContaAgrupada != null) {
			return numReciboContaAgrupada;
		}
		else if (numReciboConta != null) {
			return numReciboConta;
		}
		return null;
	}
	
	/**
	 * Adds one to the highest stored receipt number, or starts at 1 when none exists. Example:
	 * last 15 gives 16. Nothing is reserved, so the value only changes once a receipt with the new
	 * number has been stored.
	 */
	public Long proximoNumeroRecibo() {
		Long numero = findUltimoNumRecibo();
		return numero != null ? ++numero : 1L;
	}
	
	protected Long findUltimoNumDocumento() {
		// Only the repository's last document number is consulted here; the grouped-account
		// repository is not, unlike the receipt lookup.
		return getRepository().findUltimoNumDocumento();
	}
	
	public ContaPagarReceber findContaByDuplicataNota(DuplicataNota duplicataNota) {
		return getRepository().findContaByDuplicataNota(duplicataNota);
	}
	
	public List<ContaPagarReceber> findAllVale(Vale vale) {
		return getRepository().findAllVale(vale);
	}
	
	/**
	 * The return type is narrowed to ContaPagarReceberRepository so the typed queries in this
	 * class compile. The instance is requested from the injector on every call rather than kept in
	 * a field.
	 */
	@Override
	protected ContaPagarReceberRepository getRepository() {
		return getInjector().getInstance(ContaPagarReceberRepository.class);
	}

	public ContaPagarReceber findContaSalario(LancamentoSalario salario) {
		return getRepository().findContaSalario(salario);
	}
	
	public List<ContaPagarReceber> findContasByContasAgrupada(ContasAgrupadas contaAgrupada) {
		return getRepository().findContasByContasAgrupada(contaAgrupada);
	}
	
	@Deprecated
	public List<ContaPagarReceber> findContasVencidas(Empresa empresa, ClienteFornecedor cliente) {
		return getRepository().findContasVencidas(empresa, cliente);
	}
	
	@Deprecated
	public List<ContaPagarReceber> findContasVenceHoje(Empresa empresa, ClienteFornecedor cliente) {
		return getRepository().findContasVenceHoje(empresa, cliente);
	}
	
	public List<ContaPagarReceber> findContasRecebidasChequeRecebido(ChequeRecebido chequeRecebido) {
		return getRepository().findContasRecebidasChequeRecebido(chequeRecebido);
	}
	
	public List<ContaPagarReceber> findContasPagasChequeRecebido(ChequeRecebido chequeRecebido) {
		return getRepository().findContasPagasChequeRecebido(chequeRecebido);
	}
	
	public List<ContaPagarReceber> findContasPagasCheque(Cheque cheque) {
		return getRepository().findContasPagasCheque(cheque);
	}
	
	public ContaPagarReceber getContaDuplicataNota(DuplicataNota duplicata) {
		return getRepository().getContaDuplicataNota(duplicata, EmpresaHelper.getEmpresaLogada());
	}
	
	public List<ContaPagarReceber> findContaByCte(Cte cte) {
		return getRepository().findContaByCte(cte);
	}
	
	public ContaPagarReceber getContaNotaFiscal(NotaFiscal nota) {
		return getRepository().getContaNotaFiscal(nota, EmpresaHelper.getEmpresaLogada());
	}
	
	public List<ContaPagarReceber> getContasNotaFiscalConsumidor(NotaFiscalConsumidor nota) {
		return getRepository().getContasNotaFiscalConsumidor(nota, EmpresaHelper.getEmpresaLogada());
	}
	
	public List<ContaPagarReceber> getContasCupomFiscal(CupomFiscal cupomFiscal) {
		return getRepository().getContasCupomFiscal(cupomFiscal, EmpresaHelper.getEmpresaLogada());
	}
	
	public List<ContaPagarReceber> getContasNotaFiscalServico(NotaFiscalServico nota) {
		return getRepository().getContasNotaFiscalServico(nota, EmpresaHelper.getEmpresaLogada());
	}
	
	public List<ContaPagarReceber> getContasByCheque(Cheque cheque) {
		return getRepository().getContasByCheque(cheque);
	}
	
	public ContaPagarReceber getContasById(Long id) {
		return getRepository().getContasById(id);
	}
	
	public List<ContaPagarReceber> getContasNotaFiscal(NotaFiscal nota) {
		return getRepository().getContasNotaFiscal(nota, EmpresaHelper.getEmpresaLogada());
	}
	
	public List<ContaPagarReceber> getContasNotaFiscalEntrada(NotaFiscalEntrada nota) {
		return getRepository().getContasNotaFiscalEntrada(nota, EmpresaHelper.getEmpresaLogada());
	}
	
	/**
	 * Finds the account produced by re-installmenting the given origin account.
	 */
	public ContaPagarReceber findContaReparcelamento(ContaPagarReceber contaOrigem) {
		return getRepository().findContaReparcelamento(contaOrigem);
	}
	
	/**
	 * Overload that also narrows the re-installment lookup to one grouped account.
	 */
	public ContaPagarReceber findContaReparcelamento(ContaPagarReceber contaOrigem, ContasAgrupadas contaAgrupada) {
		return getRepository().findContaReparcelamento(contaOrigem, contaAgrupada);
	}

	public List<ContaPagarReceber> getContasMovimentacaoCreditoEntrada(MovimentacaoCreditoEntrada mov) {
		return getRepository().getContasMovimentacaoCreditoEntrada(mov, EmpresaHelper.getEmpresaLogada());
	}
	
	public List<ContaPagarReceber> getContaDevolucaoTroca(DevolucaoTrocaProduto devolucao) {
		// The service name is singular but the repository call is getContasDevolucaoTroca, which
		// is scoped to the logged-in company.
		return getRepository().getContasDevolucaoTroca(devolucao, EmpresaHelper.getEmpresaLogada());
	}
	
	public List<ContaPagarReceber> getContasByAuxiliarServico(AuxiliarServico auxiliarServico) {
		// Delegates to getContasAuxiliarServico; no company argument is added.
		return getRepository().getContasAuxiliarServico(auxiliarServico);
	}
	
	public List<ContaPagarReceber> getContasAReceberByCliente(ClienteFornecedor cliente) {
		// The three client lookups below share the logged-in company and differ only in the
		// due-date condition the repository applies: all, due today, or overdue.
		return getRepository().findContasAReceberCliente(EmpresaHelper.getEmpresaLogada(), cliente);
	}
	
	public List<ContaPagarReceber> getContasAReceberVencemHojeByCliente(ClienteFornecedor cliente) {
		return getRepository().findContasAReceberClienteVencemHoje(EmpresaHelper.getEmpresaLogada(), cliente);
	}
	
	public List<ContaPagarReceber> getContasAReceberVencidasByCliente(ClienteFornecedor cliente) {
		return getRepository().findContasAReceberClienteVencidas(EmpresaHelper.getEmpresaLogada(), cliente);
	}
	
	public List<ContaPagarReceber> findContasBaixarByContasAgrupada(ContasAgrupadas contasAgrupadas) {
		// Accounts of a group that are still to be settled; the next method returns those of the
		// group already settled.
		return getRepository().findContasBaixarByContasAgrupada(contasAgrupadas);
	}
	
	public List<ContaPagarReceber> findContasBaixadasByContasAgrupada(ContasAgrupadas contasAgrupadas) {
		return getRepository().findContasBaixadasByContasAgrupada(contasAgrupadas);
	}
	
	public List<ContaPagarReceber> findFormaPagamentoPedido(FormaPagamentoPedido formaContaGourmet) {
		return getRepository().findFormaPagamentoPedido(formaContaGourmet);
	}
	
	/**
	 * Uses |= so isDirtyObject is evaluated for every account even after one is found dirty. A
	 * null or empty working list yields false.
	 */
	@Override
	public boolean isDirty() {
		boolean dirty = false;
		if (contaPagarReceber != null) {
			for (ContaPagarReceber conta : contaPagarReceber) {
				dirty |= isDirtyObject(conta);
			}
			return dirty;
		}
		return dirty;
	}
	
	public List<ContaPagarReceber> getContaPagarReceber() {
		return contaPagarReceber;
	}

	public void setContaPagarReceber(List<ContaPagarReceber> contaPagarReceber) {
		// Stores the list reference itself, so later changes the caller makes to that list are
		// seen by salvar(), excluir() and isDirty().
		this.contaPagarReceber = contaPagarReceber;
	}

	public List<ContaPagarReceber> getContasAuxiliarVendas(AuxiliarVenda auxiliar) {
		return getRepository().getContasAuxiliarVendas(auxiliar);
	}

	public List<ContaPagarReceber> findFormaPagamentoContasContaGourmet(FormaPagamentoContaGourmet formaContaGourmet) {
		return getRepository().findFormaPagamentoContasContaGourmet(formaContaGourmet);
	}
	
	public List<ContaPagarReceber> findContaPagarContaGourmet(ContaGourmet conta) {
		return getRepository().findContaPagarContaGourmet(conta);
	}
	
	public List<ContaPagarReceber> getContasOrdemServico(OrdemServico ordemServico) {
		return getRepository().getContasOrdemServico(ordemServico);
	}
	
	public boolean temContaVencida(ClienteFornecedor cliente) {
		// Asks whether the client has any overdue account in the logged-in company.
		return getRepository().temContaVencida(EmpresaHelper.getEmpresaLogada(), cliente);
	}
	
	public Date findDataVencimento(ContaPagarReceber contaPagarReceber) {
		return getRepository().findDataVencimento(contaPagarReceber);
	}
	
	public ContaPagarReceber findContaByNumeroDocumento(Long numeroDocumento) {
		return getRepository().findContaByNumeroDocumento(numeroDocumento);
	}
	
	public List<Object[]> findContasReceberVencemHojePainelView() {
		// This method and the next share one repository query, differing only in the RECEBER or
		// PAGAR type passed.
		return getRepository().findContasPagarReceberVencemHojePainelView(PagarReceberEnum.RECEBER);
	}
	
	public List<Object[]> findContasPagarVencemHojePainelView() {
		return getRepository().findContasPagarReceberVencemHojePainelView(PagarReceberEnum.PAGAR);
	}
	
	public List<Object[]> findContasPagarReceberCrediarioVencemHojePainelView() {
		// Panel rows for crediário accounts due today, with no type filter passed from here.
		return getRepository().findContasPagarReceberCrediarioVencemHojePainelView();
	}
	
	/**
	 * Only a ContaPagarReceber is updated; any other IContaProvisionada passes through untouched.
	 * On a late payment past the grace period, it sets interest from the daily preference rate
	 * over all late days and a penalty from the penalty preference. Otherwise the four interest
	 * and penalty fields are reset to zero, which also clears values left by an earlier run.
	 */
	public void calcularJuros(IContaProvisionada Iconta, Date dataPagamento) {
		
		if(Iconta instanceof ContaPagarReceber) {
			
			ContaPagarReceber conta = (ContaPagarReceber) Iconta;
			BigDecimal percentualValor = BigDecimal.ZERO;
			
			// Daily interest rate and penalty come from the logged-in company's preferences and
			// are read once here; the grace period is read again each time it is used below.
			BigDecimal juroPref = PreferenciaHelper.getPreferenciaEmpresaLogada().getJuroDiario();
			BigDecimal multaPref = PreferenciaHelper.getPreferenciaEmpresaLogada().getMulta();
		
			
			// Strict comparison of full timestamps, so a payment at exactly the due instant is not
			// late; time of day counts.
			if (dataPagamento.getTime() > conta.getDataVencimento().getTime()) {
				
				// Number of late days between the due date and the payment date, computed by
				// DateHelper.calcularIntervalo.
				long quantidadeDeDiasVencidas = DateHelper.calcularIntervalo(conta.getDataVencimento(), dataPagamento, 5);
				/*
				 * Esse trecho verifica se possui 
				 * "Carência" para o cálculo de juros
				 */
	
				BigDecimal qtDiasVencida = MoneyHelper.subtrair(new BigDecimal(quantidadeDeDiasVencidas),(PreferenciaHelper.getPreferenciaEmpresaLogada().getCarencia() == null ? BigDecimal.ZERO : PreferenciaHelper.getPreferenciaEmpresaLogada().getCarencia()) ); 
	
				// Only a positive remainder after subtracting the grace period charges anything.
				// Example: grace 3, 2 days late gives -1, so it falls through to the zeroing
				// block.
				if(qtDiasVencida.compareTo(BigDecimal.ZERO) > 0) {
					
					// The grace period is added back, so once it is exceeded interest counts every
					// late day from the due date. Example: grace 3, 5 days late gives 5 - 3 = 2,
					// then 2 + 3 = 5 days charged. A null grace counts as zero.
					qtDiasVencida = MoneyHelper.somar(qtDiasVencida,(PreferenciaHelper.getPreferenciaEmpresaLogada().getCarencia() == null ? BigDecimal.ZERO : PreferenciaHelper.getPreferenciaEmpresaLogada().getCarencia())); 
	
					// Accumulated interest rate is daily rate times days. Example: 0.1 per day
					// over 5 days gives 0.5, which calcularValorPercentual then applies to the
					// account value.
					BigDecimal juroDias = MoneyHelper.multiplicar(juroPref,(qtDiasVencida.compareTo(BigDecimal.ZERO) > 0 ? qtDiasVencida : BigDecimal.ZERO));
					
					//Calcula percentual em relação ao valor total
					
					percentualValor = MoneyHelper.calcularValorPercentual(conta.getValor(), juroDias);
					// The same rounded interest goes into both juros and juroPreferencia; the
					// penalty is the preference value itself, rounded, and is not scaled by days
					// or account value.
					conta.setJuros(MoneyHelper.arredondarDuasCasasDown(percentualValor));
					conta.setJuroPreferencia(MoneyHelper.arredondarDuasCasasDown(percentualValor));
					conta.setMulta(MoneyHelper.arredondarDuasCasasDown(multaPref));
					conta.setMultaPreferencia(MoneyHelper.arredondarDuasCasasDown(multaPref));
					
					// Returning here skips the zeroing block below, which would otherwise
					// overwrite the values just set.
					return;
				}
			} 
			// Reached when the payment is on time, when it is within the grace period, or after
			// the grace period exactly cancels the late days.
			conta.setJuros(MoneyHelper.arredondarDuasCasasDown(BigDecimal.ZERO));
			conta.setJuroPreferencia(MoneyHelper.arredondarDuasCasasDown(BigDecimal.ZERO));
			conta.setMulta(MoneyHelper.arredondarDuasCasasDown(BigDecimal.ZERO));
			conta.setMultaPreferencia(MoneyHelper.arredondarDuasCasasDown(BigDecimal.ZERO));
		}
	}
	
	
	/**
	 * Opens an account statement only when every account shares the first account's
	 * client/supplier and type, then asks for A4 or receipt format. contas must be non-empty,
	 * since the first element is read before the loop.
	 */
	public void gerarExtrato(List<ContaPagarReceber> contas) {
		
		boolean clienteFornecedorOK = true;
		boolean tipoContaOK = true;
		
		// The first account is the reference that all others are compared against.
		ClienteFornecedor cli = contas.get(0).getClienteFornecedor(); 
		PagarReceberEnum tipo = contas.get(0).getTipo(); 

		for (ContaPagarReceber conta : contas) {
			
			// Any account without a client/supplier aborts with an error notification before any
			// dialog is shown, including the first one.
			if(conta.getClienteFornecedor() == null){ 
				NotifierHelper.notifyErro("Ocorreu um erro", "As contas devem ter um cliente/fornecedor.");
				return;
			} 
			
			// The first mismatch stops the loop, so only one warning is shown.
			if(conta.getClienteFornecedor() != null && !conta.getClienteFornecedor().equals(cli)){
				clienteFornecedorOK = false;
				break;
			} else if (conta.getTipo() != null && !conta.getTipo().equals(tipo)){
				tipoContaOK = false;
				break;
			}
		}
		
		if(!clienteFornecedorOK){
			MessageHelper.openWarning("As contas devem ser do mesmo cliente/fornecedor");
		}else if(!tipoContaOK){
			MessageHelper.openWarning("As contas devem ser do mesmo tipo");
		}else if(clienteFornecedorOK && tipoContaOK){
			
			// Return 1000 opens the report with true, 1001 with false; any other return value does
			// nothing.
			int ret = MessageHelper.openQuestionCustom("Escolha o formato que deseja visualizar o extrato de contas", "Folha A4", ImageEnum.ICONE_RELATORIO.getImage(), "Cupom", ImageEnum.ICONE_IMPRESSORA.getImage(), "Cancelar", null);
			
			if(ret == 1000){
				ShowRelatorioExtratoCommand extratoCommand = new ShowRelatorioExtratoCommand(cli, true, contas);
				
				try {
					// The command runs without an execution event, and an ExecutionException is
					// turned into an error status built from its message.
					extratoCommand.execute(null);
				} catch (ExecutionException e) {
					MessageHelper.createErrorStatus(e.getMessage());
				}
				
			}else if (ret == 1001){
				ShowRelatorioExtratoCommand extratoCommand = new ShowRelatorioExtratoCommand(cli, false, contas);
				
				try {
					extratoCommand.execute(null);
				} catch (ExecutionException e) {
					MessageHelper.createErrorStatus(e.getMessage());
				}
			}
		}
	}
	
	/**
	 * Builds and saves one bank movement, taking its data from the grouped account when
	 * isContaAgrupada is true and from the single account otherwise. The object the flag selects
	 * must be non-null, and isContaAgrupada itself is unboxed, so it must not be null.
	 */
	public void gerarMovimentacaoBancaria(ContaPagarReceber contaPagarReceber, ContasAgrupadas contasAgrupadas, Boolean isContaAgrupada) {

		MovimentacaoBancaria movimentacaoBancaria = new MovimentacaoBancaria();
		
		movimentacaoBancaria.setDataMovimentacao((isContaAgrupada ? contasAgrupadas.getDataBaixa() : contaPagarReceber.getDataPagamento()));
		// PAGAR maps to PAGAMENTO_CONTA with movement type "D"; any other type maps to
		// RECEBIMENTO_CONTA with "C".
		movimentacaoBancaria.setOrigem(( isContaAgrupada ? contasAgrupadas.getTipo() : contaPagarReceber.getTipo()).equals(PagarReceberEnum.PAGAR) ? OrigemMovimentacaoBancariaEnum.PAGAMENTO_CONTA : OrigemMovimentacaoBancariaEnum.RECEBIMENTO_CONTA);
		movimentacaoBancaria.setTipoMovimentacao(( isContaAgrupada ? contasAgrupadas.getTipo() : contaPagarReceber.getTipo()).equals(PagarReceberEnum.PAGAR) ? "D" : "C");
		movimentacaoBancaria.setTipoPagamento(1);
		movimentacaoBancaria.setClienteFornecedor(isContaAgrupada ? contasAgrupadas.getClienteFornecedor() : contaPagarReceber.getClienteFornecedor());
		movimentacaoBancaria.setConta(isContaAgrupada ? contasAgrupadas.getContaBaixa() : contaPagarReceber.getContaBaixa());
		movimentacaoBancaria.setEmpresa(EmpresaHelper.getEmpresaLogada());
		
		// A grouped settlement records the group's total paid and observation, and always uses
		// DINHEIRO as the payment form.
		if(isContaAgrupada) {
			movimentacaoBancaria.setValor(contasAgrupadas.getValorTotalPago());
			movimentacaoBancaria.setObservacao(contasAgrupadas.getObservacao());
			movimentacaoBancaria.setContaAgrupada(contasAgrupadas);
			movimentacaoBancaria.setFormaPagamento(FormaPagamentoEnum.DINHEIRO);
			
		} else {
			// Origin text is built by checks that overwrite one another in order (NFC-e, then
			// NF-e, then sales auxiliary), so the last matching one wins; the generic text is used
			// only when none match. The account's payment form must be non-null here.
			String origem = null;
			String motivo = null;
			
			if(contaPagarReceber.getNotaFiscalConsumidor() != null){
				// The partial prefix is added only for non-card payments where value exceeds
				// amount paid. Example: value 100, paid 40, NF-e 123, document 7 gives "Baixa
				// Parcial Ref. NF-e Nº123, Conta Nº 7".
				origem = (contaPagarReceber.getFormaPagamento().isNotPagamentoCartao() && contaPagarReceber.getValor().compareTo(contaPagarReceber.getValorPago()) > 0  ? "Baixa Parcial Ref. " : "") + "NFC-e Nº" + contaPagarReceber.getNotaFiscalConsumidor().getNumero() + ", Conta Nº " + contaPagarReceber.getNumeroDocumento();
			} 
			if(contaPagarReceber.getNumeroNfe() != null){
				origem = (contaPagarReceber.getFormaPagamento().isNotPagamentoCartao() && contaPagarReceber.getValor().compareTo(contaPagarReceber.getValorPago()) > 0 ? "Baixa Parcial Ref. " : "") + "NF-e Nº" + contaPagarReceber.getNumeroNfe()+", Conta Nº "+contaPagarReceber.getNumeroDocumento();
			}
			
			if (contaPagarReceber.getAuxiliarVenda() != null) {
				origem = (contaPagarReceber.getFormaPagamento().isNotPagamentoCartao() && contaPagarReceber.getValor().compareTo(contaPagarReceber.getValorPago()) > 0 ? "Baixa Parcial Ref. " : "") + "Auxiliar de Venda Nº" + contaPagarReceber.getAuxiliarVenda().getId()+", Conta Nº "+contaPagarReceber.getNumeroDocumento();
			} 
			if (origem == null) {
				// Fallback without a source document. Example: a partial payment on document 7
				// gives "Baixa Parcial Ref. Conta Nº 7", and a full one gives "Ref. Conta Nº 7".
				origem = (contaPagarReceber.getFormaPagamento().isNotPagamentoCartao() && contaPagarReceber.getValor().compareTo(contaPagarReceber.getValorPago()) > 0 ? "Baixa Parcial " : "") + "Ref. Conta Nº "+contaPagarReceber.getNumeroDocumento();
			}
			
			// PAGAR prefixes "Pagamento de conta: "; every other type prefixes "Recebimento de
			// conta: ".
			if(contaPagarReceber.getTipo().equals(PagarReceberEnum.PAGAR)){
				motivo = "Pagamento de conta: " + origem;
				movimentacaoBancaria.setObservacao(motivo);
			}else{
				motivo = "Recebimento de conta: " + origem;
				movimentacaoBancaria.setObservacao(motivo);
			}
			
			// The movement carries the amount actually paid, not the account's face value.
			movimentacaoBancaria.setValor(contaPagarReceber.getValorPago());
			movimentacaoBancaria.setContaPagarReceber(contaPagarReceber);
			movimentacaoBancaria.setFormaPagamento(contaPagarReceber.getFormaPagamento());
			
		}
		
		MovimentacaoBancariaService movimentacaoBancariaService = new MovimentacaoBancariaService();
		movimentacaoBancariaService.setMovimentacaoBancaria(movimentacaoBancaria);
		// A non-null single account is linked even in the grouped case, so a grouped movement can
		// also point to one account; in the single case this repeats the earlier link.
		if (contaPagarReceber != null) {
			movimentacaoBancariaService.getMovimentacaoBancaria().setContaPagarReceber(contaPagarReceber);
		}
		// Persistence goes through MovimentacaoBancariaService.salvar() rather than this class's
		// repository.
		movimentacaoBancariaService.salvar();
	}
	
	public List<Object[]> findContasPagarReceberForSelectioDialog(Date dataInicial, Date dataFinal) {
		return getRepository().findContasPagarReceberForSelectioDialog(dataInicial, dataFinal);
	}
	
	public List<Object[]> findContasPagarReceberForSelectioDialog() {
		// Passing null for both dates leaves the period unbounded for the repository query.
		return getRepository().findContasPagarReceberForSelectioDialog(null, null);
	}
	
	public List<Object[]> getContasPagarReceberForContasProvisionadasView(Date dataInicial, Date dataFinal, 
			String filtro, ClienteFornecedor cliente, FormaPagamentoEnum formaPagamento) {
		
		// Filter values are passed as given, with no company argument added at this layer.
		return getRepository().getContasPagarReceberForContasProvisionadasView(dataInicial, dataFinal, filtro, cliente, formaPagamento);
	}
	
	public List<Object[]> getContasPagarReceberVencemHojeForContasProvisionadasView(ClienteFornecedor cliente) {
		return getRepository().getContasPagarReceberVencemHojeForContasProvisionadasView(EmpresaHelper.getEmpresaLogada(), cliente);
	}
	
	public List<Object[]> getContasPagarReceberVencidasForContasProvisionadasView(ClienteFornecedor cliente) {
		return getRepository().getContasPagarReceberVencidasForContasProvisionadasView(EmpresaHelper.getEmpresaLogada(), cliente);
	}
	
	public List<Object[]> getContasPagarReceberByTipoForContasProvisionadasView(PagarReceberEnum tipo, ClienteFornecedor cliente) {
		return getRepository().getContasPagarReceberByTipoForContasProvisionadasView(EmpresaHelper.getEmpresaLogada(), tipo, cliente);
	}
	
	public List<Object[]> getContasPagarReceberByNumeroDocumentoOrigemForContasProvisionadasView(Long numero) {
		return getRepository().getContasPagarReceberByNumeroDocumentoOrigemForContasProvisionadasView(EmpresaHelper.getEmpresaLogada(), numero);
	}
	
	public List<Object[]> getContasPagarReceberByContasAgrupadaForContasProvisionadasView(Long contaAgrupadaId) {
		return getRepository().getContasPagarReceberByContasAgrupadaForContasProvisionadasView(EmpresaHelper.getEmpresaLogada(), contaAgrupadaId);
	}
	
	public List<Object[]> getContasPagarReceberForContasBaixadasView() {
		return getRepository().getContasPagarReceberForContasBaixadasView(EmpresaHelper.getEmpresaLogada());
	}
	
	public List<Object[]> getContasPagarReceberByFiltrosForContasBaixadasView(Date dataInicial, Date dataFinal, 
			PagarReceberEnum tipo, String numero) {
		return getRepository().getContasPagarReceberByFiltrosForContasBaixadasView(dataInicial, dataFinal, EmpresaHelper.getEmpresaLogada(), tipo, numero);
	}
	
	public List<Object[]> getContasPagarReceberByFiltrosForContasCartaoBaixadasView(Date dataInicial, Date dataFinal, 
			PagarReceberEnum tipo, MaquinaCartao maquinaCartao) {
		return getRepository().getContasPagarReceberByFiltrosForContasCartaoBaixadasView(dataInicial, dataFinal, EmpresaHelper.getEmpresaLogada(), tipo, maquinaCartao);
	}
	
	public List<Object[]> getContasPagarReceberByTipoForContasBaixadasView(PagarReceberEnum tipo) {
		return getRepository().getContasPagarReceberByTipoForContasBaixadasView(EmpresaHelper.getEmpresaLogada(), tipo);
	}
	
	public List<Object[]> getContasPagarReceberByContasAgrupadaForContasBaixadasView(Long contaAgrupadaId) {
		// This method and the next share one repository query; the final flag is false here and
		// true for the credit-card view.
		return getRepository().getContasPagarReceberByContasAgrupadaForContasBaixadasView(EmpresaHelper.getEmpresaLogada(), contaAgrupadaId, false);
	}
	
	public List<Object[]> getContasPagarReceberByContasAgrupadaForContasBaixadasCartaoCreditoView(Long contaAgrupadaId) {
		return getRepository().getContasPagarReceberByContasAgrupadaForContasBaixadasView(EmpresaHelper.getEmpresaLogada(), contaAgrupadaId, true);
	}
	
	public List<Object[]> getContasPagarReceberByNumeroDocumentoForContasBaixadasView(Long numero) {
		return getRepository().getContasPagarReceberByNumeroDocumentoForContasBaixadasView(EmpresaHelper.getEmpresaLogada(), numero);
	}
	
	public List<Object[]> getContasPagarReceberCanceladasForContasCanceladasView(Date dataInicial, Date dataFinal) {
		// Overload with a date period; the next one drops the period but keeps the company scope.
		return getRepository().getContasPagarReceberCanceladasForContasCanceladasView(dataInicial, dataFinal, EmpresaHelper.getEmpresaLogada());
	}
	
	public List<Object[]> getContasPagarReceberCanceladasForContasCanceladasView() {
		return getRepository().getContasPagarReceberCanceladasForContasCanceladasView(EmpresaHelper.getEmpresaLogada());
	}
	
	public List<ContaPagarReceber> getContasCartaoBaixadaPeriodo(Date dataInicial, Date dataFinal, MaquinaCartao maquinaCartao) {
		// Card accounts settled in a period, filtered by card machine, with no company argument
		// added.
		return getRepository().getContasCartaoBaixadaPeriodo(dataInicial, dataFinal, maquinaCartao);
	}
	
	public Long findProximoNumeroGrupoParcelas() {
		// The next installment-group number is computed entirely by the repository.
		return getRepository().findProximoNumeroGrupoParcelas();
	}
}
