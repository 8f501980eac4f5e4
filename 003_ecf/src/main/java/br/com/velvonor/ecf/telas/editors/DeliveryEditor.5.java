package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ProdutoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.DeliveryViewModel;
import br.com.velvonor.ecf.dominio.modelo.delivery.AdicionalItemDelivery;
import br.com.velvonor.ecf.dominio.modelo.delivery.ItemDelivery;
import br.com.velvonor.ecf.telas.dialogs.MontagemPizzaDialog;
import br.com.velvonor.ecf.telas.editingSupport.CustomAbstractEditingSupport;
import br.com.velvonor.ecf.telas.editingSupport.EditarCheckedItemDelivery;
import br.com.velvonor.ecf.telas.editingSupport.EditarDescontoItemDelivery;
import br.com.velvonor.ecf.telas.editingSupport.EditarQuantidadeItemDelivery;
import br.com.velvonor.ecf.telas.editingSupport.EditarValorUnitItemDelivery;
import br.com.velvonor.ecf.telas.tree.contentProvider.ItemDeliveryTreeContentProvider;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.wb.swt.ResourceManager;

public class DeliveryEditor extends VelvonorEditor {

	/**
	 * ViewModel do formulário delivery
	 */
	private DeliveryViewModel viewModelDelivery = new DeliveryViewModel();

	/**
	 * Indica se o pedido está sendo agrupado
	 */

	private boolean agrupado;

	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private MenuItem mntmCancelar;
	private TabFolder tabFolderProdutos;
	/**
	 * Static, so every editor instance shares the last tree built. The listeners below read this
	 * field rather than a local, so opening a second editor repoints the first editor's handlers
	 * at the newer tree.
	 */
	private static TreeViewer treeViewerItens;
	private MenuItem mntmInserirAdicional;
	private MenuItem mntmInserirOpcional;
	private Text txtDescricaoProduto;
	private MenuItem mntmInserirObservacoes;
	private MenuItem mntmEditarPizza;

