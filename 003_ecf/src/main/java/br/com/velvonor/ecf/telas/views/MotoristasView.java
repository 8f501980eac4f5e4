/*
 * Shows drivers (Motorista) in a form with a search box, a sortable table, a toolbar and a context
 * menu. Drivers come from motoristaService and load into tvMotoristas. The shared filtro takes the
 * typed search text and is applied when the viewer refreshes. A double-click or the "Adicionar"
 * action opens the driver editor, and the context menu deactivates the selected driver and then
 * reloads the list through actionAtualizar. The constructor builds the actions before
 * createPartControl assigns tvMotoristas, so the actions can run only after the controls exist.
 */
package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.services.MotoristaService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.cte.modal.Motorista;
import br.com.velvonor.ecf.telas.editors.VelvonorEditor;
import br.com.velvonor.ecf.telas.editors.editorsInput.MotoristaEditorInput;
import br.com.velvonor.ecf.telas.filtros.MotoristaFilter;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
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
import org.eclipse.swt.layout.FillLayout;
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

public class MotoristasView extends ViewPart {

	public static final String ID = "br.com.velvonor.ecf.telas.views.MotoristasView";
	/**
	 * One service instance serves both reloading and deactivation; saving takes two calls,
	 * setMotorista and then salvar, so the service holds the driver between them.
	 */
	private MotoristaService motoristaService = new MotoristaService();
	/**
	 * The same filter object is written by the search box and installed on the viewer, so a
	 * refresh re-evaluates rows against the latest text without reloading data.
	 */
	private MotoristaFilter filtro = new MotoristaFilter();
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Text txtFiltro;
	private TableViewer tvMotoristas;
	private Action actionAtualizar;
	private Action actionAdicionar;
	
	/**
	 * Both action bodies dereference tvMotoristas, which is still null here; running
	 * actionAtualizar before createPartControl would throw a NullPointerException.
	 */
	public MotoristasView() {
		createActions();
	}

	private void createActions() {
		actionAtualizar = new Action("Atualizar") {
			@Override
			public void run() {
				// The input is replaced with a fresh findAll result rather than updated, so rows
				// always mirror what the service returned at this moment.
				tvMotoristas.setInput(motoristaService.findAll());
				tvMotoristas.refresh();
			}
		};
		actionAtualizar.setImageDescriptor(ImageEnum.ICONE_RECARREGAR.getImageDescriptor());

		actionAdicionar = new Action("Adicionar") {
			@Override
			public void run() {
				// A no-argument editor input is used here, unlike the double-click path at the
				// table, which passes the selected driver.
				VelvonorEditor.abrirEditor(new MotoristaEditorInput(),"br.com.velvonor.ecf.telas.editors.MotoristaEditor");
			}
		};
		actionAdicionar.setImageDescriptor(ImageEnum.ICONE_ADICIONAR.getImageDescriptor());
	}

