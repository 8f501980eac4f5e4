package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.viewmodel.ParametroImpressaoViewModel;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.databinding.viewers.ViewerProperties;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

/*
 * Binds the screen widgets to the print-parameter properties of the view model.
 */
public class ParametroImpressaoEditor extends VelvonorEditor {
	private Button btnAcionarGuilhotinhaAutomaticamente;
	private Button btnPerguntarSeDesejaImprimir;
	private Button btnImpressaoCanhotoPedido;
	private Button btnImpressoAutomaticaCondicional;
	private Button btnImpressoAutomaticaOrdemServico;
	private Button btnImpressoAutomticaAps;
	private Button btnImpressoAutomaticaDevolucaoTroca;
	private Button btnImpressoAutomaticaCreditoCliente;
	private Button btnImpressoAutomaticaOrcamento;
	private Button btnImpressoAutomaticaExtratoCfe;
	private Button btnImpressoEconomico;
	private Button btnImpressaoAutomaticaVale;
	private Button btnImprimirCodigodeBarras;
	private Button btnImprimirEtiquetaOrdemServico2_2X3_2;
	private Button btnImprimirEtiquetaOrdemServico3_8X2_1;
	private Button btnImprimirResumoVendas;
	private Button btnImprimirAutomaticamenteDelivery;

	private Button btnImpressoAutomaticaNFCe;
	private Button btnImpressaoAutomaticaNFe;
	private Button btnImpressoAutomaticaAuxiliarVenda;
	private Button btnImpressoAutomaticaPedido;
	private Button btnImpressoAutomaticaRecibo;
	private Button btnImpressoAutomaticaPromissoria;
	private Button btnGerarRelatorioDetalhamentoVenda;

	private Button btnImprimirAutomaticamenteSangriaSuprimento;
	private Button btnImprimirEtiquetaEnderecamento;
	private Button btnImprimirComprovanteSangria;
	private Button btnImpressoAutomaticaBoleto;
	private Button btnImprimirProdutosVendidosAposFecharCaixa;

	private Button btnSolicitarOTipoDeRelatorioOrdemServico;
	private Button btnSolicitarOTipoDeRelatorioOrcamento;
	private Button btnAgruparComprovanteAuxiliar;
	private Button btnAgruparProdutosVendidos;

	private Button btnEtiquetaPedido;
	private Button btnEtiquetaPedido10X6_5;
	private Button btnValeDevolucao;
	private Button btnImprimirSaldoCliente;
	private Button btnMostrarValoresPagarNFC;

	private Spinner spnMargemOrdemServico;
	private Spinner spnMargemDanfeNfce;
	private Spinner spnQuantidadeItensFoco;
	private Spinner spnMargemAux;
	private Spinner spnMargemPedido;
	private Spinner spnMargemCondicional;
	private Spinner spnMargemRelatorioMovCaixa;
	private Spinner spnMargemDevolucaoTroca;
	private Spinner spnMargemCreditoCliente;
	private Spinner spnMargemOrcamento;
	private Spinner spnrMargemExtratoCfe;
	private Spinner spnMargemVale;
	private Spinner spnMargemRelatorioResumoCaixa;
	private Spinner spnAuxServico;
	private Spinner spnMargemRecibo;
	private Spinner spnMargemEsquerdaExtratoContas;
	private Spinner spnMargemEsquerdaDelivery;
	private Spinner spnMargemEsquerdaProdutosVendidos;
	private Spinner spnMargemRelatorioComprovanteSangria;

	private Text txtTermoPedido;

	private ComboViewer cvVisualizacaoProdutosDelivery;

	private Button btnImprimirAutomaticamenteAdicaoRemocaoComplemento;
	private Button btnGerarComprovanteAdicacaoRemocaoComplemento;
	private Button btnImpressaoAutomaticaChecklist;
	private Button btnImpressaoOrdemServicoEconomico;
	private Button btnVisualizarComprovanteOS;

	private Text txtTitulo_orcamento;
	private Text txtTitulo_pedido;

	private DataBindingContext bindingContext;

	private ParametroImpressaoViewModel viewModel;

