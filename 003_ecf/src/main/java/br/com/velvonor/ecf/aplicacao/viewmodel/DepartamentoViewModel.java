/*
 * Drives the department form: it saves, deactivates and reactivates the department held by the
 * inherited DepartamentoService, turning validation and database errors into dialogs and an
 * IStatus result. Because it extends the service, the view model works on the same departamento
 * field that salvar and remover persist. It also links product add-ons to the department and
 * offers a lookup by description that can create a missing department on the spot.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.services.DepartamentoService;
import br.com.velvonor.ecf.aplicacao.services.ParametroCadastroService;
import br.com.velvonor.ecf.dominio.modelo.adicionalProduto.AdicionalProduto;
import br.com.velvonor.ecf.dominio.modelo.adicionalProduto.AdicionalProdutoControle;
import br.com.velvonor.ecf.dominio.modelo.departamento.Departamento;
import br.com.velvonor.ecf.dominio.modelo.preferencia.ParametroCadastro;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;

public class DepartamentoViewModel extends DepartamentoService implements IViewModel {
    private Logger log = Logger.getLogger(DepartamentoViewModel.class);

    public DepartamentoViewModel() {
    }


    @Override
    public IStatus salvarRegistro() {
        // OK is returned only after salvar succeeds. Each caught failure shows a dialog and yields
        // CANCEL, so callers can decide from the status alone whether to close the form.
        IStatus status;
        try {
            validar(this.departamento);
            // The duplicate check runs before the blank check, so a blank description that also
            // collides is reported as a duplicate.
            if(this.isCodigoCadastrado() || this.isDescricaoCadastrado()){
                throw new ValidationException("Código e/ou Descrição já cadastrados", null);
            }
            if (StringUtils.isBlank(this.departamento.getDescricao())){
                throw new ValidationException("A descrição não pode conter apenas espaços", null);
            }
            salvar();
            log.info("Departamento salvo com sucesso");
            status = Status.OK_STATUS;
            return status;
        } catch (ValidationException e) {
            showValidationDialog(e.getMessage());
            status =  Status.CANCEL_STATUS;
        } catch (Exception e) {
            log.error("Erro ao salvar departamento", e);
            String mensagem = e.getMessage() != null ? e.getMessage() : "";
            // Database constraint failures are recognised by index names inside the exception
            // message; a null message becomes empty and matches none of them.
            if(mensagem.contains("idx_unicidade_codigo") && mensagem.contains("já existe")) {
                MessageHelper.openErrorMultiStatus("Ocorreu um erro ao salvar o departamento.",
                        "Já existe um departamento cadastrado com o código informado!");
            }
            if(mensagem.contains("idx_adicional_departamento_unicidade")) {
                MessageHelper.openErrorStatus("Ocorreu um erro ao salvar o departamento",
                        "Inserido um adicional de produto já vinculado ao departamento.\n Verifique a lista de adicionais!");
            } else {
                // Any failure other than a duplicate add-on shows the full stack trace.
                MessageHelper.openErrorMultiStatus("Ocorreu um erro ao salvar o departamento.",
                        ExceptionHelper.getStackTrace(e), e.getLocalizedMessage());
            }

            status = Status.CANCEL_STATUS;
        }
        return status;
    }

    @Override
    public IStatus excluirDesativarRegistro() {
        // Nothing is caught here, so an exception from remover propagates to the caller instead of
        // producing a status.
        remover();
        log.info("Departamento desativado com sucesso");
        return Status.OK_STATUS;
    }

    @Override
    public IStatus reativarRegistro() {
        // Only answer code YES_ID counts as yes. Any other answer leaves the record inactive.
        if(MessageHelper.openQuestionYesNo(getMensagemReativarRegistro()) == IDialogConstants.YES_ID){
            // Reactivation goes through salvarRegistro, so the same duplicate and blank checks
            // apply and their status is returned.
            this.departamento.setAtivo(true);
            return salvarRegistro();
        }
        return Status.CANCEL_STATUS;
    }

    @Override
    public boolean isDesativado() {
        // Requires departamento to be set.
        return !this.departamento.getAtivo();
    }

    public void adicionarAdicionalControle(AdicionalProduto adicional){
        // The add-on is linked back to this department before it is added, so both sides of the
        // association refer to each other.
        AdicionalProdutoControle adicionalControle = new AdicionalProdutoControle();
        adicionalControle.setAdicional(adicional);
        adicionalControle.setDepartamento(this.departamento);
        this.departamento.adicionarAdicionais(adicionalControle);
    }

    public Departamento verificarCadastrarDepartamentoByDescricao(String descricao) {
        // Loaded before the lookup so a new department can copy the company's all-companies
        // setting; with no parameters found, that field keeps its default.
        ParametroCadastroService parametroCadastroService = new ParametroCadastroService();
        ParametroCadastro parametroCadastro = parametroCadastroService
                .findParametroCadastroEmpresa(EmpresaHelper.getEmpresaLogada());

        List<Departamento> departamentos = this.findAllFilter(descricao);
        // No match asks whether to create one, a single match is returned directly, and several
        // matches let the user pick one in a selection dialog.
        if (departamentos.isEmpty()) {
            boolean abrirCadastroDepartamento
                    = MessageHelper.openConfirm("O departamento " + descricao + " não está cadastrado. Deseja " +
                    "cadastra-lo agora?");
            if (abrirCadastroDepartamento) {
                Departamento depar = new Departamento();
                depar.setEmpresa(EmpresaHelper.getEmpresaLogada());
                depar.setCodigo(retonaProximoCodigo());
                depar.setDescricao(descricao);
                if (parametroCadastro != null) {
                    depar.setTodasEmpresas(parametroCadastro.getTodasEmpresasDepartamento());
                }
                // Replaces the department held by this view model before saving, so any department
                // being edited is swapped for the new one.
                this.setDepartamento(depar);
                this.salvar();
                return depar;
            }
            // Null means the user declined to create the department.
            return null;
        } else if (departamentos.size() == 1) {
            return departamentos.get(0);
        } else {
            return DialogHelper.openDepartamentoSelectionDialog(departamentos);
        }
    }
}
