/*
 * Sends mail through EmailHelper and EmailBackupJob to a local SMTP server that writes each
 * received message as a file named after its recipient, then parses those files back into
 * MimeMessages. The server, its mailbox folder and the logged company's preferences are set once
 * per class and shared by all three tests. Each recipient must receive exactly one message across
 * the whole class, because recebida asserts a single file per recipient.
 */
package br.com.velvonor.ecf.aplicacao.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscalId;
import br.com.velvonor.ecf.dominio.modelo.preferencia.Preferencia;
import br.com.velvonor.ecf.telas.jobs.EmailBackupJob;
import br.com.velvonor.stubs.email.ServidorEmail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import org.eclipse.core.runtime.Status;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.google.common.collect.Lists;

/**
 * Mail through EmailHelper and EmailBackupJob with the company's e-mail preferences pointing at
 * the SMTP stand-in of stubs/smtp, which keeps each message received as a file per recipient.
 */
public class EmailHelperTest {

	/**
	 * One temporary folder for the class holds both the mailbox and the backup files.
	 */
	@ClassRule
	public static TemporaryFolder pasta = new TemporaryFolder();

	private static ServidorEmail servidor;
	private static File caixa;
	/**
	 * Static and shared: the fallback test reuses its port as the secondary server.
	 */
	private static Preferencia preferencia = new Preferencia();

	@BeforeClass
	public static void iniciar() throws Exception {
		int porta;
		// Opens port 0 to get a free port number, then closes the socket so the server can bind to
		// that number.
		try (ServerSocket livre = new ServerSocket(0)) {
			porta = livre.getLocalPort();
		}
		caixa = pasta.newFolder("email");
		servidor = new ServidorEmail(porta, caixa.toPath());
		preferencia.setEnderecoServidorEmail("127.0.0.1");
		preferencia.setPortaServidorEmail(String.valueOf(porta));
		preferencia.setEnderecoEmail("fiscal@paodourado.example");
		preferencia.setUsuarioEmail("fiscal@paodourado.example");
		preferencia.setSenhaEmail("senha");
		// Registered as the logged company's preferences because EmailBackupJob takes no
		// Preferencia argument and must find the server from here.
		PreferenciaHelper.setPreferenciaEmpresaLogada(preferencia);
	}

	@AfterClass
	public static void parar() {
		servidor.parar();
	}

	private static String recebida(String destinatario) throws Exception {
		// Matches files ending with "-recipient.eml" and requires exactly one, so a recipient
		// reused by another test would fail here.
		File[] mensagens = caixa.listFiles((dir, nome) -> nome.endsWith("-" + destinatario + ".eml"));
		assertEquals(destinatario, 1, mensagens.length);
		// Read as ISO-8859-1, which maps each byte to one char, so encoding it back gives the
		// stored bytes unchanged.
		return Files.readString(mensagens[0].toPath(), StandardCharsets.ISO_8859_1);
	}

	/** The message kept for the recipient, and its last part (the attachment). */
	private static MimeMessage mensagem(String destinatario) throws Exception {
		return new MimeMessage(Session.getInstance(new Properties()), new ByteArrayInputStream(recebida(destinatario).getBytes(StandardCharsets.ISO_8859_1)));
	}

	/**
	 * Assumes a multipart message whose last part is the attachment; the body text is part 0.
	 */
	private static BodyPart anexo(MimeMessage mensagem) throws Exception {
		Multipart partes = (Multipart) mensagem.getContent();
		return partes.getBodyPart(partes.getCount() - 1);
	}

