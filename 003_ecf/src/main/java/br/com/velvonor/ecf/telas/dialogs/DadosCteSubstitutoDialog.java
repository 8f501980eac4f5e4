/*
 * Dialog that edits the substitution data of a Cte object in place. createDialogArea lays out an
 * eight-column form: the substitution key, a document-type combo, two checkboxes, and three titled
 * sections for a document issued by the tomador (an NF-e key, the NF fields, and a CT-e key). It
 * then calls initDataBinding, which binds each widget both ways to a Cte property, so edits reach
 * the object as they are typed. okPressed reads those properties back from cte, not from the
 * widgets, and keeps the dialog open with an error notification until the fields required by the
 * selected document type are present.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.services.SerieService;
import br.com.velvonor.ecf.dominio.modelo.cte.Cte;
import br.com.velvonor.ecf.dominio.modelo.cte.enuns.TipoDocumentoCteSubstituidoEnum;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;
import br.com.velvonor.ecf.telas.widgets.formatter.VelvonorFormattedDateText;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.databinding.viewers.ViewerProperties;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Holds the widgets only so that initDataBinding can observe them; the entered values themselves
 * live in cte.
 */
public class DadosCteSubstitutoDialog extends VelvonorDialog {

    /**
     * Replaced by a new context on each initDataBinding call and holds every binding made there;
     * createDialogArea ignores the returned value, so this field is the one reference kept.
     */
    protected DataBindingContext bindingContext;

    /**
     * Model edited directly by the bindings and checked by okPressed; because properties are bound
     * by name through PojoProperties, Cte needs bean getters and setters for each name used in
     * initDataBinding.
     */
    private Cte cte;
    /**
     * Created together with the dialog, using the default display; adapt and paintBordersFor give
     * the plain SWT widgets the forms look and borders.
     */
    private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
    private Text txtChaveAcessoNfeSubst;
    private Text txtChaveAcessoCteTomador;
    private Text txtCnpjTomadorSubst;
    private Text txtSubserieTomadorSubst;
    private Text txtModeloTomadorSubst;
    private Text txtNumeroTomadorSubst;
    private MoneyTextField txtValorTomadorSubst;
    private Text txtDataEmissaoTomadorSubst;
    private ComboViewer cvSerieDoc;
    private Text txtChaveAcessoCteSubst;
    private Button btnTomadorContribuinte;
    private Button btnAlteracaoTomador;
    private ComboViewer cvTipoDocumento;

