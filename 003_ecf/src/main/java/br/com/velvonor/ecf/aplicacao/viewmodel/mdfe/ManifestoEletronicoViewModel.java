/*
 * Drives the user-facing lifecycle of road cargo manifests (MDF-e): creating, duplicating, saving,
 * transmitting, cancelling, closing, querying, exporting and e-mailing them, and deciding which of
 * those actions the screen may offer. The class extends ManifestoService and works on the
 * manifesto that service holds: salvarRegistro numbers a new record, builds its 44-digit access
 * key, QR code and code, validates and persists it; transmitirAposSalvo then transmits at once or
 * asks first, depending on a company preference. Transmission, cancellation, closing and adding a
 * driver are handed to separate helper objects built for the call. Status queries and e-mail
 * sending run as Eclipse Jobs off the UI thread, and their listeners hand every dialog,
 * notification or view refresh back to the SWT display thread through Display.asyncExec.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel.mdfe;

import br.com.velvonor.ecf.aplicacao.commands.relatorios.ManifestoEletronicoCommand;
import br.com.velvonor.ecf.aplicacao.exceptions.CodigoRetornoInvalidoException;
import br.com.velvonor.ecf.aplicacao.exceptions.NullAnexoException;
import br.com.velvonor.ecf.aplicacao.exceptions.NullDestinatarioException;
import br.com.velvonor.ecf.aplicacao.exceptions.NullManifestoException;
import br.com.velvonor.ecf.aplicacao.exceptions.PreferenciasInvalidasException;
import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.BloqueioSistemaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.CodigoRetornoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmailHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FileHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ValidatorHelper;
import br.com.velvonor.ecf.aplicacao.helpers.VersaoHelper;
import br.com.velvonor.ecf.aplicacao.mdfe.ConstrutorMdfe;
import br.com.velvonor.ecf.aplicacao.services.ManifestoService;
import br.com.velvonor.ecf.aplicacao.services.ModalRodoviarioMDFeService;
import br.com.velvonor.ecf.aplicacao.services.PreferenciaService;
import br.com.velvonor.ecf.dominio.modelo.cte.TipoDocumentoEnum;
import br.com.velvonor.ecf.dominio.modelo.cte.modal.Motorista;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.AutorizacaoXml;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.AverbacaoSeguroMdfe;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.DocumentoFiscalManifesto;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.DocumentosFiscais;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.InformacaoLotacao;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.InformacoesCiotMdfe;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.InformacoesContratanteMdfe;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.InformacoesSeguradoraMdfe;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.LacresMDFe;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.LacresUnidadeCarga;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.LacresUnidadeTransporte;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.Manifesto;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.MunicipioCarregamento;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.MunicipioDescarregamento;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.PercursoManifesto;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.ProdutoPredominanteManifesto;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.SeguroMdfe;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.UnidadeCarga;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.UnidadeTransporte;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.modal.ModalRodoviarioMDFe;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifestoEnum.EmissorManifestoEnum;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifestoEnum.ModalidadeManifestoEnum;
import br.com.velvonor.ecf.dominio.modelo.mdfe.sefaz.ObjectFactory;
import br.com.velvonor.ecf.dominio.modelo.mdfe.sefaz.TConsSitMDFe;
import br.com.velvonor.ecf.dominio.modelo.preferencia.Preferencia;
import br.com.velvonor.ecf.infraestrutura.comunicacao.mdfe.MDFeWebServiceManager;
import br.com.velvonor.ecf.telas.dialogs.ConsultaStatusDialog;
import br.com.velvonor.ecf.telas.jobs.ISchedulingRuleHelper;
import br.com.velvonor.ecf.telas.jobs.mdfe.ConsultaMDFeJob;
import br.com.velvonor.ecf.telas.views.GerenciarManifestoView;

import com.google.common.collect.Lists;

import java.io.File;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.security.GeneralSecurityException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.InputMismatchException;
import java.util.List;

import javax.mail.MessagingException;
import javax.persistence.RollbackException;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;

/**
 * Instance methods rely on the manifesto inherited from ManifestoService, which
 * setManifesto/getManifesto read and write: salvarRegistro, transmitirAposSalvo,
 * getChaveAcessoSemDV, atualizarSerieNumeroMdf, adicionarCiot and adicionarContratante all act on
 * it, so a caller must set it before calling them.
 */
public class ManifestoEletronicoViewModel extends ManifestoService
{
	
	/**
	 * Static so that the static gerarDamdfe can log as well.
	 */
	private static Logger log = Logger.getLogger(ManifestoEletronicoViewModel.class);	
	
	
	/**
	 * Transmitir MDF-e.
	 */
	public void transmitirManifesto(Manifesto manifesto)
	{
		// The emitter is built before the attempt check, so it also exists when the user later
		// declines the retry.
		EmissaoManifesto emissorMdfe = new EmissaoManifesto(manifesto);
		
		// A null attempt count counts as no attempts; five or more attempts need a Yes in the
		// warning dialog, and any other answer silently skips transmission. Example: 4 transmits
		// directly, 5 asks first.
		if(manifesto.getQtVezesTransmissao() != null && manifesto.getQtVezesTransmissao() >= 5)
		{
			int retornoConfirmacao = MessageHelper.openQuestionWarnYesNo("O MDF-e nº" + manifesto.getNumero() + " recebeu mais de 5 tentativas de emissão. Tentativas sucessivas de emissão poderão ocasionar bloqueios na receita por consumo indevido. \n\n Deseja realmente realizar uma nova tentativa?");
			if(retornoConfirmacao == IDialogConstants.YES_ID)
			{
				emissorMdfe.transmitirManifesto();
			}
		}
		else
		{
			emissorMdfe.transmitirManifesto();
		}
	}
	
	/**
	 * Cancelar MDF-e.
	 */
	public void cancelarManifesto(Manifesto manifesto)
	{
		// One cancellation object is built per manifest, and the manifest is passed to its
		// constructor.
		CancelamentoManifesto cancelamentoMdfe = new CancelamentoManifesto(manifesto);
		cancelamentoMdfe.cancelarManifesto();
	}
	/**
	 * Cancelar Lote de MDF-e.
	 */
	public void cancelarManifesto(List<Manifesto> manifestos)
	{
		// Batch form: the object is built without a manifest and the whole list goes to
		// cancelarManifestos.
		CancelamentoManifesto cancelamentoMdfe = new CancelamentoManifesto();
		cancelamentoMdfe.cancelarManifestos(manifestos);
	}
	
	/**
	 * Encerrar MDF-e.
	 */
	public void encerrarManifesto(Manifesto manifesto)
	{
		// Closing is handed to an EncerramentoManifesto built for this manifest.
		EncerramentoManifesto encerramentoMdfe = new EncerramentoManifesto(manifesto);
		encerramentoMdfe.encerrarManifesto();
	}

	/**
	 * Encerrar MDF-e manualmente.
	 */
	public void encerrarManifestoManualmente(){
		// No manifest is passed here; encerrarManifestoManualmente works without one from this
		// class.
		EncerramentoManifesto encerramentoMdfe = new EncerramentoManifesto();
		encerramentoMdfe.encerrarManifestoManualmente();
	}
	
	/**
	 * Incluir condutor MDF-e.
	 */
	public void incluirCondutorManifesto(Manifesto manifesto)
	{
		// Adding a driver is handed to an IncluirCondutorManifesto built for this manifest.
		IncluirCondutorManifesto inclusaoCondutorMdfe = new IncluirCondutorManifesto(manifesto);
		inclusaoCondutorMdfe.incluirCondutor();
	}
	