	@Test
	public void xmlDaNfeAutorizadaEnviadoAoClienteEEmCopia() throws Exception {
		ClienteFornecedor emitente = new ClienteFornecedor();
		emitente.setRazaoSocial("PADARIA PAO DOURADO LTDA");
		emitente.setNomeFantasia("PAO DOURADO");
		NotaFiscalId id = new NotaFiscalId();
		id.setNumero(123L);
		id.setSerie(1);
		NotaFiscal nota = new NotaFiscal();
		nota.setNotaFiscalId(id);
		nota.setEmitente(emitente);
		// Return code 100 makes the subject say "(autorizada)".
		nota.setCodigoRetorno("100");
		nota.setNumeroChaveAcesso("35250111222333000181550010000001231000001234");
		nota.setConteudoXml("<NFe xmlns=\"http://www.portalfiscal.inf.br/nfe\"><infNFe versao=\"4.00\" Id=\"NFe35250111222333000181550010000001231000001234\"/></NFe>");
		nota.setProtocoloNfe("<protNFe versao=\"4.00\"><infProt><cStat>100</cStat></infProt></protNFe>");

		List<String> copias = Lists.newArrayList("contabil@balanco.example");
		// The fourth argument goes out as CC and the last argument as the main recipient.
		assertEquals(Status.OK_STATUS, EmailHelper.enviarEmailNfe(Arrays.asList(nota), preferencia, null, copias, "compras@boacompra.example"));

		MimeMessage mensagem = mensagem("compras@boacompra.example");
		assertEquals("[PAO DOURADO] XML de Nota Fiscal Eletrônica (autorizada)", mensagem.getSubject());
		assertEquals("fiscal@paodourado.example", mensagem.getFrom()[0].toString());
		assertEquals("contabil@balanco.example", mensagem.getRecipients(Message.RecipientType.CC)[0].toString());
		assertTrue(((String) ((Multipart) mensagem.getContent()).getBodyPart(0).getContent()).startsWith("XML da Nota Fiscal Eletronica Nº: 123-1 emitida por PADARIA PAO DOURADO LTDA"));
		assertEquals("35250111222333000181550010000001231000001234-procNFe.xml", anexo(mensagem).getFileName());
		// The attachment holds the NF-e combined with its protocol, as returned by getXmlProcNFe.
		assertEquals(nota.getXmlProcNFe(), anexo(mensagem).getContent());
		// The main recipient and the CC recipient received byte-identical messages.
		assertEquals(recebida("compras@boacompra.example"), recebida("contabil@balanco.example"));
	}

	@Test
	public void backupEnviadoPeloJob() throws Exception {
		File backup = pasta.newFile("backup-2025-01-31.zip");
		Files.write(backup.toPath(), new byte[] { 'P', 'K', 5, 6, 0, 0 });
		EmailBackupJob job = new EmailBackupJob("Enviando e-mail para contabilidade", backup.getPath(), "Backup", null, "contabil@backup.example", false);
		job.schedule();
		// join blocks until the job finishes, so getResult is set before the assertion.
		job.join();
		assertEquals(Status.OK_STATUS, job.getResult());

		MimeMessage mensagem = mensagem("contabil@backup.example");
		assertEquals("Backup", mensagem.getSubject());
		assertEquals("backup-2025-01-31.zip", anexo(mensagem).getFileName());
		// The attachment's bytes must equal the backup file exactly.
		assertTrue(Arrays.equals(Files.readAllBytes(backup.toPath()), anexo(mensagem).getInputStream().readAllBytes()));
		// the backup address always gets a copy
		assertEquals(recebida("contabil@backup.example"), recebida("backup@backup.example"));
	}

	@Test
	public void servidorPrincipalForaDoArEnviaPeloSecundario() throws Exception {
		Preferencia preferencias = new Preferencia();
		// The socket is closed before use, so nothing listens on this port and the primary server
		// refuses the connection.
		try (ServerSocket fechado = new ServerSocket(0)) {
			preferencias.setPortaServidorEmail(String.valueOf(fechado.getLocalPort()));
		}
		preferencias.setEnderecoServidorEmail("127.0.0.1");
		preferencias.setEnderecoEmail("fiscal@paodourado.example");
		preferencias.setUsuarioEmail("fiscal@paodourado.example");
		preferencias.setSenhaEmail("senha");
		preferencias.setEnderecoServidorEmailSecundario("127.0.0.1");
		// The secondary points at the working server through the shared preferences' port.
		preferencias.setPortaServidorEmailSecundario(preferencia.getPortaServidorEmail());
		preferencias.setEnderecoEmailSecundario("fiscal@paodourado.example");
		preferencias.setUsuarioEmailSecundario("fiscal@paodourado.example");
		preferencias.setSenhaEmailSecundario("senha");
		// Nothing is returned to check; delivery through the secondary is proven by the message
		// reaching the mailbox.
		EmailHelper.enviarEmail("compras@secundario.example", "Pedido de compra", "Segue o pedido", preferencias);
		assertEquals("Pedido de compra", mensagem("compras@secundario.example").getSubject());
	}
}
