package br.com.velvonor.ecf.aplicacao.viewmodel.nfc;
import br.com.velvonor.ecf.aplicacao.exceptions.ExpiredCertificateException;
import br.com.velvonor.ecf.aplicacao.exceptions.NoCertificateException;
import br.com.velvonor.ecf.aplicacao.exceptions.NullNotaFiscalException;
import br.com.velvonor.ecf.aplicacao.helpers.CertificadoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.CodigoRetornoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ModuloHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ParametroImpressaoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.services.ContaPagarReceberService;
import br.com.velvonor.ecf.aplicacao.services.NotaFiscalConsumidorService;
import br.com.velvonor.ecf.aplicacao.services.SenhaPainelService;
import br.com.velvonor.ecf.aplicacao.viewmodel.cfe.CupomFiscalViewModel;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.ContaGourmet;
import br.com.velvonor.ecf.dominio.modelo.inutilizacao.Inutilizacao;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.NotaFiscalConsumidor;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.impressao.ParametroImpressao;
import br.com.velvonor.ecf.dominio.modelo.preferencia.Preferencia;
import br.com.velvonor.ecf.dominio.modelo.preferencia.TipoImpressoraEnum;
import br.com.velvonor.ecf.telas.dialogs.ConsultaStatusDialog;
import br.com.velvonor.ecf.telas.jobs.ConsultarNotasSchedulingRule;
import br.com.velvonor.emissordoc.aplicacao.interfaces.retorno.IRetornoSituacaoNota;

import com.google.common.collect.Lists;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.swt.widgets.Display;

public class NotaFiscalConsumidorViewModel extends NotaFiscalConsumidorService {

	private Logger log = Logger.getLogger(getClass());
	private Preferencia preferencia = PreferenciaHelper.getPreferenciaEmpresaLogada();
	private TipoImpressoraEnum tipoImpressora = null;
	private static final String VIA_CONSUMIDOR = "Via Consumidor";
	private static final String VIA_ESTABELECIMENTO = "Via Estabelecimento";
	private BigDecimal valorTroco = BigDecimal.ZERO;
	private ContaGourmet contaGourmet = null;
	private String emailDestinatario; 
	private SenhaPainelService serviceSenhaPainel = new SenhaPainelService();
	private Map<NotaFiscalConsumidor,IRetornoSituacaoNota> mapRetornoConsultaNota;
	public static Job jobConsultarNotas;

	/**
	 * When the logged-in company has no print parameters, a new default ParametroImpressao
	 * supplies the NFC-e printer type.
	 */
	public NotaFiscalConsumidorViewModel() {
		ParametroImpressao parametro;
		
		if (ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada() == null) {
			parametro = new ParametroImpressao();
		} else {
			parametro = ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada();
		}

		this.tipoImpressora = parametro.getTipoImpressoraNFCe();
	}

	/**
	 * Busca total de contasPagarReceber de Cliente provisionada na Venda.
	 */
	public BigDecimal buscarContasProvisionadaCliente(NotaFiscalConsumidor nfc) {
		// The client argument is passed as null, so the total is looked up by the note alone.
		return new ContaPagarReceberService().getTotalAReceberCliente(null, nfc);
	}

	public boolean transmitirNfce(NotaFiscalConsumidor notaFiscalConsumidor) {
		return this.transmitirNfce(notaFiscalConsumidor, false);
	}
	
