package br.com.velvonor.ecf.telas.editors;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ImpostoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.TabelaPrecoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.services.CFOPService;
import br.com.velvonor.ecf.aplicacao.services.EspecieVolumeService;
import br.com.velvonor.ecf.aplicacao.services.TabelaPrecoService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.VeiculoViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.nfe.NotaFiscalViewModel;
import br.com.velvonor.ecf.dominio.modelo.cfop.CFOP;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.TabelaPreco;
import br.com.velvonor.ecf.dominio.modelo.especieVolume.EspecieVolume;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.ItemNotaFiscal;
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
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;
import br.com.velvonor.ecf.telas.widgets.NumberTextField;
import br.com.velvonor.ecf.telas.widgets.SimpleAutoComplete;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.TipoFreteNotaEnum;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.databinding.viewers.ObservableListContentProvider;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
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
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

public class NotaFiscalEditor extends VelvonorEditor { 
	private static Logger log = Logger.getLogger(NotaFiscalEditor.class);
	private NotaFiscalViewModel viewModel = new NotaFiscalViewModel();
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
	private Text txtAntt;
	private Text txtPlacaVeiculo;
	private Text txtUfVeiculo;
	private TabFolder tabFolder;
	/**
	 * Values offered by the emission type combo: 0 is Entrada and 1 is Saída.
	 */
	private List<Integer> tipos = Arrays.asList(0, 1);
	private List<EspecieVolume> especies = new EspecieVolumeService().findAll();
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
	private Text txtValorFrete;
	private Text txtValorSeguro;
	private Text txtDesconto;
	private Text txtOutrasDespesas;
	private Text txtValorTotalIPI;
	private MoneyTextField txtValorTotalProdutos;
	private MoneyTextField txtValorTotalNota;
	private TableViewer tvProdutos;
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
	private Text txtPedido;
	private Text txtDataHoraSaida;
	private ComboViewer cvTipoOperacao;
	private ComboViewer cvFinalidade;
	public ComboViewer cvTipoTaxa;
	private Text txtVendedor;
	private Composite compositeSefaz;
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Section sctnEmitente;
	private Composite compositeEmitente;
	private Composite compositeDestinatario;
	private Composite compositeProdutos;
	private Composite compositeDadosAdicionais;
	private Composite compositeVeiculo;
	private Composite compositeLocalEntregaRetirada;
	private Composite compositeIpi;
	private Composite compositeOutrosValores;
	private Composite compositeTotal;
	private Button btnProduto;
	private Button btnDestinatario;
	private Button btnContranotaProdutorRural;
	private Button btnPagamento;
	private Composite compositeFundoCombatePobreza;
	private Text txtValorFcp;
	private Text txtValorTotalIPIDevolucao;
	private Text txtValorFcpSt;
	private Text txtValorFcpStRet;
	private Text txtValorFcpUfDest;
	private MoneyTextField txtValorTotalPago;
	private MoneyTextField txtValorTroco;
	private Text txtTaxaServico;
	private Text txtTotalOutrasDespesas;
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
	private MoneyTextField txtValorTotalPrazo;
	private Text txtSuframaDestinatario;
	private Text txtRazaoSocialLocalEnt;
	private Text txtCnpjLocalEnt;
	private Text txtInscEstLocalEnt;
	private Text txtEnderecoLocalEnt;
	private Text txtCepLocalEnt;
	private Text txtMunicipioLocalEnt;
	private Text txtUfLocalEnt;
	private Text txtTelefoneLocalEnt;
	private Text txtNumeroLocalEnt;
	private boolean isModifyingText = false;
	private boolean isModifyingTextTelefone = false;
	private Text txtBairroLocalDesc;
	private String[] cfops = new CFOPService().getCodigos();
	private Composite compositeTbTotalizadores;

