/*
 * Shows the services that are currently deactivated in a searchable table with sortable columns.
 * From there the user can open a service for editing with a double click, or reactivate it from
 * the right-click menu. The table receives its rows only in setFocus, which asks viewModel for the
 * deactivated list and pushes it into tvServicos. A successful reactivation calls setFocus again,
 * so the list is re-queried. Typing in txtFiltro updates the shared ServicoFilter and refreshes
 * the viewer without reloading data.
 */
package br.com.velvonor.ecf.telas.views.reativacao;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.ServicoViewModel;
import br.com.velvonor.ecf.dominio.modelo.servico.Servico;
import br.com.velvonor.ecf.telas.dialogs.CadastroServicoDialog;
import br.com.velvonor.ecf.telas.filtros.ServicoFilter;

import java.math.BigDecimal;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnPixelData;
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
import org.eclipse.wb.swt.SWTResourceManager;
import org.eclipse.wb.swt.TableViewerColumnSorter;

public class ServicoReativacaoView extends ViewPart {

	public static final String ID = "br.com.velvonor.ecf.telas.views.reativacao.ServicoReativacaoView"; //$NON-NLS-1$
	
 // Controles da aplicação

	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	/**
	 * Search box; every key release copies its whole text into filtro.
	 */
	private Text txtFiltro;
	/**
	 * Created in createPartControl before any key event can fire, and attached to tvServicos as
	 * its only filter.
	 */
	private ServicoFilter filtro;
	private TableViewer tvServicos;
	/**
	 * Holds the service being reactivated and supplies the list of deactivated services, so
	 * reactivation and loading go through the same instance.
	 */
	private ServicoViewModel viewModel = new ServicoViewModel();

