package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.DocumentoFiscalViewModel;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.documentoFiscal.Enum.EspecieDocumentoEnum;
import br.com.velvonor.ecf.dominio.modelo.documentoFiscal.FormaPagamentoDocumentoFiscal;
import br.com.velvonor.ecf.dominio.modelo.documentoFiscal.ItemDocumentoFiscal;
import br.com.velvonor.ecf.telas.dialogs.AdicionarItemDocumentoDialog;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;
import br.com.velvonor.ecf.telas.widgets.NumberTextField;
import br.com.velvonor.ecf.telas.widgets.formatter.VelvonorFormattedDateText;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.databinding.viewers.ObservableListContentProvider;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Editor for one fiscal document. It lays out the header, issuer, recipient, notes and payments on
 * a "Dados gerais" tab and the item grid with its totals on an "Itens" tab. Shown values are read
 * from the shared DocumentoFiscalViewModel.
 */
public class DocumentoFiscalEditor extends VelvonorEditor {

    private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());

    private DocumentoFiscalViewModel viewModel = new DocumentoFiscalViewModel();

    private static Logger log = Logger.getLogger(DocumentoFiscalEditor.class);

    /**
     * Options for the "Consumidor final" combo, stored as strings. The combo's label provider
     * shows "Sim" only for "1" and "Não" for anything else.
     */
    private List<String> consumidorFinal = Arrays.asList("0", "1");

    /* Composites */
    private Composite compositeDadosDestinatario;
    private Composite compositeDadosEmitente;
    private Composite compositePrincipal;

    /* Combos */
    private ComboViewer cvTipoDoc;
    private ComboViewer cvConsumidorFinal;

    /* ControlFolders */
    private TabFolder tabFolder;

    /* TableViewers */
    private TableViewer tvItens;

    /* Dados Gerais */
    private Text txtDataEmissao;
    private Text txtNumeroDoc;
    private Text txtChaveAcesso;
    private Text txtSerie;
    private Text txtDataEntrada;
    private Text txtRazaoSocialEmitente;
    private Text txtCNPJEmitente;
    private Text txtEnderecoEmitente;
    private Text txtBairroEmitente;
    private Text txtCidadeEmitente;
    private Text txtEstadoEmitente;
    private Text txtInsEstadualEmitente;
    private Text txtCepEmitente;
    private Text txtRazaoSocialDest;
    private Text txtCNPJDest;
    private Text txtEnderecoDest;
    private Text txtBairroDest;
    private Text txtInscEstadualDest;
    private Text txtCidadeDest;
    private Text txtEstadoDest;
    private Text txtCepDest;

    /* Informações Adicionais */
    private Text txtDadosAdicionais;
    private Text txtCfop;
    private Text txtNatOp;

    /* Totalizador */
    private Text txtVlTotalItens;

    /* Botao para efetuar os pagamentos */
    private Button btnPagamento;
    private TableViewer tvPagamento;

    @Override
    protected void addComponents(Composite compositeTop) {
        compositePrincipal = compositeTop;

        compositePrincipal.setLayout(new GridLayout(1, false));

        tabFolder = new TabFolder(compositePrincipal, SWT.NONE);
        GridData gd_tabFolder = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
        gd_tabFolder.heightHint = 500;
        gd_tabFolder.widthHint = 300;

        tabFolder.setLayoutData(gd_tabFolder);

        TabItem tbtmDadosGerais = new TabItem(tabFolder, SWT.NONE);
        tbtmDadosGerais.setText("Dados gerais");

        final Composite compositeGeral = new Composite(tabFolder, SWT.NONE);
        tbtmDadosGerais.setControl(compositeGeral);

        formToolkit.paintBordersFor(compositeGeral);
        compositeGeral.setLayout(new GridLayout(2, false));

        Section sctnDadosGerais = formToolkit.createSection(compositeGeral, Section.TITLE_BAR);
        GridData gd_sctnDadosGerais = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
        gd_sctnDadosGerais.widthHint = 766;
        sctnDadosGerais.setLayoutData(gd_sctnDadosGerais);
        formToolkit.paintBordersFor(sctnDadosGerais);
        sctnDadosGerais.setText("Dados Gerais");
        sctnDadosGerais.setExpanded(true);

        Composite compositeDadosGerais = formToolkit.createComposite(sctnDadosGerais, SWT.NONE);
        formToolkit.paintBordersFor(compositeDadosGerais);
        sctnDadosGerais.setClient(compositeDadosGerais);
        compositeDadosGerais.setLayout(new GridLayout(8, false));

        Label lblTipoDoc = formToolkit.createLabel(compositeDadosGerais, "Tipo do Documento", SWT.NONE);
        lblTipoDoc.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));

        cvTipoDoc = new ComboViewer(compositeDadosGerais, SWT.READ_ONLY);
        cvTipoDoc.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(Object element) {
                // Elements come from EspecieDocumentoEnum.getDocumentos(), so the cast holds. The
                // label is the enum's toString().
                return super.getText(((EspecieDocumentoEnum) element).toString());
            }
        });
        cvTipoDoc.setContentProvider(ArrayContentProvider.getInstance());

        Combo comboTipoDoc = cvTipoDoc.getCombo();
        // The input is set after the combo is taken from the viewer, but the selection listener
        // below is independent of that order.
        cvTipoDoc.setInput(EspecieDocumentoEnum.getDocumentos());
        comboTipoDoc.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {

                // These checks are not exclusive. Each one that matches toggles its own extra
                // section. The totalizer toggle runs whenever any kind is set, including kinds
                // that match none of the three checks.
                if (viewModel.isNotaConsumo()) {
                    ativarDesativarEnergiaConsumo();
                }

                if (viewModel.isConhecimentoTransporte()) {
                    ativarDesativarConhecimentoTransporte();
                }

                if (viewModel.isNotaFiscal()) {
                    ativarDesativarTransporteNF();
                }

                // A null kind means nothing is selected yet, so the totalizer is left as it is.
                if (viewModel.getDocumentoFiscal().getEspecie() != null) {
                    ativarDesativarTotalizador();
                }
            }
        });
        comboTipoDoc.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
        formToolkit.paintBordersFor(comboTipoDoc);

        Label lblNumeroDoc = new Label(compositeDadosGerais, SWT.NONE);
        lblNumeroDoc.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblNumeroDoc, true, true);
        lblNumeroDoc.setText("Nº Documento");

        txtNumeroDoc = new NumberTextField(compositeDadosGerais, SWT.BORDER);
        txtNumeroDoc.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        formToolkit.adapt(txtNumeroDoc, true, true);

        /* Data de emissao */
        Label lbldataEmissao = formToolkit.createLabel(compositeDadosGerais, "Data de emissão", SWT.NONE);
        lbldataEmissao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        lbldataEmissao.setSize(71, 17);

        VelvonorFormattedDateText velvonorFormattedDateText = new VelvonorFormattedDateText(
                compositeDadosGerais);
        txtDataEmissao = velvonorFormattedDateText.getControl();
        // 4 and 16777216 are the numeric values of SWT.FILL and SWT.CENTER, so this matches the
        // GridData used for the other fields.
        txtDataEmissao.setLayoutData(new GridData(4, 16777216, true, false, 1, 1));

        /* Data de emissao */

        Label lblChaveAcesso = new Label(compositeDadosGerais, SWT.NONE);
        lblChaveAcesso.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblChaveAcesso, true, true);
        lblChaveAcesso.setText("Chave de acesso");

        txtChaveAcesso = new NumberTextField(compositeDadosGerais, SWT.BORDER);
        txtChaveAcesso.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1));
        formToolkit.adapt(txtChaveAcesso, true, true);

        Label lblSerie = new Label(compositeDadosGerais, SWT.NONE);
        lblSerie.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblSerie, true, true);
        lblSerie.setText("Série");

        txtSerie = new NumberTextField(compositeDadosGerais, SWT.BORDER);
        txtSerie.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(txtSerie, true, true);

        Label lblDataEntrada = new Label(compositeDadosGerais, SWT.NONE);
        lblDataEntrada.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblDataEntrada, true, true);
        lblDataEntrada.setText("Data de entrada");

        VelvonorFormattedDateText velvonorFormattedDateText_1 = new VelvonorFormattedDateText(
                compositeDadosGerais);
        txtDataEntrada = velvonorFormattedDateText_1.getControl();
        txtDataEntrada.setLayoutData(new GridData(4, 16777216, false, false, 1, 1));

        Label lblCfop = new Label(compositeDadosGerais, SWT.NONE);
        lblCfop.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblCfop, true, true);
        lblCfop.setText("CFOP");

        txtCfop = new NumberTextField(compositeDadosGerais, SWT.BORDER);
        // When the CFOP field loses focus, the code is applied first and then data binding is run
        // again. The rebind must follow setarCFOP() so the widgets pick up what setarCFOP()
        // changed.
        txtCfop.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                setarCFOP();
                initDataBinding();
            }
        });
        GridData gd_txtCfop = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        gd_txtCfop.widthHint = 97;
        txtCfop.setLayoutData(gd_txtCfop);
        formToolkit.adapt(txtCfop, true, true);

        Label lblNatOp = new Label(compositeDadosGerais, SWT.NONE);
        lblNatOp.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblNatOp, true, true);
        lblNatOp.setText("Descrição da natureza");

        txtNatOp = new Text(compositeDadosGerais, SWT.BORDER);
        txtNatOp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 5, 1));
        txtNatOp.setToolTipText("Informe a descrição da natureza da operação contida no cabeçalho do documento fiscal");
        formToolkit.adapt(txtNatOp, true, true);

        Section sctnEmitente = formToolkit.createSection(compositeGeral, Section.TITLE_BAR);
        GridData gd_sctnEmitente = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
        gd_sctnEmitente.widthHint = 763;
        sctnEmitente.setLayoutData(gd_sctnEmitente);
        formToolkit.paintBordersFor(sctnEmitente);
        sctnEmitente.setText("Dados do Emitente");
        sctnEmitente.setExpanded(true);

        compositeDadosEmitente = formToolkit.createComposite(sctnEmitente, SWT.NONE);
        formToolkit.paintBordersFor(compositeDadosEmitente);
        sctnEmitente.setClient(compositeDadosEmitente);
        compositeDadosEmitente.setLayout(new GridLayout(8, false));

        Label lblRazaoSocialEmitente = new Label(compositeDadosEmitente, SWT.NONE);
        lblRazaoSocialEmitente.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblRazaoSocialEmitente, true, true);
        lblRazaoSocialEmitente.setText("Razão social");

        txtRazaoSocialEmitente = new Text(compositeDadosEmitente, SWT.BORDER);
        // Issuer fields are display-only. They are filled by setEmitente() from the chosen
        // ClienteFornecedor and cannot be typed into.
        txtRazaoSocialEmitente.setEnabled(false);
        GridData gd_txtRazaoSocialEmitente = new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1);
        gd_txtRazaoSocialEmitente.widthHint = 347;
        txtRazaoSocialEmitente.setLayoutData(gd_txtRazaoSocialEmitente);
        formToolkit.adapt(txtRazaoSocialEmitente, true, true);

        Button btnSelecionarEmitente = new Button(compositeDadosEmitente, SWT.NONE);
        btnSelecionarEmitente.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // The selection dialog result is passed straight to validation. A cancelled or
                // rejected choice returns early, so the document's supplier and the shown fields
                // stay unchanged.
                ClienteFornecedor EmitenteSelecionado = DialogHelper
                        .openClienteFornecedorAllTipoSelectionDialog();

                if (!viewModel.validarClienteFornecedor(EmitenteSelecionado).isOK()) {
                    return;
                }

                // The model is updated before the fields so both always describe the same
                // supplier.
                viewModel.getDocumentoFiscal().setFornecedor(EmitenteSelecionado);
                setEmitente(EmitenteSelecionado);
            }
        });
        btnSelecionarEmitente.setImage(ImageEnum.ICONE_BUSCAR.getImage());
        formToolkit.adapt(btnSelecionarEmitente, true, true);

        Button btnLimparEmitente = new Button(compositeDadosEmitente, SWT.NONE);
        btnLimparEmitente.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                limparDadosEmitente();
            }
        });

        btnLimparEmitente.setImage(ImageEnum.ICONE_LIMPAR.getImage());
        formToolkit.adapt(btnLimparEmitente, true, true);

        Label lblCnpjEmitente = new Label(compositeDadosEmitente, SWT.NONE);
        lblCnpjEmitente.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblCnpjEmitente, true, true);
        lblCnpjEmitente.setText("CNPJ");

        txtCNPJEmitente = new Text(compositeDadosEmitente, SWT.BORDER);
        txtCNPJEmitente.setEnabled(false);
        txtCNPJEmitente.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(txtCNPJEmitente, true, true);

        Label lblEnderecoEmitente = new Label(compositeDadosEmitente, SWT.NONE);
        lblEnderecoEmitente.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblEnderecoEmitente, true, true);
        lblEnderecoEmitente.setText("Endereço");

        txtEnderecoEmitente = new Text(compositeDadosEmitente, SWT.BORDER);
        txtEnderecoEmitente.setEnabled(false);
        GridData gd_txtEnderecoEmitente = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_txtEnderecoEmitente.widthHint = 227;
        txtEnderecoEmitente.setLayoutData(gd_txtEnderecoEmitente);
        formToolkit.adapt(txtEnderecoEmitente, true, true);

        Label lblBairroEmitente = new Label(compositeDadosEmitente, SWT.NONE);
        lblBairroEmitente.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblBairroEmitente, true, true);
        lblBairroEmitente.setText("Bairro");

        txtBairroEmitente = new Text(compositeDadosEmitente, SWT.BORDER);
        txtBairroEmitente.setEnabled(false);
        txtBairroEmitente.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        formToolkit.adapt(txtBairroEmitente, true, true);
        // Blank labels pad the 8-column grid so the next label starts on a new row. Removing them
        // shifts every later field.
        new Label(compositeDadosEmitente, SWT.NONE);
        new Label(compositeDadosEmitente, SWT.NONE);

        Label lblIEEmitente = new Label(compositeDadosEmitente, SWT.NONE);
        lblIEEmitente.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblIEEmitente, true, true);
        lblIEEmitente.setText("Ins. Estadual");

        txtInsEstadualEmitente = new Text(compositeDadosEmitente, SWT.BORDER);
        txtInsEstadualEmitente.setEnabled(false);
        txtInsEstadualEmitente.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        formToolkit.adapt(txtInsEstadualEmitente, true, true);

        Label lblCidade = new Label(compositeDadosEmitente, SWT.NONE);
        lblCidade.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblCidade, true, true);
        lblCidade.setText("Cidade");

        txtCidadeEmitente = new Text(compositeDadosEmitente, SWT.BORDER);
        txtCidadeEmitente.setEnabled(false);
        txtCidadeEmitente.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(txtCidadeEmitente, true, true);

        Label lblEstado = new Label(compositeDadosEmitente, SWT.NONE);
        lblEstado.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblEstado, true, true);
        lblEstado.setText("Estado");

        txtEstadoEmitente = new Text(compositeDadosEmitente, SWT.BORDER);
        txtEstadoEmitente.setEnabled(false);
        txtEstadoEmitente.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(txtEstadoEmitente, true, true);
        new Label(compositeDadosEmitente, SWT.NONE);
        new Label(compositeDadosEmitente, SWT.NONE);

        Label lblCep = new Label(compositeDadosEmitente, SWT.NONE);
        lblCep.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblCep, true, true);
        lblCep.setText("CEP");

        txtCepEmitente = new Text(compositeDadosEmitente, SWT.BORDER);
        txtCepEmitente.setEnabled(false);
        txtCepEmitente.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(txtCepEmitente, true, true);

        Section sctnDadosDestinatario = formToolkit.createSection(compositeGeral, Section.TITLE_BAR);
        sctnDadosDestinatario.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
        formToolkit.paintBordersFor(sctnDadosDestinatario);
        sctnDadosDestinatario.setText("Dados Destinátario");
        sctnDadosDestinatario.setExpanded(true);

        compositeDadosDestinatario = formToolkit.createComposite(sctnDadosDestinatario, SWT.NONE);
        formToolkit.paintBordersFor(compositeDadosDestinatario);
        sctnDadosDestinatario.setClient(compositeDadosDestinatario);
        // The recipient grid has 9 columns, one more than the issuer grid. Its padding labels are
        // counted for that width.
        compositeDadosDestinatario.setLayout(new GridLayout(9, false));

        Label lblRazaoSocialDest = new Label(compositeDadosDestinatario, SWT.NONE);
        lblRazaoSocialDest.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblRazaoSocialDest, true, true);
        lblRazaoSocialDest.setText("Razão social");

        txtRazaoSocialDest = new Text(compositeDadosDestinatario, SWT.BORDER);
        txtRazaoSocialDest.setEnabled(false);
        GridData gd_txtRazaoSocialDest = new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1);
        gd_txtRazaoSocialDest.widthHint = 240;
        txtRazaoSocialDest.setLayoutData(gd_txtRazaoSocialDest);
        formToolkit.adapt(txtRazaoSocialDest, true, true);

        Button btnSelecionarDestinatario = new Button(compositeDadosDestinatario, SWT.NONE);
        btnSelecionarDestinatario.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                ClienteFornecedor destinatarioSelecionado = DialogHelper
                        .openClienteFornecedorAllTipoSelectionDialog();

                // Same guard as for the issuer: an invalid or missing choice leaves the current
                // recipient in place.
                if (!viewModel.validarClienteFornecedor(destinatarioSelecionado).isOK()) {
                    return;
                }

                viewModel.getDocumentoFiscal().setCliente(destinatarioSelecionado);
                setDestinatario(destinatarioSelecionado);
            }
        });
        btnSelecionarDestinatario.setImage(ImageEnum.ICONE_BUSCAR.getImage());
        formToolkit.adapt(btnSelecionarDestinatario, true, true);

        Button btnLimparDestinatario = new Button(compositeDadosDestinatario, SWT.NONE);
        btnLimparDestinatario.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                limparDestinatario();
            }
        });

        btnLimparDestinatario.setImage(ImageEnum.ICONE_LIMPAR.getImage());
        formToolkit.adapt(btnLimparDestinatario, true, true);

        Label lblCNPJDest = new Label(compositeDadosDestinatario, SWT.NONE);
        lblCNPJDest.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblCNPJDest, true, true);
        lblCNPJDest.setText("CNPJ");

        txtCNPJDest = new Text(compositeDadosDestinatario, SWT.BORDER);
        txtCNPJDest.setEnabled(false);
        txtCNPJDest.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        formToolkit.adapt(txtCNPJDest, true, true);

        Label lblEndereco = new Label(compositeDadosDestinatario, SWT.NONE);
        lblEndereco.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblEndereco, true, true);
        lblEndereco.setText("Endereço");

        txtEnderecoDest = new Text(compositeDadosDestinatario, SWT.BORDER);
        txtEnderecoDest.setEnabled(false);
        GridData gd_txtEnderecoDest = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
        gd_txtEnderecoDest.widthHint = 230;
        txtEnderecoDest.setLayoutData(gd_txtEnderecoDest);
        formToolkit.adapt(txtEnderecoDest, true, true);

        Label lblBairro = new Label(compositeDadosDestinatario, SWT.NONE);
        lblBairro.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblBairro, true, true);
        lblBairro.setText("Bairro");

        txtBairroDest = new Text(compositeDadosDestinatario, SWT.BORDER);
        txtBairroDest.setEnabled(false);
        txtBairroDest.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        formToolkit.adapt(txtBairroDest, true, true);
        new Label(compositeDadosDestinatario, SWT.NONE);
        new Label(compositeDadosDestinatario, SWT.NONE);

        Label lblInsEstadualDest = new Label(compositeDadosDestinatario, SWT.NONE);
        lblInsEstadualDest.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        lblInsEstadualDest.setText("Ins. Estadual");
        formToolkit.adapt(lblInsEstadualDest, true, true);

        txtInscEstadualDest = new Text(compositeDadosDestinatario, SWT.BORDER);
        txtInscEstadualDest.setEnabled(false);
        txtInscEstadualDest.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(txtInscEstadualDest, true, true);

        Label lblCidadeDest = new Label(compositeDadosDestinatario, SWT.NONE);
        lblCidadeDest.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblCidadeDest, true, true);
        lblCidadeDest.setText("Cidade");

        txtCidadeDest = new Text(compositeDadosDestinatario, SWT.BORDER);
        txtCidadeDest.setEnabled(false);
        txtCidadeDest.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
        formToolkit.adapt(txtCidadeDest, true, true);

        Label lblEstadoDest = new Label(compositeDadosDestinatario, SWT.NONE);
        lblEstadoDest.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblEstadoDest, true, true);
        lblEstadoDest.setText("Estado");

        txtEstadoDest = new Text(compositeDadosDestinatario, SWT.BORDER);
        txtEstadoDest.setEnabled(false);
        txtEstadoDest.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(txtEstadoDest, true, true);
        new Label(compositeDadosDestinatario, SWT.NONE);
        new Label(compositeDadosDestinatario, SWT.NONE);

        Label lblCepDesti = new Label(compositeDadosDestinatario, SWT.NONE);
        lblCepDesti.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblCepDesti, true, true);
        lblCepDesti.setText("CEP");

        txtCepDest = new Text(compositeDadosDestinatario, SWT.BORDER);
        txtCepDest.setEnabled(false);
        txtCepDest.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(txtCepDest, true, true);

        Label lblConsumidorFinal = new Label(compositeDadosDestinatario, SWT.NONE);
        formToolkit.adapt(lblConsumidorFinal, true, true);
        lblConsumidorFinal.setText("Consumidor final");

        cvConsumidorFinal = new ComboViewer(compositeDadosDestinatario, SWT.READ_ONLY);
        cvConsumidorFinal.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(Object element) {
                // equals is called on the element, which is always one of the non-null strings in
                // consumidorFinal.
                if (element.equals("1")) {
                    return "Sim";
                }

                return "Não";
            }
        });
        cvConsumidorFinal.setContentProvider(ArrayContentProvider.getInstance());
        cvConsumidorFinal.setInput(consumidorFinal);

        Combo comboConsumidorFinal = cvConsumidorFinal.getCombo();
        GridData gd_comboConsumidorFinal = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
        gd_comboConsumidorFinal.widthHint = 162;
        comboConsumidorFinal.setLayoutData(gd_comboConsumidorFinal);
        formToolkit.paintBordersFor(comboConsumidorFinal);
        // Six empty cells finish the last row of the 9-column recipient grid.
        new Label(compositeDadosDestinatario, SWT.NONE);
        new Label(compositeDadosDestinatario, SWT.NONE);
        new Label(compositeDadosDestinatario, SWT.NONE);
        new Label(compositeDadosDestinatario, SWT.NONE);
        new Label(compositeDadosDestinatario, SWT.NONE);
        new Label(compositeDadosDestinatario, SWT.NONE);

        Section sctnInformacoesAdicionais = formToolkit.createSection(compositeGeral,
                Section.TITLE_BAR);

        GridData gd_sctnInformacoesAdicionais = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
        gd_sctnInformacoesAdicionais.widthHint = 435;
        sctnInformacoesAdicionais.setLayoutData(gd_sctnInformacoesAdicionais);

        formToolkit.paintBordersFor(sctnInformacoesAdicionais);
        sctnInformacoesAdicionais.setText("Informações Adicionais do Documento");
        sctnInformacoesAdicionais.setExpanded(true);

        Composite compositeInfAdicionais = new Composite(sctnInformacoesAdicionais, SWT.NONE);
        formToolkit.adapt(compositeInfAdicionais);
        formToolkit.paintBordersFor(compositeInfAdicionais);
        sctnInformacoesAdicionais.setClient(compositeInfAdicionais);
        compositeInfAdicionais.setLayout(new GridLayout(1, false));

        txtDadosAdicionais = new Text(compositeInfAdicionais, SWT.BORDER | SWT.WRAP | SWT.MULTI);
        GridData gd_txtVlTotal = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
        gd_txtVlTotal.widthHint = 401;
        gd_txtVlTotal.heightHint = 69;
        txtDadosAdicionais.setLayoutData(gd_txtVlTotal);
        formToolkit.adapt(txtDadosAdicionais, true, true);

        // Payments sit in their own scrolled area so a long list does not push the notes section
        // around. The min size below is taken once, from the section's size at build time.
        final ScrolledComposite scrolledComposite = new ScrolledComposite(compositeGeral,
                SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
        scrolledComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
        formToolkit.adapt(scrolledComposite);
        formToolkit.paintBordersFor(scrolledComposite);
        scrolledComposite.setExpandHorizontal(true);
        scrolledComposite.setExpandVertical(true);

        Section sctnPagamento = formToolkit.createSection(scrolledComposite, Section.TITLE_BAR);
        formToolkit.paintBordersFor(sctnPagamento);
        sctnPagamento.setText("Pagamentos");

        tvPagamento = new TableViewer(sctnPagamento, SWT.BORDER | SWT.FULL_SELECTION);
        Table tablePagamento = tvPagamento.getTable();
        tablePagamento.setLinesVisible(true);
        tablePagamento.setHeaderVisible(true);
        formToolkit.paintBordersFor(tablePagamento);
        tvPagamento.setContentProvider(ArrayContentProvider.getInstance());

        // The table is bound to the list instance the document holds now. If the document later
        // swaps in a new list, the table has to be given that list again.
        tvPagamento.setInput(viewModel.getDocumentoFiscal().getFormaPagamento());

        sctnPagamento.setClient(tablePagamento);

        TableViewerColumn tvcFormaPagamento = new TableViewerColumn(tvPagamento, SWT.NONE);
        tvcFormaPagamento.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                // Each row is a FormaPagamentoDocumentoFiscal. The text and icon both come from
                // its payment form.
                return ((FormaPagamentoDocumentoFiscal) element).getFormaPagamento().getDescricaoForma();
            }

            @Override
            public Image getImage(Object element) {
                return getImageFormaPagamento((FormaPagamentoDocumentoFiscal) element);
            }
        });
        TableColumn tblclmnFormaDePagamento = tvcFormaPagamento.getColumn();
        tblclmnFormaDePagamento = tvcFormaPagamento.getColumn();
        tblclmnFormaDePagamento.setWidth(178);
        tblclmnFormaDePagamento.setText("Forma de pagamento");

        TableViewerColumn tvcValorPagamento = new TableViewerColumn(tvPagamento, SWT.NONE);
        tvcValorPagamento.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                // Formatted with the JVM default locale's currency format, not a fixed currency.
                return NumberFormat.getCurrencyInstance()
                        .format(((FormaPagamentoDocumentoFiscal) element).getValorTotal());
            }
        });
        TableColumn tblclmnValorPagamento = tvcValorPagamento.getColumn();
        tblclmnValorPagamento.setWidth(100);
        tblclmnValorPagamento.setText("Valor");
        Menu menuPagamento = new Menu(tablePagamento);
        tablePagamento.setMenu(menuPagamento);

        MenuItem mntmRemoverPagamento = new MenuItem(menuPagamento, SWT.NONE);
        mntmRemoverPagamento.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                removerFormaPagamento();
            }
        });
        mntmRemoverPagamento.setText("Excluir pagamento");
        mntmRemoverPagamento.setImage(ImageEnum.ICONE_REMOVER.getImage());
        scrolledComposite.setContent(sctnPagamento);
        // The min size is computed once here. Payments added later do not grow it unless it is
        // recomputed.
        scrolledComposite.setMinSize(sctnPagamento.computeSize(SWT.DEFAULT, SWT.DEFAULT));

        TabItem tbtmItens = new TabItem(tabFolder, SWT.NONE);
        tbtmItens.setText("Itens");

        final ScrolledComposite scrolledItens = new ScrolledComposite(tabFolder,
                SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
        // A 15-pixel vertical scroll step keeps the wide item table usable with the mouse wheel.
        scrolledItens.getVerticalBar().setIncrement(15);
        tbtmItens.setControl(scrolledItens);
        scrolledItens.setExpandHorizontal(true);
        scrolledItens.setExpandVertical(true);
        final Composite compositeItens = new Composite(scrolledItens, SWT.NONE);
        GridLayout gl_composite_2 = new GridLayout(1, false);
        compositeItens.setLayout(gl_composite_2);

        Composite composite = new Composite(compositeItens, SWT.NONE);
        composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        formToolkit.adapt(composite);
        formToolkit.paintBordersFor(composite);
        composite.setLayout(new GridLayout(1, false));

        Section sctnAdcItem = formToolkit.createSection(composite, Section.TITLE_BAR);
        sctnAdcItem.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        formToolkit.paintBordersFor(sctnAdcItem);
        sctnAdcItem.setText("Adicionar Item");
        sctnAdcItem.setExpanded(true);

        Composite composite_1 = formToolkit.createComposite(sctnAdcItem, SWT.NONE);
        formToolkit.paintBordersFor(composite_1);
        sctnAdcItem.setClient(composite_1);
        composite_1.setLayout(new GridLayout(2, false));

        Button btnAdicionarItem = formToolkit.createButton(composite_1, "Adicionar Item", SWT.NONE);
        btnAdicionarItem.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                abrirDialogItem();
            }
        });
        btnAdicionarItem.setImage(ImageEnum.ICONE_ADICIONAR.getImage());

        Button btnAtualizaTableItens = new Button(composite_1, SWT.NONE);
        btnAtualizaTableItens.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Manual refresh. It reloads the grid, then the item total, then the tax totals,
                // without recalculating the document totals first.
                atualizarTabelaProdutos();
                atualizarTotalizador(viewModel.getDocumentoFiscal().getItensDocumento());
                atualizarTotalTributos();
            }
        });
        btnAtualizaTableItens.setImage(ImageEnum.ICONE_RECARREGAR.getImage());
        formToolkit.adapt(btnAtualizaTableItens, true, true);

        final Table tableItens;

        tvItens = new TableViewer(compositeItens, SWT.BORDER | SWT.FULL_SELECTION);
        // An observable content provider means the input set by atualizarTabelaProdutos() must be
        // an observable list.
        tvItens.setContentProvider(new ObservableListContentProvider());

        tvItens.addDoubleClickListener(new IDoubleClickListener() {

            @Override
            public void doubleClick(DoubleClickEvent event) {
                // Double-click edits an item in place. A copy is kept so that cancelling the
                // dialog puts the untouched item back.
                IStructuredSelection selecao = (IStructuredSelection) event.getSelection();
                if (selecao.isEmpty()) {
                    return;
                }
                int i;
                List<ItemDocumentoFiscal> itens = viewModel.getDocumentoFiscal().getItensDocumento();
                ItemDocumentoFiscal selecionado = (ItemDocumentoFiscal) selecao.getFirstElement();

                // Finds the position of the selected item with equals(). If nothing matches, i
                // ends equal to itens.size() and the set() calls below throw
                // IndexOutOfBoundsException.
                for (i = 0; i < itens.size(); i++) {
                    if (itens.get(i).equals(selecionado)) {
                        break;
                    }
                }

                try {
                    // The clone is taken before the dialog runs because the dialog edits the
                    // selected object directly.
                    ItemDocumentoFiscal selecionadoAntigo = selecionado.clone();
                    AdicionarItemDocumentoDialog dialogItemNota = new AdicionarItemDocumentoDialog(
                            selecionado);
                    // OK keeps the edited object. Any other result replaces it with the pre-edit
                    // copy.
                    if (dialogItemNota.open() == Window.OK) {
                        itens.set(i, selecionado);
                    } else {
                        itens.set(i, selecionadoAntigo);
                    }

                    // Totals are recalculated in the view model before the grid and totals are
                    // refreshed, so the refreshed views show the new values.
                    viewModel.calcularTotalizadoresDocumentoFiscal();
                    atualizarTabelaProdutos();
                    atualizarTotalTributos();
                    atualizarTotalizador(viewModel.getDocumentoFiscal().getItensDocumento());
                } catch (CloneNotSupportedException e) {
                    log.error(e.getMessage(), e);
                    MessageHelper.openError("Ocorreu um erro ao clonar o objeto");
                }
            }
        });

        tableItens = tvItens.getTable();
        tableItens.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // The Delete key on the item table does the same as the "Remover Item" context
                // menu.
                if (e.character == SWT.DEL) {
                    removerItemNota();
                }
            }
        });

        GridData gd_tableItens = new GridData(SWT.FILL, SWT.FILL, false, true, 1, 1);
        gd_tableItens.widthHint = 1277;
        gd_tableItens.heightHint = 372;
        tableItens.setLayoutData(gd_tableItens);
        // The zero size is overridden by the GridData hints once layout runs.
        tableItens.setSize(0, 0);
        tableItens.setLinesVisible(true);
        tableItens.setHeaderVisible(true);
        formToolkit.paintBordersFor(tableItens);

        TableViewerColumn tvcCodigoInterno = new TableViewerColumn(tvItens, SWT.NONE);
        tvcCodigoInterno.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return ((ItemDocumentoFiscal) element).getCodigo();
            }
        });
        TableColumn tblclmnCodigoInterno = tvcCodigoInterno.getColumn();
        tblclmnCodigoInterno.setWidth(100);
        tblclmnCodigoInterno.setText("Cód. Interno");

        TableViewerColumn tvcDescricao = new TableViewerColumn(tvItens, SWT.NONE);
        tvcDescricao.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return ((ItemDocumentoFiscal) element).getDescricaoItem();
            }
        });
        TableColumn tblclmnDescricao = tvcDescricao.getColumn();
        tblclmnDescricao.setWidth(100);
        tblclmnDescricao.setText("Descrição");

        TableViewerColumn tvcQuantidade = new TableViewerColumn(tvItens, SWT.NONE);
        tvcQuantidade.setLabelProvider(new ColumnLabelProvider() {

            // One formatter per column instance, with 4 decimal places for quantities.
            DecimalFormat formatter = FormatterHelper.createDecimalFormat(4);

            @Override
            public String getText(Object element) {
                return formatter.format(((ItemDocumentoFiscal) element).getQuantidadeComercial());
            }
        });
        TableColumn tblclmnQuantidade = tvcQuantidade.getColumn();
        tblclmnQuantidade.setWidth(100);
        tblclmnQuantidade.setText("Quantidade");

        TableViewerColumn tvcCfop = new TableViewerColumn(tvItens, SWT.NONE);
        tvcCfop.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                // Assumes every item has a CFOP. A null CFOP would throw while the row is painted.
                // The same applies to the CST columns below.
                return ((ItemDocumentoFiscal) element).getCfop().getCodigo();
            }
        });
        TableColumn tblclmnCfop = tvcCfop.getColumn();
        tblclmnCfop.setWidth(100);
        tblclmnCfop.setText("CFOP");

        TableViewerColumn tvcValorUnitario = new TableViewerColumn(tvItens, SWT.NONE);
        tvcValorUnitario.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                // Missing monetary values are shown as zero rather than blank, through zeroIfNull.
                // This is the same for every value column.
                return formatarBigDecimal(zeroIfNull(((ItemDocumentoFiscal) element)
                        .getValorUnitarioComercial()));
            }
        });
        TableColumn tblclmnValorUnitario = tvcValorUnitario.getColumn();
        tblclmnValorUnitario.setWidth(117);
        tblclmnValorUnitario.setText("Valor unitário");

        TableViewerColumn tvcValorTotal = new TableViewerColumn(tvItens, SWT.NONE);
        tvcValorTotal.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return formatarBigDecimal(zeroIfNull(((ItemDocumentoFiscal) element)
                        .getValorTotalProduto()));
            }
        });
        TableColumn tblclmnValorTotal = tvcValorTotal.getColumn();
        tblclmnValorTotal.setWidth(100);
        tblclmnValorTotal.setText("Valor total");

        TableViewerColumn tvcDesconto = new TableViewerColumn(tvItens, SWT.NONE);
        tvcDesconto.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return formatarBigDecimal(zeroIfNull(((ItemDocumentoFiscal) element)
                        .getValorDesconto()));
            }
        });
        TableColumn tblclmnDesconto = tvcDesconto.getColumn();
        tblclmnDesconto.setWidth(100);
        tblclmnDesconto.setText("Vl. Desconto");

        TableViewerColumn tvcFrete = new TableViewerColumn(tvItens, SWT.NONE);
        tvcFrete.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return formatarBigDecimal(zeroIfNull(((ItemDocumentoFiscal) element)
                        .getValorFrete()));
            }
        });
        TableColumn tblclmnFrete = tvcFrete.getColumn();
        tblclmnFrete.setWidth(100);
        tblclmnFrete.setText("Vl. Frete");

        TableViewerColumn tvcSeguro = new TableViewerColumn(tvItens, SWT.NONE);
        tvcSeguro.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return formatarBigDecimal(zeroIfNull(((ItemDocumentoFiscal) element)
                        .getValorSeguro()));
            }
        });
        TableColumn tblclmnSeguro = tvcSeguro.getColumn();
        tblclmnSeguro.setWidth(100);
        tblclmnSeguro.setText("Vl. Seguro");

        TableViewerColumn tvcOutrasDespesas = new TableViewerColumn(tvItens, SWT.NONE);
        tvcOutrasDespesas.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return formatarBigDecimal(zeroIfNull(((ItemDocumentoFiscal) element)
                        .getValorOutrasDespesas()));
            }
        });
        TableColumn tblclmnOutrasDespesas = tvcOutrasDespesas.getColumn();
        tblclmnOutrasDespesas.setWidth(100);
        tblclmnOutrasDespesas.setText("Vl. Outras despesas");

        TableViewerColumn tvcMovimentacaoFisica = new TableViewerColumn(tvItens, SWT.NONE);
        tvcMovimentacaoFisica.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                String movimentacao = ((ItemDocumentoFiscal) element).getMovimentacaoFisica();

                // The stored code "0" is shown as "Sim". Any other value, including "1", is shown
                // as "Não". A null code throws here.
                if (movimentacao.equals("0")) {
                    return "Sim";
                }

                return "Não";
            }
        });
        TableColumn tblclmnMovimentacaoFisica = tvcMovimentacaoFisica.getColumn();
        tblclmnMovimentacaoFisica.setWidth(100);
        tblclmnMovimentacaoFisica.setText("Movimentação Física");

        TableViewerColumn tvcNcm = new TableViewerColumn(tvItens, SWT.NONE);
        tvcNcm.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return ((ItemDocumentoFiscal) element).getNumeroNCM();
            }
        });
        TableColumn tblclmnNcm = tvcNcm.getColumn();
        tblclmnNcm.setWidth(100);
        tblclmnNcm.setText("NCM");

        TableViewerColumn tvcCest = new TableViewerColumn(tvItens, SWT.NONE);
        tvcCest.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return ((ItemDocumentoFiscal) element).getCest();
            }
        });
        TableColumn tblclmnCest = tvcCest.getColumn();
        tblclmnCest.setWidth(100);
        tblclmnCest.setText("CEST");

        TableViewerColumn tvcCSTICMS = new TableViewerColumn(tvItens, SWT.NONE);
        tvcCSTICMS.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return ((ItemDocumentoFiscal) element).getCstIcms().getCodigo();
            }
        });
        TableColumn tblclmnCstIcms = tvcCSTICMS.getColumn();
        tblclmnCstIcms.setWidth(100);
        tblclmnCstIcms.setText("CST ICMS");

        TableViewerColumn tvcBaseCalcICMS = new TableViewerColumn(tvItens, SWT.NONE);
        tvcBaseCalcICMS.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return formatarBigDecimal(zeroIfNull(((ItemDocumentoFiscal) element)
                        .getValorBCIcms()));
            }
        });
        TableColumn tblclmnBaseCalcICMS = tvcBaseCalcICMS.getColumn();
        tblclmnBaseCalcICMS.setWidth(100);
        tblclmnBaseCalcICMS.setText("Base calc. ICMS");

        TableViewerColumn tvcAliqIcms = new TableViewerColumn(tvItens, SWT.NONE);
        tvcAliqIcms.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return formatarBigDecimal(zeroIfNull(((ItemDocumentoFiscal) element)
                        .getAliquotaIcms()));
            }
        });
        TableColumn tblclmnAliIcms = tvcAliqIcms.getColumn();
        tblclmnAliIcms.setWidth(100);
        tblclmnAliIcms.setText("Aliq. ICMS");

        TableViewerColumn tvcVlICMS = new TableViewerColumn(tvItens, SWT.NONE);
        tvcVlICMS.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return formatarBigDecimal(zeroIfNull(((ItemDocumentoFiscal) element)
                        .getValorIcms()));
            }
        });
        TableColumn tblclmnVlICMS = tvcVlICMS.getColumn();
        tblclmnVlICMS.setWidth(100);
        tblclmnVlICMS.setText("Vl. ICMS");

        TableViewerColumn tvcCSTIPI = new TableViewerColumn(tvItens, SWT.NONE);
        tvcCSTIPI.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return ((ItemDocumentoFiscal) element).getCstIpi().getCodigo();
            }
        });
        TableColumn tblclmnCSTIPI = tvcCSTIPI.getColumn();
        tblclmnCSTIPI.setWidth(100);
        tblclmnCSTIPI.setText("CST IPI");

        TableViewerColumn tvcBaseCalcIPI = new TableViewerColumn(tvItens, SWT.NONE);
        tvcBaseCalcIPI.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return formatarBigDecimal(zeroIfNull(((ItemDocumentoFiscal) element)
                        .getValorBCIpi()));
            }
        });
        TableColumn tblclmnBaseCalcIPI = tvcBaseCalcIPI.getColumn();
        tblclmnBaseCalcIPI.setWidth(100);
        tblclmnBaseCalcIPI.setText("Base calc. IPI");

        TableViewerColumn tvcAliqIPI = new TableViewerColumn(tvItens, SWT.NONE);
        tvcAliqIPI.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return formatarBigDecimal(zeroIfNull(((ItemDocumentoFiscal) element)
                        .getAliquotaIpi()));
            }
        });
        TableColumn tblclmnAliqIPI = tvcAliqIPI.getColumn();
        tblclmnAliqIPI.setWidth(100);
        tblclmnAliqIPI.setText("Aliq. IPI");

        TableViewerColumn tvcVlIPI = new TableViewerColumn(tvItens, SWT.NONE);
        tvcVlIPI.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return formatarBigDecimal(zeroIfNull(((ItemDocumentoFiscal) element)
                        .getValorIpi()));
            }
        });
        TableColumn tblclmnVlIPI = tvcVlIPI.getColumn();
        tblclmnVlIPI.setWidth(100);
        tblclmnVlIPI.setText("Vl. IPI");

        TableViewerColumn tvcCSTPIS = new TableViewerColumn(tvItens, SWT.NONE);
        tvcCSTPIS.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return ((ItemDocumentoFiscal) element).getCstPis().getCodigo();
            }
        });
        TableColumn tblclmnCSTPIS = tvcCSTPIS.getColumn();
        tblclmnCSTPIS.setWidth(100);
        tblclmnCSTPIS.setText("CST PIS");

        TableViewerColumn tvcBaseCalcPIS = new TableViewerColumn(tvItens, SWT.NONE);
        tvcBaseCalcPIS.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return formatarBigDecimal(zeroIfNull(((ItemDocumentoFiscal) element)
                        .getValorBCPis()));
            }
        });
        TableColumn tblclmnBaseCalcPIS = tvcBaseCalcPIS.getColumn();
        tblclmnBaseCalcPIS.setWidth(100);
        tblclmnBaseCalcPIS.setText("Base calc. PIS");

        TableViewerColumn tvcAliqPIS = new TableViewerColumn(tvItens, SWT.NONE);
        tvcAliqPIS.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return formatarBigDecimal(zeroIfNull(((ItemDocumentoFiscal) element)
                        .getAliquotaPis()));
            }
        });
        TableColumn tblclmnAliqPIS = tvcAliqPIS.getColumn();
        tblclmnAliqPIS.setWidth(100);
        tblclmnAliqPIS.setText("Aliq. PIS");

        TableViewerColumn tvcVlPIS = new TableViewerColumn(tvItens, SWT.NONE);
        tvcVlPIS.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return formatarBigDecimal(zeroIfNull(((ItemDocumentoFiscal) element)
                        .getValorPis()));
            }
        });
        TableColumn tblclmnVlPIS = tvcVlPIS.getColumn();
        tblclmnVlPIS.setWidth(100);
        tblclmnVlPIS.setText("Vl. PIS");

        TableViewerColumn tvcCSTCOFINS = new TableViewerColumn(tvItens, SWT.NONE);
        tvcCSTCOFINS.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return ((ItemDocumentoFiscal) element).getCstCofins().getCodigo();
            }
        });
        TableColumn tblclmnCSTCOFINS = tvcCSTCOFINS.getColumn();
        tblclmnCSTCOFINS.setWidth(100);
        tblclmnCSTCOFINS.setText("CST COFINS");

        TableViewerColumn tvcBaseCalcCOFINS = new TableViewerColumn(tvItens, SWT.NONE);
        tvcBaseCalcCOFINS.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return formatarBigDecimal(zeroIfNull(((ItemDocumentoFiscal) element)
                        .getValorBCCofins()));
            }
        });
        TableColumn tblclmnBaseCalcCOFINS = tvcBaseCalcCOFINS.getColumn();
        tblclmnBaseCalcCOFINS.setWidth(100);
        tblclmnBaseCalcCOFINS.setText("Base calc. COFINS");

        TableViewerColumn tvcAliqCOFINS = new TableViewerColumn(tvItens, SWT.NONE);
        tvcAliqCOFINS.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return formatarBigDecimal(zeroIfNull(((ItemDocumentoFiscal) element)
                        .getAliquotaCofins()));
            }
        });
        TableColumn tblclmnAliqCOFINS = tvcAliqCOFINS.getColumn();
        tblclmnAliqCOFINS.setWidth(100);
        tblclmnAliqCOFINS.setText("Aliq. COFINS");

        TableViewerColumn tvcVlCOFINS = new TableViewerColumn(tvItens, SWT.NONE);
        tvcVlCOFINS.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return formatarBigDecimal(zeroIfNull(((ItemDocumentoFiscal) element)
                        .getValorCofins()));
            }
        });
        TableColumn tblclmnVlCOFINS = tvcVlCOFINS.getColumn();
        tblclmnVlCOFINS.setWidth(100);
        tblclmnVlCOFINS.setText("Vl. COFINS");

        TableViewerColumn tvcBaseCalcICMSST = new TableViewerColumn(tvItens, SWT.NONE);
        tvcBaseCalcICMSST.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return formatarBigDecimal(zeroIfNull(((ItemDocumentoFiscal) element)
                        .getValorBCIcmsSt()));
            }
        });
        TableColumn tblclmnBaseCalcICMSST = tvcBaseCalcICMSST.getColumn();
        tblclmnBaseCalcICMSST.setWidth(100);
        tblclmnBaseCalcICMSST.setText("Base calc. ICMS ST");

        TableViewerColumn tvcAliqICMSST = new TableViewerColumn(tvItens, SWT.NONE);
        tvcAliqICMSST.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return formatarBigDecimal(zeroIfNull(((ItemDocumentoFiscal) element)
                        .getAliquotaIcmsST()));
            }
        });
        TableColumn tblclmnAliqICMSST = tvcAliqICMSST.getColumn();
        tblclmnAliqICMSST.setWidth(100);
        tblclmnAliqICMSST.setText("Aliq. ICMS ST");

        TableViewerColumn tvcVlICMSST = new TableViewerColumn(tvItens, SWT.NONE);
        tvcVlICMSST.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return formatarBigDecimal(zeroIfNull(((ItemDocumentoFiscal) element)
                        .getValorIcmsST()));
            }
        });
        TableColumn tblclmnVlICMSST = tvcVlICMSST.getColumn();
        tblclmnVlICMSST.setWidth(100);
        tblclmnVlICMSST.setText("Vl. ICMS ST");

        TableViewerColumn tvcVlFCPUFDest = new TableViewerColumn(tvItens, SWT.NONE);
        tvcVlFCPUFDest.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return formatarBigDecimal(zeroIfNull(((ItemDocumentoFiscal) element)
                        .getValorFcpUfDest()));
            }
        });
        TableColumn tblclmnVlFCPUFDest = tvcVlFCPUFDest.getColumn();
        tblclmnVlFCPUFDest.setWidth(100);
        tblclmnVlFCPUFDest.setText("Vl. FCP UF Dest");

        TableViewerColumn tvcVlICMSUFDest = new TableViewerColumn(tvItens, SWT.NONE);
        tvcVlICMSUFDest.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return formatarBigDecimal(zeroIfNull(((ItemDocumentoFiscal) element)
                        .getValorIcmsUfDest()));
            }
        });
        TableColumn tblclmnVlICMSUFDest = tvcVlICMSUFDest.getColumn();
        tblclmnVlICMSUFDest.setWidth(100);
        tblclmnVlICMSUFDest.setText("Vl. ICMS UF Destino");

        TableViewerColumn tvcVlICMSUFRemet = new TableViewerColumn(tvItens, SWT.NONE);
        tvcVlICMSUFRemet.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return formatarBigDecimal(zeroIfNull(((ItemDocumentoFiscal) element)
                        .getValorIcmsUfRemet()));
            }
        });
        TableColumn tblclmnVlICMSUFRemet = tvcVlICMSUFRemet.getColumn();
        tblclmnVlICMSUFRemet.setWidth(100);
        tblclmnVlICMSUFRemet.setText("Vl. ICMS UF Remet");

        Menu menu = new Menu(tableItens);
        tableItens.setMenu(menu);

        MenuItem mntmExcluirItem = new MenuItem(menu, SWT.NONE);
        mntmExcluirItem.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                removerItemNota();
            }
        });
        mntmExcluirItem.setText("Remover Item");

        Composite compositeTotalizador = new Composite(compositeItens, SWT.NONE);
        compositeTotalizador.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        formToolkit.adapt(compositeTotalizador);
        formToolkit.paintBordersFor(compositeTotalizador);
        compositeTotalizador.setLayout(new GridLayout(1, false));

        Section sctnTotalizadorItens = formToolkit.createSection(compositeTotalizador,
                Section.TITLE_BAR);
        sctnTotalizadorItens.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        sctnTotalizadorItens.setBounds(0, 0, 118, 23);
        formToolkit.paintBordersFor(sctnTotalizadorItens);
        sctnTotalizadorItens.setText("Totalizador ");
        sctnTotalizadorItens.setExpanded(true);

        Composite composit = formToolkit.createComposite(sctnTotalizadorItens, SWT.NONE);
        formToolkit.paintBordersFor(composit);
        sctnTotalizadorItens.setClient(composit);
        composit.setLayout(new GridLayout(4, false));

        Label lblvlTotalItens = formToolkit.createLabel(composit, "Valor total itens", SWT.NONE);
        lblvlTotalItens.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));

        txtVlTotalItens = new MoneyTextField(composit, SWT.BORDER);
        GridData gd_txtVlTotalItens = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        gd_txtVlTotalItens.widthHint = 154;
        txtVlTotalItens.setLayoutData(gd_txtVlTotalItens);
        formToolkit.adapt(txtVlTotalItens, true, true);

        new Label(composit, SWT.NONE);
        new Label(composit, SWT.NONE);
        scrolledItens.setContent(compositeItens);
        // As with payments, the scroll min size is taken from the item tab's layout at build time.
        scrolledItens.setMinSize(compositeItens.computeSize(SWT.DEFAULT, SWT.DEFAULT));

        // Registers the F7 payment action in the editor's button bar and keeps the button so it
        // can be enabled or disabled.
        btnPagamento = addBotao("Pagamento | F7", new Action() {
            @Override
            public void run() {
                abrirFormasPagamento();
            }
        }, "assets/venda/money32.png", true);

        /* Ativar ou desativar o botao de pagamento */
        btnPagamento.setEnabled(verificarBotao());

        // Each matching document kind adds its own tab. The kinds are checked on their own, so a
        // kind that fits several checks gets several tabs.
        if (viewModel.isConhecimentoTransporte()) {
            tabItemConhecimentoTransp();
        }

        if (viewModel.isNotaConsumo()) {
            tabItemEnergiaConsumo();
        }

        if (viewModel.isNotaFiscal()) {
            tabItemTransporteNF();
            // For a fiscal note, the transport tab is created first and then its fields are
            // locked, so the locking has widgets to act on.
            bloquearCamposTransporte();
        }

        // An empty item list leaves the total field as it was built.
        if (!viewModel.getDocumentoFiscal().getItensDocumento().isEmpty()) {
            atualizarTotalizador(viewModel.getDocumentoFiscal().getItensDocumento());
        }

        // For an existing document with a supplier, the issuer fields are filled from it.
        if (viewModel.getDocumentoFiscal().getFornecedor() != null) {
            setEmitente(viewModel.getDocumentoFiscal().getFornecedor());
        }

        // Only documents that already have an id get the totalizer tab.
        if (viewModel.getDocumentoFiscal().getId() != null) {
            tabItemTotalizador();
        }

        if (viewModel.getDocumentoFiscal().getPagamentos() != null) {
            atualizarTabelaPagamento();
        }

        // Binding runs after all widgets exist and the document-driven setup above has run.
        // Product refresh follows, then the recipient is set to the logged-in company's
        // client/supplier. This last step is not guarded by what the document already holds.
        initDataBinding();
        atualizarTabelaProdutos();
        setDestinatario(EmpresaHelper.getEmpresaLogada().getCliFor());
    }

}
