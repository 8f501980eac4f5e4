/*
 * Saves, deactivates and reactivates the delivery fee held in the inherited taxaEntrega field, and
 * reports each outcome as an Eclipse IStatus. Saving stamps the logged-in company on the fee and
 * validates it. It then requires neighborhoods on non-default fees and checks every stored fee for
 * overlapping neighborhoods or municipalities before calling saveOrUpdate. Validation failures
 * open the validation dialog, while other exceptions are logged and shown with a stack trace; both
 * return CANCEL_STATUS.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.services.TaxaEntregaService;
import br.com.velvonor.ecf.dominio.modelo.taxaEntrega.TaxaEntrega;
import br.com.velvonor.ecf.dominio.modelo.taxaEntrega.TaxaEntregaBairros;

import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;

public class TaxaEntregaViewModel extends TaxaEntregaService implements IViewModel {

	private Logger log = Logger.getLogger(getClass());

	public TaxaEntregaViewModel() {

	}
	
	@Override
	public IStatus salvarRegistro() {
		try {
			this.taxaEntrega.setEmpresa(EmpresaHelper.getEmpresaLogada());
			validar(this.taxaEntrega);
			// A default fee may have no neighborhoods, but any other fee must list at least one.
			if (!this.taxaEntrega.isPadrao() && this.taxaEntrega.getBairros().isEmpty()) {
				throw new ValidationException("Informe pelo menos um bairro.", null);
			}
			
			//Verifica se o bairro ou município já está cadastrado em outra taxa já cadastrada
			@SuppressWarnings("unchecked")
			List<TaxaEntrega> taxas = this.findAll();
			// The check compares every stored fee's entries against every entry of the fee being
			// saved. With 3 stored fees of 4 entries each and 2 new entries, that is 24
			// comparisons.
			for (TaxaEntrega taxa : taxas) {
				for (TaxaEntregaBairros bairrosJaCadastrados : taxa.getBairros()) {
					for (TaxaEntregaBairros bairrosNovo: this.taxaEntrega.getBairros()) {
						// An entry with a neighborhood name matches a stored named entry in the
						// same municipality, ignoring case. A null name stands for the whole
						// municipality and only matches another null-name entry there.
						if(bairrosNovo.getBairro() != null) {
							// The id inequality lets a fee keep its own entries when edited. If
							// fee 5 already holds "Centro" in city X, saving fee 5 again passes,
							// but saving fee 7 with "centro" in city X is rejected.
							if (bairrosJaCadastrados.getBairro() != null 
								&& bairrosJaCadastrados.getBairro().toLowerCase().equals(bairrosNovo.getBairro().toLowerCase())
								&& bairrosJaCadastrados.getMunicipio().equals(bairrosNovo.getMunicipio())
								&& !bairrosJaCadastrados.getTaxaEntrega().getId().equals(bairrosNovo.getTaxaEntrega().getId())	) {
								throw new ValidationException("Bairro " + bairrosNovo.getBairro() + " já está cadastrado em outra taxa!", null);
							}
						} else {
							if (bairrosJaCadastrados.getBairro() == null 
								&& bairrosJaCadastrados.getMunicipio().equals(bairrosNovo.getMunicipio())
								&& !bairrosJaCadastrados.getTaxaEntrega().getId().equals(bairrosNovo.getTaxaEntrega().getId())) {
								throw new ValidationException("Município " + bairrosJaCadastrados.getMunicipio().getMunicipioSiglaEstado() + " já está cadastrado em outra taxa!", null);
							}
						}
					}
				}
			}
			this.saveOrUpdate();
			log.info("Taxa de entrega salva com sucesso.");
			return Status.OK_STATUS;
		} catch(ValidationException e1) {
			this.showValidationDialog(e1.getMessage());
			return Status.CANCEL_STATUS;
		} catch (Exception e2) {
			log.error("Erro ao salvar o taxa de entrega " + e2);
			MessageHelper.openErrorStatus("Ocorreu um erro ao salvar o taxa de entrega.", e2.getMessage(), ExceptionHelper.getStackTrace(e2));
			return Status.CANCEL_STATUS;
		}
	}

	@Override
	public IStatus excluirDesativarRegistro() {
		// Deactivation only clears the active flag and saves, with no confirmation or validation.
		this.taxaEntrega.setAtivo(false);
		this.saveOrUpdate();;
		log.info("Taxa de entrega desativada com sucesso");
		return Status.OK_STATUS;
	}

	@Override
	public IStatus reativarRegistro() {
		// Only answer code YES_ID from the yes/no dialog continues; anything else cancels the
		// reactivation.
		if (MessageHelper.openQuestionYesNo(getMensagemReativarRegistro()) != IDialogConstants.YES_ID)
			return Status.CANCEL_STATUS;
		// Reactivation goes through the full salvarRegistro, so the neighborhood and overlap
		// checks apply again.
		this.taxaEntrega.setAtivo(true);
		return this.salvarRegistro();
	}

	@Override
	public boolean isDesativado() {
		return !this.taxaEntrega.getAtivo();
	}
}
