/*
 * Shows the store's voucher credit entries in a filterable table inside an Eclipse RCP view, with
 * toolbar actions to reload the list and create a voucher, and a table context menu to cancel or
 * view entries. The refresh action runs a background job that loads the entries into the shared
 * vales field, and a UI step then sets that list as the table input. Typing in the search box
 * updates a ValeCompraFilter and re-filters the rows. The voucher wording in every label comes
 * from a preference read once, when the view object is built. The constructor creates the actions
 * before createPartControl places them on the toolbar, and every setFocus call reloads the list.
 */
package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.exceptions.PreferenciasInvalidasException;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.services.PreferenciaService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.MovimentacaoCreditoEntradaViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.PreferenciaFinanceiraViewModel;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.CreditoCliente;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.MovimentacaoCreditoEntrada;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.StatusCreditoValeClienteEnum;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.TipoCreditoValeClienteEnum;
import br.com.velvonor.ecf.telas.dialogs.ErroDialog;
import br.com.velvonor.ecf.telas.dialogs.VisualizarValeDialog;
import br.com.velvonor.ecf.telas.filtros.ValeCompraFilter;

import de.ralfebert.rcputils.concurrent.UIProcess;

import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

public class ValeComprasView extends ViewPart {
	
	public static final String ID = "br.com.velvonor.ecf.valeComprasViews";
	/**
	 * Every form widget below is created through this toolkit, which is bound to the default
	 * display when the field is initialised.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	/**
	 * Loads, creates and cancels voucher entries for the actions and the menu.
	 */
	private MovimentacaoCreditoEntradaViewModel viewModel = new MovimentacaoCreditoEntradaViewModel();
	/**
	 * Shared between the two steps of the refresh job: the background step writes it and the UI
	 * step reads it. It stays null until the first load finishes.
	 */
	private List<MovimentacaoCreditoEntrada> vales;
	private ValeCompraFilter filtro;
	/**
	 * Read only once, per view instance. Labels built from it keep that text until a new view
	 * instance is created.
	 */
	private String DESCRICAO_PARAMETRIZADA_VALES = new PreferenciaService().find().getDescricaoPadraoVales();
	private Text txtFiltro;
	private TableViewer tvVales;
	private Action acaoAtualizar;
	private Action acaoNovoValePresente;
	private Logger log = Logger.getLogger(ValeComprasView.class);
	
	/**
	 * The actions must exist before createPartControl adds them to the toolbar and before setFocus
	 * runs the refresh.
	 */
	public ValeComprasView() {
		createActions();
	}

