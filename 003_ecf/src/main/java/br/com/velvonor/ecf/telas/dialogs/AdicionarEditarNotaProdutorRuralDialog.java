/*
 * Shows a dialog where the user enters a new referenced rural producer note or edits an existing
 * one. A constructor supplies the NotaProdutorRuralReferenciada instance. createDialogArea builds
 * the widgets and then calls initDataBinding, which ties each widget to a named property of that
 * instance so typing writes straight into it. The Isento checkbox listener and okPressed read and
 * change that same instance. getNotaProdutorRural hands it back to the caller once the dialog
 * closes.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ValidatorHelper;
import br.com.velvonor.ecf.aplicacao.services.EstadoService;
import br.com.velvonor.ecf.dominio.modelo.localizacao.Estado;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.notaReferenciada.NotaProdutorRuralReferenciada;
import br.com.velvonor.ecf.telas.observables.DateChooserComboAdapterObservableValue;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.notafiscal.TipoNotaProdutorRuralEnum;

import java.util.Date;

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
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Form-styled dialog over one shared model object; VelvonorDialog supplies title, message and
 * image through the three getters overridden below.
 */
public class AdicionarEditarNotaProdutorRuralDialog extends VelvonorDialog {

    /**
     * Every label, text, combo and section is adapted or painted through this toolkit so they
     * share the forms look on the default display.
     */
    private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
    /**
     * The model every binding writes into; in edit mode it is the caller's own instance, so
     * changes reach it as the user types, before OK is pressed.
     */
    private NotaProdutorRuralReferenciada notaProdutorRural;
    private Text txtCpfCnpjEmitenteNotaProdutorRural;
    private Text txtInscricaoEstadualProdutorRural;
    private Text txtNumeroNfProdutorRural;
    private Text txtSerieNfProdutorRural;
    private Button btnIsentoIEProdutorRural;
    private ComboViewer cvEstadoProdutorRural;
    private ComboViewer cvModeloNfProdutorRural;
    private DateChooserComboAdapter dataEmissaoNfp;
    /**
     * Created only in initDataBinding; the Isento listener calls updateTargets on it, which works
     * because createDialogArea binds before the dialog is shown.
     */
    private DataBindingContext bindingContext;

    /**
     * Defaults for a new note: model PRODUTOR, series "0" (the series tooltip asks for 0 when
     * there is none) and the state of the logged company's municipality; the bindings later copy
     * these into the widgets.
     */
    public AdicionarEditarNotaProdutorRuralDialog() {
        notaProdutorRural = new NotaProdutorRuralReferenciada();
        notaProdutorRural.setModelo(TipoNotaProdutorRuralEnum.PRODUTOR);
        notaProdutorRural.setSerieNotaProdutor("0");
        notaProdutorRural.setEstadoEmitente(EmpresaHelper.getEmpresaLogada().getMunicipio().getEstado());
    }

    /**
     * Edit mode keeps the given instance as is and applies no defaults, so any property it has
     * null starts empty in the form.
     */
    public AdicionarEditarNotaProdutorRuralDialog(NotaProdutorRuralReferenciada notaProdutorRural) {
        this.notaProdutorRural = notaProdutorRural;
    }

    /**
     * Lays out an 8-column grid: each of the first two rows holds four real cells and is padded
     * with four empty labels, then the Emitente section spans all 8 columns with its own 4-column
     * grid.
     */
    @Override
    protected Control createDialogArea(Composite parent) {
        Composite container = (Composite) super.createDialogArea(parent);
        container.setLayout(new GridLayout(8, false));

        Label lblDataEmissaoNfp = new Label(container, SWT.NONE);
        formToolkit.adapt(lblDataEmissaoNfp, true, true);
        lblDataEmissaoNfp.setText("Data Emissão");

        dataEmissaoNfp = new DateChooserComboAdapter(container);
        dataEmissaoNfp.setToolTipText("Data de emissão da nota de produtor rural");
        formToolkit.adapt(dataEmissaoNfp);
        formToolkit.paintBordersFor(dataEmissaoNfp);

        Label lblModeloNfProdutorRural = new Label(container, SWT.NONE);
        lblModeloNfProdutorRural.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblModeloNfProdutorRural, true, true);
        lblModeloNfProdutorRural.setText("Modelo");

