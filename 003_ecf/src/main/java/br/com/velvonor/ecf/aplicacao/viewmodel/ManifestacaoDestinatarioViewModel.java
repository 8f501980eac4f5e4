/*
 * Sends NF-e recipient manifestation events. The dialog entry points capture the inherited
 * manifestacaoDestinatario and hand it to transmitirManifestacaoDestinatario, which runs the send
 * in a background job. When the job succeeds, the UI thread checks the return codes and, for a
 * processed batch, stores them through processaRetornoEvento. emitirCienciaOperacao is a separate
 * static, synchronous path. It builds a ciência da operação event for an access key, configures
 * the NF-e emitter for production with the logged company's certificate and regime, sends the
 * event and only logs the outcome.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel;

import br.com.velvonor.ecf.Bootstrap;
import br.com.velvonor.ecf.api.VelvonorApi;
import br.com.velvonor.ecf.api.ReasonErrorTaskEnum;
import br.com.velvonor.ecf.aplicacao.helpers.CodigoRetornoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.VersaoHelper;
import br.com.velvonor.ecf.aplicacao.services.ManifestacaoDestinatarioService;
import br.com.velvonor.ecf.dominio.modelo.manifestacaodestinatario.ManifestacaoDestinatario;
import br.com.velvonor.ecf.telas.dialogs.ManifestacaoDestinatarioDialog;
import br.com.velvonor.ecf.telas.jobs.nfe.EmitirManifestacaoDestinatarioNfeJob;
import br.com.velvonor.emissordoc.aplicacao.enuns.AmbienteEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.TipoEmissaoEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.notafiscalconsumidor.TipoEventoEnum;
import br.com.velvonor.emissordoc.aplicacao.exceptions.CertificadoInvalidoException;
import br.com.velvonor.emissordoc.aplicacao.exceptions.EnvelopXmlException;
import br.com.velvonor.emissordoc.aplicacao.exceptions.InvokeWebserviceException;
import br.com.velvonor.emissordoc.aplicacao.exceptions.NullRegimeTributarioEmpresaException;
import br.com.velvonor.emissordoc.aplicacao.interfaces.IEstadoDocumentoFiscal;
import br.com.velvonor.emissordoc.aplicacao.interfaces.IPaisPessoaDocumentoFiscal;
import br.com.velvonor.emissordoc.aplicacao.interfaces.conexao.AplicativoExecutavelNFe;
import br.com.velvonor.emissordoc.aplicacao.interfaces.conexao.ConstrutorAplicativoNFe;
import br.com.velvonor.emissordoc.aplicacao.interfaces.retorno.IRetornoEvento;

import java.io.IOException;
import java.util.Date;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Display;

public class ManifestacaoDestinatarioViewModel extends ManifestacaoDestinatarioService {

	private static Logger log = Logger.getLogger(ManifestacaoDestinatarioViewModel.class);
	
	public void enviarManifestacaoDestinatario() {
		ManifestacaoDestinatarioDialog dialog = new ManifestacaoDestinatarioDialog();
		// Only OK sends anything; cancelling leaves the field as it was.
		if (dialog.open() == IDialogConstants.OK_ID) {
			manifestacaoDestinatario = dialog.getManifestacao();
			transmitirManifestacaoDestinatario();
		}
	}
	
	public void enviarManifestacaoDestinatario(String chaveAcesso, Date dataEmissao) {
		// Same flow, with the dialog prefilled from the given access key and emission date.
		ManifestacaoDestinatarioDialog dialog = new ManifestacaoDestinatarioDialog(chaveAcesso, dataEmissao);
		if (dialog.open() == IDialogConstants.OK_ID) {
			manifestacaoDestinatario = dialog.getManifestacao();
			transmitirManifestacaoDestinatario();
		}
	}
	
	public void transmitirManifestacaoDestinatario() {
		try {
			// With nothing captured, it returns silently with no message.
			if(manifestacaoDestinatario == null) {
				return;
			}
			
			EmitirManifestacaoDestinatarioNfeJob job = new EmitirManifestacaoDestinatarioNfeJob
					("Emitir manifestação do destinatário", manifestacaoDestinatario); 
			job.addJobChangeListener(new JobChangeAdapter() {
				public void done(IJobChangeEvent event) {
					// A job that ends without OK skips all processing here, so nothing is saved
					// and no dialog is shown.
					if (!event.getResult().isOK()) {
						return;
					}
					// done runs off the UI thread. SWT dialogs and notifications must run on the
					// display thread, so the work is posted there with asyncExec.
					Display.getDefault().asyncExec(() -> {
						IRetornoEvento retorno = job.getRetornoRecepcao();
						// There are two levels of checks. If the batch code says the batch was
						// processed, the return data is saved whatever the event code is, and the
						// event code then chooses a success notification or a warning. If the
						// batch was not processed, nothing is saved, an error dialog shows the
						// batch code, and an error task is sent.
						if (CodigoRetornoHelper.isLoteEventoProcessado(retorno.getCodigoRetornoLote())) {
							processaRetornoEvento(retorno);
	
							if (CodigoRetornoHelper.isEventoRegistrado(retorno.getCodigoRetorno())) {
								log.debug("Retorno da manifestação da NF-e [" + manifestacaoDestinatario.getChaveAcesso() + "]: "
										+ retorno);
								
								NotifierHelper.notifySuccess("Manifestado com sucesso", "A manifestação foi enviada e salva com sucesso.");
							} else {
								MessageHelper.openMultiStatus(IStatus.WARNING, "Manifestação de NF-e", "Manifestação emitida com sucesso; mas não vinculada a NF-e pelo motivo detalhado abaixo.", 
										"Resposta do Lote: " + retorno.getCodigoRetornoLote() + " - " + retorno.getMensagemRetornoLote(), 
										"Motivo da rejeição: " + retorno.getCodigoRetorno() + " - " + retorno.getMensagemRetorno());
							}
						}else {
							MessageHelper.openErrorMultiStatus(
									"Erro ao emitir manifestação do destinatário da NF-e.", 
									"Código da resposta: " + retorno.getCodigoRetornoLote(),
									"Mensagem da reposta: " + retorno.getMensagemRetornoLote());
							
							// Reports the failure through VelvonorApi with the logged company and
							// a generated stack trace.
							VelvonorApi velvonorApi = new VelvonorApi();

							velvonorApi.sendErrorTask(EmpresaHelper.getEmpresaLogada(), "Erro processar os dados após o cancelamento do cupom fiscal.", ExceptionHelper.getStackTrace(new Exception("Erro processar os dados após o cancelamento do cupom fiscal.")), ReasonErrorTaskEnum.ERRO);
						}
					});
				}
			});
			// A user job, so the Eclipse platform shows its progress to the user.
			job.setUser(true);
			job.schedule();
		} catch (Exception e) {
			log.error("Ocorreu um erro ao salvar a manifestação do destinatário: " + e);
			
			MessageHelper.openErrorStatus("Ocorreu um erro ao salvar a manifestação do destinatário", e.toString());
		}
	}
	
	/**
	 * Copies the codes and the sent and received XML onto the current manifestation and persists
	 * it with the inherited salvar.
	 */
	private void processaRetornoEvento(IRetornoEvento retorno) {
		manifestacaoDestinatario.setCodigoRetorno(retorno.getCodigoRetorno());
		manifestacaoDestinatario.setMensagemRetorno(retorno.getMensagemRetorno());
		manifestacaoDestinatario.setXmlEnvio(retorno.getXmlEnvio());
		manifestacaoDestinatario.setXmlRetorno(retorno.getXmlRetorno());
		
		this.salvar();
	}
	
	/**
	 * Static and synchronous. monitor must be non-null. Every exception is logged and swallowed,
	 * so the caller cannot tell whether the event was sent.
	 */
	public static void emitirCienciaOperacao(String chaveAcesso, IProgressMonitor monitor) {
		try {
			monitor.subTask("Preparando os dados da manifestação de ciência da operação");
			log.info("Preparando os dados para enviar a manifestação de ciência da operação");
			
			ManifestacaoDestinatario manifestacao = new ManifestacaoDestinatario();
			manifestacao.setChaveAcesso(chaveAcesso);			
			manifestacao.setTipoEvento(TipoEventoEnum.CIENCIA_EMISSAO);
			// the author of the event, who must be the destinatário
			manifestacao.setCnpj(EmpresaHelper.getEmpresaLogada().getCnpj());
			
			log.info(String.format("%n [Iniciando configuração com o Plug-in Emissor Documento Fiscal NF-e] %n"));			
			ConstrutorAplicativoNFe construtorAplicativo = Bootstrap.getEmissorDocumentosFiscaisBuilderFactoryInterface().criarConstrutorAplicativoNFe();
			
			// These checks run after the builder is created but before configuration. A missing
			// certificate or regime throws and ends in the generic catch below.
			if(EmpresaHelper.getCertificadoEmpresaLogada() == null) {
				throw new CertificadoInvalidoException("Certificado não encontrado no sistema, verifique seu cadastro!");
			}
			if(EmpresaHelper.getRegimeEmpresa() == null) {
				throw new NullRegimeTributarioEmpresaException();
			}
			
			// An inline state object whose getSigla returns the constant "91" and whose pais and
			// codigoIbge are null; it is passed to setConfiguracoes.
			IEstadoDocumentoFiscal estadoFake = new IEstadoDocumentoFiscal() {
				@Override
				public String getSigla() {
					return "91";
				}
				
				@Override
				public IPaisPessoaDocumentoFiscal getPais() {
					return null;
				}
				
				@Override
				public Long getCodigoIbge() {
					return null;
				}
			};
			
			// The environment is fixed to PRODUCAO and emission to NORMAL, whatever environment
			// the rest of the system uses.
			construtorAplicativo.setConfiguracoes(AmbienteEnum.PRODUCAO,
					EmpresaHelper.getCertificadoEmpresaLogada(),
					EmpresaHelper.getRegimeEmpresa(),
					TipoEmissaoEnum.NORMAL,
					VersaoHelper.getVersao(),
					estadoFake,
					EmpresaHelper.getParametrosEmpresaLogada().getNaoEnviarIpi(),
					null);
			
			AplicativoExecutavelNFe aplicativo = construtorAplicativo.construirAplicativo();
			IRetornoEvento retorno = aplicativo.emitirManifestacaoDestinatario(manifestacao);
			
			// Only the returned XML is logged; the return codes are neither checked nor saved.
			log.info("Retorno da manifestação de ciência da operação: [" + retorno.getXmlRetorno() + "]");
		} catch (EnvelopXmlException e) {
			log.error("Erro ao envelopar o XML da manifestação de ciência da operação", e);
		} catch (InvokeWebserviceException e) {
			log.error("Erro ao invocar web service da SEFAZ", e);
		} catch (IOException e) {
			log.error("Erro ao buscar arquivo de configuração do certificado", e);
		} catch (Exception e) {
			log.error("Erro ao emitir a manifestação de ciência da operação da NF-e.", e);
		}
	}
}