	/**
	 * Reports success only through the returned status: every failure is logged and shown to the
	 * user here and yields CANCEL_STATUS, so callers need only test for OK_STATUS before going on
	 * (for example to transmitirAposSalvo).
	 */
	public IStatus salvarRegistro()
	{
		try
		{
			// Only a record never persisted (null id) gets a new number and series; a saved record
			// keeps the ones it has, so its access key does not change on later saves.
			if(manifesto.getId() == null)
				atualizarSerieNumeroMdf();
				
			// Must follow the numbering step, because getChaveAcessoSemDV reads the series and
			// number. The 43-character key gets one check digit, giving the 44-character access
			// key stored next.
			manifesto.setDigitoVerificadorChave(gerarDigitoVerificadorChaveAcesso(getChaveAcessoSemDV()));
			manifesto.setNumeroChaveAcesso(getChaveAcessoSemDV() + manifesto.getDigitoVerificadorChave());
			// The QR code is built from the finished key and the environment code, so it has to
			// come after the key is set.
			manifesto.setQrCodeMdfe(new ManifestoService().createQrCode(manifesto.getNumeroChaveAcesso(), manifesto.getAmbiente().getCodigo())); 
	
			// Recomputed from the final number, since atualizarSerieNumeroMdf may have replaced
			// it; number 123 gives "00000123".
			manifesto.setCodigoMDFe(gerarCodigoRandomicoManifesto(manifesto));
			
			// Sets the back-reference from the road modal to its manifesto before validation and
			// persistence.
			manifesto.getModalRodoviario().setManifesto(manifesto);
			// Each validar call throws ValidationException on the first failing object; the catch
			// below turns it into a dialog and nothing is saved. Load data (lotação) is validated
			// only for a full-load manifest.
			validar(manifesto);
			validar(manifesto.getModalRodoviario());
			validar(manifesto.getProdutoPredominante());
			if(manifesto.isManifestoCargaLotacao()) 
				validar(manifesto.getInformacaoLotacao());
			
			// Extra rules for a service-provider emitter: at least one insurance entry, and at
			// least one CIOT or one contracting party. Both modal lists empty fails even when
			// insurance is present.
			if(manifesto.getTipoEmissor().equals(EmissorManifestoEnum.PRESTADOR_SERVICO))
			{
				if(manifesto.getSeguros() == null || manifesto.getSeguros().isEmpty())
					throw new ValidationException("O manifesto deve conter pelo menos 1 (um) seguro",null);
					
				if(manifesto.getModalRodoviario().getContasFrete().isEmpty() && manifesto.getModalRodoviario().getContratantes().isEmpty())
					throw new ValidationException("O manifesto deve conter pelo menos 1 (um) CIOT ou Contratante",null);
			}
			
			// Reached only after every check above has passed.
			salvar();
			
			log.info("Manifesto eletrônico salvo com sucesso!");
		}
		catch (ValidationException e) 
		{
			showValidationDialog(e.getMessage());
			return Status.CANCEL_STATUS;
		} 
		catch (RollbackException e)
		{
			// The database error is looked for inside the rollback; when none is found, the
			// rollback exception itself is logged and its message shown.
			SQLException ex = ExceptionHelper.getNextException(e);
			log.error("Erro ao cadastrar/atualizar no banco.", (ex == null) ? e : ex);
			MessageHelper.openErrorStatus("Erro ao cadastrar/atualizar manifesto no banco.", (ex == null) ? e.getMessage() : ex.getMessage(), ExceptionHelper.getStackTrace(e));
			return Status.CANCEL_STATUS;
		}
		catch (Exception e) 
		{
			// Catch-all for any other failure, including an InputMismatchException thrown by the
			// check-digit routine when the key does not have 43 characters.
			log.error("Erro ao salvar a Nota Fiscal.", e);
			MessageHelper.openErrorStatus("Erro ao cadastrar/atualizar manifesto no banco.", e.getMessage(), ExceptionHelper.getStackTrace(e));
			return Status.CANCEL_STATUS;
		} 
		return Status.OK_STATUS;
	}
	
	/**
	 * Meant to run after a successful salvarRegistro, since it transmits the manifesto held by the
	 * service. Returns CANCEL_STATUS when there are no preferences or the user declines, OK_STATUS
	 * otherwise.
	 */
	public IStatus transmitirAposSalvo()
	{
		PreferenciaService preferenciaService = new PreferenciaService();
		Preferencia pref = PreferenciaHelper.getPreferenciaEmpresaLogada();
		
		// Without company preferences nothing is transmitted.
		if(pref == null)
		{
			MessageHelper.openError("Erro ao iniciar a transmissão do Manifesto Eletrônico", "Não existem preferências cadastradas para essa Empresa.");
			return Status.CANCEL_STATUS;
		}
		
		// The preference has three states: true transmits without asking; false and null both open
		// the ask dialog with a "remember" toggle.
		if(pref.getTransmitirAoSalvarMdfe() != null)
		{
			if(pref.getTransmitirAoSalvarMdfe())
				transmitirManifesto(manifesto);
			else
			{
				MessageDialogWithToggle dlg = MessageHelper.openToggle("Manifesto eletrônico salvo. Deseja emitir agora?");
				int ret = dlg.open();

				// Any return value other than 256 ends here with CANCEL_STATUS and nothing is
				// transmitted.
				if(ret != 256)
					return Status.CANCEL_STATUS;
				else
				{
					transmitirManifesto(manifesto);
					// Remembering is saved only on the transmit path, where ret is 256, so the
					// stored value is always true and later saves transmit without asking.
					if(dlg.getToggleState())
					{
						pref.setTransmitirAoSalvarMdfe(ret == 256);
						preferenciaService.setPreferencia(pref);
						preferenciaService.salvarPreferencia();
					}
				}
			}
		} else
		{
			// Same flow as the false branch, used when the preference has never been set.
			MessageDialogWithToggle dlg = MessageHelper.openToggle("Manifesto eletrônico salvo. Deseja emitir agora?");
			int ret = dlg.open();

			if(ret != 256)
				return Status.CANCEL_STATUS;
			else
			{
				transmitirManifesto(manifesto);
				if(dlg.getToggleState())
				{
					pref.setTransmitirAoSalvarMdfe(ret == 256);
					preferenciaService.setPreferencia(pref);
					preferenciaService.salvarPreferencia();
				}
			}
		
		}
		
		return Status.OK_STATUS;
	}
	
