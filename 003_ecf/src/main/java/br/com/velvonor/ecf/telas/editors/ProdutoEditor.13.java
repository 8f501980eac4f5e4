package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.ProdutoViewModel;
import br.com.velvonor.ecf.dominio.modelo.itemGrupoImpressao.ItemGrupoImpressao;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;
import br.com.velvonor.ecf.telas.widgets.NumberTextField;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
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

public class ProdutoEditor extends VelvonorEditor {
	
	private ProdutoViewModel viewModel;
	private Text txtCodigoProdutoAnvisa;
	private Text txtValorPrecoMaximoConsumidor;
	private Text txtCodigoANP;
	private Text txtCodif;
	private Text txtEstado;
	private TabFolder tabFolder;
	/**
	 * One toolkit tied to the default display adapts every widget here so they share the forms
	 * look.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private TabItem tbtmProdutoMedicamento;
	private TabItem tbtmCombustvel;

	private TableViewer tvGrupoImpressao;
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
		// Five columns: each visible field is followed by an empty Label acting as a spacer, so
		// every row reads field, gap, field, gap, field. Adding or removing a widget without its
		// matching spacer shifts every later cell into the wrong column.
		compositeProdutoMedicacao.setLayout(new GridLayout(5, false));
		
		Label lblCodigoProdutoAnvisa = new Label(compositeProdutoMedicacao, SWT.NONE);
		lblCodigoProdutoAnvisa.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		lblCodigoProdutoAnvisa.setText("Código de Produto da ANVISA");
		formToolkit.adapt(lblCodigoProdutoAnvisa, true, true);
		new Label(compositeProdutoMedicacao, SWT.NONE);
		
		Label labelNumeroLote = new Label(compositeProdutoMedicacao, SWT.NONE);
		labelNumeroLote.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		labelNumeroLote.setText("Número do Lote");
		formToolkit.adapt(labelNumeroLote, true, true);
		new Label(compositeProdutoMedicacao, SWT.NONE);
		
		Label lblDataDeFabricao = new Label(compositeProdutoMedicacao, SWT.NONE);
		lblDataDeFabricao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		lblDataDeFabricao.setText("Data de Fabricação");
		formToolkit.adapt(lblDataDeFabricao, true, true);
		
		txtCodigoProdutoAnvisa = new Text(compositeProdutoMedicacao, SWT.BORDER);
		GridData gd_txtCodigoProdutoAnvisa = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_txtCodigoProdutoAnvisa.widthHint = 259;
		txtCodigoProdutoAnvisa.setLayoutData(gd_txtCodigoProdutoAnvisa);
		// The code field starts disabled when the product is already marked exempt, mirroring the
		// state the checkbox listener would produce; the reason field below uses the opposite
		// flag.
		txtCodigoProdutoAnvisa.setEnabled(!viewModel.getProduto().isProdutoIsentoAnvisa());
		// Limited to 13 characters; the fixed exempt marker written by the checkbox listener fits
		// within it.
		txtCodigoProdutoAnvisa.setTextLimit(13);
		// Forwards key releases to the editor's standard shortcuts so they keep working while this
		// field has focus.
		txtCodigoProdutoAnvisa.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				atalhosPadrao(e);
			}
		});
		formToolkit.adapt(txtCodigoProdutoAnvisa, true, true);
		new Label(compositeProdutoMedicacao, SWT.NONE);
		
		txtNumeroLote = new Text(compositeProdutoMedicacao, SWT.BORDER);
		txtNumeroLote.setTextLimit(20);
		txtNumeroLote.setEnabled(true);
		GridData gd_textNumeroLote = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_textNumeroLote.widthHint = 225;
		txtNumeroLote.setLayoutData(gd_textNumeroLote);
		formToolkit.adapt(txtNumeroLote, true, true);
		new Label(compositeProdutoMedicacao, SWT.NONE);
		
		dataFabricacaoProdutoMedicacao = new DateChooserComboAdapter(compositeProdutoMedicacao, SWT.BORDER);
		dataFabricacaoProdutoMedicacao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(dataFabricacaoProdutoMedicacao);
		formToolkit.paintBordersFor(dataFabricacaoProdutoMedicacao);

		Label lblPrecoMaximoConsumidor = new Label(compositeProdutoMedicacao, SWT.NONE);
		lblPrecoMaximoConsumidor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblPrecoMaximoConsumidor, true, true);
		lblPrecoMaximoConsumidor.setText("Preço máximo consumidor");
		new Label(compositeProdutoMedicacao, SWT.NONE);
		
		Label lblQuantidadeNoLote = new Label(compositeProdutoMedicacao, SWT.NONE);
		lblQuantidadeNoLote.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		lblQuantidadeNoLote.setText("Quantidade no Lote");
		formToolkit.adapt(lblQuantidadeNoLote, true, true);
		new Label(compositeProdutoMedicacao, SWT.NONE);
		
		Label lblDataDeValidade = new Label(compositeProdutoMedicacao, SWT.NONE);
		lblDataDeValidade.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		lblDataDeValidade.setText("Data de Validade");
		formToolkit.adapt(lblDataDeValidade, true, true);
		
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
		new Label(compositeProdutoMedicacao, SWT.NONE);
		
		// Created as a MoneyTextField although the field holds a lot quantity, so it takes that
		// widget's numeric input behaviour.
		txtQuantidadeLote = new MoneyTextField(compositeProdutoMedicacao, SWT.BORDER);
		txtQuantidadeLote.setTextLimit(13);
		txtQuantidadeLote.setEnabled(true);
		txtQuantidadeLote.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtQuantidadeLote, true, true);
		new Label(compositeProdutoMedicacao, SWT.NONE);
		
		dataValidadeProdutoMedicacao = new DateChooserComboAdapter(compositeProdutoMedicacao, SWT.BORDER);
		dataValidadeProdutoMedicacao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(dataValidadeProdutoMedicacao);
		formToolkit.paintBordersFor(dataValidadeProdutoMedicacao);
		
		Label labelMotivoIsencaoAnvisa = new Label(compositeProdutoMedicacao, SWT.NONE);
		labelMotivoIsencaoAnvisa.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		labelMotivoIsencaoAnvisa.setText("Motivo da insenção da ANVISA");
		formToolkit.adapt(labelMotivoIsencaoAnvisa, true, true);
		new Label(compositeProdutoMedicacao, SWT.NONE);
		
		Label lblCdigoDeAgregao = new Label(compositeProdutoMedicacao, SWT.NONE);
		lblCdigoDeAgregao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		lblCdigoDeAgregao.setText("Código de Agregação");
		formToolkit.adapt(lblCdigoDeAgregao, true, true);
		new Label(compositeProdutoMedicacao, SWT.NONE);

		// Extra filler so the multi-line reason field starts in the first column of its row;
		// dropping it shifts the rest of the grid by one cell.
		new Label(compositeProdutoMedicacao, SWT.NONE);
		
		txtMotivoIsencaoAnvisa = new Text(compositeProdutoMedicacao, SWT.BORDER | SWT.WRAP | SWT.MULTI | SWT.V_SCROLL);
		// Spans two rows vertically, so the checkbox and agregação field sit beside it and the
		// spacer labels below account for the cell it occupies in the next row.
		GridData gd_txtMotivoIsencaoAnvisa = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 2);
		gd_txtMotivoIsencaoAnvisa.widthHint = 379;
		txtMotivoIsencaoAnvisa.setLayoutData(gd_txtMotivoIsencaoAnvisa);
		// Enabled only for exempt products, the inverse of the code field above, so the initial
		// state matches what toggling the checkbox gives.
		txtMotivoIsencaoAnvisa.setEnabled(viewModel.getProduto().isProdutoIsentoAnvisa());
		txtMotivoIsencaoAnvisa.setTextLimit(255);
		formToolkit.adapt(txtMotivoIsencaoAnvisa, true, true);
		
		btnProdutoIsentoAnvisa = new Button(compositeProdutoMedicacao, SWT.CHECK);
		formToolkit.adapt(btnProdutoIsentoAnvisa, true, true);
		btnProdutoIsentoAnvisa.setText("Produto isento");
		btnProdutoIsentoAnvisa.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The isento state is stashed before the field is overwritten, so unticking can
				// put the typed code back instead of leaving the fixed text in place.
				salvarValoresOriginaisAnvisa();
				
				// Ticking disables the code field and fills it with a fixed marker, while the
				// reason field opens up; unticking reverses both. The two fields are kept mutually
				// exclusive in enabled state.
				if (btnProdutoIsentoAnvisa.getSelection()) {
					txtMotivoIsencaoAnvisa.setEnabled(true);
					txtCodigoProdutoAnvisa.setEnabled(false);
					txtCodigoProdutoAnvisa.setText("ISENTO");
				} else {
					txtMotivoIsencaoAnvisa.setEnabled(false);
					txtCodigoProdutoAnvisa.setEnabled(true);
					// Restores whatever was captured by salvarValoresOriginaisAnvisa, which starts
					// as the empty string, so unticking without a prior capture clears the field.
					txtCodigoProdutoAnvisa.setText(codigoProdutoAnvisaAnterior);
				}
			}
		});
		
		txtCodigoAgregacao = new Text(compositeProdutoMedicacao, SWT.BORDER);
		txtCodigoAgregacao.setTextLimit(20);
		txtCodigoAgregacao.setEnabled(true);
		txtCodigoAgregacao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtCodigoAgregacao, true, true);

		// Fillers completing the row next to the two-row reason field and placing the exemption
		// note under the checkbox.
		new Label(compositeProdutoMedicacao, SWT.NONE);
		new Label(compositeProdutoMedicacao, SWT.NONE);

		Label lblMensagemProdutoIsento = new Label(compositeProdutoMedicacao, SWT.NONE);
		formToolkit.adapt(lblMensagemProdutoIsento, true, true);
		lblMensagemProdutoIsento.setText("*Para medicamento isento de \n registro na ANVISA, informar o \n número da decisão que o isenta.");
		new Label(compositeProdutoMedicacao, SWT.NONE);

		// Trailing fillers close the last row so the grid ends on a full set of five cells.
		new Label(compositeProdutoMedicacao, SWT.NONE);
		new Label(compositeProdutoMedicacao, SWT.NONE);
	}

	private void tabItemCombustivel() {
		tbtmCombustvel = new TabItem(tabFolder, SWT.NONE);
		tbtmCombustvel.setImage(ResourceManager.getPluginImage("funcoes/combustivel16.png"));
		tbtmCombustvel.setText("Combustível");
		
		Composite compositeCombustiveis = new Composite(tabFolder, SWT.NONE);
		tbtmCombustvel.setControl(compositeCombustiveis);
		formToolkit.paintBordersFor(compositeCombustiveis);
		// Two columns: the fuel section on the left and the gas section on the right, which alone
		// grabs extra horizontal space.
		compositeCombustiveis.setLayout(new GridLayout(2, false));
		
		Section sctnCombliqlub = formToolkit.createSection(compositeCombustiveis, Section.TITLE_BAR);
		sctnCombliqlub.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnCombliqlub);
		sctnCombliqlub.setText("Combustíveis, Líquidos e Lubrificantes");
		sctnCombliqlub.clientVerticalSpacing = 0;
		
		Composite compositeCombLiqLub = formToolkit.createComposite(sctnCombliqlub, SWT.NONE);
		formToolkit.paintBordersFor(compositeCombLiqLub);
		sctnCombliqlub.setClient(compositeCombLiqLub);
		// Four columns: two fields per row plus the select button and the clear link, which take
		// the last two cells only on the Estado row; the other rows fill those cells with spacer
		// labels.
		compositeCombLiqLub.setLayout(new GridLayout(4, false));
		
		Label lblCdigoAnp = new Label(compositeCombLiqLub, SWT.NONE);
		lblCdigoAnp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCdigoAnp, true, true);
		lblCdigoAnp.setText("Código ANP");
		
		Label lblCodif = new Label(compositeCombLiqLub, SWT.NONE);
		lblCodif.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCodif, true, true);
		lblCodif.setText("CODIF");
		
		new Label(compositeCombLiqLub, SWT.NONE);
		new Label(compositeCombLiqLub, SWT.NONE);
		
		
		// A NumberTextField held in a Text reference, so only digits reach the field while the
		// rest of the editor treats it as plain text.
		txtCodigoANP = new NumberTextField(compositeCombLiqLub, SWT.BORDER);
		GridData gdtxtCodigoANP = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdtxtCodigoANP.widthHint = 227;
		txtCodigoANP.setLayoutData(gdtxtCodigoANP);
		formToolkit.adapt(txtCodigoANP, true, true);
		
		txtCodif = new Text(compositeCombLiqLub, SWT.BORDER);
		txtCodif.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtCodif, true, true);
		new Label(compositeCombLiqLub, SWT.NONE);
		new Label(compositeCombLiqLub, SWT.NONE);
		
		Label lblDescProdANP = new Label(compositeCombLiqLub, SWT.NONE);
		lblDescProdANP.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDescProdANP, true, true);
		lblDescProdANP.setText("Descrição produto ANP");
		
		Label lblEstado = new Label(compositeCombLiqLub, SWT.NONE);
		lblEstado.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblEstado, true, true);
		lblEstado.setText("Estado");
		new Label(compositeCombLiqLub, SWT.NONE);
		new Label(compositeCombLiqLub, SWT.NONE);
		
		txtDescProdANP = new Text(compositeCombLiqLub, SWT.BORDER);
		GridData gdtxtDescProdANP = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdtxtDescProdANP.widthHint = 227;
		txtDescProdANP.setLayoutData(gdtxtDescProdANP);
		formToolkit.adapt(txtDescProdANP, true, true);
		
		txtEstado = new Text(compositeCombLiqLub, SWT.BORDER);
		// Not editable by typing; its value comes only through the select button or is emptied by
		// the clear link, keeping the text and the product's state reference in step.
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
		
		ImageHyperlink linkLimparEstado = formToolkit.createImageHyperlink(compositeCombLiqLub, SWT.NONE);
		linkLimparEstado.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		linkLimparEstado.setImage(ResourceManager.getPluginImage("funcoes/clear16.png"));
		linkLimparEstado.addHyperlinkListener(new IHyperlinkListener() {
		
			@Override
			public void linkExited(HyperlinkEvent e) {
			}
			
			@Override
			public void linkEntered(HyperlinkEvent e) {
			}
			
			@Override
			public void linkActivated(HyperlinkEvent e) {
				// Clears both the displayed text and the model value together, so the product
				// never keeps a state the screen no longer shows.
				txtEstado.setText("");
				viewModel.getProduto().getCombustivel().setEstadoConsumo(null);
			}
		});
		linkLimparEstado.setToolTipText("Limpar departamento");
		formToolkit.adapt(linkLimparEstado, true, true);
		
		Section sctnGlp = formToolkit.createSection(compositeCombustiveis, Section.TITLE_BAR);
		sctnGlp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnGlp);
		sctnGlp.setText("Gás (GLP/GLGN)");
		sctnGlp.clientVerticalSpacing = 0;
		
		Composite compositeGlp = formToolkit.createComposite(sctnGlp, SWT.NONE);
		formToolkit.paintBordersFor(compositeGlp);
		sctnGlp.setClient(compositeGlp);
		// Single column, so each label sits directly above its field.
		compositeGlp.setLayout(new GridLayout(1, false));
		
		Label lblPercentualGlpDerivado = new Label(compositeGlp, SWT.NONE);
		lblPercentualGlpDerivado.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblPercentualGlpDerivado, true, true);
		lblPercentualGlpDerivado.setText("Percentual GLP derivado do petróleo");
		
		// The third argument sets 4 decimal places for the percentage fields, unlike the 2 used
		// for the starting value below.
		txtGLPDerivadoPetroleo = new MoneyTextField(compositeGlp, SWT.BORDER, 4);
		txtGLPDerivadoPetroleo.setToolTipText("Valor de venda do produto");
		GridData gdMoneyTextFieldGLPDerivadoPetroleo = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdMoneyTextFieldGLPDerivadoPetroleo.widthHint = 80;
		txtGLPDerivadoPetroleo.setLayoutData(gdMoneyTextFieldGLPDerivadoPetroleo);
		// Eight characters covers a percentage with four decimals, e.g. "100,0000".
		txtGLPDerivadoPetroleo.setTextLimit(8);
		formToolkit.adapt(txtGLPDerivadoPetroleo, true, true);
		
		Label lblPercentualDeGasNatural = new Label(compositeGlp, SWT.NONE);
		lblPercentualDeGasNatural.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblPercentualDeGasNatural, true, true);
		lblPercentualDeGasNatural.setText("Percentual de gás natural national");
		
		txtGasNaturalNacional = new MoneyTextField(compositeGlp, SWT.BORDER, 4);
		txtGasNaturalNacional.setToolTipText("Valor de venda do produto");
		txtGasNaturalNacional.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		txtGasNaturalNacional.setTextLimit(8);
		formToolkit.adapt(txtGasNaturalNacional, true, true);
		
		Label lblPercentualDeGasNaturalImportado = new Label(compositeGlp, SWT.NONE);
		lblPercentualDeGasNaturalImportado.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblPercentualDeGasNaturalImportado, true, true);
		lblPercentualDeGasNaturalImportado.setText("Percentual de gás natural importado");
		
		txtGasNaturalImportado = new MoneyTextField(compositeGlp, SWT.BORDER, 4);
		txtGasNaturalImportado.setToolTipText("Valor de venda do produto");
		txtGasNaturalImportado.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		txtGasNaturalImportado.setTextLimit(8);
		formToolkit.adapt(txtGasNaturalImportado, true, true);
		
		Label lblValorPartida = new Label(compositeGlp, SWT.NONE);
		lblValorPartida.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblValorPartida, true, true);
		lblValorPartida.setText("Valor de partida");
		
		txtValorPartidaGlp = new MoneyTextField(compositeGlp, SWT.BORDER, 2);
		txtValorPartidaGlp.setToolTipText("Deve ser informado neste campo o valor por quilograma sem ICMS.");
		txtValorPartidaGlp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		// Fifteen characters with 2 decimals for the per-kilogram value.
		txtValorPartidaGlp.setTextLimit(15);
		formToolkit.adapt(txtValorPartidaGlp, true, true);		
	}

	private void removerGrupoImpressao() {
		// Only the first selected element is removed, even if several rows are selected.
		IStructuredSelection selecao = (IStructuredSelection) tvGrupoImpressao.getSelection();
		// With nothing selected the method returns quietly, without asking for confirmation.
		if (selecao.isEmpty()) {
			return;
		}
		
		ItemGrupoImpressao itemGrupoImpressaoSelecionado = (ItemGrupoImpressao) selecao.getFirstElement();
		
		if (MessageHelper.openConfirm("Deseja remover o grupo de impressão selecionado?")) {
			// The item is removed from the product's collection before refresh, so the viewer
			// redraws from the updated model; cancelling the confirmation leaves both untouched.
			this.viewModel.getProduto().getItemGrupoImpressao().remove(itemGrupoImpressaoSelecionado);
			this.tvGrupoImpressao.refresh();
		}
	}
}
