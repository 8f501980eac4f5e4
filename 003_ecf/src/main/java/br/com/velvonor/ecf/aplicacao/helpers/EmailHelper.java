/*
 * Builds and sends SMTP emails with JavaMail for fiscal documents (NF-e, NFC-e, CT-e, MDF-e,
 * NFS-e), quotes, orders and boletos, and sends internal alert emails. Each public document sender
 * checks the document's return code, builds the subject and plain-text body from the TituloEmail
 * and MensagemEmail texts, and pairs any XML payloads with attachment names. It then hands off to
 * a wrapper that validates preferences and recipient and builds a Properties bag with
 * getPropertiesFromPreferencia. The wrapper tries to send, and after a non-OK result or a failure
 * it repeats with getPropertiesSecundariosFromPreferencia. The low-level senders read the custom
 * keys usuario, senha, remetente and destinatario back out of that bag, build an authenticated
 * Session and report the outcome as an IStatus or an exception. Calls share no state except the
 * static logger and constants.
 */
package br.com.velvonor.ecf.aplicacao.helpers;

import br.com.velvonor.ecf.aplicacao.exceptions.CodigoRetornoInvalidoException;
import br.com.velvonor.ecf.aplicacao.exceptions.NullAnexoException;
import br.com.velvonor.ecf.aplicacao.exceptions.NullCTException;
import br.com.velvonor.ecf.aplicacao.exceptions.NullDestinatarioException;
import br.com.velvonor.ecf.aplicacao.exceptions.NullManifestoException;
import br.com.velvonor.ecf.aplicacao.exceptions.NullNotaFiscalException;
import br.com.velvonor.ecf.aplicacao.exceptions.PreferenciasInvalidasException;
import br.com.velvonor.ecf.aplicacao.nfe.ConstrutorJaxbAbstract;
import br.com.velvonor.ecf.aplicacao.services.PreferenciaService;
import br.com.velvonor.ecf.dominio.modelo.boleto.BoletoGerado;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ContatoAdicional;
import br.com.velvonor.ecf.dominio.modelo.cte.Cte;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.Manifesto;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.NotaFiscalConsumidor;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfse.modal.NotaFiscalServico;
import br.com.velvonor.ecf.dominio.modelo.orcamento.Orcamento;
import br.com.velvonor.ecf.dominio.modelo.ordemServico.OrdemServico;
import br.com.velvonor.ecf.dominio.modelo.preferencia.Preferencia;
import br.com.velvonor.ecf.telas.dialogs.EmailDestinatarioDialog;
import br.com.velvonor.emissornfse.shared.enums.AmbienteNFSeEnum;
import br.com.velvonor.emissornfse.shared.enums.ProvedorNFSeEnum;
import br.com.velvonor.emissornfse.shared.enums.StatusNFSeRpsEnum;
import br.com.velvonor.emissornfse.shared.enums.URLVisualizarNFSeEnum;

import com.google.common.collect.Lists;
import com.sun.mail.util.MailConnectException;
import com.sun.mail.util.MailSSLSocketFactory;

import java.io.File;
import java.security.GeneralSecurityException;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.AuthenticationFailedException;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.window.Window;

/**
 * Holds only static members; each method takes its settings as arguments or looks up the logged
 * company's preferences, so callers never need an instance.
 */
public class EmailHelper {

	/**
	 * Fixed body texts. Document senders append one of these after their own per-document lines,
	 * and MSG_RODAPE is the footer appended to most document bodies, so editing it changes nearly
	 * every outgoing email.
	 */
	public enum MensagemEmail {
		MSG_PADRAO("Email enviado pelo sistema Produto Exemplo (mensagem padrão)."),
		MSG_NFE_AUTORIZADA("Seguem em anexo a DANFE e o arquivo XML da NF-e protocolada e autorizada pela SEFAZ."),
		MSG_NFE_CANCELADA("Segue em anexo o arquivo XML de confirmação de cancelamento da NF-e enviado pela SEFAZ."),
		MSG_NFE_DENEGADA("Segue em anexo o arquivo XML da NF-e protocolada e denegada pela SEFAZ."),
		MSG_NFCE_AUTORIZADA("Seguem em anexo a DANFE NFC-e e o arquivo XML da NFC-e protocolada e autorizada pela SEFAZ."),
		MSG_NFCE_CANCELADA("Segue em anexo o arquivo XML de confirmação de cancelamento da NFC-e enviado pela SEFAZ."),
		MSG_CTE_AUTORIZADO("Seguem em anexo a DACTE e o arquivo XML do CT-e protocolado e autorizado pela SEFAZ."),
		MSG_CTE_CANCELADO("Segue em anexo o arquivo XML de confirmação de cancelamento de CT-e autorizado pela SEFAZ."),
		MSG_CTE_DENEGADO("Seguem em anexo a DACTE e o arquivo XML do CT-e protocolado e denegada pela SEFAZ."),
		MSG_ORCAMENTO("Segue em anexo o arquivo PDF do Orçamento."),
		MSG_ORDEM_SERVICO("Segue em anexo o arquivo PDF da Ordem de Serviço."),
		MSG_NFSE_AUTORIZADA("Estamos encaminhando o link para impressão da Nota Fiscal de Serviços Eletrônica"),
		MSG_NFSE_CANCELADA("Estamos encaminhando o link para impressão da Nota Fiscal de Serviços Eletrônica (cancelada)"),
		MSG_RPS("Estamos encaminhando o RPS - Recibo Provisório de Serviço"),
		MSG_PEDIDO("Segue em anexo o arquivo PDF do Pedido."),
		MSG_PEDIDO_COMPRA("Segue em anexo o arquivo PDF do pedido de compra."),
		MSG_BOLETO("Em anexo segue o arquivo PDF do boleto bancário."),
		MSG_MDFE_AUTORIZADO("Seguem em anexo o arquivo XML do MDF-e protocolado e autorizado pela SEFAZ."),
		MSG_MDFE_CANCELADO("Segue em anexo o arquivo XML de confirmação de cancelamento de MDF-e autorizado pela SEFAZ."),
		MSG_MDFE_DENEGADO("Seguem em anexo o arquivo XML do MDFE-e protocolado e denegado pela SEFAZ."),
		MSG_RODAPE("\n\n----------------\n\n" +
				"Este e-mail contém informações confidenciais e de uso restrito. Caso tenha recebido esta mensagem por engano, por favor entre em contato com o remetente e apague imediatamente a mensagem incluindo todos os seus arquivos.\n\n" +
				"This e-mail contains confidential information of restricted use. If you received this message by mistake, please contact the sender and delete this message with all of its files immediatly.\n\n" +
				"----------------\n" +
				"Email enviado através do sistema Produto Exemplo.\n" +
				"Conheça esse e outros produtos da Empresa Exemplo em http://www.exemplo.example ou entre em contato pelo telefone: (00) 0000-0000");

		/**
		 * Text returned by getMensagem; set once by the constructor and never reassigned.
		 */
		private String mensagem;

		public String getMensagem() {
			return this.mensagem;
		}

		private MensagemEmail(String mensagem) {
			this.mensagem = mensagem;
		}
	}

	/**
	 * Fixed subject texts. The NF-e, NFC-e, CT-e and MDF-e senders prefix the chosen title with
	 * the issuer's trade name in brackets, while the NFS-e sender uses the title alone.
	 */
	public enum TituloEmail {
		TITULO_PADRAO("Email do sistema Produto Exemplo"),
		TITULO_NFE_AUTORIZADA("XML de Nota Fiscal Eletrônica (autorizada)"),
		TITULO_NFE_CANCELADA("XML de Nota Fiscal Eletrônica (cancelada)"),
		TITULO_NFE_DENEGADA("XML de Nota Fiscal Eletrônica (denegada)"),
		TITULO_NFCE_AUTORIZADA("XML de Nota Fiscal de Consumidor Eletrônica (autorizada)"),
		TITULO_NFCE_CANCELADA("XML de Nota Fiscal de Consumidor Eletrônica (cancelada)"),
		TITULO_CTE_AUTORIZADO("XML de Conhecimento de Transporte Eletrônico (autorizado)"),
		TITULO_CTE_CANCELADO("XML de Conhecimento de Transporte Eletrônico (cancelado)"),
		TITULO_CTE_DENEGADO("XML de Conhecimento de Transporte Eletrônico (denegado)"),
		TITULO_PEDIDO_COMPRA("Pedido de Compra"),
		TITULO_RPS("RPS - Recibo Provisório de Serviço"),
		TITULO_MDFE_AUTORIZADO("XML de Manifesto Eletrônico de Documentos Fiscais (autorizado)"),
		TITULO_MDFE_CANCELADO("XML de Manifesto Eletrônico de Documentos Fiscais (cancelado)"),
		TITULO_MDFE_DENEGADO("XML de Manifesto Eletrônico de Documentos Fiscais (denegado)"),
		TITULO_ORCAMENTO("Orçamento");

		/**
		 * Text returned by getTitulo; set once by the constructor and never reassigned.
		 */
		private String titulo;

		public String getTitulo() {
			return this.titulo;
		}

		private TituloEmail(String titulo) {
			this.titulo = titulo;
		}
	}

	/**
	 * Logger shared by the whole class; the send paths log progress at info level and failures at
	 * error level.
	 */
	private static Logger log = Logger.getLogger(EmailHelper.class);
	private static final String LINE = "--------------------------------------------------------------------------------------------------------------------------------------------------------------------";

