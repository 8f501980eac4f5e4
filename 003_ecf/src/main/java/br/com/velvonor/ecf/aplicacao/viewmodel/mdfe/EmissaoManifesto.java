package br.com.velvonor.ecf.aplicacao.viewmodel.mdfe;

import br.com.velvonor.ecf.api.VelvonorApi;
import br.com.velvonor.ecf.api.ReasonErrorTaskEnum;
import br.com.velvonor.ecf.aplicacao.exceptions.CodigoRetornoInvalidoException;
import br.com.velvonor.ecf.aplicacao.exceptions.ExpiredCertificateException;
import br.com.velvonor.ecf.aplicacao.exceptions.NoCertificateException;
import br.com.velvonor.ecf.aplicacao.exceptions.NullAnexoException;
import br.com.velvonor.ecf.aplicacao.exceptions.NullDestinatarioException;
import br.com.velvonor.ecf.aplicacao.exceptions.NullManifestoException;
import br.com.velvonor.ecf.aplicacao.exceptions.PreferenciasInvalidasException;
import br.com.velvonor.ecf.aplicacao.helpers.CertificadoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.CodigoRetornoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EditorHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmailHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.mdfe.AssinadorMDFe;
import br.com.velvonor.ecf.aplicacao.mdfe.ConstrutorMdfe;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.Manifesto;
import br.com.velvonor.ecf.dominio.modelo.mdfe.sefaz.TProtMDFe;
import br.com.velvonor.ecf.dominio.modelo.mdfe.sefaz.TRetConsReciMDFe;
import br.com.velvonor.ecf.dominio.modelo.mdfe.sefaz.TRetEnviMDFe;
import br.com.velvonor.ecf.dominio.modelo.preferencia.Preferencia;
import br.com.velvonor.ecf.telas.editors.editorsInput.ManifestoEditorInput;
import br.com.velvonor.ecf.telas.jobs.ISchedulingRuleHelper;
import br.com.velvonor.ecf.telas.jobs.mdfe.EmitirMDFeJob;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.mail.MessagingException;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * Classe responsável por emitir e transmitir um manifesto eletrônico (MDF-e).
 */
public class EmissaoManifesto {

	private Logger log = Logger.getLogger(getClass()); //$NON-NLS-1$

	private Manifesto manifesto;
	private ManifestoEletronicoViewModel viewModel;
	private ConstrutorMdfe construtor;
	private AssinadorMDFe assinador;

	/**
	 * Construtor.
	 * <p>
	 * Não inicializa o manifesto a ser emitido.
	 */
	public EmissaoManifesto() {
		// The manifesto stays null here. transmitirManifesto then stops at validation with an
		// error dialog.
		viewModel = new ManifestoEletronicoViewModel();
		construtor = new ConstrutorMdfe();
		assinador = new AssinadorMDFe();
	}

	/**
	 * Construtor parametrizado.
	 *
	 * @param manifesto
	 * 		o manifesto eletrônico a ser emitido.
	 */
	public EmissaoManifesto(Manifesto manifesto) {
		this.manifesto = manifesto;
		viewModel = new ManifestoEletronicoViewModel();
		construtor = new ConstrutorMdfe();
		assinador = new AssinadorMDFe();
	}

