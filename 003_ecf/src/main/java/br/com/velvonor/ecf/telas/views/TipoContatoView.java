/*
 * Lists contact types in a filterable, sortable table and lets the user create, edit, activate or
 * deactivate them. Data comes from a view model, which also answers whether editing is allowed.
 * Every change path goes through atualizarTipoContatos, which reloads the full list. The table's
 * selection drives which context-menu item is enabled, and the same menu items act on the selected
 * row. The list is reloaded each time the view gains focus.
 */
package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.TipoContatoViewModel;
import br.com.velvonor.ecf.dominio.modelo.contato.TipoContato;
import br.com.velvonor.ecf.telas.dialogs.TipoContatoDialog;
import br.com.velvonor.ecf.telas.filtros.ContatoFilter;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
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

public class TipoContatoView extends ViewPart {
	public static final String ID = "br.com.velvonor.ecf.telas.views.tipoContatoView";
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Text txtFiltro;
	private TableViewer tvTipoContato;
	
	private Action acaoAtualizar;
	private Action acaoNovo;
	/**
	 * Shared by every path: listing, lookup by id, saving, and the edit-permission check.
	 */
	private TipoContatoViewModel viewModel = new TipoContatoViewModel();
	private ContatoFilter filtro;
	/**
	 * Both menu items are referenced by the table selection listener but only created later in
	 * createPartControl; selection events cannot fire before then.
	 */
	private MenuItem mntmAtivar;
	private MenuItem mntmDesativar;

	public TipoContatoView() {
		createActions();
	}

	private void createActions() {
		acaoAtualizar = new Action("Atualizar lista de Contatos") {

			@Override
			public void run() {
				atualizarTipoContatos();
			}
		};
		acaoAtualizar.setImageDescriptor(ImageEnum.ICONE_RECARREGAR.getImageDescriptor());

		// A dialog made without an argument is the create case; the list reloads only when it
		// closes with OK.
		acaoNovo = new Action("Novo Tipo Contato") {
			@Override
			public void run() {
				TipoContatoDialog cd = new TipoContatoDialog();
				if (cd.open() == Dialog.OK) {
					atualizarTipoContatos();
				}
			}
		};
		acaoNovo.setImageDescriptor(ImageEnum.ICONE_ADICIONAR.getImageDescriptor());
	}

