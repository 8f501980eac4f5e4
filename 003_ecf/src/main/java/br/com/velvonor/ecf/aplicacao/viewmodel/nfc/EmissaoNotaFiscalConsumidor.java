/*
 * Drives the transmission of consumer fiscal notes (NFC-e) and the work that follows once a return
 * arrives. A public transmit method validates the note, saves a lot for it and schedules a
 * background emission job. That job's listener, on the UI thread, copies the return into the lot
 * and the note, saves both and hands off to finalizarProcessoEmissao, which notifies, books
 * payments, closes orders, sends XML and rearranges editors. The offline contingency path and the
 * multi-note batch path follow the same validate, build-lot, schedule shape; the batch path adds
 * one status query job per note, and those jobs fill two result maps read for the summary dialogs.
 * Each instance holds shared state: the current note, used by the single-note paths and the
 * rejection handlers, and the lot service, which is replaced each time a lot is built and read
 * later by the job listeners.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel.nfc;

import br.com.velvonor.ecf.api.VelvonorApi;
import br.com.velvonor.ecf.api.ReasonErrorTaskEnum;
import br.com.velvonor.ecf.aplicacao.exceptions.ExpiredCertificateException;
import br.com.velvonor.ecf.aplicacao.exceptions.NoCertificateException;
import br.com.velvonor.ecf.aplicacao.exceptions.NullNotaFiscalException;
import br.com.velvonor.ecf.aplicacao.exceptions.ParametrosGourmetException;
import br.com.velvonor.ecf.aplicacao.exceptions.PreferenciasInvalidasException;
import br.com.velvonor.ecf.aplicacao.helpers.CaixaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.CertificadoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EditorHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ParametroImpressaoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.services.LoteNfceService;
import br.com.velvonor.ecf.aplicacao.services.LoteSenhaPainelService;
import br.com.velvonor.ecf.aplicacao.services.MovimentacaoCaixaService;
import br.com.velvonor.ecf.aplicacao.services.OrigemService;
import br.com.velvonor.ecf.aplicacao.services.SenhaPainelService;
import br.com.velvonor.ecf.aplicacao.viewmodel.ContaGourmetViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.ContaPagarReceberViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.DeliveryViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.FormaPagamentoViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.MovimentacaoCreditoEntradaViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.PedidoViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.PreferenciaFinanceiraViewModel;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.ContaGourmet;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContaPagarReceber;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.PagarReceberEnum;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.FormaPagamentoNFC;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.ItemNotaFiscalConsumidor;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.LoteNfce;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.NotaFiscalConsumidor;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.ParcelaPagamentoNfc;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;
import br.com.velvonor.ecf.dominio.modelo.pagamento.MovimentacaoPagamentoOutroEnum;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.senhaPainel.LoteSenhaPainel;
import br.com.velvonor.ecf.dominio.modelo.senhaPainel.SenhaPainel;
import br.com.velvonor.ecf.telas.dialogs.InformarBeneficioFiscalDialog;
import br.com.velvonor.ecf.telas.dialogs.SubstituicaoNCMDialog;
import br.com.velvonor.ecf.telas.editors.AuxiliarVendaEditor;
import br.com.velvonor.ecf.telas.editors.ControleCartaoConsumoEditor;
import br.com.velvonor.ecf.telas.editors.ControleMesasEditor;
import br.com.velvonor.ecf.telas.editors.PontoDeVendaNfcEditor;
import br.com.velvonor.ecf.telas.editors.editorsInput.PontoDeVendaNfcEditorInput;
import br.com.velvonor.ecf.telas.jobs.ISchedulingRuleHelper;
import br.com.velvonor.ecf.telas.jobs.nfce.ConsultaStatusLoteNfcJob;
import br.com.velvonor.ecf.telas.jobs.nfce.EmitirNfceContingeciaOfflineJob;
import br.com.velvonor.ecf.telas.jobs.nfce.EmitirNfceJob;
import br.com.velvonor.ecf.telas.views.ControleMesasTabelaView;
import br.com.velvonor.emissordoc.aplicacao.enuns.AmbienteEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.FormaPagamentoDocumentoFiscalEnum;
import br.com.velvonor.emissordoc.aplicacao.helpers.CodigoRetornoHelper;
import br.com.velvonor.emissordoc.aplicacao.interfaces.retorno.IRetornoLoteNFC;
import br.com.velvonor.emissordoc.aplicacao.interfaces.retorno.IRetornoNota;
import br.com.velvonor.emissordoc.aplicacao.interfaces.retorno.IRetornoSituacaoNota;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * Callers must set the note, through the constructor or setNotaFiscalConsumidor, before calling
 * transmitirNfce, because it dereferences the note before any null check. The contingency path
 * instead reports a missing note through validation.
 */
@SuppressWarnings({ "unchecked", "restriction" })
public class EmissaoNotaFiscalConsumidor {

	private Logger log = Logger.getLogger(getClass());

	// The note used by transmitirNfce, the contingency path, the NCM and tax-benefit rejection
	// handlers and the account methods. gerarContaPagamento overwrites it with its argument, so
	// later calls on the same instance work on that note.
	private NotaFiscalConsumidor notaFiscalConsumidor;

	private NotaFiscalConsumidorViewModel nfcViewModel;
	private MovimentacaoCaixaService movCaixaService;
	// Not set by either constructor. montarLoteNfce and montarLoteNfces replace it with a new
	// service holding the saved lot, and the job listeners read its lot afterwards, so a lot must
	// be built before any listener runs.
	private LoteNfceService loteService;
	private ContaPagarReceberViewModel contaViewModel;
	// Filled by consultaStatusLoteNfcListJob with one success line per note number and read by
	// transmitirNfceLote for its summary. Entries are only added, so the first line stored for a
	// number stays.
	private Map<Long, String> respostaTransmissao = new HashMap<>();
	// Keyed by note number like respostaTransmissao, but holds rejection and lot-problem lines,
	// which are shown in a warning summary.
	private Map<Long, String> erroTransmissao = new HashMap<>();

	// Used by gerarSenhaPedido to look up, generate or save panel passwords.
	private SenhaPainelService serviceSenhaPainel = new SenhaPainelService();

	// Leaves the current note null; setNotaFiscalConsumidor or gerarContaPagamento must supply one
	// before the single-note methods run.
	public EmissaoNotaFiscalConsumidor() {
		this.nfcViewModel = new NotaFiscalConsumidorViewModel();
		this.movCaixaService = new MovimentacaoCaixaService();
		this.contaViewModel = new ContaPagarReceberViewModel();
	}

	// Sets the note to transmit. The lot service is still created later, by montarLoteNfce.
	public EmissaoNotaFiscalConsumidor(NotaFiscalConsumidor notaFiscalConsumidor) {
		this.notaFiscalConsumidor = notaFiscalConsumidor;

		this.nfcViewModel = new NotaFiscalConsumidorViewModel();
		this.movCaixaService = new MovimentacaoCaixaService();
		this.contaViewModel = new ContaPagarReceberViewModel();
	}

