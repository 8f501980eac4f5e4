package br.com.velvonor.ecf.aplicacao.backup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PropertiesHelper;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.stubs.ftp.ServidorFtp;

import java.io.File;
import java.io.StringWriter;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The backup sent by FTP (FTPManager, as FtpJob and BackupDB call it: old files cleaned, then the
 * upload) to the FTP stand-in of stubs/ftp, pointed at with config.properties ftp.backup.
 */
public class FTPManagerTest {

	@ClassRule
	public static TemporaryFolder pasta = new TemporaryFolder();

	private static ServidorFtp servidor;
	private static File raiz;

	@BeforeClass
	public static void iniciar() throws Exception {
		// The port comes from a socket bound to 0 and then closed, so ftp.backup can name it
		// before the server starts.
		int porta;
		try (ServerSocket livre = new ServerSocket(0)) {
			porta = livre.getLocalPort();
		}
		raiz = pasta.newFolder("ftp");
		servidor = new ServidorFtp(porta, raiz.toPath());
		PropertiesHelper.getProperty(PropertiesHelper.URL);
		PropertiesHelper.setProperty("ftp.backup", "127.0.0.1:" + porta);
		Empresa empresa = new Empresa();
		empresa.setRazaoSocial("Padaria Pão Dourado Ltda");
		// The backup folder is named after the razão social in capitals and without accents:
		// "Padaria Pão Dourado Ltda" becomes "PADARIA PAO DOURADO LTDA", as the path below
		// expects.
		EmpresaHelper.init(empresa);
	}

	@AfterClass
	public static void parar() {
		servidor.parar();
	}

	@Test
	public void backupsEnviadosGuardandoOsDoisUltimos() throws Exception {
		File empresa = new File(raiz, "FTP/BackupNF-e/PADARIA PAO DOURADO LTDA");
		StringWriter erros = new StringWriter();
		WriterAppender appender = new WriterAppender(new SimpleLayout(), erros);
		// Only ERROR and above is captured, and the last assertion needs it to stay empty.
		appender.setThreshold(Level.ERROR);
		Logger.getLogger(FTPManager.class).addAppender(appender);
		// Cleaning runs before each upload, so after four runs the two kept files plus the new one
		// remain.
		for (int dia = 1; dia <= 4; dia++) {
			File backup = pasta.newFile("backup-2025-01-0" + dia + ".zip");
			// Each day's content is different, so the comparison catches a file stored under
			// another day's name.
			Files.write(backup.toPath(), new byte[] { 'P', 'K', (byte) dia });
			FTPManager.limparArquivosAntigos(new NullProgressMonitor());
			IStatus status = FTPManager.uploadArquivo(new NullProgressMonitor(), backup);
			assertTrue(status.toString(), status.isOK());
			assertArrayEquals(Files.readAllBytes(backup.toPath()), Files.readAllBytes(new File(empresa, backup.getName()).toPath()));
		}
		// the fourth run found three files and removed one before sending its own
		List<String> guardados = Arrays.asList(empresa.list());
		assertEquals(guardados.toString(), 3, guardados.size());
		assertTrue(guardados.contains("backup-2025-01-04.zip"));
		// the first run, on a server with no folder of the company yet, cleans nothing and logs no error
		assertEquals("", erros.toString());
	}
}
