package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.commands.AbrirDashboardClienteCommand;
import br.com.velvonor.ecf.aplicacao.helpers.ClienteFornecedorHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ModuloHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ValidatorHelper;
import br.com.velvonor.ecf.aplicacao.services.CampoAdicionalService;
import br.com.velvonor.ecf.aplicacao.services.FuncionarioService;
import br.com.velvonor.ecf.aplicacao.services.MunicipioService;
import br.com.velvonor.ecf.aplicacao.services.ParametroCadastroService;
import br.com.velvonor.ecf.aplicacao.services.TabelaPrecoService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.ClienteFornecedorViewModel;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.Anexo;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedorTabelaPreco;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ContatoAdicional;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ContribuicaoICMSEnum;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.Dependente;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.Endereco;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.TabelaPreco;
import br.com.velvonor.ecf.dominio.modelo.cores.Cores;
import br.com.velvonor.ecf.dominio.modelo.equipamento.Equipamento;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.localizacao.Pais;
import br.com.velvonor.ecf.dominio.modelo.preferencia.ParametroCadastro;
import br.com.velvonor.ecf.telas.dialogs.AdicionarEditarContatoAdicionalDialog;
import br.com.velvonor.ecf.telas.dialogs.AdicionarEditarDependenteDialog;
import br.com.velvonor.ecf.telas.dialogs.EnderecoClienteFornecedorDialog;
import br.com.velvonor.ecf.telas.dialogs.SolicitacaoSenhaDialog;
import br.com.velvonor.ecf.telas.labelProvider.TipoRegistroLabelProvider;
import br.com.velvonor.ecf.telas.widgets.BorderedTextField;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;
import br.com.velvonor.ecf.telas.widgets.MunicipioAutoComplete;
import br.com.velvonor.ecf.telas.widgets.NumberBorderedTextField;
import br.com.velvonor.ecf.telas.widgets.NumberTextField;
import br.com.velvonor.ecf.telas.widgets.formatter.VelvonorFormattedCepText;
import br.com.velvonor.ecf.telas.widgets.formatter.VelvonorFormattedCpfCnpjText;
import br.com.velvonor.ecf.telas.widgets.formatter.VelvonorFormattedDateText;
import br.com.velvonor.ecf.telas.widgets.formatter.VelvonorFormattedFoneText;

import de.ralfebert.rcputils.properties.BaseValue;
import de.ralfebert.rcputils.tables.ColumnBuilder;
import de.ralfebert.rcputils.tables.TableViewerBuilder;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Image;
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
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;
import org.eclipse.wb.swt.TableViewerColumnSorter;

/**
 * Editor for one ClienteFornecedor record; viewModel must be set before addComponents runs, since
 * layout reads viewModel.getClienteFornecedor() directly (tipo de registro, dependentes, foto,
 * outros endereços).
 */
public class ClienteFornecedorEditor extends VelvonorEditor {

	private ClienteFornecedorViewModel viewModel;
	
	private TabelaPrecoService serviceTabelaPreco = new TabelaPrecoService();
	
	private VelvonorFormattedCpfCnpjText cpfCnpjFormatter;
	private Button btnAdicionarDependente;
	private Button btnAdicionarEquipamento;
	private Button btnAdicionarFoto;
	private Button btnConsultaPais;
	private Button btnExcluirDependente;
	private Button btnExcluirEquipamento;
	private Button btnInsMunIsento;
	private Button btnRemoverFoto;
	
	private Button checkButtonTodasEmpresa;
	private Button btnPermitirSomenteVendasAVista;
	
	private Combo comboContribuicao;
	private Combo comboTipoRegistro;
	
	private ComboViewer cvContribuicao;
	private ComboViewer cvTipoCadastro;
	private ComboViewer cvTipoRegistro;
	
	private DataBindingContext initDataBindings;
	
	private Label lblFoto;
	
	private List<String> tipoCadastro  = Arrays.asList("C", "F", "CF");
	private List<String> tipoRegistro  = Arrays.asList("F", "J");
	private String stringCep;
	
	private Table tableDependentes;
	private Table tableEquipamentos;
	private MenuItem mntmDesfazerPadrao;
	
	
	private TableViewer tvContatosAdicionais;
	private TableViewer tvDependentes;
	private TableViewer tvEquipamentos;
	private TableViewer tvTabelasPreco;
	
	private Text txtCep;
	private Text referencias;
	private Text txtBairro;
	private Text txtCelular;
	private Text txtCodPais;
	private Text txtComplemento;
	private Text txtCpfCnpj;
	private Text txtDataAlteracao;
	private Text txtDataCadastro;
	private Text txtDataNascimento;
	private Text txtEmail;
	private Text txtEmpresa;
	private Text txtEndereco;
	private Text txtIncricaoMunicipal;
	private Text txtInscricaoEstadual;
	private Text txtMunicipio;
	private Text txtNome;
	private Text txtNumero;
	private Text txtObservacao;
	private Text txtPassaporte;
	private Text txtRazaoSocial;
	private Text txtRg;
	private Text txtTelefone;
	private Text txtUsuarioAlteracao;
	private Text txtUsuarioCadastro;
	private Text txtAdicionarTabelasPreco;
	
	private MoneyTextField txtCreditoDisponivel;
	
	private Text txtLimiteUtilizado;
	private Text txtLimiteDisponivel;
	
	private Button btnSemLimiteCrediario;
	
	private FormToolkit formToolkit = new FormToolkit(Display.getDefault()); 
	private Text txtDescricaoAnexo;
	private Text txtAnexo;
	private Button btnBuscaArquivo;
	private TableViewer tvAnexos;
	private TabFolder tabFolder;
	private Anexo anexoEditor = new Anexo();
	private String titleAnexo = "Anexos";
	private TableViewerBuilder tvOutrosEnderecos;
	private Button btnBuscaCNPJWebService;
	private Button btnCondicionalNaoPermitido;
	private Text txtNomeVendedor;
	private DateChooserComboAdapter velvonorFormattedDateNascimento;
	private Text txtNomeContato;
	private Text txtInscricaoSuframa;
	private Button checkButtonFornecedorVale;
	
	@Override
	protected void addComponents(Composite compositeTop) {
		
		GridData gd_compositeTop = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_compositeTop.widthHint = 1465;
		compositeTop.setLayoutData(gd_compositeTop);
		compositeTop.setLayout(new GridLayout(2, false));
		
		setTitulo("Cliente/Fornecedor");
		setImagem(ResourceManager.getPluginImage("fornecedor/fornecedor32.png"));
				
		Section sctnIdentificacao = formToolkit.createSection(compositeTop, Section.TITLE_BAR);
		sctnIdentificacao.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnIdentificacao);
		sctnIdentificacao.setText("Identificação");
		
		Composite compositeIdentificacao = formToolkit.createComposite(sctnIdentificacao, SWT.NONE);
		formToolkit.paintBordersFor(compositeIdentificacao);
		sctnIdentificacao.setClient(compositeIdentificacao);
		compositeIdentificacao.setLayout(new GridLayout(10, false));
		
		Label lblTipoCadastro = new Label(compositeIdentificacao, SWT.NONE);
		lblTipoCadastro.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblTipoCadastro.setText("Tipo cadastro");
		formToolkit.adapt(lblTipoCadastro, true, true);
		
