/*
 * Dialog that spreads a product's stock over a grid of row and column attribute values and records
 * each cell change against a purchase-invoice item. The constructors reload the product through
 * ProdutoService and keep a signed purchase quantity. createDialogArea builds the header and calls
 * criaCompositeTable, which builds the table through criarTabelaGrade when the product has a
 * grade. Each cell edit goes through doSetValue, which validates it, may revert it, and logs
 * deltas into itensRegistro through registrarItemNotaCompra. okPressed closes only when
 * getDiferencaItensGrade is zero, while cancel and shell close revert entity-manager changes.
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
import org.eclipse.jface.dialogs.IMessageProvider;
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

public class GradeProdutoEntradaDialog extends VelvonorDialog {

	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Text txtGrade;
	private ProdutoViewModel viewModel;
	private TableViewer tvGrade;
	private Text txtQdtRestante;
	/**
	 * Signed quantity to apply to stock: negative switches the dialog into removal mode
	 * (isRemocao), and it is added to quantidadeMinima in getDiferencaItensGrade.
	 */
	private BigDecimal quantidadeCompra;
	private Composite compositeTable;
	private Composite area;
	/**
	 * Change records for edited cells, filled by registrarItemNotaCompra and pruned by doSetValue
	 * when a cell returns to its original value; callers read it through getItensRegistro.
	 */
	private List<ItemGradeProdutoColunaRegistro> itensRegistro;

	private ItemNotaFiscalEntrada itemNotaEntrada;
	/**
	 * Starts true and is read by canEdit and by both cancel paths, which clear the grade when it
	 * is set.
	 */
	private boolean enableEdicao = true;



	/**
	 * Takes the purchase quantity and the invoice item from the price update, so records created
	 * later point at that invoice item.
	 */
	public GradeProdutoEntradaDialog(Produto prod, AtualizacaoPrecoCustoNotaCompra atualizacao) {
		viewModel = new ProdutoViewModel();
		viewModel.setProduto(refreshProduto(prod));
		quantidadeCompra = atualizacao.getQuantidade();
		itemNotaEntrada = atualizacao.getItemNotaCompra();
		itensRegistro = Lists.newArrayList();
	}

	/**
	 * Variant without an invoice item: itemNotaEntrada stays null, so records built by
	 * registrarItemNotaCompra carry a null item entry.
	 */
	public GradeProdutoEntradaDialog(Produto prod, BigDecimal qtdAlteracao) {
		quantidadeCompra = qtdAlteracao;
		viewModel = new ProdutoViewModel();
		viewModel.setProduto(refreshProduto(prod));
		itensRegistro = Lists.newArrayList();

	}

	/**
	 * Loads a fresh copy of the product by id, so prod must be non-null and have an id.
	 */
	public Produto refreshProduto(Produto prod) {
		return new ProdutoService().find(prod.getId());
	}




	/**
	 * Create contents of the dialog.
	 * @param parent
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		area = (Composite) super.createDialogArea(parent);
		String segoeUI = "Segoe UI";

		// The section title is set only when the description is non-empty and is shown uppercased.
		if(StringUtils.isNotEmpty(viewModel.getProduto().getDescricao()))
			setTituloSection(viewModel.getProduto().getDescricao().toUpperCase());

		final Composite compositeGrade = formToolkit.createComposite(area, SWT.NONE);
		compositeGrade.setFont(SWTResourceManager.getFont(segoeUI, 9, SWT.BOLD));
		compositeGrade.setToolTipText("Quantidade de itens restantes (Quantidade estoque do produto menos itens já inseridos na grade)");
		formToolkit.paintBordersFor(compositeGrade);
		// Seven columns across two rows. Row one holds grade label, grade text and button (each
		// spanning two rows), the quantity label, and the quantity text spanning three columns.
		// Row two puts the info label in columns 4–5, the separator in 6 and the
		// positive-difference label in 7.
		compositeGrade.setLayout(new GridLayout(7, false));
		compositeGrade.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));

		final Label lblGrade = new Label(compositeGrade, SWT.NONE);
		lblGrade.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 2));
		formToolkit.adapt(lblGrade, true, true);
		lblGrade.setText("Grade");

		txtGrade = new Text(compositeGrade, SWT.BORDER);
		txtGrade.setEnabled(false);
		final GridData gdTxtGrade = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 2);
		gdTxtGrade.widthHint = 220;
		txtGrade.setLayoutData(gdTxtGrade);
		formToolkit.adapt(txtGrade, true, true);



		final Button btnSelecionarGrade = new Button(compositeGrade, SWT.NONE);
		btnSelecionarGrade.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 2));
		btnSelecionarGrade.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// The selection dialog is filtered by the product's department; null means nothing
				// was chosen, so the table and error message stay as they were.
				Grade grade = DialogHelper.openGradeSelecionDialog(viewModel.getProduto().getDepartamento());
				if (grade != null) {
					criarGradeProduto(grade);
					setErrorMessage(null);
				}
			}
		});
		formToolkit.adapt(btnSelecionarGrade, true, true);
		// A grade can be chosen only when the product has none or its grade has no id yet, so a
		// persisted grade cannot be swapped here.
		btnSelecionarGrade.setEnabled(viewModel.getProduto().getGradeProduto() == null || viewModel.getProduto().getGradeProduto().getId() == null);
		btnSelecionarGrade.setImage(ImageEnum.ICONE_BUSCAR.getImage());

		final Label lblQuantidadeRestante = new Label(compositeGrade, SWT.NONE);
		lblQuantidadeRestante.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblQuantidadeRestante, true, true);
		lblQuantidadeRestante.setText("Quantidade restante:");

		txtQdtRestante = new Text(compositeGrade, SWT.READ_ONLY);
		txtQdtRestante.setFont(SWTResourceManager.getFont(segoeUI, 9, SWT.BOLD));
		final GridData gdTxtQdtRestante = new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1);
		gdTxtQdtRestante.widthHint = 237;
		txtQdtRestante.setLayoutData(gdTxtQdtRestante);
		formToolkit.adapt(txtQdtRestante, true, true);
		txtQdtRestante.setToolTipText("Diferença entre a quantidade total no estoque e a quantidade de itens distrubuídos na grade");

		// Placeholder composite: criaCompositeTable disposes it and builds the real one in its
		// place.
		compositeTable = new Composite(area, SWT.NONE);
		compositeTable.setLayout(new GridLayout(1, false));
		compositeTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 6, 1));
		formToolkit.adapt(compositeTable);
		formToolkit.paintBordersFor(compositeTable);
		criaCompositeTable();
		// getQuantidadeRestante also recolors txtQdtRestante, so it must run after that field is
		// created.
		txtQdtRestante.setText(getQuantidadeRestante());

		final Label lblInfo = new Label(compositeGrade, SWT.NONE);
		lblInfo.setFont(SWTResourceManager.getFont(segoeUI, 7, SWT.ITALIC));
		lblInfo.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		formToolkit.adapt(lblInfo, true, true);
		lblInfo.setText("Diferença negativa = Remover itens");
		
				final Label label = new Label(compositeGrade, SWT.NONE);
				formToolkit.adapt(label, true, true);
				label.setText("|");
		
				final Label lblDiferenaPositiva = new Label(compositeGrade, SWT.NONE);
				lblDiferenaPositiva.setText("Diferença positiva = Adicionar itens");
				lblDiferenaPositiva.setFont(SWTResourceManager.getFont(segoeUI, 7, SWT.ITALIC));
				formToolkit.adapt(lblDiferenaPositiva, true, true);

		setMessage("Esta tabela contém seu estoque atual. Atualize as informações inserindo nova quantidade em estoque!", IMessageProvider.WARNING);

		return area;
	}

	/**
	 * Rebuilds the table area from scratch so that picking a new grade replaces all columns.
	 * Without a grade it leaves an empty white area and shows an error. The two layout calls make
	 * the new composite and its table appear in the already-open dialog.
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




	/**
	 * Builds a viewer whose rows are bound to the product grade's "linhas" list through an
	 * observable content provider. The first column shows each row's attribute description,
	 * followed by one editable column per value of the grade's column attribute.
	 */
	private void criarTabelaGrade(Composite compositeTable) {
		tvGrade = new TableViewer(compositeTable, SWT.BORDER | SWT.FULL_SELECTION);

		tvGrade.setContentProvider(new ObservableListContentProvider());
		tvGrade.setInput(PojoProperties.list("linhas").observe(viewModel.getProduto().getGradeProduto()));

		Table tableGrade = tvGrade.getTable();
		tableGrade.setLinesVisible(true);
		tableGrade.setHeaderVisible(true);
		tableGrade.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 6, 1));
		formToolkit.paintBordersFor(tableGrade);

		TableViewerColumn tableViewerColumnLinha = new TableViewerColumn(tvGrade, SWT.NONE);
		tableViewerColumnLinha.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ItemGradeProdutoLinha linha = (ItemGradeProdutoLinha) element;

				if (linha.getAtributoLinha().getDescricao() != null) {
					return linha.getAtributoLinha().getDescricao();
				}
				return "";
			}
		});
		TableColumn tblclmnNewColumnLinha = tableViewerColumnLinha.getColumn();
		tblclmnNewColumnLinha.setWidth(100);
		tblclmnNewColumnLinha.setImage(ImageEnum.ICONE_GRADE.getImage());

		// Each value's posicao is a 1-based index into every row's colunas list, so posicao 3
		// reads get(2).
		for (final ValorAtributoGrade coluna : viewModel.getProduto().getGradeProduto().getGrade().getAtributoColuna().getValores()) {
			TableViewerColumn tableViewerColumn = new TableViewerColumn(tvGrade, SWT.NONE);
			tableViewerColumn.setLabelProvider(new ColumnLabelProvider() {
				@Override
				public String getText(Object element) {
					ItemGradeProdutoLinha linha = (ItemGradeProdutoLinha) element;

					if (linha.getColunas() != null) {
						ItemGradeProdutoColuna colunaInterna = linha.getColunas().get(coluna.getPosicao().intValue() - 1);
						// Uses default-locale number formatting, so 1500 may show as "1,500" or
						// "1.500".
						return NumberFormat.getInstance().format(colunaInterna.getQuantidade());

					}

					return "";
				}
			});
			tableViewerColumn.setEditingSupport(new CustomAbstractEditingSupport<ItemGradeProdutoLinha>(tvGrade) {

				@Override
				protected void doSetValue(ItemGradeProdutoLinha element, Object value) {
					ItemGradeProdutoColuna itemColuna = element.getColunas().get(coluna.getPosicao().intValue() - 1);
					// Zero is accepted; a null result means the input was rejected, and the cell
					// is left untouched.
					BigDecimal quantidade = EditingSupportHelper.getQuantidadeInformadaPermitirZero(value, BigDecimal.ZERO);
					BigDecimal qtdAnterior = itemColuna.getQuantidade();

					String msg = "Não é possivel remover quantidade de itens já lançados"; 

					if (quantidade != null) {
						// The new value is set before validation because ProdutoHelper checks the
						// product's current grade; on failure the previous value is restored.
						itemColuna.setQuantidade(quantidade);
						if(!ProdutoHelper.isEstoqueValidoGradeProduto(viewModel.getProduto(), quantidadeCompra, isRemocao())) {
							itemColuna.setQuantidade(qtdAnterior);
							return;
						}

						
						

						// Removal mode: a positive difference means the grid dropped below the
						// target. Example: quantidadeMinima 10 and purchase -3 give a target of 7;
						// a grid total of 6 gives 1 > 0, so the cell goes back to its registered
						// original or previous value.
						if (isRemocao() && (getDiferencaItensGrade()).compareTo(BigDecimal.ZERO) > 0) {
							itemColuna.setQuantidade(itemColuna.getItemGradeColunaRegistro() != null ? itemColuna.getItemGradeColunaRegistro().getQuantidadeAnterior() : qtdAnterior);
							MessageHelper.openWarning(msg);
							txtQdtRestante.setText(getQuantidadeRestante());
							return;
						}
						else if (isRemocao() && qtdAnterior.compareTo(quantidade) < 0
							&& (itemColuna.getItemGradeColunaRegistro() == null || itemColuna.getItemGradeColunaRegistro() != null && itemColuna.getItemGradeColunaRegistro().getQuantidadeAnterior().compareTo(quantidade) < 0)) {
								// Removal mode refuses any increase above both the previous value
								// and any registered original. Example: previous 2, typed 4, no
								// record gives back 2, and an existing record is dropped from the
								// cell and from itensRegistro.
								itemColuna.setQuantidade(itemColuna.getItemGradeColunaRegistro() != null ? itemColuna.getItemGradeColunaRegistro().getQuantidadeAnterior() : qtdAnterior);
								MessageHelper.openWarning("Não é possivel alterar quantidades já lançadas");
								if (itemColuna.getItemGradeColunaRegistro() != null){
									itensRegistro.remove(itemColuna.getItemGradeColunaRegistro());
									itemColuna.setItemGradeColunaRegistro(null);
								}
							txtQdtRestante.setText(getQuantidadeRestante());
							return;
						}
						// Addition mode refuses lowering a non-zero cell whose record is not in
						// itensRegistro, i.e. lowering stock that this dialog did not add.
						if (!isRemocao() && qtdAnterior.compareTo(BigDecimal.ZERO) != 0 && (qtdAnterior.compareTo(quantidade) > 0) 
							 && !itensRegistro.contains(itemColuna.getItemGradeColunaRegistro())) {
							itemColuna.setQuantidade(itemColuna.getItemGradeColunaRegistro() != null ? itemColuna.getItemGradeColunaRegistro().getQuantidadeAnterior() : qtdAnterior);
							MessageHelper.openWarning(msg);
							return;
						}
						else
						if (!isRemocao() && itemColuna.getItemGradeColunaRegistro() != null && (itemColuna.getItemGradeColunaRegistro().getQuantidadeAnterior().compareTo(quantidade) > 0)) {
							itemColuna.setQuantidade(itemColuna.getItemGradeColunaRegistro().getQuantidadeAnterior());
							itensRegistro.remove(itemColuna.getItemGradeColunaRegistro());
							itemColuna.setItemGradeColunaRegistro(null);
							MessageHelper.openWarning(msg);
						} 
						else
						if (itemColuna.getItemGradeColunaRegistro() != null && (itemColuna.getItemGradeColunaRegistro().getQuantidadeAnterior().compareTo(quantidade) == 0)) {
							//Remover o registro anterior, então zerar item do registro. Evitar multiplas identificações no mesmo cadastro!
							itensRegistro.remove(itemColuna.getItemGradeColunaRegistro());
							// Detaching the record as well stops a later edit of this cell from
							// reusing a stale original.
							itemColuna.setItemGradeColunaRegistro(null);
						} else
						if (quantidade.compareTo(BigDecimal.ZERO) >= 0 && quantidade.compareTo(qtdAnterior) != 0) {
							// Any other real change (non-negative and different from before) is
							// logged as a delta against the previous value.
							registrarItemNotaCompra(itemColuna, qtdAnterior);
						}

						txtQdtRestante.setText(getQuantidadeRestante());

					}

				}

				
				@Override
				protected Object doGetValue(ItemGradeProdutoLinha element) {
					// Supplies the editor's starting text as the cell quantity in default-locale
					// format.
					return DecimalFormat.getInstance().format(element.getColunas().get(coluna.getPosicao().intValue() - 1).getQuantidade() == null ? "" : element.getColunas().get(coluna.getPosicao().intValue() - 1).getQuantidade());
				}

				@Override
				protected boolean canEdit(Object element) {
					// Every cell is editable while enableEdicao holds, whatever the row.
					return enableEdicao;
				}

			});
			TableColumn tblclmnNewColumn = tableViewerColumn.getColumn();
			tblclmnNewColumn.setWidth(110);
			tblclmnNewColumn.setText(coluna.getDescricao());
		}
		// The selected grade's title fills the disabled text beside the selection button.
		txtGrade.setText(viewModel.getProduto().getGradeProduto().getGrade().getTitulo());
		tvGrade.refresh();
	}



	/**
	 * The view model builds the product grade from the chosen template. The table is rebuilt only
	 * if its composite still exists, so a call before createDialogArea only changes the model.
	 */
	private void criarGradeProduto(Grade grade) {
		viewModel.criarGradeProduto(grade);

		if (compositeTable != null && !compositeTable.isDisposed())
			criaCompositeTable();

		// A saved product with a new, unsaved grade triggers a warning, because per the message
		// the grade cannot be changed once the record is saved.
		if (viewModel.getProduto().getId() != null && viewModel.getProduto().getGradeProduto().getId() == null) {
			MessageHelper.openWarning("Confira a Grade de produtos selecionada!\n Não é possivel alterar a Grade de Produtos após salvar o registro.");
		}
	}


	@Override
	protected void okPressed() {
		// The dialog stays open until the grid total equals quantidadeMinima plus the purchase
		// quantity.
		if (getDiferencaItensGrade().compareTo(BigDecimal.ZERO) != 0) {
			setErrorMessage("Quantidade do estoque difere da quantidade da grade");
			return;
		}

		super.close();
	}

	@Override
	protected void cancelPressed() {
		// Undoes pending entity-manager changes, then detaches the grade when the product is
		// unsaved or editing is on.
		EntityManagerHelper.revertChanges();

		if (viewModel.getProduto().getId() == null || enableEdicao)
			viewModel.getProduto().setGradeProduto(null);

		super.cancelPressed();
	}

	@Override
	protected void handleShellCloseEvent() {
		// Same cleanup as cancelPressed for closing the window directly, so both exits leave the
		// product in the same state.
		EntityManagerHelper.revertChanges();

		if (viewModel.getProduto().getId() == null || enableEdicao)
			viewModel.getProduto().setGradeProduto(null);

		super.handleShellCloseEvent();
	}

	/**
	 * Return the initial size of the dialog.
	 */
	@Override
	protected Point getInitialSize() {
		// Fixed 800×550 starting size.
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
	 * Formats the difference with " itens" appended and colors the field black when it is zero and
	 * red otherwise. Example: a difference of -2 shows "-2 itens" in red.
	 */
	private String getQuantidadeRestante() {
		BigDecimal total = getDiferencaItensGrade();

		txtQdtRestante.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));

		if (total.compareTo(BigDecimal.ZERO) == 0)
			txtQdtRestante.setForeground(SWTResourceManager.getColor(SWT.COLOR_BLACK));

		return DecimalFormat.getInstance().format(total).concat(" itens");
	}
	
	
	/**
	 * Target minus grid total. Example: quantidadeMinima 10, purchase 5 and grid total 12 give 3.
	 * A null purchase quantity leaves the target at quantidadeMinima.
	 */
	private BigDecimal getDiferencaItensGrade() {
		BigDecimal qtdEstoque = viewModel.getProduto().getQuantidadeMinima();
		
		if (quantidadeCompra != null)
			qtdEstoque = qtdEstoque.add(quantidadeCompra);
		
		return qtdEstoque.subtract(viewModel.getProduto().getQuantidadeTotalItensGrade());
	}

	/**
	 * Builds a record holding the delta and the previous value. Example: previous 4, new 7 gives
	 * quantidade 3 and quantidadeAnterior 4. The cell keeps the first record attached to it and
	 * gets this one only when it has none.
	 */
	private void registrarItemNotaCompra( ItemGradeProdutoColuna itemGradeColuna, BigDecimal qtdAnterior) {
		ItemGradeProdutoColunaRegistro itemGradeNota = new ItemGradeProdutoColunaRegistro();
		itemGradeNota.setItemGradeProdutoColuna(itemGradeColuna);
		itemGradeNota.setQuantidade(itemGradeColuna.getQuantidade().subtract(qtdAnterior));
		itemGradeNota.setItemEntrada(itemNotaEntrada);
		itemGradeNota.setQuantidadeAnterior(qtdAnterior);

		if(itemGradeColuna.getItemGradeColunaRegistro() == null)
			itemGradeColuna.setItemGradeColunaRegistro(itemGradeNota);

		
		// Matching uses the record class's equals. The loop walks the original list and edits a
		// copy, which avoids modifying the list while iterating it. A matching record whose
		// original equals the cell's current value is dropped; any other match has the new delta
		// added. In this branch the new record itself is never added.
		if (itensRegistro.contains(itemGradeNota)) { //Contem, mas quantidade diferente, a mesma coluna foi alterada mais de uma vez no cadastro, acumular a qtd
			List<ItemGradeProdutoColunaRegistro> itensTemp = Lists.newArrayList();
			itensTemp.addAll(itensRegistro);
			for(ItemGradeProdutoColunaRegistro item : itensRegistro) {
					if (item.equals(itemGradeNota) && item.getQuantidadeAnterior().compareTo(itemGradeColuna.getQuantidade()) == 0) { //Iten acima retornou para o valor de origem, então remover item adicional da lista de registros
						itensTemp.remove(item);
					} 
					else 
					if (item.equals(itemGradeNota)) 
						item.setQuantidade(item.getQuantidade().add(itemGradeNota.getQuantidade()));
			}
			itensRegistro.clear();
			itensRegistro.addAll(itensTemp);

		} else {
			itensRegistro.add(itemGradeNota);
		}

	}

	/**
	 * Returns the field itself, so callers see later edits and their own changes affect the
	 * dialog.
	 */
	public List<ItemGradeProdutoColunaRegistro> getItensRegistro() {
		return itensRegistro;
	}

	/**
	 * Replaces the list; records made afterwards go into the new list.
	 */
	public void setItensRegistro(List<ItemGradeProdutoColunaRegistro> itensRegistro) {
		this.itensRegistro = itensRegistro;
	}
	
	/**
	 * Negative purchase quantity means removal, while zero or positive means addition.
	 * quantidadeCompra must be non-null here.
	 */
	private boolean isRemocao() {
		if (quantidadeCompra.compareTo(BigDecimal.ZERO) < 0) {
			return true;
		}
		return false;
	}
}
