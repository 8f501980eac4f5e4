/*
 * Shows a dialog in which the user picks which product items and which service items of an
 * Orcamento to bill, with one checkbox table for each kind. Each table has its own count and money
 * total of checked rows. A check-state listener updates these by one row per click, and the
 * matching select-all routine rebuilds them from scratch; atualizarTotais then writes all four
 * figures to their labels. createDialogArea must create every label before its closing select-all
 * calls, because those calls write to all four labels. On OK the checked rows of both tables are
 * collected, at least one row is required, and every product row must pass a stock check before
 * the dialog closes.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ValidatorHelper;
import br.com.velvonor.ecf.aplicacao.interfaces.IItemVenda;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.OrcamentoViewModel;
import br.com.velvonor.ecf.dominio.modelo.orcamento.ItemOrcamento;
import br.com.velvonor.ecf.dominio.modelo.orcamento.Orcamento;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;
import org.eclipse.wb.swt.TableViewerColumnSorter;

/**
 * Dialog that lists the products and the services of one Orcamento in two checkbox tables. It
 * keeps a running count and money total for each table while the user checks rows. When OK
 * succeeds, callers read the chosen rows through getItensSelecionadosOrcamento and the money
 * totals through getValorTotal or the per-kind getters.
 */
public class FaturarItensOrcamentoDialog extends VelvonorDialog {
    /**
     * Toolkit bound to the default display; every section, composite and label below is created or
     * adapted through it so they share the forms look.
     */
    private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
    private Orcamento orcamento;
    /**
     * Holds the same Orcamento as the field above; the two "TOTAL ITENS" labels read the full
     * product and service values through it.
     */
    private OrcamentoViewModel viewModelOrcamento = new OrcamentoViewModel();
    /**
     * Product rows exactly as returned by getProdutosOrcamento; they are the input of tvProdutos
     * and are also walked by selecionarTodos to rebuild the product totals.
     */
    private List<ItemOrcamento> itensOrcamento;
    /**
     * Stays null until buscaItensSelecionados runs from okPressed; after that it holds the checked
     * product rows, followed by the checked service rows.
     */
    private List<ItemOrcamento> itensSelecionadosOrcamento;
    /**
     * Service rows from getServicosOrcamento; they are the input of tvServicos and are walked by
     * selecionarTodosServicos.
     */
    private List<ItemOrcamento> itensOrcamentoServico;
    private boolean finalizarVenda = false;
    /**
     * Number of checked product rows. The check listener raises or lowers it by one per click, and
     * selecionarTodos resets it to zero and recounts.
     */
    private int qtdeSelecionada = 0;
    /**
     * Service counterpart of qtdeSelecionada, kept by the service table's listener and by
     * selecionarTodosServicos.
     */
    private int qtdeSelecionadaServico = 0;
    /**
     * Money sum of the checked product rows. Starting from zero, each check adds the row's unit
     * price times quantity minus discount, and each uncheck subtracts the same amount.
     */
    private BigDecimal valorTotalSelecionado = BigDecimal.ZERO;
    /**
     * Service counterpart of valorTotalSelecionado; getValorTotal adds the two together.
     */
    private BigDecimal valorTotalSelecionadoServico = BigDecimal.ZERO;
    private CheckboxTableViewer tvProdutos;
    private CheckboxTableViewer tvServicos;

    // Campos de controle
    private Label lblTotalQuantidade;
    /**
     * Only atualizarTotais writes these four labels after they are built, so each of them must
     * exist before the first call to that method.
     */
    private Label lblValorSelecionado;
    private Label lblTotalQuantidadeServico;
    private Label lblValorSelecionadoServico;

    /**
     * Select-all checkboxes for the two tables; toggling one re-runs the matching select-all
     * routine, which replaces every row's check state and rebuilds that table's totals.
     */
    private Button btnSelecionarTodos;
    private Button btnSelecionarTodosServicos;

    /**
     * Takes the product and service lists from the given Orcamento once and stores them; both
     * tables and the select-all loops work on these stored lists.
     */
    public FaturarItensOrcamentoDialog(Orcamento modelo) {
        this.orcamento = modelo;

        itensOrcamento = orcamento.getProdutosOrcamento();
        itensOrcamentoServico = orcamento.getServicosOrcamento();

        viewModelOrcamento.setOrcamento(orcamento);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);

        // A single-column grid stacks the product section above the service section.
        area.setLayout(new GridLayout(1, false));

        Section sctnProdutos = formToolkit.createSection(area, Section.TITLE_BAR);
        sctnProdutos.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
        formToolkit.paintBordersFor(sctnProdutos);
        sctnProdutos.setText("Produtos");

