/*
 * Opens the changelog page in the system browser. On a failure it shows the user an error about
 * the internet connection and logs the cause.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.log4j.Logger;

public class AbrirNovidadesCommand extends VelvonorCommand {

	private static Logger log = Logger.getLogger(AbrirNovidadesCommand.class);
	

	@Override
	public void executeCommand() {

		Desktop desktop = Desktop.getDesktop();

		try {
			// browse uses the platform's default browser; an IOException is raised when the page
			// cannot be opened.
			desktop.browse(new URI("http://tracker.example/changelog/2"));
		} catch (IOException ioe) {
			MessageHelper.openError("Não foi possível abrir a página! Verifique a conexão com a internet");
			log.error("Não foi possível abrir a página de changelog! Verifique a conexão com a internet", ioe);
		} catch (URISyntaxException ex) {
			MessageHelper.openError("Não foi possível abrir a página! Verifique a conexão com a internet");
			log.error("Não foi possível abrir a página changelog! Verifique a conexão com a internet", ex);
		}


	}
}
