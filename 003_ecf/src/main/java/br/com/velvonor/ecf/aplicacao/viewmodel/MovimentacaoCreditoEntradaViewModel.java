/*
 * Handles incoming customer credit and store vouchers (vales) in the view-model layer. It opens
 * the entry dialog, keeps the movement in the inherited movimentacaoCreditoEntrada field, saves it
 * through the inherited service methods, and then books the matching money side. Card, boleto and
 * crediário payments become one open receivable per installment. Other forms, except PIX and
 * OUTROS, become one receivable settled at once with a cash or bank entry; PIX and OUTROS skip
 * receivables and may post a bank credit directly. Factory methods prefill new movements, and
 * cancellation paths undo the money side by cancelling receivables, reversing the cash entry or
 * posting a bank debit.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel;

import br.com.velvonor.ecf.aplicacao.commands.relatorios.MovimentacaoCreditoEntradaCommand;
import br.com.velvonor.ecf.aplicacao.exceptions.PreferenciasInvalidasException;
import br.com.velvonor.ecf.aplicacao.helpers.CaixaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ParametroImpressaoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.interfaces.IDocFiscal;
import br.com.velvonor.ecf.aplicacao.services.ChequeRecebidoService;
import br.com.velvonor.ecf.aplicacao.services.ClienteFornecedorService;
import br.com.velvonor.ecf.aplicacao.services.ContaService;
import br.com.velvonor.ecf.aplicacao.services.CreditoClienteService;
import br.com.velvonor.ecf.aplicacao.services.MovimentacaoBancariaService;
import br.com.velvonor.ecf.aplicacao.services.MovimentacaoCaixaService;
import br.com.velvonor.ecf.aplicacao.services.MovimentacaoCreditoEntradaService;
import br.com.velvonor.ecf.aplicacao.services.OrigemService;
import br.com.velvonor.ecf.aplicacao.services.ParametroMaquinaService;
import br.com.velvonor.ecf.aplicacao.services.PreferenciaService;
import br.com.velvonor.ecf.aplicacao.services.SituacaoChequeService;
import br.com.velvonor.ecf.aplicacao.utils.Triple;
import br.com.velvonor.ecf.dominio.modelo.auxServico.AuxiliarServico;
import br.com.velvonor.ecf.dominio.modelo.caixa.MovimentacaoCaixa;
import br.com.velvonor.ecf.dominio.modelo.cfe.CupomFiscal;
import br.com.velvonor.ecf.dominio.modelo.chequeRecebido.ChequeRecebido;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.CreditoCliente;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.MovimentacaoCreditoEntrada;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.StatusCreditoValeClienteEnum;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.TipoCreditoValeClienteEnum;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContaPagarReceber;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.PagarReceberEnum;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.historico.HistoricoContaPagarReceber;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.historico.TipoAlteracaoContaPagarReceberEnum;
import br.com.velvonor.ecf.dominio.modelo.devolucaoProduto.DevolucaoTrocaProduto;
import br.com.velvonor.ecf.dominio.modelo.maquinaCartao.ParametroMaquina;
import br.com.velvonor.ecf.dominio.modelo.maquinaCartao.TipoCreditoEnum;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.AuxiliarVenda;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.FormaPagamentoCreditoCliente;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.ParcelaPagamentoCreditoCliente;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.StatusMovimentoEnum;
import br.com.velvonor.ecf.dominio.modelo.movimentacaoBancaria.MovimentacaoBancaria;
import br.com.velvonor.ecf.dominio.modelo.movimentacaoBancaria.OrigemMovimentacaoBancariaEnum;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.NotaFiscalConsumidor;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfse.modal.NotaFiscalServico;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;
import br.com.velvonor.ecf.dominio.modelo.pagamento.MovimentacaoPagamentoOutroEnum;
import br.com.velvonor.ecf.dominio.modelo.preferencia.TipoImpressoraEnum;
import br.com.velvonor.ecf.telas.dialogs.LancamentoCreditoValeClienteDialog;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;

/**
 * Inherits the persistence methods and the movimentacaoCreditoEntrada field that
 * setMovimentacaoCreditoEntrada fills and saveOrUpdate() writes. The public flows set that field
 * first and the private helpers read it afterwards, so an instance carries the last movement it
 * handled between calls.
 */
public class MovimentacaoCreditoEntradaViewModel extends MovimentacaoCreditoEntradaService {

	/**
	 * Shared by every instance; it supplies only the eight-digit random tail of each voucher code
	 * built in createHashValePresente.
	 */
	private static final SecureRandom GERADOR_CODIGO_VALE = new SecureRandom();

	/**
	 * Logs under the service class's category, so entries from this view model appear with the
	 * service's name.
	 */
	private Logger log = Logger.getLogger(MovimentacaoCreditoEntradaService.class);
	/**
	 * Read from the stored preferences at construction, so each new instance queries
	 * PreferenciaService and a changed description shows only in instances made afterwards. It
	 * labels voucher log lines, the cancel prompt and getTipoVale.
	 */
	private String DESCRICAO_PARAMETRIZADA_VALES = new PreferenciaService().find().getDescricaoPadraoVales();

