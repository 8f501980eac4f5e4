package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.commands.OpenCadastroKitProdutosCommand;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.ProdutoViewModel;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.telas.filtros.ProdutoFilter;

import java.text.NumberFormat;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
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
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.TableViewerColumnSorter;

public class KitProdutosView extends ViewPart {
	public static final String ID = "br.com.velvonor.ecf.kitProdutoView";

	/**
	 * Built on the default display when the view is constructed, and used to create and paint
	 * every form widget below.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());

	private Logger log = Logger.getLogger(KitProdutosView.class);

	/**
	 * One instance does two jobs: it is the table's viewer filter (criarTableViewer) and it is the
	 * bean whose searchText property is bound to txtFiltro.
	 */
	private ProdutoFilter filtro = new ProdutoFilter();
	private ProdutoViewModel viewModel = new ProdutoViewModel();

	/**
	 * Null until the first load; each query replaces the reference with a new list rather than
	 * filling the old one. Both the job listener and atualizarFiltro hand this reference to the
	 * table.
	 */
	private List<Object[]> todosKitProdutos;

	private Action actionAtualizarTabela;
	private Action actionAdicionarProduto;
	private TableViewer tvProdutos;
	private Text txtFiltro;

	public KitProdutosView() {
		// The actions are created here, before createPartControl runs, because that method adds
		// them to the form toolbar and the context menu refreshes through actionAtualizarTabela.
		createActions();
	}

	private void createActions() {
		actionAtualizarTabela = new Action("Atualizar tabela") {
			@Override
			public void run() {
				Job jobConsulta = new Job("Buscando produtos") {

					@Override
					protected IStatus run(IProgressMonitor monitor) {
						try {
							monitor.beginTask("Buscando os produtos conforme os filtros", IProgressMonitor.UNKNOWN);
							// The block runs on the UI thread because it reads txtFiltro, and SWT
							// widgets may only be touched there. syncExec makes the job thread
							// wait, so the query itself runs on the UI thread.
							Display.getDefault().syncExec(() -> {
								// Empties the list object the table may still be showing before
								// the reference is pointed at the new result.
								todosKitProdutos.clear();
								todosKitProdutos = viewModel.findAllFilterForKitProdutosView(txtFiltro.getText());
							});
							return Status.OK_STATUS;
						} catch (final Exception e) {
							log.error("Ocorreu um erro ao atualizar os kit de produtos", e);
							// Any exception, including one thrown inside the syncExec block,
							// becomes an error status returned from the job instead of reaching
							// the caller.
							return MessageHelper.createErrorStatus(e.getMessage());
						} finally {
							monitor.worked(50);
							monitor.done();
						}
					}
				};
				// done is called whether the job returned OK or an error, so after a failure the
				// table is set to whatever list the field holds at that moment.
				jobConsulta.addJobChangeListener(new JobChangeAdapter() {
					@Override
					public void done(IJobChangeEvent event) {
						// The listener may run off the UI thread, so the table update is posted
						// with asyncExec.
						Display.getDefault().asyncExec(() -> {
							tvProdutos.setInput(todosKitProdutos);
							tvProdutos.refresh();
						});
					}
				});
				// Marks the job as started by the user, so the job framework shows its progress to
				// the user.
				jobConsulta.setUser(true);
				jobConsulta.schedule();
			}
		};
		actionAtualizarTabela.setImageDescriptor(ImageEnum.ICONE_RECARREGAR.getImageDescriptor());

		actionAdicionarProduto = new Action("Adicionar kit de produto ") {
			@Override
			public void run() {
				OpenCadastroKitProdutosCommand openCadastroKitProduto = new OpenCadastroKitProdutosCommand();
				openCadastroKitProduto.executeCommand();
			}
		};
		actionAdicionarProduto.setDescription("");
		actionAdicionarProduto.setImageDescriptor(ImageEnum.ICONE_ADICIONAR.getImageDescriptor());

	}

	/**
	 * Create contents of the view part.
	 */
	@Override
	public void createPartControl(Composite parent) {
		Form formProdutos = formToolkit.createForm(parent);
		formProdutos.setImage(ResourceManager.getPluginImage("produto/kit32.png"));
		formToolkit.paintBordersFor(formProdutos);
		formProdutos.setText("Kit de Produtos");
		formProdutos.getBody().setLayout(new GridLayout(1, false));

		Section sctnFiltros = formToolkit.createSection(formProdutos.getBody(),
				Section.TWISTIE | Section.TITLE_BAR);
		sctnFiltros.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnFiltros);
		sctnFiltros.setText("Filtros");
		sctnFiltros.setExpanded(true);

