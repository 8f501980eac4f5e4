/*
 * Shows the chart of accounts as two tabs, one listing Natureza records and one listing
 * GrupoDespesaReceita records, each in a sortable and filterable table. A single search box feeds
 * the search text into both viewer filters at once. The refresh action reloads both tables from
 * their view models and is reused after every confirmed dialog, after every successful
 * deactivation and whenever the view gets focus. The add action opens the dialog for whichever tab
 * is selected. Both viewers and the tab folder must exist before createActions runs, because its
 * actions use them directly.
 */
package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.GrupoDespesaReceitaViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.NaturezaViewModel;
import br.com.velvonor.ecf.dominio.modelo.grupoDespesaReceita.GrupoDespesaReceita;
import br.com.velvonor.ecf.dominio.modelo.natureza.Natureza;
import br.com.velvonor.ecf.dominio.modelo.natureza.TipoNaturezaEnum;
import br.com.velvonor.ecf.telas.dialogs.GrupoDespesaReceitaDialog;
import br.com.velvonor.ecf.telas.dialogs.NaturezaDialog;
import br.com.velvonor.ecf.telas.filtros.GrupoDespesaReceitaFilter;
import br.com.velvonor.ecf.telas.filtros.NaturezaFilter;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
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
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.TableViewerColumnSorter;

public class PlanoDeContasView extends ViewPart {

	/**
	 * Field initializers run before this body, so the view model assigned here replaces the one
	 * already created at the field declaration.
	 */
	public PlanoDeContasView() {
		naturezasViewModel = new NaturezaViewModel();
	}

	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	public static final String ID = "br.com.velvonor.ecf.telas.views.NaturezasView";
	/**
	 * Shared by the refresh action and the Natureza deactivation menu, which sets the selected
	 * entity on it before asking it to deactivate.
	 */
	private NaturezaViewModel naturezasViewModel = new NaturezaViewModel();
	private GrupoDespesaReceitaViewModel gruposDespesaviewModel = new GrupoDespesaReceitaViewModel();

	private TableViewer tvNaturezas;
	private TableViewer tvGrupos;
	private Action actionAtualizar;
	private Text txtFiltro;
	/**
	 * Each filter keeps its own copy of the search text; the modify listener on txtFiltro always
	 * updates both together, so switching tabs never shows a stale filter.
	 */
	private NaturezaFilter filtro = new NaturezaFilter();
	private GrupoDespesaReceitaFilter filtroGrupo = new GrupoDespesaReceitaFilter();
	private Action actionAdicionar;
	private TabFolder tabFolderPlanoContas;

	/**
	 * Must be called only after createPartControl has built tvNaturezas, tvGrupos and
	 * tabFolderPlanoContas, since both actions dereference them when run.
	 */
	private void createActions() {
		actionAtualizar = new Action("Atualizar") {
			@Override
			public void run() {
				// setInput replaces the whole list with a fresh findAll result, and refresh then
				// re-applies the filter and the column sorter to it.
				tvNaturezas.setInput(naturezasViewModel.findAll());
				tvNaturezas.refresh();

				tvGrupos.setInput(gruposDespesaviewModel.findAll());
				tvGrupos.refresh();
			}
		};
		actionAtualizar.setImageDescriptor(ImageEnum.ICONE_RECARREGAR.getImageDescriptor());

		actionAdicionar = new Action("Adicionar novo") {
			@Override
			public void run() {
				// Index 0 is the Naturezas tab because its TabItem is created first; any other
				// index, which here can only be the groups tab, opens the group dialog.
				if (tabFolderPlanoContas.getSelectionIndex() == 0) {
					// The dialog receives a new empty entity, and the tables reload only when it
					// closes with OK, so cancelling leaves them untouched.
					NaturezaDialog naturezaDialog = new NaturezaDialog(new Natureza());
					if (naturezaDialog.open() == Window.OK) {
						actionAtualizar.run();
					}
				} else {
					GrupoDespesaReceitaDialog grupoDialog = new GrupoDespesaReceitaDialog(new GrupoDespesaReceita());
					if (grupoDialog.open() == Window.OK) {
						actionAtualizar.run();
					}
				}
			}
		};
		actionAdicionar.setImageDescriptor(ImageEnum.ICONE_ADICIONAR.getImageDescriptor());
	}