	/**
	 * Creates a credit entry for the given customer after the user confirms the dialog. Returns OK
	 * only when saving, the money side, printing and the balance reload all complete. A dismissed
	 * dialog and any failure both give CANCEL_STATUS, so callers cannot tell them apart by the
	 * status alone.
	 */
	public IStatus novaMovimentacaoEntradaCreditoCliente(ClienteFornecedor cliente, String origem, String numDocOrigem) {
		LancamentoCreditoValeClienteDialog lccd = new LancamentoCreditoValeClienteDialog(cliente);
		if (lccd.open() == Dialog.OK) {
			try {
				// The dialog's movement becomes the shared field that saveOrUpdate(),
				// atualizarClienteDoCredito and recarregarCreditoCliente all read, so this must
				// come first.
				setMovimentacaoCreditoEntrada(lccd.getMovCredito());
				// The credit balance is raised in memory before anything is saved;
				// atualizarClienteDoCredito writes it a few steps later, so a failure before that
				// step leaves this method with nothing saved.
				movimentacaoCreditoEntrada.getCreditoCliente().setValorCredito(MoneyHelper.somar(movimentacaoCreditoEntrada.getCreditoCliente().getValorCredito(), movimentacaoCreditoEntrada.getValor()));
				
				// Used only for the success log line; with no payment form it names DINHEIRO.
				String motivo = String.format("Lançamento com %s de Crédito de Cliente: %s", 
						(movimentacaoCreditoEntrada.getFormaPagamento() != null) ? 
								movimentacaoCreditoEntrada.getFormaPagamento().getForma().getDescricaoForma() :
									FormaPagamentoEnum.DINHEIRO.getDescricaoForma(), 
							movimentacaoCreditoEntrada.getCreditoCliente().getClienteFornecedor().getCodigoDescricao());
				// Origin and source document number must be set before the money side runs,
				// because criarContaPagarReceberByMovimentacaoCreditoCliente parses numDocOrigem
				// into the receivable.
				movimentacaoCreditoEntrada.setOrigem(origem);
				movimentacaoCreditoEntrada.setNumDocOrigem(numDocOrigem);
				// Saves the credit and links it to the customer; with a null customer it returns
				// at once and the raised balance is not saved here.
				atualizarClienteDoCredito(cliente);
				// PIX and OUTROS are saved directly with no receivable; every other form goes to
				// gerarContasMovimentacaoCreditoCliente. This reads getFormaPagamento() without a
				// null check, so the dialog must return a movement with a payment form.
				if (lccd.getMovCredito().getFormaPagamento().getForma().equals(FormaPagamentoEnum.OUTROS) || lccd.getMovCredito().getFormaPagamento().getForma().equals(FormaPagamentoEnum.PIX)) {
					saveOrUpdate();
					// A bank credit is posted when the form is set to move through the bank or the
					// dialog's movimentar option is on. getMovimentacaoOutro() is the receiver of
					// equals, so it must be non-null for PIX and OUTROS or the exception is
					// reported by the catch below.
					if (lccd.getMovCredito().getFormaPagamento().getMovimentacaoOutro().equals(MovimentacaoPagamentoOutroEnum.BANCO) || lccd.isMovimentar())
						gerarMovimentacaoOutrosBanco(movimentacaoCreditoEntrada);
				} else {
					gerarContasMovimentacaoCreditoCliente(movimentacaoCreditoEntrada);
				}
				log.info(motivo + ", salvo com sucesso!");
				// Printing and the balance reload run after the earlier steps have written their
				// data; an exception in either still lands in the catch and yields CANCEL_STATUS.
				CreditoClienteViewModel.gerarImpressaoCredito(movimentacaoCreditoEntrada);
				// Reloads the credit by its id, so the credit must carry an id at this point.
				recarregarCreditoCliente();
				return Status.OK_STATUS;
			} catch (Exception e) {
				log.error("ao salvar a movimentação de entrada de crédito do cliente.", e);
				// Matching uses only the outer exception's getMessage(), so the duplicate-credit
				// text appears only when that message carries both the index name and the phrase.
				if (e.getMessage() != null && e.getMessage().contains("creditocliente_indice") && e.getMessage().contains("already exists")) {
					MessageHelper.openErrorMultiStatus(
							"Ocorreu um erro ao salvar a movimentação de entrada de crédito do cliente."
							, "Já existe um crédito ativo para esse cliente, porém não foi possível recarrega-lo."
							, ExceptionHelper.getStackTrace(e));
				} else {
					// Any other failure shows the localized message with the stack trace.
					MessageHelper.openErrorMultiStatus(
							"Ocorreu um erro ao salvar a movimentação de entrada de crédito do cliente."
							, e.getLocalizedMessage()
							, ExceptionHelper.getStackTrace(e));
				}
				return Status.CANCEL_STATUS;
			}
		}
		return Status.CANCEL_STATUS;
	}
	
	/**
	 * Credits a customer from a return or exchange with a movement built by the caller, without a
	 * dialog. Unlike novaMovimentacaoEntradaCreditoCliente, the movement is saved before the
	 * credit and customer, no receivable, cash or bank entry is made, and the balance is not
	 * reloaded.
	 */
	public IStatus novaMovimentacaoEntradaCreditoClienteDevolucao(MovimentacaoCreditoEntrada movCredEntrada, ClienteFornecedor cliente) {
		try {
			setMovimentacaoCreditoEntrada(movCredEntrada);
			
			// A movement without a credit is still saved below; only the balance increase and the
			// print are skipped for it.
			if (movimentacaoCreditoEntrada != null && movimentacaoCreditoEntrada.getCreditoCliente() != null ) {
				movimentacaoCreditoEntrada.getCreditoCliente().setValorCredito(MoneyHelper.somar(movimentacaoCreditoEntrada.getCreditoCliente().getValorCredito(), movimentacaoCreditoEntrada.getValor()));
			}
			
			saveOrUpdate();
			// Saves the raised balance and relinks the customer; a null customer skips both.
			atualizarClienteDoCredito(cliente);
			
			if (movimentacaoCreditoEntrada != null && movimentacaoCreditoEntrada.getCreditoCliente() != null ) {
				CreditoClienteViewModel.gerarImpressaoCredito(movimentacaoCreditoEntrada);
			}
			
			return Status.OK_STATUS;
		} catch (Exception e) {
			log.error("ao salvar a movimentação de entrada de crédito do cliente.", e);
			if (e.getMessage() != null && e.getMessage().contains("creditocliente_indice") && e.getMessage().contains("already exists")) {
				MessageHelper.openErrorMultiStatus(
						"Ocorreu um erro ao salvar a movimentação de entrada de crédito do cliente."
						, "Já existe um crédito ativo para esse cliente, porém não foi possível recarrega-lo."
						, ExceptionHelper.getStackTrace(e));
			} else {
				MessageHelper.openErrorMultiStatus(
						"Ocorreu um erro ao salvar a movimentação de entrada de crédito do cliente."
						, e.getLocalizedMessage()
						, ExceptionHelper.getStackTrace(e));
			}
			return Status.CANCEL_STATUS;
		}
	}

