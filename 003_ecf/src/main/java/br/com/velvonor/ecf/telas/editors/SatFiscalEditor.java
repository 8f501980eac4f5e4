/*
 * Builds and runs the form editor for one SAT fiscal device record: the equipment, the DLL
 * location and the data stored in the device for the test environment. init casts the editor
 * input, fills blank test fields in its SatFiscal with defaults and gives it to the view model.
 * addComponents must run after that, because the widgets read the view model's sat while they are
 * built. At the end it calls initDataBinding, which links each widget two ways to a property of
 * that same sat. Save, deactivate, reactivate and the device actions are handed to the view model,
 * and the editor closes only after a successful status.
 */
package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.SatFiscalViewModel;
import br.com.velvonor.ecf.dominio.modelo.cfe.enums.FabricanteSATEnum;
import br.com.velvonor.ecf.dominio.modelo.cfe.enums.ModeloSATEnum;
import br.com.velvonor.ecf.dominio.modelo.cfe.enums.ModoSATEnum;
import br.com.velvonor.ecf.dominio.modelo.cfe.enums.TipoCertificadoSATEnum;
import br.com.velvonor.ecf.dominio.modelo.cfe.enums.TipoEquipamentoEnum;
import br.com.velvonor.ecf.dominio.modelo.satfiscal.SatFiscal;
import br.com.velvonor.ecf.telas.editors.editorsInput.SatFiscalEditorInput;
import br.com.velvonor.ecf.telas.notifier.cache.ImageCache;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.action.Action;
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
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;

public class SatFiscalEditor extends VelvonorEditor {
    
    public static final String ID = "br.com.velvonor.ecf.telas.editors.SatFiscalEditor";
    /**
     * Replaced by a new context on every initDataBinding call, so it always points at the latest
     * set of bindings.
     */
    protected DataBindingContext bindingContext;
    /**
     * Made when the editor object is constructed, on the default display, and shared by every
     * widget that addComponents adapts or paints.
     */
    protected FormToolkit formToolkit = new FormToolkit(Display.getDefault());
    /**
     * Holds the SatFiscal being edited. init replaces that sat before any widget is built, and
     * every binding, listener and action below reads and writes through it.
     */
    private SatFiscalViewModel viewModel = new SatFiscalViewModel();
    /**
     * Combo viewers that list enum values. The editor binds each one's single selection to an enum
     * property of the sat.
     */
    private ComboViewer cvFabricante;
    private ComboViewer cvTipoCertificado;
    private ComboViewer cvModoSAT;
    private ComboViewer cvTipoEquipamento;
    private Text txtNumeroSerie;
    private Text txtModelo;
    private Text txtCodigoAtivacao;
    private Text txtAssinatura;
    private Text txtCnpjContribuinte;
    private Text txtIeContribuinte;
    private Text txtCnpjSoftwareHouse;
    /**
     * Collapsible section for the values stored in the device. expandirSctnDadosGravados opens and
     * enables it only for one mode selection.
     */
    private Section sctnDadosGravados;
    /**
     * Its input depends on the chosen fabricante and is reloaded whenever the fabricante combo
     * changes.
     */
    private ComboViewer cvModelo;
    /**
     * Read-only for the user because it is disabled when created. A path gets in only through
     * selecionarDll, and ticking the system-DLL box clears it.
     */
    private Text txtCaminhoDllExterna;
    private Button btnUtilizarDllSistema;
    private Button btnSelecionarDll;
    private Button btnVerDiretorio;
    private Button btnConsultar;
    private Button btnConfigurarRede;

    /**
     * Saves through the view model. The editor shows a success notice and closes only when the
     * returned status is OK; otherwise it stays open with the user's edits.
     */
    @Override
    protected void salvarRegistro() {
        if (viewModel.salvarRegistro().isOK()) {
            NotifierHelper.notifySuccess("SAT Salvo",
                    "O SAT Fiscal foi salvo com sucesso!");
            closeThisEditor();
        }
    }