	// Transmits the current note online. Unless the note is marked offline, its emission date is
	// first refreshed from an internet time source. Validation may open dialogs and stop here with
	// no job scheduled. The XML is cleared and a newly saved lot is attached before scheduling, so
	// no earlier XML stays on the note while the job runs. gerarMovimentacao is passed through to
	// finalizarProcessoEmissao, where it decides whether a delivery's payments are booked.
	public void transmitirNfce(boolean gerarMovimentacao) {
		if (!notaFiscalConsumidor.isNotaOffline()) {
			notaFiscalConsumidor.setDataEmissao(DateHelper.buscarDataHoraInternet());
		}
		if (!validarNotaParaTransmissao(notaFiscalConsumidor).isOK()) {
			return;
		}
		notaFiscalConsumidor.setConteudoXml(null);
		notaFiscalConsumidor.setLote(montarLoteNfce(notaFiscalConsumidor));
		EmitirNfceJob job = new EmitirNfceJob("Transmitindo a NFC-e", notaFiscalConsumidor);
		job.addJobChangeListener(new JobChangeAdapter() {

			@Override
			public void done(IJobChangeEvent event) {
				// The result is compared with equals against the shared OK_STATUS instance; any
				// other result, including a warning or a cancel, takes the else branch.
				if (event.getResult().equals(Status.OK_STATUS)) {
					// The follow-up opens dialogs and editors, so it is queued to the SWT UI
					// thread instead of running on the job's thread.
					Display.getDefault().asyncExec(() -> {
						try {
							IRetornoLoteNFC retornoLote = job.getRetorno();
							if (retornoLote == null) {
								MessageHelper.openError("Não foi possível obter o retorno do lote!");
							} else {
								// The lot saved by montarLoteNfce receives the return code,
								// message, receipt number and receipt date, and is saved before
								// the note is touched.
								loteService.getLote().setCodigoRetorno(retornoLote.getCodigoRetorno());
								loteService.getLote().setMensagemRetorno(retornoLote.getMensagemRetorno());
								loteService.getLote().setNumeroRecibo(retornoLote.getNumeroRecibo());
								loteService.getLote().setDataRecebimento(retornoLote.getDataRecebimento());
								loteService.saveOrUpdate();

								notaFiscalConsumidor.setDigestValue(retornoLote.getDigestValue());
								notaFiscalConsumidor.setChaveConsultaQRCode(retornoLote.getUrlQRCode());
								notaFiscalConsumidor.setConteudoXml(retornoLote.getConteudoXml());
								// The note-level return carries the code that
								// finalizarProcessoEmissao branches on. That code is copied to the
								// note, and the note is saved, before that step runs.
								processaRetornoEmissao(retornoLote.getRetornoNota(), notaFiscalConsumidor);
								nfcViewModel.saveOrUpdate(notaFiscalConsumidor);
								new PedidoViewModel().fecharPedidos(notaFiscalConsumidor);
								finalizarProcessoEmissao(notaFiscalConsumidor, gerarMovimentacao, retornoLote.getRetornoNota());
							}
						} catch (Exception e) {
							log.error("Erro processar os dados após a emissão da nota.", e);
							// Any exception in the follow-up is logged and also sent, with its
							// stack trace, as an error task.
							envioErrorTaskException(e, "Erro processar os dados após a emissão da nota.");
						}
					});

				} else {
					log.error(new StringBuilder("Ocorreu um erro: ").append(event.getResult().getMessage()).toString());
					// When the job fails, the orders tied to the note are still closed, but
					// neither the lot nor the note is updated.
					new PedidoViewModel().fecharPedidos(notaFiscalConsumidor);
				}
			}
		});
		// Shares ISchedulingRuleHelper's default rule with the batch and status-query jobs in this
		// class, so the job platform orders them by that rule's conflicts. setUser marks the job
		// as user-visible.
		job.setRule(ISchedulingRuleHelper.getDefaultRule());
		job.setUser(true);
		job.schedule();
	}

	// Delegates with gerarMovimentacao false, so a delivery whose company prefers moves after
	// settlement gets no accounts here.
	public void transmitirNfceContingenciaOffline(String justificativa) {
		transmitirNfceContingenciaOffline(justificativa, false);
	}

	// Emits the current note in offline contingency. Unlike transmitirNfce, it keeps the note's
	// emission date, and its listener does not write the return into the lot. It books accounts,
	// the password, the DANFE and the cleanup itself, instead of calling finalizarProcessoEmissao.
	public void transmitirNfceContingenciaOffline(String justificativa, boolean gerarMovimentacao) {

		if (!validarNotaParaTransmissao(notaFiscalConsumidor).isOK()) {
			return;
		}
		notaFiscalConsumidor.setConteudoXml(null);
		notaFiscalConsumidor.setLote(montarLoteNfce(notaFiscalConsumidor));
		EmitirNfceContingeciaOfflineJob jobEmitirNfceOffline = new EmitirNfceContingeciaOfflineJob("Emitindo NFC-e em Contingência Offline", notaFiscalConsumidor);
		jobEmitirNfceOffline.addJobChangeListener(new JobChangeAdapter() {

			@Override
			public void done(IJobChangeEvent event) {
				if (event.getResult().equals(Status.OK_STATUS)) {
					Display.getDefault().asyncExec(() -> {
						try {
							IRetornoLoteNFC retornoLote = jobEmitirNfceOffline.getRetorno();
							if (retornoLote == null) {
								MessageHelper.openError("Deu bosta aí mano!");
							} else {
								notaFiscalConsumidor.setDigestValue(retornoLote.getDigestValue());
								notaFiscalConsumidor.setChaveConsultaQRCode(retornoLote.getUrlQRCode());
								notaFiscalConsumidor.setConteudoXml(retornoLote.getConteudoXml());
								// gerarContaPagamentoNota returns early for an accounting-only
								// note, or for a delivery whose payments wait for settlement.
								// Otherwise it books each payment and sets this note as the
								// current one.
								gerarContaPagamentoNota(notaFiscalConsumidor, gerarMovimentacao);
								// Creates a panel password unless the note already has one; the
								// rules are in gerarSenhaPedido.
								gerarSenhaPedido(notaFiscalConsumidor, null);

								// The answer decides which DANFE variant gerarDANFENFC prints: the
								// boolean is false when the question returns YES_ID and true otherwise.
								if (MessageHelper.openQuestionWarnYesNo("O emissor deve guardar uma cópia da DANFE NFC-e impressa no seu estabelecimento. \n(Manual de padrões técnicos NFC-e Cap. 2.3.7).  \n\nDeseja imprimir a VIA DO ESTABELECIMENTO?", 200) == IDialogConstants.YES_ID) {
									nfcViewModel.gerarDANFENFC(notaFiscalConsumidor, false);
								} else {
									nfcViewModel.gerarDANFENFC(notaFiscalConsumidor, true);
								}

								nfcViewModel.saveOrUpdate(notaFiscalConsumidor);
								NotifierHelper.notifySuccess("NFC-e emitida com sucesso",
										"A nota fiscal do consumidor foi emitida em Contingência Offline com sucesso e deverá ser transmitida assim que possível!");
								fecharPedidosNota(notaFiscalConsumidor);

								// A delivery is finished here only when its note was not generated
								// in advance. The online path checks isPermitidoFinalizar instead.
								if (notaFiscalConsumidor.getDelivery() != null) {
									if (!notaFiscalConsumidor.getDelivery().isGeradoNotaAntecipadamente()) {
										new DeliveryViewModel().finalizarDelivery(notaFiscalConsumidor.getDelivery());
									}
								}

								finalizarContaGourmet(notaFiscalConsumidor);

								// An active point-of-sale editor is closed without saving, and a
								// fresh one is opened for the next sale. The checks below then run
								// against whichever editor is active after that.
								IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
								if ((page.getActiveEditor() != null)
										&& page.getActiveEditor().getSite().getId().equals("br.com.velvonor.ecf.telas.editors.PontoDeVendaNfcEditor")) {
									page.closeEditor(page.getActiveEditor(), false);
									EditorHelper.abrirEditor(new PontoDeVendaNfcEditorInput(), "br.com.velvonor.ecf.telas.editors.PontoDeVendaNfcEditor");
								}

								// Refreshes the auxiliary sale editor or the consumption-card
								// editor when one of them is the active editor.
								if (page.getActiveEditor() != null) {
									if (page.getActiveEditor().getSite().getId().equals("br.com.velvonor.ecf.telas.editors.AuxiliarVendaEditor")) {
										final AuxiliarVendaEditor editor = (AuxiliarVendaEditor) page.getActiveEditor();
										editor.recarregarEditor();
									}

									if (page.getActiveEditor().getSite().getId().equals("br.com.velvonor.ecf.telas.editors.ControleCartaoConsumo")) {
										log.info("Atualizar controle de cartões");
										final ControleCartaoConsumoEditor editor = (ControleCartaoConsumoEditor) page.getActiveEditor();
										editor.atualizarCartoes();
									}
								}

								// Reopens the service order linked to the note through
								// EditorHelper.
								EditorHelper.reabrirOrdemServico(notaFiscalConsumidor);
							}
						} catch (Exception e) {
							log.error("Erro processar os dados após a emissão da nota.", e);
							envioErrorTaskException(e, "Erro processar os dados após a emissão da nota.");
						}
					});
				} else {
					// On this path a failure is only logged, and the orders stay open, unlike on
					// the online path.
					log.error(new StringBuilder("Ocorreu um erro: ").append(event.getResult().getMessage()).toString());
				}
			}
		});
		// Runs as a system job without the default rule, so it does not wait on the rule shared by
		// the online jobs.
		jobEmitirNfceOffline.setUser(false);
		jobEmitirNfceOffline.schedule();
	}