        cvModeloNfProdutorRural = new ComboViewer(container, SWT.READ_ONLY);
        Combo comboModeloNfProdutorRural = cvModeloNfProdutorRural.getCombo();
        cvModeloNfProdutorRural.setContentProvider(ArrayContentProvider.getInstance());
        cvModeloNfProdutorRural.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(Object element) {
                TipoNotaProdutorRuralEnum modeloEnum = (TipoNotaProdutorRuralEnum) element;
                return modeloEnum.getDescricao();
            }
        });

        // The combo lists every TipoNotaProdutorRuralEnum value by its getDescricao text; the
        // select(0) below is only a placeholder, since the model-to-widget copy in initDataBinding
        // replaces it with the note's modelo.
        cvModeloNfProdutorRural.setInput(TipoNotaProdutorRuralEnum.values());
        GridData gdComboModeloNfProdutorRural = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        gdComboModeloNfProdutorRural.widthHint = 130;
        comboModeloNfProdutorRural.setLayoutData(gdComboModeloNfProdutorRural);
        comboModeloNfProdutorRural.setToolTipText("Selecione o modelo da nota fiscal");
        comboModeloNfProdutorRural.select(0);
        formToolkit.paintBordersFor(comboModeloNfProdutorRural);
        // Row one has label, date, label and combo (4 cells); these four empty labels fill columns
        // 5 to 8 so the next row starts at column 1.
        new Label(container, SWT.NONE);
        new Label(container, SWT.NONE);
        new Label(container, SWT.NONE);

        new Label(container, SWT.NONE);

        Label lblNumeroNfProdutorRural = new Label(container, SWT.NONE);
        lblNumeroNfProdutorRural.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblNumeroNfProdutorRural, true, true);
        lblNumeroNfProdutorRural.setText("Número");

        txtNumeroNfProdutorRural = new Text(container, SWT.BORDER);
        txtNumeroNfProdutorRural.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        txtNumeroNfProdutorRural.setToolTipText("Número da nota fiscal (1 - 99999999)");
        formToolkit.adapt(txtNumeroNfProdutorRural, true, true);

        Label lblSerieNfProdutorRural = new Label(container, SWT.NONE);
        lblSerieNfProdutorRural.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblSerieNfProdutorRural, true, true);
        lblSerieNfProdutorRural.setText("Série");

        txtSerieNfProdutorRural = new Text(container, SWT.BORDER);
        txtSerieNfProdutorRural.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        txtSerieNfProdutorRural.setToolTipText("Informe a série da nota fiscal. Se inexistente, informe 0");
        // Series accepts at most 3 characters typed into the field.
        txtSerieNfProdutorRural.setTextLimit(3);
        formToolkit.adapt(txtSerieNfProdutorRural, true, true);
        // Same padding as row one: 4 real cells plus 4 empty labels make 8.
        new Label(container, SWT.NONE);
        new Label(container, SWT.NONE);
        new Label(container, SWT.NONE);

        new Label(container, SWT.NONE);

        // Inside the section, row one is CPF/CNPJ label, text, Estado label and combo; row two is
        // IE label, text and the checkbox spanning 2 columns, each row totalling the 4 columns of
        // the inner grid.
        Section sctnEmitenteNotaProdutorRural = formToolkit.createSection(container, Section.TITLE_BAR);
        sctnEmitenteNotaProdutorRural.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 8, 1));
        formToolkit.paintBordersFor(sctnEmitenteNotaProdutorRural);
        sctnEmitenteNotaProdutorRural.setText("Emitente");
        sctnEmitenteNotaProdutorRural.setExpanded(true);

        Composite compositeEmitenteNotaProdutorRural = formToolkit
                .createComposite(sctnEmitenteNotaProdutorRural, SWT.NONE);
        formToolkit.paintBordersFor(compositeEmitenteNotaProdutorRural);
        sctnEmitenteNotaProdutorRural.setClient(compositeEmitenteNotaProdutorRural);
        compositeEmitenteNotaProdutorRural.setLayout(new GridLayout(4, false));

        Label lblCpfcnpjEmitente = new Label(compositeEmitenteNotaProdutorRural, SWT.NONE);
        lblCpfcnpjEmitente.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblCpfcnpjEmitente, true, true);
        lblCpfcnpjEmitente.setText("CPF/CNPJ");

        txtCpfCnpjEmitenteNotaProdutorRural = new Text(compositeEmitenteNotaProdutorRural, SWT.BORDER);
        GridData gdTxtCpfCnpjEmitenteNotaProdutorRural = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        gdTxtCpfCnpjEmitenteNotaProdutorRural.widthHint = 117;
        txtCpfCnpjEmitenteNotaProdutorRural.setLayoutData(gdTxtCpfCnpjEmitenteNotaProdutorRural);
        txtCpfCnpjEmitenteNotaProdutorRural.setToolTipText("Informe o CPF ou CNPJ do emitente da nota fiscal");
        formToolkit.adapt(txtCpfCnpjEmitenteNotaProdutorRural, true, true);

        Label lblEstadoProdutorRural = new Label(compositeEmitenteNotaProdutorRural, SWT.NONE);
        lblEstadoProdutorRural.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblEstadoProdutorRural, true, true);
        lblEstadoProdutorRural.setText("Estado");

        cvEstadoProdutorRural = new ComboViewer(compositeEmitenteNotaProdutorRural, SWT.READ_ONLY);
        Combo comboEstadoProdutorRural = cvEstadoProdutorRural.getCombo();
        comboEstadoProdutorRural.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        cvEstadoProdutorRural.setContentProvider(ArrayContentProvider.getInstance());
        cvEstadoProdutorRural.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(Object element) {
                Estado estado = (Estado) element;
                return estado.getNome();
            }
        });

        // States are loaded through EstadoService each time the area is built and shown by
        // getNome; the selection is then driven by the estadoEmitente binding.
        cvEstadoProdutorRural.setInput(new EstadoService().findAll());
        formToolkit.paintBordersFor(comboEstadoProdutorRural);

        Label lblInscricaoEstadualProdutorRural = new Label(compositeEmitenteNotaProdutorRural, SWT.NONE);
        lblInscricaoEstadualProdutorRural.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblInscricaoEstadualProdutorRural, true, true);
        lblInscricaoEstadualProdutorRural.setText("Inscrição Estadual");

        txtInscricaoEstadualProdutorRural = new Text(compositeEmitenteNotaProdutorRural, SWT.BORDER);
        GridData gdTxtInscricaoEstadualProdutorRural = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        gdTxtInscricaoEstadualProdutorRural.widthHint = 100;
        txtInscricaoEstadualProdutorRural.setLayoutData(gdTxtInscricaoEstadualProdutorRural);
        txtInscricaoEstadualProdutorRural.setToolTipText(
                "Informe a Inscrição Estadual do emitente da nota fiscal. Caso ISENTO, marque a opção ao lado");
        formToolkit.adapt(txtInscricaoEstadualProdutorRural, true, true);

        btnIsentoIEProdutorRural = new Button(compositeEmitenteNotaProdutorRural, SWT.CHECK);
        btnIsentoIEProdutorRural.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
        formToolkit.adapt(btnIsentoIEProdutorRural, true, true);
        btnIsentoIEProdutorRural.setText("Isento");
        // Keeps the IE field and the model consistent: checking disables the text, sets isento
        // true and nulls inscricaoEstadual, and updateTargets then pushes the model back so the
        // text is emptied. Unchecking re-enables the text and sets isento false, but the IE stays
        // null, so the field stays empty until typed.
        btnIsentoIEProdutorRural.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                txtInscricaoEstadualProdutorRural.setEnabled(!Button.class.cast(e.getSource()).getSelection());
                // Reset first so that an unchecked box always leaves isento false whatever it held
                // before.
                notaProdutorRural.setIsento(false);

                if (btnIsentoIEProdutorRural.getSelection()) {
                    notaProdutorRural.setIsento(true);
                    notaProdutorRural.setInscricaoEstadual(null);
                }

                // Without this the IE text would still show the old value even though the model
                // now holds null.
                bindingContext.updateTargets();
            }
        });
        btnIsentoIEProdutorRural.setToolTipText("Caso o emitente da nota fiscal seja ISENTO de Inscrição Estadual");

        // Must run after every widget above exists and before the next statement, because the
        // initial model-to-widget copy is what sets the checkbox from isento.
        initDataBinding();

        // desabilita inscrição estadual, caso a seleção padrão de isento seja TRUE
        txtInscricaoEstadualProdutorRural.setEnabled(!btnIsentoIEProdutorRural.getSelection());

        return container;
    }

    /**
     * Checks run in order and any failure returns with the dialog still open: validar may throw
     * ValidationException, shown via showValidationDialog; a false isCpfCnpjValido returns with no
     * message set here; a blank IE without Isento sets an error message. Only when all pass does
     * super.okPressed close with OK. Example: IE of "  " with isento false is blank, so the
     * message is shown.
     */
    @Override
    protected void okPressed() {
        try {
            validar(notaProdutorRural);

            // The model already holds the typed CPF/CNPJ because the text binding updates on every
            // Modify event.
            if (!ValidatorHelper.isCpfCnpjValido(notaProdutorRural.getCpfCnpjEmitente())) {
                return;
            }

            if (StringUtils.isBlank(notaProdutorRural.getInscricaoEstadual()) && !notaProdutorRural.isIsento()) {
                setErrorMessage("Informe a Inscrição Estadual ou selecione Isento");
                return;
            }

            super.okPressed();
        } catch (ValidationException e) {
            showValidationDialog(e.getMessage());
        }
    }

    @Override
    protected Point getInitialSize() {
        // Fixed starting size of 490 by 325 pixels, large enough for the 8-column grid and the
        // section.
        return new Point(490, 325);
    }

    @Override
    public String getTitleDialog() {
        return "Nota Fiscal de Produtor Rural";
    }

    @Override
    public String getMessageDialog() {
        return "Informe a nota fiscal do produtor rural";
    }

    @Override
    public Image getImageDialog() {
        // No header image is shown for this dialog.
        return null;
    }

    /**
     * Each binding pairs a widget observable with a property looked up by name on the model, so a
     * renamed getter or setter breaks only at runtime. Null update strategies mean defaults: both
     * directions, with the model copied into the widget when bound.
     */
    private void initDataBinding() {
        bindingContext = new DataBindingContext();

        // The date widget needs the custom observable adapter, which links it to
        // dataEmissaoNotaProdutor.
        IObservableValue<Date> dateTimeDataEmissao = new DateChooserComboAdapterObservableValue(dataEmissaoNfp);
        IObservableValue<Object> dtEmissaoObservableValue = PojoProperties.value("dataEmissaoNotaProdutor")
                .observe(notaProdutorRural);
        bindingContext.bindValue(dateTimeDataEmissao, dtEmissaoObservableValue, null, null);

        // Observing SWT.Modify sends every keystroke to cpfCnpjEmitente, not just focus loss.
        IObservableValue<String> cpfCnpjNfProdutorRuralObserveTextObserveWidget = WidgetProperties.text(SWT.Modify)
                .observe(txtCpfCnpjEmitenteNotaProdutorRural);
        IObservableValue<Object> cpfCnpjNfProdutorRuralObserveValue = PojoProperties.value("cpfCnpjEmitente")
                .observe(notaProdutorRural);
        bindingContext.bindValue(cpfCnpjNfProdutorRuralObserveTextObserveWidget, cpfCnpjNfProdutorRuralObserveValue,
                null, null);

        // Shares inscricaoEstadual with the Isento listener, which nulls it and then pushes the
        // null back here.
        IObservableValue<String> inscricaoEstadualNfProdutorRuralObserveTextObserveWidget = WidgetProperties
                .text(SWT.Modify).observe(txtInscricaoEstadualProdutorRural);
        IObservableValue<Object> inscricaoEstadualNfProdutorRuralObserveValue = PojoProperties
                .value("inscricaoEstadual").observe(notaProdutorRural);
        bindingContext.bindValue(inscricaoEstadualNfProdutorRuralObserveTextObserveWidget,
                inscricaoEstadualNfProdutorRuralObserveValue, null, null);

        // Single selection of the state combo is tied to estadoEmitente, so the default state set
        // by the no-arg constructor appears preselected.
        IObservableValue<Object> cvEstadoNfProdutorRuralObserveSingleSelection = ViewerProperties.singleSelection()
                .observe(cvEstadoProdutorRural);
        IObservableValue<Object> estadoNfProdutorRuralObserveValue = PojoProperties.value("estadoEmitente")
                .observe(notaProdutorRural);
        bindingContext.bindValue(cvEstadoNfProdutorRuralObserveSingleSelection, estadoNfProdutorRuralObserveValue, null,
                null);

        // numeroNotaProdutor receives the raw text through the default converter; this dialog does
        // no range check of its own.
        IObservableValue<String> numeroNfProdutorRuralObserveTextObserveWidget = WidgetProperties.text(SWT.Modify)
                .observe(txtNumeroNfProdutorRural);
        IObservableValue<Object> numeroNfProdutorRuralObserveValue = PojoProperties.value("numeroNotaProdutor")
                .observe(notaProdutorRural);
        bindingContext.bindValue(numeroNfProdutorRuralObserveTextObserveWidget, numeroNfProdutorRuralObserveValue, null,
                null);

        // Binding modelo this way is what overrides the earlier select(0) with the note's own
        // model.
        IObservableValue<Object> cvModeloNfProdutorRuralObserveSingleSelection = ViewerProperties.singleSelection()
                .observe(cvModeloNfProdutorRural);
        IObservableValue<Object> modeloNfProdutorRuralObserveValue = PojoProperties.value("modelo")
                .observe(notaProdutorRural);
        bindingContext.bindValue(cvModeloNfProdutorRuralObserveSingleSelection, modeloNfProdutorRuralObserveValue, null,
                null);

        // With the series default of "0", a new note opens showing 0 in this field.
        IObservableValue<String> serieNfProdutorRuralObserveTextObserveWidget = WidgetProperties.text(SWT.Modify)
                .observe(txtSerieNfProdutorRural);
        IObservableValue<Object> serieNfProdutorRuralObserveValue = PojoProperties.value("serieNotaProdutor")
                .observe(notaProdutorRural);
        bindingContext.bindValue(serieNfProdutorRuralObserveTextObserveWidget, serieNfProdutorRuralObserveValue, null,
                null);

        // Two-way link between the checkbox and isento: the box starts from the model's value, and
        // the updateTargets call in the listener refreshes it from the model.
        IObservableValue<Boolean> btnIsentoObserveSelectionObserveWidget = WidgetProperties.selection()
                .observe(btnIsentoIEProdutorRural);
        IObservableValue<Object> fornecedorHandlergetFornecedorIsentoObserveValue = PojoProperties.value("isento")
                .observe(notaProdutorRural);
        bindingContext.bindValue(btnIsentoObserveSelectionObserveWidget,
                fornecedorHandlergetFornecedorIsentoObserveValue, null, null);
    }

    /**
     * Returns the bound instance, which is the same object passed to the edit constructor; callers
     * read it after the dialog closes with OK.
     */
    public NotaProdutorRuralReferenciada getNotaProdutorRural() {
        return notaProdutorRural;
    }
}
