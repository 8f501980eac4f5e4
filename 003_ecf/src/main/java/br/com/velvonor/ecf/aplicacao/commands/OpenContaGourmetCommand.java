/*
 * Opens the gourmet account editor through VelvonorEditor.abrirEditor. It uses the ContaGourmet
 * given to the constructor, or an empty input when the no-arg constructor was used. The editor
 * opens only when the gourmet parameters validate.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.exceptions.ParametrosGourmetException;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ValidatorHelper;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.ContaGourmet;
import br.com.velvonor.ecf.telas.editors.VelvonorEditor;
import br.com.velvonor.ecf.telas.editors.editorsInput.ContaGourmetEditorInput;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class OpenContaGourmetCommand extends AbstractHandler {

	private Logger log = Logger.getLogger(OpenContaGourmetCommand.class);
	private ContaGourmet contaGourmet;

	public OpenContaGourmetCommand() {
	}

	public OpenContaGourmetCommand(ContaGourmet contaGourmet) {
		this.contaGourmet = contaGourmet;
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		try {
			// The returned parameters are discarded. A ParametrosGourmetException from this call
			// or from the validation is logged and shown in an error dialog, and no editor opens.
			EmpresaHelper.getParametrosGourmetEmpresaLogada();
			if (ValidatorHelper.validarParametrosGourmet()) {
				// Passes the ContaGourmet when one was given; otherwise an empty input opens.
				VelvonorEditor.abrirEditor(contaGourmet == null ? new ContaGourmetEditorInput() : new ContaGourmetEditorInput(contaGourmet), "br.com.velvonor.ecf.telas.editors.ContaGourmetEditor");
			}
		} catch (ParametrosGourmetException e) {
			log.error("Não existe parâmetros do gourmet para empresa", e);
			MessageHelper.openErrorStatus("Não encontrado os parâmetros do gourmet", e.getMessage());
		}
		return null;
	}

}
