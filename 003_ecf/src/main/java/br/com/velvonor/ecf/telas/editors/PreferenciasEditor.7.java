package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ModuloHelper;
import br.com.velvonor.ecf.aplicacao.services.PreferenciaService;
import br.com.velvonor.ecf.dominio.modelo.preferencia.PeriodoGerenciamentoEnum;
import br.com.velvonor.ecf.dominio.modelo.preferencia.Preferencia;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;
import br.com.velvonor.ecf.telas.widgets.NumberTextField;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.databinding.observable.value.SelectObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.databinding.viewers.ViewerProperties;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Editor screen for system preferences. Every widget is tied to a property of a Preferencia object
 * through JFace data binding, so editing a control changes that object directly.
 */
public class PreferenciasEditor extends VelvonorEditor {
    private PreferenciaService preferenciasService;
    private Preferencia preferencia;
    private Button btnAsterisco;
    private Button btnCodigoSequencial;
    private Button btnControlarEstoqueMinimo;
    private Button btnEstoqueInsuficienteOrcamento;
    private Button btnValidarEstoqueInsuficiente;
    private Button btnEditarContatos;
    private Button btnEnvioAutoDanfe;
    private Button btnEnvioAutoDanfeCte;
    private Button btnEnvioAutoDanfeMDFe;
    private Button btnEnvioAutoDanfeNfc;
    private Button btnEnvioAutomaticoRPS;
    private Button btnInformarSenhaCancelarItem;
    private Button btnImprimirPromissoria;
    private Button btnTabPreco;
    private Button btnReportarErroOcorrido;
    private Button btnSenhaCreditoCliente;
    private Button btnInformarSenhaVendaEstoqueMinimoAtingido;
    private Button btnInformarSenhaVendaClienteCrediarioVencido;
    private Button btnInformarSenhaAlterarDataContaBaixa;
    private Button btnSenhaValorAbaixoMinimo;
    private Button btnInformarSenhaDescontoVenda;
    private Button btnInformarSenhaTabelaPreco;
    private Button btnTransmitirSalvarCte;
    private Button btnTransmitirSalvarMdfe;
    private Button btnTransmitirSalvarNFS;
    private Button btnTransmitirSalvarNfe;
    private Button btnUtilizarFotoProdutoPDV;
    private Button btnXis;
    private Button btnmCpfNota;
    private Button btnUltimoDiaMesCrediario;
    private Button btnAposTristaDiasCrediario;
    private Button btnBaixaAutomaticaNota;
    private Button btnProvisionarAutomaticamenteNota;
    private Button btnmVendedorCompra;
    private Button btnHabilitarTrocaDeVendedor;
    private Button btnPedirSenhaAlterarVlrFechamentoCaixa;
    private Button btnDiasToleranciaCrediario;
    private Button btnInformarSenhaCancelarContas;
    private Button btnAbrirDialogInformacoesCliente;
    private Button btnUtilizarValorAPrazo;
    private Button btnBuscaAutomaticaProdutosDigitar;
    private Button btnInformNomeFantasia;
    private Button btnImprimirComprovanteParcelas;
    private Button btnBuscaAutomaticaEquipamentosDigitar;
    private Button btnExibirApenasClientesVinculadosAoUsuario;
    private Button btnRealizarMovimentacaoFinanceiraAposAcerto;
    private Button btnPedirSenhaParaBloquearParcelamentoCliente;
    private Button btnGerarMovimentacaoPagamentoEntregador;
    private Button btnValidarTaxaEntrega;
    private Button btnInformarSenhaAlterarEstoque;
    private Button btnOcultarInformacoesAdicionais;
    private Button btnInformarSenhaAlterarValorCompra;
    private Button btnInserirProdutoUnitarioPedido;
    private Button btnUtilizarCodigoFabricante;
    private Button btnInformarResponsavelOS;
    private Button btnAlterarDataPdv;
    private Button btnExibirMostrarCodigoFabricanteConsultaProdutos;
    private ComboViewer cvAmbiente;
    private ComboViewer cvAmbienteCte;
    private ComboViewer cvAmbienteEmissaoMDFe;
    private ComboViewer cvAmbienteEmissaoNFSe;
    private ComboViewer cvAmbienteNfc;
    private ComboViewer cvForma;
    private ComboViewer cvFormaEmissaoCte;
    private ComboViewer cvFormaNfc;
    private ComboViewer cvProvedorNFSe;
    private ComboViewer cvTipoEmail;
    private ComboViewer cvTipoEmailSecundario;
    private ComboViewer cvTipoEmitenteMdfe;
    private ComboViewer cvTipoDesconto;
    private ComboViewer cvAmbienteCfeSat;
    private ComboViewer cvFormaEmissaoSat;
    private ComboViewer cvTipoTaxa;
    private Label lblValorTota;
    private MoneyTextField txtValorSugestaoDesconto;
    private NumberTextField txtCfopPadraoNfc;
    private NumberTextField txtCpfCnpjContabilidade;
    private NumberTextField txtNumInicialNfc;
    private NumberTextField txtSerieNfc;
    private Section sectionEstoque;
    private Section sctnInicializacaoSistema;
    private Spinner spinnerDiasDevolucaoCondicional;
    private Spinner spinnerLarguraDetalhesProdutosPdv;
    private Spinner spinnerNumeroParcelasCrediario;
    private Spinner spinnerDiaVencimentoCrediario;
    private Spinner spinnerQtdDiasToleranciaCrediario;
    private Text txtAtual;
    private Text txtCodigoTributacaoMunicipio;
    private Text txtContabilidade;
    private Text txtEnderecoEmail;
    private Text txtEnderecoEmailSecundario;
    private Text txtEnderecoServidor;
    private Text txtEnderecoServidorSecundario;
    /**
     * Builds one DataBindingContext that holds every widget-to-preference binding on this screen.
     * By default, bindValue copies the model value into the widget when the binding is created, so
     * the controls show the stored preferences as soon as this returns. The caller owns the
     * returned context, and disposing it removes all the listeners added here.
     */
    protected DataBindingContext initDataBinding() {
        // All bindings below are registered in this single context, so one dispose or one
        // updateModels call covers the whole screen.
        DataBindingContext bindingContext = new DataBindingContext();
        // This widget may not exist or may already be disposed, so its binding is only created
        // when it is live. Observing a disposed SWT widget fails, and skipping it keeps the rest
        // of the screen working.
        if (btnOcultarInformacoesAdicionais != null && !btnOcultarInformacoesAdicionais.isDisposed()) {
            // WidgetProperties.selection() returns a wildcard-typed observable. The raw cast lets
            // it be assigned to a Boolean-typed variable for bindValue, and the same pattern
            // repeats for every checkbox and spinner below.
            IObservableValue<Boolean> btnOcultarInfoAdicionalDanfeObserveSelectionObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                    btnOcultarInformacoesAdicionais);
            // PojoProperties reads and writes through getters and setters but does not listen for
            // changes on the bean. A value changed in code after binding does not reach the widget
            // until the targets are refreshed.
            IObservableValue<Object> btnOcultrInfoAdicionalObserveValue = PojoProperties.value("ocultarInfoAdicional").observe(
                    preferenciasService.getPreferencia());
            // Passing null for both strategies uses the default update policies in both
            // directions, with no converters or validators.
            bindingContext.bindValue(btnOcultarInfoAdicionalDanfeObserveSelectionObserveWidget, btnOcultrInfoAdicionalObserveValue, null, null);
        }
        // SWT.Modify pushes each keystroke into the model straight away, so the preference holds
        // partial text while the user is typing.
        IObservableValue<String> txtAverbacaoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtEnderecoEmailAverbacao);

        IObservableValue<Object> preferenciasServicegetPreferenciaEmailAverbacaoObserveValue = PojoProperties.value("emailAverbacao").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(txtAverbacaoObserveTextObserveWidget, preferenciasServicegetPreferenciaEmailAverbacaoObserveValue, null, null);

        IObservableValue<String> txtMensagemObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtMensagem);

        IObservableValue<Object> preferenciasServicePreferenciamensagemCupomObserveValue = PojoProperties.value("mensagemCupom").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(txtMensagemObserveTextObserveWidget, preferenciasServicePreferenciamensagemCupomObserveValue, null, null);

        // A single-selection viewer observable yields the selected element itself, so the property
        // must accept the same type as the viewer's input elements. An empty selection writes null
        // to the model.
        IObservableValue<Object> observeSingleSelectionCvTipoEmail = ViewerProperties.singleSelection().observe(cvTipoEmail);

        IObservableValue<Object> tipoEmailPreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("tipoEmail").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(observeSingleSelectionCvTipoEmail, tipoEmailPreferenciasServicegetPreferenciaObserveValue, null, null);

        IObservableValue<Object> observeSingleSelectionCvTipoEmailSecundario = ViewerProperties.singleSelection().observe(cvTipoEmailSecundario);

        IObservableValue<Object> tipoEmailSecundarioPreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("tipoEmailSecundario")
                .observe(preferenciasService.getPreferencia());

        bindingContext.bindValue(observeSingleSelectionCvTipoEmailSecundario, tipoEmailSecundarioPreferenciasServicegetPreferenciaObserveValue, null,
                null);

        IObservableValue<Object> cvAmbienteObserveSingleSelection = ViewerProperties.singleSelection().observe(cvAmbiente);

        IObservableValue<Object> preferenciasServicegetPreferenciaAmbienteObserveValue = PojoProperties.value("ambiente").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(cvAmbienteObserveSingleSelection, preferenciasServicegetPreferenciaAmbienteObserveValue, null, null);

        // SWT.NONE registers no widget listener, so typing in this field never reaches the model.
        // Only the model-to-widget direction is active, which suits a field that only displays a
        // lookup result.
        IObservableValue<String> observeTextTxtNaturezaContaGourmetObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtNaturezaContaGourmet);

        // This nested path reads naturezaPadraoContaGourmet and then its codigoDescricao. If the
        // first object is null, the widget shows no value instead of failing, and the widget side
        // never writes back because the observer uses SWT.NONE.
        IObservableValue<Object> naturezaContaGourmetPreferenciaObserveValue = PojoProperties.value("naturezaPadraoContaGourmet.codigoDescricao")
                .observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(observeTextTxtNaturezaContaGourmetObserveWidget, naturezaContaGourmetPreferenciaObserveValue, null, null);

        IObservableValue<String> observeTextTxtGrupoContaGourmetObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtGrupoContaGourmet);

        IObservableValue<Object> grupoContaGourmetPreferenciaObserveValue = PojoProperties.value("grupoContaGourmet.codigoDescricao").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(observeTextTxtGrupoContaGourmetObserveWidget, grupoContaGourmetPreferenciaObserveValue, null, null);

        IObservableValue<String> observeTextTxtContaPadraoContaGourmetObserveWidget = WidgetProperties.text(SWT.NONE).observe(
                txtContaPadraoContaGourmet);

        IObservableValue<Object> contaPadraoContaGourmetPreferenciaObserveValue = PojoProperties.value("contaPadraoContaGourmet.codigoDescricao")
                .observe(preferenciasService.getPreferencia());

        bindingContext.bindValue(observeTextTxtContaPadraoContaGourmetObserveWidget, contaPadraoContaGourmetPreferenciaObserveValue, null, null);

        IObservableValue<Object> cvFormaObserveSingleSelection = ViewerProperties.singleSelection().observe(cvForma);

        IObservableValue<Object> preferenciasServicegetPreferenciaFormaObserveValue = PojoProperties.value("forma").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(cvFormaObserveSingleSelection, preferenciasServicegetPreferenciaFormaObserveValue, null, null);

        // The primary e-mail server settings use SWT.Modify, so each one is stored on every edit.
        // The secondary set further down follows the same rule.
        IObservableValue<String> textObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtEnderecoServidor);

        IObservableValue<Object> preferenciasServicegetPreferenciaEnderecoServidorEmailObserveValue = PojoProperties.value("enderecoServidorEmail")
                .observe(preferenciasService.getPreferencia());

        bindingContext.bindValue(textObserveTextObserveWidget, preferenciasServicegetPreferenciaEnderecoServidorEmailObserveValue, null, null);

        // Text in this field is handed to the portaServidorEmail property through the default
        // strategy with no converter here. Any conversion between text and the property type is
        // left to the default strategy.
        IObservableValue<String> text1ObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtPorta);

        IObservableValue<Object> preferenciasServicegetPreferenciaPortaServidorEmailObserveValue = PojoProperties.value("portaServidorEmail").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(text1ObserveTextObserveWidget, preferenciasServicegetPreferenciaPortaServidorEmailObserveValue, null, null);

        IObservableValue<String> text2ObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtUsuario);

        IObservableValue<Object> preferenciasServicegetPreferenciaUsuarioEmailObserveValue = PojoProperties.value("usuarioEmail").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(text2ObserveTextObserveWidget, preferenciasServicegetPreferenciaUsuarioEmailObserveValue, null, null);

        // The password text is copied into the preference object as typed, in the same way as the
        // other text fields.
        IObservableValue<String> text3ObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtSenha);

        IObservableValue<Object> preferenciasServicegetPreferenciaSenhaEmailObserveValue = PojoProperties.value("senhaEmail").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(text3ObserveTextObserveWidget, preferenciasServicegetPreferenciaSenhaEmailObserveValue, null, null);
        IObservableValue<String> text4ObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtEnderecoEmail);

        IObservableValue<Object> preferenciasServicegetPreferenciaEnderecoEmailObserveValue = PojoProperties.value("enderecoEmail").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(text4ObserveTextObserveWidget, preferenciasServicegetPreferenciaEnderecoEmailObserveValue, null, null);

        IObservableValue<String> textSecundarioObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtEnderecoServidorSecundario);

        IObservableValue<Object> preferenciasServicegetPreferenciaEnderecoServidorEmailSecundarioObserveValue = PojoProperties.value(
                "enderecoServidorEmailSecundario").observe(preferenciasService.getPreferencia());

        bindingContext.bindValue(textSecundarioObserveTextObserveWidget, preferenciasServicegetPreferenciaEnderecoServidorEmailSecundarioObserveValue,
                null, null);

        IObservableValue<String> text1SecundarioObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtPortaSecundario);

        IObservableValue<Object> preferenciasServicegetPreferenciaPortaServidorEmailSecundarioObserveValue = PojoProperties.value(
                "portaServidorEmailSecundario").observe(preferenciasService.getPreferencia());

        bindingContext.bindValue(text1SecundarioObserveTextObserveWidget, preferenciasServicegetPreferenciaPortaServidorEmailSecundarioObserveValue,
                null, null);

        IObservableValue<String> text2SecundarioObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtUsuarioSecundario);

        IObservableValue<Object> preferenciasServicegetPreferenciaUsuarioEmailSecundarioObserveValue = PojoProperties.value("usuarioEmailSecundario")
                .observe(preferenciasService.getPreferencia());

        bindingContext.bindValue(text2SecundarioObserveTextObserveWidget, preferenciasServicegetPreferenciaUsuarioEmailSecundarioObserveValue, null,
                null);

        IObservableValue<String> text3SecundarioObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtSenhaSecundario);

        IObservableValue<Object> preferenciasServicegetPreferenciaSenhaEmailSecundarioObserveValue = PojoProperties.value("senhaEmailSecundario")
                .observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(text3SecundarioObserveTextObserveWidget, preferenciasServicegetPreferenciaSenhaEmailSecundarioObserveValue, null, null);

        IObservableValue<String> text4SecundarioObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtEnderecoEmailSecundario);

        IObservableValue<Object> preferenciasServicegetPreferenciaEnderecoEmailSecundarioObserveValue = PojoProperties.value("enderecoEmailSecundario")
                .observe(preferenciasService.getPreferencia());

        bindingContext.bindValue(text4SecundarioObserveTextObserveWidget, preferenciasServicegetPreferenciaEnderecoEmailSecundarioObserveValue, null,
                null);

        IObservableValue<String> escritorioCOntabilObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtContabilidade);

        IObservableValue<Object> preferenciasServicegetPreferenciaContadorObserveValue = PojoProperties.value("nomeContabilidade").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(escritorioCOntabilObserveTextObserveWidget, preferenciasServicegetPreferenciaContadorObserveValue, null, null);

        // This is bound as plain text. The NumberTextField widget type decides what can be typed,
        // and this binding adds no converter of its own.
        IObservableValue<String> cnpjContabilidadeObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCpfCnpjContabilidade);

        IObservableValue<Object> preferenciasServicegetPreferenciaCnpjContadorObserveValue = PojoProperties.value("cpfCnpjContabilidade").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(cnpjContabilidadeObserveTextObserveWidget, preferenciasServicegetPreferenciaCnpjContadorObserveValue, null, null);

        // The variable names in this block do not match what is bound. Here the NF-e
        // transmit-on-save checkbox is tied to transmitirAoSalvar.
        IObservableValue<Boolean> btnTodasEmpresasObserveSelectionObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnTransmitirSalvarNfe);

        IObservableValue<Object> fornecedorHandlergetFornecedorTodasEmpresasObserveValue = PojoProperties.value("transmitirAoSalvar").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(btnTodasEmpresasObserveSelectionObserveWidget, fornecedorHandlergetFornecedorTodasEmpresasObserveValue, null, null);

        IObservableValue<Boolean> btnEnvioAutomaticoDanfeObserveSelectionObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                btnEnvioAutoDanfe);

        IObservableValue<Object> envioAutomaticoDanfeHandlerParametroEmpresaObserveValue = PojoProperties.value("envioAutomaticoDanfe").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(btnEnvioAutomaticoDanfeObserveSelectionObserveWidget, envioAutomaticoDanfeHandlerParametroEmpresaObserveValue, null,
                null);

        // The checkbox is bound to tipoPagamentoInformacaoAdicional. The widget name and the
        // property name differ, so search by property name when tracing this setting.
        IObservableValue<Boolean> observeSelectionbtnInformaPagamentoWidget = (IObservableValue) WidgetProperties.selection().observe(
                btnInformaPagamento);

        IObservableValue<Object> btnInformaPagamentoPreferenciaObserveValue = PojoProperties.value("tipoPagamentoInformacaoAdicional").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(observeSelectionbtnInformaPagamentoWidget, btnInformaPagamentoPreferenciaObserveValue, null, null);

        IObservableValue<Boolean> btnInsercaoUnitariaDanfeObserveSelectionObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                btnInsercaoUnitaria);

        IObservableValue<Object> btnInsercaoUnitariaObserveValue = PojoProperties.value("inserirProdutoUnitarioNfe").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(btnInsercaoUnitariaDanfeObserveSelectionObserveWidget, btnInsercaoUnitariaObserveValue, null, null);

        IObservableValue<String> observeTextTxtInfComplementarNfeObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtInfComplementarNfe);

        // Unlike most bindings, this one observes the preferencia field and not
        // preferenciasService.getPreferencia(). The value lands on whichever instance the field
        // holds when this method runs.
        IObservableValue<Object> infComplementarNfePreferenciaObserveValue = PojoProperties.value("infComplementarNfe").observe(preferencia);

        bindingContext.bindValue(observeTextTxtInfComplementarNfeObserveWidget, infComplementarNfePreferenciaObserveValue, null, null);

        IObservableValue<String> observeTextTxtInfComplementarNfceObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtInfComplementarNfce);

        IObservableValue<Object> infComplementarNfcePreferenciaObserveValue = PojoProperties.value("infComplementarNfce").observe(preferencia);

        bindingContext.bindValue(observeTextTxtInfComplementarNfceObserveWidget, infComplementarNfcePreferenciaObserveValue, null, null);

        // A Spinner's selection is an int. The Integer-typed raw cast here matches what the
        // larguraDetalhesProdutoPdv property receives.
        IObservableValue<Integer> observeLaguraSectionPdvSpinnerObserveWidget = (IObservableValue) WidgetProperties.selection().observe(spinnerLarguraDetalhesProdutosPdv);

        IObservableValue<Object> laguraDetalhesProdutosPdvHandlergetParametrosEmpresaObserveValue = PojoProperties.value("larguraDetalhesProdutoPdv")
                .observe(preferenciasService.getPreferencia());

        bindingContext.bindValue(observeLaguraSectionPdvSpinnerObserveWidget, laguraDetalhesProdutosPdvHandlergetParametrosEmpresaObserveValue, null,
                null);

        IObservableValue<Object> cvAmbienteNfcObserveSingleSelection = ViewerProperties.singleSelection().observe(cvAmbienteNfc);

        IObservableValue<Object> preferenciasServicegetPreferenciaAmbienteNfcObserveValue = PojoProperties.value("ambienteNfc").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(cvAmbienteNfcObserveSingleSelection, preferenciasServicegetPreferenciaAmbienteNfcObserveValue, null, null);
        // This spinner is built only in some layouts, so the null and disposed check guards the
        // binding the same way as the checkbox at the top.
        if (spinnerDiasDevolucaoCondicional != null && !spinnerDiasDevolucaoCondicional.isDisposed()) {
            IObservableValue<Integer> observeSelectionSpinnerDiasDevolucaoCondicionalGroupObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                    spinnerDiasDevolucaoCondicional);

            IObservableValue<Object> diasDevCondicionalGroupVendaHandlergetParametrosEmpresaObserveValue = PojoProperties.value("diasDevolucaoCondicional")
                    .observe(preferenciasService.getPreferencia());

            bindingContext.bindValue(observeSelectionSpinnerDiasDevolucaoCondicionalGroupObserveWidget,
                    diasDevCondicionalGroupVendaHandlergetParametrosEmpresaObserveValue, null, null);
        }
        // Each of the order-related checkboxes below is guarded on its own. Any subset of them can
        // be missing without affecting the others.
        if (btnEnviarPedidoAutomaticamente != null && !btnEnviarPedidoAutomaticamente.isDisposed()) {
            IObservableValue<Boolean> btnEnviarPedidoAutomaticamenteObserveSelectionObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                    btnEnviarPedidoAutomaticamente);

            IObservableValue<Object> enviarEmailPedidoAutomaticamenteHandlerParametroEmpresaObserveValue = PojoProperties.value(
                    "enviarEmailPedidoAutomaticamente").observe(preferenciasService.getPreferencia());

            bindingContext.bindValue(btnEnviarPedidoAutomaticamenteObserveSelectionObserveWidget,
                    enviarEmailPedidoAutomaticamenteHandlerParametroEmpresaObserveValue, null, null);
        }
        if (btnInserirProdutoUnitarioPedido != null && !btnInserirProdutoUnitarioPedido.isDisposed()) {
            IObservableValue<Boolean> btnInserirProdutoUnitarioPedidoObserveSelectionObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                    btnInserirProdutoUnitarioPedido);

            IObservableValue<Object> inserirProdutoUnitarioPedidoHandlerParametroEmpresaObserveValue = PojoProperties
                    .value("inserirProdutoUnitarioPedido").observe(preferenciasService.getPreferencia());

            bindingContext.bindValue(btnInserirProdutoUnitarioPedidoObserveSelectionObserveWidget,
                    inserirProdutoUnitarioPedidoHandlerParametroEmpresaObserveValue, null, null);
        }
        if (btnUtilizarNcmPedido != null && !btnUtilizarNcmPedido.isDisposed()) {
            IObservableValue<Boolean> btnUtilizarNcmPedidoObserveSelectionObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                    btnUtilizarNcmPedido);

            IObservableValue<Object> utilizarNcmPedidoHandlerParametroEmpresaObserveValue = PojoProperties.value("utilizarNcmPedido").observe(
                    preferenciasService.getPreferencia());

            bindingContext.bindValue(btnUtilizarNcmPedidoObserveSelectionObserveWidget, utilizarNcmPedidoHandlerParametroEmpresaObserveValue, null,
                    null);
        }
        if (btnUtilizarLotePedido != null && !btnUtilizarLotePedido.isDisposed()) {

            IObservableValue<Boolean> btnUtilizarLotePedidoObserveSelectionObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                    btnUtilizarLotePedido);

            IObservableValue<Object> utilizarLotePedidoHanflerParametroEmpresaObserveValue = PojoProperties.value("utilizarLotePedido").observe(
                    preferenciasService.getPreferencia());

            bindingContext.bindValue(btnUtilizarLotePedidoObserveSelectionObserveWidget, utilizarLotePedidoHanflerParametroEmpresaObserveValue, null,
                    null);
        }
        if (btnExibirLocalizacaoProdutosPedido != null && !btnExibirLocalizacaoProdutosPedido.isDisposed()) {
            IObservableValue<Boolean> btnExibirLocalizacaoProdutosPedidoObserveSelectionObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                    btnExibirLocalizacaoProdutosPedido);

            IObservableValue<Object> exibirLocalizacaoProdutosPedidoHandlerParametroEmpresaObserveValue = PojoProperties.value(
                    "exibirLocalizacaoProdutoPedido").observe(preferenciasService.getPreferencia());

            bindingContext.bindValue(btnExibirLocalizacaoProdutosPedidoObserveSelectionObserveWidget,
                    exibirLocalizacaoProdutosPedidoHandlerParametroEmpresaObserveValue, null, null);
        }

        // This purchase-order e-mail option is guarded separately, so it can be absent even when
        // the sales-order options exist.
        if (btnEnviarPedidoCompraAutomaticamente != null && !btnEnviarPedidoCompraAutomaticamente.isDisposed()) {
            IObservableValue<Boolean> btnEnviarPedidoCompraAutomaticamenteObserveSelectionObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                    btnEnviarPedidoCompraAutomaticamente);

            IObservableValue<Object> enviarEmailPedidoCompraAutomaticamenteHandlerParametroEmpresaObserveValue = PojoProperties.value(
                    "enviarEmailAutomaticamentePedidoCompra").observe(preferenciasService.getPreferencia());

            bindingContext.bindValue(btnEnviarPedidoCompraAutomaticamenteObserveSelectionObserveWidget,
                    enviarEmailPedidoCompraAutomaticamenteHandlerParametroEmpresaObserveValue, null, null);
        }

        IObservableValue<Object> cvFormaNfcObserveSingleSelection = ViewerProperties.singleSelection().observe(cvFormaNfc);

        IObservableValue<Object> preferenciasServicegetPreferenciaFormaNfcObserveValue = PojoProperties.value("formaNfce").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(cvFormaNfcObserveSingleSelection, preferenciasServicegetPreferenciaFormaNfcObserveValue, null, null);

        IObservableValue<Boolean> btnEnvioAutomaticoDanfeNfcObserveSelectionObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                btnEnvioAutoDanfeNfc);

        IObservableValue<Object> envioAutomaticoDanfeNfcHandlerParametroEmpresaObserveValue = PojoProperties.value("envioAutomaticoDanfeNfc").observe(
                preferenciasService.getPreferencia());

        bindingContext
                .bindValue(btnEnvioAutomaticoDanfeNfcObserveSelectionObserveWidget, envioAutomaticoDanfeNfcHandlerParametroEmpresaObserveValue, null,
                        null);

        IObservableValue<Boolean> btnUtilizarNomeFantasiaObserveSelectionObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                btnUtilizarNomeFantasia);

        IObservableValue<Object> utilizarNomeFantasiaHandlerParametroEmpresaObserveValue = PojoProperties.value("utilizarNomeFantasia").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(btnUtilizarNomeFantasiaObserveSelectionObserveWidget, utilizarNomeFantasiaHandlerParametroEmpresaObserveValue, null,
                null);

        IObservableValue<Boolean> btnNaoExibirListaEmailsObserveSelectionObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                btnNaoExibirListaEmails);

        IObservableValue<Object> naoExibirListaEmailsHandlerParametroEmpresaObserveValue = PojoProperties.value("naoExibirEmailsEnvio").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(btnNaoExibirListaEmailsObserveSelectionObserveWidget, naoExibirListaEmailsHandlerParametroEmpresaObserveValue, null,
                null);

        IObservableValue<Boolean> btnVerificarNfceOfflineNfcObserveSelectionObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnVerificarNfcContingencia);

        IObservableValue<Object> verificarNfcOfflineHandlerParametroEmpresaObserveValue = PojoProperties.value("verificarTransmissaoNfceContingencia")
                .observe(preferenciasService.getPreferencia());

        bindingContext.bindValue(btnVerificarNfceOfflineNfcObserveSelectionObserveWidget, verificarNfcOfflineHandlerParametroEmpresaObserveValue, null,
                null);

        // The CFOP field shows cfopPadraoNfc.codigo as display-only text. Because the observer
        // uses SWT.NONE, typing here does not change the CFOP, and a null cfopPadraoNfc leaves the
        // field empty.
        IObservableValue<String> cfopPadraoNfcObserveTextObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtCfopPadraoNfc);

        IObservableValue<Object> preferenciasServicegetPreferenciaCfopPadraoNfcObserveValue = PojoProperties.value("cfopPadraoNfc.codigo").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(cfopPadraoNfcObserveTextObserveWidget, preferenciasServicegetPreferenciaCfopPadraoNfcObserveValue, null, null);

        IObservableValue<String> serieNfcObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtSerieNfc);

        IObservableValue<Object> preferenciasServicegetPreferenciaSerieNfcObserveValue = PojoProperties.value("serieNfc").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(serieNfcObserveTextObserveWidget, preferenciasServicegetPreferenciaSerieNfcObserveValue, null, null);

        IObservableValue<String> numeracaoInicialNfcObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNumInicialNfc);

        IObservableValue<Object> preferenciasServicegetPreferenciaNumInicialNfcObserveValue = PojoProperties.value("numInicialNfc").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(numeracaoInicialNfcObserveTextObserveWidget, preferenciasServicegetPreferenciaNumInicialNfcObserveValue, null, null);

        // The NF-e series comes from a combo viewer selection, not a text field like the NFC-e
        // series above. The serieNfe property therefore takes the viewer's element type.
        IObservableValue<Object> serieNfeObserveTextObserveWidget = ViewerProperties.singleSelection().observe(cvSerie);

        IObservableValue<Object> preferenciasServicegetPreferenciaSerieNfeObserveValue = PojoProperties.value("serieNfe").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(serieNfeObserveTextObserveWidget, preferenciasServicegetPreferenciaSerieNfeObserveValue, null, null);

        IObservableValue<String> numeracaoInicialNfeObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNumInicialNFe);

        IObservableValue<Object> preferenciasServicegetPreferenciaNumInicialNfeObserveValue = PojoProperties.value("numInicialNfe").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(numeracaoInicialNfeObserveTextObserveWidget, preferenciasServicegetPreferenciaNumInicialNfeObserveValue, null, null);

        IObservableValue<String> justificativaObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtJustificativa);

        IObservableValue<Object> preferenciasServicegetPreferenciaJustificativaObserveValue = PojoProperties.value("justificativaContingencia").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(justificativaObserveTextObserveWidget, preferenciasServicegetPreferenciaJustificativaObserveValue, null, null);

        // All stock checkboxes are bound only when sectionEstoque exists and is live. The check is
        // made on the section, not on each button, so these buttons must be created together with
        // the section.
        if (sectionEstoque != null && !sectionEstoque.isDisposed()) {
            IObservableValue<Boolean> btnControlarEstoqueMinimoObserveSelectionObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                    btnControlarEstoqueMinimo);

            IObservableValue<Object> controleEstoqueMinimoHandlerParametroEmpresaObserveValue = PojoProperties.value("controlarEstoque").observe(
                    preferenciasService.getPreferencia());

            bindingContext.bindValue(btnControlarEstoqueMinimoObserveSelectionObserveWidget, controleEstoqueMinimoHandlerParametroEmpresaObserveValue,
                    null, null);

            IObservableValue<Boolean> btnValidarEstoqueInsuficienteObserveSelectionObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                    btnValidarEstoqueInsuficiente);

            IObservableValue<Object> validaEstoqueInsuficienteHandlerParametroEmpresaObserveValue = PojoProperties
                    .value("validarEstoqueInsuficiente").observe(preferenciasService.getPreferencia());

            bindingContext.bindValue(btnValidarEstoqueInsuficienteObserveSelectionObserveWidget,
                    validaEstoqueInsuficienteHandlerParametroEmpresaObserveValue, null, null);
            IObservableValue<Boolean> btnControlarEstoqueInsuficienteOrcamentoObserveSelectionObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                    btnEstoqueInsuficienteOrcamento);

            IObservableValue<Object> controleEstoqueInsuficienteOrcamentoHandlerParametroEmpresaObserveValue = PojoProperties
                    .value("validarEstoqueInsuficienteOrcamento").observe(preferenciasService.getPreferencia());

            bindingContext.bindValue(btnControlarEstoqueInsuficienteOrcamentoObserveSelectionObserveWidget,
                    controleEstoqueInsuficienteOrcamentoHandlerParametroEmpresaObserveValue, null, null);

            // The naoPermitirVendaEstoqueReservado setting lives inside the stock section guard.
            // If the section is missing, this setting is neither shown nor written.
            IObservableValue<Boolean> btnValidarEstoqueReservadoObserveSelectionObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                    btnNaoPermitirVendaEstoqueReservado);

            IObservableValue<Object> validaEstoqueReservadoHandlerParametroEmpresaObserveValue = PojoProperties.value(
                    "naoPermitirVendaEstoqueReservado").observe(
                    preferenciasService.getPreferencia());

            bindingContext.bindValue(btnValidarEstoqueReservadoObserveSelectionObserveWidget,
                    validaEstoqueReservadoHandlerParametroEmpresaObserveValue, null, null);

            IObservableValue<Boolean> btnExibirColunasEstoqueReservadoObserveSelectionObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                    btnExibirColunasEstoqueReservadoDisponivel);

            IObservableValue<Object> exibirColunasEstoqueReservadoHandlerParametroEmpresaObserveValue = PojoProperties
                    .value("exibirColunasEstoqueReservadoDisponivel").observe(preferenciasService.getPreferencia());

            bindingContext.bindValue(btnExibirColunasEstoqueReservadoObserveSelectionObserveWidget,
                    exibirColunasEstoqueReservadoHandlerParametroEmpresaObserveValue, null, null);


            IObservableValue<Boolean> btnExibirColunasEstoqueTotalObserveSelectionObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                    btnExibirColunasEstoqueTotal);

            IObservableValue<Object> exibirColunasEstoqueTotalHandlerParametroEmpresaObserveValue = PojoProperties
                    .value("exibirColunasEstoqueTotal").observe(preferenciasService.getPreferencia());

            bindingContext.bindValue(btnExibirColunasEstoqueTotalObserveSelectionObserveWidget,
                    exibirColunasEstoqueTotalHandlerParametroEmpresaObserveValue, null, null);
        }
        IObservableValue<String> observeTextTxtMensagemEtiquetaObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtMensagemEtiqueta);

        IObservableValue<Object> mensagemEtiquetaPreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("mensagemEtiqueta").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(observeTextTxtMensagemEtiquetaObserveWidget, mensagemEtiquetaPreferenciasServicegetPreferenciaObserveValue, null, null);

        // The discount suggestion is a BigDecimal in the model. Text is parsed on the way in and
        // formatted with the helper's (2, 14) arguments on the way out, so the widget shows the
        // formatted value after each model update.
        IObservableValue<String> observeTextTxtValorSugestaoDescontoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorSugestaoDesconto);

        IObservableValue<Object> valorSugestaoDescontoVendaPreferenciasServicegetPreferenciaObserveValue = PojoProperties
                .value("valorSugestaoDescontoVenda").observe(preferenciasService.getPreferencia());

        // Argument order is widget-to-model strategy first, then model-to-widget. Passing the
        // helper converters directly in these slots depends on DataBindHelper returning values
        // bindValue accepts as update strategies.
        bindingContext.bindValue(observeTextTxtValorSugestaoDescontoObserveWidget,
                valorSugestaoDescontoVendaPreferenciasServicegetPreferenciaObserveValue, DataBindHelper.stringToBigDecimalConverter(),
                DataBindHelper.bigDecimalToStringConverter(2, 14));

        // Tolerance days come from a spinner, so the value is already bounded by the spinner's own
        // minimum and maximum.
        IObservableValue<Integer> observeTempospinnerQtdDiasToleranciaCrediarioObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                spinnerQtdDiasToleranciaCrediario);

        IObservableValue<Object> spinnerQtdDiasToleranciaCrediariogetParametrosEmpresaObserveValue = PojoProperties
                .value("qtdDiasToleranciaCrediario").observe(preferenciasService.getPreferencia());

        bindingContext.bindValue(observeTempospinnerQtdDiasToleranciaCrediarioObserveWidget,
                spinnerQtdDiasToleranciaCrediariogetParametrosEmpresaObserveValue, null, null);

        IObservableValue<Boolean> btnDiasToleranciaCrediarioObserveSelectionObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                btnDiasToleranciaCrediario);

        IObservableValue<Object> diasToleranciaCrediarioHandlerParametroEmpresaObserveValue = PojoProperties
                .value("permitirToleranciaCrediario").observe(preferenciasService.getPreferencia());

        bindingContext.bindValue(btnDiasToleranciaCrediarioObserveSelectionObserveWidget,
                diasToleranciaCrediarioHandlerParametroEmpresaObserveValue, null, null);

        // These note-fiscal defaults are bound only when the note module is present. Without it,
        // the related text fields and buttons are never observed, and their fields may be null.
        if (ModuloHelper.containsNotaFiscal()) {

            // This field uses SWT.Modify while the group and account fields below use SWT.NONE.
            // Only the natureza text flows back to the model, and it goes into the nested
            // codigoDescricao property.
            IObservableValue<String> observeTextTxtNaturezaPadraoDuplicataNotaObserveWidget = WidgetProperties.text(SWT.Modify).observe(
                    txtNaturezaPadraoDuplicataNota);

            // This path targets the preferencia field. Writing to
            // naturezaPadraoNota.codigoDescricao requires naturezaPadraoNota to be non-null at
            // that moment, or the write has no object to land on.
            IObservableValue<Object> naturezaPadraoNotaPreferenciaObserveValue = PojoProperties.value("naturezaPadraoNota.codigoDescricao").observe(
                    preferencia);

            bindingContext.bindValue(observeTextTxtNaturezaPadraoDuplicataNotaObserveWidget, naturezaPadraoNotaPreferenciaObserveValue, null, null);

            IObservableValue<String> observeTextTxtGrupoPadraoDuplicataNotaObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtGrupoPadrao);

            IObservableValue<Object> grupoPreferenciaObserveValue = PojoProperties.value("grupo.codigoDescricao").observe(preferencia);

            bindingContext.bindValue(observeTextTxtGrupoPadraoDuplicataNotaObserveWidget, grupoPreferenciaObserveValue, null, null);

            IObservableValue<String> observeTextTxtContaPadraoNotaObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtContaPadraoBaixaNota);

            IObservableValue<Object> contaPadraoNotaPreferenciaObserveValue = PojoProperties.value("contaPadraoNota.codigoDescricao").observe(
                    preferencia);

            bindingContext.bindValue(observeTextTxtContaPadraoNotaObserveWidget, contaPadraoNotaPreferenciaObserveValue, null, null);

            // Automatic settlement and automatic provisioning are two independent booleans, and
            // nothing here makes them exclusive.
            IObservableValue<Boolean> btnBaixaAutomatocaNotaObserveSelectionObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                    btnBaixaAutomaticaNota);

            IObservableValue<Object> baixaAutomaticaNotaObserveValue = PojoProperties.value("baixaAutomaticaNota").observe(preferencia);

            bindingContext.bindValue(btnBaixaAutomatocaNotaObserveSelectionObserveWidget, baixaAutomaticaNotaObserveValue, null, null);

            IObservableValue<Boolean> btnProvisaoAutomatocaNotaObserveSelectionObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                    btnProvisionarAutomaticamenteNota);

            IObservableValue<Object> provisaoAutomaticaNotaObserveValue = PojoProperties.value("provisaoAutomaticaDuplicata").observe(preferencia);

            bindingContext.bindValue(btnProvisaoAutomatocaNotaObserveSelectionObserveWidget, provisaoAutomaticaNotaObserveValue, null, null);
        }
        // These NFC-e financial defaults are bound only when the consumer-note module is present.
        if (ModuloHelper.containsNotaFiscalConsumidor()) {
            IObservableValue<String> observeTextTxtNaturezaNfcObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNaturezaPadraoNfc);
            IObservableValue<Object> naturezaNFcPreferenciaObserveValue = PojoProperties.value("naturezaPadraoNfc.codigoDescricao").observe(preferencia);
            bindingContext.bindValue(observeTextTxtNaturezaNfcObserveWidget, naturezaNFcPreferenciaObserveValue, null, null);
            IObservableValue<String> observeTextTxtGrupoNFcObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtGrupoPadraoNfc);

            IObservableValue<Object> grupoNfcPreferenciaObserveValue = PojoProperties.value("grupoPadraoNfc.codigoDescricao").observe(preferencia);

            bindingContext.bindValue(observeTextTxtGrupoNFcObserveWidget, grupoNfcPreferenciaObserveValue, null, null);

            IObservableValue<String> observeTextTxtContaNfcObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtContaPadraoNfc);

            IObservableValue<Object> contaNfcPreferenciaObserveValue = PojoProperties.value("contaPadraoNfc.codigoDescricao").observe(preferencia);

            bindingContext.bindValue(observeTextTxtContaNfcObserveWidget, contaNfcPreferenciaObserveValue, null, null);
        }
        // The auxiliary-sale and service-order financial defaults are bound without any module
        // check, so their text fields must always exist.
        IObservableValue<String> observeTextTxtNaturezaAuxObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNaturezaPadraoAux);

        IObservableValue<Object> naturezaAuxPreferenciaObserveValue = PojoProperties.value("naturezaPadraoAuxiliar.codigoDescricao").observe(preferencia);

        bindingContext.bindValue(observeTextTxtNaturezaAuxObserveWidget, naturezaAuxPreferenciaObserveValue, null, null);

        IObservableValue<String> observeTextTxtGrupoAuxObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtGrupoPadraoAux);

        IObservableValue<Object> grupoAuxPreferenciaObserveValue = PojoProperties.value("grupoPadraoAuxiliar.codigoDescricao").observe(preferencia);

        bindingContext.bindValue(observeTextTxtGrupoAuxObserveWidget, grupoAuxPreferenciaObserveValue, null, null);

        IObservableValue<String> observeTextTxtContaAuxObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtContaPadraoAux);

        IObservableValue<Object> contaAuxPreferenciaObserveValue = PojoProperties.value("contaPadraoAuxiliar.codigoDescricao").observe(preferencia);

        bindingContext.bindValue(observeTextTxtContaAuxObserveWidget, contaAuxPreferenciaObserveValue, null, null);

        IObservableValue<String> observeTextTxtNaturezaOrdemObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNaturezaPadraoAuxiliarServico);

        IObservableValue<Object> naturezaOrdemPreferenciaObserveValue = PojoProperties.value("naturezaPadraoAuxiliarServico.codigoDescricao").observe(
                preferencia);

        bindingContext.bindValue(observeTextTxtNaturezaOrdemObserveWidget, naturezaOrdemPreferenciaObserveValue, null, null);

        IObservableValue<String> observeTextTxtGrupoOrdemObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtGrupoPadraoAuxiliarServico);

        IObservableValue<Object> grupoOrdemPreferenciaObserveValue = PojoProperties.value("grupoPadraoAuxiliarServico.codigoDescricao").observe(
                preferencia);

        bindingContext.bindValue(observeTextTxtGrupoOrdemObserveWidget, grupoOrdemPreferenciaObserveValue, null, null);

        IObservableValue<String> observeTextTxtContaORdemObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtContaPadraoAuxiliarServico);

        IObservableValue<Object> contaOrdemPreferenciaObserveValue = PojoProperties.value("contaPadraoAuxiliarServico.codigoDescricao").observe(
                preferencia);

        bindingContext.bindValue(observeTextTxtContaORdemObserveWidget, contaOrdemPreferenciaObserveValue, null, null);

        // Asterisk and X are separate boolean properties. Nothing in this binding makes them
        // exclusive, so both can be on unless the widgets themselves are radio buttons.
        IObservableValue<Boolean> observeSelectionBtnAsteriscoObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnAsterisco);

        IObservableValue<Object> operadorAsteriscoPreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("operadorAsterisco").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(observeSelectionBtnAsteriscoObserveWidget, operadorAsteriscoPreferenciasServicegetPreferenciaObserveValue, null, null);

        IObservableValue<Boolean> observeSelectionBtnXisObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnXis);

        IObservableValue<Object> operadorXisPreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("operadorXis").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(observeSelectionBtnXisObserveWidget, operadorXisPreferenciasServicegetPreferenciaObserveValue, null, null);

        IObservableValue<Boolean> observeSelectionbtnUtilizarFotoProdutoPDVObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                btnUtilizarFotoProdutoPDV);

        IObservableValue<Object> utilizarFotoProdutoPDVPreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("utilizarFotoProdutoPdv")
                .observe(preferenciasService.getPreferencia());

        bindingContext.bindValue(observeSelectionbtnUtilizarFotoProdutoPDVObserveWidget,
                utilizarFotoProdutoPDVPreferenciasServicegetPreferenciaObserveValue, null, null);

        IObservableValue<Boolean> btnSolicitarSenhaAlterarDataContaCrediarioObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                btnSolicitarSenhaAlterarDataContaCrediario);

        IObservableValue<Object> btnSolicitarSenhaAlterarDataContaCrediarioServicegetPreferenciaObserveValue = PojoProperties
                .value("informarSenhaAlterarDataConta").observe(preferenciasService.getPreferencia());

        bindingContext.bindValue(btnSolicitarSenhaAlterarDataContaCrediarioObserveWidget,
                btnSolicitarSenhaAlterarDataContaCrediarioServicegetPreferenciaObserveValue, null, null);

        IObservableValue<Boolean> observeSelectionBtnmCpfNotaObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnmCpfNota);

        IObservableValue<Object> cpfNotaPreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("cpfNota").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(observeSelectionBtnmCpfNotaObserveWidget, cpfNotaPreferenciasServicegetPreferenciaObserveValue, null, null);

        IObservableValue<Boolean> observeSelectionBtnmVendedorCompraObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnmVendedorCompra);

        IObservableValue<Object> alertaVendedorPreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("alertarVendedor").observe(
                preferenciasService.getPreferencia());

        bindingContext
                .bindValue(observeSelectionBtnmVendedorCompraObserveWidget, alertaVendedorPreferenciasServicegetPreferenciaObserveValue, null, null);

        IObservableValue<Boolean> observeSelectionBtnmDialogInfClienteObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                btnAbrirDialogInformacoesCliente);

        IObservableValue<Object> dialogInfClientePreferenciasServicegetPreferenciaObserveValue = PojoProperties
                .value("abrirDialogInformacoesCliente").observe(preferenciasService.getPreferencia());

        bindingContext.bindValue(observeSelectionBtnmDialogInfClienteObserveWidget,
                dialogInfClientePreferenciasServicegetPreferenciaObserveValue, null, null);

        IObservableValue<Boolean> observeSelectionBtnmOcultarEstornoMovBancariaObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                btnOcultarEstornosMovBancaria);

        IObservableValue<Object> ocultarEstornoMovBancariaPreferenciasServicegetPreferenciaObserveValue = PojoProperties
                .value("movBancariaOcultarEstornos").observe(preferenciasService.getPreferencia());

        bindingContext.bindValue(observeSelectionBtnmOcultarEstornoMovBancariaObserveWidget,
                ocultarEstornoMovBancariaPreferenciasServicegetPreferenciaObserveValue, null, null);

        IObservableValue<Boolean> observeSelectionBtnmOcultarEstornoCaixaObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnOcultarEstonoCaixa);
        IObservableValue<Object> ocultarEstornoCaixaPreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("caixaOcultarEstornos").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(observeSelectionBtnmOcultarEstornoCaixaObserveWidget, ocultarEstornoCaixaPreferenciasServicegetPreferenciaObserveValue,
                null, null);

        IObservableValue<Boolean> observeSelectionBtnReportarErroObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnReportarErroOcorrido);

        IObservableValue<Object> reportarErroPreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("reportarErroSuporte").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(observeSelectionBtnReportarErroObserveWidget, reportarErroPreferenciasServicegetPreferenciaObserveValue, null, null);

        IObservableValue<Boolean> observeSelectionBtnNotificacaoCompromissosObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnNotificarCompromissos);

        IObservableValue<Object> notificacaoCompromissosPreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("notificarCompromissos")
                .observe(preferenciasService.getPreferencia());

        bindingContext.bindValue(observeSelectionBtnNotificacaoCompromissosObserveWidget,
                notificacaoCompromissosPreferenciasServicegetPreferenciaObserveValue, null, null);

        IObservableValue<Boolean> observeSelectionbtnExibirEstoqueNegativoObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnExibirEstoqueNegativo);

        IObservableValue<Object> btnExibirEstoqueNegativoServicegetPreferenciaObserveValue = PojoProperties.value("exibirEstoqueVermelho").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(observeSelectionbtnExibirEstoqueNegativoObserveWidget, btnExibirEstoqueNegativoServicegetPreferenciaObserveValue, null,
                null);

        IObservableValue<String> observeTextTxtJuroAmObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtJurosAM);

        IObservableValue<Object> TxtJuroAmPreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("juroAM").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(observeTextTxtJuroAmObserveWidget, TxtJuroAmPreferenciasServicegetPreferenciaObserveValue, null, null);

        IObservableValue<String> observeTextTxtMultaAtrasoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtMultaAtraso);

        IObservableValue<Object> TxtMultaAtrasoPreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("multa").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(observeTextTxtMultaAtrasoObserveWidget, TxtMultaAtrasoPreferenciasServicegetPreferenciaObserveValue, null, null);

        // This label shows juroDiario. A label cannot be edited, so only the model-to-widget
        // converter matters and the widget-to-model slot is left null.
        IObservableValue<String> observeTextLblValorTotaObserveWidget = WidgetProperties.text().observe(lblValorTota);

        IObservableValue<Object> juroDiarioPreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("juroDiario").observe(
                preferenciasService.getPreferencia());

        // bigDecimalToStringConverter() with no arguments uses the helper's default formatting,
        // unlike the (2, 14) form used for the editable money fields.
        bindingContext
                .bindValue(observeTextLblValorTotaObserveWidget, juroDiarioPreferenciasServicegetPreferenciaObserveValue, null,
                        DataBindHelper.bigDecimalToStringConverter());

        IObservableValue<String> observeTextCarenciaObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCarencia);

        IObservableValue<Object> TextCarenciaPreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("carencia").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(observeTextCarenciaObserveWidget, TextCarenciaPreferenciasServicegetPreferenciaObserveValue, null, null);

        // The three vale-salário lookups use mixed observers. Natureza and grupo use SWT.NONE and
        // are display-only, but conta uses SWT.Modify and writes the typed text back into
        // contaPadraoValeSalarios.codigoDescricao.
        IObservableValue<String> observeTextTxtNaturezaObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtNatureza);

        IObservableValue<Object> naturezacodigoDescricaoHandlergetParametrosEmpresaObserveValue = PojoProperties
                .value("naturezaValeSalarios.codigoDescricao").observe(preferenciasService.getPreferencia());

        bindingContext.bindValue(observeTextTxtNaturezaObserveWidget, naturezacodigoDescricaoHandlergetParametrosEmpresaObserveValue, null, null);

        IObservableValue<String> observeTextTxtGrupoObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtGrupo);

        IObservableValue<Object> grupoReceitaDespesacodigoDescricaoHandlergetParametrosEmpresaObserveValue = PojoProperties
                .value("grupoReceitaDespesaValeSalarios.codigoDescricao").observe(preferenciasService.getPreferencia());

        bindingContext.bindValue(observeTextTxtGrupoObserveWidget, grupoReceitaDespesacodigoDescricaoHandlergetParametrosEmpresaObserveValue, null, null);

        IObservableValue<String> observeTextTxtContaValeObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtContaVale);

        IObservableValue<Object> contaValecodigoDescricaoHandlergetParametrosEmpresaObserveValue = PojoProperties
                .value("contaPadraoValeSalarios.codigoDescricao").observe(preferenciasService.getPreferencia());

        bindingContext.bindValue(observeTextTxtContaValeObserveWidget, contaValecodigoDescricaoHandlergetParametrosEmpresaObserveValue, null, null);

        IObservableValue<String> observeTextTxtNaturezaPadraoDevolucaoObserveWidget = WidgetProperties.text(SWT.Modify).observe(
                txtNaturezaPadraoDevolucao);

        IObservableValue<Object> naturezaPadraoDevolucaoPreferenciaObserveValue = PojoProperties.value("naturezaPadraoDevolucao.codigoDescricao")
                .observe(
                preferencia);

        bindingContext.bindValue(observeTextTxtNaturezaPadraoDevolucaoObserveWidget, naturezaPadraoDevolucaoPreferenciaObserveValue, null, null);

        IObservableValue<String> observeTextTxtGrupoPadraoDevolucaoObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtGrupoPadraoDevolucao);

        IObservableValue<Object> grupoDevolucaoPreferenciaObserveValue = PojoProperties.value("grupoPadraoDevolucao.codigoDescricao").observe(preferencia);

        bindingContext.bindValue(observeTextTxtGrupoPadraoDevolucaoObserveWidget, grupoDevolucaoPreferenciaObserveValue, null, null);

        IObservableValue<String> observeTextTxtContaPadraoDevolucaoObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtContaPadraoDevolucao);

        IObservableValue<Object> contaPadraoDevolucaoPreferenciaObserveValue = PojoProperties.value("contaPadraoDevolucao.codigoDescricao").observe(
                preferencia);

        bindingContext.bindValue(observeTextTxtContaPadraoDevolucaoObserveWidget, contaPadraoDevolucaoPreferenciaObserveValue, null, null);

        // Installment count and due day come from spinners, so the range is limited by each
        // spinner's configured minimum and maximum, not by this binding.
        IObservableValue<Integer> observeSelectionSpinnerNumeroParcelasCrediarioObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                spinnerNumeroParcelasCrediario);

        IObservableValue<Object> numeroParcelasCrediarioPreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("numeroParcelasCrediario")
                .observe(preferenciasService.getPreferencia());

        bindingContext.bindValue(observeSelectionSpinnerNumeroParcelasCrediarioObserveWidget,
                numeroParcelasCrediarioPreferenciasServicegetPreferenciaObserveValue, null, null);

        IObservableValue<Integer> observeSelectionSpinnerDiaVencimentoCrediarioObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                spinnerDiaVencimentoCrediario);

        IObservableValue<Object> diaVencimentoCrediarioPreferenciasServicegetPreferenciaObserveValue = PojoProperties
                .value("diaVencimentoCrediario").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(observeSelectionSpinnerDiaVencimentoCrediarioObserveWidget,
                diaVencimentoCrediarioPreferenciasServicegetPreferenciaObserveValue, null, null);

        // The due-date options (after thirty days, current day, last day of month) are bound to
        // three separate booleans. If they are meant to be exclusive, the widgets must enforce it,
        // because the bindings do not.
        IObservableValue<Boolean> observeSelectionBtnAposTristaDiasCrediarioObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                btnAposTristaDiasCrediario);

        IObservableValue<Object> aposTristaDiasCrediarioPreferenciasServicegetPreferenciaObserveValue = PojoProperties
                .value("aposTristaDiasCrediario").observe(preferenciasService.getPreferencia());

        bindingContext.bindValue(observeSelectionBtnAposTristaDiasCrediarioObserveWidget,
                aposTristaDiasCrediarioPreferenciasServicegetPreferenciaObserveValue, null, null);

        IObservableValue<Boolean> observeSelectionbtnDiaAtualObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnDiaAtual);

        IObservableValue<Object> diaAtualCrediarioPreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("diaAtualCrediario").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(observeSelectionbtnDiaAtualObserveWidget, diaAtualCrediarioPreferenciasServicegetPreferenciaObserveValue, null, null);

        IObservableValue<Boolean> observeSelectionBtnUltimoDiaMesCrediarioObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnUltimoDiaMesCrediario);

        IObservableValue<Object> ultimoDiaMesCrediarioPreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("ultimoDiaMesCrediario")
                .observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(observeSelectionBtnUltimoDiaMesCrediarioObserveWidget,
                ultimoDiaMesCrediarioPreferenciasServicegetPreferenciaObserveValue, null, null);

        IObservableValue<Boolean> observeSelectionbtnExibirEstoqueZeradoObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnExibirEstoqueZerado);

        IObservableValue<Object> btnExibirEstoqueZeradoServicegetPreferenciaObserveValue = PojoProperties.value("exibirEstoqueZerado").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(observeSelectionbtnExibirEstoqueZeradoObserveWidget, btnExibirEstoqueZeradoServicegetPreferenciaObserveValue, null,
                null);

        IObservableValue<Boolean> observeSelectionbtnExibirEstoqueMinimoObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnExibirEstoqueMinimo);

        IObservableValue<Object> btnExibirEstoqueMinimoServicegetPreferenciaObserveValue = PojoProperties.value("exibirEstoqueMinimo").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(observeSelectionbtnExibirEstoqueMinimoObserveWidget, btnExibirEstoqueMinimoServicegetPreferenciaObserveValue, null,
                null);

        IObservableValue<Boolean> observeSelectionbtnExibirValoresAjusteManulObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                btnExibirValoresAjusteManual);

        IObservableValue<Object> btnExibirValoresAjusteManualServicegetPreferenciaObserveValue = PojoProperties.value("exibirValoresAjusteManual")
                .observe(preferenciasService.getPreferencia());

        bindingContext.bindValue(observeSelectionbtnExibirValoresAjusteManulObserveWidget, btnExibirValoresAjusteManualServicegetPreferenciaObserveValue,
                null, null);

        IObservableValue<Boolean> observeSelectionbtnExibirLocalizacaoAuxiliarDeliveryObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                btnExibirLocalizacaoAuxiliarDelivery);

        IObservableValue<Object> btnExibirLocalizacaoAuxiliarDeliveryServicegetPreferenciaObserveValue = PojoProperties
                .value("exibirLocalizacaoAuxiliarDelivery").observe(preferenciasService.getPreferencia());

        bindingContext.bindValue(observeSelectionbtnExibirLocalizacaoAuxiliarDeliveryObserveWidget,
                btnExibirLocalizacaoAuxiliarDeliveryServicegetPreferenciaObserveValue, null, null);

        IObservableValue<Boolean> observeSelectionBtnInformarSenhaCancelarItemObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                btnInformarSenhaCancelarItem);

        IObservableValue<Object> informarSenhaCancelarItemPreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("informarSenhaCancelarItem")
                .observe(preferenciasService.getPreferencia());

        bindingContext.bindValue(observeSelectionBtnInformarSenhaCancelarItemObserveWidget,
                informarSenhaCancelarItemPreferenciasServicegetPreferenciaObserveValue, null, null);

        IObservableValue<Boolean> observeSelectionBtnInformarSenhaAlterarEstoqueObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                btnInformarSenhaAlterarEstoque);

        IObservableValue<Object> informarSenhaAlterarEstoquePreferenciasServicegetPreferenciaObserveValue = PojoProperties
                .value("informarSenhaAlterarEstoque").observe(preferenciasService.getPreferencia());

        bindingContext.bindValue(observeSelectionBtnInformarSenhaAlterarEstoqueObserveWidget,
                informarSenhaAlterarEstoquePreferenciasServicegetPreferenciaObserveValue, null, null);

        IObservableValue<Boolean> observeSelectionBtnInformarSenhaAlterarValorCompraObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                btnInformarSenhaAlterarValorCompra);

        IObservableValue<Object> informarSenhaAlterarValorCompraPreferenciasServicegetPreferenciaObserveValue = PojoProperties
                .value("informarSenhaAlterarValorCompra").observe(preferenciasService.getPreferencia());

        bindingContext.bindValue(observeSelectionBtnInformarSenhaAlterarValorCompraObserveWidget,
                informarSenhaAlterarValorCompraPreferenciasServicegetPreferenciaObserveValue, null, null);

        IObservableValue<Boolean> observeSelectionBtnInformarSenhaAlterarVendedorObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                btnInformarSenhaAlterarVendedor);

        IObservableValue<Object> informarSenhaAlterarVendedorPreferenciasServicegetPreferenciaObserveValue = PojoProperties
                .value("solicitarSenhaModificarVendedor").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(observeSelectionBtnInformarSenhaAlterarVendedorObserveWidget,
                informarSenhaAlterarVendedorPreferenciasServicegetPreferenciaObserveValue, null, null);

        IObservableValue<Boolean> observeSelectionBtnInformarSenhaBuscarProdutoObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                btnInformarSenhaBuscarProduto);

        IObservableValue<Object> informarSenhaBuscarProdutoPreferenciasServicegetPreferenciaObserveValue = PojoProperties
                .value("solicitarSenhaBuscarProduto").observe(preferenciasService.getPreferencia());

        bindingContext.bindValue(observeSelectionBtnInformarSenhaBuscarProdutoObserveWidget,
                informarSenhaBuscarProdutoPreferenciasServicegetPreferenciaObserveValue, null, null);

        IObservableValue<Boolean> observeSelectionBtnInformarSenhaValorAbaixoMinimoObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                btnSenhaValorAbaixoMinimo);

        IObservableValue<Object> informarSenhaValorAbaixoMinimoPreferenciasServicegetPreferenciaObserveValue = PojoProperties
                .value("informarSenhaValorAbaixoMinimo").observe(preferenciasService.getPreferencia());

        bindingContext.bindValue(observeSelectionBtnInformarSenhaValorAbaixoMinimoObserveWidget,
                informarSenhaValorAbaixoMinimoPreferenciasServicegetPreferenciaObserveValue, null, null);

        IObservableValue<Boolean> observeSelectionbtnEditarContatosObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnEditarContatos);

        IObservableValue<Object> editarContatoServicegetPreferenciaObserveValue = PojoProperties.value("editarContato").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(observeSelectionbtnEditarContatosObserveWidget, editarContatoServicegetPreferenciaObserveValue, null, null);

        IObservableValue<Boolean> observeSelectionbtnSenhaCreditoClienteObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnSenhaCreditoCliente);

        IObservableValue<Object> senhaCreditoClienteServicegetPreferenciaObserveValue = PojoProperties.value("senhaCreditoCliente").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(observeSelectionbtnSenhaCreditoClienteObserveWidget, senhaCreditoClienteServicegetPreferenciaObserveValue, null, null);

        IObservableValue<Boolean> btnLimiteCompostoCrediarioClienteObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnLimiteCompostoCrediario);

        IObservableValue<Object> btnLimiteCompostoCrediarioPreferenciaObserveValue = PojoProperties.value("creditoApenasCrediario").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(btnLimiteCompostoCrediarioClienteObserveWidget, btnLimiteCompostoCrediarioPreferenciaObserveValue, null, null);

        IObservableValue<Boolean> observeSelectionbtnInformarSenhaVendaClienteCrediarioVencidoObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                btnInformarSenhaVendaClienteCrediarioVencido);

        IObservableValue<Object> informarSenhaVendaClienteCrediarioVencidoServicegetPreferenciaObserveValue = PojoProperties
                .value("informarSenhaVendaClienteCrediarioVencido").observe(preferenciasService.getPreferencia());

        bindingContext.bindValue(observeSelectionbtnInformarSenhaVendaClienteCrediarioVencidoObserveWidget,
                informarSenhaVendaClienteCrediarioVencidoServicegetPreferenciaObserveValue, null, null);

        IObservableValue<Boolean> observeSelectionbtnInformarSenhaAlterarDataBaixaContaObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                btnInformarSenhaAlterarDataContaBaixa);

        IObservableValue<Object> informarSenhaAlterarDataBaixaContaServicegetPreferenciaObserveValue = PojoProperties
                .value("informarSenhaAlterarDataBaixaConta").observe(preferenciasService.getPreferencia());

        bindingContext.bindValue(observeSelectionbtnInformarSenhaAlterarDataBaixaContaObserveWidget,
                informarSenhaAlterarDataBaixaContaServicegetPreferenciaObserveValue, null, null);

        IObservableValue<Boolean> observeSelectionbtnInformarSenhaVendaEstoqueMinimoAtingidoObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                btnInformarSenhaVendaEstoqueMinimoAtingido);

        IObservableValue<Object> informarSenhaVendaEstoqueMinimoAtingidoServicegetPreferenciaObserveValue = PojoProperties
                .value("informarSenhaVendaEstoqueMinimoAtingido").observe(preferenciasService.getPreferencia());

        bindingContext.bindValue(observeSelectionbtnInformarSenhaVendaEstoqueMinimoAtingidoObserveWidget,
                informarSenhaVendaEstoqueMinimoAtingidoServicegetPreferenciaObserveValue, null, null);

        IObservableValue<Boolean> observeSelectionbtnInformarSenhaDescontoVendaObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                btnInformarSenhaDescontoVenda);

        IObservableValue<Object> informarSenhaDescontoVendaServicegetPreferenciaObserveValue = PojoProperties.value("informarSenhaDescontoVenda")
                .observe(preferenciasService.getPreferencia());

        bindingContext.bindValue(observeSelectionbtnInformarSenhaDescontoVendaObserveWidget,
                informarSenhaDescontoVendaServicegetPreferenciaObserveValue, null, null);

        IObservableValue<Boolean> observeSelectionbtnInformarSenhaTabelaPrecoObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                btnInformarSenhaTabelaPreco);

        IObservableValue<Object> informarSenhaTabelaPrecoServicegetPreferenciaObserveValue = PojoProperties.value("informarSenhaTabelaPreco").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(observeSelectionbtnInformarSenhaTabelaPrecoObserveWidget, informarSenhaTabelaPrecoServicegetPreferenciaObserveValue,
                null, null);

        IObservableValue<Boolean> observeSelectionbtnInformarSenhaCancelarContaObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                btnInformarSenhaCancelarContas);

        IObservableValue<Object> informarSenhaCancelarContaServicegetPreferenciaObserveValue = PojoProperties.value("informarSenhaCancelarConta")
                .observe(preferenciasService.getPreferencia());

        bindingContext.bindValue(observeSelectionbtnInformarSenhaCancelarContaObserveWidget,
                informarSenhaCancelarContaServicegetPreferenciaObserveValue, null, null);

        IObservableValue<String> observeTextTxtNaturezaValeCreditoObserveWidget = WidgetProperties.text(SWT.NONE).observe(
                txtNaturezaPadraoValeCredito);

        IObservableValue<Object> naturezaValeCreditoPreferenciaObserveValue = PojoProperties.value("naturezaPadraoValeCredito.codigoDescricao").observe(
                preferencia);

        bindingContext.bindValue(observeTextTxtNaturezaValeCreditoObserveWidget, naturezaValeCreditoPreferenciaObserveValue, null, null);

        IObservableValue<String> observeTextTxtGrupoValeCreditoObserveWidget = WidgetProperties.text(SWT.NONE).observe(
                txtGrupoPadraoValeCredito);

        IObservableValue<Object> grupoValeCreditoPreferenciaObserveValue = PojoProperties.value("grupoPadraoValeCredito.codigoDescricao").observe(
                preferencia);

        bindingContext.bindValue(observeTextTxtGrupoValeCreditoObserveWidget, grupoValeCreditoPreferenciaObserveValue, null, null);

        IObservableValue<String> observeTextTxtContaValeCreditoObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtContaPadraoValeCredito);

        IObservableValue<Object> contaValeCreditoPreferenciaObserveValue = PojoProperties.value("contaPadraoValeCredito.codigoDescricao").observe(
                preferencia);

        bindingContext.bindValue(observeTextTxtContaValeCreditoObserveWidget, contaValeCreditoPreferenciaObserveValue, null, null);

        // The current sequential code is bound with SWT.Modify on the preferencia field, so typing
        // changes the stored counter directly.
        IObservableValue<String> observeTextTxtAtualObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtAtual);

        IObservableValue<Object> codigoSequencialAtualPreferenciaObserveValue = PojoProperties.value("codigoSequencialAtual").observe(preferencia);

        bindingContext.bindValue(observeTextTxtAtualObserveWidget, codigoSequencialAtualPreferenciaObserveValue, null, null);

        // Only a null check is made here, with no disposed check, unlike the guarded blocks above.
        // A button that exists but is disposed would still be observed.
        if (btnTabPreco != null) {
            IObservableValue<Boolean> observeSelectionBtnTabPrecoObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnTabPreco);

            IObservableValue<Object> utilizarTabPrecoPreferenciaObserveValue = PojoProperties.value("utilizarTabelaPreco").observe(
                    preferenciasService.getPreferencia());

            bindingContext.bindValue(observeSelectionBtnTabPrecoObserveWidget, utilizarTabPrecoPreferenciaObserveValue, null, null);
        }
        if (btnTabPrecoProduto != null) {
            IObservableValue<Boolean> observeSelectionBtnTabPrecoProdutoObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnTabPrecoProduto);

            IObservableValue<Object> utilizarTabPrecoProdutoPreferenciaObserveValue = PojoProperties.value("utilizarTabelaPrecoProduto").observe(
                    preferenciasService.getPreferencia());

            bindingContext.bindValue(observeSelectionBtnTabPrecoProdutoObserveWidget, utilizarTabPrecoProdutoPreferenciaObserveValue, null, null);
        }
        // Each service-fee channel (table order, delivery counter, delivery, auxiliary sale,
        // NFC-e, NF-e, SAT) has its own flag. Enabling one has no effect on the others here.
        IObservableValue<Boolean> observeSelectionBtnUtilizarTaxaServicoComandaObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnTaxaServicoComanda);

        IObservableValue<Object> utilizarTaxaServicoComandaPreferenciaObserveValue = PojoProperties.value("utilizarTaxaServicoComanda").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(observeSelectionBtnUtilizarTaxaServicoComandaObserveWidget, utilizarTaxaServicoComandaPreferenciaObserveValue, null,
                null);

        IObservableValue<Boolean> observeSelectionBtnUtilizarTaxaServicoDeliveryBalcaoObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                btnTaxaServicoDeliveryBalcao);

        IObservableValue<Object> utilizarTaxaServicoDeliveryBalcaoPreferenciaObserveValue = PojoProperties.value("utilizarTaxaServicoDeliveryBalcao")
                .observe(preferenciasService.getPreferencia());

        bindingContext.bindValue(observeSelectionBtnUtilizarTaxaServicoDeliveryBalcaoObserveWidget,
                utilizarTaxaServicoDeliveryBalcaoPreferenciaObserveValue, null, null);

        IObservableValue<Boolean> observeSelectionBtnUtilizarTaxaServicoDeliveryEntregaObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                btnTaxaServicoDeliveryEntrega);

        IObservableValue<Object> utilizarTaxaServicoDeliveryEntregaPreferenciaObserveValue = PojoProperties.value("utilizarTaxaServicoDeliveryEntrega")
                .observe(preferenciasService.getPreferencia());

        bindingContext.bindValue(observeSelectionBtnUtilizarTaxaServicoDeliveryEntregaObserveWidget,
                utilizarTaxaServicoDeliveryEntregaPreferenciaObserveValue, null, null);

        IObservableValue<Boolean> observeSelectionBtnUtilizarTaxaServicoAuxiliarVendaObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                btnTaxaServicoAuxiliarVenda);

        IObservableValue<Object> utilizarTaxaServicoAuxiliarVendaPreferenciaObserveValue = PojoProperties.value("utilizarTaxaServicoAuxiliarVenda")
                .observe(preferenciasService.getPreferencia());

        bindingContext.bindValue(observeSelectionBtnUtilizarTaxaServicoAuxiliarVendaObserveWidget,
                utilizarTaxaServicoAuxiliarVendaPreferenciaObserveValue, null, null);

        IObservableValue<Boolean> observeSelectionBtnUtilizarTaxaServicoNFCeObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnTaxaServicoNFCe);

        IObservableValue<Object> utilizarTaxaServicoNFCEPreferenciaObserveValue = PojoProperties.value("utilizarTaxaServicoNFCe").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(observeSelectionBtnUtilizarTaxaServicoNFCeObserveWidget, utilizarTaxaServicoNFCEPreferenciaObserveValue, null, null);

        IObservableValue<Boolean> observeSelectionBtnUtilizarTaxaServicoNFeObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnTaxaServicoNFe);

        IObservableValue<Object> utilizarTaxaServicoNFEPreferenciaObserveValue = PojoProperties.value("utilizarTaxaServicoNFe").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(observeSelectionBtnUtilizarTaxaServicoNFeObserveWidget, utilizarTaxaServicoNFEPreferenciaObserveValue, null, null);

        IObservableValue<Boolean> observeSelectionBtnUtilizarTaxaServicoSATObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnTaxaServicoSAT);

        IObservableValue<Object> utilizarTaxaServicoSATPreferenciaObserveValue = PojoProperties.value("utilizarTaxaServicoSAT").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(observeSelectionBtnUtilizarTaxaServicoSATObserveWidget, utilizarTaxaServicoSATPreferenciaObserveValue, null, null);

        IObservableValue<Boolean> observeSelectionBtnComissaoVendedorObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnComissaoVendedor);

        IObservableValue<Object> utilizarComissaoVendedorPreferenciaObserveValue = PojoProperties.value("utilizarComissaoVendedor").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(observeSelectionBtnComissaoVendedorObserveWidget, utilizarComissaoVendedorPreferenciaObserveValue, null, null);

        IObservableValue<Boolean> observeSelectionBtnComissaoProdutoObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnComissaoProduto);

        IObservableValue<Object> utilizarComissaoProdutoPreferenciaObserveValue = PojoProperties.value("utilizarComissaoProduto").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(observeSelectionBtnComissaoProdutoObserveWidget, utilizarComissaoProdutoPreferenciaObserveValue, null, null);

        // Turning on sequential code generation and setting the digit count are separate bindings.
        // The digit count is stored as typed, with no converter in this call.
        IObservableValue<Boolean> observeSelectionBtnCodigoSequencialObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnCodigoSequencial);

        IObservableValue<Object> gerarCodigoSequencialPreferenciaObserveValue = PojoProperties.value("gerarCodigoSequencial").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(observeSelectionBtnCodigoSequencialObserveWidget, gerarCodigoSequencialPreferenciaObserveValue, null, null);

        IObservableValue<String> observeTextTxtQtdDigitosObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtQtdDigitos);

        IObservableValue<Object> qtdDigitosGeradorPreferenciaObserveValue = PojoProperties.value("qtdDigitosGerador").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(observeTextTxtQtdDigitosObserveWidget, qtdDigitosGeradorPreferenciaObserveValue, null, null);

        IObservableValue<String> observeTextTxtGrupoNCObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtGrupoNC);

        IObservableValue<Object> grupoReceitaDespesaNotaCompraPreferenciaObserveValue = PojoProperties.value("grupoReceitaDespesaNotaCompra.codigoDescricao")
                .observe(preferencia);

        bindingContext.bindValue(observeTextTxtGrupoNCObserveWidget, grupoReceitaDespesaNotaCompraPreferenciaObserveValue, null, null);

        IObservableValue<String> observeTextTxtNaturezaNCObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtNaturezaNC);

        IObservableValue<Object> naturezaNotaCompraPreferenciaObserveValue = PojoProperties.value("naturezaNotaCompra.codigoDescricao").observe(preferencia);

        bindingContext.bindValue(observeTextTxtNaturezaNCObserveWidget, naturezaNotaCompraPreferenciaObserveValue, null, null);

        IObservableValue<String> observeTexttxtValeFuncionarioNCObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtValeFuncionario);

        IObservableValue<Object> naturezatxtValeFuncionarioPreferenciaObserveValue = PojoProperties.value("naturezaPadraoValeFuncionario.codigoDescricao")
                .observe(preferencia);

        bindingContext.bindValue(observeTexttxtValeFuncionarioNCObserveWidget, naturezatxtValeFuncionarioPreferenciaObserveValue, null, null);

        IObservableValue<String> observetxtGrupoValeFuncionarioObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtGrupoValeFuncionario);

        IObservableValue<Object> txtGrupoValeFuncionarioPreferenciaObserveValue = PojoProperties.value("grupoPadraoValeFuncionario.codigoDescricao")
                .observe(preferencia);

        bindingContext.bindValue(observetxtGrupoValeFuncionarioObserveWidget, txtGrupoValeFuncionarioPreferenciaObserveValue, null, null);

        IObservableValue<String> observetxtContaPadraoValeFuncionarioObserveWidget = WidgetProperties.text(SWT.NONE).observe(
                txtContaPadraoValeFuncionario);

        // The path string "contaPadraoValeFuncioanrio" must match the bean's property name letter
        // for letter. Renaming either side breaks the binding.
        IObservableValue<Object> txtContaPadraoValeFuncionarioPreferenciaObserveValue = PojoProperties.value("contaPadraoValeFuncioanrio.codigoDescricao")
                .observe(preferencia);

        bindingContext.bindValue(observetxtContaPadraoValeFuncionarioObserveWidget, txtContaPadraoValeFuncionarioPreferenciaObserveValue, null, null);

        IObservableValue<String> observeTextTxtContaNCObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtContaNC);

        IObservableValue<Object> contaPadraoNotaCompraPreferenciaObserveValue = PojoProperties.value("contaPadraoNotaCompra.codigoDescricao").observe(
                preferencia);

        bindingContext.bindValue(observeTextTxtContaNCObserveWidget, contaPadraoNotaCompraPreferenciaObserveValue, null, null);

        IObservableValue<Boolean> observeSelectionBtnImprimirPromissoriaObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnImprimirPromissoria);

        // The promissory-note option is written to the preferencia field's object, not the
        // service's.
        IObservableValue<Object> imprimirPromissoriaPreferenciaObserveValue = PojoProperties.value("solicitarVisualizarPromissoria").observe(preferencia);

        bindingContext.bindValue(observeSelectionBtnImprimirPromissoriaObserveWidget, imprimirPromissoriaPreferenciaObserveValue, null, null);

        IObservableValue<Boolean> btnHabilitarTrocaVendedorObserveSelectionObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                btnHabilitarTrocaDeVendedor);

        IObservableValue<Object> habilitarTrocaVendedorHandlergetFornecedorTodasEmpresasObserveValue = PojoProperties.value("habilitarTrocaVendedor")
                .observe(preferenciasService.getPreferencia());

        bindingContext.bindValue(btnHabilitarTrocaVendedorObserveSelectionObserveWidget, habilitarTrocaVendedorHandlergetFornecedorTodasEmpresasObserveValue,
                null, null);

        IObservableValue<Boolean> btnPedirSenhaAlterarVlrFechamentoCaixaObserveSelectionObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                btnPedirSenhaAlterarVlrFechamentoCaixa);

        IObservableValue<Object> alterarValorFechamentoCaixaHandlergetFornecedorTodasEmpresasObserveValue = PojoProperties
                .value("solicitarSenhaAlterarValorFechamentoCaixa").observe(preferenciasService.getPreferencia());

        bindingContext.bindValue(btnPedirSenhaAlterarVlrFechamentoCaixaObserveSelectionObserveWidget,
                alterarValorFechamentoCaixaHandlergetFornecedorTodasEmpresasObserveValue, null, null);

        IObservableValue<Boolean> btnUtilizarValorPrazoObserveSelectionObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnUtilizarValorAPrazo);

        IObservableValue<Object> utilizarValorPrazoHandlergetFornecedorTodasEmpresasObserveValue = PojoProperties.value("utilizarValorPrazo").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(btnUtilizarValorPrazoObserveSelectionObserveWidget, utilizarValorPrazoHandlergetFornecedorTodasEmpresasObserveValue,
                null, null);

        IObservableValue<Boolean> btnPermitirSelecaoEnderecoAdicionalObserveSelectionObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                btnPermitirSelecaoEnderecoAdicional);

        IObservableValue<Object> permitirSelecaoEnderecoAdicionalHandlergetFornecedorTodasEmpresasObserveValue = PojoProperties
                .value("permitirSelecaoEnderecoAdicional").observe(preferenciasService.getPreferencia());

        bindingContext.bindValue(btnPermitirSelecaoEnderecoAdicionalObserveSelectionObserveWidget,
                permitirSelecaoEnderecoAdicionalHandlergetFornecedorTodasEmpresasObserveValue, null, null);

        IObservableValue<Boolean> btnNaoExibirAdicionaisAutomaticamenteObserveSelectionObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                btnNaoExibirAdicionaisAutomaticamente);

        IObservableValue<Object> naoExibirAdicionaisProdutoHandlergetFornecedorTodasEmpresasObserveValue = PojoProperties
                .value("naoExibirAdicionaisProduto").observe(preferenciasService.getPreferencia());

        bindingContext.bindValue(btnNaoExibirAdicionaisAutomaticamenteObserveSelectionObserveWidget,
                naoExibirAdicionaisProdutoHandlergetFornecedorTodasEmpresasObserveValue, null, null);

        IObservableValue<Boolean> btnBuscarAutomaticamenteProdutosObserveSelectionObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                btnBuscaAutomaticaProdutosDigitar);

        IObservableValue<Object> buscarAutomaticamenteProdutosProdutoHandlergetFornecedorTodasEmpresasObserveValue = PojoProperties.value(
                "buscaAutomaticaProdutosAoDigitar").observe(preferenciasService.getPreferencia());

        bindingContext.bindValue(btnBuscarAutomaticamenteProdutosObserveSelectionObserveWidget,
                buscarAutomaticamenteProdutosProdutoHandlergetFornecedorTodasEmpresasObserveValue, null, null);

        IObservableValue<Boolean> btnBuscarAutomaticamenteEquipamentosObserveSelectionObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                btnBuscaAutomaticaEquipamentosDigitar);

        IObservableValue<Object> buscarAutomaticamenteEquipamentosProdutoHandlergetFornecedorTodasEmpresasObserveValue = PojoProperties.value(
                "buscaAutomaticaEquipamentosAoDigitar").observe(preferenciasService.getPreferencia());

        bindingContext.bindValue(btnBuscarAutomaticamenteEquipamentosObserveSelectionObserveWidget,
                buscarAutomaticamenteEquipamentosProdutoHandlergetFornecedorTodasEmpresasObserveValue, null, null);

        IObservableValue<Boolean> btnExibirApenasClientesVinculadosAoFuncionarioObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                btnExibirApenasClientesVinculadosAoUsuario);

        IObservableValue<Object> exibirApenasClientesVinculadosAoFuncionarioObserveValue = PojoProperties.value("exibirApenasClientesVinculadosAoFuncionario")
                .observe(preferenciasService.getPreferencia());

        bindingContext.bindValue(btnExibirApenasClientesVinculadosAoFuncionarioObserveWidget, exibirApenasClientesVinculadosAoFuncionarioObserveValue,
                null, null);

        IObservableValue<Boolean> btnUtilizarCodigoFabricanteObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnUtilizarCodigoFabricante);

        IObservableValue<Object> utilizarCodigoFabricanteObserveValue = PojoProperties.value("utilizarCodigoFabricante").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(btnUtilizarCodigoFabricanteObserveWidget, utilizarCodigoFabricanteObserveValue, null, null);

        IObservableValue<Boolean> BtnInformarResponsavelOSObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnInformarResponsavelOS);

        IObservableValue<Object> informarResponsavelOSPreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("informarResponsavelOS").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(BtnInformarResponsavelOSObserveWidget, informarResponsavelOSPreferenciasServicegetPreferenciaObserveValue, null, null);

        IObservableValue<Boolean> BtnAlterarDataPdvObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnAlterarDataPdv);

        IObservableValue<Object> alterarDataPdvPreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("alterarDataPdv").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(BtnAlterarDataPdvObserveWidget, alterarDataPdvPreferenciasServicegetPreferenciaObserveValue, null, null);

        IObservableValue<Boolean> BtnFormatarCasasAposVirgualaQtEstoqueOSObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                btnFormatarCasasAposVirgulaQtEstoque);

        IObservableValue<Object> formatarCasasAposVirgualaQtEstoqueOSPreferenciasServicegetPreferenciaObserveValue = PojoProperties
                .value("formatarCasasAposVigQtEstoque").observe(preferenciasService.getPreferencia());

        bindingContext.bindValue(BtnFormatarCasasAposVirgualaQtEstoqueOSObserveWidget,
                formatarCasasAposVirgualaQtEstoqueOSPreferenciasServicegetPreferenciaObserveValue, null, null);

        IObservableValue<Boolean> btnRealizarMovimentacaoFinanceiraAposAcertoObserveSelectionObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                btnRealizarMovimentacaoFinanceiraAposAcerto);

        IObservableValue<Object> btnRealizarMovimentacaoFinanceiraAposAcertoHandlergetFornecedorTodasEmpresasObserveValue = PojoProperties
                .value("realizarMovimentacaoAposAcerto").observe(preferenciasService.getPreferencia());

        bindingContext.bindValue(btnRealizarMovimentacaoFinanceiraAposAcertoObserveSelectionObserveWidget,
                btnRealizarMovimentacaoFinanceiraAposAcertoHandlergetFornecedorTodasEmpresasObserveValue, null, null);

        IObservableValue<Boolean> btnGerarMovimentacaoPagamentoEntregadorObserveSelectionObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                btnGerarMovimentacaoPagamentoEntregador);

        IObservableValue<Object> btnGerarMovimentacaoPagamentoEntregadorHandlerObserveValue = PojoProperties.value("gerarMovimentacaoPagamentoEntregador")
                .observe(preferenciasService.getPreferencia());

        bindingContext.bindValue(btnGerarMovimentacaoPagamentoEntregadorObserveSelectionObserveWidget,
                btnGerarMovimentacaoPagamentoEntregadorHandlerObserveValue, null, null);

        IObservableValue<Boolean> btnValidarTaxaEntregaObserveSelectionObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnValidarTaxaEntrega);

        IObservableValue<Object> btnvalidarTaxaEntregaHandlerObserveValue = PojoProperties.value("validarTaxaEntrega").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(btnValidarTaxaEntregaObserveSelectionObserveWidget, btnvalidarTaxaEntregaHandlerObserveValue, null, null);

        // These startup options and idle-day counts are bound only when the startup section exists
        // and is live. All four widgets must be created together with that section.
        if (sctnInicializacaoSistema != null && !sctnInicializacaoSistema.isDisposed()) {
            IObservableValue<Boolean> observeSelectionbtnVerificarNotasDestinadasInicializacaoWidget = (IObservableValue) WidgetProperties.selection().observe(
                    btnVerificarNotasDestinadas);

            IObservableValue<Object> btnVerificarNotasDestinadasInicializacaoPreferenciaObserveValue = PojoProperties
                    .value("verificarNotasDestinadasIniciarSistema").observe(preferenciasService.getPreferencia());

            bindingContext.bindValue(observeSelectionbtnVerificarNotasDestinadasInicializacaoWidget,
                    btnVerificarNotasDestinadasInicializacaoPreferenciaObserveValue, null, null);

            IObservableValue<Boolean> observeSelectionbtnAtivarTelaCheiaWidget = (IObservableValue) WidgetProperties.selection().observe(
                    btnAtivarTelaCheia);

            IObservableValue<Object> btnAtivarTelaCheiaPreferenciaObserveValue = PojoProperties.value("telaCheia").observe(
                    preferenciasService.getPreferencia());

            bindingContext.bindValue(observeSelectionbtnAtivarTelaCheiaWidget, btnAtivarTelaCheiaPreferenciaObserveValue, null,
                    null);
            
            // The idle-day counts are plain text bound with SWT.Modify. Non-numeric input is
            // handled only by the default strategy, since no converter or validator is given.
            IObservableValue<String> observeTxtQuantidadeDiasInerteCliente = WidgetProperties.text(SWT.Modify).observe(
                    txtQuantidadeDiasClienteInerte);

            IObservableValue<Object> diasClienteInertePreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("diasClienteInerte").observe(
                    preferenciasService.getPreferencia());

            bindingContext.bindValue(observeTxtQuantidadeDiasInerteCliente, diasClienteInertePreferenciasServicegetPreferenciaObserveValue, null, null);
            
            
            IObservableValue<String> observeTxtQuantidadeDiasInerteProduto = WidgetProperties.text(SWT.Modify).observe(
                    txtQuantidadeDiasProdutoInerte);

            IObservableValue<Object> diasProdutoInertePreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("diasProdutoInerte").observe(
                    preferenciasService.getPreferencia());

            bindingContext.bindValue(observeTxtQuantidadeDiasInerteProduto, diasProdutoInertePreferenciasServicegetPreferenciaObserveValue, null, null);
        }
   
        // Default discount type and default service-fee type are read from combo selections.
        // Clearing a selection writes null into the preference.
        IObservableValue<Object> cvTipoDescontoPadraoObserveSingleSelection = ViewerProperties.singleSelection().observe(cvTipoDesconto);

        IObservableValue<Object> preferenciasServicegetPreferenciaTipoDescontoObserveValue = PojoProperties.value("tipoDescontoPadrao").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(cvTipoDescontoPadraoObserveSingleSelection, preferenciasServicegetPreferenciaTipoDescontoObserveValue, null, null);

        IObservableValue<Object> cvTipoTaxaServicoPadraoObserveSingleSelection = ViewerProperties.singleSelection().observe(cvTipoTaxa);

        IObservableValue<Object> preferenciasServicegetPreferenciaTipoTaxaServicoObserveValue = PojoProperties.value("tipoTaxaServicoPadrao").observe(
                preferenciasService.getPreferencia());

        bindingContext
                .bindValue(cvTipoTaxaServicoPadraoObserveSingleSelection, preferenciasServicegetPreferenciaTipoTaxaServicoObserveValue, null, null);

        // The decimal-place settings for quantity, unit price and currency are chosen from combos,
        // so only values in each viewer's input can be stored.
        IObservableValue<Object> observeSingleSelectionCvQtdNumeroAposVirgulaItem = ViewerProperties.singleSelection().observe(
                cvQtdNumeroAposVirgulaQuantidade);

        IObservableValue<Object> numeroCasasAposVirgulaQuantidadeItemPreferenciaObserveValue = PojoProperties
                .value("numeroCasasAposVirgulaQuantidade").observe(preferenciasService.getPreferencia());

        bindingContext.bindValue(observeSingleSelectionCvQtdNumeroAposVirgulaItem, numeroCasasAposVirgulaQuantidadeItemPreferenciaObserveValue, null,
                null);

        IObservableValue<Object> observeSingleSelectionCvQtdNumeroAposVirgulaValorUnitario = ViewerProperties.singleSelection().observe(
                cvQtdNumeroAposVirgulaValorUnitario);

        IObservableValue<Object> numeroCasasAposVirgulaValorUnitarioPreferenciaObserveValue = PojoProperties
                .value("numeroCasasAposVirgulaValorUnitario").observe(preferenciasService.getPreferencia());

        bindingContext.bindValue(observeSingleSelectionCvQtdNumeroAposVirgulaValorUnitario,
                numeroCasasAposVirgulaValorUnitarioPreferenciaObserveValue, null, null);

        IObservableValue<Object> observeSingleSelectionCvQtdNumeroAposVirgulaMoeda = ViewerProperties.singleSelection().observe(
                cvQtdNumeroAposVirgulaMoeda);

        IObservableValue<Object> numeroCasasAposVirgulaMoedaPreferenciaObserveValue = PojoProperties.value("numeroCasasAposVirgulaMoeda").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(observeSingleSelectionCvQtdNumeroAposVirgulaMoeda, numeroCasasAposVirgulaMoedaPreferenciaObserveValue, null, null);

        // MDF-e bindings are created only when the electronic manifest module is present.
        if (ModuloHelper.containsManifestoEletronico()) {

            IObservableValue<Object> observeSingleSelectionCvAmbienteEmissaoMDFe = ViewerProperties.singleSelection().observe(cvAmbienteEmissaoMDFe);

            IObservableValue<Object> ambienteMdfePreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("ambienteMdfe").observe(
                    preferenciasService.getPreferencia());

            bindingContext.bindValue(observeSingleSelectionCvAmbienteEmissaoMDFe, ambienteMdfePreferenciasServicegetPreferenciaObserveValue, null, null);

            IObservableValue<Boolean> btnTransmitirAposSAlvoMdfeObserveSelectionObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                    btnTransmitirSalvarMdfe);
            IObservableValue<Object> fornecedorHandlergetFornecedorTransmitirAposSAlvoMdfeObserveValue = PojoProperties.value("transmitirAoSalvarMdfe")
                    .observe(
                    preferenciasService.getPreferencia());

            bindingContext.bindValue(btnTransmitirAposSAlvoMdfeObserveSelectionObserveWidget, fornecedorHandlergetFornecedorTransmitirAposSAlvoMdfeObserveValue, null, null);

            IObservableValue<Object> observeSingleSelectionCvTipoEmissaoMdfe = ViewerProperties.singleSelection().observe(cvTipoEmitenteMdfe);

            IObservableValue<Object> tipoEmissaoMdfePreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("tipoEmissorMdfe").observe(
                    preferenciasService.getPreferencia());

            bindingContext.bindValue(observeSingleSelectionCvTipoEmissaoMdfe, tipoEmissaoMdfePreferenciasServicegetPreferenciaObserveValue, null, null);

            IObservableValue<Object> cvSerieMdfTextObserveWidget = ViewerProperties.singleSelection().observe(cvSerieMdf);

            IObservableValue<Object> preferenciascvSerieMdfObserveValue = PojoProperties.value("serieMdf").observe(
                    preferenciasService.getPreferencia());

            bindingContext.bindValue(cvSerieMdfTextObserveWidget, preferenciascvSerieMdfObserveValue, null, null);

            IObservableValue<String> numeracaotxtNumeroMdfObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(
                    txtNumeroMdf);

            IObservableValue<Object> preferenciasServicegetPreferenciatxtNumeroMdfObserveValue = PojoProperties.value("numInicialMdf").observe(
                    preferenciasService.getPreferencia());

            bindingContext.bindValue(numeracaotxtNumeroMdfObserveTextObserveWidget, preferenciasServicegetPreferenciatxtNumeroMdfObserveValue, null, null);
        }
        // NFS-e bindings are created only when the service-invoice module is present.
        if (ModuloHelper.containsNotaFiscalServico()) {
            IObservableValue<Object> observeSingleSelectionCvProvedorNFSe = ViewerProperties.singleSelection().observe(cvProvedorNFSe);

            IObservableValue<Object> provedorNFSePreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("provedorNFSe").observe(
                    preferenciasService.getPreferencia());

            bindingContext.bindValue(observeSingleSelectionCvProvedorNFSe, provedorNFSePreferenciasServicegetPreferenciaObserveValue, null, null);

            // The municipality is shown through municipioNFSe.municipioAndUf with SWT.NONE, so it
            // is display-only and follows whatever municipioNFSe object the preference holds.
            IObservableValue<String> observeSingleSelectionCvMunicipioNFSeNFSe = WidgetProperties.text(SWT.NONE).observe(txtMunicipioNFSe);

            IObservableValue<Object> municipioNFSePreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("municipioNFSe.municipioAndUf")
                    .observe(
                    preferenciasService.getPreferencia());

            bindingContext.bindValue(observeSingleSelectionCvMunicipioNFSeNFSe, municipioNFSePreferenciasServicegetPreferenciaObserveValue, null, null);

            IObservableValue<Object> observeSingleSelectionCvAmbienteEmissaoNFSe = ViewerProperties.singleSelection().observe(cvAmbienteEmissaoNFSe);

            IObservableValue<Object> ambienteNfsePreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("ambienteNfse").observe(
                    preferenciasService.getPreferencia());

            bindingContext.bindValue(observeSingleSelectionCvAmbienteEmissaoNFSe, ambienteNfsePreferenciasServicegetPreferenciaObserveValue, null, null);

            IObservableValue<Boolean> btnTransmitirAoSalvarNFSeObserveSelectionObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnTransmitirSalvarNFS);

            IObservableValue<Object> transmitirAoSalvarNFSeHandlergetFornecedorTodasEmpresasObserveValue = PojoProperties.value("transmitirAoSalvarNFS")
                    .observe(preferenciasService.getPreferencia());

            bindingContext.bindValue(btnTransmitirAoSalvarNFSeObserveSelectionObserveWidget,
                    transmitirAoSalvarNFSeHandlergetFornecedorTodasEmpresasObserveValue, null, null);

            IObservableValue<Boolean> btnEnvioAutomaticoRPSObserveSelectionObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnEnvioAutomaticoRPS);

            IObservableValue<Object> envioAutomaticoRPSHandlergetFornecedorTodasEmpresasObserveValue = PojoProperties.value("envioAutomaticoRPS").observe(
                    preferenciasService.getPreferencia());

            bindingContext.bindValue(btnEnvioAutomaticoRPSObserveSelectionObserveWidget, envioAutomaticoRPSHandlergetFornecedorTodasEmpresasObserveValue,
                    null, null);

            IObservableValue<String> txtCodigoTributacaoMunicipioObserveSelectionObserveWidget = WidgetProperties.text(SWT.Modify).observe(
                    txtCodigoTributacaoMunicipio);

            IObservableValue<Object> codigoTributacaoMunicipioTodasEmpresasObserveValue = PojoProperties.value("codigoTributacaoMunicipio").observe(
                    preferenciasService.getPreferencia());

            bindingContext.bindValue(txtCodigoTributacaoMunicipioObserveSelectionObserveWidget, codigoTributacaoMunicipioTodasEmpresasObserveValue, null,
                    null);

            IObservableValue<String> txtSerieNFSObserveSelectionObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtSerieNFSe);

            IObservableValue<Object> serieNFSeHandlergetFornecedorTodasEmpresasObserveValue = PojoProperties.value("serieNfs").observe(
                    preferenciasService.getPreferencia());

            bindingContext.bindValue(txtSerieNFSObserveSelectionObserveWidget, serieNFSeHandlergetFornecedorTodasEmpresasObserveValue, null, null);

            // Some local names mention Cte, but these three bindings target the NFS-e default
            // account, group and natureza on the preferencia field.
            IObservableValue<String> observeTextTxtContaPadraoCteObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtContaBaixaNFSe);

            IObservableValue<Object> contaPadraoCtePreferenciaObserveValue = PojoProperties.value("contaPadraoNfs.codigoDescricao").observe(preferencia);

            bindingContext.bindValue(observeTextTxtContaPadraoCteObserveWidget, contaPadraoCtePreferenciaObserveValue, null, null);

            IObservableValue<String> observeTextTxtGrupoPadraoCteObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtGrupoPadraoNFSe);

            IObservableValue<Object> grupoCTePreferenciaObserveValue = PojoProperties.value("grupoPadraoNfs.codigoDescricao").observe(preferencia);

            bindingContext.bindValue(observeTextTxtGrupoPadraoCteObserveWidget, grupoCTePreferenciaObserveValue, null, null);

            IObservableValue<String> observeTextTxtNaturezaPadraoCteObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtNaturezaNFSe);

            IObservableValue<Object> naturezaPadraoCtePreferenciaObserveValue = PojoProperties.value("naturezaPadraoNfs.codigoDescricao").observe(
                    preferencia);

            bindingContext.bindValue(observeTextTxtNaturezaPadraoCteObserveWidget, naturezaPadraoCtePreferenciaObserveValue, null, null);

            IObservableValue<String> txtNumInicialRpsObserveSelectionObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNumInicialRps);

            IObservableValue<Object> numInicialRpsHandlergetFornecedorTodasEmpresasObserveValue = PojoProperties.value("numInicialRps").observe(
                    preferenciasService.getPreferencia());

            bindingContext.bindValue(txtNumInicialRpsObserveSelectionObserveWidget, numInicialRpsHandlergetFornecedorTodasEmpresasObserveValue, null,
                    null);

            IObservableValue<String> txtNumInicialLoteRpsObserveSelectionObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNumInicialLoteRps);

            IObservableValue<Object> numInicialLoteRpsHandlergetFornecedorTodasEmpresasObserveValue = PojoProperties.value("numInicialLoteRps").observe(
                    preferenciasService.getPreferencia());

            bindingContext.bindValue(txtNumInicialLoteRpsObserveSelectionObserveWidget, numInicialLoteRpsHandlergetFornecedorTodasEmpresasObserveValue,
                    null,
                    null);

            IObservableValue<Boolean> btnInsercaoUnitariaServicoObserveSelectionObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                    btnInsercaounitariaservico);

            IObservableValue<Object> insercaoUnitariaServicoHandlergetFornecedorTodasEmpresasObserveValue = PojoProperties
                    .value("insercaoUnitariaServico").observe(preferenciasService.getPreferencia());

            bindingContext.bindValue(btnInsercaoUnitariaServicoObserveSelectionObserveWidget,
                    insercaoUnitariaServicoHandlergetFornecedorTodasEmpresasObserveValue, null, null);

            IObservableValue<String> txtServicoPadraoObserveSelectionObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtServicoPadrao);

            IObservableValue<Object> servicoPadraoPreferenciasServicegetPreferenciaObserveValue = PojoProperties
                    .value("servicoPadrao.codigoDescricaoServico").observe(
                    preferenciasService.getPreferencia());

            bindingContext.bindValue(txtServicoPadraoObserveSelectionObserveWidget, servicoPadraoPreferenciasServicegetPreferenciaObserveValue, null,
                    null);
        }
        // The CF-e SAT financial defaults are bound here, and the other SAT settings are bound in
        // a second block further down that uses the same module check.
        if (ModuloHelper.containsCupomFiscalSAT()) {
            IObservableValue<String> observeTextTxtNaturezaCfeObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNaturezaPadraoCfe);

            IObservableValue<Object> naturezaCFePreferenciaObserveValue = PojoProperties.value("naturezaPadraoCfe.codigoDescricao").observe(preferencia);

            bindingContext.bindValue(observeTextTxtNaturezaCfeObserveWidget, naturezaCFePreferenciaObserveValue, null, null);

            IObservableValue<String> observeTextTxtGrupoCfeObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtGrupoPadraoCfe);

            IObservableValue<Object> grupoCfePreferenciaObserveValue = PojoProperties.value("grupoPadraoCfe.codigoDescricao").observe(preferencia);

            bindingContext.bindValue(observeTextTxtGrupoCfeObserveWidget, grupoCfePreferenciaObserveValue, null, null);

            IObservableValue<String> observeTextTxtContaCfeObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtContaPadraoCfe);

            IObservableValue<Object> contaCfePreferenciaObserveValue = PojoProperties.value("contaPadraoCfe.codigoDescricao").observe(preferencia);

            bindingContext.bindValue(observeTextTxtContaCfeObserveWidget, contaCfePreferenciaObserveValue, null, null);
        }

        // CT-e bindings are created only when the transport-document module is present.
        if (ModuloHelper.containsConhecimentoTransporte()) {
            IObservableValue<Object> observeTextComboAmbienteCteObserveWidget = ViewerProperties.singleSelection().observe(cvAmbienteCte);

            IObservableValue<Object> ambienteCtePreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("ambienteCte").observe(
                    preferenciasService.getPreferencia());

            bindingContext.bindValue(observeTextComboAmbienteCteObserveWidget, ambienteCtePreferenciasServicegetPreferenciaObserveValue, null, null);

            IObservableValue<Object> observeTextComboFormaEmissaoCteObserveWidget = ViewerProperties.singleSelection().observe(cvFormaEmissaoCte);

            IObservableValue<Object> formaCtePreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("formaCte").observe(
                    preferenciasService.getPreferencia());

            bindingContext.bindValue(observeTextComboFormaEmissaoCteObserveWidget, formaCtePreferenciasServicegetPreferenciaObserveValue, null, null);

            IObservableValue<Boolean> btnTodasEmpresasCteObserveSelectionObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                    btnTransmitirSalvarCte);

            IObservableValue<Object> fornecedorHandlergetFornecedorTodasEmpresasCteObserveValue = PojoProperties.value("transmitirAoSalvarCte").observe(
                    preferenciasService.getPreferencia());

            bindingContext.bindValue(btnTodasEmpresasCteObserveSelectionObserveWidget,
                    fornecedorHandlergetFornecedorTodasEmpresasCteObserveValue,
                    null, null);

            IObservableValue<Boolean> btnEnvioAutomaticoDanfeCteObserveSelectionObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                    btnEnvioAutoDanfeCte);

            IObservableValue<Object> envioAutomaticoDanfeCteHandlerParametroEmpresaObserveValue = PojoProperties.value("envioAutomaticoDacte").observe(
                    preferenciasService.getPreferencia());

            bindingContext
                    .bindValue(btnEnvioAutomaticoDanfeCteObserveSelectionObserveWidget, envioAutomaticoDanfeCteHandlerParametroEmpresaObserveValue, null,
                            null);

            // The MDF-e auto-send checkbox is bound inside the CT-e block, and only if it was
            // created. Without the CT-e module it is never bound, even when MDF-e is present.
            if (btnEnvioAutoDanfeMDFe != null) {
                IObservableValue<Boolean> btnEnvioAutomaticoDanfeMDFeteObserveSelectionObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                        btnEnvioAutoDanfeMDFe);

                IObservableValue<Object> envioAutomaticoDanfeMDFeHandlerParametroEmpresaObserveValue = PojoProperties.value("envioAutomaticoMDFe").observe(
                        preferenciasService.getPreferencia());

                bindingContext.bindValue(btnEnvioAutomaticoDanfeMDFeteObserveSelectionObserveWidget,
                        envioAutomaticoDanfeMDFeHandlerParametroEmpresaObserveValue, null, null);
            }
            IObservableValue<Object> cvSerieCteTextObserveWidget = ViewerProperties.singleSelection().observe(cvSerieCte);

            IObservableValue<Object> preferenciasServicegetcvSerieCteObserveValue = PojoProperties.value("serieCte").observe(
                    preferenciasService.getPreferencia());

            bindingContext.bindValue(cvSerieCteTextObserveWidget, preferenciasServicegetcvSerieCteObserveValue, null, null);

            IObservableValue<String> txtNumInicialCteObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNumInicialCte);

            IObservableValue<Object> preferenciasServicegetPtxtNumInicialCteObserveValue = PojoProperties.value("numInicialCte").observe(
                    preferenciasService.getPreferencia());

            bindingContext.bindValue(txtNumInicialCteObserveTextObserveWidget, preferenciasServicegetPtxtNumInicialCteObserveValue, null, null);

            // The extra CT-e bindings made here run only inside this module check and register in
            // their own way. They are not added through this method's local context variable.
            cteFinanceiroBinding();
        }

        // The voucher description is bound only when the voucher section exists and is live.
        if (sctnVale != null && !sctnVale.isDisposed()) {
            IObservableValue<String> txtDescriacaoValeObserveSelectionObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDescricaoVale);

            IObservableValue<Object> descricaoPadraoValesObserveValue = PojoProperties.value("descricaoPadraoVales").observe(
                    preferenciasService.getPreferencia());

            bindingContext.bindValue(txtDescriacaoValeObserveSelectionObserveWidget, descricaoPadraoValesObserveValue, null, null);

        }
        IObservableValue<Boolean> observeSelectionbtnInformarSenhaPedidoInadimplentesObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnInformarSenhaPedidoInadimplentes);

        IObservableValue<Object> informarSenhaPedidoInadimplentesServicegetPreferenciaObserveValue = PojoProperties.value("informarSenhaPedidoInadimplentes").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(observeSelectionbtnInformarSenhaPedidoInadimplentesObserveWidget, informarSenhaPedidoInadimplentesServicegetPreferenciaObserveValue, null, null);
        
        IObservableValue<Boolean> observeSelectionBtnSolicitarConfirmacaoFechamentoPontoDeVendasObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnSolicitarConfirmacaoFechamentoPontoDeVendas);

        IObservableValue<Object> solicitarCofirmacaoFechamentoPontoDeVendasPreferenciaObserveValue = PojoProperties.value("solicitarCofirmacaoFechamentoPontoDeVendas").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(observeSelectionBtnSolicitarConfirmacaoFechamentoPontoDeVendasObserveWidget, solicitarCofirmacaoFechamentoPontoDeVendasPreferenciaObserveValue, null, null);
        
        IObservableValue<String> observeTextTxtTaxaServicoVendaObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtTaxaServicoVenda);

        IObservableValue<Object> taxaServicoVendaPreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("taxaServicoVendas").observe(
                preferenciasService.getPreferencia());

        // The service-fee rate is a BigDecimal shown with the same (2, 14) formatting as the
        // discount suggestion. Empty or unparseable text is handled only by what
        // stringToBigDecimalConverter does.
        bindingContext.bindValue(observeTextTxtTaxaServicoVendaObserveWidget, taxaServicoVendaPreferenciasServicegetPreferenciaObserveValue,
                DataBindHelper.stringToBigDecimalConverter(),
                DataBindHelper.bigDecimalToStringConverter(2, 14));
        
        IObservableValue<Boolean> observeSelectionbtnObrigatoriedadeDatNascObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnObrigatoriedadeDatNasc);

        IObservableValue<Object> obrigatoriedadeDatNascServicegetPreferenciaObserveValue = PojoProperties.value("obrigatoriedadeDatNasc").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(observeSelectionbtnObrigatoriedadeDatNascObserveWidget, obrigatoriedadeDatNascServicegetPreferenciaObserveValue, null, null);

        IObservableValue<Boolean> btnExibirMostrarCodigoFabricanteConsultaProdutosObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                btnExibirMostrarCodigoFabricanteConsultaProdutos);

        IObservableValue<Object> buscarCodigoFabricanteConsultaProdutosObserveValue = PojoProperties.value("buscarCodigoFabricanteConsultaProdutos").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(btnExibirMostrarCodigoFabricanteConsultaProdutosObserveWidget, buscarCodigoFabricanteConsultaProdutosObserveValue, null, null);
        IObservableValue<Boolean> observeSelectionbtnUtilizarSelecaoEtiquetaObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnUtilizarSelecaoEtiquetas);

        IObservableValue<Object> utilizarSelecaoEtiquetaServicegetPreferenciaObserveValue = PojoProperties.value("utilizarSelecaoModeloEtiqueta").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(observeSelectionbtnUtilizarSelecaoEtiquetaObserveWidget, utilizarSelecaoEtiquetaServicegetPreferenciaObserveValue, null, null);

        IObservableValue<Boolean> observeSelectionbtnObrigatoriedadeTelefoneObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                btnObrigatoriedadeTelefone);

        IObservableValue<Object> obrigatoriedadeTelefoneServicegetPreferenciaObserveValue = PojoProperties.value("obrigatoriedadeTelefone").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(observeSelectionbtnObrigatoriedadeTelefoneObserveWidget,
                obrigatoriedadeTelefoneServicegetPreferenciaObserveValue, null, null);
        IObservableValue<Boolean> observeSelectionbtnNaoAlterarValorVendaNotaCompraObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                btnNaoAlterarValorVendaNotaCompra);

        IObservableValue<Object> naoAlterarValorVendaNotaCompraServicegetPreferenciaObserveValue = PojoProperties.value("naoAlterarValorVendaNotaCompra")
                .observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(observeSelectionbtnNaoAlterarValorVendaNotaCompraObserveWidget, naoAlterarValorVendaNotaCompraServicegetPreferenciaObserveValue, null, null);
        
        IObservableValue<Boolean> observeSelectionbtnIncluirImpostosNotaCompraObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnIncluirImpostosNotaCompra);

        IObservableValue<Object> incluirImpostosNotaCompraServicegetPreferenciaObserveValue = PojoProperties.value("incluirImpostosNotaCompra")
                .observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(observeSelectionbtnIncluirImpostosNotaCompraObserveWidget, incluirImpostosNotaCompraServicegetPreferenciaObserveValue, null, null);
        
        IObservableValue<Boolean> observeSelectionbtnIncluirFreteCompraObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnConsiderarFreteNotaCompra);

        IObservableValue<Object> incluirFreteNotaCompraServicegetPreferenciaObserveValue = PojoProperties.value("incluirFreteNotaCompra")
                .observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(observeSelectionbtnIncluirFreteCompraObserveWidget, incluirFreteNotaCompraServicegetPreferenciaObserveValue, null, null);

        // This turns the three radio buttons into one enum value. The option whose button is
        // selected becomes the value, and setting the enum selects the matching button.
        SelectObservableValue<PeriodoGerenciamentoEnum> repoPeriodoGerenciamentoObservable = new SelectObservableValue();
        // The raw type on SelectObservableValue is assigned to a typed variable. The options are
        // added as PeriodoGerenciamentoEnum constants, so the value is always one of these three
        // or null.
        IObservableValue<Boolean> observeSelectionBtnDiarioObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnDiario);
        repoPeriodoGerenciamentoObservable.addOption(PeriodoGerenciamentoEnum.DIARIO, observeSelectionBtnDiarioObserveWidget);
        IObservableValue<Boolean> observeSelectionBtnSemanalObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnSemanal);
        repoPeriodoGerenciamentoObservable.addOption(PeriodoGerenciamentoEnum.SEMANAL, observeSelectionBtnSemanalObserveWidget);
        IObservableValue<Boolean> observeSelectionBtnMensalObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnMensal);
        // A model value outside these three options leaves no radio selected, and selecting none
        // writes null.
        repoPeriodoGerenciamentoObservable.addOption(PeriodoGerenciamentoEnum.MENSAL, observeSelectionBtnMensalObserveWidget);

        IObservableValue<Object> periodoGerenciamentoObserveValue = PojoProperties.value("periodoGerenciamento").observe(
                preferenciasService.getPreferencia());

        // The two-argument bindValue uses default strategies both ways. The order of addOption
        // calls does not affect which button maps to which constant.
        bindingContext.bindValue(repoPeriodoGerenciamentoObservable, periodoGerenciamentoObserveValue);
        
        IObservableValue<Boolean> btnPedirCancelarDeliveryObserveSelectionObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnPedirSenhaCancelarDelivery);

        IObservableValue<Object> senhaDeliveryHandlergetFornecedorTodasEmpresasObserveValue = PojoProperties.value("solicitarSenhaDelivery").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(btnPedirCancelarDeliveryObserveSelectionObserveWidget, senhaDeliveryHandlergetFornecedorTodasEmpresasObserveValue, null,
                null);
        
        // The quick-registration import option is a combo selection stored as
        // cadastroFacilImportarDados.
        IObservableValue<Object> observeTextComboCadastroFacilNaoImportarObserveWidget = ViewerProperties.singleSelection().observe(cvCadastroFacilImportar);

        IObservableValue<Object> cadastroFacilNaoImportarPreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("cadastroFacilImportarDados")
                .observe(preferenciasService.getPreferencia());

        bindingContext.bindValue(observeTextComboCadastroFacilNaoImportarObserveWidget, cadastroFacilNaoImportarPreferenciasServicegetPreferenciaObserveValue, null, null);
        
        // Order notes are bound on the preferencia field, while the order numbering below uses the
        // service's object.
        IObservableValue<String> observeTextTxtObservacoesPedidoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtObservacoesPedido);

        IObservableValue<Object> observacoesPedidoPreferenciaObserveValue = PojoProperties.value("observacoesPedido").observe(
                preferencia);

        bindingContext.bindValue(observeTextTxtObservacoesPedidoObserveWidget, observacoesPedidoPreferenciaObserveValue, null, null);

        // The starting numbers for sales and purchase orders are stored as typed on every edit,
        // with no converter in this call.
        IObservableValue<String> numeracaoInicialPedidoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNumInicialPedido);

        IObservableValue<Object> preferenciasServicegetPreferenciaNumInicialPedidoObserveValue = PojoProperties.value("numInicialPedido").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(numeracaoInicialPedidoObserveTextObserveWidget, preferenciasServicegetPreferenciaNumInicialPedidoObserveValue, null, null);

        IObservableValue<String> numeracaoInicialPedidoCompraObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNumInicialPedidoCompra);

        IObservableValue<Object> preferenciasServicegetPreferenciaNumInicialPedidoCompraObserveValue = PojoProperties.value("numInicialPedidoDeCompra").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(numeracaoInicialPedidoCompraObserveTextObserveWidget, preferenciasServicegetPreferenciaNumInicialPedidoCompraObserveValue, null, null);
        
        // The courier settlement group, natureza and account are display-only (SWT.NONE). They
        // change only when the nested objects in the preference change and the targets are
        // refreshed.
        IObservableValue<String> observeTextTxtGrupoAcertoEntregadorObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtGrupoAcertoEntregador);

        IObservableValue<Object> grupoReceitaDespesaAcertoEntregadorPreferenciaObserveValue = PojoProperties.value("grupoReceitaDespesaAcertoEntregador.codigoDescricao").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(observeTextTxtGrupoAcertoEntregadorObserveWidget, grupoReceitaDespesaAcertoEntregadorPreferenciaObserveValue, null, null);
        
        IObservableValue<String> observeTextTxtNaturezaAcertoEntregadorObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtNaturezaAcertoEntregador);

        IObservableValue<Object> naturezaAcertoEntregadorPreferenciaObserveValue = PojoProperties.value("naturezaAcertoEntregador.codigoDescricao").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(observeTextTxtNaturezaAcertoEntregadorObserveWidget, naturezaAcertoEntregadorPreferenciaObserveValue, null, null);
        
        IObservableValue<String> observeTextTxtContaAcertoEntregadorObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtContaAcertoEntregador);

        IObservableValue<Object> contaPadraoAcertoEntregadorPreferenciaObserveValue = PojoProperties.value("contaPadraoAcertoEntregador.codigoDescricao").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(observeTextTxtContaAcertoEntregadorObserveWidget, contaPadraoAcertoEntregadorPreferenciaObserveValue, null, null);
        
        IObservableValue<Boolean> btnPedirSenhaVendaEstoqueReservadoObserveSelectionObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnPedirSenhaVendaEstoqueReservado);

        IObservableValue<Object> senhaVendaEstoqueReservadoHandlergetFornecedorTodasEmpresasObserveValue = PojoProperties.value("solicitarSenhaVendaEstoqueReservado").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(btnPedirSenhaVendaEstoqueReservadoObserveSelectionObserveWidget, senhaVendaEstoqueReservadoHandlergetFornecedorTodasEmpresasObserveValue, null,
                null);
        
        IObservableValue<Boolean> btnSenhaPedidoOsObserveSelectionObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnSenhaPedidoOs);

        IObservableValue<Object> btnSenhaPedidoOsHandlergetFornecedorTodasEmpresasObserveValue = PojoProperties.value("solicitarSenhaAlterarValorPedidoOrdem").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(btnSenhaPedidoOsObserveSelectionObserveWidget, btnSenhaPedidoOsHandlergetFornecedorTodasEmpresasObserveValue, null,
                null);
        
        IObservableValue<Boolean> btnSenhaCancelarVendasObserveSelectionObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnSenhaCancelarVendas);

        IObservableValue<Object> btnSenhaCancelarVendasHandlergetFornecedorTodasEmpresasObserveValue = PojoProperties.value("solicitarSenhaCancelarVendas").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(btnSenhaCancelarVendasObserveSelectionObserveWidget, btnSenhaCancelarVendasHandlergetFornecedorTodasEmpresasObserveValue, null,
                null);
        
        IObservableValue<Boolean> btnSenhaSuprimentoSangriaObserveSelectionObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnSenhaSuprimentoSangriaDeCaixa);

        IObservableValue<Object> btnSenhaSuprimentoSangriaHandlergetObserveValue = PojoProperties.value("solicitarSenhaSuprimentoSangriaDeCaixa").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(btnSenhaSuprimentoSangriaObserveSelectionObserveWidget, btnSenhaSuprimentoSangriaHandlergetObserveValue, null,
                null);
        // This second SAT block binds the environment, emission form, provider and version combos,
        // plus the options that follow, all under the same module check as the SAT block above.
        if (ModuloHelper.containsCupomFiscalSAT()) {
            IObservableValue<Object> observeTextComboAmbienteSatObserveWidget = ViewerProperties.singleSelection().observe(cvAmbienteCfeSat);
            IObservableValue<Object> formaViewModelgetAmbienteSatObserveValue = PojoProperties.value("ambienteSAT").observe(
                    preferenciasService.getPreferencia());
            bindingContext.bindValue(observeTextComboAmbienteSatObserveWidget, formaViewModelgetAmbienteSatObserveValue, null, null);
            IObservableValue<Object> observeTextComboFormaEmissaoObserveWidget = ViewerProperties.singleSelection().observe(cvFormaEmissaoSat);
            IObservableValue<Object> formaViewModelgetFormaEmissaoObserveValue = PojoProperties.value("formaEmissaoSat").observe(
                    preferenciasService.getPreferencia());
            bindingContext.bindValue(observeTextComboFormaEmissaoObserveWidget, formaViewModelgetFormaEmissaoObserveValue, null, null);
            IObservableValue<Object> observeTextComboProvedorSatObserveWidget = ViewerProperties.singleSelection().observe(cvProvedorSat);
            IObservableValue<Object> provedorSatViewModelgetProvedorObserveValue = PojoProperties.value("provedorCfeSAT").observe(
                    preferenciasService.getPreferencia());
            bindingContext.bindValue(observeTextComboProvedorSatObserveWidget, provedorSatViewModelgetProvedorObserveValue, null, null);
            IObservableValue<Object> observeTextComboVersaoSatObserveWidget = ViewerProperties.singleSelection().observe(cvVersaoSat);
            IObservableValue<Object> formaViewModelgetVersaoSatObserveValue = PojoProperties.value("versaoSat").observe(
                    preferenciasService.getPreferencia());
            bindingContext.bindValue(observeTextComboVersaoSatObserveWidget, formaViewModelgetVersaoSatObserveValue, null, null);


            // The variable names mention razão social, but the bound property is
            // mostrarNomeFantasiaPromissoria on the preferencia field.
            IObservableValue<Boolean> observeSelectionBtnMostrarRazaoSocialObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnInformNomeFantasia);
            IObservableValue<Object> mostrarRazaoSocialPromissoriaPreferenciaObserveValue = PojoProperties.value("mostrarNomeFantasiaPromissoria").observe(preferencia);
            bindingContext.bindValue(observeSelectionBtnMostrarRazaoSocialObserveWidget, mostrarRazaoSocialPromissoriaPreferenciaObserveValue, null, null);


            IObservableValue<Boolean> observeSelectionBtnImprimirCompParcelasObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnImprimirComprovanteParcelas);
            IObservableValue<Object> imprimirCompParcelasPreferenciaObserveValue = PojoProperties.value("imprimirComprovanteParcelas").observe(preferencia);
            bindingContext.bindValue(observeSelectionBtnImprimirCompParcelasObserveWidget, imprimirCompParcelasPreferenciaObserveValue, null, null);
            
            
            IObservableValue<Boolean> btnConsultaAutomaticaSatObserveSelectionObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnConsultaAutomaticaStatusSat);

            IObservableValue<Object> consultaAutomaticaSatHandlerObserveValue = PojoProperties.value("consultaAutomaticaStatusSat").observe(
                    preferenciasService.getPreferencia());

            bindingContext.bindValue(btnConsultaAutomaticaSatObserveSelectionObserveWidget, consultaAutomaticaSatHandlerObserveValue, null,
                    null);

            // The SAT status query interval comes from a spinner and is stored as an int in
            // tempoIntervaloConsultaSat. Whether it applies depends on the automatic-query
            // checkbox above only if other code checks that flag.
            IObservableValue<Integer> observeSelectionspnIntervaloConsultaSatObserveWidget = (IObservableValue) WidgetProperties.selection().observe(spnIntervaloConsultaSat);

            IObservableValue<Object> intervaloConsultaSAtHandlergetPreferenciaObserveValue = PojoProperties.value("tempoIntervaloConsultaSat").observe(
                    preferenciasService.getPreferencia());

            bindingContext.bindValue(observeSelectionspnIntervaloConsultaSatObserveWidget, intervaloConsultaSAtHandlergetPreferenciaObserveValue, null, null);
        }
        
        IObservableValue<Boolean> btnPedirSenhaParaBloquearParcelamentoClienteObserveSelectionObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnPedirSenhaParaBloquearParcelamentoCliente);

        IObservableValue<Object> senhabtnBloquearParcelamentoClienteHandlergetFornecedorTodasEmpresasObserveValue = PojoProperties.value("solicitarSenhaBloquearParcelamentoCliente").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(btnPedirSenhaParaBloquearParcelamentoClienteObserveSelectionObserveWidget, senhabtnBloquearParcelamentoClienteHandlergetFornecedorTodasEmpresasObserveValue, null, null);
        
        IObservableValue<Boolean> btnPedirSenhaCancelarItemContaGourmetObserveSelectionObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnPedirSenhaCancelarItemContaGourmet);

        // The gourmet-account cancel-item checkbox is stored in
        // informarSenhaCancelarItemContaCliente, a property name that differs from the widget
        // name.
        IObservableValue<Object> pedirSenhaCancelarItemContaGourmetHandlergetFornecedorTodasEmpresasObserveValue = PojoProperties.value("informarSenhaCancelarItemContaCliente").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(btnPedirSenhaCancelarItemContaGourmetObserveSelectionObserveWidget, pedirSenhaCancelarItemContaGourmetHandlergetFornecedorTodasEmpresasObserveValue, null, null);
        
        // Every binding created above stays active until the caller disposes this context.
        return bindingContext;
	}
	
}
