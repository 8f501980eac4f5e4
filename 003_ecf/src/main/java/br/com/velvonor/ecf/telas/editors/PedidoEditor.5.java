package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.PedidoViewModel;
import br.com.velvonor.ecf.dominio.modelo.pedido.ItemPedido;
import br.com.velvonor.ecf.dominio.modelo.pedido.Pedido;
import br.com.velvonor.ecf.dominio.modelo.pedido.Status;
import br.com.velvonor.ecf.dominio.modelo.preferencia.Preferencia;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.telas.observables.DateChooserComboAdapterObservableValue;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Date;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.databinding.viewers.ObservableListContentProvider;
import org.eclipse.jface.databinding.viewers.ViewerProperties;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.nebula.widgets.datechooser.DateChooserCombo;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Editor for an order: checks stock availability, shows the days left until
 * the delivery deadline with matching colours, and binds the order form
 * widgets to the view model.
 */
public class PedidoEditor extends VelvonorEditor {
	private DataBindingContext bindingContext;

	private PedidoViewModel viewModel = new PedidoViewModel();

	private ComboViewer cvSituacao;
	private ComboViewer cvTipoFrete;
	private DateChooserComboAdapter dataValidade;
	private DateChooserComboAdapter prazoEntrega;
	private TableViewer tvProdutos;

	private Text txtNumPedido;
	private Text txtValorAvista;
	private Text txtObservacao;
	private Text txtNome;
	private Text txtCpf;
	private Text txtTelefone;
	private Text txtNomeResponsavel;
	private Text txtValorFrete;
	private Text txtSituacao;
	private Text txtVendedor;
	private Text txtTransportador;
	private Text txtTotalizadorFrete;
	private Text txtTotalizadorProdutos;
	private Text txtContato;
	private Text txtNaturezaOperacao;
	private Text txtHistoricoNegociacao;
	private Text txtValorPrazo;
	private Text txtTotalizadorProdutosAPrazo;
	private Text txtTotalizadorDesconto;
	private Text txtCelular;
	private Label diasRestantes;
	Composite cardDias;
	Label lblDataEmissao;
	Label txtUsuarioPedido;

	/**
	 * Recomputes the days-left card whenever the date text of a chooser changes. It assumes the
	 * event source is a DateChooserCombo, because any other widget fails the cast.
	 */
	ModifyListener listener = new ModifyListener() {
		@Override
		public void modifyText(ModifyEvent e) {
			DateChooserCombo source = (DateChooserCombo) e.widget;
			Date dataPrazoEntrega = source.getValue();
			diasRestantes(dataPrazoEntrega);
		}
	};

	/**
	 * Returns false on the first item whose quantity is greater than the product's
	 * getQuantidadeMinima value. The check runs only when at least one of the two company
	 * preferences is on; otherwise every order passes.
	 */
	public static boolean validarQuantidadeEstoque(Pedido pedido) {
		Preferencia preferencia = PreferenciaHelper.getPreferenciaEmpresaLogada();
		boolean validarEstoqueInsuficiente = preferencia.getValidarEstoqueInsuficiente();
		// The preference is fetched a second time here rather than reusing the instance read
		// above.
		boolean naoPermitirVendaEstoqueReservado = PreferenciaHelper.getPreferenciaEmpresaLogada()
				.isNaoPermitirVendaEstoqueReservado();

		if (validarEstoqueInsuficiente || naoPermitirVendaEstoqueReservado) {

			for (ItemPedido itemVenda : pedido.getProdutos()) {
				Produto produto = itemVenda.getProduto();
				BigDecimal quantidadeVendida = itemVenda.getQuantidade(); // Quantidade vendida pelo cliente
				BigDecimal estoqueDisponivel = produto.getQuantidadeMinima(); // Estoque atual disponível

				// A quantity exactly equal to the compared value is accepted; only a strictly
				// greater quantity fails.
				if (quantidadeVendida.compareTo(estoqueDisponivel) > 0) {
					NotifierHelper.notifyErro("Ocorreu um erro",
							"A quantidade do produto " + produto.getDescricao() + " excede o estoque disponível."
									+ " Estoque atual: " + estoqueDisponivel);

					// On failure the order's payment forms are emptied and replaced with a new
					// empty list, so a rejected order leaves with no payment forms. The check
					// stops at the first offending item, so only that product is reported.
					pedido.getFormasPagamento().clear();
					pedido.setFormasPagamento(new ArrayList<>());
					return false; // Produto inválido, não deve ser vendido
				}
			}
		}
		return true; // Produto pode ser vendido
	}

