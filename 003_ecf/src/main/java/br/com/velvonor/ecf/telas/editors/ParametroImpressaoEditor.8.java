package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.viewmodel.ParametroImpressaoViewModel;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.databinding.viewers.ViewerProperties;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

/**
 * Editor screen for the print parameters. Every widget field is bound by property name to the
 * object returned by viewModel.getParametroImpressao().
 */
public class ParametroImpressaoEditor extends VelvonorEditor {

    private ParametroImpressaoViewModel viewModel;

    private Button btnImpressoAutomaticaParcelas;
    private Button btnImprimirAutomaticamenteComprovanteAdiantamentoConta;
    private Button btnImprimirAutomaticamenteCupom;
    private Button btnGerarComprovante;

    private ComboViewer cvImpressoraNfce;
    private ComboViewer cvImpressoraAuxVenda;
    private ComboViewer cvImpressoraPedido;
    private ComboViewer cvImpressoraCondicional;
    private ComboViewer cvImpressoraOrdemServico;
    private ComboViewer cvImpressoraRelatorioMovCaixa;
    private ComboViewer cvImpressoraDevolucaoTroca;
    private ComboViewer cvImpressoraCreditoCliente;
    private ComboViewer cvImpressoraOrcamento;
    private ComboViewer cvImpressoraExtratoCfe;
    private ComboViewer cvImpressoraValeCompra;
    private ComboViewer cvImpressoraAuxServico;
    private ComboViewer cvImpressoraRecibo;
    private ComboViewer cvImpressoraPromissoria;
    private ComboViewer cvImpressoraParcelas;
    private ComboViewer cvModeloOrdemServico;
    private ComboViewer cvModeloOrcamento;
    private ComboViewer cvTipoImpressoraComprovanteDelivery;
    private ComboViewer cvTipoFolhaRelatorioProdutosVendidos;
    private ComboViewer cvImpressoraAdiantamento;
    private ComboViewer cvTipoImpressoraComprovantePedido;
    private ComboViewer cvTipoEtiquetaPedido;
    private ComboViewer cvTipoEtiquetaEnderecamento;

    private Spinner spnMargemPromissoria;
    private Spinner spnMargemParcelas;
    private Spinner spnMargemAdiantamento;
    private Spinner spinnerComprovanteParcelas;
    private Spinner spnMargemEsquerdaComprovantePedido;

    private Text txtImpressoraParcelas;

    private ComboViewer cvImpressoraRelatorioSuprimentoSangriaCaixa;

