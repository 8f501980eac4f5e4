/*
 * Shows the logged-in company's payment-method parameters in a table that can be filtered and
 * sorted, and lets the user create, edit and remove them. The two actions are built in the
 * constructor, before createPartControl places them on the form toolbar. actionAtualizar is the
 * one path that reloads data: it calls service.findAllEmpresa and sets the result as the viewer
 * input. It runs on every focus and after each successful create, edit or delete. Row text and
 * sort order come from per-column providers over each ParametroFormaPagamento. The shared filter
 * narrows the loaded rows on each refresh.
 */
package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.services.ParametroFormaPagamentoService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.formaPagamento.ParametroFormaPagamento;
import br.com.velvonor.ecf.telas.dialogs.ParametroFormaPagamentoDialog;
import br.com.velvonor.ecf.telas.filtros.ParametroFormaPagamentoFilter;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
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

public class ParametroFormaPagamentoView extends ViewPart {

	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private ParametroFormaPagamentoService service = new ParametroFormaPagamentoService();
	/**
	 * One filter instance is both installed on the viewer and updated by the search box, so a
	 * refresh re-applies the latest search text to the rows already loaded.
	 */
	private ParametroFormaPagamentoFilter filter = new ParametroFormaPagamentoFilter();
	private Logger log = Logger.getLogger(getClass());

	private Action actionAtualizar;
	private Action actionNovoParametro;
	private TableViewer tableViewer;
	private Table table;
	private Text txtFiltro;
	private TableViewerColumn tvcFormaPagamento;
	private TableColumn tblclmnFormaPagamento;
	private TableViewerColumn tvcTipo;
	private TableColumn tblclmnTipo;
	private TableViewerColumn tvcDesconto;
	private TableColumn tblclmnDesconto;
	private TableViewerColumn tvcQtdParcelas;
	private TableColumn tblclmnQtdParcelas;
	private TableViewerColumn tvcJuros;
	private TableColumn tblclmnJuros;
	private MenuItem mntmRemoverParametro;
	private Menu menu;
	private TableColumn tblclmnTipoJuros;
	private TableViewerColumn tvcTipoJuros;

	/**
	 * Runs before createPartControl, so tableViewer is still null here. The actions must not run
	 * until the part control has been created.
	 */
	public ParametroFormaPagamentoView() {
		createActions();
	}

	private void createActions() {
		actionAtualizar = new Action("Atualizar") {
			@Override
			public void run() {
				// The whole input is replaced with a fresh query for the logged company, so rows
				// deleted or edited elsewhere disappear or update on the next reload.
				tableViewer.setInput(service.findAllEmpresa(EmpresaHelper.getEmpresaLogada()));
				tableViewer.refresh();
			}
		};
		actionAtualizar.setImageDescriptor(ImageEnum.ICONE_RECARREGAR.getImageDescriptor());
		actionNovoParametro = new Action("Novo Parâmetro") {
			@Override
			public void run() {
				try {
					// The no-argument dialog creates a new parameter, while
					// abrirDialogParametroFormaPagamento passes an existing one for editing.
					ParametroFormaPagamentoDialog pfpd = new ParametroFormaPagamentoDialog();
					// Only an OK result reloads the table. Cancelling leaves the current rows
					// untouched.
					if (pfpd.open() == Dialog.OK) {
						actionAtualizar.run();
					}
				} catch (Exception ex) {
					log.error("Ocorreu um erro ao abrir a tela de parâmetro: " + ex.getMessage(), ex);
					MessageHelper.openErrorStatus("Ocorreu um erro ao abrir a tela de parâmetro",
							ex.getLocalizedMessage(), ExceptionHelper.getStackTrace(ex));
				}
			}
		};
		actionNovoParametro.setImageDescriptor(ImageEnum.ICONE_ADICIONAR.getImageDescriptor());
	}