	/**
	 * Gera e transmite o arquivo XML do manifesto ao SEFAZ.
	 * <p>
	 * Valida o manifesto, agenda o job de emissão e, ao seu término,
	 * processa o retorno do servidor e atualiza o manifesto.
	 */
	public void transmitirManifesto() {
		// verifica se o manifesto informado é válido
		if (!validarManifestoParaTransmissao(manifesto).isOK())
			return;

		// define o job, deve ser feito aqui pois este precisa referenciar a si mesmo dentro o seu listener
		EmitirMDFeJob job = new EmitirMDFeJob("MDF-e em transmissão..."
				,assinador
				,manifesto
				,ManifestoEletronicoViewModel.getConfiguracoesMDFe(manifesto)
				,construtor.getEnviMDFe(manifesto).getMDFe());
		// Jobs holding conflicting scheduling rules never run at the same time, so this
		// transmission waits for any other job that uses a conflicting rule.
		job.setRule(ISchedulingRuleHelper.getDefaultRule());
		// The listener runs on the job's thread, not the UI thread. Everything that touches
		// dialogs, editors or views is therefore passed to Display.asyncExec below.
		job.addJobChangeListener(new JobChangeAdapter() {

			@Override
			public void done(final IJobChangeEvent event) {
				// se o job não completou com sucesso, loga e encerra
				if (!event.getResult().equals(Status.OK_STATUS)) {
					// Any result other than Status.OK_STATUS, including a cancelled job, ends here
					// with only a log entry. The manifesto is not updated or saved.
					log.error("Ocorreu um erro: "+event.getResult().getMessage()); //$NON-NLS-1$
					return;
				}

				// se o job completou com sucesso, processa o retorno
				Display.getDefault().asyncExec(() -> {
					//------------------------------------------------------------------------
					//		inicio das instruções reponsáveis por salvar o lote da nota
					//------------------------------------------------------------------------
					try {
						// obtém o retorno da recepção
						TRetEnviMDFe ret = job.getRetorno().getRetornoRecepcao();

						// The sent XML is copied onto the manifesto before the status check so
						// that the save in either branch below stores it.
						manifesto.setConteudoXml(job.getRetorno().getEnviMDFe().getConteudoXml());

						//verifica o codigo de status da resposta
						if (CodigoRetornoHelper.isAutorizado(job.getRetorno().getRetornoRecepcao().getCStat())) {
							// processaRetorno must run first. It sets the return code that the
							// e-mail, editor and DAMDFE checks below read from the manifesto.
							processaRetorno(job.getRetorno(), manifesto);

							if (job.getRetorno().getRetornoConsRecibo() != null
									&& job.getRetorno().getRetornoConsRecibo().getProtMDFe() != null) {
								TProtMDFe prot = job.getRetorno().getRetornoConsRecibo().getProtMDFe();
								// This saves again after processaRetorno, so the manifesto is
								// stored with the protocol data before any e-mail or dialog step
								// can fail.
								viewModel.salvar(manifesto);

								if (prot != null) {
									String cStatus = prot.getInfProt().getCStat();
									if (CodigoRetornoHelper.isAutorizado(cStatus)) {
										NotifierHelper.notifySuccess("MDF-e emitido com sucesso"
												, "O manifesto foi emitido e autorizado na SEFAZ!");

										// envia o e-mail de averbação, se configurado
										Preferencia preferencias = PreferenciaHelper.getPreferenciaEmpresaLogada();
										// This is a labeled block. Each break averbacao leaves
										// only the averbação e-mail. The automatic XML send, the
										// editor prompt and the DAMDFE generation still run
										// afterwards.
										averbacao: if (PreferenciaHelper.getPreferenciaEmpresaLogada().getEmailAverbacao() != null
												&& !PreferenciaHelper.getPreferenciaEmpresaLogada().getEmailAverbacao().isEmpty()) {
											// E-mail address, user and password must all be
											// non-null and non-empty. If any one is missing, the
											// averbação e-mail is skipped with a warning.
											if (preferencias.getEnderecoEmail() == null
													|| preferencias.getUsuarioEmail() == null
													|| preferencias.getSenhaEmail() == null
													|| preferencias.getEnderecoEmail().isEmpty()
													|| preferencias.getUsuarioEmail().isEmpty()
													|| preferencias.getSenhaEmail().isEmpty()) {
												NotifierHelper.notifyWarn("Atenção!"
														, "Não existe parâmetros para enviar e-mail automatico nas preferências do usuário.");
												break averbacao;
											}
											try {
												// Success is recognised only when the shared
												// Status.OK_STATUS instance is returned. Any other
												// status opens the error dialog.
												if (EmailHelper.enviarEmailMdfe(manifesto, preferencias
														, PreferenciaHelper.getPreferenciaEmpresaLogada().getEmailAverbacao()) != Status.OK_STATUS) {
													MessageHelper.openErrorStatus("Não foi possível enviar o email!", "Nenhum dos emails funcionou.");
													break averbacao;
												}
											}
											catch (NullManifestoException e1) {
												log.error("Não foi possível enviar o email!\nMotivo: O conhecimento de transporte não foi informado", e1);
												MessageHelper.openErrorStatus("Não foi possível enviar o email!\nMotivo: O manifesto eletrônico não foi informado", e1.getMessage(), ExceptionHelper.getStackTrace(e1));
												break averbacao;
											}
											catch (MessagingException e1) {
												log.error("Não foi possível enviar o email!\nMotivo: Foram encontrados problemas no provedor do email. Verifique as preferências cadastradas!", e1);
												MessageHelper.openErrorStatus("Não foi possível enviar o email!\nMotivo: Foram encontrados problemas no provedor do email. Verifique as preferências cadastradas!", e1.getMessage(), ExceptionHelper.getStackTrace(e1));
												break averbacao;
											}
											catch (PreferenciasInvalidasException e1) {
												log.error("Não foi possível enviar o email!\nMotivo: As preferências do e-mail são inválidas. Certifique-as", e1);
												MessageHelper.openErrorStatus("Não foi possível enviar o email!\nMotivo: As preferências do e-mail são inválidas. Certifique-as", e1.getMessage(), ExceptionHelper.getStackTrace(e1));
												break averbacao;
											}
											catch (NullDestinatarioException e1) {
												log.error("Não foi possível enviar o email!\nMotivo: O destinatário do email não foi informado!", e1);
												MessageHelper.openErrorStatus("Não foi possível enviar o email!\nMotivo: O destinatário do email não foi informado!", e1.getMessage(), ExceptionHelper.getStackTrace(e1));
												break averbacao;
											}
											catch (NullAnexoException e1) {
												log.error("Não foi possível enviar o email!\nMotivo: Não foi adicionado o anexo (xml) ao email", e1);
												MessageHelper.openErrorStatus("Não foi possível enviar o email!\nMotivo: Não foi adicionado o anexo (xml) ao email", e1.getMessage(), ExceptionHelper.getStackTrace(e1));
												break averbacao;
											}
											catch (CodigoRetornoInvalidoException e1) {
												log.error("Não foi possível enviar o email!\nMotivo: O código de retorno do conhecimento de transporte é inválido", e1);
												MessageHelper.openErrorStatus("Não foi possível enviar o email!\nMotivo: \nO código de retorno do manifesto eletrônico é inválido", e1.getMessage(), ExceptionHelper.getStackTrace(e1));
												break averbacao;
											}
											catch (OperationCanceledException e) {
												log.error("Não foi possível enviar o email!\nMotivo: Erro ao cancelar operação", e);
												MessageHelper.openErrorStatus("Não foi possível enviar o email!\nMotivo: Erro ao cancelar operação", e.getMessage(), ExceptionHelper.getStackTrace(e));
												break averbacao;
											}
											catch (GeneralSecurityException e) {
												log.error("Não foi possível enviar o email!\nMotivo: Falha na segurança do envio do e-mail");
												MessageHelper.openErrorStatus("Não foi possível enviar o email!\nMotivo: Falha na segurança do envio do e-mail", e.getMessage(), ExceptionHelper.getStackTrace(e));
												break averbacao;
											}
										}

										// envio automático do XML, se habilitado nas preferências
										if (manifesto.getCodigoRetorno() != null
												&& CodigoRetornoHelper.isAutorizado(manifesto.getCodigoRetorno())
												&& PreferenciaHelper.getPreferenciaEmpresaLogada().isEnvioAutomaticoMDFe()) {
											// This runs whether or not the averbação e-mail above
											// was sent or failed.
											viewModel.enviarXmlEmail(manifesto);
										}
									}else{
										// The lot was accepted but the protocol carries a
										// non-authorized status. The dialog shows both the lot
										// code and the protocol code.
										MessageHelper.openMultiStatus(IStatus.WARNING, "Emissão de MDF-e"
												, "MDF-e emitido com sucesso; mas não autorizado pela Receita pelo motivo detalhado abaixo."
												, "Resposta do Lote: "+ret.getCStat()+" - "+ret.getXMotivo()
												, "Motivo da rejeição: "+prot.getInfProt().getCStat()+" - "+prot.getInfProt().getXMotivo());
									}

									log.info("Resposta do Envio: "+ret.getCStat()+"/"+ret.getXMotivo());
									log.info("Retorno da MDF-e: "+prot.getInfProt().getCStat()+"/"+prot.getInfProt().getXMotivo());
								}
							}

							// se o editor de manifesto estiver ativo, pergunta se deseja emitir outro
							IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
							// The prompt appears only when the manifesto editor is the active one
							// and the manifesto ended authorized. In every other case the editor
							// is left open.
							if (page.getActiveEditor() != null
									&& page.getActiveEditor().getSite().getId().equals("br.com.velvonor.ecf.manifestoEditor")
									&& manifesto.getCodigoRetorno() != null
									&& CodigoRetornoHelper.isAutorizado(manifesto.getCodigoRetorno())) {
								if (MessageHelper.openQuestionYesNo("Deseja emitir outro manifesto?") == IDialogConstants.YES_ID) {
									// The false argument closes the editor without asking to save.
									// The manifesto was already saved above.
									page.closeEditor(page.getActiveEditor(), false);
									EditorHelper.abrirEditor(new ManifestoEditorInput(), "br.com.velvonor.ecf.manifestoEditor");
								}else{
									page.closeEditor(page.getActiveEditor(), false);
								}
							}

							// gera o DAMDFE do manifesto autorizado
							if (manifesto.getCodigoRetorno() != null
									&& CodigoRetornoHelper.isAutorizado(manifesto.getCodigoRetorno())) {
								// This nested asyncExec is queued behind the current runnable. The
								// DAMDFE is generated only after the dialogs, the log entry and
								// the view refresh have finished.
								Display.getDefault().asyncExec(() -> ManifestoEletronicoViewModel.gerarDamdfe(Arrays.asList(manifesto)));
							}

							log.info("Retorno da MDF-e ["+manifesto.getNumeroChaveAcesso()+"]:"+ret);
						}else{
							String cStat;
							String xMotivo;

							//verifica se o código de status é 103-Lote recebido com sucesso
							if (!"103".equals(job.getRetorno().getRetornoRecepcao().getCStat())) {
								//se existir um erro ao enviar o lote, pegue o codigo e a mensagem do retorno de envio
								cStat = job.getRetorno().getRetornoRecepcao().getCStat();
								xMotivo = job.getRetorno().getRetornoRecepcao().getXMotivo();
							}else{
								//se nao, pegue o codigo e a mensagem do retorno de consulta do recibo
								cStat = job.getRetorno().getRetornoConsRecibo().getCStat();
								xMotivo = job.getRetorno().getRetornoConsRecibo().getXMotivo();
							}
							//salva essas mensagens no manifesto para informar o motivo do retorno
							manifesto.setCodigoRetorno(cStat);
							manifesto.setMensagemRetorno(xMotivo);
							viewModel.salvar(manifesto);
							MessageHelper.openMultiStatus(IStatus.ERROR, "Emissão de MDF-e."
									, "Erro no processamento do MDF-e. \nO Manifesto não foi enviado."
									, "- Código do erro: "+cStat
									, "- Mensagem do erro: "+xMotivo);
						}

						//------------------------------------------------------------------------
						//		fim das instruções reponsáveis por salvar o lote da nota
						//------------------------------------------------------------------------
						viewModel.atualizarGerenciarManifestoView();
					} catch (Exception e) {
						// Any failure while handling the response is logged and reported through
						// sendErrorTask. No dialog is shown to the user.
						log.error("Erro processar os dados após a emissão do manifesto.", e);
						VelvonorApi api = new VelvonorApi();
						api.sendErrorTask(EmpresaHelper.getEmpresaLogada(), "Erro processar os dados após a emissão do manifesto.", ExceptionHelper.getStackTrace(e), ReasonErrorTaskEnum.ERRO);

					}
				});
			}
		});
		// Marking the job as a user job makes the platform show its progress to the user.
		job.setUser(true);
		job.schedule();
	}

