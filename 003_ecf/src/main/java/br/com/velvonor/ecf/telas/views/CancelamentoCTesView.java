/*
 * An Eclipse workbench view lists transport documents (Cte) in a sortable table that the user can
 * filter and cancel. A radio group picks between the normal list and, for Minas Gerais companies
 * only, the extemporaneous list. The toolbar refresh action and setFocus reload whichever list
 * matches the selected radio, through one of the two buscar methods. A single CteFilter is shared
 * between the search box and the table viewer, so typing narrows the rows already loaded without
 * calling the service. The table's context menu hands the selected row to the view model to cancel
 * it.
 */
package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.services.CteService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.cte.ConhecimentoTransporteViewModel;
import br.com.velvonor.ecf.dominio.modelo.cte.Cte;
import br.com.velvonor.ecf.telas.filtros.CteFilter;

import com.ibm.icu.text.DecimalFormat;

import java.text.DateFormat;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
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
import org.eclipse.swt.widgets.Group;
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
import org.eclipse.wb.swt.TableViewerColumnSorter;

public class CancelamentoCTesView extends ViewPart {

	/**
	 * Passed to the view model together with the selected Cte when cancellation is requested from
	 * the context menu.
	 */
	public static final String ID = "br.com.velvonor.ecf.telas.views.cancelamentoCTesView";
	private ConhecimentoTransporteViewModel viewModel;
	private CteService cteService = new CteService();
	/**
	 * One filter instance lives for the whole view: the key listener updates its search text and
	 * the viewer applies it. The typed text therefore still applies after the input is replaced by
	 * a reload.
	 */
	private CteFilter filtro = new CteFilter();
	/**
	 * Built at field initialisation on the default display, so it exists before createPartControl
	 * uses it to create and adapt every widget.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());

	private Table tableCtes;
	private TableViewer tvCtes;
	private Text txtFiltro;
	private Action actionAtualizar;
	private Button btnCancelamentoNormal;
	private MenuItem mnCancelar;
	private Label lblAmbiente;
	
	public CancelamentoCTesView() {
		viewModel = new ConhecimentoTransporteViewModel();
		// The refresh action is created here, before any widget exists, so createPartControl can
		// add it to the toolbar.
		createActions();
		if (cteService == null) {
			cteService = new CteService();
		}
	}

	private void createActions() {

		this.actionAtualizar = new Action("Atualizar") {
			@Override
			public void run() {
				// Reloads the list for the selected radio, so the toolbar button and setFocus stay in
				// step with the chosen mode. It reads the button, so it must not run before
				// createPartControl.
				if (btnCancelamentoNormal.getSelection()) {
					buscarCtesCancelaveis();
				} else {
					buscarCTesCancelaveisExtemporaneo();
				}
			}
		};
		// The icon is loaded from this plugin's bundle by its relative path.
		this.actionAtualizar.setImageDescriptor(ResourceManager.getPluginImageDescriptor("br.com.velvonor.ecf", "assets/funcoes/refresh16.png"));
	}

	/**
	 * Create contents of the view part.
	 * 
	 * @param parent
	 */
	@Override
	public void createPartControl(Composite parent) {

		// FillLayout lets the single form take the whole view area.
		parent.setLayout(new FillLayout(SWT.HORIZONTAL));
		
		Form frmConhecimentosDeTransporte = formToolkit.createForm(parent);
		frmConhecimentosDeTransporte.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/nfe/nfeCancelar32.png"));
		formToolkit.paintBordersFor(frmConhecimentosDeTransporte);
		frmConhecimentosDeTransporte.setText("Conhecimentos de transporte canceláveis");
		// Two columns: the label and the search box share the first row, while the type group and
		// the table each span both columns.
		frmConhecimentosDeTransporte.getBody().setLayout(new GridLayout(2, false));
		
		Label lblBuscar = new Label(frmConhecimentosDeTransporte.getBody(), SWT.NONE);
		lblBuscar.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblBuscar.setText("Buscar");
		formToolkit.adapt(lblBuscar, true, true);
		
		txtFiltro = new Text(frmConhecimentosDeTransporte.getBody(), SWT.BORDER | SWT.SEARCH);
		txtFiltro.setMessage("Filtro...");
		txtFiltro.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Commas become dots before the text reaches the filter, so typing 1,50 gives the
				// filter 1.50. The refresh re-runs the filter over the rows already loaded and
				// does not reload them from the service.
				filtro.setSearchText(txtFiltro.getText().replace(",", "."));
				tvCtes.refresh();
			}
		});
		final GridData gd_txtFiltro = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		// Width hint keeps the search box at 350 pixels instead of letting grab-excess stretch it
		// across the row.
		gd_txtFiltro.widthHint = 350;
		txtFiltro.setLayoutData(gd_txtFiltro);
		formToolkit.adapt(txtFiltro, true, true);
		
		Group grpTipo = new Group(frmConhecimentosDeTransporte.getBody(), SWT.NONE);
		grpTipo.setLayout(new GridLayout(3, false));
		grpTipo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		grpTipo.setText("Tipo");
		formToolkit.adapt(grpTipo);
		formToolkit.paintBordersFor(grpTipo);

		btnCancelamentoNormal = new Button(grpTipo, SWT.RADIO);
		formToolkit.adapt(btnCancelamentoNormal, true, true);
		btnCancelamentoNormal.setToolTipText("Conhecimento eletronicos disponíveis para cancelamento dentro do período estipulado pela SEFAZ de 7 dias após a autorização");
		btnCancelamentoNormal.setText("Cancelamento normal ( 7 dias )");
		btnCancelamentoNormal.setImage(ImageEnum.ICONE_BOLA_AZUL.getImage());
		btnCancelamentoNormal.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				buscarCtesCancelaveis();
			}
		});
		// Normal mode is the default. Setting the selection in code does not fire the selection
		// listener, so no list is loaded here; the action reads this state when it runs.
		btnCancelamentoNormal.setSelection(true);
		
		// The extemporaneous radio exists only when the logged company's state is Minas Gerais.
		// Otherwise the normal radio stays selected and the refresh action can only take its
		// normal branch. Radios in the same group exclude each other, which is what lets the
		// action decide by checking only btnCancelamentoNormal.
		if (EmpresaHelper.getEstadoEmpresaLogada().isMinasGerais()) {
			final Button btnCancelamentoExtemporneo = new Button(grpTipo, SWT.RADIO );
			formToolkit.adapt(btnCancelamentoExtemporneo, true, true);
			btnCancelamentoExtemporneo.setToolTipText("Notas fiscais disponíveis para cancelamento extemporâneo, onde será aceito o cancelamento, ficando sujeito a multa");
			btnCancelamentoExtemporneo.setText("Cancelamento extemporâneo (Ilimitado)");
			btnCancelamentoExtemporneo.setImage(ImageEnum.ICONE_BOLA_ROXA.getImage());
			btnCancelamentoExtemporneo.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(final SelectionEvent e) {
					buscarCTesCancelaveisExtemporaneo();
				}
			});
		}

		tvCtes = new TableViewer(frmConhecimentosDeTransporte.getBody(), SWT.BORDER | SWT.FULL_SELECTION);
		// The filter is registered before the first input, so it already applies when the table is
		// first filled.
		tvCtes.addFilter(filtro);
		tvCtes.setContentProvider(ArrayContentProvider.getInstance());
		// The first contents come from findAll. They stay until the refresh action replaces them
		// with one of the two cancellable lists.
		tvCtes.setInput(cteService.findAll());
		tableCtes = tvCtes.getTable();
		tableCtes.setHeaderVisible(true);
		tableCtes.setLinesVisible(true);		
		tableCtes.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		formToolkit.paintBordersFor(tableCtes);
		
		TableViewerColumn tvcNumero = new TableViewerColumn(this.tvCtes, SWT.NONE);
		// getValue returns the raw number for the sorter to compare, while the label provider
		// shows its text form.
		new TableViewerColumnSorter(tvcNumero) {
			@Override
			protected Object getValue(Object o) {
				return ((Cte) o).getNumero();
			}
		};
		tvcNumero.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Cte cte = (Cte) element;
				return cte.getNumero().toString();
			}
		});
		TableColumn tblclmnCodigo = tvcNumero.getColumn();
		tblclmnCodigo.setWidth(60);
		tblclmnCodigo.setText("Número");
		
		TableViewerColumn tvcDataEmissao = new TableViewerColumn(this.tvCtes, SWT.NONE);
		new TableViewerColumnSorter(tvcDataEmissao) {
			@Override
			protected Object getValue(Object o) {
				return ((Cte) o).getDataEmissao();
			}
		};
		tvcDataEmissao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Cte cte = (Cte) element;
				// A new default-locale date formatter is built for each cell, so the date text
				// follows the machine's locale.
				return DateFormat.getDateInstance().format(cte.getDataEmissao());
			}
		});
		TableColumn tblclmnDataEmissao = tvcDataEmissao.getColumn();
		tblclmnDataEmissao.setWidth(120);
		tblclmnDataEmissao.setText("Data emissão");
		
		TableViewerColumn tvcCfop = new TableViewerColumn(this.tvCtes, SWT.NONE);
		new TableViewerColumnSorter(tvcCfop) {
			@Override
			protected Object getValue(Object o) {
				return ((Cte) o).getCfop().getCodigo();
			}
		};
		tvcCfop.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Cte cte = (Cte) element;
				return cte.getCfop().getCodigo();
			}
		});
		TableColumn tblclmnCfop = tvcCfop.getColumn();
		tblclmnCfop.setWidth(50);
		tblclmnCfop.setText("CFOP");
		
		TableViewerColumn tvcTipoTomador = new TableViewerColumn(this.tvCtes, SWT.NONE);
		new TableViewerColumnSorter(tvcTipoTomador) {
			@Override
			protected Object getValue(Object o) {
				return ((Cte) o).getTipoTomador();
			}
		};
		tvcTipoTomador.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Cte cte = (Cte) element;
				return cte.getTipoTomador().getDescricao();
			}
		});
		TableColumn tblclmnTipoTomador = tvcTipoTomador.getColumn();
		tblclmnTipoTomador.setWidth(95);
		tblclmnTipoTomador.setText("Tipo tomador");
		
		TableViewerColumn tvcRemetente = new TableViewerColumn(this.tvCtes, SWT.NONE);
		new TableViewerColumnSorter(tvcRemetente) {
			@Override
			protected Object getValue(Object o) {
				// A Cte with no sender sorts by an empty string, so such rows group together and
				// show a blank cell.
				Cte cte = (Cte) o;
				if (cte.getRemetente() != null) {
					return cte.getRemetente().getNomeFantasia();
				}
				return "";
			}
		};
		tvcRemetente.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Cte cte = (Cte) element;
				if (cte.getRemetente() != null) {
					return cte.getRemetente().getNomeFantasia();
				}
				return "";
			}
		});
		TableColumn tblclmnRemetente = tvcRemetente.getColumn();
		tblclmnRemetente.setWidth(120);
		tblclmnRemetente.setText("Remetente");
		
		TableViewerColumn tvcDestinatario = new TableViewerColumn(this.tvCtes, SWT.NONE);
		new TableViewerColumnSorter(tvcDestinatario) {
			@Override
			protected Object getValue(Object o) {
				Cte cte = (Cte) o;
				// Same null handling as the sender column: a missing recipient sorts and displays
				// as an empty string.
				if (cte.getDestinatario() != null) {
					return cte.getDestinatario().getNomeFantasia();
				}
				return "";
			}
		};
		tvcDestinatario.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Cte cte = (Cte) element;
				if (cte.getDestinatario() != null) {
					return cte.getDestinatario().getNomeFantasia();
				}
				return "";
			}
		});
		TableColumn tblclmnDestinatario = tvcDestinatario.getColumn();
		tblclmnDestinatario.setWidth(120);
		tblclmnDestinatario.setText("Destinatário");
		
		TableViewerColumn tvcValorCarga = new TableViewerColumn(this.tvCtes, SWT.NONE);
		new TableViewerColumnSorter(tvcValorCarga) {
			@Override
			protected Object getValue(Object o) {
				return ((Cte) o).getValorCarga();
			}
		};
		tvcValorCarga.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Cte cte = (Cte) element;
				// ICU currency formatting with the default locale, so the symbol and decimal
				// separator follow the machine settings.
				return DecimalFormat.getCurrencyInstance().format(cte.getValorCarga());
			}
		});
		TableColumn tblclmnValorDaCarga = tvcValorCarga.getColumn();
		tblclmnValorDaCarga.setWidth(90);
		tblclmnValorDaCarga.setText("Valor da carga");
		
		TableViewerColumn tableViewerColumn_1 = new TableViewerColumn(this.tvCtes, SWT.NONE);
		new TableViewerColumnSorter(tableViewerColumn_1) {
			@Override
			protected Object getValue(Object o) {
				return ((Cte) o).getProdutoPredominante();
			}
		};
		tableViewerColumn_1.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Cte cte = (Cte) element;
				return cte.getProdutoPredominante();
			}
		});
		TableColumn tblclmnProdutoPredominante = tableViewerColumn_1.getColumn();
		tblclmnProdutoPredominante.setWidth(160);
		tblclmnProdutoPredominante.setText("Produto predominante");
		
		// A context menu attached to the table's rows is the only way this view offers to cancel a
		// Cte.
		Menu menu = new Menu(this.tableCtes);
		this.tableCtes.setMenu(menu);
		
		this.mnCancelar = new MenuItem(menu, SWT.NONE);
		this.mnCancelar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// SelectionHelper yields null when nothing is selected, and in that case the menu
				// click does nothing.
				Cte cteSelecionado = (Cte) SelectionHelper.getObject(tvCtes.getSelection());
				if (cteSelecionado == null) {
					return;
				}
				// The view model receives the selected Cte and this view's ID; what it does with
				// them happens outside this class.
				viewModel.cancelarNotaFiscal(cteSelecionado, CancelamentoCTesView.ID);
			}
		});
		this.mnCancelar.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/funcoes/cancelar16.png"));
		this.mnCancelar.setText("Cancelar este CT-e");
		
		lblAmbiente = new Label(frmConhecimentosDeTransporte.getBody(), SWT.NONE);
		lblAmbiente.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.ITALIC));
		lblAmbiente.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 5, 1));
		formToolkit.adapt(lblAmbiente, true, true);
		// The environment text is read once, when the view is built, and is not updated
		// afterwards.
		lblAmbiente.setText("Ambiente: " + PreferenciaHelper.getAmbienteCte());

		IToolBarManager toolbarManager = frmConhecimentosDeTransporte.getToolBarManager();
		toolbarManager.add(actionAtualizar);
		// Passing true forces the toolbar to rebuild so the refresh action's button appears.
		toolbarManager.update(true);
		
	}


	@Override
	public void setFocus() {
		// Each time the view gains focus the list is reloaded for the currently selected mode.
		actionAtualizar.run();
	}
	
	/**
	 * Replaces the whole table input with the service's normal cancellable list. The shared filter
	 * and the column sorters still apply to the new rows.
	 */
	public void buscarCtesCancelaveis() {
		tvCtes.setInput(cteService.getCtesCancelaveis());
		tvCtes.refresh();
	}
	
	/**
	 * Same as buscarCtesCancelaveis, but loads the extemporaneous list. It is reached from the
	 * second radio, or from the action when the normal radio is not selected.
	 */
	public void buscarCTesCancelaveisExtemporaneo() {
		tvCtes.setInput(cteService.getCtesCancelaveisExtemporaneo());
		tvCtes.refresh();
	}
	
}