	@Override
	public void createPartControl(Composite parent) {

		Form frmNewForm = formToolkit.createForm(parent);
		frmNewForm.setImage(ResourceManager.getPluginImage("call/type32.png"));
		formToolkit.paintBordersFor(frmNewForm);
		frmNewForm.setText("Tipos de contato");
		// Six grid columns: label takes one, filter text spans four, an empty label fills the
		// sixth, and the table composite then spans a full row.
		frmNewForm.getBody().setLayout(new GridLayout(6, false));

		Label lblBuscar = formToolkit.createLabel(frmNewForm.getBody(), "Buscar", SWT.NONE);
		lblBuscar.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));

		txtFiltro = formToolkit.createText(frmNewForm.getBody(), "", SWT.SEARCH);
		
		txtFiltro.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				filtro.setSearchText(txtFiltro.getText());
				tvTipoContato.refresh();
			}
		});
		txtFiltro.setMessage("Filtro...");
		GridData gdTxtFiltro = new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1);
		gdTxtFiltro.widthHint = 350;
		txtFiltro.setLayoutData(gdTxtFiltro);
		new Label(frmNewForm.getBody(), SWT.NONE);
		
		Composite composite = new Composite(frmNewForm.getBody(), SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 6, 1));
		formToolkit.adapt(composite);
		formToolkit.paintBordersFor(composite);
		
		// TableColumnLayout owns column widths through setColumnData, so columns get
		// ColumnPixelData instead of setWidth.
		TableColumnLayout tclComposite = new TableColumnLayout();
		composite.setLayout(tclComposite);

		filtro = new ContatoFilter();
		// MULTI allows several rows to be selected, but the handlers below act on one object at a
		// time.
		tvTipoContato = new TableViewer(composite, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION);

		tvTipoContato.setContentProvider(ArrayContentProvider.getInstance());
		tvTipoContato.addFilter(filtro);
		
		tvTipoContato.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				// pegando o objeto selecionado
				IStructuredSelection selecao = (IStructuredSelection) event.getSelection();
				if (selecao.isEmpty()) {
					return;
				}
				TipoContato firstElement = (TipoContato) selecao.getFirstElement();
				// carregando o objeto
				TipoContato tipoContato = viewModel.find(firstElement.getId());

				TipoContatoDialog cd = new TipoContatoDialog(tipoContato);

				// testando a liberacao de edicao do objeto
				if (!viewModel.getLiberarEdicao()) {
					return;
				}
				if (cd.open() == Dialog.OK) {
					atualizarTipoContatos();
				}
			}
		});
		
		Table tableContato = tvTipoContato.getTable();
		tableContato.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				TipoContato tipo = (TipoContato) SelectionHelper.getObject(tvTipoContato.getSelection());
				if (tipo == null) {
					return;
				}
				boolean ativo = tipo.isAtivo();
				mntmAtivar.setEnabled(!ativo);
				mntmDesativar.setEnabled(ativo);
			}
		});
		tableContato.setToolTipText("Dê um duplo clique para editar");
		tableContato.setHeaderVisible(true);
		tableContato.setLinesVisible(true);
		formToolkit.paintBordersFor(tableContato);

		TableViewerColumn tvcId = new TableViewerColumn(tvTipoContato, SWT.NONE);
		new TableViewerColumnSorter(tvcId) {
			@Override
			protected Long getValue(Object o) {
				// ID sorts numerically as a Long; a missing id sorts as 0, ahead of any positive
				// id.
				return ((TipoContato) o).getId() != null ? ((TipoContato) o).getId().longValue() : 0L;
			}
		};
		
		TableColumn tblclmnNewColumn = tvcId.getColumn();
		// 60 pixels wide; the two true flags make the column resizable and add header trim to the
		// width.
		tclComposite.setColumnData(tblclmnNewColumn, new ColumnPixelData(60, true, true));
		tvcId.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((TipoContato) element).getId().toString();
			}
		});
		
		tblclmnNewColumn.setText("ID");

		TableViewerColumn tvcDescricao = new TableViewerColumn(tvTipoContato, SWT.NONE);
		new TableViewerColumnSorter(tvcDescricao) {
			@Override
			protected String getValue(Object o) {
				return ((TipoContato) o).getDescricao() != null ? ((TipoContato) o).getDescricao() : "";
			}
		};
		
		TableColumn tblclmnDescricao = tvcDescricao.getColumn();
		tclComposite.setColumnData(tblclmnDescricao, new ColumnPixelData(350, true, true));
		tvcDescricao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((TipoContato) element).getDescricao();
			}
		});
		
		tblclmnDescricao.setText("Descrição");

		Menu menu = new Menu(tableContato);
		tableContato.setMenu(menu);

		mntmAtivar = new MenuItem(menu, SWT.NONE);
		mntmAtivar.setImage(ResourceManager.getPluginImage("funcoes/check16.png"));
		// Activation requires a selected row, edit permission and user confirmation; only then is
		// the flag set and saved.
		mntmAtivar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				TipoContato tipoContato = (TipoContato) SelectionHelper.getObject(tvTipoContato.getSelection());
				if (tipoContato == null) {
					return;
				}
				// testando a liberacao de edicao do objeto
				if (!viewModel.getLiberarEdicao()) {
					return;
				}

				if (MessageHelper.openConfirm("Deseja ativar o Tipo de Contato selecionado?")) {
					tipoContato.setAtivo(true);
					viewModel.salvar(tipoContato);
					MessageHelper.openInformation("Tipo de Contato ativado com sucesso!");
				}
				// Reloads even when the user declines, so the table always reflects stored state
				// after the menu is used.
				atualizarTipoContatos();
			}
		});
		mntmAtivar.setText("Ativar");

		mntmDesativar = new MenuItem(menu, SWT.NONE);
		mntmDesativar.setImage(ResourceManager.getPluginImage("funcoes/deletarCancelar16.png"));
		mntmDesativar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				TipoContato tipoContato = (TipoContato) SelectionHelper.getObject(tvTipoContato.getSelection());
				if (tipoContato == null) {
					return;
				}
				// testando a liberacao de edicao do objeto
				if (!viewModel.getLiberarEdicao()) {
					return;
				}
				// Mirrors activation with the flag set to false.
				if (MessageHelper.openConfirm("Deseja desativar o Tipo de Contato selecionado?")) {
					tipoContato.setAtivo(false);
					viewModel.salvar(tipoContato);
					MessageHelper.openInformation("Tipo de Contato desativado com sucesso!");
				}
				atualizarTipoContatos();
			}
		});
		mntmDesativar.setText("Desativar");

		// Status has no sorter; its label is derived from isAtivo.
		TableViewerColumn tvcStatus = new TableViewerColumn(tvTipoContato, SWT.NONE);
		TableColumn tblclmnStatus = tvcStatus.getColumn();
		tclComposite.setColumnData(tblclmnStatus, new ColumnPixelData(80, true, true));
		tvcStatus.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((TipoContato) element).isAtivo() ? "Ativo" : "Desativado";
			}
		});
		tblclmnStatus.setText("Status");

		frmNewForm.getToolBarManager().add(acaoNovo);
		frmNewForm.getToolBarManager().add(acaoAtualizar);
		frmNewForm.getToolBarManager().update(true);

	}

	/**
	 * Central reload for the toolbar, dialogs, menu items and focus; the filter stays attached, so
	 * the current search text still applies to the new rows.
	 */
	private void atualizarTipoContatos() {
		tvTipoContato.setInput(viewModel.findAll());
		tvTipoContato.refresh();
	}

	@Override
	public void setFocus() {
		atualizarTipoContatos();
	}
}
