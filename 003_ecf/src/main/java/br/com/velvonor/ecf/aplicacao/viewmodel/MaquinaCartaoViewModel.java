/*
 * Screen layer for card machines. salvarRegistro validates the inherited maquina, ties it to the
 * logged company and saves it, turning any failure into a message and CANCEL_STATUS. Deactivation
 * and reactivation only flip ativo and reuse the same save path.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.services.MaquinaCartaoService;

import java.math.BigDecimal;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;

public class MaquinaCartaoViewModel extends MaquinaCartaoService implements IViewModel {

	private Logger log = Logger.getLogger(getClass());

	public MaquinaCartaoViewModel() {
		super();
	}

	@Override
	public IStatus salvarRegistro() {
		try {
			validar(this.maquina);
			
			try {
				// An establishment number equal to zero gets a warning notification and cancels. A
				// null number makes longValue throw NullPointerException, which goes to the
				// generic catch, not to the NumberFormatException catch.
				BigDecimal numero = new BigDecimal(this.maquina.getNumeroEstabelecimento().longValue());
				if(numero.compareTo(BigDecimal.ZERO) == 0) {
					NotifierHelper.notifyWarn("Atenção!", "Nº do estabelecimento não pode conter somente dígitos ZERO");
					return Status.CANCEL_STATUS;
				}
			}catch (NumberFormatException e) {
				log.error(e);
			}
		
			// The company is set before the remaining checks, so even a rejected save leaves
			// maquina bound to the logged company in memory.
			this.maquina.setEmpresa(EmpresaHelper.getEmpresaLogada());
			
			if(this.maquina.getContaBancaria() == null) {
				throw new ValidationException("Informe a conta bancária relacionada a esta máquina", null);
			}
			
			// The due day and at least one monthly fee are required only when automatic fee
			// generation is on.
			if(this.maquina.isGerarMensalidadeAutomatica()) {
				if(this.maquina.getDiaVencimentoMensalidade() == null) {
					throw new ValidationException("Informe o dia de vencimento da mensalidade", null);
				}				
				if(this.maquina.getMensalidadeMaquina() == null || this.maquina.getMensalidadeMaquina().isEmpty()) {
					throw new ValidationException("Informe a(s) mensalidade(s) da maquina", null);
				}
			}
			saveOrUpdate();
			log.info("Maquina salva com sucesso");
			return Status.OK_STATUS;
		} catch (ValidationException e) {
			showValidationDialog(e.getMessage());
			return Status.CANCEL_STATUS;
		} catch (Exception e) {
			MessageHelper.openErrorStatus("Ocorreu um erro ao salvar a maquina de cartão", e.getMessage(), ExceptionHelper.getStackTrace(e));
			log.error(e);
			return Status.CANCEL_STATUS;
		}
	}	

	@Override
	public IStatus excluirDesativarRegistro() {
		// Deactivation is a save with ativo false. If validation fails, CANCEL_STATUS is returned
		// but ativo stays false in memory.
		maquina.setAtivo(false);
		return salvarRegistro();
	}

	@Override
	public IStatus reativarRegistro() {
		if (MessageHelper.openQuestionYesNo(getMensagemReativarRegistro()) != IDialogConstants.YES_ID)
			return Status.CANCEL_STATUS;

		maquina.setAtivo(true);
		return salvarRegistro();
	}

	@Override
	public boolean isDesativado() {
		return !maquina.isAtivo();
	}
}
