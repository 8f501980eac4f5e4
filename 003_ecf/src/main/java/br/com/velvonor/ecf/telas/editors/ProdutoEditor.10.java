package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.ProdutoViewModel;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.StatusItemContaGourmetEnum;
import br.com.velvonor.ecf.dominio.modelo.grupoImpressao.GrupoImpressao;
import br.com.velvonor.ecf.dominio.modelo.itemGrupoImpressao.ItemGrupoImpressao;
import java.util.Arrays;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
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
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;
import org.eclipse.wb.swt.TableViewerColumnSorter;

public class ProdutoEditor extends VelvonorEditor {

    private ProdutoViewModel viewModel;

    private TabFolder tabFolder;
    private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());

    private ComboViewer cvStatusGourmet;
    private Spinner spinnerTempoMaximo;
    private Table tableGrupoImpressao;
    private TableViewer tvGrupoImpressao;
    private Button btnNoSolicitarVinculao;

    /**
     * Cria o TabItem Gourmet, com o status inicial, o tempo máximo de preparo e os grupos de impressão do produto
     */
    private void tabItemGourmet() {
        // Builds the tab against the shared tabFolder, so tabFolder must already exist when this
        // runs.
        TabItem tbtmGourmet = new TabItem(tabFolder, SWT.NONE);
        tbtmGourmet.setImage(ResourceManager.getPluginImage("mesa/talheres16.png"));
        tbtmGourmet.setText("Gourmet");

        Composite compositeGourmet = formToolkit.createComposite(tabFolder, SWT.NONE);
        tbtmGourmet.setControl(compositeGourmet);
        formToolkit.paintBordersFor(compositeGourmet);
        compositeGourmet.setLayout(new GridLayout(6, false));

        Label lblStatusInicial = new Label(compositeGourmet, SWT.NONE);
        lblStatusInicial.setText("Status inicial");
        formToolkit.adapt(lblStatusInicial, true, true);
        lblStatusInicial.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));

        Label lblTempoMaximo = new Label(compositeGourmet, SWT.NONE);
        lblTempoMaximo.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
        formToolkit.adapt(lblTempoMaximo, true, true);
        lblTempoMaximo.setText("Tempo máximo");
        // Two empty labels fill the last two cells of the six-column grid, so the combo and
        // spinner start on a fresh row under their labels.
        new Label(compositeGourmet, SWT.NONE);
        new Label(compositeGourmet, SWT.NONE);

        cvStatusGourmet = new ComboViewer(compositeGourmet, SWT.READ_ONLY);
        cvStatusGourmet.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(Object element) {
                return ((StatusItemContaGourmetEnum) element).getDescricao();
            }
        });
        cvStatusGourmet.setContentProvider(ArrayContentProvider.getInstance());
        // Only these three statuses can be chosen as the initial status; the label provider casts
        // every element to StatusItemContaGourmetEnum, so any other element type in the input
        // would fail with a ClassCastException.
        cvStatusGourmet.setInput(Arrays.asList(new StatusItemContaGourmetEnum[]{
                StatusItemContaGourmetEnum.PEDIDO, StatusItemContaGourmetEnum.EM_PREPARO, StatusItemContaGourmetEnum.ENTREGUE
        }));

        Combo comboStatusGourmet = cvStatusGourmet.getCombo();
        comboStatusGourmet.setToolTipText("Status inicial do produto. A partir deste status o sistema irá direcionar o produto para cozinha ou bodega");
        GridData gdComboStatusGourmet = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
        gdComboStatusGourmet.widthHint = 100;
        comboStatusGourmet.setLayoutData(gdComboStatusGourmet);
        formToolkit.paintBordersFor(comboStatusGourmet);

        spinnerTempoMaximo = new Spinner(compositeGourmet, SWT.BORDER);
        formToolkit.adapt(spinnerTempoMaximo);
        formToolkit.paintBordersFor(spinnerTempoMaximo);

        Label lblMinutos = new Label(compositeGourmet, SWT.NONE);
        formToolkit.adapt(lblMinutos, true, true);
        lblMinutos.setText("minutos");

        Label lblMensagemTempoMaximoPreparo = new Label(compositeGourmet, SWT.NONE);
        lblMensagemTempoMaximoPreparo.setText("O tempo máximo que este produto poderá levar para ser preparado. Ao atingir este tempo o sistema dispara um alerta.");
        lblMensagemTempoMaximoPreparo.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.ITALIC));
        formToolkit.adapt(lblMensagemTempoMaximoPreparo, true, true);
        // Empty filler cell that completes the second row of the six-column grid before the
        // section, which spans all six columns.
        new Label(compositeGourmet, SWT.NONE);

        Section sctnGrupoDeImpressao = formToolkit.createSection(compositeGourmet, Section.TITLE_BAR);
        sctnGrupoDeImpressao.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 6, 1));
        formToolkit.paintBordersFor(sctnGrupoDeImpressao);
        sctnGrupoDeImpressao.setText("Grupo de impressão");

        Composite compositeGrupoImpressao = new Composite(sctnGrupoDeImpressao, SWT.NONE);
        formToolkit.adapt(compositeGrupoImpressao);
        formToolkit.paintBordersFor(compositeGrupoImpressao);
        sctnGrupoDeImpressao.setClient(compositeGrupoImpressao);
        compositeGrupoImpressao.setLayout(new GridLayout(1, false));

        tvGrupoImpressao = new TableViewer(compositeGrupoImpressao, SWT.BORDER | SWT.FULL_SELECTION);
        // ArrayContentProvider accepts an array or collection as input; every row is then cast to
        // ItemGrupoImpressao by the column label providers and sorters below.
        tvGrupoImpressao.setContentProvider(ArrayContentProvider.getInstance());

        tableGrupoImpressao = tvGrupoImpressao.getTable();
        tableGrupoImpressao.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        tableGrupoImpressao.setLinesVisible(true);
        tableGrupoImpressao.setHeaderVisible(true);
        formToolkit.paintBordersFor(tableGrupoImpressao);

        TableViewerColumn tvcCodigo = new TableViewerColumn(tvGrupoImpressao, SWT.NONE);
        tvcCodigo.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                // Assumes every item has a group print with a non-null code; a null at either
                // point throws a NullPointerException while the row is painted.
                return ((ItemGrupoImpressao) element).getGrupoImpressao().getCodigo().toString();
            }
        });
        // The sorter registers itself on the column when constructed, so the instance needs no
        // reference; sorting compares the raw code, not the displayed string.
        new TableViewerColumnSorter(tvcCodigo) {
            @Override
            protected Object getValue(Object o) {
                return ((ItemGrupoImpressao) o).getGrupoImpressao().getCodigo();
            }
        };
        TableColumn tblclmnCodigo = tvcCodigo.getColumn();
        tblclmnCodigo.setWidth(70);
        tblclmnCodigo.setText("Codigo");

        TableViewerColumn tvcNome = new TableViewerColumn(tvGrupoImpressao, SWT.NONE);
        tvcNome.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return ((ItemGrupoImpressao) element).getGrupoImpressao().getNome();
            }
        });
        new TableViewerColumnSorter(tvcNome) {
            @Override
            protected Object getValue(Object o) {
                return ((ItemGrupoImpressao) o).getGrupoImpressao().getNome();
            }
        };
        TableColumn tblclmnNome = tvcNome.getColumn();
        tblclmnNome.setWidth(160);
        tblclmnNome.setText("Nome");

        TableViewerColumn tvcImpressora = new TableViewerColumn(tvGrupoImpressao, SWT.NONE);
        tvcImpressora.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return ((ItemGrupoImpressao) element).getGrupoImpressao().getNomeImpressora();
            }
        });
        new TableViewerColumnSorter(tvcImpressora) {
            @Override
            protected Object getValue(Object o) {
                return ((ItemGrupoImpressao) o).getGrupoImpressao().getNomeImpressora();
            }
        };
        TableColumn tblclmnImpressora = tvcImpressora.getColumn();
        tblclmnImpressora.setWidth(160);
        tblclmnImpressora.setText("Impressora");

        TableViewerColumn tvcLocalizacao = new TableViewerColumn(tvGrupoImpressao, SWT.NONE);
        tvcLocalizacao.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return ((ItemGrupoImpressao) element).getGrupoImpressao().getLocalizacao();
            }
        });
        new TableViewerColumnSorter(tvcLocalizacao) {
            @Override
            protected Object getValue(Object o) {
                return ((ItemGrupoImpressao) o).getGrupoImpressao().getLocalizacao();
            }
        };
        TableColumn tblclmnLocalizacao = tvcLocalizacao.getColumn();
        tblclmnLocalizacao.setWidth(170);
        tblclmnLocalizacao.setText("Localização");

        Menu menu = new Menu(tableGrupoImpressao);
        tableGrupoImpressao.setMenu(menu);

        MenuItem mntmAdicionar = new MenuItem(menu, SWT.NONE);
        mntmAdicionar.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // A null return means the dialog closed without a choice, and then nothing is
                // changed.
                GrupoImpressao grupoImpressaoSelecionado = DialogHelper.openGrupoImpressaoSelecionDialog();
                if (grupoImpressaoSelecionado != null) {
                    // O mesmo grupo de impressão não é vinculado duas vezes ao produto
                    for (ItemGrupoImpressao igiTemp : viewModel.getProduto().getItemGrupoImpressao()) {
                        // The check is by id, so a group already linked is skipped even when the
                        // dialog returns a different instance; both ids must be non-null or equals
                        // throws.
                        if (igiTemp.getGrupoImpressao().getId().equals(grupoImpressaoSelecionado.getId())) {
                            // Returning on a duplicate leaves the list and the table as they were,
                            // with no message to the user.
                            return;
                        }
                    }
                    ItemGrupoImpressao igi = new ItemGrupoImpressao();
                    // The new link takes the logged-in company and points back to the product, so
                    // both sides of the relation are set before it is added.
                    igi.setEmpresa(EmpresaHelper.getEmpresaLogada());
                    igi.setProduto(viewModel.getProduto());
                    igi.setGrupoImpressao(grupoImpressaoSelecionado);
                    // The item is added straight into the product's own list; the refresh below is
                    // needed because the viewer is not notified of changes to that list.
                    viewModel.getProduto().getItemGrupoImpressao().add(igi);
                    tvGrupoImpressao.refresh();
                }
            }
        });
        mntmAdicionar.setImage(ResourceManager.getPluginImage("funcoes/plus16.png"));
        mntmAdicionar.setText("Adicionar");

        MenuItem mntmRemover = new MenuItem(menu, SWT.NONE);
        mntmRemover.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Removal is handled in removerGrupoImpressao, which works on the table's current
                // selection.
                removerGrupoImpressao();
            }
        });
        mntmRemover.setImage(ImageEnum.ICONE_REMOVER.getImage());
        mntmRemover.setText("Remover");

        // The checkbox is a child of the section, not of the table composite, because
        // setTextClient places it in the section's title bar.
        btnNoSolicitarVinculao = new Button(sctnGrupoDeImpressao, SWT.CHECK);
        btnNoSolicitarVinculao.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // When the box is checked, the table and its context menu are disabled; the linked
                // groups in the product are kept and are not cleared here.
                tableGrupoImpressao.setEnabled(!Button.class.cast(e.getSource()).getSelection());
            }
        });
        btnNoSolicitarVinculao.setToolTipText("Este produto não sera gerado no comprovante do pedido.");
        formToolkit.adapt(btnNoSolicitarVinculao, true, true);
        sctnGrupoDeImpressao.setTextClient(btnNoSolicitarVinculao);
        btnNoSolicitarVinculao.setText("Não utilizar grupo de impressão");
        // Uses the title bar's gradient background so the checkbox blends into the section header
        // instead of showing its default background.
        btnNoSolicitarVinculao.setBackground(sctnGrupoDeImpressao.getTitleBarGradientBackground());
    }

}
