package br.com.velvonor.ecf.telas.dialogs.cadastros;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ModuloHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.TabelaHelper;
import br.com.velvonor.ecf.aplicacao.services.HistoricoPrecoCompraProdutoService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.ProdutoViewModel;
import br.com.velvonor.ecf.dominio.modelo.produto.HistoricoPrecoCompraProduto;
import br.com.velvonor.ecf.dominio.modelo.produto.HistoricoPrecoVendaProduto;
import br.com.velvonor.ecf.telas.dialogs.AdicionarHistoricoPrecoCompraProdutoDialog;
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
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

public class ProdutoDialog extends VelvonorCadastroDialog {

	private ProdutoViewModel viewModel;

	private Text txtMsgInformativa;
	private BigDecimal valorInicial;

	private TabFolder tabFolder;
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Text txtConversaoEstoque;
	
	// Histórico de Preços de Compra/Venda
	private TableViewer tvHistoricoCompra;
	private TableViewer tvHistoricoPrecoVenda;
	/**
	 * Both precision settings are read once, when the dialog is created. A preference change while
	 * the dialog is open does not affect its columns.
	 */
	private Integer casasAposVirgulaValorUnitario = Integer.valueOf(PreferenciaHelper.getNumeroCasasAposVirgulaValorUnitario());
	private Integer casasAposVirgulaUnidades = Integer.valueOf(PreferenciaHelper.getNumeroCasasAposVirgulaQuantidade());

	/**
	 * This clears the stock conversion factor on the product and empties both related fields, so
	 * the model and the screen agree.
	 */
	protected void limparConversaoPadrao() {
		viewModel.getProduto().setFatorConversao(null);
		txtMsgInformativa.setText("");
		txtConversaoEstoque.setText("");
	}

	/**
	 * The stock section is skipped entirely when the fiscal document issuer module is present.
	 */
	private void createSectionEstoque(Composite composite) {
		if (ModuloHelper.containsEmissorDocumentoFiscal())
			return;

	}

