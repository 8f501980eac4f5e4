/*
 * Provides the editing screen for one product's nutritional information. It builds SWT and Forms
 * widgets for the product, code, portion, per-portion amounts, %VD values and a list of extra
 * notes, then binds them to the InformacaoNutricional held by the view model through JFace data
 * binding. init places the model from the editor input into the view model, and addComponents
 * reads that model's id and deactivated state, so it depends on init having run first. Event
 * handlers change the model directly (selected product, calculated %VD values, extra notes) and
 * then call initDataBinding to rebuild every binding so the widgets show the new state. Saving,
 * deactivating and reactivating are handed to the view model, and the editor closes only when the
 * returned status is OK.
 */
package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.InformacaoNutricionalViewModel;
import br.com.velvonor.ecf.dominio.modelo.informacaonutricional.FracaoMedidaCaseiraEnum;
import br.com.velvonor.ecf.dominio.modelo.informacaonutricional.InformacaoNutricional;
import br.com.velvonor.ecf.dominio.modelo.informacaonutricional.InformacaoNutricionalExtra;
import br.com.velvonor.ecf.dominio.modelo.informacaonutricional.MedidaCaseiraEnum;
import br.com.velvonor.ecf.dominio.modelo.informacaonutricional.UnidadePorcaoEnum;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.telas.editors.editorsInput.InformacaoNutricionalEditorInput;
import br.com.velvonor.ecf.telas.notifier.cache.ImageCache;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;
import br.com.velvonor.ecf.telas.widgets.NumberTextField;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.databinding.viewers.ObservableListContentProvider;
import org.eclipse.jface.databinding.viewers.ViewerProperties;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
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
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.SWTResourceManager;

public class InformacaoNutricionalEditor extends VelvonorEditor {

    /**
     * Holds the binding context currently in use. initDataBinding replaces it on every call, so
     * handlers must not keep a reference to an older one.
     */
    protected DataBindingContext bindingContext;

    /**
     * Public identifier of this editor; its value is the class's fully qualified name.
     */
    public static final String ID = "br.com.velvonor.ecf.telas.editors.InformacaoNutricionalEditor";

