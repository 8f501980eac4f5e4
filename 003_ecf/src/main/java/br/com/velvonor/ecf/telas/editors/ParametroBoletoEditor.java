/*
 * Edits one set of boleto parameters in an Eclipse editor built from SWT and Forms widgets. init
 * takes the parameter object from the editor input and hands it to ParametroBoletoService, and
 * every later step reads that object through getParametroBoleto. addComponents builds the form,
 * sets enabled states with verificaCampos and binds each widget to a property of that object with
 * initDataBinding. Checkbox and button handlers change the model and then rebuild the bindings so
 * the widgets show the new values. salvarRegistro checks the values, writes the remittance
 * directory to the boleto properties file and persists through the service, while
 * excluirDesativarRegistro deletes through it.
 */
package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.BoletosPropertisHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.services.ParametroBoletoService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.conta.Conta;
import br.com.velvonor.ecf.telas.editors.editorsInput.ParametroBoletoEditorInput;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;
import br.com.velvonor.remessaRetorno.common.enums.CodigoCarteiraEnum;

import java.math.BigDecimal;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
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
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;

/**
 * Editor whose model is the object held by parametroBoletoService. The widget fields below exist
 * only after addComponents has run, so verificaCampos and initDataBinding must not be called
 * before it.
 */
public class ParametroBoletoEditor extends VelvonorEditor {

    /**
     * Constant identifier string for this editor class.
     */
    public static final String ID = "br.com.velvonor.ecf.telas.editors.parametroBoletoEditor";

    /**
     * Shared log4j logger; the catch blocks log the exception object after the error dialog is
     * shown.
     */
    private static Logger log = Logger.getLogger(ParametroBoletoEditor.class);
    /**
     * Owner of the edited parameter object and of its save, delete and dirty state; init gives it
     * the object taken from the editor input.
     */
    private ParametroBoletoService parametroBoletoService = new ParametroBoletoService();

