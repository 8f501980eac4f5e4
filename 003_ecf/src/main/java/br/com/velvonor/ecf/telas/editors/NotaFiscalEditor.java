/*
 * Builds and drives an Eclipse editor in which a user composes, saves, previews and transmits an
 * NF-e held by a NotaFiscalViewModel. init stores the incoming NotaFiscal in the view model.
 * addComponents then builds the SWT form: a header row and a tab folder for products, parties,
 * extra text, transport and totals. Tabs for referenced documents, export, intermediary and SEFAZ
 * data are disposed and rebuilt as combos change. initDataBinding discards and recreates one JFace
 * DataBindingContext tying widgets to viewModel.getNotaFiscal(), so most handlers change the
 * model, then rebind or call updateTargets, then rerun the button-locking helpers. salvarRegistro
 * runs the pre-save checks, saves through the view model and then asks it to transmit.
 */
package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.helpers.CaixaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ValidatorHelper;
import br.com.velvonor.ecf.aplicacao.services.CFOPService;
import br.com.velvonor.ecf.aplicacao.services.EspecieVolumeService;
import br.com.velvonor.ecf.aplicacao.services.NotaFiscalEntradaService;
import br.com.velvonor.ecf.aplicacao.services.TabelaPrecoService;
import br.com.velvonor.ecf.aplicacao.viewmodel.nfe.NotaFiscalViewModel;
import br.com.velvonor.ecf.dominio.modelo.especieVolume.EspecieVolume;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.ItemNotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.di.DeclaracaoImportacao;
import br.com.velvonor.ecf.dominio.modelo.pedido.Pedido;
import br.com.velvonor.ecf.dominio.modelo.preferencia.Preferencia;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.telas.dialogs.SelecionaGrupoDespesaReceitaDialog;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.notafiscal.TipoEmissaoNfeEnum;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ImpostoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.TabelaPrecoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.VeiculoViewModel;
import br.com.velvonor.ecf.dominio.modelo.cfop.CFOP;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.TabelaPreco;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.preferencia.TipoTaxaServicoPreferenciaEnum;
import br.com.velvonor.ecf.dominio.modelo.transportador.Transportador;
import br.com.velvonor.ecf.dominio.modelo.transportador.Veiculo;
import br.com.velvonor.ecf.telas.dialogs.AdicionarEditarItemNotaDialog;
import br.com.velvonor.ecf.telas.dialogs.CnpjAutorizadoXmlDialog;
import br.com.velvonor.ecf.telas.dialogs.VeiculoDialog;
import br.com.velvonor.ecf.telas.dialogs.ViewXmlDialog;
import br.com.velvonor.ecf.telas.editingSupport.EditarBaseCalculoIcms;
import br.com.velvonor.ecf.telas.editingSupport.EditarDescontoItemNotaFiscalSaida;
import br.com.velvonor.ecf.telas.editingSupport.EditarQuantidadeItemNotaFiscalSaida;
import br.com.velvonor.ecf.telas.editingSupport.EditarValorUnitarioItemNotaFiscalSaida;
import br.com.velvonor.ecf.telas.widgets.NumberTextField;
import br.com.velvonor.ecf.telas.widgets.SimpleAutoComplete;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.TipoFreteNotaEnum;
import java.text.DecimalFormat;
import java.text.ParseException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.databinding.viewers.ObservableListContentProvider;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.window.Window;
import org.eclipse.nebula.widgets.formattedtext.DateTimeFormatter;
import org.eclipse.nebula.widgets.formattedtext.FormattedText;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.FormaPagamentoViewModel;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.FormaPagamentoNF;
import br.com.velvonor.ecf.telas.dialogs.ObservacoesContribuinteNfeDialog;
import br.com.velvonor.ecf.telas.dialogs.SolicitacaoSenhaDialog;
import org.eclipse.swt.graphics.Image;
import br.com.velvonor.ecf.aplicacao.helpers.ClienteFornecedorHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.services.EstadoService;
import br.com.velvonor.ecf.aplicacao.services.PedidoService;
import br.com.velvonor.ecf.aplicacao.services.ProdutoService;
import br.com.velvonor.ecf.aplicacao.viewmodel.PedidoViewModel;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ContribuicaoICMSEnum;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.Endereco;
import br.com.velvonor.ecf.dominio.modelo.localizacao.Estado;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.notaReferenciada.ChaveAcessoReferenciada;
import br.com.velvonor.ecf.dominio.modelo.pedido.ItemPedido;
import br.com.velvonor.ecf.dominio.modelo.pedido.Status;
import org.eclipse.core.databinding.beans.PojoProperties;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.notaReferenciada.NotaProdutorRuralReferenciada;
import br.com.velvonor.ecf.telas.dialogs.AdicionarEditarNotaProdutorRuralDialog;
import br.com.velvonor.ecf.telas.notifier.cache.ImageCache;
import br.com.velvonor.ecf.telas.widgets.formatter.VelvonorFormattedDateText;
import java.text.DateFormat;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import br.com.velvonor.ecf.aplicacao.helpers.CodigoRetornoHelper;
import org.eclipse.swt.widgets.Control;
import br.com.velvonor.ecf.aplicacao.exceptions.ConfiguracaoException;
import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EditorHelper;
import br.com.velvonor.ecf.aplicacao.helpers.VendasHelper;
import br.com.velvonor.ecf.dominio.modelo.produto.ItemKitProduto;
import br.com.velvonor.ecf.dominio.modelo.produto.KitProduto;
import br.com.velvonor.ecf.telas.editors.editorsInput.EmitirNfeEditorInput;
import br.com.velvonor.ecf.telas.editors.editorsInput.ParametroProdutoEditorInput;
import br.com.velvonor.ecf.telas.editors.editorsInput.ParametrosNCMEditorInput;
import java.util.Calendar;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.ISaveablePart2;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.progress.UIJob;
import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.services.ClienteFornecedorService;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedorTabelaPreco;
import br.com.velvonor.ecf.dominio.modelo.preferencia.TipoDescontoEnum;
import br.com.velvonor.ecf.telas.dialogs.LancarDescontoPdvDialog;
import br.com.velvonor.ecf.telas.dialogs.SimNaoCancelarDialog;
import br.com.velvonor.ecf.telas.observables.DateChooserComboAdapterObservableValue;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.databinding.viewers.ViewerProperties;
import br.com.velvonor.ecf.aplicacao.interfaces.IBuscaCEP;
import br.com.velvonor.ecf.infraestrutura.comunicacao.ws.CEPWebService;
import br.com.velvonor.ecf.telas.dialogs.ObservacaoClienteDialog;

/**
 * Form helpers used here but not declared in this class, such as form, btnSalvar, addBotao,
 * setTitulo, setImagem, setShowExcluir and desativar, come from VelvonorEditor.
 */
public class NotaFiscalEditor extends VelvonorEditor {

	public static final String ID = "br.com.velvonor.nfe.emitirNfeEditor";
	private static Logger log = Logger.getLogger(NotaFiscalEditor.class);
	/**
	 * Copied from the EmitirNfeEditorInput in init and only exposed through the getter and setter;
	 * nothing else in this class reads it.
	 */
	private Long origemOrdemServico;

	/*
	 * Services
	 */
	private NotaFiscalEntradaService serviceNotaEntrada = new NotaFiscalEntradaService();

	/**
	 * Every binding, table input and handler reads the note through viewModel.getNotaFiscal() at
	 * the moment it runs. When the note instance is replaced, as ativarBtnSalvar does, the
	 * bindings must be rebuilt with initDataBinding so they follow the new object instead of the
	 * old one.
	 */
	private NotaFiscalViewModel viewModel = new NotaFiscalViewModel();

	/*
	 * Services
	 */
	private TabelaPrecoService serviceTabelaPreco = new TabelaPrecoService();
	private Text txtNumero;
	private Text txtNomeRazaoSocial;
	private Text txtCpfCnpj;
	private Text txtEndereco;
	private Text txtBairro;
	private Text txtCep;
	private Text txtCidade;
	private Text txtUf;
	private Text txtInscEstadual;
	private Text txtCfop;
	private Text txtRazaoSocialTransp;
	private ComboViewer cvTipoFrete;
	private Text txtCnpjTransp;
	private Text txtEnderecoTransp;
	private Text txtMunicipioTransp;
	private Text txtUfTransp;
	private Text txtInscTransp;
	private Text txtQtde;
	private Text txtMarca;
	private Text txtNumeracao;
	private Text txtPesoBruto;
	private Text txtPesoLiq;

	/*
	 * Widget
	 */
	private Text txtAntt;
	private Text txtPlacaVeiculo;
	private Text txtUfVeiculo;
	private TabFolder tabFolder;
	private Composite cmpTabPreco;
	/**
	 * Written by the background job started in setTimeEmissao and read by the UI job it schedules
	 * afterwards. It stays null when the time lookup throws, and the UI job then falls back to the
	 * local clock.
	 */
	private Date dataEmissao;
	/**
	 * Input of cvTipoEmissao, bound to notaFiscalId.tipoFaturamento. The label provider shows 0 as
	 * Entrada and any other value as Saída, and index 1 (Saída) is the default combo selection.
	 */
	private List<Integer> tipos = Arrays.asList(new Integer[] { 0, 1 });
	/**
	 * Loaded once when the editor object is constructed, so species created later only appear
	 * after the editor is reopened.
	 */
	private List<EspecieVolume> especies = new EspecieVolumeService().findAll();
	/**
	 * Maps a CFOP code typed in txtCfop to the id handed to CFOPService.find; a code absent from
	 * the map is reported to the user as not found.
	 */
	private final Map<String, Long> mapCodigoDescricaoCfop = new CFOPService().getMapCodigoCfop();
	private ComboViewer cvTipoEmissao;
	private ComboViewer cvTipoEntrega;
	private Combo comboTipoEntrega;
	private Text txtDescCfop;
	private Text txtDadosAdicionais;
	private Text cvSerie;
	private Combo comboEspecieVolume;
	private ComboViewer cvEspecieVolume;
	private DateChooserComboAdapter dtEmissao;
	private Text txtBaseDeCalculoICMS;
	private Text txtValorDoICMS;
	private Text txtBaseCalculoICMSST;
	private Text txtValorICMSSubst;
	private Text txtValorFrete;
	private Text txtValorSeguro;
	private Text txtDesconto;
	private Text txtOutrasDespesas;
	private Text txtValorTotalIPI;
	/**
	 * Totals kept in MoneyTextField widgets that are bound to the model but made invisible in
	 * addComponents. Their text, produced by the binding converters, is what formatarValores
	 * copies into the visible labels.
	 */
	private MoneyTextField txtValorTotalProdutos;
	private MoneyTextField txtValorTotalNota;
	private TableViewer tvDuplicatas;
	private TableViewer tvProdutos;
	/**
	 * Null until the first initDataBinding call and replaced on every later one. Methods that call
	 * updateTargets, such as calcularValores, removerPagamento and
	 * ativarDesativarCheckBoxContranota, must only run after the form has been bound.
	 */
	private DataBindingContext bindingContext;
	private Text txtRazaoSocialEmitente;
	private Text txtCnpjEmitente;
	private Text txtEnderecoEmitente;
	private Text txtBairroEmitente;
	private Text txtCidadeEmitente;
	private Text txtUfEmitente;
	private Text txtCepEmitente;
	private Text txtInscEstadualEmitente;
	private Composite compositeDadosTransporte;
	private Composite compositePrincipal;
	private Text txtTabelaPreco;
	private Text txtPedido;
	private Text txtDataHoraSaida;
	/**
	 * Holds the last item built by carregarPedido from an order line; it is overwritten on each
	 * line of the import loop.
	 */
	private ItemNotaFiscal notaFiscalItem;
	/**
	 * Orders imported during this editor session, used by carregarPedido to refuse importing the
	 * same order twice. It starts empty, even for a note that was saved earlier with imported
	 * orders.
	 */
	private List<Pedido> pedidoList = Lists.newArrayList();
	private ComboViewer cvTipoOperacao;
	private ComboViewer cvFinalidade;
	/**
	 * Its displayed text is the enum symbol. salvarRegistro and the preview action treat text
	 * containing "%" as percentage mode, and verificarTipoTaxaVenda picks the default entry by
	 * index.
	 */
	public ComboViewer cvTipoTaxa;
	private TabItem tbiDocumentoReferenciado;
	private TabItem tabItemExportacao;
	private Text txtChaveNfeReferenciada;
	private ComboViewer cvUfSaida;
	private Text txtLocalDespacho;
	private Text txtLocalExportacao;
	private Text txtVendedor;
	private TabItem tbtmSefaz;
	private Composite compositeSefaz;
	private Text txtDataAutorizacao;
	private Text txtNumProtocolo;
	private Text txtMensagemRetorno;
	private Text txtCodRetorno;
	private Text txtChaveAcessoSefaz;

	/**
	 * One toolkit shared by all sections and adapted widgets of this editor, created on the
	 * default display.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());

	private Section sctnEmitente;
	private Composite compositeEmitente;
	private Composite compositeDestinatario;
	private Composite compositeProdutos;
	private Composite compositeDadosAdicionais;
	private Composite compositeVeiculo;
	private Composite compositeLocalEntregaRetirada;
	private Composite compositeIcms;
	private Composite compositeIpi;
	private Composite compositeOutrosValores;
	private Composite compositeTotal;

	private Button btnProduto;
	private Button btnDestinatario;

	private Composite compositePagamento;
	private TableViewer tvPagamento;
	private Menu menu;
	/**
	 * Context menu of the referenced-key table; it is created again each time the Documento
	 * Referenciado tab is rebuilt.
	 */
	private Menu menuChaveAcessoReferenciado;

	private Text txtValorIcmsOperacional;
	private Text txtValorIcmsDiferido;

	private Section sctnNfProdutorRuralReferenciada;
	private Composite compositeNfeReferenciada;
	private Composite compositeNfProdutorRuralReferenciada;
	private TableViewer tvNfProdutorRural;
	private Button btnContranotaProdutorRural;
	private Button btnPagamento;
	private Button btnSelecionarTabPreco;
	private Button btnLimparTabPreco;
	private Composite compositeFundoCombatePobreza;
	private Text txtValorFcp;
	private Text txtValorTotalIPIDevolucao;
	private Text txtValorFcpSt;
	private Text txtValorFcpStRet;
	private Text txtValorFcpUfDest;
	/**
	 * Same hidden-field pattern as the totals above. The Pagamento action also parses the text of
	 * txtValorTotalPago back into the note's valorTotalPago.
	 */
	private MoneyTextField txtValorTotalPago;
	private MoneyTextField txtValorTroco;
	private Text txtTaxaServico;
	private Text txtTotalOutrasDespesas;
	private Text txtChaveAcessoReferenciadaExportacao;
	private Button btnLimparVendedor;
	private Button btnSelecionarCfop;
	private Button btnSelecionarVeiculo;
	private Button btnRemoverVeiculo;
	private Button btnRemoverTransportador;
	private Button btnRemoverEspecie;
	private Button btnInfCliente;
	private Button btnLimparTaxaServico;
	private Button btnConsumidorFinal;
	private Button btnDesconto;

	private static final String INSCRICAO_ESTADUAL = "Insc. estadual";
	private static final String ENDERECO = "Endereço";

	/**
	 * Created only when the valor a prazo preference is on and left null otherwise, which is why
	 * bindingTotalizadorNota and formatarValores test that same preference before touching it.
	 */
	private MoneyTextField txtValorTotalPrazo;
	private Text txtSuframaDestinatario;
	private Composite compositeExportacao;
	private Text txtCnpjIntermediador;
	private Text txtIdentificadoIntermediador;
	private ComboViewer cvIndIntermed;
	private TabItem tbiInformacoesIntermediador;
	private Combo cbIndIntermed;
	private TableViewer tvChavesAcessoReferenciado;

	/**
	 * Makes isDirty report true on its first call for an unsaved note; that call flips the flag,
	 * so later calls depend on recipient and items.
	 */
	private boolean firstTime = true;

	private Text txtRazaoSocialLocalEnt;
	private Text txtCnpjLocalEnt;
	private Text txtInscEstLocalEnt;
	
	/**
	 * Campo de ENDEREÇO do Endereço de entrega dos Produtos, caso seja diferente.
	 */
	private Text txtEnderecoLocalEnt;
	private Text txtCepLocalEnt;
	
	/**
	 * Campo de CIDADE do Endereço de entrega dos Produtos, caso seja diferente.
	 */
	private Text txtMunicipioLocalEnt;
	
	/**
	 * Campo de UF do Endereço de entrega dos Produtos, caso seja diferente.
	 */
	private Text txtUfLocalEnt;
	private Text txtTelefoneLocalEnt;
	private Text txtNumeroLocalEnt;

	/**
	 * Re-entrancy guards for the CEP and phone verify listeners. Those listeners call setText,
	 * which fires another verify event on the same field, and the guard lets that inner event pass
	 * untouched.
	 */
	private boolean isModifyingText = false;
	private boolean isModifyingTextTelefone = false;
	
	/**
	 * Campo de Bairro do Endereço de entrega dos Produtos, caso seja diferente.
	 */
	private Text txtBairroLocalDesc;

	/**
	 * CFOP codes offered by the SimpleAutoComplete attached to txtCfop; loaded once at
	 * construction.
	 */
	private String[] cfops = new CFOPService().getCodigos();

	private Composite compositeTbTotalizadores;
	private Composite composite_2;
	private Composite composite_9;
	
	/* Variável de Rodapé */
	private Label lblValorTotalProdutos;
	/**
	 * Like lblValorTotalProdutos, these labels are the visible copies of the hidden MoneyTextField
	 * totals. formatarValores prefixes "R$ " to the hidden field's text, or shows "R$ 0,00" when
	 * it is empty. lblValorTotalPrazoR exists only when the valor a prazo preference is on.
	 */
	private Label lblValorTotalPrazoR;
	private Label lblValorTotalPagoR;
	private Label lblValorTrocoR;
	private Label lblValorTotalNotaR;

	/**
	 * Replaces the view model created by the field initializer. The note itself is set later in
	 * init, which runs before addComponents builds the form.
	 */
	public NotaFiscalEditor() {
		viewModel = new NotaFiscalViewModel();
	}

	/**
	 * After the part is disposed, gives keyboard focus to whichever editor the workbench page now
	 * reports as active, if there is one.
	 */
	@Override
	public void dispose() {
		super.dispose();
		if (getEditorSite().getPart().getSite().getWorkbenchWindow().getActivePage().getActiveEditor() != null) {
			getEditorSite().getPart().getSite().getWorkbenchWindow().getActivePage().getActiveEditor().setFocus();
		}
	}


	/**
	 * Save pipeline, in order: service-rate upper bound, stock check, delivery-place IBGE code,
	 * revenue/expense group, clearing the discount kind not in use, and the origin-order check.
	 * Then import-declaration replication, trimming the nature description and attaching the open
	 * cash register. Only then does viewModel.salvarRegistro run. Any failed check returns before
	 * saving. After a successful save the attempt counter and the price-table link are handled,
	 * then transmitirAposSalvo runs, and a non-OK result from it closes the editor.
	 */
	@Override
	protected void salvarRegistro() {
		if (cvTipoTaxa.getCombo().getText().contains("%") && !txtTaxaServico.getText().trim().isEmpty()) {
			// The rate is read via Double after turning the decimal comma into a dot. It is then
			// rounded to 2 places, so "150,5" becomes 150.50 and is rejected. Only the upper bound
			// is checked here. An empty field skips the check; other non-numeric text makes
			// parseDouble throw.
			BigDecimal valorTaxa = new BigDecimal(
					Double.parseDouble(txtTaxaServico.getText().toString().replace(",", ".")));
			valorTaxa = valorTaxa.setScale(2, BigDecimal.ROUND_HALF_UP);
			if (valorTaxa.compareTo(BigDecimal.valueOf(100)) > 0) {
				NotifierHelper.notifyErro("Valor inválido", "A taxa de serviço deve estar entre 0% e 100%");
				return;
			}
		}

		// The static overload clears the note's payments when a quantity fails, so the Pagamento
		// button is re-enabled to let the user add payments again after fixing quantities.
		if (!validarQuantidadeEstoque(viewModel)) {
			btnPagamento.setEnabled(true);
			btnPagamento.redraw();
			return;
		}

		// The IBGE code is set only by buscarCep, so a delivery address typed without a looked-up
		// CEP blocks the save. A null or empty delivery address skips this check.
		if (viewModel.getNotaFiscal().getCodigoIbgeMuncLocalDesc() == null
				&& viewModel.getNotaFiscal().getEnderecoLocalDescarga() != null
				&& !viewModel.getNotaFiscal().getEnderecoLocalDescarga().isEmpty()) {
			NotifierHelper.notifyWarn("Atenção",
					"Para emitir a nota informando Local entrega/retirada informar o CEP!");
			return;
		}

		btnSalvar.setEnabled(false);
		// A note needs a revenue/expense group. The dialog asks for one only when it is missing,
		// and closing it without a choice aborts the save.
		if (viewModel.getNotaFiscal().getGrupo() == null) {
			SelecionaGrupoDespesaReceitaDialog dialog = new SelecionaGrupoDespesaReceitaDialog();
			dialog.open();

			if (dialog.getGrupo() == null) {
				return;
			} else {
				viewModel.getNotaFiscal().setGrupo(dialog.getGrupo());
			}

		}

		// Keeps only the discount that matches the sale kind; see
		// removerDescontoNaoAplicadoAvistaOuPrazo.
		removerDescontoNaoAplicadoAvistaOuPrazo();

		// Stops when the helper reports that the note's origin order was already concluded.
		if (!ValidatorHelper.verificarVendaOrigemPedido(viewModel.getNotaFiscal()).isOK()) {
			NotifierHelper.notifyWarn("Venda já concluída", "Venda já concluída anteriormente!");
			return;
		}

		replicarInformacoesDadosImportacaoParaTodosProdutos();

		// The nature description is cut to its first 60 characters. For example, a 75-character
		// text keeps characters 0 to 59, while texts of 60 or fewer characters pass unchanged.
		if (viewModel.getNotaFiscal() != null && !StringUtils.isBlank(viewModel.getNotaFiscal().getDescricaoNatureza())
				&& viewModel.getNotaFiscal().getDescricaoNatureza().length() > 60) {
			viewModel.getNotaFiscal()
					.setDescricaoNatureza(viewModel.getNotaFiscal().getDescricaoNatureza().substring(0, 60));
		}

		viewModel.getNotaFiscal().setCaixaAberto(CaixaHelper.getCaixaUsuarioLogado());
		// On a failed save the bindings are rebuilt so the form shows the model as it now stands,
		// and Salvar, disabled above, is turned back on for another attempt.
		if (!viewModel.salvarRegistro().isOK()) {
			initDataBinding();
			btnSalvar.setEnabled(true);
			return;
		}

		// Counts this attempt on the note in memory once it has been saved.
		registrarQtTentativasDeTransmissao();
		// May link the chosen price table to the recipient as its default; see
		// verificarTabelaPadraoSelecionada.
		verificarTabelaPadraoSelecionada();

		if (!viewModel.transmitirAposSalvo().isOK()) {
			closeThisEditor();
		}
	}

