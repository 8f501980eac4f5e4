/*
 * Lists deactivated TabelaPreco records in a sortable, text-filtered table and lets the user edit
 * one in a dialog or reactivate it. createPartControl builds the form, attaches a
 * TabelaPrecoFilter whose search text is updated on each key release, defines six columns and a
 * context menu, then loads the rows from TabelaPrecoService.findAllDesativo. The same service
 * instance both supplies the list and performs reactivation: reativarTabelaPrecoSelecionada sets
 * the selected entity on it, calls reativarRegistro and, when that returns true, reloads through
 * setFocus. setFocus re-queries the service on every focus change.
 */
package br.com.velvonor.ecf.telas.views.reativacao;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.services.TabelaPrecoService;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.TabelaPreco;
import br.com.velvonor.ecf.telas.dialogs.TabelaPrecoDialog;
import br.com.velvonor.ecf.telas.filtros.TabelaPrecoFilter;

import java.math.BigDecimal;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.window.Window;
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

public class TabelasPrecosReativacaoView extends ViewPart {

	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	/**
	 * Held as a field because the key listener reads its current text after createPartControl
	 * returns.
	 */
	private Text txtFiltro;
	/**
	 * One service instance carries the entity set for reactivation and also serves the list
	 * queries.
	 */
	private TabelaPrecoService tabelaPrecoService = new TabelaPrecoService();
	/**
	 * The same filter object is registered on the viewer and updated by the key listener, so
	 * changing its search text and refreshing is enough to re-filter.
	 */
	private TabelaPrecoFilter filtro = new TabelaPrecoFilter();
	private TableViewer tvTabelaPreco;
	
	public TabelasPrecosReativacaoView() {
	}

	@Override
	public void createPartControl(Composite parent) {
		
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new FillLayout(SWT.HORIZONTAL));
		
		Form frmNewForm = formToolkit.createForm(container);
		frmNewForm.setImage(ResourceManager.getPluginImage("produto/tabelaPreco32.png"));
		formToolkit.paintBordersFor(frmNewForm);
		frmNewForm.setText("Tabelas de preço desativadas");
		frmNewForm.getBody().setLayout(new GridLayout(2, false));
		