        Composite compositeProdutos = new Composite(sctnProdutos, SWT.NONE);
        formToolkit.adapt(compositeProdutos);
        formToolkit.paintBordersFor(compositeProdutos);
        sctnProdutos.setClient(compositeProdutos);
        compositeProdutos.setLayout(new GridLayout(1, false));

        // Select-all for products; its listener re-checks or clears every product row according to
        // the box's new state.
        btnSelecionarTodos = new Button(compositeProdutos, SWT.CHECK);
        btnSelecionarTodos.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                selecionarTodos();
            }
        });
        btnSelecionarTodos.setText("Selecionar Todos");
        // Starts selected, so the selecionarTodos call at the end of createDialogArea checks every
        // product row and the dialog opens with all products chosen.
        btnSelecionarTodos.setSelection(true);

        // Checkbox table for product rows; SWT.CHECK puts a checkbox in the first cell of each
        // row, and that checkbox is what the listener below tracks.
        tvProdutos = CheckboxTableViewer.newCheckList(compositeProdutos, SWT.FULL_SELECTION | SWT.BORDER | SWT.CHECK);
        tvProdutos.addCheckStateListener(new ICheckStateListener() {
            @Override
            public void checkStateChanged(CheckStateChangedEvent event) {
                // Elements come from itensOrcamento, so each one is an ItemOrcamento and can be
                // cast to IItemVenda.
                IItemVenda itemSelecionado = (IItemVenda) event.getElement();

                // A check adds the row's net value: for example, unit price 10.00, quantity 3 and
                // discount 2.00 add 10.00 × 3 − 2.00 = 28.00. Unchecking the same row subtracts
                // the same 28.00, so the total returns to its earlier value.
                if (event.getChecked()) {
                    qtdeSelecionada++;
                    valorTotalSelecionado = valorTotalSelecionado
                            .add(itemSelecionado.getValorUnitario()
                                    .multiply(itemSelecionado.getQuantidade())
                                    .subtract(itemSelecionado.getValorDesconto()));
                } else {
                    qtdeSelecionada--;
                    valorTotalSelecionado = valorTotalSelecionado
                            .subtract(itemSelecionado.getValorUnitario()
                                    .multiply(itemSelecionado.getQuantidade())
                                    .subtract(itemSelecionado.getValorDesconto()));
                }

                // Refreshes the labels of both sections, not only the product ones; the service
                // figures are simply rewritten unchanged.
                atualizarTotais();
            }
        });
        // ArrayContentProvider accepts the List given to setInput and shows one row per element.
        tvProdutos.setContentProvider(ArrayContentProvider.getInstance());

        Table tableItens = tvProdutos.getTable();
        GridData gdTableItens = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
        // Fixes the table's preferred height at 104 pixels, so long lists scroll inside the table
        // instead of growing the dialog.
        gdTableItens.heightHint = 104;
        tableItens.setLayoutData(gdTableItens);

        tableItens.setTouchEnabled(true);
        tableItens.setLinesVisible(true);
        tableItens.setHeaderVisible(true);

        //Status(Checkbox)
        TableViewerColumn tvcCheck = new TableViewerColumn(tvProdutos, SWT.NONE);
        // The first column has blank text and an icon header; it exists only to hold the row
        // checkbox.
        tvcCheck.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return "";
            }
        });
        TableColumn tblclmnCheck = tvcCheck.getColumn();
        tblclmnCheck.setWidth(28);
        tblclmnCheck.setImage(ImageEnum.ICONE_NOTIFICACAO.getImage());
        //Codigo
        TableViewerColumn tvcCodigo = new TableViewerColumn(tvProdutos, SWT.NONE);
        // Header-click sorting on this column compares the value getValue returns. Rows with a
        // product use the EAN or internal code, and any other row is treated as a service and uses
        // its service code.
        new TableViewerColumnSorter( tvcCodigo) {
            @Override
            protected Object getValue(Object o) {
                IItemVenda itemOrdemServico = (IItemVenda) o;
                if (itemOrdemServico.getProduto() != null) {
                    return itemOrdemServico.getProduto().getEanOrCodigoInterno();
                } else {
                    return itemOrdemServico.getServico().getCodigoServico();
                }
            }
        };
        // Shows the product's EAN or internal code. A row without a product is read as a service,
        // and its code is turned into text with toString.
        tvcCodigo.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                IItemVenda itemOrdemServico = (IItemVenda) element;
                if (itemOrdemServico.getProduto() != null) {
                    return itemOrdemServico.getProduto().getEanOrCodigoInterno();
                } else {
                    return itemOrdemServico.getServico().getCodigoServico().toString();
                }
            }
        });
        TableColumn tblclmnCodigo = tvcCodigo.getColumn();
        tblclmnCodigo.setMoveable(true);
        tblclmnCodigo.setWidth(60);
        tblclmnCodigo.setText("Código");
        //Descricao
        TableViewerColumn tvcDescricao = new TableViewerColumn(tvProdutos, SWT.NONE);
        new TableViewerColumnSorter( tvcDescricao) {
            @Override
            protected Object getValue(Object o) {
                // Casts to ItemOrcamento rather than IItemVenda, because the product and service
                // description getters are read from that class.
                return ((ItemOrcamento)o).getProduto() != null ? ((ItemOrcamento)o).getDescricaoProduto() : ((ItemOrcamento)o).getDescricaoServico();
            }
        };
        tvcDescricao.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return ((ItemOrcamento)element).getProduto() != null ? ((ItemOrcamento)element).getDescricaoProduto() : ((ItemOrcamento)element).getDescricaoServico();
            }
        });
        TableColumn tableColumnDescricao = tvcDescricao.getColumn();
        tableColumnDescricao.setMoveable(true);
        tableColumnDescricao.setWidth(260);
        tableColumnDescricao.setText("Descrição");
        //Quantidade
        TableViewerColumn tvcQuantidade = new TableViewerColumn(tvProdutos, SWT.NONE);
        // Quantity is displayed but has no sorter; a null quantity shows as an empty cell instead
        // of the text "null".
        tvcQuantidade.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return ((IItemVenda) element).getQuantidade() != null ? ((IItemVenda) element).getQuantidade().toString() : "";
            }
        });
        TableColumn tableColumnQuantidade = tvcQuantidade.getColumn();
        tableColumnQuantidade.setMoveable(true);
        tableColumnQuantidade.setWidth(55);
        tableColumnQuantidade.setText("Qtde");
        // Valor Unitario
        TableViewerColumn tvcVlrUnitario = new TableViewerColumn(tvProdutos, SWT.NONE);
        new TableViewerColumnSorter( tvcVlrUnitario) {
            @Override
            protected Object getValue(Object o) {
                return ((IItemVenda) o).getValorUnitario();
            }
        };
        tvcVlrUnitario.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                // Currency text follows the JVM's default locale, as do all the other currency
                // labels in this dialog.
                return (NumberFormat.getCurrencyInstance()).format(((IItemVenda) element).getValorUnitario());
            }
        });
        TableColumn tableColumnVlrUnitario = tvcVlrUnitario.getColumn();
        tableColumnVlrUnitario.setMoveable(true);
        tableColumnVlrUnitario.setWidth(100);
        tableColumnVlrUnitario.setText("Valor Unitário");
        //Desconto
        TableViewerColumn tvcDesconto = new TableViewerColumn(tvProdutos, SWT.NONE);
        new TableViewerColumnSorter( tvcDesconto) {
            @Override
            protected Object getValue(Object o) {
                return ((IItemVenda) o).getValorDesconto();
            }
        };
        tvcDesconto.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                IItemVenda item = (IItemVenda) element;
                // DecimalFormat.getCurrencyInstance is the static method inherited from
                // NumberFormat, so it yields the same currency formatter as the other columns.
                return (DecimalFormat.getCurrencyInstance()).format(item.getValorDesconto());
            }
        });
        TableColumn tableColumnDesconto = tvcDesconto.getColumn();
        tableColumnDesconto.setMoveable(true);
        tableColumnDesconto.setWidth(70);
        tableColumnDesconto.setText("Desconto");
        //Valor total
        TableViewerColumn tvcVlrTotal = new TableViewerColumn(tvProdutos, SWT.NONE);
        new TableViewerColumnSorter( tvcVlrTotal) {
            @Override
            protected Object getValue(Object o) {
                return ((IItemVenda) o).getValorUnitario();
            }
        };
        tvcVlrTotal.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                IItemVenda itemSelecionado = (IItemVenda) element;
                // Shows unit price × quantity − discount for the row, the same amount the check
                // listener adds; for example, 5.00 × 4 − 1.00 shows as 19.00. A null unit price
                // gives an empty cell.
                return itemSelecionado.getValorUnitario() != null
                        ? (DecimalFormat.getCurrencyInstance()).format(itemSelecionado.getValorUnitario()
                                .multiply(itemSelecionado.getQuantidade())
                                .subtract(itemSelecionado.getValorDesconto()))
                        : "";
            }
        });
        TableColumn tableColumnVlrTotal = tvcVlrTotal.getColumn();
        tableColumnVlrTotal.setMoveable(true);
        tableColumnVlrTotal.setWidth(100);
        tableColumnVlrTotal.setText("Valor Total");

        // The four-column grid holds the three total sections, and the blank label created further
        // down fills the fourth cell.
        Composite compositeTotalizadores = new Composite(compositeProdutos, SWT.NONE);
        compositeTotalizadores.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        compositeTotalizadores.setLayout(new GridLayout(4, false));
        formToolkit.adapt(compositeTotalizadores);
        formToolkit.paintBordersFor(compositeTotalizadores);

        Section sctnTotalConta = formToolkit.createSection(compositeTotalizadores, Section.TITLE_BAR);
        sctnTotalConta.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        sctnTotalConta.setFont(SWTResourceManager.getFont("Ubuntu", 10, SWT.BOLD));
        formToolkit.paintBordersFor(sctnTotalConta);
        sctnTotalConta.setText("TOTAL ITENS");

        Composite compositeTotalizador = formToolkit.createComposite(sctnTotalConta, SWT.NONE);
        formToolkit.paintBordersFor(compositeTotalizador);
        sctnTotalConta.setClient(compositeTotalizador);
        compositeTotalizador.setLayout(new GridLayout(1, false));

        Label lblValorTotalConta = new Label(compositeTotalizador, SWT.NONE);
        lblValorTotalConta.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        lblValorTotalConta.setFont(SWTResourceManager.getFont("Tahoma", 12, SWT.BOLD));
        // Fixed text: the full product value of the Orcamento, which does not change with the
        // check boxes.
        lblValorTotalConta.setText((NumberFormat.getCurrencyInstance()).format(viewModelOrcamento.getOrcamento().getValorProdutos()));
        formToolkit.adapt(lblValorTotalConta, true, true);

        Section sctnQuantidadeTotal = formToolkit.createSection(compositeTotalizadores, Section.TITLE_BAR);
        sctnQuantidadeTotal.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        sctnQuantidadeTotal.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN));
        sctnQuantidadeTotal.setFont(SWTResourceManager.getFont("Ubuntu", 10, SWT.BOLD));
        formToolkit.paintBordersFor(sctnQuantidadeTotal);
        sctnQuantidadeTotal.setText("TOTAL DE ITENS");

        Composite compositeQuantidadeTotal = formToolkit.createComposite(sctnQuantidadeTotal, SWT.NONE);
        formToolkit.paintBordersFor(compositeQuantidadeTotal);
        sctnQuantidadeTotal.setClient(compositeQuantidadeTotal);
        compositeQuantidadeTotal.setLayout(new GridLayout(1, false));

        lblTotalQuantidade = new Label(compositeQuantidadeTotal, SWT.NONE);
        lblTotalQuantidade.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        lblTotalQuantidade.setFont(SWTResourceManager.getFont("Tahoma", 12, SWT.BOLD));
        formToolkit.adapt(lblTotalQuantidade, true, true);
        // Placeholder; atualizarTotais overwrites it when the select-all routine runs at the end
        // of createDialogArea.
        lblTotalQuantidade.setText("0");

        Section sctnTotalSelecionado = formToolkit.createSection(compositeTotalizadores, Section.TITLE_BAR);
        sctnTotalSelecionado.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        sctnTotalSelecionado.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_RED));
        sctnTotalSelecionado.setFont(SWTResourceManager.getFont("Ubuntu", 10, SWT.BOLD));
        formToolkit.paintBordersFor(sctnTotalSelecionado);
        sctnTotalSelecionado.setText("TOTAL SELECIONADO");

        Composite compositeTotalSelecionado = formToolkit.createComposite(sctnTotalSelecionado, SWT.NONE);
        formToolkit.paintBordersFor(compositeTotalSelecionado);
        sctnTotalSelecionado.setClient(compositeTotalSelecionado);
        // Two columns: the selected-value label and a blank filler label.
        compositeTotalSelecionado.setLayout(new GridLayout(2, false));

        lblValorSelecionado = new Label(compositeTotalSelecionado, SWT.NONE);
        lblValorSelecionado.setFont(SWTResourceManager.getFont("Tahoma", 12, SWT.BOLD));
        lblValorSelecionado.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        // Placeholder text that atualizarTotais replaces with the locale's currency format of the
        // real total.
        lblValorSelecionado.setText("R$ 0,00");
        formToolkit.adapt(lblValorSelecionado, true, true);

        new Label(compositeTotalSelecionado, SWT.NONE);

        // Filler for the fourth cell of the totals grid.
        new Label(compositeTotalizadores, SWT.NONE);

        // The service section repeats the product section's layout, but it is bound to
        // itensOrcamentoServico and to the service counters and labels.
        Section sctnServicos = formToolkit.createSection(area, Section.TITLE_BAR);
        sctnServicos.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
        formToolkit.paintBordersFor(sctnServicos);
        sctnServicos.setText("Serviços");

        Composite compositeServicos = new Composite(sctnServicos, SWT.NONE);
        formToolkit.adapt(compositeServicos);
        formToolkit.paintBordersFor(compositeServicos);
        sctnServicos.setClient(compositeServicos);
        compositeServicos.setLayout(new GridLayout(1, false));

        // Select-all for services; toggling it rebuilds only the service check states and totals.
        btnSelecionarTodosServicos = new Button(compositeServicos, SWT.CHECK);
        btnSelecionarTodosServicos.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                selecionarTodosServicos();
            }
        });
        btnSelecionarTodosServicos.setText("Selecionar Todos");
        // Starts selected, so the dialog opens with every service row checked.
        btnSelecionarTodosServicos.setSelection(true);

        // Checkbox table for service rows; its listener changes only the service counters.
        tvServicos = CheckboxTableViewer.newCheckList(compositeServicos, SWT.FULL_SELECTION | SWT.BORDER | SWT.CHECK);
        tvServicos.addCheckStateListener(new ICheckStateListener() {
            @Override
            public void checkStateChanged(CheckStateChangedEvent event) {
                IItemVenda itemSelecionado = (IItemVenda) event.getElement();

                if (event.getChecked()) {
                    // Same arithmetic as the product listener, applied to qtdeSelecionadaServico
                    // and valorTotalSelecionadoServico.
                    qtdeSelecionadaServico ++;
                    valorTotalSelecionadoServico = valorTotalSelecionadoServico
                            .add(itemSelecionado.getValorUnitario()
                                    .multiply(itemSelecionado.getQuantidade())
                                    .subtract(itemSelecionado.getValorDesconto()));
                } else {
                    qtdeSelecionadaServico --;
                    valorTotalSelecionadoServico = valorTotalSelecionadoServico
                            .subtract(itemSelecionado.getValorUnitario()
                                    .multiply(itemSelecionado.getQuantidade())
                                    .subtract(itemSelecionado.getValorDesconto()));
                }

                // Also rewrites the product labels, with their values unchanged.
                atualizarTotais();
            }
        });
        tvServicos.setContentProvider(ArrayContentProvider.getInstance());

        Table tableItensServico = tvServicos.getTable();
        GridData gdTableItensServico = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
        gdTableItensServico.heightHint = 104;
        tableItensServico.setLayoutData(gdTableItensServico);

        tableItensServico.setTouchEnabled(true);
        tableItensServico.setLinesVisible(true);
        tableItensServico.setHeaderVisible(true);

        //Status(Checkbox)
        TableViewerColumn tvcCheckServico = new TableViewerColumn(tvServicos, SWT.NONE);
        tvcCheckServico.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return "";
            }
        });
        TableColumn tblclmnCheckServico = tvcCheckServico.getColumn();
        tblclmnCheckServico.setWidth(28);
        // The header icon is loaded from a plugin image path, while the product table uses an
        // ImageEnum icon.
        tblclmnCheckServico.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/funcoes/aboutFlag16.png"));
        //Codigo
        TableViewerColumn tvcCodigoServico = new TableViewerColumn(tvServicos, SWT.NONE);
        // The sorting key rules match the product table's code column: the product code when a
        // product is present, otherwise the service code.
        new TableViewerColumnSorter( tvcCodigoServico) {
            @Override
            protected Object getValue(Object o) {
                IItemVenda itemOrdemServico = (IItemVenda) o;
                if (itemOrdemServico.getProduto() != null) {
                    return itemOrdemServico.getProduto().getEanOrCodigoInterno();
                } else {
                    return itemOrdemServico.getServico().getCodigoServico();
                }
            }
        };
        tvcCodigoServico.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                IItemVenda itemOrdemServico = (IItemVenda) element;
                if (itemOrdemServico.getProduto() != null) {
                    return itemOrdemServico.getProduto().getEanOrCodigoInterno();
                } else {
                    return itemOrdemServico.getServico().getCodigoServico().toString();
                }
            }
        });
        TableColumn tblclmnCodigoServico = tvcCodigoServico.getColumn();
        tblclmnCodigoServico.setMoveable(true);
        tblclmnCodigoServico.setWidth(60);
        tblclmnCodigoServico.setText("Código");
        //Descricao
        TableViewerColumn tvcDescricaoServico = new TableViewerColumn(tvServicos, SWT.NONE);
        new TableViewerColumnSorter( tvcDescricaoServico) {
            @Override
            protected Object getValue(Object o) {
                return ((ItemOrcamento)o).getProduto() != null ? ((ItemOrcamento)o).getDescricaoProduto() : ((ItemOrcamento)o).getDescricaoServico();
            }
        };
        tvcDescricaoServico.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                // The description comes from the product when one is set, otherwise from the
                // service.
                return ((ItemOrcamento)element).getProduto() != null ? ((ItemOrcamento)element).getDescricaoProduto() : ((ItemOrcamento)element).getDescricaoServico();
            }
        });
        TableColumn tableColumnDescricaoServico = tvcDescricaoServico.getColumn();
        tableColumnDescricaoServico.setMoveable(true);
        tableColumnDescricaoServico.setWidth(260);
        tableColumnDescricaoServico.setText("Descrição");
        //Quantidade
        TableViewerColumn tvcQuantidadeServico = new TableViewerColumn(tvServicos, SWT.NONE);
        tvcQuantidadeServico.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                // A null quantity gives an empty cell.
                return ((IItemVenda) element).getQuantidade() != null ? ((IItemVenda) element).getQuantidade().toString() : "";
            }
        });
        TableColumn tableColumnQuantidadeServico = tvcQuantidadeServico.getColumn();
        tableColumnQuantidadeServico.setMoveable(true);
        tableColumnQuantidadeServico.setWidth(55);
        tableColumnQuantidadeServico.setText("Qtde");
        // Valor Unitario
        TableViewerColumn tvcVlrUnitarioServico = new TableViewerColumn(tvServicos, SWT.NONE);
        new TableViewerColumnSorter( tvcVlrUnitarioServico) {
            @Override
            protected Object getValue(Object o) {
                return ((IItemVenda) o).getValorUnitario();
            }
        };
        tvcVlrUnitarioServico.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return (NumberFormat.getCurrencyInstance()).format(((IItemVenda) element).getValorUnitario());
            }
        });
        TableColumn tableColumnVlrUnitarioServico = tvcVlrUnitarioServico.getColumn();
        tableColumnVlrUnitarioServico.setMoveable(true);
        tableColumnVlrUnitarioServico.setWidth(100);
        tableColumnVlrUnitarioServico.setText("Valor Unitário");
        //Desconto
        TableViewerColumn tvcDescontoServico = new TableViewerColumn(tvServicos, SWT.NONE);
        new TableViewerColumnSorter( tvcDescontoServico) {
            @Override
            protected Object getValue(Object o) {
                return ((IItemVenda) o).getValorDesconto();
            }
        };
        tvcDescontoServico.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                IItemVenda item = (IItemVenda) element;
                return (DecimalFormat.getCurrencyInstance()).format(item.getValorDesconto());
            }
        });
        TableColumn tableColumnDescontoServico = tvcDescontoServico.getColumn();
        tableColumnDescontoServico.setMoveable(true);
        tableColumnDescontoServico.setWidth(70);
        tableColumnDescontoServico.setText("Desconto");
        //Valor total
        TableViewerColumn tvcVlrTotalServico = new TableViewerColumn(tvServicos, SWT.NONE);
        new TableViewerColumnSorter( tvcVlrTotalServico) {
            @Override
            protected Object getValue(Object o) {
                return ((IItemVenda) o).getValorUnitario();
            }
        };
        tvcVlrTotalServico.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                IItemVenda itemSelecionado = (IItemVenda) element;
                // Net row value as in the product table; for example, 50.00 × 1 − 0.00 gives
                // 50.00.
                return itemSelecionado.getValorUnitario() != null
                        ? (DecimalFormat.getCurrencyInstance()).format(itemSelecionado.getValorUnitario()
                                .multiply(itemSelecionado.getQuantidade())
                                .subtract(itemSelecionado.getValorDesconto()))
                        : "";
            }
        });
        TableColumn tableColumnVlrTotalServico = tvcVlrTotalServico.getColumn();
        tableColumnVlrTotalServico.setMoveable(true);
        tableColumnVlrTotalServico.setWidth(100);
        tableColumnVlrTotalServico.setText("Valor Total");


        Composite compositeTotalizadoresServico = new Composite(compositeServicos, SWT.NONE);
        compositeTotalizadoresServico.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        // Four cells: three total sections plus the filler label that follows them.
        compositeTotalizadoresServico.setLayout(new GridLayout(4, false));
        formToolkit.adapt(compositeTotalizadoresServico);
        formToolkit.paintBordersFor(compositeTotalizadoresServico);

        Section sctnTotalContaServico = formToolkit.createSection(compositeTotalizadoresServico, Section.TITLE_BAR);
        sctnTotalContaServico.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        sctnTotalContaServico.setFont(SWTResourceManager.getFont("Ubuntu", 10, SWT.BOLD));
        formToolkit.paintBordersFor(sctnTotalContaServico);
        sctnTotalContaServico.setText("TOTAL ITENS");

        Composite compositeTotalizadorServico = formToolkit.createComposite(sctnTotalContaServico, SWT.NONE);
        formToolkit.paintBordersFor(compositeTotalizadorServico);
        sctnTotalContaServico.setClient(compositeTotalizadorServico);
        compositeTotalizadorServico.setLayout(new GridLayout(1, false));

        Label lblValorTotalContaServico = new Label(compositeTotalizadorServico, SWT.NONE);
        lblValorTotalContaServico.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        lblValorTotalContaServico.setFont(SWTResourceManager.getFont("Tahoma", 12, SWT.BOLD));
        // Fixed text: the full service value of the Orcamento.
        lblValorTotalContaServico.setText((NumberFormat.getCurrencyInstance()).format(viewModelOrcamento.getOrcamento().getValorServico()));
        formToolkit.adapt(lblValorTotalContaServico, true, true);

        Section sctnQuantidadeTotalServico = formToolkit.createSection(compositeTotalizadoresServico, Section.TITLE_BAR);
        sctnQuantidadeTotalServico.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        sctnQuantidadeTotalServico.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN));
        sctnQuantidadeTotalServico.setFont(SWTResourceManager.getFont("Ubuntu", 10, SWT.BOLD));
        formToolkit.paintBordersFor(sctnQuantidadeTotalServico);
        sctnQuantidadeTotalServico.setText("TOTAL DE ITENS");

        Composite compositeQuantidadeTotalServico = formToolkit.createComposite(sctnQuantidadeTotalServico, SWT.NONE);
        formToolkit.paintBordersFor(compositeQuantidadeTotalServico);
        sctnQuantidadeTotalServico.setClient(compositeQuantidadeTotalServico);
        compositeQuantidadeTotalServico.setLayout(new GridLayout(1, false));

        lblTotalQuantidadeServico = new Label(compositeQuantidadeTotalServico, SWT.NONE);
        lblTotalQuantidadeServico.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        lblTotalQuantidadeServico.setFont(SWTResourceManager.getFont("Tahoma", 12, SWT.BOLD));
        formToolkit.adapt(lblTotalQuantidadeServico, true, true);
        // Placeholder, replaced by the count when selecionarTodosServicos runs below.
        lblTotalQuantidadeServico.setText("0");

        Section sctnTotalSelecionadoServico = formToolkit.createSection(compositeTotalizadoresServico, Section.TITLE_BAR);
        sctnTotalSelecionadoServico.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        sctnTotalSelecionadoServico.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_RED));
        sctnTotalSelecionadoServico.setFont(SWTResourceManager.getFont("Ubuntu", 10, SWT.BOLD));
        formToolkit.paintBordersFor(sctnTotalSelecionadoServico);
        sctnTotalSelecionadoServico.setText("TOTAL SELECIONADO");

        Composite compositeTotalSelecionadoServico = formToolkit.createComposite(sctnTotalSelecionadoServico, SWT.NONE);
        formToolkit.paintBordersFor(compositeTotalSelecionadoServico);
        sctnTotalSelecionadoServico.setClient(compositeTotalSelecionadoServico);
        compositeTotalSelecionadoServico.setLayout(new GridLayout(2, false));

        lblValorSelecionadoServico = new Label(compositeTotalSelecionadoServico, SWT.NONE);
        lblValorSelecionadoServico.setFont(SWTResourceManager.getFont("Tahoma", 12, SWT.BOLD));
        lblValorSelecionadoServico.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        lblValorSelecionadoServico.setText("R$ 0,00");
        formToolkit.adapt(lblValorSelecionadoServico, true, true);

        new Label(compositeTotalSelecionadoServico, SWT.NONE);

        new Label(compositeTotalizadoresServico, SWT.NONE);

        //set values
        tvProdutos.setInput(itensOrcamento);
        // Both inputs must be set before the select-all calls below, because setAllChecked only
        // checks rows the table already has.
        tvServicos.setInput(itensOrcamentoServico);

        // These calls run last because atualizarTotais writes to all four labels. With both boxes
        // selected at start, every row is checked and the totals show every item.
        selecionarTodos();
        selecionarTodosServicos();

        return area;
    }

    /**
     * Rebuilds the product totals from zero instead of adjusting them. A programmatic
     * setAllChecked does not notify the viewer's check-state listeners, so the per-click updates
     * never happen here.
     */
    private void selecionarTodos() {
        qtdeSelecionada = 0;
        valorTotalSelecionado = BigDecimal.ZERO;

        // Box selected: check every row and add each item's getValorTotalItemCalculado, so three
        // items give a count of 3 and their summed value. Box cleared: the count and sum stay at
        // zero.
        if (btnSelecionarTodos.getSelection()) {
            tvProdutos.setAllChecked(true);
            for (ItemOrcamento item : itensOrcamento) {
                qtdeSelecionada ++;
                // This adds getValorTotalItemCalculado, whereas the per-click listener adds unit
                // price × quantity − discount.
                valorTotalSelecionado = valorTotalSelecionado.add(item.getValorTotalItemCalculado());
            }
        } else {
            // Every product row is unchecked, so the totals left at zero by the reset above are
            // correct.
            tvProdutos.setAllChecked(false);
        }
        atualizarTotais();
    }

    /**
     * Service counterpart of selecionarTodos: it resets the service totals, applies the select-all
     * state to every row, and recounts from itensOrcamentoServico.
     */
    private void selecionarTodosServicos() {
        qtdeSelecionadaServico = 0;
        valorTotalSelecionadoServico = BigDecimal.ZERO;

        if (btnSelecionarTodosServicos.getSelection()) {
            tvServicos.setAllChecked(true);
            for (ItemOrcamento item : itensOrcamentoServico) {
                qtdeSelecionadaServico ++;
                valorTotalSelecionadoServico = valorTotalSelecionadoServico.add(item.getValorTotalItemCalculado());
            }
        } else {
            tvServicos.setAllChecked(false);
        }
        atualizarTotais();
    }

    /**
     * Writes all four counters to their labels, so the product and service figures are refreshed
     * together. Counts use the locale's plain number format and totals use its currency format.
     */
    private void atualizarTotais() {
        lblTotalQuantidade.setText(NumberFormat.getInstance().format(qtdeSelecionada));
        lblValorSelecionado.setText((NumberFormat.getCurrencyInstance()).format(valorTotalSelecionado));

        lblTotalQuantidadeServico.setText(NumberFormat.getInstance().format(qtdeSelecionadaServico));
        lblValorSelecionadoServico.setText((NumberFormat.getCurrencyInstance()).format(valorTotalSelecionadoServico));
    }
    /**
     * Replaces itensSelecionadosOrcamento with a new list built from what the viewers report as
     * checked: product rows first, then service rows. It does not use the running counters.
     */
    protected void buscaItensSelecionados() {
        itensSelecionadosOrcamento = Lists.newArrayList();
        for (Object o : tvProdutos.getCheckedElements()) {
            itensSelecionadosOrcamento.add((ItemOrcamento) o);
        }
        for (Object o : tvServicos.getCheckedElements()) {
            itensSelecionadosOrcamento.add((ItemOrcamento) o);
        }
    }

    @Override
    protected void okPressed() {
        buscaItensSelecionados();

        // An empty selection in both tables shows the error text and keeps the dialog open;
        // super.okPressed is never reached.
        if (itensSelecionadosOrcamento == null || itensSelecionadosOrcamento.isEmpty()) {
            setErrorMessage("Deve ser selecionado pelo menos um item");
            return;
        }

        // The stock check applies only to rows that isProduto marks as products. The first product
        // that fails stops the loop, and the dialog stays open.
        for (ItemOrcamento item : itensSelecionadosOrcamento) {
            if (item.isProduto()) {
                if (!ValidatorHelper.validarEstoqueProduto(item.getProduto(), item.getQuantidade())) {
                    return;
                }
            }
        }

        // Every check passed, so the base OK handling runs and itensSelecionadosOrcamento stays
        // available to the caller.
        super.okPressed();
    }

    @Override
    protected void cancelPressed() {
        // Calls EntityManagerHelper.revertChanges before the base cancel handling closes the
        // dialog.
        EntityManagerHelper.revertChanges();
        super.cancelPressed();
    }

    @Override
    protected Point getInitialSize() {
        // Fixed starting size of 733 by 700 pixels, tall enough for both sections with their
        // 104-pixel tables.
        return new Point(733, 700);
    }

    @Override
    public String getTitleDialog() {
        return "Finalizar orçamento";
    }

    @Override
    public String getMessageDialog() {
        return "Selecione os itens para finalizar o orçamento";
    }

    @Override
    public Image getImageDialog() {
        return ResourceManager.getPluginImage("funcoes/checklist32.png");
    }

    public boolean isFinalizarVenda() {
        return finalizarVenda;
    }

    /**
     * Null before OK has succeeded or been attempted; after okPressed it holds the rows collected
     * by buscaItensSelecionados.
     */
    public List<ItemOrcamento> getItensSelecionadosOrcamento() {
        return itensSelecionadosOrcamento;
    }

    /**
     * The running product total kept by the listener and selecionarTodos; it is not recomputed
     * from the checked rows when read.
     */
    public BigDecimal getValorTotalSelecionado() {
        return valorTotalSelecionado;
    }

    /**
     * Replaces the running product total. Later clicks add to or subtract from this new value, and
     * the label changes only at the next atualizarTotais.
     */
    public void setValorTotalSelecionado(BigDecimal valorTotalSelecionado) {
        this.valorTotalSelecionado = valorTotalSelecionado;
    }

    public BigDecimal getValorTotalSelecionadoServico() {
        return valorTotalSelecionadoServico;
    }

    /**
     * Replaces the running service total. Later service clicks build on this value.
     */
    public void setValorTotalSelecionadoServico(BigDecimal valorTotalSelecionadoServico) {
        this.valorTotalSelecionadoServico = valorTotalSelecionadoServico;
    }
    
    /**
     * Sum of the product and service running totals; for example, 28.00 in products and 50.00 in
     * services give 78.00.
     */
    public BigDecimal getValorTotal() {
        return this.valorTotalSelecionado.add(this.valorTotalSelecionadoServico);
    }
}
