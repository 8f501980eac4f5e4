package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.IntegracaoProVendasHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.servico.Servico;
import br.com.velvonor.ecf.telas.filtros.ProdutoFilter;
import br.com.velvonor.ecf.telas.filtros.ServicoFilter;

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

/**
 * View with two tabs, products and services, for linking local records to Pró Vendas entries. Each
 * tab has sync buttons, a text filter, a checkbox table and a context menu to link or unlink the
 * selected row.
 */
public class IntegracaoProVendasView extends ViewPart {

	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private IntegracaoProVendasHelper integracaoHelper;

	private Text txtFiltroProduto;
	private Text txtFiltroServico;

	private CheckboxTableViewer tvProdutos;
	private CheckboxTableViewer tvServicos;

	private Composite compositeProdutos;
	private Composite compositeServicos;
	private ProdutoFilter produtoFilter = new ProdutoFilter();
	private ServicoFilter servicoFilter = new ServicoFilter();

	private MenuItem mntmVincularJaExistenteProduto;
	private MenuItem mntmVincularJaExistenteServico;
	private MenuItem mntmDesvincularServico;
	private MenuItem mntmDesvincularProduto;

	private Button btnSincronizarTodosProdutos;
	private Button btnSincronizarSelecionadosProdutos;
	private Button btnSincronizarTodosServicos;
	private Button btnSincronizarSelecionadosServicos;

