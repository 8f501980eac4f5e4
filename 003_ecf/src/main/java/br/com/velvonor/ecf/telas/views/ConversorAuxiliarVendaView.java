/*
 * Finds auxiliary sale records in a date range and converts the chosen ones into accounting notes,
 * using a configuration dialog and then a background job. The filter widgets write shared fields:
 * client, CPF/CNPJ, the two CPF flags and the period. Two search jobs read those fields and each
 * hands its result list to one tab's table on the UI thread. Every column, sorter and total reads
 * a row as an Object array at fixed indices. Checking rows updates the count and money totals. The
 * context menu sends the highlighted row, or all checked rows, to converterAuxiliar, which opens
 * the resulting note in an editor when the job succeeds.
 */
package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.nfe.JobConverterAuxiliaresNotaContabil;
import br.com.velvonor.ecf.aplicacao.services.AuxiliarVendaService;
import br.com.velvonor.ecf.aplicacao.services.ClienteFornecedorService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.validators.CnpjValidator;
import br.com.velvonor.ecf.aplicacao.validators.CpfValidator;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.AuxiliarVenda;
import br.com.velvonor.ecf.telas.dialogs.ConfiguracaoConversaoNotaContabilDialog;
import br.com.velvonor.ecf.telas.editors.VelvonorEditor;
import br.com.velvonor.ecf.telas.editors.editorsInput.NotaContabilEditorInput;
import br.com.velvonor.ecf.telas.filtros.AuxiliarVendaFilterOptimized;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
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
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;
import org.eclipse.wb.swt.TableViewerColumnSorter;

/**
 * An Eclipse view part. The constructor builds the refresh action and createPartControl builds the
 * widgets, so every widget field stays null until createPartControl has run.
 */
public class ConversorAuxiliarVendaView extends ViewPart {
    /**
     * Equal to the fully qualified name of this class.
     */
    public static final String ID = "br.com.velvonor.ecf.telas.views.ConversorAuxiliarVendaView"; //$NON-NLS-1$

    private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
    private AuxiliarVendaService service = new AuxiliarVendaService();
    private ClienteFornecedorService serviceCliente = new ClienteFornecedorService();
    private Logger log = Logger.getLogger(getClass());
    private Action actionAtualizar;
    private Text txtFiltro;
    private CheckboxTableViewer tvAuxiliarVendas;
    /**
     * One filter instance is added to both tables, so the search text typed in txtFiltro narrows
     * the sales tab and the converted tab together.
     */
    private AuxiliarVendaFilterOptimized filtro = new AuxiliarVendaFilterOptimized();
    private DateChooserComboAdapter dtInicial;
    private DateChooserComboAdapter dtFinal;
    /**
     * A copy of the pickers' values made by setarData. The search jobs read these fields and not
     * the pickers, so setarData must run before each search is scheduled.
     */
    private Date dataInicial;
    private Date dataFinal;
    /**
     * Rows of the conversion tab. Each search replaces this list with a new one; only the clear
     * button empties it in place.
     */
    private List<AuxiliarVenda> vendasAux;
    private ClienteFornecedor cliente;
    private Label lblQtdItens;
    private Label lblTotal;
    private Label lblTotaldesconto;
    private Label lblTotalLiquido;
    private Button btnSelecionarTudo;
    private Text txtCliente;
        /**
         * Document passed to both searches and to the conversion dialog. setDadosCliente sets it
         * from the chosen client, and the focus handler of txtCpfCnpj sets it from a valid entry;
         * otherwise it is reset to an empty string.
         */
        protected String cpfCnpj;
    /**
     * Both flags start true to match the initial state of their check boxes. incluirSemCpf is used
     * by the converted search and by the sale search when somenteSemCpf is false.
     */
    protected boolean incluirSemCpf = true;
    protected boolean somenteSemCpf = true;
    private Button btnIncluirVendasSem;
    private TableViewer tvAuxiliarConvertido;
    private List<AuxiliarVenda> vendasConvertidas;
    private Text txtCpfCnpj;
    private Button btnSomenteVendasSemCpf;


    /**
     * Create the view.
     */
    public ConversorAuxiliarVendaView() {
    	// Built here and not in createPartControl, because createPartControl adds the action to
    	// the form toolbar and needs it to exist already.
    	createActions();
    }
	
	private void createActions(){
    	actionAtualizar = new Action("Atualizar"){
        	@Override
    		public void run() {
        		// The refresh action runs both searches without the filter check that the Buscar
        		// button makes, so it uses whatever client, document and flags are currently set.
        		setarData();
                buscarAuxiliaresConvertidos();
        		buscarAuxiliaresConversao();
    		}
    	};
        actionAtualizar.setImageDescriptor(ImageEnum.ICONE_RECARREGAR.getImageDescriptor());	

    }
	