		Composite compositeFiltros = formToolkit.createComposite(sctnFiltros, SWT.NONE);
		formToolkit.paintBordersFor(compositeFiltros);
		sctnFiltros.setClient(compositeFiltros);
		// Sixteen grid columns: the label takes one and the search text spans twelve, with a
		// 300-pixel width hint.
		compositeFiltros.setLayout(new GridLayout(16, false));

		Label lblBuscar = new Label(compositeFiltros, SWT.NONE);
		lblBuscar.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblBuscar, true, true);
		lblBuscar.setText("Buscar");

		txtFiltro = formToolkit.createText(compositeFiltros, "", SWT.SEARCH | SWT.ICON_SEARCH | SWT.ICON_CANCEL);
		GridData layoutData = new GridData(SWT.FILL, SWT.CENTER, false, false, 12, 1);
		layoutData.widthHint = 300;
		txtFiltro.setLayoutData(layoutData);
		txtFiltro.setMessage("Filtro...");
		// Binding must happen after txtFiltro exists, since bindFiltro observes the widget's text.
		bindFiltro(txtFiltro);

		Composite compositeTodos = new Composite(formProdutos.getBody(), SWT.NONE);
		formToolkit.paintBordersFor(compositeTodos);
		compositeTodos.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		compositeTodos.setLayout(new GridLayout(1, false));

		tvProdutos = new TableViewer(compositeTodos, SWT.BORDER | SWT.FULL_SELECTION);
		criarTableViewer(tvProdutos);

		Menu menuTodos = new Menu(tvProdutos.getTable());
		tvProdutos.getTable().setMenu(menuTodos);

		MenuItem miDesativarProduto = new MenuItem(menuTodos, SWT.NONE);
		miDesativarProduto.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Nothing happens when no row is selected.
				Object[] obj = (Object[]) SelectionHelper.getObject(tvProdutos.getSelection());
				if (obj == null)
					return;
				// The id in index 0 is parsed from its text form, so a value that is not a number
				// throws NumberFormatException.
				Produto produto = viewModel.find(Long.valueOf(obj[0].toString()));
				if (produto == null)
					return;
				// Deactivation loads the kit, sets ativo to false and saves it through the view
				// model. The table reloads only when the save status is OK.
				viewModel.setProduto(produto);
				viewModel.getProduto().setAtivo(false);
				if (viewModel.salvarRegistro().isOK()) {
					MessageHelper.openInformation("O KIT de produtos foi desativado com sucesso.");
					// Calling run directly schedules the same background query as the toolbar
					// button.
					actionAtualizarTabela.run();
				}
			}
		});
		miDesativarProduto.setText("Desativar kit de produto");
		miDesativarProduto.setImage(ImageEnum.ICONE_REMOVER.getImage());

		formProdutos.getToolBarManager().add(actionAdicionarProduto);
		formProdutos.getToolBarManager().add(actionAtualizarTabela);

		formProdutos.getToolBarManager().update(true);

	}

	private void criarTableViewer(TableViewer tableViewer) {
		// The viewer filter applies on top of the rows returned by the query.
		tableViewer.addFilter(filtro);
		tableViewer.setContentProvider(ArrayContentProvider.getInstance());

		Table table = tableViewer.getTable();
		table.setToolTipText("D\u00ea um duplo clique para editar");
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(table);

		TableViewerColumn tvcCodigoInterno = new TableViewerColumn(tableViewer, SWT.NONE);
		// The sorter sorts the column by the value getValue returns; a null internal code (index
		// 1) sorts and displays as an empty string.
		new TableViewerColumnSorter(tvcCodigoInterno) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				if (obj[1] != null)
					return obj[1].toString();
				return "";
			}
		};
		tvcCodigoInterno.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[1] != null)
					return obj[1].toString();
				return "";
			}
		});
		TableColumn tblclmnCdigoInterno = tvcCodigoInterno.getColumn();
		tblclmnCdigoInterno.setWidth(130);
		tblclmnCdigoInterno.setText("C\u00f3digo interno");

		TableViewerColumn tvcDescricao = new TableViewerColumn(tableViewer, SWT.NONE);
		new TableViewerColumnSorter(tvcDescricao) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				// The description column reads index 3 through toString for both sorting and
				// display.
				return obj[3].toString();
			}
		};
		tvcDescricao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				return obj[3].toString();
			}
		});
		TableColumn tblclmnDescrio = tvcDescricao.getColumn();
		tblclmnDescrio.setWidth(400);
		tblclmnDescrio.setText("Descri\u00e7\u00e3o");

		// Index 12 (the items value) and index 13 (the kit value) have no sorter, so those columns
		// are displayed but not sortable.
		TableViewerColumn tvcVlrMinimo = new TableViewerColumn(tableViewer, SWT.NONE);
		tvcVlrMinimo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				// Index 12 is the items value, formatted as currency in the default locale. A null
				// shows an empty cell.
				if (obj[12] != null)
					return NumberFormat.getCurrencyInstance().format(obj[12]);
				return "";
			}
		});
		TableColumn tblclmnVlrMinimo = tvcVlrMinimo.getColumn();
		tblclmnVlrMinimo.setWidth(100);
		tblclmnVlrMinimo.setText("Vlr. itens");

		TableViewerColumn tvcVlrUnitarioComercial = new TableViewerColumn(tableViewer, SWT.NONE);
		tvcVlrUnitarioComercial.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				// Index 13 is the kit value, shown the same way as index 12.
				if (obj[13] != null)
					return NumberFormat.getCurrencyInstance().format(obj[13]);
				return "";
			}
		});
		TableColumn tblclmnVlrUnitrioComercial = tvcVlrUnitarioComercial.getColumn();
		tblclmnVlrUnitrioComercial.setWidth(100);
		tblclmnVlrUnitrioComercial.setText("Vlr. kit");

		// A double-click loads the kit by the id in index 0 and opens the kit registration command
		// with it. The "add" action opens the same command without setting a kit.
		tableViewer.addDoubleClickListener(event -> {
			Object[] obj = (Object[]) SelectionHelper.getObject(event.getSelection());
			if (obj == null)
				return;
			Produto kit = viewModel.find(Long.valueOf(obj[0].toString()));
			OpenCadastroKitProdutosCommand openCadastroKitProduto = new OpenCadastroKitProdutosCommand();
			openCadastroKitProduto.setKitProduto(kit);
			openCadastroKitProduto.executeCommand();
		});

	}

	private void bindFiltro(Text txtFiltro) {
		// Observes the filter's searchText through its getter and setter. Every change to that
		// value calls atualizarFiltro.
		IObservableValue<Object> searchTextObservable = PojoProperties.value("searchText").observe(filtro);
		searchTextObservable.addValueChangeListener(event -> atualizarFiltro());

		DataBindingContext bindingContextOne = new DataBindingContext();
		// observeDelayed sends the text to the filter only after 750 ms with no further Modify
		// events. For example, typing "kit" quickly causes one query, not three. The null
		// strategies use the default update policy in both directions.
		bindingContextOne.bindValue(WidgetProperties.text(SWT.Modify).observeDelayed(750, txtFiltro),
				searchTextObservable, null, null);
	}

	protected void atualizarFiltro() {
		// Clears the table before querying, then queries synchronously on the calling thread,
		// which is the UI thread for both the binding listener and setFocus.
		tvProdutos.setInput(null);
		tvProdutos.refresh();
		todosKitProdutos = viewModel.findAllFilterForKitProdutosView(txtFiltro.getText());
		tvProdutos.setInput(todosKitProdutos);
		tvProdutos.refresh();
	}

	protected void buscarProdutosFiltros() {
		// Follows the same pattern as the refresh action: the query runs inside syncExec, and a
		// done listener updates the table asynchronously.
		Job jobConsulta = new Job("Buscando kit de produtos") {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					monitor.beginTask("Buscando...", IProgressMonitor.UNKNOWN);
					Display.getDefault().syncExec(() -> {
						todosKitProdutos.clear();
						todosKitProdutos = viewModel.findAllFilterForKitProdutosView(txtFiltro.getText());
					});
					return Status.OK_STATUS;
				} catch (final Exception e) {
					log.error("Erro ao buscar kit de produtos no filtro", e);
					return MessageHelper.createErrorStatus(e.getMessage());
				} finally {
					monitor.worked(50);
					monitor.done();
				}
			}
		};
		jobConsulta.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				Display.getDefault().asyncExec(() -> {
					tvProdutos.setInput(todosKitProdutos);
					tvProdutos.refresh();
				});
			}
		});
		jobConsulta.setUser(true);
		jobConsulta.schedule();
	}

	@Override
	public void setFocus() {
		// The reload is posted asynchronously and skipped if the table was never created or has
		// already been disposed by the time the runnable runs. Because of this, every time the
		// view gains focus it queries again with the current filter text.
		Display.getDefault().asyncExec(() -> {
			if (tvProdutos != null && !tvProdutos.getTable().isDisposed()) {
				atualizarFiltro();
			}
		});
	}

}