	@Override
	public void createPartControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new FillLayout(SWT.HORIZONTAL));

		Form frmNatureza = formToolkit.createForm(container);
		frmNatureza.setImage(ResourceManager.getPluginImage("planoContas/planoContas32.png"));
		formToolkit.paintBordersFor(frmNatureza);
		frmNatureza.setText("Plano de contas");
		// Three columns: the Buscar label, the search box and an empty filler label; the tab
		// folder below spans all three.
		frmNatureza.getBody().setLayout(new GridLayout(3, false));

		Label lblBuscar = formToolkit.createLabel(frmNatureza.getBody(), "Buscar", SWT.NONE);
		lblBuscar.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));

		txtFiltro = new Text(frmNatureza.getBody(), SWT.BORDER);
		txtFiltro.setText("");
		txtFiltro.setMessage("Filtro...");
		GridData gdTxtFiltro = new GridData(SWT.LEFT, SWT.TOP, true, false, 1, 1);
		gdTxtFiltro.widthHint = 278;
		txtFiltro.setLayoutData(gdTxtFiltro);
		// The null checks matter because this listener also fires for any text change made before
		// the viewers further down are created.
		txtFiltro.addModifyListener(e -> {
			filtro.setSearchText(txtFiltro.getText());
			filtroGrupo.setSearchText(txtFiltro.getText());

			if (tvNaturezas != null) {
				tvNaturezas.refresh();
			}

			if (tvGrupos != null) {
				tvGrupos.refresh();
			}
		});
		formToolkit.adapt(txtFiltro, true, true);
		new Label(frmNatureza.getBody(), SWT.NONE);

		tabFolderPlanoContas = new TabFolder(frmNatureza.getBody(), SWT.NONE);
		tabFolderPlanoContas.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		formToolkit.adapt(tabFolderPlanoContas);
		formToolkit.paintBordersFor(tabFolderPlanoContas);

		// Switching tabs clears the search box; setText("") already triggers the modify listener,
		// which resets both filters and refreshes both tables, so the two lines after it set the
		// same empty text a second time.
		tabFolderPlanoContas.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				txtFiltro.setText("");
				filtro.setSearchText(txtFiltro.getText());
				filtroGrupo.setSearchText(txtFiltro.getText());
			}
		});

		TabItem tbItemNaturezas = new TabItem(tabFolderPlanoContas, SWT.NONE);
		tbItemNaturezas.setText("Naturezas");
		tbItemNaturezas.setImage(ResourceManager.getPluginImage("natureza/natureza16.png"));

		// The viewer's table is parented directly to the tab folder and becomes the tab's content
		// through setControl below.
		tvNaturezas = new TableViewer(tabFolderPlanoContas, SWT.BORDER | SWT.FULL_SELECTION);
		tvNaturezas.addDoubleClickListener(event -> {
			// A double-click with nothing usable selected yields null and is ignored; otherwise
			// the selected record is opened in an edit dialog and both tables reload on OK.
			Natureza naturezaSelecionada = (Natureza) SelectionHelper.getObject(tvNaturezas.getSelection());
			if (naturezaSelecionada != null) {
				NaturezaDialog dialog = new NaturezaDialog(naturezaSelecionada, true);
				if (dialog.open() == Window.OK) {
					actionAtualizar.run();
				}
			}
		});
		tvNaturezas.addFilter(filtro);
		tvNaturezas.setContentProvider(ArrayContentProvider.getInstance());
		Table tableNatureza = tvNaturezas.getTable();
		tbItemNaturezas.setControl(tableNatureza);
		tableNatureza.setLinesVisible(true);
		tableNatureza.setHeaderVisible(true);
		formToolkit.paintBordersFor(tableNatureza);

		TableViewerColumn tvcCodigo = new TableViewerColumn(tvNaturezas, SWT.NONE);
		// The sorter is not kept in a variable; constructing it binds it to the column, so
		// clicking the header sorts the rows by the value getValue returns.
		new TableViewerColumnSorter(tvcCodigo) {
			@Override
			protected Object getValue(Object o) {
				return ((Natureza) o).getNumero();
			}
		};
		tvcCodigo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Natureza natureza = (Natureza) element;
				// There is no null check here, unlike the Tipo column, so every listed Natureza
				// must have a non-null number for the table to render.
				return natureza.getNumero().toString();
			}
		});
		TableColumn tblclmnCodigo = tvcCodigo.getColumn();
		tblclmnCodigo.setWidth(100);
		tblclmnCodigo.setText("Código");

		TableViewerColumn tvcDescricao = new TableViewerColumn(tvNaturezas, SWT.NONE);
		new TableViewerColumnSorter(tvcDescricao) {
			@Override
			protected Object getValue(Object o) {
				return ((Natureza) o).getDescricao();
			}
		};
		tvcDescricao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Natureza natureza = (Natureza) element;
				return natureza.getDescricao();
			}
		});
		TableColumn tblclmnDescricao = tvcDescricao.getColumn();
		tblclmnDescricao.setWidth(274);
		tblclmnDescricao.setText("Descrição");

		TableViewerColumn tvcTipo = new TableViewerColumn(tvNaturezas, SWT.NONE);
		new TableViewerColumnSorter(tvcTipo) {
			@Override
			protected Object getValue(Object o) {
				// A record without a type sorts as an empty string, matching what its label shows,
				// so blank types group together at one end of the sort.
				TipoNaturezaEnum tipo = ((Natureza) o).getTipoNatureza();
				return tipo != null ? tipo.getDescricao() : "";
			}
		};
		tvcTipo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				TipoNaturezaEnum tipo = ((Natureza) element).getTipoNatureza();
				return tipo != null ? tipo.getDescricao() : "";
			}
		});
		TableColumn tblclmnTipo = tvcTipo.getColumn();
		tblclmnTipo.setWidth(128);
		tblclmnTipo.setText("Tipo");

		// Right-click menu on the Natureza table; its single item deactivates the selected row.
		Menu menuNatureza = new Menu(tableNatureza);
		tableNatureza.setMenu(menuNatureza);

		MenuItem mntmDesativarNatureza = new MenuItem(menuNatureza, SWT.NONE);
		mntmDesativarNatureza.setText("Desativar natureza");
		mntmDesativarNatureza.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Natureza naturezaSelecionada = (Natureza) SelectionHelper.getObject(tvNaturezas.getSelection());
				if (naturezaSelecionada == null) {
					return;
				}

				// The view model only acts on the entity set here; if excluirDesativarRegistro is
				// not OK, neither the refresh nor the success message happens.
				naturezasViewModel.setNatureza(naturezaSelecionada);
				if (naturezasViewModel.excluirDesativarRegistro().isOK()) {
					actionAtualizar.run();
					NotifierHelper.notifySuccess("Desativada com sucesso", "A natureza foi desativada com sucesso!");
				}
			}
		});
		mntmDesativarNatureza.setImage(ImageEnum.ICONE_REMOVER.getImage());

		// grupo de despesas
		TabItem tbItemGruposDespesa = new TabItem(tabFolderPlanoContas, SWT.NONE);
		tbItemGruposDespesa.setText("Grupos de despesas/receitas");
		tbItemGruposDespesa.setImage(ResourceManager.getPluginImage("grupoDespesaReceita/grupoDespesaReceita16.png"));

		tvGrupos = new TableViewer(tabFolderPlanoContas, SWT.BORDER | SWT.FULL_SELECTION);
		// Same edit flow as the Natureza table: a null selection is skipped, and a confirmed edit
		// reloads both tables.
		tvGrupos.addDoubleClickListener(event -> {
			GrupoDespesaReceita grupoSelecionado = (GrupoDespesaReceita) SelectionHelper.getObject(tvGrupos.getSelection());
			if (grupoSelecionado != null) {
				GrupoDespesaReceitaDialog dialog = new GrupoDespesaReceitaDialog(grupoSelecionado, true);
				if (dialog.open() == Window.OK) {
					actionAtualizar.run();
				}
			}
		});
		tvGrupos.addFilter(filtroGrupo);
		tvGrupos.setContentProvider(ArrayContentProvider.getInstance());
		Table tableGrupos = tvGrupos.getTable();
		tableGrupos.setLinesVisible(true);
		tableGrupos.setHeaderVisible(true);
		tableGrupos.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		formToolkit.paintBordersFor(tableGrupos);
		tbItemGruposDespesa.setControl(tableGrupos);

		TableViewerColumn tvcCodigoGrupos = new TableViewerColumn(tvGrupos, SWT.NONE);
		new TableViewerColumnSorter(tvcCodigoGrupos) {
			// The return type is narrowed to Long, so group codes sort numerically, for example 2
			// before 10, instead of as text.
			@Override
			protected Long getValue(Object o) {
				return ((GrupoDespesaReceita) o).getNumero();
			}
		};
		tvcCodigoGrupos.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				GrupoDespesaReceita grupo = (GrupoDespesaReceita) element;
				// As with Natureza, each group needs a non-null number or rendering the label
				// fails.
				return grupo.getNumero().toString();
			}
		});
		TableColumn tblclmnCodigoGrupos = tvcCodigoGrupos.getColumn();
		tblclmnCodigoGrupos.setWidth(100);
		tblclmnCodigoGrupos.setText("Código");

		TableViewerColumn tvcDescricaoGrupos = new TableViewerColumn(tvGrupos, SWT.NONE);
		new TableViewerColumnSorter(tvcDescricaoGrupos) {
			@Override
			protected String getValue(Object o) {
				return ((GrupoDespesaReceita) o).getDescricao();
			}
		};
		tvcDescricaoGrupos.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				GrupoDespesaReceita grupo = (GrupoDespesaReceita) element;
				return grupo.getDescricao();
			}
		});
		TableColumn tblclmnDescricaoGrupos = tvcDescricaoGrupos.getColumn();
		tblclmnDescricaoGrupos.setWidth(170);
		tblclmnDescricaoGrupos.setText("Descrição");

		Menu menuGrupoDespesaa = new Menu(tableGrupos);
		tableGrupos.setMenu(menuGrupoDespesaa);

		MenuItem mntmDesativarGrupoDespesa = new MenuItem(menuGrupoDespesaa, SWT.NONE);
		mntmDesativarGrupoDespesa.setText("Desativar grupo de despesa/receita");
		mntmDesativarGrupoDespesa.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Mirrors the Natureza deactivation: with no row selected nothing happens, and the
				// shared group view model receives the selection before the call.
				GrupoDespesaReceita grupoSelecionado = (GrupoDespesaReceita) SelectionHelper.getObject(tvGrupos.getSelection());
				if (grupoSelecionado == null) {
					return;
				}

				gruposDespesaviewModel.setGrupoDespesaReceita(grupoSelecionado);
				if (gruposDespesaviewModel.excluirDesativarRegistro().isOK()) {
					actionAtualizar.run();
					NotifierHelper.notifySuccess("Grupo desativado", "O grupo de despesa/receita foi desativado com sucesso");
				}
			}
		});
		mntmDesativarGrupoDespesa.setImage(ImageEnum.ICONE_REMOVER.getImage());

		// The actions are created only here, after both viewers exist; update(true) makes the
		// toolbar show the newly added actions, and the final run fills both tables for the first
		// time.
		createActions();
		frmNatureza.getToolBarManager().add(actionAtualizar);
		frmNatureza.getToolBarManager().add(actionAdicionar);
		frmNatureza.getToolBarManager().update(true);
		actionAtualizar.run();
	}

	@Override
	public void setFocus() {
		// Every time the view gains focus both tables are reloaded with findAll, so changes made
		// elsewhere appear without pressing refresh.
		actionAtualizar.run();
	}
}
