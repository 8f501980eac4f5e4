/*
 * Shows the accountants (Contador) from ContadorService in a table and lets the user refresh the
 * list, create or edit one in ContadorEditor, and delete the selected one. The constructor builds
 * the refresh and create toolbar actions. createPartControl then builds the form, the table with
 * its columns and the delete context menu, and adds the actions to the toolbar. The refresh action
 * reads tvContadores, so it works only after createPartControl has run. The view reloads the list
 * each time it takes focus, and again after each delete.
 */
package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.services.ContadorService;
import br.com.velvonor.ecf.dominio.modelo.contador.Contador;
import br.com.velvonor.ecf.telas.editors.editorsInput.ContadorEditorInput;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.TableViewerColumnSorter;

public class ContadoresView extends ViewPart {
	
	public static final String ID = "br.com.velvonor.ecf.telas.views.ContadoresView";
	/**
	 * Built on the default display when the view is created; used only to paint the borders of the
	 * form and the table.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());

	private TableViewer tvContadores;
	private Action actioAtualizar;
	private Action actionCriarNovo;
	
	/**
	 * One stateful service shared by the refresh action and by excluirContador; the delete step
	 * first stores the target Contador on it, then calls excluir.
	 */
	private ContadorService service = new ContadorService();
	
	/**
	 * Create the view.
	 */
	public ContadoresView() {
		// The actions exist before createPartControl adds them to the toolbar, but their run
		// bodies use tvContadores, which is still null until createPartControl runs.
		createActions();
	}

	/**
	 * Create the actions here.
	 */
	private void createActions() {
		actioAtualizar = new Action("Atualizar tabela") {
			@Override
			public void run() {
				// ArrayContentProvider takes whatever findAll returns as the row elements; refresh
				// then redraws every label from the new input.
				tvContadores.setInput(service.findAll());
				tvContadores.refresh();
			}
		};
		actioAtualizar.setImageDescriptor(ResourceManager.getPluginImageDescriptor("funcoes/refresh16.png"));
		
		actionCriarNovo = new Action("Criar novo parâmetro") {
			@Override
			public void run() {
				// Passing null makes abrirEditor open the editor with an input that holds no
				// Contador, which starts a new record.
				abrirEditor(null);
			}
		};
			actionCriarNovo.setImageDescriptor(ResourceManager.getPluginImageDescriptor("funcoes/plus16.png"));
	}