	/**
	 * Sends one email per address in listaEmailsSelecionados, each with every PDF in pdfFile
	 * attached, through the primary-then-secondary PDF wrapper. The subject takes the trade name
	 * of the company of the last quote in orcamentos, because the loop keeps overwriting
	 * orcamento. An empty recipient list sends nothing and raises no error.
	 */
	public static void enviarEmailOrcamento(List<Orcamento> orcamentos, Preferencia preferencias, List<File> pdfFile, List<String> listaEmailsSelecionados)
			throws MessagingException, PreferenciasInvalidasException, NullDestinatarioException, GeneralSecurityException {
		final List<String> chaveNomeXml = Lists.newArrayList();
		Orcamento orcamento = new Orcamento();

		for (final Orcamento orcamentoSele : orcamentos) {
			chaveNomeXml.add(orcamentoSele.getNumeroOrcamento().toString() + " Arquivo");
			orcamento = orcamentoSele;
		}
		StringBuilder mensagem = new StringBuilder();
		// With quotes whose company trade name is "Loja", the subject becomes "[Loja] Envio de
		// Orçamento".
		final String tituloEmail = String.format("[%s] Envio de Orçamento", orcamento.getEmpresa().getNomeFantasia());
		mensagem.append(MensagemEmail.MSG_ORCAMENTO.getMensagem());
		// The footer and the do-not-reply line follow the fixed quote text; the body is the same
		// for every recipient, so it is built once before the loop.
		mensagem.append(MensagemEmail.MSG_RODAPE.getMensagem() + "\nEste e-mail foi enviado automaticamente. Por favor, não responda.");
		// An exception for one address propagates out of the loop, so the addresses after it are
		// not sent.
		for (final String email : listaEmailsSelecionados) {
			enviarEmailComPdfAnexo(email, tituloEmail, mensagem.toString(), preferencias, pdfFile, null);
		}
	}

	/**
	 * Works like the quote sender, but the subject is the caller's title prefixed with the trade
	 * name of the first service order's company, and the body starts with the caller's
	 * description. get(0) throws IndexOutOfBoundsException when ordensServico is empty.
	 */
	public static void enviarEmailOrdemServico(List<OrdemServico> ordensServico, Preferencia preferencias, List<File> pdfFile, String tituloUsuario, String descricao, List<String> listaDestinatarios)
			throws MessagingException, PreferenciasInvalidasException, NullDestinatarioException, GeneralSecurityException {
		final String titulo = String.format("[%s] %s", ordensServico.get(0).getEmpresa().getNomeFantasia(), tituloUsuario);
		StringBuilder mensagem = new StringBuilder();
		mensagem.append(descricao);
		// Four line separators leave a visible gap between the caller's description and the fixed
		// service-order text.
		mensagem.append(System.lineSeparator());
		mensagem.append(System.lineSeparator());
		mensagem.append(System.lineSeparator());
		mensagem.append(System.lineSeparator());
		mensagem.append(MensagemEmail.MSG_ORDEM_SERVICO.getMensagem());
		mensagem.append(MensagemEmail.MSG_RODAPE.getMensagem() + "\n" + "\nEste e-mail foi enviado automaticamente. Por favor, não responda.");

		// A null or empty recipient list is rejected with NullDestinatarioException before any
		// connection is made. Otherwise each address gets its own message, and the first failure
		// stops the remaining sends.
		if ((listaDestinatarios != null) && !listaDestinatarios.isEmpty()) {
			for (final String email : listaDestinatarios) {
				enviarEmailComPdfAnexo(email, titulo, mensagem.toString(), preferencias, pdfFile, null);
			}
		} else {
			throw new NullDestinatarioException("Nenhum destinatário foi informado.");
		}
	}

	/**
	 * Same flow as the service-order sender, but the trade name comes straight from the caller
	 * instead of from a domain object.
	 */
	public static void enviarEmailPedido(String nomeFantasiaEmpresa, Preferencia preferencias, List<File> pdfFile, String tituloUsuario, String descricao, List<String> listaDestinatarios)
			throws MessagingException, PreferenciasInvalidasException, NullDestinatarioException, GeneralSecurityException {
		final String titulo = String.format("[%s] %s", nomeFantasiaEmpresa, tituloUsuario);
		StringBuilder mensagem = new StringBuilder();

		mensagem.append(descricao);
		mensagem.append(System.lineSeparator());
		mensagem.append(System.lineSeparator());
		mensagem.append(System.lineSeparator());
		mensagem.append(System.lineSeparator());
		mensagem.append(MensagemEmail.MSG_PEDIDO.getMensagem());
		mensagem.append(MensagemEmail.MSG_RODAPE.getMensagem() + "\n" + "\nEste e-mail foi enviado automaticamente. Por favor, não responda.");

		if ((listaDestinatarios != null) && !listaDestinatarios.isEmpty()) {
			for (final String email : listaDestinatarios) {
				enviarEmailComPdfAnexo(email, titulo, mensagem.toString(), preferencias, pdfFile, null);
			}
		} else {
			throw new NullDestinatarioException("Nenhum destinatário foi informado.");
		}
	}

	/**
	 * Single-recipient variant for purchase orders. It returns the wrapper's IStatus, so a caller
	 * can tell an OK send from a CANCEL_STATUS that comes back when the secondary settings were
	 * incomplete.
	 */
	public static IStatus enviarEmailPedidoCompra(String nomeFantasiaEmpresa, Preferencia preferencias, List<File> pdfFile, String tituloUsuario, String descricao, String email)
			throws MessagingException, PreferenciasInvalidasException, NullDestinatarioException, GeneralSecurityException {
		final String titulo = String.format("[%s] %s", nomeFantasiaEmpresa, tituloUsuario);
		StringBuilder mensagem = new StringBuilder();
		mensagem.append(descricao);
		mensagem.append(System.lineSeparator());
		mensagem.append(System.lineSeparator());
		mensagem.append(System.lineSeparator());
		mensagem.append(System.lineSeparator());
		mensagem.append(MensagemEmail.MSG_PEDIDO_COMPRA.getMensagem());
		mensagem.append(MensagemEmail.MSG_RODAPE.getMensagem() + "\n" + "\nEste e-mail foi enviado automaticamente. Por favor, não responda.");

		return enviarEmailComPdfAnexo(email, titulo, mensagem.toString(), preferencias, pdfFile, null);
	}

	/**
	 * Convenience overload that loads the preferences of the currently logged company through
	 * PreferenciaService and delegates to the four-argument version.
	 */
	public static void enviarEmail(String destinatario, String titulo, String mensagem) throws PreferenciasInvalidasException, NullDestinatarioException, MessagingException, GeneralSecurityException {
		enviarEmail(destinatario, titulo, mensagem, new PreferenciaService().findPreferencia(EmpresaHelper.getEmpresaLogada()));
	}

	/**
	 * Validates preferences and recipient, then sends a plain-text email with the primary server
	 * settings and falls back to the secondary ones.
	 */
	public static void enviarEmail(String destinatario, String titulo, String mensagem, Preferencia preferencias) throws PreferenciasInvalidasException, NullDestinatarioException, MessagingException,
			GeneralSecurityException {
		validarPreferencias(preferencias);
		validarDados(destinatario, titulo, mensagem);
		// Se o servidor principal falhar, tenta pelo servidor secundário
		MessagingException erroPrincipal = null;
		try {
			// The method returns early only on an OK status. A CANCEL_STATUS, caused by a blank
			// primary host, user, password, sender or recipient, falls through to the secondary
			// server in the same way as a thrown MessagingException.
			if (enviarEmail(titulo, mensagem, getPropertiesFromPreferencia(preferencias, destinatario)).isOK()) {
				return;
			}
		} catch (final MessagingException e) {
			log.error("Erro ao enviar email pelo servidor principal", e);
			erroPrincipal = e;
		}
		// The stored primary error is rethrown only when the secondary attempt is not OK. If the
		// primary returned a non-OK status without throwing, nothing is stored, and a non-OK
		// secondary result ends the method without an exception. Exceptions from the secondary
		// attempt propagate directly.
		if (!enviarEmail(titulo, mensagem, getPropertiesSecundariosFromPreferencia(preferencias, destinatario)).isOK() && (erroPrincipal != null)) {
			throw erroPrincipal;
		}
	}

	/**
	 * Validates first, then tries the primary server, then the secondary one. An exception from
	 * the primary attempt propagates only if the secondary attempt is not OK; exceptions from the
	 * secondary attempt propagate to the caller.
	 */
	private static IStatus enviarEmailComPdfAnexo(String destinatario, String titulo, String mensagem, Preferencia preferencias, List<File> pdfFile, List<String> destinatariosCC)
			throws MessagingException, PreferenciasInvalidasException, NullDestinatarioException, GeneralSecurityException {
		validarPreferencias(preferencias);
		validarDados(destinatario, titulo, mensagem);
		MessagingException erroPrincipal = null;
		try {
			if (enviarEmailComPdfAnexo(titulo, mensagem, getPropertiesFromPreferencia(preferencias, destinatario), pdfFile, destinatariosCC).isOK()) {
				return Status.OK_STATUS;
			}
		} catch (final MessagingException e) {
			log.error("Erro ao enviar email pelo servidor principal", e);
			erroPrincipal = e;
		}
		// Only the secondary status reaches the caller; when the primary threw and the secondary
		// succeeded, the primary error exists only in the log.
		final IStatus status = enviarEmailComPdfAnexo(titulo, mensagem, getPropertiesSecundariosFromPreferencia(preferencias, destinatario), pdfFile, destinatariosCC);
		if (!status.isOK() && (erroPrincipal != null)) {
			throw erroPrincipal;
		}
		return status;
	}

	/**
	 * Low-level sender for one plain-text message. It reads the custom keys that the properties
	 * builders store next to the JavaMail settings. If user, password, sender, recipient or host
	 * is blank, it returns CANCEL_STATUS without contacting anyone. A MessagingException from
	 * address parsing, connecting or sending propagates to the caller.
	 */
	public static IStatus enviarEmail(String titulo, String mensagem, Properties propriedades) throws MessagingException {
		log.info("Enviando email...");

		final String usuario = propriedades.getProperty("usuario");
		final String senha = propriedades.getProperty("senha");
		final String remetente = propriedades.getProperty("remetente");
		final String destinatario = propriedades.getProperty("destinatario");
		final String host = propriedades.getProperty("mail.smtp.host");

		if (StringUtils.isBlank(usuario) || StringUtils.isBlank(senha) || StringUtils.isBlank(remetente) || StringUtils.isBlank(destinatario) || StringUtils.isBlank(host)) {
			return Status.CANCEL_STATUS;
		}
		// The Authenticator hands over the captured user and password when the transport connects
		// with mail.smtp.auth set to true.
		final Session session = Session.getInstance(propriedades, new Authenticator() {
			@Override
			protected PasswordAuthentication getPasswordAuthentication() {
				return new PasswordAuthentication(usuario, senha);
			}
		});

		// getTransport with an InternetAddress only uses the address type to choose the protocol,
		// which is SMTP for an rfc822 address; the host that is actually dialed comes from the
		// mail.smtp.host property. try-with-resources closes the transport even when sending
		// throws.
		try (Transport transport = session.getTransport(new InternetAddress(host))) {

			final MimeMessage message = new MimeMessage(session);
			message.setFrom(new InternetAddress(remetente));
			message.setSubject(titulo);
			// The body is a single text/plain content with no multipart wrapper, so this overload
			// cannot carry attachments.
			message.setContent(mensagem, "text/plain");
			message.addRecipient(Message.RecipientType.TO, new InternetAddress(destinatario));

			// connect() without arguments takes host and port from the session properties and the
			// credentials from the Authenticator.
			transport.connect();
			// Only the TO recipients are passed, matching the single address added above.
			transport.sendMessage(message, message.getRecipients(Message.RecipientType.TO));
			transport.close();

			log.info("Email enviado com sucesso.");
			return Status.OK_STATUS;
		}
	}

