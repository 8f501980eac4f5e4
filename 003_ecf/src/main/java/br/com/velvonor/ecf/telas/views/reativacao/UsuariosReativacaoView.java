/*
 * Lists the deactivated users in a filterable, partly sortable table, lets the user open one in an
 * editor with a double-click, and reactivates the chosen one from a context menu. Typing in the
 * search field updates the shared filtro, which the viewer re-runs over its current rows.
 * createPartControl does the first load from findUsuariosDesativados, and setFocus repeats it.
 * reativarUsuarioSelecionado first checks that the user's papel is active. If it is not, it sends
 * the user to the editor instead of reactivating. After a successful reactivation it reloads the
 * list through setFocus.
 */
package br.com.velvonor.ecf.telas.views.reativacao;

import br.com.velvonor.ecf.aplicacao.helpers.EditorHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.UsuarioViewModel;
import br.com.velvonor.ecf.dominio.modelo.usuario.Usuario;
import br.com.velvonor.ecf.telas.editors.VelvonorEditor;
import br.com.velvonor.ecf.telas.editors.editorsInput.UsuarioEditorInput;
import br.com.velvonor.ecf.telas.filtros.UsuarioFilter;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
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

public class UsuariosReativacaoView extends ViewPart {
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	/**
	 * Built in createPartControl, so setFocus and reativarUsuarioSelecionado both need that method
	 * to have run first.
	 */
	private TableViewer tvUsuariosDesatviados;
	private UsuarioViewModel viewModel = new UsuarioViewModel();
	/**
	 * The search field writes to this filter and the viewer reads it, so the search text survives
	 * reloads of the input.
	 */
	private UsuarioFilter filtro = new UsuarioFilter();
	private Text txtFiltro;

	public UsuariosReativacaoView() {
	}

	@Override
	public void createPartControl(Composite parent) {
		Form frmNewForm = formToolkit.createForm(parent);
		frmNewForm.setImage(ResourceManager.getPluginImage("usuario/usuario32.png"));
		formToolkit.paintBordersFor(frmNewForm);
		frmNewForm.setText("Usuários desativados");
		frmNewForm.getBody().setLayout(new GridLayout(2, false));

		Label lblFiltro = new Label(frmNewForm.getBody(), SWT.NONE);
		lblFiltro.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblFiltro, true, true);
		lblFiltro.setText("Buscar");

