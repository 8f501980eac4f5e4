/*
 * Drives issuing a correction letter for one nota fiscal and exporting a stored letter's returned
 * XML. emitirCartaCorrecao validates the certificate, asks before issuing another letter when one
 * already exists, shows a legal warning, lets the user fill the letter in a dialog, then schedules
 * an EmitirCartaCorrecaoNfeJob. The job's CartaCorrecaoJobListener later saves and reports the
 * result, reaching back into this object's package-private fields, the static logger and
 * gerarRelatorioCartaCorrecao. exportarCartaParaArquivoXML writes the letter's return XML into a
 * user-chosen folder.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel.nfe;

import br.com.velvonor.ecf.aplicacao.commands.relatorios.CartaCorrecaoCommand;
import br.com.velvonor.ecf.aplicacao.exceptions.ExpiredCertificateException;
import br.com.velvonor.ecf.aplicacao.exceptions.NoCertificateException;
import br.com.velvonor.ecf.aplicacao.helpers.CertificadoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FileHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.services.CartaCorrecaoService;
import br.com.velvonor.ecf.dominio.modelo.cartaCorrecaoV2.CartaCorrecao;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscal;
import br.com.velvonor.ecf.telas.dialogs.CartaCorrecaoDialog;
import br.com.velvonor.ecf.telas.jobs.nfe.EmitirCartaCorrecaoNfeJob;

import java.io.File;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.DirectoryDialog;

public class CartaCorrecaoNotaFiscal {

	/**
	 * Package-visible so CartaCorrecaoJobListener logs under this class's logger.
	 */
	static Logger log = Logger.getLogger(CartaCorrecaoNotaFiscal.class);
	NotaFiscal notaFiscal;
	/**
	 * The listener uses this view model to e-mail the letter after a successful emission.
	 */
	NotaFiscalViewModel viewModel = new NotaFiscalViewModel();

	public CartaCorrecaoNotaFiscal(NotaFiscal notaFiscal) {
		this.notaFiscal = notaFiscal;
	}

	public void emitirCartaCorrecao() {

		// Any non-OK status, whether a certificate problem or the user declining a second letter,
		// stops here before the warning and dialog.
		if (!validarCartaCorrecao(notaFiscal).isOK()) {
			return;
		}

		MessageHelper.openWarning(
				"A Carta de Correção é disciplinada pelo § 1º-A do art. 7º do Convênio S/N, de 15 de dezembro de 1970 e pode ser utilizada para regularização de erro ocorrido na emissão de documento fiscal, desde que o erro não esteja relacionado com: \n \n I - as variáveis que determinam o valor do imposto tais como: base de cálculo, alíquota, diferença de preço, quantidade, valor da operação ou da prestação; \n II - a correção de dados cadastrais que implique mudança do remetente ou do destinatário; \n III - a data de emissão ou de saída.");

		// The service wraps a new, empty letter that the dialog edits; the same service goes to
		// the listener for saving.
		CartaCorrecaoService servico = new CartaCorrecaoService(new CartaCorrecao());

		CartaCorrecaoDialog ccd = new CartaCorrecaoDialog(servico.getCartaCorrecao());

		// Cancelling the dialog ends the flow with no job scheduled.
		if (ccd.open() == Window.OK) {
			try {
				CartaCorrecao carta = ccd.getCartaCorrecao();
				carta.setNotaFiscal(notaFiscal);

				EmitirCartaCorrecaoNfeJob job = new EmitirCartaCorrecaoNfeJob("Emitindo carta de correção",
						notaFiscal.getTipoAmbiente(), notaFiscal, carta.getCorrecao());
				// The listener is attached before schedule() so the completion cannot be missed;
				// sending runs in the job, so the catch below only covers errors while setting the
				// job up.
				job.addJobChangeListener(new CartaCorrecaoJobListener(this, job, carta, servico));
				// Marks the job as user-initiated so the platform shows its progress.
				job.setUser(true);
				job.schedule();
			} catch (Exception e) {
				log.error("Ocorreu um erro ao salvar a carta de correção: " + e);
				MessageHelper.openErrorStatus("Ocorreu um erro ao salvar a carta de correção", e.toString());
			}
		}
	}

	/**
	 * Returns OK only when the certificate validates and either no letter exists for the note or
	 * the user answers YES; certificate exceptions are shown, logged and turned into
	 * CANCEL_STATUS, while other exceptions propagate.
	 */
	private IStatus validarCartaCorrecao(NotaFiscal notaFiscal) {
		try {
			CertificadoHelper.validarCertificado();

			CartaCorrecao cartaExistente = new CartaCorrecaoService().getCartaCorrecaoFrom(notaFiscal);
			if (cartaExistente != null && MessageHelper.openQuestionYesNo(
					"Já existe uma carta de correção para esta nota. Deseja emitir outra?") != IDialogConstants.YES_ID) {
				return Status.CANCEL_STATUS;
			}

			return Status.OK_STATUS;

		} catch (ExpiredCertificateException ex) {
			MessageHelper.openErrorStatus("Certificado digital está vencido", ex.getMessage());
			log.error("Certificado digital está vencido.", ex);
			return Status.CANCEL_STATUS;

		} catch (NoCertificateException ex) {
			MessageHelper.openErrorStatus("Não encontrado o certificado digital", ex.getMessage());
			log.warn("Não foi encontrado nenhum certificado digital cadastrado.", ex);
			return Status.CANCEL_STATUS;
		}
	}

	public static void gerarRelatorioCartaCorrecao(NotaFiscal nota) {
		try {

			CartaCorrecaoCommand command = new CartaCorrecaoCommand(nota);
			// Failures are logged and shown, not rethrown, so the listener still reaches its
			// success notice.
			command.execute(null);

		} catch (Exception e) {

			log.error("ERRO", e);
			MessageHelper.openErrorStatus("Ocorreu um erro ao gerar a carta de correção", e.getMessage());

		}
	}

	public static void exportarCartaParaArquivoXML(NotaFiscal notaFiscal) {
		if (notaFiscal == null) {
			return;
		}

		// A null note or a note with no stored letter returns silently.
		CartaCorrecao carta = new CartaCorrecaoService().getCartaCorrecaoFrom(notaFiscal);

		if (carta == null) {
			return;
		}

		DirectoryDialog dlg = new DirectoryDialog(ShellHelper.getActiveShell());
		dlg.setMessage("Selecione um diretório.");
		String caminho = dlg.open();
		// A null path means the directory dialog was cancelled.
		if (caminho == null || caminho.isEmpty()) {
			return;
		}

		String xml = null;

		try {
			// The file is written only when both the letter's return XML and the note's return
			// code are non-empty.
			if (!StringUtils.isEmpty(carta.getXmlRetorno()) && !StringUtils.isEmpty(notaFiscal.getCodigoRetorno())) {
				xml = carta.getXmlRetorno();

				File file = new File(caminho + File.separator);
				if (!file.exists()) {
					// A failed mkdirs is only logged; the write below still runs, and any
					// exception it throws reaches the catch.
					if (!file.mkdirs()) {
						log.error("Não foi possível criar o diretório " + file);
					}
				}

				// Example: folder /tmp/x and access key K give /tmp/x/K-cce.xml, since getPath
				// drops the trailing separator added above.
				String pathname = file.getPath() + File.separator;
				pathname += notaFiscal.getNumeroChaveAcesso();
				pathname += "-cce.xml";
				file = new File(pathname);
				FileHelper.writeInFile(file, xml);
			}

			MessageHelper.openInformation("Arquivo exportado com sucesso.");

		} catch (Exception ex) {
			log.error("Erro ao exportar a carta de correção", ex);
			// The error dialog gets the exception message with its full stack trace as detail.
			MessageHelper.openErrorStatus("Ocorreu um erro ao exportar carta XML de NF-e", ex.getMessage(),
					ExceptionHelper.getStackTrace(ex));
		}

	}

	public NotaFiscal getNotaFiscal() {
		return notaFiscal;
	}

	public void setNotaFiscal(NotaFiscal notaFiscal) {
		this.notaFiscal = notaFiscal;
	}
}
