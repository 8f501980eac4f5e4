/*
 * Saves, deactivates and reactivates the inherited transportador carrier and reports each outcome
 * as an IStatus. Saving validates the bean first. For a foreign carrier it then runs
 * validarTransportadorExterior, which requires the address fields and adjusts tax data. Address,
 * neighborhood and CNPJ format checks follow, and salvar is called only if all of them pass. A
 * ValidationException opens the validation dialog, and any other exception is logged and shown as
 * an error; both return CANCEL_STATUS.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.services.TransportadorService;
import br.com.velvonor.ecf.aplicacao.validators.CnpjValidator;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ContribuicaoICMSEnum;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;

public class TransportadorViewModel extends TransportadorService implements IViewModel {

	private Logger log = Logger.getLogger(getClass());

	public TransportadorViewModel() {

	}
	
	@Override
	public IStatus salvarRegistro() {
		try {
			validar(this.transportador);

			if (this.transportador.isExterior()){
				// The identity comparison works because validarTransportadorExterior returns the
				// shared Status.CANCEL_STATUS constant itself. Its warning has already been shown,
				// so save just stops.
				if (this.validarTransportadorExterior() == Status.CANCEL_STATUS) {
					return Status.CANCEL_STATUS;
				}
			}
			// The address may contain only letters and numbers.
			if (FormatterHelper.containsCaracteres(this.transportador.getEndereco())) {
				throw new ValidationException("Endereço possui caracteres especiais. Permitido somente letras e números", null);
			}
			// The neighborhood rejects digits as well as special characters.
			if (FormatterHelper.containsCaracteresNumbers(this.transportador.getBairro())) {
				throw new ValidationException("Bairro possui número e/ou caracteres especiais", null);
			}
			
			// A null CNPJ is accepted; any non-null value, even an empty one, must have 14
			// characters and pass the validator. Foreign carriers get an empty CNPJ and skip
			// this check.
			if(this.transportador.getCnpj() != null && !this.transportador.isExterior()) {
				// For example, a 13-character value such as "1234567890123" fails the length test
				// before the validator runs. An empty string is also rejected here.
				if(this.transportador.getCnpj().isEmpty() || this.transportador.getCnpj().length() != 14 || !new CnpjValidator().isValid(this.transportador.getCnpj(), null)) {
					throw new ValidationException("O CNPJ informado é inválido", null);
				}
			}				
			this.salvar();
			return Status.OK_STATUS;
		} catch (ValidationException e) {
			this.showValidationDialog(e.getMessage());
			return Status.CANCEL_STATUS;
		} catch (Exception e) {
			log.error("Ocorreu um erro ao salvar o transportador", e);
			MessageHelper.openErrorStatus("Ocorreu um erro ao salvar o transportador",
					ExceptionHelper.getStackTrace(e), e.getLocalizedMessage());
			return Status.CANCEL_STATUS;
		}
	}

	/**
	 * Fields are checked in order: trade name, municipality, address, neighborhood, number,
	 * country, then CEP. The first missing one triggers a notifier warning rather than a dialog,
	 * and the method returns CANCEL_STATUS.
	 */
	private IStatus validarTransportadorExterior() {
		if (this.transportador.getNomeFantasia() == null || this.transportador.getNomeFantasia().isEmpty()){
			NotifierHelper.notifyWarn("Atenção!","Informe o nome fantasia");
			return Status.CANCEL_STATUS;
		}
		
		if (this.transportador.getMunicipio() == null ){
			NotifierHelper.notifyWarn("Atenção!","Informe o município");
			return Status.CANCEL_STATUS;
		}
		
		if (this.transportador.getEndereco() == null || this.transportador.getEndereco().isEmpty()){
			NotifierHelper.notifyWarn("Atenção!","Informe o endereço");
			return Status.CANCEL_STATUS;
		}
		
		if (this.transportador.getBairro() == null || this.transportador.getBairro().isEmpty()){
			NotifierHelper.notifyWarn("Atenção!","Informe o bairro");
			return Status.CANCEL_STATUS;
		}
		
		if (this.transportador.getNumero() == null || this.transportador.getNumero().isEmpty()){
			NotifierHelper.notifyWarn("Atenção!","Informe o numero");
			return Status.CANCEL_STATUS;
		}
		
		if (this.transportador.getPais() == null){
			NotifierHelper.notifyWarn("Atenção!","Informe o país");
			return Status.CANCEL_STATUS;
		}
		
		if (this.transportador.getCep() == null || this.transportador.getCep().isEmpty()){
			NotifierHelper.notifyWarn("Atenção!","Informe o CEP");
			return Status.CANCEL_STATUS;
		}
		// After the checks pass, the carrier gets an empty CNPJ and is marked NAO_CONTRIBUINTE,
		// and its CEP is set to an empty string.
		this.transportador.setCnpj("");
		this.transportador.setContribuicaoIcms(ContribuicaoICMSEnum.NAO_CONTRIBUINTE);
		this.transportador.setCep("");
		return Status.OK_STATUS;
	}

	@Override
	public IStatus excluirDesativarRegistro() {
		// Deactivation is delegated to remove with no confirmation.
		this.remove();
		log.info("Transportador desativado com sucesso");
		return Status.OK_STATUS;
	}

	@Override
	public IStatus reativarRegistro() {
		// Only answer code YES_ID confirms; reactivation then runs the full save with its validations.
		if (MessageHelper.openQuestionYesNo(getMensagemReativarRegistro()) != IDialogConstants.YES_ID)
			return Status.CANCEL_STATUS;
		this.transportador.setAtiva(true);
		return this.salvarRegistro();
	}

	@Override
	public boolean isDesativado() {
		return !this.transportador.getAtiva();
	}
}
