/*
 * Drives the customer/supplier editor on top of the inherited service, working on the
 * clienteFornecedor field it inherits. salvarRegistro and reativarRegistro first run
 * validarClienteFornecedor, which stops at the first broken rule and ends with the duplicate check
 * in verificarCpfCnpj; only then do they call the inherited salvar. A duplicate found in another
 * company can lead the user, through yes/no dialogs, to share or reactivate that record and reopen
 * the editor on it, and the current save is then cancelled. Persistence failures are logged and
 * shown by printException. Credit-limit figures are computed from pending accounts through
 * ContaPagarReceberViewModel.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EditorHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ImageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.services.ClienteFornecedorService;
import br.com.velvonor.ecf.aplicacao.services.EmpresaService;
import br.com.velvonor.ecf.aplicacao.services.FuncionarioService;
import br.com.velvonor.ecf.aplicacao.validators.CnpjValidator;
import br.com.velvonor.ecf.aplicacao.validators.CpfValidator;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ContribuicaoICMSEnum;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.telas.editors.editorsInput.ClienteFornecedorEditorInput;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.wb.swt.ResourceManager;

public class ClienteFornecedorViewModel extends ClienteFornecedorService implements IViewModel {

    private Logger log = Logger.getLogger(ClienteFornecedorViewModel.class);

    /**
     * Validation runs before any write, so a cancelled validation leaves the database untouched.
     * This includes a duplicate CPF/CNPJ that the user resolved by sharing or reactivating the
     * other record. The method returns CANCEL_STATUS on a validation or persistence failure and
     * OK_STATUS otherwise.
     */
    @Override
    public IStatus salvarRegistro() {
        if (!validarClienteFornecedor().isOK()) {
            return Status.CANCEL_STATUS;
        }

        try {
            salvar();
            // verificarVendedor runs only after salvar has returned, and an exception from it
            // reaches the same handler, so the method can return CANCEL_STATUS after salvar has
            // already run.
            verificarVendedor();

            log.info("Cliente/fornecedor salvo com sucesso");
        } catch (Exception e) {
            log.error("Erro ao salvar o cliente/fornecedor", e);
            printException(e, "Erro ao salvar o cliente/fornecedor");
            return Status.CANCEL_STATUS;
        }

        return Status.OK_STATUS;
    }

    /**
     * The method refuses, with a warning and without calling remove, when
     * EmpresaService.findByCliFor returns a company for this client/supplier. Otherwise remove
     * runs and is logged as a deactivation, and failures go through printException.
     */
    @Override
    public IStatus excluirDesativarRegistro() {
        if (new EmpresaService().findByCliFor(clienteFornecedor) != null) {
            NotifierHelper.notifyWarn("Atenção!",
                    "Não é possivel excluir o Cliente/Fornecedor, pois ele esta atrelado a uma Empresa!");
            return Status.CANCEL_STATUS;
        }
        try {
            remove();
            log.info("Cliente/Fornecedor desativado com sucesso");
        } catch (Exception e) {
            log.error("Erro ao desativar o cliente/fornecedor", e);
            printException(e, "Erro ao desativar o cliente/fornecedor");
            return Status.CANCEL_STATUS;
        }
        return Status.OK_STATUS;
    }

    /**
     * After the confirmation, the full validation runs again, including the duplicate check. Only
     * then are ativo and the save applied. Unlike salvarRegistro, this path does not call
     * verificarVendedor.
     */
    @Override
    public IStatus reativarRegistro() {
        // openQuestionYesNo returns YES_ID when the user answers yes. Any other answer leaves the
        // record unchanged.
        if (MessageHelper.openQuestionYesNo(getMensagemReativarRegistro()) != IDialogConstants.YES_ID) {
            return Status.CANCEL_STATUS;
        }

        if (!validarClienteFornecedor().isOK()) {
            return Status.CANCEL_STATUS;
        }

        try {
            // ativo is set only after validation passes, so a refused reactivation leaves the
            // in-memory record inactive.
            clienteFornecedor.setAtivo(true);
            salvar();

            log.info("Cliente/Fornecedor reativado com sucesso");
        } catch (Exception e) {
            log.error("Erro ao reativar o cliente/fornecedor", e);
            printException(e, "Erro ao reativar o cliente/fornecedor");
            return Status.CANCEL_STATUS;
        }
        return Status.OK_STATUS;
    }

    /**
     * Returns true when the current CPF/CNPJ may be saved, and the two all-zero values written by
     * validarClienteFornecedor skip the lookup. For an existing record (id set), a match with a
     * different id is a duplicate: editing id 5 when id 9 has the same document shows the alert
     * and returns false, while a match on id 5 itself returns true. For a new record, any match
     * goes to checarClienteIsAtivo, which always returns false.
     */
    public boolean verificarCpfCnpj() {
        if (clienteFornecedor.getCpfCnpj().equals("00000000000")
                || clienteFornecedor.getCpfCnpj().equals("00000000000000")) {
            return true;
        }

        ClienteFornecedor clifor = getClienteFornecedorTodasEmpresas(clienteFornecedor.getCpfCnpj());
        if (clienteFornecedor.getId() != null) {
            if (clifor != null && !clifor.getId().equals(clienteFornecedor.getId())) {
                mensagemAlertaCpfCnpj(clifor);
                return false;
            }
        } else if (clifor != null) {
            return checarClienteIsAtivo(clifor);
        }
        return true;
    }

    /**
     * Se o Cliente esta ativo e pertence a outra empresa sem estar visível em todas as empresas, pergunta ao usuario
     * se deseja torná-lo visível em todas as empresas; caso contrário, exibe o alerta de CPF/CNPJ duplicado. Caso o
     * cliente esteja desativado, então pergunta para o usuario se deseja reativa-lo
     * 
     * @param clifor
     * @return sempre false, indicando que o cadastro atual não deve prosseguir
     */
    protected boolean checarClienteIsAtivo(ClienteFornecedor clifor) {
        if (clifor.isAtivo()) {
            // The company CNPJs are compared by value. The question is
            // asked only when the record is neither owned by the logged-in company nor shared with
            // all companies.
            if (!StringUtils.equals(clifor.getEmpresa().getCnpj(), EmpresaHelper.getEmpresaLogada().getCnpj())
                    && !clifor.getTodasEmpresas()
                    && MessageHelper.openQuestionYesNo(
                            "Já existe um cadastro em outra empresa com o CPF/CNPJ " + clifor.getCpfCnpj()
                                    + ". Deseja visualizá-lo em todas as empresas?") == IDialogConstants.YES_ID) {
                // The existing record is saved with todasEmpresas set. EditorHelper.reabrirEditor
                // is then handed an input for the edited record and one for clifor, so the user
                // continues on the existing record.
                setVisualizarTodasEmpresas(clifor);
                EditorHelper.reabrirEditor(new ClienteFornecedorEditorInput(clienteFornecedor),
                        new ClienteFornecedorEditorInput(clifor), "br.com.velvonor.ecf.fornecedorEditor");
                return false;
            } else {
                // This branch is reached when clifor already belongs to the logged-in company, is
                // already shared with all companies, or the user answered no.
                mensagemAlertaCpfCnpj(clifor);
                return false;
            }
        } else {
            if (MessageHelper.openQuestionYesNo("Já existe um cadastro de cliente/fornecedor desativado com o CPF/CNPJ "
                    + clifor.getCpfCnpj() + ". Deseja reativá-lo agora?") == IDialogConstants.YES_ID) {
                // reativarCpfcnpjExistente also sets todasEmpresas, so the reactivated record is
                // shared with all companies and not only with its original owner.
                reativarCpfcnpjExistente(clifor);
                EditorHelper.reabrirEditor(new ClienteFornecedorEditorInput(clienteFornecedor),
                        new ClienteFornecedorEditorInput(clifor), "br.com.velvonor.ecf.fornecedorEditor");
            }
            // The method returns false whether or not the user chose to reactivate, so
            // validarClienteFornecedor cancels and the new record is not saved.
            return false;
        }
    }

    /**
     * Faz com que o cliente/fornecedor seja visualizado por todas as empresas
     * 
     * @param clifor
     */
    protected void setVisualizarTodasEmpresas(ClienteFornecedor clifor) {
        // Failures are logged and shown but not rethrown, so checarClienteIsAtivo goes on to
        // reopen the editor even when this save failed.
        try {
            clifor.setTodasEmpresas(true);
            // The one-argument salvar is given clifor, the existing record, rather than the edited
            // clienteFornecedor.
            salvar(clifor);
            log.info("Cliente/Fornecedor tornou-se visualizavel em todas as empresas");
        } catch (Exception e) {
            log.error("Erro ao reativar o cliente/fornecedor", e);
            printException(e, "Erro ao reativar o cliente/fornecedor");
        }
    }

    /**
     * Reativa um Cliente/fornecedor que esteja desativo
     * 
     * @param clifor
     */
    protected void reativarCpfcnpjExistente(ClienteFornecedor clifor) {
        // The record is both activated and shared with all companies before the save. A failure is
        // only reported, and the caller still reopens the editor.
        try {
            clifor.setAtivo(true);
            clifor.setTodasEmpresas(true);
            salvar(clifor);
            log.info("Cliente/Fornecedor reativado com sucesso");
            NotifierHelper.notifySuccess("Cliente reativado",
                    "Cliente com o Cpf/Cpnj " + clifor.getCpfCnpj() + " foi reativado com sucesso.");
        } catch (Exception e) {
            log.error("Erro ao reativar o cliente/fornecedor", e);
            printException(e, "Erro ao reativar o cliente/fornecedor");
        }
    }

    @Override
    public boolean isDesativado() {
        return !clienteFornecedor.isAtivo();
    }

    /**
     * The method starts from the bundled fornecedor.png and replaces it with an image decoded from
     * the stored bytes when there are any. Square stored images are scaled to 170x170, while other
     * stored images and the default icon are scaled to 170x120. For example, a 400x400 photo gives
     * 170x170 and an 800x600 photo gives 170x120. It needs the SWT UI thread, where
     * Display.getCurrent() is non-null.
     */
    public Image getFotoCliente() {
        Image pluginImage = ResourceManager.getPluginImage("fornecedor/fornecedor.png");

        if (clienteFornecedor != null && clienteFornecedor.getImagemCliente() != null) {
            ByteArrayInputStream baots = new ByteArrayInputStream(clienteFornecedor.getImagemCliente());
            pluginImage = new Image(Display.getCurrent(), baots);

            if (pluginImage.getImageData().width == pluginImage.getImageData().height) {
                pluginImage = ImageHelper.resizeImagem(pluginImage, 170, 170);
            } else {
                pluginImage = ImageHelper.resizeImagem(pluginImage, 170, 120);
            }
        } else {
            pluginImage = ImageHelper.resizeImagem(pluginImage, 170, 120);
        }

        return pluginImage;
    }

    // ################### Métodos privados
    // ##################################################################################

    private IStatus validarClienteFornecedor() {
        // Rules are checked in order, and the first failure throws ValidationException, shown by
        // showValidationDialog. A blank CPF/CNPJ is first replaced by 11 zeros when tipoRegistro
        // is "F" and by 14 zeros otherwise. That replacement stays on clienteFornecedor even if a
        // later rule fails.
        try {
            if (StringUtils.isBlank(clienteFornecedor.getCpfCnpj())) {
                if (clienteFornecedor.getTipoRegistro().equals("F")) {
                    clienteFornecedor.setCpfCnpj("00000000000");
                } else {
                    clienteFornecedor.setCpfCnpj("00000000000000");
                }
            }

            // Validações básicas
            validar(clienteFornecedor);

            // Verifica se é cliente exterior
            if (clienteFornecedor.getMunicipio().getEstado().isExterior()) {
                // Clients whose state is marked exterior need a passport and a country. They skip
                // the IE, CPF/CNPJ and SUFRAMA checks of the other branch.
                if (StringUtils.isBlank(clienteFornecedor.getPassaporte())) {
                    throw new ValidationException("O documento oficial (Passaporte) deve ser informado", null);
                } else if (clienteFornecedor.getPais() == null) {
                    throw new ValidationException("Informe o país", null);
                }
            } else {

                // Valida IE/ICMS
                if (StringUtils.isBlank(clienteFornecedor.getInscricaoEstadual())
                        && clienteFornecedor.getContribuicaoIcms().equals(ContribuicaoICMSEnum.CONTRIBUINTE)) {
                    // An empty IE is accepted unless the ICMS contribution is CONTRIBUINTE.
                    throw new ValidationException("Informe a inscrição estadual.", null);
                }

                // Legal entities need a CNPJ accepted by CnpjValidator and a razão social.
                // Everyone else needs exactly 11 characters that pass CpfValidator.isCPF, and the
                // length is tested first.
                if (clienteFornecedor.isPessoaJuridica()) {
                    // Verifica se o CNPJ é válido
                    if (!new CnpjValidator().isValid(clienteFornecedor.getCpfCnpj(), null)) {
                        throw new ValidationException("O CNPJ informado é inválido.", null);
                    }

                    // Razão social
                    if (StringUtils.isBlank(clienteFornecedor.getRazaoSocial())) {
                        throw new ValidationException("Informe a razão social.", null);
                    }
                } else {
                    // Verifica CPF cliente nacional
                    if (clienteFornecedor.getCpfCnpj().length() != 11) {
                        throw new ValidationException("O CPF informado deve ter 11 caracteres.", null);
                    } else if (!CpfValidator.isCPF(clienteFornecedor.getCpfCnpj())) {
                        throw new ValidationException("O CPF informado é inválido", null);
                    }

                    if (StringUtils.isBlank(clienteFornecedor.getInscricaoEstadual())
                            && clienteFornecedor.getContribuicaoIcms().equals(ContribuicaoICMSEnum.CONTRIBUINTE)) {
                        throw new ValidationException("Informe a inscrição estadual.", null);
                    }
                }

                if (StringUtils.isNotBlank(clienteFornecedor.getInscricaoSuframa())) {
                    // Only the length is checked: 8 or 9 characters pass, while 7 or 10 throw.
                    if (clienteFornecedor.getInscricaoSuframa().length() < 8
                            || clienteFornecedor.getInscricaoSuframa().length() > 9) {
                        throw new ValidationException("A inscrição SUFRAMA deve ter 8 ou 9 números.", null);
                    }
                }
            }

            // Verifica se CPF/CNPJ é único
            if (!verificarCpfCnpj()) {
                // verificarCpfCnpj has already shown its own alert or question, so the method
                // returns without a validation dialog.
                return Status.CANCEL_STATUS;
            }

            // Data nascimento
            if (clienteFornecedor.isPessoaFisica()) {
                // A birth date is required for a pessoa física only when the logged-in company's
                // preference asks for it. The future-date check further down applies whenever a
                // date is set.
                if (PreferenciaHelper.getPreferenciaEmpresaLogada().isObrigatoriedadeDatNasc()) {
                    if (clienteFornecedor.getDataNascimento() == null) {
                        throw new ValidationException("É obrigatório o preenchimento de uma data de nascimento válida",
                                null);
                    }
                }
            }

            // Valida telefone
            if (PreferenciaHelper.getPreferenciaEmpresaLogada().isObrigatoriedadeTelefone()) {
                // The phone rule checks only for null, so any non-null result of
                // getCelularOrTelefoneOrContatoAdicional passes.
                if (clienteFornecedor.getCelularOrTelefoneOrContatoAdicional() == null) {
                    throw new ValidationException("É obrigatório o preenchimento de um telefone", null);
                }
            }

            if (clienteFornecedor.isPessoaFisica() && clienteFornecedor.getDataNascimento() != null) {
                // Any instant that is not strictly before now is rejected.
                if (!clienteFornecedor.getDataNascimento().before(new Date())) {
                    throw new ValidationException("A data de nascimento não pode ser posterior a data de hoje.", null);
                }
            }

            // Each equipment's back-reference is set to clienteFornecedor. This runs only when
            // every check above has passed, just before the caller saves.
            if (clienteFornecedor.getEquipamentos() != null && !clienteFornecedor.getEquipamentos().isEmpty()) {
                clienteFornecedor.getEquipamentos().stream()
                        .forEach(equipamentos -> equipamentos.setClienteFornecedor(clienteFornecedor));
            }

        } catch (ValidationException e) {
            showValidationDialog(e.getMessage());
            return Status.CANCEL_STATUS;
        }
        return Status.OK_STATUS;
    }

    /**
     * Shows two warnings. The first gives the duplicate's formatted document and nome fantasia,
     * and the second suggests sharing the record with all companies.
     */
    private static void mensagemAlertaCpfCnpj(ClienteFornecedor clifor) {
        StringBuilder message = new StringBuilder();
        message.append("Já existe um cliente cadastrado com o CPF/CNPJ: "
                + FormatterHelper.formatarCpfCnpj(clifor.getCpfCnpj()));
        message.append("\nEle está cadastrado com o nome de: " + clifor.getNomeFantasia());
        NotifierHelper.notifyWarn("Atenção!", message.toString());
        NotifierHelper.notifyWarn("Dica!", "Libere a visualização para todas as empresas");
    }

    /**
     * A message containing both idx_fornec_empre and "already exists" is shown as a duplicate
     * CPF/CNPJ within the company, without a stack trace. Any other message is shown with its
     * stack trace, and a null message falls back to e.toString().
     */
    private void printException(Exception e, String mensagemException) {
        if (e.getMessage() != null) {
            if (e.getMessage().contains("idx_fornec_empre") && e.getMessage().contains("already exists")) {
                MessageHelper.openErrorStatus(mensagemException,
                        "Já existe um cliente/fornecedor com o CPF/CNPJ informado para esta empresa.");
            } else {
                MessageHelper.openErrorStatus(mensagemException, e.getMessage(), ExceptionHelper.getStackTrace(e));
            }
        } else {
            MessageHelper.openErrorStatus(mensagemException, e.toString(), ExceptionHelper.getStackTrace(e));
        }
    }

    /**
     * Recupera o valor do limite de crediário já utilizado pelo cliente
     * 
     * @return o valor utilizado, ou null se o cliente não possui limite de crediário
     */
    public BigDecimal getValorLimiteCrediarioUtilizado() {
        if (clienteFornecedor.isSemLimitesCrediario() || clienteFornecedor.getValorCredito() == null) {
            log.debug("O cliente [" + clienteFornecedor.getNome() + "] não possui limite de crediário");
            return null;
        }
        // With the creditoApenasCrediario preference, only pending crediário accounts count.
        // Otherwise all of the client's pending accounts count.
        if (PreferenciaHelper.getPreferenciaEmpresaLogada().isCreditoApenasCrediario()) {
            return new ContaPagarReceberViewModel()
                    .getValorTotalContasPendentesClienteCrediario(clienteFornecedor);
        }

        return new ContaPagarReceberViewModel().getValorTotalContasPendentesCliente(clienteFornecedor);
    }

    /**
     * Returns null for clients without a limit and otherwise valorCredito minus the amount used.
     * For example, a credit of 1000 with 350 used gives 650. The result is negative when more than
     * the limit has been used. BigDecimal.ZERO is returned only if the used amount comes back null
     * after the same guard passed.
     */
    public BigDecimal getValorLimiteCrediarioDisponivel() {
        if (clienteFornecedor.isSemLimitesCrediario() || clienteFornecedor.getValorCredito() == null) {
            log.debug("O cliente [" + clienteFornecedor.getNome() + "] não possui limite de crediário");
            return null;
        }
        BigDecimal valorDisponivel = getValorLimiteCrediarioUtilizado();
        if (valorDisponivel != null) {
            return clienteFornecedor.getValorCredito().subtract(valorDisponivel);
        }
        return BigDecimal.ZERO;
    }

    /**
     * Verifica se o cliente possui vendedor. Caso possua, o cliente é adicionado à lista de clientes do vendedor
     */
    private void verificarVendedor() {
        if (clienteFornecedor.getFuncionario() != null) {
            FuncionarioService service = new FuncionarioService();
            Funcionario funcionario = service.find(clienteFornecedor.getFuncionario().getId());
            if (funcionario != null) {
                // contains relies on ClienteFornecedor equality, and the employee is saved only
                // when the client is not yet in its list, so no second entry is added.
                if (!funcionario.getClientes().contains(clienteFornecedor)) {
                    funcionario.getClientes().add(clienteFornecedor);
                    service.saveOrUpdate(funcionario);
                }
            }
        }
    }

    /**
     * Altera o vendedor do cliente informado
     * 
     * @param cli
     */
    public void alterarVendedor(ClienteFornecedor cli) {
        cli = DialogHelper.openTrocaFuncionarioCadastroCliente(cli,
                PreferenciaHelper.getPreferenciaEmpresaLogada().isHabilitarTrocaVendedor());
        // When the dialog returns null, nothing is saved.
        if (cli == null) {
            return;
        }
        // salvarRegistro works on the clienteFornecedor field and runs full validation and
        // verificarVendedor. The success notice appears only when it returns OK.
        if (this.salvarRegistro().isOK()) {
            NotifierHelper.notifySuccess("Sucesso", "Vendedor alterado com sucesso!");
        }
    }
}
