/*
 * Builds a picker in which the user chooses extras for one ItemContaGourmet. An ADICIONAIS tab
 * holds product-specific COM and SEM lists, an OPCIONAIS tab holds general options merged with
 * product-specific ones, and a table of chosen entries with running totals sits below. For each of
 * the four lists, createDialogArea calls a buscar* method that loads data from the services, draws
 * a tile grid through criarCompositeCom or criarCompositeSem, and binds a delayed text filter that
 * redraws that grid. Double-clicking a tile passes a clone to addAdicional, which merges it into
 * listAdicionais and calls atualizarValoresTotaisTabela to refresh the table and both total
 * labels. okPressed enforces the product's mandatory-extra rule before closing, and callers read
 * the result through getListAdicionais.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.services.AdicionalProdutoService;
import br.com.velvonor.ecf.aplicacao.services.ProdutoService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.adicionalProduto.AdicionalProduto;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.ItemContaGourmet;
import br.com.velvonor.ecf.telas.filtros.AdicionalProdutoFiltro;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;
import org.eclipse.wb.swt.TableViewerColumnSorter;

/**
 * Keeps the item being edited, the four source lists behind the tabs and the single listAdicionais
 * that the table shows and callers read; the widget fields are the ones that later methods rebuild
 * or update after createDialogArea.
 */
public class ContaGourmetBuscaAdicionaisDialog extends VelvonorDialog {
    
