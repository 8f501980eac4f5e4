/*
 * Lists expired budgets (Orcamento) from OrcamentoService.findByOrcamentosVencido in a form with a
 * search box and a table, and opens the budget editor on double-click. The search text goes into
 * the shared OrcamentoFilter on every modification and is applied when the viewer refreshes.
 * createPartControl builds the viewer first, creates the refresh action last, then runs it once to
 * load the initial rows. setFocus repeats that load each time the view is activated.
 */
package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.services.OrcamentoService;
import br.com.velvonor.ecf.dominio.modelo.orcamento.Orcamento;
import br.com.velvonor.ecf.telas.editors.editorsInput.OrcamentoEditorInput;
import br.com.velvonor.ecf.telas.filtros.OrcamentoFilter;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.wb.swt.ResourceManager;

public class OcamentosVencidosView extends ViewPart {

	public static final String ID = "br.com.velvonor.ecf.telas.views.OcamentosVencidosView";
	
	private OrcamentoService service = new OrcamentoService();
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Table tableOrcamentos;
	private Action actionAtualizar;
	private TableViewer tvOrcamentos;
	private Text txtFiltro;
	/**
	 * The filter instance is shared by the text box, which sets its search text, and the viewer,
	 * which applies it on refresh.
	 */
	private OrcamentoFilter filtro = new OrcamentoFilter();

	/**
	 * This is called only at the end of createPartControl, after tvOrcamentos is assigned, so
	 * run() always finds a viewer.
	 */
	private void createActions() {

		actionAtualizar = new Action("Atualizar") {
			@Override
			public void run() {
				// The whole input is replaced by the current expired-budget query result, and the
				// refresh re-applies the filter.
				tvOrcamentos.setInput(service.findByOrcamentosVencido());
				tvOrcamentos.refresh();
			}
		};
		actionAtualizar.setImageDescriptor(ResourceManager.getPluginImageDescriptor("br.com.velvonor.ecf", "assets/funcoes/refresh16.png"));
	}

	@Override
	public void createPartControl(Composite parent) {
		// An intermediate composite with a fill layout holds the form, so the form fills the
		// container instead of the parent directly.
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new FillLayout(SWT.HORIZONTAL));

		Form frmOrcamentos = formToolkit.createForm(container);
		frmOrcamentos.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/orcamento/orcamento32.png"));
		formToolkit.paintBordersFor(frmOrcamentos);
		frmOrcamentos.setText("Orçamentos Vencidos");
		frmOrcamentos.getBody().setLayout(new GridLayout(2, false));