    /**
     * Creates every section and composite on this screen and adapts plain widgets to the form
     * look; it is created on the default display when the editor object is constructed.
     */
    private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());

    /**
     * Owns the InformacaoNutricional being edited. init swaps in the editor input's model, and
     * every handler and binding below reads or writes through getInformacaoNutricional().
     */
    private InformacaoNutricionalViewModel viewModel = new InformacaoNutricionalViewModel();
    /**
     * Disabled product text; its content comes only from the binding on produto.codigoDescricao
     * after a product is chosen with the selection button.
     */
    private Text txtProduto;
    private Text txtPorcao;
    private Text txtValorEnergetico;
    private Text txtCarboidratos;
    private Text txtProteinas;
    private Text txtGordurasTotais;
    private Text txtGordurasSaturadas;
    private Text txtGordurasTrans;
    private Text txtFibra;
    private Text txtSodio;
    /**
     * The eight %VD fields are disabled and show only values that the focus-lost handlers compute
     * through the view model and that the bindings copy in.
     */
    private Text txtValorDiarioValorEnergetico;
    private Text txtValorDiarioCarboidratos;
    private Text txtValorDiarioProteinas;
    private Text txtValorDiarioGordurasTotais;
    private Text txtValorDiarioGordurasSaturadas;
    private Text txtValorDiarioGordurasTrans;
    private Text txtValorDiarioFibraAlimentar;
    private Text txtValorDiarioSodio;
    private Text txtMedidaCaseira;
    /**
     * The three combo viewers list every constant of their enum and are bound by selection to the
     * matching model property.
     */
    private ComboViewer cvUnidadePorcao;
    private ComboViewer cvFracaoMedidaCaseira;
    private ComboViewer cvMedidaCaseira;
    private Text txtCodigo;
    private Text txtInformacaoExtra;
    /**
     * Shows the model's extra notes; its input is the observable list that initDataBinding sets
     * again on each call.
     */
    private TableViewer tvInformacoesExtras;

    /**
     * Builds the whole widget tree in four stacked sections (product, nutritional data, extra
     * notes and the reactivate button) and ends with the first binding pass, which needs every
     * widget field created beforehand.
     */
    @Override
    protected void addComponents(final Composite compositeTop) {

        this.setTitulo("Informação nutricional");
        this.setImagem(ImageCache.getImage("infoNutricional/infoNutricional32.png"));

        // A single column, so each top-level section takes a full row in creation order.
        compositeTop.setLayout(new GridLayout(1, false));

        final Section sctnProduto = formToolkit.createSection(compositeTop, Section.TITLE_BAR);
        sctnProduto.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        formToolkit.paintBordersFor(sctnProduto);
        sctnProduto.setText("Produto");
        sctnProduto.setExpanded(true);

        final Composite compositeProdut = formToolkit.createComposite(sctnProduto, SWT.NONE);
        formToolkit.paintBordersFor(compositeProdut);
        sctnProduto.setClient(compositeProdut);
        // Three columns hold the label, the disabled product text and the select button on one
        // row.
        compositeProdut.setLayout(new GridLayout(3, false));

        final Label lblProduto = new Label(compositeProdut, SWT.NONE);
        lblProduto.setLayoutData(
                new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblProduto, true, true);
        lblProduto.setText("Produto");

        txtProduto = new Text(compositeProdut, SWT.BORDER);
        txtProduto.setEnabled(false);
        txtProduto.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        formToolkit.adapt(txtProduto, true, true);

        // The only way to set the product, because txtProduto is disabled.
        final Button btnSelecionarProduto = new Button(compositeProdut, SWT.NONE);
        btnSelecionarProduto.setImage(ImageCache.getImage("funcoes/selecionar16.png"));
        btnSelecionarProduto.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent e) {
                // A null result means no product was chosen, and the current product stays
                // unchanged.
                final Produto produto = DialogHelper.openProdutoSelectionDialog(false);
                if (produto == null)
                    return;

                // Looks up an existing record for the chosen product. When one is found, an error
                // naming its code is shown and the model keeps its previous product, so one
                // product cannot get a second record from this screen.
                final InformacaoNutricional infoNutri = viewModel.findInformacaoNutricionalByProduto(produto);
                if (infoNutri != null) {
                    NotifierHelper.notifyErro("Ocorreu um erro", "Já existe informação nutricional [codigo = " + infoNutri.getCodigo() + "] cadastrada para este produto");
                    return;
                }
                // The product is set on the POJO directly. Pojo observables get no change events,
                // so the rebind that follows is what makes txtProduto show the new product's
                // codigoDescricao.
                viewModel.getInformacaoNutricional().setProduto(produto);
                initDataBinding();
            }
        });
        formToolkit.adapt(btnSelecionarProduto, true, true);

        final Section sctnInformacoesNutricionais = formToolkit.createSection(compositeTop, Section.TITLE_BAR);
        sctnInformacoesNutricionais.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        formToolkit.paintBordersFor(sctnInformacoesNutricionais);
        sctnInformacoesNutricionais.setText("Informação nutricional");

        final Composite compositeInformacoesNutricionais = formToolkit.createComposite(sctnInformacoesNutricionais, SWT.NONE);
        formToolkit.paintBordersFor(compositeInformacoesNutricionais);
        sctnInformacoesNutricionais.setClient(compositeInformacoesNutricionais);
        // Three columns: the code label and field plus a filler on the first row, then the portion
        // section spanning all three, then amounts (two columns) beside %VD (one column).
        compositeInformacoesNutricionais.setLayout(new GridLayout(3, false));
        compositeInformacoesNutricionais.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

        final Label lblCodigo = new Label(compositeInformacoesNutricionais, SWT.NONE);
        lblCodigo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblCodigo, true, true);
        lblCodigo.setText("Código");

        // NumberTextField is this project's numeric text widget; its constructor argument is
        // passed as given.
        txtCodigo = new NumberTextField(compositeInformacoesNutricionais, SWT.BORDER, 4);
        final GridData gdTxtCodigo = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gdTxtCodigo.widthHint = 60;
        txtCodigo.setLayoutData(gdTxtCodigo);
        // The code is editable only while the model has no id, so a record that already has an id
        // keeps its code read-only.
        txtCodigo.setEnabled(viewModel.getInformacaoNutricional().getId() == null);
        // When focus leaves the code field, the view model checks the code already written into
        // the model by the Modify binding. For a code that is already in use, a warning is shown
        // and the text turns red; otherwise the color is reset, so a corrected code clears the
        // red.
        txtCodigo.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(final FocusEvent e) {
                if (viewModel.isCodigoCadastrado()) {
                    MessageHelper.openWarning("Código [" + viewModel.getInformacaoNutricional().getCodigo() + "] já está cadastrado no sistema!");
                    txtCodigo.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
                } else {
                    txtCodigo.setForeground(SWTResourceManager.getColor(-1));
                }
            }
        });
        formToolkit.adapt(txtCodigo, true, true);
        // Empty filler that takes the third cell of the code row, so the portion section that
        // follows starts on a new row.
        new Label(compositeInformacoesNutricionais, SWT.NONE);

        final Section sctnPorcao = formToolkit.createSection(compositeInformacoesNutricionais, Section.TITLE_BAR);
        // Spans all three columns of the parent grid.
        sctnPorcao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1));
        formToolkit.paintBordersFor(sctnPorcao);
        sctnPorcao.setText("Porção");

        final Composite compositePorcao = formToolkit.createComposite(sctnPorcao, SWT.NONE);
        sctnPorcao.setClient(compositePorcao);
        // Seven columns fit the portion label, amount, unit combo, household-measure label,
        // amount, fraction combo and measure combo on one row; adding a widget here needs the
        // count raised.
        compositePorcao.setLayout(new GridLayout(7, false));
        compositePorcao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

        final Label lblPorcao = new Label(compositePorcao, SWT.NONE);
        lblPorcao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblPorcao, true, true);
        lblPorcao.setText("Porção de");

        txtPorcao = new NumberTextField(compositePorcao, SWT.BORDER, 3);
        final GridData gdTxtPorcao = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        gdTxtPorcao.widthHint = 50;
        txtPorcao.setLayoutData(gdTxtPorcao);
        // Limits the portion amount to three characters.
        txtPorcao.setTextLimit(3);
        formToolkit.adapt(txtPorcao, true, true);

        cvUnidadePorcao = new ComboViewer(compositePorcao, SWT.READ_ONLY);
        // Shows each unit constant by its getUnidade() text; the viewer's input is the full
        // values() array.
        cvUnidadePorcao.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(final Object element) {
                UnidadePorcaoEnum unidadePorcao = (UnidadePorcaoEnum) element;
                return unidadePorcao.getUnidade();
            }
        });
        cvUnidadePorcao.setContentProvider(ArrayContentProvider.getInstance());
        cvUnidadePorcao.setInput(UnidadePorcaoEnum.values());

        final Combo comboUnidadePorcao = cvUnidadePorcao.getCombo();
        final GridData gdComboUnidadePorcao = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        gdComboUnidadePorcao.widthHint = 40;
        comboUnidadePorcao.setLayoutData(gdComboUnidadePorcao);
        formToolkit.paintBordersFor(comboUnidadePorcao);
        // Preselects the first entry on the raw Combo. Programmatic select sends no selection
        // event, so the model is not written here, and the later binding pass copies the model's
        // value into the selection.
        comboUnidadePorcao.select(0);

        final Label lblMedidaCaseira = new Label(compositePorcao, SWT.NONE);
        lblMedidaCaseira.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblMedidaCaseira, true, true);
        lblMedidaCaseira.setText("Medida caseira");

        txtMedidaCaseira = new NumberTextField(compositePorcao, SWT.BORDER, 2);
        final GridData gdTxtMedidaCaseira = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        gdTxtMedidaCaseira.widthHint = 50;
        txtMedidaCaseira.setLayoutData(gdTxtMedidaCaseira);
        // Limits the household-measure quantity to two characters.
        txtMedidaCaseira.setTextLimit(2);
        formToolkit.adapt(txtMedidaCaseira, true, true);

        cvFracaoMedidaCaseira = new ComboViewer(compositePorcao, SWT.READ_ONLY);
        // Shows each fraction constant by its getDescricao() text.
        cvFracaoMedidaCaseira.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(Object element) {
                FracaoMedidaCaseiraEnum fracao = (FracaoMedidaCaseiraEnum) element;
                return fracao.getDescricao();
            }
        });
        cvFracaoMedidaCaseira.setContentProvider(ArrayContentProvider.getInstance());
        cvFracaoMedidaCaseira.setInput(FracaoMedidaCaseiraEnum.values());

        final Combo comboFracaoMedidaCaseira = cvFracaoMedidaCaseira.getCombo();
        final GridData gdComboFracaoMedidaCaseira = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        gdComboFracaoMedidaCaseira.widthHint = 60;
        comboFracaoMedidaCaseira.setLayoutData(gdComboFracaoMedidaCaseira);
        formToolkit.paintBordersFor(comboFracaoMedidaCaseira);
        comboFracaoMedidaCaseira.select(0);

        cvMedidaCaseira = new ComboViewer(compositePorcao, SWT.READ_ONLY);
        // Shows each household-measure constant by its getDescricao() text.
        cvMedidaCaseira.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(Object element) {
                MedidaCaseiraEnum fracao = (MedidaCaseiraEnum) element;
                return fracao.getDescricao();
            }
        });
        cvMedidaCaseira.setContentProvider(ArrayContentProvider.getInstance());
        cvMedidaCaseira.setInput(MedidaCaseiraEnum.values());

        final Combo comboMedidaCaseira = cvMedidaCaseira.getCombo();
        final GridData gdComboMedidaCaseira = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        gdComboMedidaCaseira.widthHint = 150;
        comboMedidaCaseira.setLayoutData(gdComboMedidaCaseira);
        formToolkit.paintBordersFor(comboMedidaCaseira);
        comboMedidaCaseira.select(0);

        final Section sctnQuantidadePorPorcao = formToolkit.createSection(compositeInformacoesNutricionais, Section.TITLE_BAR);
        // Spans two of the three parent columns, leaving the third for the %VD section so each
        // amount row lines up with a %VD field.
        sctnQuantidadePorPorcao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
        formToolkit.paintBordersFor(sctnQuantidadePorPorcao);
        sctnQuantidadePorPorcao.setText("Quantidade por porção");

        final Composite compositeQuantidadePorPorcao = formToolkit.createComposite(sctnQuantidadePorPorcao, SWT.NONE);
        formToolkit.paintBordersFor(compositeQuantidadePorPorcao);
        sctnQuantidadePorPorcao.setClient(compositeQuantidadePorPorcao);
        // Two columns, one label and one field per nutrient. The row order here must match the
        // order of the %VD fields below, because the two sections are aligned only by position.
        compositeQuantidadePorPorcao.setLayout(new GridLayout(2, false));
        compositeQuantidadePorPorcao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

        final Label lblValorEnergetico = new Label(compositeQuantidadePorPorcao, SWT.NONE);
        lblValorEnergetico.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblValorEnergetico, true, true);
        lblValorEnergetico.setText("Valor energético (Kcal)");

        txtValorEnergetico = new NumberTextField(compositeQuantidadePorPorcao, SWT.BORDER, 3);
        final GridData gdTxtValorEnergetico = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        gdTxtValorEnergetico.widthHint = 80;
        txtValorEnergetico.setLayoutData(gdTxtValorEnergetico);
        // On focus loss, the energy value already written by the Modify binding is turned into a
        // %VD by calcularValorDiarioCalorias. The result is stored on the model, and the rebind
        // pushes it into the disabled %VD field.
        txtValorEnergetico.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(final FocusEvent e) {
                viewModel.getInformacaoNutricional().setValorDiarioValorEnergetico(viewModel.calcularValorDiarioCalorias());
                initDataBinding();
            }
        });
        // Allows up to four characters for energy.
        txtValorEnergetico.setTextLimit(4);
        formToolkit.adapt(txtValorEnergetico, true, true);

        final Label lblCarboidratos = new Label(compositeQuantidadePorPorcao, SWT.NONE);
        lblCarboidratos.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblCarboidratos, true, true);
        lblCarboidratos.setText("Carboidratos (g)");

        // MoneyTextField is this project's decimal text widget. Its text is converted to
        // BigDecimal by the binding pass.
        txtCarboidratos = new MoneyTextField(compositeQuantidadePorPorcao, SWT.BORDER, 1);
        txtCarboidratos.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

        // Recomputes the carbohydrate %VD from the value the binding has already stored, then
        // rebinds so the %VD column shows it.
        txtCarboidratos.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(final FocusEvent e) {
                viewModel.getInformacaoNutricional().setValorDiarioCarboidratos(viewModel.calcularValorDiarioCarboidratos());
                initDataBinding();
            }
        });
        // Allows up to five characters for carbohydrates; the other gram fields take four.
        txtCarboidratos.setTextLimit(5);
        formToolkit.adapt(txtCarboidratos, true, true);

        final Label lblProteinas = new Label(compositeQuantidadePorPorcao, SWT.NONE);
        lblProteinas.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblProteinas, true, true);
        lblProteinas.setText("Proteínas (g)");

        txtProteinas = new MoneyTextField(compositeQuantidadePorPorcao, SWT.BORDER, 1);
        txtProteinas.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

        // Recomputes the protein %VD and rebinds so the disabled field is refreshed.
        txtProteinas.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(final FocusEvent e) {
                viewModel.getInformacaoNutricional().setValorDiarioProteinas(viewModel.calcularValorDiarioProteinas());
                initDataBinding();
            }
        });
        txtProteinas.setTextLimit(4);
        formToolkit.adapt(txtProteinas, true, true);

        final Label lblGordurasTotais = new Label(compositeQuantidadePorPorcao, SWT.NONE);
        lblGordurasTotais.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblGordurasTotais, true, true);
        lblGordurasTotais.setText("Gorduras totais (g)");

        txtGordurasTotais = new MoneyTextField(compositeQuantidadePorPorcao, SWT.BORDER, 1);
        txtGordurasTotais.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

        // Recomputes the total fat %VD and rebinds.
        txtGordurasTotais.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(final FocusEvent e) {
                viewModel.getInformacaoNutricional().setValorDiarioGordurasTotais(viewModel.calcularValorDiarioGordurasTotais());
                initDataBinding();
            }
        });
        txtGordurasTotais.setTextLimit(4);
        formToolkit.adapt(txtGordurasTotais, true, true);

        final Label lblGordurasSaturadas = new Label(compositeQuantidadePorPorcao, SWT.NONE);
        lblGordurasSaturadas.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblGordurasSaturadas, true, true);
        lblGordurasSaturadas.setText("Gorduras saturadas (g)");

        txtGordurasSaturadas = new MoneyTextField(compositeQuantidadePorPorcao, SWT.BORDER, 1);
        txtGordurasSaturadas.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

        // Recomputes the saturated fat %VD and rebinds.
        txtGordurasSaturadas.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(final FocusEvent e) {
                viewModel.getInformacaoNutricional().setValorDiarioGordurasSaturadas(viewModel.calcularValorDiarioGordurasSaturadas());
                initDataBinding();
            }
        });
        txtGordurasSaturadas.setTextLimit(4);
        formToolkit.adapt(txtGordurasSaturadas, true, true);

        final Label lblGordurasTrans = new Label(compositeQuantidadePorPorcao, SWT.NONE);
        lblGordurasTrans.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblGordurasTrans, true, true);
        lblGordurasTrans.setText("Gorduras trans (g)");

        txtGordurasTrans = new MoneyTextField(compositeQuantidadePorPorcao, SWT.BORDER, 1);
        txtGordurasTrans.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

        // Unlike the other nutrients, the trans fat %VD is not calculated. It is set to zero on
        // every focus loss, whatever amount was typed.
        txtGordurasTrans.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(final FocusEvent e) {
                viewModel.getInformacaoNutricional().setValorDiarioGordurasTrans(0);
                initDataBinding();
            }
        });
        txtGordurasTrans.setTextLimit(4);
        formToolkit.adapt(txtGordurasTrans, true, true);

        final Label lblFibra = new Label(compositeQuantidadePorPorcao, SWT.NONE);
        lblFibra.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblFibra, true, true);
        lblFibra.setText("Fibra alimentar (g)");

        txtFibra = new MoneyTextField(compositeQuantidadePorPorcao, SWT.BORDER, 1);
        txtFibra.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

        // Recomputes the dietary fiber %VD and rebinds.
        txtFibra.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(final FocusEvent e) {
                viewModel.getInformacaoNutricional().setValorDiarioFibraAlimentar(viewModel.calcularValorDiarioFibraAlimentar());
                initDataBinding();
            }
        });
        txtFibra.setTextLimit(4);
        formToolkit.adapt(txtFibra, true, true);

        final Label lblSodio = new Label(compositeQuantidadePorPorcao, SWT.NONE);
        lblSodio.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblSodio, true, true);
        lblSodio.setText("Sódio (mg)");

        // Sodium uses the integer text widget and is bound later without converters, unlike the
        // gram fields that go through BigDecimal converters.
        txtSodio = new NumberTextField(compositeQuantidadePorPorcao, SWT.BORDER, 4);
        txtSodio.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

        // Recomputes the sodium %VD from the stored sodium value and rebinds.
        txtSodio.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(final FocusEvent e) {
                viewModel.getInformacaoNutricional().setValorDiarioSodio(viewModel.calcularValorDiarioSodio());
                initDataBinding();
            }
        });
        // Allows up to five characters for sodium.
        txtSodio.setTextLimit(5);
        formToolkit.adapt(txtSodio, true, true);

        final Section sctnValorDiario = formToolkit.createSection(compositeInformacoesNutricionais, Section.TITLE_BAR);
        // Takes the third column of the parent grid and fills vertically so its fields can sit
        // beside the amount rows.
        sctnValorDiario.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, false, 1, 1));
        formToolkit.paintBordersFor(sctnValorDiario);
        sctnValorDiario.setText("%VD");

        final Composite compositeValorDiario = formToolkit.createComposite(sctnValorDiario, SWT.NONE);
        formToolkit.paintBordersFor(compositeValorDiario);
        sctnValorDiario.setClient(compositeValorDiario);
        // One column stacks the eight %VD fields in the same order as the nutrient rows: energy,
        // carbohydrates, proteins, total fat, saturated fat, trans fat, fiber, sodium.
        compositeValorDiario.setLayout(new GridLayout(1, false));
        compositeValorDiario.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));

        txtValorDiarioValorEnergetico = new NumberTextField(compositeValorDiario, SWT.BORDER, 2);
        // Disabled so %VD values change only through the focus handlers; the bindings still write
        // their text.
        txtValorDiarioValorEnergetico.setEnabled(false);
        final GridData gdTxtValorDiarioValorEnergetico = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        gdTxtValorDiarioValorEnergetico.widthHint = 20;
        txtValorDiarioValorEnergetico.setLayoutData(gdTxtValorDiarioValorEnergetico);
        formToolkit.adapt(txtValorDiarioValorEnergetico, true, true);

        txtValorDiarioCarboidratos = new NumberTextField(compositeValorDiario, SWT.BORDER, 2);
        txtValorDiarioCarboidratos.setEnabled(false);
        final GridData gdTxtValorDiarioCarboidratos = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        gdTxtValorDiarioCarboidratos.widthHint = 20;
        txtValorDiarioCarboidratos.setLayoutData(gdTxtValorDiarioCarboidratos);
        formToolkit.adapt(txtValorDiarioCarboidratos, true, true);

        txtValorDiarioProteinas = new NumberTextField(compositeValorDiario, SWT.BORDER, 2);
        txtValorDiarioProteinas.setEnabled(false);
        final GridData gdTxtValorDiarioProteinas = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        gdTxtValorDiarioProteinas.widthHint = 20;
        txtValorDiarioProteinas.setLayoutData(gdTxtValorDiarioProteinas);
        formToolkit.adapt(txtValorDiarioProteinas, true, true);

        txtValorDiarioGordurasTotais = new NumberTextField(compositeValorDiario, SWT.BORDER, 2);
        txtValorDiarioGordurasTotais.setEnabled(false);
        final GridData gdTxtValorDiarioGorduraTotal = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        gdTxtValorDiarioGorduraTotal.widthHint = 20;
        txtValorDiarioGordurasTotais.setLayoutData(gdTxtValorDiarioGorduraTotal);
        formToolkit.adapt(txtValorDiarioGordurasTotais, true, true);

        txtValorDiarioGordurasSaturadas = new NumberTextField(compositeValorDiario, SWT.BORDER, 2);
        txtValorDiarioGordurasSaturadas.setEnabled(false);
        final GridData gdTxtValorDiarioGorduraSaturadas = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        gdTxtValorDiarioGorduraSaturadas.widthHint = 20;
        txtValorDiarioGordurasSaturadas.setLayoutData(gdTxtValorDiarioGorduraSaturadas);
        formToolkit.adapt(txtValorDiarioGordurasSaturadas, true, true);

        txtValorDiarioGordurasTrans = new NumberTextField(compositeValorDiario, SWT.BORDER, 2);
        txtValorDiarioGordurasTrans.setEnabled(false);
        final GridData gdTxtValorDiarioGorduraTrans = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        gdTxtValorDiarioGorduraTrans.widthHint = 20;
        txtValorDiarioGordurasTrans.setLayoutData(gdTxtValorDiarioGorduraTrans);
        formToolkit.adapt(txtValorDiarioGordurasTrans, true, true);

        txtValorDiarioFibraAlimentar = new NumberTextField(compositeValorDiario, SWT.BORDER, 2);
        txtValorDiarioFibraAlimentar.setEnabled(false);
        final GridData gdTxtValorDiarioFibra = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        gdTxtValorDiarioFibra.widthHint = 20;
        txtValorDiarioFibraAlimentar.setLayoutData(gdTxtValorDiarioFibra);
        formToolkit.adapt(txtValorDiarioFibraAlimentar, true, true);

        txtValorDiarioSodio = new NumberTextField(compositeValorDiario, SWT.BORDER, 2);
        txtValorDiarioSodio.setEnabled(false);
        final GridData gdTxtValorDiarioSodio = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        gdTxtValorDiarioSodio.widthHint = 20;
        txtValorDiarioSodio.setLayoutData(gdTxtValorDiarioSodio);
        formToolkit.adapt(txtValorDiarioSodio, true, true);

        // The twistie lets the user collapse the extras section. It grabs leftover space, with a
        // preferred height of 170.
        final Section sctnInformacoesExtras = formToolkit.createSection(compositeTop, Section.TITLE_BAR | Section.TWISTIE);
        final GridData gdSctnInformacoesExtras = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
        gdSctnInformacoesExtras.heightHint = 170;
        sctnInformacoesExtras.setLayoutData(gdSctnInformacoesExtras);
        formToolkit.paintBordersFor(sctnInformacoesExtras);
        sctnInformacoesExtras.setText("Informações extras");
        sctnInformacoesExtras.setExpanded(true);

        final Composite compositeInformacoesExtras = formToolkit.createComposite(sctnInformacoesExtras, SWT.NONE);
        formToolkit.paintBordersFor(compositeInformacoesExtras);
        sctnInformacoesExtras.setClient(compositeInformacoesExtras);
        // Three columns for the label, text and add button; the table below spans all three.
        compositeInformacoesExtras.setLayout(new GridLayout(3, false));
        compositeInformacoesExtras.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

        final Label lblInformacaoExtra = new Label(compositeInformacoesExtras, SWT.NONE);
        lblInformacaoExtra.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblInformacaoExtra, true, true);
        lblInformacaoExtra.setText("Informação extra");

        txtInformacaoExtra = new Text(compositeInformacoesExtras, SWT.BORDER);
        final GridData gdTxtInformacaoExtra = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gdTxtInformacaoExtra.widthHint = 300;
        txtInformacaoExtra.setLayoutData(gdTxtInformacaoExtra);
        formToolkit.adapt(txtInformacaoExtra, true, true);

        final Button btnAdicionarInformacaoExtra = new Button(compositeInformacoesExtras, SWT.NONE);
        btnAdicionarInformacaoExtra.setText("Adicionar");
        // Adds one extra note to the model from the text field. Blank input (null, empty or
        // whitespace only, per StringUtils.isBlank) is rejected with an error. The text is stored
        // as typed, and repeated descriptions are not checked here.
        btnAdicionarInformacaoExtra.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent e) {
                if (StringUtils.isBlank(txtInformacaoExtra.getText())) {
                    NotifierHelper.notifyErro("Ocorreu um erro", "A informação extra deve ser preenchida");
                    return;
                }

                final InformacaoNutricionalExtra informacaoExtra = new InformacaoNutricionalExtra();
                // Links the new extra back to its parent before adding it to the parent's list, so
                // both sides point at each other.
                informacaoExtra.setInformacaoNutricional(viewModel.getInformacaoNutricional());
                informacaoExtra.setDescricao(txtInformacaoExtra.getText());
                viewModel.getInformacaoNutricional().addInformacaoExtra(informacaoExtra);

                // Clears the input for the next note. The rebind then resets the table input so
                // the added row appears.
                txtInformacaoExtra.setText(StringUtils.EMPTY);
                initDataBinding();
            }
        });
        btnAdicionarInformacaoExtra.setImage(ImageEnum.ICONE_ADICIONAR.getImage());
        formToolkit.adapt(btnAdicionarInformacaoExtra, true, true);

        tvInformacoesExtras = new TableViewer(compositeInformacoesExtras, SWT.BORDER | SWT.FULL_SELECTION);
        // ObservableListContentProvider needs an IObservableList as input, which initDataBinding
        // supplies from the model's informacoesExtras.
        tvInformacoesExtras.setContentProvider(new ObservableListContentProvider());

        final Table tableInformacoesExtras = tvInformacoesExtras.getTable();
        tableInformacoesExtras.setLinesVisible(true);
        tableInformacoesExtras.setHeaderVisible(true);

        // Spans all three columns under the input row and grabs both directions, with a preferred
        // height of 80.
        final GridData gdTableInformacoesExtras = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
        gdTableInformacoesExtras.heightHint = 80;
        tableInformacoesExtras.setLayoutData(gdTableInformacoesExtras);

        formToolkit.paintBordersFor(tableInformacoesExtras);

        final TableViewerColumn tvcInformacaoExtra = new TableViewerColumn(tvInformacoesExtras, SWT.NONE);
        // The single column shows each extra's description.
        tvcInformacaoExtra.setLabelProvider(new ColumnLabelProvider() {

            @Override
            public String getText(final Object element) {
                final InformacaoNutricionalExtra infoExtra = (InformacaoNutricionalExtra) element;
                return infoExtra.getDescricao();
            }
        });
        final TableColumn tblclmnInformacaoExtra = tvcInformacaoExtra.getColumn();
        tblclmnInformacaoExtra.setWidth(300);
        tblclmnInformacaoExtra.setText("Informação extra");

        // Context menu on the table; its only item removes the selected extra.
        final Menu menu = new Menu(tableInformacoesExtras);
        tableInformacoesExtras.setMenu(menu);

        final MenuItem menuRemoverInformacao = new MenuItem(menu, SWT.NONE);
        menuRemoverInformacao.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent e) {
                // SelectionHelper extracts the selected object. With nothing selected it returns
                // null and the handler does nothing.
                InformacaoNutricionalExtra informacaoExtra = (InformacaoNutricionalExtra) SelectionHelper.getObject(tvInformacoesExtras.getSelection());
                if (informacaoExtra == null)
                    return;

                // Removes the extra from the model's list, then rebinds so the table drops the
                // row.
                viewModel.getInformacaoNutricional().removeInformacaoExtra(informacaoExtra);
                initDataBinding();
            }
        });
        menuRemoverInformacao.setText("Remover");
        menuRemoverInformacao.setImage(ImageCache.getImage("funcoes/deletarCancelar16.png"));

        // Registers the reactivate action together with the model's deactivated state as read
        // while the widgets are built. On an OK status from reactivarRegistro a confirmation is
        // shown and the editor closes; otherwise the editor stays open.
        this.addBotaoReativar(new Action() {
            @Override
            public void run() {
                if (viewModel.reativarRegistro().isOK()) {
                    MessageHelper.openInformation("Informação nutricional reativada com sucesso!");
                    closeThisEditor();
                }
            }
        }, viewModel.isDesativado());

        // Must run after every widget field above exists, because initDataBinding observes all of
        // them.
        initDataBinding();
    }

    /**
     * Receives the workbench's editor input, which must be an InformacaoNutricionalEditorInput;
     * any other input type makes the cast throw. The input's model is placed in the view model
     * before the site and input are recorded.
     */
    @Override
    public void init(final IEditorSite site, final IEditorInput input) throws PartInitException {
        final InformacaoNutricionalEditorInput editorInput = (InformacaoNutricionalEditorInput) input;
        viewModel.setInformacaoNutricional(editorInput.getInformacaoNutricional());
        // Deactivation is offered only for a record that has an id and is not already deactivated,
        // so a new record never shows it.
        this.setShowDesativar(viewModel.getInformacaoNutricional().getId() != null && !viewModel.isDesativado());
        this.setSite(site);
        this.setInput(input);
    }

    /**
     * Always false, so the workbench never marks this editor as having unsaved changes and does
     * not prompt to save when it closes.
     */
    @Override
    public boolean isDirty() {
        return false;
    }

    /**
     * Persists the model through the view model. Only an OK status shows the success notice and
     * closes the editor; any other status leaves the editor open with its data intact.
     */
    @Override
    protected void salvarRegistro() {
        if (viewModel.salvarRegistro().isOK()) {
            NotifierHelper.notifySuccess("Salvo com sucesso", "A informação nutricional do produto foi salva com sucesso.");
            closeThisEditor();
        }
    }

    /**
     * Deactivates the record through the view model. As with saving, the editor closes only on an
     * OK status.
     */
    @Override
    protected void excluirDesativarRegistro() {
        if (viewModel.excluirDesativarRegistro().isOK()) {
            NotifierHelper.notifySuccess("Desativado com sucesso", "A informação nutricional do produto foi desativada com sucesso.");
            closeThisEditor();
        }
    }

    /**
     * The returned context is also kept in bindingContext. The calls from this editor's handlers
     * ignore the return value.
     */
    protected DataBindingContext initDataBinding() {
        // Each call builds a new DataBindingContext and rebinds every widget to the current
        // InformacaoNutricional, so model changes made directly in code (produto, calculated %VD
        // values, extra list) show up on screen. The previous context is disposed first, so its
        // bindings no longer stay attached to the same widgets and model.
        if (bindingContext != null)
            bindingContext.dispose();
        bindingContext = new DataBindingContext();
        // The product text is observed with no SWT event, so no typing is ever read from the
        // widget. The binding only copies the nested produto.codigoDescricao value into it.
        IObservableValue<String> observeTextTxtProdutoObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.NONE).observe(txtProduto);
        IObservableValue<Object> produtoViewModelgetInformacaoNutricionalObserveValue = PojoProperties.value("produto.codigoDescricao").observe(viewModel.getInformacaoNutricional());
        bindingContext.bindValue(observeTextTxtProdutoObserveWidget, produtoViewModelgetInformacaoNutricionalObserveValue, null, null);
        // Observing with SWT.Modify updates the model on every keystroke, which lets the code's
        // focus-lost check read the current text from the model.
        IObservableValue<String> observeTextTxtCodigoObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(txtCodigo);
        IObservableValue<Object> codigoViewModelgetInformacaoNutricionalObserveValue = PojoProperties.value("codigo").observe(viewModel.getInformacaoNutricional());
        // Null for the target-to-model strategy keeps the default conversion from text into the
        // code property. The model-to-target side formats through integerToStringConverter with
        // the arguments given.
        bindingContext.bindValue(observeTextTxtCodigoObserveWidget, codigoViewModelgetInformacaoNutricionalObserveValue, null, DataBindHelper.integerToStringConverter(1, 6));
        // Portion quantity, unit, household quantity, fraction and measure use default strategies.
        // The combo selections write the chosen enum constant straight to the model.
        IObservableValue<String> observeTextTxtPorcaoObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(txtPorcao);
        IObservableValue<Object> porcaoViewModelgetInformacaoNutricionalObserveValue = PojoProperties.value("quantidadePorcao").observe(viewModel.getInformacaoNutricional());
        bindingContext.bindValue(observeTextTxtPorcaoObserveWidget, porcaoViewModelgetInformacaoNutricionalObserveValue, null, null);
        IObservableValue<Object> observeSingleSelectionCvUnidadePorcao = (IObservableValue<Object>) ViewerProperties.singleSelection().observe(cvUnidadePorcao);
        IObservableValue<Object> unidadePorcaoObserveValue = PojoProperties.value("unidadePorcao").observe(viewModel.getInformacaoNutricional());
        bindingContext.bindValue(observeSingleSelectionCvUnidadePorcao, unidadePorcaoObserveValue, null, null);
        IObservableValue<String> observeTextTxtQuantidadeCaseiraObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(txtMedidaCaseira);
        IObservableValue<Object> porcaoCaseiraViewModelgetInformacaoNutricionalObserveValue = PojoProperties.value("quantidadeMedidaCaseira")
                .observe(viewModel.getInformacaoNutricional());
        bindingContext.bindValue(observeTextTxtQuantidadeCaseiraObserveWidget, porcaoCaseiraViewModelgetInformacaoNutricionalObserveValue, null, null);
        IObservableValue<Object> observeSingleSelectionCvFracaoMedidaCaseira = (IObservableValue<Object>) ViewerProperties.singleSelection().observe(cvFracaoMedidaCaseira);
        IObservableValue<Object> fracaoMedidaCaseiraObserveValue = PojoProperties.value("fracaoMedidaCaseira").observe(viewModel.getInformacaoNutricional());
        bindingContext.bindValue(observeSingleSelectionCvFracaoMedidaCaseira, fracaoMedidaCaseiraObserveValue, null, null);
        IObservableValue<Object> observeSingleSelectionCvMedidaCaseira = (IObservableValue<Object>) ViewerProperties.singleSelection().observe(cvMedidaCaseira);
        IObservableValue<Object> medidaCaseiraObserveValue = PojoProperties.value("medidaCaseira").observe(viewModel.getInformacaoNutricional());
        bindingContext.bindValue(observeSingleSelectionCvMedidaCaseira, medidaCaseiraObserveValue, null, null);
        // Every amount field uses Modify, so the model already holds the typed value when the
        // focus-lost handlers ask the view model to compute %VD.
        IObservableValue<String> observeTextTxtValorEnergeticoObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(txtValorEnergetico);
        IObservableValue<Object> valorEnergeticoViewModelgetInformacaoNutricionalObserveValue = PojoProperties.value("valorEnergetico").observe(viewModel.getInformacaoNutricional());
        bindingContext.bindValue(observeTextTxtValorEnergeticoObserveWidget, valorEnergeticoViewModelgetInformacaoNutricionalObserveValue, null, null);
        IObservableValue<String> observeTextTxtCarboidratosObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(txtCarboidratos);
        IObservableValue<Object> carboidratosViewModelgetInformacaoNutricionalObserveValue = PojoProperties.value("carboidratos").observe(viewModel.getInformacaoNutricional());
        // Gram amounts are parsed to BigDecimal on the way in and formatted back through
        // bigDecimalToStringConverter with the argument given. The same pair is used for proteins,
        // total, saturated and trans fat, and fiber.
        bindingContext.bindValue(observeTextTxtCarboidratosObserveWidget, carboidratosViewModelgetInformacaoNutricionalObserveValue,
                DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(1));
        IObservableValue<String> observeTextTxtProteinasObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(txtProteinas);
        IObservableValue<Object> proteinasViewModelgetInformacaoNutricionalObserveValue = PojoProperties.value("proteinas").observe(viewModel.getInformacaoNutricional());
        bindingContext.bindValue(observeTextTxtProteinasObserveWidget, proteinasViewModelgetInformacaoNutricionalObserveValue,
                DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(1));
        IObservableValue<String> observeTextTxtGordurasTotaisObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(txtGordurasTotais);
        IObservableValue<Object> gordurasTotaisViewModelgetInformacaoNutricionalObserveValue = PojoProperties.value("gordurasTotais").observe(viewModel.getInformacaoNutricional());
        bindingContext.bindValue(observeTextTxtGordurasTotaisObserveWidget, gordurasTotaisViewModelgetInformacaoNutricionalObserveValue,
                DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(1));
        IObservableValue<String> observeTextTxtGordurasSaturadasObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(txtGordurasSaturadas);
        IObservableValue<Object> gordurasSaturadasViewModelgetInformacaoNutricionalObserveValue = PojoProperties.value("gordurasSaturadas")
                .observe(viewModel.getInformacaoNutricional());
        bindingContext.bindValue(observeTextTxtGordurasSaturadasObserveWidget, gordurasSaturadasViewModelgetInformacaoNutricionalObserveValue,
                DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(1));
        IObservableValue<String> observeTextTxtGordurasTransObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(txtGordurasTrans);
        IObservableValue<Object> gordurasTransViewModelgetInformacaoNutricionalObserveValue = PojoProperties.value("gordurasTrans")
                .observe(viewModel.getInformacaoNutricional());
        bindingContext.bindValue(observeTextTxtGordurasTransObserveWidget, gordurasTransViewModelgetInformacaoNutricionalObserveValue,
                DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(1));
        IObservableValue<String> observeTextTxtFibraObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(txtFibra);
        IObservableValue<Object> fibraAlimentarViewModelgetInformacaoNutricionalObserveValue = PojoProperties.value("fibraAlimentar")
                .observe(viewModel.getInformacaoNutricional());
        bindingContext
                .bindValue(observeTextTxtFibraObserveWidget, fibraAlimentarViewModelgetInformacaoNutricionalObserveValue,
                        DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(1));
        IObservableValue<String> observeTextTxtSodioObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(txtSodio);
        IObservableValue<Object> sodioViewModelgetInformacaoNutricionalObserveValue = PojoProperties.value("sodio").observe(viewModel.getInformacaoNutricional());
        // Sodium relies on default conversion in both directions, with no custom converter.
        bindingContext.bindValue(observeTextTxtSodioObserveWidget, sodioViewModelgetInformacaoNutricionalObserveValue, null, null);
        // The %VD bindings are two-way, but their widgets are disabled, so in practice only the
        // model-to-widget direction is used, carrying the values set by the focus handlers.
        IObservableValue<String> observeTexttxtValorDiarioValorEnergeticoObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify)
                .observe(txtValorDiarioValorEnergetico);
        IObservableValue<Object> vdValorEnergeticoViewModelgetInformacaoNutricionalObserveValue = PojoProperties.value("valorDiarioValorEnergetico")
                .observe(viewModel.getInformacaoNutricional());
        bindingContext.bindValue(observeTexttxtValorDiarioValorEnergeticoObserveWidget, vdValorEnergeticoViewModelgetInformacaoNutricionalObserveValue, null,
                null);
        IObservableValue<String> observeTxtValorDiarioCarboidratosObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify)
                .observe(txtValorDiarioCarboidratos);
        IObservableValue<Object> vdCarboidratosViewModelgetInformacaoNutricionalObserveValue = PojoProperties.value("valorDiarioCarboidratos")
                .observe(viewModel.getInformacaoNutricional());
        bindingContext.bindValue(observeTxtValorDiarioCarboidratosObserveWidget, vdCarboidratosViewModelgetInformacaoNutricionalObserveValue, null, null);
        IObservableValue<String> observeTxtValorDiarioProteinasObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify)
                .observe(txtValorDiarioProteinas);
        IObservableValue<Object> vdProteinasViewModelgetInformacaoNutricionalObserveValue = PojoProperties.value("valorDiarioProteinas")
                .observe(viewModel.getInformacaoNutricional());
        bindingContext.bindValue(observeTxtValorDiarioProteinasObserveWidget, vdProteinasViewModelgetInformacaoNutricionalObserveValue, null, null);
        IObservableValue<String> observeTxtValorDiarioGordurasTotaisObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify)
                .observe(txtValorDiarioGordurasTotais);
        IObservableValue<Object> vdGordurasTotaisViewModelgetInformacaoNutricionalObserveValue = PojoProperties.value("valorDiarioGordurasTotais")
                .observe(viewModel.getInformacaoNutricional());
        bindingContext.bindValue(observeTxtValorDiarioGordurasTotaisObserveWidget, vdGordurasTotaisViewModelgetInformacaoNutricionalObserveValue, null, null);
        IObservableValue<String> observeTxtValorDiarioGordurasSaturadasObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify)
                .observe(txtValorDiarioGordurasSaturadas);
        IObservableValue<Object> vdGordurasSaturadasViewModelgetInformacaoNutricionalObserveValue = PojoProperties.value("valorDiarioGordurasSaturadas")
                .observe(viewModel.getInformacaoNutricional());
        bindingContext.bindValue(observeTxtValorDiarioGordurasSaturadasObserveWidget, vdGordurasSaturadasViewModelgetInformacaoNutricionalObserveValue, null,
                null);
        IObservableValue<String> observeTxtValorDiarioGordurasTransObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify)
                .observe(txtValorDiarioGordurasTrans);
        IObservableValue<Object> vdGordurasTransViewModelgetInformacaoNutricionalObserveValue = PojoProperties.value("valorDiarioGordurasTrans")
                .observe(viewModel.getInformacaoNutricional());
        bindingContext.bindValue(observeTxtValorDiarioGordurasTransObserveWidget, vdGordurasTransViewModelgetInformacaoNutricionalObserveValue, null, null);
        IObservableValue<String> observeTxtValorDiarioFibraAlimentarObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify)
                .observe(txtValorDiarioFibraAlimentar);
        IObservableValue<Object> vdFibraAlimentarViewModelgetInformacaoNutricionalObserveValue = PojoProperties.value("valorDiarioFibraAlimentar")
                .observe(viewModel.getInformacaoNutricional());
        bindingContext.bindValue(observeTxtValorDiarioFibraAlimentarObserveWidget, vdFibraAlimentarViewModelgetInformacaoNutricionalObserveValue, null, null);
        IObservableValue<String> observeTxtValorDiarioSodioObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify)
                .observe(txtValorDiarioSodio);
        IObservableValue<Object> vdSodioViewModelgetInformacaoNutricionalObserveValue = PojoProperties.value("valorDiarioSodio").observe(viewModel.getInformacaoNutricional());
        bindingContext.bindValue(observeTxtValorDiarioSodioObserveWidget, vdSodioViewModelgetInformacaoNutricionalObserveValue, null, null);
        // Observes the model's informacoesExtras list through a POJO property. Setting it as the
        // table input shows the list as it is at this call, which is why each add and remove
        // rebinds.
        IObservableList<Object> selfListInformacoesExtras = PojoProperties.list("informacoesExtras").observe(viewModel.getInformacaoNutricional());
        tvInformacoesExtras.setInput(selfListInformacoesExtras);
        return bindingContext;
    }
}
