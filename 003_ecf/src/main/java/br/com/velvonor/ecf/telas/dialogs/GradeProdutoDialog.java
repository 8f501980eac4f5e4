/*
 * Shows a dialog that spreads a product's stock target over a grid of row and column attribute
 * values, and records each cell change. The constructors load the product and set the target
 * quantity and edit mode. createDialogArea builds the header and the table, and the table is
 * rebuilt from scratch each time a grid is selected. Each cell edit runs through doSetValue, which
 * validates against ProdutoHelper, rolls back rejected values and keeps itensRegistro in sync
 * through registrarItemNotaCompra. OK is refused until the grid total equals the target, and
 * cancel or close reverts entity manager changes unless the dialog was opened in product-editor
 * mode.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EditingSupportHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ProdutoHelper;
import br.com.velvonor.ecf.aplicacao.services.ProdutoService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.ProdutoViewModel;
import br.com.velvonor.ecf.dominio.modelo.notaFiscalCompra.AtualizacaoPrecoCustoNotaCompra;
import br.com.velvonor.ecf.dominio.modelo.notaFiscalCompra.ItemNotaFiscalEntrada;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.produto.grade.Grade;
import br.com.velvonor.ecf.dominio.modelo.produto.grade.ItemGradeProdutoColuna;
import br.com.velvonor.ecf.dominio.modelo.produto.grade.ItemGradeProdutoColunaRegistro;
import br.com.velvonor.ecf.dominio.modelo.produto.grade.ItemGradeProdutoLinha;
import br.com.velvonor.ecf.dominio.modelo.produto.grade.ValorAtributoGrade;
import br.com.velvonor.ecf.telas.editingSupport.CustomAbstractEditingSupport;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.jface.databinding.viewers.ObservableListContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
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
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

public class GradeProdutoDialog extends VelvonorDialog {

    /**
     * Bound to the default display and used to adapt every widget so they share the form look and
     * border painting.
     */
    private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
    private Text txtGrade;
    private ProdutoViewModel viewModel;
    private TableViewer tvGrade;
    private Text txtQdtRestante;
    /**
     * Added to the product's quantidadeMinima to form the target that the grid must sum to; a
     * negative value switches the dialog into removal mode (see isRemocao), and the view-model
     * constructors set it to zero.
     */
    private BigDecimal quantidadeCompra;
    private Composite compositeTable;
    private Composite area;
    /**
     * Change records built by registrarItemNotaCompra during edits; the caller reads them through
     * getItensRegistro after the dialog closes.
     */
    private List<ItemGradeProdutoColunaRegistro> itensRegistro;
    private ItemNotaFiscalEntrada itemNotaEntrada;
    /**
     * Sole gate for canEdit on every quantity cell; it also limits which decreases are allowed in
     * addition mode and decides whether cancel drops the grid.
     */
    private boolean enableEdicao = true;
    /**
     * When true, cancelPressed and handleShellCloseEvent skip reverting entity manager changes and
     * leave the product's grid alone.
     */
    private Boolean produtoEditor = false;

    /**
     * Reloads the product by id and takes the quantity and purchase note item from the cost
     * update, so each registro created in this dialog is linked to that note item; enableEdicao
     * keeps its default of true.
     */
    public GradeProdutoDialog(Produto prod, AtualizacaoPrecoCustoNotaCompra atualizacao) {
        this.viewModel = new ProdutoViewModel();
        viewModel.setProduto(refreshProduto(prod));
        this.quantidadeCompra = atualizacao.getQuantidade();
        this.itemNotaEntrada = atualizacao.getItemNotaCompra();
        itensRegistro = Lists.newArrayList();
    }

    public GradeProdutoDialog(ProdutoViewModel viewModel) {
        this.viewModel = viewModel;
        // Cells are editable only while the product has no grid yet or its grid has not been
        // persisted (id null), which is the same rule that enables the grid selection button.
        this.enableEdicao = viewModel.getProduto().getGradeProduto() == null
                || viewModel.getProduto().getGradeProduto().getId() == null;
        this.quantidadeCompra = BigDecimal.ZERO;
        itensRegistro = Lists.newArrayList();
    }

    public GradeProdutoDialog(ProdutoViewModel viewModel, Boolean isEditable) {
        this.viewModel = viewModel;
        // One flag drives both cell editing and product-editor mode, so an editable dialog opened
        // this way also skips the revert on cancel.
        this.enableEdicao = isEditable;
        this.produtoEditor = isEditable;
        this.quantidadeCompra = BigDecimal.ZERO;
        itensRegistro = Lists.newArrayList();
    }

    public GradeProdutoDialog(Produto prod, BigDecimal qtdAlteracao) {
        // qtdAlteracao may be negative, which puts the dialog in removal mode; itemNotaEntrada
        // stays null here, so registros created from this dialog carry a null entry item.
        this.quantidadeCompra = qtdAlteracao;
        this.viewModel = new ProdutoViewModel();
        viewModel.setProduto(refreshProduto(prod));
        itensRegistro = Lists.newArrayList();
    }

    public Produto refreshProduto(Produto prod) {
        // Looks the product up again by its id through ProdutoService, so prod must already have
        // an id, and the dialog works on the returned instance rather than on the argument.
        return new ProdutoService().find(prod.getId());
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        // Kept in a field because criaCompositeTable later disposes and recreates its table child
        // and must re-layout this area.
        area = (Composite) super.createDialogArea(parent);
        String segoeUI = "Segoe UI";

        // The section title is set only when the product has a non-empty description, upper-cased.
        if (StringUtils.isNotEmpty(viewModel.getProduto().getDescricao())) {
            setTituloSection(viewModel.getProduto().getDescricao().toUpperCase());
        }
        Composite compositeGrade;
        {
            compositeGrade = formToolkit.createComposite(area, SWT.NONE);
            compositeGrade.setFont(SWTResourceManager.getFont(segoeUI, 9, SWT.BOLD));
            compositeGrade
                    .setToolTipText("Quantidade de itens restantes (Quantidade estoque do produto "
                            + "menos itens já inseridos na grade)");
            formToolkit.paintBordersFor(compositeGrade);
            // Seven columns: the label, text and button span two rows each, and in the first row
            // the quantity label (1) and quantity text (3) complete 3+1+3 = 7; in the second row
            // only four columns are free, filled by the info label (2), the separator (1) and the
            // positive-difference label (1).
            compositeGrade.setLayout(new GridLayout(7, false));
            compositeGrade.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));

            Label lblGrade = new Label(compositeGrade, SWT.NONE);
            lblGrade.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 2));
            formToolkit.adapt(lblGrade, true, true);
            lblGrade.setText("Grade");

            txtGrade = new Text(compositeGrade, SWT.BORDER);
            txtGrade.setEnabled(false);
            GridData gdTxtGrade = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 2);
            gdTxtGrade.widthHint = 220;
            txtGrade.setLayoutData(gdTxtGrade);
            formToolkit.adapt(txtGrade, true, true);

            Button btnSelecionarGrade = new Button(compositeGrade, SWT.NONE);
            btnSelecionarGrade.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 2));
            btnSelecionarGrade.addSelectionListener(new SelectionAdapter() {

                @Override
                public void widgetSelected(SelectionEvent e) {
                    // The grid choice is filtered by the product's department; a null result
                    // (nothing chosen) leaves the product unchanged.
                    Grade grade =
                            DialogHelper.openGradeSelecionDialog(viewModel.getProduto().getDepartamento());
                    if (grade != null) {
                        criarGradeProduto(grade);
                        // Clears the "no grid" error that criaCompositeTable sets when the product
                        // had no grid.
                        setErrorMessage(null);
                    }
                }
            });
            formToolkit.adapt(btnSelecionarGrade, true, true);
            // Changing the grid is only possible before the product's grid is persisted.
            btnSelecionarGrade.setEnabled(viewModel.getProduto().getGradeProduto() == null
                    || viewModel.getProduto().getGradeProduto().getId() == null);
            btnSelecionarGrade.setImage(ImageEnum.ICONE_BUSCAR.getImage());

            Label lblQuantidadeRestante = new Label(compositeGrade, SWT.NONE);
            lblQuantidadeRestante.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
            formToolkit.adapt(lblQuantidadeRestante, true, true);
            lblQuantidadeRestante.setText("Quantidade restante:");

            txtQdtRestante = new Text(compositeGrade, SWT.READ_ONLY);
            txtQdtRestante.setFont(SWTResourceManager.getFont(segoeUI, 9, SWT.BOLD));
            GridData gdTxtQdtRestante = new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1);
            gdTxtQdtRestante.widthHint = 237;
            txtQdtRestante.setLayoutData(gdTxtQdtRestante);
            formToolkit.adapt(txtQdtRestante, true, true);
            txtQdtRestante
                    .setToolTipText("Diferença entre a quantidade total no estoque e a quantidade de itens distrubuídos na grade");
        }
        {
            // Created only so that criaCompositeTable has something to dispose; it is replaced
            // right away by the call two lines below.
            compositeTable = new Composite(area, SWT.NONE);
            compositeTable.setLayout(new GridLayout(1, false));
            compositeTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 6, 1));
            formToolkit.adapt(compositeTable);
            formToolkit.paintBordersFor(compositeTable);
            criaCompositeTable();
            // Has to run after txtQdtRestante exists, because getQuantidadeRestante also sets that
            // text's colour.
            txtQdtRestante.setText(getQuantidadeRestante());
        }
        {
            // These labels go into compositeGrade rather than the table area, taking the free
            // cells of the header's second row.
            Label lblInfo = new Label(compositeGrade, SWT.NONE);
            lblInfo.setFont(SWTResourceManager.getFont(segoeUI, 7, SWT.ITALIC));
            lblInfo.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
            formToolkit.adapt(lblInfo, true, true);
            lblInfo.setText("Diferença negativa = Remover itens");
            Label label = new Label(compositeGrade, SWT.NONE);
            formToolkit.adapt(label, true, true);
            label.setText("|");
            Label lblDiferenaPositiva = new Label(compositeGrade, SWT.NONE);
            lblDiferenaPositiva.setText("Diferença positiva = Adicionar itens");
            lblDiferenaPositiva.setFont(SWTResourceManager.getFont(segoeUI, 7, SWT.ITALIC));
            formToolkit.adapt(lblDiferenaPositiva, true, true);
        }
        return area;
    }

    /**
     * Rebuilds the table area: disposes the current composite (so compositeTable must be
     * non-null), creates a new one with the same layout, and either builds the grid table or shows
     * an error when the product has no grid. Both layout(true) calls are needed so the new
     * children are sized and placed. It runs at first build and again each time a grid is
     * selected.
     */
    private void criaCompositeTable() {
        compositeTable.dispose();
        compositeTable = new Composite(area, SWT.NONE);
        compositeTable.setLayout(new GridLayout(1, false));
        compositeTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 6, 1));
        formToolkit.adapt(compositeTable);
        formToolkit.paintBordersFor(compositeTable);
        compositeTable.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
        if (viewModel.getProduto().getGradeProduto() != null) {
            criarTabelaGrade(compositeTable);
            tvGrade.getTable().forceFocus();
        } else {
            setErrorMessage("Produto não possuí Grade cadastrada, selecione uma para continuar.");
        }
        compositeTable.layout(true);
        area.layout(true);
    }

    private void criarTabelaGrade(Composite compositeTable) {
        // Builds a viewer with one row per ItemGradeProdutoLinha from the grid's "linhas" list.
        // The first column shows the row attribute, and then there is one column per value of the
        // grid's column attribute. A cell reads linha.getColunas() at posicao - 1, so posicao is
        // 1-based and colunas must be ordered by it; a value with posicao 3 reads colunas.get(2).
        tvGrade = new TableViewer(compositeTable, SWT.BORDER | SWT.FULL_SELECTION);
        tvGrade.setContentProvider(new ObservableListContentProvider());
        tvGrade.setInput(
                PojoProperties.list("linhas").observe(viewModel.getProduto().getGradeProduto()));

        Table table = tvGrade.getTable();
        table.setLinesVisible(true);
        table.setHeaderVisible(true);
        table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 6, 1));
        formToolkit.paintBordersFor(table);

        int width = 110;

        TableViewerColumn tableViewerColumnLinha = new TableViewerColumn(tvGrade, SWT.NONE);
        tableViewerColumnLinha.setLabelProvider(new ColumnLabelProvider() {
            public String getText(Object element) {
                ItemGradeProdutoLinha linha = (ItemGradeProdutoLinha) element;
                // A row whose attribute has no description shows an empty first cell.
                if (linha.getAtributoLinha().getDescricao() != null) {
                    return linha.getAtributoLinha().getDescricao();
                }
                return "";
            }
        });

        TableColumn tblclmnNewColumnLinha = tableViewerColumnLinha.getColumn();
        tblclmnNewColumnLinha.setWidth(100);
        tblclmnNewColumnLinha.setImage(ImageEnum.ICONE_GRADE.getImage());

        // One editable column per column-attribute value, each fixed at width 110 and titled with
        // the value's description.
        for (final ValorAtributoGrade coluna : viewModel.getProduto().getGradeProduto().getGrade()
                .getAtributoColuna().getValores()) {
            TableViewerColumn tableViewerColumn = new TableViewerColumn(tvGrade, SWT.NONE);
            tableViewerColumn.setLabelProvider(new ColumnLabelProvider() {
                public String getText(Object element) {
                    ItemGradeProdutoLinha linha = (ItemGradeProdutoLinha) element;
                    if (linha.getColunas() != null) {
                        ItemGradeProdutoColuna colunaInterna = linha.getColunas()
                                .get(coluna.getPosicao() - 1);
                        return NumberFormat.getInstance().format(colunaInterna.getQuantidade());
                    }
                    return "";
                }
            });
            tableViewerColumn
                    .setEditingSupport(new CustomAbstractEditingSupport<ItemGradeProdutoLinha>(tvGrade) {
                        // Parses the typed value, with zero as the default; a null result leaves
                        // the cell untouched. The new quantity is applied first so ProdutoHelper
                        // validates the new totals, and it is restored to qtdAnterior if
                        // validation fails. The later branches are checked in order, and only the
                        // first that matches applies.
                        protected void doSetValue(ItemGradeProdutoLinha element, Object value) {
                            ItemGradeProdutoColuna itemColuna =
                                    element.getColunas().get(coluna.getPosicao().intValue() - 1);
                            BigDecimal quantidade =
                                    EditingSupportHelper.getQuantidadeInformadaPermitirZero(value,
                                            BigDecimal.ZERO);
                            // Captured before the change and used both for rollback and for the
                            // delta stored by registrarItemNotaCompra.
                            BigDecimal qtdAnterior = itemColuna.getQuantidade();
                            String msg =
                                    "Não é possivel remover quantidade de itens já lançados";
                            if (quantidade != null) {

                                itemColuna.setQuantidade(quantidade);
                                if (!ProdutoHelper.isEstoqueValidoGradeProduto(
                                        GradeProdutoDialog.this.viewModel.getProduto(),
                                        GradeProdutoDialog.this.quantidadeCompra, isRemocao())) {
                                    itemColuna.setQuantidade(qtdAnterior);
                                    return;
                                }

                                // In removal mode a positive difference means the grid now sums
                                // below the target. Example: stock 10, quantidadeCompra -2, target
                                // 8, grid total 10; lowering a cell by 3 gives total 7 and a
                                // difference of 1, so the edit is undone to the registro's
                                // previous quantity, or to qtdAnterior when there is no registro.
                                if (isRemocao()
                                        && getDiferencaItensGrade().compareTo(BigDecimal.ZERO) > 0) {
                                    itemColuna.setQuantidade(itemColuna.getItemGradeColunaRegistro() != null
                                            ? itemColuna.getItemGradeColunaRegistro()
                                                    .getQuantidadeAnterior()
                                            : qtdAnterior);
                                    MessageHelper.openWarning(msg);
                                    txtQdtRestante.setText(getQuantidadeRestante());
                                    return;
                                } else if (isRemocao() && qtdAnterior.compareTo(quantidade) < 0
                                        && (itemColuna.getItemGradeColunaRegistro() == null
                                                || itemColuna.getItemGradeColunaRegistro() != null
                                                        && itemColuna.getItemGradeColunaRegistro()
                                                        .getQuantidadeAnterior().compareTo(quantidade) < 0)) {
                                    itemColuna.setQuantidade(itemColuna.getItemGradeColunaRegistro() != null
                                            ? itemColuna.getItemGradeColunaRegistro()
                                                    .getQuantidadeAnterior()
                                            : qtdAnterior);
                                    MessageHelper.openWarning(
                                            "Não é possivel alterar quantidades já lançadas");
                                    if (itemColuna.getItemGradeColunaRegistro() != null) {
                                        itensRegistro.remove(itemColuna.getItemGradeColunaRegistro());
                                        itemColuna.setItemGradeColunaRegistro(null);
                                    }
                                    txtQdtRestante.setText(getQuantidadeRestante());
                                    return;
                                } else if (!isRemocao() && qtdAnterior.compareTo(BigDecimal.ZERO) != 0
                                        && qtdAnterior.compareTo(quantidade) > 0
                                        && !(itensRegistro.contains(itemColuna.getItemGradeColunaRegistro()))
                                        && !enableEdicao) {
                                    itemColuna.setQuantidade(itemColuna.getItemGradeColunaRegistro() != null
                                            ? itemColuna.getItemGradeColunaRegistro()
                                                    .getQuantidadeAnterior()
                                            : qtdAnterior);
                                    MessageHelper.openWarning(msg);
                                    return;
                                } else if (!isRemocao() && itemColuna.getItemGradeColunaRegistro() != null
                                        && itemColuna.getItemGradeColunaRegistro().getQuantidadeAnterior()
                                                .compareTo(quantidade) > 0) {
                                    itemColuna.setQuantidade(
                                            itemColuna.getItemGradeColunaRegistro().getQuantidadeAnterior());
                                    itensRegistro.remove(itemColuna.getItemGradeColunaRegistro());
                                    itemColuna.setItemGradeColunaRegistro(null);
                                    MessageHelper.openWarning(msg);
                                } else if (itemColuna.getItemGradeColunaRegistro() != null
                                        && itemColuna.getItemGradeColunaRegistro().getQuantidadeAnterior()
                                                .compareTo(quantidade) == 0) {
                                    itensRegistro.remove(itemColuna.getItemGradeColunaRegistro());
                                    itemColuna.setItemGradeColunaRegistro(null);
                                } else if (quantidade.compareTo(BigDecimal.ZERO) >= 0
                                        && quantidade.compareTo(qtdAnterior) != 0) {
                                    registrarItemNotaCompra(itemColuna, qtdAnterior);
                                }
                                txtQdtRestante.setText(getQuantidadeRestante());
                            }
                        }

                        @Override
                        protected Object doGetValue(ItemGradeProdutoLinha element) {
                            return DecimalFormat.getInstance()
                                    .format(element.getColunas().get(coluna.getPosicao().intValue() - 1)
                                            .getQuantidade() == null
                                            ? ""
                                            : element.getColunas().get(coluna.getPosicao().intValue() - 1)
                                                    .getQuantidade());
                        }

                        @Override
                        protected boolean canEdit(Object element) {
                            // The element is ignored, so editability depends only on enableEdicao.
                            return true & enableEdicao;
                        }
                    });
            TableColumn tblclmnNewColumn = tableViewerColumn.getColumn();
            tblclmnNewColumn.setWidth(width);
            tblclmnNewColumn.setText(coluna.getDescricao());
        }

        // Shows the selected grid's title in the disabled text beside the selection button.
        txtGrade.setText(viewModel.getProduto().getGradeProduto().getGrade().getTitulo());
        tvGrade.refresh();
    }

    /**
     * Método criar a grade do produto baseado na grade selecionada.
     * 
     * @param grade grade selecionada.
     */
    private void criarGradeProduto(Grade grade) {
        // The view model builds the product's grid from the selection, and the table is rebuilt
        // only while its composite is still alive. The warning appears when a saved product gets a
        // new, unsaved grid, since the selection button is disabled once the grid has an id.
        viewModel.criarGradeProduto(grade);
        if (compositeTable != null && !compositeTable.isDisposed()) {
            criaCompositeTable();
        }
        if (viewModel.getProduto().getId() != null
                && viewModel.getProduto().getGradeProduto().getId() == null) {
            MessageHelper.openWarning("Confira a Grade de produtos selecionada!\n Não é possivel alterar "
                    + "a Grade de Produtos após salvar o registro.");
        }
    }

    @Override
    protected void okPressed() {
        // Refuses to close while the grid total differs from the target in either direction, and
        // shows the reason as the dialog's error message.
        if (getDiferencaItensGrade().compareTo(BigDecimal.ZERO) != 0) {
            setErrorMessage("Quantidade do estoque difere da quantidade da grade");
            return;
        }
        super.close();
    }

    @Override
    protected void cancelPressed() {
        // Outside product-editor mode, pending entity manager changes are reverted. By operator
        // precedence the grid is dropped when the product is unsaved, or when editing is enabled
        // and the grid is missing or unsaved.
        if (!this.produtoEditor) {
            EntityManagerHelper.revertChanges();
            if (viewModel.getProduto().getId() == null || enableEdicao
                    && (viewModel.getProduto().getGradeProduto() == null
                    || viewModel.getProduto().getGradeProduto().getId() == null)) {
                viewModel.getProduto().setGradeProduto(null);
            }
        }
        super.cancelPressed();
    }

    @Override
    protected void handleShellCloseEvent() {
        // Applies the same revert-and-drop rule as cancelPressed when the window is closed from
        // its title bar.
        if (!this.produtoEditor) {
            EntityManagerHelper.revertChanges();
            if (viewModel.getProduto().getId() == null || enableEdicao
                    && (viewModel.getProduto().getGradeProduto() == null
                    || viewModel.getProduto().getGradeProduto().getId() == null)) {
                viewModel.getProduto().setGradeProduto(null);
            }
        }
        super.handleShellCloseEvent();
    }

    @Override
    protected Point getInitialSize() {
        return new Point(800, 550);
    }

    @Override
    public String getTitleDialog() {
        return "Grade de produto";
    }

    @Override
    public String getMessageDialog() {
        return "Editar os itens da grade do produto. Verifique com cuidado cada item!";
    }

    @Override
    public Image getImageDialog() {
        return ResourceManager.getPluginImage("grade/gradeAdd32.png");
    }

    /**
     * Returns the difference formatted with an " itens" suffix and colours the text red unless it
     * is exactly zero; a difference of -3 gives "-3 itens" in red.
     */
    private String getQuantidadeRestante() {
        BigDecimal total = getDiferencaItensGrade();
        txtQdtRestante.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
        if (total.compareTo(BigDecimal.ZERO) == 0) {
            txtQdtRestante.setForeground(SWTResourceManager.getColor(SWT.COLOR_BLACK));
        }
        return DecimalFormat.getInstance().format(total).concat(" itens");
    }

    /**
     * 
     * Calcula a diferença entre a soma total dos itens da grade pela quantidade estoque realmente
     * disponível.
     */
    private BigDecimal getDiferencaItensGrade() {
        // Target is quantidadeMinima plus quantidadeCompra, where a null quantidadeCompra counts
        // as zero. Example: 10 + 5 with a grid total of 12 gives 3, a positive difference meaning
        // items are still to be added; a negative one means items must be removed, matching the
        // header labels.
        BigDecimal qtdEstoque = viewModel.getProduto().getQuantidadeMinima();
        if (quantidadeCompra != null) {
            qtdEstoque = qtdEstoque.add(quantidadeCompra);
        }
        return qtdEstoque.subtract(viewModel.getProduto().getQuantidadeTotalItensGrade());
    }

    /**
     * Builds a registro holding the delta (current quantity minus qtdAnterior), the note entry
     * item and the previous quantity. A cell stays linked only to its first registro. When the
     * list already holds an equal registro (by that class's equals), each equal entry whose
     * previous quantity matches the cell's current quantity is removed because the net change is
     * zero, and every other equal entry has this delta added to it.
     */
    private void registrarItemNotaCompra(ItemGradeProdutoColuna itemGradeColuna,
                                         BigDecimal qtdAnterior) {
        ItemGradeProdutoColunaRegistro itemGradeNota = new ItemGradeProdutoColunaRegistro();
        itemGradeNota.setItemGradeProdutoColuna(itemGradeColuna);
        itemGradeNota.setQuantidade(itemGradeColuna.getQuantidade().subtract(qtdAnterior));
        itemGradeNota.setItemEntrada(this.itemNotaEntrada);
        itemGradeNota.setQuantidadeAnterior(qtdAnterior);
        if (itemGradeColuna.getItemGradeColunaRegistro() == null) {
            itemGradeColuna.setItemGradeColunaRegistro(itemGradeNota);
        }
        if (this.itensRegistro.contains(itemGradeNota)) {
            // The copy is needed because entries are removed while the original list is being
            // iterated.
            List<ItemGradeProdutoColunaRegistro> itensTemp = Lists.newArrayList();
            itensTemp.addAll(itensRegistro);
            for (ItemGradeProdutoColunaRegistro item : itensRegistro) {
                if (item.equals(itemGradeNota)
                        && item.getQuantidadeAnterior().compareTo(itemGradeColuna.getQuantidade()) == 0) {
                    itensTemp.remove(item);
                } else if (item.equals(itemGradeNota)) {
                    item.setQuantidade(item.getQuantidade().add(itemGradeNota.getQuantidade()));
                }
            }
            itensRegistro.clear();
            itensRegistro.addAll(itensTemp);
        } else {
            this.itensRegistro.add(itemGradeNota);
        }
    }

    /**
     * Returns the live list rather than a copy, so later edits in the dialog show up in it.
     */
    public List<ItemGradeProdutoColunaRegistro> getItensRegistro() {
        return itensRegistro;
    }

    public void setItensRegistro(List<ItemGradeProdutoColunaRegistro> itensRegistro) {
        // Replaces the list that doSetValue and registrarItemNotaCompra update from then on.
        this.itensRegistro = itensRegistro;
    }

    private boolean isRemocao() {
        // Only a negative quantidadeCompra means removal, and zero counts as addition;
        // quantidadeCompra must be non-null whenever a cell is edited.
        if (this.quantidadeCompra.compareTo(BigDecimal.ZERO) < 0) {
            return true;
        }
        return false;
    }
}