	private void tabItemHistoricoTransacoes() {
		TabItem tbtmHistoricoCompra = new TabItem(tabFolder, SWT.NONE);
		tbtmHistoricoCompra.setImage(ResourceManager.getPluginImage("funcoes/list16.png"));
		tbtmHistoricoCompra.setText("Histórico de Transações");

		Composite container = formToolkit.createComposite(tabFolder, SWT.NONE);
		tbtmHistoricoCompra.setControl(container);
		formToolkit.paintBordersFor(container);
		GridLayout gl_container = new GridLayout(2, false);
		container.setLayout(gl_container);
		container.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

		Section sctnHistoricoCompra = formToolkit.createSection(container, Section.TITLE_BAR);
		tbtmHistoricoCompra.setControl(container);
		sctnHistoricoCompra.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(sctnHistoricoCompra);
		sctnHistoricoCompra.setText("Histórico de compra");
		
		Composite compositeHistoricoCompra = formToolkit.createComposite(sctnHistoricoCompra, SWT.NONE);
		formToolkit.paintBordersFor(compositeHistoricoCompra);
		GridLayout gl_compositeHistoricoCompra = new GridLayout(1, false);
		gl_compositeHistoricoCompra.marginHeight = 0;
		compositeHistoricoCompra.setLayout(gl_compositeHistoricoCompra);
		sctnHistoricoCompra.setClient(compositeHistoricoCompra);
		
		
		Button btnAdicionarHistorico = new Button(compositeHistoricoCompra, SWT.NONE);
		btnAdicionarHistorico.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		btnAdicionarHistorico.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				AdicionarHistoricoPrecoCompraProdutoDialog dialog = new AdicionarHistoricoPrecoCompraProdutoDialog(viewModel.getProduto());
				if (dialog.open() == Window.OK) {
					// The new entry is appended at the end of the list. The purchase value and
					// acquisition cost are then read from index 0, so they follow the first entry,
					// not necessarily the one just added. If the list was empty, the two coincide.
					viewModel.getProduto().getHistoricoCompra().add(dialog.getHistorico());
					atualizarTabelaHistoricoCompra();
					viewModel.getProduto().setValorCompra(viewModel.getProduto().getHistoricoCompra().get(0).getValorUnitario());
					viewModel.getProduto().setCustoAquisicao(viewModel.getProduto().getHistoricoCompra().get(0).getValorUnitario());
					// The initial value is reset to the new purchase value, so later comparisons
					// against it start from this point. The bindings are rebuilt so the form
					// fields show the updated values.
					valorInicial = viewModel.getProduto().getValorCompra();
					initDataBinding();
				}
			}
		});
		btnAdicionarHistorico.setImage(ImageEnum.ICONE_ADICIONAR.getImage());
		formToolkit.adapt(btnAdicionarHistorico, true, true);
		
		tvHistoricoCompra = new TableViewer(compositeHistoricoCompra, SWT.BORDER | SWT.FULL_SELECTION);
		tvHistoricoCompra.setContentProvider(ArrayContentProvider.getInstance());
		tvHistoricoCompra.setInput(viewModel.getProduto().getHistoricoCompra());
		Table tbHistoricoCompra = tvHistoricoCompra.getTable();
		tbHistoricoCompra.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.NORMAL));
		tbHistoricoCompra.setLinesVisible(true);
		tbHistoricoCompra.setHeaderVisible(true);
		GridData gd_tbHistoricoCompra = new GridData(SWT.FILL, SWT.FILL, false, true, 1, 1);
		gd_tbHistoricoCompra.widthHint = 420;
		tbHistoricoCompra.setLayoutData(gd_tbHistoricoCompra);
		formToolkit.paintBordersFor(tbHistoricoCompra);
		
		
		TableViewerColumn tvcDataCompra = new TableViewerColumn(tvHistoricoCompra, SWT.NONE);
		tvcDataCompra.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				return FormatterHelper.formatDate(((HistoricoPrecoCompraProduto) element).getData());
			}
		});
		TableColumn tblclmnDataCompra = tvcDataCompra.getColumn();
		tblclmnDataCompra.setWidth(80);
		tblclmnDataCompra.setText("DT COMPRA");
		
		TableViewerColumn tvcFornecedor = new TableViewerColumn(tvHistoricoCompra, SWT.NONE);
		tvcFornecedor.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				HistoricoPrecoCompraProduto hist = ((HistoricoPrecoCompraProduto) element);
				// The supplier is optional on a purchase history entry. Without one, the name and
				// document columns show empty text.
				return (hist.getFornecedor() != null ? hist.getFornecedor().getNome() : "");
			}
		});
		TableColumn tblclmnFornecedor = tvcFornecedor.getColumn();
		tblclmnFornecedor.setWidth(167);
		tblclmnFornecedor.setText("FORNECEDOR");
		
		TableViewerColumn tvcFornecedorCNPJ = new TableViewerColumn(tvHistoricoCompra, SWT.NONE);
		tvcFornecedorCNPJ.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				HistoricoPrecoCompraProduto hist = ((HistoricoPrecoCompraProduto) element);
				return (hist.getFornecedor() != null ? hist.getFornecedor().getCpfCnpj() : "");
			}
		});
		TableColumn tblclmnFornecedorCnpj = tvcFornecedorCNPJ.getColumn();
		tblclmnFornecedorCnpj.setWidth(100);
		tblclmnFornecedorCnpj.setText("CNPJ");
		
		TableViewerColumn tvcQuantidade = new TableViewerColumn(tvHistoricoCompra, SWT.NONE);
		tvcQuantidade.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				HistoricoPrecoCompraProduto hist = ((HistoricoPrecoCompraProduto) element);
				// A missing quantity shows as blank. When present, it uses the configured number
				// of decimal places for quantities. The unit price columns use the separate
				// setting for unit values.
				return (hist.getQuantidade() != null ? FormatterHelper.getDecimalFormat(casasAposVirgulaUnidades).format(hist.getQuantidade()) : "");
			}
		});
		TableColumn tblclmnQuantidade = tvcQuantidade.getColumn();
		tblclmnQuantidade.setWidth(60);
		tblclmnQuantidade.setText("QTDE");
		
		TableViewerColumn tvcValorCompra = new TableViewerColumn(tvHistoricoCompra, SWT.NONE);
		tvcValorCompra.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				return FormatterHelper.getDecimalFormat(casasAposVirgulaValorUnitario).format(((HistoricoPrecoCompraProduto) element).getValorUnitario());
			}
		});
		TableColumn tblclmnValorCompra = tvcValorCompra.getColumn();
		tblclmnValorCompra.setWidth(90);
		tblclmnValorCompra.setText("VL COMPRA");
		
		TableViewerColumn tvcNotaEntradaNfe = new TableViewerColumn(tvHistoricoCompra, SWT.NONE);
		tvcNotaEntradaNfe.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				// Rows with no purchase invoice, such as manual entries, show an empty invoice
				// number.
				return ((HistoricoPrecoCompraProduto) element).getNotaEntrada() != null ? ((HistoricoPrecoCompraProduto) element).getNotaEntrada().getNumero().toString() : "";
			}
		});
		TableColumn tblclmnNotaEntradaNfe = tvcNotaEntradaNfe.getColumn();
		tblclmnNotaEntradaNfe.setWidth(65);
		tblclmnNotaEntradaNfe.setText("Nº NF-E");
		
		TableViewerColumn tvcUsuarioLancamento = new TableViewerColumn(tvHistoricoCompra, SWT.NONE);
		tvcUsuarioLancamento.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				// The user column prefers the entry's own log. When there is none, it falls back
				// to the user who registered the linked purchase invoice. Entries with neither
				// show blank.
				if (((HistoricoPrecoCompraProduto) element).getLog() != null)
					return ((HistoricoPrecoCompraProduto) element).getLog().getUsuarioCadastro().getNome();
				else if (((HistoricoPrecoCompraProduto) element).getNotaEntrada() != null)
					return ((HistoricoPrecoCompraProduto) element).getNotaEntrada().getLog().getUsuarioCadastro().getNome();
				return "";
			}
		});
		TableColumn tblclmnUsuarioLancamento = tvcUsuarioLancamento.getColumn();
		tblclmnUsuarioLancamento.setWidth(100);
		tblclmnUsuarioLancamento.setText("USUÁRIO");
		
		Menu menuHistoricoCompra = new Menu(tbHistoricoCompra);
		tbHistoricoCompra.setMenu(menuHistoricoCompra);
		
		MenuItem mntmRemoverHistorico = new MenuItem(menuHistoricoCompra, SWT.NONE);
		mntmRemoverHistorico.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				HistoricoPrecoCompraProduto hist;
				IStructuredSelection selecao = (IStructuredSelection) tvHistoricoCompra.getSelection();
				if (selecao.isEmpty())
					return;
				hist = (HistoricoPrecoCompraProduto) selecao.getFirstElement();
				if (hist.getNotaEntrada() != null) {
					NotifierHelper.notifyWarn("Atenção!", "Esse histórico vem de uma Nota Fiscal de Compra e não pode ser removido.");
					return;
				}
				// Removing a history entry always ends in a full save of the product, as the
				// confirmation text warns. Entries tied to an incoming purchase invoice were
				// already refused above, so only manually entered ones get here.
				if (MessageHelper.openConfirm("Deseja excluir histórico selecionado?\nObs.: Para excluir o histórico o produto será salvo.")) {
					// For a product that already exists, the minimum quantity is reloaded from the
					// stored record before saving. Any unsaved edit to that field in this dialog
					// is discarded instead of being persisted along with the removal.
					if (viewModel.getProduto().getId() != null) {
						viewModel.getProduto().setQuantidadeMinima(viewModel.find(viewModel.getProduto().getId()).getQuantidadeMinima());
					}
					viewModel.getProduto().getHistoricoCompra().remove(hist);
					// Entries without an id were added in this dialog and never stored. They only
					// need to be dropped from the list. Entries with an id are also deleted
					// through the service.
					if (hist.getId() != null) {
						HistoricoPrecoCompraProdutoService service = new HistoricoPrecoCompraProdutoService();
						service.setHistorico(hist);
						service.remover();
					}
					atualizarTabelaHistoricoCompra();
					// sem histórico restante, o valor de compra atual é mantido
					if (!viewModel.getProduto().getHistoricoCompra().isEmpty()) {
						// The purchase value follows whatever entry now sits at index 0 of the
						// history list. With an empty list it keeps its current value. Unlike
						// adding, removal does not touch the acquisition cost or the initial
						// value.
						viewModel.getProduto().setValorCompra(viewModel.getProduto().getHistoricoCompra().get(0).getValorUnitario());
					}
					viewModel.saveOrUpdate();
					initDataBinding();
					MessageHelper.openInformation("Produto salvo com sucesso!\nHistórico excluído com sucesso");
				}
			}
		});
		mntmRemoverHistorico.setImage(ImageEnum.ICONE_REMOVER.getImage());
		mntmRemoverHistorico.setText("Remover");
		
		

		Section sctnHistoricoPrecoVenda = formToolkit.createSection(container, Section.TITLE_BAR);
		sctnHistoricoPrecoVenda.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(sctnHistoricoPrecoVenda);
		sctnHistoricoPrecoVenda.setText("Histórico Preço de Venda");
		
		Composite compositeHistoricoPrecoVenda = formToolkit.createComposite(sctnHistoricoPrecoVenda, SWT.NONE);
		formToolkit.paintBordersFor(compositeHistoricoPrecoVenda);
		GridLayout gl_compositeHistoricoPrecoVenda = new GridLayout(1, false);
		gl_compositeHistoricoPrecoVenda.marginHeight = 0;
		compositeHistoricoPrecoVenda.setLayout(gl_compositeHistoricoPrecoVenda);
		sctnHistoricoPrecoVenda.setClient(compositeHistoricoPrecoVenda);
		
		tvHistoricoPrecoVenda = new TableViewer(compositeHistoricoPrecoVenda, SWT.BORDER | SWT.FULL_SELECTION);
		tvHistoricoPrecoVenda.setContentProvider(ArrayContentProvider.getInstance());
		Table tbHistoricoPrecoVenda = tvHistoricoPrecoVenda.getTable();
		tbHistoricoPrecoVenda.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.NORMAL));
		tbHistoricoPrecoVenda.setLinesVisible(true);
		tbHistoricoPrecoVenda.setHeaderVisible(true);
		GridData gd_tbHistoricoPrecoVenda = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		// This indent lines the sale-price table up with the purchase table, which sits below the
		// add button in the neighbouring column.
		gd_tbHistoricoPrecoVenda.verticalIndent = 31;
		tbHistoricoPrecoVenda.setLayoutData(gd_tbHistoricoPrecoVenda);
		formToolkit.paintBordersFor(tbHistoricoPrecoVenda);
		
		TableViewerColumn tvcData = new TableViewerColumn(tvHistoricoPrecoVenda, SWT.NONE);
		tvcData.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				return FormatterHelper.formatDateHour(((HistoricoPrecoVendaProduto) element).getData());
			}
		});
		TableColumn tblclmnData = tvcData.getColumn();
		tblclmnData.setWidth(120);
		tblclmnData.setText("DATA");
		
		TableViewerColumn tvcHistoricoPrecoVenda = new TableViewerColumn(tvHistoricoPrecoVenda, SWT.NONE);
		tvcHistoricoPrecoVenda.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				return FormatterHelper.getDecimalFormat(casasAposVirgulaValorUnitario).format(((HistoricoPrecoVendaProduto) element).getValorUnitario());
			}
		});
		TableColumn tblclmnHistoricoPrecoVenda = tvcHistoricoPrecoVenda.getColumn();
		tblclmnHistoricoPrecoVenda.setWidth(120);
		tblclmnHistoricoPrecoVenda.setText("PREÇO DE VENDA");
		
		TableViewerColumn tvcUsuarioHistoricoPrecoVenda = new TableViewerColumn(tvHistoricoPrecoVenda, SWT.NONE);
		tvcUsuarioHistoricoPrecoVenda.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				return ((HistoricoPrecoVendaProduto) element).getLog().getUsuarioAlteracao().getNome();
			}
		});
		TableColumn tblclmnUsuarioHistoricoPrecoVenda = tvcUsuarioHistoricoPrecoVenda.getColumn();
		tblclmnUsuarioHistoricoPrecoVenda.setWidth(100);
		tblclmnUsuarioHistoricoPrecoVenda.setText("USUÁRIO");
		
		// Deferred to a later event-loop pass so the table is filled after the dialog has finished
		// building and sizing. The table may already be disposed by then if the dialog closed
		// first, hence the check. Filler rows are stripped before the input is reset and added
		// back after the refresh, so only real history entries reach the content provider.
		Display.getCurrent().asyncExec(() -> {
			if (!tvHistoricoCompra.getTable().isDisposed()){
				TabelaHelper.removeItensVaziosTabela(tvHistoricoCompra);
				tvHistoricoCompra.setInput(viewModel.getProduto().getHistoricoCompra());
				tvHistoricoCompra.refresh();
				TabelaHelper.adicionaItensVaziosTabela(tvHistoricoCompra);
			}
		});
		// The table is styled once up front, then styled again on every resize so its layout keeps
		// matching the new size. The second argument differs between the first call and the resize
		// calls.
		TabelaHelper.personalizaTabela(tvHistoricoCompra, Boolean.FALSE, null);
		tvHistoricoCompra.getTable().addListener(SWT.Resize, new Listener() {
			public void handleEvent(Event event) {
				TabelaHelper.personalizaTabela(tvHistoricoCompra, Boolean.TRUE, null);
			}
		});
		
		// The sale-price history is loaded the same deferred way, and skipped if the table was
		// disposed in the meantime. Unlike the purchase table, no input is set here at build time.
		Display.getCurrent().asyncExec(() -> {
			if (!tvHistoricoPrecoVenda.getTable().isDisposed()) {
				atualizarTabelaHistoricoPrecoVenda();
			}
		});
		TabelaHelper.personalizaTabela(tvHistoricoPrecoVenda, Boolean.FALSE, null);
		tvHistoricoPrecoVenda.getTable().addListener(SWT.Resize, new Listener() {
			public void handleEvent(Event event) {
				TabelaHelper.personalizaTabela(tvHistoricoPrecoVenda, Boolean.TRUE, null);
			}
		});
	}

}