    /**
     * Toolkit that adapts the widgets to the Forms look and paints their borders; it is created on
     * the default display when the editor instance is constructed.
     */
    private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());

    /**
     * Shows the chosen account through the contaCorrente.stringBoleto binding. It is disabled, so
     * the account changes only through the select and clear buttons.
     */
    private Text txtContaPadrao;
    private Text txtInstrucao1;
    private Text txtInstrucao2;
    private Text txtInstrucao3;
    private Text txtInstrucao4;
    private Text txtInstrucao5;
    private Text txtInstrucao6;
    private Text txtInstrucao7;
    private Text txtInstrucao8;
    private Text txtInstrucao9;
    /**
     * The three MoneyTextField fields here are enabled only while cobrarJurosMultaBoleto is true,
     * as set by verificaCampos.
     */
    private Text txtJurosDia;
    private Text txtMulta;
    private Text txtDesconto;
    /**
     * Disabled field showing the remittance directory, filled by the directory dialog or emptied
     * by its clear button. Its text is bound to caminhoPadraoArquivoRemessa and is also written as
     * dir.remessa on save.
     */
    private Text txtCaminhoPadraoArquivoRemessa;

    private Button btnJurosMultaDesconto;
    private Button btnObersavacaoConta;

    /**
     * Current binding context. initDataBinding replaces it on each call, and atualizaBind disposes
     * the old one first.
     */
    private DataBindingContext bindingContext;

    /**
     * Bound to diaVencimentoBoleto and limited to 0..30 in addComponents.
     */
    private Spinner spnDiasVencimentoBoleto;
    private Button btnNaoEmitirBoleto;
    private Button btnUtilizarNomeFantasia;
    private Button btnEnvioAutomaticoBoleto;
    /**
     * Lists every CodigoCarteiraEnum value; its single selection is bound to codigoCarteiraPadrao.
     */
    private ComboViewer cvTipoEmissao;

    public ParametroBoletoEditor() {
        parametroBoletoService = new ParametroBoletoService();
    }

    /**
     * Saves in a fixed order: model validation, the juros/multa rule, the properties file, then
     * the database record, and only after all of these succeed does it close the editor. A
     * ValidationException shows its message in the validation dialog. Any other exception shows an
     * error status and is logged. In both cases the editor stays open.
     */
    @Override
    protected void salvarRegistro() {
        try {
            validar(parametroBoletoService.getParametroBoleto());
            // With cobrarJurosMultaBoleto set, at least one of jurosDiario and multa must be above
            // zero. Example: juros 0 and multa 2.00 passes; juros 0 and multa 0 warns and returns
            // before anything is written. When the flag is false the comparisons are skipped by
            // short-circuit. A null juros or multa makes compareTo throw, which ends in the
            // generic catch below.
            if (parametroBoletoService.getParametroBoleto().isCobrarJurosMultaBoleto()
                    && parametroBoletoService.getParametroBoleto().getJurosDiario().compareTo(BigDecimal.ZERO) <= 0
                    && parametroBoletoService.getParametroBoleto().getMulta().compareTo(BigDecimal.ZERO) <= 0) {
                NotifierHelper.notifyWarn("Atenção!", "Informar pelo menos juros ou multa!");
                return;
            }
            // The directory comes straight from the text field, which holds the same value bound
            // into caminhoPadraoArquivoRemessa. The properties file is saved before saveOrUpdate,
            // so a failing database save still leaves the new directory in the file.
            BoletosPropertisHelper.setProperty("dir.remessa", txtCaminhoPadraoArquivoRemessa.getText());
            BoletosPropertisHelper.salvarProperties();
            // Persists the parameter object held by the service; the success message and the close
            // happen only if this returns normally.
            parametroBoletoService.saveOrUpdate();
            MessageHelper.openInformation("Parâmetro de boleto salvo com sucesso!");
            closeThisEditor();
        } catch (ValidationException e) {
            showValidationDialog(e.getMessage());
        } catch (Exception e) {
            // Non-validation failures from the properties helper or the service all end here,
            // shown as an error status with the exception message.
            MessageHelper.openErrorStatus("Ocorreu um erro ao salvar o banco", e.getMessage());
            log.error(e);
        }
    }

    /**
     * Deletes the record through the service and closes the editor. On any exception it shows an
     * error status, logs it and leaves the editor open. init sets setShowExcluir from whether the
     * edited object already has an id.
     */
    @Override
    protected void excluirDesativarRegistro() {
        try {
            parametroBoletoService.getParametroBoleto();
            parametroBoletoService.delete();
            MessageHelper.openInformation("Parametro boleto exluido com sucesso!");
            closeThisEditor();
        } catch (Exception e) {
            MessageHelper.openErrorStatus("Ocorreu um erro ao salvar o banco", e.getMessage());
            log.error(e);
        }
    }

    /**
     * Builds the form on an 8-column grid. The account label, the account text spanning 4 columns,
     * two buttons, and the emission-type section (1 column, 2 rows) make up the first 8 cells. The
     * directory row then uses the first 7 columns and shares column 8 with that section.
     * verificaCampos and initDataBinding at the end dereference the widget fields, so they must
     * stay after all widgets are created.
     */
    @Override
    protected void addComponents(Composite compositeTop) {
        compositeTop.setLayout(new GridLayout(8, false));

        setTitulo("Parâmetros de boleto");
        setImagem(ResourceManager.getPluginImage("boleto/barcode32.png"));

        Label lblContaPadrao = new Label(compositeTop, SWT.NONE);
        lblContaPadrao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblContaPadrao, true, true);
        lblContaPadrao.setText("Conta padrão");

        txtContaPadrao = new Text(compositeTop, SWT.BORDER);
        GridData gdTxtContaPadrao = new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1);
        gdTxtContaPadrao.widthHint = 604;
        txtContaPadrao.setEnabled(false);
        txtContaPadrao.setLayoutData(gdTxtContaPadrao);
        formToolkit.adapt(txtContaPadrao, true, true);

        Button btnSelecionar = new Button(compositeTop, SWT.NONE);
        // Opens the account selection dialog; a null result keeps the current account. Bindings
        // are rebuilt either way because POJO observables do not notice setter calls, and only a
        // fresh bindValue copies contaCorrente.stringBoleto into the text.
        btnSelecionar.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent e) {
                Conta cc = DialogHelper.openContaCorrenteSelectionDialog();
                if (cc != null){
                    parametroBoletoService.getParametroBoleto().setContaCorrente(cc);
                }
                initDataBinding();
            }
        });
        btnSelecionar.setImage(ImageEnum.ICONE_BUSCAR.getImage());
        formToolkit.adapt(btnSelecionar, true, true);

        Button btnLimpar = new Button(compositeTop, SWT.NONE);
        // Clears the account on the model, then rebuilds the bindings so the disabled text follows
        // the change.
        btnLimpar.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent e) {
                parametroBoletoService.getParametroBoleto().setContaCorrente(null);
                initDataBinding();
            }
        });
        btnLimpar.setImage(ImageEnum.ICONE_LIMPAR.getImage());
        formToolkit.adapt(btnLimpar, true, true);

        // Title-bar section in column 8 spanning two rows, so it sits beside both the account row
        // and the directory row.
        Section sctnTipoEmisso = formToolkit.createSection(compositeTop, Section.TITLE_BAR);
        GridData gd_sctnTipoEmisso = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 2);
        gd_sctnTipoEmisso.widthHint = 180;
        sctnTipoEmisso.setLayoutData(gd_sctnTipoEmisso);
        formToolkit.paintBordersFor(sctnTipoEmisso);
        sctnTipoEmisso.setText("Tipo de emissão");

        Composite compositeTipoEmissao = formToolkit.createComposite(sctnTipoEmisso, SWT.NONE);
        formToolkit.paintBordersFor(compositeTipoEmissao);
        sctnTipoEmisso.setClient(compositeTipoEmissao);
        compositeTipoEmissao.setLayout(new GridLayout(1, false));

        // Read-only combo over all CodigoCarteiraEnum values. The label provider casts every
        // element to that enum, so the input must contain nothing else.
        cvTipoEmissao = new ComboViewer(compositeTipoEmissao, SWT.READ_ONLY);
        cvTipoEmissao.setContentProvider(ArrayContentProvider.getInstance());
        cvTipoEmissao.setInput(CodigoCarteiraEnum.values());
        cvTipoEmissao.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(Object element) {
                return ((CodigoCarteiraEnum) element).getDescricao();
            }
        });

        // The underlying SWT combo gets the layout data; the viewer itself has none.
        Combo cbTipoEmissao = cvTipoEmissao.getCombo();
        GridData gd_cbTipoEmissao = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
        gd_cbTipoEmissao.widthHint = 180;
        cbTipoEmissao.setLayoutData(gd_cbTipoEmissao);
        formToolkit.paintBordersFor(cbTipoEmissao);

        Label lblCaminhoPadro = new Label(compositeTop, SWT.NONE);
        lblCaminhoPadro.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblCaminhoPadro, true, true);
        lblCaminhoPadro.setText("Caminho padrão para remessa");

        txtCaminhoPadraoArquivoRemessa = new Text(compositeTop, SWT.BORDER);
        txtCaminhoPadraoArquivoRemessa.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1));
        txtCaminhoPadraoArquivoRemessa.setEnabled(false);
        formToolkit.adapt(txtCaminhoPadraoArquivoRemessa, true, true);

        Button btnSelecionarCaminhoPadrao = new Button(compositeTop, SWT.NONE);
        // DirectoryDialog.open returns null when cancelled, and StringUtils.isNotEmpty rejects
        // both null and an empty path, so the field keeps its old text in that case. Setting the
        // text fires Modify, which pushes the path into caminhoPadraoArquivoRemessa through the
        // current binding before the bindings are rebuilt.
        btnSelecionarCaminhoPadrao.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                DirectoryDialog dd = new DirectoryDialog(ShellHelper.getModalShell(), SWT.SAVE);
                dd.setText("Seleciona um diretório");
                dd.setMessage("Selecione o diretório padrão para salvar os arquivos de remessa");
                String caminho = dd.open();
                if (StringUtils.isNotEmpty(caminho)) {
                    txtCaminhoPadraoArquivoRemessa.setText(caminho);
                }
                initDataBinding();
            }
        });
        formToolkit.adapt(btnSelecionarCaminhoPadrao, true, true);
        btnSelecionarCaminhoPadrao.setImage(ImageEnum.ICONE_BUSCAR.getImage());

        Button btnLimparCaminhoPadrao = new Button(compositeTop, SWT.NONE);
        // Empties the field. The Modify event writes the empty text to
        // caminhoPadraoArquivoRemessa, and the next save writes it as dir.remessa as well.
        btnLimparCaminhoPadrao.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent e) {
                txtCaminhoPadraoArquivoRemessa.setText("");
                initDataBinding();
            }
        });
        formToolkit.adapt(btnLimparCaminhoPadrao, true, true);
        btnLimparCaminhoPadrao.setImage(ImageEnum.ICONE_LIMPAR.getImage());

        // Third grid row: this label spans 2 columns, then the spinner, two checkboxes and two
        // empty labels fill 7 cells, and the envio checkbox takes the eighth.
        Label lblDiasVencBoleto = formToolkit.createLabel(compositeTop, "Dias para vencimento do boleto", SWT.NONE);
        lblDiasVencBoleto.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));

        spnDiasVencimentoBoleto = new Spinner(compositeTop, SWT.BORDER);
        formToolkit.adapt(spnDiasVencimentoBoleto);
        formToolkit.paintBordersFor(spnDiasVencimentoBoleto);
        // Caps the spinner, and therefore the bound diaVencimentoBoleto, at 0..30 days.
        spnDiasVencimentoBoleto.setMinimum(0);
        spnDiasVencimentoBoleto.setMaximum(30);

        btnNaoEmitirBoleto = new Button(compositeTop, SWT.CHECK);
        formToolkit.adapt(btnNaoEmitirBoleto, true, true);
        btnNaoEmitirBoleto.setText("Não utilizar emissão de boletos pelo sistema");

        btnUtilizarNomeFantasia = new Button(compositeTop, SWT.CHECK);
        btnUtilizarNomeFantasia.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(btnUtilizarNomeFantasia, true, true);
        btnUtilizarNomeFantasia.setText("Utilizar nome fantasia para emissão de boletos");
        // Empty labels are placeholders. GridLayout fills cells in creation order, so these keep
        // the next widgets in their intended columns.
        new Label(compositeTop, SWT.NONE);
        new Label(compositeTop, SWT.NONE);

        btnEnvioAutomaticoBoleto = new Button(compositeTop, SWT.CHECK);
        formToolkit.adapt(btnEnvioAutomaticoBoleto, true, true);
        btnEnvioAutomaticoBoleto.setText("Envio automático do boleto");
        // These eight empty labels fill a whole blank row of 8 cells, so the instructions section
        // starts at column 1 of a new row.
        new Label(compositeTop, SWT.NONE);
        new Label(compositeTop, SWT.NONE);
        new Label(compositeTop, SWT.NONE);
        new Label(compositeTop, SWT.NONE);
        new Label(compositeTop, SWT.NONE);
        new Label(compositeTop, SWT.NONE);
        new Label(compositeTop, SWT.NONE);
        new Label(compositeTop, SWT.NONE);

        // Spans 7 columns and 4 rows. The juros, multa and desconto sections and a final empty
        // label then take column 8 of those four rows, one after another.
        Section sctnInstrucoesPadrao = formToolkit.createSection(compositeTop, Section.TITLE_BAR);
        GridData gdSctnInstrucoesPadrao = new GridData(SWT.FILL, SWT.CENTER, false, false, 7, 4);
        gdSctnInstrucoesPadrao.widthHint = 615;
        sctnInstrucoesPadrao.setLayoutData(gdSctnInstrucoesPadrao);
        formToolkit.paintBordersFor(sctnInstrucoesPadrao);
        sctnInstrucoesPadrao.setText("Instruções padrão");

        Composite composite = new Composite(sctnInstrucoesPadrao, SWT.NONE);
        formToolkit.adapt(composite);
        formToolkit.paintBordersFor(composite);
        sctnInstrucoesPadrao.setClient(composite);
        composite.setLayout(new GridLayout(2, false));

        btnJurosMultaDesconto = new Button(composite, SWT.CHECK);
        btnJurosMultaDesconto.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
        btnJurosMultaDesconto.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent e) {
                parametroBoletoService.getParametroBoleto().setCobrarJurosMultaBoleto(btnJurosMultaDesconto.getSelection());
                verificaCampos();
                atualizaBind();
            }
        });
        formToolkit.adapt(btnJurosMultaDesconto, true, true);
        btnJurosMultaDesconto.setText("Usar instrução de juros, multa e desconto.");

        btnObersavacaoConta = new Button(composite, SWT.CHECK);
        btnObersavacaoConta.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent e) {
                parametroBoletoService.getParametroBoleto().setUsarObservacoesConta(btnObersavacaoConta.getSelection());
                verificaCampos();
                atualizaBind();
            }
        });
        btnObersavacaoConta.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
        formToolkit.adapt(btnObersavacaoConta, true, true);
        btnObersavacaoConta.setText("Usar instrução referente a origem do boleto.");

        Label lblInstrucao1 = new Label(composite, SWT.NONE);
        lblInstrucao1.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblInstrucao1, true, true);
        lblInstrucao1.setText("Instrução 1");

        txtInstrucao1 = new Text(composite, SWT.BORDER);
        txtInstrucao1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        txtInstrucao1.setTextLimit(90);
        txtInstrucao1.setMessage("Instrução reservada a juros.");
        formToolkit.adapt(txtInstrucao1, true, true);

        Label lblInstrucao2 = new Label(composite, SWT.NONE);
        lblInstrucao2.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblInstrucao2, true, true);
        lblInstrucao2.setText("Instrução 2");

        txtInstrucao2 = new Text(composite, SWT.BORDER);
        txtInstrucao2.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        txtInstrucao2.setTextLimit(90);
        txtInstrucao2.setMessage("Instrução reservada a observações da conta de origem.");
        formToolkit.adapt(txtInstrucao2, true, true);

        Label lblInstrucao3 = new Label(composite, SWT.NONE);
        lblInstrucao3.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblInstrucao3, true, true);
        lblInstrucao3.setText("Instrução 3");

        txtInstrucao3 = new Text(composite, SWT.BORDER);
        txtInstrucao3.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        txtInstrucao3.setTextLimit(90);
        formToolkit.adapt(txtInstrucao3, true, true);

        Label lblInstrucao4 = new Label(composite, SWT.NONE);
        lblInstrucao4.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblInstrucao4, true, true);
        lblInstrucao4.setText("Instrução 4");

        txtInstrucao4 = new Text(composite, SWT.BORDER);
        txtInstrucao4.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        txtInstrucao4.setTextLimit(90);
        formToolkit.adapt(txtInstrucao4, true, true);

        Label lblInstrucao5 = new Label(composite, SWT.NONE);
        lblInstrucao5.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblInstrucao5, true, true);
        lblInstrucao5.setText("Instrução 5");

        txtInstrucao5 = new Text(composite, SWT.BORDER);
        txtInstrucao5.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        txtInstrucao5.setTextLimit(90);
        formToolkit.adapt(txtInstrucao5, true, true);

        Label lblInstrucao6 = new Label(composite, SWT.NONE);
        lblInstrucao6.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblInstrucao6, true, true);
        lblInstrucao6.setText("Instrução 6");

        txtInstrucao6 = new Text(composite, SWT.BORDER);
        txtInstrucao6.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        txtInstrucao6.setTextLimit(90);
        formToolkit.adapt(txtInstrucao6, true, true);

        Label lblInstrucao7 = new Label(composite, SWT.NONE);
        lblInstrucao7.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblInstrucao7, true, true);
        lblInstrucao7.setText("Instrução 7");

        txtInstrucao7 = new Text(composite, SWT.BORDER);
        txtInstrucao7.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        txtInstrucao7.setTextLimit(90);
        formToolkit.adapt(txtInstrucao7, true, true);

        Label lblInstrucao8 = new Label(composite, SWT.NONE);
        lblInstrucao8.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblInstrucao8, true, true);
        lblInstrucao8.setText("Instrução 8");

        txtInstrucao8 = new Text(composite, SWT.BORDER);
        txtInstrucao8.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        txtInstrucao8.setTextLimit(90);
        formToolkit.adapt(txtInstrucao8, true, true);

        Label lblInstrucao9 = new Label(composite, SWT.NONE);
        lblInstrucao9.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblInstrucao9, true, true);
        lblInstrucao9.setText("Instrução 9");

        txtInstrucao9 = new Text(composite, SWT.BORDER);
        txtInstrucao9.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        txtInstrucao9.setTextLimit(90);
        formToolkit.adapt(txtInstrucao9, true, true);

        Label lblMaximoDeCaracteres = new Label(composite, SWT.NONE);
        lblMaximoDeCaracteres.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
        formToolkit.adapt(lblMaximoDeCaracteres, true, true);
        lblMaximoDeCaracteres.setText("Máximo de 90 caracteres por linha.");

        // First of the three sections in column 8, beside the instructions block.
        Section sctnJurosMulta = formToolkit.createSection(compositeTop, Section.TITLE_BAR);
        sctnJurosMulta.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
        formToolkit.paintBordersFor(sctnJurosMulta);
        sctnJurosMulta.setText("Juros de mora");

        Composite compositeJurosMulta = new Composite(sctnJurosMulta, SWT.NONE);
        formToolkit.adapt(compositeJurosMulta);
        formToolkit.paintBordersFor(compositeJurosMulta);
        sctnJurosMulta.setClient(compositeJurosMulta);
        compositeJurosMulta.setLayout(new GridLayout(2, false));

        Label lblJurosDia = new Label(compositeJurosMulta, SWT.NONE);
        lblJurosDia.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblJurosDia, true, true);
        lblJurosDia.setText("Juros ao dia (%)");

        // MoneyTextField capped at 6 characters and disabled until verificaCampos enables it. Its
        // text reaches jurosDiario through the DataBindHelper string/BigDecimal strategies.
        txtJurosDia = new MoneyTextField(compositeJurosMulta, SWT.BORDER);
        GridData gdTxtJurosDia = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        gdTxtJurosDia.widthHint = 100;
        txtJurosDia.setLayoutData(gdTxtJurosDia);
        txtJurosDia.setEnabled(false);
        txtJurosDia.setTextLimit(6);
        formToolkit.adapt(txtJurosDia, true, true);

        Section sctnMulta = formToolkit.createSection(compositeTop, Section.TITLE_BAR);
        sctnMulta.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
        formToolkit.paintBordersFor(sctnMulta);
        sctnMulta.setText("Multa de mora");
        sctnMulta.setExpanded(true);

        Composite compositeMulta = new Composite(sctnMulta, SWT.NONE);
        formToolkit.adapt(compositeMulta);
        formToolkit.paintBordersFor(compositeMulta);
        sctnMulta.setClient(compositeMulta);
        compositeMulta.setLayout(new GridLayout(2, false));

        Label lblMultaAoAtrasar = new Label(compositeMulta, SWT.NONE);
        lblMultaAoAtrasar.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblMultaAoAtrasar, true, true);
        lblMultaAoAtrasar.setText("Multa ao atrasar pagamento (%)");

        // Same limits and enabling rule as the juros field; bound to multa.
        txtMulta = new MoneyTextField(compositeMulta, SWT.BORDER);
        txtMulta.setTextLimit(6);
        txtMulta.setEnabled(false);
        GridData gdTxtMulta = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        gdTxtMulta.widthHint = 100;
        txtMulta.setLayoutData(gdTxtMulta);
        formToolkit.adapt(txtMulta, true, true);

        Section sctnDesconto = formToolkit.createSection(compositeTop, Section.TITLE_BAR);
        sctnDesconto.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
        formToolkit.paintBordersFor(sctnDesconto);
        sctnDesconto.setText("Desconto");
        sctnDesconto.setExpanded(true);

        Composite compositeDesconto = new Composite(sctnDesconto, SWT.NONE);
        formToolkit.adapt(compositeDesconto);
        formToolkit.paintBordersFor(compositeDesconto);
        sctnDesconto.setClient(compositeDesconto);
        compositeDesconto.setLayout(new GridLayout(2, false));

        Label lblDescontoAtData = new Label(compositeDesconto, SWT.NONE);
        lblDescontoAtData.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblDescontoAtData, true, true);
        lblDescontoAtData.setText("Desconto até data de vencimento (%)");

        // Same limits and enabling rule; bound to desconto.
        txtDesconto = new MoneyTextField(compositeDesconto, SWT.BORDER);
        txtDesconto.setTextLimit(6);
        txtDesconto.setEnabled(false);
        GridData gdTxtDesconto = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        gdTxtDesconto.widthHint = 100;
        txtDesconto.setLayoutData(gdTxtDesconto);
        formToolkit.adapt(txtDesconto, true, true);
        // Placeholder for column 8 of the fourth instructions row, which completes the grid.
        new Label(compositeTop, SWT.NONE);

        // Sets enabled states from the loaded model first. The binding created next fills every
        // bound widget, disabled ones included, with the model's current values.
        verificaCampos();
        initDataBinding();
    }

    /**
     * Disposes the current context, which removes its bindings, before creating a new one, so the
     * old bindings stop moving values between widgets and model. The null check covers a call made
     * before any context exists.
     */
    private void atualizaBind() {
        if (bindingContext != null) {
            bindingContext.dispose();
        }
        bindingContext = initDataBinding();
    }

    /**
     * Casts the input, so any other IEditorInput type throws ClassCastException here. The service
     * receives the input's parameter object before anything else reads it. The delete action
     * depends on whether that object already has an id. setSite and setInput complete the editor's
     * init contract.
     */
    @Override
    public void init(final IEditorSite site, final IEditorInput input) throws PartInitException {
        ParametroBoletoEditorInput bei = (ParametroBoletoEditorInput) input;
        parametroBoletoService.setParametroBoleto(bei.getParametroBoleto());

        setShowExcluir(parametroBoletoService.getParametroBoleto().getId() != null);
        setSite(site);
        setInput(input);
    }

    /**
     * Derives enabled state from the model flags, not from the checkboxes. Clearing with setText
     * fires Modify, so while a binding is live the cleared line is also emptied in the model. The
     * else branches only re-enable fields; they do not restore text that was cleared earlier.
     */
    public void verificaCampos() {
        if (parametroBoletoService.getParametroBoleto().isCobrarJurosMultaBoleto()) {
            txtJurosDia.setEnabled(true);
            txtMulta.setEnabled(true);
            txtDesconto.setEnabled(true);
            txtInstrucao1.setText("");
            txtInstrucao1.setEnabled(false);
            txtInstrucao3.setText("");
            txtInstrucao3.setEnabled(false);

        } else {
            txtJurosDia.setEnabled(false);
            txtMulta.setEnabled(false);
            txtDesconto.setEnabled(false);
            txtInstrucao1.setEnabled(true);
            txtInstrucao3.setEnabled(true);
        }

        if (parametroBoletoService.getParametroBoleto().isUsarObservacoesConta()) {
            txtInstrucao2.setText("");
            txtInstrucao2.setEnabled(false);
        } else {
            txtInstrucao2.setEnabled(true);
        }

    }

    /**
     * Returns the service's dirty flag; no widget state is consulted here.
     */
    @Override
    public boolean isDirty() {
        return parametroBoletoService.isDirty();
    }

    /**
     * Creates a fresh context, stores it in bindingContext and returns it. With null strategies,
     * each bindValue uses the defaults: it copies the model into the widget when bound and copies
     * widget changes back into the model. Text fields push on every Modify event, and checkboxes
     * and the spinner push on selection.
     */
    protected DataBindingContext initDataBinding() {
        bindingContext = new DataBindingContext();
        IObservableValue observeTextTxtInstrucao1ObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtInstrucao1);
        IObservableValue instrucaoPadrao1ParametroBoletoServicegetParametroBoletoObserveValue = PojoProperties.value("instrucaoPadrao1")
                .observe(parametroBoletoService.getParametroBoleto());
        bindingContext.bindValue(observeTextTxtInstrucao1ObserveWidget, instrucaoPadrao1ParametroBoletoServicegetParametroBoletoObserveValue, null, null);

        IObservableValue observeTextTxtInstrucao2ObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtInstrucao2);
        IObservableValue instrucaoPadrao2ParametroBoletoServicegetParametroBoletoObserveValue = PojoProperties.value("instrucaoPadrao2")
                .observe(parametroBoletoService.getParametroBoleto());
        bindingContext.bindValue(observeTextTxtInstrucao2ObserveWidget, instrucaoPadrao2ParametroBoletoServicegetParametroBoletoObserveValue, null, null);

        IObservableValue observeTextTxtInstrucao3ObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtInstrucao3);
        IObservableValue instrucaoPadrao3ParametroBoletoServicegetParametroBoletoObserveValue = PojoProperties.value("instrucaoPadrao3")
                .observe(parametroBoletoService.getParametroBoleto());
        bindingContext.bindValue(observeTextTxtInstrucao3ObserveWidget, instrucaoPadrao3ParametroBoletoServicegetParametroBoletoObserveValue, null, null);

        IObservableValue observeTextTxtInstrucao4ObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtInstrucao4);
        IObservableValue instrucaoPadrao4ParametroBoletoServicegetParametroBoletoObserveValue = PojoProperties.value("instrucaoPadrao4")
                .observe(parametroBoletoService.getParametroBoleto());
        bindingContext.bindValue(observeTextTxtInstrucao4ObserveWidget, instrucaoPadrao4ParametroBoletoServicegetParametroBoletoObserveValue, null, null);

        IObservableValue observeTextTxtInstrucao5ObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtInstrucao5);
        IObservableValue instrucaoPadrao5ParametroBoletoServicegetParametroBoletoObserveValue = PojoProperties.value("instrucaoPadrao5")
                .observe(parametroBoletoService.getParametroBoleto());
        bindingContext.bindValue(observeTextTxtInstrucao5ObserveWidget, instrucaoPadrao5ParametroBoletoServicegetParametroBoletoObserveValue, null, null);

        IObservableValue observeTextTxtInstrucao6ObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtInstrucao6);
        IObservableValue instrucaoPadrao6ParametroBoletoServicegetParametroBoletoObserveValue = PojoProperties.value("instrucaoPadrao6")
                .observe(parametroBoletoService.getParametroBoleto());
        bindingContext.bindValue(observeTextTxtInstrucao6ObserveWidget, instrucaoPadrao6ParametroBoletoServicegetParametroBoletoObserveValue, null, null);

        IObservableValue observeTextTxtInstrucao7ObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtInstrucao7);
        IObservableValue instrucaoPadrao7ParametroBoletoServicegetParametroBoletoObserveValue = PojoProperties.value("instrucaoPadrao7")
                .observe(parametroBoletoService.getParametroBoleto());
        bindingContext.bindValue(observeTextTxtInstrucao7ObserveWidget, instrucaoPadrao7ParametroBoletoServicegetParametroBoletoObserveValue, null, null);

        IObservableValue observeTextTxtInstrucao8ObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtInstrucao8);
        IObservableValue instrucaoPadrao8ParametroBoletoServicegetParametroBoletoObserveValue = PojoProperties.value("instrucaoPadrao8")
                .observe(parametroBoletoService.getParametroBoleto());
        bindingContext.bindValue(observeTextTxtInstrucao8ObserveWidget, instrucaoPadrao8ParametroBoletoServicegetParametroBoletoObserveValue, null, null);

        IObservableValue observeTextTxtInstrucao9ObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtInstrucao9);
        IObservableValue instrucaoPadrao9ParametroBoletoServicegetParametroBoletoObserveValue = PojoProperties.value("instrucaoPadrao9")
                .observe(parametroBoletoService.getParametroBoleto());
        bindingContext.bindValue(observeTextTxtInstrucao9ObserveWidget, instrucaoPadrao9ParametroBoletoServicegetParametroBoletoObserveValue, null, null);

        // The account text shows a nested property. A new contaCorrente on the model appears only
        // after rebinding, which the select and clear handlers do.
        IObservableValue observeTextTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtContaPadrao);
        IObservableValue contaCorrenteParametroBoletoServicegetParametroBoletoObserveValue = PojoProperties.value("contaCorrente.stringBoleto")
                .observe(parametroBoletoService.getParametroBoleto());
        bindingContext.bindValue(observeTextTextObserveWidget, contaCorrenteParametroBoletoServicegetParametroBoletoObserveValue, null, null);

        // The third and fourth arguments are the target-to-model and model-to-target strategies
        // from DataBindHelper. They turn the typed text into a BigDecimal for jurosDiario and
        // convert it back for display.
        IObservableValue observeTxtJurosDiaTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtJurosDia);
        IObservableValue jurosDiarioParametroBoletoServicegetParametroBoletoObserveValue = PojoProperties.value("jurosDiario")
                .observe(parametroBoletoService.getParametroBoleto());
        bindingContext.bindValue(observeTxtJurosDiaTextObserveWidget, jurosDiarioParametroBoletoServicegetParametroBoletoObserveValue,
                DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter());

        IObservableValue observeTxtMultaTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtMulta);
        IObservableValue multaParametroBoletoServicegetParametroBoletoObserveValue = PojoProperties.value("multa")
                .observe(parametroBoletoService.getParametroBoleto());
        bindingContext.bindValue(observeTxtMultaTextObserveWidget, multaParametroBoletoServicegetParametroBoletoObserveValue,
                DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter());

        IObservableValue observeTxtDescontoTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDesconto);
        IObservableValue descontoParametroBoletoServicegetParametroBoletoObserveValue = PojoProperties.value("desconto")
                .observe(parametroBoletoService.getParametroBoleto());
        bindingContext.bindValue(observeTxtDescontoTextObserveWidget, descontoParametroBoletoServicegetParametroBoletoObserveValue,
                DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter());

        IObservableValue observeTxtCaminhoPadraoArquivoRemessaTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCaminhoPadraoArquivoRemessa);
        IObservableValue caminhoPadraoArquivoRemessaParametroBoletoServicegetParametroBoletoObserveValue = PojoProperties.value("caminhoPadraoArquivoRemessa")
                .observe(parametroBoletoService.getParametroBoleto());
        bindingContext.bindValue(observeTxtCaminhoPadraoArquivoRemessaTextObserveWidget, caminhoPadraoArquivoRemessaParametroBoletoServicegetParametroBoletoObserveValue, null, null);

        // This binding also writes cobrarJurosMultaBoleto, but enabling fields depends on the
        // selection handler, which sets the same flag itself before calling verificaCampos.
        IObservableValue observeSelectionBtnJurosMultaObserveWidget = WidgetProperties.selection().observe(btnJurosMultaDesconto);
        IObservableValue cobrarJurosMultaBoletoParametroBoletoServiceObserveValue = PojoProperties.value("cobrarJurosMultaBoleto")
                .observe(parametroBoletoService.getParametroBoleto());
        bindingContext.bindValue(observeSelectionBtnJurosMultaObserveWidget, cobrarJurosMultaBoletoParametroBoletoServiceObserveValue, null, null);

        IObservableValue observeSelectionBtnObersavacaoContaObserveWidget = WidgetProperties.selection().observe(btnObersavacaoConta);
        IObservableValue usarObservacoesContaBoletoParametroBoletoServiceObserveValue = PojoProperties.value("usarObservacoesConta")
                .observe(parametroBoletoService.getParametroBoleto());
        bindingContext.bindValue(observeSelectionBtnObersavacaoContaObserveWidget, usarObservacoesContaBoletoParametroBoletoServiceObserveValue, null, null);

        IObservableValue observeSelectionspnDiasVencimentoBoletoObserveWidget = WidgetProperties.selection().observe(spnDiasVencimentoBoleto);
        // Spinner selection is bound to the property diaVencimentoBoleto, whose name differs from
        // the widget field name.
        IObservableValue diasVencimentoBoletoObserveValue = PojoProperties.value("diaVencimentoBoleto").observe(parametroBoletoService.getParametroBoleto());
        bindingContext.bindValue(observeSelectionspnDiasVencimentoBoletoObserveWidget, diasVencimentoBoletoObserveValue, null, null);

        IObservableValue observeSelectionbtnNaoEmitirBoletoObserveWidget = WidgetProperties.selection().observe(btnNaoEmitirBoleto);
        IObservableValue naoEmitirBoletosParametroBoletoServiceObserveValue = PojoProperties.value("naoEmitirBoletos")
                .observe(parametroBoletoService.getParametroBoleto());
        bindingContext.bindValue(observeSelectionbtnNaoEmitirBoletoObserveWidget, naoEmitirBoletosParametroBoletoServiceObserveValue, null, null);

        IObservableValue observeSelectionbtnUtilizarNomeFantasiaObserveWidget = WidgetProperties.selection().observe(btnUtilizarNomeFantasia);
        IObservableValue utilizarNomeFantasiaParametroBoletoServiceObserveValue = PojoProperties.value("utilizarNomeFantasia")
                .observe(parametroBoletoService.getParametroBoleto());
        bindingContext.bindValue(observeSelectionbtnUtilizarNomeFantasiaObserveWidget, utilizarNomeFantasiaParametroBoletoServiceObserveValue, null, null);

        IObservableValue observeSelectionbtnEnvioAutomaticoBoletoObserveWidget = WidgetProperties.selection().observe(btnEnvioAutomaticoBoleto);
        IObservableValue enviarBoletoAutomaticamenteoParametroBoletoServiceObserveValue = PojoProperties.value("enviarAutomaticamenteBoleto")
                .observe(parametroBoletoService.getParametroBoleto());
        bindingContext.bindValue(observeSelectionbtnEnvioAutomaticoBoletoObserveWidget, enviarBoletoAutomaticamenteoParametroBoletoServiceObserveValue, null, null);

        // The viewer's single selection is bound to codigoCarteiraPadrao, so the model holds the
        // enum constant itself, not its description.
        IObservableValue observeTextComboTipoEmissaoObserveWidget =ViewerProperties.singleSelection().observe(cvTipoEmissao);
        IObservableValue tipoEmissaoParametroServicegetPreferenciaObserveValue = PojoProperties.value("codigoCarteiraPadrao").observe(parametroBoletoService.getParametroBoleto());
        bindingContext.bindValue(observeTextComboTipoEmissaoObserveWidget, tipoEmissaoParametroServicegetPreferenciaObserveValue, null, null);

        // atualizaBind keeps this returned context and disposes it on its next call.
        return bindingContext;
    }

}
