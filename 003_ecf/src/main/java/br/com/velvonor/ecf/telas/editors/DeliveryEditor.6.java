package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.exceptions.NullComponentesPizzaException;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ProdutoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.DeliveryViewModel;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.delivery.AdicionalItemDelivery;
import br.com.velvonor.ecf.dominio.modelo.delivery.ItemAgrupadoDelivery;
import br.com.velvonor.ecf.dominio.modelo.delivery.ItemDelivery;
import br.com.velvonor.ecf.dominio.modelo.entregador.Entregador;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.telas.editors.editorsInput.DeliveryEditorInput;

import com.google.common.collect.Lists;
import java.text.NumberFormat;
import java.util.Date;
import java.util.List;
import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.TableViewerColumnSorter;

public class DeliveryEditor extends VelvonorEditor {

	private DeliveryViewModel viewModelDelivery = new DeliveryViewModel();
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Logger log = Logger.getLogger(DeliveryEditor.class);

	private TableViewer tvAgrupados;
	private TabFolder tabFolderProdutos;
	private static TreeViewer treeViewerItens;

	private Text txtProdutoEan;
	private Text txtDescricaoProduto;
	private Text txtTelefone;
	private Text txtTabelaPreco;
	
	private ComboViewer cvTipoTaxa;

	private void createTabItemAgrupados() {
		TabItem tbiAgrupados = new TabItem(tabFolderProdutos, SWT.NONE);
		tbiAgrupados.setToolTipText("Lista de todos os produtos agrupados (mostra o produto e quantidade total)");
		tbiAgrupados.setImage(ResourceManager.getPluginImage("parametroProduto/param16.png"));
		tbiAgrupados.setText("Agrupados");

		Composite compositeAgrupados = new Composite(tabFolderProdutos, SWT.NONE);
		tbiAgrupados.setControl(compositeAgrupados);
		compositeAgrupados.setLayout(new GridLayout(1, false));
		formToolkit.paintBordersFor(compositeAgrupados);

		tvAgrupados = new TableViewer(compositeAgrupados, SWT.BORDER | SWT.FULL_SELECTION);
		tvAgrupados.setContentProvider(ArrayContentProvider.getInstance());
		Table tableAgrupados = tvAgrupados.getTable();
		
		tableAgrupados.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				// The grouped list is refreshed whenever the table gains focus, so totals changed
				// in the item tree show up when the user moves here.
				tvAgrupados.refresh();
			}
		});
		
		tableAgrupados.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		tableAgrupados.setLinesVisible(true);
		tableAgrupados.setHeaderVisible(true);
		formToolkit.paintBordersFor(tableAgrupados);

		// Coluna 1 - código
		TableViewerColumn tvcCodigoAgrup = new TableViewerColumn(tvAgrupados, SWT.NONE);
		// Columns 1 to 4 can be sorted by clicking the header; the discount and total columns have
		// no sorter.
		new TableViewerColumnSorter(tvcCodigoAgrup) {
			@Override
			protected Object getValue(Object o) {
				return ((ItemAgrupadoDelivery) o).getProduto().getEanOrCodigoInterno();
			}
		};
		tvcCodigoAgrup.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((ItemAgrupadoDelivery) element).getProduto().getEanOrCodigoInterno();
			}
		});
		TableColumn tblclmnCodigoAgrup = tvcCodigoAgrup.getColumn();
		tblclmnCodigoAgrup.setWidth(100);
		tblclmnCodigoAgrup.setText("Código");

		// Coluna 2 - nome do produto
		TableViewerColumn tvcDescricaoAgrup = new TableViewerColumn(tvAgrupados, SWT.NONE);
		new TableViewerColumnSorter(tvcDescricaoAgrup) {
			@Override
			protected Object getValue(Object o) {
				return ((ItemAgrupadoDelivery) o).getProduto().getDescricao();
			}
		};
		tvcDescricaoAgrup.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((ItemAgrupadoDelivery) element).getProduto().getDescricao();
			}

		});
		TableColumn tableColumnDescricaoAgrup = tvcDescricaoAgrup.getColumn();
		tableColumnDescricaoAgrup.setWidth(260);
		tableColumnDescricaoAgrup.setText("Descrição");

		// Coluna 3 - quantidade
		TableViewerColumn tvcQuantidadeAgrup = new TableViewerColumn(tvAgrupados, SWT.NONE);
		new TableViewerColumnSorter(tvcQuantidadeAgrup) {
			@Override
			protected Object getValue(Object o) {
				return ((ItemAgrupadoDelivery) o).getQuantidade();
			}
		};
		tvcQuantidadeAgrup.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// A null quantity is shown as an empty cell instead of the text null.
				return ((ItemAgrupadoDelivery) element).getQuantidade() != null ? ((ItemAgrupadoDelivery) element).getQuantidade().toString() : "";
			}
		});
		TableColumn tableColumnQuantidadeAgrup = tvcQuantidadeAgrup.getColumn();
		tableColumnQuantidadeAgrup.setWidth(100);
		tableColumnQuantidadeAgrup.setText("Quantidade");

		// coluna 4 - valor unitario
		TableViewerColumn tvcVlrUnitarioAgrup = new TableViewerColumn(tvAgrupados, SWT.NONE);
		new TableViewerColumnSorter(tvcVlrUnitarioAgrup) {
			@Override
			protected Object getValue(Object o) {
				return ((ItemAgrupadoDelivery) o).getValorItem();
			}
		};
		tvcVlrUnitarioAgrup.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return NumberFormat.getCurrencyInstance().format(((ItemAgrupadoDelivery) element).getValorItem());
			}
		});
		TableColumn tableColumnVlrUnitarioAgrup = tvcVlrUnitarioAgrup.getColumn();
		tableColumnVlrUnitarioAgrup.setWidth(122);
		tableColumnVlrUnitarioAgrup.setText("Valor unitário");

		// Coluna 5 - desconto
		TableViewerColumn tvcDescontoAgrup = new TableViewerColumn(tvAgrupados, SWT.NONE);
		tvcDescontoAgrup.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ItemAgrupadoDelivery item = (ItemAgrupadoDelivery) element;
				return NumberFormat.getCurrencyInstance().format(item.getDesconto());
			}
		});
		TableColumn tableColumnDescontoAgrup = tvcDescontoAgrup.getColumn();
		tableColumnDescontoAgrup.setWidth(70);
		tableColumnDescontoAgrup.setText("Desconto");

		// Coluna 6 - valor total
		TableViewerColumn tvcVlrTotalAgrup = new TableViewerColumn(tvAgrupados, SWT.NONE);
		tvcVlrTotalAgrup.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				ItemAgrupadoDelivery item = (ItemAgrupadoDelivery) element;
				// A null total is shown as an empty cell; otherwise it is formatted in the default
				// locale's currency.
				return item.getValorTotal() != null ? NumberFormat.getCurrencyInstance().format(item.getValorTotal()) : "";
			}
		});
		TableColumn tableColumnVlrTotalAgrup = tvcVlrTotalAgrup.getColumn();
		tableColumnVlrTotalAgrup.setWidth(110);
		tableColumnVlrTotalAgrup.setText("Valor total");
	}

	/**
	 * Atualiza o treeViewer de produtos e a tabela de agrupados conforme a aba selecionada
	 */
	public void refreshTableViewers() {
		// verifica se não foi destruido o objeto e da erro de objetcto destruido
		if (treeViewerItens.getTree().isDisposed() || tvAgrupados.getTable().isDisposed()) {
			return;
		}

		
		// Tab index 0 holds the item tree and index 1 the grouped table built in
		// createTabItemAgrupados, so only the visible view is re-laid out.
		if (tabFolderProdutos.getSelectionIndex() == 0) {
			// When the selected node has children, only that node is expanded; otherwise
			// collapsing and then expanding everything resets the whole tree to fully open.
			if (treeViewerItens.isExpandable(SelectionHelper.getObject(treeViewerItens.getSelection()))) {
				treeViewerItens.setExpandedState(SelectionHelper.getObject(treeViewerItens.getSelection()), true);
				treeViewerItens.refresh();
			} else {
				treeViewerItens.collapseAll();
				treeViewerItens.expandAll();
			}
			
			treeViewerItens.refresh();
		}

		if (tabFolderProdutos.getSelectionIndex() == 1) {
			tvAgrupados.refresh();
		}

		// The tree is refreshed whatever tab is shown, so its content stays current for when the
		// user switches back to it.
		treeViewerItens.refresh();
	}

	/**
	 * expand na arvore de produto
	 */
	private void expandTreeViewer() {
		if (treeViewerItens.getTree().isDisposed()) {
			return;
		}

		treeViewerItens.expandAll();
	}

	private List<ItemDelivery> itensSelecionadosTvProdutos() {
		return SelectionHelper.getObjects(treeViewerItens.getSelection());
	}

	/**
	 * Busca a lista de produtos checked na treeViewer.
	 */
	private List<ItemDelivery> getItensSelecionadosTreeView() {
		List<ItemDelivery> itensSelecionados = Lists.newArrayList();
		for (ItemDelivery item : viewModelDelivery.getDelivery().getProdutos()) {
			if (item.isChecked()) {
				itensSelecionados.add(item);
			}
		}

		// Retorna os itens selecionados que estão checked
		if (!itensSelecionados.isEmpty()) {
			return itensSelecionados;
		}

		// Retorna os itens selecionados
		return itensSelecionadosTvProdutos();
	}

	private void cancelarItensSelecionados() {
		// The list is copied because kit members are appended to it below.
		final List<ItemDelivery> itensSelecionadosTvProdutos = Lists.newArrayList(getItensSelecionadosTreeView());

		List<Produto> kitsSelecionado = Lists.newArrayList();
		for (final ItemDelivery itemDelivery : itensSelecionadosTvProdutos) {
			if (itemDelivery.getKitProduto() != null) {
				kitsSelecionado.add(itemDelivery.getKitProduto());
			}
		}

		// Caso algum item selecionado seja adicionado por kit, todos
		// itens adicionados por esse kit, devem ser cancelados
		for (final Produto kitProduto : kitsSelecionado) {
			for (final ItemDelivery item : viewModelDelivery.getDelivery().getProdutos()) {
				if (kitProduto.equals(item.getKitProduto())) {
					// The contains check keeps an item that was both selected and a kit member
					// from appearing twice.
					if(!itensSelecionadosTvProdutos.contains(item))
						itensSelecionadosTvProdutos.add(item);
				}
			}
		}
	
		// The list is built before this check, but nothing is cancelled or redrawn unless the sale
		// is still open.
		if (!isAberta()) {
			return;
		}
		// The screen is rebuilt only when the view model reports success; on failure the tree and
		// totals stay as they were.
		if (viewModelDelivery.cancelarItensSelecionados(itensSelecionadosTvProdutos).isOK()) {
			bindingTreeViewer();
			atualizarValorTotal();
			verificarBotoes();
			verificarBotoesTipoDelivery();
			if (!txtDescricaoProduto.isDisposed()) {
				txtDescricaoProduto.setText("");
			}
		}
	}

	/**
	 * Remove o adicional selecionado na treeViewer.
	 */
	private void removerAdicionalProduto() {
		// The selected tree node must be an AdicionalItemDelivery; any other node type fails this
		// cast.
		AdicionalItemDelivery adicional = (AdicionalItemDelivery) SelectionHelper.getObject(treeViewerItens.getSelection());
		if (adicional == null) {
			return;
		}
		viewModelDelivery.removerAdicionalItem(adicional);

		atualizaBind();

		refreshTableViewers();
	}

	/**
	 * Faz uma busca dos adicionais do produto do item e atualiza a tela.
	 */
	private void inserirAdicionalNoItemSelecionado(final ItemDelivery item, boolean focusOpcional) {
		// With no items on the sale there is nothing to attach extras to.
		if (viewModelDelivery.getDelivery().getProdutos().isEmpty()) {
			return;
		}

		if (!isAberta()) {
			return;
		}

		viewModelDelivery.buscarAdicionaisProdutos(item, true, focusOpcional);

		atualizarValorTotal();

		atualizaBind();

		refreshTableViewers();
	}

	/**
	 * Verifica se a venda ainda está aberta.
	 */
	public boolean isAberta() {
		if (viewModelDelivery.getDelivery() != null) {
			return viewModelDelivery.isAberta(viewModelDelivery.getDelivery());
		}

		return false;
	}

	protected void buscarAdicionarProduto() throws Exception {

		// verifico se a venda não está fechada, se estiver não deixo editar.
		if (!isAberta()) {
			return;
		}

		// Once a payment has been entered, no more items may be added.
		if (viewModelDelivery.temPagamentoInformado()) {
			return;
		}

		// Adiciona Item
		List<ItemDelivery> list = new ProdutoHelper().adicionarItemDelivery(txtProdutoEan.getText(), viewModelDelivery);
		// The price table field is filled and locked only when the sale has a table and the
		// company preference enables price tables, so the table cannot change after items use it.
		if (viewModelDelivery.getDelivery().getTabelaPreco() != null && PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPreco()) {
			txtTabelaPreco.setText(viewModelDelivery.getDelivery().getTabelaPreco().getNome());
			txtTabelaPreco.setEnabled(false);
		}

		refreshTableViewers();

		atualizarValorTotal();

		atualizaBind();

		verificarBotoes();

		// The code field is cleared after every attempt so the next scan starts empty; the
		// description shows the first item returned, if any.
		txtProdutoEan.setText("");
		if (list != null && !list.isEmpty()) {
			txtDescricaoProduto.setText(list.get(0).getProduto().getDescricao());
		}
	}

	/**
	 * Abre o dialogo de busca de produtos, adiciona para a lista de itens e atualiza os valores e o bingind do treeviewe.
	 */
	public void abrirSelecaoProduto() {
		if (!isAberta()) {
			return;
		}

		// Like buscarAdicionarProduto, selection is blocked once a payment exists.
		if (viewModelDelivery.temPagamentoInformado()) {
			return;
		}
		// Recebe produto selecionado e formata para adicionar a lista de produto
		Produto p = DialogHelper.openProdutoSelectionDialog(true);
		if (p != null) {
			// The EAN is used when present and non-empty, otherwise the internal code; it is
			// appended to any text already typed in the field, such as a quantity prefix.
			final String newText = p.getEanComercial() != null && !p.getEanComercial().isEmpty() ? txtProdutoEan.getText() + p.getEanComercial() : txtProdutoEan.getText() + p.getCodigoInterno();

			txtProdutoEan.setText(newText);

			try {

				// processa produto atual
				buscarAdicionarProduto();

				// Reabre a selecao para o proximo produto
				abrirSelecaoProduto();

			} catch (NullComponentesPizzaException ex) {
				log.warn("Produto não foi adicionado: " + ex.getMessage());

				txtProdutoEan.setText("");
			} catch (Exception e2) {
				ProdutoHelper.beepMensagem();
				log.error("Ocorreu um erro ao adicionar o produto", e2);											
				MessageHelper.openErrorStatus("Ocorreu um erro ao adicionar o produto (ex)", e2.getMessage(), ExceptionHelper.getStackTrace(e2));
				txtProdutoEan.setText("");
			}
		}
	}

	public void abrirSelecaoClientesFornecedores() {
		if (!isAberta()) {
			return;
		}

		ClienteFornecedor clifor = DialogHelper.openClienteSelectionDialogOptimizedValidaCarteiraCliente();
		if (clifor == null) {
			return;
		}

 		// Delivery control runs before the customer address is set, then the buttons are
 		// re-evaluated for the new customer.
 		controleEntrega(clifor);
		setClienteEndereco(clifor, true);
		verificarBotoes();
		verificarBotoesTipoDelivery();
	}

	public void atualizarEntregador(final Entregador entregador) {
		this.viewModelDelivery.getDelivery().setEntregador(entregador);
		atualizaBind();
	}

	public void atualizarFuncionario(final Funcionario vendedor) {
		this.viewModelDelivery.getDelivery().setVendedor(vendedor);
		atualizaBind();
	}

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		// The input must be a DeliveryEditorInput; any other editor input fails this cast.
		final DeliveryEditorInput cmei = (DeliveryEditorInput) input;

		viewModelDelivery.setDelivery(cmei.getDelivery());

		// A new delivery without a date gets the current date and time.
		if (viewModelDelivery.getDelivery().getData() == null) {
			viewModelDelivery.getDelivery().setData(new Date());
		}

		// limpa a lista de novos adicionais
		viewModelDelivery.getListaNovosAdicionais().clear();

		// The service fee setting follows whether the delivery is a counter sale.
		setTaxaServico(viewModelDelivery.getDelivery().isBalcao());

		atualizarObservacoes();
		// pinta o botão excluir como cancelar
		setShowExcluir(viewModelDelivery.getDelivery().getId() != null);
		setTextoExcluir("Cancelar | F11");

		// The site and input are set last, after the view model is fully prepared from the input.
		setSite(site);
		setInput(input);
	}

	@Override
	public boolean isDirty() {

		if (viewModelDelivery.getDelivery() != null) {
			// Valida se a venda ja iniciou (campos preenchidos)
			if (viewModelDelivery.getDelivery().getTelefone() != null //
					|| viewModelDelivery.getDelivery().getEntregador() != null || !viewModelDelivery.getDelivery().getProdutos().isEmpty()) {
				return true;
			}
		}
		// Valida se o existe algum dado inserido e não salvo
		return viewModelDelivery.isDirty();

	}

	@Override
	protected void setAsyncFocus() {
		if (txtTelefone != null && !txtTelefone.isDisposed()) {
			// forceFocus is used so the phone field takes focus even when another control
			// currently holds it.
			txtTelefone.forceFocus();
		}
	}

	/**
	 * Atualiza o binding da tela e a lista de itens
	 */

	private void atualizaBind() {
		updateDataBind();
		// The data binding is updated before the tree is rebuilt, so the tree reflects the values
		// just bound.
		bindingTreeViewer();
		
		// Habilita ou desabilita campos conforme o tipo do delivery
		verificarBotoesTipoDelivery();
	}

	public void atualizarValorTotal() {
		// pega a taxa de entrega selecionada
		final String taxaSelecionado = cvTipoTaxa.getCombo().getText();

		viewModelDelivery.atualizarTotais(taxaSelecionado);

		// Atualiza Bindings
		updateDataBind();
		refreshTableViewers();
	}

}
