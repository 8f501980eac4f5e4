/*
 * Lists Papel records in a PapeisXViewer tree inside an Eclipse form view, with a search box, a
 * reload action, an add action and a "Desativar" popup item. Both actions are built in the
 * constructor and read from the shared PapelService. The tree is filled only by the reload action,
 * which runs on setFocus, after each add dialog closes and after a deactivation. Deactivation
 * refuses the "Administrador" papel. It asks for a plain confirmation when no Usuario holds the
 * papel, and otherwise uses a dialog that receives the affected users.
 */
package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.services.PapelService;
import br.com.velvonor.ecf.aplicacao.services.UsuarioService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.usuario.Papel;
import br.com.velvonor.ecf.dominio.modelo.usuario.Usuario;
import br.com.velvonor.ecf.telas.dialogs.DesativarAlterarPapelDialog;
import br.com.velvonor.ecf.telas.dialogs.PapelDialog;
import br.com.velvonor.ecf.telas.filtros.PapelFilter;
import br.com.velvonor.ecf.telas.xviewer.PapeisXViewer;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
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
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.wb.swt.ResourceManager;

public class PapeisXViwerView extends ViewPart {

	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Action actionAtualizar;
	private Action actionAdicionar;
	/**
	 * Holds the papel being saved through setPapel and also supplies the full list for the reload
	 * action, so the same instance serves both.
	 */
	private PapelService service = new PapelService();
	private PapelFilter filtro = new PapelFilter();
	private PapeisXViewer viewer;
	private Text txtFiltro;

	public PapeisXViwerView() {
		// Actions exist before createPartControl, but their run bodies use viewer, so they must
		// not run before the tree is created.
		createActions();
	}

	/**
	 * Create contents of the view part.
	 * @param parent
	 */
	@Override
	public void createPartControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new FillLayout(SWT.HORIZONTAL));
		
		Form frmPapeis = formToolkit.createForm(container);
		formToolkit.paintBordersFor(frmPapeis);
		frmPapeis.setImage(ResourceManager.getPluginImage("papel/papel32.png"));
		frmPapeis.setText("Papéis");
		// Three columns: the label takes one and the search box spans the other two, and the tree
		// below spans all three.
		frmPapeis.getBody().setLayout(new GridLayout(3, false));
		
		Label lblNewLabel = new Label(frmPapeis.getBody(), SWT.NONE);
		lblNewLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblNewLabel, true, true);
		lblNewLabel.setText("Buscar");
		
		txtFiltro = new Text(frmPapeis.getBody(), SWT.BORDER);
		txtFiltro.setMessage("Filtro...");
		GridData gdTxtFiltro = new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1);
		gdTxtFiltro.widthHint = 350;
		txtFiltro.setLayoutData(gdTxtFiltro);
		txtFiltro.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Each key release copies the full text into the filter, and refresh() re-filters
				// the loaded papéis without reloading them from the service.
				filtro.setSearchText(txtFiltro.getText());
				viewer.refresh();
			}
		});
		formToolkit.adapt(txtFiltro, true, true);
		
		// The filter is added to this viewer below, so it is the same instance the search box
		// updates.
		viewer = new PapeisXViewer(frmPapeis.getBody(), SWT.FULL_SELECTION|SWT.BORDER);
		Tree tree = viewer.getTree();
		formToolkit.paintBordersFor(tree);
		GridData gdTree = new GridData(GridData.FILL_BOTH);
		gdTree.horizontalSpan = 3;
		viewer.addFilter(filtro);
		viewer.getTree().setLayoutData(gdTree);
		
		// The viewer's own menu manager is disposed before a plain SWT menu is installed on the
		// same control, so this view's menu replaces it.
		viewer.getMenuManager().dispose();
		Menu menu = new Menu(viewer.getControl());
		MenuItem miExcluir = new MenuItem(menu, SWT.BORDER);
		miExcluir.setText("Desativar");
		miExcluir.setImage(ImageEnum.ICONE_REMOVER.getImage());
		miExcluir.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				// With nothing selected the action returns; otherwise only the first selected
				// element is handled.
				IStructuredSelection sel = (IStructuredSelection) viewer.getSelection();
				if(sel.isEmpty()) {
					return;
				}
				Papel papelSelecionado = (Papel) sel.getFirstElement();
				// The protected papel is found by an exact, case-sensitive match on the
				// description.
				if(papelSelecionado.getDescricao().equals("Administrador")) {
					NotifierHelper.notifyWarn("Atenção!", "Papel Administrador não pode ser desativado!");
					return;
				}
				
				// Users still linked to the papel decide which confirmation path is used below.
				List<Usuario> usuarios = new UsuarioService().findUsuariosPorPapel(papelSelecionado);
				// With no users on the papel, a plain yes/no confirmation is enough; YES_ID is the
				// value treated here as yes.
				if(usuarios.isEmpty()) {
					if(MessageHelper.openQuestionYesNo("Deseja desativar o papel selecionado?") == IDialogConstants.YES_ID) {
						papelSelecionado.setAtivo(false);
						service.setPapel(papelSelecionado);
						service.salvarPapel();
						NotifierHelper.notifySuccess("Papel desativado", "O papel foi desativado com sucesso!");
						actionAtualizar.run();
					}
				}else {
					DesativarAlterarPapelDialog dialog = new DesativarAlterarPapelDialog(papelSelecionado, usuarios);
					// Only Window.OK from the dialog leads to deactivation; any other result
					// leaves the papel unchanged.
					if(dialog.open() == Window.OK) {
						papelSelecionado.setAtivo(false);
						service.setPapel(papelSelecionado);
						service.salvarPapel();
						NotifierHelper.notifySuccess("Papel desativado", "O papel foi desativado com sucesso!");
						actionAtualizar.run();
						// In this branch, after saving, the logged-in user's papel is also
						// refreshed, since users were linked to the deactivated papel.
						UsuarioHelper.atualizarPapelUsuarioLogado();
					}
				}
				
			}
		});
		viewer.getControl().setMenu(menu);
		
		// Adicionando toolbar
		frmPapeis.getToolBarManager().add(actionAtualizar);
		frmPapeis.getToolBarManager().add(actionAdicionar);
		// Rebuilds the toolbar so that the two actions just added are shown.
		frmPapeis.getToolBarManager().update(true);
	}

	/**
	 * Recarrega a lista de papéis ao receber o foco.
	 */
	@Override
	public void setFocus() {
		// createPartControl does not load the tree, so this call on focus is what first fills it
		// and later keeps it current.
		actionAtualizar.run();
	}
	
	private void createActions() {
		// Criando a action atualizar
		actionAtualizar = new Action("Atualizar") {
			@Override
			public void run() {
				viewer.setInput(service.getAllPapeis());
				viewer.refresh();
			}
		};
		actionAtualizar.setImageDescriptor(ImageEnum.ICONE_RECARREGAR.getImageDescriptor());
		
		// Criando a action adicionar papel
		actionAdicionar = new Action("Adicionar papel") {
			@Override
			public void run() {
				 
				// Abrindo a tela de papel
				PapelDialog dialog = new PapelDialog();
				// The dialog's return value is ignored, so the list reloads whether the dialog was
				// confirmed or cancelled.
				dialog.open();
				actionAtualizar.run();
			}
		};
		actionAdicionar.setImageDescriptor(ImageEnum.ICONE_ADICIONAR.getImageDescriptor()); 
	}
}
