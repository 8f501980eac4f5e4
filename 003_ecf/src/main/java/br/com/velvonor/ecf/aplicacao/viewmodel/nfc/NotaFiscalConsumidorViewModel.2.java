package br.com.velvonor.ecf.aplicacao.viewmodel.nfc;

import br.com.velvonor.ecf.api.DominioApi;
import br.com.velvonor.ecf.api.EnviarXmlApiJob;
import br.com.velvonor.ecf.api.SiegApi;
import br.com.velvonor.ecf.aplicacao.commands.relatorios.NotaFiscalConsumidorDanfeCommand;
import br.com.velvonor.ecf.aplicacao.exceptions.CodigoRetornoInvalidoException;
import br.com.velvonor.ecf.aplicacao.exceptions.NullAnexoException;
import br.com.velvonor.ecf.aplicacao.exceptions.NullDestinatarioException;
import br.com.velvonor.ecf.aplicacao.exceptions.NullNotaFiscalException;
import br.com.velvonor.ecf.aplicacao.exceptions.PreferenciasInvalidasException;
import br.com.velvonor.ecf.aplicacao.helpers.CodigoRetornoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmailHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ParametroImpressaoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.services.BoletoGeradoService;
import br.com.velvonor.ecf.aplicacao.services.NotaFiscalConsumidorService;
import br.com.velvonor.ecf.dominio.modelo.boleto.BoletoGerado;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.FormaPagamentoNFC;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.NotaFiscalConsumidor;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;
import br.com.velvonor.ecf.dominio.modelo.preferencia.TipoImpressoraEnum;
import br.com.velvonor.ecf.telas.jobs.ISchedulingRuleHelper;

import com.google.common.collect.Lists;

import java.io.File;
import java.security.GeneralSecurityException;
import java.util.List;

import javax.mail.MessagingException;
import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.swt.widgets.Display;
import org.eclipse.wb.swt.ResourceManager;

public class NotaFiscalConsumidorViewModel extends NotaFiscalConsumidorService{

	private Logger log = Logger.getLogger(this.getClass());
	private TipoImpressoraEnum tipoImpressora;

