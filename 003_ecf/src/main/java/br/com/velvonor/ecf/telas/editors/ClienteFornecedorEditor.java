/*
 * Builds and runs the SWT form editor for one client/supplier record held by
 * ClienteFornecedorViewModel. init takes the record from the editor input and prepares one history
 * entry per CampoHistorico value. addComponents lays out the sections and tabs, enables fields
 * according to whether the record is new or saved, and binds widgets to record properties through
 * initDataBinding. Handlers that change the record directly then call atualizaBind, which disposes
 * the old binding context and builds a fresh one. CNPJ and CEP lookups run as background Jobs that
 * schedule a UIJob to refresh the screen, and salvarRegistro attaches changed history entries
 * before saving.
 */
package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.services.TabelaPrecoService;
import br.com.velvonor.ecf.aplicacao.viewmodel.ClienteFornecedorViewModel;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.Anexo;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ContribuicaoICMSEnum;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.historico.HistoricoClienteFornecedor;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;
import br.com.velvonor.ecf.telas.widgets.formatter.VelvonorFormattedCpfCnpjText;

import com.google.common.collect.Lists;
import de.ralfebert.rcputils.tables.TableViewerBuilder;
import java.util.Arrays;
import java.util.List;
import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import br.com.velvonor.ecf.aplicacao.commands.AbrirDashboardClienteCommand;
import br.com.velvonor.ecf.aplicacao.helpers.ClienteFornecedorHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ModuloHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ValidatorHelper;
import br.com.velvonor.ecf.aplicacao.services.CampoAdicionalService;
import br.com.velvonor.ecf.aplicacao.services.FuncionarioService;
import br.com.velvonor.ecf.aplicacao.services.MunicipioService;
import br.com.velvonor.ecf.aplicacao.services.ParametroCadastroService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedorTabelaPreco;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ContatoAdicional;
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
import br.com.velvonor.ecf.telas.widgets.MunicipioAutoComplete;
import br.com.velvonor.ecf.telas.widgets.NumberBorderedTextField;
import br.com.velvonor.ecf.telas.widgets.NumberTextField;
import br.com.velvonor.ecf.telas.widgets.formatter.VelvonorFormattedCepText;
import br.com.velvonor.ecf.telas.widgets.formatter.VelvonorFormattedDateText;
import br.com.velvonor.ecf.telas.widgets.formatter.VelvonorFormattedFoneText;
import de.ralfebert.rcputils.properties.BaseValue;
import de.ralfebert.rcputils.tables.ColumnBuilder;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.util.Date;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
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
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;
import org.eclipse.wb.swt.TableViewerColumnSorter;
import br.com.velvonor.ecf.aplicacao.exceptions.CNPJWebServiceException;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ImageHelper;
import br.com.velvonor.ecf.aplicacao.validators.CnpjValidator;
import br.com.velvonor.ecf.dominio.compartilhado.DadosCnpjReceita;
import br.com.velvonor.ecf.infraestrutura.comunicacao.ws.CNPJWebService;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.progress.UIJob;
import br.com.velvonor.ecf.aplicacao.interfaces.IBuscaCEP;
import br.com.velvonor.ecf.dominio.modelo.campoAdicional.CampoAdicional;
import br.com.velvonor.ecf.dominio.modelo.campoAdicional.TipoCampo;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.CamposAdicionaisCliente;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.historico.CampoHistorico;
import br.com.velvonor.ecf.dominio.modelo.localizacao.Municipio;
import br.com.velvonor.ecf.infraestrutura.comunicacao.ws.CEPWebService;
import br.com.velvonor.ecf.telas.dialogs.ErroDialog;
import br.com.velvonor.ecf.telas.editors.editorsInput.ClienteFornecedorEditorInput;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.ISaveablePart2;
import org.eclipse.ui.PartInitException;
import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.jface.databinding.viewers.ViewerProperties;

public class ClienteFornecedorEditor extends VelvonorEditor {

	public static final String ID = "br.com.velvonor.ecf.fornecedorEditor";
	
	private Logger log = Logger.getLogger(getClass());
	/**
	 * Holds the record being edited. Handlers call viewModel.getClienteFornecedor() at the moment
	 * they run, while initDataBinding captures the record when the bindings are made. A record
	 * swapped in later therefore reaches the widgets only after a rebind.
	 */
	private ClienteFornecedorViewModel viewModel;

	/**
	 * One service instance serves both the lookup by typed code in the price-table field and the
	 * list passed to the price-table selection dialog.
	 */
	private TabelaPrecoService serviceTabelaPreco = new TabelaPrecoService();
	
	/**
	 * Wraps txtCpfCnpj and switches its mask between CPF and CNPJ. addComponents and
	 * atualizaTipoRegistro pick the mask from the record's tipoRegistro, and setObrigatorio marks
	 * the field as required only in the CNPJ case.
	 */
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
	/**
	 * Context that holds the widget-to-record bindings. initDataBinding stores a new context here
	 * on every call, and atualizaBind disposes the current one before asking for the next.
	 */
	private DataBindingContext bindingContext;
	/**
	 * Second context, created in addComponents to receive the enabled-state bindings of the
	 * dependents controls from bindEnabled. The failure path in buscarCep reassigns it with the
	 * result of initDataBinding and binds the enabled states into that context.
	 */
	private DataBindingContext initDataBindings;
	private Label lblFoto;
	/**
	 * Codes shown by cvTipoCadastro and bound to the record's tipoCadastro. The combo's label
	 * provider shows "C" as Cliente, "F" as Fornecedor, and any other value, here "CF", as
	 * Cliente/Fornecedor.
	 */
	private List<String> tipoCadastro = Arrays.asList("C", "F", "CF");
	/**
	 * Codes for cvTipoRegistro. The editor treats "F" as a person, with the CPF mask and birth
	 * date and RG enabled. Every other value, here "J", is treated as a company, with the CNPJ
	 * mask, razão social and the CNPJ lookup enabled.
	 */
	private List<String> tipoRegistro = Arrays.asList("F", "J");
	/**
	 * Filled in init with one HistoricoClienteFornecedor per CampoHistorico value. salvarRegistro
	 * adds to the record only the entries whose compareToClienteFornecedor check reports a
	 * difference, and only when the record already has an id.
	 */
	private List<HistoricoClienteFornecedor> historicos = Lists.newArrayList();
	/**
	 * CEP text captured when txtCep gains focus. The focus-lost handler compares the record's CEP
	 * with this text, dash removed, to decide whether a new lookup is needed. buscaDadosByCnpj
	 * also writes the CEP from the CNPJ result here.
	 */
	private String stringCep;
	
	private Table tableDependentes;
	private Table tableEquipamentos;
	
	/**
	 * Kept as a field so the price-table selection listener can enable this item only while the
	 * selected row is the default table. It stays null when the price-table tab is not built.
	 */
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
	/**
	 * Toolkit bound to the default display at construction. Every section, composite and adapted
	 * widget below takes its form look and borders from it.
	 */
	private FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Text txtDescricaoAnexo;
	private Text txtAnexo;
	private Button btnBuscaArquivo;
	private TableViewer tvAnexos;
	private TabFolder tabFolder;
	/**
	 * Attachment being composed in the Anexos tab. The description field writes into it on every
	 * keystroke, and selecionarArquivoAnexo replaces it with a fresh instance for each chosen
	 * file. resetAnexo replaces it after a successful add or a failure.
	 */
	private Anexo anexoEditor = new Anexo();
	/**
	 * Shared text of the attachments tab. The tab folder's selection listener compares the
	 * selected tab's text with this value, ignoring case, to reload the attachments table, so both
	 * uses change together.
	 */
	private String titleAnexo = "Anexos";
	/**
	 * Table builder from rcputils for the other-addresses tab. Its columns are bound by property
	 * path, and the underlying TableViewer is reached through getTableViewer for selection,
	 * double-click and refresh.
	 */
	private TableViewerBuilder tvOutrosEnderecos;
	private Button btnBuscaCNPJWebService;
	private Button btnCondicionalNaoPermitido;
	private Text txtNomeVendedor;
	
	/**
	 * Date chooser adapter whose control is txtDataNascimento. Its enabled state is switched
	 * together with that text field whenever the registration type changes.
	 */
	private DateChooserComboAdapter velvonorFormattedDateNascimento;
	private Text txtNomeContato;
	private Text txtInscricaoSuframa;
	private Button checkButtonFornecedorVale;
	
	
	/**
	 * Starts with a view model only. init later puts the record from the editor input into it,
	 * before addComponents builds any widget.
	 */
	public ClienteFornecedorEditor(){
		this.viewModel = new ClienteFornecedorViewModel();
	}
	
	/**
	 * Saves through the view model and, on success, notifies the user and closes the editor. For a
	 * saved record, each prepared history entry that differs from the current record is first
	 * appended to the record's history list, so it is part of the record when the view model
	 * saves.
	 */
	@Override
	protected void salvarRegistro() {
		
		if(viewModel.getClienteFornecedor().getId() != null ){
			for(HistoricoClienteFornecedor hist : historicos){
				if(!hist.compareToClienteFornecedor(viewModel.getClienteFornecedor()))
					viewModel.getClienteFornecedor().getHistoricos().add(hist);
			}
		}
		
		// isOK on the returned status decides the outcome. On failure the editor stays open with
		// the user's input.
		if (viewModel.salvarRegistro().isOK()) {
			NotifierHelper.notifySuccess("Salvo com sucesso", "O cliente/fornecedor foi salvo com sucesso.");
			closeThisEditor();
			
		}
		// A successful save closes the editor, after which these widgets may already be disposed.
		// Stopping here keeps the focus calls below from running on them.
		if (txtEndereco == null || txtEndereco.isDisposed()) {
			return ;
		}
		
		// Each setFocus moves focus to the next control, so the focus-lost handlers of the control
		// being left run in this order. These include the CPF/CNPJ check and the municipality
		// clean-up, and focus finally settles on txtNome.
		txtEndereco.setFocus();
		txtNumero.setFocus();
		txtBairro.setFocus();
		txtMunicipio.setFocus();
		
		// Razão social and inscrição estadual join the focus chain only when the record is a
		// company or an ICMS contributor, the cases in which those fields are enabled.
		if(viewModel.getClienteFornecedor().isPessoaJuridica()){
			txtRazaoSocial.setFocus();
		}
		
		if(viewModel.getClienteFornecedor().getContribuicaoIcms().equals(ContribuicaoICMSEnum.CONTRIBUINTE)){
			txtInscricaoEstadual.setFocus();
			
		}
		
		txtCpfCnpj.setFocus();
		txtNome.setFocus();
		return ;
		
	}

		
	@Override
	public int promptToSaveOnClose() {
		// Only a dirty editor asks the question. The answer is mapped to the ISaveablePart2 codes
		// the workbench expects.
		if(isDirty()){
			try {
				String questao = "Deseja salvar as alterações não salvas no cliente/fornecedor?";
				int ret = MessageHelper.openQuestionYesNoCancel(questao);
				// NO_ID: discard changes, YES_ID: save before closing
				if (ret == IDialogConstants.NO_ID) {
					 // Discarding reverts pending entity changes through EntityManagerHelper and
					 // returns NO, so the editor closes without saving.
					 EntityManagerHelper.revertChanges();
					 return ISaveablePart2.NO;
				} else if (ret == IDialogConstants.YES_ID) {
					 // salvarRegistro closes the editor itself when the save succeeds and leaves
					 // it open when the save fails. In both cases CANCEL is returned, which stops
					 // the workbench's own close.
					 this.salvarRegistro();
					 return ISaveablePart2.CANCEL;
				}
				 return ISaveablePart2.CANCEL;		
		
			} catch (Exception e) {
				// Any failure while asking or saving is logged and the close is cancelled, which
				// keeps the editor and its data.
				log.error(e.getMessage(), e);
				return ISaveablePart2.CANCEL;
			}
		}else 
			return ISaveablePart2.CANCEL;
	}	
	