		cvTipoCadastro = new ComboViewer(compositeIdentificacao, SWT.READ_ONLY);
		Combo comboTipoCadastro = cvTipoCadastro.getCombo();
		comboTipoCadastro.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(comboTipoCadastro, true, true);
		cvTipoCadastro.setContentProvider(ArrayContentProvider.getInstance());
		cvTipoCadastro.setInput(tipoCadastro);
		cvTipoCadastro.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				if(element.equals("C")) {
					return "Cliente";
				} else if(element.equals("F")) {
					return "Fornecedor";
				} else {
					return "Cliente/Fornecedor";
				}
			}
		});
		
		new Label(compositeIdentificacao, SWT.NONE);
		new Label(compositeIdentificacao, SWT.NONE);
		
		Label lblTipoDeRegistro = new Label(compositeIdentificacao, SWT.NONE);
		GridData gd_lblTipoDeRegistro = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
		gd_lblTipoDeRegistro.widthHint = 84;
		lblTipoDeRegistro.setLayoutData(gd_lblTipoDeRegistro);
		lblTipoDeRegistro.setText("Tipo de registro");
		formToolkit.adapt(lblTipoDeRegistro, true, true);
		
		cvTipoRegistro = new ComboViewer(compositeIdentificacao, SWT.READ_ONLY);
		cvTipoRegistro.setContentProvider(ArrayContentProvider.getInstance());
		cvTipoRegistro.setInput(tipoRegistro);
		cvTipoRegistro.setLabelProvider(new TipoRegistroLabelProvider());
		comboTipoRegistro = cvTipoRegistro.getCombo();
		comboTipoRegistro.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		comboTipoRegistro.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				atualizaTipoRegistro();
			}
		});
		comboTipoRegistro.select(0);
		formToolkit.adapt(comboTipoRegistro, true, true);
		
		Label lblDataNascimento = new Label(compositeIdentificacao, SWT.RIGHT);
		lblDataNascimento.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 2, 1));
		formToolkit.adapt(lblDataNascimento, true, true);
		lblDataNascimento.setText("Nascimento");
		
		velvonorFormattedDateNascimento = new DateChooserComboAdapter(compositeIdentificacao);
		GridData gd_velvonorFormattedDateNascimento = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
		gd_velvonorFormattedDateNascimento.widthHint = 83;
		velvonorFormattedDateNascimento.setLayoutData(gd_velvonorFormattedDateNascimento);
		txtDataNascimento = velvonorFormattedDateNascimento.getControl();
		formToolkit.adapt(txtDataNascimento, true, true);
		txtDataNascimento.setToolTipText("Informe a data de nascimento");
		velvonorFormattedDateNascimento.setValue(viewModel.getClienteFornecedor().getDataNascimento());
		
		Label lblNomefantasia = new Label(compositeIdentificacao, SWT.NONE);
		lblNomefantasia.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblNomefantasia.setText("Nome (fantasia)");
		formToolkit.adapt(lblNomefantasia, true, true);
		
		txtNome = new BorderedTextField(compositeIdentificacao, SWT.BORDER);
		txtNome.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 9, 1));
		txtNome.setTextLimit(60);
		txtNome.setToolTipText("Informe o nome, max. 60 caracteres");
		txtNome.setMessage("Informe o nome, max. 60 caracteres (obrigatório)");
		formToolkit.adapt(txtNome, true, true);
		
		Label lblRazoSocial = new Label(compositeIdentificacao, SWT.NONE);
		lblRazoSocial.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblRazoSocial.setText("Razão social");
		formToolkit.adapt(lblRazoSocial, true, true);
		
		txtRazaoSocial = new BorderedTextField(compositeIdentificacao, SWT.BORDER);
		txtRazaoSocial.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 9, 1));
		txtRazaoSocial.setTextLimit(60);
		txtRazaoSocial.setToolTipText("Informe a razão social, max. 60 caracteres");
		txtRazaoSocial.setMessage("Informe a razão social, max. 60 caracteres (obrigatório)");
		formToolkit.adapt(txtRazaoSocial, true, true);
		
		Label lblCpfOuCnpj = new Label(compositeIdentificacao, SWT.NONE);
		lblCpfOuCnpj.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblCpfOuCnpj.setText("CPF ou CNPJ");
		formToolkit.adapt(lblCpfOuCnpj, true, true);
		
		cpfCnpjFormatter = new VelvonorFormattedCpfCnpjText(compositeIdentificacao, SWT.BORDER);
		
		// The initial mask follows tipo de registro: "F" gets the CPF mask, anything else the CNPJ
		// mask.
		if(viewModel.getClienteFornecedor().getTipoRegistro().equals("F")) {
			cpfCnpjFormatter.setMascaraCpf();
		} else {
			cpfCnpjFormatter.setMascaraCnpj();
		}
		
		txtCpfCnpj = cpfCnpjFormatter.getControl();
		
		txtCpfCnpj.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// The duplicate check only runs when the text has digits and those digits form a
				// valid CPF or CNPJ.
				if(!txtCpfCnpj.getText().isEmpty() && StringUtils.isNotBlank(txtCpfCnpj.getText().replaceAll("[^0-9]", ""))
				&& ValidatorHelper.isCpfCnpjValido(txtCpfCnpj.getText().replaceAll("[^0-9]", ""))) {
					viewModel.verificarCpfCnpj();
				}
			}
		});
		
		txtCpfCnpj.addTraverseListener(new TraverseListener() {
			@Override
			public void keyTraversed(TraverseEvent e) {
				// More than 17 characters means the masked text is a full CNPJ (e.g.
				// "12.345.678/0001-90" is 18), so Tab on a CPF never triggers the web lookup.
				if (e.keyCode == SWT.TAB && !txtCpfCnpj.getText().isEmpty() && txtCpfCnpj.getText().length() > 17) {
 					buscaDadosByCnpj();
				}
			}
		});
		formToolkit.adapt(txtCpfCnpj, true, true);
		txtCpfCnpj.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		txtCpfCnpj.forceFocus();
		
		btnBuscaCNPJWebService = new Button(compositeIdentificacao, SWT.NONE);
		btnBuscaCNPJWebService.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				buscaDadosByCnpj();
			}
		});
		btnBuscaCNPJWebService.setToolTipText("Busca os dados da empresa baseado no CNPJ informado.");
		btnBuscaCNPJWebService.setImage(ImageEnum.ICONE_GLOBO.getImage());
		formToolkit.adapt(btnBuscaCNPJWebService, true, true);
		
		new Label(compositeIdentificacao, SWT.NONE);
		
		Label lblRg = new Label(compositeIdentificacao, SWT.NONE);
		lblRg.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblRg.setText("RG");
		formToolkit.adapt(lblRg, true, true);
		
		txtRg = new NumberTextField(compositeIdentificacao, SWT.BORDER);
		txtRg.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtRg, true, true);
		
		new Label(compositeIdentificacao, SWT.NONE);
		
		Label lblInscSuframa = new Label(compositeIdentificacao, SWT.NONE);
		lblInscSuframa.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblInscSuframa.setText("Insc. SUFRAMA");
		formToolkit.adapt(lblInscSuframa, true, true);
		
		txtInscricaoSuframa = new NumberTextField(compositeIdentificacao, SWT.BORDER);
		txtInscricaoSuframa.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		txtInscricaoSuframa.setToolTipText("Informe a inscrição SUFRAMA");
		formToolkit.adapt(txtInscricaoSuframa, true, true);
		
		new Label(compositeIdentificacao, SWT.NONE);
		
		Label lblContribuinteIcms = new Label(compositeIdentificacao, SWT.NONE);
		lblContribuinteIcms.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblContribuinteIcms.setText("Contrib. ICMS");
		formToolkit.adapt(lblContribuinteIcms, true, true);
		
		cvContribuicao = new ComboViewer(compositeIdentificacao, SWT.READ_ONLY);
		cvContribuicao.setContentProvider(ArrayContentProvider.getInstance());
		cvContribuicao.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return String.valueOf(((ContribuicaoICMSEnum) element).getDescricao());
			}
		});
		cvContribuicao.setInput(ContribuicaoICMSEnum.values());
		comboContribuicao = cvContribuicao.getCombo();
		comboContribuicao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(comboContribuicao, true, true);
		comboContribuicao.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// This condition reads as (not null AND CONTRIBUINTE) OR NAO_CONTRIBUINTE, so the
				// last check runs even when getClienteFornecedor() is null.
				if(viewModel.getClienteFornecedor() != null && viewModel.getClienteFornecedor().getContribuicaoIcms().equals(ContribuicaoICMSEnum.ISENTO)) {
					txtInscricaoEstadual.setEnabled(false);
				} else if(viewModel.getClienteFornecedor() != null && 
					viewModel.getClienteFornecedor().getContribuicaoIcms().equals(ContribuicaoICMSEnum.CONTRIBUINTE) ||
					viewModel.getClienteFornecedor().getContribuicaoIcms().equals(ContribuicaoICMSEnum.NAO_CONTRIBUINTE)) {
					txtInscricaoEstadual.setEnabled(true);
				}
			}
		});
		
		new Label(compositeIdentificacao, SWT.NONE);
		new Label(compositeIdentificacao, SWT.NONE);
		
		Label lblInscMunicipal = new Label(compositeIdentificacao, SWT.NONE);
		lblInscMunicipal.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblInscMunicipal, true, true);
		lblInscMunicipal.setText("Insc. municipal");
		
		txtIncricaoMunicipal = new BorderedTextField(compositeIdentificacao, SWT.BORDER);
		txtIncricaoMunicipal.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtIncricaoMunicipal, true, true);
		
		// Starts disabled when the record is already marked exempt from inscrição municipal; the
		// Isento checkbox toggles it afterwards.
		txtIncricaoMunicipal.setEnabled(!viewModel.getClienteFornecedor().getIsentoInscMunicipal());
		
		new Label(compositeIdentificacao, SWT.NONE);
		
		btnInsMunIsento = new Button(compositeIdentificacao, SWT.CHECK);
		btnInsMunIsento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				txtIncricaoMunicipal.setEnabled(!Button.class.cast(e.getSource()).getSelection());
			}
		});
		btnInsMunIsento.setText("Isento?");
		formToolkit.adapt(btnInsMunIsento, true, true);
		
		new Label(compositeIdentificacao, SWT.NONE);
		new Label(compositeIdentificacao, SWT.NONE);
		
		Label lblInscEstadual = new Label(compositeIdentificacao, SWT.NONE);
		lblInscEstadual.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblInscEstadual.setText("Insc. estadual");
		formToolkit.adapt(lblInscEstadual, true, true);
		
		txtInscricaoEstadual = new NumberBorderedTextField(compositeIdentificacao, SWT.BORDER);
		GridData gdTxtInscricaoEstadual = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtInscricaoEstadual.widthHint = 110;
		txtInscricaoEstadual.setLayoutData(gdTxtInscricaoEstadual);
		txtInscricaoEstadual.setMessage("Inf. Inscrição estadual");
		txtInscricaoEstadual.setToolTipText("Informe a inscrição estadual (obrigatório)");
		formToolkit.adapt(txtInscricaoEstadual, true, true);
		
		new Label(compositeIdentificacao, SWT.NONE);
		new Label(compositeIdentificacao, SWT.NONE);
		
		Label lblDocPassaporte = new Label(compositeIdentificacao, SWT.NONE);
		lblDocPassaporte.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDocPassaporte, true, true);
		lblDocPassaporte.setText("Passaporte");
		formToolkit.adapt(lblDocPassaporte, true, true);
		
		GridData gdTxtInscricaoSuframa = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtInscricaoSuframa.widthHint = 110;
		txtPassaporte = new Text(compositeIdentificacao, SWT.BORDER);
		txtPassaporte.setEnabled(false);
		txtPassaporte.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtPassaporte, true, true);
		
		new Label(compositeIdentificacao, SWT.NONE);
		new Label(compositeIdentificacao, SWT.NONE);
		new Label(compositeIdentificacao, SWT.NONE);
		new Label(compositeIdentificacao, SWT.NONE);
		
		Section sctnEndereco = formToolkit.createSection(compositeTop, Section.TITLE_BAR);
		sctnEndereco.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(sctnEndereco);
		sctnEndereco.setText("Endereço");
		
		Composite compositeEndereco = formToolkit.createComposite(sctnEndereco, SWT.NONE);
		formToolkit.paintBordersFor(compositeEndereco);
		sctnEndereco.setClient(compositeEndereco);
		compositeEndereco.setLayout(new GridLayout(5, false));
		
		Label lblCep = new Label(compositeEndereco, SWT.NONE);
		lblCep.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblCep.setText("CEP");
		formToolkit.adapt(lblCep, true, true);
		
		txtCep = new VelvonorFormattedCepText(compositeEndereco, SWT.BORDER).getControl();
		GridData gd_txtCep = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_txtCep.widthHint = 189;
		txtCep.setLayoutData(gd_txtCep);
		
		formToolkit.adapt(txtCep, true, true);
		
		txtCep.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				
				// stringCep holds the CEP as it was on focus gain, so the lookup only runs when
				// the bound CEP (digits only, dash stripped) changed and is not blank.
				if(StringUtils.isNotBlank(viewModel.getClienteFornecedor().getCep()) && !stringCep.replace("-", "").equals(viewModel.getClienteFornecedor().getCep())) {
					buscarCep();
				}
				atualizaBind();
			}
			
			@Override
			public void focusGained(FocusEvent e) {
				// Snapshot taken on focus gain; focusLost compares against it, so it must be set
				// before any focusLost can fire.
				stringCep = txtCep.getText();
			}
		});
		
		txtCep.setToolTipText("Insira o CEP, sem traço, pressione TAB para que seja feita a busca do endereço do CEP informado.");
		txtCep.setTextLimit(9);
		
		Label lblNumero = new Label(compositeEndereco, SWT.NONE);
		lblNumero.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblNumero.setText("Número");
		formToolkit.adapt(lblNumero, true, true);
		
		txtNumero = new NumberBorderedTextField(compositeEndereco, SWT.BORDER);
		GridData gdTxtNumero = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtNumero.widthHint = 38;
		txtNumero.setLayoutData(gdTxtNumero);
		txtNumero.setToolTipText("Informe somente o número do endereço, qualquer informação extra deverá ser informada nos complementos");
		formToolkit.adapt(txtNumero, true, true);
		
		new Label(compositeEndereco, SWT.NONE);
		
		Label lblEndereo = new Label(compositeEndereco, SWT.NONE);
		lblEndereo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblEndereo.setText("Endereço");
		formToolkit.adapt(lblEndereo, true, true);
		
		txtEndereco = new BorderedTextField(compositeEndereco, SWT.BORDER);
		GridData gdTxtEndereco = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtEndereco.widthHint = 189;
		gdTxtEndereco.minimumWidth = 180;
		txtEndereco.setLayoutData(gdTxtEndereco);
		formToolkit.adapt(txtEndereco, true, true);
		txtEndereco.setMessage("Informe o endereço (obrigatório)");
		txtEndereco.setToolTipText("Informe o endereço, max. 60 caracteres (obrigatório)");
		
		Label lblCdigoDoPas = new Label(compositeEndereco, SWT.NONE);
		lblCdigoDoPas.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCdigoDoPas, true, true);
		lblCdigoDoPas.setText("País");
		
		txtCodPais = new Text(compositeEndereco, SWT.BORDER | SWT.SEARCH);
		txtCodPais.setEnabled(false);
		GridData gdTxtCodPais = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtCodPais.widthHint = 134;
		txtCodPais.setLayoutData(gdTxtCodPais);
		txtCodPais.setMessage("Preencha caso o cliente seja do exterior");
		formToolkit.adapt(txtCodPais, true, true);
		
		btnConsultaPais = new Button(compositeEndereco, SWT.NONE);
		btnConsultaPais.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				final Pais paisSelecionado = DialogHelper.openPaisSelectionDialog();

				if (paisSelecionado != null) {
					viewModel.getClienteFornecedor().setPais(paisSelecionado);
				}
				
				atualizaBind();
			}
		});
		btnConsultaPais.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnConsultaPais, true, true);
		btnConsultaPais.setEnabled(false);
		
		Label lblBairro = new Label(compositeEndereco, SWT.NONE);
		lblBairro.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblBairro, true, true);
		lblBairro.setText("Bairro");
		
		txtBairro = new BorderedTextField(compositeEndereco, SWT.BORDER);
		GridData gd_txtBairro = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_txtBairro.widthHint = 189;
		txtBairro.setLayoutData(gd_txtBairro);
		txtBairro.setMessage("Informe o bairro (obrigatório)");
		txtBairro.setToolTipText("Informe o bairro, max. 60 caracteres (obrigatório)");
		formToolkit.adapt(txtBairro, true, true);
		
		Label lblReferencia = new Label(compositeEndereco, SWT.NONE);
		lblReferencia.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblReferencia, true, true);
		lblReferencia.setText("Referências");
		
		referencias = new Text(compositeEndereco, SWT.BORDER);
		GridData gdReferencias = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
		gdReferencias.widthHint = 185;
		gdReferencias.heightHint = 17;
		referencias.setLayoutData(gdReferencias);
		formToolkit.adapt(referencias, true, true);
		
		Label lblCidade = new Label(compositeEndereco, SWT.NONE);
		lblCidade.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCidade, true, true);
		lblCidade.setText("Município");
		
		txtMunicipio = new BorderedTextField(compositeEndereco, SWT.BORDER);
		txtMunicipio.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				if(StringUtils.isBlank(txtMunicipio.getText())) {
					viewModel.getClienteFornecedor().setMunicipio(null);
				}
			}
		});
		
		GridData gd_txtMunicipio = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_txtMunicipio.widthHint = 189;
		txtMunicipio.setLayoutData(gd_txtMunicipio);
		txtMunicipio.setMessage("Informe o município (obrigatório)");
		txtMunicipio.setToolTipText("Informe o município (obrigatório)");
		formToolkit.adapt(txtMunicipio, true, true);
		
		//Cria o auto complete do município em outra thread
		new Thread(new Runnable() {
			@Override
			public void run() {
				new MunicipioAutoComplete(txtMunicipio, proposal -> {
					// The proposal text is expected as "Cidade - UF"; text without " - " makes
					// cidadeEstado[1] throw ArrayIndexOutOfBoundsException.
					String[] cidadeEstado = proposal.getContent().split(" - ");
					viewModel.getClienteFornecedor().setMunicipio(new MunicipioService().getByCidadeEstadoSigla(cidadeEstado[0], cidadeEstado[1]));
					// When the lookup finds no município the callback stops before rebinding or
					// toggling passport and country fields.
					if(viewModel.getClienteFornecedor().getMunicipio() == null) {
						return;
					}
					atualizaBind();
					// A município in an exterior estado enables passport and país lookup;
					// otherwise both are disabled and the passport and country text are cleared.
					if(viewModel.getClienteFornecedor().getMunicipio().getEstado().isExterior()) {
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

		Label lblComplemento = new Label(compositeEndereco, SWT.NONE);
		lblComplemento.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblComplemento, true, true);
		lblComplemento.setText("Complemento");
		
		txtComplemento = new Text(compositeEndereco, SWT.BORDER);
		GridData gd_txtComplemento = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
		gd_txtComplemento.widthHint = 185;
		txtComplemento.setLayoutData(gd_txtComplemento);
		txtComplemento.setToolTipText("Informe o complemento do endereço. Ex: Apto 13");
		formToolkit.adapt(txtComplemento, true, true);
		
		Section sctnVendedor = formToolkit.createSection(compositeEndereco, Section.TITLE_BAR);
		GridData gd_sctnVendedor = new GridData(SWT.LEFT, SWT.FILL, false, false, 2, 2);
		gd_sctnVendedor.widthHint = 283;
		gd_sctnVendedor.heightHint = 59;
		sctnVendedor.setLayoutData(gd_sctnVendedor);
		formToolkit.paintBordersFor(sctnVendedor);
		sctnVendedor.setText("Vendedor");
		
		Composite compositeVendedor = formToolkit.createComposite(sctnVendedor, SWT.NONE);
		formToolkit.paintBordersFor(compositeVendedor);
		sctnVendedor.setClient(compositeVendedor);
		compositeVendedor.setLayout(new GridLayout(3, false));
		
		txtNomeVendedor = new Text(compositeVendedor, SWT.BORDER);
		txtNomeVendedor.setEnabled(false);
		txtNomeVendedor.setEditable(false);
		txtNomeVendedor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtNomeVendedor, true, true);
		
		Button btnAdicionarVendedor = new Button(compositeVendedor, SWT.NONE);
		btnAdicionarVendedor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Changing the seller of a new record (no id) never passes the troca-vendedor
				// preference; only saved records honour it.
				DialogHelper.openTrocaFuncionarioCadastroCliente(viewModel.getClienteFornecedor(), viewModel.getClienteFornecedor().getId() == null ? false : PreferenciaHelper.getPreferenciaEmpresaLogada().isHabilitarTrocaVendedor());
				// Rebinding after the dialog shows the seller it may have set on the model.
				initDataBinding();
			}
		});
		btnAdicionarVendedor.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnAdicionarVendedor, true, true);
		
		Button btnRemoverVendedor = new Button(compositeVendedor, SWT.NONE);
		btnRemoverVendedor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only a saved record with a seller touches the database: the link is removed from
				// both sides and the funcionário is saved at once, before the client itself is
				// saved.
				if(viewModel.getClienteFornecedor().getFuncionario() != null && viewModel.getClienteFornecedor().getId() != null) {
					// Either preference requires a password; cancelling the dialog leaves the
					// seller untouched.
					if(PreferenciaHelper.getPreferenciaEmpresaLogada().isSolicitarSenhaModificarVendedor() || PreferenciaHelper.getPreferenciaEmpresaLogada().isHabilitarTrocaVendedor()) {
						SolicitacaoSenhaDialog solicitacaoSenha = new SolicitacaoSenhaDialog(SolicitacaoSenhaDialog.TipoSolicitacao.LIMPAR_VENDEDOR);
						if (solicitacaoSenha.open() != Window.OK) {
							return;
						}
					}
					
					FuncionarioService funcService = new FuncionarioService();
					Funcionario func = funcService.find(viewModel.getClienteFornecedor().getFuncionario().getId());
					viewModel.getClienteFornecedor().setFuncionario(null);
					func.getClientes().remove(viewModel.getClienteFornecedor());
					funcService.setFuncionario(func);
					funcService.saveOrUpdate();
				} else {
					FuncionarioService funcService = new FuncionarioService();
					viewModel.getClienteFornecedor().setFuncionario(null);
					funcService.setFuncionario(null);
				}
				initDataBinding();
			}
		});
		btnRemoverVendedor.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		btnRemoverVendedor.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1));
		formToolkit.adapt(btnRemoverVendedor, true, true);
		
		new Label(compositeEndereco, SWT.NONE);
		
		checkButtonTodasEmpresa = new Button(compositeEndereco, SWT.CHECK);
		checkButtonTodasEmpresa.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 2, 1));
		checkButtonTodasEmpresa.setText("Visualizar em todas as empresas cadastradas");
		formToolkit.adapt(checkButtonTodasEmpresa, true, true);
		
		new Label(compositeEndereco, SWT.NONE);
		checkButtonFornecedorVale = new Button(compositeEndereco, SWT.CHECK);
		checkButtonFornecedorVale.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		checkButtonFornecedorVale.setText("Fornecedor de vale-pedágio");
		formToolkit.adapt(checkButtonFornecedorVale, true, true);
		
		if(!ModuloHelper.containsManifestoEletronico()) {
			checkButtonFornecedorVale.setVisible(false);
		}
		
		GridData gdSctnObservacao = new GridData(SWT.FILL, SWT.FILL, false, false, 2, 1);
		gdSctnObservacao.widthHint = 526;
		
		GridData gdSctnDepententes = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		gdSctnDepententes.widthHint = 397;
		
		GridData gdSctnEquipamentos = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		gdSctnEquipamentos.widthHint = 397;
		
		GridData gdSctnCreditoVenda = new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1);
		gdSctnCreditoVenda.widthHint = 590;
		
		GridData gdSctnTabelasPreco = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		gdSctnTabelasPreco.widthHint = 397;
		
		tabFolder = new TabFolder(compositeTop, SWT.NONE);
		tabFolder.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Attachments are reloaded each time the tab titled titleAnexo is selected; the
				// tab text must keep matching that field.
				if(tabFolder.getSelection()[0].getText().equalsIgnoreCase(titleAnexo)) {
					tvAnexos.setInput(viewModel.getClienteFornecedor().getAnexos());
					tvAnexos.refresh();
				}
			}
		});
		GridData gd_tabFolder = new GridData(SWT.FILL, SWT.FILL, false, true, 2, 1);
		gd_tabFolder.widthHint = 1423;
		tabFolder.setLayoutData(gd_tabFolder);
		formToolkit.adapt(tabFolder);
		formToolkit.paintBordersFor(tabFolder);
		
		TabItem tbtmContatos = new TabItem(tabFolder, SWT.NONE);
		tbtmContatos.setText("Contatos");
		tbtmContatos.setImage(ResourceManager.getPluginImage("fornecedor/ficha_cliente16.png"));
		
		Composite compositeContatos = new Composite(tabFolder, SWT.NONE);
		tbtmContatos.setControl(compositeContatos);
		formToolkit.paintBordersFor(compositeContatos);
		compositeContatos.setLayout(new GridLayout(3, false));
		
		TabItem tbtmObservacoes = new TabItem(tabFolder, SWT.NONE);
		tbtmObservacoes.setText("Observações");
		tbtmObservacoes.setImage(ResourceManager.getPluginImage("campoAdicional/campo16.png"));
		
		TabItem tbtmDependentes = new TabItem(tabFolder, SWT.NONE);
		tbtmDependentes.setText("Dependentes");
		tbtmDependentes.setImage(ResourceManager.getPluginImage("fornecedor/fornecedor16.png"));
		
		TabItem tbtmCrediario = new TabItem(tabFolder, SWT.NONE);
		tbtmCrediario.setText("Financeiro");
		tbtmCrediario.setImage(ResourceManager.getPluginImage("contaPagarReceber/financeiroContas16.png"));
		
		TabItem tbtmEquipamentos = new TabItem(tabFolder, SWT.NONE);
		tbtmEquipamentos.setText("Equipamentos");
		tbtmEquipamentos.setImage(ResourceManager.getPluginImage("ordemServico/equipament-16.png"));

		Section sctnObservacao = formToolkit.createSection(tabFolder, Section.TITLE_BAR);
		tbtmObservacoes.setControl(sctnObservacao);
		sctnObservacao.setLayoutData(gdSctnObservacao);
		formToolkit.paintBordersFor(sctnObservacao);
		sctnObservacao.setText("Observações");
		
		// The Campos adicionais tab exists only when at least one campo adicional is registered.
		if(!new CampoAdicionalService().findAll().isEmpty()) {
			TabItem tbtmCamposAdicionais = new TabItem(tabFolder, SWT.NONE);
			tbtmCamposAdicionais.setText("Campos adicionais");
			tbtmCamposAdicionais.setImage(ResourceManager.getPluginImage("campoAdicional/campo16.png"));
			
			Section sctnCamposAdicionais = formToolkit.createSection(tabFolder, Section.TITLE_BAR);
			tbtmCamposAdicionais.setControl(sctnCamposAdicionais);
			sctnCamposAdicionais.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 2, 1));
			formToolkit.paintBordersFor(sctnCamposAdicionais);
			sctnCamposAdicionais.setText("Campos adicionais");
			
			Composite compositeCamposAdicionais = formToolkit.createComposite(sctnCamposAdicionais, SWT.NONE);
			formToolkit.paintBordersFor(compositeCamposAdicionais);
			sctnCamposAdicionais.setClient(compositeCamposAdicionais);
			compositeCamposAdicionais.setLayout(new GridLayout(2, false));
			
			carregarCamposAdicionais(compositeCamposAdicionais);
		}
		
		// The price table tab, tvTabelasPreco and mntmDesfazerPadrao exist only when the company
		// preference enables price tables; code using them must check for null.
		TabItem tbtmTabelasPreco = null;
		if(PreferenciaHelper.getPreferenciaEmpresaLogada() != null && PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPreco()) {
			tbtmTabelasPreco = new TabItem(tabFolder, SWT.NONE);
			tbtmTabelasPreco.setText("Tabelas de preço");
			tbtmTabelasPreco.setImage(ResourceManager.getPluginImage("produto/liquidacao16.png"));
		}
		
		Composite compositeObservacao = formToolkit.createComposite(sctnObservacao, SWT.NONE);
		formToolkit.paintBordersFor(compositeObservacao);
		sctnObservacao.setClient(compositeObservacao);
		compositeObservacao.setLayout(new GridLayout(2, false));
		
		txtObservacao = new Text(compositeObservacao, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.H_SCROLL | SWT.V_SCROLL);
		GridData gdTxtObservacao = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 2);
		gdTxtObservacao.widthHint = 793;
		txtObservacao.setLayoutData(gdTxtObservacao);
		formToolkit.adapt(txtObservacao, true, true);
		
		Section sctnOutrasObservacoes = formToolkit.createSection(compositeObservacao, Section.TITLE_BAR);
		sctnOutrasObservacoes.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(sctnOutrasObservacoes);
		sctnOutrasObservacoes.setText("Outras informações");
		
		Composite compositeOutrasInformacoes = formToolkit.createComposite(sctnOutrasObservacoes, SWT.NONE);
		formToolkit.paintBordersFor(compositeOutrasInformacoes);
		sctnOutrasObservacoes.setClient(compositeOutrasInformacoes);
		compositeOutrasInformacoes.setLayout(new GridLayout(1, false));
		
		btnCondicionalNaoPermitido = new Button(compositeOutrasInformacoes, SWT.CHECK);
		formToolkit.adapt(btnCondicionalNaoPermitido, true, true);
		btnCondicionalNaoPermitido.setText(" Não permitir condicional.");
		
		new Label(compositeObservacao, SWT.NONE);
		
		Section sctnDepententes = formToolkit.createSection(tabFolder, Section.TITLE_BAR);
		tbtmDependentes.setControl(sctnDepententes);
		sctnDepententes.setLayoutData(gdSctnDepententes);
		formToolkit.paintBordersFor(sctnDepententes);
		sctnDepententes.setText("Dependentes");
		
		Composite compositeDependentes = formToolkit.createComposite(sctnDepententes, SWT.NONE);
		formToolkit.paintBordersFor(compositeDependentes);
		sctnDepententes.setClient(compositeDependentes);
		compositeDependentes.setLayout(new GridLayout(2, false));
		
		btnAdicionarDependente = new Button(compositeDependentes, SWT.NONE);
		btnAdicionarDependente.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				AdicionarEditarDependenteDialog add = new AdicionarEditarDependenteDialog(ShellHelper.getActiveShell());
				
				if(add.open() == Window.OK) {
					final Dependente novoDependente = add.getDependente();
					novoDependente.setClienteFornecedor(viewModel.getClienteFornecedor());
					viewModel.getClienteFornecedor().getDependentes().add(novoDependente);
					tvDependentes.refresh();
				}
			}
		});

		btnAdicionarDependente.setText("Adicionar");
		btnAdicionarDependente.setImage(ImageEnum.ICONE_ADICIONAR.getImage());
		formToolkit.adapt(btnAdicionarDependente, true, true);
		
		tvDependentes = new TableViewer(compositeDependentes, SWT.BORDER | SWT.FULL_SELECTION);
		tvDependentes.setContentProvider(ArrayContentProvider.getInstance());
		tvDependentes.setInput(viewModel.getClienteFornecedor().getDependentes());
		tvDependentes.refresh();
		tvDependentes.addDoubleClickListener(event -> {
			final IStructuredSelection selecao = (IStructuredSelection) event.getSelection();
			
			if(selecao.isEmpty()) {
				NotifierHelper.notifyWarn("Atenção!", "Selecione algum dependente");
				return;
			}
				
			final AdicionarEditarDependenteDialog editar = new AdicionarEditarDependenteDialog((Dependente) selecao.getFirstElement());
			
			if(editar.open() == Window.OK) {
				final Dependente dependenteEditado = editar.getDependente();
				// Edited dependente is removed and re-added instead of changed in place, so it
				// moves to the end of the list.
				viewModel.getClienteFornecedor().getDependentes().remove(selecao.getFirstElement());
				viewModel.getClienteFornecedor().getDependentes().add(dependenteEditado);
				tvDependentes.refresh();
			}
		});
		
		tableDependentes = tvDependentes.getTable();
		formToolkit.adapt(tableDependentes, true, true);
		tableDependentes.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 3));
		tableDependentes.setLinesVisible(true);
		tableDependentes.setHeaderVisible(true);
		
		TableViewerColumn tvcNome = new TableViewerColumn(tvDependentes, SWT.NONE);
		tvcNome.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				final Dependente dep = (Dependente) element;
				return dep.getNome();
			}			
		});
		
		final TableColumn tblclmnNome = tvcNome.getColumn();
		tblclmnNome.setWidth(264);
		tblclmnNome.setText("Nome");
		
		TableViewerColumn tvcCpf = new TableViewerColumn(tvDependentes, SWT.NONE);
		tvcCpf.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return FormatterHelper.formatarCpfCnpj(((Dependente) element).getCpf());
			}
		});
		
		final TableColumn tblclmnCpf = tvcCpf.getColumn();
		tblclmnCpf.setWidth(116);
		tblclmnCpf.setText("CPF");
		
		TableViewerColumn tvcDataNasc = new TableViewerColumn(tvDependentes, SWT.NONE);
		tvcDataNasc.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				final Date data = ((Dependente) element).getDataNascimento();
				return data != null ? DateFormat.getDateInstance().format(data) : "";
			}
		});
		
		final TableColumn tblclmnDataNasc = tvcDataNasc.getColumn();
		tblclmnDataNasc.setWidth(116);
		tblclmnDataNasc.setText("Data nascimento");
		
		tvDependentes.setInput(viewModel.getClienteFornecedor().getDependentes());
		
		btnExcluirDependente = new Button(compositeDependentes, SWT.NONE);
		btnExcluirDependente.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		btnExcluirDependente.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				final IStructuredSelection selecao = (IStructuredSelection) tvDependentes.getSelection();
				
				if(selecao.isEmpty()) {
					NotifierHelper.notifyWarn("Atenção!", "Selecione algum dependente");
					return;
				}
				
				if(MessageHelper.openConfirm("Deseja excluir o dependente?")) {
					final Dependente firstElement = (Dependente) selecao.getFirstElement();
					viewModel.getClienteFornecedor().getDependentes().remove(firstElement);
					tvDependentes.refresh();
				}
			}
		});
		
		btnExcluirDependente.setText("Excluir");
		btnExcluirDependente.setImage(ImageEnum.ICONE_REMOVER.getImage());
		
		new Label(compositeDependentes, SWT.NONE);
		
		Composite compositeImagem = new Composite(compositeContatos, SWT.NONE);
		compositeImagem.setLayout(new GridLayout(2, false));
		formToolkit.adapt(compositeImagem);
		formToolkit.paintBordersFor(compositeImagem);
		
		lblFoto = formToolkit.createLabel(compositeImagem, "", SWT.NONE);
		lblFoto.setImage(viewModel.getFotoCliente());
		lblFoto.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		
		btnAdicionarFoto = formToolkit.createButton(compositeImagem, "| F2", SWT.NONE);
		btnAdicionarFoto.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.ITALIC));
		btnAdicionarFoto.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				selecionarImagem();
			}
		});
		btnAdicionarFoto.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		
		btnRemoverFoto = formToolkit.createButton(compositeImagem, "", SWT.NONE);
		btnRemoverFoto.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				removerImagem();
			}
		});
		btnRemoverFoto.setImage(ImageEnum.ICONE_REMOVER.getImage());
		
		Section sctnContato = formToolkit.createSection(compositeContatos, Section.TITLE_BAR);
		GridData gd_sctnContato = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
		gd_sctnContato.widthHint = 320;
		sctnContato.setLayoutData(gd_sctnContato);
		formToolkit.paintBordersFor(sctnContato);
		sctnContato.setText("Contato");
		
		Composite compositeContato = formToolkit.createComposite(sctnContato, SWT.NONE);
		formToolkit.paintBordersFor(compositeContato);
		sctnContato.setClient(compositeContato);
		compositeContato.setLayout(new GridLayout(2, false));
		
		Label lblNomeContato = new Label(compositeContato, SWT.NONE);
		lblNomeContato.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblNomeContato, true, true);
		lblNomeContato.setText("Nome contato");
		
		txtNomeContato = new Text(compositeContato, SWT.BORDER);
		GridData gd_txtNomeContato = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_txtNomeContato.widthHint = 294;
		txtNomeContato.setLayoutData(gd_txtNomeContato);
		formToolkit.adapt(txtNomeContato, true, true);
		txtNomeContato.setTextLimit(45);
		
		Label lblTelefone = new Label(compositeContato, SWT.NONE);
		lblTelefone.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTelefone, true, true);
		lblTelefone.setText("Telefone");

		txtTelefone = new VelvonorFormattedFoneText(compositeContato, SWT.BORDER).getControl();
		GridData gdTxtTelefone = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1 );
		gdTxtTelefone.widthHint = 144;
		txtTelefone.setLayoutData(gdTxtTelefone);
		formToolkit.adapt(txtTelefone, true, true);
		
		Label lblCelular = new Label(compositeContato, SWT.NONE);
		lblCelular.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCelular, true, true);
		lblCelular.setText("Celular");
		
		txtCelular = new VelvonorFormattedFoneText(compositeContato, SWT.BORDER).getControl();
		GridData gdTxtCelular = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtCelular.widthHint = 168;
		txtCelular.setLayoutData(gdTxtCelular);
		formToolkit.adapt(txtCelular, true, true);
		
		Label lblEmail = new Label(compositeContato, SWT.NONE);
		lblEmail.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblEmail, true, true);
		lblEmail.setText("E-mail");
		
		txtEmail = new Text(compositeContato, SWT.BORDER);
		txtEmail.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtEmail, true, true);
		
		Composite compositeFinanceiro = new Composite(tabFolder, SWT.NONE);
		tbtmCrediario.setControl(compositeFinanceiro);
		formToolkit.paintBordersFor(compositeFinanceiro);
		compositeFinanceiro.setLayout(new GridLayout(3, false));
		
		Section sctnParcelamentoBloquado = formToolkit.createSection(compositeFinanceiro, Section.TITLE_BAR);
		sctnParcelamentoBloquado.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnParcelamentoBloquado);
		sctnParcelamentoBloquado.setText("Parcelamento bloqueado");
		
		Composite compositeParcelamentoBloqueado = formToolkit.createComposite(sctnParcelamentoBloquado, SWT.NONE);
		formToolkit.paintBordersFor(compositeParcelamentoBloqueado);
		sctnParcelamentoBloquado.setClient(compositeParcelamentoBloqueado);
		compositeParcelamentoBloqueado.setLayout(new GridLayout(1, false));
		
		btnPermitirSomenteVendasAVista = new Button(compositeParcelamentoBloqueado, SWT.CHECK);
		btnPermitirSomenteVendasAVista.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (PreferenciaHelper.getPreferenciaEmpresaLogada().isSolicitarSenhaBloquearParcelamentoCliente()) {
					SolicitacaoSenhaDialog dialogSenha = new SolicitacaoSenhaDialog(SolicitacaoSenhaDialog.TipoSolicitacao.BLOQUEIO_PARCELAMENTO);
					
					if (dialogSenha.open() != Window.OK) {
						// Cancelling the password dialog reverts the checkbox, since SWT has
						// already toggled it before this listener runs.
						btnPermitirSomenteVendasAVista.setSelection(!btnPermitirSomenteVendasAVista.getSelection());
						return;
					}
				}
			}
		});
		btnPermitirSomenteVendasAVista.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(btnPermitirSomenteVendasAVista, true, true);
		btnPermitirSomenteVendasAVista.setText("Permitir somente vendas à vista");
		
		Section sctnCreditoVenda = formToolkit.createSection(compositeFinanceiro, Section.TITLE_BAR);
		sctnCreditoVenda.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnCreditoVenda);
		sctnCreditoVenda.setText("Limites de compras a prazo");
		
		Composite compositeCreditoVenda = formToolkit.createComposite(sctnCreditoVenda, SWT.NONE);
		formToolkit.paintBordersFor(compositeCreditoVenda);
		sctnCreditoVenda.setClient(compositeCreditoVenda);
		compositeCreditoVenda.setLayout(new GridLayout(3, false));
		
		Label lblValorDoCrdito = new Label(compositeCreditoVenda, SWT.NONE);
		lblValorDoCrdito.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblValorDoCrdito, true, true);
		lblValorDoCrdito.setText("Limite de crédito");
		
		txtCreditoDisponivel = new MoneyTextField(compositeCreditoVenda, SWT.BORDER);
		GridData gdTxtCreditoDisponivel = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtCreditoDisponivel.widthHint = 144;
		txtCreditoDisponivel.setLayoutData(gdTxtCreditoDisponivel);
		formToolkit.adapt(txtCreditoDisponivel, true, true);
		txtCreditoDisponivel.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				atualizaBind();
			}
		});
		
		btnSemLimiteCrediario = new Button(compositeCreditoVenda, SWT.CHECK);
		btnSemLimiteCrediario.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				viewModel.getClienteFornecedor().setSemLimitesCrediario(Button.class.cast(e.getSource()).getSelection());
				txtCreditoDisponivel.setEnabled(!Button.class.cast(e.getSource()).getSelection());
				
				// "Sem limites" stores a null credit value; turning it off resets the limit to
				// zero rather than restoring an earlier value.
				if (Button.class.cast(e.getSource()).getSelection()) {
					viewModel.getClienteFornecedor().setValorCredito(null);
				} else {
					viewModel.getClienteFornecedor().setValorCredito(BigDecimal.ZERO);
				}
				
				atualizaBind();
			}
		});
		
		formToolkit.adapt(btnSemLimiteCrediario, true, true);
		btnSemLimiteCrediario.setText("Sem limites");
		
		Label lblLimiteUtilizado = new Label(compositeCreditoVenda, SWT.NONE);
		lblLimiteUtilizado.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblLimiteUtilizado, true, true);
		lblLimiteUtilizado.setText("Limite utilizado");
		
		txtLimiteUtilizado = new MoneyTextField(compositeCreditoVenda, SWT.BORDER);
		txtLimiteUtilizado.setEnabled(false);
		txtLimiteUtilizado.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtLimiteUtilizado, true, true);
		
		new Label(compositeCreditoVenda, SWT.NONE);
		
		Label lblLimiteDisponivel = new Label(compositeCreditoVenda, SWT.NONE);
		lblLimiteDisponivel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblLimiteDisponivel, true, true);
		lblLimiteDisponivel.setText("Limite disponível");
		
		txtLimiteDisponivel = new MoneyTextField(compositeCreditoVenda, SWT.BORDER);
		txtLimiteDisponivel.setEnabled(false);
		txtLimiteDisponivel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtLimiteDisponivel, true, true);
		
		new Label(compositeCreditoVenda, SWT.NONE);
		
		new Label(compositeFinanceiro, SWT.NONE);
		
		Section sctnContatosAdicionais = formToolkit.createSection(compositeContatos, Section.TITLE_BAR);
		GridData gd_sctnContatosAdicionais = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
		gd_sctnContatosAdicionais.widthHint = 936;
		sctnContatosAdicionais.setLayoutData(gd_sctnContatosAdicionais);
		formToolkit.paintBordersFor(sctnContatosAdicionais);
		sctnContatosAdicionais.setText("Contatos adicionais");
		
		Composite compositeContatosAdicionais = formToolkit.createComposite(sctnContatosAdicionais, SWT.NONE);
		formToolkit.paintBordersFor(compositeContatosAdicionais);
		sctnContatosAdicionais.setClient(compositeContatosAdicionais);
		compositeContatosAdicionais.setLayout(new GridLayout(2, false));
		
		Button btnContatosAdicionais = new Button(compositeContatosAdicionais, SWT.NONE);
		btnContatosAdicionais.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				AdicionarEditarContatoAdicionalDialog add = new AdicionarEditarContatoAdicionalDialog();
				
				if(add.open() == Window.OK) {
					final ContatoAdicional novoContatoAdc = add.getContatoAdicional();
					novoContatoAdc.setClienteFornecedor(viewModel.getClienteFornecedor());
					viewModel.getClienteFornecedor().getContatosAdicionais().add(novoContatoAdc);
					tvContatosAdicionais.refresh();
				}
			}
		});
		btnContatosAdicionais.setText("Adicionar");
		btnContatosAdicionais.setImage(ImageEnum.ICONE_ADICIONAR.getImage());
		formToolkit.adapt(btnContatosAdicionais, true, true);
		
		tvContatosAdicionais = new TableViewer(compositeContatosAdicionais, SWT.BORDER | SWT.FULL_SELECTION);
		
		Table table = tvContatosAdicionais.getTable();
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		formToolkit.adapt(table, true, true);
		GridData gdTable = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 2);
		gdTable.widthHint = 811;
		gdTable.heightHint = 64;
		table.setLayoutData(gdTable);
		
		TableViewerColumn tvcNomeContatoAdicional = new TableViewerColumn(tvContatosAdicionais, SWT.NONE);
		tvcNomeContatoAdicional.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				final ContatoAdicional contato = (ContatoAdicional) element;
				return StringUtils.defaultString(contato.getNome());
			}
		});
		
		final TableColumn tblclmNomeContatoAdicional = tvcNomeContatoAdicional.getColumn();
		tblclmNomeContatoAdicional.setWidth(270);
		tblclmNomeContatoAdicional.setText("Nome");
		
		TableViewerColumn tvcEmailContatoAdicional = new TableViewerColumn(tvContatosAdicionais, SWT.NONE);
		tvcEmailContatoAdicional.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				final ContatoAdicional contato = (ContatoAdicional) element;
				return StringUtils.defaultString(contato.getEmail());
			}
		});
		
		final TableColumn tblclmEmailContatoAdicional = tvcEmailContatoAdicional.getColumn();
		tblclmEmailContatoAdicional.setWidth(256);
		tblclmEmailContatoAdicional.setText("E-mail");
		
		TableViewerColumn tvcTelefoneContatoAdicional = new TableViewerColumn(tvContatosAdicionais, SWT.NONE);
		tvcTelefoneContatoAdicional.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				final ContatoAdicional contato = (ContatoAdicional) element;
				
				if(contato.getTelefone() != null) {
					return FormatterHelper.formatarTelefone(contato.getTelefone());
				} else {
					return "";
				} 
			}
		});
		
		final TableColumn tblclmTelefoneContatoAdicional = tvcTelefoneContatoAdicional.getColumn();
		tblclmTelefoneContatoAdicional.setWidth(100);
		tblclmTelefoneContatoAdicional.setText("Telefone");
		
		Button btnExcluirContatoAdicional = new Button(compositeContatosAdicionais, SWT.NONE);
		btnExcluirContatoAdicional.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				final IStructuredSelection selecao = (IStructuredSelection) tvContatosAdicionais.getSelection();
				
				if(selecao.isEmpty()) {
					NotifierHelper.notifyWarn("Atenção!", "Selecione algum contato adicional");
					return;
				}
				
				if(MessageHelper.openConfirm("Deseja excluir o contato adicional?")) {
					final ContatoAdicional firstElement = (ContatoAdicional) selecao.getFirstElement();
					viewModel.getClienteFornecedor().getContatosAdicionais().remove(firstElement);
					tvContatosAdicionais.refresh();
				}
			}
		});
		btnExcluirContatoAdicional.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, true, 1, 1));
		btnExcluirContatoAdicional.setText("Excluir");
		btnExcluirContatoAdicional.setImage(ImageEnum.ICONE_REMOVER.getImage());
		formToolkit.adapt(btnExcluirContatoAdicional, true, true);
		
		// The contact dialog edits the selected object in place, so the table is refreshed
		// whatever the dialog result.
		tvContatosAdicionais.addDoubleClickListener(event -> {
			final ContatoAdicional contato = SelectionHelper.getObject(tvContatosAdicionais.getSelection());
			new AdicionarEditarContatoAdicionalDialog(contato).open();
			tvContatosAdicionais.refresh();
		});
		
		if(tbtmTabelasPreco != null) {
			final Section sctnTabelaPreco = formToolkit.createSection(tabFolder, Section.TITLE_BAR);
			tbtmTabelasPreco.setControl(sctnTabelaPreco);
			sctnTabelaPreco.setLayoutData(gdSctnTabelasPreco);
			formToolkit.paintBordersFor(sctnTabelaPreco);
			sctnTabelaPreco.setText("Tabelas de preço");
			
			Composite compositeTabelaPreco = formToolkit.createComposite(sctnTabelaPreco, SWT.NONE);
			formToolkit.paintBordersFor(compositeTabelaPreco);
			sctnTabelaPreco.setClient(compositeTabelaPreco);
			compositeTabelaPreco.setLayout(new GridLayout(4, false));
			
			txtAdicionarTabelasPreco = new Text(compositeTabelaPreco, SWT.BORDER);
			GridData gdtext = new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1);
			gdtext.widthHint = 91;
			txtAdicionarTabelasPreco.setLayoutData(gdtext);
			
			txtAdicionarTabelasPreco.addKeyListener(new KeyAdapter() {
				@Override
				public void keyReleased(KeyEvent e) {
					// Enter or Tab looks the table up by the typed code; the text is then selected
					// so the next code replaces it.
					if((e.character == SWT.CR || e.character == SWT.TAB) && txtAdicionarTabelasPreco.getText() != null && !txtAdicionarTabelasPreco.getText().isEmpty()) {
						final TabelaPreco tabela = serviceTabelaPreco.findByCodigo(txtAdicionarTabelasPreco.getText());
						
						if(tabela == null) {
							NotifierHelper.notifyErro("Erro ao adicionar", "Tabela de preço não cadastrada ou desativada.");
						} else {
							adicionarTabela(tabela);
						}
						txtAdicionarTabelasPreco.selectAll();
					}
				}
			});
			
			formToolkit.adapt(txtAdicionarTabelasPreco, true, true);
			
			Button btnBuscarTabelasPreco = new Button(compositeTabelaPreco, SWT.NONE);
			formToolkit.adapt(btnBuscarTabelasPreco, true, true);
			btnBuscarTabelasPreco.setText("");
			btnBuscarTabelasPreco.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					final TabelaPreco selecionado = DialogHelper.openTabelasPrecoSelectionDialogList(serviceTabelaPreco.findAll(EmpresaHelper.getEmpresaLogada()), true);
							
					if (selecionado != null) {
						adicionarTabela(selecionado);
					}
				}
			});
			btnBuscarTabelasPreco.setImage(ImageEnum.ICONE_BUSCAR.getImage());
			
			tvTabelasPreco = new TableViewer(compositeTabelaPreco, SWT.BORDER | SWT.FULL_SELECTION);
			tvTabelasPreco.setContentProvider(ArrayContentProvider.getInstance());
			// Undoing the default is enabled only while the selected row is a default table.
			tvTabelasPreco.addSelectionChangedListener(event -> mntmDesfazerPadrao.setEnabled(isTabelaPadrao()));
			
			Table tableTabelasPreco = tvTabelasPreco.getTable();
			formToolkit.adapt(tableTabelasPreco, true, true);
			tableTabelasPreco.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 4, 3));
			tableTabelasPreco.setLinesVisible(true);
			tableTabelasPreco.setHeaderVisible(true);
			
			TableViewerColumn tvcCodigo = new TableViewerColumn(tvTabelasPreco, SWT.NONE);
			tvcCodigo.setLabelProvider(new ColumnLabelProvider() {
				public Image getImage(Object element) {
					final ClienteFornecedorTabelaPreco tabela = (ClienteFornecedorTabelaPreco) element;
					
					if(tabela.getPadrao()) {
						final String path = Cores.GREEN.getPath16();
						return ResourceManager.getPluginImage("br.com.velvonor.ecf", path);
					}
					return null;
				}
				
				@Override
				public String getText(Object element) {
					final ClienteFornecedorTabelaPreco tabela = (ClienteFornecedorTabelaPreco) element;
					return tabela.getTabelaPreco().getCodigo();
				}
			});
			
			final TableColumn tblclmnCodigo = tvcCodigo.getColumn();
			tblclmnCodigo.setAlignment(SWT.CENTER);
			tblclmnCodigo.setWidth(100);
			tblclmnCodigo.setText("Código");
			
			TableViewerColumn tvcNomeTabela = new TableViewerColumn(tvTabelasPreco, SWT.NONE);
			tvcNomeTabela.setLabelProvider(new ColumnLabelProvider() {
				@Override
				public String getText(Object element) {
					final ClienteFornecedorTabelaPreco tabela = (ClienteFornecedorTabelaPreco) element;
					return tabela.getTabelaPreco().getNome();
				}
			});
			
			final TableColumn tblclmnNomeTabela = tvcNomeTabela.getColumn();
			tblclmnNomeTabela.setWidth(400);
			tblclmnNomeTabela.setText("Nome");
			tvTabelasPreco.setInput(viewModel.getClienteFornecedor().getCliforTabelasPreco());
			
			Menu menuTabelasPreco = new Menu(tableTabelasPreco);
			tableTabelasPreco.setMenu(menuTabelasPreco);
			
			MenuItem mntmPadrao = new MenuItem(menuTabelasPreco, SWT.NONE);
			mntmPadrao.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					final IStructuredSelection selecao = (IStructuredSelection) tvTabelasPreco.getSelection();
						
					if(selecao.isEmpty()) {
						NotifierHelper.notifyWarn("Atenção!", "Selecione uma tabela de preço!");
						return;
					}
					
					// Only one table may be default: every entry is cleared before the selected
					// one is marked.
					for(ClienteFornecedorTabelaPreco tabela : viewModel.getClienteFornecedor().getCliforTabelasPreco()) {
						tabela.setPadrao(false);
					}
					
					final ClienteFornecedorTabelaPreco selecionada = (ClienteFornecedorTabelaPreco) selecao.getFirstElement();
					selecionada.setPadrao(true);
					tvTabelasPreco.refresh();
				}
			});
			mntmPadrao.setImage(ResourceManager.getPluginImage("funcoes/check16.png"));
			mntmPadrao.setText("Tornar tabela padrão");
			
			mntmDesfazerPadrao = new MenuItem(menuTabelasPreco, SWT.NONE);
			mntmDesfazerPadrao.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					final IStructuredSelection selecao = (IStructuredSelection) tvTabelasPreco.getSelection();
						
					if(selecao.isEmpty()) {
						NotifierHelper.notifyWarn("Atenção!", "Selecione uma tabela de preço!");
						return;
					}
					
					final ClienteFornecedorTabelaPreco selecionada = (ClienteFornecedorTabelaPreco) selecao.getFirstElement();
					selecionada.setPadrao(false);
					tvTabelasPreco.refresh();
				}
			});
			mntmDesfazerPadrao.setImage(ImageEnum.ICONE_CANCELAR.getImage());
			mntmDesfazerPadrao.setText("Desmarcar como tabela padrão");
			
			MenuItem mntmRemover = new MenuItem(menuTabelasPreco, SWT.NONE);
			mntmRemover.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					final IStructuredSelection selecao = (IStructuredSelection) tvTabelasPreco.getSelection();
						
					if(selecao.isEmpty()) {
						NotifierHelper.notifyWarn("Atenção!", "Selecione uma tabela de preço!");
						return;
					}
					
					final ClienteFornecedorTabelaPreco selecionada = (ClienteFornecedorTabelaPreco) selecao.getFirstElement();
					viewModel.getClienteFornecedor().getCliforTabelasPreco().remove(selecionada);
					tvTabelasPreco.refresh();
				}
			});
			mntmRemover.setImage(ImageEnum.ICONE_REMOVER.getImage());
			mntmRemover.setText("Remover");
		}
		
		final TabItem tbtmAnexos = new TabItem(tabFolder, SWT.NONE);
		tbtmAnexos.setImage(ImageEnum.ICONE_RELATORIO.getImage());
		tbtmAnexos.setText(titleAnexo);
		
		final Composite compositeAnexos = new Composite(tabFolder, SWT.NONE);
		compositeAnexos.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		tbtmAnexos.setControl(compositeAnexos);
		formToolkit.paintBordersFor(compositeAnexos);
		compositeAnexos.setLayout(new GridLayout(9, false));
		
		Label lblAnexo = new Label(compositeAnexos, SWT.NONE);
		lblAnexo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblAnexo, true, true);
		lblAnexo.setText("Anexo");
		
		txtAnexo = new Text(compositeAnexos, SWT.BORDER);
		GridData gdTxtAnexo = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtAnexo.widthHint = 327;
		txtAnexo.setLayoutData(gdTxtAnexo);
		txtAnexo.setEnabled(false);
		formToolkit.adapt(txtAnexo, true, true);
		
		new Label(compositeAnexos, SWT.NONE);
		
		btnBuscaArquivo = new Button(compositeAnexos, SWT.NONE);
		btnBuscaArquivo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				selecionarArquivoAnexo();
			}
		});
		btnBuscaArquivo.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnBuscaArquivo, true, true);
		
		new Label(compositeAnexos, SWT.NONE);
		new Label(compositeAnexos, SWT.NONE);
		new Label(compositeAnexos, SWT.NONE);
		new Label(compositeAnexos, SWT.NONE);
		
		tvAnexos = new TableViewer(compositeAnexos, SWT.BORDER | SWT.FULL_SELECTION);
		tvAnexos.setContentProvider(ArrayContentProvider.getInstance());
		
		Table tableAnexos = tvAnexos.getTable();
		tableAnexos.setLinesVisible(true);
		tableAnexos.setHeaderVisible(true);
		GridData gdTableAnexos = new GridData(SWT.LEFT, SWT.FILL, true, true, 1, 4);
		gdTableAnexos.widthHint = 728;
		tableAnexos.setLayoutData(gdTableAnexos);
		formToolkit.paintBordersFor(tableAnexos);
		
		tvAnexos.addDoubleClickListener(event -> {
			Anexo anexo = SelectionHelper.getObject(tvAnexos.getSelection());
			
			if (anexo == null) {
				return;
			}
			
			abrirVisualizacaoAnexo(anexo);
		});
		
		final TableViewerColumn tvcDescricao = new TableViewerColumn(tvAnexos, SWT.NONE);
		tvcDescricao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Anexo) element).getDescricao();
			}
		});
		
		new TableViewerColumnSorter(tvcDescricao) {
			@Override
			protected Object getValue(Object o) {
				return ((Anexo) o).getDescricao();
			}
		};
		
		TableColumn tblclmnDescricao = tvcDescricao.getColumn();
		tblclmnDescricao.setWidth(283);
		tblclmnDescricao.setText("Descrição");
		
		final TableViewerColumn tvcExtensao = new TableViewerColumn(tvAnexos, SWT.NONE);
		tvcExtensao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Anexo) element).getExtensao();
			}
		});
		
		new TableViewerColumnSorter(tvcExtensao) {
			@Override
			protected Object getValue(Object o) {
				return ((Anexo) o).getExtensao();
			}
		};
		
		TableColumn tblclmnExtensao = tvcExtensao.getColumn();
		tblclmnExtensao.setWidth(100);
		tblclmnExtensao.setText("Extensão");
		
		final TableViewerColumn tvcDataCadastro = new TableViewerColumn(tvAnexos, SWT.NONE);
		tvcDataCadastro.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return FormatterHelper.formatDate(((Anexo) element).getLog().getDataCadastro());
			}
		});
		
		new TableViewerColumnSorter(tvcDataCadastro) {
			@Override
			protected Object getValue(Object o) {
				return ((Anexo) o).getLog().getDataCadastro();
			}
		};
		
		final TableColumn tblclmnDatacadastro = tvcDataCadastro.getColumn();
		tblclmnDatacadastro.setWidth(170);
		tblclmnDatacadastro.setText("Data Cadastro");
		
		final Menu menuAnexos = new Menu(tableAnexos);
		tableAnexos.setMenu(menuAnexos);
				
		final MenuItem mntmDownload = new MenuItem(menuAnexos, SWT.NONE);
		mntmDownload.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				final Anexo anexoDownload = SelectionHelper.getObject(tvAnexos.getSelection());
				
				if (anexoDownload == null) {
					return;
				}
				
				downloadAnexo(anexoDownload);
			}
		});
		mntmDownload.setText("Download");
		mntmDownload.setImage(ResourceManager.getPluginImage("funcoes/download-16.png"));
		
		final MenuItem mntmExcluirAnexo = new MenuItem(menuAnexos, SWT.NONE);
		mntmExcluirAnexo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				final Anexo anexoRemove = SelectionHelper.getObject(tvAnexos.getSelection());
				
				if(anexoRemove != null && MessageHelper.openConfirm("Deseja mesmo remover o anexo selecionado?")){
					viewModel.getClienteFornecedor().removerAnexo(anexoRemove);
					tvAnexos.refresh();
				}
			}
		});
		mntmExcluirAnexo.setText("Excluir anexo");
		mntmExcluirAnexo.setImage(ImageEnum.ICONE_REMOVER.getImage());
		
		final Label lblDescricaoAnexo = new Label(compositeAnexos, SWT.NONE);
		lblDescricaoAnexo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDescricaoAnexo, true, true);
		lblDescricaoAnexo.setText("Descrição");
		
		txtDescricaoAnexo = new Text(compositeAnexos, SWT.BORDER);
		// The description is copied into the shared anexoEditor on every keystroke; adicionarAnexo
		// is expected to read it from there.
		txtDescricaoAnexo.addModifyListener(e -> anexoEditor.setDescricao(txtDescricaoAnexo.getText()));
		GridData gdTxtDescricaoAnexo = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtDescricaoAnexo.widthHint = 208;
		txtDescricaoAnexo.setLayoutData(gdTxtDescricaoAnexo);
		formToolkit.adapt(txtDescricaoAnexo, true, true);
		new Label(compositeAnexos, SWT.NONE);
		
		Button btnAddAnexo = new Button(compositeAnexos, SWT.NONE);
		btnAddAnexo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				adicionarAnexo();
			}
		});
		
		btnAddAnexo.setImage(ImageEnum.ICONE_ADICIONAR.getImage());
		formToolkit.adapt(btnAddAnexo, true, true);
		new Label(compositeAnexos, SWT.NONE);
		new Label(compositeAnexos, SWT.NONE);
		new Label(compositeAnexos, SWT.NONE);
		new Label(compositeAnexos, SWT.NONE);
		new Label(compositeAnexos, SWT.NONE);
		new Label(compositeAnexos, SWT.NONE);
		new Label(compositeAnexos, SWT.NONE);
		new Label(compositeAnexos, SWT.NONE);
		new Label(compositeAnexos, SWT.NONE);
		new Label(compositeAnexos, SWT.NONE);
		new Label(compositeAnexos, SWT.NONE);
		new Label(compositeAnexos, SWT.NONE);
		new Label(compositeAnexos, SWT.NONE);
		new Label(compositeAnexos, SWT.NONE);
		new Label(compositeAnexos, SWT.NONE);
		new Label(compositeAnexos, SWT.NONE);
		new Label(compositeAnexos, SWT.NONE);
		new Label(compositeAnexos, SWT.NONE);
		new Label(compositeAnexos, SWT.NONE);
		new Label(compositeAnexos, SWT.NONE);
		
		TabItem tbtmOutrosEnderecos = new TabItem(tabFolder, SWT.NONE);
		tbtmOutrosEnderecos.setText("Outros endereços");
		tbtmOutrosEnderecos.setImage(ResourceManager.getPluginImage("mdfe/map16.png"));
		
		Composite compositeOutrosEnderecos = new Composite(tabFolder, SWT.NONE);
		tbtmOutrosEnderecos.setControl(compositeOutrosEnderecos);
		formToolkit.paintBordersFor(compositeOutrosEnderecos);
		compositeOutrosEnderecos.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		compositeOutrosEnderecos.setLayout(new GridLayout(2, false));
		
		final Button btnAdicionarOutrosEnderecos = new Button(compositeOutrosEnderecos, SWT.NONE);
		btnAdicionarOutrosEnderecos.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		btnAdicionarOutrosEnderecos.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				final EnderecoClienteFornecedorDialog add = new EnderecoClienteFornecedorDialog(viewModel.getClienteFornecedor());

				if(add.open() == Window.OK) {
					final Endereco novoEndereco = add.getEndereco();
					viewModel.getClienteFornecedor().getOutrosEnderecos().add(novoEndereco);
					// The table shows a de-duplicated copy of outros endereços, so the input must
					// be rebuilt after each add or remove, not just refreshed.
					tvOutrosEnderecos.setInput(ClienteFornecedorHelper.getEnderecosDistincts(viewModel.getClienteFornecedor().getOutrosEnderecos()));
					tvOutrosEnderecos.getTableViewer().refresh();
				}
			}
		});
		
		btnAdicionarOutrosEnderecos.setText("Adicionar");
		btnAdicionarOutrosEnderecos.setImage(ImageEnum.ICONE_ADICIONAR.getImage());
		formToolkit.adapt(btnAdicionarOutrosEnderecos, true, true);
		
		new Label(compositeDependentes, SWT.NONE);
		new Label(compositeDependentes, SWT.NONE);
		
		Composite compositeTabelaOutrosEnderecos = formToolkit.createComposite(compositeOutrosEnderecos, SWT.NONE);
		compositeTabelaOutrosEnderecos.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 3));
		formToolkit.paintBordersFor(compositeTabelaOutrosEnderecos);
		tvOutrosEnderecos = new TableViewerBuilder(compositeTabelaOutrosEnderecos, SWT.BORDER | SWT.FULL_SELECTION);

		final Button btnExcluirOutrosEnderecos = new Button(compositeOutrosEnderecos, SWT.NONE);
		btnExcluirOutrosEnderecos.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		btnExcluirOutrosEnderecos.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				final Endereco endereco = SelectionHelper.getObject(tvOutrosEnderecos.getTableViewer().getSelection());
				
				if(endereco == null) {
					NotifierHelper.notifyWarn("Atenção!", "Selecione algum endereço");
					return;
				}
				
				if(MessageHelper.openConfirm("Deseja excluir o endereço?")) {					
					viewModel.getClienteFornecedor().getOutrosEnderecos().remove(endereco);
					tvOutrosEnderecos.setInput(ClienteFornecedorHelper.getEnderecosDistincts(viewModel.getClienteFornecedor().getOutrosEnderecos()));
					tvOutrosEnderecos.getTableViewer().refresh();
				}
			}
		});
		
		formToolkit.adapt(btnExcluirOutrosEnderecos, true, true);
		btnExcluirOutrosEnderecos.setText("Excluir");	
		btnExcluirOutrosEnderecos.setImage(ImageEnum.ICONE_REMOVER.getImage()); 
		new Label(compositeOutrosEnderecos, SWT.NONE);
		
		Table tableOutrosEnderecos = tvOutrosEnderecos.getTable();
		tableOutrosEnderecos.setLinesVisible(true);
		tableOutrosEnderecos.setHeaderVisible(true);
		tableOutrosEnderecos.setToolTipText("Dê um duplo clique para editar");
		formToolkit.paintBordersFor(tableOutrosEnderecos);
		tvOutrosEnderecos.getTableViewer().addDoubleClickListener(event -> {
			final Endereco endereco =	SelectionHelper.getObject(event.getSelection());

			if(endereco != null) {
				final EnderecoClienteFornecedorDialog dialog = new EnderecoClienteFornecedorDialog(endereco);
				
				// A cancelled edit reloads the endereço from the persistence context, discarding
				// changes the dialog made to the managed object.
				if(dialog.open() != Window.OK) {
					EntityManagerHelper.refresh(endereco);	 
				}
				tvOutrosEnderecos.getTableViewer().refresh();
			} else {
				NotifierHelper.notifyWarn("Atenção!", "Selecione algum endereço");
				return;
			}
		});
		
		tvOutrosEnderecos.createColumn("Identificação", "identificacao")
		.useAsDefaultSortColumn()
		.setPercentWidth(20)
			.build();
		
		final ColumnBuilder cbInscricaoEstadual = tvOutrosEnderecos.createColumn("Inscrição Estadual", "inscricaoEstadual");
		cbInscricaoEstadual.setPercentWidth(20);
		cbInscricaoEstadual.useAsDefaultSortColumn();
		cbInscricaoEstadual.bindToValue(new BaseValue<Endereco>() {
			@Override
			public Object get(Endereco endereco) {
				if(endereco.getInscricaoEstadual() == null) {
					return "";
				}
				return endereco.getInscricaoEstadual();
			}
			
			public void setValue(Object element, Object value) {}
		});
		cbInscricaoEstadual.build();
		
		tvOutrosEnderecos.createColumn("Endereço", "enderecoCompleto")
		.setPercentWidth(50)
			.build();
		
		tvOutrosEnderecos.createColumn("Município", "municipio.municipioSiglaEstado")
		.setPercentWidth(30)
			.build();
		
		tvOutrosEnderecos.setInput(ClienteFornecedorHelper.getEnderecosDistincts(viewModel.getClienteFornecedor().getOutrosEnderecos()));
		
		Section sctnEquipamentos = formToolkit.createSection(tabFolder, Section.TITLE_BAR);
		tbtmEquipamentos.setControl(sctnEquipamentos);
		sctnEquipamentos.setLayoutData(gdSctnEquipamentos);
		formToolkit.paintBordersFor(sctnEquipamentos);
		sctnEquipamentos.setText("Equipamentos");
		
		Composite compositeEquipamentos = formToolkit.createComposite(sctnEquipamentos, SWT.NONE);
		formToolkit.paintBordersFor(compositeEquipamentos);
		sctnEquipamentos.setClient(compositeEquipamentos);
		compositeEquipamentos.setLayout(new GridLayout(2, false));
		
		btnAdicionarEquipamento = new Button(compositeEquipamentos, SWT.NONE);
		btnAdicionarEquipamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				final Equipamento equipamento = DialogHelper.openEquipamentoSelecionDialog();
			
				// An equipamento already linked is not added twice; adding also sets its
				// back-reference to this client.
				if(equipamento != null && !viewModel.getClienteFornecedor().getEquipamentos().contains(equipamento)) {
					equipamento.setClienteFornecedor(viewModel.getClienteFornecedor());
					viewModel.getClienteFornecedor().getEquipamentos().add(equipamento);
					tvEquipamentos.refresh();
				}
			}
		});
		btnAdicionarEquipamento.setText("Adicionar");
		btnAdicionarEquipamento.setImage(ImageEnum.ICONE_ADICIONAR.getImage());
		formToolkit.adapt(btnAdicionarEquipamento, true, true);
		
		tvEquipamentos = new TableViewer(compositeEquipamentos, SWT.BORDER | SWT.FULL_SELECTION);
		tvEquipamentos.setContentProvider(ArrayContentProvider.getInstance());
		tvEquipamentos.setInput(viewModel.getClienteFornecedor().getEquipamentos());
		tvEquipamentos.refresh();
				
		tableEquipamentos = tvEquipamentos.getTable();
		formToolkit.adapt(tableEquipamentos, true, true);
		tableEquipamentos.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 3));
		tableEquipamentos.setLinesVisible(true);
		tableEquipamentos.setHeaderVisible(true);
		
		TableViewerColumn tvcIdentificacaoEquipamento = new TableViewerColumn(tvEquipamentos, SWT.NONE);
		tvcIdentificacaoEquipamento.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				final Equipamento equip = (Equipamento) element;
				if(equip.getIdentificacao() != null) {
					return equip.getIdentificacao();
				}
				return null;
			}			
		});
		
		final TableColumn tblclmnIdentificacaoEquip = tvcIdentificacaoEquipamento.getColumn();
		tblclmnIdentificacaoEquip.setWidth(264);
		tblclmnIdentificacaoEquip.setText("Identificação");
		
		TableViewerColumn tvcDescricaoEquipamento = new TableViewerColumn(tvEquipamentos, SWT.NONE);
		tvcDescricaoEquipamento.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				final Equipamento equip = (Equipamento) element;
				if(equip.getDescricao() != null) {
					return equip.getDescricao();
				}
				return null;
			}
		});
		
		final TableColumn tblclmnDescricaoEquip = tvcDescricaoEquipamento.getColumn();
		tblclmnDescricaoEquip.setWidth(264);
		tblclmnDescricaoEquip.setText("Descrição");
		
		TableViewerColumn tvcMarcaEquipamento = new TableViewerColumn(tvEquipamentos, SWT.NONE);
		tvcMarcaEquipamento.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				final Equipamento equip = (Equipamento) element;
				if(equip.getMarca() != null) {
					return equip.getMarca().getDescricao();
				}
				return null;
			}
		});
		
		final TableColumn tblclmnMarcaEquip = tvcMarcaEquipamento.getColumn();
		tblclmnMarcaEquip.setWidth(264);
		tblclmnMarcaEquip.setText("Marca");
		
		TableViewerColumn tvcObservacaoEquipamento = new TableViewerColumn(tvEquipamentos, SWT.NONE);
		tvcObservacaoEquipamento.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				final Equipamento equip = (Equipamento) element;
				if(equip.getObservacao() != null) {
					return equip.getObservacao();
				}
				return null;
			}
		});
		
		final TableColumn tblclmnObservacaoEquip = tvcObservacaoEquipamento.getColumn();
		tblclmnObservacaoEquip.setWidth(464);
		tblclmnObservacaoEquip.setText("Observação");
		
		btnExcluirEquipamento = new Button(compositeEquipamentos, SWT.NONE);
		btnExcluirEquipamento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		btnExcluirEquipamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				final IStructuredSelection selecao = (IStructuredSelection) tvEquipamentos.getSelection();
				
				if(selecao.isEmpty()) {
					return;
				}
				
				if(MessageHelper.openConfirm("Deseja remover o equipamento selecionado?")) {
					final Equipamento equi = (Equipamento) selecao.getFirstElement();
					
					if(equi != null && viewModel.getClienteFornecedor().getEquipamentos().contains(equi)) {
						// Removal clears the back-reference before dropping it from the list,
						// keeping both sides consistent.
						equi.setClienteFornecedor(null);
						viewModel.getClienteFornecedor().getEquipamentos().remove(equi);
						tvEquipamentos.refresh();
					}
				}
			}
		});
		btnExcluirEquipamento.setText("Remover");
		btnExcluirEquipamento.setImage(ImageEnum.ICONE_REMOVER.getImage());
		
		new Label(compositeEquipamentos, SWT.NONE);
		tvEquipamentos.refresh();
		
		TabItem tbtmLog = new TabItem(tabFolder, SWT.NONE);
		tbtmLog.setText("Log");
		tbtmLog.setImage(ResourceManager.getPluginImage("log/log16.png"));
		
		Section sctnLog = formToolkit.createSection(tabFolder, Section.TITLE_BAR);
		tbtmLog.setControl(sctnLog);
		sctnLog.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		formToolkit.paintBordersFor(sctnLog);
		sctnLog.setText("Log");
		
		Composite compositeLog = formToolkit.createComposite(sctnLog, SWT.NONE);
		formToolkit.paintBordersFor(compositeLog);
		sctnLog.setClient(compositeLog);
		compositeLog.setLayout(new GridLayout(4, false));
		
		Label lblDataCadastro = new Label(compositeLog, SWT.NONE);
		lblDataCadastro.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDataCadastro, true, true);
		lblDataCadastro.setText("Data cadastro");
		
		txtDataCadastro = new VelvonorFormattedDateText(compositeLog).getControl();
		txtDataCadastro.setEnabled(false);
		GridData gdTxtDataCadastro = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtDataCadastro.widthHint = 66;
		txtDataCadastro.setLayoutData(gdTxtDataCadastro);
		formToolkit.adapt(txtDataCadastro, true, true);
		
		Label lblUsuarioCadastro = new Label(compositeLog, SWT.NONE);
		lblUsuarioCadastro.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblUsuarioCadastro, true, true);
		lblUsuarioCadastro.setText("Usuário cadastro");
		
		txtUsuarioCadastro = new Text(compositeLog, SWT.BORDER);
		txtUsuarioCadastro.setEnabled(false);
		txtUsuarioCadastro.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtUsuarioCadastro, true, true);
		
		Label lblDataAlteracao = new Label(compositeLog, SWT.NONE);
		lblDataAlteracao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDataAlteracao, true, true);
		lblDataAlteracao.setText("Data alteração");
		
		txtDataAlteracao = new VelvonorFormattedDateText(compositeLog).getControl();
		txtDataAlteracao.setEnabled(false);
		txtDataAlteracao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtDataAlteracao, true, true);
		
		Label lblUsuarioAlteracao = new Label(compositeLog, SWT.NONE);
		lblUsuarioAlteracao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblUsuarioAlteracao, true, true);
		lblUsuarioAlteracao.setText("Usuário alteração");
		
		txtUsuarioAlteracao = new Text(compositeLog, SWT.BORDER);
		txtUsuarioAlteracao.setEnabled(false);
		txtUsuarioAlteracao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtUsuarioAlteracao, true, true);
		
		Label lblEmpresa = new Label(compositeLog, SWT.NONE);
		lblEmpresa.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblEmpresa, true, true);
		lblEmpresa.setText("Empresa");
		
		txtEmpresa = new Text(compositeLog, SWT.BORDER);
		txtEmpresa.setEnabled(false);
		txtEmpresa.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		formToolkit.adapt(txtEmpresa, true, true);
		new Label(compositeLog, SWT.NONE);
		new Label(compositeLog, SWT.NONE);
		new Label(compositeLog, SWT.NONE);
		new Label(compositeLog, SWT.NONE);
		
		addBotaoReativar(new Action() {
			@Override
			public void run() {
				if(viewModel.reativarRegistro().isOK()) {
					MessageHelper.openInformation("Cliente/fornecedor reativado com sucesso!");
					closeThisEditor();
				}
			}
		}, viewModel.isDesativado());
		
		addBotao("Dashboard", new Action() {
			@Override
			public void run() {
				final AbrirDashboardClienteCommand dashCommand = new AbrirDashboardClienteCommand();
				dashCommand.setCliente(viewModel.getClienteFornecedor());
				dashCommand.executeCommand();
			}
		}, "/assets/fornecedor/dashboardCliente32.png", viewModel.getClienteFornecedor().getId() != null);
		
		if(viewModel.getClienteFornecedor().getMunicipio() != null) {
			setStringMunicipioCep();
		}
		
		// A record with no id is new: it takes the company default for "todas empresas", starts as
		// ICMS ISENTO with inscrição estadual disabled, and assumes pessoa física (razão social
		// off, nascimento and RG on).
		if(viewModel.getClienteFornecedor().getId() == null) {
			final ParametroCadastro parametroCadastro = new ParametroCadastroService().findParametroCadastroEmpresa(EmpresaHelper.getEmpresaLogada());
			if(parametroCadastro != null) {
				viewModel.getClienteFornecedor().setTodasEmpresas(parametroCadastro.getTodasEmpresasCliente());
			}
			
			txtInscricaoEstadual.setEnabled(false);
			viewModel.getClienteFornecedor().setContribuicaoIcms(ContribuicaoICMSEnum.ISENTO);
			// Index 1 must match ISENTO's position in ContribuicaoICMSEnum.values(); reordering
			// the enum desyncs the combo from the model.
			comboContribuicao.select(1); 
			
			txtRazaoSocial.setEnabled(false);
			txtDataNascimento.setEnabled(true);
			velvonorFormattedDateNascimento.setEnabled(true);
			txtRg.setEnabled(true);
		} else {
			// An existing record owned by another company cannot have its "todas as empresas" flag
			// changed from here.
			if(!viewModel.getClienteFornecedor().getEmpresa().equals(EmpresaHelper.getEmpresaLogada())) {
				checkButtonTodasEmpresa.setEnabled(false);
			}
			
			if(viewModel.getClienteFornecedor().getMunicipio() != null) {
				if(viewModel.getClienteFornecedor().getMunicipio().getEstado().isExterior()) {
					txtPassaporte.setEnabled(true);
					btnConsultaPais.setEnabled(true);
				} else {
					txtPassaporte.setEnabled(false);
					btnConsultaPais.setEnabled(false);
				}
			}
			
			// Inscrição estadual is editable only for CONTRIBUINTE or NAO_CONTRIBUINTE, matching
			// the combo listener above.
			txtInscricaoEstadual.setEnabled(viewModel.getClienteFornecedor().getContribuicaoIcms() == ContribuicaoICMSEnum.CONTRIBUINTE ||
				viewModel.getClienteFornecedor().getContribuicaoIcms() == ContribuicaoICMSEnum.NAO_CONTRIBUINTE);
			
			txtRazaoSocial.setEnabled(viewModel.getClienteFornecedor().getTipoRegistro().equals("J"));
			txtDataNascimento.setEnabled(viewModel.getClienteFornecedor().getTipoRegistro().equals("F"));
			txtCreditoDisponivel.setEnabled(!viewModel.getClienteFornecedor().isSemLimitesCrediario());
			velvonorFormattedDateNascimento.setEnabled(viewModel.getClienteFornecedor().getTipoRegistro().equals("F"));
			// The mask is chosen again here although it was set when the field was created; both
			// read the same tipo de registro.
			if(viewModel.getClienteFornecedor().getTipoRegistro().equals("F")) {
				cpfCnpjFormatter.setMascaraCpf();
			} else {
				cpfCnpjFormatter.setMascaraCnpj();
			}										
		}
		
		// Bindings are created last, after every widget exists and after the enabled states above,
		// so the first sync sees the final widget set.
		initDataBindings = initDataBinding();
		bindEnabled(initDataBindings);
		atualizaBind();
	}
	
}