	/**
	 * Verifica se o manifesto pode ser transmitido
	 *
	 * @param manifesto
	 * 		o manifesto
	 * @return um objeto com o status da validação
	 */
	private IStatus validarManifestoParaTransmissao(Manifesto manifesto) {
		try {
			// verifica se existe um manifesto
			if (manifesto == null) {
				log.debug("o manifesto é nulo");
				throw new NullManifestoException();
			}

			// A manifesto that is no longer editable is refused here. The caller only checks isOK,
			// so CANCEL_STATUS stops the transmission.
			if (!manifesto.isManifestoEditable()) {
				NotifierHelper.notifyErro("Ocorreu um erro"
						, "Esse manifesto já foi transmitido sendo aprovado, cancelado ou encerrado, não é possível transmiti-lo novamente.");
				log.debug("O manifesto já foi transmitido e não pode ser retransmitido");
				return Status.CANCEL_STATUS;
			}

			// valida o certificado digital
			CertificadoHelper.validarCertificado();

			return Status.OK_STATUS;
		}
		catch (NullManifestoException ex) {
			// Mensagem do LOG do sistema de Logs do Sistema.
			log.error("Manifesto Eletrônico de Documentos Fiscais não informado.", ex);

			MessageHelper.openErrorStatus("Manifesto Eletrônico de Documentos Fiscais não informado", ex.getMessage(), ExceptionHelper.getStackTrace(ex));

			return Status.CANCEL_STATUS;
		}
		catch (NoCertificateException ex) {
			// Mensagem do LOG do sistema de Logs do Sistema.
			log.warn("Não foi encontrado nenhum certificado digital cadastrado.", ex);

			// Informando ao usuário.
			MessageHelper.openWarning("Não foi encontrado nenhum certificado digital cadastrado.");
			return Status.CANCEL_STATUS;
		}
		catch (ExpiredCertificateException ex) {
			// Mensagem do LOG do sistema de Logs do Sistema.
			log.error("Certificado digital está vencido", ex);

			MessageHelper.openErrorStatus("Documento fiscal salvo, mas não transmitido.", ex.getMessage());
			return Status.CANCEL_STATUS;
		}
	}