	/**
	 * Builds the situation query XML, runs it in a ConsultaMDFeJob, and on a usable answer stores
	 * any changed return code and message, may show the result dialog, and refreshes the manifest
	 * list view. exibirRetorno only decides whether the dialog opens.
	 */
	public void consultarStatusManifesto(final Manifesto manifesto, final boolean exibirRetorno)
	{
		String xmlConsulta = "";
		try
		{
			// A marshalling failure is reported through an error status here, but the method does
			// not return.
			xmlConsulta = getXMLConsultaSituacao(manifesto);
		} 
		catch (JAXBException e)
		{
			log.error("Erro ao montar arquivo XML para consulta do MDF-e");
			MessageHelper.createExceptionStatus("Não foi possível iniciar a consulta do MDF-e", e);
		}
		
		// The job receives the shared web-service configuration after getConfiguracoesMDFe has set
		// it for this manifest's environment and emission type.
		final ConsultaMDFeJob job = new ConsultaMDFeJob("Consultando Status MDF-e...", getConfiguracoesMDFe(manifesto), xmlConsulta);
        // The Eclipse job manager never runs two jobs with conflicting scheduling rules at the
        // same time.
        job.setRule(ISchedulingRuleHelper.getDefaultRule());
        
        job.addJobChangeListener(new JobChangeAdapter()
        {
			// Runs on the job's thread, so nothing here touches widgets directly.
			public void done(IJobChangeEvent event)
			{
				// A non-OK result is only logged; the user sees no dialog from this listener.
				if (!event.getResult().equals(Status.OK_STATUS))
				{
					log.error("Ocorreu um erro: " + event.getResult().getMessage());
	                return;
				}
				
				// The dialogs, persistence calls and view refresh go to the SWT UI thread, which
				// is the only thread allowed to open dialogs or read the active workbench page.
				Display.getDefault().asyncExec(new Runnable()
				{
					public void run()
					{
						// No answer from the web service means nothing to show or save.
						if(job.getRetorno() == null)
							return;
						
						// For a manifest the service reports as unknown, only a warning with code
						// and reason is shown; the stored manifest is left as it is.
						if(CodigoRetornoHelper.isInexistente(job.getRetorno().getCStat()))
							MessageHelper.openWarningMultiStatus("Velvonor", "Esse MDF-e não consta na base de dados da SEFAZ, não é possível consultá-la.", "Código do erro: "+job.getRetorno().getCStat(), "Mensagem do erro: " + job.getRetorno().getXMotivo());
						else
						{
							// Saves only when the code differs from the stored one or none is
							// stored, so a repeated query with the same answer writes nothing. If
							// code and message both change, the manifest is saved twice.
							if( StringUtils.isEmpty(manifesto.getCodigoRetorno()) || !manifesto.getCodigoRetorno().equals(job.getRetorno().getCStat()))
							{
								manifesto.setCodigoRetorno(job.getRetorno().getCStat());
								setManifesto(manifesto);
								salvar(manifesto);
							}
							
							if(StringUtils.isEmpty(manifesto.getMensagemRetorno()) || !manifesto.getMensagemRetorno().equals(job.getRetorno().getXMotivo()))
							{
								manifesto.setMensagemRetorno(job.getRetorno().getXMotivo());
								setManifesto(manifesto);
								salvar(manifesto);
							}
								
							// The dialog is built every time but opened only when requested; the
							// view is refreshed either way.
							ConsultaStatusDialog consulta = new ConsultaStatusDialog(job.getRetorno());
							if(exibirRetorno)
								consulta.open();
							
							atualizarGerenciarManifestoView();
						}
					}
				});
			}
		});
        
        // Marks the job as user-started so the workbench shows its progress to the user.
        job.setUser(true);
        job.schedule();
	}
	/**
	 * Envia o MDF-e por e-mail para o endereço de averbação das preferências.
	 */
	public void enviarXmlEmailAverbacao(final Manifesto manifesto)
	{
		Preferencia preferencias = PreferenciaHelper.getPreferenciaEmpresaLogada();
		List<Manifesto> manifestoList = Lists.newArrayList();
		manifestoList.add(manifesto);
		// Address, user and password must all be present and non-empty; otherwise a warning is
		// shown and no job is scheduled.
		if((preferencias.getEnderecoEmail() == null) || (preferencias.getUsuarioEmail() == null) || (preferencias.getSenhaEmail() == null) ||
				(preferencias.getEnderecoEmail().isEmpty()) || (preferencias.getUsuarioEmail().isEmpty()) || (preferencias.getSenhaEmail().isEmpty()))
		{
			NotifierHelper.notifyWarn("Atenção!", "Não existe parâmetros para enviar e-mail automatico nas preferências do usuário.");
			return;		
		}

		// Unlike enviarXmlEmail, no report file is exported here; the command is only created and
		// reset.
		final ManifestoEletronicoCommand command = new ManifestoEletronicoCommand(manifesto);
		command.resetarValores();

		Job job = new Job("Enviando email...")
		{
			
			protected void canceling() 
			{
				throw new OperationCanceledException("Operação cancelada");
			}

			@Override
			protected IStatus run(IProgressMonitor monitor)
			{
				// The amount of work is unknown, so the progress bar is indeterminate.
				monitor.beginTask("Processando dados...", IProgressMonitor.UNKNOWN);
				
				try
				{
					// The recipient is read again from the preferences when the job runs; any
					// result other than OK_STATUS becomes an error status.
					if(EmailHelper.enviarEmailMdfe(manifesto, preferencias, PreferenciaHelper.getPreferenciaEmpresaLogada().getEmailAverbacao()) != Status.OK_STATUS)
						return MessageHelper.createErrorStatus("Nenhum dos emails funcionou.");
				}
				catch (NullManifestoException e)
				{
					log.error("Não foi possível enviar o email!\nMotivo: O conhecimento de transporte não foi informado", e);
					return MessageHelper.createExceptionStatus("Não foi possível enviar o email!\nMotivo: O manifesto eletrônico não foi informado", e);
				}
				catch (MessagingException e)
				{
					log.error("Não foi possível enviar o email!\nMotivo: Foram encontrados problemas no provedor do email. Verifique as preferências cadastradas!", e);
					return MessageHelper.createExceptionStatus("Não foi possível enviar o email!\nMotivo: Foram encontrados problemas no provedor do email. Verifique as preferências cadastradas!", e);
				} catch (PreferenciasInvalidasException e) {
					log.error("Não foi possível enviar o email!\nMotivo: As preferências do e-mail são inválidas. Certifique-as", e);
					return MessageHelper.createExceptionStatus("Não foi possível enviar o email!\nMotivo: As preferências do e-mail são inválidas. Certifique-as", e);
				} catch (NullDestinatarioException e) {
					log.error("Não foi possível enviar o email!\nMotivo: O destinatário do email não foi informado!", e);
					return MessageHelper.createExceptionStatus("Não foi possível enviar o email!\nMotivo: O destinatário do email não foi informado!", e);
				} catch (NullAnexoException e) {
					log.error("Não foi possível enviar o email!\nMotivo: Não foi adicionado o anexo (xml) ao email", e);
					return MessageHelper.createExceptionStatus("Não foi possível enviar o email!\nMotivo: Não foi adicionado o anexo (xml) ao email", e);
				} catch (CodigoRetornoInvalidoException e) {
					log.error("Não foi possível enviar o email!\nMotivo: O código de retorno do conhecimento de transporte é inválido", e);
					return MessageHelper.createExceptionStatus("Não foi possível enviar o email!\nMotivo: \nO código de retorno do manifesto eletrônico é inválido", e);
				} catch (OperationCanceledException e) {
					log.error("Não foi possível enviar o email!\nMotivo: Erro ao cancelar operação", e);
					return MessageHelper.createExceptionStatus("Não foi possível enviar o email!\nMotivo: Erro ao cancelar operação", e);
				
				} catch (GeneralSecurityException e) 
				{
					log.error("Não foi possível enviar o email!\nMotivo: Falha na segurança do envio do e-mail");
					return MessageHelper.createExceptionStatus("Não foi possível enviar o email!\nMotivo: Falha na segurança do envio do e-mail", e);
				}
				finally
				{
					// Closes the progress task on every exit path, including each early return
					// from the catch blocks.
					monitor.done();
				}
				
				return Status.OK_STATUS;
			}
			
		};
		
		// Only an exact OK_STATUS result leads to the notification; error results are left to the
		// job framework to report.
		job.addJobChangeListener(new JobChangeAdapter()
		{
			public void done(IJobChangeEvent event) 
			{
				if(event.getResult().equals(Status.OK_STATUS))
				{
					Display.getDefault().asyncExec(new Runnable()
					{
						
						@Override
						public void run() 
						{
							// Runs on the UI thread; the address in the message is read from the
							// preferences again at this point.
							NotifierHelper.notifySuccess("E-mail enviado com sucesso","E-mail com o XML do conhecimento de transporte foi enviado com sucesso para o endereço: "+PreferenciaHelper.getPreferenciaEmpresaLogada().getEmailAverbacao());		
						}
					});
				}
			}
		});

		job.setUser(true);
		job.schedule();
	}

	/**
	 * Refreshes the manifest management view when it is open in the active page, and does nothing
	 * when findView returns null. It uses the active workbench window, so it must be called on the
	 * UI thread, as the query listener does.
	 */
	public void atualizarGerenciarManifestoView() {
		IViewPart part = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView("br.com.velvonor.ecf.telas.views.manifestoView");
		if(part != null)
			if(part.getViewSite().getId().equals("br.com.velvonor.ecf.telas.views.manifestoView")){
				GerenciarManifestoView view = (GerenciarManifestoView) part;
				view.refreshTableViewer();
			}
	}
	
	/**
	 * When any of the three filters is null, all three are dropped and the query runs unfiltered;
	 * dates alone are never applied without a status.
	 */
	public List<Manifesto> findManifestosPorPeriodoStatus(Date dataInicial, Date dataFinal, String status)
	{
		if(dataInicial == null || dataFinal == null || status == null)
			return findAllOptimized(null, null,null);
		
		return findAllOptimized(dataInicial, dataFinal, status);
	}
	
	/**
	 * Without both dates the query is unfiltered; the status filter is never used here.
	 */
	public List<Manifesto> findManifestosPorPeriodo(Date dataInicial, Date dataFinal)
	{
		if(dataInicial == null || dataFinal == null)
			return findAllOptimized(null, null, null);
		
		return findAllOptimized(dataInicial, dataFinal, null);
	}
	