		// SEARCH and CANCEL give a native search field where the platform supports it; the filter
		// updates on every text change, the cancel icon included.
		txtFiltro = new Text(frmNewForm.getBody(), SWT.BORDER | SWT.SEARCH | SWT.CANCEL);
		txtFiltro.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// The refresh re-runs filtro over the rows the viewer already holds, without
				// querying the view model again.
				filtro.setSearchText(txtFiltro.getText());
				tvUsuariosDesatviados.refresh();
			}
		});
		txtFiltro.setMessage("Filtro...");
		GridData gdTxtFiltro = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gdTxtFiltro.widthHint = 350;
		txtFiltro.setLayoutData(gdTxtFiltro);
		formToolkit.adapt(txtFiltro, true, true);

		tvUsuariosDesatviados = new TableViewer(frmNewForm.getBody(), SWT.BORDER | SWT.FULL_SELECTION);
		tvUsuariosDesatviados.setContentProvider(ArrayContentProvider.getInstance());
		tvUsuariosDesatviados.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				// Reads the selection carried by the event; with no element it is null and nothing
				// opens.
				Usuario usuario = (Usuario) SelectionHelper.getObject(event.getSelection());

				if (usuario == null)
					return;

				VelvonorEditor.abrirEditor(new UsuarioEditorInput(usuario),
						"br.com.velvonor.ecf.usuarioEditor");
			}
		});
		Table tableUsuariosDesativados = tvUsuariosDesatviados.getTable();
		// Attached once here, so each later setInput or refresh applies the current search text.
		tvUsuariosDesatviados.addFilter(filtro);
		tableUsuariosDesativados.setLinesVisible(true);
		tableUsuariosDesativados.setHeaderVisible(true);
		tableUsuariosDesativados.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		formToolkit.paintBordersFor(tableUsuariosDesativados);

		TableViewerColumn tvcId = new TableViewerColumn(tvUsuariosDesatviados, SWT.NONE);
		tvcId.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// The Id column gets no sorter, so only the Nome and Usuário headers sort the
				// table.
				return ((Usuario) element).getId().toString();
			}
		});
		TableColumn tblclmnId = tvcId.getColumn();
		tblclmnId.setWidth(100);
		tblclmnId.setText("Id");

		TableViewerColumn tvcNome = new TableViewerColumn(tvUsuariosDesatviados, SWT.NONE);
		new TableViewerColumnSorter(tvcNome) {
			@Override
			protected String getValue(Object o) {
				// A null name sorts as an empty string, before every named user.
				return ((Usuario) o).getNome() != null ? ((Usuario) o).getNome() : "";
			};
		};
		tvcNome.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Usuario) element).getNome();
			}
		});
		TableColumn tblclmnNome = tvcNome.getColumn();
		tblclmnNome.setWidth(164);
		tblclmnNome.setText("Nome");

		TableViewerColumn tvcUsuario = new TableViewerColumn(tvUsuariosDesatviados, SWT.NONE);
		new TableViewerColumnSorter(tvcUsuario) {
			@Override
			protected String getValue(Object o) {
				// A null login sorts the same way as a null name, as an empty string.
				return ((Usuario) o).getUsuario() != null ? ((Usuario) o).getUsuario() : "";
			};
		};
		tvcUsuario.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Usuario) element).getUsuario();
			}
		});
		TableColumn tblclmnUsurio = tvcUsuario.getColumn();
		tblclmnUsurio.setWidth(189);
		tblclmnUsurio.setText("Usuário");

		Menu menu = new Menu(tableUsuariosDesativados);
		tableUsuariosDesativados.setMenu(menu);

		// The menu item forwards to reativarUsuarioSelecionado, which checks the selection and the
		// papel itself.
		MenuItem mntmReativarUsurioSelecionado = new MenuItem(menu, SWT.NONE);
		mntmReativarUsurioSelecionado.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				reativarUsuarioSelecionado();
			}
		});
		mntmReativarUsurioSelecionado.setImage(ResourceManager.getPluginImage("redo/redo16.png"));
		mntmReativarUsurioSelecionado.setText("Reativar");

		// The first load happens here, so the table is filled before setFocus is ever called.
		tvUsuariosDesatviados.setInput(viewModel.findUsuariosDesativados());
		tvUsuariosDesatviados.refresh();

	}

	/**
	 * Does its checks in order: no selection returns, then a user whose papel is not active gets a
	 * warning and an editor, and only otherwise is reativarRegistro called. For example, a user
	 * whose papel.isAtivo() is false is never passed to the view model, so that user stays in the
	 * list. The code expects every deactivated user to have a papel, because it calls isAtivo on
	 * it directly.
	 */
	protected void reativarUsuarioSelecionado() {
		Usuario selecionado = (Usuario) SelectionHelper.getObject(tvUsuariosDesatviados.getSelection());

		if (selecionado == null)
			return;

		if (!selecionado.getPapel().isAtivo()) {
			NotifierHelper.notifyWarn("Atenção!",
					"O papel usado por esse usuário encontra-se desativado. Você deve alterar o papel antes de reativá-lo");
			
			UsuarioEditorInput input = new UsuarioEditorInput(selecionado);
			// Opens through EditorHelper, not VelvonorEditor as the double-click does, though
			// with the same editor id.
			EditorHelper.abrirEditor(input, "br.com.velvonor.ecf.usuarioEditor");
			// Returning here skips reactivation, so the papel must be changed in the editor before
			// this action can work.
			return;
		}

		// The view model holds the user to act on, and reativarRegistro works on what is stored
		// here.
		viewModel.setUsuario(selecionado);

		// Only an OK status shows the notice and reloads. Any other status leaves the list as it
		// is.
		if (viewModel.reativarRegistro().isOK()) {
			NotifierHelper.notifySuccess("Reativado com sucesso", "O usuário foi reativado com sucesso!");
			setFocus();
		}
	}

	public void setFocus() {
		// Runs a fresh query, and the attached filtro still narrows the new rows by the last
		// search text.
		tvUsuariosDesatviados.setInput(viewModel.findUsuariosDesativados());
		tvUsuariosDesatviados.refresh();
	}
}
