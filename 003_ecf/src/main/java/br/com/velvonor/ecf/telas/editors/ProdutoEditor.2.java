package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.services.ControleValidadeProdutoService;
import br.com.velvonor.ecf.aplicacao.services.HistoricoPrecoCompraProdutoService;
import br.com.velvonor.ecf.aplicacao.services.HistoricoPrecoVendaProdutoService;
import br.com.velvonor.ecf.aplicacao.services.ProdutoFornecedorService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.ProdutoViewModel;
import br.com.velvonor.ecf.telas.dialogs.SolicitacaoSenhaDialog;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;
import br.com.velvonor.ecf.telas.widgets.NumberTextField;
import br.com.velvonor.ecf.telas.widgets.NumberVirgulaTextField;
import java.math.BigDecimal;
import java.text.NumberFormat;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

public class ProdutoEditor extends VelvonorEditor {

	private ProdutoViewModel viewModel;
	private Text txtCodigoInterno;
	private Text txtEanComercial;
	private Text txtDescricao;
	private Text txtValorComercial;
	private Text txtUniComercial;
	private Text txtQtdeMinima;
	private TabFolder tabFolder;
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private MoneyTextField txtValorCompra;
	private MoneyTextField txtPercLucro;
	private MoneyTextField txtPercComissao;
	private MoneyTextField txtValorSugerido;
	private Text txtEstoqueMinimo;
	private MoneyTextField txtValorMinimo;
	private MoneyTextField txtDescontoMaximo;
	private TableViewer tvFornecedores;
	private Button btnSelecionarImagem;
	private Button btnRemoverImagem;
	private MoneyTextField txtCustoAquisicao;
	private MoneyTextField txtMargemLucroDesejada;
	private MoneyTextField txtValorVenda;
	private Label lblImagem;
	private TableViewer tvGrupoImpressao;
	private TableViewer tvHistoricoPrecoVenda;
	private Text txtCodFabricante;
	private Button btnUsarCodFabricante;
	private Label lblImg, lblValorComercial;
	private MoneyTextField txtValorAPrazo;
	private Text txtEstoqueReservado;
	private Button btnProdutoNoComercializado;
	private Button btnUtilizarPrecificacao;
	private Button btnUtilizarMarkup;
	/**
	 * Decimal places are read from the preferences once, when the editor is built, so a preference
	 * changed later only takes effect in a newly opened editor.
	 */
	private Integer casasAposVirgulaValorUnitario = new Integer(PreferenciaHelper.getNumeroCasasAposVirgulaValorUnitario());
	private Integer casasAposVirgulaUnidades = new Integer(PreferenciaHelper.getNumeroCasasAposVirgulaQuantidade());

