/*
 * Voids NF-e numbers from the user interface, either for a single note or for a batch of requests.
 * The single-note path checks that the note is in the view model's voidable list and validates the
 * certificate. It then asks for confirmation, warns when the deadline has passed, collects a
 * justification and runs an InutilizarNfeJob in the background. The batch path schedules one job
 * per request and gathers the replies into maps that are shown once every job has finished. Job
 * listeners read each job's reply, update the note through processaRetornoInutilizacao, save the
 * request through the shared static service and post UI work to the SWT display thread.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel.nfe;

import br.com.velvonor.ecf.aplicacao.exceptions.ExpiredCertificateException;
import br.com.velvonor.ecf.aplicacao.exceptions.NoCertificateException;
import br.com.velvonor.ecf.aplicacao.helpers.CertificadoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.CodigoRetornoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.services.InutilizacaoService;
import br.com.velvonor.ecf.dominio.modelo.inutilizacao.Inutilizacao;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscal;
import br.com.velvonor.ecf.telas.dialogs.CancelamentoInputDialog;
import br.com.velvonor.ecf.telas.jobs.ConsultarNotasSchedulingRule;
import br.com.velvonor.ecf.telas.jobs.nfe.InutilizarNfeJob;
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
import org.eclipse.swt.widgets.Display;

public class InutilizacaoNotaFiscal {
	private Logger log = Logger.getLogger(getClass());
	/**
	 * Shared by every instance and every job listener. A request is handed over with
	 * setInutilizacao and then saved with salvar, so the two calls must stay paired and in that
	 * order.
	 */
	private static InutilizacaoService service = new InutilizacaoService();

	/**
	 * Only the one-argument constructor sets this. inutilizarNotaFiscal and
	 * isPrazoVencidoInutilizacao read it, while the inutilizarNumeracao overloads take their data
	 * as arguments.
	 */
	private NotaFiscal notaFiscal;

	private NotaFiscalViewModel viewModel;

	/**
	 * Leaves notaFiscal null, which suits the inutilizarNumeracao overloads;
	 * isPrazoVencidoInutilizacao returns false in that case.
	 */
	public InutilizacaoNotaFiscal() {
		viewModel = new NotaFiscalViewModel();
	}

	public InutilizacaoNotaFiscal(NotaFiscal notaFiscal) {
		this.notaFiscal = notaFiscal;
		this.viewModel = new NotaFiscalViewModel();
	}

	public void inutilizarNotaFiscal() {
		try {
			// The lookup relies on NotaFiscal equality against the view model's current list of
			// voidable notes.
			if (!viewModel.getNotasFiscaisInutilizaveis().contains(notaFiscal)) {
				NotifierHelper.notifyWarn("Atenção!", "Não é possivel inutilizar essa nota!\nVerifique se a nota fiscal já foi transmitida.");
				return;
			}
			// When certificate validation fails, the error is shown and execution returns.
			// The confirmation and the request that follow do not run.
			CertificadoHelper.validarCertificado();
		} catch (ExpiredCertificateException ex) {
			log.error(ex.getMessage(), ex);
			MessageHelper.openErrorStatus("Certificado digital está vencido", ex.getMessage());
			return;
		} catch (NoCertificateException ex) {
			log.error(ex.getMessage(), ex);
			MessageHelper.openErrorStatus("Não encontrado o certificado digital", ex.getMessage());
			return;
		}
		// The value is formatted with the default locale's currency format.
		final String quest = new StringBuilder()
				.append("Deseja inutilizar a nota ")
				.append(notaFiscal.getNotaFiscalId().getNumero())
				.append(" com destinatário ")
				.append(notaFiscal.getDestinatario().getNomeFantasia())
				.append(" no valor de ")
				.append(NumberFormat.getCurrencyInstance().format(notaFiscal.getValorTotal()))
				.append("?")
				.toString();
		
		// Only the value YES_ID from openQuestionYesNo continues. Any other answer, including closing
		// the dialog, leaves without changes.
		if( MessageHelper.openQuestionYesNo(quest) != IDialogConstants.YES_ID ) {
			return;
		}
		// The deadline warning only informs; the flow goes on to the justification dialog either
		// way.
		if( isPrazoVencidoInutilizacao() ) {
			MessageHelper.openWarning("A inutilização de número tem a finalidade de permitir que o emissor comunique à SEFAZ, até o décimo dia do mês subsequente, os números que não serão utilizados em razão de ter ocorrido uma quebra de sequência da numeração. Inutilizações fora deste prazo estarão sujeitas às penalidades impostas pelo fisco.");
		}
		final CancelamentoInputDialog cid = new CancelamentoInputDialog(false);
		
		// The justification is stored on the note before the note is passed to
		// getInutilizacaoByNFE. The view id given here is refreshed after the reply is handled.
		if (cid.open() == Status.OK) {
			notaFiscal.setMotivoInutilizacao(cid.getJustificativa());
			inutilizarNumeracao(new InutilizacaoService().getInutilizacaoByNFE(notaFiscal), 
					"br.com.velvonor.ecf.view.visualizarNotaFiscalView");
		}
		
	}
	
	/**
	 * Builds the limit from the authorization date, or from the emission date when there is none.
	 * It moves the date to the next month and sets the day to 10, keeping the time of day. A note
	 * authorized on day 25 of month M gets a limit of day 10 of month M+1 at the same hour. When M
	 * is December, the lenient Calendar rolls month 12 over into January of the next year. A null
	 * note returns false.
	 */
	private boolean isPrazoVencidoInutilizacao() {
		if (notaFiscal != null) {
			Date data;
			if (notaFiscal.getDataAutorizacao() != null) {
				data = notaFiscal.getDataAutorizacao();
			} else {
				data = notaFiscal.getDataEmissao();
			}
			Calendar dataLimite = Calendar.getInstance();
			dataLimite.setTime(data);
			
			// '0' é o primeiro mês do ano
			dataLimite.set(Calendar.MONTH, (dataLimite.get(Calendar.MONTH) + 1));
			
			dataLimite.set(Calendar.DAY_OF_MONTH, 10);
			// Only a moment strictly after the limit counts as late.
			if ((new Date()).compareTo(dataLimite.getTime()) > 0) {
				return true;
			}
		}
		return false;
		
	}

	/**
	 * The listener does nothing unless the job ends with OK_STATUS. Everything else runs on the
	 * display thread, because it opens dialogs and touches the view model.
	 */
	public void inutilizarNumeracao(final Inutilizacao inutilizacao, final String viewID) {
		final InutilizarNfeJob job = new InutilizarNfeJob("Inutilizando NF-e", inutilizacao);
		job.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				if (!event.getResult().equals(Status.OK_STATUS)) {
					return;
				}
				Display.getDefault().asyncExec(() -> {
					// This check repeats the same test on the same event, so it gives the same
					// result inside the runnable.
					if (!event.getResult().equals(Status.OK_STATUS)) {
						return;
					}
					final NotaFiscal nf = inutilizacao.getNotafiscal();

					final IRetornoInutilizacao retorno = job.getRetorno();

					// With no reply, the error dialog is posted and the method returns before
					// atualizarView, so the view is not refreshed.
					if (retorno == null) {
						Display.getDefault()
								.asyncExec(() -> MessageHelper.openErrorStatus("Não foi possível inutilizar a NF-e",
										"Ocorreu um erro interno ao buscar o retorno da requisição de inutilização"));
						return;
					}

					// A null note means the request is a number range; the note update is skipped
					// and the messages say "Faixa" instead of "NF-e".
					if (nf != null) {
						processaRetornoInutilizacao(retorno, nf);
					}

					// verifica o codido de retorno
					if (CodigoRetornoHelper.isInutilizado(retorno.getCodigoRetorno())) {
						log.debug(new StringBuilder().append("Retorno da inutilização:").append(retorno).toString());
						MessageHelper.openInfoMultiStatus("Inutilização de NF-e", new StringBuilder()
								.append(inutilizacao.getNotafiscal() != null ? "NF-e" : "Faixa")
								.append(" inutilizada com sucesso.").toString(),
								new StringBuilder().append("Resposta da Inutilização: ")
										.append(retorno.getCodigoRetorno())
										.append("/")
										.append(retorno.getMensagemRetorno())
										.toString());
						salvarInutilizacao(inutilizacao, retorno);
						viewModel.verificarOrigemNota(nf);
					} else if (CodigoRetornoHelper.isJaExistePedidoInutilizacao(retorno.getCodigoRetorno())) {
						MessageHelper.openInfoMultiStatus("Inutilização de NF-e", new StringBuilder()
								.append(inutilizacao.getNotafiscal() != null ? "NF-e" : "Faixa")
								.append(" inutilizada com sucesso.").toString(),
								"Resposta da Inutilização: 102/Inutilizacao de número homologado");
						salvarInutilizacao(inutilizacao, retorno);
						viewModel.verificarOrigemNota(nf);
					} else {
						MessageHelper.openErrorMultiStatus("Erro ao inutilizar a NF-e",
								new StringBuilder().append("Código da Resposta: ").append(retorno.getCodigoRetorno())
										.toString(),
								new StringBuilder().append("Mensagem da Reposta: ").append(retorno.getMensagemRetorno())
										.toString());
					}
					// Reached for every reply that got past the null check, including error codes.
					viewModel.atualizarView(viewID);
				});
			}

		});
		// A user job, so the Eclipse job framework shows its progress to the user.
		job.setUser(true);
		job.schedule();
	}

	/**
	 * Copies the reply's XML, key id, code and protocol number into the request and persists it
	 * through the static service. Because it is static, listeners can call it without touching
	 * instance state.
	 */
	private static void salvarInutilizacao(Inutilizacao inutilizacao, IRetornoInutilizacao retorno) {
		inutilizacao.setConteudoXml(retorno.getConteudoXml());
		inutilizacao.setIdChave(retorno.getChaveId());
		inutilizacao.setCodigoRetorno(retorno.getCodigoRetorno());
		inutilizacao.setProtocoloInutilizacao(retorno.getNumeroProtocolo());
		service.setInutilizacao(inutilizacao);
		service.salvar();
	}

	private void processaRetornoInutilizacao(IRetornoInutilizacao retorno, NotaFiscal notaFiscal) {
		// When an earlier request already exists, the note is saved with code 102 and the reply's
		// protocol number.
		if (CodigoRetornoHelper.isJaExistePedidoInutilizacao(retorno.getCodigoRetorno())) {
			notaFiscal.setCodigoRetorno("102");
			notaFiscal.setMensagemRetorno("Inutilizacao de número homologado");
			notaFiscal.setNumeroProtocolo(retorno.getNumeroProtocolo());
			viewModel.saveOrUpdate(notaFiscal);
			return;
		}
		// For any other code, the note takes the reply's code, message and XML; the protocol
		// number is not copied on this path.
		notaFiscal.setCodigoRetorno(retorno.getCodigoRetorno());
		notaFiscal.setMensagemRetorno(retorno.getMensagemRetorno());
		notaFiscal.setConteudoXml(retorno.getConteudoXml());
		viewModel.saveOrUpdate(notaFiscal);
	}
	
	/**
	 * Each request gets its own job. A finished job's reply goes into respostaInutilizacao or
	 * erroInutilizacao, keyed by note number or by the "inicial-final" range. Once the number of
	 * finished jobs reaches the list size, a single summary is shown when exibirJanela is set.
	 */
	public void inutilizarNumeracao(final List<Inutilizacao> inutilizacoes, final String motivo, final boolean exibirJanela, final String viewID) throws ExpiredCertificateException, NoCertificateException {
		// These are HashMaps, so the summary lists messages in hash order, not in job order.
		Map<String, String> erroInutilizacao = Maps.newHashMap();
		Map<String, String> respostaInutilizacao = Maps.newHashMap();
		List<Job> jobsRunning = Lists.newArrayList();
		// Gets one entry per finished job, and only its size is used. String.valueOf turns a
		// missing reply into "null", so that job still counts.
		final List<String> jobsRetorno = Lists.newArrayList();
		
		for (final Inutilizacao inut : inutilizacoes) {
			inut.setMotivoInutilizacao(motivo);
			final InutilizarNfeJob job = new InutilizarNfeJob("Inutilizando NF-e", inut);
			jobsRunning.add(job);
			// Every job gets the rule from getDefaultRule; the Eclipse job manager runs jobs with
			// conflicting rules one after another.
			job.setRule(ConsultarNotasSchedulingRule.getDefaultRule());
			job.addJobChangeListener(new JobChangeAdapter() {
				@Override
				public void done(IJobChangeEvent event) {
					try {
					// A job that does not end with OK_STATUS still adds to jobsRetorno in the
					// finally block, so the size check below can still be met.
					if (!event.getResult().equals(Status.OK_STATUS)) {
						return;
					}
					final NotaFiscal nf = inut.getNotafiscal();

					final IRetornoInutilizacao retorno = job.getRetorno();

					if (retorno == null) {
						Display.getDefault()
								.asyncExec(() -> MessageHelper.openErrorStatus("Não foi possível inutilizar a NF-e",
										"Ocorreu um erro interno ao buscar o retorno da requisição de inutilização"));
						return;
					}

					if (nf != null) {
						processaRetornoInutilizacao(retorno, nf);
					}

					// verifica o codido de retorno
					if (CodigoRetornoHelper.isJaExistePedidoInutilizacao(retorno.getCodigoRetorno())) {
						log.debug(new StringBuilder().append("Retorno da inutilização:").append(retorno).toString());
						// A per-note entry is used only when the request carries an NFC-e and a
						// note whose number is not yet a key. Otherwise the key is the range, for
						// example start 15 and end 20 give "15-20", and a repeated range key
						// overwrites the earlier message.
						if (inut.getNotaFiscalConsumidor() != null && nf != null
								&& !respostaInutilizacao.containsKey(nf.getNotaFiscalId().getNumero().toString())) {
							respostaInutilizacao.put(
									nf.getNotaFiscalId().getNumero().toString(),
									new StringBuilder()
										.append("NFC-e: ")
										.append(nf.getNotaFiscalId().getNumero().toString())
										.append(", Resposta da Inutilização: 102")
										.append(" - Inutilizacao de número homologado")
										.toString());
							
							viewModel.verificarOrigemNota(nf);
						} else {
							respostaInutilizacao.put(
									inut.getNumeroInicial() + "-" + inut.getNumeroFinal(),
									"Faixa Inutilizada com sucesso, Resposta da Inutilização: 102 - Inutilizacao de número homologado");
						}
						// Copies the reply's XML, code and protocol into the request and saves it
						// through the shared service.
						inut.setConteudoXml(retorno.getConteudoXml());
						inut.setCodigoRetorno(retorno.getCodigoRetorno());
						inut.setProtocoloInutilizacao(retorno.getNumeroProtocolo());
						service.setInutilizacao(inut);
						service.salvar();
					} else if (CodigoRetornoHelper.isInutilizado(retorno.getCodigoRetorno())) {
						log.debug(new StringBuilder().append("Retorno da inutilização:").append(retorno).toString());
						if (inut.getNotaFiscalConsumidor() != null && nf != null
								&& !respostaInutilizacao.containsKey(nf.getNotaFiscalId().getNumero().toString())) {
							respostaInutilizacao.put(
									nf.getNotaFiscalId().getNumero().toString(),
									new StringBuilder()
										.append("NF-e: ")
										.append(nf.getNotaFiscalId().getNumero().toString())
										.append(", Resposta da Inutilização: ")
										.append(retorno.getCodigoRetorno())
										.append(" - ").append(retorno.getMensagemRetorno())
										.toString());
							
							// This branch passes nf, as does the success branch with code 102.
							viewModel.verificarOrigemNota(nf);
						} else {
							respostaInutilizacao.put(
									inut.getNumeroInicial() + "-" + inut.getNumeroFinal(),
									new StringBuilder()
										.append("Faixa Inutilizada com sucesso, Resposta da Inutilização: ")
										.append(retorno.getCodigoRetorno()).append(" - ").append(retorno.getMensagemRetorno())
										.toString());
						}
						inut.setConteudoXml(retorno.getConteudoXml());
						inut.setCodigoRetorno(retorno.getCodigoRetorno());
						inut.setProtocoloInutilizacao(retorno.getNumeroProtocolo());
						service.setInutilizacao(inut);
						service.salvar();
					} else {
						// Error replies are only recorded for the summary; the request is not
						// saved.
						if (inut.getNotaFiscalConsumidor() != null && nf != null
								&& !erroInutilizacao.containsKey(nf.getNotaFiscalId().getNumero().toString())) {
							erroInutilizacao.put(
									nf.getNotaFiscalId().getNumero().toString(),
									new StringBuilder().append("NF-e: ").append(nf.getNotaFiscalId().getNumero().toString())
													   .append(", Resposta da Inutilização: ")
													   .append(retorno.getCodigoRetorno())
													   .append(" - ").append(retorno.getMensagemRetorno())
													   .toString()
									);
						} else {
							erroInutilizacao.put(
									inut.getNumeroInicial() + "-" + inut.getNumeroFinal(), 
									new StringBuilder().append("Erro ao inutilizar faixa NFC-e, Resposta da Inutilização: ")
													   .append(retorno.getCodigoRetorno())
													   .append(" - ").append(retorno.getMensagemRetorno())
													   .toString());
						}
					}
					} finally {
					// The finally block runs after every early return as well, so each job adds
					// exactly one entry here.
					jobsRetorno.add(String.valueOf(job.getRetorno()));
					// With three requests, the job that finishes third sees size 3 and posts the
					// summary. When exibirJanela is false, no summary is shown and the view is not
					// refreshed.
					if (exibirJanela && jobsRetorno.size() == inutilizacoes.size()) {
						Display display = Display.getDefault();
						display.asyncExec(() -> {
							// The success dialog and the warning dialog are each opened only when
							// their map has entries, so both can appear one after the other.
							if( !respostaInutilizacao.isEmpty() ) {
								List<String> msgInu = Lists.newArrayList();
								for (String value : respostaInutilizacao.values()) {
                                    msgInu.add(value);
                                }
								MessageHelper.openInfoMultiStatus("Inutilização de NF-e", "Faixa NF-e inutilizada com sucesso.", msgInu);
							}
							if( !erroInutilizacao.isEmpty() ) {
								List<String> msgErr = Lists.newArrayList();
								for (String value : erroInutilizacao.values()) {
                                    msgErr.add(value);
                                }
								MessageHelper.openWarningMultiStatus("Erro ao inutilizar a faixa NF-e",
										"Código da Resposta: ", msgErr);
								
							}
							// The view is refreshed once, after the last job has been counted.
							viewModel.atualizarView(viewID);
						});
					}
					}

				}
			});
			// The listener is attached before scheduling, so the done event of a fast job is not
			// missed.
			job.schedule();
		}
		
	}

}
