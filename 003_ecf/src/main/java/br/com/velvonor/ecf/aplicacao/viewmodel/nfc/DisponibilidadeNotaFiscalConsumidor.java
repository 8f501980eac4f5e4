/*
 * Checks whether the NFC-e web service is operating and, if it is not, offers to switch the
 * logged-in company's NFC-e mode to contingency. `consultarDisponibilidadeWithoutJob` works
 * synchronously with the environment given to the constructor: it validates the company setup,
 * builds the emitter through the `Bootstrap` factory, queries it and maps the outcome to an
 * `IStatus`. `consultarDisponibilidadeWebService` runs a background job with the environment from
 * preferences instead. On the display thread it calls `entrarEmContingenciaOffline` when the
 * service is down and the current mode is "normal".
 */
package br.com.velvonor.ecf.aplicacao.viewmodel.nfc;

import br.com.velvonor.ecf.Bootstrap;
import br.com.velvonor.ecf.aplicacao.helpers.CodigoRetornoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.VersaoHelper;
import br.com.velvonor.ecf.aplicacao.services.PreferenciaService;
import br.com.velvonor.ecf.dominio.modelo.preferencia.Preferencia;
import br.com.velvonor.ecf.telas.dialogs.JustificativaContingenciaDialog;
import br.com.velvonor.ecf.telas.jobs.ISchedulingRuleHelper;
import br.com.velvonor.ecf.telas.jobs.nfce.DisponibilidadeWsNfceJob;
import br.com.velvonor.emissordoc.aplicacao.enuns.AmbienteEnum;
import br.com.velvonor.emissordoc.aplicacao.exceptions.AmbienteDocumentoFiscalException;
import br.com.velvonor.emissordoc.aplicacao.exceptions.CertificadoInvalidoException;
import br.com.velvonor.emissordoc.aplicacao.exceptions.NoCertificateException;
import br.com.velvonor.emissordoc.aplicacao.exceptions.NullRegimeTributarioEmpresaException;
import br.com.velvonor.emissordoc.aplicacao.interfaces.conexao.AplicativoExecutavelNFCe;
import br.com.velvonor.emissordoc.aplicacao.interfaces.conexao.ConstrutorAplicativoNFCe;
import br.com.velvonor.emissordoc.aplicacao.interfaces.retorno.IRetornoDisponibilidadeWebservice;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Date;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Display;

public class DisponibilidadeNotaFiscalConsumidor {

	private Logger log = Logger.getLogger(this.getClass());
	/**
	 * Read only by `consultarDisponibilidadeWithoutJob`; the job path takes its environment from
	 * `PreferenciaHelper.getAmbienteNfc()`.
	 */
	private AmbienteEnum ambiente;

	public DisponibilidadeNotaFiscalConsumidor(AmbienteEnum ambiente) {
		this.ambiente = ambiente;
	}