    /**
     * Only stores the model reference; no widget exists until createDialogArea runs.
     */
    public DadosCteSubstitutoDialog(Cte cte) {
        this.cte = cte;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite compositeMain = (Composite) super.createDialogArea(parent);
        // Every row has to add up to eight cells: the first row is a label spanning 3 plus a text
        // spanning 5, and the filler labels further down complete the shorter rows.
        compositeMain.setLayout(new GridLayout(8, false));

        Label lblChaveAcessoCteSubst = new Label(compositeMain, SWT.NONE);
        lblChaveAcessoCteSubst.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 3, 1));
        lblChaveAcessoCteSubst.setText("Chave de acesso do CT-e  de Substituição");
        formToolkit.adapt(lblChaveAcessoCteSubst, true, true);

        this.txtChaveAcessoCteSubst = new Text(compositeMain, SWT.BORDER);
        GridData gdTxtChaveAcessoCteSubst = new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 1);
        gdTxtChaveAcessoCteSubst.widthHint = 215;
        txtChaveAcessoCteSubst.setLayoutData(gdTxtChaveAcessoCteSubst);
        formToolkit.adapt(txtChaveAcessoCteSubst, true, true);

        Label lblTipoDocumento = new Label(compositeMain, SWT.NONE);
        lblTipoDocumento.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 3, 1));
        formToolkit.adapt(lblTipoDocumento, true, true);
        lblTipoDocumento.setText("Tipo documento");

        this.cvTipoDocumento = new ComboViewer(compositeMain, SWT.READ_ONLY);
        cvTipoDocumento.setContentProvider(ArrayContentProvider.getInstance());
        // Input is the full array of enum values, so the label provider can cast every element it
        // receives to TipoDocumentoCteSubstituidoEnum.
        cvTipoDocumento.setInput(TipoDocumentoCteSubstituidoEnum.values());
        cvTipoDocumento.setLabelProvider(new LabelProvider() {

            @Override
            public String getText(Object element) {
                TipoDocumentoCteSubstituidoEnum tipo = (TipoDocumentoCteSubstituidoEnum) element;
                return tipo.getDescricao();
            }
        });
        // The combo spans two columns, 4 and 5, because its label takes columns 1 to 3.
        Combo comboTipoDocumento = cvTipoDocumento.getCombo();
        GridData gdComboTipoDocumento = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
        gdComboTipoDocumento.widthHint = 250;
        comboTipoDocumento.setLayoutData(gdComboTipoDocumento);
        // Selecting through the Combo widget, not the viewer, fires no viewer selection event, so
        // cte is not updated from this call; the binding made later in initDataBinding decides
        // what the viewer finally shows.
        comboTipoDocumento.select(0);

        formToolkit.paintBordersFor(comboTipoDocumento);
        // Three of these six empty labels fill columns 6 to 8 of the type row (3 + 2 + 3 = 8); the
        // other three fill columns 1 to 3 of the next row, so the two checkboxes land in columns 4
        // and 5, under the type combo.
        new Label(compositeMain, SWT.NONE);
        new Label(compositeMain, SWT.NONE);
        new Label(compositeMain, SWT.NONE);
        new Label(compositeMain, SWT.NONE);
        new Label(compositeMain, SWT.NONE);
        new Label(compositeMain, SWT.NONE);

        this.btnAlteracaoTomador = new Button(compositeMain, SWT.CHECK);
        formToolkit.adapt(btnAlteracaoTomador, true, true);
        btnAlteracaoTomador.setText("Alteração do tomador");

        this.btnTomadorContribuinte = new Button(compositeMain, SWT.CHECK);
        btnTomadorContribuinte.setText("Tomador é contribuinte do ICMS?");
        formToolkit.adapt(btnTomadorContribuinte, true, true);
        // Fills columns 6 to 8 after the two checkboxes, closing the row at eight cells.
        new Label(compositeMain, SWT.NONE);
        new Label(compositeMain, SWT.NONE);
        new Label(compositeMain, SWT.NONE);

        // Each section spans all eight columns and gets its own client composite with an
        // independent grid, so its rows do not affect the main grid's column widths.
        Section sctnInfNfeCteTomador = formToolkit.createSection(compositeMain, Section.TITLE_BAR);
        sctnInfNfeCteTomador.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 8, 1));
        formToolkit.paintBordersFor(sctnInfNfeCteTomador);
        sctnInfNfeCteTomador.setText("NF-e emitida pelo tomador");
        sctnInfNfeCteTomador.setExpanded(true);

        Composite compositeInfNfeCteTomador = formToolkit.createComposite(sctnInfNfeCteTomador, SWT.NONE);
        formToolkit.paintBordersFor(compositeInfNfeCteTomador);
        sctnInfNfeCteTomador.setClient(compositeInfNfeCteTomador);
        // Two columns: the right-aligned label and the key field that takes the remaining width.
        compositeInfNfeCteTomador.setLayout(new GridLayout(2, false));

        Label lblChaveAcessoNfeTomadorSubst = new Label(compositeInfNfeCteTomador, SWT.NONE);
        lblChaveAcessoNfeTomadorSubst.setText("Chave de acesso NF-e");
        GridData gdLblChaveAcessoNfeTomadorSubst = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
        gdLblChaveAcessoNfeTomadorSubst.heightHint = 13;
        lblChaveAcessoNfeTomadorSubst.setLayoutData(gdLblChaveAcessoNfeTomadorSubst);
        formToolkit.adapt(lblChaveAcessoNfeTomadorSubst, true, true);

        this.txtChaveAcessoNfeSubst = new Text(compositeInfNfeCteTomador, SWT.BORDER);
        GridData gdTxtChaveAcessoNfeSubst = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
        gdTxtChaveAcessoNfeSubst.widthHint = 210;
        txtChaveAcessoNfeSubst.setMessage("Chave de acesso da NF-e emitida pelo Tomador");
        txtChaveAcessoNfeSubst.setLayoutData(gdTxtChaveAcessoNfeSubst);
        formToolkit.adapt(txtChaveAcessoNfeSubst, true, true);

        Section sctnInfNfCteTomador = formToolkit.createSection(compositeMain, Section.TITLE_BAR);
        sctnInfNfCteTomador.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 8, 1));
        formToolkit.paintBordersFor(sctnInfNfCteTomador);
        sctnInfNfCteTomador.setText("NF emitida pelo tomador");
        sctnInfNfCteTomador.setExpanded(true);

        Composite compositeInfNfCteTomador = formToolkit.createComposite(sctnInfNfCteTomador, SWT.NONE);
        formToolkit.paintBordersFor(compositeInfNfCteTomador);
        sctnInfNfCteTomador.setClient(compositeInfNfCteTomador);
        // Eight columns hold four label/field pairs per row: Modelo, Série, Subsérie and CNPJ on
        // the first row, and Número, Valor and Data Emissão plus two empty cells on the second.
        compositeInfNfCteTomador.setLayout(new GridLayout(8, false));

        Label lblModeloTomadorSubst = new Label(compositeInfNfCteTomador, SWT.NONE);
        lblModeloTomadorSubst.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        lblModeloTomadorSubst.setText("Modelo");
        formToolkit.adapt(lblModeloTomadorSubst, true, true);

        this.txtModeloTomadorSubst = new Text(compositeInfNfCteTomador, SWT.BORDER);
        GridData gdTxtModeloTomadorSubst = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        gdTxtModeloTomadorSubst.widthHint = 78;
        txtModeloTomadorSubst.setLayoutData(gdTxtModeloTomadorSubst);
        formToolkit.adapt(txtModeloTomadorSubst, true, true);

        Label lblSerieTomadorSubst = new Label(compositeInfNfCteTomador, SWT.NONE);
        lblSerieTomadorSubst.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        lblSerieTomadorSubst.setText("Série");
        formToolkit.adapt(lblSerieTomadorSubst, true, true);

        this.cvSerieDoc = new ComboViewer(compositeInfNfCteTomador, SWT.READ_ONLY);
        cvSerieDoc.setContentProvider(ArrayContentProvider.getInstance());
        // The series list is fetched once, when the dialog area is built; with no label provider
        // set, the viewer's default label provider shows each element's toString.
        cvSerieDoc.setInput(new SerieService().getSeries());
        Combo comboSerieDoc = cvSerieDoc.getCombo();
        GridData gdComboSerieDoc = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        // The small width hint keeps this column narrow; the read-only combo can still show its
        // items in the dropdown.
        gdComboSerieDoc.widthHint = 20;
        comboSerieDoc.setLayoutData(gdComboSerieDoc);
        formToolkit.adapt(comboSerieDoc, true, true);

        Label lblSubserieTomadorSubst = new Label(compositeInfNfCteTomador, SWT.NONE);
        lblSubserieTomadorSubst.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        lblSubserieTomadorSubst.setText("Subsérie");
        formToolkit.adapt(lblSubserieTomadorSubst, true, true);

        this.txtSubserieTomadorSubst = new Text(compositeInfNfCteTomador, SWT.BORDER);
        GridData gdTxtSubserieTomadorSubst = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gdTxtSubserieTomadorSubst.widthHint = 59;
        txtSubserieTomadorSubst.setLayoutData(gdTxtSubserieTomadorSubst);
        formToolkit.adapt(txtSubserieTomadorSubst, true, true);

        // No layout data is set here, so the label gets GridLayout's default placement rather than
        // right alignment like its neighbours.
        Label lblCnpjTomadorSubst = new Label(compositeInfNfCteTomador, SWT.NONE);
        lblCnpjTomadorSubst.setText("CNPJ");
        formToolkit.adapt(lblCnpjTomadorSubst, true, true);

        this.txtCnpjTomadorSubst = new Text(compositeInfNfCteTomador, SWT.BORDER);
        txtCnpjTomadorSubst.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        formToolkit.adapt(txtCnpjTomadorSubst, true, true);

        Label lblNumeroTomadorSubst = new Label(compositeInfNfCteTomador, SWT.NONE);
        lblNumeroTomadorSubst.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        lblNumeroTomadorSubst.setText("Número");
        formToolkit.adapt(lblNumeroTomadorSubst, true, true);

        this.txtNumeroTomadorSubst = new Text(compositeInfNfCteTomador, SWT.BORDER);
        GridData gdTxtNumeroTomadorSubst = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        gdTxtNumeroTomadorSubst.widthHint = 84;
        txtNumeroTomadorSubst.setLayoutData(gdTxtNumeroTomadorSubst);
        formToolkit.adapt(txtNumeroTomadorSubst, true, true);

        Label lblValorTomadorSubst = new Label(compositeInfNfCteTomador, SWT.NONE);
        lblValorTomadorSubst.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        lblValorTomadorSubst.setText("Valor");
        formToolkit.adapt(lblValorTomadorSubst, true, true);

        // The money field is bound through BigDecimal converters in initDataBinding, not as raw
        // text.
        this.txtValorTomadorSubst = new MoneyTextField(compositeInfNfCteTomador);
        GridData gdTxtValorTomadorSubst = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        gdTxtValorTomadorSubst.widthHint = 89;
        txtValorTomadorSubst.setLayoutData(gdTxtValorTomadorSubst);
        formToolkit.adapt(txtValorTomadorSubst, true, true);

        Label lblDataEmissaoTomadorSubst = new Label(compositeInfNfCteTomador, SWT.NONE);
        lblDataEmissaoTomadorSubst.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        lblDataEmissaoTomadorSubst.setText("Data Emissão");
        formToolkit.adapt(lblDataEmissaoTomadorSubst, true, true);

        // Only the Text control of the date wrapper is kept; initDataBinding observes that
        // control's text and converts it to and from a date.
        this.txtDataEmissaoTomadorSubst = new VelvonorFormattedDateText(compositeInfNfCteTomador).getControl();
        GridData gdTxtDataEmissaoTomadorSubst = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gdTxtDataEmissaoTomadorSubst.widthHint = 60;
        txtDataEmissaoTomadorSubst.setLayoutData(gdTxtDataEmissaoTomadorSubst);
        formToolkit.adapt(txtDataEmissaoTomadorSubst, true, true);

        // These two empty labels fill columns 7 and 8 of the second row (3 pairs = 6 cells + 2 =
        // 8).
        new Label(compositeInfNfCteTomador, SWT.NONE);

        new Label(compositeInfNfCteTomador, SWT.NONE);

        Section sctnInfCteTomador = formToolkit.createSection(compositeMain, Section.TITLE_BAR);
        // Unlike the two sections above it, this section grabs extra vertical space, so it absorbs
        // any height left in the dialog.
        sctnInfCteTomador.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 8, 1));
        formToolkit.paintBordersFor(sctnInfCteTomador);
        sctnInfCteTomador.setText("CT-e emitido pelo tomador");
        sctnInfCteTomador.setExpanded(true);

        Composite compositeInfCteTomador = formToolkit.createComposite(sctnInfCteTomador, SWT.NONE);
        formToolkit.paintBordersFor(compositeInfCteTomador);
        sctnInfCteTomador.setClient(compositeInfCteTomador);
        compositeInfCteTomador.setLayout(new GridLayout(2, false));

        Label lblChaveAcessoCteTomador = new Label(compositeInfCteTomador, SWT.NONE);
        lblChaveAcessoCteTomador.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        lblChaveAcessoCteTomador.setText("Chave de acesso CT-e");
        formToolkit.adapt(lblChaveAcessoCteTomador, true, true);

        this.txtChaveAcessoCteTomador = new Text(compositeInfCteTomador, SWT.BORDER);
        GridData gdTxtChaveAcessoCteTomador = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
        gdTxtChaveAcessoCteTomador.widthHint = 178;
        txtChaveAcessoCteTomador.setMessage("Chave de acesso do CT-e emitido pelo Tomador");
        txtChaveAcessoCteTomador.setLayoutData(gdTxtChaveAcessoCteTomador);
        formToolkit.adapt(txtChaveAcessoCteTomador, true, true);

        // This must run after every widget field is assigned, because initDataBinding observes
        // those fields; if called earlier, it would try to observe widgets that do not exist yet.
        initDataBinding();

        return compositeMain;
    }


    @Override
    protected void okPressed() {

        // The checks use the values the bindings have already written into cte. NF-e requires a
        // non-blank NF-e key, CT-e requires a non-blank CT-e key, and NF requires seven properties
        // to be non-null, including the substitution key from the top row. The NF checks test only
        // for null, unlike the isBlank tests of the other two branches.
        if (cte.getTipoDocumentoCteSubstituto().equals(TipoDocumentoCteSubstituidoEnum.NFE) && StringUtils.isBlank(cte.getChaveAcessoNfeTomador())) {
            NotifierHelper.notifyErro("Ocorreu um erro", "Informe a chave de acesso da NF-e");
            // Returning before super.okPressed keeps the dialog open, so the user can complete the
            // fields; the values already bound stay in cte.
            return;
        } else if (cte.getTipoDocumentoCteSubstituto().equals(TipoDocumentoCteSubstituidoEnum.NF)
                && (cte.getChaveAcessoSubstituicao() == null || cte.getValorDoc() == null || cte.getSerieDoc() == null || cte.getModeloDoc() == null
                        || cte.getNumeroDoc() == null || cte.getDataEmissaoDoc() == null || cte.getCnpjEmitenteDoc() == null)) {
            NotifierHelper.notifyErro("Ocorreu um erro", "Informe os dados da nota fiscal");
            return;
        } else if (cte.getTipoDocumentoCteSubstituto().equals(TipoDocumentoCteSubstituidoEnum.CTE) && StringUtils.isBlank(cte.getChaveAcessoCteTomador())) {
            NotifierHelper.notifyErro("Ocorreu um erro", "Informe a chave de acesso de CT-e");
            return;
        }

        // Reached when no branch above matched, which covers each type whose required fields are
        // present and any other type value.
        super.okPressed();
    }

    @Override
    protected void cancelPressed() {
        // Adds nothing to the superclass's cancel handling; values the bindings already pushed
        // into cte are not touched here.
        super.cancelPressed();
    }

    @Override
    protected Point getInitialSize() {
        // Fixed starting size in pixels: 660 wide and 480 high.
        return new Point(660, 480);
    }

    @Override
    public String getTitleDialog() {
        return "CT-e Substituição";
    }

    @Override
    public String getMessageDialog() {
        return "Informe o CT-e de substituição";
    }

    @Override
    public Image getImageDialog() {
        // The dialog shows no image.
        return null;
    }

    /**
     * Each block pairs a widget observable with a PojoProperties observable on cte and binds them.
     * Text widgets are observed on SWT.Modify, so every keystroke updates the model. Because
     * PojoProperties does not listen for property changes, later changes made to cte elsewhere do
     * not reach the widgets. When bindValue receives null strategies it uses its default update
     * policies, which include an initial copy from the model to the widget.
     */
    protected DataBindingContext initDataBinding() {
        bindingContext = new DataBindingContext();
        IObservableValue<String> observeTextTxtChaveAcessoCteSubstObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtChaveAcessoCteSubst);
        IObservableValue<Object> chaveAcessoSubstituicaoviewModelgetCteObserveValue = PojoProperties.value("chaveAcessoSubstituicao").observe(cte);
        // Binds the key typed in the first row; okPressed also requires this value in the NF case.
        bindingContext.bindValue(observeTextTxtChaveAcessoCteSubstObserveWidget, chaveAcessoSubstituicaoviewModelgetCteObserveValue, null, null);

        IObservableValue<String> observeTextMtfValorTomadorSubstObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorTomadorSubst);
        IObservableValue<Object> valorDocviewModelgetCteObserveValue = PojoProperties.value("valorDoc").observe(cte);
        // The widget-to-model direction parses the text into a BigDecimal, and the model-to-widget
        // direction formats it through the helper called with arguments 2 and 14.
        bindingContext.bindValue(observeTextMtfValorTomadorSubstObserveWidget, valorDocviewModelgetCteObserveValue,
                DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));

        IObservableValue<String> observeTextTxtDataEmissaoTomadorSubstObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDataEmissaoTomadorSubst);
        IObservableValue<Object> dataEmissaoDocviewModelgetCteObserveValue = PojoProperties.value("dataEmissaoDoc").observe(cte);
        // The date text is parsed into the dataEmissaoDoc property, and that property's value is
        // formatted back into the field, both through DataBindHelper converters.
        bindingContext.bindValue(observeTextTxtDataEmissaoTomadorSubstObserveWidget, dataEmissaoDocviewModelgetCteObserveValue,
                DataBindHelper.stringToDateConverter(), DataBindHelper.dateToStringConverter());

        IObservableValue<String> observeTextTxtModeloTomadorSubstObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtModeloTomadorSubst);
        IObservableValue<Object> modeloDocviewModelgetCteObserveValue = PojoProperties.value("modeloDoc").observe(cte);
        bindingContext.bindValue(observeTextTxtModeloTomadorSubstObserveWidget, modeloDocviewModelgetCteObserveValue, null, null);

        IObservableValue<String> observeTextTxtCnpjTomadorSubstObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCnpjTomadorSubst);
        IObservableValue<Object> cnpjEmitenteDocviewModelgetCteObserveValue = PojoProperties.value("cnpjEmitenteDoc").observe(cte);
        bindingContext.bindValue(observeTextTxtCnpjTomadorSubstObserveWidget, cnpjEmitenteDocviewModelgetCteObserveValue, null, null);

        IObservableValue<String> observeTextTxtChaveAcessoNfeSubstObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtChaveAcessoNfeSubst);
        IObservableValue<Object> chaveAcessoNfeTomadorviewModelgetCteObserveValue = PojoProperties.value("chaveAcessoNfeTomador").observe(cte);
        // Fills the property okPressed tests with isBlank when the type is NF-e.
        bindingContext.bindValue(observeTextTxtChaveAcessoNfeSubstObserveWidget, chaveAcessoNfeTomadorviewModelgetCteObserveValue, null, null);

        IObservableValue<String> observeTextTxtChaveAcessoCteTomadorObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtChaveAcessoCteTomador);
        IObservableValue<Object> chaveAcessoCteviewModelgetCteObserveValue = PojoProperties.value("chaveAcessoCteTomador").observe(cte);
        // Fills the property okPressed tests with isBlank when the type is CT-e.
        bindingContext.bindValue(observeTextTxtChaveAcessoCteTomadorObserveWidget, chaveAcessoCteviewModelgetCteObserveValue, null, null);

        IObservableValue<Object> observeTextComboSerieDocObserveWidget = ViewerProperties.singleSelection().observe(cvSerieDoc);
        IObservableValue<Object> serieDocviewModelgetCteObserveValue = PojoProperties.value("serieDoc").observe(cte);
        // Binds the selected element object itself, not its label, so serieDoc must accept the
        // element type returned by SerieService.getSeries.
        bindingContext.bindValue(observeTextComboSerieDocObserveWidget, serieDocviewModelgetCteObserveValue, null, null);

        IObservableValue<String> observeTextTxtSubserieTomadorSubstObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtSubserieTomadorSubst);
        IObservableValue<Object> subserieDocviewModelgetCteObserveValue = PojoProperties.value("subserieDoc").observe(cte);
        bindingContext.bindValue(observeTextTxtSubserieTomadorSubstObserveWidget, subserieDocviewModelgetCteObserveValue, null, null);

        IObservableValue<String> observeTextTxtNumeroTomadorSubstObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNumeroTomadorSubst);
        IObservableValue<Object> numeroDocviewModelgetCteObserveValue = PojoProperties.value("numeroDoc").observe(cte);
        bindingContext.bindValue(observeTextTxtNumeroTomadorSubstObserveWidget, numeroDocviewModelgetCteObserveValue, null, null);

        IObservableValue<Boolean> observeSelectionBtnTomadorContribuinteObserveWidget = WidgetProperties.selection().observe(btnTomadorContribuinte);
        IObservableValue<Object> tomadorContribuinteIcmsCteObserveValue = PojoProperties.value("tomadorContribuinteIcms").observe(cte);
        // Checkbox selections are observed as Boolean and written into the tomador properties with
        // no converter.
        bindingContext.bindValue(observeSelectionBtnTomadorContribuinteObserveWidget, tomadorContribuinteIcmsCteObserveValue, null, null);

        IObservableValue<Boolean> observeSelectionBtnAlteradoTomadorObserveWidget = WidgetProperties.selection().observe(btnAlteracaoTomador);
        IObservableValue<Object> alteradoTomadorCteObserveValue = PojoProperties.value("tomadorAlteradoCteSubstituto").observe(cte);
        bindingContext.bindValue(observeSelectionBtnAlteradoTomadorObserveWidget, alteradoTomadorCteObserveValue, null, null);

        IObservableValue<Object> observeTextComboTipoDocObserveWidget = ViewerProperties.singleSelection().observe(cvTipoDocumento);
        IObservableValue<Object> tipoDocviewModelgetCteObserveValue = PojoProperties.value("tipoDocumentoCteSubstituto").observe(cte);
        // The type selection drives which branch of okPressed applies; choosing another entry
        // changes only this property, and the values already entered in the other sections stay on
        // cte.
        bindingContext.bindValue(observeTextComboTipoDocObserveWidget, tipoDocviewModelgetCteObserveValue, null, null);

        // Returns the same context stored in bindingContext.
        return bindingContext;
    }
}