	/**
	 * Builds one DataBindingContext that holds every binding on this screen and returns it, so the
	 * caller can refresh or dispose all of them together. The widgets and viewModel must already
	 * be assigned before this runs, because each observe call captures the instance it is given at
	 * that moment.
	 */
	protected DataBindingContext initDataBinding() {
		// Assigned to the field as well as returned, so bindingModeloImpressora and
		// bindingGrupoImpressao at the end can add their bindings to the same context.
		bindingContext = new DataBindingContext();
		// The raw IObservableValue cast sidesteps the generic mismatch between the widget
		// observable and the declared type. Because of this, the Boolean or Integer in the
		// variable type is never checked by the compiler; the real value types come from the
		// widget and the property.
		IObservableValue<Boolean> observeSelectionBtnImpressoAutomaticaApsObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnImpressoAutomaticaNFCe);
		// PojoProperties observes plain getters and setters without registering change listeners.
		// Widget edits are written into the model. A later change made directly on the model
		// object is not pushed back to the widget unless the bindings are refreshed or rebuilt.
		IObservableValue<Object> imprimirAutomaticamentePreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("imprimirAutomaticamenteNFCe").observe(viewModel.getParametroImpressao());
		// Null update strategies mean the default two-way policy applies. The widget is first
		// filled from the model, and each widget change is then copied back through the setter.
		bindingContext.bindValue(observeSelectionBtnImpressoAutomaticaApsObserveWidget, imprimirAutomaticamentePreferenciasServicegetPreferenciaObserveValue, null, null);
		// The SWT.Modify text property fires on every keystroke, so the tituloOrcamento setter is
		// called once for each character typed, not only when the field loses focus.
		IObservableValue<Boolean> observeSelectionTxtImpressaoOrcamentoObserveWidget = (IObservableValue) WidgetProperties.text(SWT.Modify).observe(txtTitulo_orcamento);
		// Each binding calls viewModel.getParametroImpressao() again. If the view model later
		// returns a different object, these bindings stay attached to the object returned here
		// until initDataBinding runs again.
		IObservableValue<Object> txtTituloOrcamentogetPreferenciaObserveValue = PojoProperties.value("tituloOrcamento").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeSelectionTxtImpressaoOrcamentoObserveWidget, txtTituloOrcamentogetPreferenciaObserveValue, null, null);
		IObservableValue<Boolean> observeSelectionTxtImpressaoPedidoObserveWidget = (IObservableValue) WidgetProperties.text(SWT.Modify).observe(txtTitulo_pedido);
		IObservableValue<Object> txtTituloPedidogetPreferenciaObserveValue = PojoProperties.value("tituloPedido").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeSelectionTxtImpressaoPedidoObserveWidget, txtTituloPedidogetPreferenciaObserveValue, null, null);
		IObservableValue<Boolean> observeSelectionbtnImpressoAutomaticaObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnImpressaoAutomaticaNFe);
		IObservableValue<Object> btnImpressoAutomaticaServicegetPreferenciaObserveValue = PojoProperties.value("imprimirAutomaticamenteNFe").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeSelectionbtnImpressoAutomaticaObserveWidget, btnImpressoAutomaticaServicegetPreferenciaObserveValue, null, null);
		IObservableValue<Boolean> observeSelectionBtnImpressoAutomaticaAuxObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnImpressoAutomaticaAuxiliarVenda);
		IObservableValue<Object> imprimirAutomaticamenteAPreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("imprimirAutomaticamenteAuxiliarVenda").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeSelectionBtnImpressoAutomaticaAuxObserveWidget, imprimirAutomaticamenteAPreferenciasServicegetPreferenciaObserveValue, null, null);
		IObservableValue<Boolean> observeSelectionbtnImprimirSaldoClienteObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnImprimirSaldoCliente);
		// The widget named for customer balance writes to mostrarValoresPagarAuxiliarVenda. The
		// link between widget and property is set by this string alone, not by the field name.
		IObservableValue<Object> btnImprimirSaldoClientePreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("mostrarValoresPagarAuxiliarVenda").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeSelectionbtnImprimirSaldoClienteObserveWidget, btnImprimirSaldoClientePreferenciasServicegetPreferenciaObserveValue, null, null);
		IObservableValue<Boolean> btnMostrarValoresPagarNFCClienteObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnMostrarValoresPagarNFC);
		IObservableValue<Object> btnMostrarValoresPagarNFCPreferenciaObserveValue = PojoProperties.value("mostrarValoresPagarNfc").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(btnMostrarValoresPagarNFCClienteObserveWidget, btnMostrarValoresPagarNFCPreferenciaObserveValue, null, null);
		// Spinner selection is an int. The bound property must therefore accept an integer value,
		// or the conversion fails when the value is copied.
		IObservableValue<Integer> observeMargemDanfeTableObserveWidget = (IObservableValue) WidgetProperties.selection().observe(spnMargemDanfeNfce);
		// The value is clamped to the spinner's minimum and maximum when it is shown. A stored
		// margin outside that range is changed on the first write back from the widget.
		IObservableValue<Object> margemHandlergetParametrosEmpresaObserveValue = PojoProperties.value("margemLeftNFCe").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeMargemDanfeTableObserveWidget, margemHandlergetParametrosEmpresaObserveValue, null, null);

		IObservableValue<Integer> observeSpnQuantidadeItensFocoObserveWidget = (IObservableValue) WidgetProperties.selection().observe(spnQuantidadeItensFoco);
		// The number of items shown in the print dialog is bound the same way as the margins:
		// spinner selection mapped to an integer property.
		IObservableValue<Object> spnQuantidadeItensFocoObserveValue = PojoProperties.value("quantidadeItensFocoDialogImpressao").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeSpnQuantidadeItensFocoObserveWidget, spnQuantidadeItensFocoObserveValue, null, null);
		IObservableValue<Boolean> observeSelectionBtnImpressoAutomaticaCondicionalObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnImpressoAutomaticaCondicional);
		IObservableValue<Object> imprimirAutomaticamenteCOndicionalPreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("imprimirAutomaticamenteTermoCondicional").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeSelectionBtnImpressoAutomaticaCondicionalObserveWidget, imprimirAutomaticamenteCOndicionalPreferenciasServicegetPreferenciaObserveValue, null, null);
		IObservableValue<Integer> observeMargemCondicionalTableObserveWidget = (IObservableValue) WidgetProperties.selection().observe(spnMargemCondicional);
		IObservableValue<Object> margemCondicionalParametrosEmpresaObserveValue = PojoProperties.value("margemLeftTermoCondicional").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeMargemCondicionalTableObserveWidget, margemCondicionalParametrosEmpresaObserveValue, null, null);

		IObservableValue<Boolean> observeSelectionBtnImpressoAutomaticaPedidoObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnImpressoAutomaticaPedido);
		IObservableValue<Object> imprimirAutomaticamentePedidoPreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("imprimirAutomaticamentePedido").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeSelectionBtnImpressoAutomaticaPedidoObserveWidget, imprimirAutomaticamentePedidoPreferenciasServicegetPreferenciaObserveValue, null, null);
		IObservableValue<Integer> observeMargemPedidoTableObserveWidget = (IObservableValue) WidgetProperties.selection().observe(spnMargemPedido);
		IObservableValue<Object> margemPedidoParametrosEmpresaObserveValue = PojoProperties.value("margemLeftPedido").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeMargemPedidoTableObserveWidget, margemPedidoParametrosEmpresaObserveValue, null, null);

		IObservableValue<Boolean> observeSelectionBtnAcionarGuilhotinhaObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnAcionarGuilhotinhaAutomaticamente);
		IObservableValue<Object> acionarGuilhotinhaPreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("acionarGuilhotinhaAutomaticamente").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeSelectionBtnAcionarGuilhotinhaObserveWidget, acionarGuilhotinhaPreferenciasServicegetPreferenciaObserveValue, null, null);

		IObservableValue<Boolean> observeSelectionbtnPerguntarSeDesejaImprimirObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnPerguntarSeDesejaImprimir);
		IObservableValue<Object> btnPerguntarSeDesejaImprimirObserveValue = PojoProperties.value("perguntarSeDesejaImprimir").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeSelectionbtnPerguntarSeDesejaImprimirObserveWidget, btnPerguntarSeDesejaImprimirObserveValue, null, null);

		IObservableValue<Boolean> observeSelectionBtnImprimirCanhotoPedidoObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnImpressaoCanhotoPedido);
		IObservableValue<Object> canhotoPEdidoPreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("imprimirCanhotoPedido").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeSelectionBtnImprimirCanhotoPedidoObserveWidget, canhotoPEdidoPreferenciasServicegetPreferenciaObserveValue, null, null);

		IObservableValue<Boolean> observeSelectionbtnImprimirCodigodeBarrasObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnImprimirCodigodeBarras);
		IObservableValue<Object> imprimirCodigodeBarrasPreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("imprimirCodigodeBarras").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeSelectionbtnImprimirCodigodeBarrasObserveWidget, imprimirCodigodeBarrasPreferenciasServicegetPreferenciaObserveValue, null, null);

		IObservableValue<Boolean> observeSelectionbtnImprimirEtiquetaOrdemServico2_2X3_2ObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnImprimirEtiquetaOrdemServico2_2X3_2);
		// The 2.2x3.2 label checkbox maps to the unsuffixed imprimirEtiquetaOrdemServico property,
		// while the 3.8x2.1 checkbox below maps to the property that carries the size in its name.
		IObservableValue<Object> imprimirEtiquetaOrdemServico2_2X3_2ObserveValue = PojoProperties.value("imprimirEtiquetaOrdemServico").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeSelectionbtnImprimirEtiquetaOrdemServico2_2X3_2ObserveWidget, imprimirEtiquetaOrdemServico2_2X3_2ObserveValue, null, null);

		IObservableValue<Boolean> observeSelectionbtnImprimirEtiquetaOrdemServico3_8X2_1ObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnImprimirEtiquetaOrdemServico3_8X2_1);
		IObservableValue<Object> imprimirEtiquetaOrdemServico3_8X2_1ObserveValue = PojoProperties.value("imprimirEtiquetaOrdemServico3_8X2_1").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeSelectionbtnImprimirEtiquetaOrdemServico3_8X2_1ObserveWidget, imprimirEtiquetaOrdemServico3_8X2_1ObserveValue, null, null);

		// The order-term message is bound on every modify event, the same way as the title fields.
		IObservableValue<String> observeTextTxtTermoPedidoObserveWidget = (IObservableValue) WidgetProperties.text(SWT.Modify).observe(txtTermoPedido);
		IObservableValue<Object> termoPedidoPreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("mensagemTermoPedido").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeTextTxtTermoPedidoObserveWidget, termoPedidoPreferenciasServicegetPreferenciaObserveValue, null, null);

		IObservableValue<Boolean> observeSelectionBtnImpressoAutomaticaOrdemServicoObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnImpressoAutomaticaOrdemServico);
		IObservableValue<Object> imprimirAutomaticamenteOrdemServicoPreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("imprimirAutomaticamenteOrdemServico").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeSelectionBtnImpressoAutomaticaOrdemServicoObserveWidget, imprimirAutomaticamenteOrdemServicoPreferenciasServicegetPreferenciaObserveValue, null, null);
		IObservableValue<Integer> observeMargemOrdemServicoTableObserveWidget = (IObservableValue) WidgetProperties.selection().observe(spnMargemOrdemServico);
		IObservableValue<Object> margemOrdemServicoParametrosEmpresaObserveValue = PojoProperties.value("margemLeftOrdemServico").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeMargemOrdemServicoTableObserveWidget, margemOrdemServicoParametrosEmpresaObserveValue, null, null);

		IObservableValue<Integer> observeMargemAuxiliarTableObserveWidget = (IObservableValue) WidgetProperties.selection().observe(spnMargemAux);
		IObservableValue<Object> margemAuxHandlergetParametrosEmpresaObserveValue = PojoProperties.value("margemLeftAuxiliarVenda").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeMargemAuxiliarTableObserveWidget, margemAuxHandlergetParametrosEmpresaObserveValue, null, null);
		IObservableValue<Integer> observeSelectionSpnMargemRelatorioMovCaixaObserveWidget = (IObservableValue) WidgetProperties.selection().observe(spnMargemRelatorioMovCaixa);
		IObservableValue<Object> margemLeftRelatorioMovCaixaPreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("margemLeftRelatorioMovCaixa").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeSelectionSpnMargemRelatorioMovCaixaObserveWidget, margemLeftRelatorioMovCaixaPreferenciasServicegetPreferenciaObserveValue, null, null);
		IObservableValue<Integer> observeSelectionSpnMargemRelatorioResumoCaixaObserveWidget = (IObservableValue) WidgetProperties.selection().observe(spnMargemRelatorioResumoCaixa);
		IObservableValue<Object> margemLeftRelatorioResumoCaixaPreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("margemLeftRelatorioResumoCaixa").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeSelectionSpnMargemRelatorioResumoCaixaObserveWidget, margemLeftRelatorioResumoCaixaPreferenciasServicegetPreferenciaObserveValue, null, null);
		IObservableValue<Integer> observeSelectionSpnMargemRelatorioExtratoContasObserveWidget = (IObservableValue) WidgetProperties.selection().observe(spnMargemEsquerdaExtratoContas);
		IObservableValue<Object> margemLeftRelatorioExtratoContasPreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("margemLeftExtratoConta").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeSelectionSpnMargemRelatorioExtratoContasObserveWidget, margemLeftRelatorioExtratoContasPreferenciasServicegetPreferenciaObserveValue, null, null);
		// Despite its field name, this checkbox controls imprimirAutomaticamenteRelatorioMovCaixa.
		IObservableValue<Boolean> observeSelectionBtnImpressoAutomticaApsObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnImpressoAutomticaAps);
		IObservableValue<Object> imprimirAutomaticamenteRelatorioMovCaixaPreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("imprimirAutomaticamenteRelatorioMovCaixa").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeSelectionBtnImpressoAutomticaApsObserveWidget, imprimirAutomaticamenteRelatorioMovCaixaPreferenciasServicegetPreferenciaObserveValue, null, null);
		IObservableValue<Boolean> observeSelectionBtnImprimirObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnImprimirResumoVendas);
		// A single checkbox drives the plural imprimirAutomaticamenteRelatoriosResumos property.
		IObservableValue<Object> imprimirPreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("imprimirAutomaticamenteRelatoriosResumos").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeSelectionBtnImprimirObserveWidget, imprimirPreferenciasServicegetPreferenciaObserveValue, null, null);
		IObservableValue<Boolean> observeSelectionBtnImpressoAutomaticaDevolucaoTrocaObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnImpressoAutomaticaDevolucaoTroca);
		IObservableValue<Object> imprimirAutomaticamenteDevolucaoTrocaPreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("imprimirAutomaticamenteDevolucaoTroca").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeSelectionBtnImpressoAutomaticaDevolucaoTrocaObserveWidget, imprimirAutomaticamenteDevolucaoTrocaPreferenciasServicegetPreferenciaObserveValue, null, null);
		IObservableValue<Boolean> observeSelectionbtnValeDevolucaoObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnValeDevolucao);
		IObservableValue<Object> imprimirValeGeradoDevolucaoServicegetPreferenciaObserveValue = PojoProperties.value("imprimirValeGeradoDevolucao").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeSelectionbtnValeDevolucaoObserveWidget, imprimirValeGeradoDevolucaoServicegetPreferenciaObserveValue, null, null);
		IObservableValue<Integer> observeMargemDevolucaoTrocaTableObserveWidget = (IObservableValue) WidgetProperties.selection().observe(spnMargemDevolucaoTroca);
		IObservableValue<Object> margemDevolucaoTrocaHandlergetParametrosEmpresaObserveValue = PojoProperties.value("margemLeftDevolucaoTroca").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeMargemDevolucaoTrocaTableObserveWidget, margemDevolucaoTrocaHandlergetParametrosEmpresaObserveValue, null, null);
		IObservableValue<Boolean> observeSelectionBtnImpressoAutomaticaCreditoClienteObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnImpressoAutomaticaCreditoCliente);
		IObservableValue<Object> imprimirAutomaticamenteCreditoClientePreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("imprimirAutomaticamenteCreditoCliente").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeSelectionBtnImpressoAutomaticaCreditoClienteObserveWidget, imprimirAutomaticamenteCreditoClientePreferenciasServicegetPreferenciaObserveValue, null, null);
		IObservableValue<Integer> observeMargemCreditoClienteTableObserveWidget = (IObservableValue) WidgetProperties.selection().observe(spnMargemCreditoCliente);
		IObservableValue<Object> margemCreditoClienteHandlergetParametrosEmpresaObserveValue = PojoProperties.value("margemLeftCreditoCliente").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeMargemCreditoClienteTableObserveWidget, margemCreditoClienteHandlergetParametrosEmpresaObserveValue, null, null);
		IObservableValue<Integer> observeSelectionSpnMargemReciboObserveWidget = (IObservableValue) WidgetProperties.selection().observe(spnMargemRecibo);
		IObservableValue<Object> margemLeftReciboPreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("margemLeftRecibo").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeSelectionSpnMargemReciboObserveWidget, margemLeftReciboPreferenciasServicegetPreferenciaObserveValue, null, null);
		IObservableValue<Boolean> observeSelectionBtnImpressoAutomaticaReciboObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnImpressoAutomaticaRecibo);
		IObservableValue<Object> imprimirAutomaticamenteReciboPreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("imprimirAutomaticamenteRecibo").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeSelectionBtnImpressoAutomaticaReciboObserveWidget, imprimirAutomaticamenteReciboPreferenciasServicegetPreferenciaObserveValue, null, null);
		IObservableValue<Boolean> observeSelectionBtnImpressoAutomaticaOrcamentoObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnImpressoAutomaticaOrcamento);
		IObservableValue<Object> imprimirAutomaticamenteOrcamentoPreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("imprimirAutomaticamenteOrcamento").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeSelectionBtnImpressoAutomaticaOrcamentoObserveWidget, imprimirAutomaticamenteOrcamentoPreferenciasServicegetPreferenciaObserveValue, null, null);
		IObservableValue<Integer> observeMargemOrcamentoTableObserveWidget = (IObservableValue) WidgetProperties.selection().observe(spnMargemOrcamento);
		IObservableValue<Object> margemOrcamentoHandlergetParametrosEmpresaObserveValue = PojoProperties.value("margemLeftOrcamento").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeMargemOrcamentoTableObserveWidget, margemOrcamentoHandlergetParametrosEmpresaObserveValue, null, null);
		IObservableValue<Boolean> observeSelectionBtnImpressoAutomaticaExtratoCfeApsObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnImpressoAutomaticaExtratoCfe);
		IObservableValue<Object> imprimirAutomaticamenteEstratoCfePreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("imprimirAutomaticamenteExtratoCfe").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeSelectionBtnImpressoAutomaticaExtratoCfeApsObserveWidget, imprimirAutomaticamenteEstratoCfePreferenciasServicegetPreferenciaObserveValue, null, null);
		IObservableValue<Integer> observeMargemExtratoCfeTableObserveWidget = (IObservableValue) WidgetProperties.selection().observe(spnrMargemExtratoCfe);
		IObservableValue<Object> margemExtratoCfeHandlergetParametrosEmpresaObserveValue = PojoProperties.value("margemLeftExtratoCfe").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeMargemExtratoCfeTableObserveWidget, margemExtratoCfeHandlergetParametrosEmpresaObserveValue, null, null);
		IObservableValue<Boolean> observeSelectionbtnImpressoEconomicoApsObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnImpressoEconomico);
		// The "economic" checkbox maps to gerarRelatorioPedidoEconomico, the order report. The
		// service-order economic flag is bound separately further down.
		IObservableValue<Object> gerarRelatorioPedidoEconomicoPreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("gerarRelatorioPedidoEconomico").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeSelectionbtnImpressoEconomicoApsObserveWidget, gerarRelatorioPedidoEconomicoPreferenciasServicegetPreferenciaObserveValue, null, null);
		IObservableValue<Integer> observeMargemValeCompraTableObserveWidget = (IObservableValue) WidgetProperties.selection().observe(spnMargemVale);
		IObservableValue<Object> margemValeCompraParametrosEmpresaObserveValue = PojoProperties.value("margemLeftValeCompra").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeMargemValeCompraTableObserveWidget, margemValeCompraParametrosEmpresaObserveValue, null, null);
		IObservableValue<Boolean> observeSelectionBtnImpressoAutomaticaValeObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnImpressaoAutomaticaVale);
		// The voucher checkbox maps to imprimirAutomaticamenteRelatorioVale. The spinner above
		// uses margemLeftValeCompra, so the margin and the flag for this document have unrelated
		// property names.
		IObservableValue<Object> imprimirAutomaticamenteValePreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("imprimirAutomaticamenteRelatorioVale").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeSelectionBtnImpressoAutomaticaValeObserveWidget, imprimirAutomaticamenteValePreferenciasServicegetPreferenciaObserveValue, null, null);
		IObservableValue<Boolean> observeSelectionBtnImpressoAutomaticaPromissoriaObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnImpressoAutomaticaPromissoria);
		IObservableValue<Object> imprimirAutomaticamentePromissoriaPreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("imprimirAutomaticamentePromissoria").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeSelectionBtnImpressoAutomaticaPromissoriaObserveWidget, imprimirAutomaticamentePromissoriaPreferenciasServicegetPreferenciaObserveValue, null, null);
		IObservableValue<Boolean> observeSelectionbtnImprimirDetalhamentoVendasObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnGerarRelatorioDetalhamentoVenda);
		IObservableValue<Object> imprimirDetalhamentoVendasPreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("gerarRelatorioDetalhamentoVendas").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeSelectionbtnImprimirDetalhamentoVendasObserveWidget, imprimirDetalhamentoVendasPreferenciasServicegetPreferenciaObserveValue, null, null);
		IObservableValue<Integer> observeMargemAuxServicoTableObserveWidget = (IObservableValue) WidgetProperties.selection().observe(spnAuxServico);
		IObservableValue<Object> margemAuxServicoParametrosEmpresaObserveValue = PojoProperties.value("margemLeftAuxServico").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeMargemAuxServicoTableObserveWidget, margemAuxServicoParametrosEmpresaObserveValue, null, null);
		IObservableValue<Boolean> observeSelectionBtnImpressoAutomaticaBoletoObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnImpressoAutomaticaBoleto);
		// Unlike most flags here, this property name has no "imprimir" prefix.
		IObservableValue<Object> preferenciaimpressaoAutomaticaBoletoGeradoPreferenciasServiceObserveValue = PojoProperties.value("impressaoAutomaticaBoletoGerado").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeSelectionBtnImpressoAutomaticaBoletoObserveWidget, preferenciaimpressaoAutomaticaBoletoGeradoPreferenciasServiceObserveValue, null, null);
		IObservableValue<Boolean> observeSelectionbtnImprimirSuprimentoSangriaObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnImprimirAutomaticamenteSangriaSuprimento);
		IObservableValue<Object> imprimirSuprimentoSangriaPreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("imprimirAutomaticamenteRelatorioSuprimentoSangria").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeSelectionbtnImprimirSuprimentoSangriaObserveWidget, imprimirSuprimentoSangriaPreferenciasServicegetPreferenciaObserveValue, null, null);
		IObservableValue<Boolean> observeSelectionbtnImprimirComprovanteSangriaObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnImprimirComprovanteSangria);
		IObservableValue<Object> imprimirComprovanteSangriaPreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("imprimirAutomaticamenteComprovanteSangria").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeSelectionbtnImprimirComprovanteSangriaObserveWidget, imprimirComprovanteSangriaPreferenciasServicegetPreferenciaObserveValue, null, null);
		IObservableValue<Boolean> observeSelectionBtnImprimirEtiquetaObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnImprimirEtiquetaEnderecamento);
		IObservableValue<Object> imprimirEtiquetaPreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("imprimirEtiquetaEnderecamento").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeSelectionBtnImprimirEtiquetaObserveWidget, imprimirEtiquetaPreferenciasServicegetPreferenciaObserveValue, null, null);
		IObservableValue<Boolean> observeSelectionBtnImprimirEtiquetaPedidoObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnEtiquetaPedido);
		IObservableValue<Object> imprimirEtiquetaPedidoPreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("imprimirEtiquetaEnderecamentoPedido").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeSelectionBtnImprimirEtiquetaPedidoObserveWidget, imprimirEtiquetaPedidoPreferenciasServicegetPreferenciaObserveValue, null, null);
		// The variable names mention 8X4_2, but both the widget and the property are the 10X6_5
		// label.
		IObservableValue<Boolean> observeSelectionBtnImprimirEtiquetaPedido8X4_2ObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnEtiquetaPedido10X6_5);
		IObservableValue<Object> imprimirEtiquetaPedido8X4_2PreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("imprimirEtiquetaPedido10X6_5").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeSelectionBtnImprimirEtiquetaPedido8X4_2ObserveWidget, imprimirEtiquetaPedido8X4_2PreferenciasServicegetPreferenciaObserveValue, null, null);
		IObservableValue<Boolean> observeSelectionBtnImprimirAutomaticamenteDeliveryObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnImprimirAutomaticamenteDelivery);
		IObservableValue<Object> imprimirAutomaticamenteDeliveryPreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("imprimirAutomaticamenteDelivery").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeSelectionBtnImprimirAutomaticamenteDeliveryObserveWidget, imprimirAutomaticamenteDeliveryPreferenciasServicegetPreferenciaObserveValue, null, null);
		IObservableValue<Boolean> observeSelectionBtnImprimirAutomaticamenteAdicaoRemocaoComplementoObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnImprimirAutomaticamenteAdicaoRemocaoComplemento);
		IObservableValue<Object> imprimirAutomaticamenteAdicaoRemocaoComplementoPreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("imprimirAutomaticamenteAdicaoRemocaoComplemento").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeSelectionBtnImprimirAutomaticamenteAdicaoRemocaoComplementoObserveWidget, imprimirAutomaticamenteAdicaoRemocaoComplementoPreferenciasServicegetPreferenciaObserveValue, null, null);
		IObservableValue<Boolean> observeSelectionBtnGerarComprovanteAdicacaoRemocaoComplementoObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnGerarComprovanteAdicacaoRemocaoComplemento);
		IObservableValue<Object> gerarComprovanteAdicaoRemocaoComplementoPreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("gerarComprovanteAdicaoRemocaoComplemento").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeSelectionBtnGerarComprovanteAdicacaoRemocaoComplementoObserveWidget, gerarComprovanteAdicaoRemocaoComplementoPreferenciasServicegetPreferenciaObserveValue, null, null);
		IObservableValue<Integer> observeMargemDeliveryTableObserveWidget = (IObservableValue) WidgetProperties.selection().observe(spnMargemEsquerdaDelivery);
		IObservableValue<Object> margemLeftDeliveryHandlergetParametrosEmpresaObserveValue = PojoProperties.value("margemLeftDelivery").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeMargemDeliveryTableObserveWidget, margemLeftDeliveryHandlergetParametrosEmpresaObserveValue, null, null);
		IObservableValue<Boolean> observeSelectionBtnGerarAutomaticamenteProdutosVendidosObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnImprimirProdutosVendidosAposFecharCaixa);
		// Binds the products-sold checkbox to imprimirAutomaticamenteRelatorioProdutosVendidos.
		IObservableValue<Object> gerarAutomaticamenteProdutosVendidosServicegetPreferenciaObserveValue = PojoProperties.value("imprimirAutomaticamenteRelatorioProdutosVendidos").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeSelectionBtnGerarAutomaticamenteProdutosVendidosObserveWidget, gerarAutomaticamenteProdutosVendidosServicegetPreferenciaObserveValue, null, null);
		IObservableValue<Boolean> observeSelectionBtnAgruparProdutosVendidosObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnAgruparProdutosVendidos);
		IObservableValue<Object> agruparProdutosVendidosServicegetPreferenciaObserveValue = PojoProperties.value("agruparProdutosVendidos").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeSelectionBtnAgruparProdutosVendidosObserveWidget, agruparProdutosVendidosServicegetPreferenciaObserveValue, null, null);
		IObservableValue<Integer> observeMargemProdutosVendidosTableObserveWidget = (IObservableValue) WidgetProperties.selection().observe(spnMargemEsquerdaProdutosVendidos);
		IObservableValue<Object> margemLeftProdutosVendidosHandlergetParametrosEmpresaObserveValue = PojoProperties.value("margemLeftProdutosVendidos").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeMargemProdutosVendidosTableObserveWidget, margemLeftProdutosVendidosHandlergetParametrosEmpresaObserveValue, null, null);
		IObservableValue<Boolean> observeSelectionSolicitarTipoRelatorioOrdemServicoObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnImprimirProdutosVendidosAposFecharCaixa);
		IObservableValue<Object> solicitarTipoRelatorioOrdemServicoServicegetPreferenciaObserveValue = PojoProperties.value("imprimirAutomaticamenteRelatorioProdutosVendidos").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeSelectionSolicitarTipoRelatorioOrdemServicoObserveWidget, solicitarTipoRelatorioOrdemServicoServicegetPreferenciaObserveValue, null, null);
		// The service-order report-type prompt is bound here by property name
		// solicitarTipoRelatorioOrdemServico.
		IObservableValue<Boolean> observeSelectionBtnTipoObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnSolicitarOTipoDeRelatorioOrdemServico);
		IObservableValue<Object> tipoRelatorioServicegetPreferenciaObserveValue = PojoProperties.value("solicitarTipoRelatorioOrdemServico").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeSelectionBtnTipoObserveWidget, tipoRelatorioServicegetPreferenciaObserveValue, null, null);
		IObservableValue<Boolean> observeSelectionBtnImpressaoAutomaticaChecklistObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnImpressaoAutomaticaChecklist);
		IObservableValue<Object> imprimirAutomaticamenteChecklistOrdemServicoServicegetPreferenciaObserveValue = PojoProperties.value("imprimirAutomaticamenteChecklistOrdemServico").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeSelectionBtnImpressaoAutomaticaChecklistObserveWidget, imprimirAutomaticamenteChecklistOrdemServicoServicegetPreferenciaObserveValue, null, null);
		IObservableValue<Boolean> observeSelectionBtnImpressaoOrdemServicoEconomicoObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnImpressaoOrdemServicoEconomico);
		IObservableValue<Object> imprimirOrdemServicoEconomicoServicegetPreferenciaObserveValue = PojoProperties.value("imprimirOrdemServicoEconomico").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeSelectionBtnImpressaoOrdemServicoEconomicoObserveWidget, imprimirOrdemServicoEconomicoServicegetPreferenciaObserveValue, null, null);
		IObservableValue<Boolean> observeSelectionBtnVisualizarComprovanteOSObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnVisualizarComprovanteOS);
		IObservableValue<Object> visualizarComprovanteOrdemServicotOrdemServicoServicegetPreferenciaObserveValue = PojoProperties.value("visualizarComprovanteOrdemServico").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeSelectionBtnVisualizarComprovanteOSObserveWidget, visualizarComprovanteOrdemServicotOrdemServicoServicegetPreferenciaObserveValue, null, null);
		IObservableValue<Boolean> observeSelectionBtnTipoDeRelatorioOrcamentoObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnSolicitarOTipoDeRelatorioOrcamento);
		IObservableValue<Object> tipoRelatorioOrcamentoServicegetPreferenciaObserveValue = PojoProperties.value("solicitarTipoRelatorioOrcamento").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeSelectionBtnTipoDeRelatorioOrcamentoObserveWidget, tipoRelatorioOrcamentoServicegetPreferenciaObserveValue, null, null);
		IObservableValue<Integer> observeMargemComprovanteSangriaTableObserveWidget = (IObservableValue) WidgetProperties.selection().observe(spnMargemRelatorioComprovanteSangria);
		IObservableValue<Object> margemLeftComprovanteSangriaHandlergetParametrosEmpresaObserveValue = PojoProperties.value("margemLeftComprovanteSangria").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeMargemComprovanteSangriaTableObserveWidget, margemLeftComprovanteSangriaHandlergetParametrosEmpresaObserveValue, null, null);
		IObservableValue<Boolean> observeSelectionBtnAgruparComprovantexObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnAgruparComprovanteAuxiliar);
		// The grouping checkbox named for the auxiliary receipt writes the generic
		// agruparComprovante property.
		IObservableValue<Object> agruparComprovanteAPreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("agruparComprovante").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeSelectionBtnAgruparComprovantexObserveWidget, agruparComprovanteAPreferenciasServicegetPreferenciaObserveValue, null, null);
		// singleSelection on the ComboViewer yields the element object from the viewer's input,
		// not the displayed label. The model property must hold a value of that same element type.
		// A value not found in the input leaves the combo with no selection.
		IObservableValue<Object> observeVisualizacaoProdutoDeliveryObserveWidget = (IObservableValue) ViewerProperties.singleSelection().observe(cvVisualizacaoProdutosDelivery);
		IObservableValue<Object> visualizacaoProdutosDeliveryDeliveryGetPreferenciaObserveValue = PojoProperties.value("visualizacaoProdutosDelivery").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeVisualizacaoProdutoDeliveryObserveWidget, visualizacaoProdutosDeliveryDeliveryGetPreferenciaObserveValue, null, null);

		// The printer-model and print-group bindings are added last, on the same context.
		// Disposing the returned context therefore also disposes those bindings.
		bindingModeloImpressora(bindingContext);
		bindingGrupoImpressao(bindingContext);
		// The caller owns the returned context and is responsible for disposing it along with the
		// screen.
		return bindingContext;
	}
}
