package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.viewmodel.ParametroImpressaoViewModel;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

/**
 * Editor for the print parameters. Every widget field must be created before bindingGrupoImpressao
 * runs, because each binding observes the widget instance it finds at that moment.
 */
public class ParametroImpressaoEditor extends VelvonorEditor {

	private ParametroImpressaoViewModel viewModel;

	private Button btnImprimirComprovanteCozinhaUnitario;
	private Button btnAutoAuxServico;
	private Button btnExportarObservacaoAuxServico;

	private Spinner spinnerQuantidadeGeradaComprovanteAuxiliarVenda;
	private Spinner spinnerQuantidadeGeradaDanfe;
	private Spinner spinnerQuantidadeGeradaCfe;
	private Spinner spinnerQuantidadeGeradaCondicional;
	private Spinner spinnerQuantidadeGeradaDevolucao;
	private Spinner spinnerValeCompra;
	private Spinner spinnerQuantidadeGeradaPedido;
	private Spinner spinnerQuantidadeGeradaOrdemServico;
	private Spinner spinnerQuantidadeDanfeNfc;
	private Spinner spinnerQuantidadeGeradaCreditoCliente;
	private Spinner spinnerQuantidadeGeradaOrcamento;
	private Spinner spinnerQuantidadeGeradaDelivery;
	private Spinner spinnerQuantidadeGeradaMovCaixa;
	private Spinner spinnerQuantidadeGeradaProdutosVendidos;
	private Spinner spinnerQuantidadeGeradaResumoVendas;
	private Spinner spinnerQuantidadeGeradaSangria;
	private Spinner spinnerComprovanteRecibo;
	private Spinner spinnerQuantidadeGeradaComprovantePromissoria;
	private Spinner spinnerQuantidadeAuxServico;

	private Text txtImpressoraDanfeNfce;
	private Text txtImpressoraDanfe;
	private Text txtImpressoraAuxVenda;
	private Text txtImpressoraExtratoCfe;
	private Text txtImpressoraTermoCondicional;
	private Text txtImpressoraDevolucaoTroca;
	private Text txtImpressoraValeCompras;
	private Text txtImpressoraPedido;
	private Text txtImpressoraPedidoEtiquetaProduto;
	private Text txtImpressoraOrdemServico;
	private Text txtImpressoraOrcamento;
	private Text txtImpressoraCreditoCliente;
	private Text txtImpressoraMovimentacaoCaixa;
	private Text txtImpressoraRelatorioResumoVendas;
	private Text txtImpressoraRecibo;
	private Text txtImpressoraPromissoria;
	private Text txtProdutosVendidos;
	private Text txtImpressoraRelatorioComprovanteSangria;
	private Text txtGrupoImpressaoDelivery;
	private Text txtImpressoraAdiantamento;
	private Text txtImpressoraAuxServico;

