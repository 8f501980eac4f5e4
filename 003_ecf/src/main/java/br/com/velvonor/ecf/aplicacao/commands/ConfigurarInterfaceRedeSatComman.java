/*
 * Configures the network interface of a SAT device for providers other than ACBr Monitor;
 * setSatFiscal must be called first. The command reloads that SAT by id, lets the user edit its
 * network settings in a dialog, turns them into XML with the builder for the company's SAT
 * version, and sends the XML in a background ConfigurarRedeSatJob. When the job finishes, its
 * result is handled on the UI thread. The SAT is saved only when the returned code matches the
 * success code checked there; other codes are shown to the user, and no answer is reported as an
 * unresponsive device.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.cfe.ConstrutorCfeV007;
import br.com.velvonor.ecf.aplicacao.cfe.ConstrutorCfeV008;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.SatFiscalViewModel;
import br.com.velvonor.ecf.dominio.modelo.cfe.enums.ProvedorCfeSATEnum;
import br.com.velvonor.ecf.dominio.modelo.cfe.enums.VersaoSATEnum;
import br.com.velvonor.ecf.dominio.modelo.satfiscal.ConfiguracaoRedeSat;
import br.com.velvonor.ecf.dominio.modelo.satfiscal.SatFiscal;
import br.com.velvonor.ecf.telas.dialogs.ConfigurarInterfaceRedeSATDialog;
import br.com.velvonor.ecf.telas.jobs.ISchedulingRuleHelper;
import br.com.velvonor.ecf.telas.jobs.cfe.ConfigurarRedeSatJob;

import java.io.IOException;

import javax.xml.bind.JAXBException;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.swt.widgets.Display;
import org.xml.sax.SAXException;

/**
 * Command responsável por centralizar a lógica utilizada para configurar a
 * interface de rede do SAT
 */
public class ConfigurarInterfaceRedeSatComman extends VelvonorCommand {

	private Logger log = Logger.getLogger(ConfigurarInterfaceRedeSatComman.class);

	/**
	 * The target SAT is set through setSatFiscal before executeCommand, replaced by the reloaded
	 * copy, and read again when the job finishes.
	 */
	private SatFiscal satFiscal;

	@Override
	public void executeCommand() {

		if (satFiscal == null) {
			return; // Nenhum SAT foi informado
		}

		// With no company preference this condition is false, so the ACBr message in the else
		// branch is shown in that case too.
		if (PreferenciaHelper.getPreferenciaEmpresaLogada() != null && !PreferenciaHelper
				.getPreferenciaEmpresaLogada().getProvedorCfeSAT().equals(ProvedorCfeSATEnum.ACBR_MONITOR)) {

			// Recarregando o SAT fiscal para garantir que as informações que sejam salvas
			// estão atualizadas
			this.satFiscal = new SatFiscalViewModel().find(this.satFiscal.getId());

			// Lança a tela de configuração de rede apenas para os provedores diferentes do
			// ACBr Monitor
			if (this.satFiscal.getConfiguracaoRede() == null) {
				// A SAT with no saved network settings gets a new, empty ConfiguracaoRedeSat, so
				// the dialog always has an object to edit.
				satFiscal.setConfiguracaoRede(new ConfiguracaoRedeSat());
			}

			ConfiguracaoRedeSat configuracaoRedeSat = this.satFiscal.getConfiguracaoRede();

			ConfigurarInterfaceRedeSATDialog dialog = new ConfigurarInterfaceRedeSATDialog(configuracaoRedeSat);
			if (dialog.open() == ConfigurarInterfaceRedeSATDialog.OK) {

				String xmlConfig = null;
				try {

					xmlConfig = getXmlConfiguracaoSat(dialog.getConfiguracaoRedeSat());

				} catch (SAXException | IOException | ParserConfigurationException | JAXBException
						| TransformerException e) {
					NotifierHelper
							.notifyErro("Ocorreu um erro",
									"Não foi possível efetuar a configuração de rede do Equipamento SAT. Clique duas vezes para ver o erro",
									e);
					this.log.error("Ocorreu um erro ao montar o XML para configurar a interface de rede do SAT", e);
					return;
				}

				ConfigurarRedeSatJob jobConfigurar = new ConfigurarRedeSatJob(xmlConfig);

				jobConfigurar.addJobChangeListener(new JobChangeAdapter() {
					@Override
					public void done(IJobChangeEvent event) {

						// done runs on the job's thread. A failed job is only logged, and no
						// message reaches the user.
						if (!event.getResult().isOK()) {

							ConfigurarInterfaceRedeSatComman.this.log
									.error("Ocorreu um erro: " + event.getResult().getMessage());
							return;
						}

						// Notifications, dialogs and the save are moved onto the SWT UI thread,
						// since widgets may only be touched there.
						Display.getDefault().asyncExec(new Runnable() {

							@Override
							public void run() {

								if (jobConfigurar.getRetornoSAT() != null) {

									ConfigurarInterfaceRedeSatComman.this.log.info(
											"Retorno do SAT: " + jobConfigurar.getRetornoSAT().getCodigo() + " - "
													+ jobConfigurar.getRetornoSAT().getMensagem());

									if (jobConfigurar.getRetornoSAT().getCodigo().equals("12000")) {

										NotifierHelper.notifySuccess("Rede configurada",
												"Interface de Rede do SAT foi configurada com sucesso");
										// Saves whatever the satFiscal field holds at the moment
										// this runnable runs.
										new SatFiscalViewModel().salvar(satFiscal);

									} else {
										MessageHelper.openInformation(
												"Retorno do SAT: " + jobConfigurar.getRetornoSAT().getCodigo() + " - "
														+ jobConfigurar.getRetornoSAT().getMensagem());
									}

								} else {

									ConfigurarInterfaceRedeSatComman.this.log
											.error("Erro processar os dados do retorno após consultar o SAT.");

									NotifierHelper.notifyErro("S@T inoperante",
											"O Equipamento SAT não está respondendo. Verifique se está ligado!");

								}
							}
						});
					}

				});

				// Marks the job as user-initiated for the Eclipse progress UI and applies the
				// shared default rule, so the job does not run alongside other jobs that use that
				// rule.
				jobConfigurar.setUser(true);
				jobConfigurar.setRule(ISchedulingRuleHelper.getDefaultRule());
				jobConfigurar.schedule();

			}

		} else {

			MessageHelper.openError("Desculpa! Esta funcionalidade não está disponível para o ACBr Monitor.");

		}
	}

	private String getXmlConfiguracaoSat(ConfiguracaoRedeSat configuracao) throws SAXException, IOException,
			ParserConfigurationException, JAXBException, TransformerException {

		VersaoSATEnum versaoSat = PreferenciaHelper.getPreferenciaEmpresaLogada().getVersaoSat();
		// Versions 007 and 008 each have their own builder; any other version yields null XML.
		switch (versaoSat) {
		case VERSAO_007:
			return new ConstrutorCfeV007().getConfiguracaoRede(configuracao);
		case VERSAO_008:
			return new ConstrutorCfeV008().getConfiguracaoRede(configuracao);

		default:
			return null;
		}

	}

	public void setSatFiscal(SatFiscal satFiscal) {
		this.satFiscal = satFiscal;
	}
}
