package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.IntegracaoProVendasHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.maquinaCartao.MaquinaCartao;
import br.com.velvonor.ecf.telas.filtros.MaquinaCartaoFilter;

import com.google.gson.JsonObject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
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
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.TableViewerColumnSorter;

/**
 * Eclipse view for the Pró Vendas integration: each tab of tabFolder lists one kind of record,
 * fetched in the background by integracaoHelper and shown in its own table viewer.
 */
public class IntegracaoProVendasView extends ViewPart {
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private IntegracaoProVendasHelper integracaoHelper;
	private TabFolder tabFolder;
	private CheckboxTableViewer tvDepartamento;
	private CheckboxTableViewer tvSubdepartamento;
	private CheckboxTableViewer tvMarca;
	private CheckboxTableViewer tvUnidadesMedida;
	private CheckboxTableViewer tvFornecedores;
	private CheckboxTableViewer tvClientes;
	private CheckboxTableViewer tvProdutos;
	private CheckboxTableViewer tvServicos;
	private CheckboxTableViewer tvFormaPagamento;
	private TableViewer tvVendedores;
	private TableViewer tvPedidos;
	private MaquinaCartaoFilter maquinaFilter = new MaquinaCartaoFilter();
	protected boolean telaIniciada = false;
	private CheckboxTableViewer tvBandeira;
	private Composite compositeMaquinaCartao;
	private Button btnSincronizarTodosMaquinaCartao;
	private Button btnSincronizarSelecionadosMaquinaCartao;
	private Text txtFiltroMaquinaCartao;
	private CheckboxTableViewer tvMaquinaCartao;
	private MenuItem mntmVincularJaExistenteMaquina;
	private MenuItem mntmDesvincularMaquina;

