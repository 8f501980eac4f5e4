/*
 * Shows the vehicles as a sortable, filterable table and lets the user reactivate one from a
 * right-click menu. The constructor builds the service and the refresh action. createPartControl
 * then builds the form, filter box, table columns and menu. The table starts with the full list
 * from findAll. The shared refresh action replaces that input with findAllDesativados, and it runs
 * after each reactivation and each time the view gains focus. The filter object is shared between
 * the search box, which updates its text, and the viewer, which applies it on each refresh.
 */
package br.com.velvonor.ecf.telas.views.reativacao;

import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.services.VeiculoCteService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.cte.modal.VeiculoCte;
import br.com.velvonor.ecf.telas.editors.VelvonorEditor;
import br.com.velvonor.ecf.telas.editors.editorsInput.VeiculoEditorInput;
import br.com.velvonor.ecf.telas.filtros.VeiculoCteFilter;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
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
import org.eclipse.swt.widgets.Composite;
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
import org.eclipse.wb.swt.TableViewerColumnSorter;

/**
 * Eclipse view part that owns the table and the form toolkit it was built with.
 */
public class VeiculosReativacaoView extends ViewPart {

	/**
	 * Public identifier of this view part, equal to the class's fully qualified name.
	 */
	public static final String ID = "br.com.velvonor.ecf.telas.views.reativacao.VeiculosReativacaoView";
	/**
	 * Service shared by loading and saving; a vehicle to save is first handed to it with
	 * setVeiculo and then written with salvar.
	 */
	private VeiculoCteService veiculoService;
	
	private Action actionAtualizar;
	private TableViewer tvVeiculos;
	private Text txtFiltro;
	/**
	 * One filter instance is kept for the life of the view so the search box and the table viewer
	 * see the same search text.
	 */
	private VeiculoCteFilter filtro = new VeiculoCteFilter();	
	/**
	 * Toolkit bound to the default display, created with the view and used for every form widget
	 * built below.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	
	/**
	 * The action is created here, before any widgets exist, so its run method must not be called
	 * until createPartControl has assigned tvVeiculos.
	 */
	public VeiculosReativacaoView() {
		veiculoService = new VeiculoCteService();
		createActions();
	}

	/**
	 * Builds the toolbar action that reloads the table; it reads tvVeiculos only when run, not
	 * when created.
	 */
	private void createActions() {
		actionAtualizar = new Action("Atualizar") {
			public void run() {
				// Replaces the whole input with the service's findAllDesativados result, so rows
				// loaded earlier from findAll are dropped.
				tvVeiculos.setInput(veiculoService.findAllDesativados());
				tvVeiculos.refresh();
			}
		};
		actionAtualizar.setImageDescriptor(ImageEnum.ICONE_RECARREGAR.getImageDescriptor());
	}
	
