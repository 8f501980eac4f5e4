/*
 * Saves, deactivates and reactivates the service held in the inherited servico field. The save
 * first assigns the logged-in company, then runs generic validation, duplicate code and
 * description checks, and a blank description check. It then adds rules that depend on the NFS-e
 * standard of the company's town preference: GINFES needs an activity code and a rate, and
 * SAOPAULO needs its own service code. Validation failures show a dialog and other errors show a
 * stack trace, both returning CANCEL_STATUS.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.services.ServicoService;
import br.com.velvonor.emissornfse.shared.enums.PadraoProvedorNfseEnum;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;

public class ServicoViewModel extends ServicoService implements IViewModel {

    private Logger log = Logger.getLogger(this.getClass());

    @Override
    public IStatus salvarRegistro() {
        try {
            // The company is set before validar so the checks and the stored record both refer to
            // the logged-in company.
            servico.setEmpresa(EmpresaHelper.getEmpresaLogada());
            validar(servico);
            // Runs before the blank check, so a description of only spaces is compared for
            // duplicates first.
            if (isCodigoCadastrado() || isDescricaoCadastrado()) {
                throw new ValidationException("Código e/ou Descrição já cadastrados", null);
            }
            if (StringUtils.isBlank(servico.getDescricao())) {
                throw new ValidationException("A descrição não pode conter apenas espaços", null);
            }
            // GINFES requires an activity code and a rate; no preference or NFS-e town means no
            // standard-specific checks.
            if (PreferenciaHelper.getPreferenciaEmpresaLogada() != null && PreferenciaHelper.getPreferenciaEmpresaLogada().getMunicipioNFSe() != null
                    && PadraoProvedorNfseEnum.GINFES.equals(PreferenciaHelper.getPreferenciaEmpresaLogada().getMunicipioNFSe().getPadrao())) {
                if (StringUtils.isBlank(servico.getCodigoAtividade())) {
                    throw new ValidationException("O código da atividade deve ser informada", null);
                }

                if (servico.getAliquota() == null) {
                    throw new ValidationException("A aliquota deve ser informada", null);
                }
            }

            // SAOPAULO and GINFES are compared by enum equality, so at most one of these rule
            // blocks applies to a given town.
            if (PreferenciaHelper.getPreferenciaEmpresaLogada() != null && PreferenciaHelper.getPreferenciaEmpresaLogada().getMunicipioNFSe() != null
                    && PadraoProvedorNfseEnum.SAOPAULO.equals(PreferenciaHelper.getPreferenciaEmpresaLogada().getMunicipioNFSe().getPadrao())
                    && StringUtils.isBlank(servico.getCodigoServicoSaoPaulo())) {
                throw new ValidationException("O código de serviço deve ser informado", null);
            }

            // Services are written with saveOrUpdate, unlike the salvar() used by most sibling
            // view models.
            saveOrUpdate();
            log.info("Serviço salvo com sucesso.");
            return Status.OK_STATUS;
        } catch (ValidationException e) {
            showValidationDialog(e.getMessage());
            return Status.CANCEL_STATUS;
        } catch (Exception e) {
            log.error("Ocorreu um erro ao salvar o serviço", e);
            MessageHelper.openErrorStatus("Ocorreu um erro ao salvar o serviço",
                    e.getMessage(), ExceptionHelper.getStackTrace(e));
            return Status.CANCEL_STATUS;
        }
    }

    @Override
    public IStatus excluirDesativarRegistro() {
        // Deactivation goes through excluir and returns OK with no error handling, so any
        // exception reaches the caller.
        excluir();
        log.info("Serviço desativado com sucesso");
        return Status.OK_STATUS;
    }

    @Override
    public IStatus reativarRegistro() {
        if (MessageHelper.openQuestionYesNo(getMensagemReativarRegistro()) != IDialogConstants.YES_ID) {
            return Status.CANCEL_STATUS;
        }
        servico.setAtivo(Boolean.TRUE);
        return salvarRegistro();

    }

    @Override
    public boolean isDesativado() {
        // getAtivo returns a Boolean that is unboxed here, so a null value throws
        // NullPointerException.
        return !servico.getAtivo();
    }

    /**
     * Inverted form of isGarantia, for callers that need a true value for non-warranty services.
     */
    public boolean isNotGarantia(){
        return !servico.isGarantia();
    }
}