	// Transmits several notes in one lot. The lot is built and saved from all notes before any of
	// them is validated. montarLoteNfces therefore needs at least one note, since it reads the
	// first note's ambiente, and a failed validation leaves the saved lot in place with nothing
	// scheduled. Each valid note gets a fresh internet date, the lot and a cleared XML. The job's
	// ambiente starts as HOMOLOGACAO and ends as the last note's tipoAmbiente.
	public void transmitirNfceLote(final List<NotaFiscalConsumidor> notasFiscais) {
		final LoteNfce lote = montarLoteNfces(notasFiscais);
		AmbienteEnum ambiente = AmbienteEnum.HOMOLOGACAO;

		for (final NotaFiscalConsumidor nota : notasFiscais) {
			if (!validarNotaParaTransmissao(nota).isOK()) {
				return;
			}
			nota.setDataEmissao(DateHelper.buscarDataHoraInternet());
			nota.setLote(lote);
			nota.setConteudoXml(null);
			ambiente = nota.getTipoAmbiente();
		}

		final EmitirNfceJob job = new EmitirNfceJob("Transmitindo nota fiscal de consumidor", ambiente, lote);
		job.addJobChangeListener(new JobChangeAdapter() {

			@Override
			public void done(IJobChangeEvent event) {
				// This listener does not check the job's status, and it runs its loop on the job
				// thread; only the summary is queued to the UI thread.
				try {
					for (final NotaFiscalConsumidor nota : notasFiscais) {
						// A batch job gives one return per note of the batch; each note takes
						// the one that carries its access key, and is updated and queried below.
						IRetornoLoteNFC retornoLote = null;
						if (job.getRetornosLote() != null) {
							for (IRetornoLoteNFC retorno : job.getRetornosLote()) {
								if (nota.getNumeroChaveAcesso().equals(retorno.getChaveAcesso())) {
									retornoLote = retorno;
								}
							}
						}
						// A note without a matching return stops the loop. The notes after it get
						// no update and no status query, and no summary is shown.
						if (retornoLote == null) {
							MessageHelper.openError("Deu bosta aí mano!");
							return;
						} else {
							// Each matched return overwrites the same lot fields, so the saved lot
							// keeps the values from the last note processed.
							loteService.getLote().setCodigoRetorno(retornoLote.getCodigoRetorno());
							loteService.getLote().setMensagemRetorno(retornoLote.getMensagemRetorno());
							loteService.getLote().setNumeroRecibo(retornoLote.getNumeroRecibo());
							loteService.getLote().setDataRecebimento(retornoLote.getDataRecebimento());
							loteService.saveOrUpdate();
						}

						// The search above guarantees this match. The note then receives the
						// digest, the QR key and the XML, and is saved before its status query job
						// is scheduled.
						if (retornoLote.getChaveAcesso().equals(nota.getNumeroChaveAcesso())) {
							nota.setDigestValue(retornoLote.getDigestValue());
							nota.setChaveConsultaQRCode(retornoLote.getUrlQRCode());
							nota.setConteudoXml(retornoLote.getConteudoXml());
							nfcViewModel.saveOrUpdate(nota);

							// Each note's status is resolved asynchronously; the query's listener
							// fills respostaTransmissao or erroTransmissao.
							consultaStatusLoteNfcListJob(nota);
						}
					}

					// Shows one info dialog listing all success lines and one warning dialog
					// listing all rejection lines. Each dialog appears only when its map has
					// entries at the moment this runnable runs.
					Display.getDefault().asyncExec(() -> {
						if (!respostaTransmissao.isEmpty()) {

							List<String> msgTrans = Lists.newArrayList();
							for (String value : respostaTransmissao.values()) {
								msgTrans.add(value);
							}
							MessageHelper.openInfoMultiStatus("Emissão de NFC-e.",
									"NFC-e Transmitida(s) com sucesso.", msgTrans);
						}

						if (!erroTransmissao.isEmpty()) {
							List<String> msgErr = Lists.newArrayList();
							for (String value : erroTransmissao.values()) {
								msgErr.add(value);
							}
							MessageHelper.openWarningMultiStatus("Emissão de NFC-e.",
									"NFC-e(s) emitida(s) com sucesso; mas não autorizada(s) pela Receita pelo(s) motivo(s) detalhado(s) abaixo.", msgErr);
						}
					});

				} catch (Exception e) {
					log.error("Erro processar os dados após a emissão da nota.", e);
					envioErrorTaskException(e, "Erro processar os dados após a emissão da nota.");
				}
			}
		});
		job.setRule(ISchedulingRuleHelper.getDefaultRule());
		job.setUser(true);
		job.schedule();
	}

	// Returns OK_STATUS when the note may be sent and CANCEL_STATUS otherwise; callers only test
	// isOK. The checks run in this order and stop at the first that cancels: a null note; the
	// financial NFC-e preferences; an open cash register, for notes that are neither
	// accounting-only nor tipoEmissao "9"; duplicity return codes; the view model's release check;
	// and finally certificate and CSC validation. Each stop tells the user why. Exceptions of
	// other types are not caught here.
	private IStatus validarNotaParaTransmissao(final NotaFiscalConsumidor nota) {
		try {
			if (nota == null) {
				throw new NullNotaFiscalException();
			}

			// If the preferences are not OK, their dialog is opened with a blank note. Only an
			// explicit CANCEL_STATUS from it stops validation; any other result continues without
			// the preferences being checked again.
			if (!PreferenciaHelper.isOKPreferenciaFinanceiraNFCe()) {
				PreferenciaFinanceiraViewModel prefViewModel = new PreferenciaFinanceiraViewModel();
				NotaFiscalConsumidor nfc = new NotaFiscalConsumidor();
				if (prefViewModel.openDialog(nfc) == Status.CANCEL_STATUS) {
					return Status.CANCEL_STATUS;
				}
			}

			// For example, a note with tipoEmissao "9" skips the cash check even when no register
			// is open. A note with "1" and a closed register asks the user to open one, and
			// validation stops if that fails.
			if (!nota.isContabil() && !nota.getTipoEmissao().equals("9")) {
				if (UsuarioHelper.getCaixaUsuarioLogado() == null) {
					log.debug("O caixa está fechado e deverá ser aberto para que posso prosseguir com a transmissão");
					if (!CaixaHelper.abrirCaixa("Seu caixa está fechado. Abra-o primeiro para depois emitir uma nota.")) {
						return Status.CANCEL_STATUS;
					}
				}
			}

			if (nota.getCodigoRetorno() != null) {
				// A stored return code of 204, 218 or 206 is reported as duplicity and blocks
				// resending; any other code moves on to the release check.
				if (Arrays.asList("204", "218", "206").contains(nota.getCodigoRetorno())) {
					MessageHelper.openInformation(
							new StringBuilder("Essa nota n°: ").append(nota.getNumero()).append(" encontra-se em duplicidade, não é possível transmiti-la novamente!").toString());
					log.debug("A nota fiscal informada encontra-se em duplicidade e não poderá ser transmitida");
					return Status.CANCEL_STATUS;
				}
			}

			if (!nfcViewModel.isLiberadaTransmissaoNfc(nota)) {
				MessageHelper.openInformation(new StringBuilder("Essa nota n°: ").append(nota.getNumero())
						.append(" já foi transmitida sendo aprovada, cancelada ou denegada, não é possível transmiti-la novamente.").toString());
				log.debug("A nota fiscal informada já foi transmitida. Verifique o status dela");
				return Status.CANCEL_STATUS;
			}

			// Certificate problems surface as the exceptions caught below, not as a returned
			// status.
			CertificadoHelper.validarCertificadoAndCsc();

		} catch (NullNotaFiscalException ex) {
			log.error("Nota Fiscal de Consumidor não informada.", ex);
			MessageHelper.openErrorStatus("Nota Fiscal não foi informada", ex.getMessage(), ExceptionHelper.getStackTrace(ex));
			return Status.CANCEL_STATUS;
		} catch (NoCertificateException | ExpiredCertificateException ex) {
			log.warn("Problemas relacionados com certificado digital.", ex);
			MessageHelper.openErrorStatus("Documento fiscal salvo, mas não transmitido.", ex.getMessage());
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			page.closeEditor(page.getActiveEditor(), false);
			return Status.CANCEL_STATUS;
		} catch (PreferenciasInvalidasException e) {
			log.error("Erro nas preferências financeiras", e);
			NotifierHelper.notifyErro("Ocorreu um erro", "Erro nas preferências financeiras");
			return Status.CANCEL_STATUS;
		}
		return Status.OK_STATUS;
	}