	/**
	 * Create contents of the view part.
	 * @param parent
	 */
	@Override
	public void createPartControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new FillLayout(SWT.HORIZONTAL));
		
		Form frmConsultaDeVendas = formToolkit.createForm(container);
		frmConsultaDeVendas.setMessage("");
		frmConsultaDeVendas.setImage(ResourceManager.getPluginImage("notaContabil/conversao32.png"));
		formToolkit.paintBordersFor(frmConsultaDeVendas);
		frmConsultaDeVendas.setText("Conversor de Auxiliar de Venda");
		// Ten columns. The filter section and the tab folder each span all ten.
		frmConsultaDeVendas.getBody().setLayout(new GridLayout(10, false));
		
		Section sectionFiltro = formToolkit.createSection(frmConsultaDeVendas.getBody(), Section.TWISTIE | Section.TITLE_BAR);
		sectionFiltro.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 10, 1));
		formToolkit.paintBordersFor(sectionFiltro);
		sectionFiltro.setText("Filtro");
		sectionFiltro.setExpanded(true);
		
		Composite compositeFiltro = new Composite(sectionFiltro, SWT.NONE);
		formToolkit.adapt(compositeFiltro);
		formToolkit.paintBordersFor(compositeFiltro);
		sectionFiltro.setClient(compositeFiltro);
		// Thirteen columns, and each row fills them exactly. First row: client label 1, client
		// text 5, two buttons 1 each, document label 1, document text 3, include check 1, which
		// totals 13. Second row: 1 + 4 + 4 plus four spacers. Third row: five controls plus eight
		// spacers.
		compositeFiltro.setLayout(new GridLayout(13, false));
		
		Label lblCliente = new Label(compositeFiltro, SWT.NONE);
		lblCliente.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCliente, true, true);
		lblCliente.setText("Cliente");
		
		// Read-only display of the chosen client's name. Only setDadosCliente changes it.
		txtCliente = new Text(compositeFiltro, SWT.BORDER);
		txtCliente.setEnabled(false);
		txtCliente.setEditable(false);
		GridData gdTxtCliente = new GridData(SWT.FILL, SWT.CENTER, false, false, 5, 1);
		gdTxtCliente.widthHint = 380;
		txtCliente.setLayoutData(gdTxtCliente);
		formToolkit.adapt(txtCliente, true, true);
		
		Button btnFiltrarCliente = new Button(compositeFiltro, SWT.NONE);
		btnFiltrarCliente.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Picking a client also fills cpfCnpj from that client. The document box and the
				// 'somente sem CPF' check are then disabled, so the client's document drives the
				// search until the clear button runs.
				setDadosCliente(DialogHelper.openClienteSelectionDialogList(new ClienteFornecedorService().findAll()));
				btnSomenteVendasSemCpf.setEnabled(false);
				btnSomenteVendasSemCpf.setSelection(false);
				txtCpfCnpj.setEnabled(false);
				somenteSemCpf = false;
			}
		});
		btnFiltrarCliente.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnFiltrarCliente, true, true);
		
		Button btnLimparVendedor = new Button(compositeFiltro, SWT.NONE);
		btnLimparVendedor.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		btnLimparVendedor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Empties both lists in place. Each table's input is that same list object, so the
				// refreshes that follow empty both tabs. A search job that is still running keeps
				// its own result list and fills its table again when it finishes.
				setDadosCliente(null);
				vendasConvertidas.clear();
				vendasAux.clear();
				atualizarTabelaConvertidos();
				atualizarTabelaConversao();
				
				// Restores the filter state set up in createPartControl. The totals drop to zero
				// because no row is checked any more.
				btnSelecionarTudo.setSelection(false);
				btnSomenteVendasSemCpf.setEnabled(true);
				btnSomenteVendasSemCpf.setSelection(true);
				txtCpfCnpj.setEnabled(true);
				somenteSemCpf = true;
				atualizarTotais();
			}
		});
		formToolkit.adapt(btnLimparVendedor, true, true);
		
		Label lblCpfcnpj = new Label(compositeFiltro, SWT.NONE);
		lblCpfcnpj.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCpfcnpj, true, true);
		lblCpfcnpj.setText("CPF/CNPJ");
		
		txtCpfCnpj = new Text(compositeFiltro, SWT.BORDER);
		txtCpfCnpj.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// Runs when focus leaves the box, not on each key, so a document is validated once
				// per edit. A valid document switches to a document search and locks 'somente sem
				// CPF'. Invalid or empty text clears cpfCnpj and falls back to searching sales
				// without a document. For invalid text, validacaoCpfCnpj has already shown the
				// error.
				if(!txtCpfCnpj.getText().isEmpty()){
					if(validacaoCpfCnpj()){
						cpfCnpj = txtCpfCnpj.getText().trim();
						somenteSemCpf = false;
						btnSomenteVendasSemCpf.setEnabled(false);
						btnSomenteVendasSemCpf.setSelection(false);
					} else {
						cpfCnpj = "";
						somenteSemCpf = true;
						btnSomenteVendasSemCpf.setEnabled(true);
						btnSomenteVendasSemCpf.setSelection(true);
					}
				} else {
					cpfCnpj = "";
					somenteSemCpf = true;
					btnSomenteVendasSemCpf.setEnabled(true);
					btnSomenteVendasSemCpf.setSelection(true);
				}
			}

			@Override
			public void focusGained(FocusEvent e) {
				// Selecting all the text on focus lets a new document replace the old one as soon
				// as the user types.
				txtCpfCnpj.selectAll();
			}
		});
		GridData gdTxtCpfCnpj = new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1);
		gdTxtCpfCnpj.widthHint = 111;
		txtCpfCnpj.setLayoutData(gdTxtCpfCnpj);
		formToolkit.adapt(txtCpfCnpj, true, true);
		
		btnIncluirVendasSem = new Button(compositeFiltro, SWT.CHECK);
		btnIncluirVendasSem.setSelection(true);
		btnIncluirVendasSem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only the field changes here. The new value takes effect at the next search,
				// because the jobs read the field when they run.
				incluirSemCpf = btnIncluirVendasSem.getSelection();
			}
		});
		formToolkit.adapt(btnIncluirVendasSem, true, true);
		btnIncluirVendasSem.setText("Incluir vendas sem CPF");
		btnIncluirVendasSem.setToolTipText("Incluir na busca das vendas para o cliente as vendas que não foram informado o CPF/CNPJ");
		
		Label lblBuscar = new Label(compositeFiltro, SWT.NONE);
		lblBuscar.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblBuscar, true, true);
		lblBuscar.setText("Buscar");
		
		txtFiltro = new Text(compositeFiltro, SWT.BORDER | SWT.SEARCH | SWT.ICON_SEARCH | SWT.ICON_CANCEL);
		txtFiltro.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Filters on every key release, so each keystroke refreshes both tables.
				atualizatSearchText();
			}
		});
		txtFiltro.addSelectionListener(new SelectionAdapter() {
			public void widgetDefaultSelected(SelectionEvent e) {
				// Clicou na (x) para limpar o filtro
				if(e.detail == SWT.CANCEL){
					atualizatSearchText();
				}
			}
		});
		GridData gdTxtFiltro = new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1);
		gdTxtFiltro.widthHint = 290;
		txtFiltro.setLayoutData(gdTxtFiltro);
		txtFiltro.setMessage("Filtro...");
		txtFiltro.setToolTipText("Digite o que deseja ser filtrado");
		formToolkit.adapt(txtFiltro, true, true);
		
		btnSomenteVendasSemCpf = new Button(compositeFiltro, SWT.CHECK);
		btnSomenteVendasSemCpf.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1));
		btnSomenteVendasSemCpf.setText("Somente vendas sem CPF/CNPJ");
		btnSomenteVendasSemCpf.setToolTipText("Buscar todas as vendas auxiliares no período que não foram informado o CPF/CNPJ");
		btnSomenteVendasSemCpf.setSelection(true);
		btnSomenteVendasSemCpf.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Unchecking the box only shows a warning. The Buscar button then refuses to
				// search while cpfCnpj is blank.
				somenteSemCpf = btnSomenteVendasSemCpf.getSelection();
				if(!somenteSemCpf){
					NotifierHelper.notifyWarn("Informe um filtro", "Para a emissão deve ser informado um cliente, um CPF/CNPJ ou marque a opção 'Somente vendas sem CPF/CNPJ'");
				}
			}
		});
		formToolkit.adapt(btnSomenteVendasSemCpf, true, true);
		new Label(compositeFiltro, SWT.NONE);
		new Label(compositeFiltro, SWT.NONE);
		new Label(compositeFiltro, SWT.NONE);
		new Label(compositeFiltro, SWT.NONE);
		
		Label lblDe = new Label(compositeFiltro, SWT.NONE);
		lblDe.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDe, true, true);
		lblDe.setText("De");
		
		dtInicial = new DateChooserComboAdapter(compositeFiltro,DateChooserComboAdapter.TipoDateChooser.INICIO);
		GridData gddtInicial = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gddtInicial.widthHint = 90;
		dtInicial.setLayoutData(gddtInicial);
		dtInicial.setLayoutData(gddtInicial);
		formToolkit.adapt(dtInicial);
		formToolkit.paintBordersFor(dtInicial);
		
		Label lblAt = new Label(compositeFiltro, SWT.NONE);
		formToolkit.adapt(lblAt, true, true);
		lblAt.setText("até");
		
		dtFinal = new DateChooserComboAdapter(compositeFiltro,DateChooserComboAdapter.TipoDateChooser.FIM);
		GridData gddtFinal = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gddtFinal.widthHint = 90;
		dtFinal.setLayoutData(gddtFinal);
		formToolkit.adapt(dtFinal);
		formToolkit.paintBordersFor(dtFinal);
		
		Button btnBuscar = new Button(compositeFiltro, SWT.NONE);
		btnBuscar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setarData();
				// Example: no client chosen, an empty document box and 'somente sem CPF'
				// unchecked. somenteSemCpf is false and cpfCnpj is blank, so the inner test fails.
				// The table is redrawn with its current list and an error is shown instead of a
				// search.
				if(dataInicial != null && dataFinal  != null){
					if(somenteSemCpf || !StringUtils.isBlank(cpfCnpj)){
						buscarAuxiliaresConvertidos();
						buscarAuxiliaresConversao();
					} else {
						atualizarTabelaConversao();
						NotifierHelper.notifyErro("Informe um filtro", "Para a emissão deve ser informado um cliente, um CPF/CNPJ ou marque a opção 'Somente vendas sem CPF/CNPJ'");
					}
				} else {
					NotifierHelper.notifyErro("Ocorreu um erro", "Informe o período para que seja feita a busca!");
				}
			}
		});
		formToolkit.adapt(btnBuscar, true, true);
		btnBuscar.setText("Buscar");
		btnBuscar.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		new Label(compositeFiltro, SWT.NONE);
		new Label(compositeFiltro, SWT.NONE);
		new Label(compositeFiltro, SWT.NONE);
		new Label(compositeFiltro, SWT.NONE);
		new Label(compositeFiltro, SWT.NONE);
		new Label(compositeFiltro, SWT.NONE);
		new Label(compositeFiltro, SWT.NONE);
		new Label(compositeFiltro, SWT.NONE);
		
		TabFolder tabFolderVendas = new TabFolder(frmConsultaDeVendas.getBody(), SWT.NONE);
		tabFolderVendas.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 10, 1));
		formToolkit.adapt(tabFolderVendas);
		formToolkit.paintBordersFor(tabFolderVendas);
		
		TabItem tbtmVendas = new TabItem(tabFolderVendas, SWT.NONE);
		tbtmVendas.setText("Vendas auxiliar");
		
		Composite compositeVendas = new Composite(tabFolderVendas, SWT.NONE);
		tbtmVendas.setControl(compositeVendas);
		formToolkit.adapt(compositeVendas);
		formToolkit.paintBordersFor(compositeVendas);
		compositeVendas.setLayout(new GridLayout(1, false));
		
		btnSelecionarTudo = new Button(compositeVendas, SWT.CHECK);
		btnSelecionarTudo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// setAllChecked does not notify the check-state listener added below, so the
				// totals must be recalculated here.
				tvAuxiliarVendas.setAllChecked(btnSelecionarTudo.getSelection());
				atualizarTotais();
			}
		});
		btnSelecionarTudo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		formToolkit.adapt(btnSelecionarTudo, true, true);
		btnSelecionarTudo.setText("Selecionar Tudo");
		
		// newCheckList puts each row's check box in the first column. That is the flag column
		// defined below, whose label provider returns no text.
		tvAuxiliarVendas = CheckboxTableViewer.newCheckList(compositeVendas, SWT.BORDER | SWT.FULL_SELECTION);
		tvAuxiliarVendas.setContentProvider(ArrayContentProvider.getInstance());
		tvAuxiliarVendas.addFilter(filtro);
		
		// A user click on a row's check box recomputes the totals from all checked rows.
		tvAuxiliarVendas.addCheckStateListener(event ->{
			 atualizarTotais();
		});
		
		Table tableVendas = tvAuxiliarVendas.getTable();
		tableVendas.setLinesVisible(true);
		tableVendas.setHeaderVisible(true);
		tableVendas.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(tableVendas);
		
		TableViewerColumn tvcFlag = new TableViewerColumn(tvAuxiliarVendas, SWT.NONE);
		tvcFlag.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return "";
			}
		});
		
		TableColumn tblclmnFlag = tvcFlag.getColumn();
		tblclmnFlag.setImage(ResourceManager.getPluginImage("funcoes/aboutFlag16.png"));
		tblclmnFlag.setWidth(34);
		
		TableViewerColumn tvcDataVenda = new TableViewerColumn(tvAuxiliarVendas, SWT.NONE);
		new TableViewerColumnSorter(tvcDataVenda) {
			@Override
			protected Object getValue(Object o) {
				// Dates sort as their text. With the 'yyyy-MM-dd HH:mm' layout that the label
				// provider parses, text order matches time order, because the fields run from most
				// to least significant.
				Object[] obj = (Object[]) o;
				if (obj[2] != null) {
					return obj[2].toString();
				}
				return "";
			}
		};
		tvcDataVenda.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				
				if(obj[2] != null){
					try {
						// Parses the stored text with that pattern and reformats it in the default
						// locale's short date and time style. Text that does not match is logged
						// and shown blank.
						return DateFormat.getInstance().format(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(obj[2].toString()));
					} catch (ParseException e) {
						log.error("Erro ao tentar converter a data de emissão. " + e);
						return "";
					}
				}
				return "";
			}
		});
		TableColumn tblclmnDataVenda = tvcDataVenda.getColumn();
		tblclmnDataVenda.setWidth(110);
		tblclmnDataVenda.setText("Data venda");
		
		TableViewerColumn tvcValor = new TableViewerColumn(tvAuxiliarVendas, SWT.NONE);
		new TableViewerColumnSorter(tvcValor) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				if(obj[3] != null){
					// Money columns sort on the parsed double. A null value sorts as 0.0.
					return Double.parseDouble(obj[3].toString());
				}
				return 0d;
			}
		};	
		tvcValor.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if(obj[3] != null){
					// A non-null amount uses the Brazilian currency format. A null amount is shown
					// as zero in the default locale's currency.
					return NumberFormat.getCurrencyInstance(FormatterHelper.BRAZIL).format(obj[3]);
				}
				return NumberFormat.getCurrencyInstance().format(0);
			}
		});
		TableColumn tblclmnValor = tvcValor.getColumn();
		tblclmnValor.setWidth(100);
		tblclmnValor.setText("Valor da venda");
		
		TableViewerColumn tvcDesconto = new TableViewerColumn(tvAuxiliarVendas, SWT.NONE);
		new TableViewerColumnSorter(tvcDesconto) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				if(obj[4] != null){
					return Double.parseDouble(obj[4].toString());
				}
				return 0d;
			}
		};	
		tvcDesconto.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if(obj[4] != null){
					return NumberFormat.getCurrencyInstance(FormatterHelper.BRAZIL).format(obj[4]);
				}
				return NumberFormat.getCurrencyInstance().format(0);
			}
		});
		TableColumn tblclmnDesconto = tvcDesconto.getColumn();
		tblclmnDesconto.setWidth(80);
		tblclmnDesconto.setText("Desconto");
		
		TableViewerColumn tvcTroco = new TableViewerColumn(tvAuxiliarVendas, SWT.NONE);
		new TableViewerColumnSorter(tvcTroco) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				if(obj[5] != null){
					return Double.parseDouble(obj[5].toString());
				}
				return 0d;
			}
		};	
		tvcTroco.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if(obj[5] != null){
					return NumberFormat.getCurrencyInstance(FormatterHelper.BRAZIL).format(obj[5]);
				}
				return NumberFormat.getCurrencyInstance().format(0);
			}
		});
		TableColumn tblclmnTroco = tvcTroco.getColumn();
		tblclmnTroco.setWidth(80);
		tblclmnTroco.setText("Troco");
		
		TableViewerColumn tvcValorRecebido = new TableViewerColumn(tvAuxiliarVendas, SWT.NONE);
		new TableViewerColumnSorter(tvcValorRecebido) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				if(obj[6] != null){
					return Double.parseDouble(obj[6].toString());
				}
				return 0d;
			}
		};	
		tvcValorRecebido.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if(obj[6] != null){
					return NumberFormat.getCurrencyInstance(FormatterHelper.BRAZIL).format(obj[6]);
				}
				return NumberFormat.getCurrencyInstance().format(0);
			}
		});
		TableColumn tblclmnValorRecebido = tvcValorRecebido.getColumn();
		tblclmnValorRecebido.setWidth(100);
		tblclmnValorRecebido.setText("Valor recebido");
		
		TableViewerColumn tvcNumero = new TableViewerColumn(tvAuxiliarVendas, SWT.NONE);
		new TableViewerColumnSorter(tvcNumero) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				if(obj[0] != null){
					// The number sorts as a long, so 10 comes after 9. Compared as text, 10 would
					// come first.
					return Long.parseLong(obj[0].toString());
				}
				return 0L;
			}
		};	
		tvcNumero.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if(obj[0] != null){
					return obj[0].toString();
				}
				return "";
			}
		});
		TableColumn tblclmnNmero = tvcNumero.getColumn();
		tblclmnNmero.setWidth(70);
		tblclmnNmero.setText("Número");
		
		TableViewerColumn tvcCpfCnpj = new TableViewerColumn(tvAuxiliarVendas, SWT.NONE);
		new TableViewerColumnSorter(tvcCpfCnpj) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				// Index 9 holds the customer document as text. A null value sorts as an empty
				// string.
				if(obj[9] != null){
					return obj[9].toString();
				}
				return "";
			}
		};	
		tvcCpfCnpj.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if(obj[9] != null){
					return obj[9].toString();
				}
				return "";
			}
		});
		TableColumn tblclmnCpfCnpj = tvcCpfCnpj.getColumn();
		tblclmnCpfCnpj.setWidth(120);
		tblclmnCpfCnpj.setText("CPF/CNPJ");
		
		// The client name column has no sorter.
		TableViewerColumn tvcNomeCliente = new TableViewerColumn(tvAuxiliarVendas, SWT.NONE);
		tvcNomeCliente.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if(obj[8] != null){
					return obj[8].toString();
				}
				return "";
			}
		});
		TableColumn tblclmnNomeCliente = tvcNomeCliente.getColumn();
		tblclmnNomeCliente.setWidth(220);
		tblclmnNomeCliente.setText("Nome cliente");
		
		Menu menuVendasAuxiliar = new Menu(tableVendas);
		tableVendas.setMenu(menuVendasAuxiliar);
		
		MenuItem mntmConversaoIndividual = new MenuItem(menuVendasAuxiliar, SWT.NONE);
		mntmConversaoIndividual.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Uses the highlighted row, not the checked rows, so one right-clicked row can be
				// converted without changing the check boxes or the totals.
				Object[] auxiliar = (Object[]) SelectionHelper.getObject(tvAuxiliarVendas.getSelection());
				
				if(auxiliar == null){
					return;
				}
				
				ClienteFornecedor clienteFornecedor = null;
				if(auxiliar[10] != null){
					// Index 10 is parsed as a long and looked up as a client record. A row where
					// it is null leaves clienteFornecedor null.
					clienteFornecedor = serviceCliente.find(new Long(auxiliar[10].toString()));
				}
				
				List<Object> auxiliares = Lists.newArrayList();
				auxiliares.add(auxiliar);
				
				// A client chosen in the filter takes precedence over the row's own client. The
				// name comes from index 8, or is empty when that index is null.
				converterAuxiliar(auxiliares, cliente != null ? cliente : clienteFornecedor, auxiliar[8] != null ? auxiliar[8].toString() : "");
			}
		});
		mntmConversaoIndividual.setImage(ResourceManager.getPluginImage("funcoes/param-1-16.png"));
		mntmConversaoIndividual.setText("Conversão Individual");
		
		MenuItem mntmConversaoLote = new MenuItem(menuVendasAuxiliar, SWT.NONE);
		mntmConversaoLote.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// With nothing checked, this menu item does nothing.
				if(tvAuxiliarVendas.getCheckedElements().length == 0){
					return;
				}
				
				List<Object> auxiliares = Lists.newArrayList();
				String nomeCliente = "";
				for(Object obje : tvAuxiliarVendas.getCheckedElements()){
					Object[] obj = (Object[]) obje;
					auxiliares.add(obj);
					// The name ends up as that of the last checked row with a non-blank name.
					// Example: checked rows named 'A', blank and 'B' give 'B'. If no checked row
					// has a name, it stays empty.
					if(obj[8] != null && !StringUtils.isBlank(obj[8].toString())){
						nomeCliente = obj[8].toString();
					}
				}
				
				// Only the filter's client is passed, which is null when none was chosen. Unlike
				// the individual path, no row's client id is looked up.
				converterAuxiliar(auxiliares, cliente, nomeCliente);
			}
		});
		mntmConversaoLote.setImage(ResourceManager.getPluginImage("funcoes/param-1-16.png"));
		mntmConversaoLote.setText("Conversão em Lote");
		
		Composite compositeTotais = formToolkit.createComposite(compositeVendas, SWT.NONE);
		// Five columns: item count, a spacer label, total, discounts and net.
		compositeTotais.setLayout(new GridLayout(5, false));
		compositeTotais.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		formToolkit.paintBordersFor(compositeTotais);
		
		Section sctnTotalItens = formToolkit.createSection(compositeTotais, Section.TITLE_BAR);
		sctnTotalItens.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnTotalItens);
		sctnTotalItens.setText("Total Itens");
		
		Composite compositeTotalItens = formToolkit.createComposite(sctnTotalItens, SWT.NONE);
		formToolkit.paintBordersFor(compositeTotalItens);
		sctnTotalItens.setClient(compositeTotalItens);
		compositeTotalItens.setLayout(new GridLayout(1, false));
		
		lblQtdItens = new Label(compositeTotalItens, SWT.NONE);
		lblQtdItens.setFont(SWTResourceManager.getFont("Tahoma", 12, SWT.BOLD));
		lblQtdItens.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.adapt(lblQtdItens, true, true);
		new Label(compositeTotais, SWT.NONE);
		
		Section sctnTotalGeral = formToolkit.createSection(compositeTotais, Section.TITLE_BAR);
		sctnTotalGeral.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnTotalGeral);
		sctnTotalGeral.setText("Total");
		
		Composite compositeTotal = formToolkit.createComposite(sctnTotalGeral, SWT.NONE);
		formToolkit.paintBordersFor(compositeTotal);
		sctnTotalGeral.setClient(compositeTotal);
		compositeTotal.setLayout(new GridLayout(1, false));
		
		lblTotal = new Label(compositeTotal, SWT.NONE);
		lblTotal.setFont(SWTResourceManager.getFont("Tahoma", 12, SWT.BOLD));
		lblTotal.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.adapt(lblTotal, true, true);
		
		Section sctnTotalDesconto = formToolkit.createSection(compositeTotais, Section.TITLE_BAR);
		sctnTotalDesconto.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnTotalDesconto);
		sctnTotalDesconto.setText("Total Descontos");
		
		Composite compositeTotalDesconto = formToolkit.createComposite(sctnTotalDesconto, SWT.NONE);
		formToolkit.paintBordersFor(compositeTotalDesconto);
		sctnTotalDesconto.setClient(compositeTotalDesconto);
		compositeTotalDesconto.setLayout(new GridLayout(1, false));
		
		lblTotaldesconto = new Label(compositeTotalDesconto, SWT.NONE);
		lblTotaldesconto.setFont(SWTResourceManager.getFont("Tahoma", 12, SWT.BOLD));
		lblTotaldesconto.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.adapt(lblTotaldesconto, true, true);
		
		Section sctnTotalLiquido = formToolkit.createSection(compositeTotais, Section.TITLE_BAR);
		sctnTotalLiquido.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnTotalLiquido);
		sctnTotalLiquido.setText("Total Liquido");
		sctnTotalLiquido.setExpanded(true);
		
		Composite compositeTotalLiquido = formToolkit.createComposite(sctnTotalLiquido, SWT.NONE);
		formToolkit.paintBordersFor(compositeTotalLiquido);
		sctnTotalLiquido.setClient(compositeTotalLiquido);
		compositeTotalLiquido.setLayout(new GridLayout(1, false));
		
		lblTotalLiquido = new Label(compositeTotalLiquido, SWT.NONE);
		lblTotalLiquido.setFont(SWTResourceManager.getFont("Tahoma", 12, SWT.BOLD));
		lblTotalLiquido.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.adapt(lblTotalLiquido, true, true);
		// The totals show zero until atualizarTotais first runs after a check change.
		lblQtdItens.setText("0");
		lblTotal.setText(NumberFormat.getCurrencyInstance().format(BigDecimal.ZERO));
		lblTotaldesconto.setText(NumberFormat.getCurrencyInstance().format(BigDecimal.ZERO));
		lblTotalLiquido.setText(NumberFormat.getCurrencyInstance().format(BigDecimal.ZERO));
		
		TabItem tbtmAuxiliarConvertidos = new TabItem(tabFolderVendas, SWT.NONE);
		tbtmAuxiliarConvertidos.setText("Auxiliares Convertidos");
		
		Composite compositeAuxiliarConvertidos = new Composite(tabFolderVendas, SWT.NONE);
		tbtmAuxiliarConvertidos.setControl(compositeAuxiliarConvertidos);
		formToolkit.paintBordersFor(compositeAuxiliarConvertidos);
		compositeAuxiliarConvertidos.setLayout(new GridLayout(1, false));
		
		tvAuxiliarConvertido = new TableViewer(compositeAuxiliarConvertidos, SWT.BORDER);
		tvAuxiliarConvertido.setContentProvider(ArrayContentProvider.getInstance());
		// Shares the text filter with the sales table. This table has no check boxes and adds two
		// columns read from indices 13 and 12.
		tvAuxiliarConvertido.addFilter(filtro);
		
		Table tableConvertidos = tvAuxiliarConvertido.getTable();
		tableConvertidos.setLinesVisible(true);
		tableConvertidos.setHeaderVisible(true);
		tableConvertidos.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(tableConvertidos);
		
		TableViewerColumn tvcDataVendaConvertido = new TableViewerColumn(tvAuxiliarConvertido, SWT.NONE);
		new TableViewerColumnSorter(tvcDataVendaConvertido) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				if (obj[2] != null) {
					return obj[2].toString();
				}
				return "";
			}
		};
		tvcDataVendaConvertido.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if(obj[2] != null){
					try {
						return DateFormat.getInstance().format(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(obj[2].toString()));
					} catch (ParseException e) {
						log.error("Erro ao tentar converter a data de emissão. " + e);
						return "";
					}
				}
				return "";
			}
		});
		TableColumn tblclmnDataVendaConvertido = tvcDataVendaConvertido.getColumn();
		tblclmnDataVendaConvertido.setWidth(110);
		tblclmnDataVendaConvertido.setText("Data venda");
		
		TableViewerColumn tvcValorConvertido = new TableViewerColumn(tvAuxiliarConvertido, SWT.NONE);
		new TableViewerColumnSorter(tvcValorConvertido) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				if(obj[3] != null){
					return Double.parseDouble(obj[3].toString());
				}
				return 0d;
			}
		};	
		tvcValorConvertido.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if(obj[3] != null){
					return NumberFormat.getCurrencyInstance(FormatterHelper.BRAZIL).format(obj[3]);
				}
				return NumberFormat.getCurrencyInstance().format(0);
			}
		});
		TableColumn tblclmnValorConvertido = tvcValorConvertido.getColumn();
		tblclmnValorConvertido.setWidth(100);
		tblclmnValorConvertido.setText("Valor da venda");
		
		TableViewerColumn tvcDescontoConvertido = new TableViewerColumn(tvAuxiliarConvertido, SWT.NONE);
		new TableViewerColumnSorter(tvcDescontoConvertido) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				if(obj[4] != null){
					return Double.parseDouble(obj[4].toString());
				}
				return 0d;
			}
		};	
		tvcDescontoConvertido.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if(obj[4] != null){
					return NumberFormat.getCurrencyInstance(FormatterHelper.BRAZIL).format(obj[4]);
				}
				return NumberFormat.getCurrencyInstance().format(0);
			}
		});
		TableColumn tblclmnDescontoConvertido = tvcDescontoConvertido.getColumn();
		tblclmnDescontoConvertido.setWidth(80);
		tblclmnDescontoConvertido.setText("Desconto");
		
		TableViewerColumn tvcTrocoConvertido = new TableViewerColumn(tvAuxiliarConvertido, SWT.NONE);
		new TableViewerColumnSorter(tvcTrocoConvertido) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				if(obj[5] != null){
					return Double.parseDouble(obj[5].toString());
				}
				return 0d;
			}
		};	
		tvcTrocoConvertido.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if(obj[5] != null){
					return NumberFormat.getCurrencyInstance(FormatterHelper.BRAZIL).format(obj[5]);
				}
				return NumberFormat.getCurrencyInstance().format(0);
			}
		});
		TableColumn tblclmnTrocoConvertido = tvcTrocoConvertido.getColumn();
		tblclmnTrocoConvertido.setWidth(80);
		tblclmnTrocoConvertido.setText("Troco");
		
		TableViewerColumn tvcValorRecebidoConvertido = new TableViewerColumn(tvAuxiliarConvertido, SWT.NONE);
		new TableViewerColumnSorter(tvcValorRecebidoConvertido) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				if(obj[6] != null){
					return Double.parseDouble(obj[6].toString());
				}
				return 0d;
			}
		};	
		tvcValorRecebidoConvertido.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if(obj[6] != null){
					return NumberFormat.getCurrencyInstance(FormatterHelper.BRAZIL).format(obj[6]);
				}
				return NumberFormat.getCurrencyInstance().format(0);
			}
		});
		TableColumn tblclmnValorRecebidoConvertido = tvcValorRecebidoConvertido.getColumn();
		tblclmnValorRecebidoConvertido.setWidth(100);
		tblclmnValorRecebidoConvertido.setText("Valor recebido");
		
		TableViewerColumn tvcNumeroConvertido = new TableViewerColumn(tvAuxiliarConvertido, SWT.NONE);
		new TableViewerColumnSorter(tvcNumeroConvertido) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				if(obj[0] != null){
					return Long.parseLong(obj[0].toString());
				}
				return 0L;
			}
		};	
		tvcNumeroConvertido.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if(obj[0] != null){
					return obj[0].toString();
				}
				return "";
			}
		});
		TableColumn tblclmnNmeroConvertido = tvcNumeroConvertido.getColumn();
		tblclmnNmeroConvertido.setWidth(70);
		tblclmnNmeroConvertido.setText("Número");
		
		TableViewerColumn tvcCpfCnpjConvertido = new TableViewerColumn(tvAuxiliarConvertido, SWT.NONE);
		new TableViewerColumnSorter(tvcCpfCnpjConvertido) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				if(obj[9] != null){
					return obj[9].toString();
				}
				return "";
			}
		};	
		tvcCpfCnpjConvertido.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if(obj[9] != null){
					return obj[9].toString();
				}
				return "";
			}
		});
		TableColumn tblclmnCpfCnpjConvertido = tvcCpfCnpjConvertido.getColumn();
		tblclmnCpfCnpjConvertido.setWidth(120);
		tblclmnCpfCnpjConvertido.setText("CPF/CNPJ");
		
		TableViewerColumn tvcNomeClienteConvertido = new TableViewerColumn(tvAuxiliarConvertido, SWT.NONE);
		tvcNomeClienteConvertido.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if(obj[8] != null){
					return obj[8].toString();
				}
				return "";
			}
		});
		TableColumn tblclmnNomeClienteConvertido = tvcNomeClienteConvertido.getColumn();
		tblclmnNomeClienteConvertido.setWidth(220);
		tblclmnNomeClienteConvertido.setText("Nome cliente");
		
		TableViewerColumn tvcTipoDocumentoConvertido = new TableViewerColumn(tvAuxiliarConvertido, SWT.NONE);
		tvcTipoDocumentoConvertido.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if(obj[13] == null){
					return "";
				}
				return obj[13].toString();
			}
		});
		TableColumn tblclmnTipoDocumentoConvertido = tvcTipoDocumentoConvertido.getColumn();
		tblclmnTipoDocumentoConvertido.setWidth(90);
		tblclmnTipoDocumentoConvertido.setText("Tipo Documento");
		
		TableViewerColumn tvcNumeroDocumento = new TableViewerColumn(tvAuxiliarConvertido, SWT.NONE);
		tvcNumeroDocumento.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if(obj[12] == null){
					return "";
				}
				return obj[12].toString();
			}
		});
		TableColumn tblclmnNumeroDocumento = tvcNumeroDocumento.getColumn();
		tblclmnNumeroDocumento.setWidth(80);
		tblclmnNumeroDocumento.setText("Número");
		
		// The refresh action built in the constructor becomes a toolbar button of the form.
		frmConsultaDeVendas.getToolBarManager().add(actionAtualizar);
		
		Label lblInformativo = new Label(frmConsultaDeVendas.getHead(), SWT.NONE);
		lblInformativo.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.ITALIC));
		frmConsultaDeVendas.setHeadClient(lblInformativo);
		formToolkit.adapt(lblInformativo, true, true);
		lblInformativo.setText("Documentos fiscais de venda (nota fiscal de venda a consumidor - modelo 2) emitidos simultâneamente a emissão de NFC-e, conforme Resolução 145/2015.");
		
		// update(true) makes the toolbar create the item for the action added above. Without it
		// the button may not appear.
		frmConsultaDeVendas.getToolBarManager().update(true);
	}

	/**
	 * Opens the configuration dialog with the given rows, the client, the view's cpfCnpj and the
	 * name. On OK, the conversion job is built from the dialog's getters rather than from the
	 * arguments. Neither table is searched again here, so converted rows change tabs only at the
	 * next search, refresh or setFocus.
	 */
	protected void converterAuxiliar(List<Object> auxiliares, ClienteFornecedor cliente, String nomeCliente) {
		ConfiguracaoConversaoNotaContabilDialog dialog = new ConfiguracaoConversaoNotaContabilDialog(cliente, cpfCnpj, nomeCliente, auxiliares);
		if(dialog.open() == Dialog.OK){
			final JobConverterAuxiliaresNotaContabil jobConverter = new JobConverterAuxiliaresNotaContabil(dialog.getListaAuxiliares(), dialog.getModelo(), dialog.getCliente(), dialog.getCpfCnpj(), dialog.getNomeCliente());
			jobConverter.addJobChangeListener(new JobChangeAdapter(){
				@Override
				public void done(final IJobChangeEvent event) {
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							// The done callback runs off the UI thread, so the result is handled
							// inside asyncExec. Success opens the note built by the job in its
							// editor. On failure, the job's error status is shown if its error
							// text is non-empty; otherwise a generic notification appears.
							if(event.getResult().isOK()){
								VelvonorEditor.abrirEditor(new NotaContabilEditorInput(jobConverter.getNotaContabil()), "br.com.velvonor.notaContabil.notaContabilEditor");
							} else 
								if(!jobConverter.getError().isEmpty()){
									MessageHelper.openErrorStatus("Não foi possível converter o Auxiliar de Vendas", jobConverter.getError());
								} else {
									NotifierHelper.notifyErro("Ocorreu um erro ao tentar converter os auxiliares");
								}
						}
					});
				}
			});
			// Marked as user-started, unlike the two searches, which run with setUser(false).
			jobConverter.setUser(true);
			jobConverter.schedule();
		}
	}

	/**
	 * A null client clears the client, the document and both text boxes. cpfCnpj is copied from
	 * the client without going through validacaoCpfCnpj.
	 */
	protected void setDadosCliente(ClienteFornecedor cliente) {
		this.cliente = cliente;
        cpfCnpj = cliente != null ? cliente.getCpfCnpj() : "";
		txtCliente.setText(cliente != null ? cliente.getNome() : "");
		txtCpfCnpj.setText(cpfCnpj);
	}

	@Override
	public void setFocus() {
		// Each time the view gains focus, both searches run again with the current picker values,
		// so coming back to the view reloads both tabs.
		setarData();
		buscarAuxiliaresConversao();
		buscarAuxiliaresConvertidos();
	}
	
	public void buscarAuxiliaresConversao() {
		// Each job fills its own list on a worker thread. The field and the table are only given
		// that list in the done callback, on the UI thread.
		vendasAux = Lists.newArrayList();
		final List<AuxiliarVenda> resultado = Lists.newArrayList();
		final Job jobBuscarAuxiliaresParaConversao = new Job("Buscando auxiliares para conversão") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				monitor.beginTask("Buscando auxiliares para conversão", IProgressMonitor.UNKNOWN);
				// The job reads somenteSemCpf, cpfCnpj, cliente and the dates when it runs, not
				// when it is scheduled. A change in the filter between scheduling and running is
				// therefore picked up by the search.
				// When "somente sem CPF" is off, the search is narrowed by CPF/CNPJ, client and
				// the "incluir sem CPF" flag. When it is on, only the period is used and any
				// client or document is ignored.
				if(!somenteSemCpf){
					resultado.addAll(service.getVendasPeriodoAtivas(dataInicial, dataFinal, cpfCnpj, cliente, incluirSemCpf));
				} else {
					resultado.addAll(service.getVendasPeriodoSomenteSemCpfAtivas(dataInicial, dataFinal));
				}
				return Status.OK_STATUS;
			}
		};
		jobBuscarAuxiliaresParaConversao.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(final IJobChangeEvent event) {
				// done runs for every outcome, so even a failed or cancelled search replaces the
				// table with whatever was collected, possibly an empty list. run itself never
				// checks the monitor for cancellation.
				Display.getDefault().asyncExec(() -> { 
						vendasAux = resultado;
						atualizarTabelaConversao();
				});
			}
		});
		jobBuscarAuxiliaresParaConversao.setUser(false);
		jobBuscarAuxiliaresParaConversao.schedule();
	}
	
	private void atualizarTabelaConversao(){
		// The guard covers callbacks that arrive after the view has been closed. Without it,
		// setInput would touch a disposed table.
		if (tvAuxiliarVendas != null && !tvAuxiliarVendas.getTable().isDisposed()) {
			tvAuxiliarVendas.setInput(vendasAux);
			tvAuxiliarVendas.refresh();
		}
	}
	
	private void atualizarTabelaConvertidos(){
		if (tvAuxiliarConvertido != null && !tvAuxiliarConvertido.getTable().isDisposed()) {
			// vendasConvertidas becomes the table's input object, which is why clearing that list
			// and refreshing empties this tab.
			tvAuxiliarConvertido.setInput(vendasConvertidas);
			tvAuxiliarConvertido.refresh();
		}
	}
	
	/**
	 * Busca os auxiliares que já forma convertidos
	 */
	private void buscarAuxiliaresConvertidos() {
		// Same pattern as the sale search: the job fills its own list off the UI thread, which
		// replaces the field and is shown in done(). Unlike the sale search, this one always uses
		// the client and CPF/CNPJ filter, whatever somenteSemCpf is set to.
		vendasConvertidas = Lists.newArrayList();
		final List<AuxiliarVenda> resultadoConvertidos = Lists.newArrayList();
		final Job jobAuxiliaresConvertidos = new Job("Buscando auxiliares convertidos") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				monitor.beginTask("Buscando auxiliares convertidos", IProgressMonitor.UNKNOWN);
				// incluirSemCpf is applied here as well, together with the client and the
				// document.
				resultadoConvertidos.addAll(service.getAuxiliaresConvertidos(dataInicial, dataFinal, cpfCnpj, cliente, incluirSemCpf));
				return Status.OK_STATUS;
			}
		};
		jobAuxiliaresConvertidos.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(final IJobChangeEvent event) {
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						vendasConvertidas = resultadoConvertidos;
						atualizarTabelaConvertidos();
					}
				});
			}
		});
		jobAuxiliaresConvertidos.setUser(false);
		jobAuxiliaresConvertidos.schedule();
	}
	
	/**
	 * An empty picker is first set to new Date(). Both fields are then copied from the pickers, so
	 * every search that follows reads the values shown on screen.
	 */
	private void setarData() {
		if (dtInicial.getValue() == null) {
			dtInicial.setValue(new Date());
		}

		if (dtFinal.getValue() == null) {
			dtFinal.setValue(new Date());
		}

		dataInicial = dtInicial.getValue();
		dataFinal = dtFinal.getValue();
	}

	/**
	 * Recomputes every label from the checked rows only. Rows hidden by the text filter are not
	 * table items, so they are left out of the count and the sums.
	 */
	private void atualizarTotais() {
		int qtdItens = 0;
		BigDecimal valorTotal = BigDecimal.ZERO;
		BigDecimal valorTotalDesc = BigDecimal.ZERO;
		BigDecimal valorLiquido = BigDecimal.ZERO;
		for (Object obje : tvAuxiliarVendas.getCheckedElements()) {
			Object[] obj = (Object[]) obje;
			// Index 11 holds a per-row item quantity. It is added as an integer, so the label
			// shows items, not rows.
			qtdItens += new Integer(obj[11].toString());
			// Index 3 is treated as the net value and index 4 as the discount, so the gross total
			// is their sum. Example: rows of 90.00 with discount 10.00 and 50.00 with discount 0
			// give Total 150.00, discounts 10.00 and net 140.00.
			valorTotal = valorTotal.add(new BigDecimal(obj[3].toString()).add(new BigDecimal(obj[4].toString())));
			valorTotalDesc = valorTotalDesc.add(new BigDecimal(obj[4].toString()));
			valorLiquido = valorLiquido.add(new BigDecimal(obj[3].toString()));
		}

		lblQtdItens.setText(String.valueOf(qtdItens));
		// The totals use the default locale's currency, while the table columns use the Brazilian
		// format.
		lblTotal.setText(NumberFormat.getCurrencyInstance().format(valorTotal));
		lblTotaldesconto.setText(NumberFormat.getCurrencyInstance().format(valorTotalDesc));
		lblTotalLiquido.setText(NumberFormat.getCurrencyInstance().format(valorLiquido));
	}
	
	/**
	 * Sets the text on the filter shared by both viewers, then refreshes each one so both tabs
	 * apply it.
	 */
	protected void atualizatSearchText() {
		filtro.setSearchText(txtFiltro.getText());
		tvAuxiliarVendas.refresh();
		tvAuxiliarConvertido.refresh();
	}
	
	/**
	 * Branches on the length of the string returned by FormatterHelper.getNumbers. A length of 11
	 * is checked as a CPF, 14 as a CNPJ, and any other length fails; for example, a 12-character
	 * result reaches the last branch. Each failure shows its own notification before returning
	 * false, so the caller only resets state.
	 */
	private boolean validacaoCpfCnpj() {
		String cpfCnpjText = FormatterHelper.getNumbers(txtCpfCnpj.getText());
		if (cpfCnpjText.length() == 11) {
			if (!CpfValidator.isCPF(cpfCnpjText)) {
				NotifierHelper.notifyErro("Ocorreu um erro", "O CPF informado é inválido");
				return false;
			}
		} else if (cpfCnpjText.length() == 14) {
			CnpjValidator cnpjValidator = new CnpjValidator();
			if (!cnpjValidator.isValid(cpfCnpjText, null)) {
				NotifierHelper.notifyErro("Ocorreu um erro", "O CNPJ informado é inválido");
				return false;
			}
		} else {
			NotifierHelper.notifyErro("Ocorreu um erro", "O número informado não corresponde a um CPF/CNPJ");
			return false;
		}
		
		return true;
	}
}
