package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.services.PreferenciaService;
import br.com.velvonor.ecf.aplicacao.utils.TelaCheiaEnum;
import br.com.velvonor.ecf.dominio.modelo.preferencia.Preferencia;
import br.com.velvonor.ecf.telas.widgets.NumberTextField;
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
 * Preferences editor built from form-toolkit sections; the fields hold the widgets so that loading
 * and saving can read and write them after the sections are created.
 */
public class PreferenciasEditor extends VelvonorEditor {

	/* Dependences */
	private PreferenciaService preferenciasService;

	/* FormaToolkit */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());

	private Button btnControlarEstoqueMinimo;
	private Button btnEstoqueInsuficienteOrcamento;

	private Button btnValidarEstoqueInsuficiente;

	private Button btnEditarContatos;

	// Confirmação
	private Button btnInformarSenhaCancelarItem;

	private Button btnSenhaCreditoCliente;
	private Button btnInformarSenhaVendaEstoqueMinimoAtingido;

	private Button btnInformarSenhaVendaClienteCrediarioVencido;
	private Button btnInformarSenhaAlterarDataContaBaixa;
	private Button btnSenhaValorAbaixoMinimo;
	private Button btnInformarSenhaDescontoVenda;
	private Button btnInformarSenhaTabelaPreco;
	private Button btnHabilitarTrocaDeVendedor;
	private Button btnAlterPasswordConfirmation;
	private Button btnRemovePasswordConfirmation;

	private Button btnPedirSenhaAlterarVlrFechamentoCaixa;
	private Button btnDiasToleranciaCrediario;
	private Button btnInformarSenhaCancelarContas;

	private Button btnInformarSenhaAlterarEstoque;
	private Button btnInformarSenhaAlterarValorCompra;

	private Section sctnParametrosConfirmacao;

	private Section sectionEstoque;

	private Section sctnInicializacaoSistema;

	private Spinner spinnerQtdDiasToleranciaCrediario;

	private Text txtJustificativa;

	private Text txtSenhaCancelarItem;

	private Button btnNaoPermitirVendaEstoqueReservado;
	private Button btnPedirSenhaCancelarDelivery;
	private Button btnPedirSenhaVendaEstoqueReservado;

	private Button btnExibirColunasEstoqueReservadoDisponivel;

	private Button btnExibirColunasEstoqueTotal;
	private Button btnExibirEstoqueNegativo;
	private Button btnExibirEstoqueZerado;
	private Button btnExibirEstoqueMinimo;

	private Button btnExibirValoresAjusteManual;

	private Button btnExibirLocalizacaoAuxiliarDelivery;

	private Button btnVerificarNotasDestinadas;

	// Permitir cancelar itens de contas Conta Gourmet
	private Button btnPedirSenhaCancelarItemContaGourmet;

	private Button btnAtivarTelaCheia;

	private Button btnSenhaPedidoOs;

	private Button btnSenhaCancelarVendas;

	private Button btnSenhaSuprimentoSangriaDeCaixa;

	private Text txtQuantidadeDiasClienteInerte;

	private Text txtQuantidadeDiasProdutoInerte;

	/*
	 * =========================== Begin Tool Methods
	 * ================================
	 */

	/*
	 * ========================= Begin Criação Section de estoque
	 * ============================
	 */
	private void sectionEstoqueNotificacoes(Composite compositeNotificacoes) {
		/* Seção Estoque ================= */
		sectionEstoque = formToolkit.createSection(compositeNotificacoes, Section.TITLE_BAR);
		// Spans two columns of the parent grid so the stock section takes the full width of the
		// notifications area.
		sectionEstoque.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		formToolkit.paintBordersFor(sectionEstoque);
		sectionEstoque.setText("Estoque");

		/* Composite Section Estoque ============ */
		Composite compositeEstoqueNotificacoes = new Composite(sectionEstoque, SWT.NONE);
		formToolkit.adapt(compositeEstoqueNotificacoes);
		formToolkit.paintBordersFor(compositeEstoqueNotificacoes);
		// The client composite must be set on the section before its layout matters, since the
		// section shows only its client.
		sectionEstoque.setClient(compositeEstoqueNotificacoes);
		compositeEstoqueNotificacoes.setLayout(new GridLayout(1, false));

		// Controlar a quantidade dos produtos, emitindo mensagem quando a quantidade em
		// estoque for insuficiente
		btnControlarEstoqueMinimo = new Button(compositeEstoqueNotificacoes, SWT.CHECK);
		formToolkit.adapt(btnControlarEstoqueMinimo, true, true);
		btnControlarEstoqueMinimo.setText("Notificar-me quando o estoque mínimo do produto for atingido");

		// Controlar a quantidade dos produtos, emitindo mensagem quando a quantidade em
		// estoque for insuficiente para o orçamento
		btnEstoqueInsuficienteOrcamento = new Button(compositeEstoqueNotificacoes, SWT.CHECK);
		formToolkit.adapt(btnEstoqueInsuficienteOrcamento, true, true);
		btnEstoqueInsuficienteOrcamento
				.setText("Notificar-me quando o estoque mínimo for insuficiente para o orçamento");

		// A opção de reserva só fica habilitada com as colunas de reserva e a validação
		// de estoque marcadas
		btnValidarEstoqueInsuficiente = new Button(compositeEstoqueNotificacoes, SWT.CHECK);
		formToolkit.adapt(btnValidarEstoqueInsuficiente, true, true);
		btnValidarEstoqueInsuficiente
				.setText("Não permitir que a venda seja realizada quando a quantidade total em estoque for insuficiente");
		// Listeners read btnExibirColunasEstoqueReservadoDisponivel and
		// btnNaoPermitirVendaEstoqueReservado, which are created further down; this works only
		// because the handler runs after the whole method has finished.
		btnValidarEstoqueInsuficiente.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The reservation checkbox is usable only while both the reserved/available
				// columns and the total-stock validation are checked; this same rule is repeated
				// in the columns listener below, so both handlers must stay in step.
				if (btnExibirColunasEstoqueReservadoDisponivel.getSelection()
						&& btnValidarEstoqueInsuficiente.getSelection()) {
					btnNaoPermitirVendaEstoqueReservado.setEnabled(true);
				} else {
					// Turning either prerequisite off also clears the stored preference of the
					// logged-in company, not just the checkbox, so a hidden-but-active restriction
					// can never remain.
					PreferenciaHelper.getPreferenciaEmpresaLogada().setNaoPermitirVendaEstoqueReservado(false);
					btnNaoPermitirVendaEstoqueReservado.setSelection(false);
					btnNaoPermitirVendaEstoqueReservado.setEnabled(false);
				}
			}
		});

		// Exibir colunas estoque reservado e disponível
		btnExibirColunasEstoqueReservadoDisponivel = new Button(compositeEstoqueNotificacoes, SWT.CHECK);
		formToolkit.adapt(btnExibirColunasEstoqueReservadoDisponivel, true, true);
		btnExibirColunasEstoqueReservadoDisponivel.setText(
				"Exibir colunas \"Reservado\" e \"Disponível\" ao selecionar produtos e na tela de estoque de produtos");
		btnExibirColunasEstoqueReservadoDisponivel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Mirror of the validation listener: whichever of the two prerequisites changes,
				// the reservation option is re-evaluated against both.
				if (btnExibirColunasEstoqueReservadoDisponivel.getSelection()
						&& btnValidarEstoqueInsuficiente.getSelection()) {
					btnNaoPermitirVendaEstoqueReservado.setEnabled(true);
				} else {
					PreferenciaHelper.getPreferenciaEmpresaLogada().setNaoPermitirVendaEstoqueReservado(false);
					btnNaoPermitirVendaEstoqueReservado.setSelection(false);
					btnNaoPermitirVendaEstoqueReservado.setEnabled(false);
				}
			}
		});

		// Não permitir que a venda seja realizada quando possuir reserva
		btnNaoPermitirVendaEstoqueReservado = new Button(compositeEstoqueNotificacoes, SWT.CHECK);
		formToolkit.adapt(btnNaoPermitirVendaEstoqueReservado, true, true);
		btnNaoPermitirVendaEstoqueReservado.setText(
				"Não permitir que a venda seja realizada quando a quantidade disponível em estoque for insuficiente e possuir reserva");
		// Initial enablement looks only at the stored columns preference, not at the validation
		// checkbox, so on opening the option can be enabled even when stock validation is off; the
		// listeners apply the full two-condition rule only after a click.
		if (preferenciasService.getPreferencia().isExibirColunasEstoqueReservadoDisponivel()) {
			btnNaoPermitirVendaEstoqueReservado.setEnabled(true);
		} else {
			btnNaoPermitirVendaEstoqueReservado.setEnabled(false);
		}

		// Exibir coluna estoque total ao selecionar produtos
		btnExibirColunasEstoqueTotal = new Button(compositeEstoqueNotificacoes, SWT.CHECK);
		formToolkit.adapt(btnExibirColunasEstoqueTotal, true, true);
		btnExibirColunasEstoqueTotal.setText("Exibir coluna \"Total\" ao selecionar produtos e na tela de estoque de produtos");

		// Exibir estoque negativo em vermelho
		btnExibirEstoqueNegativo = new Button(compositeEstoqueNotificacoes, SWT.CHECK);
		btnExibirEstoqueNegativo.setText("Exibir estoque negativo em vermelho");
		formToolkit.adapt(btnExibirEstoqueNegativo, true, true);

		// Exibir estoque zerado em vermelho
		btnExibirEstoqueZerado = new Button(compositeEstoqueNotificacoes, SWT.CHECK);
		btnExibirEstoqueZerado.setText("Exibir estoque zerado em vermelho");
		formToolkit.adapt(btnExibirEstoqueZerado, true, true);

		// Exibir estoque abaixo do minimo em amarelo
		btnExibirEstoqueMinimo = new Button(compositeEstoqueNotificacoes, SWT.CHECK);
		btnExibirEstoqueMinimo.setText("Exibir estoque abaixo do mínimo em amarelo");
		formToolkit.adapt(btnExibirEstoqueMinimo, true, true);

		// Exibir valores de ajuste manual de estoque
		btnExibirValoresAjusteManual = new Button(compositeEstoqueNotificacoes, SWT.CHECK);
		btnExibirValoresAjusteManual.setText("Exibir valores no ajuste manual de estoque");
		formToolkit.adapt(btnExibirValoresAjusteManual, true, true);

		// Exibir localização nos comprovantes de Delivery e Aux. de Vendas
		btnExibirLocalizacaoAuxiliarDelivery = new Button(compositeEstoqueNotificacoes, SWT.CHECK);
		btnExibirLocalizacaoAuxiliarDelivery.setText("Exibir localização nos comprovantes de Delivery e Aux. de Vendas");
		formToolkit.adapt(btnExibirLocalizacaoAuxiliarDelivery, true, true);

	}

	/*
	 * ========================= End Criação Section de estoque
	 * ============================
	 */

	/*
	 * ========================= Begin Criação Section inicialização do sistema
	 * ============================
	 */
	private void sectionImportacaoNotaFiscalCompra(Composite compositeConfiguracao) {

		/* Seção Inicialização ================= */
		sctnInicializacaoSistema = formToolkit.createSection(compositeConfiguracao, Section.TITLE_BAR);
		sctnInicializacaoSistema.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnInicializacaoSistema);
		sctnInicializacaoSistema.setText("Inicialização");
		sctnInicializacaoSistema.setExpanded(true);

		// Parent
		Composite compositeInicializacao = new Composite(sctnInicializacaoSistema, SWT.NONE);
		formToolkit.adapt(compositeInicializacao);
		formToolkit.paintBordersFor(compositeInicializacao);
		sctnInicializacaoSistema.setClient(compositeInicializacao);
		// Three columns: a label, a day field and a "Dias" label per row; the checkboxes span all
		// three.
		compositeInicializacao.setLayout(new GridLayout(3, false));

		// Verificar NF-e destinadas ao iniciar sistema
		btnVerificarNotasDestinadas = new Button(compositeInicializacao, SWT.CHECK);
		btnVerificarNotasDestinadas.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		btnVerificarNotasDestinadas
				.setText("Verificar novas notas destinadas (notas fiscais de compra) ao iniciar o sistema");
		formToolkit.adapt(btnVerificarNotasDestinadas, true, true);

		// Período Inerte do Cliente
		Label lblPeriodoInerteCliente = new Label(compositeInicializacao, SWT.NONE);
		formToolkit.adapt(lblPeriodoInerteCliente, true, true);
		lblPeriodoInerteCliente.setText("Período inerte do cliente (Painel informativo)");

		// Quantidade de Dias Inerente
		txtQuantidadeDiasClienteInerte = new NumberTextField(compositeInicializacao,
				SWT.BORDER);
		GridData gdTxtQuantidadeDiasInerte = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		// Narrow field sized for the three-digit limit set below, so at most 999 days can be
		// typed.
		gdTxtQuantidadeDiasInerte.widthHint = 20;
		txtQuantidadeDiasClienteInerte.setLayoutData(gdTxtQuantidadeDiasInerte);
		// Caps the day count at three characters, so values above 999 cannot be entered.
		txtQuantidadeDiasClienteInerte.setTextLimit(3);
		formToolkit.adapt(txtQuantidadeDiasClienteInerte, true, true);

		Label lblDiasPeriodoInerteCliente = new Label(compositeInicializacao, SWT.NONE);
		formToolkit.adapt(lblDiasPeriodoInerteCliente, true, true);
		lblDiasPeriodoInerteCliente.setText("Dias");

		// Período Inerte do Produto
		Label lblPeriodoInerteProduto = new Label(compositeInicializacao, SWT.NONE);
		formToolkit.adapt(lblPeriodoInerteProduto, true, true);
		lblPeriodoInerteProduto.setText("Período inerte do produto (Painel informativo)");

		// Quantidade de Dias Inerente Produto
		txtQuantidadeDiasProdutoInerte = new NumberTextField(compositeInicializacao,
				SWT.BORDER);
		// Same layout as the client field: a 20-pixel-wide cell holding up to three digits.
		GridData gdTxtQuantidadeDiasProdutoInerte = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtQuantidadeDiasProdutoInerte.widthHint = 20;
		txtQuantidadeDiasProdutoInerte.setLayoutData(gdTxtQuantidadeDiasProdutoInerte);
		txtQuantidadeDiasProdutoInerte.setTextLimit(3);
		formToolkit.adapt(txtQuantidadeDiasProdutoInerte, true, true);

		Label lblDiasPeriodoInerteProduto = new Label(compositeInicializacao, SWT.NONE);
		formToolkit.adapt(lblDiasPeriodoInerteProduto, true, true);
		lblDiasPeriodoInerteProduto.setText("Dias");

		btnAtivarTelaCheia = new Button(compositeInicializacao, SWT.CHECK);
		btnAtivarTelaCheia.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		btnAtivarTelaCheia.setText("Ativar tela cheia no sistema");
		formToolkit.adapt(btnAtivarTelaCheia, true, true);
		// Tooltip lista as telas que suportam tela cheia
		StringBuilder toolTipTelasSistema = new StringBuilder();
		for (TelaCheiaEnum telaCheia : TelaCheiaEnum.values()) {
			toolTipTelasSistema.append(new StringBuilder(" - ").append(telaCheia.getNomeTela()).append("\n"));
		}
		// The listing comes from the enum, so adding a screen there updates this tooltip without
		// touching the editor.
		btnAtivarTelaCheia.setToolTipText("Telas do sistema com a funcionalidade:\n" + toolTipTelasSistema);
	}

	/*
	 * ====================== End Criação Section inicialização do sistema
	 * =============================
	 */

	private void enableJustificativa() {
		// The justification field is only editable while the NFC-e mode is exactly "contingencia";
		// a null preference or null mode disables it.
		Preferencia pref = preferenciasService.getPreferencia();
		if (pref != null && pref.getFormaNfce() != null && pref.getFormaNfce().equals("contingencia")) {
			txtJustificativa.setEnabled(true);
		} else {
			txtJustificativa.setEnabled(false);
		}
	}

	/**
	 * Admin-only gating of the password confirmation options: administrators get every control
	 * enabled, everyone else gets them disabled and a section title saying why. Every widget
	 * listed here must already exist, since none is null-checked.
	 */
	private void enableSenhaCancelarItem() {

		if (UsuarioHelper.isAdministrador()) {
			btnInformarSenhaCancelarItem.setEnabled(true);
			btnSenhaValorAbaixoMinimo.setEnabled(true);
			btnAlterPasswordConfirmation.setEnabled(true);
			btnRemovePasswordConfirmation.setEnabled(true);
			btnEditarContatos.setEnabled(true);

			btnSenhaCreditoCliente.setEnabled(true);
			btnInformarSenhaVendaEstoqueMinimoAtingido.setEnabled(true);
			btnInformarSenhaDescontoVenda.setEnabled(true);

			btnHabilitarTrocaDeVendedor.setEnabled(true);
			btnPedirSenhaAlterarVlrFechamentoCaixa.setEnabled(true);
			btnInformarSenhaTabelaPreco.setEnabled(true);

			btnInformarSenhaVendaClienteCrediarioVencido.setEnabled(true);
			spinnerQtdDiasToleranciaCrediario.setEnabled(true);
			btnDiasToleranciaCrediario.setEnabled(true);
			btnInformarSenhaAlterarDataContaBaixa.setEnabled(true);
			btnInformarSenhaCancelarContas.setEnabled(true);

			btnPedirSenhaCancelarItemContaGourmet.setEnabled(true);
			btnPedirSenhaCancelarDelivery.setEnabled(true);
			btnPedirSenhaVendaEstoqueReservado.setEnabled(true);

			// Pedir senha ao cancelar uma O. S. (Pedido para Agendamento)
			btnSenhaPedidoOs.setEnabled(true);

			// Pedir senha ao cancelar uma ou mais Vendas ecf
			btnSenhaCancelarVendas.setEnabled(true);

			// Ativar senha para cancelar sangria/suprimento de caixa
			btnSenhaSuprimentoSangriaDeCaixa.setEnabled(true);

			btnInformarSenhaAlterarEstoque.setEnabled(true);
			btnInformarSenhaAlterarValorCompra.setEnabled(true);

		} else {
			// The section title is changed only for non-administrators and never restored, so this
			// assumes the editor is rebuilt for each user.
			sctnParametrosConfirmacao.setText("Parâmetros de Confirmação(Somente administradores podem alterar)");

			btnInformarSenhaCancelarItem.setEnabled(false);
			btnSenhaValorAbaixoMinimo.setEnabled(false);
			btnAlterPasswordConfirmation.setEnabled(false);
			btnRemovePasswordConfirmation.setEnabled(false);
			btnEditarContatos.setEnabled(false);

			btnSenhaCreditoCliente.setEnabled(false);
			btnInformarSenhaVendaEstoqueMinimoAtingido.setEnabled(false);
			btnInformarSenhaDescontoVenda.setEnabled(false);

			btnHabilitarTrocaDeVendedor.setEnabled(false);
			btnPedirSenhaAlterarVlrFechamentoCaixa.setEnabled(false);
			btnInformarSenhaTabelaPreco.setEnabled(false);

			btnInformarSenhaVendaClienteCrediarioVencido.setEnabled(false);
			spinnerQtdDiasToleranciaCrediario.setEnabled(false);
			btnDiasToleranciaCrediario.setEnabled(false);
			btnInformarSenhaAlterarDataContaBaixa.setEnabled(false);
			btnInformarSenhaCancelarContas.setEnabled(false);

			btnPedirSenhaCancelarItemContaGourmet.setEnabled(false);
			btnPedirSenhaCancelarDelivery.setEnabled(false);
			btnPedirSenhaVendaEstoqueReservado.setEnabled(false);

			// Pedir senha ao cancelar uma O. S. (Pedido para Agendamento)
			btnSenhaPedidoOs.setEnabled(false);

			// Pedir senha ao cancelar uma ou mais Vendas ecf
			btnSenhaCancelarVendas.setEnabled(false);

			// Ativar senha para cancelar sangria/suprimento de caixa
			btnSenhaSuprimentoSangriaDeCaixa.setEnabled(false);

			btnInformarSenhaAlterarEstoque.setEnabled(false);
			btnInformarSenhaAlterarValorCompra.setEnabled(false);

		}

		// The stored password is copied into the field only when it is non-null and non-empty;
		// otherwise the field keeps whatever text it had.
		if (preferenciasService.getPreferencia().getSenhaCancelarItem() != null
				&& !preferenciasService.getPreferencia().getSenhaCancelarItem().equals("")) {
			txtSenhaCancelarItem.setText(preferenciasService.getPreferencia().getSenhaCancelarItem());
		}
	}

	/*
	 * =========================== End Tool Methods
	 * ================================
	 */
}