	/**
	 * Asks the repository for the next manifest number; atualizarSerieNumeroMdf weighs it against
	 * the preference's starting number.
	 */
	public Long findProximoNumeroManifesto()
	{
		return getRepository().findProximoNumeroManifesto();
	}
	/**
	 * Gives the last series found by the repository, which atualizarSerieNumeroMdf weighs against
	 * the preference's series.
	 */
	public Integer findUltimaSerieMdf()
	{
		return getRepository().findSerieManifesto();
	}
	
	
	/**
	 * The result depends only on the number: it is padded with zeros on the left to 8 characters,
	 * so 45 gives "00000045". A number longer than 8 digits is kept whole, not cut.
	 */
	public String gerarCodigoRandomicoManifesto(Manifesto mdfe) {
		return StringUtils.leftPad(mdfe.getNumero().toString(), 8, "0");
	}
	/**
	 * Calcula o total de CTe, NFe e MDFe através dos municipios de descarregamento.
	 * @param manifesto
	 */
	public void calculaTotalDocumentosManifesto(Manifesto manifesto)
	{
		// Any failure, such as missing fiscal documents, is only logged, and the counts already on
		// the manifesto stay as they were.
		try {
			List<DocumentoFiscalManifesto> docsCTe = Lists.newArrayList();
			List<DocumentoFiscalManifesto> docsNFe = Lists.newArrayList();
			List<DocumentoFiscalManifesto> docsMDFe = Lists.newArrayList();
			
			for(MunicipioDescarregamento municipios:  manifesto.getDocumentosFiscais().getMunicipioDescarregamento()){
				for(DocumentoFiscalManifesto docsFiscal : municipios.getDocumentoFiscalManifesto()){ 
					if(docsFiscal.getTipoDocumento().equals(TipoDocumentoEnum.CTE))
						docsCTe.add(docsFiscal);
					else if (docsFiscal.getTipoDocumento().equals(TipoDocumentoEnum.NFE)) {
						docsNFe.add(docsFiscal);
					} else if (docsFiscal.getTipoDocumento().equals(TipoDocumentoEnum.MDFE)) {
						docsMDFe.add(docsFiscal);
					}
				}
			}
			
			// Example: two CT-e in one municipality and one in another, plus one NF-e, give
			// quantities 3, 1 and 0.
			manifesto.setQuantidadeCTe(new BigDecimal(docsCTe.size()));
			manifesto.setQuantidadeNFe(new BigDecimal(docsNFe.size()));
			manifesto.setQuantidadeMDFe(new BigDecimal(docsMDFe.size()));
		} catch (Exception e) {
			log.error(e);
		}
	}
	
	/**
	 * Mod-11 check digit for the 43-character access key. Each character must be a decimal digit,
	 * or Integer.parseInt throws NumberFormatException. Result is a single character from "0" to
	 * "9".
	 */
	public String gerarDigitoVerificadorChaveAcesso(String chaveAcessoSemDigito)
	{
		String dv;
		
		// Any other length fails at once, before any digit is read.
		if (chaveAcessoSemDigito.length() != 43)
			throw new InputMismatchException("Chave inválida pois possui " + chaveAcessoSemDigito.length() + " dígitos ao invés de 43");

		// Each cell holds a digit multiplied by its weight; only the running total is used
		// afterwards.
		int[] aux = new int[chaveAcessoSemDigito.length()];
		int variavel = 2;
		int total = 0;
		
		// Módulo 11 com pesos de 2 a 9, da direita para a esquerda
		for (int i = aux.length - 1; i >= 0; i--)
		{
			aux[i] = Integer.parseInt(chaveAcessoSemDigito.charAt(i) + "");
			aux[i] *= variavel;
			variavel++;
			
			// Weights run 2, 3, …, 9 starting at the rightmost digit and go back to 2 on the ninth
			// digit from the right.
			if(variavel > 9)
				variavel = 2;
			
			total += aux[i];
		}
		
		// Example: a weighted sum of 157 leaves 3, so the digit is 11 − 3 = 8; a sum of 155 leaves
		// 1 and gives 0.
		total %= 11;
		// Remainders 0 and 1 both give digit 0, so the result never has two characters (11 − 2 = 9
		// at most).
		if(total == 0 || total == 1)
			dv = 0 + "";
		else
			dv = (11 - total) + "";
		
		return String.valueOf(dv);
	}
	
	/**
	 * @return Chave de acesso sem o dígito verificador.
	 */
	public String getChaveAcessoSemDV()
	{
		String chaveAcesso = "";
		
		chaveAcesso += manifesto.getEmitente().getMunicipio().getEstado().getId().toString();
		chaveAcesso += new SimpleDateFormat("yyMM").format(manifesto.getDataEmissao());
		chaveAcesso += manifesto.getEmitente().getCpfCnpj();
		chaveAcesso += manifesto.getModelo();
		// preencherZeroEsquerda pads to the given width, for example series 1 to "001".
		chaveAcesso += FormatterHelper.preencherZeroEsquerda(String.valueOf(manifesto.getSerie()), 3);
		chaveAcesso += FormatterHelper.preencherZeroEsquerda(manifesto.getNumero().toString(), 9);
		chaveAcesso += manifesto.getTipoEmissao().getCodigo();
		// The last eight characters repeat the number, matching what gerarCodigoRandomicoManifesto
		// stores as the manifest code.
		chaveAcesso += FormatterHelper.preencherZeroEsquerda(manifesto.getNumero().toString(), 8);
		
		return chaveAcesso;
	}
	
	/**
	 * Verifica se o manifesto pode ser transmitido através da validação de status.
	 * @param manifesto
	 * @return boolean
	 */
	public boolean podeTransmitir(Manifesto manifesto)
	{
		return manifesto.isManifestoEditable();
	}
	
	/**
	 * Verifica se o manifesto pode ser cancelado através da validação de status.
	 * LEMBRAR DE VALIDAR SE TEM PERMISSAO DO USUARIO PARA REALIZAR CANCELAMENTO
	 * @param manifesto
	 * @return boolean
	 */
	public boolean podeCancelar(Manifesto manifesto)
	{
		if(BloqueioSistemaHelper.isSistemaBloquado())
			return false;
		
		if(!CodigoRetornoHelper.isManifestoEncerrado(manifesto.getCodigoRetorno()) && !CodigoRetornoHelper.isCancelado(manifesto.getCodigoRetorno()))
			return true;
		
		return false;
	}
	
	/**
	 * Verifica se o manifesto pode ser consultado no SEFAZ através da validação de status.
	 * Todos os manifesto nao editaveis podem ser consultados no SEFAZ
	 * @param manifesto
	 * @return boolean
	 */
	public boolean podeConsultar(Manifesto manifesto)
	{		
		if(BloqueioSistemaHelper.isSistemaBloquado())
			return false;
		
		if(manifesto.isManifestoEditable())
			return false;
		
		return true;
	}
	/**
	 * Closing needs a return code that counts as authorised or as a processed batch, and an
	 * unblocked system.
	 */
	public boolean podeEncerrar(Manifesto manifesto)
	{		
		if(BloqueioSistemaHelper.isSistemaBloquado())
			return false;
		
		if(!CodigoRetornoHelper.isAutorizado(manifesto.getCodigoRetorno()) && !CodigoRetornoHelper.isLoteProcessado(manifesto.getCodigoRetorno()))
			return false;
		
		return true;
	}
	/**
	 * A driver may be added only to an authorised manifest while the system is not blocked.
	 */
	public boolean podeIncluirCondutor(Manifesto manifesto)
	{		
		if(BloqueioSistemaHelper.isSistemaBloquado())
			return false;
		
		return CodigoRetornoHelper.isAutorizado(manifesto.getCodigoRetorno());
	}
	
