/*
 * Lists companies in a table that a search box can narrow and that can be sorted by trade name,
 * legal name or municipality. The constructor creates the two toolbar actions. createPartControl
 * builds a two-column grid, with the search label and field on the first row and the table
 * spanning both columns below. Typing updates a shared EmpresaFilter and refreshes the viewer. The
 * rows come from viewModel.getEmpresas through the refresh action, which setFocus runs each time
 * the view is activated. Double-clicking a company opens it in the company editor.
 */
package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.commands.LiberacaoCadastroEmpresaCommand;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.EmpresaViewModel;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.telas.editors.VelvonorEditor;
import br.com.velvonor.ecf.telas.editors.editorsInput.EmpresaEditorInput;
import br.com.velvonor.ecf.telas.filtros.EmpresaFilter;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.TableViewerColumnSorter;

public class EmpresaView extends ViewPart {

	public static final String ID = "br.com.velvonor.ecf.view.edicaoEmpresaView";
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Text busca;
	/**
	 * Supplies the company list and masks CNPJ values for the table.
	 */
	private EmpresaViewModel viewModel;
	private TableViewer tvEmpresas;
	private Action acaoAdicionar;
	private Action acaoAtualizar;
	/**
	 * One filter instance is created with the widgets and stays on the viewer for the view's
	 * lifetime; its search text is the only state that filtering changes.
	 */
	private EmpresaFilter filtro;

	public EmpresaView() {
		viewModel = new EmpresaViewModel();
		createActions();
	}

	private void createActions() {
		acaoAdicionar = new Action("Adicionar empresa") {
			@Override
			public void run() {
				// Adding a company goes through this command rather than the editor. The table is
				// not reloaded here, only on the next refresh or focus.
				new LiberacaoCadastroEmpresaCommand().executeCommand();
			}
		};
		acaoAdicionar.setImageDescriptor(ImageEnum.ICONE_ADICIONAR.getImageDescriptor());
		acaoAtualizar = new Action("Atualizar tabela") {
			@Override
			public void run() {
				// tvEmpresas exists only after createPartControl, so this action must not run
				// before it; setFocus calls it once the widgets are built.
				tvEmpresas.setInput(viewModel.getEmpresas());
				tvEmpresas.refresh();
			}
		};
		acaoAtualizar.setImageDescriptor(ImageEnum.ICONE_RECARREGAR.getImageDescriptor());
	}

	@Override
	public void createPartControl(Composite parent) {
		final Form frmNewForm = formToolkit.createForm(parent);
		frmNewForm.setImage(ResourceManager.getPluginImage("empresa/empresa32.png"));
		frmNewForm.getHead().setTouchEnabled(true);
		formToolkit.paintBordersFor(frmNewForm);
		frmNewForm.setText("Empresas");
		// Two grid columns: the label and the search field share the first row, and the table
		// below spans both.
		frmNewForm.getBody().setLayout(new GridLayout(2, false));

		Label lblBuscar = new Label(frmNewForm.getBody(), SWT.NONE);

		lblBuscar.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblBuscar, true, true);
		lblBuscar.setText("Buscar");

