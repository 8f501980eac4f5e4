/*
 * Stand-in for the FTP server the database backup is sent to (FTPManager: ftp.backup.example:8099),
 * which can't be had here. FTPManager is pointed at it with the config.properties setting
 * ftp.backup=127.0.0.1:<port>. Built on Apache FtpServer: any user and password logs in, into the
 * same folder, where the uploaded files are stored (FTP/BackupNF-e/<COMPANY>/<file>) and may be
 * listed and deleted as on the real server.
 * Usage: java -jar velvonor.stubs.ftp.jar [port=2121] [folder=stubs-dados/ftp]
 */
package br.com.velvonor.stubs.ftp;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authentication;
import org.apache.ftpserver.ftplet.AuthenticationFailedException;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.User;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.UsernamePasswordAuthentication;
import org.apache.ftpserver.usermanager.impl.AbstractUserManager;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.ConcurrentLoginPermission;
import org.apache.ftpserver.usermanager.impl.WritePermission;

public class ServidorFtp {

	private final FtpServer server;
	private final Path pasta;

	public ServidorFtp(int porta, Path pasta) throws IOException, FtpException {
		this.pasta = Files.createDirectories(pasta).toAbsolutePath();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(porta);
		DataConnectionConfigurationFactory dados = new DataConnectionConfigurationFactory();
		dados.setPassiveAddress("127.0.0.1");
		listener.setDataConnectionConfiguration(dados.createDataConnectionConfiguration());
		FtpServerFactory fabrica = new FtpServerFactory();
		fabrica.addListener("default", listener.createListener());
		fabrica.setUserManager(new Usuarios());
		server = fabrica.createServer();
		server.start();
	}

	public static void main(String[] args) throws IOException, FtpException {
		ServidorFtp servidor = new ServidorFtp(args.length > 0 ? Integer.parseInt(args[0]) : 2121, Path.of(args.length > 1 ? args[1] : "stubs-dados/ftp"));
		System.out.println("FTP em 127.0.0.1:" + (args.length > 0 ? args[0] : "2121") + ", arquivos em " + servidor.pasta);
	}

	public void parar() {
		server.stop();
	}

	/** Lets any user in, with write rights on the stand-in's folder. */
	private class Usuarios extends AbstractUserManager {

		@Override
		public User authenticate(Authentication autenticacao) throws AuthenticationFailedException {
			if (!(autenticacao instanceof UsernamePasswordAuthentication)) {
				throw new AuthenticationFailedException("Informe usuário e senha");
			}
			return getUserByName(((UsernamePasswordAuthentication) autenticacao).getUsername());
		}

		@Override
		public User getUserByName(String nome) {
			BaseUser usuario = new BaseUser();
			usuario.setName(nome);
			usuario.setHomeDirectory(pasta.toString());
			usuario.setAuthorities(List.of(new WritePermission(), new ConcurrentLoginPermission(0, 0)));
			return usuario;
		}

		@Override
		public String[] getAllUserNames() {
			return new String[0];
		}

		@Override
		public void delete(String nome) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void save(User usuario) {
			throw new UnsupportedOperationException();
		}

		@Override
		public boolean doesExist(String nome) {
			return true;
		}
	}
}
