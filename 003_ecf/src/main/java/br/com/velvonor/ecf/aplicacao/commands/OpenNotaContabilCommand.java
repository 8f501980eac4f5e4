/*
 * Opens the accounting-note editor after the role permission and module checks pass, using an
 * existing NotaContabil if one was set. The editor opens only when the digital certificate
 * validates. An expired or missing certificate gets its own warning log and error dialog. Any
 * other exception is logged and shown with its stack trace.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.exceptions.ExpiredCertificateException;
import br.com.velvonor.ecf.aplicacao.exceptions.NoCertificateException;
import br.com.velvonor.ecf.aplicacao.helpers.CertificadoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EditorHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ModuloHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.dominio.modelo.notaContabil.NotaContabil;
import br.com.velvonor.ecf.telas.editors.editorsInput.NotaContabilEditorInput;

import org.apache.log4j.Logger;

public class OpenNotaContabilCommand extends VelvonorCommand {

	private Logger log = Logger.getLogger(OpenNotaContabilCommand.class);
	private NotaContabil notaContabil;

	@Override
	public void executeCommand() {
		// Here the permission is checked before the module, the reverse of the invoice commands.
		if (!UsuarioHelper.getUsuarioLogado().getPapel().isPermissaoEmissaoNotaContabil()) {
			return;
		}
		// The command continues when at least one of the NF-e, NFC-e or SAT modules is present. It
		// stops only when all three are absent.
		if (!ModuloHelper.containsNotaFiscal() && !ModuloHelper.containsNotaFiscalConsumidor() && !ModuloHelper.containsCupomFiscalSAT()) {
			return;
		}

		// The warning is shown before the certificate check, so it appears even when the
		// certificate then fails and the editor never opens.
		NotifierHelper.notifyWarn("Atenção!", "Tela exclusivamente para emissão de documentos fiscais, "
				+ "qualquer documento gerado por aqui não afetará o estoque e financeiro.");
		try {
			CertificadoHelper.validarCertificado();
			EditorHelper.abrirEditor(notaContabil != null ? new NotaContabilEditorInput(notaContabil) :
					new NotaContabilEditorInput(),
					"br.com.velvonor.notaContabil.notaContabilEditor");		
		} catch (ExpiredCertificateException ex) {
			// Both certificate exceptions are caught ahead of Exception and are shown without a
			// stack trace.
			log.warn("Certificado digital está vencido", ex);
			MessageHelper.openErrorStatus("Certificado digital está vencido", ex.getMessage());
		} catch (NoCertificateException ex) {
			log.warn("Não encontrado o certificado digital", ex);
			MessageHelper.openErrorStatus("Não encontrado o certificado digital", ex.getMessage());
		} catch (Exception e) {
			log.error("Ocorreu um erro ao abrir o Emissor de NF-e.", e);
			MessageHelper.openErrorStatus("Ocorreu um erro ao abrir o Emissor de NF-e.", e.getMessage(),
					ExceptionHelper.getStackTrace(e));
		}
	}

	public void setNotaContabil(NotaContabil notaContabil) {
		this.notaContabil = notaContabil;
	}

}