	private void createActions() {
		acaoAtualizar = new Action("Atualizar lista de " + this.DESCRICAO_PARAMETRIZADA_VALES) {
			
			@Override
			public void run() {
				// The loaded list reaches the UI step only through the vales field, so this job
				// keeps no result of its own.
				UIProcess process = new UIProcess(ShellHelper.getActiveShell().getDisplay(), "Buscando " + DESCRICAO_PARAMETRIZADA_VALES) {

					@Override
					protected void runInUIThread() {
						// The view can be closed while the fetch is still running. Calling
						// setInput on a disposed table would raise an SWT error, so the result is
						// dropped instead.
						if(tvVales != null && ! tvVales.getTable().isDisposed()) {
							tvVales.setInput(vales);
							tvVales.refresh();
						}
					}

					@Override
					protected void runInBackground(IProgressMonitor monitor) {
						monitor.beginTask("Buscando os " + DESCRICAO_PARAMETRIZADA_VALES, IProgressMonitor.UNKNOWN);
						// Only entries of type VALE are loaded. Other credit types never appear in
						// this table.
						vales = viewModel.findAll(TipoCreditoValeClienteEnum.VALE);
						monitor.done();
						
					}
				};
				// Marks the job as started by the user, so the platform shows its progress instead
				// of running it silently.
				process.setUser(true);
				process.schedule();
			}
		};
		this.acaoAtualizar.setImageDescriptor(ResourceManager.getPluginImageDescriptor("funcoes/refresh16.png"));
		
		this.acaoNovoValePresente = new Action("Novo " + this.DESCRICAO_PARAMETRIZADA_VALES) {
			
			@Override
			public void run() {
				try {
					//Trecho de codigo que verifica se as preferencia está ok, senao abre um dialog de peferencia
					if(! PreferenciaHelper.isOKPreferenciaFinanceiraValeCreditoCliente()){
						PreferenciaFinanceiraViewModel prefViewModel = new PreferenciaFinanceiraViewModel();
						// The check compares identity with Status.CANCEL_STATUS. It matches only
						// when openDialog returns that shared constant, and then creation is
						// abandoned.
						if (prefViewModel.openDialog(new CreditoCliente()) == Status.CANCEL_STATUS) return;
					}
				} catch (PreferenciasInvalidasException e) {
					log.debug("Ocorreu um erro ao abrir o Dialog de vale/credito", e);
					new ErroDialog(e.getMessage()).setMensagem("Ocorreu um erro ao abrir o Dialog de vale/credito").open();
					return;
				}
				// The list reloads only after a successful creation. The reload is a scheduled
				// job, so the refresh on the next line still shows the old input, and the new
				// entry appears once the job's UI step runs.
				if(ValeComprasView.this.viewModel.novoValePresente().isOK()){
					acaoAtualizar.run();
					tvVales.refresh();
				}
			}
		};
		this.acaoNovoValePresente.setImageDescriptor(ImageEnum.ICONE_ADICIONAR.getImageDescriptor());
	}

