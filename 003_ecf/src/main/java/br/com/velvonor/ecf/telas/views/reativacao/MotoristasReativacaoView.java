/*
 * Lists the drivers returned by MotoristaService.findAllDesativados in a searchable,
 * column-sortable table. The user can reactivate a driver through a context menu or open one in
 * the driver editor. The constructor builds the two toolbar actions first. createPartControl then
 * builds the form and table and puts the actions on the toolbar. The refresh action, the search
 * listener and the menu all work on the shared tvMotoristas viewer and filtro. The refresh action
 * reads tvMotoristas when it runs, so it only works once createPartControl has assigned the
 * viewer; setFocus and a successful reactivation both reload through it.
 */
package br.com.velvonor.ecf.telas.views.reativacao;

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

public class MotoristasReativacaoView extends ViewPart {

	public MotoristasReativacaoView() {
		// Actions are created here, before createPartControl, because createPartControl adds
		// actionAtualizar and actionAdicionar to the form toolbar and would otherwise add null.
		createActions();
	}

	public static final String ID = "br.com.velvonor.ecf.telas.views.MotoristasReativacaoView";

	/**
	 * One service instance both loads the list and saves a reactivated driver. The reactivation
	 * passes the driver through setMotorista and then calls salvar without arguments, so those two
	 * calls must stay in that order.
	 */
	private MotoristaService motoristaService = new MotoristaService();

	/**
	 * Attached to the viewer in createPartControl; the search field updates its text and refreshes
	 * the viewer, which reapplies it to each row.
	 */
	private MotoristaFilter filtro = new MotoristaFilter();

	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Text txtFiltro;

	/**
	 * Assigned only in createPartControl; the actions and listeners read this field when they run,
	 * not when they are created.
	 */
	private TableViewer tvMotoristas;

	private Action actionAtualizar;

	private Action actionAdicionar;