	private void createTabItemProdutos() {
		TabItem tbiProdutos = new TabItem(tabFolderProdutos, SWT.NONE);
		tbiProdutos.setImage(ResourceManager.getPluginImage("produto/produto16.png"));
		tbiProdutos.setText("Produtos");

		Composite compositeProdutos = new Composite(tabFolderProdutos, SWT.NONE);
		tbiProdutos.setControl(compositeProdutos);
		formToolkit.paintBordersFor(compositeProdutos);
		compositeProdutos.setLayout(new GridLayout(1, false));

		treeViewerItens = new TreeViewer(compositeProdutos, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);

		Tree treeItens = treeViewerItens.getTree();
		treeItens.setLinesVisible(true);
		treeItens.setHeaderVisible(true);
		GridData gdTreeItens = new GridData(SWT.FILL, SWT.FILL, true, true, 1,
				1);
		gdTreeItens.heightHint = 279;
		treeItens.setLayoutData(gdTreeItens);
		treeViewerItens.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// Only the single object returned by SelectionHelper drives the menu state. An
				// empty selection returns early and leaves the menu items as they were.
				Object selection = SelectionHelper.getObject(treeViewerItens.getSelection());
				if (selection == null)
					return;

				if (selection instanceof ItemDelivery) {
					ItemDelivery item = (ItemDelivery) selection;

					// The same menu item serves both row types. Its label is reset here because
					// selecting an add-on renames it to "Remover adicional".
					mntmCancelar.setText("Cancelar");

					mntmInserirAdicional.setEnabled(ProdutoHelper.isPermiteAdicional(item.getProduto()));
					mntmInserirOpcional.setEnabled(ProdutoHelper.isPermiteOpcional(item.getProduto()));
					txtDescricaoProduto.setText(item.getDescricaoComAdicionais().toUpperCase());
					mntmInserirObservacoes.setEnabled(true);
				}
				// An add-on row cannot receive add-ons, optionals or notes of its own, so those
				// actions are turned off.
				if (selection instanceof AdicionalItemDelivery) {

					mntmCancelar.setText("Remover adicional");

					mntmInserirAdicional.setEnabled(false);
					mntmInserirOpcional.setEnabled(false);
					mntmInserirObservacoes.setEnabled(false);
					// The pizza-edit item is only ever disabled here, never re-enabled when a
					// product row is selected again. After an add-on has been selected it stays
					// off.
					mntmEditarPizza.setEnabled(false);

				}
			}
		});
		treeViewerItens.setContentProvider(new ItemDeliveryTreeContentProvider());

		formToolkit.paintBordersFor(treeItens);

		// Checked
		TreeViewerColumn trvcChecked = new TreeViewerColumn(treeViewerItens, SWT.CHECK);
		// The check column shows only images. getText returns an empty string so no text is drawn
		// next to the checkbox icon.
		trvcChecked.setEditingSupport(new EditarCheckedItemDelivery(treeViewerItens, this));
		trvcChecked.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				return "";
			}

			@Override
			public Image getImage(Object element) {
				if (element instanceof ItemDelivery) {
					if (((ItemDelivery) element).isChecked())
						return ResourceManager.getPluginImage("funcoes/checkBoxTrue16.png");
					return ResourceManager.getPluginImage("funcoes/checkBoxFalse16.png");
				}
				return null;
			}

		});

		TreeColumn trclmnChecked = trvcChecked.getColumn();
		trclmnChecked.setWidth(50);
		trclmnChecked.setImage(ResourceManager.getPluginImage("funcoes/aboutFlag16.png"));

		// Código
		TreeViewerColumn trvcCodigo = new TreeViewerColumn(treeViewerItens, SWT.NONE);
		trvcCodigo.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				if (element instanceof ItemDelivery)
					return ((ItemDelivery) element).getProduto().getEanOrCodigoInterno();
				if (element instanceof AdicionalItemDelivery)
					return ((AdicionalItemDelivery) element).getAdicional().getCodigo().toString();
				return "";
			}

			@Override
			public Image getImage(Object element) {
				if (element instanceof ItemDelivery)
					return null;
				if (element instanceof AdicionalItemDelivery) {
					AdicionalItemDelivery adic = (AdicionalItemDelivery) element;
					if (adic.isAdicionando()) {
						return ResourceManager.getPluginImage("adicionalProduto/adicionalProduto16.png");
					}
					return ResourceManager.getPluginImage("adicionalProduto/adicionalSem16.png");
				}
				return null;
			}

			@Override
			public Color getForeground(Object element) {
				if (element instanceof ItemDelivery)
					return ((ItemDelivery) element).getStatus().getCor();
				return null;
			}
		});

		TreeColumn trclmnCodigo = trvcCodigo.getColumn();
		trclmnCodigo.setWidth(130);
		trclmnCodigo.setText("Código");

		// Descrição
		TreeViewerColumn trvcDescricao = new TreeViewerColumn(treeViewerItens, SWT.NONE);
		trvcDescricao.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				if (element instanceof ItemDelivery)
					return ((ItemDelivery) element).getDescricaoProduto();
				if (element instanceof AdicionalItemDelivery)
					return ((AdicionalItemDelivery) element).getAdicional().getDescricao();
				return "";
			}

			@Override
			public Color getForeground(Object element) {
				if (element instanceof ItemDelivery)
					return ((ItemDelivery) element).getStatus().getCor();
				return null;
			}

		});
		// Inline edit of the description. Only a changed, non-empty value of at most 255
		// characters reaches the item. Add-on rows can be opened for editing, but doSetValue
		// ignores them.
		trvcDescricao.setEditingSupport(new CustomAbstractEditingSupport<Object>(treeViewerItens) {

			@Override
			protected void doSetValue(Object element, Object value) {
				if (element instanceof ItemDelivery) {
					if (value != null) {
						// doGetValue is compared first so that re-confirming the same text
						// triggers no validation message.
						if (!doGetValue(element).equals(value)) {
							if (value.toString().isEmpty()) {
								NotifierHelper.notifyErro("Ocorreu um erro",
										"A descrição do produto não pode ser vazia.");
								return;
							}
							// Limit of 255 characters. For example, a 256-character entry is
							// rejected with an error and the old description is kept.
							if (value.toString().length() > 255) {
								NotifierHelper.notifyErro("Ocorreu um erro",
										"A descrição do produto não pode ser maior que 255 caracteres.");
								return;
							}
							((ItemDelivery) element).setDescricaoProduto((String) value);
						}
					}
				}
			}

			@Override
			protected Object doGetValue(Object element) {
				if (element instanceof ItemDelivery)
					return ((ItemDelivery) element).getDescricaoProduto();
				// Any element that is not an ItemDelivery is cast to AdicionalItemDelivery. The
				// tree must therefore hold only these two types.
				return ((AdicionalItemDelivery) element).getAdicional().getDescricao();
			}

			@Override
			protected boolean canEdit(Object element) {
				if (element instanceof ItemDelivery) {
					ItemDelivery item = (ItemDelivery) element;
					// Pizza descriptions are rebuilt from their components by "Editar pizza", so
					// they are never typed in directly, whatever the user's role permits.
					if (!item.isPizza() && UsuarioHelper.getPapelUsuarioLogado().isPermissaoAlterarDescricaoPontoVenda()) {
						return true;
					}
					return false;
				}
				// Add-on rows follow only the role permission. Because doSetValue drops their
				// value, the edit has no effect.
				return UsuarioHelper.getPapelUsuarioLogado().isPermissaoAlterarDescricaoPontoVenda();
			}

		});

		TreeColumn trclDescricao = trvcDescricao.getColumn();
		trclDescricao.setWidth(260);
		trclDescricao.setText("Descrição");
		trclDescricao.setToolTipText("Descrição do produto");

		// Quantidade
		TreeViewerColumn trvcQuantidade = new TreeViewerColumn(treeViewerItens, SWT.NONE);
		trvcQuantidade.setEditingSupport(new EditarQuantidadeItemDelivery(treeViewerItens, this, viewModelDelivery));
		trvcQuantidade.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {

				// The number of decimal places comes from the logged-in company's preference and
				// is read again on every cell paint. A preference change shows up on the next
				// refresh.
				DecimalFormat formatter = FormatterHelper.getDecimalFormat(PreferenciaHelper.getPreferenciaEmpresaLogada().getNumeroCasasAposVirgulaQuantidade());
				if (element instanceof ItemDelivery) {
					ItemDelivery item = (ItemDelivery) element;
					if (item.getQuantidade() != null)
						return formatter.format(item.getQuantidade());
					return "";
				}
				if (element instanceof AdicionalItemDelivery) {
					AdicionalItemDelivery adicional = (AdicionalItemDelivery) element;
					if (adicional.getQuantidade() != null)
						return formatter.format(adicional.getQuantidade());
					return "";
				}
				return "";
			}

			@Override
			public Color getForeground(Object element) {
				if (element instanceof ItemDelivery)
					return ((ItemDelivery) element).getStatus().getCor();
				return null;
			}

		});

		TreeColumn trclmnQuantidade = trvcQuantidade.getColumn();
		trclmnQuantidade.setWidth(100);
		trclmnQuantidade.setText("Quantidade");

		// Valor unitário do produto
		TreeViewerColumn trvcValorUnitario = new TreeViewerColumn(treeViewerItens, SWT.NONE);
		trvcValorUnitario
				.setEditingSupport(new EditarValorUnitItemDelivery(treeViewerItens, this, viewModelDelivery));
		trvcValorUnitario.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				DecimalFormat formatter = FormatterHelper
						.getDecimalFormat((Integer) PreferenciaHelper.getPreferenciaEmpresaLogada()
								.getNumeroCasasAposVirgulaValorUnitario());
				if (element instanceof ItemDelivery) {
					return formatter.format(((ItemDelivery) element).getValorItem());
				}
				if (element instanceof AdicionalItemDelivery) {
					AdicionalItemDelivery item = (AdicionalItemDelivery) element;
					// Optionals and removals are shown at zero. Only an add-on that is being added
					// and is not optional shows its own value.
					if (item.isAdicionando()) {
						if (item.isOpcional()) {
							return formatter.format(BigDecimal.ZERO);
						} else
							return formatter.format(((AdicionalItemDelivery) element).getValor());
					}
					// Remover adicional
					return formatter.format(BigDecimal.ZERO);
				}
				return "";
			}

			@Override
			public Color getForeground(Object element) {
				if (element instanceof ItemDelivery)
					return ((ItemDelivery) element).getStatus().getCor();
				return null;
			}
		});

		TreeColumn trclmnValorUnitrio = trvcValorUnitario.getColumn();
		trclmnValorUnitrio.setWidth(122);
		trclmnValorUnitrio.setText("Valor unitário");

		// Desconto
		TreeViewerColumn trvcDesconto = new TreeViewerColumn(treeViewerItens, SWT.NONE);
		trvcDesconto.setEditingSupport(new EditarDescontoItemDelivery(treeViewerItens, this, viewModelDelivery));
		trvcDesconto.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				if (element instanceof ItemDelivery) {
					ItemDelivery item = (ItemDelivery) element;
					// On a credit sale the term discount is shown, with null treated as zero.
					// Otherwise the plain discount is shown and is not null-checked.
					return NumberFormat.getCurrencyInstance()
							.format(item.getDelivery().isVendaAPrazo()
									? (item.getValorDescontoPrazo() != null ? item.getValorDescontoPrazo()
											: BigDecimal.ZERO)
									: item.getDesconto());
				}
				return "";
			}

			@Override
			public Color getForeground(Object element) {
				if (element instanceof ItemDelivery)
					return ((ItemDelivery) element).getStatus().getCor();
				return null;
			}

		});

		TreeColumn trclmnDesconto = trvcDesconto.getColumn();
		trclmnDesconto.setWidth(70);
		trclmnDesconto.setText("Desconto");

		// adicionais
		TreeViewerColumn trvcAcrescimo = new TreeViewerColumn(treeViewerItens, SWT.NONE);
		trvcAcrescimo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				if (element instanceof ItemDelivery) {
					ItemDelivery item = (ItemDelivery) element;
					return NumberFormat.getCurrencyInstance().format(item.getAcrescimo());
				}
				return "";
			}

			@Override
			public Color getForeground(Object element) {
				if (element instanceof ItemDelivery)
					return ((ItemDelivery) element).getStatus().getCor();
				return null;
			}
		});

		TreeColumn trclmnAdicionais = trvcAcrescimo.getColumn();
		trclmnAdicionais.setWidth(70);
		trclmnAdicionais.setText("Adicionais");

		// ValorTotal
		TreeViewerColumn trvcValorTotal = new TreeViewerColumn(treeViewerItens, SWT.NONE);

		trvcValorTotal.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				if (element instanceof ItemDelivery) {
					ItemDelivery item = (ItemDelivery) element;

					// Both branches format the cash total identically, so a positive service fee
					// changes nothing in this column. getValorTaxaServico must not return null, or
					// compareTo throws.
					if (item.getValorTaxaServico().compareTo(BigDecimal.ZERO) > 0) {
						return item.getValorTotalAVista() != null ? NumberFormat.getCurrencyInstance().format(item.getValorTotalAVista())
								: "";
					}
					return item.getValorTotalAVista() != null ? NumberFormat.getCurrencyInstance().format(item.getValorTotalAVista())
							: "";

				}
				return "";
			}

			@Override
			public Color getForeground(Object element) {
				if (element instanceof ItemDelivery)
					return ((ItemDelivery) element).getStatus().getCor();
				return null;
			}

		});

		TreeColumn trclmnValorTotal = trvcValorTotal.getColumn();
		trclmnValorTotal.setWidth(110);
		trclmnValorTotal.setText("Valor total");

		// Status do Item
		TreeViewerColumn trvcStatusItem = new TreeViewerColumn(treeViewerItens, SWT.NONE);

		trvcStatusItem.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				if (element instanceof ItemDelivery) {
					ItemDelivery item = (ItemDelivery) element;
					// The status description falls back to an empty string so the cell never shows
					// "null".
					return item.getStatus().getDescricao() != null ? item.getStatus().getDescricao() : "";
				}
				return "";
			}

			@Override
			public Color getForeground(Object element) {
				if (element instanceof ItemDelivery)
					return ((ItemDelivery) element).getStatus().getCor();
				return null;
			}

		});

		TreeColumn trclmnStatusitem = trvcStatusItem.getColumn();
		trclmnStatusitem.setWidth(110);
		trclmnStatusitem.setText("Status");

		// Menu contexto
		Menu menuItens = new Menu(treeItens);
		treeItens.setMenu(menuItens);

		mntmCancelar = new MenuItem(menuItens, SWT.NONE);
		mntmCancelar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Cancel is allowed only while the editor is open, and then only if the order is
				// merged or not yet fully paid.
				if (DeliveryEditor.this.isAberta() && (DeliveryEditor.this.agrupado || !viewModelDelivery.isPagoTotal())) {
					IStructuredSelection selection = (IStructuredSelection) treeViewerItens.getSelection();
					Object select = selection.getFirstElement();
					if (select instanceof ItemDelivery) {
						// Discounts are recalculated across all products after cancelling. The
						// first selected item is passed as the reference even when several are
						// selected.
						cancelarItensSelecionados();
						ProdutoHelper.atualizarDescontos((ItemDelivery) select,
								viewModelDelivery.getDelivery().getProdutos());
					}

					if (select instanceof AdicionalItemDelivery)
						removerAdicionalProduto();

					// Refresh, total, bindings and delivery-type buttons are redone in this order
					// so the recalculated values reach the widgets before the buttons are
					// re-evaluated.
					refreshTableViewers();
					atualizarValorTotal();
					bindingTreeViewer();
					initDataBinding();
					verificarBotoesTipoDelivery();
				}

			}
		});
		mntmCancelar.setText("Cancelar");
		mntmCancelar.setImage(ImageEnum.ICONE_REMOVER.getImage());

		mntmInserirAdicional = new MenuItem(menuItens, SWT.NONE);
		mntmInserirAdicional.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				IStructuredSelection selection = (IStructuredSelection) treeViewerItens.getSelection();
				Object select = selection.getFirstElement();
				if (select instanceof ItemDelivery) {
					// The flag separates optional (true) from regular add-on (false). Only the
					// first selected item receives it.
					inserirAdicionalNoItemSelecionado((ItemDelivery) select, false);
				}
			}
		});
		mntmInserirAdicional.setImage(ResourceManager.getPluginImage("adicionalProduto/adicionalProduto16.png"));
		mntmInserirAdicional.setText("Adicional");

		mntmInserirOpcional = new MenuItem(menuItens, SWT.NONE);
		mntmInserirOpcional.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				IStructuredSelection selection = (IStructuredSelection) treeViewerItens.getSelection();
				Object select = selection.getFirstElement();
				if (select instanceof ItemDelivery) {
					inserirAdicionalNoItemSelecionado((ItemDelivery) select, true);
				}
			}
		});
		mntmInserirOpcional.setImage(ResourceManager.getPluginImage("adicionalProduto/opcionais16.png"));
		mntmInserirOpcional.setText("Opcional");

		mntmEditarPizza = new MenuItem(menuItens, SWT.NONE);
		mntmEditarPizza.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				IStructuredSelection selection = (IStructuredSelection) treeViewerItens.getSelection();
				Object select = selection.getFirstElement();
				if (select instanceof ItemDelivery) {
					ItemDelivery item = (ItemDelivery) select;
					MontagemPizzaDialog dialogMontagem = new MontagemPizzaDialog(item);
					// The pizza is changed only when the dialog ends with OK. Cancel leaves
					// description, value and totals untouched.
					if (dialogMontagem.open() == Window.OK) {
						// The description and unit value are rebuilt from the assembled
						// components. The item total is recalculated according to whether the
						// order is a credit sale, and only after that is the order total updated.
						item.setDescricaoProduto(item.getDescricaoComponentesPizza());
						item.setValorItem(item.getValorTotalPizza());
						boolean isVendaPrazo = viewModelDelivery.getDelivery().isVendaAPrazo();
						item.calcularTotalItem(isVendaPrazo);
						atualizarValorTotal();
						atualizaBind();
						refreshTableViewers();
					}

				}

			}
		});
		mntmEditarPizza.setImage(ResourceManager.getPluginImage("pizza/pizza16.png"));
		mntmEditarPizza.setText("Editar pizza");

		mntmInserirObservacoes = new MenuItem(menuItens, SWT.NONE);
		mntmInserirObservacoes.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				IStructuredSelection selection = (IStructuredSelection) treeViewerItens.getSelection();
				Object select = selection.getFirstElement();
				if (select instanceof ItemDelivery) {
					// Notes apply only to product rows. With several rows selected, only the first
					// one is used.
					abrirDialogObservacoesItem((ItemDelivery) select);

				}
			}
		});
		mntmInserirObservacoes.setImage(ImageEnum.ICONE_RELATORIO.getImage());
		mntmInserirObservacoes.setText("Observações");
	}

}