	/**
	 * Plain-text sender that wraps the body in a multipart and adds each entry of destinatariosCC
	 * as a blind-copy recipient. It runs no blank check before building the session, and every
	 * MessagingException propagates.
	 */
	public static IStatus enviarEmail(String titulo, String mensagem, Properties propriedades, List<String> destinatariosCC) throws MessagingException {
		log.info("Enviando email...");
		final String usuario = propriedades.getProperty("usuario");
		final String senha = propriedades.getProperty("senha");
		final String remetente = propriedades.getProperty("remetente");
		final String destinatario = propriedades.getProperty("destinatario");
		final String host = propriedades.getProperty("mail.smtp.host");

		final Session session = Session.getInstance(propriedades, new Authenticator()               {
			@Override
			protected PasswordAuthentication getPasswordAuthentication() {
				return new PasswordAuthentication(usuario, senha);
			}
		});

		final Message message = new MimeMessage(session);
		message.setFrom(new InternetAddress(remetente));
		message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(destinatario));
		// Each entry is parsed on its own, so one entry may hold several comma-separated
		// addresses; all of them are added as BCC.
		if (destinatariosCC != null) {
			for (final String email : destinatariosCC) {
				message.addRecipients(Message.RecipientType.BCC, InternetAddress.parse(email));
			}
		}
		message.setSubject(titulo);
		final MimeBodyPart msgBodyPart = new MimeBodyPart();
		msgBodyPart.setText(mensagem);
		final Multipart multipart = new MimeMultipart();
		multipart.addBodyPart(msgBodyPart);
		message.setContent(multipart);
		session.getProperties().put("mail.smtp.starttls.enable", "true");

