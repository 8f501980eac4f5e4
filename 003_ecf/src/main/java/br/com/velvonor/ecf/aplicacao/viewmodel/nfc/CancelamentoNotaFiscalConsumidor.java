/*
 * Runs the cancellation of one consumer electronic invoice (NFC-e) from the UI.
 * `cancelarNotaFiscal` validates the note, asks for confirmation and collects a justification and
 * an optional substitute access key, then schedules a `CancelarNfceJob`. When the job ends with an
 * OK status, a listener moves to the SWT display thread and checks the batch and event return
 * codes. On success it writes the return onto the note and saves it, reverses accounts or cash
 * movements, cancels the change voucher and customer credit, refreshes the view and may email the
 * XML. The note must be set through the constructor or `setNotaFiscalConsumidor` before
 * `cancelarNotaFiscal` is called.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel.nfc;

import br.com.velvonor.ecf.api.VelvonorApi;
import br.com.velvonor.ecf.api.ReasonErrorTaskEnum;
import br.com.velvonor.ecf.aplicacao.exceptions.ExpiredCertificateException;
import br.com.velvonor.ecf.aplicacao.exceptions.NoCertificateException;
import br.com.velvonor.ecf.aplicacao.helpers.CertificadoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.CodigoRetornoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.services.ContaPagarReceberService;
import br.com.velvonor.ecf.aplicacao.services.MovimentacaoCaixaService;
import br.com.velvonor.ecf.aplicacao.viewmodel.ContaPagarReceberViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.MovimentacaoCreditoEntradaViewModel;
import br.com.velvonor.ecf.dominio.modelo.caixa.MovimentacaoCaixa;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.StatusCreditoValeClienteEnum;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContaPagarReceber;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.NotaFiscalConsumidor;
import br.com.velvonor.ecf.telas.dialogs.CancelamentoInputDialog;
import br.com.velvonor.ecf.telas.jobs.nfce.CancelarNfceJob;
import br.com.velvonor.emissordoc.aplicacao.interfaces.retorno.IRetornoCancelamentoNota;

import com.google.common.collect.Lists;

import java.text.NumberFormat;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Display;

public class CancelamentoNotaFiscalConsumidor {

	private Logger log = Logger.getLogger(this.getClass());
	/**
	 * Stays null after the no-argument constructor until `setNotaFiscalConsumidor` is called;
	 * `cancelarNotaFiscal` dereferences it right away.
	 */
	private NotaFiscalConsumidor notaFiscalConsumidor;
	private NotaFiscalConsumidorViewModel viewModel;
	private MovimentacaoCaixaService movCaixaService;
	/**
	 * `motivo` and `chaveAcessoSubstituta` are filled from the dialog before the job is scheduled
	 * and read later by `processaRetornoCancelamento` in the job callback, so they carry state
	 * across threads and keep the values of the latest run.
	 */
	private String motivo;
	private String chaveAcessoSubstituta;
	private ContaPagarReceberViewModel contaViewModel;

	public CancelamentoNotaFiscalConsumidor() {
		viewModel = new NotaFiscalConsumidorViewModel();
		movCaixaService = new MovimentacaoCaixaService();
		contaViewModel = new ContaPagarReceberViewModel();
	}

	public CancelamentoNotaFiscalConsumidor(NotaFiscalConsumidor notaFiscalConsumidor) {
		this.notaFiscalConsumidor = notaFiscalConsumidor;
		viewModel = new NotaFiscalConsumidorViewModel();
		movCaixaService = new MovimentacaoCaixaService();
		contaViewModel = new ContaPagarReceberViewModel();
	}

	/**
	 * Passes a null substitution key to the dialog.
	 */
	public void cancelarNotaFiscal(String viewID) {
		cancelarNotaFiscal(viewID, null);
	}
	
	/**
	 * Three gates run in order: validation, the yes/no question, and the justification dialog.
	 * Failing any of them returns without scheduling a job. `viewID` is used only after success,
	 * to reload the note in that view.
	 */
	public void cancelarNotaFiscal(String viewID, String chaveAcessoSubstituicao) {
		if(!validarNotaParaCancelar(notaFiscalConsumidor).isOK()) {
		    return;
		}
		// The amount is formatted with the default locale's currency format, for example a total
		// of 25.5 gives the local currency rendering of 25.50.
		final String quest = new StringBuilder("Deseja cancelar a nota Nº ").append(notaFiscalConsumidor.getNumero())
	                .append(" no valor de ").append(NumberFormat.getCurrencyInstance().format(notaFiscalConsumidor.getValorTotalNota())).append("?").toString();
		
		// YES_ID is the value MessageHelper returns for "yes"; any other answer aborts.
		if(MessageHelper.openQuestionWarnYesNo(quest) != IDialogConstants.YES_ID) {
		    return;
		}

		CancelamentoInputDialog cid = new CancelamentoInputDialog(chaveAcessoSubstituicao);

		if (cid.open() != Dialog.OK) {
			return;
		}
		this.motivo = cid.getJustificativa();
		this.chaveAcessoSubstituta = cid.getChaveAcessoNfeSubstituta();
		// The job receives the justification and substitute key read just above; its result is
		// fetched later through `job.getRetorno()`.
		final CancelarNfceJob job = new CancelarNfceJob("Cancelando a NFC-e", notaFiscalConsumidor, motivo,chaveAcessoSubstituta);
		job.addJobChangeListener(new JobChangeAdapter() {

			@Override
			public void done(IJobChangeEvent event) {
				// Any result other than `OK_STATUS` ends here, so this listener shows no message
				// for it.
				if (!event.getResult().equals(Status.OK_STATUS)) {
					return;
				}

				// `done` runs on the job's thread, and the dialogs, notifications and view updates
				// below need the SWT display thread, hence `asyncExec`.
				Display.getDefault().asyncExec(() -> {
				    IRetornoCancelamentoNota retorno = job.getRetorno();
	                // There are two levels of checks: first whether the batch was processed, then
	                // whether the cancel event itself was registered.
	                if (CodigoRetornoHelper.isLoteEventoProcessado(retorno.getCodigoRetornoLote())) {
	                    // The batch was processed but the event was rejected. Both codes are shown
	                    // and the note is left unchanged.
	                    if (!CodigoRetornoHelper.isEventoRegistrado(retorno.getCodigoRetorno())) {
	                        log.warn(new StringBuilder("Não foi possível cancelar a NFC-e [Código da resposta: ")
	                                .append(retorno.getCodigoRetorno()).append(" Mensagem da reposta: ")
	                                .append(retorno.getMensagemRetorno()).append("]").toString());
	                        MessageHelper.openMultiStatus(2, "Cancelamento de NFC-e",
	                                "Solicitação de cancelamento de NFC-e enviada com sucesso; mas não autorizada pela Receita pelo motivo detalhado abaixo.",
	                                new StringBuilder("Resposta do Lote: ").append(retorno.getCodigoRetornoLote())
	                                        .append(" - ").append(retorno.getMensagemRetornoLote()).toString(),
	                                new StringBuilder("Motivo da rejeição: ").append(retorno.getCodigoRetorno())
	                                        .append(" - ").append(retorno.getMensagemRetorno()).toString());
	                        return;
	                    }
	                    // Runs before the reversals because `processaRetornoCancelamento` sets the
	                    // cancellation reason that `estornarContas` copies into its reversal text.
	                    processaRetornoCancelamento(retorno);
				        log.debug(new StringBuilder("Retorno da cancelamento ")
	                            .append("[").append(notaFiscalConsumidor.getNumeroChaveAcesso()).append("]:")
	                            .append(retorno.getXmlRetornoCancelamento()).toString());

	                    NotifierHelper.notifySuccess("Cancelada com sucesso", "Nota fiscal de consumidor eletrônica cancelada com sucesso.");
	                    // Order of undo steps: accounts or cash movements, then the change
	                    // voucher, then customer credit movements, then the note's origin check.
	                    estornarContas();
	                    estornarValeTroco();
	                    NotaFiscalConsumidorViewModel.cancelarMovCreditoClienteAndVale(notaFiscalConsumidor);
	                    viewModel.verificarOrigemNota(notaFiscalConsumidor);
	                    
	                    viewModel.consultarNotaFiscal(notaFiscalConsumidor, viewID, true);
	                    // Email goes out only when the note asks for it and at least one address
	                    // is returned; the recipient's own email is passed separately.
	                    if (notaFiscalConsumidor.enviarXmlEmail()) {
	                        final List<String> listaEmails = viewModel.getListaEmail(getNotaFiscalConsumidor());
	                        if (listaEmails != null && !listaEmails.isEmpty()) {
	                            final String emailDestinatario = viewModel.getEmailDestinatario(notaFiscalConsumidor.getDestinatario());
	                            viewModel.enviarEmailComXMLNotas(Lists.newArrayList(notaFiscalConsumidor), listaEmails, emailDestinatario);
	                        }
	                    }
					} else {
					    // The batch itself was not processed. The error is shown, and an error
					    // task with a freshly built exception's stack trace is sent through
					    // `VelvonorApi` for the logged-in company.
					    MessageHelper.openErrorMultiStatus("Erro ao cancelar a NFC-e.", new StringBuilder("Código da resposta: ")
					            .append(retorno.getCodigoRetornoLote()).toString(), new StringBuilder("Mensagem da reposta: ")
					            .append(retorno.getMensagemRetornoLote()).toString());
					    
					    VelvonorApi velvonorApi = new VelvonorApi();
					    velvonorApi.sendErrorTask(EmpresaHelper.getEmpresaLogada(), "Erro ao cancelar a NFC-e", 
					            ExceptionHelper.getStackTrace(new Exception("Erro ao cancelar a NFC-e")), 
					            ReasonErrorTaskEnum.ERRO);
					}
				});
			}

		});
		// Marks the job as user-initiated so Eclipse Jobs shows its progress to the user.
		job.setUser(true);
		job.schedule();
	}

	/**
	 * Returns `CANCEL_STATUS` at the first failed check, after showing its own message, otherwise
	 * `OK_STATUS`. The checks are: the note is in either list of cancelable notes, a cash register
	 * is open for the user, there is enough cash when the billing type is 1, and the certificate
	 * and CSC are valid.
	 */
	private IStatus validarNotaParaCancelar(NotaFiscalConsumidor notaFiscal) {
		if (!viewModel.getNotasFiscaisCancelaveis().contains(notaFiscal) 
		        && !viewModel.getNotasFiscaisCancelaveisComSubstituicao().contains(notaFiscal)) {
			MessageHelper.openError("A nota fiscal de consumidor não pode ser cancelada!\nVerifique o status da nota.");
			return Status.CANCEL_STATUS;
		}
		if (UsuarioHelper.getCaixaUsuarioLogado() == null) {
			NotifierHelper.notifyErro("Ocorreu um erro", "Para cancelar uma nota, deve primeiro abrir o caixa");
			return Status.CANCEL_STATUS;
		}
		// The cash check applies only when the billing type equals 1; other types skip it.
		if (movCaixaService.isNaoPossuiValorCaixaCancelamento(notaFiscal)
				&& notaFiscal.getTipoFaturamento().intValue() == 1) {
			MessageHelper.openError("O caixa não possui dinheiro suficiente para cancelar esta nota.\nInsira mais dinheiro em caixa e tente cancelar novamente.");
			return Status.CANCEL_STATUS;
		}
		try {
			CertificadoHelper.validarCertificadoAndCsc();
		} catch (ExpiredCertificateException ex) {
			log.error("Certificado digital está vencido!",ex);
			MessageHelper.createExceptionStatus("Certificado digital está vencido",ex);
			return Status.CANCEL_STATUS;
		} catch (NoCertificateException ex) {
			log.error("Não foi encontrado o certificado digital da empresa logada!",ex);
			MessageHelper.createExceptionStatus("Não encontrado o certificado digital",ex);
			return Status.CANCEL_STATUS;
		}
		return Status.OK_STATUS;
	}

	/**
	 * Copies the SEFAZ return and the dialog values onto the note, stamps the current time as the
	 * cancellation date, and saves through the view model. A failure while setting the XML is only
	 * logged, and the remaining fields are still set and saved.
	 */
	private void processaRetornoCancelamento(IRetornoCancelamentoNota retorno) {
		try {
		    notaFiscalConsumidor.setRetornoCancNfe(retorno.getXmlRetornoCancelamento());
        } catch (Exception e) {
            log.error(e);
        }
		notaFiscalConsumidor.setMotivoCancelamento(motivo);
		notaFiscalConsumidor.setChaveAcessoSubstitutiva(chaveAcessoSubstituta);
		notaFiscalConsumidor.setCodigoRetorno(retorno.getCodigoRetorno());
		notaFiscalConsumidor.setMensagemRetorno(retorno.getMensagemRetorno());
		notaFiscalConsumidor.setDataCancelamento(new Date());

		viewModel.setNotaFiscalConsumidor(notaFiscalConsumidor);
		viewModel.saveOrUpdate();
	}

	public NotaFiscalConsumidor getNotaFiscalConsumidor() {
		return notaFiscalConsumidor;
	}

	/**
	 * Needed when the no-argument constructor was used, before `cancelarNotaFiscal`.
	 */
	public void setNotaFiscalConsumidor(NotaFiscalConsumidor notaFiscalConsumidor) {
		this.notaFiscalConsumidor = notaFiscalConsumidor;
	}

	@SuppressWarnings("unused")
	private void estornarMovCaixa() {
		List<MovimentacaoCaixa> movimentacoesOrigem = movCaixaService.findByNotaConsumidor(notaFiscalConsumidor);

		if (movimentacoesOrigem.isEmpty()) {
			return;
		}

		String motivo = new StringBuilder("Cancelada NFC-e Nº").append(notaFiscalConsumidor.getNumero()).append(": ")
				.append(notaFiscalConsumidor.getMotivoCancelamento()).append(".").toString();
		for (MovimentacaoCaixa movOrigem : movimentacoesOrigem) {
		    log.debug(new StringBuilder("Gerando movimentação de estorno da movimentação ")
                    .append(movOrigem.getId()).append(" relativo ao cancelamento da NFC-e").toString());
			movCaixaService.gerarEstornoNFC(movOrigem, this.motivo, notaFiscalConsumidor.getTipoFaturamento(),
			        movOrigem.getValor(), notaFiscalConsumidor);
		}
	}
	
	/**
	 * If the note has no linked payable or receivable accounts, each cash movement of the note is
	 * reversed with its own value. Otherwise the accounts are cancelled, and that is expected to
	 * reverse their movements.
	 */
	private void estornarContas() {
	    List<ContaPagarReceber> contasPagarReceber = Lists.newArrayList();
        contasPagarReceber = new ContaPagarReceberService().getContasNotaFiscalConsumidor(notaFiscalConsumidor);
        if (contasPagarReceber == null || contasPagarReceber.isEmpty()) {
            List<MovimentacaoCaixa> movimentacoesOrigem = movCaixaService.findByNotaConsumidor(notaFiscalConsumidor);

            // For example, note 15 with reason "erro" gives "Cancelada NFC-e Nº15: erro.".
            String motivo = new StringBuilder("Cancelada NFC-e Nº").append(notaFiscalConsumidor.getNumero()).append(": ")
                    .append(notaFiscalConsumidor.getMotivoCancelamento()).append(".").toString();
            for (MovimentacaoCaixa movOrigem : movimentacoesOrigem) {
                movCaixaService.gerarEstornoNFC(movOrigem, motivo, notaFiscalConsumidor.getTipoFaturamento(),
                        movOrigem.getValor(), notaFiscalConsumidor);
            }
            return;
        }
        contaViewModel = new ContaPagarReceberViewModel();
        // For note 15 the reason becomes "Cancelamento de NFC-e Nº 15".
        contaViewModel.cancelarContas(contasPagarReceber, new StringBuilder("Cancelamento de NFC-e Nº ").append(notaFiscalConsumidor.getNumero()).toString());
        log.info("Cancelado as contas e estornado suas respectivas movimenteções, referente a nota cancelada");
	}
	
	/**
	 * Acts only when the note has a change voucher whose status is `VALIDO`; a missing voucher, a
	 * null status or any other status leaves it untouched.
	 */
	private void estornarValeTroco() {
	    if (notaFiscalConsumidor.getValeTroco() == null || notaFiscalConsumidor.getValeTroco().getStatus() == null
                        || !notaFiscalConsumidor.getValeTroco().getStatus().equals(StatusCreditoValeClienteEnum.VALIDO)) {
            return;
        }
	    final MovimentacaoCreditoEntradaViewModel movViewModel = new MovimentacaoCreditoEntradaViewModel();
	    movViewModel.cancelarValeTroco(notaFiscalConsumidor.getValeTroco());	    
	}

	
}
