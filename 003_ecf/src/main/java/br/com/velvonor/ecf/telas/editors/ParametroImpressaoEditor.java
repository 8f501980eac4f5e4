/*
 * Builds the Eclipse editor in which print parameters are edited and saved. For each document or
 * report it shows a printer model, a left margin, a copy count, an automatic-print flag and a
 * printer group, spread over four tabs. addComponents builds the tabs in order, then
 * initDataBinding ties every widget to a property of the object held by
 * ParametroImpressaoViewModel, so edits go straight into that object. Selection listeners keep
 * related buttons and spinners enabled in step with their checkboxes, and the limpar methods null
 * a group and reset its widgets. Saving goes through the view model and closes the editor only
 * when the result is OK.
 */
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
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.grupoImpressao.GrupoImpressao;
import br.com.velvonor.ecf.dominio.modelo.preferencia.ModeloEtiquetaEnderecamentoEnum;
import br.com.velvonor.ecf.dominio.modelo.preferencia.TipoImpressoraEnum;
import com.google.common.collect.Lists;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.ui.forms.widgets.Section;
import br.com.velvonor.ecf.dominio.modelo.preferencia.ModeloOrcamentoEnum;
import br.com.velvonor.ecf.dominio.modelo.preferencia.ModeloOrdemServicoEnum;
import br.com.velvonor.ecf.dominio.modelo.preferencia.VisualizacaoProdutosDeliveryEnum;
import org.eclipse.wb.swt.SWTResourceManager;
import org.eclipse.jface.dialogs.IDialogConstants;
import br.com.velvonor.ecf.telas.editors.editorsInput.ParametroImpressaoEditorInput;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.databinding.viewers.ViewerProperties;

/**
 * Extends VelvonorEditor and fills in its hooks salvarRegistro, excluirDesativarRegistro and
 * addComponents; init and isDirty come from the Eclipse editor contract. Every widget that a
 * listener or a binding method touches is kept in a field, because those methods run after the tab
 * builders have returned and could not reach local variables.
 */
public class ParametroImpressaoEditor extends VelvonorEditor {

  /**
   * Public identifier string for this editor; being public and static, other code can use it to
   * open or look up the editor without creating an instance.
   */
  public static final String ID = "br.com.velvonor.ecf.parametroImpressaoEditor";

  /**
   * One toolkit on the default Display creates and paints every section and adapts every widget of
   * the four tabs, so all of them share its colors and border painting. It is created when the
   * editor object is constructed, before init runs.
   */
  protected FormToolkit formToolkit = new FormToolkit(Display.getDefault());
  /**
   * Holds the context from the latest initDataBinding call. Each call builds a fresh context and
   * stores it here, and addComponents also stores the returned value.
   */
  private DataBindingContext bindingContext;

  /**
   * Created in the constructor and given its parameter object in init. Every listener, binding and
   * limpar method reads and writes the print parameters through viewModel.getParametroImpressao(),
   * so that object must be set before addComponents builds the widgets.
   */
  private ParametroImpressaoViewModel viewModel;

  /**
   * Label and tooltip texts shared by many sections, so all sections show the same wording for
   * model, printer and left margin.
   */
  private String modelo = "Modelo";
  private String impressora = "Impressora";
  private String margemEsquerda = "Margem esquerda";
  private String mensagemMargemEsquerda = "A margem deve ser entre 0 a 20";
  /**
   * Question shown by every clear button; only an answer of YES_ID lets the clear go on.
   */
  private String perguntaRemoverImpressora = "Deseja realmente remover a impressora?";

  /**
   * Parent of the four TabItems, created by addComponents before any createTabItem method runs;
   * the tabs appear in creation order: Vendas, Pedidos, Relatórios, Financeiro.
   */
  private TabFolder tabFolderPreferencias;

  /**
   * Only creates the view model. The parameter object is assigned in init, which the workbench
   * calls before the editor's controls are created.
   */
  public ParametroImpressaoEditor() {
    viewModel = new ParametroImpressaoViewModel();
  }

  /**
   * Delegates the save to the view model. Notification, refresh of the helper's parameters and
   * closing happen only when the returned status isOK; for any other status the method returns
   * without a message and the editor stays open with its edits.
   */
  @Override
  protected void salvarRegistro() {

    if (viewModel.salvarRegistro().isOK()) {

      // User feedback comes first, right after the successful save, so it is shown even though the
      // editor closes two calls later.
      NotifierHelper.notifySuccess("Salvo com sucesso",
          "O parâmetro de impressão foi salvo com sucesso.");
      // Asks ParametroImpressaoHelper to refresh its print parameters after the save has
      // succeeded; other code in this class, such as the Vendas tab, reads parameters through that
      // helper.
      ParametroImpressaoHelper.atualizarParametroImpressao();
      // Closing comes last, after the notification and the helper refresh, so the editor is closed
      // only once the save is confirmed.
      closeThisEditor();
    }
  }

  /**
   * Left empty because this editor offers no delete action; init hides the delete button with
   * setShowExcluir(false).
   */
  @Override
  protected void excluirDesativarRegistro() {}