		filtro = new EmpresaFilter();
		busca = new Text(frmNewForm.getBody(), SWT.BORDER | SWT.SEARCH | SWT.ICON_CANCEL);
		busca.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// The filter is updated on every text change, so each keystroke or the cancel
				// icon re-filters the whole table.
				filtro.setSearchText(busca.getText());
				tvEmpresas.refresh();
			}
		});
		busca.setMessage("Filtro...");
		GridData gdBusca = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gdBusca.widthHint = 350;
		busca.setLayoutData(gdBusca);
		formToolkit.adapt(busca, true, true);

		tvEmpresas = new TableViewer(frmNewForm.getBody(), SWT.BORDER | SWT.FULL_SELECTION);
		// The filter is added before any input is set, so every later setInput is filtered by the
		// current search text.
		tvEmpresas.addFilter(filtro);
		tvEmpresas.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				Empresa empresa = SelectionHelper.getObject(event.getSelection());
				// A null result from SelectionHelper is ignored, so no editor opens without a
				// company.
				if (empresa == null) {
					return;
				}
				VelvonorEditor.abrirEditor(new EmpresaEditorInput(empresa), "br.com.velvonor.ecf.empresaEditor");
			}
		});

		tvEmpresas.setContentProvider(ArrayContentProvider.getInstance());
		Table tabelaEmpresas = tvEmpresas.getTable();
		tabelaEmpresas.setToolTipText("Dê um duplo clique para editar");

		tabelaEmpresas.setHeaderVisible(true);
		tabelaEmpresas.setLinesVisible(true);

		GridData gdTabelaEmpresas = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		gdTabelaEmpresas.widthHint = 303;
		tabelaEmpresas.setLayoutData(gdTabelaEmpresas);
		formToolkit.paintBordersFor(tabelaEmpresas);

		TableViewerColumn tvcNomeFantasia = new TableViewerColumn(tvEmpresas, SWT.NONE);
		new TableViewerColumnSorter(tvcNomeFantasia) {

			@Override
			protected String getValue(Object o) {
				// A null trade name sorts as the empty string, so the sorter never compares
				// against null; the label provider below still shows the raw value.
				return (((Empresa) o).getNomeFantasia() != null) ? ((Empresa) o).getNomeFantasia() : "";
			}
		};
		tvcNomeFantasia.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Empresa e = (Empresa) element;
				return e.getNomeFantasia();
			}
		});

		TableColumn tblclmnNomeFantasia = tvcNomeFantasia.getColumn();
		tblclmnNomeFantasia.setWidth(160);
		tblclmnNomeFantasia.setText("Nome fantasia");

		TableViewerColumn tvcRazaoSocial = new TableViewerColumn(tvEmpresas, SWT.NONE);
		new TableViewerColumnSorter(tvcRazaoSocial) {

			@Override
			protected String getValue(Object o) {
				return (((Empresa) o).getRazaoSocial() != null) ? ((Empresa) o).getRazaoSocial() : "";
			}
		};
		tvcRazaoSocial.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Empresa e = (Empresa) element;
				return e.getRazaoSocial();
			}
		});

		TableColumn tblclmnRazoSocial = tvcRazaoSocial.getColumn();
		tblclmnRazoSocial.setWidth(185);
		tblclmnRazoSocial.setText("Razão social");

		TableViewerColumn tvcCnpj = new TableViewerColumn(tvEmpresas, SWT.NONE);
		// The CNPJ column has no sorter, so clicking its header does not reorder rows. The view
		// model masks the stored number for display.
		tvcCnpj.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Empresa e = (Empresa) element;
				return viewModel.getCnpjMascarado(e.getCnpj());
			}
		});

		TableColumn tblclmnCnpj = tvcCnpj.getColumn();
		tblclmnCnpj.setWidth(208);
		tblclmnCnpj.setText("CNPJ");

		TableViewerColumn tvcMunicipio = new TableViewerColumn(tvEmpresas, SWT.NONE);
		new TableViewerColumnSorter(tvcMunicipio) {
			@Override
			protected String getValue(Object o) {
				// Sorts by the same municipality-and-state text the label shows, with an empty
				// string for a company that has no municipality.
				return (((Empresa) o).getMunicipio() != null) ? ((Empresa) o).getMunicipio().getMunicipioSiglaEstado() : "";
			}
		};
		tvcMunicipio.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Empresa e = (Empresa) element;
				// Like the sorter above, a company without a municipio is shown as an empty string.
				return (e.getMunicipio() != null) ? e.getMunicipio().getMunicipioSiglaEstado() : "";
			}
		});
		TableColumn tblclmnMunicipio = tvcMunicipio.getColumn();
		tblclmnMunicipio.setWidth(250);
		tblclmnMunicipio.setText("Município");

		// The toolbar order is refresh and then add. update(true) makes the newly added items
		// appear in the form heading.
		frmNewForm.getToolBarManager().add(acaoAtualizar);
		frmNewForm.getToolBarManager().add(acaoAdicionar);
		frmNewForm.getToolBarManager().update(true);
	}

	@Override
	public void setFocus() {
		// Each activation reloads the full company list from the view model, and the current
		// filter is applied again to the new rows.
		acaoAtualizar.run();
	}

}