	public boolean transmitirNfce(NotaFiscalConsumidor notaFiscalConsumidor, boolean gerarMovimentacao) {
		EmissaoNotaFiscalConsumidor emissaoNfc = new EmissaoNotaFiscalConsumidor(notaFiscalConsumidor);
		
		// From the fifth recorded transmission attempt on, the user must confirm before another
		// one is sent; a null count counts as no attempts.
		if (notaFiscalConsumidor.getQtVezesTransmissao() != null && notaFiscalConsumidor.getQtVezesTransmissao() >= 5) {
			int retornoConfirmacao = MessageHelper.openQuestionWarnYesNo("A NFC-e nº" + notaFiscalConsumidor.getNumero() + " recebeu "
					+ "mais de 5 tentativas de emissão. Tentativas sucessivas de emissão poderão ocasionar bloqueios na "
					+ "receita por consumo indevido. \n\n Deseja realmente realizar uma nova tentativa?");
			// Only a return of 2 from the question dialog goes on to transmit; any other answer
			// returns false and nothing is sent.
			if (retornoConfirmacao == 2) {
				emissaoNfc.transmitirNfce(gerarMovimentacao);
				// The gourmet account is set on the note only on this confirmed path, after the
				// transmission call.
				notaFiscalConsumidor.setContaGourmet(contaGourmet);
				return true;
			} else {
				return false;
			}
		} else {
			emissaoNfc.transmitirNfce(gerarMovimentacao);
		}
		return true;
	}

	public void transmitirNfceEmContingencia(String justificativa, NotaFiscalConsumidor notaFiscal, boolean gerarMovimentacao) {
		EmissaoNotaFiscalConsumidor emissaoNfc = new EmissaoNotaFiscalConsumidor(notaFiscal);

		// When the SAT fiscal coupon module is present, contingency goes through
		// CupomFiscalViewModel and the justification is not used.
		if (ModuloHelper.containsCupomFiscalSAT()) {
			new CupomFiscalViewModel().transmitirNfceContingenciaSAT(notaFiscal, gerarMovimentacao);
		} else {
			emissaoNfc.transmitirNfceContingenciaOffline(justificativa, gerarMovimentacao);
		}
	}

	public void transmitirNfceLote(List<NotaFiscalConsumidor> notasFiscais) {
		EmissaoNotaFiscalConsumidor emissaoNfc = new EmissaoNotaFiscalConsumidor();
		emissaoNfc.transmitirNfceLote(notasFiscais);
	}

	public void cancelarNotaFiscal(NotaFiscalConsumidor notaFiscalConsumidor, String viewID) {
		CancelamentoNotaFiscalConsumidor cancelamentoNfc = new CancelamentoNotaFiscalConsumidor(notaFiscalConsumidor);
		cancelamentoNfc.cancelarNotaFiscal(viewID);
	}

	public void cancelarNotaFiscalComSubstituicao(NotaFiscalConsumidor notaFiscalConsumidor, NotaFiscalConsumidor notaSubstituta, String viewID) {
		CancelamentoNotaFiscalConsumidor cancelamentoNfc = new CancelamentoNotaFiscalConsumidor(notaFiscalConsumidor);
		// The substitute note is used only for its access key, which goes to the cancellation.
		cancelamentoNfc.cancelarNotaFiscal(viewID, notaSubstituta.getNumeroChaveAcesso());
	}

	public void inutilizarNotaFiscal(NotaFiscalConsumidor notaFiscalConsumidor, String viewID) {
		InutilizacaoNotaFiscalConsumidor inutilizacaoNfc = new InutilizacaoNotaFiscalConsumidor(notaFiscalConsumidor);
		inutilizacaoNfc.inutilizarNfce(viewID);
	}

	public void inutilizarNotasFiscaisLote(List<Inutilizacao> inutilizacoes, String viewID) {
		InutilizacaoNotaFiscalConsumidor inutilizacaoNfc = new InutilizacaoNotaFiscalConsumidor();
		inutilizacaoNfc.inutilizarNfceLote(inutilizacoes, viewID);
	}

