/*
 * Stand-in for the SMTP servers the program sends mail through, which can't be had here: the servers of
 * the company's e-mail preferences (EmailHelper, EmailBackupJob: set the server to 127.0.0.1 and the
 * port to this one) and the vendor's mail.exemplo.example (config.properties email.servidor=127.0.0.1:<port>).
 * Built on SubEthaSMTP: any user and password is accepted (AUTH PLAIN and LOGIN), STARTTLS is not
 * offered, and each message received is kept whole (headers, text, attachments) as
 * <folder>/<n>-<recipient>.eml, one file per recipient.
 * Usage: java -jar velvonor.stubs.smtp.jar [port=2525] [folder=stubs-dados/email]
 */
package br.com.velvonor.stubs.email;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;

import org.subethamail.smtp.auth.EasyAuthenticationHandlerFactory;
import org.subethamail.smtp.helper.SimpleMessageListener;
import org.subethamail.smtp.helper.SimpleMessageListenerAdapter;
import org.subethamail.smtp.server.SMTPServer;

public class ServidorEmail implements SimpleMessageListener {

	private final SMTPServer server;
	private final Path pasta;
	private final AtomicInteger recebidas = new AtomicInteger();

	public ServidorEmail(int porta, Path pasta) throws IOException {
		this.pasta = Files.createDirectories(pasta);
		server = new SMTPServer(new SimpleMessageListenerAdapter(this), new EasyAuthenticationHandlerFactory((usuario, senha) -> {
		}));
		server.setBindAddress(InetAddress.getLoopbackAddress());
		server.setPort(porta);
		server.setEnableTLS(false);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		ServidorEmail servidor = new ServidorEmail(args.length > 0 ? Integer.parseInt(args[0]) : 2525, Path.of(args.length > 1 ? args[1] : "stubs-dados/email"));
		System.out.println("SMTP em 127.0.0.1:" + servidor.server.getPort() + ", mensagens em " + servidor.pasta.toAbsolutePath());
	}

	public void parar() {
		server.stop();
	}

	@Override
	public boolean accept(String remetente, String destinatario) {
		return true;
	}

	@Override
	public void deliver(String remetente, String destinatario, InputStream dados) throws IOException {
		Path arquivo = pasta.resolve(recebidas.incrementAndGet() + "-" + destinatario.replaceAll("[^\\w.@-]", "_") + ".eml");
		Files.copy(dados, arquivo);
		System.out.println("e-mail de " + remetente + " para " + destinatario + " guardado em " + arquivo);
	}
}
