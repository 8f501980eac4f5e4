/*
 * Runs the Eclipse editor for one restaurant account (comanda). The account can be tied to a
 * table, a consumption card, both, or neither, and the editor lets staff add products, advances,
 * transfers and cancellations, then finalize payment. init stores the editor input's ContaGourmet
 * in the ContaGourmetViewModel, and addComponents then builds the form by reading that account, so
 * init must run first. The widgets read and write that one account object through
 * DataBindingContext bindings and the tree and table viewers, while the view model handles saving,
 * totals and service calls. After each change the code recomputes totals and rebuilds bindings and
 * viewers so labels and enable states follow the model. Advances entered in this session are also
 * kept in listaNovosAdiantamentos and handed to the view model before saves.
 */
package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.exceptions.NullComponentesPizzaException;
import br.com.velvonor.ecf.aplicacao.exceptions.NullParametroNcmException;
import br.com.velvonor.ecf.aplicacao.exceptions.ParametrosGourmetException;
import br.com.velvonor.ecf.aplicacao.exceptions.PreferenciasInvalidasException;
import br.com.velvonor.ecf.aplicacao.helpers.CaixaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ProdutoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ScreenSizeHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.services.CartaoConsumoService;
import br.com.velvonor.ecf.aplicacao.services.ContaGourmetService;
import br.com.velvonor.ecf.aplicacao.services.MesaService;
import br.com.velvonor.ecf.aplicacao.services.SenhaPainelService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.validators.CnpjValidator;
import br.com.velvonor.ecf.aplicacao.validators.CpfValidator;
import br.com.velvonor.ecf.aplicacao.viewmodel.CartaoConsumoViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.ContaGourmetViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.FormaPagamentoViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.GrupoImpressaoViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.MesaViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.PreferenciaFinanceiraViewModel;
import br.com.velvonor.ecf.dominio.modelo.cartaoConsumo.CartaoConsumo;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.AdicionalItemContaGourmet;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.ContaGourmet;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.FormaPagamentoContaGourmet;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.ItemAgrupadoContaGourmet;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.ItemContaGourmet;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.StatusContaGourmetEnum;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.StatusItemContaGourmetEnum;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.mesa.Mesa;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.IFormaPagamento;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.gourmet.ParametroGourmet;
import br.com.velvonor.ecf.dominio.modelo.preferencia.Preferencia;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.telas.dialogs.FinalizarContaGourmetDialog;
import br.com.velvonor.ecf.telas.dialogs.ImportarContaGourmetDialog;
import br.com.velvonor.ecf.telas.dialogs.MontagemPizzaDialog;
import br.com.velvonor.ecf.telas.dialogs.ObservacaoClienteDialog;
import br.com.velvonor.ecf.telas.dialogs.ObservacaoDialog;
import br.com.velvonor.ecf.telas.dialogs.SolicitacaoSenhaDialog;
import br.com.velvonor.ecf.telas.editingSupport.CustomAbstractEditingSupport;
import br.com.velvonor.ecf.telas.editingSupport.EditarCheckedItemContaGourmet;
import br.com.velvonor.ecf.telas.editingSupport.EditarDescontoItemContaMesa;
import br.com.velvonor.ecf.telas.editingSupport.EditarQuantidadeItemContaGourmet;
import br.com.velvonor.ecf.telas.editingSupport.EditarValorUnitItemContaMesa;
import br.com.velvonor.ecf.telas.editors.editorsInput.ContaGourmetEditorInput;
import br.com.velvonor.ecf.telas.tree.contentProvider.ItemContaGourmetTreeContentProvider;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;
import br.com.velvonor.ecf.telas.widgets.formatter.VelvonorFormattedDateText;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.ISaveablePart2;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;
import org.eclipse.wb.swt.TableViewerColumnSorter;

/**
 * Fills the hooks inherited from VelvonorEditor with the account workflow: salvarRegistro,
 * excluirDesativarRegistro, addComponents, addBotao toolbar buttons and btnSalvar.
 * promptToSaveOnClose answers the workbench with ISaveablePart2 codes.
 */
public class ContaGourmetEditor extends VelvonorEditor {

