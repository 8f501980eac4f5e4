/*
 * Lists users in a sortable, filterable table, with toolbar actions to reload the list and to open
 * an editor for a new user; double-clicking a row opens the editor on that user.
 * UsuarioViewModel.getAllUsuarios() supplies the rows whenever the reload action runs, and
 * setFocus runs it on each focus. The search box updates the shared UsuarioFilter and refreshes
 * the viewer over the rows already loaded. A context-menu entry opening
 * LiberarEmpresaUsuarioDialog exists only when EmpresaService returns more than one company at
 * part creation, and selection changes then set its enabled state from
 * UsuarioHelper.isAdministrador().
 */
package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.services.EmpresaService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.UsuarioViewModel;
import br.com.velvonor.ecf.dominio.modelo.usuario.Usuario;
import br.com.velvonor.ecf.telas.dialogs.LiberarEmpresaUsuarioDialog;
import br.com.velvonor.ecf.telas.editors.VelvonorEditor;
import br.com.velvonor.ecf.telas.editors.editorsInput.UsuarioEditorInput;
import br.com.velvonor.ecf.telas.filtros.UsuarioFilter;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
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

public class UsuariosView extends ViewPart {
	public static final String ID = "br.com.velvonor.ecf.view.usuariosView"; //$NON-NLS-1$
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Text txtFiltro;
	/**
	 * Assigned in the constructor after createActions, which works because the actions read it
	 * only when they run.
	 */
	private UsuarioViewModel viewModel;
	private TableViewer tvUsuarios;
	private Action acaoAdicionarUsuario;
	private Action acaoAtualizarLista;
	private UsuarioFilter filtro = new UsuarioFilter();
	/**
	 * Stays null unless more than one company existed when the part control was created; the
	 * selection listener checks for that.
	 */
	private MenuItem mntmLiberarEmpresa;

	public UsuariosView() {
		// The actions dereference tvUsuarios, which only createPartControl assigns, so they must
		// not run before the part control exists.
		createActions();
		viewModel = new UsuarioViewModel();
	}

	private void createActions() {
		acaoAdicionarUsuario = new Action("Adicionar usuário") {
			@Override
			public void run() {
				// The no-argument editor input stands for a new user; the double-click handler
				// opens the same editor id with an existing user, so both must change together.
				VelvonorEditor.abrirEditor(new UsuarioEditorInput(), "br.com.velvonor.ecf.usuarioEditor");
			}
		};
		acaoAdicionarUsuario.setImageDescriptor(ImageEnum.ICONE_ADICIONAR.getImageDescriptor());
		acaoAtualizarLista = new Action("Atualizar lista") {
			@Override
			public void run() {
				// setInput replaces the whole input with the fresh user list; refresh reapplies
				// the filter and the current column sort.
				tvUsuarios.setInput(viewModel.getAllUsuarios());
				tvUsuarios.refresh();
			}
		};
		acaoAtualizarLista.setImageDescriptor(ImageEnum.ICONE_RECARREGAR.getImageDescriptor());
	}