		try (Transport transport = session.getTransport(new InternetAddress(host))) {
			log.info("Conectando no servidor: " + host);
			transport.connect();
			log.info("Conectado com sucesso...");
			// getAllRecipients returns the TO and BCC addresses together, so the blind copies
			// reach the transport in this single send.
			transport.sendMessage(message, message.getAllRecipients());
			transport.close();
			log.info("Email enviado com sucesso.");
			return Status.OK_STATUS;
		}
	}

	/**
	 * Adapter for callers that pass the CC list before the properties; it forwards to the overload
	 * below, which takes them in the opposite order.
	 */
	public static IStatus enviarEmailBackup(String destinatario, String titulo, String mensagem, List<String> nomeAnexo, List<Object> anexo, List<String> destinatariosCC, Properties props)
			throws MessagingException, PreferenciasInvalidasException, NullDestinatarioException, NullAnexoException {
		return enviarEmailBackup(destinatario, titulo, mensagem, nomeAnexo, anexo, props, destinatariosCC);
	}

	/**
	 * Sends an attachment email with the given properties only, with no secondary fallback and no
	 * preference validation. A null anexo list raises NullAnexoException. No PDF files or monitor
	 * are passed on, and the CC list is added as visible CC.
	 */
	public static IStatus enviarEmailBackup(String destinatario, String titulo, String mensagem, List<String> nomeAnexo, List<Object> anexo, Properties props, List<String> destinatariosCC)
			throws MessagingException, PreferenciasInvalidasException, NullDestinatarioException, NullAnexoException {
		validarDados(destinatario, titulo, mensagem);
		if (anexo == null) {
			throw new NullAnexoException();
		}
		return enviarEmailComAnexo(titulo, mensagem, nomeAnexo, anexo, props, null, destinatariosCC, null);
	}

	/**
	 * Builds a multipart of every file in pdfFile followed by the text part, and sends it through
	 * one server. Returns CANCEL_STATUS when a required key is blank; other failures propagate as
	 * MessagingException, and the calling wrapper uses them to decide whether to fall back.
	 */
	private static IStatus enviarEmailComPdfAnexo(String titulo, String mensagem, Properties propriedades, List<File> pdfFile, List<String> destinatariosCC) throws MessagingException {
		final String usuario = propriedades.getProperty("usuario");

		final String senha = propriedades.getProperty("senha");
		final String remetente = propriedades.getProperty("remetente");
		final String destinatario = propriedades.getProperty("destinatario");
		final String host = propriedades.getProperty("mail.smtp.host");
		if (StringUtils.isBlank(usuario) || StringUtils.isBlank(senha) || StringUtils.isBlank(remetente) || StringUtils.isBlank(destinatario) || StringUtils.isBlank(host)) {
			return Status.CANCEL_STATUS;
		}
		final Session session = Session.getInstance(propriedades, new Authenticator() {
			@Override
			protected PasswordAuthentication getPasswordAuthentication() {
				return new PasswordAuthentication(usuario, senha);
			}
		});

		// JavaMail protocol tracing is on only while the log4j root logger level is exactly DEBUG.
		session.setDebug(Logger.getRootLogger().getLevel().equals(Level.DEBUG));
		final Message message = new MimeMessage(session);
		message.setFrom(new InternetAddress(remetente));
		message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(destinatario));
		// Unlike the plain-text overload, the extra addresses go in as visible CC recipients.
		if (destinatariosCC != null) {
			for (final String lista : destinatariosCC) {
				message.addRecipients(Message.RecipientType.CC, InternetAddress.parse(lista));
			}
		}
		message.setSubject(titulo);
		final MimeBodyPart msgBodyPart = new MimeBodyPart();
		msgBodyPart.setText(mensagem);
		final Multipart multipart = new MimeMultipart();
		// Each file becomes its own part, with the file's name as the attachment name; a null or
		// empty list leaves only the text part.
		if ((pdfFile != null) && !pdfFile.isEmpty()) {
			for (final File file : pdfFile) {
				final MimeBodyPart anexoBodyPart = new MimeBodyPart();
				final DataSource dataSource = new FileDataSource(file);
				anexoBodyPart.setDataHandler(new DataHandler(dataSource));
				anexoBodyPart.setFileName(dataSource.getName());
				multipart.addBodyPart(anexoBodyPart);
				message.setContent(multipart);
			}
		}
		// The text part is added after the attachments, so it is the last part of the multipart.
		multipart.addBodyPart(msgBodyPart);
		message.setContent(multipart);
		session.getProperties().put("mail.smtp.starttls.enable", "true");

		// The transport is closed by try-with-resources whether or not sendMessage succeeds.
		try (Transport transport = session.getTransport(new InternetAddress(host))) {
			log.info("Conectando no servidor: " + host);
			transport.connect();
			log.info("Conectado com sucesso...");
			transport.sendMessage(message, message.getAllRecipients());
			return Status.OK_STATUS;
		}
	}

	/**
	 * A File attachment gets a fresh part holding the file, named after the file. Any other
	 * object gets a fresh part with content type text/html and the given filename. The new part
	 * is added to the multipart, leaving the text part untouched.
	 */
	private static void addAttachment(Multipart multipart, String filename, MimeBodyPart msgBodyPart, Object anexo, Message message) throws MessagingException {
		// A File is read through FileDataSource and named after the file itself, so the filename
		// argument plays no part on this branch.
		if (anexo instanceof File) {
			msgBodyPart = new MimeBodyPart();
			final DataSource dataSource = new FileDataSource((File) anexo);
			msgBodyPart.setDataHandler(new DataHandler(dataSource));
			msgBodyPart.setFileName(dataSource.getName());
			multipart.addBodyPart(msgBodyPart);
		} else {
			msgBodyPart = new MimeBodyPart();
			// Any object that is not a File goes to setContent as text/html, so it must be a type
			// JavaMail can encode under that MIME type; the part carries the caller's filename.
			msgBodyPart.setContent(anexo, "text/html");
			msgBodyPart.setFileName(filename);

			log.info("Arquivo anexado ao email: " + filename);
			multipart.addBodyPart(msgBodyPart);
		}
		message.setContent(multipart);
	}

	/**
	 * Turns the primary email settings of the preferences into the Properties bag the send methods
	 * consume. JavaMail keys hold host, port, STARTTLS, authentication and an SSL socket factory.
	 * The keys destinatario, remetente, usuario and senha are read back by the senders and are
	 * trimmed here. Port 587 gives "587", and a null port gives "" for both port keys.
	 */
	public static Properties getPropertiesFromPreferencia(Preferencia preferencias, String destinatario) throws GeneralSecurityException {
		final Properties props = new Properties();
		props.put("mail.smtp.host", preferencias.getEnderecoServidorEmail().trim());
		String portaServidorEmail = "";
		if (preferencias.getPortaServidorEmail() != null) {
			portaServidorEmail = preferencias.getPortaServidorEmail().toString().trim();
		}
		// The same port string is written to the socket-factory port and to the SMTP port, so both
		// connection styles use it.
		props.put("mail.smtp.socketFactory.port", portaServidorEmail);
		props.put("mail.smtp.starttls.enable", "true");

		// The factory is stored as an object, not as a class name, under
		// mail.smtp.ssl.socketFactory; its constructor is what can throw GeneralSecurityException.
		final MailSSLSocketFactory sf = new MailSSLSocketFactory();
		props.put("mail.smtp.ssl.socketFactory", sf);
		props.put("mail.smtp.auth", "true");
		props.put("mail.smtp.port", portaServidorEmail);
		props.put("destinatario", destinatario.trim());
		props.put("remetente", preferencias.getEnderecoEmail().trim());
		props.put("usuario", preferencias.getUsuarioEmail().trim());
		props.put("senha", preferencias.getSenhaEmail().trim());

		return props;
	}

	/**
	 * Mirror of the primary builder that reads every value, sender and credentials included, from
	 * the secondary settings. The wrappers in this class call it only after the primary attempt
	 * threw or returned a non-OK status.
	 */
	public static Properties getPropertiesSecundariosFromPreferencia(Preferencia preferencias, String destinatario) throws GeneralSecurityException {
		final Properties props = new Properties();
		props.put("mail.smtp.host", preferencias.getEnderecoServidorEmailSecundario().trim());
		String portaServidorEmail = "";
		if (preferencias.getPortaServidorEmailSecundario() != null) {
			portaServidorEmail = preferencias.getPortaServidorEmailSecundario().toString().trim();
		}
		props.put("mail.smtp.socketFactory.port", portaServidorEmail);
		props.put("mail.smtp.starttls.enable", "true");

		final MailSSLSocketFactory sf = new MailSSLSocketFactory();
		props.put("mail.smtp.ssl.socketFactory", sf);
		props.put("mail.smtp.auth", "true");
		props.put("mail.smtp.port", portaServidorEmail);
		props.put("destinatario", destinatario.trim());
		props.put("remetente", preferencias.getEnderecoEmailSecundario().trim());
		props.put("usuario", preferencias.getUsuarioEmailSecundario().trim());
		props.put("senha", preferencias.getSenhaEmailSecundario().trim());

		return props;
	}

	/**
	 * Mixed builder: host and port come from the secondary settings of preferencias, while sender,
	 * user and password come from dadosEmailEnvio. Both arguments must be non-null.
	 */
	public static Properties getPropertiesOutrasTentativasFromPreferencia(Preferencia preferencias, String destinatario, Preferencia dadosEmailEnvio) throws GeneralSecurityException {
		final Properties props = new Properties();
		props.put("mail.smtp.host", preferencias.getEnderecoServidorEmailSecundario().trim());
		String portaServidorEmail = "";
		if (preferencias.getPortaServidorEmailSecundario() != null) {
			portaServidorEmail = preferencias.getPortaServidorEmailSecundario().toString().trim();
		}
		props.put("mail.smtp.socketFactory.port", portaServidorEmail);
		props.put("mail.smtp.starttls.enable", "true");

		final MailSSLSocketFactory sf = new MailSSLSocketFactory();
		props.put("mail.smtp.ssl.socketFactory", sf);
		props.put("mail.smtp.auth", "true");
		props.put("mail.smtp.port", portaServidorEmail);
		props.put("destinatario", destinatario.trim());
		props.put("remetente", dadosEmailEnvio.getEnderecoEmail().trim());
		props.put("usuario", dadosEmailEnvio.getUsuarioEmail().trim());
		props.put("senha", dadosEmailEnvio.getSenhaEmail().trim());

		return props;
	}

	/**
	 * Builds settings for messages to fixed internal addresses, which bypass the company's
	 * preferences. The server comes from the email.servidor property in host:port form, with a
	 * built-in default when that property is blank. The sender, login and password are constants.
	 */
	public static Properties getPropertiesFromVelvonor(String destinatario) throws GeneralSecurityException {
		final Properties props = new Properties();
		// split(":") must yield at least two pieces. A value such as "smtp.host:465" gives host
		// "smtp.host" and port "465"; a value without a colon makes servidor[1] throw
		// ArrayIndexOutOfBoundsException.
		final String[] servidor = StringUtils.defaultIfBlank(PropertiesHelper.getProperty("email.servidor"), "mail.exemplo.example:587").split(":");
		props.put("mail.smtp.host", servidor[0]);
		props.put("mail.smtp.socketFactory.port", servidor[1]);
		props.put("mail.smtp.starttls.enable", "true");

		final MailSSLSocketFactory sf = new MailSSLSocketFactory();
		props.put("mail.smtp.ssl.socketFactory", sf);
		props.put("mail.smtp.auth", "true");
		props.put("mail.smtp.port", servidor[1]);
		props.put("destinatario", destinatario.trim());
		props.put("remetente", "noreply@exemplo.example");
		props.put("usuario", "noreply@exemplo.example");
		props.put("senha", "SENHA_PLACEHOLDER");

		return props;
	}

	/**
	 * Sends one email that covers every note in notasFiscais: each note adds its own text block
	 * and XML payload, and the DANFE files are attached as well. Notes are checked one by one, so
	 * a null note or an unaccepted return code aborts before anything is sent. The subject uses
	 * the last note's title and the trade name of its issuer; emailDestinatario is the TO address
	 * and listaDestinatarios are added as CC.
	 */
	public static IStatus enviarEmailNfe(List<NotaFiscal> notasFiscais, Preferencia preferencias, List<File> danfeFile, List<String> listaDestinatarios, String emailDestinatario)
			throws NullNotaFiscalException, MessagingException, PreferenciasInvalidasException, NullDestinatarioException, NullAnexoException, CodigoRetornoInvalidoException, GeneralSecurityException {
		final List<String> nomeXml = Lists.newArrayList();
		final List<Object> xml = Lists.newArrayList();
		final List<String> chaveNomeXml = Lists.newArrayList();
		NotaFiscal notaFiscal = new NotaFiscal();
		TituloEmail titulo = TituloEmail.TITULO_PADRAO;
		StringBuilder mensagem = new StringBuilder();
		nomeXml.clear();
		xml.clear();

		for (final NotaFiscal nf : notasFiscais) {
			if (nf == null) {
				throw new NullNotaFiscalException();
			}
			// Only the return codes "100", "101" and "128" are accepted; a null code or any other
			// value throws CodigoRetornoInvalidoException.
			if ((nf.getCodigoRetorno() == null) || (!nf.getCodigoRetorno().equals("100") && !nf.getCodigoRetorno().equals("101") && !nf.getCodigoRetorno().equals("128"))) {
				throw new CodigoRetornoInvalidoException();
			}
			// "100" takes the authorized branch with the procNFe XML; "101" and "128" both take
			// the cancellation branch with the cancellation return XML.
			if (nf.getCodigoRetorno().equals("100")) {
				titulo = TituloEmail.TITULO_NFE_AUTORIZADA;
				mensagem.append("XML da Nota Fiscal Eletronica Nº: ");
				mensagem.append(nf.getNotaFiscalId().getNumero()).append("-").append(nf.getNotaFiscalId().getSerie());
				mensagem.append(" emitida por ").append(nf.getEmitente().getRazaoSocial());
				mensagem.append(System.lineSeparator());
				mensagem.append(System.lineSeparator());
				mensagem.append("Para consulta da Nota Fiscal Eletronica, acesse o site do SEFAZ do estado de seu fornecedor atraves do link https://www.nfe.fazenda.gov.br/portal " +
						"\n\nEste e-mail foi enviado automaticamente. Por favor, não responda.");
				mensagem.append(System.lineSeparator());
				mensagem.append(System.lineSeparator());
				mensagem.append(System.lineSeparator());
				mensagem.append(System.lineSeparator());
				mensagem.append(System.lineSeparator());
				mensagem.append(System.lineSeparator());
				mensagem.append(MensagemEmail.MSG_NFE_AUTORIZADA.getMensagem()).append(MensagemEmail.MSG_RODAPE.getMensagem());
				nomeXml.add("-procNFe.xml");
				xml.add(nf.getXmlProcNFe());
			} else {
				titulo = TituloEmail.TITULO_NFE_CANCELADA;
				mensagem.append(MensagemEmail.MSG_NFE_CANCELADA.getMensagem() + "\n\nEste e-mail foi enviado automaticamente. Por favor, não responda.").append(MensagemEmail.MSG_RODAPE.getMensagem());
				nomeXml.add("-retCancNFe.xml");
				xml.add(nf.getRetornoCancNfe());
			}
			// The attachment name joins the note's access key with the first suffix stored in
			// nomeXml; for one authorized note with key K the name is "K-procNFe.xml".
			// chaveNomeXml and xml grow together, so entry i of one matches entry i of the other
			// when the sender pairs them.
			chaveNomeXml.add(nf.getNumeroChaveAcesso() + nomeXml.iterator().next());
			notaFiscal = nf;
		}
		// With issuer trade name "Loja" and an authorized last note, the subject is "[Loja] XML de
		// Nota Fiscal Eletrônica (autorizada)".
		return enviarEmailComAnexo(emailDestinatario, "[" + notaFiscal.getEmitente().getNomeFantasia() + "] " + titulo.getTitulo(), mensagem.toString(), chaveNomeXml, xml, preferencias, danfeFile,
				listaDestinatarios, null);
	}

	/**
	 * Consumer-note version of the NF-e sender that also respects an optional progress monitor.
	 * Cancellation is checked before any work, before the loop, after the loop and again inside
	 * the attachment sender; each check returns CANCEL_STATUS and does not throw.
	 */
	public static IStatus enviarEmailNfce(List<NotaFiscalConsumidor> notasFiscais, Preferencia preferencias, List<File> danfeFile, List<String> listaEmails, String emailDestinatario, IProgressMonitor monitor)
			throws NullNotaFiscalException, MessagingException, PreferenciasInvalidasException, NullDestinatarioException, NullAnexoException, CodigoRetornoInvalidoException, GeneralSecurityException {
		if ((monitor != null) && monitor.isCanceled()) {
			return Status.CANCEL_STATUS;
		}
		final List<String> nomeXml = Lists.newArrayList();
		final List<Object> xml = Lists.newArrayList();
		final List<String> chaveNomeXml = Lists.newArrayList();
		NotaFiscalConsumidor notaFiscal = new NotaFiscalConsumidor();
		TituloEmail titulo = TituloEmail.TITULO_PADRAO;
		StringBuilder mensagem = new StringBuilder();
		// The consultation line is written once at the top, before the per-note blocks, not once
		// per note.
		mensagem.append("Para consulta da Nota Fiscal de Consumidor Eletronica, acesse o site do SEFAZ atraves do link http://www.fazenda.pr.gov.br/");

		mensagem.append(System.lineSeparator());
		mensagem.append(System.lineSeparator());
		nomeXml.clear();
		xml.clear();
		if ((monitor != null) && monitor.isCanceled()) {
			return Status.CANCEL_STATUS;
		}
		for (final NotaFiscalConsumidor nf : notasFiscais) {
			if (nf == null) {
				throw new NullNotaFiscalException();
			}
			// The accepted codes are "100", "150", "101" and "128"; anything else, or null, throws
			// CodigoRetornoInvalidoException.
			if ((nf.getCodigoRetorno() == null) || (!nf.getCodigoRetorno().equals("100") && !nf.getCodigoRetorno().equals("150") && !nf.getCodigoRetorno().equals("101") && !nf.getCodigoRetorno().equals("128"))) {
				throw new CodigoRetornoInvalidoException();
			}
			// "101" and "128" take this cancellation branch; "100" and "150" go to the authorized
			// branch below.
			if (!nf.getCodigoRetorno().equals("100") && !nf.getCodigoRetorno().equals("150")) {
				titulo = TituloEmail.TITULO_NFCE_CANCELADA;
				mensagem.append("NFC Nº: ");
				mensagem.append(nf.getNumero()).append("-").append(nf.getSerie());
				mensagem.append(" emitida por ").append(nf.getEmitente().getRazaoSocial());
				mensagem.append(", cancelada na SEFAZ.").append("\n");
				mensagem.append(MensagemEmail.MSG_NFCE_CANCELADA.getMensagem() + "\n\nEste e-mail foi enviado automaticamente. Por favor, não responda.").append("\n").append("\n");
				nomeXml.add("-retCancNFe.xml");
				xml.add(nf.getRetornoCancNfe());
			} else {
				titulo = TituloEmail.TITULO_NFCE_AUTORIZADA;
				mensagem.append("NFC Nº: ");
				mensagem.append(nf.getNumero()).append("-").append(nf.getSerie());
				mensagem.append(" emitida por ").append(nf.getEmitente().getRazaoSocial());
				mensagem.append(", protocolada e autorizada pela SEFAZ.").append("\n");
				// The key printed here is the result of gerarChaveDeAcesso applied to
				// getChaveAcessoSemDV; the attachment name below uses getNumeroChaveAcesso
				// instead.
				mensagem.append("Chave para consulta da Nota Fiscal de Consumidor Eletronica: ").append(ConstrutorJaxbAbstract.gerarChaveDeAcesso(nf.getChaveAcessoSemDV())).append("\n");
				mensagem.append(MensagemEmail.MSG_NFCE_AUTORIZADA.getMensagem() + "\n\nEste e-mail foi enviado automaticamente. Por favor, não responda.").append("\n").append("\n");
				nomeXml.add("-procNFe.xml");
				xml.add(nf.getXmlProcNFe());
			}
			chaveNomeXml.add(nf.getNumeroChaveAcesso() + nomeXml.iterator().next());
			notaFiscal = nf;
		}
		if ((monitor != null) && monitor.isCanceled()) {
			return Status.CANCEL_STATUS;
		}
		mensagem.append(System.lineSeparator());
		mensagem.append(System.lineSeparator());
		mensagem.append(System.lineSeparator());
		mensagem.append(System.lineSeparator());
		// The footer is appended once after all notes, whereas the NF-e sender appends it inside
		// every note's block.
		mensagem.append("Verifique os anexos deste e-mail.").append(MensagemEmail.MSG_RODAPE.getMensagem());
		// The monitor is passed on, so the attachment sender can still return CANCEL_STATUS after
		// this point.
		return enviarEmailComAnexo(emailDestinatario, "[" + notaFiscal.getEmitente().getNomeFantasia() + "] " + titulo.getTitulo(), mensagem.toString(), chaveNomeXml, xml, preferencias, danfeFile,
				listaEmails, monitor);
	}

	/**
	 * Single-document sender for a CT-e. It validates the document and its code, builds the
	 * subject and body for the authorized or the cancellation case, and delegates to
	 * enviarEmailComAnexoCTE.
	 */
	public static IStatus enviarEmailCte(Cte cte, Preferencia preferencias, List<File> datceFile, List<String> listaEmails, String emailDestinatario)
			throws NullCTException, MessagingException, PreferenciasInvalidasException, NullDestinatarioException, NullAnexoException, CodigoRetornoInvalidoException, GeneralSecurityException {
		final List<String> nomeXml = Lists.newArrayList();
		final List<Object> xml = Lists.newArrayList();
		final List<String> chaveNomeXml = Lists.newArrayList();

		TituloEmail titulo = null;
		StringBuilder mensagem = new StringBuilder();
		nomeXml.clear();
		xml.clear();

		if (cte == null) {
			throw new NullCTException();
		}
		// CT-e accepts "100", "150" and "101". "100" and "150" are treated as authorized, and
		// "101" goes to the cancellation branch.
		if ((cte.getCodigoRetorno() == null) || (!cte.getCodigoRetorno().equals("100") && !cte.getCodigoRetorno().equals("150") && !cte.getCodigoRetorno().equals("101"))) {
			throw new CodigoRetornoInvalidoException();
		}

		if (cte.getCodigoRetorno().equals("100") || cte.getCodigoRetorno().equals("150")) {
			titulo = TituloEmail.TITULO_CTE_AUTORIZADO;
			mensagem.append("XML de Conhecimento de Transporte Eletrônico Nº: ");
			mensagem.append(cte.getNumero()).append("-").append(cte.getSerie());
			mensagem.append(" emitido por ");
			mensagem.append(cte.getEmitente().getRazaoSocial());
			mensagem.append(System.lineSeparator());
			mensagem.append(System.lineSeparator());
			mensagem.append(
					"Para consulta do Conhecimento de Transporte Eletrônico, acesse o site do SEFAZ através do link http://www.fazenda.pr.gov.br/ " + "\n\nEste e-mail foi enviado automaticamente. Por favor, não responda.");
			mensagem.append(System.lineSeparator());
			mensagem.append(System.lineSeparator());
			mensagem.append(System.lineSeparator());
			mensagem.append(System.lineSeparator());
			mensagem.append(System.lineSeparator());
			mensagem.append(System.lineSeparator());
			// The authorized body ends with the fixed CT-e text and carries no footer; the
			// cancellation body below appends MSG_RODAPE.
			mensagem.append(MensagemEmail.MSG_CTE_AUTORIZADO.getMensagem());
			nomeXml.add("-cte.xml");
			xml.add(cte.getXmlProcCTe());
		} else {
			titulo = TituloEmail.TITULO_CTE_CANCELADO;
			mensagem.append(MensagemEmail.MSG_CTE_CANCELADO.getMensagem() + "\n\nEste e-mail foi enviado automaticamente. Por favor, não responda.").append(MensagemEmail.MSG_RODAPE.getMensagem());
			nomeXml.add("-retCancNFe.xml");
			xml.add(cte.getRetornoCancCte());
		}
		// The CT-e attachment name uses getChaveAcesso, not getNumeroChaveAcesso; with key K and
		// an authorized document the name is "K-cte.xml".
		chaveNomeXml.add(cte.getChaveAcesso() + nomeXml.iterator().next());
		return enviarEmailComAnexoCTE(emailDestinatario, "[" + cte.getEmitente().getNomeFantasia() + "] " + titulo.getTitulo(), mensagem.toString(), chaveNomeXml, xml, preferencias, datceFile,
				listaEmails, null);
	}

	/**
	 * Sends the MDF-e XML and the files in manifestoList to the addresses in listaEmails, joined
	 * into a single TO value.
	 */
	public static IStatus enviarEmailXmlMDFe(Manifesto manifesto, Preferencia preferencias, List<File> manifestoList, List<String> listaEmails)
			throws MessagingException, PreferenciasInvalidasException, NullDestinatarioException, NullAnexoException, CodigoRetornoInvalidoException, GeneralSecurityException {
		final List<String> nomeXml = Lists.newArrayList();
		final List<Object> xml = Lists.newArrayList();
		final List<String> chaveNomeXml = Lists.newArrayList();

		TituloEmail titulo = null;
		StringBuilder mensagem = new StringBuilder();
		nomeXml.clear();
		xml.clear();

		// The accepted codes are "100", "150", "101" and "132"; null or any other code throws
		// CodigoRetornoInvalidoException.
		if ((manifesto.getCodigoRetorno() == null) || (!manifesto.getCodigoRetorno().equals("100") && !manifesto.getCodigoRetorno().equals("150") && !manifesto.getCodigoRetorno().equals("101")
				&& !manifesto.getCodigoRetorno().equals("132"))) {
			throw new CodigoRetornoInvalidoException();
		}
		// "100" and "132" take the authorized branch, with the procMDFe XML under a "-mdfe.xml"
		// suffix; every other accepted code takes the cancellation branch.
		if (manifesto.getCodigoRetorno().equals("100") || manifesto.getCodigoRetorno().equals("132")) {
			titulo = TituloEmail.TITULO_MDFE_AUTORIZADO;
			mensagem.append("XML de Manifesto Eletrônico de Documentos Fiscais Nº: ");
			mensagem.append(manifesto.getNumero()).append("-").append(manifesto.getSerie());
			mensagem.append(" emitido por ");
			mensagem.append(manifesto.getEmitente().getRazaoSocial());
			mensagem.append(System.lineSeparator());
			mensagem.append(System.lineSeparator());
			mensagem.append(
					"Para consulta do Manifesto Eletrônico de Documentos Fiscais, acesse o site do SEFAZ através do link https://dfe-portal.svrs.rs.gov.br/MDFe/consulta " + "\n\nEste e-mail foi enviado automaticamente. Por favor, não responda.");
			mensagem.append(System.lineSeparator());
			mensagem.append(System.lineSeparator());
			mensagem.append(System.lineSeparator());
			mensagem.append(System.lineSeparator());
			mensagem.append(System.lineSeparator());
			mensagem.append(System.lineSeparator());
			mensagem.append(MensagemEmail.MSG_MDFE_AUTORIZADO.getMensagem());
			nomeXml.add("-mdfe.xml");
			xml.add(manifesto.getXmlProcMDFe());
		} else {
			titulo = TituloEmail.TITULO_MDFE_CANCELADO;
			mensagem.append(MensagemEmail.MSG_MDFE_CANCELADO.getMensagem() + "\n\nEste e-mail foi enviado automaticamente. Por favor, não responda.");
			mensagem.append(MensagemEmail.MSG_RODAPE.getMensagem());
			nomeXml.add("-retCancMDFe.xml");
			xml.add(manifesto.getRetornoCancelamentoMDFe());
		}
		chaveNomeXml.add(manifesto.getNumeroChaveAcesso() + nomeXml.iterator().next());
		String destinatario = "";
		for (int i = 0; i < listaEmails.size(); i++) {
			if (i >= 1) {
				destinatario = destinatario.trim() + ", " + listaEmails.get(i);
			} else {
				destinatario = destinatario.trim() + listaEmails.get(i);
			}
		}
		// enviarEmailComAnexoMDFE validates, tries the primary settings and then the secondary
		// ones with the same payload.
		return enviarEmailComAnexoMDFE(destinatario, "[" + manifesto.getEmitente().getNomeFantasia() + "] " + titulo.getTitulo(), mensagem.toString(), chaveNomeXml, xml, preferencias, manifestoList,
				listaEmails, null);
	}

	/**
	 * Sends a single MDF-e XML, with no extra files and no CC, to emailDestinatario through the
	 * generic attachment sender. A null manifesto throws NullManifestoException before any field
	 * is read.
	 */
	public static IStatus enviarEmailMdfe(Manifesto manifesto, Preferencia preferencias, String emailDestinatario)
			throws NullManifestoException, MessagingException, PreferenciasInvalidasException, NullDestinatarioException, NullAnexoException, CodigoRetornoInvalidoException, GeneralSecurityException {

		final List<String> nomeXml = Lists.newArrayList();
		final List<Object> xml = Lists.newArrayList();
		final List<String> chaveNomeXml = Lists.newArrayList();

		TituloEmail titulo = null;
		StringBuilder mensagem = new StringBuilder();
		nomeXml.clear();
		xml.clear();

		if (manifesto == null) {
			throw new NullManifestoException();
		}
		// The accepted codes are "100", "150" and "101". Only "100" takes the authorized branch
		// below, with a "-procMDFe.xml" suffix; the others take the cancellation branch.
		if ((manifesto.getCodigoRetorno() == null) || (!manifesto.getCodigoRetorno().equals("100") && !manifesto.getCodigoRetorno().equals("150") && !manifesto.getCodigoRetorno().equals("101"))) {
			throw new CodigoRetornoInvalidoException();
		}
		if (manifesto.getCodigoRetorno().equals("100")) {
			titulo = TituloEmail.TITULO_MDFE_AUTORIZADO;
			mensagem.append("XML de Manifesto Eletrônico de Documentos Fiscais Nº: ");
			mensagem.append(manifesto.getNumero()).append("-").append(manifesto.getSerie());
			mensagem.append(" emitido por ");
			mensagem.append(manifesto.getEmitente().getRazaoSocial());
			mensagem.append(System.lineSeparator());
			mensagem.append(System.lineSeparator());
			mensagem.append(
					"Para consulta do Manifesto Eletrônico de Documentos Fiscais, acesse o site do SEFAZ através do link https://dfe-portal.svrs.rs.gov.br/MDFe/consulta " + "\n\nEste e-mail foi enviado automaticamente. Por favor, não responda.");
			mensagem.append(System.lineSeparator());
			mensagem.append(System.lineSeparator());
			mensagem.append(System.lineSeparator());
			mensagem.append(System.lineSeparator());
			mensagem.append(System.lineSeparator());
			mensagem.append(System.lineSeparator());
			mensagem.append(MensagemEmail.MSG_MDFE_AUTORIZADO.getMensagem());
			nomeXml.add("-procMDFe.xml");
			xml.add(manifesto.getXmlProcMDFe());
		} else {
			titulo = TituloEmail.TITULO_MDFE_CANCELADO;
			mensagem.append(MensagemEmail.MSG_MDFE_CANCELADO.getMensagem() + "\n\nEste e-mail foi enviado automaticamente. Por favor, não responda.");
			mensagem.append(MensagemEmail.MSG_RODAPE.getMensagem());
			nomeXml.add("-retCancMDFe.xml");
			xml.add(manifesto.getRetornoCancelamentoMDFe());
		}
		// With key K and code "100" the attachment name is "K-procMDFe.xml".
		chaveNomeXml.add(manifesto.getNumeroChaveAcesso() + nomeXml.iterator().next());
		return enviarEmailComAnexo(emailDestinatario, "[" + manifesto.getEmitente().getNomeFantasia() + "] " + titulo.getTitulo(), mensagem.toString(), chaveNomeXml, xml, preferencias, null, null, null);
	}

	/**
	 * Sends one message that lists every NFS-e or RPS in notasFiscais, with the files in danfeFile
	 * attached and listaEmails as CC. No XML is attached; authorized and cancelled notes add a
	 * viewing link instead. The subject is the RPS title whichever branch each note takes.
	 */
	public static IStatus enviarEmailNfse(List<NotaFiscalServico> notasFiscais, Preferencia preferencia, List<File> danfeFile, List<String> listaEmails, String emailDestinatario)
			throws NullNotaFiscalException, MessagingException, PreferenciasInvalidasException, NullDestinatarioException, GeneralSecurityException {
		TituloEmail titulo = TituloEmail.TITULO_PADRAO;
		StringBuilder mensagem = new StringBuilder();
		mensagem.append(System.lineSeparator());
		mensagem.append(System.lineSeparator());

		for (final NotaFiscalServico nf : notasFiscais) {
			if (nf == null) {
				throw new NullNotaFiscalException();
			}
			// A note counts as authorized only when it has an authentication code and status
			// NORMAL. Otherwise the inner test picks the cancelled block when there is a code and
			// status CANCELADO, and the plain RPS block in every other case. For example, a note
			// with a code and status CANCELADO fails the outer test and passes the inner one into
			// the cancelled block.
			if ((nf.getCodigoAutenticacao() == null) || !nf.getStatusRps().equals(StatusNFSeRpsEnum.NORMAL)) {
				if ((nf.getCodigoAutenticacao() == null) || !nf.getStatusRps().equals(StatusNFSeRpsEnum.CANCELADO)) {
					titulo = TituloEmail.TITULO_RPS;
					mensagem.append("RPS Nº: ");
					mensagem.append(nf.getNumeroRps());
					mensagem.append(" emitida por ").append(nf.getPrestador().getRazaoSocial());
				} else {
					String urlNfse = "";

					// A viewing link is built only for the EQUIPLANO provider. The note's
					// environment selects the homologation or the production base, and the
					// authentication code is appended. For other providers urlNfse stays empty,
					// and the message has an empty line where the link would be.
					if (preferencia.getProvedorNFSe().equals(ProvedorNFSeEnum.EQUIPLANO)) {
						if (nf.getAmbienteEmissao().equals(AmbienteNFSeEnum.HOMOLOGACAO)) {
							urlNfse = URLVisualizarNFSeEnum.EQUIPLANO.getUrlHomologacao() + nf.getCodigoAutenticacao();
						} else {
							urlNfse = URLVisualizarNFSeEnum.EQUIPLANO.getUrlProdutcao() + nf.getCodigoAutenticacao();
						}
					}

					titulo = TituloEmail.TITULO_RPS;
					mensagem.append("NFS-e Nº: ");
					mensagem.append(nf.getNumeroNfse());
					mensagem.append(" emitida por ").append(nf.getPrestador().getRazaoSocial());
					mensagem.append(", cancelada.");
					mensagem.append(System.lineSeparator());
					mensagem.append(MensagemEmail.MSG_NFSE_CANCELADA.getMensagem() + "\n\nEste e-mail foi enviado automaticamente. Por favor, não responda.").append("\n").append(urlNfse);
					mensagem.append(System.lineSeparator());
					mensagem.append(System.lineSeparator());
				}
			} else {
				String urlNfse = "";

				if (preferencia.getProvedorNFSe().equals(ProvedorNFSeEnum.EQUIPLANO)) {
					if (nf.getAmbienteEmissao().equals(AmbienteNFSeEnum.HOMOLOGACAO)) {
						urlNfse = URLVisualizarNFSeEnum.EQUIPLANO.getUrlHomologacao() + nf.getCodigoAutenticacao();
					} else {
						urlNfse = URLVisualizarNFSeEnum.EQUIPLANO.getUrlProdutcao() + nf.getCodigoAutenticacao();
					}
				}
				titulo = TituloEmail.TITULO_RPS;
				mensagem.append("NFS-e Nº: ");
				mensagem.append(nf.getNumeroNfse());
				mensagem.append(" emitida por ").append(nf.getPrestador().getRazaoSocial());
				mensagem.append(", protocolada e autorizada. \n\nEste e-mail foi enviado automaticamente. Por favor, não responda.");
				mensagem.append(System.lineSeparator());
				mensagem.append(MensagemEmail.MSG_NFSE_AUTORIZADA.getMensagem()).append("\n").append(urlNfse);
				mensagem.append(System.lineSeparator());
				mensagem.append(System.lineSeparator());
			}
		}
		mensagem.append(System.lineSeparator());
		mensagem.append(System.lineSeparator());
		mensagem.append(System.lineSeparator());
		mensagem.append(System.lineSeparator());
		mensagem.append("Verifique os anexos deste e-mail.").append(MensagemEmail.MSG_RODAPE.getMensagem());
		// The PDF wrapper handles the send, so it follows the primary-then-secondary path and
		// listaEmails are added as visible CC recipients.
		return enviarEmailComPdfAnexo(emailDestinatario, titulo.getTitulo(), mensagem.toString(), preferencia, danfeFile, listaEmails);
	}

	/**
	 * Sends a support request made of the caller's text to a fixed support address, with the
	 * logged company's legal name in the subject. It uses the fixed server settings, tries a
	 * single server with no fallback, and discards the returned status.
	 */
	public static void enviarEmailSolicitacaoCliente(String mensagem) throws MessagingException, GeneralSecurityException {
		final String destinatario = "suporte@exemplo.example";
		final String titulo = String.format("Solicitacao de cliente [%s]", EmpresaHelper.getEmpresaLogada().getRazaoSocial());
		log.info("Enviar solicitação de cliente (será enviado um email)");
		enviarEmail(titulo, mensagem, getPropertiesFromVelvonor(destinatario));
	}

	/**
	 * Reports an expired or expiring certificate to a fixed internal address from a background
	 * Eclipse Job, so the caller returns at once. Send failures are only logged, and the job ends
	 * with OK_STATUS in every case.
	 */
	public static void enviarEmailCertificadoVencido(String tempo, boolean isVencido) {
		final Job job = new Job("Reportando vencimento de certificado ao suporte...") {
			@Override
			protected void canceling() {
				throw new OperationCanceledException("Operação cancelada");
			}

			@Override
			protected IStatus run(IProgressMonitor monitor) {

				// UNKNOWN declares no fixed amount of work; done() in the finally block ends the
				// task even when sending throws.
				monitor.beginTask("Enviando email...", IProgressMonitor.UNKNOWN);
				try {
					final String destinatario = "certificados@exemplo.example";
					final String titulo = String.format("VENCIMENTO DE CERTIFICADO [ %s ]", EmpresaHelper.getEmpresaLogada().getRazaoSocial());
					StringBuilder mensagem = new StringBuilder();
					mensagem.append("ALERTA SOBRE VENCIMENTO DE CERTIFICADO!");
					mensagem.append(System.lineSeparator());
					mensagem.append(System.lineSeparator());
					// isVencido only changes the wording: true gives "vencido" here and
					// "CERTIFICADO VENCEU À " before tempo below, false gives "vencendo" and
					// "CERTIFICADO IRÁ VENCER EM ".
					mensagem.append("Esta é uma mensagem automática gerada pelo sistema. O certificado da empresa está " + (isVencido ? "vencido" : "vencendo"));
					mensagem.append(System.lineSeparator());
					mensagem.append(System.lineSeparator());
					mensagem.append(getDadosCliente());
					mensagem.append(System.lineSeparator());
					mensagem.append(System.lineSeparator());
					mensagem.append("DATA/HORA: ").append(DateFormat.getDateTimeInstance().format(new Date()));
					mensagem.append(System.lineSeparator());
					mensagem.append((isVencido ? "CERTIFICADO VENCEU À " : "CERTIFICADO IRÁ VENCER EM ") + tempo);
					mensagem.append(System.lineSeparator());
					mensagem.append(System.lineSeparator());
					mensagem.append("Entre em contato com o cliente para maiores informações.");
					log.info("Reportando vencimento de certificado(sera enviado um email)");
					// Uses the blind-copy overload with no extra recipients; it throws on failure,
					// and the catch blocks below turn the exception into a log entry.
					enviarEmail(titulo, mensagem.toString(), getPropertiesFromVelvonor(destinatario), null);
				} catch (final MessagingException e) {
					log.error("Erro ao enviar email alerta sobre o erro: " + e);
				} catch (final GeneralSecurityException gse) {
					log.error("Erro ao enviar email alerta sobre o erro: " + gse);

				} finally {
					monitor.done();
				}
				return Status.OK_STATUS;
			}
		};
		// setUser(false) marks this as a job the user did not start; schedule queues it to run as
		// soon as possible.
		job.setUser(false);
		job.schedule();
	}

	/**
	 * Checks that each email setting is present in at least one of the primary and secondary
	 * groups. A setting passes when either side has it, so neither side is checked as a complete
	 * set. The first missing setting chooses the message, checked in this order: server, address,
	 * port, user, password.
	 */
	public static void validarPreferencias(Preferencia preferencias) throws PreferenciasInvalidasException {
		final String mensagemPadrao = "Para realizar envio de emails através do sistema é obrigatório informar os dados de email na tela de Preferências.";

		// A null Preferencia fails with the generic instruction text alone.
		if (preferencias == null) {
			throw new PreferenciasInvalidasException(mensagemPadrao);
		}
		if (StringUtils.isBlank(preferencias.getEnderecoServidorEmail()) && StringUtils.isBlank(preferencias.getEnderecoServidorEmailSecundario())) {
			throw new PreferenciasInvalidasException("Não foi possível encontrar o endereço do servidor de email." + "\n" + mensagemPadrao);
		}

		if (StringUtils.isBlank(preferencias.getEnderecoEmail()) && StringUtils.isBlank(preferencias.getEnderecoEmailSecundario())) {
			throw new PreferenciasInvalidasException("Não foi possível encontrar o endereço do email." + "\n" + mensagemPadrao);
		}

		if ((preferencias.getPortaServidorEmail() == null) && (preferencias.getPortaServidorEmailSecundario() == null)) {
			throw new PreferenciasInvalidasException("Não foi possível encontrar a porta do servidor de email." + "\n" + mensagemPadrao);
		}

		if (StringUtils.isBlank(preferencias.getUsuarioEmail()) && StringUtils.isBlank(preferencias.getUsuarioEmailSecundario())) {
			throw new PreferenciasInvalidasException("Não foi possível encontrar o usuário do email." + "\n" + mensagemPadrao);
		}

		if (StringUtils.isBlank(preferencias.getSenhaEmail()) && StringUtils.isBlank(preferencias.getSenhaEmailSecundario())) {
			throw new PreferenciasInvalidasException("Não foi possível encontrar a senha do email." + "\n" + mensagemPadrao);
		}
	}

	/**
	 * A null or empty destinatario throws NullDestinatarioException; a whitespace-only one passes,
	 * because StringUtils.isEmpty does not trim.
	 */
	private static void validarDados(String destinatario, String titulo, String mensagem) throws NullDestinatarioException {
		if (StringUtils.isEmpty(destinatario)) {
			throw new NullDestinatarioException();
		}
		if (StringUtils.isEmpty(titulo)) {
			titulo = TituloEmail.TITULO_PADRAO.getTitulo();
		}
		if (StringUtils.isEmpty(mensagem)) {
			mensagem = MensagemEmail.MSG_PADRAO.getMensagem();
		}
	}

	/**
	 * Builds the client block for the certificate alert: the legal name with CNPJ, the fixed
	 * system name, the version from VersaoHelper, and the company's phone and email, each replaced
	 * by an empty string when null. Dashed lines frame the block.
	 */
	private static String getDadosCliente() {
		final StringBuilder dados = new StringBuilder();
		dados.append("--------------------------------------------------------------------------------------------------------------------------------------------------------------------");
		dados.append(System.lineSeparator());
		dados.append("Cliente: ").append(EmpresaHelper.getEmpresaLogada().getRazaoSocialCnpj());
		dados.append(System.lineSeparator());
		dados.append("Sistema: ").append("Produto Exemplo");
		dados.append(System.lineSeparator());
		dados.append("Versão: ").append(VersaoHelper.getVersao());
		dados.append(System.lineSeparator());
		dados.append("Telefone: ").append(EmpresaHelper.getEmpresaLogada().getTelefone() != null ? EmpresaHelper.getEmpresaLogada().getTelefone() : "");
		dados.append(System.lineSeparator());
		dados.append("Email: ").append(EmpresaHelper.getEmpresaLogada().getEmail() != null ? EmpresaHelper.getEmpresaLogada().getEmail() : "");
		dados.append(System.lineSeparator());
		dados.append("--------------------------------------------------------------------------------------------------------------------------------------------------------------------");
		return dados.toString();
	}

	/**
	 * Sends boleto PDFs to one address with listaDeEmailsCC as CC. The subject combines the name
	 * of the logged company's client record with the caller's title. The returned status is
	 * discarded, so callers only see failures that arrive as exceptions.
	 */
	public static void enviarEmailBoleto(List<BoletoGerado> boletos, Preferencia preferencias, List<File> pdfFile, String tituloUsuario, String descricao, String email, List<String> listaDeEmailsCC)
			throws MessagingException, PreferenciasInvalidasException, NullDestinatarioException, GeneralSecurityException {
		final String titulo = String.format("[%s] %s", EmpresaHelper.getEmpresaLogada().getCliFor().getNome(), tituloUsuario);

		StringBuilder mensagem = new StringBuilder();
		mensagem.append(descricao);
		mensagem.append(System.lineSeparator());
		mensagem.append(System.lineSeparator());
		mensagem.append(System.lineSeparator());
		mensagem.append(System.lineSeparator());

		mensagem.append(MensagemEmail.MSG_BOLETO.getMensagem());
		mensagem.append(MensagemEmail.MSG_RODAPE.getMensagem());
		enviarEmailComPdfAnexo(email, titulo, mensagem.toString(), preferencias, pdfFile, listaDeEmailsCC);
	}

	/**
	 * Convenience overload that loads the logged company's preferences and sends with no extra
	 * files and no monitor, discarding the returned status.
	 */
	public static void enviarEmailComAnexo(String destinatario, String titulo, String mensagem, List<String> nomeAnexo, List<Object> anexo, List<String> destinatariosCC)
			throws MessagingException, PreferenciasInvalidasException, NullDestinatarioException, NullAnexoException, GeneralSecurityException {
		enviarEmailComAnexo(destinatario, titulo, mensagem, nomeAnexo, anexo, new PreferenciaService().findPreferencia(EmpresaHelper.getEmpresaLogada()), null, destinatariosCC, null);
	}

	/**
	 * Attachment sender driven by the preferences. After validation it tries the primary settings
	 * without the monitor; unless that returns OK, it tries the secondary settings with the
	 * monitor. The low-level sender returns transport failures as error statuses, so a failed
	 * primary connection or login leads to the secondary attempt, and the caller receives the
	 * secondary status. Address parsing errors are raised before that transport block and still
	 * propagate.
	 */
	public static IStatus enviarEmailComAnexo(String destinatario, String titulo, String mensagem, List<String> nomeAnexo, List<Object> anexo, Preferencia preferencias, List<File> danfeFile,
			List<String> destinatariosCC, IProgressMonitor monitor)
					throws MessagingException, PreferenciasInvalidasException, NullDestinatarioException, NullAnexoException, GeneralSecurityException {
		if ((monitor != null) && monitor.isCanceled()) {
			return Status.CANCEL_STATUS;
		}
		validarPreferencias(preferencias);
		validarDados(destinatario, titulo, mensagem);
		if (anexo == null) {
			throw new NullAnexoException();
		}
		// destinatario is trimmed before it becomes the TO value, so spaces around the caller's
		// address never reach InternetAddress.parse.
		if (enviarEmailComAnexo(titulo, mensagem, nomeAnexo, anexo, getPropertiesFromPreferencia(preferencias, destinatario.trim()), danfeFile, destinatariosCC, null).isOK()) {
			return Status.OK_STATUS;
		}
		return enviarEmailComAnexo(titulo, mensagem, nomeAnexo, anexo, getPropertiesSecundariosFromPreferencia(preferencias, destinatario.trim()), danfeFile, destinatariosCC, monitor);
	}

	/**
	 * Same flow as enviarEmailComAnexo above, except that an empty destinatario is replaced by a
	 * fixed no-reply address before validation.
	 */
	public static IStatus enviarEmailComAnexoCTE(String destinatario, String titulo, String mensagem, List<String> nomeAnexo, List<Object> anexo, Preferencia preferencias, List<File> danfeFile,
			List<String> destinatariosCC, IProgressMonitor monitor)
					throws MessagingException, PreferenciasInvalidasException, NullDestinatarioException, NullAnexoException, GeneralSecurityException {
		if ((monitor != null) && monitor.isCanceled()) {
			return Status.CANCEL_STATUS;
		}
		// The replacement runs before validarDados, so an empty address never raises
		// NullDestinatarioException on this path, and a CT-e email with only CC recipients can
		// still be sent.
		if (destinatario.isEmpty()) {
			destinatario = "noreply1@exemplo.example";
		}
		validarPreferencias(preferencias);
		validarDados(destinatario, titulo, mensagem);
		if (anexo == null) {
			throw new NullAnexoException();
		}
		if (enviarEmailComAnexo(titulo, mensagem, nomeAnexo, anexo, getPropertiesFromPreferencia(preferencias, destinatario.trim()), danfeFile, destinatariosCC, null).isOK()) {
			return Status.OK_STATUS;
		}
		return enviarEmailComAnexo(titulo, mensagem, nomeAnexo, anexo, getPropertiesSecundariosFromPreferencia(preferencias, destinatario.trim()), danfeFile, destinatariosCC, monitor);
	}

	/**
	 * Same flow as enviarEmailComAnexo above, used by the MDF-e XML sender. destinatario may hold
	 * several comma-separated addresses, which are parsed into separate TO recipients.
	 */
	public static IStatus enviarEmailComAnexoMDFE(String destinatario, String titulo, String mensagem, List<String> nomeAnexo, List<Object> anexo, Preferencia preferencias, List<File> danfeFile,
			List<String> destinatariosCC, IProgressMonitor monitor)
					throws MessagingException, PreferenciasInvalidasException, NullDestinatarioException, NullAnexoException, GeneralSecurityException {
		if ((monitor != null) && monitor.isCanceled()) {
			return Status.CANCEL_STATUS;
		}
		validarPreferencias(preferencias);
		validarDados(destinatario, titulo, mensagem);
		if (anexo == null) {
			throw new NullAnexoException();
		}
		if (enviarEmailComAnexo(titulo, mensagem, nomeAnexo, anexo, getPropertiesFromPreferencia(preferencias, destinatario.trim()), danfeFile, destinatariosCC, null).isOK()) {
			return Status.OK_STATUS;
		}
		return enviarEmailComAnexo(titulo, mensagem, nomeAnexo, anexo, getPropertiesSecundariosFromPreferencia(preferencias, destinatario.trim()), danfeFile, destinatariosCC, monitor);

	}

	/**
	 * Builds one multipart message and sends it through a single server: the text part first, then
	 * one part per name in nomeAnexo, then the files in danfeFile. Blank required settings or a
	 * cancelled monitor give CANCEL_STATUS. Connection, authentication and other failures inside
	 * the transport block are logged and returned as error statuses built by MessageHelper.
	 */
	public static IStatus enviarEmailComAnexo(String titulo, String mensagem, List<String> nomeAnexo, List<Object> anexo, Properties propriedades, List<File> danfeFile, List<String> destinatariosCC,
			IProgressMonitor monitor) throws MessagingException {
		// Points the thread's context class loader at the loader that holds javax.mail, so that
		// JavaMail and activation lookups made through the context class loader find their
		// classes. The change stays in place after the method returns.
		Thread.currentThread().setContextClassLoader(Message.class.getClassLoader());
		if ((monitor != null) && monitor.isCanceled()) {
			return Status.CANCEL_STATUS;
		}
		final String usuario = propriedades.getProperty("usuario");
		final String senha = propriedades.getProperty("senha");
		final String remetente = propriedades.getProperty("remetente");
		final String destinatario = propriedades.getProperty("destinatario");
		final String host = propriedades.getProperty("mail.smtp.host");

		// A blank required key returns CANCEL_STATUS, which the wrappers treat as not OK and
		// answer with an attempt on the secondary settings.
		if (StringUtils.isBlank(usuario) || StringUtils.isBlank(senha) || StringUtils.isBlank(remetente) || StringUtils.isBlank(destinatario) || StringUtils.isBlank(host)) {
			return Status.CANCEL_STATUS;
		}
		final Session session = Session.getInstance(propriedades, new Authenticator() {
			@Override
			protected PasswordAuthentication getPasswordAuthentication() {
				return new PasswordAuthentication(usuario, senha);
			}
		});
		// Protocol tracing is on here regardless of the log level.
		session.setDebug(true);
		log.info("Enviando email com anexo \"" + nomeAnexo + "\"...");
		final Message message = new MimeMessage(session);
		message.setFrom(new InternetAddress(remetente));
		// destinatario may be a comma-separated list; each CC entry is parsed the same way and
		// added as visible CC.
		message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(destinatario));
		if (destinatariosCC != null) {
			for (final String lista : destinatariosCC) {
				message.addRecipients(Message.RecipientType.CC, InternetAddress.parse(lista));
			}
		}
		message.setSubject(titulo);
		if ((monitor != null) && monitor.isCanceled()) {
			return Status.CANCEL_STATUS;
		}
		final MimeBodyPart msgBodyPart = new MimeBodyPart();
		msgBodyPart.setText(mensagem);
		final Multipart multipart = new MimeMultipart();
		multipart.addBodyPart(msgBodyPart);
		// nomeAnexo drives the loop and anexo is read at the same index, so anexo needs at least
		// as many entries as nomeAnexo, or get(i) throws IndexOutOfBoundsException; any extra
		// anexo entries are not attached.
		for (int i = 0; i < nomeAnexo.size(); i++) {
			addAttachment(multipart, nomeAnexo.get(i), msgBodyPart, anexo.get(i), message);
		}
		if (danfeFile != null) {
			for (final File file : danfeFile) {
				final MimeBodyPart anexoBodyPart = new MimeBodyPart();
				final DataSource dataSource = new FileDataSource(file);
				anexoBodyPart.setDataHandler(new DataHandler(dataSource));
				anexoBodyPart.setFileName(dataSource.getName());
				multipart.addBodyPart(anexoBodyPart);
			}
		}
		// This check is the last point at which cancelling the monitor stops the send before a
		// connection is opened.
		if ((monitor != null) && monitor.isCanceled()) {
			return Status.CANCEL_STATUS;
		}
		// setContent runs after every part is added, so the message carries the complete
		// multipart.
		message.setContent(multipart);
		session.getProperties().put("mail.smtp.starttls.enable", "true");

		try (Transport transport = session.getTransport(new InternetAddress(host))) {
			log.info("Conectando no servidor: " + host);
			// connect() without arguments takes host and port from the session properties and the
			// credentials from the Authenticator.
			transport.connect();
			log.info("Conectado com sucesso...");
			transport.sendMessage(message, message.getAllRecipients());
			log.info("Email com anexo \"" + nomeAnexo + "\" enviado com sucesso para " + destinatario);
			return Status.OK_STATUS;
		} catch (final MailConnectException erroConexao) {
			log.error("Erro ao se conectar no servidor de email " + host, erroConexao);
			return MessageHelper.createExceptionStatus("Erro ao se conectar no servidor de email " + host, erroConexao);
		} catch (final AuthenticationFailedException erroAutenticacao) {
			log.error("Erro ao enviar email pelo servidor " + host, erroAutenticacao);
			// The authentication message asks the user to check email and password and ends with
			// the host name.
			return MessageHelper.createExceptionStatus("Erro de autenticação ao enviar email. Verifique se email ou senha foram preenchidos corretamente. " + host, erroAutenticacao);
		} catch (final MessagingException erroMensagem) {
			log.error("Erro ao enviar email pelo servidor " + host, erroMensagem);
			return MessageHelper.createExceptionStatus("Erro ao enviar email pelo servidor " + host, erroMensagem);

		}
	}

	/**
	 * Opens the recipient chooser for the client and returns the addresses chosen there; it
	 * returns null when the dialog closes with any result other than OK.
	 */
	public static List<String> selecionarEmail(ClienteFornecedor cliente) {
		final EmailDestinatarioDialog dialog = new EmailDestinatarioDialog(cliente, null);
		if (dialog.open() != Window.OK) {
			return null;
		}

		return dialog.getListaEmailsSelecionados();
	}

	/**
	 * Same as the overload above, but passes emailDestinatarioNota to the dialog constructor
	 * instead of null.
	 */
	public static List<String> selecionarEmail(ClienteFornecedor cliente, String emailDestinatarioNota) {
		final EmailDestinatarioDialog dialog = new EmailDestinatarioDialog(cliente, emailDestinatarioNota);
		if (dialog.open() != Window.OK) {
			return null;
		}

		return dialog.getListaEmailsSelecionados();
	}

	/**
	 * The client's main email comes first and the additional contacts' emails follow in list
	 * order; a blank main email is left out. A null client gives an empty, modifiable list, not
	 * null.
	 */
	public static List<String> getListaEmails(ClienteFornecedor cliente) {
		List<String> listaEmails = Lists.newArrayList();

		if (cliente == null) {
			return listaEmails;
		}
		if (!StringUtils.isBlank(cliente.getEmail())) {
			listaEmails.add(cliente.getEmail());
		}
		for (ContatoAdicional contato : cliente.getContatosAdicionais()) {
			// A contact with a null or blank email is skipped. The untrimmed address is what gets
			// added.
			if (!StringUtils.isBlank(contato.getEmail())) {
				listaEmails.add(contato.getEmail());
			}
		}

		return listaEmails;
	}

	/**
	 * Returns the client's main email when it is not blank, otherwise the first non-blank
	 * additional contact email in list order. A null client, or a client with no usable address,
	 * gives an empty string, never null.
	 */
	public static String getEmailDestinatarioAleatorio(ClienteFornecedor cliente) {
		if (cliente == null) {
			return "";
		}
		if (!StringUtils.isBlank(cliente.getEmail())) {
			return cliente.getEmail();
		}
		for (final ContatoAdicional contato : cliente.getContatosAdicionais()) {
			if (!StringUtils.isBlank(contato.getEmail())) {
				return contato.getEmail();
			}
		}
		return "";
	}

}