	/**
	 * Deactivates the record through the view model. Only an OK status shows the success notice
	 * and closes the editor.
	 */
	@Override
	protected void excluirDesativarRegistro() {
		if (viewModel.excluirDesativarRegistro().isOK()) {
			NotifierHelper.notifySuccess("Desativado com sucesso", "O cliente/fornecedor foi desativado com sucesso.");
			closeThisEditor();
		}
	}

	
	/**
	 * Builds the whole editor inside compositeTop, sets the initial enabled states for a new or a
	 * saved record, and finishes by creating the data bindings. The record must already be in the
	 * view model, because many widgets read it while they are built.
	 */
	@Override
	protected void addComponents(Composite compositeTop) {
		
		// Two-column grid: the identification and address sections sit side by side on the first
		// row, and the tab folder spans both columns below them.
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
		// Ten-column grid for the identification block. The empty Label instances created below
		// fill cells so that each caption lands in its intended column.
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
		// Only "C" and "F" get their own captions; every other code falls through to
		// Cliente/Fornecedor.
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
		
		// Two empty cells keep Tipo de registro aligned with the captions on the following rows.
		new Label(compositeIdentificacao, SWT.NONE);
		new Label(compositeIdentificacao, SWT.NONE);
		
		Label lblTipoDeRegistro = new Label(compositeIdentificacao, SWT.NONE);
		GridData gd_lblTipoDeRegistro = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
		gd_lblTipoDeRegistro.widthHint = 84;
		lblTipoDeRegistro.setLayoutData(gd_lblTipoDeRegistro);
		lblTipoDeRegistro.setText("Tipo de registro");
		formToolkit.adapt(lblTipoDeRegistro, true, true);
		
		// Read-only combo over the "F" and "J" codes, labelled by TipoRegistroLabelProvider and
		// bound to the record's tipoRegistro in initDataBinding.
		cvTipoRegistro = new ComboViewer(compositeIdentificacao, SWT.READ_ONLY);
		cvTipoRegistro.setContentProvider(ArrayContentProvider.getInstance());
		cvTipoRegistro.setInput(tipoRegistro);
		cvTipoRegistro.setLabelProvider(new TipoRegistroLabelProvider());
		comboTipoRegistro = cvTipoRegistro.getCombo();
		comboTipoRegistro.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		// Switching the type reconfigures masks, enabled fields and the ICMS default through
		// atualizaTipoRegistro.
		comboTipoRegistro.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				atualizaTipoRegistro();
			}
		});
		// Index 0 is "F" in tipoRegistro. The binding created at the end of addComponents then
		// sets the selection from the record's own value.
		comboTipoRegistro.select(0);
		formToolkit.adapt(comboTipoRegistro, true, true);
		
		Label lblDataNascimento = new Label(compositeIdentificacao, SWT.RIGHT);
		lblDataNascimento.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 2, 1));
		formToolkit.adapt(lblDataNascimento, true, true);
		lblDataNascimento.setText("Nascimento");
		
		// Adapter that pairs a date chooser with a formatted text. The text control is kept as
		// txtDataNascimento for adapting, enabling and binding.
		velvonorFormattedDateNascimento = new DateChooserComboAdapter(compositeIdentificacao);
		GridData gd_velvonorFormattedDateNascimento = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
		gd_velvonorFormattedDateNascimento.widthHint = 83;
		velvonorFormattedDateNascimento.setLayoutData(gd_velvonorFormattedDateNascimento);
		txtDataNascimento = velvonorFormattedDateNascimento.getControl();
		formToolkit.adapt(txtDataNascimento, true, true);
		txtDataNascimento.setToolTipText("Informe a data de nascimento");
		// Seeds the chooser with the stored birth date. The dataNascimento binding then keeps the
		// text and the record in step.
		velvonorFormattedDateNascimento.setValue(viewModel.getClienteFornecedor().getDataNascimento());
		
		Label lblNomefantasia = new Label(compositeIdentificacao, SWT.NONE);
		lblNomefantasia.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblNomefantasia.setText("Nome (fantasia)");
		formToolkit.adapt(lblNomefantasia, true, true);
		
		// The widget itself caps nome fantasia at 60 characters, matching the hint text.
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
		
		// The mask depends on the record's current tipoRegistro: "F" selects the CPF mask and any
		// other value selects the CNPJ mask.
		cpfCnpjFormatter = new VelvonorFormattedCpfCnpjText(compositeIdentificacao, SWT.BORDER);
		
		if(viewModel.getClienteFornecedor().getTipoRegistro().equals("F")) {
			cpfCnpjFormatter.setMascaraCpf();
		} else {
			cpfCnpjFormatter.setMascaraCnpj();
		}
		
		// Listeners, layout and the cpfCnpj binding all use the formatter's underlying Text.
		txtCpfCnpj = cpfCnpjFormatter.getControl();
		
		txtCpfCnpj.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// Non-digits are stripped before the checks, so the mask's dots, slash and dash do
				// not count. verificarCpfCnpj runs only when digits remain and ValidatorHelper
				// accepts them as a CPF or CNPJ.
				if(!txtCpfCnpj.getText().isEmpty() && StringUtils.isNotBlank(txtCpfCnpj.getText().replaceAll("[^0-9]", ""))
				&& ValidatorHelper.isCpfCnpjValido(txtCpfCnpj.getText().replaceAll("[^0-9]", ""))) {
					viewModel.verificarCpfCnpj();
				}
			}
		});
		
		// Pressing TAB starts the CNPJ lookup once the masked text is longer than 17 characters. A
		// masked CNPJ (2, 3, 3, 4 and 2 digits with separators) has 18 characters and a masked CPF
		// has 14, so a full CNPJ passes and a CPF does not.
		txtCpfCnpj.addTraverseListener(new TraverseListener() {
			@Override
			public void keyTraversed(TraverseEvent e) {
				if (e.keyCode == SWT.TAB && !txtCpfCnpj.getText().isEmpty() && txtCpfCnpj.getText().length() > 17) {
 					buscaDadosByCnpj();
				}
			}
		});
		formToolkit.adapt(txtCpfCnpj, true, true);
		txtCpfCnpj.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		// forceFocus puts the cursor in the document field as soon as the form is built.
		txtCpfCnpj.forceFocus();
		
		// Manual trigger for the same lookup. atualizaTipoRegistro enables it only for company
		// records.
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
		
		// Lists every ContribuicaoICMSEnum constant in declaration order, shown by its
		// description. The selection is bound to contribuicaoIcms.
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
		// Reads the choice from the record: ISENTO disables the state registration field, while
		// CONTRIBUINTE and NAO_CONTRIBUINTE enable it.
		comboContribuicao.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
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
		
		// The initial enabled state follows the stored exemption flag. The checkbox below then
		// toggles it directly from its own selection.
		txtIncricaoMunicipal.setEnabled(!viewModel.getClienteFornecedor().getIsentoInscMunicipal());
		
		new Label(compositeIdentificacao, SWT.NONE);
		
		btnInsMunIsento = new Button(compositeIdentificacao, SWT.CHECK);
		// Reads the checkbox's new state from the event source: checked disables the municipal
		// registration field and unchecked enables it. The checkbox is also bound to
		// isentoInscMunicipal.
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
		// Passport stays disabled until a municipality whose state is abroad is chosen. That can
		// happen through the autocomplete, a CEP lookup, or the initial state of a saved record.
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
		
		// Masked CEP text. The limit of nine characters set below fits eight digits plus the dash.
		txtCep = new VelvonorFormattedCepText(compositeEndereco, SWT.BORDER).getControl();
		GridData gd_txtCep = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_txtCep.widthHint = 189;
		txtCep.setLayoutData(gd_txtCep);
		
		formToolkit.adapt(txtCep, true, true);
		
		txtCep.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				
				// A lookup runs only when the record holds a non-blank CEP that differs from the
				// text captured on focus gain, with its dash removed. Leaving the field unchanged
				// or empty skips the web request.
				if(StringUtils.isNotBlank(viewModel.getClienteFornecedor().getCep()) && !stringCep.replace("-", "").equals(viewModel.getClienteFornecedor().getCep())) {
					buscarCep();
				}
				// Rebinding runs in either case, so values changed on the record appear in the
				// widgets.
				atualizaBind();
			}
			
			@Override
			public void focusGained(FocusEvent e) {
				// Captures the text before editing as the baseline for the comparison on focus
				// loss.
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
		
		// The country name is display-only: the field is disabled and bound with SWT.None, so
		// typed text sends nothing back. A country can only be set through the search button.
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
				// The selection dialog returns null when nothing is chosen, which leaves the
				// record's country unchanged.
				final Pais paisSelecionado = DialogHelper.openPaisSelectionDialog();

				if (paisSelecionado != null) {
					viewModel.getClienteFornecedor().setPais(paisSelecionado);
				}
				
				// Rebinding shows the chosen country's name through the pais.nome binding.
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
				// Clearing the text removes the municipality from the record. The widget binding
				// uses SWT.None, so text edits alone would not reach the record.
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
				// Picking a proposal resolves it to a Municipio entity and stores it on the
				// record.
				new MunicipioAutoComplete(txtMunicipio, proposal -> {
					// The proposal text is split on " - " into city and state abbreviation. A
					// proposal such as Cidade - UF gives [Cidade, UF], which is passed in that
					// order to getByCidadeEstadoSigla.
					String[] cidadeEstado = proposal.getContent().split(" - ");
					viewModel.getClienteFornecedor().setMunicipio(new MunicipioService().getByCidadeEstadoSigla(cidadeEstado[0], cidadeEstado[1]));
					// When no entity matches, the record's municipality stays null and no rebind
					// or field toggling happens.
					if(viewModel.getClienteFornecedor().getMunicipio() == null) {
						return;
					}
					atualizaBind();
					// A state abroad enables the passport and country search. A domestic state
					// disables both, clears the passport on the record and empties the country
					// text.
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
		
		// Seller section nested in the address grid, spanning two columns and two rows next to the
		// checkboxes.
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
		
		// Read-only display of the seller's codigoNome through its binding. The seller changes
		// only through the two buttons.
		txtNomeVendedor = new Text(compositeVendedor, SWT.BORDER);
		txtNomeVendedor.setEnabled(false);
		txtNomeVendedor.setEditable(false);
		txtNomeVendedor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtNomeVendedor, true, true);
		
		Button btnAdicionarVendedor = new Button(compositeVendedor, SWT.NONE);
		btnAdicionarVendedor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The second argument is false for an unsaved record. Otherwise it is the logged
				// company's isHabilitarTrocaVendedor preference.
				DialogHelper.openTrocaFuncionarioCadastroCliente(viewModel.getClienteFornecedor(), viewModel.getClienteFornecedor().getId() == null ? false : PreferenciaHelper.getPreferenciaEmpresaLogada().isHabilitarTrocaVendedor());
				// initDataBinding builds a new context so the seller name field shows the current
				// funcionario.
				initDataBinding();
			}
		});
		btnAdicionarVendedor.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnAdicionarVendedor, true, true);
		
		Button btnRemoverVendedor = new Button(compositeVendedor, SWT.NONE);
		btnRemoverVendedor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only a saved record with a seller needs the seller side updated in the database.
				// Otherwise the code just drops the link.
				if(viewModel.getClienteFornecedor().getFuncionario() != null && viewModel.getClienteFornecedor().getId() != null) {
					// A password is required when either preference is on. Any result other than
					// OK from the dialog leaves the seller in place.
					if(PreferenciaHelper.getPreferenciaEmpresaLogada().isSolicitarSenhaModificarVendedor() || PreferenciaHelper.getPreferenciaEmpresaLogada().isHabilitarTrocaVendedor()) {
						SolicitacaoSenhaDialog solicitacaoSenha = new SolicitacaoSenhaDialog(SolicitacaoSenhaDialog.TipoSolicitacao.LIMPAR_VENDEDOR);
						if (solicitacaoSenha.open() != Window.OK) {
							return;
						}
					}
					
					// The seller is reloaded by id, the record is removed from its client list,
					// and the seller is saved. This updates the seller's side of the link right
					// away.
					FuncionarioService funcService = new FuncionarioService();
					Funcionario func = funcService.find(viewModel.getClienteFornecedor().getFuncionario().getId());
					viewModel.getClienteFornecedor().setFuncionario(null);
					func.getClientes().remove(viewModel.getClienteFornecedor());
					funcService.setFuncionario(func);
					funcService.saveOrUpdate();
				} else {
					// For an unsaved record, or one without a seller, only the in-memory link is
					// cleared.
					FuncionarioService funcService = new FuncionarioService();
					viewModel.getClienteFornecedor().setFuncionario(null);
					funcService.setFuncionario(null);
				}
				// Rebinding refreshes the seller name shown.
				initDataBinding();
			}
		});
		btnRemoverVendedor.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		btnRemoverVendedor.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1));
		formToolkit.adapt(btnRemoverVendedor, true, true);
		
		new Label(compositeEndereco, SWT.NONE);
		
		// Bound to todasEmpresas. For a saved record that belongs to another company, it is
		// disabled near the end of addComponents.
		checkButtonTodasEmpresa = new Button(compositeEndereco, SWT.CHECK);
		checkButtonTodasEmpresa.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 2, 1));
		checkButtonTodasEmpresa.setText("Visualizar em todas as empresas cadastradas");
		formToolkit.adapt(checkButtonTodasEmpresa, true, true);
		
		new Label(compositeEndereco, SWT.NONE);
		checkButtonFornecedorVale = new Button(compositeEndereco, SWT.CHECK);
		checkButtonFornecedorVale.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		checkButtonFornecedorVale.setText("Fornecedor de vale-pedágio");
		formToolkit.adapt(checkButtonFornecedorVale, true, true);
		
		// The vale-pedágio option is hidden unless ModuloHelper reports the manifesto module. The
		// checkbox stays bound either way.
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
		
		// Tab order follows the order in which the TabItems are created below, not the order in
		// which their controls are built.
		tabFolder = new TabFolder(compositeTop, SWT.NONE);
		tabFolder.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Selecting the tab whose text matches titleAnexo, ignoring case, resets the
				// attachments table input to the record's current list and refreshes it.
				// Attachments changed on the record since the last visit then appear.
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
		
		// The fixed tabs are created first: Contatos, Observações, Dependentes, Financeiro and
		// Equipamentos. The optional tabs follow, then Anexos, Outros endereços and Log.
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
		
		// The custom-fields tab exists only when CampoAdicionalService returns at least one field.
		// carregarCamposAdicionais then queries again and skips inactive fields.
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
		
		// The price-table tab exists only when the logged company's preference is present and
		// enables price tables. Otherwise tbtmTabelasPreco stays null and the check further down
		// skips building its content, which leaves tvTabelasPreco and mntmDesfazerPadrao null.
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
		
		// Free-text observations, bound to the record's observacoes.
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
		
		// Bound to condicionalNaoPermitido.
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
				// A new dependent is linked back to the record before it joins the list, so each
				// refers to the other.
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
		
		// The viewer's input is the record's own dependents list. Adding to or removing from that
		// list and then calling refresh is enough to update the table.
		tvDependentes = new TableViewer(compositeDependentes, SWT.BORDER | SWT.FULL_SELECTION);
		tvDependentes.setContentProvider(ArrayContentProvider.getInstance());
		tvDependentes.setInput(viewModel.getClienteFornecedor().getDependentes());
		tvDependentes.refresh();
		tvDependentes.addDoubleClickListener(event -> {
			final IStructuredSelection selecao = (IStructuredSelection) event.getSelection();
			
			// An empty selection only shows a warning.
			if(selecao.isEmpty()) {
				NotifierHelper.notifyWarn("Atenção!", "Selecione algum dependente");
				return;
			}
				
			final AdicionarEditarDependenteDialog editar = new AdicionarEditarDependenteDialog((Dependente) selecao.getFirstElement());
			
			if(editar.open() == Window.OK) {
				final Dependente dependenteEditado = editar.getDependente();
				// The edited dependent replaces the selected one by a remove and an add, so it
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
				// A null birth date shows as empty text; other dates use the default locale's date
				// format.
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
				
				// Removal asks for confirmation and removes only the first selected dependent.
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
		// The photo shown comes from the view model's getFotoCliente. removerImagem and
		// selecionarImagem call it again after changing the image bytes.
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
		// Contact name is limited to 45 characters.
		txtNomeContato.setTextLimit(45);
		
		Label lblTelefone = new Label(compositeContato, SWT.NONE);
		lblTelefone.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTelefone, true, true);
		lblTelefone.setText("Telefone");

		// The phone and mobile fields use the phone mask. Their bindings apply DataBindHelper
		// phone strategies between the masked text and the stored value.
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
				// When the company requires a password to block instalments, a cancelled password
				// dialog flips the checkbox back. This undoes the click that SWT had already
				// applied to the checkbox.
				if (PreferenciaHelper.getPreferenciaEmpresaLogada().isSolicitarSenhaBloquearParcelamentoCliente()) {
					SolicitacaoSenhaDialog dialogSenha = new SolicitacaoSenhaDialog(SolicitacaoSenhaDialog.TipoSolicitacao.BLOQUEIO_PARCELAMENTO);
					
					if (dialogSenha.open() != Window.OK) {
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
		
		// Credit limit field. Leaving it triggers a rebind, so the derived used and available
		// limits are read from the view model again.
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
				// The record's flag follows the checkbox. Checked disables the limit field and
				// sets valorCredito to null; unchecked enables it and sets valorCredito to zero.
				// Rebinding then shows the new value.
				viewModel.getClienteFornecedor().setSemLimitesCrediario(Button.class.cast(e.getSource()).getSelection());
				txtCreditoDisponivel.setEnabled(!Button.class.cast(e.getSource()).getSelection());
				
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
		
		// The read-only limits are bound to properties of the view model itself, not of the
		// record, with SWT.None so nothing flows back from the widget.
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
					// The new contact is linked to the record before it is added, and the table
					// shows it after refresh.
					novoContatoAdc.setClienteFornecedor(viewModel.getClienteFornecedor());
					viewModel.getClienteFornecedor().getContatosAdicionais().add(novoContatoAdc);
					tvContatosAdicionais.refresh();
				}
			}
		});
		btnContatosAdicionais.setText("Adicionar");
		btnContatosAdicionais.setImage(ImageEnum.ICONE_ADICIONAR.getImage());
		formToolkit.adapt(btnContatosAdicionais, true, true);
		
		// The content provider and input for this viewer are set in initDataBinding from an
		// observable list over contatosAdicionais, and they are reset on every rebind.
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
				
				// A null phone number shows as empty text instead of going through the formatter.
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
				
				// A confirmed removal drops only the first selected contact from the record's
				// list.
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
		
		tvContatosAdicionais.addDoubleClickListener(event -> {
			final ContatoAdicional contato = SelectionHelper.getObject(tvContatosAdicionais.getSelection());
			// The dialog edits the selected contact object itself. The table refreshes whether or
			// not the dialog was confirmed.
			new AdicionarEditarContatoAdicionalDialog(contato).open();
			tvContatosAdicionais.refresh();
		});
		
		// Content for the price-table tab is built only when the tab itself was created above.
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
					// Enter or TAB with a non-empty code looks up the table by code. An unknown or
					// deactivated code shows an error, and a found table goes through
					// adicionarTabela, which rejects duplicates.
					if((e.character == SWT.CR || e.character == SWT.TAB) && txtAdicionarTabelasPreco.getText() != null && !txtAdicionarTabelasPreco.getText().isEmpty()) {
						final TabelaPreco tabela = serviceTabelaPreco.findByCodigo(txtAdicionarTabelasPreco.getText());
						
						if(tabela == null) {
							NotifierHelper.notifyErro("Erro ao adicionar", "Tabela de preço não cadastrada ou desativada.");
						} else {
							adicionarTabela(tabela);
						}
						// Selecting the text lets the next code typed replace the previous one.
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
					// Offers every price table of the logged company. A null result means nothing
					// was chosen.
					final TabelaPreco selecionado = DialogHelper.openTabelasPrecoSelectionDialogList(serviceTabelaPreco.findAll(EmpresaHelper.getEmpresaLogada()), true);
							
					if (selecionado != null) {
						adicionarTabela(selecionado);
					}
				}
			});
			btnBuscarTabelasPreco.setImage(ImageEnum.ICONE_BUSCAR.getImage());
			
			tvTabelasPreco = new TableViewer(compositeTabelaPreco, SWT.BORDER | SWT.FULL_SELECTION);
			tvTabelasPreco.setContentProvider(ArrayContentProvider.getInstance());
			// The undo-default item follows the selected row's padrao flag on every selection
			// change.
			tvTabelasPreco.addSelectionChangedListener(event -> mntmDesfazerPadrao.setEnabled(isTabelaPadrao()));
			
			Table tableTabelasPreco = tvTabelasPreco.getTable();
			formToolkit.adapt(tableTabelasPreco, true, true);
			tableTabelasPreco.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 4, 3));
			tableTabelasPreco.setLinesVisible(true);
			tableTabelasPreco.setHeaderVisible(true);
			
			TableViewerColumn tvcCodigo = new TableViewerColumn(tvTabelasPreco, SWT.NONE);
			tvcCodigo.setLabelProvider(new ColumnLabelProvider() {
				// Rows marked as default show the green 16-pixel colour icon next to their code.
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
			// The input is the record's own link list, which adicionarTabela and the menu items
			// change in place before refreshing.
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
					
					// Every link loses the default flag before the selected one gets it, so after
					// this action exactly one table is the default.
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
					// Only the selected link loses the flag, which can leave no default table.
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
					// Removes the link from the record's list only; the price table itself is
					// untouched.
					viewModel.getClienteFornecedor().getCliforTabelasPreco().remove(selecionada);
					tvTabelasPreco.refresh();
				}
			});
			mntmRemover.setImage(ImageEnum.ICONE_REMOVER.getImage());
			mntmRemover.setText("Remover");
		}
		
		// Attachments tab. Its text is titleAnexo so the tab folder listener can recognise it.
		final TabItem tbtmAnexos = new TabItem(tabFolder, SWT.NONE);
		tbtmAnexos.setImage(ImageEnum.ICONE_RELATORIO.getImage());
		tbtmAnexos.setText(titleAnexo);
		
		final Composite compositeAnexos = new Composite(tabFolder, SWT.NONE);
		compositeAnexos.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		tbtmAnexos.setControl(compositeAnexos);
		formToolkit.paintBordersFor(compositeAnexos);
		// Nine-column grid. The many empty Label instances below fill cells so the table, fields
		// and buttons line up.
		compositeAnexos.setLayout(new GridLayout(9, false));
		
		Label lblAnexo = new Label(compositeAnexos, SWT.NONE);
		lblAnexo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblAnexo, true, true);
		lblAnexo.setText("Anexo");
		
		// Shows the path of the chosen file. The field is disabled, so the path can only come from
		// the file dialog.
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
		
		// Double-clicking an attachment opens it through abrirVisualizacaoAnexo. Nothing happens
		// when the selection gives no attachment.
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
		
		// Each sorter returns the key its column is sorted by when the header is clicked: the
		// description, the extension, or the registration date from the attachment's log.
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
				// The date comes from the attachment's log and is formatted by FormatterHelper.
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
				
				// Writes the selected attachment's bytes to a file chosen in a save dialog.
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
				
				// Removal needs a selection and a confirmation, and goes through the record's
				// removerAnexo.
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
		// Each keystroke copies the description into the attachment being composed.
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
				// Validates the composed attachment and adds it; see adicionarAnexo.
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
		
		// Other-addresses tab, which lists the record's extra addresses through the property-bound
		// table builder.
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
					// The table shows the distinct addresses from ClienteFornecedorHelper rather
					// than the raw list. The input is therefore rebuilt after each change instead
					// of only refreshed.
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
				// A null selection shows a warning. A confirmed removal rebuilds the distinct list
				// the same way an add does.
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
				
				// When the edit dialog is not confirmed, the address entity is passed to
				// EntityManagerHelper.refresh so the dialog's changes are not kept on it.
				if(dialog.open() != Window.OK) {
					EntityManagerHelper.refresh(endereco);	 
				}
				tvOutrosEnderecos.getTableViewer().refresh();
			} else {
				NotifierHelper.notifyWarn("Atenção!", "Selecione algum endereço");
				return;
			}
		});
		
		// Columns are bound by property path through the builder. The municipality column reads
		// the nested municipio.municipioSiglaEstado path.
		tvOutrosEnderecos.createColumn("Identificação", "identificacao")
		.useAsDefaultSortColumn()
		.setPercentWidth(20)
			.build();
		
		final ColumnBuilder cbInscricaoEstadual = tvOutrosEnderecos.createColumn("Inscrição Estadual", "inscricaoEstadual");
		cbInscricaoEstadual.setPercentWidth(20);
		cbInscricaoEstadual.useAsDefaultSortColumn();
		// A custom value reader shows a null state registration as empty text. setValue does
		// nothing, so the column is read-only.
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
		
		// The initial content is the distinct-address list computed from the record when the
		// editor opens.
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
			
				// Equipment already in the record's list is not added again. New equipment is
				// linked to the record before it is added.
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
				// A null field returns null text, which shows as an empty cell.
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
					
					// Unlinks the equipment from the record before removing it from the list, so
					// both sides agree.
					if(equi != null && viewModel.getClienteFornecedor().getEquipamentos().contains(equi)) {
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
		
		// Log tab with disabled fields bound to the record's log data and company.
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
		
		// addBotaoReativar receives viewModel.isDesativado() as its second argument. The action
		// reactivates the record through the view model and closes the editor on an OK status.
		addBotaoReativar(new Action() {
			@Override
			public void run() {
				if(viewModel.reativarRegistro().isOK()) {
					MessageHelper.openInformation("Cliente/fornecedor reativado com sucesso!");
					closeThisEditor();
				}
			}
		}, viewModel.isDesativado());
		
		// The Dashboard action runs the client dashboard command for this record. The last
		// argument is true only for saved records.
		addBotao("Dashboard", new Action() {
			@Override
			public void run() {
				final AbrirDashboardClienteCommand dashCommand = new AbrirDashboardClienteCommand();
				dashCommand.setCliente(viewModel.getClienteFornecedor());
				dashCommand.executeCommand();
			}
		}, "/assets/fornecedor/dashboardCliente32.png", viewModel.getClienteFornecedor().getId() != null);
		
		// Fills the municipality and CEP text. setStringMunicipioCep returns at once for unsaved
		// records.
		if(viewModel.getClienteFornecedor().getMunicipio() != null) {
			setStringMunicipioCep();
		}
		
		if(viewModel.getClienteFornecedor().getId() == null) {
			// A new record takes its visible-in-all-companies default from the logged company's
			// ParametroCadastro, when one exists.
			final ParametroCadastro parametroCadastro = new ParametroCadastroService().findParametroCadastroEmpresa(EmpresaHelper.getEmpresaLogada());
			if(parametroCadastro != null) {
				viewModel.getClienteFornecedor().setTodasEmpresas(parametroCadastro.getTodasEmpresasCliente());
			}
			
			// A new record starts as ICMS exempt, with the state registration field disabled. The
			// record is set to ISENTO and the combo to index 1 together; the binding built at the
			// end of the method then sets the combo from the record.
			txtInscricaoEstadual.setEnabled(false);
			viewModel.getClienteFornecedor().setContribuicaoIcms(ContribuicaoICMSEnum.ISENTO);
			comboContribuicao.select(1); 
			
			// The person defaults match the "F" selected in the type combo: razão social off,
			// birth date and RG on.
			txtRazaoSocial.setEnabled(false);
			txtDataNascimento.setEnabled(true);
			velvonorFormattedDateNascimento.setEnabled(true);
			txtRg.setEnabled(true);
		} else {
			// For records owned by another company, the visible-in-all-companies flag cannot be
			// changed here.
			if(!viewModel.getClienteFornecedor().getEmpresa().equals(EmpresaHelper.getEmpresaLogada())) {
				checkButtonTodasEmpresa.setEnabled(false);
			}
			
			// Passport and country search depend on whether the saved municipality's state is
			// abroad. Without a municipality they keep their initial disabled state.
			if(viewModel.getClienteFornecedor().getMunicipio() != null) {
				if(viewModel.getClienteFornecedor().getMunicipio().getEstado().isExterior()) {
					txtPassaporte.setEnabled(true);
					btnConsultaPais.setEnabled(true);
				} else {
					txtPassaporte.setEnabled(false);
					btnConsultaPais.setEnabled(false);
				}
			}
			
			// State registration is editable for CONTRIBUINTE and NAO_CONTRIBUINTE, but not for
			// any other value.
			txtInscricaoEstadual.setEnabled(viewModel.getClienteFornecedor().getContribuicaoIcms() == ContribuicaoICMSEnum.CONTRIBUINTE ||
				viewModel.getClienteFornecedor().getContribuicaoIcms() == ContribuicaoICMSEnum.NAO_CONTRIBUINTE);
			
			// Company-only and person-only fields follow the saved tipoRegistro: "J" enables razão
			// social and "F" enables the birth date.
			txtRazaoSocial.setEnabled(viewModel.getClienteFornecedor().getTipoRegistro().equals("J"));
			txtDataNascimento.setEnabled(viewModel.getClienteFornecedor().getTipoRegistro().equals("F"));
			// The credit limit is editable unless the record has no instalment limit.
			txtCreditoDisponivel.setEnabled(!viewModel.getClienteFornecedor().isSemLimitesCrediario());
			velvonorFormattedDateNascimento.setEnabled(viewModel.getClienteFornecedor().getTipoRegistro().equals("F"));
			if(viewModel.getClienteFornecedor().getTipoRegistro().equals("F")) {
				cpfCnpjFormatter.setMascaraCpf();
			} else {
				cpfCnpjFormatter.setMascaraCnpj();
			}										
		}
		
		// Binding order: initDataBinding creates the widget bindings, then a separate context
		// receives the enabled-state bindings of the dependents controls. Finally atualizaBind
		// disposes the first context and builds the widget bindings again.
		initDataBinding();
		initDataBindings = new DataBindingContext();
		bindEnabled(initDataBindings);
		atualizaBind();
	}

	/*
 * Editor for customers and suppliers: handling of the photo and attachments,
 * the lookup of company data by CNPJ, and the switch between person and
 * company registration types.
 */

	private boolean isTabelaPadrao() {
		// Reads the first selected price-table link. An empty selection gives null and so false;
		// otherwise the link's padrao flag is returned.
		final IStructuredSelection selecao = (IStructuredSelection) tvTabelasPreco.getSelection();
		ClienteFornecedorTabelaPreco selecionada = (ClienteFornecedorTabelaPreco) selecao.getFirstElement();
		if (selecionada == null) {
			return false;
		}
		return selecionada.getPadrao();
	}

	/**
	 * Clears the stored image bytes and shows whatever getFotoCliente returns afterwards. The
	 * buttons follow the bytes: add is enabled when there is no image and remove when there is
	 * one, so after this call add is on and remove is off. Failures are logged and shown to the
	 * user.
	 */
	protected void removerImagem() {
		try {
			viewModel.getClienteFornecedor().setImagemCliente(null);
			lblFoto.setImage(viewModel.getFotoCliente());
			btnAdicionarFoto.setEnabled(viewModel.getClienteFornecedor().getImagemCliente() == null);
			btnRemoverFoto.setEnabled(viewModel.getClienteFornecedor().getImagemCliente() != null);
		} catch (Exception e) {
			log.error("Erro ao remover a imagem", e);
			NotifierHelper.notifyErro("Ocorreu um erro", "Ocorreu um erro ao remover a imagem.", e);
		}
	}

	/**
	 * Lets the user pick a JPEG, shrinks it when it is too large, and stores its bytes on the
	 * record. It then refreshes the photo and the two buttons.
	 */
	public void selecionarImagem() {
		try {
			final FileDialog file = new FileDialog(ShellHelper.getActiveShell());
			file.setText("Selecione uma imagem");
			String[] filterExt = { "*.jpg", "*.jpeg" };
			file.setFilterExtensions(filterExt);
			String[] filterNames = new String[] { "Arquivos de imagem" };
			file.setFilterNames(filterNames);

			String caminho = "";
			String arquivo = "";

			// open returns the chosen path. When getFileName gives an empty name, all processing
			// below is skipped.
			caminho = file.open();
			arquivo = file.getFileName();

			if (!arquivo.equals("")) {
				Image image = ImageHelper.criarImagem(caminho);

				// Images taller than 800 or wider than 600 are resized to fit and written to a
				// temporary copy, so the bytes read below are the resized ones.
				String caminhoImagem = caminho;
				// The limits are strict: a 600 by 800 image is kept, while one 601 wide or 801
				// high is resized to fit 600 by 800.
				if (image.getBounds().height > 800 || image.getBounds().width > 600) {
					image = ImageHelper.resizeImagem(image, 600, 800);
					final File temp = File.createTempFile("foto-cliente", ".jpg");
					// The temporary copy is deleted when the JVM exits.
					temp.deleteOnExit();
					caminhoImagem = temp.getAbsolutePath();
					ImageHelper.substituirImagem(caminhoImagem, image);
				}

				final File origem = new File(caminhoImagem);
				viewModel.getClienteFornecedor().setImagemCliente(ImageHelper.imageToByte(origem));

				btnAdicionarFoto.setEnabled(viewModel.getClienteFornecedor().getImagemCliente() == null);
				btnRemoverFoto.setEnabled(viewModel.getClienteFornecedor().getImagemCliente() != null);
				lblFoto.setImage(viewModel.getFotoCliente());

				// Laying out the parent again lets the label take the size of the new image.
				lblFoto.getParent().layout(true);
			}
		} catch (final Exception ex) {
			log.error("Erro ao adicionar a image.", ex);
			NotifierHelper.notifyErro("Ocorreu um erro", "Ocorreu um erro ao adicionar a imagem. Tente novamente.");
		}
	}

	/**
	 * Lets the user pick an image or PDF, checks its size, and reads its bytes into a fresh
	 * anexoEditor. adicionarAnexo adds the attachment to the record later.
	 */
	public void selecionarArquivoAnexo() {
		txtAnexo.setText("");
		try {
			FileDialog fileDialog = new FileDialog(ShellHelper.getActiveShell());
			fileDialog.setText("Selecione um arquivo");
			// The first filter combines all accepted types and the others narrow to one type each.
			// Names and extensions are paired by position.
			String[] filterExt = { "*.jpeg;*.jpg;*.png;*.gif;*.pdf", "*.jpg;*.jpeg", "*.png", "*.gif", "*.pdf" };
			fileDialog.setFilterExtensions(filterExt);
			String[] filterNames = new String[] { "Arquivos de imagem", ".jpg", ".png", ".gif", ".pdf" };
			fileDialog.setFilterNames(filterNames);
			String caminho = "";
			String arquivo = "";
			String ext = "";
			caminho = fileDialog.open();
			// A cancelled dialog returns null and leaves the path field empty.
			if (caminho == null) {
				return;
			}
			arquivo = fileDialog.getFileName();
			// The extension is the text after the last dot of the full path. For
			// C:\docs\nota.v2.pdf the split gives [C:\docs\nota, v2, pdf], so ext is pdf.
			String[] aux = caminho.split("\\.");
			ext = aux[aux.length - 1];
			// isNoneEmpty with one argument is true for a non-empty name, so this returns when the
			// dialog gave an empty file name.
			if (!StringUtils.isNoneEmpty(arquivo)) {
				return;
			} else {
				anexoEditor = new Anexo();
				txtAnexo.setText(caminho);
				// The extension is stored with a leading dot, such as .pdf. abrirVisualizacaoAnexo
				// uses it as the temporary file suffix and downloadAnexo as the save filter.
				anexoEditor.setExtensao("." + ext);
				final File file = new File(caminho);
				// Files larger than the byte limit in this comparison are rejected with a warning,
				// and the attachment state is reset. Files up to the limit are read whole.
				if (file.length() <= 10214400L) {
					// PDFs and images are read the same way, through ImageHelper.imageToByte. The
					// PDF branch returns right after reading.
					if (ext.equalsIgnoreCase("pdf")) {
						anexoEditor.setArquivo(ImageHelper.imageToByte(file));
						return;
					} else {
						final File origem = new File(caminho);
						anexoEditor.setArquivo(ImageHelper.imageToByte(origem));
					}
				} else {
					caminho = "";
					arquivo = "";
					ext = "";
					resetAnexo();
					NotifierHelper.notifyWarn("Atenção!", "Arquivo deve ter no maximo 10MB");
					return;
				}

			}

		} catch (final Exception ex) {
			// Any exception resets the attachment state, so no half-filled attachment remains.
			resetAnexo();
			log.error("Erro ao adicionar a anexo.", ex);
			NotifierHelper.notifyErro("Ocorreu um erro", "Ocorreu um erro ao adicionar o anexo. Tente novamente.");

		} catch (OutOfMemoryError e) {
			// OutOfMemoryError is an Error, not an Exception, so the handler above does not catch
			// it and it needs its own. Reading a very large file can raise it.
			log.error("Erro ao adicionar a imagem. Verifique o tamanho da imagem.", e);
			resetAnexo();
			MessageHelper.openErrorStatus("Erro ao adicionar imagem.", "Por favor selecione outra imagem",
					ExceptionHelper.getStackTrace(e));
		}
	}

	/**
	 * Adds the composed attachment to the record after checking that it has a description and file
	 * bytes. The description comes from the field when the field is non-empty, otherwise from what
	 * the modify listener stored. Each failed check shows an error and moves focus to the control
	 * that needs fixing.
	 */
	private void adicionarAnexo() {
		if (anexoEditor == null) {
			return;
		}
		if (!txtDescricaoAnexo.getText().isEmpty()) {
			anexoEditor.setDescricao(txtDescricaoAnexo.getText());
		}
		if (StringUtils.isEmpty(anexoEditor.getDescricao())) {
			NotifierHelper.notifyErro("Ocorreu um erro", "A descrição do anexo deve ser informada");
			txtDescricaoAnexo.forceFocus();
			return;
		}
		if (anexoEditor.getArquivo() == null) {
			NotifierHelper.notifyErro("Ocorreu um erro", "O anexo deve ter um arquivo selecionado");
			btnBuscaArquivo.forceFocus();
			return;
		}
		anexoEditor.setClienteFornecedor(viewModel.getClienteFornecedor());
		// The record's adicionarAnexo decides whether the attachment is accepted. Only then is the
		// table refreshed and the form cleared; otherwise the composed attachment is kept.
		if (viewModel.getClienteFornecedor().adicionarAnexo(anexoEditor)) {
			tvAnexos.refresh();
			resetAnexo();
		}

	}

	/**
	 * Opens an attachment by writing its bytes to a temporary file and launching that file. This
	 * works only where os.name, lower-cased, contains win; on other systems the user is told to
	 * download the file instead.
	 */
	private void abrirVisualizacaoAnexo(Anexo anexo) {
		String caminho;
		if (!System.getProperty("os.name").toLowerCase().contains("win")) {
			NotifierHelper.notifyWarn("Atenção!",
					"A visualização de anexos não esta disponivel para seu sistema operacional.\n"
							+ "Para visualização faça o download do arquivo.");
			return;
		}
		try {
			// The prefix is Anexo- plus the description with spaces removed, and the suffix is the
			// stored extension. For description Contrato social and extension .pdf, the file is
			// Anexo-Contratosocial followed by random digits and .pdf, in the default temporary
			// directory.
			File tempFile = File.createTempFile("Anexo-".concat(anexo.getDescricao().replaceAll(" ", "")),
					anexo.getExtensao(), null);

			// try-with-resources closes the stream before the program is launched, so the file is
			// complete when it opens.
			try (FileOutputStream fos = new FileOutputStream(tempFile);) {
				fos.write(anexo.getArquivo());
			}
			// The temporary path is kept on the attachment.
			anexo.setCaminhoTemp(tempFile.getAbsolutePath());
			caminho = anexo.getCaminhoTemp();
			// opens the file with its associated program without passing the path through a shell
			Program.launch(caminho);

		} catch (Exception e) {
			MessageHelper.openErrorStatus("Não foi possivel abrir o arquivo.", e.getMessage());
			log.error(e);
		}
	}

	/**
	 * Saves the attachment's bytes to a file chosen in a save dialog. The filter is * plus the
	 * extension, for example *.pdf, and the suggested name is the description. An empty filter
	 * path ends the method without writing.
	 */
	private void downloadAnexo(Anexo anexo) {
		FileDialog fd = new FileDialog(ShellHelper.getModalShell(), SWT.SAVE);
		fd.setText("Selecione o diretório para salvar o arquivo.");
		fd.setFilterExtensions(new String[] { "*" + anexo.getExtensao() });
		fd.setFileName(anexo.getDescricao());
		String caminho;
		fd.open();
		File fileDownload = null;
		if (fd.getFilterPath().isEmpty()) {
			return;
		} else {
			try {
				caminho = fd.getFilterPath() + File.separatorChar;
				String fullPath = caminho.concat(fd.getFileName());
				fileDownload = new File(fullPath);
				// createNewFile returns false when the file already exists, and exists() then lets
				// the write go ahead, so an existing file is overwritten.
				if (fileDownload.createNewFile() || fileDownload.exists()) {
					try (FileOutputStream fos = new FileOutputStream(fileDownload);) {
						fos.write(anexo.getArquivo());
					}
				} else {
					// Reached only when the file could not be created and does not exist.
					NotifierHelper.notifyErro("Ocorreu um erro", "Erro ao criar arquivo no diretório especificado: "
							+ fileDownload);
					log.error("Falha ao criar arquivo" + fileDownload);
					return;
				}

				// Success is reported with the full path.
				NotifierHelper.notifyInfo("Download finalizado", "O arquivo foi salvo no diretório: "
						+ fileDownload.getPath());
			} catch (FileNotFoundException e) {
				NotifierHelper.notifyErro("Ocorreu um erro", "Erro ao criar arquivo no diretório especificado: "
						+ fileDownload, e);
				log.error("Falha ao criar arquivo" + fileDownload);
			} catch (IOException e) {
				NotifierHelper.notifyErro("Ocorreu um erro", "Erro ao criar arquivo: " + fileDownload, e);
				log.error("Falha ao criar arquivo" + fileDownload);
			}

		}
	}

	/**
	 * Fetches company data for the record's CNPJ from CNPJWebService in a background Job and, when
	 * the job succeeds, updates the screen in a UIJob. It needs a non-empty document that
	 * CnpjValidator accepts and that the record reports as a CNPJ. Otherwise it warns that the
	 * CNPJ is invalid, or returns quietly when the document is null.
	 */
	protected void buscaDadosByCnpj() {
		if (viewModel.getClienteFornecedor().getCpfCnpj() == null) {
			return;
		}
		if (!viewModel.getClienteFornecedor().getCpfCnpj().isEmpty()
				&& new CnpjValidator().isValid(viewModel.getClienteFornecedor().getCpfCnpj(), null)
				&& viewModel.getClienteFornecedor().isCnpj()) {
			Job jobBuscaDadosByCnpj = new Job("Buscando pelo Cnpj...") {
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					try {
						// The web call runs off the UI thread. The total work is unknown, so the
						// progress shows no fixed amount.
						monitor.beginTask("Aguarde enquanto o sistema busca os dados da empresa", IProgressMonitor.UNKNOWN);
						final DadosCnpjReceita dados = CNPJWebService.getDadosCNPJWebService(viewModel
								.getClienteFornecedor().getCpfCnpj());
						// Returned data is copied into the record by setDadosClienteFornecedor. A
						// null result gives CANCEL_STATUS, which skips the screen update.
						if (dados != null) {
							dados.setDadosClienteFornecedor(viewModel.getClienteFornecedor());
							monitor.done();
							return Status.OK_STATUS;
						} else {
							return Status.CANCEL_STATUS;
						}

					} catch (CNPJWebServiceException e1) {
						// A web-service failure becomes an error status carrying the exception
						// message, or the localized message when the message is null.
						log.error(e1);
						return MessageHelper.createErrorStatus(e1.getMessage() != null ? e1.getMessage() : e1.getLocalizedMessage());
					}

				}
			};
			// setUser(true) makes the job user-visible, so the platform shows its progress.
			jobBuscaDadosByCnpj.setUser(true);
			jobBuscaDadosByCnpj.schedule();
			jobBuscaDadosByCnpj.addJobChangeListener(new JobChangeAdapter() {
				@Override
				public void done(final IJobChangeEvent event) {
					// Widget updates must run on the UI thread, so the follow-up work is wrapped
					// in a UIJob.
					UIJob job = new UIJob("Atualizando tela") {
						@Override
						public IStatus runInUIThread(IProgressMonitor monitor) {
							// When the CNPJ data brought a CEP, that CEP is stored as stringCep
							// and the address lookup runs for it.
							if (StringUtils.isNotEmpty(viewModel.getClienteFornecedor().getCep())) {
								stringCep = viewModel.getClienteFornecedor().getCep();
								buscarCep();
							}
							// A found CNPJ forces the company type, and atualizaTipoRegistro
							// reconfigures masks and fields for it and rebinds.
							viewModel.getClienteFornecedor().setTipoRegistro("J");
							atualizaTipoRegistro();
							MessageHelper
									.openWarning("A busca não traz informações sobre a inscrição estadual.\n\nDevem ser verificadas "
											+ "e revisadas essas e todas as demais informações para um cadastro correto do Cliente/Fornecedor.");
							return Status.OK_STATUS;
						}
					};
					// Only an OK result schedules the screen update. Cancelled or failed lookups
					// leave the form as it was.
					if (event.getResult().isOK()) {
						job.schedule();
					}

				}
			});
		} else {
			NotifierHelper.notifyWarn("Atenção!", "CNPJ inválido para consulta.");
		}

	}

	/**
	 * Reconfigures the form for the record's tipoRegistro and ends with a rebind; a null type
	 * changes nothing. "F" means person and any other value means company. For a new record the
	 * type also sets the ICMS default: person gives ISENTO with state registration disabled, and
	 * company gives CONTRIBUINTE with it enabled. For a saved record the field is enabled only for
	 * CONTRIBUINTE.
	 */
	private void atualizaTipoRegistro() {
		if (viewModel.getClienteFornecedor().getTipoRegistro() != null) {
			if (viewModel.getClienteFornecedor().getTipoRegistro().equalsIgnoreCase("F")) {
				if (viewModel.getClienteFornecedor().getId() != null) {
					txtInscricaoEstadual.setEnabled(viewModel.getClienteFornecedor().getContribuicaoIcms() == ContribuicaoICMSEnum.CONTRIBUINTE);
				} else {
					txtInscricaoEstadual.setEnabled(false);
					viewModel.getClienteFornecedor().setContribuicaoIcms(ContribuicaoICMSEnum.ISENTO);
					comboContribuicao.select(1);
				}
				cpfCnpjFormatter.setMascaraCpf();

				// When the stored number is the fourteen-digit all-zero form, it is changed to the
				// eleven-digit all-zero form with matching masked text, so it fits the CPF mask.
				if (viewModel.getClienteFornecedor().getCpfCnpj() != null
						&& viewModel.getClienteFornecedor().getCpfCnpj().equals("00000000000000")) {
					txtCpfCnpj = cpfCnpjFormatter.getControl();
					txtCpfCnpj.redraw();
					txtCpfCnpj.setFocus();
					viewModel.getClienteFornecedor().setCpfCnpj("00000000000");
					txtCpfCnpj.setText("000.000.000-00");
				}
				txtCpfCnpj.setFocus();
				// The document is optional for a person and required for a company.
				cpfCnpjFormatter.setObrigatorio(false);
				txtRazaoSocial.setEnabled(false);
				txtRg.setEnabled(true);
				txtDataNascimento.setEnabled(true);
				velvonorFormattedDateNascimento.setEnabled(true);
				// The CNPJ lookup button is disabled for persons.
				btnBuscaCNPJWebService.setEnabled(false);
			} else {
				if (viewModel.getClienteFornecedor().getId() != null) {
					txtInscricaoEstadual.setEnabled(viewModel.getClienteFornecedor().getContribuicaoIcms() == ContribuicaoICMSEnum.CONTRIBUINTE);
				} else {
					txtInscricaoEstadual.setEnabled(true);
					viewModel.getClienteFornecedor().setContribuicaoIcms(ContribuicaoICMSEnum.CONTRIBUINTE);
					comboContribuicao.select(0);
				}

				cpfCnpjFormatter.setMascaraCnpj();
				if (viewModel.getClienteFornecedor().getCpfCnpj() != null
						&& viewModel.getClienteFornecedor().getCpfCnpj().equals("00000000000")) {
					// Mirrors the person case: the eleven-digit all-zero number is widened to
					// fourteen digits with the CNPJ masked text.
					txtCpfCnpj = cpfCnpjFormatter.getControl();
					txtCpfCnpj.redraw();
					txtCpfCnpj.setFocus();
					viewModel.getClienteFornecedor().setCpfCnpj("00000000000000");
					txtCpfCnpj.setText("00.000.000/0000-00");
				}
				txtCpfCnpj.setFocus();
				cpfCnpjFormatter.setObrigatorio(true);
				txtRazaoSocial.setEnabled(true);
				txtRg.setEnabled(false);
				txtDataNascimento.setEnabled(false);
				velvonorFormattedDateNascimento.setEnabled(false);
				btnBuscaCNPJWebService.setEnabled(true);
			}
			txtCpfCnpj.redraw();
			// Rebinding pushes the changed ICMS choice and document number into the widgets.
			atualizaBind();
		}

	}

	/*
 * This file is one section of the ClienteFornecedorEditor class. It covers the
 * address (CEP) lookup and its UI refresh, custom fields, price tables, the
 * attachment reset, dirty-state checks and the enable-state bindings for dependents.
 * Members used here but declared elsewhere in the class:
 *   protected void salvarRegistro()
 *   protected DataBindingContext initDataBinding()
 */

	private DataBindingContext atualizaBind() {
		// PojoProperties observables do not notice setter calls made on the record. After code
		// changes the record directly, disposing the old context and building a new one is what
		// puts the new values into the widgets. Disposing first removes the old bindings'
		// listeners, and initDataBinding also stores the new context in bindingContext.
		if (bindingContext != null) {
			bindingContext.dispose();
		}
		bindingContext = initDataBinding();
		return bindingContext;
	}

	/**
	 * Focuses the document field while it is empty, and otherwise the registration-type combo.
	 * Each is skipped when it has not been created yet or is already disposed.
	 */
	@Override
	protected void setAsyncFocus() {
		if (txtCpfCnpj != null && !txtCpfCnpj.isDisposed() && txtCpfCnpj.getText().isEmpty()) {
			txtCpfCnpj.setFocus();
		} else if (comboTipoRegistro != null && !comboTipoRegistro.isDisposed()) {
			comboTipoRegistro.setFocus();
		}
	}

	/*
	 * Builds the UI for the active custom (additional) fields and fills in the
	 * values already saved for the client.
	 */
	private void carregarCamposAdicionais(Composite parent) {
		// Inactive fields get no widgets. Each active field gets a caption and a Text chosen by
		// its TipoCampo: single-line for DESCRICAO and NUMERICO, multi-line and 80 pixels high for
		// TEXTO, and a plain single-line Text without layout data for any other type.
		List<CampoAdicional> campos = new CampoAdicionalService().findAll();
		ClienteFornecedor editando = viewModel.getClienteFornecedor();

		for (final CampoAdicional campoAdicional : campos) {
			if (!campoAdicional.getAtivo()) {
				continue;
			}
			Label lblNomeCampo = new Label(parent, SWT.NONE);
			lblNomeCampo.setLayoutData(new GridData(SWT.RIGHT, GridData.CENTER, false, false, 1, 1));
			lblNomeCampo.setText(campoAdicional.getNome());
			Text textCampoAtivo = null;
			if (campoAdicional.getTipoCampo().equals(TipoCampo.DESCRICAO)) {
				textCampoAtivo = new Text(parent, SWT.BORDER);
				textCampoAtivo.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 1, 1));
			}
			if (campoAdicional.getTipoCampo().equals(TipoCampo.NUMERICO)) {
				textCampoAtivo = new Text(parent, SWT.BORDER);
				textCampoAtivo.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 1, 1));
			}
			if (campoAdicional.getTipoCampo().equals(TipoCampo.TEXTO)) {
				textCampoAtivo = new Text(parent, SWT.BORDER | SWT.MULTI);
				GridData gdReferencias = new GridData(GridData.FILL, GridData.CENTER, true, false, 1, 1);
				gdReferencias.heightHint = 80;
				textCampoAtivo.setLayoutData(gdReferencias);
			}
			if (textCampoAtivo == null) { //SE FOR NULL, MONTA COM A DESCRICAO
				textCampoAtivo = new Text(parent, SWT.BORDER);
			}
			// The field definition is attached to the Text as its data.
			textCampoAtivo.setData(campoAdicional);
			//POPULAR VALORES SALVOS
			for (CamposAdicionaisCliente campoCliente : editando.getCamposAdicionais()) {
				// Saved values are matched by equality of their CampoAdicional. If several match,
				// the last one in the list fills the text.
				if (campoCliente.getCampoAdicional().equals(campoAdicional)) {
					textCampoAtivo.setText(campoCliente.getValor());
				}
			}
			textCampoAtivo.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent e) {
					ClienteFornecedor cliFor = viewModel.getClienteFornecedor();
					String valor = ((Text) e.widget).getText();
					// An empty value is ignored, so clearing a field leaves any stored value on
					// the record.
					if (valor == null || valor.isEmpty()) {
						return;
					}

					if (cliFor.getCamposAdicionais() != null && !cliFor.getCamposAdicionais().isEmpty()) {
						try {
							// The existing entry is found with indexOf on an entry built from the
							// same definition. When none exists, get(-1) throws and the empty
							// catch lets the code go on to add a new entry. An unchanged value
							// returns early.
							CamposAdicionaisCliente campoCliente = cliFor.getCamposAdicionais().get(cliFor.getCamposAdicionais().indexOf(new CamposAdicionaisCliente(campoAdicional)));
							if (campoCliente != null && valor.equals(campoCliente.getValor())) {
								return; // valor igual, presume que nao mudou !
							}
						} catch (Exception e1) {
						}
					}

					// The new entry is validated before the record takes it. A validation error
					// shows its message, empties the field and puts focus back in it.
					synchronized (cliFor) {
						CamposAdicionaisCliente campo = new CamposAdicionaisCliente();
						campo.setCampoAdicional(campoAdicional);
						campo.setValor(valor);
						try {
							campo.validar();
							cliFor.adicionarCampoAdicional(campo);
						} catch (Exception ex) {
							new ErroDialog(ex.getMessage()).open();
							((Text) e.widget).setText("");
							((Text) e.widget).forceFocus();
						}
					}
				}
			});
		}
	}

	private void setStringMunicipioCep() {
		// Writes the municipality and CEP text for saved records only. The municipality text is
		// name - state name; the caller in addComponents makes sure a municipality exists, and the
		// CEP is written only when present.
		if (viewModel.getClienteFornecedor() == null || viewModel.getClienteFornecedor().getId() == null) {
			return;
		}
		Municipio mun = viewModel.getClienteFornecedor().getMunicipio();
		txtMunicipio.setText(mun.getNome() + " - " + mun.getEstado().getNome());
		String cepCliFor = viewModel.getClienteFornecedor().getCep();
		if (cepCliFor != null) {
			txtCep.setText(cepCliFor);
		}
	}

	/*
	 * Busca o CEP em background e, ao terminar, atualiza os dados do endereco
	 * na tela.
	 */
	protected void buscarCep() {
		// The background part asks CEPWebService for the record's CEP and lets the result fill the
		// record's address through setLogradouroClienteFornecedor. Progress of 20 and then 30
		// units is reported against a total of 100 before done.
		Job jobBuscarCep = new Job("Buscando pelo CEP...") {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					monitor.beginTask("Aguarde enquanto o sistema encontra o endere\u00e7o", 100);
					IBuscaCEP buscaCep = CEPWebService.getCep(viewModel.getClienteFornecedor().getCep());
					monitor.worked(20);
					buscaCep.setLogradouroClienteFornecedor(viewModel.getClienteFornecedor());
					monitor.worked(30);
					monitor.done();
					return Status.OK_STATUS;
				} catch (Exception e) {
					log.error("Ocorreu um erro ao buscar o CEP do cliente", e);
					Display.getDefault().asyncExec(new Runnable() {

						@Override
						public void run() {
							NotifierHelper.notifyWarn("Erro", "O CEP inserido n\u00e3o foi encontrado. Preencha o endere\u00e7o manualmente");
						}
					});
					return Status.CANCEL_STATUS;
				}
			}
		};

		// Start the Job
		jobBuscarCep.setUser(true);
		jobBuscarCep.schedule();
		// On completion, an OK result schedules the screen update. Any other result schedules a
		// UIJob that rebinds and selects the CEP text for retyping.
		jobBuscarCep.addJobChangeListener(new JobChangeAdapter() {

			@Override
			public void done(IJobChangeEvent event) {
				UIJob job = new UIJob("Atualizando tela") {

					@Override
					public IStatus runInUIThread(IProgressMonitor monitor) {
						try {
							// The editor may have been closed while the web request ran, so
							// disposed widgets end the job.
							if (txtMunicipio == null || txtBairro == null || txtMunicipio.isDisposed() || txtBairro.isDisposed()) {
								return Status.CANCEL_STATUS;
							}
							if (viewModel.getClienteFornecedor() != null && viewModel.getClienteFornecedor().getMunicipio() != null) {
								Municipio mun = viewModel.getClienteFornecedor().getMunicipio();
								txtMunicipio.setText(mun.getNome() + " - " + mun.getEstado().getNome());
							}
							// A state abroad enables the passport and country search. A domestic
							// state clears the passport, the country text and the record's
							// country.
							if (viewModel.getClienteFornecedor().getMunicipio().getEstado().isExterior()) {
								txtPassaporte.setEnabled(true);
								btnConsultaPais.setEnabled(true);
							} else {
								txtPassaporte.setEnabled(false);
								viewModel.getClienteFornecedor().setPassaporte(null);
								txtCodPais.setText("");
								viewModel.getClienteFornecedor().setPais(null);
								btnConsultaPais.setEnabled(false);
							}
							atualizaBind();
							// After a found CEP, focus moves to the house number field.
							txtNumero.forceFocus();
							return Status.OK_STATUS;
						} catch (Exception e) {
							log.error("Ocorreu um erro ao buscar o CEP", e);
							Display.getDefault().asyncExec(new Runnable() {

								@Override
								public void run() {
									NotifierHelper.notifyWarn("Erro", "O CEP inserido n\u00e3o foi encontrado. Preencha o endere\u00e7o manualmente");
								}
							});
							return Status.CANCEL_STATUS;
						}
					}
				};
				if (event.getResult().isOK()) {
					job.schedule();
				} else {
					UIJob job3 = new UIJob("") {

						@Override
						public IStatus runInUIThread(IProgressMonitor monitor) {
							if (txtMunicipio != null && txtBairro != null && !txtMunicipio.isDisposed() && !txtBairro.isDisposed()) {
								// Failure path: a fresh widget binding context is stored in
								// initDataBindings and the dependents' enabled states are bound
								// into it. The CEP text is selected so typing replaces it.
								initDataBindings = initDataBinding();
								bindEnabled(initDataBindings);
								txtCep.selectAll();
								return Status.OK_STATUS;
							}
							return Status.CANCEL_STATUS;
						}
					};
					job3.schedule();
				}
			}
		});
	}

	/**
	 * Clears the municipality, district, street and complement on the record. The widgets show the
	 * change only after a rebind, because the bindings do not observe setter calls.
	 */
	private void limparEnderecoCepException() {
		//LIMPA OS DADOS DE ENDERECO PREENCHIDOS NA ENTIDADE
		viewModel.getClienteFornecedor().setMunicipio(null);
		viewModel.getClienteFornecedor().setBairro(null);
		viewModel.getClienteFornecedor().setEndereco(null);
		viewModel.getClienteFornecedor().setComplemento(null);
	}

	private void adicionarTabela(TabelaPreco tabela) {
		// Builds a new link between the record and the table and checks it with contains. A table
		// that is already linked gives an error instead of a second entry.
		ClienteFornecedorTabelaPreco cftp = new ClienteFornecedorTabelaPreco(viewModel.getClienteFornecedor(), tabela);
		if (viewModel.getClienteFornecedor().getCliforTabelasPreco().contains(cftp)) {
			MessageHelper.openErrorStatus("N\u00e3o foi poss\u00edvel adicionar tabela", "Tabela de pre\u00e7o j\u00e1 foi vinculada a esse cliente!");
		} else {
			viewModel.getClienteFornecedor().getCliforTabelasPreco().add(cftp);
			tvTabelasPreco.refresh();
		}
	}

	/**
	 * A save from the workbench goes through the same path as the editor's own save.
	 */
	@Override
	public void doSave(IProgressMonitor monitor) {
		salvarRegistro();
	}

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		// The input must be a ClienteFornecedorEditorInput; the cast fails for any other type.
		ClienteFornecedorEditorInput fei = (ClienteFornecedorEditorInput) input;
		viewModel.setClienteFornecedor(fei.getClienteFornecedor());

		// History entries are created here, before any widget exists or any edit is made, and are
		// compared against the record in salvarRegistro.
		for (CampoHistorico campo : CampoHistorico.values()) {
			historicos.add(new HistoricoClienteFornecedor(viewModel.getClienteFornecedor(), campo));
		}
		// Deactivation is offered only for saved records that are not already deactivated.
		setShowDesativar(viewModel.getClienteFornecedor().getId() != null && !viewModel.isDesativado());
		setSite(site);
		setInput(input);

	}

	/**
	 * Starts a new empty attachment and clears both attachment fields.
	 */
	private void resetAnexo() {
		anexoEditor = new Anexo();
		txtAnexo.setText("");
		txtDescricaoAnexo.setText("");
	}

	/**
	 * A saved record defers to the view model. A new record counts as dirty once any of nome
	 * fantasia, CPF/CNPJ, RG, birth date or street is non-null. Entering only an e-mail, for
	 * example, leaves all five null, so closing does not prompt.
	 */
	@Override
	public boolean isDirty() {
		ClienteFornecedor clifor = viewModel.getClienteFornecedor();
		if (clifor.getId() != null) {
			return viewModel.isDirty();
		}
		if (clifor.getNomeFantasia() == null && clifor.getCpfCnpj() == null && clifor.getRg() == null && clifor.getDataNascimento() == null && clifor.getEndereco() == null) {
			return false; //CRIA CLI/FOR SEM ALTERAR CAMPO
		}
		return true;
	}

	/*
	 * Liga o estado habilitado da tabela e dos botoes de dependentes ao campo
	 * pessoaFisica do cliente, no contexto de binding informado.
	 */
	private void bindEnabled(DataBindingContext bindingContext) {
		// The three bindings share one observable on the record that the view model holds at call
		// time, so a different record would need a new call.
		IObservableValue<Object> pessoaFisicaValue = PojoProperties.value("pessoaFisica").observe(viewModel.getClienteFornecedor());

		IObservableValue<Boolean> tableViewDependentes = WidgetProperties.enabled().observe(tableDependentes);
		bindingContext.bindValue(tableViewDependentes, pessoaFisicaValue, null, null);
		IObservableValue<Boolean> btnAdicionarDepBind = WidgetProperties.enabled().observe(btnAdicionarDependente);
		bindingContext.bindValue(btnAdicionarDepBind, pessoaFisicaValue, null, null);
		IObservableValue<Boolean> btnExcluirDep = WidgetProperties.enabled().observe(btnExcluirDependente);
		bindingContext.bindValue(btnExcluirDep, pessoaFisicaValue, null, null);
	}

	// Data-binding setup that connects the editor's widgets to the properties of
	// the client/supplier record exposed by the view model.
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected DataBindingContext initDataBinding() {
		// Each call creates a new context and stores it in bindingContext, observing whatever
		// record the view model holds at that moment. Text bound with SWT.Modify updates the
		// record on every keystroke. Text bound with SWT.None, such as country, municipality and
		// the limit fields, sends nothing back, so those widgets only display values.
		bindingContext = new DataBindingContext();
		IObservableValue<String> txtRazaoSocialObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtRazaoSocial);
		IObservableValue<Object> fornecedorHandlergetFornecedorRazaoSocialObserveValue = PojoProperties.value("razaoSocial").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(txtRazaoSocialObserveTextObserveWidget, fornecedorHandlergetFornecedorRazaoSocialObserveValue, null, null);
		IObservableValue<String> txtNomeObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNome);
		IObservableValue<Object> fornecedorHandlergetFornecedorNomeFantasiaObserveValue = PojoProperties.value("nomeFantasia").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(txtNomeObserveTextObserveWidget, fornecedorHandlergetFornecedorNomeFantasiaObserveValue, null, null);
		IObservableValue<String> txtCpfCnpjObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCpfCnpj);
		IObservableValue<Object> fornecedorHandlergetFornecedorCpfCnpjObserveValue = PojoProperties.value("cpfCnpj").observe(viewModel.getClienteFornecedor());
		// CPF/CNPJ, phones, CEP, dates and money values are bound with update strategies from
		// DataBindHelper; the other bindings use the defaults.
		bindingContext.bindValue(txtCpfCnpjObserveTextObserveWidget, fornecedorHandlergetFornecedorCpfCnpjObserveValue, DataBindHelper.cpfCnpjToStringConvert(), DataBindHelper.stringToCpfCnpjConverter());
		IObservableValue<String> txtRgjObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtRg);
		IObservableValue<Object> fornecedorHandlergetFornecedorRgObserveValue = PojoProperties.value("rg").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(txtRgjObserveTextObserveWidget, fornecedorHandlergetFornecedorRgObserveValue, null, null);
		IObservableValue<String> txtEnderecoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtEndereco);
		IObservableValue<Object> fornecedorHandlergetFornecedorEnderecoObserveValue = PojoProperties.value("endereco").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(txtEnderecoObserveTextObserveWidget, fornecedorHandlergetFornecedorEnderecoObserveValue, null, null);
		IObservableValue<String> txtComplementoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtComplemento);
		IObservableValue<Object> fornecedorHandlergetFornecedorComplementoObserveValue = PojoProperties.value("complemento").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(txtComplementoObserveTextObserveWidget, fornecedorHandlergetFornecedorComplementoObserveValue, null, null);
		IObservableValue<String> txtCodPaisObserveTextObserveWidget = WidgetProperties.text(SWT.None).observe(txtCodPais);
		IObservableValue<Object> fornecedorHandlergetFornecedorcodPaisObserveValue = PojoProperties.value("pais.nome").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(txtCodPaisObserveTextObserveWidget, fornecedorHandlergetFornecedorcodPaisObserveValue, null, null);
		IObservableValue<String> txtInscricaoEstadualObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtInscricaoEstadual);
		IObservableValue<Object> fornecedorHandlergetFornecedorInscricaoEstadualObserveValue = PojoProperties.value("inscricaoEstadual").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(txtInscricaoEstadualObserveTextObserveWidget, fornecedorHandlergetFornecedorInscricaoEstadualObserveValue, null, null);
		IObservableValue<String> txtIncricaoMunicipalObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtIncricaoMunicipal);
		IObservableValue<Object> fornecedorHandlergetFornecedorInscricaoMunicipalObserveValue = PojoProperties.value("inscricaoMunicipal").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(txtIncricaoMunicipalObserveTextObserveWidget, fornecedorHandlergetFornecedorInscricaoMunicipalObserveValue, null, null);
		IObservableValue<Boolean> btnInsMunIsentoObserveSelectionObserveWidget = WidgetProperties.selection().observe(btnInsMunIsento);
		IObservableValue<Object> fornecedorHandlergetFornecedorInsMunIsentoObserveValue = PojoProperties.value("isentoInscMunicipal").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(btnInsMunIsentoObserveSelectionObserveWidget, fornecedorHandlergetFornecedorInsMunIsentoObserveValue, null, null);
		IObservableValue<String> txtTelefoneObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtTelefone);
		IObservableValue<Object> fornecedorHandlergetFornecedorTelefoneObserveValue = PojoProperties.value("telefone").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(txtTelefoneObserveTextObserveWidget, fornecedorHandlergetFornecedorTelefoneObserveValue, DataBindHelper.foneToStringConvert(),  DataBindHelper.stringToFoneConvert());
		IObservableValue<String> txtCelularObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCelular);
		IObservableValue<Object> fornecedorHandlergetFornecedorCelularObserveValue = PojoProperties.value("celular").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(txtCelularObserveTextObserveWidget, fornecedorHandlergetFornecedorCelularObserveValue, DataBindHelper.foneToStringConvert(),  DataBindHelper.stringToFoneConvert());
		IObservableValue<String> txtEmailObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtEmail);
		IObservableValue<Object> fornecedorHandlergetFornecedorEmailObserveValue = PojoProperties.value("email").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(txtEmailObserveTextObserveWidget, fornecedorHandlergetFornecedorEmailObserveValue, null, null);
		// Combo viewers bind their single selection, so choosing an entry stores the code or the
		// enum constant itself on the record.
		IObservableValue<Object> cvTipoRegistroObserveSingleSelection = ViewerProperties.singleSelection().observe(cvTipoRegistro);
		IObservableValue<Object> fornecedorHandlergetFornecedorTipoRegistroObserveValue = PojoProperties.value("tipoRegistro").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(cvTipoRegistroObserveSingleSelection, fornecedorHandlergetFornecedorTipoRegistroObserveValue, null, null);
		IObservableValue<String> textBairroObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtBairro);
		IObservableValue<Object> fornecedorHandlergetFornecedorBairroObserveValue = PojoProperties.value("bairro").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(textBairroObserveTextObserveWidget, fornecedorHandlergetFornecedorBairroObserveValue, null, null);
		IObservableValue<String> textObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(referencias);
		IObservableValue<Object> fornecedorHandlergetFornecedorReferenciaObserveValue = PojoProperties.value("referencia").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(textObserveTextObserveWidget, fornecedorHandlergetFornecedorReferenciaObserveValue, null, null);
		IObservableValue<String> txtNumeroObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNumero);
		IObservableValue<Object> viewModelgetFornecedorNumeroObserveValue = PojoProperties.value("numero").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(txtNumeroObserveTextObserveWidget, viewModelgetFornecedorNumeroObserveValue, null, null);
		IObservableValue<String> txtObservacaoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtObservacao);
		IObservableValue<Object> fornecedorHandlergetFornecedorObservacaoObserveValue = PojoProperties.value("observacoes").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(txtObservacaoObserveTextObserveWidget, fornecedorHandlergetFornecedorObservacaoObserveValue, null, null);
		IObservableValue<String> observeTextCepObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCep);
		IObservableValue<String> cepviewModelgetFornecedorObserveValue = PojoProperties.value("cep").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(observeTextCepObserveWidget, cepviewModelgetFornecedorObserveValue, DataBindHelper.cepToStringConvert(), DataBindHelper.stringToCepConvert() );
		IObservableValue<String> observeTextTxtMunicipioObserveWidget = WidgetProperties.text(SWT.None).observe(txtMunicipio);
		// Shows municipio.municipioSiglaEstado. The municipality itself is set by the autocomplete
		// or a CEP lookup, and cleared when the field loses focus while blank.
		IObservableValue<Object> municipiosiglaEstadoMuncipioviewModelgetFornecedorObserveValue = PojoProperties.value("municipio.municipioSiglaEstado").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(observeTextTxtMunicipioObserveWidget, municipiosiglaEstadoMuncipioviewModelgetFornecedorObserveValue, null, null);
		IObservableValue<Object> observeSingleSelectionCvTipoCadastro = ViewerProperties.singleSelection().observe(cvTipoCadastro);
		IObservableValue<Object> tipoCadastroviewModelgetFornecedorObserveValue = PojoProperties.value("tipoCadastro").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(observeSingleSelectionCvTipoCadastro, tipoCadastroviewModelgetFornecedorObserveValue, null, null);
		IObservableValue<String> observeTextTxtCreditoDisponivelObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCreditoDisponivel);
		IObservableValue<Object> valorCreditoCliforServicegetFornecedorObserveValue = PojoProperties.value("valorCredito").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(observeTextTxtCreditoDisponivelObserveWidget, valorCreditoCliforServicegetFornecedorObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter());
		IObservableValue<String> observeTextTxtPassaporteObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtPassaporte);
		IObservableValue<Object> passaporteviewModelgetFornecedorObserveValue = PojoProperties.value("passaporte").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(observeTextTxtPassaporteObserveWidget, passaporteviewModelgetFornecedorObserveValue, null, null);
		IObservableValue<Object> observeTextComboContribuicaoObserveWidget = ViewerProperties.singleSelection().observe(cvContribuicao);
		IObservableValue<Object> contribuicaoIcmsviewModelgetFornecedorObserveValue = PojoProperties.value("contribuicaoIcms").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(observeTextComboContribuicaoObserveWidget, contribuicaoIcmsviewModelgetFornecedorObserveValue, null, null);
		IObservableList<Object> contatosAdicionaisviewModelgetFornecedorObserveList = PojoProperties.list("contatosAdicionais").observe(viewModel.getClienteFornecedor());
		// The contacts table gets an observable list over contatosAdicionais and is reset on every
		// call, replacing the input set by the previous binding.
		tvContatosAdicionais.setContentProvider(ArrayContentProvider.getInstance());
		tvContatosAdicionais.setInput(contatosAdicionaisviewModelgetFornecedorObserveList);
		IObservableValue<Boolean> btnTodasEmpresasObserveSelectionObserveWidget = WidgetProperties.selection().observe(checkButtonTodasEmpresa);
		IObservableValue<Object> fornecedorHandlergetFornecedorTodasEmpresasObserveValue = PojoProperties.value("todasEmpresas").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(btnTodasEmpresasObserveSelectionObserveWidget, fornecedorHandlergetFornecedorTodasEmpresasObserveValue, null, null);
		IObservableValue<Boolean> btnFornecedorValeObserveSelectionObserveWidget = WidgetProperties.selection().observe(checkButtonFornecedorVale);
		IObservableValue<Object> fornecedorHandlergetFornecedorValeObserveValue = PojoProperties.value("fornecedorValePedagio").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(btnFornecedorValeObserveSelectionObserveWidget, fornecedorHandlergetFornecedorValeObserveValue, null, null);
		IObservableValue<String> observeTextTxtDataCadastroObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDataCadastro);
		IObservableValue<Object> logdataCadastroviewModelgetFornecedorObserveValue = PojoProperties.value("log.dataCadastro").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(observeTextTxtDataCadastroObserveWidget, logdataCadastroviewModelgetFornecedorObserveValue,  DataBindHelper.stringToDateConverter(), DataBindHelper.dateToStringConverter());
		IObservableValue<String> observeTextTxtDataAlteracaoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDataAlteracao);
		IObservableValue<Object> logdataAlteracaoviewModelgetFornecedorObserveValue = PojoProperties.value("log.dataAlteracao").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(observeTextTxtDataAlteracaoObserveWidget, logdataAlteracaoviewModelgetFornecedorObserveValue,  DataBindHelper.stringToDateConverter(), DataBindHelper.dateToStringConverter());
		IObservableValue<String> observeTextTxtEmpresaObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtEmpresa);
		IObservableValue<Object> empresaviewModelgetFornecedorObserveValue = PojoProperties.value("empresa").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(observeTextTxtEmpresaObserveWidget, empresaviewModelgetFornecedorObserveValue, null, null);
		IObservableValue<String> observeTextTxtUsuarioCadastroObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtUsuarioCadastro);
		IObservableValue<Object> logusuarioCadastroviewModelgetFornecedorObserveValue = PojoProperties.value("log.usuarioCadastro.nome").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(observeTextTxtUsuarioCadastroObserveWidget, logusuarioCadastroviewModelgetFornecedorObserveValue, null, null);
		IObservableValue<String> observeTextTxtUsuarioAlteracaoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtUsuarioAlteracao);
		IObservableValue<Object> logusuarioAlteracaoviewModelgetFornecedorObserveValue = PojoProperties.value("log.usuarioAlteracao.nome").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(observeTextTxtUsuarioAlteracaoObserveWidget, logusuarioAlteracaoviewModelgetFornecedorObserveValue, null, null);
		IObservableValue<String> observeTextDataNascimentoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDataNascimento);
		IObservableValue<Object> dataNascimentoviewModelgetFornecedorObserveValue = PojoProperties.value("dataNascimento").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(observeTextDataNascimentoObserveWidget, dataNascimentoviewModelgetFornecedorObserveValue, DataBindHelper.stringToDateConverter(), DataBindHelper.dateToStringConverter());
		IObservableValue<String> observeTextTxtLimiteUtilizadoObserveWidget = WidgetProperties.text(SWT.None).observe(txtLimiteUtilizado);
		// The used and available limits are observed on the view model, not on the record.
		IObservableValue<Object> valorLimiteUtilizadoCliforServicegetFornecedorObserveValue = PojoProperties.value("valorLimiteCrediarioUtilizado").observe(viewModel);
		bindingContext.bindValue(observeTextTxtLimiteUtilizadoObserveWidget, valorLimiteUtilizadoCliforServicegetFornecedorObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter());
		IObservableValue<String> observeTextTxtLimiteDisponivelObserveWidget = WidgetProperties.text(SWT.None).observe(txtLimiteDisponivel);
		IObservableValue<Object> valorLimiteDisponivelCliforServicegetFornecedorObserveValue = PojoProperties.value("valorLimiteCrediarioDisponivel").observe(viewModel);
		bindingContext.bindValue(observeTextTxtLimiteDisponivelObserveWidget, valorLimiteDisponivelCliforServicegetFornecedorObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter() );
		IObservableValue<Boolean> btnSemLimiteCrediarioObserveSelectionObserveWidget = WidgetProperties.selection().observe(btnSemLimiteCrediario);
		IObservableValue<Object> fornecedorHandlerNoLimitCrediarioObserveValue = PojoProperties.value("semLimitesCrediario").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(btnSemLimiteCrediarioObserveSelectionObserveWidget, fornecedorHandlerNoLimitCrediarioObserveValue, null, null);
		IObservableValue<Boolean> btnNaoPermitirCondicionalObserveSelectionObserveWidget = WidgetProperties.selection().observe(btnCondicionalNaoPermitido);
		IObservableValue<Object> condicionalNaoPermitidoHandlercondicionalNaoPermitidoObserveValue = PojoProperties.value("condicionalNaoPermitido").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(btnNaoPermitirCondicionalObserveSelectionObserveWidget, condicionalNaoPermitidoHandlercondicionalNaoPermitidoObserveValue, null, null);
		IObservableValue<String> observeTextTxtNomeVendedorObserveWidget = WidgetProperties.text().observe(txtNomeVendedor);
		IObservableValue<Object> vendedorviewModelgetFornecedorObserveValue = PojoProperties.value("funcionario.codigoNome").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(observeTextTxtNomeVendedorObserveWidget, vendedorviewModelgetFornecedorObserveValue, null, null);
		IObservableValue<Boolean> btnPermitirSomenteVendasAVistaObserveSelectionObserveWidget = WidgetProperties.selection().observe(btnPermitirSomenteVendasAVista);
		IObservableValue<Object> fornecedorHandlerVendaAVistaCrediarioObserveValue = PojoProperties.value("bloqueioFinanceiro").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(btnPermitirSomenteVendasAVistaObserveSelectionObserveWidget, fornecedorHandlerVendaAVistaCrediarioObserveValue, null, null);
		IObservableValue<String> txtNomeContatoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNomeContato);
		IObservableValue<Object> txtNomeContatoObserveValue = PojoProperties.value("nomeContato").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(txtNomeContatoObserveTextObserveWidget, txtNomeContatoObserveValue, null, null);
		IObservableValue<String> txtInscricaoSuframaObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtInscricaoSuframa);
		IObservableValue<Object> fornecedorHandlergetFornecedorInscricaoSuframaObserveValue = PojoProperties.value("inscricaoSuframa").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(txtInscricaoSuframaObserveTextObserveWidget, fornecedorHandlergetFornecedorInscricaoSuframaObserveValue, null, null);
		return bindingContext;
	}

    
    // Rethrows any throwable, checked ones included, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable>  RuntimeException rethrow$(Throwable thrown) throws  T{
        // The cast to T is unchecked and erased, so the throwable is thrown as it is and callers
        // need not declare checked types. The RuntimeException return type only lets a caller
        // write throw rethrow$(e).
        throw (T) (thrown);
    }


	
}