	/**
	 * Create contents of the view part.
	 * @param parent
	 */
	@Override
	public void createPartControl(Composite parent) {
		Form frmNewForm = formToolkit.createForm(parent);
		frmNewForm.setImage(ResourceManager.getPluginImage("contabilidade/contador32.png"));
		formToolkit.paintBordersFor(frmNewForm);
		frmNewForm.setText("Contadores");
		// Two grid columns; the table at 105 spans both and takes all the remaining space.
		frmNewForm.getBody().setLayout(new GridLayout(2, false));
		
		tvContadores = new TableViewer(frmNewForm.getBody(), SWT.BORDER | SWT.FULL_SELECTION);
		tvContadores.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				IStructuredSelection selection = (IStructuredSelection) event.getSelection();
				// Without SWT.MULTI the table allows a single row, so only the first element is
				// ever used.
				if(selection.isEmpty()) {
					return;
				}
				abrirEditor((Contador) selection.getFirstElement());
			}
		});
		tvContadores.setContentProvider(ArrayContentProvider.getInstance());
		
		Table tableContadores = tvContadores.getTable();
		tableContadores.setToolTipText("Dê um duplo clique para editar");
		tableContadores.setLinesVisible(true);
		tableContadores.setHeaderVisible(true);
		tableContadores.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		formToolkit.paintBordersFor(tableContadores);
		
		TableViewerColumn tvcNome = new TableViewerColumn(tvContadores, SWT.NONE);
		// The sorter object is not kept; its constructor attaches it to the column, and getValue
		// supplies the raw name as the sort key.
		new TableViewerColumnSorter(tvcNome) {
			
			@Override
			protected Object getValue(Object o) {
				return ((Contador) o).getNome();
			}
		};
		tvcNome.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Contador) element).getNome();
			}
		});
		TableColumn tblclmnNome = tvcNome.getColumn();
		tblclmnNome.setWidth(140);
		tblclmnNome.setText("Nome contador");

		TableViewerColumn tvcCpf = new TableViewerColumn(tvContadores, SWT.NONE);
		// Sorts on the raw CPF string, not on the formatted text the label provider shows.
		new TableViewerColumnSorter(tvcCpf) {
			
			@Override
			protected Object getValue(Object o) {
				return ((Contador) o).getCpf();
			}
		};
		tvcCpf.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return FormatterHelper.formatarCpfCnpj(((Contador) element).getCpf());
			}
		});
		TableColumn tblclmnCpf = tvcCpf.getColumn();
		tblclmnCpf.setWidth(171);
		tblclmnCpf.setText("CPF");

		// The CRC, company and later columns get no sorter, so clicking their headers does not
		// reorder rows.
		TableViewerColumn tvcCrc = new TableViewerColumn(tvContadores, SWT.NONE);
		tvcCrc.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Contador) element).getCrc();
			}
		});
		TableColumn tblclmnCrc = tvcCrc.getColumn();
		tblclmnCrc.setWidth(100);
		tblclmnCrc.setText("CRC");

		TableViewerColumn tvcNomeContabilidade = new TableViewerColumn(tvContadores, SWT.NONE);
		tvcNomeContabilidade.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Contador) element).getNomeEmpresa();
			}
		});
		TableColumn tblclmnNomeContabilidade = tvcNomeContabilidade.getColumn();
		tblclmnNomeContabilidade.setWidth(140);
		tblclmnNomeContabilidade.setText("Contabilidade");
		
		TableViewerColumn tvcCnpj = new TableViewerColumn(tvContadores, SWT.NONE);
		tvcCnpj.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// A null CNPJ is shown as empty instead of being passed to formatarCpfCnpj; the
				// phone column does the same at 184.
				if(((Contador) element).getCnpjEmpresa() == null) {
					return "";
				} 
				return FormatterHelper.formatarCpfCnpj(((Contador) element).getCnpjEmpresa());
			}
		});
		TableColumn tblclmnCnpj = tvcCnpj.getColumn();
		tblclmnCnpj.setWidth(146);
		tblclmnCnpj.setText("CNPJ Contabilidade");
		
		TableViewerColumn tvcTelefone = new TableViewerColumn(tvContadores, SWT.NONE);
		tvcTelefone.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				if(((Contador) element).getTelefone() == null) {
					return "";
				}
				return FormatterHelper.formatarTelefone(((Contador) element).getTelefone());
			}
		});
		TableColumn tblclmnTelefone = tvcTelefone.getColumn();
		tblclmnTelefone.setWidth(100);
		tblclmnTelefone.setText("Telefone");
		
		// The only context menu entry is delete, and it acts on the current table selection.
		Menu menu = new Menu(tableContadores);
		tableContadores.setMenu(menu);
		
		MenuItem mntmExcluir = new MenuItem(menu, SWT.NONE);
		mntmExcluir.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				excluirContador();
			}
		});
		mntmExcluir.setImage(ResourceManager.getPluginImage("funcoes/deletarCancelar16.png"));
		mntmExcluir.setText("Excluir contador");
		
		frmNewForm.getToolBarManager().add(actioAtualizar);
		frmNewForm.getToolBarManager().add(actionCriarNovo);
		// Forces the form toolbar to rebuild so the two actions just added appear.
		frmNewForm.getToolBarManager().update(true);
	}

	/**
	 * Take focus on the view part.
	 */
	@Override
	public void setFocus() {
		// Each time the view gains focus, the list is reloaded from the service, so changes saved
		// in the editor appear when the user returns.
		actioAtualizar.run();
	}
	
	private void abrirEditor(Contador contador) {
		try {
			// A new input on each call. An existing Contador is copied into it; otherwise it stays
			// empty for creation. Any exception from opening the editor is shown in an error
			// dialog with its stack trace.
			ContadorEditorInput cont = new ContadorEditorInput();
			if(contador != null) {
				cont.setContador(contador);
			}
			getSite().getPage().openEditor(cont, "br.com.velvonor.ecf.telas.editors.ContadorEditor");
		} catch (Exception e) {
			MessageHelper.openErrorStatus("Ocorreu um erro ao abrir o editor de contador.", e.getLocalizedMessage(), ExceptionHelper.getStackTrace(e));
		}
	}
	
	public void excluirContador() {
		IStructuredSelection selecao = (IStructuredSelection) tvContadores.getSelection();
		// With nothing selected, the user only gets a prompt and no service call is made.
		if(selecao.isEmpty()) {
			MessageHelper.openInformation("Selecione um contador");
		} else {
			try {
				Contador contador = (Contador) selecao.getFirstElement();
				// The order matters: the target must be set on the shared service before excluir,
				// and the table is reloaded before the success message is shown.
				service.setContador(contador);
				service.excluir();
				actioAtualizar.run();
				MessageHelper.openInformation("Contador excluído com sucesso.");
			} catch (Exception e1) {
				// On failure the exception is only printed to standard error; the user sees no
				// message and the table is not reloaded.
				e1.printStackTrace();
			}
		}
	}
}
