/*
 * Edits one payment-form parameter held by the service, either a fresh one with zero discount or
 * one passed in, through SWT widgets bound to its properties. createDialogArea builds the widgets,
 * sets the Simples/Composto radios from the parameter, lets controleCampos narrow the combo
 * choices, and creates the bindings last; from then on, widget edits write straight into the
 * parameter. Choosing a forma swaps the tipo list and turns installments and interest on or off,
 * while the Composto radio limits forma to CREDIARIO and BOLETO_BANCARIO. On OK the parameter is
 * checked for a forma, for installments where required and against the logged company's stored
 * parameters, and then the service saves it.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.services.ParametroFormaPagamentoService;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.formaPagamento.ParametroFormaPagamento;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.formaPagamento.TipoPagamentoParametrosEnum;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.databinding.viewers.ViewerProperties;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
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
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Classe de inclusão de parâmetros de formas de pagamento de acordo com a configuracao desejada
 */

public class ParametroFormaPagamentoDialog extends VelvonorDialog {

    /**
     * Logs the failures caught in okPressed.
     */
    private Logger log = Logger.getLogger(getClass());

    /**
     * Starts a new parameter with discount zero, because okPressed refuses a null discount. Field
     * initializers run before this constructor body, so serviceParametro already exists here.
     */
    public ParametroFormaPagamentoDialog() {
        ParametroFormaPagamento parametroFormaPagamento = new ParametroFormaPagamento();
        parametroFormaPagamento.setDesconto(BigDecimal.ZERO);
        serviceParametro.setParametroFormaPgt(parametroFormaPagamento);
    }

    /**
     * The given object is edited in place: once the bindings exist, widget changes are written
     * into it as the user types, not at OK.
     */
    public ParametroFormaPagamentoDialog(ParametroFormaPagamento parametro) {
        serviceParametro.setParametroFormaPgt(parametro);
    }

    private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
    /**
     * Holds the parameter being edited; every binding, check and save in this dialog goes through
     * getParametroFormaPgt on this instance.
     */
    private ParametroFormaPagamentoService serviceParametro = new ParametroFormaPagamentoService();

    private ComboViewer cvFormaPgt;
    private MoneyTextField txtDesconto;
    private MoneyTextField txtJuros;
    private Spinner spnParcelas;
    private ComboViewer cvTipoPagamento;
    private Combo comboTipoPagamento;
    private Combo comboFormaPgt;
    private Button btnPorcentagem;
    private Button btnReais;
    private Button btnComposto;
    private Button btnSimples;
    private Section sctnTipo;
    private Composite composite;

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        // Each row below must fill six cells: a label takes one and its field spans the other
        // five, or later widgets shift into the wrong row.
        area.setLayout(new GridLayout(6, false));