	public void enviarXmlApiSieg(NotaFiscalConsumidor notaConsumidor, boolean mostrarNotificacaoSucesso) {

		if(notaConsumidor == null){
			return;
		}

		// The note is reloaded by id so that the XML and return code reflect the persisted state,
		// not the caller's possibly stale copy.
		notaConsumidor = findNotaFiscal(notaConsumidor.getId());

		String xml = notaConsumidor.getConteudoXml();

		// The XML is chosen by return code. Unauthorized notes send the raw content. Authorized
		// notes send the procNFe. Processed, registered or cancelled events send the procCancNFe
		// instead. That last check runs second, so it wins when both apply.
		if(CodigoRetornoHelper.isAutorizado(notaConsumidor.getCodigoRetorno())){
			xml = notaConsumidor.getXmlProcNFe();
		}

		if(CodigoRetornoHelper.isEventoProcessadoOrRegistrado(notaConsumidor.getCodigoRetorno()) || CodigoRetornoHelper.isCancelado(notaConsumidor.getCodigoRetorno())){
			xml = notaConsumidor.getXmlProcCancNFe();
		}

		final String xmlEnvio = xml;

		Job jobEnviarXmlApi = new Job("Enviando XML para API SIEG") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				monitor.beginTask("Enviando o XML da NFC-e para a API da SIEG.", IProgressMonitor.UNKNOWN);
				monitor.subTask("Aguarde o envio do XML\nObs: Pode levar alguns segundos (depende da velocidade da internet)");

				SiegApi siegApi = new SiegApi();

				return siegApi.enviarXmlApiSieg(xmlEnvio);
			}
		};

		jobEnviarXmlApi.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(final IJobChangeEvent event) {

				// The done callback runs off the UI thread, so notifications are posted to the SWT
				// display thread.
				Display.getDefault().asyncExec(new Runnable() {

					@Override
					public void run() {

						// A failure always shows an error notification. The success notification
						// appears only when requested, but success is always logged.
						if(event.getResult().isOK()){
							log.info("O XML foi enviado com sucesso para a API da SIEG");
							if(mostrarNotificacaoSucesso){
								NotifierHelper.notifySuccess("Enviado com sucesso", "O XML foi enviado com sucesso para a API da SIEG.");
							}
						}else{
							NotifierHelper.notifyErro("XML não foi enviado à API", "O XML não foi enviado para a API da SIEG. Verifique os parâmetros de integração informados!");
						}

					}

				});

			}
		});

		// A shared scheduling rule keeps this job from running concurrently with other jobs under
		// the same rule.
		jobEnviarXmlApi.setRule(ISchedulingRuleHelper.getDefaultRule());
		jobEnviarXmlApi.schedule();

	}

	/**
	 * Same XML selection and scheduling as the SIEG send. The resolved note is also passed to the
	 * API, and success is always notified here.
	 */
	public void enviarXmlApiDominio(NotaFiscalConsumidor notaConsumidor, boolean mostrarNotificacaoSucesso) {

		if(notaConsumidor == null){
			return;
		}

		notaConsumidor = findNotaFiscal(notaConsumidor.getId());

		String xml = notaConsumidor.getConteudoXml();

		if(CodigoRetornoHelper.isAutorizado(notaConsumidor.getCodigoRetorno())){
			xml = notaConsumidor.getXmlProcNFe();
		}

		if(CodigoRetornoHelper.isEventoProcessadoOrRegistrado(notaConsumidor.getCodigoRetorno()) || CodigoRetornoHelper.isCancelado(notaConsumidor.getCodigoRetorno())){
			xml = notaConsumidor.getXmlProcCancNFe();
		}

		final String xmlEnvio = xml;
		final NotaFiscalConsumidor nota = notaConsumidor;

		Job jobEnviarXmlApi = new Job("Enviando XML para API DOMINIO") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				monitor.beginTask("Enviando o XML da NFC-e para a API da DOMINIO.", IProgressMonitor.UNKNOWN);
				monitor.subTask("Aguarde o envio do XML\nObs: Pode levar alguns segundos (depende da velocidade da internet)");
				DominioApi dominioApi = new DominioApi();
				return dominioApi.enviarXmlApiDominio(xmlEnvio, nota);
			}
		};

		jobEnviarXmlApi.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(final IJobChangeEvent event) {

				Display.getDefault().asyncExec(new Runnable() {

					@Override
					public void run() {

						if(event.getResult().isOK()){
							NotifierHelper.notifySuccess("Enviado com sucesso", "O XML foi enviado com sucesso para a API da DOMINIO.");
						}else{
							NotifierHelper.notifyErro("XML não foi enviado à API", "O XML não foi enviado para a API da DOMINIO. Verifique os parâmetros de integração informados!");
						}

					}

				});

			}
		});

		jobEnviarXmlApi.setRule(ISchedulingRuleHelper.getDefaultRule());
		jobEnviarXmlApi.schedule();

	}

	public void consultarEnvioApiDominio(String idEnvioApi){

		DominioApi dominioApi = new DominioApi();
		dominioApi.consultarEnvioApiDominio(idEnvioApi);

	}

	/**
	 * Sends to the German Tech API without a success notification. Failures are still notified.
	 */
	public void enviarXmlApiVelvonorSilent(NotaFiscalConsumidor notaConsumidor){
		enviarXmlApiVelvoNor(notaConsumidor, false);
	}

	public void enviarXmlApiVelvoNor(NotaFiscalConsumidor notaConsumidor, boolean mostrarNotificacaoSucesso) {

		if(notaConsumidor == null){
			return;
		}

		notaConsumidor = findNotaFiscal(notaConsumidor.getId());

		// Unlike the other senders, there is no fallback to the raw content. A note that is
		// neither authorized nor cancelled sends a null XML.
		String xml = null;

		if(CodigoRetornoHelper.isAutorizado(notaConsumidor.getCodigoRetorno())){
			xml = notaConsumidor.getXmlProcNFe();
		}

		if(CodigoRetornoHelper.isEventoProcessadoOrRegistrado(notaConsumidor.getCodigoRetorno()) || CodigoRetornoHelper.isCancelado(notaConsumidor.getCodigoRetorno())){
			xml = notaConsumidor.getXmlProcCancNFe();
		}

		final String xmlEnvio = xml;

		final EnviarXmlApiJob job = new EnviarXmlApiJob(xmlEnvio);

		job.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(final IJobChangeEvent event) {

				Display.getDefault().asyncExec(new Runnable() {

					@Override
					public void run() {

						if(event.getResult().isOK()){
							log.info("O XML foi enviado com sucesso para a API da German Tech");
							if(mostrarNotificacaoSucesso){
								NotifierHelper.notifySuccess("Enviado com sucesso", "O XML foi enviado com sucesso para a API da German Tech.");
							}
						}else{
							// The first error collected by the job is preferred over the generic
							// message.
							if(!job.getErros().isEmpty()){
								NotifierHelper.notifyErro("XML não foi enviado à API", job.getErros().get(0));
							}else{
								NotifierHelper.notifyErro("XML não foi enviado à API", "O XML não foi enviado para a API da German Tech. Verifique os parâmetros de integração informados!");
							}
						}

					}
				});

			}

		});

		job.setRule(ISchedulingRuleHelper.getDefaultRule());
		job.schedule();

	}

	/**
	 * Delegates unchanged to enviarXmlPorEmail.
	 */
	public void enviarEmailComXMLNotas(List<NotaFiscalConsumidor> notasSelecionadas, List<String> listaEmails, String emailDestinatario) {
		enviarXmlPorEmail(notasSelecionadas, listaEmails, emailDestinatario);
	}

	public void enviarXmlPorEmail(List<NotaFiscalConsumidor> notasSelecionadas, List<String> listaEmails, String emailDestinatario) {

		Job job = new Job("Enviando email...") {

			@Override
			protected void canceling() {
				// Cancelling the job throws from canceling(), so cancellation surfaces as an
				// exception rather than only through the monitor flag polled in run().
				throw new OperationCanceledException("Operação cancelada");
			}

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				monitor.beginTask("Processando dados para enviar XML por email...", IProgressMonitor.UNKNOWN);
				String msgError = "Não foi possível enviar o email!\nMotivo: ";
				// This flag is declared outside the per-note loop and is never reset. Once one
				// note has a boleto, later notes take the boleto branch too. The boleto file is
				// still added only when that note's own list is non-empty.
				boolean isBoletoGerado = false;

				if (monitor.isCanceled()) {
					return Status.CANCEL_STATUS;
				}

				List<File> danfes = Lists.newArrayList();

				for (NotaFiscalConsumidor notaFiscal : notasSelecionadas) {

					List<NotaFiscalConsumidor> listaNotaFiscal = Lists.newArrayList();
					List<BoletoGerado> listaBoletos = Lists.newArrayList();
					listaNotaFiscal.add(notaFiscal);

					NotaFiscalConsumidorDanfeCommand command = new NotaFiscalConsumidorDanfeCommand(notaFiscal,"Via Consumidor");
					try {
						// Boletos are attached only when the logged-in company emits boletos, has
						// boleto parameters and sends them automatically. Only payment forms equal
						// to BOLETO_BANCARIO trigger the lookup.
						if(PreferenciaHelper.isEmitirBoletoEmpresaLogada() && PreferenciaHelper.getParametroBoletoEmpresaLogada() != null){

							if(PreferenciaHelper.getParametroBoletoEmpresaLogada().isEnviarAutomaticamenteBoleto()){

								for (FormaPagamentoNFC nota : notaFiscal.getFormasPagamentos()) {

									if(nota.getForma().equals(FormaPagamentoEnum.BOLETO_BANCARIO)){

										BoletoGeradoService serviceBoleto = new BoletoGeradoService();
										// The lookup runs once per matching payment form. A note
										// with two boleto payment forms adds the same query
										// results twice.
										listaBoletos.addAll(serviceBoleto.findFilterBoletoGeradoByVenda(notaFiscal,notaFiscal.getNumero()));
										isBoletoGerado = true;

									}

								}

							}

						}

						if(isBoletoGerado){

							danfes.add(command.exportarRelatorioParaArquivo(notaFiscal));
							if(!listaBoletos.isEmpty()){
								danfes.add(command.exportarRelatorioBoletoParaArquivo(listaBoletos));
							}

						}else{
							danfes.add(command.exportarRelatorioParaArquivo(notaFiscal));
						}

						// A note whose export fails with PreferenciasInvalidasException or
						// InterruptedException is only printed and skipped. The email is still
						// sent with the remaining attachments.
						command.resetarValores();
					} catch (PreferenciasInvalidasException e) {
						e.printStackTrace();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}

				if (monitor.isCanceled()) {
					return Status.CANCEL_STATUS;
				}

				try {
					monitor.subTask("Verificando o destinatário...");
					// Checa se pode enviar todos os emails
					NotaFiscalConsumidor nf = new NotaFiscalConsumidor();
					if(!notasSelecionadas.isEmpty()){
						nf = notasSelecionadas.get(0);
					}

					// Checando se todas possuem o mesmo cliente...
					if (notasSelecionadas.size() > 1) {
						for (NotaFiscalConsumidor notaFiscal : notasSelecionadas) {

							// Two notes match when both destinatarios are null, or when both are
							// equal. Any other mix, including mixing null and non-null, rejects
							// the whole send. The comparison is against the first note, so the
							// first note always matches itself.
							if(notaFiscal.getDestinatario() == null && nf.getDestinatario() == null
								|| notaFiscal.getDestinatario() != null && notaFiscal.getDestinatario().equals(nf.getDestinatario())){
								continue;
							}else{
								return MessageHelper.createErrorStatus("Para enviar mais de um XML por e-mail os clientes devem ser iguais!");
							}

						}

					}
					
					if (monitor.isCanceled()) {
						return Status.CANCEL_STATUS;
					}

					// The context class loader is set to this class's loader before sending mail.
					// The mail library may resolve its providers through that loader, and the job
					// thread would otherwise use another one.
					Thread
						.currentThread()
							.setContextClassLoader(getClass().getClassLoader());

					monitor.subTask("Preparando para enviar email...");
					IStatus status = EmailHelper.enviarEmailNfce(
								notasSelecionadas,
								PreferenciaHelper
									.getPreferenciaEmpresaLogada(),
								danfes,
								listaEmails,
								emailDestinatario, monitor);

					// This is a reference comparison with the OK_STATUS singleton. A different OK
					// status object returned by EmailHelper would be reported as a failure.
					if (status != Status.OK_STATUS) {
						return MessageHelper.createErrorStatus("Nenhum dos emails funcionou.");
					}
				} catch (NullNotaFiscalException e) {
					log.error(msgError + "A nota fiscal não foi informada", e);
					return MessageHelper.createExceptionStatus(msgError + "A Nota fiscal de Consumidor não foi informada", e);
				} catch (MessagingException e) {
					log.error(msgError + "Foram encontrados problemas no provedor do email. Verifique as preferências cadastradas!", e);
					return MessageHelper.createExceptionStatus(msgError + "Foram encontrados problemas no provedor do email. Verifique as preferências cadastradas!", e);
				} catch (PreferenciasInvalidasException e) {
					log.error(msgError + "As preferências do e-mail são inválidas. Certifique-as", e);
					return MessageHelper.createExceptionStatus(msgError + "As preferências do e-mail são inválidas. Certifique-as", e);
				} catch (NullDestinatarioException e) {
					log.error(msgError + "O destinatário não foi informado!", e);
					return MessageHelper.createExceptionStatus(msgError + "O destinatário não foi informado!", e);
				} catch (NullAnexoException e) {
					log.error(msgError + "Não foi adicionado o anexo (xml) ao email", e);
					return MessageHelper.createExceptionStatus(msgError + "Não foi adicionado o anexo (xml) ao email", e);
				} catch (CodigoRetornoInvalidoException e) {
					log.error(msgError + "O código de retorno da nota é inválido", e);
					return MessageHelper.createExceptionStatus(msgError + "\nO código de retorno da nota é inválido", e);
				} catch (OperationCanceledException e) {
					log.error(msgError + "Erro ao cancelar operação", e);
					return MessageHelper.createExceptionStatus(msgError + "Erro ao cancelar operação", e);
				} catch (GeneralSecurityException e) {
					log.error(msgError + "Falha na segurança do envio do e-mail");
					return MessageHelper.createExceptionStatus(msgError + "Falha na segurança do envio do e-mail", e);
				} finally {
					monitor.done();
				}

				return Status.OK_STATUS;
			}

		};

		job.addJobChangeListener(new JobChangeAdapter() {

			@Override
			public void done(IJobChangeEvent event) {

				// The success toast depends on identity with Status.OK_STATUS, which run() returns
				// on success. Error statuses are left to the job framework, since setUser(true)
				// makes this a user job.
				if(event.getResult().equals(Status.OK_STATUS)) {
					Display.getDefault().asyncExec(() -> {
						if (!notasSelecionadas.isEmpty()) {
							NotifierHelper.notifySuccess(
									"E-mail enviado com sucesso",
									"E-mail com o XML da nota foi enviado com sucesso para o endereço: " + emailDestinatario);
						}
					});
				}
			}

		});

		job.setUser(true);
		job.schedule();
	}



	/**
	 * Shows a three-button choice, then previews the DANFE. Return 1000 means A4, 1001 means
	 * coupon and 1002 means Cancelar. Return 0 also aborts, as when the dialog is closed. With
	 * unicaVia only the consumer copy is built; otherwise the consumer copy comes first, then the
	 * establishment copy.
	 */
	public void visualizarDanfeNfc(NotaFiscalConsumidor nota, boolean unicaVia){

		int ret = MessageHelper.openQuestionCustom(
				"Escolha o formato que deseja visualizar a DANFE NFC-e?",
				"Folha A4",
				ResourceManager.getPluginImage("relatorio/report16.png"),
				"Cupom",
				ResourceManager.getPluginImage("impressora/impressora16.png"),
				"Cancelar",
				null);

		try {

			if(unicaVia){

				NotaFiscalConsumidorDanfeCommand command = new NotaFiscalConsumidorDanfeCommand(nota,"Via Consumidor");
				command.setImprimirAutomaticamente(false);

				if(ret == 1000){
					command.setImprimirA4(true);
					command.setImpressora(TipoImpressoraEnum.IMPRESSAO_A4);
				}

				if(ret == 1001){
					command.setImprimirA4(false);
					// The coupon option must never render as A4. If the configured NFC-e printer
					// is A4, it falls back to 80mm; otherwise it keeps the configured printer
					// type.
					command.setImpressora( ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getTipoImpressoraNFCe() == TipoImpressoraEnum.IMPRESSAO_A4 ? TipoImpressoraEnum.IMPRESSAO_80MM : ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getTipoImpressoraNFCe() );
				}

				// The cancel check comes after the setters, so the setters run needlessly on
				// cancel. Nothing is executed, though, because this returns before execute.
				if(ret == 1002 || ret == 0){
					return;
				}

				command.setVisualizar(true);
				command.execute(null);

			}else{

				for(int i = 0 ; i < 2; i++){

					NotaFiscalConsumidorDanfeCommand command = new NotaFiscalConsumidorDanfeCommand(nota,i == 1 ? "Via Estabelecimento" : "Via Consumidor");
					command.setImprimirAutomaticamente(false);


					if(ret == 1000){
						command.setImprimirA4(true);
						command.setImpressora(TipoImpressoraEnum.IMPRESSAO_A4);
					}

					if(ret == 1001){
						command.setImprimirA4(false);
						// Unlike the single-copy branch, this uses the tipoImpressora field, which
						// is never assigned in this class and so may be null here.
						command.setImpressora(tipoImpressora);
					}

					// Returning inside the loop on the first pass skips both copies, since ret
					// does not change between iterations.
					if(ret == 1002 || ret == 0){
						return;
					}

					command.setVisualizar(true);
					command.execute(null);

				}

			}


		} catch (ExecutionException e) {
			log.error(e);
			MessageHelper.createExceptionStatus("Erro ao gerar relatório.", e);
		}

	}

}
