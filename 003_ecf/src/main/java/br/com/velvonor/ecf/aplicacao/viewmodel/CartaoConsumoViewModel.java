/*
 * Supports a consumption card screen on top of CartaoConsumoService: it looks cards up by a number
 * given as text, checks that a card's internal and external numbers are not used by another card,
 * saves the inherited cartaoConsumo with user feedback, and opens an account for a card. Lookups
 * pass the repository both the raw text and, when the text parses, its numeric value. Saving runs
 * the required-number check, the inherited validation and the uniqueness check in that order
 * before calling salvar.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel;

import br.com.velvonor.ecf.aplicacao.commands.OpenContaGourmetCommand;
import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.services.CartaoConsumoService;
import br.com.velvonor.ecf.aplicacao.services.ContaGourmetService;
import br.com.velvonor.ecf.dominio.modelo.cartaoConsumo.CartaoConsumo;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.ContaGourmet;
import br.com.velvonor.ecf.telas.dialogs.ErroDialog;

import java.util.Date;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class CartaoConsumoViewModel extends CartaoConsumoService {

	private Logger log = Logger.getLogger(this.getClass());

	public CartaoConsumoViewModel() {

	}

	/**
	 * The text is also parsed as a Long; for non-numeric input such as "A12" the parse fails,
	 * numero stays null and the repository gets only the text form as a usable value.
	 */
	public CartaoConsumo findByNumero(String codigo) {

		Long numero = null;
		try {
			numero = Long.valueOf(codigo);
		} catch (NumberFormatException e) {
			log.debug("Não foi possível converter o número do cartão");
		}

		return this.getRepository().findByNumero(codigo, numero);
	}

	/**
	 * Concatenates the current time in milliseconds with the internal number, so a time of 1000
	 * and card number 7 give "10007".
	 */
	public String createHashCartaoConsumo(CartaoConsumo cartao) {

		String hash = "";
		hash = hash.concat(String.valueOf((new Date()).getTime())).concat(cartao.getNumeroInterno().toString());

		return hash;
	}

	/**
	 * Parses the text the same way as findByNumero and asks the repository for a card that already
	 * holds this number.
	 */
	public CartaoConsumo numeroEmUso(String codigo) {
		Long numero = null;
		try {
			numero = Long.valueOf(codigo);
		} catch (NumberFormatException e) {
			log.debug("Não foi possível converter o número do cartão");
		}

		return this.getRepository().numeroEmUso(codigo, numero);
	}

	/**
	 * Checks the internal number first, then the external one, and fails at the first conflict; a
	 * match with the same id is the card being edited, so it is not a conflict. Null numbers are
	 * skipped.
	 */
	public boolean validarNumero() {
		if (cartaoConsumo.getNumeroInterno() != null) {
			CartaoConsumo cartao = this.numeroEmUso(cartaoConsumo.getNumeroInterno().toString());
			if (cartao != null && !cartao.getId().equals(this.cartaoConsumo.getId())) {
				log.warn("Número " + cartao.getNumeroInterno()
						+ " do cartão que está tentando ser cadastrado já está em uso");
				return false;
			}
		}
		if (cartaoConsumo.getNumeroExterno() != null) {
			CartaoConsumo cartao = this.numeroEmUso(cartaoConsumo.getNumeroExterno());
			if (cartao != null && !cartao.getId().equals(this.cartaoConsumo.getId())) {
				log.warn("Número " + cartao.getNumeroExterno()
						+ " do cartão que está tentando ser cadastrado já está em uso");
				return false;
			}
		}
		return true;
	}

	public IStatus salvarRegistro() {
		try {
			// At least one of the two numbers is required; the message reaches the user through
			// the ValidationException handler's error dialog.
			if (cartaoConsumo.getNumeroInterno() == null && cartaoConsumo.getNumeroExterno() == null) {
				throw new ValidationException("O número interno ou codigo de barras deve ser preenchido", null);
			}

			this.validar(cartaoConsumo);

			if (!this.validarNumero()) {
				NotifierHelper.notifyErro("Ocorreu um erro", "O número está em uso em outro cartão");
				return Status.CANCEL_STATUS;
			}

			this.salvar();

			log.info("Cartão de Consumo salvo com sucesso");
			NotifierHelper.notifySuccess("Salvo com sucesso", "O cartão de consumo foi salvo com sucesso!");

			return Status.OK_STATUS;

		} catch (ValidationException e) {
			new ErroDialog(e.getMessage()).open();
			return Status.CANCEL_STATUS;
		} catch (Exception e) {
			log.error("Ocorreu um erro ao salvar o cartão de consumo", e);
			// validarException turns the exception into a message; the two names checked are
			// unique indexes on the card numbers, so a match shows a short duplicate-code message
			// without a stack trace.
			String msg = this.validarException(e);
			if (msg.contains("idx_num_interno_cartao") || msg.contains("idx_num_externo_cartao")) {
				MessageHelper.openErrorStatus("Ocorreu um erro ao salvar o cartão", "Já existe um cartão com esse código");
			} else {
				MessageHelper.openErrorStatus("Ocorreu um erro ao salvar o cartão", msg,
						ExceptionHelper.getStackTrace(e));
			}
		}
		// Reached after either generic error branch, so every failure path returns CANCEL_STATUS.
		return Status.CANCEL_STATUS;
	}

	/**
	 * Reuses the account already found for the card; otherwise it builds a new one for the logged
	 * company dated now, adding the preference's service fee only when a fee is set and
	 * isUtilizarTaxaServicoComanda is on.
	 */
	public static void abrirContaCartao(CartaoConsumo cartao) {

		ContaGourmet contaGourmet = new ContaGourmetService().findContaCartao(cartao);
		
		if (contaGourmet == null) {
			contaGourmet = new ContaGourmet();
			contaGourmet.setEmpresa(EmpresaHelper.getEmpresaLogada());
			contaGourmet.setData(new Date());
			contaGourmet.setCartaoConsumo(cartao);

			if (PreferenciaHelper.getPreferenciaEmpresaLogada().getTaxaServicoVendas() != null
					&& PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTaxaServicoComanda())
				contaGourmet.setTaxaServico(PreferenciaHelper.getPreferenciaEmpresaLogada().getTaxaServicoVendas());
		} 
		
		
		try {
			// The command runs with a null event; an ExecutionException is logged and shown, and a
			// local logger is fetched because this static method cannot use the instance field.
			new OpenContaGourmetCommand(contaGourmet).execute(null);
		} catch (ExecutionException e) {
			Logger log = Logger.getLogger(CartaoConsumoViewModel.class);
			log.error("Ocorreu um erro ao abrir o editor. ", e);
			MessageHelper.openErrorStatus("Ocorreu um erro ao abrir a tela de edição", e.getMessage(),
					ExceptionHelper.getStackTrace(e));
		}
	}
}