		Label lblFiltro = new Label(frmNewForm.getBody(), SWT.NONE);
		lblFiltro.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblFiltro, true, true);
		lblFiltro.setText("Filtro");
		
		txtFiltro = new Text(frmNewForm.getBody(), SWT.BORDER);
		txtFiltro.setMessage("Buscar...");
		GridData gdtxtFiltro = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gdtxtFiltro.widthHint = 350;
		txtFiltro.setLayoutData(gdtxtFiltro);
		// Each key release copies the whole text into the filter and refreshes; typing "ab"
		// refreshes twice, with "a" and then "ab", over the already loaded rows without querying
		// the service.
		txtFiltro.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				TabelasPrecosReativacaoView.this.filtro.setSearchText(TabelasPrecosReativacaoView.this.txtFiltro.getText());
				tvTabelaPreco.refresh();
			}
		});
		formToolkit.adapt(txtFiltro, true, true);
		
		tvTabelaPreco = new TableViewer(frmNewForm.getBody(), SWT.BORDER | SWT.FULL_SELECTION);
		// Added once here; the viewer applies it on every refresh, including refreshes that follow
		// a new setInput.
		tvTabelaPreco.addFilter(filtro);
		tvTabelaPreco.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				TabelaPreco selecionado = (TabelaPreco) SelectionHelper.getObject(tvTabelaPreco.getSelection());
				
				if(selecionado != null) {
					// Opens a dialog on the selected object; only an OK result refreshes the
					// table, and the refresh repaints the current rows without re-querying the
					// service.
					TabelaPrecoDialog ctpd = new TabelaPrecoDialog(ShellHelper.getActiveShell(), selecionado);
					if (ctpd.open() == Window.OK) {
						tvTabelaPreco.refresh();
					}
				}
			}
		});
		// ArrayContentProvider takes the input returned by findAllDesativo directly as the row
		// elements.
		tvTabelaPreco.setContentProvider(ArrayContentProvider.getInstance());
		Table tableTabelaPreco = tvTabelaPreco.getTable();
		tableTabelaPreco.setLinesVisible(true);
		tableTabelaPreco.setHeaderVisible(true);
		tableTabelaPreco.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		formToolkit.paintBordersFor(tableTabelaPreco);
		
		
		TableViewerColumn tvcCodigo = new TableViewerColumn(tvTabelaPreco, SWT.NONE);
		// Sorts on the raw codigo value; unlike the valor column, no substitute is given for null.
		new TableViewerColumnSorter(tvcCodigo) {
			@Override
			protected Object getValue(Object o) {
				return ((TabelaPreco) o).getCodigo();
			}
		};
		tvcCodigo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((TabelaPreco) element).getCodigo();
			}
		});
		TableColumn tblclmnCodigo = tvcCodigo.getColumn();
		tblclmnCodigo.setWidth(70);
		tblclmnCodigo.setText("Código");
		
		TableViewerColumn tvcNome = new TableViewerColumn(tvTabelaPreco, SWT.NONE);
		new TableViewerColumnSorter(tvcNome) {
			@Override
			protected Object getValue(Object o) {
				return ((TabelaPreco) o).getNome();
			}
		};
		tvcNome.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				TabelaPreco d = (TabelaPreco) element;
				return element == null ? "" : d.getNome();
			}
		});
		TableColumn tblclmnNome = tvcNome.getColumn();
		tblclmnNome.setWidth(300);
		tblclmnNome.setText("Nome");
		
		TableViewerColumn tvcFormaOperacao = new TableViewerColumn(tvTabelaPreco, SWT.NONE);
		new TableViewerColumnSorter(tvcFormaOperacao) {
			@Override
			protected Object getValue(Object o) {
				TabelaPreco d = (TabelaPreco) o;
				// Sorts on the description text of the forma de operação rather than on the object
				// itself, so the order matches what the label shows.
				return d.getFormaOperacao().getDescricao();
			}
		};
		tvcFormaOperacao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				TabelaPreco d = (TabelaPreco) element;
				return d.getFormaOperacao().getDescricao();
			}
		});
		TableColumn tblclmnFormaOperacao = tvcFormaOperacao.getColumn();
		tblclmnFormaOperacao.setWidth(150);
		tblclmnFormaOperacao.setText("Forma operação");
		
		
		TableViewerColumn tvcValor = new TableViewerColumn(tvTabelaPreco, SWT.NONE);
		// Sorts numerically on the BigDecimal valor instead of on the formatted text shown in the
		// cell.
		new TableViewerColumnSorter(tvcValor) {
			@Override
			protected Object getValue(Object o) {
				TabelaPreco d = (TabelaPreco) o;
				if(d.getValor() != null)
					return d.getValor();
				
				// A null value sorts as a BigDecimal 0, the same type getValor returns.
				return BigDecimal.ZERO;
			}
		};
		tvcValor.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				TabelaPreco d = (TabelaPreco) element;
				// The label passes the string form of valor to FormatterHelper, so the sort key
				// and the displayed text come from the same value.
				return FormatterHelper.formatarValorMonetario(d.getValor().toString());
			}
		});
		TableColumn tblclmnValor = tvcValor.getColumn();
		tblclmnValor.setWidth(150);
		tblclmnValor.setText("Valor");
		
		TableViewerColumn tvcTipoOperacao = new TableViewerColumn(tvTabelaPreco, SWT.NONE);
		new TableViewerColumnSorter(tvcTipoOperacao) {
			@Override
			protected Object getValue(Object o) {
				TabelaPreco d = (TabelaPreco) o;
				// Sorts on the tipo de operação name, which is the same text its label displays.
				return d == null ? "" : d.getTipoOperacao().getNome();
			}
		};
		tvcTipoOperacao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				TabelaPreco d = (TabelaPreco) element;
				return d == null ? "" : d.getTipoOperacao().getNome();
			}
		});
		TableColumn tblclmnTipoOperacao = tvcTipoOperacao.getColumn();
		tblclmnTipoOperacao.setWidth(150);
		tblclmnTipoOperacao.setText("Tipo operação");
		
		TableViewerColumn tvcObservacao = new TableViewerColumn(tvTabelaPreco, SWT.NONE);
		new TableViewerColumnSorter(tvcObservacao) {
			@Override
			protected Object getValue(Object o) {
				return ((TabelaPreco) o).getObservacao();
			}
		};
		tvcObservacao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				TabelaPreco d = (TabelaPreco) element;
				return d == null ? "" : d.getObservacao();
			}
		});
		TableColumn tblclmnObservacao = tvcObservacao.getColumn();
		tblclmnObservacao.setWidth(300);
		tblclmnObservacao.setText("Observação");
		
		
		// Right-click menu on the table whose single item reactivates the selected tabela de
		// preço.
		Menu menu = new Menu(tableTabelaPreco);
		tableTabelaPreco.setMenu(menu);
		
		MenuItem mntmReativarTabelaPrecoSelecionado = new MenuItem(menu, SWT.NONE);
		mntmReativarTabelaPrecoSelecionado.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				reativarTabelaPrecoSelecionada();
			}
		});
		mntmReativarTabelaPrecoSelecionado.setImage(ResourceManager.getPluginImage("redo/redo16.png"));
		mntmReativarTabelaPrecoSelecionado.setText("Reativar");
		
		
		// Initial load done here with the same two calls as setFocus, so the table is filled as
		// soon as the part is built.
		tvTabelaPreco.setInput(tabelaPrecoService.findAllDesativo());
		tvTabelaPreco.refresh();
		frmNewForm.getToolBarManager().update(true);
	}

	/**
	 * Reactivates the selected row; with no selection it returns before touching the service.
	 */
	protected void reativarTabelaPrecoSelecionada() {
		TabelaPreco selecionado = (TabelaPreco) SelectionHelper.getObject(tvTabelaPreco.getSelection());
		if(selecionado == null){
			return;
		}
		// The service must hold the entity before reativarRegistro, which takes no argument.
		tabelaPrecoService.setTabelaPreco(selecionado);
		// A false result skips both the notification and the reload, leaving the table as it was.
		if(tabelaPrecoService.reativarRegistro()){
			NotifierHelper.notifySuccess("Reativado com sucesso", "A tabela de preço foi reativada com sucesso!");
			setFocus();
		}
	}

	@Override
	public void setFocus() {
		// Each focus change replaces the input with a fresh findAllDesativo result; the current
		// filter text still applies to the new rows.
		tvTabelaPreco.setInput(tabelaPrecoService.findAllDesativo());
		tvTabelaPreco.refresh();
	}

}