	/**
	 * Cria a aba de serviços.
	 */
	private void createAbaServicos() {
		btnSincronizarTodosServicos = new Button(compositeServicos, SWT.NONE);
		btnSincronizarTodosServicos.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A null element array means every service is synchronized, not just the checked
				// rows.
				sincronizarDados("SERVICO", null);
			}
		});
		formToolkit.adapt(btnSincronizarTodosServicos, true, true);
		btnSincronizarTodosServicos.setImage(ResourceManager.getPluginImage("ajuda/refresh.png"));
		btnSincronizarTodosServicos.setText("Sincronizar todos");

		btnSincronizarSelecionadosServicos = new Button(compositeServicos, SWT.NONE);
		btnSincronizarSelecionadosServicos.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// With nothing checked, the user only gets a warning and no sync call is made.
				if (tvServicos.getCheckedElements().length > 0)
					sincronizarDados("SERVICO", tvServicos.getCheckedElements());
				else
					NotifierHelper.notifyWarn("Atenção", "Não tem nenhum serviço selecionado");
			}
		});
		formToolkit.adapt(btnSincronizarSelecionadosServicos, true, true);
		btnSincronizarSelecionadosServicos.setImage(ResourceManager.getPluginImage("backup/backup16.png"));
		btnSincronizarSelecionadosServicos.setText("Sincronizar selecionados");

		Label lblFiltroServicos = new Label(compositeServicos, SWT.NONE);
		lblFiltroServicos.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblFiltroServicos, true, true);
		lblFiltroServicos.setText("Filtro");

		txtFiltroServico = new Text(compositeServicos, SWT.BORDER);
		txtFiltroServico.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtFiltroServico, true, true);
		txtFiltroServico.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// The filter text is pushed into the filter before refreshing, because the viewer
				// reapplies its filters only on refresh. This runs on every key release, including
				// navigation keys.
				servicoFilter.setSearchText(txtFiltroServico.getText());
				tvServicos.refresh();
			}
		});

		// The check-list viewer draws its checkbox in the first column. The empty 25-pixel column
		// defined below exists to hold it.
		tvServicos = CheckboxTableViewer.newCheckList(compositeServicos, SWT.BORDER | SWT.FULL_SELECTION);
		// ArrayContentProvider requires the viewer input to be an array or a Collection of
		// Servico. Every label provider below casts elements to Servico.
		tvServicos.setContentProvider(ArrayContentProvider.getInstance());
		final Table tableServicos = tvServicos.getTable();
		tableServicos.setLinesVisible(true);
		tableServicos.setHeaderVisible(true);
		// A horizontal span of 4 matches the row above: two buttons, the filter label and the
		// filter text. The table therefore takes its own full-width row.
		tableServicos.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));
		formToolkit.paintBordersFor(tableServicos);
		tvServicos.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				Servico servico = (Servico) SelectionHelper.getObject(tvServicos.getSelection());
				if (servico == null)
					return;

				// The selection listener reads these menu items, which are created further down
				// this method. That works because the listener only runs on user interaction,
				// after the whole tab is built. If the selection is empty, the early return leaves
				// both items in their previous enabled state.
				mntmVincularJaExistenteServico.setEnabled(servico.getIntegracaoProVendas() == null);
				mntmDesvincularServico.setEnabled(servico.getIntegracaoProVendas() != null);
			}
		});
		// The filter is registered once here. Later typing only changes its search text, so no
		// filters are added.
		tvServicos.addFilter(servicoFilter);

		TableViewerColumn tvcSelecionarServicos = new TableViewerColumn(tvServicos, SWT.CENTER);
		tvcSelecionarServicos.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// This column only hosts the checkbox, so it has no text.
				return "";
			}
		});

		TableColumn tblclmnSelecionarServicos = tvcSelecionarServicos.getColumn();
		tblclmnSelecionarServicos.setImage(ImageEnum.ICONE_NOTIFICACAO.getImage());
		tblclmnSelecionarServicos.setAlignment(SWT.CENTER);
		tblclmnSelecionarServicos.setWidth(25);

		TableViewerColumn tvcCodigoServico = new TableViewerColumn(tvServicos, SWT.NONE);
		// The sorter hooks itself onto the column when constructed, so the instance needs no
		// reference. It sorts by the numeric code, not the label string, so 10 comes after 9.
		new TableViewerColumnSorter(tvcCodigoServico) {
			@Override
			protected Long getValue(Object o) {
				return ((Servico) o).getCodigoServico();
			}
		};
		tvcCodigoServico.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Servico) element).getCodigoServico().toString();
			}
		});

		TableColumn tblcCodigoServico = tvcCodigoServico.getColumn();
		tblcCodigoServico.setWidth(100);
		tblcCodigoServico.setText("Código");

		TableViewerColumn tvcDescricaoServico = new TableViewerColumn(tvServicos, SWT.NONE);
		new TableViewerColumnSorter(tvcDescricaoServico) {
			@Override
			protected String getValue(Object o) {
				return ((Servico) o).getDescricao();
			}
		};
		tvcDescricaoServico.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Servico) element).getDescricao();
			}
		});

		TableColumn tblcDescricaoServico = tvcDescricaoServico.getColumn();
		tblcDescricaoServico.setWidth(500);
		tblcDescricaoServico.setText("Descrição");

		TableViewerColumn tvcIntegradoServico = new TableViewerColumn(tvServicos, SWT.NONE);
		// The sort value equals the displayed "Sim"/"Não" text, so sorting matches what the user
		// sees.
		new TableViewerColumnSorter(tvcIntegradoServico) {
			@Override
			protected String getValue(Object o) {
				return ((Servico) o).getIntegracaoProVendas() != null ? "Sim" : "Não";
			}
		};
		tvcIntegradoServico.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Servico d = (Servico) element;
				return d.getIntegracaoProVendas() != null ? "Sim" : "Não";
			}
		});

		TableColumn tblclmnIntegracaoServico = tvcIntegradoServico.getColumn();
		tblclmnIntegracaoServico.setWidth(100);
		tblclmnIntegracaoServico.setText("Integrado");

		TableViewerColumn tvcDescricaoProVendasServico = new TableViewerColumn(tvServicos, SWT.NONE);
		// Records without integration sort as an empty string, so they come before any linked
		// description in ascending order.
		new TableViewerColumnSorter(tvcDescricaoProVendasServico) {
			@Override
			protected String getValue(Object o) {
				return ((Servico) o).getIntegracaoProVendas() != null
						? ((Servico) o).getIntegracaoProVendas().get("descricao").getAsString()
						: "";
			}
		};
		tvcDescricaoProVendasServico.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Servico d = (Servico) element;
				return d.getIntegracaoProVendas() != null
						? d.getIntegracaoProVendas().get("descricao").getAsString()
						: "";
			}
		});

		TableColumn tblclmnDescricaoProVendasServico = tvcDescricaoProVendasServico.getColumn();
		tblclmnDescricaoProVendasServico.setWidth(200);
		tblclmnDescricaoProVendasServico.setText("Descrição Pró Vendas");

		// MENU DA TABELA
		Menu menu = new Menu(tableServicos);
		// The menu belongs to the table, so its items act on whatever row is currently selected,
		// not on the checked rows.
		tableServicos.setMenu(menu);

		mntmVincularJaExistenteServico = new MenuItem(menu, SWT.NONE);
		mntmVincularJaExistenteServico.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Servico servico = (Servico) SelectionHelper.getObject(tvServicos.getSelection());
				if (servico != null) {
					JsonObject obj = DialogHelper.openJsonObjectSelectionDialog(integracaoHelper.getRetornoList(), "descricao",
							"serviço");

					if (obj != null) {
						// The third argument false means link. The service path passes the whole
						// chosen JsonObject, while the product path passes only its "codigo"
						// value.
						if (integracaoHelper.alterarReferenciaServico(servico, obj, false).isOK()) {
							NotifierHelper.notifySuccess("Sucesso", "Serviço vinculado com sucesso!");
						} else {
							MessageHelper.openErrorMultiStatus("Clique em \"Detalhes\" e verifique os dados para prosseguir:",
									integracaoHelper.getErrosAPI());
						}

						// The table is refreshed on both success and failure, so the "Integrado"
						// and Pró Vendas description columns always show the record's current
						// integration state.
						tvServicos.refresh();
					}
				}
			}
		});
		mntmVincularJaExistenteServico.setImage(ResourceManager.getPluginImage("ajuda/refresh.png"));
		mntmVincularJaExistenteServico.setText("Vincular com cadastro já existente");

		mntmDesvincularServico = new MenuItem(menu, SWT.NONE);
		mntmDesvincularServico.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Servico servico = (Servico) SelectionHelper.getObject(tvServicos.getSelection());
				// Unlinking needs an existing integration, so rows without one are ignored here.
				// The same rule drives the enabled state set in the selection listener.
				if (servico != null && servico.getIntegracaoProVendas() != null) {
					// The third argument true means unlink. It is passed the record's current
					// integration object.
					if (integracaoHelper.alterarReferenciaServico(servico, servico.getIntegracaoProVendas(), true).isOK()) {
						NotifierHelper.notifySuccess("Sucesso", "Serviço desvinculado com sucesso!");
					} else {
						MessageHelper.openErrorMultiStatus("Clique em \"Detalhes\" e verifique os dados para prosseguir:",
								integracaoHelper.getErrosAPI());
					}

					tvServicos.refresh();
				}
			}
		});
		mntmDesvincularServico.setImage(ResourceManager.getPluginImage("funcoes/deletar16.png"));
		mntmDesvincularServico.setText("Desvincular serviço");
	}

	/**
	 * Cria a aba de produtos.
	 */
	private void createAbaProdutos() {
		btnSincronizarTodosProdutos = new Button(compositeProdutos, SWT.NONE);
		btnSincronizarTodosProdutos.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A null element array means every product is synchronized.
				sincronizarDados("PRODUTO", null);
			}
		});
		formToolkit.adapt(btnSincronizarTodosProdutos, true, true);
		btnSincronizarTodosProdutos.setImage(ResourceManager.getPluginImage("ajuda/refresh.png"));
		btnSincronizarTodosProdutos.setText("Sincronizar todos");

		btnSincronizarSelecionadosProdutos = new Button(compositeProdutos, SWT.NONE);
		btnSincronizarSelecionadosProdutos.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// With nothing checked, the user only gets a warning and no sync call is made.
				if (tvProdutos.getCheckedElements().length > 0)
					sincronizarDados("PRODUTO", tvProdutos.getCheckedElements());
				else
					NotifierHelper.notifyWarn("Atenção", "Não tem nenhum produto selecionado");
			}
		});
		formToolkit.adapt(btnSincronizarSelecionadosProdutos, true, true);
		btnSincronizarSelecionadosProdutos.setImage(ResourceManager.getPluginImage("backup/backup16.png"));
		btnSincronizarSelecionadosProdutos.setText("Sincronizar selecionados");

		Label lblFiltroProduto = new Label(compositeProdutos, SWT.NONE);
		lblFiltroProduto.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblFiltroProduto, true, true);
		lblFiltroProduto.setText("Filtro");

		txtFiltroProduto = new Text(compositeProdutos, SWT.BORDER);
		txtFiltroProduto.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtFiltroProduto, true, true);
		txtFiltroProduto.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// The search text is set before the refresh, because the viewer reapplies its
				// filters only on refresh.
				produtoFilter.setSearchText(txtFiltroProduto.getText());
				tvProdutos.refresh();
			}
		});

		// The checkbox appears in the first column, which is the empty column defined below.
		tvProdutos = CheckboxTableViewer.newCheckList(compositeProdutos, SWT.BORDER | SWT.FULL_SELECTION);
		// The input must be an array or Collection of Produto, because the label providers cast
		// every element to Produto.
		tvProdutos.setContentProvider(ArrayContentProvider.getInstance());
		final Table tableProdutos = tvProdutos.getTable();
		tableProdutos.setLinesVisible(true);
		tableProdutos.setHeaderVisible(true);
		// A span of 4 matches the buttons, label and text above it, so the table fills a full row.
		tableProdutos.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));
		formToolkit.paintBordersFor(tableProdutos);
		tvProdutos.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// If the selection is empty, the function returns early and both menu items keep
				// their previous enabled state.
				Produto produto = (Produto) SelectionHelper.getObject(tvProdutos.getSelection());
				if (produto == null)
					return;

				mntmVincularJaExistenteProduto.setEnabled(produto.getIntegracaoProVendas() == null);
				mntmDesvincularProduto.setEnabled(produto.getIntegracaoProVendas() != null);
			}
		});
		tvProdutos.addFilter(produtoFilter);

		TableViewerColumn tvcSelecionarProdutos = new TableViewerColumn(tvProdutos, SWT.CENTER);
		tvcSelecionarProdutos.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return "";
			}
		});

		TableColumn tblclmnSelecionarProdutos = tvcSelecionarProdutos.getColumn();
		tblclmnSelecionarProdutos.setImage(ImageEnum.ICONE_NOTIFICACAO.getImage());
		tblclmnSelecionarProdutos.setAlignment(SWT.CENTER);
		tblclmnSelecionarProdutos.setWidth(25);

		TableViewerColumn tvcCodigoInternoProduto = new TableViewerColumn(tvProdutos, SWT.NONE);
		// Products sort by their code as a string, so "10" sorts before "9". Services, by
		// contrast, sort numerically.
		new TableViewerColumnSorter(tvcCodigoInternoProduto) {
			@Override
			protected String getValue(Object o) {
				return ((Produto) o).getCodigoInterno();
			}
		};
		tvcCodigoInternoProduto.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Produto) element).getCodigoInterno();
			}
		});

		TableColumn tblcCodigoInternoProdutos = tvcCodigoInternoProduto.getColumn();
		tblcCodigoInternoProdutos.setWidth(100);
		tblcCodigoInternoProdutos.setText("Código interno");

		TableViewerColumn tvcDescricaoProduto = new TableViewerColumn(tvProdutos, SWT.NONE);
		new TableViewerColumnSorter(tvcDescricaoProduto) {
			@Override
			protected String getValue(Object o) {
				return ((Produto) o).getDescricao();
			}
		};
		tvcDescricaoProduto.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Produto) element).getDescricao();
			}
		});

		TableColumn tblcDescricaoProdutos = tvcDescricaoProduto.getColumn();
		tblcDescricaoProdutos.setWidth(500);
		tblcDescricaoProdutos.setText("Descrição");

		TableViewerColumn tvcIntegradoProduto = new TableViewerColumn(tvProdutos, SWT.NONE);
		// The sort value matches the displayed "Sim"/"Não" text.
		new TableViewerColumnSorter(tvcIntegradoProduto) {
			@Override
			protected String getValue(Object o) {
				return ((Produto) o).getIntegracaoProVendas() != null ? "Sim" : "Não";
			}
		};
		tvcIntegradoProduto.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Produto d = (Produto) element;
				return d.getIntegracaoProVendas() != null ? "Sim" : "Não";
			}
		});

		TableColumn tblclmnIntegracaoProduto = tvcIntegradoProduto.getColumn();
		tblclmnIntegracaoProduto.setWidth(100);
		tblclmnIntegracaoProduto.setText("Integrado");

		TableViewerColumn tvcDescricaoProVendasProduto = new TableViewerColumn(tvProdutos, SWT.NONE);
		// Unlinked products sort as an empty string, ahead of any linked description.
		new TableViewerColumnSorter(tvcDescricaoProVendasProduto) {
			@Override
			protected String getValue(Object o) {
				return ((Produto) o).getIntegracaoProVendas() != null
						? ((Produto) o).getIntegracaoProVendas().get("descricao").getAsString()
						: "";
			}
		};
		tvcDescricaoProVendasProduto.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Produto d = (Produto) element;
				return d.getIntegracaoProVendas() != null
						? d.getIntegracaoProVendas().get("descricao").getAsString()
						: "";
			}
		});

		TableColumn tblclmnDescricaoProVendasProduto = tvcDescricaoProVendasProduto.getColumn();
		tblclmnDescricaoProVendasProduto.setWidth(200);
		tblclmnDescricaoProVendasProduto.setText("Descrição Pró Vendas");

		// MENU DA TABELA
		Menu menu = new Menu(tableProdutos);
		// The context menu acts on the selected row, independent of the checkboxes.
		tableProdutos.setMenu(menu);

		mntmVincularJaExistenteProduto = new MenuItem(menu, SWT.NONE);
		mntmVincularJaExistenteProduto.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Produto produto = (Produto) SelectionHelper.getObject(tvProdutos.getSelection());
				if (produto != null) {
					JsonObject obj = DialogHelper.openJsonObjectSelectionDialog(integracaoHelper.getRetornoList(),
							"descricao", "produto");

					if (obj != null) {
						// Only the "codigo" string of the chosen entry is sent for products.
						if (integracaoHelper
								.alterarReferenciaProduto(produto, obj.get("codigo").getAsString(), false).isOK()) {
							NotifierHelper.notifySuccess("Sucesso", "Produto vinculado com sucesso!");
						} else {
							MessageHelper.openErrorMultiStatus("Clique em \"Detalhes\" e verifique os dados para prosseguir:",
									integracaoHelper.getErrosAPI());
						}

						tvProdutos.refresh();
					}
				}
			}
		});
		mntmVincularJaExistenteProduto.setImage(ResourceManager.getPluginImage("ajuda/refresh.png"));
		mntmVincularJaExistenteProduto.setText("Vincular com cadastro já existente");

		mntmDesvincularProduto = new MenuItem(menu, SWT.NONE);
		mntmDesvincularProduto.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Produto produto = (Produto) SelectionHelper.getObject(tvProdutos.getSelection());
				if (produto != null && produto.getIntegracaoProVendas() != null) {
					// For products, unlinking sends the "codigo" taken from the product's current
					// integration.
					if (integracaoHelper.alterarReferenciaProduto(produto,
							produto.getIntegracaoProVendas().get("codigo").getAsString(), true).isOK()) {
						NotifierHelper.notifySuccess("Sucesso", "Produto desvinculado com sucesso!");
					} else {
						MessageHelper.openErrorMultiStatus("Clique em \"Detalhes\" e verifique os dados para prosseguir:",
								integracaoHelper.getErrosAPI());
					}

					tvProdutos.refresh();
				}
			}
		});
		mntmDesvincularProduto.setImage(ResourceManager.getPluginImage("funcoes/deletar16.png"));
		mntmDesvincularProduto.setText("Desvincular produto");
	}

}