	/**
	 * Issues a gift voucher. The cashier's register must be open, and the dialog starts from a
	 * VALIDO VALE movement with valePresente set. The money side follows the same PIX/OUTROS split
	 * as the customer credit flow, but no balance is added to any credit here.
	 */
	public IStatus novoValePresente() {
		// If the register is closed and the user does not open it, nothing is created.
		if (!CaixaHelper.abrirCaixa("Caixa está fechado. Deseja abri-lo?")){
			return Status.CANCEL_STATUS;
		}
		LancamentoCreditoValeClienteDialog lccd = new LancamentoCreditoValeClienteDialog(createMovimentacaoVale(true));
		if (lccd.open() == Dialog.OK){
			try {
				setMovimentacaoCreditoEntrada(lccd.getMovCredito());
				// Runs only when the dialog reports a credit; the customer is then taken from the
				// movement's credit, which must be set.
				if (lccd.getCreditoCliente() != null)
					atualizarClienteDoCredito(lccd.getMovCredito().getCreditoCliente().getClienteFornecedor());
				// Same routing as the customer credit flow: PIX and OUTROS are saved and
				// optionally posted to the bank, and other forms produce receivables.
				if (lccd.getMovCredito().getFormaPagamento().getForma().equals(FormaPagamentoEnum.OUTROS) || lccd.getMovCredito().getFormaPagamento().getForma().equals(FormaPagamentoEnum.PIX)) {
					saveOrUpdate();
					if (lccd.getMovCredito().getFormaPagamento().getMovimentacaoOutro().equals(MovimentacaoPagamentoOutroEnum.BANCO) || lccd.isMovimentar())
						gerarMovimentacaoOutrosBanco(movimentacaoCreditoEntrada);
				} else {
					gerarContasMovimentacaoCreditoCliente(movimentacaoCreditoEntrada);
				}
				// The preference description is joined into the format pattern itself, so only the
				// payment form fills the %s.
				String motivo = String.format("Lançamento com %s de " + DESCRICAO_PARAMETRIZADA_VALES, 
					(movimentacaoCreditoEntrada.getFormaPagamento() != null) ?
							movimentacaoCreditoEntrada.getFormaPagamento().getForma().getDescricaoForma() :
								FormaPagamentoEnum.DINHEIRO.getDescricaoForma());
				log.info(motivo + ", salvo com sucesso!");
				// Prints with the value, name and date options the user chose in the dialog.
				imprimirValeCliente(movimentacaoCreditoEntrada, lccd.getMostrarValorVale(), lccd.getMostrarNomeCliente(), lccd.isMostrarDataHora());
				return Status.OK_STATUS;
			}catch (Exception e) {
				log.error("Erro ao salvar a movimentação de entrada de crédito do cliente.", e);
				if (e.getMessage() != null && e.getMessage().contains("creditocliente_indice") && e.getMessage().contains("already exists")) {
					MessageHelper.openErrorMultiStatus(
							"Ocorreu um erro ao salvar a movimentação de entrada de crédito do cliente."
							, "Já existe um crédito ativo para esse cliente, porém não foi possível recarrega-lo."
							, ExceptionHelper.getStackTrace(e));
				} else {
					MessageHelper.openErrorMultiStatus(
							"Ocorreu um erro ao salvar a movimentação de entrada de crédito do cliente."
							, e.getLocalizedMessage()
							, ExceptionHelper.getStackTrace(e));
				}
				return Status.CANCEL_STATUS;
			}
		}
		return Status.CANCEL_STATUS;
	}

	/**
	 * Loads the credit fresh by the current movement's credit id into a separate
	 * CreditoClienteViewModel and has that view model recompute the balance.
	 */
	private void recarregarCreditoCliente() {
		CreditoClienteViewModel viewModelCreditoCliente = new CreditoClienteViewModel();
		viewModelCreditoCliente.setCreditoCliente(
				viewModelCreditoCliente.findId(
						movimentacaoCreditoEntrada.getCreditoCliente().getId()));
		viewModelCreditoCliente.atualizarSaldo();
	}

	/**
	 * Saves the credit before linking it, so the customer refers to the stored credit. When
	 * cliente is null both saves are skipped, including the credit save.
	 */
	public void atualizarClienteDoCredito(ClienteFornecedor cliente) {
		if (cliente == null)
			return;
		new CreditoClienteService().salvar(movimentacaoCreditoEntrada.getCreditoCliente());
		cliente.setCreditoCliente(movimentacaoCreditoEntrada.getCreditoCliente());
		new ClienteFornecedorService().salvar(cliente);
	}
	
	/**
	 * Prefilled as a completed CREDITO movement on the logged company and stamped with the logged
	 * user's register; value and payment form are left for the dialog.
	 */
	public MovimentacaoCreditoEntrada createMovimentacaoCredito(CreditoCliente creditoCliente){
		MovimentacaoCreditoEntrada movCredEntrada = new MovimentacaoCreditoEntrada();
		movCredEntrada.setCreditoCliente(creditoCliente);
		movCredEntrada.setDataMovimentacao(new Date());
		movCredEntrada.setEmpresa(EmpresaHelper.getEmpresaLogada());
		movCredEntrada.setStatus(StatusCreditoValeClienteEnum.CONCLUIDO);
		movCredEntrada.setTipo(TipoCreditoValeClienteEnum.CREDITO);
		movCredEntrada.setValePresente(false);
		movCredEntrada.setCaixaAberto(CaixaHelper.getCaixaUsuarioLogado());
		return movCredEntrada;
	}
	
	/**
	 * Same defaults as the other overload, but without a credit and without a register, for
	 * callers that attach them later.
	 */
	public MovimentacaoCreditoEntrada createMovimentacaoCredito(){
		MovimentacaoCreditoEntrada movCredEntrada = new MovimentacaoCreditoEntrada();
		movCredEntrada.setDataMovimentacao(new Date());
		movCredEntrada.setEmpresa(EmpresaHelper.getEmpresaLogada());
		movCredEntrada.setStatus(StatusCreditoValeClienteEnum.CONCLUIDO);
		movCredEntrada.setTipo(TipoCreditoValeClienteEnum.CREDITO);
		movCredEntrada.setValePresente(false);
		return movCredEntrada;
	}

	/**
	 * Shortcut with no return or exchange attached.
	 */
	public MovimentacaoCreditoEntrada createMovimentacaoVale(boolean isValePresente) {
		return this.createMovimentacaoVale(isValePresente, null);
	}

	/**
	 * Vouchers start as VALIDO, unlike credits, which start CONCLUIDO; no voucher code is set
	 * here.
	 */
	public MovimentacaoCreditoEntrada createMovimentacaoVale(boolean isValePresente, DevolucaoTrocaProduto devolucao) {
		MovimentacaoCreditoEntrada movCredEntrada = new MovimentacaoCreditoEntrada();
		movCredEntrada.setDataMovimentacao(new Date());
		movCredEntrada.setEmpresa(EmpresaHelper.getEmpresaLogada());
		movCredEntrada.setStatus(StatusCreditoValeClienteEnum.VALIDO);
		movCredEntrada.setTipo(TipoCreditoValeClienteEnum.VALE);
		movCredEntrada.setValePresente(isValePresente);
		movCredEntrada.setDevolucaoTrocaProduto(devolucao);
		return movCredEntrada;
	}

	/**
	 * Builds a change voucher that already carries its code. Date and value are set before
	 * createHashValePresente because the code is derived from both.
	 */
	public MovimentacaoCreditoEntrada createMovimentacaoValeTroco(BigDecimal valorVale, String motivoObs,
			CreditoCliente clienteVale) {
		MovimentacaoCreditoEntrada movCredEntrada = new MovimentacaoCreditoEntrada();
		movCredEntrada.setDataMovimentacao(new Date());
		movCredEntrada.setEmpresa(EmpresaHelper.getEmpresaLogada());
		movCredEntrada.setStatus(StatusCreditoValeClienteEnum.VALIDO);
		movCredEntrada.setTipo(TipoCreditoValeClienteEnum.VALE);
		movCredEntrada.setCreditoCliente(clienteVale);
		movCredEntrada.setValor(valorVale);
		movCredEntrada.setObservacao(motivoObs);
		movCredEntrada.setValePresente(false);
		movCredEntrada.setHashVale(createHashValePresente(movCredEntrada));
		return movCredEntrada;
	}
	