	@Override
	protected void addComponents(Composite compositeTop) { 
		compositePrincipal = compositeTop;
		compositePrincipal.setLayout(new GridLayout(16, false));
		setTitulo("Nota fiscal eletrônica (NF-e)");
		setImagem(ResourceManager.getPluginImage("nfe/nfeLogo32.png"));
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

		// The price table selector takes a column in this row, so the block beside it spans 3
		// columns instead of 4.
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
		btnLimparVendedor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				txtVendedor.setText("");
				viewModel.getNotaFiscal().setVendedorFuncionario(null);
			}
		});
		formToolkit.adapt(btnLimparVendedor, true, true);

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
		txtTaxaServico.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent e) {
				String tipoTaxaSelecionado = cvTipoTaxa.getCombo().getText();
				// Leaving the service fee field reapplies the fee to every item, using the
				// selected type's symbol, then recalculates and rebinds.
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
		cvTipoTaxa.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				TipoTaxaServicoPreferenciaEnum tipo = (TipoTaxaServicoPreferenciaEnum) element;
				return tipo.getSimbolo();
			}
		});
		cvTipoTaxa.setInput(TipoTaxaServicoPreferenciaEnum.values());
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
		btnLimparTaxaServico.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Clearing the fee zeroes it on the note and also removes it from each item.
				viewModel.getNotaFiscal().setTaxaServico(BigDecimal.ZERO);
				viewModel.removerTaxaServicoItens();
				initDataBinding();
			}
		});
		btnLimparTaxaServico.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		formToolkit.adapt(btnLimparTaxaServico, true, true);

		dtEmissao = new DateChooserComboAdapter(composite_8, SWT.BORDER, viewModel.getNotaFiscal().getDataEmissao());
		dtEmissao.setEnabled(false);
		formToolkit.adapt(dtEmissao, true, true);

		FormattedText ftDataHoraSaida = new FormattedText(composite_8, SWT.BORDER);
		ftDataHoraSaida.setFormatter(new DateTimeFormatter("dd/MM/yyyy HH:mm:ss"));
		txtDataHoraSaida = ftDataHoraSaida.getControl();
		txtDataHoraSaida.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtDataHoraSaida, true, true);
		txtDataHoraSaida.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				try {
					String txtDataHora = txtDataHoraSaida.getText();
					// An empty field, or the untouched date/time mask, clears the exit date
					// instead of attempting a parse.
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
				// 0 is shown as "Entrada" and any other value as "Saída". This matches the two
				// entries in tipos.
				if (val == 0)
					return "Entrada";
				return "Saída";
			}
		});

		cvTipoEmissao.addSelectionChangedListener(event -> {
			try {
				IStructuredSelection selecao = (IStructuredSelection) cvTipoEmissao.getSelection();
				if (selecao.isEmpty())
					return;
				String tipo = selecao.getFirstElement().toString();
				NotaFiscal notaFiscal = viewModel.getNotaFiscal();

				// For an outgoing note ("1"), the logged-in company becomes the issuer.
				if ("1".equals(tipo))
					setEmitenteEmpresaLogada();

				if (sctnEmitente != null && !sctnEmitente.isDisposed()) {
					// The issuer section stays expanded only while no issuer is set, so the user
					// notices it is missing.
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
		// A new editor defaults to index 1, "Saída". Once the note is saved the emission type can
		// no longer be changed.
		cvTipoEmissao.getCombo().select(1);
		boolean salva = viewModel.getNotaFiscal().isSalva();
		comboTipoEmissao.setEnabled(!salva);

		cvFinalidade = new ComboViewer(composite_6, SWT.READ_ONLY);
		cvFinalidade.setContentProvider(ArrayContentProvider.getInstance());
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
		txtCfop.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				if (StringUtils.isBlank(txtCfop.getText())) {
					// A blank code clears the operation nature, so the note has no CFOP until a
					// valid one is entered.
					txtDescCfop.setText("Selecione um CFOP utilizando o campo ao lado.");
					viewModel.getNotaFiscal().setNatureza(null);
				} else if (mapCodigoDescricaoCfop.containsKey(txtCfop.getText())) {
					// The CFOP is only applied when the typed code is an exact key in the
					// preloaded code map. Other text shows a "not found" message and clears the
					// nature.
					CFOP cfop = new CFOPService().find(mapCodigoDescricaoCfop.get(txtCfop.getText()));
					viewModel.getNotaFiscal().setNatureza(cfop);
					viewModel.getNotaFiscal().setDescricaoNatureza(cfop.getDescricaoShort());
					txtDescCfop.setText(cfop.getDescricaoShort());
					// A CFOP outside the state is incompatible with the in-person option "1", so
					// the presence indicator switches to "9" ("outros" in the list below).
					if (!new CFOPService().isCfopDentroEstado(cfop)
							&& viewModel.getNotaFiscal().getIndPres().equals("1"))
						viewModel.getNotaFiscal().setIndPres("9");
					// Focus moves to the next missing step: the recipient if none is set yet,
					// otherwise adding products.
					if (viewModel.getNotaFiscal().getDestinatario() == null)
						btnDestinatario.forceFocus();
					else
						btnProduto.forceFocus();
					initDataBinding();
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
		txtDescCfop.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// TAB would insert a tab character in this field, so it is cancelled and focus is
				// moved forward explicitly.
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

		composite_2 = new Composite(compositeTop, SWT.NONE);
		composite_2.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 16, 1));

		// Without the price table, the block spans one more column so the header row still fills
		// the 16-column grid.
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
		// The emission time is only set for a note that is not yet saved, so a saved note keeps
		// its original date.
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

		tvProdutos = new TableViewer(compositeProdutos, SWT.BORDER | SWT.FULL_SELECTION);
		tvProdutos.setContentProvider(new ObservableListContentProvider());

		tvProdutos.addDoubleClickListener(event -> {
			IStructuredSelection selecao = (IStructuredSelection) event.getSelection();

			if (selecao.isEmpty())
				return;

			List<ItemNotaFiscal> itens = viewModel.getNotaFiscal().getItensNotaFiscal();
			ItemNotaFiscal selecionado = (ItemNotaFiscal) selecao.getFirstElement();
			// Item positions are 1-based and the list is 0-based. Item 1 is stored at index 0.
			int posicaoItem = (selecionado.getPosicaoItem() - 1);

			try {
				// The dialog edits the selected item in place, so a clone is kept and put back at
				// the same index when the dialog is cancelled.
				ItemNotaFiscal selecionadoAntigo = selecionado.clone();

				AdicionarEditarItemNotaDialog dialogItemNota = new AdicionarEditarItemNotaDialog(selecionado,
						viewModel.getNotaFiscal());

				if (dialogItemNota.open() == Window.OK) {
					// Only an accepted edit triggers the recalculation of the note totals.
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
		tableProdutos.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// DEL
				if (e.character == 127) {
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
		tvcLinha.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public void update(ViewerCell cell) {
				// The "Nº" column shows the row's current index in the table plus one, not the
				// item's stored position.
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

				// An item without a discount value shows an empty total in this column.
				if (item.getValorDesconto() == null)
					return "";
				return formatarBigDecimal(item.getValorTotal());
			}
		});

		TableColumn tblclmnVlrTotal = tvcValorTotal.getColumn();
		tblclmnVlrTotal.setWidth(90);
		tblclmnVlrTotal.setText("Vlr. Total");

		TableViewerColumn tvcValorLiquido = new TableViewerColumn(tvProdutos, SWT.NONE);
		tvcValorLiquido.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ItemNotaFiscal item = ItemNotaFiscal.class.cast(element);

				// Net value is total minus discount, and a null discount counts as none. For
				// example, a total of 100.00 with a discount of 15.00 shows 85.00.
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
			mntmAlterarTabPreco.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					IStructuredSelection selecao = (IStructuredSelection) tvProdutos.getSelection();
					if (selecao.isEmpty()) {
						NotifierHelper.notifyWarn("Atenção!", "Selecione um produto!");
						return;
					}

					ItemNotaFiscal prod = (ItemNotaFiscal) selecao.getFirstElement();

					// Only products that have price tables offer a choice. The new unit price
					// times the quantity replaces the item total before taxes are recalculated.
					if (prod != null && !prod.getProduto().getProdutoTabelasPreco().isEmpty()) {
						TabelaPreco tabelaPrecoPadrao = DialogHelper
								.openTabelasPrecoSelectionDialogList(serviceTabelaPreco.findAll(prod.getProduto()), false);

						if (tabelaPrecoPadrao != null) {
							prod.setValorUnitario(TabelaPrecoHelper.calcularValorProduto(prod.getProduto(), tabelaPrecoPadrao));
							prod.setValorTotal(prod.getValorUnitario().multiply(prod.getQuantidade()));
							// A tax calculation error is logged only. The item keeps its new price
							// and the totals are still recomputed.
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
						// Removing the price table restores the product's commercial unit price,
						// rounded to 2 decimal places. For example, 10.456 becomes 10.46.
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

		txtNomeRazaoSocial = new Text(compositeDestinatario, SWT.BORDER);
		txtNomeRazaoSocial.setEditable(false);
		txtNomeRazaoSocial.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 8, 1));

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
		txtDadosAdicionais.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// TAB is swallowed in the multi-line text so it neither inserts a tab nor leaves
				// the field.
				if (e.keyCode == SWT.TAB)
					e.doit = false;
			}
		});
		txtDadosAdicionais.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		// The complementary information text is capped at 700 characters.
		txtDadosAdicionais.setTextLimit(700);

		// The company's default complementary text is only filled in for an unsaved note whose
		// field is still empty.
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
		btnRemoverTransportador.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Removing the carrier also removes the vehicle, since a vehicle is tied to its
				// carrier.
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
		btnSelecionarVeiculo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Veiculo v = DialogHelper.openVeiculoTransportadorSelectionDialog(new VeiculoViewModel().findAll());
				if (v != null) {
					viewModel.getNotaFiscal().setVeiculo(v);
					// Choosing a vehicle also sets that vehicle's carrier on the note.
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
		btnAdicionar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				VeiculoDialog vd = new VeiculoDialog();
				if (vd.open() == Window.OK) {
					VeiculoViewModel veiculoViewModel = new VeiculoViewModel();
					veiculoViewModel.setVeiculo(vd.getVeiculo());
					// The new vehicle is attached to the note only if saving it succeeded.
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
		txtRazaoSocialLocalEnt.setTextLimit(60);
		formToolkit.adapt(txtRazaoSocialLocalEnt, true, true);

		txtCnpjLocalEnt = new Text(compositeLocalEntregaRetirada, SWT.BORDER);
		GridData gd_txtCnpjLocalEnt = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_txtCnpjLocalEnt.widthHint = 100;
		txtCnpjLocalEnt.setLayoutData(gd_txtCnpjLocalEnt);
		formToolkit.adapt(txtCnpjLocalEnt, true, true);
		txtCnpjLocalEnt.setTextLimit(18);

		txtCnpjLocalEnt.addVerifyListener(event -> {
			String input = event.text;

			// Only digits, '.', '/' and '-' may be typed or pasted into the CPF/CNPJ field. Any
			// other character cancels the whole edit.
			if (!input.matches("[\\d./-]*"))
				event.doit = false;
		});

		txtCnpjLocalEnt.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				try {
					String cpfCnpj = txtCnpjLocalEnt.getText().trim();

					if (!cpfCnpj.isEmpty()) {
						// Eleven characters are checked as a CPF and fourteen as a CNPJ. Anything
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

		txtTelefoneLocalEnt.addVerifyListener(event -> {
			// Calling setText inside a verify listener fires the verify listener again, so this
			// flag stops the nested call from re-masking. The finally block always clears it.
			if (isModifyingTextTelefone) return;
	        isModifyingTextTelefone = true;

	        try {
	            String oldText = txtTelefoneLocalEnt.getText();
	            // Builds the text as it would be after the edit, then keeps digits only. More than
	            // 11 digits rejects the keystroke.
	            String newText = oldText.substring(0, event.start) + event.text + oldText.substring(event.end);

	            // Remove caracteres não numéricos
	            newText = newText.replaceAll("\\D", "");

	            if (newText.length() > 11) {
	                event.doit = false;
	                return;
	            }

	            // Formata o telefone
	            StringBuilder maskedText = new StringBuilder();
	            // Mask example for 11 digits: "11987654321" becomes "(11) 98765-4321". The area
	            // code is the first 2 digits, then digits 3 to 7, then the rest after the dash.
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
	            // The text was already replaced by hand above, so the original edit is cancelled
	            // to avoid inserting it twice.
	            event.doit = false;

	        } finally {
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
		txtNumeroLocalEnt.setTextLimit(4);
		formToolkit.adapt(txtNumeroLocalEnt, true, true);

		txtUfLocalEnt = new Text(compositeLocalEntregaRetirada, SWT.BORDER);
		txtUfLocalEnt.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		txtUfLocalEnt.setTextLimit(2);
		formToolkit.adapt(txtUfLocalEnt, true, true);

		txtCepLocalEnt = new Text(compositeLocalEntregaRetirada, SWT.BORDER);
		txtCepLocalEnt.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtCepLocalEnt, true, true);
		txtCepLocalEnt.setTextLimit(19);

		txtCepLocalEnt.addVerifyListener(event -> {
			if (isModifyingText) return;
	        // Same re-entrancy guard as the phone field: setText below triggers this listener
	        // again.
	        isModifyingText = true;

	        try {
	            String oldText = txtCepLocalEnt.getText();
	            String newText = oldText.substring(0, event.start) + event.text + oldText.substring(event.end);

	            // Remove caracteres não numéricos
	            newText = newText.replaceAll("\\D", "");

	            // A CEP has at most 8 digits, and a ninth digit is refused. At 6 to 8 digits a
	            // dash is inserted after the fifth, so "12345678" becomes "12345-678".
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
			@Override
			public void focusLost(FocusEvent e) {
				String cep = txtCepLocalEnt.getText().replaceAll("\\D", "");
				// The address lookup only runs when exactly 8 digits remain after stripping the
				// mask.
				if (!cep.isEmpty() && cep.length() == 8) buscarCep(cep);
			}
		});

		txtCepLocalEnt.setToolTipText(
				"Insira o CEP, sem traço, pressione TAB para que seja feita a busca do endereço do CEP informado.");
		txtCepLocalEnt.setTextLimit(9);
		cvTipoEntrega = new ComboViewer(compositeLocalEntregaRetirada, SWT.READ_ONLY);
		comboTipoEntrega = cvTipoEntrega.getCombo();
		comboTipoEntrega.setEnabled(true);
		comboTipoEntrega.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.paintBordersFor(comboTipoEntrega);

		cvTipoEntrega.add("Entrega");
		cvTipoEntrega.add("Retirada");
		comboTipoEntrega.select(0);
		// The pickup flag is true only when "Retirada" is selected. "Entrega" is the default.
		comboTipoEntrega.addListener(SWT.Selection, event -> viewModel.getNotaFiscal()
				.setRetirada("Retirada".equals(comboTipoEntrega.getItem(comboTipoEntrega.getSelectionIndex()))));

		TabItem tbiTotalizadores = new TabItem(tabFolder, SWT.NONE);
		tbiTotalizadores.setImage(ResourceManager.getPluginImage("caixa/cash16.png"));
		tbiTotalizadores.setText("Totalizadores e Pagamentos");

		compositeTbTotalizadores = new Composite(tabFolder, SWT.NONE);
		tbiTotalizadores.setControl(compositeTbTotalizadores);
		compositeTbTotalizadores.setLayout(new GridLayout(3, false));

		// A "contábil" note shows only totals, and other notes get the payment section. The
		// payment button below is disabled for "contábil" notes as well.
		if (viewModel.getNotaFiscal().isContabil())
			criarSectionTotalizador(compositeTbTotalizadores);
		else
			criarSectionPagamento(compositeTbTotalizadores);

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
		txtValorFrete.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// A blank freight value becomes zero. Totals are recalculated before the amount is
				// spread across the items.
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
		txtValorSeguro.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// A blank insurance value becomes zero, then it is recalculated and distributed
				// like freight.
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

		txtDesconto = new Text(compositeOutrosValores, SWT.BORDER);
		txtDesconto.setEditable(false);
		GridData gdTxtDesconto = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtDesconto.widthHint = 150;
		txtDesconto.setLayoutData(gdTxtDesconto);

		txtOutrasDespesas = new Text(compositeOutrosValores, SWT.BORDER);
		txtOutrasDespesas.addModifyListener(new ModifyListener() {
			private boolean isUpdating = false;

			@Override
			public void modifyText(ModifyEvent e) {
				// Writing the formatted value back fires this modify listener again, and this flag
				// makes that nested call return at once.
				if (isUpdating)
					return;
				try {
					isUpdating = true;
					String currentText = txtOutrasDespesas.getText();
					// The digits are read as cents. Typing "1234" gives 12.34, and "123456" gives
					// 1234.56, shown as "1.234,56" under a pt-BR default locale, since
					// String.format uses the default locale. Erasing every digit resets the field
					// to "0,00".
					String numericText = currentText.replaceAll("[^\\d]", "");
					if (numericText.isEmpty()) {
						txtOutrasDespesas.setText("0,00");
						return;
					}
					BigDecimal valor = new BigDecimal(numericText).movePointLeft(2);
					String formattedValue = String.format("%,.2f", valor);
					txtOutrasDespesas.setText(formattedValue);
					// Puts the caret at the end so the next typed digit is appended after the
					// reformat.
					txtOutrasDespesas.setSelection(txtOutrasDespesas.getText().length());
				} finally {
					isUpdating = false;
				}
			}
		});

		txtOutrasDespesas.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// Other expenses are distributed across the items first and only then are the
				// totals recalculated.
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

		txtValorTotalProdutos = new MoneyTextField(composite, SWT.RIGHT);
		txtValorTotalProdutos.setFont(SWTResourceManager.getFont("Segoe UI", 5, SWT.NORMAL));
		txtValorTotalProdutos.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, false, false, 1, 1));
		txtValorTotalProdutos.setEditable(false);
		// The money field stays hidden, and the label beside it is what shows the formatted total.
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

		// A note without a salesperson defaults to the logged-in user's employee, if the user has
		// one.
		if (viewModel.getNotaFiscal().getVendedorFuncionario() == null
				&& UsuarioHelper.getUsuarioLogado().getFuncionario() != null)
			atualizarVendedor(UsuarioHelper.getUsuarioLogado().getFuncionario());

		if (viewModel.getNotaFiscal().getVendedorFuncionario() != null)
			txtVendedor.setText(viewModel.getNotaFiscal().getVendedorFuncionario().getCodigoNome());

		btnDesconto = addBotao("Desconto | F2", new Action() {
			@Override
			public void run() {
				abrirDialogDesconto();
			}
		}, "assets/produto/procomao32.png", true);

		addBotao("Prévia da nota | F5", new Action() {
			@Override
			public void run() {
				String cb = cvTipoTaxa.getCombo().getText();
				if (cb.contains("%")) {
					// The range check runs only when the selected fee type's symbol contains "%".
					// The text is read with a comma as the decimal mark and rounded half-up to 2
					// places, so "100,004" becomes 100.00 and passes, while "100,01" is rejected
					// and the preview is not opened.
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

		btnPagamento = addBotao("Pagamento | F7", new Action() {
			@Override
			public void run() {
				viewModel.adicionarFormaPagamento(tvProdutos);
				atualizarFormasPagamento();
				bindingContext.updateTargets();
				formatarValores();

				// Converts the displayed total back into a number: "R$ 1.234,56" drops the prefix
				// and the thousands dots and swaps the comma for a point, giving 1234.56. It
				// assumes the label was just refreshed by formatarValores above.
				viewModel.getNotaFiscal().setValorTotalPago(new BigDecimal(txtValorTotalPago.getText().replace("R$ ", "")
						.replace(".", "").replace(",", ".")));
			}
		}, "assets/venda/money32.png", viewModel.getNotaFiscal().podeTransmitir() && !viewModel.getNotaFiscal().isContabil());

		btnDestinatario = addBotao("Destinatário | F8", new Action() {
			@Override
			public void run() {
				// With price tables enabled, changing the recipient first clears the price table
				// from the items, since it may not apply to the new recipient.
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

		addBotao("Autorizado xml", new Action() {
			@Override
			public void run() {
				CnpjAutorizadoXmlDialog cnpjAut = (viewModel.getNotaFiscal().getAutorizacaoXml().isEmpty()) ? new CnpjAutorizadoXmlDialog()
						: new CnpjAutorizadoXmlDialog(viewModel.getNotaFiscal().getAutorizacaoXml());
				// The authorized CNPJs are stored only when the dialog is confirmed with at least
				// one entry.
				if (cnpjAut.open() == Window.OK && !cnpjAut.getCnpjAutoXML().isEmpty() && cnpjAut.getCnpjAutoXML() != null) {
					log.info("Preechendo as informações dos CNPJ's Autorizados para download do XML");
					viewModel.getNotaFiscal().setCnpjAutoXML(cnpjAut.getCnpjAutoXML());
					viewModel.getNotaFiscal().setAutorizacaoXml(cnpjAut.getAutorizadosXmlList());
				}
			}
		}, "assets/terceiro/terceiros32.png", viewModel.getNotaFiscal().podeTransmitir());

		ativarDesativarInformacoesIntermediador();
		ativarDesativarDocumentosReferenciados();

		ativarDesativarTabItemExportacao();

		if (!salva)
			setEmitenteEmpresaLogada();

		// A new note that is not a duplicate starts with billing type 1.
		if (!salva && !viewModel.getNotaFiscal().isDuplicandoNfe())
			viewModel.getNotaFiscal().getNotaFiscalId().setTipoFaturamento(1);

		// The SEFAZ tab is created only when both a return code and a return message exist.
		if (viewModel.getNotaFiscal().getCodigoRetorno() != null && !viewModel.getNotaFiscal().getCodigoRetorno().isEmpty() &&
				viewModel.getNotaFiscal().getMensagemRetorno() != null && !viewModel.getNotaFiscal().getMensagemRetorno().isEmpty()) {
			tabItemSefaz();
			compositeSefaz.layout(true);
		}

		// A saved note keeps the series stored on it. A new note uses the company's preferred NF-e
		// series.
		if (viewModel.getNotaFiscal().isSalva())
			viewModel.atualizarNumeroNF(viewModel.getNotaFiscal().getNotaFiscalId().getSerie());
		else
			viewModel.atualizarNumeroNF(PreferenciaHelper.getPreferenciaEmpresaLogada().getSerieNfe());

		// The binding must exist before carregarLabels, bindingEnabled and the other calls below,
		// which read or enable the bound fields.
		initDataBinding();
		
		if (salva)
			carregarLabels();

		if (viewModel.getNotaFiscal().isDuplicandoNfe())
			carregarLabels();

		if (viewModel.getNotaFiscal() != null && viewModel.getNotaFiscal().getDestinatario() != null) {
			atualizarCamposCliFor();
			calcularValores();
		}

		// The fee is reapplied to the items after loading so the totals reflect the current fee.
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
}