	/**
	 * Returns one of three things: `OK_STATUS` when the service is operating, `CANCEL_STATUS` for
	 * any other return code, or an exception status built by `MessageHelper` when setup or the
	 * query fails.
	 */
	public IStatus consultarDisponibilidadeWithoutJob() {
		try {
			// The builder is created before the checks, so a failure here falls to the generic
			// catch rather than the configuration catches.
			ConstrutorAplicativoNFCe construtorAplicativo = Bootstrap.getEmissorDocumentosFiscaisBuilderFactoryInterface().criarConstrutorAplicativoNFCe();
			// A missing environment or tax regime leads to the configuration error status; a
			// missing certificate leads to the certificate error status.
			if (ambiente == null) {
				throw new AmbienteDocumentoFiscalException();
			} else if (EmpresaHelper.getCertificadoEmpresaLogada() == null) {
				throw new CertificadoInvalidoException("Certificado não encontrado no sistema, verifique seu cadastro!");
			} else if (EmpresaHelper.getRegimeEmpresa() == null) {
				throw new NullRegimeTributarioEmpresaException();
			}
			log.info(String.format("%n [Iniciando configuração com o Plug-in Emissor Documento Fiscal NFC-e] %n"));
			// The emitter is configured with the company's certificate, tax regime, NFC-e emission
			// type, app version, state and its flag for not sending IPI.
			construtorAplicativo.setConfiguracoes(ambiente, EmpresaHelper.getCertificadoEmpresaLogada(), EmpresaHelper.getRegimeEmpresa(),
                    PreferenciaHelper.getTipoEmissaoNFCe(), VersaoHelper.getVersao(), EmpresaHelper.getEstadoEmpresaLogada(), EmpresaHelper.getParametrosEmpresaLogada().getNaoEnviarIpi(), null);

			AplicativoExecutavelNFCe aplicativoEmissor = construtorAplicativo.construirAplicativo();

			log.info("Consultando a disponibilidade do webservice da NFC-e");

			IRetornoDisponibilidadeWebservice retornoDisponibilidade = aplicativoEmissor.consultarDisponibilidadeWebservice(ambiente);

			// Only a code classed as "in operation" counts as available. Every other code is
			// logged as a warning and gives `CANCEL_STATUS`, not an error status.
			if (CodigoRetornoHelper.isWebserviceServicoEmOperacao(retornoDisponibilidade.getCodigoRetorno())) {
				log.info(new StringBuilder("WebService da NFC-e em operação [").append(retornoDisponibilidade.getCodigoRetorno()).append(" - ")
						.append(retornoDisponibilidade.getMensagemRetorno()).append("]").toString());
				return Status.OK_STATUS;
			} else {
				log.warn(new StringBuilder("WebService da NFC-e paralisado!? [").append(retornoDisponibilidade.getCodigoRetorno()).append(" - ")
						.append(retornoDisponibilidade.getMensagemRetorno()).append("]").toString());
				return Status.CANCEL_STATUS;
			}
		} catch (AmbienteDocumentoFiscalException | NullRegimeTributarioEmpresaException e) {
			log.error("Erro ao configurar o aplicativo emissor. Erro interno na construção da comunicação com o aplicativo emissor", e);
			return MessageHelper.createExceptionStatus("Erro ao configurar a emissão do documento fiscal. Entre em contato com o suporte para solucionar o problema",
					e);
		} catch (IOException | GeneralSecurityException | CertificadoInvalidoException | NoCertificateException e) {
			log.error("Erro ao manipular o certificado digital", e);
			// Passes the underlying cause when there is one, so the message reflects the root
			// error.
			return MessageHelper.createExceptionStatus("Erro ao manipular o certificado digital. Verifique se foi cadastrado corretamente!",
					e.getCause() == null ? e : e.getCause());
		} catch (Exception e) {
			log.error("Erro ao emitir a NFC-e.", e);
			return MessageHelper.createExceptionStatus("Erro ao consultar a disponibilidade", e.getCause() == null ? e : e.getCause());
		}
	}

	/**
	 * Fire-and-forget: nothing is returned, and the result is handled in the listener on the
	 * display thread.
	 */
	public void consultarDisponibilidadeWebService() {
		final DisponibilidadeWsNfceJob job = new DisponibilidadeWsNfceJob("Verificando disponibilidade", PreferenciaHelper.getAmbienteNfc());

		job.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				Display.getDefault().asyncExec(() -> {
					// A failed or cancelled job ends silently here.
					if (!event.getResult().isOK()) {
						return;
					}

					// Prompts only when the service is not operating and the company is in
					// "normal" mode, so a company already in contingency is not asked again.
					if (!CodigoRetornoHelper.isWebserviceServicoEmOperacao(job.getRetornoDisponibilidade().getCodigoRetorno())
					        && PreferenciaHelper.getPreferenciaEmpresaLogada().getFormaNfce().equals("normal")) {
						entrarEmContingenciaOffline();
					}
				});
			}
		});
		// Uses the shared default rule from `ISchedulingRuleHelper`, so Eclipse schedules this job
		// under the same conflict rule as other jobs using it.
		job.setRule(ISchedulingRuleHelper.getDefaultRule());
		job.setUser(true);
		job.schedule();
	}

	/**
	 * Declining the question or cancelling the justification dialog leaves the preference
	 * unchanged. Confirming both sets the scan date to now, stores the justification, sets the
	 * mode to "contingencia" and saves.
	 */
	private void entrarEmContingenciaOffline() {
		if (MessageHelper.openQuestionYesNo(String.format("O serviço da receita está paralisado!%nDeseja entrar em modo de [%s]?",
		        PreferenciaHelper.getFormaEmissaoContingenciaNFCe())) != IDialogConstants.YES_ID) {
			return;
		}

		Preferencia preferencia = PreferenciaHelper.getPreferenciaEmpresaLogada();
		// The dialog receives the justification already stored in the preference.
		JustificativaContingenciaDialog justificativaContingenciaDialog = new JustificativaContingenciaDialog(preferencia.getJustificativaContingencia());
		if (justificativaContingenciaDialog.open() == Dialog.OK) {
			preferencia.setDataScan(new Date());
			preferencia.setJustificativaContingencia(justificativaContingenciaDialog.getJustificativa());
			preferencia.setFormaNfce("contingencia");
			new PreferenciaService().salvarPreferencia(preferencia);
		}
	}
}
