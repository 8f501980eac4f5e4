/*
 * Cancels an issued CF-e SAT fiscal coupon. It validates the coupon, asks the user to confirm,
 * then runs a background job that contacts the SAT. When the job succeeds, the SAT return is
 * handled on the UI thread. If the SAT reports the coupon cancelled, the coupon is updated and
 * saved, a cancellation receipt is generated, and linked payable/receivable accounts are
 * cancelled. If there are no such accounts, the coupon's cash movements are reversed instead. The
 * fields cupomFiscal and retornoSAT are shared between the job callback and the private methods,
 * and retornoSAT must be set before either handler runs.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel.cfe;

import br.com.velvonor.ecf.api.VelvonorApi;
import br.com.velvonor.ecf.api.ReasonErrorTaskEnum;
import br.com.velvonor.ecf.aplicacao.exceptions.NullCupomFiscalException;
import br.com.velvonor.ecf.aplicacao.helpers.CodigoRetornoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.services.ContaPagarReceberService;
import br.com.velvonor.ecf.aplicacao.services.MovimentacaoCaixaService;
import br.com.velvonor.ecf.aplicacao.viewmodel.ContaPagarReceberViewModel;
import br.com.velvonor.ecf.dominio.modelo.caixa.MovimentacaoCaixa;
import br.com.velvonor.ecf.dominio.modelo.cfe.CupomFiscal;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContaPagarReceber;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cfe.RetornoSAT;
import br.com.velvonor.ecf.telas.jobs.cfe.CancelarCfeJob;

import java.text.NumberFormat;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Display;

public class CancelamentoCupomFiscal {

	private Logger log = Logger.getLogger(this.getClass());
	private CupomFiscal cupomFiscal;
	private CupomFiscalViewModel viewModel;
	/**
	 * Stays null until the job callback copies in the SAT return.
	 */
	private RetornoSAT retornoSAT;

	/**
	 * With this constructor cupomFiscal stays null. validarCupom then reports the missing coupon,
	 * and cancelarCupomFiscal returns without doing anything.
	 */
	public CancelamentoCupomFiscal() {
		this.viewModel = new CupomFiscalViewModel();
	}

	public CancelamentoCupomFiscal(CupomFiscal cupomFiscal) {
		this.cupomFiscal = cupomFiscal;
		this.viewModel = new CupomFiscalViewModel();
	}

	/**
	 * Returns as soon as the job is scheduled, so the SAT result is applied later in the listener,
	 * not here.
	 */
	public void cancelarCupomFiscal() {

		if (!this.validarCupom(this.cupomFiscal).isOK()) {
			return;
		}

		// The amount is formatted with the default locale's currency format.
		final String quest = new StringBuilder().append("Deseja cancelar a nota Nº ").append(this.cupomFiscal.getNumero()).append(" no valor de ").append(NumberFormat.getCurrencyInstance().format(this.cupomFiscal.getValorTotalDocumento())).append("?").toString();
		final int opc = MessageHelper.openQuestionWarnYesNo(quest);

		// Only the answer code YES_ID is treated as confirmation; any other answer, including closing
		// the dialog, leaves the coupon untouched.
		if (opc != IDialogConstants.YES_ID) {
			return;
		}

		final CancelarCfeJob job = new CancelarCfeJob(this.cupomFiscal);
		// done() runs on the job's thread, not the UI thread.
		job.addJobChangeListener(new JobChangeAdapter() {

			@Override
			public void done(IJobChangeEvent event) {

				// A job result that is not OK is only logged below; the user gets no notification
				// from this listener.
				if (event.getResult().isOK()) {

					// Dialogs and notifications must run on the SWT display thread, so the
					// handling is queued there with asyncExec.
					Display.getDefault().asyncExec(new Runnable() {

						@Override
						public void run() {
							try {
								if (job.getRetornoSAT() != null)
								{
									retornoSAT = job.getRetornoSAT();

									// The coupon is updated and saved before processarRetorno, so
									// the receipt and the reversals work with the stored SAT data.
									// Both methods check the cancellation code separately.
									atualizarDadosCupomFiscal();
									processarRetorno();
								}
								else {
									log.error("Erro processar os dados do retorno após o cancelamento do cupom fiscal.");
									NotifierHelper.notifyErro("Ocorreu um erro", "Ocorreu um erro ao processar o retorno do SAT");
								}
								
								
							} catch (Exception e) {
								log.error("Erro processar os dados após o cancelamento do cupom fiscal.", e);
								new VelvonorApi().sendErrorTask(EmpresaHelper.getEmpresaLogada(), "Erro processar os dados após o cancelamento do cupom fiscal.", ExceptionHelper.getStackTrace(e), ReasonErrorTaskEnum.ERRO);
							}
						}
					});

				} else {
					log.error("Ocorreu um erro: " + event.getResult().getMessage());
				}
			}
		});

		// Marks the job as user-initiated, so Eclipse shows its progress to the user.
		job.setUser(true);
		job.schedule();
	}

	private void processarRetorno() {

		// The success branch follows a fixed order: notify, generate the cancelled receipt,
		// reverse accounts or cash, then let the view model handle the coupon's origin.
		if (CodigoRetornoHelper.isCanceladoSat(this.retornoSAT.getCodigo())) {
			log.info("CF-e SAT cancelado com sucesso: " + retornoSAT.getCodigo() + " - " + retornoSAT.getMensagem());

			NotifierHelper.notifySuccess("CF-e SAT cancelado", "O cupom fiscal foi enviado e cancelado pelo SAT com sucesso!");
			new ExtratoCupomFiscal().gerarExtratoCupomFiscalCancelado(cupomFiscal);

			this.estornarContas();

			this.viewModel.verificarOrigemCupomFiscal(cupomFiscal);

		} else {
			// On failure the specific error code from getCodigoErro is reported, not the main SAT
			// code.
			log.warn("CF-e SAT não pode ser cancelado pelo motivo: " + this.retornoSAT.getCodigoErro() + " - " + retornoSAT.getMensagem());
			MessageHelper.openMultiStatus(IStatus.ERROR, "Cancelamento de CF-e SAT", "CF-e SAT não pode ser cancelado pelo motivo detalhado abaixo.", "Retorno do SAT: " + retornoSAT.getCodigoErro() + " - " + retornoSAT.getMensagem());
		}
	}

	private void atualizarDadosCupomFiscal() {

		// A failed cancellation leaves the stored coupon unchanged.
		if (!CodigoRetornoHelper.isCanceladoSat(this.retornoSAT.getCodigo())) {
			return;
		}

		this.cupomFiscal.setCodigoRetorno(retornoSAT.getCodigoSefaz());
		this.cupomFiscal.setMensagemRetorno(retornoSAT.getMensagemSefaz());

		this.cupomFiscal.setCodigoRetornoSat(retornoSAT.getCodigo());
		this.cupomFiscal.setCodigoEspecificadorRetorno(retornoSAT.getCodigoErro());
		this.cupomFiscal.setMensagemRetornoSat(retornoSAT.getMensagem());

		// The return codes and messages are always copied. The XML, cancellation date, QR
		// signature and access key are copied only when the SAT returned non-blank XML.
		if (StringUtils.isNotBlank(retornoSAT.getConteudoXml())) {

			this.cupomFiscal.setConteudoXml(retornoSAT.getConteudoXml());

			this.cupomFiscal.setDataCancelamento(retornoSAT.getDataHoraEvento());
			this.cupomFiscal.setAssinaturaCancelamentoQrCode(retornoSAT.getAssinaturaQrCode());
			this.cupomFiscal.setChaveAcessoCancelamento(retornoSAT.getChaveAcesso());
		}

		viewModel.salvar(cupomFiscal);
	}

	/**
	 * The checks run in order: missing coupon, closed cash register, not enough cash, already
	 * cancelled. The first failure shows its own message and returns CANCEL_STATUS.
	 */
	private IStatus validarCupom(CupomFiscal cupom) {

		try {

			if (cupom == null) {
				throw new NullCupomFiscalException();
			}

			// Coupons flagged contabil skip the open-register check.
			if (!cupom.isContabil()) {
				if (UsuarioHelper.getCaixaUsuarioLogado() == null) {
					NotifierHelper.notifyWarn("Atenção!", "Seu caixa está fechado. Abra-o primeiro para depois cancelar um cupom fiscal.");
					log.warn("O caixa está fechado e deverá ser aberto para que posso prosseguir com o cancelamento do cupom fiscal");
					return Status.CANCEL_STATUS;
				}
			}

			// The cash-balance check applies to every coupon, contabil or not.
			if (new MovimentacaoCaixaService().isNaoPossuiValorCaixaCancelamento(cupom)) {
				MessageHelper.openError("O caixa não possui valor suficiente para cancelar este documento.\nInsira mais dinheiro em caixa e tente cancelar novamente.");
				return Status.CANCEL_STATUS;
			}

			// A null SAT code means the coupon has no recorded SAT return, so it cannot already be
			// cancelled.
			if (cupom.getCodigoRetornoSat() != null) {
				if (CodigoRetornoHelper.isCanceladoSat(cupom.getCodigoRetornoSat())) {
					MessageHelper.openInformation("Esse cupom n°: " + cupom.getNumero() + " já foi transmitido sendo cancelado, não é possível cancela-lo novamente.");
					log.warn("O cupom fiscal informado já foi transmitido. Verifique o status dele");
					return Status.CANCEL_STATUS;
				}
			}

		} catch (NullCupomFiscalException ex) {
			log.error("Cupom Fiscal não informado.", ex);
			MessageHelper.openErrorStatus("Cupom Fiscal não foi informado", ex.getMessage(), ExceptionHelper.getStackTrace(ex));
			return Status.CANCEL_STATUS;
		}

		return Status.OK_STATUS;
	}

	/**
	 * Creates one reversal for each movement linked to the coupon, each for that movement's full
	 * value. For coupon 123 the reason reads "Cancelado CF-e Nº123.".
	 */
	private void estornarMovCaixa(CupomFiscal cupom) {

		MovimentacaoCaixaService movCaixaService = new MovimentacaoCaixaService();
		List<MovimentacaoCaixa> movimentacoesOrigem = movCaixaService.findAllByCupomFiscal(cupom);

		if (movimentacoesOrigem.isEmpty()) {
			return;
		}

		String motivo = new StringBuilder().append("Cancelado CF-e Nº").append(cupom.getNumero()).append(".").toString();

		for (MovimentacaoCaixa movOrigem : movimentacoesOrigem) {
			log.debug("Gerando movimentação de estorno da movimentação " + movOrigem.getId() + " relativo ao cancelamento do CF-e SAT");
			movCaixaService.gerarEstornoCupomFiscal(movOrigem, motivo, movOrigem.getValor(), cupom);
		}
	}

	/**
	 * Uses one of two paths: cancel the coupon's accounts through ContaPagarReceberViewModel, or
	 * reverse its cash movements directly. A null list is treated the same as an empty one.
	 */
	private void estornarContas() {

		ContaPagarReceberService contaService = new ContaPagarReceberService();

		List<ContaPagarReceber> contasPagarReceber = contaService.getContasCupomFiscal(cupomFiscal);

		if (contasPagarReceber != null && !contasPagarReceber.isEmpty()) {

			// This local variable shadows the viewModel field, which holds a CupomFiscalViewModel.
			ContaPagarReceberViewModel viewModel = new ContaPagarReceberViewModel();
			viewModel.cancelarContas(contasPagarReceber, new StringBuilder().append("Cancelamento de CF-e SAT Nº ").append(cupomFiscal.getNumero()).toString());

			log.info("Cancelada as contas e estornado suas respectivas movimenteções, referente a cupom fiscal cancelado");
		}
		else {
			// se não encontra nenhuma conta referente ao cupom fiscal,
			// gera um estorno para as movimentações de caixa do cupom.
			this.estornarMovCaixa(cupomFiscal);
		}
	}
}