    /**
     * Used only by the double-click handler to record a failed clone of a tile's entry.
     */
    protected Logger log = Logger.getLogger(getClass());
    /**
     * Creates every composite and section in the dialog and adapts the plain SWT widgets to the
     * same form look.
     */
    private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());

    /**
     * Answers the product-specific queries: COM and SEM adicionais and the product's own
     * opcionais.
     */
    private ProdutoService serviceProduto = new ProdutoService();
    /**
     * Supplies the general opcionais lists, which buscarOpcionaisCom and buscarOpcionaisSem extend
     * with the product's own entries.
     */
    private AdicionalProdutoService serviceAdicional = new AdicionalProdutoService();
    
    /**
     * Each ScrolledComposite hosts one tile grid, and that grid is disposed and rebuilt whenever
     * its filter text changes.
     */
    private ScrolledComposite scrolledCompositeAdicionalCom;
    private ScrolledComposite scrolledCompositeOpcionalCom;
    private Composite compositeAdicionalCom;
    private Composite compositeOpcionalCom;
    /**
     * Filter boxes: txtCom and txtSem belong to the ADICIONAIS sub-tabs, and txtCom2 and txtSem2
     * to the OPCIONAIS sub-tabs.
     */
    private Text txtCom;
    private Text txtCom2;
    private Composite compositeAdicionalSem;
    private Composite compositeOpcionalSem;
    private Text txtSem;
    private Text txtSem2;
    private ScrolledComposite scrolledCompositeAdicionalSem;
    private ScrolledComposite scrolledCompositeOpcionalSem;
    /**
     * One filter bean is shared by all four bindings; its searchText property is the model side of
     * each text binding.
     */
    private AdicionalProdutoFiltro filtroAdicional = new AdicionalProdutoFiltro();
    /**
     * Provides the product for every service query and for the mandatory-extra check in okPressed.
     */
    private ItemContaGourmet itemContaGourmet;
    /**
     * The chosen entries shown in tvAdicionais; each entry carries its own COM/SEM flag, quantity
     * and semValor flag.
     */
    private List<AdicionalProduto> listAdicionais = Lists.newArrayList();
    private TableViewer tvAdicionais;
    private Label lblLbltotaladicionais;
    private Label lblLbltotalitens;
    /**
     * When true, createDialogArea opens with the OPCIONAIS tab selected instead of giving focus to
     * the COM filter of ADICIONAIS.
     */
    private boolean focusOnTabOpcional = false;
    
    /**
     * Unfiltered source lists for the four tile grids; the filters search these lists, and
     * listAdicionais is left untouched.
     */
    private List<AdicionalProduto> listAdicionaisCom = Lists.newArrayList();
    private List<AdicionalProduto> listAdicionaisSem = Lists.newArrayList();
    private List<AdicionalProduto> listOpcionaisCom = Lists.newArrayList();
    private List<AdicionalProduto> listOpcionaisSem = Lists.newArrayList();
    
    
    /**
     * Opens on the ADICIONAIS tab with keyboard focus in its COM filter.
     */
    public ContaGourmetBuscaAdicionaisDialog(ItemContaGourmet item) {
        this.itemContaGourmet = item;
    }
    
    /**
     * Passing true opens the dialog on the OPCIONAIS tab.
     */
    public ContaGourmetBuscaAdicionaisDialog(ItemContaGourmet item, boolean focusOnTabOpcional) {
        this.itemContaGourmet = item;
        this.focusOnTabOpcional = focusOnTabOpcional;
    }
    
    @Override
    protected Control createDialogArea(final Composite parent) {
        final Composite container = (Composite) super.createDialogArea(parent);
        container.setLayout(new GridLayout(1, false));
        // Titles the section that the parent dialog class wraps around the content area.
        getSectionDialog().setText("Adicionais/Opcionais");
        
        // Top-level folder; ADICIONAIS is added first (index 0) and OPCIONAIS second (index 1),
        // which is the index setSelection(1) relies on.
        final TabFolder tabFolderParent = new TabFolder(container, SWT.NONE);
        tabFolderParent.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        
        
        /* ############ ABA ADICIONAIS ############ */
        
        final TabItem tbtmAdicionais = new TabItem(tabFolderParent, SWT.NONE);
        tbtmAdicionais.setImage(ResourceManager.getPluginImage("adicionalProduto/adicionalProduto16.png"));
        tbtmAdicionais.setText("ADICIONAIS");
        
        final Composite compositeTabAdicionais = formToolkit.createComposite(tabFolderParent, SWT.NONE);
        tbtmAdicionais.setControl(compositeTabAdicionais);
        formToolkit.paintBordersFor(compositeTabAdicionais);
        compositeTabAdicionais.setLayout(new GridLayout(1, false));
        
        
        // Nested folder splitting ADICIONAIS into its COM and SEM sub-tabs.
        final TabFolder tabFolder = new TabFolder(compositeTabAdicionais, SWT.NONE);
        tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        
        /* ############ ABA COM DE ADICIONAIS ############# */
        
        final TabItem tbtmCom = new TabItem(tabFolder, SWT.NONE);
        tbtmCom.setImage(ResourceManager.getPluginImage("adicionalProduto/adicionalProduto16.png"));
        tbtmCom.setText("COM");
        
        final Composite compositeTabCom = formToolkit.createComposite(tabFolder, SWT.NONE);
        tbtmCom.setControl(compositeTabCom);
        formToolkit.paintBordersFor(compositeTabCom);
        compositeTabCom.setLayout(new GridLayout(1, false));

        txtCom = new Text(compositeTabCom, SWT.BORDER);
        GridData gdTxtCom = new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1);
        // Fixed 410-pixel width for the filter box, so it does not stretch with the dialog.
        gdTxtCom.widthHint = 410;
        txtCom.setLayoutData(gdTxtCom);
        formToolkit.adapt(txtCom, true, true);
        txtCom.setMessage("Digite o adicional");
        
        // The scrolled area must exist before buscarAdicionaisCom runs, because that method draws
        // its tile grid into it and binds txtCom.
        scrolledCompositeAdicionalCom = new ScrolledComposite(compositeTabCom, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
        scrolledCompositeAdicionalCom.setBackground(SWTResourceManager.getColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));
        scrolledCompositeAdicionalCom.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        formToolkit.adapt(scrolledCompositeAdicionalCom);
        formToolkit.paintBordersFor(scrolledCompositeAdicionalCom);
        // Expanding in both directions lets the tile grid fill the visible area when it is smaller
        // than the viewport.
        scrolledCompositeAdicionalCom.setExpandHorizontal(true);
        scrolledCompositeAdicionalCom.setExpandVertical(true);
        
        // Loads, draws and binds the COM adicionais right away, so this grid is populated as soon
        // as the dialog opens.
        buscarAdicionaisCom();
        
        
        
        /* ############ ABA SEM DE ADICIONAIS ############ */
        
        final TabItem tbtmSem = new TabItem(tabFolder, SWT.NONE);
        tbtmSem.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/adicionalProduto/adicionalSem16.png"));
        tbtmSem.setText("SEM");
        
        final Composite compositeTabSem = formToolkit.createComposite(tabFolder, SWT.NONE);
        tbtmSem.setControl(compositeTabSem);
        formToolkit.paintBordersFor(compositeTabSem);
        compositeTabSem.setLayout(new GridLayout(1, false));

        txtSem = new Text(compositeTabSem, SWT.BORDER);
        GridData gdTxtSubDepartamento = new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1);
        gdTxtSubDepartamento.widthHint = 410;
        txtSem.setLayoutData(gdTxtSubDepartamento);
        formToolkit.adapt(txtSem, true, true);
        txtSem.setMessage("Digite o adicional");
        
        scrolledCompositeAdicionalSem = new ScrolledComposite(compositeTabSem, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
        scrolledCompositeAdicionalSem.setBackground(SWTResourceManager.getColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));
        scrolledCompositeAdicionalSem.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        formToolkit.adapt(scrolledCompositeAdicionalSem);
        formToolkit.paintBordersFor(scrolledCompositeAdicionalSem);
        scrolledCompositeAdicionalSem.setExpandHorizontal(true);
        scrolledCompositeAdicionalSem.setExpandVertical(true);
        
        // Same loading step for SEM adicionais; txtSem and scrolledCompositeAdicionalSem must
        // already exist at this point.
        buscarAdicionaisSem();
        
        
        /* ############ ABA OPCIONAIS ############ */
        
        final TabItem tbtmOpcionais = new TabItem(tabFolderParent, SWT.NONE);
        tbtmOpcionais.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/adicionalProduto/opcionais16.png"));
        tbtmOpcionais.setText("OPCIONAIS");
        
        final Composite compositeTabOpcionais = formToolkit.createComposite(tabFolderParent, SWT.NONE);
        tbtmOpcionais.setControl(compositeTabOpcionais);
        formToolkit.paintBordersFor(compositeTabOpcionais);
        compositeTabOpcionais.setLayout(new GridLayout(1, false));
        
        
        // Nested folder splitting OPCIONAIS into its own COM and SEM sub-tabs.
        final TabFolder tabFolder2 = new TabFolder(compositeTabOpcionais, SWT.NONE);
        tabFolder2.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        
        /* ############ ABA COM DE OPCIONAIS ############# */
        
        final TabItem tbtmCom2 = new TabItem(tabFolder2, SWT.NONE);
        tbtmCom2.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/adicionalProduto/adicionalProduto16.png"));
        tbtmCom2.setText("COM");
        
        final Composite compositeTabCom2 = formToolkit.createComposite(tabFolder2, SWT.NONE);
        tbtmCom2.setControl(compositeTabCom2);
        formToolkit.paintBordersFor(compositeTabCom2);
        compositeTabCom2.setLayout(new GridLayout(1, false));

        txtCom2 = new Text(compositeTabCom2, SWT.BORDER);
        GridData gdTxtCom2 = new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1);
        gdTxtCom2.widthHint = 410;
        txtCom2.setLayoutData(gdTxtCom2);
        formToolkit.adapt(txtCom2, true, true);
        txtCom2.setMessage("Digite o opcional");
        
        scrolledCompositeOpcionalCom = new ScrolledComposite(compositeTabCom2, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
        scrolledCompositeOpcionalCom.setBackground(SWTResourceManager.getColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));
        scrolledCompositeOpcionalCom.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        formToolkit.adapt(scrolledCompositeOpcionalCom);
        formToolkit.paintBordersFor(scrolledCompositeOpcionalCom);
        scrolledCompositeOpcionalCom.setExpandHorizontal(true);
        scrolledCompositeOpcionalCom.setExpandVertical(true);
        
        // Loads the merged COM opcionais into scrolledCompositeOpcionalCom and binds txtCom2 as
        // their filter.
        buscarOpcionaisCom();
        
        
        /* ############ ABA SEM DE OPCIONAIS ############ */
        
        final TabItem tbtmSem2 = new TabItem(tabFolder2, SWT.NONE);
        tbtmSem2.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/adicionalProduto/adicionalSem16.png"));
        tbtmSem2.setText("SEM");
        
        final Composite compositeTabSem2 = formToolkit.createComposite(tabFolder2, SWT.NONE);
        tbtmSem2.setControl(compositeTabSem2);
        formToolkit.paintBordersFor(compositeTabSem2);
        compositeTabSem2.setLayout(new GridLayout(1, false));

        txtSem2 = new Text(compositeTabSem2, SWT.BORDER);
        GridData gdTxtSubDepartamento2 = new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1);
        gdTxtSubDepartamento2.widthHint = 410;
        txtSem2.setLayoutData(gdTxtSubDepartamento2);
        formToolkit.adapt(txtSem2, true, true);
        txtSem2.setMessage("Digite o opcional");
        
        scrolledCompositeOpcionalSem = new ScrolledComposite(compositeTabSem2, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
        scrolledCompositeOpcionalSem.setBackground(SWTResourceManager.getColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));
        scrolledCompositeOpcionalSem.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        formToolkit.adapt(scrolledCompositeOpcionalSem);
        formToolkit.paintBordersFor(scrolledCompositeOpcionalSem);
        scrolledCompositeOpcionalSem.setExpandHorizontal(true);
        scrolledCompositeOpcionalSem.setExpandVertical(true);
        
        // Loads the merged SEM opcionais into scrolledCompositeOpcionalSem and binds txtSem2 as
        // their filter.
        buscarOpcionaisSem();
        
        
        /* ############# ADICIONAIS SELECIONADOS ############ */
        
        final Section sctnAdicionaisSelecionados = formToolkit.createSection(container, ExpandableComposite.TITLE_BAR);
        sctnAdicionaisSelecionados.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
        formToolkit.paintBordersFor(sctnAdicionaisSelecionados);
        sctnAdicionaisSelecionados.setText("Adicionais selecionados");
        
        final Composite compositeSelecionaveis = formToolkit.createComposite(sctnAdicionaisSelecionados, SWT.NONE);
        formToolkit.paintBordersFor(compositeSelecionaveis);
        sctnAdicionaisSelecionados.setClient(compositeSelecionaveis);
        // Two columns: the table on the left spans two rows, and the TOTAL ITENS and TOTAL
        // ADICIONAL sections stack on the right.
        compositeSelecionaveis.setLayout(new GridLayout(2, false));
        
        tvAdicionais = new TableViewer(compositeSelecionaveis, SWT.BORDER | SWT.FULL_SELECTION);
        // ArrayContentProvider lets the List passed to setInput be shown with one row per element.
        tvAdicionais.setContentProvider(ArrayContentProvider.getInstance());
        
        final Table tbAdicionais = tvAdicionais.getTable();
        // Spans one column and two rows, next to both total sections, with a 138-pixel preferred
        // height.
        GridData gdTbAdicionais = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 2);
        gdTbAdicionais.heightHint = 138;
        tbAdicionais.setLayoutData(gdTbAdicionais);
        formToolkit.paintBordersFor(tbAdicionais);
        tbAdicionais.setTouchEnabled(true);
        tbAdicionais.setLinesVisible(true);
        tbAdicionais.setHeaderVisible(true);
        
        final TableViewerColumn tvcCodigo = new TableViewerColumn(tvAdicionais, SWT.NONE);
        // Header-click sorting for this column, keyed on codigo.
        new TableViewerColumnSorter(tvcCodigo) {
            protected Object getValue(Object o) {
                return ((AdicionalProduto) o).getCodigo();
            }
        };
        tvcCodigo.setLabelProvider(new ColumnLabelProvider() {
            public String getText(Object element) {
                return ((AdicionalProduto) element).getCodigo().toString();
            }
        });
        TableColumn tblclmnCodigo = tvcCodigo.getColumn();
        tblclmnCodigo.setWidth(65);
        tblclmnCodigo.setText("Código");
        
        
        final TableViewerColumn tvcTipoAdicional = new TableViewerColumn(tvAdicionais, SWT.NONE);
        new TableViewerColumnSorter(tvcTipoAdicional) {
            protected Object getValue(Object o) {
                return ((AdicionalProduto) o).getAdicionando();
            }
        };
        tvcTipoAdicional.setLabelProvider(new ColumnLabelProvider() {
            public String getText(Object element) {
                // Shows COM when the entry adds the extra and SEM when it removes it, based on the
                // adicionando flag.
                return ((AdicionalProduto) element).getAdicionando() ? "COM" : "SEM";
            }
        });
        TableColumn tblclmnTipo = tvcTipoAdicional.getColumn();
        tblclmnTipo.setWidth(65);
        tblclmnTipo.setText("Tipo");
        
        
        final TableViewerColumn tvcDescricao = new TableViewerColumn(tvAdicionais, SWT.NONE);
        new TableViewerColumnSorter(tvcDescricao) {
            protected Object getValue(Object o) {
                return ((AdicionalProduto) o).getDescricao();
            }
        };
        tvcDescricao.setLabelProvider(new ColumnLabelProvider() {
            public String getText(Object element) {
                return ((AdicionalProduto) element).getDescricao();
            }
        });
        TableColumn tblclmnDescricao = tvcDescricao.getColumn();
        tblclmnDescricao.setWidth(330);
        tblclmnDescricao.setText("Descrição");
        
        
        final TableViewerColumn tvcValor = new TableViewerColumn(tvAdicionais, SWT.NONE);
        // Unit price column: SEM rows and semValor rows both show zero, and only COM rows with a
        // price show valor. For example, a COM extra at 3.00 shows 3.00, while the same extra
        // chosen as an opcional shows 0.00.
        tvcValor.setLabelProvider(new ColumnLabelProvider() {
            public String getText(Object element) {
                AdicionalProduto item = ((AdicionalProduto) element);
                if (item.getAdicionando()) {
                    if (item.isSemValor()) {
                        return NumberFormat.getCurrencyInstance().format(BigDecimal.ZERO);
                    }
                    return NumberFormat.getCurrencyInstance().format(((AdicionalProduto) element).getValor());
                } else {
                    return NumberFormat.getCurrencyInstance().format(BigDecimal.ZERO);
                }
                
            }
        });
        TableColumn tblclmnValor = tvcValor.getColumn();
        tblclmnValor.setWidth(80);
        tblclmnValor.setMoveable(true);
        tblclmnValor.setText("Valor unit.");
        
        
        final TableViewerColumn tvcQuantidade = new TableViewerColumn(tvAdicionais, SWT.NONE);
        tvcQuantidade.setLabelProvider(new ColumnLabelProvider() {
            public String getText(Object element) {
                // Quantity is shown as-is; addAdicional raises it or lowers it by one each time
                // the same entry is double-clicked again.
                return ((AdicionalProduto) element).getQuantidade().toString();
            }
        });
        TableColumn tblclmnQuantidade = tvcQuantidade.getColumn();
        tblclmnQuantidade.setWidth(60);
        tblclmnQuantidade.setMoveable(true);
        tblclmnQuantidade.setText("Qtde");
        
        
        final TableViewerColumn tvcValorTotal = new TableViewerColumn(tvAdicionais, SWT.NONE);
        // Total column: valorTotal is used when set, and semValor only zeroes it in that case;
        // when valorTotal is null the unit valor is shown instead.
        tvcValorTotal.setLabelProvider(new ColumnLabelProvider() {
            public String getText(Object element) {
                if (((AdicionalProduto) element).getValorTotal() != null) {
                    if (((AdicionalProduto) element).isSemValor()) {
                        return NumberFormat.getCurrencyInstance().format(BigDecimal.ZERO);
                    }
                    return NumberFormat.getCurrencyInstance().format(((AdicionalProduto) element).getValorTotal());
                }
                return NumberFormat.getCurrencyInstance().format(((AdicionalProduto) element).getValor());
            }
        });
        TableColumn tblclmnValorTotal = tvcValorTotal.getColumn();
        tblclmnValorTotal.setWidth(80);
        tblclmnValorTotal.setMoveable(true);
        tblclmnValorTotal.setText("Valor total");
        

        // Right-click menu on the table, holding its single Remover action.
        final Menu menu = new Menu(tvAdicionais.getTable());
        tvAdicionais.getTable().setMenu(menu);
        
        final MenuItem mntmRemoverAdicional = new MenuItem(menu, SWT.NONE);
        mntmRemoverAdicional.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent e) {
                // SelectionHelper yields null when nothing is selected, and the handler then does
                // nothing.
                AdicionalProduto adicional = SelectionHelper.getObject(tvAdicionais.getSelection());
                if(adicional == null) {
                    return;
                }
                // Removes the whole row whatever its quantity, unlike the one-step decrement in
                // addAdicional.
                listAdicionais.remove(adicional);
                // Recomputes the item count and the value total, so the labels match the shortened
                // list.
                atualizarValoresTotaisTabela();
            }
        });
        mntmRemoverAdicional.setImage(ImageEnum.ICONE_REMOVER.getImage());
        mntmRemoverAdicional.setText("Remover");
        
        
        // Green TOTAL ITENS section holding the row count label.
        final Section scTotalItens = formToolkit.createSection(compositeSelecionaveis, ExpandableComposite.TITLE_BAR);
        scTotalItens.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 1, 1));
        scTotalItens.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN));
        scTotalItens.setFont(SWTResourceManager.getFont("", 10, SWT.BOLD));
        formToolkit.paintBordersFor(scTotalItens);
        scTotalItens.setText("TOTAL ITENS");
        
        final Composite compositeTotalItens = formToolkit.createComposite(scTotalItens, SWT.NONE);
        formToolkit.paintBordersFor(compositeTotalItens);
        scTotalItens.setClient(compositeTotalItens);
        compositeTotalItens.setLayout(new GridLayout(1, false));
        
        lblLbltotalitens = new Label(compositeTotalItens, SWT.NONE);
        lblLbltotalitens.setFont(SWTResourceManager.getFont("Tahoma", 12, SWT.BOLD));
        lblLbltotalitens.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        // Starts at zero; atualizarValoresTotaisTabela sets the real count after the first change.
        lblLbltotalitens.setText("0");
        formToolkit.adapt(lblLbltotalitens, true, true);
        
        // Red TOTAL ADICIONAL section holding the summed value label.
        final Section scTotalAdicional = formToolkit.createSection(compositeSelecionaveis, ExpandableComposite.TITLE_BAR);
        scTotalAdicional.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 1, 1));
        scTotalAdicional.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_RED));
        scTotalAdicional.setFont(SWTResourceManager.getFont("", 10, SWT.BOLD));
        formToolkit.paintBordersFor(scTotalAdicional);
        scTotalAdicional.setText("TOTAL ADICIONAL");
        
        final Composite compositeTotalAdicionais = formToolkit.createComposite(scTotalAdicional, SWT.NONE);
        formToolkit.paintBordersFor(compositeTotalAdicionais);
        scTotalAdicional.setClient(compositeTotalAdicionais);
        compositeTotalAdicionais.setLayout(new GridLayout(1, false));
        
        lblLbltotaladicionais = new Label(compositeTotalAdicionais, SWT.NONE);
        lblLbltotaladicionais.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        lblLbltotaladicionais.setFont(SWTResourceManager.getFont("Tahoma", 12, SWT.BOLD));
        formToolkit.adapt(lblLbltotaladicionais, true, true);
        // Initial literal text; once atualizarValoresTotaisTabela runs, the label uses the
        // default-locale currency format instead.
        lblLbltotaladicionais.setText("R$ 0,00");
        
        
        // Runs after all tabs exist, so the selected index and the focus target are both valid.
        if(focusOnTabOpcional) {
            // Index 1 is the OPCIONAIS tab item of tabFolderParent.
            tabFolderParent.setSelection(1);
        } else {
            txtCom.forceFocus();
        }
        return container;
    }
    
    
    @Override
    protected void okPressed() {
        // Keeps the dialog open with an error when the product requires at least one extra and
        // nothing was chosen; otherwise it clears the message and closes normally.
        if(itemContaGourmet.getProduto().isObrigatorioInformarAdicional() && getListAdicionais().isEmpty()) {
            setErrorMessage("Deve ser informado pelo menos um adicional/opcional!");
            return;
        }
        setErrorMessage("");
        super.okPressed();
    }
    
    /**
     * Busca todos os adicionais COM
     */
    private void buscarAdicionaisCom() {
        // Replaces the source list with the product's COM adicionais; the filter binding searches
        // this same list object.
        listAdicionaisCom = serviceProduto.findAllAdicionaisCom(itemContaGourmet.getProduto());
        // Passing true as isAdicional makes the tiles show prices, and makes picked entries count
        // toward the value total.
        criarCompositeCom(listAdicionaisCom, true, scrolledCompositeAdicionalCom, compositeAdicionalCom);
        // Binds txtCom to filtroAdicional so edits redraw this grid from listAdicionaisCom.
        bindFiltroCom(filtroAdicional, txtCom, listAdicionaisCom, true, scrolledCompositeAdicionalCom, compositeAdicionalCom);
    }
    
    /**
     * Busca todos os adicionais SEM
     */
    private void buscarAdicionaisSem() {
        // Replaces the source list with the product's SEM adicionais.
        listAdicionaisSem = serviceProduto.findAllAdicionaisSem(itemContaGourmet.getProduto());
        criarCompositeSem(listAdicionaisSem, true, scrolledCompositeAdicionalSem, compositeAdicionalSem);
        bindFiltroSem(filtroAdicional, txtSem, listAdicionaisSem, true, scrolledCompositeAdicionalSem, compositeAdicionalSem);
    }
    
    /**
     * Busca todos os opcionais COM
     */
    private void buscarOpcionaisCom() {
        // Starts from the general COM opcionais, then appends the product's own COM opcionais that
        // equals() does not find. For example, general [A, B] plus product [B, C] gives [A, B, C].
        listOpcionaisCom = serviceAdicional.findAllOpcionaisCom();
        List<AdicionalProduto> list = serviceProduto.findAllOpcionaisCom(itemContaGourmet.getProduto());
        for (AdicionalProduto adc : list) {
            if(!listOpcionaisCom.contains(adc)) {
                listOpcionaisCom.add(adc);
            }
        }
        // Passing false as isAdicional hides prices on the tiles, and entries picked here are
        // marked semValor, so they add nothing to the value total.
        criarCompositeCom(listOpcionaisCom, false, scrolledCompositeOpcionalCom, compositeOpcionalCom);
        bindFiltroCom(filtroAdicional, txtCom2, listOpcionaisCom, false, scrolledCompositeOpcionalCom, compositeOpcionalCom);
    }
    
    /**
     * Busca todos os opcionais SEM
     */
    private void buscarOpcionaisSem() {
        // Same merge as buscarOpcionaisCom, applied to the general and product-specific SEM
        // opcionais.
        listOpcionaisSem = serviceAdicional.findAllOpcionaisSem();
        List<AdicionalProduto> list = serviceProduto.findAllOpcionaisSem(itemContaGourmet.getProduto());
        for (AdicionalProduto adc : list) {
            if(!listOpcionaisSem.contains(adc)) {
                listOpcionaisSem.add(adc);
            }
        }
        // SEM grids never show prices, and false marks picked entries as semValor.
        criarCompositeSem(listOpcionaisSem, false, scrolledCompositeOpcionalSem, compositeOpcionalSem);
        bindFiltroSem(filtroAdicional, txtSem2, listOpcionaisSem, false, scrolledCompositeOpcionalSem, compositeOpcionalSem);
    }

    
    /**
     * Cria o composite com os adicionais
     * @param adicionais
     * @param isAdicional
     * @param scrolledComposite
     * @param composite
     */
    public void criarCompositeCom(List<AdicionalProduto> adicionais, boolean isAdicional, ScrolledComposite scrolledComposite, Composite composite) {
        // Disposes the old tile grid, if any. The new grid is owned by
        // scrolledComposite through setContent.
        if(scrolledComposite.getContent() != null) {
            scrolledComposite.getContent().dispose();
        }
        // Builds the new grid inside the scrolled area; setContent below makes it the area's
        // content.
        composite = formToolkit.createComposite(scrolledComposite, SWT.NONE);
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 1, 1));
        composite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));
        formToolkit.adapt(composite);
        formToolkit.paintBordersFor(composite);
        // Four equal-width columns, so tiles wrap into rows; for example, 10 entries give rows of
        // 4, 4 and 2.
        composite.setLayout(new GridLayout(4, true));
        for (AdicionalProduto departamento : adicionais) {
            // Draws each tile as COM, with the price shown only when isAdicional is true.
            criarGrupoAdicional(departamento, isAdicional, true, isAdicional, composite);
        }
        scrolledComposite.setContent(composite);
        // The minimum size comes from the grid's preferred size, so scroll bars appear once the
        // tiles exceed the visible area.
        scrolledComposite.setMinSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
        // Scrolls 15 pixels per arrow step and per page step.
        scrolledComposite.getVerticalBar().setPageIncrement(15);
        scrolledComposite.getVerticalBar().setIncrement(15);
        scrolledCompositeAdicionalCom.layout(true, true);
    }

    
    /**
     * Cria o grupo de um adicional
     * @param adicional
     * @param mostrarValor
     * @param com
     * @param isAdicional
     * @param composite
     */
    public void criarGrupoAdicional(AdicionalProduto adicional, boolean mostrarValor, boolean com, boolean isAdicional, Composite composite) {
        // One bordered tile per entry, filling its grid cell with a 65-pixel preferred height.
        final Composite grpAdicional = new Composite(composite, SWT.BORDER);
        GridData gdGrpAdicional = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
        gdGrpAdicional.heightHint = 65;
        grpAdicional.setLayoutData(gdGrpAdicional);
        formToolkit.adapt(grpAdicional);
        formToolkit.paintBordersFor(grpAdicional);
        grpAdicional.setLayout(new GridLayout(1, false));
        grpAdicional.setBackground(SWTResourceManager.getColor(255, 255, 225));
        
        final Label lblAdicional = new Label(grpAdicional, SWT.NONE);
        lblAdicional.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        lblAdicional.setAlignment(SWT.CENTER);
        lblAdicional.setFont(SWTResourceManager.getFont("", 12, SWT.BOLD));
        formToolkit.adapt(lblAdicional, true, true);
        // Only a double-click picks the entry; mouse up and mouse down are ignored.
        lblAdicional.addMouseListener(new MouseListener() {
            public void mouseUp(MouseEvent e) { }
            @Override
            public void mouseDown(MouseEvent e) { }
            @Override
            public void mouseDoubleClick(MouseEvent e) {
                // Defers the add to a later pass of the UI event loop, so the question dialogs
                // addAdicional may open run outside this mouse event.
                Display.getDefault().asyncExec(() -> {
                    try {
                        // Hands addAdicional the result of clone() instead of the tile's own
                        // object, so the flags and quantity it sets land on that returned object.
                        addAdicional(adicional.clone(), com, isAdicional);
                    }
                    catch (CloneNotSupportedException ex) {
                        // On a failed clone nothing is added; the error is only logged.
                        log.error("Ocorreu um erro ao inserir um adicional/opcional " + ex.getMessage(), ex);
                    }
                });
            }
        });
        lblAdicional.setFont(SWTResourceManager.getFont("", 12, SWT.BOLD));
        formToolkit.adapt(lblAdicional, true, true);
        lblAdicional.setBackground(SWTResourceManager.getColor(255, 255, 225));
        // Tile text comes from getStringAdicional; mostrarValor decides whether a price line
        // follows the name.
        lblAdicional.setText(getStringAdicional(adicional, mostrarValor));
    }
    
    /**
     * Merges one picked entry into listAdicionais; adiciona is the COM (true) or SEM (false)
     * direction and isAdicional marks priced adicionais against opcionais. A new entry gets
     * quantity one and is appended. For an existing entry, the same direction asks before adding
     * one, while the opposite direction asks before subtracting one and drops the row at zero. For
     * example, COM quantity 2 picked again as SEM with yes gives quantity 1.
     */
    private void addAdicional(AdicionalProduto adicional, boolean adiciona, boolean isAdicional){
        // Opcionais, where isAdicional is false, are flagged semValor, which keeps them out of the
        // value total and shows them at zero in the table.
        adicional.setSemValor(!isAdicional);
        if (listAdicionais.contains(adicional)) {
            // Matching uses equals() through contains and indexOf; all later changes go to the
            // instance already in the list, not to the incoming clone.
            AdicionalProduto adic = listAdicionais.get(listAdicionais.indexOf(adicional));
            if(adic.getAdicionando().equals(adiciona)) {
                // The code treats a return value of YES_ID from openQuestionYesNo as the "yes" answer
                // in both branches.
                if(MessageHelper.openQuestionYesNo("O adicional " 
                            + adicional.getDescricao().toUpperCase() 
                            + " já foi inserido anteriormente!"
                            + "\nDeseja inseri-lo mesmo assim?") == IDialogConstants.YES_ID) {
                    // Each confirmed repeat raises the existing row's quantity by one, instead of
                    // adding a second row.
                    adic.setQuantidade(adic.getQuantidade().add(BigDecimal.ONE));
                } else {
                    return;
                }
            } else {
                if(MessageHelper.openQuestionYesNo("O adicional " + adicional.getDescricao().toUpperCase() 
                        + " já foi inserido!"
                        + "\nDeseja remove-lo?") == IDialogConstants.YES_ID) {
                    // A confirmed opposite-direction pick undoes one unit; at zero or below, the
                    // row is removed entirely.
                    adic.setQuantidade(adic.getQuantidade().subtract(BigDecimal.ONE));
                    if(adic.getQuantidade().compareTo(BigDecimal.ZERO) <= 0){
                        listAdicionais.remove(adic);
                    }
                }
            }
            // Recomputes the existing row's total after its quantity change.
            adic.atualizarValorTotal();
        } else {
            adicional.setAdicionando(adiciona);
            adicional.setQuantidade(BigDecimal.ONE);
            // New rows keep the direction of the sub-tab they were picked from, starting at
            // quantity one.
            listAdicionais.add(adicional);
        }
        // Also recomputes the incoming object's total; for a new entry, that object is the row
        // just appended.
        adicional.atualizarValorTotal();
        // Refreshes the table and both labels to reflect the change.
        atualizarValoresTotaisTabela();
    }
    
    
    /**
     * Atualiza os valores da tabela
     */
    private void atualizarValoresTotaisTabela() {
        // Setting the input again before refresh makes the table show whatever list listAdicionais
        // currently points to, including one set through setListAdicionais.
        tvAdicionais.setInput(listAdicionais);
        tvAdicionais.refresh();
        // Counts rows, not units; one row with quantity 3 shows 1.
        lblLbltotalitens.setText(String.valueOf(listAdicionais.size()));
        BigDecimal valor = BigDecimal.ZERO;
        // Sums valorTotal over rows that are not semValor. For example, a COM row totalling 4.00
        // plus an opcional at 2.50 gives 4.00.
        for (AdicionalProduto adic : listAdicionais) {
            if(!adic.isSemValor()) {
                valor = valor.add(adic.getValorTotal());
            } else {
                valor = valor.add(BigDecimal.ZERO);
            }
        }
        // Formats the sum with the default locale's currency format, the same format the table
        // columns use.
        lblLbltotaladicionais.setText(NumberFormat.getCurrencyInstance().format(valor));
    }
    
    /**
     * Builds the tile caption: names longer than 14 characters are cut to their first 14, and a
     * price line in parentheses follows only when showValor is set. For example, a 20-character
     * name with a price becomes its first 14 characters, a line break, and the formatted price.
     * Without a price, a leading line break is added instead.
     */
    private String getStringAdicional(AdicionalProduto adicional, boolean showValor) {
        if(adicional.getDescricao().length() > 14) {
            if(showValor) {
                // The real price is shown when there is no item or the entry is not semValor;
                // otherwise the caption shows zero.
                if(itemContaGourmet == null || !adicional.isSemValor()) {
                    return  adicional.getDescricao().substring(0, 14).concat("\n") + "(" 
               + NumberFormat.getCurrencyInstance().format(adicional.getValor())
               + ")";
                } else {
                    return  adicional.getDescricao().substring(0, 14).concat("\n") + "(" 
                   + NumberFormat.getCurrencyInstance().format(BigDecimal.ZERO)
                   + ")";
                }
            } else {
                // A leading line break takes the place of the missing price line, so the name sits
                // on the second line.
                return "\n" + adicional.getDescricao().substring(0, 14);
            }
        } else {
            if(showValor) {
                if(itemContaGourmet == null || !adicional.isSemValor()) {
                    return  adicional.getDescricao().concat("\n") + "(" 
                + NumberFormat.getCurrencyInstance().format(adicional.getValor())
                + ")";
                } else {
                    return  adicional.getDescricao().concat("\n") + "(" 
                 + NumberFormat.getCurrencyInstance().format(BigDecimal.ZERO)
                 + ")";
                }
            } else {
                return "\n" + adicional.getDescricao();
            }
        }
    }

    /**
     * Cria o composite com os adicionais
     * @param adicionais
     * @param isAdicional
     * @param scrolledComposite
     * @param composite
     */
    public void criarCompositeSem(List<AdicionalProduto> adicionais, boolean isAdicional, ScrolledComposite scrolledComposite, Composite composite) {
        // Disposes the previous grid before building the next one, so each filter change leaves
        // only one grid in the scrolled area.
        if(scrolledComposite.getContent() != null) {
            scrolledComposite.getContent().dispose();
        }
        // A plain Composite, adapted to the toolkit on the lines below, replaces the
        // toolkit-created grid used by criarCompositeCom.
        composite = new Composite(scrolledComposite, SWT.NONE);
        composite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        formToolkit.adapt(composite);
        formToolkit.paintBordersFor(composite);
        composite.setLayout(new GridLayout(4, true));
        for (AdicionalProduto departamento : adicionais) {
            // SEM tiles never show a price, and they add entries with the SEM direction.
            criarGrupoAdicional(departamento, false, false, isAdicional, composite);
        }
        scrolledComposite.setContent(composite);
        scrolledComposite.setMinSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
        scrolledComposite.getVerticalBar().setPageIncrement(15);
        scrolledComposite.getVerticalBar().setIncrement(15);
        // Lays out the new grid and then the scrolled area, so the freshly created tiles are sized
        // and placed.
        composite.layout(true, true);
        scrolledComposite.layout(true, true);
    }
    
    
    
    
    /**
     * Realiza o bind do filtro
     * @param filter
     * @param txtFiltro
     */
    private void bindFiltroCom(AdicionalProdutoFiltro filter, Text txtFiltro, List<AdicionalProduto> list, boolean isAdicional, ScrolledComposite scrolledComposite, Composite composite) {
        // A new binding context per call, so each filter box gets its own binding to the shared
        // filter bean.
        DataBindingContext ctx = new DataBindingContext() ;
        IObservableValue<Object> searchTextObservable = PojoProperties.value("searchText").observe(filter);
        // On each searchText change, keeps the entries whose description contains the text
        // ignoring case, whose codigo contains it, or whose valor contains it once dots become
        // commas. For example, a value printing as 2.50 becomes 2,50 and matches 2,5. Empty text
        // matches every entry.
        searchTextObservable.addValueChangeListener(event -> {
            List<AdicionalProduto> adicionais = Lists.newArrayList();
            for (AdicionalProduto adc : list) {
                if(adc.getDescricao().toUpperCase().contains(txtFiltro.getText().toUpperCase()) 
                        || adc.getCodigo().toString().contains(txtFiltro.getText())
                        || adc.getValor().toString().replace(".", ",").contains(txtFiltro.getText())) {
                    adicionais.add(adc);
                }
            }
            // Redraws the grid from the filtered copy; the source list itself is left unchanged.
            criarCompositeCom(adicionais, isAdicional, scrolledComposite, composite);
            txtCom.forceFocus();
        });
        // observeDelayed(500) forwards the text only after 500 ms without further edits, so fast
        // typing triggers one redraw instead of one per keystroke.
        ctx.bindValue(WidgetProperties.text(SWT.Modify).observeDelayed(500, txtFiltro),
                searchTextObservable, null, null);
    }
    
    /**
     * Realiza o bind do filtro
     * @param filter
     * @param txtFiltro
     */
    private void bindFiltroSem(AdicionalProdutoFiltro filter, Text txtFiltro, List<AdicionalProduto> list, boolean isAdicional, ScrolledComposite scrolledComposite, Composite composite) {
        DataBindingContext ctx = new DataBindingContext() ;
        IObservableValue<Object> searchTextObservable = PojoProperties.value("searchText").observe(filter);
        // Same matching rules as bindFiltroCom, but the result is redrawn through
        // criarCompositeSem.
        searchTextObservable.addValueChangeListener(event -> {
            List<AdicionalProduto> adicionais = Lists.newArrayList();
            for (AdicionalProduto adc : list) {
                if(adc.getDescricao().toUpperCase().contains(txtFiltro.getText().toUpperCase()) 
                        || adc.getCodigo().toString().contains(txtFiltro.getText())
                        || adc.getValor().toString().replace(".", ",").contains(txtFiltro.getText())) {
                    adicionais.add(adc);
                }
            }
            criarCompositeSem(adicionais, isAdicional, scrolledComposite, composite);
            txtSem.forceFocus();
        });
        // Same 500 ms delayed binding from the SEM filter box to searchText.
        ctx.bindValue(WidgetProperties.text(SWT.Modify).observeDelayed(500, txtFiltro),
                searchTextObservable, null, null);
    }

    @Override
    protected Point getInitialSize() {
        // Fixed starting size of 900 by 700 pixels, room for the four-column tile grid and the
        // selection table.
        return new Point(900, 700);
    }

    @Override
    public String getTitleDialog() {
        return "Busca de adicionais/opcionais";
    }

    @Override
    public String getMessageDialog() {
        // No message and, below, no image are supplied to the parent dialog.
        return null;
    }

    @Override
    public Image getImageDialog() {
        return null;
    }

    /**
     * Returns the same list the dialog edits, so callers see every add, merge and removal made in
     * the dialog.
     */
    public List<AdicionalProduto> getListAdicionais() {
        return listAdicionais;
    }

    public void setListAdicionais(List<AdicionalProduto> listAdicionais) {
        // Replaces the list that addAdicional and the Remover action work on; the table first
        // shows it on the next atualizarValoresTotaisTabela call.
        this.listAdicionais = listAdicionais;
    }
}