	// Reads the item position from the last ':'-separated part of the message after the brackets
	// are removed. For example, "x[a:3]" becomes "xa:3", which gives item 3. A last part that is
	// not a number throws NumberFormatException.
	private void ncmInexistente(final String motivo) {
		String motivoReplace = motivo.replace("[", "").replace("]", "");
		String[] numero = motivoReplace.split(":");
		int posicaoItem = Integer.parseInt(numero[numero.length - 1].trim());

		for (final ItemNotaFiscalConsumidor item : notaFiscalConsumidor.getItensNotaFiscalConsumidor()) {
			if (item.getPosicaoItem() == posicaoItem) {
				Produto produto = item.getProduto();
				if (MessageHelper.openQuestionWarnYesNo(new StringBuilder("NCM ").append(produto.getNcm())
						.append(" vencido.\n Produto ").append(produto.getCodigoDescricao()).append(".\n Deseja alterar o NCM vencido?").toString()) == IDialogConstants.YES_ID) {
					new SubstituicaoNCMDialog(produto.getNcm()).open();
				}
			}
		}
	}

	// Parses the message the same way as ncmInexistente. For the item at the parsed position, it
	// asks whether to enter the tax benefit code. After that dialog returns OK, the item takes the
	// code now on its product, and saving is disabled on the active point-of-sale editor. The
	// whole note is then transmitted again with gerarMovimentacao true, which starts a new
	// validation, lot and job.
	private void codigoBeneficioInexistente(final String motivo) {
		String motivoReplace = motivo.replace("[", "").replace("]", "");
		String[] numero = motivoReplace.split(":");
		int posicaoItem = Integer.parseInt(numero[numero.length - 1].trim());

		for (final ItemNotaFiscalConsumidor item : notaFiscalConsumidor.getItensNotaFiscalConsumidor()) {
			if (item.getPosicaoItem() == posicaoItem) {

				Produto produto = item.getProduto();

				if (MessageHelper.openQuestionWarnYesNo(new StringBuilder("Produto ")
						.append(produto.getCodigoDescricao())
						.append(" sem benefício fiscal.\nPara transmitir a nota é necessário informar o benefício fiscal.\nDeseja informar o benefício fiscal?").toString()) == IDialogConstants.YES_ID) {

					InformarBeneficioFiscalDialog infBenefDialog = new InformarBeneficioFiscalDialog(produto, true, item.getCodigoBeneficioFiscal());
					if (infBenefDialog.open() == Window.OK) {
						item.setCodigoBeneficioFiscal(item.getProduto().getCodigoBeneficioFiscal());
						IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
						if ((page.getActiveEditor() != null)
								&& page.getActiveEditor().getSite().getId().equals("br.com.velvonor.ecf.telas.editors.PontoDeVendaNfcEditor")) {
							final PontoDeVendaNfcEditor editor = (PontoDeVendaNfcEditor) page.getActiveEditor();
							editor.desabilitarSalvar();
						}
						transmitirNfce(true);
					}
				}
			}
		}
	}

	// Creates a new LoteNfceService and stores it in loteService, replacing any previous one; the
	// listeners later read the lot back from that field. The lot holds only this note, is dated
	// now, takes the note's ambiente and is saved before the job is scheduled. The method returns
	// the service's lot, not the local object.
	private LoteNfce montarLoteNfce(final NotaFiscalConsumidor notaFiscal) {
		loteService = new LoteNfceService();

		LoteNfce lote = new LoteNfce();
		lote.getNotasFiscaisConsumidor().add(notaFiscal);
		lote.setDataEnvio(Calendar.getInstance().getTime());
		lote.setAmbiente(notaFiscal.getAmbiente());

		loteService.setLote(lote);
		loteService.saveOrUpdate();

		log.debug(new StringBuilder("Lote [").append(lote.getId()).append("] salvo com sucesso").toString());
		return loteService.getLote();
	}

	// Batch form of montarLoteNfce: all notes go into one lot, and the ambiente comes from the
	// first note. An empty list therefore throws IndexOutOfBoundsException from get(0).
	private LoteNfce montarLoteNfces(final List<NotaFiscalConsumidor> notas) {
		loteService = new LoteNfceService();

		LoteNfce lote = new LoteNfce();
		lote.getNotasFiscaisConsumidor().addAll(notas);
		lote.setDataEnvio(Calendar.getInstance().getTime());
		lote.setAmbiente(notas.get(0).getAmbiente());

		loteService.setLote(lote);
		loteService.saveOrUpdate();

		log.debug(new StringBuilder("Lote [").append(lote.getId()).append("] salvo com sucesso").toString());
		return loteService.getLote();
	}

	// Used after an online emission. Copies to the note the code, the message, the receipt date as
	// the authorisation date, the protocol number, the authorisation protocol XML and the dezenas
	// value, without saving the note.
	private void processaRetornoEmissao(final IRetornoNota retornoNFC, NotaFiscalConsumidor nota) {
		nota.setCodigoRetorno(retornoNFC.getCodigoRetorno());
		nota.setMensagemRetorno(retornoNFC.getMensagemRetorno());
		nota.setDataAutorizacao(retornoNFC.getDataRecebimento());
		nota.setNumeroProtocolo(retornoNFC.getNumeroProtocolo());
		nota.setProtocoloNfe(retornoNFC.getXmlProtocoloAutorizacao());
		nota.setDezenasNotaMSPremiada(retornoNFC.getDezenasNotaMSPremiada());
	}

	// Overload for status-query returns. It copies the same fields, except that the protocol XML
	// comes from the event protocol and no dezenas value is copied.
	private void processaRetornoEmissao(final IRetornoSituacaoNota retornoNFC, NotaFiscalConsumidor nota) {
		nota.setCodigoRetorno(retornoNFC.getCodigoRetorno());
		nota.setMensagemRetorno(retornoNFC.getMensagemRetorno());
		nota.setDataAutorizacao(retornoNFC.getDataRecebimento());
		nota.setNumeroProtocolo(retornoNFC.getNumeroProtocolo());
		nota.setProtocoloNfe(retornoNFC.getXmlProtocoloEvento());
	}

