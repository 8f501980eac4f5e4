package br.com.velvonor.ecf.telas.dialogs.cadastros;
import br.com.velvonor.ecf.aplicacao.viewmodel.ProdutoViewModel;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;
import br.com.velvonor.ecf.telas.widgets.NumberTextField;
import org.eclipse.swt.SWT;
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
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;

/*
 * This part of the class ProdutoDialog builds the medicine tab and the fuel
 * tab of the product dialog, wiring their widgets and listeners. It uses
 * these members declared in other parts of the class:
 *
 *   protected void selecionarEstado()
 *   public void atalhosPadrao(KeyEvent e)
 *   private void salvarValoresOriginaisAnvisa()
 */
public class ProdutoDialog extends VelvonorCadastroDialog {
	
	private ProdutoViewModel viewModel;
	
	private Text txtCodigoProdutoAnvisa;
	private Text txtValorPrecoMaximoConsumidor;
	private Text txtCodigoANP;
	private Text txtCodif;
	private Text txtEstado;
	
	private TabFolder tabFolder;
	
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	
	private TabItem tbtmProdutoMedicamento;
	private TabItem tbtmCombustvel;

	private Text txtDescProdANP;
	private MoneyTextField txtGLPDerivadoPetroleo;
	private MoneyTextField txtGasNaturalNacional;
	private MoneyTextField txtGasNaturalImportado;
	private Text txtValorPartidaGlp;
	private Button btnProdutoIsentoAnvisa;
	private String codigoProdutoAnvisaAnterior = "";
	private Text txtMotivoIsencaoAnvisa;
	private Text txtNumeroLote;
	private Text txtQuantidadeLote;
	private Text txtCodigoAgregacao;
	private DateChooserComboAdapter dataValidadeProdutoMedicacao;
	private DateChooserComboAdapter dataFabricacaoProdutoMedicacao;
	
