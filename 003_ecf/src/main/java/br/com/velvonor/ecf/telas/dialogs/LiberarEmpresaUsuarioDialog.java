/*
 * Dialog that grants and revokes a user's access to companies. The combo lists companies not yet
 * granted to the user, and the table lists the user's current UsuarioEmpresa links. Adding or
 * removing a link first changes the in-memory Usuario, then saves it through UsuarioViewModel,
 * then rebuilds both widgets from the user's list. The salvamentoRecusado flag is set by
 * salvarUsuario and read by the remove handler right after that call, so that a declined save can
 * put the removed link back. A failed save is logged, shown to the operator and followed by
 * EntityManagerHelper.revertChanges.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.services.EmpresaService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.UsuarioViewModel;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.usuario.Usuario;
import br.com.velvonor.ecf.dominio.modelo.usuario.UsuarioEmpresa;

import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.wb.swt.ResourceManager;

public class LiberarEmpresaUsuarioDialog extends VelvonorDialog {
	private Logger log = Logger.getLogger(getClass());
	private UsuarioViewModel viewModel = new UsuarioViewModel();
	private Usuario usuario;
	/**
	 * The list is replaced by a fresh query on every refresh, so after createDialogArea it holds
	 * exactly what the combo shows.
	 */
	private List<Empresa> empresas = new EmpresaService().findAll();
	private ComboViewer cvEmpresas;
	private TableViewer tvEmpresas;
	private Button btnAdicionar;
	/**
	 * True only when the operator declined to save a user left with no companies; it is reset at
	 * the start of each salvarUsuario call.
	 */
	private boolean salvamentoRecusado;
	
	public LiberarEmpresaUsuarioDialog(Usuario usuario) {
		this.usuario = usuario;
		this.empresas = new EmpresaService().findAll();
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		final Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(3, false));
				
		Label lblEmpresa = new Label(area, SWT.NONE);
		lblEmpresa.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblEmpresa.setText("Empresa");
		
		cvEmpresas = new ComboViewer(area, SWT.READ_ONLY);
		cvEmpresas.setContentProvider(ArrayContentProvider.getInstance());
		cvEmpresas.setLabelProvider(new LabelProvider(){
			@Override
			public String getText(Object element) {
				return ((Empresa) element).getRazaoCnpjFormatado();
			}
		});
		cvEmpresas.setInput(empresas);
		Combo comboEmpresas = cvEmpresas.getCombo();
		comboEmpresas.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		// SWT ignores an out-of-range index, so an empty company list leaves the combo with no
		// selection instead of failing.
		comboEmpresas.select(0);

		btnAdicionar = new Button(area, SWT.NONE);
		btnAdicionar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				final Empresa empresaSelecionada = (Empresa) SelectionHelper.getObject(cvEmpresas.getSelection());
				// A null result is treated as no selection, so clicking with nothing chosen does
				// nothing.
				if(empresaSelecionada == null) return;
				// A return value of YES_ID is taken as the "yes" answer here and in the other
				// confirmations in this dialog.
				if(MessageHelper.openQuestionYesNo("Deseja liberar o acesso à empresa "+empresaSelecionada.getRazaoSocial()+" para o usuário?") == IDialogConstants.YES_ID) {
					UsuarioEmpresa usuarioEmpresa = new UsuarioEmpresa();
					usuarioEmpresa.setEmpresa(empresaSelecionada);
					usuarioEmpresa.setUsuario(usuario);
					// After this add the list is non-empty, so salvarUsuario takes the branch that
					// saves without a second confirmation.
					usuario.adicionarEmpresaPermitida(usuarioEmpresa);
					salvarUsuario();
					atualizaEmpresasLiberadas();					
				}
			}
		});
		btnAdicionar.setImage(ImageEnum.ICONE_ADICIONAR.getImage());
		btnAdicionar.setToolTipText("Adiciona a empresa selecionada ao lado, liberando assim, o acesso do usuário a ela");
		
		tvEmpresas = new TableViewer(area, SWT.BORDER | SWT.FULL_SELECTION);
		Table tableEmpresas = tvEmpresas.getTable();
		tableEmpresas.setLinesVisible(true);
		tableEmpresas.setHeaderVisible(true);
		tableEmpresas.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		
		tvEmpresas.setContentProvider(ArrayContentProvider.getInstance());
		// Initial input only; atualizaEmpresasLiberadas resets it after every change.
		tvEmpresas.setInput(usuario.getEmpresasPermitidas());
		
		TableViewerColumn tvcCodigo = new TableViewerColumn(tvEmpresas, SWT.NONE);
		tvcCodigo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				final UsuarioEmpresa empresaLiberada = (UsuarioEmpresa) element;
				if(empresaLiberada != null)
					return empresaLiberada.getEmpresa().getId().toString();
				return "";
			}
		});
		TableColumn tblclmnCodigo = tvcCodigo.getColumn();
		tblclmnCodigo.setWidth(60);
		tblclmnCodigo.setText("Código");
		
		TableViewerColumn tvcRazaoSocial = new TableViewerColumn(tvEmpresas, SWT.NONE);
		tvcRazaoSocial.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				final UsuarioEmpresa empresaLiberada = (UsuarioEmpresa) element;
				if(empresaLiberada != null)
					return empresaLiberada.getEmpresa().getRazaoSocial();
				return "";
			}
		});
		TableColumn tblclmnRazaoSocial = tvcRazaoSocial.getColumn();
		tblclmnRazaoSocial.setWidth(320);
		tblclmnRazaoSocial.setText("Razão social");
		
		TableViewerColumn tvcCnpj = new TableViewerColumn(tvEmpresas, SWT.NONE);
		tvcCnpj.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				final UsuarioEmpresa empresaLiberada = (UsuarioEmpresa) element;
				if(empresaLiberada != null)
					return empresaLiberada.getEmpresa().getCnpjFormatado();
				return "";
			}
		});
		TableColumn tblclmnCnpj = tvcCnpj.getColumn();
		tblclmnCnpj.setWidth(100);
		tblclmnCnpj.setText("CNPJ");
		
		// The context menu on the table is the only way this dialog removes a link.
		Menu menu = new Menu(tableEmpresas);
		tableEmpresas.setMenu(menu);
		
		MenuItem mntmRemover = new MenuItem(menu, SWT.NONE);
		mntmRemover.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				final UsuarioEmpresa usuarioEmpresa = (UsuarioEmpresa) SelectionHelper.getObject(tvEmpresas.getSelection());
				if(usuarioEmpresa == null) return;
				if(MessageHelper.openQuestionWarnYesNo("Deseja remover a liberação de acesso desta empresa?") == IDialogConstants.YES_ID) {
					usuario.removerEmpresaPermitida(usuarioEmpresa);
					salvarUsuario();
					// A decline can only happen when this removal emptied the list. Example: a
					// user with one company removes it, declines the second confirmation, and the
					// link is re-added, so the table shows it again and the in-memory user matches
					// what is stored.
					if(salvamentoRecusado)
						usuario.adicionarEmpresaPermitida(usuarioEmpresa);
					atualizaEmpresasLiberadas();					
				}
			}
		});
		mntmRemover.setImage(ImageEnum.ICONE_REMOVER.getImage());
		mntmRemover.setText("Remover");
		// Runs once before the dialog shows, so the combo starts without already-granted companies
		// and the controls start in the right enabled state.
		atualizaEmpresasLiberadas();
		return area;
	}
	
	// Only companies not yet released to the user remain selectable in the combo
	private void atualizaEmpresasLiberadas() {
		// Each refresh reloads all companies, then subtracts the granted ones. Example: 5
		// companies with 2 granted leaves 3 in the combo. With all 5 granted the list is empty,
		// and both the combo and the add button are disabled.
		empresas = new EmpresaService().findAll();
		if(!usuario.getEmpresasPermitidas().isEmpty()) {
			for(UsuarioEmpresa usuarioEmpresa : usuario.getEmpresasPermitidas()) {
				// Both contains and remove match on Empresa.equals, so the filtering depends on
				// how Empresa defines equality.
				if(empresas.contains(usuarioEmpresa.getEmpresa())) 
					empresas.remove(usuarioEmpresa.getEmpresa());
			}
		}
		cvEmpresas.setInput(empresas);
		// Selects the first remaining company so that the add button acts on a real choice
		// whenever the list is non-empty.
		cvEmpresas.getCombo().select(0);
		tvEmpresas.setInput(usuario.getEmpresasPermitidas());
		cvEmpresas.getControl().setEnabled(!empresas.isEmpty());
		btnAdicionar.setEnabled(!empresas.isEmpty());
	}
	
	private void salvarUsuario() {
		try {
			// Saving with an empty allowed list needs a second confirmation. If the user declines,
			// nothing is saved and the caller puts the removed link back on the in-memory user.
			salvamentoRecusado = false;
			if(usuario.getEmpresasPermitidas().isEmpty()){
				// The flag is true for any answer other than YES_ID, so closing the question also
				// counts as declining.
				salvamentoRecusado = MessageHelper.openQuestionWarnYesNo("Tem certeza que deseja deixar este usuário sem nenhuma empresa liberada para acesso?")!=IDialogConstants.YES_ID;
				if(!salvamentoRecusado){
					viewModel.setUsuario(usuario);
					viewModel.salvarUsuario();					
				}
			}else{
				viewModel.setUsuario(usuario);
				viewModel.salvarUsuario();
			}
		} catch (Exception e) {
			log.error("Ocorreu um erro ao liberar empresa para o usuário: "+e.getMessage(), e);
			// A duplicate link is recognised by the error text, which names a unique index and
			// contains "já existe". That case gets a short message, while any other error is shown
			// with its full stack trace.
			if(e.getMessage() != null && e.getMessage().contains("idx_usuario_empresa_liberacao") && e.getMessage().contains("já existe")){
				MessageHelper.openErrorMultiStatus("Ocorreu um erro ao liberar a empresa para o usuário.", "A empresa selecionada já foi liberada para este usuário");
			}else{
				MessageHelper.openErrorMultiStatus("Ocorreu um erro ao liberar a empresa para o usuário.", ExceptionHelper.getStackTrace(e), e.getLocalizedMessage());
			}
			// Runs after every failure, whichever message was shown.
			EntityManagerHelper.revertChanges();
		}		
	}
	
	@Override
	protected Point getInitialSize() {
		// 550 pixels of width leaves room for the three columns, which add up to 480 pixels (60 +
		// 320 + 100).
		return new Point(550, 400);
	}

	@Override
	public String getTitleDialog() {
		return "Liberação de empresa";
	}

	@Override
	public String getMessageDialog() {
		// Includes the user's name so the operator can see which user is being edited.
		return "Selecione a empresa que deseja liberar acesso para o usuário "+usuario.getNome();
	}

	@Override
	public Image getImageDialog() {
		return ResourceManager.getPluginImage("empresa/empresa32.png");
	}

}
