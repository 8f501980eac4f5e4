package br.com.velvonor.ecf.telas.dialogs;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ModuloHelper;
import br.com.velvonor.ecf.aplicacao.services.MunicipioService;
import br.com.velvonor.ecf.aplicacao.services.TabelaPrecoService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.ClienteFornecedorViewModel;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.Anexo;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.localizacao.Pais;
import br.com.velvonor.ecf.telas.dialogs.cadastros.VelvonorCadastroDialog;
import br.com.velvonor.ecf.telas.widgets.BorderedTextField;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;
import br.com.velvonor.ecf.telas.widgets.MunicipioAutoComplete;
import br.com.velvonor.ecf.telas.widgets.NumberBorderedTextField;
import br.com.velvonor.ecf.telas.widgets.formatter.VelvonorFormattedCepText;
import br.com.velvonor.ecf.telas.widgets.formatter.VelvonorFormattedCpfCnpjText;
import br.com.velvonor.ecf.telas.widgets.formatter.VelvonorFormattedFoneText;

import java.awt.Dimension;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class ClienteFornecedorDialog extends VelvonorCadastroDialog {

	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	
	private Logger log = Logger.getLogger(this.getClass());
	protected DataBindingContext bindingContext;
	private DataBindingContext initDataBindings;
	private ClienteFornecedorViewModel viewModel = new ClienteFornecedorViewModel();
	private TabelaPrecoService serviceTabelaPreco = new TabelaPrecoService();
	/**
	 * Possible codes for the registration kind are "C", "F" and "CF". The codes for the person
	 * kind are "F" and "J".
	 */
	private List<String> tipoCadastro = Arrays.asList("C","F","CF");
	private List<String> tipoRegistro = Arrays.asList("F", "J");
	private String stringCep;
	
	private ComboViewer cvTipoCadastro;
	private ComboViewer cvTipoRegistro;
	private ComboViewer cvContribuicao;
	
	private Combo comboTipoRegistro;
	private Combo comboContribuicao;
	
	private Text txtNome;
	private Text txtRazaoSocial;
	private Text txtDataNascimento;
	private Text txtPassaporte;
	private Text txtEndereco;
	private Text txtComplemento;
	private Text txtBairro;
	private Text txtMunicipio;
	private Text txtCodPais;
	private Text txtTelefone;
	private Text txtCelular;
	private Text txtEmail;
	private Button btnConsultaPais;
	private Button btnInsMunIsento;
	private Button checkButtonTodasEmpresa;
	private Text txtCpfCnpj;
	private Text txtRg;
	private Text txtInscricaoEstadual;
	private Text txtIncricaoMunicipal;
	private Text txtInscricaoSuframa;
	private Text txtCep;
	private Text txtNumero;
	private Button btnBuscaCNPJWebService;
	private VelvonorFormattedCpfCnpjText cpfCnpjFormatter;
	
	private Button btnAdicionarDependente;
	private Button btnExcluirDependente;
	
	private Button btnExcluirOutrosEnderecos;
	
	private Button btnAdicionarEquipamento;
	private Button btnAdicionarFoto;
	private Button btnExcluirEquipamento;
	private Button btnRemoverFoto;
	
	private Label lblFoto;

	private Table tableDependentes;
	private Table tableEquipamentos;
	private Table tableContatosAdicionais;
	private Table tableTabelasPreco;
	private Table tableOutrosEnderecos;
	private MenuItem mntmDesfazerPadrao;
	private TableViewer tvContatosAdicionais;
	private TableViewer tvDependentes;
	private TableViewer tvEquipamentos;
	private TableViewer tvTabelasPreco;
	
	private Text txtReferencia;
	private Text txtDataAlteracao;
	private Text txtDataCadastro;
	private Text txtEmpresa;
	private Text txtObservacao;
	private Text txtUsuarioAlteracao;
	private Text txtUsuarioCadastro;
	private Text txtAdicionarTabelasPreco;
	private Text txtDescricaoAnexo;
	private Text txtAnexo;
	private Button btnBuscaArquivo;
	private TableViewer tvAnexos;
	private TabFolder tabFolder;
	
	private Anexo anexoEditor = new Anexo();
	private String titleAnexo = "Anexos";
	private TableViewer tvOutrosEnderecos;
	private Button btnCondicionalNaoPermitido;
	private Text txtNomeVendedor;
	private DateChooserComboAdapter velvonorFormattedDateNascimento;
	private Text txtNomeContato;
	private Button checkButtonFornecedorVale;
	private Table tableAnexos;

	private Composite container;

	private boolean fornecedorVale = false;

	private Composite compositeEquipamentosComBotoes;

	private MoneyTextField txtCreditoDisponivel;
	private Text txtLimiteUtilizado;
	private Text txtLimiteDisponivel;
	private Button btnSemLimiteCrediario;
	private Button btnPermitirSomenteVendasAVista;
	
	/**
	 * This opens the form for a new, empty client or supplier.
	 */
	public ClienteFornecedorDialog() {
		viewModel.setClienteFornecedor(new ClienteFornecedor());
	}
	
	/**
	 * This opens the form for an existing record. The dialog works on the given object itself
	 * through the view model.
	 */
	public ClienteFornecedorDialog(ClienteFornecedor cliFor) {
		viewModel.setClienteFornecedor(cliFor);
	}
	
	/**
	 * Construtor que define se o cadastro será aberto como Fornecedor Vale Pedágio.
	 * @param fornecedorVale
	 */
	public ClienteFornecedorDialog(boolean fornecedorVale) {
		viewModel.setClienteFornecedor(new ClienteFornecedor());
		this.fornecedorVale = fornecedorVale;
	}
	
	@Override
	protected Control createDialogArea(Composite compositeTop) {
		// The dialog area is built from the base class without a section, using a size step from
		// ajustarResolucao(true). The three-column grid with zero spacing and margins lets the
		// sections below span the full width.
		container = (Composite) super.createDialogAreaSemSection(compositeTop, ajustarResolucao(true));
		GridLayout gl_container = new GridLayout(3, false);
		gl_container.verticalSpacing = 0;
		gl_container.horizontalSpacing = 0;
		gl_container.marginHeight = 0;
		gl_container.marginWidth = 0;
		container.setLayout(gl_container);
		
		sectionIdentificacaoPrincipal();
		sectionImagemCliente(container);
		sectionEndereco(compositeTop);
		sectionContatoPrincipal(compositeTop);
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The proposal text is split on " - " into city and state acronym, so an entry
				// like "Curitiba - PR" is looked up as city "Curitiba" in state "PR". The first
				// part goes to the city name and the second to the state acronym.
				new MunicipioAutoComplete(txtMunicipio, proposal -> {
					String[] cidadeEstado = proposal.getContent().split(" - ");
					viewModel.getClienteFornecedor().setMunicipio(
							new MunicipioService().getByCidadeEstadoSigla(cidadeEstado[0], cidadeEstado[1]));
					// The lookup can come back empty. In that case the field states below are left
					// as they were, and no rebind runs.
					if (viewModel.getClienteFornecedor().getMunicipio() == null) {
						return;
					}
					// The model is rebound before the foreign-state check. This way the chosen
					// municipality shows in the form before passport and country fields are
					// toggled.
					atualizaBind();
					// Passport and country search are only enabled for a municipality whose state
					// is marked as foreign. For a domestic one, the passport is set to null in the
					// model, the country text is emptied and the search button is disabled. This
					// keeps no foreign data on a domestic address.
					if (viewModel.getClienteFornecedor().getMunicipio().getEstado().isExterior()) {
						txtPassaporte.setEnabled(true);
						btnConsultaPais.setEnabled(true);
					} else {
						txtPassaporte.setEnabled(false);
						viewModel.getClienteFornecedor().setPassaporte(null);
						txtCodPais.setText("");
						btnConsultaPais.setEnabled(false);
					}
				});
			}
		}).start();
		
		tabFolder = new TabFolder(container, SWT.NONE);
		
		tabFolder.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {				
				// The Anexos tab is found by its title text, compared ignoring case with
				// titleAnexo. Renaming that tab without changing titleAnexo stops this refresh.
				// The attachment list is reloaded from the model each time the tab is selected, so
				// files added elsewhere show up then.
				if(tabFolder.getSelection()[0].getText().equalsIgnoreCase(titleAnexo)) {
					tvAnexos.setInput(viewModel.getClienteFornecedor().getAnexos());
					tvAnexos.refresh();
				}
			}
		});
		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		formToolkit.adapt(tabFolder);
		formToolkit.paintBordersFor(tabFolder);	
		
		createTabFolderContatosAdicionaisERelacionamentos();
		createTabFolderDadosFiscaisEDocumentacao();
		createTabFolderCrediario();
		createTabFolderEquipamentos();
		createTabFolderTabelaPreco();
		createTabFolderObservacoes();
		createTabFolderOutrosEnderecos();
		createTabFolderLog();
		// The record-type state is applied only after every tab has been built. The widgets it may
		// touch must already exist at that point.
		this.atualizaTipoRegistro();
		// The Vale Pedágio flag given to the constructor is written into the model here, after the
		// tabs are built. It is not written when the model is set. Only the boolean constructor
		// can make it true.
		viewModel.getClienteFornecedor().setFornecedorValePedagio(fornecedorVale);
		
		// The Vale Pedágio checkbox is shown only when the electronic manifest module is present.
		if(ModuloHelper.containsManifestoEletronico()) {
			checkButtonFornecedorVale.setVisible(true);
		}
		
		setShowExcluir(true);
		setShowSalvar(true);
		return container;
	}
	
	/**
	 * Ajusta o tamanho da área principal (dialogArea) do formulário computando a resolução do monitor.
	 * @param isComposte
	 * @return o valor em pixels que deverá ser ajustado.
	 */
	private int ajustarResolucao(boolean isComposte) {
		// Monitors 1366 pixels wide or less get the smaller value in composite mode (90 instead of
		// 85). Outside composite mode they get 197 instead of 230.
		Dimension resolution = getScreenResolution();
		System.out.println("Resolução do monitor: "+ resolution.width +"x"+ resolution.height);
		if (isComposte)
			return resolution.width <= 1366 ? 90 : 85;
		else
			return resolution.width <= 1366 ? 197 : 230;
	}

	private void sectionContatoPrincipal(Composite compositeTop) {
		Section sctnContatoPrincipal = formToolkit.createSection(container, Section.TITLE_BAR);
		sctnContatoPrincipal.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 3, 1));
		formToolkit.paintBordersFor(sctnContatoPrincipal);
		sctnContatoPrincipal.setText("Contato Principal");
		
		Composite compositeContatoPrinicial = formToolkit.createComposite(sctnContatoPrincipal, SWT.NONE);
		formToolkit.paintBordersFor(compositeContatoPrinicial);
		sctnContatoPrincipal.setClient(compositeContatoPrinicial);
		GridLayout gl_compositeContatoPrinicial = new GridLayout(4, false);
		gl_compositeContatoPrinicial.marginBottom = 5;
		gl_compositeContatoPrinicial.marginHeight = 0;
		compositeContatoPrinicial.setLayout(gl_compositeContatoPrinicial);
		
		Label lblNomeContato = new Label(compositeContatoPrinicial, SWT.NONE);
		lblNomeContato.setText("Nome do Contato");
		formToolkit.adapt(lblNomeContato, true, true);
		
		Label lblTelefone = new Label(compositeContatoPrinicial, SWT.NONE);
		lblTelefone.setText("Telefone");
		formToolkit.adapt(lblTelefone, true, true);
		
		Label lblWhatsapp = new Label(compositeContatoPrinicial, SWT.NONE);
		lblWhatsapp.setText("Whatsapp");
		formToolkit.adapt(lblWhatsapp, true, true);
		
		Label lblEmail = new Label(compositeContatoPrinicial, SWT.NONE);
		lblEmail.setText("E-mail");
		formToolkit.adapt(lblEmail, true, true);
		
		txtNomeContato = new Text(compositeContatoPrinicial, SWT.BORDER);
		txtNomeContato.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtNomeContato, true, true);
		// Contact names are limited to 45 characters.
		txtNomeContato.setTextLimit(45);
		
		txtTelefone = new VelvonorFormattedFoneText(compositeContatoPrinicial, SWT.BORDER).getControl();
		txtTelefone.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtTelefone, true, true);
		
		txtCelular = new VelvonorFormattedFoneText(compositeContatoPrinicial, SWT.BORDER).getControl();
		txtCelular.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtCelular, true, true);
		
		txtEmail = new Text(compositeContatoPrinicial, SWT.BORDER);
		txtEmail.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtEmail, true, true);
	}

	private void sectionEndereco(Composite compositeTop) {
		Section sctnEndereco = formToolkit.createSection(container, Section.TITLE_BAR);
		sctnEndereco.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 3, 1));
		formToolkit.paintBordersFor(sctnEndereco);
		sctnEndereco.setText("Endereço");
		
		Composite compositeEndereco = formToolkit.createComposite(sctnEndereco, SWT.NONE);
		formToolkit.paintBordersFor(compositeEndereco);
		sctnEndereco.setClient(compositeEndereco);
		// The address grid has nine columns. The empty labels fill cells so that each caption sits
		// above its field. Adding or removing a widget shifts every cell after it.
		compositeEndereco.setLayout(new GridLayout(9, false));
		
		Label lblCep = new Label(compositeEndereco, SWT.NONE);
		lblCep.setText("CEP");
		formToolkit.adapt(lblCep, true, true);
		
		new Label(compositeEndereco, SWT.NONE);
		
		Label lblEndereo = new Label(compositeEndereco, SWT.NONE);
		lblEndereo.setText("Endereço");
		formToolkit.adapt(lblEndereo, true, true);
		
		Label lblNumero = new Label(compositeEndereco, SWT.NONE);
		lblNumero.setText("Número");
		formToolkit.adapt(lblNumero, true, true);
		
		Label lblBairro = new Label(compositeEndereco, SWT.NONE);
		formToolkit.adapt(lblBairro, true, true);
		lblBairro.setText("Bairro");
		
		Label lblCidade = new Label(compositeEndereco, SWT.NONE);
		formToolkit.adapt(lblCidade, true, true);
		lblCidade.setText("Município");
		
		new Label(compositeEndereco, SWT.NONE);
		
		Label lblCdigoDoPas = new Label(compositeEndereco, SWT.NONE);
		formToolkit.adapt(lblCdigoDoPas, true, true);
		lblCdigoDoPas.setText("País");

		new Label(compositeEndereco, SWT.NONE);
		
		// The CEP field spans two columns to match the caption and the empty cell above it. Its
		// limit of 9 fits the formatted form with the dash, such as "89000-000".
		txtCep = new VelvonorFormattedCepText(compositeEndereco, SWT.BORDER).getControl();
		txtCep.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		formToolkit.adapt(txtCep, true, true);
		txtCep.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {				
				// The CEP is only searched when the model holds a non-blank CEP that differs from
				// the text captured on focus gain. The captured text has its dash removed, so
				// "89000-000" and the stored "89000000" count as equal and no new search runs.
				// Leaving the field unchanged therefore never overwrites an address edited by
				// hand.
				if (StringUtils.isNotBlank(viewModel.getClienteFornecedor().getCep()) && !stringCep.replace("-", "").equals(viewModel.getClienteFornecedor().getCep()))
					buscarCep();
					
				// The rebind runs on every focus loss, searched or not, so the widgets always
				// reflect the model after the CEP is edited.
				atualizaBind();
			}
			
			 @Override
			public void focusGained(FocusEvent e) {
				// This captures the CEP as shown when the field gets focus, which is the value the
				// focus-lost check compares against. The check relies on focus being gained before
				// it is lost.
				stringCep = txtCep.getText();
			}
		});
		txtCep.setToolTipText("Insira o CEP, sem traço, pressione TAB para que seja feita a busca do endereço do CEP informado.");
		// This is the limit for a formatted CEP of eight digits plus the dash.
		txtCep.setTextLimit(9);
		
		txtEndereco = new BorderedTextField(compositeEndereco, SWT.BORDER);
		GridData gdTxtEndereco = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtEndereco.widthHint = 180;
		txtEndereco.setLayoutData(gdTxtEndereco);
		formToolkit.adapt(txtEndereco, true, true);
		txtEndereco.setMessage("Informe o endereço (obrigatório)");
		txtEndereco.setToolTipText("Informe o endereço, max. 60 caracteres (obrigatório)");

		
		txtNumero = new NumberBorderedTextField(compositeEndereco, SWT.BORDER);
		GridData gdTxtNumero = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtNumero.widthHint = 20;
		txtNumero.setLayoutData(gdTxtNumero);
		txtNumero.setToolTipText("Informe somente o número do endereço, qualquer informação extra deverá ser informada nos complementos");
		
		formToolkit.adapt(txtNumero, true, true);
		
		txtBairro = new BorderedTextField(compositeEndereco, SWT.BORDER);
		GridData gdTxtBairro = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtBairro.widthHint = 50;
		txtBairro.setLayoutData(gdTxtBairro);
		formToolkit.adapt(txtBairro, true, true);
		txtBairro.setMessage("Informe o bairro (obrigatório)");
		txtBairro.setToolTipText("Informe o bairro, max. 60 caracteres (obrigatório)");
		
		txtMunicipio = new BorderedTextField(compositeEndereco, SWT.BORDER);
		txtMunicipio.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// Clearing the municipality text also clears the model's municipality. Otherwise a
				// stale value chosen earlier would stay bound.
				if(StringUtils.isBlank(txtMunicipio.getText()))
					viewModel.getClienteFornecedor().setMunicipio(null);
			}
		});
		
		txtMunicipio.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		txtMunicipio.setMessage("Informe o município (obrigatório)");
		txtMunicipio.setToolTipText("Informe o município (obrigatório)");
		formToolkit.adapt(txtMunicipio, true, true);
		
		txtCodPais = new Text(compositeEndereco, SWT.BORDER | SWT.SEARCH);
		// The country field starts disabled. The municipality chooser enables the country search
		// for a foreign state.
		txtCodPais.setEnabled(false);
		GridData gd_txtCodPais = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_txtCodPais.widthHint = 144;
		txtCodPais.setLayoutData(gd_txtCodPais);
		txtCodPais.setMessage("Preencha caso o cliente seja do exterior");
		formToolkit.adapt(txtCodPais, true, true);
		
		btnConsultaPais = new Button(compositeEndereco, SWT.NONE);
		btnConsultaPais.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Pais paisSelecionado = DialogHelper.openPaisSelectionDialog();
				
				// Cancelling the country dialog keeps the current country. The model is rebound
				// either way.
				if (paisSelecionado != null) {
					viewModel.getClienteFornecedor().setPais(paisSelecionado);
				}
				
				atualizaBind();
			}
		});
		btnConsultaPais.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnConsultaPais, true, true);
		// The search button stays disabled until a foreign municipality is chosen.
		btnConsultaPais.setEnabled(false);
		
		Label lblComplemento = new Label(compositeEndereco, SWT.NONE);
		formToolkit.adapt(lblComplemento, true, true);
		lblComplemento.setText("Complemento");
		GridData gd_lblComplemento = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		gd_lblComplemento.widthHint = 100;
		lblComplemento.setLayoutData(gd_lblComplemento);
		
		new Label(compositeEndereco, SWT.NONE);
		
		new Label(compositeEndereco, SWT.NONE);
		
		Label lblReferencia = new Label(compositeEndereco, SWT.NONE);
		formToolkit.adapt(lblReferencia, true, true);
		lblReferencia.setText("Referências");
		
		new Label(compositeEndereco, SWT.NONE);
		
		new Label(compositeEndereco, SWT.NONE);
		
		new Label(compositeEndereco, SWT.NONE);
		
		new Label(compositeEndereco, SWT.NONE);
		
		new Label(compositeEndereco, SWT.NONE);
		
		// The complement field spans three columns and the reference field two. Together with the
		// checkbox's three columns and the trailing empty label, they fill the nine-column row.
		txtComplemento = new Text(compositeEndereco, SWT.BORDER);
		GridData gd_txtComplemento = new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1);
		gd_txtComplemento.widthHint = 200;
		txtComplemento.setLayoutData(gd_txtComplemento);
		txtComplemento.setToolTipText("Informe o complemento do endereço. Ex: Apto 13");
		formToolkit.adapt(txtComplemento, true, true);
		
		txtReferencia = new Text(compositeEndereco, SWT.BORDER);
		GridData gd_txtReferencia = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
		gd_txtReferencia.widthHint = 200;
		txtReferencia.setLayoutData(gd_txtReferencia);
		formToolkit.adapt(txtReferencia, true, true);
		
		checkButtonTodasEmpresa = new Button(compositeEndereco, SWT.CHECK);
		checkButtonTodasEmpresa.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		checkButtonTodasEmpresa.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
			}
		});
		checkButtonTodasEmpresa.setText("Visualizar em todas as empresas cadastradas");
		formToolkit.adapt(checkButtonTodasEmpresa, true, true);
		
		new Label(compositeEndereco, SWT.NONE);
	}
}