	/**
	 * The code is the movement time in milliseconds, then the digits FormatterHelper.getNumbers
	 * keeps from the value's text, then a zero-padded random number below 100000000. For example,
	 * a draw of 4821 ends the code with 00004821, so that tail is always eight digits. Date and
	 * value must be set first, or the getters fail with NullPointerException. Nothing here checks
	 * for an existing equal code.
	 */
	public String createHashValePresente(MovimentacaoCreditoEntrada movimentacaoVale) {
		String hashVale = "";
		hashVale = hashVale.concat(String.valueOf(movimentacaoVale.getDataMovimentacao().getTime()))
				.concat(FormatterHelper.getNumbers(movimentacaoVale.getValor().toString()))
				.concat(String.format("%08d", GERADOR_CODIGO_VALE.nextInt(100000000)));
		log.info("HASH GERADO DO VALE: " + hashVale);
		return hashVale;
	}

	/**
	 * The trim affects only the log text; findValeHash receives the code exactly as passed, and a
	 * null code fails at the trim.
	 */
	public MovimentacaoCreditoEntrada getMovimentacaoValeByHashVale(String hashVale) {
		log.info("Código do vale: " + hashVale.trim());
		return this.findValeHash(hashVale);
	}
	
	/**
	 * Single-voucher shortcut: the name is shown and date and time are hidden.
	 */
	public void imprimirValeCliente(MovimentacaoCreditoEntrada vale, boolean mostrarValorVale) {
		this.imprimirValeCliente(Lists.newArrayList(vale), mostrarValorVale, true, false);
	}
	
	/**
	 * Single-voucher shortcut with the name choice left to the caller; date and time stay hidden.
	 */
	public void imprimirValeCliente(MovimentacaoCreditoEntrada vale, boolean mostrarValorVale, boolean mostrarNomeCliente) {
		this.imprimirValeCliente(Lists.newArrayList(vale), mostrarValorVale, mostrarNomeCliente, false);
	}
	
	/**
	 * Wraps the one voucher in a list for the list-based overload.
	 */
	public void imprimirValeCliente(MovimentacaoCreditoEntrada vale, boolean mostrarValorVale, boolean mostrarNomeCliente, boolean mostrarDataHora) {
		this.imprimirValeCliente(Lists.newArrayList(vale), mostrarValorVale, mostrarNomeCliente, mostrarDataHora);
	}
	
	/**
	 * All overloads end here. The sheet format and automatic printing come from the logged
	 * company's print parameters. Only ExecutionException from the command is caught and turned
	 * into a notification; other runtime errors propagate to the caller.
	 */
	public void imprimirValeCliente(List<MovimentacaoCreditoEntrada> vales, boolean mostrarValorVale, boolean mostrarNomeCliente, boolean mostrarDataHora) {
		try {
			MovimentacaoCreditoEntradaCommand vale = new MovimentacaoCreditoEntradaCommand(vales, mostrarValorVale);
			// The A4 layout is chosen when the voucher printer type set for the company counts as
			// a full sheet.
			vale.setImprimirA4(TipoImpressoraEnum
			.isFolhaA4(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getTipoImpressoraValeCompra()));
			vale.setMostrarNomeCliente(mostrarNomeCliente);
			vale.setMostrarDataHora(mostrarDataHora);
			// Copies the company's automatic-print flag onto the command.
			if (!ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().isImprimirAutomaticamenteRelatorioVale())
				vale.setImprimirAutomaticamente(false);
			else
				vale.setImprimirAutomaticamente(true);
			vale.execute(null);
		} catch (ExecutionException e) {
			log.error("Não foi possivel realizar a impressão do vale", e);
			NotifierHelper.notifyErro("Ocorreu um erro", "Ocorreu um erro ao realizar a impressao");
		}
	}

	/**
	 * Cancels a voucher after three checks and a confirmation. Already cancelled or concluded
	 * vouchers are refused with a notification, and vouchers from a return or exchange must be
	 * cancelled through that return instead.
	 */
	public IStatus cancelarValePresente(MovimentacaoCreditoEntrada vale) {
		if (vale.getStatus().equals(StatusCreditoValeClienteEnum.CANCELADO)) {
			NotifierHelper.notifyWarn("Atenção!", "Não é permitido cancelar um vale cancelado");
			return Status.CANCEL_STATUS;
		}
		if (vale.getStatus().equals(StatusCreditoValeClienteEnum.CONCLUIDO)) {
			NotifierHelper.notifyWarn("Atenção!", "Não é permitido cancelar um vale concluído");
			return Status.CANCEL_STATUS;
		}
		if (vale.getDevolucaoTrocaProduto() != null) {
			MessageHelper.openWarning("Não é possivel cancelar um vale que foi gerado de uma devolução/troca.\nOBS: Para cancelar o vale basta realizar o cancelamento da devolução/troca.");
			return Status.CANCEL_STATUS;
		}
			
		// Only the value YES_ID from the yes/no dialog continues. Every other answer leaves the vale
		// unchanged.
		if (MessageHelper.openQuestionYesNo("Deseja cancelar o " + DESCRICAO_PARAMETRIZADA_VALES + "?") != IDialogConstants.YES_ID)
			return Status.CANCEL_STATUS;
		// The status changes in memory before the money reversal and reaches storage only through
		// saveOrUpdate(vale) afterwards. An exception in cancelarContaMovimentacaoCreditoCliente
		// therefore leaves it unsaved by this method and propagates to the caller.
		vale.setStatus(StatusCreditoValeClienteEnum.CANCELADO);
		// The label comes from getTipoVale, so it reads Crédito de cliente, the configured voucher
		// name or Vale-compra.
		String motivo = String.format("Cancelamento de %s", this.getTipoVale(vale));
		cancelarContaMovimentacaoCreditoCliente(vale);
		saveOrUpdate(vale);
		log.info(motivo  + " efetuado com sucesso");
		return Status.OK_STATUS;
	}
	
	/**
	 * Cancels a change voucher with no confirmation and no status check, and reverses the cash
	 * entry linked to it.
	 */
	public void cancelarValeTroco(MovimentacaoCreditoEntrada vale) {
		vale.setStatus(StatusCreditoValeClienteEnum.CANCELADO);
		MovimentacaoCaixaService serviceMovCaixa = new MovimentacaoCaixaService();
		MovimentacaoCaixa movCaixaVale = serviceMovCaixa.findByCreditoOrVale(vale);
		BigDecimal valor;
		// The reversal uses the linked cash movement's amount only when one exists and the voucher
		// is not a change voucher; otherwise it uses the voucher's own value. The estorno is
		// requested even when no cash movement was found, passing null.
		if (movCaixaVale != null && !isValeTroco(vale)) {
			valor = movCaixaVale.getValor();
		} else
			valor = vale.getValor();
		String motivo = "Cancelamento do " + vale.getObservacao();
		serviceMovCaixa.gerarMovimentacaoCaixaCreditoClienteEstorno(movCaixaVale, valor, motivo, vale);
		saveOrUpdate(vale);
		log.info(motivo  + " efetuado com sucesso");
	}
	
