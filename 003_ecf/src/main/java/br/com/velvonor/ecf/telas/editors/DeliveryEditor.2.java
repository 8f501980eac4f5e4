package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.exceptions.NullComponentesPizzaException;
import br.com.velvonor.ecf.aplicacao.exceptions.NullParametroNcmException;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ModuloHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ProdutoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ValidatorHelper;
import br.com.velvonor.ecf.aplicacao.services.MunicipioService;
import br.com.velvonor.ecf.aplicacao.services.TaxaEntregaService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.ClienteFornecedorViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.DeliveryViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.GrupoImpressaoViewModel;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.Endereco;
import br.com.velvonor.ecf.dominio.modelo.delivery.Delivery;
import br.com.velvonor.ecf.dominio.modelo.delivery.FormaPagamentoDelivery;
import br.com.velvonor.ecf.dominio.modelo.delivery.ItemDelivery;
import br.com.velvonor.ecf.dominio.modelo.preferencia.TipoTaxaServicoPreferenciaEnum;
import br.com.velvonor.ecf.telas.dialogs.ClienteFornecedorDialog;
import br.com.velvonor.ecf.telas.dialogs.SolicitacaoSenhaDialog;
import br.com.velvonor.ecf.telas.notifier.cache.ImageCache;
import br.com.velvonor.ecf.telas.tree.contentProvider.ItemDeliveryTreeContentProvider;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;
import br.com.velvonor.ecf.telas.widgets.MunicipioAutoComplete;
import br.com.velvonor.ecf.telas.widgets.NumberTextField;
import br.com.velvonor.ecf.telas.widgets.SimpleAutoComplete;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.fieldassist.IContentProposalListener;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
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
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

public class DeliveryEditor extends VelvonorEditor {

	private DeliveryViewModel viewModelDelivery = new DeliveryViewModel();
	private ClienteFornecedorViewModel viewModelCliente = new ClienteFornecedorViewModel();
	private Button btnEmissaoCfeSat;

	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Logger log = Logger.getLogger(DeliveryEditor.class);

	private TableViewer tvAgrupados;
	private Label lblValorTaxaEntrega;
	private Label lblTotalDescontos;
	private Label lblTotal;
	private Label lblTotalPrazo;
	private Label lblValorAdicionais;

	private TabFolder tabFolderProdutos;

	private Text txtProdutoEan;

	private Integer sizeLabelGroup = 9;

	private Text txtDescricaoProduto;

	// CAMPOS CLIENTE
	private Text txtTelefone;
	private Text txtCliente;
	private Text txtCpfCNpj;
	private Text txtCep;
	private Text txtEndereco;
	private Text txtNumeroEndereco;
	private Text txtCidade;
	private Text txtBairro;
	private Text txtReferencia;

	// ENTREGADOR
	private Text txtEntregador;

	private Text txtValorEntrega;

	protected String stringCep;
	private Label lblValorTroco;
	private TreeViewer treeViewHistorico;
	private TableViewer tvFormasPagamento;

	private Label lblTotalPedidosCliente;
	private Label lblValorTotalPedidosCliente;
	private Button btnLimparEntregador;
	private Button btnLimparTaxaServico;
	private Button btnLimparTaxaEntrega;
	private Button btnDepartamento;
	private Button btnProduto;
	private Button btnAdicionais;
	private Button btnDesconto;

	private MenuItem mntmDuplicar;
	private MenuItem mntmCancelarFormaPagamento;

	private Text txtComplemento;
	private Button btnPagamento;
	private Button btnCliente;
	private Button btnLimparCliente;
	private Button btnBalcao;
	private Button btnDelivery;
	private Button btnObservacoes;
	private Button btnBuscarEntregador;
	private Button btnBuscarEndereco;
	private Button btnEditarCadastro;
	private Button btnNFCe;
	private Button btnAuxVenda;
	private Text txtTaxaServico;
	private Text txtTabelaPreco;
	private Button btnInfoCliente;
	private Text txtVendedor;
	private Button btnBuscarVendedor;
	private Button btnLimparVendedor;
	private ComboViewer cvTipoTaxa;

