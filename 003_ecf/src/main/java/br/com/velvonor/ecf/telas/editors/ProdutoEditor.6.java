package br.com.velvonor.ecf.telas.editors;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.services.TaraService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.ProdutoViewModel;
import br.com.velvonor.ecf.dominio.modelo.Tara.Tara;
import br.com.velvonor.ecf.telas.widgets.NumberTextField;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Product editor; the fields shown belong to the scale tab, whose labels, checkboxes and tare
 * picker are built by tabItemBalanca.
 */
public class ProdutoEditor extends VelvonorEditor {

    private ProdutoViewModel viewModel;
    private TabFolder tabFolder;

    private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
    private Button btnSolicitaPeso;
    private Text txtDiasValidade;
    private Text txtCodigoFornecedor;
    private Button btnProdutoExportaBalanca;
    private TabItem tbtmBalanca;
    private Text txtTaraPadrao;

    /**
     * Builds the scale tab. Requires tabFolder to exist already, since the TabItem and its content
     * composite are both created as its children.
     */
    private void tabItemBalanca() {
        tbtmBalanca = new TabItem(tabFolder, SWT.NONE);
        tbtmBalanca.setImage(ResourceManager.getPluginImage("balanca/balanca16.png"));
        tbtmBalanca.setText("Balança");

        Composite compositeBalancaParent = formToolkit.createComposite(tabFolder, SWT.NONE);
        tbtmBalanca.setControl(compositeBalancaParent);
        formToolkit.paintBordersFor(compositeBalancaParent);
        compositeBalancaParent.setLayout(new GridLayout(2, false));
        compositeBalancaParent.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

        Section sctnBalanca = formToolkit.createSection(compositeBalancaParent, Section.TITLE_BAR);
        sctnBalanca.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
        formToolkit.paintBordersFor(sctnBalanca);
        sctnBalanca.setText("Balança");
        sctnBalanca.clientVerticalSpacing = 0;

        Composite compositeBalanca = formToolkit.createComposite(sctnBalanca, SWT.NONE);
        formToolkit.paintBordersFor(compositeBalanca);
        sctnBalanca.setClient(compositeBalanca);
        // Four columns: every row must fill exactly four cells, or the following widgets shift
        // into the wrong columns.
        compositeBalanca.setLayout(new GridLayout(4, false));
        compositeBalanca.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false, 1, 1));

        Label lblMensagemBalanca = new Label(compositeBalanca, SWT.NONE);
        lblMensagemBalanca.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.ITALIC));
        // The message spans two of the four cells, so the two empty labels after it pad the row
        // out to four.
        lblMensagemBalanca.setLayoutData(new GridData(SWT.LEFT, SWT.BOTTOM, false, false, 2, 1));
        formToolkit.adapt(lblMensagemBalanca, true, true);
        lblMensagemBalanca.setText("Informações que serão enviadas para balança para impressão da etiqueta");
        new Label(compositeBalanca, SWT.NONE);
        new Label(compositeBalanca, SWT.NONE);

        Label lblDiasDeValidade = new Label(compositeBalanca, SWT.NONE);
        lblDiasDeValidade.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblDiasDeValidade, true, true);
        lblDiasDeValidade.setText("Dias de validade");

        Label lblCdigoFornecedor = new Label(compositeBalanca, SWT.NONE);
        lblCdigoFornecedor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblCdigoFornecedor, true, true);
        lblCdigoFornecedor.setText("Código fornecedor");
        // Two labels fill the first two cells, so these two empty labels finish the row before the
        // input fields begin.
        new Label(compositeBalanca, SWT.NONE);
        new Label(compositeBalanca, SWT.NONE);

        txtDiasValidade = new NumberTextField(compositeBalanca, SWT.BORDER);
        GridData gdtxtDiasValidade = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gdtxtDiasValidade.widthHint = 100;
        txtDiasValidade.setLayoutData(gdtxtDiasValidade);
        formToolkit.adapt(txtDiasValidade, true, true);

        txtCodigoFornecedor = new Text(compositeBalanca, SWT.BORDER);
        GridData gdtxtCodigoFornecedor = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        gdtxtCodigoFornecedor.widthHint = 100;
        txtCodigoFornecedor.setLayoutData(gdtxtCodigoFornecedor);
        // The supplier code is capped at 15 characters typed into the field.
        txtCodigoFornecedor.setTextLimit(15);
        formToolkit.adapt(txtCodigoFornecedor, true, true);

        btnSolicitaPeso = new Button(compositeBalanca, SWT.CHECK);
        btnSolicitaPeso.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(btnSolicitaPeso, true, true);
        btnSolicitaPeso.setText("Utiliza balança checkout");

        btnProdutoExportaBalanca = new Button(compositeBalanca, SWT.CHECK);
        formToolkit.adapt(btnProdutoExportaBalanca, true, true);
        btnProdutoExportaBalanca.setText("Exportar para balança");

        Section sctnTara = formToolkit.createSection(compositeBalancaParent, Section.TITLE_BAR);
        sctnTara.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
        formToolkit.paintBordersFor(sctnTara);
        sctnTara.setText("Tara");
        sctnTara.clientVerticalSpacing = 0;

        Composite compositeTara = formToolkit.createComposite(sctnTara, SWT.NONE);
        formToolkit.paintBordersFor(compositeTara);
        sctnTara.setClient(compositeTara);
        // Three columns: the label row is padded with two empty labels so the text field and both
        // buttons sit on one row beneath it.
        compositeTara.setLayout(new GridLayout(3, false));

        Label lblTaraPadro = new Label(compositeTara, SWT.NONE);
        lblTaraPadro.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblTaraPadro, true, true);
        lblTaraPadro.setText("Tara padrão");
        new Label(compositeTara, SWT.NONE);
        new Label(compositeTara, SWT.NONE);

        txtTaraPadrao = new Text(compositeTara, SWT.BORDER);
        // Disabled so the tare can only be set through the selection button below, not typed in.
        txtTaraPadrao.setEnabled(false);
        GridData gdtxtTaraPadrao = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
        gdtxtTaraPadrao.widthHint = 150;
        txtTaraPadrao.setLayoutData(gdtxtTaraPadrao);
        formToolkit.adapt(txtTaraPadrao, true, true);

        Button btnSelecionarTaraPadrao = new Button(compositeTara, SWT.NONE);
        btnSelecionarTaraPadrao.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Every tare from the service is offered; a null result means the dialog closed
                // without a choice, and the product is left unchanged.
                Tara taraSelecionada = DialogHelper.openTaraSelectionDialog(new TaraService().findAll());

                if (taraSelecionada != null) {
                    viewModel.getProduto().setTara(taraSelecionada);
                    // Rebinds the whole view so the text field shows the newly assigned tare.
                    initDataBinding();
                }
            }
        });
        formToolkit.adapt(btnSelecionarTaraPadrao, true, true);
        btnSelecionarTaraPadrao.setImage(ImageEnum.ICONE_BUSCAR.getImage());

        Button btnLimparTaraPadrao = new Button(compositeTara, SWT.NONE);
        btnLimparTaraPadrao.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Clearing sets the product's tare to null and empties the field by hand, without
                // calling initDataBinding, unlike the selection path.
                viewModel.getProduto().setTara(null);
                txtTaraPadrao.setText("");
            }
        });
        formToolkit.adapt(btnLimparTaraPadrao, true, true);
        btnLimparTaraPadrao.setImage(ImageEnum.ICONE_LIMPAR.getImage());
    }

}
