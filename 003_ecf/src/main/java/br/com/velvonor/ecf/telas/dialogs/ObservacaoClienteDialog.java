/*
 * Shows a client or supplier in a modal dialog that only displays data: pending receivables in
 * three tabs, notes, main address, additional contacts and, in the service-order layout, a service
 * history tab. createDialogArea builds every tab and the contacts table before it calls
 * initDataBinding, which ties those widgets to properties of the cliente object, so the widgets
 * must exist before binding runs. The receivables tables are filled on demand by findContasTipo.
 * It asks the view model only for the inner tab now selected, stores the result in contas and
 * recomputes the total through setTotalizadorContas. The Extrato button reads that same shared
 * list, and the Editar action reopens the client editor and then binds the widgets again.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.services.ServicoService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.ContaPagarReceberViewModel;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ContatoAdicional;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContaPagarReceber;
import br.com.velvonor.ecf.dominio.modelo.servico.HistoricoServicoCliente;
import br.com.velvonor.ecf.telas.widgets.NumberTextField;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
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

public class ObservacaoClienteDialog extends VelvonorDialog {

	/**
	 * Holds the context created by the latest initDataBinding call; each call replaces it with a
	 * new one.
	 */
	private DataBindingContext bindingContext;
	private ClienteFornecedor cliente;
	
	/**
	 * Chooses which tabs the dialog builds: GENERICO gives accounts, notes and address, and
	 * ORDEM_SERVICO adds the service history tab after them.
	 */
	public static enum LayoutDialogInformacoesClienteEnum{
		GENERICO, ORDEM_SERVICO
	}
	
	/**
	 * Bound to the default display; gives every section, composite and table in the dialog the
	 * forms look and painted borders.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Text txtTotalReceber;
	private TabFolder tabFolderContas;
	/**
	 * One view model instance serves this dialog's account queries, its interest calculation for
	 * the total and its statement generation.
	 */
	private ContaPagarReceberViewModel contaPagarReceberViewModel = new ContaPagarReceberViewModel();
	private TableViewer tableViewerTodas;
	private TableViewer tableViewerVencidas;
	private TableViewer tableViewerVencemHoje;
	/**
	 * Accounts last loaded for the selected inner tab; findContasTipo replaces it on every call,
	 * and the Extrato button uses it when the selection gives no list.
	 */
	private List<ContaPagarReceber> contas;
	private LayoutDialogInformacoesClienteEnum layout;
	private Text txtObservacoes;
	private Text txtCep;
	private Text txtEndereco;
	private Text txtNumero;
	private Text txtComplemento;
	private Text txtBairro;
	private Text txtReferencias;
	private Text txtMunicipio;
	private TableViewer tvContatosAdicionais;

	/**
	 * Default constructor: uses the generic layout and copies the style of the application's modal
	 * shell, so this dialog opens with the same window style.
	 */
	public ObservacaoClienteDialog(ClienteFornecedor cliente) {
		setShellStyle(ShellHelper.getModalShell().getStyle());
		this.cliente = cliente;
		this.layout = LayoutDialogInformacoesClienteEnum.GENERICO;
	}
	
	/**
	 * Lets the caller choose the layout; unlike the single-argument constructor it does not change
	 * the shell style, so the style set up by VelvonorDialog applies.
	 */
	public ObservacaoClienteDialog(ClienteFornecedor cliente, LayoutDialogInformacoesClienteEnum layout) {
		this.cliente = cliente;
		this.layout = layout;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(1, false));
		setTituloSection("Cliente/Fornecedor");
		
		Label lblClienteFornecedor = new Label(area, SWT.NONE);
		GridData gdLblClienteFornecedor = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdLblClienteFornecedor.widthHint = 568;
		lblClienteFornecedor.setLayoutData(gdLblClienteFornecedor);
		lblClienteFornecedor.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		// The bold header line shows the client's code and description text above the tab folder.
		lblClienteFornecedor.setText(cliente.getCodigoDescricao());
		
		TabFolder tabFolder = new TabFolder(area, SWT.NONE);
		GridData gdTabFolder = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gdTabFolder.widthHint = 570;
		gdTabFolder.heightHint = 250;
		tabFolder.setLayoutData(gdTabFolder);
		formToolkit.adapt(tabFolder);
		formToolkit.paintBordersFor(tabFolder);
		// Tabs appear in this fixed order; createTabItemContas also loads the accounts for its
		// first inner tab while it builds, so the total is filled before the dialog shows.
		createTabItemContas(tabFolder);
		createTabItemObservacao(tabFolder);
		createTabItemEndereco(tabFolder);
		// Only the ORDEM_SERVICO layout calls the service history query; the generic layout never
		// builds that tab.
		if(LayoutDialogInformacoesClienteEnum.ORDEM_SERVICO.equals(layout)){
			createTabItemHistoricoServico(tabFolder);
		}
		
		Section sctnContatosAdicionais = formToolkit.createSection(area, Section.TWISTIE|Section.TITLE_BAR);
		sctnContatosAdicionais.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnContatosAdicionais);
		sctnContatosAdicionais.setText("Contatos adicionais");
		// Expanded only when the client has at least one additional contact, so an empty table
		// stays folded away by default; this needs getContatosAdicionais to return a non-null
		// list.
		sctnContatosAdicionais.setExpanded(!cliente.getContatosAdicionais().isEmpty());
		
		Composite compositeContatoAdicionais = formToolkit.createComposite(sctnContatosAdicionais, SWT.NONE);
		formToolkit.paintBordersFor(compositeContatoAdicionais);
		sctnContatosAdicionais.setClient(compositeContatoAdicionais);
		compositeContatoAdicionais.setLayout(new GridLayout(1, false));
		// This viewer gets its content provider and input later, in initDataBinding, so that
		// editing the client and binding again also refreshes the contact rows.
		tvContatosAdicionais = new TableViewer(compositeContatoAdicionais, SWT.BORDER | SWT.FULL_SELECTION);
		Table tableContatosAdicionais = tvContatosAdicionais.getTable();
		tableContatosAdicionais.setLinesVisible(true);
		tableContatosAdicionais.setHeaderVisible(true);
		GridData gdTabelaContatosAdicionais = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		gdTabelaContatosAdicionais.heightHint = 60;
		gdTabelaContatosAdicionais.minimumHeight = 20;
		tableContatosAdicionais.setLayoutData(gdTabelaContatosAdicionais);
		formToolkit.paintBordersFor(tableContatosAdicionais);
		
		TableViewerColumn tvcNomeContatoAdicional = new TableViewerColumn(tvContatosAdicionais, SWT.NONE);
		tvcNomeContatoAdicional.setLabelProvider(new ColumnLabelProvider(){
			@Override
			public String getText(Object element) {
				ContatoAdicional contato = (ContatoAdicional) element;
				return contato.getNome();
			}
		});
		TableColumn tblclmNomeContatoAdicional = tvcNomeContatoAdicional.getColumn();
		tblclmNomeContatoAdicional.setWidth(200);
		tblclmNomeContatoAdicional.setText("Nome");
		
		TableViewerColumn tvcTelefoneContatoAdicional = new TableViewerColumn(tvContatosAdicionais, SWT.NONE);
		tvcTelefoneContatoAdicional.setLabelProvider(new ColumnLabelProvider(){
			@Override
			public String getText(Object element) {
				ContatoAdicional contato = (ContatoAdicional) element;
				// A null phone is shown as an empty cell; the name and e-mail columns pass their
				// values straight through.
				return contato.getTelefone() != null?contato.getTelefone():""; 
			}
		});
		TableColumn tblclmTelefoneContatoAdicional = tvcTelefoneContatoAdicional.getColumn();
		tblclmTelefoneContatoAdicional.setWidth(110);
		tblclmTelefoneContatoAdicional.setText("Telefone");
		
		TableViewerColumn tvcEmailContatoAdicional = new TableViewerColumn(tvContatosAdicionais, SWT.NONE);
		tvcEmailContatoAdicional.setLabelProvider(new ColumnLabelProvider(){
			@Override
			public String getText(Object element) {
				ContatoAdicional contato = (ContatoAdicional) element;
				return contato.getEmail();
			}
		});
		TableColumn tblclmEmailContatoAdicional = tvcEmailContatoAdicional.getColumn();
		tblclmEmailContatoAdicional.setWidth(200);
		tblclmEmailContatoAdicional.setText("E-mail");
		
		// Editar opens the full editor on this same cliente instance. On OK the widgets are bound
		// again so they read the edited values, because POJO observables do not listen for changes
		// made elsewhere.
		addBotao("Editar", new Action(){
			@Override
			public void run() {
				ClienteFornecedorDialog cliforDialog = new ClienteFornecedorDialog(cliente);
				if(cliforDialog.open() == Window.OK){
					initDataBinding();
				}
			}
		}, "funcoes/editar16.png", true, "Pressione o botão para abrir a tela de edição do cliente/fornecedor");
		
		// Must come after all tabs are built, since it observes txtObservacoes, the address fields
		// and tvContatosAdicionais; running it earlier would hand null widgets to the binding.
		initDataBinding();
		return area;
	}

	/**
	 * Builds the receivables tab. It is an outer section with the Extrato button in its header,
	 * holding an inner folder with the tabs Todas, Vencidas and Vencem hoje, and each tab's viewer
	 * is set up by criarTabelas.
	 */
	private void createTabItemContas(TabFolder tabFolder) {
		TabItem tabItemContas = new TabItem(tabFolder, SWT.NONE);
		tabItemContas.setImage(ResourceManager.getPluginImage("contaPagarReceber/financeiroContas16.png"));
		tabItemContas.setText("Contas pendentes");
		
		Section sctnContas = formToolkit.createSection(tabFolder, Section.TITLE_BAR);
		sctnContas.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 2));
		tabItemContas.setControl(sctnContas);
		formToolkit.paintBordersFor(sctnContas);
		sctnContas.setText("Contas pendentes");
		sctnContas.setExpanded(true);
		
		Composite compositeContas = formToolkit.createComposite(sctnContas, SWT.NONE);
		formToolkit.paintBordersFor(compositeContas);
		sctnContas.setClient(compositeContas);
		compositeContas.setLayout(new GridLayout(1, false));
		tabFolderContas = new TabFolder(compositeContas, SWT.NONE);
		tabFolderContas.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.adapt(tabFolderContas);
		formToolkit.paintBordersFor(tabFolderContas);
		
		TabItem tbtmTodas = new TabItem(tabFolderContas, SWT.NONE);
		tbtmTodas.setText("Todas");
		
		Composite compositeTodas = new Composite(tabFolderContas, SWT.NONE);
		tbtmTodas.setControl(compositeTodas);
		formToolkit.paintBordersFor(compositeTodas);
		// Three columns let the hint label, the total label and the total field share one row
		// under the table, which criarTabelas makes span all three columns.
		compositeTodas.setLayout(new GridLayout(3, false));
		tableViewerTodas = new TableViewer(compositeTodas, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		criarTabelas(tableViewerTodas);
		
		TabItem tbtmVencidas = new TabItem(tabFolderContas, SWT.NONE);
		tbtmVencidas.setText("Vencidas");
		
		Composite compositeVencidas = new Composite(tabFolderContas, SWT.NONE);
		tbtmVencidas.setControl(compositeVencidas);
		formToolkit.paintBordersFor(compositeVencidas);
		compositeVencidas.setLayout(new GridLayout(1, false));
		tableViewerVencidas = new TableViewer(compositeVencidas, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		criarTabelas(tableViewerVencidas);
		
		TabItem tbtmVencemHoje = new TabItem(tabFolderContas, SWT.NONE);
		tbtmVencemHoje.setText("Vencem hoje");
		
		Composite compositeVencemHoje = new Composite(tabFolderContas, SWT.NONE);
		tbtmVencemHoje.setControl(compositeVencemHoje);
		formToolkit.paintBordersFor(compositeVencemHoje);
		compositeVencemHoje.setLayout(new GridLayout(1, false));
		tableViewerVencemHoje = new TableViewer(compositeVencemHoje, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		criarTabelas(tableViewerVencemHoje);
		
		Label lblInformacao = new Label(compositeTodas, SWT.NONE);
		lblInformacao.setFont(SWTResourceManager.getFont("Ubuntu", 9, SWT.ITALIC));
		formToolkit.adapt(lblInformacao, true, true);
		lblInformacao.setText("* Selecione as contas para gerar um extrato personalizado");
		
		Label lblTotalAReceber = new Label(compositeTodas, SWT.NONE);
		lblTotalAReceber.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(lblTotalAReceber, true, true);
		lblTotalAReceber.setText("Total a receber");
		
		// Read-only; only setTotalizadorContas writes to it, and its text follows whichever inner
		// tab was loaded last, even though it sits on the Todas tab.
		txtTotalReceber = new Text(compositeTodas, SWT.BORDER);
		GridData gdTxtTotalReceber = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtTotalReceber.widthHint = 75;
		txtTotalReceber.setLayoutData(gdTxtTotalReceber);
		txtTotalReceber.setEditable(false);
		formToolkit.adapt(txtTotalReceber, true, true);
		
		// Every tab switch queries the view model again for the newly selected tab, so each list
		// is fetched only when its tab is shown and the total follows the visible tab.
		tabFolderContas.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				findContasTipo(cliente);
			}
		});
		// Selecting index 0 before the first findContasTipo call makes the first load fill the
		// Todas table.
		tabFolderContas.setSelection(0);
		
		Button btnExtrato = new Button(sctnContas, SWT.NONE);
		btnExtrato.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Starts as an empty list. If the folder index is not 0, 1 or 2, the list stays
				// empty, not null, and the statement is generated from no accounts.
				List<ContaPagarReceber> contasSelecionadas = Lists.newArrayList();
				
				if(tabFolderContas.getSelectionIndex() == 0){
					contasSelecionadas = SelectionHelper.getObjects(tableViewerTodas.getSelection());
				}else if(tabFolderContas.getSelectionIndex() == 1){
					contasSelecionadas = SelectionHelper.getObjects(tableViewerVencidas.getSelection());
				}else if(tabFolderContas.getSelectionIndex() == 2){
					contasSelecionadas = SelectionHelper.getObjects(tableViewerVencemHoje.getSelection());
	            }
				
				// Any non-null result from SelectionHelper is used as it is. Only a null result
				// falls back to the full list loaded for the active tab, and when that is also
				// null no statement is generated.
				if(contasSelecionadas != null){
					contaPagarReceberViewModel.gerarExtrato(contasSelecionadas);
				}else if(contas != null){
					contaPagarReceberViewModel.gerarExtrato(contas);
				}
			}
		});
		formToolkit.adapt(btnExtrato, true, true);
		sctnContas.setTextClient(btnExtrato);
		btnExtrato.setImage(ImageEnum.ICONE_RELATORIO.getImage());
		btnExtrato.setToolTipText("Pressione o botão para gerar o extrato das contas selecionadas");
		btnExtrato.setText("Extrato");
		
		// First load: with index 0 selected above, this fills the Todas table and the total.
		findContasTipo(cliente);
	}

	/**
	 * Notes tab: one multi-line text that is both disabled and not editable, so it only shows the
	 * observacoes value bound in initDataBinding.
	 */
	private void createTabItemObservacao(TabFolder tabFolder) {
		TabItem tabItemObservacoes = new TabItem(tabFolder, SWT.NONE);
		tabItemObservacoes.setImage(ResourceManager.getPluginImage("funcoes/comment16.png"));
		tabItemObservacoes.setText("Observações");
		Section sctnObservacoes = formToolkit.createSection(tabFolder, Section.TITLE_BAR);
		sctnObservacoes.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		tabItemObservacoes.setControl(sctnObservacoes);
		formToolkit.paintBordersFor(sctnObservacoes);
		
		Composite compositeObs = formToolkit.createComposite(sctnObservacoes, SWT.NONE);
		formToolkit.paintBordersFor(compositeObs);
		sctnObservacoes.setClient(compositeObs);
		compositeObs.setLayout(new GridLayout(1, false));
		
		txtObservacoes = new Text(compositeObs, SWT.BORDER | SWT.MULTI);
		txtObservacoes.setEnabled(false);
		txtObservacoes.setEditable(false);
		GridData gdTxtObs = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gdTxtObs.widthHint = 303;
		gdTxtObs.heightHint = 140;
		txtObservacoes.setLayoutData(gdTxtObs);
		formToolkit.adapt(txtObservacoes, true, true);
	}
	
	/**
	 * Address tab on a five-column grid. Each row is a label followed by fields whose spans fill
	 * the five cells, and every field is read-only, filled only by the bindings.
	 */
	private void createTabItemEndereco(TabFolder tabFolder) {
		TabItem tabItemEndereco = new TabItem(tabFolder, SWT.NONE);
		tabItemEndereco.setImage(ResourceManager.getPluginImage("mdfe/map16.png"));
		tabItemEndereco.setText("Endereço");
		
		Section sctnEndereco = formToolkit.createSection(tabFolder, Section.TITLE_BAR);
		GridData gdSctnEndereco = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		gdSctnEndereco.heightHint = 170;
		sctnEndereco.setLayoutData(gdSctnEndereco);
		tabItemEndereco.setControl(sctnEndereco);
		formToolkit.paintBordersFor(sctnEndereco);
		sctnEndereco.setText("Endereço principal");
		
		Composite compositeEndereco = formToolkit.createComposite(sctnEndereco, SWT.NONE);
		formToolkit.paintBordersFor(compositeEndereco);
		sctnEndereco.setClient(compositeEndereco);
		compositeEndereco.setLayout(new GridLayout(5, false));
		
		Label lblCep = new Label(compositeEndereco, SWT.NONE);
		lblCep.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblCep.setText("CEP");
		
		// NumberTextField is used for CEP and número, while the other address fields are plain
		// Text widgets.
		txtCep = new NumberTextField(compositeEndereco, SWT.BORDER);
		GridData gdTxtCep = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtCep.widthHint = 80;
		txtCep.setLayoutData(gdTxtCep);
		txtCep.setEditable(false);
		// Three empty labels fill the rest of the first row (CEP label 1 + field 1 + 3 fillers =
		// 5), so the Endereço label starts a new row.
		new Label(compositeEndereco, SWT.NONE);
		new Label(compositeEndereco, SWT.NONE);
		new Label(compositeEndereco, SWT.NONE);
		
		Label lblEndereo = new Label(compositeEndereco, SWT.NONE);
		lblEndereo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblEndereo.setText("Endereço");
		
		txtEndereco = new Text(compositeEndereco, SWT.BORDER);
		// A span of 4 plus its label fills the five columns, so the address field takes the whole
		// row.
		GridData gdTxtEndereco = new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1);
		gdTxtEndereco.widthHint = 175;
		txtEndereco.setLayoutData(gdTxtEndereco);
		txtEndereco.setEditable(false);
		
		// Row layout: Numero label 1 + field 1 + Bairro label 1 + Bairro field span 2 = 5 cells.
		Label lblNumero = new Label(compositeEndereco, SWT.NONE);
		lblNumero.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblNumero.setText("Numero");
		
		txtNumero = new NumberTextField(compositeEndereco, SWT.BORDER);
		GridData gdTxtNumero = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtNumero.widthHint = 60;
		txtNumero.setLayoutData(gdTxtNumero);
		txtNumero.setEditable(false);
		
		Label lblBairro = new Label(compositeEndereco, SWT.NONE);
		lblBairro.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblBairro.setText("Bairro");
		
		txtBairro = new Text(compositeEndereco, SWT.BORDER);
		txtBairro.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		txtBairro.setEditable(false);
		
		Label lblComplemento = new Label(compositeEndereco, SWT.NONE);
		lblComplemento.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblComplemento.setText("Complemento");
		
		// Complemento label 1 + field span 4 = 5, a full row of its own.
		txtComplemento = new Text(compositeEndereco, SWT.BORDER);
		GridData gdTxtComplemento = new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1);
		gdTxtComplemento.widthHint = 170;
		txtComplemento.setLayoutData(gdTxtComplemento);
		txtComplemento.setEditable(false);
		
		// Last row: Cidade label 1 + field span 2 + Referências label 1 + field 1 = 5 cells.
		Label lblCidade = new Label(compositeEndereco, SWT.NONE);
		lblCidade.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblCidade.setText("Cidade");
		
		txtMunicipio = new Text(compositeEndereco, SWT.BORDER);
		txtMunicipio.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		txtMunicipio.setEditable(false);
		
		Label lblReferencia = new Label(compositeEndereco, SWT.NONE);
		lblReferencia.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblReferencia.setText("Referências");
		
		txtReferencias = new Text(compositeEndereco, SWT.BORDER);
		txtReferencias.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		txtReferencias.setEditable(false);
	}
	
	/**
	 * Service history tab, built only for the ORDEM_SERVICO layout. The rows are whatever
	 * ServicoService returns for this client; this method does not limit or sort them.
	 */
	private void createTabItemHistoricoServico(TabFolder tabFolder) {
		TabItem tabItemHistoricoServicos = new TabItem(tabFolder, SWT.NONE);
		tabItemHistoricoServicos.setImage(ResourceManager.getPluginImage("servico/servico16.png"));
		tabItemHistoricoServicos.setText("Histórico de serviços");
	
		Section sctnHistoricoServicos = formToolkit.createSection(tabFolder, Section.TITLE_BAR);
		sctnHistoricoServicos.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		tabItemHistoricoServicos.setControl(sctnHistoricoServicos);
		formToolkit.paintBordersFor(sctnHistoricoServicos);
		sctnHistoricoServicos.setText("Últimos 10 serviços");
		
		Composite compositeHistoricoServicos = formToolkit.createComposite(sctnHistoricoServicos, SWT.NONE);
		formToolkit.paintBordersFor(compositeHistoricoServicos);
		sctnHistoricoServicos.setClient(compositeHistoricoServicos);
		compositeHistoricoServicos.setLayout(new GridLayout(1, false));
		
		TableViewer tvHistoricoServicos = new TableViewer(compositeHistoricoServicos, SWT.BORDER | SWT.FULL_SELECTION);
		Table tableHistoricoServicos = tvHistoricoServicos.getTable();
		tableHistoricoServicos.setLinesVisible(true);
		tableHistoricoServicos.setHeaderVisible(true);
		tableHistoricoServicos.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(tableHistoricoServicos);
		tvHistoricoServicos.setContentProvider(ArrayContentProvider.getInstance());
		tvHistoricoServicos.setInput(new ServicoService().getHistoricoServicosClienteFornecedor(cliente));
		
		TableViewerColumn tvcData = new TableViewerColumn(tvHistoricoServicos, SWT.NONE);
		tvcData.setLabelProvider(new ColumnLabelProvider(){
			@Override
			public String getText(Object element) {
				// The date column checks both the element and its date for null. Dates use the
				// default locale's date style.
				HistoricoServicoCliente hist = (HistoricoServicoCliente) element;
				if(hist != null && hist.getDataEmissao() != null){
					return DateFormat.getDateInstance().format(hist.getDataEmissao());
				}
				return "";
			}
		});
		TableColumn tblclmnData = tvcData.getColumn();
		tblclmnData.setWidth(70);
		tblclmnData.setText("Data");
		
		TableViewerColumn tvcDescricao = new TableViewerColumn(tvHistoricoServicos, SWT.NONE);
		tvcDescricao.setLabelProvider(new ColumnLabelProvider(){
			@Override
			public String getText(Object element) {
				// The other history columns check only their own field and show a blank for null;
				// amounts are formatted as currency in the default locale.
				HistoricoServicoCliente hist = (HistoricoServicoCliente) element;
				if(hist.getDescricaoServico() != null){
					return hist.getDescricaoServico();
				}
				return "";
			}
		});
		TableColumn tblclmnDescricao = tvcDescricao.getColumn();
		tblclmnDescricao.setWidth(170);
		tblclmnDescricao.setText("Descrição");
		
		TableViewerColumn tvcValor = new TableViewerColumn(tvHistoricoServicos, SWT.NONE);
		tvcValor.setLabelProvider(new ColumnLabelProvider(){
			@Override
			public String getText(Object element) {
				HistoricoServicoCliente hist = (HistoricoServicoCliente) element;
				if(hist.getValorServico() != null){
					return DecimalFormat.getCurrencyInstance().format(hist.getValorServico());
				}
				return "";
			}
		});
		TableColumn tblclmnValor = tvcValor.getColumn();
		tblclmnValor.setWidth(90);
		tblclmnValor.setText("Valor serviço");
		
		TableViewerColumn tvcValorDesconto = new TableViewerColumn(tvHistoricoServicos, SWT.NONE);
		tvcValorDesconto.setLabelProvider(new ColumnLabelProvider(){
			@Override
			public String getText(Object element) {
				HistoricoServicoCliente hist = (HistoricoServicoCliente) element;
				if(hist.getValorDesconto() != null){
					return DecimalFormat.getCurrencyInstance().format(hist.getValorDesconto());
				}
				return "";
			}
		});
		TableColumn tblclmnValorDesconto = tvcValorDesconto.getColumn();
		tblclmnValorDesconto.setWidth(80);
		tblclmnValorDesconto.setText("Desconto");
		
		TableViewerColumn tvcValorLiquido = new TableViewerColumn(tvHistoricoServicos, SWT.NONE);
		tvcValorLiquido.setLabelProvider(new ColumnLabelProvider(){
			@Override
			public String getText(Object element) {
				HistoricoServicoCliente hist = (HistoricoServicoCliente) element;
				if(hist.getValorLiquidoServico() != null){
					return DecimalFormat.getCurrencyInstance().format(hist.getValorLiquidoServico());
				}
				return "";
			}
		});
		TableColumn tblclmnValorLiquido = tvcValorLiquido.getColumn();
		tblclmnValorLiquido.setWidth(90);
		tblclmnValorLiquido.setText("Valor líquido");
		
		TableViewerColumn tvcOrigem = new TableViewerColumn(tvHistoricoServicos, SWT.NONE);
		tvcOrigem.setLabelProvider(new ColumnLabelProvider(){
			@Override
			public String getText(Object element) {
				HistoricoServicoCliente hist = (HistoricoServicoCliente) element;
				if(hist.getTipo() != null){
					return hist.getTipo();
				}
				return "";
			}
		});
		TableColumn tblclmnOrigem = tvcOrigem.getColumn();
		tblclmnOrigem.setWidth(120);
		tblclmnOrigem.setText("Origem");
		
		// Sets the input after all six columns exist, so every row is labelled by each provider,
		// and refresh redraws the table.
		tvHistoricoServicos.setInput(new ServicoService().getHistoricoServicosClienteFornecedor(cliente));
		tvHistoricoServicos.refresh();
	}
	
	/**
	 * Sets up one receivables viewer; all three inner tabs call it. It adds due date, value and
	 * note columns, each sortable, and each colours its text with the account's getColorVencto, so
	 * a row keeps one colour across its cells. The table spans three grid columns to fit the Todas
	 * layout.
	 */
	public void criarTabelas(TableViewer tv){
		tv.setContentProvider(ArrayContentProvider.getInstance());
		Table table = tv.getTable();
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		formToolkit.paintBordersFor(table);
		
		TableViewerColumn tvcDataVencimento = new TableViewerColumn(tv, SWT.NONE);
		// The sorter compares the raw Date, not the formatted text, so clicking the header orders
		// rows by date and not by string.
		new TableViewerColumnSorter(tvcDataVencimento) {
			@Override
			protected Object getValue(Object o) {
				return ((ContaPagarReceber)o).getDataVencimento();
			}
		};
		tvcDataVencimento.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ContaPagarReceber conta = (ContaPagarReceber) element;
				// Formats the due date straight away, so every account shown is expected to have a
				// due date.
				return DateFormat.getDateInstance().format(conta.getDataVencimento());
			}

			public Color getForeground(Object element) {
				ContaPagarReceber conta = (ContaPagarReceber) element;
				return conta.getColorVencto();
			}
		});
		TableColumn tblclmnDataVencimento = tvcDataVencimento.getColumn();
		tblclmnDataVencimento.setWidth(110);
		tblclmnDataVencimento.setText("Data vencimento");
		
		TableViewerColumn tvcValor = new TableViewerColumn(tv, SWT.NONE);
		// Sorts on the raw BigDecimal value, so amounts order by number and not by their currency
		// text.
		new TableViewerColumnSorter(tvcValor) {
			@Override
			protected Object getValue(Object o) {
				return ((ContaPagarReceber)o).getValor();
			}
		};
		tvcValor.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ContaPagarReceber conta = (ContaPagarReceber) element;
				return DecimalFormat.getCurrencyInstance().format(conta.getValor());
			}
			
			public Color getForeground(Object element) {
				ContaPagarReceber conta = (ContaPagarReceber) element;
				return conta.getColorVencto();
			}
		});
		TableColumn tblclmnValor = tvcValor.getColumn();
		tblclmnValor.setWidth(80);
		tblclmnValor.setText("Valor");
		
		TableViewerColumn tvcObservacao = new TableViewerColumn(tv, SWT.NONE);
		new TableViewerColumnSorter(tvcObservacao) {
			@Override
			protected Object getValue(Object o) {
				return ((ContaPagarReceber)o).getObservacao();
			}
		};
		tvcObservacao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ContaPagarReceber conta = (ContaPagarReceber) element;
				return conta.getObservacao();
			}

			public Color getForeground(Object element) {
				ContaPagarReceber conta = (ContaPagarReceber) element;
				return conta.getColorVencto();
			}
		});
		TableColumn tblclmnObservacao = tvcObservacao.getColumn();
		tblclmnObservacao.setWidth(300);
		tblclmnObservacao.setText("Observação");
		
	}

	/**
	 * The parameter hides the field of the same name; every caller in this class passes the field
	 * itself.
	 */
	private void findContasTipo(ClienteFornecedor cliente){
		// Reset first, so a selection index outside 0–2 leaves an empty list, no table change and
		// a total of zero.
		contas = Lists.newArrayList();
		if(tabFolderContas.getSelectionIndex() == 0){
			contas = contaPagarReceberViewModel.getContasAReceberByCliente(cliente);
			tableViewerTodas.setInput(contas);
			tableViewerTodas.refresh();
		}else if(tabFolderContas.getSelectionIndex() == 1){
			contas = contaPagarReceberViewModel.getContasAReceberVencidasByCliente(cliente);
			tableViewerVencidas.setInput(contas);
			tableViewerVencidas.refresh();
		}else if(tabFolderContas.getSelectionIndex() == 2){
			contas = contaPagarReceberViewModel.getContasAReceberVencemHojeByCliente(cliente);
			tableViewerVencemHoje.setInput(contas);
			tableViewerVencemHoje.refresh();
		}
		// The total covers only the list just loaded, so switching tabs changes the total shown.
		setTotalizadorContas(contas);
	}

	/**
	 * Sums value plus interest plus fine for each account, with interest worked out for today.
	 * Example: two accounts of 100.00 with interest 2.50 and fine 2.00 each give 104.50 + 104.50 =
	 * 209.00 before currency formatting.
	 */
	private void setTotalizadorContas(List<ContaPagarReceber> contasFiltrada) {
		BigDecimal totalReceber = BigDecimal.ZERO;
		// A null list returns before the field is touched, so the previous total text stays on
		// screen.
		if(contasFiltrada == null){
			return;
		}
		for (ContaPagarReceber contaPagarReceber : contasFiltrada) {
			// Runs for each account before juros and multa are read, using the current date.
			// Afterwards valor, juros and multa must all be non-null, because add is called on
			// each.
			contaPagarReceberViewModel.calcularJuros(contaPagarReceber, new Date());
			totalReceber = totalReceber.add(contaPagarReceber.getValor().add(contaPagarReceber.getJuros().add(contaPagarReceber.getMulta())));
		}
		txtTotalReceber.setText(DecimalFormat.getCurrencyInstance().format(totalReceber));
	}
	
	
	/**
	 * Only delegates to the dialog superclass; it adds no button handling of its own.
	 */
	@Override
	protected void buttonPressed(int buttonId) {
		super.buttonPressed(buttonId);
	}

	@Override
	protected Point getInitialSize() {
		// Fixed starting size; the tab folder's hints of 570×250 fit inside this width.
		return new Point(600, 560);
	}

	@Override
	public String getTitleDialog() {
		return "Informações do cliente";
	}

	@Override
	public String getMessageDialog() {
		return "Navegue pelas abas para visualizar mais informações do cliente/fornecedor";
	}

	@Override
	public Image getImageDialog() {
		return ResourceManager.getPluginImage("fornecedor/fornecedorInfo32.png");
	}
	
	public ClienteFornecedor getCliente() {
		return cliente;
	}
	
	/**
	 * Builds a new context and binds each address and notes widget to the cliente property of the
	 * same meaning. The null strategies keep the default two-way update, but every bound field is
	 * read-only, so in practice values only flow from the client to the widgets. It can be called
	 * again after an edit to re-read the client.
	 */
	protected DataBindingContext initDataBinding() {
		bindingContext = new DataBindingContext();
		IObservableValue<String> observeTextTxtObsObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtObservacoes);
		IObservableValue<Object> observacoesClienteObserveValue = PojoProperties.value("observacoes").observe(cliente);
		bindingContext.bindValue(observeTextTxtObsObserveWidget, observacoesClienteObserveValue, null, null);
		IObservableValue<String> observeTextTxtCepObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtCep);
		IObservableValue<Object> cepClienteObserveValue = PojoProperties.value("cep").observe(cliente);
		bindingContext.bindValue(observeTextTxtCepObserveWidget, cepClienteObserveValue, null, null);
		IObservableValue<String> observeTextTxtEnderecoObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtEndereco);
		IObservableValue<Object> enderecoClienteObserveValue = PojoProperties.value("endereco").observe(cliente);
		bindingContext.bindValue(observeTextTxtEnderecoObserveWidget, enderecoClienteObserveValue, null, null);
		IObservableValue<String> observeTextTxtNumeroObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtNumero);
		IObservableValue<Object> numeroClienteObserveValue = PojoProperties.value("numero").observe(cliente);
		bindingContext.bindValue(observeTextTxtNumeroObserveWidget, numeroClienteObserveValue, null, null);
		IObservableValue<String> observeTextTxtComplementoObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtComplemento);
		IObservableValue<Object> complementoClienteObserveValue = PojoProperties.value("complemento").observe(cliente);
		bindingContext.bindValue(observeTextTxtComplementoObserveWidget, complementoClienteObserveValue, null, null);
		IObservableValue<String> observeTextTxtBairroObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtBairro);
		IObservableValue<Object> bairroClienteObserveValue = PojoProperties.value("bairro").observe(cliente);
		bindingContext.bindValue(observeTextTxtBairroObserveWidget, bairroClienteObserveValue, null, null);
		IObservableValue<String> observeTextTxtReferenciasObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtReferencias);
		IObservableValue<Object> referenciaClienteObserveValue = PojoProperties.value("referencia").observe(cliente);
		bindingContext.bindValue(observeTextTxtReferenciasObserveWidget, referenciaClienteObserveValue, null, null);
		IObservableValue<String> observeTextTxtMunicipioObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtMunicipio);
		// Nested path: reads the client's municipio and then its municipioSiglaEstado property for
		// the city field.
		IObservableValue<Object> municipiomunicipioSiglaEstadoClienteObserveValue = PojoProperties.value("municipio.municipioSiglaEstado").observe(cliente);
		bindingContext.bindValue(observeTextTxtMunicipioObserveWidget, municipiomunicipioSiglaEstadoClienteObserveValue, null, null);
		tvContatosAdicionais.setContentProvider(ArrayContentProvider.getInstance());
		// The contacts input is an observable list over the client's property.
		// ArrayContentProvider reads it as a plain collection when the input is set, which is why
		// binding again after an edit refreshes the rows.
		tvContatosAdicionais.setInput(PojoProperties.list("contatosAdicionais").observe(cliente));
		return bindingContext;
	}
	
}