	@Override
	public void createPartControl(Composite parent) {
		Form formVales = this.formToolkit.createForm(parent);
		formVales.setImage(ResourceManager.getPluginImage("venda/money32.png"));
		this.formToolkit.paintBordersFor(formVales);
		formVales.setText(this.DESCRICAO_PARAMETRIZADA_VALES);
		// Three grid columns hold the "Buscar" label, the search box and the shortcut label. The
		// table composite below spans all three.
		formVales.getBody().setLayout(new GridLayout(3, false));
		
		Control lblBuscar = this.formToolkit.createLabel(formVales.getBody(), "Buscar", SWT.NONE);
		lblBuscar.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		
		this.txtFiltro = this.formToolkit.createText(formVales.getBody(), "", SWT.SEARCH);
		this.txtFiltro.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// The filter and the viewer are assigned further down in this method, before any
				// key event can arrive, so both are set by the time this listener runs.
				filtro.setSearchText(txtFiltro.getText());
				tvVales.refresh();
			}
		});
		this.txtFiltro.setMessage("Filtro...");
		GridData gdTxtFiltro = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtFiltro.widthHint = 350;
		this.txtFiltro.setLayoutData(gdTxtFiltro);
		
		// No text is set on this label here, so it starts out empty.
		Label lblAtalho = new Label(formVales.getBody(), SWT.NONE);
		lblAtalho.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1));
		lblAtalho.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.ITALIC));
		this.formToolkit.adapt(lblAtalho, true, true);
		
		Composite composite = new Composite(formVales.getBody(), SWT.NONE);
		// Takes the extra vertical space of the form body but not the extra horizontal space.
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 3, 1));
		this.formToolkit.adapt(composite);
		this.formToolkit.paintBordersFor(composite);
		// TableColumnLayout sizes each column from the column data given to it. Every column below
		// registers a resizable pixel width.
		TableColumnLayout tclComposite = new TableColumnLayout();
		composite.setLayout(tclComposite);
		
		this.filtro = new ValeCompraFilter();
		this.tvVales = new TableViewer(composite, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
		// The filter is applied again on every refresh, so changing its search text and calling
		// refresh is enough to narrow the rows.
		this.tvVales.addFilter(this.filtro );
		Table tablVales = tvVales.getTable();
		tablVales.setHeaderVisible(true);
		tablVales.setLinesVisible(true);
		this.formToolkit.paintBordersFor(tablVales);
		
		TableViewerColumn tvcStatus = new TableViewerColumn(tvVales, SWT.NONE);
		tvcStatus.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((MovimentacaoCreditoEntrada) element).getStatus().getDescricao();
			}
			@Override
			public Image getImage(Object element) {
				MovimentacaoCreditoEntrada mov = (MovimentacaoCreditoEntrada)element;
				// VALIDO shows green, CANCELADO red and CONCLUIDO blue. Any other status gets text
				// but no icon.
				if(mov.getStatus().equals(StatusCreditoValeClienteEnum.VALIDO)){
					return ImageEnum.ICONE_BOLA_VERDE.getImage();
				}else if(mov.getStatus().equals(StatusCreditoValeClienteEnum.CANCELADO)){
					return ImageEnum.ICONE_BOLA_VERMELHA.getImage();
				}else if(mov.getStatus().equals(StatusCreditoValeClienteEnum.CONCLUIDO)){
					return ImageEnum.ICONE_BOLA_AZUL.getImage();
				}
				return null;
			}
		});
		TableColumn tblclmnStatus = tvcStatus.getColumn();
		tblclmnStatus.setText("Status");
		tclComposite.setColumnData(tblclmnStatus, new ColumnPixelData(120, true, true));
		
		TableViewerColumn tvcDataMovimentacao = new TableViewerColumn(tvVales, SWT.NONE);
		tvcDataMovimentacao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return FormatterHelper.formatDate(((MovimentacaoCreditoEntrada) element).getDataMovimentacao());
			}
		});
		TableColumn tblclmnDataMov = tvcDataMovimentacao.getColumn();
		tclComposite.setColumnData(tblclmnDataMov, new ColumnPixelData(100, true, true));
		tblclmnDataMov.setText("Data/Hora");
		
		TableViewerColumn tvcNumeroVale = new TableViewerColumn(tvVales, SWT.NONE);
		tvcNumeroVale.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((MovimentacaoCreditoEntrada) element).getHashVale();
			}
		});
		TableColumn tblclmnNumeroVale = tvcNumeroVale.getColumn();
		tclComposite.setColumnData(tblclmnNumeroVale, new ColumnPixelData(152, true, true));
		tblclmnNumeroVale.setText("N° do " + this.DESCRICAO_PARAMETRIZADA_VALES);
		
		TableViewerColumn tvcCliente = new TableViewerColumn(tvVales, SWT.NONE);
		tvcCliente.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// An entry with no CreditoCliente shows empty Cliente and Cpf/Cnpj cells instead
				// of failing on the null.
				if(((MovimentacaoCreditoEntrada) element).getCreditoCliente() == null) return "";
				return ((MovimentacaoCreditoEntrada) element).getCreditoCliente().getClienteFornecedor().getNome();
			}
		});
		TableColumn tblclmnCliente = tvcCliente.getColumn();
		tclComposite.setColumnData(tblclmnCliente, new ColumnPixelData(150, true, true));
		tblclmnCliente.setText("Cliente");
		
		TableViewerColumn tvcCpfCnpj = new TableViewerColumn(tvVales, SWT.NONE);
		tvcCpfCnpj.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				if(((MovimentacaoCreditoEntrada) element).getCreditoCliente() == null) return "";
				return ((MovimentacaoCreditoEntrada) element).getCreditoCliente().getClienteFornecedor().getCpfCnpj();
			}
		});
		TableColumn tblclmnCpfcnpj = tvcCpfCnpj.getColumn();
		tclComposite.setColumnData(tblclmnCpfcnpj, new ColumnPixelData(150, true, true));
		tblclmnCpfcnpj.setText("Cpf/Cnpj");
		
		TableViewerColumn tvcTipo = new TableViewerColumn(tvVales, SWT.NONE);
		tvcTipo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((MovimentacaoCreditoEntrada) element).getTipo().getDescricao();
			}
		});
		TableColumn tblclmnTipo = tvcTipo.getColumn();
		tclComposite.setColumnData(tblclmnTipo, new ColumnPixelData(120, true, true));
		tblclmnTipo.setText("Tipo");
		
		TableViewerColumn tvcValor = new TableViewerColumn(tvVales, SWT.NONE);
		tvcValor.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				MovimentacaoCreditoEntrada movimentacaoCreditoEntrada = (MovimentacaoCreditoEntrada) element;
				// The amount goes to the money formatter as its toString text, so the formatter
				// has to accept that string form.
				return FormatterHelper.formatarValorMonetario(movimentacaoCreditoEntrada.getValor().toString());
			}
		});
		TableColumn tblclmnValor = tvcValor.getColumn();
		tblclmnValor.setText("Valor");
		tclComposite.setColumnData(tblclmnValor, new ColumnPixelData(130, true, true));
		
		TableViewerColumn tvcObs = new TableViewerColumn(tvVales, SWT.NONE);
		tvcObs.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((MovimentacaoCreditoEntrada) element).getObservacao();
			}
		});
		TableColumn tblclmnObs = tvcObs.getColumn();
		tblclmnObs.setText("Observação");
		tclComposite.setColumnData(tblclmnObs, new ColumnPixelData(250, true, true));
		
		Menu menu = new Menu(tablVales);
		tablVales.setMenu(menu);
		
		MenuItem mntmCancelarVale = new MenuItem(menu, SWT.NONE);
		mntmCancelarVale.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The table allows several selected rows, but only the single object
				// SelectionHelper takes from the selection is passed on. On success the user gets
				// a notice and the list reloads.
				if(viewModel.cancelarValePresente(SelectionHelper.getObject(tvVales.getSelection())).isOK()){
					NotifierHelper.notifySuccess("Vale cancelado", "O " + DESCRICAO_PARAMETRIZADA_VALES + " foi cancelado com sucesso");
					acaoAtualizar.run();
				}
					
			}
		});
		mntmCancelarVale.setImage(ImageEnum.ICONE_CANCELAR.getImage());
		mntmCancelarVale.setText("Cancelar " + this.DESCRICAO_PARAMETRIZADA_VALES);
		
		MenuItem mntmImprimirVale = new MenuItem(menu, SWT.NONE);
		mntmImprimirVale.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Opens the view dialog for the current selection. The same happens from outside
				// through the public visualizarVale.
				visualizarVale();
			}
		});
		mntmImprimirVale.setImage(ImageEnum.ICONE_RELATORIO.getImage());
		mntmImprimirVale.setText("Visualizar " + this.DESCRICAO_PARAMETRIZADA_VALES);
		
		// Actions show on the toolbar in the order they are added: create, then refresh.
		// update(true) forces the toolbar to display them.
		formVales.getToolBarManager().add(this.acaoNovoValePresente);
		formVales.getToolBarManager().add(this.acaoAtualizar);
		formVales.getToolBarManager().update(true);

		// The input is not set here. The table stays empty until the refresh action supplies
		// vales, which setFocus triggers.
		this.tvVales.setContentProvider(ArrayContentProvider.getInstance());
		
		
	}
	
	/**
	 * Passes every selected entry, as a list, to the view dialog. The dialog receives the list
	 * even when nothing is selected.
	 */
	public void visualizarVale() {
		List<MovimentacaoCreditoEntrada> valeSelecionado = SelectionHelper.getObjects(tvVales.getSelection());
		VisualizarValeDialog verVale = new VisualizarValeDialog(valeSelecionado);
		verVale.open();
	}

	@Override
	public void setFocus() {
		this.acaoAtualizar.run();
	}

}
