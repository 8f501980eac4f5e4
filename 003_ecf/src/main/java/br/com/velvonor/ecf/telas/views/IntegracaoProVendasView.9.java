package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.IntegracaoProVendasHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.departamento.Departamento;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.telas.filtros.DepartamentoFilter;
import br.com.velvonor.ecf.telas.filtros.FuncionarioFilter;

import com.google.gson.JsonObject;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.TableViewerColumnSorter;

/**
 * View for linking local departments and employees (vendors) to Pró Vendas records. A row counts
 * as integrated when getIntegracaoProVendas() is non-null.
 */
public class IntegracaoProVendasView extends ViewPart {

	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private IntegracaoProVendasHelper integracaoHelper;
	private Text txtFiltroDepartamento;
	private Text txtFiltroVendedores;
	private CheckboxTableViewer tvDepartamento;
	private TableViewer tvVendedores;
	private Composite compositeDepartamentos;
	private Composite compositeVendedor;
	private DepartamentoFilter filtroDepartamento = new DepartamentoFilter();
	private FuncionarioFilter filtroFuncionario = new FuncionarioFilter();
	private MenuItem mntmVincularJaExistenteDepartamento;
	private MenuItem mntmVincularJaExistenteVendedor;
	private MenuItem mntmDesvincularDepartamento;
	private MenuItem mntmDesvincularVendedor;
	private Button btnSincronizarTodosDepartamentos;
	private Button btnSincronizarSelecionadosDepartamentos;