	/**
	 * Builds an unsaved road manifest with defaults from the logged-in company and its
	 * preferences: model "58", series 1, next repository number, current dates, empty child lists
	 * and zero document counts. salvarRegistro replaces the number and series again because the
	 * new object has no id.
	 */
	public Manifesto getNovoManifesto()
	{
		Manifesto manifesto = new Manifesto();
		
		manifesto.setEmpresa(EmpresaHelper.getEmpresaLogada());
		manifesto.setAmbiente(PreferenciaHelper.getPreferenciaEmpresaLogada().getAmbienteMdfe());
		manifesto.setTipoEmissor(PreferenciaHelper.getPreferenciaEmpresaLogada().getTipoEmissorMdfe());
		manifesto.setAutorizacaoXml(new ArrayList<AutorizacaoXml>());
		manifesto.setNumero(findProximoNumeroManifesto());
		// Must follow setNumero, since the code is derived from the number.
		manifesto.setCodigoMDFe(gerarCodigoRandomicoManifesto(manifesto));
		manifesto.setDataEmissao(new Date());
		manifesto.setDataInicioViagem(new Date());
		manifesto.setDocumentosFiscais(new DocumentosFiscais());
		manifesto.setEmitente(EmpresaHelper.getEmpresaLogada().getCliFor());
		manifesto.setIdentificacaoProcessoEmissao("0");
		manifesto.setLacresMDFe(new ArrayList<LacresMDFe>());
		manifesto.setModalidadeTransporte(ModalidadeManifestoEnum.RODOVIARIO);
		// The road modal is created by the service from the partly built manifesto; its RNTRC is
		// filled in afterwards from the company.
		manifesto.setModalRodoviario(new ModalRodoviarioMDFeService().createModalRodoviario(manifesto));
		manifesto.setModelo("58");
		manifesto.setMunicipioCarregamento(new ArrayList<MunicipioCarregamento>());
		manifesto.setPercursoManifesto(new ArrayList<PercursoManifesto>());
		manifesto.setQuantidadeCTe(BigDecimal.ZERO);
		manifesto.setQuantidadeMDFe(BigDecimal.ZERO);
		manifesto.setQuantidadeNFe(BigDecimal.ZERO);
		
		manifesto.getModalRodoviario().setRNTRC(EmpresaHelper.getEmpresaLogada().getRntrc());
		manifesto.setSerie(1);
		manifesto.setTipoEmissao(PreferenciaHelper.getPreferenciaEmpresaLogada().getFormaMdfe());
		// The processing version comes from the helper, not from the preferences.
		manifesto.setVersaoProcessamento(VersaoHelper.getVersaoForXML());
		return manifesto;
	}
	/**
	 * Duplicar manifesto.
	 */
	public Manifesto getDuplicarManifesto(Manifesto oldManifesto)
	{
		Manifesto newManifesto = new Manifesto();
		
		newManifesto.setEmpresa(oldManifesto.getEmpresa());
		newManifesto.setAmbiente(oldManifesto.getAmbiente());
		newManifesto.setTipoEmissor(oldManifesto.getTipoEmissor());
		newManifesto.setSerie(oldManifesto.getSerie());
		newManifesto.setAutorizacaoXml(new ArrayList<AutorizacaoXml>());
		// Each XML authorisation is re-created with the same CPF/CNPJ and linked to the new
		// manifest.
		for(AutorizacaoXml autXml : oldManifesto.getAutorizacaoXml())
		{
			AutorizacaoXml autorizacaoXml = new AutorizacaoXml();
			autorizacaoXml.setCpfCnpj(autXml.getCpfCnpj());
			autorizacaoXml.setManifesto(newManifesto);
			newManifesto.getAutorizacaoXml().add(autorizacaoXml);
			
		}
		newManifesto.setNumero(findProximoNumeroManifesto());
		newManifesto.setCodigoMDFe(gerarCodigoRandomicoManifesto(newManifesto));
		newManifesto.setDataEmissao(new Date());
		newManifesto.setDataInicioViagem(new Date());
		newManifesto.setEmitente(oldManifesto.getEmitente());
		newManifesto.setIdentificacaoProcessoEmissao(oldManifesto.getIdentificacaoProcessoEmissao());
		newManifesto.setInformacaoAdicionalFisco(oldManifesto.getInformacaoAdicionalFisco());
		newManifesto.setInformacaoComplementarContribuinte(oldManifesto.getInformacaoComplementarContribuinte());
		newManifesto.setModalidadeTransporte(oldManifesto.getModalidadeTransporte());
		// When present, the product and load objects are the same instances as the original's, not
		// copies; a missing one is replaced by an empty object.
		newManifesto.setProdutoPredominante( oldManifesto.getProdutoPredominante() != null ? oldManifesto.getProdutoPredominante() : new ProdutoPredominanteManifesto());
		newManifesto.setInformacaoLotacao( oldManifesto.getInformacaoLotacao() != null ? oldManifesto.getInformacaoLotacao() : new InformacaoLotacao());
		
//		Preenchendo modal rodoviario
		ModalRodoviarioMDFe newModalRodoviario = new ModalRodoviarioMDFe();
		// Contracting parties and CIOTs are copied into the new modal; the original modal must not
		// be null.
		for(InformacoesContratanteMdfe contratante : oldManifesto.getModalRodoviario().getContratantes())
		{
			InformacoesContratanteMdfe newContratante = new InformacoesContratanteMdfe();
			newContratante.setCpfCnpj(contratante.getCpfCnpj());
			newContratante.setNome(contratante.getNome());
			newContratante.setModalRodoviarioMDFe(newModalRodoviario);
			
			newModalRodoviario.getContratantes().add(newContratante);			
		}
		
		for(InformacoesCiotMdfe contaFrete : oldManifesto.getModalRodoviario().getContasFrete())
		{
			InformacoesCiotMdfe newCiot = new InformacoesCiotMdfe();
			newCiot.setCpfCnpj(contaFrete.getCpfCnpj());
			newCiot.setCiot(contaFrete.getCiot());
			newCiot.setModalRodoviarioMDFe(newModalRodoviario);
		
			newModalRodoviario.getContasFrete().add(newCiot);
		}
		
		// Port scheduling code is carried over into the new modal.
		newModalRodoviario.setCodigoAgendamentoPorto(oldManifesto.getModalRodoviario().getCodigoAgendamentoPorto());
		
		newManifesto.setModalRodoviario(newModalRodoviario);
		
//		Condutores do modal rodoviario
		ArrayList<Motorista> motorista = Lists.newArrayList();
		newManifesto.getModalRodoviario().setCondutor(motorista);
		// The copy gets its own driver list holding the original's drivers.
		if(oldManifesto.getModalRodoviario().getCondutor() != null)
			motorista.addAll(oldManifesto.getModalRodoviario().getCondutor());
		
		// Reciprocas 
		newModalRodoviario.setManifesto(newManifesto);
		// RNTRC comes from the owner of the traction vehicle, or is empty when it has none; the
		// vehicle itself must not be null.
		newModalRodoviario.setRNTRC(oldManifesto.getModalRodoviario().getVeiculoTracao().getProprietario() != null ? oldManifesto.getModalRodoviario().getVeiculoTracao().getProprietario().getRntrc() : "");
		// Both vehicles are shared references to the original's entities; the copy gets its own
		// trailer list.
		newModalRodoviario.setVeiculoReboque(Lists.newArrayList(oldManifesto.getModalRodoviario().getVeiculoReboque()));
		newModalRodoviario.setVeiculoTracao(oldManifesto.getModalRodoviario().getVeiculoTracao());		
		
		// Loading municipalities are new rows that refer to the same municipality entities.
		ArrayList<MunicipioCarregamento> municipioCarregamento = Lists.newArrayList();
		newManifesto.setMunicipioCarregamento(municipioCarregamento);
		newManifesto.setUfCarregamento(oldManifesto.getUfCarregamento());
		
		for(MunicipioCarregamento oldMunicipioCarregamento : oldManifesto.getMunicipioCarregamento())
		{
			MunicipioCarregamento newMunicipioCarregamento = new MunicipioCarregamento();
			
			newMunicipioCarregamento.setManifesto(newManifesto);
			newMunicipioCarregamento.setMunicipio(oldMunicipioCarregamento.getMunicipio());
			
			newManifesto.getMunicipioCarregamento().add(newMunicipioCarregamento);
		}
		
		ArrayList<PercursoManifesto> percursoManifesto = Lists.newArrayList();
		newManifesto.setPercursoManifesto(percursoManifesto);
		// Each route step keeps its start date and state and is linked to the new manifest.
		for(PercursoManifesto oldPercursoManifesto : oldManifesto.getPercursoManifesto())
		{
			PercursoManifesto newPercursoManifesto = new PercursoManifesto();
			
			newPercursoManifesto.setManifesto(newManifesto);
			newPercursoManifesto.setDataInicialViagem(oldPercursoManifesto.getDataInicialViagem());
			newPercursoManifesto.setEstadoPercorrido(oldPercursoManifesto.getEstadoPercorrido());
			
			newManifesto.getPercursoManifesto().add(newPercursoManifesto);
		}
		
		ArrayList<LacresMDFe> newLacresList = Lists.newArrayList();
		newManifesto.setLacresMDFe(newLacresList);
		newManifesto.setUfDescarregamento(oldManifesto.getUfDescarregamento());
		// Manifest seals are copied by number only.
		for(LacresMDFe oldLacresMDFe : oldManifesto.getLacresMDFe())
		{
			LacresMDFe newLacresMDFe = new LacresMDFe();
			
			newLacresMDFe.setManifesto(newManifesto);
			newLacresMDFe.setNumeroLacre(oldLacresMDFe.getNumeroLacre());
			
			newManifesto.getLacresMDFe().add(newLacresMDFe);
		}
		
		ArrayList<SeguroMdfe> newSeguroList = Lists.newArrayList();
		newManifesto.setSeguros(newSeguroList);
		// Each insurance entry is re-created with its policy data, and its registration numbers
		// and insurers are re-created under the new entry; the insurer entity itself stays shared.
		for(SeguroMdfe seguro : oldManifesto.getSeguros())
		{
			SeguroMdfe newSeguro = new SeguroMdfe();
			
			newSeguro.setManifesto(newManifesto);
			newSeguro.setCpfCnpjResponsavel(seguro.getCpfCnpjResponsavel());
			newSeguro.setReponsavelSeguro(seguro.getReponsavelSeguro());
			newSeguro.setNumeroApolice(seguro.getNumeroApolice());
			
			for(AverbacaoSeguroMdfe averbacao : seguro.getAverbacoes())
			{
				AverbacaoSeguroMdfe newAverbacao = new AverbacaoSeguroMdfe();
				
				newAverbacao.setSeguroMdfe(newSeguro);
				newAverbacao.setNumeroAverbacao(averbacao.getNumeroAverbacao());
				
				newSeguro.getAverbacoes().add(newAverbacao);
			}
			
			for(InformacoesSeguradoraMdfe seguradora : seguro.getSeguradoras())
			{
				InformacoesSeguradoraMdfe newSeguradora = new InformacoesSeguradoraMdfe();
				
				newSeguradora.setSeguroMdfe(newSeguro);
				newSeguradora.setSeguradora(seguradora.getSeguradora());
				
				newSeguro.getSeguradoras().add(newSeguradora);
			}
			
			newManifesto.getSeguros().add(newSeguro);
		}

//		DOCUMENTOS FISCAIS
		
		DocumentosFiscais newDocumentosFiscais = new DocumentosFiscais();
		
		// The fiscal document tree is rebuilt level by level (unloading municipality, document,
		// transport unit with its seals, load unit with its seals), and every new child is linked
		// to its new parent before it is added.
		newDocumentosFiscais.setManifesto(newManifesto);
		
		newManifesto.setDocumentosFiscais( newDocumentosFiscais);
		
		ArrayList<MunicipioDescarregamento> municipiosDescarregamento = Lists.newArrayList();
		newManifesto.getDocumentosFiscais().setMunicipioDescarregamento(municipiosDescarregamento);
		for(MunicipioDescarregamento oldMunicipioDescarregamento : oldManifesto.getDocumentosFiscais().getMunicipioDescarregamento())
		{
			MunicipioDescarregamento newMuniDesc = new MunicipioDescarregamento();
			newMuniDesc.setDocumentosFiscais(newDocumentosFiscais);
			
			newMuniDesc.setMunicipio( oldMunicipioDescarregamento.getMunicipio() );
			ArrayList<DocumentoFiscalManifesto> docsManifesto = Lists.newArrayList(); 
			newMuniDesc.setDocumentoFiscalManifesto( docsManifesto );
			// Access key, second barcode and document type are copied as they are, so the copy
			// lists the same documents.
			for(DocumentoFiscalManifesto oldDocumentoFiscalManifesto : oldMunicipioDescarregamento.getDocumentoFiscalManifesto()) {
				DocumentoFiscalManifesto newDocumentoFiscalManifesto = new DocumentoFiscalManifesto();
				
				newDocumentoFiscalManifesto.setChaveAcesso( oldDocumentoFiscalManifesto.getChaveAcesso() );
				newDocumentoFiscalManifesto.setMunicipioDescarregamento( newMuniDesc );
				newDocumentoFiscalManifesto.setSegundoCodigoBarra( oldDocumentoFiscalManifesto.getSegundoCodigoBarra() );
				newDocumentoFiscalManifesto.setTipoDocumento( oldDocumentoFiscalManifesto.getTipoDocumento() );
				
				ArrayList<UnidadeTransporte> unidadesTransportes = Lists.newArrayList();
				newDocumentoFiscalManifesto.setUnidadeTransporte( unidadesTransportes );
				for(UnidadeTransporte oldUnidadeTransporte : oldDocumentoFiscalManifesto.getUnidadeTransporte()) {
					UnidadeTransporte newUnidadeTransporte = new UnidadeTransporte();
					
					newUnidadeTransporte.setDocumentoFiscalManifesto( newDocumentoFiscalManifesto );
					newUnidadeTransporte.setIdentificacaoUnidadeTransporte( oldUnidadeTransporte.getIdentificacaoUnidadeTransporte() );
					
					ArrayList<LacresUnidadeTransporte> lacresUnTrans = Lists.newArrayList();
					newUnidadeTransporte.setLacresUnidadeTransporte(lacresUnTrans);
					for(LacresUnidadeTransporte oldLacresUnidadeTransporte : oldUnidadeTransporte.getLacresUnidadeTransporte()) {
						LacresUnidadeTransporte newLacresUnidadeTransporte = new LacresUnidadeTransporte();
						
						newLacresUnidadeTransporte.setNumeroLacre( oldLacresUnidadeTransporte.getNumeroLacre() );
						newLacresUnidadeTransporte.setUnidadeTransporte( newUnidadeTransporte );
						
						newLacresUnidadeTransporte.setNumeroLacre( oldLacresUnidadeTransporte.getNumeroLacre() );
						newUnidadeTransporte.getLacresUnidadeTransporte().add(newLacresUnidadeTransporte);
					}
					
					newUnidadeTransporte.setQuantidadeRateada( oldUnidadeTransporte.getQuantidadeRateada() );
					newUnidadeTransporte.setTipoUnidadeTransporte( oldUnidadeTransporte.getTipoUnidadeTransporte() );
					
					ArrayList<UnidadeCarga> unidadesCarga = Lists.newArrayList();
					newUnidadeTransporte.setUnidadeCarga( unidadesCarga );
					// Load units keep identification, shared quantity and type, and point to the
					// new transport unit.
					for(UnidadeCarga oldUnidadeCarga : oldUnidadeTransporte.getUnidadeCarga()) {
						UnidadeCarga newUnidadeCarga = new UnidadeCarga();
						
						newUnidadeCarga.setIdentificacaoCarga( oldUnidadeCarga.getIdentificacaoCarga() );
						
						ArrayList<LacresUnidadeCarga> lacresUnidadeCarga = Lists.newArrayList();
						newUnidadeCarga.setLacreUnidadeCarga( lacresUnidadeCarga );
						for(LacresUnidadeCarga oldLacreUnidadeCarga : oldUnidadeCarga.getLacreUnidadeCarga()) {
							LacresUnidadeCarga newLacresUnidadeCarga = new LacresUnidadeCarga();
							
							newLacresUnidadeCarga.setNumeroLacre( oldLacreUnidadeCarga.getNumeroLacre() );
							newLacresUnidadeCarga.setUnidadeCarga( newUnidadeCarga );
							
							newUnidadeCarga.getLacreUnidadeCarga().add(newLacresUnidadeCarga);
							
						}
						
						newUnidadeCarga.setQuantidadeRateada( oldUnidadeCarga.getQuantidadeRateada() );
						newUnidadeCarga.setTipoUnidadeCarga( oldUnidadeCarga.getTipoUnidadeCarga() );
						newUnidadeCarga.setUnidadeTransporte( newUnidadeTransporte );
						
						newUnidadeTransporte.getUnidadeCarga().add(newUnidadeCarga);
					}
					
					newDocumentoFiscalManifesto.getUnidadeTransporte().add(newUnidadeTransporte);
				}
				
				newMuniDesc.getDocumentoFiscalManifesto().add(newDocumentoFiscalManifesto);
			}
			
			newManifesto.getDocumentosFiscais().getMunicipioDescarregamento().add(newMuniDesc);
			newManifesto.getDocumentosFiscais().setManifesto(newManifesto);
		}
		
//		FIM DOCUMENTOS FISCAIS

		newManifesto.setEmitente(EmpresaHelper.getEmpresaLogada().getCliFor());
		// The emitter was just replaced by the logged-in company's partner, overriding the value
		// copied earlier; the document counts below are copied, not recounted from the rebuilt
		// tree.
		newManifesto.setIdentificacaoProcessoEmissao(oldManifesto.getIdentificacaoProcessoEmissao());
		newManifesto.setModalidadeTransporte(oldManifesto.getModalidadeTransporte());
		newManifesto.setModelo(oldManifesto.getModelo());
		newManifesto.setInformacaoAdicionalFisco(oldManifesto.getInformacaoAdicionalFisco());
		newManifesto.setInformacaoComplementarContribuinte(oldManifesto.getInformacaoComplementarContribuinte());
		newManifesto.setQuantidadeCTe(oldManifesto.getQuantidadeCTe());
		newManifesto.setQuantidadeMDFe(oldManifesto.getQuantidadeMDFe());
		newManifesto.setQuantidadeNFe(oldManifesto.getQuantidadeNFe());
		newManifesto.setUnidadeMedida(oldManifesto.getUnidadeMedida());
		newManifesto.setQuantidadeCarga(oldManifesto.getQuantidadeCarga());
		newManifesto.setValorCarga(oldManifesto.getValorCarga());
		newManifesto.setTipoEmissao(oldManifesto.getTipoEmissao());
		// Uses the current processing version, not the original's.
		newManifesto.setVersaoProcessamento(VersaoHelper.getVersaoForXML());
		
		
		return newManifesto;
	}
	