	@Override
	public void createPartControl(Composite parent) {
		// The form fills the whole view area.
		parent.setLayout(new FillLayout(SWT.HORIZONTAL));
		
		Form frmVeculos = formToolkit.createForm(parent);
		frmVeculos.setImage(ResourceManager.getPluginImage("veiculoCte/truck32.png"));
		formToolkit.paintBordersFor(frmVeculos);
		frmVeculos.setText("Ve\u00EDculos");
		// Two columns: the label and search box share the first row, and the table spans both
		// columns below them.
		frmVeculos.getBody().setLayout(new GridLayout(2, false));
		
		Label lblBuscar = new Label(frmVeculos.getBody(), SWT.NONE);
		lblBuscar.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblBuscar.setText("Buscar");
		formToolkit.adapt(lblBuscar, true, true);
		
		txtFiltro = new Text(frmVeculos.getBody(), SWT.BORDER | SWT.SEARCH);
		txtFiltro.setMessage("Filtro...");
		txtFiltro.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Commas become dots before filtering, so typing "1,5" searches for "1.5"; refresh
				// makes the viewer run the filter again on the current input.
				filtro.setSearchText(txtFiltro.getText().replace(",", "."));
				tvVeiculos.refresh();
			}
		});
		GridData gdTxtFiltro = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gdTxtFiltro.widthHint = 350;
		txtFiltro.setLayoutData(gdTxtFiltro);
		formToolkit.adapt(txtFiltro, true, true);
		
		tvVeiculos = new TableViewer(frmVeculos.getBody(), SWT.BORDER | SWT.FULL_SELECTION);
		tvVeiculos.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				// Only a non-null selected object opens the editor; a double-click on empty space
				// does nothing.
				VeiculoCte veiculoSelecionado = (VeiculoCte) SelectionHelper.getObject(tvVeiculos.getSelection());
				if (veiculoSelecionado != null) {
					VelvonorEditor.abrirEditor(new VeiculoEditorInput(veiculoSelecionado),
							"br.com.velvonor.ecf.telas.editors.VeiculoEditor");
				}
			}
		});
		// Filter and content provider are set before setInput so the first rows shown are already
		// filtered.
		tvVeiculos.addFilter(filtro);
		tvVeiculos.setContentProvider(ArrayContentProvider.getInstance());
		
		// Initial rows come from findAll; they stay until the refresh action first runs.
		tvVeiculos.setInput(veiculoService.findAll());
		final Table tableVeiculos = tvVeiculos.getTable();
		tableVeiculos.setLinesVisible(true);
		tableVeiculos.setHeaderVisible(true);
		// The table grabs all spare space and spans both grid columns.
		tableVeiculos.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		formToolkit.paintBordersFor(tableVeiculos);
		
		TableViewerColumn tvcCodigo = new TableViewerColumn(tvVeiculos, SWT.NONE);
		// Each column gets its own sorter whose getValue supplies the key compared when that
		// header is clicked.
		new TableViewerColumnSorter(tvcCodigo) {
			@Override
			protected Object getValue(Object o) {
				return ((VeiculoCte) o).getId();
			}
		};
		tvcCodigo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				VeiculoCte veiculo = (VeiculoCte) element;
				return veiculo.getId().toString();
			}
		});
		TableColumn tblclmnCdigo = tvcCodigo.getColumn();
		tblclmnCdigo.setWidth(70);
		tblclmnCdigo.setText("C\u00F3digo");
		
		TableViewerColumn tvcPlaca = new TableViewerColumn(tvVeiculos, SWT.NONE);
		new TableViewerColumnSorter(tvcPlaca) {
			@Override
			protected String getValue(Object o) {
				// A null plate sorts as an empty string, so those rows group together at one end.
				return ((VeiculoCte) o).getPlaca() != null ? ((VeiculoCte) o).getPlaca() : "";
			}
		};
		tvcPlaca.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				VeiculoCte veiculo = (VeiculoCte) element;
				return veiculo.getPlaca();
			}
		});
		TableColumn tblclmnPlaca = tvcPlaca.getColumn();
		tblclmnPlaca.setWidth(90);
		tblclmnPlaca.setText("Placa");
		
		TableViewerColumn tvcRenavam = new TableViewerColumn(tvVeiculos, SWT.NONE);
		new TableViewerColumnSorter(tvcRenavam) {
			@Override
			protected String getValue(Object o) {
				return ((VeiculoCte) o).getRenavam() != null ? ((VeiculoCte) o).getRenavam() : "";
			}
		};
		tvcRenavam.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				VeiculoCte veiculo = (VeiculoCte) element;
				return veiculo.getRenavam();
			}
		});
		TableColumn tblclmnRenavam = tvcRenavam.getColumn();
		tblclmnRenavam.setWidth(100);
		tblclmnRenavam.setText("RENAVAM");
		
		TableViewerColumn tvcTipoVeiculo = new TableViewerColumn(tvVeiculos, SWT.NONE);
		new TableViewerColumnSorter(tvcTipoVeiculo) {
			@Override
			protected Integer getValue(Object o) {
				// A null type sorts as 0, alongside the vehicles whose type is 0.
				return ((VeiculoCte) o).getTipoVeiculo() != null ? ((VeiculoCte) o).getTipoVeiculo() : 0;
			}
		};
		tvcTipoVeiculo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				VeiculoCte veiculo = (VeiculoCte) element;
				// Type 0 shows as "Tração"; every other value shows as "Reboque".
				if (veiculo.getTipoVeiculo() == 0)
					return "Tra\u00E7\u00E3o";
				else
					return "Reboque";
			}
		});
		TableColumn tblclmnTipoDoVeculo = tvcTipoVeiculo.getColumn();
		tblclmnTipoDoVeculo.setWidth(100);
		tblclmnTipoDoVeculo.setText("Tipo do Ve\u00EDculo");
		
		TableViewerColumn tvcTipoRodado = new TableViewerColumn(tvVeiculos, SWT.NONE);
		new TableViewerColumnSorter(tvcTipoRodado) {
			@Override
			protected String getValue(Object o) {
				return ((VeiculoCte) o).getTipoRodado() != null ? ((VeiculoCte) o).getTipoRodado() : "";
			}
		};
		tvcTipoRodado.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				VeiculoCte veiculo = (VeiculoCte) element;
				// Codes "00" to "05" each have a label; any other code, such as "09", shows as
				// "Outros".
				if (veiculo.getTipoRodado().equals("00"))
					return "N\u00E3o aplic\u00E1vel";
				else if (veiculo.getTipoRodado().equals("01"))
					return "Truck";
				else if (veiculo.getTipoRodado().equals("02"))
					return "Toco";
				else if (veiculo.getTipoRodado().equals("03"))
					return "Cavalo Mec\u00E2nico";
				else if (veiculo.getTipoRodado().equals("04"))
					return "VAN";
				else if (veiculo.getTipoRodado().equals("05"))
					return "Utilit\u00E1rio";
				else 
					return "Outros";
			}
		});
		TableColumn tblclmnTipoDoRodado = tvcTipoRodado.getColumn();
		tblclmnTipoDoRodado.setWidth(120);
		tblclmnTipoDoRodado.setText("Tipo do Rodado");
		
		TableViewerColumn tvcTipoCarroceria = new TableViewerColumn(tvVeiculos, SWT.NONE);
		new TableViewerColumnSorter(tvcTipoCarroceria) {
			@Override
			protected String getValue(Object o) {
				return ((VeiculoCte) o).getTipoCarroceria() != null ? ((VeiculoCte) o).getTipoCarroceria() : "";
			}
		};
		tvcTipoCarroceria.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				VeiculoCte veiculo = (VeiculoCte) element;
				// Codes "00" to "04" have their own labels; every other code, including "05" or
				// "99", falls through to "Sider".
				if (veiculo.getTipoCarroceria().equals("00"))
					return "N\u00E3o aplic\u00E1vel";
				else if (veiculo.getTipoCarroceria().equals("01"))
					return "Aberta";
				else if (veiculo.getTipoCarroceria().equals("02"))
					return "Fechada/Ba\u00FA";
				else if (veiculo.getTipoCarroceria().equals("03"))
					return "Granelera";
				else if (veiculo.getTipoCarroceria().equals("04"))
					return "Porta Container";
				else
					return "Sider";
			}
		});
		TableColumn tblclmnTipoDaCarroceria = tvcTipoCarroceria.getColumn();
		tblclmnTipoDaCarroceria.setWidth(109);
		tblclmnTipoDaCarroceria.setText("Tipo da Carroceria");
		
		TableViewerColumn tvcTipoPropriedade = new TableViewerColumn(tvVeiculos, SWT.NONE);
		new TableViewerColumnSorter(tvcTipoPropriedade) {
			@Override
			protected String getValue(Object o) {
				return ((VeiculoCte) o).getTipoPropriedade() != null ? ((VeiculoCte) o).getTipoPropriedade() : "";
			}
		};
		tvcTipoPropriedade.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				VeiculoCte veiculo = (VeiculoCte) element;
				// Only "P" counts as owned; any other value, including lowercase "p", shows as
				// "Terceiro".
				if (veiculo.getTipoPropriedade().equals("P"))
					return "Pr\u00F3prio";
				else
					return "Terceiro";
			}
		});
		TableColumn tblclmnTipoDePropriedade = tvcTipoPropriedade.getColumn();
		tblclmnTipoDePropriedade.setWidth(80);
		tblclmnTipoDePropriedade.setText("Propriedade");
		
		TableViewerColumn tvcTerceiro = new TableViewerColumn(tvVeiculos, SWT.NONE);
		new TableViewerColumnSorter(tvcTerceiro) {
			@Override
			protected String getValue(Object o) {
				// Rows without an owner sort and display as an empty string.
				return ((VeiculoCte) o).getProprietario() != null ? ((VeiculoCte) o).getProprietario().getNomeCpf() : "";
			}
		};
		tvcTerceiro.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				VeiculoCte veiculo = (VeiculoCte) element;
				if (veiculo.getProprietario() != null)
					return veiculo.getProprietario().getNomeCpf();
				else
					return "";
			}
		});
		TableColumn tblclmnTerceiro = tvcTerceiro.getColumn();
		tblclmnTerceiro.setWidth(170);
		tblclmnTerceiro.setText("Terceiro (propriet\u00E1rio)");
		
		final Menu menu = new Menu(tableVeiculos);
		tableVeiculos.setMenu(menu);
		
		// Context menu entry that reactivates the selected vehicle; it does nothing when no row is
		// selected.
		MenuItem mntmDesativarVeiculo = new MenuItem(menu, SWT.NONE);
		mntmDesativarVeiculo.setText("Reativar ve\u00EDculo");
		mntmDesativarVeiculo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				VeiculoCte veiculo = (VeiculoCte) SelectionHelper.getObject(tvVeiculos.getSelection());
				if (veiculo == null)
					return;
				// Only a return value of YES_ID from openQuestionYesNo counts as confirmation; any
				// other answer leaves the vehicle unchanged.
				if (MessageHelper.openQuestionYesNo("Tem certeza que deseja reativar o registro?") == IDialogConstants.YES_ID) {
					// The flag is set on the same object that is shown in the table, before it is
					// saved.
					veiculo.setAtivo(true);
					// setVeiculo must come before salvar, because salvar takes no argument and
					// saves the vehicle the service already holds.
					veiculoService.setVeiculo(veiculo);
					veiculoService.salvar();
					// Reloads the table from findAllDesativados after saving, so the list reflects
					// the change before the success notice appears.
					actionAtualizar.run();
					NotifierHelper.notifySuccess("Reativado com sucesso",
							"O ve\u00EDculo foi reativado com sucesso.");
				}
			}
		});
		mntmDesativarVeiculo.setImage(ImageEnum.ICONE_REATIVAR.getImage());
		
		frmVeculos.getToolBarManager().add(actionAtualizar);
		// Forces the form toolbar to rebuild so the newly added action becomes visible.
		frmVeculos.getToolBarManager().update(true);
	}
	
	@Override
	public void setFocus() {
		// Each focus reloads the table from the service through the same action, which also
		// discards the initial findAll rows.
		actionAtualizar.run();
	}

}