	/**
	 * Builds the card machine tab's widgets inside compositeMaquinaCartao. The table spans 4 grid
	 * columns (two buttons, label, filter text), so it sits on its own row below them.
	 */
	private void createAbaMaquinaCartao() {
		btnSincronizarTodosMaquinaCartao = new Button(compositeMaquinaCartao, SWT.NONE);
		btnSincronizarTodosMaquinaCartao.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A null selection asks for every card machine to be synchronized, not just the
				// checked ones.
				sincronizarDados("MAQUINA_CARTAO", null);
			}
		});
		formToolkit.adapt(btnSincronizarTodosMaquinaCartao, true, true);
		btnSincronizarTodosMaquinaCartao.setImage(ResourceManager.getPluginImage("ajuda/refresh.png"));
		btnSincronizarTodosMaquinaCartao.setText("Sincronizar todos");

		btnSincronizarSelecionadosMaquinaCartao = new Button(compositeMaquinaCartao, SWT.NONE);
		btnSincronizarSelecionadosMaquinaCartao.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Checked elements are the boxes ticked in the table, not the highlighted row.
				// Calling sincronizarDados with an empty array is never reached, because of this
				// warning branch.
				if (tvMaquinaCartao.getCheckedElements().length > 0) {
					sincronizarDados("MAQUINA_CARTAO", tvMaquinaCartao.getCheckedElements());					
				}
				else {
					NotifierHelper.notifyWarn("Atenção", "Não tem nenhuma máquina selecionada");
				}
			}
		});
		formToolkit.adapt(btnSincronizarSelecionadosMaquinaCartao, true, true);
		btnSincronizarSelecionadosMaquinaCartao.setImage(ResourceManager.getPluginImage("backup/backup16.png"));
		btnSincronizarSelecionadosMaquinaCartao.setText("Sincronizar selecionados");

		Label lblFiltro = new Label(compositeMaquinaCartao, SWT.NONE);
		lblFiltro.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblFiltro, true, true);
		lblFiltro.setText("Filtro");

		txtFiltroMaquinaCartao = new Text(compositeMaquinaCartao, SWT.BORDER);
		txtFiltroMaquinaCartao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtFiltroMaquinaCartao, true, true);

		// The filter is re-applied on every key release, so the list narrows while the user types,
		// without pressing Enter.
		txtFiltroMaquinaCartao.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				maquinaFilter.setSearchText(txtFiltroMaquinaCartao.getText());
				tvMaquinaCartao.refresh();
			}
		});

		tvMaquinaCartao = CheckboxTableViewer.newCheckList(compositeMaquinaCartao,
				SWT.BORDER | SWT.FULL_SELECTION | SWT.CHECK);
		tvMaquinaCartao.setContentProvider(ArrayContentProvider.getInstance());
		Table tableMaquinaCartao = tvMaquinaCartao.getTable();
		tableMaquinaCartao.setLinesVisible(true);
		tableMaquinaCartao.setHeaderVisible(true);
		tableMaquinaCartao.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));
		formToolkit.paintBordersFor(tableMaquinaCartao);
		// The context menu items are mutually exclusive: linking is enabled only for unlinked
		// machines, unlinking only for linked ones. Without a selected machine, both items keep
		// their previous state.
		tvMaquinaCartao.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				MaquinaCartao maquina = (MaquinaCartao) SelectionHelper.getObject(tvMaquinaCartao.getSelection());

				if (maquina == null) {
					return;
				}

				mntmDesvincularMaquina.setEnabled(maquina.getIntegracaoProVendas() != null);
				mntmVincularJaExistenteMaquina.setEnabled(maquina.getIntegracaoProVendas() == null);
			}
		});

		// The filter is added once here. Later calls only change its search text and refresh the
		// viewer.
		tvMaquinaCartao.addFilter(maquinaFilter);

		// The column's text is always empty. It holds only the check box drawn by SWT.CHECK, which
		// is why its width is 25.
		TableViewerColumn tvcSelecionarMaquinaCartao = new TableViewerColumn(tvMaquinaCartao, SWT.CENTER);
		tvcSelecionarMaquinaCartao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return "";
			}
		});
		TableColumn tblclmnSelecionarMaquinaCartao = tvcSelecionarMaquinaCartao.getColumn();
		tblclmnSelecionarMaquinaCartao.setImage(ImageEnum.ICONE_NOTIFICACAO.getImage());
		tblclmnSelecionarMaquinaCartao.setAlignment(SWT.CENTER);
		tblclmnSelecionarMaquinaCartao.setWidth(25);

		TableViewerColumn tvcCodigoMaquinaCartao = new TableViewerColumn(tvMaquinaCartao, SWT.NONE);
		// The sorter compares the id as a Long, so the order is numeric (9 before 10) rather than
		// by text.
		new TableViewerColumnSorter(tvcCodigoMaquinaCartao) {
			@Override
			protected Long getValue(Object o) {
				return ((MaquinaCartao) o).getId();
			}
		};
		tvcCodigoMaquinaCartao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((MaquinaCartao) element).getId().toString();
			}
		});
		TableColumn tblclmnCodigoMaquinaCartao = tvcCodigoMaquinaCartao.getColumn();
		tblclmnCodigoMaquinaCartao.setWidth(70);
		tblclmnCodigoMaquinaCartao.setText("Código");

		TableViewerColumn tvcDescricaoMaquinaCartao = new TableViewerColumn(tvMaquinaCartao, SWT.NONE);
		new TableViewerColumnSorter(tvcDescricaoMaquinaCartao) {
			@Override
			protected String getValue(Object o) {
				return ((MaquinaCartao) o).getDescricao();
			}
		};
		tvcDescricaoMaquinaCartao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((MaquinaCartao) element).getDescricao();
			}
		});
		TableColumn tblclmnDescricaoMaquinaCartao = tvcDescricaoMaquinaCartao.getColumn();
		tblclmnDescricaoMaquinaCartao.setWidth(500);
		tblclmnDescricaoMaquinaCartao.setText("Descrição");

		TableViewerColumn tvcIntegradoMaquinaCartao = new TableViewerColumn(tvMaquinaCartao, SWT.NONE);
		// Sorts by the same "Sim"/"Não" label that is displayed, so linked and unlinked machines
		// end up grouped together.
		new TableViewerColumnSorter(tvcIntegradoMaquinaCartao) {
			@Override
			protected String getValue(Object o) {
				return ((MaquinaCartao) o).getIntegracaoProVendas() != null ? "Sim" : "Não";
			}
		};
		tvcIntegradoMaquinaCartao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				MaquinaCartao d = (MaquinaCartao) element;
				return d.getIntegracaoProVendas() != null ? "Sim" : "Não";
			}
		});
		TableColumn tblclmnIntegracaoMaquinaCartao = tvcIntegradoMaquinaCartao.getColumn();
		tblclmnIntegracaoMaquinaCartao.setWidth(100);
		tblclmnIntegracaoMaquinaCartao.setText("Integrado");

		TableViewerColumn tvcDescricaoProVendasMaquinaCartao = new TableViewerColumn(tvMaquinaCartao, SWT.NONE);
		new TableViewerColumnSorter(tvcDescricaoProVendasMaquinaCartao) {
			@Override
			protected String getValue(Object o) {
				// Unlinked machines sort and display as an empty string. Linked ones use the
				// "descricao" field of the integration JSON.
				return ((MaquinaCartao) o).getIntegracaoProVendas() != null
						? ((MaquinaCartao) o).getIntegracaoProVendas().get("descricao").getAsString()
								: "";
			}
		};
		tvcDescricaoProVendasMaquinaCartao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				MaquinaCartao d = (MaquinaCartao) element;
				return d.getIntegracaoProVendas() != null ? d.getIntegracaoProVendas().get("descricao").getAsString()
						: "";
			}
		});
		TableColumn tblclmnDescricaoProVendasMaquinaCartao = tvcDescricaoProVendasMaquinaCartao.getColumn();
		tblclmnDescricaoProVendasMaquinaCartao.setWidth(200);
		tblclmnDescricaoProVendasMaquinaCartao.setText("Descrição Pró Vendas");

		// The menu belongs to the table itself, so it opens only by right-clicking inside the card
		// machine list.
		Menu menu = new Menu(tableMaquinaCartao);
		tableMaquinaCartao.setMenu(menu);

		mntmVincularJaExistenteMaquina = new MenuItem(menu, SWT.NONE);
		mntmVincularJaExistenteMaquina.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				MaquinaCartao maquina = (MaquinaCartao) SelectionHelper.getObject(tvMaquinaCartao.getSelection());

				if (maquina == null)
					return;

				// The user picks from the records last returned by the helper (getRetornoList).
				// Cancelling the dialog returns null, and then nothing changes.
				JsonObject obj = DialogHelper.openJsonObjectSelectionDialog(integracaoHelper.getRetornoList(),
						"descricao", "máquina cartão");

				if (obj != null) {
					// The "codigo" of the chosen record becomes the machine's reference. The false
					// flag means link, while the unlink item below passes true.
					if (integracaoHelper.alterarReferenciaMaquinaCartao(maquina, obj.get("codigo").getAsString(), false)
							.isOK()) {
						NotifierHelper.notifySuccess("Sucesso", "Máquina de cartão vinculada com sucesso!");
					} else {
						MessageHelper.openErrorMultiStatus(
								"Clique em \"Detalhes\" e verifique os dados para prosseguir:",
								integracaoHelper.getErrosAPI());
					}

					// Refreshes the table on success and on failure alike, so the Integrado
					// columns show the machine's current state.
					tvMaquinaCartao.refresh();
				}
			}
		});
		mntmVincularJaExistenteMaquina.setImage(ResourceManager.getPluginImage("ajuda/refresh.png"));
		mntmVincularJaExistenteMaquina.setText("Vincular com cadastro já existente");

		mntmDesvincularMaquina = new MenuItem(menu, SWT.NONE);
		mntmDesvincularMaquina.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				MaquinaCartao maquina = (MaquinaCartao) SelectionHelper.getObject(tvMaquinaCartao.getSelection());

				if (maquina == null)
					return;

				// Unlinking reuses the "codigo" already stored in the machine's integration JSON.
				// This item is only enabled when that JSON exists.
				if (integracaoHelper
						.alterarReferenciaMaquinaCartao(maquina,
								maquina.getIntegracaoProVendas().get("codigo").getAsString(), true)
						.isOK()) {
					NotifierHelper.notifySuccess("Sucesso", "Máquina de cartão desvinculada com sucesso!");
				} else {
					MessageHelper.openErrorMultiStatus("Clique em \"Detalhes\" e verifique os dados para prosseguir:",
							integracaoHelper.getErrosAPI());
				}

				tvMaquinaCartao.refresh();
			}
		});
		mntmDesvincularMaquina.setImage(ResourceManager.getPluginImage("funcoes/deletar16.png"));
		mntmDesvincularMaquina.setText("Desvincular bandeira");
	}

	/**
	 * Loads the data for the tab that is currently selected. Each index of tabFolder matches a
	 * fixed data type, so the order of the switch cases must follow the order of the tabs.
	 */
	protected void buscarDados() {
		// The index is read once, on the UI thread, and captured as final. The job and the
		// callback then act on the same tab even if the selection changes later.
		final int index = tabFolder.getSelectionIndex();

		// For the orders tab, the old list is cleared and an empty table is shown before fetching,
		// so stale orders are not visible while the job runs.
		if (index == 0) {
			integracaoHelper.limparPedidos();
			tvPedidos.setInput(integracaoHelper.getPedidos());
			tvPedidos.refresh();
		}

		// The tab folder stays disabled until the callback re-enables it, on both the error path
		// and the success path. This prevents a second fetch from overlapping the first one.
		tabFolder.setEnabled(false);

		// Busca em segundo plano os dados da aba selecionada
		Job job = new Job("Buscando informações") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {

				// Runs outside the UI thread. Only helper calls belong here; touching widgets from
				// this method would fail in SWT.
				switch (index) {
				case 0:
					integracaoHelper.buscarPedidos();
					break;
				case 1:
					integracaoHelper.buscarClientes();
					break;
				case 2:
					integracaoHelper.buscarProdutos();
					break;
				case 3:
					integracaoHelper.buscarFormasPagamento();
					break;
				case 4:
					integracaoHelper.buscarVendedores();
					break;
				case 5:
					integracaoHelper.buscarBandeiras();
					break;
				case 6:
					integracaoHelper.buscarMaquinasCartao();
					break;
				case 7:
					integracaoHelper.buscarServicos();
					break;
				case 8:
					integracaoHelper.buscarFornecedores();
					break;
				case 9:
					integracaoHelper.buscarDepartamentos();
					break;
				case 10:
					integracaoHelper.buscarSubdepartamentos();
					break;
				case 11:
					integracaoHelper.buscarMarcas();
					break;
				case 12:
					integracaoHelper.buscarUnidadesMedida();
					break;
				default:
					break;
				}

				// Always reports OK. Failures are read from integracaoHelper.getErrosAPI() in the
				// done callback instead.
				return Status.OK_STATUS;
			}
		};

		job.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				// done() may run on a worker thread, so all widget updates are posted to the
				// display thread with asyncExec.
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						// If there are errors, only the first one is notified, and no table is
						// updated for this fetch.
						if (!integracaoHelper.getErrosAPI().isEmpty()) {
							NotifierHelper.notifyErro(integracaoHelper.getErrosAPI().get(0));
							tabFolder.setEnabled(true);
							return;
						}

						switch (index) {
						case 0:
							tvPedidos.setInput(integracaoHelper.getPedidos());
							tvPedidos.refresh();
							// The notice appears only when new orders were imported. The count is
							// the size of getPedidosImportados(), so 3 entries give "Foram
							// importados 3 novos pedidos".
							if (!integracaoHelper.getPedidosImportados().isEmpty()) {
								NotifierHelper.notifySuccess("Pedidos",
										String.format("Foram importados %s novos pedidos",
												integracaoHelper.getPedidosImportados().size()));
							}
							break;
						case 1:
							tvClientes.setInput(integracaoHelper.getClientes());
							tvClientes.refresh();
							break;
						case 2:
							tvProdutos.setInput(integracaoHelper.getProdutos());
							tvProdutos.refresh();
							break;
						case 3:
							tvFormaPagamento.setInput(integracaoHelper.getFormas());
							tvFormaPagamento.refresh();
							break;
						case 4:
							tvVendedores.setInput(integracaoHelper.getVendedores());
							tvVendedores.refresh();
							break;
						case 5:
							tvBandeira.setInput(integracaoHelper.getBandeiras());
							tvBandeira.refresh();
							break;
						case 6:
							tvMaquinaCartao.setInput(integracaoHelper.getMaquinasCartao());
							tvMaquinaCartao.refresh();
							break;
						case 7:
							tvServicos.setInput(integracaoHelper.getServicos());
							tvServicos.refresh();
							break;
						case 8:
							tvFornecedores.setInput(integracaoHelper.getFornecedores());
							tvFornecedores.refresh();
							break;
						case 9:
							tvDepartamento.setInput(integracaoHelper.getDepartamentos());
							tvDepartamento.refresh();
							break;
						case 10:
							tvSubdepartamento.setInput(integracaoHelper.getSubdepartamentos());
							tvSubdepartamento.refresh();
							break;
						case 11:
							tvMarca.setInput(integracaoHelper.getMarcas());
							tvMarca.refresh();
							break;
						case 12:
							tvUnidadesMedida.setInput(integracaoHelper.getUnidadesMedida());
							tvUnidadesMedida.refresh();
							break;
						default:
							break;
						}

						tabFolder.setEnabled(true);
					}
				});
			};
		});

		// Marks the job as user-initiated, so the Eclipse platform shows the user its progress.
		job.setUser(true);
		job.schedule();

		// Set as soon as the job is scheduled, not when it finishes, so it is already true while
		// the fetch is still running.
		telaIniciada = true;
	}
}