    /**
     * Works like salvarRegistro, but deactivates the record instead of saving it, then notifies
     * and closes on an OK status.
     */
    @Override
    protected void excluirDesativarRegistro() {
        if (viewModel.excluirDesativarRegistro().isOK()) {
            NotifierHelper.notifySuccess("SAT Desativado",
                    "O SAT Fiscal foi desativado com sucesso!");
            closeThisEditor();
        }
    }

    /**
     * Builds every widget in grid order. It then adds the action buttons and binds the widgets to
     * the sat. Last, it sets the section and button states that depend on the mode and on whether
     * the record already has an id.
     */
    @Override
    protected void addComponents(Composite compositeTop) {
        setTitulo("SAT Fiscal");
        setImagem(ResourceManager.getPluginImage("sat/sat32.png"));
        compositeTop.setLayout(new GridLayout(1, false));

        Section sctnEquipamentoSat = formToolkit.createSection(compositeTop,
                Section.TITLE_BAR);
        sctnEquipamentoSat.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
                false, 1, 1));
        formToolkit.paintBordersFor(sctnEquipamentoSat);
        sctnEquipamentoSat.setText("Equipamento SAT");
        sctnEquipamentoSat.setExpanded(true);

        Composite compositeEqupamentoSat = formToolkit.createComposite(sctnEquipamentoSat,
                SWT.NONE);
        formToolkit.paintBordersFor(compositeEqupamentoSat);
        sctnEquipamentoSat.setClient(compositeEqupamentoSat);
        // Four columns. Each row below adds up to four cells: label 1 + field 2 + an empty Label
        // 1. The signature row is label 1 + text 3, so it needs no filler.
        compositeEqupamentoSat.setLayout(new GridLayout(4, false));
        
        // TIPO EQUIPAMENTO
        Label lblTipo = new Label(compositeEqupamentoSat, SWT.NONE);
        lblTipo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        lblTipo.setText("Tipo");
        // The toolkit adapts the label so its colours match the form.
        formToolkit.adapt(lblTipo, true, true);

        cvTipoEquipamento = new ComboViewer(compositeEqupamentoSat, SWT.READ_ONLY);
        Combo comboTipoEquipamento = cvTipoEquipamento.getCombo();
        GridData gdComboTipoEquipamento = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
        gdComboTipoEquipamento.widthHint = 140;
        comboTipoEquipamento.setLayoutData(gdComboTipoEquipamento);
        formToolkit.paintBordersFor(comboTipoEquipamento);

        // Shows every TipoEquipamentoEnum constant, in declaration order, labelled by its
        // descricao.
        cvTipoEquipamento.setContentProvider(ArrayContentProvider.getInstance());
        cvTipoEquipamento.setInput(TipoEquipamentoEnum.values());
        cvTipoEquipamento.setLabelProvider(new LabelProvider() {

            @Override
            public String getText(final Object element) {
                return ((TipoEquipamentoEnum) element).getDescricao();
            }
        });

        // Preselects the first entry. Bindings are created later, and when they are, the sat's
        // current value is copied into the combo.
        comboTipoEquipamento.select(0);

        // MODO 
        new Label(compositeEqupamentoSat, SWT.NONE);
        Label lblModo = new Label(compositeEqupamentoSat, SWT.NONE);
        lblModo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblModo, true, true);
        lblModo.setText("Modo");

        cvModoSAT = new ComboViewer(compositeEqupamentoSat, SWT.READ_ONLY);
        Combo comboModo = cvModoSAT.getCombo();
        // On each mode change it shows or hides the test-data section and enables Consultar only
        // when the mode is not INERTE. It reads the mode from the sat, which the modoSat binding
        // keeps in step with this combo.
        comboModo.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(final SelectionEvent e) {
                expandirSctnDadosGravados();
                btnConsultar.setEnabled(!viewModel.getSat().getModoSat().equals(ModoSATEnum.INERTE));
            }
        });
        GridData gdCmboModo = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
        gdCmboModo.widthHint = 140;
        comboModo.setLayoutData(gdCmboModo);
        formToolkit.paintBordersFor(comboModo);

        cvModoSAT.setContentProvider(ArrayContentProvider.getInstance());
        cvModoSAT.setInput(ModoSATEnum.values());
        cvModoSAT.setLabelProvider(new LabelProvider() {

            @Override
            public String getText(final Object element) {
                return ((ModoSATEnum) element).getDescricao();
            }
        });

        // The list comes from ModoSATEnum.values(), so its positions follow declaration order.
        // expandirSctnDadosGravados checks those positions by index.
        comboModo.select(0);
        
        new Label(compositeEqupamentoSat, SWT.NONE);
        
        // FABRICANTE
        Label lblFabricante = new Label(compositeEqupamentoSat, SWT.NONE);
        lblFabricante.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        lblFabricante.setText("Fabricante");
        formToolkit.adapt(lblFabricante, true, true);

        cvFabricante = new ComboViewer(compositeEqupamentoSat, SWT.READ_ONLY);
        Combo combofabricante = cvFabricante.getCombo();
        GridData gdCombofabricante = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
        gdCombofabricante.widthHint = 140;
        combofabricante.setLayoutData(gdCombofabricante);
        // Choosing a fabricante swaps the Modelo combo's input for that maker's models. It reads
        // the value the fabricante binding has already written into the sat.
        combofabricante.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(final SelectionEvent e) {
                cvModelo.setInput(ModeloSATEnum
                        .getModelosFabricante(viewModel.getSat().getFabricante()));
            }
        });

        cvFabricante.setContentProvider(ArrayContentProvider.getInstance());
        cvFabricante.setInput(FabricanteSATEnum.values());
        cvFabricante.setLabelProvider(new LabelProvider() {

            @Override
            public String getText(final Object element) {
                return ((FabricanteSATEnum) element).getDescricao();
            }
        });
        formToolkit.paintBordersFor(combofabricante);
        
        new Label(compositeEqupamentoSat, SWT.NONE);

        // MODELO SAT
        Label lblModelo2 = new Label(compositeEqupamentoSat, SWT.NONE);
        lblModelo2.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblModelo2, true, true);
        lblModelo2.setText("Modelo");

        cvModelo = new ComboViewer(compositeEqupamentoSat, SWT.READ_ONLY);
        Combo comboModelo = cvModelo.getCombo();
        GridData gdComboModelo = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
        gdComboModelo.widthHint = 140;
        comboModelo.setLayoutData(gdComboModelo);

        cvModelo.setContentProvider(ArrayContentProvider.getInstance());
        // The first model list is based on the fabricante the sat holds when the form is built, so
        // an existing record opens with its maker's models.
        cvModelo.setInput(ModeloSATEnum.getModelosFabricante(viewModel.getSat().getFabricante()));
        cvModelo.setLabelProvider(new LabelProvider() {

            @Override
            public String getText(final Object element) {
                return ((ModeloSATEnum) element).getDescricao();
            }
        });

        formToolkit.paintBordersFor(comboModelo);
        
        new Label(compositeEqupamentoSat, SWT.NONE);

        // MODELO
        Label lblModelo = new Label(compositeEqupamentoSat, SWT.NONE);
        lblModelo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblModelo, true, true);
        lblModelo.setText("Modelo");

        txtModelo = new Text(compositeEqupamentoSat, SWT.BORDER);
        GridData gdTxtModelo = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
        gdTxtModelo.widthHint = 140;
        txtModelo.setLayoutData(gdTxtModelo);
        formToolkit.adapt(txtModelo, true, true);
        
        new Label(compositeEqupamentoSat, SWT.NONE);

        // NUMERO DE SERIE
        Label lblNumeroDeSrie = formToolkit.createLabel(compositeEqupamentoSat,
                "Número de série", SWT.NONE);
        lblNumeroDeSrie.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false,
                false, 1, 1));

        txtNumeroSerie = new Text(compositeEqupamentoSat, SWT.BORDER);
        GridData gdTxtNumeroSerieSat = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
        gdTxtNumeroSerieSat.widthHint = 140;
        txtNumeroSerie.setLayoutData(gdTxtNumeroSerieSat);
        formToolkit.adapt(txtNumeroSerie, true, true);
        
        new Label(compositeEqupamentoSat, SWT.NONE);

        // CÓDIGO DE ATIVAÇÃO
        Label lblCodigoAtivacao = new Label(compositeEqupamentoSat, SWT.NONE);
        lblCodigoAtivacao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblCodigoAtivacao, true, true);
        lblCodigoAtivacao.setText("Código de ativação");

        txtCodigoAtivacao = new Text(compositeEqupamentoSat, SWT.BORDER);
        GridData gdTxtCodigoAtivacao = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
        gdTxtCodigoAtivacao.widthHint = 140;
        txtCodigoAtivacao.setLayoutData(gdTxtCodigoAtivacao);
        formToolkit.adapt(txtCodigoAtivacao, true, true);
        
        new Label(compositeEqupamentoSat, SWT.NONE);

        // ASSINATURA
        Label lblAssinatura = new Label(compositeEqupamentoSat, SWT.NONE);
        lblAssinatura.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        lblAssinatura.setText("Assinatura (SignAC)");
        formToolkit.adapt(lblAssinatura, true, true);

        // Wraps and scrolls vertically so a long signature stays readable in its 45-pixel-high
        // box, and it spans three columns.
        txtAssinatura = new Text(compositeEqupamentoSat, SWT.BORDER | SWT.WRAP |
                SWT.V_SCROLL);
        GridData gdTxtAssinatura = new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1);
        gdTxtAssinatura.heightHint = 45;
        txtAssinatura.setLayoutData(gdTxtAssinatura);
        // Input is capped at 344 characters, and typing stops at that limit.
        txtAssinatura.setTextLimit(344);
        formToolkit.adapt(txtAssinatura, true, true);

        // TIPO DE CERTIFICADO
        Label lblTipoDeCertificado = new Label(compositeEqupamentoSat, SWT.NONE);
        lblTipoDeCertificado.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblTipoDeCertificado, true, true);
        lblTipoDeCertificado.setText("Tipo de certificado");

        cvTipoCertificado = new ComboViewer(compositeEqupamentoSat, SWT.READ_ONLY);
        Combo comboTipoCertificado = cvTipoCertificado.getCombo();
        // Spans one column. The row is finished by the two fillers that follow: label 1 + combo 1
        // + 2 fillers = 4.
        GridData gdComboTipoCertificado = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gdComboTipoCertificado.widthHint = 140;
        comboTipoCertificado.setLayoutData(gdComboTipoCertificado);

        cvTipoCertificado.setContentProvider(ArrayContentProvider.getInstance());
        cvTipoCertificado.setInput(TipoCertificadoSATEnum.values());

        cvTipoCertificado.setLabelProvider(new LabelProvider() {

            @Override
            public String getText(final Object element) {
                return ((TipoCertificadoSATEnum) element).getDescricao();
            }
        });
        formToolkit.paintBordersFor(comboTipoCertificado);
        
        // UTILIZAR DLL DO SISTEMA-OPERACIONAL
        new Label(compositeEqupamentoSat, SWT.NONE);
        new Label(compositeEqupamentoSat, SWT.NONE);
        new Label(compositeEqupamentoSat, SWT.NONE);

        btnUtilizarDllSistema = new Button(compositeEqupamentoSat, SWT.CHECK);
        formToolkit.adapt(btnUtilizarDllSistema, true, true);
        btnUtilizarDllSistema.setText("Utilizar a DLL do sistema");
        // Checked: the select and open-folder buttons are disabled and the path text is cleared.
        // Because setText fires SWT.Modify, the caminhoDll binding also writes "" into the sat.
        // Unchecked: both buttons come back, and the path stays empty until one is chosen.
        btnUtilizarDllSistema.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(final SelectionEvent e) {
                if (btnUtilizarDllSistema.getSelection()) {
                    btnSelecionarDll.setEnabled(false);
                    btnVerDiretorio.setEnabled(false);
                    txtCaminhoDllExterna.setText("");
                } else {
                    btnSelecionarDll.setEnabled(true);
                    btnVerDiretorio.setEnabled(true);
                }
            }
        });

        // CAMINHO DLL
        new Label(compositeEqupamentoSat, SWT.NONE);
        new Label(compositeEqupamentoSat, SWT.NONE);
        
        Label lblCaminhoDll = new Label(compositeEqupamentoSat, SWT.NONE);
        lblCaminhoDll.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblCaminhoDll, true, true);
        lblCaminhoDll.setText("Caminho DLL");

        txtCaminhoDllExterna = new Text(compositeEqupamentoSat, SWT.BORDER);
        txtCaminhoDllExterna.setEnabled(false);
        txtCaminhoDllExterna.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(txtCaminhoDllExterna, true, true);

        btnSelecionarDll = new Button(compositeEqupamentoSat, SWT.NONE);
        btnSelecionarDll.setImage(ImageEnum.ICONE_BUSCAR.getImage());
        btnSelecionarDll.setToolTipText("Pressione o botão para selecionar o diretório da DLL do fabricante");
        // The first enabled state comes from the sat. After that, the checkbox listener keeps it
        // in step.
        btnSelecionarDll.setEnabled(!viewModel.getSat().isUtilizarDllSistema());
        // The view model picks the DLL and stores it in the sat. initDataBinding is then rebuilt
        // because PojoProperties does not listen for changes on a plain object, and a new binding
        // copies the new caminhoDll into the text field.
        btnSelecionarDll.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(final SelectionEvent e) {
                viewModel.selecionarDll();
                initDataBinding();
            }
        });
        formToolkit.adapt(btnSelecionarDll, true, true);

        btnVerDiretorio = new Button(compositeEqupamentoSat, SWT.NONE);
        btnVerDiretorio.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
        btnVerDiretorio.setImage(ImageCache.getImage("funcoes/folder16.png"));
        btnVerDiretorio.setToolTipText("Pressione para acessar o diretório informado");
        btnVerDiretorio.setEnabled(!viewModel.getSat().isUtilizarDllSistema());
        btnVerDiretorio.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(final SelectionEvent e) {
                viewModel.abrirCaminhoDll();
            }
        });
        formToolkit.adapt(btnVerDiretorio, true, true);

        // TWISTIE lets the user collapse the section. It is placed directly on compositeTop below
        // the equipment section, with its own two-column composite of label and text.
        sctnDadosGravados = formToolkit.createSection(compositeTop, Section.TWISTIE | Section.TITLE_BAR);
        sctnDadosGravados.setLayoutData(new GridData(SWT.FILL, SWT.FILL,
                false, false, 1, 1));
        formToolkit.paintBordersFor(sctnDadosGravados);
        sctnDadosGravados.setText("Dados gravados no equipamento "
                + "(ambiente de TESTES)");

        Composite composite = formToolkit.createComposite(sctnDadosGravados, SWT.NONE);
        formToolkit.paintBordersFor(composite);
        sctnDadosGravados.setClient(composite);
        composite.setLayout(new GridLayout(2, false));

        // CNPJ DO CONTRIBUINTE
        Label lblCnpjContribuinte = new Label(composite, SWT.NONE);
        lblCnpjContribuinte.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        lblCnpjContribuinte.setText("CNPJ do Contribuinte");
        formToolkit.adapt(lblCnpjContribuinte, true, true);

        txtCnpjContribuinte = new Text(composite, SWT.BORDER);
        GridData gdTxtCnpjContribuinte = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        gdTxtCnpjContribuinte.widthHint = 135;
        txtCnpjContribuinte.setLayoutData(gdTxtCnpjContribuinte);
        formToolkit.adapt(txtCnpjContribuinte, true, true);

        // INSCRIÇÃO ESTADUAL CONTRIBUINTE
        Label lblInscricaoEstadualContribuinte = new Label(composite, SWT.NONE);
        lblInscricaoEstadualContribuinte.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        lblInscricaoEstadualContribuinte.setText("IE do Contribuinte");
        formToolkit.adapt(lblInscricaoEstadualContribuinte, true, true);

        txtIeContribuinte = new Text(composite, SWT.BORDER);
        GridData gdTxtIeContribuinte = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        gdTxtIeContribuinte.widthHint = 135;
        txtIeContribuinte.setLayoutData(gdTxtIeContribuinte);
        formToolkit.adapt(txtIeContribuinte, true, true);

        // CNPJ SOFTWARE HOUSE CONTRIBUINTE
        Label lblCnpjSoftwareHouse = new Label(composite, SWT.NONE);
        lblCnpjSoftwareHouse.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        lblCnpjSoftwareHouse.setText("CNPJ da Software House");
        formToolkit.adapt(lblCnpjSoftwareHouse, true, true);

        txtCnpjSoftwareHouse = new Text(composite, SWT.BORDER);
        GridData gdTxtCnpjSoftwareHouse = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        gdTxtCnpjSoftwareHouse.widthHint = 135;
        txtCnpjSoftwareHouse.setLayoutData(gdTxtCnpjSoftwareHouse);
        formToolkit.adapt(txtCnpjSoftwareHouse, true, true);

        // BOTÕES DE AÇÃO
        btnConsultar = addBotao("Consultar", new Action() {

            @Override
            public void run() {
                viewModel.consultarSat();
            }
        }, "assets/funcoes/correct32.png", viewModel.getSat().getId() != null);

        btnConfigurarRede = addBotao("Configurar Rede", new Action() {

            @Override
            public void run() {
                viewModel.configurarInterfaceRedeSat();

            }

        }, "assets/funcoes/ethernet32.png", viewModel.getSat().getId() != null);

        // Reactivation uses the view model's status in the same way: a message and closing the
        // editor only on OK. The visibility argument is the deactivated flag.
        addBotaoReativar(new Action() {

            @Override
            public void run() {
                if (viewModel.reativarRegistro().isOK()) {
                    MessageHelper.openInformation("SAT Fiscal reativado com sucesso!");
                    closeThisEditor();
                }

            }
        }, viewModel.isDesativado());

        // SETANDO DADOS DO VIEW-MODEL
        initDataBinding();
        // Called after binding, so the mode index it reads is the sat's mode and not the combo's
        // first entry.
        expandirSctnDadosGravados();

        // For a new record (null id), both buttons keep the disabled state given when they were
        // created, whatever the mode is.
        if (viewModel.getSat().getId() != null) {
            btnConsultar.setEnabled(!viewModel.getSat().getModoSat().equals(ModoSATEnum.INERTE));
            btnConfigurarRede.setEnabled(!viewModel.getSat().getModoSat().equals(ModoSATEnum.INERTE));
        }
    }

    /**
     * Focuses the fabricante combo only when it exists and is not yet disposed. This call can come
     * after the editor's widgets have gone away.
     */
    @Override
    protected void setAsyncFocus() {
        if ((cvFabricante != null) && !cvFabricante.getCombo().isDisposed()) {
            cvFabricante.getCombo().forceFocus();
        }
    }

    /**
     * Index 2 is the third ModoSATEnum constant in declaration order. When nothing is selected,
     * the index is -1, and the section is collapsed and disabled. For example, selecting index 0
     * or 1 also gives false.
     */
    private void expandirSctnDadosGravados() {
        boolean isTeste = cvModoSAT.getCombo().getSelectionIndex() == 2;
        sctnDadosGravados.setExpanded(isTeste);
        sctnDadosGravados.setEnabled(isTeste);
    }

    /**
     * Runs before addComponents. An input of any class other than SatFiscalEditorInput fails the
     * cast with a ClassCastException. The sat is given default test values before the view model
     * gets it, so the bindings show those defaults at once.
     */
    @Override
    public void init(final IEditorSite site, final IEditorInput input)
            throws PartInitException {
        SatFiscalEditorInput editorInput = (SatFiscalEditorInput) input;
        viewModel.setSat(verificaDadosGravados(editorInput.getSat()));
        setShowDesativar(true);
        setSite(site);
        setInput(input);
    }

    /**
     * Dirty state comes only from the view model, so edits that go through the bindings count only
     * if the view model tracks them.
     */
    @Override
    public boolean isDirty() {
        return viewModel.isDirty();
    }

    /**
     * Verifica se os dados gravados (CNPJ-Contribuinte, etc) estão
     * preenchidos para SAT em ambiente de teste, por fim, preenche
     * devidamente caso o campo esteja nulo ou vazio
     */
    private SatFiscal verificaDadosGravados(final SatFiscal sat) {
        // Each of the three checks replaces only a null or empty value. A stored non-empty value
        // is kept. For example, an empty IE becomes the logged-in company's inscricao estadual,
        // while an IE that is already set stays as it is.
        if ((sat.getIncricaoEstadualContribuinteTeste() == null)
                || sat.getIncricaoEstadualContribuinteTeste().isEmpty()) {
            sat.setIncricaoEstadualContribuinteTeste(EmpresaHelper.getEmpresaLogada().getInscricaoEstadual());
        }
        if ((sat.getCnpjSoftwareHouseTeste() == null)
                || sat.getCnpjSoftwareHouseTeste().isEmpty()) {
            // A blank software-house CNPJ gets this fixed literal.
            sat.setCnpjSoftwareHouseTeste("11586637000128");
        }
        if ((sat.getCnpjContribuinteTeste() == null)
                || sat.getCnpjContribuinteTeste().isEmpty()) {
            sat.setCnpjContribuinteTeste(EmpresaHelper.getEmpresaLogada().getCnpj());
        }
        // Returns the same object it received, changed in place, so sat must not be null.
        return sat;
    }

    /**
     * Creates a new context and binds thirteen widget values two ways to sat properties by name.
     * Null strategies keep the defaults: the model is copied into the widget first, and each later
     * change flows both ways. Called again after a DLL is selected, it copies the current sat
     * values once more.
     */
    protected DataBindingContext initDataBinding() {
        bindingContext = new DataBindingContext();

        IObservableValue<Object> observeTextCombofabricanteObserveWidget = ViewerProperties
                .singleSelection().observe(cvFabricante);
        // Property names are looked up by reflection when this runs. A name that does not match a
        // sat getter and setter pair fails here, not at compile time.
        IObservableValue<Object> fabricanteViewModelgetSatObserveValue = PojoProperties.value("fabricante").observe(viewModel.getSat());
        bindingContext.bindValue(observeTextCombofabricanteObserveWidget,
                fabricanteViewModelgetSatObserveValue, null, null);

        // Text bindings use SWT.Modify, so the sat is updated on every keystroke and not only when
        // focus leaves the field.
        IObservableValue<String> observeTextTxtModeloObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtModelo);
        IObservableValue<Object> modeloViewModelgetSatObserveValue = PojoProperties.value("modelo").observe(viewModel.getSat());
        bindingContext.bindValue(observeTextTxtModeloObserveWidget,
                modeloViewModelgetSatObserveValue, null, null);

        // The selection binding for the Modelo combo. Its choices depend on the fabricante, so a
        // model that is not in the current input cannot be shown as selected.
        IObservableValue<Object> observeTextTxtModeloSatObserveWidget = ViewerProperties.singleSelection().observe(cvModelo);
        IObservableValue<Object> modeloSAtViewModelgetSatObserveValue = PojoProperties.value("modeloSat").observe(viewModel.getSat());
        bindingContext.bindValue(observeTextTxtModeloSatObserveWidget,
                modeloSAtViewModelgetSatObserveValue, null, null);

        IObservableValue<String> observeTextTxtNumeroSerieObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNumeroSerie);
        IObservableValue<Object> numeroSerieViewModelgetSatObserveValue = PojoProperties.value("numeroSerie").observe(viewModel.getSat());
        bindingContext.bindValue(observeTextTxtNumeroSerieObserveWidget,
                numeroSerieViewModelgetSatObserveValue, null, null);

        IObservableValue<String> observeTextTxtCodigoAtivacaoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCodigoAtivacao);
        IObservableValue<Object> codigoAtivacaoViewModelgetSatObserveValue = PojoProperties.value("codigoAtivacao").observe(viewModel.getSat());
        bindingContext.bindValue(observeTextTxtCodigoAtivacaoObserveWidget,
                codigoAtivacaoViewModelgetSatObserveValue, null, null);

        IObservableValue<Object> observeTextComboTipoCertificadoObserveWidget = ViewerProperties.singleSelection().observe(cvTipoCertificado);
        IObservableValue<Object> tipoCertificadoViewModelgetSatObserveValue = PojoProperties.value("tipoCertificado").observe(viewModel.getSat());
        bindingContext.bindValue(observeTextComboTipoCertificadoObserveWidget,
                tipoCertificadoViewModelgetSatObserveValue, null, null);

        IObservableValue<String> observeTextCnpjContribuinteTestesObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCnpjContribuinte);
        IObservableValue<Object> cnpjContribTestesViewModelgetParametroCupomFiscalObserveValue = PojoProperties.value("cnpjContribuinteTeste").observe(viewModel.getSat());
        bindingContext.bindValue(observeTextCnpjContribuinteTestesObserveWidget,
                cnpjContribTestesViewModelgetParametroCupomFiscalObserveValue, null, null);

        IObservableValue<String> observeTextIeContribuinteTestesObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtIeContribuinte);
        IObservableValue<Object> ieContribTestesViewModelgetParametroCupomFiscalObserveValue = PojoProperties.value("incricaoEstadualContribuinteTeste").observe(viewModel.getSat());
        bindingContext.bindValue(observeTextIeContribuinteTestesObserveWidget,
                ieContribTestesViewModelgetParametroCupomFiscalObserveValue, null, null);

        IObservableValue<String> observeTextCnpjSoftwareHouseTestesObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCnpjSoftwareHouse);
        IObservableValue<Object> cnpjSoftwareHouseTestesViewModelgetParametroCupomFiscalObserveValue = PojoProperties.value("cnpjSoftwareHouseTeste").observe(viewModel.getSat());
        bindingContext.bindValue(observeTextCnpjSoftwareHouseTestesObserveWidget,
                cnpjSoftwareHouseTestesViewModelgetParametroCupomFiscalObserveValue, null, null);

        IObservableValue<String> observeTextTxtAssinaturaSatObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtAssinatura);
        IObservableValue<Object> assinaturaViewModelgetParametroCupomFiscalObserveValue = PojoProperties.value("assinaturaAc").observe(viewModel.getSat());
        bindingContext.bindValue(observeTextTxtAssinaturaSatObserveWidget,
                assinaturaViewModelgetParametroCupomFiscalObserveValue, null, null);

        // The listener on the mode combo reads the value this binding writes.
        IObservableValue<Object> observeTextComboModoSATObserveWidget = ViewerProperties.singleSelection().observe(cvModoSAT);
        IObservableValue<Object> modoViewModelgetSATObserveValue = PojoProperties.value("modoSat").observe(viewModel.getSat());
        bindingContext.bindValue(observeTextComboModoSATObserveWidget,
                modoViewModelgetSATObserveValue, null, null);

        IObservableValue<Object> observeComboTipoEquipamentoSATObserveWidget = ViewerProperties.singleSelection().observe(cvTipoEquipamento);
        IObservableValue<Object> tipoEquipamentoViewModelgetSATObserveValue = PojoProperties.value("tipoEquipamento").observe(viewModel.getSat());
        bindingContext.bindValue(observeComboTipoEquipamentoSATObserveWidget,
                tipoEquipamentoViewModelgetSATObserveValue, null, null);

        // Sets the checkbox from utilizarDllSistema when the binding is made. Setting it this way
        // does not run the checkbox's selection listener, and that is why the button states are
        // also set from the sat at creation.
        IObservableValue<Boolean> observeTextBtnUtilizarDllSistemaObserveWidget = WidgetProperties.selection().observe(btnUtilizarDllSistema);
        IObservableValue<Object> utilizarDllSistemaViewModelgetSatObserveValue = PojoProperties.value("utilizarDllSistema").observe(viewModel.getSat());
        bindingContext.bindValue(observeTextBtnUtilizarDllSistemaObserveWidget,
                utilizarDllSistemaViewModelgetSatObserveValue, null, null);

        // Receives the path from the sat after selecionarDll, and receives "" when the system-DLL
        // box is ticked.
        IObservableValue<String> observeTextTxtDllExternaSatObserveWidget =
                WidgetProperties.text(SWT.Modify).observe(txtCaminhoDllExterna);
        IObservableValue<Object> caminhoDllViewModelgetParametroCupomFiscalObserveValue =
                PojoProperties.value("caminhoDll").observe(viewModel.getSat());
        bindingContext.bindValue(observeTextTxtDllExternaSatObserveWidget,
                caminhoDllViewModelgetParametroCupomFiscalObserveValue, null, null);

        // The same context is also kept in the bindingContext field.
        return bindingContext;
    }
}
