/*
 * A read-only dialog that shows a product's NCM record and the tax parameters for a sale to a
 * final consumer: rates and CSTs for IPI, ICMS, PIS and COFINS. The constructor looks up the NCM,
 * builds a tax-parameter object for the current date, and copies its values into the inner
 * Tributos bean. createDialogArea builds two titled sections of non-editable fields, then queues
 * initDataBindings on the display thread. That method ties each widget's text to a property of the
 * NCM or Tributos bean. Because the beans are observed through POJO properties, which send no
 * change events, they must be filled before the bindings run.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.services.NCMService;
import br.com.velvonor.ecf.aplicacao.tributacaoVenda.AbstractTributacaoVenda;
import br.com.velvonor.ecf.aplicacao.tributacaoVenda.TributacaoVendaFactory;
import br.com.velvonor.ecf.dominio.modelo.cst.CST;
import br.com.velvonor.ecf.dominio.modelo.ncm.NCM;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.telas.notifier.cache.ImageCache;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;

import java.math.BigDecimal;
import java.util.Date;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * A dialog with no editing logic: every field is set non-editable, and the buttons keep the base
 * behaviour.
 */
public class ConsultaParametroNCMDialog extends VelvonorDialog
{
    /**
     * Assigned only inside initDataBindings, so it stays null until the asynchronous task queued
     * in createDialogArea has run.
     */
    protected DataBindingContext bindingContext;
    /**
     * Created at field initialisation on the default display, before the constructor body runs;
     * every widget and section below is adapted or created through it.
     */
    private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
    private Section sctnCST;
    private Section sctnAliquota;
    private Composite compositeCST;
    private Composite compositeAliquota;
    private Text txtCodigoNcm;
    private Text txtDescricaoNcm;
    private Label lblCstIpi;
    private Label lblCstIcms;
    private Label lblCstPis;
    private Label lblCstCofins;
    private Text txtCstIpi;
    private Text txtCstIcms;
    private Text txtCstPis;
    private Text txtCstCofins;
    private Label lblAlquotaIpi;
    private Label lblAlquotaIcms;
    private Label lblAlquotaPis;
    private Label lblAlquotaCofins;
    private MoneyTextField txtAliquotaIpi;
    private MoneyTextField txtAliquotaIcms;
    private MoneyTextField txtAliquotaPis;
    private MoneyTextField txtAliquotaCofins;

    /**
     * Used only in the constructor, to fetch the NCM shown in the top row.
     */
    private NCMService serviceNcm;

    /**
     * Tributos do NCM
     */
    private Tributos tributacao;

    /**
     * Plain getter/setter bean feeding the rate and CST fields. initDataBindings reaches these
     * members by string property names such as "aliquotaIpi" and "cstCofins", so renaming a getter
     * or setter breaks the binding at run time rather than at compile time. It is a non-static
     * inner class, so each instance holds a reference to its dialog.
     */
    public class Tributos
    {
        private CST cstIpi;
        private CST cstIcms;
        private CST cstPis;
        private CST cstCofins;
        private BigDecimal aliquotaIpi;
        private BigDecimal aliquotaIcms;
        private BigDecimal aliquotaPis;
        private BigDecimal aliquotaCofins;

        public CST getCstIpi() { return cstIpi; }

        public void setCstIpi(CST cstIpi) { this.cstIpi = cstIpi; }

        public CST getCstIcms() { return cstIcms; }

        public void setCstIcms(CST cstIcms) { this.cstIcms = cstIcms; }

        public CST getCstPis() { return cstPis; }

        public void setCstPis(CST cstPis) { this.cstPis = cstPis; }

        public CST getCstCofins() { return cstCofins; }

        public void setCstCofins(CST cstCofins) { this.cstCofins = cstCofins; }

        public BigDecimal getAliquotaIpi() { return aliquotaIpi; }

        public void setAliquotaIpi(BigDecimal aliquotaIpi) { this.aliquotaIpi = aliquotaIpi; }