	@Override
	public void createPartControl(Composite parent) {
		parent.setLayout(new FillLayout(SWT.HORIZONTAL));

		Form frmMotorista = formToolkit.createForm(parent);
		frmMotorista.setImage(ResourceManager.getPluginImage("motorista/motorista32.png"));
		formToolkit.paintBordersFor(frmMotorista);
		frmMotorista.setText("Motoristas");
		frmMotorista.getBody().setLayout(new GridLayout(2, false));

		Label lblBuscar = new Label(frmMotorista.getBody(), SWT.NONE);
		lblBuscar.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblBuscar.setText("Buscar");
		formToolkit.adapt(lblBuscar, true, true);

		txtFiltro = new Text(frmMotorista.getBody(), SWT.BORDER | SWT.SEARCH);
		txtFiltro.setMessage("Filtro...");
		txtFiltro.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Commas become dots before the text reaches the filter, so typing "1,5" stores
				// "1.5". The refresh then re-filters the rows already loaded, without calling the
				// service.
				filtro.setSearchText(txtFiltro.getText().replace(",", "."));
				tvMotoristas.refresh();
			}
		});
		GridData gdTxtFiltro = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gdTxtFiltro.widthHint = 350;
		txtFiltro.setLayoutData(gdTxtFiltro);
		formToolkit.adapt(txtFiltro, true, true);

		tvMotoristas = new TableViewer(frmMotorista.getBody(), SWT.BORDER | SWT.FULL_SELECTION);
		tvMotoristas.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				// SelectionHelper's result is cast and null-checked, so a double-click with
				// nothing selected opens nothing.
				Motorista motoristaSelecionado = (Motorista) SelectionHelper.getObject(tvMotoristas.getSelection());

				if (motoristaSelecionado != null)
					VelvonorEditor.abrirEditor(new MotoristaEditorInput(motoristaSelecionado),"br.com.velvonor.ecf.telas.editors.MotoristaEditor");
			}
		});
		// The filter is installed before the first input is set, so the initial rows already go
		// through it.
		tvMotoristas.addFilter(filtro);
		tvMotoristas.setContentProvider(ArrayContentProvider.getInstance());
		tvMotoristas.setInput(motoristaService.findAll());
		Table tableMotoristas = tvMotoristas.getTable();
		tableMotoristas.setLinesVisible(true);
		tableMotoristas.setHeaderVisible(true);
		// The table spans both grid columns and grabs all spare space below the search row.
		tableMotoristas.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		formToolkit.paintBordersFor(tableMotoristas);

		TableViewerColumn tvcNome = new TableViewerColumn(tvMotoristas, SWT.NONE);
		// The sorter object is not kept in a variable. Its getValue supplies the string the column
		// orders by, and a null name is turned into an empty string.
		new TableViewerColumnSorter(tvcNome) {
			@Override
			protected String getValue(Object o) {
				return ((Motorista) o).getNome() != null ? ((Motorista) o).getNome() : "";
			}
		};
		tvcNome.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Motorista m = (Motorista) element;
				return m.getNome();
			}
		});
		TableColumn tblclmnNome = tvcNome.getColumn();
		tblclmnNome.setWidth(100);
		tblclmnNome.setText("Nome");

		TableViewerColumn tvcCpf = new TableViewerColumn(tvMotoristas, SWT.NONE);
		new TableViewerColumnSorter(tvcCpf) {
			@Override
			protected String getValue(Object o) {
				return ((Motorista) o).getCpf() != null ? ((Motorista) o).getCpf() : "";
			}
		};
		tvcCpf.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Motorista) element).getCpf() != null ? ((Motorista) element).getCpf() : "";
			}
		});
		TableColumn tblclmnCpf = tvcCpf.getColumn();
		tblclmnCpf.setWidth(100);
		tblclmnCpf.setText("CPF");

		TableViewerColumn tvcRg = new TableViewerColumn(tvMotoristas, SWT.NONE);
		new TableViewerColumnSorter(tvcRg) {
			@Override
			protected String getValue(Object o) {
				return ((Motorista) o).getRg() != null ? ((Motorista) o).getRg() : "";
			}
		};
		tvcRg.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Motorista) element).getRg() != null ? ((Motorista) element).getRg() : "";
			}
		});
		TableColumn tblclmnRg = tvcRg.getColumn();
		tblclmnRg.setWidth(100);
		tblclmnRg.setText("RG");

		TableViewerColumn tvcCnh = new TableViewerColumn(tvMotoristas, SWT.NONE);
		new TableViewerColumnSorter(tvcCnh) {
			@Override
			protected String getValue(Object o) {
				return ((Motorista) o).getCnh() != null ? ((Motorista) o).getCnh() : "";
			}
		};
		tvcCnh.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Motorista) element).getCnh() != null ? ((Motorista) element).getCnh() : "";
			}
		});
		TableColumn tblclmnCnh = tvcCnh.getColumn();
		tblclmnCnh.setWidth(100);
		tblclmnCnh.setText("CNH");

		TableViewerColumn tvcCategoria = new TableViewerColumn(tvMotoristas, SWT.NONE);
		new TableViewerColumnSorter(tvcCategoria) {
			@Override
			protected String getValue(Object o) {
				return ((Motorista) o).getCategoriaCnh() != null ? ((Motorista) o).getCategoriaCnh() : "";
			}
		};
		tvcCategoria.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Motorista m = (Motorista) element;
				return m.getCategoriaCnh();
			}
		});
		TableColumn tblclmnCat = tvcCategoria.getColumn();
		tblclmnCat.setWidth(40);
		tblclmnCat.setText("Cat");

		TableViewerColumn tvcEndereco = new TableViewerColumn(tvMotoristas, SWT.NONE);
		new TableViewerColumnSorter(tvcEndereco) {
			@Override
			protected String getValue(Object o) {
				// Rows sort by street alone, while the label below also shows the number.
				return ((Motorista) o).getEndereco() != null ? ((Motorista) o).getEndereco() : "";
			}
		};
		tvcEndereco.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Motorista m = (Motorista) element;
				// Street and number are joined with a comma, so "Rua A" and 12 display as "Rua A,
				// 12".
				return new StringBuilder().append(m.getEndereco()).append(", ").append(m.getNumero()).toString();
			}
		});
		TableColumn tblclmnEndereo = tvcEndereco.getColumn();
		tblclmnEndereo.setWidth(100);
		tblclmnEndereo.setText("Endereço");

		TableViewerColumn tvcMunicipio = new TableViewerColumn(tvMotoristas, SWT.NONE);
		new TableViewerColumnSorter(tvcMunicipio) {
			@Override
			protected String getValue(Object o) {
				// Sorting and display both use getMunicipioSiglaEstado when a municipality is set,
				// and an empty string otherwise.
				return ((Motorista) o).getMunicipio() != null ? ((Motorista) o).getMunicipio().getMunicipioSiglaEstado() : "";
			}
		};
		tvcMunicipio.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Motorista m = (Motorista) element;
				return m.getMunicipio() != null ? m.getMunicipio().getMunicipioSiglaEstado() : "";
			}
		});
		TableColumn tblclmnMunicpio = tvcMunicipio.getColumn();
		tblclmnMunicpio.setWidth(100);
		tblclmnMunicpio.setText("Município");

		// The Telefone and Email columns get no sorter attached, only label providers.
		TableViewerColumn tvcTelefone = new TableViewerColumn(tvMotoristas, SWT.NONE);
		tvcTelefone.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Motorista) element).getTelefone() != null ? ((Motorista) element).getTelefone() : "";
			}
		});
		TableColumn tblclmnTelefone = tvcTelefone.getColumn();
		tblclmnTelefone.setWidth(100);
		tblclmnTelefone.setText("Telefone");

		TableViewerColumn tvcEmail = new TableViewerColumn(tvMotoristas, SWT.NONE);
		tvcEmail.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Motorista) element).getEmail() != null ? ((Motorista) element).getEmail() : "";
			}
		});
		TableColumn tblclmnEmail = tvcEmail.getColumn();
		tblclmnEmail.setWidth(100);
		tblclmnEmail.setText("Email");

		// The menu belongs to the table, so it appears on right-click over the rows.
		Menu menu = new Menu(tableMotoristas);
		tableMotoristas.setMenu(menu);

		MenuItem mntmDesativarMotorista = new MenuItem(menu, SWT.NONE);
		mntmDesativarMotorista.setText("Desativar motorista");
		mntmDesativarMotorista.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The selected driver is fetched when the menu item is chosen, and the handler
				// returns quietly when nothing is selected.
				Motorista motorista = (Motorista) SelectionHelper.getObject(tvMotoristas.getSelection());

				if (motorista == null)
					return;

				// The code compares the dialog result with YES_ID; deactivation happens only for that
				// return value from MessageHelper.
				if (MessageHelper.openQuestionYesNo("Tem certeza que deseja desativar o motorista?") == IDialogConstants.YES_ID) {
					// The order matters. The flag is cleared on the in-memory object, handed to
					// the service, saved, and only then is the list reloaded, so the reload reads
					// data after the save.
					motorista.setAtivo(false);
					motoristaService.setMotorista(motorista);
					motoristaService.salvar();
					actionAtualizar.run();
					// The success notice is shown only after the save and reload calls have
					// returned.
					NotifierHelper.notifySuccess("Desativado com sucesso", "O motorista foi desativado com sucesso.");
				}
			}
		});
		mntmDesativarMotorista.setImage(ImageEnum.ICONE_REMOVER.getImage());

		// Both actions go onto the form's toolbar, and update(true) forces the toolbar to rebuild
		// so the new items appear.
		frmMotorista.getToolBarManager().add(actionAtualizar);
		frmMotorista.getToolBarManager().add(actionAdicionar);
		frmMotorista.getToolBarManager().update(true);
	}

	@Override
	public void setFocus() {
		// Each time the view gains focus, the list is queried again from the service, replacing
		// whatever rows were shown.
		actionAtualizar.run();
	}
}
