package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.IntegracaoProVendasHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.telas.filtros.FornecedorFilter;

import com.google.gson.JsonObject;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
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

public class IntegracaoProVendasView extends ViewPart {

	/**
	 * Adapting widgets through this toolkit gives them the forms look. Every widget in both tabs
	 * is passed to adapt or paintBordersFor.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());

	private IntegracaoProVendasHelper integracaoHelper;

	private Text txtFiltroFornecedor;

	private Text txtFiltroCliente;

	private CheckboxTableViewer tvFornecedores;

	private CheckboxTableViewer tvClientes;

	private Composite compositeFornecedores;

	private Composite compositeClientes;

	private FornecedorFilter fornecedorFilter = new FornecedorFilter();

	/**
	 * Separate instance from fornecedorFilter so typing in one tab's filter never narrows the
	 * other tab's table.
	 */
	private FornecedorFilter clienteFilter = new FornecedorFilter();

	private MenuItem mntmVincularJaExistenteCliente;

	private MenuItem mntmDesvincularCliente;

	private Button btnSincronizarTodosClientes;

	private Button btnSincronizarSelecionadosClientes;

	private Button btnSincronizarTodosFornecedores;

	private Button btnSincronizarSelecionadosFornecedores;

	/**
	 * Builds the client tab: sync buttons, filter field, check-box table with sortable columns,
	 * and a context menu for linking or unlinking a single client. compositeClientes must exist
	 * before this runs, and the menu items are created after the table listener that enables them,
	 * which is fine because that listener only runs on a later selection.
	 */
	private void createAbaClientes() {
		btnSincronizarTodosClientes = new Button(compositeClientes, SWT.NONE);
		btnSincronizarTodosClientes.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// A null element array means every client is synchronized, not just the checked
				// ones.
				sincronizarDados("CLIENTE", null);
			}
		});
		formToolkit.adapt(btnSincronizarTodosClientes, true, true);
		btnSincronizarTodosClientes.setImage(ResourceManager.getPluginImage("ajuda/refresh.png"));
		btnSincronizarTodosClientes.setText("Sincronizar todos");

		btnSincronizarSelecionadosClientes = new Button(compositeClientes, SWT.NONE);
		btnSincronizarSelecionadosClientes.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Only checked rows count here. Highlighted rows without a check mark are not
				// sent, and an empty check set only shows a warning.
				if (tvClientes.getCheckedElements().length > 0) {
					sincronizarDados("CLIENTE", tvClientes.getCheckedElements());
				} else {
					NotifierHelper.notifyWarn("Atenção", "Não tem nenhum cliente selecionado");
				}
			}
		});
		formToolkit.adapt(btnSincronizarSelecionadosClientes, true, true);
		btnSincronizarSelecionadosClientes.setImage(ResourceManager.getPluginImage("backup/backup16.png"));
		btnSincronizarSelecionadosClientes.setText("Sincronizar selecionados");

		Label lblFiltroCliente = new Label(compositeClientes, SWT.NONE);
		lblFiltroCliente.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblFiltroCliente, true, true);
		lblFiltroCliente.setText("Filtro");

		txtFiltroCliente = new Text(compositeClientes, SWT.BORDER);
		txtFiltroCliente.setText("");
		txtFiltroCliente.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
		formToolkit.adapt(txtFiltroCliente, true, true);
		txtFiltroCliente.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				// The filter text is updated on every key release, and refresh reapplies the
				// filter to the rows already loaded without fetching data again.
				clienteFilter.setSearchText(txtFiltroCliente.getText());
				tvClientes.refresh();
			}
		});

		tvClientes = CheckboxTableViewer.newCheckList(compositeClientes,
				SWT.BORDER | SWT.FULL_SELECTION | SWT.CHECK);
		tvClientes.setContentProvider(ArrayContentProvider.getInstance());
		final Table tableClientes = tvClientes.getTable();
		tableClientes.setLinesVisible(true);
		tableClientes.setHeaderVisible(true);
		// Spanning 4 cells puts the table on its own full-width row below the two buttons, the
		// label and the filter field.
		tableClientes.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));
		formToolkit.paintBordersFor(tableClientes);

		tvClientes.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				// Right-clicking a row also selects it, so this listener sets which menu item
				// applies before the menu opens. "Vincular" is enabled only for rows with no
				// integration object, and "Desvincular" only for rows that have one, so the two
				// are always opposite for the selected row.
				ClienteFornecedor cliente = (ClienteFornecedor) SelectionHelper.getObject(tvClientes.getSelection());
				// An empty selection leaves both menu items as they were set for the previously
				// selected row.
				if (cliente == null) {
					return;
				}

				mntmVincularJaExistenteCliente.setEnabled(cliente.getIntegracaoProVendas() == null);
				mntmDesvincularCliente.setEnabled(cliente.getIntegracaoProVendas() != null);
			}
		});

		// The client list reuses the supplier filter type. It is a separate instance, so each tab
		// keeps its own search text.
		tvClientes.addFilter(clienteFilter);

		// SWT.CHECK puts the check box in the first column, so this column shows no text and
		// exists only to host the box under an icon header.
		TableViewerColumn tvcSelecionarClientes = new TableViewerColumn(tvClientes, SWT.CENTER);
		tvcSelecionarClientes.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return "";
			}
		});
		TableColumn tblclmnSelecionarClientes = tvcSelecionarClientes.getColumn();
		// The header carries only an icon, and the width of 25 leaves room for just the check box.
		tblclmnSelecionarClientes.setImage(ImageEnum.ICONE_NOTIFICACAO.getImage());
		tblclmnSelecionarClientes.setAlignment(SWT.CENTER);
		tblclmnSelecionarClientes.setWidth(25);

		TableViewerColumn tvcCpfCnpjClientes = new TableViewerColumn(tvClientes, SWT.NONE);
		// Constructing the sorter attaches click-to-sort behaviour to the column header. The local
		// variable only holds that instance, hence the suppressed warning.
		@SuppressWarnings("unused")
		TableViewerColumnSorter tvcsCpfCnpjClientes = new TableViewerColumnSorter(tvcCpfCnpjClientes) {
			protected String getValue(Object o) {
				ClienteFornecedor clifor = (ClienteFornecedor) o;
				// Sorting uses the raw CPF/CNPJ, while the label shows the formatted value. Rows
				// are therefore ordered by the stored string, not the displayed one.
				if (clifor.getCpfCnpj() != null) {
					return clifor.getCpfCnpj();
				}
				return "";
			}
		};
		tvcCpfCnpjClientes.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				String cpfCnpj = ((ClienteFornecedor) element).getCpfCnpj();
				if (cpfCnpj != null) {
					return FormatterHelper.formatarCpfCnpj(cpfCnpj);
				}
				return "";
			}
		});
		TableColumn tblcCpfCnpjClientes = tvcCpfCnpjClientes.getColumn();
		tblcCpfCnpjClientes.setWidth(200);
		tblcCpfCnpjClientes.setText("CPF/CNPJ");

		TableViewerColumn tvcNomeFantasiaClientes = new TableViewerColumn(tvClientes, SWT.NONE);
		@SuppressWarnings("unused")
		TableViewerColumnSorter tvcsNomeFantasiaClientes = new TableViewerColumnSorter(tvcNomeFantasiaClientes) {
			protected String getValue(Object o) {
				ClienteFornecedor clifor = (ClienteFornecedor) o;
				if (clifor.getNomeFantasia() != null) {
					return clifor.getNomeFantasia();
				}
				return "";
			}
		};
		tvcNomeFantasiaClientes.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {

				return ((ClienteFornecedor) element).getNomeFantasia();
			}
		});
		TableColumn tblclmnNomeFantasiaClientes = tvcNomeFantasiaClientes.getColumn();
		tblclmnNomeFantasiaClientes.setWidth(300);
		tblclmnNomeFantasiaClientes.setText("Nome (fantasia)");

		TableViewerColumn tvcRazaoSocialClientes = new TableViewerColumn(tvClientes, SWT.NONE);
		@SuppressWarnings("unused")
		TableViewerColumnSorter tvcsRazaoSocialClientes = new TableViewerColumnSorter(tvcRazaoSocialClientes) {
			protected String getValue(Object o) {
				ClienteFornecedor clifor = (ClienteFornecedor) o;
				if (clifor.getRazaoSocial() != null) {
					return clifor.getRazaoSocial();
				}
				return "";
			}
		};
		tvcRazaoSocialClientes.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ClienteFornecedor clifor = (ClienteFornecedor) element;
				if (clifor.getRazaoSocial() != null) {
					return clifor.getRazaoSocial();
				}
				return "";
			}
		});
		TableColumn tblclmnRazoSocialClientes = tvcRazaoSocialClientes.getColumn();
		tblclmnRazoSocialClientes.setWidth(300);
		tblclmnRazoSocialClientes.setText("Razão social");

		TableViewerColumn tvcIntegradoClientes = new TableViewerColumn(tvClientes, SWT.NONE);
		@SuppressWarnings("unused")
		TableViewerColumnSorter tvcsIntegradoClientes = new TableViewerColumnSorter(tvcIntegradoClientes) {
			protected String getValue(Object o) {
				// Sorting on the same "Sim"/"Não" text that is displayed groups linked and
				// unlinked rows together.
				return ((ClienteFornecedor) o).getIntegracaoProVendas() != null ? "Sim" : "Não";
			}
		};
		tvcIntegradoClientes.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ClienteFornecedor d = (ClienteFornecedor) element;
				return d.getIntegracaoProVendas() != null ? "Sim" : "Não";
			}
		});
		TableColumn tblclmnIntegracaoClientes = tvcIntegradoClientes.getColumn();
		tblclmnIntegracaoClientes.setWidth(100);
		tblclmnIntegracaoClientes.setText("Integrado");

		TableViewerColumn tvcDescricaoProVendasClientes = new TableViewerColumn(tvClientes, SWT.NONE);
		@SuppressWarnings("unused")
		TableViewerColumnSorter tvcsDescricaoProVendasClientes = new TableViewerColumnSorter(
				tvcDescricaoProVendasClientes) {
			protected String getValue(Object o) {
				// The integration object is read as JSON with a string "nome" field. The sorter
				// and the label use the same expression, so the sort order matches the text shown.
				return ((ClienteFornecedor) o).getIntegracaoProVendas() != null
						? ((ClienteFornecedor) o).getIntegracaoProVendas().get("nome").getAsString()
						: "";
			}
		};
		tvcDescricaoProVendasClientes.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ClienteFornecedor d = (ClienteFornecedor) element;
				return d.getIntegracaoProVendas() != null ? d.getIntegracaoProVendas().get("nome").getAsString() : "";
			}
		});
		TableColumn tblclmnDescricaoProVendasClientes = tvcDescricaoProVendasClientes.getColumn();
		tblclmnDescricaoProVendasClientes.setWidth(200);
		tblclmnDescricaoProVendasClientes.setText("Razão social Pró Vendas");

		// The context menu belongs to the client table only, and its items act on the single
		// selected row, not on the checked rows.
		Menu menu = new Menu(tableClientes);
		tableClientes.setMenu(menu);

		mntmVincularJaExistenteCliente = new MenuItem(menu, SWT.NONE);
		mntmVincularJaExistenteCliente.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ClienteFornecedor cliente = (ClienteFornecedor) SelectionHelper.getObject(tvClientes.getSelection());
				if (cliente != null) {

					// The dialog lists the entries returned by the integration helper and shows
					// their "nome" field. Cancelling yields null, and then nothing is changed.
					JsonObject obj = DialogHelper.openJsonObjectSelectionDialog(integracaoHelper.getRetornoList(),
							"nome", "cliente");

					if (obj != null) {
						// The false flag marks a link. The code taken from the chosen entry
						// becomes this client's reference.
						alterarReferenciaCliente(cliente, obj.get("codigo").getAsString(), false);
					}
				}
			}
		});
		mntmVincularJaExistenteCliente.setImage(ResourceManager.getPluginImage("ajuda/refresh.png"));
		mntmVincularJaExistenteCliente.setText("Vincular com cadastro já existente");

		mntmDesvincularCliente = new MenuItem(menu, SWT.NONE);
		mntmDesvincularCliente.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ClienteFornecedor cliente = (ClienteFornecedor) SelectionHelper.getObject(tvClientes.getSelection());
				if (cliente != null && cliente.getIntegracaoProVendas() != null) {

					// The true flag marks an unlink. It passes the code the client is already
					// linked to, which is why the null check above is needed.
					alterarReferenciaCliente(cliente, cliente.getIntegracaoProVendas().get("codigo").getAsString(),
							true);
				}
			}
		});
		mntmDesvincularCliente.setImage(ResourceManager.getPluginImage("funcoes/deletar16.png"));
		mntmDesvincularCliente.setText("Desvincular cliente");
	}

	/**
	 * Builds the supplier tab with the same buttons, filter and columns as the client tab. There
	 * is no context menu here, so linking or unlinking is offered only for clients.
	 */
	private void creataAbaFornecedores() {
		btnSincronizarTodosFornecedores = new Button(compositeFornecedores, SWT.NONE);
		btnSincronizarTodosFornecedores.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Null again means synchronize every supplier.
				sincronizarDados("FORNECEDOR", null);
			}
		});
		formToolkit.adapt(btnSincronizarTodosFornecedores, true, true);
		btnSincronizarTodosFornecedores.setImage(ResourceManager.getPluginImage("ajuda/refresh.png"));
		btnSincronizarTodosFornecedores.setText("Sincronizar todos");

		btnSincronizarSelecionadosFornecedores = new Button(compositeFornecedores, SWT.NONE);
		btnSincronizarSelecionadosFornecedores.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// As on the client tab, only checked suppliers are sent, and an empty set only
				// produces a warning.
				if (tvFornecedores.getCheckedElements().length > 0) {
					sincronizarDados("FORNECEDOR", tvFornecedores.getCheckedElements());
				} else {
					NotifierHelper.notifyWarn("Atenção", "Não tem nenhum fornecedor selecionado");
				}
			}
		});
		formToolkit.adapt(btnSincronizarSelecionadosFornecedores, true, true);
		btnSincronizarSelecionadosFornecedores.setImage(ResourceManager.getPluginImage("backup/backup16.png"));
		btnSincronizarSelecionadosFornecedores.setText("Sincronizar selecionados");

		Label lblFiltroFornecedor = new Label(compositeFornecedores, SWT.NONE);
		lblFiltroFornecedor.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblFiltroFornecedor, true, true);
		lblFiltroFornecedor.setText("Filtro");

		txtFiltroFornecedor = new Text(compositeFornecedores, SWT.BORDER);
		txtFiltroFornecedor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtFiltroFornecedor, true, true);
		txtFiltroFornecedor.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				fornecedorFilter.setSearchText(txtFiltroFornecedor.getText());
				tvFornecedores.refresh();
			}
		});

		tvFornecedores = CheckboxTableViewer.newCheckList(compositeFornecedores,
				SWT.BORDER | SWT.FULL_SELECTION | SWT.CHECK);
		tvFornecedores.setContentProvider(ArrayContentProvider.getInstance());
		final Table tableFornecedores = tvFornecedores.getTable();
		tableFornecedores.setLinesVisible(true);
		tableFornecedores.setHeaderVisible(true);
		tableFornecedores.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));
		formToolkit.paintBordersFor(tableFornecedores);
		// The filter is added before the columns are created. The filter does not depend on the
		// columns, so the order is not significant.
		tvFornecedores.addFilter(fornecedorFilter);

		TableViewerColumn tvcSelecionarFornecedor = new TableViewerColumn(tvFornecedores, SWT.CENTER);
		tvcSelecionarFornecedor.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return "";
			}
		});
		TableColumn tblclmnSelecionarFornecedor = tvcSelecionarFornecedor.getColumn();
		tblclmnSelecionarFornecedor.setImage(ImageEnum.ICONE_NOTIFICACAO.getImage());
		tblclmnSelecionarFornecedor.setAlignment(SWT.CENTER);
		tblclmnSelecionarFornecedor.setWidth(25);

		TableViewerColumn tvcCpfCnpj = new TableViewerColumn(tvFornecedores, SWT.NONE);
		@SuppressWarnings("unused")
		TableViewerColumnSorter tvcsCpfCnpj = new TableViewerColumnSorter(tvcCpfCnpj) {
			protected String getValue(Object o) {
				return ((ClienteFornecedor) o).getCpfCnpj() != null ? ((ClienteFornecedor) o).getCpfCnpj() : "";
			}
		};
		tvcCpfCnpj.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				String cpfCnpj = ((ClienteFornecedor) element).getCpfCnpj();
				if (cpfCnpj != null) {
					return FormatterHelper.formatarCpfCnpj(cpfCnpj);
				}
				return "";
			}
		});
		TableColumn tblcCpfCnpj = tvcCpfCnpj.getColumn();
		tblcCpfCnpj.setWidth(200);
		tblcCpfCnpj.setText("CPF/CNPJ");

		TableViewerColumn tvcNomeFantasia = new TableViewerColumn(tvFornecedores, SWT.NONE);
		@SuppressWarnings("unused")
		TableViewerColumnSorter tvcsNomeFantasia = new TableViewerColumnSorter(tvcNomeFantasia) {
			protected String getValue(Object o) {
				return ((ClienteFornecedor) o).getNomeFantasia();
			}
		};
		tvcNomeFantasia.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {

				return ((ClienteFornecedor) element).getNomeFantasia();
			}
		});
		TableColumn tblclmnNomeFantasia = tvcNomeFantasia.getColumn();
		tblclmnNomeFantasia.setWidth(300);
		tblclmnNomeFantasia.setText("Nome (fantasia)");

		TableViewerColumn tvcRazaoSocial = new TableViewerColumn(tvFornecedores, SWT.NONE);
		@SuppressWarnings("unused")
		TableViewerColumnSorter tvcsRazaoSocial = new TableViewerColumnSorter(tvcRazaoSocial) {
			protected String getValue(Object o) {
				ClienteFornecedor clifor = (ClienteFornecedor) o;
				if (clifor.getRazaoSocial() != null) {
					return clifor.getRazaoSocial();
				}
				return "";
			}
		};
		tvcRazaoSocial.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ClienteFornecedor clifor = (ClienteFornecedor) element;
				if (clifor.getRazaoSocial() != null) {
					return clifor.getRazaoSocial();
				}
				return "";
			}
		});
		TableColumn tblclmnRazoSocial = tvcRazaoSocial.getColumn();
		tblclmnRazoSocial.setWidth(300);
		tblclmnRazoSocial.setText("Razão social");

		TableViewerColumn tvcIntegradoFornecedores = new TableViewerColumn(tvFornecedores, SWT.NONE);
		@SuppressWarnings("unused")
		TableViewerColumnSorter tvcsIntegradoCliente = new TableViewerColumnSorter(tvcIntegradoFornecedores) {
			protected String getValue(Object o) {
				return ((ClienteFornecedor) o).getIntegracaoProVendas() != null ? "Sim" : "Não";
			}
		};
		tvcIntegradoFornecedores.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ClienteFornecedor d = (ClienteFornecedor) element;
				return d.getIntegracaoProVendas() != null ? "Sim" : "Não";
			}
		});
		TableColumn tblclmnIntegracaoFornecedores = tvcIntegradoFornecedores.getColumn();
		tblclmnIntegracaoFornecedores.setWidth(100);
		tblclmnIntegracaoFornecedores.setText("Integrado");

		TableViewerColumn tvcDescricaoProVendasFornecedores = new TableViewerColumn(tvFornecedores, SWT.NONE);
		@SuppressWarnings("unused")
		TableViewerColumnSorter tvcsDescricaoProVendasFornecedores = new TableViewerColumnSorter(
				tvcDescricaoProVendasFornecedores) {
			protected String getValue(Object o) {
				return ((ClienteFornecedor) o).getIntegracaoProVendas() != null
						? ((ClienteFornecedor) o).getIntegracaoProVendas().get("nome").getAsString()
						: "";
			}
		};
		tvcDescricaoProVendasFornecedores.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ClienteFornecedor d = (ClienteFornecedor) element;
				return d.getIntegracaoProVendas() != null ? d.getIntegracaoProVendas().get("nome").getAsString() : "";
			}
		});
		TableColumn tblclmnDescricaoProVendasFornecedores = tvcDescricaoProVendasFornecedores.getColumn();
		tblclmnDescricaoProVendasFornecedores.setWidth(200);
		tblclmnDescricaoProVendasFornecedores.setText("Razão social Pró Vendas");
	}

}