	/**
	 * Reverts a voucher used in a sale that is being undone. It is refreshed from storage first,
	 * so valeTroco reflects what was saved. When change was issued as a voucher, the used one is
	 * cancelled and a new VALIDO voucher replaces it for MoneyHelper.subtrair of its value and the
	 * change value, and the replacement is printed with its value. Otherwise the voucher returns
	 * to VALIDO.
	 */
	public void cancelarValeVenda(MovimentacaoCreditoEntrada vale) {
		EntityManagerHelper.refresh(vale);
		if (vale.getValeTroco() != null) {
			vale.setStatus(StatusCreditoValeClienteEnum.CANCELADO);
			// The replacement copies company, card number, type, observation and gift flag, but
			// not the credit link or the return reference.
			MovimentacaoCreditoEntrada valeNovo = new MovimentacaoCreditoEntrada();
			valeNovo.setDataMovimentacao(new Date());
			valeNovo.setEmpresa(vale.getEmpresa());
			valeNovo.setNumeroCartaoExterno(vale.getNumeroCartaoExterno());
			valeNovo.setStatus(StatusCreditoValeClienteEnum.VALIDO);
			valeNovo.setTipo(vale.getTipo());
			valeNovo.setObservacao(vale.getObservacao());
			valeNovo.setValePresente(vale.isValePresente());
			valeNovo.setValor(MoneyHelper.subtrair(vale.getValor(), vale.getValeTroco().getValor()));
			// The code is generated after value and date are set, since both feed it.
			valeNovo.setHashVale(createHashValePresente(valeNovo));
			saveOrUpdate(valeNovo);
			imprimirValeCliente(valeNovo, true);
		} else {
			vale.setStatus(StatusCreditoValeClienteEnum.VALIDO);
		}
		// The original voucher is saved last, after the replacement.
		saveOrUpdate(vale);
	}
	
	/**
	 * Books the money side of a movement. Card credit, card debit, boleto and crediário make one
	 * open receivable per installment, and boletos are then generated unless the company
	 * preference turns them off. Any other form makes one receivable settled today. An invalid
	 * boleto preference is only logged, which leaves the receivables in place without boletos.
	 */
	public void gerarContasMovimentacaoCreditoCliente(MovimentacaoCreditoEntrada mov) {
		List<ContaPagarReceber> listaContas = Lists.newArrayList();
		if (mov.getFormaPagamento().getForma().equals(FormaPagamentoEnum.CARTAOCREDITO) ||
				mov.getFormaPagamento().getForma().equals(FormaPagamentoEnum.CARTAODEBITO) ||
				mov.getFormaPagamento().getForma().equals(FormaPagamentoEnum.BOLETO_BANCARIO) ||
				mov.getFormaPagamento().getForma().equals(FormaPagamentoEnum.CREDIARIO)) { 
			// The installment list is taken once, from the movement as passed, so reloading mov
			// inside the loop does not change which installments are iterated. Each receivable
			// gets the installment count of the current mov.
			for (ParcelaPagamentoCreditoCliente parcela : mov.getFormaPagamento().getParcelas()) {
				listaContas.add(this.criarContaPagarReceberByMovimentacaoCreditoCliente(mov, parcela,mov.getFormaPagamento().getParcelas().size()));
				// After each receivable the movement is reloaded by id when it has one, so the
				// next receivable and the boleto check read the stored state.
				mov = mov.getId() != null ? findId(mov.getId()) : mov;
			}
			try {
				if (mov.getFormaPagamento().getForma().equals(FormaPagamentoEnum.BOLETO_BANCARIO)) {
					if (!PreferenciaHelper.getParametroBoletoEmpresaLogada().isNaoEmitirBoletos())
						new BoletoGeradoViewModel().gerarBoletosByContas(listaContas);
				}
			} catch (PreferenciasInvalidasException e) {
				log.error(e.getMessage());
			}
		} else {
			// Card forms never come through this branch, so the null installment count passed on
			// is never unboxed in the card fee step.
			this.criarContaPagarReceberByMovimentacaoCreditoCliente(mov);
		}
	}
	
	private void criarContaPagarReceberByMovimentacaoCreditoCliente(
			MovimentacaoCreditoEntrada mov) {
		criarContaPagarReceberByMovimentacaoCreditoCliente(mov, null, null);
	}
	
