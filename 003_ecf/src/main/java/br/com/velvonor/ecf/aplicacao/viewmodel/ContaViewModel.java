/*
 * Backs the account editor on top of ContaService: salvarRegistro runs validarConta and then the
 * inherited salvar on the conta field, and reports failures in dialogs. validarConta applies Bean
 * Validation with a group chosen by whether the account is PIX. It then runs bank-account,
 * CPF/CNPJ, reserved-name and collection-mode checks, stopping at the first failure with
 * CANCEL_STATUS. Reactivation confirms with the user and then reuses salvarRegistro.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel;

import br.com.velvonor.ecf.aplicacao.exceptions.PreferenciasInvalidasException;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ValidatorHelper;
import br.com.velvonor.ecf.aplicacao.services.ContaService;
import br.com.velvonor.ecf.dominio.modelo.conta.Conta;
import br.com.velvonor.ecf.telas.dialogs.ErroDialog;
import br.com.velvonor.remessaRetorno.common.enums.ModalidadeCobrancaEnum;

import java.util.Set;

import javax.validation.ConstraintViolation;
import javax.validation.Validation;
import javax.validation.Validator;
import javax.validation.ValidatorFactory;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;

public class ContaViewModel extends ContaService implements IViewModel {

    private Logger log = Logger.getLogger(getClass());
    private Validator validator;

    /**
     * The validator is built once per view model from the default Bean Validation factory and
     * reused for every save.
     */
    public ContaViewModel() {
        // Usando Bean Validation
        ValidatorFactory factory = Validation.buildDefaultValidatorFactory();
        validator = factory.getValidator();
    }

    @Override
    public IStatus salvarRegistro() {
        // Exceptions from validarConta, PreferenciasInvalidasException included, and from salvar
        // land in the same handler.
        try {
            if (!validarConta().isOK()) {
                return Status.CANCEL_STATUS;
            }

            salvar();

            log.info("Conta salva com sucesso.");

            return Status.OK_STATUS;
        } catch (Exception e) {
            log.error("Ocorreu um erro ao salvar a conta", e);

            // A message naming idx_conta_unicidade is shown as a duplicate internal code for the
            // company. Any other message is shown as its text with a stack trace.
            if (e.getMessage() != null && e.getMessage().contains("idx_conta_unicidade")) {
                MessageHelper.openErrorStatus("Ocorreu um erro ao salvar a conta",
                        "Já existe uma conta com esse código interno para esta empresa");
            } else {
                MessageHelper.openErrorStatus("Ocorreu um erro ao salvar a conta", e.getMessage(),
                        ExceptionHelper.getStackTrace(e));
            }

            return Status.CANCEL_STATUS;
        }
    }

    private IStatus validarConta() throws PreferenciasInvalidasException {
        Set<ConstraintViolation<Conta>> violations;
        // PIX accounts are checked against the ContaPixGroup constraints and others against
        // ContaPadraoGroup. All violation messages are joined, one per line, in a single
        // ErroDialog.
        if (conta.isPix()) {
            violations = validator.validate(conta, Conta.ContaPixGroup.class);
        } else {
            violations = validator.validate(conta, Conta.ContaPadraoGroup.class);
        }
        if (!violations.isEmpty()) {
            StringBuilder warningMessage = new StringBuilder();
            for (ConstraintViolation<Conta> violation : violations) {
                warningMessage.append(violation.getMessage()).append("\n");
            }
            new ErroDialog(warningMessage.toString())
                    .setMensagem("Não foi possível salvar o registro")
                    .open();
            return Status.CANCEL_STATUS;
        }

        // The current-account check runs only when the company's boleto parameters allow issuing
        // boletos and a bank is set. validarContaCorrente decides the outcome.
        if (!PreferenciaHelper.getParametroBoletoEmpresaLogada().isNaoEmitirBoletos()) {
            if (conta.getBancosEnum() != null) {
                if (!new BoletoGeradoViewModel().validarContaCorrente(conta)) {
                    return Status.CANCEL_STATUS;
                }
            }
        }

        // A non-empty CPF/CNPJ must pass ValidatorHelper.isCpfCnpjValido, and this method shows no
        // message of its own for it.
        if (!StringUtils.isEmpty(conta.getCpfCnpj())) {
            if (ValidatorHelper.isCpfCnpjValido(conta.getCpfCnpj()) == false) {
                return Status.CANCEL_STATUS;
            }
        }

        // The description may not equal, ignoring case, that of the account returned by
        // getContaCaixa. For example, "caixa" is rejected when that account is named "CAIXA".
        if (conta.getDescricao().equalsIgnoreCase(new ContaService().getContaCaixa().getDescricao())) {
            MessageHelper.openErrorStatus("Ocorreu um erro ao salvar a conta",
                    "Já existe uma conta com o nome CAIXA");
            return Status.CANCEL_STATUS;
        }

        // Modalidade is required only for the bank and remessa file type pairs for which
        // ModalidadeCobrancaEnum.isObrigatorioModalidade returns true.
        if (ModalidadeCobrancaEnum.isObrigatorioModalidade(conta.getBancosEnum(), conta.getTipoArquivoRemessa())
                && conta.getModalidadeCobranca() == null) {
            MessageHelper.openErrorStatus("Ocorreu um erro ao salvar a conta",
                    "É obrigatório informar modalidade");
            return Status.CANCEL_STATUS;
        }

        return Status.OK_STATUS;
    }

    /**
     * Any exception from deletar propagates to the caller; otherwise OK_STATUS is returned.
     */
    @Override
    public IStatus excluirDesativarRegistro() {
        deletar();

        log.info("Conta desativada com sucesso");
        return Status.OK_STATUS;
    }

    @Override
    public IStatus reativarRegistro() {
        if (MessageHelper.openQuestionYesNo(getMensagemReativarRegistro()) != IDialogConstants.YES_ID) {
            return Status.CANCEL_STATUS;
        }

        // ativo is set before validation, so if salvarRegistro cancels, the in-memory conta stays
        // marked active.
        conta.setAtivo(true);
        return salvarRegistro();
    }

    @Override
    public boolean isDesativado() {
        return !conta.getAtivo();
    }

}
