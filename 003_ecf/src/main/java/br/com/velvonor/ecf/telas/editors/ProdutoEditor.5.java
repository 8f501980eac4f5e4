package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.services.HistoricoPrecoCompraProdutoService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.ProdutoViewModel;
import br.com.velvonor.ecf.dominio.modelo.produto.HistoricoPrecoCompraProduto;
import br.com.velvonor.ecf.dominio.modelo.produto.HistoricoPrecoVendaProduto;
import br.com.velvonor.ecf.telas.dialogs.AdicionarHistoricoPrecoCompraProdutoDialog;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;
import java.math.BigDecimal;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;

public class ProdutoEditor extends VelvonorEditor {

	private ProdutoViewModel viewModel;
	private TabFolder tabFolder;
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private MoneyTextField txtCustoAquisicao;
	private TableViewer tvHistoricoCompra;
	private TableViewer tvHistoricoPrecoVenda;

	private BigDecimal valorInicial;
	/**
	 * Decimal places for unit prices and quantities are read from preferences once, when the
	 * editor is created. Changes to those preferences show up only in editors opened afterwards.
	 */
	private Integer casasAposVirgulaValorUnitario = new Integer(PreferenciaHelper.getNumeroCasasAposVirgulaValorUnitario());
	private Integer casasAposVirgulaUnidades = new Integer(PreferenciaHelper.getNumeroCasasAposVirgulaQuantidade());

