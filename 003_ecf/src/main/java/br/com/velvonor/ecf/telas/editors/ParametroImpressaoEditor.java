package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ParametroImpressaoHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.ParametroImpressaoViewModel;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.wb.swt.ResourceManager;

/**
 * Editor for the print parameters, arranged on four tabs: sales, orders, reports and financial.
 * Every widget below is bound through the data binding context to ParametroImpressaoViewModel, and
 * a save goes through that view model.
 */
public class ParametroImpressaoEditor extends VelvonorEditor {

  /**
   * Identifier under which this editor is opened; it has to match the editor id that the workbench
   * registers.
   */
  public static final String ID = "br.com.velvonor.ecf.parametroImpressaoEditor";

  /**
   * The toolkit is built on the default display when the editor object is created, so the object
   * has to be created on the UI thread.
   */
  protected FormToolkit formToolkit = new FormToolkit(Display.getDefault());
  private DataBindingContext bindingContext;
  private ParametroImpressaoViewModel viewModel;
  private String modelo = "Modelo";
  private String impressora = "Impressora";
  private String margemEsquerda = "Margem esquerda";
  /**
   * Validation text for the left margin spinners, which accept values from 0 to 20.
   */
  private String mensagemMargemEsquerda = "A margem deve ser entre 0 a 20";
  /**
   * Confirmation text shown before a configured printer is removed from a document type.
   */
  private String perguntaRemoverImpressora = "Deseja realmente remover a impressora?";

  private TabFolder tabFolderPreferencias;

  public ParametroImpressaoEditor() {
    // The view model is created with the editor, before any widget exists, so the bindings set up
    // later in addComponents have a model to attach to.
    viewModel = new ParametroImpressaoViewModel();
  }

  @Override
  protected void salvarRegistro() {

    // Only a save whose status is OK notifies, refreshes and closes; on any other status the
    // editor stays open with the user's edits intact.
    if (viewModel.salvarRegistro().isOK()) {

      NotifierHelper.notifySuccess("Salvo com sucesso",
          "O parâmetro de impressão foi salvo com sucesso.");
      // The shared print parameters are refreshed after a successful save so that later printing
      // uses the new values without reopening anything.
      ParametroImpressaoHelper.atualizarParametroImpressao();
      // Closing happens last, after the notification and the refresh, so nothing in those steps
      // runs against an editor that is already gone.
      closeThisEditor();
    }
  }

  @Override
  protected void excluirDesativarRegistro() {}

