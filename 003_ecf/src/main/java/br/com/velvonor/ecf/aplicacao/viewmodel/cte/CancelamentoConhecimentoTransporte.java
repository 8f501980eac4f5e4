/*
 * Cancels an issued CT-e. It first checks that the CT-e is cancellable, that the cash register is
 * open and that the certificate is valid. It then asks the user for confirmation and a
 * justification, and schedules a background job that sends a cancellation event. When the job
 * finishes with an OK result, the UI thread handles the reply. A cStat of "135" saves the reply
 * and cancellation date on the CT-e. A code that is neither a processed batch nor a registered
 * event shows an error and sends an error report. Otherwise the user is notified and linked
 * accounts or cash movements are reversed. The CT-e must be set, through the constructor or
 * setCte, before cancelling.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel.cte;

import br.com.velvonor.ecf.api.VelvonorApi;
import br.com.velvonor.ecf.api.ReasonErrorTaskEnum;
import br.com.velvonor.ecf.aplicacao.cte.AssinadorCte;
import br.com.velvonor.ecf.aplicacao.cte.ConstrutorCte;
import br.com.velvonor.ecf.aplicacao.exceptions.ExpiredCertificateException;
import br.com.velvonor.ecf.aplicacao.exceptions.NoCertificateException;
import br.com.velvonor.ecf.aplicacao.helpers.CertificadoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.CodigoRetornoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.nfe.AbstractAssinador;
import br.com.velvonor.ecf.aplicacao.services.ContaPagarReceberService;
import br.com.velvonor.ecf.aplicacao.services.MovimentacaoCaixaService;
import br.com.velvonor.ecf.aplicacao.viewmodel.ContaPagarReceberViewModel;
import br.com.velvonor.ecf.dominio.modelo.caixa.MovimentacaoCaixa;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContaPagarReceber;
import br.com.velvonor.ecf.dominio.modelo.cte.Cte;
import br.com.velvonor.ecf.dominio.modelo.sefaz.TretEvento;
import br.com.velvonor.ecf.telas.dialogs.CancelamentoInputDialog;
import br.com.velvonor.ecf.telas.jobs.cte.CancelarCteJob;

import java.text.NumberFormat;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;

public class CancelamentoConhecimentoTransporte {

	private Logger log = Logger.getLogger(getClass());
	/**
	 * The CT-e being cancelled. It is shared by the job listener and the reversal methods, so
	 * replacing it while a job runs changes what they act on.
	 */
	private Cte cte;
	private ConhecimentoTransporteViewModel viewModel;
	private AssinadorCte assinador;
	private MovimentacaoCaixaService movCaixaService;
	private ContaPagarReceberService serviceConta;

	public CancelamentoConhecimentoTransporte() {
		viewModel = new ConhecimentoTransporteViewModel();
		assinador = new AssinadorCte();
		movCaixaService = new MovimentacaoCaixaService();
		serviceConta = new ContaPagarReceberService();
	}
	
	public CancelamentoConhecimentoTransporte(Cte cte){
		this.cte = cte;
		viewModel = new ConhecimentoTransporteViewModel();
		assinador = new AssinadorCte();
		movCaixaService = new MovimentacaoCaixaService();
		serviceConta = new ContaPagarReceberService();
	}

	public void cancelarConhecimentoTransporte(final String viewID) {

		// Validation shows its own warning or error before returning a non-OK status, so nothing
		// more is reported here.
		if(!validarCteParaCancelar(cte).isOK()) {
			return;
		}
		
		String quest = new StringBuilder("Deseja cancelar o CT-e ")
				.append(cte.getNumero()).append(" ")
				.append("com destinatário ").append(cte.getDestinatario().getNomeFantasia()).append(" no valor de ")
				.append(NumberFormat.getCurrencyInstance().format(cte.getValorPrestacaoServico())).append("?").toString();

		// Any answer other than Yes, including closing the dialog, aborts with nothing changed.
		if (MessageHelper.openQuestionWarnYesNo(quest) != IDialogConstants.YES_ID) {
			return;
		}

		CancelamentoInputDialog cid = new CancelamentoInputDialog(true);
		if (cid.open() == Window.OK) {

			String motivo = cid.getJustificativa();
			// The justification is stored on the CT-e before the job runs because estornarMovCaixa
			// later copies it into each reversal's reason text.
			cte.setMotivoCancelamento(motivo);

			// The cancellation event is built from the same justification, so the text sent and
			// the text saved match.
			final CancelarCteJob job = new CancelarCteJob("Cancelar Conhecimento de Transporte", assinador,
					ConhecimentoTransporteViewModel.getConfiguracoesCTe(cte),
					ConstrutorCte.getTEventoCancelamento(motivo, cte));
			job.addJobChangeListener(new JobChangeAdapter() {

				@Override
				public void done(final IJobChangeEvent event) {
					// Only a result equal to Status.OK_STATUS continues. A failed or cancelled job
					// skips saving, notifying and reversing.
					if (!event.getResult().equals(Status.OK_STATUS))
						return;

					// syncExec blocks this job thread until the UI work finishes, which is why the
					// status query that follows sees the saved reply.
					Display.getDefault().syncExec(new Runnable() {

						public void run() {
							TretEvento ret = job.getRetorno();
							processaRetornoCancelamento(ret, cte);
							// This check is separate from the "135" test in
							// processaRetornoCancelamento. A code accepted here but other than
							// "135" reaches the reversal without the CT-e being saved as
							// cancelled.
							if (!CodigoRetornoHelper.isLoteEventoProcessado(ret.getInfEvento().getCStat()) &&
									!CodigoRetornoHelper.isEventoRegistrado(ret.getInfEvento().getCStat())) {
								MessageHelper.openErrorMultiStatus("Erro ao cancelar o CT-e.",
																new StringBuilder("Código da resposta: ").append(ret.getInfEvento().getCStat()).toString(),
																new StringBuilder("Mensagem da reposta: ").append(ret.getInfEvento().getXMotivo()).toString());
								// The exception is created only to produce a stack trace for the
								// error report; it is never thrown.
								new VelvonorApi().sendErrorTask(EmpresaHelper.getEmpresaLogada(), "Erro ao cancelar o CT-e.",
										ExceptionHelper.getStackTrace(new Exception("Erro ao cancelar o CT-e.")), ReasonErrorTaskEnum.ERRO);
							}else{
								log.debug(new StringBuilder("Retorno do cancelamento [").append(cte.getChaveAcesso()).append("]:")
										.append(ret).toString());
								NotifierHelper.notifySuccess("Cancelado com sucesso", "Conhecimento de transporte eletrônico cancelado com sucesso.");
								// Reversal runs only on the success branch, after the reply has
								// been processed.
								estornarMovContas();
							}
						}
					});
					// Called from the job thread once the UI work above has finished, so the
					// return is already saved.
					viewModel.consultarStatus(cte, viewID, false, true);
				}
			});
			// Marks the job as user-initiated, so the Eclipse job framework shows its progress to
			// the user.
			job.setUser(true);
			job.schedule();

		}
		
	}

	private IStatus validarCteParaCancelar(Cte cte) {
		// The CT-e must appear in either the normal or the late-cancellation list of the view
		// model; otherwise it is rejected.
		if (!viewModel.getCtesCancelaveis().contains(cte) && !viewModel.getCtesCancelaveisExtemporaneo().contains(cte)) {
			NotifierHelper.notifyWarn("Atenção!",
					"O conhecimento de transporte não pode ser cancelado!\nVerifique o seu status.");
			return Status.CANCEL_STATUS;
		}

		// A null register for the logged-in user means it is closed. Cancelling needs it open
		// because the cash reversal records movements there.
		if (UsuarioHelper.getCaixaUsuarioLogado() == null) {
			NotifierHelper.notifyWarn("Atenção!",
					"O caixa está fechado! Para cancelar o conhecimento de transporte o caixa deverá ser aberto.");  
			log.debug("O caixa está fechado e deverá ser aberto para que posso prosseguir com o cancelamento");
			return Status.CANCEL_STATUS;
		}
		
		try {
			// Certificate checks come last, so an expired or missing certificate is reported only
			// after the status and register checks pass.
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

		return Status.OK_STATUS;
	}

	private void processaRetornoCancelamento(TretEvento retorno, Cte cte) {
		// Only code "135" updates and saves the CT-e. Any other code is just logged.
		if (retorno.getInfEvento().getCStat().equals("135")) {
			try {
				// If converting the reply to text fails, the error is logged and the code,
				// message, date and save still go ahead without the stored reply.
				cte.setRetornoCancCte(AbstractAssinador.converterJaxbToString(retorno));
			} catch (Exception e) {
				this.log.error(e);
			}
			cte.setCodigoRetorno(retorno.getInfEvento().getCStat());
			cte.setMensagemRetorno(retorno.getInfEvento().getXMotivo());
			// The cancellation date comes from the local clock, not from the reply.
			cte.setDataCancelamento(new Date());
			viewModel.setCte(cte);
			viewModel.salvar();
		} else {
			this.log.error("Houve um erro ao cancelar o conhecimento");
			this.log.info(new StringBuilder().append(retorno.getInfEvento().getCStat()).append(" - ")
					.append(retorno.getInfEvento().getXMotivo()).toString());
		}
	}

	private void estornarMovCaixa() {
		// A null list is skipped. Each movement is reversed for its full value, e.g. a movement of
		// 150.00 gets a reversal of 150.00 whose reason names the CT-e number and justification.
		List<MovimentacaoCaixa> movimentacoes = movCaixaService.findByConhecimentoTransporte(cte);
		if (movimentacoes != null) {
			for (MovimentacaoCaixa movOrigem : movimentacoes) {
				String motivo = new StringBuilder("Cancelado CT-e Nº ").append(cte.getNumero()).append(". Motivo: ")
						.append(cte.getMotivoCancelamento()).append(".").toString();
				movCaixaService.gerarEstornoCte(movOrigem, motivo, movOrigem.getValor(), cte);
			}
		}
	}

	private void estornarMovContas() {
		List<ContaPagarReceber> contasPagarReceber = serviceConta.findContaByCte(cte);
		// With no linked accounts, cash is reversed only for a CT-e that is not provisioned.
		// Either way the method ends here.
		if (contasPagarReceber == null || contasPagarReceber.isEmpty()) {
			if(!cte.getProvisionado()){
				estornarMovCaixa();
			}
			return;
		}
		// This local view model shadows the field. Cancelling the accounts through it also
		// reverses their movements, as the log line states.
		ContaPagarReceberViewModel viewModel = new ContaPagarReceberViewModel();
		viewModel.cancelarContas(contasPagarReceber, new StringBuilder("Cancelamento do CT-e nº ").append(cte.getNumero()).toString());
		log.info("Cancelado as contas e estornado suas respectivas movimenteções, referente ao CT-e cancelado");
	}
	
	public Cte getCte() {
		return this.cte;
	}

	public void setCte(Cte cte) {
		this.cte = cte;
	}
}
