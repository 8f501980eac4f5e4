package br.com.velvonor.ecf.telas.dialogs.cadastros;
import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ModuloHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.services.ControleValidadeProdutoService;
import br.com.velvonor.ecf.aplicacao.services.HistoricoPrecoCompraProdutoService;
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
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Edit dialog for one product. Every widget reads from and writes to the product held by
 * viewModel; createDialogArea builds the form, loads the related tables for a saved product and
 * then binds the widgets to it.
 */
public class ProdutoDialog extends VelvonorCadastroDialog {
	
	
	/**
	 * Must be set before createDialogArea runs, since that method reads viewModel.getProduto()
	 * while building widgets.
	 */
	private ProdutoViewModel viewModel;

	private Text txtCodigoInterno;
	private Text txtEanComercial;
	private Text txtDescricao;
	private Text txtValorComercial;
	private Text txtUniComercial;
	private Text txtQtdeMinima;
	private Text txtNcms;
	private Text txtInfAdicionais;

	private TabFolder tabFolder;
	
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private MoneyTextField txtValorCompra;
	private MoneyTextField txtPercLucro;
	private MoneyTextField txtPercComissao;
	private Text txtEstoqueMinimo;
	private MoneyTextField txtValorMinimo;
	private Button btnSelecionarImagem;
	private Button btnRemoverImagem;

	private MoneyTextField txtCustoAquisicao;
	private MoneyTextField txtMargemLucroDesejada;
	private MoneyTextField txtValorVenda;
	private Text txtLocalizacao;
	private Label lblImagem;
	private Text txtCodFabricante;
	private Button btnUsarCodFabricante;
	private Label lblValorVenda;
	private MoneyTextField txtValorAPrazo;
	private Text txtEstoqueReservado;
	private Button btnProdutoNoComercializado;

	private Button btnUtilizarPrecificacao;

	/**
	 * Number of decimal places read from the preferences once, when the dialog is created. It is
	 * passed to the money fields so that prices show the configured precision.
	 */
	private Integer casasAposVirgulaValorUnitario = new Integer(PreferenciaHelper.getNumeroCasasAposVirgulaValorUnitario());
	/**
	 * Decimal places for quantities. The stock fields receive this value so that fractional units
	 * such as KG keep their precision.
	 */
	private Integer casasAposVirgulaUnidades = new Integer(PreferenciaHelper.getNumeroCasasAposVirgulaQuantidade());
	
	private Composite container;
	private Composite compositeUnidadeQuantidade;

	@Override
	protected Control createDialogArea(Composite compositeTop) {
		
		// Builds on the base dialog area without its default section, so the three sections below
		// sit directly in the container.
		container = (Composite) super.createDialogAreaSemSection(compositeTop);
		
		GridLayout gl_container = new GridLayout(1, false);
		gl_container.marginHeight = 0;
		container.setLayout(gl_container);

		Section sctnDetalhesProduto = formToolkit.createSection(container, Section.TITLE_BAR);
		sctnDetalhesProduto.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnDetalhesProduto);
		sctnDetalhesProduto.setText("Detalhes do produto");
		sctnDetalhesProduto.clientVerticalSpacing = 0;

		Composite compositeDetalhesProduto = formToolkit.createComposite(sctnDetalhesProduto, SWT.NONE);
		formToolkit.paintBordersFor(compositeDetalhesProduto);
		sctnDetalhesProduto.setClient(compositeDetalhesProduto);

		GridLayout gl_compositeDetalhesProduto = new GridLayout(4, true);
		gl_compositeDetalhesProduto.marginHeight = 0;
		compositeDetalhesProduto.setLayout(gl_compositeDetalhesProduto);
		compositeDetalhesProduto.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		Label lblCdigoInterno = new Label(compositeDetalhesProduto, SWT.NONE);
		lblCdigoInterno.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		lblCdigoInterno.setText("C\u00F3digo interno");
		formToolkit.adapt(lblCdigoInterno, true, true);

		Label lblEanComercial = new Label(compositeDetalhesProduto, SWT.NONE);
		lblEanComercial.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		lblEanComercial.setText("C\u00F3digo de barras");
		formToolkit.adapt(lblEanComercial, true, true);

		Label lblCodFabricante = new Label(compositeDetalhesProduto, SWT.NONE);
		lblCodFabricante.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(lblCodFabricante, true, true);
		lblCodFabricante.setText("C\u00F3digo do fabricante");