  /**
   * Builds the whole screen inside compositeTop. The tab folder must exist before the four
   * createTabItem methods, which add their TabItems to it; initDataBinding must run after all of
   * them because it observes widgets they create; ativarDesativarComboPedido runs last so its
   * enabled states are the final ones.
   */
  @Override
  protected void addComponents(Composite compositeTop) {

    // Two columns. The tab folder asks for a span of 9, but GridLayout clamps a horizontal span to
    // the number of columns, so it takes both columns and grabs all space.
    GridLayout glCompositePreferencia = new GridLayout(2, false);
    compositeTop.setLayout(glCompositePreferencia);

    setTitulo("Parâmetros de impressão");
    setImagem(ResourceManager.getPluginImage("pref/prefImpressao32.png"));

    tabFolderPreferencias = new TabFolder(compositeTop, SWT.NONE);
    tabFolderPreferencias
        .setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 9, 1));

    // Order matters only for the tab order shown and for widget fields: createTabItemPedidos
    // reaches into cvTipoEtiquetaEnderecamento, which createTabItemVendas creates, so Vendas must
    // be built first.
    createTabItemVendas();
    createTabItemPedidos();
    createTabItemRelatorios();
    createTabItemFinanceiro();

    // Binding after every tab exists. createTabItemFinanceiro already bound once at its end; this
    // call builds a new context and the field keeps the newer one.
    bindingContext = initDataBinding();

    // Runs after binding so btnPerguntarSeDesejaImprimir already shows the stored flag when the
    // focus-count spinner is enabled from it.
    ativarDesativarComboPedido();
  }

  /**
   * Enables the Pedido model combo and margin spinner, which createTabItemPedidos creates
   * disabled, and enables the focus-count spinner only while asking before printing is checked.
   * Called at the end of createTabItemFinanceiro, at the end of addComponents and by the
   * economic-print checkbox listener.
   */
  private void ativarDesativarComboPedido() {
    cvImpressoraPedido.getCombo().setEnabled(true);
    spnMargemPedido.setEnabled(true);
    // Example: with perguntarSeDesejaImprimir stored as true, the bound checkbox is selected and
    // the spinner becomes editable; with false it stays disabled.
    spnQuantidadeItensFoco.setEnabled(btnPerguntarSeDesejaImprimir.getSelection());
  }

  /**
   * Checkboxes and push buttons of all sections. The btnSelecionar and btnLimpar buttons of a
   * section are enabled from that section's print checkbox, once at build time from the stored
   * flag and again in the checkbox listener when the user toggles it.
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
  /**
   * Combo viewers for printer model (TipoImpressoraEnum values), report type and label size.
   * bindingModeloImpressora binds their single selection to enum properties, except
   * cvVisualizacaoProdutosDelivery, which initDataBinding binds.
   */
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
   * Margin and copy-count spinners. Most spnMargem spinners are limited to 0..20; the copy-count
   * spinners mostly start at 1 with a minimum of 1 and keep SWT's default maximum of 100.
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

  /**
   * Text fields. The printer fields, txtProdutosVendidos and txtGrupoImpressaoDelivery are created
   * disabled and only show the chosen group's codigoNomeImpressora; txtTermoPedido and the two
   * titulo fields are editable and write to the model on every Modify event.
   */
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
  /**
   * Declared apart from the others but used the same way: the two combo viewers are bound by
   * selection, the checkboxes by selection, and the two title fields by text.
   */
  private ComboViewer cvImpressoraRelatorioSuprimentoSangriaCaixa;
  private ComboViewer cvVisualizacaoProdutosDelivery;
  private Button btnImprimirAutomaticamenteAdicaoRemocaoComplemento;
  private Button btnGerarComprovanteAdicacaoRemocaoComplemento;
  private Button btnImpressaoAutomaticaChecklist;
  private Button btnImpressaoOrdemServicoEconomico;
  private Button btnVisualizarComprovanteOS;
  private Text txtTitulo_orcamento;
  private Text txtTitulo_pedido;



	/*
	 * Builds the "Vendas" tab: the print options for each sale document and
	 * the buttons that select or clear its printer.
	 */
	private void createTabItemVendas()  {
		// Each tab is a TabItem plus a composite parented to the tab folder itself; setControl
		// links them so the composite is shown only while its tab is selected.
		TabItem tbtmImpressaoVendas = new TabItem(tabFolderPreferencias, SWT.NONE);
		tbtmImpressaoVendas.setText("Vendas");
		tbtmImpressaoVendas.setImage(ResourceManager.getPluginImage("nfc/nfc16.png"));

		Composite compositeImpressaoVendas = new Composite(tabFolderPreferencias, SWT.NONE);
		tbtmImpressaoVendas.setControl(compositeImpressaoVendas);
		formToolkit.paintBordersFor(compositeImpressaoVendas);
		// Two-column grid: sections fill it left to right in creation order, two per row. At the
		// end of the method three empty labels fill leftover cells, so the 11 sections and 3
		// fillers make 7 full rows.
		compositeImpressaoVendas.setLayout(new GridLayout(2, false));
		
		// Sections use TITLE_BAR only, with no twistie, and each gets a client composite through
		// setClient; widgets go into that client, not into the section.
		Section sctnGuilhotinaimpressoraNo = formToolkit.createSection(compositeImpressaoVendas, Section.TITLE_BAR);
		sctnGuilhotinaimpressoraNo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnGuilhotinaimpressoraNo);
		sctnGuilhotinaimpressoraNo.setText("Guilhotina (impressora térmica)");
		
		Composite compositeGuilhotina = new Composite(sctnGuilhotinaimpressoraNo, SWT.NONE);
		formToolkit.adapt(compositeGuilhotina);
		formToolkit.paintBordersFor(compositeGuilhotina);
		// setClient must name a composite whose parent is this section, which is why the client is
		// created with the section as parent just above.
		sctnGuilhotinaimpressoraNo.setClient(compositeGuilhotina);
		GridLayout gl_compositeGuilhotina = new GridLayout(1, false);
		compositeGuilhotina.setLayout(gl_compositeGuilhotina);
		
		// Bound to acionarGuilhotinhaAutomaticamente in initDataBinding. No listener, since no
		// other widget depends on it.
		btnAcionarGuilhotinhaAutomaticamente = new Button(compositeGuilhotina, SWT.CHECK);
		formToolkit.adapt(btnAcionarGuilhotinhaAutomaticamente, true, true);
		btnAcionarGuilhotinhaAutomaticamente.setText("Acionar guilhotina automaticamente após a impressão");
		
		Section sctnImpressoesGerais = formToolkit.createSection(compositeImpressaoVendas, Section.TITLE_BAR);
		sctnImpressoesGerais.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnImpressoesGerais);
		sctnImpressoesGerais.setText("Impressões Gerais");
		
		Composite compositeImpressoesGerais = new Composite(sctnImpressoesGerais, SWT.NONE);
		formToolkit.adapt(compositeImpressoesGerais);
		formToolkit.paintBordersFor(compositeImpressoesGerais);
		sctnImpressoesGerais.setClient(compositeImpressoesGerais);
		compositeImpressoesGerais.setLayout(new GridLayout(2, false));
		
		// Bound to perguntarSeDesejaImprimir. Its listener switches five Vendas sections (NFC-e,
		// NF-e, CF-e, auxiliar de venda and devolução/troca) between asking at print time and
		// printing automatically; the other sections are not touched.
		btnPerguntarSeDesejaImprimir = new Button(compositeImpressoesGerais, SWT.CHECK);
		formToolkit.adapt(btnPerguntarSeDesejaImprimir, true, true);
		btnPerguntarSeDesejaImprimir.setText("Perguntar se deseja imprimir");
		// Runs only on user clicks: the binding sets this checkbox without an SWT selection event,
		// which is why the sections below set their start states from the stored flag instead.
		btnPerguntarSeDesejaImprimir.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The focus-count spinner only matters for the asking mode, so it follows this
				// checkbox directly.
				spnQuantidadeItensFoco.setEnabled(btnPerguntarSeDesejaImprimir.getSelection());
				// Asking and automatic printing exclude each other: while asking is checked, the
				// five automatic-print checkboxes are disabled. Their checked state is left as it
				// is, so the stored flags keep their values.
				btnImpressoAutomaticaAuxiliarVenda.setEnabled(!btnPerguntarSeDesejaImprimir.getSelection());
				
				btnImpressoAutomaticaNFCe.setEnabled(!btnPerguntarSeDesejaImprimir.getSelection());
				
				btnImpressoAutomaticaExtratoCfe.setEnabled(!btnPerguntarSeDesejaImprimir.getSelection());
				btnImpressoAutomaticaDevolucaoTroca.setEnabled(!btnPerguntarSeDesejaImprimir.getSelection());
				btnImpressaoAutomaticaNFe.setEnabled(!btnPerguntarSeDesejaImprimir.getSelection());
				
				// Unchecked: the select and clear buttons go back to following their own
				// automatic-print checkbox. Example: NF-e checked and NFC-e unchecked leaves the
				// DANFE buttons enabled and the NFC-e buttons disabled.
				if(btnPerguntarSeDesejaImprimir.getSelection()==false) {
				
					btnSelecionarImpressoraDanfe.setEnabled(btnImpressaoAutomaticaNFe.getSelection());
					btnSelecionarImpressoraAuxVenda.setEnabled(btnImpressoAutomaticaAuxiliarVenda.getSelection());
					btnSelecionarImpressoraDanfeNFCe.setEnabled(btnImpressoAutomaticaNFCe.getSelection());
					btnSelecionarImpressoraDevolucaoTroca.setEnabled(btnImpressoAutomaticaDevolucaoTroca.getSelection());
					btnSelecionarImpressoraExtratoCfe.setEnabled(btnImpressoAutomaticaExtratoCfe.getSelection());
					
					btnLimparImpressoraAuxVenda.setEnabled(btnImpressoAutomaticaAuxiliarVenda.getSelection());
					btnLimparImpressoraDanfe.setEnabled(btnImpressaoAutomaticaNFe.getSelection());
					btnLimparImpressoraDanfeNFCe.setEnabled(btnImpressoAutomaticaNFCe.getSelection());
					btnLimparImpressoraDevolucaoTroca.setEnabled(btnImpressoAutomaticaDevolucaoTroca.getSelection());
					btnLimparImpressoraExtratoCfe.setEnabled(btnImpressoAutomaticaExtratoCfe.getSelection());
				
				}else {
					// Checked: all ten select and clear buttons of the five sections are enabled
					// no matter what their automatic checkboxes say, so groups can still be picked
					// while those checkboxes are disabled.
					btnSelecionarImpressoraDanfe.setEnabled(true);
					btnSelecionarImpressoraAuxVenda.setEnabled(true);
					btnSelecionarImpressoraDanfeNFCe.setEnabled(true);
					btnSelecionarImpressoraDevolucaoTroca.setEnabled(true);
					btnSelecionarImpressoraExtratoCfe.setEnabled(true);
					
					btnLimparImpressoraAuxVenda.setEnabled(true);
					btnLimparImpressoraDanfe.setEnabled(true);
					btnLimparImpressoraDanfeNFCe.setEnabled(true);
					btnLimparImpressoraDevolucaoTroca.setEnabled(true);
					btnLimparImpressoraExtratoCfe.setEnabled(true);
				
				}
				
				
			}
		});
		// Empty label fills the second column so the focus-count label starts a new row.
		new Label(compositeImpressoesGerais, SWT.NONE);
		
		Label lblQuantidadeItensFoco = new Label(compositeImpressoesGerais, SWT.NONE);
		lblQuantidadeItensFoco.setText("Quantidade de itens para definir o foco");
		formToolkit.adapt(lblQuantidadeItensFoco, true, true);
		
		// Range 0 to 20, with no start enable call here; ativarDesativarComboPedido sets its
		// enabled state after the build, from the asking checkbox.
		spnQuantidadeItensFoco = new Spinner(compositeImpressoesGerais, SWT.BORDER);
		formToolkit.adapt(spnQuantidadeItensFoco);
		formToolkit.paintBordersFor(spnQuantidadeItensFoco);
		spnQuantidadeItensFoco.setMaximum(20);
		spnQuantidadeItensFoco.setMinimum(0);
		
		//DANFE NFC-e -------------------------------------------------
		
		Section sctnImpressoDeNfce = formToolkit.createSection(compositeImpressaoVendas, Section.TITLE_BAR);
		// Grabs horizontal space but not vertical, so sections in one row share width while each
		// keeps its own height.
		sctnImpressoDeNfce.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnImpressoDeNfce);
		sctnImpressoDeNfce.setText("DANFE NFC-e");
		
		Composite impressaoNfce = formToolkit.createComposite(sctnImpressoDeNfce, SWT.NONE);
		formToolkit.paintBordersFor(impressaoNfce);
		sctnImpressoDeNfce.setClient(impressaoNfce);
		// Eight columns. First row: model label, combo, margin label, margin spinner, count label
		// and count spinner spanning 3, so 1+1+1+1+1+3 = 8. Then two full-width checkboxes, then
		// label, text spanning 5 and two buttons, 1+5+1+1 = 8.
		impressaoNfce.setLayout(new GridLayout(8, false));

		Label lblModelo = new Label(impressaoNfce, SWT.NONE);
		lblModelo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblModelo, true, true);
		lblModelo.setText(modelo);

		// Read-only combo of printer models for the NFC-e DANFE, bound to tipoImpressoraNFCe.
		cvImpressoraNfce = new ComboViewer(impressaoNfce, SWT.READ_ONLY);
		// Margin applies only to roll printers: IMPRESSAO_A4 disables the margin spinner and any
		// other type enables it. The lambda reads spnMargemDanfeNfce, which is created a few lines
		// down, so it must not fire before the tab is built; selecting the stored type through the
		// binding, which runs later, also raises this event.
		cvImpressoraNfce.addSelectionChangedListener(event -> {
			TipoImpressoraEnum impressoraSelecionada = (TipoImpressoraEnum) SelectionHelper.getObject(cvImpressoraNfce.getSelection());
			if(!impressoraSelecionada.equals(TipoImpressoraEnum.IMPRESSAO_A4)){
				spnMargemDanfeNfce.setEnabled(true);
			} else {
				spnMargemDanfeNfce.setEnabled(false);
			}
		});
		Combo comboImpressora = cvImpressoraNfce.getCombo();
		// Shows each element through getImpressora; the cast relies on the input list holding only
		// TipoImpressoraEnum values.
		cvImpressoraNfce.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((TipoImpressoraEnum) element).getImpressora();
			}
		});
		GridData gdComboImpressora = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		// Preferred width of 100 pixels keeps the combo narrow, since its column does not grab
		// extra space.
		gdComboImpressora.widthHint = 100;
		comboImpressora.setLayoutData(gdComboImpressora);
		formToolkit.paintBordersFor(comboImpressora);
		cvImpressoraNfce.setContentProvider(ArrayContentProvider.getInstance());
		// Input list from TipoImpressoraEnum.getTipoImpressao58mm(); the binding later selects the
		// stored type from this list, and a stored value outside it shows no selection.
		cvImpressoraNfce.setInput(TipoImpressoraEnum.getTipoImpressao58mm());
		
		
		Label lblMargemEsquerdaDanfe = new Label(impressaoNfce, SWT.NONE);
		lblMargemEsquerdaDanfe.setText(margemEsquerda);
		formToolkit.adapt(lblMargemEsquerdaDanfe, true, true);
		
		spnMargemDanfeNfce = new Spinner(impressaoNfce, SWT.BORDER);
		formToolkit.adapt(spnMargemDanfeNfce);
		formToolkit.paintBordersFor(spnMargemDanfeNfce);
		spnMargemDanfeNfce.setToolTipText(mensagemMargemEsquerda);
		// Margin limited to 0..20, the range stated in the tooltip.
		spnMargemDanfeNfce.setMaximum(20);
		spnMargemDanfeNfce.setMinimum(0);
		
		Label lblQuantidadeGeradaDanfeNfc = new Label(impressaoNfce, SWT.NONE);
		formToolkit.adapt(lblQuantidadeGeradaDanfeNfc, true, true);
		lblQuantidadeGeradaDanfeNfc.setText("Quantidade gerada");
		
		// Copy count starts at 1 with a minimum of 1. At build it is enabled only if the stored
		// parameters already print NFC-e automatically; bound to printNumberDanfeNfc.
		spinnerQuantidadeDanfeNfc = new Spinner(impressaoNfce, SWT.BORDER);
		spinnerQuantidadeDanfeNfc.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		spinnerQuantidadeDanfeNfc.setMinimum(1);
		spinnerQuantidadeDanfeNfc.setSelection(1);
		spinnerQuantidadeDanfeNfc.setEnabled(viewModel.getParametroImpressao().isImprimirAutomaticamenteNFCe());
		formToolkit.adapt(spinnerQuantidadeDanfeNfc);
		formToolkit.paintBordersFor(spinnerQuantidadeDanfeNfc);

		// Full-width checkbox bound to imprimirAutomaticamenteNFCe.
		btnImpressoAutomaticaNFCe = new Button(impressaoNfce, SWT.CHECK);
		btnImpressoAutomaticaNFCe.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 8, 1));
		btnImpressoAutomaticaNFCe.setText("Impressão automática após a transmissão da NFC-e");
		btnImpressoAutomaticaNFCe.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Select, clear and count follow the checkbox. Unchecking also runs
				// limparImpressoraDanfeNfc, which drops the chosen group and sets the count back
				// to 1, so a disabled automatic print does not keep a printer group.
				btnSelecionarImpressoraDanfeNFCe.setEnabled(btnImpressoAutomaticaNFCe.getSelection());
				btnLimparImpressoraDanfeNFCe.setEnabled(btnImpressoAutomaticaNFCe.getSelection());
				spinnerQuantidadeDanfeNfc.setEnabled(btnImpressoAutomaticaNFCe.getSelection());
				
				if(!btnImpressoAutomaticaNFCe.getSelection()) {
					limparImpressoraDanfeNfc();
				}
				
			}
		});
		formToolkit.adapt(btnImpressoAutomaticaNFCe, true, true);

		// Disabled at build while the stored parameters ask before printing, matching what the
		// asking listener does on a click.
		btnImpressoAutomaticaNFCe.setEnabled(!viewModel.getParametroImpressao().isPerguntarSeDesejaImprimir());

		// Bound to mostrarValoresPagarNfc; no other NFC-e widget depends on it.
		btnMostrarValoresPagarNFC = new Button(impressaoNfce, SWT.CHECK);
		btnMostrarValoresPagarNFC.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 8, 1));
		formToolkit.adapt(btnMostrarValoresPagarNFC, true, true);
		btnMostrarValoresPagarNFC.setText("Imprimir saldo de contas do cliente no comprovante");
		
		Label lblImpressoraDanfeNfce = new Label(impressaoNfce, SWT.NONE);
		lblImpressoraDanfeNfce.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblImpressoraDanfeNfce, true, true);
		lblImpressoraDanfeNfce.setText(impressora);
		
		// Disabled so it cannot be typed into; the binding to
		// grupoImpressaoDanfeNfce.codigoNomeImpressora is its only source of text.
		txtImpressoraDanfeNfce = new Text(impressaoNfce, SWT.BORDER);
		txtImpressoraDanfeNfce.setEnabled(false);
		txtImpressoraDanfeNfce.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 1));
		formToolkit.adapt(txtImpressoraDanfeNfce, true, true);
		
		btnSelecionarImpressoraDanfeNFCe = new Button(impressaoNfce, SWT.NONE);
		btnSelecionarImpressoraDanfeNFCe.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Opens the group selection dialog. A null result means nothing was chosen, and
				// the method returns with the model and widgets untouched.
				GrupoImpressao grupoImpressao = DialogHelper.openGrupoImpressaoSelecionDialog();
				if(grupoImpressao == null) {
					return;
				}
				// Writes the chosen group into the parameter object through its setter; the text
				// field does not see this change by itself.
				viewModel.getParametroImpressao().setGrupoImpressaoDanfeNfce(grupoImpressao);
				// Count spinner follows the automatic checkbox again, so it is editable only when
				// automatic NFC-e printing is on.
				spinnerQuantidadeDanfeNfc.setEnabled(btnImpressoAutomaticaNFCe.getSelection());
				// Rebuilding the bindings copies model values into the widgets, which is how the
				// read-only text gets the new group's codigoNomeImpressora; the POJO observables
				// used here do not notice changes made through setters.
				initDataBinding();
			}
		});
		btnSelecionarImpressoraDanfeNFCe.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		// This first start state, from the stored automatic flag, is replaced by the next call.
		btnSelecionarImpressoraDanfeNFCe.setEnabled(viewModel.getParametroImpressao().isImprimirAutomaticamenteNFCe());
		// The second setEnabled decides the start state: enabled only when
		// ParametroImpressaoHelper returns parameters for the logged company and those ask before
		// printing. It reads the helper's object, not the one being edited.
		btnSelecionarImpressoraDanfeNFCe.setEnabled(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada() != null && ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().isPerguntarSeDesejaImprimir());
		formToolkit.adapt(btnSelecionarImpressoraDanfeNFCe, true, true);
		
		btnLimparImpressoraDanfeNFCe = new Button(impressaoNfce, SWT.NONE);
		btnLimparImpressoraDanfeNFCe.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Any answer other than YES_ID keeps the current printer.
				if (MessageHelper.openQuestionYesNo(perguntaRemoverImpressora) != IDialogConstants.YES_ID) {
					return;
				}
				
				// Same reset the checkbox uses when unchecked: group set to null, text emptied,
				// count back to 1.
				limparImpressoraDanfeNfc();
			}
		});
		btnLimparImpressoraDanfeNFCe.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		btnLimparImpressoraDanfeNFCe.setEnabled(viewModel.getParametroImpressao().isImprimirAutomaticamenteNFCe());
		// As with the select button, this second call sets the start state from the helper's
		// asking flag.
		btnLimparImpressoraDanfeNFCe.setEnabled(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada() != null &&  ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().isPerguntarSeDesejaImprimir());
		formToolkit.adapt(btnLimparImpressoraDanfeNFCe, true, true);
		
		// DANFE NFe -----------------------------------------------------------------------
		
		Section sctnImpressoDeNFe = formToolkit.createSection(compositeImpressaoVendas, Section.TITLE_BAR);
		sctnImpressoDeNFe.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnImpressoDeNFe);
		sctnImpressoDeNFe.setText("DANFE");
		
		Composite impressaoNfe = formToolkit.createComposite(sctnImpressoDeNFe, SWT.NONE);
		formToolkit.paintBordersFor(impressaoNfe);
		sctnImpressoDeNFe.setClient(impressaoNfe);
		// Six columns: automatic checkbox spanning 2, count label and count spinner spanning 3
		// make 6; then label, text spanning 3 and two buttons make 6; the address-label checkbox
		// spans all 6.
		impressaoNfe.setLayout(new GridLayout(6, false));

		// Bound to imprimirAutomaticamenteNFe; disabled by the asking checkbox like the other four
		// automatic Vendas options.
		btnImpressaoAutomaticaNFe = new Button(impressaoNfe, SWT.CHECK);
		btnImpressaoAutomaticaNFe.setText("Impressão automática após a transmissão da NF-e");
		btnImpressaoAutomaticaNFe.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		btnImpressaoAutomaticaNFe.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Same coupling as NFC-e: both buttons and the count follow the checkbox, and
				// unchecking runs limparImpressoraDanfeNf to drop the DANFE group.
				btnSelecionarImpressoraDanfe.setEnabled(btnImpressaoAutomaticaNFe.getSelection());
				btnLimparImpressoraDanfe.setEnabled(btnImpressaoAutomaticaNFe.getSelection());
				spinnerQuantidadeGeradaDanfe.setEnabled(btnImpressaoAutomaticaNFe.getSelection());
				
				if(!btnImpressaoAutomaticaNFe.getSelection()) {
					limparImpressoraDanfeNf();
				}
				
			}
		});

		formToolkit.adapt(btnImpressaoAutomaticaNFe, true, true);

		// Disabled at build while asking before printing is stored.
		btnImpressaoAutomaticaNFe.setEnabled(!viewModel.getParametroImpressao().isPerguntarSeDesejaImprimir());
		
		Label lblQuantidadeGeradaDanfe = new Label(impressaoNfe, SWT.NONE);
		formToolkit.adapt(lblQuantidadeGeradaDanfe, true, true);
		lblQuantidadeGeradaDanfe.setText("Quantidade gerada");
		
		// Bound to printNumberDanfe; starts at 1 and is enabled at build only when automatic NF-e
		// printing is stored.
		spinnerQuantidadeGeradaDanfe = new Spinner(impressaoNfe, SWT.BORDER);
		spinnerQuantidadeGeradaDanfe.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		spinnerQuantidadeGeradaDanfe.setMinimum(1);
		spinnerQuantidadeGeradaDanfe.setSelection(1);
		spinnerQuantidadeGeradaDanfe.setEnabled(viewModel.getParametroImpressao().isImprimirAutomaticamenteNFe());
		formToolkit.adapt(spinnerQuantidadeGeradaDanfe);
		formToolkit.paintBordersFor(spinnerQuantidadeGeradaDanfe);

		Label lblImpressoraDanfe = new Label(impressaoNfe, SWT.NONE);
		lblImpressoraDanfe.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblImpressoraDanfe, true, true);
		lblImpressoraDanfe.setText(impressora);
		
		txtImpressoraDanfe = new Text(impressaoNfe, SWT.BORDER);
		txtImpressoraDanfe.setEnabled(false);
		txtImpressoraDanfe.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		formToolkit.adapt(txtImpressoraDanfe, true, true);
		
		btnSelecionarImpressoraDanfe = new Button(impressaoNfe, SWT.NONE);
		
		btnSelecionarImpressoraDanfe.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A null result from the dialog leaves the DANFE group and widgets as they were.
				GrupoImpressao grupoImpressao = DialogHelper.openGrupoImpressaoSelecionDialog();
				if(grupoImpressao == null) {
					return;
				}
				// Sets the DANFE group, re-enables the count from the checkbox, then rebinds so
				// the text shows the group.
				viewModel.getParametroImpressao().setGrupoImpressaoDanfe(grupoImpressao);
				spinnerQuantidadeGeradaDanfe.setEnabled(btnImpressaoAutomaticaNFe.getSelection());
				initDataBinding();
			}
		});
		btnSelecionarImpressoraDanfe.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		btnSelecionarImpressoraDanfe.setEnabled(viewModel.getParametroImpressao().isImprimirAutomaticamenteNFe());
		// The final start state comes from this call, using the helper's asking flag for the
		// logged company.
		btnSelecionarImpressoraDanfe.setEnabled(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada() != null && ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().isPerguntarSeDesejaImprimir());
		formToolkit.adapt(btnSelecionarImpressoraDanfe, true, true);
		
		btnLimparImpressoraDanfe = new Button(impressaoNfe, SWT.NONE);
		btnLimparImpressoraDanfe.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Any answer other than YES_ID keeps the current printer.
				if (MessageHelper.openQuestionYesNo(perguntaRemoverImpressora) != IDialogConstants.YES_ID) {
					return;
				}
				
				// Clears the DANFE group through the same method the checkbox uses when unchecked.
				limparImpressoraDanfeNf();
			}
		});
		btnLimparImpressoraDanfe.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		btnLimparImpressoraDanfe.setEnabled(viewModel.getParametroImpressao().isImprimirAutomaticamenteNFe());
		// Start state again taken from the helper's asking flag, replacing the call just above.
		btnLimparImpressoraDanfe.setEnabled(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada() != null &&  ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().isPerguntarSeDesejaImprimir());
		formToolkit.adapt(btnLimparImpressoraDanfe, true, true);

		// Bound to imprimirEtiquetaEnderecamento; no listener, so the label-size combo beside it
		// stays enabled whatever its value.
		btnImprimirEtiquetaEnderecamento = new Button(impressaoNfe, SWT.CHECK);
		btnImprimirEtiquetaEnderecamento.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 6, 1));
		btnImprimirEtiquetaEnderecamento.setText("Solicitar impressão de etiqueta de endereçamento ao salvar a NF-e");
		formToolkit.adapt(btnImprimirEtiquetaEnderecamento, true, true);

		Label lblTamanhoEtiquetaEnderecamento = new Label(impressaoNfe, SWT.NONE);
		lblTamanhoEtiquetaEnderecamento.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTamanhoEtiquetaEnderecamento, true, true);
		lblTamanhoEtiquetaEnderecamento.setText("Tamanho da etiqueta");

		// Label-size combo listing every ModeloEtiquetaEnderecamentoEnum value, bound to
		// tipoImpressaoEtiquetaEnderecamento. createTabItemPedidos later replaces its layout data
		// with a 5-column, 495-pixel one.
		cvTipoEtiquetaEnderecamento = new ComboViewer(impressaoNfe, SWT.READ_ONLY);
		Combo comboTipoEtiquetaEnderecamento = cvTipoEtiquetaEnderecamento.getCombo();
		comboTipoEtiquetaEnderecamento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.paintBordersFor(comboTipoEtiquetaEnderecamento);
		cvTipoEtiquetaEnderecamento.setContentProvider(ArrayContentProvider.getInstance());
		// values() returns the constants in declaration order, which is the order shown in the
		// combo.
		cvTipoEtiquetaEnderecamento.setInput(ModeloEtiquetaEnderecamentoEnum.values());
		cvTipoEtiquetaEnderecamento.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((ModeloEtiquetaEnderecamentoEnum) element).getDescricao();
			}
		});

		//EXTRATO CFE -------------------------------------------------------------------------------
		Section sctnImpressoExtratoCfe = formToolkit.createSection(compositeImpressaoVendas, Section.TITLE_BAR);
		sctnImpressoExtratoCfe.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnImpressoExtratoCfe);
		sctnImpressoExtratoCfe.setText("Extrato CF-e SAT");
		
		Composite impressaoExtratoCfe = formToolkit.createComposite(sctnImpressoExtratoCfe, SWT.NONE);
		formToolkit.paintBordersFor(impressaoExtratoCfe);
		sctnImpressoExtratoCfe.setClient(impressaoExtratoCfe);
		// Same eight-column layout as the NFC-e section: model row, two full-width rows for the
		// checkbox, then the printer row.
		impressaoExtratoCfe.setLayout(new GridLayout(8, false));
		
		Label lblModeloImpressoraCfe = new Label(impressaoExtratoCfe, SWT.NONE);
		lblModeloImpressoraCfe.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblModeloImpressoraCfe, true, true);
		lblModeloImpressoraCfe.setText(modelo);
		
		cvImpressoraExtratoCfe = new ComboViewer(impressaoExtratoCfe, SWT.READ_ONLY);
		// Same margin rule written with the test the other way round: A4 disables the margin
		// spinner, any other type enables it.
		cvImpressoraExtratoCfe.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				TipoImpressoraEnum impressoraSelecionada = (TipoImpressoraEnum) SelectionHelper.getObject(cvImpressoraExtratoCfe.getSelection());
				if(impressoraSelecionada.equals(TipoImpressoraEnum.IMPRESSAO_A4)){
					spnrMargemExtratoCfe.setEnabled(false);
				} else {
					spnrMargemExtratoCfe.setEnabled(true);
				}
			}
		});
		Combo comboImpressoraExtratoCfe = cvImpressoraExtratoCfe.getCombo();
		cvImpressoraExtratoCfe.setContentProvider(ArrayContentProvider.getInstance());
		// Input set before the label provider here; both must be in place before the binding
		// selects an element, which they are since binding runs after the build.
		cvImpressoraExtratoCfe.setInput(TipoImpressoraEnum.getTipoImpressao58mm());
		cvImpressoraExtratoCfe.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((TipoImpressoraEnum) element).getImpressora();
			}
		});
		GridData gdComboImpressoraCfe = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdComboImpressoraCfe.widthHint = 100;
		comboImpressoraExtratoCfe.setLayoutData(gdComboImpressoraCfe);
		formToolkit.paintBordersFor(comboImpressoraExtratoCfe);
		
		Label lblMargemEsquerdaExtratoCfe = new Label(impressaoExtratoCfe, SWT.NONE);
		lblMargemEsquerdaExtratoCfe.setText(margemEsquerda);
		formToolkit.adapt(lblMargemEsquerdaExtratoCfe, true, true);
		
		// Field name with the spnr prefix used as it stands; bound to margemLeftExtratoCfe and
		// limited to 0..20.
		spnrMargemExtratoCfe = new Spinner(impressaoExtratoCfe, SWT.BORDER);
		formToolkit.adapt(spnrMargemExtratoCfe);
		formToolkit.paintBordersFor(spnrMargemExtratoCfe);
		spnrMargemExtratoCfe.setToolTipText(mensagemMargemEsquerda);
		spnrMargemExtratoCfe.setMaximum(20);
		spnrMargemExtratoCfe.setMinimum(0);
		
		Label lblQuantidadeGeradaCfe = new Label(impressaoExtratoCfe, SWT.NONE);
		lblQuantidadeGeradaCfe.setText("Quantidade gerada");
		formToolkit.adapt(lblQuantidadeGeradaCfe, true, true);
		
		// Copy count bound to printNumberExtratoCfe, starting at 1 and enabled at build only when
		// automatic CF-e printing is stored.
		spinnerQuantidadeGeradaCfe = new Spinner(impressaoExtratoCfe, SWT.BORDER);
		spinnerQuantidadeGeradaCfe.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		spinnerQuantidadeGeradaCfe.setMinimum(1);
		spinnerQuantidadeGeradaCfe.setSelection(1);
		spinnerQuantidadeGeradaCfe.setEnabled(viewModel.getParametroImpressao().isImprimirAutomaticamenteExtratoCfe());
		formToolkit.adapt(spinnerQuantidadeGeradaCfe);
		formToolkit.paintBordersFor(spinnerQuantidadeGeradaCfe);
		
		// Bound to imprimirAutomaticamenteExtratoCfe; one of the five checkboxes the asking
		// listener disables.
		btnImpressoAutomaticaExtratoCfe = new Button(impressaoExtratoCfe, SWT.CHECK);
		btnImpressoAutomaticaExtratoCfe.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 8, 1));
		btnImpressoAutomaticaExtratoCfe.setText("Impressão automática após transmissão do CF-e SAT");
		btnImpressoAutomaticaExtratoCfe.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Both buttons and the count follow the checkbox; unchecking runs
				// limparImpressoraExtratoCfe.
				btnSelecionarImpressoraExtratoCfe.setEnabled(btnImpressoAutomaticaExtratoCfe.getSelection());
				btnLimparImpressoraExtratoCfe.setEnabled(btnImpressoAutomaticaExtratoCfe.getSelection());
				spinnerQuantidadeGeradaCfe.setEnabled(btnImpressoAutomaticaExtratoCfe.getSelection());
				
				if(!btnImpressoAutomaticaExtratoCfe.getSelection()) {
					limparImpressoraExtratoCfe();
				}
				
			}
		});
		formToolkit.adapt(btnImpressoAutomaticaExtratoCfe, true, true);

		// Disabled at build while asking before printing is stored.
		btnImpressoAutomaticaExtratoCfe.setEnabled(!viewModel.getParametroImpressao().isPerguntarSeDesejaImprimir());

		Label lblImpressoraExtratoCfe = new Label(impressaoExtratoCfe, SWT.NONE);
		lblImpressoraExtratoCfe.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblImpressoraExtratoCfe, true, true);
		lblImpressoraExtratoCfe.setText(impressora);
		
		// Read-only display of grupoImpressaoExtratoCfe.codigoNomeImpressora.
		txtImpressoraExtratoCfe = new Text(impressaoExtratoCfe, SWT.BORDER);
		txtImpressoraExtratoCfe.setEnabled(false);
		txtImpressoraExtratoCfe.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 1));
		formToolkit.adapt(txtImpressoraExtratoCfe, true, true);
		
		btnSelecionarImpressoraExtratoCfe = new Button(impressaoExtratoCfe, SWT.NONE);
		btnSelecionarImpressoraExtratoCfe.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A null result from the dialog returns without changes.
				GrupoImpressao grupoImpressao = DialogHelper.openGrupoImpressaoSelecionDialog();
				if(grupoImpressao == null) {
					return;
				}
				// Stores the CF-e group, re-enables the count from the checkbox and rebinds so the
				// text shows the new group.
				viewModel.getParametroImpressao().setGrupoImpressaoExtratoCfe(grupoImpressao);
				spinnerQuantidadeGeradaCfe.setEnabled(btnImpressoAutomaticaExtratoCfe.getSelection());
				initDataBinding();
			}
		});
		btnSelecionarImpressoraExtratoCfe.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		btnSelecionarImpressoraExtratoCfe.setEnabled(viewModel.getParametroImpressao().isImprimirAutomaticamenteExtratoCfe());
		// Final start state from the helper's asking flag for the logged company.
		btnSelecionarImpressoraExtratoCfe.setEnabled(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada() != null && ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().isPerguntarSeDesejaImprimir());
		formToolkit.adapt(btnSelecionarImpressoraExtratoCfe, true, true);
		
		btnLimparImpressoraExtratoCfe = new Button(impressaoExtratoCfe, SWT.NONE);
		btnLimparImpressoraExtratoCfe.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Any answer other than YES_ID keeps the current printer.
				if (MessageHelper.openQuestionYesNo(perguntaRemoverImpressora) != IDialogConstants.YES_ID) {
					return;
				}

				// Clears the CF-e group, its text and its count.
				limparImpressoraExtratoCfe();
			}
		});
		btnLimparImpressoraExtratoCfe.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		btnLimparImpressoraExtratoCfe.setEnabled(viewModel.getParametroImpressao().isImprimirAutomaticamenteExtratoCfe());
		// Start state taken from the helper's asking flag, replacing the call above.
		btnLimparImpressoraExtratoCfe.setEnabled(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada() != null &&  ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().isPerguntarSeDesejaImprimir());
		formToolkit.adapt(btnLimparImpressoraExtratoCfe, true, true);

		//IMPRESSO DE AUXILIAR VENDA--------------------------------------------------------------
		Section sctnImpressoDeAuxVenda = formToolkit.createSection(compositeImpressaoVendas, Section.TITLE_BAR);
		sctnImpressoDeAuxVenda.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnImpressoDeAuxVenda);
		sctnImpressoDeAuxVenda.setText("Comprovante auxiliar venda");
		
		Composite impressaoAuxVenda = formToolkit.createComposite(sctnImpressoDeAuxVenda, SWT.NONE);
		formToolkit.paintBordersFor(impressaoAuxVenda);
		sctnImpressoDeAuxVenda.setClient(impressaoAuxVenda);
		// Eight columns, laid out like the NFC-e section, with three full-width checkboxes before
		// the printer row.
		impressaoAuxVenda.setLayout(new GridLayout(8, false));
		
		Label lblModeloImpressoraAuxVenda = new Label(impressaoAuxVenda, SWT.NONE);
		lblModeloImpressoraAuxVenda.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblModeloImpressoraAuxVenda, true, true);
		lblModeloImpressoraAuxVenda.setText(modelo);
		
		cvImpressoraAuxVenda = new ComboViewer(impressaoAuxVenda, SWT.READ_ONLY);
		// Margin rule: any type other than A4 enables spnMargemAux, A4 disables it.
		cvImpressoraAuxVenda.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				TipoImpressoraEnum impressoraSelecionada = (TipoImpressoraEnum) SelectionHelper.getObject(cvImpressoraAuxVenda.getSelection());
				if(!impressoraSelecionada.equals(TipoImpressoraEnum.IMPRESSAO_A4)){
					spnMargemAux.setEnabled(true);
				} else {
					spnMargemAux.setEnabled(false);
				}
			}
		});
		Combo comboImpressoraAuxVenda = cvImpressoraAuxVenda.getCombo();
		cvImpressoraAuxVenda.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((TipoImpressoraEnum) element).getImpressora();
			}
		});
		GridData gdComboImpressoraAuxVenda = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdComboImpressoraAuxVenda.widthHint = 100;
		comboImpressoraAuxVenda.setLayoutData(gdComboImpressoraAuxVenda);
		formToolkit.paintBordersFor(comboImpressoraAuxVenda);
		cvImpressoraAuxVenda.setContentProvider(ArrayContentProvider.getInstance());
		// Input from getTipoImpressao58mm, the same list most roll-printer sections use.
		cvImpressoraAuxVenda.setInput(TipoImpressoraEnum.getTipoImpressao58mm());
		
		Label lblMargemEsquerdaAux = new Label(impressaoAuxVenda, SWT.NONE);
		lblMargemEsquerdaAux.setText(margemEsquerda);
		formToolkit.adapt(lblMargemEsquerdaAux, true, true);
		
		// Bound to margemLeftAuxiliarVenda, limited to 0..20.
		spnMargemAux = new Spinner(impressaoAuxVenda, SWT.BORDER);
		formToolkit.adapt(spnMargemAux);
		formToolkit.paintBordersFor(spnMargemAux);
		spnMargemAux.setToolTipText(mensagemMargemEsquerda);
		spnMargemAux.setMaximum(20);
		spnMargemAux.setMinimum(0);
		
		Label lblQuantidadeGeradaComprovanteAuxiliarVenda = new Label(impressaoAuxVenda, SWT.NONE);
		formToolkit.adapt(lblQuantidadeGeradaComprovanteAuxiliarVenda, true, true);
		lblQuantidadeGeradaComprovanteAuxiliarVenda.setText("Quantidade gerada");
		
		spinnerQuantidadeGeradaComprovanteAuxiliarVenda = new Spinner(impressaoAuxVenda, SWT.BORDER);
		spinnerQuantidadeGeradaComprovanteAuxiliarVenda.setMinimum(1);
		spinnerQuantidadeGeradaComprovanteAuxiliarVenda.setSelection(1);
		// Enabled at build only when automatic printing of the auxiliary receipt is stored; bound
		// to printNumberComprovanteAuxiliar.
		spinnerQuantidadeGeradaComprovanteAuxiliarVenda.setEnabled(viewModel.getParametroImpressao().isImprimirAutomaticamenteAuxiliarVenda());
		// Count spinner spans 3 so the first row totals 1+1+1+1+1+3 = 8.
		spinnerQuantidadeGeradaComprovanteAuxiliarVenda.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		formToolkit.adapt(spinnerQuantidadeGeradaComprovanteAuxiliarVenda);
		formToolkit.paintBordersFor(spinnerQuantidadeGeradaComprovanteAuxiliarVenda);
		
		// Bound to imprimirAutomaticamenteAuxiliarVenda; one of the five checkboxes the asking
		// listener disables.
		btnImpressoAutomaticaAuxiliarVenda = new Button(impressaoAuxVenda, SWT.CHECK);
		btnImpressoAutomaticaAuxiliarVenda.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 8, 1));
		btnImpressoAutomaticaAuxiliarVenda.setText("Impressão automática após finalizada a venda");
		btnImpressoAutomaticaAuxiliarVenda.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Buttons and count follow the checkbox; unchecking runs
				// limparImpressoraAuxiliarVendas.
				btnSelecionarImpressoraAuxVenda.setEnabled(btnImpressoAutomaticaAuxiliarVenda.getSelection());
				btnLimparImpressoraAuxVenda.setEnabled(btnImpressoAutomaticaAuxiliarVenda.getSelection());
				spinnerQuantidadeGeradaComprovanteAuxiliarVenda.setEnabled(btnImpressoAutomaticaAuxiliarVenda.getSelection());
				
				if(!btnImpressoAutomaticaAuxiliarVenda.getSelection()) {
					limparImpressoraAuxiliarVendas();
				}
			}
		});
		formToolkit.adapt(btnImpressoAutomaticaAuxiliarVenda, true, true);
		// Disabled at build while asking before printing is stored.
		btnImpressoAutomaticaAuxiliarVenda.setEnabled(!viewModel.getParametroImpressao().isPerguntarSeDesejaImprimir());

		// Bound to mostrarValoresPagarAuxiliarVenda; independent of the automatic flag.
		btnImprimirSaldoCliente = new Button(impressaoAuxVenda, SWT.CHECK);
		btnImprimirSaldoCliente.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 8, 1));
		formToolkit.adapt(btnImprimirSaldoCliente, true, true);
		btnImprimirSaldoCliente.setText("Imprimir saldo de contas do cliente no comprovante");

		// Bound to agruparComprovante; independent of the printer widgets.
		btnAgruparComprovanteAuxiliar = new Button(impressaoAuxVenda, SWT.CHECK);
		btnAgruparComprovanteAuxiliar.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 8, 1));
		formToolkit.adapt(btnAgruparComprovanteAuxiliar, true, true);
		btnAgruparComprovanteAuxiliar.setText("Agrupar produtos");
		
		Label lblImpressoraAuxiliarVenda = new Label(impressaoAuxVenda, SWT.NONE);
		lblImpressoraAuxiliarVenda.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblImpressoraAuxiliarVenda, true, true);
		lblImpressoraAuxiliarVenda.setText(impressora);
		
		txtImpressoraAuxVenda = new Text(impressaoAuxVenda, SWT.BORDER);
		txtImpressoraAuxVenda.setEnabled(false);
		txtImpressoraAuxVenda.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 1));
		formToolkit.adapt(txtImpressoraAuxVenda, true, true);
		
		btnSelecionarImpressoraAuxVenda = new Button(impressaoAuxVenda, SWT.NONE);
		btnSelecionarImpressoraAuxVenda.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A null result leaves the auxiliary-receipt group unchanged.
				GrupoImpressao grupoImpressao = DialogHelper.openGrupoImpressaoSelecionDialog();
				if(grupoImpressao == null) {
					return;
				}
				// Stores the group, re-enables the count from the checkbox and rebinds so the text
				// shows it.
				viewModel.getParametroImpressao().setGrupoImpressaoAuxiliarVenda(grupoImpressao);
				spinnerQuantidadeGeradaComprovanteAuxiliarVenda.setEnabled(btnImpressoAutomaticaAuxiliarVenda.getSelection());
				initDataBinding();
			}
		});
		btnSelecionarImpressoraAuxVenda.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		btnSelecionarImpressoraAuxVenda.setEnabled(viewModel.getParametroImpressao().isImprimirAutomaticamenteAuxiliarVenda());
		// Final start state from the helper's asking flag.
		btnSelecionarImpressoraAuxVenda.setEnabled(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada() != null && ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().isPerguntarSeDesejaImprimir());
		formToolkit.adapt(btnSelecionarImpressoraAuxVenda, true, true);
		
		btnLimparImpressoraAuxVenda = new Button(impressaoAuxVenda, SWT.NONE);
		btnLimparImpressoraAuxVenda.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Any answer other than YES_ID keeps the current printer.
				if (MessageHelper.openQuestionYesNo(perguntaRemoverImpressora) != IDialogConstants.YES_ID) {
					return;
				}
				
				// Clears the auxiliary-receipt group, its text and its count.
				limparImpressoraAuxiliarVendas();
			}
		});
		btnLimparImpressoraAuxVenda.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		btnLimparImpressoraAuxVenda.setEnabled(viewModel.getParametroImpressao().isImprimirAutomaticamenteAuxiliarVenda());
		// Start state from the helper's asking flag, replacing the call above.
		btnLimparImpressoraAuxVenda.setEnabled(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada() != null &&  ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().isPerguntarSeDesejaImprimir());
		formToolkit.adapt(btnLimparImpressoraAuxVenda, true, true);
		formToolkit.adapt(lblImpressoraAuxiliarVenda, true, true);
		
		//IMPRESSO DE DEVOLUCAO/TROCA DE PRODUTO-------------------------------------------------
		Section sctnDevolucaoTroca = formToolkit.createSection(compositeImpressaoVendas, Section.TITLE_BAR);
		// Unlike its neighbours this section is centered vertically and does not grab horizontal
		// space.
		sctnDevolucaoTroca.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnDevolucaoTroca);
		sctnDevolucaoTroca.setText("Devolução/Troca de produto");
		
		Composite compositeDevolucaoTroca = formToolkit.createComposite(sctnDevolucaoTroca, SWT.NONE);
		formToolkit.paintBordersFor(compositeDevolucaoTroca);
		sctnDevolucaoTroca.setClient(compositeDevolucaoTroca);
		compositeDevolucaoTroca.setLayout(new GridLayout(8, false));
		
		Label lblModeloImpressoraDevolucaoTroca = new Label(compositeDevolucaoTroca, SWT.NONE);
		lblModeloImpressoraDevolucaoTroca.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblModeloImpressoraDevolucaoTroca, true, true);
		lblModeloImpressoraDevolucaoTroca.setText(modelo);
		
		cvImpressoraDevolucaoTroca = new ComboViewer(compositeDevolucaoTroca, SWT.READ_ONLY);
		// A4 disables spnMargemDevolucaoTroca; any other type enables it.
		cvImpressoraDevolucaoTroca.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				TipoImpressoraEnum impressoraSelecionada = (TipoImpressoraEnum) SelectionHelper.getObject(cvImpressoraDevolucaoTroca.getSelection());
				if(impressoraSelecionada.equals(TipoImpressoraEnum.IMPRESSAO_A4)){
					spnMargemDevolucaoTroca.setEnabled(false);
				} else {
					spnMargemDevolucaoTroca.setEnabled(true);
				}
			}
		});
		Combo comboImpressoraDevolucaoTroca = cvImpressoraDevolucaoTroca.getCombo();
		cvImpressoraDevolucaoTroca.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((TipoImpressoraEnum) element).getImpressora();
			}
		});
		GridData gdComboImpressoraDevolucaoTroca = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdComboImpressoraDevolucaoTroca.widthHint = 100;
		comboImpressoraDevolucaoTroca.setLayoutData(gdComboImpressoraDevolucaoTroca);
		formToolkit.paintBordersFor(comboImpressoraDevolucaoTroca);
		cvImpressoraDevolucaoTroca.setContentProvider(ArrayContentProvider.getInstance());
		cvImpressoraDevolucaoTroca.setInput(TipoImpressoraEnum.getTipoImpressao58mm());
		
		
		Label lblMargemEsquerdaDevolucaoTroca = new Label(compositeDevolucaoTroca, SWT.NONE);
		lblMargemEsquerdaDevolucaoTroca.setText(margemEsquerda);
		formToolkit.adapt(lblMargemEsquerdaDevolucaoTroca, true, true);
		
		// Bound to margemLeftDevolucaoTroca, limited to 0..20.
		spnMargemDevolucaoTroca = new Spinner(compositeDevolucaoTroca, SWT.BORDER);
		formToolkit.adapt(spnMargemDevolucaoTroca);
		formToolkit.paintBordersFor(spnMargemDevolucaoTroca);
		spnMargemDevolucaoTroca.setToolTipText(mensagemMargemEsquerda);
		spnMargemDevolucaoTroca.setMaximum(20);
		spnMargemDevolucaoTroca.setMinimum(0);
		
		Label lblQuantidadeGeradaDevolucao = new Label(compositeDevolucaoTroca, SWT.NONE);
		formToolkit.adapt(lblQuantidadeGeradaDevolucao, true, true);
		lblQuantidadeGeradaDevolucao.setText("Quantidade gerada");
		
		// Bound to printNumberDevolucaoTroca; enabled at build only when automatic printing of the
		// return receipt is stored.
		spinnerQuantidadeGeradaDevolucao = new Spinner(compositeDevolucaoTroca, SWT.BORDER);
		spinnerQuantidadeGeradaDevolucao.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		spinnerQuantidadeGeradaDevolucao.setMinimum(1);
		spinnerQuantidadeGeradaDevolucao.setSelection(1);
		spinnerQuantidadeGeradaDevolucao.setEnabled(viewModel.getParametroImpressao().isImprimirAutomaticamenteDevolucaoTroca());
		formToolkit.adapt(spinnerQuantidadeGeradaDevolucao);
		formToolkit.paintBordersFor(spinnerQuantidadeGeradaDevolucao);
		
		btnImpressoAutomaticaDevolucaoTroca = new Button(compositeDevolucaoTroca, SWT.CHECK);
		// Spans all 8 columns and grabs horizontal space.
		btnImpressoAutomaticaDevolucaoTroca.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 8, 1));
		btnImpressoAutomaticaDevolucaoTroca.setText("Impressão automática do comprovante de devolução/troca");
		btnImpressoAutomaticaDevolucaoTroca.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Buttons and count follow the checkbox; unchecking runs
				// limparImpressoraDevolucao.
				btnSelecionarImpressoraDevolucaoTroca.setEnabled(btnImpressoAutomaticaDevolucaoTroca.getSelection());
				btnLimparImpressoraDevolucaoTroca.setEnabled(btnImpressoAutomaticaDevolucaoTroca.getSelection());
				spinnerQuantidadeGeradaDevolucao.setEnabled(btnImpressoAutomaticaDevolucaoTroca.getSelection());
				
				if(!btnImpressoAutomaticaDevolucaoTroca.getSelection()) {
					limparImpressoraDevolucao();
				}
				
			}
		});
		formToolkit.adapt(btnImpressoAutomaticaDevolucaoTroca, true, true);

		// Disabled at build while asking before printing is stored.
		btnImpressoAutomaticaDevolucaoTroca.setEnabled(!viewModel.getParametroImpressao().isPerguntarSeDesejaImprimir());
		
		// Bound to imprimirValeGeradoDevolucao; no listener, so it does not affect the printer
		// buttons.
		btnValeDevolucao = new Button(compositeDevolucaoTroca, SWT.CHECK);
		btnValeDevolucao.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		formToolkit.adapt(btnValeDevolucao, true, true);
		btnValeDevolucao.setText("Impressão automática do vale");
		// The vale checkbox spans 3 and these five empty labels fill the other 5 columns, 3+5 = 8,
		// so the printer label starts a new row.
		new Label(compositeDevolucaoTroca, SWT.NONE);
		new Label(compositeDevolucaoTroca, SWT.NONE);
		new Label(compositeDevolucaoTroca, SWT.NONE);
		new Label(compositeDevolucaoTroca, SWT.NONE);
		new Label(compositeDevolucaoTroca, SWT.NONE);

		Label lblImpressoraDevolucaoTroca = new Label(compositeDevolucaoTroca, SWT.NONE);
		lblImpressoraDevolucaoTroca.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblImpressoraDevolucaoTroca, true, true);
		lblImpressoraDevolucaoTroca.setText(impressora);
		
		// Read-only display of grupoImpressaoDevolucaoTroca.codigoNomeImpressora.
		txtImpressoraDevolucaoTroca = new Text(compositeDevolucaoTroca, SWT.BORDER);
		txtImpressoraDevolucaoTroca.setEnabled(false);
		txtImpressoraDevolucaoTroca.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 1));
		formToolkit.adapt(txtImpressoraDevolucaoTroca, true, true);
		
		btnSelecionarImpressoraDevolucaoTroca = new Button(compositeDevolucaoTroca, SWT.NONE);
		btnSelecionarImpressoraDevolucaoTroca.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				GrupoImpressao grupoImpressao = DialogHelper.openGrupoImpressaoSelecionDialog();
				if(grupoImpressao == null) {
					return;
				}
				// Stores the return-receipt group, re-enables the count and rebinds so the text
				// shows it.
				viewModel.getParametroImpressao().setGrupoImpressaoDevolucaoTroca(grupoImpressao);
				spinnerQuantidadeGeradaDevolucao.setEnabled(btnImpressoAutomaticaDevolucaoTroca.getSelection());
				initDataBinding();
			}
		});
		btnSelecionarImpressoraDevolucaoTroca.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		btnSelecionarImpressoraDevolucaoTroca.setEnabled(viewModel.getParametroImpressao().isImprimirAutomaticamenteDevolucaoTroca());
		// Final start state from the helper's asking flag.
		btnSelecionarImpressoraDevolucaoTroca.setEnabled(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada() != null && ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().isPerguntarSeDesejaImprimir());
		formToolkit.adapt(btnSelecionarImpressoraDevolucaoTroca, true, true);
		
		btnLimparImpressoraDevolucaoTroca = new Button(compositeDevolucaoTroca, SWT.NONE);
		btnLimparImpressoraDevolucaoTroca.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Any answer other than YES_ID keeps the current printer.
				if (MessageHelper.openQuestionYesNo(perguntaRemoverImpressora) != IDialogConstants.YES_ID) {
					return;
				}
				
				// Clears the return-receipt group, its text and its count.
				limparImpressoraDevolucao();
			}
		});
		btnLimparImpressoraDevolucaoTroca.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		btnLimparImpressoraDevolucaoTroca.setEnabled(viewModel.getParametroImpressao().isImprimirAutomaticamenteDevolucaoTroca());
		// Start state from the helper's asking flag, replacing the call above.
		btnLimparImpressoraDevolucaoTroca.setEnabled(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada() != null &&  ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().isPerguntarSeDesejaImprimir());
		formToolkit.adapt(btnLimparImpressoraDevolucaoTroca, true, true);
		
		//IMPRESSO DE TERMO DE CONDICIONAL -------------------------------------------------------
		
		Section sctnImpressoTermoCondicional = formToolkit.createSection(compositeImpressaoVendas, Section.TITLE_BAR);
		sctnImpressoTermoCondicional.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnImpressoTermoCondicional);
		sctnImpressoTermoCondicional.setText("Termo de condicional");
		
		Composite compositeImpressaoTermoCondicional = formToolkit.createComposite(sctnImpressoTermoCondicional, SWT.NONE);
		formToolkit.paintBordersFor(compositeImpressaoTermoCondicional);
		sctnImpressoTermoCondicional.setClient(compositeImpressaoTermoCondicional);
		// Eight columns with the usual model row, one full-width checkbox and the printer row.
		compositeImpressaoTermoCondicional.setLayout(new GridLayout(8, false));
		
		Label lblImpressoraCondicional = new Label(compositeImpressaoTermoCondicional, SWT.NONE);
		lblImpressoraCondicional.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblImpressoraCondicional, true, true);
		lblImpressoraCondicional.setText(modelo);
		
		cvImpressoraCondicional = new ComboViewer(compositeImpressaoTermoCondicional, SWT.READ_ONLY);
		// A4 disables spnMargemCondicional; any other type enables it.
		cvImpressoraCondicional.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				TipoImpressoraEnum impressoraSelecionada = (TipoImpressoraEnum) SelectionHelper.getObject(cvImpressoraCondicional.getSelection());
				if(impressoraSelecionada.equals(TipoImpressoraEnum.IMPRESSAO_A4)){
					spnMargemCondicional.setEnabled(false);
				} else {
					spnMargemCondicional.setEnabled(true);
				}
			}
		});
		Combo comboImpressoraCondicional = cvImpressoraCondicional.getCombo();
		cvImpressoraCondicional.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((TipoImpressoraEnum) element).getImpressora();
			}
		});
		GridData gdComboImpressoraCondicional = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdComboImpressoraCondicional.widthHint = 100;
		comboImpressoraCondicional.setLayoutData(gdComboImpressoraCondicional);
		formToolkit.paintBordersFor(comboImpressoraCondicional);
		cvImpressoraCondicional.setContentProvider(ArrayContentProvider.getInstance());
		// The model list is built here from three explicit values in the order 80MM, 58MM, A4,
		// which is the order shown in the combo.
		cvImpressoraCondicional.setInput(Lists.newArrayList(TipoImpressoraEnum.IMPRESSAO_80MM, TipoImpressoraEnum.IMPRESSAO_58MM, TipoImpressoraEnum.IMPRESSAO_A4));
		
		Label lblMargemEsquerdaCondicional = new Label(compositeImpressaoTermoCondicional, SWT.NONE);
		lblMargemEsquerdaCondicional.setText(margemEsquerda);
		formToolkit.adapt(lblMargemEsquerdaCondicional, true, true);
		
		// Bound to margemLeftTermoCondicional, limited to 0..20.
		spnMargemCondicional = new Spinner(compositeImpressaoTermoCondicional, SWT.BORDER);
		formToolkit.adapt(spnMargemCondicional);
		formToolkit.paintBordersFor(spnMargemCondicional);
		spnMargemCondicional.setToolTipText(mensagemMargemEsquerda);
		spnMargemCondicional.setMaximum(20);
		spnMargemCondicional.setMinimum(0);
		
		Label lblQuantidadeGeradaTermoCondicional = new Label(compositeImpressaoTermoCondicional, SWT.NONE);
		formToolkit.adapt(lblQuantidadeGeradaTermoCondicional, true, true);
		lblQuantidadeGeradaTermoCondicional.setText("Quantidade gerada");
		
		// Bound to printNumberTermoCondicional; enabled at build only when automatic printing of
		// the term is stored.
		spinnerQuantidadeGeradaCondicional = new Spinner(compositeImpressaoTermoCondicional, SWT.BORDER);
		spinnerQuantidadeGeradaCondicional.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		spinnerQuantidadeGeradaCondicional.setMinimum(1);
		spinnerQuantidadeGeradaCondicional.setSelection(1);
		spinnerQuantidadeGeradaCondicional.setEnabled(viewModel.getParametroImpressao().isImprimirAutomaticamenteTermoCondicional());
		formToolkit.adapt(spinnerQuantidadeGeradaCondicional);
		formToolkit.paintBordersFor(spinnerQuantidadeGeradaCondicional);
		
		// Bound to imprimirAutomaticamenteTermoCondicional. It is not among the checkboxes the
		// asking listener disables, and no start enable call ties it to asking.
		btnImpressoAutomaticaCondicional = new Button(compositeImpressaoTermoCondicional, SWT.CHECK);
		btnImpressoAutomaticaCondicional.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 8, 1));
		btnImpressoAutomaticaCondicional.setText("Impressão automática após salvo o condicional");
		btnImpressoAutomaticaCondicional.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Buttons and count follow the checkbox; unchecking runs
				// limparImpressoraGeradaCondicional.
				btnSelecionarImpressoraTermoCondicional.setEnabled(btnImpressoAutomaticaCondicional.getSelection());
				btnLimparImpressoraTermoCondicional.setEnabled(btnImpressoAutomaticaCondicional.getSelection());
				spinnerQuantidadeGeradaCondicional.setEnabled(btnImpressoAutomaticaCondicional.getSelection());
				
				if(!btnImpressoAutomaticaCondicional.getSelection()) {
					limparImpressoraGeradaCondicional();
				}
				
			}
		});
		formToolkit.adapt(btnImpressoAutomaticaCondicional, true, true);
		
		Label lblImpressoraTermoCondicional = new Label(compositeImpressaoTermoCondicional, SWT.NONE);
		lblImpressoraTermoCondicional.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblImpressoraTermoCondicional, true, true);
		lblImpressoraTermoCondicional.setText(impressora);
		
		// Read-only display of grupoImpressaoTermoCondicional.codigoNomeImpressora.
		txtImpressoraTermoCondicional = new Text(compositeImpressaoTermoCondicional, SWT.BORDER);
		txtImpressoraTermoCondicional.setEnabled(false);
		txtImpressoraTermoCondicional.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 1));
		formToolkit.adapt(txtImpressoraTermoCondicional, true, true);
		
		btnSelecionarImpressoraTermoCondicional = new Button(compositeImpressaoTermoCondicional, SWT.NONE);
		btnSelecionarImpressoraTermoCondicional.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				GrupoImpressao grupoImpressao = DialogHelper.openGrupoImpressaoSelecionDialog();
				if(grupoImpressao == null) {
					return;
				}
				// Stores the term group, re-enables the count and rebinds so the text shows it.
				viewModel.getParametroImpressao().setGrupoImpressaoTermoCondicional(grupoImpressao);
				spinnerQuantidadeGeradaCondicional.setEnabled(btnImpressoAutomaticaCondicional.getSelection());
				initDataBinding();
			}
		});
		btnSelecionarImpressoraTermoCondicional.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		// Start state comes only from the stored automatic flag; this section has no second call
		// tied to asking.
		btnSelecionarImpressoraTermoCondicional.setEnabled(viewModel.getParametroImpressao().isImprimirAutomaticamenteTermoCondicional());
		formToolkit.adapt(btnSelecionarImpressoraTermoCondicional, true, true);
		
		btnLimparImpressoraTermoCondicional = new Button(compositeImpressaoTermoCondicional, SWT.NONE);
		btnLimparImpressoraTermoCondicional.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Any answer other than YES_ID keeps the current printer.
				if (MessageHelper.openQuestionYesNo(perguntaRemoverImpressora) != IDialogConstants.YES_ID) {
					return;
				}
				
				// Clears the term group, its text and its count.
				limparImpressoraGeradaCondicional();
			}
		});
		btnLimparImpressoraTermoCondicional.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		// Start state only from the stored automatic flag.
		btnLimparImpressoraTermoCondicional.setEnabled(viewModel.getParametroImpressao().isImprimirAutomaticamenteTermoCondicional());
		formToolkit.adapt(btnLimparImpressoraTermoCondicional, true, true);
		
		//IMPRESSAO DE VALE-COMPRA ------------------------------------------------------------------------------------
		
		Section sectionValeCompra = formToolkit.createSection(compositeImpressaoVendas, Section.TITLE_BAR);
		sectionValeCompra.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		formToolkit.paintBordersFor(sectionValeCompra);
		sectionValeCompra.setText("Vale-compra");
		
		Composite compositeValeCompras = formToolkit.createComposite(sectionValeCompra, SWT.NONE);
		formToolkit.paintBordersFor(compositeValeCompras);
		sectionValeCompra.setClient(compositeValeCompras);
		// Eight columns, same arrangement as the sections above.
		compositeValeCompras.setLayout(new GridLayout(8, false));
		
		Label lblModeloImpressoraValeCompras = new Label(compositeValeCompras, SWT.NONE);
		lblModeloImpressoraValeCompras.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblModeloImpressoraValeCompras, true, true);
		lblModeloImpressoraValeCompras.setText(modelo);
		
		cvImpressoraValeCompra = new ComboViewer(compositeValeCompras, SWT.READ_ONLY);
		// A4 disables spnMargemVale; any other type enables it.
		cvImpressoraValeCompra.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				TipoImpressoraEnum impressoraSelecionada = (TipoImpressoraEnum) SelectionHelper.getObject(cvImpressoraValeCompra.getSelection());
				if(impressoraSelecionada.equals(TipoImpressoraEnum.IMPRESSAO_A4)){
					spnMargemVale.setEnabled(false);
				} else {
					spnMargemVale.setEnabled(true);
				}
			}
		});
		Combo comboValeCompra = cvImpressoraValeCompra.getCombo();
		cvImpressoraValeCompra.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((TipoImpressoraEnum) element).getImpressora();
			}
		});
		GridData gdComboValeCompra = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdComboValeCompra.widthHint = 100;
		comboValeCompra.setLayoutData(gdComboValeCompra);
		formToolkit.paintBordersFor(comboValeCompra);
		cvImpressoraValeCompra.setContentProvider(ArrayContentProvider.getInstance());
		// Input from getTipoImpressao58mm; the binding selects the stored tipoImpressoraValeCompra
		// from it.
		cvImpressoraValeCompra.setInput(TipoImpressoraEnum.getTipoImpressao58mm());
		
		Label lblMargemEsquerda = new Label(compositeValeCompras, SWT.NONE);
		formToolkit.adapt(lblMargemEsquerda, true, true);
		lblMargemEsquerda.setText(margemEsquerda);
		
		// Bound to margemLeftValeCompra, limited to 0..20.
		spnMargemVale = new Spinner(compositeValeCompras, SWT.BORDER);
		spnMargemVale.setToolTipText(mensagemMargemEsquerda);
		spnMargemVale.setMaximum(20);
		spnMargemVale.setMinimum(0);
		formToolkit.adapt(spnMargemVale);
		formToolkit.paintBordersFor(spnMargemVale);
		
		Label lblQuantidadeGeradaValeCompra = new Label(compositeValeCompras, SWT.NONE);
		formToolkit.adapt(lblQuantidadeGeradaValeCompra, true, true);
		lblQuantidadeGeradaValeCompra.setText("Quantidade gerada");
		
		spinnerValeCompra = new Spinner(compositeValeCompras, SWT.BORDER);
		spinnerValeCompra.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		spinnerValeCompra.setMinimum(1);
		spinnerValeCompra.setSelection(1);
		// Enabled at build from imprimirAutomaticamenteRelatorioVale, the same flag the checkbox
		// below is bound to; bound to printNumberValeCompra.
		spinnerValeCompra.setEnabled(viewModel.getParametroImpressao().isImprimirAutomaticamenteRelatorioVale());
		formToolkit.adapt(spinnerValeCompra);
		formToolkit.paintBordersFor(spinnerValeCompra);
		
		// Bound to imprimirAutomaticamenteRelatorioVale.
		btnImpressaoAutomaticaVale = new Button(compositeValeCompras, SWT.CHECK);
		btnImpressaoAutomaticaVale.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 8, 1));
		btnImpressaoAutomaticaVale.setText("Impressão automática após salvo o vale-compra");
		btnImpressaoAutomaticaVale.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Buttons and count follow the checkbox; unchecking runs
				// limparImpressoraValeCompra.
				btnSelecionarImpressoraValeCompras.setEnabled(btnImpressaoAutomaticaVale.getSelection());
				btnLimparImpressoraValeCompras.setEnabled(btnImpressaoAutomaticaVale.getSelection());
				spinnerValeCompra.setEnabled(btnImpressaoAutomaticaVale.getSelection());
				
				if(!btnImpressaoAutomaticaVale.getSelection()) {
					limparImpressoraValeCompra();
				}
				
			}
		});
		formToolkit.adapt(btnImpressaoAutomaticaVale, true, true);
		
		Label lblImpressoraValeCompras = new Label(compositeValeCompras, SWT.NONE);
		lblImpressoraValeCompras.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblImpressoraValeCompras, true, true);
		lblImpressoraValeCompras.setText(impressora);
		
		// Read-only display of grupoImpressaoValeCompras.codigoNomeImpressora.
		txtImpressoraValeCompras = new Text(compositeValeCompras, SWT.BORDER);
		txtImpressoraValeCompras.setEnabled(false);
		txtImpressoraValeCompras.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 1));
		formToolkit.adapt(txtImpressoraValeCompras, true, true);
		
		btnSelecionarImpressoraValeCompras = new Button(compositeValeCompras, SWT.NONE);
		btnSelecionarImpressoraValeCompras.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				GrupoImpressao grupoImpressao = DialogHelper.openGrupoImpressaoSelecionDialog();
				if(grupoImpressao == null) {
					return;
				}
				// Stores the vale group, re-enables the count and rebinds so the text shows it.
				viewModel.getParametroImpressao().setGrupoImpressaoValeCompras(grupoImpressao);
				spinnerValeCompra.setEnabled(btnImpressaoAutomaticaVale.getSelection());
				initDataBinding();
			}
		});
		btnSelecionarImpressoraValeCompras.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		// Start state only from the stored automatic flag.
		btnSelecionarImpressoraValeCompras.setEnabled(viewModel.getParametroImpressao().isImprimirAutomaticamenteRelatorioVale());
		formToolkit.adapt(btnSelecionarImpressoraValeCompras, true, true);
		
		btnLimparImpressoraValeCompras = new Button(compositeValeCompras, SWT.NONE);
		btnLimparImpressoraValeCompras.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Any answer other than YES_ID keeps the current printer.
				if (MessageHelper.openQuestionYesNo(perguntaRemoverImpressora) != IDialogConstants.YES_ID) {
					return;
				}
				
				// Clears the vale group, its text and its count.
				limparImpressoraValeCompra();
			}
		});
		btnLimparImpressoraValeCompras.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		// Start state only from the stored automatic flag.
		btnLimparImpressoraValeCompras.setEnabled(viewModel.getParametroImpressao().isImprimirAutomaticamenteRelatorioVale());
		formToolkit.adapt(btnLimparImpressoraValeCompras, true, true);
		
		//impressao de auxiliar de servico---------------------------------------------------------------------------------
		
		Section sctnAuxiliarServico = formToolkit.createSection(compositeImpressaoVendas, Section.TITLE_BAR);
		sctnAuxiliarServico.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnAuxiliarServico);
		sctnAuxiliarServico.setText("Auxiliar de serviço");
		
		Composite compositeAuxServico = formToolkit.createComposite(sctnAuxiliarServico, SWT.NONE);
		formToolkit.paintBordersFor(compositeAuxServico);
		sctnAuxiliarServico.setClient(compositeAuxServico);
		// Eleven columns. The first row holds label, combo, margin label and margin, then a count
		// label spanning 3, a spinner spanning 2 and two empty labels: 1+1+1+1+3+2+2 = 11.
		compositeAuxServico.setLayout(new GridLayout(11, false));
		
		// createLabel already adapts the label to the toolkit, so no separate adapt call follows.
		Label lblImpressoraAuxServico = formToolkit.createLabel(compositeAuxServico, impressora, SWT.NONE);
		lblImpressoraAuxServico.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		
		cvImpressoraAuxServico = new ComboViewer(compositeAuxServico, SWT.READ_ONLY);
		cvImpressoraAuxServico.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				TipoImpressoraEnum impressoraSelecionada = (TipoImpressoraEnum) SelectionHelper.getObject(cvImpressoraAuxServico.getSelection());
				// Inverse form of the margin rule: only 80MM and 58MM enable the margin, and any
				// other type, A4 included, disables it.
				if(impressoraSelecionada.equals(TipoImpressoraEnum.IMPRESSAO_80MM) || impressoraSelecionada.equals(TipoImpressoraEnum.IMPRESSAO_58MM)){
					spnAuxServico.setEnabled(true);
					
				} else {
					spnAuxServico.setEnabled(false);
					
				}
			}
		});
		cvImpressoraAuxServico.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((TipoImpressoraEnum) element).getImpressora();
			}
		});
		Combo comboAuxServico = cvImpressoraAuxServico.getCombo();
		GridData gdComboAuxServico = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdComboAuxServico.widthHint = 100;
		comboAuxServico.setLayoutData(gdComboAuxServico);
		formToolkit.paintBordersFor(comboAuxServico);
		cvImpressoraAuxServico.setContentProvider(ArrayContentProvider.getInstance());
		// Input from getTipoImpressao58mm; bound to tipoImpressoraAuxServico.
		cvImpressoraAuxServico.setInput(TipoImpressoraEnum.getTipoImpressao58mm());
		
		Label lblMargemEsqAuxServico = formToolkit.createLabel(compositeAuxServico, margemEsquerda, SWT.NONE);
		lblMargemEsqAuxServico.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		
		// Bound to margemLeftAuxServico, limited to 0..20, without a tooltip.
		spnAuxServico = new Spinner(compositeAuxServico, SWT.BORDER);
		spnAuxServico.setMaximum(20);
		spnAuxServico.setMinimum(0);
		formToolkit.adapt(spnAuxServico);
		formToolkit.paintBordersFor(spnAuxServico);
		
		// Built between two parts of the auxiliar de serviço section. A grid places children in
		// the order they were created in their own composite, so the widgets added to
		// compositeAuxServico further down still follow its margin spinner, while this section
		// takes the next cell of the outer grid.
		Section sctnComprovanteDeAdiantamento = formToolkit.createSection(compositeImpressaoVendas, Section.TITLE_BAR);
		sctnComprovanteDeAdiantamento.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnComprovanteDeAdiantamento);
		sctnComprovanteDeAdiantamento.setText("Comprovante de adiantamento");

		Composite composite = formToolkit.createComposite(sctnComprovanteDeAdiantamento, SWT.NONE);
		formToolkit.paintBordersFor(composite);
		sctnComprovanteDeAdiantamento.setClient(composite);
		// Six columns: label, combo, margin label and margin spanning 3 make 6; the checkbox spans
		// 6; label, text spanning 3 and two buttons make 6.
		composite.setLayout(new GridLayout(6, false));

		Label lblModeloComprovanteAdiantamento = new Label(composite, SWT.NONE);
		lblModeloComprovanteAdiantamento.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblModeloComprovanteAdiantamento.setText("Modelo");
		formToolkit.adapt(lblModeloComprovanteAdiantamento, true, true);

		// Uses getTipoImpressaoBobina and has no selection listener, so the margin spinner stays
		// enabled for any type; bound to
		// tipoImpressoraRelatorioComprovanteAdiantamentoContaGourmet.
		cvImpressoraAdiantamento = new ComboViewer(composite, SWT.READ_ONLY);
		Combo comboModeloAdiantamento = cvImpressoraAdiantamento.getCombo();
		cvImpressoraAdiantamento.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((TipoImpressoraEnum) element).getImpressora();
			}
		});
		cvImpressoraAdiantamento.setContentProvider(ArrayContentProvider.getInstance());
		// Input assigned before the layout data here; the order does not matter since binding runs
		// only after the tab is built.
		cvImpressoraAdiantamento.setInput(TipoImpressoraEnum.getTipoImpressaoBobina());
		GridData gd_comboModeloAdiantamento = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_comboModeloAdiantamento.widthHint = 100;
		comboModeloAdiantamento.setLayoutData(gd_comboModeloAdiantamento);
		formToolkit.paintBordersFor(comboModeloAdiantamento);

		Label lblMargemEsquerdaAdiantamento = new Label(composite, SWT.NONE);
		lblMargemEsquerdaAdiantamento.setText("Margem esquerda");
		formToolkit.adapt(lblMargemEsquerdaAdiantamento, true, true);

		// Bound to margemLeftComprovanteAdiantamentoContaGourmet, limited to 0..20, and spans 3 to
		// close the first row.
		spnMargemAdiantamento = new Spinner(composite, SWT.BORDER);
		spnMargemAdiantamento.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		spnMargemAdiantamento.setToolTipText("A margem deve ser entre 0 a 20");
		spnMargemAdiantamento.setMaximum(20);
		spnMargemAdiantamento.setMinimum(0);
		formToolkit.adapt(spnMargemAdiantamento);
		formToolkit.paintBordersFor(spnMargemAdiantamento);

		// Bound to imprimirAutomaticamenteComprovanteAdiantamentoContaGourmet.
		btnImprimirAutomaticamenteComprovanteAdiantamentoConta = new Button(composite, SWT.CHECK);
		btnImprimirAutomaticamenteComprovanteAdiantamentoConta.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only the select and clear buttons follow this checkbox. This section has no copy
				// count, and unchecking leaves the chosen group set.
				btnSelecionarImpressoraComprovanteAdiantamento.setEnabled(btnImprimirAutomaticamenteComprovanteAdiantamentoConta.getSelection());
				btnLimparComprovanteAdiantamento.setEnabled(btnImprimirAutomaticamenteComprovanteAdiantamentoConta.getSelection());
			}
		});
		btnImprimirAutomaticamenteComprovanteAdiantamentoConta.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 6, 1));
		btnImprimirAutomaticamenteComprovanteAdiantamentoConta.setText("Impressao automática após salvo o adiantamento");

		formToolkit.adapt(btnImprimirAutomaticamenteComprovanteAdiantamentoConta, true, true);

		Label lblImpressoraAdiantamento = new Label(composite, SWT.NONE);
		lblImpressoraAdiantamento.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblImpressoraAdiantamento.setText("Impressora");
		formToolkit.adapt(lblImpressoraAdiantamento, true, true);

		// Read-only display of grupoComprovanteAdiantamentoContaGourmet.codigoNomeImpressora.
		txtImpressoraAdiantamento = new Text(composite, SWT.BORDER);
		txtImpressoraAdiantamento.setEnabled(false);
		txtImpressoraAdiantamento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		formToolkit.adapt(txtImpressoraAdiantamento, true, true);

		btnSelecionarImpressoraComprovanteAdiantamento = new Button(composite, SWT.NONE);
		btnSelecionarImpressoraComprovanteAdiantamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A null result from the dialog leaves the advance-payment group as it was.
				GrupoImpressao grupoImpressao = DialogHelper.openGrupoImpressaoSelecionDialog();
				if(grupoImpressao == null) {
					return;
				}
				// Stores the group, then rebinds so the text shows the new group.
				viewModel.getParametroImpressao().setGrupoComprovanteAdiantamentoContaGourmet(grupoImpressao);
				initDataBinding();
			}
		});
		btnSelecionarImpressoraComprovanteAdiantamento.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		// Start state only from the stored automatic flag.
		btnSelecionarImpressoraComprovanteAdiantamento.setEnabled(viewModel.getParametroImpressao().isImprimirAutomaticamenteComprovanteAdiantamentoContaGourmet());

		btnLimparComprovanteAdiantamento = new Button(composite, SWT.NONE);
		formToolkit.adapt(btnLimparComprovanteAdiantamento, true, true);
		btnLimparComprovanteAdiantamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Any answer other than YES_ID keeps the group. A confirmed answer sets the group to
				// null and refreshes the widgets.
				if (MessageHelper.openQuestionYesNo(perguntaRemoverImpressora) != IDialogConstants.YES_ID) {
					return;
				}

				// The setter takes null directly here, since this section has no limpar method.
				viewModel.getParametroImpressao().setGrupoComprovanteAdiantamentoContaGourmet(null);
				initDataBinding();

			}
		});
		btnLimparComprovanteAdiantamento.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		// Start state only from the stored automatic flag.
		btnLimparComprovanteAdiantamento.setEnabled(viewModel.getParametroImpressao().isImprimirAutomaticamenteComprovanteAdiantamentoContaGourmet());
		// Empty cell in the outer Vendas grid after the advance-payment section.
		new Label(compositeImpressaoVendas, SWT.NONE);
		
		// Back in the auxiliar de serviço grid: this label spans 3 and the spinner below spans 2,
		// finishing its first row.
		Label lblQuantidadeGeradaAuxServico = new Label(compositeAuxServico, SWT.NONE);
		lblQuantidadeGeradaAuxServico.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		formToolkit.adapt(lblQuantidadeGeradaAuxServico, true, true);
		lblQuantidadeGeradaAuxServico.setText("Quantidade gerada");
		
		// Bound to printNumberQuantidadeAuxServico, starting at 1.
		spinnerQuantidadeAuxServico = new Spinner(compositeAuxServico, SWT.BORDER);
		spinnerQuantidadeAuxServico.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		spinnerQuantidadeAuxServico.setMinimum(1);
		spinnerQuantidadeAuxServico.setSelection(1);
		// Enabled at build from gerarComprovanteAuxiliarServico, the same flag btnAutoAuxServico
		// is bound to.
		spinnerQuantidadeAuxServico.setEnabled(viewModel.getParametroImpressao().isGerarComprovanteAuxiliarServico());
		formToolkit.adapt(spinnerQuantidadeAuxServico);
		formToolkit.paintBordersFor(spinnerQuantidadeAuxServico);
		// Two empty labels complete the 11-column first row.
		new Label(compositeAuxServico, SWT.NONE);
		new Label(compositeAuxServico, SWT.NONE);

		// Bound to gerarComprovanteAuxiliarServico; spans 6 and the five empty labels after it
		// fill the other 5 columns.
		btnAutoAuxServico = new Button(compositeAuxServico, SWT.CHECK);
		btnAutoAuxServico.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 6, 1));
		formToolkit.adapt(btnAutoAuxServico, true, true);
		btnAutoAuxServico.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Select, clear and count follow the checkbox; unchecking runs
				// limparImpressoraAuxiliarServico.
				btnLimparAuxServico.setEnabled(btnAutoAuxServico.getSelection());
				btnImpressoraAuxServico.setEnabled(btnAutoAuxServico.getSelection());
				spinnerQuantidadeAuxServico.setEnabled(btnAutoAuxServico.getSelection());
				
				if(!btnAutoAuxServico.getSelection()) {
					limparImpressoraAuxiliarServico();
				}
				
			}
		});
		btnAutoAuxServico.setText("Impressão automática após a finalização do auxiliar de serviço");
		// Five empty labels, 6+5 = 11, so the next checkbox starts a new row.
		new Label(compositeAuxServico, SWT.NONE);
		new Label(compositeAuxServico, SWT.NONE);
		new Label(compositeAuxServico, SWT.NONE);
		new Label(compositeAuxServico, SWT.NONE);
		new Label(compositeAuxServico, SWT.NONE);

		// The value reaches the model through the binding to exportarObservacaoAuxServico; no
		// other widget depends on it.
		btnExportarObservacaoAuxServico = new Button(compositeAuxServico, SWT.CHECK);
		btnExportarObservacaoAuxServico.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 6, 1));
		formToolkit.adapt(btnExportarObservacaoAuxServico, true, true);
		btnExportarObservacaoAuxServico.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				btnExportarObservacaoAuxServico.getSelection();
			}
		});
		btnExportarObservacaoAuxServico.setText("Exportar observações para o auxiliar de serviço");
		// Five more empty labels close the row of the export checkbox.
		new Label(compositeAuxServico, SWT.NONE);
		new Label(compositeAuxServico, SWT.NONE);
		new Label(compositeAuxServico, SWT.NONE);
		new Label(compositeAuxServico, SWT.NONE);
		new Label(compositeAuxServico, SWT.NONE);

		Label lblImpres = new Label(compositeAuxServico, SWT.NONE);
		lblImpres.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblImpres, true, true);
		lblImpres.setText(impressora);
		
		// Text spans 8, so label, text and two buttons make 1+8+1+1 = 11.
		txtImpressoraAuxServico = new Text(compositeAuxServico, SWT.BORDER);
		txtImpressoraAuxServico.setEnabled(false);
		txtImpressoraAuxServico.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 8, 1));
		formToolkit.adapt(txtImpressoraAuxServico, true, true);

		// Select button for the auxiliar de serviço group; its image is set before the listener
		// here.
		btnImpressoraAuxServico = new Button(compositeAuxServico, SWT.NONE);
		formToolkit.adapt(btnImpressoraAuxServico, true, true);
		btnImpressoraAuxServico.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		btnImpressoraAuxServico.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A null result leaves the group as it was.
				GrupoImpressao grupoImpressao = DialogHelper.openGrupoImpressaoSelecionDialog();
				if(grupoImpressao == null) {
					return;
				}
				// Stores the group, re-enables the count from btnAutoAuxServico and rebinds so the
				// text shows it.
				viewModel.getParametroImpressao().setGrupoImpressaoAuxServico(grupoImpressao);
				spinnerQuantidadeAuxServico.setEnabled(btnAutoAuxServico.getSelection());
				initDataBinding();
			}
		});
		// Start state from the stored gerarComprovanteAuxiliarServico flag.
		btnImpressoraAuxServico.setEnabled(viewModel.getParametroImpressao().isGerarComprovanteAuxiliarServico());
		
		// Clear button for the auxiliar de serviço group.
		btnLimparAuxServico = new Button(compositeAuxServico, SWT.NONE);
		formToolkit.adapt(btnLimparAuxServico, true, true);
		btnLimparAuxServico.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		btnLimparAuxServico.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Any answer other than YES_ID keeps the current printer.
				if (MessageHelper.openQuestionYesNo(perguntaRemoverImpressora) != IDialogConstants.YES_ID) {
					return;
				}
				
				// Clears the group, its text and its count after a YES_ID answer.
				limparImpressoraAuxiliarServico();
			}
		});
		// Start state from the stored gerarComprovanteAuxiliarServico flag.
		btnLimparAuxServico.setEnabled(viewModel.getParametroImpressao().isGerarComprovanteAuxiliarServico());
		// Two more empty cells fill the outer Vendas grid's last row.
		new Label(compositeImpressaoVendas, SWT.NONE);
		new Label(compositeImpressaoVendas, SWT.NONE);
		
	}

	/**
	 * Builds the Pedidos tab: pedido, termo de pedido, ordem de serviço, orçamento, crédito de
	 * cliente, delivery and the kitchen receipt, each following the pattern of the Vendas tab. It
	 * also replaces the layout data of the DANFE label-size combo created by createTabItemVendas.
	 */
	private void createTabItemPedidos() {
		TabItem tbtmImpressaoPedidos = new TabItem(tabFolderPreferencias, SWT.NONE);
		tbtmImpressaoPedidos.setText("Pedidos");
		tbtmImpressaoPedidos.setImage(ResourceManager.getPluginImage("pedido/pedido16.png"));

		Composite compositeImpressaoPedidos = new Composite(tabFolderPreferencias, SWT.NONE);
		tbtmImpressaoPedidos.setControl(compositeImpressaoPedidos);
		formToolkit.paintBordersFor(compositeImpressaoPedidos);
		// Two-column outer grid: six sections, one empty label and the kitchen-receipt section
		// make 8 cells, four rows.
		compositeImpressaoPedidos.setLayout(new GridLayout(2, false));

		Section sctnPedido = formToolkit.createSection(compositeImpressaoPedidos, Section.TITLE_BAR);
		GridData gd_sctnPedido = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
		// Preferred width of 661 pixels for the Pedido section.
		gd_sctnPedido.widthHint = 661;
		sctnPedido.setLayoutData(gd_sctnPedido);
		formToolkit.paintBordersFor(sctnPedido);
		sctnPedido.setText("Pedido");

		Composite compositePedido = formToolkit.createComposite(sctnPedido, SWT.NONE);
		formToolkit.paintBordersFor(compositePedido);
		sctnPedido.setClient(compositePedido);
		// Ten columns. Title row: label, text spanning 3 and six empty labels, 1+3+6 = 10.
		compositePedido.setLayout(new GridLayout(10, false));

		Label label = new Label(compositePedido, SWT.NONE);
		label.setText("Título");
		formToolkit.adapt(label, true, true);
		
		// Bound to tituloPedido with SWT.Modify, so every keystroke writes the model.
		txtTitulo_pedido = new Text(compositePedido, SWT.BORDER);
		txtTitulo_pedido.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1));
		formToolkit.adapt(txtTitulo_pedido, true, true);
		new Label(compositePedido, SWT.NONE);
		new Label(compositePedido, SWT.NONE);
		new Label(compositePedido, SWT.NONE);
		new Label(compositePedido, SWT.NONE);
		new Label(compositePedido, SWT.NONE);
		new Label(compositePedido, SWT.NONE);

		// Model row: label, combo spanning 3, margin label, margin, count label and count,
		// 1+3+1+1+1+1 = 8, plus two empty labels below to reach 10.
		Label lblModeloImpressoraPedido = new Label(compositePedido, SWT.NONE);
		formToolkit.adapt(lblModeloImpressoraPedido, true, true);
		lblModeloImpressoraPedido.setText(modelo);

		cvImpressoraPedido = new ComboViewer(compositePedido, SWT.READ_ONLY);
		// A4 disables spnMargemPedido; any other type enables it.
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
		// Created disabled; ativarDesativarComboPedido enables it after the tab is built and
		// bound.
		comboImpressoraPedido.setEnabled(false);
		formToolkit.paintBordersFor(comboImpressoraPedido);
		cvImpressoraPedido.setContentProvider(ArrayContentProvider.getInstance());
		// Input from getTipoImpressao58mm; bound to tipoImpressoraPedido.
		cvImpressoraPedido.setInput(TipoImpressoraEnum.getTipoImpressao58mm());
		Label lblMargemEsquerdaPedido = new Label(compositePedido, SWT.NONE);
		lblMargemEsquerdaPedido.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblMargemEsquerdaPedido.setText(margemEsquerda);
		formToolkit.adapt(lblMargemEsquerdaPedido, true, true);

		spnMargemPedido = new Spinner(compositePedido, SWT.BORDER);
		spnMargemPedido.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		// Created disabled like the combo and enabled later by ativarDesativarComboPedido.
		spnMargemPedido.setEnabled(false);
		formToolkit.adapt(spnMargemPedido);
		formToolkit.paintBordersFor(spnMargemPedido);
		spnMargemPedido.setToolTipText(mensagemMargemEsquerda);
		spnMargemPedido.setMaximum(20);
		// Margin limited to 0..20; bound to margemLeftPedido.
		spnMargemPedido.setMinimum(0);

		Label lblQuantidadeGerada = new Label(compositePedido, SWT.NONE);
		lblQuantidadeGerada.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblQuantidadeGerada, true, true);
		lblQuantidadeGerada.setText("Quantidade gerada");

		// Bound to printNumberPedido, starting at 1; enabled at build only when automatic order
		// printing is stored.
		spinnerQuantidadeGeradaPedido = new Spinner(compositePedido, SWT.BORDER);
		spinnerQuantidadeGeradaPedido.setMinimum(1);
		spinnerQuantidadeGeradaPedido.setSelection(1);
		spinnerQuantidadeGeradaPedido.setEnabled(viewModel.getParametroImpressao().isImprimirAutomaticamentePedido());
		formToolkit.adapt(spinnerQuantidadeGeradaPedido);
		formToolkit.paintBordersFor(spinnerQuantidadeGeradaPedido);
		// Two empty labels complete the 10-column model row.
		new Label(compositePedido, SWT.NONE);

		new Label(compositePedido, SWT.NONE);

		// Bound to imprimirAutomaticamentePedido; spans 8, and two empty labels fill the row.
		btnImpressoAutomaticaPedido = new Button(compositePedido, SWT.CHECK);
		btnImpressoAutomaticaPedido.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 8, 1));
		btnImpressoAutomaticaPedido.setText("Impressão automática após salvo o pedido");
		btnImpressoAutomaticaPedido.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Buttons and count follow the checkbox; unchecking runs limparImpressoraPedido.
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
		// Label spans 2, text spans 6 and the two buttons make 2+6+1+1 = 10.
		lblImpressoraPedido.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		formToolkit.adapt(lblImpressoraPedido, true, true);
		lblImpressoraPedido.setText(impressora);

		txtImpressoraPedido = new Text(compositePedido, SWT.BORDER);
		GridData gd_txtImpressoraPedido = new GridData(SWT.FILL, SWT.CENTER, false, false, 6, 1);
		// Preferred width of 495 pixels for the order printer text.
		gd_txtImpressoraPedido.widthHint = 495;
		txtImpressoraPedido.setLayoutData(gd_txtImpressoraPedido);
		txtImpressoraPedido.setEnabled(false);
		formToolkit.adapt(txtImpressoraPedido, true, true);

		btnSelecionarImpressoraPedido = new Button(compositePedido, SWT.NONE);
		btnSelecionarImpressoraPedido.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A null result leaves the order group as it was.
				GrupoImpressao grupoImpressao = DialogHelper.openGrupoImpressaoSelecionDialog();
				if (grupoImpressao == null) {
					return;
				}
				// Stores the order group, re-enables the count and rebinds so the text shows it.
				viewModel.getParametroImpressao().setGrupoImpressaoPedido(grupoImpressao);
				spinnerQuantidadeGeradaPedido.setEnabled(btnImpressoAutomaticaPedido.getSelection());
				initDataBinding();
			}
		});
		btnSelecionarImpressoraPedido.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		// Start state only from the stored automatic flag.
		btnSelecionarImpressoraPedido.setEnabled(viewModel.getParametroImpressao().isImprimirAutomaticamentePedido());
		formToolkit.adapt(btnSelecionarImpressoraPedido, true, true);

		btnLimparImpressoraPedido = new Button(compositePedido, SWT.NONE);
		btnLimparImpressoraPedido.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The code goes on only when `openQuestionYesNo` returns YES_ID. Any other return
				// value, including closing the dialog, leaves the printer group as it is.
				if (MessageHelper.openQuestionYesNo(perguntaRemoverImpressora) != IDialogConstants.YES_ID) {
					return;
				}
				// Clears the order group, its text and its count.
				limparImpressoraPedido();
			}
		});
		btnLimparImpressoraPedido.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		// Start state only from the stored automatic flag.
		btnLimparImpressoraPedido.setEnabled(viewModel.getParametroImpressao().isImprimirAutomaticamentePedido());
		formToolkit.adapt(btnLimparImpressoraPedido, true, true);

		// Bound to imprimirCanhotoPedido; spans 4 and six empty labels fill the row.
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

		// Bound to gerarRelatorioPedidoEconomico; spans 8 and two empty labels fill the row.
		btnImpressoEconomico = new Button(compositePedido, SWT.CHECK);
		btnImpressoEconomico.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 8, 1));
		btnImpressoEconomico.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Calls ativarDesativarComboPedido, which enables the order combo and margin
				// whatever the new value of this checkbox is.
				ativarDesativarComboPedido();
			}
		});
		formToolkit.adapt(btnImpressoEconomico, true, true);
		btnImpressoEconomico.setText("Modelo de impressão econômico (Folha A4)");
		new Label(compositePedido, SWT.NONE);
		new Label(compositePedido, SWT.NONE);

		// Bound to imprimirEtiquetaEnderecamentoPedido; spans all 10 columns.
		btnEtiquetaPedido = new Button(compositePedido, SWT.CHECK);
		btnEtiquetaPedido.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 10, 1));
		formToolkit.adapt(btnEtiquetaPedido, true, true);
		btnEtiquetaPedido.setText("Solicitar impressão de etiqueta de endereçamento ao salvar o pedido");

		// Bound to imprimirEtiquetaPedido10X6_5; spans 9 with one empty label after it.
		btnEtiquetaPedido10X6_5 = new Button(compositePedido, SWT.CHECK);
		btnEtiquetaPedido10X6_5.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 9, 1));
		formToolkit.adapt(btnEtiquetaPedido10X6_5, true, true);
		btnEtiquetaPedido10X6_5.setText("Imprimir etiqueta de produtos 10 X 6,5 após salvar o pedido");
		btnEtiquetaPedido10X6_5.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Select and clear follow this checkbox; unchecking runs
				// limparImpressoraPedidoEtiquetaProduto, which has no count to reset.
				btnSelecionarImpressoraPedidoEtiquetaProduto.setEnabled(btnEtiquetaPedido10X6_5.getSelection());
				btnLimparImpressoraPedidoEtiquetaProduto.setEnabled(btnEtiquetaPedido10X6_5.getSelection());
				if (!btnEtiquetaPedido10X6_5.getSelection()) {
					limparImpressoraPedidoEtiquetaProduto();
				}
			}
		});
		// Empty label closes the 10-column row of the 10 X 6,5 label checkbox.
		new Label(compositePedido, SWT.NONE);

		Label lblImpressoraPedidoEtiquetaProduto = new Label(compositePedido, SWT.NONE);
		formToolkit.adapt(lblImpressoraPedidoEtiquetaProduto, true, true);
		lblImpressoraPedidoEtiquetaProduto.setText(impressora);

		// Label, text spanning 7 and two buttons make 10; the text has a 461-pixel preferred
		// width.
		txtImpressoraPedidoEtiquetaProduto = new Text(compositePedido, SWT.BORDER);
		GridData gd_txtImpressoraPedidoEtiquetaProduto = new GridData(SWT.FILL, SWT.CENTER, false, false, 7, 1);
		gd_txtImpressoraPedidoEtiquetaProduto.widthHint = 461;
		txtImpressoraPedidoEtiquetaProduto.setLayoutData(gd_txtImpressoraPedidoEtiquetaProduto);
		txtImpressoraPedidoEtiquetaProduto.setEnabled(false);
		formToolkit.adapt(txtImpressoraPedidoEtiquetaProduto, true, true);

		btnSelecionarImpressoraPedidoEtiquetaProduto = new Button(compositePedido, SWT.NONE);
		btnSelecionarImpressoraPedidoEtiquetaProduto.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A null result leaves the product-label group as it was.
				GrupoImpressao grupoImpressao = DialogHelper.openGrupoImpressaoSelecionDialog();
				if (grupoImpressao == null) {
					return;
				}
				// Stores the product-label group and rebinds so the text shows it.
				viewModel.getParametroImpressao().setGrupoImpressaoPedidoEtiqueta(grupoImpressao);
				initDataBinding();
			}
		});
		btnSelecionarImpressoraPedidoEtiquetaProduto.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		// Start state from the stored imprimirEtiquetaPedido10X6_5 flag.
		btnSelecionarImpressoraPedidoEtiquetaProduto
				.setEnabled(viewModel.getParametroImpressao().isImprimirEtiquetaPedido10X6_5());
		formToolkit.adapt(btnSelecionarImpressoraPedidoEtiquetaProduto, true, true);

		btnLimparImpressoraPedidoEtiquetaProduto = new Button(compositePedido, SWT.NONE);
		btnLimparImpressoraPedidoEtiquetaProduto.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only a YES_ID answer lets the product-label group be cleared.
				if (MessageHelper.openQuestionYesNo(perguntaRemoverImpressora) != IDialogConstants.YES_ID) {
					return;
				}
				limparImpressoraPedidoEtiquetaProduto();
			}
		});
		btnLimparImpressoraPedidoEtiquetaProduto.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		// Start state from the stored imprimirEtiquetaPedido10X6_5 flag.
		btnLimparImpressoraPedidoEtiquetaProduto
				.setEnabled(viewModel.getParametroImpressao().isImprimirEtiquetaPedido10X6_5());
		formToolkit.adapt(btnLimparImpressoraPedidoEtiquetaProduto, true, true);

		// Reuses the DANFE section's combo from createTabItemVendas, not this tab's; its layout
		// data is replaced with a 5-column span and a 495-pixel width inside its own six-column
		// grid.
		Combo comboTipoEtiquetaPedido = cvTipoEtiquetaEnderecamento.getCombo();
		GridData gdComboTipoEtiquetaEnderecamento = new GridData(SWT.LEFT, SWT.CENTER, true, false, 5, 1);
		gdComboTipoEtiquetaEnderecamento.widthHint = 495;
		comboTipoEtiquetaPedido.setLayoutData(gdComboTipoEtiquetaEnderecamento);
		formToolkit.paintBordersFor(comboTipoEtiquetaPedido);

		// Label spans 3 and the size combo spans 4; three empty labels below bring the row to 10.
		Label lblTamanhoDaEtiqueta = new Label(compositePedido, SWT.NONE);
		lblTamanhoDaEtiqueta.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		formToolkit.adapt(lblTamanhoDaEtiqueta, true, true);
		lblTamanhoDaEtiqueta.setText("Tamanho da etiqueta");

		// Order label-size combo, bound to tipoImpressaoEtiquetaEnderecamentoPedido.
		cvTipoEtiquetaPedido = new ComboViewer(compositePedido, SWT.READ_ONLY);
		Combo combo = cvTipoEtiquetaPedido.getCombo();
		GridData gd_combo = new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1);
		gd_combo.widthHint = 202;
		combo.setLayoutData(gd_combo);
		cvTipoEtiquetaPedido.setContentProvider(ArrayContentProvider.getInstance());
		// Lists every ModeloEtiquetaEnderecamentoEnum value, in declaration order.
		cvTipoEtiquetaPedido.setInput(ModeloEtiquetaEnderecamentoEnum.values());
		cvTipoEtiquetaPedido.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				ModeloEtiquetaEnderecamentoEnum tipo = (ModeloEtiquetaEnderecamentoEnum) element;
				return tipo.getDescricao();
			}
		});
		
				// Three empty labels complete the last 10-column row of the Pedido section.
				new Label(compositePedido, SWT.NONE);
				new Label(compositePedido, SWT.NONE);
				new Label(compositePedido, SWT.NONE);
		
		Section sctnTermoDePedido = formToolkit.createSection(compositeImpressaoPedidos, Section.TITLE_BAR);
		sctnTermoDePedido.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnTermoDePedido);
		sctnTermoDePedido.setText("Termo de pedido");
		// Sets the section to its expanded state so its client composite is shown.
		sctnTermoDePedido.setExpanded(true);

		Composite compositeTermoPedido = formToolkit.createComposite(sctnTermoDePedido, SWT.NONE);
		formToolkit.paintBordersFor(compositeTermoPedido);
		sctnTermoDePedido.setClient(compositeTermoPedido);
		// One column; the message text below asks for a span of 5, which GridLayout clamps to 1.
		compositeTermoPedido.setLayout(new GridLayout(1, false));

		Label lblSufixoTermoPedido = new Label(compositeTermoPedido, SWT.NONE);
		// Italic 9-point Segoe UI set apart the fixed prefix from the editable message.
		lblSufixoTermoPedido.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.ITALIC));
		formToolkit.adapt(lblSufixoTermoPedido, true, true);
		// Literal prefix text; the tooltip says the term always begins with it, followed by the
		// message typed below.
		lblSufixoTermoPedido.setText("Eu, <cliente>");
		lblSufixoTermoPedido.setToolTipText(
				"Prefixo da mensagem. O termo sempre iniciará com esta mensagem, acompanhada da mensagem informada ao lado.");

		// Multi-line, wrapping, with a vertical scrollbar; bound to mensagemTermoPedido on every
		// Modify event.
		txtTermoPedido = new Text(compositeTermoPedido, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		// Preferred size of 726 by 161 pixels for the term text.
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
		// Eight columns for the ordem de serviço section.
		compositeOrdemServico.setLayout(new GridLayout(8, false));

		Label lblModeloImpressoraOrdemServico = new Label(compositeOrdemServico, SWT.NONE);
		formToolkit.adapt(lblModeloImpressoraOrdemServico, true, true);
		lblModeloImpressoraOrdemServico.setText(modelo);

		cvImpressoraOrdemServico = new ComboViewer(compositeOrdemServico, SWT.READ_ONLY);
		// A4 disables the margin; any other type enables it and resets Tipo to its first entry.
		// Tipo is then enabled for every type except 80MM. Example: 58MM enables the margin,
		// selects entry 0 and leaves Tipo enabled; 80MM does the same but disables Tipo; A4
		// disables the margin and enables Tipo without changing its entry.
		cvImpressoraOrdemServico.addSelectionChangedListener(new ISelectionChangedListener() {

			public void selectionChanged(SelectionChangedEvent event) {
				TipoImpressoraEnum impressoraSelecionada = (TipoImpressoraEnum) SelectionHelper
						.getObject(cvImpressoraOrdemServico.getSelection());
				if (impressoraSelecionada.equals(TipoImpressoraEnum.IMPRESSAO_A4)) {
					spnMargemOrdemServico.setEnabled(false);
				} else {
					spnMargemOrdemServico.setEnabled(true);
					// Reads cvModeloOrdemServico, created further down, so this listener must not
					// run before the tab is built.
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
		// Input from getTipoImpressao58mm; bound to tipoImpressoraOrdemServico.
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

		// Bound to printNumberOrdemServico, starting at 1; enabled at build only when automatic
		// printing of the order is stored.
		spinnerQuantidadeGeradaOrdemServico = new Spinner(compositeOrdemServico, SWT.BORDER);
		spinnerQuantidadeGeradaOrdemServico.setMinimum(1);
		spinnerQuantidadeGeradaOrdemServico.setSelection(1);
		spinnerQuantidadeGeradaOrdemServico.setEnabled(viewModel.getParametroImpressao().isImprimirAutomaticamenteOrdemServico());
		formToolkit.adapt(spinnerQuantidadeGeradaOrdemServico);
		formToolkit.paintBordersFor(spinnerQuantidadeGeradaOrdemServico);
		// Two empty labels complete the first row: 1+1+1+1+1+1+2 = 8.
		new Label(compositeOrdemServico, SWT.NONE);

		new Label(compositeOrdemServico, SWT.NONE);

		// Tipo row: label, combo and six empty labels make 8.
		Label lblModeloOrdemServico = new Label(compositeOrdemServico, SWT.NONE);
		formToolkit.adapt(lblModeloOrdemServico, true, true);
		lblModeloOrdemServico.setText("Tipo");

		// Lists every ModeloOrdemServicoEnum value and is bound to modeloOrdemServico; the
		// printer-type listener above may reset or disable it.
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

		// Bound to solicitarTipoRelatorioOrdemServico; spans 3, one empty label, and the next
		// checkbox's 4 columns complete the row.
		btnSolicitarOTipoDeRelatorioOrdemServico = new Button(compositeOrdemServico, SWT.CHECK);
		btnSolicitarOTipoDeRelatorioOrdemServico.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		formToolkit.adapt(btnSolicitarOTipoDeRelatorioOrdemServico, true, true);
		btnSolicitarOTipoDeRelatorioOrdemServico.setText("Solicitar o tipo de relatório ao salvar");
		new Label(compositeOrdemServico, SWT.NONE);

		// Bound to imprimirOrdemServicoEconomico; no listener.
		btnImpressaoOrdemServicoEconomico = new Button(compositeOrdemServico, SWT.CHECK);
		btnImpressaoOrdemServicoEconomico.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1));
		formToolkit.adapt(btnImpressaoOrdemServicoEconomico, true, true);
		btnImpressaoOrdemServicoEconomico.setText("Modelo de impressão econômico (Folha A4)");

		// Bound to imprimirAutomaticamenteChecklistOrdemServico; it shares the select and clear
		// buttons and the group with automatic OS printing.
		btnImpressaoAutomaticaChecklist = new Button(compositeOrdemServico, SWT.CHECK);
		btnImpressaoAutomaticaChecklist.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1));
		formToolkit.adapt(btnImpressaoAutomaticaChecklist, true, true);
		btnImpressaoAutomaticaChecklist.setText("Impressão automática do checklist da Ordem de Serviço");
		btnImpressaoAutomaticaChecklist.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Here the shared select and clear buttons follow only the checklist box, while
				// the OS listener below combines both boxes.
				btnSelecionarImpressoraOrdemServico.setEnabled(btnImpressaoAutomaticaChecklist.getSelection());
				btnLimparImpressoraOrdemServico.setEnabled(btnImpressaoAutomaticaChecklist.getSelection());
				// Checking the checklist disables the view-receipt checkbox; unchecking it enables
				// it again.
				btnVisualizarComprovanteOS.setEnabled(!btnImpressaoAutomaticaChecklist.getSelection());

				// Unchecking the checklist clears the shared OS group even when automatic OS
				// printing stays checked.
				if (!btnImpressaoAutomaticaChecklist.getSelection()) {
					limparImpressoraOrdemServico();
				}
			}
		});
		formToolkit.adapt(btnImpressaoAutomaticaChecklist, true, true);

		// Bound to imprimirAutomaticamenteOrdemServico.
		btnImpressoAutomaticaOrdemServico = new Button(compositeOrdemServico, SWT.CHECK);
		btnImpressoAutomaticaOrdemServico.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1));
		btnImpressoAutomaticaOrdemServico.setText("Impressão automática após salvo a ordem de serviço");
		btnImpressoAutomaticaOrdemServico.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Buttons enabled if either box is checked. Example: automatic OS unchecked and
				// checklist checked keeps both buttons enabled.
				btnSelecionarImpressoraOrdemServico.setEnabled(btnImpressoAutomaticaOrdemServico.getSelection()
						|| btnImpressaoAutomaticaChecklist.getSelection());
				btnLimparImpressoraOrdemServico.setEnabled(btnImpressoAutomaticaOrdemServico.getSelection()
						|| btnImpressaoAutomaticaChecklist.getSelection());
				// Automatic printing and viewing exclude each other: checking this disables the
				// view checkbox, and the view listener below does the reverse.
				btnVisualizarComprovanteOS.setEnabled(!btnImpressoAutomaticaOrdemServico.getSelection());
				// Only this box decides the copy count, which does not apply to the checklist.
				spinnerQuantidadeGeradaOrdemServico.setEnabled(btnImpressoAutomaticaOrdemServico.getSelection());

				// Unchecking clears the shared group, even when the checklist stays checked.
				if (!btnImpressoAutomaticaOrdemServico.getSelection()) {
					limparImpressoraOrdemServico();

				}
			}
		});
		formToolkit.adapt(btnImpressoAutomaticaOrdemServico, true, true);

		// Bound to visualizarComprovanteOrdemServico.
		btnVisualizarComprovanteOS = new Button(compositeOrdemServico, SWT.CHECK);
		btnVisualizarComprovanteOS.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1));
		btnVisualizarComprovanteOS.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Checking view disables automatic OS printing; unchecking enables it again.
				btnImpressoAutomaticaOrdemServico.setEnabled(!btnVisualizarComprovanteOS.getSelection());
			}
		});
		formToolkit.adapt(btnVisualizarComprovanteOS, true, true);
		btnVisualizarComprovanteOS.setText("Visualizar comprovante da Ordem de Serviço após salvar");
		// Four empty labels complete the row of the view checkbox, 4+4 = 8.
		new Label(compositeOrdemServico, SWT.NONE);
		new Label(compositeOrdemServico, SWT.NONE);
		new Label(compositeOrdemServico, SWT.NONE);
		new Label(compositeOrdemServico, SWT.NONE);

		Label lblImpressoraOrdemServico = new Label(compositeOrdemServico, SWT.NONE);
		formToolkit.adapt(lblImpressoraOrdemServico, true, true);
		lblImpressoraOrdemServico.setText(impressora);

		// Read-only display of grupoImpressaoOrdemServico.codigoNomeImpressora; spans 5.
		txtImpressoraOrdemServico = new Text(compositeOrdemServico, SWT.BORDER);
		txtImpressoraOrdemServico.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 5, 1));
		txtImpressoraOrdemServico.setEnabled(false);
		formToolkit.adapt(txtImpressoraOrdemServico, true, true);

		btnSelecionarImpressoraOrdemServico = new Button(compositeOrdemServico, SWT.NONE);
		btnSelecionarImpressoraOrdemServico.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A null result leaves the shared OS group as it was.
				GrupoImpressao grupoImpressao = DialogHelper.openGrupoImpressaoSelecionDialog();
				if (grupoImpressao == null) {
					return;
				}
				viewModel.getParametroImpressao().setGrupoImpressaoOrdemServico(grupoImpressao);
				// The count follows only the automatic OS box, not the checklist.
				spinnerQuantidadeGeradaOrdemServico.setEnabled(btnImpressoAutomaticaOrdemServico.getSelection());
				initDataBinding();
			}
		});
		btnSelecionarImpressoraOrdemServico.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		// Start state enabled when either stored flag, automatic OS or checklist, is set.
		btnSelecionarImpressoraOrdemServico.setEnabled(
				viewModel.getParametroImpressao().isImprimirAutomaticamenteOrdemServico()
						|| viewModel.getParametroImpressao().isImprimirAutomaticamenteChecklistOrdemServico());
		formToolkit.adapt(btnSelecionarImpressoraOrdemServico, true, true);

		btnLimparImpressoraOrdemServico = new Button(compositeOrdemServico, SWT.NONE);
		btnLimparImpressoraOrdemServico.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (MessageHelper.openQuestionYesNo(perguntaRemoverImpressora) != IDialogConstants.YES_ID) {
					return;
				}
				// Clears the shared OS group, its text and its count.
				limparImpressoraOrdemServico();
			}
		});
		btnLimparImpressoraOrdemServico.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		// Same either-flag start state as the select button.
		btnLimparImpressoraOrdemServico.setEnabled(viewModel.getParametroImpressao().isImprimirAutomaticamenteOrdemServico()
				|| viewModel.getParametroImpressao().isImprimirAutomaticamenteChecklistOrdemServico());
		formToolkit.adapt(btnLimparImpressoraOrdemServico, true, true);

		// Bound to imprimirCodigodeBarras; spans 2 and six empty labels fill the row.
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

		// Bound to imprimirEtiquetaOrdemServico; spans 4 with four empty labels after it.
		btnImprimirEtiquetaOrdemServico2_2X3_2 = new Button(compositeOrdemServico, SWT.CHECK);
		btnImprimirEtiquetaOrdemServico2_2X3_2.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1));
		formToolkit.adapt(btnImprimirEtiquetaOrdemServico2_2X3_2, true, true);
		btnImprimirEtiquetaOrdemServico2_2X3_2.setText("Imprimir etiqueta 2,2 X 3,2 após salvar a ordem serviço");
		new Label(compositeOrdemServico, SWT.NONE);
		new Label(compositeOrdemServico, SWT.NONE);
		new Label(compositeOrdemServico, SWT.NONE);
		new Label(compositeOrdemServico, SWT.NONE);

		// Bound to imprimirEtiquetaOrdemServico3_8X2_1; spans 4 with four empty labels after it.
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
		// Eight columns. Title row: label, text and six empty labels.
		compositeOrcamento.setLayout(new GridLayout(8, false));
		
		Label lblTtulo = new Label(compositeOrcamento, SWT.NONE);
		lblTtulo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTtulo, true, true);
		lblTtulo.setText("Título");
		
		// Bound to tituloOrcamento with SWT.Modify, so every keystroke writes the model.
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
		// 80MM or 58MM: margin enabled, Tipo reset to entry 0 and Tipo disabled. Any other type:
		// margin disabled and Tipo enabled. Example: A4 gives no margin and a free Tipo choice;
		// 58MM gives a margin and fixes Tipo at the first entry.
		cvImpressoraOrcamento.addSelectionChangedListener(new ISelectionChangedListener() {

			public void selectionChanged(SelectionChangedEvent event) {
				TipoImpressoraEnum impressoraSelecionada = (TipoImpressoraEnum) SelectionHelper
						.getObject(cvImpressoraOrcamento.getSelection());
				if (impressoraSelecionada.equals(TipoImpressoraEnum.IMPRESSAO_80MM)
						|| impressoraSelecionada.equals(TipoImpressoraEnum.IMPRESSAO_58MM)) {
					spnMargemOrcamento.setEnabled(true);
					// Reads cvModeloOrcamento, created further down, so this listener must not run
					// before the tab is built.
					cvModeloOrcamento.getCombo().select(0);
				} else {
					spnMargemOrcamento.setEnabled(false);
				}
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
		// Input from getTipoImpressao58mm; bound to tipoImpressoraOrcamento.
		cvImpressoraOrcamento.setInput(TipoImpressoraEnum.getTipoImpressao58mm());

		Label lblMargemEsquerdaOrcamento = new Label(compositeOrcamento, SWT.NONE);
		lblMargemEsquerdaOrcamento.setText(margemEsquerda);
		formToolkit.adapt(lblMargemEsquerdaOrcamento, true, true);

		// Bound to margemLeftOrcamento, limited to 0..20.
		spnMargemOrcamento = new Spinner(compositeOrcamento, SWT.BORDER);
		formToolkit.adapt(spnMargemOrcamento);
		formToolkit.paintBordersFor(spnMargemOrcamento);
		spnMargemOrcamento.setToolTipText(mensagemMargemEsquerda);
		spnMargemOrcamento.setMaximum(20);
		spnMargemOrcamento.setMinimum(0);

		Label lblQuantidadeGeradaOrcamento = new Label(compositeOrcamento, SWT.NONE);
		formToolkit.adapt(lblQuantidadeGeradaOrcamento, true, true);
		lblQuantidadeGeradaOrcamento.setText("Quantidade gerada");

		// Bound to printNumberOrcamento; spans 3 to close the first row.
		spinnerQuantidadeGeradaOrcamento = new Spinner(compositeOrcamento, SWT.BORDER);
		spinnerQuantidadeGeradaOrcamento.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		spinnerQuantidadeGeradaOrcamento.setMinimum(1);
		spinnerQuantidadeGeradaOrcamento.setSelection(1);
		spinnerQuantidadeGeradaOrcamento.setEnabled(viewModel.getParametroImpressao().isImprimirAutomaticamenteOrcamento());
		formToolkit.adapt(spinnerQuantidadeGeradaOrcamento);
		formToolkit.paintBordersFor(spinnerQuantidadeGeradaOrcamento);

		Label lblModeloOrcamento = new Label(compositeOrcamento, SWT.NONE);
		lblModeloOrcamento.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblModeloOrcamento, true, true);
		lblModeloOrcamento.setText("Tipo");

		// Input from ModeloOrcamentoEnum.getTipoOrcamentoSemBobina; bound to modeloOrcamento.
		cvModeloOrcamento = new ComboViewer(compositeOrcamento, SWT.READ_ONLY);
		cvModeloOrcamento.setLabelProvider(new LabelProvider() {
			public String getText(Object element) {
				ModeloOrcamentoEnum tipo = (ModeloOrcamentoEnum) element;
				return tipo.getDescricao();
			}
		});
		cvModeloOrcamento.setContentProvider(ArrayContentProvider.getInstance());
		cvModeloOrcamento.setInput(ModeloOrcamentoEnum.getTipoOrcamentoSemBobina());
		Combo comboModeloOrcamento = cvModeloOrcamento.getCombo();
		GridData gdComboModeloOrcamento = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdComboModeloOrcamento.widthHint = 100;
		comboModeloOrcamento.setLayoutData(gdComboModeloOrcamento);
		formToolkit.paintBordersFor(comboModeloOrcamento);
		// Six empty labels complete the Tipo row: 1+1+6 = 8.
		new Label(compositeOrcamento, SWT.NONE);
		new Label(compositeOrcamento, SWT.NONE);
		new Label(compositeOrcamento, SWT.NONE);
		new Label(compositeOrcamento, SWT.NONE);
		new Label(compositeOrcamento, SWT.NONE);
		new Label(compositeOrcamento, SWT.NONE);

		// Bound to solicitarTipoRelatorioOrcamento; spans all 8 columns.
		btnSolicitarOTipoDeRelatorioOrcamento = new Button(compositeOrcamento, SWT.CHECK);
		btnSolicitarOTipoDeRelatorioOrcamento.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 8, 1));
		formToolkit.adapt(btnSolicitarOTipoDeRelatorioOrcamento, true, true);
		btnSolicitarOTipoDeRelatorioOrcamento.setText("Solicitar o tipo de relatório ao salvar");

		// Bound to imprimirAutomaticamenteOrcamento; spans 8 and grabs horizontal space.
		btnImpressoAutomaticaOrcamento = new Button(compositeOrcamento, SWT.CHECK);
		btnImpressoAutomaticaOrcamento.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 8, 1));
		btnImpressoAutomaticaOrcamento.setText("Impressão automática após salvo o orçamento");
		btnImpressoAutomaticaOrcamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Buttons and count follow the checkbox; unchecking runs
				// limparImpressoraOrcamento.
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

		// Read-only display of grupoImpressaoOrcamento.codigoNomeImpressora.
		txtImpressoraOrcamento = new Text(compositeOrcamento, SWT.BORDER);
		txtImpressoraOrcamento.setEnabled(false);
		txtImpressoraOrcamento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 1));
		formToolkit.adapt(txtImpressoraOrcamento, true, true);

		btnSelecionarImpressoraOrcamento = new Button(compositeOrcamento, SWT.NONE);
		btnSelecionarImpressoraOrcamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A null result leaves the quote group as it was.
				GrupoImpressao grupoImpressao = DialogHelper.openGrupoImpressaoSelecionDialog();
				if (grupoImpressao == null) {
					return;
				}
				// Stores the quote group, re-enables the count and rebinds so the text shows it.
				viewModel.getParametroImpressao().setGrupoImpressaoOrcamento(grupoImpressao);
				spinnerQuantidadeGeradaOrcamento.setEnabled(btnImpressoAutomaticaOrcamento.getSelection());
				initDataBinding();
			}
		});
		btnSelecionarImpressoraOrcamento.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		// Start state only from the stored automatic flag.
		btnSelecionarImpressoraOrcamento.setEnabled(viewModel.getParametroImpressao().isImprimirAutomaticamenteOrcamento());
		formToolkit.adapt(btnSelecionarImpressoraOrcamento, true, true);

		btnLimparImpressoraOrcamento = new Button(compositeOrcamento, SWT.NONE);
		btnLimparImpressoraOrcamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (MessageHelper.openQuestionYesNo(perguntaRemoverImpressora) != IDialogConstants.YES_ID) {
					return;
				}
				// Clears the quote group, its text and its count.
				limparImpressoraOrcamento();
			}
		});
		btnLimparImpressoraOrcamento.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		// Start state only from the stored automatic flag.
		btnLimparImpressoraOrcamento.setEnabled(viewModel.getParametroImpressao().isImprimirAutomaticamenteOrcamento());
		formToolkit.adapt(btnLimparImpressoraOrcamento, true, true);

		Section sctnCreditoCliente = formToolkit.createSection(compositeImpressaoPedidos, Section.TITLE_BAR);
		sctnCreditoCliente.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnCreditoCliente);
		sctnCreditoCliente.setText("Crédito de cliente");

		Composite compositeCreditoCliente = formToolkit.createComposite(sctnCreditoCliente, SWT.NONE);
		formToolkit.paintBordersFor(compositeCreditoCliente);
		sctnCreditoCliente.setClient(compositeCreditoCliente);
		// Eight columns, same arrangement as the Vendas sections.
		compositeCreditoCliente.setLayout(new GridLayout(8, false));

		Label lblModeloImpressoraCreditoCliente = new Label(compositeCreditoCliente, SWT.NONE);
		lblModeloImpressoraCreditoCliente.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblModeloImpressoraCreditoCliente, true, true);
		lblModeloImpressoraCreditoCliente.setText(modelo);

		cvImpressoraCreditoCliente = new ComboViewer(compositeCreditoCliente, SWT.READ_ONLY);
		// A4 disables spnMargemCreditoCliente; any other type enables it.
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
		// Input from getTipoImpressao58mm; bound to tipoImpressoraCreditoCliente.
		cvImpressoraCreditoCliente.setInput(TipoImpressoraEnum.getTipoImpressao58mm());

		Label lblMargemEsquerdaCreditoCliente = new Label(compositeCreditoCliente, SWT.NONE);
		lblMargemEsquerdaCreditoCliente.setText(margemEsquerda);
		formToolkit.adapt(lblMargemEsquerdaCreditoCliente, true, true);

		// Bound to margemLeftCreditoCliente, limited to 0..20.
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
		// Enabled at build only when automatic printing of client credit is stored; bound to
		// printNumberCreditoCliente.
		spinnerQuantidadeGeradaCreditoCliente
				.setEnabled(viewModel.getParametroImpressao().isImprimirAutomaticamenteCreditoCliente());
		spinnerQuantidadeGeradaCreditoCliente.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		formToolkit.adapt(spinnerQuantidadeGeradaCreditoCliente);
		formToolkit.paintBordersFor(spinnerQuantidadeGeradaCreditoCliente);

		// Bound to imprimirAutomaticamenteCreditoCliente.
		btnImpressoAutomaticaCreditoCliente = new Button(compositeCreditoCliente, SWT.CHECK);
		btnImpressoAutomaticaCreditoCliente.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 8, 1));
		btnImpressoAutomaticaCreditoCliente.setText("Impressão automática após salvo o crédito de cliente");
		btnImpressoAutomaticaCreditoCliente.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Buttons and count follow the checkbox; unchecking runs
				// limparImpressoraCreditoCliente.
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

		// Read-only display of grupoImpressaoCreditoCliente.codigoNomeImpressora.
		txtImpressoraCreditoCliente = new Text(compositeCreditoCliente, SWT.BORDER);
		txtImpressoraCreditoCliente.setEnabled(false);
		txtImpressoraCreditoCliente.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 1));
		formToolkit.adapt(txtImpressoraCreditoCliente, true, true);

		btnSelecionarImpressoraCreditoCliente = new Button(compositeCreditoCliente, SWT.NONE);
		btnSelecionarImpressoraCreditoCliente.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A null result leaves the credit group as it was.
				GrupoImpressao grupoImpressao = DialogHelper.openGrupoImpressaoSelecionDialog();
				if (grupoImpressao == null) {
					return;
				}
				// Stores the credit group, re-enables the count and rebinds so the text shows it.
				viewModel.getParametroImpressao().setGrupoImpressaoCreditoCliente(grupoImpressao);
				spinnerQuantidadeGeradaCreditoCliente.setEnabled(btnImpressoAutomaticaCreditoCliente.getSelection());
				initDataBinding();
			}
		});
		btnSelecionarImpressoraCreditoCliente.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		// Start state only from the stored automatic flag.
		btnSelecionarImpressoraCreditoCliente
				.setEnabled(viewModel.getParametroImpressao().isImprimirAutomaticamenteCreditoCliente());
		formToolkit.adapt(btnSelecionarImpressoraCreditoCliente, true, true);

		btnLimparImpressoraCreditoCliente = new Button(compositeCreditoCliente, SWT.NONE);
		btnLimparImpressoraCreditoCliente.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (MessageHelper.openQuestionYesNo(perguntaRemoverImpressora) != IDialogConstants.YES_ID) {
					return;
				}
				// Clears the credit group, its text and its count.
				limparImpressoraCreditoCliente();
			}
		});
		btnLimparImpressoraCreditoCliente.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		// Start state only from the stored automatic flag.
		btnLimparImpressoraCreditoCliente.setEnabled(viewModel.getParametroImpressao().isImprimirAutomaticamenteCreditoCliente());
		formToolkit.adapt(btnLimparImpressoraCreditoCliente, true, true);

		Section sctnParametrosDelivery = formToolkit.createSection(compositeImpressaoPedidos, Section.TITLE_BAR);
		sctnParametrosDelivery.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnParametrosDelivery);
		sctnParametrosDelivery.setText("Delivery");

		// Plain composite adapted to the toolkit, so it gets the same colors as the
		// toolkit-created clients.
		Composite compositeParametrosDelivery = new Composite(sctnParametrosDelivery, SWT.NONE);
		formToolkit.adapt(compositeParametrosDelivery);
		formToolkit.paintBordersFor(compositeParametrosDelivery);
		sctnParametrosDelivery.setClient(compositeParametrosDelivery);
		// Eight columns: type row 1+1+1+1+1+3, then product-view label, combo and checkbox
		// spanning 6, then label, text spanning 4, two buttons and one empty label.
		compositeParametrosDelivery.setLayout(new GridLayout(8, false));

		Label lblTipoImpressao = new Label(compositeParametrosDelivery, SWT.NONE);
		lblTipoImpressao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTipoImpressao, true, true);
		lblTipoImpressao.setText("Tipo de impressão");

		// Uses getTipoImpressaoBobina and has no selection listener, so the margin spinner stays
		// enabled for any type; bound to tipoImpressoraDelivery.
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
		// Same list is assigned again after the checkbox below, before binding selects the stored
		// type.
		cvTipoImpressoraComprovanteDelivery.setInput(TipoImpressoraEnum.getTipoImpressaoBobina());
		formToolkit.paintBordersFor(comboTipoImpressoraComprovantePedido);

		Label lblMargemEsquerda = new Label(compositeParametrosDelivery, SWT.NONE);
		formToolkit.adapt(lblMargemEsquerda, true, true);
		lblMargemEsquerda.setText(margemEsquerda);

		// Bound to margemLeftDelivery, limited to 0..20.
		spnMargemEsquerdaDelivery = new Spinner(compositeParametrosDelivery, SWT.BORDER);
		spnMargemEsquerdaDelivery.setMaximum(20);
		spnMargemEsquerdaDelivery.setMinimum(0);
		formToolkit.adapt(spnMargemEsquerdaDelivery);
		formToolkit.paintBordersFor(spnMargemEsquerdaDelivery);

		Label lblQuantidadeGeradaDelivery = new Label(compositeParametrosDelivery, SWT.NONE);
		formToolkit.adapt(lblQuantidadeGeradaDelivery, true, true);
		lblQuantidadeGeradaDelivery.setText("Quantidade gerada");

		// Bound to printNumberDelivery with a minimum of 1; enabled at build only when automatic
		// delivery printing is stored.
		spinnerQuantidadeGeradaDelivery = new Spinner(compositeParametrosDelivery, SWT.BORDER);
		spinnerQuantidadeGeradaDelivery.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		spinnerQuantidadeGeradaDelivery.setMinimum(1);
		spinnerQuantidadeGeradaDelivery.setEnabled(viewModel.getParametroImpressao().isImprimirAutomaticamenteDelivery());
		// Replaces the layout data set a few lines up with one that grabs horizontal space.
		spinnerQuantidadeGeradaDelivery.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 3, 1));
		formToolkit.adapt(spinnerQuantidadeGeradaDelivery);
		formToolkit.paintBordersFor(spinnerQuantidadeGeradaDelivery);

		Label lblVizualizaoDeProdutos = new Label(compositeParametrosDelivery, SWT.NONE);
		lblVizualizaoDeProdutos.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblVizualizaoDeProdutos, true, true);
		lblVizualizaoDeProdutos.setText("Vizualização de produtos");

		// Bound in initDataBinding to visualizacaoProdutosDelivery; lists every
		// VisualizacaoProdutosDeliveryEnum value.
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

		// Bound to imprimirAutomaticamenteDelivery; spans 6 to complete the product-view row.
		btnImprimirAutomaticamenteDelivery = new Button(compositeParametrosDelivery, SWT.CHECK);
		btnImprimirAutomaticamenteDelivery.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 6, 1));
		btnImprimirAutomaticamenteDelivery.setText("Impressão automática após salvo o delivery");
		btnImprimirAutomaticamenteDelivery.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Buttons and count follow the checkbox; unchecking runs limparImpressoraDelivey.
				btnGrupoImpressaoDeliveryBuscar.setEnabled(btnImprimirAutomaticamenteDelivery.getSelection());
				btnGrupoImpressaoDeliveryLimpar.setEnabled(btnImprimirAutomaticamenteDelivery.getSelection());
				spinnerQuantidadeGeradaDelivery.setEnabled(btnImprimirAutomaticamenteDelivery.getSelection());

				if (!btnImprimirAutomaticamenteDelivery.getSelection()) {
					limparImpressoraDelivey();
				}
			}
		});
		formToolkit.adapt(btnImprimirAutomaticamenteDelivery, true, true);
		cvTipoImpressoraComprovanteDelivery.setInput(TipoImpressoraEnum.getTipoImpressaoBobina());
		formToolkit.paintBordersFor(comboTipoImpressoraComprovantePedido);

		Label lblImpressoraDelivery = new Label(compositeParametrosDelivery, SWT.NONE);
		lblImpressoraDelivery.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblImpressoraDelivery, true, true);
		lblImpressoraDelivery.setText(impressora);

		// Read-only display of grupoImpressaoRelatorioDelivery.codigoNomeImpressora; spans 4.
		txtGrupoImpressaoDelivery = new Text(compositeParametrosDelivery, SWT.BORDER);
		txtGrupoImpressaoDelivery.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1));
		txtGrupoImpressaoDelivery.setEnabled(false);
		formToolkit.adapt(txtGrupoImpressaoDelivery, true, true);

		btnGrupoImpressaoDeliveryBuscar = new Button(compositeParametrosDelivery, SWT.NONE);
		btnGrupoImpressaoDeliveryBuscar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A null result leaves the delivery group as it was.
				GrupoImpressao grupoImpressao = DialogHelper.openGrupoImpressaoSelecionDialog();
				if (grupoImpressao == null) {
					return;
				}
				// Stores the delivery group, re-enables the count and rebinds so the text shows
				// it.
				viewModel.getParametroImpressao().setGrupoImpressaoRelatorioDelivery(grupoImpressao);
				spinnerQuantidadeGeradaDelivery.setEnabled(btnImprimirAutomaticamenteDelivery.getSelection());
				initDataBinding();
			}
		});
		btnGrupoImpressaoDeliveryBuscar.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		// Start state only from the stored automatic flag.
		btnGrupoImpressaoDeliveryBuscar.setEnabled(viewModel.getParametroImpressao().isImprimirAutomaticamenteDelivery());
		formToolkit.adapt(btnGrupoImpressaoDeliveryBuscar, true, true);

		btnGrupoImpressaoDeliveryLimpar = new Button(compositeParametrosDelivery, SWT.NONE);
		btnGrupoImpressaoDeliveryLimpar.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		btnGrupoImpressaoDeliveryLimpar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Both selection listeners on this button run on one click, and each one opens the
				// confirmation on its own. Each goes on only when the answer is YES_ID.
				if (MessageHelper.openQuestionYesNo(perguntaRemoverImpressora) != IDialogConstants.YES_ID) {
					return;
				}
				// Clears the delivery group, its text and its count.
				limparImpressoraDelivey();
			}
		});
		formToolkit.adapt(btnGrupoImpressaoDeliveryLimpar, true, true);
		btnGrupoImpressaoDeliveryLimpar.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		btnGrupoImpressaoDeliveryLimpar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (MessageHelper.openQuestionYesNo(perguntaRemoverImpressora) != IDialogConstants.YES_ID) {
					return;
				}
				// After its own YES_ID answer this listener sets the group to null and rebinds, so
				// the text is refilled from the model; it does not touch the count spinner.
				viewModel.getParametroImpressao().setGrupoImpressaoRelatorioDelivery(null);
				initDataBinding();
			}
		});
		// Start state only from the stored automatic flag.
		btnGrupoImpressaoDeliveryLimpar.setEnabled(viewModel.getParametroImpressao().isImprimirAutomaticamenteDelivery());
		// Empty label closes the 8-column printer row.
		new Label(compositeParametrosDelivery, SWT.NONE);
		GridData gd_sctnComprovantePedido = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		gd_sctnComprovantePedido.heightHint = 164;
		formToolkit.paintBordersFor(comboTipoImpressoraComprovantePedido);
		formToolkit.adapt(lblMargemEsquerda, true, true);
		// Replaces the text of the delivery margin label created above with "Margem a esquerda".
		lblMargemEsquerda.setText("Margem a esquerda");
		GridData gdComboTipoImpressoraComprovantePedido = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdComboTipoImpressoraComprovantePedido.widthHint = 171;
		GridData gdComboTipoImpressora = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdComboTipoImpressora.widthHint = 160;

		// Empty cell in the outer Pedidos grid before the kitchen-receipt section.
		new Label(compositeImpressaoPedidos, SWT.NONE);

		Section sctnComprovante = formToolkit.createSection(compositeImpressaoPedidos, Section.TITLE_BAR);
		sctnComprovante.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		// Layout data is set three times on this section; the call near the end of the method,
		// FILL with horizontal grab, is the one in effect.
		sctnComprovante.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnComprovante);

		Composite compositeComprovantePedido = new Composite(sctnComprovante, SWT.NONE);
		formToolkit.adapt(compositeComprovantePedido);
		formToolkit.paintBordersFor(compositeComprovantePedido);
		sctnComprovante.setClient(compositeComprovantePedido);
		// Five columns: model label, combo, margin label, margin and one empty label; each
		// checkbox spans all 5.
		compositeComprovantePedido.setLayout(new GridLayout(5, false));

		Label lblModeloComprovantePedido = new Label(compositeComprovantePedido, SWT.NONE);
		formToolkit.adapt(lblModeloComprovantePedido, true, true);
		lblModeloComprovantePedido.setText(modelo);

		// Type combo for the order receipt, from getTipoImpressaoBobina; bound to
		// tipoImpressoraComprovantePedidoDelivery.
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

		// Bound to margemLeftComprovantePedidoDelivery, limited to 0..20.
		spnMargemEsquerdaComprovantePedido = new Spinner(compositeComprovantePedido, SWT.BORDER);
		spnMargemEsquerdaComprovantePedido.setMaximum(20);
		spnMargemEsquerdaComprovantePedido.setMinimum(0);
		formToolkit.adapt(spnMargemEsquerdaComprovantePedido);
		formToolkit.paintBordersFor(spnMargemEsquerdaComprovantePedido);
		new Label(compositeComprovantePedido, SWT.NONE);

		// Selection bound to imprimirAutomaticamenteComprovantePedidoDelivery; enabled state bound
		// to gerarComprovantePedidoAoSalvarDelivery in bindingModeloImpressora.
		btnImprimirAutomaticamenteCupom = new Button(compositeComprovantePedido, SWT.CHECK);
		btnImprimirAutomaticamenteCupom.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 5, 1));
		formToolkit.adapt(btnImprimirAutomaticamenteCupom, true, true);
		btnImprimirAutomaticamenteCupom.setText("Imprimir automaticamente comprovante de pedido");

		// Bound to gerarComprovantePedidoAoSalvarDelivery.
		btnGerarComprovante = new Button(compositeComprovantePedido, SWT.CHECK);
		btnGerarComprovante.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Unchecking this box while the automatic receipt is checked also unchecks that
				// one. Example: both checked, the user unchecks view, and the automatic box is
				// unchecked too.
				if (btnImprimirAutomaticamenteCupom.getSelection() && !btnGerarComprovante.getSelection()) {
					btnImprimirAutomaticamenteCupom.setSelection(false);
				}
			}
		});
		btnGerarComprovante.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 5, 1));
		formToolkit.adapt(btnGerarComprovante, true, true);
		btnGerarComprovante.setText("Visualizar comprovante do pedido ao salvar pedido");

		// Bound to imprimirComprovanteCozinhaUnitario; no listener.
		btnImprimirComprovanteCozinhaUnitario = new Button(compositeComprovantePedido, SWT.CHECK);
		btnImprimirComprovanteCozinhaUnitario.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 5, 1));
		formToolkit.adapt(btnImprimirComprovanteCozinhaUnitario, true, true);
		btnImprimirComprovanteCozinhaUnitario.setText("Imprimir comprovante da cozinha em modo unitário");

		// Bound to gerarComprovanteAdicaoRemocaoComplemento.
		btnGerarComprovanteAdicacaoRemocaoComplemento = new Button(compositeComprovantePedido, SWT.CHECK);
		btnGerarComprovanteAdicacaoRemocaoComplemento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Mirrors this box into the automatic one: checking it checks and enables
				// automatic printing, unchecking it unchecks and disables it.
				btnImprimirAutomaticamenteAdicaoRemocaoComplemento
						.setSelection(btnGerarComprovanteAdicacaoRemocaoComplemento.getSelection());
				btnImprimirAutomaticamenteAdicaoRemocaoComplemento
						.setEnabled(btnGerarComprovanteAdicacaoRemocaoComplemento.getSelection());
			}
		});
		btnGerarComprovanteAdicacaoRemocaoComplemento.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 5, 1));
		btnGerarComprovanteAdicacaoRemocaoComplemento.setText("Gerar comprovante de Adição e remoção de complemento");
		formToolkit.adapt(btnGerarComprovanteAdicacaoRemocaoComplemento, true, true);

		// Bound to imprimirAutomaticamenteAdicaoRemocaoComplemento; its enabled state is only set
		// by the listener above.
		btnImprimirAutomaticamenteAdicaoRemocaoComplemento = new Button(compositeComprovantePedido, SWT.CHECK);
		btnImprimirAutomaticamenteAdicaoRemocaoComplemento.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 5, 1));
		btnImprimirAutomaticamenteAdicaoRemocaoComplemento.setText("Impressão automática de Adição e remoção de complemento");
		formToolkit.adapt(btnImprimirAutomaticamenteAdicaoRemocaoComplemento, true, true);
		sctnComprovante.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnComprovante);
		// Title set last, after the client and its widgets exist.
		sctnComprovante.setText("Comprovante cozinha");

	}


	/**
	 * Builds the Relatórios tab: cash movement, summary, detail, supply/bleed and products-sold
	 * reports, with the same checkbox-driven button pattern as the other tabs.
	 */
	private void createTabItemRelatorios() {
		final TabItem tbtmImpressaoRelatorios = new TabItem(tabFolderPreferencias, SWT.NONE);
		tbtmImpressaoRelatorios.setText("Relatórios");
		tbtmImpressaoRelatorios.setImage(ImageEnum.ICONE_RELATORIO.getImage());

		final Composite compositeImpressaoRelatorios = new Composite(tabFolderPreferencias, SWT.NONE);
		tbtmImpressaoRelatorios.setControl(compositeImpressaoRelatorios);
		formToolkit.paintBordersFor(compositeImpressaoRelatorios);
		// Two-column outer grid: five sections, the supply/bleed one spanning two rows.
		compositeImpressaoRelatorios.setLayout(new GridLayout(2, false));

		final Section sctnRelatorioDeMovimentao = formToolkit.createSection(compositeImpressaoRelatorios,
				Section.TITLE_BAR);
		sctnRelatorioDeMovimentao
				.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnRelatorioDeMovimentao);
		sctnRelatorioDeMovimentao.setText("Relatório de movimentação do caixa");

		final Composite compositeImpressaoRelatorio = new Composite(sctnRelatorioDeMovimentao, SWT.NONE);
		formToolkit.adapt(compositeImpressaoRelatorio);
		formToolkit.paintBordersFor(compositeImpressaoRelatorio);
		sctnRelatorioDeMovimentao.setClient(compositeImpressaoRelatorio);
		// Eight columns for the cash movement report.
		compositeImpressaoRelatorio.setLayout(new GridLayout(8, false));

		final Label lblModeloImpressoraRelatorioMovCaixa = new Label(compositeImpressaoRelatorio, SWT.NONE);
		lblModeloImpressoraRelatorioMovCaixa.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblModeloImpressoraRelatorioMovCaixa.setText(modelo);
		formToolkit.adapt(lblModeloImpressoraRelatorioMovCaixa, true, true);

		cvImpressoraRelatorioMovCaixa = new ComboViewer(compositeImpressaoRelatorio, SWT.READ_ONLY);
		// Inverse margin rule: only 80MM and 58MM enable the margin; any other type disables it.
		cvImpressoraRelatorioMovCaixa.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				final TipoImpressoraEnum impressoraSelecionada = (TipoImpressoraEnum) SelectionHelper
						.getObject(cvImpressoraRelatorioMovCaixa.getSelection());

				if (impressoraSelecionada.equals(TipoImpressoraEnum.IMPRESSAO_80MM)
						|| impressoraSelecionada.equals(TipoImpressoraEnum.IMPRESSAO_58MM)) {
					spnMargemRelatorioMovCaixa.setEnabled(true);
				} else {
					spnMargemRelatorioMovCaixa.setEnabled(false);
				}
			}
		});
		final Combo comboImpressoraRelatorioMovCaixa = cvImpressoraRelatorioMovCaixa.getCombo();
		// LEFT alignment with a 100-pixel preferred width.
		final GridData gdComboImpressoraRelatorioMovCaixa = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdComboImpressoraRelatorioMovCaixa.widthHint = 100;
		comboImpressoraRelatorioMovCaixa.setLayoutData(gdComboImpressoraRelatorioMovCaixa);
		cvImpressoraRelatorioMovCaixa.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((TipoImpressoraEnum) element).getImpressora();
			}
		});
		cvImpressoraRelatorioMovCaixa.setContentProvider(ArrayContentProvider.getInstance());
		// Input from getTipoImpressao58mm; bound to tipoImpressoraRelatorioMovCaixa.
		cvImpressoraRelatorioMovCaixa.setInput(TipoImpressoraEnum.getTipoImpressao58mm());
		formToolkit.paintBordersFor(comboImpressoraRelatorioMovCaixa);

		final Label lblMargemEsquerdaRelatorioMovCaixa = new Label(compositeImpressaoRelatorio, SWT.NONE);
		lblMargemEsquerdaRelatorioMovCaixa.setText(margemEsquerda);
		formToolkit.adapt(lblMargemEsquerdaRelatorioMovCaixa, true, true);

		// Bound to margemLeftRelatorioMovCaixa, limited to 0..20.
		spnMargemRelatorioMovCaixa = new Spinner(compositeImpressaoRelatorio, SWT.BORDER);
		spnMargemRelatorioMovCaixa.setToolTipText(mensagemMargemEsquerda);
		spnMargemRelatorioMovCaixa.setMaximum(20);
		spnMargemRelatorioMovCaixa.setMinimum(0);
		formToolkit.adapt(spnMargemRelatorioMovCaixa);
		formToolkit.paintBordersFor(spnMargemRelatorioMovCaixa);

		final Label lblQuantidadeGeradaRelatorioMovCaixa = new Label(compositeImpressaoRelatorio, SWT.NONE);
		formToolkit.adapt(lblQuantidadeGeradaRelatorioMovCaixa, true, true);
		lblQuantidadeGeradaRelatorioMovCaixa.setText("Quantidade gerada");

		spinnerQuantidadeGeradaMovCaixa = new Spinner(compositeImpressaoRelatorio, SWT.BORDER);
		spinnerQuantidadeGeradaMovCaixa.setMinimum(1);
		spinnerQuantidadeGeradaMovCaixa.setSelection(1);
		// Enabled at build only when automatic printing of the report is stored; bound to
		// printNumberRelatorioMovimentacaoCaixa.
		spinnerQuantidadeGeradaMovCaixa
				.setEnabled(viewModel.getParametroImpressao().isImprimirAutomaticamenteRelatorioMovCaixa());
		spinnerQuantidadeGeradaMovCaixa.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		formToolkit.adapt(spinnerQuantidadeGeradaMovCaixa);
		formToolkit.paintBordersFor(spinnerQuantidadeGeradaMovCaixa);

		// Bound to imprimirAutomaticamenteRelatorioMovCaixa.
		btnImpressoAutomticaAps = new Button(compositeImpressaoRelatorio, SWT.CHECK);
		btnImpressoAutomticaAps.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 8, 1));
		btnImpressoAutomticaAps.setText("Imprimir relatório movimentação de caixa automaticamente após fechar o caixa");
		btnImpressoAutomticaAps.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Buttons and count follow the checkbox; unchecking runs
				// limparImpressoraMovimentacaoCaixa.
				btnSelecionarImpressoraMovimentacaoCaixa.setEnabled(btnImpressoAutomticaAps.getSelection());
				btnLimparImpressoraMovimentacaoCaixa.setEnabled(btnImpressoAutomticaAps.getSelection());
				spinnerQuantidadeGeradaMovCaixa.setEnabled(btnImpressoAutomticaAps.getSelection());
				if (!btnImpressoAutomticaAps.getSelection()) {
					limparImpressoraMovimentacaoCaixa();
				}
			}
		});
		formToolkit.adapt(btnImpressoAutomticaAps, true, true);

		// A local label of this method; the name matches one in createTabItemPedidos, but they are
		// separate widgets.
		final Label lblImpressoraCreditoCliente = new Label(compositeImpressaoRelatorio, SWT.NONE);
		lblImpressoraCreditoCliente.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblImpressoraCreditoCliente, true, true);
		lblImpressoraCreditoCliente.setText(impressora);

		// Read-only display of grupoImpressaoRelatorioMovimentacaoCaixa.codigoNomeImpressora.
		txtImpressoraMovimentacaoCaixa = new Text(compositeImpressaoRelatorio, SWT.BORDER);
		txtImpressoraMovimentacaoCaixa.setEnabled(false);
		txtImpressoraMovimentacaoCaixa.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 1));
		formToolkit.adapt(txtImpressoraMovimentacaoCaixa, true, true);

		btnSelecionarImpressoraMovimentacaoCaixa = new Button(compositeImpressaoRelatorio, SWT.NONE);
		btnSelecionarImpressoraMovimentacaoCaixa.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A null result leaves the cash-movement group as it was.
				final GrupoImpressao grupoImpressao = DialogHelper.openGrupoImpressaoSelecionDialog();
				if (grupoImpressao == null) {
					return;
				}
				// Stores the group, re-enables the count and rebinds so the text shows it.
				viewModel.getParametroImpressao().setGrupoImpressaoRelatorioMovimentacaoCaixa(grupoImpressao);
				spinnerQuantidadeGeradaMovCaixa.setEnabled(btnImpressoAutomticaAps.getSelection());
				initDataBinding();
			}
		});
		btnSelecionarImpressoraMovimentacaoCaixa.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		// Start state only from the stored automatic flag.
		btnSelecionarImpressoraMovimentacaoCaixa
				.setEnabled(viewModel.getParametroImpressao().isImprimirAutomaticamenteRelatorioMovCaixa());
		formToolkit.adapt(btnSelecionarImpressoraMovimentacaoCaixa, true, true);

		btnLimparImpressoraMovimentacaoCaixa = new Button(compositeImpressaoRelatorio, SWT.NONE);
		btnLimparImpressoraMovimentacaoCaixa.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The printer is cleared only when the dialog returns YES_ID. Any other result leaves
				// the chosen printer in place.
				if (MessageHelper.openQuestionYesNo(perguntaRemoverImpressora) != IDialogConstants.YES_ID) {
					return;
				}
				// Clears the cash-movement group, its text and its count.
				limparImpressoraMovimentacaoCaixa();
			}
		});
		btnLimparImpressoraMovimentacaoCaixa.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		// Start state only from the stored automatic flag.
		btnLimparImpressoraMovimentacaoCaixa
				.setEnabled(viewModel.getParametroImpressao().isImprimirAutomaticamenteRelatorioMovCaixa());
		formToolkit.adapt(btnLimparImpressoraMovimentacaoCaixa, true, true);

		final Section sctnResumoVendas = formToolkit.createSection(compositeImpressaoRelatorios, Section.TITLE_BAR);
		final GridData gdSctnResumoVendas = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		// Preferred height of 78 pixels for the summary section.
		gdSctnResumoVendas.heightHint = 78;
		sctnResumoVendas.setLayoutData(gdSctnResumoVendas);
		formToolkit.paintBordersFor(sctnResumoVendas);
		sctnResumoVendas.setText("Relatório resumo de vendas/caixa/cartões/serviços/pix");

		final Composite compositeResumoVendas = new Composite(sctnResumoVendas, SWT.NONE);
		formToolkit.adapt(compositeResumoVendas);
		formToolkit.paintBordersFor(compositeResumoVendas);
		sctnResumoVendas.setClient(compositeResumoVendas);
		// Seven columns; this section has no model combo.
		compositeResumoVendas.setLayout(new GridLayout(7, false));

		final Label lblMargemEsquerdaRelatorioResumoCaixa = new Label(compositeResumoVendas, SWT.NONE);
		// Label spans 2, then margin, count label, count and two empty labels: 2+1+1+1+2 = 7.
		lblMargemEsquerdaRelatorioResumoCaixa.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		lblMargemEsquerdaRelatorioResumoCaixa.setText(margemEsquerda);
		formToolkit.adapt(lblMargemEsquerdaRelatorioResumoCaixa, true, true);

		// Bound to margemLeftRelatorioResumoCaixa, limited to 0..20.
		spnMargemRelatorioResumoCaixa = new Spinner(compositeResumoVendas, SWT.BORDER);
		spnMargemRelatorioResumoCaixa.setToolTipText(mensagemMargemEsquerda);
		spnMargemRelatorioResumoCaixa.setMaximum(20);
		spnMargemRelatorioResumoCaixa.setMinimum(0);
		formToolkit.adapt(spnMargemRelatorioResumoCaixa);
		formToolkit.paintBordersFor(spnMargemRelatorioResumoCaixa);

		final Label lblQuantidadeGeradaResumoVendas = new Label(compositeResumoVendas, SWT.NONE);
		formToolkit.adapt(lblQuantidadeGeradaResumoVendas, true, true);
		lblQuantidadeGeradaResumoVendas.setText("Quantidade gerada");

		spinnerQuantidadeGeradaResumoVendas = new Spinner(compositeResumoVendas, SWT.BORDER);
		spinnerQuantidadeGeradaResumoVendas.setMinimum(1);
		spinnerQuantidadeGeradaResumoVendas.setSelection(1);
		// Enabled at build only when automatic summary printing is stored; bound to
		// printNumberRelatorioResumoVendas.
		spinnerQuantidadeGeradaResumoVendas
				.setEnabled(viewModel.getParametroImpressao().isImprimirAutomaticamenteRelatoriosResumos());
		formToolkit.adapt(spinnerQuantidadeGeradaResumoVendas);
		formToolkit.paintBordersFor(spinnerQuantidadeGeradaResumoVendas);
		// Two empty labels complete the first 7-column row.
		new Label(compositeResumoVendas, SWT.NONE);
		new Label(compositeResumoVendas, SWT.NONE);

		btnImprimirResumoVendas = new Button(compositeResumoVendas, SWT.CHECK);
		// First layout data, spanning 2; replaced below.
		btnImprimirResumoVendas.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		btnImprimirResumoVendas.setText("Imprimir relatório de resumos automaticamente após fechar o caixa");
		btnImprimirResumoVendas.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Buttons and count follow the checkbox; unchecking runs
				// limparImpressoraResumoVendas.
				btnSelecionarImpressoraRelatorioResumoVendas.setEnabled(btnImprimirResumoVendas.getSelection());
				btnLimparImpressoraRelatorioResumoVendas.setEnabled(btnImprimirResumoVendas.getSelection());
				spinnerQuantidadeGeradaResumoVendas.setEnabled(btnImprimirResumoVendas.getSelection());

				if (!btnImprimirResumoVendas.getSelection()) {
					limparImpressoraResumoVendas();
				}
			}
		});
		// Replaces the 2-column layout data set above with a full 7-column span.
		btnImprimirResumoVendas.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 7, 1));
		formToolkit.adapt(btnImprimirResumoVendas, true, true);

		final Label lblImpressoraResumoVendas = new Label(compositeResumoVendas, SWT.NONE);
		lblImpressoraResumoVendas.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblImpressoraResumoVendas, true, true);
		lblImpressoraResumoVendas.setText(impressora);

		// Text spans 4, so label, text and two buttons make 1+4+1+1 = 7.
		txtImpressoraRelatorioResumoVendas = new Text(compositeResumoVendas, SWT.BORDER);
		txtImpressoraRelatorioResumoVendas.setEnabled(false);
		txtImpressoraRelatorioResumoVendas.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1));
		formToolkit.adapt(txtImpressoraRelatorioResumoVendas, true, true);

		btnSelecionarImpressoraRelatorioResumoVendas = new Button(compositeResumoVendas, SWT.NONE);
		btnSelecionarImpressoraRelatorioResumoVendas.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A null result leaves the summary group as it was.
				final GrupoImpressao grupoImpressao = DialogHelper.openGrupoImpressaoSelecionDialog();
				if (grupoImpressao == null) {
					return;
				}
				// Stores the summary group, re-enables the count and rebinds so the text shows it.
				viewModel.getParametroImpressao().setGrupoImpressaoRelatorioResumoVendasAndCaixa(grupoImpressao);
				spinnerQuantidadeGeradaResumoVendas.setEnabled(btnImprimirResumoVendas.getSelection());
				initDataBinding();
			}
		});
		btnSelecionarImpressoraRelatorioResumoVendas.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		// Start state only from the stored automatic flag.
		btnSelecionarImpressoraRelatorioResumoVendas
				.setEnabled(viewModel.getParametroImpressao().isImprimirAutomaticamenteRelatoriosResumos());
		formToolkit.adapt(btnSelecionarImpressoraRelatorioResumoVendas, true, true);

		btnLimparImpressoraRelatorioResumoVendas = new Button(compositeResumoVendas, SWT.NONE);
		btnLimparImpressoraRelatorioResumoVendas.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (MessageHelper.openQuestionYesNo(perguntaRemoverImpressora) != IDialogConstants.YES_ID) {
					return;
				}
				// Clears the summary group, its text and its count.
				limparImpressoraResumoVendas();
			}
		});
		btnLimparImpressoraRelatorioResumoVendas.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		btnLimparImpressoraRelatorioResumoVendas
				.setEnabled(viewModel.getParametroImpressao().isImprimirAutomaticamenteRelatoriosResumos());
		formToolkit.adapt(btnLimparImpressoraRelatorioResumoVendas, true, true);

		// A single checkbox with no printer or count.
		final Section sctnDetalhamentoVendas = formToolkit.createSection(compositeImpressaoRelatorios,
				Section.TITLE_BAR);
		sctnDetalhamentoVendas.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnDetalhamentoVendas);
		sctnDetalhamentoVendas.setText("Relatório de detalhamento de vendas por documento");

		final Composite compositeDetalhamentoVendas = formToolkit.createComposite(sctnDetalhamentoVendas, SWT.NONE);
		formToolkit.paintBordersFor(compositeDetalhamentoVendas);
		sctnDetalhamentoVendas.setClient(compositeDetalhamentoVendas);
		compositeDetalhamentoVendas.setLayout(new GridLayout(1, false));

		// Bound to gerarRelatorioDetalhamentoVendas; no listener.
		btnGerarRelatorioDetalhamentoVenda = new Button(compositeDetalhamentoVendas, SWT.CHECK);
		btnGerarRelatorioDetalhamentoVenda
				.setText("Imprimir relatório de detalhamento de venda automaticamente após fechar o caixa");
		formToolkit.adapt(btnGerarRelatorioDetalhamentoVenda, true, true);

		final Section sctnSuprimentoSangria = formToolkit.createSection(compositeImpressaoRelatorios,
				Section.TITLE_BAR);
		// Spans two rows of the outer grid vertically.
		sctnSuprimentoSangria.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 2));
		formToolkit.paintBordersFor(sctnSuprimentoSangria);
		sctnSuprimentoSangria.setText("Suprimento/Sangria");

		final Composite compositeSuprimentoSangria = new Composite(sctnSuprimentoSangria, SWT.NONE);
		formToolkit.adapt(compositeSuprimentoSangria);
		formToolkit.paintBordersFor(compositeSuprimentoSangria);
		sctnSuprimentoSangria.setClient(compositeSuprimentoSangria);
		// Eight columns for the supply/bleed section.
		compositeSuprimentoSangria.setLayout(new GridLayout(8, false));

		final Label lblModeloImpressoraSuprimentosSangrias = new Label(compositeSuprimentoSangria, SWT.NONE);
		lblModeloImpressoraSuprimentosSangrias.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblModeloImpressoraSuprimentosSangrias.setText(modelo);
		formToolkit.adapt(lblModeloImpressoraSuprimentosSangrias, true, true);

		// Uses getTipoImpressaoBobina and has no selection listener, so the margin spinner stays
		// enabled for any type.
		cvImpressoraRelatorioSuprimentoSangriaCaixa = new ComboViewer(compositeSuprimentoSangria, SWT.READ_ONLY);
		final Combo comboImpressoraRelatorioSuprimSangriaCaixa = cvImpressoraRelatorioSuprimentoSangriaCaixa
				.getCombo();
		final GridData gdComboImpressoraRelatorioSupriSangiraCaixa = new GridData(SWT.LEFT, SWT.CENTER, false, false,
				1, 1);
		gdComboImpressoraRelatorioSupriSangiraCaixa.widthHint = 100;
		comboImpressoraRelatorioSuprimSangriaCaixa.setLayoutData(gdComboImpressoraRelatorioSupriSangiraCaixa);
		cvImpressoraRelatorioSuprimentoSangriaCaixa.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((TipoImpressoraEnum) element).getImpressora();
			}
		});
		cvImpressoraRelatorioSuprimentoSangriaCaixa.setContentProvider(ArrayContentProvider.getInstance());
		// Bound to tipoImpressoraRelatorioSangriasSuprimentosCaixa.
		cvImpressoraRelatorioSuprimentoSangriaCaixa.setInput(TipoImpressoraEnum.getTipoImpressaoBobina());
		formToolkit.paintBordersFor(comboImpressoraRelatorioSuprimSangriaCaixa);

		final Label lblMargemEsquerdaRelatorioComprovanteSangria = new Label(compositeSuprimentoSangria, SWT.NONE);
		lblMargemEsquerdaRelatorioComprovanteSangria.setText(margemEsquerda);
		formToolkit.adapt(lblMargemEsquerdaRelatorioComprovanteSangria, true, true);

		// Bound to margemLeftComprovanteSangria, limited to 0..20.
		spnMargemRelatorioComprovanteSangria = new Spinner(compositeSuprimentoSangria, SWT.BORDER);
		spnMargemRelatorioComprovanteSangria.setToolTipText(mensagemMargemEsquerda);
		spnMargemRelatorioComprovanteSangria.setMaximum(20);
		spnMargemRelatorioComprovanteSangria.setMinimum(0);
		formToolkit.adapt(spnMargemRelatorioComprovanteSangria);
		formToolkit.paintBordersFor(spnMargemRelatorioComprovanteSangria);

		final Label lblQuantidadeGeradaSangria = new Label(compositeSuprimentoSangria, SWT.NONE);
		formToolkit.adapt(lblQuantidadeGeradaSangria, true, true);
		lblQuantidadeGeradaSangria.setText("Quantidade gerada");

		spinnerQuantidadeGeradaSangria = new Spinner(compositeSuprimentoSangria, SWT.BORDER);
		spinnerQuantidadeGeradaSangria.setMinimum(1);
		spinnerQuantidadeGeradaSangria.setSelection(1);
		// Enabled at build only when automatic printing of the bleed receipt is stored; bound to
		// printNumberRelatorioSuprimento.
		spinnerQuantidadeGeradaSangria
				.setEnabled(viewModel.getParametroImpressao().isImprimirAutomaticamenteComprovanteSangria());
		formToolkit.adapt(spinnerQuantidadeGeradaSangria);
		formToolkit.paintBordersFor(spinnerQuantidadeGeradaSangria);

		// Two empty labels complete the first row: 1+1+1+1+1+1+2 = 8.
		new Label(compositeSuprimentoSangria, SWT.NONE);
		new Label(compositeSuprimentoSangria, SWT.NONE);

		// Bound to imprimirAutomaticamenteRelatorioSuprimentoSangria; no listener, so it does not
		// affect the printer buttons.
		btnImprimirAutomaticamenteSangriaSuprimento = new Button(compositeSuprimentoSangria, SWT.CHECK);
		formToolkit.adapt(btnImprimirAutomaticamenteSangriaSuprimento, true, true);
		btnImprimirAutomaticamenteSangriaSuprimento.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 8, 1));
		btnImprimirAutomaticamenteSangriaSuprimento
				.setText("Imprimir relatório de suprimento/sangria automaticamente após fechar o caixa");

		// Bound to imprimirAutomaticamenteComprovanteSangria; this checkbox, not the report one
		// above, drives the printer buttons.
		btnImprimirComprovanteSangria = new Button(compositeSuprimentoSangria, SWT.CHECK);
		btnImprimirComprovanteSangria.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		btnImprimirComprovanteSangria.setText("Imprimir relatório de comprovante de sangria automaticamente");
		btnImprimirComprovanteSangria.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Buttons and count follow the checkbox; unchecking runs limparImpressoraSangria.
				btnSelecionarImpressoraRelatorioComprovanteSangria.setEnabled(btnImprimirComprovanteSangria.getSelection());
				btnLimparImpressoraRelatorioComprovanteSangria.setEnabled(btnImprimirComprovanteSangria.getSelection());
				spinnerQuantidadeGeradaSangria.setEnabled(btnImprimirComprovanteSangria.getSelection());

				if (!btnImprimirComprovanteSangria.getSelection()) {
					limparImpressoraSangria();
				}
			}
		});
		// Replaces the 3-column layout data set above with a full 8-column span.
		btnImprimirComprovanteSangria.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 8, 1));
		formToolkit.adapt(btnImprimirComprovanteSangria, true, true);

		final Label lblImpressoraComprovanteSangria = new Label(compositeSuprimentoSangria, SWT.NONE);
		lblImpressoraComprovanteSangria.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblImpressoraComprovanteSangria, true, true);
		lblImpressoraComprovanteSangria.setText(impressora);

		// Read-only display of grupoImpressaoComprovanteSangria.codigoNomeImpressora.
		txtImpressoraRelatorioComprovanteSangria = new Text(compositeSuprimentoSangria, SWT.BORDER);
		txtImpressoraRelatorioComprovanteSangria.setEnabled(false);
		txtImpressoraRelatorioComprovanteSangria.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 1));
		formToolkit.adapt(txtImpressoraRelatorioComprovanteSangria, true, true);

		btnSelecionarImpressoraRelatorioComprovanteSangria = new Button(compositeSuprimentoSangria, SWT.NONE);
		btnSelecionarImpressoraRelatorioComprovanteSangria.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A null result leaves the bleed group as it was.
				final GrupoImpressao grupoImpressao = DialogHelper.openGrupoImpressaoSelecionDialog();
				if (grupoImpressao == null) {
					return;
				}
				// Stores the bleed group, re-enables the count and rebinds so the text shows it.
				viewModel.getParametroImpressao().setGrupoImpressaoComprovanteSangria(grupoImpressao);
				spinnerQuantidadeGeradaSangria.setEnabled(btnImprimirComprovanteSangria.getSelection());
				initDataBinding();
			}
		});
		btnSelecionarImpressoraRelatorioComprovanteSangria.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		// Start state only from the stored flag.
		btnSelecionarImpressoraRelatorioComprovanteSangria
				.setEnabled(viewModel.getParametroImpressao().isImprimirAutomaticamenteComprovanteSangria());
		formToolkit.adapt(btnSelecionarImpressoraRelatorioComprovanteSangria, true, true);

		btnLimparImpressoraRelatorioComprovanteSangria = new Button(compositeSuprimentoSangria, SWT.NONE);
		btnLimparImpressoraRelatorioComprovanteSangria.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (MessageHelper.openQuestionYesNo(perguntaRemoverImpressora) != IDialogConstants.YES_ID) {
					return;
				}
				// Clears the bleed group, its text and its count.
				limparImpressoraSangria();
			}
		});
		btnLimparImpressoraRelatorioComprovanteSangria.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		// Start state only from the stored flag.
		btnLimparImpressoraRelatorioComprovanteSangria
				.setEnabled(viewModel.getParametroImpressao().isImprimirAutomaticamenteComprovanteSangria());
		formToolkit.adapt(btnLimparImpressoraRelatorioComprovanteSangria, true, true);

		final Section sctnRelatorioProdutosVendidos = formToolkit.createSection(compositeImpressaoRelatorios,
				Section.TITLE_BAR);
		sctnRelatorioProdutosVendidos.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnRelatorioProdutosVendidos);
		sctnRelatorioProdutosVendidos.setText("Relatório de produtos vendidos");

		final Composite compositeRelatorioProdutosVendidos = formToolkit.createComposite(sctnRelatorioProdutosVendidos,
				SWT.NONE);
		formToolkit.paintBordersFor(compositeRelatorioProdutosVendidos);
		sctnRelatorioProdutosVendidos.setClient(compositeRelatorioProdutosVendidos);
		// Eight columns for the products-sold report.
		compositeRelatorioProdutosVendidos.setLayout(new GridLayout(8, false));

		final Label lblModeloProdutosVendidos = new Label(compositeRelatorioProdutosVendidos, SWT.NONE);
		lblModeloProdutosVendidos.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblModeloProdutosVendidos, true, true);
		lblModeloProdutosVendidos.setText(modelo);

		cvTipoFolhaRelatorioProdutosVendidos = new ComboViewer(compositeRelatorioProdutosVendidos, SWT.READ_ONLY);
		// A4 disables spnMargemEsquerdaProdutosVendidos; any other type enables it.
		cvTipoFolhaRelatorioProdutosVendidos.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				final TipoImpressoraEnum impressoraSelecionada = (TipoImpressoraEnum) SelectionHelper
						.getObject(cvTipoFolhaRelatorioProdutosVendidos.getSelection());
				if (impressoraSelecionada.equals(TipoImpressoraEnum.IMPRESSAO_A4)) {
					spnMargemEsquerdaProdutosVendidos.setEnabled(false);
				} else {
					spnMargemEsquerdaProdutosVendidos.setEnabled(true);
				}
			}
		});
		cvTipoFolhaRelatorioProdutosVendidos.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((TipoImpressoraEnum) element).getImpressora();
			}
		});
		cvTipoFolhaRelatorioProdutosVendidos.setContentProvider(ArrayContentProvider.getInstance());
		// Input from getTipoImpressao58mm; bound to tipoImpressoraRelatorioProdutosVendidos.
		cvTipoFolhaRelatorioProdutosVendidos.setInput(TipoImpressoraEnum.getTipoImpressao58mm());
		final Combo comboImpressoraProdutosVendidos = cvTipoFolhaRelatorioProdutosVendidos.getCombo();
		final GridData gdComboTipoFolhaRelatorioProdutosVendidos = new GridData(SWT.FILL, SWT.CENTER, false, false, 1,
				1);
		gdComboTipoFolhaRelatorioProdutosVendidos.widthHint = 100;
		comboImpressoraProdutosVendidos.setLayoutData(gdComboTipoFolhaRelatorioProdutosVendidos);
		// Selects the first entry as a default; the binding made later replaces it with the stored
		// value.
		comboImpressoraProdutosVendidos.select(0);
		formToolkit.paintBordersFor(comboImpressoraProdutosVendidos);

		final Label lblMargemEsquerdaProdutosVendiso = new Label(compositeRelatorioProdutosVendidos, SWT.NONE);
		lblMargemEsquerdaProdutosVendiso.setText(margemEsquerda);
		formToolkit.adapt(lblMargemEsquerdaProdutosVendiso, true, true);

		spnMargemEsquerdaProdutosVendidos = new Spinner(compositeRelatorioProdutosVendidos, SWT.BORDER);
		spnMargemEsquerdaProdutosVendidos.setToolTipText("A margem deve ser entre 0 a 20");
		spnMargemEsquerdaProdutosVendidos.setMaximum(20);
		// Range 1..20 starting at 1; bound to margemLeftProdutosVendidos.
		spnMargemEsquerdaProdutosVendidos.setMinimum(1);
		spnMargemEsquerdaProdutosVendidos.setSelection(1);
		formToolkit.adapt(spnMargemEsquerdaProdutosVendidos);
		formToolkit.paintBordersFor(spnMargemEsquerdaProdutosVendidos);

		final Label lblQuantidadeGeradaProdutosVendidos = new Label(compositeRelatorioProdutosVendidos, SWT.NONE);
		formToolkit.adapt(lblQuantidadeGeradaProdutosVendidos, true, true);
		lblQuantidadeGeradaProdutosVendidos.setText("Quantidade gerada");

		spinnerQuantidadeGeradaProdutosVendidos = new Spinner(compositeRelatorioProdutosVendidos, SWT.BORDER);
		spinnerQuantidadeGeradaProdutosVendidos.setMinimum(1);
		spinnerQuantidadeGeradaProdutosVendidos.setSelection(1);
		// Enabled at build only when automatic printing of the report is stored; bound to
		// printNumberRealtorioProdutosVendidos.
		spinnerQuantidadeGeradaProdutosVendidos
				.setEnabled(viewModel.getParametroImpressao().isImprimirAutomaticamenteRelatorioProdutosVendidos());
		spinnerQuantidadeGeradaProdutosVendidos.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		formToolkit.adapt(spinnerQuantidadeGeradaProdutosVendidos);
		formToolkit.paintBordersFor(spinnerQuantidadeGeradaProdutosVendidos);

		// Bound to imprimirAutomaticamenteRelatorioProdutosVendidos.
		btnImprimirProdutosVendidosAposFecharCaixa = new Button(compositeRelatorioProdutosVendidos, SWT.CHECK);
		btnImprimirProdutosVendidosAposFecharCaixa.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 8, 1));
		formToolkit.adapt(btnImprimirProdutosVendidosAposFecharCaixa, true, true);
		btnImprimirProdutosVendidosAposFecharCaixa
				.setText("Imprimir relatório de produtos vendidos automaticamente após fechar o caixa");
		btnImprimirProdutosVendidosAposFecharCaixa.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Buttons and count follow the checkbox; unchecking runs
				// limparImpressoraProdutosVendidos.
				btnSelecionarImpressoraProdutosVendidos
						.setEnabled(btnImprimirProdutosVendidosAposFecharCaixa.getSelection());
				btnLimparImpressoraProdutosVendidos.setEnabled(btnImprimirProdutosVendidosAposFecharCaixa.getSelection());
				spinnerQuantidadeGeradaProdutosVendidos
						.setEnabled(btnImprimirProdutosVendidosAposFecharCaixa.getSelection());

				if (!btnImprimirProdutosVendidosAposFecharCaixa.getSelection()) {
					limparImpressoraProdutosVendidos();
				}
			}
		});

		// Bound to agruparProdutosVendidos; no listener.
		btnAgruparProdutosVendidos = new Button(compositeRelatorioProdutosVendidos, SWT.CHECK);
		btnAgruparProdutosVendidos.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 8, 1));
		formToolkit.adapt(btnAgruparProdutosVendidos, true, true);
		btnAgruparProdutosVendidos.setText("Agrupar produtos vendidos");

		final Label lblImpressora = new Label(compositeRelatorioProdutosVendidos, SWT.NONE);
		lblImpressora.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblImpressora, true, true);
		lblImpressora.setText(impressora);

		// Read-only display of grupoImpressaoRelatorioProdutosVendidos.codigoNomeImpressora.
		txtProdutosVendidos = new Text(compositeRelatorioProdutosVendidos, SWT.BORDER);
		txtProdutosVendidos.setEnabled(false);
		txtProdutosVendidos.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 1));
		formToolkit.adapt(txtProdutosVendidos, true, true);

		btnSelecionarImpressoraProdutosVendidos = new Button(compositeRelatorioProdutosVendidos, SWT.NONE);
		btnSelecionarImpressoraProdutosVendidos.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A null result leaves the products-sold group as it was.
				final GrupoImpressao grupoImpressao = DialogHelper.openGrupoImpressaoSelecionDialog();
				if (grupoImpressao == null) {
					return;
				}
				// Stores the group, re-enables the count and rebinds so the text shows it.
				viewModel.getParametroImpressao().setGrupoImpressaoRelatorioProdutosVendidos(grupoImpressao);
				spinnerQuantidadeGeradaProdutosVendidos
						.setEnabled(btnImprimirProdutosVendidosAposFecharCaixa.getSelection());
				initDataBinding();
			}
		});
		btnSelecionarImpressoraProdutosVendidos.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		// Start state only from the stored automatic flag.
		btnSelecionarImpressoraProdutosVendidos
				.setEnabled(viewModel.getParametroImpressao().isImprimirAutomaticamenteRelatorioProdutosVendidos());
		formToolkit.adapt(btnSelecionarImpressoraProdutosVendidos, true, true);

		btnLimparImpressoraProdutosVendidos = new Button(compositeRelatorioProdutosVendidos, SWT.NONE);
		btnLimparImpressoraProdutosVendidos.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (MessageHelper.openQuestionYesNo(perguntaRemoverImpressora) != IDialogConstants.YES_ID) {
					return;
				}
				// Clears the products-sold group, its text and its count.
				limparImpressoraProdutosVendidos();
			}
		});
		btnLimparImpressoraProdutosVendidos.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		// Start state only from the stored automatic flag.
		btnLimparImpressoraProdutosVendidos
				.setEnabled(viewModel.getParametroImpressao().isImprimirAutomaticamenteRelatorioProdutosVendidos());
		formToolkit.adapt(btnLimparImpressoraProdutosVendidos, true, true);

		// Eight empty labels added to the cash-movement composite after its last button, giving
		// that 8-column grid one more row of empty cells.
		new Label(compositeImpressaoRelatorio, SWT.NONE);
		new Label(compositeImpressaoRelatorio, SWT.NONE);
		new Label(compositeImpressaoRelatorio, SWT.NONE);
		new Label(compositeImpressaoRelatorio, SWT.NONE);
		new Label(compositeImpressaoRelatorio, SWT.NONE);
		new Label(compositeImpressaoRelatorio, SWT.NONE);
		new Label(compositeImpressaoRelatorio, SWT.NONE);
		new Label(compositeImpressaoRelatorio, SWT.NONE);
	}


	/**
	 * Builds the Financeiro tab: receipt, promissory note, account statement, bank slip and
	 * installment receipt. Being the last tab, it ends by binding and setting the Pedido enabled
	 * states, both of which addComponents repeats.
	 */
	private void createTabItemFinanceiro() {
		TabItem tbtmFinanceiro = new TabItem(tabFolderPreferencias, SWT.NONE);
		tbtmFinanceiro.setText("Financeiro");
		tbtmFinanceiro.setImage(ResourceManager.getPluginImage("financeiro/maquinaCard16.png"));

		// Created through the toolkit, unlike the other tab composites, so it gets the toolkit's
		// colors directly.
		Composite compositeFinanceiro = formToolkit.createComposite(tabFolderPreferencias, SWT.NONE);
		tbtmFinanceiro.setControl(compositeFinanceiro);
		formToolkit.paintBordersFor(compositeFinanceiro);
		compositeFinanceiro.setLayout(new GridLayout(2, false));

		// Fills and grabs horizontally; the sections alternate between the two columns.
		Section sctnImpressoRecibo = formToolkit.createSection(compositeFinanceiro, Section.TITLE_BAR);
		sctnImpressoRecibo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnImpressoRecibo);
		sctnImpressoRecibo.setText("Comprovante recibo");
		sctnImpressoRecibo.setExpanded(true);

		Composite impressaoRecibo = formToolkit.createComposite(sctnImpressoRecibo, SWT.NONE);
		formToolkit.paintBordersFor(impressaoRecibo);
		sctnImpressoRecibo.setClient(impressaoRecibo);
		// Eight columns for the receipt section.
		impressaoRecibo.setLayout(new GridLayout(8, false));

		Label lblModeloImpressoraRecibo = new Label(impressaoRecibo, SWT.NONE);
		lblModeloImpressoraRecibo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblModeloImpressoraRecibo, true, true);
		lblModeloImpressoraRecibo.setText(modelo);

		cvImpressoraRecibo = new ComboViewer(impressaoRecibo, SWT.READ_ONLY);
		// A4 disables spnMargemRecibo; any other type enables it.
		cvImpressoraRecibo.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				TipoImpressoraEnum impressoraSelecionada = (TipoImpressoraEnum) SelectionHelper.getObject(cvImpressoraRecibo.getSelection());
				if(impressoraSelecionada.equals(TipoImpressoraEnum.IMPRESSAO_A4)) {
					spnMargemRecibo.setEnabled(false);
				} else {
					spnMargemRecibo.setEnabled(true);
				}
			}
		});
		Combo comboImpressoraRecibo = cvImpressoraRecibo.getCombo();
		cvImpressoraRecibo.setLabelProvider(new LabelProvider() {

			@Override
			public String getText(Object element) {
				return ((TipoImpressoraEnum) element).getImpressora();
			}

		});
		GridData gdComboImpressoraRecibo = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdComboImpressoraRecibo.widthHint = 100;
		comboImpressoraRecibo.setLayoutData(gdComboImpressoraRecibo);
		formToolkit.paintBordersFor(comboImpressoraRecibo);
		cvImpressoraRecibo.setContentProvider(ArrayContentProvider.getInstance());
		// Input from getTipoImpressao58mm; bound to tipoImpressoraRecibo.
		cvImpressoraRecibo.setInput(TipoImpressoraEnum.getTipoImpressao58mm());

		Label lblMargemEsquerdaRecibo = new Label(impressaoRecibo, SWT.NONE);
		lblMargemEsquerdaRecibo.setText(margemEsquerda);
		formToolkit.adapt(lblMargemEsquerdaRecibo, true, true);

		// Bound to margemLeftRecibo, limited to 0..20.
		spnMargemRecibo = new Spinner(impressaoRecibo, SWT.BORDER);
		formToolkit.adapt(spnMargemRecibo);
		formToolkit.paintBordersFor(spnMargemRecibo);
		spnMargemRecibo.setToolTipText(mensagemMargemEsquerda);
		spnMargemRecibo.setMaximum(20);
		spnMargemRecibo.setMinimum(0);
		
		Label lblQuantidadeGeradaComprovanteRecibo = new Label(impressaoRecibo, SWT.NONE);
		formToolkit.adapt(lblQuantidadeGeradaComprovanteRecibo, true, true);
		lblQuantidadeGeradaComprovanteRecibo.setText("Quantidade gerada");
		
		spinnerComprovanteRecibo = new Spinner(impressaoRecibo, SWT.BORDER);
		// Only the selection is set, so the spinner keeps SWT's default bounds of 0 and 100; bound
		// to printNumberComprovanteRecibo.
		spinnerComprovanteRecibo.setSelection(1);
		// Enabled at build only when automatic receipt printing is stored.
		spinnerComprovanteRecibo.setEnabled(viewModel.getParametroImpressao().isImprimirAutomaticamenteRecibo());
		formToolkit.adapt(spinnerComprovanteRecibo);
		formToolkit.paintBordersFor(spinnerComprovanteRecibo);
		// Two empty labels complete the first row: 1+1+1+1+1+1+2 = 8.
		new Label(impressaoRecibo, SWT.NONE);
		new Label(impressaoRecibo, SWT.NONE);
		
		// Bound to imprimirAutomaticamenteRecibo.
		btnImpressoAutomaticaRecibo = new Button(impressaoRecibo, SWT.CHECK);
		btnImpressoAutomaticaRecibo.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 8, 1));
		btnImpressoAutomaticaRecibo.setText("Impressão automática do recibo");
		btnImpressoAutomaticaRecibo.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Buttons and count follow the checkbox; unchecking runs limparImpressoraRecibo.
				btnSelecionarImpressoraRecibo.setEnabled(btnImpressoAutomaticaRecibo.getSelection());
				btnLimparImpressoraRecibo.setEnabled(btnImpressoAutomaticaRecibo.getSelection());
				spinnerComprovanteRecibo.setEnabled(btnImpressoAutomaticaRecibo.getSelection());
				if (!btnImpressoAutomaticaRecibo.getSelection()) {
					limparImpressoraRecibo();
				}
			}

		});
		formToolkit.adapt(btnImpressoAutomaticaRecibo, true, true);

		Label lblImpressoraRecibo = new Label(impressaoRecibo, SWT.NONE);
		lblImpressoraRecibo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblImpressoraRecibo, true, true);
		lblImpressoraRecibo.setText(impressora);

		// Read-only display of grupoImpressaoRecibo.codigoNomeImpressora.
		txtImpressoraRecibo = new Text(impressaoRecibo, SWT.BORDER);
		txtImpressoraRecibo.setEnabled(false);
		txtImpressoraRecibo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 1));
		formToolkit.adapt(txtImpressoraRecibo, true, true);

		btnSelecionarImpressoraRecibo = new Button(impressaoRecibo, SWT.NONE);
		btnSelecionarImpressoraRecibo.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				GrupoImpressao grupoImpressao = DialogHelper.openGrupoImpressaoSelecionDialog();
				// Without braces, the return covers only the null case; otherwise the group is
				// stored and the bindings rebuilt.
				if (grupoImpressao == null)
					return;

				// Stores the receipt group, re-enables the count and rebinds so the text shows it.
				viewModel.getParametroImpressao().setGrupoImpressaoRecibo(grupoImpressao);
				spinnerComprovanteRecibo.setEnabled(btnImpressoAutomaticaRecibo.getSelection());
				initDataBinding();
			}

		});
		btnSelecionarImpressoraRecibo.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		// Start state only from the stored automatic flag.
		btnSelecionarImpressoraRecibo.setEnabled(viewModel.getParametroImpressao().isImprimirAutomaticamenteRecibo());
		formToolkit.adapt(btnSelecionarImpressoraRecibo, true, true);

		btnLimparImpressoraRecibo = new Button(impressaoRecibo, SWT.NONE);
		btnLimparImpressoraRecibo.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				if (MessageHelper.openQuestionYesNo(perguntaRemoverImpressora) != IDialogConstants.YES_ID)
					return;
				
				// Clears the receipt group, its text and its count.
				limparImpressoraRecibo();
			}

		});
		btnLimparImpressoraRecibo.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		// Start state only from the stored automatic flag.
		btnLimparImpressoraRecibo.setEnabled(viewModel.getParametroImpressao().isImprimirAutomaticamenteRecibo());
		formToolkit.adapt(btnLimparImpressoraRecibo, true, true);

		Section sctnImpressoPromissoria = formToolkit.createSection(compositeFinanceiro, Section.TITLE_BAR);
		sctnImpressoPromissoria.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnImpressoPromissoria);
		sctnImpressoPromissoria.setText("Comprovante promissória");
		sctnImpressoPromissoria.setExpanded(true);

		Composite impressaoPromissoria = formToolkit.createComposite(sctnImpressoPromissoria, SWT.NONE);
		formToolkit.paintBordersFor(impressaoPromissoria);
		sctnImpressoPromissoria.setClient(impressaoPromissoria);
		// Eight columns for the promissory-note section.
		impressaoPromissoria.setLayout(new GridLayout(8, false));

		Label lblModeloImpressoraPromissoria = new Label(impressaoPromissoria, SWT.NONE);
		lblModeloImpressoraPromissoria.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblModeloImpressoraPromissoria, true, true);
		lblModeloImpressoraPromissoria.setText(modelo);
		
		cvImpressoraPromissoria = new ComboViewer(impressaoPromissoria, SWT.READ_ONLY);
		// A4 disables spnMargemPromissoria; any other type enables it.
		cvImpressoraPromissoria.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				TipoImpressoraEnum impressoraSelecionada = (TipoImpressoraEnum) SelectionHelper.getObject(cvImpressoraPromissoria.getSelection());
				if(impressoraSelecionada.equals(TipoImpressoraEnum.IMPRESSAO_A4)) {
					spnMargemPromissoria.setEnabled(false);
				} else {
					spnMargemPromissoria.setEnabled(true);
				}
			}
		});
		Combo comboImpressoraPromissoria = cvImpressoraPromissoria.getCombo();
		cvImpressoraPromissoria.setLabelProvider(new LabelProvider() {

			@Override
			public String getText(Object element) {
				return ((TipoImpressoraEnum) element).getImpressora();
			}

		});
		GridData gdComboImpressoraPromissoria = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdComboImpressoraPromissoria.widthHint = 100;
		comboImpressoraPromissoria.setLayoutData(gdComboImpressoraPromissoria);
		formToolkit.paintBordersFor(comboImpressoraPromissoria);
		cvImpressoraPromissoria.setContentProvider(ArrayContentProvider.getInstance());
		// Input from getTipoImpressao58mm; bound to tipoImpressoraPromissoria.
		cvImpressoraPromissoria.setInput(TipoImpressoraEnum.getTipoImpressao58mm());

		Label lblMargemEsquerdaPromissoria = new Label(impressaoPromissoria, SWT.NONE);
		lblMargemEsquerdaPromissoria.setText(margemEsquerda);
		formToolkit.adapt(lblMargemEsquerdaPromissoria, true, true);

		// No range is set here, so the spinner uses SWT's default bounds of 0 and 100; bound to
		// margemLeftPromissoria in bindingModeloImpressora.
		spnMargemPromissoria = new Spinner(impressaoPromissoria, SWT.BORDER);
		formToolkit.adapt(spnMargemPromissoria);
		formToolkit.paintBordersFor(spnMargemPromissoria);
		spnMargemPromissoria.setToolTipText(mensagemMargemEsquerda);
		
		Label lblQuantidadeGeradaPromissoria = new Label(impressaoPromissoria, SWT.NONE);
		formToolkit.adapt(lblQuantidadeGeradaPromissoria, true, true);
		lblQuantidadeGeradaPromissoria.setText("Quantidade gerada");
		
		// Bound to printNumberComprovantePromissoria, starting at 1; spans 3 to close the first
		// row.
		spinnerQuantidadeGeradaComprovantePromissoria = new Spinner(impressaoPromissoria, SWT.BORDER);
		spinnerQuantidadeGeradaComprovantePromissoria.setMinimum(1);
		spinnerQuantidadeGeradaComprovantePromissoria.setSelection(1);
		spinnerQuantidadeGeradaComprovantePromissoria.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		spinnerQuantidadeGeradaComprovantePromissoria.setEnabled(viewModel.getParametroImpressao().isImprimirAutomaticamentePromissoria());
		formToolkit.adapt(spinnerQuantidadeGeradaComprovantePromissoria);
		formToolkit.paintBordersFor(spinnerQuantidadeGeradaComprovantePromissoria);

		// Bound to imprimirAutomaticamentePromissoria; spans 8 and grabs horizontal space.
		btnImpressoAutomaticaPromissoria = new Button(impressaoPromissoria, SWT.CHECK);
		btnImpressoAutomaticaPromissoria.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 8, 1));
		btnImpressoAutomaticaPromissoria.setText("Impressão automática após salva");
		btnImpressoAutomaticaPromissoria.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Buttons and count follow the checkbox; unchecking runs
				// limparImpressoraPromissoria.
				btnSelecionarImpressoraPromissoria.setEnabled(btnImpressoAutomaticaPromissoria.getSelection());
				btnLimparImpressoraPromissoria.setEnabled(btnImpressoAutomaticaPromissoria.getSelection());
				spinnerQuantidadeGeradaComprovantePromissoria.setEnabled(btnImpressoAutomaticaPromissoria.getSelection());
				if (!btnImpressoAutomaticaPromissoria.getSelection()) {
					limparImpressoraPromissoria();
				}
			}

		});
		formToolkit.adapt(btnImpressoAutomaticaPromissoria, true, true);

		Label lblImpressoraPromissoria = new Label(impressaoPromissoria, SWT.NONE);
		lblImpressoraPromissoria.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblImpressoraPromissoria, true, true);
		lblImpressoraPromissoria.setText(impressora);

		// Read-only display of grupoImpressaoPromissoria.codigoNomeImpressora.
		txtImpressoraPromissoria = new Text(impressaoPromissoria, SWT.BORDER);
		txtImpressoraPromissoria.setEnabled(false);
		txtImpressoraPromissoria.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 1));
		formToolkit.adapt(txtImpressoraPromissoria, true, true);

		btnSelecionarImpressoraPromissoria = new Button(impressaoPromissoria, SWT.NONE);
		btnSelecionarImpressoraPromissoria.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// A null result leaves the promissory-note group as it was.
				GrupoImpressao grupoImpressao = DialogHelper.openGrupoImpressaoSelecionDialog();
				if (grupoImpressao == null)
					return;

				// Stores the group, re-enables the count and rebinds so the text shows it.
				viewModel.getParametroImpressao().setGrupoImpressaoPromissoria(grupoImpressao);
				spinnerQuantidadeGeradaComprovantePromissoria.setEnabled(btnImpressoAutomaticaPromissoria.getSelection());
				initDataBinding();
			}

		});
		btnSelecionarImpressoraPromissoria.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		// Start state only from the stored automatic flag.
		btnSelecionarImpressoraPromissoria.setEnabled(viewModel.getParametroImpressao().isImprimirAutomaticamentePromissoria());
		formToolkit.adapt(btnSelecionarImpressoraPromissoria, true, true);

		btnLimparImpressoraPromissoria = new Button(impressaoPromissoria, SWT.NONE);
		btnLimparImpressoraPromissoria.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				if (MessageHelper.openQuestionYesNo(perguntaRemoverImpressora) != IDialogConstants.YES_ID)
					return;

				// Clears the promissory-note group, its text and its count.
				limparImpressoraPromissoria();
			}

		});
		btnLimparImpressoraPromissoria.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		// Start state only from the stored automatic flag.
		btnLimparImpressoraPromissoria.setEnabled(viewModel.getParametroImpressao().isImprimirAutomaticamentePromissoria());
		formToolkit.adapt(btnLimparImpressoraPromissoria, true, true);
		
		// A margin-only section with no printer, count or checkbox.
		Section sctnExtratoContas = formToolkit.createSection(compositeFinanceiro, Section.TITLE_BAR);
		sctnExtratoContas.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnExtratoContas);
		sctnExtratoContas.setText("Relatório extrato de contas");
		
		Composite compositeExtratoContas = formToolkit.createComposite(sctnExtratoContas, SWT.NONE);
		formToolkit.paintBordersFor(compositeExtratoContas);
		sctnExtratoContas.setClient(compositeExtratoContas);
		compositeExtratoContas.setLayout(new GridLayout(2, false));
		
		Label lblMargemEsquerdaExtratoContas = new Label(compositeExtratoContas, SWT.NONE);
		formToolkit.adapt(lblMargemEsquerdaExtratoContas, true, true);
		lblMargemEsquerdaExtratoContas.setText(margemEsquerda);
		
		// No range is set, so SWT's default bounds of 0 and 100 apply; bound to
		// margemLeftExtratoConta.
		spnMargemEsquerdaExtratoContas = new Spinner(compositeExtratoContas, SWT.BORDER);
		formToolkit.adapt(spnMargemEsquerdaExtratoContas);
		formToolkit.paintBordersFor(spnMargemEsquerdaExtratoContas);
		
		// A single checkbox with no printer or count.
		Section sctnBoletoBancrio = formToolkit.createSection(compositeFinanceiro, Section.TITLE_BAR);
		sctnBoletoBancrio.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnBoletoBancrio);
		sctnBoletoBancrio.setText("Boleto bancário");
		
		Composite compositeBoletoBancario = formToolkit.createComposite(sctnBoletoBancrio, SWT.NONE);
		formToolkit.paintBordersFor(compositeBoletoBancario);
		sctnBoletoBancrio.setClient(compositeBoletoBancario);
		compositeBoletoBancario.setLayout(new GridLayout(1, false));
		
		// Bound to impressaoAutomaticaBoletoGerado; no listener.
		btnImpressoAutomaticaBoleto = new Button(compositeBoletoBancario, SWT.CHECK);
		formToolkit.adapt(btnImpressoAutomaticaBoleto, true, true);
		btnImpressoAutomaticaBoleto.setText("Impressão automatica do boleto bancário apos emissão");
		
		Section sctnComprovanteParcela = formToolkit.createSection(compositeFinanceiro, Section.TITLE_BAR);
		sctnComprovanteParcela.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnComprovanteParcela);
		sctnComprovanteParcela.setText("Comprovante de Parcela");
		
		Composite impressaoCompParcelas = formToolkit.createComposite(sctnComprovanteParcela, SWT.NONE);
		formToolkit.paintBordersFor(impressaoCompParcelas);
		sctnComprovanteParcela.setClient(impressaoCompParcelas);
		// Eight columns for the installment-receipt section.
		impressaoCompParcelas.setLayout(new GridLayout(8, false));
		
		Label lblModeloImpressoraParcelas = new Label(impressaoCompParcelas, SWT.NONE);
		lblModeloImpressoraParcelas.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblModeloImpressoraParcelas, true, true);
		lblModeloImpressoraParcelas.setText(modelo);
		
		cvImpressoraParcelas = new ComboViewer(impressaoCompParcelas, SWT.READ_ONLY);
		// A4 disables spnMargemParcelas; any other type enables it.
		cvImpressoraParcelas.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				TipoImpressoraEnum impressoraSelecionada = (TipoImpressoraEnum) SelectionHelper.getObject(cvImpressoraParcelas.getSelection());
				if(impressoraSelecionada.equals(TipoImpressoraEnum.IMPRESSAO_A4)) {
					spnMargemParcelas.setEnabled(false);
				} else {
					spnMargemParcelas.setEnabled(true);
				}
			}
		});
		Combo comboImpressoraParcelas = cvImpressoraParcelas.getCombo();
		cvImpressoraParcelas.setLabelProvider(new LabelProvider() {

			@Override
			public String getText(Object element) {
				return ((TipoImpressoraEnum) element).getImpressora();
			}

		});
		GridData gdcomboImpressoraParcelas = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdcomboImpressoraParcelas.widthHint = 100;
		comboImpressoraParcelas.setLayoutData(gdcomboImpressoraParcelas);
		formToolkit.paintBordersFor(comboImpressoraParcelas);
		cvImpressoraParcelas.setContentProvider(ArrayContentProvider.getInstance());
		// Input from getTipoImpressao58mm; bound to tipoImpressoraParcelas in
		// bindingModeloImpressora.
		cvImpressoraParcelas.setInput(TipoImpressoraEnum.getTipoImpressao58mm());
		
		Label lblMargemEsquerdaParcelas = new Label(impressaoCompParcelas, SWT.NONE);
		lblMargemEsquerdaParcelas.setText(margemEsquerda);
		formToolkit.adapt(lblMargemEsquerdaParcelas, true, true);
		
		// Bound to margemLeftParcelas, limited to 0..20.
		spnMargemParcelas = new Spinner(impressaoCompParcelas, SWT.BORDER);
		formToolkit.adapt(spnMargemParcelas);
		formToolkit.paintBordersFor(spnMargemParcelas);
		spnMargemParcelas.setToolTipText(mensagemMargemEsquerda);
		spnMargemParcelas.setMaximum(20);
		spnMargemParcelas.setMinimum(0);
		
		Label lblQuantidadeGeradaComprovanteParcelas = new Label(impressaoCompParcelas, SWT.NONE);
		formToolkit.adapt(lblQuantidadeGeradaComprovanteParcelas, true, true);
		lblQuantidadeGeradaComprovanteParcelas.setText("Quantidade gerada");
		
		spinnerComprovanteParcelas = new Spinner(impressaoCompParcelas, SWT.BORDER);
		// Only the selection is set, so the spinner keeps SWT's default bounds of 0 and 100; bound
		// to printNumberComprovanteParcelas.
		spinnerComprovanteParcelas.setSelection(1);
		spinnerComprovanteParcelas.setEnabled(viewModel.getParametroImpressao().isImprimirAutomaticamenteParcelas());
		formToolkit.adapt(spinnerComprovanteParcelas);
		formToolkit.paintBordersFor(spinnerComprovanteParcelas);
		// Two empty labels complete the first row, 6+2 = 8.
		new Label(impressaoCompParcelas, SWT.NONE);
		new Label(impressaoCompParcelas, SWT.NONE);
		
		// Bound to imprimirAutomaticamenteParcelas.
		btnImpressoAutomaticaParcelas = new Button(impressaoCompParcelas, SWT.CHECK);
		btnImpressoAutomaticaParcelas.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 8, 1));
		btnImpressoAutomaticaParcelas.setText("Impressão automática do comprovante de parcelas");
		btnImpressoAutomaticaParcelas.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Buttons and count follow the checkbox; unchecking runs limparImpressoraParcelas.
				btnSelecionarImpressoraParcelas.setEnabled(btnImpressoAutomaticaParcelas.getSelection());
				btnLimparImpressoraParcelas.setEnabled(btnImpressoAutomaticaParcelas.getSelection());
				spinnerComprovanteParcelas.setEnabled(btnImpressoAutomaticaParcelas.getSelection());
				if (!btnImpressoAutomaticaParcelas.getSelection()) {
					limparImpressoraParcelas();
				}
			}

		});
		formToolkit.adapt(btnImpressoAutomaticaParcelas, true, true);
		
		Label lblImpressoraParcelas = new Label(impressaoCompParcelas, SWT.NONE);
		lblImpressoraParcelas.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblImpressoraParcelas, true, true);
		lblImpressoraParcelas.setText(impressora);
		
		// Read-only display of grupoImpressaoParcelas.codigoNomeImpressora.
		txtImpressoraParcelas = new Text(impressaoCompParcelas, SWT.BORDER);
		txtImpressoraParcelas.setEnabled(false);
		txtImpressoraParcelas.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 1));
		formToolkit.adapt(txtImpressoraParcelas, true, true);
		
		btnSelecionarImpressoraParcelas = new Button(impressaoCompParcelas, SWT.NONE);
		btnSelecionarImpressoraParcelas.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				GrupoImpressao grupoImpressao = DialogHelper.openGrupoImpressaoSelecionDialog();
				if (grupoImpressao == null)
					return;

				// Stores the installment group, re-enables the count and rebinds so the text shows
				// it.
				viewModel.getParametroImpressao().setGrupoImpressaoParcelas(grupoImpressao);
				spinnerComprovanteParcelas.setEnabled(btnImpressoAutomaticaParcelas.getSelection());
				initDataBinding();
			}

		});
		btnSelecionarImpressoraParcelas.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		// Start state only from the stored automatic flag.
		btnSelecionarImpressoraParcelas.setEnabled(viewModel.getParametroImpressao().isImprimirAutomaticamenteParcelas());
		formToolkit.adapt(btnSelecionarImpressoraParcelas, true, true);
		
		btnLimparImpressoraParcelas = new Button(impressaoCompParcelas, SWT.NONE);
		btnLimparImpressoraParcelas.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				if (MessageHelper.openQuestionYesNo(perguntaRemoverImpressora) != IDialogConstants.YES_ID)
					return;
				
				// Clears the installment group, its text and its count.
				limparImpressoraParcelas();
			}

		});
		btnLimparImpressoraParcelas.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		// Start state only from the stored automatic flag.
		btnLimparImpressoraParcelas.setEnabled(viewModel.getParametroImpressao().isImprimirAutomaticamenteParcelas());
		formToolkit.adapt(btnLimparImpressoraParcelas, true, true);
		
		// Binds now that all four tabs exist, since this tab is built last; addComponents binds
		// again afterwards.
		initDataBinding();
		// Sets the Pedido combo, margin and focus-count states after the binding has loaded the
		// asking flag.
		ativarDesativarComboPedido();
	}

	
	/* -------------------------------- */
	/* ---- LIMPAR DADOS LOCALMENTE --- */
	/* -------------------------------- */

	private void limparImpressoraDanfeNfc() {
		// Clears the NFC-e group in the model and empties its text directly, without rebinding.
		// The count's enabled state is re-read from the checkbox and its value set back to 1.
		// Called by the clear button after confirmation and by the automatic checkbox when
		// unchecked.
		viewModel.getParametroImpressao().setGrupoImpressaoDanfeNfce(null);
		txtImpressoraDanfeNfce.setText("");
		spinnerQuantidadeDanfeNfc.setEnabled(btnImpressoAutomaticaNFCe.getSelection());
		spinnerQuantidadeDanfeNfc.setSelection(1);
	}
	
	/**
	 * Same reset for the DANFE: group to null, text emptied, count enabled from the NF-e checkbox
	 * and set to 1.
	 */
	private void limparImpressoraDanfeNf() {
		viewModel.getParametroImpressao().setGrupoImpressaoDanfe(null);
		txtImpressoraDanfe.setText("");
		spinnerQuantidadeGeradaDanfe.setEnabled(btnImpressaoAutomaticaNFe.getSelection());
		spinnerQuantidadeGeradaDanfe.setSelection(1);
	}
	
	/**
	 * Same reset for the CF-e: group to null, text emptied, count enabled from its checkbox and
	 * set to 1.
	 */
	private void limparImpressoraExtratoCfe() {
		viewModel.getParametroImpressao().setGrupoImpressaoExtratoCfe(null);
		txtImpressoraExtratoCfe.setText("");
		spinnerQuantidadeGeradaCfe.setEnabled(btnImpressoAutomaticaExtratoCfe.getSelection());
		spinnerQuantidadeGeradaCfe.setSelection(1);
	}
	
	/**
	 * Same reset for the auxiliary sale receipt.
	 */
	private void limparImpressoraAuxiliarVendas() {
		viewModel.getParametroImpressao().setGrupoImpressaoAuxiliarVenda(null);
		txtImpressoraAuxVenda.setText("");
		spinnerQuantidadeGeradaComprovanteAuxiliarVenda.setEnabled(btnImpressoAutomaticaAuxiliarVenda.getSelection());
		spinnerQuantidadeGeradaComprovanteAuxiliarVenda.setSelection(1);
	}
	
	/**
	 * Same reset for the conditional term.
	 */
	private void limparImpressoraGeradaCondicional() {
		viewModel.getParametroImpressao().setGrupoImpressaoTermoCondicional(null);
		txtImpressoraTermoCondicional.setText("");
		spinnerQuantidadeGeradaCondicional.setEnabled(btnImpressoAutomaticaCondicional.getSelection());
		spinnerQuantidadeGeradaCondicional.setSelection(1);
	}
	
	/**
	 * Same reset for the return or exchange receipt.
	 */
	private void limparImpressoraDevolucao() {
		viewModel.getParametroImpressao().setGrupoImpressaoDevolucaoTroca(null);
		txtImpressoraDevolucaoTroca.setText("");
		spinnerQuantidadeGeradaDevolucao.setEnabled(btnImpressoAutomaticaDevolucaoTroca.getSelection());
		spinnerQuantidadeGeradaDevolucao.setSelection(1);
	}
	
	/**
	 * Same reset for the vale-compra; the count follows imprimirAutomaticamenteRelatorioVale's
	 * checkbox.
	 */
	private void limparImpressoraValeCompra() {
		viewModel.getParametroImpressao().setGrupoImpressaoValeCompras(null);
		txtImpressoraValeCompras.setText("");
		spinnerValeCompra.setEnabled(btnImpressaoAutomaticaVale.getSelection());
		spinnerValeCompra.setSelection(1);
	}
	
	/**
	 * Same reset for the auxiliar de serviço; the count follows btnAutoAuxServico.
	 */
	private void limparImpressoraAuxiliarServico() {
		viewModel.getParametroImpressao().setGrupoImpressaoAuxServico(null);
		txtImpressoraAuxServico.setText("");
		spinnerQuantidadeAuxServico.setEnabled(btnAutoAuxServico.getSelection());
		spinnerQuantidadeAuxServico.setSelection(1);
	}
	
	/**
	 * Same reset for the order printer group.
	 */
	private void limparImpressoraPedido() {
		viewModel.getParametroImpressao().setGrupoImpressaoPedido(null);
		txtImpressoraPedido.setText("");
		spinnerQuantidadeGeradaPedido.setEnabled(btnImpressoAutomaticaPedido.getSelection());
		spinnerQuantidadeGeradaPedido.setSelection(1);
	}
	
	/**
	 * No count spinner in this section, so only the product-label group and its text are cleared.
	 */
	private void limparImpressoraPedidoEtiquetaProduto() {
		viewModel.getParametroImpressao().setGrupoImpressaoPedidoEtiqueta(null);
		txtImpressoraPedidoEtiquetaProduto.setText("");
	}
	
	
	/**
	 * Clears the group shared by the checklist and automatic OS printing; the count follows only
	 * the automatic OS box.
	 */
	private void limparImpressoraOrdemServico() {
		viewModel.getParametroImpressao().setGrupoImpressaoOrdemServico(null);
		txtImpressoraOrdemServico.setText("");
		spinnerQuantidadeGeradaOrdemServico.setEnabled(btnImpressoAutomaticaOrdemServico.getSelection());
		spinnerQuantidadeGeradaOrdemServico.setSelection(1);
	}
	
	/**
	 * Same reset for the quote.
	 */
	private void limparImpressoraOrcamento() {
		viewModel.getParametroImpressao().setGrupoImpressaoOrcamento(null);
		txtImpressoraOrcamento.setText("");
		spinnerQuantidadeGeradaOrcamento.setEnabled(btnImpressoAutomaticaOrcamento.getSelection());
		spinnerQuantidadeGeradaOrcamento.setSelection(1);
	}
	
	/**
	 * Same reset for the client credit receipt.
	 */
	private void limparImpressoraCreditoCliente() {
		viewModel.getParametroImpressao().setGrupoImpressaoCreditoCliente(null);
		txtImpressoraCreditoCliente.setText("");
		spinnerQuantidadeGeradaCreditoCliente.setEnabled(btnImpressoAutomaticaCreditoCliente.getSelection());
		spinnerQuantidadeGeradaCreditoCliente.setSelection(1);
	}
	
	/**
	 * Same reset for delivery; used by the first listener on the delivery clear button and by the
	 * delivery checkbox.
	 */
	private void limparImpressoraDelivey() {
		viewModel.getParametroImpressao().setGrupoImpressaoRelatorioDelivery(null);
		txtGrupoImpressaoDelivery.setText("");
		spinnerQuantidadeGeradaDelivery.setEnabled(btnImprimirAutomaticamenteDelivery.getSelection());
		spinnerQuantidadeGeradaDelivery.setSelection(1);
	}
	
	/**
	 * Same reset for the cash-movement report; the count follows btnImpressoAutomticaAps.
	 */
	private void limparImpressoraMovimentacaoCaixa() {
		viewModel.getParametroImpressao().setGrupoImpressaoRelatorioMovimentacaoCaixa(null);
		txtImpressoraMovimentacaoCaixa.setText("");
		spinnerQuantidadeGeradaMovCaixa.setEnabled(btnImpressoAutomticaAps.getSelection());
		spinnerQuantidadeGeradaMovCaixa.setSelection(1);
	}
	
	/**
	 * Same reset for the summary report.
	 */
	private void limparImpressoraResumoVendas() {
		viewModel.getParametroImpressao().setGrupoImpressaoRelatorioResumoVendasAndCaixa(null);
		txtImpressoraRelatorioResumoVendas.setText("");
		spinnerQuantidadeGeradaResumoVendas.setEnabled(btnImprimirResumoVendas.getSelection());
		spinnerQuantidadeGeradaResumoVendas.setSelection(1);
	}
	
	/**
	 * Same reset for the bleed receipt; the count follows btnImprimirComprovanteSangria.
	 */
	private void limparImpressoraSangria() {
		viewModel.getParametroImpressao().setGrupoImpressaoComprovanteSangria(null);
		txtImpressoraRelatorioComprovanteSangria.setText("");
		spinnerQuantidadeGeradaSangria.setEnabled(btnImprimirComprovanteSangria.getSelection());
		spinnerQuantidadeGeradaSangria.setSelection(1);
	}
	
	/**
	 * Same reset for the products-sold report.
	 */
	private void limparImpressoraProdutosVendidos() {
		viewModel.getParametroImpressao().setGrupoImpressaoRelatorioProdutosVendidos(null);
		txtProdutosVendidos.setText("");
		spinnerQuantidadeGeradaProdutosVendidos.setEnabled(btnImprimirProdutosVendidosAposFecharCaixa.getSelection());
		spinnerQuantidadeGeradaProdutosVendidos.setSelection(1);
	}
	
	/**
	 * Same reset for the receipt; the spinner goes back to 1, inside its default range.
	 */
	private void limparImpressoraRecibo() {
		viewModel.getParametroImpressao().setGrupoImpressaoRecibo(null);
		txtImpressoraRecibo.setText("");
		spinnerComprovanteRecibo.setEnabled(btnImpressoAutomaticaRecibo.getSelection());
		spinnerComprovanteRecibo.setSelection(1);
	}
	
	/**
	 * Same reset for the installment receipt.
	 */
	private void limparImpressoraParcelas() {
		viewModel.getParametroImpressao().setGrupoImpressaoParcelas(null);
		txtImpressoraParcelas.setText("");
		spinnerComprovanteParcelas.setEnabled(btnImpressoAutomaticaParcelas.getSelection());
		spinnerComprovanteParcelas.setSelection(1);
	}
	
	/**
	 * Same reset for the promissory note.
	 */
	private void limparImpressoraPromissoria() {
		viewModel.getParametroImpressao().setGrupoImpressaoPromissoria(null);
		txtImpressoraPromissoria.setText("");
		spinnerQuantidadeGeradaComprovantePromissoria.setEnabled(btnImpressoAutomaticaPromissoria.getSelection());
		spinnerQuantidadeGeradaComprovantePromissoria.setSelection(1);
	}
	
	/* ---------------------------- */
	/* ------------ MISC. --------- */
	/* ---------------------------- */
	

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		// The cast assumes the input is a ParametroImpressaoEditorInput; any other input type
		// throws ClassCastException.
		ParametroImpressaoEditorInput editorInput = (ParametroImpressaoEditorInput) input;
		// Handing the parameter object to the view model here, before the controls exist, is what
		// lets the builders read the stored flags.
		viewModel.setParametroImpressao(editorInput.getParametroImpressao());
		// Hides the delete action, matching the empty excluirDesativarRegistro.
		setShowExcluir(false);
		// setSite and setInput complete the editor contract that init must fulfil.
		setSite(site);
		setInput(input);
	}
	/**
	 * Dirty state comes entirely from the view model; the editor keeps no flag of its own.
	 */
	@Override
	public boolean isDirty() {
		return viewModel.isDirty();
	}

	/*
 * Binds the screen widgets to the print-parameter properties of the view model.
 */

	protected DataBindingContext initDataBinding() {
		// A new context each call, stored in the field and returned. Every bindValue here passes
		// null strategies, so values flow both ways and each binding first copies the model value
		// into its widget; that first copy is how the widgets are refreshed after a group is
		// picked.
		bindingContext = new DataBindingContext();
		// Binding sets checkbox selections without sending SWT selection events, so the listeners
		// built above do not run here; the builders set start states from the stored flags
		// instead.
		IObservableValue<Boolean> observeSelectionBtnImpressoAutomaticaApsObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnImpressoAutomaticaNFCe);
		// Property names are resolved by reflection when observed, so renaming a model property
		// requires changing the matching string here.
		IObservableValue<Object> imprimirAutomaticamentePreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("imprimirAutomaticamenteNFCe").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeSelectionBtnImpressoAutomaticaApsObserveWidget, imprimirAutomaticamentePreferenciasServicegetPreferenciaObserveValue, null, null);
		// Title text bound with SWT.Modify, so every keystroke writes tituloOrcamento.
		IObservableValue<Boolean> observeSelectionTxtImpressaoOrcamentoObserveWidget = (IObservableValue) WidgetProperties.text(SWT.Modify).observe(txtTitulo_orcamento);
		IObservableValue<Object> txtTituloOrcamentogetPreferenciaObserveValue = PojoProperties.value("tituloOrcamento").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeSelectionTxtImpressaoOrcamentoObserveWidget, txtTituloOrcamentogetPreferenciaObserveValue, null, null);
		IObservableValue<Boolean> observeSelectionTxtImpressaoPedidoObserveWidget = (IObservableValue) WidgetProperties.text(SWT.Modify).observe(txtTitulo_pedido);
		IObservableValue<Object> txtTituloPedidogetPreferenciaObserveValue = PojoProperties.value("tituloPedido").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeSelectionTxtImpressaoPedidoObserveWidget, txtTituloPedidogetPreferenciaObserveValue, null, null);
		// NF-e automatic checkbox bound to imprimirAutomaticamenteNFe.
		IObservableValue<Boolean> observeSelectionbtnImpressoAutomaticaObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnImpressaoAutomaticaNFe);
		IObservableValue<Object> btnImpressoAutomaticaServicegetPreferenciaObserveValue = PojoProperties.value("imprimirAutomaticamenteNFe").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeSelectionbtnImpressoAutomaticaObserveWidget, btnImpressoAutomaticaServicegetPreferenciaObserveValue, null, null);
		IObservableValue<Boolean> observeSelectionBtnImpressoAutomaticaAuxObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnImpressoAutomaticaAuxiliarVenda);
		IObservableValue<Object> imprimirAutomaticamenteAPreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("imprimirAutomaticamenteAuxiliarVenda").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeSelectionBtnImpressoAutomaticaAuxObserveWidget, imprimirAutomaticamenteAPreferenciasServicegetPreferenciaObserveValue, null, null);
		// Auxiliary-receipt balance checkbox bound to mostrarValoresPagarAuxiliarVenda.
		IObservableValue<Boolean> observeSelectionbtnImprimirSaldoClienteObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnImprimirSaldoCliente);
		IObservableValue<Object> btnImprimirSaldoClientePreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("mostrarValoresPagarAuxiliarVenda").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeSelectionbtnImprimirSaldoClienteObserveWidget, btnImprimirSaldoClientePreferenciasServicegetPreferenciaObserveValue, null, null);
		IObservableValue<Boolean> btnMostrarValoresPagarNFCClienteObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnMostrarValoresPagarNFC);
		IObservableValue<Object> btnMostrarValoresPagarNFCPreferenciaObserveValue = PojoProperties.value("mostrarValoresPagarNfc").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(btnMostrarValoresPagarNFCClienteObserveWidget, btnMostrarValoresPagarNFCPreferenciaObserveValue, null, null);
		// Margin spinners bind their integer selection to the margemLeft properties.
		IObservableValue<Integer> observeMargemDanfeTableObserveWidget = (IObservableValue) WidgetProperties.selection().observe(spnMargemDanfeNfce);
		IObservableValue<Object> margemHandlergetParametrosEmpresaObserveValue = PojoProperties.value("margemLeftNFCe").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeMargemDanfeTableObserveWidget, margemHandlergetParametrosEmpresaObserveValue, null, null);

		// Focus-count spinner bound to quantidadeItensFocoDialogImpressao.
		IObservableValue<Integer> observeSpnQuantidadeItensFocoObserveWidget = (IObservableValue) WidgetProperties.selection().observe(spnQuantidadeItensFoco);
		IObservableValue<Object> spnQuantidadeItensFocoObserveValue = PojoProperties.value("quantidadeItensFocoDialogImpressao").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeSpnQuantidadeItensFocoObserveWidget, spnQuantidadeItensFocoObserveValue, null, null);
		IObservableValue<Boolean> observeSelectionBtnImpressoAutomaticaCondicionalObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnImpressoAutomaticaCondicional);
		IObservableValue<Object> imprimirAutomaticamenteCOndicionalPreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("imprimirAutomaticamenteTermoCondicional").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeSelectionBtnImpressoAutomaticaCondicionalObserveWidget, imprimirAutomaticamenteCOndicionalPreferenciasServicegetPreferenciaObserveValue, null, null);
		IObservableValue<Integer> observeMargemCondicionalTableObserveWidget = (IObservableValue) WidgetProperties.selection().observe(spnMargemCondicional);
		IObservableValue<Object> margemCondicionalParametrosEmpresaObserveValue = PojoProperties.value("margemLeftTermoCondicional").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeMargemCondicionalTableObserveWidget, margemCondicionalParametrosEmpresaObserveValue, null, null);

		// Order checkbox bound to imprimirAutomaticamentePedido; its value is also read at build
		// to enable the order buttons and count.
		IObservableValue<Boolean> observeSelectionBtnImpressoAutomaticaPedidoObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnImpressoAutomaticaPedido);
		IObservableValue<Object> imprimirAutomaticamentePedidoPreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("imprimirAutomaticamentePedido").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeSelectionBtnImpressoAutomaticaPedidoObserveWidget, imprimirAutomaticamentePedidoPreferenciasServicegetPreferenciaObserveValue, null, null);
		IObservableValue<Integer> observeMargemPedidoTableObserveWidget = (IObservableValue) WidgetProperties.selection().observe(spnMargemPedido);
		IObservableValue<Object> margemPedidoParametrosEmpresaObserveValue = PojoProperties.value("margemLeftPedido").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeMargemPedidoTableObserveWidget, margemPedidoParametrosEmpresaObserveValue, null, null);

		IObservableValue<Boolean> observeSelectionBtnAcionarGuilhotinhaObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnAcionarGuilhotinhaAutomaticamente);
		IObservableValue<Object> acionarGuilhotinhaPreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("acionarGuilhotinhaAutomaticamente").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeSelectionBtnAcionarGuilhotinhaObserveWidget, acionarGuilhotinhaPreferenciasServicegetPreferenciaObserveValue, null, null);

		// The asking flag, which the Vendas builders read at build time to disable the automatic
		// checkboxes.
		IObservableValue<Boolean> observeSelectionbtnPerguntarSeDesejaImprimirObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnPerguntarSeDesejaImprimir);
		IObservableValue<Object> btnPerguntarSeDesejaImprimirObserveValue = PojoProperties.value("perguntarSeDesejaImprimir").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeSelectionbtnPerguntarSeDesejaImprimirObserveWidget, btnPerguntarSeDesejaImprimirObserveValue, null, null);

		// Stub checkbox bound to imprimirCanhotoPedido.
		IObservableValue<Boolean> observeSelectionBtnImprimirCanhotoPedidoObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnImpressaoCanhotoPedido);
		IObservableValue<Object> canhotoPEdidoPreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("imprimirCanhotoPedido").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeSelectionBtnImprimirCanhotoPedidoObserveWidget, canhotoPEdidoPreferenciasServicegetPreferenciaObserveValue, null, null);

		IObservableValue<Boolean> observeSelectionbtnImprimirCodigodeBarrasObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnImprimirCodigodeBarras);
		IObservableValue<Object> imprimirCodigodeBarrasPreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("imprimirCodigodeBarras").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeSelectionbtnImprimirCodigodeBarrasObserveWidget, imprimirCodigodeBarrasPreferenciasServicegetPreferenciaObserveValue, null, null);

		// The 2,2 X 3,2 label checkbox bound to imprimirEtiquetaOrdemServico.
		IObservableValue<Boolean> observeSelectionbtnImprimirEtiquetaOrdemServico2_2X3_2ObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnImprimirEtiquetaOrdemServico2_2X3_2);
		IObservableValue<Object> imprimirEtiquetaOrdemServico2_2X3_2ObserveValue = PojoProperties.value("imprimirEtiquetaOrdemServico").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeSelectionbtnImprimirEtiquetaOrdemServico2_2X3_2ObserveWidget, imprimirEtiquetaOrdemServico2_2X3_2ObserveValue, null, null);

		IObservableValue<Boolean> observeSelectionbtnImprimirEtiquetaOrdemServico3_8X2_1ObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnImprimirEtiquetaOrdemServico3_8X2_1);
		IObservableValue<Object> imprimirEtiquetaOrdemServico3_8X2_1ObserveValue = PojoProperties.value("imprimirEtiquetaOrdemServico3_8X2_1").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeSelectionbtnImprimirEtiquetaOrdemServico3_8X2_1ObserveWidget, imprimirEtiquetaOrdemServico3_8X2_1ObserveValue, null, null);

		// Term message bound on every Modify event.
		IObservableValue<String> observeTextTxtTermoPedidoObserveWidget = (IObservableValue) WidgetProperties.text(SWT.Modify).observe(txtTermoPedido);
		IObservableValue<Object> termoPedidoPreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("mensagemTermoPedido").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeTextTxtTermoPedidoObserveWidget, termoPedidoPreferenciasServicegetPreferenciaObserveValue, null, null);

		// Automatic OS checkbox bound to imprimirAutomaticamenteOrdemServico.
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
		// Account statement margin, the only widget of its section.
		IObservableValue<Integer> observeSelectionSpnMargemRelatorioExtratoContasObserveWidget = (IObservableValue) WidgetProperties.selection().observe(spnMargemEsquerdaExtratoContas);
		IObservableValue<Object> margemLeftRelatorioExtratoContasPreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("margemLeftExtratoConta").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeSelectionSpnMargemRelatorioExtratoContasObserveWidget, margemLeftRelatorioExtratoContasPreferenciasServicegetPreferenciaObserveValue, null, null);
		// Cash-movement checkbox bound to imprimirAutomaticamenteRelatorioMovCaixa.
		IObservableValue<Boolean> observeSelectionBtnImpressoAutomticaApsObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnImpressoAutomticaAps);
		IObservableValue<Object> imprimirAutomaticamenteRelatorioMovCaixaPreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("imprimirAutomaticamenteRelatorioMovCaixa").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeSelectionBtnImpressoAutomticaApsObserveWidget, imprimirAutomaticamenteRelatorioMovCaixaPreferenciasServicegetPreferenciaObserveValue, null, null);
		IObservableValue<Boolean> observeSelectionBtnImprimirObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnImprimirResumoVendas);
		IObservableValue<Object> imprimirPreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("imprimirAutomaticamenteRelatoriosResumos").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeSelectionBtnImprimirObserveWidget, imprimirPreferenciasServicegetPreferenciaObserveValue, null, null);
		IObservableValue<Boolean> observeSelectionBtnImpressoAutomaticaDevolucaoTrocaObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnImpressoAutomaticaDevolucaoTroca);
		IObservableValue<Object> imprimirAutomaticamenteDevolucaoTrocaPreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("imprimirAutomaticamenteDevolucaoTroca").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeSelectionBtnImpressoAutomaticaDevolucaoTrocaObserveWidget, imprimirAutomaticamenteDevolucaoTrocaPreferenciasServicegetPreferenciaObserveValue, null, null);
		// Return vale checkbox bound to imprimirValeGeradoDevolucao.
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
		// Economic order printing bound to gerarRelatorioPedidoEconomico.
		IObservableValue<Boolean> observeSelectionbtnImpressoEconomicoApsObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnImpressoEconomico);
		IObservableValue<Object> gerarRelatorioPedidoEconomicoPreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("gerarRelatorioPedidoEconomico").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeSelectionbtnImpressoEconomicoApsObserveWidget, gerarRelatorioPedidoEconomicoPreferenciasServicegetPreferenciaObserveValue, null, null);
		IObservableValue<Integer> observeMargemValeCompraTableObserveWidget = (IObservableValue) WidgetProperties.selection().observe(spnMargemVale);
		IObservableValue<Object> margemValeCompraParametrosEmpresaObserveValue = PojoProperties.value("margemLeftValeCompra").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeMargemValeCompraTableObserveWidget, margemValeCompraParametrosEmpresaObserveValue, null, null);
		// Vale-compra checkbox bound to imprimirAutomaticamenteRelatorioVale.
		IObservableValue<Boolean> observeSelectionBtnImpressoAutomaticaValeObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnImpressaoAutomaticaVale);
		IObservableValue<Object> imprimirAutomaticamenteValePreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("imprimirAutomaticamenteRelatorioVale").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeSelectionBtnImpressoAutomaticaValeObserveWidget, imprimirAutomaticamenteValePreferenciasServicegetPreferenciaObserveValue, null, null);
		IObservableValue<Boolean> observeSelectionBtnImpressoAutomaticaPromissoriaObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnImpressoAutomaticaPromissoria);
		IObservableValue<Object> imprimirAutomaticamentePromissoriaPreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("imprimirAutomaticamentePromissoria").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeSelectionBtnImpressoAutomaticaPromissoriaObserveWidget, imprimirAutomaticamentePromissoriaPreferenciasServicegetPreferenciaObserveValue, null, null);
		// Detail report checkbox bound to gerarRelatorioDetalhamentoVendas.
		IObservableValue<Boolean> observeSelectionbtnImprimirDetalhamentoVendasObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnGerarRelatorioDetalhamentoVenda);
		IObservableValue<Object> imprimirDetalhamentoVendasPreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("gerarRelatorioDetalhamentoVendas").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeSelectionbtnImprimirDetalhamentoVendasObserveWidget, imprimirDetalhamentoVendasPreferenciasServicegetPreferenciaObserveValue, null, null);
		IObservableValue<Integer> observeMargemAuxServicoTableObserveWidget = (IObservableValue) WidgetProperties.selection().observe(spnAuxServico);
		IObservableValue<Object> margemAuxServicoParametrosEmpresaObserveValue = PojoProperties.value("margemLeftAuxServico").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeMargemAuxServicoTableObserveWidget, margemAuxServicoParametrosEmpresaObserveValue, null, null);
		// Bank slip checkbox bound to impressaoAutomaticaBoletoGerado.
		IObservableValue<Boolean> observeSelectionBtnImpressoAutomaticaBoletoObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnImpressoAutomaticaBoleto);
		IObservableValue<Object> preferenciaimpressaoAutomaticaBoletoGeradoPreferenciasServiceObserveValue = PojoProperties.value("impressaoAutomaticaBoletoGerado").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeSelectionBtnImpressoAutomaticaBoletoObserveWidget, preferenciaimpressaoAutomaticaBoletoGeradoPreferenciasServiceObserveValue, null, null);
		// Supply/bleed report checkbox bound to imprimirAutomaticamenteRelatorioSuprimentoSangria.
		IObservableValue<Boolean> observeSelectionbtnImprimirSuprimentoSangriaObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnImprimirAutomaticamenteSangriaSuprimento);
		IObservableValue<Object> imprimirSuprimentoSangriaPreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("imprimirAutomaticamenteRelatorioSuprimentoSangria").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeSelectionbtnImprimirSuprimentoSangriaObserveWidget, imprimirSuprimentoSangriaPreferenciasServicegetPreferenciaObserveValue, null, null);
		IObservableValue<Boolean> observeSelectionbtnImprimirComprovanteSangriaObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnImprimirComprovanteSangria);
		IObservableValue<Object> imprimirComprovanteSangriaPreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("imprimirAutomaticamenteComprovanteSangria").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeSelectionbtnImprimirComprovanteSangriaObserveWidget, imprimirComprovanteSangriaPreferenciasServicegetPreferenciaObserveValue, null, null);
		// NF-e address-label checkbox bound to imprimirEtiquetaEnderecamento.
		IObservableValue<Boolean> observeSelectionBtnImprimirEtiquetaObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnImprimirEtiquetaEnderecamento);
		IObservableValue<Object> imprimirEtiquetaPreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("imprimirEtiquetaEnderecamento").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeSelectionBtnImprimirEtiquetaObserveWidget, imprimirEtiquetaPreferenciasServicegetPreferenciaObserveValue, null, null);
		IObservableValue<Boolean> observeSelectionBtnImprimirEtiquetaPedidoObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnEtiquetaPedido);
		IObservableValue<Object> imprimirEtiquetaPedidoPreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("imprimirEtiquetaEnderecamentoPedido").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeSelectionBtnImprimirEtiquetaPedidoObserveWidget, imprimirEtiquetaPedidoPreferenciasServicegetPreferenciaObserveValue, null, null);
		// Order 10 X 6,5 product-label checkbox bound to imprimirEtiquetaPedido10X6_5.
		IObservableValue<Boolean> observeSelectionBtnImprimirEtiquetaPedido8X4_2ObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnEtiquetaPedido10X6_5);
		IObservableValue<Object> imprimirEtiquetaPedido8X4_2PreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("imprimirEtiquetaPedido10X6_5").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeSelectionBtnImprimirEtiquetaPedido8X4_2ObserveWidget, imprimirEtiquetaPedido8X4_2PreferenciasServicegetPreferenciaObserveValue, null, null);
		IObservableValue<Boolean> observeSelectionBtnImprimirAutomaticamenteDeliveryObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnImprimirAutomaticamenteDelivery);
		IObservableValue<Object> imprimirAutomaticamenteDeliveryPreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("imprimirAutomaticamenteDelivery").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeSelectionBtnImprimirAutomaticamenteDeliveryObserveWidget, imprimirAutomaticamenteDeliveryPreferenciasServicegetPreferenciaObserveValue, null, null);
		// Automatic add/remove complement checkbox; its enabled state is set only by the listener
		// of the generate checkbox.
		IObservableValue<Boolean> observeSelectionBtnImprimirAutomaticamenteAdicaoRemocaoComplementoObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnImprimirAutomaticamenteAdicaoRemocaoComplemento);
		IObservableValue<Object> imprimirAutomaticamenteAdicaoRemocaoComplementoPreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("imprimirAutomaticamenteAdicaoRemocaoComplemento").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeSelectionBtnImprimirAutomaticamenteAdicaoRemocaoComplementoObserveWidget, imprimirAutomaticamenteAdicaoRemocaoComplementoPreferenciasServicegetPreferenciaObserveValue, null, null);
		IObservableValue<Boolean> observeSelectionBtnGerarComprovanteAdicacaoRemocaoComplementoObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnGerarComprovanteAdicacaoRemocaoComplemento);
		IObservableValue<Object> gerarComprovanteAdicaoRemocaoComplementoPreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("gerarComprovanteAdicaoRemocaoComplemento").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeSelectionBtnGerarComprovanteAdicacaoRemocaoComplementoObserveWidget, gerarComprovanteAdicaoRemocaoComplementoPreferenciasServicegetPreferenciaObserveValue, null, null);
		// Delivery margin bound to margemLeftDelivery.
		IObservableValue<Integer> observeMargemDeliveryTableObserveWidget = (IObservableValue) WidgetProperties.selection().observe(spnMargemEsquerdaDelivery);
		IObservableValue<Object> margemLeftDeliveryHandlergetParametrosEmpresaObserveValue = PojoProperties.value("margemLeftDelivery").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeMargemDeliveryTableObserveWidget, margemLeftDeliveryHandlergetParametrosEmpresaObserveValue, null, null);
		IObservableValue<Boolean> observeSelectionBtnGerarAutomaticamenteProdutosVendidosObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnImprimirProdutosVendidosAposFecharCaixa);
		IObservableValue<Object> gerarAutomaticamenteProdutosVendidosServicegetPreferenciaObserveValue = PojoProperties.value("imprimirAutomaticamenteRelatorioProdutosVendidos").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeSelectionBtnGerarAutomaticamenteProdutosVendidosObserveWidget, gerarAutomaticamenteProdutosVendidosServicegetPreferenciaObserveValue, null, null);
		// Grouping checkbox for the products-sold report.
		IObservableValue<Boolean> observeSelectionBtnAgruparProdutosVendidosObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnAgruparProdutosVendidos);
		IObservableValue<Object> agruparProdutosVendidosServicegetPreferenciaObserveValue = PojoProperties.value("agruparProdutosVendidos").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeSelectionBtnAgruparProdutosVendidosObserveWidget, agruparProdutosVendidosServicegetPreferenciaObserveValue, null, null);
		IObservableValue<Integer> observeMargemProdutosVendidosTableObserveWidget = (IObservableValue) WidgetProperties.selection().observe(spnMargemEsquerdaProdutosVendidos);
		IObservableValue<Object> margemLeftProdutosVendidosHandlergetParametrosEmpresaObserveValue = PojoProperties.value("margemLeftProdutosVendidos").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeMargemProdutosVendidosTableObserveWidget, margemLeftProdutosVendidosHandlergetParametrosEmpresaObserveValue, null, null);
		IObservableValue<Boolean> observeSelectionSolicitarTipoRelatorioOrdemServicoObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnImprimirProdutosVendidosAposFecharCaixa);
		IObservableValue<Object> solicitarTipoRelatorioOrdemServicoServicegetPreferenciaObserveValue = PojoProperties.value("imprimirAutomaticamenteRelatorioProdutosVendidos").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeSelectionSolicitarTipoRelatorioOrdemServicoObserveWidget, solicitarTipoRelatorioOrdemServicoServicegetPreferenciaObserveValue, null, null);
		// OS report-type request checkbox bound to solicitarTipoRelatorioOrdemServico.
		IObservableValue<Boolean> observeSelectionBtnTipoObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnSolicitarOTipoDeRelatorioOrdemServico);
		IObservableValue<Object> tipoRelatorioServicegetPreferenciaObserveValue = PojoProperties.value("solicitarTipoRelatorioOrdemServico").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeSelectionBtnTipoObserveWidget, tipoRelatorioServicegetPreferenciaObserveValue, null, null);
		// Checklist checkbox, whose flag is also read at build to enable the shared OS buttons.
		IObservableValue<Boolean> observeSelectionBtnImpressaoAutomaticaChecklistObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnImpressaoAutomaticaChecklist);
		IObservableValue<Object> imprimirAutomaticamenteChecklistOrdemServicoServicegetPreferenciaObserveValue = PojoProperties.value("imprimirAutomaticamenteChecklistOrdemServico").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeSelectionBtnImpressaoAutomaticaChecklistObserveWidget, imprimirAutomaticamenteChecklistOrdemServicoServicegetPreferenciaObserveValue, null, null);
		IObservableValue<Boolean> observeSelectionBtnImpressaoOrdemServicoEconomicoObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnImpressaoOrdemServicoEconomico);
		IObservableValue<Object> imprimirOrdemServicoEconomicoServicegetPreferenciaObserveValue = PojoProperties.value("imprimirOrdemServicoEconomico").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeSelectionBtnImpressaoOrdemServicoEconomicoObserveWidget, imprimirOrdemServicoEconomicoServicegetPreferenciaObserveValue, null, null);
		// OS view checkbox bound to visualizarComprovanteOrdemServico.
		IObservableValue<Boolean> observeSelectionBtnVisualizarComprovanteOSObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnVisualizarComprovanteOS);
		IObservableValue<Object> visualizarComprovanteOrdemServicotOrdemServicoServicegetPreferenciaObserveValue = PojoProperties.value("visualizarComprovanteOrdemServico").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeSelectionBtnVisualizarComprovanteOSObserveWidget, visualizarComprovanteOrdemServicotOrdemServicoServicegetPreferenciaObserveValue, null, null);
		IObservableValue<Boolean> observeSelectionBtnTipoDeRelatorioOrcamentoObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnSolicitarOTipoDeRelatorioOrcamento);
		IObservableValue<Object> tipoRelatorioOrcamentoServicegetPreferenciaObserveValue = PojoProperties.value("solicitarTipoRelatorioOrcamento").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeSelectionBtnTipoDeRelatorioOrcamentoObserveWidget, tipoRelatorioOrcamentoServicegetPreferenciaObserveValue, null, null);
		IObservableValue<Integer> observeMargemComprovanteSangriaTableObserveWidget = (IObservableValue) WidgetProperties.selection().observe(spnMargemRelatorioComprovanteSangria);
		IObservableValue<Object> margemLeftComprovanteSangriaHandlergetParametrosEmpresaObserveValue = PojoProperties.value("margemLeftComprovanteSangria").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeMargemComprovanteSangriaTableObserveWidget, margemLeftComprovanteSangriaHandlergetParametrosEmpresaObserveValue, null, null);
		// Auxiliary-receipt grouping checkbox bound to agruparComprovante.
		IObservableValue<Boolean> observeSelectionBtnAgruparComprovantexObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnAgruparComprovanteAuxiliar);
		IObservableValue<Object> agruparComprovanteAPreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("agruparComprovante").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeSelectionBtnAgruparComprovantexObserveWidget, agruparComprovanteAPreferenciasServicegetPreferenciaObserveValue, null, null);
		// Viewer single selection binds the chosen VisualizacaoProdutosDeliveryEnum value
		// directly.
		IObservableValue<Object> observeVisualizacaoProdutoDeliveryObserveWidget = (IObservableValue) ViewerProperties.singleSelection().observe(cvVisualizacaoProdutosDelivery);
		IObservableValue<Object> visualizacaoProdutosDeliveryDeliveryGetPreferenciaObserveValue = PojoProperties.value("visualizacaoProdutosDelivery").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeVisualizacaoProdutoDeliveryObserveWidget, visualizacaoProdutosDeliveryDeliveryGetPreferenciaObserveValue, null, null);

		// Model and group bindings go into the same context, so one rebinding refreshes every
		// widget together.
		bindingModeloImpressora(bindingContext);
		bindingGrupoImpressao(bindingContext);
		// The caller in addComponents stores this return value, which is the same context already
		// in the field.
		return bindingContext;
	}


    // Binds the printer and print-margin widgets to the properties of the print parameters view model.
    private void bindingModeloImpressora(DataBindingContext dataBindingContext) {
        // Each combo viewer's single selection is bound to an enum-valued property; a stored value
        // that is not in the viewer's input shows as no selection.
        IObservableValue<Object> impressoraNFCeObserveComboViewer = ViewerProperties.singleSelection().observe(cvImpressoraNfce);
        IObservableValue<Object> impressoraPreferenciasServicegetPreferenciaObserveValue = PojoProperties
                .value("tipoImpressoraNFCe").observe(viewModel.getParametroImpressao());

        // Binding selects the stored type in the viewer, which also raises the viewer's selection
        // listener and sets the margin state.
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

        // Order printer type bound to tipoImpressoraPedido.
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

        // Supply/bleed printer type bound to tipoImpressoraRelatorioSangriasSuprimentosCaixa.
        IObservableValue<Object> impressoraRelatorioSuprimentoSangriaCaixaServicegetPreferenciaObserveValue = ViewerProperties.singleSelection().observe(cvImpressoraRelatorioSuprimentoSangriaCaixa);
        IObservableValue<Object> relatorioSuprimentoSangriaCaixaPreferenciasServicegetPreferenciaObserveValue = PojoProperties
                .value("tipoImpressoraRelatorioSangriasSuprimentosCaixa").observe(viewModel.getParametroImpressao());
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

        // Vale-compra printer type bound to tipoImpressoraValeCompra.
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

        // Promissory-note margin bound here among the model bindings.
        IObservableValue<Integer> observeSelectionSpnMargemPromissoriaObserveWidget = (IObservableValue) WidgetProperties.selection().observe(spnMargemPromissoria);
        IObservableValue<Object> margemPromissoriaPreferenciasServicegetPreferenciaObserveValue = PojoProperties
                .value("margemLeftPromissoria").observe(viewModel.getParametroImpressao());
        dataBindingContext.bindValue(observeSelectionSpnMargemPromissoriaObserveWidget, margemPromissoriaPreferenciasServicegetPreferenciaObserveValue, null, null);

        // OS type bound to modeloOrdemServico; the printer-type listener may reset it to entry 0
        // when a roll type is chosen.
        IObservableValue<Object> cvModeloOrdemServicoObserveWidget = ViewerProperties.singleSelection().observe(cvModeloOrdemServico);
        IObservableValue<Object> modeloOrdemServicoServicegetPreferenciaObserveValue = PojoProperties
                .value("modeloOrdemServico").observe(viewModel.getParametroImpressao());
        dataBindingContext.bindValue(cvModeloOrdemServicoObserveWidget, modeloOrdemServicoServicegetPreferenciaObserveValue, null, null);

        // Quote type bound to modeloOrcamento; the quote printer listener may reset it to entry 0.
        IObservableValue<Object> cvModeloOrcamentoObserveWidget = ViewerProperties.singleSelection().observe(cvModeloOrcamento);
        IObservableValue<Object> modeloOrcamentoServicegetPreferenciaObserveValue = PojoProperties
                .value("modeloOrcamento").observe(viewModel.getParametroImpressao());
        dataBindingContext.bindValue(cvModeloOrcamentoObserveWidget, modeloOrcamentoServicegetPreferenciaObserveValue, null, null);

        // Delivery printer type bound to tipoImpressoraDelivery.
        IObservableValue<Object> cvTipoImpressoraDeliveryObserveWidget = ViewerProperties.singleSelection().observe(cvTipoImpressoraComprovanteDelivery);
        IObservableValue<Object> tipoImpressoraDeliveryGetPreferenciaObserveValue = PojoProperties
                .value("tipoImpressoraDelivery").observe(viewModel.getParametroImpressao());
        dataBindingContext.bindValue(cvTipoImpressoraDeliveryObserveWidget, tipoImpressoraDeliveryGetPreferenciaObserveValue, null, null);

        // NF-e address-label size bound to tipoImpressaoEtiquetaEnderecamento.
        IObservableValue<Object> observerCvTipoEtiquetaEnderecamentoObserveWidget = ViewerProperties.singleSelection().observe(cvTipoEtiquetaEnderecamento);
        IObservableValue<Object> tipoImpressaoEtiquetaEnderecamentoGetPreferenciaObserveValue = PojoProperties
                .value("tipoImpressaoEtiquetaEnderecamento").observe(viewModel.getParametroImpressao());
        dataBindingContext.bindValue(observerCvTipoEtiquetaEnderecamentoObserveWidget, tipoImpressaoEtiquetaEnderecamentoGetPreferenciaObserveValue, null, null);

        // Order address-label size bound to tipoImpressaoEtiquetaEnderecamentoPedido.
        IObservableValue<Object> observerCvTipoEtiquetaEnderecamentoPedidoObserveWidget = ViewerProperties.singleSelection().observe(cvTipoEtiquetaPedido);
        IObservableValue<Object> tipoImpressaoEtiquetaEnderecamentoPedidoGetPreferenciaObserveValue = PojoProperties
                .value("tipoImpressaoEtiquetaEnderecamentoPedido")
                .observe(viewModel.getParametroImpressao());
        dataBindingContext.bindValue(observerCvTipoEtiquetaEnderecamentoPedidoObserveWidget, tipoImpressaoEtiquetaEnderecamentoPedidoGetPreferenciaObserveValue, null, null);

        // Products-sold printer type bound to tipoImpressoraRelatorioProdutosVendidos.
        IObservableValue<Object> observeTipoImpressoraProdutosVendidosObserveWidget = ViewerProperties.singleSelection().observe(cvTipoFolhaRelatorioProdutosVendidos);
        IObservableValue<Object> tipoImpressoraProdutosVendidosGetPreferenciaObserveValue = PojoProperties
                .value("tipoImpressoraRelatorioProdutosVendidos")
                .observe(viewModel.getParametroImpressao());
        dataBindingContext.bindValue(observeTipoImpressoraProdutosVendidosObserveWidget, tipoImpressoraProdutosVendidosGetPreferenciaObserveValue, null, null);

        // Advance-payment printer type bound to
        // tipoImpressoraRelatorioComprovanteAdiantamentoContaGourmet.
        IObservableValue<Object> observeTipoImpressoraAdiantamentoContaObserveWidget = ViewerProperties.singleSelection().observe(cvImpressoraAdiantamento);
        IObservableValue<Object> tipoImpressoraAdiantamentoContaGetPreferenciaObserveValue = PojoProperties
                .value("tipoImpressoraRelatorioComprovanteAdiantamentoContaGourmet")
                .observe(viewModel.getParametroImpressao());
        dataBindingContext.bindValue(observeTipoImpressoraAdiantamentoContaObserveWidget, tipoImpressoraAdiantamentoContaGetPreferenciaObserveValue, null, null);

        // Advance-payment margin bound to margemLeftComprovanteAdiantamentoContaGourmet.
        IObservableValue<Integer> observeSelectionSpnMargemAdiantamentoContaObserveWidget = (IObservableValue) WidgetProperties.selection().observe(spnMargemAdiantamento);
        IObservableValue<Object> margemLeftAdiantamentoContaPreferenciasServicegetPreferenciaObserveValue = PojoProperties
                .value("margemLeftComprovanteAdiantamentoContaGourmet")
                .observe(viewModel.getParametroImpressao());
        dataBindingContext.bindValue(observeSelectionSpnMargemAdiantamentoContaObserveWidget, margemLeftAdiantamentoContaPreferenciasServicegetPreferenciaObserveValue, null, null);

        // Automatic order receipt bound to imprimirAutomaticamenteComprovantePedidoDelivery.
        IObservableValue<Boolean> observeSelectionBtnImprimirAutomaticamenteCupomObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnImprimirAutomaticamenteCupom);
        IObservableValue<Object> imprimirAutomaticamenteComprovantePedidoViewModelgetParametroContaGourmetObserveValue = PojoProperties
                .value("imprimirAutomaticamenteComprovantePedidoDelivery")
                .observe(viewModel.getParametroImpressao());
        dataBindingContext.bindValue(observeSelectionBtnImprimirAutomaticamenteCupomObserveWidget, imprimirAutomaticamenteComprovantePedidoViewModelgetParametroContaGourmetObserveValue, null, null);

        // This model observable is used twice: for the selection of btnGerarComprovante here and
        // for the enabled state of btnImprimirAutomaticamenteCupom below.
        IObservableValue<Boolean> observeSelectionBtnGerarComprovanteObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnGerarComprovante);
        IObservableValue<Object> gerarComprovantePedidoAoSalvarViewModelgetParametroContaGourmetObserveValue = PojoProperties
                .value("gerarComprovantePedidoAoSalvarDelivery")
                .observe(viewModel.getParametroImpressao());
        dataBindingContext.bindValue(observeSelectionBtnGerarComprovanteObserveWidget, gerarComprovantePedidoAoSalvarViewModelgetParametroContaGourmetObserveValue, null, null);

        // Order receipt margin bound to margemLeftComprovantePedidoDelivery.
        IObservableValue<Integer> observeMargemEsquerdaComprovantePedidoTableObserveWidget = (IObservableValue) WidgetProperties.selection().observe(spnMargemEsquerdaComprovantePedido);
        IObservableValue<Object> margemEsquerdaComprovantePedidoHandlergetParametrosEmpresaObserveValue = PojoProperties
                .value("margemLeftComprovantePedidoDelivery")
                .observe(viewModel.getParametroImpressao());
        dataBindingContext.bindValue(observeMargemEsquerdaComprovantePedidoTableObserveWidget, margemEsquerdaComprovantePedidoHandlergetParametrosEmpresaObserveValue, null, null);

        // Order receipt printer type bound to tipoImpressoraComprovantePedidoDelivery.
        IObservableValue<Object> observeTextComboTipoImpressoraComprovantePedidoObserveWidget = ViewerProperties.singleSelection().observe(cvTipoImpressoraComprovantePedido);
        IObservableValue<Object> tipoImpressoraComprovantePedidoViewModelgetParametroContaGourmetObserveValue = PojoProperties
                .value("tipoImpressoraComprovantePedidoDelivery")
                .observe(viewModel.getParametroImpressao());
        dataBindingContext.bindValue(observeTextComboTipoImpressoraComprovantePedidoObserveWidget, tipoImpressoraComprovantePedidoViewModelgetParametroContaGourmetObserveValue, null, null);

        // The automatic printing option is enabled only while the receipt is generated on save
        IObservableValue<Boolean> observeEnabledBtnImprimirAutomaticamenteCupomObserveWidget = (IObservableValue) WidgetProperties.enabled().observe(btnImprimirAutomaticamenteCupom);
        dataBindingContext.bindValue(observeEnabledBtnImprimirAutomaticamenteCupomObserveWidget, gerarComprovantePedidoAoSalvarViewModelgetParametroContaGourmetObserveValue, null, null);

        // Advance-payment checkbox bound to
        // imprimirAutomaticamenteComprovanteAdiantamentoContaGourmet; variable names used as they
        // stand.
        IObservableValue<Boolean> observeSelectionSolicitarTipoRelatorioOrdemServicoObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnImprimirAutomaticamenteComprovanteAdiantamentoConta);
        IObservableValue<Object> solicitarTipoRelatorioOrdemServicoServicegetPreferenciaObserveValue = PojoProperties
                .value("imprimirAutomaticamenteComprovanteAdiantamentoContaGourmet")
                .observe(viewModel.getParametroImpressao());
        dataBindingContext.bindValue(observeSelectionSolicitarTipoRelatorioOrdemServicoObserveWidget, solicitarTipoRelatorioOrdemServicoServicegetPreferenciaObserveValue, null, null);

        // Installment printer type bound to tipoImpressoraParcelas.
        IObservableValue<Object> impressoraParcelasComplementoObserveComboViewer = ViewerProperties.singleSelection().observe(cvImpressoraParcelas);
        IObservableValue<Object> ParcelasPreferenciasServicegetPreferenciaObserveValue = PojoProperties
                .value("tipoImpressoraParcelas").observe(viewModel.getParametroImpressao());
        dataBindingContext.bindValue(impressoraParcelasComplementoObserveComboViewer, ParcelasPreferenciasServicegetPreferenciaObserveValue, null, null);


        // Installment margin bound to margemLeftParcelas.
        IObservableValue<Integer> observeSelectionSpnMargemParcelasObserveWidget = (IObservableValue) WidgetProperties.selection().observe(spnMargemParcelas);
        IObservableValue<Object> margemParcelasPreferenciasServicegetPreferenciaObserveValue = PojoProperties
                .value("margemLeftParcelas").observe(viewModel.getParametroImpressao());
        dataBindingContext.bindValue(observeSelectionSpnMargemParcelasObserveWidget, margemParcelasPreferenciasServicegetPreferenciaObserveValue, null, null);

        // Installment copy count bound here rather than in bindingGrupoImpressao; both run on
        // every initDataBinding call.
        IObservableValue<Integer> observeQtdComprovanteParcelasTableObserveWidget = (IObservableValue) WidgetProperties.selection().observe(spinnerComprovanteParcelas);
        IObservableValue<Object> qtdComprovanteParcelasHandlergetParametrosEmpresaObserveValue = PojoProperties
                .value("printNumberComprovanteParcelas")
                .observe(viewModel.getParametroImpressao());
        dataBindingContext.bindValue(observeQtdComprovanteParcelasTableObserveWidget, qtdComprovanteParcelasHandlergetParametrosEmpresaObserveValue, null, null);

        // Installment checkbox bound to imprimirAutomaticamenteParcelas.
        IObservableValue<Boolean> observeSelectionBtnImpressoAutomaticaParcelasObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnImpressoAutomaticaParcelas);
        IObservableValue<Object> imprimirAutomaticamenteParcelasPreferenciasServicegetPreferenciaObserveValue = PojoProperties
                .value("imprimirAutomaticamenteParcelas").observe(viewModel.getParametroImpressao());
        dataBindingContext.bindValue(observeSelectionBtnImpressoAutomaticaParcelasObserveWidget, imprimirAutomaticamenteParcelasPreferenciasServicegetPreferenciaObserveValue, null, null);

        // text(0) observes no SWT event, so the read-only field only receives values from the
        // model, which are written when the bindings are rebuilt.
        IObservableValue<String> observeTextTxtImpressoraParcelasObserveWidget = (IObservableValue) WidgetProperties.text(0).observe(txtImpressoraParcelas);
        // Nested path reading codigoNomeImpressora of grupoImpressaoParcelas; the first segment
        // matches setGrupoImpressaoParcelas used by the select button.
        IObservableValue<Object> grupoImpressaoParcelasViewModelgetParametroImpressaoObserveValue = PojoProperties
                .value("grupoImpressaoParcelas.codigoNomeImpressora")
                .observe(viewModel.getParametroImpressao());
        // Binding copies the current group's name into the installment text field.
        dataBindingContext.bindValue(observeTextTxtImpressoraParcelasObserveWidget, grupoImpressaoParcelasViewModelgetParametroImpressaoObserveValue, null, null);
    }


	/*
	 * Binds the printer-group text fields, the print-count spinners and the
	 * checkboxes to the print parameters of the view model.
	 */
	private void bindingGrupoImpressao(DataBindingContext bindingContext) {
		// Each display field pairs text(0) with a nested path; the first segment must match the
		// setter of the select button, for example setGrupoImpressaoDanfeNfce and
		// grupoImpressaoDanfeNfce.
		IObservableValue<String> observeTextTxtImpressoraDanfeNfceObserveWidget = WidgetProperties.text(0)
				.observe(txtImpressoraDanfeNfce);
		IObservableValue<Object> grupoImpressaoDanfeNfceViewModelgetParametroImpressaoObserveValue = PojoProperties
				.value("grupoImpressaoDanfeNfce.codigoNomeImpressora")
				.observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeTextTxtImpressoraDanfeNfceObserveWidget,
				grupoImpressaoDanfeNfceViewModelgetParametroImpressaoObserveValue, null, null);
		// DANFE text bound to grupoImpressaoDanfe.codigoNomeImpressora.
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
		// Advance-payment text bound to
		// grupoComprovanteAdiantamentoContaGourmet.codigoNomeImpressora, matching
		// setGrupoComprovanteAdiantamentoContaGourmet.
		IObservableValue<String> observeTextTxtImpressoraComprovanteObserveWidget = WidgetProperties.text(0)
				.observe(txtImpressoraAdiantamento);
		IObservableValue<Object> grupoImpressaoComprovanteViewModelgetParametroImpressaoObserveValue = PojoProperties
				.value("grupoComprovanteAdiantamentoContaGourmet.codigoNomeImpressora")
				.observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeTextTxtImpressoraComprovanteObserveWidget,
				grupoImpressaoComprovanteViewModelgetParametroImpressaoObserveValue, null, null);
		// Order text bound to grupoImpressaoPedido.codigoNomeImpressora.
		IObservableValue<String> observeTextTxtImpressoraPedidoObserveWidget = WidgetProperties.text(0)
				.observe(txtImpressoraPedido);
		IObservableValue<Object> grupoImpressaoPedidoViewModelgetParametroImpressaoObserveValue = PojoProperties
				.value("grupoImpressaoPedido.codigoNomeImpressora")
				.observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeTextTxtImpressoraPedidoObserveWidget,
				grupoImpressaoPedidoViewModelgetParametroImpressaoObserveValue, null, null);
		// Product-label text bound to grupoImpressaoPedidoEtiqueta.codigoNomeImpressora.
		IObservableValue<String> observeTextTxtImpressoraPedidoEtiquetaProdutoObserveWidget = WidgetProperties.text(0)
				.observe(txtImpressoraPedidoEtiquetaProduto);
		IObservableValue<Object> grupoImpressaoPedidoEtiquetaProdutoViewModelgetParametroImpressaoObserveValue = PojoProperties
				.value("grupoImpressaoPedidoEtiqueta.codigoNomeImpressora")
				.observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeTextTxtImpressoraPedidoEtiquetaProdutoObserveWidget,
				grupoImpressaoPedidoEtiquetaProdutoViewModelgetParametroImpressaoObserveValue, null, null);
		// Shared OS text bound to grupoImpressaoOrdemServico.codigoNomeImpressora.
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
		// Delivery text bound to grupoImpressaoRelatorioDelivery.codigoNomeImpressora.
		IObservableValue<String> observeTextTxtGrupoImpressaoDeliveryObserveWidget = WidgetProperties.text(0)
				.observe(txtGrupoImpressaoDelivery);
		IObservableValue<Object> grupoImpressaoDeliveryViewModelgetParametroImpressaoObserveValue = PojoProperties
				.value("grupoImpressaoRelatorioDelivery.codigoNomeImpressora")
				.observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeTextTxtGrupoImpressaoDeliveryObserveWidget,
				grupoImpressaoDeliveryViewModelgetParametroImpressaoObserveValue, null, null);
		// Kitchen unit receipt checkbox bound to imprimirComprovanteCozinhaUnitario.
		IObservableValue<Boolean> observeSelectionBtnImprimirComprovanteCozinhaUnitarioObserveWidget = WidgetProperties
				.selection().observe(btnImprimirComprovanteCozinhaUnitario);
		IObservableValue<Object> imprimirComprovanteCozinhaUnitarioViewModelgetParametroContaGourmetObserveValue = PojoProperties
				.value("imprimirComprovanteCozinhaUnitario")
				.observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeSelectionBtnImprimirComprovanteCozinhaUnitarioObserveWidget,
				imprimirComprovanteCozinhaUnitarioViewModelgetParametroContaGourmetObserveValue, null, null);
		// Copy-count spinners bind their integer selection to the printNumber properties; the
		// limpar methods set them back to 1.
		IObservableValue<Integer> observeQtdComprovanteAuxiliarTableObserveWidget = WidgetProperties.selection()
				.observe(spinnerQuantidadeGeradaComprovanteAuxiliarVenda);
		IObservableValue<Object> qtdComprovanteHandlergetParametrosEmpresaObserveValue = PojoProperties
				.value("printNumberComprovanteAuxiliar")
				.observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeQtdComprovanteAuxiliarTableObserveWidget,
				qtdComprovanteHandlergetParametrosEmpresaObserveValue, null, null);
		// NFC-e copy count bound to printNumberDanfeNfc.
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
		// Delivery copy count bound to printNumberDelivery.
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
		// Products-sold copy count.
		IObservableValue<Integer> observeQtdProdutosVendidosTableObserveWidget = WidgetProperties.selection()
				.observe(spinnerQuantidadeGeradaProdutosVendidos);
		// Property name used as it stands; the string must match the model's accessor exactly.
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
		// Bleed copy count.
		IObservableValue<Integer> observeQtdSangriaTableObserveWidget = WidgetProperties.selection()
				.observe(spinnerQuantidadeGeradaSangria);
		// Bound to printNumberRelatorioSuprimento although the spinner sits beside the
		// bleed-receipt checkbox.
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
		// Promissory-note copy count bound to printNumberComprovantePromissoria.
		IObservableValue<Integer> observeQtdPromissoriaTableObserveWidget = WidgetProperties.selection()
				.observe(spinnerQuantidadeGeradaComprovantePromissoria);
		IObservableValue<Object> qtdPromissoriaHandlergetParametrosEmpresaObserveValue = PojoProperties
				.value("printNumberComprovantePromissoria").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeQtdPromissoriaTableObserveWidget,
				qtdPromissoriaHandlergetParametrosEmpresaObserveValue, null, null);
		// Receipt copy count bound to printNumberComprovanteRecibo.
		IObservableValue<Integer> observeQtdComprovanteReciboTableObserveWidget = WidgetProperties.selection()
				.observe(spinnerComprovanteRecibo);
		IObservableValue<Object> qtdComprovanteReciboHandlergetParametrosEmpresaObserveValue = PojoProperties
				.value("printNumberComprovanteRecibo").observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeQtdComprovanteReciboTableObserveWidget,
				qtdComprovanteReciboHandlergetParametrosEmpresaObserveValue, null, null);
		// Bound to gerarComprovanteAuxiliarServico, the flag the builder reads to enable the
		// count, select and clear of this section.
		IObservableValue<Boolean> observeSelectionBtnImprimirComprovanteAuxServicoObserveWidget = WidgetProperties
				.selection().observe(btnAutoAuxServico);
		IObservableValue<Object> imprimirComprovanteGetParametroAuxServicoObserveValue = PojoProperties
				.value("gerarComprovanteAuxiliarServico")
				.observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeSelectionBtnImprimirComprovanteAuxServicoObserveWidget,
				imprimirComprovanteGetParametroAuxServicoObserveValue, null, null);
		// Export checkbox bound to exportarObservacaoAuxServico.
		IObservableValue<Boolean> observeSelectionBtnExportarObservacaoAuxServicoObserveWidget = WidgetProperties
				.selection().observe(btnExportarObservacaoAuxServico);
		IObservableValue<Object> exportarObservacaoAuxServicoGetParametroAuxServicoObserveValue = PojoProperties
				.value("exportarObservacaoAuxServico")
				.observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeSelectionBtnExportarObservacaoAuxServicoObserveWidget,
				exportarObservacaoAuxServicoGetParametroAuxServicoObserveValue, null, null);
		// Auxiliar de serviço text bound to grupoImpressaoAuxServico.codigoNomeImpressora.
		IObservableValue<String> observeTextTxtImpressoraauxServicoObserveWidget = WidgetProperties.text(0)
				.observe(txtImpressoraAuxServico);
		IObservableValue<Object> auxServicoViewModelgetParametroImpressaoObserveValue = PojoProperties
				.value("grupoImpressaoAuxServico.codigoNomeImpressora")
				.observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeTextTxtImpressoraauxServicoObserveWidget,
				auxServicoViewModelgetParametroImpressaoObserveValue, null, null);
		// Auxiliar de serviço copy count bound to printNumberQuantidadeAuxServico.
		IObservableValue<Integer> observeQuantidadeGeradaAuxServicoTableObserveWidget = WidgetProperties.selection()
				.observe(spinnerQuantidadeAuxServico);
		IObservableValue<Object> quantidadeGeradaAuxServicoEmpresaObserveValue = PojoProperties
				.value("printNumberQuantidadeAuxServico")
				.observe(viewModel.getParametroImpressao());
		bindingContext.bindValue(observeQuantidadeGeradaAuxServicoTableObserveWidget,
				quantidadeGeradaAuxServicoEmpresaObserveValue, null, null);
	}
}