		Label lblBuscar = new Label(frmOrcamentos.getBody(), SWT.NONE);
		lblBuscar.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblBuscar, true, true);
		lblBuscar.setText("Buscar");

		txtFiltro = formToolkit.createText(frmOrcamentos.getBody(), "New Text", SWT.NONE);
		// The toolkit's initial "New Text" is cleared so that the "Filtro..." hint can show. This
		// happens before the modify listener is attached, so no refresh runs while tvOrcamentos is
		// still null.
		txtFiltro.setText("");
		txtFiltro.setMessage("Filtro...");
		GridData gd_txtFiltro = new GridData(SWT.LEFT, SWT.TOP, true, false, 1, 1);
		gd_txtFiltro.widthHint = 350;
		txtFiltro.setLayoutData(gd_txtFiltro);
		txtFiltro.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// The text goes to the filter unchanged, with no comma replacement, and the
				// listener fires on every edit, including pastes.
				filtro.setSearchText(txtFiltro.getText());
				tvOrcamentos.refresh();
			}
		});
		formToolkit.adapt(txtFiltro, true, true);

		tvOrcamentos = new TableViewer(frmOrcamentos.getBody(), SWT.BORDER | SWT.FULL_SELECTION);
		tvOrcamentos.addFilter(filtro);
		tvOrcamentos.setContentProvider(ArrayContentProvider.getInstance());
		tableOrcamentos = tvOrcamentos.getTable();
		// Double-click is handled with a raw mouse listener on the table and reads the viewer's
		// selection. An empty selection returns at once, and only the first selected budget is
		// opened.
		tableOrcamentos.addMouseListener(new MouseAdapter() {
			public void mouseDoubleClick(MouseEvent e) {
				IStructuredSelection selecao = (IStructuredSelection) tvOrcamentos.getSelection();
				if(selecao.isEmpty()){
					return;
				}
				try {
					Orcamento orc = (Orcamento) selecao.getFirstElement();
					// The editor opens through this view's workbench page using the editor ID. A
					// PartInitException is only printed, so the view stays as it was.
					getSite().getPage().openEditor(new OrcamentoEditorInput(orc),"br.com.velvonor.ecf.telas.editors.OrcamentoEditor");
				} catch (PartInitException e1) {
					e1.printStackTrace();
				}
			}
		});
		tableOrcamentos.setLinesVisible(true);
		tableOrcamentos.setHeaderVisible(true);
		tableOrcamentos.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		formToolkit.paintBordersFor(tableOrcamentos);

		TableViewerColumn tvcCodigo = new TableViewerColumn(tvOrcamentos, SWT.NONE);
		tvcCodigo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Orcamento orcamento = (Orcamento) element;
				return orcamento.getNumeroOrcamento().toString();
			}
		});
		TableColumn tblclmnCodigo = tvcCodigo.getColumn();
		tblclmnCodigo.setWidth(100);
		tblclmnCodigo.setText("Número");

		TableViewerColumn tvcDtVencimento = new TableViewerColumn(tvOrcamentos, SWT.NONE);
		tvcDtVencimento.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Orcamento orcamento = (Orcamento) element;
				// The "Dt. Vencimento" column shows getValidade formatted by FormatterHelper.
				return FormatterHelper.formatDate(orcamento.getValidade());
			}
		});
		TableColumn tblclmnDtVencimento = tvcDtVencimento.getColumn();
		tblclmnDtVencimento.setWidth(120);
		tblclmnDtVencimento.setText("Dt. Vencimento");

		TableViewerColumn tvcClienteFornecedor = new TableViewerColumn(tvOrcamentos, SWT.NONE);
		tvcClienteFornecedor.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Orcamento orcamento = (Orcamento) element;
				return orcamento.getCliente().getRazaoSocial();
			}
		});
		TableColumn tblclmnClientefornecedor = tvcClienteFornecedor.getColumn();
		tblclmnClientefornecedor.setWidth(300);
		tblclmnClientefornecedor.setText("Cliente/Fornecedor");

		TableViewerColumn tvcValor = new TableViewerColumn(tvOrcamentos, SWT.NONE);
		tvcValor.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Orcamento orcamento = (Orcamento) element;
				// The total is turned into its string form before monetary formatting, and a null
				// total shows as an empty cell.
				return orcamento.getValorTotal() != null ? FormatterHelper.formatarValorMonetario(orcamento.getValorTotal().toString()) : "";
			}
		});
		TableColumn tblclmnValor = tvcValor.getColumn();
		tblclmnValor.setWidth(120);
		tblclmnValor.setText("Valor");

		TableViewerColumn tvcObservacao = new TableViewerColumn(tvOrcamentos, SWT.NONE);
		tvcObservacao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Orcamento orcamento = (Orcamento) element;
				return orcamento.getObservacao();
			}
		});
		TableColumn tblclmnObservao = tvcObservacao.getColumn();
		tblclmnObservao.setWidth(320);
		tblclmnObservao.setText("Observação");

		// The action is created only now, after all columns exist, then added to the toolbar. It
		// runs once because no input was set earlier, so the table would otherwise start empty.
		createActions();
		frmOrcamentos.getToolBarManager().add(actionAtualizar);
		frmOrcamentos.getToolBarManager().update(true);
		actionAtualizar.run();
	}

	@Override
	public void setFocus() {
		// Each activation reruns the expired-budget query and replaces the rows.
		actionAtualizar.run();
	}

}