	/**
	 * Writes the XML of the given manifests into subfolders of a directory the user picks. An
	 * empty list or a cancelled dialog ends the method with nothing written and no message.
	 */
	public void exportarXmlsManifesto(List<Manifesto> manifestos)
	{
		if(manifestos == null || manifestos.isEmpty())
			return;
		
		DirectoryDialog dlg = new DirectoryDialog(ShellHelper.getActiveShell());
		dlg.setMessage("Selecione um diretório.");
		String caminho = dlg.open();
		
		if(caminho == null || caminho.isEmpty())
			return;
		
		Integer cont = 0;
		String xml = null;
		
		try
		{
			for(Manifesto mdfe : manifestos)
			{
				// Only manifests with stored XML and a return code are exported and counted; the
				// rest are skipped without notice.
				if(StringUtils.isNotBlank(mdfe.getConteudoXml()) && StringUtils.isNotEmpty(mdfe.getCodigoRetorno()))
				{
					String pasta;
					xml = null;
					
					// Folder and content follow the return code: cancelled and closed manifests
					// use their event return XML, authorised ones go to "Autorizados", anything
					// else to "Outros".
					if(CodigoRetornoHelper.isCancelado(mdfe.getCodigoRetorno()))
					{
						pasta = "Cancelados";
						xml = mdfe.getRetornoCancelamentoMDFe();
					}
					else if(CodigoRetornoHelper.isManifestoEncerrado(mdfe.getCodigoRetorno()))
					{
						pasta = "Encerrados";
						xml = mdfe.getRetornoEncerramentoMDFe();
					}
					else if(CodigoRetornoHelper.isAutorizado(mdfe.getCodigoRetorno()))
					{
						pasta = "Autorizados";
					}
					else
						pasta = "Outros";

					// When the event XML is missing, the manifest XML is written instead.
					if(xml == null)
						xml = mdfe.getConteudoXml();
					
					File file = new File(caminho + File.separator + pasta);
					
					// A folder that cannot be created is only logged; the write below then fails,
					// and the catch ends the whole export.
					if(!file.exists())
						if(!file.mkdirs())
							log.error("Não foi possível criar o diretório " + file);
					
					// Example: a cancelled manifest with key K is written to
					// "Cancelados/K-env-can.xml"; an authorised one to "Autorizados/K-mdfe.xml".
					String pathname = file.getPath() + File.separator + mdfe.getNumeroChaveAcesso();
					
					if(CodigoRetornoHelper.isCancelado(mdfe.getCodigoRetorno()))
						pathname += "-env-can.xml";
					else if(CodigoRetornoHelper.isManifestoEncerrado(mdfe.getCodigoRetorno()))
						pathname += "-env-enc.xml";
					else
						pathname += "-mdfe.xml";
					
					file = new File(pathname);
					FileHelper.writeInFile(file, xml);
					
					// With a protocol, the processed XML is also written as K-mdfe.xml in the same
					// folder; for authorised and other manifests that is the path just written, so
					// the processed version replaces it.
					if(mdfe.getProtocoloMDFe() != null)
					{
						file = new File(caminho + File.separator + pasta);
						
						if(!file.exists())
							if(!file.mkdirs())
								log.error("Não foi possível criar o diretório " + file);
						
						xml = mdfe.getXmlProcMDFe();
						pathname = file.getPath() + File.separator + mdfe.getNumeroChaveAcesso();
						pathname += "-mdfe.xml";
											
						file = new File(pathname);
						FileHelper.writeInFile(file, xml);
					}
					
					// Counts manifests, so one manifest that produced two files adds one.
					cont++;
				}
			}
			
			MessageHelper.openInformation(cont + " arquivo(s) exportados com sucesso para o diretório selecionado.");
		}
		catch (Exception ex)
		{
			log.error("Ocorreu um erro ao exportar XML de MDF-e", ex);
			MessageHelper.openErrorStatus("Ocorreu um erro ao exportar XML de MDF-e", ex.getMessage(), ExceptionHelper.getStackTrace(ex));
		}
	}
	/**
	 * Adiciona o CIOT - Contrato de transporte de carga na viagem feito pela ANTT
	 * @param ciot
	 * @param cpfCnpj - Cpf ou Cnpj do transportador
	 * @return Status
	 */
	public IStatus adicionarCiot(String ciot,String cpfCnpj) {
		// Validates the new CIOT entry and then its CPF/CNPJ, and adds it to the current
		// manifest's road modal only when both pass. A validation error opens a dialog; an invalid
		// document only returns CANCEL_STATUS from here.
		try
		{
			InformacoesCiotMdfe infoCiot = new InformacoesCiotMdfe();
			infoCiot.setModalRodoviarioMDFe( manifesto.getModalRodoviario() );
			infoCiot.setCpfCnpj( cpfCnpj );
			infoCiot.setCiot( ciot );
			validar(infoCiot);
			if(!ValidatorHelper.isCpfCnpjValido( infoCiot.getCpfCnpj()))
				return Status.CANCEL_STATUS;
			
			manifesto.getModalRodoviario().addCiot(infoCiot);
		} catch (ValidationException e) {
			showValidationDialog( e.getMessage() );
			return Status.CANCEL_STATUS;
		}
		
		return Status.OK_STATUS;
	}
	/**
	 * Adiciona um contratante do frete
	 * @param cpfCnpj
	 * @param nome
	 * @return Status.Ok_status
	 */
	public IStatus adicionarContratante(String cpfCnpj, String nome){
		// The document is checked before anything is built; an invalid one returns CANCEL_STATUS
		// and nothing is added.
		if(!ValidatorHelper.isCpfCnpjValido(cpfCnpj))
			return Status.CANCEL_STATUS;
		
		
		InformacoesContratanteMdfe contratante = new InformacoesContratanteMdfe();
		contratante.setModalRodoviarioMDFe(manifesto.getModalRodoviario());
		contratante.setCpfCnpj(cpfCnpj);
		// A blank name is not set, so the field keeps its default value.
		if(StringUtils.isNotBlank(nome))
			contratante.setNome( nome );
		manifesto.getModalRodoviario().addContratante(contratante);
		return Status.OK_STATUS;
	}
	/**
	 * Gera o Damdfe de determinado manifesto (MDF-e)
	 * @param manifesto
	 */
	public static void gerarDamdfe(List<Manifesto> manifesto)
	{
		try
		{
			for(Manifesto mdfe : manifesto){
				new ManifestoEletronicoCommand(mdfe).execute(null);
			}
		} catch (Exception e) {
			log.error("Ocorreu um erro interno e não foi possível gerar o DAMDFE", e);
			MessageHelper.openErrorStatus("Ocorreu um erro interno e não foi possível gerar o DAMDFE", e.getMessage(), ExceptionHelper.getStackTrace(e));
		}
	}
	