        public BigDecimal getAliquotaIcms() { return aliquotaIcms; }

        public void setAliquotaIcms(BigDecimal aliquotaIcms) { this.aliquotaIcms = aliquotaIcms; }

        public BigDecimal getAliquotaPis() { return aliquotaPis; }

        public void setAliquotaPis(BigDecimal aliquotaPis) { this.aliquotaPis = aliquotaPis; }

        public BigDecimal getAliquotaCofins() { return aliquotaCofins; }

        public void setAliquotaCofins(BigDecimal aliquotaCofins) { this.aliquotaCofins = aliquotaCofins; }
    }

    /**
     * NCM
     */
    private NCM ncm;

    /**
     * The order matters here: tributacao must exist before setTributo writes into it. ncm is
     * looked up by the product's NCM plus its exception number, and is later observed as-is by the
     * bindings.
     */
    public ConsultaParametroNCMDialog(Produto produto)
    {
        serviceNcm = new NCMService();
        tributacao = new Tributos();
        ncm = serviceNcm.getByNumeroExcecaoVigente(produto.getNcm(), produto.getNumeroExcecao());
        setTributo(produto);
    }

    /**
     * Builds the final-consumer tax parameter for the product at the current moment (third
     * argument null) and copies four rates and four CSTs into tributacao. If any call throws, the
     * user gets an error notification and the setters not yet reached leave their fields null;
     * values set before the failure are kept.
     */
    private void setTributo(Produto produto)
    {
        try
        {
            AbstractTributacaoVenda parametro = TributacaoVendaFactory.getAbstractTributacaoVendaConsumidorFinal(produto, new Date(), null);
            tributacao.setAliquotaCofins(parametro.aliquotaCofins());
            tributacao.setAliquotaPis(parametro.aliquotaPis());
            tributacao.setAliquotaIcms(parametro.aliquotaIcms());
            tributacao.setAliquotaIpi(parametro.aliquotaIpi());
            // PIS and COFINS receive the same CST, both taken from getCstPisCofins, so the two CST
            // fields always show identical values.
            tributacao.setCstCofins(parametro.getCstPisCofins());
            tributacao.setCstPis(parametro.getCstPisCofins());
            tributacao.setCstIcms(parametro.getCstIcms());
            tributacao.setCstIpi(parametro.getCstIpi());
        }
        catch (Exception e)
        {
            NotifierHelper.notifyErro("Ocorreu um erro", "Erro ao buscar tributação!");
            e.getMessage();
        }
    }

    @Override
    protected Control createDialogArea(Composite parent)
    {
        Composite area = (Composite) super.createDialogArea(parent);
        // The container has three columns. The first row holds the NCM code, the description and
        // an empty filler label. The second row holds the rate section in column one and the CST
        // section spanning columns two and three.
        Composite container = new Composite(area, SWT.NONE);
        container.setLayout(new GridLayout(3, false));
        container.setLayoutData(new GridData(GridData.FILL_BOTH));

        txtCodigoNcm = new Text(container, SWT.BORDER);
        txtCodigoNcm.setEditable(false);
        GridData gd_txtCodigoNcm = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        // Fixed width hint keeps the code box narrow, while the description box grabs the
        // remaining horizontal space.
        gd_txtCodigoNcm.widthHint = 98;
        txtCodigoNcm.setLayoutData(gd_txtCodigoNcm);
        formToolkit.adapt(txtCodigoNcm, true, true);

        txtDescricaoNcm = new Text(container, SWT.BORDER);
        txtDescricaoNcm.setEditable(false);
        txtDescricaoNcm.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        formToolkit.adapt(txtDescricaoNcm, true, true);
        // The empty label takes the third cell of the first row, so the two sections start on a
        // new row.
        new Label(container, SWT.NONE);

        // The rate section grabs vertical space but not horizontal space, and it is held near 193
        // pixels wide by the hint.
        sctnAliquota = formToolkit.createSection(container, Section.TITLE_BAR);
        GridData gd_sctnAliquota = new GridData(SWT.FILL, SWT.FILL, false, true, 1, 1);
        gd_sctnAliquota.widthHint = 193;
        sctnAliquota.setLayoutData(gd_sctnAliquota);
        sctnAliquota.setText("Alíquota");

        // Each section's client composite uses two columns, so the label/field pairs below lay out
        // as right-aligned label then field, one pair per row.
        compositeAliquota = formToolkit.createComposite(sctnAliquota, SWT.NONE);
        formToolkit.paintBordersFor(compositeAliquota);
        sctnAliquota.setClient(compositeAliquota);
        compositeAliquota.setLayout(new GridLayout(2, false));

        lblAlquotaIpi = new Label(compositeAliquota, SWT.NONE);
        lblAlquotaIpi.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblAlquotaIpi, true, true);
        lblAlquotaIpi.setText("Alíquota IPI");