	/**
	 * Define as informações de retorno da transmissão do manifesto eletrônico.
	 *
	 * @param retorno
	 * 		as informações do retorno.
	 * @param manifesto
	 * 		o manifesto.
	 */
	private void processaRetorno(EmitirMDFeJob.RetornoMDFe retorno,Manifesto manifesto) {
		// Code and message are filled in two stages: first from the receipt query, then
		// overwritten by the protocol values when a protocol exists.
		TRetConsReciMDFe retornoConsulta = retorno.getRetornoConsRecibo();
		if (retornoConsulta != null) {
			manifesto.setCodigoRetorno(retorno.getRetornoConsRecibo().getCStat());
			manifesto.setMensagemRetorno(retorno.getRetornoConsRecibo().getXMotivo());
			manifesto.setNumeroRecibo(retorno.getRetornoConsRecibo().getNRec());
		}

		// sem o protocolo na resposta da consulta não há mais o que fazer.
		if (retornoConsulta == null || retornoConsulta.getProtMDFe() == null) {
			NotifierHelper.notifyWarn("Atenção!",
					"Não foi possível consultar o retorno do processamento da MDF-e. Não houve resposta ou o sistema não pôde ler a resposta do servidor.");
			return;
		}

		manifesto.setCodigoRetorno(retorno.getRetornoConsRecibo().getProtMDFe().getInfProt().getCStat());
		manifesto.setMensagemRetorno(retorno.getRetornoConsRecibo().getProtMDFe().getInfProt().getXMotivo());

		// Garante que a chave do protocolo é a mesma chave de acesso do manifesto.
		if (retorno.getRetornoConsRecibo().getProtMDFe().getInfProt().getChMDFe().equals(manifesto.getNumeroChaveAcesso())) {

			// Se for autorizado
			if (CodigoRetornoHelper.isAutorizado(retorno.getRetornoConsRecibo().getProtMDFe().getInfProt().getCStat())) {
				// The receipt timestamp is an XMLGregorianCalendar. It is converted to a Date
				// through GregorianCalendar.
				manifesto.setDataAutorizacao(retorno.getRetornoConsRecibo().getProtMDFe().getInfProt().getDhRecbto().toGregorianCalendar().getTime());
				manifesto.setNumeroProtocolo(retorno.getRetornoConsRecibo().getProtMDFe().getInfProt().getNProt());
				manifesto.setCodigoRetorno(retorno.getRetornoConsRecibo().getProtMDFe().getInfProt().getCStat());
				manifesto.setMensagemRetorno(retorno.getRetornoConsRecibo().getProtMDFe().getInfProt().getXMotivo());

				// salva o protocolo..
				try {
					// A failure here is only logged. Date and protocol number are already set and
					// are still saved below.
					manifesto.setProtocoloMDFe(assinador.getTProtMDFeXml(retorno.getRetornoConsRecibo().getProtMDFe()));
				}
				catch (Exception e) {
					log.error(e);
				}
			}
		}
		// atualiza o manifesto salvo...
		viewModel.salvar(manifesto);
	}
}
