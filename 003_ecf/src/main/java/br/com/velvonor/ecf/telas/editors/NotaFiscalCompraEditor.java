/*
 * Shows and edits one incoming purchase note held by a NotaFiscalEntradaViewModel: header, totals,
 * supplier, duplicatas and payment widgets are bound to the note's properties, while the items
 * table lets the user link each item to a Produto. A note reaches the editor in one of three ways:
 * from the editor input in init, from a 44-digit key typed into the key field followed by Enter,
 * or from an XML file dialog. The loading paths shown end in atualizarInformacoesCampos, which
 * rebuilds the bindings against the current note object. Item links are kept twice, on the item
 * and in the view model's product list, so every linking path updates both and then resets the
 * table input. Saving and deactivating go through the view model and close the editor themselves.
 * A stored note is locked for the logged-in user in init and unlocked when changes are discarded
 * on close.
 */
package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.commands.EntradaProdutoSemNotaFiscalCommand;
import br.com.velvonor.ecf.aplicacao.exceptions.PreferenciasInvalidasException;
import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EditorHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.services.ProdutoFornecedorService;
import br.com.velvonor.ecf.aplicacao.services.ProdutoService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.PreferenciaFinanceiraViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.notacompra.ImportacaoNotaFiscal;
import br.com.velvonor.ecf.aplicacao.viewmodel.notacompra.NotaFiscalEntradaViewModel;
import br.com.velvonor.ecf.dominio.modelo.notaDestinada.StatusNotaDestinadaEnum;
import br.com.velvonor.ecf.dominio.modelo.notaFiscalCompra.DuplicataNotaEntrada;
import br.com.velvonor.ecf.dominio.modelo.notaFiscalCompra.FinalidadeNota;
import br.com.velvonor.ecf.dominio.modelo.notaFiscalCompra.ItemNotaFiscalEntrada;
import br.com.velvonor.ecf.dominio.modelo.notaFiscalCompra.NotaFiscalEntrada;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.produto.ProdutoFornecedor;
import br.com.velvonor.ecf.telas.dialogs.ErroDialog;
import br.com.velvonor.ecf.telas.dialogs.ImportarNotaArquivoXmlDialog;
import br.com.velvonor.ecf.telas.dialogs.ItemNotaFiscalEntradaDialog;
import br.com.velvonor.ecf.telas.editingSupport.AbstractComboBoxViewerCellEditor;
import br.com.velvonor.ecf.telas.editors.editorsInput.NotaFiscalCompraEditorInput;
import br.com.velvonor.ecf.telas.editors.editorsInput.ProdutoEditorInput;
import br.com.velvonor.ecf.telas.views.NotaDestinadaView;
import br.com.velvonor.ecf.telas.widgets.NumberTextField;
import br.com.velvonor.ecf.telas.widgets.formatter.VelvonorFormattedDateText;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.databinding.viewers.ViewerProperties;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.ISaveablePart2;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Editor subclass that fills in the hooks VelvonorEditor declares for building the form, saving,
 * deactivating and focusing.
 */
public class NotaFiscalCompraEditor extends VelvonorEditor {

    /**
     * Public editor identifier; it is the class's own fully qualified name as a string.
     */
    public static final String ID = "br.com.velvonor.ecf.telas.editors.NotaFiscalCompraEditor";
    /**
     * Context from the latest initDataBindings call; each call assigns a new context here, so this
     * field only reflects the most recent load of the note.
     */
    DataBindingContext bindingContext;

    /**
     * Shared state for every handler: it holds the note being edited, attached in init, and the
     * list of products linked to its items. The constructor assigns a fresh instance over this one
     * before init runs.
     */
    private NotaFiscalEntradaViewModel viewModel = new NotaFiscalEntradaViewModel();

    /**
     * The only header field the user types into for a new note; its text is bound to the note's
     * chaveAcesso, and Enter in it starts importarWeb.
     */
    private NumberTextField txtChaveAcesso;
    private Text txtSerie;
    private Text txtNumero;
    private Text txtTotalnota;
    private Text txtDataEmissao;
    private Text txtRazaoSocialForn;
    private Text txtCnpjForn;
    private Table tableItens;
    private Table tableDuplicata;
    private TableViewer tvDuplicata;
    private TableViewer tvItens;
    private Combo comboEspecie;
    private Combo comboFormaPagto;
    private ComboViewer cvEspecie;
    private ComboViewer cvFormaPagto;
    /**
     * Payment-form codes shown by cvFormaPagto; the label provider turns "0", "1" and "2" into
     * text, and the selected string itself is bound to the note's formaPagamento.
     */
    private List<String> formasPagamento = Arrays.asList("0","1","2");
    private ComboViewer cvFinalidadeNota;

    /**
     * Creates and paints the form sections and composites; it is built on the default display when
     * the editor object is constructed.
     */
    private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
    private Composite compositePadrao;
    private Composite compositeCabecalho;
    private Composite compositeItens;
    private Composite compositeTotalizador;
    private Composite compositePagamento;
    private Composite compositeFornecedor;
    private Composite compositeDuplicatas;
    /**
     * Context menu of the items table; the selection listener on tvItens enables its entries
     * according to whether the selected item already has a product.
     */
    private Menu menuItemNota;
    private MenuItem mntmCadastarProduto;
    private MenuItem mntmIdentificarProduto;
    private Text txtBaseICMS;
    private Text txtValorFrete;
    private Text txtValorICMS;
    private Text txtValorSeguro;
    private Text txtBaseCalculoICMSST;
    private Text txtDesconto;
    private Text txtIcmsST;
    private Text txtOutrasDespesas;
    private Text txtValorTotalProdutos;
    private Text txtValorIpi;
    private Text txtValorTotalNota;
    private MenuItem mntmRemoverProduto;
    private Button btnCancelar;
    private Logger log = Logger.getLogger(NotaFiscalCompraEditor.class);
    private Button btnImportarArquivoXml;
    /**
     * Item picked through "Cadastrar produto"; it stays set after the product editor opens so that
     * setAsyncFocus can later search a product by this item's EAN and link it, and it is cleared
     * there only once such a product is found.
     */
    protected ItemNotaFiscalEntrada itemSelecionado;
    private MenuItem mntmAjustarEstoqueProduto;

    /**
     * Gives each editor instance its own view model; the note is attached later in init, not here.
     */
    public NotaFiscalCompraEditor() {
        viewModel = new NotaFiscalEntradaViewModel();
    }

    /**
     * Saves in gated steps: the purchase-note financial preferences must be valid, otherwise a
     * preferences dialog opens and cancelling it aborts; then the view model saves the note; only
     * an OK status leads to the success notice and closing the editor. A
     * PreferenciasInvalidasException is logged at debug level and shown in an error dialog, and
     * nothing is saved.
     */
    @Override
    protected void salvarRegistro() {

        try {
            if( PreferenciaHelper.isOKPreferenciaFinanceiraNotaEntrada() == false ) {
                // The dialog receives a new, empty NotaFiscalEntrada rather than the note being
                // edited, so it only completes the preferences; only a CANCEL_STATUS result stops
                // the save, any other result continues to salvarNotaEntrada.
                PreferenciaFinanceiraViewModel prefViewModel = new PreferenciaFinanceiraViewModel();
                NotaFiscalEntrada nfEntrada = new NotaFiscalEntrada();
                if( prefViewModel.openDialog( nfEntrada ) == Status.CANCEL_STATUS) {
                    return;
                }
            }
        }
        catch(PreferenciasInvalidasException e) {
            log.debug("Ocorreu um erro ao salvar a nota de compra", e);
            new ErroDialog(e.getMessage()).setMensagem("Ocorreu um erro ao salvar a nota de compra").open();
            return;
        }

        // A non-OK status returns without any message from this method, leaving the editor open
        // with its data.
        if( viewModel.salvarNotaEntrada().isOK() == false ) {
            return;
        }

        NotifierHelper.notifySuccess("Salvo com sucesso", "A nota fiscal de compra foi salva com sucesso!");
        closeThisEditor();
    }

    /**
     * Deactivates the stored note through the view model; on success the editor closes and, if the
     * destined-notes view is open, its atualizaAposExcluir is called so its list matches the
     * change. The action is only offered for stored notes, as set in init.
     */
    @Override
    protected void excluirDesativarRegistro() {

        if( viewModel.excluirNotaCompra().isOK() == false ) {
            return;
        }

        NotifierHelper.notifySuccess("Desativado com sucesso", "A nota fiscal de compra foi desativada com sucesso.");
        closeThisEditor();

        // findView yields null when that view is not open in the active page; the cast assumes any
        // view under this id is a NotaDestinadaView.
        IViewPart part = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView( "br.com.velvonor.ecf.telas.views.notasDestinadasView" );
        if(part != null) {
            NotaDestinadaView view = (NotaDestinadaView)part;
            view.atualizaAposExcluir();
        }
    }