		btnUsarCodFabricante = new Button(compositeDetalhesProduto, SWT.CHECK);
		btnUsarCodFabricante.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		btnUsarCodFabricante.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

			}

		});
		btnUsarCodFabricante.setToolTipText("Escolha o c\u00F3digo utilizado no processo de emiss\u00E3o");
		formToolkit.adapt(btnUsarCodFabricante, true, true);
		btnUsarCodFabricante.setText("Usar c\u00F3digo do fabricante");

		// Only a new product (id still null) takes the company default for using the manufacturer
		// code. A saved product keeps its stored choice.
		if (viewModel.getProduto().getId() == null && PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarCodigoFabricante()) {
			viewModel.getProduto().setUsarCodFabricante(true);
		}

		txtCodigoInterno = new Text(compositeDetalhesProduto, SWT.BORDER);
		txtCodigoInterno.addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent e) {
				atalhosPadrao(e);

			}
		});

		// The uniqueness check runs when the field loses focus. A ValidationException is swallowed
		// here, so leaving the field is never blocked and the user can keep editing.
		txtCodigoInterno.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {

				try {
					viewModel.validarUnicidadeCodigoInterno();
				} catch (ValidationException e1) {
				}
			}
		});

		txtCodigoInterno.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtCodigoInterno, true, true);
		txtCodigoInterno.setToolTipText("O c\u00F3digo interno auxiliar\u00E1 na identifica\u00E7\u00E3o do produto, deste modo, tente utilizar n\u00FAmeros sequenciais");

		txtEanComercial = new Text(compositeDetalhesProduto, SWT.BORDER);
		// The EAN status is refreshed on every keystroke, and again after the uniqueness check
		// below once focus leaves.
		txtEanComercial.addModifyListener(new ModifyListener() {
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
		txtEanComercial.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		txtEanComercial.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {

				// atualizaStatusEAN runs only when validation passes. On a duplicate the exception
				// skips it, and the status keeps the value from the last modify event.
				try {
					viewModel.validarUnicidadeEanComercial();
					atualizaStatusEAN();

				} catch (ValidationException e1) {
				}

			}
		});

		txtEanComercial.setToolTipText("O c\u00F3digo de barras EAN \u00E9 fornecido pelo fabricante e vem junto com o produto.");

		txtCodFabricante = new Text(compositeDetalhesProduto, SWT.BORDER);
		txtCodFabricante.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		txtCodFabricante.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {

				try {
					viewModel.validarUnicidadeCodigoFabricante();
				} catch (ValidationException e1) {
				}
			}
		});
		formToolkit.adapt(txtCodFabricante, true, true);

		btnProdutoNoComercializado = new Button(compositeDetalhesProduto, SWT.CHECK);
		btnProdutoNoComercializado.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(btnProdutoNoComercializado, true, true);
		btnProdutoNoComercializado.setText("Produto n\u00E3o comercializado?");

		Label lblDescrio = new Label(compositeDetalhesProduto, SWT.NONE);
		lblDescrio.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		lblDescrio.setText("Nome/Descri\u00E7\u00E3o do Produto");
		formToolkit.adapt(lblDescrio, true, true);
		new Label(compositeDetalhesProduto, SWT.NONE);

		Label lblInformaesAdicionais = new Label(compositeDetalhesProduto, SWT.NONE);
		lblInformaesAdicionais.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		lblInformaesAdicionais.setText("Informa\u00E7\u00F5es adicionais");
		formToolkit.adapt(lblInformaesAdicionais, true, true);

		Label lblLocalizao = new Label(compositeDetalhesProduto, SWT.NONE);
		lblLocalizao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		lblLocalizao.setText("Localiza\u00E7\u00E3o");
		formToolkit.adapt(lblLocalizao, true, true);

		txtDescricao = new Text(compositeDetalhesProduto, SWT.BORDER);
		txtDescricao.addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent e) {

				atalhosPadrao(e);
			}
		});
		txtDescricao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		txtDescricao.setToolTipText("Preferencialmente utilizar a mesma descri\u00E7\u00E3o do fabricante.");
		// Caps the description at 120 characters while typing.
		txtDescricao.setTextLimit(120);
		formToolkit.adapt(txtDescricao, true, true);

		txtInfAdicionais = new Text(compositeDetalhesProduto, SWT.BORDER);
		
		txtInfAdicionais.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		// Enter or Tab in this field moves focus to the NCM field instead. Setting doit to false
		// stops the key from being inserted as text.
		txtInfAdicionais.addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent e) {

				if (e.keyCode == SWT.CR || e.keyCode == SWT.TAB) {
					e.doit = false;
					txtNcms.forceFocus();
					
					atalhosPadrao(e);
					
				}
			}
		});
		
		// This limit matches the 500-character maximum stated in the tooltip.
		txtInfAdicionais.setTextLimit(500);
		txtInfAdicionais.setToolTipText("Informa\u00E7\u00F5es adicionais complementam a descri\u00E7\u00E3o do produto (m\u00E1ximo 500 caracteres)");
		formToolkit.adapt(txtInfAdicionais, true, true);
		txtInfAdicionais.setMessage("Insira informa\u00E7\u00F5es relacionadas ao material, composi\u00E7\u00E3o ou algum outro detalhe importante.");

		txtLocalizacao = new Text(compositeDetalhesProduto, SWT.BORDER);
		txtLocalizacao.setToolTipText("Preferencialmente utilizar a mesma descri\u00E7\u00E3o do fabricante.");
		txtLocalizacao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		txtLocalizacao.setMessage("Onde o produto est\u00E1 localizado? Ex: Prateleira 3.");
		formToolkit.adapt(txtLocalizacao, true, true);

		Composite compositePrecoImagem = formToolkit.createComposite(container, SWT.NONE);
		compositePrecoImagem.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.paintBordersFor(compositePrecoImagem);
		GridLayout gl_compositePrecoImagem = new GridLayout(2, false);
		gl_compositePrecoImagem.marginHeight = 0;
		compositePrecoImagem.setLayout(gl_compositePrecoImagem);

		Section sctnValor = formToolkit.createSection(compositePrecoImagem, Section.TITLE_BAR);
		sctnValor.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnValor);
		sctnValor.setText("Valores, Quantidades e Estoques");
		sctnValor.clientVerticalSpacing = 0;
		sctnValor.setExpanded(true);

		Composite compositeValor = formToolkit.createComposite(sctnValor, SWT.NONE);
		formToolkit.paintBordersFor(compositeValor);
		sctnValor.setClient(compositeValor);

		// The value grid has 8 columns. The empty Label fillers and the 2-column spans below keep
		// each value lined up under its label. Adding or removing a widget shifts every cell after
		// it.
		GridLayout gl_compositeValor = new GridLayout(8, false);
		gl_compositeValor.marginHeight = 0;
		compositeValor.setLayout(gl_compositeValor);

		lblValorVenda = new Label(compositeValor, SWT.NONE);
		formToolkit.adapt(lblValorVenda, true, true);
		lblValorVenda.setText("Valor de venda");
		new Label(compositeValor, SWT.NONE);

		Label lblValorAPrazo = new Label(compositeValor, SWT.NONE);
		formToolkit.adapt(lblValorAPrazo, true, true);
		lblValorAPrazo.setText("Valor a prazo");
		new Label(compositeValor, SWT.NONE);

		Label lblValorMnimo = new Label(compositeValor, SWT.NONE);
		formToolkit.adapt(lblValorMnimo, true, true);
		lblValorMnimo.setText("Valor m\u00EDnimo");

		Label lblValorDeCompra = new Label(compositeValor, SWT.NONE);
		lblValorDeCompra.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		formToolkit.adapt(lblValorDeCompra, true, true);
		lblValorDeCompra.setText("Custo do produto");

		Label lblPorcetagemComissao = new Label(compositeValor, SWT.NONE);
		formToolkit.adapt(lblPorcetagemComissao, true, true);
		lblPorcetagemComissao.setText("Comiss\u00E3o (%)");

		txtValorComercial = new MoneyTextField(compositeValor, SWT.BORDER,casasAposVirgulaValorUnitario);
		// On focus loss there are two paths. With pricing enabled, the sale price is copied from
		// the pricing tab's computed value. Otherwise a suggested price is derived from cost plus
		// profit margin.
		txtValorComercial.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				if (btnUtilizarPrecificacao.getSelection()) {
					if (txtValorVenda.getText() != null && !txtValorVenda.getText().isEmpty()) {
						// The text is shown in pt-BR format, so thousand dots are removed and the
						// comma becomes the decimal point before parsing. Example: "1.234,56"
						// becomes "1234.56".
						viewModel.getProduto().setValorUnitarioComercial(new BigDecimal(txtValorVenda.getText().replace(".", "").replace(",", ".")));
						initDataBinding();
					}

				} else if (viewModel.getProduto().getValorCompra() != null && viewModel.getProduto().getValorCompra().compareTo(BigDecimal.ZERO) > 0
						&& viewModel.getProduto().getPercentualLucro() != null) {
					// Suggested price = cost + cost × margin%. Example: cost 100 with margin 30
					// gives 30 + 100 = 130, assuming calcularValorPercentual returns that
					// percentage of the value.
					BigDecimal valorSugerido = MoneyHelper.calcularValorPercentual(viewModel.getProduto().getValorCompra(), viewModel.getProduto().getPercentualLucro()).add(viewModel.getProduto().getValorCompra());
					viewModel.getProduto().setValorSugerido(valorSugerido);
					initDataBinding();
				}
			}
		});
		txtValorComercial.addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent e) {

				atalhosPadrao(e);
			}
		});

		GridData gdtxtValorComercial = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		gdtxtValorComercial.widthHint = 70;
		txtValorComercial.setLayoutData(gdtxtValorComercial);
		txtValorComercial.setToolTipText("Valor de venda do produto");
		formToolkit.adapt(txtValorComercial, true, true);
		txtValorAPrazo = new MoneyTextField(compositeValor, SWT.BORDER, casasAposVirgulaValorUnitario);
		GridData gdtxtValorAPrazo = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		gdtxtValorAPrazo.widthHint = 70;
		txtValorAPrazo.setLayoutData(gdtxtValorAPrazo);
		txtValorAPrazo.setToolTipText("Valor de venda do produto \u00E0 prazo");
		formToolkit.adapt(txtValorAPrazo, true, true);

		// Created without the decimal-places argument, unlike the sale price and cost fields.
		txtValorMinimo = new MoneyTextField(compositeValor, SWT.BORDER);
		txtValorMinimo.addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent e) {
				atalhosPadrao(e);
			}
		});
		GridData gdtxtValorMinimo = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gdtxtValorMinimo.widthHint = 70;
		txtValorMinimo.setLayoutData(gdtxtValorMinimo);
		txtValorMinimo.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent e) {

				if (viewModel.getProduto().getValorUnitarioComercial() != null)
					viewModel.getProduto().getValorMinimo();
			}
		});
		txtValorMinimo.setEnabled(true);
		txtValorMinimo.setToolTipText("Valor de venda do produto");
		formToolkit.adapt(txtValorMinimo, true, true);

		txtValorCompra = new MoneyTextField(compositeValor, SWT.BORDER, casasAposVirgulaValorUnitario);
		// The cost starts enabled only when isHabilitadoNotaCompra allows it. After that, only the
		// edit button next to it can unlock it.
		txtValorCompra.setEnabled(isHabilitadoNotaCompra());
		txtValorCompra.addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent e) {

				atalhosPadrao(e);
			}
		});
		txtValorCompra.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {

				// With pricing enabled, a cost typed here is copied into the pricing tab's
				// acquisition cost. The sale price is then recomputed and rebound, so both places
				// hold the same cost.
				if (txtValorCompra.getText() != null && !txtValorCompra.getText().isEmpty() && btnUtilizarPrecificacao.getSelection()) {
					txtCustoAquisicao.setText(txtValorCompra.getText());
					calcularValorVendaPrecificacao();
					initDataBinding();
				}
			}
		});

		GridData gdtxtValorCompra = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gdtxtValorCompra.widthHint = 70;
		txtValorCompra.setLayoutData(gdtxtValorCompra);
		txtValorCompra.setToolTipText("Valor que foi pago pelo produto, quando comprado do fornecedor");
		formToolkit.adapt(txtValorCompra, true, true);

		Button btnValorCompra = new Button(compositeValor, SWT.NONE);
		// Toggles whether the cost can be edited. Locking is immediate. Unlocking requires the
		// product-editing role, and a password as well when the company preference asks for one,
		// followed by a confirmation.
		btnValorCompra.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (txtValorCompra.isEnabled()) {
					txtValorCompra.setEnabled(false);

				} else {
					// Checking the role in this condition means a user without it falls to the
					// else branch, where an error is shown instead of the password prompt.
					if (PreferenciaHelper.getPreferenciaEmpresaLogada() != null && PreferenciaHelper.getPreferenciaEmpresaLogada().isInformarSenhaAlterarValorCompra() && UsuarioHelper.getUsuarioLogado().getPapel().isEdicaoProduto()) {
						SolicitacaoSenhaDialog solicitacaoSenha = new SolicitacaoSenhaDialog(SolicitacaoSenhaDialog.TipoSolicitacao.ALTERAR_VALOR_COMPRA);
						if (solicitacaoSenha.open() == 0) {
							String questao = "Tem certeza que deseja alterar o custo do produto?";

							int ret = MessageHelper.openQuestionYesNo(questao);
							// In this dialog, 2 is treated as "yes", which unlocks the field, and
							// 3 as "no", which keeps it locked. Any other return leaves the field
							// unchanged.
							if (ret == 2) {
								txtValorCompra.setEnabled(!txtValorCompra.isEnabled());
							} else if (ret == 3) {
								txtValorCompra.setEnabled(false);
							}
						}
					} else {
						if (UsuarioHelper.getUsuarioLogado().getPapel().isEdicaoProduto()) {
							String questao = "Tem certeza que deseja alterar o custo do produto?";
							int ret = MessageHelper.openQuestionYesNo(questao);
							if (ret == 2) {
								txtValorCompra.setEnabled(!txtValorCompra.isEnabled());
							} else if (ret == 3) {
								txtValorCompra.setEnabled(false);
							}
						} else {
							NotifierHelper.notifyErro("Ocorreu um erro", "Voc\u00ea n\u00E3o possui permiss\u00E3o para editar produto!");
						}
					}
				}
			}
		});

		btnValorCompra.setImage(ImageEnum.ICONE_EDITAR.getImage());
		btnValorCompra.setToolTipText("Pressione o bot\u00E3o para liberar a edi\u00E7\u00E3o do custo do produto!");
		formToolkit.adapt(btnValorCompra, true, true);
		// The unlock button works only for a saved product. For a new product the cost field keeps
		// whatever state isHabilitadoNotaCompra gave it.
		btnValorCompra.setEnabled(viewModel.getProduto().getId() != null);

		txtPercComissao = new MoneyTextField(compositeValor, SWT.BORDER);
		// Allows six characters, for example "100,00".
		txtPercComissao.setTextLimit(6);
		txtPercComissao.addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent e) {
				atalhosPadrao(e);
			}
		});
		GridData gdtxtPercComissoa = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gdtxtPercComissoa.widthHint = 70;
		txtPercComissao.setLayoutData(gdtxtPercComissoa);
		formToolkit.adapt(txtPercComissao, true, true);

		Label lblUnidComercial1 = new Label(compositeValor, SWT.NONE);
		formToolkit.adapt(lblUnidComercial1, true, true);
		lblUnidComercial1.setText("Unidade");
		new Label(compositeValor, SWT.NONE);

		Label lblQtdeMinima = new Label(compositeValor, SWT.NONE);
		formToolkit.adapt(lblQtdeMinima, true, true);
		lblQtdeMinima.setText("Qtd total em estoque");
		new Label(compositeValor, SWT.NONE);

		Label lblEstoqueMnimo = new Label(compositeValor, SWT.NONE);
		formToolkit.adapt(lblEstoqueMnimo, true, true);
		lblEstoqueMnimo.setText("Qtd m\u00EDnima");

		Label lblEstoqueReservado = new Label(compositeValor, SWT.NONE);
		formToolkit.adapt(lblEstoqueReservado, true, true);
		lblEstoqueReservado.setText("Qtd reservada");
		new Label(compositeValor, SWT.NONE);
		new Label(compositeValor, SWT.NONE);

		txtUniComercial = new Text(compositeValor, SWT.BORDER);
		txtUniComercial.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		txtUniComercial.setEnabled(false);
		txtUniComercial.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				atalhosPadrao(e);
			}
		});
		txtUniComercial.setToolTipText("Unidade comercial do produto. Ex: UN, KG");
		formToolkit.adapt(txtUniComercial, true, true);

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
		formToolkit.adapt(btnSelecionarUnidade, true, true);

		txtQtdeMinima = new MoneyTextField(compositeValor, SWT.BORDER, casasAposVirgulaUnidades);
		txtQtdeMinima.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		txtQtdeMinima.addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent e) {

				atalhosPadrao(e);
			}
		});
		// Stock quantity follows the same rule as cost: it is enabled by isHabilitadoNotaCompra,
		// and after that only the button below can unlock it.
		txtQtdeMinima.setEnabled(isHabilitadoNotaCompra());
		txtQtdeMinima.setTextLimit(15);
		txtQtdeMinima.setToolTipText("Quantidade do produto em estoque.");
		formToolkit.adapt(txtQtdeMinima, true, true);

		Button btnQuantidadeTotal = new Button(compositeValor, SWT.NONE);
		// Same lock and unlock flow as the cost button, but it uses the stock password preference
		// and the ALTERAR_ESTOQUE request.
		btnQuantidadeTotal.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				if (txtQtdeMinima.isEnabled())
					txtQtdeMinima.setEnabled(false);
				else {
					if (PreferenciaHelper.getPreferenciaEmpresaLogada() != null && PreferenciaHelper.getPreferenciaEmpresaLogada().isInformarSenhaAlterarEstoque() && UsuarioHelper.getUsuarioLogado().getPapel().isEdicaoProduto()) {
						SolicitacaoSenhaDialog solicitacaoSenha = new SolicitacaoSenhaDialog(SolicitacaoSenhaDialog.TipoSolicitacao.ALTERAR_ESTOQUE);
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
						if (UsuarioHelper.getUsuarioLogado().getPapel().isEdicaoProduto()) {
							String questao = "Tem certeza que deseja alterar a quantidade do produto?";
							int ret = MessageHelper.openQuestionYesNo(questao);
							if (ret == 2) {
								txtQtdeMinima.setEnabled(!txtQtdeMinima.isEnabled());
							} else if (ret == 3) {
								txtQtdeMinima.setEnabled(false);
							}
						} else {
							NotifierHelper.notifyErro("Ocorreu um erro", "Voc\u00ea n\u00E3o possui permiss\u00E3o para editar produto!");
						}
					}
				}

			}
		});

		btnQuantidadeTotal.setImage(ImageEnum.ICONE_EDITAR.getImage());
		btnQuantidadeTotal.setToolTipText("Pressione o bot\u00E3o para liberar a edi\u00E7\u00E3o da quantidade total do produto!");
		formToolkit.adapt(btnQuantidadeTotal, true, true);
		btnQuantidadeTotal.setEnabled(viewModel.getProduto().getId() != null);

		txtEstoqueMinimo = new NumberTextField(compositeValor, SWT.BORDER, casasAposVirgulaUnidades);
		txtEstoqueMinimo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		txtEstoqueMinimo.addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent e) {

				atalhosPadrao(e);
			}
		});
		txtEstoqueMinimo.setToolTipText("Quantidade do produto em estoque.");
		formToolkit.adapt(txtEstoqueMinimo, true, true);

		txtEstoqueReservado = new NumberVirgulaTextField(compositeValor, SWT.BORDER);
		txtEstoqueReservado.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		// Reserved stock is shown for display only and can never be edited here.
		txtEstoqueReservado.setEnabled(false);
		txtEstoqueReservado.setToolTipText("Quantidade do estoque que foi reservada");
		formToolkit.adapt(txtEstoqueReservado, true, true);

		new Label(compositeValor, SWT.NONE);

		btnUtilizarPrecificacao = new Button(compositeValor, SWT.CHECK);
		formToolkit.adapt(btnUtilizarPrecificacao, true, true);
		btnUtilizarPrecificacao.setText("Usar precifica\u00E7\u00E3o");
		// Turning pricing on copies cost and margin into the pricing fields when those fields hold
		// zero, then computes the sale price. Turning it off writes the pricing values back into
		// the main fields and into the product.
		btnUtilizarPrecificacao.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Runs before the values are copied, so the pricing fields already have their
				// enabled state when they are filled.
				verificaUtilizarPrecificacao(btnUtilizarPrecificacao.getSelection());
				if (btnUtilizarPrecificacao.getSelection()) {
					if (txtCustoAquisicao.getText() != null && !txtCustoAquisicao.getText().isEmpty()) {
						BigDecimal valorCompra = new BigDecimal(txtCustoAquisicao.getText().replace(".", "").replace(",", "."));
						if (valorCompra.compareTo(BigDecimal.ZERO) == 0) {
							// NumberFormat.getCurrencyInstance uses the default locale. Removing
							// "R$ " keeps only the digits, which assumes a Brazilian locale. Under
							// another locale the symbol would stay in the text.
							txtCustoAquisicao.setText(NumberFormat.getCurrencyInstance().format(new BigDecimal(txtValorCompra.getText().replace(".", "").replace(",", "."))).replace("R$ ", ""));

						}
					}
					if (txtMargemLucroDesejada.getText() != null && !txtMargemLucroDesejada.getText().isEmpty()) {
						BigDecimal percentual = new BigDecimal(txtMargemLucroDesejada.getText().replace(".", "").replace(",", "."));
						if (percentual.compareTo(BigDecimal.ZERO) == 0) {
							txtMargemLucroDesejada.setText(NumberFormat.getCurrencyInstance().format(new BigDecimal(txtPercLucro.getText().replace(".", "").replace(",", "."))).replace("R$ ", ""));
						}

					}
					calcularValorVendaPrecificacao();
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
				}
			}
		});

		Section sctnImagem = formToolkit.createSection(compositePrecoImagem, Section.TITLE_BAR);
		// Spans 2 rows, so the image sits beside both the value section and the stock section
		// below it.
		GridData gdsctnImagem = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 2);
		gdsctnImagem.widthHint = 195;
		sctnImagem.setLayoutData(gdsctnImagem);
		formToolkit.paintBordersFor(sctnImagem);

		Composite compositeImagem = formToolkit.createComposite(sctnImagem, SWT.NONE);
		GridLayout gl_compositeImagem = new GridLayout(2, false);
		gl_compositeImagem.marginWidth = 0;
		gl_compositeImagem.marginHeight = 0;
		compositeImagem.setLayout(gl_compositeImagem);
		compositeImagem.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, true, true, 2, 1));
		sctnImagem.setClient(compositeImagem);
		formToolkit.paintBordersFor(compositeImagem);

		Composite compositeBotoesImagem = formToolkit.createComposite(compositeImagem, SWT.NONE);
		GridLayout gl_compositeBotoesImagem = new GridLayout(1, false);
		gl_compositeBotoesImagem.marginWidth = 0;
		compositeBotoesImagem.setLayout(gl_compositeBotoesImagem);
		compositeBotoesImagem.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, true, 1, 1));
		formToolkit.paintBordersFor(compositeBotoesImagem);

		btnSelecionarImagem = formToolkit.createButton(compositeBotoesImagem, "", SWT.NONE);
		btnSelecionarImagem.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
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

		btnRemoverImagem = formToolkit.createButton(compositeBotoesImagem, "", SWT.NONE);
		btnRemoverImagem.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		btnRemoverImagem.addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent e) {

				atalhosPadrao(e);
			}
		});

		btnRemoverImagem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				removerImagemProduto();
			}
		});
		btnRemoverImagem.setImage(ImageEnum.ICONE_REMOVER.getImage());

		lblImagem = formToolkit.createLabel(compositeImagem, "", SWT.NONE);
		lblImagem.setImage(getLogoPDV(viewModel.getProduto()));
		lblImagem.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true, 1, 1));
		
		compositeUnidadeQuantidade = formToolkit.createComposite(compositePrecoImagem, SWT.NONE);
		compositeUnidadeQuantidade.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.paintBordersFor(compositeUnidadeQuantidade);
		GridLayout gl_compositeUnidadeQuantidade = new GridLayout(1, false);
		gl_compositeUnidadeQuantidade.marginHeight = 0;
		compositeUnidadeQuantidade.setLayout(gl_compositeUnidadeQuantidade);
		
		createSectionEstoque(compositeUnidadeQuantidade);

		// The "a prazo" (installment) price field is added only when the company preference
		// enables it.
		if (PreferenciaHelper.getPreferenciaEmpresaLogada() != null && PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarValorPrazo()) {
			createFieldAPrazo(compositeValor);
		}

		Section sctnAdicionais = formToolkit.createSection(container, Section.TITLE_BAR);
		sctnAdicionais.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));
		formToolkit.paintBordersFor(sctnAdicionais);
		sctnAdicionais.setText("Informa\u00E7\u00F5es adicionais");

		Composite compositeAdicionais = formToolkit.createComposite(sctnAdicionais, SWT.NONE);
		formToolkit.paintBordersFor(compositeAdicionais);
		sctnAdicionais.setClient(compositeAdicionais);
		GridLayout gl_compositeAdicionais = new GridLayout(2, false);
		gl_compositeAdicionais.horizontalSpacing = 0;
		gl_compositeAdicionais.marginWidth = 0;
		gl_compositeAdicionais.marginHeight = 0;
		compositeAdicionais.setLayout(gl_compositeAdicionais);
		compositeAdicionais.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

		tabFolder = new TabFolder(compositeAdicionais, SWT.NONE);
		GridData gdtabFolder = new GridData(SWT.FILL, SWT.FILL, true, true, 13, 1);
		gdtabFolder.widthHint = 1120;
		tabFolder.setLayoutData(gdtabFolder);
		// Refreshes only the tab that was just selected. getSelection()[0] assumes at least one
		// tab is selected when this event fires.
		tabFolder.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				TabItem selectedItem = tabFolder.getSelection()[0];
				for (TabItem tabItem : tabFolder.getItems()) {
					if (tabItem.equals(selectedItem))
						atualizaTabelaTabClicada(selectedItem);

				}
			}
		});

		this.tabItemNcm();


		// Several tabs appear only when the fiscal document issuer module is absent. The tab order
		// is the order of these calls.
		if (!ModuloHelper.containsEmissorDocumentoFiscal())
			this.tabItemClassificacaoOrganizacao();


		this.tabItemPrecificacao();

		
        if (!ModuloHelper.containsEmissorDocumentoFiscal())
        	this.tabItemHistoricoTransacoes();

		if (!ModuloHelper.containsEmissorDocumentoFiscal())
			this.tabItemInformacoesAdicionais();

		this.tabItemInformacoesAdicionaisValidade();
		
		if (!ModuloHelper.containsEmissorDocumentoFiscal()) {

			this.tabItemBalanca();
	
			this.tabItemTabelaPreco();
		}



		this.tabItemLog();


		if (PreferenciaHelper.getPreferenciaEmpresaLogada() != null && PreferenciaHelper.getPreferenciaEmpresaLogada().getControlarEstoque()) {
			txtEstoqueMinimo.setEnabled(true);
		}
	
		



		// Related tables (suppliers, purchase history, expiry dates, sale price history) are
		// loaded only for a saved product and only outside the issuer module.
		if (!ModuloHelper.containsEmissorDocumentoFiscal()) {
			if (viewModel.getProduto().getId() != null) {
	
				atualizarTabelaFornecedores(new ProdutoFornecedorService().findAllByProduto(viewModel.getProduto()));
	
				viewModel.getProduto().setHistoricoCompra(new HistoricoPrecoCompraProdutoService().retornaHistoricoByProduto(viewModel.getProduto()));
				atualizarTabelaHistoricoCompra();
	
	
	
				// The expiry dates are stored on the product first. The table is cleared,
				// atualizaDataValidadeProduto runs, and then the table is refilled from a fresh
				// query.
				viewModel.getProduto().setControleValidade(new ControleValidadeProdutoService().retornaValidadesByProduto(viewModel.getProduto()));
				atualizarTabelaControleValidade(null);
	
				atualizaDataValidadeProduto(false);
				atualizarTabelaControleValidade(new ControleValidadeProdutoService().retornaValidadesByProduto(viewModel.getProduto()));
	
	
				atualizarTabelaHistoricoPrecoVenda();
			}
			// Runs for new products too, so the purchase history table is emptied or reset even
			// when nothing was loaded.
			atualizarTabelaHistoricoCompra();
		}

		ativarDesativarTabCombustivel();

		ativarDesativarTabTributacaoDiferenciada();

		ativarDesativarTabMedicamento();



        
        // A sequential code is generated before binding, so the internal code field shows it.
        viewModel.gerarCodigoSequencial();


		// Binding runs after every value above has been set on the product, so the widgets show
		// the loaded state. Moving it earlier would show stale fields.
		initDataBinding();

		carregarTextoNcmCst();
		
		// For a product that already uses pricing, the pricing fields are filled and the sale
		// price is recomputed after binding, so the bound values are the inputs.
		if (viewModel.getProduto().isUtilizarPrecificacao()) {
			atualizaValoresIniciaisPrecificacao();
			calcularValorVendaPrecificacao();
		}

		verificaUtilizarPrecificacao(viewModel.getProduto().isUtilizarPrecificacao());
		
		atualizarCamposNcmCst();

			calcularCasasDecimaisQuantidade();
		setShowSalvar(true);
		// Deactivate is enabled only for a saved product that is not already deactivated.
		addBotao("Desativar | F11", new Action() {

	        @Override
	        public void run() {

	            // A return of 2 means "yes", consistent with the other confirmations in this
	            // dialog.
	            if (MessageHelper.openQuestionYesNo("Tem certeza que deseja desativar o registro?") == 2) {
	                excluirDesativarRegistro();
	            }
	        }
	    }, "assets/desativar/desativar32.png", viewModel.getProduto().getId()!=null && !viewModel.isDesativado());
		addBotao("Reativar", new Action() {
			@Override
			public void run() {
				// On a successful reactivation the dialog closes instead of refreshing its state.
				if (viewModel.reativarRegistro().isOK()) {
					MessageHelper.openInformation("Produto reativado com sucesso!");
					ProdutoDialog.this.close();
				}
			}
		}, "assets/redo/redo32.png", viewModel.isDesativado());
		// Importing a product is offered only while the product has not been saved.
		addBotao("Importar Produto | F2", new Action() {
			@Override
			public void run() {
				produtosIntegracaoGtech();
			}
		}, "assets/integracao/integracaoNuvem32.png", viewModel.getProduto().getId() == null);
		
		return container;
	}

}