	/**
	 * Paints the deadline card and its two labels in one colour that depends on the order status
	 * and the days left, and writes the matching text.
	 */
	public void diasRestantes(Date dataPrazo) {
		LocalDate dataAtual = LocalDate.now();
		long diasDeDiferenca = 0;
		LocalDate prazoDate = null;
		Date datePrazo = null;

		// Foreground colours are reset on every call before the background is chosen, so the text
		// stays light on whichever card colour follows.
		diasRestantes.setForeground(SWTResourceManager.getColor(248, 248, 255));
		lblDataEmissao.setForeground(SWTResourceManager.getColor(255, 255, 255));
		txtUsuarioPedido.setForeground(SWTResourceManager.getColor(255, 255, 255));

		if (prazoEntrega.getValue() != null) {
			datePrazo = prazoEntrega.getValue();
		} else {
			datePrazo = dataValidade.getValue();
		}
		// Converter Date para LocalDate
		if (dataPrazo == null) {
			prazoDate = datePrazo.toInstant()
					.atZone(ZoneId.systemDefault())
					.toLocalDate();
		} else {
			prazoDate = dataPrazo.toInstant()
					.atZone(ZoneId.systemDefault())
					.toLocalDate();
		}

		// Whole calendar days from today to the deadline, in the system time zone, so the time of
		// day on either date does not matter. A deadline of tomorrow gives 1 and one of yesterday
		// gives -1.
		diasDeDiferenca = ChronoUnit.DAYS.between(dataAtual, prazoDate);

		// Only open orders show a countdown or delay. For any other status the same difference is
		// shown as an absolute "finished" count. In that case a date 3 days ago and one 3 days
		// ahead both read "3 Dias".
		if (viewModel.getPedido()
				.getStatusPedido()
				.equals(Status.ABERTO)) {
			// There are four bands, checked in this order: negative means late, more than 1 is
			// plural, exactly 1 is singular, and the remaining case, 0, means due today.
			if (diasDeDiferenca < 0) {
				diasRestantes.setText("Atrasado em: " + Math.abs(diasDeDiferenca) + " Dias");
				cardDias.setBackground(SWTResourceManager.getColor(3));
				diasRestantes.setBackground(SWTResourceManager.getColor(3));
				lblDataEmissao.setBackground(SWTResourceManager.getColor(3));
				txtUsuarioPedido.setBackground(SWTResourceManager.getColor(3));
			} else if (diasDeDiferenca > 1) {
				diasRestantes.setText("Dias restantes: " + Math.abs(diasDeDiferenca));
				cardDias.setBackground(SWTResourceManager.getColor(6));
				diasRestantes.setBackground(SWTResourceManager.getColor(6));
				lblDataEmissao.setBackground(SWTResourceManager.getColor(6));
				txtUsuarioPedido.setBackground(SWTResourceManager.getColor(6));
			} else if (diasDeDiferenca == 1) {
				diasRestantes.setText("Dia restante: " + Math.abs(diasDeDiferenca));
				cardDias.setBackground(SWTResourceManager.getColor(6));
				diasRestantes.setBackground(SWTResourceManager.getColor(6));
				lblDataEmissao.setBackground(SWTResourceManager.getColor(6));
				txtUsuarioPedido.setBackground(SWTResourceManager.getColor(6));
			} else {
				diasRestantes.setText("Prazo vence hoje");
				cardDias.setBackground(SWTResourceManager.getColor(237, 139, 22));
				diasRestantes.setBackground(SWTResourceManager.getColor(237, 139, 22));
				lblDataEmissao.setBackground(SWTResourceManager.getColor(237, 139, 22));
				txtUsuarioPedido.setBackground(SWTResourceManager.getColor(237, 139, 22));
			}
		} else {
			// Only an exact difference of 1 gets the singular wording. A difference of -1 still
			// falls to the plural branch, even though its absolute value is also 1.
			if (diasDeDiferenca == 1) {
				diasRestantes.setText("Finalizado a: " + Math.abs(diasDeDiferenca) + " Dia");
				cardDias.setBackground(SWTResourceManager.getColor(9));
				diasRestantes.setBackground(SWTResourceManager.getColor(9));
				lblDataEmissao.setBackground(SWTResourceManager.getColor(9));
				txtUsuarioPedido.setBackground(SWTResourceManager.getColor(9));
			} else {
				diasRestantes.setText("Finalizado a: " + Math.abs(diasDeDiferenca) + " Dias");
				cardDias.setBackground(SWTResourceManager.getColor(9));
				diasRestantes.setBackground(SWTResourceManager.getColor(9));
				lblDataEmissao.setBackground(SWTResourceManager.getColor(9));
				txtUsuarioPedido.setBackground(SWTResourceManager.getColor(9));
			}
		}

	}

