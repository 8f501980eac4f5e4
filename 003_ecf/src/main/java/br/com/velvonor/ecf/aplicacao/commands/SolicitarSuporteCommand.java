/*
 * Launches a remote-connection executable that is bundled as a class-path resource, passing it the
 * logged-in user and company. execute picks the 32- or 64-bit resource from the JVM's data model.
 * createGtechClientFile copies that resource into the working directory, and createBatchFile
 * writes a one-line batch script that starts it with the user name and CNPJ as arguments. The
 * script is then run through ProcessBuilder. Any failure is logged and swallowed, and the command
 * returns null either way.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class SolicitarSuporteCommand extends AbstractHandler {

	private final String SYSTEM_PATH = System.getProperty("user.dir");

	private static final String CONEXAO_REMOTA = "/conexaoRemota/";

	private Logger log = Logger.getLogger(SolicitarSuporteCommand.class);

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		try {
			String filename;
			// A missing or non-numeric property throws NumberFormatException, which the catch
			// below handles; any value other than 64 selects the 32-bit file.
			if (new Long(System.getProperty("sun.arch.data.model")) == 64) {
				filename = CONEXAO_REMOTA + "GtechClient-64.exe";
			} else {
				filename = CONEXAO_REMOTA + "GtechClient-32.exe";
			}

			// Cria os respectivos arquivos (.exe e .bat) para a conexão remota
			filename = createGtechClientFile(filename);
			// Spaces are removed from the user's name before normalizarString, so "Nome Completo"
			// becomes "NomeCompleto" before normalization.
			Path batchFile = createBatchFile(filename,
					FormatterHelper.normalizarString(UsuarioHelper.getUsuarioLogado().getNome().replace(" ", "")),
					EmpresaHelper.getEmpresaLogada().getCnpj());

			// Cria o ProcessBuilder pra rodar eles
			ProcessBuilder processBuilder = new ProcessBuilder(batchFile.toString());

			// Inicia o processo
			processBuilder.start();
		} catch (Exception e) {
			e.printStackTrace();
			log.error("Erro ao abrir o Gtech Client: \n" + e.getMessage());
		}

		return null;
	}

	private String createGtechClientFile(String filename) throws IOException {
		// The resource is first copied in 1024-byte chunks to a temporary file, which is then
		// moved to a fixed name in user.dir.
		InputStream ficonfig = SolicitarSuporteCommand.class.getResourceAsStream(filename);
		File tempconfig = File.createTempFile("GtechClient", ".exe");
		OutputStream foconfig = new FileOutputStream(tempconfig);
		byte[] bconfig = new byte[1024];

		int countconfig = 0;

		while ((countconfig = ficonfig.read(bconfig)) != -1) {
			foconfig.write(bconfig, 0, countconfig);
		}

		ficonfig.close();
		foconfig.close();

		// Renomeando o arquivo temporário gerado e movendo o mesmo para o diretório do sistema
		File newFile = new File(SYSTEM_PATH, "GtechClient.exe");

		// Files.move without REPLACE_EXISTING fails when the target exists, so any earlier copy is
		// deleted first.
		if (newFile.exists()) {
			newFile.delete();
		}

		Files.move(tempconfig.toPath(), newFile.toPath());
		tempconfig.delete();

		return newFile.getAbsolutePath();
	}

	private Path createBatchFile(String filename, String userName, String cnpjEmpresa) throws IOException {
		File tempconfig = File.createTempFile("GtechClient", ".bat");

		Path file = Paths.get(tempconfig.getPath());

		// This produces a single line such as start "" "<exe path>" "<user>" "<cnpj>". The empty
		// quoted string is needed because start treats its first quoted argument as the window
		// title.
		List<String> lines = Arrays
				.asList("start \"\" \"" + filename + "\" \"" + userName + "\" \"" + cnpjEmpresa + "\"");
		Files.write(file, lines, StandardCharsets.UTF_8);

		// The script gets a fixed name in the temp directory, and any earlier script is deleted
		// first for the same reason as the executable.
		File newFileWin = new File(tempconfig.getParent(), "GtechClient.bat");

		if (newFileWin.exists()) {
			newFileWin.delete();
		}

		Files.move(tempconfig.toPath(), newFileWin.toPath());

		tempconfig.delete();

		return Paths.get(newFileWin.getPath());
	}
}
