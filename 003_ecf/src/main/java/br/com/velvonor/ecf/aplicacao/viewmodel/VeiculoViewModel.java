/*
 * Backs the vehicle editor by extending VeiculoService and working on its veiculo field. Saving
 * validates the vehicle and then allows it only when no other vehicle shares its plate.
 * Deactivation delegates to remove.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.services.VeiculoService;

import java.util.Collection;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class VeiculoViewModel extends VeiculoService implements IViewModel {

	private Logger log = Logger.getLogger(this.getClass());

	@Override
	public IStatus salvarRegistro() {

		try {

			validar(veiculo);

			Collection<?> veiculosMesmaPlaca = findVeiculoByPlaca(veiculo.getPlaca());
			// A save is allowed only for an empty result or one whose single element equals
			// veiculo. For example, [this] saves, while [other] or [this, other] are blocked.
			if (!veiculosMesmaPlaca.isEmpty() && !(veiculosMesmaPlaca.size() == 1 && veiculosMesmaPlaca.contains(veiculo))) {
				MessageHelper.openError("J\u00E1 existe um ve\u00EDculo cadastrado com esta placa!");
				return Status.CANCEL_STATUS;
			}

			salvar();
			return Status.OK_STATUS;

		} catch (ValidationException e) {
			showValidationDialog(e.getMessage());
			return Status.CANCEL_STATUS;
		}
	}


	@Override
	public IStatus excluirDesativarRegistro() {

		// Always returns OK after remove, because nothing here catches its exceptions.
		remove();
		log.info("Veiculo desativado com sucesso");
		return Status.OK_STATUS;
	}


	@Override
	public IStatus reativarRegistro() {
		return null;
	}


	@Override
	public boolean isDesativado() {
		return false;
	}

}