	/*
	 * Binds the printer-group text fields, the print-count spinners and the
	 * checkboxes to the print parameters of the view model.
	 */
	private void bindingGrupoImpressao(DataBindingContext bindingContext) {
		// text(0) passes event type 0 (SWT.NONE), so the observable listens to no modify event.
		// Typing does not reach the model on each keystroke; the value moves only when the binding
		// context is told to update the model from its targets. Switching to SWT.Modify would
		// change when the model is written.
		IObservableValue<String> observeTextTxtImpressoraDanfeNfceObserveWidget = WidgetProperties.text(0)
				.observe(txtImpressoraDanfeNfce);
		// PojoProperties does not listen for property changes on the model. Setting these values
		// in code after binding does not refresh the widget until the targets are updated again.
		// The nested path "group.codigoNomeImpressora" is resolved through the group object at
		// each access. If that group is null, the read yields null and a write has no object to
		// land on, so the group should exist before binding.
		IObservableValue<Object> grupoImpressaoDanfeNfceViewModelgetParametroImpressaoObserveValue = PojoProperties
				.value("grupoImpressaoDanfeNfce.codigoNomeImpressora")
				.observe(viewModel.getParametroImpressao());
		// Every text binding below repeats this shape: the widget's text observed with event 0,
		// bound to the codigoNomeImpressora of one print group. The property path string is
		// checked only by reflection at runtime, so a renamed getter or setter fails silently here
		// rather than at compile time.
		bindingContext.bindValue(observeTextTxtImpressoraDanfeNfceObserveWidget,
				grupoImpressaoDanfeNfceViewModelgetParametroImpressaoObserveValue, null, null);
		IObservableValue<String> observeTextTxtImpressoraDanfeObserveWidget = WidgetProperties.text(0)
				.observe(txtImpressoraDanfe);
		IObservableValue<Object> grupoImpressaoDanfeViewModelgetParametroImpressaoObserveValue = PojoProperties
				.value("grupoImpressaoDanfe.codigoNomeImpressora")
				.observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeTextTxtImpressoraDanfeObserveWidget,
				grupoImpressaoDanfeViewModelgetParametroImpressaoObserveValue, null, null);
		IObservableValue<String> observeTextTxtImpressoraAuxVendaObserveWidget = WidgetProperties.text(0)
				.observe(txtImpressoraAuxVenda);
		IObservableValue<Object> grupoImpressaoAuxVendaViewModelgetParametroImpressaoObserveValue = PojoProperties
				.value("grupoImpressaoAuxiliarVenda.codigoNomeImpressora")
				.observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeTextTxtImpressoraAuxVendaObserveWidget,
				grupoImpressaoAuxVendaViewModelgetParametroImpressaoObserveValue, null, null);
		IObservableValue<String> observeTextTxtImpressoraSatObserveWidget = WidgetProperties.text(0)
				.observe(txtImpressoraExtratoCfe);
		IObservableValue<Object> grupoImpressaoSatViewModelgetParametroImpressaoObserveValue = PojoProperties
				.value("grupoImpressaoExtratoCfe.codigoNomeImpressora")
				.observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeTextTxtImpressoraSatObserveWidget,
				grupoImpressaoSatViewModelgetParametroImpressaoObserveValue, null, null);
		IObservableValue<String> observeTextTxtImpressoraTermoCondicionalObserveWidget = WidgetProperties.text(0)
				.observe(txtImpressoraTermoCondicional);
		IObservableValue<Object> grupoImpressaoTermoCondicionalViewModelgetParametroImpressaoObserveValue = PojoProperties
				.value("grupoImpressaoTermoCondicional.codigoNomeImpressora")
				.observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeTextTxtImpressoraTermoCondicionalObserveWidget,
				grupoImpressaoTermoCondicionalViewModelgetParametroImpressaoObserveValue, null, null);
		IObservableValue<String> observeTextTxtImpressoraDevolucaoTrocaObserveWidget = WidgetProperties.text(0)
				.observe(txtImpressoraDevolucaoTroca);
		IObservableValue<Object> grupoImpressaoDevolucaoTrocaViewModelgetParametroImpressaoObserveValue = PojoProperties
				.value("grupoImpressaoDevolucaoTroca.codigoNomeImpressora")
				.observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeTextTxtImpressoraDevolucaoTrocaObserveWidget,
				grupoImpressaoDevolucaoTrocaViewModelgetParametroImpressaoObserveValue, null, null);
		IObservableValue<String> observeTextTxtImpressoraValeComprasObserveWidget = WidgetProperties.text(0)
				.observe(txtImpressoraValeCompras);
		IObservableValue<Object> grupoImpressaoValeComprasViewModelgetParametroImpressaoObserveValue = PojoProperties
				.value("grupoImpressaoValeCompras.codigoNomeImpressora")
				.observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeTextTxtImpressoraValeComprasObserveWidget,
				grupoImpressaoValeComprasViewModelgetParametroImpressaoObserveValue, null, null);
		// This field is bound to the grupoComprovanteAdiantamentoContaGourmet group, not to a
		// group named after the field.
		IObservableValue<String> observeTextTxtImpressoraComprovanteObserveWidget = WidgetProperties.text(0)
				.observe(txtImpressoraAdiantamento);
		IObservableValue<Object> grupoImpressaoComprovanteViewModelgetParametroImpressaoObserveValue = PojoProperties
				.value("grupoComprovanteAdiantamentoContaGourmet.codigoNomeImpressora")
				.observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeTextTxtImpressoraComprovanteObserveWidget,
				grupoImpressaoComprovanteViewModelgetParametroImpressaoObserveValue, null, null);
		IObservableValue<String> observeTextTxtImpressoraPedidoObserveWidget = WidgetProperties.text(0)
				.observe(txtImpressoraPedido);
		IObservableValue<Object> grupoImpressaoPedidoViewModelgetParametroImpressaoObserveValue = PojoProperties
				.value("grupoImpressaoPedido.codigoNomeImpressora")
				.observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeTextTxtImpressoraPedidoObserveWidget,
				grupoImpressaoPedidoViewModelgetParametroImpressaoObserveValue, null, null);
		IObservableValue<String> observeTextTxtImpressoraPedidoEtiquetaProdutoObserveWidget = WidgetProperties.text(0)
				.observe(txtImpressoraPedidoEtiquetaProduto);
		IObservableValue<Object> grupoImpressaoPedidoEtiquetaProdutoViewModelgetParametroImpressaoObserveValue = PojoProperties
				.value("grupoImpressaoPedidoEtiqueta.codigoNomeImpressora")
				.observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeTextTxtImpressoraPedidoEtiquetaProdutoObserveWidget,
				grupoImpressaoPedidoEtiquetaProdutoViewModelgetParametroImpressaoObserveValue, null, null);
		IObservableValue<String> observeTextTxtImpressoraOrdemServicoObserveWidget = WidgetProperties.text(0)
				.observe(txtImpressoraOrdemServico);
		IObservableValue<Object> grupoImpressaoOrdemServicoViewModelgetParametroImpressaoObserveValue = PojoProperties
				.value("grupoImpressaoOrdemServico.codigoNomeImpressora")
				.observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeTextTxtImpressoraOrdemServicoObserveWidget,
				grupoImpressaoOrdemServicoViewModelgetParametroImpressaoObserveValue, null, null);
		IObservableValue<String> observeTextTxtImpressoraOrcamentoObserveWidget = WidgetProperties.text(0)
				.observe(txtImpressoraOrcamento);
		IObservableValue<Object> grupoImpressaoOrcamentoViewModelgetParametroImpressaoObserveValue = PojoProperties
				.value("grupoImpressaoOrcamento.codigoNomeImpressora")
				.observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeTextTxtImpressoraOrcamentoObserveWidget,
				grupoImpressaoOrcamentoViewModelgetParametroImpressaoObserveValue, null, null);
		IObservableValue<String> observeTextTxtImpressoraCreditoClienteObserveWidget = WidgetProperties.text(0)
				.observe(txtImpressoraCreditoCliente);
		IObservableValue<Object> grupoImpressaoCreditoClienteViewModelgetParametroImpressaoObserveValue = PojoProperties
				.value("grupoImpressaoCreditoCliente.codigoNomeImpressora")
				.observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeTextTxtImpressoraCreditoClienteObserveWidget,
				grupoImpressaoCreditoClienteViewModelgetParametroImpressaoObserveValue, null, null);
		IObservableValue<String> observeTextTxtImpressoraMovimentacaoCaixaObserveWidget = WidgetProperties.text(0)
				.observe(txtImpressoraMovimentacaoCaixa);
		IObservableValue<Object> grupoImpressaoMovimentacaoCaixaViewModelgetParametroImpressaoObserveValue = PojoProperties
				.value("grupoImpressaoRelatorioMovimentacaoCaixa.codigoNomeImpressora")
				.observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeTextTxtImpressoraMovimentacaoCaixaObserveWidget,
				grupoImpressaoMovimentacaoCaixaViewModelgetParametroImpressaoObserveValue, null, null);
		IObservableValue<String> observeTextTxtImpressoraRelatorioResumoVendasObserveWidget = WidgetProperties.text(0)
				.observe(txtImpressoraRelatorioResumoVendas);
		IObservableValue<Object> grupoImpressaoResumoVendasViewModelgetParametroImpressaoObserveValue = PojoProperties
				.value("grupoImpressaoRelatorioResumoVendasAndCaixa.codigoNomeImpressora")
				.observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeTextTxtImpressoraRelatorioResumoVendasObserveWidget,
				grupoImpressaoResumoVendasViewModelgetParametroImpressaoObserveValue, null, null);
		IObservableValue<String> observeTextTxtImpressoraReciboObserveWidget = WidgetProperties.text(0)
				.observe(txtImpressoraRecibo);
		IObservableValue<Object> grupoImpressaoReciboViewModelgetParametroImpressaoObserveValue = PojoProperties
				.value("grupoImpressaoRecibo.codigoNomeImpressora")
				.observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeTextTxtImpressoraReciboObserveWidget,
				grupoImpressaoReciboViewModelgetParametroImpressaoObserveValue, null, null);
		IObservableValue<String> observeTextTxtImpressoraPromissoriaObserveWidget = WidgetProperties.text(0)
				.observe(txtImpressoraPromissoria);
		IObservableValue<Object> grupoImpressaoPromissoriaViewModelgetParametroImpressaoObserveValue = PojoProperties
				.value("grupoImpressaoPromissoria.codigoNomeImpressora")
				.observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeTextTxtImpressoraPromissoriaObserveWidget,
				grupoImpressaoPromissoriaViewModelgetParametroImpressaoObserveValue, null, null);
		IObservableValue<String> observeTextTxtImpressoraProdutosVendidosObserveWidget = WidgetProperties.text(0)
				.observe(txtProdutosVendidos);
		IObservableValue<Object> grupoImpressaoProdutosVendidosViewModelgetParametroImpressaoObserveValue = PojoProperties
				.value("grupoImpressaoRelatorioProdutosVendidos.codigoNomeImpressora")
				.observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeTextTxtImpressoraProdutosVendidosObserveWidget,
				grupoImpressaoProdutosVendidosViewModelgetParametroImpressaoObserveValue, null, null);
		IObservableValue<String> observeTextTxtImpressoraRelatorioComprovanteSangriaObserveWidget = WidgetProperties
				.text(0).observe(txtImpressoraRelatorioComprovanteSangria);
		IObservableValue<Object> grupoImpressaoConprovanteSangriaViewModelgetParametroImpressaoObserveValue = PojoProperties
				.value("grupoImpressaoComprovanteSangria.codigoNomeImpressora")
				.observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeTextTxtImpressoraRelatorioComprovanteSangriaObserveWidget,
				grupoImpressaoConprovanteSangriaViewModelgetParametroImpressaoObserveValue, null, null);
		IObservableValue<String> observeTextTxtGrupoImpressaoDeliveryObserveWidget = WidgetProperties.text(0)
				.observe(txtGrupoImpressaoDelivery);
		IObservableValue<Object> grupoImpressaoDeliveryViewModelgetParametroImpressaoObserveValue = PojoProperties
				.value("grupoImpressaoRelatorioDelivery.codigoNomeImpressora")
				.observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeTextTxtGrupoImpressaoDeliveryObserveWidget,
				grupoImpressaoDeliveryViewModelgetParametroImpressaoObserveValue, null, null);
		// A checkbox selection is observed as Boolean. The model property must accept a boolean or
		// Boolean, or the default conversion fails when it writes the value back.
		IObservableValue<Boolean> observeSelectionBtnImprimirComprovanteCozinhaUnitarioObserveWidget = WidgetProperties
				.selection().observe(btnImprimirComprovanteCozinhaUnitario);
		IObservableValue<Object> imprimirComprovanteCozinhaUnitarioViewModelgetParametroContaGourmetObserveValue = PojoProperties
				.value("imprimirComprovanteCozinhaUnitario")
				.observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeSelectionBtnImprimirComprovanteCozinhaUnitarioObserveWidget,
				imprimirComprovanteCozinhaUnitarioViewModelgetParametroContaGourmetObserveValue, null, null);
		// Spinner selection is observed as Integer, already clamped to the spinner's own minimum
		// and maximum. Any range limit on copy counts therefore comes from how each spinner is
		// configured, not from this binding. When the model holds a value outside that range, SWT
		// clamps what is shown, and that value can flow back on the next model update.
		IObservableValue<Integer> observeQtdComprovanteAuxiliarTableObserveWidget = WidgetProperties.selection()
				.observe(spinnerQuantidadeGeradaComprovanteAuxiliarVenda);
		// Spinner bindings target flat printNumber* properties directly on the parameter object,
		// with no nested group in the path. They follow the same rule: exact accessor names are
		// resolved at runtime.
		IObservableValue<Object> qtdComprovanteHandlergetParametrosEmpresaObserveValue = PojoProperties
				.value("printNumberComprovanteAuxiliar")
				.observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeQtdComprovanteAuxiliarTableObserveWidget,
				qtdComprovanteHandlergetParametrosEmpresaObserveValue, null, null);
		IObservableValue<Integer> observeQtdDanfeNFCTableObserveWidget = WidgetProperties.selection()
				.observe(spinnerQuantidadeDanfeNfc);
		IObservableValue<Object> qtdDanfeNfcHandlergetParametrosEmpresaObserveValue = PojoProperties
				.value("printNumberDanfeNfc").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeQtdDanfeNFCTableObserveWidget,
				qtdDanfeNfcHandlergetParametrosEmpresaObserveValue, null, null);
		IObservableValue<Integer> observeQtdComprovanteExtratoCfeTableObserveWidget = WidgetProperties.selection()
				.observe(spinnerQuantidadeGeradaCfe);
		IObservableValue<Object> qtdExtratoCfeHandlergetParametrosEmpresaObserveValue = PojoProperties
				.value("printNumberExtratoCfe").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeQtdComprovanteExtratoCfeTableObserveWidget,
				qtdExtratoCfeHandlergetParametrosEmpresaObserveValue, null, null);
		IObservableValue<Integer> observeQtdCondicionalTableObserveWidget = WidgetProperties.selection()
				.observe(spinnerQuantidadeGeradaCondicional);
		IObservableValue<Object> qtdCondicionalHandlergetParametrosEmpresaObserveValue = PojoProperties
				.value("printNumberTermoCondicional")
				.observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeQtdCondicionalTableObserveWidget,
				qtdCondicionalHandlergetParametrosEmpresaObserveValue, null, null);
		IObservableValue<Integer> observeQtdCreditoClienteTableObserveWidget = WidgetProperties.selection()
				.observe(spinnerQuantidadeGeradaCreditoCliente);
		IObservableValue<Object> qtdCreditoClienteHandlergetParametrosEmpresaObserveValue = PojoProperties
				.value("printNumberCreditoCliente")
				.observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeQtdCreditoClienteTableObserveWidget,
				qtdCreditoClienteHandlergetParametrosEmpresaObserveValue, null, null);
		IObservableValue<Integer> observeQtdDafeAuxiliarTableObserveWidget = WidgetProperties.selection()
				.observe(spinnerQuantidadeGeradaDanfe);
		IObservableValue<Object> qtdDafeHandlergetParametrosEmpresaObserveValue = PojoProperties
				.value("printNumberDanfe").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeQtdDafeAuxiliarTableObserveWidget,
				qtdDafeHandlergetParametrosEmpresaObserveValue, null, null);
		IObservableValue<Integer> observeQtdDeliveryTableObserveWidget = WidgetProperties.selection()
				.observe(spinnerQuantidadeGeradaDelivery);
		IObservableValue<Object> qtdDeliveryHandlergetParametrosEmpresaObserveValue = PojoProperties
				.value("printNumberDelivery").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeQtdDeliveryTableObserveWidget,
				qtdDeliveryHandlergetParametrosEmpresaObserveValue, null, null);
		IObservableValue<Integer> observeQtdDevolucaoTableObserveWidget = WidgetProperties.selection()
				.observe(spinnerQuantidadeGeradaDevolucao);
		IObservableValue<Object> qtdDevolucaoHandlergetParametrosEmpresaObserveValue = PojoProperties
				.value("printNumberDevolucaoTroca")
				.observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeQtdDevolucaoTableObserveWidget,
				qtdDevolucaoHandlergetParametrosEmpresaObserveValue, null, null);
		IObservableValue<Integer> observeQtdMovCaixaTableObserveWidget = WidgetProperties.selection()
				.observe(spinnerQuantidadeGeradaMovCaixa);
		IObservableValue<Object> qtdMovCaixaHandlergetParametrosEmpresaObserveValue = PojoProperties
				.value("printNumberRelatorioMovimentacaoCaixa")
				.observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeQtdMovCaixaTableObserveWidget,
				qtdMovCaixaHandlergetParametrosEmpresaObserveValue, null, null);
		IObservableValue<Integer> observeQtdOrcamentoTableObserveWidget = WidgetProperties.selection()
				.observe(spinnerQuantidadeGeradaOrcamento);
		IObservableValue<Object> qtdOrcamentoHandlergetParametrosEmpresaObserveValue = PojoProperties
				.value("printNumberOrcamento").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeQtdOrcamentoTableObserveWidget,
				qtdOrcamentoHandlergetParametrosEmpresaObserveValue, null, null);
		IObservableValue<Integer> observeQtdOrdemServicoTableObserveWidget = WidgetProperties.selection()
				.observe(spinnerQuantidadeGeradaOrdemServico);
		IObservableValue<Object> qtdOrdemServicoHandlergetParametrosEmpresaObserveValue = PojoProperties
				.value("printNumberOrdemServico").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeQtdOrdemServicoTableObserveWidget,
				qtdOrdemServicoHandlergetParametrosEmpresaObserveValue, null, null);
		IObservableValue<Integer> observeQtdPedidoTableObserveWidget = WidgetProperties.selection()
				.observe(spinnerQuantidadeGeradaPedido);
		IObservableValue<Object> qtdPedidoHandlergetParametrosEmpresaObserveValue = PojoProperties
				.value("printNumberPedido").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeQtdPedidoTableObserveWidget,
				qtdPedidoHandlergetParametrosEmpresaObserveValue, null, null);
		IObservableValue<Integer> observeQtdProdutosVendidosTableObserveWidget = WidgetProperties.selection()
				.observe(spinnerQuantidadeGeradaProdutosVendidos);
		IObservableValue<Object> qtdProdutosVendidosHandlergetParametrosEmpresaObserveValue = PojoProperties
				.value("printNumberRealtorioProdutosVendidos")
				.observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeQtdProdutosVendidosTableObserveWidget,
				qtdProdutosVendidosHandlergetParametrosEmpresaObserveValue, null, null);
		IObservableValue<Integer> observeQtdResumoVendasTableObserveWidget = WidgetProperties.selection()
				.observe(spinnerQuantidadeGeradaResumoVendas);
		IObservableValue<Object> qtdResumoVendasHandlergetParametrosEmpresaObserveValue = PojoProperties
				.value("printNumberRelatorioResumoVendas")
				.observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeQtdResumoVendasTableObserveWidget,
				qtdResumoVendasHandlergetParametrosEmpresaObserveValue, null, null);
		IObservableValue<Integer> observeQtdSangriaTableObserveWidget = WidgetProperties.selection()
				.observe(spinnerQuantidadeGeradaSangria);
		// The Sangria spinner is bound to the property printNumberRelatorioSuprimento. Any change
		// to either side must keep this string and the model accessor in step.
		IObservableValue<Object> qtdSangriaHandlergetParametrosEmpresaObserveValue = PojoProperties
				.value("printNumberRelatorioSuprimento").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeQtdSangriaTableObserveWidget,
				qtdSangriaHandlergetParametrosEmpresaObserveValue, null, null);
		IObservableValue<Integer> observeQtdValeCompraTableObserveWidget = WidgetProperties.selection()
				.observe(spinnerValeCompra);
		IObservableValue<Object> qtdValeCompraHandlergetParametrosEmpresaObserveValue = PojoProperties
				.value("printNumberValeCompra").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeQtdValeCompraTableObserveWidget,
				qtdValeCompraHandlergetParametrosEmpresaObserveValue, null, null);
		IObservableValue<Integer> observeQtdPromissoriaTableObserveWidget = WidgetProperties.selection()
				.observe(spinnerQuantidadeGeradaComprovantePromissoria);
		IObservableValue<Object> qtdPromissoriaHandlergetParametrosEmpresaObserveValue = PojoProperties
				.value("printNumberComprovantePromissoria").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeQtdPromissoriaTableObserveWidget,
				qtdPromissoriaHandlergetParametrosEmpresaObserveValue, null, null);
		IObservableValue<Integer> observeQtdComprovanteReciboTableObserveWidget = WidgetProperties.selection()
				.observe(spinnerComprovanteRecibo);
		IObservableValue<Object> qtdComprovanteReciboHandlergetParametrosEmpresaObserveValue = PojoProperties
				.value("printNumberComprovanteRecibo").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeQtdComprovanteReciboTableObserveWidget,
				qtdComprovanteReciboHandlergetParametrosEmpresaObserveValue, null, null);
		// The btnAutoAuxServico checkbox drives gerarComprovanteAuxiliarServico. Like the other
		// checkboxes, it uses the selection observable and a Boolean value.
		IObservableValue<Boolean> observeSelectionBtnImprimirComprovanteAuxServicoObserveWidget = WidgetProperties
				.selection().observe(btnAutoAuxServico);
		IObservableValue<Object> imprimirComprovanteGetParametroAuxServicoObserveValue = PojoProperties
				.value("gerarComprovanteAuxiliarServico")
				.observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeSelectionBtnImprimirComprovanteAuxServicoObserveWidget,
				imprimirComprovanteGetParametroAuxServicoObserveValue, null, null);
		IObservableValue<Boolean> observeSelectionBtnExportarObservacaoAuxServicoObserveWidget = WidgetProperties
				.selection().observe(btnExportarObservacaoAuxServico);
		IObservableValue<Object> exportarObservacaoAuxServicoGetParametroAuxServicoObserveValue = PojoProperties
				.value("exportarObservacaoAuxServico")
				.observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeSelectionBtnExportarObservacaoAuxServicoObserveWidget,
				exportarObservacaoAuxServicoGetParametroAuxServicoObserveValue, null, null);
		// The service-auxiliary printer group is bound after its checkboxes. Order does not matter
		// between independent bindings, since each one syncs only its own pair of values.
		IObservableValue<String> observeTextTxtImpressoraauxServicoObserveWidget = WidgetProperties.text(0)
				.observe(txtImpressoraAuxServico);
		IObservableValue<Object> auxServicoViewModelgetParametroImpressaoObserveValue = PojoProperties
				.value("grupoImpressaoAuxServico.codigoNomeImpressora")
				.observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeTextTxtImpressoraauxServicoObserveWidget,
				auxServicoViewModelgetParametroImpressaoObserveValue, null, null);
		// The last spinner binding, for printNumberQuantidadeAuxServico. Adding a new print type
		// here takes three steps: observe the widget, observe the model path on
		// getParametroImpressao(), and call bindValue. Leaving out bindValue leaves the widget
		// unsynced without any error.
		IObservableValue<Integer> observeQuantidadeGeradaAuxServicoTableObserveWidget = WidgetProperties.selection()
				.observe(spinnerQuantidadeAuxServico);
		IObservableValue<Object> quantidadeGeradaAuxServicoEmpresaObserveValue = PojoProperties
				.value("printNumberQuantidadeAuxServico")
				.observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeQuantidadeGeradaAuxServicoTableObserveWidget,
				quantidadeGeradaAuxServicoEmpresaObserveValue, null, null);
	}
}