	public void fecharPedidosNota(NotaFiscalConsumidor nota) {
		new PedidoViewModel().fecharPedidos(nota);
	}

	// Does nothing when the note has no gourmet account.
	public void finalizarContaGourmet(NotaFiscalConsumidor nota) {
		if (nota.getContaGourmet() != null) {
			new ContaGourmetViewModel().finalizarConta(nota.getContaGourmet());
		}
	}

	// Only a vale troco whose value is above zero creates a credit entry. The entry's description
	// carries the note id; for id 57 it reads " NFC-e 57".
	public void gerarValeTroco(NotaFiscalConsumidor nota) {
		if ((nota.getValeTroco() != null) && (nota.getValeTroco().getValor() != null) && (nota.getValeTroco().getValor().compareTo(BigDecimal.ZERO) > 0)) {
			// lança o troco como vale de crédito de entrada do cliente
			MovimentacaoCreditoEntradaViewModel viewModelMovCredito = new MovimentacaoCreditoEntradaViewModel();
			viewModelMovCredito.createMovimentacaoTrocoEmVale(nota.getValeTroco(), new StringBuilder(" NFC-e ").append(nota.getId()).toString());
		}
	}

	// Applies the same gate as gerarContaPagamentoNota. Accounting-only notes are skipped. A
	// delivery is skipped when its note was generated in advance, or when gerarMovimentacao is
	// false and the company preference asks for moves after settlement.
	private void movimentarCaixaPagamentoNota(NotaFiscalConsumidor nota, boolean gerarMovimentacao) {
		if (nota.isContabil()) {
			return;
		}

		if (nota.getDelivery() != null) {
			if (nota.getDelivery().isGeradoNotaAntecipadamente() || (!gerarMovimentacao && PreferenciaHelper.getPreferenciaEmpresaLogada().isRealizarMovimentacaoAposAcerto())) {
				return;
			}
		}

		movimentarCaixaPagamento(nota);

	}

	// Posts one sale movement ("V") for each payment that is neither client credit nor vale and
	// has no movement yet. A vale payment carrying a vale troco prints that voucher and suppresses
	// the change movement. Example: a note of 42.00 paid with 50.00 in cash has a valorTroco of
	// 8.00, so an extra "TR" movement of 8.00 is posted, unless a printed vale troco covered the
	// change.
	public void movimentarCaixaPagamento(NotaFiscalConsumidor nota) {
		boolean isValeTroco = false;
		for (FormaPagamentoNFC pgto : nota.getFormasPagamentos()) {
			if (!(pgto.getForma().equals(FormaPagamentoEnum.CREDITOCLIENTE)) && !(pgto.getForma().equals(FormaPagamentoEnum.VALE))) {
				if (!pgto.isMovimentacaoGerada()) {
					movCaixaService.gerarMovimentacaoTransmissaoNFC(pgto.getMotivoMovimentacao(), nota.getTipoFaturamento(), "V", pgto.getValorPago(), nota, pgto.getForma());
				}
			}

			if (pgto.getForma().equals(FormaPagamentoEnum.VALE)) {
				if ((pgto.getVale() != null) && (pgto.getVale().getValeTroco() != null)) {
					new MovimentacaoCreditoEntradaViewModel().imprimirValeCliente(pgto.getVale().getValeTroco(), true);
					isValeTroco = true;
				}
			}
		}

		if ((nota.getValorTroco().compareTo(BigDecimal.ZERO) > 0) && !isValeTroco) {
			movCaixaService.gerarMovimentacaoTrocoNFC(
					new StringBuilder("Troco para cliente referente a pagamento de NFC-e Nº:").append(nota.getNumero()).toString(),
					"TR", nota.getValorTroco(), nota);
		}
	}

	// Skips the same cases as movimentarCaixaPagamentoNota, then books accounts through
	// gerarContaPagamento.
	public void gerarContaPagamentoNota(NotaFiscalConsumidor nota, boolean gerarMovimentacao) throws ExecutionException {
		if (nota.isContabil()) {
			return;
		}
		if (nota.getDelivery() != null) {
			if (nota.getDelivery().isGeradoNotaAntecipadamente() || (!gerarMovimentacao && PreferenciaHelper.getPreferenciaEmpresaLogada().isRealizarMovimentacaoAposAcerto())) {
				return;
			}
		}

		gerarContaPagamento(nota);
	}

	// Sets the current note first, because baixarContaPagarReceber saves that field, and assigns
	// the change to a payment before the loop. For each payment: SEM_PAGAMENTO is skipped; OUTROS
	// counts only when its movement type is set and is not NAO_MOVIMENTAR; document-level
	// CREDITO_CLIENTE is skipped. Payments with installments are provisioned per installment.
	// Payments without them are settled unless they are client credit or vale. A vale payment with
	// a vale troco prints it.
	public void gerarContaPagamento(NotaFiscalConsumidor nota) throws ExecutionException {
		setNotaFiscalConsumidor(nota);
		lancarValorTrocoNoPagamento(nota);
		for (FormaPagamentoNFC pgto : nota.getFormasPagamentos()) {
			if (!(pgto.getForma().equals(FormaPagamentoEnum.SEM_PAGAMENTO))) {

				if (!(pgto.getForma().equals(FormaPagamentoEnum.OUTROS))
						|| ((pgto.getMovimentacaoOutro() != null) && !pgto.getMovimentacaoOutro().equals(MovimentacaoPagamentoOutroEnum.NAO_MOVIMENTAR))) {

					if (!(pgto.getFormaPagamento().equals(FormaPagamentoDocumentoFiscalEnum.CREDITO_CLIENTE))) {
						if ((pgto.getParcelas() != null) && !pgto.getParcelas().isEmpty()) {
							FormaPagamentoViewModel.provisionarContasPorParcela(pgto, pgto.getParcelas());
						} else {
							if (!pgto.getForma().equals(FormaPagamentoEnum.CREDITOCLIENTE) && !pgto.getForma().equals(FormaPagamentoEnum.VALE)) {
								baixarContaPagarReceber(pgto);
							}

						}

						if (pgto.getForma().equals(FormaPagamentoEnum.VALE)) {
							if ((pgto.getVale() != null) && (pgto.getVale().getValeTroco() != null)) {
								new MovimentacaoCreditoEntradaViewModel().imprimirValeCliente(pgto.getVale().getValeTroco(), true);
							}
						}
					}
				}
			}
		}
	}

	// Places the note's change on one payment, trying cash first, then check, then credit or debit
	// card, then vale. Within each group, the first payment whose troco already equals the change
	// ends the search, and the first whose valorPago exceeds the change receives it. Example: with
	// a change of 8.00, a cash payment of 5.00 and a card payment of 30.00, the cash payment fails
	// the test and there is no check, so the card gets a troco of 8.00. If no payment qualifies,
	// nothing changes.
	public void lancarValorTrocoNoPagamento(NotaFiscalConsumidor nota) {
		if ((nota.getValorTroco() != null) && (nota.getValorTroco().compareTo(BigDecimal.ZERO) > 0)) {
			for (FormaPagamentoNFC pgto : nota.getFormasPagamentos()) {
				if (pgto.getForma().equals(FormaPagamentoEnum.DINHEIRO)) {
					if (pgto.getTroco().compareTo(nota.getValorTroco()) == 0) {
						return;
					}
					if (pgto.getValorPago().compareTo(nota.getValorTroco()) > 0) {
						pgto.setTroco(nota.getValorTroco());
						return;
					}
				}
			}

			for (FormaPagamentoNFC pgto : nota.getFormasPagamentos()) {
				if (pgto.getForma().equals(FormaPagamentoEnum.CHEQUE)) {
					if (pgto.getTroco().compareTo(nota.getValorTroco()) == 0) {
						return;
					}
					if (pgto.getValorPago().compareTo(nota.getValorTroco()) > 0) {
						pgto.setTroco(nota.getValorTroco());
						return;
					}
				}
			}

			for (FormaPagamentoNFC pgto : nota.getFormasPagamentos()) {
				if (pgto.getForma().equals(FormaPagamentoEnum.CARTAOCREDITO) || pgto.getForma().equals(FormaPagamentoEnum.CARTAODEBITO)) {
					if (pgto.getTroco().compareTo(nota.getValorTroco()) == 0) {
						return;
					}
					if (pgto.getValorPago().compareTo(nota.getValorTroco()) > 0) {
						pgto.setTroco(nota.getValorTroco());
						return;
					}
				}
			}

			for (FormaPagamentoNFC pgto : nota.getFormasPagamentos()) {
				if (pgto.getForma().equals(FormaPagamentoEnum.VALE)) {
					if (pgto.getTroco().compareTo(nota.getValorTroco()) == 0) {
						return;
					}
					if (pgto.getValorPago().compareTo(nota.getValorTroco()) > 0) {
						pgto.setTroco(nota.getValorTroco());
						return;
					}
				}
			}
		}
	}