	/**
	 * Creates one receivable for the movement. With an installment it is left open and due on the
	 * installment's date; with a null installment it is settled today and gets a matching cash or
	 * bank entry. The receivable is saved twice: first with its creation history, then again after
	 * the observation, cheque and card fee details are filled in.
	 */
	private ContaPagarReceber criarContaPagarReceberByMovimentacaoCreditoCliente(
			MovimentacaoCreditoEntrada mov, ParcelaPagamentoCreditoCliente parcela, Integer qtdParcelas) {
		ContaPagarReceber conta = new ContaPagarReceber();
		ContaPagarReceberViewModel contaPagarReceberViewModel = new ContaPagarReceberViewModel();
		MovimentacaoBancariaService movBancariaService = new MovimentacaoBancariaService();
		// Replaces the movement's credit with a fresh copy loaded by id when the credit has been
		// stored.
		if (mov.getCreditoCliente() != null)
			mov.setCreditoCliente((mov.getCreditoCliente().getId() != null) ?
				new CreditoClienteService().findId(mov.getCreditoCliente().getId())
				: mov.getCreditoCliente());
		// No installment means the receivable is paid and due today; an installment leaves it
		// unpaid until its due date.
		conta.setDataPagamento((parcela != null) ? null : new Date());
		conta.setDataVencimento((parcela != null) ? parcela.getDataVencimento() : new Date());
		conta.setEmpresa(EmpresaHelper.getEmpresaLogada());
		conta.setFormaPagamento(mov.getFormaPagamento().getForma());
		conta.setNatureza(PreferenciaHelper.getPreferenciaEmpresaLogada().getNaturezaPadraoValeCredito());
		// The origin is looked up by its description on every call.
		conta.setOrigem(new OrigemService().findByDescricao("Outros".toString()));
		conta.setGrupoDespesaReceita(PreferenciaHelper.getPreferenciaEmpresaLogada().getGrupoPadraoValeCredito());
		conta.setTipo(PagarReceberEnum.RECEBER);
		conta.setValor((parcela != null) ? parcela.getValor() : mov.getValor());
		// The paid amount is the full movement value in the immediate case and empty for
		// installments.
		conta.setValorPago((parcela != null) ? null : mov.getValor());
		conta.setNumeroDocumento(contaPagarReceberViewModel.getProximoNumDocumento());
		// Immediate receivables count as installment 1.
		conta.setNrParcela((parcela != null) ? parcela.getNumeroParcela().intValue() : 1);
		conta.setValeCredito(mov);
		// numDocOrigem must hold only a decimal long, for example "123" becomes 123; any other
		// text throws NumberFormatException.
		conta.setNumeroOutroDoc((mov.getNumDocOrigem() != null) ? Long.parseLong(mov.getNumDocOrigem()) : null);
		if (mov.getCreditoCliente() != null)
			conta.setClienteFornecedor(mov.getCreditoCliente().getClienteFornecedor());
		
		// Describes the receipt for the cash entry and the receivable's observation; a movement
		// with no credit is described as a gift voucher.
		StringBuilder sbObsMov = new StringBuilder();
		sbObsMov.append("Recebimento com " 
				+ mov.getFormaPagamento().getForma().getDescricaoForma()
				+ " de " 
				+ ((mov.getCreditoCliente() != null) ? "Crédito de Cliente" : "Vale Presente"));
		sbObsMov.append(((mov.getObservacao() != null) ? ", Observação: " + mov.getObservacao() : ""));	
		// The settlement account is the cash account for DINHEIRO; otherwise the card machine's
		// bank account when set; otherwise the company's default vale/credit account.
		if (mov.getFormaPagamento().getForma().equals(FormaPagamentoEnum.DINHEIRO))
			conta.setContaBaixa(new ContaService().getContaCaixa());
		else if (mov.getFormaPagamento().getMaquinaCartao() != null && mov.getFormaPagamento().getMaquinaCartao().getContaBancaria() != null)
			conta.setContaBaixa(mov.getFormaPagamento().getMaquinaCartao().getContaBancaria());
		else
			conta.setContaBaixa(PreferenciaHelper.getPreferenciaEmpresaLogada().getContaPadraoValeCredito());
		
		// Only the immediate receivable moves money now; installments get no cash or bank entry
		// here.
		if (parcela == null) {
			// An account described as caixa, in any letter case and ignoring surrounding spaces,
			// gets a cash register entry. Any other account gets a bank credit dated with the
			// payment date, which is today here. getDescricao() must be non-null.
			if (conta.getContaBaixa().getDescricao().toLowerCase().trim().equals("caixa")) {
				// The cash entry is skipped only when the movement has a credit and the form is
				// OUTROS.
				if (mov.getCreditoCliente() == null || !mov.getFormaPagamento().getForma().equals(FormaPagamentoEnum.OUTROS))
					new MovimentacaoCaixaService().gerarMovimentacaoCaixaCreditoClienteEntrada(mov.getValor(), sbObsMov.toString(), mov, conta);
			} else {
				MovimentacaoBancaria movimentacaoBancaria = new MovimentacaoBancaria();
				movimentacaoBancaria.setDataMovimentacao(conta.getDataPagamento());
				movimentacaoBancaria.setObservacao(mov.getCreditoCliente() != null ? "Lançamento de Crédito do Cliente: " + mov.getCreditoCliente().getClienteFornecedor().getNome() : "Lançamento de Crédito do Cliente");
				movimentacaoBancaria.setOrigem(OrigemMovimentacaoBancariaEnum.RECEBIMENTO_CONTA);
				movimentacaoBancaria.setTipoMovimentacao("C");
				movimentacaoBancaria.setClienteFornecedor(conta.getClienteFornecedor());
				movimentacaoBancaria.setConta(conta.getContaBaixa());
				movimentacaoBancaria.setEmpresa(EmpresaHelper.getEmpresaLogada());
				movimentacaoBancaria.setValor(conta.getValor());
				movimentacaoBancaria.setFormaPagamento(mov.getFormaPagamento().getForma());
				movimentacaoBancaria.setContaPagarReceber(conta);
				movBancariaService.setMovimentacaoBancaria(movimentacaoBancaria);
				movBancariaService.salvar();
			}
		}
		
		// First save, with the creation history; the fields set after it are written by the second
		// save at the end.
		HistoricoContaPagarReceber historico = new HistoricoContaPagarReceber(conta, TipoAlteracaoContaPagarReceberEnum.CONTA_CRIADA);
		historico.setDescricao("Lançamento de conta oriunda de " + ((mov.getCreditoCliente() != null) ? "Crédito de Cliente" : "Vale Presente"));
		conta.addHistorico(historico);
		contaPagarReceberViewModel.salvar(conta);
		
		// The observation includes mov.getId(); a credit paid with OUTROS keeps no observation.
		if (mov.getCreditoCliente() != null) {
			if (!mov.getFormaPagamento().getForma().equals(FormaPagamentoEnum.OUTROS))
				conta.setObservacao("Conta ref. a Lançamento de Crédito do Cliente: "
					+ mov.getCreditoCliente().getClienteFornecedor().getNome() + ", Nº " + mov.getId() + " " + sbObsMov);
		} else {
			conta.setObservacao("Conta ref. a Lançamento de Vale Presente: , Nº " + mov.getId() + " " + sbObsMov);
		}
		
		// For a cheque, the settlement account is replaced after any cash or bank entry above was
		// made with the earlier account. The cheque is marked A_COMPENSAR with its default
		// situation, saved, and linked as reloaded.
		if (mov.getFormaPagamento().getForma().equals(FormaPagamentoEnum.CHEQUE) && mov.getFormaPagamento().getCheque() != null) {
			ChequeRecebido cheque = mov.getFormaPagamento().getCheque();
			if (cheque.getContaCheque() != null)
				conta.setContaBaixa(cheque.getContaCheque());
			else
				conta.setContaBaixa(PreferenciaHelper.getPreferenciaEmpresaLogada().getContaPadraoValeCredito());
			cheque.setStatus(ChequeRecebido.StatusChequeRecebido.A_COMPENSAR);
			cheque.setSituacao(new SituacaoChequeService().getSituacaoPadrao(ChequeRecebido.StatusChequeRecebido.A_COMPENSAR));
			ChequeRecebidoService chequeService = new ChequeRecebidoService();
			chequeService.salvar(cheque);
			conta.setChequeRecebido(chequeService.find(cheque.getId()));
		}
		
		// Card receivables record the machine's fee percentages valid for the movement date and
		// installment count; a nonzero fee is added to the observation together with its total.
		if (mov.getFormaPagamento().getForma().equals(FormaPagamentoEnum.CARTAOCREDITO) ||
			mov.getFormaPagamento().getForma().equals(FormaPagamentoEnum.CARTAODEBITO))  {
			Triple<BigDecimal, BigDecimal, BigDecimal> trio = new Triple<>();
			trio.setAll(BigDecimal.ZERO, BigDecimal.ZERO, conta.getValor());
			// qtdParcelas is unboxed here; card forms reach this method only from the installment
			// loop, where it is always set.
			trio = calcularValorLiquidoParcelaCartao(conta,
					TipoCreditoEnum.getTipoCreditoByFormaPagamento(mov.getFormaPagamento().getForma(), qtdParcelas),
					mov.getFormaPagamento(),
					conta.getValor(),
					(long)qtdParcelas
					);
			conta.setPercentualTaxaMaquina(trio.getLeft());
			conta.setPercentualTaxaAntecipacaoMaquina(trio.getMiddle());
			conta.setMaquinaCartao(mov.getFormaPagamento().getMaquinaCartao());
			// A zero fee, including the case with no matching machine parameter, leaves the
			// observation as it is.
			if (trio.getLeft().compareTo(BigDecimal.ZERO) != 0) {
				String observacao = conta.getObservacao() + ", valor da taxa bancária "
						+ conta.getPercentualTaxaMaquina()
						+ "% (R$" + conta.getValorTotalTaxaMaquina() + ")";
				conta.setObservacao(observacao);
			}
		}
		
		// Second save, carrying the observation, cheque and card fee data.
		contaPagarReceberViewModel.salvar(conta);
		
		return conta;
	}