  @Override
  protected void addComponents(Composite compositeTop) {

    GridLayout glCompositePreferencia = new GridLayout(2, false);
    compositeTop.setLayout(glCompositePreferencia);

    setTitulo("Parâmetros de impressão");
    setImagem(ResourceManager.getPluginImage("pref/prefImpressao32.png"));

    tabFolderPreferencias = new TabFolder(compositeTop, SWT.NONE);
    // The tab folder spans nine columns while the composite's grid has only two, so it fills the
    // whole row of the editor.
    tabFolderPreferencias
        .setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 9, 1));

    // The tabs appear in the order these methods run, so reordering these calls reorders the tabs
    // the user sees.
    createTabItemVendas();
    createTabItemPedidos();
    createTabItemRelatorios();
    createTabItemFinanceiro();

    // Binding runs only after every tab has been built, because the widget fields it binds are
    // created inside the createTabItem methods and would still be null before them.
    bindingContext = initDataBinding();

    // This must come after initDataBinding so the checkbox selection read inside already holds the
    // value loaded from the view model rather than the widget default.
    ativarDesativarComboPedido();
  }

  private void ativarDesativarComboPedido() {
    // The order combo and its margin spinner are always enabled here, whatever the bound values
    // are.
    cvImpressoraPedido.getCombo().setEnabled(true);
    spnMargemPedido.setEnabled(true);
    // The quantity spinner follows the "ask before printing" checkbox, so it starts disabled while
    // that box is unchecked; this reads the box after binding so it reflects the loaded value.
    spnQuantidadeItensFoco.setEnabled(btnPerguntarSeDesejaImprimir.getSelection());
  }

  /**
   * The widget fields from here down are assigned while the tabs are built and stay null until
   * addComponents has run.
   */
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
  private Button btnImpressoAutomaticaParcelas;
  private Button btnImpressoAutomaticaPromissoria;
  private Button btnGerarRelatorioDetalhamentoVenda;
  private Button btnSelecionarImpressoraDanfeNFCe;
  private Button btnSelecionarImpressoraDanfe;
  private Button btnSelecionarImpressoraExtratoCfe;
  private Button btnSelecionarImpressoraAuxVenda;
  private Button btnSelecionarImpressoraTermoCondicional;
  private Button btnSelecionarImpressoraDevolucaoTroca;
  private Button btnSelecionarImpressoraValeCompras;
  private Button btnSelecionarImpressoraPedido;
  private Button btnSelecionarImpressoraPedidoEtiquetaProduto;
  private Button btnSelecionarImpressoraOrdemServico;
  private Button btnSelecionarImpressoraOrcamento;
  private Button btnSelecionarImpressoraCreditoCliente;
  private Button btnSelecionarImpressoraMovimentacaoCaixa;
  private Button btnSelecionarImpressoraRelatorioResumoVendas;
  /**
   * Each "Limpar" button clears the printer chosen by the matching "Selecionar" button for the
   * same document type.
   */
  private Button btnLimparImpressoraDanfeNFCe;
  private Button btnLimparImpressoraDanfe;
  private Button btnLimparImpressoraExtratoCfe;
  private Button btnLimparImpressoraAuxVenda;
  private Button btnLimparImpressoraTermoCondicional;
  private Button btnLimparImpressoraDevolucaoTroca;
  private Button btnLimparImpressoraValeCompras;
  private Button btnLimparImpressoraPedido;
  private Button btnLimparImpressoraPedidoEtiquetaProduto;
  private Button btnLimparImpressoraOrdemServico;
  private Button btnLimparImpressoraOrcamento;
  private Button btnLimparImpressoraCreditoCliente;
  private Button btnLimparImpressoraMovimentacaoCaixa;
  private Button btnLimparImpressoraRelatorioResumoVendas;
  private Button btnImprimirAutomaticamenteSangriaSuprimento;
  private Button btnImprimirEtiquetaEnderecamento;
  private Button btnImprimirComprovanteSangria;
  private Button btnSelecionarImpressoraRelatorioComprovanteSangria;
  private Button btnLimparImpressoraRelatorioComprovanteSangria;
  private Button btnImpressoAutomaticaBoleto;
  private Button btnSelecionarImpressoraPromissoria;
  private Button btnLimparImpressoraPromissoria;
  private Button btnSelecionarImpressoraRecibo;
  private Button btnSelecionarImpressoraParcelas;
  private Button btnLimparImpressoraRecibo;
  private Button btnLimparImpressoraParcelas;
  private Button btnImprimirProdutosVendidosAposFecharCaixa;
  private Button btnSelecionarImpressoraProdutosVendidos;
  private Button btnLimparImpressoraProdutosVendidos;
  private Button btnSolicitarOTipoDeRelatorioOrdemServico;
  private Button btnSolicitarOTipoDeRelatorioOrcamento;
  private Button btnGrupoImpressaoDeliveryBuscar;
  private Button btnGrupoImpressaoDeliveryLimpar;
  private Button btnImprimirAutomaticamenteComprovanteAdiantamentoConta;
  private Button btnSelecionarImpressoraComprovanteAdiantamento;
  private Button btnLimparComprovanteAdiantamento;
  private Button btnAgruparComprovanteAuxiliar;
  private Button btnAgruparProdutosVendidos;
  private Button btnImprimirAutomaticamenteCupom;
  private Button btnGerarComprovante;
  private Button btnImprimirComprovanteCozinhaUnitario;
  private Button btnEtiquetaPedido;
  private Button btnEtiquetaPedido10X6_5;
  private Button btnValeDevolucao;
  private Button btnAutoAuxServico;
  private Button btnExportarObservacaoAuxServico;
  private Button btnImpressoraAuxServico;
  private Button btnLimparAuxServico;
  private Button btnImprimirSaldoCliente;
  private Button btnMostrarValoresPagarNFC;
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
  /**
   * Spinners named spnMargem hold left margins, limited to the 0 to 20 range given in
   * mensagemMargemEsquerda; spinners named spinnerQuantidade hold how many copies of each document
   * are generated.
   */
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
  private Spinner spnMargemPromissoria;
  private Spinner spnMargemParcelas;
  private Spinner spnMargemEsquerdaExtratoContas;
  private Spinner spnMargemEsquerdaDelivery;
  private Spinner spnMargemEsquerdaProdutosVendidos;
  private Spinner spnMargemRelatorioComprovanteSangria;
  private Spinner spnMargemAdiantamento;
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
  private Spinner spinnerComprovanteParcelas;
  private Spinner spinnerQuantidadeGeradaComprovantePromissoria;
  private Spinner spnMargemEsquerdaComprovantePedido;
  private Spinner spinnerQuantidadeAuxServico;

  private Text txtTermoPedido;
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
  private Text txtImpressoraParcelas;
  private Text txtImpressoraPromissoria;
  private Text txtProdutosVendidos;
  private Text txtImpressoraRelatorioComprovanteSangria;
  private Text txtGrupoImpressaoDelivery;
  private Text txtImpressoraAdiantamento;
  private Text txtImpressoraAuxServico;
  private ComboViewer cvImpressoraRelatorioSuprimentoSangriaCaixa;
  private ComboViewer cvVisualizacaoProdutosDelivery;
  private Button btnImprimirAutomaticamenteAdicaoRemocaoComplemento;
  private Button btnGerarComprovanteAdicacaoRemocaoComplemento;
  private Button btnImpressaoAutomaticaChecklist;
  private Button btnImpressaoOrdemServicoEconomico;
  private Button btnVisualizarComprovanteOS;
  private Text txtTitulo_orcamento;
  private Text txtTitulo_pedido;
}
