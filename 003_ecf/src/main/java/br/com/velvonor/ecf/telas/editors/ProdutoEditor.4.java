package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ModuloHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NumberHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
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
import org.eclipse.swt.widgets.Label;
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

/**
 * Editor for a product; this part builds the conversion-factor tab and enables or disables stock
 * controls by module and user role.
 */
public class ProdutoEditor extends VelvonorEditor {

	private ProdutoViewModel	viewModel;
	private Logger				log						= Logger.getLogger(ProdutoEditor.class);

	private TabFolder			tabFolder;
	private final FormToolkit	formToolkit				= new FormToolkit(Display.getDefault());
	private Text				txtConversaoEstoque;
	private TabItem				tbtmInfAdicional;
	private Text				txtUnCompra;
	private Text				txtUnVenda;
	private Text				txtConversaoFornecedor;
	private Text				txtFatorFornecedor;
	private Text				txtMsgInformativa;
	private String				unidadeCompra;
	private String				unidadeVenda;
	private String				msgInformativa;
	private Label				lblMensagemInformativa;
	private Label				lblMsgInformativa2;
	protected ClienteFornecedor	fornecedorFatorConversao;
	private TableViewer			tvFatorFornecedor;
	private Button				btnQuantidadeTotal;

	private void tabItemInformacoesAdicionais() {
		tbtmInfAdicional = new TabItem(tabFolder, SWT.NONE);
		tbtmInfAdicional.setImage(ResourceManager.getPluginImage("funcoes/about.png"));
		tbtmInfAdicional.setText("Fator de conversão");

		Composite compositeInformacoesAdicionais = new Composite(tabFolder, SWT.NONE);
		tbtmInfAdicional.setControl(compositeInformacoesAdicionais);
		formToolkit.paintBordersFor(compositeInformacoesAdicionais);
		compositeInformacoesAdicionais.setLayout(new GridLayout(3, false));
		compositeInformacoesAdicionais.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		Section sctnFatorPadrao = formToolkit.createSection(compositeInformacoesAdicionais, Section.TITLE_BAR);
		sctnFatorPadrao.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 2, 1));
		formToolkit.paintBordersFor(sctnFatorPadrao);
		sctnFatorPadrao.setText("Fator de conversão padrão");

		Composite compositeFatorPadrao = formToolkit.createComposite(sctnFatorPadrao, SWT.NONE);
		formToolkit.paintBordersFor(compositeFatorPadrao);
		sctnFatorPadrao.setClient(compositeFatorPadrao);
		GridLayout glCompositeFatorPadrao = new GridLayout(6, false);
		glCompositeFatorPadrao.marginWidth = 10;
		glCompositeFatorPadrao.horizontalSpacing = 8;
		compositeFatorPadrao.setLayout(glCompositeFatorPadrao);

		Label lblUnidadeCompra = new Label(compositeFatorPadrao, SWT.NONE);
		lblUnidadeCompra.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		formToolkit.adapt(lblUnidadeCompra, true, true);
		lblUnidadeCompra.setText("UN. Compra");
		new Label(compositeFatorPadrao, SWT.NONE);

		Label lblUnVenda = new Label(compositeFatorPadrao, SWT.NONE);
		lblUnVenda.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		formToolkit.adapt(lblUnVenda, true, true);
		lblUnVenda.setText("UN. Venda");
		new Label(compositeFatorPadrao, SWT.NONE);

		txtUnCompra = new Text(compositeFatorPadrao, SWT.BORDER);
		txtUnCompra.setEditable(false);
		txtUnCompra.setEnabled(false);
		txtUnCompra.setToolTipText("Unidade de medida da nota de compra");
		txtUnCompra.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		// The field was created just above and is always empty at this point, so unidadeCompra is
		// always "CAIXA" here. The message built below depends on this value.
		unidadeCompra = txtUnCompra.getText().isEmpty() ? "CAIXA" : txtUnCompra.getText();

		Button btnSelecionarUnCompra = new Button(compositeFatorPadrao, SWT.NONE);
		formToolkit.adapt(btnSelecionarUnCompra, true, true);
		btnSelecionarUnCompra.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		btnSelecionarUnCompra.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				selecionarUnidadeMedidaCompra();
			}
		});

		txtUnVenda = new Text(compositeFatorPadrao, SWT.BORDER);
		txtUnVenda.setEnabled(false);
		txtUnVenda.setEditable(false);
		txtUnVenda.setToolTipText("Unidade de medida do produto para venda");
		txtUnVenda.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		// With no commercial unit of measure, the sales label falls back to "UNIDADES".
		unidadeVenda = viewModel.getProduto().getUnidadeMedidaComercial() == null ? "UNIDADES"
				: viewModel.getProduto().getUnidadeMedidaComercial().getDescricao();

		Button btnSelecionarUnVenda = new Button(compositeFatorPadrao, SWT.NONE);
		formToolkit.adapt(btnSelecionarUnVenda, true, true);
		btnSelecionarUnVenda.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		btnSelecionarUnVenda.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				selecionarUnidadeMedida();
			}
		});

		// This text is set once, when the tab is built. Choosing another purchase unit later does
		// not change it unless some other code calls setText on the label.
		msgInformativa = new StringBuilder("Um(a) ").append(unidadeCompra).append(" equivale a ").toString();

		Section sctnConversaoPersonalizada = formToolkit.createSection(compositeInformacoesAdicionais, Section.TITLE_BAR);
		sctnConversaoPersonalizada.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 3));
		formToolkit.paintBordersFor(sctnConversaoPersonalizada);
		sctnConversaoPersonalizada.setText("Conversão personalizada");

		Composite compositeConversao = new Composite(sctnConversaoPersonalizada, SWT.NONE);
		formToolkit.adapt(compositeConversao);
		formToolkit.paintBordersFor(compositeConversao);
		sctnConversaoPersonalizada.setClient(compositeConversao);
		compositeConversao.setLayout(new GridLayout(6, false));
		new Label(compositeConversao, SWT.NONE);
		Label lblConversaoFornecedor = formToolkit.createLabel(compositeConversao, "Fornecedor", SWT.NONE);
		lblConversaoFornecedor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		new Label(compositeConversao, SWT.NONE);

		Label lblFatorFornecedor = formToolkit.createLabel(compositeConversao, "Fator de conversão", SWT.NONE);
		lblFatorFornecedor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		new Label(compositeConversao, SWT.NONE);
		new Label(compositeConversao, SWT.NONE);
		new Label(compositeConversao, SWT.NONE);

		txtConversaoFornecedor = new Text(compositeConversao, SWT.BORDER);
		txtConversaoFornecedor.setEnabled(false);
		txtConversaoFornecedor.setEditable(false);
		GridData gdTxtConversaoFornecedor = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gdTxtConversaoFornecedor.widthHint = 216;
		txtConversaoFornecedor.setLayoutData(gdTxtConversaoFornecedor);

		Button btnSelecionarFornecedorFator = new Button(compositeConversao, SWT.NONE);
		formToolkit.adapt(btnSelecionarFornecedorFator, true, true);
		btnSelecionarFornecedorFator.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		btnSelecionarFornecedorFator.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ClienteFornecedor fornecedor = DialogHelper.openFornecedoresSelectionDialog();
				if (fornecedor != null) {
					fornecedorFatorConversao = fornecedor;

					txtConversaoFornecedor.setText(fornecedorFatorConversao.getNome());
				}
			}
		});

		txtFatorFornecedor = new Text(compositeConversao, SWT.BORDER);
		txtFatorFornecedor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		Button btnAdicionarFator = new Button(compositeConversao, SWT.NONE);
		btnAdicionarFator.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {

					// Quietly ignores the click until a supplier has been picked and a factor
					// typed. The user gets no message in this case.
					if (fornecedorFatorConversao == null || txtFatorFornecedor.getText().isEmpty()) {
						return;
					}

					// Parses the text in Brazilian format: dots are thousands separators and are
					// dropped, and the comma becomes the decimal point, so "1.234,5" becomes
					// 1234.5. Negative values are refused here as well as zero, even though the
					// warning mentions only zero.
					if ((new BigDecimal(txtFatorFornecedor.getText().replace(".", "").replace(",", ".")).compareTo(BigDecimal.ZERO) <= 0)) {
						NotifierHelper.notifyWarn("Atenção!", "Fator de conversão não pode ser zero.");
						return;
					}

					// The text is parsed a second time with the same replacements, so it gives the
					// same value that passed the check above.
					FatorConversaoFornecedor fator = new FatorConversaoFornecedor(fornecedorFatorConversao, new BigDecimal(txtFatorFornecedor.getText().replace(".", "").replace(",", ".")));
					fator.setProduto(viewModel.getProduto());

					// Duplicate check uses FatorConversaoFornecedor.equals. Whether two factors
					// for the same supplier with different values count as equal depends on that
					// method.
					if (viewModel.getProduto().getListaFatoresConversao().contains(fator)) {
						return;
					}

					viewModel.getProduto().getListaFatoresConversao().add(fator);
					atualizarTabelaFatorConversao();
				} catch (NumberFormatException e1) {
					log.error("Ocorreu um erro ao converter o fator de conversão em bigdecimal");
					MessageHelper.openError("Número inválido! Selecione um número com até 10 casas inteiras e 25 casas decimais");
				}
			}
		});
		formToolkit.adapt(btnAdicionarFator, true, true);
		btnAdicionarFator.setText("Adicionar");
		btnAdicionarFator.setImage(ImageEnum.ICONE_ADICIONAR.getImage());
		new Label(compositeConversao, SWT.NONE);
		new Label(compositeConversao, SWT.NONE);

		tvFatorFornecedor = new TableViewer(compositeConversao, SWT.BORDER | SWT.FULL_SELECTION);
		tvFatorFornecedor.setContentProvider(ArrayContentProvider.getInstance());
		Table tableFatorFornecedores = tvFatorFornecedor.getTable();
		tableFatorFornecedores.setLinesVisible(true);
		tableFatorFornecedores.setHeaderVisible(true);
		tableFatorFornecedores.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 5, 1));
		formToolkit.paintBordersFor(tableFatorFornecedores);

		TableViewerColumn tvcFornecedor = new TableViewerColumn(tvFatorFornecedor, SWT.NONE);
		tvcFornecedor.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				FatorConversaoFornecedor fator = (FatorConversaoFornecedor) element;
				return fator.getFornecedor() != null ? fator.getFornecedor().getNome() : "";
			}
		});
		TableColumn tblclmnFornecedor = tvcFornecedor.getColumn();
		tblclmnFornecedor.setWidth(330);
		tblclmnFornecedor.setText("Fornecedor");

		TableViewerColumn tvcFatorConversao = new TableViewerColumn(tvFatorFornecedor, SWT.NONE);
		tvcFatorConversao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				FatorConversaoFornecedor fator = (FatorConversaoFornecedor) element;
				// A factor with no value is shown as "1", the neutral factor. The stored entity
				// stays null.
				return fator.getFatorConversao() != null ? fator.getFatorConversao().toString() : "1";
			}
		});
		TableColumn tblclmnFatorConversao = tvcFatorConversao.getColumn();
		tblclmnFatorConversao.setWidth(120);
		tblclmnFatorConversao.setText("Fator de conversão");

		// The viewer is bound to the product's live list, so adding to or removing from that list
		// needs atualizarTabelaFatorConversao to show up on screen.
		tvFatorFornecedor.setInput(viewModel.getProduto().getListaFatoresConversao());
		tvFatorFornecedor.refresh();

		Menu menuFatorConversao = new Menu(tableFatorFornecedores);
		tableFatorFornecedores.setMenu(menuFatorConversao);
		MenuItem mntmFatorConversao = new MenuItem(menuFatorConversao, SWT.NONE);
		mntmFatorConversao.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The right-click menu can open with nothing selected. In that case it does
				// nothing.
				IStructuredSelection selecao = (IStructuredSelection) tvFatorFornecedor.getSelection();
				if (selecao.isEmpty()) {
					return;
				}
				FatorConversaoFornecedor fator = (FatorConversaoFornecedor) selecao.getFirstElement();
				if (MessageHelper.openConfirm("Deseja excluir o fator de conversão selecionado?")) {
					viewModel.getProduto().getListaFatoresConversao().remove(fator);
					atualizarTabelaFatorConversao();
				}
			}
		});
		mntmFatorConversao.setImage(ImageEnum.ICONE_REMOVER.getImage());
		mntmFatorConversao.setText("Remover");

		Composite compositeMsgInformativa = new Composite(compositeInformacoesAdicionais, SWT.NONE);
		compositeMsgInformativa.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 2, 1));
		compositeMsgInformativa.setLayout(new GridLayout(4, false));
		formToolkit.adapt(compositeMsgInformativa);
		formToolkit.paintBordersFor(compositeMsgInformativa);

		lblMensagemInformativa = formToolkit.createLabel(compositeMsgInformativa, msgInformativa, SWT.CENTER);
		lblMensagemInformativa.setAlignment(SWT.LEFT);
		lblMensagemInformativa.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		lblMensagemInformativa.setForeground(SWTResourceManager.getColor(24));
		lblMensagemInformativa.setFont(SWTResourceManager.getFont("", 15, SWT.NONE));

		txtMsgInformativa = new Text(compositeMsgInformativa, SWT.BORDER);
		txtMsgInformativa.setFont(SWTResourceManager.getFont("Ubuntu", 14, SWT.NONE));
		GridData gdTxtMsgInformativa = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
		gdTxtMsgInformativa.heightHint = 20;
		gdTxtMsgInformativa.widthHint = 33;
		txtMsgInformativa.setLayoutData(gdTxtMsgInformativa);
		formToolkit.adapt(txtMsgInformativa, true, true);
		// This field and txtConversaoEstoque copy each other's text on every key release, so the
		// factor shows in two places. The copy runs on keyReleased, so text changed without a key,
		// such as by a paste from the mouse, is not mirrored.
		txtMsgInformativa.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				txtConversaoEstoque.setText(txtMsgInformativa.getText());
			}
		});
		txtMsgInformativa.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {

				// The purchase cost is recalculated only for products that came from an entry
				// invoice. Example: an invoice cost of 120 with a factor of 12 gives a purchase
				// value of 10 per sales unit.
				if (viewModel.getProduto().isOrigemNotaEntrada()) {

					try {
						// Unlike the stock field below, this handler does not guard against empty
						// or zero input. Whether that fails depends on how
						// NumberHelper.parseBigDecimal and MoneyHelper.dividir treat them. A
						// ParseException is only logged, and the margin is recalculated anyway.
						BigDecimal valorCompra = MoneyHelper.dividir(viewModel.getProduto().getValorCustoNotaEntrada(), NumberHelper.parseBigDecimal(txtMsgInformativa.getText()));
						viewModel.getProduto().setValorCompra(valorCompra);
					} catch (ParseException e1) {
						log.error(e1.getMessage(), e1);
					}

					// The margin is recalculated and the bindings are rebuilt after
					// setValorCompra, so the screen shows the new purchase value.
					calcularPercentualMargem();
					initDataBinding();
				}

			}
		});

		lblMsgInformativa2 = new Label(compositeMsgInformativa, SWT.NONE);
		lblMsgInformativa2.setForeground(SWTResourceManager.getColor(24));
		lblMsgInformativa2.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		lblMsgInformativa2.setFont(SWTResourceManager.getFont("", 15, SWT.NONE));
		formToolkit.adapt(lblMsgInformativa2, true, true);
		lblMsgInformativa2.setText(unidadeVenda);

		lblMensagemInformativa.setText(msgInformativa);

		Section sctnConversaoEstoque = formToolkit.createSection(compositeInformacoesAdicionais, Section.TITLE_BAR);
		GridData gdSctnConversaoEstoque = new GridData(SWT.FILL, SWT.FILL, false, false, 2, 1);
		gdSctnConversaoEstoque.minimumWidth = 185;
		sctnConversaoEstoque.setLayoutData(gdSctnConversaoEstoque);
		formToolkit.paintBordersFor(sctnConversaoEstoque);
		sctnConversaoEstoque.setText("Conversão de estoque");

		Composite compositeConversaoEstoque = formToolkit.createComposite(sctnConversaoEstoque, SWT.NONE);
		formToolkit.paintBordersFor(compositeConversaoEstoque);
		sctnConversaoEstoque.setClient(compositeConversaoEstoque);
		compositeConversaoEstoque.setLayout(new GridLayout(1, false));

		Label lblFatorconversao = new Label(compositeConversaoEstoque, SWT.NONE);
		lblFatorconversao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblFatorconversao, true, true);
		lblFatorconversao.setText("Fator de conversão");

		txtConversaoEstoque = new NumberVirgulaTextField(compositeConversaoEstoque);
		txtConversaoEstoque.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				txtMsgInformativa.setText(txtConversaoEstoque.getText());
			}
		});
		txtConversaoEstoque.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// Empty or non-positive input falls back to the full invoice cost, so a factor of
				// 1 is assumed and division by zero is avoided. Example: a cost of 50 with an
				// empty factor gives 50, and with a factor of 5 it gives 10.
				if (viewModel.getProduto().isOrigemNotaEntrada()) {

					try {
						// The value is parsed before the empty-text check. If parseBigDecimal
						// throws on empty text, the else branch is never reached and only the log
						// entry is made.
						BigDecimal valorCompra = NumberHelper.parseBigDecimal(txtConversaoEstoque.getText());

						if (!txtConversaoEstoque.getText().isEmpty() && valorCompra.compareTo(BigDecimal.ZERO) > 0) {
							valorCompra = MoneyHelper.dividir(viewModel.getProduto().getValorCustoNotaEntrada(), valorCompra);
						} else {
							valorCompra = viewModel.getProduto().getValorCustoNotaEntrada();
						}
						viewModel.getProduto().setValorCompra(valorCompra);
					} catch (ParseException e1) {
						log.error(e1.getMessage(), e1);
					}

					calcularPercentualMargem();
					initDataBinding();
				}
			}
		});

		GridData gdtxtConversaoEstoque = new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1);
		gdtxtConversaoEstoque.widthHint = 60;
		txtConversaoEstoque.setLayoutData(gdtxtConversaoEstoque);
		formToolkit.adapt(txtConversaoEstoque, true, true);
		txtConversaoEstoque.setToolTipText("Valor por qual será multiplicado a quantidade da nota de compra");
	}

	/**
	 * Clears the product's default factor and both mirrored fields together, so they do not
	 * disagree afterwards.
	 */
	protected void limparConversaoPadrao() {
		viewModel.getProduto().setFatorConversao(null);
		txtMsgInformativa.setText("");
		txtConversaoEstoque.setText("");
	}

	/**
	 * With the fiscal-document issuer module, nothing is changed here. Without it, users whose
	 * role cannot post standalone products lose access to the total-quantity button.
	 * btnQuantidadeTotal must already be created before this runs.
	 */
	private void createSectionEstoque(Composite composite) {
		if (ModuloHelper.containsEmissorDocumentoFiscal()) {
			return;
		}
		if (!UsuarioHelper.getPapelUsuarioLogado().isLancamentoProdutoAvulso()) {
			btnQuantidadeTotal.setEnabled(false);
		}
	}
}