        // A MoneyTextField is used for the rates so they render through the BigDecimal converters
        // set in initDataBindings; it is non-editable like every other field here.
        txtAliquotaIpi = new MoneyTextField(compositeAliquota, SWT.BORDER);
        txtAliquotaIpi.setEditable(false);
        GridData gd_txtAliquotaIpi = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
        gd_txtAliquotaIpi.widthHint = 80;
        txtAliquotaIpi.setLayoutData(gd_txtAliquotaIpi);
        formToolkit.adapt(txtAliquotaIpi, true, true);

        lblAlquotaIcms = new Label(compositeAliquota, SWT.NONE);
        lblAlquotaIcms.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblAlquotaIcms, true, true);
        lblAlquotaIcms.setText("Alíquota ICMS");

        txtAliquotaIcms = new MoneyTextField(compositeAliquota, SWT.BORDER);
        txtAliquotaIcms.setEditable(false);
        GridData gd_txtAliquotaIcms = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
        gd_txtAliquotaIcms.widthHint = 80;
        txtAliquotaIcms.setLayoutData(gd_txtAliquotaIcms);
        formToolkit.adapt(txtAliquotaIcms, true, true);

        lblAlquotaPis = new Label(compositeAliquota, SWT.NONE);
        lblAlquotaPis.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblAlquotaPis, true, true);
        lblAlquotaPis.setText("Alíquota PIS");

        txtAliquotaPis = new MoneyTextField(compositeAliquota, SWT.BORDER);
        txtAliquotaPis.setEditable(false);
        GridData gd_txtAliquotaPis = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
        gd_txtAliquotaPis.widthHint = 80;
        txtAliquotaPis.setLayoutData(gd_txtAliquotaPis);
        formToolkit.adapt(txtAliquotaPis, true, true);

        lblAlquotaCofins = new Label(compositeAliquota, SWT.NONE);
        lblAlquotaCofins.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblAlquotaCofins, true, true);
        lblAlquotaCofins.setText("Alíquota COFINS");

        txtAliquotaCofins = new MoneyTextField(compositeAliquota, SWT.BORDER);
        txtAliquotaCofins.setEditable(false);
        GridData gd_txtAliquotaCofins = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
        gd_txtAliquotaCofins.widthHint = 80;
        txtAliquotaCofins.setLayoutData(gd_txtAliquotaCofins);
        formToolkit.adapt(txtAliquotaCofins, true, true);

        sctnCST = formToolkit.createSection(container, Section.TITLE_BAR);
        // Spans two columns and grabs both directions, so the CST section takes all width the rate
        // section leaves over.
        sctnCST.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        formToolkit.paintBordersFor(sctnCST);
        sctnCST.setText("CST");

        compositeCST = formToolkit.createComposite(sctnCST, SWT.NONE);
        formToolkit.paintBordersFor(compositeCST);
        sctnCST.setClient(compositeCST);
        compositeCST.setLayout(new GridLayout(2, false));
        formToolkit.paintBordersFor(sctnCST);

        lblCstIpi = new Label(compositeCST, SWT.NONE);
        lblCstIpi.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblCstIpi, true, true);
        lblCstIpi.setText("CST IPI");

        txtCstIpi = new Text(compositeCST, SWT.BORDER);
        txtCstIpi.setEditable(false);
        txtCstIpi.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        formToolkit.adapt(txtCstIpi, true, true);

        lblCstIcms = new Label(compositeCST, SWT.NONE);
        lblCstIcms.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblCstIcms, true, true);
        lblCstIcms.setText("CST ICMS");

        txtCstIcms = new Text(compositeCST, SWT.BORDER);
        txtCstIcms.setEditable(false);
        txtCstIcms.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        formToolkit.adapt(txtCstIcms, true, true);

        lblCstPis = new Label(compositeCST, SWT.NONE);
        lblCstPis.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblCstPis, true, true);
        lblCstPis.setText("CST PIS");

        txtCstPis = new Text(compositeCST, SWT.BORDER);
        txtCstPis.setEditable(false);
        txtCstPis.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        formToolkit.adapt(txtCstPis, true, true);

        lblCstCofins = new Label(compositeCST, SWT.NONE);
        lblCstCofins.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblCstCofins, true, true);
        lblCstCofins.setText("CST COFINS");

        txtCstCofins = new Text(compositeCST, SWT.BORDER);
        txtCstCofins.setEditable(false);
        txtCstCofins.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        formToolkit.adapt(txtCstCofins, true, true);
        formToolkit.paintBordersFor(sctnCST);

        // Binding is deferred to a later turn of the UI event loop instead of running inline.
        // Until it runs, the fields are empty and bindingContext is null.
        Display.getDefault().asyncExec(() -> this.initDataBindings());
        setTituloSection("NCM");

        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent)
    {
        // OK is the default button, so pressing Enter triggers it; Cancel gets a Portuguese label
        // instead of the standard one.
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        createButton(parent, IDialogConstants.CANCEL_ID, "Cancelar", false);
    }

    @Override
    protected Point getInitialSize()
    {
        // Fixed starting size in pixels, sized for the two rows of fields.
        return new Point(700, 355);
    }

    @Override
    protected void buttonPressed(int buttonId)
    {
        // Adds nothing; both buttons fall through to the base class handling.
        super.buttonPressed(buttonId);
    }

    /**
     * Creates one context and binds eight widgets to Tributos and two to the NCM. Passing null
     * strategies gives the default update strategies, and the initial sync copies model values
     * into the widgets. The widgets cannot be edited, so the widget-to-model direction has no user
     * input to carry.
     */
    protected DataBindingContext initDataBindings()
    {
        bindingContext = new DataBindingContext();
        IObservableValue<String> observeTextTxtCodigoNcmObserveWidget = WidgetProperties.text(SWT.None).observe(txtCodigoNcm);
        // The code box shows the NCM's "numeroExcecao" property. The property string, not the
        // variable name, decides what is displayed.
        IObservableValue<Object> numeroNcmObserveValue = PojoProperties.value("numeroExcecao").observe(ncm);
        bindingContext.bindValue(observeTextTxtCodigoNcmObserveWidget, numeroNcmObserveValue, null, null);

        IObservableValue<String> observeTextTxtDescricaoNcmObserveWidget = WidgetProperties.text(SWT.None).observe(txtDescricaoNcm);
        IObservableValue<Object> descricaoNcmObserveValue = PojoProperties.value("descricao").observe(ncm);
        bindingContext.bindValue(observeTextTxtDescricaoNcmObserveWidget, descricaoNcmObserveValue, null, null);

        IObservableValue<String> observeTextTxtAliquotaIpiObserveWidget = WidgetProperties.text(SWT.None).observe(txtAliquotaIpi);
        // The local variable names here do not match the property strings they observe. For
        // example, this one observes "aliquotaIpi", and the PIS and COFINS pairs below have
        // similar mismatches.
        IObservableValue<Object> cstIcmsTributacaoObserveValue = PojoProperties.value("aliquotaIpi").observe(tributacao);
        // Rate bindings convert widget text to BigDecimal one way and format the BigDecimal back
        // with the arguments 2 and 14 the other way; the CST bindings further down pass no
        // converters.
        bindingContext.bindValue(observeTextTxtAliquotaIpiObserveWidget, cstIcmsTributacaoObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));

        IObservableValue<String> observeTextTxtAliquotaIcmsObserveWidget = WidgetProperties.text(SWT.None).observe(txtAliquotaIcms);
        IObservableValue<Object> aliquotaIcmsTributacaoObserveValue = PojoProperties.value("aliquotaIcms").observe(tributacao);
        bindingContext.bindValue(observeTextTxtAliquotaIcmsObserveWidget, aliquotaIcmsTributacaoObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));

        IObservableValue<String> observeTextTxtAliquotaPisObserveWidget = WidgetProperties.text(SWT.None).observe(txtAliquotaPis);
        IObservableValue<Object> cstPisCofinsTributacaoObserveValue = PojoProperties.value("aliquotaPis").observe(tributacao);
        bindingContext.bindValue(observeTextTxtAliquotaPisObserveWidget, cstPisCofinsTributacaoObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));

        IObservableValue<String> observeTextTxtAliquotaCofinsObserveWidget = WidgetProperties.text(SWT.None).observe(txtAliquotaCofins);
        IObservableValue<Object> cstIpiTributacaoObserveValue = PojoProperties.value("aliquotaCofins").observe(tributacao);
        bindingContext.bindValue(observeTextTxtAliquotaCofinsObserveWidget, cstIpiTributacaoObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));

        IObservableValue<String> observeTextTxtCstIpiObserveWidget = WidgetProperties.text(SWT.None).observe(txtCstIpi);
        IObservableValue<Object> cstIpidescricaoTributacaoObserveValue = PojoProperties.value("cstIpi").observe(tributacao);
        // With null strategies, the CST object is handed to the default conversion of the
        // data-binding framework when it is shown in the text widget.
        bindingContext.bindValue(observeTextTxtCstIpiObserveWidget, cstIpidescricaoTributacaoObserveValue, null, null);

        IObservableValue<String> observeTextTxtCstIcmsObserveWidget = WidgetProperties.text(SWT.None).observe(txtCstIcms);
        IObservableValue<Object> cstIcmsdescricaoTributacaoObserveValue = PojoProperties.value("cstIcms").observe(tributacao);
        bindingContext.bindValue(observeTextTxtCstIcmsObserveWidget, cstIcmsdescricaoTributacaoObserveValue, null, null);

        IObservableValue<String> observeTextTxtCstPisObserveWidget = WidgetProperties.text(SWT.None).observe(txtCstPis);
        IObservableValue<Object> cstPisdescricaoTributacaoObserveValue = PojoProperties.value("cstPis").observe(tributacao);
        bindingContext.bindValue(observeTextTxtCstPisObserveWidget, cstPisdescricaoTributacaoObserveValue, null, null);

        IObservableValue<String> observeTextTxtCstCofinsObserveWidget = WidgetProperties.text(SWT.None).observe(txtCstCofins);
        // COFINS is bound to its own property, although setTributo fills it from the same source
        // as PIS.
        IObservableValue<Object> cstCofinsdescricaoTributacaoObserveValue = PojoProperties.value("cstCofins").observe(tributacao);
        bindingContext.bindValue(observeTextTxtCstCofinsObserveWidget, cstCofinsdescricaoTributacaoObserveValue, null, null);

        return bindingContext;
    }

    @Override
    public String getTitleDialog()
    {
        return "Parâmetro do NCM";
    }

    @Override
    public String getMessageDialog()
    {
        return "Parâmetros do NCM (aliquotas e CST's) que serão utilizados na emissão de nota fiscal";
    }

    @Override
    public Image getImageDialog()
    {
        return ImageCache.getImage("parametros/param32.png");
    }
}
