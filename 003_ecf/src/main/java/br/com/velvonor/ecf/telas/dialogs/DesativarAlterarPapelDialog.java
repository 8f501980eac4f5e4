/*
 * Lists the users still linked to a role being deactivated and lets the operator give each one
 * another role through a combo in the Papel column. Role changes are written straight onto the
 * Usuario objects passed in. okPressed refuses to save while any user still holds that role, then
 * saves every user through UsuarioService. Closing the window through its close box reverts
 * entity-manager changes instead of saving.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.services.PapelService;
import br.com.velvonor.ecf.aplicacao.services.UsuarioService;
import br.com.velvonor.ecf.dominio.modelo.usuario.Papel;
import br.com.velvonor.ecf.dominio.modelo.usuario.Usuario;

import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ComboBoxViewerCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.wb.swt.TableViewerColumnSorter;

public class DesativarAlterarPapelDialog extends VelvonorDialog
{
	private Logger log = Logger.getLogger(DesativarAlterarPapelDialog.class);
	
	/**
	 * Compared with equals against each user's current role in okPressed.
	 */
	private Papel papelDesativar;
	/**
	 * The same list is shown in the table and saved in okPressed; the cell editor changes its
	 * elements in place.
	 */
	private List<Usuario> usuarios;
	private Table tableUsuarios;
	private TableViewer tableViewerUsuarios;
	
	
	public DesativarAlterarPapelDialog(Papel papel, List<Usuario> usuarios) {
		
		this.papelDesativar = papel;
		this.usuarios = usuarios;
	}
	
	
	
	@Override
	protected Control createDialogArea(Composite parent) {
		
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(1, false));
				
		tableViewerUsuarios = new TableViewer(area, SWT.BORDER | SWT.FULL_SELECTION);		
		tableUsuarios = tableViewerUsuarios.getTable();
		tableUsuarios.setLinesVisible(true);
		tableUsuarios.setHeaderVisible(true);
		tableUsuarios.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		tableViewerUsuarios.setContentProvider(ArrayContentProvider.getInstance());
								
		TableViewerColumn tvcUsuario = new TableViewerColumn(tableViewerUsuarios, SWT.NONE);
		// Lets the user column be sorted by user name.
		new TableViewerColumnSorter(tvcUsuario) {			
			@Override
			protected Object getValue(Object o) {				
				return ((Usuario) o).getUsuario();
			}
		};
		
		tvcUsuario.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Usuario) element).getUsuario(); 
			}
		});
		
		TableColumn tblclmnUsuario = tvcUsuario.getColumn();
		tblclmnUsuario.setWidth(100);
		tblclmnUsuario.setText("Usuario");
		
		TableViewerColumn tvcPapel = new TableViewerColumn(tableViewerUsuarios, SWT.NONE);
		tvcPapel.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Usuario) element).getPapel().getDescricao(); 
			}
		});
		TableColumn tblclmnPapel = tvcPapel.getColumn();
		
		// Only the Papel column is editable; the user column has no editing support.
		tvcPapel.setEditingSupport(new PapelEditingSupport(tvcPapel.getViewer()));
		
		tblclmnPapel.setWidth(100);
		tblclmnPapel.setText("Papel");
		
		// ArrayContentProvider shows one row per element of the list.
		tableViewerUsuarios.setInput(usuarios);
		tableViewerUsuarios.refresh();	
		
		return area;
	}
	
	@Override
	protected void handleShellCloseEvent() {
		
		// Role edits were made directly on the Usuario objects, so closing by the window's close
		// box reverts pending entity-manager changes before the default close.
		EntityManagerHelper.revertChanges();
		super.handleShellCloseEvent();				
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		
		super.createButtonsForButtonBar(parent);
		// buttonOk is used only after the superclass call builds the button bar, so the relabel
		// must follow that call.
		buttonOk.setText("Salvar");
	}
	
	@Override
	protected void okPressed() {
		
		UsuarioService service = new UsuarioService();
		
		for(Usuario user: usuarios) {
			 // A single user still on the role blocks the whole save, and nothing is saved.
			 if(user.getPapel().equals(papelDesativar)) {			 		 	 
				 setErrorMessage("Você precisa alterar o papel de todos os usuarios que utilizam o papel a ser desativado!");
				 return;
			 }
		}
		
		boolean falhou = false;
		// Each user is saved separately; a failure is logged and the loop goes on, so users saved
		// before or after a failing one stay saved.
		for(Usuario user: usuarios) {
			try {
				service.setUsuario(user);
				service.salvarUsuario();
			} catch (Exception e) {
				falhou = true;
				log.error("Erro ao desativar um papel que está sendo usado por algum usuário ".concat(String.valueOf(e)));			
			}
		}
		
		// The dialog closes only once, after every user has been saved.
		if (falhou) {
			setErrorMessage("Não foi possível salvar o papel de todos os usuarios!");
			return;
		}
		super.okPressed();
	}
	
	@Override
	protected Point getInitialSize() {
		return new Point(450, 350);
	}

	@Override
	public String getTitleDialog() {
		return "Desativar papel";
	}

	@Override
	public String getMessageDialog() {
		return "Este papel não pode ser desativado pois se encontra vinculado a um usuário. Altere o papel para prosseguir.";
	}

	@Override
	public Image getImageDialog() {
		return null;
	}

	
	/**
	 * 
	 * Edição do papel do usuário em uma célula com combo.
	 *
	 */
	public final class PapelEditingSupport extends EditingSupport {

		private ComboBoxViewerCellEditor cellEditor = null;
		
		private PapelEditingSupport(ColumnViewer viewer) {

			super(viewer);
			// A read-only combo is built once for the column. Its items are the Papel objects
			// loaded from PapelService when the dialog area is created, each labelled by its
			// toString through the plain LabelProvider.
			cellEditor = new ComboBoxViewerCellEditor((Composite)getViewer().getControl(), SWT.READ_ONLY);
			cellEditor.setLabelProvider( new LabelProvider() );
			cellEditor.setContentProvider( ArrayContentProvider.getInstance() );		
			cellEditor.setInput(new PapelService().getAllPapeis());
		}

		@Override
		protected CellEditor getCellEditor(Object element) {

			return cellEditor;
		}

		@Override
		protected boolean canEdit(Object element) {
			
			// Every row can be edited, including users whose role is already different.
			return true;
		}

		@Override
		protected Object getValue(Object element) {
			
			return ((Usuario) element).getPapel().getDescricao();
		}

		@Override
		protected void setValue(Object element, Object value) {
			
			Usuario usuario = (Usuario) element;				
			// A null value, as when nothing is chosen, leaves the user's role unchanged.
			if (value != null) {
				usuario.setPapel((Papel) value);	            		            
	            // The refresh redraws the Papel column with the new role's description.
	            tableViewerUsuarios.refresh();       
			}
		}
	}
}