	/**
	 * Sets environment, emission type and zipping of the XML on the configuration object returned
	 * by the web-service manager singleton, then returns it.
	 */
	public static MDFeWebServiceManager.MDFeConfig getConfiguracoesMDFe(Manifesto manifesto)
	{
		MDFeWebServiceManager.MDFeConfig configuracoesMDFe = MDFeWebServiceManager.getInstance().getConfiguracoes();
		configuracoesMDFe.setAmbiente(manifesto.getAmbiente());
		configuracoesMDFe.setZiparXml(true);
		configuracoesMDFe.setTipoEmissao(manifesto.getTipoEmissao());
		return configuracoesMDFe;
	}
	
	/**
	 * Marshals a situation query built from the access key and environment. JAXB_FRAGMENT leaves
	 * out the XML declaration, so the string holds only the query element; a JAXBContext is
	 * created on every call.
	 */
	private static String getXMLConsultaSituacao(Manifesto manifesto) throws JAXBException
	{
		ObjectFactory objFactory = new ObjectFactory();
		TConsSitMDFe consulta = ConstrutorMdfe.getTConsSitMDFe(manifesto.getNumeroChaveAcesso(), manifesto.getAmbiente());
		JAXBContext context = JAXBContext.newInstance(TConsSitMDFe.class);
		StringWriter writer = new StringWriter();
		Marshaller marshaller = context.createMarshaller();
		marshaller.setProperty(Marshaller.JAXB_FRAGMENT, Boolean.TRUE);
		marshaller.marshal(objFactory.createTConsSitMDFe(consulta), writer);
		return writer.toString();
	}
	/**
	 * Atualiza a serie e o numero do manifesto
	 */
	public void atualizarSerieNumeroMdf(){
		// Each value is the larger of the repository value and the preference value; a tie uses
		// the preference. Example: next number 120 and starting number 100 give 120; next number 1
		// and starting number 500 give 500. The series follows the same rule.
		Long numeroMdf = findProximoNumeroManifesto();
		Integer serieMdf = findUltimaSerieMdf();
		//Verificando se o numero do ultimo mdf da empresa eh maior que o da preferencia
		//Caso seja, retorna esse numero mdf
		//Caso contrario retorna o numero inicial do mdf da preferencia
		if(numeroMdf > PreferenciaHelper.getPreferenciaEmpresaLogada().getNumInicialMdf())
			getManifesto().setNumero(numeroMdf);
		else
			getManifesto().setNumero(PreferenciaHelper.getPreferenciaEmpresaLogada().getNumInicialMdf());
		//Verificando se a serie do ultimo mdf da empresa eh maior que o da preferencia
		//Caso seja retorna a serie do mdf
		//Caso contrario retorna a serie inicial do mdf da preferencia
		if(serieMdf > PreferenciaHelper.getPreferenciaEmpresaLogada().getSerieMdf())
			getManifesto().setSerie(serieMdf);
		else
			getManifesto().setSerie(PreferenciaHelper.getPreferenciaEmpresaLogada().getSerieMdf());
	}
	