	public void consultarNotaFiscal(NotaFiscalConsumidor notaFiscalConsumidor, String viewID, boolean sendXmlApi) {
		try {
			if (notaFiscalConsumidor == null) {
				throw new NullNotaFiscalException();
			}

			// busca novamente a nota no banco de dados
			notaFiscalConsumidor = this.findNotaFiscal(notaFiscalConsumidor.getId());

			// Notes marked as voided, or with code 204, are never sent to the status query; the
			// user gets only a warning.
			if(notaFiscalConsumidor.getCodigoRetorno() != null && CodigoRetornoHelper.isInutilizado(notaFiscalConsumidor.getCodigoRetorno())) {
				NotifierHelper.notifyWarn("Atenção!", "Não é possível consultar essa nota pois ela foi inutilizada e não consta na base "
						+ "de dados da SEFAZ.");
			} else if (notaFiscalConsumidor.getCodigoRetorno() != null && notaFiscalConsumidor.getCodigoRetorno().equals("204")) {
				NotifierHelper.notifyWarn("Atenção!", "Não é possível consultar essa nota pois ela foi transmitida em duplicidade e seus "
						+ "dados podem ser diferentes dos da SEFAZ.");
			} else {

				// The certificate and CSC are validated before the job is scheduled; the
				// exceptions they throw are caught below and shown as error dialogs.
				CertificadoHelper.validarCertificadoAndCsc();
				atualizarStatusNotas(Arrays.asList(notaFiscalConsumidor), true, viewID,sendXmlApi);
			}
		} catch (NullNotaFiscalException ex) {
			log.error("Nota Fiscal de Consumidor não informada.", ex);
			MessageHelper.openErrorStatus("Nota Fiscal não foi informada", ex.getMessage(), ExceptionHelper.getStackTrace(ex));
		} catch (ExpiredCertificateException ex) {
			log.warn("O certificado está vendido", ex);
			MessageHelper.openErrorStatus("Certificado digital está vencido", ex.getMessage());
		} catch (NoCertificateException ex) {
			log.warn("O certificado não foi encontrado", ex);
			MessageHelper.openErrorStatus("Não encontrado o certificado digital", ex.getMessage());
		}
	}
	public void atualizarStatusNotas(List<NotaFiscalConsumidor> listNotas, final boolean exibirMsg,String viewID, boolean sendXmlApi) {
			final String idView = viewID;
			// The map is replaced on every call and the field is shared by the instance, so a
			// second call before the first job's listener has finished swaps the map that the
			// listener is reading.
			mapRetornoConsultaNota = new HashMap<NotaFiscalConsumidor,IRetornoSituacaoNota>();
			final Map<IRetornoSituacaoNota,String> listaCorretas = new HashMap<IRetornoSituacaoNota ,String>();
			final Map<IRetornoSituacaoNota,String> listErr = new HashMap<IRetornoSituacaoNota ,String>();

			// The job is held in a static field, so each call overwrites the reference that other
			// code, and the listener's synchronized block, will see.
			jobConsultarNotas = new Job("Consultando status das NFC-e") {
	
				@SuppressWarnings({ "unchecked", "static-access" })
				@Override
				protected IStatus run(IProgressMonitor monitor) {
						for (NotaFiscalConsumidor nfce : listNotas) {
							consultarStatusNota(nfce);
						}
					// The job yields its scheduling rule after the loop so that other jobs under
					// the same rule can run.
					yieldRule(monitor);
					return Status.OK_STATUS;
				}
			};

			jobConsultarNotas.addJobChangeListener(new JobChangeAdapter() {   
				
				@SuppressWarnings("unchecked")
				public void done(IJobChangeEvent event) {
					for(final NotaFiscalConsumidor nfc : listNotas) {
						synchronized(jobConsultarNotas) {
							// The done listener waits on the job's monitor in 250 ms slices until
							// consultarStatusNota has put a result for this note into
							// mapRetornoConsultaNota; if no entry ever arrives for a note, this
							// loop never ends.
							while(mapRetornoConsultaNota.get(nfc) == null) {
								try {
									jobConsultarNotas.wait(250);
									log.debug("Waiting for Job: " + jobConsultarNotas.getName() );
								} catch(InterruptedException e) {
									// The interrupt flag is restored but the loop keeps waiting,
									// so an interrupt does not end the wait by itself.
									Thread.currentThread().interrupt();
								}
							}
						}
						
						IRetornoSituacaoNota retorno = mapRetornoConsultaNota.get(nfc);
						if (retorno == null || !StringUtils.isNotBlank(retorno.getCodigoRetorno())) {
							// The reply is the map key, so a null reply keys the entry on null,
							// and a second null reply replaces the first message.
							listErr.put(retorno ,"NFCe : " + nfc.getNumero().toString() + ", não foi possível consulta-la!");						
							continue;
						}
	
						if (CodigoRetornoHelper.isInexistente(retorno.getCodigoRetorno())) {
							listErr.put(retorno ,"NFCe : " + nfc.getNumero().toString() + ", Não consta na base de dados da SEFAZ." +
									" Retorno da transmissão: " + retorno.getCodigoRetorno() + " - " + retorno.getMensagemRetorno());
							continue;
						} else if ("526".equals(retorno.getCodigoRetorno())) {
							listErr.put(retorno ,"NFCe : " + nfc.getNumero().toString() + ", A SEFAZ somente permite consultar Chave de Acesso "
									+ "com atraso inferior a 6 meses. Retorno da transmissão: " + retorno.getCodigoRetorno() + " - " +
									retorno.getMensagemRetorno());
							continue;
						}
	
						// Notes that already carry a substitute access key are left untouched:
						// they are neither saved nor listed in either message map.
						if (StringUtils.isNotBlank(nfc.getChaveAcessoSubstitutiva())) {
							continue;
						}

						// With no digest in the reply, the code and message are copied as they
						// are; with a digest and a different code, they are copied only when the
						// stored digest matches, otherwise the note is reported as a duplicate and
						// not saved.
						if (retorno.getDigestValue() == null) {
							nfc.setCodigoRetorno(retorno.getCodigoRetorno());
							nfc.setMensagemRetorno(retorno.getMensagemRetorno());
						} else if (nfc.getCodigoRetorno() == null || !nfc.getCodigoRetorno().equals(retorno.getCodigoRetorno())) {
							if (nfc.getDigestValue() == null || !nfc.getDigestValue().equals(retorno.getDigestValue())) {
								listErr.put(retorno ,"NFCe : " + nfc.getNumero().toString() + ", Não é possível consultar essa nota pois ela foi transmitida em duplicidade e seus "
										+ "dados podem ser diferentes dos da SEFAZ.");
								continue;
							}
							nfc.setCodigoRetorno(retorno.getCodigoRetorno());
							nfc.setMensagemRetorno(retorno.getMensagemRetorno());
						}

						nfc.setProtocoloEventoNfe(retorno.getXmlProtocoloEvento());

						/* atualizar dados da NFC-e */
						if (CodigoRetornoHelper.isAutorizado(retorno.getCodigoRetorno()) || CodigoRetornoHelper.isDenegado(retorno.getCodigoRetorno())) {
							if (StringUtils.isBlank(nfc.getNumeroProtocolo()) || !nfc.getNumeroProtocolo().equals(retorno.getNumeroProtocolo())) {
								nfc.setNumeroProtocolo(retorno.getNumeroProtocolo());
							}

							if (CodigoRetornoHelper.isAutorizado(retorno.getCodigoRetorno()) && nfc.getDataAutorizacao() == null) {
								nfc.setDataAutorizacao(retorno.getDataRecebimento());
							}
						}

						// The event protocol XML is also stored as the note protocol whenever the
						// reply has one.
						if (retorno.getXmlProtocoloEvento() != null) {
							nfc.setProtocoloNfe(retorno.getXmlProtocoloEvento());
						}
	
						setNotaFiscalConsumidor(nfc);
						saveOrUpdate();
							
						// The note's stored code, which may differ from the reply's, decides the
						// list; any code outside these six goes to the error list, even after the
						// note was saved.
						if (!Arrays.asList("100", "101", "102", "206", "218", "150").contains(nfc.getCodigoRetorno())) {
							listErr.put(retorno ,"NFCe : " + nfc.getNumero().toString() + ", Retorno da transmissão: " + retorno.getCodigoRetorno() + " - " + retorno.getMensagemRetorno());					
						} else {
							listaCorretas.put(retorno, "NFC-e: " + nfc.getNumero().toString() + ", Retorno da NFC-e: " + retorno.getCodigoRetorno() + " - " + retorno.getMensagemRetorno());
							
							// XML is sent to the accounting integrations only for notes in the
							// success list, and only when the caller asked for it and the
							// integration parameter exists.
							if(sendXmlApi && EmpresaHelper.getParametroIntegracaoContabilidade() != null) {
								if(EmpresaHelper.getParametroIntegracaoContabilidade().isItegracaoSiegAtiva() && 
										EmpresaHelper.getParametroIntegracaoContabilidade().getIntegracaoSieg().isEnvioAutomaticoXmlAposEmissaoNfc()) {
									enviarXmlApiSieg(nfc);
								}

								// The Dominio settings object is checked for null before use; the
								// Sieg settings are read without that check.
								if(EmpresaHelper.getParametroIntegracaoContabilidade().isItegracaoDominioAtiva() &&
										EmpresaHelper.getParametroIntegracaoContabilidade().getIntegracaoDominio() != null &&
										EmpresaHelper.getParametroIntegracaoContabilidade().getIntegracaoDominio().isEnvioAutXmlAposEmissaoNfc()) {
									enviarXmlApiDominio(nfc);
								}
							}
						}
					}
					if(exibirMsg)  {
						// The listener runs off the UI thread, so the dialogs are opened
						// synchronously on the SWT display thread.
						Display.getDefault().syncExec(new Runnable() {
							@Override
							public void run() {
								List<String> lisMsgErr = Lists.newArrayList();
								List<String> listMsgCorreto = Lists.newArrayList();
								if(!listErr.values().isEmpty()) {
									for(String msg : listErr.values()) {
										lisMsgErr.add(msg);
									}
								}
								if(!listaCorretas.values().isEmpty()) {
									for(String mgsCorreta : listaCorretas.values()) {
										listMsgCorreto.add(mgsCorreta);
									}
								}
								
								// With zero or one message in total, each reply gets its own
								// status dialog; with more, the messages are grouped into one
								// warning and one info dialog.
								if(listMsgCorreto.size()+lisMsgErr.size() <= 1) {
									for (IRetornoSituacaoNota retCons : listaCorretas.keySet()) {
										new ConsultaStatusDialog(retCons).open();
									}
									for (IRetornoSituacaoNota retCons : listErr.keySet()) {
										new ConsultaStatusDialog(retCons).open();
									}
								}
								else {
									if(!lisMsgErr.isEmpty())
										MessageHelper.openWarningMultiStatus("Valeverde ", "Código da Resposta: ", lisMsgErr);
									if(!listMsgCorreto.isEmpty())
										MessageHelper.openInfoMultiStatus("Emissão de NFC-e.", "NFC-e Processada(s) com sucesso.", listMsgCorreto);
								}
								// The view is refreshed only when messages are shown, because it
								// is called from inside this block.
								atualizarView(idView);
							}
						});
					}
					
				}
			});
			// The shared rule makes status-check jobs that use it run one after another instead of
			// at the same time.
			jobConsultarNotas.setRule(ConsultarNotasSchedulingRule.getDefaultRule());
			jobConsultarNotas.schedule();
	}

	public void enviarXmlApiSieg(NotaFiscalConsumidor notaConsumidor) {
		enviarXmlApiSieg(notaConsumidor, false);
	}

	public void enviarXmlApiDominio(NotaFiscalConsumidor notaConsumidor) {
		enviarXmlApiDominio(notaConsumidor, false);
	}
}
