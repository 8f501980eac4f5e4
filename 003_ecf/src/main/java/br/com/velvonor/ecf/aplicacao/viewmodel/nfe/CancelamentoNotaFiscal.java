/*
 * Cancels an authorized NF-e from the UI and then undoes its financial effects. cancelarNotaFiscal
 * runs validarNotaParaCancelar, which calls isCancelamentoExtemporaneo, and then asks about
 * reversing paid duplicates. It confirms with the user, may block on stock, collects a
 * justification and schedules a CancelarNfeJob. When the job ends OK, a block on the UI thread
 * checks the return codes and saves the return. It then cancels customer credits and vouchers,
 * duplicates and accounts or cash movements, and may e-mail the XMLs. The note, motivo and the
 * lazily created services are shared fields, so notaFiscal must be set before cancelarNotaFiscal
 * runs.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel.nfe;

import br.com.velvonor.ecf.api.VelvonorApi;
import br.com.velvonor.ecf.api.ReasonErrorTaskEnum;
import br.com.velvonor.ecf.aplicacao.exceptions.ExpiredCertificateException;
import br.com.velvonor.ecf.aplicacao.exceptions.NoCertificateException;
import br.com.velvonor.ecf.aplicacao.helpers.CertificadoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.CodigoRetornoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.services.DuplicataNotaService;
import br.com.velvonor.ecf.aplicacao.services.DuplicataPagaNotaService;
import br.com.velvonor.ecf.aplicacao.services.MovimentacaoBancariaService;
import br.com.velvonor.ecf.aplicacao.services.MovimentacaoCaixaService;
import br.com.velvonor.ecf.aplicacao.services.MovimentacaoCreditoEntradaService;
import br.com.velvonor.ecf.aplicacao.services.MovimentacaoCreditoSaidaService;
import br.com.velvonor.ecf.aplicacao.services.ProdutoService;
import br.com.velvonor.ecf.aplicacao.viewmodel.ContaPagarReceberViewModel;
import br.com.velvonor.ecf.dominio.modelo.caixa.MovimentacaoCaixa;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.CreditoCliente;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.StatusCreditoValeClienteEnum;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContaPagarReceber;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.historico.HistoricoContaPagarReceber;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.historico.TipoAlteracaoContaPagarReceberEnum;
import br.com.velvonor.ecf.dominio.modelo.movimentacaoBancaria.MovimentacaoBancaria;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.FormaPagamentoNF;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.ItemNotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.duplicata.DuplicataNota;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.duplicata.DuplicataPagaNota;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;
import br.com.velvonor.ecf.dominio.modelo.preferencia.Preferencia;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.telas.dialogs.CancelamentoExtemporaneoDialog;
import br.com.velvonor.ecf.telas.dialogs.CancelamentoInputDialog;
import br.com.velvonor.ecf.telas.jobs.nfe.CancelarNfeJob;
import br.com.velvonor.emissordoc.aplicacao.interfaces.retorno.IRetornoCancelamentoNota;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;

public class CancelamentoNotaFiscal {
	
	private Logger log = Logger.getLogger(this.getClass());
	
	private NotaFiscal notaFiscal;
	private NotaFiscalViewModel viewModel;
	private MovimentacaoCaixaService movCaixaService;
	private ContaPagarReceberViewModel contaViewModel;
	private MovimentacaoBancariaService movBancariaService;
	/**
	 * Justification typed in the dialog; kept as a field because the job listener and
	 * processaRetornoCancelamento read it after cancelarNotaFiscal has already returned.
	 */
	private String motivo;
	/**
	 * Read once when the object is built, so the stock check uses the preference of that moment;
	 * the e-mail step later reads the preference again.
	 */
	private Preferencia pref = PreferenciaHelper.getPreferenciaEmpresaLogada();
	
	/**
	 * Leaves notaFiscal null; setNotaFiscal must be called before cancelarNotaFiscal, which
	 * dereferences it at once.
	 */
	public CancelamentoNotaFiscal() {
		viewModel = new NotaFiscalViewModel();
		movCaixaService = new MovimentacaoCaixaService();
	}
	
	public CancelamentoNotaFiscal(NotaFiscal notaFiscal) {
		this.notaFiscal = notaFiscal;
		viewModel = new NotaFiscalViewModel();
		movCaixaService = new MovimentacaoCaixaService();
	}
	
	/**
	 * Runs on the UI thread up to scheduling the job and returns right after. Any validation,
	 * question or dialog that fails or is refused ends it without changes; the remaining work
	 * happens in the job listener.
	 */
	@SuppressWarnings("serial")
	public void cancelarNotaFiscal(String viewID) {
		//Validando se a nota pode ser cancelada
		if (!validarNotaParaCancelar(notaFiscal).isOK()) {
			return;
		}
		
		// Asked before the confirmation, so the user answers the reversal question even if they
		// then decline to cancel. A false here also covers the case where the cash check rejected
		// the reversal, and cancellation still goes on.
		boolean estorno =  isEstornarDuplicatasNotaCancelada(notaFiscal);
		//Mensagem de confirmação do cancelamento
		StringBuilder quest = new StringBuilder("Deseja cancelar a nota ");
		quest.append(notaFiscal.getNotaFiscalId().getNumero()).append(" com destinatário ");
		quest.append(notaFiscal.getDestinatario().getNomeFantasia());
		quest.append(" no valor de ").append(NumberFormat.getCurrencyInstance().format(notaFiscal.getValorTotalNota()));
		quest.append("?");
		// Any answer other than Yes, including closing the dialog, aborts.
		if(MessageHelper.openQuestionWarnYesNo(quest.toString()) != IDialogConstants.YES_ID) {
			return;
		}
		// For an incoming note, each item whose quantity is greater than its product's
		// quantidadeMinima blocks the cancellation. For example, quantity 10 against a minimum of
		// 5 lists the product, while 5 against 5 does not. Each product is reloaded through
		// ProdutoService.
		if (pref.getValidarEstoqueInsuficiente() && notaFiscal.isEntrada()) {
			List<ItemNotaFiscal> itens = notaFiscal.getItensNotaFiscal();
			List<String> produtos = Lists.newArrayList();
			for (ItemNotaFiscal l : itens) {
				Produto prod = new ProdutoService().find(l.getProduto().getId());
				if (l.getQuantidade().compareTo(prod.getQuantidadeMinima()) > 0) {
					produtos.add(prod.getCodigoDescricao());
				}
			}
			if(!produtos.isEmpty()) {
				MessageHelper.openErrorMultiStatus("A nota fiscal não pode ser cancelada poís os seguintes produtos não possuem quantidade em estoque:", produtos);
				return;
			}
		}

		// The justification and the optional substitute access key from this dialog are handed to
		// the job.
		CancelamentoInputDialog cid = new CancelamentoInputDialog(true);
		if (cid.open() == Window.OK) {
			motivo = cid.getJustificativa();
			String chaveAcessoSubstituta = cid.getChaveAcessoNfeSubstituta();
			CancelarNfeJob job = new CancelarNfeJob("Cancelando a NF-e", notaFiscal, motivo, chaveAcessoSubstituta);
			job.addJobChangeListener(new JobChangeAdapter() {
				@Override
				public void done(IJobChangeEvent event) {
					// done runs on the job's thread. Only a result equal to Status.OK_STATUS
					// continues, so a failed or cancelled job leaves the note untouched here.
					if (!event.getResult().equals(Status.OK_STATUS)) return;
					notaFiscal.setMotivoCancelamento(motivo);
					// Work that opens dialogs and notifications is queued to the SWT UI thread and
					// runs later; the consultaNotaFiscal call below does not wait for it.
					Display.getDefault().asyncExec(() -> {
						IRetornoCancelamentoNota retorno = job.getRetorno();
						// Two levels of return code apply: the batch must be processed, then the
						// event itself registered. A processed batch with an unregistered event
						// only warns and logs. An unprocessed batch shows an error and is reported
						// through VelvonorApi.
						if (CodigoRetornoHelper.isLoteEventoProcessado(retorno.getCodigoRetornoLote())) {
							if (!CodigoRetornoHelper.isEventoRegistrado(retorno.getCodigoRetorno())) {
								log.warn(new StringBuilder("Não foi possível cancelar a NFC-e [Código da resposta: ").append(retorno.getCodigoRetorno()).append(" Mensagem da reposta: ").append(retorno.getMensagemRetorno()).append("]").toString());
								MessageHelper.openMultiStatus(MultiStatus.WARNING, "Cancelamento de NFC-e", "Solicitação de cancelamento de NFC-e enviada com sucesso; mas não autorizada pela Receita pelo motivo detalhado abaixo.", new StringBuilder("Resposta do Lote: ").append(retorno.getCodigoRetornoLote()).append(" - ").append(retorno.getMensagemRetornoLote()).toString(), new StringBuilder("Motivo da rejeição: ").append(retorno.getCodigoRetorno()).append(" - ").append(retorno.getMensagemRetorno()).toString());
								return;
							}
							// The note is saved as cancelled before any financial reversal, so an
							// exception in the later steps leaves it saved that way.
							processaRetornoCancelamento(retorno, notaFiscal);
							
							log.debug(new StringBuilder("Retorno do cancelamento [").append(notaFiscal.getNumeroChaveAcesso()).append("]:").append(retorno).toString());
							
							NotifierHelper.notifySuccess("Cancelada com sucesso", "Nota fiscal eletrônica cancelada com sucesso.");
							
							cancelarMovCreditoCliente();
							
							// Every duplicate is flagged as cancelled; paid ones are reversed only
							// when the user chose the reversal earlier.
							if (!notaFiscal.getDuplicatas().isEmpty()) {
								List<DuplicataNota> duplicatas = notaFiscal.getDuplicatas();
								for (DuplicataNota duplicata : duplicatas) {
									cancelarDuplicata(duplicata);
								}
								if (estorno) {
									estornarContaDuplicata(duplicatas);
								}
							}
							
							// Runs even after the duplicates were handled above.
							estornarMovContas(notaFiscal);
							
							//Enviando e-mail com os XMLs
							viewModel.verificarOrigemNota(notaFiscal);
							// Reads the preference again instead of using the pref field. The XMLs
							// are mailed only when the list filled by verificarOrigemNota is
							// non-null and non-empty.
							if (PreferenciaHelper.getPreferenciaEmpresaLogada().getEnvioAutomaticoDanfe()) {
								List<String> listaEmails = viewModel.getListaEmail();
								if (listaEmails != null && !listaEmails.isEmpty()) {
									String emailDestinatario = viewModel.getEmailDestinatario(notaFiscal.getDestinatario());
									List<NotaFiscal> notas = Lists.newArrayList(notaFiscal);
									NotaFiscalViewModel.enviarXmlPorEmail(notas, listaEmails, emailDestinatario);
								}
							}
						} else {
							MessageHelper.openErrorMultiStatus("Erro ao cancelar a NF-e.", new StringBuilder("Código da resposta: ").append(retorno.getCodigoRetornoLote()).toString(), new StringBuilder("Mensagem da reposta: ").append(retorno.getMensagemRetornoLote()).toString());
							// A new Exception is built only to supply a stack trace for the error
							// report.
							new VelvonorApi().sendErrorTask(EmpresaHelper.getEmpresaLogada(), "Erro ao cancelar a NF-e", ExceptionHelper.getStackTrace(new Exception("Erro ao cancelar a NF-e")), ReasonErrorTaskEnum.ERRO);
						}
					});
					// Runs on the job's thread right after queuing the UI block, whenever the job
					// result was OK.
					viewModel.consultaNotaFiscal(notaFiscal, viewID, false);
				}
			});
			// setUser(true) makes the platform show the job's progress to the user.
			job.setUser(true);
			job.schedule();
		}
	}
	
	/**
	 * Faz as validações para verificar se a nota pode ser cancelada.
	 * 
	 * @return {@link IStatus}
	 */
	private IStatus validarNotaParaCancelar(NotaFiscal notaFiscal) {
		//verificando se o status da nota permite o cancelamento
		if (!(viewModel.getNotasFiscaisCancelaveis().contains(notaFiscal) ||
			viewModel.getNotasFiscaisCancelaveisExtemporaneo().contains(notaFiscal))) {
			// Reached when the note is in neither cancellable list from the view model; contains
			// relies on NotaFiscal equality.
			NotifierHelper.notifyWarn("Atenção!", "A nota fiscal não pode ser cancelada!\nVerifique o status da nota fiscal.");
			return Status.CANCEL_STATUS;
		}
		//verificando se o caixa está aberto para movimentar
		if(UsuarioHelper.getCaixaUsuarioLogado() == null) {
			NotifierHelper.notifyWarn("Atenção!", "Para cancelar uma nota, deve primeiro abrir o caixa");
			return Status.CANCEL_STATUS;
		}
		//verificando se o caixa não possui dinheiro
		if (movCaixaService.isNaoPossuiValorCaixaCancelamento(notaFiscal) &&
				notaFiscal.getNotaFiscalId().getTipoFaturamento() == 1) {
			// Reached only when tipo de faturamento is 1 and the service reports too little cash;
			// for other tipos the service result is ignored.
			MessageHelper.openError("O caixa não possui valor suficiente para cancelar esta nota.\nInsira mais dinheiro em caixa e tente cancelar novamente.");
			return Status.CANCEL_STATUS;
		}
		
		//Verificando se o certificado digital é válido
		if(isCancelamentoExtemporaneo(notaFiscal)) {
			// The certificate is checked only when isCancelamentoExtemporaneo accepts the note. An
			// expired or missing certificate is logged and reported, and validation ends.
			try {
				CertificadoHelper.validarCertificado();
			} catch (ExpiredCertificateException ex) {
				log.error(ex);
				MessageHelper.openErrorStatus("Certificado digital está vencido", ex.getMessage());
				return Status.CANCEL_STATUS;
			} catch (NoCertificateException ex) {
				log.error(ex);
				MessageHelper.openErrorStatus("Não encontrado o certificado digital", ex.getMessage());
				return Status.CANCEL_STATUS;
			}
		} else {
			// When isCancelamentoExtemporaneo returns false, validation ends with CANCEL_STATUS
			// and no message here, so only notes it accepts reach the confirmation question.
			return Status.CANCEL_STATUS;
		}
		return Status.OK_STATUS;
	}
	
	/**
	 * Compares the authorization date with two limits from the view model. After the normal limit
	 * it returns true directly. Otherwise, after the extemporaneous limit, it returns true only if
	 * the user confirms the dialog and accepts its terms. Before both limits it returns true only
	 * for companies in Mato Grosso do Sul or Minas Gerais. Declining the dialog gives false. The
	 * method may open a dialog, so it runs on the UI thread.
	 */
	private boolean isCancelamentoExtemporaneo(NotaFiscal nota) {
		if (nota.getDataAutorizacao().compareTo(viewModel.getDataLimiteCancelamentoNota()) > 0) {
			return true;
		} else {
			if (nota.getDataAutorizacao().compareTo(viewModel.getDataLimiteCancelamentoExtenporaneo()) > 0) {
				CancelamentoExtemporaneoDialog dialog = new CancelamentoExtemporaneoDialog();
				if (dialog.open() == Window.OK && dialog.isAceitarTermos()) {
					return true;					
				}
			} else if (EmpresaHelper.getEstadoEmpresaLogada().isMatoGrossoSul() || EmpresaHelper.getEstadoEmpresaLogada().isMinasGerais()) {
				return true;
			}	
		}
		return false;
	}

	/**
	 * Copies the authority's return onto the note and saves it through the view model, with the
	 * current date as the cancellation date. A failure reading the return XML is only logged, so
	 * the codes, message and date are still stored.
	 */
	private void processaRetornoCancelamento(IRetornoCancelamentoNota retorno, NotaFiscal notaFiscal) {
		try {
			notaFiscal.setRetornoCancNfe(retorno.getXmlRetornoCancelamento());
		} catch (Exception e) {
			log.error(e);
		}
		notaFiscal.setMotivoCancelamento(motivo);
		notaFiscal.setCodigoRetorno(retorno.getCodigoRetorno());
		notaFiscal.setMensagemRetorno(retorno.getMensagemRetorno());
		notaFiscal.setDataCancelamento(new Date());
		viewModel.setNotaFiscal(notaFiscal);
		viewModel.saveOrUpdate();
	}
	
	/**
	 * Sums the values of the paid duplicates, and a positive total asks whether to reverse. When
	 * tipo de faturamento is 1 and the answer is yes, the total must not exceed
	 * getTotalEmCaixaFormas(). For example, paid 100 and 50 give 150: with 120 in cash it shows an
	 * error and returns false, with 200 it returns true. Each DUPLICATA payment form repeats the
	 * sum and question, and the last answer is kept. Without paid duplicates it returns false and
	 * asks nothing.
	 */
	private boolean isEstornarDuplicatasNotaCancelada(NotaFiscal notaFiscal) {
		boolean estorno = false;
		//verificando se a nota possui duplicatas pagas e se sim, perguntando se o usuário deseja realizar o estorno
		for (FormaPagamentoNF pagto : notaFiscal.getFormasPagamento()) {
			if (pagto.getForma().equals(FormaPagamentoEnum.DUPLICATA)) {
				BigDecimal totalDuplicatas = BigDecimal.ZERO;
				List<DuplicataNota> duplicatas = notaFiscal.getDuplicatas();
				for (DuplicataNota duplicata : duplicatas) {
					if (duplicata.getPago()) {
						totalDuplicatas = totalDuplicatas.add(duplicata.getValor());	
					}
				}
				if (totalDuplicatas.compareTo(BigDecimal.ZERO) > 0) {
					estorno = MessageHelper.openConfirm("Esta nota possui duplicatas pagas. Deseja realizar o estorno após o cancelamento da nota?");
					//Se a nota a ser cancelada for de venda e o usuário deseja realizar o estorno
					if (notaFiscal.getNotaFiscalId().getTipoFaturamento() == 1 && estorno) {
						//Verifica se o caixa possui o valor total da duplicata
						if (totalDuplicatas.compareTo(movCaixaService.getTotalEmCaixaFormas()) > 0) {
							MessageHelper.openError("Não foi possivel cancelar a nota, pois o caixa não possui dinheiro suficiente para realizar o estorno.");
							return false;
						}
					}
				}
			}
		}
		return estorno;
	}
	
	/**
	 * Only flags the duplicate as cancelled and saves it with a new service; money already
	 * received is handled by estornarContaDuplicata.
	 */
	private static void cancelarDuplicata(DuplicataNota duplicata) {
		DuplicataNotaService duplicataService = new DuplicataNotaService();
		duplicata.setCancelada(true);
		duplicataService.setDuplicata(duplicata);
		duplicataService.saveOrUpdate();
	}
	
	/**
	 * Cancela as contas atreladas à nota e estorna suas respectivas movimentações bancárias ou de caixa
	 *
	 * @param notaFiscal
	 */
	private void estornarMovContas(NotaFiscal notaFiscal) {
		// Linked accounts take priority: when any exist, the view model cancels them together and
		// reverses their movements. Only when there are none and the note is not provisioned are
		// the note's cash movements reversed one by one, each for its full value. A provisioned
		// note without accounts gets no reversal here.
		contaViewModel = new ContaPagarReceberViewModel();
		List<ContaPagarReceber> contasPagarReceber = contaViewModel.getContasNotaFiscal(notaFiscal);
		if (contasPagarReceber != null && !contasPagarReceber.isEmpty()) {
			//Cancela as contas e estorna suas respectivas movimenteções bancárias ou de caixa
			contaViewModel.cancelarContas(contasPagarReceber, new StringBuilder("Cancelamento do NF-e nº ").append(notaFiscal.getNotaFiscalId().getNumero()).toString());
			log.info("Cancelado as contas e estornado suas respectivas movimenteções, referente ao auxiliar de venda cancelado");
		} else if (!notaFiscal.getProvisionada()) {
			//Se não existe nenhuma conta atrelada à nota é estornado a movimentação de caixa direto
			List<MovimentacaoCaixa> movimentacoesOrigem = movCaixaService.findByListaNota(getNotaFiscal());
			// This local motivo shadows the field; it combines the note number with the reason
			// already stored on the note.
			String motivo = new StringBuilder("Cancelada NF-e Nº ").append(notaFiscal.getNotaFiscalId().getNumero()).append(". Motivo: ").append(notaFiscal.getMotivoCancelamento()).append(".").toString();
			for (MovimentacaoCaixa movOrigem : movimentacoesOrigem) {
				// Reads the note through getNotaFiscal(), the same field the caller passed in;
				// null is passed where a paid duplicate record would go.
				movCaixaService.gerarEstornoNF(null, movOrigem, motivo, getNotaFiscal().getNotaFiscalId().getTipoFaturamento(), movOrigem.getValor(), getNotaFiscal());
			}
		}
	}
	
	@SuppressWarnings("unused")
	private void estornarMovCaixa(String motivoNota) {
		List<MovimentacaoCaixa> movimentacoesOrigem = movCaixaService.findByListaNota(notaFiscal);
		String motivo = new StringBuilder("Cancelada NF-e Nº ").append(notaFiscal.getNotaFiscalId().getNumero()).toString();
		motivo += new StringBuilder(". Motivo: ").append(motivoNota).append(".").toString();
		for (MovimentacaoCaixa movOrigem : movimentacoesOrigem) {
			log.debug(new StringBuilder("Gerando movimentação de estorno da movimentação ").append(movOrigem.getId()).append(" relativo ao cancelamento da NF-e").toString());
			movCaixaService.gerarEstornoNF(null, movOrigem, motivo, notaFiscal.getNotaFiscalId().getTipoFaturamento(), movOrigem.getValor(), notaFiscal);
		}
	}
	
	/**
	 * Cancela os créditos ou vales do tipo como pagamento de uma nota
	 */
	private void cancelarMovCreditoCliente() {
		// Each customer credit payment is marked cancelled and its used value is added back to the
		// credit balance; a balance of 30 after using 20 becomes 50. Only the outgoing credit
		// movement is saved here. Each voucher payment goes back to valid, and any change voucher
		// made from it is cancelled before the voucher is saved.
		for (FormaPagamentoNF formaPgto : notaFiscal.getFormasPagamento()) {
			if(formaPgto.getForma().equals(FormaPagamentoEnum.CREDITOCLIENTE)) {
				log.debug("Cancelando o Crédito de Cliente que foi utilizado como pagamento da NF-e");
				//Muda o status para cancelado
				formaPgto.getMovimentacaoCreditoSaida().setStatus(StatusCreditoValeClienteEnum.CANCELADO);
				//Seta novamente o valor do crédito para quando foi cadastrado
				CreditoCliente creditoCliente = formaPgto.getMovimentacaoCreditoSaida().getCreditoCliente();
				creditoCliente.setValorCredito(MoneyHelper.somar(creditoCliente.getValorCredito(), formaPgto.getMovimentacaoCreditoSaida().getValor()));
				//Salva a movimentação alterada
				MovimentacaoCreditoSaidaService serviceMovCrediSaida = new MovimentacaoCreditoSaidaService();
				serviceMovCrediSaida.setMovimentacaoCreditoSaida(formaPgto.getMovimentacaoCreditoSaida());
				serviceMovCrediSaida.saveOrUpdate();
			}else if(formaPgto.getForma().equals(FormaPagamentoEnum.VALE)) {
				log.debug("Cancelando o Vale que foi utilizado como pagamento da NF-e");
				//Muda o status para válido, pois no ato da venda ele foi utilizado
				formaPgto.getVale().setStatus(StatusCreditoValeClienteEnum.VALIDO);
				//se por algum acaso foi gerado algum crédito de troco, o mesmo é cancelado
				if(formaPgto.getVale().getValeTroco() != null) {
					formaPgto.getVale().getValeTroco().setStatus(StatusCreditoValeClienteEnum.CANCELADO);
				}
				//Salva as alterações do vale
				new MovimentacaoCreditoEntradaService().saveOrUpdate(formaPgto.getVale());
			}
		}
	}
	
	/**
	 * Estorno das movimentações de caixa das duplicatas
	 *
	 */
	@SuppressWarnings("unused")
	private void estornarMovDuplicata(List<DuplicataNota> duplicatas) {
		DuplicataPagaNotaService duplicataPagaService = new DuplicataPagaNotaService();
		for (DuplicataNota d : duplicatas) {
			DuplicataPagaNota dpn = duplicataPagaService.findByDuplicataNota(d);
			if (dpn != null && d.getPago()) {
				MovimentacaoCaixa movimentacaoOrigem;
				movimentacaoOrigem = movCaixaService.findByDuplicataNota(dpn);
				String motivo = new StringBuilder("Cancelada duplicata Nº ").append(d.getNumeroDuplicata()).append(" (Nota Fiscal).").toString();
				movCaixaService.gerarEstornoNF(dpn, movimentacaoOrigem, motivo, notaFiscal.getNotaFiscalId().getTipoFaturamento(), dpn.getValorRecebido().subtract(dpn.getTroco()), notaFiscal);
			}
		}
		MessageHelper.openInformation("Estorno realizado com sucesso");
	}
	
	/**
	 * Estornar a baixa de contas nas duplicatas da nota fiscal cancelada
	 *
	 * @param duplicatas
	 */
	private void estornarContaDuplicata(List<DuplicataNota> duplicatas) {
		// For each duplicate, the paid record and the linked account are looked up. Money is
		// reversed only when both exist and the duplicate is marked paid.
		DuplicataPagaNotaService duplicataPagaService = new DuplicataPagaNotaService();
		List<ContaPagarReceber> contasReparceladas = Lists.newArrayList();
		contaViewModel = new ContaPagarReceberViewModel();
		
		for (DuplicataNota d : duplicatas) {
			DuplicataPagaNota dpn = duplicataPagaService.findByDuplicataNota(d);
			ContaPagarReceber conta = contaViewModel.getContaDuplicataNota(d);
			if (dpn != null && d.getPago() && conta != null) {
				MovimentacaoCaixa movimentacaoOrigemC = null;
				MovimentacaoBancaria movimentacaoOrigemB = null;
				String motivo = new StringBuilder("Cancelamento da duplicata Nº").append(d.getNumeroDuplicata()).append(" (Nota)." + " Cliente: ").append(notaFiscal.getDestinatario().getNome()).toString();
				// isCaixaContaBaixa picks the source. Cash reverses the amount received minus
				// change, so 120 received with 20 change reverses 100. Otherwise the account's
				// bank movement is reversed for its own full value.
				if (conta.isCaixaContaBaixa()) {
					movimentacaoOrigemC = movCaixaService.findByContasPagarReceber(conta);
					movCaixaService.gerarEstornoNF(dpn, movimentacaoOrigemC, motivo, notaFiscal.getNotaFiscalId().getTipoFaturamento(), dpn.getValorRecebido().subtract(dpn.getTroco()), notaFiscal);
				} else {
					movBancariaService = new MovimentacaoBancariaService();
					movimentacaoOrigemB = movBancariaService.findMovimentacaoBancariaConta(conta, null);
					movBancariaService.gerarEstornoContaReceber(movimentacaoOrigemB, motivo, movimentacaoOrigemB.getValor(), conta, null);
				}
			}
			// Every duplicate with an account gets that account cancelled, a cancellation history
			// entry and a save, paid or not. Any account that reparcelled it is collected, and all
			// of these are cancelled together after the loop.
			if (conta != null) {
				conta.setCancelada(true);
				HistoricoContaPagarReceber historico = new HistoricoContaPagarReceber(conta, TipoAlteracaoContaPagarReceberEnum.CANCELAMENTO);
				historico.setDescricao(String.format("Conta cancelada pois a duplicata Nº%s foi cancelada", conta.getDuplicataNota().getNumeroDuplicata()));
				conta.addHistorico(historico);
				ContaPagarReceber contaReparcelada = contaViewModel.findContaReparcelamento(conta);
				if (contaReparcelada != null) {
					contasReparceladas.add(contaReparcelada);
				}
				contaViewModel.salvar(conta);
			}
		}
		if (!contasReparceladas.isEmpty()) {
			contaViewModel.cancelarContas(contasReparceladas, new StringBuilder("Cancelamento do NF-e nº ").append(notaFiscal.getNotaFiscalId().getNumero()).toString());
		}
		// Shown after every call, even when nothing was reversed.
		MessageHelper.openInformation("Estorno realizado com sucesso");
	}
	
	//Getters and Setters
	public NotaFiscal getNotaFiscal() {
		return notaFiscal;
	}

	public void setNotaFiscal(NotaFiscal notaFiscal) {
		this.notaFiscal = notaFiscal;
	}

}
