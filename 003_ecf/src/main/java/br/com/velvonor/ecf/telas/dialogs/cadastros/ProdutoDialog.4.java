package br.com.velvonor.ecf.telas.dialogs.cadastros;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NumberHelper;
import br.com.velvonor.ecf.aplicacao.helpers.TabelaHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.ProdutoViewModel;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.produto.FatorConversaoFornecedor;
import br.com.velvonor.ecf.telas.widgets.NumberVirgulaTextField;
import java.math.BigDecimal;
import java.text.ParseException;
import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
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
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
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
	
			private Logger log = Logger.getLogger(ProdutoDialog.class);
	private TabFolder tabFolder;

	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Text txtConversaoEstoque;
	private TabItem tbtmInfAdicional;
	
	private Text txtUnCompra;
	private Text txtUnVenda;
	private Text txtConversaoFornecedor;
	private Text txtFatorFornecedor;
	private Text txtMsgInformativa;
	
	private String unidadeCompra;
	private String unidadeVenda;
	private String msgInformativa;
	
	private Label lblMensagemInformativa;
	private Label lblMsgInformativa2;
	
	protected ClienteFornecedor fornecedorFatorConversao;
	private TableViewer tvFatorFornecedor;
	
	
	
	/**
	 * Builds the conversion factor tab: the standard unit factor, the
	 * supplier-specific conversion list and the stock conversion field.
	 */
	private void tabItemInformacoesAdicionais() {
		tbtmInfAdicional = new TabItem(tabFolder, SWT.NONE);
		tbtmInfAdicional.setImage(ResourceManager.getPluginImage("funcoes/about.png"));
		tbtmInfAdicional.setText("Fator de conversão");

		Composite compositeInformacoesAdicionais = new Composite(tabFolder, SWT.NONE);
		tbtmInfAdicional.setControl(compositeInformacoesAdicionais);
		formToolkit.paintBordersFor(compositeInformacoesAdicionais);
		GridLayout gl_compositeInformacoesAdicionais = new GridLayout(2, false);
		compositeInformacoesAdicionais.setLayout(gl_compositeInformacoesAdicionais);
		compositeInformacoesAdicionais.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		final Section sctnFatorPadrao = formToolkit.createSection(compositeInformacoesAdicionais, Section.TITLE_BAR);
		sctnFatorPadrao.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnFatorPadrao);
		sctnFatorPadrao.setText("Fator de conversão padrão");

		Composite compositeFatorPadrao = formToolkit.createComposite(sctnFatorPadrao, SWT.NONE);
		formToolkit.paintBordersFor(compositeFatorPadrao);
		sctnFatorPadrao.setClient(compositeFatorPadrao);
		GridLayout glCompositeFatorPadrao = new GridLayout(4, false);
		glCompositeFatorPadrao.marginHeight = 0;
		compositeFatorPadrao.setLayout(glCompositeFatorPadrao);

		Label lblUnidadeCompra = new Label(compositeFatorPadrao, SWT.NONE);
		formToolkit.adapt(lblUnidadeCompra, true, true);
		lblUnidadeCompra.setText("UN. Compra");
		// Each empty label fills the button column so the captions line up over the text fields in
		// the four-column grid.
		new Label(compositeFatorPadrao, SWT.NONE);

		Label lblUnVenda = new Label(compositeFatorPadrao, SWT.NONE);
		formToolkit.adapt(lblUnVenda, true, true);
		lblUnVenda.setText("UN. Venda");
		// This label fills the second button column of the four-column grid.
		new Label(compositeFatorPadrao, SWT.NONE);

		txtUnCompra = new Text(compositeFatorPadrao, SWT.BORDER);
		txtUnCompra.setEditable(false);
		txtUnCompra.setEnabled(false);
		txtUnCompra.setToolTipText("Unidade de medida da nota de compra");
		txtUnCompra.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		// The Text has just been created and is still empty, so at this point the unit is always
		// "CAIXA".
		unidadeCompra = txtUnCompra.getText().isEmpty() ? "CAIXA" : txtUnCompra.getText();

		Button btnSelecionarUnCompra = new Button(compositeFatorPadrao, SWT.NONE);
		formToolkit.adapt(btnSelecionarUnCompra, true, true);
		btnSelecionarUnCompra.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		btnSelecionarUnCompra.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				selecionarUnidadeMedidaCompra();
			}

		});

		txtUnVenda = new Text(compositeFatorPadrao, SWT.BORDER);
		txtUnVenda.setEnabled(false);
		txtUnVenda.setEditable(false);
		txtUnVenda.setToolTipText("Unidade de medida do produto para venda");
		txtUnVenda.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		// When the product has no commercial unit, "UNIDADES" is shown instead.
		unidadeVenda = viewModel.getProduto().getUnidadeMedidaComercial() == null ? "UNIDADES"
				: viewModel.getProduto().getUnidadeMedidaComercial().getDescricao();

		Button btnSelecionarUnVenda = new Button(compositeFatorPadrao, SWT.NONE);
		formToolkit.adapt(btnSelecionarUnVenda, true, true);
		btnSelecionarUnVenda.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		btnSelecionarUnVenda.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				selecionarUnidadeMedida();
			}
		});

		Composite compositeMensagemInformativa = formToolkit.createComposite(compositeFatorPadrao, SWT.NONE);
		// The sentence row spans all four columns of the standard factor grid.
		compositeMensagemInformativa.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 4, 1));
		formToolkit.paintBordersFor(compositeMensagemInformativa);
		GridLayout glCompositeMensagemInformativa = new GridLayout(3, false);
		compositeMensagemInformativa.setLayout(glCompositeMensagemInformativa);

		// The label, the factor field and the sale unit label together read as one sentence, for
		// example "Um(a) CAIXA equivale a 12 UNIDADES". The prefix is fixed at build time from
		// unidadeCompra.
		msgInformativa = new StringBuilder("Um(a) ").append(unidadeCompra).append(" equivale a ").toString();

		final Section sctnConversaoPersonalizada = formToolkit.createSection(compositeInformacoesAdicionais,
				Section.TITLE_BAR);
		// The custom conversion section spans two rows, so it sits beside both the standard factor
		// and the stock conversion sections.
		sctnConversaoPersonalizada.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 2));
		formToolkit.paintBordersFor(sctnConversaoPersonalizada);
		sctnConversaoPersonalizada.setText("Conversão personalizada");

		Composite compositeConversao = new Composite(sctnConversaoPersonalizada, SWT.NONE);
		formToolkit.adapt(compositeConversao);
		formToolkit.paintBordersFor(compositeConversao);
		sctnConversaoPersonalizada.setClient(compositeConversao);
		GridLayout gl_compositeConversao = new GridLayout(4, false);
		gl_compositeConversao.marginHeight = 0;
		compositeConversao.setLayout(gl_compositeConversao);

		formToolkit.createLabel(compositeConversao, "Fornecedor", SWT.NONE);
		// Spacer labels keep the captions aligned with the text fields rather than the search
		// buttons.
		new Label(compositeConversao, SWT.NONE);
		formToolkit.createLabel(compositeConversao, "Fator de conversão", SWT.NONE);
		new Label(compositeConversao, SWT.NONE);

		txtConversaoFornecedor = new Text(compositeConversao, SWT.BORDER);
		txtConversaoFornecedor.setEnabled(false);
		txtConversaoFornecedor.setEditable(false);
		txtConversaoFornecedor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		Button btnSelecionarFornecedorFator = new Button(compositeConversao, SWT.NONE);
		formToolkit.adapt(btnSelecionarFornecedorFator, true, true);
		btnSelecionarFornecedorFator.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		btnSelecionarFornecedorFator.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// A cancelled selection returns null, and then the previously chosen supplier is
				// kept.
				final ClienteFornecedor fornecedor = DialogHelper.openFornecedoresSelectionDialog();
				if (fornecedor != null) {
					fornecedorFatorConversao = fornecedor;
					// The supplier is kept in fornecedorFatorConversao until another is chosen. It
					// is not cleared after a factor is added.
					txtConversaoFornecedor.setText(fornecedorFatorConversao.getNome());
				}
			}
		});

		txtFatorFornecedor = new Text(compositeConversao, SWT.BORDER);
		txtFatorFornecedor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		final Button btnAdicionarFator = new Button(compositeConversao, SWT.NONE);
		btnAdicionarFator.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				try {
					// If no supplier has been picked or the factor field is empty, the click does
					// nothing and shows no message.
					if (fornecedorFatorConversao == null	|| txtFatorFornecedor.getText().isEmpty()) {
						return;
					}
					// The field uses Brazilian formatting, so dots are dropped as thousands
					// separators and the comma becomes the decimal point. For example, "1.234,5"
					// becomes 1234.5. Zero and negative factors are rejected here before any
					// object is built.
					if (new BigDecimal(txtFatorFornecedor.getText()
														.replace(".", "")
														.replace(",", "."))
														.compareTo(BigDecimal.ZERO) <= 0) {
						NotifierHelper.notifyWarn("Atenção!", "Fator de conversão não pode ser zero.");
						return;
					}
					// The text is parsed a second time with the same rule, so both parses always
					// agree on the value stored in the new factor.
					final FatorConversaoFornecedor fator = new FatorConversaoFornecedor(fornecedorFatorConversao,
																						new BigDecimal(txtFatorFornecedor.getText().replace(".", "")
																														  			.replace(",", ".")));

					// The product link is set before the contains check, so equality can take the
					// owning product into account.
					fator.setProduto(viewModel.getProduto());
					// Duplicates are decided by FatorConversaoFornecedor's equals. A factor that
					// is already present is dropped silently, without a warning and without
					// refreshing the table.
					if (viewModel.getProduto().getListaFatoresConversao().contains(fator)) {
						return;
					}
					viewModel.getProduto().getListaFatoresConversao().add(fator);
					atualizarTabelaFatorConversao();

				}catch (NumberFormatException e1) {
					log.error("Ocorreu um erro ao converter o fator de conversão em bigdecimal");
					MessageHelper.openError("Número inválido! Selecione um número com até 10 casas inteiras e 25 casas decimais");
				}
			}
		});
		formToolkit.adapt(btnAdicionarFator, true, true);
		btnAdicionarFator.setImage(ImageEnum.ICONE_ADICIONAR.getImage());

		tvFatorFornecedor = new TableViewer(compositeConversao, SWT.BORDER | SWT.FULL_SELECTION);
		tvFatorFornecedor.setContentProvider(ArrayContentProvider.getInstance());
		final Table tableFatorFornecedores = tvFatorFornecedor.getTable();
		tableFatorFornecedores.setLinesVisible(true);
		tableFatorFornecedores.setHeaderVisible(true);
		// The table spans all four columns below the supplier and factor inputs.
		tableFatorFornecedores.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));
		formToolkit.paintBordersFor(tableFatorFornecedores);

		final TableViewerColumn tvcFornecedor = new TableViewerColumn(tvFatorFornecedor, SWT.NONE);
		tvcFornecedor.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(final Object element) {
				final FatorConversaoFornecedor fator = (FatorConversaoFornecedor) element;
				// Rows without a supplier show an empty cell instead of failing.
				return fator.getFornecedor() != null ? fator.getFornecedor().getNome() : "";
			}
		});
		final TableColumn tblclmnFornecedor = tvcFornecedor.getColumn();
		tblclmnFornecedor.setWidth(250);
		tblclmnFornecedor.setText("Fornecedor");

		final TableViewerColumn tvcFatorConversao = new TableViewerColumn(tvFatorFornecedor, SWT.NONE);
		tvcFatorConversao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(final Object element) {
				final FatorConversaoFornecedor fator = (FatorConversaoFornecedor) element;
				// A factor with no value is displayed as "1", the neutral conversion.
				return fator.getFatorConversao() != null ? fator.getFatorConversao().toString() : "1";
			}
		});
		final TableColumn tblclmnFatorConversao = tvcFatorConversao.getColumn();
		tblclmnFatorConversao.setWidth(120);
		tblclmnFatorConversao.setText("Fator de conversão");

		final Menu menuFatorConversao = new Menu(tableFatorFornecedores);
		tableFatorFornecedores.setMenu(menuFatorConversao);

		final MenuItem mntmFatorConversao = new MenuItem(menuFatorConversao, SWT.NONE);
		mntmFatorConversao.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// Only the first selected row is removed, even if several are selected.
				final IStructuredSelection selecao = (IStructuredSelection) tvFatorFornecedor.getSelection();
				if (selecao.isEmpty()) {
					return;
				}
				final FatorConversaoFornecedor fator = (FatorConversaoFornecedor) selecao.getFirstElement();
				// The row is removed only after the user confirms, and the table is then refreshed
				// from the product's list.
				if (MessageHelper.openConfirm("Deseja excluir o fator de conversão selecionado?")) {
					viewModel.getProduto().getListaFatoresConversao().remove(fator);
					atualizarTabelaFatorConversao();
				}
			}
		});
		mntmFatorConversao.setImage(ImageEnum.ICONE_REMOVER.getImage());
		mntmFatorConversao.setText("Remover");

		lblMensagemInformativa = formToolkit.createLabel(compositeMensagemInformativa, msgInformativa, SWT.CENTER);
		lblMensagemInformativa.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		lblMensagemInformativa.setAlignment(SWT.LEFT);
		lblMensagemInformativa.setForeground(SWTResourceManager.getColor(SWT.COLOR_LIST_FOREGROUND));
		// The empty font name keeps the system face but enlarges it so the sentence stands out.
		lblMensagemInformativa.setFont(SWTResourceManager.getFont("", 13, SWT.NONE));
		lblMensagemInformativa.setText(msgInformativa);

		// Msg informativa
		txtMsgInformativa = new Text(compositeMensagemInformativa, SWT.BORDER);
		final GridData gd_txtMsgInformativa = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		// The width hint keeps the inline factor field narrow inside the sentence.
		gd_txtMsgInformativa.widthHint = 35;
		txtMsgInformativa.setLayoutData(gd_txtMsgInformativa);
		txtMsgInformativa.setFont(SWTResourceManager.getFont("Ubuntu", 14, SWT.NONE));
		formToolkit.adapt(txtMsgInformativa, true, true);
		// This field and the stock conversion field copy each other's text on every key release,
		// so both always show the same factor.
		txtMsgInformativa.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(final KeyEvent e) {
				txtConversaoEstoque.setText(txtMsgInformativa.getText());
			}
		});

		txtMsgInformativa.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(final FocusEvent e) {
				// The purchase value is recalculated only for products that came from an entry
				// note. It is the note's cost divided by the typed factor: a cost of 120 with a
				// factor of 12 gives 10.
				if (viewModel.getProduto().isOrigemNotaEntrada()) {
					try {
						final BigDecimal valorCompra = MoneyHelper.dividir(viewModel.getProduto().getValorCustoNotaEntrada(),
								NumberHelper.parseBigDecimal(txtMsgInformativa.getText()));
						viewModel.getProduto().setValorCompra(valorCompra);
					} catch (ParseException e1) {
						log.error(e1.getMessage(), e1);
					}
					// The bindings are rebuilt so the recalculated purchase value appears in the
					// other tabs. This runs even when parsing failed.
					initDataBinding();
				}
			}
		});

		lblMsgInformativa2 = new Label(compositeMensagemInformativa, SWT.NONE);
		lblMsgInformativa2.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		lblMsgInformativa2.setForeground(SWTResourceManager.getColor(SWT.COLOR_LIST_FOREGROUND));
		lblMsgInformativa2.setFont(SWTResourceManager.getFont("", 13, SWT.NONE));
		formToolkit.adapt(lblMsgInformativa2, true, true);
		// The sale unit completes the sentence after the factor.
		lblMsgInformativa2.setText(unidadeVenda);

		final Section sctnConversaoEstoque = formToolkit.createSection(compositeInformacoesAdicionais,
				Section.TITLE_BAR);
		final GridData gdSctnConversaoEstoque = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		// The minimum width stops the stock conversion section from collapsing beside the wider
		// custom conversion section.
		gdSctnConversaoEstoque.minimumWidth = 185;
		sctnConversaoEstoque.setLayoutData(gdSctnConversaoEstoque);
		formToolkit.paintBordersFor(sctnConversaoEstoque);
		sctnConversaoEstoque.setText("Conversão de estoque");

		Composite compositeConversaoEstoque = formToolkit.createComposite(sctnConversaoEstoque, SWT.NONE);
		formToolkit.paintBordersFor(compositeConversaoEstoque);
		sctnConversaoEstoque.setClient(compositeConversaoEstoque);
		GridLayout gl_compositeConversaoEstoque = new GridLayout(1, false);
		gl_compositeConversaoEstoque.marginHeight = 0;
		compositeConversaoEstoque.setLayout(gl_compositeConversaoEstoque);

		Label lblFatorconversao = new Label(compositeConversaoEstoque, SWT.NONE);
		lblFatorconversao.setAlignment(SWT.RIGHT);
		formToolkit.adapt(lblFatorconversao, true, true);
		lblFatorconversao.setText("Fator de conversão");

		// This field accepts comma decimals, which fits the NumberHelper parsing used on focus
		// loss.
		txtConversaoEstoque = new NumberVirgulaTextField(compositeConversaoEstoque);
		// This mirrors the text into the sentence field on the first tab. Together with the
		// opposite listener, typing in either field updates the other.
		txtConversaoEstoque.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(final KeyEvent e) {
				txtMsgInformativa.setText(txtConversaoEstoque.getText());
			}
		});
		txtConversaoEstoque.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(final FocusEvent e) {
				if (viewModel.getProduto().isOrigemNotaEntrada()) {
					 try {
						 BigDecimal valorCompra = NumberHelper.parseBigDecimal(txtConversaoEstoque.getText());
						 // An empty or non-positive factor falls back to the full note cost
						 // instead of dividing by it. A factor of 12 on a cost of 120 gives 10,
						 // and a factor of 0 keeps 120.
						 if (!txtConversaoEstoque.getText().isEmpty() && valorCompra.compareTo(BigDecimal.ZERO) > 0) {
							 valorCompra = MoneyHelper.dividir(viewModel.getProduto().getValorCustoNotaEntrada(), valorCompra);
						 } else {
							 valorCompra = viewModel.getProduto().getValorCustoNotaEntrada();
						 }
						 viewModel.getProduto().setValorCompra(valorCompra);
					} catch (ParseException e1) {
						log.error(e1.getMessage(), e1);
					}
					// The bindings are rebuilt after every focus loss on an entry-note product,
					// whether or not the value changed.
					initDataBinding();
				}
			}
		});
		GridData gdtxtConversaoEstoque = new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1);
		gdtxtConversaoEstoque.widthHint = 60;
		txtConversaoEstoque.setLayoutData(gdtxtConversaoEstoque);
		formToolkit.adapt(txtConversaoEstoque, true, true);
		// This factor multiplies the purchase note quantity, while the cost is divided by it.
		txtConversaoEstoque.setToolTipText("Valor por qual será multiplicado a quantidade da nota de compra");
		
		// Filling the table is deferred until the current UI event finishes. The disposed check
		// covers the dialog closing before the queued task runs.
		Display.getCurrent().asyncExec(()->{
			if(!tvFatorFornecedor.getTable().isDisposed()) {				
				atualizarTabelaFatorConversao();
			}
		});
		// The first customization runs once, with the flag false. Later resizes call it with true.
		TabelaHelper.personalizaTabela(tvFatorFornecedor, false, null);
		// The table is re-customized on every resize so the column layout follows the new width.
		tvFatorFornecedor.getTable().addListener( SWT.Resize,new Listener() {
			public void handleEvent( Event event ) {
				TabelaHelper.personalizaTabela(tvFatorFornecedor,true,null);}});
	}
	
}