	/**
	 * Public and static so it can be run for any view model. When either stock preference is on,
	 * each item's quantity is compared with produto.getQuantidadeMinima(), with a null value
	 * counting as zero. The first item above that value stops the loop, shows an error naming the
	 * product and clears the note's payments. Example: quantity 5 against 3 fails, and 3 against 3
	 * passes. With both preferences off it returns true without looking at the items.
	 */
	public static boolean validarQuantidadeEstoque(NotaFiscalViewModel viewModel) {
		Preferencia preferencia = PreferenciaHelper.getPreferenciaEmpresaLogada();
		boolean validarEstoqueInsuficiente = preferencia.getValidarEstoqueInsuficiente();
		boolean naoPermitirVendaEstoqueReservado = preferencia.isNaoPermitirVendaEstoqueReservado();

		if (validarEstoqueInsuficiente || naoPermitirVendaEstoqueReservado) {
			for (ItemNotaFiscal item : viewModel.getNotaFiscal().getItensNotaFiscal()) {
				Produto produto = item.getProduto();
				BigDecimal quantidadeVendida = item.getQuantidade();
				BigDecimal estoqueDisponivel = produto.getQuantidadeMinima();

				if (estoqueDisponivel == null) {
					estoqueDisponivel = BigDecimal.ZERO;
				}

				if (quantidadeVendida.compareTo(estoqueDisponivel) > 0) {
					NotifierHelper.notifyErro("Ocorreu um erro",
							"A quantidade do produto " + produto.getDescricao()
									+ " excede o estoque disponível. Estoque atual: " + estoqueDisponivel);
					// The current payment list is emptied in place and then replaced with a new
					// empty list, so holders of either reference see no payments.
					viewModel.getNotaFiscal().getFormasPagamentos().clear();
					viewModel.getNotaFiscal().setFormasPagamento(new ArrayList<>());
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Same comparison as the static overload, for this editor's own view model, but it leaves the
	 * payments untouched when a quantity fails.
	 */
	private boolean validarQuantidadeEstoque() {
		Preferencia preferencia = PreferenciaHelper.getPreferenciaEmpresaLogada();
		boolean validarEstoqueInsuficiente = preferencia.getValidarEstoqueInsuficiente();
		boolean naoPermitirVendaEstoqueReservado = preferencia.isNaoPermitirVendaEstoqueReservado();

		if (validarEstoqueInsuficiente || naoPermitirVendaEstoqueReservado) {
			for (ItemNotaFiscal item : viewModel.getNotaFiscal().getItensNotaFiscal()) {
				Produto produto = item.getProduto();
				BigDecimal quantidadeVendida = item.getQuantidade();
				BigDecimal estoqueDisponivel = produto.getQuantidadeMinima();

				if (estoqueDisponivel == null) {
					estoqueDisponivel = BigDecimal.ZERO;
				}

				if (quantidadeVendida.compareTo(estoqueDisponivel) > 0) {
					NotifierHelper.notifyErro("Ocorreu um erro",
							"A quantidade do produto " + produto.getDescricao()
									+ " excede o estoque disponível. Estoque atual: " + estoqueDisponivel);
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Runs only when the note's CFOP code starts with "3". It first collects copies of every
	 * import declaration flagged isExportarParaTodosProdutos and remembers the last item holding
	 * one. Every declaration of each other item is then overwritten with each collected copy in
	 * turn, so the last copy wins. An item with no declarations receives the collected list
	 * itself, which all such items then share. Example: item A flags one declaration, B has one
	 * and C none: B's declaration takes A's values and C gets the list.
	 */
	private void replicarInformacoesDadosImportacaoParaTodosProdutos() {

		if (viewModel.getNotaFiscal().getCfop().getCodigo().substring(0, 1).equals("3")) {
			List<DeclaracaoImportacao> listDISerReplicadas = new ArrayList<DeclaracaoImportacao>();
			// Starts as a fresh empty item, so when no declaration is flagged no real item matches
			// it. The second loop then leaves existing declarations alone and only gives
			// empty-declaration items the empty list.
			ItemNotaFiscal itemNotaComDi = new ItemNotaFiscal();
			for (ItemNotaFiscal itemNota : viewModel.getNotaFiscal().getItensNotaFiscal()) {
				for (DeclaracaoImportacao diInformadaItem : itemNota.getDeclaracoesImportacao()) {
					if (diInformadaItem.isExportarParaTodosProdutos()) {
						DeclaracaoImportacao diSerReplicada = new DeclaracaoImportacao();
						diSerReplicada.setNumeroDocumentoDI(diInformadaItem.getNumeroDocumentoDI());
						diSerReplicada.setCodigoExportador(diInformadaItem.getCodigoExportador());
						diSerReplicada.setTipoIntermedio(diInformadaItem.getTipoIntermedio());
						diSerReplicada.setTipoViaTransp(diInformadaItem.getTipoViaTransp());
						diSerReplicada.setCnpjAdquirente(diInformadaItem.getCnpjAdquirente());
						diSerReplicada.setEstadoAdquirente(diInformadaItem.getEstadoAdquirente());
						diSerReplicada.setLocalDesembaraco(diInformadaItem.getLocalDesembaraco());
						diSerReplicada.setEstadoDesembaraco(diInformadaItem.getEstadoDesembaraco());
						diSerReplicada.setDataDesembraco(diInformadaItem.getDataDesembraco());
						listDISerReplicadas.add(diSerReplicada);
						itemNotaComDi = itemNota;
					}

				}
			}

			for (ItemNotaFiscal item : viewModel.getNotaFiscal().getItensNotaFiscal()) {
				if (!item.equals(itemNotaComDi)) {
					for (DeclaracaoImportacao itemDeclaImpo : item.getDeclaracoesImportacao()) {
						for (DeclaracaoImportacao listaDI : listDISerReplicadas) {
							itemDeclaImpo.setNumeroDocumentoDI(listaDI.getNumeroDocumentoDI());
							itemDeclaImpo.setCodigoExportador(listaDI.getCodigoExportador());
							itemDeclaImpo.setTipoIntermedio(listaDI.getTipoIntermedio());
							itemDeclaImpo.setTipoViaTransp(listaDI.getTipoViaTransp());
							itemDeclaImpo.setCnpjAdquirente(listaDI.getCnpjAdquirente());
							itemDeclaImpo.setEstadoAdquirente(listaDI.getEstadoAdquirente());
							itemDeclaImpo.setLocalDesembaraco(listaDI.getLocalDesembaraco());
							itemDeclaImpo.setEstadoDesembaraco(listaDI.getEstadoDesembaraco());
							itemDeclaImpo.setDataDesembraco(listaDI.getDataDesembraco());
						}
					}
					if (item.getDeclaracoesImportacao().isEmpty()) {
						item.setDeclaracoesImportacao(listDISerReplicadas);
					}
				}
			}
			viewModel.getNotaFiscal().getItensNotaFiscal();
		}
	}

	/**
	 * For a prazo sale each item's cash discount is set to zero; otherwise each item's prazo
	 * discount is. Example: on a prazo note, an item with a 5,00 cash discount and a 7,00 prazo
	 * discount keeps 7,00 and drops 5,00.
	 */
	private void removerDescontoNaoAplicadoAvistaOuPrazo() {
		for (ItemNotaFiscal prod : viewModel.getNotaFiscal().getItensNotaFiscal()) {
			if (viewModel.getNotaFiscal().isVendaAPrazo()) {
				prod.setValorDesconto(BigDecimal.ZERO);
			} else {
				prod.setValorDescontoPrazo(BigDecimal.ZERO);
			}
		}
	}

	/**
	 * A null counter counts as zero, so the first saved attempt records 1 and the third records 3.
	 */
	public void registrarQtTentativasDeTransmissao() {
		int qt = 0;
		if (viewModel.getNotaFiscal().getQtVezesTransmissao() != null) {
			qt = viewModel.getNotaFiscal().getQtVezesTransmissao();
		}
		viewModel.getNotaFiscal().setQtVezesTransmissao(qt + 1);
	}


	/**
	 * Left empty; init also calls setShowExcluir(false).
	 */
	@Override
	protected void excluirDesativarRegistro() {
	}

	/**
	 * Builds the form's warning banner from up to three lines joined by the system line separator.
	 * The lines are an accounting-only notice, the contingency form when the emission type is not
	 * NORMAL, and a homologation notice when ambiente is "2". The contingency form is SVC when
	 * tipoEmissao is "6" and the enum code is "3", and SCAN otherwise. No message is set when no
	 * line applies.
	 */
	private void setInformacaoAvisoForm() {
		StringBuilder sbInfo = new StringBuilder();
		if (viewModel.getNotaFiscal().isContabil()) {
			sbInfo.append(
					"Tela exclusivamente para emissão de documentos fiscais, qualquer documento gerado por aqui não afetará o estoque e financeiro.");
		}
		if (!viewModel.getNotaFiscal().getTipoEmissaoEnum().equals(TipoEmissaoNfeEnum.NORMAL)) {
			if (!sbInfo.toString().isEmpty())
				sbInfo.append(System.lineSeparator());

			if (viewModel.getNotaFiscal().getTipoEmissao().equals("6")
					&& viewModel.getNotaFiscal().getTipoEmissaoEnum().getCodigo().equals("3")) {
				sbInfo.append("FORMA DE EMISSÃO: SVC");
			} else {
				sbInfo.append("FORMA DE EMISSÃO: SCAN");
			}
		}
		if (viewModel.getNotaFiscal().getNotaFiscalId().getAmbiente().equals("2")) {
			if (!sbInfo.toString().isEmpty())
				sbInfo.append(System.lineSeparator());
			sbInfo.append("NF-E EMITIDA EM AMBIENTE DE HOMOLOGAÇÃO - SEM VALOR FISCAL");
		}
		if (!sbInfo.toString().isEmpty()) {
			form.setMessage(sbInfo.toString(), IMessageProvider.WARNING);
		}
	}

	/**
	 * Builds the whole form and then brings it in line with the note. Widget creation comes first
	 * because the finishing calls reach into those fields: the optional-tab toggles,
	 * initDataBinding, carregarLabels and the enabling helpers. A saved note keeps its issue date
	 * and numbering series. A new one gets the internet time, the logged company as issuer, Saída
	 * as operation type unless it is a duplicate, and the preference series.
	 */
	@Override
	protected void addComponents(Composite compositeTop) { 
		compositePrincipal = compositeTop;
		// Sixteen columns: the header section takes 3 and the information section 13, and the rows
		// below span the full width.
		compositePrincipal.setLayout(new GridLayout(16, false));
		setTitulo("Nota fiscal eletrônica (NF-e)");
		setImagem(ResourceManager.getPluginImage("nfe/nfeLogo32.png"));
		// Reads the note, so init must already have stored it in the view model.
		setInformacaoAvisoForm();

		Section sctnCabecalho = formToolkit.createSection(compositeTop, Section.TITLE_BAR);
		sctnCabecalho.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1));
		formToolkit.paintBordersFor(sctnCabecalho);
		sctnCabecalho.setText("Cabeçalho");
		sctnCabecalho.clientVerticalSpacing = 0;

		Section sctnInformacoes = formToolkit.createSection(compositeTop, Section.TITLE_BAR);
		sctnInformacoes.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 13, 1));
		formToolkit.paintBordersFor(sctnInformacoes);
		sctnInformacoes.clientVerticalSpacing = 0;

		Composite composite_7 = new Composite(sctnInformacoes, SWT.NONE);
		formToolkit.adapt(composite_7);
		formToolkit.paintBordersFor(composite_7);
		sctnInformacoes.setClient(composite_7);
		GridLayout gl_composite_7 = new GridLayout(5, false);
		composite_7.setLayout(gl_composite_7);

		// The price-table selector is added only with the preference on. composite_9 then narrows
		// from 4 to 3 columns to leave room for it in the 5-column grid of composite_7.
		if (PreferenciaHelper.getPreferenciaEmpresaLogada() != null && PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPreco()) {
			criarSelecaoTabelaPreco(composite_7);
		}

		composite_9 = new Composite(composite_7, SWT.NONE);
		composite_9.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 4, 2));
		formToolkit.adapt(composite_9);
		formToolkit.paintBordersFor(composite_9);
		GridLayout gl_composite_9 = new GridLayout(4, false);
		gl_composite_9.marginHeight = 0;
		composite_9.setLayout(gl_composite_9);

		if (PreferenciaHelper.getPreferenciaEmpresaLogada() != null && PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPreco()) {
			composite_9.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 3, 2));
		}

		Label lblOramento = new Label(composite_9, SWT.NONE);
		lblOramento.setText("Pedido");
		formToolkit.adapt(lblOramento, true, true);

		Label lblVendedor = new Label(composite_9, SWT.NONE);
		lblVendedor.setText("Vendedor");
		formToolkit.adapt(lblVendedor, true, true);
		new Label(composite_9, SWT.NONE);

		btnConsumidorFinal = new Button(composite_9, SWT.CHECK);
		formToolkit.adapt(btnConsumidorFinal, true, true);
		btnConsumidorFinal.setText("Consumidor final");

		txtPedido = new NumberTextField(composite_9, SWT.BORDER | SWT.SEARCH);
		// Any traversal key pressed while text is present imports the typed order and then clears
		// the field, whether or not the import succeeds.
		txtPedido.addTraverseListener(event -> {
			if (!txtPedido.getText().isEmpty()) {
				carregarPedido();
				txtPedido.setText("");
			}
		});
		txtPedido.setMessage("Informe o número");
		formToolkit.adapt(txtPedido, true, true);

		txtVendedor = new Text(composite_9, SWT.BORDER);
		txtVendedor.setEditable(false);
		formToolkit.adapt(txtVendedor, true, true);

		btnLimparVendedor = new Button(composite_9, SWT.NONE);
		btnLimparVendedor.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		btnLimparVendedor.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.NORMAL));
		// Clears the seller both on screen and on the note.
		btnLimparVendedor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				txtVendedor.setText("");
				viewModel.getNotaFiscal().setVendedorFuncionario(null);
			}
		});
		formToolkit.adapt(btnLimparVendedor, true, true);

		// Starts disabled; ativarDesativarCheckBoxContranota enables it only for an entry note.
		// Toggling writes the flag to the note and rebuilds the referenced-document tab, whose
		// rural-producer section depends on it.
		btnContranotaProdutorRural = new Button(composite_9, SWT.CHECK);
		btnContranotaProdutorRural.setTouchEnabled(true);
		formToolkit.adapt(btnContranotaProdutorRural, true, true);
		btnContranotaProdutorRural.setText("Contranota de Produtor Rural?");
		btnContranotaProdutorRural.setToolTipText(
				"Caso a nota de entrada seja do tipo Contranota de Produtor Rural. Neste caso deverá ser informada a nota do produtor nos documentos complementares");
		btnContranotaProdutorRural.setEnabled(false);
		btnContranotaProdutorRural.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				viewModel.getNotaFiscal().setContranotaProdutorRural(btnContranotaProdutorRural.getSelection());
				ativarDesativarDocumentosReferenciados();
			}
		});
		formToolkit.adapt(btnContranotaProdutorRural, true, true);

		new Label(composite_7, SWT.NONE);
		new Label(composite_7, SWT.NONE);

		Composite composite_8 = new Composite(composite_7, SWT.NONE);
		composite_8.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 5, 2));
		formToolkit.adapt(composite_8);
		formToolkit.paintBordersFor(composite_8);
		GridLayout gl_composite_8 = new GridLayout(5, false);
		gl_composite_8.marginHeight = 0;
		composite_8.setLayout(gl_composite_8);

		Label lblTaxaDeServio = new Label(composite_8, SWT.NONE);
		formToolkit.adapt(lblTaxaDeServio, true, true);
		lblTaxaDeServio.setText("Taxa de serviço");
		new Label(composite_8, SWT.NONE);
		new Label(composite_8, SWT.NONE);

		Label lblDataDeEmisso = new Label(composite_8, SWT.NONE);
		formToolkit.adapt(lblDataDeEmisso, true, true);
		lblDataDeEmisso.setText("Data de emissão");

		Label lblDatahoraDeSda = new Label(composite_8, SWT.NONE);
		lblDatahoraDeSda.setText("Data/hora de saída");
		formToolkit.adapt(lblDatahoraDeSda, true, true);

		txtTaxaServico = new MoneyTextField(composite_8, SWT.BORDER);
		txtTaxaServico.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		// On leaving the field, the rate is reapplied to every item according to the type shown in
		// cvTipoTaxa, totals are recomputed and the form is rebound. Entering the field selects
		// the whole text so it can be overwritten.
		txtTaxaServico.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent e) {
				String tipoTaxaSelecionado = cvTipoTaxa.getCombo().getText();
				viewModel.atualizarTaxaServicoItens(tipoTaxaSelecionado);
				viewModel.calcularValores();
				initDataBinding();
			}

			@Override
			public void focusGained(FocusEvent e) {
				txtTaxaServico.selectAll();
			}
		});
		formToolkit.adapt(txtTaxaServico, true, true);

		cvTipoTaxa = new ComboViewer(composite_8, SWT.READ_ONLY);
		cvTipoTaxa.setContentProvider(ArrayContentProvider.getInstance());
		// Shows each type by its symbol; salvarRegistro and the preview action detect percentage
		// mode by looking for "%" in this text.
		cvTipoTaxa.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				TipoTaxaServicoPreferenciaEnum tipo = (TipoTaxaServicoPreferenciaEnum) element;
				return tipo.getSimbolo();
			}
		});
		cvTipoTaxa.setInput(TipoTaxaServicoPreferenciaEnum.values());
		// Changing the type reapplies the current rate to the items, rebinds and refreshes the
		// product table, without a separate total recalculation here.
		cvTipoTaxa.addSelectionChangedListener(event -> {
			String tipoTaxaSelecionado = cvTipoTaxa.getCombo().getText();

			viewModel.atualizarTaxaServicoItens(tipoTaxaSelecionado);
			initDataBinding();
			tvProdutos.refresh();
		});

		Combo comboTipoTaxa = cvTipoTaxa.getCombo();
		formToolkit.adapt(comboTipoTaxa, true, true);

		btnLimparTaxaServico = new Button(composite_8, SWT.NONE);
		btnLimparTaxaServico.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.NORMAL));
		// Zeroes the note's service rate, strips it from the items through the view model, and
		// rebinds so the field shows the zero.
		btnLimparTaxaServico.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				viewModel.getNotaFiscal().setTaxaServico(BigDecimal.ZERO);
				viewModel.removerTaxaServicoItens();
				initDataBinding();
			}
		});
		btnLimparTaxaServico.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		formToolkit.adapt(btnLimparTaxaServico, true, true);

		// Read-only; the issue date is filled by setTimeEmissao and bound to the note through
		// bindDataEmissao.
		dtEmissao = new DateChooserComboAdapter(composite_8, SWT.BORDER, viewModel.getNotaFiscal().getDataEmissao());
		dtEmissao.setEnabled(false);
		formToolkit.adapt(dtEmissao, true, true);

		FormattedText ftDataHoraSaida = new FormattedText(composite_8, SWT.BORDER);
		ftDataHoraSaida.setFormatter(new DateTimeFormatter("dd/MM/yyyy HH:mm:ss"));
		txtDataHoraSaida = ftDataHoraSaida.getControl();
		txtDataHoraSaida.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtDataHoraSaida, true, true);
		// An empty field or the untouched mask "  /  /       :  :  " clears the departure time on
		// the note. Other text is parsed with FormatterHelper.parseDatetime, and a parse failure
		// only logs and warns, leaving the previous model value in place.
		txtDataHoraSaida.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				try {
					String txtDataHora = txtDataHoraSaida.getText();
					if (txtDataHora == null || txtDataHora.isEmpty() || txtDataHora.equals("  /  /       :  :  ")) {
						viewModel.getNotaFiscal().setDataHoraSaida(null);
						return;
					}

					Date sel = FormatterHelper.parseDatetime(txtDataHora);
					viewModel.getNotaFiscal().setDataHoraSaida(sel);
				} catch (ParseException e1) {
					log.error(e1);
					NotifierHelper.notifyWarn("Atenção!", "Data e hora de saída incorreta");
				}
			}
		});

		Composite composite_6 = new Composite(sctnCabecalho, SWT.NONE);
		formToolkit.adapt(composite_6);
		formToolkit.paintBordersFor(composite_6);
		sctnCabecalho.setClient(composite_6);
		composite_6.setLayout(new GridLayout(6, false));

		Label lblSerie = new Label(composite_6, SWT.NONE);
		lblSerie.setText("Série");
		formToolkit.adapt(lblSerie, true, true);

		Label lblNmero = new Label(composite_6, SWT.NONE);
		lblNmero.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		lblNmero.setText("Número");
		formToolkit.adapt(lblNmero, true, true);

		Label lblTipoDeEmisso = new Label(composite_6, SWT.NONE);
		lblTipoDeEmisso.setText("Tipo de emissão");
		formToolkit.adapt(lblTipoDeEmisso, true, true);

		Label lblFinalidade = new Label(composite_6, SWT.NONE);
		lblFinalidade.setText("Finalidade");
		formToolkit.adapt(lblFinalidade, true, true);

		Label lblTipoOperacao = new Label(composite_6, SWT.NONE);
		formToolkit.adapt(lblTipoOperacao, true, true);
		lblTipoOperacao.setText("Tipo Operação");

		cvSerie = new Text(composite_6, SWT.BORDER | SWT.READ_ONLY);
		cvSerie.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(cvSerie, true, true);
		cvSerie.setEnabled(false);

		txtNumero = new NumberTextField(composite_6, SWT.BORDER);
		txtNumero.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		formToolkit.adapt(txtNumero, true, true);
		txtNumero.setEnabled(false);

		cvTipoEmissao = new ComboViewer(composite_6, SWT.READ_ONLY);
		cvTipoEmissao.setContentProvider(ArrayContentProvider.getInstance());
		cvTipoEmissao.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				Integer val = (Integer) element;
				if (val == 0)
					return "Entrada";
				return "Saída";
			}
		});

		// Choosing Saída (value 1) sets the logged company as issuer when none is set and fills
		// the issuer fields. The issuer section then collapses when an issuer exists and expands
		// when it is null. Errors are shown in a status dialog instead of being propagated.
		cvTipoEmissao.addSelectionChangedListener(event -> {
			try {
				IStructuredSelection selecao = (IStructuredSelection) cvTipoEmissao.getSelection();
				if (selecao.isEmpty())
					return;
				String tipo = selecao.getFirstElement().toString();
				NotaFiscal notaFiscal = viewModel.getNotaFiscal();

				if ("1".equals(tipo))
					setEmitenteEmpresaLogada();

				if (sctnEmitente != null && !sctnEmitente.isDisposed()) {
					sctnEmitente.setExpanded(notaFiscal.getEmitente() == null);
				}
			} catch (Exception e) {
				log.error(e);
				MessageHelper.openErrorStatus("Não é possível emitir.", e.getMessage(),
						ExceptionHelper.getStackTrace(e));
			}
		});

		cvTipoEmissao.setInput(tipos);

		Combo comboTipoEmissao = cvTipoEmissao.getCombo();
		// A user change of type rebuilds, in this order, the contranota checkbox state, the
		// referenced-document tab, the intermediary fields and the export tab. The referenced tab
		// reads the contranota flag, so the checkbox runs first.
		comboTipoEmissao.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ativarDesativarCheckBoxContranota();
				ativarDesativarDocumentosReferenciados();
				ativarDesativarCnpjIdentificadorIntermediador();
				ativarDesativarTabItemExportacao();
			}
		});
		formToolkit.adapt(comboTipoEmissao, true, true);
		// Index 1 is Saída in tipos. Combo.select sends no selection event, so neither listener
		// above runs for this call, and initDataBinding later overwrites the selection from the
		// note. The type cannot be changed once the note is saved.
		cvTipoEmissao.getCombo().select(1);
		boolean salva = viewModel.getNotaFiscal().isSalva();
		comboTipoEmissao.setEnabled(!salva);

		cvFinalidade = new ComboViewer(composite_6, SWT.READ_ONLY);
		cvFinalidade.setContentProvider(ArrayContentProvider.getInstance());
		// Purpose codes "1" to "4"; any value other than 1 to 3 is shown as Devolução/Retorno.
		// Code "4" also makes selecionarDestinatarioNota list every partner type.
		cvFinalidade.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				if (element.equals("1"))
					return "NF-e normal";
				else if (element.equals("2"))
					return "NF-e complementar";
				else if (element.equals("3"))
					return "NF-e de ajuste";
				return "Devolução/Retorno";
			}
		});
		cvFinalidade.setInput(Arrays.asList("1", "2", "3", "4"));

		Combo comboFinalidade = cvFinalidade.getCombo();
		formToolkit.adapt(comboFinalidade, true, true);
		// A purpose change can require or remove the referenced-document tab and changes which
		// buttons are allowed, so these helpers rerun in this order.
		comboFinalidade.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ativarDesativarDocumentosReferenciados();
				ativarDesativarCnpjIdentificadorIntermediador();
				bloquearFormaPagamento();
				bloquearBtnSalvar();
				verificaBtnDescontoCancelarItem();
			}
		});

		cvTipoOperacao = new ComboViewer(composite_6, SWT.READ_ONLY);
		cvTipoOperacao.setContentProvider(ArrayContentProvider.getInstance());
		// Presence-indicator codes stored in the note's indPres.
		cvTipoOperacao.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				if (element.equals("0"))
					return "Não se aplica (NF-e complementar ou de ajuste)";
				else if (element.equals("1"))
					return "Operação presencial";
				else if (element.equals("5"))
					return "Operação presencial, fora do estabelecimento";
				else if (element.equals("2"))
					return "Operação não presencial, pela Internet";
				else if (element.equals("3"))
					return "Operação não presencial, Teleatendimento";

				return "Operação não presencial, outros";
			}
		});
		// The list order fixes the indices used by index-based selects: 0 is "0", 1 is "1", 2 is
		// "5", 3 is "2", 4 is "3" and 5 is "9".
		cvTipoOperacao.setInput(Arrays.asList("0", "1", "5", "2", "3", "9"));
		Combo comboTipoOperacao = cvTipoOperacao.getCombo();
		comboTipoOperacao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(comboTipoOperacao, true, true);

		Label lblCfop_1 = new Label(composite_6, SWT.NONE);
		formToolkit.adapt(lblCfop_1, true, true);
		lblCfop_1.setText("CFOP");
		new Label(composite_6, SWT.NONE);

		Label lblCfop = new Label(composite_6, SWT.NONE);
		lblCfop.setText("Natureza da operação");
		formToolkit.adapt(lblCfop, true, true);
		new Label(composite_6, SWT.NONE);
		new Label(composite_6, SWT.NONE);
		new Label(composite_6, SWT.NONE);

		txtCfop = new Text(composite_6, SWT.BORDER);
		txtCfop.setToolTipText(
				"Para visualizar a lista completa de CFOPs pressione a tecla \"seta para baixo\" ou informe um CFOP manualmente");
		// Runs on every key release. Blank text clears the nature. A code found in
		// mapCodigoDescricaoCfop loads that CFOP, stores it and its short description, turns
		// indPres "1" into "9" for an out-of-state CFOP, focuses Destinatário when there is no
		// recipient or Produto otherwise, and rebinds. Any other code is reported as not found and
		// clears the nature. Payment and discount button states are rechecked in every case.
		// Typing does not change the CFOP of items already in the note.
		txtCfop.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				if (StringUtils.isBlank(txtCfop.getText())) {
					txtDescCfop.setText("Selecione um CFOP utilizando o campo ao lado.");
					viewModel.getNotaFiscal().setNatureza(null);
				} else if (mapCodigoDescricaoCfop.containsKey(txtCfop.getText())) {
					CFOP cfop = new CFOPService().find(mapCodigoDescricaoCfop.get(txtCfop.getText()));
					viewModel.getNotaFiscal().setNatureza(cfop);
					viewModel.getNotaFiscal().setDescricaoNatureza(cfop.getDescricaoShort());
					txtDescCfop.setText(cfop.getDescricaoShort());
					if (!new CFOPService().isCfopDentroEstado(cfop)
							&& viewModel.getNotaFiscal().getIndPres().equals("1"))
						viewModel.getNotaFiscal().setIndPres("9");
					if (viewModel.getNotaFiscal().getDestinatario() == null)
						btnDestinatario.forceFocus();
					else
						btnProduto.forceFocus();
					initDataBinding();
					// Rebinding has just written the model's code into this field, so the typed
					// text is put back.
					txtCfop.setText(txtCfop.getText());
				} else {
					txtDescCfop.setText(new StringBuilder("CFOP \"").append(txtCfop.getText())
							.append("\" não encontrado.").toString());
					viewModel.getNotaFiscal().setNatureza(null);
				}
				bloquearFormaPagamento();
				verificaBtnDescontoCancelarItem();
			}
		});

		formToolkit.adapt(txtCfop, true, true);
		new SimpleAutoComplete(txtCfop, cfops);

		btnSelecionarCfop = new Button(composite_6, SWT.NONE);
		btnSelecionarCfop.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		// Same effect as typing a known code. Unlike typing, choosing here also pushes the CFOP
		// down to every existing item.
		btnSelecionarCfop.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				CFOP cfo = DialogHelper.openCfopSelectionDialog();
				if (cfo != null) {
					viewModel.getNotaFiscal().setNatureza(cfo);
					viewModel.getNotaFiscal().setDescricaoNatureza(cfo.getDescricaoShort());
					txtCfop.setText(cfo.getCodigo());
					txtDescCfop.setText(cfo.getDescricaoShort());
					if (!new CFOPService().isCfopDentroEstado(cfo)
							&& viewModel.getNotaFiscal().getIndPres().equals("1"))
						viewModel.getNotaFiscal().setIndPres("9");
					// Atualiza os CFOPs dos produtos ao mudar o CFOP principal
					if (tvProdutos.getTable().getItems().length != 0) {
						List<ItemNotaFiscal> itens = viewModel.getNotaFiscal().getItensNotaFiscal();
						for (ItemNotaFiscal iten : itens) {
							iten.setCfop(cfo);
						}
						tvProdutos.refresh();
					}

					if (viewModel.getNotaFiscal().getDestinatario() == null)
						btnDestinatario.forceFocus();
					else
						btnProduto.forceFocus();
					initDataBinding();
				}
				bloquearFormaPagamento();
				verificaBtnDescontoCancelarItem();
			}
		});
		formToolkit.adapt(btnSelecionarCfop, true, true);

		txtDescCfop = new Text(composite_6, SWT.BORDER);
		txtDescCfop.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1));
		// Tab is taken away from the field and sent as a traversal to the next control.
		txtDescCfop.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.keyCode == SWT.TAB) {
					e.doit = false;
					txtDescCfop.traverse(SWT.TRAVERSE_TAB_NEXT);
				}
			}
		});
		formToolkit.adapt(txtDescCfop, true, true);

		comboTipoOperacao.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ativarDesativarDocumentosReferenciados();
				ativarDesativarInformacoesIntermediador();
			}
		});

		// A full-width spacer row whose span is then narrowed to 14 or 15 columns depending on the
		// price-table preference.
		composite_2 = new Composite(compositeTop, SWT.NONE);
		composite_2.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 16, 1));

		if (PreferenciaHelper.getPreferenciaEmpresaLogada() != null && PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPreco())
			composite_2.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 14, 1));
		else
			composite_2.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 15, 1));
		formToolkit.adapt(composite_2);
		formToolkit.paintBordersFor(composite_2);

		GridLayout gl_composite_2 = new GridLayout(1, false);
		gl_composite_2.marginWidth = 0;
		gl_composite_2.marginHeight = 0;
		composite_2.setLayout(gl_composite_2);

		// Needs cvTipoTaxa, created above, and the preference to pick the default rate type.
		verificarTipoTaxaVenda();

		tabFolder = new TabFolder(compositeTop, SWT.NONE);
		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 16, 1));

		TabItem tbiNotaFiscal = new TabItem(tabFolder, SWT.NONE);
		tbiNotaFiscal.setImage(ResourceManager.getPluginImage("estoque/stock16.png"));
		tbiNotaFiscal.setText("Dados do Produto");

		Composite compositeDadosNota = new Composite(tabFolder, SWT.NONE);

		tbiNotaFiscal.setControl(compositeDadosNota);
		formToolkit.paintBordersFor(compositeDadosNota);
		compositeDadosNota.setLayout(new GridLayout(3, false));
		new CFOPService().getCodigos();
		// Only a new note asks for the internet time, so a saved note keeps its stored issue date.
		if (!salva)
			setTimeEmissao();

		Section sctnProdutos = formToolkit.createSection(compositeDadosNota, Section.TITLE_BAR);
		GridData gdSctnProdutos = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
		gdSctnProdutos.heightHint = 150;
		sctnProdutos.setLayoutData(gdSctnProdutos);

		formToolkit.paintBordersFor(sctnProdutos);
		sctnProdutos.setText("Produtos");
		sctnProdutos.setExpanded(true);
		sctnProdutos.clientVerticalSpacing = 0;

		compositeProdutos = formToolkit.createComposite(sctnProdutos, SWT.NONE);
		formToolkit.paintBordersFor(compositeProdutos);
		sctnProdutos.setClient(compositeProdutos);
		compositeProdutos.setLayout(new GridLayout(2, false));

		// Its input is an observable of the note's itensNotaFiscal list, set in initDataBinding
		// and atualizarTabelaProdutos, so list changes reach the table through the content
		// provider.
		tvProdutos = new TableViewer(compositeProdutos, SWT.BORDER | SWT.FULL_SELECTION);
		tvProdutos.setContentProvider(new ObservableListContentProvider());

		// Double-click edits an item in place. A clone is taken first. On OK the edited item is
		// written back at index posicaoItem - 1 and totals are recomputed; otherwise the clone is
		// put at that index, undoing edits made in the dialog. This relies on posicaoItem being
		// 1-based and matching list order, which removerItemNota keeps by renumbering. Example:
		// posicaoItem 3 writes list index 2.
		tvProdutos.addDoubleClickListener(event -> {
			IStructuredSelection selecao = (IStructuredSelection) event.getSelection();

			if (selecao.isEmpty())
				return;

			List<ItemNotaFiscal> itens = viewModel.getNotaFiscal().getItensNotaFiscal();
			ItemNotaFiscal selecionado = (ItemNotaFiscal) selecao.getFirstElement();
			int posicaoItem = (selecionado.getPosicaoItem() - 1);

			try {
				ItemNotaFiscal selecionadoAntigo = selecionado.clone();

				AdicionarEditarItemNotaDialog dialogItemNota = new AdicionarEditarItemNotaDialog(selecionado,
						viewModel.getNotaFiscal());

				if (dialogItemNota.open() == Window.OK) {
					itens.set(posicaoItem, selecionado);
					calcularValores();
				} else
					itens.set(posicaoItem, selecionadoAntigo);
			} catch (CloneNotSupportedException e) {
				log.error("Erro ao clonar o produto", e);
				MessageHelper.openError("Ocorreu um erro ao copiar o Produto.");
				return;
			}

			bloquearFormaPagamento();
			atualizarTabelaProdutos();
		});

		Table tableProdutos = tvProdutos.getTable();
		// The Delete key removes the selected item or its whole kit and then rechecks the payment,
		// product and discount buttons.
		tableProdutos.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// DEL
				if (e.character == SWT.DEL) {
					removerItemNota();
					bloquearFormaPagamento();
					bloquearProdutos();
					verificaBtnDescontoCancelarItem();
				}
			}
		});

		tableProdutos.setLinesVisible(true);
		tableProdutos.setHeaderVisible(true);
		GridData gdtableProdutos = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		gdtableProdutos.minimumHeight = 70;
		tableProdutos.setLayoutData(gdtableProdutos);

		TableViewerColumn tvcLinha = new TableViewerColumn(tvProdutos, SWT.NONE);
		// Shows the row's table index plus one, not the item's posicaoItem.
		tvcLinha.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public void update(ViewerCell cell) {
				cell.setText(new StringBuilder(
						String.valueOf(tvProdutos.getTable().indexOf((TableItem) cell.getItem()) + 1)).toString());
			}
		});

		TableColumn tblclmnLinha = tvcLinha.getColumn();
		tblclmnLinha.setText("Nº");
		tblclmnLinha.setWidth(30);

		TableViewerColumn tvcCodInterno = new TableViewerColumn(tvProdutos, SWT.NONE);
		tvcCodInterno.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((ItemNotaFiscal) element).getProduto().getCodigoInterno();
			}
		});

		TableColumn tblclmnCdigoInterno = tvcCodInterno.getColumn();
		tblclmnCdigoInterno.setWidth(99);
		tblclmnCdigoInterno.setText("Código interno");

		TableViewerColumn tvcDescricao = new TableViewerColumn(tvProdutos, SWT.NONE);
		tvcDescricao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((ItemNotaFiscal) element).getDescricaoProduto();
			}
		});

		TableColumn tblclmnDescricao = tvcDescricao.getColumn();
		tblclmnDescricao.setWidth(180);
		tblclmnDescricao.setText("Descrição");

		TableViewerColumn tvcNcm = new TableViewerColumn(tvProdutos, SWT.NONE);
		tvcNcm.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((ItemNotaFiscal) element).getProduto().getNcm();
			}
		});

		TableColumn tblclmnNcm = tvcNcm.getColumn();
		tblclmnNcm.setWidth(66);
		tblclmnNcm.setText("NCM");

		TableViewerColumn tvcCfop = new TableViewerColumn(tvProdutos, SWT.NONE);
		tvcCfop.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((ItemNotaFiscal) element).getCfop().getCodigo();
			}
		});

		TableColumn tblclmnCfop = tvcCfop.getColumn();
		tblclmnCfop.setWidth(53);
		tblclmnCfop.setText("CFOP");

		TableViewerColumn tvcQtde = new TableViewerColumn(tvProdutos, SWT.NONE);
		tvcQtde.setEditingSupport(new EditarQuantidadeItemNotaFiscalSaida(tvProdutos, this, viewModel));
		tvcQtde.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// The number of quantity decimals comes from the preferences and is read each time
				// a cell is painted.
				DecimalFormat formatter = FormatterHelper
						.createDecimalFormat(PreferenciaHelper.getNumeroCasasAposVirgulaQuantidade());
				return formatter.format(((ItemNotaFiscal) element).getQuantidade());
			}
		});

		TableColumn tblclmnQtde = tvcQtde.getColumn();
		tblclmnQtde.setWidth(56);
		tblclmnQtde.setText("Qtde.");

		TableViewerColumn tvcVlrUnitario = new TableViewerColumn(tvProdutos, SWT.NONE);
		tvcVlrUnitario.setEditingSupport(new EditarValorUnitarioItemNotaFiscalSaida(tvProdutos, this, viewModel));
		tvcVlrUnitario.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				DecimalFormat formatter = FormatterHelper
						.getDecimalFormat(PreferenciaHelper.getNumeroCasasAposVirgulaValorUnitario());
				return formatter.format(((ItemNotaFiscal) element).getValorUnitario());
			}
		});

		TableColumn tblclmnVlrUnitrio = tvcVlrUnitario.getColumn();
		tblclmnVlrUnitrio.setWidth(90);
		tblclmnVlrUnitrio.setText("Vlr. unitário");

		TableViewerColumn tvcDesconto = new TableViewerColumn(tvProdutos, SWT.NONE);
		tvcDesconto.setEditingSupport(new EditarDescontoItemNotaFiscalSaida(tvProdutos, this, viewModel));
		tvcDesconto.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return formatarBigDecimal(((ItemNotaFiscal) element).getValorDesconto());
			}
		});

		TableColumn tblcClmnDesconto = tvcDesconto.getColumn();
		tblcClmnDesconto.setWidth(90);
		tblcClmnDesconto.setText("Vlr. desconto");

		TableViewerColumn tvcValorTotal = new TableViewerColumn(tvProdutos, SWT.NONE);
		tvcValorTotal.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ItemNotaFiscal item = ItemNotaFiscal.class.cast(element);

				// An item without a total shows an empty cell in this column.
				if (item.getValorTotal() == null)
					return "";
				return formatarBigDecimal(item.getValorTotal());
			}
		});

		TableColumn tblclmnVlrTotal = tvcValorTotal.getColumn();
		tblclmnVlrTotal.setWidth(90);
		tblclmnVlrTotal.setText("Vlr. Total");

		TableViewerColumn tvcValorLiquido = new TableViewerColumn(tvProdutos, SWT.NONE);
		// Net value is total minus discount, or the total alone when the discount is null.
		// Example: a total of 100,00 with a discount of 15,00 shows 85,00.
		tvcValorLiquido.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ItemNotaFiscal item = ItemNotaFiscal.class.cast(element);

				if (item.getValorDesconto() == null)
					return formatarBigDecimal(item.getValorTotal());
				return formatarBigDecimal(item.getValorTotal().subtract(item.getValorDesconto()));
			}
		});

		TableColumn tblclmnVlrLiquido = tvcValorLiquido.getColumn();
		tblclmnVlrLiquido.setWidth(90);
		tblclmnVlrLiquido.setText("Vlr. líquido");

		TableViewerColumn tvcValorIcms = new TableViewerColumn(tvProdutos, SWT.NONE);
		tvcValorIcms.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return formatarBigDecimal(((ItemNotaFiscal) element).getValorIcms());
			}
		});

		TableColumn tblclmnIcms = tvcValorIcms.getColumn();
		tblclmnIcms.setWidth(100);
		tblclmnIcms.setText("ICMS");

		TableViewerColumn tvcValorBcIcms = new TableViewerColumn(tvProdutos, SWT.NONE);
		tvcValorBcIcms.setEditingSupport(new EditarBaseCalculoIcms(tvProdutos, this));
		tvcValorBcIcms.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return formatarBigDecimal(((ItemNotaFiscal) element).getBaseCalcIcms());
			}
		});

		TableColumn tblclmnBcIcms = tvcValorBcIcms.getColumn();
		tblclmnBcIcms.setWidth(120);
		tblclmnBcIcms.setText("Base de calc. ICMS");

		TableViewerColumn tvcIpi = new TableViewerColumn(tvProdutos, SWT.NONE);
		tvcIpi.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return formatarBigDecimal(((ItemNotaFiscal) element).getValorIpi());
			}
		});

		TableColumn tblclmnIpi = tvcIpi.getColumn();
		tblclmnIpi.setWidth(100);
		tblclmnIpi.setText("IPI");

		// Context menu with Remover and, when the per-product price table preference is on,
		// entries to apply or drop a price table on the selected item.
		Menu menuProdutos = new Menu(tableProdutos);
		tableProdutos.setMenu(menuProdutos);

		MenuItem mntmRemoverProduto = new MenuItem(menuProdutos, SWT.NONE);
		mntmRemoverProduto.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				removerItemNota();
				bloquearFormaPagamento();
				verificaBtnDescontoCancelarItem();
			}
		});

		mntmRemoverProduto.setImage(ImageEnum.ICONE_REMOVER.getImage());
		mntmRemoverProduto.setText("Remover");

		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPrecoProduto()) {
			MenuItem mntmAlterarTabPreco = new MenuItem(menuProdutos, SWT.NONE);
			// Works only for a product that has price tables; otherwise nothing happens. The
			// chosen table gives a new unit price, the total becomes unit price times quantity,
			// and the item's taxes are recomputed, with tax errors only logged. Example: unit
			// 12,50 and quantity 4 give 50,00. Cancelling the dialog changes nothing.
			mntmAlterarTabPreco.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					IStructuredSelection selecao = (IStructuredSelection) tvProdutos.getSelection();
					if (selecao.isEmpty()) {
						NotifierHelper.notifyWarn("Atenção!", "Selecione um produto!");
						return;
					}

					ItemNotaFiscal prod = (ItemNotaFiscal) selecao.getFirstElement();

					if (prod != null && !prod.getProduto().getProdutoTabelasPreco().isEmpty()) {
						TabelaPreco tabelaPrecoPadrao = DialogHelper
								.openTabelasPrecoSelectionDialogList(serviceTabelaPreco.findAll(prod.getProduto()), false);

						if (tabelaPrecoPadrao != null) {
							prod.setValorUnitario(TabelaPrecoHelper.calcularValorProduto(prod.getProduto(), tabelaPrecoPadrao));
							prod.setValorTotal(prod.getValorUnitario().multiply(prod.getQuantidade()));
							try { ImpostoHelper.calcularImpostoNota(prod, null); } catch (Exception e1) { log.error(e1); }

							tvProdutos.refresh();
							calcularValores();
							initDataBinding();
							bloquearFormaPagamento();
							bloquearBtnSalvar();
						}
					}
				}
			});

			mntmAlterarTabPreco.setImage(ResourceManager.getPluginImage("produto/tabelaPreco16.png"));
			mntmAlterarTabPreco.setText("Alterar tabela de preço");

			MenuItem mntmRemoverTabPreco = new MenuItem(menuProdutos, SWT.NONE);
			// Restores the product's commercial unit price rounded to two places, recomputes the
			// item total and taxes, and refreshes totals and button states.
			mntmRemoverTabPreco.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					IStructuredSelection selecao = (IStructuredSelection) tvProdutos.getSelection();
					if (selecao.isEmpty()) {
						NotifierHelper.notifyWarn("Atenção!", "Selecione um produto!");
						return;
					}

					ItemNotaFiscal prod = (ItemNotaFiscal) selecao.getFirstElement();

					if (prod != null) {
						prod.setValorUnitario(MoneyHelper.arredondarDuasCasas(prod.getProduto().getValorUnitarioComercial()));
						prod.setValorTotal(prod.getValorUnitario().multiply(prod.getQuantidade()));
						try { ImpostoHelper.calcularImpostoNota(prod, null); } catch (Exception e1) { log.error(e1); }

						tvProdutos.refresh();
						calcularValores();
						initDataBinding();
						bloquearFormaPagamento();
						bloquearBtnSalvar();
					}
				}
			});

			mntmRemoverTabPreco.setImage(ImageEnum.ICONE_LIMPAR.getImage());
			mntmRemoverTabPreco.setText("Remover tabela de preço");
		}

		TabItem tbtmEmitentedestinatrio = new TabItem(tabFolder, SWT.NONE);
		tbtmEmitentedestinatrio.setText("Emitente/Destinatário");
		tbtmEmitentedestinatrio.setImage(ResourceManager.getPluginImage("fornecedor/fornecedor16.png"));

		Composite compositeEmitenteDestinatario = new Composite(tabFolder, SWT.NONE);

		tbtmEmitentedestinatrio.setControl(compositeEmitenteDestinatario);
		formToolkit.paintBordersFor(compositeEmitenteDestinatario);
		compositeEmitenteDestinatario.setLayout(new GridLayout(1, false));

		// A twistie section so the issuer block can be collapsed; the emission-type listener
		// expands it while no issuer is set.
		sctnEmitente = formToolkit.createSection(compositeEmitenteDestinatario,
				Section.TWISTIE | Section.TITLE_BAR);
		sctnEmitente.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		formToolkit.paintBordersFor(sctnEmitente);
		sctnEmitente.setText("Emitente");
		sctnEmitente.setExpanded(true);

		compositeEmitente = formToolkit.createComposite(sctnEmitente, SWT.NONE);
		formToolkit.paintBordersFor(compositeEmitente);
		sctnEmitente.setClient(compositeEmitente);
		compositeEmitente.setLayout(new GridLayout(12, false));

		Label lblRazoSocialEmitente = new Label(compositeEmitente, SWT.NONE);
		lblRazoSocialEmitente.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		lblRazoSocialEmitente.setText("Nome/Razão Social");
		formToolkit.adapt(lblRazoSocialEmitente, true, true);
		new Label(compositeEmitente, SWT.NONE);
		new Label(compositeEmitente, SWT.NONE);
		new Label(compositeEmitente, SWT.NONE);
		new Label(compositeEmitente, SWT.NONE);
		new Label(compositeEmitente, SWT.NONE);
		new Label(compositeEmitente, SWT.NONE);
		new Label(compositeEmitente, SWT.NONE);

		Label lblCnpjEmitente = new Label(compositeEmitente, SWT.NONE);
		lblCnpjEmitente.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		lblCnpjEmitente.setText("CNPJ");
		formToolkit.adapt(lblCnpjEmitente, true, true);

		Label lblIeEmitente = new Label(compositeEmitente, SWT.NONE);
		lblIeEmitente.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		lblIeEmitente.setText("Insc. estadual");
		formToolkit.adapt(lblIeEmitente, true, true);

		// Issuer fields are disabled and read-only; atualizarCamposEmitente writes them.
		txtRazaoSocialEmitente = new Text(compositeEmitente, SWT.BORDER);
		txtRazaoSocialEmitente.setEnabled(false);
		txtRazaoSocialEmitente.setEditable(false);
		txtRazaoSocialEmitente.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 9, 1));
		formToolkit.adapt(txtRazaoSocialEmitente, true, true);

		txtCnpjEmitente = new Text(compositeEmitente, SWT.BORDER);
		txtCnpjEmitente.setEnabled(false);
		txtCnpjEmitente.setEditable(false);
		GridData gd_txtCnpjEmitente = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_txtCnpjEmitente.widthHint = 80;
		txtCnpjEmitente.setLayoutData(gd_txtCnpjEmitente);
		formToolkit.adapt(txtCnpjEmitente, true, true);

		txtInscEstadualEmitente = new Text(compositeEmitente, SWT.BORDER);
		txtInscEstadualEmitente.setEnabled(false);
		txtInscEstadualEmitente.setEditable(false);
		txtInscEstadualEmitente.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		formToolkit.adapt(txtInscEstadualEmitente, true, true);

		Label lblEnderecoEmitente = new Label(compositeEmitente, SWT.NONE);
		lblEnderecoEmitente.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		lblEnderecoEmitente.setText("Endereço");
		formToolkit.adapt(lblEnderecoEmitente, true, true);
		new Label(compositeEmitente, SWT.NONE);
		new Label(compositeEmitente, SWT.NONE);
		new Label(compositeEmitente, SWT.NONE);
		new Label(compositeEmitente, SWT.NONE);

		Label lblBairroEmitente = new Label(compositeEmitente, SWT.NONE);
		lblBairroEmitente.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		lblBairroEmitente.setText("Bairro");
		formToolkit.adapt(lblBairroEmitente, true, true);

		Label lblCepEmitente = new Label(compositeEmitente, SWT.NONE);
		lblCepEmitente.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		lblCepEmitente.setText("CEP");
		formToolkit.adapt(lblCepEmitente, true, true);

		Label lblCicdadeEmitente = new Label(compositeEmitente, SWT.NONE);
		lblCicdadeEmitente.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		lblCicdadeEmitente.setText("Cidade");
		formToolkit.adapt(lblCicdadeEmitente, true, true);
		new Label(compositeEmitente, SWT.NONE);
		new Label(compositeEmitente, SWT.NONE);

		Label lblUfEmitente = new Label(compositeEmitente, SWT.NONE);
		lblUfEmitente.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		lblUfEmitente.setText("UF");
		formToolkit.adapt(lblUfEmitente, true, true);
		formToolkit.adapt(lblUfEmitente, true, true);
		new Label(compositeEmitente, SWT.NONE);

		txtEnderecoEmitente = new Text(compositeEmitente, SWT.BORDER);
		txtEnderecoEmitente.setEnabled(false);
		txtEnderecoEmitente.setEditable(false);
		txtEnderecoEmitente.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 1));
		formToolkit.adapt(txtEnderecoEmitente, true, true);

		txtBairroEmitente = new Text(compositeEmitente, SWT.BORDER);
		txtBairroEmitente.setEnabled(false);
		txtBairroEmitente.setEditable(false);
		txtBairroEmitente.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtBairroEmitente, true, true);

		txtCepEmitente = new Text(compositeEmitente, SWT.BORDER);
		txtCepEmitente.setEnabled(false);
		txtCepEmitente.setEditable(false);
		txtCepEmitente.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtCepEmitente, true, true);

		txtCidadeEmitente = new Text(compositeEmitente, SWT.BORDER);
		txtCidadeEmitente.setEnabled(false);
		txtCidadeEmitente.setEditable(false);
		txtCidadeEmitente.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		formToolkit.adapt(txtCidadeEmitente, true, true);

		txtUfEmitente = new Text(compositeEmitente, SWT.BORDER);
		txtUfEmitente.setEnabled(false);
		txtUfEmitente.setEditable(false);
		GridData gdtxtUfEmitente = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
		gdtxtUfEmitente.widthHint = 38;
		txtUfEmitente.setLayoutData(gdtxtUfEmitente);

		Section sctnDestinatrio = formToolkit.createSection(compositeEmitenteDestinatario,
				Section.TWISTIE | Section.TITLE_BAR);
		sctnDestinatrio.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1));
		formToolkit.paintBordersFor(sctnDestinatrio);
		sctnDestinatrio.setText("Destinatário");
		sctnDestinatrio.setExpanded(true);

		compositeDestinatario = formToolkit.createComposite(sctnDestinatrio, SWT.NONE);
		formToolkit.paintBordersFor(compositeDestinatario);
		sctnDestinatrio.setClient(compositeDestinatario);
		compositeDestinatario.setLayout(new GridLayout(18, false));

		Label lblNomerazoSocial = new Label(compositeDestinatario, SWT.NONE);
		lblNomerazoSocial.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		lblNomerazoSocial.setText("Nome/Razão social");
		new Label(compositeDestinatario, SWT.NONE);
		new Label(compositeDestinatario, SWT.NONE);
		new Label(compositeDestinatario, SWT.NONE);
		new Label(compositeDestinatario, SWT.NONE);
		new Label(compositeDestinatario, SWT.NONE);
		new Label(compositeDestinatario, SWT.NONE);
		new Label(compositeDestinatario, SWT.NONE);

		Label lblCpfcnpj = new Label(compositeDestinatario, SWT.NONE);
		lblCpfcnpj.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 6, 1));
		lblCpfcnpj.setText("CPF/CNPJ");

		Label lblInscEstadual = new Label(compositeDestinatario, SWT.NONE);
		lblInscEstadual.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		lblInscEstadual.setText("Insc. estadual");

		Label lblSuframa = new Label(compositeDestinatario, SWT.NONE);
		lblSuframa.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		formToolkit.adapt(lblSuframa, true, true);
		lblSuframa.setText("SUFRAMA");

		// Recipient fields are read-only; atualizarCamposCliFor fills them after a recipient is
		// chosen or loaded.
		txtNomeRazaoSocial = new Text(compositeDestinatario, SWT.BORDER);
		txtNomeRazaoSocial.setEditable(false);
		txtNomeRazaoSocial.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 8, 1));

		// Enabled once a recipient is chosen in selecionarDestinatarioNota.
		btnInfCliente = new Button(compositeDestinatario, SWT.NONE);
		btnInfCliente.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				openObservacaoClienteDialog();
			}
		});
		formToolkit.adapt(btnInfCliente, true, true);
		btnInfCliente.setImage(ResourceManager.getPluginImage("funcoes/about.png"));
		btnInfCliente.setEnabled(false);
		btnInfCliente.setToolTipText("Mostrar observações do cliente");

		txtCpfCnpj = new Text(compositeDestinatario, SWT.BORDER);
		txtCpfCnpj.setEditable(false);
		txtCpfCnpj.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 6, 1));

		txtInscEstadual = new Text(compositeDestinatario, SWT.BORDER);
		txtInscEstadual.setEditable(false);
		GridData gdtxtInscEstadual = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdtxtInscEstadual.minimumWidth = 80;
		txtInscEstadual.setLayoutData(gdtxtInscEstadual);

		txtSuframaDestinatario = new Text(compositeDestinatario, SWT.BORDER);
		txtSuframaDestinatario.setEditable(false);
		txtSuframaDestinatario.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));

		Label lblEndereo = new Label(compositeDestinatario, SWT.NONE);
		lblEndereo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		lblEndereo.setText("Endereço");
		new Label(compositeDestinatario, SWT.NONE);
		new Label(compositeDestinatario, SWT.NONE);
		new Label(compositeDestinatario, SWT.NONE);
		new Label(compositeDestinatario, SWT.NONE);

		Label lblBairro = new Label(compositeDestinatario, SWT.NONE);
		lblBairro.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		lblBairro.setText("Bairro");
		new Label(compositeDestinatario, SWT.NONE);
		new Label(compositeDestinatario, SWT.NONE);
		new Label(compositeDestinatario, SWT.NONE);
		new Label(compositeDestinatario, SWT.NONE);

		Label lblCep = new Label(compositeDestinatario, SWT.NONE);
		lblCep.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		lblCep.setText("CEP");
		new Label(compositeDestinatario, SWT.NONE);
		new Label(compositeDestinatario, SWT.NONE);
		new Label(compositeDestinatario, SWT.NONE);

		Label lblCidade = new Label(compositeDestinatario, SWT.NONE);
		lblCidade.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		lblCidade.setText("Cidade");

		new Label(compositeDestinatario, SWT.NONE);

		Label lblUf = new Label(compositeDestinatario, SWT.NONE);
		lblUf.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		lblUf.setText("UF");

		txtEndereco = new Text(compositeDestinatario, SWT.BORDER);
		txtEndereco.setEditable(false);
		txtEndereco.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 1));

		txtBairro = new Text(compositeDestinatario, SWT.BORDER);
		txtBairro.setEditable(false);
		GridData gdtxtBairro = new GridData(SWT.FILL, SWT.CENTER, false, false, 5, 1);
		gdtxtBairro.widthHint = 113;
		txtBairro.setLayoutData(gdtxtBairro);

		txtCep = new Text(compositeDestinatario, SWT.BORDER);
		txtCep.setEditable(false);
		GridData gdtxtCep = new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1);
		gdtxtCep.minimumWidth = 46;
		txtCep.setLayoutData(gdtxtCep);

		txtCidade = new Text(compositeDestinatario, SWT.BORDER);
		txtCidade.setEditable(false);
		txtCidade.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));

		txtUf = new Text(compositeDestinatario, SWT.BORDER);
		txtUf.setEditable(false);
		GridData gdtxtUf = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
		gdtxtUf.widthHint = 30;
		txtUf.setLayoutData(gdtxtUf);

		TabItem tbtmInformaesComplementares = new TabItem(tabFolder, SWT.NONE);
		tbtmInformaesComplementares.setText("Informações Complementares");
		tbtmInformaesComplementares.setImage(ResourceManager.getPluginImage("nfe/nfe16.png"));

		Composite compositeInfosComplementares = new Composite(tabFolder, SWT.NONE);
		tbtmInformaesComplementares.setControl(compositeInfosComplementares);
		formToolkit.paintBordersFor(compositeInfosComplementares);
		compositeInfosComplementares.setLayout(new GridLayout(1, false));

		Section sctnDadosAdicionais = formToolkit.createSection(compositeInfosComplementares, Section.TITLE_BAR);
		GridData gdSctnDadosAdicionais = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gdSctnDadosAdicionais.heightHint = 105;
		sctnDadosAdicionais.setLayoutData(gdSctnDadosAdicionais);
		formToolkit.paintBordersFor(sctnDadosAdicionais);
		sctnDadosAdicionais.setText("Informações complementares");
		sctnDadosAdicionais.clientVerticalSpacing = 0;

		compositeDadosAdicionais = formToolkit.createComposite(sctnDadosAdicionais, SWT.NONE);
		formToolkit.paintBordersFor(compositeDadosAdicionais);
		sctnDadosAdicionais.setClient(compositeDadosAdicionais);
		compositeDadosAdicionais.setLayout(new GridLayout(1, false));

		txtDadosAdicionais = new Text(compositeDadosAdicionais, SWT.BORDER | SWT.WRAP | SWT.V_SCROLL | SWT.MULTI);
		// In this multi-line field the Tab key is swallowed, so it inserts no tab character.
		txtDadosAdicionais.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.keyCode == SWT.TAB)
					e.doit = false;
			}
		});
		txtDadosAdicionais.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		// Caps the additional information at 700 characters.
		txtDadosAdicionais.setTextLimit(700);

		// Prefills the company's default text only for a new note whose field is still empty. The
		// dadosAdicionais binding then shows the model value, which init has already prefilled in
		// the same way.
		if (txtDadosAdicionais.getText().isEmpty() && !viewModel.getNotaFiscal().isSalva()
				&& PreferenciaHelper.getPreferenciaEmpresaLogada().getInfComplementarNfe() != null) {
			txtDadosAdicionais.setText(PreferenciaHelper.getPreferenciaEmpresaLogada().getInfComplementarNfe());
		}

		TabItem tbiTransportadora = new TabItem(tabFolder, SWT.NONE);
		tbiTransportadora.setImage(ResourceManager.getPluginImage("transportadora/transp16.png"));
		tbiTransportadora.setText("Transporte");

		Composite compositeTbDadosTransporte = new Composite(tabFolder, SWT.NONE);
		tbiTransportadora.setControl(compositeTbDadosTransporte);
		compositeTbDadosTransporte.setLayout(new GridLayout(1, false));

		Section sctnDadosTransporte = formToolkit.createSection(compositeTbDadosTransporte, Section.TITLE_BAR);
		sctnDadosTransporte.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnDadosTransporte);
		sctnDadosTransporte.setText("Transportadora");
		sctnDadosTransporte.setExpanded(true);

		compositeDadosTransporte = formToolkit.createComposite(sctnDadosTransporte, SWT.NONE);
		formToolkit.paintBordersFor(compositeDadosTransporte);
		sctnDadosTransporte.setClient(compositeDadosTransporte);
		compositeDadosTransporte.setLayout(new GridLayout(8, false));
		new Label(compositeDadosTransporte, SWT.NONE);

		Label lblTipoDeFrete = new Label(compositeDadosTransporte, SWT.NONE);
		lblTipoDeFrete.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		lblTipoDeFrete.setText("Tipo de frete");

		Label lblRazoSocialTransp = new Label(compositeDadosTransporte, SWT.NONE);
		lblRazoSocialTransp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		lblRazoSocialTransp.setText("Razão social");

		Label lblCnpjTransp = new Label(compositeDadosTransporte, SWT.NONE);
		lblCnpjTransp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		lblCnpjTransp.setText("CNPJ");

		Label lblInscEstadualTransp = new Label(compositeDadosTransporte, SWT.NONE);
		lblInscEstadualTransp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		lblInscEstadualTransp.setText("Insc. estadual");
		new Label(compositeDadosTransporte, SWT.NONE);

		btnRemoverTransportador = new Button(compositeDadosTransporte, SWT.NONE);
		// Removing the carrier also removes the vehicle, and both field groups are cleared.
		btnRemoverTransportador.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				viewModel.getNotaFiscal().setTransportador(null);
				atualizarCamposTransportadora();
				viewModel.getNotaFiscal().setVeiculo(null);
				atualizarCamposVeiculo();
			}
		});
		formToolkit.adapt(btnRemoverTransportador, true, true);
		btnRemoverTransportador.setImage(ImageEnum.ICONE_REMOVER.getImage());
		btnRemoverTransportador.setText("Remover");

		cvTipoFrete = new ComboViewer(compositeDadosTransporte, SWT.READ_ONLY);
		cvTipoFrete.setContentProvider(ArrayContentProvider.getInstance());
		cvTipoFrete.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				TipoFreteNotaEnum tipoFrete = (TipoFreteNotaEnum) element;
				return tipoFrete.getCodigo() + " - " + tipoFrete.getDescricao();
			}
		});
		cvTipoFrete.setInput(TipoFreteNotaEnum.values());
		Combo comboTipoFrete = cvTipoFrete.getCombo();
		GridData gdComboTipoFrete = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		gdComboTipoFrete.widthHint = 180;
		comboTipoFrete.setLayoutData(gdComboTipoFrete);

		txtRazaoSocialTransp = new Text(compositeDadosTransporte, SWT.BORDER);
		txtRazaoSocialTransp.setEditable(false);
		txtRazaoSocialTransp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

		txtCnpjTransp = new Text(compositeDadosTransporte, SWT.BORDER);
		txtCnpjTransp.setEditable(false);
		txtCnpjTransp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		txtInscTransp = new Text(compositeDadosTransporte, SWT.BORDER);
		txtInscTransp.setEditable(false);
		txtInscTransp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));

		Label lblEndereoTransp = new Label(compositeDadosTransporte, SWT.NONE);
		lblEndereoTransp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		lblEndereoTransp.setText("Endereço");
		new Label(compositeDadosTransporte, SWT.NONE);
		new Label(compositeDadosTransporte, SWT.NONE);
		new Label(compositeDadosTransporte, SWT.NONE);
		new Label(compositeDadosTransporte, SWT.NONE);

		Label lblMunicipioTransp = new Label(compositeDadosTransporte, SWT.NONE);
		lblMunicipioTransp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		lblMunicipioTransp.setText("Municipio");
		new Label(compositeDadosTransporte, SWT.NONE);

		Label lblUfTransp = new Label(compositeDadosTransporte, SWT.NONE);
		lblUfTransp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		lblUfTransp.setText("UF");

		txtEnderecoTransp = new Text(compositeDadosTransporte, SWT.BORDER);
		txtEnderecoTransp.setEditable(false);
		txtEnderecoTransp.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 5, 1));

		txtMunicipioTransp = new Text(compositeDadosTransporte, SWT.BORDER);
		txtMunicipioTransp.setEditable(false);
		txtMunicipioTransp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));

		txtUfTransp = new Text(compositeDadosTransporte, SWT.BORDER);
		txtUfTransp.setEditable(false);
		txtUfTransp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

		Label lblQuantidade = new Label(compositeDadosTransporte, SWT.NONE);
		lblQuantidade.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		lblQuantidade.setText("Quantidade");

		Label lblEspcie = new Label(compositeDadosTransporte, SWT.NONE);
		lblEspcie.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		lblEspcie.setText("Espécie");
		new Label(compositeDadosTransporte, SWT.NONE);

		Label lblMarca = new Label(compositeDadosTransporte, SWT.NONE);
		lblMarca.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		lblMarca.setText("Marca");

		Label lblNumerao = new Label(compositeDadosTransporte, SWT.NONE);
		lblNumerao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		lblNumerao.setText("Numeração");

		Label lblPesoBruto = new Label(compositeDadosTransporte, SWT.NONE);
		lblPesoBruto.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		lblPesoBruto.setText("Peso bruto");

		Label lblPesoLiq = new Label(compositeDadosTransporte, SWT.NONE);
		lblPesoLiq.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		lblPesoLiq.setText("Peso liq.");

		txtQtde = new NumberTextField(compositeDadosTransporte, SWT.BORDER);
		txtQtde.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));

		cvEspecieVolume = new ComboViewer(compositeDadosTransporte, SWT.READ_ONLY);
		cvEspecieVolume.setSelection(StructuredSelection.EMPTY, true);

		cvEspecieVolume.setContentProvider(ArrayContentProvider.getInstance());
		// A null species, or one with an empty description, shows an empty label.
		cvEspecieVolume.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				EspecieVolume especie = (EspecieVolume) element;
				if (especie != null && !especie.getDescricao().isEmpty())
					return especie.getDescricao();
				return "";
			}
		});

		cvEspecieVolume.setInput(especies);

		comboEspecieVolume = cvEspecieVolume.getCombo();
		comboEspecieVolume.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

		btnRemoverEspecie = new Button(compositeDadosTransporte, SWT.NONE);
		// Clears the species on the note and deselects it in the combo.
		btnRemoverEspecie.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				viewModel.getNotaFiscal().setEspecieVolumes(null);
				comboEspecieVolume.deselectAll();
				cvEspecieVolume.refresh();
			}
		});
		formToolkit.adapt(btnRemoverEspecie, true, true);
		btnRemoverEspecie.setImage(ImageEnum.ICONE_REMOVER.getImage());

		txtMarca = new Text(compositeDadosTransporte, SWT.BORDER);
		txtMarca.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

		txtNumeracao = new NumberTextField(compositeDadosTransporte, SWT.BORDER);
		txtNumeracao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

		// Weights use a MoneyTextField with three decimals and at most 19 characters.
		txtPesoBruto = new MoneyTextField(compositeDadosTransporte, SWT.BORDER, 3);
		txtPesoBruto.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		txtPesoBruto.setTextLimit(19);

		txtPesoLiq = new MoneyTextField(compositeDadosTransporte, SWT.BORDER, 3);
		txtPesoLiq.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		txtPesoLiq.setTextLimit(19);

		Section sctnVeiculo = formToolkit.createSection(compositeTbDadosTransporte, Section.TWISTIE | Section.TITLE_BAR);
		sctnVeiculo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnVeiculo);
		sctnVeiculo.setText("Veículo");
		sctnVeiculo.setExpanded(true);

		compositeVeiculo = formToolkit.createComposite(sctnVeiculo, SWT.NONE);
		formToolkit.paintBordersFor(compositeVeiculo);
		sctnVeiculo.setClient(compositeVeiculo);
		compositeVeiculo.setLayout(new GridLayout(6, false));

		new Label(compositeVeiculo, SWT.NONE);
		new Label(compositeVeiculo, SWT.NONE);
		new Label(compositeVeiculo, SWT.NONE);

		Label lblCdigoAntt = new Label(compositeVeiculo, SWT.NONE);
		lblCdigoAntt.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		lblCdigoAntt.setText("Código ANTT");

		Label lblPlacaDoVeculo = new Label(compositeVeiculo, SWT.NONE);
		lblPlacaDoVeculo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		lblPlacaDoVeculo.setText("Placa do veículo");

		Label lblUfVeic = new Label(compositeVeiculo, SWT.NONE);
		lblUfVeic.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		lblUfVeic.setText("UF");

		btnSelecionarVeiculo = new Button(compositeVeiculo, SWT.NONE);
		// Picking a vehicle also sets its carrier on the note, then refreshes both field groups
		// and moves focus to the volume quantity.
		btnSelecionarVeiculo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Veiculo v = DialogHelper.openVeiculoTransportadorSelectionDialog(new VeiculoViewModel().findAll());
				if (v != null) {
					viewModel.getNotaFiscal().setVeiculo(v);
					viewModel.getNotaFiscal().setTransportador(v.getTransportador());

					atualizarCamposVeiculo();
					atualizarCamposTransportadora();
					txtQtde.forceFocus();
				}
			}
		});
		formToolkit.adapt(btnSelecionarVeiculo, true, true);
		btnSelecionarVeiculo.setImage(ImageEnum.ICONE_BUSCAR.getImage());

		btnRemoverVeiculo = new Button(compositeVeiculo, SWT.NONE);
		btnRemoverVeiculo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				viewModel.getNotaFiscal().setVeiculo(null);
				atualizarCamposVeiculo();
			}
		});
		formToolkit.adapt(btnRemoverVeiculo, true, true);
		btnRemoverVeiculo.setImage(ImageEnum.ICONE_REMOVER.getImage());

		Button btnAdicionar = new Button(compositeVeiculo, SWT.NONE);
		// A new vehicle is saved first and attached to the note only when that save succeeds. The
		// carrier fields are refreshed from the carrier the note already has.
		btnAdicionar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				VeiculoDialog vd = new VeiculoDialog();
				if (vd.open() == Window.OK) {
					VeiculoViewModel veiculoViewModel = new VeiculoViewModel();
					veiculoViewModel.setVeiculo(vd.getVeiculo());
					if (veiculoViewModel.salvarRegistro().isOK()) {
						NotifierHelper.notifySuccess("Salvo com sucesso", "O veículo foi salvo com sucesso.");
						viewModel.getNotaFiscal().setVeiculo(veiculoViewModel.getVeiculo());
						atualizarCamposVeiculo();
						atualizarCamposTransportadora();
					}
				}
			}
		});
		formToolkit.adapt(btnAdicionar, true, true);
		btnAdicionar.setImage(ImageEnum.ICONE_ADICIONAR.getImage());

		// Vehicle fields are read-only and filled by atualizarCamposVeiculo; the ANTT code is
		// limited to 10 characters.
		txtAntt = new NumberTextField(compositeVeiculo, SWT.BORDER);
		txtAntt.setEditable(false);
		GridData gdtxtAntt = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gdtxtAntt.widthHint = 200;
		txtAntt.setLayoutData(gdtxtAntt);
		txtAntt.setTextLimit(10);

		txtPlacaVeiculo = new Text(compositeVeiculo, SWT.BORDER);
		txtPlacaVeiculo.setEditable(false);
		GridData gdtxtPlacaVeiculo = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdtxtPlacaVeiculo.widthHint = 200;
		txtPlacaVeiculo.setLayoutData(gdtxtPlacaVeiculo);

		txtUfVeiculo = new Text(compositeVeiculo, SWT.BORDER);
		txtUfVeiculo.setEditable(false);
		GridData gdtxtUfVeiculo = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdtxtUfVeiculo.widthHint = 73;
		txtUfVeiculo.setLayoutData(gdtxtUfVeiculo);

		Section sctnLocalEntregaRetirada = formToolkit.createSection(compositeTbDadosTransporte,
				Section.TWISTIE | Section.TITLE_BAR);
		sctnLocalEntregaRetirada.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnLocalEntregaRetirada);
		sctnLocalEntregaRetirada.setText("Local entrega/retirada");
		sctnLocalEntregaRetirada.setExpanded(true);

		compositeLocalEntregaRetirada = formToolkit.createComposite(sctnLocalEntregaRetirada, SWT.NONE);
		formToolkit.paintBordersFor(compositeLocalEntregaRetirada);
		sctnLocalEntregaRetirada.setClient(compositeLocalEntregaRetirada);
		compositeLocalEntregaRetirada.setLayout(new GridLayout(9, false));

		Label lblRazaoSocialLocalEnt = new Label(compositeLocalEntregaRetirada, SWT.NONE);
		lblRazaoSocialLocalEnt.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		lblRazaoSocialLocalEnt.setText("Nome/Razão social");
		formToolkit.adapt(lblRazaoSocialLocalEnt, true, true);
		new Label(compositeLocalEntregaRetirada, SWT.NONE);

		Label lblCnpjLocalEnt = new Label(compositeLocalEntregaRetirada, SWT.NONE);
		lblCnpjLocalEnt.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		lblCnpjLocalEnt.setText("CPF/CNPJ");
		formToolkit.adapt(lblCnpjLocalEnt, true, true);

		Label lblIncsEstadualLocalEnt = new Label(compositeLocalEntregaRetirada, SWT.NONE);
		lblIncsEstadualLocalEnt.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		lblIncsEstadualLocalEnt.setText("Insc. estadual");
		formToolkit.adapt(lblIncsEstadualLocalEnt, true, true);

		new Label(compositeLocalEntregaRetirada, SWT.NONE);
		new Label(compositeLocalEntregaRetirada, SWT.NONE);

		Label lblTelefoneLocalEnt = new Label(compositeLocalEntregaRetirada, SWT.NONE);
		lblTelefoneLocalEnt.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		lblTelefoneLocalEnt.setText("Telefone");
		formToolkit.adapt(lblTelefoneLocalEnt, true, true);

		new Label(compositeLocalEntregaRetirada, SWT.NONE);
		new Label(compositeLocalEntregaRetirada, SWT.NONE);

		txtRazaoSocialLocalEnt = new Text(compositeLocalEntregaRetirada, SWT.BORDER);
		txtRazaoSocialLocalEnt.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		// The delivery-place name is limited to 60 characters.
		txtRazaoSocialLocalEnt.setTextLimit(60);
		formToolkit.adapt(txtRazaoSocialLocalEnt, true, true);

		txtCnpjLocalEnt = new Text(compositeLocalEntregaRetirada, SWT.BORDER);
		GridData gd_txtCnpjLocalEnt = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_txtCnpjLocalEnt.widthHint = 100;
		txtCnpjLocalEnt.setLayoutData(gd_txtCnpjLocalEnt);
		formToolkit.adapt(txtCnpjLocalEnt, true, true);
		// 18 characters fit a fully punctuated CNPJ such as "12.345.678/0001-90".
		txtCnpjLocalEnt.setTextLimit(18);

		// Keystrokes and pastes are accepted only when made of digits, dots, slashes and hyphens;
		// anything else is cancelled.
		txtCnpjLocalEnt.addVerifyListener(event -> {
			String input = event.text;

			if (!input.matches("[\\d./-]*"))
				event.doit = false;
		});

		txtCnpjLocalEnt.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				try {
					// Punctuation is dropped first, so "123.456.789-09" is checked as
					// "12345678909", and a valid number is written back in its formatted form. Any
					// exception raised while checking or formatting is shown as an error.
					String cpfCnpj = txtCnpjLocalEnt.getText().trim().replaceAll("\\D", "");

					if (!cpfCnpj.isEmpty()) {
						// Eleven digits are checked as a CPF and fourteen as a CNPJ. Anything
						// else, or a failed check, warns and returns focus to the field. An empty
						// field is accepted as is.
						if (cpfCnpj.length() == 11 && isCpfValido(cpfCnpj)) {
							txtCnpjLocalEnt.setText(formatarCpfCnpj(cpfCnpj));
						} else if (cpfCnpj.length() == 14 && isCnpjValido(cpfCnpj)) {
							txtCnpjLocalEnt.setText(formatarCpfCnpj(cpfCnpj));
						} else {
							NotifierHelper.notifyErro("Erro", "CPF ou CNPJ inválido!");
							txtCnpjLocalEnt.setFocus();
						}
					}
				} catch (Exception ex) {
					NotifierHelper.notifyErro("Erro", "Erro ao formatar CPF/CNPJ: " + ex.getMessage());
				}
			}
		});

		txtInscEstLocalEnt = new Text(compositeLocalEntregaRetirada, SWT.BORDER);
		txtInscEstLocalEnt.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		txtInscEstLocalEnt.setTextLimit(14);
		formToolkit.adapt(txtInscEstLocalEnt, true, true);

		txtTelefoneLocalEnt = new Text(compositeLocalEntregaRetirada, SWT.BORDER);
		txtTelefoneLocalEnt.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1));
		formToolkit.adapt(txtTelefoneLocalEnt, true, true);

		// Rebuilds the whole phone text on each edit. The would-be text is computed from the old
		// text and the event range, stripped to digits and rejected above 11 digits. Otherwise the
		// field is set to "(DD) NNNNN-NNNN" and the original edit is cancelled. Example: digits
		// 11987654321 become "(11) 98765-4321", and ten digits 1133334444 become "(11) 33334-444".
		// The caret moves to the end. Deleting a mask character leaves the digits as they were, so
		// the mask comes back.
		txtTelefoneLocalEnt.addVerifyListener(event -> {
			if (isModifyingTextTelefone) return;
	        isModifyingTextTelefone = true;

	        try {
	            String oldText = txtTelefoneLocalEnt.getText();
	            String newText = oldText.substring(0, event.start) + event.text + oldText.substring(event.end);

	            // Remove caracteres não numéricos
	            newText = newText.replaceAll("\\D", "");

	            // Over 11 digits the edit is cancelled and the text stays as it was.
	            if (newText.length() > 11) {
	                event.doit = false;
	                return;
	            }

	            // Formata o telefone
	            StringBuilder maskedText = new StringBuilder();
	            if (newText.length() > 0) {
	                maskedText.append("(").append(newText.substring(0, Math.min(2, newText.length())));
	            }
	            if (newText.length() > 2) {
	                maskedText.append(") ").append(newText.substring(2, Math.min(7, newText.length())));
	            }
	            if (newText.length() > 7) {
	                maskedText.append("-").append(newText.substring(7));
	            }

	            txtTelefoneLocalEnt.setText(maskedText.toString());
	            txtTelefoneLocalEnt.setSelection(maskedText.length());
	            // The text was already set directly above, so the original insertion must not be
	            // applied on top of it.
	            event.doit = false;

	        } finally {
	            // Cleared in finally so an exception inside cannot leave later edits ignored.
	            isModifyingTextTelefone = false;
	        }
		});

		Label lblEnderecoLocalEnt = new Label(compositeLocalEntregaRetirada, SWT.NONE);
		lblEnderecoLocalEnt.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		lblEnderecoLocalEnt.setText("Endereço");
		formToolkit.adapt(lblEnderecoLocalEnt, true, true);
		new Label(compositeLocalEntregaRetirada, SWT.NONE);

		Label lblBairroLocalDesc = new Label(compositeLocalEntregaRetirada, SWT.NONE);
		lblBairroLocalDesc.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		lblBairroLocalDesc.setText("Bairro");
		formToolkit.adapt(lblBairroLocalDesc, true, true);

		Label lblMunicipioLocalEnt = new Label(compositeLocalEntregaRetirada, SWT.NONE);
		lblMunicipioLocalEnt.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		lblMunicipioLocalEnt.setText("Municipio");
		formToolkit.adapt(lblMunicipioLocalEnt, true, true);

		new Label(compositeLocalEntregaRetirada, SWT.NONE);

		Label lblNumeroLocalEnt = new Label(compositeLocalEntregaRetirada, SWT.NONE);
		lblNumeroLocalEnt.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		lblNumeroLocalEnt.setText("Numero");
		formToolkit.adapt(lblNumeroLocalEnt, true, true);

		Label lblUfLocalEnt = new Label(compositeLocalEntregaRetirada, SWT.NONE);
		lblUfLocalEnt.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		lblUfLocalEnt.setText("UF");
		formToolkit.adapt(lblUfLocalEnt, true, true);

		Label lblCepLocalEnt = new Label(compositeLocalEntregaRetirada, SWT.NONE);
		lblCepLocalEnt.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		lblCepLocalEnt.setText("CEP");
		formToolkit.adapt(lblCepLocalEnt, true, true);

		Label labelTipoEntrega = new Label(compositeLocalEntregaRetirada, SWT.NONE);
		labelTipoEntrega.setText("Tipo entrega");
		formToolkit.adapt(labelTipoEntrega, true, true);

		// The delivery address, neighbourhood and city are limited to 60 characters each;
		// buscarCep can fill them from a CEP.
		txtEnderecoLocalEnt = new Text(compositeLocalEntregaRetirada, SWT.BORDER);
		txtEnderecoLocalEnt.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		txtEnderecoLocalEnt.setTextLimit(60);
		formToolkit.adapt(txtEnderecoLocalEnt, true, true);

		txtBairroLocalDesc = new Text(compositeLocalEntregaRetirada, SWT.BORDER);
		txtBairroLocalDesc.setEnabled(true);
		txtBairroLocalDesc.setTextLimit(60);
		txtBairroLocalDesc.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtBairroLocalDesc, true, true);

		txtMunicipioLocalEnt = new Text(compositeLocalEntregaRetirada, SWT.BORDER);
		txtMunicipioLocalEnt.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		txtMunicipioLocalEnt.setTextLimit(60);
		formToolkit.adapt(txtMunicipioLocalEnt, true, true);

		txtNumeroLocalEnt = new Text(compositeLocalEntregaRetirada, SWT.BORDER);
		txtNumeroLocalEnt.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		// The delivery address number is limited to 4 characters.
		txtNumeroLocalEnt.setTextLimit(4);
		formToolkit.adapt(txtNumeroLocalEnt, true, true);

		txtUfLocalEnt = new Text(compositeLocalEntregaRetirada, SWT.BORDER);
		txtUfLocalEnt.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		// The UF is limited to 2 characters and desativarCampos disables it, so in practice
		// buscarCep fills it.
		txtUfLocalEnt.setTextLimit(2);
		formToolkit.adapt(txtUfLocalEnt, true, true);

		txtCepLocalEnt = new Text(compositeLocalEntregaRetirada, SWT.BORDER);
		txtCepLocalEnt.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtCepLocalEnt, true, true);
		txtCepLocalEnt.setTextLimit(19);

		// Keeps the CEP as up to 8 digits with a hyphen after the fifth. The prospective text is
		// stripped to digits. More than 8 cancels the edit; otherwise the field is set to the
		// masked value and the original edit is cancelled. Example: typing 12345678 yields
		// "12345-678", while five digits stay "12345".
		txtCepLocalEnt.addVerifyListener(event -> {
			if (isModifyingText) return;
	        isModifyingText = true;

	        try {
	            String oldText = txtCepLocalEnt.getText();
	            String newText = oldText.substring(0, event.start) + event.text + oldText.substring(event.end);

	            // Remove caracteres não numéricos
	            newText = newText.replaceAll("\\D", "");

	            if (newText.length() > 8) {
	                event.doit = false;
	            } else {
	                // Aplica a máscara apenas se necessário
	                if (newText.length() > 5) newText = newText.substring(0, 5) + "-" + newText.substring(5);

	                txtCepLocalEnt.setText(newText);
	                txtCepLocalEnt.setSelection(newText.length());
	                event.doit = false;
	            }

	        } finally {
	            isModifyingText = false;
	        }
		});

		txtCepLocalEnt.addFocusListener(new FocusAdapter() {
			// A lookup starts when the field holds exactly 8 digits on leaving it; shorter or
			// empty input skips it.
			@Override
			public void focusLost(FocusEvent e) {
				String cep = txtCepLocalEnt.getText().replaceAll("\\D", "");
				if (!cep.isEmpty() && cep.length() == 8) buscarCep(cep);
			}
		});

		txtCepLocalEnt.setToolTipText(
				"Insira o CEP, sem traço, pressione TAB para que seja feita a busca do endereço do CEP informado.");
		// This later limit of 9 replaces the 19 set above and fits the masked "12345-678".
		txtCepLocalEnt.setTextLimit(9);
		// Only a user selection writes the retirada flag. The initial select(0) on Entrega does
		// not touch the note, and the combo is not part of the bindings.
		cvTipoEntrega = new ComboViewer(compositeLocalEntregaRetirada, SWT.READ_ONLY);
		comboTipoEntrega = cvTipoEntrega.getCombo();
		comboTipoEntrega.setEnabled(true);
		comboTipoEntrega.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.paintBordersFor(comboTipoEntrega);

		cvTipoEntrega.add("Entrega");
		cvTipoEntrega.add("Retirada");
		comboTipoEntrega.select(0);
		comboTipoEntrega.addListener(SWT.Selection, event -> viewModel.getNotaFiscal()
				.setRetirada("Retirada".equals(comboTipoEntrega.getItem(comboTipoEntrega.getSelectionIndex()))));

		TabItem tbiTotalizadores = new TabItem(tabFolder, SWT.NONE);
		tbiTotalizadores.setImage(ResourceManager.getPluginImage("caixa/cash16.png"));
		tbiTotalizadores.setText("Totalizadores e Pagamentos");

		compositeTbTotalizadores = new Composite(tabFolder, SWT.NONE);
		tbiTotalizadores.setControl(compositeTbTotalizadores);
		compositeTbTotalizadores.setLayout(new GridLayout(3, false));

		// An accounting-only note gets just the ICMS totals; any other note also gets the payment
		// table. tvPagamento and compositePagamento therefore stay null for accounting notes,
		// which later code checks before use.
		if (viewModel.getNotaFiscal().isContabil())
			criarSectionTotalizador(compositeTbTotalizadores);
		else
			criarSectionPagamento(compositeTbTotalizadores);

		// The Fundo de Combate à Pobreza values are read-only and filled from the note by
		// bindingTotalizadorNota.
		Section sctnFundoCombatePobreza = formToolkit.createSection(compositeTbTotalizadores,
				Section.TITLE_BAR);
		sctnFundoCombatePobreza.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnFundoCombatePobreza);
		sctnFundoCombatePobreza.setText("Fundo de Combate à Pobreza");

		compositeFundoCombatePobreza = formToolkit.createComposite(sctnFundoCombatePobreza, SWT.NONE);
		formToolkit.paintBordersFor(compositeFundoCombatePobreza);
		sctnFundoCombatePobreza.setClient(compositeFundoCombatePobreza);
		compositeFundoCombatePobreza.setLayout(new GridLayout(2, false));

		Label lblValorFcp = new Label(compositeFundoCombatePobreza, SWT.NONE);
		lblValorFcp.setText("Valor do FCP");
		formToolkit.adapt(lblValorFcp, true, true);

		Label lblValorFcpSt = new Label(compositeFundoCombatePobreza, SWT.NONE);
		lblValorFcpSt.setText("Valor do FCP ST");
		formToolkit.adapt(lblValorFcpSt, true, true);

		txtValorFcp = new Text(compositeFundoCombatePobreza, SWT.BORDER);
		txtValorFcp.setEditable(false);
		GridData gdtxtValorValorFcp = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdtxtValorValorFcp.widthHint = 150;
		txtValorFcp.setLayoutData(gdtxtValorValorFcp);

		txtValorFcpSt = new Text(compositeFundoCombatePobreza, SWT.BORDER);
		txtValorFcpSt.setEditable(false);
		GridData gdtxtValorValorFcpSt = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdtxtValorValorFcpSt.widthHint = 150;
		txtValorFcpSt.setLayoutData(gdtxtValorValorFcpSt);

		Label lblValorFcpStRet = new Label(compositeFundoCombatePobreza, SWT.NONE);
		lblValorFcpStRet.setText("Valor do FCP ST Retido");
		formToolkit.adapt(lblValorFcpStRet, true, true);

		Label lblValorFcpUfDest = new Label(compositeFundoCombatePobreza, SWT.NONE);
		lblValorFcpUfDest.setText("Valor do FCP da UF destino");
		formToolkit.adapt(lblValorFcpUfDest, true, true);

		txtValorFcpStRet = new Text(compositeFundoCombatePobreza, SWT.BORDER);
		txtValorFcpStRet.setEditable(false);
		GridData gdtxtValorValorFcpStRet = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdtxtValorValorFcpStRet.widthHint = 150;
		txtValorFcpStRet.setLayoutData(gdtxtValorValorFcpStRet);

		txtValorFcpUfDest = new Text(compositeFundoCombatePobreza, SWT.BORDER);
		txtValorFcpUfDest.setEditable(false);
		GridData gdtxtValorValorFcpUfDest = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdtxtValorValorFcpUfDest.widthHint = 150;
		txtValorFcpUfDest.setLayoutData(gdtxtValorValorFcpUfDest);

		Section sctnIpi = formToolkit.createSection(compositeTbTotalizadores, Section.TITLE_BAR);
		sctnIpi.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnIpi);
		sctnIpi.setText("IPI");

		compositeIpi = formToolkit.createComposite(sctnIpi, SWT.NONE);
		formToolkit.paintBordersFor(compositeIpi);
		sctnIpi.setClient(compositeIpi);
		compositeIpi.setLayout(new GridLayout(2, false));

		Label lblValorTotalIpi = new Label(compositeIpi, SWT.NONE);
		lblValorTotalIpi.setText("Valor do IPI");
		formToolkit.adapt(lblValorTotalIpi, true, true);

		Label lblValorTotalIpiDevolucao = new Label(compositeIpi, SWT.NONE);
		lblValorTotalIpiDevolucao.setText("Valor do IPI de Devolução");
		formToolkit.adapt(lblValorTotalIpiDevolucao, true, true);

		// The IPI totals are read-only and bound to valorIpi and valorIpiDevolucao.
		txtValorTotalIPI = new Text(compositeIpi, SWT.BORDER);
		txtValorTotalIPI.setEditable(false);
		GridData gdtxtValorTotalIPI = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdtxtValorTotalIPI.widthHint = 150;
		txtValorTotalIPI.setLayoutData(gdtxtValorTotalIPI);

		txtValorTotalIPIDevolucao = new Text(compositeIpi, SWT.BORDER);
		txtValorTotalIPIDevolucao.setEditable(false);
		GridData gdtxtValorTotalIPIDevolucao = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdtxtValorTotalIPIDevolucao.widthHint = 150;
		txtValorTotalIPIDevolucao.setLayoutData(gdtxtValorTotalIPIDevolucao);

		Section sctnFrete = formToolkit.createSection(compositeTbTotalizadores, Section.TITLE_BAR);
		sctnFrete.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		formToolkit.paintBordersFor(sctnFrete);
		sctnFrete.setText("Outros valores");

		compositeOutrosValores = formToolkit.createComposite(sctnFrete, SWT.NONE);
		formToolkit.paintBordersFor(compositeOutrosValores);
		sctnFrete.setClient(compositeOutrosValores);
		compositeOutrosValores.setLayout(new GridLayout(5, false));

		Label lblValorDoFrete = new Label(compositeOutrosValores, SWT.NONE);
		lblValorDoFrete.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		lblValorDoFrete.setText("Valor do frete");
		formToolkit.adapt(lblValorDoFrete, true, true);

		Label lblValorDoSeguro = new Label(compositeOutrosValores, SWT.NONE);
		lblValorDoSeguro.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		lblValorDoSeguro.setText("Valor do seguro");
		formToolkit.adapt(lblValorDoSeguro, true, true);

		Label lblDesconto = new Label(compositeOutrosValores, SWT.NONE);
		lblDesconto.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		lblDesconto.setText("Desconto");
		formToolkit.adapt(lblDesconto, true, true);

		Label lblOutrasDespesasAcecssorias = new Label(compositeOutrosValores, SWT.NONE);
		lblOutrasDespesasAcecssorias.setText("Outras despesas acessórias");
		formToolkit.adapt(lblOutrasDespesasAcecssorias, true, true);

		Label lblTotalOutrasDespesasAcecssorias = new Label(compositeOutrosValores, SWT.NONE);
		lblTotalOutrasDespesasAcecssorias.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		lblTotalOutrasDespesasAcecssorias.setText("Total outras despesas");
		formToolkit.adapt(lblTotalOutrasDespesasAcecssorias, true, true);

		txtValorFrete = new Text(compositeOutrosValores, SWT.BORDER);
		// On leaving the field, a null frete becomes zero, totals are recomputed, the frete is
		// spread over the items by the view model, and the visible labels are refreshed.
		txtValorFrete.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				if (viewModel.getNotaFiscal().getValorFrete() == null)
					viewModel.getNotaFiscal().setValorFrete(BigDecimal.ZERO);
				calcularValores();
				viewModel.distribuiValor("frete");
				formatarValores();
			}
		});

		GridData gdTxtValorFrete = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtValorFrete.widthHint = 150;
		txtValorFrete.setLayoutData(gdTxtValorFrete);

		txtValorSeguro = new Text(compositeOutrosValores, SWT.BORDER);
		// Same flow as the frete field, for the insurance value.
		txtValorSeguro.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				if (viewModel.getNotaFiscal().getValorSeguro() == null)
					viewModel.getNotaFiscal().setValorSeguro(BigDecimal.ZERO);
				calcularValores();
				viewModel.distribuiValor("seguro");
				formatarValores();
			}
		});

		GridData gdTxtValorSeguro = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtValorSeguro.widthHint = 150;
		txtValorSeguro.setLayoutData(gdTxtValorSeguro);

		// The discount is read-only here; it changes through the Desconto action and the item
		// discount column.
		txtDesconto = new Text(compositeOutrosValores, SWT.BORDER);
		txtDesconto.setEditable(false);
		GridData gdTxtDesconto = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtDesconto.widthHint = 150;
		txtDesconto.setLayoutData(gdTxtDesconto);

		txtOutrasDespesas = new Text(compositeOutrosValores, SWT.BORDER);
		// Re-formats the text after every change, treating all digits as cents. "1234" becomes
		// 12,34 and "123456" becomes 1.234,56 under a Brazilian-Portuguese default locale, since
		// String.format follows the default locale. Text with no digits becomes "0,00". The
		// isUpdating flag stops the setText calls from re-entering this listener.
		txtOutrasDespesas.addModifyListener(new ModifyListener() {
			private boolean isUpdating = false;

			@Override
			public void modifyText(ModifyEvent e) {
				if (isUpdating)
					return;
				try {
					isUpdating = true;
					String currentText = txtOutrasDespesas.getText();
					String numericText = currentText.replaceAll("[^\\d]", "");
					if (numericText.isEmpty()) {
						txtOutrasDespesas.setText("0,00");
						return;
					}
					BigDecimal valor = new BigDecimal(numericText).movePointLeft(2);
					String formattedValue = String.format("%,.2f", valor);
					txtOutrasDespesas.setText(formattedValue);
					txtOutrasDespesas.setSelection(txtOutrasDespesas.getText().length());
				} finally {
					isUpdating = false;
				}
			}
		});

		txtOutrasDespesas.addFocusListener(new FocusAdapter() {
			// Unlike frete and seguro, the value is spread over the items before totals are
			// recomputed.
			@Override
			public void focusLost(FocusEvent e) {
				if (viewModel.getNotaFiscal().getValorAvulsoOutrasDespesas() == null)
					viewModel.getNotaFiscal().setValorAvulsoOutrasDespesas(BigDecimal.ZERO);

				viewModel.distribuiValor("outros");
				calcularValores();
				formatarValores();
			}
		});

		GridData gdTxtOutrasDespesas = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtOutrasDespesas.widthHint = 150;
		txtOutrasDespesas.setLayoutData(gdTxtOutrasDespesas);

		// A read-only total bound to valorOutrasDespesas.
		txtTotalOutrasDespesas = new Text(compositeOutrosValores, SWT.BORDER);

		GridData gdTxtTotalOutrasDespesas = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtTotalOutrasDespesas.widthHint = 150;
		txtTotalOutrasDespesas.setLayoutData(gdTxtTotalOutrasDespesas);
		txtTotalOutrasDespesas.setEnabled(false);

		Section sctnTotal = formToolkit.createSection(compositeTbTotalizadores, Section.TITLE_BAR);
		sctnTotal.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 3, 1));
		formToolkit.paintBordersFor(sctnTotal);
		sctnTotal.setText("Totalizadores");

		compositeTotal = formToolkit.createComposite(sctnTotal, SWT.NONE);
		formToolkit.paintBordersFor(compositeTotal);
		sctnTotal.setClient(compositeTotal);
		compositeTotal.setLayout(new GridLayout(6, false));

		Composite composite = new Composite(compositeTotal, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		formToolkit.adapt(composite);
		formToolkit.paintBordersFor(composite);
		composite.setLayout(new GridLayout(2, false));
		composite.setBackground(SWTResourceManager.getColor(95, 174, 227));

		Label lblValorTotalDosProdutos = new Label(composite, SWT.NONE);
		lblValorTotalDosProdutos.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		lblValorTotalDosProdutos.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		lblValorTotalDosProdutos.setText("Valor total dos produtos");
		formToolkit.adapt(lblValorTotalDosProdutos, true, true);
		lblValorTotalDosProdutos.setBackground(SWTResourceManager.getColor(95, 174, 227));
		lblValorTotalDosProdutos.setForeground(SWTResourceManager.getColor(1));

		// Bound but invisible and in a tiny font; the label next to it is what the user sees,
		// filled by formatarValores from this field's text.
		txtValorTotalProdutos = new MoneyTextField(composite, SWT.RIGHT);
		txtValorTotalProdutos.setFont(SWTResourceManager.getFont("Segoe UI", 5, SWT.NORMAL));
		txtValorTotalProdutos.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, false, false, 1, 1));
		txtValorTotalProdutos.setEditable(false);
		txtValorTotalProdutos.setVisible(false);
		txtValorTotalProdutos.setBackground(SWTResourceManager.getColor(95, 174, 227));
		txtValorTotalProdutos.setForeground(SWTResourceManager.getColor(1));

		lblValorTotalProdutos = new Label(composite, SWT.NONE);
		lblValorTotalProdutos.setFont(SWTResourceManager.getFont("Segoe UI", 12, SWT.BOLD));
		lblValorTotalProdutos.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		lblValorTotalProdutos.setAlignment(SWT.RIGHT);
		formToolkit.adapt(lblValorTotalProdutos, true, true);
		lblValorTotalProdutos.setText("R$ 0,00");
		lblValorTotalProdutos.setBackground(SWTResourceManager.getColor(95, 174, 227));
		lblValorTotalProdutos.setForeground(SWTResourceManager.getColor(1));

		// The prazo total block is created only with the valor a prazo preference on.
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarValorPrazo()) {
			Composite composite_5 = new Composite(compositeTotal, SWT.NONE);
			composite_5.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
			formToolkit.adapt(composite_5);
			formToolkit.paintBordersFor(composite_5);
			composite_5.setLayout(new GridLayout(2, false));
			composite_5.setBackground(SWTResourceManager.getColor(95, 174, 227));

			Label lblValorTotalPrazo = new Label(composite_5, SWT.NONE);
			lblValorTotalPrazo.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
			lblValorTotalPrazo.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
			formToolkit.adapt(lblValorTotalPrazo, true, true);
			lblValorTotalPrazo.setText("Valor total a prazo");
			lblValorTotalPrazo.setBackground(SWTResourceManager.getColor(95, 174, 227));
			lblValorTotalPrazo.setForeground(SWTResourceManager.getColor(1));

			txtValorTotalPrazo = new MoneyTextField(composite_5, SWT.RIGHT);
			txtValorTotalPrazo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
			txtValorTotalPrazo.setFont(SWTResourceManager.getFont("Segoe UI", 12, SWT.BOLD));
			formToolkit.adapt(txtValorTotalPrazo, true, true);
			txtValorTotalPrazo.setEditable(false);
			txtValorTotalPrazo.setBackground(SWTResourceManager.getColor(95, 174, 227));
			txtValorTotalPrazo.setForeground(SWTResourceManager.getColor(1));
			txtValorTotalPrazo.setVisible(false);

			lblValorTotalPrazoR = new Label(composite_5, SWT.RIGHT);
			lblValorTotalPrazoR.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			lblValorTotalPrazoR.setFont(SWTResourceManager.getFont("Segoe UI", 12, SWT.BOLD));
			formToolkit.adapt(lblValorTotalPrazoR, true, true);
			lblValorTotalPrazoR.setText("R$ 0,00");
			lblValorTotalPrazoR.setBackground(SWTResourceManager.getColor(95, 174, 227));
			lblValorTotalPrazoR.setForeground(SWTResourceManager.getColor(1));
		}

		Composite composite_3 = new Composite(compositeTotal, SWT.NONE);
		composite_3.setLayout(new GridLayout(2, false));
		composite_3.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.adapt(composite_3);
		formToolkit.paintBordersFor(composite_3);
		composite_3.setBackground(SWTResourceManager.getColor(92, 204, 113));

		Label lblValorTotalPago = new Label(composite_3, SWT.NONE);
		lblValorTotalPago.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		lblValorTotalPago.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		lblValorTotalPago.setText("Valor total pago");
		formToolkit.adapt(lblValorTotalPago, true, true);
		lblValorTotalPago.setBackground(SWTResourceManager.getColor(92, 204, 113));
		lblValorTotalPago.setForeground(SWTResourceManager.getColor(1));

		txtValorTotalPago = new MoneyTextField(composite_3, SWT.RIGHT);
		txtValorTotalPago.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		txtValorTotalPago.setFont(SWTResourceManager.getFont("Segoe UI", 12, SWT.BOLD));
		txtValorTotalPago.setEditable(false);
		txtValorTotalPago.setBackground(SWTResourceManager.getColor(92, 204, 113));
		txtValorTotalPago.setForeground(SWTResourceManager.getColor(1));
		txtValorTotalPago.setVisible(false);

		lblValorTotalPagoR = new Label(composite_3, SWT.RIGHT);
		lblValorTotalPagoR.setFont(SWTResourceManager.getFont("Segoe UI", 12, SWT.BOLD));
		lblValorTotalPagoR.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(lblValorTotalPagoR, true, true);
		lblValorTotalPagoR.setText("R$ 0,00");
		lblValorTotalPagoR.setBackground(SWTResourceManager.getColor(92, 204, 113));
		lblValorTotalPagoR.setForeground(SWTResourceManager.getColor(1));

		Composite composite_4 = new Composite(compositeTotal, SWT.NONE);
		composite_4.setLayout(new GridLayout(2, false));
		composite_4.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.adapt(composite_4);
		formToolkit.paintBordersFor(composite_4);
		composite_4.setBackground(SWTResourceManager.getColor(255, 126, 66));

		Label lblValorTroco = new Label(composite_4, SWT.NONE);
		lblValorTroco.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		lblValorTroco.setText("Valor troco");
		formToolkit.adapt(lblValorTroco, true, true);
		lblValorTroco.setBackground(SWTResourceManager.getColor(255, 126, 66));
		lblValorTroco.setForeground(SWTResourceManager.getColor(1));

		new Label(composite_4, SWT.NONE);

		txtValorTroco = new MoneyTextField(composite_4, SWT.RIGHT);
		txtValorTroco.setFont(SWTResourceManager.getFont("Segoe UI", 12, SWT.BOLD));
		txtValorTroco.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		txtValorTroco.setEditable(false);
		txtValorTroco.setBackground(SWTResourceManager.getColor(255, 126, 66));
		txtValorTroco.setForeground(SWTResourceManager.getColor(1));
		txtValorTroco.setVisible(false);

		lblValorTrocoR = new Label(composite_4, SWT.RIGHT);
		lblValorTrocoR.setFont(SWTResourceManager.getFont("Segoe UI", 12, SWT.BOLD));
		lblValorTrocoR.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(lblValorTrocoR, true, true);
		lblValorTrocoR.setText("R$ 0,00");
		lblValorTrocoR.setBackground(SWTResourceManager.getColor(255, 126, 66));
		lblValorTrocoR.setForeground(SWTResourceManager.getColor(1));

		Composite composite_1 = new Composite(compositeTotal, SWT.NONE);
		composite_1.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.adapt(composite_1);
		formToolkit.paintBordersFor(composite_1);
		composite_1.setLayout(new GridLayout(2, false));
		composite_1.setBackground(SWTResourceManager.getColor(92, 204, 113));

		Label lblValorTotalDaNota = new Label(composite_1, SWT.NONE);
		lblValorTotalDaNota.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		lblValorTotalDaNota.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		lblValorTotalDaNota.setText("Valor total da nota");
		formToolkit.adapt(lblValorTotalDaNota, true, true);
		lblValorTotalDaNota.setBackground(SWTResourceManager.getColor(92, 204, 113));
		lblValorTotalDaNota.setForeground(SWTResourceManager.getColor(1));

		txtValorTotalNota = new MoneyTextField(composite_1, SWT.RIGHT);
		txtValorTotalNota.setFont(SWTResourceManager.getFont("Segoe UI", 12, SWT.BOLD));
		txtValorTotalNota.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		txtValorTotalNota.setEditable(false);
		txtValorTotalNota.setBackground(SWTResourceManager.getColor(92, 204, 113));
		txtValorTotalNota.setForeground(SWTResourceManager.getColor(1));
		txtValorTotalNota.setVisible(false);

		lblValorTotalNotaR = new Label(composite_1, SWT.RIGHT);
		lblValorTotalNotaR.setFont(SWTResourceManager.getFont("Segoe UI", 12, SWT.BOLD));
		lblValorTotalNotaR.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(lblValorTotalNotaR, true, true);
		lblValorTotalNotaR.setText("R$ 0,00");
		lblValorTotalNotaR.setBackground(SWTResourceManager.getColor(92, 204, 113));
		lblValorTotalNotaR.setForeground(SWTResourceManager.getColor(1));

		new Label(compositeTotal, SWT.NONE);
		new Label(compositeTotal, SWT.NONE);
		new Label(compositeTotal, SWT.NONE);
		new Label(compositeTotal, SWT.NONE);
		new Label(compositeTotal, SWT.NONE);
		new Label(compositeTotal, SWT.NONE);
		new Label(compositeTotal, SWT.NONE);

		// A new note without a seller takes the employee linked to the logged user, when there is
		// one.
		if (viewModel.getNotaFiscal().getVendedorFuncionario() == null
				&& UsuarioHelper.getUsuarioLogado().getFuncionario() != null)
			atualizarVendedor(UsuarioHelper.getUsuarioLogado().getFuncionario());

		if (viewModel.getNotaFiscal().getVendedorFuncionario() != null)
			txtVendedor.setText(viewModel.getNotaFiscal().getVendedorFuncionario().getCodigoNome());

		// Each addBotao call adds a toolbar action; its last argument is the action's initial
		// enabled state.
		btnDesconto = addBotao("Desconto | F2", new Action() {
			@Override
			public void run() {
				abrirDialogDesconto();
			}
		}, "assets/produto/procomao32.png", true);

		// Repeats the service-rate upper-bound check of salvarRegistro before the preview, which
		// may itself save the note.
		addBotao("Prévia da nota | F5", new Action() {
			@Override
			public void run() {
				String cb = cvTipoTaxa.getCombo().getText();
				if (cb.contains("%") && !txtTaxaServico.getText().trim().isEmpty()) {
					BigDecimal valorTaxa = new BigDecimal(Double.parseDouble(txtTaxaServico.getText().toString().replace(",", ".")));
					valorTaxa = valorTaxa.setScale(2, BigDecimal.ROUND_HALF_UP);
					if (valorTaxa.compareTo(BigDecimal.valueOf(100)) > 0) {
						NotifierHelper.notifyErro("Valor inválido", "A taxa de serviço deve estar entre 0% e 100%");
						return;
					}
				}
				visualizarDanfe();
			}
		}, "/assets/funcoes/view-gnome32.png", true);

		// Enabled only when the note already has XML and the user is an administrator.
		addBotao("Visualizar XML", new Action() {
			@Override
			public void run() {
				String xml = viewModel.getNotaFiscal().getConteudoXml();
				if (!StringUtils.isEmpty(xml))
					new ViewXmlDialog(xml).open();
				else
					MessageHelper.openInformation("A nota não possui XML, provavelmente porque não foi transmitida ainda!");
			}
		}, "/assets/nfe/xml-gnome32.png",
				!StringUtils.isEmpty(viewModel.getNotaFiscal().getConteudoXml()) && UsuarioHelper.isAdministrador());

		btnProduto = addBotao("Produto | F6", new Action() {
			@Override
			public void run() {
				abrirAdicaoProduto();
				bloquearFormaPagamento();
				verificaBtnDescontoCancelarItem();
			}
		}, "assets/produto/produto32.png", viewModel.getNotaFiscal().podeTransmitir());

		// Asks the view model to add a payment, refreshes the payment table and button states, and
		// pushes model values to the widgets and labels. It then parses the shown total-paid text
		// back into the note: "R$ " and thousands dots are removed and the decimal comma becomes a
		// dot. For example, "1.234,56" is stored as 1234.56.
		btnPagamento = addBotao("Pagamento | F7", new Action() {
			@Override
			public void run() {
				viewModel.adicionarFormaPagamento(tvProdutos);
				atualizarFormasPagamento();
				bindingContext.updateTargets();
				formatarValores();

				viewModel.getNotaFiscal().setValorTotalPago(new BigDecimal(txtValorTotalPago.getText().replace("R$ ", "")
						.replace(".", "").replace(",", ".")));
			}
		}, "assets/venda/money32.png", viewModel.getNotaFiscal().podeTransmitir() && !viewModel.getNotaFiscal().isContabil());

		// With price tables in use, the current table is dropped and products refreshed before a
		// new recipient is picked, since the recipient can bring its own table.
		btnDestinatario = addBotao("Destinatário | F8", new Action() {
			@Override
			public void run() {
				if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPreco()) {
					viewModel.removerTabelaPreco();
					atualizarTabelaProdutos();
				}
				selecionarDestinatarioNota();
				btnProduto.forceFocus();
			}
		}, "assets/fornecedor/fornecedor32.png", viewModel.getNotaFiscal().podeTransmitir());

		addBotao("Vendedor | F9", new Action() {
			@Override
			public void run() {
				Funcionario funcionario = DialogHelper.openFuncionarioSelectionDialog();
				if (funcionario != null)
					atualizarVendedor(funcionario);
			}
		}, "assets/funcionario/funcionario32.png", viewModel.getNotaFiscal().podeTransmitir());

		addBotao("Transportador | F10", new Action() {
			@Override
			public void run() {
				Transportador selecionado = DialogHelper.openTransportadorSelectionDialog();
				if (selecionado != null) {
					viewModel.getNotaFiscal().setTransportador(selecionado);
					atualizarCamposTransportadora();
				}

			}
		}, "assets/transportadora/transp32.png", viewModel.getNotaFiscal().podeTransmitir());

		addBotao("Observações | F11", new Action() {
			@Override
			public void run() {
				abrirObservacoesContribuinte();
			}
		}, "assets/campoAdicional/campo32.png", viewModel.getNotaFiscal().podeTransmitir());

		// The dialog starts from the note's current authorised list; the note is updated only on
		// OK with a non-empty result.
		addBotao("Autorizado xml", new Action() {
			@Override
			public void run() {
				CnpjAutorizadoXmlDialog cnpjAut = (viewModel.getNotaFiscal().getAutorizacaoXml().isEmpty()) ? new CnpjAutorizadoXmlDialog()
						: new CnpjAutorizadoXmlDialog(viewModel.getNotaFiscal().getAutorizacaoXml());
				if (cnpjAut.open() == Window.OK && !cnpjAut.getCnpjAutoXML().isEmpty() && cnpjAut.getCnpjAutoXML() != null) {
					log.info("Preechendo as informações dos CNPJ's Autorizados para download do XML");
					viewModel.getNotaFiscal().setCnpjAutoXML(cnpjAut.getCnpjAutoXML());
					viewModel.getNotaFiscal().setAutorizacaoXml(cnpjAut.getAutorizadosXmlList());
				}
			}
		}, "assets/terceiro/terceiros32.png", viewModel.getNotaFiscal().podeTransmitir());

		// Optional tabs are created or removed from the note's current state; each toggle also
		// rebinds.
		ativarDesativarInformacoesIntermediador();
		ativarDesativarDocumentosReferenciados();

		ativarDesativarTabItemExportacao();

		// A new note gets the logged company as issuer, and operation type 1 (Saída) unless it is
		// a duplicate.
		if (!salva)
			setEmitenteEmpresaLogada();

		if (!salva && !viewModel.getNotaFiscal().isDuplicandoNfe())
			viewModel.getNotaFiscal().getNotaFiscalId().setTipoFaturamento(1);

		// The SEFAZ tab appears only when the note has both a non-empty return code and a
		// non-empty return message.
		if (viewModel.getNotaFiscal().getCodigoRetorno() != null && !viewModel.getNotaFiscal().getCodigoRetorno().isEmpty() &&
				viewModel.getNotaFiscal().getMensagemRetorno() != null && !viewModel.getNotaFiscal().getMensagemRetorno().isEmpty()) {
			tabItemSefaz();
			compositeSefaz.layout(true);
		}

		// A saved note is numbered from its own series, and a new one from the preference series.
		if (viewModel.getNotaFiscal().isSalva())
			viewModel.atualizarNumeroNF(viewModel.getNotaFiscal().getNotaFiscalId().getSerie());
		else
			viewModel.atualizarNumeroNF(PreferenciaHelper.getPreferenciaEmpresaLogada().getSerieNfe());

		initDataBinding();
		
		// carregarLabels reads the note's CFOP code, so saved and duplicated notes must carry a
		// nature.
		if (salva)
			carregarLabels();

		if (viewModel.getNotaFiscal().isDuplicandoNfe())
			carregarLabels();

		if (viewModel.getNotaFiscal() != null && viewModel.getNotaFiscal().getDestinatario() != null) {
			atualizarCamposCliFor();
			calcularValores();
		}

		// Final state sync, in this order: service rate on the items; payment, discount and save
		// buttons; enabled bindings; locking after a valid SEFAZ return. Then come the lock of
		// value fields once payments exist, the departure time, vehicle, contranota checkbox,
		// carrier fields and the visible totals.
		viewModel.atualizarTaxaServicoItens();
		bloquearFormaPagamento();
		verificaBtnDescontoCancelarItem();
		bloquearBtnSalvar();
		bindingEnabled(bindingContext);
		verificaBtnDescontoCancelarItem();
		desativarCampos();
		desativarCamposValores(viewModel.getNotaFiscal().getFormasPagamento());
		setarDataHoraSaida();
		atualizarCamposVeiculo();
		ativarDesativarCheckBoxContranota();

		if (viewModel.getNotaFiscal().getTransportador() != null)
			atualizarCamposTransportadora();

		formatarValores();
	}

	/**
	 * Does nothing when the note can no longer be transmitted.
	 */
	public void abrirObservacoesContribuinte() {
		if (!viewModel.getNotaFiscal().podeTransmitir()) {
			return;
		}

		ObservacoesContribuinteNfeDialog obsDialog = new ObservacoesContribuinteNfeDialog(viewModel.getNotaFiscal());
		obsDialog.open();
	}

	/**
	 * Builds the ICMS totals and the payment table on compositeTbTotalizadores; it returns at once
	 * for an accounting-only note.
	 */
	private void criarSectionPagamento(Composite composite)
	{
		if(viewModel.getNotaFiscal().isContabil())
		{
			return;
		}

		Section sctnIcms = formToolkit.createSection(compositeTbTotalizadores, Section.TITLE_BAR);
		sctnIcms.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 2, 1));
		formToolkit.paintBordersFor(sctnIcms);
		sctnIcms.setText("ICMS");

		compositeIcms = formToolkit.createComposite(sctnIcms, SWT.NONE);
		formToolkit.paintBordersFor(compositeIcms);
		sctnIcms.setClient(compositeIcms);
		compositeIcms.setLayout(new GridLayout(4, false));

		Label lblBaseDeCalculo = new Label(compositeIcms, SWT.NONE);
		lblBaseDeCalculo.setText("Base de cálculo do ICMS");
		formToolkit.adapt(lblBaseDeCalculo, true, true);

		Label lblValorDoIcms = new Label(compositeIcms, SWT.NONE);
		lblValorDoIcms.setText("Valor do ICMS");
		formToolkit.adapt(lblValorDoIcms, true, true);


		Label lblBaseDeCalculoIcms = new Label(compositeIcms, SWT.NONE);
		lblBaseDeCalculoIcms.setText("Base de cálculo do ICMS ST");
		formToolkit.adapt(lblBaseDeCalculoIcms, true, true);

		Label lblValorDoIcmsSubst = new Label(compositeIcms, SWT.NONE);
		lblValorDoIcmsSubst.setText("Valor do ICMS ST");
		formToolkit.adapt(lblValorDoIcmsSubst, true, true);

		txtBaseDeCalculoICMS = new Text(compositeIcms, SWT.BORDER);
		txtBaseDeCalculoICMS.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		txtBaseDeCalculoICMS.setEditable(false);

		txtValorDoICMS = new Text(compositeIcms, SWT.BORDER);
		txtValorDoICMS.setEditable(false);
		GridData gdtxtValorDoICMS = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdtxtValorDoICMS.widthHint = 150;
		txtValorDoICMS.setLayoutData(gdtxtValorDoICMS);

		txtBaseCalculoICMSST = new Text(compositeIcms, SWT.BORDER);
		GridData gdtxtBaseCalculoICMSST = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdtxtBaseCalculoICMSST.widthHint = 150;
		txtBaseCalculoICMSST.setLayoutData(gdtxtBaseCalculoICMSST);
		txtBaseCalculoICMSST.setEditable(false);

		txtValorICMSSubst = new Text(compositeIcms, SWT.BORDER);
		GridData gdtxtValorICMSSubst = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdtxtValorICMSSubst.widthHint = 150;
		txtValorICMSSubst.setLayoutData(gdtxtValorICMSSubst);
		txtValorICMSSubst.setEditable(false);

		Label lblValorIcmsOperacional = new Label(compositeIcms, SWT.NONE);
		formToolkit.adapt(lblValorIcmsOperacional, true, true);
		lblValorIcmsOperacional.setText("Valor do ICMS operacional");
		formToolkit.adapt(lblValorIcmsOperacional, true, true);

		Label lblValorIcmsDiferido = new Label(compositeIcms, SWT.NONE);
		formToolkit.adapt(lblValorIcmsDiferido, true, true);
		lblValorIcmsDiferido.setText("Valor do ICMS diferido");
		formToolkit.adapt(lblValorIcmsDiferido, true, true);

		new Label(compositeIcms, SWT.NONE);
		new Label(compositeIcms, SWT.NONE);

		txtValorIcmsOperacional = new Text(compositeIcms, SWT.BORDER);
		GridData gdtxtValorIcmsOperacional = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdtxtValorIcmsOperacional.widthHint = 150;
		txtValorIcmsOperacional.setLayoutData(gdtxtValorIcmsOperacional);
		txtValorIcmsOperacional.setEditable(false);

		txtValorIcmsDiferido = new Text(compositeIcms, SWT.BORDER);
		txtValorIcmsDiferido.setEditable(false);
		GridData gdtxtValorIcmsDiferido = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdtxtValorIcmsDiferido.widthHint = 150;
		txtValorIcmsDiferido.setLayoutData(gdtxtValorIcmsDiferido);

		new Label(compositeIcms, SWT.NONE);
		new Label(compositeIcms, SWT.NONE);

		Section sctnPagamento = formToolkit.createSection(composite, Section.TITLE_BAR);
		sctnPagamento.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 2));
		formToolkit.paintBordersFor(sctnPagamento);
		sctnPagamento.setText("Pagamento");
		sctnPagamento.clientVerticalSpacing = 0;

		compositePagamento = new Composite(sctnPagamento, SWT.NONE);
		formToolkit.adapt(compositePagamento);
		formToolkit.paintBordersFor(compositePagamento);
		sctnPagamento.setClient(compositePagamento);
		compositePagamento.setLayout(new GridLayout(1, false));

		tvPagamento = new TableViewer(compositePagamento, SWT.BORDER | SWT.FULL_SELECTION);
		tvPagamento.setContentProvider(ArrayContentProvider.getInstance());

		Table table = tvPagamento.getTable();
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		GridData gd_table = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_table.widthHint = 250;
		table.setLayoutData(gd_table);
		// Delete, on key release, removes the selected payment and rechecks the save and product
		// buttons; errors are only logged.
		table.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e)
			{
				if(e.keyCode == SWT.DEL)
				{
					try {
						removerPagamento();
						bloquearBtnSalvar();
						bloquearProdutos();
					} catch (Exception e1) {
						log.error(e1);
					}
				}

			}
		});
		formToolkit.paintBordersFor(table);

		menu = new Menu(table);
		table.setMenu(menu);

		MenuItem mntmRemoverPgto = new MenuItem(menu, SWT.NONE);
		// Same as the Delete key, and it also re-evaluates the lock on value fields for the
		// remaining payments.
		mntmRemoverPgto.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					removerPagamento();
					bloquearBtnSalvar();
					bloquearProdutos();
					desativarCamposValores(viewModel.getNotaFiscal().getFormasPagamento());
				} catch (Exception e1) {
					log.error(e1);
				}
			}
		});
		mntmRemoverPgto.setImage(ImageEnum.ICONE_REMOVER.getImage());
		mntmRemoverPgto.setText("Remover pagamento");

		TableViewerColumn tvcFormaPgto = new TableViewerColumn(tvPagamento, SWT.NONE);
		tvcFormaPgto.setLabelProvider(new ColumnLabelProvider()
		{
			public String getText(Object element)
			{
				FormaPagamentoNF forma = (FormaPagamentoNF) element;
				// A payment in foreign currency is marked with " ($)" after its description.
				return forma.getForma().getDescricaoForma() + (forma.getMoedaEstrangeira() != null ? " ($)" : "");
			}

			public Image getImage(Object element)
			{
				FormaPagamentoNF forma = (FormaPagamentoNF) element;
				return FormaPagamentoViewModel.getImageFormaPagamento(forma.getForma());
			}
		});

		TableColumn tblclmnFormaPgto = tvcFormaPgto.getColumn();
		tblclmnFormaPgto.setWidth(200);
		tblclmnFormaPgto.setText("Forma");

		TableViewerColumn tvcValorPgto = new TableViewerColumn(tvPagamento, SWT.NONE);
		tvcValorPgto.setLabelProvider(new ColumnLabelProvider()
		{
			public String getText(Object element)
			{
				FormaPagamentoNF forma = (FormaPagamentoNF) element;

				// Rendering a payment whose value reaches the note total locks the value fields.
				// For example, a 100,00 payment on a 100,00 note triggers it, and a 60,00 one does
				// not.
				if(viewModel.getNotaFiscal().getValorTotalNota().compareTo(forma.getValorPago()) <= 0) {
					desativarCamposValores(viewModel.getNotaFiscal().getFormasPagamento());
				}

				// Formatted with the default locale's currency format.
				return DecimalFormat.getCurrencyInstance().format(forma.getValorPago());
			}
		});

		TableColumn tblclmnValorPgto = tvcValorPgto.getColumn();
		tblclmnValorPgto.setWidth(100);
		tblclmnValorPgto.setText("Valor");
	}

	/**
	 * Accounting-only variant that builds the same ICMS totals, without a payment section.
	 */
	private void criarSectionTotalizador(Composite composite)
	{
		Section sctnIcms = formToolkit.createSection(compositeTbTotalizadores, Section.TITLE_BAR);
		sctnIcms.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 2, 1));
		formToolkit.paintBordersFor(sctnIcms);
		sctnIcms.setText("ICMS");

		compositeIcms = formToolkit.createComposite(sctnIcms, SWT.NONE);
		formToolkit.paintBordersFor(compositeIcms);
		sctnIcms.setClient(compositeIcms);
		compositeIcms.setLayout(new GridLayout(4, false));

		Label lblBaseDeCalculo = new Label(compositeIcms, SWT.NONE);
		lblBaseDeCalculo.setText("Base de cálculo do ICMS");
		formToolkit.adapt(lblBaseDeCalculo, true, true);

		Label lblValorDoIcms = new Label(compositeIcms, SWT.NONE);
		lblValorDoIcms.setText("Valor do ICMS");
		formToolkit.adapt(lblValorDoIcms, true, true);


		Label lblBaseDeCalculoIcms = new Label(compositeIcms, SWT.NONE);
		lblBaseDeCalculoIcms.setText("Base de cálculo do ICMS ST");
		formToolkit.adapt(lblBaseDeCalculoIcms, true, true);

		Label lblValorDoIcmsSubst = new Label(compositeIcms, SWT.NONE);
		lblValorDoIcmsSubst.setText("Valor do ICMS ST");
		formToolkit.adapt(lblValorDoIcmsSubst, true, true);

		txtBaseDeCalculoICMS = new Text(compositeIcms, SWT.BORDER);
		txtBaseDeCalculoICMS.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		txtBaseDeCalculoICMS.setEditable(false);

		txtValorDoICMS = new Text(compositeIcms, SWT.BORDER);
		txtValorDoICMS.setEditable(false);
		GridData gdtxtValorDoICMS = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdtxtValorDoICMS.widthHint = 150;
		txtValorDoICMS.setLayoutData(gdtxtValorDoICMS);

		txtBaseCalculoICMSST = new Text(compositeIcms, SWT.BORDER);
		GridData gdtxtBaseCalculoICMSST = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdtxtBaseCalculoICMSST.widthHint = 150;
		txtBaseCalculoICMSST.setLayoutData(gdtxtBaseCalculoICMSST);
		txtBaseCalculoICMSST.setEditable(false);

		txtValorICMSSubst = new Text(compositeIcms, SWT.BORDER);
		GridData gdtxtValorICMSSubst = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdtxtValorICMSSubst.widthHint = 150;
		txtValorICMSSubst.setLayoutData(gdtxtValorICMSSubst);
		txtValorICMSSubst.setEditable(false);

		Label lblValorIcmsOperacional = new Label(compositeIcms, SWT.NONE);
		formToolkit.adapt(lblValorIcmsOperacional, true, true);
		lblValorIcmsOperacional.setText("Valor do ICMS operacional");
		formToolkit.adapt(lblValorIcmsOperacional, true, true);

		Label lblValorIcmsDiferido = new Label(compositeIcms, SWT.NONE);
		formToolkit.adapt(lblValorIcmsDiferido, true, true);
		lblValorIcmsDiferido.setText("Valor do ICMS diferido");
		formToolkit.adapt(lblValorIcmsDiferido, true, true);

		new Label(compositeIcms, SWT.NONE);
		new Label(compositeIcms, SWT.NONE);

		txtValorIcmsOperacional = new Text(compositeIcms, SWT.BORDER);
		GridData gdtxtValorIcmsOperacional = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdtxtValorIcmsOperacional.widthHint = 150;
		txtValorIcmsOperacional.setLayoutData(gdtxtValorIcmsOperacional);
		txtValorIcmsOperacional.setEditable(false);

		txtValorIcmsDiferido = new Text(compositeIcms, SWT.BORDER);
		txtValorIcmsDiferido.setEditable(false);
		GridData gdtxtValorIcmsDiferido = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdtxtValorIcmsDiferido.widthHint = 150;
		txtValorIcmsDiferido.setLayoutData(gdtxtValorIcmsDiferido);

		new Label(compositeIcms, SWT.NONE);
		new Label(compositeIcms, SWT.NONE);
	}

	/**
	 * The price-table label plus select and clear buttons, placed in the information row.
	 */
	private void criarSelecaoTabelaPreco(Composite compositeTop)
	{
		cmpTabPreco = new Composite(compositeTop, SWT.NONE);
		cmpTabPreco.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 2));
		formToolkit.adapt(cmpTabPreco);
		formToolkit.paintBordersFor(cmpTabPreco);
		GridLayout gl_cmpTabPreco = new GridLayout(2, false);
		gl_cmpTabPreco.marginHeight = 0;
		gl_cmpTabPreco.marginWidth = 0;
		cmpTabPreco.setLayout(gl_cmpTabPreco);

		Label lblTabPreo = new Label(cmpTabPreco, SWT.NONE);
		lblTabPreo.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		lblTabPreo.setText("Tabela de Preço");
		formToolkit.adapt(lblTabPreo, true, true);

		btnSelecionarTabPreco = new Button(cmpTabPreco, SWT.NONE);
		btnSelecionarTabPreco.setText("| F5");
		btnSelecionarTabPreco.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		btnSelecionarTabPreco.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnSelecionarTabPreco, true, true);
		btnSelecionarTabPreco.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				selecionarTabelaPreco();
			}
		});

		btnLimparTabPreco = new Button(cmpTabPreco, SWT.NONE);
		btnLimparTabPreco.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/funcoes/clear16.png"));
		formToolkit.adapt(btnLimparTabPreco, true, true);
		// Clears the price table through the view model, refreshes products and rebinds so the
		// shown values follow.
		btnLimparTabPreco.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				viewModel.removerTabelaPreco();
				atualizarTabelaProdutos();
				initDataBinding();

				bindingContext.updateTargets();
			}
		});
	}

	/**
	 * Puts the caret in the CFOP field, the first value a new note needs.
	 */
	@Override
	protected void setAsyncFocus() {
		if (txtCfop != null && !txtCfop.isDisposed()) {
			txtCfop.forceFocus();
		}
	}

	/**
	 * Asks for confirmation when the note already has items, then for a password when the
	 * preference requires one. Thanks to the short-circuit, the password dialog is opened only in
	 * that case. A null table skips setarTabelaPreco, but the form is still rebound.
	 */
	private void selecionarTabelaPreco(TabelaPreco tabela)
	{
		if (!viewModel.getNotaFiscal().getItensNotaFiscal().isEmpty() && !MessageHelper.openConfirm("Os valores dos produtos podem sofrer alterações. Deseja realmente alterar a tabela de preço?")) {
			return;
		}

		SolicitacaoSenhaDialog cid = new SolicitacaoSenhaDialog(SolicitacaoSenhaDialog.TipoSolicitacao.TABELA_PRECO);
		if (!PreferenciaHelper.getPreferenciaEmpresaLogada().getInformarSenhaTabelaPreco() || cid.open() == Window.OK)
		{
			if(tabela != null) {
				viewModel.setarTabelaPreco(tabela);
			}

			if (!viewModel.getNotaFiscal().getItensNotaFiscal().isEmpty()) {
				atualizarTabelaProdutos();
			}

			initDataBinding();

			bindingContext.updateTargets();
		}
	}

	/**
	 * Offers the recipient's linked tables when there are any, otherwise every table of the logged
	 * company; a cancelled dialog does nothing.
	 */
	public void selecionarTabelaPreco()
	{
		TabelaPreco selecionado;

		if(viewModel.getNotaFiscal().getDestinatario()!= null && !viewModel.getNotaFiscal().getDestinatario().getCliforTabelasPreco().isEmpty()) {
			selecionado = DialogHelper.openClienteFornecedorTabelasPrecoSelectionDialogList(viewModel.getNotaFiscal().getDestinatario().getCliforTabelasPreco());
		} else {
			//seleciona tabela de preço comum (painel de seleção)
			selecionado = DialogHelper.openTabelasPrecoSelectionDialogList(serviceTabelaPreco.findAll(EmpresaHelper.getEmpresaLogada()), true);
		}

		if(selecionado != null) {
			selecionarTabelaPreco(selecionado);
		}
	}

	/**
	 * Removes the selected payment. With the valor a prazo preference on and no payments left,
	 * item values are reset through atualizarValorItens(false). Button states, value-field locks
	 * and widgets are then refreshed.
	 */
	private void removerPagamento()
	{
		IStructuredSelection selecao = ((IStructuredSelection) tvPagamento.getSelection());

		if(selecao.isEmpty())
		{
			MessageHelper.openInformation("Nenhum pagamento selecionado!");
			return;
		}

		FormaPagamentoNF formaPagto = (FormaPagamentoNF) selecao.getFirstElement();
		viewModel.removerPagamento(formaPagto);

		tvPagamento.refresh();

		// verifica se usa o parâmetro para retirar o valor a Prazo
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarValorPrazo() && viewModel.getNotaFiscal().getFormasPagamento().isEmpty()) {
			viewModel.atualizarValorItens(false);
		}

		bloquearBtnSalvar();
		bloquearFormaPagamento();
		verificaBtnDescontoCancelarItem();
		desativarCamposValores(viewModel.getNotaFiscal().getFormasPagamento());

		bindingContext.updateTargets();
	}

	/**
	 * With the preference to list only linked clients, a logged employee without permission to see
	 * all clients gets only their own. Purpose "4" lists every partner type, and other purposes
	 * use the "C/CF" filter. A name or trade name over 60 characters is refused. A non-contributor
	 * is forced to final consumer with the checkbox locked. Interstate ICMS is then recalculated
	 * for the items.
	 */
	public void selecionarDestinatarioNota(){

		Funcionario funcionario = null;

		if(PreferenciaHelper.getPreferenciaEmpresaLogada().isExibirApenasClientesVinculadosAoFuncionario() && UsuarioHelper.getUsuarioLogado().getFuncionario() != null &&
			!UsuarioHelper.getUsuarioLogado().isVisualizarTodosClientes()){
			funcionario = UsuarioHelper.getUsuarioLogado().getFuncionario();
		}

		ClienteFornecedor clifor;

		if(SelectionHelper.getObject(cvFinalidade.getSelection()).equals("4")){
			clifor = DialogHelper.openClienteSelectionDialogOptimized(null, funcionario, false);
		} else {
			clifor = DialogHelper.openClienteSelectionDialogOptimized("C/CF", funcionario, false);
		}

		if(clifor != null){
			if(clifor.getRazaoSocial() != null && clifor.getRazaoSocial().length() > 60){
				NotifierHelper.notifyWarn("Atenção!", "Destinatário possuí mais de 60 caracteres na razão social. Altere o cadastro para prosseguir.");
				return;
			}

			if(clifor.getNomeFantasia() != null && clifor.getNomeFantasia().length() > 60){
				NotifierHelper.notifyWarn("Atenção!", "Destinatário possuí mais de 60 caracteres no Nome. Altere o cadastro para prosseguir.");
				return;
			}

			clienteSetFornecedor(clifor);

			btnInfCliente.setEnabled(true);

			btnConsumidorFinal.setEnabled(true);

			if(clifor.getContribuicaoIcms().equals(ContribuicaoICMSEnum.NAO_CONTRIBUINTE)){
				viewModel.getNotaFiscal().setConsumidorFinalBoolean(true);
				btnConsumidorFinal.setEnabled(false);
				bindingContext.updateTargets();
			}

			viewModel.recalcularICMSInteresdatualItensNota();
			bindingContext.updateTargets();

			if(PreferenciaHelper.getPreferenciaEmpresaLogada().isAbrirDialogInformacoesCliente())
				openObservacaoClienteDialog();
		}
	}

	/**
	 * Stores the recipient and runs the side effects of changing it: seller, price table, delivery
	 * address, fields and export tab.
	 */
	private void clienteSetFornecedor(ClienteFornecedor clifor) {
		viewModel.getNotaFiscal().setDestinatario(clifor);
		// An active employee linked to the client becomes the seller.
		if(clifor.getFuncionario() != null && clifor.getFuncionario().getAtivo()){
			atualizarVendedor(clifor.getFuncionario());
		}

		// Price tables are considered only while no payment exists. Because && binds tighter than
		// ||, the client's default table applies when the client has active linked tables and
		// either the note has no table or the user confirms replacing a different one. With no
		// default, the user picks from findAllSemUsuario.
		if(PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPreco() && viewModel.getNotaFiscal().getFormasPagamento().isEmpty()) {
			TabelaPreco tabelaPrecoPadrao = serviceTabelaPreco.getTabelaPrecoPadrao(clifor);

			if(!clifor.getCliforTabelasPreco().isEmpty() && clifor.temTabelaPrecoAtiva() && viewModel.getNotaFiscal().getTabelaPreco() == null ||
					!clifor.getCliforTabelasPreco().isEmpty() && clifor.temTabelaPrecoAtiva() && !viewModel.getNotaFiscal().getTabelaPreco().equals(tabelaPrecoPadrao) &&
					MessageHelper.openConfirm(new StringBuilder("A tabela de preço do cliente ").append(clifor.getRazaoSocial()).append(" difere da tabela selecionada, os valores dos produtos podem sofrer alterações. Deseja alterar?").toString())){

				if(tabelaPrecoPadrao == null){
					tabelaPrecoPadrao = DialogHelper.openTabelasPrecoSelectionDialogList(serviceTabelaPreco.findAllSemUsuario(clifor), false);
				}

				if(tabelaPrecoPadrao != null){
					selecionarTabelaPreco(tabelaPrecoPadrao);
				}

				calcularValores();
				bindingContext.updateTargets();

			}
		}

		// Any previously chosen alternative address is discarded first.
		if(viewModel.getNotaFiscal() != null && viewModel.getNotaFiscal().getEnderecoDestinatario() != null){
			viewModel.getNotaFiscal().setEnderecoDestinatario(null);
		}

		// When alternative addresses are allowed and the client has several, the user picks one of
		// the distinct addresses. Only a persisted choice (non-null id) is stored; otherwise the
		// client's main data is used.
		if(PreferenciaHelper.getPreferenciaEmpresaLogada().isPermitirSelecaoEnderecoAdicional() && clifor.temVariosEnderecos()){

			List<Endereco> enderecos = ClienteFornecedorHelper.getEnderecosDistincts(clifor.getAllEnderecos());

			Endereco endereco = DialogHelper.openEnderecoSelectionDialogList(enderecos);

			if(endereco != null && endereco.getId() != null){
				viewModel.getNotaFiscal().setEnderecoDestinatario(endereco);
			}
			else {
				viewModel.getNotaFiscal().setEnderecoDestinatario(null);
			}
		}

		atualizarCamposCliFor();

		// The recipient's location can turn the note into an export, so the export tab is
		// re-evaluated.
		ativarDesativarTabItemExportacao();

	}

	public void atualizarVendedor(Funcionario funcionario) {
		viewModel.getNotaFiscal().setVendedorFuncionario(funcionario);
		txtVendedor.setText(viewModel.getNotaFiscal().getVendedorFuncionario().getCodigoNome());
	}

	/**
	 * Once the export tab has been created, this branch runs on every call, since disposing an
	 * already disposed SWT item does nothing. It clears the departure UF and the dispatch and
	 * export places. Referenced keys are shared with the Documento Referenciado tab, so they are
	 * cleared only when that tab is absent. The tab is recreated for a non-entry note that the
	 * view model reports as exterior.
	 */
	public void ativarDesativarTabItemExportacao(){

		if(tabItemExportacao != null){
			tabItemExportacao.dispose();
			viewModel.getNotaFiscal().setUFSaidaPais(null);
			viewModel.getNotaFiscal().setLocDespacho(null);
			viewModel.getNotaFiscal().setLocExporta(null);
			if(tbiDocumentoReferenciado == null || tbiDocumentoReferenciado.isDisposed())
				viewModel.getNotaFiscal().setChavesAcessoReferenciadas(null);
		}

		if((NotaFiscalViewModel.isNotaExterior(viewModel.getNotaFiscal())) && !viewModel.getNotaFiscal().isEntrada()){
			createTabItemExportacao();
		}

		compositePrincipal.layout(true);

		initDataBinding();
	}

	/**
	 * Builds the export tab. Its key field keeps at most one referenced key. Leaving the field
	 * empty replaces the list with a new empty one; otherwise the first key is created or
	 * overwritten with the trimmed text.
	 */
	private void createTabItemExportacao() {

		tabItemExportacao = new TabItem(tabFolder, SWT.NONE);
		tabItemExportacao.setImage(ResourceManager.getPluginImage("estoque/exchange16.png"));
		tabItemExportacao.setText("Exportação");

		compositeExportacao = new Composite(tabFolder, SWT.NONE);
		tabItemExportacao.setControl(compositeExportacao);
		compositeExportacao.setLayout(new GridLayout(2, false));

		Label lblUfSaida = new Label(compositeExportacao, SWT.NONE);
		lblUfSaida.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblUfSaida.setText("UF Saída");

		cvUfSaida = new ComboViewer(compositeExportacao, SWT.READ_ONLY);
		cvUfSaida.setLabelProvider(new LabelProvider(){
			@Override
			public String getText(Object element) {
				return ((Estado) element).getNome()+" - "+((Estado) element).getSigla();
			}
		});
		cvUfSaida.setContentProvider(ArrayContentProvider.getInstance());
		cvUfSaida.setInput(new EstadoService().findAll());
		Combo combo = cvUfSaida.getCombo();
		GridData gdCombo = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdCombo.widthHint = 175;
		combo.setLayoutData(gdCombo);

		Label lblLocalDespacho = new Label(compositeExportacao, SWT.NONE);
		lblLocalDespacho.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblLocalDespacho.setText("Local Despacho");

		txtLocalDespacho = new Text(compositeExportacao, SWT.BORDER);
		txtLocalDespacho.setMessage("Informe a cidade, Ex.: Paranaguá");
		txtLocalDespacho.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

		Label lblLocalExportao = new Label(compositeExportacao, SWT.NONE);
		lblLocalExportao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblLocalExportao.setText("Local Exportação");

		txtLocalExportacao = new Text(compositeExportacao, SWT.BORDER);
		txtLocalExportacao.setMessage("Informe o local da exportação, Ex.: Porto de Paranaguá");
		txtLocalExportacao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

		Label lblChaveAcessoReferenciada = new Label(compositeExportacao, SWT.NONE);
		lblChaveAcessoReferenciada.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblChaveAcessoReferenciada.setText("Chave de acesso referenciada");

		txtChaveAcessoReferenciadaExportacao = new NumberTextField(compositeExportacao, SWT.BORDER);
		txtChaveAcessoReferenciadaExportacao.setMessage("Informe a chave de acesso da NF-e recebida para exportação");
		txtChaveAcessoReferenciadaExportacao.setToolTipText("A chave de acesso da NF-e recebida para exportação");
		txtChaveAcessoReferenciadaExportacao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		txtChaveAcessoReferenciadaExportacao.setTextLimit(44);
		txtChaveAcessoReferenciadaExportacao.addFocusListener(new FocusListener() {
			public void focusLost(FocusEvent e) {
				if(txtChaveAcessoReferenciadaExportacao.getText() == null || StringUtils.isEmpty(txtChaveAcessoReferenciadaExportacao.getText())){
					viewModel.getNotaFiscal().setChavesAcessoReferenciadas(Lists.<ChaveAcessoReferenciada>newArrayList());
				}
				else{
					if(viewModel.getNotaFiscal().getChavesAcessoReferenciadas().isEmpty()){
						ChaveAcessoReferenciada chaveReferenciada = new ChaveAcessoReferenciada();
						chaveReferenciada.setNotaFiscal(viewModel.getNotaFiscal());
						chaveReferenciada.setChaveAcesso(txtChaveAcessoReferenciadaExportacao.getText().toString().trim());
						viewModel.getNotaFiscal().adicionarChaveAcessoReferenciada(chaveReferenciada);
					}
					else{
						viewModel.getNotaFiscal().getChavesAcessoReferenciadas().get(0).setChaveAcesso(txtChaveAcessoReferenciadaExportacao.getText().toString().trim());
					}
				}
			}

			public void focusGained(FocusEvent e) {
			}
		});

		// Shows the first referenced key when the note already has a number or any keys.
		if(viewModel.getNotaFiscal().getNotaFiscalId().getNumero() != null ||
				(viewModel.getNotaFiscal().getChavesAcessoReferenciadas() != null && !viewModel.getNotaFiscal().getChavesAcessoReferenciadas().isEmpty()))
			txtChaveAcessoReferenciadaExportacao.setText(viewModel.getNotaFiscal().getChavesAcessoReferenciadas().isEmpty() ? "" :
					viewModel.getNotaFiscal().getChavesAcessoReferenciadas().get(0).getChaveAcesso());
	}

	/**
	 * Gives the table a new observable of the current list, needed when the note's list or the
	 * note itself may have been replaced.
	 */
	private void atualizarTabelaProdutos() {
		tvProdutos.setInput(PojoProperties.list("itensNotaFiscal").observe(viewModel.getNotaFiscal()));
		tvProdutos.refresh();
	}

	private void setarDataHoraSaida() {
		txtDataHoraSaida.setText(FormatterHelper.formatDateHour(viewModel.getNotaFiscal().getDataHoraSaida()));
	}

	/**
	 * Imports an order by number into the note. It refuses closed or cancelled orders, orders of
	 * another client and orders already imported here. A missing nature is taken from the order or
	 * asked for. The order's client, seller and frete are copied, then each line becomes an item
	 * through PedidoViewModel. A product without parametrization, while general taxation is off,
	 * stops the import at once, and lines added before it stay in the note. A number that does not
	 * parse as a Long is only logged.
	 */
	protected void carregarPedido(){
		try{
			Long numero = Long.parseLong(txtPedido.getText());

			Pedido pedido = new PedidoService().findByNumero(numero);

			if(pedido != null && pedido.getStatusPedido().equals(Status.FECHADO)){
				NotifierHelper.notifyWarn("Atenção!", new StringBuilder("O pedido ").append(numero).append(" está fechado!").toString());
				return;
			}

			if(pedido != null && pedido.getStatusPedido().equals(Status.CANCELADO)){
				NotifierHelper.notifyWarn("Atenção!", new StringBuilder("O pedido ").append(numero).append(" está cancelado!").toString());
				return;
			}

			if(pedido != null && viewModel.getNotaFiscal().getDestinatario() != null && !viewModel.getNotaFiscal().getDestinatario().equals(pedido.getCliente())){
				NotifierHelper.notifyWarn("Atenção!", "O pedido informado não é do mesmo cliente informado na nota fiscal!");
				return;
			}

			// Relies on Pedido equality to spot the same order.
			if(pedido != null && pedidoList.contains(pedido)){
				NotifierHelper.notifyWarn("Atenção!", new StringBuilder("O pedido ").append(numero).append(" já foi incluído na nota fiscal!").toString());
				return;
			}

			if(pedido != null && viewModel.getNotaFiscal().getNatureza() == null){
				if(pedido.getNatureza() != null)
					atualizarCFOP(pedido.getNatureza());
				else if(!openDialogCFOP()){
					NotifierHelper.notifyWarn("Atenção!", "O pedido não possui CFOP, você precisa informá-lo primeiro para fazer a importação");
					return;
				}
			}

			if(pedido != null){
				viewModel.getNotaFiscal().setDestinatario(pedido.getCliente());
				atualizarCamposCliFor();

				//Atualiza o vendedor
				if(pedido.getVendedorFuncionario() != null)
					atualizarVendedor(pedido.getVendedorFuncionario());

				if(pedido.getValorFrete() != null){
					viewModel.getNotaFiscal().setValorFrete(pedido.getValorFrete());
					txtValorFrete.setText(FormatterHelper.formatarValorSemSimbolo(pedido.getValorFrete()));
				}

				// Products without tax parametrization, checked against each order line.
				List<Produto> np = new ProdutoService().findAllNaoParametrizado();

				PedidoViewModel pedidoViewModel = new PedidoViewModel();

				for (ItemPedido itemPedido : pedido.getProdutosPedido()) {
					try{
						if(np.contains(itemPedido.getProduto()) && (EmpresaHelper.getParametrosEmpresaLogada().getTributacaoGeral() == null || !EmpresaHelper.getParametrosEmpresaLogada().getTributacaoGeral().isAtivo())){
							MessageHelper.openErrorStatus(new StringBuilder("O produto [").append(itemPedido.getProduto().getCodigoDescricao())
									.append("] não pode ser vendido").toString(), "O produto ou seu NCM não possui parametrização. Verifique");
							return;
						}
						notaFiscalItem = pedidoViewModel.gerarItemNotaFiscal(viewModel.getNotaFiscal(), itemPedido , viewModel.getNotaFiscal().getNatureza(), null);
						viewModel.getNotaFiscal().getItensNotaFiscal().add(notaFiscalItem);
						tvProdutos.refresh();
					} catch (Exception e) {
						// A failure on one line is reported and the loop moves on to the next
						// line.
						log.error(e);
						MessageHelper.openError("Ocorreu um erro", e.getMessage());
					}
				}

				calcularValores();

				initDataBinding();

				bloquearFormaPagamento();

				verificaBtnDescontoCancelarItem();

				bloquearBtnSalvar();

				// The order is recorded here only after the whole loop completes.
				pedidoList.add(pedido);
			}else{
				NotifierHelper.notifyWarn("Atenção!", "Nenhum pedido encontrado com esse número ou o pedido já foi finalizado");
			}
		}catch(NumberFormatException e){
			log.error(e);
		}
	}


	/**
	 * Builds the referenced-document tab: a section for NF-e access keys and a section for
	 * rural-producer notes. Each has a table bound in initDataBinding and a removal menu.
	 */
	private void tabItemDocumentoReferenciado() {
		tbiDocumentoReferenciado = new TabItem(tabFolder, SWT.NONE);
		tbiDocumentoReferenciado.setImage(ResourceManager.getPluginImage("funcoes/menuImportar.png"));
		tbiDocumentoReferenciado.setText("Documento Referenciado");

		Composite compositeDocumentoReferenciado = new Composite(tabFolder, SWT.NONE);
		tbiDocumentoReferenciado.setControl(compositeDocumentoReferenciado);
		compositeDocumentoReferenciado.setLayout(new GridLayout(1, false));

		Section sctnNfeReferenciada = formToolkit.createSection(compositeDocumentoReferenciado,
				ExpandableComposite.TWISTIE | ExpandableComposite.TITLE_BAR);
		sctnNfeReferenciada.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnNfeReferenciada);
		sctnNfeReferenciada.setText("Nota Fiscal Eletrônica (NF-e)");
		sctnNfeReferenciada.setExpanded(true);

		compositeNfeReferenciada = formToolkit.createComposite(sctnNfeReferenciada, SWT.NONE);
		formToolkit.paintBordersFor(compositeNfeReferenciada);
		sctnNfeReferenciada.setClient(compositeNfeReferenciada);
		compositeNfeReferenciada.setLayout(new GridLayout(3, false));

		Label lblChaveDeAcesso = new Label(compositeNfeReferenciada, SWT.NONE);
		lblChaveDeAcesso.setText("Chave de Acesso NF-e Referenciada");
		formToolkit.adapt(lblChaveDeAcesso, true, true);

		txtChaveNfeReferenciada = new NumberTextField(compositeNfeReferenciada, SWT.BORDER, 44);
		txtChaveNfeReferenciada
				.setMessage("Digite a chave de acesso da NF-e emitida anteriormente para vincular a NF-e atual");
		formToolkit.adapt(txtChaveNfeReferenciada, true, true);

		Button btnAdicionarChaveAcesso = formToolkit.createButton(compositeNfeReferenciada,
				"Adicionar Chave de Acesso", SWT.NONE);
		btnAdicionarChaveAcesso.setImage(ImageEnum.ICONE_ADICIONAR.getImage());
		btnAdicionarChaveAcesso.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				String chave = txtChaveNfeReferenciada.getText().trim();
				if (viewModel.getNotaFiscal().getFinalidade().equals("2")
						&& viewModel.getNotaFiscal().getChavesAcessoReferenciadas() != null
						&& viewModel.getNotaFiscal().getChavesAcessoReferenciadas().size() > 0) {
					NotifierHelper.notifyErro("Para nota complementar é possivel informar somente 1 chave de acesso");
					return;
				}
				if (StringUtils.isBlank(chave) || chave.length() != 44) {
					NotifierHelper.notifyErro("Chave de acesso deve conter 44 dígitos");
					return;
				}
				ChaveAcessoReferenciada chaveReferenciada = new ChaveAcessoReferenciada();
				chaveReferenciada.setNotaFiscal(viewModel.getNotaFiscal());
				chaveReferenciada.setChaveAcesso(chave);
				if (viewModel.getNotaFiscal().getChavesAcessoReferenciadas() != null
						&& viewModel.getNotaFiscal().getChavesAcessoReferenciadas().contains(chaveReferenciada)) {
					NotifierHelper.notifyErro("Chave de acesso já informada");
					return;
				}
				viewModel.getNotaFiscal().adicionarChaveAcessoReferenciada(chaveReferenciada);
				txtChaveNfeReferenciada.setText("");
				tvChavesAcessoReferenciado.refresh();
			}
		});

		// Its input is the note's chavesAcessoReferenciadas, set in initDataBinding while this tab
		// exists.
		tvChavesAcessoReferenciado = new TableViewer(compositeNfeReferenciada,
				SWT.BORDER | SWT.FULL_SELECTION);
		Table tableChavesAcessoReferenciado = tvChavesAcessoReferenciado.getTable();
		tableChavesAcessoReferenciado.setLinesVisible(true);
		tableChavesAcessoReferenciado.setHeaderVisible(true);
		tvChavesAcessoReferenciado.setContentProvider(new ObservableListContentProvider());
		GridData gdTableChaveACessoReferenciado = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
		gdTableChaveACessoReferenciado.heightHint = 90;
		tableChavesAcessoReferenciado.setLayoutData(gdTableChaveACessoReferenciado);
		formToolkit.paintBordersFor(tableChavesAcessoReferenciado);

		TableViewerColumn tvcChaveReferenciada = new TableViewerColumn(tvChavesAcessoReferenciado, SWT.NONE);
		tvcChaveReferenciada.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((ChaveAcessoReferenciada) element).getChaveAcesso();
			}
		});
		TableColumn tblclmnChaveReferenciada = tvcChaveReferenciada.getColumn();
		tblclmnChaveReferenciada.setWidth(760);
		tblclmnChaveReferenciada.setText("Chave de Acesso");
		menuChaveAcessoReferenciado = new Menu(tableChavesAcessoReferenciado);
		tableChavesAcessoReferenciado.setMenu(menuChaveAcessoReferenciado);

		MenuItem mntmRemoverChaveReferenciada = new MenuItem(menuChaveAcessoReferenciado, SWT.NONE);
		mntmRemoverChaveReferenciada.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				removerChaveReferenciada();
			}
		});
		mntmRemoverChaveReferenciada.setImage(ImageCache.getImage("funcoes/deletarCancelar16.png"));
		mntmRemoverChaveReferenciada.setText("Remover");

		sctnNfProdutorRuralReferenciada = formToolkit.createSection(compositeDocumentoReferenciado,
				ExpandableComposite.TWISTIE | ExpandableComposite.TITLE_BAR);
		sctnNfProdutorRuralReferenciada.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnNfProdutorRuralReferenciada);
		sctnNfProdutorRuralReferenciada.setText("Nota Fiscal de Produtor Rural");
		sctnNfProdutorRuralReferenciada.setExpanded(true);

		compositeNfProdutorRuralReferenciada = formToolkit.createComposite(sctnNfProdutorRuralReferenciada, SWT.NONE);
		formToolkit.paintBordersFor(compositeNfProdutorRuralReferenciada);
		sctnNfProdutorRuralReferenciada.setClient(compositeNfProdutorRuralReferenciada);
		compositeNfProdutorRuralReferenciada.setLayout(new GridLayout(1, false));

		Button btnAdicionarNfp = formToolkit.createButton(compositeNfProdutorRuralReferenciada, "Adicionar Nota",
				SWT.NONE);
		btnAdicionarNfp.setImage(ImageEnum.ICONE_ADICIONAR.getImage());
		// A new producer note gets a back reference to this note before being added to it.
		btnAdicionarNfp.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				AdicionarEditarNotaProdutorRuralDialog dialog = new AdicionarEditarNotaProdutorRuralDialog();
				if (dialog.open() == Dialog.OK) {
					NotaProdutorRuralReferenciada notaProdutor = dialog.getNotaProdutorRural();
					notaProdutor.setNotaFiscal(viewModel.getNotaFiscal());
					viewModel.getNotaFiscal().adicionarNotaFiscalProdutor(notaProdutor);
					tvNfProdutorRural.refresh();
				}
			}
		});

		tvNfProdutorRural = new TableViewer(compositeNfProdutorRuralReferenciada, SWT.BORDER | SWT.FULL_SELECTION);
		Table tableNfProdutorRural = tvNfProdutorRural.getTable();
		tableNfProdutorRural.setLinesVisible(true);
		tableNfProdutorRural.setHeaderVisible(true);
		tvNfProdutorRural.setContentProvider(new ObservableListContentProvider());
		GridData gdTableNfProdutorRural = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gdTableNfProdutorRural.heightHint = 90;
		tableNfProdutorRural.setLayoutData(gdTableNfProdutorRural);
		formToolkit.paintBordersFor(tableNfProdutorRural);
		// Double-click edits the selected producer note in its dialog and refreshes the widgets on
		// OK.
		tvNfProdutorRural.addDoubleClickListener(event -> {
			NotaProdutorRuralReferenciada notaSelecionada = (NotaProdutorRuralReferenciada) SelectionHelper
					.getObject((IStructuredSelection) tvNfProdutorRural.getSelection());
			if (notaSelecionada == null) {
				MessageHelper.openInformation("Nenhuma nota selecionada!");
				return;
			}
			AdicionarEditarNotaProdutorRuralDialog dialog = new AdicionarEditarNotaProdutorRuralDialog(notaSelecionada);
			if (dialog.open() == Dialog.OK) {
				bindingContext.updateTargets();
				tvNfProdutorRural.refresh();
			}
		});

		menu = new Menu(tableNfProdutorRural);
		tableNfProdutorRural.setMenu(menu);

		MenuItem mntmRemoverNfProdutor = new MenuItem(menu, SWT.NONE);
		mntmRemoverNfProdutor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				removerNotaProdutor();
			}
		});
		mntmRemoverNfProdutor.setImage(ImageCache.getImage("funcoes/deletarCancelar16.png"));
		mntmRemoverNfProdutor.setText("Remover");

		TableViewerColumn tvcCpfCnpjEmitenteNfp = new TableViewerColumn(tvNfProdutorRural, SWT.NONE);
		tvcCpfCnpjEmitenteNfp.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return FormatterHelper.formatarCpfCnpj(((NotaProdutorRuralReferenciada) element).getCpfCnpjEmitente());
			}
		});
		TableColumn tblclmnCpfcnpjEmitenteNfp = tvcCpfCnpjEmitenteNfp.getColumn();
		tblclmnCpfcnpjEmitenteNfp.setWidth(100);
		tblclmnCpfcnpjEmitenteNfp.setText("CPF/CNPJ Emitente");

		TableViewerColumn tvcIeEmitente = new TableViewerColumn(tvNfProdutorRural, SWT.NONE);
		tvcIeEmitente.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				NotaProdutorRuralReferenciada notaProdutor = (NotaProdutorRuralReferenciada) element;
				return notaProdutor.getInscricaoEstadual() != null ? notaProdutor.getInscricaoEstadual() : "";
			}
		});
		TableColumn tblclmnIeEmitenteNfp = tvcIeEmitente.getColumn();
		tblclmnIeEmitenteNfp.setWidth(100);
		tblclmnIeEmitenteNfp.setText("I.E. Emitente");

		TableViewerColumn tvcEstadoNfp = new TableViewerColumn(tvNfProdutorRural, SWT.NONE);
		tvcEstadoNfp.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((NotaProdutorRuralReferenciada) element).getEstadoEmitente().getNome();
			}
		});
		TableColumn tblclmnEstadoNfp = tvcEstadoNfp.getColumn();
		tblclmnEstadoNfp.setWidth(120);
		tblclmnEstadoNfp.setText("Estado");

		TableViewerColumn tvcDataEmissaoNfp = new TableViewerColumn(tvNfProdutorRural, SWT.NONE);
		tvcDataEmissaoNfp.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return DateFormat.getDateInstance()
						.format(((NotaProdutorRuralReferenciada) element).getDataEmissaoNotaProdutor());
			}
		});
		TableColumn tblclmnDataEmissaoNfp = tvcDataEmissaoNfp.getColumn();
		tblclmnDataEmissaoNfp.setWidth(100);
		tblclmnDataEmissaoNfp.setText("Data Emissão");

		TableViewerColumn tvcModeloNfp = new TableViewerColumn(tvNfProdutorRural, SWT.NONE);
		tvcModeloNfp.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((NotaProdutorRuralReferenciada) element).getModelo().getDescricao();
			}
		});
		TableColumn tblclmnModeloNfp = tvcModeloNfp.getColumn();
		tblclmnModeloNfp.setWidth(100);
		tblclmnModeloNfp.setText("Modelo");

		TableViewerColumn tvcNumeroNfp = new TableViewerColumn(tvNfProdutorRural, SWT.NONE);
		tvcNumeroNfp.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((NotaProdutorRuralReferenciada) element).getNumeroNotaProdutor().toString();
			}
		});
		TableColumn tblclmnNumeroNfp = tvcNumeroNfp.getColumn();
		tblclmnNumeroNfp.setWidth(100);
		tblclmnNumeroNfp.setText("Número");

		TableViewerColumn tvcSerieNfp = new TableViewerColumn(tvNfProdutorRural, SWT.NONE);
		tvcSerieNfp.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((NotaProdutorRuralReferenciada) element).getSerieNotaProdutor();
			}
		});
		TableColumn tblclmnSerieNfp = tvcSerieNfp.getColumn();
		tblclmnSerieNfp.setWidth(100);
		tblclmnSerieNfp.setText("Série");
	}

	/**
	 * A read-only SEFAZ tab whose fields are bound in bindingTabItemSefaz while it exists.
	 */
	private void tabItemSefaz() {
		tbtmSefaz = new TabItem(tabFolder, SWT.NONE);
		tbtmSefaz.setImage(ResourceManager.getPluginImage("funcoes/aboutFlag16.png"));
		tbtmSefaz.setText("SEFAZ");

		compositeSefaz = new Composite(tabFolder, SWT.NONE);
		tbtmSefaz.setControl(compositeSefaz);
		compositeSefaz.setLayout(new GridLayout(4, false));

		Label lblDataAutorizao = new Label(compositeSefaz, SWT.NONE);
		lblDataAutorizao.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false, 1, 1));
		lblDataAutorizao.setText("Data Autorização");

		// The date text is wrapped by VelvonorFormattedDateText; only its control is kept and it
		// is read-only like every field in this tab.
		VelvonorFormattedDateText velvonorFormattedDateTextDtAutorizacao = new VelvonorFormattedDateText(compositeSefaz);
		txtDataAutorizacao = velvonorFormattedDateTextDtAutorizacao.getControl();
		txtDataAutorizacao.setEditable(false);
		GridData gdTxtDataAutorizacao = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtDataAutorizacao.widthHint = 90;
		txtDataAutorizacao.setLayoutData(gdTxtDataAutorizacao);

		new Label(compositeSefaz, SWT.NONE);

		Label lblMensagemDeRetorno = new Label(compositeSefaz, SWT.NONE);
		lblMensagemDeRetorno.setText("Mensagem de Retorno");

		Label lblNmeroProtocolo = new Label(compositeSefaz, SWT.NONE);
		lblNmeroProtocolo.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false, 1, 1));
		lblNmeroProtocolo.setText("Número Protocolo");

		txtNumProtocolo = new Text(compositeSefaz, SWT.BORDER);
		txtNumProtocolo.setEditable(false);
		GridData gdTxtNumProtocolo = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtNumProtocolo.widthHint = 90;
		txtNumProtocolo.setLayoutData(gdTxtNumProtocolo);

		new Label(compositeSefaz, SWT.NONE);

		txtMensagemRetorno = new Text(compositeSefaz, SWT.BORDER);
		txtMensagemRetorno.setEditable(false);
		GridData gdTxtMensagemRetorno = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 2);
		gdTxtMensagemRetorno.heightHint = 47;
		txtMensagemRetorno.setLayoutData(gdTxtMensagemRetorno);

		Label lblCdigoRetorno = new Label(compositeSefaz, SWT.NONE);
		lblCdigoRetorno.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false, 1, 1));
		lblCdigoRetorno.setText("Código Retorno");

		txtCodRetorno = new Text(compositeSefaz, SWT.BORDER);
		txtCodRetorno.setEditable(false);
		txtCodRetorno.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		new Label(compositeSefaz, SWT.NONE);

		Label lblChaveDeAcessoSefaz = new Label(compositeSefaz, SWT.NONE);
		lblChaveDeAcessoSefaz.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false, 1, 1));
		lblChaveDeAcessoSefaz.setText("Chave de Acesso");

		txtChaveAcessoSefaz = new Text(compositeSefaz, SWT.BORDER);
		txtChaveAcessoSefaz.setEditable(false);
		txtChaveAcessoSefaz.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
	}

	/**
	 * The intermediary tab: the indicator combo uses "0" and "1", and the CNPJ field takes up to
	 * 14 digits.
	 */
	private void tabInformacoesIntermediador() {
		tbiInformacoesIntermediador = new TabItem(tabFolder, SWT.NONE);
		tbiInformacoesIntermediador.setImage(ResourceManager.getPluginImage("fornecedor/fornecedor16.png"));
		tbiInformacoesIntermediador.setText("Intermediador");

		Composite compositeInforIntermediador = new Composite(tabFolder, SWT.NONE);
		tbiInformacoesIntermediador.setControl(compositeInforIntermediador);
		formToolkit.paintBordersFor(compositeInforIntermediador);
		compositeInforIntermediador.setLayout(new GridLayout(1, false));

		Section sctnInformaesDeIntermediao = formToolkit.createSection(compositeInforIntermediador, Section.TITLE_BAR);
		sctnInformaesDeIntermediao.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(sctnInformaesDeIntermediao);
		sctnInformaesDeIntermediao.setText("Informa\u00E7\u00F5es de Intermedia\u00E7\u00E3o");

		Composite compositeInformacoesIntermediacao = new Composite(sctnInformaesDeIntermediao, SWT.NONE);
		formToolkit.adapt(compositeInformacoesIntermediacao);
		formToolkit.paintBordersFor(compositeInformacoesIntermediacao);
		sctnInformaesDeIntermediao.setClient(compositeInformacoesIntermediacao);
		compositeInformacoesIntermediacao.setLayout(new GridLayout(2, false));

		Label lblIndicativoDeIntermediador = new Label(compositeInformacoesIntermediacao, SWT.NONE);
		lblIndicativoDeIntermediador.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblIndicativoDeIntermediador, true, true);
		lblIndicativoDeIntermediador.setText("Indicativo de Intermediador");

		cvIndIntermed = new ComboViewer(compositeInformacoesIntermediacao, SWT.READ_ONLY);
		cvIndIntermed.setContentProvider(ArrayContentProvider.getInstance());
		cvIndIntermed.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				if (element.equals("0")) {
					return "Opera\u00E7\u00E3o sem intermediador (em site ou plataforma pr\u00F3pria)";
				} else if (element.equals("1")) {
					return "Opera\u00E7\u00E3o em site ou plataforma de terceiros(intermediadores/marketplace)";
				}
				return "";
			}
		});
		cvIndIntermed.setInput(Arrays.asList("0", "1"));
		cbIndIntermed = cvIndIntermed.getCombo();
		GridData gd_cbIndIntermed = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_cbIndIntermed.widthHint = 325;
		cbIndIntermed.setLayoutData(gd_cbIndIntermed);
		formToolkit.paintBordersFor(cbIndIntermed);
		// A change of indicator may clear the CNPJ and identifier; see
		// ativarDesativarCnpjIdentificadorIntermediador.
		cbIndIntermed.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ativarDesativarCnpjIdentificadorIntermediador();
			}

		});

		Label lblCnpjDoIntermediador = new Label(compositeInformacoesIntermediacao, SWT.NONE);
		lblCnpjDoIntermediador.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCnpjDoIntermediador, true, true);
		lblCnpjDoIntermediador.setText("CNPJ do Intermediador da Transa\u00E7\u00E3o");

		txtCnpjIntermediador = new NumberTextField(compositeInformacoesIntermediacao, SWT.BORDER);
		GridData gd_txtCnpjIntermediador0 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_txtCnpjIntermediador0.widthHint = 147;
		txtCnpjIntermediador.setLayoutData(gd_txtCnpjIntermediador0);
		formToolkit.adapt(txtCnpjIntermediador, true, true);
		txtCnpjIntermediador.setTextLimit(14);

		Label lblIdentificadorCadastradoNo = new Label(compositeInformacoesIntermediacao, SWT.NONE);
		lblIdentificadorCadastradoNo.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblIdentificadorCadastradoNo, true, true);
		lblIdentificadorCadastradoNo.setText("Identificador cadastrado no intermediador");

		txtIdentificadoIntermediador = new Text(compositeInformacoesIntermediacao, SWT.BORDER);
		txtIdentificadoIntermediador.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false, 1, 1));
		formToolkit.adapt(txtIdentificadoIntermediador, true, true);
	}

	/**
	 * Once created, the tab is disposed on every call and producer notes are cleared. Keys are
	 * cleared only when the export tab is absent, because both tabs share them. The tab returns
	 * when the view model allows either complementary mode, and the producer section is then
	 * adjusted to the contranota flag.
	 */
	private void ativarDesativarDocumentosReferenciados() {
		if (tbiDocumentoReferenciado != null) {
			tbiDocumentoReferenciado.dispose();
			viewModel.getNotaFiscal().setNotasProdutorRuralReferenciadas(null);
			if (tabItemExportacao == null || tabItemExportacao.isDisposed()) {
				viewModel.getNotaFiscal().setChavesAcessoReferenciadas(null);
			}
		}
		if (viewModel.isLiberarNotaComplementarICMS()) {
			tabItemDocumentoReferenciado();
			ativarDesativarNotaProdutorRural();
		} else if (viewModel.isLiberarNotaComplementar()) {
			tabItemDocumentoReferenciado();
			ativarDesativarNotaProdutorRural();
		}
		compositePrincipal.layout(true);
		initDataBinding();
	}

	/**
	 * The tab is rebuilt only when the note requires intermediary information.
	 */
	private void ativarDesativarInformacoesIntermediador() {
		if (tbiInformacoesIntermediador != null) {
			tbiInformacoesIntermediador.dispose();
		}
		if (viewModel.getNotaFiscal().isIdentificadorIntermediador()) {
			tabInformacoesIntermediador();
			ativarDesativarCnpjIdentificadorIntermediador();
		}
		compositePrincipal.layout(true);
		initDataBinding();
	}

	/**
	 * Indicator "0" means no intermediary, so the CNPJ and identifier are cleared before
	 * rebinding.
	 */
	private void ativarDesativarCnpjIdentificadorIntermediador() {
		if (viewModel.getNotaFiscal().getIndIntermed().equals("0")) {
			viewModel.getNotaFiscal().setCnpjIntermed(null);
			viewModel.getNotaFiscal().setIdenticadorIntermed(null);
		}
		initDataBinding();
	}

	/**
	 * For a contranota, the producer section opens and the key field is disabled; otherwise the
	 * section closes and its controls are disabled. Nothing is re-enabled here, but the whole tab
	 * is recreated on each toggle, so new controls start enabled.
	 */
	private void ativarDesativarNotaProdutorRural() {
		sctnNfProdutorRuralReferenciada.setExpanded(viewModel.getNotaFiscal().isContranotaProdutorRural());
		txtChaveNfeReferenciada.setEnabled(!viewModel.getNotaFiscal().isContranotaProdutorRural());
		for (Control c : compositeNfProdutorRuralReferenciada.getChildren()) {
			if (!viewModel.getNotaFiscal().isContranotaProdutorRural()) {
				desativar(c);
			}
		}
	}

	private void ativarDesativarCheckBoxContranota() {
		// Only an entry note (tipoFaturamento 0) may be a contranota. updateTargets then refreshes
		// the checkbox from the model, which needs an existing binding context.
		btnContranotaProdutorRural.setEnabled(viewModel.getNotaFiscal().getNotaFiscalId().getTipoFaturamento() == 0);
		viewModel.getNotaFiscal().setContranotaProdutorRural(viewModel.getNotaFiscal().isContranotaProdutorRural());
		bindingContext.updateTargets();
	}

	/**
	 * Locks the note when its return code is one of CodigoRetornoHelper.statusValidos(). The
	 * children of every section, plus the optional sections that exist, are disabled. With no such
	 * code the section children are left as they are and the listed fields are enabled. The
	 * delivery UF is disabled in both cases.
	 */
	private void desativarCampos() {
		boolean desativar = viewModel.getNotaFiscal().getCodigoRetorno() != null && CodigoRetornoHelper.statusValidos().contains(viewModel.getNotaFiscal().getCodigoRetorno());

		for (Control c : compositeEmitente.getChildren()) {
			ativarDesativarAtalhosCampos(c, desativar);
		}
		for (Control c : compositeDestinatario.getChildren()) {
			ativarDesativarAtalhosCampos(c, desativar);
		}
		for (Control c : compositeProdutos.getChildren()) {
			ativarDesativarAtalhosCampos(c, desativar);
		}
		for (Control c : compositeDadosAdicionais.getChildren()) {
			ativarDesativarAtalhosCampos(c, desativar);
		}
		for (Control c : compositeDadosTransporte.getChildren()) {
			ativarDesativarAtalhosCampos(c, desativar);
		}
		for (Control c : compositeVeiculo.getChildren()) {
			ativarDesativarAtalhosCampos(c, desativar);
		}
		for (Control c : compositeIcms.getChildren()) {
			ativarDesativarAtalhosCampos(c, desativar);
		}
		for (Control c : compositeIpi.getChildren()) {
			ativarDesativarAtalhosCampos(c, desativar);
		}
		for (Control c : compositeOutrosValores.getChildren()) {
			ativarDesativarAtalhosCampos(c, desativar);
		}
		for (Control c : compositeTotal.getChildren()) {
			ativarDesativarAtalhosCampos(c, desativar);
		}
		for (Control c : compositeDadosAdicionais.getChildren()) {
			ativarDesativarAtalhosCampos(c, desativar);
		}

		if (compositePagamento != null && !compositePagamento.isDisposed()) {
			for (Control c : compositePagamento.getChildren()) {
				ativarDesativarAtalhosCampos(c, desativar);
			}
		}
		if (compositeNfProdutorRuralReferenciada != null && !compositeNfProdutorRuralReferenciada.isDisposed()) {
			for (Control c : compositeNfProdutorRuralReferenciada.getChildren()) {
				ativarDesativarAtalhosCampos(c, desativar);
			}
		}
		if (compositeNfeReferenciada != null && !compositeNfeReferenciada.isDisposed()) {
			for (Control c : compositeNfeReferenciada.getChildren()) {
				ativarDesativarAtalhosCampos(c, desativar);
			}
		}
		if (compositeExportacao != null && !compositeExportacao.isDisposed()) {
			for (Control c : compositeExportacao.getChildren()) {
				ativarDesativarAtalhosCampos(c, desativar);
			}
		}
		for (Control c : compositeFundoCombatePobreza.getChildren()) {
			ativarDesativarAtalhosCampos(c, desativar);
		}
		txtDadosAdicionais.setEnabled(!desativar);
		txtPedido.setEnabled(!desativar);
		btnSalvar.setEnabled(!desativar);
		txtDataHoraSaida.setEnabled(!desativar);
		txtCfop.setEnabled(!desativar);
		txtQtde.setEnabled(!desativar);
		txtNumeracao.setEnabled(!desativar);
		txtPesoBruto.setEnabled(!desativar);
		txtPesoLiq.setEnabled(!desativar);
		txtCepLocalEnt.setEnabled(!desativar);
		txtRazaoSocialLocalEnt.setEnabled(!desativar);
		txtCnpjLocalEnt.setEnabled(!desativar);
		txtInscEstLocalEnt.setEnabled(!desativar);
		txtTelefoneLocalEnt.setEnabled(!desativar);
		txtEnderecoLocalEnt.setEnabled(!desativar);
		txtMunicipioLocalEnt.setEnabled(!desativar);
		txtBairroLocalDesc.setEnabled(!desativar);
		txtNumeroLocalEnt.setEnabled(!desativar);
		txtUfLocalEnt.setEnabled(false);
		btnLimparVendedor.setEnabled(!desativar);
		txtVendedor.setEnabled(!desativar);
		btnDesconto.setEnabled(!desativar);
		if (PreferenciaHelper.getPreferenciaEmpresaLogada() != null) {
			if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPreco()) {
				btnSelecionarTabPreco.setEnabled(!desativar);
				btnLimparTabPreco.setEnabled(!desativar);
			}
		}
	}

	/**
	 * Only disables; enabling is left to the bindings and the other helpers.
	 */
	private void ativarDesativarAtalhosCampos(Control c, boolean desativar) {
		if (desativar) {
			desativar(c);
		}
	}

	/**
	 * Fills the recipient, carrier, vehicle, CFOP and issuer fields from a loaded note.
	 */
	private void carregarLabels() {
		atualizarCamposCliFor();
		if (viewModel.getNotaFiscal().getTransportador() != null) {
			atualizarCamposTransportadora();
			if (viewModel.getNotaFiscal().getVeiculo() != null) {
				atualizarCamposVeiculo();
			}
		}
		this.txtCfop.setText(viewModel.getNotaFiscal().getNatureza().getCodigo());
		atualizarCamposEmitente();
	}

	/**
	 * Clears the issuer on the note and every child whose class is exactly Text; subclasses such
	 * as NumberTextField are skipped by the class comparison.
	 */
	protected void limparEmitente() {
		viewModel.getNotaFiscal().setEmitente(null);
		Control[] campos = this.compositeEmitente.getChildren();
		for (Control control : campos) {
			if (control.getClass().equals(Text.class)) {
				Text text = (Text) control;
				text.setText("");
			}
		}
	}

	/**
	 * Same as limparEmitente, for the recipient block.
	 */
	protected void limparCliente() {
		viewModel.getNotaFiscal().setDestinatario(null);
		Control[] campos = this.compositeDestinatario.getChildren();
		for (Control control : campos) {
			if (control.getClass().equals(Text.class)) {
				Text text = (Text) control;
				text.setText("");
			}
		}
	}

	/**
	 * An issuer already on the note is kept; only a missing one is replaced by the logged company.
	 */
	private void setEmitenteEmpresaLogada() {
		ClienteFornecedor emitenteLogado = EmpresaHelper.getEmpresaLogada().getCliFor();
		if (viewModel.getNotaFiscal().getEmitente() == null) {
			viewModel.getNotaFiscal().setEmitente(emitenteLogado);
		}
		atualizarCamposEmitente();
	}

	/**
	 * The trade name stands in for a missing company name, and a null state registration leaves
	 * the field's previous text.
	 */
	private void atualizarCamposEmitente() {
		ClienteFornecedor emitente = viewModel.getNotaFiscal().getEmitente();
		String razaoSocial = emitente.getRazaoSocial();
		if (razaoSocial != null) {
			this.txtRazaoSocialEmitente.setText(razaoSocial);
		} else {
			this.txtRazaoSocialEmitente.setText(emitente.getNomeFantasia());
		}
		this.txtCnpjEmitente.setText(emitente.getCpfCnpj());
		this.txtEnderecoEmitente.setText(emitente.getEndereco());
		this.txtBairroEmitente.setText(emitente.getBairro());
		this.txtCepEmitente.setText(emitente.getCep());
		this.txtCidadeEmitente.setText(emitente.getMunicipio().getNome());
		this.txtUfEmitente.setText(emitente.getMunicipio().getEstado().getSigla());
		String inscricaoEstadual = emitente.getInscricaoEstadual();
		if (inscricaoEstadual != null) {
			this.txtInscEstadualEmitente.setText(inscricaoEstadual);
		}
	}


    /**
     * The internet time is fetched on a background job into dataEmissao. When that job finishes, a
     * UIJob on the UI thread writes the date to the chooser and to the note. It uses the local
     * clock when the fetch failed, and stops if the chooser is already disposed. A failure while
     * setting up the jobs falls back to the local time straight away.
     */
    private void setTimeEmissao() {
        try {
            Job job = new Job("Data de emissão") {

                @Override
                protected IStatus run(IProgressMonitor monitor) {
                    try {
                        monitor.beginTask("Comunicando com o servidor de data", IProgressMonitor.UNKNOWN);
                        dataEmissao = DateHelper.buscarDataHoraInternet();
                        return org.eclipse.core.runtime.Status.OK_STATUS;
                    } catch (Exception e) {
                        log.error(e.getMessage());
                        return MessageHelper.createErrorStatus(e.getLocalizedMessage());
                    } finally {
                        monitor.done();
                    }
                }
            };
            job.schedule();
            job.addJobChangeListener(new JobChangeAdapter() {
                public void done(IJobChangeEvent event) {
                    UIJob ui = new UIJob("Alterando") {

                        @Override
                        public IStatus runInUIThread(IProgressMonitor monitor) {
                            // Sem resposta do servidor de data, utiliza a data local
                            if (dataEmissao == null) {
                                dataEmissao = new Date();
                            }
                            Calendar data = Calendar.getInstance();
                            data.setTime(dataEmissao);
                            if (dtEmissao.isDisposed()) {
                                return org.eclipse.core.runtime.Status.OK_STATUS;
                            }
                            dtEmissao.setData(dataEmissao);
                            viewModel.getNotaFiscal().setDataEmissao(dataEmissao);
                            return org.eclipse.core.runtime.Status.OK_STATUS;
                        }
                    };
                    ui.schedule();
                }
            });
        } catch (Exception e) {
            log.warn("Erro ao gravar a data da Nota Fiscal, utilizando a data local.", e);
            viewModel.getNotaFiscal().setDataEmissao(new Date());
        }
    }

    /**
     * A CFOP must be chosen first, and a missing recipient is asked for. In complementary-ICMS
     * mode the chosen product is added as is. Otherwise a kit is expanded and each component goes
     * through adicionarItemNota with the kit attached. A cancelled product dialog adds nothing.
     */
    public void abrirAdicaoProduto() {
        if (!openDialogCFOP()) {
            return;
        }
        // Se o destinatário ainda não foi selecionado, abrir modal para seleção
        if (viewModel.getNotaFiscal().getDestinatario() == null) {
            selecionarDestinatarioNota();
        }
        if (viewModel.isLiberarNotaComplementarICMS()) {
            Produto produto = DialogHelper.openProdutoSelectionDialog(true);
            adicionarItemNota(produto, null);
        } else {
            Produto produto = DialogHelper.openProdutoSelectionDialog(true);
            if (produto != null && produto.isKitProduto()) {
                for (ItemKitProduto itemKit : produto.getKitProduto().getItemKit()) {
                    adicionarItemNota(itemKit.getProduto(), produto.getKitProduto());
                }
            } else {
                adicionarItemNota(produto, null);
            }
        }
    }

    /**
     * Requires a recipient. The dialog builds the item, and a discount that is not authorised
     * drops it. The item gets the note, a posicaoItem of list size plus one (three items give 4),
     * a prazo price falling back to the unit price, and the product's ANVISA data. Without the
     * preference to repeat products, an item equal to an existing one or sharing its internal code
     * is refused. The item is then added and gets the service rate; totals, weight, bindings and
     * buttons are refreshed before the parametrization prompt.
     */
    private void adicionarItemNota(Produto produto, KitProduto kitProduto) {
        if (produto != null) {
            if (viewModel.getNotaFiscal().getDestinatario() != null) {
                AdicionarEditarItemNotaDialog dialogItemNota = new AdicionarEditarItemNotaDialog(viewModel.getNotaFiscal(), produto,
                        kitProduto);
                if (dialogItemNota.open() == Window.OK) {
                    String tipoTaxaSelecionado = cvTipoTaxa.getCombo().getText();
                    ItemNotaFiscal itemNotaFiscal = dialogItemNota.getItemNotaFiscal();
                    if (itemNotaFiscal == null)
                        return;

                    if (!VendasHelper.isDescontoAutorizado(itemNotaFiscal.getValorDesconto(), viewModel.getNotaFiscal())) {
                        return;
                    }
                    itemNotaFiscal.setNotaFiscal(viewModel.getNotaFiscal());
                    itemNotaFiscal.setPosicaoItem(viewModel.getNotaFiscal().getItensNotaFiscal().size() + 1);
                    itemNotaFiscal.setValorPrazo(produto.getValorAPrazo() != null ? produto.getValorAPrazo() : itemNotaFiscal.getValorUnitario());

                    setarDadosAnvisaDoProdutoParaItemNota(produto, itemNotaFiscal);

                    /*
                     * Caso a empresa não esteja parametrizada para inserir o mesmo produto mais de uma vez em uma nota, não será possível
                     * adicionar mais de um produto de um mesmo código interno em uma nota.
                     */
                    if (!PreferenciaHelper.getPreferenciaEmpresaLogada().isInserirProdutoUnitarioNfe()) {
                        for (ItemNotaFiscal item : viewModel.getNotaFiscal().getItensNotaFiscal()) {
                            if (item.equals(itemNotaFiscal) || item.getProduto().getCodigoInterno().equals(itemNotaFiscal.getProduto().getCodigoInterno())) {
                                String motivo = new StringBuilder("Esta nota já contém este produto. Para adicionar mais de um produto, favor alterar a quantidade.\nCódigo interno: (")
                                        .append(item.getProduto().getCodigoInterno()).append(")").toString();
                                NotifierHelper.notifyWarn("Atenção!", motivo);
                                return;
                            }
                        }
                    }

                    viewModel.getNotaFiscal().getItensNotaFiscal().add(itemNotaFiscal);
                    viewModel.inserirTaxaServicoItem(itemNotaFiscal, tipoTaxaSelecionado);
                    tvProdutos.refresh();
                    tabFolder.setSelection(0);
                    calcularValores();
                    viewModel.calcularPesoProduto();
                    initDataBinding();
                    bloquearFormaPagamento();
                    verificaBtnDescontoCancelarItem();
                    bloquearBtnSalvar();
                    verificarParametrizacaoProduto(itemNotaFiscal);
                }
            } else {
                MessageHelper.openWarning("Não é possível inserir um produto sem um destinatário.");
            }
        }

    }

    /**
     * Copies each ANVISA and batch field only when the product has a value, so item values set in
     * the dialog are not replaced by nulls.
     */
    private void setarDadosAnvisaDoProdutoParaItemNota(Produto produto, ItemNotaFiscal itemNotaFiscal) {
        if (produto.getCodigoProdutoAnvisa() != null) {
            itemNotaFiscal.setCodigoProdutoAnvisa(produto.getCodigoProdutoAnvisa());
        }
        if (produto.getPrecoMaximoConsumidor() != null) {
            itemNotaFiscal.setPrecoMaximoConsumidor(produto.getPrecoMaximoConsumidor());
        }
        if (produto.getMotivoInsencaoAnvisa() != null) {
            itemNotaFiscal.setMotivoInsencaoAnvisa(produto.getMotivoInsencaoAnvisa());
        }
        if (produto.getNumeroLote() != null) {
            itemNotaFiscal.setNumeroLote(produto.getNumeroLote());
        }
        if (produto.getQuantidadeLote() != null) {
            itemNotaFiscal.setQuantidadeLote(produto.getQuantidadeLote());
        }
        if (produto.getCodigoAgregacao() != null) {
            itemNotaFiscal.setCodigoAgregacao(produto.getCodigoAgregacao());
        }
        if (produto.getDataFabricacaoProdutoMedicamento() != null) {
            itemNotaFiscal.setDataFabricacaoProdutoMedicamento(produto.getDataFabricacaoProdutoMedicamento());
        }
        if (produto.getDataValidadeProdutoMedicamento() != null) {
            itemNotaFiscal.setDataValidadeProdutoMedicamento(produto.getDataValidadeProdutoMedicamento());
        }
    }

    /**
     * Applies only to an item flagged as not parametrized. A return of 1000 opens the product
     * parametrization editor and 1001 the NCM parameters editor; any other answer does nothing.
     */
    private void verificarParametrizacaoProduto(ItemNotaFiscal itemNotaFiscal) {
        if (!itemNotaFiscal.isProdutoNaoParametrizado()) {
            return;
        }

        int ret = MessageHelper.openQuestionCustom(
                "Deseja utilizar a tributação informada neste produto como padrão?",
                "Parametrizar Produto",
                ResourceManager.getPluginImage("parametroProduto/param16.png"), "Parametrizar NCM",
                ResourceManager.getPluginImage("parametros/param16.png"), "Não", null, 145);
        if (ret == 1000) {
            ParametroProdutoEditorInput ppei = new ParametroProdutoEditorInput(itemNotaFiscal);
            EditorHelper.abrirEditor(ppei, "br.com.velvonor.ecf.parametroProdutoEditor");
        } else if (ret == 1001) {
            try {
                ParametrosNCMEditorInput input = new ParametrosNCMEditorInput(itemNotaFiscal);
                EditorHelper.abrirEditor(input, "br.com.velvonor.ecf.parametrosPorNcm");
            } catch (ConfiguracaoException e1) {
                NotifierHelper.notifyErro("Ocorreu um erro", "Ocorreu um erro ao carregar as configurações", e1);
            }
        }
    }

    /**
     * Returns true when the note already has a nature or the user picks one, and false when the
     * dialog is cancelled.
     */
    public boolean openDialogCFOP() {
        if (viewModel.getNotaFiscal().getNatureza() == null) {
            CFOP cfop = DialogHelper.openCfopSelectionDialog();
            if (cfop == null)
                return false;
            atualizarCFOP(cfop);
        }
        return true;
    }

    /**
     * Besides the model, sets the two CFOP fields. The description field gets the full description
     * while the model gets the short one, so the next rebind shows the model's short text.
     */
    public void atualizarCFOP(CFOP cfop) {
        viewModel.getNotaFiscal().setNatureza(cfop);
        viewModel.getNotaFiscal().setDescricaoNatureza(cfop.getDescricaoShort());

        if (!new CFOPService().isCfopDentroEstado(cfop) && viewModel.getNotaFiscal().getIndPres().equals("1")) {
            viewModel.getNotaFiscal().setIndPres("9");
            cvTipoOperacao.getCombo().select(4);
        }

        txtCfop.setText(cfop.getCodigo());
        txtDescCfop.setText(cfop.getDescricao());
    }

    /**
     * Replaces the note with a fresh copy loaded by its id and rebinds so the widgets follow the
     * new instance.
     */
    public void ativarBtnSalvar() {
        viewModel.setNotaFiscal(viewModel.findNotaFiscal(viewModel.getNotaFiscal().getNotaFiscalId()));
        initDataBinding();
        btnSalvar.setEnabled(true);
    }

    /**
     * Removes the selected item. An item from a kit removes, after confirmation, every item of the
     * same kit, iterating over a copy so removal does not disturb the loop. Positions are then
     * renumbered from 1, so removing position 2 of four leaves 1, 2 and 3.
     */
    protected void removerItemNota() {
        ItemNotaFiscal item = (ItemNotaFiscal) SelectionHelper.getObject((IStructuredSelection) tvProdutos.getSelection());
        if (item != null) {
            if (item.getKitProduto() != null) {
                if (!MessageHelper.openConfirm(
                        "Ao remover o item selecionado, todo o kit de produtos será removido. Deseja continuar")) {
                    return;
                }
                for (ItemNotaFiscal itemNota : Lists.newArrayList(item.getNotaFiscal().getItensNotaFiscal())) {
                    if (itemNota.getKitProduto() != null && itemNota.getKitProduto().equals(item.getKitProduto())) {
                        viewModel.getNotaFiscal().removerItem(itemNota);
                    }
                }
            } else {
                viewModel.getNotaFiscal().removerItem(item);
            }
            // Renumera a posição dos itens restantes
            int posicao = 1;
            for (ItemNotaFiscal itemNot : viewModel.getNotaFiscal().getItensNotaFiscal()) {
                itemNot.setPosicaoItem(posicao++);
            }
            tvProdutos.refresh();
            calcularValores();
            initDataBinding();
        } else {
            MessageHelper.openInformation("Nenhum produto selecionado!");
        }
    }

    private void removerNotaProdutor() {
        NotaProdutorRuralReferenciada notaProdutor = (NotaProdutorRuralReferenciada) SelectionHelper.getObject(
                (IStructuredSelection) tvNfProdutorRural.getSelection());
        if (notaProdutor != null) {
            viewModel.getNotaFiscal().removerNotaFiscalProdutor(notaProdutor);
            tvNfProdutorRural.refresh();
        } else {
            MessageHelper.openInformation("Nenhuma nota selecionada!");
        }
    }

    private void removerChaveReferenciada() {
        ChaveAcessoReferenciada chave = (ChaveAcessoReferenciada) SelectionHelper.getObject(
                (IStructuredSelection) tvChavesAcessoReferenciado.getSelection());
        if (chave != null) {
            viewModel.getNotaFiscal().removerChaveAcessoReferenciada(chave);
            tvChavesAcessoReferenciado.refresh();
        } else {
            MessageHelper.openInformation("Nenhuma chave de acesso selecionada!");
        }
    }

    /**
     * Fills the recipient block. A chosen alternative address supplies address, IE, neighbourhood,
     * CEP, city and state code, and an empty IE there falls back to the client's. Without one, the
     * client's own data is used, including SUFRAMA, with the state's full name in the UF field.
     * Name and CPF/CNPJ always come from the client.
     */
    public void atualizarCamposCliFor() {
        final ClienteFornecedor clifor = viewModel.getNotaFiscal().getDestinatario();
        if (viewModel.getNotaFiscal().getEnderecoDestinatario() != null) {
            final Endereco endereco = viewModel.getNotaFiscal().getEnderecoDestinatario();

            txtEndereco.setText(emptyIfNull(endereco.getEndereco()));
            txtInscEstadual.setText(emptyIfNull(endereco.getInscricaoEstadual()));
            txtBairro.setText(emptyIfNull(endereco.getBairro()));
            txtCep.setText(emptyIfNull(endereco.getCep()));
            txtCidade.setText(emptyIfNull(endereco.getMunicipio().getNome()));
            txtUf.setText(emptyIfNull(endereco.getMunicipio().getEstado().getSigla()));

            if (endereco.getInscricaoEstadual() == null || endereco.getInscricaoEstadual().isEmpty()) {
                txtInscEstadual.setText(emptyIfNull(clifor.getInscricaoEstadual()));
            }
        } else {
            txtEndereco.setText(emptyIfNull(clifor.getEndereco()));
            txtBairro.setText(emptyIfNull(clifor.getBairro()));
            txtCep.setText(emptyIfNull(clifor.getCep()));
            txtCidade.setText(emptyIfNull(clifor.getMunicipio().getNome()));
            txtUf.setText(emptyIfNull(clifor.getMunicipio().getEstado().getNome()));
            txtInscEstadual.setText(emptyIfNull(clifor.getInscricaoEstadual()));
            txtSuframaDestinatario.setText(emptyIfNull(clifor.getInscricaoSuframa()));
        }

        txtNomeRazaoSocial.setText(emptyIfNull(clifor.getNome()));
        txtCpfCnpj.setText(emptyIfNull(clifor.getCpfCnpj()));
    }

    private static String emptyIfNull(String str) {
        return StringUtils.defaultString(str);
    }

    /**
     * The trade name stands in for a missing company name, and a null IE shows empty; with no
     * carrier, every field is cleared.
     */
    public void atualizarCamposTransportadora() {
        Transportador t = viewModel.getNotaFiscal().getTransportador();
        if (t != null) {
            String razaoSocial = t.getRazaoSocial() != null ? t.getRazaoSocial() : t.getNomeFantasia();
            String inscricaoEstadual = t.getInscricaoEstadual() != null ? t.getInscricaoEstadual() : "";
            txtRazaoSocialTransp.setText(razaoSocial);
            txtCnpjTransp.setText(t.getCnpj());
            txtInscTransp.setText(inscricaoEstadual);
            txtEnderecoTransp.setText(t.getEndereco());
            txtMunicipioTransp.setText(t.getMunicipio().getNome());
            txtUfTransp.setText(t.getMunicipio().getEstado().getSigla());
        } else {
            txtRazaoSocialTransp.setText("");
            txtCnpjTransp.setText("");
            txtInscTransp.setText("");
            txtEnderecoTransp.setText("");
            txtMunicipioTransp.setText("");
            txtUfTransp.setText("");
        }

        if (t != null) {
            viewModel.getNotaFiscal().setTransportador(t);
        }
    }

    /**
     * The input must be an EmitirNfeEditorInput. The default additional information from
     * preferences goes only into a note that has none, so text already typed is kept. The note is
     * stored in the view model before addComponents runs.
     */
    @Override
    public void init(IEditorSite site, IEditorInput input) throws PartInitException {
        EmitirNfeEditorInput inputEditor = (EmitirNfeEditorInput) input;
        NotaFiscal notaFiscal = inputEditor.getNotaFiscal();
        Preferencia pref = PreferenciaHelper.getPreferenciaEmpresaLogada();
        /*
         * Seta informação adicional da nota apenas quando ela ainda não a possui. Dessa forma, não sobrepõe dados já digitados pelo usuário.
         */
        if (pref.getInfComplementarNfe() != null && notaFiscal.getDadosAdicionais() == null) {
            notaFiscal.setDadosAdicionais(pref.getInfComplementarNfe());
        }
        viewModel.setNotaFiscal(notaFiscal);
        origemOrdemServico = inputEditor.getOrigemOrdemServico();
        setShowExcluir(false);
        setSite(site);
        setInput(input);
    }

    /**
     * A saved note defers to the view model. An unsaved note reports dirty on the first call, then
     * only once it has a recipient or at least one item.
     */
    @Override
    public boolean isDirty() {
        NotaFiscal notaFiscal = viewModel.getNotaFiscal();
        if (notaFiscal == null) {
            return false;
        }

        if (notaFiscal.isSalva()) {
            return viewModel.isDirty();
        } else if (firstTime) {
            firstTime = !firstTime;
            return true;
        } else if (notaFiscal.getDestinatario() != null || !notaFiscal.getItensNotaFiscal().isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Rounds to two places before applying the two-decimal format.
     */
    private static String formatarBigDecimal(BigDecimal valor) {
        return FormatterHelper.getDecimalFormatDuasCasas().format(MoneyHelper.arredondarDuasCasas(valor));
    }

    /**
     * Pushes the recalculated model into every bound widget; bindingContext must already exist.
     */
    public void calcularValores() {
        viewModel.calcularValores();
        bindingContext.updateTargets();
    }

	/**
	 * Replicates the import declarations and saves an unsaved note first, stopping if that save
	 * fails. It then asks for confirmation and previews the note reloaded by id. Errors go to a
	 * status dialog.
	 */
	public void visualizarDanfe()
	{
		try
		{
			replicarInformacoesDadosImportacaoParaTodosProdutos();

			if (!viewModel.getNotaFiscal().isSalva())
			{
				if (!viewModel.salvarRegistro().isOK())
					return;

				NotifierHelper.notifySuccess("NF-e salva com sucesso",
						"A nota fiscal foi salva com sucesso!");
			}

			SimNaoCancelarDialog simNaoCancelarDialog = new SimNaoCancelarDialog(
					"Você está entrando em uma tela de pré-visualização da nota fiscal.\n\n"
							+ "Lembrando que não se trata do documento fiscal transmitido, apenas uma SIMULAÇÃO de como as informações estarão dispostas, "
							+ "portanto ele NÃO POSSUI VALIDADE FISCAL.\n\n"
							+ "Você concorda com os termos?", SWT.ICON_WARNING, false, 250, 105, "Sim", "Não");

			simNaoCancelarDialog.open();

			// Only "Sim" continues to the preview; any other answer leaves silently.
			if (simNaoCancelarDialog.getId() != IDialogConstants.YES_ID)
				return;

			NotaFiscalViewModel.visualizarDANFE(viewModel.findNotaFiscal(viewModel.getNotaFiscal()
					.getNotaFiscalId()));
		}
		catch (Exception e)
		{
			log.info(e);
			MessageHelper.openErrorStatus("Ocorreu um erro ao exibir a DANFE", e.toString(),
					ExceptionHelper.getStackTrace(e));

		}
	}

	/**
	 * Fills the vehicle fields, or clears them when none is set; a null ANTT code shows empty.
	 */
	private void atualizarCamposVeiculo()
	{
		Veiculo v = viewModel.getNotaFiscal().getVeiculo();

		if (v != null)
		{
			txtAntt.setText((v.getCodigoAntt() != null ? v.getCodigoAntt() : ""));
			txtPlacaVeiculo.setText(v.getPlaca());
			txtUfVeiculo.setText(v.getMunicipio().getEstado().getSigla());
		}
		else
		{
			txtAntt.setText("");
			txtPlacaVeiculo.setText("");
			txtUfVeiculo.setText("");
		}
	}

	/**
	 * Refreshes the payment tables that exist, then reruns the button helpers and the recipient
	 * fields after payments change.
	 */
	public void atualizarFormasPagamento()
	{
		if (tvPagamento != null && !tvPagamento.getTable().isDisposed())
			tvPagamento.refresh();

		if (tvDuplicatas != null && !tvDuplicatas.getTable().isDisposed())
			tvDuplicatas.refresh();

		bloquearBtnSalvar();
		bloquearProdutos();
		atualizarCamposCliFor();
		bloquearFormaPagamento();
		verificaBtnDescontoCancelarItem();
	}

	/**
	 * Returns true when more payment is still needed. Item totals are summed, skipping items whose
	 * CFOP is a shipment without financial movement, and compared with the total paid. Example:
	 * items of 60,00 and 40,00, the second being such a shipment, give 60,00. A paid total of
	 * 60,00 then disables Pagamento and returns false. With no items, or when payment is optional,
	 * the button stays enabled.
	 */
	public boolean bloquearFormaPagamento()
	{
		if (btnPagamento == null || btnPagamento.isDisposed())
			return false;

		if (viewModel.getNotaFiscal().isPermitirSemPagamento())
		{
			btnPagamento.setEnabled(true);
			return false;
		}

		if (viewModel.getNotaFiscal().getItensNotaFiscal() == null
				|| viewModel.getNotaFiscal().getItensNotaFiscal().isEmpty())
		{
			btnPagamento.setEnabled(true);
			return false;
		}

		BigDecimal valorNota = BigDecimal.ZERO;

		for (ItemNotaFiscal item : viewModel.getNotaFiscal().getItensNotaFiscal())
		{
			if (!item.getCfop().isRemessaSemMovimentacaoFinanceira())
				valorNota = valorNota.add(item.getValorTotal());
		}

		if (valorNota.compareTo(viewModel.getNotaFiscal().getValorTotalPago()) <= 0)
		{
			btnPagamento.setEnabled(false);
			return false;
		}
		else
		{
			btnPagamento.setEnabled(true);
			verificaBtnDescontoCancelarItem();
			return true;
		}
	}

	/**
	 * Salvar is enabled when the note may go without payment, is a gift, or has at least one
	 * payment, and disabled otherwise; the return value mirrors that.
	 */
	public boolean bloquearBtnSalvar()
	{
		if (viewModel.getNotaFiscal().isPermitirSemPagamento()
				|| viewModel.getNotaFiscal().isBrinde())
		{
			btnSalvar.setEnabled(true);
			return true;
		}

		if (viewModel.getNotaFiscal().getFormasPagamento() != null
				&& !viewModel.getNotaFiscal().getFormasPagamento().isEmpty())
		{
			btnSalvar.setEnabled(true);
			return true;
		}

		btnSalvar.setEnabled(false);
		return false;
	}

	/**
	 * Product, price-table and service-rate controls stay usable only while no payment exists; the
	 * local flag is true when the payment list is empty.
	 */
	private void bloquearProdutos()
	{
		boolean bloquear = viewModel.getNotaFiscal().getFormasPagamento().isEmpty();
		btnProduto.setEnabled(bloquear);

		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPreco())
		{
			btnSelecionarTabPreco.setEnabled(bloquear);
			btnLimparTabPreco.setEnabled(bloquear);
		}

		txtTaxaServico.setEnabled(bloquear);
		btnLimparTaxaServico.setEnabled(bloquear);
	}

	/**
	 * Any payment with a value of zero or more locks frete, insurance, other expenses, the
	 * price-table and service-rate controls, and the product table with its menu items. A null or
	 * empty list unlocks them.
	 */
	@SuppressWarnings("unused")
	private void desativarCamposValores(List<FormaPagamentoNF> formaPgto)
	{
		if (formaPgto != null && !formaPgto.isEmpty())
		{
			for (FormaPagamentoNF forma : formaPgto)
			{
				if (forma != null)
				{
					if (forma.getValorPago().compareTo(BigDecimal.ZERO) >= 0)
					{
						txtValorFrete.setEnabled(false);
						txtValorFrete.setEditable(false);
						txtValorSeguro.setEnabled(false);
						txtValorSeguro.setEditable(false);
						txtOutrasDespesas.setEnabled(false);
						txtOutrasDespesas.setEditable(false);
						if (PreferenciaHelper.getPreferenciaEmpresaLogada()
								.isUtilizarTabelaPreco())
						{
							btnSelecionarTabPreco.setEnabled(false);
							btnLimparTabPreco.setEnabled(false);
						}

						txtTaxaServico.setEnabled(false);
						btnLimparTaxaServico.setEnabled(false);

						tvProdutos.getTable().setEnabled(false);

						Menu menuProdutos = tvProdutos.getTable().getMenu();
						if (menuProdutos != null)
							for (MenuItem item : menuProdutos.getItems())
							{
								System.out.println("Menu Item: " + item.getText());
								item.setEnabled(false);
							}

					}

				}
			}
		}
		else
		{
			txtValorFrete.setEnabled(true);
			txtValorFrete.setEditable(true);
			txtValorSeguro.setEnabled(true);
			txtValorSeguro.setEditable(true);
			txtOutrasDespesas.setEnabled(true);
			txtOutrasDespesas.setEditable(true);
			if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPreco())
			{
				btnSelecionarTabPreco.setEnabled(true);
				btnLimparTabPreco.setEnabled(true);
			}

			txtTaxaServico.setEnabled(true);
			btnLimparTaxaServico.setEnabled(true);

			tvProdutos.getTable().setEnabled(true);

			Menu menuProdutos = tvProdutos.getTable().getMenu();
			if (menuProdutos != null)
				for (MenuItem item : menuProdutos.getItems())
				{
					System.out.println("Menu Item: " + item.getText());
					item.setEnabled(true);
				}

			boolean resultado = Math.random() < 0.5;
			System.out.println("Fulano é gay ou não é? " + (resultado));
			System.out.println("Beltrano é gay ou não é? " + (!resultado));

		}
	}

	/**
	 * Returns early when price tables are off; a null preference object does not stop it. When the
	 * note's table is not among the recipient's tables and the user agrees, every existing link
	 * loses its default flag, a new default link is added and the client is saved.
	 */
	private void verificarTabelaPadraoSelecionada()
	{
		if (PreferenciaHelper.getPreferenciaEmpresaLogada() != null
				&& !PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPreco())
			return;

		ClienteFornecedor cliente = viewModel.getNotaFiscal().getDestinatario();
		TabelaPreco tabelaPreco = viewModel.getNotaFiscal().getTabelaPreco();

		if (cliente == null || tabelaPreco == null)
			return;

		List<TabelaPreco> lTabelas = serviceTabelaPreco.findAll(cliente);

		if (lTabelas.contains(tabelaPreco))
			return;

		if (MessageHelper.openQuestionYesNo("A tabela de preço selecionada não está vinculada com o destinatário. Deseja vincular agora?") == IDialogConstants.YES_ID)
		{
			for (ClienteFornecedorTabelaPreco cliforTabPreco : cliente.getCliforTabelasPreco())
				cliforTabPreco.setPadrao(false);

			ClienteFornecedorTabelaPreco cftp = new ClienteFornecedorTabelaPreco(cliente,
					tabelaPreco);
			cftp.setPadrao(true);
			cliente.getCliforTabelasPreco().add(cftp);

			new ClienteFornecedorService().salvar(cliente);
		}
	}

	@Override
	public int promptToSaveOnClose()
	{
		String questao = "A nota fiscal não foi salva! Deseja salvar esta nota antes de fechar?";

		if (viewModel.getNotaFiscal().isSalva())
			questao = "A nota fiscal foi alterada. Deseja salvar?";

		// Id YES_ID saves and still returns CANCEL. Id NO_ID discards pending entity changes and
		// returns NO. Any other id returns CANCEL without saving.
		int ret = MessageHelper.openQuestionYesNoCancel(questao);

		if (ret == IDialogConstants.YES_ID)
			salvarRegistro();

		if (ret == IDialogConstants.NO_ID)
		{
			EntityManagerHelper.revertChanges();

			return ISaveablePart2.NO;
		}

		return ISaveablePart2.CANCEL;
	}

	/**
	 * Ties the issue-date chooser to the note's dataEmissao in both directions.
	 */
	@SuppressWarnings("unused")
	private void bindDataEmissao(DataBindingContext bindingContext)
	{
		IObservableValue<Date> dateTimeDataEmissao = new DateChooserComboAdapterObservableValue(
				dtEmissao);
		IObservableValue<Object> dtEmissaoObservableValue = PojoProperties.value("dataEmissao")
				.observe(viewModel.getNotaFiscal());
		bindingContext.bindValue(dateTimeDataEmissao, dtEmissaoObservableValue, null, null);

	}

	/**
	 * Requires items, no payments (verificaBtnDescontoCancelarItem) and an authorised discount.
	 * The dialog starts from the change value when it is positive. The discount is spread over the
	 * items as a percentage or an amount, and if any item then falls below its minimum the
	 * discount is zeroed. Totals and total paid are recalculated, the form is rebound and focus
	 * goes to Salvar.
	 */
	public void abrirDialogDesconto()
	{
		if (!verificaBtnDescontoCancelarItem())
			return;

		if (!VendasHelper.isDescontoAutorizado(viewModel.getNotaFiscal()))
			return;

		viewModel.getNotaFiscal().setDescontoAutorizado(true);

		LancarDescontoPdvDialog dlg = new LancarDescontoPdvDialog(
				viewModel.getValorTroco().compareTo(BigDecimal.ZERO) > 0 ? viewModel
						.getValorTroco() : BigDecimal.ZERO);

		if (dlg.open() == Window.OK)
		{
			try
			{
				VendasHelper.lancarDescontoItem(dlg.getValor(),
						dlg.getTipoDesconto().equals(TipoDescontoEnum.PERCENTUAL), viewModel
								.getNotaFiscal().getValor(), viewModel.getNotaFiscal()
								.getItensNotaFiscal(), viewModel.getNotaFiscal().getValor()
								.subtract(viewModel.getNotaFiscal().getValorDesconto()));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			if (!viewModel.validarItensValorAbaixoMinimo())
			{
				viewModel.zerarDesconto();
			}

			try
			{
				viewModel.calcularValores();
				viewModel.calcularTotalPago(viewModel.getNotaFiscal());
			}
			catch (Exception e)
			{
				log.error(e.getMessage());
			}

			atualizarDadosTabela();

			btnSalvar.forceFocus();
		}
	}

	/**
	 * Returns false without touching any button when there are no items. With payments, the
	 * discount button is disabled; otherwise it and the service-rate controls are enabled.
	 */
	public boolean verificaBtnDescontoCancelarItem()
	{
		if (viewModel.getNotaFiscal().getItensNotaFiscal() == null
				|| viewModel.getNotaFiscal().getItensNotaFiscal().isEmpty())
			return false;

		if (!viewModel.getNotaFiscal().getFormasPagamento().isEmpty())
		{
			btnDesconto.setEnabled(false);
			return false;
		}
		else
		{
			btnDesconto.setEnabled(true);
			btnLimparTaxaServico.setEnabled(true);
			txtTaxaServico.setEnabled(true);

			return true;
		}
	}

	/**
	 * Rebinds before recalculating, so the updateTargets inside calcularValores acts on the new
	 * context.
	 */
	private void atualizarDadosTabela()
	{
		initDataBinding();
		calcularValores();
		viewModel.calcularTotalPago(viewModel.getNotaFiscal());
	}

	/*
	 * *****************************************
	 * Gets e Sets.
	 * ******************************************
	 */

	public ComboViewer getCvTipoEmissao()
	{
		return cvTipoEmissao;
	}

	public void setCvTipoEmissao(ComboViewer cvTipoEmissao)
	{
		this.cvTipoEmissao = cvTipoEmissao;
	}

	public NotaFiscalEntradaService getServiceNotaEntrada()
	{
		return serviceNotaEntrada;
	}

	public NotaFiscalViewModel getViewModel()
	{
		return viewModel;
	}

	public Long getOrigemOrdemServico()
	{
		return origemOrdemServico;
	}

	public void setOrigemOrdemServico(Long origemOrdemServico)
	{
		this.origemOrdemServico = origemOrdemServico;
	}

	/**
	 * Returns the shown symbol, which collaborators use to tell the rate type.
	 */
	public String getCvTipoTaxa()
	{
		return cvTipoTaxa.getCombo().getText().toString();
	}

	/**
	 * Uses index 0 for PERCENTUAL and 1 for any other type, which assumes that order in
	 * TipoTaxaServicoPreferenciaEnum.values().
	 */
	public void verificarTipoTaxaVenda()
	{
		if (PreferenciaHelper.getPreferenciaEmpresaLogada() != null
				&& PreferenciaHelper.getPreferenciaEmpresaLogada().getTipoTaxaServicoPadrao() != null)
		{
			if (PreferenciaHelper.getPreferenciaEmpresaLogada().getTipoTaxaServicoPadrao()
					.equals(TipoTaxaServicoPreferenciaEnum.PERCENTUAL))
				cvTipoTaxa.getCombo().select(0);
			else
				cvTipoTaxa.getCombo().select(1);
		}
	}

	/**
	 * Public entry for code outside this class that holds the editor, such as the cell editors
	 * that receive `this`.
	 */
	public void refreshInitDataBinding()
	{
		initDataBinding();
	}

	/**
	 * Disposes the old context, which removes its bindings, and binds every field of the note
	 * again; creating a binding copies the model value into the widget. Table inputs are replaced,
	 * and optional tabs are bound only while they exist. Enabled states and the visible totals are
	 * then refreshed. Callers rerun this after replacing objects or rebuilding tabs.
	 */
	protected DataBindingContext initDataBinding() {
		if (bindingContext != null) {
			bindingContext.dispose();
		}
		bindingContext = new DataBindingContext();
		IObservableValue<String> txtDescCfopObserveTextObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtDescCfop);
		IObservableValue<Object> notaFiscalServicegetNotaFiscalDescricaoNaturezaObserveValue = PojoProperties
				.value("descricaoNatureza").observe(viewModel.getNotaFiscal());
		bindingContext.bindValue(txtDescCfopObserveTextObserveWidget,
				notaFiscalServicegetNotaFiscalDescricaoNaturezaObserveValue, null, null);
		IObservableValue<String> txtDadosAdicionaisObserveTextObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtDadosAdicionais);
		IObservableValue<Object> notaFiscalServicegetNotaFiscalDadosAdicionaisObserveValue = PojoProperties
				.value("dadosAdicionais").observe(viewModel.getNotaFiscal());
		bindingContext.bindValue(txtDadosAdicionaisObserveTextObserveWidget,
				notaFiscalServicegetNotaFiscalDadosAdicionaisObserveValue, null, null);
		IObservableValue<Object> cvTipoFreteObserveSingleSelection = ViewerProperties.singleSelection()
				.observe(cvTipoFrete);
		IObservableValue<Object> notaFiscalServicegetNotaFiscalFretePorContaObserveValue = PojoProperties
				.value("tipoFrete").observe(viewModel.getNotaFiscal());
		bindingContext.bindValue(cvTipoFreteObserveSingleSelection,
				notaFiscalServicegetNotaFiscalFretePorContaObserveValue, null, null);
		IObservableValue<String> txtQtdeObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtQtde);
		IObservableValue<Object> notaFiscalServicegetNotaFiscalQuantidadeVolumesObserveValue = PojoProperties
				.value("quantidadeVolumes").observe(viewModel.getNotaFiscal());
		bindingContext.bindValue(txtQtdeObserveTextObserveWidget,
				notaFiscalServicegetNotaFiscalQuantidadeVolumesObserveValue, null, null);
		IObservableValue<String> txtMarcaObserveTextObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtMarca);
		IObservableValue<Object> notaFiscalServicegetNotaFiscalMarcaVolumesObserveValue = PojoProperties
				.value("marcaVolumes").observe(viewModel.getNotaFiscal());
		bindingContext.bindValue(txtMarcaObserveTextObserveWidget,
				notaFiscalServicegetNotaFiscalMarcaVolumesObserveValue, null, null);
		IObservableValue<String> txtNumeracaoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtNumeracao);
		IObservableValue<Object> notaFiscalServicegetNotaFiscalNumeracaoVolumesObserveValue = PojoProperties
				.value("numeracaoVolumes").observe(viewModel.getNotaFiscal());
		bindingContext.bindValue(txtNumeracaoObserveTextObserveWidget,
				notaFiscalServicegetNotaFiscalNumeracaoVolumesObserveValue, null, null);
		IObservableValue<String> txtPesoBrutoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtPesoBruto);
		IObservableValue<Object> notaFiscalServicegetNotaFiscalPesoBrutoObserveValue = PojoProperties.value("pesoBruto")
				.observe(viewModel.getNotaFiscal());
		bindingContext.bindValue(txtPesoBrutoObserveTextObserveWidget,
				notaFiscalServicegetNotaFiscalPesoBrutoObserveValue, null, null);
		IObservableValue<String> txtPesoLiqObserveTextObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtPesoLiq);
		IObservableValue<Object> notaFiscalServicegetNotaFiscalPesoLiquidoObserveValue = PojoProperties
				.value("pesoLiquido").observe(viewModel.getNotaFiscal());
		bindingContext.bindValue(txtPesoLiqObserveTextObserveWidget,
				notaFiscalServicegetNotaFiscalPesoLiquidoObserveValue, null, null);
		IObservableValue<Object> cvEspecieVolumeObserveSingleSelection = ViewerProperties.singleSelection()
				.observe(cvEspecieVolume);
		IObservableValue<Object> notaFiscalServicegetNotaFiscalEspecieVolumesObserveValue = PojoProperties
				.value("especieVolumes").observe(viewModel.getNotaFiscal());
		bindingContext.bindValue(cvEspecieVolumeObserveSingleSelection,
				notaFiscalServicegetNotaFiscalEspecieVolumesObserveValue, null, null);
		IObservableValue<Object> cvTipoEmissaoObserveSingleSelection = ViewerProperties.singleSelection()
				.observe(cvTipoEmissao);
		IObservableValue<Object> notaFiscalServicegetNotaFiscalNotaFiscalIdtipoFaturamentoObserveValue = PojoProperties
				.value("notaFiscalId.tipoFaturamento").observe(viewModel.getNotaFiscal());
		bindingContext.bindValue(cvTipoEmissaoObserveSingleSelection,
				notaFiscalServicegetNotaFiscalNotaFiscalIdtipoFaturamentoObserveValue, null, null);
		IObservableValue<String> cvSerieObserveSingleSelection = WidgetProperties.text(SWT.Modify).observe(cvSerie);
		IObservableValue<Object> notaFiscalServicegetNotaFiscalNotaFiscalIdserieObserveValue = PojoProperties
				.value("notaFiscalId.serie").observe(viewModel.getNotaFiscal());
		bindingContext.bindValue(cvSerieObserveSingleSelection,
				notaFiscalServicegetNotaFiscalNotaFiscalIdserieObserveValue, null, null);
		IObservableValue<String> txtNumeroObserveTextObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtNumero);
		IObservableValue<Object> notaFiscalServicegetNotaFiscalNotaFiscalIdnumeroObserveValue = PojoProperties
				.value("notaFiscalId.numero").observe(viewModel.getNotaFiscal());
		// The note number is shown through a Long-to-String converter.
		bindingContext.bindValue(txtNumeroObserveTextObserveWidget,
				notaFiscalServicegetNotaFiscalNotaFiscalIdnumeroObserveValue, null,
				DataBindHelper.longToStringConverter());
		IObservableValue<Object> observeTextComboTipoOperacaoObserveWidget = ViewerProperties.singleSelection()
				.observe(cvTipoOperacao);
		IObservableValue<Object> tipoOperacaoNotaFiscalServicegetNotaFiscalObserveValue = PojoProperties
				.value("indPres").observe(viewModel.getNotaFiscal());
		bindingContext.bindValue(observeTextComboTipoOperacaoObserveWidget,
				tipoOperacaoNotaFiscalServicegetNotaFiscalObserveValue, null, null);
		IObservableValue<Boolean> observeSelectionBtnConsumidorFinalObserveWidget = WidgetProperties.selection()
				.observe(btnConsumidorFinal);
		IObservableValue<Object> consumidorFinalNotaFiscalServicegetNotaFiscalObserveValue = PojoProperties
				.value("consumidorFinalBoolean").observe(viewModel.getNotaFiscal());
		bindingContext.bindValue(observeSelectionBtnConsumidorFinalObserveWidget,
				consumidorFinalNotaFiscalServicegetNotaFiscalObserveValue, null, null);
		IObservableValue<Object> cvFinalidadeObserveSingleSelection = ViewerProperties.singleSelection()
				.observe(cvFinalidade);
		IObservableValue<Object> notaFiscalServicegetNotaFiscalFinalidadeObserveValue = PojoProperties
				.value("finalidade").observe(viewModel.getNotaFiscal());
		bindingContext.bindValue(cvFinalidadeObserveSingleSelection,
				notaFiscalServicegetNotaFiscalFinalidadeObserveValue, null, null);
		// SWT.NONE gives no change events, so this binding only carries the model's code into the
		// field; typed codes reach the model through the key listener.
		IObservableValue<String> observeTextTxtCfopObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtCfop);
		IObservableValue<Object> naturezadescricaoNotaFiscalServicegetNotaFiscalObserveValue = PojoProperties
				.value("natureza.codigo").observe(viewModel.getNotaFiscal());
		bindingContext.bindValue(observeTextTxtCfopObserveWidget,
				naturezadescricaoNotaFiscalServicegetNotaFiscalObserveValue, null, null);
		IObservableValue<Boolean> btnContranotaProdutorObserveSelectionObserveWidget = WidgetProperties.selection()
				.observe(btnContranotaProdutorRural);
		IObservableValue<Object> contranotaProdutorObserveValue = PojoProperties
				.value("contranotaProdutorRural").observe(viewModel.getNotaFiscal());
		bindingContext.bindValue(btnContranotaProdutorObserveSelectionObserveWidget, contranotaProdutorObserveValue,
				null, null);
		IObservableValue<String> observeTextTxtTaxaServicoObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtTaxaServico);
		IObservableValue<Object> taxaServicoNotaFiscalServicegetNotaFiscalObserveValue = PojoProperties
				.value("taxaServico").observe(viewModel.getNotaFiscal());
		bindingContext.bindValue(observeTextTxtTaxaServicoObserveWidget,
				taxaServicoNotaFiscalServicegetNotaFiscalObserveValue, DataBindHelper.stringToBigDecimalConverter(),
				DataBindHelper.bigDecimalToStringConverter(Integer.valueOf(2), Integer.valueOf(14)));
		// Dados do local de entrega/descarga
		IObservableValue<String> txtRazaoSocialLocalEntObserveTextObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtRazaoSocialLocalEnt);
		IObservableValue<Object> notaFiscalServicegetNotaFiscaltxtRazaoSocialLocalEntObserveValue = PojoProperties
				.value("razaoSocialLocalDescarga").observe(viewModel.getNotaFiscal());
		bindingContext.bindValue(txtRazaoSocialLocalEntObserveTextObserveWidget,
				notaFiscalServicegetNotaFiscaltxtRazaoSocialLocalEntObserveValue, null, null);
		IObservableValue<String> txtCnpjLocalEntObserveTextObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtCnpjLocalEnt);
		IObservableValue<Object> notaFiscalServicegetNotaFiscaltxtCnpjLocalEntObserveValue = PojoProperties
				.value("cpfCnpjLocalDescarga").observe(viewModel.getNotaFiscal());
		bindingContext.bindValue(txtCnpjLocalEntObserveTextObserveWidget,
				notaFiscalServicegetNotaFiscaltxtCnpjLocalEntObserveValue, null, null);
		IObservableValue<String> txtEnderecoLocalEntObserveTextObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtEnderecoLocalEnt);
		IObservableValue<Object> notaFiscalServicegetNotaFiscaltxtEnderecoLocalEntObserveValue = PojoProperties
				.value("enderecoLocalDescarga").observe(viewModel.getNotaFiscal());
		bindingContext.bindValue(txtEnderecoLocalEntObserveTextObserveWidget,
				notaFiscalServicegetNotaFiscaltxtEnderecoLocalEntObserveValue, null, null);
		IObservableValue<String> txtMunicipioLocalEntObserveTextObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtMunicipioLocalEnt);
		IObservableValue<Object> notaFiscalServicegetNotaFiscaltxtMunicipioLocalEntObserveValue = PojoProperties
				.value("municipioLocalDescarga").observe(viewModel.getNotaFiscal());
		bindingContext.bindValue(txtMunicipioLocalEntObserveTextObserveWidget,
				notaFiscalServicegetNotaFiscaltxtMunicipioLocalEntObserveValue, null, null);
		IObservableValue<String> txtBairroLocalEntObserveTextObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtBairroLocalDesc);
		IObservableValue<Object> notaFiscalServicegetNotaFiscaltxtBairroLocalEntObserveValue = PojoProperties
				.value("bairroLocalDescarga").observe(viewModel.getNotaFiscal());
		bindingContext.bindValue(txtBairroLocalEntObserveTextObserveWidget,
				notaFiscalServicegetNotaFiscaltxtBairroLocalEntObserveValue, null, null);
		IObservableValue<String> txtNumeroLocalEntObserveTextObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtNumeroLocalEnt);
		IObservableValue<Object> notaFiscalServicegetNotaFiscaltxtNumeroLocalEntObserveValue = PojoProperties
				.value("numeroLocalDescarga").observe(viewModel.getNotaFiscal());
		bindingContext.bindValue(txtNumeroLocalEntObserveTextObserveWidget,
				notaFiscalServicegetNotaFiscaltxtNumeroLocalEntObserveValue, null, null);
		IObservableValue<String> txtUfLocalEntObserveTextObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtUfLocalEnt);
		IObservableValue<Object> notaFiscalServicegetNotaFiscaltxtUfLocalEntObserveValue = PojoProperties
				.value("ufLocalDescarga").observe(viewModel.getNotaFiscal());
		bindingContext.bindValue(txtUfLocalEntObserveTextObserveWidget,
				notaFiscalServicegetNotaFiscaltxtUfLocalEntObserveValue, null, null);
		IObservableValue<String> txtCepLocalEntObserveTextObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtCepLocalEnt);
		IObservableValue<Object> notaFiscalServicegetNotaFiscaltxtCepLocalEntObserveValue = PojoProperties
				.value("cepLocalDescarga").observe(viewModel.getNotaFiscal());
		bindingContext.bindValue(txtCepLocalEntObserveTextObserveWidget,
				notaFiscalServicegetNotaFiscaltxtCepLocalEntObserveValue, null, null);
		IObservableValue<String> txtInscEstLocalEntObserveTextObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtInscEstLocalEnt);
		IObservableValue<Object> notaFiscalServicegetNotaFiscaltxtInscEstLocalEntObserveValue = PojoProperties
				.value("inscricaoEstLocalDescarga").observe(viewModel.getNotaFiscal());
		bindingContext.bindValue(txtInscEstLocalEntObserveTextObserveWidget,
				notaFiscalServicegetNotaFiscaltxtInscEstLocalEntObserveValue, null, null);
		IObservableValue<String> txtTelefoneLocalEntObserveTextObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtTelefoneLocalEnt);
		IObservableValue<Object> notaFiscalServicegetNotaFiscaltxtTelefoneLocalEntObserveValue = PojoProperties
				.value("telefoneLocalDescarga").observe(viewModel.getNotaFiscal());
		bindingContext.bindValue(txtTelefoneLocalEntObserveTextObserveWidget,
				notaFiscalServicegetNotaFiscaltxtTelefoneLocalEntObserveValue, null, null);
		// The product table input is reset on each rebind.
		tvProdutos.setInput(PojoProperties.list("itensNotaFiscal").observe(viewModel.getNotaFiscal()));
		if (tvPagamento != null && !tvPagamento.getTable().isDisposed()) {
			tvPagamento.setInput(PojoProperties.list("formasPagamento").observe(viewModel.getNotaFiscal()));
		}
		if (tvNfProdutorRural != null && !tvNfProdutorRural.getTable().isDisposed()) {
			tvNfProdutorRural.setInput(PojoProperties.list("notasProdutorRuralReferenciadas").observe(viewModel.getNotaFiscal()));
		}
		bindDataEmissao(bindingContext);
		bindingTotalizadorNota(bindingContext);

		if (tbiDocumentoReferenciado != null && !tbiDocumentoReferenciado.isDisposed()) {
			tvChavesAcessoReferenciado
					.setInput(PojoProperties.list("chavesAcessoReferenciadas").observe(viewModel.getNotaFiscal()));
		}

		if (tbtmSefaz != null && !tbtmSefaz.isDisposed()) {
			bindingTabItemSefaz(bindingContext);
		}

		if (NotaFiscalViewModel.isNotaExterior(viewModel.getNotaFiscal()) && compositeExportacao != null
				&& !compositeExportacao.isDisposed()) {
			bindingTabItemExportacao(bindingContext);
		}

		if (txtTabelaPreco != null) {
			IObservableValue<String> observeTextTxtTabPrecoObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtTabelaPreco);
			IObservableValue<Object> tabPrecoCodigoNomeServicegetAuxiliarVendaObserveValue = PojoProperties
					.value("tabelaPreco.nome")
					.observe(viewModel.getNotaFiscal());
			bindingContext.bindValue(observeTextTxtTabPrecoObserveWidget,
					tabPrecoCodigoNomeServicegetAuxiliarVendaObserveValue, null, null);
		}

		if (tbiInformacoesIntermediador != null && !tbiInformacoesIntermediador.isDisposed()) {
			bindingTabItemIntermediador(bindingContext);
		}

		bindingEnabled(bindingContext);
		formatarValores();
		// The next call disposes this context, which detaches all the bindings above.
		return bindingContext;
	}

	
	// Regra de Binding dos campos do totalizador de nota
	protected void bindingTotalizadorNota(DataBindingContext ctx) {

		// Valor do ICMS
		if(txtValorDoICMS != null) {			
			// Every total here uses string-to-BigDecimal and BigDecimal-to-string converters with
			// 2 decimals; the ICMS widgets are null-checked before binding.
			IObservableValue observeTextTxtValorICMSObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorDoICMS);
			IObservableValue notaFiscalNotaFiscalValorICMSObserveValue = PojoProperties.value("valorIcms").observe(viewModel.getNotaFiscal());
			ctx.bindValue(observeTextTxtValorICMSObserveWidget, notaFiscalNotaFiscalValorICMSObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));
		}
		
		
		// Valor total de IPI
		IObservableValue observeTextTxtValorTotalIPIObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorTotalIPI);
		IObservableValue notaFiscalNotaFiscalTotalIPIObserveValue = PojoProperties.value("valorIpi").observe(viewModel.getNotaFiscal());
		ctx.bindValue(observeTextTxtValorTotalIPIObserveWidget, notaFiscalNotaFiscalTotalIPIObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));
		
		// Valor total de IPI devolvido
		IObservableValue observeTextTxtValorTotalIPIDevolucaoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorTotalIPIDevolucao);
		IObservableValue notaFiscalNotaFiscalValorIpiDevolucaoObserveValue = PojoProperties.value("valorIpiDevolucao").observe(viewModel.getNotaFiscal());
		ctx.bindValue(observeTextTxtValorTotalIPIDevolucaoObserveWidget, notaFiscalNotaFiscalValorIpiDevolucaoObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));	
		
		// Valor do Icms operacional
		if(txtValorIcmsOperacional != null) {			
			IObservableValue observeTextTxtValorIcmsOperacionalObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorIcmsOperacional);
			IObservableValue notaFiscalValorIcmsOperacionalObserveWidget = PojoProperties.value("valorIcmsOperacional").observe(viewModel.getNotaFiscal());
			ctx.bindValue(observeTextTxtValorIcmsOperacionalObserveWidget, notaFiscalValorIcmsOperacionalObserveWidget, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));
		}
	
	
		// Valor do Icms Diferido
		if(txtValorIcmsDiferido != null) {			
			IObservableValue observeTextTxtValorIcmsDiferidoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorIcmsDiferido);
			IObservableValue notaFiscalValorIcmsDiferidoObserveWidget = PojoProperties.value("valorIcmsDiferido").observe(viewModel.getNotaFiscal());
			ctx.bindValue(observeTextTxtValorIcmsDiferidoObserveWidget, notaFiscalValorIcmsDiferidoObserveWidget, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));
		}
		
		
		// The hidden total fields bound here feed the visible labels through formatarValores.
		IObservableValue observeTextTxtValorTotalProdutosObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorTotalProdutos);
		IObservableValue notaFiscalNotaFiscalTotalProdutosObserveValue = PojoProperties.value("valorTotal").observe(viewModel.getNotaFiscal());
		ctx.bindValue(observeTextTxtValorTotalProdutosObserveWidget, notaFiscalNotaFiscalTotalProdutosObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));
		

		// Base de calculo do ICMS
		if(txtBaseDeCalculoICMS != null) {			
			IObservableValue observeTextTxtBaseDeCalculoICMSObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtBaseDeCalculoICMS);
			IObservableValue notaFiscalValorBaseCalculoICMSObserveValue = PojoProperties.value("baseCalculoIcms").observe(viewModel.getNotaFiscal());
			ctx.bindValue(observeTextTxtBaseDeCalculoICMSObserveWidget, notaFiscalValorBaseCalculoICMSObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));
		}
		
		// Base de calculo do ICMS ST
		if(txtBaseCalculoICMSST != null) {			
			IObservableValue observeTextTxtBaseCalculoICMSSTObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtBaseCalculoICMSST);
			IObservableValue notaFiscalValorBaseCalculoICMSSTObserveValue = PojoProperties.value("baseCalculoIcmsST").observe(viewModel.getNotaFiscal());
			ctx.bindValue(observeTextTxtBaseCalculoICMSSTObserveWidget, notaFiscalValorBaseCalculoICMSSTObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));
		}
		
		// Valor ICMS Subst
		if(txtValorICMSSubst != null) {			
			IObservableValue observeTextTxtValorICMSSubstObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorICMSSubst);
			IObservableValue notaFiscalValorBaseCalculoICMSSTObserveValue = PojoProperties.value("valorIcmsST").observe(viewModel.getNotaFiscal());
			ctx.bindValue(observeTextTxtValorICMSSubstObserveWidget, notaFiscalValorBaseCalculoICMSSTObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));
		}

		// Valor do Frete
		IObservableValue observeTextTxtValorFreteObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorFrete);
		IObservableValue notaFiscalNotaFiscalValorFreteObserveValue = PojoProperties.value("valorFrete").observe(viewModel.getNotaFiscal());
		ctx.bindValue(observeTextTxtValorFreteObserveWidget, notaFiscalNotaFiscalValorFreteObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));

		// Valor do seguro
		IObservableValue observeTextTxtValorSeguroObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorSeguro);
		IObservableValue notaFiscalNotaFiscalValorSeguroObserveValue = PojoProperties.value("valorSeguro").observe(viewModel.getNotaFiscal());
		ctx.bindValue(observeTextTxtValorSeguroObserveWidget, notaFiscalNotaFiscalValorSeguroObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));

		// Valor Desconto
		IObservableValue observeTextTxtDescontoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDesconto);
		IObservableValue notaFiscalNotaFiscalValorDescontoObserveValue = PojoProperties.value("valorDesconto").observe(viewModel.getNotaFiscal());
		ctx.bindValue(observeTextTxtDescontoObserveWidget, notaFiscalNotaFiscalValorDescontoObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));

		// Outras despesas
		IObservableValue observeTextTxtOutrasDespesasObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtOutrasDespesas);
		IObservableValue notaFiscalNotaFiscalOutrasDespesasObserveValue = PojoProperties.value("valorAvulsoOutrasDespesas").observe(viewModel.getNotaFiscal());
		ctx.bindValue(observeTextTxtOutrasDespesasObserveWidget, notaFiscalNotaFiscalOutrasDespesasObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));
		
		// Total de Outras despesas
		IObservableValue observeTextTxtTotalOutrasDespesasObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtTotalOutrasDespesas);
		IObservableValue notaFiscalNotaFiscalTotalOutrasDespesasObserveValue = PojoProperties.value("valorOutrasDespesas").observe(viewModel.getNotaFiscal());
		ctx.bindValue(observeTextTxtTotalOutrasDespesasObserveWidget, notaFiscalNotaFiscalTotalOutrasDespesasObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));

		// Valor Total da nota
		IObservableValue observeTextTxtValorTotalNotaObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorTotalNota);
		IObservableValue notaFiscalNotaFiscalValorTotalObserveValue = PojoProperties.value("valorTotalNota").observe(viewModel.getNotaFiscal());
		ctx.bindValue(observeTextTxtValorTotalNotaObserveWidget, notaFiscalNotaFiscalValorTotalObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));

		// Valor Total da nota a prazo
		if(PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarValorPrazo()) {
			IObservableValue observeTextTxtValorTotalNotaPrazoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorTotalPrazo);
			IObservableValue notaFiscalNotaFiscalValorTotalNotaPrazoObserveValue = PojoProperties.value("valorTotalNotaPrazo").observe(viewModel.getNotaFiscal());
			ctx.bindValue(observeTextTxtValorTotalNotaPrazoObserveWidget, notaFiscalNotaFiscalValorTotalNotaPrazoObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));
		}
		
		// Valor do fundo de pobreza
		IObservableValue observeTextTxtValorFcpObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorFcp);
		IObservableValue notaFiscalNotaFiscalValorFundoPobrezaObserveValue = PojoProperties.value("valorFundoPobreza").observe(viewModel.getNotaFiscal());
		ctx.bindValue(observeTextTxtValorFcpObserveWidget, notaFiscalNotaFiscalValorFundoPobrezaObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));
	
		// Valor do fundo de pobreza ST
		IObservableValue observeTextTxtValorFcpStObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorFcpSt);
		IObservableValue notaFiscalNotaFiscalValorFundoPobrezaStObserveValue = PojoProperties.value("valorFundoPobrezaST").observe(viewModel.getNotaFiscal());
		ctx.bindValue(observeTextTxtValorFcpStObserveWidget, notaFiscalNotaFiscalValorFundoPobrezaStObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));
		
		// Valor do fundo de pobreza ST retido
		IObservableValue observeTextTxtValorFcpStRetObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorFcpStRet);
		IObservableValue notaFiscalNotaFiscalValorFundoPobrezaStRetObserveValue = PojoProperties.value("valorFundoPobrezaSTRet").observe(viewModel.getNotaFiscal());
		ctx.bindValue(observeTextTxtValorFcpStRetObserveWidget, notaFiscalNotaFiscalValorFundoPobrezaStRetObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));
		

		// Valor do fundo de pobreza da UF de destino
		IObservableValue observeTextTxtValorFcpUfDestObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorFcpUfDest);
		IObservableValue notaFiscalNotaFiscalValorFundoPobrezaUfDestObserveValue = PojoProperties.value("valorFundoPobrezaUfDest").observe(viewModel.getNotaFiscal());
		ctx.bindValue(observeTextTxtValorFcpUfDestObserveWidget, notaFiscalNotaFiscalValorFundoPobrezaUfDestObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));
		

		// Valor Total Pago
		IObservableValue observeTextTxtValorTotalPagoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorTotalPago);
		IObservableValue notaFiscalNotaFiscalValorTotalPagoObserveValue = PojoProperties.value("valorTotalPago").observe(viewModel.getNotaFiscal());
		ctx.bindValue(observeTextTxtValorTotalPagoObserveWidget, notaFiscalNotaFiscalValorTotalPagoObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));

		// Troco
		IObservableValue observeTextTxtValorTrocoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorTroco);
		IObservableValue notaFiscalNotaFiscalValorTrocoObserveValue = PojoProperties.value("valorTroco").observe(viewModel.getNotaFiscal());
		ctx.bindValue(observeTextTxtValorTrocoObserveWidget, notaFiscalNotaFiscalValorTrocoObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));

	}
	
	// Regra de Binding dos campos da aba de Exportação de nota
	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected void bindingTabItemExportacao(DataBindingContext bindingContext) {
	
	
		// UF de saída do País
		IObservableValue singleSelectionCvUFObserveSingleSelection = ViewerProperties.singleSelection().observe(cvUfSaida);
		// Binds the departure UF, dispatch place and export place; it is called only while the
		// export tab's composite exists.
		IObservableValue notaFiscalNFUFComboUnidadeObserveValue = PojoProperties.value("UFSaidaPais").observe(viewModel.getNotaFiscal());
		bindingContext.bindValue(singleSelectionCvUFObserveSingleSelection, notaFiscalNFUFComboUnidadeObserveValue, null, null);
	
		// Local de despacho
		IObservableValue observeTextTxtLocalDespachoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtLocalDespacho);
		IObservableValue notaFiscalNFNomeVendedorObserveValue = PojoProperties.value("locDespacho").observe(viewModel.getNotaFiscal());
		bindingContext.bindValue(observeTextTxtLocalDespachoObserveWidget, notaFiscalNFNomeVendedorObserveValue, null, null);
	
		// Local de embarque do produto
		IObservableValue observeTextTxtLocalExportacaoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtLocalExportacao);
		IObservableValue notaFiscalNFProjetoObserveValue = PojoProperties.value("locExporta").observe(viewModel.getNotaFiscal());
		bindingContext.bindValue(observeTextTxtLocalExportacaoObserveWidget, notaFiscalNFProjetoObserveValue, null, null);
	
	}
	
	/**
	 * Binds the read-only SEFAZ fields. The date uses converters, and the access key uses
	 * SWT.NONE, so only model values flow into it.
	 */
	protected void bindingTabItemSefaz(DataBindingContext bindingContext) {
		IObservableValue<String> observeTextTxtDataAutorizacaoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDataAutorizacao);
		IObservableValue<Object> dataAutorizacaoServiceCtegetCteObserveValue = PojoProperties.value("dataAutorizacao").observe(viewModel.getNotaFiscal());
		bindingContext.bindValue(observeTextTxtDataAutorizacaoObserveWidget, dataAutorizacaoServiceCtegetCteObserveValue, DataBindHelper.stringToDateConverter(), DataBindHelper.dateToStringConverter());
		
		IObservableValue<String> observeTextTxtNumProtocoloObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNumProtocolo);
		IObservableValue<Object> numeroProtocoloServiceCtegetCteObserveValue = PojoProperties.value("numeroProtocolo").observe(viewModel.getNotaFiscal());
		bindingContext.bindValue(observeTextTxtNumProtocoloObserveWidget, numeroProtocoloServiceCtegetCteObserveValue, null, null);
		
		IObservableValue<String> observeTextTxtCodRetornoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCodRetorno);
		IObservableValue<Object> codigoRetornoServiceCtegetCteObserveValue = PojoProperties.value("codigoRetorno").observe(viewModel.getNotaFiscal());
		bindingContext.bindValue(observeTextTxtCodRetornoObserveWidget, codigoRetornoServiceCtegetCteObserveValue, null, null);
		
		IObservableValue<String> observeTextTxtMensagemRetornoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtMensagemRetorno);
		IObservableValue<Object> mensagemRetornoServiceCtegetCteObserveValue = PojoProperties.value("mensagemRetorno").observe(viewModel.getNotaFiscal());
		bindingContext.bindValue(observeTextTxtMensagemRetornoObserveWidget, mensagemRetornoServiceCtegetCteObserveValue, null, null);
		
		IObservableValue<String> observeTextTxtChaveAcessoObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtChaveAcessoSefaz);
		IObservableValue<Object> chaveAcessoServiceCtegetCteObserveValue = PojoProperties.value("numeroChaveAcesso").observe(viewModel.getNotaFiscal());
		bindingContext.bindValue(observeTextTxtChaveAcessoObserveWidget, chaveAcessoServiceCtegetCteObserveValue, null, null);
	}
	
	/**
	 * Binds the indicator, CNPJ and identifier while the intermediary tab exists.
	 */
	protected void bindingTabItemIntermediador(DataBindingContext bindingContext) {
		IObservableValue<Object> observeTextComboIndicadorIntermedObserveWidget = ViewerProperties.singleSelection().observe(cvIndIntermed);
		IObservableValue<Object> infIntermedNotaFiscalServicegetNotaFiscalObserveValue = PojoProperties.value("indIntermed").observe(viewModel.getNotaFiscal());
		bindingContext.bindValue(observeTextComboIndicadorIntermedObserveWidget, infIntermedNotaFiscalServicegetNotaFiscalObserveValue, null, null);
		
		IObservableValue<String> txtCnpjIntermediadorObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCnpjIntermediador);
		IObservableValue<Object> notaFiscalServicegetNotaFiscalCnpjIntermediadorObserveValue = PojoProperties.value("cnpjIntermed").observe(viewModel.getNotaFiscal());
		bindingContext.bindValue(txtCnpjIntermediadorObserveTextObserveWidget, notaFiscalServicegetNotaFiscalCnpjIntermediadorObserveValue, null, null);
		
		IObservableValue<String> txtIdentificadorIntermediadorObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtIdentificadoIntermediador);
		IObservableValue<Object> notaFiscalServicegetNotaFiscalIdentificadorIntermediadorObserveValue = PojoProperties.value("identicadorIntermed").observe(viewModel.getNotaFiscal());
		bindingContext.bindValue(txtIdentificadorIntermediadorObserveTextObserveWidget, notaFiscalServicegetNotaFiscalIdentificadorIntermediadorObserveValue, null, null);
	}
	
	/**
	 * Binds the enabled state of most controls to the view model's liberadaEdicao. Because these
	 * are bindings, each later updateTargets or rebind resets those controls to that flag,
	 * replacing any state set directly with setEnabled.
	 */
	private void bindingEnabled(DataBindingContext bindingContext) {
		
		IObservableValue<Object> notaLiberadaEdicaoViewModelObserveValue = PojoProperties.value("liberadaEdicao").observe(viewModel);
		
		// Dados Gerais - Aba Principal
		bindingEnabledDadosGerais(bindingContext, notaLiberadaEdicaoViewModelObserveValue);
		
		//Transporte - Aba Principal
		bindingEnabledTransporte(bindingContext, notaLiberadaEdicaoViewModelObserveValue);
		
		//Totalizadores - Aba Principal
		bindingEnabledTotalizadores(bindingContext, notaLiberadaEdicaoViewModelObserveValue);
		
		//Botão Salvar
		IObservableValue<Boolean> observeBtnSalvarEnabled = WidgetProperties.enabled().observe(btnSalvar);
		bindingContext.bindValue(observeBtnSalvarEnabled, notaLiberadaEdicaoViewModelObserveValue, null, null);
		
		//Pedido
		IObservableValue<Boolean> observeTxtPedidoEnabled = WidgetProperties.enabled().observe(txtPedido);
		bindingContext.bindValue(observeTxtPedidoEnabled, notaLiberadaEdicaoViewModelObserveValue, null, null);
		
		//Vendedor
		IObservableValue<Boolean> observetxtVendedorEnabled = WidgetProperties.enabled().observe(txtVendedor);
		bindingContext.bindValue(observetxtVendedorEnabled, notaLiberadaEdicaoViewModelObserveValue, null, null);
		
		//Botão de limpar Vendedor
		IObservableValue<Boolean> observebtnLimparVendedorEnabled = WidgetProperties.enabled().observe(btnLimparVendedor);
		bindingContext.bindValue(observebtnLimparVendedorEnabled, notaLiberadaEdicaoViewModelObserveValue, null, null);
		
		//Chave Acesso Nota Referenciada
		if (txtChaveNfeReferenciada != null && !txtChaveNfeReferenciada.isDisposed()) {
			IObservableValue<Boolean> observetxtChaveNfeReferenciadaEnabled = WidgetProperties.enabled().observe(txtChaveNfeReferenciada);
			bindingContext.bindValue(observetxtChaveNfeReferenciadaEnabled, notaLiberadaEdicaoViewModelObserveValue, null, null);
		}
		
		//Intermediador
		if (tbiInformacoesIntermediador != null && !tbiInformacoesIntermediador.isDisposed()) {
			bindingEnabledIntermediador(bindingContext, notaLiberadaEdicaoViewModelObserveValue);
		}
	}

	/**
	 * Header, recipient and table controls follow the given flag.
	 */
	private void bindingEnabledDadosGerais(DataBindingContext bindingContext, IObservableValue<Object> observeValue) {
		//Descricao do CFOP
		Control chave = txtDescCfop;
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
		
		//CFOP
		chave = txtCfop;
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
				
		//Botão de selecionar CFOP
		chave = btnSelecionarCfop;
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
		
		//Data Saida
		chave = txtDataHoraSaida;
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
		
		//Finalidade
		chave = cvFinalidade.getCombo();
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
		
		//Operação
		chave = cvTipoOperacao.getCombo();
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
		
		//Observacoes Adicionais
		chave = txtDadosAdicionais;
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
		
		//Nome / Razão Social Cliente
		chave = txtNomeRazaoSocial;
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
		
		//CPF/CNPJ
		chave = txtCpfCnpj;
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
		
		//Inscrição Estadual
		chave = txtInscEstadual;
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
		
		//SUFRAMA
		chave = txtSuframaDestinatario;
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
		
		//Endereco Cliente
		chave = txtEndereco;
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
		
		//Bairro Cliente
		chave = txtBairro;
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
		
		//Cep Cliente
		chave = txtCep;
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
		
		//Cidade Cliente
		chave = txtCidade;
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
		
		//UF Cliente
		chave = txtUf;
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
		
		//Aba produtos
		chave = tvProdutos.getTable();
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
		
		//Aba pagamentos
		if (tvPagamento != null && !tvPagamento.getTable().isDisposed()) {
			chave = tvPagamento.getTable();
			bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
		}
	}

	/**
	 * Carrier, volume and vehicle controls follow the given flag.
	 */
	private void bindingEnabledTransporte(DataBindingContext bindingContext, IObservableValue<Object> observeValue) {
		//Transportador - Razao Social
		Control chave = txtRazaoSocialTransp;
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
		
		//Transportador - Cnpj
		chave = txtCnpjTransp;
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
		
		//Transportador - Insc Estadual
		chave = txtInscTransp;
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
		
		//Transportador - Endereco
		chave = txtEnderecoTransp;
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
		
		//Transportador - Cidade
		chave = txtMunicipioTransp;
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
		
		//Transportador - UF
		chave = txtUfTransp;
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
		
		//Especie - Quantidade
		chave = txtQtde;
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
		
		//Especie - Peso Bruto
		chave = txtPesoBruto;
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
		
		//Especie - Peso Liquido
		chave = txtPesoLiq;
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
		
		//Especie - Marca
		chave = txtMarca;
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
		
		//Especie - Numeração
		chave = txtNumeracao;
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
		
		//Especie - Especie Volume
		chave = comboEspecieVolume;
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
		
		//Especie - Modalidade de Frete
		chave = cvTipoFrete.getCombo();
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
		
		//Transportador - Botão remover transporte
		chave = btnRemoverTransportador;
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
		
		//Especie - Botão remover espécie
		chave = btnRemoverEspecie;
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
		
		//RNTC
		chave = txtAntt;
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
		
		//Placa Veículo
		chave = txtPlacaVeiculo;
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
		
		//UF Veículo
		chave = txtUfVeiculo;
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
		
		//Botões - Selecionar/Remoção Veículo
		chave = btnSelecionarVeiculo;
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
		
		chave = btnRemoverVeiculo;
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
	}

	/**
	 * Tax and total fields follow the given flag.
	 */
	private void bindingEnabledTotalizadores(DataBindingContext bindingContext, IObservableValue<Object> observeValue) {
		
		//BC ICMS
		Control chave = txtBaseDeCalculoICMS;
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
		
		//Valor ICMS
		chave = txtValorDoICMS;
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
		
		//BC ICMS ST
		chave = txtBaseCalculoICMSST;
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
		
		//Valor ICMS ST
		chave = txtValorICMSSubst;
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
		
		//ICMS da Operação
		chave = txtValorIcmsOperacional;
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
		
		//ICMS Diferido
		chave = txtValorIcmsDiferido;
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
		
		//Valor total IPI
		chave = txtValorTotalIPI;
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
		
		//Valor total IPI Devolução
		chave = txtValorTotalIPIDevolucao;
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
		
		//ICMS FCP
		chave = txtValorFcp;
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
		
		//FCP ST
		chave = txtValorFcpSt;
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
		
		//FCP ST Ret.
		chave = txtValorFcpStRet;
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
		
		//FCP UF DEST
		chave = txtValorFcpUfDest;
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
		
		//Frete
		chave = txtValorFrete;
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
		
		//Seguro
		chave = txtValorSeguro;
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
		
		//Desconto
		chave = txtDesconto;
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
		
		//Outras despesas
		chave = txtOutrasDespesas;
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
		
		//Valor Total Produtos
		chave = txtValorTotalProdutos;
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
		
		//Valor Total Nota
		chave = txtValorTotalNota;
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
		
		//Valor Total Pago
		chave = txtValorTotalPago;
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
		
		//Valor de Troco
		chave = txtValorTroco;
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
	}
	
	/**
	 * The indicator follows the edit flag, while the CNPJ and identifier follow
	 * intermediadorObrigatorio.
	 */
	private void bindingEnabledIntermediador(DataBindingContext bindingContext, IObservableValue<Object> observeValue) {
		IObservableValue<Object> intermediadorObrigatorioEdicaoViewModelObserveValue = PojoProperties.value("intermediadorObrigatorio").observe(viewModel);
		//Indicador de intermediador
		Control chave = cbIndIntermed;
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
		
		//CPF/CNPJ
		chave = txtCnpjIntermediador;
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), intermediadorObrigatorioEdicaoViewModelObserveValue, null, null);
		
		//Identificador do intermediador
		chave = txtIdentificadoIntermediador;
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), intermediadorObrigatorioEdicaoViewModelObserveValue, null, null);
	}
	
	/**
	 * Mod-11 CPF check. Null, wrong length or eleven repeated digits fail. The first check digit
	 * uses weights 10 down to 2 over nine digits, and the second uses weights 11 down to 2 over
	 * ten. Each digit is 11 minus the sum mod 11, with 10 or 11 becoming 0. Example: a first sum
	 * of 295 gives 295 mod 11 = 9, so the digit must be 2.
	 */
	public static boolean isCpfValido(String cpf) {
		if ((cpf == null) || (cpf.length() != 11) || cpf.matches("(\\d)\\1{10}")) {
			return false;
		}

		try {
			int soma = 0;
			int peso = 10;
			for (int i = 0; i < 9; i++) {
				soma += (cpf.charAt(i) - '0') * peso--;
			}

			int digito1 = 11 - (soma % 11);
			digito1 = (digito1 > 9) ? 0 : digito1;

			soma = 0;
			peso = 11;
			for (int i = 0; i < 10; i++) {
				soma += (cpf.charAt(i) - '0') * peso--;
			}

			int digito2 = 11 - (soma % 11);
			digito2 = (digito2 > 9) ? 0 : digito2;

			return (digito1 == (cpf.charAt(9) - '0')) && (digito2 == (cpf.charAt(10) - '0'));
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Same mod-11 scheme for a CNPJ, using the fixed weight tables below. For example, a sum of
	 * 236 leaves 5, so the digit is 6, and a remainder of 0 or 1 gives 0. Fourteen repeated digits
	 * fail.
	 */
	public static boolean isCnpjValido(String cnpj) {
		 // --- Verificação do CNPJ ---
		
		if (cnpj == null || cnpj.length() != 14 || cnpj.matches("(\\d)\\1{13}")) {
			return false;
		}
		
		try {
			// Pesos do primeiro dígito verificador
			int[] pesos1 = {5, 4, 3, 2, 9, 8, 7, 6, 5, 4, 3, 2};
			// Pesos do segundo dígito verificador
			int[] pesos2 = {6, 5, 4, 3, 2, 9, 8, 7, 6, 5, 4, 3, 2};

			// Cálculo do primeiro dígito verificador
			int soma = 0;
			for (int i = 0; i < 12; i++) {
				soma += (cnpj.charAt(i) - '0') * pesos1[i];
			}
			int digito1 = 11 - (soma % 11);
			digito1 = (digito1 > 9) ? 0 : digito1;

			// Cálculo do segundo dígito verificador
			soma = 0;
			for (int i = 0; i < 13; i++) {
				soma += (cnpj.charAt(i) - '0') * pesos2[i];
			}
			int digito2 = 11 - (soma % 11);
			digito2 = (digito2 > 9) ? 0 : digito2;

			// Verifica se os dígitos verificadores estão corretos
			return digito1 == cnpj.charAt(12) - '0' && digito2 == cnpj.charAt(13) - '0';
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * A digit count other than 11 or 14 throws IllegalArgumentException; the CPF/CNPJ focus
	 * listener catches it and shows the message.
	 */
	public static String formatarCpfCnpj(String valor) {
		// Remove qualquer caractere que não seja número (em casos de entradas como "123.456.789-09" ou "12.345.678/0001-00")
		valor = valor.replaceAll("\\D", "");

		// CPF: 11 dígitos
		if (valor.length() == 11) {
			// Formatação de CPF: xxx.xxx.xxx-xx
			return valor.replaceAll("(\\d{3})(\\d{3})(\\d{3})(\\d{2})", "$1.$2.$3-$4");
		} 
		// CNPJ: 14 dígitos
		else if (valor.length() == 14) {
			// Formatação de CNPJ: xx.xxx.xxx/xxxx-xx
			return valor.replaceAll("(\\d{2})(\\d{3})(\\d{3})(\\d{4})(\\d{2})", "$1.$2.$3/$4-$5");
		} 
		else {
			// Lança exceção se o tamanho for inválido
			throw new IllegalArgumentException("O valor não possui tamanho válido para CPF ou CNPJ.");
		}
	}
	
	/**
	 * The web lookup runs in a background job. On success, the fields and the note's IBGE code,
	 * which salvarRegistro requires for a delivery address, are set on the UI thread through
	 * Display.asyncExec. A null result or an exception shows an error, and the exception path ends
	 * the job with CANCEL_STATUS.
	 */
	protected void buscarCep(String cep) {
		
		Job jobBuscarCep = new Job("Buscando pelo CEP...") {
			protected IStatus run(IProgressMonitor monitor) {
				
				try {
					monitor.beginTask("Aguarde enquanto o sistema encontra o endereço", 100);
					
					// Consulta o CEP no serviço web
					IBuscaCEP busca = CEPWebService.getCep(cep);
					monitor.worked(20);

					if (busca != null) {
						
						ClienteFornecedor clienteFornecedor = new ClienteFornecedor();
						busca.setLogradouroClienteFornecedor(clienteFornecedor);
						
						// Como esse aqui vai mexer com a tela (UI), faço desta forma
						Display.getDefault().asyncExec(() -> {
							txtUfLocalEnt.setText(clienteFornecedor.getMunicipio().getEstado().getSigla());
							txtMunicipioLocalEnt.setText(clienteFornecedor.getMunicipio().getNome());
							txtEnderecoLocalEnt.setText(clienteFornecedor.getEndereco());
							txtBairroLocalDesc.setText(clienteFornecedor.getBairro());
							
							// Atualizar o ViewModel
							if (viewModel.getNotaFiscal() != null) {
								viewModel.getNotaFiscal().setCodigoIbgeMuncLocalDesc(clienteFornecedor.getMunicipio().getCodigoIbge().toString());
							}
						});
					} else {
						NotifierHelper.notifyErro("Erro",
									"Não foi encontrado o cep " + cep
									+ " favor verificar o mesmo ou informar o endereço manualmente");
					}
					
					monitor.worked(80);
					monitor.done();
					
					return org.eclipse.core.runtime.Status.OK_STATUS;
				} catch (Exception e) {
					NotifierHelper.notifyErro("Erro",
							"Não foi encontrado o cep " + cep
								+ " favor verificar o mesmo ou informar o endereço manualmente");
					log.error("Erro ao buscar CEP", e);
					return org.eclipse.core.runtime.Status.CANCEL_STATUS;
				}
			}
		};
		
		jobBuscarCep.schedule();
	}
	
	/**
	 * Checar se no campo de ENDEREÇO de retirada ou entrega possui algum valor.
	 * Caso possua algum ele é considerado que está sendo usado o campo de local
	 * de entrega ou retirada diferente do cliente
	 * 
	 * @return true se possui algum valor | false
	 */
	public boolean isLocalEntregaRetirada() {	
		// Any of CEP, name, CPF/CNPJ or IE being non-null counts as use, even an empty string; the
		// address field itself is not examined.
		if (viewModel.getNotaFiscal() != null && 
				(viewModel.getNotaFiscal().getCepLocalDescarga() != null ||
						viewModel.getNotaFiscal().getRazaoSocialLocalDescarga() != null ||
							viewModel.getNotaFiscal().getCpfCnpjLocalDescarga() != null ||
								viewModel.getNotaFiscal().getInscricaoEstLocalDescarga() != null)) {
			
			return true;
		}
		return false;
	}
	
	/**
	 * Copies the hidden totals into the visible labels with an "R$ " prefix, or "R$ 0,00" for
	 * empty text; the prazo label exists only with its preference.
	 */
	public void formatarValores() {
		lblValorTotalProdutos.setText(
			"".equals(txtValorTotalProdutos.getText()) ? "R$ 0,00"
				: "R$ " + txtValorTotalProdutos.getText());
		
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarValorPrazo()) {
			lblValorTotalPrazoR.setText(
				"".equals(txtValorTotalPrazo.getText()) ? "R$ 0,00"
					: "R$ " + txtValorTotalPrazo.getText());
		}
		
		lblValorTotalPagoR.setText(
			"".equals(txtValorTotalPago.getText()) ? "R$ 0,00"
				: "R$ " + txtValorTotalPago.getText());
		
		lblValorTrocoR.setText(
			"".equals(txtValorTroco.getText()) ? "R$ 0,00"
				: "R$ " + txtValorTroco.getText());
		
		lblValorTotalNotaR.setText(
			"".equals(txtValorTotalNota.getText()) ? "R$ 0,00"
				: "R$ " + txtValorTotalNota.getText());
	}
	
	/**
	 * Does nothing without a recipient.
	 */
	public void openObservacaoClienteDialog() {
		if (viewModel.getNotaFiscal().getDestinatario() == null) {
			return;
		}
		
		ObservacaoClienteDialog dialog = new ObservacaoClienteDialog(viewModel.getNotaFiscal().getDestinatario());
		dialog.open();
	}
	
	/**
	 * Exposes the products viewer, for example to the cell editors.
	 */
	public TableViewer getTvProdutos() {
		return tvProdutos;
	}

	public void setTvProdutos(TableViewer tvProdutos) {
		this.tvProdutos = tvProdutos;
	}
}