	/**
	 * Posts a bank credit (type C, ENTRADA), dated now, for a PIX or OUTROS movement into the bank
	 * account chosen in its payment form, naming the customer when a credit exists.
	 * cancelarContaMovimentacaoCreditoCliente posts the matching debit.
	 */
	public void gerarMovimentacaoOutrosBanco(MovimentacaoCreditoEntrada movEntrada) {
		MovimentacaoBancaria movimentacaoBancaria = new MovimentacaoBancaria();
		movimentacaoBancaria.setDataMovimentacao(new Date());
		movimentacaoBancaria.setValor(movEntrada.getValor());
		movimentacaoBancaria.setFormaPagamento(movEntrada.getFormaPagamento().getForma());
		movimentacaoBancaria.setObservacao((movEntrada.getCreditoCliente() != null) ? "Lançamento de Crédito do Cliente: " + movEntrada.getCreditoCliente().getClienteFornecedor().getNome() : "Lançamento de Crédito do Cliente");
		movimentacaoBancaria.setClienteFornecedor(movEntrada.getCreditoCliente() != null ? movEntrada.getCreditoCliente().getClienteFornecedor() : null);
		movimentacaoBancaria.setStatus(StatusMovimentoEnum.ENTRADA);
		movimentacaoBancaria.setOrigem(OrigemMovimentacaoBancariaEnum.RECEBIMENTO_ANTECIPADO_CLIENTE);
		movimentacaoBancaria.setTipoMovimentacao("C");
		movimentacaoBancaria.setConta(movEntrada.getFormaPagamento().getContaBancaria());
		MovimentacaoBancariaViewModel mbViewModel = new MovimentacaoBancariaViewModel();
		mbViewModel.setMovimentacaoBancaria(movimentacaoBancaria);
		mbViewModel.salvar();
	}
	
	/**
	 * Undoes the money side of a movement. Receivables found for it are cancelled with a note
	 * naming the customer or the gift voucher; without receivables, it reverses either a bank
	 * entry or the cash entry.
	 */
	public void cancelarContaMovimentacaoCreditoCliente(MovimentacaoCreditoEntrada mov) {
		ContaPagarReceberViewModel contaPagarReceberViewModel = new ContaPagarReceberViewModel();
		String obs;
		if (mov.getCreditoCliente() != null)
			obs = "Cancelamento de movimentação de crédito do cliente " 
				+ mov.getCreditoCliente().getClienteFornecedor().getNome()
				+ " Nº" + mov.getId();
		else
			obs = "Cancelamento de vale-presente Nº" + mov.getId();
		
		List<ContaPagarReceber> contas = contaPagarReceberViewModel.getContasMovimentacaoCreditoEntrada(mov);
		// When no receivables exist, as for OUTROS and PIX, the reversal falls back to the cash
		// register. PIX and OUTROS never had a cash entry; the bank entry made when they went to
		// the bank is offset by a debit, and they return without a cash reversal.
		if (contas != null && !contas.isEmpty())
			contaPagarReceberViewModel.cancelarContas(contas, obs);
		else {
			MovimentacaoCaixaService serviceMovCaixa = new MovimentacaoCaixaService();
			// Looked up before the PIX/OUTROS branch, but used only by the cash reversal at the
			// end.
			MovimentacaoCaixa movCaixaVale = serviceMovCaixa.findByCreditoOrVale(mov);
			if (mov.getFormaPagamento().getForma().equals(FormaPagamentoEnum.PIX) || mov.getFormaPagamento().getForma().equals(FormaPagamentoEnum.OUTROS)) {
				// BANCO is the receiver of equals, so a null movimentacaoOutro simply skips the
				// debit.
				if (MovimentacaoPagamentoOutroEnum.BANCO.equals(mov.getFormaPagamento().getMovimentacaoOutro())) {
					// Mirror of gerarMovimentacaoOutrosBanco, with the same value, form and
					// account, but SAIDA, type D and an ESTORNO origin, saved as a counter-entry.
					MovimentacaoBancaria movimentacaoBancaria = new MovimentacaoBancaria();
					movimentacaoBancaria.setDataMovimentacao(new Date());
					movimentacaoBancaria.setValor(mov.getValor());
					movimentacaoBancaria.setFormaPagamento(mov.getFormaPagamento().getForma());
					movimentacaoBancaria.setObservacao(obs);
					movimentacaoBancaria.setClienteFornecedor(mov.getCreditoCliente() != null ? mov.getCreditoCliente().getClienteFornecedor() : null);
					movimentacaoBancaria.setStatus(StatusMovimentoEnum.SAIDA);
					movimentacaoBancaria.setOrigem(OrigemMovimentacaoBancariaEnum.ESTORNO_RECEBIMENTO_CONTA);
					movimentacaoBancaria.setTipoMovimentacao("D");
					movimentacaoBancaria.setConta(mov.getFormaPagamento().getContaBancaria());
					new MovimentacaoBancariaService().salvarContrapartida(movimentacaoBancaria);
				}
				return;
			}
			// Cash reversal for forms other than PIX and OUTROS that left no receivables.
			serviceMovCaixa.gerarMovimentacaoCaixaCreditoClienteEstorno(movCaixaVale, mov.getValor(), obs, mov);
		}
	}
	
	/**
	 * Gives the label used in log and cancel texts: empty for null, fixed text for credits, the
	 * configured voucher name for gift vouchers, and Vale-compra for other vouchers.
	 */
	public String getTipoVale(MovimentacaoCreditoEntrada vale) {
		if (vale == null)
			return "";
		if (vale.getTipo().equals(TipoCreditoValeClienteEnum.CREDITO))
			return "Crédito de cliente";
		return (vale.isValePresente()) ? DESCRICAO_PARAMETRIZADA_VALES : "Vale-compra";
	}
	