	/**
	 * Create contents of the view part.
	 * @param parent
	 */
	@Override
	public void createPartControl(Composite parent) {
		// ##########################################
		// Imagem padrão
		// ##########################################
		Form frmNewForm = formToolkit.createForm(parent);
		frmNewForm.setImage(ResourceManager.getPluginImage("servico/servico32.png"));
		formToolkit.paintBordersFor(frmNewForm);
		
		frmNewForm.setText("Serviços desativados");
		// Three grid columns make up the first row: the "Buscar" label, the search box and
		// lblAtalho; the table below spans all three.
		frmNewForm.getBody().setLayout(new GridLayout(3, false));

		// ##########################################
		// Primeira linha, label texto e shortcut
		// ##########################################
		Label lblBuscar = formToolkit.createLabel(frmNewForm.getBody(), "Buscar", SWT.NONE);
		lblBuscar.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));

		txtFiltro = formToolkit.createText(frmNewForm.getBody(), "", SWT.SEARCH);
		txtFiltro.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Only the filter's search text changes; refresh reapplies filters to the rows
				// already in the viewer, so no query runs while typing.
				filtro.setSearchText(txtFiltro.getText());
				tvServicos.refresh();
			}
		});
		txtFiltro.setMessage("Filtro...");
		GridData gdTxtFiltro = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		// Fixed width; the search box does not grab extra horizontal space.
		gdTxtFiltro.widthHint = 350;
		txtFiltro.setLayoutData(gdTxtFiltro);

		// Has no text set; it fills the third cell and grabs the leftover horizontal space,
		// keeping the search box at 350 pixels.
		Label lblAtalho = new Label(frmNewForm.getBody(), SWT.NONE);
		lblAtalho.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1));
		lblAtalho.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.ITALIC));
		formToolkit.adapt(lblAtalho, true, true);


		// ##########################################
		// Tabela ocupando as 3 colunas
		// ##########################################
		Composite composite = new Composite(frmNewForm.getBody(), SWT.NONE);
		// Spans all three columns and grabs vertical space, so the table takes the rest of the
		// form height.
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 3, 1));
		formToolkit.adapt(composite);
		formToolkit.paintBordersFor(composite);
		TableColumnLayout tclComposite = new TableColumnLayout();
		// With TableColumnLayout, the column widths come from the ColumnPixelData given to each
		// column below rather than from the columns themselves.
		composite.setLayout(tclComposite);

		filtro = new ServicoFilter();
		tvServicos = new TableViewer(composite, SWT.BORDER | SWT.FULL_SELECTION);
		tvServicos.addFilter(filtro);
		tvServicos.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				// The null guard makes a double click with nothing selected do nothing.
				Servico servico = (Servico) SelectionHelper.getObject(event.getSelection());
				if (servico == null)
					return;
				CadastroServicoDialog dialog = new CadastroServicoDialog(servico);
				// The list is not reloaded after the dialog closes; rows change on the next
				// setFocus.
				dialog.open();
			}
		});

		Table tablServicos = tvServicos.getTable();
		tablServicos.setToolTipText("Dê um duplo clique para editar");
		tablServicos.setHeaderVisible(true);
		tablServicos.setLinesVisible(true);
		formToolkit.paintBordersFor(tablServicos);

		TableViewerColumn tvcCodigoServico = new TableViewerColumn(tvServicos, SWT.NONE);
		new TableViewerColumnSorter(tvcCodigoServico) {
			@Override
			protected Long getValue(Object o) {
				// Sort key is the code as a long; a null code sorts as 0.
				return ((Servico)o).getCodigoServico() != null ? ((Servico)o).getCodigoServico().longValue() : 0L;
			}
		};
		tvcCodigoServico.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Servico)element).getCodigoServico().toString();
			}
		});
		TableColumn tblclmnCodigoServico = tvcCodigoServico.getColumn();
		tclComposite.setColumnData(tblclmnCodigoServico, new ColumnPixelData(120, true, true));
		tblclmnCodigoServico.setText("Código");

		TableViewerColumn tvcDescricao = new TableViewerColumn(tvServicos, SWT.NONE);
		new TableViewerColumnSorter(tvcDescricao) {
			@Override
			protected String getValue(Object o) {
				// A null description sorts as an empty string, so it comes before any text.
				return ((Servico) o).getDescricao() != null ? ((Servico) o).getDescricao() : "";
			}
		};
		tvcDescricao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Servico) element).getDescricao();
			}
		});
		TableColumn tblclmnDescricao = tvcDescricao.getColumn();
		tclComposite.setColumnData(tblclmnDescricao, new ColumnPixelData(350, true, true));
		tblclmnDescricao.setText("Descrição");

		TableViewerColumn tvcValor = new TableViewerColumn(tvServicos, SWT.NONE);
		new TableViewerColumnSorter(tvcValor) {
			@Override
			protected BigDecimal getValue(Object o) {
				// A null value sorts as BigDecimal.ZERO.
				return ((Servico) o).getValor() != null ? ((Servico) o).getValor() : BigDecimal.ZERO;
			}
		};
		tvcValor.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Servico valorServico = (Servico) element;
				// Formatting goes through the string form of the BigDecimal, not the number
				// itself.
				return FormatterHelper.formatarValorMonetario(valorServico.getValor().toString());
			}
		});
		TableColumn tblclmnSaldo = tvcValor.getColumn();
		tblclmnSaldo.setText("Valor");
		tclComposite.setColumnData(tblclmnSaldo, new ColumnPixelData(90, true, true));

		// Menu Popup
		Menu menu = new Menu(tablServicos);
		tablServicos.setMenu(menu);

		MenuItem mntmReativarServicoSelecionado = new MenuItem(menu, SWT.NONE);
		mntmReativarServicoSelecionado.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				reativarServicoSelecionado();
			}
		});
		mntmReativarServicoSelecionado.setImage(ResourceManager.getPluginImage("redo/redo16.png"));
		mntmReativarServicoSelecionado.setText("Reativar");
		// The content provider must be in place before setInput, which runs later in setFocus; the
		// workbench calls createPartControl before setFocus.
		tvServicos.setContentProvider(ArrayContentProvider.getInstance());
	}

	/**
	 * Runs from the "Reativar" menu item; with no selection it returns without touching viewModel.
	 */
	protected void reativarServicoSelecionado() {
		Servico selecionado = (Servico) SelectionHelper.getObject(tvServicos.getSelection());
		if (selecionado == null)
			return;
		// The view model acts on whatever service was last set, so this must precede
		// reativarRegistro.
		viewModel.setServico(selecionado);
		// A result that is not OK produces no message or reload here.
		if(viewModel.reativarRegistro().isOK()) {
			NotifierHelper.notifySuccess("Reativado com sucesso", "O serviço foi reativado com sucesso!");
			// Reuses setFocus to re-query the deactivated list and redraw the table.
			this.setFocus();
		}
	}

	@Override
	public void setFocus() {
		// Each time the view gains focus, a new list is fetched; filtro keeps its search text, so
		// the current filter still applies to the new rows.
		tvServicos.setInput(viewModel.findAllDesativados());
		tvServicos.refresh();
	}
}