	/**
	 * Envio o XML do MDF-e por Email 
	 */
	public void enviarXmlEmail(final Manifesto manifesto)
	{
		Preferencia preferencias = PreferenciaHelper.getPreferenciaEmpresaLogada();
		List<File> mdfes = Lists.newArrayList();
		List<Manifesto> manifestoList = Lists.newArrayList();
		manifestoList.add(manifesto);
		// Address, user and password must all be present and non-empty; otherwise nothing is
		// exported and no job runs.
		if((preferencias.getEnderecoEmail() == null) || (preferencias.getUsuarioEmail() == null) || (preferencias.getSenhaEmail() == null) ||
				(preferencias.getEnderecoEmail().isEmpty()) || (preferencias.getUsuarioEmail().isEmpty()) || (preferencias.getSenhaEmail().isEmpty()))
		{
			NotifierHelper.notifyWarn("Atenção!", "Não existe parâmetros para enviar e-mail automatico nas preferências do usuário.");
			return;		
		}

		final ManifestoEletronicoCommand command = new ManifestoEletronicoCommand(manifesto);
		// The report file is exported before resetarValores and is captured by the job as the only
		// attachment.
		mdfes.add(command.exportarRelatorioParaArquivo(manifesto));
		command.resetarValores();
		// Recipient selection happens here, on the calling thread, so the job itself opens no
		// dialog.
		final List<String> listaEmails = getListaEmail();

		Job job = new Job("Enviando email...")
		{
			
			protected void canceling() 
			{
				throw new OperationCanceledException("Operação cancelada");
			}

			@Override
			protected IStatus run(IProgressMonitor monitor)
			{
				monitor.beginTask("Processando dados...", IProgressMonitor.UNKNOWN);
				
				try
				{
					// Without recipients the job ends with CANCEL_STATUS, so neither a success
					// notification nor an error is shown.
					if(listaEmails == null || listaEmails.isEmpty()){
						return Status.CANCEL_STATUS;
					}
					// Any result other than OK_STATUS becomes an error status.
					if(EmailHelper.enviarEmailXmlMDFe(manifesto, preferencias, mdfes, listaEmails) != Status.OK_STATUS)
						return MessageHelper.createErrorStatus("Nenhum dos emails funcionou.");
				}
				catch (MessagingException e)
				{
					log.error("Não foi possível enviar o email!\nMotivo: Foram encontrados problemas no provedor do email. Verifique as preferências cadastradas!", e);
					return MessageHelper.createExceptionStatus("Não foi possível enviar o email!\nMotivo: Foram encontrados problemas no provedor do email. Verifique as preferências cadastradas!", e);
				} catch (PreferenciasInvalidasException e) {
					log.error("Não foi possível enviar o email!\nMotivo: As preferências do e-mail são inválidas. Certifique-as", e);
					return MessageHelper.createExceptionStatus("Não foi possível enviar o email!\nMotivo: As preferências do e-mail são inválidas. Certifique-as", e);
				} catch (NullDestinatarioException e) {
					log.error("Não foi possível enviar o email!\nMotivo: O destinatário do email não foi informado!", e);
					return MessageHelper.createExceptionStatus("Não foi possível enviar o email!\nMotivo: O destinatário do email não foi informado!", e);
				} catch (NullAnexoException e) {
					log.error("Não foi possível enviar o email!\nMotivo: Não foi adicionado o anexo (xml) ao email", e);
					return MessageHelper.createExceptionStatus("Não foi possível enviar o email!\nMotivo: Não foi adicionado o anexo (xml) ao email", e);
				} catch (CodigoRetornoInvalidoException e) {
					log.error("Não foi possível enviar o email!\nMotivo: O código de retorno do conhecimento de transporte é inválido", e);
					return MessageHelper.createExceptionStatus("Não foi possível enviar o email!\nMotivo: \nO código de retorno do conhecimento de transporte é inválido", e);
				} catch (OperationCanceledException e) {
					log.error("Não foi possível enviar o email!\nMotivo: Erro ao cancelar operação", e);
					return MessageHelper.createExceptionStatus("Não foi possível enviar o email!\nMotivo: Erro ao cancelar operação", e);
				
				} catch (GeneralSecurityException e) 
				{
					log.error("Não foi possível enviar o email!\nMotivo: Falha na segurança do envio do e-mail");
					return MessageHelper.createExceptionStatus("Não foi possível enviar o email!\nMotivo: Falha na segurança do envio do e-mail", e);
				}
				finally
				{
					// Closes the progress task on every path out of the try block.
					monitor.done();
				}
				
				return Status.OK_STATUS;
			}
			
		};
		
		job.addJobChangeListener(new JobChangeAdapter()
		{
			public void done(IJobChangeEvent event) 
			{
				// The notification is posted to the UI thread only for an exact OK_STATUS result.
				if(event.getResult().equals(Status.OK_STATUS))
				{
					Display.getDefault().asyncExec(new Runnable()
					{
						
						@Override
						public void run() 
						{
							NotifierHelper.notifySuccess("E-mail enviado com sucesso","E-mail com o XML do Manifesto eletronico foi enviado com sucesso!!  ");		
						}
					});
				}
			}
		});

		job.setUser(true);
		job.schedule();
	}

	/**
	 * Never returns null: a null selection gives an empty list, and otherwise the selected
	 * addresses are copied into a new list.
	 */
	public List<String> getListaEmail() {
		List<String> listaEmails = new ArrayList<>();
		List<String> listaEmailsSelecionados = EmailHelper.selecionarEmail(null);

		if(listaEmailsSelecionados == null){
			return listaEmails;
		}else{
			listaEmails.addAll(listaEmailsSelecionados);
			return listaEmails;
		}
	}
	
	/**
	 * Counts both authorised and closed manifests as authorised; null gives false.
	 */
	public boolean isManifestoAutorizado(Manifesto manifesto){
		if(manifesto == null)
			return false;
		else if(CodigoRetornoHelper.isAutorizado(manifesto.getCodigoRetorno()) || CodigoRetornoHelper.isManifestoEncerrado(manifesto.getCodigoRetorno())){
			return true;
		}
		return false;
	}
	
}
