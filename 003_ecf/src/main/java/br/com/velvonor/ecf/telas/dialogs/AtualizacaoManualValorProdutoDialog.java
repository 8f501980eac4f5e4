/*
 * Dialog for changing the sale price of chosen products by adding or subtracting either a fixed
 * amount or a percentage of each current price, then saving every result that is not negative.
 * Products reach the table through a brand and department filtered multi-select dialog or by
 * typing an internal code or EAN. Each path parses the value field and calls
 * atualizarValorProduto, which stores the entered value per product in percentualValorProduto and
 * the resulting price in produtos. Changing the operation or calculation type recomputes every row
 * from those stored per-product values. On OK, each saved product also gets a new profit
 * percentage and a sale-price history record.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.services.DepartamentoService;
import br.com.velvonor.ecf.aplicacao.services.HistoricoPrecoVendaProdutoService;
import br.com.velvonor.ecf.aplicacao.services.MarcaService;
import br.com.velvonor.ecf.aplicacao.services.ProdutoService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.departamento.Departamento;
import br.com.velvonor.ecf.dominio.modelo.marca.Marca;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.telas.editingSupport.EditarPercentualValorAtualizacaoManualValorProduto;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.ibm.icu.text.NumberFormat;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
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
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;
import org.eclipse.wb.swt.TableViewerColumnSorter;

public class AtualizacaoManualValorProdutoDialog extends VelvonorDialog {
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Table table;
	private Text txtValor;
	private ComboViewer cvValorPercentual, cvTipoOperacao, cvDepartamento, cvMarca;
	private Label lblValor;
	/**
	 * Operation codes: 0 means add and 1 means subtract, as read by the label provider and isSoma.
	 */
	private List<Integer> listaOperacao = Lists.newArrayList(0, 1);
	/**
	 * Brands and departments are loaded once, when the dialog object is built, and only fill the
	 * filter combos.
	 */
	private List<Marca> listaMarcas = new MarcaService().findAll();
	private List<Departamento> listaDepartamento = new DepartamentoService().findAll();
	/**
	 * Calculation codes: 0 means fixed amount (R$) and 1 means percentage, as read by isPercentual
	 * and getPorcentagemOrValor.
	 */
	private List<Integer> listaValorPercentual = Lists.newArrayList(0, 1);
	private TableViewer tvProdutos;
	/**
	 * New price computed per product, keyed by the Produto itself; it drives the red colouring,
	 * the "Valor atualizado" column and what buttonPressed saves, so every table row needs an
	 * entry here before the label providers run.
	 */
	private Map<Produto, BigDecimal> produtos = Maps.newHashMap();
	/**
	 * Entered amount or percentage per product; the editing support of the percentage column gets
	 * this same map, so values written there are what atualizaValorTabela reads.
	 */
	private Map<Produto, BigDecimal> percentualValorProduto = Maps.newHashMap();
	/**
	 * Ordered list used as table input; the add paths check contains before adding, so a product
	 * appears once.
	 */
	private List<Produto> produtosTabela = Lists.newArrayList();
	private ProdutoService serviceProduto = new ProdutoService();
	private Logger log = Logger.getLogger(AtualizacaoManualValorProdutoDialog.class);
	private Text txtCodigo;

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(6, false));

		Label label = new Label(area, SWT.NONE);
		formToolkit.adapt(label, true, true);
		label.setText("Tipo da operação");

		cvTipoOperacao = new ComboViewer(area, SWT.READ_ONLY);
		Combo comboTipoOperacao = cvTipoOperacao.getCombo();
		// Recomputes every row from its own stored value in percentualValorProduto rather than
		// from txtValor, so per-row edits survive a switch between add and subtract.
		cvTipoOperacao.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				atualizaValorTabela();
				tvProdutos.refresh();
			}
		});
		GridData gdComboTipoOperacao = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdComboTipoOperacao.widthHint = 110;
		comboTipoOperacao.setLayoutData(gdComboTipoOperacao);
		cvTipoOperacao.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				if (element.equals(0)) {
					return "Somar (+)";
				}
				return "Subtrair (-)";
			}
		});
		cvTipoOperacao.setContentProvider(ArrayContentProvider.getInstance());
		cvTipoOperacao.setInput(listaOperacao);
		// Add is the default operation.
		cvTipoOperacao.getCombo().select(0);
		formToolkit.paintBordersFor(comboTipoOperacao);

		Label lblValorpercentual = new Label(area, SWT.NONE);
		formToolkit.adapt(lblValorpercentual, true, true);
		lblValorpercentual.setText("Tipo de Cálculo");

		cvValorPercentual = new ComboViewer(area, SWT.READ_ONLY);
		cvValorPercentual.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// Renames both the value label and the percentage column header;
				// tblclmnValorpercentual is assigned further down, which is fine because this only
				// runs when the selection changes.
				lblValor.setText(getPorcentagemOrValor());
				tblclmnValorpercentual.setText(getPorcentagemOrValor());
				atualizaValorTabela();
				tvProdutos.refresh();
			}
		});
		Combo comboValorPerc = cvValorPercentual.getCombo();
		GridData gdComboValorPerc = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdComboValorPerc.widthHint = 110;
		comboValorPerc.setLayoutData(gdComboValorPerc);
		formToolkit.paintBordersFor(comboValorPerc);
		cvValorPercentual.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				if (element.equals(0)) {
					return "Valor (R$)";
				}
				return "Percentual (%)";
			}
		});
		cvValorPercentual.setContentProvider(ArrayContentProvider.getInstance());
		cvValorPercentual.setInput(listaValorPercentual);
		// Percentage is the default, and this must happen before the value label below is created,
		// because getPorcentagemOrValor reads this combo's selection.
		cvValorPercentual.getCombo().select(1);

		lblValor = formToolkit.createLabel(area, getPorcentagemOrValor(), SWT.NONE);
		lblValor.setAlignment(SWT.RIGHT);

		txtValor = new MoneyTextField(area, SWT.BORDER);
		// On leaving the value field, rebuilds produtosTabela from the keys of produtos, so row
		// order follows HashMap iteration, and reapplies the typed value to every row. For
		// example, rows edited to 5 and 10 both become 3 when 3 is typed. A parse failure is only
		// logged.
		txtValor.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				try {
					BigDecimal vl = FormatterHelper.parseBigDecimal(txtValor.getText());
					if (txtValor.getText().isEmpty()) {
						setErrorMessage("Informe o " + getPorcentagemOrValor().trim() + " corretamente ");
						return;
					}
					produtosTabela = Lists.newArrayList();
					for (Entry<Produto, BigDecimal> prodMap : produtos.entrySet()) {
						produtosTabela.add(prodMap.getKey());
					}
					atualizarValorProduto(produtosTabela, vl);
					tvProdutos.setInput(produtosTabela);
					tvProdutos.refresh();
				} catch (ParseException e1) {
					log.error("erro ao converter o valor", e1);
				}
			}
		});
		// The filter section spans all six columns of the dialog grid and starts expanded.
		Section sctnFiltro = formToolkit.createSection(area, Section.TWISTIE | Section.TITLE_BAR);
		GridData gdSctnFiltro = new GridData(SWT.FILL, SWT.CENTER, false, false, 6, 1);
		gdSctnFiltro.widthHint = 600;
		sctnFiltro.setLayoutData(gdSctnFiltro);
		formToolkit.paintBordersFor(sctnFiltro);
		sctnFiltro.setText("Filtros");
		sctnFiltro.setExpanded(true);

		Composite compositeFiltro = formToolkit.createComposite(sctnFiltro, SWT.NONE);
		formToolkit.paintBordersFor(compositeFiltro);
		sctnFiltro.setClient(compositeFiltro);
		compositeFiltro.setLayout(new GridLayout(6, false));

		Label lblMarca = new Label(compositeFiltro, SWT.NONE);
		formToolkit.adapt(lblMarca, true, true);
		lblMarca.setText("Marca");

		cvMarca = new ComboViewer(compositeFiltro, SWT.READ_ONLY);
		Combo combo = cvMarca.getCombo();
		combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		cvMarca.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Marca) element).getDescricao();
			}
		});
		cvMarca.setContentProvider(ArrayContentProvider.getInstance());
		cvMarca.setInput(listaMarcas);
		formToolkit.paintBordersFor(combo);
		Button button = new Button(compositeFiltro, SWT.NONE);
		// Clears the brand choice so the next search in setValorProduto is not filtered by brand.
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				cvMarca.getCombo().deselectAll();
			}
		});
		button.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		formToolkit.adapt(button, true, true);

		formToolkit.createLabel(compositeFiltro, "Departamento", SWT.NONE);

		cvDepartamento = new ComboViewer(compositeFiltro, SWT.READ_ONLY);
		Combo comboDepartamento = cvDepartamento.getCombo();
		comboDepartamento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		cvDepartamento.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Departamento) element).getDescricao();
			}
		});
		cvDepartamento.setContentProvider(ArrayContentProvider.getInstance());
		cvDepartamento.setInput(listaDepartamento);
		formToolkit.paintBordersFor(comboDepartamento);

		Button btnLimparDepartamento = new Button(compositeFiltro, SWT.NONE);
		// Clears the department choice in the same way for the department filter.
		btnLimparDepartamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				cvDepartamento.getCombo().deselectAll();
			}
		});
		btnLimparDepartamento.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		formToolkit.adapt(btnLimparDepartamento, true, true);

		Section sctnProdutos = formToolkit.createSection(area, Section.TITLE_BAR);
		GridData gdSctnProdutos = new GridData(SWT.LEFT, SWT.CENTER, false, false, 6, 1);
		gdSctnProdutos.widthHint = 611;
		sctnProdutos.setLayoutData(gdSctnProdutos);
		formToolkit.paintBordersFor(sctnProdutos);
		sctnProdutos.setText("Produtos");

		Composite compositeProdutos = formToolkit.createComposite(sctnProdutos, SWT.NONE);
		formToolkit.paintBordersFor(compositeProdutos);
		sctnProdutos.setClient(compositeProdutos);
		compositeProdutos.setLayout(new GridLayout(3, false));
		Label lblCdigo = formToolkit.createLabel(compositeProdutos, "Código", SWT.NONE);
		lblCdigo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));

		txtCodigo = formToolkit.createText(compositeProdutos, "New Text", SWT.NONE);
		// Enter or Tab looks up a product by internal code or EAN. The value field is checked
		// first, so a missing value keeps the typed code and shows an error. A found product is
		// added once, and then every row is recomputed with the typed value. The field is cleared
		// only when a product was found.
		txtCodigo.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				if (e.character == SWT.CR || e.character == SWT.TAB) {

					try {

						if (txtValor.getText().isEmpty()) {
							setErrorMessage("Informe o " + getPorcentagemOrValor().trim() + " corretamente ");
							return;
						}
						BigDecimal vl = FormatterHelper.parseBigDecimal(txtValor.getText());
						String codigoEan = txtCodigo.getText();
						Produto produto = serviceProduto.findByCodigoInternoOrEAN(codigoEan);
						if (produto != null) {
							// When the code is empty but the lookup still returns a product,
							// nothing is added and only the error is cleared.
							if (!codigoEan.isEmpty()) {

								if (!produtosTabela.contains(produto))
									produtosTabela.add(produto);

								atualizarValorProduto(produtosTabela, vl);
								tvProdutos.setInput(produtosTabela);
								tvProdutos.refresh();

							}
							setErrorMessage(null);
							txtCodigo.setText("");
						} else {
							setErrorMessage("Produto não encontrado com o código informado");
						}
					} catch (ParseException e1) {
						log.error("Erro ao buscar o código do produto", e1);
						NotifierHelper.notifyErro("Ocorreu um erro", "Ocorreu um erro ao buscar o código do produto", e1);
					}
				}
			}
		});
		txtCodigo.setText("");
		GridData gdTxtCodigo = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gdTxtCodigo.widthHint = 352;
		txtCodigo.setLayoutData(gdTxtCodigo);
		Button btnAdicionarItens = formToolkit.createButton(compositeProdutos, "", SWT.NONE);
		// Opens the filtered product selection through setValorProduto.
		btnAdicionarItens.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setValorProduto();
			}
		});
		btnAdicionarItens.setToolTipText("Consultar itens");
		btnAdicionarItens.setImage(ImageEnum.ICONE_BUSCAR.getImage());

		// SWT.MULTI lets the context menu remove several rows at once.
		tvProdutos = new TableViewer(compositeProdutos, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
		table = tvProdutos.getTable();
		GridData gdTable = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
		gdTable.widthHint = 569;
		gdTable.heightHint = 180;
		table.setLayoutData(gdTable);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		formToolkit.paintBordersFor(table);
		tvProdutos.setContentProvider(ArrayContentProvider.getInstance());

		TableViewerColumn tvcCodigoInterno = new TableViewerColumn(tvProdutos, SWT.NONE);
		TableColumn tblclmnCdInterno = tvcCodigoInterno.getColumn();
		// Each TableViewerColumnSorter makes its column header sortable by the value returned from
		// getValue.
		new TableViewerColumnSorter(tvcCodigoInterno) {

			@Override
			protected Object getValue(Object o) {
				return ((Produto) o).getCodigoInterno();
			}
		};
		tvcCodigoInterno.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Produto) element).getCodigoInterno();
			}

			@Override
			public Color getForeground(Object element) {
				Produto p = (Produto) element;
				// Rows whose computed price is below zero are shown in red; buttonPressed skips
				// them, as the note at the bottom tells the user.
				if (produtos.get(p).compareTo(BigDecimal.ZERO) < 0) {
					return SWTResourceManager.getColor(SWT.COLOR_RED);
				} else
					return SWTResourceManager.getColor(SWT.COLOR_BLACK);
			}

		});
		tblclmnCdInterno.setWidth(84);
		tblclmnCdInterno.setText("Cód. Interno");

		TableViewerColumn tvcDescricao = new TableViewerColumn(tvProdutos, SWT.NONE);
		TableColumn tblclmnDescrio = tvcDescricao.getColumn();
		new TableViewerColumnSorter(tvcDescricao) {
			@Override
			protected Object getValue(Object o) {
				return ((Produto) o).getDescricao();
			}
		};
		tvcDescricao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Produto) element).getDescricao();
			}

			@Override
			public Color getForeground(Object element) {
				Produto p = (Produto) element;
				if (produtos.get(p).compareTo(BigDecimal.ZERO) < 0) {
					return SWTResourceManager.getColor(SWT.COLOR_RED);
				} else
					return SWTResourceManager.getColor(SWT.COLOR_BLACK);
			}
		});
		tblclmnDescrio.setWidth(222);
		tblclmnDescrio.setText("Descrição");

		TableViewerColumn tvcValorAtual = new TableViewerColumn(tvProdutos, SWT.NONE);
		TableColumn tblclmnValorAtual = tvcValorAtual.getColumn();
		new TableViewerColumnSorter(tvcValorAtual) {

			@Override
			protected Object getValue(Object o) {
				return ((Produto) o).getValorUnitarioComercial();
			}
		};
		tvcValorAtual.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				BigDecimal valorUnitario = ((Produto) element).getValorUnitarioComercial();
				if (valorUnitario != null) {
					// Formats with the default-locale ICU currency format; a product without a
					// price shows an empty cell.
					return NumberFormat.getCurrencyInstance().format(valorUnitario);
				} else {
					return "";
				}
			}

			@Override
			public Color getForeground(Object element) {
				Produto p = (Produto) element;
				if (produtos.get(p).compareTo(BigDecimal.ZERO) < 0) {
					return SWTResourceManager.getColor(SWT.COLOR_RED);
				} else
					return SWTResourceManager.getColor(SWT.COLOR_BLACK);
			}

		});
		tblclmnValorAtual.setText("Valor atual");
		tblclmnValorAtual.setWidth(87);
		tvcPercentualValor = new TableViewerColumn(tvProdutos, SWT.NONE);
		tblclmnValorpercentual = tvcPercentualValor.getColumn();
		// Per-row editing of the entered amount or percentage; the editor receives the viewer,
		// this dialog and the shared percentualValorProduto map.
		tvcPercentualValor
				.setEditingSupport(new EditarPercentualValorAtualizacaoManualValorProduto(tvProdutos, this, percentualValorProduto));
		tblclmnValorpercentual.setText("Percentual");
		tblclmnValorpercentual.setAlignment(SWT.CENTER);
		// Orders rows by the computed price held in produtos.
		new TableViewerColumnSorter(tvcPercentualValor) {

			@Override
			protected Object getValue(Object o) {
				return produtos.get(o);
			}
		};
		tvcPercentualValor.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				// Shows the entered amount or percentage as a plain number in the default locale.
				return NumberFormat.getNumberInstance().format(percentualValorProduto.get(element));
			}

		});
		tblclmnValorpercentual.setWidth(90);
		TableViewerColumn tvcValorFuturo = new TableViewerColumn(tvProdutos, SWT.NONE);
		TableColumn tblclmnValorFuturo = tvcValorFuturo.getColumn();
		new TableViewerColumnSorter(tvcValorFuturo) {
			@Override
			protected Object getValue(Object o) {
				return produtos.get(o);
			}
		};
		tvcValorFuturo.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				return NumberFormat.getCurrencyInstance().format(produtos.get(element));
			}

			@Override
			public Color getForeground(Object element) {
				Produto p = (Produto) element;
				if (produtos.get(p).compareTo(BigDecimal.ZERO) < 0) {
					return SWTResourceManager.getColor(SWT.COLOR_RED);
				} else
					return SWTResourceManager.getColor(SWT.COLOR_BLACK);
			}

		});
		tblclmnValorFuturo.setWidth(100);
		tblclmnValorFuturo.setText("Valor atualizado");

		Menu menu = new Menu(table);
		table.setMenu(menu);

		MenuItem mntmRemoverProduto = new MenuItem(menu, SWT.NONE);
		// After confirmation, removes the selected products from both the table list and produtos,
		// so they are neither shown nor saved.
		mntmRemoverProduto.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				List<Produto> produtosSelecionado = SelectionHelper.getObjects(tvProdutos.getSelection());
				if (produtosSelecionado.isEmpty())
					return;
				else if (MessageHelper.openConfirm("Deseja remover o(s) produto(s) selecionados?")) {
					produtosTabela.removeAll(produtosSelecionado);
					for (Produto produto : produtosSelecionado) {
						produtos.remove(produto);
					}
					tvProdutos.refresh();
				}
			}
		});
		mntmRemoverProduto.setImage(ImageEnum.ICONE_REMOVER.getImage());
		mntmRemoverProduto.setText("Remover produto");

		// Italic note spanning the whole dialog width explaining the red rows.
		Label lblAlert = new Label(area, SWT.NONE);
		lblAlert.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 6, 1));
		lblAlert.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.ITALIC));
		formToolkit.adapt(lblAlert, true, true);
		lblAlert.setText(" * Não serão atualizados produtos em vermelho, pois eles possuem o valor negativo!");

		return area;
	}

	/**
	 * Applies the same value vl to every listed product with the current operation and calculation
	 * type, and records vl as that product's entered value, replacing any per-row edit.
	 */
	private void atualizarValorProduto(List<Produto> findByDepartamentoMarca, BigDecimal vl) {
		for (Produto produto : findByDepartamentoMarca) {
			if (isPercentual()) {
				calcularPercentual(produto, vl);
			} else {
				calcularValorProduto(produto, vl);
			}
			percentualValorProduto.put(produto, vl);
		}
	}

	/**
	 * Recomputes each row from its own stored value; every product in produtosTabela needs an
	 * entry in percentualValorProduto, which atualizarValorProduto provides when the row is added.
	 */
	public void atualizaValorTabela() {
		for (Produto produto : produtosTabela) {
			if (isPercentual()) {
				calcularPercentual(produto, percentualValorProduto.get(produto));
			} else {
				calcularValorProduto(produto, percentualValorProduto.get(produto));
			}
		}
	}

	/**
	 * Fixed-amount case. With a price of 10.00 and vl 2.50, add gives 12.50 and subtract gives
	 * 7.50; subtracting 12 gives -2.00, which is shown red and not saved.
	 */
	private void calcularValorProduto(Produto produto, BigDecimal vl) {
		if (isSoma()) {
			produtos.put(produto, MoneyHelper.somar(produto.getValorUnitarioComercial(), vl));
		} else {
			produtos.put(produto, MoneyHelper.subtrair(produto.getValorUnitarioComercial(), vl));
		}
	}

	/**
	 * Percentage case. The share is vl * price / 100, so 15 on 20.00 is 3.00; add then gives 23.00
	 * and subtract gives 17.00.
	 */
	private void calcularPercentual(Produto produto, BigDecimal vl) {
		BigDecimal vlCalculado = MoneyHelper.dividir(MoneyHelper.multiplicar(vl, produto.getValorUnitarioComercial()),
				MoneyHelper.ONE_HUNDRED);
		if (isSoma()) {
			produtos.put(produto, MoneyHelper.somar(produto.getValorUnitarioComercial(), vlCalculado));
		} else {
			produtos.put(produto, MoneyHelper.subtrair(produto.getValorUnitarioComercial(), vlCalculado));
		}
	}

	/**
	 * Reads both filters, validates the value, opens the product selection dialog limited by
	 * department and brand, adds the chosen products that are not yet listed and recomputes all
	 * rows with the typed value.
	 */
	private void setValorProduto() {
		Departamento departamento = (Departamento) SelectionHelper.getObject(cvDepartamento.getSelection());
		Marca marca = (Marca) SelectionHelper.getObject(cvMarca.getSelection());
		if (txtValor.getText().isEmpty()) {
			setErrorMessage("Informe o " + getPorcentagemOrValor().trim() + " corretamente ");
			return;
		}
		try {
			BigDecimal vl = FormatterHelper.parseBigDecimal(txtValor.getText());
			// Subtracting 100% or more would leave a price of zero or below; for example, 100% of
			// 20.00 gives 0.00 and 120% gives -4.00, so such a value is refused here.
			if (isPercentual() && !isSoma() && vl.compareTo(MoneyHelper.ONE_HUNDRED) >= 0) {
				setErrorMessage("Não é possível colocar um percentual igual ou maior que 100% na operação de subtração");
				return;
			}
			setErrorMessage(null);
			List<Produto> openProdutosSelectionDialog = DialogHelper
					.openProdutosMultipleSelectionDialog(serviceProduto.findProdutoEtiquetaForSelectioDialog(departamento, marca, null, null,
							null, false));
			for (Produto produto : openProdutosSelectionDialog) {
				if (!produtosTabela.contains(produto))
					produtosTabela.add(produto);
			}
			// Nothing is chosen and nothing was listed before, so the table is left as it is.
			if (produtosTabela.isEmpty())
				return;
			atualizarValorProduto(produtosTabela, vl);
			tvProdutos.setInput(produtosTabela);
			tvProdutos.refresh();
		} catch (ParseException ex) {
			log.error("Erro ao converter valor ", ex);
		}
	}

	/**
	 * Label text for the current calculation type: "Percentual" when code 1 is selected, otherwise
	 * "Valor". It relies on the combo having a selection, which createDialogArea sets before the
	 * first call.
	 */
	public String getPorcentagemOrValor() {
		@SuppressWarnings("deprecation")
		Integer selecao = (Integer) SelectionHelper.getObject(cvValorPercentual.getSelection());
		if (selecao.equals(1)) {
			return "Percentual";
		} else {
			return "Valor";
		}
	}

	/**
	 * Assigned in createDialogArea and read later by the calculation-type listener to rename the
	 * column.
	 */
	private TableViewerColumn tvcPercentualValor;
	private TableColumn tblclmnValorpercentual;

	/**
	 * On OK, it requires at least one product and a typed value, then asks for confirmation. Every
	 * product whose computed price is not negative gets the new price and a profit percentage. It
	 * is then saved and gets a sale-price history record. Any other button goes straight to the
	 * base handling.
	 */
	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == IDialogConstants.OK_ID) {
			if (produtos.isEmpty()) {
				setErrorMessage("Nenhum produto informado! Selecione o produto e o valor ou percentual a ser alterado.");
				return;
			} else if (txtValor.getText().isEmpty()) {
				setErrorMessage("Informe o " + getPorcentagemOrValor().trim() + " corretamente ");
				return;
			}
			if (MessageHelper.openQuestionYesNo("Deseja atualizar o valor dos produtos selecionados?") != IDialogConstants.YES_ID)
				return;
			HistoricoPrecoVendaProdutoService serviceHistoricoPrecoVenda = new HistoricoPrecoVendaProdutoService();
			for (Entry<Produto, BigDecimal> produtoMap : produtos.entrySet()) {
				if (produtoMap.getValue().compareTo(BigDecimal.ZERO) < 0)
					continue;
				Produto produto = produtoMap.getKey();
				produto.setValorUnitarioComercial(produtoMap.getValue());
				// With a purchase price of zero the profit percentage is set to zero instead of
				// calling calcularPercentualDiferencaValores; otherwise the helper's result is
				// sign-flipped by multiplying by -1.
				if (produto.getValorCompra().compareTo(BigDecimal.ZERO) == 0) {
					produto.setPercentualLucro(BigDecimal.ZERO);
				} else
					produto.setPercentualLucro(MoneyHelper.calcularPercentualDiferencaValores(produto.getValorCompra(), produtoMap.getValue())
							.multiply(new BigDecimal(-1)));

				// The service holds the product as state, so setProduto must come before
				// saveOrUpdate, and the history record is built from the product the service holds
				// afterwards.
				serviceProduto.setProduto(produto);
				serviceProduto.saveOrUpdate();
				serviceHistoricoPrecoVenda.gerarNovoHistoricoPrecoVenda(serviceProduto.getProduto());
			}
			NotifierHelper.notifySuccess("Valores alterados", "Os produtos forma alterados e salvos com sucesso!");
			super.buttonPressed(buttonId);
		}
		super.buttonPressed(buttonId);
	}

	/**
	 * Return the initial size of the dialog.
	 */
	@Override
	protected Point getInitialSize() {
		return new Point(641, 566);
	}

	/**
	 * True when the calculation combo holds code 1 (percentage).
	 */
	private boolean isPercentual() {
		return SelectionHelper.getObject(cvValorPercentual.getSelection()).equals(1);
	}

	/**
	 * True when the operation combo holds code 0 (add).
	 */
	private boolean isSoma() {
		return SelectionHelper.getObject(cvTipoOperacao.getSelection()).equals(0);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// OK and Cancel both get icons from the plugin bundle, and the false argument means
		// neither is the default button.
		buttonOk = createButton(parent, IDialogConstants.OK_ID,
				IDialogConstants.OK_LABEL, false);
		buttonOk.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/funcoes/check16.png"));
		buttonCancel = createButton(parent, IDialogConstants.CANCEL_ID,
				IDialogConstants.CANCEL_LABEL, false);
		buttonCancel.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf",
				"assets/funcoes/cancelar16.png"));
	}

	@Override
	public String getTitleDialog() {
		return "Atualização manual de valor dos produtos";
	}

	@Override
	public String getMessageDialog() {
		return "Informe os produtos dos quais deseja alterar o valor de venda. Informe o percentual ou valor.";
	}

	@Override
	public Image getImageDialog() {
		// No image is shown in the dialog title area.
		return null;
	}
}