	@Override
	public void createPartControl(Composite parent) {
		// FillLayout lets the single form take the whole view area.
		parent.setLayout(new FillLayout(SWT.HORIZONTAL));
		
		Form frmMotorista = formToolkit.createForm(parent);
		frmMotorista.setImage(ResourceManager.getPluginImage("motorista/motorista32.png"));
		formToolkit.paintBordersFor(frmMotorista);
		frmMotorista.setText("Motoristas");
		// Two columns: the label and search field share the first row, and the table spans both
		// columns below it through its GridData horizontal span of 2.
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
				// Commas become dots before filtering, so typing "1,5" searches for "1.5"; the
				// filter is updated on key release, after the key has already changed the text.
				filtro.setSearchText(txtFiltro.getText().replace(",", "."));
				// refresh makes the viewer run the updated filter over the current input without
				// reloading from the service.
				tvMotoristas.refresh();
			}
		});
		GridData gdTxtFiltro = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gdTxtFiltro.widthHint = 350;
		txtFiltro.setLayoutData(gdTxtFiltro);
		formToolkit.adapt(txtFiltro, true, true);

		tvMotoristas = new TableViewer(frmMotorista.getBody(), SWT.FULL_SELECTION | SWT.BORDER);
		tvMotoristas.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				Motorista motoristaSelecionado = (Motorista) SelectionHelper.getObject(tvMotoristas.getSelection());
				// The editor only opens when SelectionHelper yields an object from the current
				// selection.
				if (motoristaSelecionado != null) {
					// The editor gets an input wrapping the selected driver, while actionAdicionar
					// opens the same editor id with an empty input.
					VelvonorEditor.abrirEditor(new MotoristaEditorInput(motoristaSelecionado),
							"br.com.velvonor.ecf.telas.editors.MotoristaEditor");
				}
			}
		});
		tvMotoristas.addFilter(filtro);
		tvMotoristas.setContentProvider(ArrayContentProvider.getInstance());
		// Initial load; later reloads go through actionAtualizar, which replaces the input with a
		// fresh findAllDesativados result.
		tvMotoristas.setInput(motoristaService.findAllDesativados());
		Table tableMotoristas = tvMotoristas.getTable();
		tableMotoristas.setLinesVisible(true);
		tableMotoristas.setHeaderVisible(true);
		tableMotoristas.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		formToolkit.paintBordersFor(tableMotoristas);
		
		TableViewerColumn tvcNome = new TableViewerColumn(tvMotoristas, SWT.NONE);		
		// The sorter is created without being stored; its getValue supplies the column's sort key,
		// with "" in place of a null field so comparisons never receive null.
		new TableViewerColumnSorter(tvcNome) {
			@Override
			protected String getValue(Object o) {
				return ((Motorista)o).getNome() != null ? ((Motorista)o).getNome() : "";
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
				return ((Motorista)o).getCpf() != null ? ((Motorista)o).getCpf() : "";
			}
		};
		tvcCpf.setLabelProvider(new ColumnLabelProvider() {
				@Override
				public String getText(Object element) {
					return (((Motorista)element).getCpf() != null) ? ((Motorista)element).getCpf() : "";
				}
		});
		TableColumn tblclmnCpf = tvcCpf.getColumn();
		tblclmnCpf.setWidth(100);
		tblclmnCpf.setText("CPF");

		TableViewerColumn tvcRg = new TableViewerColumn(tvMotoristas, SWT.NONE);
		new TableViewerColumnSorter(tvcRg) {
			@Override
			protected String getValue(Object o) {
				return ((Motorista)o).getRg() != null ? ((Motorista)o).getRg() : "";
			}
		};
		tvcRg.setLabelProvider(new ColumnLabelProvider() {
				@Override
				public String getText(Object element) {
					return ((Motorista)element).getRg() != null ? ((Motorista)element).getRg() : "";
				}
		});
		TableColumn tblclmnRg = tvcRg.getColumn();
		tblclmnRg.setWidth(100);
		tblclmnRg.setText("RG");

		TableViewerColumn tvcCnh = new TableViewerColumn(tvMotoristas, SWT.NONE);
		new TableViewerColumnSorter(tvcCnh) {
			@Override
			protected String getValue(Object o) {
				return ((Motorista)o).getCnh() != null ? ((Motorista)o).getCnh() : "";
			}
		};
		tvcCnh.setLabelProvider(new ColumnLabelProvider() {
				@Override
				public String getText(Object element) {
					return ((Motorista)element).getCnh() != null ? ((Motorista)element).getCnh() : "";
				}
		});

		TableColumn tblclmnCnh = tvcCnh.getColumn();
		tblclmnCnh.setWidth(100);
		tblclmnCnh.setText("CNH");
		
		TableViewerColumn tvcCategoria = new TableViewerColumn(tvMotoristas, SWT.NONE);
		new TableViewerColumnSorter(tvcCategoria) {
			@Override
			protected String getValue(Object o) {
				return ((Motorista)o).getCategoriaCnh() != null ? ((Motorista)o).getCategoriaCnh() : "";
			}
		};
		tvcCategoria.setLabelProvider(new ColumnLabelProvider() {
				@Override
				public String getText(Object element) {
					Motorista m = (Motorista)element;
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
				return ((Motorista)o).getEndereco() != null ? ((Motorista)o).getEndereco() : "";
			}
		};
		tvcEndereco.setLabelProvider(new ColumnLabelProvider() {
				@Override
				public String getText(Object element) {
					Motorista m = (Motorista)element;
					// Joins street and number, e.g. endereco "Rua A" and numero 10 give "Rua A,
					// 10", while the sorter above orders by endereco alone.
					return m.getEndereco() + ", " + m.getNumero();
				}
		});
		TableColumn tblclmnEndereo = tvcEndereco.getColumn();
		tblclmnEndereo.setWidth(100);
		tblclmnEndereo.setText("Endereço");
		
		TableViewerColumn tvcMunicipio = new TableViewerColumn(tvMotoristas, SWT.NONE);
		new TableViewerColumnSorter(tvcMunicipio) {
			@Override
			protected String getValue(Object o) {
				// Sorting and the label both use getMunicipioSiglaEstado, so the column sorts by
				// the text it shows; a driver with no municipio gets "" in both.
				return ((Motorista)o).getMunicipio() != null ? ((Motorista)o).getMunicipio().getMunicipioSiglaEstado() : "";
			}
		};
		tvcMunicipio.setLabelProvider(new ColumnLabelProvider() {
				@Override
				public String getText(Object element) {
					Motorista m = (Motorista)element;
					return m.getMunicipio() != null ? m.getMunicipio().getMunicipioSiglaEstado() : "";
				}
		});
		TableColumn tblclmnMunicpio = tvcMunicipio.getColumn();
		tblclmnMunicpio.setWidth(100);
		tblclmnMunicpio.setText("Município");
		
		// Telefone and Email get label providers but no sorter, so only the seven columns before
		// them are sortable.
		TableViewerColumn tvcTelefone = new TableViewerColumn(tvMotoristas, SWT.NONE);
		tvcTelefone.setLabelProvider(new ColumnLabelProvider() {
				@Override
				public String getText(Object element) {
					return (((Motorista)element).getTelefone() != null) ? ((Motorista)element).getTelefone() : "";
				}
		});
		TableColumn tblclmnTelefone = tvcTelefone.getColumn();
		tblclmnTelefone.setWidth(100);
		tblclmnTelefone.setText("Telefone");

		TableViewerColumn tvcEmail = new TableViewerColumn(tvMotoristas, SWT.NONE);
		tvcEmail.setLabelProvider(new ColumnLabelProvider() {
				@Override
				public String getText(Object element) {
					return (((Motorista)element).getEmail() != null) ? ((Motorista)element).getEmail() : "";
				}
		});
		TableColumn tblclmnEmail = tvcEmail.getColumn();
		tblclmnEmail.setWidth(100);
		tblclmnEmail.setText("Email");

		// The context menu belongs to the table, and its reactivate handler acts on the current
		// selection.
		Menu menu = new Menu(tableMotoristas);
		tableMotoristas.setMenu(menu);
		
		MenuItem mntmReativarMotorista = new MenuItem(menu, SWT.NONE);
		mntmReativarMotorista.setText("Reativar motorista");
		mntmReativarMotorista.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Nothing happens when no driver is selected.
				Motorista motorista = (Motorista) SelectionHelper.getObject(tvMotoristas.getSelection());
				if (motorista == null)
					return;

				// The row is reactivated only when the dialog returns YES_ID; any other answer leaves
				// the driver unchanged.
				if (MessageHelper.openQuestionYesNo("Tem certeza que deseja reativar o registro?") != IDialogConstants.YES_ID)
					return;
				
				// The flag is set on the selected instance and then persisted through the service.
				motorista.setAtivo(true);
				motoristaService.setMotorista(motorista);
				motoristaService.salvar();
				// Reloads after saving so the table shows what findAllDesativados now returns; the
				// success notice comes after the reload.
				actionAtualizar.run();
				NotifierHelper.notifySuccess("Reativado com sucesso",
									"O motorista foi reativado com sucesso.");
			}
		});
		mntmReativarMotorista.setImage(ImageEnum.ICONE_REATIVAR.getImage());
		
		frmMotorista.getToolBarManager().add(actionAtualizar);
		frmMotorista.getToolBarManager().add(actionAdicionar);
		// update(true) forces the toolbar to rebuild so the two added actions appear.
		frmMotorista.getToolBarManager().update(true);
		
	}
	
	
	/**
	 * Both actions are anonymous Action subclasses whose run bodies read fields at call time.
	 * actionAtualizar replaces the viewer input rather than only refreshing it, so records added
	 * or removed since the last load show up.
	 */
	private void createActions() {
		actionAtualizar = new Action("Atualizar") {
			@Override
			public void run() {
				tvMotoristas.setInput(motoristaService.findAllDesativados());
				tvMotoristas.refresh();
			}
		};
		actionAtualizar.setImageDescriptor(ImageEnum.ICONE_RECARREGAR.getImageDescriptor());

		actionAdicionar = new Action("Adicionar") {
			@Override
			public void run() {
				// Opens the driver editor with a new, empty MotoristaEditorInput instead of a
				// selected driver.
				VelvonorEditor.abrirEditor(new MotoristaEditorInput(), "br.com.velvonor.ecf.telas.editors.MotoristaEditor");
			}
		};
		actionAdicionar.setImageDescriptor(ImageEnum.ICONE_ADICIONAR.getImageDescriptor());

	}
	
	@Override
	public void setFocus() {
		// Each time the view gains focus the list is reloaded from the service, picking up changes
		// saved since the last load.
		actionAtualizar.run();
	}
}