	@Override
	public void createPartControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new FillLayout(SWT.HORIZONTAL));

		Form frmNewForm = formToolkit.createForm(container);
		frmNewForm.setImage(ResourceManager.getPluginImage("parametros/paramForma32.png"));
		formToolkit.paintBordersFor(frmNewForm);
		frmNewForm.setText("Parâmetros de forma de pagamento");
		// Two columns: the label and search box share the first row, and the table below spans
		// both columns.
		frmNewForm.getBody().setLayout(new GridLayout(2, false));

		Label lblFiltro = new Label(frmNewForm.getBody(), SWT.NONE);
		lblFiltro.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblFiltro, true, true);
		lblFiltro.setText("Filtro");

		txtFiltro = new Text(frmNewForm.getBody(), SWT.BORDER);
		// Every key release copies the full text into the filter and refreshes. This filters in
		// memory and does not query the service again.
		txtFiltro.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				filter.setSearchText(txtFiltro.getText());
				tableViewer.refresh();
			}
		});
		txtFiltro.setMessage("Buscar...");
		GridData gdTxtFiltro = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gdTxtFiltro.widthHint = 350;
		txtFiltro.setLayoutData(gdTxtFiltro);
		formToolkit.adapt(txtFiltro, true, true);

		tableViewer = new TableViewer(frmNewForm.getBody(), SWT.BORDER | SWT.FULL_SELECTION);
		tableViewer.setContentProvider(ArrayContentProvider.getInstance());
		table = tableViewer.getTable();
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				ParametroFormaPagamento selecionado = (ParametroFormaPagamento) SelectionHelper.getObject(tableViewer.getSelection());
				// The edit dialog opens only when the selection helper returns an object, so a
				// double-click with nothing selected does nothing.
				if (selecionado != null) {
					abrirDialogParametroFormaPagamento(selecionado);
				}
			}
		});
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		formToolkit.paintBordersFor(table);

		tableViewer.addFilter(filter);

		tvcFormaPagamento = new TableViewerColumn(tableViewer, SWT.NONE);
		// The sorter is not kept in a field. It orders this column by the same description text
		// the label shows, and only this column and Tipo can be sorted.
		new TableViewerColumnSorter(tvcFormaPagamento) {
			@Override
			public String getValue(Object element) {
				return ((ParametroFormaPagamento) element).getForma().getDescricaoForma();
			}
		};
		tvcFormaPagamento.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((ParametroFormaPagamento) element).getForma().getDescricaoForma();
			}
		});
		tblclmnFormaPagamento = tvcFormaPagamento.getColumn();
		tblclmnFormaPagamento.setWidth(150);
		tblclmnFormaPagamento.setText("Forma pagamento");

		tvcTipo = new TableViewerColumn(tableViewer, SWT.NONE);
		new TableViewerColumnSorter(tvcTipo) {
			@Override
			public String getValue(Object element) {
				return ((ParametroFormaPagamento) element).getTipo().getDescricaoTipo();
			}
		};
		tvcTipo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((ParametroFormaPagamento) element).getTipo().getDescricaoTipo();
			}
		});
		tblclmnTipo = tvcTipo.getColumn();
		tblclmnTipo.setWidth(120);
		tblclmnTipo.setText("Tipo");

		tvcDesconto = new TableViewerColumn(tableViewer, SWT.NONE);
		tvcDesconto.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// A null discount gives a null label, so the cell is blank. Numbers use the
				// default locale; under pt_BR, 12.5 shows as "12,5".
				if (((ParametroFormaPagamento) element).getDesconto() != null)
					return NumberFormat.getInstance().format(((ParametroFormaPagamento) element).getDesconto());
				return null;
			}
		});
		tblclmnDesconto = tvcDesconto.getColumn();
		tblclmnDesconto.setWidth(100);
		tblclmnDesconto.setText("Desconto (%)");

		tvcQtdParcelas = new TableViewerColumn(tableViewer, SWT.NONE);
		tvcQtdParcelas.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				if (((ParametroFormaPagamento) element).getParcelas() != null)
					return NumberFormat.getInstance().format(((ParametroFormaPagamento) element).getParcelas());
				return null;
			}
		});
		tblclmnQtdParcelas = tvcQtdParcelas.getColumn();
		tblclmnQtdParcelas.setWidth(100);
		tblclmnQtdParcelas.setText("Qtd. parcelas");

		tvcJuros = new TableViewerColumn(tableViewer, SWT.NONE);
		tvcJuros.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ParametroFormaPagamento parametro = (ParametroFormaPagamento) element;
				if (parametro.getJuros() != null) {
					// The flag chooses the format. Under pt_BR, 2.5 shows as "2,5%" when it is set
					// and as a currency amount like "R$ 2,50" when it is not. A null value gives
					// an empty string.
					if (parametro.getUsarPorcentagem()) {
						return DecimalFormat.getInstance().format(parametro.getJuros()) + "%";
					} else {
						return DecimalFormat.getCurrencyInstance().format(parametro.getJuros());
					}
				}
				return "";
			}
		});
		tblclmnJuros = tvcJuros.getColumn();
		tblclmnJuros.setWidth(100);
		tblclmnJuros.setText("Juros");

		// The menu is attached to the table, so it opens on a right-click over the rows.
		menu = new Menu(table);
		table.setMenu(menu);

		mntmRemoverParametro = new MenuItem(menu, SWT.NONE);
		mntmRemoverParametro.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The table has no SWT.MULTI style, so at most one row can be selected and only
				// that first element is removed.
				IStructuredSelection selecao = (IStructuredSelection) tableViewer.getSelection();
				if (selecao.isEmpty()) {
					NotifierHelper.notifyWarn("Atenção!", "Selecione um paramêtro!");
					return;
				}
				try {
					removerProduto((ParametroFormaPagamento) selecao.getFirstElement());
				} catch (Exception e1) {
					log.error("Não foi possível remover o parâmetro: " + e1.getMessage(), e1);
					MessageHelper.openErrorStatus("Ocorreu um erro ao remover o parâmetro", e1.getMessage());
				}
			}
		});
		mntmRemoverParametro.setImage(ImageEnum.ICONE_REMOVER.getImage());
		mntmRemoverParametro.setText("Remover parâmetro");

		// This column is created last, so it appears at the far right. Any parameter where
		// isComposto is false shows as "Simples".
		tvcTipoJuros = new TableViewerColumn(tableViewer, SWT.NONE);
		tvcTipoJuros.setLabelProvider(new ColumnLabelProvider(){

			@Override
			public String getText(Object element) {
				ParametroFormaPagamento parametro = (ParametroFormaPagamento) element;
				if(parametro.isComposto()){
					return "Composto";
				}
				return "Simples";
			}
			
		});
		tblclmnTipoJuros = tvcTipoJuros.getColumn();
		tblclmnTipoJuros.setWidth(100);
		tblclmnTipoJuros.setText("Tipo juros");

		frmNewForm.getToolBarManager().add(actionAtualizar);
		frmNewForm.getToolBarManager().add(actionNovoParametro);
		// Forces the toolbar to rebuild so the two added actions appear.
		frmNewForm.getToolBarManager().update(true);
	}

	/**
	 * Each time the view gains focus it reloads from the service. This also covers the first
	 * display, because nothing else fills the table at creation.
	 */
	@Override
	public void setFocus() {
		actionAtualizar.run();
	}

	/**
	 * Opens the edit dialog. There is no try/catch here, so exceptions pass up to the double-click
	 * listener. The reload happens only on OK.
	 */
	protected void abrirDialogParametroFormaPagamento(ParametroFormaPagamento selecionado) {
		ParametroFormaPagamentoDialog pfpd = new ParametroFormaPagamentoDialog(selecionado);
		if (pfpd.open() == Dialog.OK) {
			actionAtualizar.run();
		}
	}

	private void removerProduto(ParametroFormaPagamento pfp) throws Exception {
		// Declining the confirmation returns before any delete, so the row and the table stay
		// unchanged.
		if (!MessageHelper.openConfirm("Deseja cancelar o parâmetro selecionado?")) {
			return;
		}
		// Any exception from the delete skips the success notice and the reload, and reaches the
		// menu handler's catch.
		service.delete(pfp);
		NotifierHelper.notifySuccess("Desativado com sucesso", "A parametrização foi desativada com sucesso.");
		actionAtualizar.run();
	}
}
