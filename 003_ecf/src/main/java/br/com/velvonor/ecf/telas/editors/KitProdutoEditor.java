/*
 * Edits a product that is a kit of other products in an Eclipse editor part. The product, its
 * KitProduto and the kit's item list live in one ProdutoViewModel, and every method reads and
 * writes that shared state. addComponents builds the form and ends with updateDataBind, which
 * disposes the old DataBindingContext and binds the widgets and item table to the current model
 * objects again. Each change to the item list or totals goes through atualizaTotalKit, which
 * rebuilds the bindings so the screen shows the new model values. A typed kit value is spread back
 * over the items as per-item discounts, and saving validates the kit before saving the product.
 */
package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.boletos.util.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EditingSupportHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.services.ParametroCadastroService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.KitProdutoViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.ProdutoViewModel;
import br.com.velvonor.ecf.dominio.modelo.preferencia.ParametroCadastro;
import br.com.velvonor.ecf.dominio.modelo.produto.ItemKitProduto;
import br.com.velvonor.ecf.dominio.modelo.produto.KitProduto;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.telas.editingSupport.EditarQuantidadeItemKitProduto;
import br.com.velvonor.ecf.telas.editingSupport.EditarValorDescontoItemKitProduto;
import br.com.velvonor.ecf.telas.editors.editorsInput.KitProdutoEditorInput;
import br.com.velvonor.ecf.telas.widgets.formatter.VelvonorFormattedDateText;

import java.math.BigDecimal;
import java.text.NumberFormat;

import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.databinding.viewers.ObservableListContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;

/**
 * Fills in the VelvonorEditor hooks: building the form, saving, deactivating, dirty state and
 * initial focus.
 */
public class KitProdutoEditor extends VelvonorEditor {

	/**
	 * Replaced on every updateDataBind, which disposes the old context first so its bindings stop
	 * syncing widgets with model objects that may since have been replaced.
	 */
	DataBindingContext bindingContext;

	private Logger log = Logger.getLogger(KitProdutoEditor.class);
	public static final String ID = "br.com.velvonor.ecf.kitProdutoEditor";
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	/**
	 * Holds the product being edited; its kit and item list back the table, the totals and all
	 * bindings. init replaces the product, and so does excluirDesativarRegistro.
	 */
	private ProdutoViewModel viewModelProduto = new ProdutoViewModel();
	/**
	 * Used only in salvarRegistro, to validate the kit before the product is saved.
	 */
	private KitProdutoViewModel viewModelKit = new KitProdutoViewModel();
	private Text txtDataCadastro;
	private Text txtDataAlteracao;
	private Text txtUsuarioCadastro;
	private Text txtUsuarioAlteracao;
	private Text txtEmpresa;
	private Text txtCodigo;
	private Text txtDescricao;
	private Text txtInfAdicionais;
	private Text txtLocalizacao;
	private Text txtBuscaProduto;
	private Text txtValorItens;
	private Text txtValorKit;
	private TableViewer tvProdutos;

