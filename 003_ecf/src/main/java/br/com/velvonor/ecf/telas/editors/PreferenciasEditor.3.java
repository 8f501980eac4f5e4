package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.services.PreferenciaService;
import br.com.velvonor.ecf.dominio.modelo.preferencia.Preferencia;
import br.com.velvonor.ecf.telas.widgets.NumberTextField;
import java.math.BigDecimal;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Preferences form built with Eclipse Forms; every section shares the single formToolkit below,
 * and the widget fields are kept so that more than one method can read or update them.
 */
public class PreferenciasEditor extends VelvonorEditor {
	
	private PreferenciaService preferenciasService;
	private Preferencia preferencia;
	
	// widgets que serão referenciados por mais de um método
	private Button btnAposTristaDiasCrediario;
	private Button btnDiaAtual;
	private Button btnUltimoDiaMesCrediario;

	private Spinner spinnerDiaVencimentoCrediario;
    private Spinner spinnerNumeroParcelasCrediario;
    private Button btnImprimirPromissoria;
    private Button btnInformNomeFantasia;
    private Button btnImprimirComprovanteParcelas;
	private Button btnEnviarPedidoAutomaticamente;
	private Button btnEnviarPedidoCompraAutomaticamente;
	private Button btnUtilizarLotePedido;
	private Button btnUtilizarNomeFantasia;
	
	private Button btnInserirProdutoUnitarioPedido;
	private Button btnExibirLocalizacaoProdutosPedido;
	private Button btnUtilizarNcmPedido;

	private Text txtNumInicialPedido;
	private Text txtNumInicialPedidoCompra;
	private Text txtDescricaoVale;
	private Text txtObservacoesPedido;
	
	private Section sctnVale;
	