        sctnTipo = formToolkit.createSection(area, Section.TITLE_BAR);
        sctnTipo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 6, 1));
        formToolkit.paintBordersFor(sctnTipo);
        sctnTipo.setText("Tipo");

        composite = formToolkit.createComposite(sctnTipo, SWT.NONE);
        formToolkit.paintBordersFor(composite);
        sctnTipo.setClient(composite);
        composite.setLayout(new GridLayout(2, false));

        // Both radios call controleCampos. SWT also notifies the radio being deselected, so one
        // toggle runs controleCampos twice. The initial Simples selection here is replaced by
        // verificaBotoes from the loaded parameter.
        btnSimples = new Button(composite, SWT.RADIO);
        btnSimples.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                controleCampos();
            }
        });
        formToolkit.adapt(btnSimples, true, true);
        btnSimples.setText("Simples");
        btnSimples.setSelection(true);

        btnComposto = new Button(composite, SWT.RADIO);
        btnComposto.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                controleCampos();
            }
        });
        formToolkit.adapt(btnComposto, true, true);
        btnComposto.setText("Composto");

        Label lblFormaDePagto = new Label(area, SWT.NONE);
        lblFormaDePagto.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblFormaDePagto, true, true);
        lblFormaDePagto.setText("Forma de Pagto");

        cvFormaPgt = new ComboViewer(area, SWT.READ_ONLY);
        cvFormaPgt.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(Object element) {
                return ((FormaPagamentoEnum) element).getDescricaoForma();
            }
        });
        // Runs on every viewer selection change, including the programmatic setSelection in
        // controleCampos. It uses cvTipoPagamento, spnParcelas and txtJuros, which are created
        // further down, so it must not fire before createDialogArea has built them.
        cvFormaPgt.addSelectionChangedListener(new ISelectionChangedListener() {
            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                FormaPagamentoEnum forma = (FormaPagamentoEnum) SelectionHelper.getObject(cvFormaPgt.getSelection());
                if (FormaPagamentoEnum.CREDIARIO.equals(forma)) {
                    cvTipoPagamento.setInput(TipoPagamentoParametrosEnum.getTiposPagamento());
                    // Index 1 is the entry controleCampos pairs with APRAZO, and index 0 is the
                    // first cash type. The viewer's selection reaches the tipo binding.
                    cvTipoPagamento.setSelection(new StructuredSelection(cvTipoPagamento.getElementAt(1)));
                    spnParcelas.setEnabled(true);
                    txtJuros.setEnabled(true);
                } else {
                    spnParcelas.setEnabled(false);
                    cvTipoPagamento.setInput(TipoPagamentoParametrosEnum.getTiposPagamentoAvista());
                    cvTipoPagamento.setSelection(new StructuredSelection(cvTipoPagamento.getElementAt(0)));
                    txtJuros.setEnabled(false);
                }
            }
        });
        cvFormaPgt.setContentProvider(ArrayContentProvider.getInstance());
        cvFormaPgt.setInput(FormaPagamentoEnum.getFormasLancamentoWithoutCartao());
        comboFormaPgt = cvFormaPgt.getCombo();
        GridData gdCombo = new GridData(SWT.LEFT, SWT.CENTER, false, false, 5, 1);
        gdCombo.widthHint = 118;
        comboFormaPgt.setLayoutData(gdCombo);
        // Combo.select changes the widget without sending a selection event, so the forma listener
        // does not run here.
        comboFormaPgt.select(0);
        formToolkit.paintBordersFor(comboFormaPgt);

        Label lblTipo = new Label(area, SWT.NONE);
        lblTipo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblTipo, true, true);
        lblTipo.setText("Tipo");

        cvTipoPagamento = new ComboViewer(area, SWT.READ_ONLY);
        cvTipoPagamento.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(Object element) {
                return ((TipoPagamentoParametrosEnum) element).getDescricaoTipo();
            }
        });
        cvTipoPagamento.setContentProvider(ArrayContentProvider.getInstance());
        // Starts with the getTiposPagamentoAvista list; the forma listener and controleCampos
        // replace this input later.
        cvTipoPagamento.setInput(TipoPagamentoParametrosEnum.getTiposPagamentoAvista());
        comboTipoPagamento = cvTipoPagamento.getCombo();
        GridData gdComboTipo = new GridData(SWT.LEFT, SWT.CENTER, false, false, 5, 1);
        gdComboTipo.widthHint = 118;
        comboTipoPagamento.setLayoutData(gdComboTipo);
        comboTipoPagamento.select(0);
        formToolkit.paintBordersFor(comboTipoPagamento);

        Label lblDesconto = new Label(area, SWT.NONE);
        lblDesconto.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblDesconto, true, true);
        lblDesconto.setText("Desconto (%)");

        txtDesconto = new MoneyTextField(area, SWT.RIGHT | SWT.BORDER);
        GridData gdDesconto = new GridData(SWT.LEFT, SWT.CENTER, false, false, 5, 1);
        gdDesconto.widthHint = 30;
        txtDesconto.setLayoutData(gdDesconto);
        formToolkit.adapt(txtDesconto, true, true);

        Label lblQtdParcelas = new Label(area, SWT.NONE);
        lblQtdParcelas.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblQtdParcelas, true, true);
        lblQtdParcelas.setText("Qtd. Parcelas");

        spnParcelas = new Spinner(area, SWT.BORDER);
        spnParcelas.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 5, 1));
        // With SWT's default minimum of zero, 0 to 60 installments can be chosen. okPressed
        // rejects 0 for CREDIARIO and CARTAOCREDITO.
        spnParcelas.setMaximum(60);
        formToolkit.adapt(spnParcelas);
        formToolkit.paintBordersFor(spnParcelas);

        Label lblJurosAm = new Label(area, SWT.NONE);
        lblJurosAm.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblJurosAm, true, true);
        lblJurosAm.setText("Juros");

        txtJuros = new MoneyTextField(area, SWT.BORDER);
        GridData gd_txtJuros = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        gd_txtJuros.widthHint = 65;
        txtJuros.setLayoutData(gd_txtJuros);
        formToolkit.adapt(txtJuros, true, true);

        // Radios are grouped by parent: % and R$ share area, while Simples and Composto sit in the
        // section composite, so the two pairs toggle independently. Each of these two is bound to
        // its own boolean, usarPorcentagem or usarReais.
        btnPorcentagem = new Button(area, SWT.RADIO);
        btnPorcentagem.setSelection(true);
        formToolkit.adapt(btnPorcentagem, true, true);
        btnPorcentagem.setText("%");

        btnReais = new Button(area, SWT.RADIO);
        formToolkit.adapt(btnReais, true, true);
        btnReais.setText("R$");
        // The two empty labels finish the Juros row: label, field, % and R$ take four of the six
        // columns.
        new Label(area, SWT.NONE);
        new Label(area, SWT.NONE);

        // controleCampos runs after these lines and re-enables txtJuros in simple mode, so only
        // spnParcelas stays off until the forma listener sees CREDIARIO.
        txtJuros.setEnabled(false);
        spnParcelas.setEnabled(false);
        // The order matters: verificaBotoes sets the radios first because controleCampos branches
        // on btnComposto, and the bindings come last because they observe widget fields that must
        // already exist.
        verificaBotoes();
        controleCampos();
        initDataBindings();
        return parent;
    }

    @Override
    protected void okPressed() {
        try {
            // Company and the composto flag are not bound, so they are copied here from the logged
            // company and the radio state before any check runs.
            serviceParametro.getParametroFormaPgt().setEmpresa(EmpresaHelper.getEmpresaLogada());
            serviceParametro.getParametroFormaPgt().setComposto(btnComposto.getSelection());
            if (cvFormaPgt.getSelection() != null && SelectionHelper.getObject(cvFormaPgt.getSelection()) != null) {
                // Installments are required only for CARTAOCREDITO and CREDIARIO. For example,
                // CREDIARIO with the spinner at 0 reaches the else branch and its message, while
                // BOLETO_BANCARIO with 0 passes.
                if ((!SelectionHelper.getObject(cvFormaPgt.getSelection()).equals(FormaPagamentoEnum.CARTAOCREDITO)
                        && !SelectionHelper.getObject(cvFormaPgt.getSelection()).equals(FormaPagamentoEnum.CREDIARIO))
                        || spnParcelas.getSelection() != 0) {
                    // Any match with a different id counts as a duplicate. A new parameter has a
                    // null id, so every match rejects it, while an edited stored parameter skips
                    // its own record.
                    List<ParametroFormaPagamento> list = serviceParametro.verificaParametroCadastrado(serviceParametro
                            .getParametroFormaPgt(), true);
                    if (!list.isEmpty()) {
                        for (ParametroFormaPagamento forma : list) {
                            if (!forma.getId().equals(serviceParametro.getParametroFormaPgt().getId())) {
                                setErrorMessage("Já existe um parâmetro igual cadastrado, verifique!");
                                return;
                            }
                        }
                    }

                    // A second duplicate check, done in this dialog, over all parameters of the
                    // logged company.
                    List<ParametroFormaPagamento> listCadastrados = serviceParametro
                            .findAllEmpresa(EmpresaHelper.getEmpresaLogada());
                    if (!listCadastrados.isEmpty()) {
                        for (ParametroFormaPagamento forma : listCadastrados) {
                            // outro registro (ou parâmetro novo) com mesmas parcelas, tipo e forma
                            if ((!(forma.getId() == null || serviceParametro.getParametroFormaPgt().getId() == null || forma
                                    .getId().equals(serviceParametro.getParametroFormaPgt().getId())) || serviceParametro
                                    .getParametroFormaPgt().getId() == null)
                                    && (!(forma.getParcelas() != null || serviceParametro.getParametroFormaPgt()
                                            .getParcelas() != null)
                                            || !(serviceParametro.getParametroFormaPgt().getParcelas() == null
                                                    || forma.getParcelas() == null
                                                    || forma.getParcelas().compareTo(
                                                            serviceParametro.getParametroFormaPgt().getParcelas()) != 0
                                                    || (forma.getTipo() != null || serviceParametro
                                                            .getParametroFormaPgt().getTipo() != null)
                                                    && (serviceParametro.getParametroFormaPgt().getTipo() == null
                                                            || forma.getTipo() == null || !forma.getTipo().equals(
                                                            serviceParametro.getParametroFormaPgt().getTipo()))
                                                    || (forma.getForma() != null || serviceParametro
                                                            .getParametroFormaPgt().getForma() != null)
                                                    && (serviceParametro.getParametroFormaPgt().getForma() == null
                                                            || forma.getForma() == null || !forma.getForma()
                                                            .equals(serviceParametro.getParametroFormaPgt()
                                                                    .getForma()))))) {
                                setErrorMessage("Já existe um parâmetro igual cadastrado, verifique!");
                                return;
                            }
                        }
                    }

                    // Both constructors and the Composto path of controleCampos set zero, so a
                    // null here comes through the discount binding or from a parameter passed in.
                    if (serviceParametro.getParametroFormaPgt().getDesconto() != null) {
                        // An exception from validar or saveOrUpdate goes to the catch blocks
                        // below, which return before super.okPressed.
                        validar(serviceParametro.getParametroFormaPgt());
                        this.serviceParametro.saveOrUpdate();
                        NotifierHelper.notifySuccess("Salvo com sucesso",
                                "A parametrização foi salva com sucesso.");
                    } else {
                        setErrorMessage("Informe o Desconto (%)");
                        return;
                    }
                } else {
                    setErrorMessage("Para pagamentos em cartão de crédito ou crediário deve haver pelo menos 1 parcela.");
                    return;
                }
            } else {
                setErrorMessage("Selecione uma forma de pagamento!");
                return;
            }
        } catch (NumberFormatException num) {
            this.log.error("Erro ao transformar os valores", num);
            setErrorMessage("Desconto, Parcelas e Juros deve conter apenas números");
            return;
        } catch (Exception e) {
            this.log.error("Erro ao salvar parametrização de forma de pagamento", e);
            NotifierHelper.notifyErro("Ocorreu um erro", "Ocorreu um erro ao salvar a parametrização", e);
            return;
        }
        // Reached only when saving succeeded; the catch blocks return, so the dialog stays open.
        // The early returns above keep it open for validation messages.
        super.okPressed();
    }

    /**
     * Switches the form between modes. Composto limits forma to CREDIARIO and BOLETO_BANCARIO,
     * fixes tipo to APRAZO and turns the discount off. Simple restores the full lists and
     * re-enables tipo, discount and interest.
     */
    private void controleCampos() {
        if (btnComposto.getSelection()) {
            cvFormaPgt.setInput(Lists.newArrayList(FormaPagamentoEnum.CREDIARIO, FormaPagamentoEnum.BOLETO_BANCARIO));
            cvTipoPagamento.setInput(TipoPagamentoParametrosEnum.getTiposPagamento());
            // A viewer setSelection fires the forma listener, which loads the full tipo list,
            // selects its index 1 and enables parcelas and juros.
            cvFormaPgt.setSelection(new StructuredSelection(cvFormaPgt.getElementAt(0)));
            // The Combo.select below sends no event, so the tipo binding would never see it. The
            // model is therefore set to APRAZO directly, and index 1 only makes the widget match.
            serviceParametro.getParametroFormaPgt().setTipo(TipoPagamentoParametrosEnum.APRAZO);
            comboTipoPagamento.setEnabled(false);
            comboTipoPagamento.select(1);
            txtDesconto.setEnabled(false);
            // Once the bindings exist, clearing the field passes through the discount binding; if
            // desconto ends up null it is reset to zero, which okPressed requires.
            txtDesconto.setText("");
            if (serviceParametro.getParametroFormaPgt().getDesconto() == null)
                serviceParametro.getParametroFormaPgt().setDesconto(BigDecimal.ZERO);
        } else {
            // The full tipo list is set even in simple mode; the forma listener narrows it again
            // the next time it runs for a forma other than CREDIARIO.
            cvTipoPagamento.setInput(TipoPagamentoParametrosEnum.getTiposPagamento());
            cvFormaPgt.setInput(FormaPagamentoEnum.getFormasLancamentoWithoutCartao());
            comboTipoPagamento.setEnabled(true);
            txtDesconto.setEnabled(true);
            txtJuros.setEnabled(true);
        }
    }

    @Override
    protected Point getInitialSize() {
        return new Point(348, 380);
    }

    @Override
    public String getTitleDialog() {
        return "Parâmetros de forma de pagamento";
    }

    @Override
    public String getMessageDialog() {
        return "Preencha os campos para incluir um novo parâmetro.";
    }

    @Override
    public Image getImageDialog() {
        return null;
    }

    /**
     * Reads isComposto from the current parameter, so a parameter passed in opens in its saved
     * mode.
     */
    private void verificaBotoes() {
        btnComposto.setSelection(getParametroFormaPagamento().isComposto());
        btnSimples.setSelection(!getParametroFormaPagamento().isComposto());
    }

    public ParametroFormaPagamento getParametroFormaPagamento() {
        return serviceParametro.getParametroFormaPgt();
    }

    /**
     * A replacement only takes effect before createDialogArea, because verificaBotoes and every
     * binding read the object once. After that, the widgets keep editing the old object.
     */
    public void setParametroFormaPagamento(ParametroFormaPagamento parametro) {
        this.serviceParametro.setParametroFormaPgt(parametro);
    }

    protected DataBindingContext bindingContext;

    /**
     * Binds each widget to a property of the current parameter. With null strategies, DataBinding
     * uses its defaults and updates in both directions.
     */
    protected DataBindingContext initDataBindings() {
        DataBindingContext bindingContext = new DataBindingContext();
        IObservableValue<String> observeTextTxtDescontoObserveWidget = WidgetProperties.text(SWT.Modify).observe(
                txtDesconto);
        IObservableValue<Object> descontoParametrogetParametroFormaPgtObserveValue = PojoProperties.value("desconto")
                .observe(serviceParametro.getParametroFormaPgt());
        bindingContext.bindValue(observeTextTxtDescontoObserveWidget,
                descontoParametrogetParametroFormaPgtObserveValue, null, null);
        IObservableValue<String> observeTextTxtJurosObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtJuros);
        IObservableValue<Object> jurosParametrogetParametroFormaPgtObserveValue = PojoProperties.value("juros").observe(
                serviceParametro.getParametroFormaPgt());
        bindingContext.bindValue(observeTextTxtJurosObserveWidget, jurosParametrogetParametroFormaPgtObserveValue, null,
                null);
        // The selection bindings carry the selected enum element itself, not the label text shown
        // in the combo.
        IObservableValue<Object> observeSingleSelectionComboViewer = ViewerProperties.singleSelection().observe(
                cvFormaPgt);
        IObservableValue<Object> formaParametroServicegetParametroFormaPgtObserveValue = PojoProperties.value("forma")
                .observe(serviceParametro.getParametroFormaPgt());
        bindingContext.bindValue(observeSingleSelectionComboViewer,
                formaParametroServicegetParametroFormaPgtObserveValue, null, null);
        // The spinner's int value, 0 included, is what parcelas receives.
        IObservableValue<Integer> observeParcelasTableObserveWidget = WidgetProperties.selection().observe(spnParcelas);
        IObservableValue<Object> parcelasHandlergetParametrosEmpresaObserveValue = PojoProperties.value("parcelas")
                .observe(serviceParametro.getParametroFormaPgt());
        bindingContext.bindValue(observeParcelasTableObserveWidget, parcelasHandlergetParametrosEmpresaObserveValue,
                null, null);
        IObservableValue<Object> observeSingleSelectionComboViewerTipoPagamento = ViewerProperties.singleSelection()
                .observe(cvTipoPagamento);
        IObservableValue<Object> tipoParametroServicegetParametroFormaPgtObserveValue = PojoProperties.value("tipo")
                .observe(serviceParametro.getParametroFormaPgt());
        bindingContext.bindValue(observeSingleSelectionComboViewerTipoPagamento,
                tipoParametroServicegetParametroFormaPgtObserveValue, null, null);
        IObservableValue<Boolean> observeSelectionBtnPorcentagemObserveWidget = WidgetProperties.selection().observe(
                btnPorcentagem);
        IObservableValue<Object> compostoServiceParametrogetUsarPorcentagemObserveValue = PojoProperties.value(
                "usarPorcentagem").observe(serviceParametro.getParametroFormaPgt());
        bindingContext.bindValue(observeSelectionBtnPorcentagemObserveWidget,
                compostoServiceParametrogetUsarPorcentagemObserveValue, null, null);
        IObservableValue<Boolean> observeSelectionBtnReaisObserveWidget = WidgetProperties.selection().observe(btnReais);
        IObservableValue<Object> compostoServiceParametrogetUsarReaisObserveValue = PojoProperties.value("usarReais")
                .observe(serviceParametro.getParametroFormaPgt());
        bindingContext.bindValue(observeSelectionBtnReaisObserveWidget,
                compostoServiceParametrogetUsarReaisObserveValue, null, null);
        return bindingContext;
    }

}
