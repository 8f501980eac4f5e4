package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.ParametroImpressaoViewModel;
import br.com.velvonor.ecf.dominio.modelo.grupoImpressao.GrupoImpressao;
import br.com.velvonor.ecf.dominio.modelo.preferencia.ModeloEtiquetaEnderecamentoEnum;
import br.com.velvonor.ecf.dominio.modelo.preferencia.ModeloOrcamentoEnum;
import br.com.velvonor.ecf.dominio.modelo.preferencia.ModeloOrdemServicoEnum;
import br.com.velvonor.ecf.dominio.modelo.preferencia.TipoImpressoraEnum;
import br.com.velvonor.ecf.dominio.modelo.preferencia.VisualizacaoProdutosDeliveryEnum;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

public class ParametroImpressaoEditor extends VelvonorEditor {

	protected FormToolkit formToolkit = new FormToolkit(Display.getDefault());

	private ParametroImpressaoViewModel viewModel;

	private String modelo = "Modelo";

	private String impressora = "Impressora";

	private String margemEsquerda = "Margem esquerda";

	private String mensagemMargemEsquerda = "A margem deve ser entre 0 a 20";

	private String perguntaRemoverImpressora = "Deseja realmente remover a impressora?";

	private TabFolder tabFolderPreferencias;

	private Button btnImpressaoCanhotoPedido;

	private Button btnImpressoAutomaticaOrdemServico;
	private Button btnImpressoAutomaticaCreditoCliente;
	private Button btnImpressoAutomaticaOrcamento;

	private Button btnImpressoEconomico;
	private Button btnImprimirCodigodeBarras;
	private Button btnImprimirEtiquetaOrdemServico2_2X3_2;
	private Button btnImprimirEtiquetaOrdemServico3_8X2_1;

	private Button btnImprimirAutomaticamenteDelivery;

	private Button btnImpressoAutomaticaPedido;
	private Button btnSelecionarImpressoraPedido;
	private Button btnSelecionarImpressoraPedidoEtiquetaProduto;
	private Button btnSelecionarImpressoraOrdemServico;
	private Button btnSelecionarImpressoraOrcamento;
	private Button btnSelecionarImpressoraCreditoCliente;
	private Button btnLimparImpressoraPedido;
	private Button btnLimparImpressoraPedidoEtiquetaProduto;
	private Button btnLimparImpressoraOrdemServico;
	private Button btnLimparImpressoraOrcamento;
	private Button btnLimparImpressoraCreditoCliente;

	private Button btnSolicitarOTipoDeRelatorioOrdemServico;
	private Button btnSolicitarOTipoDeRelatorioOrcamento;

	private Button btnGrupoImpressaoDeliveryBuscar;
	private Button btnGrupoImpressaoDeliveryLimpar;
	private Button btnImprimirAutomaticamenteCupom;
	private Button btnGerarComprovante;
	private Button btnImprimirComprovanteCozinhaUnitario;

	private Button btnEtiquetaPedido;
	private Button btnEtiquetaPedido10X6_5;

	private ComboViewer cvImpressoraPedido;
	private ComboViewer cvImpressoraOrdemServico;
	private ComboViewer cvImpressoraCreditoCliente;
	private ComboViewer cvImpressoraOrcamento;
	private ComboViewer cvModeloOrdemServico;
	private ComboViewer cvModeloOrcamento;
	private ComboViewer cvTipoImpressoraComprovanteDelivery;
	private ComboViewer cvTipoImpressoraComprovantePedido;

	private ComboViewer cvTipoEtiquetaPedido;
	private ComboViewer cvTipoEtiquetaEnderecamento;

	private Spinner spnMargemOrdemServico;
	private Spinner spnMargemPedido;
	private Spinner spnMargemCreditoCliente;
	private Spinner spnMargemOrcamento;
	private Spinner spnMargemEsquerdaDelivery;
	private Spinner spinnerQuantidadeGeradaPedido;
	private Spinner spinnerQuantidadeGeradaOrdemServico;
	private Spinner spinnerQuantidadeGeradaCreditoCliente;
	private Spinner spinnerQuantidadeGeradaOrcamento;
	private Spinner spinnerQuantidadeGeradaDelivery;
	private Spinner spnMargemEsquerdaComprovantePedido;

	private Text txtTermoPedido;
	private Text txtImpressoraPedido;
	private Text txtImpressoraPedidoEtiquetaProduto;
	private Text txtImpressoraOrdemServico;
	private Text txtImpressoraOrcamento;
	private Text txtImpressoraCreditoCliente;
	private Text txtGrupoImpressaoDelivery;

	private ComboViewer cvVisualizacaoProdutosDelivery;
	private Button btnImprimirAutomaticamenteAdicaoRemocaoComplemento;

	private Button btnGerarComprovanteAdicacaoRemocaoComplemento;
	private Button btnImpressaoAutomaticaChecklist;
	private Button btnImpressaoOrdemServicoEconomico;
	private Button btnVisualizarComprovanteOS;
	private Text txtTitulo_orcamento;
	private Text txtTitulo_pedido;

