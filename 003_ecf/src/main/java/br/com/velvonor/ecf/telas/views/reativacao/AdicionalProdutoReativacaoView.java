/*
 * Lists deactivated product add-ons in an Eclipse view and lets the user reactivate one from the
 * table's context menu. createPartControl builds a form with a search label and text box, a
 * three-column table and its menu, then fills the table from the view model's findAllDesativados.
 * Reactivation puts the selected add-on into the shared view model and calls reativarRegistro.
 * Only an OK status brings a success notice and a reload through setFocus, which queries the list
 * again.
 */
package br.com.velvonor.ecf.telas.views.reativacao;

import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.AdicionalProdutoViewModel;
import br.com.velvonor.ecf.dominio.modelo.adicionalProduto.AdicionalProduto;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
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

public class AdicionalProdutoReativacaoView extends ViewPart {
	public static final String ID = "br.com.velvonor.ecf.telas.views.AdicionalProdutoReativacaoView"; //$NON-NLS-1$
	/**
	 * Bound to the default display; it adapts the form's label, text and table to the forms look
	 * and paints their borders.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private TableViewer tvAdicionais;
	
	/**
	 * One view model serves the initial load, each reload and reactivation, and reactivation sets
	 * its current add-on just before calling reativarRegistro.
	 */
	private AdicionalProdutoViewModel viewModel = new AdicionalProdutoViewModel();


	/**
	 * Create contents of the view part.
	 * @param parent
	 */
	@Override
	public void createPartControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new FillLayout(SWT.HORIZONTAL));
		
		Form frmNewForm = formToolkit.createForm(container);
		frmNewForm.setImage(ResourceManager.getPluginImage("adicionalProduto/adicionalProduto32.png"));
		formToolkit.paintBordersFor(frmNewForm);
		frmNewForm.setText("Adicionais/Opcionais de produto desativados");
		// Two grid columns: the label and filter box share the first row, and the table below
		// spans both columns.
		frmNewForm.getBody().setLayout(new GridLayout(2, false));
		
		Label lblFiltro = new Label(frmNewForm.getBody(), SWT.NONE);
		lblFiltro.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblFiltro, true, true);
		lblFiltro.setText("Buscar");
		
		Text txtFiltro = new Text(frmNewForm.getBody(), SWT.BORDER);
		txtFiltro.setMessage("Filtro...");
		GridData gdTxtFiltro = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gdTxtFiltro.widthHint = 350;
		txtFiltro.setLayoutData(gdTxtFiltro);
		formToolkit.adapt(txtFiltro, true, true);
		
		tvAdicionais = new TableViewer(frmNewForm.getBody(), SWT.BORDER | SWT.FULL_SELECTION);
		// ArrayContentProvider lets setInput take whatever findAllDesativados returns directly as
		// the row source.
		tvAdicionais.setContentProvider(ArrayContentProvider.getInstance());
		Table tableAdicionais = tvAdicionais.getTable();
		tableAdicionais.setLinesVisible(true);
		tableAdicionais.setHeaderVisible(true);
		tableAdicionais.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		formToolkit.paintBordersFor(tableAdicionais);
		
		TableViewerColumn tvcId = new TableViewerColumn(tvAdicionais, SWT.NONE);
		tvcId.setLabelProvider(new ColumnLabelProvider(){
			@Override
			public String getText(Object element) {
				return ((AdicionalProduto) element).getId().toString();
			}
		});
		// Unlike the description and value columns, the ID column gets no sorter.
		TableColumn tblclmnId = tvcId.getColumn();
		tblclmnId.setWidth(50);
		tblclmnId.setText("ID");
		
		TableViewerColumn tvcDescricao = new TableViewerColumn(tvAdicionais, SWT.NONE);
		new TableViewerColumnSorter(tvcDescricao) {
			@Override
			protected String getValue(Object o) {
				// A null description sorts as an empty string, so such rows group with blank
				// descriptions.
				return ((AdicionalProduto) o).getDescricao() != null ? ((AdicionalProduto) o).getDescricao() : ""; //$NON-NLS-1$
			}
		};
		tvcDescricao.setLabelProvider(new ColumnLabelProvider(){
			@Override
			public String getText(Object element) {
				return ((AdicionalProduto) element).getDescricao();
			}
		});
		TableColumn tblclmnDescricao = tvcDescricao.getColumn();
		tblclmnDescricao.setWidth(500);
		tblclmnDescricao.setText("Descrição");
		
		TableViewerColumn tvcValor = new TableViewerColumn(tvAdicionais, SWT.NONE);
		new TableViewerColumnSorter(tvcValor) {
			@Override
			protected BigDecimal getValue(Object o) {
				// A null value sorts as zero; the label provider below shows it as an empty
				// cell.
				return ((AdicionalProduto) o).getValor() != null ? ((AdicionalProduto) o).getValor() : BigDecimal.ZERO;
			}
		};
		tvcValor.setLabelProvider(new ColumnLabelProvider(){
			@Override
			public String getText(Object element) {
				BigDecimal valor = ((AdicionalProduto) element).getValor();
				// getCurrencyInstance follows the JVM default locale for symbol and separators,
				// and a new formatter is built for every cell drawn.
				return valor != null ? DecimalFormat.getCurrencyInstance().format(valor) : ""; //$NON-NLS-1$
			}
		});
		TableColumn tblclmnValor = tvcValor.getColumn();
		tblclmnValor.setWidth(70);
		tblclmnValor.setText("Valor");
		
		Menu menu = new Menu(tableAdicionais);
		tableAdicionais.setMenu(menu);
		
		MenuItem mntmReativarAdicionalSelecionado = new MenuItem(menu, SWT.NONE);
		mntmReativarAdicionalSelecionado.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Delegates to reativarMarcaSelecionado, which acts on the add-on selected in the
				// table.
				reativarMarcaSelecionado();
			}
		});
		mntmReativarAdicionalSelecionado.setImage(ResourceManager.getPluginImage("redo/redo16.png"));
		mntmReativarAdicionalSelecionado.setText("Reativar");
		
		// Initial fill; setFocus repeats the same query each time the view is activated.
		tvAdicionais.setInput(viewModel.findAllDesativados());
		tvAdicionais.refresh();
		
		frmNewForm.getToolBarManager().update(true);
	}
	
	/**
	 * Reactivates the selected add-on. With nothing selected SelectionHelper yields null and the
	 * method returns at once; a non-OK status from reativarRegistro brings neither a notice nor a
	 * reload here.
	 */
	protected void reativarMarcaSelecionado() {
		AdicionalProduto selecionado = (AdicionalProduto) SelectionHelper.getObject(tvAdicionais.getSelection());
		if (selecionado == null) {
			return;
		}
		viewModel.setAdicional(selecionado);
		if (viewModel.reativarRegistro().isOK()) {
			NotifierHelper.notifySuccess("Reativado com sucesso", "O adicional de produto foi reativado com sucesso.");
			// Reuses setFocus as the reload, so the table is queried again after the change.
			setFocus();
		}
	}

	@Override
	public void setFocus() {
		// Replaces the input with a fresh query on every activation, so changes made in other
		// views show up here.
		tvAdicionais.setInput(viewModel.findAllDesativados());
		tvAdicionais.refresh();
	}
}