	// Settles the accounts of one payment through FormaPagamentoViewModel, then saves the current
	// note, which must already be set.
	public void baixarContaPagarReceber(final FormaPagamentoNFC pgto) {
		FormaPagamentoViewModel.baixarContas(pgto);
		nfcViewModel.saveOrUpdate(notaFiscalConsumidor);
		log.info("Valor da nota lançado ao contas com sucesso!");
	}

	// Marked deprecated; gerarContaPagamento does not call it. With installments, it saves one
	// receivable per installment, using that installment's due date, value and number. Each one
	// takes the payment's client and, for card payments, the card machine's bank account as the
	// settlement account; crediário then prints promissory notes for all of them. Without
	// installments, it saves one receivable due today, for the full amount paid, as installment 1,
	// with the note's recipient as the client.
	@Deprecated
	public void provisionarContaPagarReceber(final FormaPagamentoNFC pgto) {

		contaViewModel = new ContaPagarReceberViewModel();
		List<ContaPagarReceber> contas = Lists.newArrayList();

		if ((pgto.getParcelas() != null) && !pgto.getParcelas().isEmpty()) {
			for (ParcelaPagamentoNfc parcela : pgto.getParcelas()) {
				ContaPagarReceber contaPagarReceber = new ContaPagarReceber();

				contaPagarReceber.setContaBaixa((pgto.getForma().equals(FormaPagamentoEnum.CARTAOCREDITO) || pgto.getForma().equals(FormaPagamentoEnum.CARTAODEBITO))
						? pgto.getMaquinaCartao().getContaBancaria() : null);
				contaPagarReceber.setNatureza(PreferenciaHelper.getPreferenciaEmpresaLogada().getNaturezaPadraoNfc());
				contaPagarReceber.setNotaFiscalConsumidor(notaFiscalConsumidor);
				contaPagarReceber.setFormaPagamento(pgto.getForma());
				contaPagarReceber.setDtEmissaoNfce(new Date());
				contaPagarReceber.setNumeroNfce(notaFiscalConsumidor.getNumero());

				contaPagarReceber.setDataVencimento(parcela.getDataVencimento());
				contaPagarReceber.setTipo(PagarReceberEnum.RECEBER);

				contaPagarReceber.setClienteFornecedor(pgto.getClifor());
				contaPagarReceber.setEmpresa(EmpresaHelper.getEmpresaLogada());

				contaPagarReceber.setOrigem(new OrigemService().findByDescricao("NFC-e"));
				contaPagarReceber.setGrupoDespesaReceita(PreferenciaHelper.getPreferenciaEmpresaLogada().getGrupoPadraoNfc());

				contaPagarReceber.setObservacao("Conta oriunda da emissão de NFC-e");
				contaPagarReceber.setNrParcela(parcela.getNumeroParcela());

				contaPagarReceber.setValor(parcela.getValor());
				// Each receivable takes the next document number just before it is saved.
				contaPagarReceber.setNumeroDocumento(contaViewModel.getProximoNumDocumento());
				contaViewModel.salvar(contaPagarReceber);
				contas.add(contaPagarReceber);
			}
			if (pgto.getForma().equals(FormaPagamentoEnum.CREDIARIO)) {
				ParametroImpressaoHelper.imprimirOuVisualizarPromissorias(contas);
			}
		} else {
			ContaPagarReceber contaPagarReceber = new ContaPagarReceber();

			contaPagarReceber.setNatureza(PreferenciaHelper.getPreferenciaEmpresaLogada().getNaturezaPadraoNfc());
			contaPagarReceber.setNotaFiscalConsumidor(notaFiscalConsumidor);
			contaPagarReceber.setFormaPagamento(pgto.getForma());
			contaPagarReceber.setDtEmissaoNfce(new Date());
			contaPagarReceber.setNumeroNfce(notaFiscalConsumidor.getNumero());

			contaPagarReceber.setDataVencimento(new Date());
			contaPagarReceber.setTipo(PagarReceberEnum.RECEBER);

			contaPagarReceber.setClienteFornecedor(notaFiscalConsumidor.getDestinatario());
			contaPagarReceber.setEmpresa(EmpresaHelper.getEmpresaLogada());

			contaPagarReceber.setOrigem(new OrigemService().findByDescricao("NFC-e"));
			contaPagarReceber.setGrupoDespesaReceita(PreferenciaHelper.getPreferenciaEmpresaLogada().getGrupoPadraoNfc());

			contaPagarReceber.setObservacao("Conta oriunda da emissão de NFC-e");
			contaPagarReceber.setNrParcela(1);

			contaPagarReceber.setValor(pgto.getValorPago());
			contaPagarReceber.setNumeroDocumento(contaViewModel.getProximoNumDocumento());
			contaViewModel.salvar(contaPagarReceber);
			// contas is still empty on this branch, so the promissory note helper only receives
			// the single receivable passed alongside it.
			gerarNotaPromissoria(pgto, contas, contaPagarReceber);
		}
		log.info("Valor da nota lançado ao contas com sucesso!");
	}

	// Prints or previews promissory notes only for cash or OUTROS payments.
	private void gerarNotaPromissoria(FormaPagamentoNFC pgto, List<ContaPagarReceber> contas, ContaPagarReceber contaPagarReceber) {
		if (pgto.getForma().equals(FormaPagamentoEnum.DINHEIRO) || pgto.getForma().equals(FormaPagamentoEnum.OUTROS)) {
			ParametroImpressaoHelper.imprimirOuVisualizarPromissorias(contas, contaPagarReceber);
		}
	}

	public NotaFiscalConsumidor getNotaFiscalConsumidor() {
		return notaFiscalConsumidor;
	}

	public void setNotaFiscalConsumidor(NotaFiscalConsumidor notaFiscalConsumidor) {
		this.notaFiscalConsumidor = notaFiscalConsumidor;
	}