	/**
	 * Builds the "Pedidos" tab with its sections for order, order terms, service order, quote,
	 * customer credit, delivery and kitchen receipt. The tab's composite uses a two-column grid,
	 * so sections are placed left to right and wrap every two. Field `viewModel` must be set
	 * before this runs, because many controls take their initial enabled state from
	 * `viewModel.getParametroImpressao()`.
	 */
	private void createTabItemPedidos() {
		TabItem tbtmImpressaoPedidos = new TabItem(tabFolderPreferencias, SWT.NONE);
		tbtmImpressaoPedidos.setText("Pedidos");
		tbtmImpressaoPedidos.setImage(ResourceManager.getPluginImage("pedido/pedido16.png"));

		Composite compositeImpressaoPedidos = new Composite(tabFolderPreferencias, SWT.NONE);
		tbtmImpressaoPedidos.setControl(compositeImpressaoPedidos);
		formToolkit.paintBordersFor(compositeImpressaoPedidos);
		compositeImpressaoPedidos.setLayout(new GridLayout(2, false));

		Section sctnPedido = formToolkit.createSection(compositeImpressaoPedidos, Section.TITLE_BAR);
		GridData gd_sctnPedido = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
		// The width hint of 661 fixes the order section width in the two-column tab grid. The side
		// sections line up against this width.
		gd_sctnPedido.widthHint = 661;
		sctnPedido.setLayoutData(gd_sctnPedido);
		formToolkit.paintBordersFor(sctnPedido);
		sctnPedido.setText("Pedido");

		Composite compositePedido = formToolkit.createComposite(sctnPedido, SWT.NONE);
		formToolkit.paintBordersFor(compositePedido);
		sctnPedido.setClient(compositePedido);
		compositePedido.setLayout(new GridLayout(10, false));

		Label label = new Label(compositePedido, SWT.NONE);
		label.setText("Título");
		formToolkit.adapt(label, true, true);
		
		txtTitulo_pedido = new Text(compositePedido, SWT.BORDER);
		txtTitulo_pedido.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1));
		formToolkit.adapt(txtTitulo_pedido, true, true);
		// GridLayout fills cells in creation order, so these empty labels pad the rest of the row.
		// Title label (1) plus text (3) plus 6 fillers equals the 10 columns, and the next control
		// starts a new row. Adding or removing a control in this grid means adjusting the fillers,
		// or every later control shifts.
		new Label(compositePedido, SWT.NONE);
		new Label(compositePedido, SWT.NONE);
		new Label(compositePedido, SWT.NONE);
		new Label(compositePedido, SWT.NONE);
		new Label(compositePedido, SWT.NONE);
		new Label(compositePedido, SWT.NONE);

		Label lblModeloImpressoraPedido = new Label(compositePedido, SWT.NONE);
		formToolkit.adapt(lblModeloImpressoraPedido, true, true);
		lblModeloImpressoraPedido.setText(modelo);

		cvImpressoraPedido = new ComboViewer(compositePedido, SWT.READ_ONLY);
		// The cast expects every element in this viewer to be a `TipoImpressoraEnum`, which the
		// input set below provides. The margin only applies to non-A4 printers, so choosing A4
		// disables the margin spinner and any other type enables it.
		cvImpressoraPedido.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				TipoImpressoraEnum impressoraSelecionada = (TipoImpressoraEnum) SelectionHelper
						.getObject(cvImpressoraPedido.getSelection());
				if (impressoraSelecionada.equals(TipoImpressoraEnum.IMPRESSAO_A4)) {
					spnMargemPedido.setEnabled(false);
				} else {
					spnMargemPedido.setEnabled(true);
				}
			}
		});
		cvImpressoraPedido.setLabelProvider(new LabelProvider() {
			public String getText(Object element) {
				TipoImpressoraEnum tipo = (TipoImpressoraEnum) element;
				return tipo.getImpressora();
			}
		});
		Combo comboImpressoraPedido = cvImpressoraPedido.getCombo();
		comboImpressoraPedido.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1));
		// The order printer-type combo starts disabled, so the user cannot change the order model
		// type here, even though its listener still reacts to selections set by the program.
		comboImpressoraPedido.setEnabled(false);
		formToolkit.paintBordersFor(comboImpressoraPedido);
		cvImpressoraPedido.setContentProvider(ArrayContentProvider.getInstance());
		// The list comes from `getTipoImpressao58mm()`, and this same list feeds the order,
		// service-order, quote and credit combos. Delivery and the kitchen receipt use
		// `getTipoImpressaoBobina()` instead.
		cvImpressoraPedido.setInput(TipoImpressoraEnum.getTipoImpressao58mm());
		Label lblMargemEsquerdaPedido = new Label(compositePedido, SWT.NONE);
		lblMargemEsquerdaPedido.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblMargemEsquerdaPedido.setText(margemEsquerda);
		formToolkit.adapt(lblMargemEsquerdaPedido, true, true);

		spnMargemPedido = new Spinner(compositePedido, SWT.BORDER);
		spnMargemPedido.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		// The margin starts disabled. Only the printer-type listener enables it once a non-A4 type
		// is selected.
		spnMargemPedido.setEnabled(false);
		formToolkit.adapt(spnMargemPedido);
		formToolkit.paintBordersFor(spnMargemPedido);
		spnMargemPedido.setToolTipText(mensagemMargemEsquerda);
		// The margin range 0 to 20 matches the tooltip text in `mensagemMargemEsquerda`. The
		// maximum is set before the minimum, which is fine with SWT's default 0 to 100 range,
		// since both values fit inside it.
		spnMargemPedido.setMaximum(20);
		spnMargemPedido.setMinimum(0);

		Label lblQuantidadeGerada = new Label(compositePedido, SWT.NONE);
		lblQuantidadeGerada.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblQuantidadeGerada, true, true);
		lblQuantidadeGerada.setText("Quantidade gerada");

		// Quantity has a floor of 1, so at least one copy is generated. Its initial value is also
		// 1 until the data binding sets the saved one.
		spinnerQuantidadeGeradaPedido = new Spinner(compositePedido, SWT.BORDER);
		spinnerQuantidadeGeradaPedido.setMinimum(1);
		spinnerQuantidadeGeradaPedido.setSelection(1);
		// Enabled from the saved automatic-print flag. The checkbox listener keeps it in step
		// afterwards.
		spinnerQuantidadeGeradaPedido.setEnabled(viewModel.getParametroImpressao().isImprimirAutomaticamentePedido());
		formToolkit.adapt(spinnerQuantidadeGeradaPedido);
		formToolkit.paintBordersFor(spinnerQuantidadeGeradaPedido);
		new Label(compositePedido, SWT.NONE);

		new Label(compositePedido, SWT.NONE);

		btnImpressoAutomaticaPedido = new Button(compositePedido, SWT.CHECK);
		// Spans 8 columns after the two filler cells before it, so the checkbox row ends with the
		// two fillers that follow.
		btnImpressoAutomaticaPedido.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 8, 1));
		btnImpressoAutomaticaPedido.setText("Impressão automática após salvo o pedido");
		// The printer buttons and the quantity spinner follow this checkbox. Unchecking it also
		// clears the chosen order printer, so a printer group is kept only while automatic
		// printing is on.
		btnImpressoAutomaticaPedido.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				btnSelecionarImpressoraPedido.setEnabled(btnImpressoAutomaticaPedido.getSelection());
				btnLimparImpressoraPedido.setEnabled(btnImpressoAutomaticaPedido.getSelection());
				spinnerQuantidadeGeradaPedido.setEnabled(btnImpressoAutomaticaPedido.getSelection());
				if (!btnImpressoAutomaticaPedido.getSelection()) {
					limparImpressoraPedido();
				}
			}
		});
		formToolkit.adapt(btnImpressoAutomaticaPedido, true, true);
		new Label(compositePedido, SWT.NONE);
		new Label(compositePedido, SWT.NONE);

		Label lblImpressoraPedido = new Label(compositePedido, SWT.NONE);
		lblImpressoraPedido.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		formToolkit.adapt(lblImpressoraPedido, true, true);
		lblImpressoraPedido.setText(impressora);

		txtImpressoraPedido = new Text(compositePedido, SWT.BORDER);
		// Spans 6 of the 10 columns. Label (2), text (6) and the two buttons (1 each) fill one
		// row.
		GridData gd_txtImpressoraPedido = new GridData(SWT.FILL, SWT.CENTER, false, false, 6, 1);
		gd_txtImpressoraPedido.widthHint = 495;
		txtImpressoraPedido.setLayoutData(gd_txtImpressoraPedido);
		txtImpressoraPedido.setEnabled(false);
		formToolkit.adapt(txtImpressoraPedido, true, true);

		btnSelecionarImpressoraPedido = new Button(compositePedido, SWT.NONE);
		btnSelecionarImpressoraPedido.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A null result from the dialog is taken as cancel, so the printer group already
				// set is kept. After a group is chosen, `initDataBinding()` is called again so the
				// read-only printer text shows the new group.
				GrupoImpressao grupoImpressao = DialogHelper.openGrupoImpressaoSelecionDialog();
				if (grupoImpressao == null) {
					return;
				}
				viewModel.getParametroImpressao().setGrupoImpressaoPedido(grupoImpressao);
				spinnerQuantidadeGeradaPedido.setEnabled(btnImpressoAutomaticaPedido.getSelection());
				initDataBinding();
			}
		});
		btnSelecionarImpressoraPedido.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		btnSelecionarImpressoraPedido.setEnabled(viewModel.getParametroImpressao().isImprimirAutomaticamentePedido());
		formToolkit.adapt(btnSelecionarImpressoraPedido, true, true);

		btnLimparImpressoraPedido = new Button(compositePedido, SWT.NONE);
		btnLimparImpressoraPedido.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The code goes on only when `openQuestionYesNo` returns 2. Any other return
				// value, including closing the dialog, leaves the printer group as it is.
				if (MessageHelper.openQuestionYesNo(perguntaRemoverImpressora) != 2) {
					return;
				}
				limparImpressoraPedido();
			}
		});
		btnLimparImpressoraPedido.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		// The clear button uses the same enable rule as the search button. Both start from the
		// saved automatic order flag.
		btnLimparImpressoraPedido.setEnabled(viewModel.getParametroImpressao().isImprimirAutomaticamentePedido());
		formToolkit.adapt(btnLimparImpressoraPedido, true, true);

		btnImpressaoCanhotoPedido = new Button(compositePedido, SWT.CHECK);
		btnImpressaoCanhotoPedido.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1));
		btnImpressaoCanhotoPedido.setText("Imprimir canhoto no pedido");
		formToolkit.adapt(btnImpressaoCanhotoPedido, true, true);
		new Label(compositePedido, SWT.NONE);
		new Label(compositePedido, SWT.NONE);
		new Label(compositePedido, SWT.NONE);
		new Label(compositePedido, SWT.NONE);
		new Label(compositePedido, SWT.NONE);
		new Label(compositePedido, SWT.NONE);

		btnImpressoEconomico = new Button(compositePedido, SWT.CHECK);
		btnImpressoEconomico.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 8, 1));
		btnImpressoEconomico.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ativarDesativarComboPedido();
			}
		});
		formToolkit.adapt(btnImpressoEconomico, true, true);
		btnImpressoEconomico.setText("Modelo de impressão econômico (Folha A4)");
		new Label(compositePedido, SWT.NONE);
		new Label(compositePedido, SWT.NONE);

		btnEtiquetaPedido = new Button(compositePedido, SWT.CHECK);
		// Spans all 10 columns, so this checkbox takes a full row by itself.
		btnEtiquetaPedido.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 10, 1));
		formToolkit.adapt(btnEtiquetaPedido, true, true);
		btnEtiquetaPedido.setText("Solicitar impressão de etiqueta de endereçamento ao salvar o pedido");

		btnEtiquetaPedido10X6_5 = new Button(compositePedido, SWT.CHECK);
		btnEtiquetaPedido10X6_5.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 9, 1));
		formToolkit.adapt(btnEtiquetaPedido10X6_5, true, true);
		btnEtiquetaPedido10X6_5.setText("Imprimir etiqueta de produtos 10 X 6,5 após salvar o pedido");
		// The product-label printer buttons follow this checkbox. Unchecking it clears that
		// printer group, and the order printer is left untouched.
		btnEtiquetaPedido10X6_5.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				btnSelecionarImpressoraPedidoEtiquetaProduto.setEnabled(btnEtiquetaPedido10X6_5.getSelection());
				btnLimparImpressoraPedidoEtiquetaProduto.setEnabled(btnEtiquetaPedido10X6_5.getSelection());
				if (!btnEtiquetaPedido10X6_5.getSelection()) {
					limparImpressoraPedidoEtiquetaProduto();
				}
			}
		});
		new Label(compositePedido, SWT.NONE);

		Label lblImpressoraPedidoEtiquetaProduto = new Label(compositePedido, SWT.NONE);
		formToolkit.adapt(lblImpressoraPedidoEtiquetaProduto, true, true);
		lblImpressoraPedidoEtiquetaProduto.setText(impressora);

		txtImpressoraPedidoEtiquetaProduto = new Text(compositePedido, SWT.BORDER);
		// Spans 7 columns. Label (1), text (7) and the two buttons fill the 10-column row.
		GridData gd_txtImpressoraPedidoEtiquetaProduto = new GridData(SWT.FILL, SWT.CENTER, false, false, 7, 1);
		gd_txtImpressoraPedidoEtiquetaProduto.widthHint = 461;
		txtImpressoraPedidoEtiquetaProduto.setLayoutData(gd_txtImpressoraPedidoEtiquetaProduto);
		txtImpressoraPedidoEtiquetaProduto.setEnabled(false);
		formToolkit.adapt(txtImpressoraPedidoEtiquetaProduto, true, true);

		btnSelecionarImpressoraPedidoEtiquetaProduto = new Button(compositePedido, SWT.NONE);
		btnSelecionarImpressoraPedidoEtiquetaProduto.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				GrupoImpressao grupoImpressao = DialogHelper.openGrupoImpressaoSelecionDialog();
				if (grupoImpressao == null) {
					return;
				}
				// Product labels use their own printer group, separate from the order printer. For
				// that reason this handler does not touch the quantity spinner.
				viewModel.getParametroImpressao().setGrupoImpressaoPedidoEtiqueta(grupoImpressao);
				initDataBinding();
			}
		});
		btnSelecionarImpressoraPedidoEtiquetaProduto.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		// Enabled from the saved 10 X 6,5 label flag, the same flag the checkbox listener
		// reproduces later.
		btnSelecionarImpressoraPedidoEtiquetaProduto
				.setEnabled(viewModel.getParametroImpressao().isImprimirEtiquetaPedido10X6_5());
		formToolkit.adapt(btnSelecionarImpressoraPedidoEtiquetaProduto, true, true);

		btnLimparImpressoraPedidoEtiquetaProduto = new Button(compositePedido, SWT.NONE);
		btnLimparImpressoraPedidoEtiquetaProduto.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (MessageHelper.openQuestionYesNo(perguntaRemoverImpressora) != 2) {
					return;
				}
				limparImpressoraPedidoEtiquetaProduto();
			}
		});
		btnLimparImpressoraPedidoEtiquetaProduto.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		btnLimparImpressoraPedidoEtiquetaProduto
				.setEnabled(viewModel.getParametroImpressao().isImprimirEtiquetaPedido10X6_5());
		formToolkit.adapt(btnLimparImpressoraPedidoEtiquetaProduto, true, true);

		// This line needs `cvTipoEtiquetaEnderecamento` to exist already, because only its combo's
		// layout is set here and the viewer is not created in this method. Its combo spans 5 of
		// the 10 columns in `compositePedido`.
		Combo comboTipoEtiquetaPedido = cvTipoEtiquetaEnderecamento.getCombo();
		GridData gdComboTipoEtiquetaEnderecamento = new GridData(SWT.LEFT, SWT.CENTER, true, false, 5, 1);
		gdComboTipoEtiquetaEnderecamento.widthHint = 495;
		comboTipoEtiquetaPedido.setLayoutData(gdComboTipoEtiquetaEnderecamento);
		formToolkit.paintBordersFor(comboTipoEtiquetaPedido);

		Label lblTamanhoDaEtiqueta = new Label(compositePedido, SWT.NONE);
		lblTamanhoDaEtiqueta.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		formToolkit.adapt(lblTamanhoDaEtiqueta, true, true);
		lblTamanhoDaEtiqueta.setText("Tamanho da etiqueta");

		cvTipoEtiquetaPedido = new ComboViewer(compositePedido, SWT.READ_ONLY);
		Combo combo = cvTipoEtiquetaPedido.getCombo();
		GridData gd_combo = new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1);
		gd_combo.widthHint = 202;
		combo.setLayoutData(gd_combo);
		cvTipoEtiquetaPedido.setContentProvider(ArrayContentProvider.getInstance());
		// The label size lists every `ModeloEtiquetaEnderecamentoEnum` value, and the label
		// provider shows each value's `getDescricao()`.
		cvTipoEtiquetaPedido.setInput(ModeloEtiquetaEnderecamentoEnum.values());
		cvTipoEtiquetaPedido.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				ModeloEtiquetaEnderecamentoEnum tipo = (ModeloEtiquetaEnderecamentoEnum) element;
				return tipo.getDescricao();
			}
		});
		
				// Three fillers complete the last row of the 10-column grid after the label (3
				// columns) and the combo (4 columns).
				new Label(compositePedido, SWT.NONE);
				new Label(compositePedido, SWT.NONE);
				new Label(compositePedido, SWT.NONE);
		
		Section sctnTermoDePedido = formToolkit.createSection(compositeImpressaoPedidos, Section.TITLE_BAR);
		sctnTermoDePedido.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnTermoDePedido);
		sctnTermoDePedido.setText("Termo de pedido");
		sctnTermoDePedido.setExpanded(true);

		Composite compositeTermoPedido = formToolkit.createComposite(sctnTermoDePedido, SWT.NONE);
		formToolkit.paintBordersFor(compositeTermoPedido);
		sctnTermoDePedido.setClient(compositeTermoPedido);
		compositeTermoPedido.setLayout(new GridLayout(1, false));

		Label lblSufixoTermoPedido = new Label(compositeTermoPedido, SWT.NONE);
		lblSufixoTermoPedido.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.ITALIC));
		formToolkit.adapt(lblSufixoTermoPedido, true, true);
		// This fixed prefix is shown in italics to mark it as text the user cannot edit. The
		// editable body below is printed after it.
		lblSufixoTermoPedido.setText("Eu, <cliente>");
		lblSufixoTermoPedido.setToolTipText(
				"Prefixo da mensagem. O termo sempre iniciará com esta mensagem, acompanhada da mensagem informada ao lado.");

		// MULTI, WRAP and V_SCROLL allow a long term text. The height hint of 161 keeps the box
		// several lines tall, and the width hint of 726 widens the section.
		txtTermoPedido = new Text(compositeTermoPedido, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		GridData gdtxtTermoPedido = new GridData(SWT.FILL, SWT.CENTER, false, false, 5, 1);
		gdtxtTermoPedido.widthHint = 726;
		gdtxtTermoPedido.heightHint = 161;
		txtTermoPedido.setLayoutData(gdtxtTermoPedido);
		txtTermoPedido.setToolTipText("mensagem padrão de termo do pedido. Aparecerá na impressão do pedido.");
		formToolkit.adapt(txtTermoPedido, true, true);

		Section sctnOrdemServico = formToolkit.createSection(compositeImpressaoPedidos, Section.TITLE_BAR);
		sctnOrdemServico.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnOrdemServico);
		sctnOrdemServico.setText("Ordem de serviço");

		Composite compositeOrdemServico = formToolkit.createComposite(sctnOrdemServico, SWT.NONE);
		formToolkit.paintBordersFor(compositeOrdemServico);
		sctnOrdemServico.setClient(compositeOrdemServico);
		compositeOrdemServico.setLayout(new GridLayout(8, false));

		Label lblModeloImpressoraOrdemServico = new Label(compositeOrdemServico, SWT.NONE);
		formToolkit.adapt(lblModeloImpressoraOrdemServico, true, true);
		lblModeloImpressoraOrdemServico.setText(modelo);

		cvImpressoraOrdemServico = new ComboViewer(compositeOrdemServico, SWT.READ_ONLY);
		// Same A4 rule for the margin as the order section. Choosing a non-A4 type also resets the
		// service-order model combo to its first entry. The model combo is disabled only for 80mm,
		// so 58mm keeps the model choice open while A4 turns off the margin.
		cvImpressoraOrdemServico.addSelectionChangedListener(new ISelectionChangedListener() {

			public void selectionChanged(SelectionChangedEvent event) {
				TipoImpressoraEnum impressoraSelecionada = (TipoImpressoraEnum) SelectionHelper
						.getObject(cvImpressoraOrdemServico.getSelection());
				if (impressoraSelecionada.equals(TipoImpressoraEnum.IMPRESSAO_A4)) {
					spnMargemOrdemServico.setEnabled(false);
				} else {
					spnMargemOrdemServico.setEnabled(true);
					// Index 0 is the first element of `ModeloOrdemServicoEnum.values()`, the input
					// set below. Reordering that enum changes which model is forced here.
					cvModeloOrdemServico.getCombo().select(0);
				}
				cvModeloOrdemServico.getCombo().setEnabled(!impressoraSelecionada.equals(TipoImpressoraEnum.IMPRESSAO_80MM));
			}
		});

		Combo comboImpressoraOrdemServico = cvImpressoraOrdemServico.getCombo();
		cvImpressoraOrdemServico.setLabelProvider(new LabelProvider() {
			public String getText(Object element) {
				TipoImpressoraEnum tipo = (TipoImpressoraEnum) element;
				return tipo.getImpressora();
			}
		});
		formToolkit.paintBordersFor(comboImpressoraOrdemServico);
		cvImpressoraOrdemServico.setContentProvider(ArrayContentProvider.getInstance());
		cvImpressoraOrdemServico.setInput(TipoImpressoraEnum.getTipoImpressao58mm());
		Label lblMargemEsquerdaOrdemServico = new Label(compositeOrdemServico, SWT.NONE);
		lblMargemEsquerdaOrdemServico.setText(margemEsquerda);
		formToolkit.adapt(lblMargemEsquerdaOrdemServico, true, true);

		spnMargemOrdemServico = new Spinner(compositeOrdemServico, SWT.BORDER);
		formToolkit.adapt(spnMargemOrdemServico);
		formToolkit.paintBordersFor(spnMargemOrdemServico);
		spnMargemOrdemServico.setToolTipText(mensagemMargemEsquerda);
		spnMargemOrdemServico.setMaximum(20);
		spnMargemOrdemServico.setMinimum(0);

		Label lblQuantidadeGeradaOrdemServico = new Label(compositeOrdemServico, SWT.NONE);
		formToolkit.adapt(lblQuantidadeGeradaOrdemServico, true, true);
		lblQuantidadeGeradaOrdemServico.setText("Quantidade gerada");

		spinnerQuantidadeGeradaOrdemServico = new Spinner(compositeOrdemServico, SWT.BORDER);
		spinnerQuantidadeGeradaOrdemServico.setMinimum(1);
		spinnerQuantidadeGeradaOrdemServico.setSelection(1);
		spinnerQuantidadeGeradaOrdemServico.setEnabled(viewModel.getParametroImpressao().isImprimirAutomaticamenteOrdemServico());
		formToolkit.adapt(spinnerQuantidadeGeradaOrdemServico);
		formToolkit.paintBordersFor(spinnerQuantidadeGeradaOrdemServico);
		new Label(compositeOrdemServico, SWT.NONE);

		new Label(compositeOrdemServico, SWT.NONE);

		Label lblModeloOrdemServico = new Label(compositeOrdemServico, SWT.NONE);
		formToolkit.adapt(lblModeloOrdemServico, true, true);
		lblModeloOrdemServico.setText("Tipo");

		cvModeloOrdemServico = new ComboViewer(compositeOrdemServico, SWT.READ_ONLY);
		cvModeloOrdemServico.setLabelProvider(new LabelProvider() {
			public String getText(Object element) {
				ModeloOrdemServicoEnum tipo = (ModeloOrdemServicoEnum) element;
				return tipo.getDescricao();
			}
		});
		cvModeloOrdemServico.setContentProvider(ArrayContentProvider.getInstance());
		cvModeloOrdemServico.setInput(ModeloOrdemServicoEnum.values());
		Combo comboModeloOrdemServico = cvModeloOrdemServico.getCombo();
		formToolkit.paintBordersFor(comboModeloOrdemServico);
		new Label(compositeOrdemServico, SWT.NONE);

		new Label(compositeOrdemServico, SWT.NONE);
		new Label(compositeOrdemServico, SWT.NONE);
		new Label(compositeOrdemServico, SWT.NONE);
		new Label(compositeOrdemServico, SWT.NONE);
		new Label(compositeOrdemServico, SWT.NONE);

		btnSolicitarOTipoDeRelatorioOrdemServico = new Button(compositeOrdemServico, SWT.CHECK);
		btnSolicitarOTipoDeRelatorioOrdemServico.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		formToolkit.adapt(btnSolicitarOTipoDeRelatorioOrdemServico, true, true);
		btnSolicitarOTipoDeRelatorioOrdemServico.setText("Solicitar o tipo de relatório ao salvar");
		new Label(compositeOrdemServico, SWT.NONE);

		btnImpressaoOrdemServicoEconomico = new Button(compositeOrdemServico, SWT.CHECK);
		btnImpressaoOrdemServicoEconomico.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1));
		formToolkit.adapt(btnImpressaoOrdemServicoEconomico, true, true);
		btnImpressaoOrdemServicoEconomico.setText("Modelo de impressão econômico (Folha A4)");

		btnImpressaoAutomaticaChecklist = new Button(compositeOrdemServico, SWT.CHECK);
		btnImpressaoAutomaticaChecklist.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1));
		formToolkit.adapt(btnImpressaoAutomaticaChecklist, true, true);
		btnImpressaoAutomaticaChecklist.setText("Impressão automática do checklist da Ordem de Serviço");
		// The checklist and the automatic service-order print share one printer group. Unchecking
		// the checklist enables or disables the printer buttons from the checklist alone, and it
		// clears the shared service-order printer even if automatic printing is still checked.
		btnImpressaoAutomaticaChecklist.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				btnSelecionarImpressoraOrdemServico.setEnabled(btnImpressaoAutomaticaChecklist.getSelection());
				btnLimparImpressoraOrdemServico.setEnabled(btnImpressaoAutomaticaChecklist.getSelection());
				// Viewing the service-order receipt and checklist auto-print are kept apart.
				// Checking the checklist disables the view option.
				btnVisualizarComprovanteOS.setEnabled(!btnImpressaoAutomaticaChecklist.getSelection());

				if (!btnImpressaoAutomaticaChecklist.getSelection()) {
					limparImpressoraOrdemServico();
				}
			}
		});
		formToolkit.adapt(btnImpressaoAutomaticaChecklist, true, true);

		btnImpressoAutomaticaOrdemServico = new Button(compositeOrdemServico, SWT.CHECK);
		btnImpressoAutomaticaOrdemServico.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1));
		btnImpressoAutomaticaOrdemServico.setText("Impressão automática após salvo a ordem de serviço");
		btnImpressoAutomaticaOrdemServico.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The printer buttons stay enabled while either automatic service-order printing
				// or the checklist is checked, the same OR used for the initial state further
				// down. The quantity spinner follows only automatic printing, because the
				// checklist has no quantity.
				btnSelecionarImpressoraOrdemServico.setEnabled(btnImpressoAutomaticaOrdemServico.getSelection()
						|| btnImpressaoAutomaticaChecklist.getSelection());
				btnLimparImpressoraOrdemServico.setEnabled(btnImpressoAutomaticaOrdemServico.getSelection()
						|| btnImpressaoAutomaticaChecklist.getSelection());
				// Automatic printing and "view receipt after save" exclude each other. Checking
				// one disables the other, as the view checkbox's own listener does in the other
				// direction.
				btnVisualizarComprovanteOS.setEnabled(!btnImpressoAutomaticaOrdemServico.getSelection());
				spinnerQuantidadeGeradaOrdemServico.setEnabled(btnImpressoAutomaticaOrdemServico.getSelection());

				if (!btnImpressoAutomaticaOrdemServico.getSelection()) {
					// Unchecking automatic printing clears the shared service-order printer group,
					// even when the checklist is still checked.
					limparImpressoraOrdemServico();

				}
			}
		});
		formToolkit.adapt(btnImpressoAutomaticaOrdemServico, true, true);

		btnVisualizarComprovanteOS = new Button(compositeOrdemServico, SWT.CHECK);
		btnVisualizarComprovanteOS.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1));
		btnVisualizarComprovanteOS.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Mirror of the rule above: while the receipt is set to be viewed after saving,
				// automatic service-order printing cannot be toggled.
				btnImpressoAutomaticaOrdemServico.setEnabled(!btnVisualizarComprovanteOS.getSelection());
			}
		});
		formToolkit.adapt(btnVisualizarComprovanteOS, true, true);
		btnVisualizarComprovanteOS.setText("Visualizar comprovante da Ordem de Serviço após salvar");
		new Label(compositeOrdemServico, SWT.NONE);
		new Label(compositeOrdemServico, SWT.NONE);
		new Label(compositeOrdemServico, SWT.NONE);
		new Label(compositeOrdemServico, SWT.NONE);

		Label lblImpressoraOrdemServico = new Label(compositeOrdemServico, SWT.NONE);
		formToolkit.adapt(lblImpressoraOrdemServico, true, true);
		lblImpressoraOrdemServico.setText(impressora);

		txtImpressoraOrdemServico = new Text(compositeOrdemServico, SWT.BORDER);
		txtImpressoraOrdemServico.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 5, 1));
		txtImpressoraOrdemServico.setEnabled(false);
		formToolkit.adapt(txtImpressoraOrdemServico, true, true);

		btnSelecionarImpressoraOrdemServico = new Button(compositeOrdemServico, SWT.NONE);
		btnSelecionarImpressoraOrdemServico.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				GrupoImpressao grupoImpressao = DialogHelper.openGrupoImpressaoSelecionDialog();
				if (grupoImpressao == null) {
					return;
				}
				viewModel.getParametroImpressao().setGrupoImpressaoOrdemServico(grupoImpressao);
				spinnerQuantidadeGeradaOrdemServico.setEnabled(btnImpressoAutomaticaOrdemServico.getSelection());
				initDataBinding();
			}
		});
		btnSelecionarImpressoraOrdemServico.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		// Initial state uses the same OR as the checkbox listeners. The saved parameters enable
		// the printer buttons when either the automatic service-order flag or the checklist flag
		// is set.
		btnSelecionarImpressoraOrdemServico.setEnabled(
				viewModel.getParametroImpressao().isImprimirAutomaticamenteOrdemServico()
						|| viewModel.getParametroImpressao().isImprimirAutomaticamenteChecklistOrdemServico());
		formToolkit.adapt(btnSelecionarImpressoraOrdemServico, true, true);

		btnLimparImpressoraOrdemServico = new Button(compositeOrdemServico, SWT.NONE);
		btnLimparImpressoraOrdemServico.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (MessageHelper.openQuestionYesNo(perguntaRemoverImpressora) != 2) {
					return;
				}
				limparImpressoraOrdemServico();
			}
		});
		btnLimparImpressoraOrdemServico.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		btnLimparImpressoraOrdemServico.setEnabled(viewModel.getParametroImpressao().isImprimirAutomaticamenteOrdemServico()
				|| viewModel.getParametroImpressao().isImprimirAutomaticamenteChecklistOrdemServico());
		formToolkit.adapt(btnLimparImpressoraOrdemServico, true, true);

		btnImprimirCodigodeBarras = new Button(compositeOrdemServico, SWT.CHECK);
		btnImprimirCodigodeBarras.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		formToolkit.adapt(btnImprimirCodigodeBarras, true, true);
		btnImprimirCodigodeBarras.setText("Imprimir código de barras");
		new Label(compositeOrdemServico, SWT.NONE);
		new Label(compositeOrdemServico, SWT.NONE);
		new Label(compositeOrdemServico, SWT.NONE);
		new Label(compositeOrdemServico, SWT.NONE);
		new Label(compositeOrdemServico, SWT.NONE);
		new Label(compositeOrdemServico, SWT.NONE);

		btnImprimirEtiquetaOrdemServico2_2X3_2 = new Button(compositeOrdemServico, SWT.CHECK);
		btnImprimirEtiquetaOrdemServico2_2X3_2.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1));
		formToolkit.adapt(btnImprimirEtiquetaOrdemServico2_2X3_2, true, true);
		btnImprimirEtiquetaOrdemServico2_2X3_2.setText("Imprimir etiqueta 2,2 X 3,2 após salvar a ordem serviço");
		new Label(compositeOrdemServico, SWT.NONE);
		new Label(compositeOrdemServico, SWT.NONE);
		new Label(compositeOrdemServico, SWT.NONE);
		new Label(compositeOrdemServico, SWT.NONE);

		btnImprimirEtiquetaOrdemServico3_8X2_1 = new Button(compositeOrdemServico, SWT.CHECK);
		btnImprimirEtiquetaOrdemServico3_8X2_1.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1));
		formToolkit.adapt(btnImprimirEtiquetaOrdemServico3_8X2_1, true, true);
		btnImprimirEtiquetaOrdemServico3_8X2_1.setText("Imprimir etiqueta 3,8 X 2,1 após salvar a ordem serviço");
		new Label(compositeOrdemServico, SWT.NONE);
		new Label(compositeOrdemServico, SWT.NONE);
		new Label(compositeOrdemServico, SWT.NONE);
		new Label(compositeOrdemServico, SWT.NONE);

		Section sctnOrcamento = formToolkit.createSection(compositeImpressaoPedidos, Section.TITLE_BAR);
		sctnOrcamento.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnOrcamento);
		sctnOrcamento.setText("Orçamento");

		Composite compositeOrcamento = formToolkit.createComposite(sctnOrcamento, SWT.NONE);
		formToolkit.paintBordersFor(compositeOrcamento);
		sctnOrcamento.setClient(compositeOrcamento);
		compositeOrcamento.setLayout(new GridLayout(8, false));
		
		Label lblTtulo = new Label(compositeOrcamento, SWT.NONE);
		lblTtulo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTtulo, true, true);
		lblTtulo.setText("Título");
		
		txtTitulo_orcamento = new Text(compositeOrcamento, SWT.BORDER);
		txtTitulo_orcamento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtTitulo_orcamento, true, true);
		new Label(compositeOrcamento, SWT.NONE);
		new Label(compositeOrcamento, SWT.NONE);
		new Label(compositeOrcamento, SWT.NONE);
		new Label(compositeOrcamento, SWT.NONE);
		new Label(compositeOrcamento, SWT.NONE);
		new Label(compositeOrcamento, SWT.NONE);

		Label lblModeloImpressoraOrcamento = new Label(compositeOrcamento, SWT.NONE);
		lblModeloImpressoraOrcamento.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblModeloImpressoraOrcamento, true, true);
		lblModeloImpressoraOrcamento.setText(modelo);

		cvImpressoraOrcamento = new ComboViewer(compositeOrcamento, SWT.READ_ONLY);
		cvImpressoraOrcamento.addSelectionChangedListener(new ISelectionChangedListener() {

			public void selectionChanged(SelectionChangedEvent event) {
				TipoImpressoraEnum impressoraSelecionada = (TipoImpressoraEnum) SelectionHelper
						.getObject(cvImpressoraOrcamento.getSelection());
				// The rule here is the reverse of the other sections and is written as a positive
				// test. Only 80mm and 58mm enable the margin and reset the quote model to index 0.
				// Every other type, A4 included, disables the margin.
				if (impressoraSelecionada.equals(TipoImpressoraEnum.IMPRESSAO_80MM)
						|| impressoraSelecionada.equals(TipoImpressoraEnum.IMPRESSAO_58MM)) {
					spnMargemOrcamento.setEnabled(true);
					// Index 0 refers to the first element of `getTipoOrcamentoSemBobina()`.
					cvModeloOrcamento.getCombo().select(0);
				} else {
					spnMargemOrcamento.setEnabled(false);
				}
				// The model combo is enabled only when the printer is neither 80mm nor 58mm. This
				// keeps the quote model selectable only with the types that disable the margin.
				cvModeloOrcamento.getCombo().setEnabled(!impressoraSelecionada.equals(TipoImpressoraEnum.IMPRESSAO_80MM)
						&& !impressoraSelecionada.equals(TipoImpressoraEnum.IMPRESSAO_58MM));
			}
		});

		Combo comboImpressoraOrcamento = cvImpressoraOrcamento.getCombo();
		cvImpressoraOrcamento.setLabelProvider(new LabelProvider() {
			public String getText(Object element) {
				TipoImpressoraEnum tipo = (TipoImpressoraEnum) element;
				return tipo.getImpressora();
			}
		});
		GridData gdComboImpressoraOrcamento = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdComboImpressoraOrcamento.widthHint = 100;
		comboImpressoraOrcamento.setLayoutData(gdComboImpressoraOrcamento);
		formToolkit.paintBordersFor(comboImpressoraOrcamento);
		cvImpressoraOrcamento.setContentProvider(ArrayContentProvider.getInstance());
		cvImpressoraOrcamento.setInput(TipoImpressoraEnum.getTipoImpressao58mm());

		Label lblMargemEsquerdaOrcamento = new Label(compositeOrcamento, SWT.NONE);
		lblMargemEsquerdaOrcamento.setText(margemEsquerda);
		formToolkit.adapt(lblMargemEsquerdaOrcamento, true, true);

		spnMargemOrcamento = new Spinner(compositeOrcamento, SWT.BORDER);
		formToolkit.adapt(spnMargemOrcamento);
		formToolkit.paintBordersFor(spnMargemOrcamento);
		spnMargemOrcamento.setToolTipText(mensagemMargemEsquerda);
		spnMargemOrcamento.setMaximum(20);
		spnMargemOrcamento.setMinimum(0);

		Label lblQuantidadeGeradaOrcamento = new Label(compositeOrcamento, SWT.NONE);
		formToolkit.adapt(lblQuantidadeGeradaOrcamento, true, true);
		lblQuantidadeGeradaOrcamento.setText("Quantidade gerada");

		spinnerQuantidadeGeradaOrcamento = new Spinner(compositeOrcamento, SWT.BORDER);
		spinnerQuantidadeGeradaOrcamento.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		spinnerQuantidadeGeradaOrcamento.setMinimum(1);
		spinnerQuantidadeGeradaOrcamento.setSelection(1);
		// Only automatic quote printing uses this quantity, so the spinner starts enabled or
		// disabled from that saved flag.
		spinnerQuantidadeGeradaOrcamento.setEnabled(viewModel.getParametroImpressao().isImprimirAutomaticamenteOrcamento());
		formToolkit.adapt(spinnerQuantidadeGeradaOrcamento);
		formToolkit.paintBordersFor(spinnerQuantidadeGeradaOrcamento);

		Label lblModeloOrcamento = new Label(compositeOrcamento, SWT.NONE);
		lblModeloOrcamento.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblModeloOrcamento, true, true);
		lblModeloOrcamento.setText("Tipo");

		cvModeloOrcamento = new ComboViewer(compositeOrcamento, SWT.READ_ONLY);
		cvModeloOrcamento.setLabelProvider(new LabelProvider() {
			public String getText(Object element) {
				ModeloOrcamentoEnum tipo = (ModeloOrcamentoEnum) element;
				return tipo.getDescricao();
			}
		});
		cvModeloOrcamento.setContentProvider(ArrayContentProvider.getInstance());
		// The quote model list comes from `getTipoOrcamentoSemBobina()`, not `values()`. The combo
		// therefore offers only the subset that enum method returns. Index 0 chosen by the printer
		// listener is the first element of that subset.
		cvModeloOrcamento.setInput(ModeloOrcamentoEnum.getTipoOrcamentoSemBobina());
		Combo comboModeloOrcamento = cvModeloOrcamento.getCombo();
		GridData gdComboModeloOrcamento = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdComboModeloOrcamento.widthHint = 100;
		comboModeloOrcamento.setLayoutData(gdComboModeloOrcamento);
		formToolkit.paintBordersFor(comboModeloOrcamento);
		new Label(compositeOrcamento, SWT.NONE);
		new Label(compositeOrcamento, SWT.NONE);
		new Label(compositeOrcamento, SWT.NONE);
		new Label(compositeOrcamento, SWT.NONE);
		new Label(compositeOrcamento, SWT.NONE);
		new Label(compositeOrcamento, SWT.NONE);

		btnSolicitarOTipoDeRelatorioOrcamento = new Button(compositeOrcamento, SWT.CHECK);
		btnSolicitarOTipoDeRelatorioOrcamento.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 8, 1));
		formToolkit.adapt(btnSolicitarOTipoDeRelatorioOrcamento, true, true);
		btnSolicitarOTipoDeRelatorioOrcamento.setText("Solicitar o tipo de relatório ao salvar");

		btnImpressoAutomaticaOrcamento = new Button(compositeOrcamento, SWT.CHECK);
		btnImpressoAutomaticaOrcamento.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 8, 1));
		btnImpressoAutomaticaOrcamento.setText("Impressão automática após salvo o orçamento");
		btnImpressoAutomaticaOrcamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The quote printer buttons and quantity follow this checkbox. Unchecking it
				// clears the quote printer group.
				btnSelecionarImpressoraOrcamento.setEnabled(btnImpressoAutomaticaOrcamento.getSelection());
				btnLimparImpressoraOrcamento.setEnabled(btnImpressoAutomaticaOrcamento.getSelection());
				spinnerQuantidadeGeradaOrcamento.setEnabled(btnImpressoAutomaticaOrcamento.getSelection());

				if (!btnImpressoAutomaticaOrcamento.getSelection()) {
					limparImpressoraOrcamento();
				}
			}
		});
		formToolkit.adapt(btnImpressoAutomaticaOrcamento, true, true);

		Label lblImpressoraOrcamento = new Label(compositeOrcamento, SWT.NONE);
		lblImpressoraOrcamento.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblImpressoraOrcamento, true, true);
		lblImpressoraOrcamento.setText(impressora);

		txtImpressoraOrcamento = new Text(compositeOrcamento, SWT.BORDER);
		txtImpressoraOrcamento.setEnabled(false);
		txtImpressoraOrcamento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 1));
		formToolkit.adapt(txtImpressoraOrcamento, true, true);

		btnSelecionarImpressoraOrcamento = new Button(compositeOrcamento, SWT.NONE);
		btnSelecionarImpressoraOrcamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				GrupoImpressao grupoImpressao = DialogHelper.openGrupoImpressaoSelecionDialog();
				if (grupoImpressao == null) {
					return;
				}
				viewModel.getParametroImpressao().setGrupoImpressaoOrcamento(grupoImpressao);
				spinnerQuantidadeGeradaOrcamento.setEnabled(btnImpressoAutomaticaOrcamento.getSelection());
				initDataBinding();
			}
		});
		btnSelecionarImpressoraOrcamento.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		btnSelecionarImpressoraOrcamento.setEnabled(viewModel.getParametroImpressao().isImprimirAutomaticamenteOrcamento());
		formToolkit.adapt(btnSelecionarImpressoraOrcamento, true, true);

		btnLimparImpressoraOrcamento = new Button(compositeOrcamento, SWT.NONE);
		btnLimparImpressoraOrcamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (MessageHelper.openQuestionYesNo(perguntaRemoverImpressora) != 2) {
					return;
				}
				limparImpressoraOrcamento();
			}
		});
		btnLimparImpressoraOrcamento.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		btnLimparImpressoraOrcamento.setEnabled(viewModel.getParametroImpressao().isImprimirAutomaticamenteOrcamento());
		formToolkit.adapt(btnLimparImpressoraOrcamento, true, true);

		Section sctnCreditoCliente = formToolkit.createSection(compositeImpressaoPedidos, Section.TITLE_BAR);
		sctnCreditoCliente.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnCreditoCliente);
		sctnCreditoCliente.setText("Crédito de cliente");

		Composite compositeCreditoCliente = formToolkit.createComposite(sctnCreditoCliente, SWT.NONE);
		formToolkit.paintBordersFor(compositeCreditoCliente);
		sctnCreditoCliente.setClient(compositeCreditoCliente);
		compositeCreditoCliente.setLayout(new GridLayout(8, false));

		Label lblModeloImpressoraCreditoCliente = new Label(compositeCreditoCliente, SWT.NONE);
		lblModeloImpressoraCreditoCliente.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblModeloImpressoraCreditoCliente, true, true);
		lblModeloImpressoraCreditoCliente.setText(modelo);

		cvImpressoraCreditoCliente = new ComboViewer(compositeCreditoCliente, SWT.READ_ONLY);
		cvImpressoraCreditoCliente.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				TipoImpressoraEnum impressoraSelecionada = (TipoImpressoraEnum) SelectionHelper
						.getObject(cvImpressoraCreditoCliente.getSelection());
				if (impressoraSelecionada.equals(TipoImpressoraEnum.IMPRESSAO_A4)) {
					spnMargemCreditoCliente.setEnabled(false);
				} else {
					spnMargemCreditoCliente.setEnabled(true);
				}
			}
		});

		Combo comboImpressoraCreditoCliente = cvImpressoraCreditoCliente.getCombo();
		cvImpressoraCreditoCliente.setLabelProvider(new LabelProvider() {
			public String getText(Object element) {
				TipoImpressoraEnum tipo = (TipoImpressoraEnum) element;
				return tipo.getImpressora();
			}
		});
		GridData gdComboImpressoraCreditoCliente = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdComboImpressoraCreditoCliente.widthHint = 100;
		comboImpressoraCreditoCliente.setLayoutData(gdComboImpressoraCreditoCliente);
		formToolkit.paintBordersFor(comboImpressoraCreditoCliente);
		cvImpressoraCreditoCliente.setContentProvider(ArrayContentProvider.getInstance());
		cvImpressoraCreditoCliente.setInput(TipoImpressoraEnum.getTipoImpressao58mm());

		Label lblMargemEsquerdaCreditoCliente = new Label(compositeCreditoCliente, SWT.NONE);
		lblMargemEsquerdaCreditoCliente.setText(margemEsquerda);
		formToolkit.adapt(lblMargemEsquerdaCreditoCliente, true, true);

		spnMargemCreditoCliente = new Spinner(compositeCreditoCliente, SWT.BORDER);
		formToolkit.adapt(spnMargemCreditoCliente);
		formToolkit.paintBordersFor(spnMargemCreditoCliente);
		spnMargemCreditoCliente.setToolTipText(mensagemMargemEsquerda);
		spnMargemCreditoCliente.setMaximum(20);
		spnMargemCreditoCliente.setMinimum(0);

		Label lblQuantidadeGeradaCreditoCliente = new Label(compositeCreditoCliente, SWT.NONE);
		formToolkit.adapt(lblQuantidadeGeradaCreditoCliente, true, true);
		lblQuantidadeGeradaCreditoCliente.setText("Quantidade gerada");

		spinnerQuantidadeGeradaCreditoCliente = new Spinner(compositeCreditoCliente, SWT.BORDER);
		spinnerQuantidadeGeradaCreditoCliente.setMinimum(1);
		spinnerQuantidadeGeradaCreditoCliente.setSelection(1);
		// Only automatic credit printing uses this quantity, so the spinner starts enabled or
		// disabled from that saved flag.
		spinnerQuantidadeGeradaCreditoCliente
				.setEnabled(viewModel.getParametroImpressao().isImprimirAutomaticamenteCreditoCliente());
		spinnerQuantidadeGeradaCreditoCliente.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		formToolkit.adapt(spinnerQuantidadeGeradaCreditoCliente);
		formToolkit.paintBordersFor(spinnerQuantidadeGeradaCreditoCliente);

		btnImpressoAutomaticaCreditoCliente = new Button(compositeCreditoCliente, SWT.CHECK);
		btnImpressoAutomaticaCreditoCliente.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 8, 1));
		btnImpressoAutomaticaCreditoCliente.setText("Impressão automática após salvo o crédito de cliente");
		btnImpressoAutomaticaCreditoCliente.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Same rule as the other sections. The printer buttons and the quantity follow
				// this checkbox, and unchecking it clears the credit printer group.
				btnSelecionarImpressoraCreditoCliente.setEnabled(btnImpressoAutomaticaCreditoCliente.getSelection());
				btnLimparImpressoraCreditoCliente.setEnabled(btnImpressoAutomaticaCreditoCliente.getSelection());
				spinnerQuantidadeGeradaCreditoCliente.setEnabled(btnImpressoAutomaticaCreditoCliente.getSelection());

				if (!btnImpressoAutomaticaCreditoCliente.getSelection()) {
					limparImpressoraCreditoCliente();
				}
			}
		});
		formToolkit.adapt(btnImpressoAutomaticaCreditoCliente, true, true);

		Label lblImpressoraCreditoCliente = new Label(compositeCreditoCliente, SWT.NONE);
		lblImpressoraCreditoCliente.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblImpressoraCreditoCliente, true, true);
		lblImpressoraCreditoCliente.setText(impressora);

		txtImpressoraCreditoCliente = new Text(compositeCreditoCliente, SWT.BORDER);
		txtImpressoraCreditoCliente.setEnabled(false);
		txtImpressoraCreditoCliente.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 1));
		formToolkit.adapt(txtImpressoraCreditoCliente, true, true);

		btnSelecionarImpressoraCreditoCliente = new Button(compositeCreditoCliente, SWT.NONE);
		btnSelecionarImpressoraCreditoCliente.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				GrupoImpressao grupoImpressao = DialogHelper.openGrupoImpressaoSelecionDialog();
				if (grupoImpressao == null) {
					return;
				}
				viewModel.getParametroImpressao().setGrupoImpressaoCreditoCliente(grupoImpressao);
				spinnerQuantidadeGeradaCreditoCliente.setEnabled(btnImpressoAutomaticaCreditoCliente.getSelection());
				initDataBinding();
			}
		});
		btnSelecionarImpressoraCreditoCliente.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		btnSelecionarImpressoraCreditoCliente
				.setEnabled(viewModel.getParametroImpressao().isImprimirAutomaticamenteCreditoCliente());
		formToolkit.adapt(btnSelecionarImpressoraCreditoCliente, true, true);

		btnLimparImpressoraCreditoCliente = new Button(compositeCreditoCliente, SWT.NONE);
		btnLimparImpressoraCreditoCliente.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (MessageHelper.openQuestionYesNo(perguntaRemoverImpressora) != 2) {
					return;
				}
				limparImpressoraCreditoCliente();
			}
		});
		btnLimparImpressoraCreditoCliente.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		btnLimparImpressoraCreditoCliente.setEnabled(viewModel.getParametroImpressao().isImprimirAutomaticamenteCreditoCliente());
		formToolkit.adapt(btnLimparImpressoraCreditoCliente, true, true);

		Section sctnParametrosDelivery = formToolkit.createSection(compositeImpressaoPedidos, Section.TITLE_BAR);
		sctnParametrosDelivery.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnParametrosDelivery);
		sctnParametrosDelivery.setText("Delivery");

		Composite compositeParametrosDelivery = new Composite(sctnParametrosDelivery, SWT.NONE);
		formToolkit.adapt(compositeParametrosDelivery);
		formToolkit.paintBordersFor(compositeParametrosDelivery);
		sctnParametrosDelivery.setClient(compositeParametrosDelivery);
		compositeParametrosDelivery.setLayout(new GridLayout(8, false));

		Label lblTipoImpressao = new Label(compositeParametrosDelivery, SWT.NONE);
		lblTipoImpressao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTipoImpressao, true, true);
		lblTipoImpressao.setText("Tipo de impressão");

		cvTipoImpressoraComprovanteDelivery = new ComboViewer(compositeParametrosDelivery, SWT.READ_ONLY);
		Combo comboTipoImpressoraComprovantePedido = cvTipoImpressoraComprovanteDelivery.getCombo();
		GridData gdComboTipoImpressoraComprovanteDelivey = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdComboTipoImpressoraComprovanteDelivey.widthHint = 150;
		comboTipoImpressoraComprovantePedido.setLayoutData(gdComboTipoImpressoraComprovanteDelivey);
		cvTipoImpressoraComprovanteDelivery.setContentProvider(ArrayContentProvider.getInstance());
		cvTipoImpressoraComprovanteDelivery.setLabelProvider(new LabelProvider() {
			public String getText(Object element) {
				TipoImpressoraEnum tipo = (TipoImpressoraEnum) element;
				return tipo.getImpressora();
			}
		});
		// The delivery printer type is limited to the bobina list, so A4 cannot be chosen here and
		// no A4 margin rule is needed.
		cvTipoImpressoraComprovanteDelivery.setInput(TipoImpressoraEnum.getTipoImpressaoBobina());
		formToolkit.paintBordersFor(comboTipoImpressoraComprovantePedido);

		Label lblMargemEsquerda = new Label(compositeParametrosDelivery, SWT.NONE);
		formToolkit.adapt(lblMargemEsquerda, true, true);
		lblMargemEsquerda.setText(margemEsquerda);

		spnMargemEsquerdaDelivery = new Spinner(compositeParametrosDelivery, SWT.BORDER);
		spnMargemEsquerdaDelivery.setMaximum(20);
		spnMargemEsquerdaDelivery.setMinimum(0);
		formToolkit.adapt(spnMargemEsquerdaDelivery);
		formToolkit.paintBordersFor(spnMargemEsquerdaDelivery);

		Label lblQuantidadeGeradaDelivery = new Label(compositeParametrosDelivery, SWT.NONE);
		formToolkit.adapt(lblQuantidadeGeradaDelivery, true, true);
		lblQuantidadeGeradaDelivery.setText("Quantidade gerada");

		spinnerQuantidadeGeradaDelivery = new Spinner(compositeParametrosDelivery, SWT.BORDER);
		spinnerQuantidadeGeradaDelivery.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		spinnerQuantidadeGeradaDelivery.setMinimum(1);
		// Enabled from the saved delivery auto-print flag. This spinner has no explicit initial
		// value, unlike the other quantity spinners, and so starts at its minimum of 1.
		spinnerQuantidadeGeradaDelivery.setEnabled(viewModel.getParametroImpressao().isImprimirAutomaticamenteDelivery());
		// This layout data replaces the one set a few lines above. The spinner is left-aligned
		// over 3 columns and grabs extra horizontal space.
		spinnerQuantidadeGeradaDelivery.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 3, 1));
		formToolkit.adapt(spinnerQuantidadeGeradaDelivery);
		formToolkit.paintBordersFor(spinnerQuantidadeGeradaDelivery);

		Label lblVizualizaoDeProdutos = new Label(compositeParametrosDelivery, SWT.NONE);
		lblVizualizaoDeProdutos.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblVizualizaoDeProdutos, true, true);
		lblVizualizaoDeProdutos.setText("Vizualização de produtos");

		// Lists every `VisualizacaoProdutosDeliveryEnum` value. Its width hint of 213 and
		// horizontal grab let it take the spare space in the first row.
		cvVisualizacaoProdutosDelivery = new ComboViewer(compositeParametrosDelivery, SWT.READ_ONLY);
		Combo cbVisualizacaoProdutosDelivery = cvVisualizacaoProdutosDelivery.getCombo();
		GridData gd_cbVisualizacaoProdutosDelivery = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_cbVisualizacaoProdutosDelivery.widthHint = 213;
		cbVisualizacaoProdutosDelivery.setLayoutData(gd_cbVisualizacaoProdutosDelivery);
		formToolkit.paintBordersFor(cbVisualizacaoProdutosDelivery);
		cvVisualizacaoProdutosDelivery.setContentProvider(ArrayContentProvider.getInstance());
		cvVisualizacaoProdutosDelivery.setLabelProvider(new LabelProvider() {
			public String getText(Object element) {
				VisualizacaoProdutosDeliveryEnum tipo = (VisualizacaoProdutosDeliveryEnum) element;
				return tipo.getDescricao();
			}
		});
		cvVisualizacaoProdutosDelivery.setInput(VisualizacaoProdutosDeliveryEnum.values());

		btnImprimirAutomaticamenteDelivery = new Button(compositeParametrosDelivery, SWT.CHECK);
		btnImprimirAutomaticamenteDelivery.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 6, 1));
		btnImprimirAutomaticamenteDelivery.setText("Impressão automática após salvo o delivery");
		// Same pattern as the other sections. The search and clear buttons and the quantity
		// spinner follow this checkbox, and unchecking it clears the delivery printer group.
		btnImprimirAutomaticamenteDelivery.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				btnGrupoImpressaoDeliveryBuscar.setEnabled(btnImprimirAutomaticamenteDelivery.getSelection());
				btnGrupoImpressaoDeliveryLimpar.setEnabled(btnImprimirAutomaticamenteDelivery.getSelection());
				spinnerQuantidadeGeradaDelivery.setEnabled(btnImprimirAutomaticamenteDelivery.getSelection());

				if (!btnImprimirAutomaticamenteDelivery.getSelection()) {
					limparImpressoraDelivey();
				}
			}
		});
		formToolkit.adapt(btnImprimirAutomaticamenteDelivery, true, true);
		// The delivery combo's input is set again here with the same bobina list as before, which
		// replaces its elements and clears its current selection.
		cvTipoImpressoraComprovanteDelivery.setInput(TipoImpressoraEnum.getTipoImpressaoBobina());
		formToolkit.paintBordersFor(comboTipoImpressoraComprovantePedido);

		Label lblImpressoraDelivery = new Label(compositeParametrosDelivery, SWT.NONE);
		lblImpressoraDelivery.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblImpressoraDelivery, true, true);
		lblImpressoraDelivery.setText(impressora);

		txtGrupoImpressaoDelivery = new Text(compositeParametrosDelivery, SWT.BORDER);
		txtGrupoImpressaoDelivery.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1));
		txtGrupoImpressaoDelivery.setEnabled(false);
		formToolkit.adapt(txtGrupoImpressaoDelivery, true, true);

		btnGrupoImpressaoDeliveryBuscar = new Button(compositeParametrosDelivery, SWT.NONE);
		btnGrupoImpressaoDeliveryBuscar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				GrupoImpressao grupoImpressao = DialogHelper.openGrupoImpressaoSelecionDialog();
				if (grupoImpressao == null) {
					return;
				}
				// The delivery printer is stored as the delivery report group
				// (`setGrupoImpressaoRelatorioDelivery`). The quantity spinner is re-enabled from
				// the checkbox state before the rebinding.
				viewModel.getParametroImpressao().setGrupoImpressaoRelatorioDelivery(grupoImpressao);
				spinnerQuantidadeGeradaDelivery.setEnabled(btnImprimirAutomaticamenteDelivery.getSelection());
				initDataBinding();
			}
		});
		btnGrupoImpressaoDeliveryBuscar.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		btnGrupoImpressaoDeliveryBuscar.setEnabled(viewModel.getParametroImpressao().isImprimirAutomaticamenteDelivery());
		formToolkit.adapt(btnGrupoImpressaoDeliveryBuscar, true, true);

		btnGrupoImpressaoDeliveryLimpar = new Button(compositeParametrosDelivery, SWT.NONE);
		btnGrupoImpressaoDeliveryLimpar.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		btnGrupoImpressaoDeliveryLimpar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Both selection listeners on this button run on one click, and each one opens the
				// confirmation on its own. Each goes on only when the answer is 2.
				if (MessageHelper.openQuestionYesNo(perguntaRemoverImpressora) != 2) {
					return;
				}
				limparImpressoraDelivey();
			}
		});
		formToolkit.adapt(btnGrupoImpressaoDeliveryLimpar, true, true);
		btnGrupoImpressaoDeliveryLimpar.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		btnGrupoImpressaoDeliveryLimpar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (MessageHelper.openQuestionYesNo(perguntaRemoverImpressora) != 2) {
					return;
				}
				// This clears the delivery group by setting it to null directly and then rebinds.
				// The other clear buttons go through a `limparImpressora...` method instead.
				viewModel.getParametroImpressao().setGrupoImpressaoRelatorioDelivery(null);
				initDataBinding();
			}
		});
		btnGrupoImpressaoDeliveryLimpar.setEnabled(viewModel.getParametroImpressao().isImprimirAutomaticamenteDelivery());
		// One filler completes the last row of the 8-column delivery grid.
		new Label(compositeParametrosDelivery, SWT.NONE);
		// These GridData objects are built but never assigned to any control, so they have no
		// effect on the layout.
		GridData gd_sctnComprovantePedido = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		gd_sctnComprovantePedido.heightHint = 164;
		formToolkit.paintBordersFor(comboTipoImpressoraComprovantePedido);
		formToolkit.adapt(lblMargemEsquerda, true, true);
		// This replaces the shared "Margem esquerda" text set earlier on this label, so delivery
		// alone shows "Margem a esquerda".
		lblMargemEsquerda.setText("Margem a esquerda");
		GridData gdComboTipoImpressoraComprovantePedido = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdComboTipoImpressoraComprovantePedido.widthHint = 171;
		GridData gdComboTipoImpressora = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdComboTipoImpressora.widthHint = 160;

		// The empty label takes the right-hand cell of the two-column tab grid next to the
		// delivery section. The receipt section therefore starts on a new row in the left column.
		new Label(compositeImpressaoPedidos, SWT.NONE);

		Section sctnComprovante = formToolkit.createSection(compositeImpressaoPedidos, Section.TITLE_BAR);
		sctnComprovante.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		// Each `setLayoutData` call replaces the previous one. The value that takes effect is the
		// one set at the end of the method, which fills horizontally and grabs extra space.
		sctnComprovante.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnComprovante);

		Composite compositeComprovantePedido = new Composite(sctnComprovante, SWT.NONE);
		formToolkit.adapt(compositeComprovantePedido);
		formToolkit.paintBordersFor(compositeComprovantePedido);
		sctnComprovante.setClient(compositeComprovantePedido);
		// Five columns: model label, combo, margin label, spinner and one filler. Each checkbox
		// below spans all 5 columns, so each takes its own row.
		compositeComprovantePedido.setLayout(new GridLayout(5, false));

		Label lblModeloComprovantePedido = new Label(compositeComprovantePedido, SWT.NONE);
		formToolkit.adapt(lblModeloComprovantePedido, true, true);
		lblModeloComprovantePedido.setText(modelo);

		cvTipoImpressoraComprovantePedido = new ComboViewer(compositeComprovantePedido, SWT.READ_ONLY);
		cvTipoImpressoraComprovantePedido.setContentProvider(ArrayContentProvider.getInstance());
		cvTipoImpressoraComprovantePedido.setLabelProvider(new LabelProvider() {
			public String getText(Object element) {
				TipoImpressoraEnum tipo = (TipoImpressoraEnum) element;
				return tipo.getImpressora();
			}
		});
		cvTipoImpressoraComprovantePedido.setInput(TipoImpressoraEnum.getTipoImpressaoBobina());

		Label lblMargemEsquerda2 = new Label(compositeComprovantePedido, SWT.NONE);
		formToolkit.adapt(lblMargemEsquerda2, true, true);
		lblMargemEsquerda2.setText(margemEsquerda);

		spnMargemEsquerdaComprovantePedido = new Spinner(compositeComprovantePedido, SWT.BORDER);
		// Uses the same 0 to 20 margin range as the other sections, but this spinner has no
		// tooltip and no printer-type listener, so it stays enabled.
		spnMargemEsquerdaComprovantePedido.setMaximum(20);
		spnMargemEsquerdaComprovantePedido.setMinimum(0);
		formToolkit.adapt(spnMargemEsquerdaComprovantePedido);
		formToolkit.paintBordersFor(spnMargemEsquerdaComprovantePedido);
		new Label(compositeComprovantePedido, SWT.NONE);

		btnImprimirAutomaticamenteCupom = new Button(compositeComprovantePedido, SWT.CHECK);
		btnImprimirAutomaticamenteCupom.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 5, 1));
		formToolkit.adapt(btnImprimirAutomaticamenteCupom, true, true);
		btnImprimirAutomaticamenteCupom.setText("Imprimir automaticamente comprovante de pedido");

		btnGerarComprovante = new Button(compositeComprovantePedido, SWT.CHECK);
		btnGerarComprovante.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Automatic receipt printing depends on viewing the receipt. Unchecking "view
				// receipt" also unchecks auto print. Checking it again does not restore auto
				// print.
				if (btnImprimirAutomaticamenteCupom.getSelection() && !btnGerarComprovante.getSelection()) {
					btnImprimirAutomaticamenteCupom.setSelection(false);
				}
			}
		});
		btnGerarComprovante.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 5, 1));
		formToolkit.adapt(btnGerarComprovante, true, true);
		btnGerarComprovante.setText("Visualizar comprovante do pedido ao salvar pedido");

		btnImprimirComprovanteCozinhaUnitario = new Button(compositeComprovantePedido, SWT.CHECK);
		btnImprimirComprovanteCozinhaUnitario.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 5, 1));
		formToolkit.adapt(btnImprimirComprovanteCozinhaUnitario, true, true);
		btnImprimirComprovanteCozinhaUnitario.setText("Imprimir comprovante da cozinha em modo unitário");

		btnGerarComprovanteAdicacaoRemocaoComplemento = new Button(compositeComprovantePedido, SWT.CHECK);
		btnGerarComprovanteAdicacaoRemocaoComplemento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The auto-print checkbox follows this one in both selection and enabled state.
				// Turning generation off forces auto-print off and locks it, and turning it on
				// checks and unlocks it.
				btnImprimirAutomaticamenteAdicaoRemocaoComplemento
						.setSelection(btnGerarComprovanteAdicacaoRemocaoComplemento.getSelection());
				btnImprimirAutomaticamenteAdicaoRemocaoComplemento
						.setEnabled(btnGerarComprovanteAdicacaoRemocaoComplemento.getSelection());
			}
		});
		btnGerarComprovanteAdicacaoRemocaoComplemento.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 5, 1));
		btnGerarComprovanteAdicacaoRemocaoComplemento.setText("Gerar comprovante de Adição e remoção de complemento");
		formToolkit.adapt(btnGerarComprovanteAdicacaoRemocaoComplemento, true, true);

		btnImprimirAutomaticamenteAdicaoRemocaoComplemento = new Button(compositeComprovantePedido, SWT.CHECK);
		btnImprimirAutomaticamenteAdicaoRemocaoComplemento.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 5, 1));
		btnImprimirAutomaticamenteAdicaoRemocaoComplemento.setText("Impressão automática de Adição e remoção de complemento");
		formToolkit.adapt(btnImprimirAutomaticamenteAdicaoRemocaoComplemento, true, true);
		// This is the final layout for the receipt section and overrides both earlier calls. The
		// title is also set here, after all the child controls exist.
		sctnComprovante.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnComprovante);
		sctnComprovante.setText("Comprovante cozinha");

	}

}