	@Override
	public void createPartControl(Composite parent) {
		final Form formUsuarios = formToolkit.createForm(parent);
		formUsuarios.setImage(ResourceManager.getPluginImage("usuario/usuario32.png"));
		formUsuarios.getHead().setTouchEnabled(true);
		formToolkit.paintBordersFor(formUsuarios);
		formUsuarios.setText("Usuários");
		// Two columns: the label and the search box share the first row, and the table spans both
		// through its horizontal span of 2.
		formUsuarios.getBody().setLayout(new GridLayout(2, false));

		Label lblBusca = formToolkit.createLabel(formUsuarios.getBody(), "Buscar", SWT.NONE);
		lblBusca.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));

		txtFiltro = new Text(formUsuarios.getBody(), SWT.BORDER | SWT.SEARCH);
		txtFiltro.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// keyReleased fires after the text has changed, so the filter receives the text
				// including the last key; refresh re-filters the loaded rows without a new query.
				filtro.setSearchText(txtFiltro.getText());
				tvUsuarios.refresh();
			}
		});
		txtFiltro.setMessage("Filtro...");
		GridData gdTxtFiltro = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gdTxtFiltro.widthHint = 350;
		txtFiltro.setLayoutData(gdTxtFiltro);
		formToolkit.adapt(txtFiltro, true, true);

		tvUsuarios = new TableViewer(formUsuarios.getBody(), SWT.BORDER | SWT.FULL_SELECTION);
		tvUsuarios.addFilter(filtro);
		tvUsuarios.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				// Reads the selection carried by the event; a double-click with nothing selected
				// yields null and opens nothing.
				Usuario usuario = (Usuario) SelectionHelper.getObject(event.getSelection());
				if (usuario == null) {
					return;
				}
				VelvonorEditor.abrirEditor(new UsuarioEditorInput(usuario), "br.com.velvonor.ecf.usuarioEditor");
			}
		});
		tvUsuarios.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// Every selection change queries all companies, and the item's enabled state is
				// set only when the item was created with the part and there is more than one
				// company. Otherwise the branch is skipped and the null field
				// is never touched.
				if (mntmLiberarEmpresa != null && new EmpresaService().findAll().size() > 1) {
					mntmLiberarEmpresa.setEnabled(UsuarioHelper.isAdministrador());
				}
			}
		});
		// ArrayContentProvider shows the object passed to setInput as-is, so the view model's user
		// list becomes the rows.
		tvUsuarios.setContentProvider(ArrayContentProvider.getInstance());

		Table tableUsuarios = tvUsuarios.getTable();
		tableUsuarios.setToolTipText("Dê um duplo clique para editar");
		tableUsuarios.setLinesVisible(true);
		tableUsuarios.setHeaderVisible(true);
		tableUsuarios.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		formToolkit.paintBordersFor(tableUsuarios);

		TableViewerColumn tvcNome = new TableViewerColumn(tvUsuarios, SWT.NONE);
		new TableViewerColumnSorter(tvcNome) {
			protected String getValue(Object o) {
				// A null name compares as an empty string, so users without a name sort together
				// with blank names.
				return (((Usuario) o).getNome() != null) ? ((Usuario) o).getNome() : "";
			}
		};
		tvcNome.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Usuario) element).getNome();
			}
		});
		TableColumn tblclmnNome = tvcNome.getColumn();
		tblclmnNome.setWidth(149);
		tblclmnNome.setText("Nome");

		TableViewerColumn tvcUsuario = new TableViewerColumn(tvUsuarios, SWT.NONE);
		new TableViewerColumnSorter(tvcUsuario) {
			protected String getValue(Object o) {
				return (((Usuario) o).getUsuario() != null) ? ((Usuario) o).getUsuario() : "";
			}
		};
		tvcUsuario.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Usuario) element).getUsuario();
			}
		});
		TableColumn tblclmnUsuario = tvcUsuario.getColumn();
		tblclmnUsuario.setWidth(130);
		tblclmnUsuario.setText("Usuário");

		TableViewerColumn tvcPapel = new TableViewerColumn(tvUsuarios, SWT.NONE);
		new TableViewerColumnSorter(tvcPapel) {
			protected String getValue(Object o) {
				// The role column sorts by the role's description, and a user with no role
				// compares as an empty string.
				return (((Usuario) o).getPapel() != null) ? ((Usuario) o).getPapel().getDescricao() : "";
			}
		};
		tvcPapel.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Usuario) element).getPapel().getDescricao();
			}
		});
		TableColumn tblclmnPapel = tvcPapel.getColumn();
		tblclmnPapel.setWidth(100);
		tblclmnPapel.setText("Papel");

		// The company count is checked once, at creation: with one company the table gets no
		// context menu at all, and a later second company only adds it when the part control is
		// created again.
		if (new EmpresaService().findAll().size() > 1) {
			Menu menu = new Menu(tableUsuarios);
			tableUsuarios.setMenu(menu);
			// A new SWT menu item starts enabled, so it stays enabled until the first selection
			// change sets it from the administrator check.
			mntmLiberarEmpresa = new MenuItem(menu, SWT.NONE);
			mntmLiberarEmpresa.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					Usuario usuarioSelecionado = (Usuario) SelectionHelper
							.getObject(tvUsuarios.getSelection());
					if (usuarioSelecionado == null) {
						return;
					}
					// A new dialog is built on each click for the user selected at that moment.
					new LiberarEmpresaUsuarioDialog(usuarioSelecionado).open();
				}
			});
			mntmLiberarEmpresa.setImage(ResourceManager.getPluginImage("empresa/empresa16.png"));
			mntmLiberarEmpresa.setText("Permissão de empresas");
		}

		formUsuarios.getToolBarManager().add(acaoAtualizarLista);
		formUsuarios.getToolBarManager().add(acaoAdicionarUsuario);
		// update(true) forces the form toolbar to show the two actions just added.
		formUsuarios.getToolBarManager().update(true);

	}

	@Override
	public void setFocus() {
		// Each focus reloads the users from the view model, so changes saved in the editor appear
		// when the user returns to this view.
		acaoAtualizarLista.run();
	}

}