	// Ends early when the note already has a password. Otherwise, a password taken from the
	// gourmet account is copied into a new record in the open panel lot. When there is no such
	// password, a new one is generated if the company's gourmet parameters enable the panel, with
	// a confirmation only when the parameters require asking. Every caller in this class passes
	// null as the account.
	private void gerarSenhaPedido(NotaFiscalConsumidor nota, ContaGourmet contaGourmet) {

		Integer senha = serviceSenhaPainel.getSenhaContaGourmet(contaGourmet);
		Integer senhaNota = serviceSenhaPainel.getSenhaNFCe(nota);

		if (senhaNota != null) {
			return; // SENHA JÁ GERADA
		}

		LoteSenhaPainelService serviceLote = new LoteSenhaPainelService();
		LoteSenhaPainel lote = serviceLote.findLoteAberto();

		if (senha == null) { // GERAR

			try {
				if (EmpresaHelper.getParametrosGourmetEmpresaLogada().isUtilizarSenhaPainel()) {
					// abrir dialog verificar se gera ou nao senha
					if (!EmpresaHelper.getParametrosGourmetEmpresaLogada().isSolicitarSenhaPainel()
							|| MessageHelper.openConfirm("Deseja gerar senha para este pedido?")) {
						serviceSenhaPainel.gerarSenha(null, nota, null);
					}
				}
			} catch (ParametrosGourmetException e) {
				// If the gourmet parameters cannot be read, the failure is printed and no password
				// is created.
				e.printStackTrace();
			}

		} else { // reaproveita a senha da conta gourmet para a nota
			SenhaPainel novaSenha = new SenhaPainel();
			novaSenha.setNotaFiscalConsumidor(nota);
			novaSenha.setSenha(senha);
			novaSenha.setLote(lote);
			serviceSenhaPainel.saveOrUpdate(novaSenha);
		}
	}

	// Sends the message and the stack trace to VelvonorApi as an ERRO task for the logged company.
	private static void envioErrorTaskException(Exception e, final String erro) {
		String stackTrace = ExceptionHelper.getStackTrace(e);
		VelvonorApi velvonorApi = new VelvonorApi();
		velvonorApi.sendErrorTask(EmpresaHelper.getEmpresaLogada(), erro, stackTrace, ReasonErrorTaskEnum.ERRO);
	}

	// Final step of the online path, run on the UI thread. It first reports the result; for a
	// rejection it may start the NCM or tax-benefit handler, which can retransmit the note. On
	// authorisation it books accounts for tipoEmissao "1" notes, creates the vale troco, closes
	// orders, and finishes the gourmet account, the password and any delivery allowed to finish.
	// For an inutilised or duplicated return it checks the note's origin instead. It then saves
	// the note, sends XML by e-mail and to the accounting integrations, rearranges editors and,
	// when authorised, prints the DANFE.
	private void finalizarProcessoEmissao(NotaFiscalConsumidor notaFiscalConsumidor, boolean gerarMovimentacao, IRetornoNota retornoNota) {
		// Mensagem do resultado da emissão
		if (CodigoRetornoHelper.isAutorizado(retornoNota.getCodigoRetorno())) {
			NotifierHelper.notifySuccess("NFC-e emitida com sucesso", "A nota fiscal do consumidor foi emitida e autorizada na Receita!");
		} else {
			MessageHelper.openMultiStatus(IStatus.WARNING, "Emissão de NFC-e", "NFC-e emitida com sucesso; mas não autorizada pela Receita pelo motivo detalhado abaixo.",
					new StringBuilder("Motivo da rejeição: ").append(retornoNota.getCodigoRetorno()).append(" - ").append(retornoNota.getMensagemRetorno()).toString());

			// Rejeição por NCM inexistente (vencido)
			if (CodigoRetornoHelper.isNCMInexistente(retornoNota.getCodigoRetorno())) {
				ncmInexistente(retornoNota.getMensagemRetorno());
			}

			// Rejeição por falta do código de benefício fiscal
			if (CodigoRetornoHelper.isBeneficioFiscalExigido(retornoNota.getCodigoRetorno())) {
				codigoBeneficioInexistente(retornoNota.getMensagemRetorno());
			}

		}

		// Faturamento NFC-e
		if (CodigoRetornoHelper.isAutorizado(retornoNota.getCodigoRetorno())) {
			// Only tipoEmissao "1" books accounts here. A failure to do so returns at once,
			// skipping the save, e-mail, integrations, editor changes and DANFE below.
			if (notaFiscalConsumidor.getTipoEmissao().equals("1")) {
				try {
					gerarContaPagamentoNota(notaFiscalConsumidor, gerarMovimentacao);
				} catch (ExecutionException e) {
					e.printStackTrace();
					return;
				}
			}
			gerarValeTroco(notaFiscalConsumidor);
			fecharPedidosNota(notaFiscalConsumidor);
			finalizarContaGourmet(notaFiscalConsumidor);
			gerarSenhaPedido(notaFiscalConsumidor, null);

			if (notaFiscalConsumidor.getDelivery() != null) {
				if (notaFiscalConsumidor.getDelivery().isPermitidoFinalizar()) {
					new DeliveryViewModel().finalizarDelivery(notaFiscalConsumidor.getDelivery());
				}

			}
		} else if (CodigoRetornoHelper.isInutilizado(retornoNota.getCodigoRetorno()) || CodigoRetornoHelper.isDuplicidade(retornoNota.getCodigoRetorno())) {
			nfcViewModel.verificarOrigemNota(notaFiscalConsumidor);
		}

		// Runs for every return that reaches this point. The save persists the codes set earlier,
		// and the order, gourmet and password calls run again even after a rejection.
		// gerarSenhaPedido ends early when the note already has a password.
		nfcViewModel.saveOrUpdate(notaFiscalConsumidor);
		fecharPedidosNota(notaFiscalConsumidor);
		finalizarContaGourmet(notaFiscalConsumidor);
		gerarSenhaPedido(notaFiscalConsumidor, null);

		// Enviar XML por e-mail
		if ((CodigoRetornoHelper.isAutorizado(retornoNota.getCodigoRetorno())
				|| CodigoRetornoHelper.isCancelado(retornoNota.getCodigoRetorno())) && notaFiscalConsumidor.enviarXmlEmail()) {

			// The XML is mailed only when the view model yields a non-empty address list.
			List<String> listaEmails = nfcViewModel.getListaEmail(getNotaFiscalConsumidor());
			String emailDestinatario = nfcViewModel.getEmailDestinatario(getNotaFiscalConsumidor().getDestinatario());

			if (listaEmails != null && !listaEmails.isEmpty()) {
				nfcViewModel.enviarEmailComXMLNotas(Lists.newArrayList(notaFiscalConsumidor), listaEmails, emailDestinatario);
			}

		}

		// Enviar XML Dominio e Sieg
		if (EmpresaHelper.getParametroIntegracaoContabilidade() != null) {
			if (EmpresaHelper.getParametroIntegracaoContabilidade().isItegracaoSiegAtiva()) {
				if (EmpresaHelper.getParametroIntegracaoContabilidade().getIntegracaoSieg().isEnvioAutomaticoXmlAposEmissaoNfc()) {
					nfcViewModel.enviarXmlApiSieg(notaFiscalConsumidor);
				}
			}

			if (EmpresaHelper.getParametroIntegracaoContabilidade().isItegracaoDominioAtiva()) {
				if (EmpresaHelper.getParametroIntegracaoContabilidade().getIntegracaoDominio() != null) {
					if (EmpresaHelper.getParametroIntegracaoContabilidade().getIntegracaoDominio().isEnvioAutXmlAposEmissaoNfc()) {
						nfcViewModel.enviarXmlApiDominio(notaFiscalConsumidor);
					}
				}
			}
		}

		// Fecho os editores
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		// When the point-of-sale editor is active, an authorised note closes it and opens a fresh
		// one unless the note is a delivery. A rejected note re-enables saving so it can be
		// corrected. A note with no return code just closes the editor.
		if ((page.getActiveEditor() != null) && page.getActiveEditor().getSite().getId().equals("br.com.velvonor.ecf.telas.editors.PontoDeVendaNfcEditor")) {
			if (notaFiscalConsumidor.getCodigoRetorno() != null) {
				if (CodigoRetornoHelper.isAutorizado(notaFiscalConsumidor.getCodigoRetorno())) {
					page.closeEditor(page.getActiveEditor(), false);
					if (notaFiscalConsumidor.getDelivery() == null) {
						EditorHelper.abrirEditor(new PontoDeVendaNfcEditorInput(), "br.com.velvonor.ecf.telas.editors.PontoDeVendaNfcEditor");
					}
				} else {
					final PontoDeVendaNfcEditor editor = (PontoDeVendaNfcEditor) page.getActiveEditor();
					editor.habilitarSalvar();
				}
				EditorHelper.reabrirOrdemServico(notaFiscalConsumidor);
			} else {
				page.closeEditor(page.getActiveEditor(), false);
			}
		}

		// These checks use whichever editor is active after the previous block, which may be the
		// newly opened point-of-sale editor.
		if (page.getActiveEditor() != null) {
			if (page.getActiveEditor().getSite().getId().equals("br.com.velvonor.ecf.telas.editors.AuxiliarVendaEditor")) {
				final AuxiliarVendaEditor editor = (AuxiliarVendaEditor) page.getActiveEditor();
				editor.recarregarEditor();
			}

			if (page.getActiveEditor().getSite().getId().equals("br.com.velvonor.ecf.telas.editors.ControleCartaoConsumo")) {
				log.info("Atualizar controle de cartões");
				final ControleCartaoConsumoEditor editor = (ControleCartaoConsumoEditor) page.getActiveEditor();
				editor.atualizarCartoes();
			}

			if (page.getActiveEditor().getSite().getId().equals("br.com.velvonor.ecf.telas.editors.ControleMesasEditor")) {

				final ControleMesasEditor editor = (ControleMesasEditor) page.getActiveEditor();
				editor.atualizarMesas();

			}
		}

		// Gives focus to the table-control view when it is open.
		IViewPart part = page.findView("br.com.velvonor.ecf.telas.views.ControleMesasTabelaView");
		if ((part != null)
				&& part.getViewSite().getId().equals("br.com.velvonor.ecf.telas.views.ControleMesasTabelaView")) {

			ControleMesasTabelaView mesaView = (ControleMesasTabelaView) part;
			mesaView.setFocus();
		}

		// When a service order editor is active and the note has a return code, the point-of-sale
		// editor input is closed through EditorHelper.
		if ((page.getActiveEditor() != null) && page.getActiveEditor().getSite().getId().equals("br.com.velvonor.ecf.telas.editors.OrdemServicoEditor")) {
			if (notaFiscalConsumidor.getCodigoRetorno() != null) {
				EditorHelper.fecharEditor(new PontoDeVendaNfcEditorInput());
			}
		}

		log.info(new StringBuilder("Retorno da NF [").append(notaFiscalConsumidor.getNumeroChaveAcesso()).append("]:").append(retornoNota).toString());

		// DANFE printing is queued as a separate UI runnable, so it runs after this method
		// returns.
		if (CodigoRetornoHelper.isAutorizado(retornoNota.getCodigoRetorno())) {
			Display.getDefault().asyncExec(() -> {
				log.info("Gerando a DANFE NFC-e");
				nfcViewModel.gerarDANFENFC(notaFiscalConsumidor, true, false);
			});
		}
	}