	@Override
	protected void addComponents(Composite compositeTop) {

		/* ----------------------------------------- INICIO LAYOUT ---------------------------------------- */
		compositeTop.setLayout(new GridLayout(2, false));

		Composite compositeEsquerda = formToolkit.createComposite(compositeTop, SWT.NONE);
		compositeEsquerda.setLayout(new GridLayout(1, false));
		GridData gdCompositeEsquerda = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gdCompositeEsquerda.heightHint = 400;
		gdCompositeEsquerda.minimumWidth = 378;
		compositeEsquerda.setLayoutData(gdCompositeEsquerda);
		formToolkit.paintBordersFor(compositeEsquerda);

		// SECAO DADOS CLIENTE
		Section sctnDadosCliente = formToolkit.createSection(compositeEsquerda,
				Section.TITLE_BAR);
		GridData gdSctnDadosCliente = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 2);
		gdSctnDadosCliente.heightHint = 130;
		sctnDadosCliente.setLayoutData(gdSctnDadosCliente);
		formToolkit.paintBordersFor(sctnDadosCliente);
		sctnDadosCliente.setText("Dados do cliente");
		btnEditarCadastro = new Button(sctnDadosCliente, SWT.NONE);
		btnEditarCadastro.setTouchEnabled(true);
		sctnDadosCliente.setTextClient(btnEditarCadastro);
		btnEditarCadastro.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (viewModelDelivery.getDelivery() != null && viewModelDelivery.getDelivery().getCliente() != null) {
					ClienteFornecedorDialog dialog = new ClienteFornecedorDialog(viewModelDelivery.getDelivery().getCliente());
					if (dialog.open() == Window.OK) {
						setClienteEndereco(viewModelCliente.find(dialog.getClienteFornecedor().getId()), false);
						atualizaBind();
					}
				}
			}
		});
		btnEditarCadastro.setBackground(sctnDadosCliente.getTitleBarGradientBackground());
		btnEditarCadastro.setImage(ImageEnum.ICONE_EDITAR.getImage());
		btnEditarCadastro.setEnabled(false);
		btnEditarCadastro.setToolTipText("Editar cadastro");
		formToolkit.adapt(btnEditarCadastro, true, true);

		Composite compositeStatus = formToolkit.createComposite(sctnDadosCliente, SWT.NONE);
		formToolkit.paintBordersFor(compositeStatus);
		sctnDadosCliente.setClient(compositeStatus);
		compositeStatus.setLayout(new GridLayout(6, false));

		Label lblTelefone = new Label(compositeStatus, SWT.NONE);
		lblTelefone.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTelefone, true, true);
		lblTelefone.setText("Telefone");

		txtTelefone = new NumberTextField(compositeStatus, SWT.BORDER);
		txtTelefone.setMessage("Digite e pressione enter");
		txtTelefone.setToolTipText("Digite o número de telefone e pressione enter");
		txtTelefone.addTraverseListener(e -> {
			if (e.detail == SWT.TRAVERSE_RETURN) {
				e.doit = false;
				String telefone = txtTelefone.getText();
				if(telefone.isEmpty()) {
					return;
				}
				List<ClienteFornecedor> clientes = viewModelCliente.findAllTelefone(telefone);
				if(clientes != null && !clientes.isEmpty()) {
					if(clientes.size() > 1) {
						ClienteFornecedor cliente = DialogHelper.openClienteSelectionDialogList(clientes);
						if(cliente != null) {
							controleEntrega(cliente);
							setClienteEndereco(cliente, false);
						}
					}else{
						setClienteEndereco(clientes.get(0), false);
					}
					txtCep.forceFocus();
				}else {
					setClienteEndereco( null, false);
					txtCliente.forceFocus();
				}
				verificarBotoes();
				atualizaBind();
			}
		});
		txtTelefone.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1,
				1));
		formToolkit.adapt(txtTelefone, true, true);

		btnDelivery = new Button(compositeStatus, SWT.RADIO);
		btnDelivery.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (btnDelivery.getSelection()) {
					viewModelDelivery.getDelivery().setDelivery(true);
					buscarVerificarTaxaEntrega();
					setTaxaServico(viewModelDelivery.getDelivery().isBalcao());
					viewModelDelivery.atualizarTaxaServicoItens();
					atualizarValorTotal();
					atualizaBind();
				}
			}
		});
		btnDelivery.setSelection(true);
		formToolkit.adapt(btnDelivery, true, true);
		btnDelivery.setText("Delivery");

		btnBalcao = new Button(compositeStatus, SWT.RADIO);
		btnBalcao.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (btnBalcao.getSelection()) {
					viewModelDelivery.getDelivery().setBalcao(true);
					buscarVerificarTaxaEntrega();
					viewModelDelivery.getDelivery().getModelo();
					setTaxaServico(viewModelDelivery.getDelivery()
							.isBalcao());
					viewModelDelivery.atualizarTaxaServicoItens();
					viewModelDelivery.getDelivery().setEntregador(null);
					atualizarValorTotal();
					atualizaBind();
				}
			}
		});
		btnBalcao.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3,
				1));
		formToolkit.adapt(btnBalcao, true, true);
		btnBalcao.setText("Balcão");

		Label lblCliente = new Label(compositeStatus, SWT.NONE);
		lblCliente.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1,
				1));
		formToolkit.adapt(lblCliente, true, true);
		lblCliente.setText("Cliente");

		txtCliente = new Text(compositeStatus, SWT.BORDER);
		txtCliente.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		formToolkit.adapt(txtCliente, true, true);

		btnInfoCliente = new Button(compositeStatus, SWT.NONE);
		formToolkit.adapt(btnInfoCliente, true, true);
		btnInfoCliente.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				openObservacaoClienteDialog();
			}
		});
		formToolkit.adapt(btnInfoCliente, true, true);
		btnInfoCliente.setImage(ResourceManager.getPluginImage("funcoes/about.png"));
		btnInfoCliente.setEnabled(false);
		btnInfoCliente.setToolTipText("Mostrar observações do cliente");


		btnLimparCliente = new Button(compositeStatus, SWT.NONE);
		btnLimparCliente.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPreco()){
					removerTabelaPreco();
					atualizarValorTotal();
					txtTabelaPreco.setText("");
					txtTabelaPreco.setEnabled(true);
				}

				setClienteEndereco(null, false);
				viewModelDelivery.getDelivery().setTelefone(null);
				verificarBotoes();
				atualizaBind();
				txtTelefone.forceFocus();
			}
		});
		formToolkit.adapt(btnLimparCliente, true, true);
		btnLimparCliente.setImage(ImageEnum.ICONE_LIMPAR.getImage());

		Label lblCpfcnpj = new Label(compositeStatus, SWT.NONE);
		lblCpfcnpj.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1,
				1));
		formToolkit.adapt(lblCpfcnpj, true, true);
		lblCpfcnpj.setText("CPF/CNPJ");

		txtCpfCNpj = new Text(compositeStatus, SWT.BORDER);
		GridData gdTxtCpfCNpj = new GridData(SWT.LEFT, SWT.FILL, false, false, 5, 1);
		gdTxtCpfCNpj.widthHint = 90;
		txtCpfCNpj.setLayoutData(gdTxtCpfCNpj);
		formToolkit.adapt(txtCpfCNpj, true, true);

		// SECAO ENDERECO
		Section sctnEndereco = formToolkit.createSection(compositeEsquerda,
				Section.TITLE_BAR);
		sctnEndereco.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnEndereco);
		sctnEndereco.setText("Endereço");
		btnBuscarEndereco = new Button(sctnEndereco, SWT.NONE);
		btnBuscarEndereco.setTouchEnabled(true);
		sctnEndereco.setTextClient(btnBuscarEndereco);
		btnBuscarEndereco.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (viewModelDelivery.getDelivery() != null && viewModelDelivery.getDelivery().getCliente() != null) {
					Endereco endereco = DialogHelper.openEnderecoSelectionDialogList(viewModelDelivery.getDelivery().getCliente().getAllEnderecos());
					if (endereco != null) {
						viewModelDelivery.setEnderecoDelivery(endereco);
						viewModelDelivery.findTaxaEntrega();
						atualizarValorTotal();
						atualizaBind();
					}
				}
			}
		});
		formToolkit.adapt(btnBuscarEndereco, true, true);
		btnBuscarEndereco.setBackground(sctnEndereco.getTitleBarGradientBackground());
		btnBuscarEndereco.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		btnBuscarEndereco.setEnabled(false);
		btnBuscarEndereco.setToolTipText("Selecione um endereço");
		formToolkit.adapt(btnBuscarEndereco, true, true);

		Composite compositeDadosConta = formToolkit.createComposite(sctnEndereco,
				SWT.NONE);
		formToolkit.paintBordersFor(compositeDadosConta);
		sctnEndereco.setClient(compositeDadosConta);
		compositeDadosConta.setLayout(new GridLayout(5, false));

		Label lblCep = new Label(compositeDadosConta, SWT.NONE);
		lblCep.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCep, true, true);
		lblCep.setText("CEP");

		txtCep = new NumberTextField(compositeDadosConta, SWT.BORDER);
		txtCep.setTextLimit(8);
		formToolkit.adapt(txtCep, true, true);
		txtCep.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				stringCep = txtCep.getText();

				if (stringCep == null || stringCep.isEmpty()
						|| stringCep.equals(viewModelDelivery.getDelivery().getCep()))
					return;

				viewModelDelivery.getDelivery().setCep(stringCep);
				buscarCep();
			}
		});
		txtCep.setTextLimit(8);
		GridData gdTxtCep = new GridData(SWT.LEFT, SWT.FILL, false, false, 4, 1);
		gdTxtCep.widthHint = 60;
		txtCep.setLayoutData(gdTxtCep);

		Label lblEndereo = new Label(compositeDadosConta, SWT.NONE);
		lblEndereo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1,
				1));
		formToolkit.adapt(lblEndereo, true, true);
		lblEndereo.setText("Endereço");

		txtEndereco = new Text(compositeDadosConta, SWT.BORDER);
		txtEndereco.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 4, 1));
		formToolkit.adapt(txtEndereco, true, true);

		Label lblNumero = new Label(compositeDadosConta, SWT.NONE);
		lblNumero.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1,
				1));
		formToolkit.adapt(lblNumero, true, true);
		lblNumero.setText("Número");

		txtNumeroEndereco = new Text(compositeDadosConta, SWT.BORDER);
		txtNumeroEndereco.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false, 1,
				1));
		formToolkit.adapt(txtNumeroEndereco, true, true);

		Label lblBairro = new Label(compositeDadosConta, SWT.NONE);
		lblBairro.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1,
				1));
		formToolkit.adapt(lblBairro, true, true);
		lblBairro.setText("Bairro");

		txtBairro = new Text(compositeDadosConta, SWT.BORDER);
		txtBairro.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		formToolkit.adapt(txtBairro, true, true);
		txtBairro.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				buscarVerificarTaxaEntrega();
			}
		});

		// Adicionando autocomplete do bairro
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {
				new SimpleAutoComplete(
						txtBairro,
						new TaxaEntregaService().getBairrosAutoComplete(),
						(IContentProposalListener) proposal -> {
							String[] selecionado = proposal.getContent().split(" - ");
							BigDecimal valor = new BigDecimal(FormatterHelper
									.getDecimal(selecionado[1])
									.replace(".", "").replace(",", "."));
							txtBairro.setText(selecionado[0]);
							viewModelDelivery.getDelivery()
									.setBairro(selecionado[0]);
							if(!viewModelDelivery.getDelivery().isBalcao()){
								viewModelDelivery.getDelivery().setTaxaEntrega(valor);
							}

							buscarVerificarTaxaEntrega();
						});
			}

		});

		Label lblComplemento = new Label(compositeDadosConta, SWT.NONE);
		lblComplemento.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1,
				1));
		formToolkit.adapt(lblComplemento, true, true);
		lblComplemento.setText("Complemento");

		txtComplemento = new Text(compositeDadosConta, SWT.BORDER);
		txtComplemento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 4,
				1));
		formToolkit.adapt(txtComplemento, true, true);

		Label lblCidade = new Label(compositeDadosConta, SWT.NONE);
		lblCidade.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1,
				1));
		formToolkit.adapt(lblCidade, true, true);
		lblCidade.setText("Cidade");

		txtCidade = new Text(compositeDadosConta, SWT.BORDER);
		txtCidade.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent e) {
				if(StringUtils.isBlank(txtCidade.getText())){
					viewModelDelivery.getDelivery().setCidade(null);
					buscarVerificarTaxaEntrega();
				}
			}

		});
		txtCidade.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false, 2, 1));
		formToolkit.adapt(txtCidade, true, true);

		// Adicionando auto complete de cidades
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {
				new MunicipioAutoComplete(txtCidade, proposal -> {
					String[] cidadeEstado = proposal.getContent().split(" - ");

					viewModelDelivery.getDelivery().setCidade(
							new MunicipioService().getByCidadeEstadoSiglaQueryNativa(
									cidadeEstado[0], cidadeEstado[1]));

					if (viewModelDelivery.getDelivery().getCidade() == null)
						return;

					buscarVerificarTaxaEntrega();
				});
			}

		});

		Label lblReferencia = new Label(compositeDadosConta, SWT.NONE);
		lblReferencia.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1,
				1));
		formToolkit.adapt(lblReferencia, true, true);
		lblReferencia.setText("Referência");

		txtReferencia = new Text(compositeDadosConta, SWT.BORDER);
		txtReferencia.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1,
				1));
		formToolkit.adapt(txtReferencia, true, true);

		// SECAO ULTIMOS PEDIDOS
		Section sctnUltimosPedidos = formToolkit.createSection(compositeEsquerda,
				Section.TITLE_BAR);
		sctnUltimosPedidos
				.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(sctnUltimosPedidos);
		sctnUltimosPedidos.setText("Últimos pedidos");
		sctnUltimosPedidos.setExpanded(true);

		Composite compositeUltimosPedidos = formToolkit.createComposite(
				sctnUltimosPedidos, SWT.NONE);
		formToolkit.paintBordersFor(compositeUltimosPedidos);
		sctnUltimosPedidos.setClient(compositeUltimosPedidos);
		compositeUltimosPedidos.setLayout(new GridLayout(2, false));

		treeViewHistorico = new TreeViewer(compositeUltimosPedidos, SWT.MULTI | SWT.BORDER
				| SWT.FULL_SELECTION);
		Tree treeItens = treeViewHistorico.getTree();
		GridData gdTreeItens = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		gdTreeItens.heightHint = 350;
		gdTreeItens.minimumWidth = 330;
		treeItens.setLayoutData(gdTreeItens);
		treeItens.setLinesVisible(true);
		treeItens.setHeaderVisible(true);
		treeViewHistorico.setContentProvider(new ItemDeliveryTreeContentProvider());
		formToolkit.paintBordersFor(treeItens);

		TreeViewerColumn trvcNumeroDelivery = new TreeViewerColumn(treeViewHistorico,
				SWT.NONE);
		trvcNumeroDelivery.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				if (element instanceof Delivery) {
					return ((Delivery) element).getId().toString();
				}

				return "";
			}
		});
		TreeColumn trclmnCodigo = trvcNumeroDelivery.getColumn();
		trclmnCodigo.setWidth(56);
		trclmnCodigo.setText("Número");

		TreeViewerColumn trvcData = new TreeViewerColumn(treeViewHistorico, SWT.NONE);
		trvcData.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				if (element instanceof Delivery) {
					return FormatterHelper
							.formatDate(((Delivery) element).getDataEmissao());
				}

				return "";
			}
		});
		TreeColumn trclDescricao = trvcData.getColumn();
		trclDescricao.setWidth(70);
		trclDescricao.setText("Data");

		TreeViewerColumn trvcDescricao = new TreeViewerColumn(treeViewHistorico, SWT.NONE);
		trvcDescricao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				if (element instanceof Delivery) {
					return ((Delivery) element).getDescricaoItensDelivery();
				} else if (element instanceof ItemDelivery) {
					return ((ItemDelivery) element).getDescricaoComAdicionais();
				}

				return "";
			}
		});
		TreeColumn trclmnQuantidade = trvcDescricao.getColumn();
		trclmnQuantidade.setWidth(160);
		trclmnQuantidade.setText("Descrição");

		TreeViewerColumn trvcValorPedido = new TreeViewerColumn(treeViewHistorico,
				SWT.NONE);
		trvcValorPedido.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				if (element instanceof Delivery) {
					return NumberFormat.getCurrencyInstance().format(
							((Delivery) element).getValorTotal());
				} else if (element instanceof ItemDelivery) {
					return NumberFormat.getCurrencyInstance().format(
							((ItemDelivery) element).getValorTotal());
				}

				return "";
			}
		});
		TreeColumn trclmnValorUnitrio = trvcValorPedido.getColumn();
		trclmnValorUnitrio.setWidth(60);
		trclmnValorUnitrio.setText("Valor");

		Menu menuItensUltimosPedidos = new Menu(treeItens);
		treeItens.setMenu(menuItensUltimosPedidos);

		mntmDuplicar = new MenuItem(menuItensUltimosPedidos, SWT.NONE);
		mntmDuplicar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (!isAberta() || viewModelDelivery.temPagamentoInformado())
					return;

				Delivery delivery = (Delivery) SelectionHelper
						.getObject(treeViewHistorico.getSelection());

				if (delivery == null)
					return;

				viewModelDelivery.duplicarDelivery(delivery);
				atualizarValorTotal();
			}
		});
		mntmDuplicar.setImage(ImageCache.getImage("funcoes/duplicar16.png"));
		mntmDuplicar.setText("Duplicar");

		lblTotalPedidosCliente = new Label(compositeUltimosPedidos, SWT.NONE);
		GridData gdLblTotalPedidosCliente = new GridData(SWT.LEFT, SWT.CENTER, false,
				false, 1, 1);
		gdLblTotalPedidosCliente.widthHint = 100;
		lblTotalPedidosCliente.setLayoutData(gdLblTotalPedidosCliente);
		formToolkit.adapt(lblTotalPedidosCliente, true, true);
		lblTotalPedidosCliente.setText("Total de pedidos: 0");

		lblValorTotalPedidosCliente = new Label(compositeUltimosPedidos, SWT.NONE);
		GridData gdlblValorTotalPedidosCliente = new GridData(SWT.RIGHT, SWT.CENTER,
				false, false, 1, 1);
		gdlblValorTotalPedidosCliente.widthHint = 200;
		lblValorTotalPedidosCliente.setLayoutData(gdlblValorTotalPedidosCliente);
		formToolkit.adapt(lblValorTotalPedidosCliente, true, true);
		lblValorTotalPedidosCliente.setText("Valor total de pedidos: R$0,00");

		if(ValidatorHelper.isPermissaoOcultarValoresPedidos()) {
			sctnUltimosPedidos.setVisible(false);
		}
		// FIM SECAO ESQUERDA

		Composite compositeDireita = formToolkit.createComposite(compositeTop, SWT.NONE);
		compositeDireita.setLayout(new GridLayout(2, false));
		GridData gdComposite = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		gdComposite.heightHint = 400;
		gdComposite.minimumWidth = 700;
		compositeDireita.setLayoutData(gdComposite);
		formToolkit.paintBordersFor(compositeDireita);

		// SECAO ITEM - DESCRIÇÃO
		Section sctnItem = formToolkit.createSection(compositeDireita, Section.TITLE_BAR);
		sctnItem.setFont(SWTResourceManager.getFont("Segoe UI", sizeLabelGroup,
				SWT.BOLD));
		sctnItem.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(sctnItem);
		sctnItem.setText("Descrição");

		Composite compositeItem = formToolkit.createComposite(sctnItem, SWT.NONE);
		formToolkit.paintBordersFor(compositeItem);
		sctnItem.setClient(compositeItem);
		compositeItem.setLayout(new GridLayout(1, false));

		txtDescricaoProduto = new Text(compositeItem, SWT.BORDER);
		txtDescricaoProduto.setEditable(false);
		txtDescricaoProduto.setFont(SWTResourceManager.getFont("Tahoma", 15, SWT.BOLD));
		txtDescricaoProduto.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true,
				1, 1));
		formToolkit.adapt(txtDescricaoProduto, true, true);
		txtDescricaoProduto.setForeground(SWTResourceManager.getColor(0, 0, 153));
		txtDescricaoProduto.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		// FIM SECAO ITEM - DESCRIÇÃO

		// SECTION EAN
		Section sctnEan = formToolkit.createSection(compositeDireita, Section.TITLE_BAR);
		sctnEan.setText("Entrada de dados");
		sctnEan.setFont(SWTResourceManager.getFont("Segoe UI", sizeLabelGroup, SWT.BOLD));
		GridData gdGrpEan = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
		gdGrpEan.widthHint = 180;
		sctnEan.setLayoutData(gdGrpEan);
		formToolkit.paintBordersFor(sctnEan);

		Composite compositeEan = formToolkit.createComposite(sctnEan, SWT.NONE);
		formToolkit.paintBordersFor(compositeEan);
		sctnEan.setClient(compositeEan);
		compositeEan.setLayout(new GridLayout(1, false));

		txtProdutoEan = new Text(compositeEan, SWT.BORDER);
		txtProdutoEan.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				txtProdutoEan.selectAll();
			}
		});
		txtProdutoEan.setFont(SWTResourceManager.getFont("Tahoma", 15, SWT.NORMAL));
		txtProdutoEan.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1));
		txtProdutoEan.setToolTipText("Informe o código interno ou o código de barras. "
				+ "Para venda com quantidade maior que 01, informe a quantidade acrescido de (*) "
				+ "ou (x) acompanhado do código(ex: 2*025)");
		txtProdutoEan.addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent e) {
				if (e.character == SWT.CR
						|| (e.character == SWT.TAB
						&& txtProdutoEan.getText() != null
						&& !txtProdutoEan.getText().isEmpty())) {
					try {
						buscarAdicionarProduto();
					} catch (NullComponentesPizzaException ex) {
						log.warn("Produto não foi adicionado: " + ex);
						txtProdutoEan.setText("");
					} catch (NullParametroNcmException eNcm) {
						log.error(eNcm);
						ProdutoHelper.beepMensagem();
						MessageHelper.openErrorStatus(
								"Não encontrado parâmetro de NCM para o produto",
								eNcm.getMessage(),
								ExceptionHelper.getStackTrace(eNcm));
					} catch (Exception e2) {
						log.error(e2);
						ProdutoHelper.beepMensagem();
						MessageHelper.openErrorStatus(
								"Ocorreu um erro ao adicionar o produto (ex)",
								e2.getMessage(),
								ExceptionHelper.getStackTrace(e2));
					}

				}
			}
		});
		formToolkit.adapt(txtProdutoEan, true, true);
		txtProdutoEan.setForeground(SWTResourceManager.getColor(0, 0, 153));
		txtProdutoEan.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		// FIM SECTION EAN

		// SECAO ITENS DA CONTA
		Section sctnProdutos = formToolkit.createSection(compositeDireita,
				Section.TITLE_BAR);
		GridData gdSctnProdutos = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		if (isSmallMonitor()) {
			gdSctnProdutos.heightHint = 252;
			gdSctnProdutos.minimumWidth = 700;
		} else {
			gdSctnProdutos.heightHint = 380;
			gdSctnProdutos.minimumWidth = 878;
		}
		sctnProdutos.setLayoutData(gdSctnProdutos);
		formToolkit.paintBordersFor(sctnProdutos);
		sctnProdutos.setText("Itens da conta");

		Composite compositeItensConta = formToolkit.createComposite(sctnProdutos,
				SWT.NONE);
		formToolkit.paintBordersFor(compositeItensConta);
		sctnProdutos.setClient(compositeItensConta);
		compositeItensConta.setLayout(new GridLayout(1, false));

		// TABS
		tabFolderProdutos = new TabFolder(compositeItensConta, SWT.NONE);
		GridData gdTabFolderProdutos = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gdTabFolderProdutos.heightHint = 100;
		tabFolderProdutos.setLayoutData(gdTabFolderProdutos);
		formToolkit.adapt(tabFolderProdutos);
		formToolkit.paintBordersFor(tabFolderProdutos);

		// Items
		createTabItemProdutos();
		// Items Agrupados
		createTabItemAgrupados();
		// FIM SECAO ITENS DA CONTA

		// COMPOSITE TOTALIZADORES
		Composite compositeTotalizadores = new Composite(compositeDireita, SWT.NONE);
		compositeTotalizadores.setLayout(new GridLayout(6, false));
		GridData gdCompositeTotalizadores = new GridData(SWT.FILL, SWT.CENTER, false,
				false, 2, 1);
		gdCompositeTotalizadores.widthHint = 716;
		compositeTotalizadores.setLayoutData(gdCompositeTotalizadores);
		formToolkit.adapt(compositeTotalizadores);
		formToolkit.paintBordersFor(compositeTotalizadores);

		// SECAO DESCONTOS
		Section sctnDescontos = formToolkit.createSection(compositeTotalizadores, Section.TITLE_BAR);
		sctnDescontos.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN));
		sctnDescontos.setFont(SWTResourceManager.getFont("", 10, SWT.BOLD));
		GridData gdGrpDescontos = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		gdGrpDescontos.minimumWidth = 135;
		sctnDescontos.setLayoutData(gdGrpDescontos);
		formToolkit.paintBordersFor(sctnDescontos);
		sctnDescontos.setText("DESCONTOS");

		Composite compositeDescontos = formToolkit.createComposite(sctnDescontos,
				SWT.NONE);
		formToolkit.paintBordersFor(compositeDescontos);
		sctnDescontos.setClient(compositeDescontos);
		compositeDescontos.setLayout(new GridLayout(2, false));

		Label lblRsTotalDesconto = new Label(compositeDescontos, SWT.NONE);
		lblRsTotalDesconto.setFont(SWTResourceManager.getFont("Tahoma", 12, SWT.BOLD));
		formToolkit.adapt(lblRsTotalDesconto, true, true);
		lblRsTotalDesconto.setText("R$");

		lblTotalDescontos = new Label(compositeDescontos, SWT.NONE);
		lblTotalDescontos.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1,
				1));
		lblTotalDescontos.setFont(SWTResourceManager.getFont("Tahoma", 12, SWT.BOLD));
		formToolkit.adapt(lblTotalDescontos, true, true);
		lblTotalDescontos.setText("0,00");

		// SECAO ADICIONAIS
		Section sctnAdicionais = formToolkit.createSection(compositeTotalizadores, Section.TITLE_BAR);
		sctnAdicionais.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_RED));
		GridData gdSctnAdicionais = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		gdSctnAdicionais.minimumWidth = 135;
		sctnAdicionais.setLayoutData(gdSctnAdicionais);
		sctnAdicionais.setFont(SWTResourceManager.getFont("", 10, SWT.BOLD));
		formToolkit.paintBordersFor(sctnAdicionais);
		sctnAdicionais.setText("ADICIONAIS");

		Composite compositeTotalRestante = formToolkit.createComposite(
				sctnAdicionais, SWT.NONE);
		formToolkit.paintBordersFor(compositeTotalRestante);
		sctnAdicionais.setClient(compositeTotalRestante);
		compositeTotalRestante.setLayout(new GridLayout(2, false));

		Label lblRsValorAdicionais = new Label(compositeTotalRestante, SWT.NONE);
		lblRsValorAdicionais.setFont(SWTResourceManager.getFont("Tahoma", 12, SWT.BOLD));
		formToolkit.adapt(lblRsValorAdicionais, true, true);
		lblRsValorAdicionais.setText("R$");

		lblValorAdicionais = new Label(compositeTotalRestante, SWT.NONE);
		lblValorAdicionais.setFont(SWTResourceManager.getFont("Tahoma", 12, SWT.BOLD));
		lblValorAdicionais.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(lblValorAdicionais, true, true);
		// FIM SECAO ADICIONAIS

		// SECAO ENTREGA
		Section sctnTaxaEntrega = formToolkit.createSection(compositeTotalizadores, Section.TITLE_BAR);
		sctnTaxaEntrega.setFont(SWTResourceManager.getFont("", 10,
				SWT.BOLD));
		sctnTaxaEntrega.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_BLUE));
		GridData gdSctnTaxaEntrega = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		gdSctnTaxaEntrega.minimumWidth = 135;
		sctnTaxaEntrega.setLayoutData(gdSctnTaxaEntrega);
		formToolkit.paintBordersFor(sctnTaxaEntrega);
		sctnTaxaEntrega.setText("ENTREGA");

		Composite compositeTotalizador = formToolkit.createComposite(
				sctnTaxaEntrega, SWT.NONE);
		formToolkit.paintBordersFor(compositeTotalizador);
		sctnTaxaEntrega.setClient(compositeTotalizador);
		compositeTotalizador.setLayout(new GridLayout(2, false));

		Label lblRsTaxaEntrega = new Label(compositeTotalizador, SWT.NONE);
		lblRsTaxaEntrega.setFont(SWTResourceManager.getFont("Tahoma", 12, SWT.BOLD));
		formToolkit.adapt(lblRsTaxaEntrega, true, true);
		lblRsTaxaEntrega.setText("R$");

		lblValorTaxaEntrega = new Label(compositeTotalizador, SWT.NONE);
		lblValorTaxaEntrega.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		lblValorTaxaEntrega.setFont(SWTResourceManager.getFont("Tahoma", 12, SWT.BOLD));
		formToolkit.adapt(lblValorTaxaEntrega, true, true);
		// FIM SECAO ENTREGA

		// SECAO TROCO
		Section sctnTroco = formToolkit.createSection(compositeTotalizadores, Section.TITLE_BAR);
		GridData gdSctnTroco = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		gdSctnTroco.minimumWidth = 135;
		sctnTroco.setLayoutData(gdSctnTroco);
		sctnTroco.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_RED));
		sctnTroco.setFont(SWTResourceManager.getFont("", 10, SWT.BOLD));
		formToolkit.paintBordersFor(sctnTroco);
		sctnTroco.setText("TROCO");

		Composite compositeTroco = formToolkit.createComposite(sctnTroco,
				SWT.NONE);
		formToolkit.paintBordersFor(compositeTroco);
		sctnTroco.setClient(compositeTroco);
		compositeTroco.setLayout(new GridLayout(2, false));

		Label lblRsValorTroco = new Label(compositeTroco, SWT.NONE);
		lblRsValorTroco.setText("R$");
		lblRsValorTroco.setFont(SWTResourceManager.getFont("Tahoma", 12, SWT.BOLD));
		formToolkit.adapt(lblRsValorTroco, true, true);

		lblValorTroco = new Label(compositeTroco, SWT.NONE);
		lblValorTroco.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		lblValorTroco.setFont(SWTResourceManager.getFont("Tahoma", 12, SWT.BOLD));
		formToolkit.adapt(lblValorTroco, true, true);
		// FIM SECAO TROCO

		// SECAO TOTAL
		Section sctnTotal = formToolkit.createSection(compositeTotalizadores, Section.TITLE_BAR);
		sctnTotal.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN));
		GridData gdSctnTotal = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		gdSctnTotal.minimumWidth = 135;
		sctnTotal.setLayoutData(gdSctnTotal);
		sctnTotal.setFont(SWTResourceManager.getFont("", 10, SWT.BOLD));
		formToolkit.paintBordersFor(sctnTotal);

		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarValorPrazo()) {
			sctnTotal.setText("TOTAL À VISTA");
		} else {
			sctnTotal.setText("TOTAL");
		}

		Composite compositeTotalPago = formToolkit.createComposite(sctnTotal, SWT.NONE);
		formToolkit.paintBordersFor(compositeTotalPago);
		sctnTotal.setClient(compositeTotalPago);
		compositeTotalPago.setLayout(new GridLayout(2, false));

		Label lblRsTotal = new Label(compositeTotalPago, SWT.NONE);
		lblRsTotal.setFont(SWTResourceManager.getFont("Tahoma", 12, SWT.BOLD));
		formToolkit.adapt(lblRsTotal, true, true);
		lblRsTotal.setText("R$");

		lblTotal = new Label(compositeTotalPago, SWT.NONE);
		lblTotal.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		lblTotal.setFont(SWTResourceManager.getFont("Tahoma", 12, SWT.BOLD));
		formToolkit.adapt(lblTotal, true, true);
		// FIM SECAO TOTAL

		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarValorPrazo()) {
			// SECAO TOTAL PRAZO
			Section sctnTotalPrazo = formToolkit.createSection(compositeTotalizadores, Section.TITLE_BAR);
			sctnTotalPrazo.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN));
			GridData gdSctnTotalPrazo = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
			gdSctnTotalPrazo.minimumWidth = 135;
			sctnTotalPrazo.setLayoutData(gdSctnTotalPrazo);
			sctnTotalPrazo.setFont(SWTResourceManager.getFont("", 10, SWT.BOLD));
			formToolkit.paintBordersFor(sctnTotalPrazo);
			sctnTotalPrazo.setText("TOTAL A PRAZO");

			Composite compositeTotalPrazo = formToolkit.createComposite(sctnTotalPrazo, SWT.NONE);
			formToolkit.paintBordersFor(compositeTotalPrazo);
			sctnTotalPrazo.setClient(compositeTotalPrazo);
			compositeTotalPrazo.setLayout(new GridLayout(2, false));

			Label lblRsTotalPrazo = new Label(compositeTotalPrazo, SWT.NONE);
			lblRsTotalPrazo.setFont(SWTResourceManager.getFont("Tahoma", 12, SWT.BOLD));
			formToolkit.adapt(lblRsTotalPrazo, true, true);
			lblRsTotalPrazo.setText("R$");

			lblTotalPrazo = new Label(compositeTotalPrazo, SWT.NONE);
			lblTotalPrazo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			lblTotalPrazo.setFont(SWTResourceManager.getFont("Tahoma", 12, SWT.BOLD));
			formToolkit.adapt(lblTotalPrazo, true, true);
			// FIM SECAO TOTAL PRAZO
		}

		// SECAO PAGAMENTOS
		Section sctnPagamentos = formToolkit.createSection(compositeTotalizadores, Section.TITLE_BAR);
		GridData gdSctnPagamentos = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 2);
		gdSctnPagamentos.minimumWidth = 160;
		gdSctnPagamentos.heightHint = 88;
		sctnPagamentos.setLayoutData(gdSctnPagamentos);
		formToolkit.paintBordersFor(sctnPagamentos);
		sctnPagamentos.setText("Pagamentos");

		Composite compositeFormasPagamento = formToolkit.createComposite(
				sctnPagamentos, SWT.NONE);
		formToolkit.paintBordersFor(compositeFormasPagamento);
		sctnPagamentos.setClient(compositeFormasPagamento);
		compositeFormasPagamento.setLayout(new GridLayout(1, false));

		tvFormasPagamento = new TableViewer(compositeFormasPagamento, SWT.BORDER
				| SWT.FULL_SELECTION);
		tvFormasPagamento.setContentProvider(ArrayContentProvider.getInstance());
		Table tbFormasPagamento = tvFormasPagamento.getTable();
		tbFormasPagamento.setLinesVisible(true);
		tbFormasPagamento.setHeaderVisible(true);
		GridData gdTbFormasPagamento = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gdTbFormasPagamento.heightHint = 70;
		tbFormasPagamento.setLayoutData(gdTbFormasPagamento);
		formToolkit.paintBordersFor(tbFormasPagamento);

		TableViewerColumn tvcForma = new TableViewerColumn(tvFormasPagamento, SWT.NONE);
		tvcForma.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((FormaPagamentoDelivery) element).getForma()
						.getCodigoDescricaoAbreviada()
						+ (((FormaPagamentoDelivery) element).getMoedaEstrangeira() != null ? " ($)"
						: "");
			}
		});
		TableColumn tblclmnForma = tvcForma.getColumn();
		tblclmnForma.setWidth(105);
		tblclmnForma.setText("Forma");

		TableViewerColumn tvcValor = new TableViewerColumn(tvFormasPagamento, SWT.NONE);
		tvcValor.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return NumberFormat.getCurrencyInstance().format(
						((FormaPagamentoDelivery) element).getValorPago());
			}
		});
		TableColumn tblclmnValor = tvcValor.getColumn();
		tblclmnValor.setWidth(60);
		tblclmnValor.setText("Valor");

		Menu menuItens = new Menu(tbFormasPagamento);
		tbFormasPagamento.setMenu(menuItens);

		mntmCancelarFormaPagamento = new MenuItem(menuItens, SWT.NONE);
		mntmCancelarFormaPagamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (!isAberta())
					return;

				FormaPagamentoDelivery formaDelivery = (FormaPagamentoDelivery) SelectionHelper
						.getObject(tvFormasPagamento.getSelection());

				if (formaDelivery == null)
					return;

				viewModelDelivery.getDelivery().getFormasPagamento()
						.remove(formaDelivery);
				viewModelDelivery.getDelivery().setVendaAPrazo(false);
				refreshTableViewers();
				atualizarValorTotal();
				verificarBotoes();
				updateDataBind();
			}
		});
		mntmCancelarFormaPagamento.setText("Cancelar");
		mntmCancelarFormaPagamento.setImage(ImageEnum.ICONE_REMOVER.getImage());
		// FIM SECAO PAGAMENTOS

		// SECAO ENTREGA
		Section sctnEntrega = formToolkit.createSection(compositeTotalizadores, Section.TITLE_BAR);
		sctnEntrega.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 5, 1));
		formToolkit.paintBordersFor(sctnEntrega);
		sctnEntrega.setText("Entrega");

		Composite compositeObservacoes = formToolkit.createComposite(sctnEntrega, SWT.NONE);
		formToolkit.paintBordersFor(compositeObservacoes);
		sctnEntrega.setClient(compositeObservacoes);
		compositeObservacoes.setLayout(new GridLayout(12, false));

		// -------------------------ENTREGADOR-----------------------------
		Label lblEntregador = new Label(compositeObservacoes, SWT.NONE);
		formToolkit.adapt(lblEntregador, true, true);
		lblEntregador.setText("Entregador");

		txtEntregador = new Text(compositeObservacoes, SWT.BORDER);
		txtEntregador.setEditable(false);
		GridData gdTxtEntregador = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		gdTxtEntregador.minimumWidth = 100;
		txtEntregador.setLayoutData(gdTxtEntregador);
		formToolkit.adapt(txtEntregador, true, true);

		btnBuscarEntregador = new Button(compositeObservacoes, SWT.NONE);
		btnBuscarEntregador.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				abrirSelecaoEntregador();
			}
		});
		btnBuscarEntregador.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1));
		formToolkit.adapt(btnBuscarEntregador, true, true);
		btnBuscarEntregador.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		btnBuscarEntregador.setToolTipText("Entregador | F9");

		btnLimparEntregador = new Button(compositeObservacoes, SWT.NONE);
		btnLimparEntregador.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1));
		formToolkit.adapt(btnLimparEntregador, true, true);
		btnLimparEntregador.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				atualizarEntregador(null);
				atualizaBind();
			}
		});
		btnLimparEntregador.setImage(ImageEnum.ICONE_LIMPAR.getImage());

		// ---------------------------TAXA DE ENTREGA-------------------------------
		Label lblVlrEntrega = new Label(compositeObservacoes, SWT.NONE);
		lblVlrEntrega.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblVlrEntrega, true, true);
		lblVlrEntrega.setText("Taxa de entrega");

		txtValorEntrega = new MoneyTextField(compositeObservacoes, SWT.BORDER);
		txtValorEntrega.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				atualizarValorTotal();
				atualizaBind();
				verificarBotoes();
			}
		});
		GridData gdTxtValorEntrega = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtValorEntrega.widthHint = 30;
		txtValorEntrega.setLayoutData(gdTxtValorEntrega);
		formToolkit.adapt(txtValorEntrega, true, true);

		btnLimparTaxaEntrega = new Button(compositeObservacoes, SWT.NONE);
		btnLimparTaxaEntrega.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1));
		formToolkit.adapt(btnLimparTaxaEntrega, true, true);
		btnLimparTaxaEntrega.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				String taxaServicoSelecionado = cvTipoTaxa.getCombo().getText();

				txtValorEntrega.setText(BigDecimal.ZERO.toString());
				viewModelDelivery.getDelivery().setTaxaEntrega(BigDecimal.ZERO);
				viewModelDelivery.atualizarTaxaServicoItens(taxaServicoSelecionado);
				atualizarValorTotal();
				txtTaxaServico.setEnabled(true);
				refreshTableViewers();
				atualizaBind();
			}
		});
		btnLimparTaxaEntrega.setImage(ImageEnum.ICONE_LIMPAR.getImage());

		// ------------------------------TAXA DE SERVIÇO--------------------------------
		Label lblTaxaDeServ = new Label(compositeObservacoes, SWT.NONE);
		formToolkit.adapt(lblTaxaDeServ, true, true);
		lblTaxaDeServ.setText("Taxa de serviço");

		txtTaxaServico = new Text(compositeObservacoes, SWT.BORDER);
		GridData gdTxtTaxaServico = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtTaxaServico.widthHint = 40;
		txtTaxaServico.setLayoutData(gdTxtTaxaServico);
		formToolkit.adapt(txtTaxaServico, true, true);
		txtTaxaServico.addFocusListener(new FocusListener() {

			@Override
			public void focusLost(FocusEvent e) {
				String taxaServicoSelecionado = cvTipoTaxa.getCombo().getText();
				viewModelDelivery.atualizarTaxaServicoItens(taxaServicoSelecionado);
				atualizarValorTotal();
				initDataBinding();
				verificarBotoes();
				verificarBotoesTipoDelivery();
				tvAgrupados.refresh();
			}

			@Override
			public void focusGained(FocusEvent e) {
				txtTaxaServico.selectAll();
			}
		});

		cvTipoTaxa = new ComboViewer(compositeObservacoes, SWT.READ_ONLY);
		cvTipoTaxa.setContentProvider(ArrayContentProvider.getInstance());
		cvTipoTaxa.setLabelProvider(new LabelProvider(){

			@Override
			public String getText(Object element) {
				TipoTaxaServicoPreferenciaEnum tipo = (TipoTaxaServicoPreferenciaEnum) element;
				return tipo.getSimbolo();
			}

		});
		cvTipoTaxa.setInput(TipoTaxaServicoPreferenciaEnum.values());
		cvTipoTaxa.addSelectionChangedListener(event -> {
			String tipoTaxaSelecionado = cvTipoTaxa.getCombo().getText();

			viewModelDelivery.atualizarTaxaServicoItens(tipoTaxaSelecionado);
			atualizarValorTotal();
			initDataBinding();
			tvAgrupados.refresh();
		});
		Combo comboTipoTaxa = cvTipoTaxa.getCombo();
		formToolkit.adapt(comboTipoTaxa, true, true);
		GridData gdcomboTipoTaxa = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdcomboTipoTaxa.widthHint = 15;
		comboTipoTaxa.setLayoutData(gdcomboTipoTaxa);

		verificarTipoTaxaVenda();
		btnLimparTaxaServico = new Button(compositeObservacoes, SWT.NONE);
		btnLimparTaxaServico.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1));
		formToolkit.adapt(btnLimparTaxaServico, true, true);
		btnLimparTaxaServico.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				String taxaServicoSelecionado = cvTipoTaxa.getCombo().getText();
				viewModelDelivery.getDelivery().setTaxaServico(BigDecimal.ZERO);
				viewModelDelivery.atualizarTaxaServicoItens(taxaServicoSelecionado);
				atualizarValorTotal();
				txtTaxaServico.setEnabled(true);
				refreshTableViewers();
				atualizaBind();
			}
		});
		btnLimparTaxaServico.setImage(ImageEnum.ICONE_LIMPAR.getImage());

		// ---------------------------------VENDEDOR------------------------------------
		Label lblVendedor = new Label(compositeObservacoes, SWT.NONE);
		lblVendedor.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblVendedor, true, true);
		lblVendedor.setText("Vendedor");

		txtVendedor = new Text(compositeObservacoes, SWT.BORDER);
		txtVendedor.setEditable(false);
		GridData gdTxtVendedor = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		gdTxtVendedor.minimumWidth = 100;
		txtVendedor.setLayoutData(gdTxtVendedor);
		formToolkit.adapt(txtVendedor, true, true);

		btnBuscarVendedor = new Button(compositeObservacoes, SWT.NONE);
		btnBuscarVendedor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				abrirSelecaoVendedor();
			}
		});
		btnBuscarVendedor.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1));
		formToolkit.adapt(btnBuscarVendedor, true, true);
		btnBuscarVendedor.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		btnBuscarVendedor.setToolTipText("Vendedor");

		btnLimparVendedor = new Button(compositeObservacoes, SWT.NONE);
		btnLimparVendedor.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1));
		formToolkit.adapt(btnLimparVendedor, true, true);
		btnLimparVendedor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Se estiver configurado para pedir senha para trocar de vendedor em um delivery ja salvo
				if (PreferenciaHelper.getPreferenciaEmpresaLogada().isHabilitarTrocaVendedor()
						&& viewModelDelivery.getDelivery().getId()!= null) {
					if (new SolicitacaoSenhaDialog(SolicitacaoSenhaDialog.TipoSolicitacao.REMOVER_VENDEDOR).open() == Window.OK)
						atualizarFuncionario(null);
				} else {
					atualizarFuncionario(null);
				}
				atualizaBind();
			}
		});
		btnLimparVendedor.setImage(ImageEnum.ICONE_LIMPAR.getImage());

		btnObservacoes = new Button(compositeObservacoes, SWT.NONE);
		formToolkit.adapt(btnObservacoes, true, true);
		btnObservacoes.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				abrirDialogObservacoesDelivery();
			}
		});

		btnObservacoes.setImage(ResourceManager.getPluginImage("campoAdicional/campo16.png"));
		btnObservacoes.setText("OBS | F4");
		btnObservacoes.setToolTipText("Pressione o botão para visualizar/editar as observações do delivery");

		// label vazia para alinhar
		new Label(compositeObservacoes, SWT.NONE);
		new Label(compositeObservacoes, SWT.NONE);
		new Label(compositeObservacoes, SWT.NONE);
		new Label(compositeObservacoes, SWT.NONE);
		new Label(compositeObservacoes, SWT.NONE);
		new Label(compositeObservacoes, SWT.NONE);

		if(PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPreco()){
			criarSelecaoTabPreco(compositeObservacoes);
		}

		/* ----------------------------------------- FIM LAYOUT --------------------------------------- */

		/* ----------------------------------------- INICIO BOTOES ------------------------------------ */
		if (ModuloHelper.containsNotaFiscalConsumidor() && UsuarioHelper.getPapelUsuarioLogado().isPermissaoNfcEmitir()) {

			btnNFCe = addBotao("NFC-e", new Action() {

				@Override
				public void run() {
					if (!viewModelDelivery.validaDescricao()) {
						return;
					}

					if (!validarQuantidadeEstoque(viewModelDelivery.getDelivery())) {
						btnPagamento.setEnabled(true);
						btnPagamento.redraw();
						return;
					}

					List<ItemDelivery> produtosAdicionados = GrupoImpressaoViewModel.getItensParaImpressaoDelivery(viewModelDelivery.getDelivery());

					if (!viewModelDelivery.salvarRegistro().isOK()) {
						return;
					}

					boolean isVendaPrazo = viewModelDelivery.getDelivery().isVendaAPrazo();
					viewModelDelivery.setDelivery(
							viewModelDelivery.find(viewModelDelivery.getDelivery().getId()));
					viewModelDelivery.getDelivery().setVendaAPrazo(isVendaPrazo);
					viewModelDelivery.getDelivery().setFaturadoAntecipadamente(true);
					if (viewModelDelivery.emitirNFCe(true).isOK())
						imprimirComprovanteDelivery();
					imprimirComprovanteCozinha(produtosAdicionados);
					novoDelivery();
				}

			}, "assets/nfc/nfceLogo32.png", true);
			if (ModuloHelper.containsCupomFiscalSAT() && UsuarioHelper.getPapelUsuarioLogado().isEmitirCupomFiscal()) {
				btnEmissaoCfeSat = addBotao("CF-e SAT", new Action() {
					@Override
					public void run() {
						if (!viewModelDelivery.validaDescricao()) {
							return;
						}
						if (!validarQuantidadeEstoque(viewModelDelivery.getDelivery())) {
							btnPagamento.setEnabled(true);
							btnPagamento.redraw();
							return;
						}


						List<ItemDelivery> produtosAdicionados = GrupoImpressaoViewModel.getItensParaImpressaoDelivery(viewModelDelivery.getDelivery());


						if (!viewModelDelivery.salvarRegistro().isOK() ||
								viewModelDelivery.getDelivery() == null) {
							return;
						}

						if (viewModelDelivery.getDelivery().getFormasPagamento().isEmpty() ||
								!viewModelDelivery.validarPagamentoEmissao()) {
							if (!viewModelDelivery.abrirFormaPagamento().isOK()) {
								return;
							}

							viewModelDelivery.atualizarTotais();
							viewModelDelivery.salvar();
						}

						viewModelDelivery.getDelivery().setGeradoNotaAntecipadamente(true);
						viewModelDelivery.salvar();

						if (viewModelDelivery.emitirCFeSAT(true).isOK()) {
							imprimirComprovanteDelivery();
							imprimirComprovanteCozinha(produtosAdicionados);
							novoDelivery();
							closeThisEditor();
						} else {
							viewModelDelivery.getDelivery().setGeradoNotaAntecipadamente(false);
							viewModelDelivery.salvar();
						}

					}
				}, "assets/sat/cfeSatLogo32.png", true);

				setEnableBtnEmissaoNFceSat();
			}
		}

		if (UsuarioHelper.getPapelUsuarioLogado().isPermissaoVendaAbrirAuxiliarVenda()) {
			btnAuxVenda = addBotao("Aux. Venda", new Action() {

				@Override
				public void run() {

					if (!validarQuantidadeEstoque(viewModelDelivery.getDelivery())) {
						btnPagamento.setEnabled(true);
						btnPagamento.redraw();
						return;
					}

					List<ItemDelivery> produtosAdicionados = GrupoImpressaoViewModel.getItensParaImpressaoDelivery(viewModelDelivery.getDelivery());

					if (!viewModelDelivery.salvarRegistro().isOK()) {
						return;
					}

					boolean isVendaPrazo = viewModelDelivery.getDelivery().isVendaAPrazo();
					viewModelDelivery.setDelivery(
							viewModelDelivery.find(viewModelDelivery.getDelivery().getId()));
					viewModelDelivery.getDelivery().setVendaAPrazo(isVendaPrazo);
					viewModelDelivery.getDelivery().setFaturadoAntecipadamente(true);
					if (viewModelDelivery.emitirAuxiliarVenda(true).isOK())
						imprimirComprovanteDelivery();
					imprimirComprovanteCozinha(produtosAdicionados);
					novoDelivery();
				}

			}, "assets/venda/pdv32.png", true);
		}

		btnDepartamento = addBotao("Dpto. | F5", new Action() {

			@Override
			public void run() {
				abrirSelecaoProdutoDepartamento();
			}

		}, "assets/produto/produto32.png", true);

		btnProduto = addBotao("Produto | F6", new Action() {

			@Override
			public void run() {
				abrirSelecaoProduto();
			}

		}, "assets/produto/produto32.png", true);

		btnCliente = addBotao("Cliente | F8", new Action() {

			@Override
			public void run() {
				if(PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPreco()){
					removerTabelaPreco();
					atualizarValorTotal();
					txtTabelaPreco.setText("");
					txtTabelaPreco.setEnabled(true);
				}
				abrirSelecaoClientesFornecedores();
			}

		}, "assets/fornecedor/fornecedor32.png", true);

		btnAdicionais = addBotao("Adi. | F3", new Action() {

			@Override
			public void run() {
				adicionarAdicionalItem();
			}

		}, "assets/adicionalProduto/adicionalProduto32.png", true);

		btnPagamento = addBotao("Pagamentos | F7", new Action() {

			@Override
			public void run() {
				abrirFormaPagamento();
			}

		}, "assets/venda/money32.png", true);

		btnDesconto = addBotao("Desc. | F2", new Action() {

			@Override
			public void run() {
				abrirDialogDesconto();
			}

		}, "assets/produto/procomao32.png", true);

		addBotao("Novo | F10", new Action() {

			@Override
			public void run() {
				novoDelivery();
			}

		}, "assets/funcoes/new32.png", true);

		/* ----------------------------------------- FIM BOTOES ------------------------------------ */

		// SE FOR EDICAO, PREENCHE AS ULTIMAS VENDAS DO CLIENTE
		if (viewModelDelivery.getDelivery().getId() != null) {
			if (!ValidatorHelper.isPermissaoOcultarValoresPedidos()) {
				preencherHistoricoDelivery(viewModelDelivery.getDelivery().getCliente());
			}
		}

		// ATUALIZA O BINDING DOS CAMPOS
		atualizaBind();
		// ATUALIZA AS TABELAS
		refreshTableViewers();
		// EXPANDE OS ITENS DOS ULTIMOS PEDIDOS
		expandTreeViewer();
		// ATUALIZA OS TOTALIZADORES
		atualizarValorTotal();
		// VERIFICA QUAIS BOTOES DEVEM ESTAR HABILITADOS
		verificarBotoes();
		// VERIFICA OS PARAMETROS DE PRODUTO
		verificarParametrosProduto();
		// SETA O FOCO
		setFocus();
	}

}
