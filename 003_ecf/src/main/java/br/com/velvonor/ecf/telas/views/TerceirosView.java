/*
 * Lists third parties in a searchable, sortable table and opens an editor to add or edit one. The
 * constructor builds the toolbar actions. createPartControl then builds the form, the filter box
 * and the table, and loads the first list from the service. Typing feeds the shared filter and
 * refreshes the table. Double-clicking a row, or choosing Adicionar, opens the same editor, with
 * or without the selected record. Each time the view gains focus, the list is reloaded.
 */
package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.services.TerceiroCteService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.cte.modal.TerceiroCte;
import br.com.velvonor.ecf.telas.editors.VelvonorEditor;
import br.com.velvonor.ecf.telas.editors.editorsInput.TerceiroEditorInput;
import br.com.velvonor.ecf.telas.filtros.TerceiroCteFilter;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.layout.FillLayout;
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

public class TerceirosView extends ViewPart {
 
	public static final String ID = "br.com.velvonor.ecf.telas.views.TerceirosView";
	/**
	 * Source of the rows; findAll is called on first build and again on every refresh or focus.
	 */
	private TerceiroCteService terceiroService = new TerceiroCteService();
	/**
	 * Filter shared by the key listener and the viewer; it is only assigned inside
	 * createPartControl, so no typing can reach it earlier.
	 */
	private TerceiroCteFilter filtro;
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Action actionAtualizar;
	private Action actionAdicionar;
	private TableViewer tvTerceiros;
	private Text txtFiltro;

	/**
	 * Actions are made before any widget exists, so they must not run until createPartControl has
	 * assigned tvTerceiros.
	 */
	public TerceirosView() { createActions(); }
	