	// Schedules a status query for one batch note. The listener runs on the UI thread and ignores
	// the job status, using only the return. A valid lot return is copied to the note through the
	// situation overload. An authorised note gets a success line and, for tipoEmissao "1", a later
	// DANFE, accounts with gerarMovimentacao true and a password; other codes get a rejection
	// line. A lot that is not valid closes the note's orders and records the lot's code and
	// message as an error line.
	private void consultaStatusLoteNfcListJob(final NotaFiscalConsumidor nota) {
		ConsultaStatusLoteNfcJob jobConsulta = new ConsultaStatusLoteNfcJob("Consultando status após o envio do Lote", nota);
		jobConsulta.addJobChangeListener(new JobChangeAdapter() {

			@Override
			public void done(IJobChangeEvent event) {
				Display.getDefault().asyncExec(() -> {
					IRetornoNota retornoConsulta = jobConsulta.getRetorno();
					if (retornoConsulta != null) {
						// SEFAZ recebeu a sua requisição e
						// processou o(s) lote(s)!
						if (CodigoRetornoHelper.isLoteValido(retornoConsulta.getRetornoLote().getCodigoRetorno())) {
							processaRetornoEmissao(retornoConsulta, nota);
							if (CodigoRetornoHelper.isAutorizado(retornoConsulta.getCodigoRetorno())) {
								// The keys are note numbers, so a second result for the same
								// number keeps the first line.
								if (!respostaTransmissao.containsKey(nota.getNumero())) {
									respostaTransmissao.put(nota.getNumero(), new StringBuilder("NFC-e: ").append(nota.getNumero().toString()).append(", Retorno da Receita: ")
											.append(retornoConsulta.getCodigoRetorno()).append(" - ").append(retornoConsulta.getMensagemRetorno()).toString());
								}
								// This nested runnable runs after the save and e-mail steps below.
								if (nota.getTipoEmissao().equals("1")) {

									Display.getDefault().asyncExec(() -> {
										nfcViewModel.gerarDANFENFC(nota, true);
										try {
											gerarContaPagamentoNota(nota, true);
										} catch (ExecutionException e) {
											log.error("Erro ao gerar as contas da nota fiscal de consumidor", e);
										}
										gerarSenhaPedido(nota, null);
									});
								}

							} else {
								if (!erroTransmissao.containsKey(nota.getNumero())) {
									erroTransmissao.put(nota.getNumero(),
											new StringBuilder("NFC-e: ").append(nota.getNumero().toString()).append(", Motivo da rejeição: ").append(retornoConsulta.getCodigoRetorno())
													.append(" - ").append(retornoConsulta.getMensagemRetorno()).toString());
								}
							}
							// Authorised and rejected notes alike are saved here, before the
							// e-mail check.
							nfcViewModel.saveOrUpdate(nota);

							// Enviar E-mail de autorizada ou cancelada
							if ((CodigoRetornoHelper.isAutorizado(retornoConsulta.getCodigoRetorno())
									|| CodigoRetornoHelper.isCancelado(retornoConsulta.getCodigoRetorno())) && nota.enviarXmlEmail()) {

								List<String> listaEmails = nfcViewModel.getListaEmail(nota);
								String emailDestinatario = nfcViewModel.getEmailDestinatario(nota.getDestinatario());

								if (listaEmails != null && !listaEmails.isEmpty()) {
									nfcViewModel.enviarEmailComXMLNotas(Lists.newArrayList(nota), listaEmails, emailDestinatario);
								}

							}
							log.info(new StringBuilder("Retorno da NF [").append(nota.getNumeroChaveAcesso()).append("]:").append(retornoConsulta).toString());
						} else {
							String cStat;
							String xMotivo;

							// SEFAZ recebeu a sua requisição
							if (CodigoRetornoHelper.isLoteRecebido(retornoConsulta.getRetornoLote().getCodigoRetorno())) {
								cStat = retornoConsulta.getRetornoLote().getCodigoRetorno();
								xMotivo = retornoConsulta.getRetornoLote().getMensagemRetorno();
							} else {
								// houve um problema na consulta do lote
								cStat = retornoConsulta.getRetornoLote().getCodigoRetorno();
								xMotivo = retornoConsulta.getRetornoLote().getMensagemRetorno();
							}

							fecharPedidosNota(nota);
							if (!erroTransmissao.containsKey(nota.getNumero())) {
								erroTransmissao.put(nota.getNumero(),
										new StringBuilder("NFC-e: ").append(nota.getNumero().toString()).append(", Retorno da transmissão: ").append(cStat).append(" - ").append(xMotivo).toString());
							}
						}
					} else {
						// When there is no return at all, only an error is shown; the note is
						// neither saved nor recorded in either map.
						MessageHelper.openError("Não foi possível localizar o retorno da consulta");
					}
				});
			}
		});
		jobConsulta.setRule(ISchedulingRuleHelper.getDefaultRule());
		jobConsulta.setUser(true);
		jobConsulta.schedule();
	}
}