    /**
     * Replaced on every initDataBinding call. updateDataBind disposes the previous context before
     * replacing it. Other callers of initDataBinding only overwrite the reference, so earlier
     * contexts are not disposed on those paths.
     */
    protected DataBindingContext bindingContext;
    /**
     * Editor id passed to abrirEditor when this class reopens itself for a blank or reloaded
     * account.
     */
    public final static String ID = "br.com.velvonor.ecf.telas.editors.ContaGourmetEditor"; //$NON-NLS-1$
    /**
     * Adapts every widget of the form to the forms look. It is created on the default display, so
     * the editor must be built on the UI thread.
     */
    private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());

    private Logger log = Logger.getLogger(ContaGourmetEditor.class);
    /**
     * Advances added during this editing session, separate from the account's full list of
     * advanced payments. The list is reset each time the form is built. Entries are appended in
     * selecionarFormaPagamento and removed by the Remove menu of the advances table. The list is
     * given to the view model before salvarRegistro and before the save that follows a transfer.
     */
    private List<FormaPagamentoContaGourmet> listaNovosAdiantamentos = Lists.newArrayList();

    // Services
    private SenhaPainelService serviceSenhaPainel = new SenhaPainelService();

    /**
     * Created in the constructor with no account. init sets the account before any widget is
     * built, and most methods reach the account through viewModel.getContaGourmet().
     */
    private ContaGourmetViewModel viewModel;
    private TableViewer tvAdiantamento;
    private Text txtData;
    /**
     * Created only in the table branch of addComponents, which runs when the account has a table
     * or has neither table nor card. It stays null for card-only accounts, so other code either
     * checks for null or relies on the account having a table.
     */
    private Text txtNumero;
    private Text txtCliente;
    private Text txtDataFechamento;
    private Text txtCpf;
    private Text txtGarcom;
    /**
     * Created by sectionCartaoConsumo, which runs for card accounts and for accounts with neither
     * table nor card. It stays null for table-only accounts, which is why setFocus and
     * novaContaGourmet check it before use.
     */
    private Text txtNumeroCartao;
    /**
     * Built only for accounts that have a card and no table. initDataBinding and bindEnabled skip
     * it when it is null or disposed.
     */
    private Text txtMesaReferencia;

    private Text txtObservacoes;
    private Text txtDescricaoProduto;
    private Text txtProdutoEan;
    private Label lblStatus;
    private Label lblValorTotalConta;
    private Label lblTotalDescontos;
    private Label lblTotalPago;
    private Label lblValorSubtotal;
    private Label lblValorPorPessoa;
    private Button btnSelecionarCartao;
    private Button btnSelecionarMesa;
    private Button btnLimparCliente;

    /**
     * Font size, in points, of the bold "Descrição" and "Entrada de dados" section titles.
     */
    private Integer sizeLabelGroup = 9;

    private TableViewer tvAgrupados;
    private MenuItem mntmTransferir;
    private MenuItem mntmCancelar;
    private TabFolder tabFolderProdutos;
    private TreeViewer treeViewerItens;
    private Spinner spinnerNumeroPessoas;
    private MenuItem mntmImprimir;
    private MenuItem mntmInserirAdicional;
    private MenuItem mntmInserirOpcional;
    private MenuItem mntmObservacao;
    private MoneyTextField txtTaxaServico;
    private Button btnLimparTaxaServico;
    private Button btnLimparGarcon;
    private Button btnAdiantamento;
    private Button btnFinalizar;
    private Button btnImprimirContaDeCliente;
    private Table tableAdiantamento;
    private TabFolder tabFolder;
    private Button btnAtualizarTela;
    private Button btnInforCliente;
    private MenuItem mntmEditarPizza;

    /**
     * Only creates the view model. The account arrives later through init, before addComponents
     * reads it.
     */
    public ContaGourmetEditor() {
        viewModel = new ContaGourmetViewModel();
    }

    /**
     * Builds the list of items to print before the save runs, from the account as it is in memory.
     * After a successful save it prints the order receipt, with a panel password when configured,
     * then notifies and closes the editor. When the save status is not OK the editor stays open
     * with its data.
     */
    @Override
    protected void salvarRegistro() {

        // Taken before viewModel.salvarRegistro so the print list comes from the in-memory account
        // state the user just edited.
        List<ItemContaGourmet> produtosAdicionados = GrupoImpressaoViewModel.getItensParaImpressaoPedido(viewModel.getContaGourmet());
        // The view model receives the advances added in this session so the save can treat them as
        // new.
        viewModel.setNovaListaAdiantamentos(listaNovosAdiantamentos);

        // Removo os dados de complementos novos na edição para que não sejam impressos
        if (this.viewModel.getContaGourmet().getId() == null) {
            this.viewModel.getListaNovosAdicionais().clear();
        } else {
            this.viewModel.verificarRemoverItensComplemento();
        }

        // Printing and closing happen only when the save status is OK. Otherwise the view model's
        // own error reporting is the only feedback.
        if (viewModel.salvarRegistro().isOK()) {
            try {

                NotifierHelper.notifyInfo("Aguarde!", "Gerando comprovante.");

                // A password is generated when the panel password is in use and either
                // confirmation is off, or confirmation is on and the user answers yes. For
                // example, utilizar=true and solicitar=false generates one without asking.
                // utilizar=false never generates one.
                if (EmpresaHelper.getParametrosGourmetEmpresaLogada().isUtilizarSenhaPainel()
                        && (!EmpresaHelper.getParametrosGourmetEmpresaLogada().isSolicitarSenhaPainel()
                                || MessageHelper.openConfirm("Deseja gerar senha para este pedido?"))) {
                    // Only the account is passed. Both leading arguments are null, and the
                    // returned number is printed on the receipt.
                    Integer senha = serviceSenhaPainel.gerarSenha(null, null, this.viewModel.getContaGourmet());
                    // The last two arguments are the "Imprimir conta" checkbox state, which tells
                    // the print helper whether to also print the customer bill, and the password.
                    GrupoImpressaoViewModel.imprimirComprovanteGourmet(produtosAdicionados, viewModel.getContaGourmet(),
                            viewModel.getListaNovosAdicionais(), btnImprimirContaDeCliente.getSelection(), senha);
                } else {
                    // Same print as above without a password number.
                    GrupoImpressaoViewModel.imprimirComprovanteGourmet(produtosAdicionados, viewModel.getContaGourmet(),
                            viewModel.getListaNovosAdicionais(), btnImprimirContaDeCliente.getSelection(), null);
                }

            } catch (ParametrosGourmetException e) {
                // A missing gourmet parameter set only stops the printing. The account is already
                // saved, so the success notice and the close below still run.
                log.error(e);
            }

            NotifierHelper.notifySuccess("Salvo com sucesso", "Conta do cliente foi salva com sucesso!"); //$NON-NLS-1$ //$NON-NLS-2$
            // Closing here ends the editing session; promptToSaveOnClose relies on this when the
            // user chooses Yes.
            closeThisEditor();
        }
    }

    /**
     * When the account is dirty the user chooses Yes, No or Cancel. No discards pending entity
     * changes and lets the editor close without saving. When nothing changed, changes are reverted
     * as well and the editor closes without a save.
     */
    @Override
    public int promptToSaveOnClose() {
        if (isDirty()) {
            String questao = "A conta foi alterada. Deseja salvar?";
            int ret = MessageHelper.openQuestionYesNoCancel(questao);

            if (ret == IDialogConstants.YES_ID) {
                // salvarRegistro closes the editor itself on success. This path then returns
                // CANCEL, because ret is not NO_ID.
                salvarRegistro();
            }

            if (ret == IDialogConstants.NO_ID) {
                // revertChanges undoes pending changes held by the shared entity manager, so the
                // discarded edits do not leak into the next save elsewhere.
                EntityManagerHelper.revertChanges();
                return ISaveablePart2.NO;
            } else {
                return ISaveablePart2.CANCEL;
            }

        } else {
            // Reverting also on a clean editor drops any changes that isDirty does not report.
            EntityManagerHelper.revertChanges();
            return ISaveablePart2.NO;
        }
    }

    /**
     * Cancels the whole account. If the preference asks for a password, it must be confirmed
     * first. On success the user is notified and the editor closes.
     */
    @Override
    protected void excluirDesativarRegistro() {

        // verificaSenha returns true straight away when the preference does not require a
        // password.
        if (!verificaSenha()) {
            return;
        }

        // excluirRegistro reports its own failures, so a non-OK status just leaves the editor
        // open.
        if (viewModel.excluirRegistro().isOK()) {
            NotifierHelper.notifySuccess("Cancelada com sucesso", "Conta do cliente foi cancelada com sucesso!");
            closeThisEditor();
        }
    }

    /**
     * Builds the whole form: a left column with status, card or table, account data, notes and
     * advances; a right column with product entry, the item tree, the grouped table and totals. It
     * then creates the toolbar buttons and runs the first binding, refresh and enable pass. The
     * order of the closing calls matters because enable checks read widgets and totals created
     * above.
     */
    @Override
    protected void addComponents(Composite compositeTop) {

        // Starting a new list each time the form is built keeps advances from an earlier build out
        // of the next save.
        this.listaNovosAdiantamentos = Lists.newArrayList();

        // Two columns: left holds account data, right holds products and totals.
        compositeTop.setLayout(new GridLayout(2, false));
        GridData gdCompositeTop = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
        gdCompositeTop.widthHint = 1300;
        gdCompositeTop.heightHint = 600;
        compositeTop.setLayoutData(gdCompositeTop);

        Composite compositeEsquerda = formToolkit.createComposite(compositeTop, SWT.NONE);
        compositeEsquerda.setLayout(new GridLayout(2, false));
        GridData gdCompositeEsquerda = new GridData(SWT.FILL, SWT.FILL, false, true, 1, 1);
        gdCompositeEsquerda.heightHint = 422;
        gdCompositeEsquerda.widthHint = 435;
        compositeEsquerda.setLayoutData(gdCompositeEsquerda);
        formToolkit.paintBordersFor(compositeEsquerda);

        // The status section spans two columns so the card and table sections can sit side by side
        // below it.
        Section sctnStatus = formToolkit.createSection(compositeEsquerda, Section.TITLE_BAR);
        GridData gdSctnStatus = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 2);
        gdSctnStatus.heightHint = 98;
        gdSctnStatus.widthHint = 398;
        sctnStatus.setLayoutData(gdSctnStatus);
        formToolkit.paintBordersFor(sctnStatus);
        sctnStatus.setText("Status"); //$NON-NLS-1$

        Composite compositeStatus = formToolkit.createComposite(sctnStatus, SWT.NONE);
        formToolkit.paintBordersFor(compositeStatus);
        sctnStatus.setClient(compositeStatus);
        // Three columns give two rows: status, "Abertura" and date; then the cancel user or a
        // filler, "Fechamento" and date.
        compositeStatus.setLayout(new GridLayout(3, false));

        lblStatus = new Label(compositeStatus, SWT.NONE);
        lblStatus.setAlignment(SWT.CENTER);
        GridData gdLblStatus = new GridData(SWT.CENTER, SWT.CENTER, true, true, 1, 1);
        gdLblStatus.heightHint = 46;
        gdLblStatus.widthHint = 185;
        lblStatus.setLayoutData(gdLblStatus);
        lblStatus.setFont(SWTResourceManager.getFont("", 10, SWT.BOLD)); //$NON-NLS-1$
        formToolkit.adapt(lblStatus, true, true);

        // The initial text and colour come from the status; later the text is also kept current by
        // the statusAndNumero binding.
        lblStatus.setText(viewModel.getContaGourmet().getStatusAndNumero());
        lblStatus.setForeground(viewModel.getContaGourmet().getStatus().getCor());

        Label lblAbertura = new Label(compositeStatus, SWT.NONE);
        lblAbertura.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblAbertura, true, true);
        lblAbertura.setText("Abertura"); //$NON-NLS-1$

        // Read-only date field. Its text is filled by the data binding with the "dd/MM/yyyy
        // HH:mm:ss" converter.
        txtData = new VelvonorFormattedDateText(compositeStatus, SWT.BORDER,
                VelvonorFormattedDateText.TipoDateFormatterEnum.DATE_TIME_FORMAT).getControl();
        GridData gdTxtData = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        gdTxtData.widthHint = 78;
        txtData.setLayoutData(gdTxtData);
        txtData.setEnabled(false);

        // Cancelled accounts show who cancelled them, in the status colour. An empty name appears
        // when no responsible user is recorded.
        if (viewModel.getContaGourmet().getStatus() == StatusContaGourmetEnum.CANCELADA) {
            Label lblUsuarioCancelou = new Label(compositeStatus, SWT.NONE);
            lblUsuarioCancelou.setAlignment(SWT.CENTER);
            GridData gdlblUsuarioCancelou = new GridData(SWT.CENTER, SWT.CENTER, true, true, 1, 1);
            gdlblUsuarioCancelou.heightHint = 46;
            gdlblUsuarioCancelou.widthHint = 185;
            lblUsuarioCancelou.setLayoutData(gdlblUsuarioCancelou);
            lblUsuarioCancelou.setFont(SWTResourceManager.getFont("", 10, SWT.BOLD)); //$NON-NLS-1$
            formToolkit.adapt(lblUsuarioCancelou, true, true);
            lblUsuarioCancelou
                    .setText("Usuário: " + (viewModel.getContaGourmet().getResponsavelCancelamento() != null
                            ? viewModel.getContaGourmet().getResponsavelCancelamento().getNome() : "")); //$NON-NLS-1$
            lblUsuarioCancelou.setForeground(viewModel.getContaGourmet().getStatus().getCor());
        } else {
            // The filler label takes the first cell of the second row so "Fechamento" and its date
            // stay in the right columns.
            new Label(compositeStatus, SWT.NONE);
        }

        Label lblFechamento = new Label(compositeStatus, SWT.NONE);
        GridData gdLblFechamento = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
        gdLblFechamento.heightHint = 16;
        lblFechamento.setLayoutData(gdLblFechamento);
        formToolkit.adapt(lblFechamento, true, true);
        lblFechamento.setText("Fechamento"); //$NON-NLS-1$

        txtDataFechamento = new VelvonorFormattedDateText(compositeStatus, SWT.BORDER,
                VelvonorFormattedDateText.TipoDateFormatterEnum.DATE_TIME_FORMAT).getControl();
        GridData gdTxtDataFechamento = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        gdTxtDataFechamento.widthHint = 125;
        txtDataFechamento.setLayoutData(gdTxtDataFechamento);
        txtDataFechamento.setEnabled(false);

        // Layout cases: card only gives the card section plus "Mesa referência". Table only gives
        // a table section spanning both columns. Table and card, or neither, give the card section
        // next to a one-column table section.
        if (!isContaMesa() && !isNotCartaoIsNotMesa()) {
            sectionCartaoConsumo(compositeEsquerda);
            Section sctnMesaReferencia = formToolkit.createSection(compositeEsquerda, Section.TITLE_BAR);
            GridData gdSctnMesaRef = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
            gdSctnMesaRef.widthHint = 167;
            sctnMesaReferencia.setLayoutData(gdSctnMesaRef);
            formToolkit.paintBordersFor(sctnMesaReferencia);
            sctnMesaReferencia.setText("Mesa referência"); //$NON-NLS-1$

            Composite compositeMesaReferencia = formToolkit.createComposite(sctnMesaReferencia, SWT.NONE);
            formToolkit.paintBordersFor(compositeMesaReferencia);
            sctnMesaReferencia.setClient(compositeMesaReferencia);
            compositeMesaReferencia.setLayout(new GridLayout(1, false));

            // The "New Text" value is cleared at once; the mesaReferencia binding fills it for
            // card accounts.
            txtMesaReferencia = formToolkit.createText(compositeMesaReferencia, "New Text", SWT.BORDER); //$NON-NLS-1$
            txtMesaReferencia.setText(""); //$NON-NLS-1$
            GridData gdTxtMesaReferencia = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
            gdTxtMesaReferencia.widthHint = 111;
            txtMesaReferencia.setLayoutData(gdTxtMesaReferencia);
        } else {
            if (isContaCartao() || isNotCartaoIsNotMesa()) {
                sectionCartaoConsumo(compositeEsquerda);
            }

            Section sctnMesa = formToolkit.createSection(compositeEsquerda, Section.TITLE_BAR);
            // The table section takes the full width (span 2) only when no card section is beside
            // it.
            GridData gdSctnMesa = new GridData(SWT.FILL, SWT.FILL, true, false,
                    isContaCartao() || isNotCartaoIsNotMesa() ? 1 : 2, 1);
            gdSctnMesa.widthHint = 172;
            sctnMesa.setLayoutData(gdSctnMesa);
            formToolkit.paintBordersFor(sctnMesa);
            sctnMesa.setText("Mesa"); //$NON-NLS-1$

            Composite compositeMesa = formToolkit.createComposite(sctnMesa, SWT.NONE);
            formToolkit.paintBordersFor(compositeMesa);
            sctnMesa.setClient(compositeMesa);
            compositeMesa.setLayout(new GridLayout(3, false));

            Label lblNmero = new Label(compositeMesa, SWT.NONE);
            lblNmero.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
            formToolkit.adapt(lblNmero, true, true);
            lblNmero.setText("Número"); //$NON-NLS-1$

            txtNumero = new Text(compositeMesa, SWT.BORDER);
            txtNumero.setFont(SWTResourceManager.getFont("", 10, SWT.NORMAL)); //$NON-NLS-1$
            // Enter moves focus to the product field. That focus change fires the focusLost
            // listener below, which looks up the typed table number.
            txtNumero.addTraverseListener(e -> {
                if (e.character == SWT.CR) {
                    txtProdutoEan.forceFocus();
                }
            });
            // Leaving the field with any text looks the table up; an empty field is ignored by
            // selecionaMesa.
            txtNumero.addFocusListener(new FocusAdapter() {
                @Override
                public void focusLost(FocusEvent e) {
                    selecionaMesa();
                }
            });
            GridData gdTxtNumero = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
            gdTxtNumero.widthHint = 30;
            txtNumero.setLayoutData(gdTxtNumero);
            txtNumero.setToolTipText("Insira o número da mesa + Enter(↵) para adicionar a mesa a conta");
            formToolkit.adapt(txtNumero, true, true);

            btnSelecionarMesa = new Button(compositeMesa, SWT.NONE);
            btnSelecionarMesa.setText("| F7 "); //$NON-NLS-1$
            btnSelecionarMesa.setImage(ImageEnum.ICONE_BUSCAR.getImage());
            btnSelecionarMesa.setToolTipText("Abre dialog para seleção da mesa");
            btnSelecionarMesa.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    trocarMesa();
                }
            });
            // Initial state only. The later enable binding in bindEnabled sets this button again
            // from notMesaSelecionada when the bindings are built.
            btnSelecionarMesa.setEnabled(viewModel.getContaGourmet().getId() == null
                    && (viewModel.getContaGourmet().getMesa() == null) && isAberta());
            formToolkit.adapt(btnSelecionarMesa, true, true);
        }

        Section sctnDadosDaConta = formToolkit.createSection(compositeEsquerda, Section.TITLE_BAR);
        GridData gdSctnDadosDaConta = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
        gdSctnDadosDaConta.widthHint = 402;
        sctnDadosDaConta.setLayoutData(gdSctnDadosDaConta);
        formToolkit.paintBordersFor(sctnDadosDaConta);
        sctnDadosDaConta.setText("Dados da conta"); //$NON-NLS-1$

        Composite compositeDadosConta = formToolkit.createComposite(sctnDadosDaConta, SWT.NONE);
        formToolkit.paintBordersFor(compositeDadosConta);
        sctnDadosDaConta.setClient(compositeDadosConta);
        // Seven columns: label, client text spanning four, clear button and info button on the
        // first row; the CPF, waiter and print rows reuse the same grid.
        compositeDadosConta.setLayout(new GridLayout(7, false));

        Label lblCliente = new Label(compositeDadosConta, SWT.NONE);
        lblCliente.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblCliente, true, true);
        lblCliente.setText("Cliente"); //$NON-NLS-1$

        txtCliente = new Text(compositeDadosConta, SWT.BORDER);
        GridData gdTxtCliente = new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1);
        gdTxtCliente.widthHint = 311;
        txtCliente.setLayoutData(gdTxtCliente);
        formToolkit.adapt(txtCliente, true, true);

        btnLimparCliente = new Button(compositeDadosConta, SWT.NONE);
        // Removes the linked client and empties both fields, then enables them again for typing a
        // name and CPF by hand. The info button is disabled because there is no client to show
        // notes for.
        btnLimparCliente.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                viewModel.getContaGourmet().setCliente(null);

                txtCliente.setText(""); //$NON-NLS-1$
                txtCpf.setText(""); //$NON-NLS-1$

                txtCliente.setEnabled(true);
                txtCpf.setEnabled(true);
                btnInforCliente.setEnabled(false);
            }
        });
        formToolkit.adapt(btnLimparCliente, true, true);
        btnLimparCliente.setImage(ImageEnum.ICONE_LIMPAR.getImage());

        // Disabled until atualizarCliente links a registered client.
        btnInforCliente = new Button(compositeDadosConta, SWT.NONE);
        formToolkit.adapt(btnInforCliente, true, true);

        btnInforCliente.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                openObservacaoClienteDialog();
            }
        });

        formToolkit.adapt(btnInforCliente, true, true);
        btnInforCliente.setImage(ResourceManager.getPluginImage("funcoes/about.png")); //$NON-NLS-1$
        btnInforCliente.setEnabled(false);
        btnInforCliente.setToolTipText("Mostrar observações do cliente");

        Label lblCpf = new Label(compositeDadosConta, SWT.NONE);
        lblCpf.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblCpf, true, true);
        lblCpf.setText("CPF/CNPJ"); //$NON-NLS-1$

        txtCpf = new Text(compositeDadosConta, SWT.BORDER);
        GridData gdTxtCpf = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        gdTxtCpf.widthHint = 122;
        formToolkit.adapt(txtCpf, true, true);
        txtCpf.setLayoutData(gdTxtCpf);
        // A non-empty CPF/CNPJ is checked when focus leaves. An invalid value only raises a
        // notification; the text stays as typed.
        txtCpf.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                if (!txtCpf.getText().isEmpty()) {
                    validacaoCpfCnpj();
                }
            }

            @Override
            public void focusGained(FocusEvent e) {
                txtCpf.selectAll();
            }
        });

        Label lblVendedor = new Label(compositeDadosConta, SWT.NONE);
        formToolkit.adapt(lblVendedor, true, true);
        lblVendedor.setText("Garçom"); //$NON-NLS-1$

        txtGarcom = new Text(compositeDadosConta, SWT.BORDER);
        GridData gdTxtGarcom = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
        gdTxtGarcom.widthHint = 133;
        txtGarcom.setLayoutData(gdTxtGarcom);
        txtGarcom.setEnabled(false);
        formToolkit.adapt(txtGarcom, true, true);

        // The logged-in user's employee record, when present, becomes the default waiter for the
        // account.
        Funcionario funcionario = UsuarioHelper.getUsuarioLogado().getFuncionario();
        if (funcionario != null) {
            atualizarGarcom(funcionario);
        }

        // Clears only the waiter; the field stays disabled, so a new waiter comes from the F9
        // selection dialog.
        btnLimparGarcon = new Button(compositeDadosConta, SWT.NONE);
        formToolkit.adapt(btnLimparGarcon, true, true);
        btnLimparGarcon.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                viewModel.getContaGourmet().setGarcom(null);
                txtGarcom.setText(""); //$NON-NLS-1$
            }
        });
        btnLimparGarcon.setImage(ImageEnum.ICONE_LIMPAR.getImage());
        // Filler cell that keeps the print checkbox on a new grid row.
        new Label(compositeDadosConta, SWT.NONE);

        // Its state is passed to the receipt printer in salvarRegistro to decide whether the
        // customer bill is also printed.
        btnImprimirContaDeCliente = new Button(compositeDadosConta, SWT.CHECK);
        btnImprimirContaDeCliente.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 5, 1));
        formToolkit.adapt(btnImprimirContaDeCliente, true, true);
        btnImprimirContaDeCliente.setText("Imprimir conta"); //$NON-NLS-1$

        // The default comes from the gourmet parameters. If they are missing, the box stays
        // unchecked and the error is only logged.
        try {
            btnImprimirContaDeCliente
                    .setSelection(EmpresaHelper.getParametrosGourmetEmpresaLogada().isImprimirAutomaticamenteComprovantePedido());
        } catch (ParametrosGourmetException e1) {
            log.error(e1.getMessage());
        }

        GridData gdTxtProdutoEan = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        gdTxtProdutoEan.widthHint = 190;

        // Tab index 0 is "Observações" and index 1 is "Adiantamento". abrirAdiantamentoPagamento
        // switches to index 1 after adding an advance.
        tabFolder = new TabFolder(compositeEsquerda, SWT.NONE);
        tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 2, 1));
        formToolkit.adapt(tabFolder);
        formToolkit.paintBordersFor(tabFolder);

        TabItem tbtmObservaes = new TabItem(tabFolder, SWT.NONE);
        tbtmObservaes.setImage(ResourceManager.getPluginImage("campoAdicional/campo16.png")); //$NON-NLS-1$
        tbtmObservaes.setText("Observações"); //$NON-NLS-1$

        Composite composite = formToolkit.createComposite(tabFolder, SWT.NONE);
        tbtmObservaes.setControl(composite);
        formToolkit.paintBordersFor(composite);
        composite.setLayout(new GridLayout(1, false));

        Section sctnObservaes = formToolkit.createSection(composite, Section.TITLE_BAR);
        sctnObservaes.setText("Observações"); //$NON-NLS-1$
        GridData gdSctnObservaes = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 2);
        gdSctnObservaes.heightHint = 300;
        // Smaller screens get a shorter notes section so the whole form fits; the width is the
        // same in both cases.
        if (isSmallMonitor()) {
            gdSctnObservaes.heightHint = 153;
            gdSctnObservaes.widthHint = 389;
        } else {
            gdSctnObservaes.heightHint = 280;
            gdSctnObservaes.widthHint = 389;
        }
        sctnObservaes.setLayoutData(gdSctnObservaes);

        Composite compositeObservacoes = formToolkit.createComposite(sctnObservaes, SWT.NONE);
        formToolkit.paintBordersFor(compositeObservacoes);
        sctnObservaes.setClient(compositeObservacoes);
        compositeObservacoes.setLayout(new GridLayout(1, false));

        // Multi-line notes field bound to the account's observacao property.
        txtObservacoes = new Text(compositeObservacoes, SWT.BORDER | SWT.WRAP);
        GridData gdTxtObservacoes = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
        gdTxtObservacoes.widthHint = 351;
        gdTxtObservacoes.heightHint = 71;
        txtObservacoes.setLayoutData(gdTxtObservacoes);
        formToolkit.adapt(txtObservacoes, true, true);

        TabItem tbtmAdiantamento = new TabItem(tabFolder, SWT.NONE);
        tbtmAdiantamento.setImage(ResourceManager.getPluginImage("venda/money16.png")); //$NON-NLS-1$
        tbtmAdiantamento.setText("Adiantamento"); //$NON-NLS-1$

        Composite compositeAdiantamentoTV = formToolkit.createComposite(tabFolder, SWT.NONE);
        formToolkit.paintBordersFor(compositeAdiantamentoTV);
        tbtmAdiantamento.setControl(compositeAdiantamentoTV);
        compositeAdiantamentoTV.setLayout(new GridLayout(1, false));

        Section sctnAdiantamento = formToolkit.createSection(compositeAdiantamentoTV, Section.TITLE_BAR);
        GridData gdSctnAdiantamento = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
        gdSctnAdiantamento.heightHint = 300;
        sctnAdiantamento.setLayoutData(gdSctnAdiantamento);
        formToolkit.paintBordersFor(sctnAdiantamento);
        sctnAdiantamento.setText("Adiantamento"); //$NON-NLS-1$
        sctnAdiantamento.setExpanded(true);

        Composite compositeAdiantamento = formToolkit.createComposite(sctnAdiantamento, SWT.NONE);
        formToolkit.paintBordersFor(compositeAdiantamento);
        sctnAdiantamento.setClient(compositeAdiantamento);
        compositeAdiantamento.setLayout(new GridLayout(1, false));

        // Lists the account's advanced payments. Its input is set in initDataBinding from
        // formasPagamentosAdiantados.
        tvAdiantamento = new TableViewer(compositeAdiantamento, SWT.BORDER | SWT.FULL_SELECTION);
        tableAdiantamento = tvAdiantamento.getTable();
        GridData gdTableAdiantamento = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
        gdTableAdiantamento.heightHint = 61;
        gdTableAdiantamento.widthHint = 350;
        tableAdiantamento.setLayoutData(gdTableAdiantamento);
        tableAdiantamento.setHeaderVisible(true);
        tableAdiantamento.setLinesVisible(true);
        tvAdiantamento.setContentProvider(ArrayContentProvider.getInstance());
        formToolkit.paintBordersFor(tableAdiantamento);

        Menu menuItens = new Menu(tableAdiantamento);
        tableAdiantamento.setMenu(menuItens);

        MenuItem mntmCancelarAdiantamento = new MenuItem(menuItens, SWT.NONE);
        // Removes one advance. It does nothing when the account is not open or nothing is
        // selected. It reverses the surcharge that selecionarFormaPagamento added to the account
        // interest, recomputes, and saves the account at once.
        mntmCancelarAdiantamento.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (!isAberta()) {
                    return;
                }
                FormaPagamentoContaGourmet forma = (FormaPagamentoContaGourmet) SelectionHelper
                        .getObject(tvAdiantamento.getSelection());

                if (forma == null) {
                    return;
                }

                // The surcharge is subtracted only when the payment was really in the account's
                // list, so the interest is not reduced twice.
                if (viewModel.getContaGourmet().getFormasPagamentosAdiantados().contains(forma)) {
                    viewModel.getContaGourmet().getFormasPagamentosAdiantados().remove(forma);
                    viewModel.getContaGourmet().setJuros(
                            viewModel.getContaGourmet().getJuros().subtract(forma.getAcrescimo()));
                }

                // Advances saved in earlier sessions are not in this list; the check covers both
                // old and new ones.
                if (listaNovosAdiantamentos.contains(forma)) {
                    listaNovosAdiantamentos.remove(forma);
                }

                // Totals are recomputed before the button check so the advance button reflects the
                // reduced amount.
                atualizarValorConta();
                verificarBotoesAdiantamento();
                tvAdiantamento.refresh();

                // Unlike most edits, removing an advance is saved at once rather than waiting for
                // the editor save.
                if (viewModel.salvarRegistro().isOK()) {
                    NotifierHelper.notifySuccess("Salvo com sucesso", "A comanda foi salva com sucesso"); //$NON-NLS-1$ //$NON-NLS-2$
                }
            }
        });
        mntmCancelarAdiantamento.setText("Remover"); //$NON-NLS-1$
        mntmCancelarAdiantamento.setImage(ImageEnum.ICONE_REMOVER.getImage());

        TableViewerColumn tvcForma = new TableViewerColumn(tvAdiantamento, SWT.NONE);
        // Shows the payment method description of each advance.
        tvcForma.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                FormaPagamentoContaGourmet f = (FormaPagamentoContaGourmet) element;
                return f.getForma().getDescricaoForma();
            }
        });
        TableColumn tbcmForma = tvcForma.getColumn();
        tbcmForma.setWidth(190);
        tbcmForma.setText("Forma"); //$NON-NLS-1$

        TableViewerColumn tvcValor = new TableViewerColumn(tvAdiantamento, SWT.NONE);
        tvcValor.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                FormaPagamentoContaGourmet f = (FormaPagamentoContaGourmet) element;
                // Currency is formatted with the JVM default locale.
                return NumberFormat.getCurrencyInstance().format(f.getValor());
            }
        });
        TableColumn tbcmValor = tvcValor.getColumn();
        tbcmValor.setWidth(190);
        tbcmValor.setText("Valor"); //$NON-NLS-1$

        if (isSmallMonitor()) {
            gdSctnObservaes.heightHint = 153;
            gdSctnObservaes.widthHint = 389;
        } else {
            gdSctnObservaes.heightHint = 280;
            gdSctnObservaes.widthHint = 389;
        }

        // Right column, two cells wide: description and data entry on one row, items and totals
        // spanning both below.
        Composite compositeDireita = formToolkit.createComposite(compositeTop, SWT.NONE);
        GridLayout glCompositeDireita = new GridLayout(2, false);
        glCompositeDireita.marginWidth = 0;
        compositeDireita.setLayout(glCompositeDireita);
        GridData gdComposite = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
        gdComposite.widthHint = 724;
        compositeDireita.setLayoutData(gdComposite);
        formToolkit.paintBordersFor(compositeDireita);

        Section sctnItem = formToolkit.createSection(compositeDireita, Section.TITLE_BAR);
        sctnItem.setFont(SWTResourceManager.getFont("Segoe UI", sizeLabelGroup.intValue(), SWT.BOLD)); //$NON-NLS-1$
        GridData gdGrpItem = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
        gdGrpItem.widthHint = 714;
        sctnItem.setLayoutData(gdGrpItem);
        formToolkit.paintBordersFor(sctnItem);
        sctnItem.setText("Descrição"); //$NON-NLS-1$

        Composite compositeItem = formToolkit.createComposite(sctnItem, SWT.NONE);
        formToolkit.paintBordersFor(compositeItem);
        sctnItem.setClient(compositeItem);
        compositeItem.setLayout(new GridLayout(1, false));

        // Read-only display of the selected item's description with its additions, filled by the
        // tree selection listener.
        txtDescricaoProduto = new Text(compositeItem, SWT.BORDER);
        txtDescricaoProduto.setEditable(false);
        txtDescricaoProduto.setFont(SWTResourceManager.getFont("Tahoma", 15, SWT.BOLD)); //$NON-NLS-1$
        GridData gdTxtDescricaoProduto = new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1);
        gdTxtDescricaoProduto.widthHint = 800;
        txtDescricaoProduto.setLayoutData(gdTxtDescricaoProduto);
        formToolkit.adapt(txtDescricaoProduto, true, true);
        txtDescricaoProduto.setForeground(SWTResourceManager.getColor(0, 0, 153));
        txtDescricaoProduto.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));

        Section sctnEan = formToolkit.createSection(compositeDireita, Section.TITLE_BAR);
        sctnEan.setText("Entrada de dados"); //$NON-NLS-1$
        sctnEan.setFont(SWTResourceManager.getFont("Segoe UI", sizeLabelGroup.intValue(), SWT.BOLD)); //$NON-NLS-1$
        GridData gdGrpEan = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
        gdGrpEan.minimumWidth = 100;
        sctnEan.setLayoutData(gdGrpEan);
        formToolkit.paintBordersFor(sctnEan);

        Composite compositeEan = formToolkit.createComposite(sctnEan, SWT.NONE);
        formToolkit.paintBordersFor(compositeEan);
        sctnEan.setClient(compositeEan);
        compositeEan.setLayout(new GridLayout(2, false));

        // Product entry field; text such as a quantity, "*" or "x", and a code is handed whole to
        // ProdutoHelper.
        txtProdutoEan = new Text(compositeEan, SWT.BORDER);
        txtProdutoEan.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                txtProdutoEan.selectAll();
            }
        });
        txtProdutoEan.setFont(SWTResourceManager.getFont("Tahoma", 15, SWT.NORMAL)); //$NON-NLS-1$
        GridData gdtxtProdutoEan = new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1);
        gdtxtProdutoEan.widthHint = 150;
        txtProdutoEan.setLayoutData(gdtxtProdutoEan);

        txtProdutoEan.setToolTipText(
                "Informe o código interno ou o código de barras. Para venda com quantidade maior que 01, informe a quantidade acrescido de (*) ou (x) acompanhado do código(ex: 2*025)");
        // Enter or Tab adds the typed product; on success the field is cleared by
        // buscarAdicionarProduto. On failure the text stays so it can be corrected, except for the
        // pizza-components case.
        txtProdutoEan.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                // Because && binds tighter than ||, Enter always triggers the add, while Tab
                // triggers it only when the field is not empty.
                if ((e.character == SWT.CR || e.character == SWT.TAB && txtProdutoEan.getText() != null
                        && !txtProdutoEan.getText().isEmpty())) {
                    try {
                        buscarAdicionarProduto();
                        // A new item changes the total, so the advance button may become enabled
                        // again.
                        verificarBotoesAdiantamento();
                    } catch (NullComponentesPizzaException ex) {
                        // A pizza whose components were not chosen is not an error for the user:
                        // it is logged and the field is cleared.
                        log.warn("Produto não foi adicionado: " + ex.getMessage()); //$NON-NLS-1$
                        txtProdutoEan.setText(""); //$NON-NLS-1$
                    } catch (NullParametroNcmException eNcm) {
                        // A product without an NCM parameter shows an error with the stack trace,
                        // and the text is kept.
                        log.error(eNcm);
                        MessageHelper.openErrorStatus(
                                "Não encontrado parâmetro de NCM para o produto", //$NON-NLS-1$
                                eNcm.getMessage(), ExceptionHelper.getStackTrace(eNcm));
                    } catch (Exception e2) {
                        // Any other failure is shown with its stack trace, and the typed text is
                        // kept for correction.
                        log.error(e2);
                        MessageHelper.openErrorStatus(
                                "Ocorreu um erro ao adicionar o produto (ex)", //$NON-NLS-1$
                                e2.getMessage(), ExceptionHelper.getStackTrace(e2));
                    }
                }
            }
        });
        formToolkit.adapt(txtProdutoEan, true, true);
        txtProdutoEan.setForeground(SWTResourceManager.getColor(0, 0, 153));
        txtProdutoEan.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));

        // Reloads the account from the database through atualizaTela, keeping checked items
        // checked.
        btnAtualizarTela = new Button(compositeEan, SWT.NONE);
        formToolkit.adapt(btnAtualizarTela, true, true);
        btnAtualizarTela.setImage(ImageEnum.ICONE_RECARREGAR.getImage());
        btnAtualizarTela.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                atualizaTela();
            }
        });
        // Enabled only for saved accounts, because reloading needs the account id.
        btnAtualizarTela.setEnabled(viewModel.getContaGourmet().getId() != null);
        btnAtualizarTela.setToolTipText("Atualizar as informações (recarrega do servidor as informações)");

        Section sctnProdutos = formToolkit.createSection(compositeDireita, Section.TITLE_BAR);
        GridData gdSctnProdutos = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
        gdSctnProdutos.heightHint = 114;
        gdSctnProdutos.widthHint = 878;
        sctnProdutos.setLayoutData(gdSctnProdutos);
        formToolkit.paintBordersFor(sctnProdutos);
        sctnProdutos.setText("Itens da conta"); //$NON-NLS-1$

        Composite compositeItensConta = formToolkit.createComposite(sctnProdutos, SWT.NONE);
        formToolkit.paintBordersFor(compositeItensConta);
        sctnProdutos.setClient(compositeItensConta);
        compositeItensConta.setLayout(new GridLayout(1, false));

        // Tab index 0 is the item tree and index 1 the grouped table, fixed by the order of the
        // two create calls below. refreshTableViewers and verificarParametrosProduto rely on these
        // indices.
        tabFolderProdutos = new TabFolder(compositeItensConta, SWT.NONE);
        GridData gdTabFolderProdutos = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
        gdTabFolderProdutos.widthHint = 855;
        gdTabFolderProdutos.heightHint = 34;
        tabFolderProdutos.setLayoutData(gdTabFolderProdutos);
        formToolkit.adapt(tabFolderProdutos);
        formToolkit.paintBordersFor(tabFolderProdutos);

        createTabItemProdutos();
        createTabItemAgrupados();

        // Seven columns: four total sections take one cell each, and the per-person section spans
        // three.
        Composite compositeTotalizadores = new Composite(compositeDireita, SWT.NONE);
        compositeTotalizadores.setLayout(new GridLayout(7, false));
        GridData gdCompositeTotalizadores = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
        gdCompositeTotalizadores.widthHint = 716;
        compositeTotalizadores.setLayoutData(gdCompositeTotalizadores);
        formToolkit.adapt(compositeTotalizadores);
        formToolkit.paintBordersFor(compositeTotalizadores);

        Section sctnTotalConta = formToolkit.createSection(compositeTotalizadores, Section.TITLE_BAR);
        sctnTotalConta.setFont(SWTResourceManager.getFont("", 10, SWT.BOLD)); //$NON-NLS-1$
        GridData gdGrpTotal = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
        gdGrpTotal.widthHint = 209;
        sctnTotalConta.setLayoutData(gdGrpTotal);
        formToolkit.paintBordersFor(sctnTotalConta);
        sctnTotalConta.setText("TOTAL DA CONTA"); //$NON-NLS-1$

        Composite compositeTotalizador = formToolkit.createComposite(sctnTotalConta, SWT.NONE);
        formToolkit.paintBordersFor(compositeTotalizador);
        sctnTotalConta.setClient(compositeTotalizador);
        GridLayout glCompositeTotalizador = new GridLayout(2, false);
        glCompositeTotalizador.marginHeight = 0;
        compositeTotalizador.setLayout(glCompositeTotalizador);

        Label lblRsTotalConta = new Label(compositeTotalizador, SWT.NONE);
        lblRsTotalConta.setFont(SWTResourceManager.getFont("Tahoma", 12, SWT.BOLD)); //$NON-NLS-1$
        formToolkit.adapt(lblRsTotalConta, true, true);
        lblRsTotalConta.setText("R$"); //$NON-NLS-1$

        // Filled by the valorTotal binding with a BigDecimal-to-text converter.
        lblValorTotalConta = new Label(compositeTotalizador, SWT.NONE);
        lblValorTotalConta.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        lblValorTotalConta.setFont(SWTResourceManager.getFont("Tahoma", 12, SWT.BOLD)); //$NON-NLS-1$
        formToolkit.adapt(lblValorTotalConta, true, true);

        Section sctnDescontos = formToolkit.createSection(compositeTotalizadores, Section.TITLE_BAR);
        sctnDescontos.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN));
        sctnDescontos.setFont(SWTResourceManager.getFont("", 10, SWT.BOLD)); //$NON-NLS-1$
        GridData gdGrpDescontos = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
        gdGrpDescontos.widthHint = 187;
        sctnDescontos.setLayoutData(gdGrpDescontos);
        formToolkit.paintBordersFor(sctnDescontos);
        sctnDescontos.setText("DESCONTOS"); //$NON-NLS-1$

        Composite compositeDescontos = formToolkit.createComposite(sctnDescontos, SWT.NONE);
        formToolkit.paintBordersFor(compositeDescontos);
        sctnDescontos.setClient(compositeDescontos);
        GridLayout glCompositeDescontos = new GridLayout(2, false);
        glCompositeDescontos.marginHeight = 0;
        compositeDescontos.setLayout(glCompositeDescontos);

        Label lblRsTotalDesconto = new Label(compositeDescontos, SWT.NONE);
        lblRsTotalDesconto.setFont(SWTResourceManager.getFont("Tahoma", 12, SWT.BOLD)); //$NON-NLS-1$
        formToolkit.adapt(lblRsTotalDesconto, true, true);
        lblRsTotalDesconto.setText("R$"); //$NON-NLS-1$

        lblTotalDescontos = new Label(compositeDescontos, SWT.NONE);
        lblTotalDescontos.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        lblTotalDescontos.setFont(SWTResourceManager.getFont("Tahoma", 12, SWT.BOLD)); //$NON-NLS-1$
        formToolkit.adapt(lblTotalDescontos, true, true);
        // Placeholder until the desconto binding sets the real value.
        lblTotalDescontos.setText("0,00"); //$NON-NLS-1$

        Section sctnTotalPago = formToolkit.createSection(compositeTotalizadores, Section.TITLE_BAR);
        sctnTotalPago.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN));
        GridData gdSctnTotalPago = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
        gdSctnTotalPago.widthHint = 163;
        sctnTotalPago.setLayoutData(gdSctnTotalPago);
        sctnTotalPago.setFont(SWTResourceManager.getFont("", 10, SWT.BOLD)); //$NON-NLS-1$
        formToolkit.paintBordersFor(sctnTotalPago);
        sctnTotalPago.setText("TOTAL PAGO"); //$NON-NLS-1$

        Composite compositeTotalPago = formToolkit.createComposite(sctnTotalPago, SWT.NONE);
        formToolkit.paintBordersFor(compositeTotalPago);
        sctnTotalPago.setClient(compositeTotalPago);
        GridLayout glCompositeTotalPago = new GridLayout(2, false);
        glCompositeTotalPago.marginHeight = 0;
        compositeTotalPago.setLayout(glCompositeTotalPago);

        Label lblRsTotalPago = new Label(compositeTotalPago, SWT.NONE);
        lblRsTotalPago.setFont(SWTResourceManager.getFont("Tahoma", 12, SWT.BOLD)); //$NON-NLS-1$
        formToolkit.adapt(lblRsTotalPago, true, true);
        lblRsTotalPago.setText("R$"); //$NON-NLS-1$

        lblTotalPago = new Label(compositeTotalPago, SWT.NONE);
        lblTotalPago.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        lblTotalPago.setFont(SWTResourceManager.getFont("Tahoma", 12, SWT.BOLD)); //$NON-NLS-1$
        formToolkit.adapt(lblTotalPago, true, true);

        Section sctnTotalRestante = formToolkit.createSection(compositeTotalizadores, Section.TITLE_BAR);
        sctnTotalRestante.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_RED));
        GridData gdSctnSubTotal = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
        gdSctnSubTotal.widthHint = 163;
        sctnTotalRestante.setLayoutData(gdSctnSubTotal);
        sctnTotalRestante.setFont(SWTResourceManager.getFont("", 10, SWT.BOLD)); //$NON-NLS-1$
        formToolkit.paintBordersFor(sctnTotalRestante);
        sctnTotalRestante.setText("TOTAL RESTANTE"); //$NON-NLS-1$

        Composite compositeTotalRestante = formToolkit.createComposite(sctnTotalRestante, SWT.NONE);
        formToolkit.paintBordersFor(compositeTotalRestante);
        sctnTotalRestante.setClient(compositeTotalRestante);
        GridLayout glCompositeTotalRestante = new GridLayout(2, false);
        glCompositeTotalRestante.marginHeight = 0;
        compositeTotalRestante.setLayout(glCompositeTotalRestante);

        Label lblRsValorSubtotal = new Label(compositeTotalRestante, SWT.NONE);
        lblRsValorSubtotal.setFont(SWTResourceManager.getFont("Tahoma", 12, SWT.BOLD)); //$NON-NLS-1$
        formToolkit.adapt(lblRsValorSubtotal, true, true);
        lblRsValorSubtotal.setText("R$"); //$NON-NLS-1$

        lblValorSubtotal = new Label(compositeTotalRestante, SWT.NONE);
        lblValorSubtotal.setFont(SWTResourceManager.getFont("Tahoma", 12, SWT.BOLD)); //$NON-NLS-1$
        lblValorSubtotal.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        formToolkit.adapt(lblValorSubtotal, true, true);

        Section sctnTotalPessoas = formToolkit.createSection(compositeTotalizadores, Section.TITLE_BAR);
        GridData gdSctnTotalPessoas = new GridData(SWT.FILL, SWT.FILL, false, false, 3, 1);
        gdSctnTotalPessoas.widthHint = 268;
        sctnTotalPessoas.setLayoutData(gdSctnTotalPessoas);
        sctnTotalPessoas.setFont(SWTResourceManager.getFont("", 10, SWT.BOLD)); //$NON-NLS-1$
        formToolkit.paintBordersFor(sctnTotalPessoas);
        sctnTotalPessoas.setText("TOTAL APROX. POR PESSOA"); //$NON-NLS-1$

        Composite compositeTotalPessoas = formToolkit.createComposite(sctnTotalPessoas, SWT.NONE);
        formToolkit.paintBordersFor(compositeTotalPessoas);
        sctnTotalPessoas.setClient(compositeTotalPessoas);
        GridLayout glCompositeTotalPessoas = new GridLayout(4, false);
        glCompositeTotalPessoas.marginHeight = 0;
        compositeTotalPessoas.setLayout(glCompositeTotalPessoas);

        Label lblNDePessoas = new Label(compositeTotalPessoas, SWT.NONE);
        formToolkit.adapt(lblNDePessoas, true, true);
        lblNDePessoas.setText("Nº de Pessoas"); //$NON-NLS-1$

        // Number of people used to split the remaining total.
        spinnerNumeroPessoas = new Spinner(compositeTotalPessoas, SWT.BORDER);
        spinnerNumeroPessoas.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Reset first, so an empty or zero count leaves "R$ 0,00" on the label.
                lblValorPorPessoa.setText("R$ 0,00"); //$NON-NLS-1$
                if (spinnerNumeroPessoas.getText() == null || spinnerNumeroPessoas.getText().isEmpty()) {
                    return;
                }
                // The spinner text holds only digits, so Long.valueOf parses it.
                Long numero = Long.valueOf(spinnerNumeroPessoas.getText());
                if (numero > 0) {
                    // divide with a rounding mode keeps the scale of the remaining total and
                    // rounds up. For example, 100.00 over 3 people gives 33.34, while 100 with
                    // scale 0 gives 34.
                    BigDecimal totalPessoa = viewModel.getContaGourmet().getValorTotalRestante()
                            .divide(new BigDecimal(numero), BigDecimal.ROUND_CEILING);
                    lblValorPorPessoa
                            .setText(NumberFormat.getCurrencyInstance().format(totalPessoa));
                } else {
                    lblValorPorPessoa.setText("R$ 0,00"); //$NON-NLS-1$
                }
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                lblValorPorPessoa.setText("R$ 0,00"); //$NON-NLS-1$
            }
        });
        formToolkit.adapt(spinnerNumeroPessoas);
        formToolkit.paintBordersFor(spinnerNumeroPessoas);

        lblValorPorPessoa = new Label(compositeTotalPessoas, SWT.NONE);
        lblValorPorPessoa.setFont(SWTResourceManager.getFont("Tahoma", 12, SWT.BOLD)); //$NON-NLS-1$
        GridData gdLblValorPorPessoa = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
        gdLblValorPorPessoa.widthHint = 104;
        lblValorPorPessoa.setLayoutData(gdLblValorPorPessoa);
        formToolkit.adapt(lblValorPorPessoa, true, true);
        lblValorPorPessoa.setText("R$ 0,00"); //$NON-NLS-1$

        Label lblTaxaDeServio = new Label(compositeTotalPessoas, SWT.NONE);
        formToolkit.adapt(lblTaxaDeServio, true, true);
        lblTaxaDeServio.setText("Taxa de serviço"); //$NON-NLS-1$

        // Service fee percentage. The typed value reaches the account through the taxaServico
        // binding before focus leaves.
        txtTaxaServico = new MoneyTextField(compositeTotalPessoas);
        txtTaxaServico.addFocusListener(new FocusListener() {

            @Override
            public void focusLost(FocusEvent e) {

                // Spreads the new fee over the items and recomputes totals. The bindings are then
                // rebuilt so the labels show the new values.
                viewModel.atualizarTaxaServicoItens();
                viewModel.atualizarValoresConta();

                initDataBinding();
                refreshTableViewers();
            }

            @Override
            public void focusGained(FocusEvent e) {
                txtTaxaServico.selectAll();
            }
        });

        txtTaxaServico.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
        formToolkit.adapt(txtTaxaServico, true, true);

        btnLimparTaxaServico = new Button(compositeTotalPessoas, SWT.NONE);
        // Sets the fee to zero and strips it from every item, then recomputes and rebinds in the
        // same order as the focus-lost path.
        btnLimparTaxaServico.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                viewModel.getContaGourmet().setTaxaServico(BigDecimal.ZERO);
                viewModel.removerTaxaServicoItens();
                viewModel.atualizarValoresConta();

                initDataBinding();
                refreshTableViewers();
            }
        });

        formToolkit.adapt(btnLimparTaxaServico, true, true);
        btnLimparTaxaServico.setToolTipText("Remove valor da taxa de serviço");
        btnLimparTaxaServico.setImage(ImageEnum.ICONE_LIMPAR.getImage());

        // An account that already has a table shows its number with the field locked. A table is
        // changed through trocarMesa or abrirSelecaoMesa, not by typing.
        if (viewModel.getContaGourmet().getMesa() != null) {
            txtNumero.setText(viewModel.getContaGourmet().getMesa().getNumero().toString());
            txtNumero.setEnabled(false);
        }

        setImagem(ResourceManager.getPluginImage("contaGourmet/contaMesa32.png")); //$NON-NLS-1$
        setTitulo("Comanda"); //$NON-NLS-1$

        // Finalizing needs a saved account (with an id) that is open or awaiting payment. The last
        // argument of addBotao sets the initial enabled state.
        btnFinalizar = addBotao("Finalizar | F2", new Action() { //$NON-NLS-1$
            @Override
            public void run() {
                finalizarContaGourmet();
            }
        }, "assets/funcoes/check32.png", //$NON-NLS-1$
                viewModel.getContaGourmet().getId() != null && viewModel.getContaGourmet().isContaAguardandoPagamentoOrAberta());

        // Same enable rule as Finalizar. The state is later updated by verificarBotoesAdiantamento
        // as totals change.
        btnAdiantamento = addBotao("Adiantamento", new Action() { //$NON-NLS-1$
            @Override
            public void run() {

                // The notice about when the money movement happens appears only before the first
                // advance of the account.
                if (viewModel.getContaGourmet().getFormasPagamentosAdiantados().isEmpty()) {
                    MessageHelper.openWarning("\n" //$NON-NLS-1$
                            + "A movimentação financeira só será realizada após a finalização da comanda!"); //$NON-NLS-1$
                }
                abrirAdiantamentoPagamento();
            }
        }, "assets/venda/money32.png", //$NON-NLS-1$
                viewModel.getContaGourmet().getId() != null && viewModel.getContaGourmet().isContaAguardandoPagamentoOrAberta());

        // Moves this account into another one, or imports another account into this one, through
        // ImportarContaGourmetDialog.
        addBotao("Transferir comanda | F4", new Action() { //$NON-NLS-1$
            @Override
            public void run() {

                // Stops when the view model reports the card or table as already in use.
                if (!viewModel.validarCartaoMesaEmUso().isOK()) {
                    return;
                }

                ImportarContaGourmetDialog dialog = new ImportarContaGourmetDialog(viewModel);

                if (dialog.open() == Dialog.OK) {

                    // Session advances are handed over so the save below treats them as new.
                    if (listaNovosAdiantamentos != null) {
                        viewModel.setNovaListaAdiantamentos(listaNovosAdiantamentos);
                    }

                    if (viewModel.salvarRegistro().isOK()) {
                        NotifierHelper.notifySuccess("Salvo com sucesso", "A comanda foi salva com sucesso"); //$NON-NLS-1$ //$NON-NLS-2$
                    }

                    // When the account was moved away the editor closes. After an import it
                    // reloads and recomputes to show the merged items.
                    if (!dialog.isImportacao()) {
                        closeThisEditor();
                    } else {
                        atualizaTela();
                        atualizarValorConta();
                    }
                }
            }
        }, "assets/estoque/exchange32.png", isAberta()); //$NON-NLS-1$

        // Prints the consumption check report for saved open or awaiting accounts.
        addBotao("Conferência | F5", new Action() { //$NON-NLS-1$
            @Override
            public void run() {
                viewModel.relatorioConferenciaDeConsumo();
            }
        }, "assets/funcoes/preview32.png", //$NON-NLS-1$
                viewModel.getContaGourmet().getId() != null && viewModel.getContaGourmet().isContaAguardandoPagamentoOrAberta());
        // Opens product search. Unlike Finalizar, it is enabled for new unsaved accounts that are
        // open or awaiting.
        addBotao("Produto | F6", new Action() { //$NON-NLS-1$
            @Override
            public void run() {
                abrirSelecaoProduto();
                verificarBotoesAdiantamento();
            }
        }, "assets/produto/produto32.png", viewModel.getContaGourmet().isContaAguardandoPagamentoOrAberta()); //$NON-NLS-1$

        // The selection dialog also validates the client's portfolio; a null result means
        // cancelled, and the account is left unchanged.
        addBotao("Cliente | F8", new Action() { //$NON-NLS-1$
            @Override
            public void run() {
                ClienteFornecedor clifor = DialogHelper.openClienteSelectionDialogOptimizedValidaCarteiraCliente();
                if (clifor != null) {
                    atualizarCliente(clifor);
                }
            }
        }, "assets/fornecedor/fornecedor32.png", isAberta()); //$NON-NLS-1$

        addBotao("Garçom | F9", new Action() { //$NON-NLS-1$
            @Override
            public void run() {
                Funcionario funcionario = DialogHelper.openFuncionarioSelectionDialog();
                if (funcionario != null) {
                    atualizarGarcom(funcionario);
                }
            }
        }, "assets/funcionario/funcionario32.png", isAberta()); //$NON-NLS-1$

        // Enabled only while the account is open, matching the check inside novaContaGourmet.
        addBotao("Nova comanda | F10", new Action() { //$NON-NLS-1$
            @Override
            public void run() {
                novaContaGourmet();
            }
        }, "assets/contaGourmet/contaMesa32.png", isAberta()); //$NON-NLS-1$

        // Bindings and tree input come first, because the refresh, expand and total steps after
        // them work on the bound data.
        atualizaBind();
        verificarParametrosProduto();
        refreshTableViewers();
        expandTreeViewer();

        // Card accounts start with focus in the card field; setFocus later moves it to the product
        // field.
        if (isContaCartao()) {
            txtNumeroCartao.setFocus();
        }

        atualizarValorConta();
        // Disables save for accounts that are neither open nor awaiting payment.
        isPermitidoSalvar();
        enableAlteracaoMesa();

        // A closed account locks client, CPF and table fields. The table widgets are checked
        // because they exist only when the table section was built.
        if (viewModel.getContaGourmet().getStatus().equals(StatusContaGourmetEnum.FECHADA)) {
            this.txtCliente.setEnabled(false);
            this.txtCpf.setEnabled(false);
            if (this.txtNumero != null && !this.txtNumero.isDisposed()) {
                this.txtNumero.setEnabled(false);
            }
            if (this.btnSelecionarMesa != null && !this.btnSelecionarMesa.isDisposed()) {
                this.btnSelecionarMesa.setEnabled(false);
            }
        }

        // Runs last, after totals are computed, so the advance button reflects the final total.
        verificarBotoesAdiantamento();
    }


    /**
     * Opens the client notes dialog. It does nothing when no registered client is linked, which
     * also matches the info button being disabled.
     */
    protected void openObservacaoClienteDialog() {

        if (this.viewModel.getContaGourmet().getCliente() == null) {
            return;
        }

        ObservacaoClienteDialog dialog = new ObservacaoClienteDialog(this.viewModel.getContaGourmet().getCliente());
        dialog.open();

    }

    /**
     * Builds the consumption card section. A card number is looked up on Enter, Tab or focus loss,
     * or chosen from a dialog, and both paths go through abrirSelecaoCartao.
     */
    private void sectionCartaoConsumo(Composite compositeEsquerda) {
        Section sctnCartaoDeConsumo = formToolkit.createSection(compositeEsquerda, Section.TITLE_BAR);
        GridData gdSctnCartaoDeConsumo = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
        gdSctnCartaoDeConsumo.widthHint = 200;
        sctnCartaoDeConsumo.setLayoutData(gdSctnCartaoDeConsumo);
        formToolkit.paintBordersFor(sctnCartaoDeConsumo);
        sctnCartaoDeConsumo.setText("Cartão de consumo"); //$NON-NLS-1$
        sctnCartaoDeConsumo.setExpanded(true);

        Composite compositeCartaoConsumo = formToolkit.createComposite(sctnCartaoDeConsumo, SWT.NONE);
        formToolkit.paintBordersFor(compositeCartaoConsumo);
        sctnCartaoDeConsumo.setClient(compositeCartaoConsumo);
        compositeCartaoConsumo.setLayout(new GridLayout(3, false));

        Label lblNumerocartao = new Label(compositeCartaoConsumo, SWT.NONE);
        lblNumerocartao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblNumerocartao, true, true);
        lblNumerocartao.setText("Número"); //$NON-NLS-1$

        txtNumeroCartao = new Text(compositeCartaoConsumo, SWT.BORDER);
        txtNumeroCartao.setFont(SWTResourceManager.getFont("", 10, SWT.NORMAL)); //$NON-NLS-1$
        // Enter or Tab triggers the lookup on key release. Leaving the field triggers it again
        // through the focus listener, so one entry can run selecionaCartao more than once.
        txtNumeroCartao.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                if (e.character == SWT.CR || e.character == SWT.TAB) {
                    selecionaCartao();
                }
            }
        });
        txtNumeroCartao.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                selecionaCartao();
            }
        });
        GridData gdTxtNumeroCartao = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
        gdTxtNumeroCartao.widthHint = 107;
        txtNumeroCartao.setLayoutData(gdTxtNumeroCartao);
        txtNumeroCartao.setToolTipText(
                "Insira o número do cartão + Enter(↵) para adicionar o cartão de consumo a conta");
        formToolkit.adapt(txtNumeroCartao, true, true);

        btnSelecionarCartao = new Button(compositeCartaoConsumo, SWT.NONE);
        // A cancelled card dialog returns null and leaves the account unchanged.
        btnSelecionarCartao.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                CartaoConsumo cartaoConsumo = DialogHelper.openCartaoConsumoSelecionDialog();

                if (cartaoConsumo == null) {
                    return;
                }

                abrirSelecaoCartao(cartaoConsumo);
            }
        });
        btnSelecionarCartao.setImage(ImageEnum.ICONE_BUSCAR.getImage());
        btnSelecionarCartao.setToolTipText("Abre dialog para seleção do cartão de consumo");
        formToolkit.adapt(btnSelecionarCartao, true, true);
    }

    /**
     * Only disables save. The button is never re-enabled here, because the account status does not
     * become open again inside this editor.
     */
    private void isPermitidoSalvar() {
        if (!viewModel.getContaGourmet().isContaAguardandoPagamentoOrAberta()) {
            btnSalvar.setEnabled(false);
        }
    }

    /**
     * Builds the item tree tab. Main items (ItemContaGourmet) are parent rows and their
     * additionals and optionals (AdicionalItemContaGourmet) are child rows, provided by
     * ItemContaGourmetTreeContentProvider. It also builds every column and the context menu.
     */
    private void createTabItemProdutos() {
        TabItem tbiProdutos = new TabItem(tabFolderProdutos, SWT.NONE);
        tbiProdutos.setImage(ResourceManager.getPluginImage("produto/produto16.png")); //$NON-NLS-1$
        tbiProdutos.setText("Produtos"); //$NON-NLS-1$

        Composite compositeProdutos = new Composite(tabFolderProdutos, SWT.NONE);
        tbiProdutos.setControl(compositeProdutos);
        formToolkit.paintBordersFor(compositeProdutos);
        compositeProdutos.setLayout(new GridLayout(1, false));

        // MULTI allows selecting several items for cancel, transfer and print;
        // itensSelecionadosTvProdutos keeps only main items.
        treeViewerItens = new TreeViewer(compositeProdutos, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
        Tree treeItens = treeViewerItens.getTree();
        treeItens.setLinesVisible(true);
        treeItens.setHeaderVisible(true);
        GridData gdTreeItens = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
        gdTreeItens.heightHint = 65;
        treeItens.setLayoutData(gdTreeItens);

        // Sets the context menu state from the first selected row. The menu items themselves are
        // created later in this method, but this listener only runs after the tree is shown.
        treeViewerItens.addSelectionChangedListener(event -> {
            Object selection = SelectionHelper.getObject(treeViewerItens.getSelection());
            if (selection == null) {
                return;
            }

            if (selection instanceof ItemContaGourmet) {
                ItemContaGourmet item = (ItemContaGourmet) selection;

                mntmCancelar.setText("Cancelar"); //$NON-NLS-1$
                // Blocked items cannot be cancelled, get additions, or receive notes.
                mntmCancelar.setEnabled(!item.isBloquado());
                mntmInserirAdicional
                        .setEnabled(!item.isBloquado() && ProdutoHelper.isPermiteAdicional(item.getProduto()));
                mntmInserirOpcional
                        .setEnabled(!item.isBloquado() && ProdutoHelper.isPermiteOpcional(item.getProduto()));
                // Pizza editing is offered only for pizzas whose product uses custom assembly.
                mntmEditarPizza.setEnabled(item.isPizza() && item.getProduto().getPizza().isMontagemPersonalizada());
                // Only persisted items (with an id) can be transferred to another account.
                mntmTransferir.setEnabled(!item.isBloquado() && item.getId() != null);
                mntmImprimir.setEnabled(true);
                txtDescricaoProduto.setText(item.getDescricaoComAdicionais().toUpperCase());
                mntmObservacao.setEnabled(!item.isBloquado());
            }
            // On an additional row the cancel entry becomes "remove", following the blocked state
            // of the parent item, and all other actions are disabled.
            if (selection instanceof AdicionalItemContaGourmet) {
                AdicionalItemContaGourmet item = (AdicionalItemContaGourmet) selection;

                mntmCancelar.setEnabled(!item.getItemContaGourmet().isBloquado());
                if (item.isOpcional()) {
                    mntmCancelar.setText("Remover opcional"); //$NON-NLS-1$
                } else {
                    mntmCancelar.setText("Remover adicional"); //$NON-NLS-1$
                }
                mntmInserirAdicional.setEnabled(false);
                mntmInserirOpcional.setEnabled(false);
                mntmEditarPizza.setEnabled(false);
                mntmTransferir.setEnabled(false);
                mntmImprimir.setEnabled(false);
                mntmObservacao.setEnabled(false);
            }
        });

        treeViewerItens.setContentProvider(new ItemContaGourmetTreeContentProvider());
        formToolkit.paintBordersFor(treeItens);

        // Check column that marks items for partial finalization. Checked items are read by
        // getItensContaSelecionados, not from the tree selection.
        TreeViewerColumn trvcChecked = new TreeViewerColumn(treeViewerItens, SWT.CHECK);
        trvcChecked.setEditingSupport(new EditarCheckedItemContaGourmet(treeViewerItens, this));
        trvcChecked.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return ""; //$NON-NLS-1$
            }

            @Override
            public Image getImage(Object element) {
                // Only main items show a checkbox image; child rows get none.
                if (element instanceof ItemContaGourmet) {
                    if (((ItemContaGourmet) element).isChecked()) {
                        return ResourceManager.getPluginImage("funcoes/checkBoxTrue16.png"); //$NON-NLS-1$
                    }
                    return ResourceManager.getPluginImage("funcoes/checkBoxFalse16.png"); //$NON-NLS-1$
                }
                return null;
            }
        });
        TreeColumn trclmnChecked = trvcChecked.getColumn();
        trclmnChecked.setAlignment(SWT.CENTER);
        trclmnChecked.setWidth(45);
        trclmnChecked.setImage(ResourceManager.getPluginImage("funcoes/aboutFlag16.png")); //$NON-NLS-1$

        // Main items show their EAN or internal code; additions show the additional's code.
        TreeViewerColumn trvcCodigo = new TreeViewerColumn(treeViewerItens, SWT.NONE);
        trvcCodigo.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                if (element instanceof ItemContaGourmet) {
                    return ((ItemContaGourmet) element).getProduto().getEanOrCodigoInterno();
                }
                if (element instanceof AdicionalItemContaGourmet) {
                    return ((AdicionalItemContaGourmet) element).getAdicional().getCodigo().toString();
                }
                return ""; //$NON-NLS-1$
            }

            @Override
            public Image getImage(Object element) {
                if (element instanceof ItemContaGourmet) {
                    ItemContaGourmet item = (ItemContaGourmet) element;
                    // The item status supplies the icon here and the row colour in every column.
                    return item.getStatus().getImagem();
                }
                if (element instanceof AdicionalItemContaGourmet) {
                    AdicionalItemContaGourmet adic = (AdicionalItemContaGourmet) element;
                    // An additional being added shows the optional or additional icon; otherwise
                    // the "without" icon marks an ingredient taken out.
                    if (adic.isAdicionando()) {
                        if (adic.isOpcional()) {
                            return ResourceManager.getPluginImage("adicionalProduto/opcionais16.png"); //$NON-NLS-1$
                        }
                        return ResourceManager
                                .getPluginImage("adicionalProduto/adicionalProduto16.png"); //$NON-NLS-1$
                    }
                    return ResourceManager.getPluginImage("adicionalProduto/adicionalSem16.png"); //$NON-NLS-1$
                }
                return null;
            }

            @Override
            public Color getForeground(Object element) {
                if (element instanceof ItemContaGourmet) {
                    return ((ItemContaGourmet) element).getStatus().getCor();
                }
                return null;
            }

            // Every column shows the same tooltip for main items, built by ContaGourmetViewModel.
            @Override
            public String getToolTipText(Object element) {
                if (element instanceof ItemContaGourmet) {
                    return ContaGourmetViewModel.getMensagemToolTipItem((ItemContaGourmet) element);
                }
                return null;
            }
        });

        TreeColumn trclmnCodigo = trvcCodigo.getColumn();
        trclmnCodigo.setWidth(115);
        trclmnCodigo.setText("Código"); //$NON-NLS-1$

        TreeViewerColumn trvcDescricao = new TreeViewerColumn(treeViewerItens, SWT.NONE);
        trvcDescricao.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                if (element instanceof ItemContaGourmet) {
                    return ((ItemContaGourmet) element).getDescricaoProduto();
                }
                if (element instanceof AdicionalItemContaGourmet) {
                    return ((AdicionalItemContaGourmet) element).getAdicional().getDescricao();
                }
                return ""; //$NON-NLS-1$
            }

            @Override
            public Color getForeground(Object element) {
                if (element instanceof ItemContaGourmet) {
                    return ((ItemContaGourmet) element).getStatus().getCor();
                }
                return null;
            }

            @Override
            public String getToolTipText(Object element) {
                if (element instanceof ItemContaGourmet) {
                    return ContaGourmetViewModel.getMensagemToolTipItem((ItemContaGourmet) element);
                }
                return null;
            }
        });

        // Lets the description of a main item be edited in the tree, subject to the rules in
        // canEdit.
        trvcDescricao.setEditingSupport(new CustomAbstractEditingSupport<Object>(treeViewerItens) {

            @Override
            protected void doSetValue(Object element, Object value) {
                // Ignores null values and values equal to the current one, so leaving the cell
                // without a change does not mark anything.
                if (element instanceof ItemContaGourmet && value != null && !doGetValue(element).equals(value)) {

                    // An empty description is refused with a notification and the old one stays.
                    if (value.toString().isEmpty()) {
                        NotifierHelper.notifyErro("Ocorreu um erro",
                                "A descrição do produto não pode ser vazia.");
                        return;
                    }

                    // Descriptions longer than 120 characters are refused the same way.
                    if (value.toString().length() > 120) {
                        NotifierHelper.notifyErro("Ocorreu um erro",
                                "A descrição do produto não pode ser maior que 120 caracteres.");
                        return;
                    }

                    ((ItemContaGourmet) element).setDescricaoProduto((String) value);
                }
            }

            @Override
            protected Object doGetValue(Object element) {
                if (element instanceof ItemContaGourmet) {
                    return ((ItemContaGourmet) element).getDescricaoProduto();
                }
                // Any non-item row is treated as an additional here; the cell shows the
                // additional's own description.
                return ((AdicionalItemContaGourmet) element).getAdicional().getDescricao();
            }

            @Override
            protected boolean canEdit(Object element) {

                // Pizzas, items that are paid, blocked and reversed all at once, and users without
                // the description permission cannot edit.
                if (element instanceof ItemContaGourmet) {
                    ItemContaGourmet item = (ItemContaGourmet) element;

                    if (item.isPizza()
                            || (item.isPago() && item.isBloquado() && item.isEstornado())
                            || (!UsuarioHelper.getPapelUsuarioLogado()
                                    .isPermissaoAlterarDescricaoPontoVenda())) {
                        return false;
                    }
                    return true;
                }

                // For additional rows only the permission is checked; doSetValue applies changes
                // only to main items.
                return UsuarioHelper
                        .getPapelUsuarioLogado()
                        .isPermissaoAlterarDescricaoPontoVenda();
            }
        });

        TreeColumn trclDescricao = trvcDescricao.getColumn();
        trclDescricao.setWidth(260);
        trclDescricao.setText("Descrição"); //$NON-NLS-1$
        trclDescricao.setToolTipText("Descrição do produto");

        // Quantity is edited through EditarQuantidadeItemContaGourmet, which receives this editor
        // to refresh it.
        TreeViewerColumn trvcQuantidade = new TreeViewerColumn(treeViewerItens, SWT.NONE);
        trvcQuantidade.setEditingSupport(new EditarQuantidadeItemContaGourmet(treeViewerItens, this));
        trvcQuantidade.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                if (element instanceof ItemContaGourmet) {
                    ItemContaGourmet item = (ItemContaGourmet) element;
                    if (item.getQuantidade() != null) {
                        // The number of decimals comes from the company preference for quantities.
                        DecimalFormat formatter = FormatterHelper
                                .getDecimalFormat(PreferenciaHelper.getNumeroCasasAposVirgulaQuantidade());
                        return formatter.format(item.getQuantidade()).toString();
                    }
                    return ""; //$NON-NLS-1$
                }
                if (element instanceof AdicionalItemContaGourmet) {
                    AdicionalItemContaGourmet adicional = (AdicionalItemContaGourmet) element;
                    DecimalFormat formatter = FormatterHelper
                            .getDecimalFormat(PreferenciaHelper.getNumeroCasasAposVirgulaQuantidade());
                    if (adicional.getQuantidade() != null) {
                        return formatter.format(adicional.getQuantidade()).toString();
                    }
                    return ""; //$NON-NLS-1$
                }
                return ""; //$NON-NLS-1$
            }

            @Override
            public Color getForeground(Object element) {
                if (element instanceof ItemContaGourmet) {
                    return ((ItemContaGourmet) element).getStatus().getCor();
                }
                return null;
            }

            @Override
            public String getToolTipText(Object element) {
                if (element instanceof ItemContaGourmet) {
                    return ContaGourmetViewModel.getMensagemToolTipItem((ItemContaGourmet) element);
                }
                return ""; //$NON-NLS-1$
            }
        });
        TreeColumn trclmnQuantidade = trvcQuantidade.getColumn();
        trclmnQuantidade.setWidth(48);
        trclmnQuantidade.setText("Qtde"); //$NON-NLS-1$

        TreeViewerColumn trvcUnidade = new TreeViewerColumn(treeViewerItens, SWT.NONE);
        trvcUnidade.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                if (element instanceof ItemContaGourmet) {
                    // Main items show their commercial unit; additions always show "UN".
                    return ((ItemContaGourmet) element).getProduto().getUnidadeMedidaComercial().getSigla();
                }
                if (element instanceof AdicionalItemContaGourmet) {
                    return "UN"; //$NON-NLS-1$
                }
                return ""; //$NON-NLS-1$
            }

            @Override
            public Color getForeground(Object element) {
                if (element instanceof ItemContaGourmet) {
                    return ((ItemContaGourmet) element).getStatus().getCor();
                }
                return null;
            }

            @Override
            public String getToolTipText(Object element) {
                if (element instanceof ItemContaGourmet) {
                    return ContaGourmetViewModel.getMensagemToolTipItem((ItemContaGourmet) element);
                }
                return null;
            }
        });
        TreeColumn trclmnUnidade = trvcUnidade.getColumn();
        trclmnUnidade.setWidth(60);
        trclmnUnidade.setText("Unidade"); //$NON-NLS-1$

        TreeViewerColumn trvcValorUnitario = new TreeViewerColumn(treeViewerItens, SWT.NONE);
        // Unit price editing receives the view model as well as the editor so totals can be
        // recomputed.
        trvcValorUnitario.setEditingSupport(new EditarValorUnitItemContaMesa(treeViewerItens, this, viewModel));
        trvcValorUnitario.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                if (element instanceof ItemContaGourmet) {
                    DecimalFormat formatter = FormatterHelper
                            .getDecimalFormat(PreferenciaHelper.getNumeroCasasAposVirgulaValorUnitario());
                    return formatter.format(((ItemContaGourmet) element).getValorItem());
                }
                if (element instanceof AdicionalItemContaGourmet) {
                    AdicionalItemContaGourmet item = (AdicionalItemContaGourmet) element;
                    DecimalFormat formatter = FormatterHelper
                            .getDecimalFormat(PreferenciaHelper.getNumeroCasasAposVirgulaValorUnitario());
                    // Additionals flagged as without value show a currency-formatted zero; others
                    // use the unit-price decimal format.
                    if (item.getAdicional().isSemValor()) {
                        return NumberFormat.getCurrencyInstance().format(BigDecimal.ZERO);
                    }
                    return formatter.format(((AdicionalItemContaGourmet) element).getValor());
                }
                return ""; //$NON-NLS-1$
            }

            @Override
            public Color getForeground(Object element) {
                if (element instanceof ItemContaGourmet) {
                    return ((ItemContaGourmet) element).getStatus().getCor();
                }
                return null;
            }

            @Override
            public String getToolTipText(Object element) {
                if (element instanceof ItemContaGourmet) {
                    return ContaGourmetViewModel.getMensagemToolTipItem((ItemContaGourmet) element);
                }
                return null;
            }
        });
        TreeColumn trclmnValorUnitrio = trvcValorUnitario.getColumn();
        trclmnValorUnitrio.setWidth(75);
        trclmnValorUnitrio.setText("Valor unit."); //$NON-NLS-1$

        TreeViewerColumn trvcDesconto = new TreeViewerColumn(treeViewerItens, SWT.NONE);
        // Discount editing gets the same editor and view model pair as the unit-price column.
        trvcDesconto.setEditingSupport(new EditarDescontoItemContaMesa(treeViewerItens, this, viewModel));
        trvcDesconto.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                if (element instanceof ItemContaGourmet) {
                    ItemContaGourmet item = (ItemContaGourmet) element;
                    return NumberFormat.getCurrencyInstance().format(item.getDesconto());
                }
                return ""; //$NON-NLS-1$
            }

            @Override
            public Color getForeground(Object element) {
                if (element instanceof ItemContaGourmet) {
                    return ((ItemContaGourmet) element).getStatus().getCor();
                }
                return null;
            }

            @Override
            public String getToolTipText(Object element) {
                if (element instanceof ItemContaGourmet) {
                    return ContaGourmetViewModel.getMensagemToolTipItem((ItemContaGourmet) element);
                }
                return null;
            }
        });

        TreeColumn trclmnDesconto = trvcDesconto.getColumn();
        trclmnDesconto.setWidth(70);
        trclmnDesconto.setText("Desconto"); //$NON-NLS-1$

        TreeViewerColumn trvcAcrescimo = new TreeViewerColumn(treeViewerItens, SWT.NONE);
        trvcAcrescimo.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                if (element instanceof ItemContaGourmet) {
                    ItemContaGourmet item = (ItemContaGourmet) element;
                    // Shows the item surcharge plus its interest as one amount. For example, 1.00
                    // surcharge and 0.50 interest show as 1.50 in currency.
                    return NumberFormat.getCurrencyInstance().format(item.getAcrescimo().add((item.getJuros())));
                }
                return ""; //$NON-NLS-1$
            }

            @Override
            public Color getForeground(Object element) {
                if (element instanceof ItemContaGourmet) {
                    return ((ItemContaGourmet) element).getStatus().getCor();
                }
                return null;
            }

            @Override
            public String getToolTipText(Object element) {
                if (element instanceof ItemContaGourmet) {
                    return ContaGourmetViewModel.getMensagemToolTipItem((ItemContaGourmet) element);
                }
                return null;
            }
        });

        TreeColumn trclmnAcrescimo = trvcAcrescimo.getColumn();
        trclmnAcrescimo.setWidth(70);
        trclmnAcrescimo.setText("Acréscimo"); //$NON-NLS-1$

        TreeViewerColumn trvcValorTotal = new TreeViewerColumn(treeViewerItens, SWT.NONE);
        trvcValorTotal.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                if (element instanceof ItemContaGourmet) {
                    ItemContaGourmet item = (ItemContaGourmet) element;
                    // A null total shows an empty cell instead of failing in the formatter.
                    return item.getValorTotal() != null
                            ? NumberFormat.getCurrencyInstance().format(item.getValorTotal()) : ""; //$NON-NLS-1$
                }
                return ""; //$NON-NLS-1$
            }

            @Override
            public Color getForeground(Object element) {
                if (element instanceof ItemContaGourmet) {
                    return ((ItemContaGourmet) element).getStatus().getCor();
                }
                return null;
            }

            @Override
            public String getToolTipText(Object element) {
                if (element instanceof ItemContaGourmet) {
                    return ContaGourmetViewModel.getMensagemToolTipItem((ItemContaGourmet) element);
                }
                return null;
            }
        });

        TreeColumn trclmnValorTotal = trvcValorTotal.getColumn();
        trclmnValorTotal.setWidth(100);
        trclmnValorTotal.setText("Valor total"); //$NON-NLS-1$

        TreeViewerColumn trvcStatus = new TreeViewerColumn(treeViewerItens, SWT.NONE);
        trvcStatus.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                if (element instanceof ItemContaGourmet) {
                    ItemContaGourmet item = (ItemContaGourmet) element;
                    return item.getStatus().getDescricao();
                }
                return ""; //$NON-NLS-1$
            }

            @Override
            public Color getForeground(Object element) {
                if (element instanceof ItemContaGourmet) {
                    return ((ItemContaGourmet) element).getStatus().getCor();
                }
                return null;
            }

            @Override
            public String getToolTipText(Object element) {
                if (element instanceof ItemContaGourmet) {
                    return ContaGourmetViewModel.getMensagemToolTipItem((ItemContaGourmet) element);
                }
                return null;
            }
        });

        TreeColumn trclmnStatus = trvcStatus.getColumn();
        trclmnStatus.setWidth(85);
        trclmnStatus.setText("Status"); //$NON-NLS-1$

        TreeViewerColumn trvcTransferencia = new TreeViewerColumn(treeViewerItens, SWT.NONE);
        trvcTransferencia.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                if (element instanceof ItemContaGourmet) {
                    ItemContaGourmet item = (ItemContaGourmet) element;
                    // For items with status TRANSFERIDO, shows the source account's table number,
                    // or its card number when it has no table.
                    if (item.getStatus().equals(StatusItemContaGourmetEnum.TRANSFERIDO)) {
                        if (item.getContaGourmetTransferencia().getMesa() != null) {
                            return "Transf. da Mesa " + item.getContaGourmetTransferencia().getMesa().getNumero(); //$NON-NLS-1$
                        } else if (item.getContaGourmetTransferencia().getCartaoConsumo() != null) {
                            return "Transf. do Cartão " //$NON-NLS-1$
                                    + item.getContaGourmetTransferencia().getCartaoConsumo().getNumero();
                        }
                    }
                }
                return ""; //$NON-NLS-1$
            }

            @Override
            public Color getForeground(Object element) {
                if (element instanceof ItemContaGourmet) {
                    return ((ItemContaGourmet) element).getStatus().getCor();
                }
                return null;
            }

            @Override
            public String getToolTipText(Object element) {
                if (element instanceof ItemContaGourmet) {
                    return ContaGourmetViewModel.getMensagemToolTipItem((ItemContaGourmet) element);
                }
                return null;
            }
        });

        TreeColumn trclmnTransferencia = trvcTransferencia.getColumn();
        trclmnTransferencia.setWidth(87);
        trclmnTransferencia.setText("Transferência"); //$NON-NLS-1$

        // Context menu whose entries are enabled or disabled by the selection listener above.
        Menu menuItens = new Menu(treeItens);
        treeItens.setMenu(menuItens);

        mntmCancelar = new MenuItem(menuItens, SWT.NONE);
        // Cancels selected main items, after the password check, or removes a selected additional.
        // Then it refreshes, recomputes and rebinds.
        mntmCancelar.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                IStructuredSelection selection = (IStructuredSelection) treeViewerItens.getSelection();
                Object select = selection.getFirstElement();

                // Only the first selected element decides which action runs, even with several
                // rows selected.
                if (select instanceof ItemContaGourmet) {

                    if (!verificaSenha()) {
                        return;
                    }

                    // cancelarItensSelecionados acts on every selected main item plus the other
                    // items of their kits, not only the first element.
                    cancelarItensSelecionados();
                    // Discounts on the remaining products are recalculated from the first selected
                    // item.
                    ProdutoHelper.atualizarDescontos((ItemContaGourmet) select,
                            viewModel.getContaGourmet().getProdutos());
                }

                if (select instanceof AdicionalItemContaGourmet) {
                    removerAdicionalProduto();
                }

                // Runs in both cases, so totals and labels follow the cancel or removal.
                refreshTableViewers();
                atualizarValorConta();
                initDataBinding();
            }
        });
        mntmCancelar.setText("Cancelar"); //$NON-NLS-1$
        mntmCancelar.setImage(ImageEnum.ICONE_REMOVER.getImage());

        mntmInserirAdicional = new MenuItem(menuItens, SWT.NONE);
        // Adds additionals to the first selected item; the false flag means the dialog does not
        // focus optionals.
        mntmInserirAdicional.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                IStructuredSelection selection = (IStructuredSelection) treeViewerItens.getSelection();
                Object select = selection.getFirstElement();

                if (select instanceof ItemContaGourmet) {
                    inserirAdicionalNoItemSelecionado((ItemContaGourmet) select, false);
                }
            }
        });

        mntmInserirAdicional.setImage(ResourceManager.getPluginImage("adicionalProduto/adicionalProduto16.png")); //$NON-NLS-1$
        mntmInserirAdicional.setText("Adicional"); //$NON-NLS-1$

        mntmInserirOpcional = new MenuItem(menuItens, SWT.NONE);
        // Same as Adicional, but true asks the dialog to focus optionals.
        mntmInserirOpcional.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                IStructuredSelection selection = (IStructuredSelection) treeViewerItens.getSelection();
                Object select = selection.getFirstElement();

                if (select instanceof ItemContaGourmet) {
                    inserirAdicionalNoItemSelecionado((ItemContaGourmet) select, true);
                }
            }
        });

        mntmInserirOpcional
                .setImage(ResourceManager.getPluginImage("adicionalProduto/opcionais16.png")); //$NON-NLS-1$
        mntmInserirOpcional.setText("Opcional"); //$NON-NLS-1$

        mntmEditarPizza = new MenuItem(menuItens, SWT.NONE);
        // After a confirmed custom pizza assembly, the description is rebuilt from the components
        // and the unit price is set to the pizza total. Then totals, bindings and the tree are
        // refreshed.
        mntmEditarPizza.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                IStructuredSelection selection = (IStructuredSelection) treeViewerItens.getSelection();
                Object select = selection.getFirstElement();

                if (select instanceof ItemContaGourmet) {
                    ItemContaGourmet item = (ItemContaGourmet) select;
                    MontagemPizzaDialog dialogMontagem = new MontagemPizzaDialog(item);

                    if (dialogMontagem.open() == Dialog.OK) {
                        item.setDescricaoProduto(item.getDescricaoComponentesPizza());
                        item.setValorItem(item.getValorTotalPizza());
                        viewModel.atualizarValoresConta();
                        atualizaBind();
                        refreshTableViewers();
                    }
                }
            }
        });

        mntmEditarPizza.setImage(ResourceManager.getPluginImage("pizza/pizza16.png")); //$NON-NLS-1$
        mntmEditarPizza.setText("Editar pizza"); //$NON-NLS-1$


        // Transfers the selected items to another table or card account.
        mntmTransferir = new MenuItem(menuItens, SWT.NONE);
        mntmTransferir.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                transferirItensSelecionados();
            }
        });
        mntmTransferir.setImage(ResourceManager.getPluginImage("estoque/exchange16.png")); //$NON-NLS-1$
        mntmTransferir.setText("Transferir"); //$NON-NLS-1$

        mntmImprimir = new MenuItem(menuItens, SWT.NONE);
        mntmImprimir.setImage(ImageEnum.ICONE_IMPRESSORA.getImage());
        // Reprints the selected main items. true requests the customer bill print, and no password
        // is passed.
        mntmImprimir.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                GrupoImpressaoViewModel.imprimirComprovanteGourmet(itensSelecionadosTvProdutos(),
                        viewModel.getContaGourmet(), null, true, null);
            }
        });
        mntmImprimir.setText("Imprimir"); //$NON-NLS-1$

        mntmObservacao = new MenuItem(menuItens, SWT.NONE);
        mntmObservacao.setImage(ImageEnum.ICONE_RELATORIO.getImage());
        // Edits the notes of the selected item. A blank result is stored as null instead of an
        // empty string.
        mntmObservacao.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                Object selecao = SelectionHelper.getObject(treeViewerItens.getSelection());

                if (selecao instanceof ItemContaGourmet) {
                    ItemContaGourmet item = (ItemContaGourmet) selecao;
                    ObservacaoDialog dialog;

                    // A new dialog starts from an empty string when the item has no notes yet.
                    if (StringUtils.isEmpty(item.getObservacao())) {
                        dialog = new ObservacaoDialog("", true); //$NON-NLS-1$
                    } else {
                        dialog = new ObservacaoDialog(item.getObservacao(), true);
                    }

                    if (dialog.open() == Dialog.OK) {
                        item.setObservacao(
                                StringUtils.isEmpty(dialog.getObservacao()) ? null : dialog.getObservacao());
                    }
                }
            }
        });
        mntmObservacao.setText("Observações"); //$NON-NLS-1$
    }

    /**
     * Builds the grouped tab: one row per product with total quantity, unit value, discount and
     * total. Its input is the view model's itensAgrupados, set in initDataBinding.
     */
    private void createTabItemAgrupados() {
        TabItem tbiAgrupados = new TabItem(tabFolderProdutos, SWT.NONE);
        tbiAgrupados.setToolTipText("Lista de todos os produtos agrupados (mostra o produto e quantidade total)"); //$NON-NLS-1$
        tbiAgrupados.setImage(ResourceManager.getPluginImage("parametroProduto/param16.png")); //$NON-NLS-1$
        tbiAgrupados.setText("Agrupados"); //$NON-NLS-1$

        Composite compositeAgrupados = new Composite(tabFolderProdutos, SWT.NONE);
        tbiAgrupados.setControl(compositeAgrupados);
        compositeAgrupados.setLayout(new GridLayout(1, false));
        formToolkit.paintBordersFor(compositeAgrupados);

        tvAgrupados = new TableViewer(compositeAgrupados, SWT.BORDER | SWT.FULL_SELECTION);
        tvAgrupados.setContentProvider(ArrayContentProvider.getInstance());

        Table tableAgrupados = tvAgrupados.getTable();
        // Refreshes whenever the table gets focus so the groups follow item changes made in the
        // tree tab.
        tableAgrupados.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                tvAgrupados.refresh();
            }
        });

        tableAgrupados.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        tableAgrupados.setLinesVisible(true);
        tableAgrupados.setHeaderVisible(true);
        formToolkit.paintBordersFor(tableAgrupados);

        TableViewerColumn tvcCodigoAgrup = new TableViewerColumn(tvAgrupados, SWT.NONE);

        // The sorter attaches itself to the column when constructed; the variable is never read.
        @SuppressWarnings("unused")
        TableViewerColumnSorter tableViewerColumnSorterCodigoAgrup = new TableViewerColumnSorter(tvcCodigoAgrup) {
            @Override
            protected Object getValue(Object o) {
                return ((ItemAgrupadoContaGourmet) o).getProduto().getEanOrCodigoInterno();
            }
        };
        tvcCodigoAgrup.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return ((ItemAgrupadoContaGourmet) element).getProduto().getEanOrCodigoInterno();
            }
        });

        TableColumn tblclmnCodigoAgrup = tvcCodigoAgrup.getColumn();
        tblclmnCodigoAgrup.setWidth(100);
        tblclmnCodigoAgrup.setText("Código"); //$NON-NLS-1$

        TableViewerColumn tvcDescricaoAgrup = new TableViewerColumn(tvAgrupados, SWT.NONE);
        @SuppressWarnings("unused")
        TableViewerColumnSorter tableViewerColumnSorterDescricaoAgrup = new TableViewerColumnSorter(
                tvcDescricaoAgrup) {
            @Override
            protected Object getValue(Object o) {
                return ((ItemAgrupadoContaGourmet) o).getProduto().getDescricao();
            }
        };
        tvcDescricaoAgrup.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return ((ItemAgrupadoContaGourmet) element).getProduto().getDescricao();
            }
        });
        TableColumn tableColumnDescricaoAgrup = tvcDescricaoAgrup.getColumn();
        tableColumnDescricaoAgrup.setWidth(260);
        tableColumnDescricaoAgrup.setText("Descrição"); //$NON-NLS-1$

        TableViewerColumn tvcQuantidadeAgrup = new TableViewerColumn(tvAgrupados, SWT.NONE);
        @SuppressWarnings("unused")
        TableViewerColumnSorter tableViewerColumnSorterQuantidadeAgrup = new TableViewerColumnSorter(
                tvcQuantidadeAgrup) {
            @Override
            protected Object getValue(Object o) {
                return ((ItemAgrupadoContaGourmet) o).getQuantidade();
            }
        };
        tvcQuantidadeAgrup.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                // A null quantity shows an empty cell.
                return ((ItemAgrupadoContaGourmet) element).getQuantidade() != null
                        ? ((ItemAgrupadoContaGourmet) element).getQuantidade().toString() : ""; //$NON-NLS-1$
            }
        });
        TableColumn tableColumnQuantidadeAgrup = tvcQuantidadeAgrup.getColumn();
        tableColumnQuantidadeAgrup.setWidth(100);
        tableColumnQuantidadeAgrup.setText("Quantidade"); //$NON-NLS-1$

        TableViewerColumn tvcVlrUnitarioAgrup = new TableViewerColumn(tvAgrupados, SWT.NONE);
        @SuppressWarnings("unused")
        TableViewerColumnSorter tableViewerColumnSorterVlrUnitarioAgrup = new TableViewerColumnSorter(
                tvcVlrUnitarioAgrup) {
            @Override
            protected Object getValue(Object o) {
                return ((ItemAgrupadoContaGourmet) o).getValorItem();
            }
        };
        tvcVlrUnitarioAgrup.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return NumberFormat.getCurrencyInstance()
                        .format(((ItemAgrupadoContaGourmet) element).getValorItem());
            }
        });
        TableColumn tableColumnVlrUnitarioAgrup = tvcVlrUnitarioAgrup.getColumn();
        tableColumnVlrUnitarioAgrup.setWidth(122);
        tableColumnVlrUnitarioAgrup.setText("Valor unitário"); //$NON-NLS-1$

        TableViewerColumn tvcDescontoAgrup = new TableViewerColumn(tvAgrupados, SWT.NONE);
        tvcDescontoAgrup.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                ItemAgrupadoContaGourmet item = (ItemAgrupadoContaGourmet) element;
                return NumberFormat.getCurrencyInstance().format(item.getDesconto());
            }
        });

        TableColumn tableColumnDescontoAgrup = tvcDescontoAgrup.getColumn();
        tableColumnDescontoAgrup.setWidth(70);
        tableColumnDescontoAgrup.setText("Desconto"); //$NON-NLS-1$

        TableViewerColumn tvcVlrTotalAgrup = new TableViewerColumn(tvAgrupados, SWT.NONE);
        tvcVlrTotalAgrup.setLabelProvider(new ColumnLabelProvider() {

            @Override
            public String getText(Object element) {
                ItemAgrupadoContaGourmet item = (ItemAgrupadoContaGourmet) element;
                return (item.getValorTotal() != null
                        ? NumberFormat.getCurrencyInstance().format(item.getValorTotal()) : ""); //$NON-NLS-1$
            }
        });
        TableColumn tableColumnVlrTotalAgrup = tvcVlrTotalAgrup.getColumn();
        tableColumnVlrTotalAgrup.setWidth(110);
        tableColumnVlrTotalAgrup.setText("Valor total"); //$NON-NLS-1$
    }

    private void verificarParametrosProduto() {
        // Seleciona a aba de produtos agrupados conforme os parâmetros do gourmet

        try {
            ParametroGourmet parametroGourmet = EmpresaHelper.getParametrosGourmetEmpresaLogada();

            if (parametroGourmet.isVisualizacaoProdutosAgrupado()) {
                tabFolderProdutos.setSelection(1);
            }
        } catch (ParametrosGourmetException e) {
            // Missing gourmet parameters are logged and shown. The tree tab then stays selected.
            log.error("Não existe parâmetros do gourmet para empresa", e); //$NON-NLS-1$
            MessageHelper.openErrorStatus("Não encontrado os parâmetros do gourmet", e.getMessage()); //$NON-NLS-1$
        }
    }

    /**
     * Refreshes whichever item view is visible. On the tree tab, a selected expandable row is
     * expanded; otherwise the tree is collapsed and fully expanded again, so new child rows appear
     * open. Disposed widgets end it early, because listeners can call it while the editor is
     * closing.
     */
    public void refreshTableViewers() {
        if (treeViewerItens.getTree().isDisposed() || tvAgrupados.getTable().isDisposed()) {
            return;
        }

        if (tabFolderProdutos.getSelectionIndex() == 0) {
            // Expanding only the selected parent keeps the user's position after adding
            // additionals to it.
            if (treeViewerItens.isExpandable(SelectionHelper.getObject(treeViewerItens.getSelection()))) {
                treeViewerItens.setExpandedState(SelectionHelper.getObject(treeViewerItens.getSelection()), true);
                treeViewerItens.refresh();
            } else {
                treeViewerItens.collapseAll();
                treeViewerItens.expandAll();
            }
            treeViewerItens.refresh();
        }

        // The grouped table is refreshed only while its tab is visible; its focus listener covers
        // the other case.
        if (tabFolderProdutos.getSelectionIndex() == 1) {
            tvAgrupados.refresh();
        }

        // The tree is refreshed once more in every case, so label changes show even when the
        // grouped tab is on top.
        treeViewerItens.refresh();
    }

    /**
     * Called once at the end of addComponents so child rows start expanded.
     */
    private void expandTreeViewer() {

        if (treeViewerItens.getTree().isDisposed()) {
            return;
        }

        treeViewerItens.expandAll();
    }

    /**
     * Only main items are returned; extra rows in the selection are left out.
     */
    private List<ItemContaGourmet> itensSelecionadosTvProdutos() {
        List<ItemContaGourmet> itens = Lists.newArrayList();
        for (Object selecionado : ((IStructuredSelection) treeViewerItens.getSelection()).toList()) {
            if (selecionado instanceof ItemContaGourmet) {
                itens.add((ItemContaGourmet) selecionado);
            }
        }
        return itens;
    }

    /**
     * Cancels the selected main items together with every other item from the same kits. It then
     * reloads views, prints a reversal report, and replaces the editor with a blank account when
     * the account ended closed or cancelled.
     */
    private void cancelarItensSelecionados() {

        // Copied into a new list so the kit items added below do not change the result of the
        // selection helper.
        List<ItemContaGourmet> itensSelecionadosTvProdutos = Lists
                .newArrayList(itensSelecionadosTvProdutos());
        List<Produto> kitsSelecionado = Lists.newArrayList();

        for (ItemContaGourmet itemDelivery : itensSelecionadosTvProdutos) {
            if (itemDelivery.getKitProduto() != null) {
                kitsSelecionado.add(itemDelivery.getKitProduto());
            }
        }

        // Inclui os demais itens dos kits selecionados
        for (Produto kitProduto : kitsSelecionado) {
            // Example: selecting one item of a three-product kit adds the other two items from the
            // account, and the contains check keeps each item in the list once.
            for (ItemContaGourmet item : viewModel.getContaGourmet().getProdutos()) {
                if (kitProduto.equals(item.getKitProduto()) && !itensSelecionadosTvProdutos.contains(item)) {
                    itensSelecionadosTvProdutos.add(item);
                }
            }
        }

        // A failed cancel from the view model stops here, with no report and no refresh.
        if (!viewModel.cancelarItensSelecionados(itensSelecionadosTvProdutos).isOK()) {
            return;
        }

        refreshTableViewers();
        atualizaBind();
        // The reversal report is printed only after a successful cancel.
        viewModel.relatorioConferenciaDeEstorno();

        // Cancelling the last items can close or cancel the account; then a fresh editor with a
        // new empty account replaces this one.
        if (viewModel.getContaGourmet().getStatus().equals(StatusContaGourmetEnum.FECHADA)
                || viewModel.getContaGourmet().getStatus().equals(StatusContaGourmetEnum.CANCELADA)) {
            closeThisEditor();
            abrirEditor(new ContaGourmetEditorInput(new ContaGourmet()), ContaGourmetEditor.ID);
        }
    }


    /**
     * Reached only after the menu handler has checked that the first selected element is an
     * additional, so the cast holds. A null selection does nothing.
     */
    private void removerAdicionalProduto() {
        AdicionalItemContaGourmet adicional = (AdicionalItemContaGourmet) SelectionHelper
                .getObject(treeViewerItens.getSelection());
        if (adicional == null) {
            return;
        }

        viewModel.removerAdicionalItem(adicional);
        atualizaBind();
        refreshTableViewers();
    }

    /**
     * Opens the view model's additional search for the item; focusOpcional picks which list the
     * dialog starts on. Then totals, bindings and the tree are refreshed.
     */
    private void inserirAdicionalNoItemSelecionado(ItemContaGourmet item, boolean focusOpcional) {
        this.viewModel.buscarAdicionaisProdutos(item, true, focusOpcional);
        viewModel.atualizarValoresConta();
        atualizaBind();
        refreshTableViewers();
    }

    /**
     * Moves the selected items to another table or card account. On the source account the items
     * become reversed.
     */
    private void transferirItensSelecionados() {
        // Any answer other than Yes cancels before a destination is chosen.
        if (MessageHelper.openQuestionWarnYesNo(
                "Deseja realmente transferir os itens?\nObs: Após transferido, o item será estornado nesta conta.") != IDialogConstants.YES_ID) { //$NON-NLS-1$
            return;
        }

        ContaGourmet contaDestino = null;

        // Table accounts transfer to another table; choosing the same table or cancelling aborts.
        if (viewModel.getContaGourmet().getMesa() != null) {
            Mesa mesa = DialogHelper.openMesaTransferencia(viewModel.getContaGourmet().getMesa());

            if (mesa == null || mesa.equals(viewModel.getContaGourmet().getMesa())) {
                return;
            }
            contaDestino = viewModel.findContaMesa(mesa);

            // With no open account on the target table, a new one is created after confirmation
            // and receives the items.
            if (contaDestino == null) {
                if (MessageHelper.openQuestionWarnYesNo(
                        "Não existe conta aberta nesta mesa. Deseja abrir uma conta com os itens transferidos?") != IDialogConstants.YES_ID) { //$NON-NLS-1$
                    return;
                }
                contaDestino = ContaGourmetViewModel.novaContaGourmet(mesa, null);
            }
        } else if (viewModel.getContaGourmet().getCartaoConsumo() != null) {
            CartaoConsumo cartao = DialogHelper.openCartaoConsumoSelecionDialog();
            if (cartao == null || cartao.equals(viewModel.getContaGourmet().getCartaoConsumo())) {
                return;
            }
            contaDestino = viewModel.findContaCartao(cartao);

            if (contaDestino == null) {
                if (MessageHelper.openQuestionWarnYesNo("Não existe conta aberta neste cartão. Deseja abrir uma conta com os itens " //$NON-NLS-1$
                        + "transferidos?") != IDialogConstants.YES_ID) { //$NON-NLS-1$
                    return;
                }

                // The card is set again on the new account after the factory call.
                contaDestino = ContaGourmetViewModel.novaContaGourmet(null, cartao);
                contaDestino.setCartaoConsumo(cartao);
            }
        } else {
            // Accounts with neither table nor card cannot transfer items.
            NotifierHelper.notifyErro("Ocorreu um erro",
                    "Não é permitido transferência de item para conta que não possui mesa nem cartão de consumo");

            return;
        }

        // Only main items are transferred; selected additional rows follow their parent items, if
        // at all, through the view model.
        viewModel.transferirItens(contaDestino, this.itensSelecionadosTvProdutos());
        refreshTableViewers();
        atualizarValorConta();

        boolean existeItemPendente = false;
        // Looks for any item still not reversed. Example: three items, two transferred (reversed)
        // and one left, keeps the account open.
        for (ItemContaGourmet i : viewModel.getContaGourmet().getProdutos()) {
            if (!i.getStatus().equals(StatusItemContaGourmetEnum.ESTORNADO)) {
                existeItemPendente = true;
                break;
            }
        }

        // When every item is reversed the account is marked TRANSFERIDA, saved and closed.
        if (!existeItemPendente) {
            viewModel.getContaGourmet().setStatus(StatusContaGourmetEnum.TRANSFERIDA);
            viewModel.salvar();
            closeThisEditor();
            return;
        }
        viewModel.salvar();
    }

    /**
     * Asks for a password only when the company preference requires it for cancelling items.
     * Cancelling the dialog returns false.
     */
    private boolean verificaSenha() {
        Preferencia pref = PreferenciaHelper.getPreferenciaEmpresaLogada();
        if (pref.getInformarSenhaCancelarItemContaCliente()) {
            SolicitacaoSenhaDialog ssd = new SolicitacaoSenhaDialog(SolicitacaoSenhaDialog.TipoSolicitacao.CANCELAR_ITEM_CONTA_CLIENTE);

            if (ssd.open() == Dialog.OK) {
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * A null account counts as not open; otherwise the view model decides from the account state.
     */
    public boolean isAberta() {
        if (viewModel.getContaGourmet() != null) {
            return viewModel.isAberta(viewModel.getContaGourmet());
        }
        return false;
    }

    /**
     * Links a table to the account. An occupied table is handed to MesaViewModel.alterarContaMesa.
     * A reserved table needs confirmation and then loses its reservation. Any previous table is
     * unlinked and saved before the new one is set on the account.
     */
    public void abrirSelecaoMesa(Mesa mesa) {
        // For an occupied table, the field shows the account's table only when the change
        // succeeded. The table widgets are then re-evaluated for locking.
        if (viewModel.findMesaOcupada(mesa)) {
            if (MesaViewModel.alterarContaMesa(mesa, viewModel.getContaGourmet())) {
                txtNumero.setText(viewModel.getContaGourmet().getMesa().getNumero().toString());
                txtProdutoEan.setFocus();
            }
            enableAlteracaoMesa();
            return;
        }

        // Answering No to the reservation question clears the account's table and stops.
        if (mesa.getReservada()) {
            if (MessageHelper.openQuestionYesNo("A mesa " + mesa.getNumero() //$NON-NLS-1$
                    + " está RESERVADA para " + mesa.getNomeReserva() //$NON-NLS-1$
                    + " para as " + mesa.getHoraReserva() + "\n" //$NON-NLS-1$ //$NON-NLS-2$
                    + "Deseja iniciar uma conta para essa mesa, efetivando a reserva?") //$NON-NLS-1$
                    == IDialogConstants.NO_ID) {
                limparDadosMesa();
                return;
            } else {
                // Accepting clears every reservation field and saves the table at once, before the
                // account itself is saved.
                mesa.setReservada(false);
                mesa.setObservacaoReserva(null);
                mesa.setNomeReserva(null);
                mesa.setTelefoneReserva(null);
                mesa.setHoraReserva(null);

                new MesaService().salvar(mesa);
            }
        }

        // The old table's link to this account is cleared and saved so it no longer shows as
        // occupied by it.
        if (viewModel.getContaGourmet().getMesa() != null) {
            Mesa mesaAnterior = viewModel.getContaGourmet().getMesa();
            mesaAnterior.setContaGourmet(null);
            new MesaService().salvar(mesaAnterior);
        }

        // Only the account side is set here; it is persisted when the account is saved.
        viewModel.getContaGourmet().setMesa(mesa);
        txtNumero.setText(mesa.getNumero().toString());
        txtProdutoEan.setFocus();
    }

    /**
     * Rejects a card that already has an open account. Otherwise it unlinks and saves the previous
     * card, sets the new card on the account, and moves focus to product entry.
     */
    private void abrirSelecaoCartao(CartaoConsumo cartaoConsumo) {
        if (new CartaoConsumoService().cartaoInUse(cartaoConsumo)) {
            NotifierHelper.notifyErro("Ocorreu um erro",
                    "Cartão Ocupado. Existe uma conta em aberto para este cartão!");
            return;
        }

        // The previous card's link is cleared and saved at once, while the new link waits for the
        // account save.
        if (viewModel.getContaGourmet().getCartaoConsumo() != null) {
            CartaoConsumo cartaoAnterior = viewModel.getContaGourmet().getCartaoConsumo();
            cartaoAnterior.setContaGourmet(null);
            new CartaoConsumoService().salvar(cartaoAnterior);
        }

        viewModel.getContaGourmet().setCartaoConsumo(cartaoConsumo);
        txtNumeroCartao.setText(cartaoConsumo.getNumero());
        txtProdutoEan.forceFocus();
    }

    /**
     * Adds the product described by the entry text. Then it refreshes the views, reapplies the
     * service fee to the items, recomputes totals and rebinds before clearing the field.
     * Exceptions propagate to the callers, which keep the text on most errors.
     */
    protected void buscarAdicionarProduto() throws Exception {
        new ProdutoHelper().adicionarItemContaGourmet(txtProdutoEan.getText(), viewModel);
        refreshTableViewers();
        // The fee is applied after the item is added so the new item also gets its share.
        viewModel.atualizarTaxaServicoItens();
        atualizarValorConta();
        initDataBinding();
        txtProdutoEan.setText(""); //$NON-NLS-1$
    }

    /**
     * Adds advance payments to an open account after making sure the cashier is open and the
     * advance preferences are valid. It then shows the advances tab and, when the advances cover
     * everything, offers to finalize.
     */
    public void abrirAdiantamentoPagamento() {
        if (!isAberta()) {
            return;
        }

        // A cashier that stays closed, or is not opened from this prompt, stops the advance.
        if (!CaixaHelper.abrirCaixa("Seu caixa está fechado. Abra-o primeiro para depois emitir um auxiliar de venda.")) { //$NON-NLS-1$
            return;
        }

        try {
            // When the advance preference is incomplete, a preference dialog opens on a throwaway
            // ContaGourmet; cancelling it stops the advance.
            if (!PreferenciaHelper.isOKPreferenciaFinanceiraAdiantamentoContaGourmet()) {
                PreferenciaFinanceiraViewModel prefViewModel = new PreferenciaFinanceiraViewModel();
                ContaGourmet conta = new ContaGourmet();
                if (prefViewModel.openDialog(conta) == Status.CANCEL_STATUS) {
                    return;
                }

            }
        } catch (PreferenciasInvalidasException e) {
            // Invalid preferences are only logged, and the advance continues.
            log.error(e.getMessage());
        }

        // Payment selection, recompute and the button check run in this order so the button sees
        // the new paid total.
        selecionarFormaPagamento();
        atualizarValorConta();
        verificarBotoesAdiantamento();
        // Mostra a aba de adiantamentos
        tabFolder.setSelection(1);

        // When the advances cover the whole account and it has items and is not closed, closing it
        // is offered.
        if (viewModel.isTotalAdiantada(viewModel.getContaGourmet())
                && !viewModel.getContaGourmet().getProdutos().isEmpty()
                && !viewModel.getContaGourmet().getStatus().equals(StatusContaGourmetEnum.FECHADA)) {
            if (MessageHelper.openQuestionYesNo(
                    "O valor do adiantamento cobriu o total da conta. Deseja finalizar a conta?") != IDialogConstants.YES_ID) { //$NON-NLS-1$
                return;
            }

            finalizarContaGourmet();
        }
    }

    /**
     * Opens product search. The chosen product's EAN, or its internal code when it has no EAN, is
     * put into the entry field and added. A trailing "*" or "x" in the field keeps the typed
     * quantity prefix.
     */
    public void abrirSelecaoProduto() {
        if (!isAberta()) {
            return;
        }

        Produto p = DialogHelper.openProdutoSelectionDialog(true);

        if (p != null) {
            if (p.getEanComercial() != null && !p.getEanComercial().isEmpty()) {
                // Example: with "2*" typed and a product with EAN selected, the field becomes "2*"
                // followed by the EAN, so two units are added.
                if (txtProdutoEan.getText().endsWith("*") || txtProdutoEan.getText().endsWith("x")) { //$NON-NLS-1$ //$NON-NLS-2$
                    txtProdutoEan.setText(txtProdutoEan.getText() + p.getEanComercial());
                } else {
                    txtProdutoEan.setText(p.getEanComercial());
                }
            } else {
                if (txtProdutoEan.getText().endsWith("*") || txtProdutoEan.getText().endsWith("x")) { //$NON-NLS-1$ //$NON-NLS-2$
                    txtProdutoEan.setText(txtProdutoEan.getText() + p.getCodigoInterno());
                } else {
                    txtProdutoEan.setText(p.getCodigoInterno());
                }
            }

            try {
                buscarAdicionarProduto();
            } catch (NumberFormatException nfe) {
                log.error("Erro ao transformar a quantidade informada", nfe); //$NON-NLS-1$
                MessageHelper.openErrorStatus(
                        "Ocorreu um erro ao adicionar o produto (ex)", //$NON-NLS-1$
                        "Quantidade informada é inválida", ExceptionHelper.getStackTrace(nfe)); //$NON-NLS-1$
                txtProdutoEan.selectAll();
            } catch (NullComponentesPizzaException ex) {
                // Same handling as the entry field: a pizza without components is only logged and
                // the field is cleared.
                log.warn("Produto não foi adicionado: " + ex.getMessage()); //$NON-NLS-1$
                txtProdutoEan.setText(""); //$NON-NLS-1$
            } catch (Exception e2) {
                log.error("Erro ao adicionar o produto.", e2); //$NON-NLS-1$
                MessageHelper.openErrorStatus(
                        "Ocorreu um erro ao adicionar o produto (ex)", //$NON-NLS-1$
                        e2.getMessage(), ExceptionHelper.getStackTrace(e2));
            }
        }
    }

    /**
     * Links a registered client and copies its name and CPF/CNPJ into the account. The two fields
     * are then locked and the notes button is enabled.
     */
    public void atualizarCliente(ClienteFornecedor cli) {

        viewModel.getContaGourmet().setCliente(cli);
        viewModel.getContaGourmet().setNome(cli.getNome());
        viewModel.getContaGourmet().setCpf(cli.getCpfCnpj());

        txtCliente.setText(viewModel.getContaGourmet().getCliente().getNome());
        txtCpf.setText(viewModel.getContaGourmet().getCliente().getCpfCnpj());

        txtCliente.setEnabled(false);
        txtCpf.setEnabled(false);
        this.btnInforCliente.setEnabled(true);
    }

    /**
     * Keeps only the digits. Eleven digits are checked as a CPF, fourteen as a CNPJ, and any other
     * length is rejected. Example: a masked CPF with dots and a dash yields 11 digits and goes to
     * CpfValidator. Each failure shows its own notification.
     */
    private boolean validacaoCpfCnpj() {
        String cpfCnpjText = FormatterHelper.getNumbers(txtCpf.getText());

        if (cpfCnpjText.length() == 11) {
            if (!CpfValidator.isCPF(cpfCnpjText)) {
                NotifierHelper.notifyErro("Ocorreu um erro", "O CPF informado é inválido"); //$NON-NLS-1$ //$NON-NLS-2$
                return false;
            }
        } else if (cpfCnpjText.length() == 14) {
            if (!new CnpjValidator().isValid(cpfCnpjText, null)) {
                NotifierHelper.notifyErro("Ocorreu um erro", "O CNPJ informado é inválido"); //$NON-NLS-1$ //$NON-NLS-2$
                return false;
            }
        } else {
            NotifierHelper.notifyErro("Ocorreu um erro", //$NON-NLS-1$
                    "O número informado não corresponde a um CPF/CNPJ"); //$NON-NLS-1$
            return false;
        }

        return true;
    }

    /**
     * Used both for the default waiter at startup and for the F9 selection; the field shows the
     * employee's code and name.
     */
    public void atualizarGarcom(Funcionario funcionario) {
        viewModel.getContaGourmet().setGarcom(funcionario);
        txtGarcom.setText(viewModel.getContaGourmet().getGarcom().getCodigoNome());
    }

    /**
     * Discards this editor without saving, after confirmation (answer code YES_ID), and opens a blank
     * one. Only allowed while the account is open.
     */
    public void novaContaGourmet() {

        if (!isAberta()) {
            return;
        }

        if (MessageHelper.openQuestionYesNo(
                "Todos os dados serão perdidos, deseja realmente iniciar uma nova conta?") != IDialogConstants.YES_ID) { //$NON-NLS-1$
            return;
        }

        // Closes this editor first, then opens a new one with an empty input. The card-field check
        // guards against widgets already disposed by the close.
        closeThisEditor();
        abrirEditor(new ContaGourmetEditorInput(), ContaGourmetEditor.ID);
        if (txtNumeroCartao != null && !txtNumeroCartao.isDisposed()) {
            txtNumeroCartao.forceFocus();
        }
        // Requests a garbage collection after the old editor is dropped.
        System.gc();
    }

    /**
     * Takes the account from the input, fills defaults, sets the delete button, and applies the
     * service fee from the preferences before the site and input are stored.
     */
    @Override
    public void init(IEditorSite site, IEditorInput input) throws PartInitException {
        // The input must be a ContaGourmetEditorInput; any other type fails with a
        // ClassCastException.
        ContaGourmetEditorInput cmei = (ContaGourmetEditorInput) input;
        viewModel.setContaGourmet(cmei.getContaGourmet());

        // New accounts get the current date and time as their opening date.
        if (viewModel.getContaGourmet().getData() == null) {
            viewModel.getContaGourmet().setData(new Date());
        }

        // Cancelling is offered only for saved accounts that are open or awaiting payment.
        setShowExcluir(viewModel.getContaGourmet().getId() != null
                && viewModel.getContaGourmet().isContaAguardandoPagamentoOrAberta());
        setTextoExcluir("Cancelar | F11");

        // The fee is reset to zero first, so an account loaded here always shows either the
        // preference fee or zero.
        viewModel.getContaGourmet().setTaxaServico(BigDecimal.ZERO);

        // The preference fee is used only when it is set and service fees are enabled for
        // comandas.
        if (PreferenciaHelper.getPreferenciaEmpresaLogada().getTaxaServicoVendas() != null &&
                PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTaxaServicoComanda()) {
            viewModel.getContaGourmet().setTaxaServico(PreferenciaHelper.getPreferenciaEmpresaLogada().getTaxaServicoVendas());
        }

        setSite(site);
        setInput(input);
    }

    /**
     * Dirty state is tracked by the view model, not by the widgets.
     */
    @Override
    public boolean isDirty() {
        return viewModel.isDirty();
    }

    /**
     * Queued with asyncExec so it runs on the UI thread after the current event. Accounts with a
     * card or table focus product entry, falling back to the card field if it is disposed. New
     * accounts without either focus the card field.
     */
    @Override
    public void setFocus() {
        Display.getDefault().asyncExec(() -> {
            if (viewModel.getContaGourmet().getCartaoConsumo() != null
                    || viewModel.getContaGourmet().getMesa() != null) {

                if (txtProdutoEan.isDisposed()) {
                    if (txtNumeroCartao != null && !txtNumeroCartao.isDisposed()) {
                        txtNumeroCartao.forceFocus();
                    }
                } else {
                    txtProdutoEan.forceFocus();
                }
            } else {
                if (txtNumeroCartao != null && !txtNumeroCartao.isDisposed()) {
                    txtNumeroCartao.forceFocus();
                }
            }
        });
    }

    /**
     * Rebinds the form fields and reloads the tree input; used after the account object or its
     * items change.
     */
    private void atualizaBind() {
        initDataBinding();
        bindingTreeViewer();
    }

    /**
     * Adds unit value times quantity for every item that is not reversed. Example: 10.00 x 2 plus
     * 5.00 x 1, with a third item reversed, gives 25.00. Discounts and surcharges are not
     * included.
     */
    public BigDecimal calcularValorTotalTransferido(ContaGourmet conta) {
        BigDecimal valor = BigDecimal.ZERO;
        for (ItemContaGourmet item : conta.getProdutos()) {
            if (item.getStatus().equals(StatusItemContaGourmetEnum.ESTORNADO)) {
                continue;
            }
            BigDecimal v = item.getValorItem().multiply(item.getQuantidade());
            valor = valor.add(v);
        }

        return valor;
    }

    /**
     * Recomputes account totals and discounts in the view model, then rebinds and refreshes so the
     * labels and tree show the new values.
     */
    public void atualizarValorConta() {
        viewModel.atualizarValoresConta();
        viewModel.calcularValorTotalDescontos();
        initDataBinding();
        refreshTableViewers();
    }

    public ContaGourmetViewModel getViewModel() {
        return viewModel;
    }

    /**
     * Clears only the account's table reference; the table entity itself is not saved here.
     */
    protected void limparDadosMesa() {
        viewModel.getContaGourmet().setMesa(null);
    }

    /**
     * True when the account has a table, whether or not it also has a card.
     */
    private boolean isContaMesa() {
        if (viewModel.getContaGourmet().getMesa() != null) {
            return true;
        }
        return false;
    }

    /**
     * True when the account has a card, whether or not it also has a table.
     */
    private boolean isContaCartao() {
        if (viewModel.getContaGourmet().getCartaoConsumo() != null) {
            return true;
        }
        return false;
    }

    /**
     * True only when the account has neither a table nor a card; such accounts get both sections.
     */
    private boolean isNotCartaoIsNotMesa() {
        if (viewModel.getContaGourmet().getMesa() != null
                || viewModel.getContaGourmet().getCartaoConsumo() != null) {
            return false;
        }
        return true;
    }


    /**
     * Both limits must hold. Example: 1366x768 is small, 1280x1024 is not, because its height
     * exceeds 768.
     */
    private boolean isSmallMonitor() {
        if (ScreenSizeHelper.getHeightOfScreenSize() <= 768 && ScreenSizeHelper.getWidthOfScreenSize() <= 1366) {
            return true;
        }
        return false;
    }

    /**
     * Não permite a alteração da mesa caso a mesa desta conta já possua uma conta pendente.
     */
    public void enableAlteracaoMesa() {
        // Only disables; it never re-enables. Both widgets exist here because isMesaSelecionada
        // needs the account to have a table, and then the table section was built.
        if (isMesaSelecionada()) {
            this.txtNumero.setEnabled(false);
            this.btnSelecionarMesa.setEnabled(false);
        }
    }

    /**
     * @return true se a conta possui mesa e essa mesa possui uma conta pendente
     */
    public boolean isMesaSelecionada() {
        if (viewModel.getContaGourmet().getMesa() != null
                && viewModel.getContaGourmet().getMesa().getContaGourmetPendente() != null) {
            return true;
        }

        return false;
    }

    /**
     * Usado no data binding do enable dos campos de mesa.
     * @return o inverso de {@link #isMesaSelecionada()}
     */
    public boolean isNotMesaSelecionada() {
        return !isMesaSelecionada();
    }

    public boolean isAbertaOrAguardandoPagamento() {
        return viewModel.getContaGourmet().isContaAguardandoPagamentoOrAberta();
    }

    /**
     * Opens the cashier if needed, saves and reloads the account, then opens the finalize dialog
     * for the checked items, or for all items when none are checked. On OK the editor closes and
     * may reopen for an account that is not yet fully closed. On cancel the account is reloaded
     * from the database.
     */
    public void finalizarContaGourmet() {
        if (!CaixaHelper.abrirCaixa(
                "Seu caixa está fechado. Abra-o primeiro para depois emitir um auxiliar de venda.")) {
            return;
        }

        // Checked items are read before the save and reload, because the reload replaces the item
        // objects.
        List<ItemContaGourmet> itensSelecionados = getItensContaSelecionados();
        viewModel.salvar();

        // atualizaTela reloads from the database and checks the same items again by equality.
        atualizaTela();

        if (itensSelecionados.isEmpty()) {
            itensSelecionados = this.viewModel.getContaGourmet().getProdutos();
        }

        // The dialog opens only when the second save also succeeds.
        if (viewModel.salvarRegistro().isOK()) {

            FinalizarContaGourmetDialog finalizarContaGourmetDialog;
            finalizarContaGourmetDialog = new FinalizarContaGourmetDialog(this.viewModel.getContaGourmet(),
                    itensSelecionados);

            if (finalizarContaGourmetDialog.open() == Dialog.OK) {
                closeThisEditor();
                // The account is read again from the service after the dialog to see whether it
                // was closed or only partly paid.
                ContaGourmet contaOpen = new ContaGourmetService().find(this.viewModel.getContaGourmet().getId());

                if (!contaOpen.getStatus().equals(StatusContaGourmetEnum.FECHADA)) {
                    // A partly paid account reopens in a new editor only when the dialog reports
                    // an auxiliary issue.
                    if (finalizarContaGourmetDialog.isAuxilar()) {
                        abrirEditor(new ContaGourmetEditorInput(contaOpen),
                                ContaGourmetEditor.ID);
                    }
                    setFocus();
                }
            } else {
                // Cancelling the dialog reloads the account so any changes the dialog made in
                // memory are replaced by the saved state.
                this.viewModel.setContaGourmet(viewModel.find(this.viewModel.getContaGourmet().getId()));
                atualizaBind();
                refreshTableViewers();
            }
        }
    }

    /**
     * Replaces the account with a fresh copy from the database and checks again the items that
     * were checked, matching by equals. Then it rebinds and refreshes the advance and grouped
     * tables. The refresh button that calls it is enabled only when the account has an id.
     */
    public void atualizaTela() {

        List<ItemContaGourmet> itensSelecionados = getItensContaSelecionados();

        this.viewModel.setContaGourmet(viewModel.find(this.viewModel.getContaGourmet().getId()));

        // Mantém marcados os itens que estavam marcados antes de recarregar
        for (ItemContaGourmet item : this.viewModel.getContaGourmet().getProdutos()) {
            for (ItemContaGourmet itemMarcado : itensSelecionados) {
                if (itemMarcado.equals(item)) {
                    item.setChecked(true);
                }
            }
        }

        atualizaBind();
        tvAdiantamento.refresh();
        tvAgrupados.refresh();
    }

    /**
     * Returns items marked in the check column; this differs from the tree selection used by
     * cancel, transfer and print.
     */
    public List<ItemContaGourmet> getItensContaSelecionados() {
        List<ItemContaGourmet> itensSelecionados = Lists.newArrayList();
        for (ItemContaGourmet item : this.viewModel.getContaGourmet().getProdutos()) {
            if (item.isChecked()) {
                itensSelecionados.add(item);
            }
        }
        return itensSelecionados;
    }

    /**
     * Usado no data binding do enable da taxa de serviço.
     * @return true quando nenhum item da conta está pago
     */
    public boolean isPossuiItemFaturado() {
        List<ItemContaGourmet> itens = this.viewModel.getContaGourmet().getProdutos();

        for (ItemContaGourmet item : itens) {
            if (item.isPago()) {
                // Pelo menos um item pago
                return false;
            }
        }

        return true;
    }

    /**
     * Opens payment selection for the remaining amount. Each returned payment is added as an
     * advance, its surcharge is added to the account interest, and the client link is synchronised
     * between account and payment. Bindings are rebuilt after each payment and totals are
     * recomputed at the end.
     */
    public void selecionarFormaPagamento() {

        List<IFormaPagamento> iFormasPagamento = FormaPagamentoViewModel.selecionarFormaPagamento(
                this.viewModel.getContaGourmet(),
                new FormaPagamentoContaGourmet(),
                false,
                false,
                getValorTotalAPagar(),
                this.viewModel.getContaGourmet().getCliente(),
                true);

        if (iFormasPagamento != null) {

            for (IFormaPagamento iForma : iFormasPagamento) {

                FormaPagamentoContaGourmet formaPagto = (FormaPagamentoContaGourmet) iForma;

                // A null entry in the returned list is skipped.
                if (formaPagto == null) {
                    continue;
                }

                // With a client on the account, the payment takes the account's recipient. Without
                // one, the account adopts the client chosen on the payment.
                if (this.viewModel.getContaGourmet().getCliente() != null) {
                    formaPagto.setClifor(viewModel.getContaGourmet().getDestinatario());
                } else {
                    this.viewModel.getContaGourmet().setCliente(formaPagto.getClifor());
                }

                // This addition is the one reversed by the Remove menu of the advances table.
                this.viewModel.getContaGourmet().setJuros(
                        this.viewModel.getContaGourmet().getJuros().add(formaPagto.getAcrescimo()));
                this.viewModel.getContaGourmet().setValorTotalRestante(getValorTotalAPagar());
                this.viewModel.setValorTroco(formaPagto.getTroco());

                this.viewModel.getContaGourmet().getFormasPagamentosAdiantados().add(formaPagto);
                // Also recorded as new for this session so the next save treats it as new.
                listaNovosAdiantamentos.add(formaPagto);

                updateDataBind();
            }
        }
        atualizarValorConta();
    }

    /**
     * Amount still due, read from the account's remaining total.
     */
    private BigDecimal getValorTotalAPagar() {
        return this.viewModel.getContaGourmet().getValorTotalRestante();
    }

    /**
     * True when the sum of paid advance values reaches the account total. Example: total 80.00
     * with advances 50.00 and 30.00 gives 80.00 <= 80.00, which is true. An account whose total is
     * zero also counts as fully advanced.
     */
    private boolean isTotalAdiantado() {
        if (this.viewModel.getContaGourmet().getValorTotal().compareTo(getValorTotalAdiantado()) <= 0) {
            return true;
        }
        return false;
    }

    /**
     * Adds the paid value of every advance; an empty list gives zero.
     */
    private BigDecimal getValorTotalAdiantado() {

        BigDecimal valorTotalAdiantado = BigDecimal.ZERO;

        for (FormaPagamentoContaGourmet forma : this.viewModel.getContaGourmet().getFormasPagamentosAdiantados()) {
            valorTotalAdiantado = valorTotalAdiantado.add(forma.getValorPago());
        }

        return valorTotalAdiantado;
    }

    /**
     * Looks up the typed table number. An unknown number restores the current table number or
     * clears the field. A non-numeric entry is rejected with a message and the field is cleared.
     */
    private void selecionaMesa() {

        if (txtNumero.getText() == null || txtNumero.getText().isEmpty()) {
            return;
        }

        try {
            // Long.valueOf throws NumberFormatException for non-digits, which the catch below
            // handles.
            Mesa mesa = new MesaService().findNumero(Long.valueOf(txtNumero.getText()));
            if (mesa != null) {
                abrirSelecaoMesa(mesa);
                return;
            } else {
                NotifierHelper.notifyErro("Atenção",
                        "Não existe uma mesa com o número informado");

                if (viewModel.getContaGourmet().getMesa() != null) {
                    txtNumero.setText(viewModel.getContaGourmet().getMesa().getNumero().toString());
                } else {
                    txtNumero.setText(""); //$NON-NLS-1$
                }
            }
        } catch (NumberFormatException e) {
            NotifierHelper.notifyErro("Ocorreu um erro", "Informe somente o número para buscar a mesa!");
            txtNumero.setText(""); //$NON-NLS-1$
        }
    }

    /**
     * Looks up the typed card number. An unknown number restores the current card number or clears
     * the field; a known card goes to abrirSelecaoCartao.
     */
    private void selecionaCartao() {

        if (txtNumeroCartao.getText() == null || txtNumeroCartao.getText().isEmpty()) {
            return;
        }

        CartaoConsumo cartaoConsumo = new CartaoConsumoViewModel().findByNumero(txtNumeroCartao.getText());

        if (cartaoConsumo == null) {
            NotifierHelper.notifyErro("Atenção",
                    "Não existe um cartão de consumo com o número informado");
            if (viewModel.getContaGourmet().getCartaoConsumo() != null) {
                txtNumeroCartao.setText(viewModel.getContaGourmet().getCartaoConsumo().getNumero().toString());
            } else {
                txtNumeroCartao.setText(""); //$NON-NLS-1$
            }
            return;
        }

        abrirSelecaoCartao(cartaoConsumo);
    }

    /**
     * The advance button stays enabled only while advances do not yet cover the total. The null
     * check allows calls before the toolbar buttons exist.
     */
    private void verificarBotoesAdiantamento() {
        if (this.btnAdiantamento != null) {
            this.btnAdiantamento.setEnabled(!isTotalAdiantado());
        }
    }

    /**
     * Realiza o enable dos elementos da tela
     * @param bindingContext
     */
    private void bindEnabled(DataBindingContext bindingContext) {

        // PojoProperties reads these values when the binding is built and does not listen for
        // later changes on plain objects. This is why the code rebuilds the bindings after model
        // changes.
        IObservableValue<Object> contaMesaValueIsVencidaObserveDetailValue = PojoProperties
                .value("contaAberta") //$NON-NLS-1$
                .observe(this.viewModel.getContaGourmet());

        IObservableValue<Object> contaMesaAbertaOrAguardandoPgtoObserveDetailValue = PojoProperties
                .value("contaAguardandoPagamentoOrAberta") //$NON-NLS-1$
                .observe(this.viewModel.getContaGourmet());

        // Observed on the editor itself through isNotMesaSelecionada, so table widgets unlock only
        // when the table has no pending account.
        IObservableValue<Object> contaMesaSelecionaObserveDetailValue = PojoProperties
                .value("notMesaSelecionada") //$NON-NLS-1$
                .observe(this);

        // Observed on the editor through isPossuiItemFaturado, which is true while no item is
        // paid; it drives the service fee controls.
        IObservableValue<Object> contaPossuiItemPagoObserveDetailValue = PojoProperties
                .value("possuiItemFaturado") //$NON-NLS-1$
                .observe(this);

        // Client clearing, card fields, notes and waiter clearing follow contaAberta. The item
        // views, entry, description and people spinner follow the open-or-awaiting state.
        IObservableValue<Boolean> btnLimparClienteContaObserveEnabledObserveWidget = WidgetProperties.enabled().observe(btnLimparCliente);
        bindingContext.bindValue(btnLimparClienteContaObserveEnabledObserveWidget, contaMesaValueIsVencidaObserveDetailValue,
                null, null);

        IObservableValue<Boolean> tvProdutosObserveEnabledObserveWidget = WidgetProperties.enabled()
                .observe(treeViewerItens.getTree());
        bindingContext.bindValue(tvProdutosObserveEnabledObserveWidget, contaMesaAbertaOrAguardandoPgtoObserveDetailValue, null,
                null);

        IObservableValue<Boolean> tvAgrupadosObserveEnabledObserveWidget = WidgetProperties.enabled()
                .observe(tvAgrupados.getTable());
        bindingContext.bindValue(tvAgrupadosObserveEnabledObserveWidget, contaMesaAbertaOrAguardandoPgtoObserveDetailValue, null,
                null);

        IObservableValue<Boolean> txtEntradaDeDadpsObserveWidget = WidgetProperties.enabled().observe(txtProdutoEan);
        bindingContext.bindValue(txtEntradaDeDadpsObserveWidget, contaMesaAbertaOrAguardandoPgtoObserveDetailValue);

        IObservableValue<Boolean> txtDescricaoProdutoObserveWidget = WidgetProperties.enabled().observe(txtDescricaoProduto);
        bindingContext.bindValue(txtDescricaoProdutoObserveWidget, contaMesaAbertaOrAguardandoPgtoObserveDetailValue);

        // Same condition as the layout branch that builds the card section, so the card widgets
        // exist here.
        if (isContaCartao() || isNotCartaoIsNotMesa()) {

            IObservableValue<Boolean> btnSelecionarCartaoObserveEnabledObserveWidget = WidgetProperties.enabled()
                    .observe(btnSelecionarCartao);
            bindingContext.bindValue(btnSelecionarCartaoObserveEnabledObserveWidget, contaMesaValueIsVencidaObserveDetailValue,
                    null, null);

            IObservableValue<Boolean> numeroCartaoObserveEnabledObserveWidget = WidgetProperties.enabled().observe(txtNumeroCartao);
            bindingContext.bindValue(numeroCartaoObserveEnabledObserveWidget, contaMesaValueIsVencidaObserveDetailValue, null,
                    null);

            if (this.txtMesaReferencia != null && !this.txtMesaReferencia.isDisposed()) {
                IObservableValue<Boolean> txtMesaReferenciaObserveEnableObserveWidget = WidgetProperties.enabled()
                        .observe(txtMesaReferencia);
                bindingContext.bindValue(txtMesaReferenciaObserveEnableObserveWidget, contaMesaValueIsVencidaObserveDetailValue);
            }
        }

        // Same condition as the layout branch that builds the table section, so txtNumero and
        // btnSelecionarMesa exist here.
        if (isContaMesa() || isNotCartaoIsNotMesa()) {
            IObservableValue<Boolean> txtNumeroObserveEnabledObserveWidget = WidgetProperties.enabled()
                    .observe(txtNumero);
            bindingContext.bindValue(txtNumeroObserveEnabledObserveWidget, contaMesaSelecionaObserveDetailValue, null,
                    null);

            IObservableValue<Boolean> btnSelecionarMesaObserveEnableObserveWidget = WidgetProperties.enabled()
                    .observe(btnSelecionarMesa);
            bindingContext.bindValue(btnSelecionarMesaObserveEnableObserveWidget, contaMesaSelecionaObserveDetailValue);
        }

        IObservableValue<Boolean> txtObservacaoObserveEnableObserveWidget = WidgetProperties.enabled().observe(txtObservacoes);
        bindingContext.bindValue(txtObservacaoObserveEnableObserveWidget, contaMesaValueIsVencidaObserveDetailValue);

        IObservableValue<Boolean> spnNumPessoasObserveEnableObserveWidget = WidgetProperties.enabled().observe(spinnerNumeroPessoas);
        bindingContext.bindValue(spnNumPessoasObserveEnableObserveWidget, contaMesaAbertaOrAguardandoPgtoObserveDetailValue);

        IObservableValue<Boolean> txtTaxaServicoObserveEnableObserveWidget = WidgetProperties.enabled().observe(txtTaxaServico);
        // The fee field and its clear button are locked as soon as one item is paid.
        bindingContext.bindValue(txtTaxaServicoObserveEnableObserveWidget, contaPossuiItemPagoObserveDetailValue);

        IObservableValue<Boolean> btnRemoverTaxaServicoObserveEnableObserveWidget = WidgetProperties.enabled().observe(btnLimparTaxaServico);
        bindingContext.bindValue(btnRemoverTaxaServicoObserveEnableObserveWidget, contaPossuiItemPagoObserveDetailValue);

        IObservableValue<Boolean> btnLimparGarconContaObserveEnabledObserveWidget = WidgetProperties.enabled().observe(btnLimparGarcon);
        bindingContext.bindValue(btnLimparGarconContaObserveEnabledObserveWidget, contaMesaValueIsVencidaObserveDetailValue,
                null, null);
    }

    /**
     * Disposes the old context before building a new one, so its bindings stop updating widgets.
     */
    public void updateDataBind() {
        if (bindingContext != null) {
            bindingContext.dispose();
        }
        bindingContext = initDataBinding();
    }

    /**
     * Binds dates, status, client, CPF, waiter, card or table number, totals, notes and service
     * fee between the account and the widgets. It also sets the grouped and advance table inputs,
     * then adds the enable bindings. Returns the new context, which is also stored in the field.
     */
    protected DataBindingContext initDataBinding() {
        bindingContext = new DataBindingContext();

        IObservableValue<String> observeTextTxtDataObserveWidget = WidgetProperties.text(24).observe(txtData);
        IObservableValue<Object> dataServicegetContaGourmetObserveValue = PojoProperties.value("data") //$NON-NLS-1$
                .observe(viewModel.getContaGourmet());
        // Dates use string-to-date and date-to-string converters with the "dd/MM/yyyy HH:mm:ss"
        // pattern in both directions.
        bindingContext.bindValue(observeTextTxtDataObserveWidget, dataServicegetContaGourmetObserveValue,
                DataBindHelper.stringToDateConverter(), DataBindHelper.dateToStringConverter("dd/MM/yyyy HH:mm:ss")); //$NON-NLS-1$

        IObservableValue<String> observeTextTxtDataFechamentoObserveWidget = WidgetProperties.text(24)
                .observe(txtDataFechamento);
        IObservableValue<Object> dataFechamentoServicegetContaGourmetObserveValue = PojoProperties
                .value("dataFechamento") //$NON-NLS-1$
                .observe(viewModel.getContaGourmet());
        bindingContext.bindValue(observeTextTxtDataFechamentoObserveWidget, dataFechamentoServicegetContaGourmetObserveValue,
                DataBindHelper.stringToDateConverter(), DataBindHelper.dateToStringConverter("dd/MM/yyyy HH:mm:ss")); //$NON-NLS-1$

        IObservableValue<String> observeTextLabelStatusObserveWidget = WidgetProperties.text().observe(lblStatus);
        IObservableValue<Object> statusDescricaoServicegetContaGourmetObserveValue = PojoProperties
                .value("statusAndNumero") //$NON-NLS-1$
                .observe(viewModel.getContaGourmet());
        bindingContext.bindValue(observeTextLabelStatusObserveWidget, statusDescricaoServicegetContaGourmetObserveValue, null,
                null);

        IObservableValue<String> observeTextTxtNomeObserveWidget = WidgetProperties.text(24).observe(txtCliente);
        IObservableValue<Object> nomeOrcamentoServicegetOrcamentoObserveValue = PojoProperties
                .value("nome") //$NON-NLS-1$
                .observe(viewModel.getContaGourmet());
        bindingContext.bindValue(observeTextTxtNomeObserveWidget, nomeOrcamentoServicegetOrcamentoObserveValue, null, null);

        IObservableValue<String> observeTextTxtCpfObserveWidget = WidgetProperties.text(24).observe(txtCpf);
        IObservableValue<Object> cpfOrcamentoServicegetOrcamentoObserveValue = PojoProperties
                .value("cpf") //$NON-NLS-1$
                .observe(viewModel.getContaGourmet());
        bindingContext.bindValue(observeTextTxtCpfObserveWidget, cpfOrcamentoServicegetOrcamentoObserveValue, null, null);

        // Nested property path: the waiter's code and name shown in the disabled waiter field.
        IObservableValue<String> observeTextTxtGarcomObserveWidget = WidgetProperties.text(0).observe(txtGarcom);
        IObservableValue<Object> garcomServicegetContaGourmetObserveValue = PojoProperties
                .value("garcom.codigoNome") //$NON-NLS-1$
                .observe(viewModel.getContaGourmet());
        bindingContext.bindValue(observeTextTxtGarcomObserveWidget, garcomServicegetContaGourmetObserveValue, null, null);

        // Card number and reference table are bound only for card accounts. Accounts with neither
        // card nor table leave the card field unbound so the user can type a number.
        if (isContaCartao()) {
            IObservableValue<String> observeTextTxtNumeroCartaoObserveWidget = WidgetProperties.text(0)
                    .observe(txtNumeroCartao);
            IObservableValue<Object> numeroCartaoServicegetContaGourmetObserveValue = PojoProperties
                    .value("cartaoConsumo.numero") //$NON-NLS-1$
                    .observe(viewModel.getContaGourmet());
            bindingContext.bindValue(observeTextTxtNumeroCartaoObserveWidget, numeroCartaoServicegetContaGourmetObserveValue,
                    null, null);

            if (this.txtMesaReferencia != null && !this.txtMesaReferencia.isDisposed()) {
                IObservableValue<String> observeTextTxtMesaReferenciaObserveWidget = WidgetProperties.text(24)
                        .observe(txtMesaReferencia);
                IObservableValue<Object> mesaReferenciaServicegetOrcamentoObserveValue = PojoProperties
                        .value("mesaReferencia") //$NON-NLS-1$
                        .observe(viewModel.getContaGourmet());
                bindingContext.bindValue(observeTextTxtMesaReferenciaObserveWidget,
                        mesaReferenciaServicegetOrcamentoObserveValue, null, null);
            }
        }

        // Table number is bound only when the account already has a table.
        if (isContaMesa()) {
            IObservableValue<String> observeTextTxtNumeroMesaObserveWidget = WidgetProperties.text(0)
                    .observe(txtNumero);
            IObservableValue<Object> numeroMesaServicegetContaGourmetObserveValue = PojoProperties
                    .value("mesa.numero") //$NON-NLS-1$
                    .observe(viewModel.getContaGourmet());
            bindingContext.bindValue(observeTextTxtNumeroMesaObserveWidget, numeroMesaServicegetContaGourmetObserveValue,
                    null, null);
        }

        // The total labels use BigDecimal converters so the amounts show with the converter's
        // decimal formatting.
        IObservableValue<String> observeTextLabelTotalPreVendaObserveWidget = WidgetProperties.text().observe(lblValorTotalConta);
        IObservableValue<Object> valorTotalServicegetContaGourmetObserveValue = PojoProperties
                .value("valorTotal") //$NON-NLS-1$
                .observe(viewModel.getContaGourmet());
        bindingContext.bindValue(observeTextLabelTotalPreVendaObserveWidget, valorTotalServicegetContaGourmetObserveValue,
                DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));

        IObservableValue<String> observeTextLabelTotalRestanteValorSelecionadoObserveWidget = WidgetProperties.text()
                .observe(lblValorSubtotal);
        IObservableValue<Object> valorTotalRestanteSelecttServicegetContaGourmetObserveValue = PojoProperties
                .value("valorTotalRestante") //$NON-NLS-1$
                .observe(viewModel.getContaGourmet());
        bindingContext.bindValue(observeTextLabelTotalRestanteValorSelecionadoObserveWidget,
                valorTotalRestanteSelecttServicegetContaGourmetObserveValue, DataBindHelper.stringToBigDecimalConverter(),
                DataBindHelper.bigDecimalToStringConverter(2, 14));

        IObservableValue<String> observeTextLabelTotalPagoValorSelecionadoObserveWidget = WidgetProperties.text()
                .observe(lblTotalPago);
        IObservableValue<Object> valorTotalPagoSelecttServicegetContaGourmetObserveValue = PojoProperties
                .value("valorTotalPago") //$NON-NLS-1$
                .observe(viewModel.getContaGourmet());
        bindingContext.bindValue(observeTextLabelTotalPagoValorSelecionadoObserveWidget,
                valorTotalPagoSelecttServicegetContaGourmetObserveValue, DataBindHelper.stringToBigDecimalConverter(),
                DataBindHelper.bigDecimalToStringConverter(2, 14));

        IObservableValue<String> observeTextLabelTotalDescontoValorSelecionadoObserveWidget = WidgetProperties.text()
                .observe(lblTotalDescontos);
        IObservableValue<Object> valorTotalDescontoSelecttServicegetContaGourmetObserveValue = PojoProperties
                .value("desconto") //$NON-NLS-1$
                .observe(viewModel.getContaGourmet());
        bindingContext.bindValue(observeTextLabelTotalDescontoValorSelecionadoObserveWidget,
                valorTotalDescontoSelecttServicegetContaGourmetObserveValue,
                DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));

        IObservableValue<String> observeTextTxtObservacaoObserveWidget = WidgetProperties.text(24).observe(txtObservacoes);
        IObservableValue<Object> observacaoServicegetOrcamentoObserveValue = PojoProperties
                .value("observacao") //$NON-NLS-1$
                .observe(viewModel.getContaGourmet());
        bindingContext.bindValue(observeTextTxtObservacaoObserveWidget, observacaoServicegetOrcamentoObserveValue, null, null);

        IObservableValue<String> observeTextTaxaServicoObserveWidget = WidgetProperties.text(24)
                .observe(txtTaxaServico);
        IObservableValue<Object> taxaServicoServicegetContaGourmetObserveValue = PojoProperties
                .value("taxaServico") //$NON-NLS-1$
                .observe(viewModel.getContaGourmet());

        // The fee is shown through a percentage converter and parsed back into a BigDecimal on
        // edit.
        bindingContext.bindValue(observeTextTaxaServicoObserveWidget, taxaServicoServicegetContaGourmetObserveValue,
                DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToPercentsStringConverter(2, 5));

        // The grouped list comes from the view model, not from the account, so it follows the view
        // model's grouping of the current items.
        tvAgrupados.setInput(PojoProperties.list("itensAgrupados").observe(viewModel)); //$NON-NLS-1$
        tvAdiantamento.setInput(PojoProperties.list("formasPagamentosAdiantados").observe(viewModel.getContaGourmet())); //$NON-NLS-1$

        // Realiza o enable dos itens da tela baseado no estado da conta
        bindEnabled(bindingContext);

        // The returned context is the same object stored in bindingContext.
        return bindingContext;
    }

    /**
     * Clears all tree rows and sets a new content provider before the new input, so rows from a
     * replaced account object do not remain.
     */
    private void bindingTreeViewer() {
        treeViewerItens.getTree().removeAll();
        treeViewerItens.setContentProvider(new ItemContaGourmetTreeContentProvider());
        treeViewerItens.setInput(PojoProperties.list("produtos").observe(viewModel.getContaGourmet())); //$NON-NLS-1$
    }

    /**
     * Opens table selection only when the account is open and its table has no pending account.
     * The dialog receives the current table, and a cancelled dialog leaves the account unchanged.
     */
    public void trocarMesa() {
        if (isAberta() && !isMesaSelecionada()) {
            Mesa mesa = DialogHelper.openMesaSelecionDialog(viewModel.getContaGourmet().getMesa());

            if (mesa == null) {
                return;
            }
            abrirSelecaoMesa(mesa);
        }
    }
}