	private void createActions() {
		actionAtualizar = new Action("Atualizar") {

			// Replaces the whole input with a fresh list rather than merging, so rows deleted
			// elsewhere disappear too; the attached filter keeps its last search text and still
			// applies.
			@Override
			public void run() {
				tvTerceiros.setInput(terceiroService.findAll());
				tvTerceiros.refresh();
			}
		};
		actionAtualizar.setImageDescriptor(ImageEnum.ICONE_RECARREGAR.getImageDescriptor());
		
		// Opens the editor with an input that holds no record, which is the create case, as
		// opposed to the double-click path that passes the selected one.
		actionAdicionar = new Action("Adicionar") {
			@Override
			public void run() {
				VelvonorEditor.abrirEditor(new TerceiroEditorInput(), "br.com.velvonor.ecf.telas.editors.TerceiroEditor");
			}
		};
		actionAdicionar.setImageDescriptor(ImageEnum.ICONE_ADICIONAR.getImageDescriptor());
	}

	
	public void createPartControl(Composite parent) {
		parent.setLayout(new FillLayout(SWT.HORIZONTAL));
		
		Form frmTerceiros = formToolkit.createForm(parent);
		frmTerceiros.setImage(ResourceManager.getPluginImage("terceiro/terceiros32.png"));
		formToolkit.paintBordersFor(frmTerceiros);
		frmTerceiros.setText("Terceiros");
		// Two columns: the label and text box share the first row, and the table below spans both.
		frmTerceiros.getBody().setLayout(new GridLayout(2, false));
		
		Label lblBuscar = new Label(frmTerceiros.getBody(), SWT.NONE);
		lblBuscar.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblBuscar.setText("Buscar");
		formToolkit.adapt(lblBuscar, true, true);
		
		txtFiltro = new Text(frmTerceiros.getBody(), SWT.BORDER | SWT.SEARCH);
		txtFiltro.setMessage("Filtro...");
		txtFiltro.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				filtro.setSearchText(txtFiltro.getText());
				tvTerceiros.refresh();
			}
		});
		GridData gdTxtFiltro = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gdTxtFiltro.widthHint = 350;
		txtFiltro.setLayoutData(gdTxtFiltro);
		formToolkit.adapt(txtFiltro, true, true);
		
		tvTerceiros = new TableViewer(frmTerceiros.getBody(), SWT.BORDER | SWT.FULL_SELECTION);
		tvTerceiros.addDoubleClickListener(new IDoubleClickListener() {

			@Override
			public void doubleClick(DoubleClickEvent event) {
				TerceiroCte terceiroSelecionado = (TerceiroCte) SelectionHelper.getObject(tvTerceiros.getSelection());
				if (terceiroSelecionado != null) {
					VelvonorEditor.abrirEditor(new TerceiroEditorInput(terceiroSelecionado), "br.com.velvonor.ecf.telas.editors.TerceiroEditor");
				}
			}
		});
		
		filtro = new TerceiroCteFilter();
		tvTerceiros.addFilter(filtro);
		
		// ArrayContentProvider accepts the array or collection from findAll directly as rows.
		tvTerceiros.setContentProvider(ArrayContentProvider.getInstance());
		tvTerceiros.setInput(terceiroService.findAll());
		
		Table tableTerceiros = tvTerceiros.getTable();
		tableTerceiros.setLinesVisible(true);
		tableTerceiros.setHeaderVisible(true);
		tableTerceiros.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		formToolkit.paintBordersFor(tableTerceiros);
		
		TableViewerColumn tvcNome = new TableViewerColumn(tvTerceiros, SWT.NONE);
		// The sorter compares the strings returned here; nulls become the empty string so
		// comparison never meets a null name.
		new TableViewerColumnSorter(tvcNome) {
			@Override
			protected String getValue(Object o) {
				return ((TerceiroCte) o).getNome() != null ? ((TerceiroCte) o).getNome() : "";
			}
		};
		tvcNome.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				TerceiroCte terceiro = (TerceiroCte) element;
				return terceiro.getNome();
			}
		});
		TableColumn tblclmnNome = tvcNome.getColumn();
		tblclmnNome.setWidth(100);
		tblclmnNome.setText("Nome");
		
		// CPF/CNPJ column follows the same pattern: null-safe sort key, raw value as the label.
		TableViewerColumn tvcCpfCnpj = new TableViewerColumn(tvTerceiros, SWT.NONE);
		new TableViewerColumnSorter(tvcCpfCnpj) {
			@Override
			protected String getValue(Object o) {
				return ((TerceiroCte) o).getCpfCnpj() != null ? ((TerceiroCte) o).getCpfCnpj() : "";
			}
		};
		tvcCpfCnpj.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				TerceiroCte terceiro = (TerceiroCte) element;
				return terceiro.getCpfCnpj();
			}
		});
		TableColumn tblclmnCpfcnpj = tvcCpfCnpj.getColumn();
		tblclmnCpfcnpj.setWidth(100);
		tblclmnCpfcnpj.setText("CPF/CNPJ");
		
		TableViewerColumn tvcRntrc = new TableViewerColumn(tvTerceiros, SWT.NONE);
		new TableViewerColumnSorter(tvcRntrc) {
			@Override
			protected String getValue(Object o) {
				return ((TerceiroCte) o).getRntrc() != null ? ((TerceiroCte) o).getRntrc() : "";
			}
		};
		tvcRntrc.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				TerceiroCte terceiro = (TerceiroCte) element;
				return terceiro.getRntrc();
			}
		});
		TableColumn tblclmnRntrc = tvcRntrc.getColumn();
		tblclmnRntrc.setWidth(100);
		tblclmnRntrc.setText("RNTRC");
		
		// No sorter is attached to this column, unlike name, CPF/CNPJ, RNTRC, municipality and
		// company name.
		TableViewerColumn tvcEndereco = new TableViewerColumn(tvTerceiros, SWT.NONE);
		tvcEndereco.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				TerceiroCte terceiro = (TerceiroCte) element;
				// Street and number are joined with a comma, so "Rua A" and "10" show as "Rua A,
				// 10".
				return terceiro.getEndereco() + ", " + terceiro.getNumero();
			}
		});
		TableColumn tblclmnEndereco = tvcEndereco.getColumn();
		tblclmnEndereco.setWidth(152);
		tblclmnEndereco.setText("Endereço");
				
		TableViewerColumn tvcMunicipio = new TableViewerColumn(tvTerceiros, SWT.NONE);
		new TableViewerColumnSorter(tvcMunicipio) {
			@Override
			protected String getValue(Object o) {
				// Sorts by the municipality's name, using "" when the record has no municipality.
				return ((TerceiroCte) o).getMunicipio() != null ? ((TerceiroCte) o).getMunicipio().getNome() : "";
			}
		};
		tvcMunicipio.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				TerceiroCte terceiro = (TerceiroCte) element;
				if (terceiro.getMunicipio() != null) {
					return terceiro.getMunicipio().getNome();
				}
				return "";
			}
		});
		TableColumn tblclmnMunicipio = tvcMunicipio.getColumn();
		tblclmnMunicipio.setWidth(100);
		tblclmnMunicipio.setText("Município");
		
		TableViewerColumn tvcRazaoSocial = new TableViewerColumn(tvTerceiros, SWT.NONE);
		new TableViewerColumnSorter(tvcRazaoSocial) {
			@Override
			protected String getValue(Object o) {
				return ((TerceiroCte) o).getRazaoSocial() != null ? ((TerceiroCte) o).getRazaoSocial() : "";
			}
		};
		tvcRazaoSocial.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				TerceiroCte terceiro = (TerceiroCte) element;
				if(terceiro.getRazaoSocial() != null ) {
					return terceiro.getRazaoSocial();
				}
				return "";
			}
		});
		TableColumn tblclmnRazaoSocial = tvcRazaoSocial.getColumn();
		tblclmnRazaoSocial.setWidth(100);
		tblclmnRazaoSocial.setText("Razão social");
		
		// State registration has no sorter; its label maps null to "".
		TableViewerColumn tvcInscEstadual = new TableViewerColumn(tvTerceiros, SWT.NONE);
		tvcInscEstadual.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				TerceiroCte terceiro = (TerceiroCte) element;
				if(terceiro.getInscricaoEstadual() != null ) {
					return terceiro.getInscricaoEstadual();
				}
				return "";			
			}
		});
		TableColumn tblclmnInscEstadual = tvcInscEstadual.getColumn();
		tblclmnInscEstadual.setWidth(100);
		tblclmnInscEstadual.setText("Insc. estadual");

		frmTerceiros.getToolBarManager().add(actionAtualizar);
		frmTerceiros.getToolBarManager().add(actionAdicionar);
		// update(true) forces the form toolbar to rebuild so the two added actions actually
		// appear.
		frmTerceiros.getToolBarManager().update(true);
	}

	/**
	 * Focus reload means edits saved in the editor show up as soon as the user returns to this
	 * view.
	 */
	@Override
	public void setFocus() {
		actionAtualizar.run();
	}
}