	/**
	 * Binds each form widget to a property path on the order held by the view model. The bindings
	 * observe the order instance present when this runs. If the view model's order is replaced
	 * later, the bindings must be rebuilt.
	 */
	protected DataBindingContext initDataBinding() {
		bindingContext = new DataBindingContext();
		IObservableValue txtNumORcamentoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtNumPedido);
		IObservableValue orcamentoServicegetOrcamentoNumeroOrcamentoObserveValue = PojoProperties
				.value("numeroPedido")
				.observe(viewModel.getPedido());
		bindingContext.bindValue(txtNumORcamentoObserveTextObserveWidget,
				orcamentoServicegetOrcamentoNumeroOrcamentoObserveValue,
				null, null);
		IObservableValue txtDataValidadeObserveTextObserveWidget = new DateChooserComboAdapterObservableValue(
				dataValidade);
		IObservableValue orcamentoServicegetOrcamentoValidadeObserveValue = PojoProperties
				.value("validade")
				.observe(viewModel.getPedido());
		bindingContext.bindValue(txtDataValidadeObserveTextObserveWidget,
				orcamentoServicegetOrcamentoValidadeObserveValue,
				null, null);
		IObservableValue txtObservacaoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtObservacao);
		IObservableValue orcamentoServicegetOrcamentoObservacaoObserveValue = PojoProperties.value("observacao")
				.observe(viewModel.getPedido());
		bindingContext.bindValue(txtObservacaoObserveTextObserveWidget,
				orcamentoServicegetOrcamentoObservacaoObserveValue,
				null, null);
		IObservableValue txtPrazoEntregaeObserveTextObserveWidget = new DateChooserComboAdapterObservableValue(
				prazoEntrega);
		IObservableValue orcamentoServicegetOrcamentoPrazoEntregaObserveValue = PojoProperties
				.value("prazoEntrega")
				.observe(viewModel.getPedido());
		bindingContext.bindValue(txtPrazoEntregaeObserveTextObserveWidget,
				orcamentoServicegetOrcamentoPrazoEntregaObserveValue,
				null, null);
		IObservableValue txtNomeResponsavelObserveTextObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtNomeResponsavel);
		IObservableValue nomeResponsavelObserveValue = PojoProperties.value("nomeResponsavel")
				.observe(viewModel.getPedido());
		bindingContext.bindValue(txtNomeResponsavelObserveTextObserveWidget, nomeResponsavelObserveValue, null, null);
		IObservableValue observeTextTvtValorFreteObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtValorFrete);
		IObservableValue valorFreteOrcamentoServicegetOrcamentoObserveValue = PojoProperties.value("valorFrete")
				.observe(viewModel.getPedido());
		// Money fields are parsed from text into BigDecimal and shown back with exactly two
		// decimal places.
		bindingContext.bindValue(observeTextTvtValorFreteObserveWidget,
				valorFreteOrcamentoServicegetOrcamentoObserveValue,
				DataBindHelper.stringToBigDecimalConverter(),
				DataBindHelper.bigDecimalToMoneyStringConverter(2, 2));

		IObservableValue observeTextTxtSituacaoObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtSituacao);
		// Nested paths such as statusPedido.descricao are observed through the order. The
		// displayed value depends on the intermediate object.
		IObservableValue statusOrcamentodescricaoOrcamentoServicegetOrcamentoObserveValue = PojoProperties
				.value("statusPedido.descricao")
				.observe(viewModel.getPedido());
		bindingContext.bindValue(observeTextTxtSituacaoObserveWidget,
				statusOrcamentodescricaoOrcamentoServicegetOrcamentoObserveValue,
				null, null);

		// These read-only text widgets are observed with SWT.NONE instead of SWT.Modify, so typing
		// in them does not feed changes back through a modify event.
		IObservableValue observeTextVendedorObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtVendedor);
		IObservableValue orcamentoVendedorcodigoDescricaoServicePedidoObserveValue = PojoProperties
				.value("vendedorFuncionario.codigoNome")
				.observe(viewModel.getPedido());
		bindingContext.bindValue(observeTextVendedorObserveWidget,
				orcamentoVendedorcodigoDescricaoServicePedidoObserveValue,
				null, null);
		IObservableValue observeTextTransportadorObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtTransportador);
		IObservableValue orcamentoTransportadorCodigoDescricaoServicePedidoObserveValue = PojoProperties
				.value("transportador.razaoSocial")
				.observe(viewModel.getPedido());
		bindingContext.bindValue(observeTextTransportadorObserveWidget,
				orcamentoTransportadorCodigoDescricaoServicePedidoObserveValue,
				null, null);
		IObservableValue observeTextTxtNomeObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNome);
		IObservableValue nomeOrcamentoServicegetOrcamentoObserveValue = PojoProperties.value("nome")
				.observe(viewModel.getPedido());
		bindingContext.bindValue(observeTextTxtNomeObserveWidget,
				nomeOrcamentoServicegetOrcamentoObserveValue,
				null, null);
		IObservableValue observeTextTxtCpfObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCpf);
		IObservableValue cpfOrcamentoServicegetOrcamentoObserveValue = PojoProperties.value("cpf")
				.observe(viewModel.getPedido());
		bindingContext.bindValue(observeTextTxtCpfObserveWidget,
				cpfOrcamentoServicegetOrcamentoObserveValue,
				null, null);

		IObservableValue observeTextTxtTelefoneObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtTelefone);
		IObservableValue telefoneOrcamentoServicegetOrcamentoObserveValue = PojoProperties.value("telefone")
				.observe(viewModel.getPedido());
		// Phone and mobile fields use a converter pair between the stored value and the displayed
		// phone text.
		bindingContext.bindValue(observeTextTxtTelefoneObserveWidget,
				telefoneOrcamentoServicegetOrcamentoObserveValue,
				DataBindHelper.foneToStringConvert(),
				DataBindHelper.stringToFoneConvert());

		IObservableValue observeTextTxtContatoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtContato);
		IObservableValue contatoOrcamentoServicegetOrcamentoObserveValue = PojoProperties.value("contato")
				.observe(viewModel.getPedido());
		bindingContext.bindValue(observeTextTxtContatoObserveWidget,
				contatoOrcamentoServicegetOrcamentoObserveValue,
				null, null);

		IObservableValue observeTextTxtNaturezaOperacaoObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtNaturezaOperacao);
		IObservableValue naturezaOperacaoServicePedidogetPedidoObserveValue = PojoProperties.value("natureza.descricao")
				.observe(viewModel.getPedido());
		bindingContext.bindValue(observeTextTxtNaturezaOperacaoObserveWidget,
				naturezaOperacaoServicePedidogetPedidoObserveValue,
				null, null);

		IObservableValue observeTextTxtCelularObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtCelular);
		IObservableValue celularServicegetPedidoObserveValue = PojoProperties.value("celular")
				.observe(viewModel.getPedido());
		bindingContext.bindValue(observeTextTxtCelularObserveWidget, celularServicegetPedidoObserveValue, DataBindHelper.foneToStringConvert(), DataBindHelper.stringToFoneConvert());
		IObservableValue observeTextTxtHistoricoNegociacaoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtHistoricoNegociacao);
		IObservableValue historicoNegociacaoServicegetPedidoObserveValue = PojoProperties.value("historicoNegociacao").observe(viewModel.getPedido());
		bindingContext.bindValue(observeTextTxtHistoricoNegociacaoObserveWidget, historicoNegociacaoServicegetPedidoObserveValue,
				null, null);

		// Combo selections are bound directly to the order's enum-like properties. The combo input
		// must contain the same instances the order holds for selection to match.
		IObservableValue observeSingleSelectionCvSituacao = ViewerProperties.singleSelection().observe(cvSituacao);
		IObservableValue situacaoViewModelgetOrdemServicoObserveValue = PojoProperties.value("situacaoPedido")
				.observe(viewModel.getPedido());
		bindingContext.bindValue(observeSingleSelectionCvSituacao, situacaoViewModelgetOrdemServicoObserveValue,
				null, null);
		IObservableValue cvTipoFreteObserveSingleSelection = ViewerProperties.singleSelection().observe(cvTipoFrete);
		IObservableValue notaFiscalServicegetNotaFiscalFretePorContaObserveValue = PojoProperties.value("tipoFrete")
				.observe(viewModel.getPedido());

		bindingContext.bindValue(cvTipoFreteObserveSingleSelection,
				notaFiscalServicegetNotaFiscalFretePorContaObserveValue,
				null, null);

		IObservableValue observeTextTxtTotalizadorDescontoObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtTotalizadorDesconto);
		IObservableValue valorDescontoProdutosViewModelgetOrcamentoObserveValue = PojoProperties
				.value("valorDescontoProdutos")
				.observe(viewModel.getPedido());
		bindingContext.bindValue(observeTextTxtTotalizadorDescontoObserveWidget,
				valorDescontoProdutosViewModelgetOrcamentoObserveValue,
				DataBindHelper.stringToBigDecimalConverter(),
				DataBindHelper.bigDecimalToMoneyStringConverter(2, 2));
		// The freight total shows the same valorFrete property as the editable freight field, so
		// both display the same value.
		IObservableValue observeTextTotalValorFreteObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtTotalizadorFrete);
		IObservableValue valorTotalFreteOrcamentoServicegetOrcamentoObserveValue = PojoProperties
				.value("valorFrete")
				.observe(viewModel.getPedido());
		bindingContext.bindValue(observeTextTotalValorFreteObserveWidget,
				valorTotalFreteOrcamentoServicegetOrcamentoObserveValue,
				DataBindHelper.stringToBigDecimalConverter(),
				DataBindHelper.bigDecimalToMoneyStringConverter(2, 2));
		IObservableValue observeTextLblTotalizadorProdutosObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtTotalizadorProdutos);
		IObservableValue valorProdutosViewModelgetOrcamentoObserveValue = PojoProperties
				.value("valorProdutos")
				.observe(viewModel.getPedido());
		bindingContext.bindValue(observeTextLblTotalizadorProdutosObserveWidget,
				valorProdutosViewModelgetOrcamentoObserveValue,
				DataBindHelper.stringToBigDecimalConverter(),
				DataBindHelper.bigDecimalToMoneyStringConverter(2, 2));

		// The term-price widgets are bound only when they exist and are not disposed. This lets
		// layouts without them skip these bindings.
		if (txtTotalizadorProdutosAPrazo != null && !txtTotalizadorProdutosAPrazo.isDisposed()) {
			IObservableValue observeTextLblTotalizadorProdutosAPrazoObserveWidget = WidgetProperties.text(SWT.NONE)
					.observe(txtTotalizadorProdutosAPrazo);
			IObservableValue valorProdutosAPrazoViewModelgetOrcamentoObserveValue = PojoProperties
					.value("valorProdutosAPrazo")
					.observe(viewModel.getPedido());
			bindingContext.bindValue(observeTextLblTotalizadorProdutosAPrazoObserveWidget,
					valorProdutosAPrazoViewModelgetOrcamentoObserveValue,
					DataBindHelper.stringToBigDecimalConverter(),
					DataBindHelper.bigDecimalToMoneyStringConverter(2, 2));
		}

		IObservableValue observeTextTxtValorTotalObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorAvista);
		IObservableValue valorTotalViewModelgetOrcamentoObserveValue = PojoProperties
				.value("valorTotal")
				.observe(viewModel.getPedido());
		bindingContext.bindValue(observeTextTxtValorTotalObserveWidget,
				valorTotalViewModelgetOrcamentoObserveValue,
				DataBindHelper.stringToBigDecimalConverter(),
				DataBindHelper.bigDecimalToMoneyStringConverter(2, 2));
		if (txtValorPrazo != null && !txtValorPrazo.isDisposed()) {
			IObservableValue observeTextTxtValorTotalAPrazoObserveWidget = WidgetProperties.text(SWT.Modify)
					.observe(txtValorPrazo);
			IObservableValue valorTotalAPrazoViewModelgetOrcamentoObserveValue = PojoProperties
					.value("valorTotalAPrazo")
					.observe(viewModel.getPedido());
			bindingContext.bindValue(observeTextTxtValorTotalAPrazoObserveWidget,
					valorTotalAPrazoViewModelgetOrcamentoObserveValue,
					DataBindHelper.stringToBigDecimalConverter(),
					DataBindHelper.bigDecimalToMoneyStringConverter(2, 2));
		}
		// The product table is fed from an observable list on produtosPedido, so items added to or
		// removed from that list through the observable appear in the table without a manual
		// refresh.
		IObservableList produtosOrcamentoTabelaServicegetOrcamentogetProdutoObserveList = PojoProperties
				.list("produtosPedido")
				.observe(viewModel.getPedido());
		ObservableListContentProvider listContentProviderProdutos = new ObservableListContentProvider();
		tvProdutos.setContentProvider(listContentProviderProdutos);
		tvProdutos.setInput(produtosOrcamentoTabelaServicegetOrcamentogetProdutoObserveList);

		// The enabled-state bindings are added last, after all value bindings exist in the same
		// context.
		bindEnabled(bindingContext);

		return bindingContext;
	}

}