    /**
     * Builds the whole form on a 3-column grid: header, folding totals and items each span all
     * three columns; then the supplier spans two columns beside duplicatas, which spans two rows;
     * total and payment fill the next row beside duplicatas. Only widgets are made here; values
     * arrive through atualizarInformacoesCampos at the end, which needs every bound widget to
     * exist.
     */
    @Override
    protected void addComponents(Composite compositeTop) {
        compositePadrao = compositeTop;
        compositePadrao.setLayout(new GridLayout(3, false));
        setTitulo("Nota fiscal de compra");
        setImagem( ResourceManager.getPluginImage("nfe/lancarNota32.png") );
        Section sectionCabecalho = formToolkit.createSection(compositePadrao, Section.TITLE_BAR);
        sectionCabecalho.setDescription("");
        sectionCabecalho.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1));
        formToolkit.paintBordersFor(sectionCabecalho);
        sectionCabecalho.setText("Cabe\u00E7alho");
        sectionCabecalho.setExpanded(true);

        compositeCabecalho = formToolkit.createComposite(sectionCabecalho, SWT.NONE);
        formToolkit.paintBordersFor(compositeCabecalho);
        sectionCabecalho.setClient(compositeCabecalho);
        // Ten columns give five label/field pairs on the first row (key, espécie, número, série,
        // emission date); the finalidade pair wraps to the second row.
        compositeCabecalho.setLayout(new GridLayout(10, false));

        Label lblChaveAcesso = new Label(compositeCabecalho, SWT.NONE);
        lblChaveAcesso.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
        lblChaveAcesso.setText("Chave de acesso");

        txtChaveAcesso = new NumberTextField(compositeCabecalho, SWT.BORDER);
        GridData gdSctnChavedeAcesso = new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1);
        gdSctnChavedeAcesso.minimumWidth = 200;
        txtChaveAcesso.setLayoutData(gdSctnChavedeAcesso);
        txtChaveAcesso.setMessage("Chave de acesso + Enter(\u21B5) = importar os dados da NF-e");
        // Only Enter (SWT.CR) triggers the import for the typed key; every other traversal key
        // falls through without action.
        txtChaveAcesso.addTraverseListener( traveseEvent -> {
            if(traveseEvent.character != SWT.CR) return;
            importarWeb( txtChaveAcesso.getText() );
        });

        Label lblEspecie = new Label(compositeCabecalho, SWT.NONE);
        lblEspecie.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
        lblEspecie.setText("Esp\u00E9cie");

        cvEspecie = new ComboViewer(compositeCabecalho,  SWT.NONE);
        comboEspecie = cvEspecie.getCombo();
        // Espécie, número, série and emission date are disabled: they only display what the stored
        // note or an import provides through the bindings.
        comboEspecie.setEnabled(false);
        GridData gdComboEspecie = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        gdComboEspecie.widthHint = 101;
        comboEspecie.setLayoutData(gdComboEspecie);

        Label lblNumero = new Label(compositeCabecalho, SWT.NONE);
        lblNumero.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
        lblNumero.setText("N\u00FAmero");

        txtNumero = new Text(compositeCabecalho, SWT.BORDER);
        txtNumero.setEnabled(false);
        GridData gdTxtNumero = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        gdTxtNumero.widthHint = 58;
        txtNumero.setLayoutData(gdTxtNumero);

        Label lblSerie = new Label(compositeCabecalho, SWT.NONE);
        lblSerie.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
        lblSerie.setText("S\u00E9rie");

        txtSerie = new Text(compositeCabecalho, SWT.BORDER);
        GridData gdTxtSerie = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gdTxtSerie.widthHint = 29;
        txtSerie.setLayoutData(gdTxtSerie);
        txtSerie.setEnabled(false);

        Label lblDataEmissao = new Label(compositeCabecalho, SWT.NONE);
        lblDataEmissao.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
        lblDataEmissao.setText("Data de emiss\u00E3o");

        VelvonorFormattedDateText velvonorFormattedDateText = new VelvonorFormattedDateText(compositeCabecalho);
        txtDataEmissao = velvonorFormattedDateText.getControl();
        txtDataEmissao.setEnabled(false);
        GridData gdTxtDataEmissao = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        gdTxtDataEmissao.widthHint = 65;
        txtDataEmissao.setLayoutData(gdTxtDataEmissao);

        Label lblFinalidadeDaNota = new Label(compositeCabecalho, SWT.NONE);
        lblFinalidadeDaNota.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
        lblFinalidadeDaNota.setText("Finalidade da nota");

        // Read-only combo over all FinalidadeNota values, labelled by each value's description;
        // its selection is bound to the note's finalidade in initDataBindings.
        cvFinalidadeNota = new ComboViewer(compositeCabecalho, SWT.READ_ONLY);
        cvFinalidadeNota.setContentProvider(ArrayContentProvider.getInstance());
        cvFinalidadeNota.setInput(FinalidadeNota.values());
        cvFinalidadeNota.setLabelProvider( new LabelProvider(){
            @Override
            public String getText(Object element) {
                FinalidadeNota fin = (FinalidadeNota) element;
                return fin.getDescricao();
            }
        });

        Combo comboFinalidade = cvFinalidadeNota.getCombo();
        // Choosing a note-level finalidade copies it onto every item through finalidadePorItens,
        // but only when a note exists and its item list is non-null and non-empty. The copied
        // value is read from the note's finalidade, which the selection binding writes.
        comboFinalidade.addSelectionListener( new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if( viewModel.getNotaFiscalEntrada() == null ) return;
                if( viewModel.getNotaFiscalEntrada().getItensNotaFiscalEntrada() == null ) return;
                if( viewModel.getNotaFiscalEntrada().getItensNotaFiscalEntrada().isEmpty() ) return;
                finalidadePorItens( viewModel.getNotaFiscalEntrada());
            }
        });

        GridData gdComboFinalidade = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        comboFinalidade.setLayoutData(gdComboFinalidade);

        // Formatter captured by the quantity column's label provider, so it has to exist before
        // that column is created.
        DecimalFormat formatterQuantidade = FormatterHelper.createFormatter(4);

        // The only section with a TWISTIE, so the user can fold the totals; compositeTop is the
        // same composite as compositePadrao, assigned at the start of this method.
        Section sctnTotais = formToolkit.createSection(compositeTop, Section.TWISTIE | Section.TITLE_BAR);
        sctnTotais.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1));
        formToolkit.paintBordersFor(sctnTotais);
        sctnTotais.setText("Totais da nota");

        Composite compositeTotais = formToolkit.createComposite(sctnTotais, SWT.NONE);
        formToolkit.paintBordersFor(compositeTotais);
        sctnTotais.setClient(compositeTotais);
        // Twelve columns give six label/field pairs per row; the two empty labels after the
        // products total pad the first row so that frete starts the second.
        compositeTotais.setLayout(new GridLayout(12, false));

        Label lblBaseIcms = new Label(compositeTotais, SWT.NONE);
        lblBaseIcms.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblBaseIcms, true, true);
        lblBaseIcms.setText("Base de c\u00E1lculo ICMS");

        // Every totals field is a disabled, right-aligned display; its value comes only from the
        // note through the bindings, which observe these fields without modify events.
        txtBaseICMS = new Text(compositeTotais, SWT.BORDER | SWT.RIGHT);
        txtBaseICMS.setEnabled(false);
        GridData gdTxtBaseICMS = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        gdTxtBaseICMS.widthHint = 70;
        txtBaseICMS.setLayoutData(gdTxtBaseICMS);
        formToolkit.adapt(txtBaseICMS, true, true);

        Label lblValorICMS = new Label(compositeTotais, SWT.NONE);
        lblValorICMS.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblValorICMS, true, true);
        lblValorICMS.setText("Valor do ICMS");

        txtValorICMS = new Text(compositeTotais, SWT.BORDER | SWT.RIGHT);
        txtValorICMS.setEnabled(false);
        GridData gdTxtValorICMS = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        gdTxtValorICMS.widthHint = 70;
        txtValorICMS.setLayoutData(gdTxtValorICMS);
        formToolkit.adapt(txtValorICMS, true, true);

        Label lblBaseSTICMS = new Label(compositeTotais, SWT.NONE);
        lblBaseSTICMS.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblBaseSTICMS, true, true);
        lblBaseSTICMS.setText("Base de c\u00E1lculo ICMS ST");

        txtBaseCalculoICMSST = new Text(compositeTotais, SWT.BORDER | SWT.RIGHT);
        txtBaseCalculoICMSST.setEnabled(false);
        GridData gdTxtBaseCalculoICMSST = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        gdTxtBaseCalculoICMSST.widthHint = 70;
        txtBaseCalculoICMSST.setLayoutData(gdTxtBaseCalculoICMSST);
        formToolkit.adapt(txtBaseCalculoICMSST, true, true);

        Label lblValorIcmsSt = new Label(compositeTotais, SWT.RIGHT);
        lblValorIcmsSt.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblValorIcmsSt, true, true);
        lblValorIcmsSt.setText("Valor ICMS ST");

        txtIcmsST = new Text(compositeTotais, SWT.BORDER | SWT.RIGHT);
        txtIcmsST.setEnabled(false);
        GridData gdTxtIcmsST = new GridData(SWT.FILL, SWT.TOP, false, false, 1, 1);
        gdTxtIcmsST.widthHint = 81;
        txtIcmsST.setLayoutData(gdTxtIcmsST);
        formToolkit.adapt(txtIcmsST, true, true);

        Label lblValorProdutos = new Label(compositeTotais, SWT.NONE);
        lblValorProdutos.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblValorProdutos, true, true);
        lblValorProdutos.setText("Valor total dos produtos");

        txtValorTotalProdutos = new Text(compositeTotais, SWT.BORDER | SWT.RIGHT);
        txtValorTotalProdutos.setEnabled(false);
        GridData gdTxtValorTotalProdutos = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        gdTxtValorTotalProdutos.widthHint = 70;
        txtValorTotalProdutos.setLayoutData(gdTxtValorTotalProdutos);
        formToolkit.adapt(txtValorTotalProdutos, true, true);
        // Fillers for the two free cells of the first totals row; removing them would shift every
        // later pair one position.
        new Label(compositeTotais, SWT.NONE);
        new Label(compositeTotais, SWT.NONE);

        Label lblValorFrete = new Label(compositeTotais, SWT.NONE);
        lblValorFrete.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblValorFrete, true, true);
        lblValorFrete.setText("Valor de frete");

        txtValorFrete = new Text(compositeTotais, SWT.BORDER | SWT.RIGHT);
        txtValorFrete.setEnabled(false);
        GridData gdTxtValorFrete = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        gdTxtValorFrete.widthHint = 70;
        txtValorFrete.setLayoutData(gdTxtValorFrete);
        formToolkit.adapt(txtValorFrete, true, true);

        Label lblValorSeguro = new Label(compositeTotais, SWT.NONE);
        lblValorSeguro.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblValorSeguro, true, true);
        lblValorSeguro.setText("Valor do seguro");

        txtValorSeguro = new Text(compositeTotais, SWT.BORDER | SWT.RIGHT);
        txtValorSeguro.setEnabled(false);
        GridData gdTxtValorSeguro = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        gdTxtValorSeguro.widthHint = 70;
        txtValorSeguro.setLayoutData(gdTxtValorSeguro);
        formToolkit.adapt(txtValorSeguro, true, true);

        Label lblDesconto = new Label(compositeTotais, SWT.NONE);
        lblDesconto.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblDesconto, true, true);
        lblDesconto.setText("Desconto");

        txtDesconto = new Text(compositeTotais, SWT.BORDER | SWT.RIGHT);
        txtDesconto.setEnabled(false);
        GridData gdTxtDesconto = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        gdTxtDesconto.widthHint = 70;
        txtDesconto.setLayoutData(gdTxtDesconto);
        formToolkit.adapt(txtDesconto, true, true);

        Label lblOutrasDespesas = new Label(compositeTotais, SWT.NONE);
        lblOutrasDespesas.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblOutrasDespesas, true, true);
        lblOutrasDespesas.setText("Outras despesas");

        txtOutrasDespesas = new Text(compositeTotais, SWT.BORDER | SWT.RIGHT);
        txtOutrasDespesas.setEnabled(false);
        GridData gdTxtOutrasDespesas = new GridData(SWT.FILL, SWT.TOP, false, false, 1, 1);
        gdTxtOutrasDespesas.widthHint = 70;
        txtOutrasDespesas.setLayoutData(gdTxtOutrasDespesas);
        formToolkit.adapt(txtOutrasDespesas, true, true);

        Label lblValorIpi = new Label(compositeTotais, SWT.NONE);
        lblValorIpi.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblValorIpi, true, true);
        lblValorIpi.setText("Valor total do IPI");

        txtValorIpi = new Text(compositeTotais, SWT.BORDER | SWT.RIGHT);
        txtValorIpi.setEnabled(false);
        GridData gdTxtValorIpi = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        gdTxtValorIpi.widthHint = 70;
        txtValorIpi.setLayoutData(gdTxtValorIpi);
        formToolkit.adapt(txtValorIpi, true, true);

        Label lblValorTotalNota = new Label(compositeTotais, SWT.NONE);
        lblValorTotalNota.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblValorTotalNota, true, true);
        lblValorTotalNota.setText("Valor total Nota");

        txtValorTotalNota = new Text(compositeTotais, SWT.BORDER | SWT.RIGHT);
        txtValorTotalNota.setEnabled(false);
        GridData gdTxtValorTotalNota = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        gdTxtValorTotalNota.widthHint = 70;
        txtValorTotalNota.setLayoutData(gdTxtValorTotalNota);
        formToolkit.adapt(txtValorTotalNota, true, true);

        // The only section that takes extra vertical space, so the items table grows with the
        // editor.
        Section sectionItens = formToolkit.createSection(compositePadrao, Section.TITLE_BAR);
        sectionItens.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 3, 1));
        formToolkit.paintBordersFor(sectionItens);
        sectionItens.setText("Itens da nota fiscal");

        compositeItens = formToolkit.createComposite(sectionItens, SWT.NONE);
        formToolkit.paintBordersFor(compositeItens);
        sectionItens.setClient(compositeItens);
        compositeItens.setLayout(new GridLayout(4, false));

        tvItens = new TableViewer(compositeItens, SWT.BORDER | SWT.FULL_SELECTION);
        // Double click opens the link dialog for the clicked item. The link is recorded only when
        // the dialog returns OK and reports that no product was already informed: the item list is
        // set again as input, the chosen product joins the view model's list, and the refresh
        // recomputes colorSemProduto for each row.
        tvItens.addDoubleClickListener( (event) -> {
            ItemNotaFiscalEntrada itemNotaSelecionado = (ItemNotaFiscalEntrada)  SelectionHelper.getObject( tvItens.getSelection() );
            if( itemNotaSelecionado == null ) return;

            ItemNotaFiscalEntradaDialog dialog = new ItemNotaFiscalEntradaDialog( itemNotaSelecionado );
            if( dialog.open() == Window.OK && dialog.isProdutoJaInformado() == false) {
                MessageHelper.openInformation("Vinculação de produto concluída com sucesso!");
                // This replaces the observable list set in initDataBindings with the plain item
                // list; ArrayContentProvider handles both, since each is a Collection.
                tvItens.setInput( viewModel.getNotaFiscalEntrada().getItensNotaFiscalEntrada() );
                viewModel.addProdutoItem( dialog.getProduto() );
                tvItens.refresh();
            }
        });
        tvItens.setContentProvider(ArrayContentProvider.getInstance());
        // Keeps the context menu consistent with the selected row: register and link are enabled
        // only for items without a product, unlink and stock adjustment only for linked items. An
        // empty selection returns early and leaves the previous states as they were; each menu
        // handler checks the product again.
        tvItens.addSelectionChangedListener( (event) -> {

            IStructuredSelection selection = (IStructuredSelection) tvItens.getSelection();
            ItemNotaFiscalEntrada item = (ItemNotaFiscalEntrada)  selection.getFirstElement();

            if(item == null) return;

            mntmCadastarProduto.setEnabled( item.getProduto() == null);
            mntmIdentificarProduto.setEnabled( item.getProduto() == null);
            mntmRemoverProduto.setEnabled( item.getProduto() != null );
            mntmAjustarEstoqueProduto.setEnabled( item.getProduto() != null );
        });
        tableItens = tvItens.getTable();
        tableItens.setLinesVisible(true);
        tableItens.setHeaderVisible(true);
        // Spans all four columns of the items composite; the four legend labels below take one
        // column each.
        tableItens.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));

        TableViewerColumn tvcCodInterno = new TableViewerColumn(tvItens, SWT.NONE);
        // Every items column colours its text through item.colorSemProduto(); the red legend below
        // the table names this as the mark of an item with no linked product.
        tvcCodInterno.setLabelProvider( new ColumnLabelProvider() {

            @Override
            public String getText(Object element) {
                ItemNotaFiscalEntrada item = (ItemNotaFiscalEntrada)element;
                return item.getCodigoInterno();
            }

            @Override
            public Color getForeground(Object element) {
                ItemNotaFiscalEntrada item = (ItemNotaFiscalEntrada)element;
                return item.colorSemProduto();
            }
        });

        TableColumn tblclmnCodInterno = tvcCodInterno.getColumn();
        tblclmnCodInterno.setWidth(75);
        tblclmnCodInterno.setText("Cod interno");

        TableViewerColumn tvcDescricao = new TableViewerColumn(tvItens, SWT.NONE);
        tvcDescricao.setLabelProvider( new ColumnLabelProvider() {

            @Override
            public String getText(Object element) {
                ItemNotaFiscalEntrada item = (ItemNotaFiscalEntrada)element;
                return item.getDescricaoProduto();
            }

            @Override
            public Color getForeground(Object element) {
                ItemNotaFiscalEntrada item = (ItemNotaFiscalEntrada)element;
                return item.colorSemProduto();
            }
        });
        TableColumn tblclmnDescricao = tvcDescricao.getColumn();
        tblclmnDescricao.setWidth(163);
        tblclmnDescricao.setText("Descri\u00E7\u00E3o");

        TableViewerColumn tvcQuantidade = new TableViewerColumn(tvItens, SWT.NONE);
        tvcQuantidade.setLabelProvider( new ColumnLabelProvider() {

            @Override
            public String getText(Object element) {
                ItemNotaFiscalEntrada item = (ItemNotaFiscalEntrada)element;
                // A null quantity shows an empty cell instead of a formatted number.
                if(item.getQuantidade() != null) {
                    return formatterQuantidade.format(item.getQuantidade());
                }
                return "";
            }

            @Override
            public Color getForeground(Object element) {
                ItemNotaFiscalEntrada item = (ItemNotaFiscalEntrada)element;
                return item.colorSemProduto();
            }
        });
        TableColumn tblclmnQuantidade = tvcQuantidade.getColumn();
        tblclmnQuantidade.setWidth(75);
        tblclmnQuantidade.setText("Quantidade");

        TableViewerColumn tvcUnidade = new TableViewerColumn(tvItens, SWT.NONE);
        tvcUnidade.setLabelProvider( new ColumnLabelProvider() {

            @Override
            public String getText(Object element) {
                ItemNotaFiscalEntrada item = (ItemNotaFiscalEntrada)element;
                if( item.getUnidadeComercial() != null ) {
                    return item.getUnidadeComercial();
                }
                return "";
            }

            @Override
            public Color getForeground(Object element) {
                ItemNotaFiscalEntrada item = (ItemNotaFiscalEntrada)element;
                return item.colorSemProduto();
            }
        });
        TableColumn tblclmnUnidade = tvcUnidade.getColumn();
        tblclmnUnidade.setWidth(60);
        tblclmnUnidade.setText("Unidade");

        TableViewerColumn tvcVlrUnit = new TableViewerColumn(tvItens, SWT.NONE);
        tvcVlrUnit.setLabelProvider( new ColumnLabelProvider() {

            @Override
            public String getText(Object element) {
                ItemNotaFiscalEntrada item = (ItemNotaFiscalEntrada)element;
                // Money columns here use the default locale's currency format; unit value, total
                // and ICMS ST show the stored item value as is.
                return DecimalFormat.getCurrencyInstance().format(item.getValorUnitario());
            }

            @Override
            public Color getForeground(Object element) {
                ItemNotaFiscalEntrada item = (ItemNotaFiscalEntrada)element;
                return item.colorSemProduto();
            }
        });
        TableColumn tblclmnVlrUnit = tvcVlrUnit.getColumn();
        tblclmnVlrUnit.setWidth(80);
        tblclmnVlrUnit.setText("Vl. unit\u00E1rio");


        TableViewerColumn tvcValorDesconto = new TableViewerColumn(tvItens, SWT.NONE);
        tvcValorDesconto.setLabelProvider( new ColumnLabelProvider() {

            @Override
            public String getText(Object element) {
                ItemNotaFiscalEntrada item = (ItemNotaFiscalEntrada)element;
                // Shows MoneyHelper.dividir of the item's discount by its quantity, so this column
                // is a per-quantity value, unlike Vl. total, Vl. ICMS and Vl. frete, which show
                // the item values as stored.
                return DecimalFormat.getCurrencyInstance().format(MoneyHelper.dividir(item.getValorDesconto(), item.getQuantidade()));
            }

            @Override
            public Color getForeground(Object element) {
                ItemNotaFiscalEntrada item = (ItemNotaFiscalEntrada)element;
                return item.colorSemProduto();
            }
        });
        TableColumn tblclmnValorDesconto = tvcValorDesconto.getColumn();
        tblclmnValorDesconto.setWidth(85);
        tblclmnValorDesconto.setText("Vl. desconto");

        TableViewerColumn tvcValorTotal = new TableViewerColumn(tvItens, SWT.NONE);
        tvcValorTotal.setLabelProvider( new ColumnLabelProvider() {

            @Override
            public String getText(Object element) {
                ItemNotaFiscalEntrada item = (ItemNotaFiscalEntrada)element;
                return DecimalFormat.getCurrencyInstance().format(item.getValorTotal());
            }

            @Override
            public Color getForeground(Object element) {
                ItemNotaFiscalEntrada item = (ItemNotaFiscalEntrada)element;
                return item.colorSemProduto();
            }
        });
        TableColumn tblclmnValorTotal = tvcValorTotal.getColumn();
        tblclmnValorTotal.setWidth(85);
        tblclmnValorTotal.setText("Vl. total");

        TableViewerColumn tvcValorIcms = new TableViewerColumn(tvItens, SWT.NONE);
        tvcValorIcms.setLabelProvider( new ColumnLabelProvider() {

            @Override
            public String getText(Object element) {
                ItemNotaFiscalEntrada item = (ItemNotaFiscalEntrada)element;
                // A null ICMS value shows as zero currency; the stored value is shown without
                // dividing by quantity.
                return DecimalFormat.getCurrencyInstance().format( item.getValorIcms() != null ?
                        item.getValorIcms() :
                        BigDecimal.ZERO);
            }

            @Override
            public Color getForeground(Object element) {
                ItemNotaFiscalEntrada item = (ItemNotaFiscalEntrada)element;
                return item.colorSemProduto();
            }
        });
        TableColumn tblclmnValorICMS = tvcValorIcms.getColumn();
        tblclmnValorICMS.setWidth(75);
        tblclmnValorICMS.setText("Vl. ICMS");

        TableViewerColumn tvcValorIpi = new TableViewerColumn(tvItens, SWT.NONE);
        tvcValorIpi.setLabelProvider( new ColumnLabelProvider() {

            @Override
            public String getText(Object element) {
                ItemNotaFiscalEntrada item = (ItemNotaFiscalEntrada)element;
                // A null IPI shows as zero; otherwise the shown value is MoneyHelper.dividir of
                // IPI by quantity, like the discount column.
                return DecimalFormat.getCurrencyInstance().format(
                        item.getValorIpi() != null ? MoneyHelper.dividir(item.getValorIpi(),item.getQuantidade()) : BigDecimal.ZERO);
            }

            @Override
            public Color getForeground(Object element) {
                ItemNotaFiscalEntrada item = (ItemNotaFiscalEntrada)element;
                return item.colorSemProduto();
            }
        });
        TableColumn tblclmnValorIPI = tvcValorIpi.getColumn();
        tblclmnValorIPI.setWidth(75);
        tblclmnValorIPI.setText("Vl. IPI");

        TableViewerColumn tvcValorICMSST = new TableViewerColumn(tvItens, SWT.NONE);
        tvcValorICMSST.setLabelProvider( new ColumnLabelProvider() {

            @Override
            public String getText(Object element) {
                ItemNotaFiscalEntrada item = (ItemNotaFiscalEntrada)element;
                // Unlike the IPI and discount columns, ICMS ST is shown as stored, with no
                // per-quantity division and no null substitute.
                return DecimalFormat.getCurrencyInstance().format(item.getValorIcmsSt());
            }

            @Override
            public Color getForeground(Object element) {
                ItemNotaFiscalEntrada item = (ItemNotaFiscalEntrada)element;
                return item.colorSemProduto();
            }
        });
        TableColumn tblclmnValorICMSST = tvcValorICMSST.getColumn();
        tblclmnValorICMSST.setWidth(80);
        tblclmnValorICMSST.setText("Vl. ICMS ST");

        TableViewerColumn tvcValorFrete = new TableViewerColumn(tvItens, SWT.NONE);
        tvcValorFrete.setLabelProvider( new ColumnLabelProvider() {

            @Override
            public String getText(Object element) {
                ItemNotaFiscalEntrada item = (ItemNotaFiscalEntrada)element;
                // A null freight value shows as zero; freight is not divided by quantity.
                return DecimalFormat.getCurrencyInstance().format( item.getValorFrete() != null ?
                        item.getValorFrete() :
                        BigDecimal.ZERO);
            }

            @Override
            public Color getForeground(Object element) {
                ItemNotaFiscalEntrada item = (ItemNotaFiscalEntrada)element;
                return item.colorSemProduto();
            }
        });
        TableColumn tblclmnValorFrete = tvcValorFrete.getColumn();
        tblclmnValorFrete.setWidth(75);
        tblclmnValorFrete.setText("Vl. frete");

        TableViewerColumn tvcValorOutrasDespesas = new TableViewerColumn(tvItens, SWT.NONE);
        tvcValorOutrasDespesas.setLabelProvider( new ColumnLabelProvider() {

            @Override
            public String getText(Object element) {
                ItemNotaFiscalEntrada item = (ItemNotaFiscalEntrada)element;
                // Other expenses follow the IPI pattern: zero when null, else MoneyHelper.dividir
                // by quantity.
                return DecimalFormat.getCurrencyInstance().format(
                        item.getValorOutrasDespesas() != null ?
                                MoneyHelper.dividir(item.getValorOutrasDespesas(), item.getQuantidade()) : BigDecimal.ZERO);
            }

            @Override
            public Color getForeground(Object element) {
                ItemNotaFiscalEntrada item = (ItemNotaFiscalEntrada)element;
                return item.colorSemProduto();
            }
        });
        TableColumn tblclmnValorOutrasDespesas = tvcValorOutrasDespesas.getColumn();
        tblclmnValorOutrasDespesas.setWidth(85);
        tblclmnValorOutrasDespesas.setText("Vl. despesas");

        TableViewerColumn tableViewerColumn = new TableViewerColumn(tvItens, SWT.NONE);
        tableViewerColumn.setLabelProvider(new ColumnLabelProvider() {

            @Override
            public String getText(Object element) {
                ItemNotaFiscalEntrada item = (ItemNotaFiscalEntrada)element;
                // FCP ST also shows zero when null and otherwise the value divided through
                // MoneyHelper.dividir by the quantity.
                return DecimalFormat.getCurrencyInstance().format(
                        item.getValorFCPST() != null ?
                            MoneyHelper.dividir( item.getValorFCPST(), item.getQuantidade()) : BigDecimal.ZERO);
            }

            @Override
            public Color getForeground(Object element) {
                ItemNotaFiscalEntrada item = (ItemNotaFiscalEntrada)element;
                return item.colorSemProduto();
            }
        });
        TableColumn tblclmnVlFcpSt = tableViewerColumn.getColumn();
        tblclmnVlFcpSt.setWidth(85);
        tblclmnVlFcpSt.setText("Vl. FCP ST");

        TableViewerColumn tvcNcm = new TableViewerColumn(tvItens, SWT.NONE);
        tvcNcm.setLabelProvider( new ColumnLabelProvider() {

            @Override
            public String getText(Object element) {
                ItemNotaFiscalEntrada item = (ItemNotaFiscalEntrada)element;
                // NCM is returned as stored; a null value is passed straight to the table.
                return item.getNcm();
            }

            @Override
            public Color getForeground(Object element) {
                ItemNotaFiscalEntrada item = (ItemNotaFiscalEntrada)element;
                return item.colorSemProduto();
            }
        });

        TableColumn tblclmnNcm = tvcNcm.getColumn();
        tblclmnNcm.setWidth(80);
        tblclmnNcm.setText("NCM");

        TableViewerColumn tvcFinalidadeItem = new TableViewerColumn(tvItens, SWT.NONE);
        // AbstractComboBoxViewerCellEditor configures this column before its label provider is
        // set; the label shows the item's finalidade description, or nothing when the item has
        // none.
        AbstractComboBoxViewerCellEditor.criarColumnComboBoxFinalidadeItemNota(tvcFinalidadeItem);
        tvcFinalidadeItem.setLabelProvider( new ColumnLabelProvider() {

            @Override
            public String getText(Object element) {
                ItemNotaFiscalEntrada item = (ItemNotaFiscalEntrada)element;
                if( item.getFinalidade() != null) {
                    return item.getFinalidade().getDescricao();
                }
                return "";
            }

            @Override
            public Color getForeground(Object element) {
                ItemNotaFiscalEntrada item = (ItemNotaFiscalEntrada)element;
                return item.colorSemProduto();
            }
        });

        TableColumn tblclmnFinalidadeItem = tvcFinalidadeItem.getColumn();
        tblclmnFinalidadeItem.setWidth(100);
        tblclmnFinalidadeItem.setText("Finalidade item");

        // Context menu of the items table; each of its four entries acts on the current selection
        // and rechecks the item's link state before doing anything.
        menuItemNota = new Menu(tableItens);
        tableItens.setMenu(menuItemNota);

        mntmCadastarProduto = new MenuItem(menuItemNota, SWT.NONE);
        mntmCadastarProduto.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Assigned to the field rather than a local, so setAsyncFocus can later use this
                // item's EAN to link a product; an item that already has a product is ignored.
                itemSelecionado = (ItemNotaFiscalEntrada)  SelectionHelper.getObject( tvItens.getSelection() );
                if( itemSelecionado == null ) return;
                if( itemSelecionado.getProduto() != null) return;

                // Builds a new Produto from the item through duplicarProduto, then clears its
                // unit, marks it as coming from a purchase note and takes the item's unit value as
                // its note cost.
                Produto p = viewModel.duplicarProduto( itemSelecionado );
                p.setUnidadeComercial(null);
                p.setOrigemNotaEntrada(true);
                p.setValorCustoNotaEntrada(itemSelecionado.getValorUnitario());

                //VERIFICA SE O FORNECEDOR JÁ TEM ESTE ITEM
                if( new ProdutoFornecedorService().getProdutoCodigoInternoFornecedorProduto( itemSelecionado.getNotaFiscalEntrada().getFornecedor(),
                        itemSelecionado.getCodigoInterno(), p) == null) {

                        // Only when no mapping exists for this supplier and internal code does the
                        // new product get one, so the product editor opens with the supplier's own
                        // code attached.
                        ProdutoFornecedor produtoFornecedor = new ProdutoFornecedor();
                        produtoFornecedor.setClienteFornecedor( itemSelecionado.getNotaFiscalEntrada().getFornecedor() );
                        produtoFornecedor.setCodigoInternoFornecedor( itemSelecionado.getCodigoInterno() );
                        produtoFornecedor.setProduto(p);
                        p.adicionarFornecedor(produtoFornecedor);
                }

                // Opens the product editor on the unsaved product; the item itself is not linked
                // here.
                EditorHelper.abrirEditor( new ProdutoEditorInput(p), "br.com.velvonor.ecf.produtoEditor");
            }
        });

        mntmCadastarProduto.setImage( ImageEnum.ICONE_ADICIONAR.getImage() );
        mntmCadastarProduto.setText("Cadastrar produto");

        mntmIdentificarProduto = new MenuItem(menuItemNota, SWT.NONE);
        mntmIdentificarProduto.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // A local variable shadows the field, so this action leaves the pending item used
                // by setAsyncFocus untouched.
                ItemNotaFiscalEntrada itemSelecionado = (ItemNotaFiscalEntrada)  SelectionHelper.getObject( tvItens.getSelection() );
                if( itemSelecionado == null ) return;
                if( itemSelecionado.getProduto() != null) return;

                ItemNotaFiscalEntradaDialog dialog = new ItemNotaFiscalEntradaDialog( itemSelecionado );
                // Unlike the double click, any OK result links the product; the selection is
                // cleared whether or not the dialog was confirmed.
                if( dialog.open() == Window.OK) {
                    MessageHelper.openInformation("Vinculação de produto concluída com sucesso!");
                    tvItens.setInput( viewModel.getNotaFiscalEntrada().getItensNotaFiscalEntrada() );
                    viewModel.addProdutoItem( dialog.getProduto() );
                    tvItens.refresh();
                }

                tvItens.setSelection(null);
            }
        });

        mntmIdentificarProduto.setImage( ResourceManager.getPluginImage("produto/produtoAdd16.png") );
        mntmIdentificarProduto.setText("Vincular produto");

        mntmRemoverProduto = new MenuItem(menuItemNota, SWT.NONE);
        mntmRemoverProduto.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                ItemNotaFiscalEntrada itemSelecionado = (ItemNotaFiscalEntrada)  SelectionHelper.getObject( tvItens.getSelection() );
                if( itemSelecionado == null ) return;
                if( itemSelecionado.getProduto() == null) return;

                // An item whose stock was already generated keeps its product: unlinking is
                // refused with a warning and nothing changes.
                if( itemSelecionado.getEstoqueGerado() == true)  {
                    NotifierHelper.notifyWarn("Aten\u00E7\u00E3o!", "N\u00E3o \u00E9 possivel desvincular produto, estoque j\u00E1 foi movimentado");
                    return;
                }

                // Unlinking undoes both records, removing the product from the view model's list
                // and clearing the item's reference, before the table is reset and redrawn.
                viewModel.getProdutosItens().remove( itemSelecionado.getProduto() );
                itemSelecionado.setProduto(null);
                tvItens.setInput( viewModel.getNotaFiscalEntrada().getItensNotaFiscalEntrada() );
                tvItens.refresh();
                tvItens.setSelection(null);
            }
        });
        mntmRemoverProduto.setImage( ImageEnum.ICONE_REMOVER.getImage() );
        mntmRemoverProduto.setText( "Remover v\u00EDnculo do produto");

        mntmAjustarEstoqueProduto = new MenuItem(menuItemNota, SWT.NONE);
        mntmAjustarEstoqueProduto.addSelectionListener( new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                ItemNotaFiscalEntrada itemSelecionado = (ItemNotaFiscalEntrada)  SelectionHelper.getObject( tvItens.getSelection() );
                if( itemSelecionado == null ) return;
                if( itemSelecionado.getProduto() == null) return;

                // Hands the linked item to EntradaProdutoSemNotaFiscalCommand and runs it; the
                // editor does not refresh the table afterwards.
                EntradaProdutoSemNotaFiscalCommand ajusteCommand = new EntradaProdutoSemNotaFiscalCommand();
                ajusteCommand.setItemNotaEntrada(itemSelecionado);
                ajusteCommand.executeCommand();
            }
        });

        mntmAjustarEstoqueProduto.setImage(ResourceManager.getPluginImage("produto/produtoAdd16.png"));
        mntmAjustarEstoqueProduto.setText("Ajuste de estoque");

        // Legend for the colour coding: red rows are items not linked to a product.
        Label lblImg = formToolkit.createLabel(compositeItens, "Item em Vermelho:", SWT.NONE);
        lblImg.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
        lblImg.setFont( SWTResourceManager.getFont("Segoe UI", 8, SWT.ITALIC) );

        Label lblMsgAjuda = formToolkit.createLabel(compositeItens, "Item n\u00E3o vinculado a um produto.", SWT.NONE);
        lblMsgAjuda.setFont( SWTResourceManager.getFont("Segoe UI", 8, SWT.ITALIC) );

        // Second legend pair telling the user that a double click on a row shows or sets its
        // product link.
        Label lblVisualizacao = new Label(compositeItens, SWT.NONE);
        lblVisualizacao.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, false, false, 1, 1) );
        formToolkit.adapt(lblVisualizacao, true, true);
        lblVisualizacao.setFont( SWTResourceManager.getFont("Segoe UI", 8, SWT.ITALIC) );
        lblVisualizacao.setForeground( SWTResourceManager.getColor(SWT.COLOR_RED) );
        lblVisualizacao.setText("Visualiza\u00E7\u00E3o de v\u00EDnculo de produto:");

        Label lblVisualizacaoDesc = new Label(compositeItens, SWT.NONE);
        lblVisualizacaoDesc.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, false, false, 1, 1) );
        formToolkit.adapt(lblVisualizacaoDesc, true, true);
        lblVisualizacaoDesc.setFont( SWTResourceManager.getFont("Segoe UI", 8, SWT.ITALIC) );
        lblVisualizacaoDesc.setText("D\u00EA um duplo click sobre o produto desejado");

        Section sectionFornecedor = formToolkit.createSection(compositePadrao, Section.TITLE_BAR);
        sectionFornecedor.setDescription("");
        // The supplier section spans two of the three grid columns; the duplicatas section created
        // next takes the third.
        sectionFornecedor.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
        sectionFornecedor.setText("Fornecedor");
        sectionFornecedor.setExpanded(true);

        compositeFornecedor = formToolkit.createComposite(sectionFornecedor, SWT.NONE);
        formToolkit.paintBordersFor(compositeFornecedor);
        sectionFornecedor.setClient(compositeFornecedor);
        compositeFornecedor.setLayout(new GridLayout(4, false));

        Label lblRazoSocial = new Label(compositeFornecedor, SWT.NONE);
        lblRazoSocial.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
        lblRazoSocial.setText("Raz\u00E3o social");

        txtRazaoSocialForn = new Text(compositeFornecedor, SWT.BORDER);
        txtRazaoSocialForn.setEnabled(false);
        txtRazaoSocialForn.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

        Label lblCnpj = new Label(compositeFornecedor, SWT.NONE);
        lblCnpj.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
        lblCnpj.setText("CNPJ");

        txtCnpjForn = new Text(compositeFornecedor, SWT.BORDER);
        txtCnpjForn.setEnabled(false);
        GridData gdTxtCnpjForn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gdTxtCnpjForn.widthHint = 105;
        txtCnpjForn.setLayoutData(gdTxtCnpjForn);

        Section sectionDuplicatas = formToolkit.createSection(compositePadrao, Section.TITLE_BAR);
        sectionDuplicatas.setDescription("");
        // Spans two rows so that it stands beside both the supplier section and the total/payment
        // row under it.
        sectionDuplicatas.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 2));
        formToolkit.paintBordersFor(sectionDuplicatas);
        sectionDuplicatas.setText("Duplicatas");
        sectionDuplicatas.setExpanded(true);

        compositeDuplicatas = formToolkit.createComposite(sectionDuplicatas, SWT.NONE);
        formToolkit.paintBordersFor(compositeDuplicatas);
        sectionDuplicatas.setClient(compositeDuplicatas);
        compositeDuplicatas.setLayout(new GridLayout(1, false));

        tvDuplicata = new TableViewer(compositeDuplicatas,  SWT.BORDER | SWT.FULL_SELECTION);
        tvDuplicata.setContentProvider( ArrayContentProvider.getInstance() );
        tableDuplicata = tvDuplicata.getTable();
        tableDuplicata.setLinesVisible(true);
        tableDuplicata.setHeaderVisible(true);
        GridData gdTableDuplicata = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
        gdTableDuplicata.heightHint = 97;
        tableDuplicata.setLayoutData(gdTableDuplicata);

        TableViewerColumn tvcData = new TableViewerColumn(tvDuplicata, SWT.NONE);
        tvcData.setLabelProvider( new ColumnLabelProvider()  {

            @Override
            public String getText(Object element) {
                DuplicataNotaEntrada duplicata = (DuplicataNotaEntrada)element;
                // Due date in the default locale's medium date style, the style
                // DateFormat.getDateInstance() uses with no arguments.
                return DateFormat.getDateInstance().format(duplicata.getDataVencimento());
            }
        });

        TableColumn tblclmnData = tvcData.getColumn();
        tblclmnData.setWidth(110);
        tblclmnData.setText("Data vencimento");

        TableViewerColumn tvcNumero = new TableViewerColumn(tvDuplicata, SWT.NONE);
        tvcNumero.setLabelProvider( new ColumnLabelProvider() {

            @Override
            public String getText(Object element) {
                DuplicataNotaEntrada duplicata = (DuplicataNotaEntrada)element;
                return duplicata.getNumeroDuplicata();
            }
        });

        TableColumn tblclmnNumero = tvcNumero.getColumn();
        tblclmnNumero.setWidth(100);
        tblclmnNumero.setText("N\u00FAmero");

        TableViewerColumn tvcValor = new TableViewerColumn(tvDuplicata, SWT.NONE);
        tvcValor.setLabelProvider( new ColumnLabelProvider() {

            @Override
            public String getText(Object element) {
                DuplicataNotaEntrada duplicata = (DuplicataNotaEntrada)element;
                return DecimalFormat.getCurrencyInstance().format(duplicata.getValor());
            }
        });

        TableColumn tblclmnValor = tvcValor.getColumn();
        tblclmnValor.setWidth(100);
        tblclmnValor.setText("Valor");

        Section sectionTotalizador = formToolkit.createSection(compositePadrao, Section.TITLE_BAR);
        sectionTotalizador.setDescription("");
        sectionTotalizador.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
        sectionTotalizador.setText("Total");
        sectionTotalizador.setExpanded(true);

        compositeTotalizador = formToolkit.createComposite(sectionTotalizador, SWT.NONE);
        formToolkit.paintBordersFor(compositeTotalizador);
        sectionTotalizador.setClient(compositeTotalizador);
        compositeTotalizador.setLayout(new GridLayout(2, false));

        Label lblTotalDaNota = new Label(compositeTotalizador, SWT.NONE);
        lblTotalDaNota.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
        lblTotalDaNota.setText("Total da nota");

        txtTotalnota = new Text(compositeTotalizador, SWT.BORDER);
        txtTotalnota.setEnabled(false);
        GridData gdTxtTotalnota = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
        gdTxtTotalnota.widthHint = 93;
        txtTotalnota.setLayoutData(gdTxtTotalnota);

        Section sectionPagamento = formToolkit.createSection(compositePadrao, Section.TITLE_BAR);
        sectionPagamento.setDescription("");
        GridData gdSectionPagamento = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
        gdSectionPagamento.widthHint = 342;
        sectionPagamento.setLayoutData(gdSectionPagamento);
        sectionPagamento.setText("Pagamento");

        compositePagamento = formToolkit.createComposite(sectionPagamento, SWT.NONE);
        formToolkit.paintBordersFor(compositePagamento);
        sectionPagamento.setClient(compositePagamento);
        compositePagamento.setLayout(new GridLayout(2, false));

        Label lblFormaPagamento = new Label(compositePagamento, SWT.NONE);
        lblFormaPagamento.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
        lblFormaPagamento.setText("Forma pagamento");

        cvFormaPagto = new ComboViewer(compositePagamento, SWT.READ_ONLY);
        comboFormaPagto = cvFormaPagto.getCombo();
        cvFormaPagto.setContentProvider( ArrayContentProvider.getInstance() );
        cvFormaPagto.setInput(formasPagamento);
        cvFormaPagto.setLabelProvider(new LabelProvider(){

            @Override
            public String getText(Object element) {

                // The three known codes get a fixed caption; any other value falls back to
                // LabelProvider's default text for the element.
                if( element.equals("0") ) {
                    return "0 - \u00C0 vista";
                }

                if(element.equals("1")) {
                    return "1 - \u00C0 prazo";
                }

                if(element.equals("2")) {
                    return "2 - Outros";
                }
                return super.getText(element);
            }
        });
        // Disabled: the payment form is only displayed, set by the stored note or an import
        // through the selection binding.
        comboFormaPagto.setEnabled(false);
        GridData gdComboFormaPagto = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        gdComboFormaPagto.widthHint = 145;
        comboFormaPagto.setLayoutData(gdComboFormaPagto);

        // Cancel button whose action delegates to cancelarEntradaNota; the "F4" is part of the
        // caption text.
        btnCancelar = addBotao("Cancelar | F4", new Action() {
          @Override
            public void run() {
                cancelarEntradaNota();
            }
        }, "assets/funcoes/cancelar32.png", true );

        btnImportarArquivoXml = addBotao("Importar arquivo XML", new Action() {
            @Override
            public void run() {
                // After OK, ImportacaoNotaFiscal fills the view model from the chosen XML text,
                // then atualizarInformacoesCampos rebinds the form so the widgets show the
                // imported values.
                ImportarNotaArquivoXmlDialog dialog = new ImportarNotaArquivoXmlDialog();
                if( dialog.open() == Window.OK ) {
                    ImportacaoNotaFiscal notaFiscalImport = new ImportacaoNotaFiscal();
                    notaFiscalImport.importarNotaArquivoXml( dialog.getConteudoXml(), viewModel );
                    atualizarInformacoesCampos();
                }
            }
        }, ImageEnum.ICONE_XML_GRANDE.getCaminho(), true);

        // A stored note (one with an id) is shown read-mostly: the key field is not editable, both
        // tables ignore touch input, the note finalidade combo is disabled, and cancel and XML
        // import are hidden.
        if( viewModel.getNotaFiscalEntrada().getId() != null) {
            txtChaveAcesso.setEditable(false);
            tableItens.setTouchEnabled(false);
            tableDuplicata.setTouchEnabled(false);
            cvFinalidadeNota.getControl().setEnabled(false);
            btnCancelar.setVisible(false);
            btnImportarArquivoXml.setVisible(false);
        }
        // Runs last because the bindings read every widget field created above; calling it earlier
        // would bind to null widgets.
        atualizarInformacoesCampos();
    }

    /**
     * Cancelling applies only to a note not yet stored, and only after the user confirms (answer
     * YES_ID). For a stored note this does nothing.
     */
    public void cancelarEntradaNota() {
       if(viewModel.getNotaFiscalEntrada().getId() == null && MessageHelper.openQuestionWarnYesNo("Deseja cancelar a entrada da nota ?") == IDialogConstants.YES_ID) {
           closeThisEditor();
       }
    }

    /**
     * Checks the key before asking the view model to import: an empty key does nothing silently,
     * and a key that is not exactly 44 characters, has any non-digit, or matches a note already
     * entered shows an error and stops. For example, a 43-digit key fails the length check, and 44
     * characters with one letter fail isNumeric.
     */
    private void importarWeb(String chave) {
        if( chave.isEmpty() ) return;

        if( chave.length() != 44) {
            NotifierHelper.notifyErro("Ocorreu um erro", "Tamanho da chave inv\u00E1lido!");
            return;
        }

        if(StringUtils.isNumeric( chave ) == false) {
            NotifierHelper.notifyErro("Ocorreu um erro", "Chave deve conter apenas n\u00FAmeros!");
            return;
        }

        // A non-null result means a note with this access key already exists, so the import is
        // refused.
        if( viewModel.getChaveAcessoNotaFiscal(chave) != null ) {
            NotifierHelper.notifyErro("Ocorreu um erro", "J\u00E1 foi lan\u00E7ada uma nota com esta chave de acesso!");
            return;
        }

        // This method does not refresh the widgets; atualizarInformacoesAposImportacao, which
        // rebinds the form and disables the key field, is not called here.
        viewModel.importarNotaFiscal(chave);

    }

    /**
     * Reloads the products linked to the note's items into the view model, rebuilds every binding
     * against the current note object, and disables XML import once the note has an access key.
     * The rebuild is needed because the POJO observables do not notice later changes made to the
     * note's fields.
     */
    private void atualizarInformacoesCampos() {
        viewModel.produtosNotaEntrada( viewModel.getNotaFiscalEntrada() );
        initDataBindings();
        if( viewModel.getNotaFiscalEntrada().getChaveAcesso() != null ) {
            btnImportarArquivoXml.setEnabled(false);
        }

    }

    /**
     * Refreshes the form after an import, then locks the key field so the same note cannot be
     * imported again from this editor, and moves focus to the finalidade combo as the next step.
     */
    public void atualizarInformacoesAposImportacao() {
        atualizarInformacoesCampos();
        txtChaveAcesso.setEnabled(false);
        cvFinalidadeNota.getCombo().setFocus();
    }

    /**
     * Overwrites every item's finalidade with the note's, including values chosen by hand in the
     * item column, then redraws the table; the item list must not be null.
     */
    public void finalidadePorItens(  NotaFiscalEntrada nota) {
        for(ItemNotaFiscalEntrada item:nota.getItensNotaFiscalEntrada()){
            item.setFinalidade( nota.getFinalidade() );
        }

        tvItens.refresh();
    }

    /**
     * Takes the note from the NotaFiscalCompraEditorInput (any other input type fails the cast)
     * and offers deactivation only for a stored note. A stored note is marked locked for the
     * logged-in user and saved at once; promptToSaveOnClose releases the lock when changes are
     * discarded. addComponents reads this note, so init must have run first.
     */
    public void init(IEditorSite site, IEditorInput input) throws PartInitException {
        NotaFiscalCompraEditorInput editorInput = (NotaFiscalCompraEditorInput)input;
        viewModel.setNotaFiscalEntrada( editorInput.getNotaFiscalEntrada() );
        setShowExcluir( viewModel.getNotaFiscalEntrada().getId() != null );

        if( viewModel.getNotaFiscalEntrada().getId() != null)
        {
            viewModel.getNotaFiscalEntrada().setBloqueadoEdicao(true);
            viewModel.getNotaFiscalEntrada().setUsuarioEdicao(UsuarioHelper.getUsuarioLogado());
            viewModel.salvar();
        }
        this.setSite(site);
        this.setInput(editorInput);
    }

    /**
     * Reports the note unchanged only while it has no items, no número and no série; any note with
     * data, including a stored one opened just to view, is reported dirty. The item list must not
     * be null.
     */
    @Override
    public boolean isDirty() {
        if( viewModel.getNotaFiscalEntrada().getItensNotaFiscalEntrada().isEmpty() &&
                viewModel.getNotaFiscalEntrada().getNumero() == null &&
                viewModel.getNotaFiscalEntrada().getSerie() == null)
            return false;
        else
            return true;
    }

    /**
     * The code treats YES_ID as "save" and NO_ID as "discard". Any other answer, and the save path, return
     * CANCEL. On the save path salvarRegistro closes the editor itself once saving succeeds, so
     * the workbench must not close it a second time. If saving fails, the editor stays open with
     * its data.
     */
    @Override
    public int promptToSaveOnClose() {
        String questao = "A nota fiscal de compra n\u00E3o foi salva! Deseja salvar esta nota antes de fechar?";
        int ret = MessageHelper.openQuestionYesNoCancel(questao);
        if( ret == IDialogConstants.YES_ID )
                salvarRegistro();
        // Discarding reverts pending entity changes, then either unlocks a stored note by clearing
        // the lock flag and editing user and saving, or, for a note never stored, sets its
        // destined-note status back to NAO_LANCADA.
        if( ret == IDialogConstants.NO_ID ) {
            EntityManagerHelper.revertChanges();

            if(viewModel.getNotaFiscalEntrada().getId() != null)
            {
                viewModel.getNotaFiscalEntrada().setBloqueadoEdicao(false);
                viewModel.getNotaFiscalEntrada().setUsuarioEdicao(null);
                viewModel.salvar();
            }
            else {
                viewModel.atualizaNotaDestinada(viewModel.getNotaFiscalEntrada(), StatusNotaDestinadaEnum.NAO_LANCADA);
            }
            return ISaveablePart2.NO;
        }

        return ISaveablePart2.CANCEL;
    }

    /**
     * Public entry for linking a product from outside the editor: it adds the product only to the
     * view model's list and redraws; no item's produto is set here.
     */
    public void addProduto(Produto produto) {
        tvItens.setInput(viewModel.getNotaFiscalEntrada().getItensNotaFiscalEntrada());
        viewModel.addProdutoItem(produto);
        tvItens.refresh();
    }

    @Override
    protected void setAsyncFocus() {
        // The key field is null before addComponents runs and disposed after the editor closes; in
        // both cases the method does nothing.
        if( txtChaveAcesso == null ) return;
        if( txtChaveAcesso.isDisposed() ) return;
        txtChaveAcesso.setFocus();

        // Without a pending item that has a non-empty EAN, unlinked items are matched
        // automatically through the supplier's mappings by internal code; otherwise the EAN path
        // further down runs.
        if( (this.itemSelecionado == null) || (this.itemSelecionado.getEanComercial() == null ) || (this.itemSelecionado.getEanComercial().isEmpty())) {

            // Compares counts only: with 5 items and 5 entries in the product list the scan is
            // skipped, with 5 items and 3 entries it runs.
            if( viewModel.getProdutosItens().size() == viewModel.getNotaFiscalEntrada().getItensNotaFiscalEntrada().size() ) return; //Todos os itens estão vinculados a um produto

            for(ItemNotaFiscalEntrada item:viewModel.getNotaFiscalEntrada().getItensNotaFiscalEntrada()) {
                if(item.getProduto() != null)  continue;

                // One service lookup per unlinked item, keyed by the note's supplier and the
                // item's internal code; a match is linked on both the view model and the item.
                ProdutoFornecedor produtoFornecedor = new ProdutoFornecedorService().getProdutoCodigoInternoFornecedor( viewModel.getNotaFiscalEntrada().getFornecedor(), item.getCodigoInterno() );
                if( produtoFornecedor != null ) {
                    viewModel.addProdutoItem( produtoFornecedor.getProduto() );
                    item.setProduto( produtoFornecedor.getProduto() );
                }
            }

            // Resetting the input and refreshing recomputes each row's colour after the automatic
            // links; this path ends here and never reaches the EAN search.
            tvItens.setInput( viewModel.getNotaFiscalEntrada().getItensNotaFiscalEntrada() );
            tvItens.refresh();
            return;
        }

        // Looks up the pending item's EAN; when nothing matches, itemSelecionado stays set, so a
        // later call tries again.
        Produto produto = new ProdutoService().findByEan( itemSelecionado.getEanComercial() );
        if( produto != null ){
            ProdutoFornecedor produtoFornecedor = new ProdutoFornecedor();
            produtoFornecedor.setClienteFornecedor( itemSelecionado.getNotaFiscalEntrada().getFornecedor() );
            produtoFornecedor.setCodigoInternoFornecedor( itemSelecionado.getCodigoInterno() );
            produtoFornecedor.setProduto(produto);

            // The new supplier mapping is only added to the product's in-memory list; nothing is
            // saved here. The pending item and the table selection are cleared once the link is
            // made.
            produto.getFornecedores().add( produtoFornecedor );
            itemSelecionado.setProduto( produto );
            tvItens.setInput( viewModel.getNotaFiscalEntrada().getItensNotaFiscalEntrada() );
            viewModel.addProdutoItem( produto );
            tvItens.refresh();
            itemSelecionado = null;
            tvItens.setSelection(null);
        }
    }

    /**
     * Binds each widget to a property of the current note: the key, série, número, date and total
     * fields watch SWT.Modify so typing updates the note; the totals and supplier fields use
     * SWT.NONE and only receive values. Date and the total go through string/Date and
     * string/BigDecimal converters, and both combos bind their selected element. The note must be
     * set and the widgets created before this runs.
     */
    protected DataBindingContext initDataBindings() {
        bindingContext = new DataBindingContext();
        IObservableValue<String> observeTextTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtChaveAcesso);
        // PojoProperties observes a plain object without change events, so a value set on the note
        // after binding does not reach the widget until the bindings are rebuilt.
        IObservableValue<Object> chaveAcessoServicegetNotaFiscalEntradaObserveValue = PojoProperties.value("chaveAcesso").observe(viewModel.getNotaFiscalEntrada());
        bindingContext.bindValue(observeTextTextObserveWidget, chaveAcessoServicegetNotaFiscalEntradaObserveValue, null, null);

        IObservableValue<String> observeTextComboEspecieObserveWidget = WidgetProperties.text().observe(comboEspecie);
        IObservableValue<Object> especieServicegetNotaFiscalEntradaObserveValue = PojoProperties.value("especie").observe(viewModel.getNotaFiscalEntrada());
        bindingContext.bindValue(observeTextComboEspecieObserveWidget, especieServicegetNotaFiscalEntradaObserveValue, null, null);

        IObservableValue<String> observeTextTxtSerieObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtSerie);
        IObservableValue<Object> serieServicegetNotaFiscalEntradaObserveValue = PojoProperties.value("serie").observe(viewModel.getNotaFiscalEntrada());
        bindingContext.bindValue(observeTextTxtSerieObserveWidget, serieServicegetNotaFiscalEntradaObserveValue, null, null);

        IObservableValue<String> observeTextTxtNumeroObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNumero);
        IObservableValue<Object> numeroServicegetNotaFiscalEntradaObserveValue = PojoProperties.value("numero").observe(viewModel.getNotaFiscalEntrada());
        bindingContext.bindValue(observeTextTxtNumeroObserveWidget, numeroServicegetNotaFiscalEntradaObserveValue, null, null);

        IObservableValue<String> observeTextTxtDataEmissaoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDataEmissao);
        IObservableValue<Object> dataEmissaoServicegetNotaFiscalEntradaObserveValue = PojoProperties.value("dataEmissao").observe(viewModel.getNotaFiscalEntrada());
        bindingContext.bindValue(observeTextTxtDataEmissaoObserveWidget, dataEmissaoServicegetNotaFiscalEntradaObserveValue, DataBindHelper.stringToDateConverter(), DataBindHelper.dateToStringConverter());

        IObservableValue<String> observeTextTxtTotalnotaObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtTotalnota);
        IObservableValue<Object> valorTotalNFServicegetNotaFiscalEntradaObserveValue = PojoProperties.value("valorTotalNF").observe(viewModel.getNotaFiscalEntrada());
        bindingContext.bindValue(observeTextTxtTotalnotaObserveWidget, valorTotalNFServicegetNotaFiscalEntradaObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter());

        // Binds the selected code string, not the combo text, so the note's formaPagamento holds
        // "0", "1" or "2".
        IObservableValue<Object> observeTextComboFormaPagtoObserveWidget = ViewerProperties.singleSelection().observe(cvFormaPagto);
        IObservableValue<Object> formaPagamentoServicegetNotaFiscalEntradaObserveValue = PojoProperties.value("formaPagamento").observe(viewModel.getNotaFiscalEntrada());
        bindingContext.bindValue(observeTextComboFormaPagtoObserveWidget, formaPagamentoServicegetNotaFiscalEntradaObserveValue, null, null);

        IObservableValue<Object> observeSingleSelectionCvFinalidadeNota = ViewerProperties.singleSelection().observe(cvFinalidadeNota);
        IObservableValue<Object> finalidadeServicegetNotaFiscalEntradaObserveValue = PojoProperties.value("finalidade").observe(viewModel.getNotaFiscalEntrada());
        bindingContext.bindValue(observeSingleSelectionCvFinalidadeNota, finalidadeServicegetNotaFiscalEntradaObserveValue, null, null);

        IObservableValue<String> observeTextTxtBaseICMSObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtBaseICMS);
        IObservableValue<Object> baseCalculoIcmsServicegetNotaFiscalEntradaObserveValue = PojoProperties.value("baseCalculoIcms").observe(viewModel.getNotaFiscalEntrada());
        bindingContext.bindValue(observeTextTxtBaseICMSObserveWidget, baseCalculoIcmsServicegetNotaFiscalEntradaObserveValue, null, null);

        IObservableValue<String> observeTextTxtValorFreteObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtValorFrete);
        IObservableValue<Object> valorFreteServicegetNotaFiscalEntradaObserveValue = PojoProperties.value("valorFrete").observe(viewModel.getNotaFiscalEntrada());
        bindingContext.bindValue(observeTextTxtValorFreteObserveWidget, valorFreteServicegetNotaFiscalEntradaObserveValue, null, null);

        IObservableValue<String> observeTextTxtValorICMSObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtValorICMS);
        IObservableValue<Object> valorIcmsServicegetNotaFiscalEntradaObserveValue = PojoProperties.value("valorIcms").observe(viewModel.getNotaFiscalEntrada());
        bindingContext.bindValue(observeTextTxtValorICMSObserveWidget, valorIcmsServicegetNotaFiscalEntradaObserveValue, null, null);

        IObservableValue<String> observeTextTxtValorSeguroObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtValorSeguro);
        IObservableValue<Object> valorSeguroServicegetNotaFiscalEntradaObserveValue = PojoProperties.value("valorSeguro").observe(viewModel.getNotaFiscalEntrada());
        bindingContext.bindValue(observeTextTxtValorSeguroObserveWidget, valorSeguroServicegetNotaFiscalEntradaObserveValue, null, null);

        IObservableValue<String> observeTextTxtBaseCalculoICMSSTObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtBaseCalculoICMSST);
        IObservableValue<Object> baseCalculoIcmsSTServicegetNotaFiscalEntradaObserveValue = PojoProperties.value("baseCalculoIcmsST").observe(viewModel.getNotaFiscalEntrada());
        bindingContext.bindValue(observeTextTxtBaseCalculoICMSSTObserveWidget, baseCalculoIcmsSTServicegetNotaFiscalEntradaObserveValue, null, null);

        IObservableValue<String> observeTextTxtDescontoObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtDesconto);
        IObservableValue<Object> valorDescontoServicegetNotaFiscalEntradaObserveValue = PojoProperties.value("valorDesconto").observe(viewModel.getNotaFiscalEntrada());
        bindingContext.bindValue(observeTextTxtDescontoObserveWidget, valorDescontoServicegetNotaFiscalEntradaObserveValue, null, null);

        IObservableValue<String> observeTextTxtIcmsSTObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtIcmsST);
        IObservableValue<Object> valorIcmsSTServicegetNotaFiscalEntradaObserveValue = PojoProperties.value("valorIcmsST").observe(viewModel.getNotaFiscalEntrada());
        bindingContext.bindValue(observeTextTxtIcmsSTObserveWidget, valorIcmsSTServicegetNotaFiscalEntradaObserveValue, null, null);

        IObservableValue<String> observeTextTxtOutrasDespesasObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtOutrasDespesas);
        IObservableValue<Object> valorOutrasDespesasServicegetNotaFiscalEntradaObserveValue = PojoProperties.value("valorOutrasDespesas").observe(viewModel.getNotaFiscalEntrada());
        bindingContext.bindValue(observeTextTxtOutrasDespesasObserveWidget, valorOutrasDespesasServicegetNotaFiscalEntradaObserveValue, null, null);

        IObservableValue<String> observeTextTxtValorIpiObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtValorIpi);
        IObservableValue<Object> valorIpiServicegetNotaFiscalEntradaObserveValue = PojoProperties.value("valorIpi").observe(viewModel.getNotaFiscalEntrada());
        bindingContext.bindValue(observeTextTxtValorIpiObserveWidget, valorIpiServicegetNotaFiscalEntradaObserveValue, null, null);

        IObservableValue<String> observeTextTxtValorTotalProdutosObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtValorTotalProdutos);
        IObservableValue<Object> valorTotalServicegetNotaFiscalEntradaObserveValue = PojoProperties.value("valorTotal").observe(viewModel.getNotaFiscalEntrada());
        bindingContext.bindValue(observeTextTxtValorTotalProdutosObserveWidget, valorTotalServicegetNotaFiscalEntradaObserveValue, null, null);

        IObservableValue<String> observeTextTxtValorTotalNotaObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtValorTotalNota);
        // Reuses the valorTotalNF observable from the total-section field, so both total fields
        // show the same note value.
        bindingContext.bindValue(observeTextTxtValorTotalNotaObserveWidget, valorTotalNFServicegetNotaFiscalEntradaObserveValue, null, null);

        IObservableValue<String> observeTextTxtRazaoSocialFornObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtRazaoSocialForn);
        // Nested paths read through the note's fornecedor; both supplier fields are disabled and
        // only display these values.
        IObservableValue<Object> fornecedornomeRazaoViewModelgetNotaFiscalEntradaObserveValue = PojoProperties.value("fornecedor.nomeRazao").observe(viewModel.getNotaFiscalEntrada());
        bindingContext.bindValue(observeTextTxtRazaoSocialFornObserveWidget, fornecedornomeRazaoViewModelgetNotaFiscalEntradaObserveValue, null, null);

        IObservableValue<String> observeTextTxtCnpjFornObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtCnpjForn);
        IObservableValue<Object> fornecedorcpfCnpjViewModelgetNotaFiscalEntradaObserveValue = PojoProperties.value("fornecedor.cpfCnpj").observe(viewModel.getNotaFiscalEntrada());
        bindingContext.bindValue(observeTextTxtCnpjFornObserveWidget, fornecedorcpfCnpjViewModelgetNotaFiscalEntradaObserveValue, null, null);

        // The item and duplicata tables get observable lists of the note's collections;
        // ArrayContentProvider reads them as plain Collections, so they show the items present at
        // bind time.
        tvItens.setInput(PojoProperties.list("itensNotaFiscalEntrada").observe( viewModel.getNotaFiscalEntrada()) );
        tvDuplicata.setInput(PojoProperties.list("duplicatas").observe( viewModel.getNotaFiscalEntrada()) );
        return bindingContext;
    }

}