	/**
	 * Adds to the observation which fiscal document used the voucher, after a " | " separator when
	 * an observation already exists, then saves. The type checks run in order and the first match
	 * wins. A document of none of these types leaves the text unchanged, but the voucher is still
	 * saved. Save failures are logged and shown, not rethrown.
	 */
	public void atualizarObservacaoVale(IDocFiscal documentoFiscal, MovimentacaoCreditoEntrada vale) {
		String observacao = (vale.getObservacao() != null) ? vale.getObservacao().concat(" | ") : "";
		// NFS-e uses the RPS number and NF-e the number inside its id. CF-e SAT falls back to the
		// record id when it has no number yet.
		if (documentoFiscal instanceof AuxiliarServico)
			vale.setObservacao(observacao.concat("Vale utilizado em Auxiliar de Serviço Nº")
					.concat(((AuxiliarServico) documentoFiscal).getNumero().toString()));
		else if (documentoFiscal instanceof AuxiliarVenda)
			vale.setObservacao(observacao.concat("Vale utilizado em Auxiliar de Venda Nº")
					.concat(((AuxiliarVenda) documentoFiscal).getId().toString()));
		else if (documentoFiscal instanceof DevolucaoTrocaProduto)
			vale.setObservacao(observacao.concat("Vale utilizado em Devolução/Troca de Produto Nº")
					.concat(((DevolucaoTrocaProduto) documentoFiscal).getId().toString()));
		else if(documentoFiscal instanceof NotaFiscalServico)
			vale.setObservacao(observacao.concat("Vale utilizado em NFS-e Nº")
					.concat(((NotaFiscalServico) documentoFiscal).getNumeroRps().toString()));
		else if (documentoFiscal instanceof NotaFiscalConsumidor)
			vale.setObservacao(observacao.concat("Vale utilizado em NFC-e Nº")
					.concat(((NotaFiscalConsumidor) documentoFiscal).getNumero().toString()));
		else if (documentoFiscal instanceof CupomFiscal)
			vale.setObservacao(observacao.concat("vale utilizado em CF-e SAT Nº")
					.concat((((CupomFiscal) documentoFiscal).getNumero() != null) ?
							((CupomFiscal) documentoFiscal).getNumero().toString()
							: ((CupomFiscal) documentoFiscal).getId().toString()));
		else if (documentoFiscal instanceof NotaFiscal)
			vale.setObservacao(observacao.concat("vale utilizado em NF-e Nº")
					.concat(((NotaFiscal) documentoFiscal).getNotaFiscalId().getNumero().toString()));
		try {
			saveOrUpdate(vale);
		} catch (Exception e) {
			log.error("Erro ao atualizar observações do vale", e);
			MessageHelper.openErrorStatus("Erro ao atualizar observações do vale", ExceptionHelper.getStackTrace(e));
		}
	}

	/**
	 * Issues a change voucher for a sale. The code is computed before the date is overwritten, so
	 * it uses the date and value valeTroco already carries, and the caller must set both. The
	 * voucher is saved, and the customer is relinked when it has a credit. A cash entry with no
	 * receivable is then booked for its value, and only after that is the observation prefixed and
	 * saved again before printing.
	 */
	public void createMovimentacaoTrocoEmVale(MovimentacaoCreditoEntrada valeTroco, String tipoDoc) {
		log.info("Gerando vale-troco referente à venda.");
		valeTroco.setHashVale(createHashValePresente(valeTroco));
		valeTroco.setDataMovimentacao(new Date());
		valeTroco.setEmpresa(EmpresaHelper.getEmpresaLogada());
		valeTroco.setStatus(StatusCreditoValeClienteEnum.VALIDO);
		valeTroco.setTipo(TipoCreditoValeClienteEnum.VALE);
		valeTroco.setValePresente(false);
		// A stored credit is swapped for a freshly loaded copy before saving.
		if (valeTroco.getCreditoCliente() != null && valeTroco.getCreditoCliente().getId() != null)
			valeTroco.setCreditoCliente(new CreditoClienteViewModel().findId(valeTroco.getCreditoCliente().getId()));
		setMovimentacaoCreditoEntrada(valeTroco);
		saveOrUpdate();
		if (valeTroco.getCreditoCliente() != null)
			atualizarClienteDoCredito(valeTroco.getCreditoCliente().getClienteFornecedor());
		// tipoDoc is appended directly after the a, with no space added here.
		String motivo = "Vale-troco referente a"+tipoDoc;
		new MovimentacaoCaixaService().gerarMovimentacaoCaixaCreditoClienteEntrada(valeTroco.getValor(), motivo, valeTroco, null);
		log.info(motivo + ", salvo com sucesso!");
		// String.concat binds before +, so the existing observation goes after ". " and must be
		// non-null, or concat throws.
		valeTroco.setObservacao("Vale-troco referente a" + tipoDoc + ". ".concat(valeTroco.getObservacao()));
		saveOrUpdate(valeTroco);
		// Prints through a new instance, which reads the voucher description preference again; the
		// customer name is shown only when a credit is linked.
		new MovimentacaoCreditoEntradaViewModel().imprimirValeCliente(valeTroco, true, valeTroco.getCreditoCliente() != null);
	}
	
	/**
	 * Calcula o valor liquido de uma parcela de pagamento do tipo cartão
	 */
	private static Triple<BigDecimal, BigDecimal, BigDecimal> calcularValorLiquidoParcelaCartao(ContaPagarReceber contaPagarReceber,
			TipoCreditoEnum tipoCredito, FormaPagamentoCreditoCliente forma, BigDecimal valor, Long parcelas) {
		// Looks up the machine parameter valid for this credit type, machine, movement date and
		// installment count. forma.getMovCredito() must be set, because its date drives the
		// lookup.
		Triple<BigDecimal, BigDecimal, BigDecimal> valorETaxa = new Triple<>();
		ParametroMaquinaService paramtroMaquinaService = new ParametroMaquinaService();
		ParametroMaquina parametroMaquinaByVigencia = paramtroMaquinaService.findParametroMaquinaByVigencia(tipoCredito, forma.getMaquinaCartao(),
				forma.getMovCredito().getDataMovimentacao(), parcelas);
		
		// With no parameter found, the result is zero fees and the gross value, and the receivable
		// keeps its customer.
		if(parametroMaquinaByVigencia == null) {
			valorETaxa.setAll(BigDecimal.ZERO, BigDecimal.ZERO, valor);
			return valorETaxa;
		}
		
		// recupera o cliente da máquina de cartão para preencher no campo cliente da conta
		contaPagarReceber.setClienteFornecedor(parametroMaquinaByVigencia.getMaquinaCartao().getClienteFornecedor());

		// calcula o valor liquido a partir da taxa bancária
		valor = MoneyHelper.calcularValorMinimo(valor, parametroMaquinaByVigencia.getTaxaBancaria());
		// The triple holds the bank fee, then the advance fee, then the net value from
		// MoneyHelper.calcularValorMinimo.
		valorETaxa.setAll(parametroMaquinaByVigencia.getTaxaBancaria(), parametroMaquinaByVigencia.getTaxaBancariaAdiantamento(), valor);
		
		return valorETaxa;
	}
	
}