    // Binds the printer and print-margin widgets to the properties of the print parameters view model.
    private void bindingModeloImpressora(DataBindingContext dataBindingContext) {
        // The observed value is the selected element of the combo, not its label. The model
        // property must accept the same type as the objects given to the combo as input. A combo
        // with no selection yields null.
        IObservableValue<Object> impressoraNFCeObserveComboViewer = ViewerProperties.singleSelection().observe(cvImpressoraNfce);
        // PojoProperties reads and writes through plain getters and setters and does not listen
        // for change events. If other code sets "tipoImpressoraNFCe" on the model, the combo is
        // not refreshed. Only changes that pass through this observable reach the widget.
        IObservableValue<Object> impressoraPreferenciasServicegetPreferenciaObserveValue = PojoProperties
                .value("tipoImpressoraNFCe").observe(viewModel.getParametroImpressao());

        dataBindingContext.bindValue(impressoraNFCeObserveComboViewer, impressoraPreferenciasServicegetPreferenciaObserveValue,
                null, null);

        IObservableValue<Object> impressoraAuxiliarObserveComboViewer = ViewerProperties.singleSelection().observe(cvImpressoraAuxVenda);
        IObservableValue<Object> auxiliarPreferenciasServicegetPreferenciaObserveValue = PojoProperties
                .value("tipoImpressoraAuxVenda").observe(viewModel.getParametroImpressao());

        dataBindingContext.bindValue(impressoraAuxiliarObserveComboViewer, auxiliarPreferenciasServicegetPreferenciaObserveValue,
                null, null);

        IObservableValue<Object> impressoraCondicionalObserveComboViewer = ViewerProperties.singleSelection().observe(cvImpressoraCondicional);
        IObservableValue<Object> condicionalPreferenciasServicegetPreferenciaObserveValue = PojoProperties
                .value("tipoImpressoraTermoCondicional").observe(viewModel.getParametroImpressao());

        dataBindingContext.bindValue(impressoraCondicionalObserveComboViewer,
                condicionalPreferenciasServicegetPreferenciaObserveValue, null, null);

        IObservableValue<Object> impressoraPedidoObserveComboViewer = ViewerProperties.singleSelection().observe(cvImpressoraPedido);
        IObservableValue<Object> pedidoPreferenciasServicegetPreferenciaObserveValue = PojoProperties
                .value("tipoImpressoraPedido").observe(viewModel.getParametroImpressao());
        dataBindingContext.bindValue(impressoraPedidoObserveComboViewer, pedidoPreferenciasServicegetPreferenciaObserveValue, null, null);

        IObservableValue<Object> impressoraOrdemServicoObserveComboViewer = ViewerProperties.singleSelection().observe(cvImpressoraOrdemServico);
        IObservableValue<Object> ordemServicoPreferenciasServicegetPreferenciaObserveValue = PojoProperties
                .value("tipoImpressoraOrdemServico").observe(viewModel.getParametroImpressao());
        dataBindingContext.bindValue(impressoraOrdemServicoObserveComboViewer, ordemServicoPreferenciasServicegetPreferenciaObserveValue, null, null);

        IObservableValue<Object> impressoraRelatorioMovCaixaServicegetPreferenciaObserveValue = ViewerProperties.singleSelection().observe(cvImpressoraRelatorioMovCaixa);
        IObservableValue<Object> relatorioMovCaixaPreferenciasServicegetPreferenciaObserveValue = PojoProperties
                .value("tipoImpressoraRelatorioMovCaixa").observe(viewModel.getParametroImpressao());
        dataBindingContext.bindValue(impressoraRelatorioMovCaixaServicegetPreferenciaObserveValue, relatorioMovCaixaPreferenciasServicegetPreferenciaObserveValue, null, null);

        IObservableValue<Object> impressoraRelatorioSuprimentoSangriaCaixaServicegetPreferenciaObserveValue = ViewerProperties.singleSelection().observe(cvImpressoraRelatorioSuprimentoSangriaCaixa);
        IObservableValue<Object> relatorioSuprimentoSangriaCaixaPreferenciasServicegetPreferenciaObserveValue = PojoProperties
                .value("tipoImpressoraRelatorioSangriasSuprimentosCaixa").observe(viewModel.getParametroImpressao());
        // The model property name says "SangriasSuprimentos" while the field name says
        // "SuprimentoSangria". The string must match the model's getter and setter exactly as
        // written.
        dataBindingContext.bindValue(impressoraRelatorioSuprimentoSangriaCaixaServicegetPreferenciaObserveValue, relatorioSuprimentoSangriaCaixaPreferenciasServicegetPreferenciaObserveValue, null, null);

        IObservableValue<Object> impressoraDevolucaoTrocaObserveComboViewer = ViewerProperties.singleSelection().observe(cvImpressoraDevolucaoTroca);
        IObservableValue<Object> devolucaoTrocaPreferenciasServicegetPreferenciaObserveValue = PojoProperties
                .value("tipoImpressoraDevolucaoTroca").observe(viewModel.getParametroImpressao());
        dataBindingContext.bindValue(impressoraDevolucaoTrocaObserveComboViewer,
                devolucaoTrocaPreferenciasServicegetPreferenciaObserveValue, null, null);

        IObservableValue<Object> impressoraCreditoClienteObserveComboViewer = ViewerProperties.singleSelection().observe(cvImpressoraCreditoCliente);
        IObservableValue<Object> creditoClientePreferenciasServicegetPreferenciaObserveValue = PojoProperties
                .value("tipoImpressoraCreditoCliente").observe(viewModel.getParametroImpressao());
        dataBindingContext.bindValue(impressoraCreditoClienteObserveComboViewer,
                creditoClientePreferenciasServicegetPreferenciaObserveValue, null, null);

        IObservableValue<Object> impressoraExtratoFCeObserveComboViewer = ViewerProperties.singleSelection().observe(cvImpressoraExtratoCfe);
        IObservableValue<Object> extratoCfePreferenciasServicegetPreferenciaObserveValue = PojoProperties
                .value("tipoImpressoraExtratoCfe").observe(viewModel.getParametroImpressao());
        dataBindingContext.bindValue(impressoraExtratoFCeObserveComboViewer,
                extratoCfePreferenciasServicegetPreferenciaObserveValue, null, null);

        IObservableValue<Object> impressoraOrcamentoObserveComboViewer = ViewerProperties.singleSelection().observe(cvImpressoraOrcamento);
        IObservableValue<Object> orcamentoPreferenciasServicegetPreferenciaObserveValue = PojoProperties
                .value("tipoImpressoraOrcamento").observe(viewModel.getParametroImpressao());
        dataBindingContext.bindValue(impressoraOrcamentoObserveComboViewer,
                orcamentoPreferenciasServicegetPreferenciaObserveValue, null, null);

        IObservableValue<Object> cvImpressoraValeCompraApsObserveWidget = ViewerProperties.singleSelection().observe(cvImpressoraValeCompra);
        IObservableValue<Object> impressoraValeCompraServicegetPreferenciaObserveValue = PojoProperties
                .value("tipoImpressoraValeCompra").observe(viewModel.getParametroImpressao());
        dataBindingContext.bindValue(cvImpressoraValeCompraApsObserveWidget, impressoraValeCompraServicegetPreferenciaObserveValue, null, null);

        IObservableValue<Object> observecvImpressoraAuxServicoApsObserveWidget = ViewerProperties.singleSelection().observe(cvImpressoraAuxServico);
        IObservableValue<Object> impressoraAuxServicoServicegetPreferenciaObserveValue = PojoProperties
                .value("tipoImpressoraAuxServico").observe(viewModel.getParametroImpressao());
        dataBindingContext.bindValue(observecvImpressoraAuxServicoApsObserveWidget, impressoraAuxServicoServicegetPreferenciaObserveValue, null, null);

        IObservableValue<Object> observeImpressoraPromissoriaObserveComboViewer = ViewerProperties.singleSelection().observe(cvImpressoraPromissoria);
        IObservableValue<Object> promissoriaPreferenciasServicegetPreferenciaObserveValue = PojoProperties
                .value("tipoImpressoraPromissoria").observe(viewModel.getParametroImpressao());
        dataBindingContext.bindValue(observeImpressoraPromissoriaObserveComboViewer, promissoriaPreferenciasServicegetPreferenciaObserveValue, null, null);

        IObservableValue<Object> observeImpressoraReciboObserveComboViewer = ViewerProperties.singleSelection().observe(cvImpressoraRecibo);
        IObservableValue<Object> reciboPreferenciasServicegetPreferenciaObserveValue = PojoProperties
                .value("tipoImpressoraRecibo").observe(viewModel.getParametroImpressao());
        dataBindingContext.bindValue(observeImpressoraReciboObserveComboViewer, reciboPreferenciasServicegetPreferenciaObserveValue, null, null);

        // A Spinner selection is an int. The raw cast only satisfies the generic type, and
        // margemLeftPromissoria must accept and return an integer value. Model values outside the
        // spinner's minimum and maximum are adjusted by the Spinner itself when shown.
        IObservableValue<Integer> observeSelectionSpnMargemPromissoriaObserveWidget = (IObservableValue) WidgetProperties.selection().observe(spnMargemPromissoria);
        IObservableValue<Object> margemPromissoriaPreferenciasServicegetPreferenciaObserveValue = PojoProperties
                .value("margemLeftPromissoria").observe(viewModel.getParametroImpressao());
        dataBindingContext.bindValue(observeSelectionSpnMargemPromissoriaObserveWidget, margemPromissoriaPreferenciasServicegetPreferenciaObserveValue, null, null);

        IObservableValue<Object> cvModeloOrdemServicoObserveWidget = ViewerProperties.singleSelection().observe(cvModeloOrdemServico);
        IObservableValue<Object> modeloOrdemServicoServicegetPreferenciaObserveValue = PojoProperties
                .value("modeloOrdemServico").observe(viewModel.getParametroImpressao());
        dataBindingContext.bindValue(cvModeloOrdemServicoObserveWidget, modeloOrdemServicoServicegetPreferenciaObserveValue, null, null);

        IObservableValue<Object> cvModeloOrcamentoObserveWidget = ViewerProperties.singleSelection().observe(cvModeloOrcamento);
        IObservableValue<Object> modeloOrcamentoServicegetPreferenciaObserveValue = PojoProperties
                .value("modeloOrcamento").observe(viewModel.getParametroImpressao());
        dataBindingContext.bindValue(cvModeloOrcamentoObserveWidget, modeloOrcamentoServicegetPreferenciaObserveValue, null, null);

        IObservableValue<Object> cvTipoImpressoraDeliveryObserveWidget = ViewerProperties.singleSelection().observe(cvTipoImpressoraComprovanteDelivery);
        IObservableValue<Object> tipoImpressoraDeliveryGetPreferenciaObserveValue = PojoProperties
                .value("tipoImpressoraDelivery").observe(viewModel.getParametroImpressao());
        dataBindingContext.bindValue(cvTipoImpressoraDeliveryObserveWidget, tipoImpressoraDeliveryGetPreferenciaObserveValue, null, null);

        IObservableValue<Object> observerCvTipoEtiquetaEnderecamentoObserveWidget = ViewerProperties.singleSelection().observe(cvTipoEtiquetaEnderecamento);
        IObservableValue<Object> tipoImpressaoEtiquetaEnderecamentoGetPreferenciaObserveValue = PojoProperties
                .value("tipoImpressaoEtiquetaEnderecamento").observe(viewModel.getParametroImpressao());
        dataBindingContext.bindValue(observerCvTipoEtiquetaEnderecamentoObserveWidget, tipoImpressaoEtiquetaEnderecamentoGetPreferenciaObserveValue, null, null);

        IObservableValue<Object> observerCvTipoEtiquetaEnderecamentoPedidoObserveWidget = ViewerProperties.singleSelection().observe(cvTipoEtiquetaPedido);
        IObservableValue<Object> tipoImpressaoEtiquetaEnderecamentoPedidoGetPreferenciaObserveValue = PojoProperties
                .value("tipoImpressaoEtiquetaEnderecamentoPedido")
                .observe(viewModel.getParametroImpressao());
        dataBindingContext.bindValue(observerCvTipoEtiquetaEnderecamentoPedidoObserveWidget, tipoImpressaoEtiquetaEnderecamentoPedidoGetPreferenciaObserveValue, null, null);

        IObservableValue<Object> observeTipoImpressoraProdutosVendidosObserveWidget = ViewerProperties.singleSelection().observe(cvTipoFolhaRelatorioProdutosVendidos);
        IObservableValue<Object> tipoImpressoraProdutosVendidosGetPreferenciaObserveValue = PojoProperties
                .value("tipoImpressoraRelatorioProdutosVendidos")
                .observe(viewModel.getParametroImpressao());
        dataBindingContext.bindValue(observeTipoImpressoraProdutosVendidosObserveWidget, tipoImpressoraProdutosVendidosGetPreferenciaObserveValue, null, null);

        IObservableValue<Object> observeTipoImpressoraAdiantamentoContaObserveWidget = ViewerProperties.singleSelection().observe(cvImpressoraAdiantamento);
        IObservableValue<Object> tipoImpressoraAdiantamentoContaGetPreferenciaObserveValue = PojoProperties
                .value("tipoImpressoraRelatorioComprovanteAdiantamentoContaGourmet")
                .observe(viewModel.getParametroImpressao());
        dataBindingContext.bindValue(observeTipoImpressoraAdiantamentoContaObserveWidget, tipoImpressoraAdiantamentoContaGetPreferenciaObserveValue, null, null);

        // The same int-to-model rule applies to the advance-receipt left margin.
        IObservableValue<Integer> observeSelectionSpnMargemAdiantamentoContaObserveWidget = (IObservableValue) WidgetProperties.selection().observe(spnMargemAdiantamento);
        IObservableValue<Object> margemLeftAdiantamentoContaPreferenciasServicegetPreferenciaObserveValue = PojoProperties
                .value("margemLeftComprovanteAdiantamentoContaGourmet")
                .observe(viewModel.getParametroImpressao());
        dataBindingContext.bindValue(observeSelectionSpnMargemAdiantamentoContaObserveWidget, margemLeftAdiantamentoContaPreferenciasServicegetPreferenciaObserveValue, null, null);

        // A Button selection is a boolean, so imprimirAutomaticamenteComprovantePedidoDelivery
        // must be a boolean property.
        IObservableValue<Boolean> observeSelectionBtnImprimirAutomaticamenteCupomObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnImprimirAutomaticamenteCupom);
        IObservableValue<Object> imprimirAutomaticamenteComprovantePedidoViewModelgetParametroContaGourmetObserveValue = PojoProperties
                .value("imprimirAutomaticamenteComprovantePedidoDelivery")
                .observe(viewModel.getParametroImpressao());
        dataBindingContext.bindValue(observeSelectionBtnImprimirAutomaticamenteCupomObserveWidget, imprimirAutomaticamenteComprovantePedidoViewModelgetParametroContaGourmetObserveValue, null, null);