	// cria toolkit para todo o formulário
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());

	private void sectionPedido(Composite compositeTelaVendas) {
	}
	
	/**
	 * Calcula o juro diário a partir do juro mensal, considerando um mês de 30 dias.
	 */
	public void calculoJurosDiaria(){
		// A null monthly rate leaves the daily rate as it was, not zeroed.
		if(preferencia.getJuroAM()!=null){
			// The monthly rate divided by 30 gives the daily rate, rounded half-up to 4 decimal
			// places. For example, 3 / 30 = 0.1000 and 2.5 / 30 = 0.0833. Any scale beyond 4
			// places is lost here.
			preferencia.setJuroDiario(preferencia.getJuroAM().divide(new BigDecimal(30), 4, BigDecimal.ROUND_HALF_UP));
		}
	}
	
	private void sectionVale(Composite compositeTelaVendas) {
		// The Vale section is stored in a field so other methods can reach it after it is built.
		sctnVale = formToolkit.createSection(compositeTelaVendas, Section.TITLE_BAR);
		sctnVale.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnVale);
		sctnVale.setText("Vale");
		
		Composite compositeVale = formToolkit.createComposite(sctnVale, SWT.NONE);
		formToolkit.paintBordersFor(compositeVale);
		sctnVale.setClient(compositeVale);
		compositeVale.setLayout(new GridLayout(2, false));
		
		Label lblDescricaoVales = formToolkit.createLabel(compositeVale, "Descri\u00E7\u00E3o para vales", SWT.NONE);
		// setBounds has no effect here, because the composite uses a GridLayout that sets sizes
		// and positions on layout.
		lblDescricaoVales.setBounds(5, 8, 106, 15);
		
		txtDescricaoVale = new Text(compositeVale, SWT.BORDER);
		txtDescricaoVale.setBounds(116, 5, 454, 21);
		formToolkit.adapt(txtDescricaoVale, true, true);
	}
	
	private void sectionPedidoCompra(Composite compositeTelaVendas) {
		Section sctnPedido = formToolkit.createSection(compositeTelaVendas, Section.TITLE_BAR);
		// The Pedidos section spans two rows of the outer grid to make room for the nested
		// Crediário and Promissória sections.
		sctnPedido.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 2));
		formToolkit.paintBordersFor(sctnPedido);
		sctnPedido.setText("Pedidos");
		sctnPedido.setExpanded(true);
		
		Composite compositePedido = formToolkit.createComposite(sctnPedido, SWT.NONE);
		formToolkit.paintBordersFor(compositePedido);
		sctnPedido.setClient(compositePedido);
		
		compositePedido.setLayout(new GridLayout(2, false));
		
		Label lblNumeraoInicial_1 = new Label(compositePedido, SWT.NONE);
		lblNumeraoInicial_1.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblNumeraoInicial_1, true, true);
		lblNumeraoInicial_1.setText("Numera\u00E7\u00E3o inicial");
		
		// NumberTextField is used instead of a plain Text so that the starting order number field
		// takes numeric input.
		txtNumInicialPedido = new NumberTextField(compositePedido, SWT.BORDER);
		GridData gd_txtNumInicialPedido = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_txtNumInicialPedido.widthHint = 106;
		txtNumInicialPedido.setLayoutData(gd_txtNumInicialPedido);
		formToolkit.adapt(txtNumInicialPedido, true, true);
		
		btnEnviarPedidoAutomaticamente = new Button(compositePedido, SWT.CHECK);
		btnEnviarPedidoAutomaticamente.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		formToolkit.adapt(btnEnviarPedidoAutomaticamente, true, true);
		btnEnviarPedidoAutomaticamente.setText("Enviar comprovante de pedido por e-mail automaticamente");

		
		btnExibirLocalizacaoProdutosPedido = new Button(compositePedido, SWT.CHECK);
		btnExibirLocalizacaoProdutosPedido.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		formToolkit.adapt(btnExibirLocalizacaoProdutosPedido, true, true);
		btnExibirLocalizacaoProdutosPedido.setText("Exibir localização dos produtos (A4 Somente)");
		
		btnInserirProdutoUnitarioPedido = new Button(compositePedido, SWT.CHECK);
		btnInserirProdutoUnitarioPedido.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		formToolkit.adapt(btnInserirProdutoUnitarioPedido, true, true);
		btnInserirProdutoUnitarioPedido.setText("Inserir produtos unitários no pedido.");
		
		btnUtilizarNcmPedido = new Button(compositePedido, SWT.CHECK);
		btnUtilizarNcmPedido.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		formToolkit.adapt(btnUtilizarNcmPedido, true, true);
		btnUtilizarNcmPedido.setText("Listar NCM ao invés da Marca do produto no relatório de pedidos.");

		btnUtilizarLotePedido = new Button(compositePedido, SWT.CHECK);
		btnUtilizarLotePedido.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		formToolkit.adapt(btnUtilizarLotePedido, true, true);
		btnUtilizarLotePedido.setText("Lotes no pedido");
		
		btnUtilizarNomeFantasia = new Button(compositePedido, SWT.CHECK);
		btnUtilizarNomeFantasia.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		formToolkit.adapt(btnUtilizarNomeFantasia, true, true);
		btnUtilizarNomeFantasia.setText("Utilizar Nome Fantasia ao invés da Razão Social.");
		// This is the only checkbox here given its state from preferencia during construction, so
		// preferencia must be non-null before this method runs.
		btnUtilizarNomeFantasia.setSelection(preferencia.isUtilizarNomeFantasia());
		
		Label lblObservaesDoPedido = new Label(compositePedido, SWT.NONE);
		lblObservaesDoPedido.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblObservaesDoPedido, true, true);
		lblObservaesDoPedido.setText("Observa\u00E7\u00F5es do pedido");
		
		// The observations field is multi-line with wrap and a vertical scrollbar; the height hint
		// of 51 shows about three lines.
		txtObservacoesPedido = new Text(compositePedido, SWT.BORDER | SWT.V_SCROLL | SWT.MULTI | SWT.WRAP);
		GridData gd_txtObservacoesPedido = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_txtObservacoesPedido.widthHint = 331;
		gd_txtObservacoesPedido.heightHint = 51;
		txtObservacoesPedido.setLayoutData(gd_txtObservacoesPedido);
		formToolkit.adapt(txtObservacoesPedido, true, true);
		// Two empty labels fill the two cells of the 2-column grid. This keeps the Crediário and
		// Promissória sections that follow aligned in their own row.
		new Label(compositePedido, SWT.NONE);
		new Label(compositePedido, SWT.NONE);
		
		// Crediário and Promissória are nested inside the Pedidos composite, not the outer screen,
		// so they share its 2-column grid and sit side by side.
		Section sctnCrediario = formToolkit.createSection(compositePedido, Section.TITLE_BAR);
		sctnCrediario.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnCrediario);
		sctnCrediario.setText("Credi\u00E1rio");
		sctnCrediario.setExpanded(true);

		Composite compositeCrediario = formToolkit.createComposite(sctnCrediario, SWT.NONE);
		formToolkit.paintBordersFor(compositeCrediario);
		sctnCrediario.setClient(compositeCrediario);
		compositeCrediario.setLayout(new GridLayout(4, false));

		Label lblCrediarioNParcelas = formToolkit.createLabel(compositeCrediario, "N\u00BA de parcelas", SWT.NONE);
		lblCrediarioNParcelas.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		
		spinnerNumeroParcelasCrediario = new Spinner(compositeCrediario, SWT.BORDER);
		// Installment count runs from 1 to 200. The minimum is set after the maximum, and the
		// selection is reset to 1 until values are loaded.
		spinnerNumeroParcelasCrediario.setMaximum(200);
		spinnerNumeroParcelasCrediario.setMinimum(1);
		spinnerNumeroParcelasCrediario.setSelection(1);
		spinnerNumeroParcelasCrediario.setToolTipText("Quantidade de parcelas que deseja criar ao selecionar op\u00E7\u00E3o credi\u00E1rio");
		formToolkit.adapt(spinnerNumeroParcelasCrediario);
		formToolkit.paintBordersFor(spinnerNumeroParcelasCrediario);

		btnAposTristaDiasCrediario = new Button(compositeCrediario, SWT.CHECK);
		btnAposTristaDiasCrediario.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The three due-date options "Após 30 dias", "Hoje" and "Último dia do mês" are
				// mutually exclusive. Checking one unchecks the other two both on screen and in
				// the service's Preferencia, and disables the due-day spinner because the day is
				// then implied.
				if(btnAposTristaDiasCrediario.getSelection()){
					// The listeners fire only on user clicks; setSelection calls made from code do
					// not trigger them, so the mutual exclusion depends on each handler clearing
					// the others explicitly.
					btnUltimoDiaMesCrediario.setSelection(false);
					preferenciasService.getPreferencia().setUltimoDiaMesCrediario(false);
					spinnerDiaVencimentoCrediario.setEnabled(false);
					btnDiaAtual.setSelection(false);
					preferenciasService.getPreferencia().setDiaAtualCrediario(false);
				} else {
					// Unchecking re-enables the due-day spinner without checking whether another
					// option is still selected. This holds only because checking any option has
					// already cleared the other two.
					spinnerDiaVencimentoCrediario.setEnabled(true);
				}				
			}
		});
		btnAposTristaDiasCrediario.setText("Ap\u00F3s 30 dias");
		btnAposTristaDiasCrediario.setToolTipText("Todas as parcelas ser\u00E3o geradas com o dia atual com intervalo de um m\u00EAs");
		formToolkit.adapt(btnAposTristaDiasCrediario, true, true);
		
		btnDiaAtual = new Button(compositeCrediario, SWT.CHECK);
		btnDiaAtual.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Same exclusion rule as the "Após 30 dias" listener, applied from the "Hoje"
				// side.
				if(btnDiaAtual.getSelection()){
					btnUltimoDiaMesCrediario.setSelection(false);
					btnAposTristaDiasCrediario.setSelection(false);
					preferenciasService.getPreferencia().setUltimoDiaMesCrediario(false);
					preferenciasService.getPreferencia().setAposTristaDiasCrediario(false);
					spinnerDiaVencimentoCrediario.setEnabled(false);
				} else {
					spinnerDiaVencimentoCrediario.setEnabled(true);
				}				
			}
		});

		formToolkit.adapt(btnDiaAtual, true, true);
		btnDiaAtual.setText("Hoje");
		
		Label lblCresiarioDiaVencimento = new Label(compositeCrediario, SWT.NONE);
		lblCresiarioDiaVencimento.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCresiarioDiaVencimento, true, true);
		lblCresiarioDiaVencimento.setText("Dia vencimento");
		
		spinnerDiaVencimentoCrediario = new Spinner(compositeCrediario, SWT.BORDER);
		// The initial enabled state follows the stored preference, so it must read the same three
		// flags that the listeners clear. If any of them is already true, the day is implied and
		// the spinner stays disabled.
		spinnerDiaVencimentoCrediario.setEnabled(!preferenciasService.getPreferencia().getAposTristaDiasCrediario()
				&& !preferenciasService.getPreferencia().getUltimoDiaMesCrediario()
				&& !preferenciasService.getPreferencia().isDiaAtualCrediario());
		spinnerDiaVencimentoCrediario.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		// The maximum of 28 lets a fixed due day exist in every month, February included. Days 29
		// to 31 are reachable only through the "Último dia do mês" option.
		spinnerDiaVencimentoCrediario.setMaximum(28);
		spinnerDiaVencimentoCrediario.setMinimum(1);
		spinnerDiaVencimentoCrediario.setSelection(1);
		formToolkit.adapt(spinnerDiaVencimentoCrediario);
		spinnerDiaVencimentoCrediario.setToolTipText("Dia de vencimento das parcelas geradas no credi\u00E1rio");
		formToolkit.paintBordersFor(spinnerDiaVencimentoCrediario);

		btnUltimoDiaMesCrediario = new Button(compositeCrediario, SWT.CHECK);
		btnUltimoDiaMesCrediario.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		btnUltimoDiaMesCrediario.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Same exclusion rule as the other two listeners, applied from the "Último dia do
				// mês" side.
				if(btnUltimoDiaMesCrediario.getSelection()){
					btnAposTristaDiasCrediario.setSelection(false);
					preferenciasService.getPreferencia().setAposTristaDiasCrediario(false);
					spinnerDiaVencimentoCrediario.setEnabled(false);
					btnDiaAtual.setSelection(false);
					preferenciasService.getPreferencia().setDiaAtualCrediario(false);
				} else {
					spinnerDiaVencimentoCrediario.setEnabled(true);
				}				
			}
		});
		btnUltimoDiaMesCrediario.setText("\u00DAltimo dia do m\u00EAs");
		btnUltimoDiaMesCrediario.setToolTipText("Todas as parcelas ser\u00E3o geradas no \u00FAltimo dia de cada m\u00EAs");
		formToolkit.adapt(btnUltimoDiaMesCrediario, true, true);
		
		Section sctnImprimirPromissoria = formToolkit.createSection(compositePedido, Section.TITLE_BAR);
		sctnImprimirPromissoria.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnImprimirPromissoria);
		sctnImprimirPromissoria.setText("Promiss\u00F3ria");
		
		// This uses a plain Composite adapted afterwards, rather than formToolkit.createComposite,
		// so adapt is required for form colours.
		Composite compositeImprimirPromissoria = new Composite(sctnImprimirPromissoria, SWT.NONE);
		formToolkit.adapt(compositeImprimirPromissoria);
		formToolkit.paintBordersFor(compositeImprimirPromissoria);
		sctnImprimirPromissoria.setClient(compositeImprimirPromissoria);
		compositeImprimirPromissoria.setLayout(new GridLayout(3, false));
		
		btnImprimirPromissoria = new Button(compositeImprimirPromissoria, SWT.CHECK);
		// Each option spans all 3 columns, so each checkbox sits on its own row.
		btnImprimirPromissoria.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		formToolkit.adapt(btnImprimirPromissoria, true, true);
		btnImprimirPromissoria.setText("Solicitar visualiza\u00E7\u00E3o de promiss\u00F3rias");
		
		btnInformNomeFantasia = new Button(compositeImprimirPromissoria, SWT.CHECK);
		btnInformNomeFantasia.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		formToolkit.adapt(btnInformNomeFantasia, true, true);
		btnInformNomeFantasia.setText("Informar nome fantasia na promiss\u00F3ria");
		
		btnImprimirComprovanteParcelas = new Button(compositeImprimirPromissoria, SWT.CHECK);
		btnImprimirComprovanteParcelas.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		formToolkit.adapt(btnImprimirComprovanteParcelas, true, true);
		btnImprimirComprovanteParcelas.setText("Imprimir comprovante de parcelas");
		
		// "Pedidos de compra" is added to compositeTelaVendas, the same parent as "Pedidos", so it
		// appears as a sibling section even though it is created in this method.
		Section sctnPedidosDeCompra = formToolkit.createSection(compositeTelaVendas, Section.TITLE_BAR);
		sctnPedidosDeCompra.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnPedidosDeCompra);
		sctnPedidosDeCompra.setText("Pedidos de compra");
		
		Composite compositePedidoCompra = new Composite(sctnPedidosDeCompra, SWT.NONE);
		formToolkit.adapt(compositePedidoCompra);
		formToolkit.paintBordersFor(compositePedidoCompra);
		sctnPedidosDeCompra.setClient(compositePedidoCompra);
		compositePedidoCompra.setLayout(new GridLayout(2, false));
		
		Label lblNumeraoInicial_2 = new Label(compositePedidoCompra, SWT.NONE);
		lblNumeraoInicial_2.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblNumeraoInicial_2, true, true);
		lblNumeraoInicial_2.setText("Numera\u00E7\u00E3o inicial");
		
		// Numeric starting number for purchase orders, built the same way as the sales order
		// field.
		txtNumInicialPedidoCompra = new NumberTextField(compositePedidoCompra, SWT.BORDER);
		GridData gd_txtNumInicialPedidoCompra = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_txtNumInicialPedidoCompra.widthHint = 106;
		txtNumInicialPedidoCompra.setLayoutData(gd_txtNumInicialPedidoCompra);
		formToolkit.adapt(txtNumInicialPedidoCompra, true, true);
		
		btnEnviarPedidoCompraAutomaticamente = new Button(compositePedidoCompra, SWT.CHECK);
		btnEnviarPedidoCompraAutomaticamente.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		formToolkit.adapt(btnEnviarPedidoCompraAutomaticamente, true, true);
		btnEnviarPedidoCompraAutomaticamente.setText("Enviar comprovante de pedido de compra por e-mail automaticamente");
	}

}
