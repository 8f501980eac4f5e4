/*
 * Lists deactivated clients and suppliers, with a live text filter, an editor on double-click and
 * a Reativar context menu. setFocus is the reload path: it sets the viewer input from
 * viewModel.findAllFornecedoresDesativados(). It runs at the end of createPartControl to fill the
 * table and again after a successful reactivation. Typed text goes to the shared FornecedorFilter,
 * and refresh reapplies that filter to the rows already loaded without querying again.
 */
package br.com.velvonor.ecf.telas.views.reativacao;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.services.VelvonorService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.ClienteFornecedorViewModel;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.telas.editors.VelvonorEditor;
import br.com.velvonor.ecf.telas.editors.editorsInput.ClienteFornecedorEditorInput;
import br.com.velvonor.ecf.telas.filtros.FornecedorFilter;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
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

public class ClienteFornecedoresReativacaoView extends ViewPart {

	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	/**
	 * Keeps the record passed to setClienteFornecedor, which reativarRegistro then acts on.
	 */
	private ClienteFornecedorViewModel viewModel = new ClienteFornecedorViewModel();

	private TableViewer tvFornecDesativados;
	private Text txtFiltro;
	/**
	 * Assigned in createPartControl before the user can type, so the key listener never sees it
	 * unset.
	 */
	private FornecedorFilter filter;

	@Override
	public void createPartControl(Composite parent) {
		Form frmClientesDesativados = formToolkit.createForm(parent);
		frmClientesDesativados.setImage(ResourceManager.getPluginImage("fornecedor/fornecedor32.png"));
		formToolkit.paintBordersFor(frmClientesDesativados);
		frmClientesDesativados.setText("Clientes/Fornecedores desativados");
		// Two columns: the "Busca" label and the filter text share the first row, and the table
		// below spans both.
		frmClientesDesativados.getBody().setLayout(new GridLayout(2, false));

		Label lblBusca = new Label(frmClientesDesativados.getBody(), SWT.NONE);
		lblBusca.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblBusca, true, true);
		lblBusca.setText("Busca");

		txtFiltro = new Text(frmClientesDesativados.getBody(), SWT.BORDER);
		txtFiltro.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// keyReleased fires after the character has reached the Text, so getText already
				// includes the latest key.
				filter.setSearchText(txtFiltro.getText());
				// refresh runs the filter again over the current input without reloading from the
				// view model.
				tvFornecDesativados.refresh();
			}
		});
		txtFiltro.setMessage("Filtro...");
		GridData gdTxtFiltro = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		// Sets a preferred width of 350 pixels for the filter box.
		gdTxtFiltro.widthHint = 350;
		txtFiltro.setLayoutData(gdTxtFiltro);
		formToolkit.adapt(txtFiltro, true, true);

		tvFornecDesativados = new TableViewer(frmClientesDesativados.getBody(), SWT.BORDER | SWT.FULL_SELECTION);
		tvFornecDesativados.setContentProvider(ArrayContentProvider.getInstance());
		tvFornecDesativados.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				ClienteFornecedor clifor = (ClienteFornecedor) SelectionHelper.getObject(event.getSelection());
				// SelectionHelper.getObject yields null when nothing usable is selected, and then
				// no editor opens.
				if(clifor == null) return;
				// The editor is opened by this id with an input that wraps the chosen record.
				VelvonorEditor.abrirEditor(new ClienteFornecedorEditorInput(clifor), "br.com.velvonor.ecf.fornecedorEditor");
			}
		});
		Table tableFornecedoresDesativados = tvFornecDesativados.getTable();
		tableFornecedoresDesativados.setLinesVisible(true);
		tableFornecedoresDesativados.setHeaderVisible(true);
		tableFornecedoresDesativados.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		tableFornecedoresDesativados.setToolTipText(VelvonorService.getDefaultToolTipText());
		formToolkit.paintBordersFor(tableFornecedoresDesativados);

		TableViewerColumn tvcId = new TableViewerColumn(tvFornecDesativados, SWT.NONE);
		tvcId.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// Calls toString on getId() with no null check.
				return ((ClienteFornecedor) element).getId().toString();
			}
		});
		TableColumn tblclmnId = tvcId.getColumn();
		tblclmnId.setWidth(67);
		tblclmnId.setText("Id");

		filter = new FornecedorFilter();
		// The filter is registered once here; later searches only change its text.
		tvFornecDesativados.addFilter(filter); // Cria o filtro para a busca por letras

		TableViewerColumn tvcRazaoSocial = new TableViewerColumn(tvFornecDesativados, SWT.NONE);
		tvcRazaoSocial.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((ClienteFornecedor) element).getRazaoSocial();
			}
		});
		TableColumn tblclmnNewColumn = tvcRazaoSocial.getColumn();
		tblclmnNewColumn.setWidth(142);
		tblclmnNewColumn.setText("Razão social");

		TableViewerColumn tvcNome = new TableViewerColumn(tvFornecDesativados, SWT.NONE);
		tvcNome.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((ClienteFornecedor) element).getNomeFantasia();
			}
		});
		TableColumn tblclmnNome = tvcNome.getColumn();
		tblclmnNome.setWidth(158);
		tblclmnNome.setText("Nome");

		TableViewerColumn tvcCnpj = new TableViewerColumn(tvFornecDesativados, SWT.NONE);
		tvcCnpj.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// The raw CPF/CNPJ value is passed through FormatterHelper before it is shown.
				return FormatterHelper.formatarCpfCnpj(((ClienteFornecedor) element).getCpfCnpj());
			}
		});
		TableColumn tblclmnCnpj = tvcCnpj.getColumn();
		tblclmnCnpj.setWidth(135);
		tblclmnCnpj.setText("CNPJ");

		Menu menu = new Menu(tableFornecedoresDesativados);
		tableFornecedoresDesativados.setMenu(menu);

		MenuItem mntmReativar = new MenuItem(menu, SWT.NONE);
		mntmReativar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Pega o objeto selecionado na tabela.
				ClienteFornecedor selecionado = (ClienteFornecedor) SelectionHelper.getObject(tvFornecDesativados.getSelection());
				if(selecionado == null) return;
				viewModel.setClienteFornecedor(selecionado);
				// Only an OK status shows the notice and reloads; any other status leaves the
				// table as it was, with no message from this view.
				if(viewModel.reativarRegistro().isOK()) {
					NotifierHelper.notifySuccess("Reativado com sucesso", "O cliente/fornecedor foi reativado com sucesso!");
					// Atualiza os registros de clientes/fornecedores.
					setFocus();
				}
			}
		});
		mntmReativar.setImage(ImageEnum.ICONE_REATIVAR.getImage());
		mntmReativar.setText("Reativar");

		// Fills the table as soon as the controls exist, without waiting for a focus event.
		setFocus();
	}

	@Override
	public void setFocus() {
		// The new input is still run through the filter with its last search text, so reloaded
		// rows stay narrowed by the current search.
		tvFornecDesativados.setInput(viewModel.findAllFornecedoresDesativados());
	}
}