	/**
	 * Builds the department tab: sync buttons, a text filter, a checkbox table of departments with
	 * their Pró Vendas link status, and a context menu to link or unlink a single department.
	 */
	private void createAbaDepartamento() {
		btnSincronizarTodosDepartamentos = new Button(compositeDepartamentos, SWT.NONE);
		btnSincronizarTodosDepartamentos.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A null element array makes sincronizarDados cover every department, unlike the
				// "selected" button, which passes the checked elements.
				sincronizarDados("DEPARTAMENTO", null);
			}
		});
		formToolkit.adapt(btnSincronizarTodosDepartamentos, true, true);
		btnSincronizarTodosDepartamentos.setImage(ResourceManager.getPluginImage("ajuda/refresh.png"));
		btnSincronizarTodosDepartamentos.setText("Sincronizar todos");
		
		btnSincronizarSelecionadosDepartamentos = new Button(compositeDepartamentos, SWT.NONE);
		btnSincronizarSelecionadosDepartamentos.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Checked rows (the checkbox column) are not the same as the highlighted
				// selection. This button acts only on checked rows and warns instead of syncing
				// when none are checked.
				if (tvDepartamento.getCheckedElements().length > 0) {
					sincronizarDados("DEPARTAMENTO", tvDepartamento.getCheckedElements());
				} else {
					NotifierHelper.notifyWarn("Atenção", "Não tem nenhum departamento selecionado");
				}
			}
		});
		formToolkit.adapt(btnSincronizarSelecionadosDepartamentos, true, true);
		btnSincronizarSelecionadosDepartamentos.setImage(ResourceManager.getPluginImage("backup/backup16.png"));
		btnSincronizarSelecionadosDepartamentos.setText("Sincronizar selecionados");
		
		Label lblFiltro = new Label(compositeDepartamentos, SWT.NONE);
		lblFiltro.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblFiltro, true, true);
		lblFiltro.setText("Filtro");
		
		txtFiltroDepartamento = new Text(compositeDepartamentos, SWT.BORDER);
		txtFiltroDepartamento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtFiltroDepartamento, true, true);
		txtFiltroDepartamento.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// The search text must be set before refresh(), otherwise the table would filter
				// by the previous keystroke's text.
				filtroDepartamento.setSearchText(txtFiltroDepartamento.getText());
				tvDepartamento.refresh();
			}
		});
		
		// A checkbox viewer is used so several departments can be marked for "Sincronizar
		// selecionados" independently of the row selection.
		tvDepartamento = CheckboxTableViewer.newCheckList(compositeDepartamentos, SWT.CHECK | SWT.BORDER | SWT.FULL_SELECTION);
		tvDepartamento.setContentProvider(ArrayContentProvider.getInstance());
		
		Table tableDepartamento = tvDepartamento.getTable();
		tableDepartamento.setLinesVisible(true);
		tableDepartamento.setHeaderVisible(true);
		// The table spans 4 columns of the parent grid, taking the full width below the buttons
		// and filter row, and grabs the remaining space.
		tableDepartamento.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));
		formToolkit.paintBordersFor(tableDepartamento);
		tvDepartamento.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				Departamento departamento = (Departamento) SelectionHelper.getObject(tvDepartamento.getSelection());
				if (departamento == null) {
					return;
				} else {
					// Enable state is mutually exclusive: linking is offered only when the row has
					// no Pró Vendas reference, and unlinking only when it has one. An empty
					// selection returns early, so the items keep the state of the last selected
					// row.
					mntmVincularJaExistenteDepartamento.setEnabled(departamento.getIntegracaoProVendas() == null);
					mntmDesvincularDepartamento.setEnabled(departamento.getIntegracaoProVendas() != null);
				}
			}
		});
		// The filter reads the search text set by the key listener. The text only takes effect
		// when the viewer is refreshed.
		tvDepartamento.addFilter(filtroDepartamento);
		
		// This column only holds the checkbox created by newCheckList. Its label is always empty
		// and its width of 25 leaves room for just the check and header icon.
		TableViewerColumn tvcSelecionarDepartamento = new TableViewerColumn(tvDepartamento, SWT.CENTER);
		tvcSelecionarDepartamento.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				return "";
			}
		});
		TableColumn tblclmnSelecionarDepartamento = tvcSelecionarDepartamento.getColumn();
		tblclmnSelecionarDepartamento.setImage(ImageEnum.ICONE_NOTIFICACAO.getImage());
		tblclmnSelecionarDepartamento.setAlignment(SWT.CENTER);
		tblclmnSelecionarDepartamento.setWidth(25);
		
		TableViewerColumn tvcCodigoDepartamento = new TableViewerColumn(tvDepartamento, SWT.NONE);
		new TableViewerColumnSorter(tvcCodigoDepartamento) {
			@Override
			protected Long getValue(Object o) {
				// A null code sorts as 0, so departments without a code group at the start of an
				// ascending sort.
				return((Departamento) o).getCodigo() != null ? ((Departamento) o).getCodigo().longValue() : 0L;
			}
		};
		tvcCodigoDepartamento.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				return ((Departamento) element).getCodigo().toString();
			}
		});
		TableColumn tblclmnCodigoDepartamento = tvcCodigoDepartamento.getColumn();
		tblclmnCodigoDepartamento.setWidth(70);
		tblclmnCodigoDepartamento.setText("Código");
		
		TableViewerColumn tvcDescricaoDepartamento = new TableViewerColumn(tvDepartamento, SWT.NONE);
		new TableViewerColumnSorter(tvcDescricaoDepartamento) {
			@Override
			protected String getValue(Object o) {
				// Null descriptions sort as the empty string, which keeps the comparator from
				// receiving null.
				return ((Departamento) o).getDescricao() != null ? ((Departamento) o).getDescricao() : "";
			}
		};
		tvcDescricaoDepartamento.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				Departamento d = (Departamento) element;
				return element == null ? "" : d.getDescricao();
			}
		});
		TableColumn tblclmnDescricaoDepartamento = tvcDescricaoDepartamento.getColumn();
		tblclmnDescricaoDepartamento.setWidth(500);
		tblclmnDescricaoDepartamento.setText("Descrição");
		
		TableViewerColumn tvcIntegradoDepartamento = new TableViewerColumn(tvDepartamento, SWT.NONE);
		new TableViewerColumnSorter(tvcIntegradoDepartamento) {
			@Override
			protected String getValue(Object o) {
				// Sorting uses the same "Sim"/"Não" text as the label, so integrated and
				// non-integrated rows group together.
				return ((Departamento) o).getIntegracaoProVendas() != null ? "Sim" : "Não";
			}
		};
		tvcIntegradoDepartamento.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				Departamento d = (Departamento) element;
				return d.getIntegracaoProVendas() != null ? "Sim" : "Não";
			}
		});
		TableColumn tblclmnIntegracaoDepartamento = tvcIntegradoDepartamento.getColumn();
		tblclmnIntegracaoDepartamento.setWidth(100);
		tblclmnIntegracaoDepartamento.setText("Integrado");
		
		TableViewerColumn tvcDescricaoProVendasDepartamento = new TableViewerColumn(tvDepartamento, SWT.NONE);
		new TableViewerColumnSorter(tvcDescricaoProVendasDepartamento) {
			@Override
			protected String getValue(Object o) {
				// Department references are read by the "descricao" key, while vendor references
				// use "name". The dialog calls use the same keys, so they must stay in step.
				return ((Departamento) o).getIntegracaoProVendas() != null ? ((Departamento) o).getIntegracaoProVendas().get("descricao").getAsString() : "";
			}
		};
		tvcDescricaoProVendasDepartamento.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				Departamento d = (Departamento) element;
				return d.getIntegracaoProVendas() != null ? d.getIntegracaoProVendas().get("descricao").getAsString() : "";
			}
		});
		TableColumn tblclmnDescricaoProVendasDepartamento = tvcDescricaoProVendasDepartamento.getColumn();
		tblclmnDescricaoProVendasDepartamento.setWidth(200);
		tblclmnDescricaoProVendasDepartamento.setText("Descrição Pró Vendas");
		
		// The context menu is attached to the table, and its items act on the currently selected
		// row, not on checked rows.
		Menu menu = new Menu(tableDepartamento);
		tableDepartamento.setMenu(menu);
		
		mntmVincularJaExistenteDepartamento = new MenuItem(menu, SWT.NONE);
		mntmVincularJaExistenteDepartamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Departamento departamento = (Departamento) SelectionHelper.getObject(tvDepartamento.getSelection());
				if (departamento != null) {
					// The dialog lists integracaoHelper.getRetornoList() and shows each entry by
					// "descricao". Returning null means the user cancelled, and nothing is
					// changed.
					JsonObject obj = DialogHelper.openJsonObjectSelectionDialog(integracaoHelper.getRetornoList(), "descricao", "departamento");
					if (obj != null) {
						if (integracaoHelper.alterarReferenciaDepartamento(departamento, obj, false).isOK()) {
							NotifierHelper.notifySuccess("Sucesso", "Departamento vinculado com sucesso!");
						} else {
							MessageHelper.openErrorMultiStatus("Clique em \"Detalhes\" e verifique os dados para prosseguir:", integracaoHelper.getErrosAPI());
						}
						// The viewer is refreshed whether the call succeeded or failed, so the
						// Integrado and Pró Vendas columns reflect whatever the helper left on the
						// entity.
						tvDepartamento.refresh();
					}
				}
			}
		});
		mntmVincularJaExistenteDepartamento.setImage(ResourceManager.getPluginImage("ajuda/refresh.png"));
		mntmVincularJaExistenteDepartamento.setText("Vincular com cadastro já existente");
		
		mntmDesvincularDepartamento = new MenuItem(menu, SWT.NONE);
		mntmDesvincularDepartamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Departamento departamento = (Departamento) SelectionHelper.getObject(tvDepartamento.getSelection());
				if (departamento != null) {
					// Unlinking passes the department's current Pró Vendas object back to the
					// helper. The true flag distinguishes removal from the link call, which passes
					// false.
					if (integracaoHelper.alterarReferenciaDepartamento(departamento, departamento.getIntegracaoProVendas(), true).isOK()) {
						NotifierHelper.notifySuccess("Sucesso", "Departamento desvinculado com sucesso!");
					} else {
						MessageHelper.openErrorMultiStatus("Clique em \"Detalhes\" e verifique os dados para prosseguir:", integracaoHelper.getErrosAPI());
					}
					tvDepartamento.refresh();
				}
			}
		});
		mntmDesvincularDepartamento.setImage(ResourceManager.getPluginImage("funcoes/deletar16.png"));
		mntmDesvincularDepartamento.setText("Desvincular departamento");
	}

	/**
	 * Builds the vendor tab. It has the same filter, table and link/unlink menu as the department
	 * tab, but no sync buttons and no checkbox column.
	 */
	private void createAbaVendedores() {
		Label lblFiltro = new Label(compositeVendedor, SWT.NONE);
		lblFiltro.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblFiltro, true, true);
		lblFiltro.setText("Filtro");
		
		txtFiltroVendedores = new Text(compositeVendedor, SWT.BORDER);
		txtFiltroVendedores.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtFiltroVendedores, true, true);
		txtFiltroVendedores.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Update the filter text before refreshing so the visible rows match what was just
				// typed.
				filtroFuncionario.setSearchText(txtFiltroVendedores.getText());
				tvVendedores.refresh();
			}
		});
		
		tvVendedores = new TableViewer(compositeVendedor, SWT.BORDER | SWT.FULL_SELECTION);
		tvVendedores.setContentProvider(ArrayContentProvider.getInstance());
		
		Table tableVendedores = tvVendedores.getTable();
		tableVendedores.setLinesVisible(true);
		tableVendedores.setHeaderVisible(true);
		tableVendedores.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));
		formToolkit.paintBordersFor(tableVendedores);
		tvVendedores.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				Funcionario funcionario = (Funcionario) SelectionHelper.getObject(tvVendedores.getSelection());
				if (funcionario == null) {
					return;
				} else {
					// Same rule as the department table: link only when not yet integrated, unlink
					// only when integrated. An empty selection leaves the previous enable state
					// untouched.
					mntmVincularJaExistenteVendedor.setEnabled(funcionario.getIntegracaoProVendas() == null);
					mntmDesvincularVendedor.setEnabled(funcionario.getIntegracaoProVendas() != null);
				}
			}
		});
		tvVendedores.addFilter(filtroFuncionario);
		
		TableViewerColumn tvcCodigoFuncionario = new TableViewerColumn(tvVendedores, SWT.NONE);
		new TableViewerColumnSorter(tvcCodigoFuncionario) {
			@Override
			protected Long getValue(Object o) {
				// The id is returned directly as the Long sort key, with no null substitution as
				// is done for department codes.
				return((Funcionario) o).getId();
			}
		};
		tvcCodigoFuncionario.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				return ((Funcionario) element).getId().toString();
			}
		});
		TableColumn tblclmnCodigoFuncionario = tvcCodigoFuncionario.getColumn();
		tblclmnCodigoFuncionario.setWidth(70);
		tblclmnCodigoFuncionario.setText("Código");
		
		TableViewerColumn tvcDescricaoFuncionario = new TableViewerColumn(tvVendedores, SWT.NONE);
		new TableViewerColumnSorter(tvcDescricaoFuncionario) {
			@Override
			protected String getValue(Object o) {
				// Null names sort as the empty string, so the sorter never compares null.
				return ((Funcionario) o).getNome() != null ? ((Funcionario) o).getNome() : "";
			}
		};
		tvcDescricaoFuncionario.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				Funcionario d = (Funcionario) element;
				return d == null ? "" : d.getNome();
			}
		});
		TableColumn tblclmnDescricaoVendedor = tvcDescricaoFuncionario.getColumn();
		tblclmnDescricaoVendedor.setWidth(500);
		tblclmnDescricaoVendedor.setText("Descrição");
		
		TableViewerColumn tvcIntegradoVendedor = new TableViewerColumn(tvVendedores, SWT.NONE);
		new TableViewerColumnSorter(tvcIntegradoVendedor) {
			@Override
			protected String getValue(Object o) {
				return ((Funcionario) o).getIntegracaoProVendas() != null ? "Sim" : "Não";
			}
		};
		tvcIntegradoVendedor.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				Funcionario d = (Funcionario) element;
				return d.getIntegracaoProVendas() != null ? "Sim" : "Não";
			}
		});
		TableColumn tblclmnIntegracaoVendedor = tvcIntegradoVendedor.getColumn();
		tblclmnIntegracaoVendedor.setWidth(100);
		tblclmnIntegracaoVendedor.setText("Integrado");
		
		TableViewerColumn tvcDescricaoProVendasVendedor = new TableViewerColumn(tvVendedores, SWT.NONE);
		new TableViewerColumnSorter(tvcDescricaoProVendasVendedor) {
			@Override
			protected String getValue(Object o) {
				// Vendor references expose their display text under "name", not "descricao" as
				// departments do.
				return ((Funcionario) o).getIntegracaoProVendas() != null ? ((Funcionario) o).getIntegracaoProVendas().get("name").getAsString() : "";
			}
		};
		tvcDescricaoProVendasVendedor.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				Funcionario d = (Funcionario) element;
				return d.getIntegracaoProVendas() != null ? d.getIntegracaoProVendas().get("name").getAsString() : "";
			}
		});
		TableColumn tblclmnDescricaoProVendasVendedor = tvcDescricaoProVendasVendedor.getColumn();
		tblclmnDescricaoProVendasVendedor.setWidth(200);
		tblclmnDescricaoProVendasVendedor.setText("Descrição Pró Vendas");
		
		Menu menu = new Menu(tableVendedores);
		tableVendedores.setMenu(menu);
		
		mntmVincularJaExistenteVendedor = new MenuItem(menu, SWT.NONE);
		mntmVincularJaExistenteVendedor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Funcionario funcionario = (Funcionario) SelectionHelper.getObject(tvVendedores.getSelection());
				if (funcionario != null) {
					// Vendor candidates come from the same getRetornoList() and are shown by their
					// "name" field.
					JsonObject obj = DialogHelper.openJsonObjectSelectionDialog(integracaoHelper.getRetornoList(), "name", "vendedor");
					if (obj != null) {
						// Unlike departments, which hand the whole chosen JsonObject to the
						// helper, vendors pass only the "codigo" string read from the chosen
						// object.
						if (integracaoHelper.alterarReferenciaVendedor(funcionario, obj.get("codigo").getAsString(), false).isOK()) {
							NotifierHelper.notifySuccess("Sucesso", "Vendedor vinculado com sucesso!");
						} else {
							MessageHelper.openErrorMultiStatus("Clique em \"Detalhes\" e verifique os dados para prosseguir:", integracaoHelper.getErrosAPI());
						}
						// Refresh regardless of outcome so the row shows the helper's resulting
						// state.
						tvVendedores.refresh();
					}
				}
			}
		});
		mntmVincularJaExistenteVendedor.setImage(ResourceManager.getPluginImage("ajuda/refresh.png"));
		mntmVincularJaExistenteVendedor.setText("Vincular com cadastro já existente");
		
		mntmDesvincularVendedor = new MenuItem(menu, SWT.NONE);
		mntmDesvincularVendedor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Funcionario funcionario = (Funcionario) SelectionHelper.getObject(tvVendedores.getSelection());
				if (funcionario != null) {
					// Unlinking reuses the "codigo" of the vendor's current Pró Vendas reference.
					// The final true marks the call as a removal rather than a link.
					if (integracaoHelper.alterarReferenciaVendedor(funcionario, funcionario.getIntegracaoProVendas().get("codigo").getAsString(), true).isOK()) {
						NotifierHelper.notifySuccess("Sucesso", "Vendedor desvinculado com sucesso!");
					} else {
						MessageHelper.openErrorMultiStatus("Clique em \"Detalhes\" e verifique os dados para prosseguir:", integracaoHelper.getErrosAPI());
					}
					tvVendedores.refresh();
				}
			}
		});
		mntmDesvincularVendedor.setImage(ResourceManager.getPluginImage("funcoes/deletar16.png"));
		mntmDesvincularVendedor.setText("Desvincular vendedor");
	}
}