	/**
	 * Builds a separate tab listing the sale price history, with columns for date and time, unit
	 * price, and the user who changed the price.
	 */
	private void tabItemHistoricoVenda() {
		TabItem tbtmHistoricoPrecoVenda = new TabItem(tabFolder, SWT.NONE);
		tbtmHistoricoPrecoVenda.setImage(ResourceManager.getPluginImage("venda/money16.png"));
		tbtmHistoricoPrecoVenda.setText("Histórico preço venda");

		Composite compositeHistoricoPrecoVenda = new Composite(tabFolder, SWT.NONE);
		tbtmHistoricoPrecoVenda.setControl(compositeHistoricoPrecoVenda);
		formToolkit.paintBordersFor(compositeHistoricoPrecoVenda);
		compositeHistoricoPrecoVenda.setLayout(new GridLayout(1, false));

		tvHistoricoPrecoVenda = new TableViewer(compositeHistoricoPrecoVenda, SWT.BORDER | SWT.FULL_SELECTION);
		tvHistoricoPrecoVenda.setContentProvider(ArrayContentProvider.getInstance());
		Table tbHistoricoPrecoVenda = tvHistoricoPrecoVenda.getTable();
		tbHistoricoPrecoVenda.setLinesVisible(true);
		tbHistoricoPrecoVenda.setHeaderVisible(true);
		GridData gdTbHistoricoPrecoVenda = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		gdTbHistoricoPrecoVenda.heightHint = 110;
		tbHistoricoPrecoVenda.setLayoutData(gdTbHistoricoPrecoVenda);
		formToolkit.paintBordersFor(tbHistoricoPrecoVenda);

		TableViewerColumn tvcData = new TableViewerColumn(tvHistoricoPrecoVenda, SWT.NONE);
		tvcData.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return FormatterHelper.formatDateHour(((HistoricoPrecoVendaProduto) element).getData());
			}
		});
		TableColumn tblclmnData = tvcData.getColumn();
		tblclmnData.setWidth(150);
		tblclmnData.setText("Data");

		TableViewerColumn tvcHistoricoPrecoVenda = new TableViewerColumn(tvHistoricoPrecoVenda, SWT.NONE);
		tvcHistoricoPrecoVenda.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return FormatterHelper.getDecimalFormat(casasAposVirgulaValorUnitario).format(
						((HistoricoPrecoVendaProduto) element).getValorUnitario());
			}
		});
		TableColumn tblclmnHistoricoPrecoVenda = tvcHistoricoPrecoVenda.getColumn();
		tblclmnHistoricoPrecoVenda.setWidth(100);
		tblclmnHistoricoPrecoVenda.setText("Preço de venda");

		TableViewerColumn tvcUsuarioHistoricoPrecoVenda = new TableViewerColumn(tvHistoricoPrecoVenda, SWT.NONE);
		tvcUsuarioHistoricoPrecoVenda.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// This assumes every sale price entry has a log with a change user. Neither the
				// log nor the user is checked for null.
				return ((HistoricoPrecoVendaProduto) element).getLog().getUsuarioAlteracao().getNome();
			}
		});
		TableColumn tblclmnUsuarioHistoricoPrecoVenda = tvcUsuarioHistoricoPrecoVenda.getColumn();
		tblclmnUsuarioHistoricoPrecoVenda.setWidth(401);
		tblclmnUsuarioHistoricoPrecoVenda.setText("Usuário");

	}

	/**
	 * Builds the transactions tab. The left side holds the purchase history with add and remove
	 * actions, and the right side repeats the sale price history.
	 */
	private void tabItemHistoricoCompra() {

		TabItem tbtmHistoricoCompra = new TabItem(tabFolder, SWT.NONE);
		tbtmHistoricoCompra.setImage(ResourceManager.getPluginImage("funcoes/list16.png"));
		tbtmHistoricoCompra.setText("Histórico de Transações");

		Composite compositeHistoricoCompra = new Composite(tabFolder, SWT.NONE);
		tbtmHistoricoCompra.setControl(compositeHistoricoCompra);
		formToolkit.paintBordersFor(compositeHistoricoCompra);
		compositeHistoricoCompra.setLayout(new GridLayout(2, false));

		Section sctnHistoricoCompra = formToolkit.createSection(compositeHistoricoCompra, Section.TITLE_BAR);
		sctnHistoricoCompra.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(sctnHistoricoCompra);
		sctnHistoricoCompra.setText("Histórico de Compra");
		sctnHistoricoCompra.clientVerticalSpacing = 0;

		Section sctnHistoricoVenda = formToolkit.createSection(compositeHistoricoCompra, Section.TITLE_BAR);
		sctnHistoricoVenda.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnHistoricoVenda);
		sctnHistoricoVenda.setText("Histórico Preco de Venda");
		sctnHistoricoVenda.clientVerticalSpacing = 0;

		Composite cmpHistoricoVenda = new Composite(sctnHistoricoVenda, SWT.NONE);
		formToolkit.adapt(cmpHistoricoVenda);
		formToolkit.paintBordersFor(cmpHistoricoVenda);
		sctnHistoricoVenda.setClient(cmpHistoricoVenda);
		cmpHistoricoVenda.setLayout(new GridLayout(1, false));

		// This assigns the same field that tabItemHistoricoVenda assigns. If both tabs are built,
		// the field refers only to whichever table was created last.
		tvHistoricoPrecoVenda = new TableViewer(cmpHistoricoVenda, SWT.BORDER | SWT.FULL_SELECTION);
		tvHistoricoPrecoVenda.setContentProvider(ArrayContentProvider.getInstance());
		Table tbHistoricoPrecoVenda = tvHistoricoPrecoVenda.getTable();
		tbHistoricoPrecoVenda.setLinesVisible(true);
		tbHistoricoPrecoVenda.setHeaderVisible(true);
		// Unlike the standalone tab, this table grows vertically to fill its section.
		GridData gdTbHistoricoPrecoVenda = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gdTbHistoricoPrecoVenda.heightHint = 110;
		tbHistoricoPrecoVenda.setLayoutData(gdTbHistoricoPrecoVenda);
		formToolkit.paintBordersFor(tbHistoricoPrecoVenda);

		TableViewerColumn tvcData = new TableViewerColumn(tvHistoricoPrecoVenda, SWT.NONE);
		tvcData.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return FormatterHelper.formatDateHour(((HistoricoPrecoVendaProduto) element).getData());
			}
		});
		TableColumn tblclmnData = tvcData.getColumn();
		tblclmnData.setWidth(85);
		tblclmnData.setText("Data");

		TableViewerColumn tvcHistoricoPrecoVenda = new TableViewerColumn(tvHistoricoPrecoVenda, SWT.NONE);
		tvcHistoricoPrecoVenda.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return FormatterHelper.getDecimalFormat(casasAposVirgulaValorUnitario).format(
						((HistoricoPrecoVendaProduto) element).getValorUnitario());
			}
		});
		TableColumn tblclmnHistoricoPrecoVenda = tvcHistoricoPrecoVenda.getColumn();
		tblclmnHistoricoPrecoVenda.setWidth(100);
		tblclmnHistoricoPrecoVenda.setText("Preço de venda");

		TableViewerColumn tvcUsuarioHistoricoPrecoVenda = new TableViewerColumn(tvHistoricoPrecoVenda, SWT.NONE);
		tvcUsuarioHistoricoPrecoVenda.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((HistoricoPrecoVendaProduto) element).getLog().getUsuarioAlteracao().getNome();
			}
		});
		TableColumn tblclmnUsuarioHistoricoPrecoVenda = tvcUsuarioHistoricoPrecoVenda.getColumn();
		tblclmnUsuarioHistoricoPrecoVenda.setWidth(85);
		tblclmnUsuarioHistoricoPrecoVenda.setText("Usuário");

		Composite cmpHistoricoCompra = new Composite(sctnHistoricoCompra, SWT.NONE);
		formToolkit.adapt(cmpHistoricoCompra);
		formToolkit.paintBordersFor(cmpHistoricoCompra);
		sctnHistoricoCompra.setClient(cmpHistoricoCompra);
		// Two columns, so the add button and the purchase table sit side by side.
		cmpHistoricoCompra.setLayout(new GridLayout(2, false));

		Button btnAdicionarHistorico = new Button(cmpHistoricoCompra, SWT.NONE);
		btnAdicionarHistorico.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1));
		btnAdicionarHistorico.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				AdicionarHistoricoPrecoCompraProdutoDialog dialog = new AdicionarHistoricoPrecoCompraProdutoDialog(
						viewModel.getProduto());
				if (dialog.open() == Window.OK) {
					viewModel.getProduto().getHistoricoCompra().add(dialog.getHistorico());
					atualizarTabelaHistoricoCompra();
					// The cost is read from element 0, so the displayed cost comes from whichever
					// entry sits first in the purchase history list, not from the entry just added
					// unless the list puts it there. An empty list cannot reach this line, since
					// an entry was just added.
					viewModel.getProduto().setValorCompra(viewModel.getProduto().getHistoricoCompra().get(0).getValorUnitario());
					// The new cost is kept as the starting value, and the margin percentage is
					// recalculated from it before the cost field is refreshed. Data binding is
					// rebuilt at the end so the widgets reflect the changed model.
					valorInicial = viewModel.getProduto().getValorCompra();
					calcularPercentualMargem();
					txtCustoAquisicao.setText(valorInicial.toString());
					System.out.println(dialog.getHistorico().getValorUnitario() + " Preço");
					initDataBinding();
				}
			}
		});
		btnAdicionarHistorico.setImage(ImageEnum.ICONE_ADICIONAR.getImage());
		formToolkit.adapt(btnAdicionarHistorico, true, true);
		

		tvHistoricoCompra = new TableViewer(cmpHistoricoCompra, SWT.BORDER | SWT.FULL_SELECTION);
		tvHistoricoCompra.setContentProvider(ArrayContentProvider.getInstance());
		// The table is bound to the product's live history list itself, so adding or removing
		// entries in that list and then refreshing the table is enough to update the view.
		tvHistoricoCompra.setInput(viewModel.getProduto().getHistoricoCompra());
		Table tbHistoricoCompra = tvHistoricoCompra.getTable();
		tbHistoricoCompra.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		tbHistoricoCompra.setLinesVisible(true);
		tbHistoricoCompra.setHeaderVisible(true);
		formToolkit.paintBordersFor(tbHistoricoCompra);

		TableViewerColumn tvcDataCompra = new TableViewerColumn(tvHistoricoCompra, SWT.NONE);
		tvcDataCompra.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return FormatterHelper.formatDate(((HistoricoPrecoCompraProduto) element).getData());
			}
		});
		TableColumn tblclmnDataCompra = tvcDataCompra.getColumn();
		tblclmnDataCompra.setWidth(85);
		tblclmnDataCompra.setText("Data compra");

		TableViewerColumn tvcFornecedor = new TableViewerColumn(tvHistoricoCompra, SWT.NONE);
		tvcFornecedor.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				HistoricoPrecoCompraProduto hist = (HistoricoPrecoCompraProduto) element;
				// The supplier is optional on a purchase entry, so the name cell and the CNPJ cell
				// below fall back to an empty string.
				return hist.getFornecedor() != null ? hist.getFornecedor().getNome() : "";
			}
		});
		TableColumn tblclmnFornecedor = tvcFornecedor.getColumn();
		tblclmnFornecedor.setWidth(200);
		tblclmnFornecedor.setText("Fornecedor");

		TableViewerColumn tvcFornecedorCNPJ = new TableViewerColumn(tvHistoricoCompra, SWT.NONE);
		tvcFornecedorCNPJ.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				HistoricoPrecoCompraProduto hist = (HistoricoPrecoCompraProduto) element;
				return hist.getFornecedor() != null ? hist.getFornecedor().getCpfCnpj() : "";
			}
		});
		TableColumn tblclmnFornecedorCnpj = tvcFornecedorCNPJ.getColumn();
		tblclmnFornecedorCnpj.setWidth(100);
		tblclmnFornecedorCnpj.setText("CNPJ");

		TableViewerColumn tvcQuantidade = new TableViewerColumn(tvHistoricoCompra, SWT.NONE);
		tvcQuantidade.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				HistoricoPrecoCompraProduto hist = (HistoricoPrecoCompraProduto) element;
				// The quantity can be null, so the cell stays empty instead of formatting null.
				// The quantity uses the configured number of decimal places for quantities, not
				// for unit prices.
				return hist.getQuantidade() != null ? FormatterHelper.getDecimalFormat(casasAposVirgulaUnidades).format(
						hist.getQuantidade()) : "";
			}
		});
		TableColumn tblclmnQuantidade = tvcQuantidade.getColumn();
		tblclmnQuantidade.setWidth(85);
		tblclmnQuantidade.setText("Quantidade");

		TableViewerColumn tvcValorCompra = new TableViewerColumn(tvHistoricoCompra, SWT.NONE);
		tvcValorCompra.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return FormatterHelper.getDecimalFormat(casasAposVirgulaValorUnitario).format(
						((HistoricoPrecoCompraProduto) element).getValorUnitario());
			}
		});
		TableColumn tblclmnValorCompra = tvcValorCompra.getColumn();
		tblclmnValorCompra.setWidth(85);
		tblclmnValorCompra.setText("Valor compra");

		TableViewerColumn tvcNotaEntradaNfe = new TableViewerColumn(tvHistoricoCompra, SWT.NONE);
		tvcNotaEntradaNfe.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// The invoice number is shown only for entries that came from a purchase invoice.
				// Manual entries leave the cell blank.
				return ((HistoricoPrecoCompraProduto) element).getNotaEntrada() != null ? ((HistoricoPrecoCompraProduto) element)
						.getNotaEntrada().getNumero().toString() : "";
			}
		});
		TableColumn tblclmnNotaEntradaNfe = tvcNotaEntradaNfe.getColumn();
		tblclmnNotaEntradaNfe.setWidth(100);
		tblclmnNotaEntradaNfe.setText("Nº NF-e");

		TableViewerColumn tvcUsuarioLancamento = new TableViewerColumn(tvHistoricoCompra, SWT.NONE);
		tvcUsuarioLancamento.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// The user who recorded the entry comes from the entry's own log when present.
				// Otherwise it comes from the log of its purchase invoice, and if there is
				// neither, the cell is blank.
				if (((HistoricoPrecoCompraProduto) element).getLog() != null) {
					return ((HistoricoPrecoCompraProduto) element).getLog().getUsuarioCadastro().getNome();
				} else if (((HistoricoPrecoCompraProduto) element).getNotaEntrada() != null) {
					return ((HistoricoPrecoCompraProduto) element).getNotaEntrada().getLog().getUsuarioCadastro().getNome();
				} else {
					return "";
				}
			}
		});
		TableColumn tblclmnUsuarioLancamento = tvcUsuarioLancamento.getColumn();
		tblclmnUsuarioLancamento.setWidth(85);
		tblclmnUsuarioLancamento.setText("Usuário");

		// Menu ************************************************************************************
		Menu menuHistoricoCompra = new Menu(tbHistoricoCompra);
		tbHistoricoCompra.setMenu(menuHistoricoCompra);

		MenuItem mntmRemoverHistorico = new MenuItem(menuHistoricoCompra, SWT.NONE);
		mntmRemoverHistorico.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				IStructuredSelection selecao = (IStructuredSelection) tvHistoricoCompra.getSelection();
				// Right-clicking with nothing selected still opens the menu, so an empty selection
				// simply returns without changes.
				if (selecao.isEmpty()) {
					return;
				}

				// Only the first selected row is removed, although the table allows selecting a
				// row at a time anyway.
				HistoricoPrecoCompraProduto hist = (HistoricoPrecoCompraProduto) selecao.getFirstElement();

				// Entries created from a purchase invoice are protected from removal. Only entries
				// with no invoice can be deleted here.
				if (hist.getNotaEntrada() != null) {
					NotifierHelper.notifyWarn("Atenção!", "Esse histórico vem de uma Nota Fiscal de Compra e não pode ser removido.");
					return;
				}

				// The confirmation warns that the product will be saved, because removing an entry
				// commits every pending change in the editor, not just the history change.
				if (MessageHelper.openConfirm("Deseja excluir histórico selecionado?" + "\nObs.: " + 
								"Para excluir o histórico o produto será salvo.")) {
	
					if (viewModel.getProduto().getId() != null) {
						// The minimum quantity is reloaded from the stored product before saving,
						// so any unsaved edit to that field in the editor is replaced by the
						// stored value when removing a history entry. This lookup only runs for a
						// product that already has an id.
						viewModel.getProduto().setQuantidadeMinima(viewModel.find(viewModel.getProduto().getId()).getQuantidadeMinima());
					}
	
					// The entry is taken out of the in-memory list before it is removed from
					// storage, and the product is saved afterwards. A new entry without an id only
					// needs to leave the list.
					viewModel.getProduto().getHistoricoCompra().remove(hist);
	
					if (hist.getId() != null) {
						HistoricoPrecoCompraProdutoService service = new HistoricoPrecoCompraProdutoService();
						service.setHistorico(hist);
						service.remover();
					}
	
					atualizarTabelaHistoricoCompra();
					// Element 0 of the purchase history becomes the product cost. If the removed
					// entry was the only one, the list is now empty and this call throws, after
					// the service has already removed the stored entry.
					viewModel.getProduto().setValorCompra(viewModel.getProduto().getHistoricoCompra().get(0).getValorUnitario());
					calcularPercentualMargem();
					viewModel.saveOrUpdate();
					initDataBinding();
					MessageHelper.openInformation("Produto salvo com sucesso!" + "\nHistórico excluído com sucesso");
				}
			}
		});
		mntmRemoverHistorico.setImage(ImageEnum.ICONE_REMOVER.getImage());
		mntmRemoverHistorico.setText("Remover");
	}
}