	@Override
	protected void addComponents(Composite compositeTop) {

		GridData gd_compositeTop = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_compositeTop.widthHint = 10;
		compositeTop.setLayoutData(gd_compositeTop);
		GridLayout gl_compositeTop = new GridLayout(4, false);
		gl_compositeTop.horizontalSpacing = 2;
		gl_compositeTop.marginWidth = 0;
		gl_compositeTop.verticalSpacing = 0;
		gl_compositeTop.marginHeight = 0;
		compositeTop.setLayout(gl_compositeTop);

		setTitulo("Produto");
		setImagem(ResourceManager.getPluginImage("produto/produto24.png"));


		Section sctnIdentificao = this.formToolkit.createSection(compositeTop, Section.TITLE_BAR);
		sctnIdentificao.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		this.formToolkit.paintBordersFor(sctnIdentificao);
		sctnIdentificao.setText("Identificação");
		sctnIdentificao.clientVerticalSpacing = 0;

		Composite compositeIdentificacao = this.formToolkit.createComposite(sctnIdentificao, SWT.NONE);
		this.formToolkit.paintBordersFor(compositeIdentificacao);
		sctnIdentificao.setClient(compositeIdentificacao);
		GridLayout gl_compositeIdentificacao = new GridLayout(5,false);
		gl_compositeIdentificacao.marginWidth = 0;
		gl_compositeIdentificacao.horizontalSpacing = 2;
		gl_compositeIdentificacao.marginHeight = 0;
		compositeIdentificacao.setLayout(gl_compositeIdentificacao);
		compositeIdentificacao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		Label lblCdigoInterno = new Label(compositeIdentificacao, SWT.NONE);
		lblCdigoInterno.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		lblCdigoInterno.setText("Código interno");
		this.formToolkit.adapt(lblCdigoInterno, true, true);

		Label lblEanComercial = new Label(compositeIdentificacao, SWT.NONE);
		lblEanComercial.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		lblEanComercial.setText("Código de barras (EAN)");
		this.formToolkit.adapt(lblEanComercial, true, true);

		lblImg = new Label(compositeIdentificacao, SWT.NONE);
		lblImg.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
		this.formToolkit.adapt(lblImg, true, true);
		lblImg.setImage(ImageEnum.ICONE_BOLA_AMARELA.getImage());

		Label lblCodFabricante = new Label(compositeIdentificacao, SWT.NONE);
		lblCodFabricante.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		this.formToolkit.adapt(lblCodFabricante, true, true);
		lblCodFabricante.setText("Código fabricante");

		new Label(compositeIdentificacao, SWT.NONE);

		// A new product (no id yet) defaults to using the manufacturer code when the logged
		// company's preference says so. This must run before the data binding so the checkbox
		// starts out ticked.
		if(viewModel.getProduto().getId() == null && PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarCodigoFabricante()) {
			viewModel.getProduto().setUsarCodFabricante(true);
		}

		txtCodigoInterno = new Text(compositeIdentificacao, SWT.BORDER);
		txtCodigoInterno.addKeyListener(new KeyAdapter() {

			// Every field forwards released keys to atalhosPadrao so the editor's keyboard
			// shortcuts work from any focused control.
			@Override
			public void keyReleased(KeyEvent e) {
				atalhosPadrao(e);
			}
		});

		txtCodigoInterno.addFocusListener(new FocusAdapter() {
			// Uniqueness is checked when the field loses focus, not on every keystroke. A
			// duplicate only shows a dialog; the typed value stays in the field.
			@Override
			public void focusLost(FocusEvent e) {
				// Verificando se o código do produto já existe para outro produto
				try {
					viewModel.validarUnicidadeCodigoInterno();
				} catch (ValidationException ex) {
					showValidationDialog(ex.getMessage());
				}
			}
		});


		GridData gdtxtCodigoInterno = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdtxtCodigoInterno.widthHint = 75;
		txtCodigoInterno.setLayoutData(gdtxtCodigoInterno);
		this.formToolkit.adapt(txtCodigoInterno, true, true);
		txtCodigoInterno.setToolTipText("O código interno auxiliará na identificação do produto, deste modo, tente utilizar números sequenciais");

		txtEanComercial = new Text(compositeIdentificacao, SWT.BORDER);
		txtEanComercial.addModifyListener(new ModifyListener() {
			// The EAN status icon next to the field is refreshed on every change, so it follows
			// the text while the user types.
			@Override
			public void modifyText(ModifyEvent e) {
				atualizaStatusEAN();
			}
		});
		txtEanComercial.addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent e) {
				atalhosPadrao(e);
			}
		});
		GridData gdtxtEanComercial = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
		gdtxtEanComercial.widthHint = 100;
		txtEanComercial.setLayoutData(gdtxtEanComercial);

		txtEanComercial.addFocusListener(new FocusAdapter() {
			// The status is refreshed only after the uniqueness check passes. If the check throws,
			// the dialog is shown and the icon keeps its last state.
			@Override
			public void focusLost(FocusEvent e) {
				// Verificando se o EAN do produto já existe para outro produto
				try {
					viewModel.validarUnicidadeEanComercial();
					atualizaStatusEAN();
				} catch (ValidationException ex) {
					showValidationDialog(ex.getMessage());
				}
			}
		});
		txtEanComercial.setToolTipText("O código de barras EAN é fornecido pelo fabricante e vem junto com o produto.");

		txtCodFabricante = new Text(compositeIdentificacao, SWT.BORDER);
		GridData gd_txtCodFabricante = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_txtCodFabricante.widthHint = 100;
		txtCodFabricante.setLayoutData(gd_txtCodFabricante);
		txtCodFabricante.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent e) {

				try {
					viewModel.validarUnicidadeCodigoFabricante();

				} catch (ValidationException ex) {
					showValidationDialog(ex.getMessage());
				}
			}
		});
		this.formToolkit.adapt(txtCodFabricante, true, true);

		new Label(compositeIdentificacao, SWT.NONE);

		Label lblDescrio = new Label(compositeIdentificacao, SWT.NONE);
		lblDescrio.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		lblDescrio.setText("Descrição");
		this.formToolkit.adapt(lblDescrio, true, true);
		new Label(compositeIdentificacao, SWT.NONE);
		new Label(compositeIdentificacao, SWT.NONE);
		new Label(compositeIdentificacao, SWT.NONE);
		new Label(compositeIdentificacao, SWT.NONE);


		txtDescricao = new Text(compositeIdentificacao, SWT.BORDER);
		txtDescricao.addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent e) {
				atalhosPadrao(e);
			}
		});
		GridData gd_txtDescricao = new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 1);
		gd_txtDescricao.widthHint = 10;
		txtDescricao.setLayoutData(gd_txtDescricao);
		txtDescricao.setToolTipText("Preferencialmente utilizar a mesma descrição do fabricante.");
		// The description is capped at 120 characters.
		txtDescricao.setTextLimit(120);

		this.formToolkit.adapt(txtDescricao, true, true);

		Composite composite_1 = new Composite(compositeIdentificacao, SWT.NONE);
		GridData gd_composite_1 = new GridData(SWT.FILL, SWT.FILL, true, false, 5, 1);
		gd_composite_1.widthHint = 10;
		composite_1.setLayoutData(gd_composite_1);
		this.formToolkit.adapt(composite_1);
		this.formToolkit.paintBordersFor(composite_1);
		GridLayout gl_composite_1 = new GridLayout(3, false);
		gl_composite_1.horizontalSpacing = 0;
		gl_composite_1.verticalSpacing = 0;
		gl_composite_1.marginWidth = 0;
		composite_1.setLayout(gl_composite_1);

		btnProdutoNoComercializado = new Button(composite_1, SWT.CHECK);
		btnProdutoNoComercializado.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.NORMAL));
		this.formToolkit.adapt(btnProdutoNoComercializado, true, true);
		btnProdutoNoComercializado.setText("Produto não comercializado");

		btnUsarCodFabricante = new Button(composite_1, SWT.CHECK);
		btnUsarCodFabricante.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.NORMAL));
		btnUsarCodFabricante.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
			}
		});
		btnUsarCodFabricante.setToolTipText("Escolha o código utilizado no processo de emissão");
		formToolkit.adapt(btnUsarCodFabricante, true, true);
		btnUsarCodFabricante.setText("Usar código do fabric.");

		btnUtilizarPrecificacao = new Button(composite_1, SWT.CHECK);
		btnUtilizarPrecificacao.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.NORMAL));
		formToolkit.adapt(btnUtilizarPrecificacao, true, true);
		btnUtilizarPrecificacao.setText("Usar precificação");
		// The checkbox starts from the product's stored flag. It is bound here directly, before
		// initDataBinding runs.
		btnUtilizarPrecificacao.setSelection(viewModel.getProduto().isUtilizarPrecificacao());
		btnUtilizarPrecificacao.addFocusListener(new FocusAdapter() {

			@Override
			public void focusGained(FocusEvent e) {
				btnUtilizarPrecificacao.setSelection(false);
			}
		});

		btnUtilizarPrecificacao.addKeyListener(new KeyAdapter() {
			// Space (key code 32) and Enter are swallowed, so this checkbox can only be toggled
			// with the mouse, not from the keyboard.
			@Override
			public void keyPressed(final KeyEvent e) {
				if (e.keyCode == 32 || e.keyCode == SWT.CR) {
					e.doit = false;
				}
			}
		});

		// Pricing (precificação) and markup are mutually exclusive. Selecting pricing clears
		// markup both in the checkbox and in the model.
		btnUtilizarPrecificacao.addListener(SWT.Selection, e -> {
			boolean isSelected = btnUtilizarPrecificacao.getSelection();

			viewModel.getProduto().setUtilizarPrecificacao(isSelected);

			if (isSelected) {
				btnUtilizarMarkup.setSelection(false);
				viewModel.getProduto().setUtilizarMarkup(false);
			}

			verificaUtilizarPrecificacao(isSelected);

			// When pricing is turned on, the pricing fields are seeded from the main fields, but
			// only when they currently hold zero. Values already typed in the pricing tab are
			// kept.
			if (isSelected) {
				// Texts use Brazilian formatting, so the thousands dots are removed and the
				// decimal comma becomes a dot before parsing. For example, "1.234,56" becomes
				// 1234.56. An empty field is skipped so that BigDecimal never parses "".
				if (txtCustoAquisicao.getText() != null && !txtCustoAquisicao.getText().isEmpty() && new BigDecimal(txtCustoAquisicao.getText().replace(".", "").replace(",", ".")).compareTo(BigDecimal.ZERO) == 0) {
					// The value is formatted with the default-locale currency format, and the "R$
					// " prefix is stripped. The result only matches the field's own format when
					// the default locale formats as Brazilian real.
					txtCustoAquisicao.setText(NumberFormat.getCurrencyInstance().format(new BigDecimal(txtValorCompra.getText().replace(".", "").replace(",", "."))).replace("R$ ", ""));
				}

				if (txtMargemLucroDesejada.getText() != null && !txtMargemLucroDesejada.getText().isEmpty() && new BigDecimal(txtMargemLucroDesejada.getText().replace(".", "").replace(",", ".")).compareTo(BigDecimal.ZERO) == 0) {
					txtMargemLucroDesejada.setText(NumberFormat.getCurrencyInstance().format(new BigDecimal(txtPercLucro.getText().replace(".", "").replace(",", "."))).replace("R$ ", ""));
				}

				this.calcularValorVendaPrecificacao();
			} else {
				if (txtCustoAquisicao.getText() != null && !txtCustoAquisicao.getText().isEmpty()) {
					txtValorCompra.setText(txtCustoAquisicao.getText());
					viewModel.getProduto().setValorCompra(new BigDecimal(txtCustoAquisicao.getText().replace(".", "").replace(",", ".")));
				}

				if (txtMargemLucroDesejada.getText() != null && !txtMargemLucroDesejada.getText().isEmpty()) {
					txtPercLucro.setText(txtMargemLucroDesejada.getText());
					viewModel.getProduto().setPercentualLucro(new BigDecimal(txtMargemLucroDesejada.getText().replace(".", "").replace(",", ".")));
				}

				if (txtValorVenda.getText() != null && !txtValorVenda.getText().isEmpty()) {
					txtValorComercial.setText(txtValorVenda.getText());
					viewModel.getProduto().setValorUnitarioComercial(new BigDecimal(txtValorVenda.getText().replace(".", "").replace(",", ".")));
				}

				// The margin is recalculated from the sale and purchase values just copied back,
				// so the margin field agrees with them.
				this.calcularPercentualMargem();
			}

			// Rebinding pushes the model values changed above back into the widgets. Without it,
			// the fields would show stale numbers.
			this.initDataBinding();
		});

		Section sctnValor = this.formToolkit.createSection(compositeTop, Section.TITLE_BAR);
		sctnValor.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		this.formToolkit.paintBordersFor(sctnValor);
		sctnValor.setText("Valores, Quantidades e Estoques");
		sctnValor.clientVerticalSpacing = 0;
		sctnValor.setExpanded(true);

		Composite compositeValor = this.formToolkit.createComposite(sctnValor, SWT.NONE);
		this.formToolkit.paintBordersFor(compositeValor);
		sctnValor.setClient(compositeValor);
		GridLayout gl_compositeValor = new GridLayout(7, false);
		gl_compositeValor.marginHeight = 0;
		gl_compositeValor.verticalSpacing = 0;
		compositeValor.setLayout(gl_compositeValor);

		lblValorComercial = new Label(compositeValor, SWT.NONE);
		lblValorComercial.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		this.formToolkit.adapt(lblValorComercial, true, true);
		lblValorComercial.setText("Valor de venda");

		Label lblValorAPrazo = new Label(compositeValor, SWT.NONE);
		lblValorAPrazo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		this.formToolkit.adapt(lblValorAPrazo, true, true);
		lblValorAPrazo.setText("Valor à prazo");

		Label lblValorMnimo = new Label(compositeValor, SWT.NONE);
		lblValorMnimo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		this.formToolkit.adapt(lblValorMnimo, true, true);
		lblValorMnimo.setText("Valor mínimo");

		Label lblValorDeCompra = new Label(compositeValor, SWT.NONE);
		lblValorDeCompra.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		this.formToolkit.adapt(lblValorDeCompra, true, true);
		lblValorDeCompra.setText("Custo do produto");
		new Label(compositeValor, SWT.NONE);

		txtValorComercial = new MoneyTextField(compositeValor, SWT.BORDER, casasAposVirgulaValorUnitario);
		txtValorComercial.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// With pricing active, the sale value comes from the pricing tab's sale field, not
				// from this field, so anything typed here is replaced on focus loss.
				if(btnUtilizarPrecificacao.getSelection()) {
					if(txtValorVenda.getText() != null && !txtValorVenda.getText().isEmpty()) {
						viewModel.getProduto().setValorUnitarioComercial(new BigDecimal(txtValorVenda.getText().replace(".", "").replace(",", ".")));
						initDataBinding();
					}
				} else {
					// The margin is only recalculated when both purchase and sale values exist, to
					// avoid working with nulls.
					if (viewModel.getProduto().getValorCompra() != null && viewModel.getProduto().getValorUnitarioComercial() != null) {
						calcularPercentualMargem();
						initDataBinding();
					}

					// A suggested price is only derived from a positive purchase value. A zero or
					// null cost leaves the suggestion unchanged.
					if(viewModel.getProduto().getValorCompra() != null && viewModel.getProduto().getValorCompra().compareTo(BigDecimal.ZERO) > 0) {
						if(viewModel.getProduto().getPercentualLucro() != null) {
							// Suggested price = purchase value plus the amount
							// calcularValorPercentual returns for the profit percentage. If that
							// amount is the percentage of the cost, a cost of 10,00 at 30% gives
							// 13,00.
							BigDecimal valorSugerido = MoneyHelper.calcularValorPercentual(viewModel.getProduto().getValorCompra(), viewModel.getProduto().getPercentualLucro()).add(viewModel.getProduto().getValorCompra());
							viewModel.getProduto().setValorSugerido(valorSugerido);
							initDataBinding();
						}
					}
				}
			}

		});

		txtValorComercial.addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent e) {
				atalhosPadrao(e);
			}
		});
		txtValorComercial.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		txtValorComercial.setToolTipText("Valor de venda do produto");
		this.formToolkit.adapt(txtValorComercial, true, true);

		txtValorAPrazo = new MoneyTextField(compositeValor, SWT.BORDER, casasAposVirgulaValorUnitario);
		txtValorAPrazo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		txtValorAPrazo.setToolTipText("Valor de venda do produto à prazo");
		this.formToolkit.adapt(txtValorAPrazo, true, true);

		txtValorMinimo = new MoneyTextField(compositeValor, SWT.BORDER);
		txtValorMinimo.addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent e) {
				atalhosPadrao(e);
			}
		});

		txtValorMinimo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		txtValorMinimo.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent e) {
				if (viewModel.getProduto().getValorUnitarioComercial() != null) {
					viewModel.getProduto().getValorMinimo();
				}
			}
		});
		txtValorMinimo.setEnabled(true);
		txtValorMinimo.setToolTipText("Valor de venda do produto");
		this.formToolkit.adapt(txtValorMinimo, true, true);

		txtValorCompra = new MoneyTextField(compositeValor, SWT.BORDER, casasAposVirgulaValorUnitario);
		// Cost and total quantity start enabled only according to isHabilitadoNotaCompra.
		// Otherwise they are unlocked through the edit buttons next to them.
		txtValorCompra.setEnabled(isHabilitadoNotaCompra());
		txtValorCompra.addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent e) {
				atalhosPadrao(e);
			}
		});
		txtValorCompra.addFocusListener(new FocusAdapter() {
			// An empty cost triggers nothing. Otherwise the cost drives the sale value in the
			// active mode: pricing copies it into the acquisition cost first; markup recalculates
			// directly.
			@Override
			public void focusLost(FocusEvent e) {
				// Calculando os valores
				if (txtValorCompra.getText() != null && !txtValorCompra.getText().isEmpty()) {
					if(btnUtilizarPrecificacao.getSelection()) {
						txtCustoAquisicao.setText(txtValorCompra.getText());
						calcularValorVendaPrecificacao();
						initDataBinding();
					} else if(btnUtilizarMarkup.getSelection()) {
						calcularValorMarkup();
						initDataBinding();
					}
				}
			}
		});
		txtValorCompra.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		txtValorCompra.setToolTipText("Valor que foi pago pelo produto, quando comprado do fornecedor");
		this.formToolkit.adapt(txtValorCompra, true, true);

		Button btnValorCompra = new Button(compositeValor, SWT.NONE);
		btnValorCompra.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// The button acts as a toggle. Pressing it while the cost is editable locks it
				// again at once. The early return also skips the markup recalculation at the end
				// of this method.
				if (txtValorCompra.isEnabled() ) {
					txtValorCompra.setEnabled(false);
					return;
				} else {
					// The password dialog is asked for only when the company preference requires
					// it and the user's role allows product editing. Without the preference, the
					// role alone decides, with only a confirmation question.
					if (PreferenciaHelper.getPreferenciaEmpresaLogada() != null
							&& PreferenciaHelper.getPreferenciaEmpresaLogada().isInformarSenhaAlterarValorCompra()
							&& UsuarioHelper.getUsuarioLogado().getPapel().isEdicaoProduto()) {

						SolicitacaoSenhaDialog solicitacaoSenha = new SolicitacaoSenhaDialog(
								SolicitacaoSenhaDialog.TipoSolicitacao.ALTERAR_VALOR_COMPRA);
						// Open result 0 means the password was accepted. Any other result leaves
						// the field locked.
						if (solicitacaoSenha.open() == 0) {
							String questao = "Tem certeza que deseja alterar o custo do produto?";
							int ret = MessageHelper.openQuestionYesNo(questao);
							// An answer of 2 unlocks the field; an answer of 3 keeps it locked.
							if (ret == 2) {
								txtValorCompra.setEnabled(!txtValorCompra.isEnabled());
							} else if (ret == 3) {
								txtValorCompra.setEnabled(false);
							}
						}
					} else {
						if(UsuarioHelper.getUsuarioLogado().getPapel().isEdicaoProduto()) {
							String questao = "Tem certeza que deseja alterar o custo do produto?";
							int ret = MessageHelper.openQuestionYesNo(questao);
							if (ret == 2) {
								txtValorCompra.setEnabled(!txtValorCompra.isEnabled());
							} else if (ret == 3) {
								txtValorCompra.setEnabled(false);
							}
						} else {
							NotifierHelper.notifyErro("Ocorreu um erro", "Você não possui permissão para editar produto!");
						}
					}
				}
				// After the field is unlocked, markup mode recalculates at once so the sale value
				// matches the current cost.
				if(btnUtilizarMarkup.getSelection()) {
					calcularValorMarkup();
				}
			}
		});
		btnValorCompra.setImage(ImageEnum.ICONE_EDITAR.getImage());
		btnValorCompra.setToolTipText("Pressione o botão para liberar a edição do custo do produto!");
		this.formToolkit.adapt(btnValorCompra, true, true);
		// Editing the cost is only offered for saved products; a new product has no id yet.
		btnValorCompra.setEnabled(viewModel.getProduto().getId() != null);

		Label lblLucroDesejado = new Label(compositeValor, SWT.NONE);
		lblLucroDesejado.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
		this.formToolkit.adapt(lblLucroDesejado, true, true);
		lblLucroDesejado.setText("Margem de acréscimo (%)");

		Label lblPreoSugerido = new Label(compositeValor, SWT.NONE);
		lblPreoSugerido.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		this.formToolkit.adapt(lblPreoSugerido, true, true);
		lblPreoSugerido.setText("Preço sugerido");

		Label lblDescontoMaximo = new Label(compositeValor, SWT.NONE);
		lblDescontoMaximo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		this.formToolkit.adapt(lblDescontoMaximo, true, true);
		lblDescontoMaximo.setText("Desconto máx (%)");

		Label lblPorcetagemComissao = new Label(compositeValor, SWT.NONE);
		lblPorcetagemComissao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		this.formToolkit.adapt(lblPorcetagemComissao, true, true);
		lblPorcetagemComissao.setText("Comissão (%)");

		txtPercLucro = new MoneyTextField(compositeValor, SWT.BORDER);
		txtPercLucro.addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent e) {
				atalhosPadrao(e);
			}
		});


		GridData gdtxtPercLucro = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdtxtPercLucro.widthHint = 70;
		txtPercLucro.setLayoutData(gdtxtPercLucro);
		txtPercLucro.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent e) {

				// Calculando o valor sugerido
				if(btnUtilizarMarkup.getSelection()) {
					calcularValorMarkup();
				} else if(btnUtilizarPrecificacao.getSelection()) {
					if(txtCustoAquisicao.getText() != null && !txtCustoAquisicao.getText().isEmpty() && new BigDecimal(txtCustoAquisicao.getText().replace(".", "").replace(",", ".")).compareTo(BigDecimal.ZERO) == 0 ) {
						txtCustoAquisicao.setText(NumberFormat.getCurrencyInstance().format(new BigDecimal(txtValorCompra.getText().replace(".", "").replace(",", "."))).replace("R$ ", ""));
					}

					if(txtMargemLucroDesejada.getText() != null && !txtMargemLucroDesejada.getText().isEmpty() && new BigDecimal(txtMargemLucroDesejada.getText().replace(".", "").replace(",", ".")).compareTo(BigDecimal.ZERO) == 0 ) {
						txtMargemLucroDesejada.setText(NumberFormat.getCurrencyInstance().format(new BigDecimal(txtPercLucro.getText().replace(".", "").replace(",", "."))).replace("R$ ", ""));
					}

					calcularValorVendaPrecificacao();
				} else if (txtPercLucro.getText().equals("0,00")) {
					if (!txtValorComercial.getText().equals("0,00") && !txtValorCompra.getText().equals("0,00")) {
						// Only the comma is replaced here; no thousands dots are removed first.
						BigDecimal valorVenda = new BigDecimal(txtValorComercial.getText().trim().replace(",", "."));
						BigDecimal valorCompra = new BigDecimal(txtValorCompra.getText().trim().replace(",", "."));
						BigDecimal percentual = MoneyHelper.calcularPercentualLucro(valorCompra, valorVenda);
						txtPercLucro.setText(percentual.toString().replace(".", ","));
					}
				} else {
					// A non-zero margin overwrites the sale value with the suggested price, so
					// changing the margin changes the selling price directly.
					BigDecimal valorSugerido = MoneyHelper.calcularValorPercentual(viewModel.getProduto().getValorCompra(),
							viewModel.getProduto().getPercentualLucro())
							.add(viewModel.getProduto().getValorCompra());
					viewModel.getProduto().setValorSugerido(valorSugerido);
					viewModel.getProduto().setValorUnitarioComercial(valorSugerido);
				}

				// Rebinding runs on every branch so the widgets show the values just written to
				// the model.
				initDataBinding();
			}
		});

		this.formToolkit.adapt(txtPercLucro, true, true);
		txtPercLucro.setToolTipText("Percentual (%) do lucro desejado sobre o produto");

		txtValorSugerido = new MoneyTextField(compositeValor, SWT.BORDER);
		txtValorSugerido.addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent e) {
				atalhosPadrao(e);
			}
		});

		txtValorSugerido.setEnabled(false);
		txtValorSugerido.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		txtValorSugerido.setToolTipText("Valor de venda sugerido, conforme o percentual de lucro desejado informado");
		this.formToolkit.adapt(txtValorSugerido, true, true);

		txtDescontoMaximo = new MoneyTextField(compositeValor, SWT.BORDER);
		txtDescontoMaximo.addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent e) {
				atalhosPadrao(e);
			}
		});
		txtDescontoMaximo.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent e) {
				// The minimum value needs both the sale value and the maximum discount. It is
				// rounded to 2 decimal places, whatever number of places the sale field is
				// configured with.
				if (viewModel.getProduto().getValorUnitarioComercial() != null
						&& viewModel.getProduto().getDescontoMaximo() != null) {
					// Calculo do valor minimo
					BigDecimal minVal = MoneyHelper
							.arredondar(MoneyHelper.calcularValorMinimo(
									viewModel.getProduto().getValorUnitarioComercial(),
									viewModel.getProduto().getDescontoMaximo()), 2);
					viewModel.getProduto().setValorMinimo(minVal);
					initDataBinding();
				}
			}
		});
		txtDescontoMaximo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		txtDescontoMaximo.setToolTipText("Valor de venda do produto");
		this.formToolkit.adapt(txtDescontoMaximo, true, true);

		// This listener does the same calculation as the one registered above. Both run on each
		// focus loss, and the second repeats the same write and rebinding.
		txtDescontoMaximo.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent e) {
				if (viewModel.getProduto().getValorUnitarioComercial() != null
						&& viewModel.getProduto().getDescontoMaximo() != null) {
					// Calculo do valor minimo
					BigDecimal minVal = MoneyHelper
							.arredondar(MoneyHelper.calcularValorMinimo(
									viewModel.getProduto().getValorUnitarioComercial(),
									viewModel.getProduto().getDescontoMaximo()), 2);
					viewModel.getProduto().setValorMinimo(minVal);
					initDataBinding();
				}
			}
		});

		txtPercComissao = new MoneyTextField(compositeValor, SWT.BORDER);
		// The commission is limited to 6 characters, which fits values such as "100,00".
		txtPercComissao.setTextLimit(6);
		txtPercComissao.addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent e) {
				atalhosPadrao(e);
			}
		});
		txtPercComissao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		this.formToolkit.adapt(txtPercComissao, true, true);

		Label lblUnidComercial1 = new Label(compositeValor, SWT.NONE);
		this.formToolkit.adapt(lblUnidComercial1, true, true);
		lblUnidComercial1.setText("Unidade");
		new Label(compositeValor, SWT.NONE);

		Label lblQtdeMinima = new Label(compositeValor, SWT.NONE);
		lblQtdeMinima.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		this.formToolkit.adapt(lblQtdeMinima, true, true);
		lblQtdeMinima.setText("Quantidade total");

		new Label(compositeValor, SWT.NONE);

		Label lblEstoqueMnimo = new Label(compositeValor, SWT.NONE);
		lblEstoqueMnimo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		this.formToolkit.adapt(lblEstoqueMnimo, true, true);
		lblEstoqueMnimo.setText("Quantidade mínima");

		Label lblEstoqueReservado = new Label(compositeValor, SWT.NONE);
		lblEstoqueReservado.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		this.formToolkit.adapt(lblEstoqueReservado, true, true);
		lblEstoqueReservado.setText("Quantidade reservada");

		txtUniComercial = new Text(compositeValor, SWT.BORDER);
		txtUniComercial.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		// The unit is not typed in. It is only chosen through the selection button next to it
		// (labelled F7).
		txtUniComercial.setEnabled(false);
		txtUniComercial.addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent e) {
				atalhosPadrao(e);
			}
		});
		txtUniComercial.setToolTipText("Unidade comercial do produto. Ex: UN, KG");
		this.formToolkit.adapt(txtUniComercial, true, true);

		Button btnSelecionarUnidade = new Button(compositeValor, SWT.NONE);
		btnSelecionarUnidade.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.ITALIC));
		btnSelecionarUnidade.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		btnSelecionarUnidade.setText("| F7");
		btnSelecionarUnidade.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				selecionarUnidadeMedida();
			}
		});
		btnSelecionarUnidade.addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent e) {
				atalhosPadrao(e);
			}
		});
		btnSelecionarUnidade.setToolTipText("Selecionar unidade de medida");
		this.formToolkit.adapt(btnSelecionarUnidade, true, true);


		txtQtdeMinima = new MoneyTextField(compositeValor, SWT.BORDER, casasAposVirgulaUnidades);
		txtQtdeMinima.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		txtQtdeMinima.addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent e) {
				atalhosPadrao(e);
			}
		});
		txtQtdeMinima.setEnabled(isHabilitadoNotaCompra());
		txtQtdeMinima.setTextLimit(15);
		txtQtdeMinima.setToolTipText("Quantidade do produto em estoque.");
		this.formToolkit.adapt(txtQtdeMinima, true, true);

		Button btnQuantidadeTotal = new Button(compositeValor, SWT.NONE);
		btnQuantidadeTotal.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {

				// This has the same lock/unlock flow as the cost button, but for stock quantity.
				// It uses its own preference and its own password request type.
				if (txtQtdeMinima.isEnabled()) {
					txtQtdeMinima.setEnabled(false);
				} else {

					if (PreferenciaHelper.getPreferenciaEmpresaLogada() != null
							&& PreferenciaHelper.getPreferenciaEmpresaLogada().isInformarSenhaAlterarEstoque()
							&& UsuarioHelper.getUsuarioLogado().getPapel().isEdicaoProduto()) {

						SolicitacaoSenhaDialog solicitacaoSenha = new SolicitacaoSenhaDialog(
								SolicitacaoSenhaDialog.TipoSolicitacao.ALTERAR_ESTOQUE);
						if (solicitacaoSenha.open() == 0) {
							String questao = "Tem certeza que deseja alterar a quantidade do produto?";
							int ret = MessageHelper.openQuestionYesNo(questao);
							if (ret == 2) {
								txtQtdeMinima.setEnabled(!txtQtdeMinima.isEnabled());
							} else if (ret == 3) {
								txtQtdeMinima.setEnabled(false);
							}
						}
					} else {
						if(UsuarioHelper.getUsuarioLogado().getPapel().isEdicaoProduto()) {
							String questao = "Tem certeza que deseja alterar a quantidade do produto?";
							int ret = MessageHelper.openQuestionYesNo(questao);
							if (ret == 2) {
								txtQtdeMinima.setEnabled(!txtQtdeMinima.isEnabled());
							} else if (ret == 3) {
								txtQtdeMinima.setEnabled(false);
							}
						} else {
							NotifierHelper.notifyErro("Ocorreu um erro", "Você não possui permissão para editar produto!");
						}
					}
				}
			}
		});
		btnQuantidadeTotal.setImage(ImageEnum.ICONE_EDITAR.getImage());
		btnQuantidadeTotal.setToolTipText("Pressione o botão para liberar a edição da quantidade total do produto!");
		this.formToolkit.adapt(btnQuantidadeTotal, true, true);
		// The quantity button needs a saved product, and is also disabled outright when the role
		// does not allow lançamento de produto avulso.
		btnQuantidadeTotal.setEnabled(viewModel.getProduto().getId() != null);
		if (!UsuarioHelper.getPapelUsuarioLogado().isLancamentoProdutoAvulso()) {
			btnQuantidadeTotal.setEnabled(false);
		}

		txtEstoqueMinimo = new NumberTextField(compositeValor, SWT.BORDER, casasAposVirgulaUnidades);
		txtEstoqueMinimo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		txtEstoqueMinimo.addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent e) {
				atalhosPadrao(e);
			}
		});

		txtEstoqueMinimo.setToolTipText("Quantidade do produto em estoque.");
		this.formToolkit.adapt(txtEstoqueMinimo, true, true);

		txtEstoqueReservado = new NumberVirgulaTextField(compositeValor, SWT.BORDER);
		txtEstoqueReservado.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		// Reserved stock is display only; it is never editable here.
		txtEstoqueReservado.setEnabled(false);
		txtEstoqueReservado.setToolTipText("Quantidade do estoque que foi reservada");
		this.formToolkit.adapt(txtEstoqueReservado, true, true);

		Section sctnImagem = this.formToolkit.createSection(compositeTop, Section.TITLE_BAR);
		sctnImagem.setText("Imagem do produto");
		sctnImagem.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		this.formToolkit.paintBordersFor(sctnImagem);

		Composite composite = this.formToolkit.createComposite(sctnImagem, SWT.NONE);
		this.formToolkit.paintBordersFor(composite);
		sctnImagem.setClient(composite);
		GridLayout gl_composite = new GridLayout(2, false);
		gl_composite.marginHeight = 0;
		composite.setLayout(gl_composite);

		Composite compositeImagem = this.formToolkit.createComposite(composite, SWT.NONE);
		compositeImagem.setLayout(new GridLayout(4, false));
		compositeImagem.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		this.formToolkit.paintBordersFor(compositeImagem);

		btnSelecionarImagem = this.formToolkit.createButton(compositeImagem, "", SWT.NONE);
		btnSelecionarImagem.addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent e) {
				atalhosPadrao(e);
			}
		});
		btnSelecionarImagem.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.ITALIC));
		btnSelecionarImagem.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				selecionarImagem();
			}
		});
		btnSelecionarImagem.setImage(ImageEnum.ICONE_BUSCAR.getImage());

		lblImagem = this.formToolkit.createLabel(compositeImagem, "", SWT.NONE);
		// The image label starts with whatever getLogoPDV returns for the current product.
		lblImagem.setImage(getLogoPDV(viewModel.getProduto()));
		lblImagem.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 2));

		btnRemoverImagem = this.formToolkit.createButton(compositeImagem, "", SWT.NONE);
		btnRemoverImagem.addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent e) {
				atalhosPadrao(e);
			}
		});
		btnRemoverImagem.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1));
		btnRemoverImagem.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				removerImagemProduto();
			}
		});
		btnRemoverImagem.setImage(ImageEnum.ICONE_REMOVER.getImage());

		// The stock section is created after the value section, so it comes next in the top
		// composite's 4-column grid.
		createSectionEstoque(compositeTop);

		// Configuração para utilização de valores à prazo
		if (PreferenciaHelper.getPreferenciaEmpresaLogada() != null
				&& PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarValorPrazo()) {
			createFieldAPrazo(compositeValor);
		}

		Section sctnAdicionais = this.formToolkit.createSection(compositeTop, Section.TITLE_BAR);
		GridData gdsctnAdicionais = new GridData(SWT.FILL, SWT.FILL, false, true, 4, 1);
		gdsctnAdicionais.widthHint = 10;
		// A fixed height keeps the tab area from collapsing or pushing the upper sections off
		// screen.
		gdsctnAdicionais.heightHint = 246;
		sctnAdicionais.setLayoutData(gdsctnAdicionais);
		this.formToolkit.paintBordersFor(sctnAdicionais);
		sctnAdicionais.setText("Informações adicionais");

		Composite compositeAdicionais = this.formToolkit.createComposite(sctnAdicionais, SWT.NONE);
		this.formToolkit.paintBordersFor(compositeAdicionais);
		sctnAdicionais.setClient(compositeAdicionais);
		compositeAdicionais.setLayout(new GridLayout(2, false));
		compositeAdicionais.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

		tabFolder = new TabFolder(compositeAdicionais, SWT.NONE);
		// The tab folder spans 13 columns inside a 2-column layout.
		GridData gdtabFolder = new GridData(SWT.FILL, SWT.FILL, true, true, 13, 1);
		gdtabFolder.widthHint = 10;
		gdtabFolder.heightHint = 10;
		tabFolder.setLayoutData(gdtabFolder);

		// Prepara a parte de NCM
		tabItemNcm();

		// Prepara a parte de classificação fiscal
		tabItemClassificacao();

		// Prepara a parte de Gourmet
		tabItemGourmet();

		// Prepara a parte de precificação
		tabItemPrecificacao();

		// Prepara a parte do histórico de compras
		tabItemHistoricoCompra();

		// Prepara a parte de informações adicionais
		tabItemInformacoesAdicionais();

		// Prepara a parte de adicionais do produto
		tabItemAdicionaisProduto();

		// Prepara a parte de balança
		tabItemBalanca();

		// Tabela de Preço do produto
		tabItemTabelaPreco();

		// Prepara a parte de log do produto
		tabItemLog();

		// Botão para reativar o produto desativado
		addBotaoReativar(new Action() {
			@Override
			public void run() {
				// The editor is closed only when reactivation returns OK. On failure it stays
				// open.
				if(viewModel.reativarRegistro().isOK()) {
					MessageHelper.openInformation("Produto reativado com sucesso!");
					closeThisEditor();
				}
			}
		}, viewModel.isDesativado());

		// Minimum stock is editable only when the company controls stock.
		if (PreferenciaHelper.getPreferenciaEmpresaLogada() != null
				&& PreferenciaHelper.getPreferenciaEmpresaLogada().getControlarEstoque()) {
			txtEstoqueMinimo.setEnabled(true);
		}

		// Suppliers, purchase history, expiry control, sale-price history and print groups are
		// loaded only for saved products. A new product has nothing stored to fetch.
		if (viewModel.getProduto().getId() != null) {

			tvFornecedores.setInput(new ProdutoFornecedorService().findAllByProduto(viewModel.getProduto()));
			tvFornecedores.refresh();

			viewModel.getProduto().setHistoricoCompra(new HistoricoPrecoCompraProdutoService().retornaHistoricoByProduto(viewModel.getProduto()));
			atualizarTabelaHistoricoCompra();

			// Expiry entries are fetched from the service here, and fetched again a few lines
			// below for the table refresh.
			viewModel.getProduto().setControleValidade(new ControleValidadeProdutoService().retornaValidadesByProduto(viewModel.getProduto()));
			atualizarTabelaControleValidade(null);
			atualizaDataValidadeProduto(false);

			tvHistoricoPrecoVenda.setInput(new HistoricoPrecoVendaProdutoService().retornaHistoricoByProduto(viewModel.getProduto()));

			tvGrupoImpressao.setInput(viewModel.getProduto().getItemGrupoImpressao());

			atualizarTabelaControleValidade(new ControleValidadeProdutoService().retornaValidadesByProduto(viewModel.getProduto()));

			atualizarTabelaHistoricoPrecoVenda();
		}

		// The purchase history table is refreshed for new products too, so it starts in a
		// consistent empty state.
		atualizarTabelaHistoricoCompra();
		ativarDesativarTabCombustivel();
		ativarDesativarTabTributacaoDiferenciada();
		ativarDesativarTabComponentesPizza();
		ativarDesativarTabMedicamento();

		// Gerando um sequencial para o produto
		viewModel.gerarCodigoSequencial();

		// Gerando um botão para a importação de produtos diretamente pela integração
		addBotao("Importar Produto | F2", new Action() {
			@Override
			public void run() {
				produtosIntegracaoGtech();
			}
		}, "assets/integracao/integracaoNuvem32.png", viewModel.getProduto().getId() == null);

		// Binding runs before the pricing calculations so they read the values already loaded into
		// the widgets. The calculations after it then adjust those values.
		this.initDataBinding();
		carregarTextoNcmCst();

		// Products saved with pricing get their pricing fields filled and their sale value
		// recomputed when the editor opens.
		if(viewModel.getProduto().isUtilizarPrecificacao()) {
			atualizaValoresIniciaisPrecificacao();
			calcularValorVendaPrecificacao();
		}

		// This runs for both states so the pricing-related fields are enabled or disabled to match
		// the stored flag.
		verificaUtilizarPrecificacao(viewModel.getProduto().isUtilizarPrecificacao());
		atualizarCamposNcmCst();
		calcularCasasDecimaisQuantidade();

		// Markup is recalculated on open only when its checkbox is already selected, so the sale
		// value follows the current cost.
		if(btnUtilizarMarkup.getSelection()) {
			calcularValorMarkup();
		}
	}
}