        IObservableValue<Boolean> observeSelectionBtnGerarComprovanteObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnGerarComprovante);
        // This observable instance is reused by the enabled binding below. Keep it as a single
        // shared object.
        IObservableValue<Object> gerarComprovantePedidoAoSalvarViewModelgetParametroContaGourmetObserveValue = PojoProperties
                .value("gerarComprovantePedidoAoSalvarDelivery")
                .observe(viewModel.getParametroImpressao());
        dataBindingContext.bindValue(observeSelectionBtnGerarComprovanteObserveWidget, gerarComprovantePedidoAoSalvarViewModelgetParametroContaGourmetObserveValue, null, null);

        // The same int-to-model rule applies to the order-receipt left margin.
        IObservableValue<Integer> observeMargemEsquerdaComprovantePedidoTableObserveWidget = (IObservableValue) WidgetProperties.selection().observe(spnMargemEsquerdaComprovantePedido);
        IObservableValue<Object> margemEsquerdaComprovantePedidoHandlergetParametrosEmpresaObserveValue = PojoProperties
                .value("margemLeftComprovantePedidoDelivery")
                .observe(viewModel.getParametroImpressao());
        dataBindingContext.bindValue(observeMargemEsquerdaComprovantePedidoTableObserveWidget, margemEsquerdaComprovantePedidoHandlergetParametrosEmpresaObserveValue, null, null);

        IObservableValue<Object> observeTextComboTipoImpressoraComprovantePedidoObserveWidget = ViewerProperties.singleSelection().observe(cvTipoImpressoraComprovantePedido);
        IObservableValue<Object> tipoImpressoraComprovantePedidoViewModelgetParametroContaGourmetObserveValue = PojoProperties
                .value("tipoImpressoraComprovantePedidoDelivery")
                .observe(viewModel.getParametroImpressao());
        dataBindingContext.bindValue(observeTextComboTipoImpressoraComprovantePedidoObserveWidget, tipoImpressoraComprovantePedidoViewModelgetParametroContaGourmetObserveValue, null, null);

        // The automatic printing option is enabled only while the receipt is generated on save
        IObservableValue<Boolean> observeEnabledBtnImprimirAutomaticamenteCupomObserveWidget = (IObservableValue) WidgetProperties.enabled().observe(btnImprimirAutomaticamenteCupom);
        // This reuses the same model observable as the selection binding of btnGerarComprovante,
        // not a fresh PojoProperties observable. When the user toggles btnGerarComprovante, that
        // binding writes the model through this shared instance, which fires a change that reaches
        // this enabled binding. A separately created Pojo observable would not hear that write, so
        // the enabled state would only be correct when the screen opens. Both bindings must stay
        // in this order, after the one that creates the observable. Disabling the checkbox does
        // not clear its selection, so the model value of automatic printing is kept while
        // generation is off.
        dataBindingContext.bindValue(observeEnabledBtnImprimirAutomaticamenteCupomObserveWidget, gerarComprovantePedidoAoSalvarViewModelgetParametroContaGourmetObserveValue, null, null);

        // The local names mention a service-order report, but this binds the advance-receipt
        // automatic printing checkbox to
        // imprimirAutomaticamenteComprovanteAdiantamentoContaGourmet.
        IObservableValue<Boolean> observeSelectionSolicitarTipoRelatorioOrdemServicoObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnImprimirAutomaticamenteComprovanteAdiantamentoConta);
        IObservableValue<Object> solicitarTipoRelatorioOrdemServicoServicegetPreferenciaObserveValue = PojoProperties
                .value("imprimirAutomaticamenteComprovanteAdiantamentoContaGourmet")
                .observe(viewModel.getParametroImpressao());
        dataBindingContext.bindValue(observeSelectionSolicitarTipoRelatorioOrdemServicoObserveWidget, solicitarTipoRelatorioOrdemServicoServicegetPreferenciaObserveValue, null, null);

        IObservableValue<Object> impressoraParcelasComplementoObserveComboViewer = ViewerProperties.singleSelection().observe(cvImpressoraParcelas);
        IObservableValue<Object> ParcelasPreferenciasServicegetPreferenciaObserveValue = PojoProperties
                .value("tipoImpressoraParcelas").observe(viewModel.getParametroImpressao());
        dataBindingContext.bindValue(impressoraParcelasComplementoObserveComboViewer, ParcelasPreferenciasServicegetPreferenciaObserveValue, null, null);


        IObservableValue<Integer> observeSelectionSpnMargemParcelasObserveWidget = (IObservableValue) WidgetProperties.selection().observe(spnMargemParcelas);
        IObservableValue<Object> margemParcelasPreferenciasServicegetPreferenciaObserveValue = PojoProperties
                .value("margemLeftParcelas").observe(viewModel.getParametroImpressao());
        dataBindingContext.bindValue(observeSelectionSpnMargemParcelasObserveWidget, margemParcelasPreferenciasServicegetPreferenciaObserveValue, null, null);

        // The spinner value is the number of copies of the installments receipt.
        // printNumberComprovanteParcelas must hold an integer. Any lower bound, such as zero
        // copies, comes from the Spinner's own minimum.
        IObservableValue<Integer> observeQtdComprovanteParcelasTableObserveWidget = (IObservableValue) WidgetProperties.selection().observe(spinnerComprovanteParcelas);
        IObservableValue<Object> qtdComprovanteParcelasHandlergetParametrosEmpresaObserveValue = PojoProperties
                .value("printNumberComprovanteParcelas")
                .observe(viewModel.getParametroImpressao());
        dataBindingContext.bindValue(observeQtdComprovanteParcelasTableObserveWidget, qtdComprovanteParcelasHandlergetParametrosEmpresaObserveValue, null, null);

        IObservableValue<Boolean> observeSelectionBtnImpressoAutomaticaParcelasObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnImpressoAutomaticaParcelas);
        IObservableValue<Object> imprimirAutomaticamenteParcelasPreferenciasServicegetPreferenciaObserveValue = PojoProperties
                .value("imprimirAutomaticamenteParcelas").observe(viewModel.getParametroImpressao());
        dataBindingContext.bindValue(observeSelectionBtnImpressoAutomaticaParcelasObserveWidget, imprimirAutomaticamenteParcelasPreferenciasServicegetPreferenciaObserveValue, null, null);

        // Event type 0 means no SWT event is listened to. Typing in the text field therefore never
        // updates the model. The binding only shows the model value, set when the binding is
        // created or when this observable is written.
        IObservableValue<String> observeTextTxtImpressoraParcelasObserveWidget = (IObservableValue) WidgetProperties.text(0).observe(txtImpressoraParcelas);
        // The nested path reads grupoImpressaoParcelas and then codigoNomeImpressora. When
        // grupoImpressaoParcelas is null, the observed value is null and the text shown is empty.
        // If grupoImpressaoParcelas is later replaced by a setter outside this binding, the Pojo
        // observable does not notice the change.
        IObservableValue<Object> grupoImpressaoParcelasViewModelgetParametroImpressaoObserveValue = PojoProperties
                .value("grupoImpressaoParcelas.codigoNomeImpressora")
                .observe(viewModel.getParametroImpressao());
        dataBindingContext.bindValue(observeTextTxtImpressoraParcelasObserveWidget, grupoImpressaoParcelasViewModelgetParametroImpressaoObserveValue, null, null);
    }
}