	public KitProdutoEditor() {
		viewModelKit = new KitProdutoViewModel();
	}

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		// The cast means this editor only accepts a KitProdutoEditorInput; any other input type
		// fails here with a ClassCastException.
		KitProdutoEditorInput kitInput = (KitProdutoEditorInput) input;
		viewModelProduto.setProduto(kitInput.getProduto());
		// The deactivate action is offered only for a product that is already persisted (non-null
		// id) and not yet deactivated.
		setShowDesativar(viewModelProduto.getProduto().getId() != null && !viewModelProduto.isDesativado());
		setSite(site);
		setInput(kitInput);
	}

	@Override
	protected void setAsyncFocus() {
		// Covers both the time before addComponents creates the field and the time after the
		// editor's widgets are disposed.
		if (txtDescricao != null && !txtDescricao.isDisposed()) {
			txtDescricao.setFocus();
		}
	}

	@Override
	public boolean isDirty() {
		Produto produto = viewModelProduto.getProduto();
		// A persisted product takes its dirty state from the view model.
		if (produto.getId() != null) {
			return viewModelProduto.isDirty();
		}
		// se nao tem id, eh necessario descartar somente quando estiver
		// digitado alguma coisa
		if (produto.getDescricao() != null) {
			// The binding writes text into descricao once the user types. Clearing the field
			// afterwards leaves an empty string, not null, so the editor still counts as dirty.
			return true;
		}
		return false;
	}

	@Override
	protected void salvarRegistro() {
		// Points the kit view model at the product's current kit right before validation, so the
		// check sees the kit as edited on screen.
		viewModelKit.setKitProduto(viewModelProduto.getProduto().getKitProduto());

		// The success notice and closing need both statuses to be OK; on any other status the
		// editor stays open with the user's data.
		if (viewModelKit.validarKit(viewModelKit.getKitProduto()).isOK()) {
			if (viewModelProduto.salvarRegistro().isOK()) {
				NotifierHelper.notifySuccess("Salvo com sucesso", "O kit foi salvo com sucesso.");
				closeThisEditor();
			}
		}
	}

	@Override
	protected void excluirDesativarRegistro() {
		// Reloads the product by id, so unsaved edits in the form are dropped and only the ativo
		// flag changes in what is saved. This needs a non-null id, which holds when the action is
		// shown, because init enables it only for persisted products.
		viewModelProduto.setProduto(viewModelProduto.find(viewModelProduto.getProduto().getId()));
		viewModelProduto.getProduto().setAtivo(false);
		if (viewModelProduto.salvarRegistro().isOK()) {
			MessageHelper.openInformation("O KIT de produtos foi desativado com sucesso.");
			closeThisEditor();
		}
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
		// Sends the workbench save command through the same validate-then-save path as the
		// editor's own save action.
		salvarRegistro();
	}

	@Override
	protected void addComponents(Composite compositeTop) {
		// inserir widgets abaixo

		compositeTop.setLayout(new GridLayout(2, false));
		setTitulo("Kit de produtos");
		setImagem(ResourceManager.getPluginImage("produto/kit32.png"));

		// The identification section spans both columns of the two-column top grid.
		Section sctnIdentificacao = formToolkit.createSection(compositeTop, Section.TITLE_BAR);
		sctnIdentificacao.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		formToolkit.paintBordersFor(sctnIdentificacao);
		sctnIdentificacao.setText("Identificação");

		Composite compositeIdentificacao = new Composite(sctnIdentificacao, SWT.NONE);
		formToolkit.adapt(compositeIdentificacao);
		formToolkit.paintBordersFor(compositeIdentificacao);
		sctnIdentificacao.setClient(compositeIdentificacao);
		// There are six columns per row: code label, code field, description label and a
		// description field spanning 3 (1+1+1+3). The second row has a 3-wide info field plus the
		// location pair (1+3+1+1).
		compositeIdentificacao.setLayout(new GridLayout(6, false));

		Label lblCodigo = new Label(compositeIdentificacao, SWT.NONE);
		lblCodigo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCodigo, true, true);
		lblCodigo.setText("Código interno");

		txtCodigo = new Text(compositeIdentificacao, SWT.BORDER);
		GridData gdTxtCodigo = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtCodigo.widthHint = 224;
		txtCodigo.setLayoutData(gdTxtCodigo);
		formToolkit.adapt(txtCodigo, true, true);

		Label lblDescricao = new Label(compositeIdentificacao, SWT.NONE);
		lblDescricao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDescricao, true, true);
		lblDescricao.setText("Descrição");

		txtDescricao = new Text(compositeIdentificacao, SWT.BORDER);
		txtDescricao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		formToolkit.adapt(txtDescricao, true, true);

		Label lblInfAdicionais = new Label(compositeIdentificacao, SWT.NONE);
		lblInfAdicionais.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblInfAdicionais, true, true);
		lblInfAdicionais.setText("Inf. adicionais");

		txtInfAdicionais = new Text(compositeIdentificacao, SWT.BORDER);
		txtInfAdicionais.setMessage("Insira informações relacionadas ao material, composição ou algum outro detalhe importante.");
		txtInfAdicionais.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1));
		formToolkit.adapt(txtInfAdicionais, true, true);

		Label lblLocalizacao = new Label(compositeIdentificacao, SWT.NONE);
		lblLocalizacao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblLocalizacao, true, true);
		lblLocalizacao.setText("Localização");

		txtLocalizacao = new Text(compositeIdentificacao, SWT.BORDER);
		txtLocalizacao.setMessage("Onde o produto está localizado? Ex: Prateleira 3.");
		txtLocalizacao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtLocalizacao, true, true);
		// This empty label takes the first cell of the next top-grid row, so the products section
		// after it sits in the second column.
		new Label(compositeTop, SWT.NONE);

		Section sctnProdutos = formToolkit.createSection(compositeTop, Section.TITLE_BAR);
		sctnProdutos.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(sctnProdutos);
		sctnProdutos.setText("Produtos");

		Composite composite = new Composite(sctnProdutos, SWT.NONE);
		formToolkit.adapt(composite);
		formToolkit.paintBordersFor(composite);
		sctnProdutos.setClient(composite);
		// Seven columns. The search field (span 2), the add button and four filler labels make the
		// first row. The table spans all seven, and three fillers plus two label/field pairs make
		// the totals row.
		composite.setLayout(new GridLayout(7, false));

		txtBuscaProduto = new Text(composite, SWT.BORDER);
		txtBuscaProduto.setMessage("Informe o código interno ou EAN");
		GridData gdTxtBuscaProduto = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
		gdTxtBuscaProduto.widthHint = 313;
		txtBuscaProduto.setLayoutData(gdTxtBuscaProduto);
		formToolkit.adapt(txtBuscaProduto, true, true);
		// Acts on key release of Enter or Tab, and only when the field has text. The whole text is
		// looked up as an internal code or EAN.
		txtBuscaProduto.addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent e) {
				if ((e.character == SWT.CR || e.character == SWT.TAB) && txtBuscaProduto.getText() != null && !txtBuscaProduto.getText().isEmpty()) {
					try {
						String codigoInterno = txtBuscaProduto.getText();
						Produto produto = viewModelProduto.findByCodigoInternoOrEAN(codigoInterno);
						// On a match the product is added (or an existing item gets one more
						// unit), totals are rebuilt along with the table bindings, and the field
						// is cleared for the next code. On a miss the error shows the typed code
						// and the text stays.
						if (produto != null) {
							adicionarItemKit(produto);
							atualizaTotalKit();
							txtBuscaProduto.setText("");
						} else {
							MessageHelper.openErrorStatus("Ocorreu um erro ao adicionar o produto (ex)", "Produto não encontrado [" + codigoInterno + "]");
						}
					} catch (NumberFormatException nfe) {
						log.error("Ocorreu um erro ao manipular a quantidade informada do produto", nfe);
						MessageHelper.openErrorStatus("Ocorreu um erro ao adicionar o produto (ex)", "Quantidade informada é inválida",
								ExceptionHelper.getStackTrace(nfe));
						// Selecting the text lets the user type over the rejected entry at once.
						txtBuscaProduto.selectAll();
					} catch (Exception e2) {
						// Any other failure is logged and shown with its message and stack trace,
						// and the typed text is left as it was.
						log.error("Ocorreu um erro ao adicionar o produto", e2);
						MessageHelper.openErrorStatus("Ocorreu um erro ao adicionar o produto (ex)", e2.getMessage(), ExceptionHelper.getStackTrace(e2));
					}
				}
			}
		});

		Button btnAdicionarProduto = new Button(composite, SWT.NONE);
		btnAdicionarProduto.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/funcoes/plus16.png"));
		btnAdicionarProduto.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A null result adds nothing, but the totals are still recalculated.
				Produto produto = DialogHelper.openProdutoSelectionDialog(false);
				if (produto != null) {
					adicionarItemKit(produto);
				}
				atualizaTotalKit();
				initDataBinding();
			}
		});
		formToolkit.adapt(btnAdicionarProduto, true, true);
		// These four fillers complete the first seven-cell row (2 + 1 + 4).
		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE);

		// Each row is an ItemKitProduto from the kit's itemKit list. The observable content
		// provider and input are set in initDataBinding, not here.
		tvProdutos = new TableViewer(composite, SWT.BORDER | SWT.FULL_SELECTION);
		Table tableProdutos = tvProdutos.getTable();
		tableProdutos.setLinesVisible(true);
		tableProdutos.setHeaderVisible(true);
		tableProdutos.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 7, 1));
		formToolkit.paintBordersFor(tableProdutos);

		TableViewerColumn tbcCodigo = new TableViewerColumn(tvProdutos, SWT.NONE);
		TableColumn tblclmnCodigo = tbcCodigo.getColumn();
		tbcCodigo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// Every label provider casts the row to ItemKitProduto and prints empty text for a
				// null row.
				ItemKitProduto obj = (ItemKitProduto) element;
				if (obj != null) {
					return obj.getCodigoInterno();
				}
				return "";
			}
		});

		tblclmnCodigo.setWidth(100);
		tblclmnCodigo.setText("Código");

		TableViewerColumn tvcDescricao = new TableViewerColumn(tvProdutos, SWT.NONE);
		TableColumn tblclmnDescricao = tvcDescricao.getColumn();
		tvcDescricao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ItemKitProduto obj = (ItemKitProduto) element;
				if (obj != null) {
					return obj.getDescricao();
				}
				return "";
			}
		});
		tblclmnDescricao.setWidth(400);
		tblclmnDescricao.setText("Descrição");

		TableViewerColumn tvcQuantidade = new TableViewerColumn(tvProdutos, SWT.NONE);
		// Quantity cells are edited through EditarQuantidadeItemKitProduto, which receives this
		// editor and so can reach the public atualizaTotalKit and updateDataBind.
		tvcQuantidade.setEditingSupport(new EditarQuantidadeItemKitProduto(tvProdutos, this));
		TableColumn tblclmnQuantidade = tvcQuantidade.getColumn();
		tvcQuantidade.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ItemKitProduto obj = (ItemKitProduto) element;
				if (obj != null) {
					return FormatterHelper.parseBigDecimalToString("", obj.getQuantidade());
				}
				return "";
			}
		});
		tblclmnQuantidade.setWidth(100);
		tblclmnQuantidade.setText("Quantidade");

		TableViewerColumn tvcValorOriginal = new TableViewerColumn(tvProdutos, SWT.NONE);
		TableColumn tblclmnValorOriginal = tvcValorOriginal.getColumn();
		tvcValorOriginal.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ItemKitProduto obj = (ItemKitProduto) element;
				if (obj != null) {
					// Money columns use the default locale's currency format, so the same value
					// prints with different symbols and separators on different locales.
					return NumberFormat.getCurrencyInstance().format(obj.getValorProduto());
				}
				return "";
			}
		});
		tblclmnValorOriginal.setWidth(100);
		tblclmnValorOriginal.setText("Valor original");

		TableViewerColumn tvcValorDesconto = new TableViewerColumn(tvProdutos, SWT.NONE);
		// Discount cells are edited through EditarValorDescontoItemKitProduto, which also receives
		// this editor.
		tvcValorDesconto.setEditingSupport(new EditarValorDescontoItemKitProduto(tvProdutos, this));
		TableColumn tblclmnValorDesconto = tvcValorDesconto.getColumn();
		tvcValorDesconto.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ItemKitProduto obj = (ItemKitProduto) element;
				if (obj != null) {
					return NumberFormat.getCurrencyInstance().format(obj.getDesconto());
				}
				return "";
			}
		});
		tblclmnValorDesconto.setWidth(100);
		tblclmnValorDesconto.setText("Desconto");

		TableViewerColumn tvcTotal = new TableViewerColumn(tvProdutos, SWT.NONE);
		TableColumn tblclmnTotal = tvcTotal.getColumn();
		tvcTotal.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ItemKitProduto obj = (ItemKitProduto) element;
				if (obj != null) {
					// Shows the stored item valor instead of computing it here. adicionarItemKit
					// and ratearValorItensKit keep that value up to date.
					return NumberFormat.getCurrencyInstance().format(obj.getValor());
				}
				return "";
			}
		});
		tblclmnTotal.setWidth(100);
		tblclmnTotal.setText("Total");

		// The two stock columns exist only when the logged company's preferences are present and
		// enable them. They are added once while the form is built.
		if (PreferenciaHelper.getPreferenciaEmpresaLogada() != null
				&& PreferenciaHelper.getPreferenciaEmpresaLogada().isExibirColunasEstoqueReservadoDisponivel()) {
			TableViewerColumn tvcQtdeDisponivel = new TableViewerColumn(tvProdutos, SWT.NONE);
			TableColumn tblclmnQtdeDisponivel = tvcQtdeDisponivel.getColumn();
			tvcQtdeDisponivel.setLabelProvider(new ColumnLabelProvider() {
				@Override
				public String getText(Object element) {
					ItemKitProduto obj = (ItemKitProduto) element;
					if (obj != null) {
						// Stock figures come from the item's Produto, rounded to two places before
						// formatting.
						return FormatterHelper.parseBigDecimalToString("", FormatterHelper.arredondarDuasCasas(obj.getProduto().getQuantidadeDisponivel()));
					}
					return "";
				}
			});
			tblclmnQtdeDisponivel.setWidth(100);
			tblclmnQtdeDisponivel.setText("Qtde. disponivel");

			TableViewerColumn tvcQtdeReservada = new TableViewerColumn(tvProdutos, SWT.NONE);
			TableColumn tblclmnQtdeReservada = tvcQtdeReservada.getColumn();
			tvcQtdeReservada.setLabelProvider(new ColumnLabelProvider() {
				@Override
				public String getText(Object element) {
					ItemKitProduto obj = (ItemKitProduto) element;
					if (obj != null) {
						return FormatterHelper.parseBigDecimalToString("", FormatterHelper.arredondarDuasCasas(obj.getProduto().getQuantidadeReservada()));
					}
					return "";
				}
			});
			tblclmnQtdeReservada.setWidth(100);
			tblclmnQtdeReservada.setText("Qtde. reservada");
		}

		// A separate preference flag adds this column, which prints the item product's
		// quantidadeMinima rounded to two places.
		if (PreferenciaHelper.getPreferenciaEmpresaLogada() != null && PreferenciaHelper.getPreferenciaEmpresaLogada().isExibirColunasEstoqueTotal()) {
			TableViewerColumn tvcQtdeTotal = new TableViewerColumn(tvProdutos, SWT.NONE);
			TableColumn tblclmnQtdeTotal = tvcQtdeTotal.getColumn();
			tvcQtdeTotal.setLabelProvider(new ColumnLabelProvider() {
				@Override
				public String getText(Object element) {
					ItemKitProduto obj = (ItemKitProduto) element;
					if (obj != null) {
						return FormatterHelper.parseBigDecimalToString("", FormatterHelper.arredondarDuasCasas(obj.getProduto().getQuantidadeMinima()));
					}
					return "";
				}
			});
			tblclmnQtdeTotal.setWidth(100);
			tblclmnQtdeTotal.setText("Qtde. total");
		}
		// Three fillers come before the two label/field pairs, so the totals row also fills seven
		// cells (3 + 4) and ends at the right edge.
		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE);

		Menu menuTodos = new Menu(tvProdutos.getTable());
		tvProdutos.getTable().setMenu(menuTodos);

		MenuItem miRemoverItemKitProduto = new MenuItem(menuTodos, SWT.NONE);
		miRemoverItemKitProduto.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// With nothing selected the helper yields null and the action does nothing.
				ItemKitProduto itemKitProduto = (ItemKitProduto) SelectionHelper.getObject(tvProdutos.getSelection());
				if (itemKitProduto == null) {
					return;
				}
				// The other items keep their discounts. Totals are recomputed from what remains,
				// so the kit value drops by the removed item's valor.
				viewModelProduto.getProduto().getKitProduto().getItemKit().remove(itemKitProduto);
				atualizaTotalKit();
				updateDataBind();
			}
		});
		miRemoverItemKitProduto.setText("Remover produto");
		miRemoverItemKitProduto.setImage(ImageEnum.ICONE_REMOVER.getImage());

		Label lblValorItens = formToolkit.createLabel(composite, "Valor dos itens", SWT.NONE);
		lblValorItens.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1));

		txtValorItens = new Text(composite, SWT.BORDER);
		// Disabled because the items' value is derived by atualizaTotalKit and only shown.
		txtValorItens.setEnabled(false);
		GridData gdTxtValorItens = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtValorItens.widthHint = 230;
		txtValorItens.setLayoutData(gdTxtValorItens);
		formToolkit.adapt(txtValorItens, true, true);

		Label lblValorKit = new Label(composite, SWT.NONE);
		lblValorKit.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblValorKit, true, true);
		lblValorKit.setText("Valor do kit");

		txtValorKit = new Text(composite, SWT.BORDER);
		// The kit value is the one editable total. Leaving the field spreads the typed value over
		// the items as discounts.
		txtValorKit.addFocusListener(new FocusAdapter() {

			public void focusLost(FocusEvent e) {
				// EditingSupportHelper parses the text. A null or non-positive result is ignored
				// by ratearValorItensKit.
				ratearValorItensKit(EditingSupportHelper.getValorInformado(txtValorKit.getText()));
			}

			public void focusGained(FocusEvent e) {
				// Selecting everything on focus lets a new value replace the old one in one go.
				txtValorKit.selectAll();
			}
		});
		GridData gdTxtValorItem = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtValorItem.widthHint = 230;
		txtValorKit.setLayoutData(gdTxtValorItem);
		formToolkit.adapt(txtValorKit, true, true);

		// TWISTIE makes this section collapsible. Its fields are disabled and are filled only
		// through bindings to the product's log and company.
		Section sctnLog = formToolkit.createSection(compositeTop, Section.TWISTIE | Section.TITLE_BAR);
		sctnLog.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		formToolkit.paintBordersFor(sctnLog);
		sctnLog.setText("Log");

		Composite compositeLog = formToolkit.createComposite(sctnLog, SWT.NONE);
		formToolkit.paintBordersFor(compositeLog);
		sctnLog.setClient(compositeLog);
		compositeLog.setLayout(new GridLayout(4, false));

		Label lblDataCadastro = new Label(compositeLog, SWT.NONE);
		lblDataCadastro.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDataCadastro, true, true);
		lblDataCadastro.setText("Data cadastro");

		// VelvonorFormattedDateText supplies a Text control, which initDataBinding binds through
		// date converters.
		txtDataCadastro = new VelvonorFormattedDateText(compositeLog).getControl();
		txtDataCadastro.setEnabled(false);
		GridData gdtxtDataCadastro = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdtxtDataCadastro.widthHint = 66;
		txtDataCadastro.setLayoutData(gdtxtDataCadastro);
		formToolkit.adapt(txtDataCadastro, true, true);

		Label lblUsurioCadastro = new Label(compositeLog, SWT.NONE);
		lblUsurioCadastro.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblUsurioCadastro, true, true);
		lblUsurioCadastro.setText("Usu\u00E1rio cadastro");

		txtUsuarioCadastro = new Text(compositeLog, SWT.BORDER);
		txtUsuarioCadastro.setEnabled(false);
		txtUsuarioCadastro.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtUsuarioCadastro, true, true);

		Label lblDataAlterao = new Label(compositeLog, SWT.NONE);
		lblDataAlterao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDataAlterao, true, true);
		lblDataAlterao.setText("Data altera\u00E7\u00E3o");

		txtDataAlteracao = new VelvonorFormattedDateText(compositeLog).getControl();
		txtDataAlteracao.setEnabled(false);
		txtDataAlteracao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtDataAlteracao, true, true);

		Label lblUsurioAlterao = new Label(compositeLog, SWT.NONE);
		lblUsurioAlterao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblUsurioAlterao, true, true);
		lblUsurioAlterao.setText("Usu\u00E1rio altera\u00E7\u00E3o");

		txtUsuarioAlteracao = new Text(compositeLog, SWT.BORDER);
		txtUsuarioAlteracao.setEnabled(false);
		txtUsuarioAlteracao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtUsuarioAlteracao, true, true);

		Label lblEmpresa = new Label(compositeLog, SWT.NONE);
		lblEmpresa.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblEmpresa, true, true);
		lblEmpresa.setText("Empresa");

		txtEmpresa = new Text(compositeLog, SWT.BORDER);
		txtEmpresa.setEnabled(false);
		txtEmpresa.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		formToolkit.adapt(txtEmpresa, true, true);

		addBotaoReativar(new Action() {
			@Override
			public void run() {
				// Reactivation goes through the product view model, and the editor closes on an OK
				// status. The boolean passed below is whether the product is currently
				// deactivated.
				if (viewModelProduto.reativarRegistro().isOK()) {
					MessageHelper.openInformation("Marca reativada com sucesso!");
					closeThisEditor();
				}
			}
		}, viewModelProduto.isDesativado());

		// Only for a new product (null id): if the logged company has registration parameters,
		// their todasEmpresasMarca value is copied into todasEmpresas; then the sequential code is
		// generated.
		if (viewModelProduto.getProduto().getId() == null) {
			ParametroCadastro parametroCadastro = new ParametroCadastroService().findParametroCadastroEmpresa(EmpresaHelper.getEmpresaLogada());
			if (parametroCadastro != null) {
				viewModelProduto.getProduto().setTodasEmpresas(parametroCadastro.getTodasEmpresasMarca());
			}
			viewModelProduto.gerarCodigoSequencial();
		}
		// Binding runs last, after the code is generated, so the code field starts with the
		// generated value.
		updateDataBind();
	}

	/**
	 * Turns a typed kit value into per-item discounts. It does nothing for a null or non-positive
	 * value, or for a kit whose items total zero. It also does nothing when the value equals
	 * valorItens minus the kit discount, which is the total already shown. Otherwise the discount
	 * is the percentage by which the value is below valorItens. Each item gets its proportional
	 * share, and the item reached when one discounted slot is left takes whatever remains,
	 * absorbing rounding.
	 */
	private void ratearValorItensKit(BigDecimal valorInformado) {
		if (valorInformado == null || valorInformado.compareTo(BigDecimal.ZERO) <= 0) {
			return;
		}
		if (viewModelProduto.getProduto().getKitProduto().getValorItens().compareTo(BigDecimal.ZERO) == 0) {
			return;
		}
		if(valorInformado.compareTo(viewModelProduto.getProduto().getKitProduto().getValorItens().subtract(viewModelProduto.getProduto().getKitProduto().getDesconto())) == 0){
			return;
		}

		// This count goes down for each item that receives a discount, so 1 marks the last one
		// still to be discounted. An item that is skipped leaves the count higher.
		int quantidadeItens = viewModelProduto.getProduto().getKitProduto().getItemKit().size();

		// With items worth 100 and 50 and a typed 120, valorDesconto and totalDesconto both start
		// at 30. totalDesconto keeps the absolute amount still to hand out.
		BigDecimal valorDesconto = viewModelProduto.getProduto().getKitProduto().getValorItens().subtract(valorInformado);
		BigDecimal totalDesconto = valorDesconto;

		// The discount as a percentage of valorItens, so 30 off 150 gives 20. A kit without items
		// (valorItens zero) returned above.
		valorDesconto = MoneyHelper.dividir(valorDesconto.multiply(MoneyHelper.ONE_HUNDRED), viewModelProduto.getProduto().getKitProduto().getValorItens());

		for (ItemKitProduto item : viewModelProduto.getProduto().getKitProduto().getItemKit()) {
			BigDecimal descontoItem = BigDecimal.ZERO;
			BigDecimal valorItem = item.getQuantidade().multiply(item.getValorProduto());

			// Continuing the example: the 100 item gets 100 × 20 / 100 = 20, leaving 10. The count
			// is then 1, so the 50 item takes the remaining 10. The values become 80 and 40, which
			// sum to the typed 120.
			if (quantidadeItens == 1) {
				descontoItem = totalDesconto;
			} else {

				descontoItem = MoneyHelper.dividir(valorItem.multiply(valorDesconto), MoneyHelper.ONE_HUNDRED);
			}
			// The share is applied only while the item's value minus its current discount exceeds
			// it. Otherwise the item keeps its old discount and does not lower the count.
			if (valorItem.subtract(item.getDesconto()).compareTo(descontoItem) > 0) {
				// When the share exceeds what is left to hand out, the item gets only the
				// remainder, and the remainder then becomes zero.
				if(totalDesconto.subtract(descontoItem).compareTo(BigDecimal.ZERO) >= 0) {
					item.setDesconto(descontoItem);
				} else {
					item.setDesconto(totalDesconto);
				}
				if(totalDesconto.subtract(descontoItem).compareTo(BigDecimal.ZERO) >= 0) {
					totalDesconto = totalDesconto.subtract(descontoItem);
				} else {
					totalDesconto = BigDecimal.ZERO;
				}
				// The item value is rebuilt from valorProduto × quantidade minus the new discount.
				item.setValor(item.getValorProduto().multiply(item.getQuantidade()).subtract(item.getDesconto()));
				quantidadeItens--;
			}
		}
		// Recomputes the kit totals and rebinds, so the table and fields show the new discounts.
		atualizaTotalKit();
	}

	/**
	 * Rebuilds the kit totals from its items. valorKit is the sum of item valor, desconto the sum
	 * of item discounts, and valorItens the sum of quantity × the item product's current
	 * valorUnitarioComercial. For example, items 2 × 10 with 5 off and 1 × 30 give valorKit 45 (15
	 * + 30), desconto 5 and valorItens 50. It ends by rebinding, and it is public because the
	 * editing-support objects receive this editor.
	 */
	public void atualizaTotalKit() {
		KitProduto kitProduto = viewModelProduto.getProduto().getKitProduto();
		BigDecimal totalKit = BigDecimal.ZERO;
		BigDecimal totalDesconto = BigDecimal.ZERO;
		BigDecimal totalOriginal = BigDecimal.ZERO;
		for (ItemKitProduto item : viewModelProduto.getProduto().getKitProduto().getItemKit()) {
			totalDesconto = totalDesconto.add(item.getDesconto());
			totalKit = totalKit.add(item.getValor());
			totalOriginal = totalOriginal.add(item.getQuantidade().multiply(item.getProduto().getValorUnitarioComercial()));
		}
		kitProduto.setValorKit(totalKit);
		kitProduto.setDesconto(totalDesconto);
		// Sets both sides of the kit–product link to the objects currently being edited.
		kitProduto.setProduto(viewModelProduto.getProduto());
		kitProduto.setValorItens(totalOriginal);
		// The kit product is priced at the sum of item values, so every discount lowers its price.
		viewModelProduto.getProduto().setValorUnitarioComercial(totalKit);
		viewModelProduto.getProduto().setKitProduto(kitProduto);
		updateDataBind();
	}

	/**
	 * Adds one unit of a product. If an item with an equal Produto exists, its quantity goes up by
	 * one and its valor by the product's unit price, and its discount stays. For example, quantity
	 * 2 with valor 20 at price 10 becomes 3 with valor 30. Otherwise a new item with quantity 1,
	 * no discount and valor equal to the unit price is appended. Totals are not updated here, so
	 * callers must run atualizaTotalKit.
	 */
	private void adicionarItemKit(Produto produto) {
		ItemKitProduto itemKitProduto = new ItemKitProduto();

		// incrementa caso ja exista
		for (ItemKitProduto itenKit : viewModelProduto.getProduto().getKitProduto().getItemKit()) {
			// Duplicates are found with Produto.equals, so two items count as the same product
			// exactly when that method says so.
			if (itenKit.getProduto().equals(produto)) {
				itenKit.setQuantidade(itenKit.getQuantidade().add(BigDecimal.ONE));
				itenKit.setValor(itenKit.getValor().add(produto.getValorUnitarioComercial()));
				return;
			}
		}

		itemKitProduto.setDescricao(produto.getDescricao());
		itemKitProduto.setKitProduto(viewModelProduto.getProduto().getKitProduto());
		itemKitProduto.setProduto(produto);
		itemKitProduto.setQuantidade(BigDecimal.ONE);
		itemKitProduto.setDesconto(BigDecimal.ZERO);
		itemKitProduto.setValor(produto.getValorUnitarioComercial());
		// valorProduto keeps the unit price from when the item was added. The apportioning and the
		// original-value column read this stored price.
		itemKitProduto.setValorProduto(produto.getValorUnitarioComercial());
		viewModelProduto.getProduto().getKitProduto().getItemKit().add(itemKitProduto);
	}

	/**
	 * A null context means nothing has been bound yet. Disposing an existing one stops its
	 * bindings before new ones are made.
	 */
	public void updateDataBind() {
		if (bindingContext != null) {
			bindingContext.dispose();
		}
		bindingContext = initDataBinding();
	}

	/**
	 * Binds the widgets to the current product, kit and item list. With null strategies each
	 * binding starts by copying the model value into the widget. Pojo observables are not told
	 * about plain setter calls, which is why model changes are followed by a new context.
	 */
	protected DataBindingContext initDataBinding() {
		bindingContext = new DataBindingContext();

		// bind nos campos tela <-> produto
		IObservableValue<String> codigoInternoWidget = WidgetProperties.text(SWT.Modify).observe(txtCodigo);
		IObservableValue<Object> codigoInternoModel = PojoProperties.value("codigoInterno").observe(viewModelProduto.getProduto());
		bindingContext.bindValue(codigoInternoWidget, codigoInternoModel, null, null);

		IObservableValue<String> descricaoWidget = WidgetProperties.text(SWT.Modify).observe(txtDescricao);
		IObservableValue<Object> descricaoModel = PojoProperties.value("descricao").observe(viewModelProduto.getProduto());
		bindingContext.bindValue(descricaoWidget, descricaoModel, null, null);

		// a descricao digitada tambem vai para o kit
		IObservableValue<String> descricaoKitModel = PojoProperties.value("descricao").observe(viewModelProduto.getProduto().getKitProduto());
		// The same description widget drives a second binding, so each typed change is written to
		// the kit's descricao as well as the product's.
		bindingContext.bindValue(descricaoWidget, descricaoKitModel, null, null);

		IObservableValue<String> infAdicionaisWidget = WidgetProperties.text(SWT.Modify).observe(txtInfAdicionais);
		IObservableValue<Object> infAdicionalModel = PojoProperties.value("infAdicional").observe(viewModelProduto.getProduto());
		bindingContext.bindValue(infAdicionaisWidget, infAdicionalModel, null, null);

		IObservableValue<String> localizacaoWidget = WidgetProperties.text(SWT.Modify).observe(txtLocalizacao);
		IObservableValue<Object> localizacaoModel = PojoProperties.value("localizacao").observe(viewModelProduto.getProduto());
		bindingContext.bindValue(localizacaoWidget, localizacaoModel, null, null);

		// Observed with SWT.NONE rather than SWT.Modify, so this text fires no change events and
		// is filled from the model when bound. The kit value field is bound the same way, so a
		// typed kit value reaches the model only through the focus listener.
		IObservableValue<String> valorItensWidget = WidgetProperties.text(SWT.NONE).observe(txtValorItens);
		IObservableValue<Object> valorItensModel = PojoProperties.value("valorItens").observe(viewModelProduto.getProduto().getKitProduto());
		bindingContext.bindValue(valorItensWidget, valorItensModel, DataBindHelper.stringToBigDecimalConverter(),
				DataBindHelper.bigDecimalToMoneyStringConverter(2, 14));

		IObservableValue<String> valorKitWidget = WidgetProperties.text(SWT.NONE).observe(txtValorKit);
		IObservableValue<Object> valorKitModel = PojoProperties.value("valorKit").observe(viewModelProduto.getProduto().getKitProduto());
		bindingContext.bindValue(valorKitWidget, valorKitModel, DataBindHelper.stringToBigDecimalConverter(),
				DataBindHelper.bigDecimalToStringConverter(2, 14));

		// inicia populando a tabela para nao ficar NULL
		ObservableListContentProvider listContentProvider = new ObservableListContentProvider();
		// The content provider is set before the input. The input observes the kit's itemKit
		// property, so the table shows the list object the kit holds at the moment this runs.
		tvProdutos.setContentProvider(listContentProvider);
		IObservableList<Object> itemKitList = PojoProperties.list("itemKit").observe(viewModelProduto.getProduto().getKitProduto());
		tvProdutos.setInput(itemKitList);

		IObservableValue<String> dataCadastroWidget = WidgetProperties.text(SWT.Modify).observe(txtDataCadastro);
		// Log dates are read through the nested property path on the product, with converters
		// between date and text.
		IObservableValue<Object> dataCadastroModel = PojoProperties.value("log.dataCadastro").observe(viewModelProduto.getProduto());
		bindingContext.bindValue(dataCadastroWidget, dataCadastroModel, DataBindHelper.stringToDateConverter(), DataBindHelper.dateToStringConverter());

		IObservableValue<String> dataAlteracaoWidget = WidgetProperties.text(SWT.Modify).observe(txtDataAlteracao);
		IObservableValue<Object> dataAlteracaoModel = PojoProperties.value("log.dataAlteracao").observe(viewModelProduto.getProduto());
		bindingContext.bindValue(dataAlteracaoWidget, dataAlteracaoModel, DataBindHelper.stringToDateConverter(), DataBindHelper.dateToStringConverter());

		IObservableValue<String> usuarioCadastroWidget = WidgetProperties.text(SWT.NONE).observe(txtUsuarioCadastro);
		IObservableValue<Object> usuarioCadastroModel = PojoProperties.value("log.usuarioCadastro.nome")
				.observe(viewModelProduto.getProduto());
		bindingContext.bindValue(usuarioCadastroWidget, usuarioCadastroModel, null, null);

		IObservableValue<String> usuarioAlteracaoWidget = WidgetProperties.text(SWT.NONE).observe(txtUsuarioAlteracao);
		IObservableValue<Object> usuarioAlteracaoModel = PojoProperties.value("log.usuarioAlteracao.nome")
				.observe(viewModelProduto.getProduto());
		bindingContext.bindValue(usuarioAlteracaoWidget, usuarioAlteracaoModel, null, null);

		IObservableValue<String> empresaWidget = WidgetProperties.text(SWT.NONE).observe(txtEmpresa);
		// The company name is read through a nested path and shown in a disabled field.
		IObservableValue<Object> empresaModel = PojoProperties.value("empresa.nomeFantasia")
				.observe(viewModelProduto.getProduto());
		bindingContext.bindValue(empresaWidget, empresaModel, null, null);

		return bindingContext;
	}
}