	private void tabItemMedicamento() {
		tbtmProdutoMedicamento = new TabItem(tabFolder, SWT.NONE);
		tbtmProdutoMedicamento.setImage(ResourceManager.getPluginImage("parametros/param16.png"));
		tbtmProdutoMedicamento.setText("Medicamento");		
		
		Composite compositeProdutoMedicacao = new Composite(tabFolder, SWT.NONE);
		tbtmProdutoMedicamento.setControl(compositeProdutoMedicacao);
		formToolkit.paintBordersFor(compositeProdutoMedicacao);
		compositeProdutoMedicacao.setLayout(new GridLayout(9, false));
		
		Label lblCodigoProdutoAnvisa = new Label(compositeProdutoMedicacao, SWT.NONE);
		lblCodigoProdutoAnvisa.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblCodigoProdutoAnvisa.setText("Código de Produto da ANVISA");
		formToolkit.adapt(lblCodigoProdutoAnvisa, true, true);
		
		txtCodigoProdutoAnvisa = new Text(compositeProdutoMedicacao, SWT.BORDER);
		GridData gd_txtCodigoProdutoAnvisa = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_txtCodigoProdutoAnvisa.widthHint = 259;
		txtCodigoProdutoAnvisa.setLayoutData(gd_txtCodigoProdutoAnvisa);
		// The code field is editable only while the product is not marked exempt; the reason field
		// below uses the opposite flag, so exactly one of the two starts enabled.
		txtCodigoProdutoAnvisa.setEnabled(!viewModel.getProduto().isProdutoIsentoAnvisa());
		// Caps typed input at 13 characters; text set by code, such as the "ISENTO" placeholder,
		// is not limited by this.
		txtCodigoProdutoAnvisa.setTextLimit(13);
		// Key release rather than key press, so the dialog's standard shortcuts run after the
		// character has reached the field.
		txtCodigoProdutoAnvisa.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				atalhosPadrao(e);
			}
		});
		formToolkit.adapt(txtCodigoProdutoAnvisa, true, true);

		/* Células vazias para alinhar a grade de 9 colunas */
		@SuppressWarnings("unused")
		Label labelNovaLinha = new Label(compositeProdutoMedicacao, SWT.NONE);
		
		// In a 9-column GridLayout each widget takes the next cell in creation order, so the
		// filler labels around this point keep each label and field in its column; adding or
		// removing a widget shifts every later cell.
		Label labelNumeroLote = new Label(compositeProdutoMedicacao, SWT.NONE);
		labelNumeroLote.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		labelNumeroLote.setText("Número do Lote");
		formToolkit.adapt(labelNumeroLote, true, true);

		txtNumeroLote = new Text(compositeProdutoMedicacao, SWT.BORDER);
		txtNumeroLote.setTextLimit(20);
		txtNumeroLote.setEnabled(true);
		GridData gd_textNumeroLote = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_textNumeroLote.widthHint = 225;
		txtNumeroLote.setLayoutData(gd_textNumeroLote);
		formToolkit.adapt(txtNumeroLote, true, true);

		// Two fillers close the first row: 1 label, 1 field, 1 filler, 1 label, 1 field, plus
		// these 2 make 7 cells, and the date label and chooser that follow complete the 9.
		@SuppressWarnings("unused")
		Label labelNovaLinha2 = new Label(compositeProdutoMedicacao, SWT.NONE);
      @SuppressWarnings("unused")
      Label labelNovaLinha3 = new Label(compositeProdutoMedicacao, SWT.NONE);

		Label lblDataDeFabricao  = new Label(compositeProdutoMedicacao, SWT.NONE);
		lblDataDeFabricao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblDataDeFabricao.setText("Data de Fabricação");
		formToolkit.adapt(lblDataDeFabricao, true, true);

		// The chooser gets no layout data, so it takes its preferred size within its single cell.
		dataFabricacaoProdutoMedicacao = new DateChooserComboAdapter(compositeProdutoMedicacao, SWT.BORDER);
		formToolkit.adapt(dataFabricacaoProdutoMedicacao);
		formToolkit.paintBordersFor(dataFabricacaoProdutoMedicacao);
		
		Label lblPrecoMaximoConsumidor = new Label(compositeProdutoMedicacao, SWT.NONE);
		lblPrecoMaximoConsumidor.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblPrecoMaximoConsumidor, true, true);
		lblPrecoMaximoConsumidor.setText("Preço máximo consumidor");
		
		// A money field limited to 19 characters, including any separators the field inserts.
		txtValorPrecoMaximoConsumidor = new MoneyTextField(compositeProdutoMedicacao, SWT.BORDER);
		txtValorPrecoMaximoConsumidor.setTextLimit(19);
		txtValorPrecoMaximoConsumidor.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				atalhosPadrao(e);
			}
		});
		GridData gdtxtValorPrecoMaximoConsumidor = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdtxtValorPrecoMaximoConsumidor.widthHint = 271;
		txtValorPrecoMaximoConsumidor.setLayoutData(gdtxtValorPrecoMaximoConsumidor);
		formToolkit.adapt(txtValorPrecoMaximoConsumidor, true, true);

		// This filler and the two after the quantity field keep the second row at 9 cells: label,
		// price, filler, label, quantity, filler, filler, label, validity date.
		@SuppressWarnings("unused")
		Label labelNovaLinha4 = new Label(compositeProdutoMedicacao, SWT.NONE);

		Label lblQuantidadeNoLote = new Label(compositeProdutoMedicacao, SWT.NONE);
		lblQuantidadeNoLote.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblQuantidadeNoLote.setText("Quantidade no Lote");
		formToolkit.adapt(lblQuantidadeNoLote, true, true);

		// Declared as Text but created as a MoneyTextField, so quantity input uses the money
		// formatting.
		txtQuantidadeLote = new MoneyTextField(compositeProdutoMedicacao, SWT.BORDER);
		txtQuantidadeLote.setTextLimit(13);
		txtQuantidadeLote.setEnabled(true);
		txtQuantidadeLote.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtQuantidadeLote, true, true);

		@SuppressWarnings("unused")
		Label labelNovaLinha5 = new Label(compositeProdutoMedicacao, SWT.NONE);
      @SuppressWarnings("unused")
      Label labelNovaLinha6 = new Label(compositeProdutoMedicacao, SWT.NONE);

		Label lblDataDeValidade  = new Label(compositeProdutoMedicacao, SWT.NONE);
		lblDataDeValidade.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblDataDeValidade.setText("Data de Validade");
		formToolkit.adapt(lblDataDeValidade, true, true);

		dataValidadeProdutoMedicacao = new DateChooserComboAdapter(compositeProdutoMedicacao, SWT.BORDER);
		formToolkit.adapt(dataValidadeProdutoMedicacao);
		formToolkit.paintBordersFor(dataValidadeProdutoMedicacao);

		// The label and the multi-line reason field both span 2 rows, so the rows below have 2
		// fewer free cells; the later filler counts depend on this.
		Label labelMotivoIsencaoAnvisa = new Label(compositeProdutoMedicacao, SWT.NONE);
		labelMotivoIsencaoAnvisa.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 2));
		labelMotivoIsencaoAnvisa.setText("Motivo da insenção da ANVISA");
		formToolkit.adapt(labelMotivoIsencaoAnvisa, true, true);

		txtMotivoIsencaoAnvisa = new Text(compositeProdutoMedicacao, SWT.BORDER | SWT.WRAP | SWT.V_SCROLL | SWT.MULTI);
		GridData gd_txtMotivoIsencaoAnvisa = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 2);
		gd_txtMotivoIsencaoAnvisa.widthHint = 379;
		txtMotivoIsencaoAnvisa.setLayoutData(gd_txtMotivoIsencaoAnvisa);
		// Enabled only for exempt products, the opposite of the ANVISA code field.
		txtMotivoIsencaoAnvisa.setEnabled(viewModel.getProduto().isProdutoIsentoAnvisa());
		txtMotivoIsencaoAnvisa.setTextLimit(255);
		formToolkit.adapt(txtMotivoIsencaoAnvisa, true, true);
		 	
		// The check box's initial selection is not set here, so the enabled state of the two
		// fields above comes from the product, not from the box.
		btnProdutoIsentoAnvisa = new Button(compositeProdutoMedicacao, SWT.CHECK);
		formToolkit.adapt(btnProdutoIsentoAnvisa, true, true);
		btnProdutoIsentoAnvisa.setText("Produto isento");
		btnProdutoIsentoAnvisa.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Runs before the branch so the current code can be kept before it is overwritten
				// with "ISENTO"; unchecking restores codigoProdutoAnvisaAnterior, which is an
				// empty string until something assigns it.
				salvarValoresOriginaisAnvisa();
				
				// Checked: the code becomes the fixed "ISENTO" text and only the reason can be
				// edited. Unchecked: the stored previous code returns and the reason is disabled,
				// with its text left as it is.
				if (btnProdutoIsentoAnvisa.getSelection()) {
					txtMotivoIsencaoAnvisa.setEnabled(true);
					txtCodigoProdutoAnvisa.setEnabled(false);
					txtCodigoProdutoAnvisa.setText("ISENTO");
				} else {
					txtMotivoIsencaoAnvisa.setEnabled(false);
					txtCodigoProdutoAnvisa.setEnabled(true);
					txtCodigoProdutoAnvisa.setText(codigoProdutoAnvisaAnterior);
				}
			}
		});

		Label lblCdigoDeAgregao = new Label(compositeProdutoMedicacao, SWT.NONE);
		lblCdigoDeAgregao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblCdigoDeAgregao.setText("Código de Agregação");
		formToolkit.adapt(lblCdigoDeAgregao, true, true);

		txtCodigoAgregacao = new Text(compositeProdutoMedicacao, SWT.BORDER);
		txtCodigoAgregacao.setTextLimit(20);
		txtCodigoAgregacao.setEnabled(true);
		txtCodigoAgregacao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtCodigoAgregacao, true, true);

		// Four fillers finish the row that holds the aggregation code, taking the cells left after
		// the 2-row reason field.
		@SuppressWarnings("unused")
		Label labelNovaLinha8 = new Label(compositeProdutoMedicacao, SWT.NONE);
		@SuppressWarnings("unused")
		Label labelNovaLinha9 = new Label(compositeProdutoMedicacao, SWT.NONE);
		@SuppressWarnings("unused")
		Label labelNovaLinha10 = new Label(compositeProdutoMedicacao, SWT.NONE);
		@SuppressWarnings("unused")
		Label labelNovaLinha11 = new Label(compositeProdutoMedicacao, SWT.NONE);

	   // The line breaks in the text make this label three lines tall, which affects the row
	   // height.
	   Label lblMensagemProdutoIsento = new Label(compositeProdutoMedicacao, SWT.NONE);
	      formToolkit.adapt(lblMensagemProdutoIsento, true, true);
	      lblMensagemProdutoIsento.setText("*Para medicamento isento de \n registro na ANVISA, informar o \n número da decisão que o isenta.");

		// Six trailing fillers complete the last row of the 9-column grid.
		@SuppressWarnings("unused")
		Label labelNovaLinha12 = new Label(compositeProdutoMedicacao, SWT.NONE);
		@SuppressWarnings("unused")
		Label labelNovaLinha13 = new Label(compositeProdutoMedicacao, SWT.NONE);
		@SuppressWarnings("unused")
		Label labelNovaLinha14 = new Label(compositeProdutoMedicacao, SWT.NONE);
		@SuppressWarnings("unused")
		Label labelNovaLinha15 = new Label(compositeProdutoMedicacao, SWT.NONE);
		@SuppressWarnings("unused")
		Label labelNovaLinha16 = new Label(compositeProdutoMedicacao, SWT.NONE);
		@SuppressWarnings("unused")
		Label labelNovaLinha17 = new Label(compositeProdutoMedicacao, SWT.NONE);
	}

	private void tabItemCombustivel() {
		tbtmCombustvel = new TabItem(tabFolder, SWT.NONE);
		tbtmCombustvel.setImage(ResourceManager.getPluginImage("funcoes/combustivel16.png"));
		tbtmCombustvel.setText("Combustível");
		
		Composite compositeCombustiveis = new Composite(tabFolder, SWT.NONE);
		tbtmCombustvel.setControl(compositeCombustiveis);
		// Two columns: the fuel section on the left and the gas section on the right; only the gas
		// section grabs extra width.
		compositeCombustiveis.setLayout(new GridLayout(2, false));
		
		Section sctnCombliqlub = formToolkit.createSection(compositeCombustiveis, Section.TITLE_BAR);
		sctnCombliqlub.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnCombliqlub);
		sctnCombliqlub.setText("Combustíveis, Líquidos e Lubrificantes");
		sctnCombliqlub.setExpanded(true);
		
		Composite compositeCombLiqLub = formToolkit.createComposite(sctnCombliqlub, SWT.NONE);
		formToolkit.paintBordersFor(compositeCombLiqLub);
		sctnCombliqlub.setClient(compositeCombLiqLub);
		compositeCombLiqLub.setLayout(new GridLayout(4, false));
		
		Label lblCdigoAnp = new Label(compositeCombLiqLub, SWT.NONE);
		lblCdigoAnp.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCdigoAnp, true, true);
		lblCdigoAnp.setText("Código ANP");
		
		// A NumberTextField held in a Text field; the 3-column span fills the rest of the 4-column
		// row after its label.
		txtCodigoANP = new NumberTextField(compositeCombLiqLub, SWT.BORDER);
		GridData gdtxtCodigoANP = new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1);
		gdtxtCodigoANP.widthHint = 227;
		txtCodigoANP.setLayoutData(gdtxtCodigoANP);
		formToolkit.adapt(txtCodigoANP, true, true);
		
		Label lblDescProdANP = new Label(compositeCombLiqLub, SWT.NONE);
		lblDescProdANP.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDescProdANP, true, true);
		lblDescProdANP.setText("Descrição produto ANP");
		
		txtDescProdANP = new Text(compositeCombLiqLub, SWT.BORDER);
		GridData gdtxtDescProdANP = new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1);
		gdtxtDescProdANP.widthHint = 227;
		txtDescProdANP.setLayoutData(gdtxtDescProdANP);
		formToolkit.adapt(txtDescProdANP, true, true);
		
		Label lblCodif = new Label(compositeCombLiqLub, SWT.NONE);
		lblCodif.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCodif, true, true);
		lblCodif.setText("CODIF");
		
		txtCodif = new Text(compositeCombLiqLub, SWT.BORDER);
		txtCodif.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		formToolkit.adapt(txtCodif, true, true);
		
		// Estado de consumo
		Label lblEstado = new Label(compositeCombLiqLub, SWT.NONE);
		lblEstado.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblEstado, true, true);
		lblEstado.setText("Estado");
		
		// Read-only; it changes only through the select button or the clear link, which keeps the
		// text in step with the product's consumption state.
		txtEstado = new Text(compositeCombLiqLub, SWT.BORDER);
		txtEstado.setEditable(false);
		GridData gdTxtEstado = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtEstado.widthHint = 247;
		txtEstado.setLayoutData(gdTxtEstado);
		formToolkit.adapt(txtEstado, true, true);
		
		Button btnSelecionar = new Button(compositeCombLiqLub, SWT.NONE);
		btnSelecionar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				selecionarEstado();
			}
		});
		btnSelecionar.setImage(ResourceManager.getPluginImage("funcoes/selecionar16.png"));
		formToolkit.adapt(btnSelecionar, true, true);
		
		// Clearing empties the shown text and sets the fuel's consumption state to null; both must
		// change together, or the field would show a state the product no longer has.
		ImageHyperlink linkLimparEstado = formToolkit.createImageHyperlink(compositeCombLiqLub, SWT.NONE);
		linkLimparEstado.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		linkLimparEstado.setImage(ResourceManager.getPluginImage("funcoes/clear16.png"));
		linkLimparEstado.addHyperlinkListener(new IHyperlinkListener() {
			public void linkActivated(HyperlinkEvent e) {
				txtEstado.setText("");
				viewModel.getProduto().getCombustivel().setEstadoConsumo(null);
			}
			public void linkEntered(HyperlinkEvent e) {}
			public void linkExited(HyperlinkEvent e) {}
		});
		linkLimparEstado.setToolTipText("Limpar departamento");
		formToolkit.adapt(linkLimparEstado, true, true);
		
		Section sctnGlp = formToolkit.createSection(compositeCombustiveis, Section.TITLE_BAR);
		sctnGlp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnGlp);
		sctnGlp.setText("Gás (GLP/GLGN)");
		sctnGlp.setExpanded(true);
		
		Composite compositeGlp = formToolkit.createComposite(sctnGlp, SWT.NONE);
		formToolkit.paintBordersFor(compositeGlp);
		sctnGlp.setClient(compositeGlp);
		compositeGlp.setLayout(new GridLayout(2, false));
		
		Label lblPercentualGlpDerivado = new Label(compositeGlp, SWT.NONE);
		lblPercentualGlpDerivado.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblPercentualGlpDerivado, true, true);
		lblPercentualGlpDerivado.setText("Percentual GLP derivado do petróleo");
		
		// The third argument gives the decimal places: 4 for the percentages, so 8 characters
		// cover a value such as 100,0000.
		txtGLPDerivadoPetroleo = new MoneyTextField(compositeGlp, SWT.BORDER, 4);
		txtGLPDerivadoPetroleo.setToolTipText("Valor de venda do produto");
		GridData gdMoneyTextFieldGLPDerivadoPetroleo = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdMoneyTextFieldGLPDerivadoPetroleo.widthHint = 80;
		txtGLPDerivadoPetroleo.setLayoutData(gdMoneyTextFieldGLPDerivadoPetroleo);
		txtGLPDerivadoPetroleo.setTextLimit(8);
		formToolkit.adapt(txtGLPDerivadoPetroleo, true, true);
		
		Label lblPercentualDeGasNatural = new Label(compositeGlp, SWT.NONE);
		lblPercentualDeGasNatural.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblPercentualDeGasNatural, true, true);
		lblPercentualDeGasNatural.setText("Percentual de gás natural national");
		
		txtGasNaturalNacional = new MoneyTextField(compositeGlp, SWT.BORDER, 4);
		txtGasNaturalNacional.setToolTipText("Valor de venda do produto");
		txtGasNaturalNacional.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		txtGasNaturalNacional.setTextLimit(8);
		formToolkit.adapt(txtGasNaturalNacional, true, true);
		
		Label lblPercentualDeGasNaturalImportado = new Label(compositeGlp, SWT.NONE);
		lblPercentualDeGasNaturalImportado.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblPercentualDeGasNaturalImportado, true, true);
		lblPercentualDeGasNaturalImportado.setText("Percentual de gás natural importado");
		
		txtGasNaturalImportado = new MoneyTextField(compositeGlp, SWT.BORDER, 4);
		txtGasNaturalImportado.setToolTipText("Valor de venda do produto");
		txtGasNaturalImportado.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		txtGasNaturalImportado.setTextLimit(8);
		formToolkit.adapt(txtGasNaturalImportado, true, true);
		
		Label lblValorPartida = new Label(compositeGlp, SWT.NONE);
		lblValorPartida.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblValorPartida, true, true);
		lblValorPartida.setText("Valor de partida");
		
		// Two decimal places for a value per kilogram; a limit of 15 leaves room for large amounts
		// and separators.
		txtValorPartidaGlp = new MoneyTextField(compositeGlp, SWT.BORDER, 2);
		txtValorPartidaGlp.setToolTipText("Deve ser informado neste campo o valor por quilograma sem ICMS.");
		txtValorPartidaGlp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		txtValorPartidaGlp.setTextLimit(15);
		formToolkit.adapt(txtValorPartidaGlp, true, true);
	}
	
}
