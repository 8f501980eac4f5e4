/*
 * Runs the desktop flow that asks SEFAZ to void NFC-e numbers, either for one chosen note or for a
 * list of number ranges. The single-note path checks that the note is eligible, asks for
 * confirmation, warns when the deadline has passed and then reads a justification. Both paths end
 * in inutilizarNumeracao, which checks the certificate and schedules one background job for each
 * Inutilizacao. Each job's listener records the reply, saves the note and the Inutilizacao, and
 * adds a line to shared success and error maps. When the last job reports, one summary is shown on
 * the UI thread and the view is refreshed.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel.nfc;

import br.com.velvonor.ecf.aplicacao.exceptions.ExpiredCertificateException;
import br.com.velvonor.ecf.aplicacao.exceptions.NoCertificateException;
import br.com.velvonor.ecf.aplicacao.helpers.CertificadoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.CodigoRetornoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ModuloHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.services.InutilizacaoService;
import br.com.velvonor.ecf.dominio.modelo.inutilizacao.Inutilizacao;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.NotaFiscalConsumidor;
import br.com.velvonor.ecf.telas.dialogs.CancelamentoInputDialog;
import br.com.velvonor.ecf.telas.jobs.ConsultarNotasSchedulingRule;
import br.com.velvonor.ecf.telas.jobs.nfce.InutilizarNfceJob;
import br.com.velvonor.emissordoc.aplicacao.interfaces.retorno.IRetornoInutilizacao;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;

public class InutilizacaoNotaFiscalConsumidor {

	private Logger log = Logger.getLogger(getClass());
	private NotaFiscalConsumidor notaFiscalConsumidor;
	/**
	 * Supplies the list of eligible notes, saves the note after a reply, and checks where the note
	 * came from after a successful void.
	 */
	private NotaFiscalConsumidorViewModel viewModel;
	/**
	 * Shared by the listeners of every job in a batch, so each setInutilizacao call is followed at
	 * once by salvar.
	 */
	private InutilizacaoService inutilizacaoService;
	
	/**
	 * Leaves the note null, so inutilizarNfce only warns until setNotaFiscalConsumidor is called;
	 * inutilizarNfceLote does not need a note.
	 */
	public InutilizacaoNotaFiscalConsumidor() {
		viewModel = new NotaFiscalConsumidorViewModel();
		inutilizacaoService = new InutilizacaoService();
	}
	
	public InutilizacaoNotaFiscalConsumidor(NotaFiscalConsumidor notaFiscalConsumidor) {
		this.notaFiscalConsumidor = notaFiscalConsumidor;
		viewModel = new NotaFiscalConsumidorViewModel();
		inutilizacaoService = new InutilizacaoService();
	}
	
	public void inutilizarNfce(String viewID) {
		if (notaFiscalConsumidor == null) {
			NotifierHelper.notifyWarn("Atenção!", "A nota fiscal não foi informada.");
			return;
		}
		
		// Eligibility is decided by the list's contains, so by NotaFiscalConsumidor.equals,
		// against a list fetched again on every call.
		if (!viewModel.getNotasFiscaisInutilizaveis().contains(notaFiscalConsumidor)) {
			NotifierHelper.notifyWarn("Atenção!", "Não é possivel inutilizar essa nota!\nVerifique se a nota fiscal de consumidor já foi transmitida ou cancelada.");
			return;
		}
		
		// The amount is formatted with the default locale's currency format.
		String quest = new StringBuilder("Deseja inutilizar a nota ")
			.append(notaFiscalConsumidor.getNumero())
			.append(" no valor de ")
			.append(NumberFormat.getCurrencyInstance().format(notaFiscalConsumidor.getValorTotal()))
			.append("?").toString();

		// Any answer but Yes, including closing the dialog, ends the flow with nothing sent.
		if(MessageHelper.openQuestionYesNo(quest) != IDialogConstants.YES_ID) {
			return;
		}
		
		// The deadline warning only informs; the flow goes on to the justification dialog either
		// way.
		if (isPrazoVencidoInutilizacao()) {
			MessageHelper.openWarning("A inutilização de número tem a finalidade de permitir que o emissor comunique à SEFAZ, até o décimo dia do mês subsequente, os números que não serão utilizados em razão de ter ocorrido uma quebra de sequência da numeração. Inutilizações fora deste prazo estarão sujeitas à penalidades impostas pelo fisco.");
		}
		
		String justificativa = "Emitido cupom fiscal eletrônico SAT em contingência para esta nota fiscal.";
		// The justification is prefilled with the SAT contingency text only when that module is
		// present; otherwise it starts empty.
		CancelamentoInputDialog cid = new CancelamentoInputDialog(false, (ModuloHelper.containsCupomFiscalSAT() ? justificativa : ""));
		if (cid.open() == Window.OK) {
			String motivo = cid.getJustificativa();
			try {
				// The single note is turned into a list of Inutilizacao records by the service, so
				// it follows the same job path as a batch.
				inutilizarNumeracao(new InutilizacaoService().getInutilizacaoByNFCE(Lists.newArrayList(notaFiscalConsumidor)), motivo, true, viewID);
			} catch (ExpiredCertificateException ex) {
				log.error("Certificado digital está vencido!", ex);
				MessageHelper.createExceptionStatus("Certificado digital está vencido", ex);
			} catch (NoCertificateException ex) {
				log.error("Não foi encontrado o certificado digital da empresa logada!", ex);
				MessageHelper.createExceptionStatus("Não encontrado o certificado digital", ex);
			}
		}
	}
	
	/**
	 * The limit is the 10th of the month after authorization, or after emission when there is no
	 * authorization date. A note authorized in December gets the 10th of January of the next year,
	 * because a lenient Calendar rolls month 12 into the next year. The time of day is kept from
	 * the note's own date.
	 */
	private boolean isPrazoVencidoInutilizacao() {
		if (notaFiscalConsumidor != null) {
			Date data;
			
			if (notaFiscalConsumidor.getDataAutorizacao() != null) {
				data = notaFiscalConsumidor.getDataAutorizacao();
			} else {
				data = notaFiscalConsumidor.getDataEmissao();
			}
			Calendar dataLimite = Calendar.getInstance();
			dataLimite.setTime(data);
			dataLimite.set(Calendar.MONTH, dataLimite.get(Calendar.MONTH) + 1);
			dataLimite.set(Calendar.DAY_OF_MONTH, 10);
			
			if (new Date().compareTo(dataLimite.getTime()) > 0) {
				return true;
			}
		}
		return false;
	}
	
	public void inutilizarNfceLote(List<Inutilizacao> inutilizacoes, String viewID) {
		// An empty list gets a warning before any dialog opens.
		if (inutilizacoes.isEmpty()) {
			NotifierHelper.notifyWarn("Atenção!", "A faixa de números a serem inutilizados não foi informada");
			return;
		}
		// Unlike the single-note path, the batch justification never starts prefilled.
		CancelamentoInputDialog cid = new CancelamentoInputDialog(false);
		if (cid.open() == Window.OK) {
			String motivo = cid.getJustificativa();
			try {
				inutilizarNumeracao(inutilizacoes, motivo, true, viewID);
			} catch (ExpiredCertificateException ex) {
				log.error("Certificado digital está vencido!", ex);
				MessageHelper.createExceptionStatus("Certificado digital está vencido", ex);
			} catch (NoCertificateException ex) {
				log.error("Não foi encontrado o certificado digital da empresa logada!", ex);
				MessageHelper.createExceptionStatus("Não encontrado o certificado digital", ex);
			}
		}
	}
	
	public void inutilizarNumeracao(final List<Inutilizacao> inutilizacoes, String motivo, final boolean exibirJanela, 
		final String viewID) throws ExpiredCertificateException, NoCertificateException {
		
		final Map<String, String> erroInutilizacao = Maps.newHashMap();
		final Map<String, String> respostaInutilizacao = Maps.newHashMap();
		final List<Job> jobsRunning = Lists.newArrayList();
		final List<String> jobsRetorno = Lists.newArrayList();
		// The certificate and CSC are checked before any job is created, so their exceptions leave
		// every record untouched.
		CertificadoHelper.validarCertificadoAndCsc();
		for (final Inutilizacao inut : inutilizacoes) {
			// Every range in the batch gets the same justification.
			inut.setMotivoInutilizacao(motivo);
			final InutilizarNfceJob job = new InutilizarNfceJob("Inutilizando NFC-e", inut);
			jobsRunning.add(job);
			// Eclipse runs jobs with conflicting scheduling rules one after another, so this rule
			// decides whether the jobs of a batch can overlap.
			job.setRule(ConsultarNotasSchedulingRule.getDefaultRule());
			job.addJobChangeListener(new JobChangeAdapter(){
				// Runs on the job's thread, not the UI thread, so every dialog is passed to
				// Display.asyncExec.
				public void done(IJobChangeEvent event) {
					// A result other than OK_STATUS skips the reply entirely but still counts
					// toward completion.
					if(!event.getResult().equals(Status.OK_STATUS)) {
						concluir();
						return;
					}
					
					NotaFiscalConsumidor nf = inut.getNotaFiscalConsumidor();
					IRetornoInutilizacao retorno = job.getRetorno();
					if (retorno == null) {
						Display.getDefault().asyncExec(
							() -> MessageHelper.openErrorStatus("Não foi possível inutilizar a NFC-e", "Ocorreu um erro interno ao buscar o retorno da requisição de inutilização")
						);
						concluir();
						return;
					}
					
					// Only single-note records carry a note; range records skip the note update.
					// The note is saved before the code is classified, so rejected replies are
					// written to it too.
					if (nf != null) {
						processaRetorno(retorno, nf);
					}
					
					// A "request already exists" reply is handled as success and reported as 102
					// with a fixed text, matching what processaRetorno stores on the note.
					if(CodigoRetornoHelper.isJaExistePedidoInutilizacao(retorno.getCodigoRetorno())) {
						
						log.debug("Retorno da inutilização:" + retorno);
						// Keyed by the note number; if that key is already present, the entry goes
						// under the "start-end" range key instead.
						if(inut.getNotaFiscalConsumidor() != null && nf != null && !respostaInutilizacao.containsKey(nf.getNumero().toString())) {
							respostaInutilizacao.put(nf.getNumero().toString(), "NFC-e: "+nf.getNumero().toString()+", Resposta da Inutilização: "+"102 - Inutilizacao de número homologado");
							// On success, the customer credit and voucher movements of the note
							// are undone before its origin is checked.
							NotaFiscalConsumidorViewModel.cancelarMovCreditoClienteAndVale(nf);
							viewModel.verificarOrigemNota(nf);
						}else {
							respostaInutilizacao.put(inut.getNumeroInicial()+"-"+inut.getNumeroFinal(), "Faixa Inutilizada com sucesso, Resposta da Inutilização: "+"102 - Inutilizacao de número homologado");
						}
						
						// The reply's XML, key, code and protocol are copied onto the record,
						// which is saved only on the two success paths.
						inut.setConteudoXml(retorno.getConteudoXml());
						inut.setIdChave(retorno.getChaveId());
						inut.setCodigoRetorno(retorno.getCodigoRetorno());
						inut.setProtocoloInutilizacao(retorno.getNumeroProtocolo());
						inutilizacaoService.setInutilizacao(inut);
						inutilizacaoService.salvar();
						
					}else if(CodigoRetornoHelper.isInutilizado(retorno.getCodigoRetorno())) {
						
						log.debug("Retorno da inutilização:" + retorno);
						if(inut.getNotaFiscalConsumidor() != null && nf != null && !respostaInutilizacao.containsKey(nf.getNumero().toString())) {
							respostaInutilizacao.put(nf.getNumero().toString(), "NFC-e: "+nf.getNumero().toString()+", Resposta da Inutilização: "+retorno.getCodigoRetorno()+" - "+retorno.getMensagemRetorno());
							NotaFiscalConsumidorViewModel.cancelarMovCreditoClienteAndVale(nf);
							viewModel.verificarOrigemNota(nf);
						}else {
							respostaInutilizacao.put(inut.getNumeroInicial()+"-"+inut.getNumeroFinal(), "Faixa Inutilizada com sucesso, "+"Resposta da Inutilização: "+retorno.getCodigoRetorno()+" - "+retorno.getMensagemRetorno());
						}
						
						inut.setConteudoXml(retorno.getConteudoXml());
						inut.setIdChave(retorno.getChaveId());
						inut.setCodigoRetorno(retorno.getCodigoRetorno());						
						inut.setProtocoloInutilizacao(retorno.getNumeroProtocolo());						
						inutilizacaoService.setInutilizacao(inut);
						inutilizacaoService.salvar();
						
					}else {
					
						// Rejected replies go to the error map with the SEFAZ code and message;
						// nothing is saved for the Inutilizacao.
						if(inut.getNotaFiscalConsumidor() != null && nf != null && !erroInutilizacao.containsKey(nf.getNumero().toString())) {
							erroInutilizacao.put(nf.getNumero().toString(), "NFC-e: "+nf.getNumero().toString()+", "+"Resposta da Inutilização: "+retorno.getCodigoRetorno()+" - "+retorno.getMensagemRetorno());
						}else {
							erroInutilizacao.put(inut.getNumeroInicial()+"-"+inut.getNumeroFinal(), "Erro ao inutilizar faixa NFC-e, "+"Resposta da Inutilização: "+retorno.getCodigoRetorno()+" - "+retorno.getMensagemRetorno());
						}
						
					}
					
					// Each path through done calls concluir exactly once.
					concluir();
				}
				
				// The summary dialog opens only when this count reaches inutilizacoes.size();
				// every job counts once, whether it ended OK, failed, or returned no retorno.
				private void concluir() {
					// String.valueOf turns a missing reply into "null", so only the list's size
					// matters, not its contents.
					jobsRetorno.add(String.valueOf(job.getRetorno()));
					
					// With exibirJanela false, no summary and no view refresh happen. With three
					// ranges where two succeed, the third report brings the size to 3, so one info
					// dialog lists two lines and one warning lists one.
					if (exibirJanela &&
						jobsRetorno.size() == inutilizacoes.size()) {
						Display.getDefault().asyncExec(
							() -> {
								
								if(!respostaInutilizacao.isEmpty()) {
									List<String> msgInu = Lists.newArrayList();
									for (String value : respostaInutilizacao.values()) {
										msgInu.add(value);
									}
									MessageHelper.openInfoMultiStatus("Inutilização de NFC-e", "Faixa NFC-e inutilizada com sucesso.", msgInu);
								}
								
								if(!erroInutilizacao.isEmpty()) {
									List<String> msgErr = Lists.newArrayList();
									for (String value : erroInutilizacao.values()) {
										msgErr.add(value);
									}
									MessageHelper.openWarningMultiStatus("Erro ao inutilizar a faixa NFC-e", "Código da Resposta: ", msgErr);
								}
								
								// Runs after both dialogs, so the view reloads even when every job
								// failed or gave no reply.
								NotaFiscalConsumidorViewModel.atualizarView(viewID);
							}
						);
					}
				}
			});
			// The job is scheduled only after its listener is attached, so done fires for it.
			job.schedule();
		}
	}
	
	/**
	 * Writes the SEFAZ reply onto the note and saves it. A "request already exists" reply is
	 * stored as code 102 with a fixed message. In both branches the protocol field gets retorno's
	 * protocol number, which a rejection does not carry.
	 */
	private void processaRetorno(IRetornoInutilizacao retorno, NotaFiscalConsumidor notaFiscalConsumidor) {
		if(CodigoRetornoHelper.isJaExistePedidoInutilizacao(retorno.getCodigoRetorno())) {
			notaFiscalConsumidor.setCodigoRetorno("102");
			notaFiscalConsumidor.setConteudoXml(retorno.getConteudoXml());
			notaFiscalConsumidor.setMensagemRetorno("Inutilizacao de número homologado");
			notaFiscalConsumidor.setNumeroProtocolo(retorno.getNumeroProtocolo());
			viewModel.saveOrUpdate(notaFiscalConsumidor);
		} else {
			// Any other code, rejections included, is copied as SEFAZ sent it.
			notaFiscalConsumidor.setCodigoRetorno(retorno.getCodigoRetorno());
			notaFiscalConsumidor.setMensagemRetorno(retorno.getMensagemRetorno());
			notaFiscalConsumidor.setConteudoXml(retorno.getConteudoXml());
			notaFiscalConsumidor.setNumeroProtocolo(retorno.getNumeroProtocolo());
			viewModel.saveOrUpdate(notaFiscalConsumidor);
		}
	}
	
	public NotaFiscalConsumidor getNotaFiscalConsumidor() {
		return notaFiscalConsumidor;
	}
	
	/**
	 * Must be called before inutilizarNfce when the no-argument constructor was used.
	 */
	public void setNotaFiscalConsumidor(NotaFiscalConsumidor notaFiscalConsumidor) {
		this.notaFiscalConsumidor = notaFiscalConsumidor;
	}
}
