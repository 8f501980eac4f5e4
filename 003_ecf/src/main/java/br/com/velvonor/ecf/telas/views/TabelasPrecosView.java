/*
 * Shows every price table from the service in a filterable, sortable table inside a form, and lets
 * the user create, edit and deactivate entries. Two actions built in the constructor drive
 * reloading and creation, and each edit path ends by running the reload action, which replaces the
 * viewer input with a fresh findAll result. The search field and the viewer share one filter
 * object, so typing only re-filters the rows already loaded, without querying again. Deactivating
 * a table first detaches it from any linked client/supplier records, after the user agrees, and
 * only then removes it.
 */
package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.services.ClienteFornecedorService;
import br.com.velvonor.ecf.aplicacao.services.TabelaPrecoService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedorTabelaPreco;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.TabelaPreco;
import br.com.velvonor.ecf.telas.dialogs.TabelaPrecoDialog;
import br.com.velvonor.ecf.telas.filtros.TabelaPrecoFilter;

import java.math.BigDecimal;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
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

public class TabelasPrecosView extends ViewPart {

	public static final String ID = "br.com.velvonor.ecf.telas.views.TabelasPreçoView";
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Text txtFiltro;
	private TableViewer tvTabelaPreco; 
	private Action actionAtualizar;
	private Action actionNovoTabelaPreco;
	
	/**
	 * One service instance lives as long as the view; deactivation sets the service's current
	 * price table just before calling remover, so that pair of calls must stay together.
	 */
	private TabelaPrecoService tabelaPrecoService = new TabelaPrecoService();
	/**
	 * Shared between the search field, which sets its text, and the viewer, which applies it on
	 * every refresh.
	 */
	private TabelaPrecoFilter filtro = new TabelaPrecoFilter();
	
	public TabelasPrecosView() {
		// Actions exist before any widget does, but their run methods use tvTabelaPreco, so they
		// must not run until createPartControl has built the viewer.
		createActions();
	}
	
	private void createActions() {
		actionAtualizar = new Action("Atualizar") {
			@Override
			public void run() {
				// Replaces the whole input with a new query result instead of patching rows, so
				// changes saved elsewhere also show; the active filter still applies.
				tvTabelaPreco.setInput(tabelaPrecoService.findAll());
				tvTabelaPreco.refresh();
			}
		};
		actionAtualizar.setImageDescriptor(ImageEnum.ICONE_RECARREGAR.getImageDescriptor());
		
		actionNovoTabelaPreco = new Action("Nova tabela de preço") {
			@Override
			public void run() {
				TabelaPrecoDialog ctpd = new TabelaPrecoDialog(ShellHelper.getActiveShell());
				// Only a confirmed dialog triggers a reload; cancelling leaves the current rows as
				// they are.
				if(ctpd.open() == Window.OK) {
					actionAtualizar.run();
				}
			}
		};
		actionNovoTabelaPreco.setImageDescriptor(ImageEnum.ICONE_ADICIONAR.getImageDescriptor());
	}
	
	@Override
	public void createPartControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new FillLayout(SWT.HORIZONTAL));
		
		Form frmNewForm = formToolkit.createForm(container);
		frmNewForm.setImage(ResourceManager.getPluginImage("produto/tabelaPreco32.png"));
		formToolkit.paintBordersFor(frmNewForm);
		frmNewForm.setText("Tabelas de preço");
		frmNewForm.getBody().setLayout(new GridLayout(2, false));
		
		Label lblFiltro = new Label(frmNewForm.getBody(), SWT.NONE);
		lblFiltro.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblFiltro, true, true);
		lblFiltro.setText("Filtro");
		
		txtFiltro = new Text(frmNewForm.getBody(), SWT.BORDER);
		txtFiltro.setMessage("Buscar...");
		GridData gdtxtFiltro = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gdtxtFiltro.widthHint = 350;
		txtFiltro.setLayoutData(gdtxtFiltro);
		txtFiltro.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Runs on every key release, so the filter text always matches the field; refresh
				// re-runs the filter over the loaded rows without calling the service.
				filtro.setSearchText(txtFiltro.getText());
				tvTabelaPreco.refresh();
			}
		});
		formToolkit.adapt(txtFiltro, true, true);
		
		tvTabelaPreco = new TableViewer(frmNewForm.getBody(), SWT.BORDER | SWT.FULL_SELECTION);
		tvTabelaPreco.addFilter(filtro);
		tvTabelaPreco.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				// Opens the selected row for editing; with an empty selection the helper yields
				// null and nothing happens.
				TabelaPreco selecionado = (TabelaPreco) SelectionHelper.getObject(tvTabelaPreco.getSelection());
				if (selecionado != null) {
					TabelaPrecoDialog ctpd = new TabelaPrecoDialog(ShellHelper.getActiveShell(), selecionado);
					ctpd.open();
					// Reloads once the dialog closes, whichever button was pressed, so the rows
					// match the service even after a cancelled edit.
					actionAtualizar.run();
				}
			}
		});
		// The List returned by findAll is used directly as input, one row per element.
		tvTabelaPreco.setContentProvider(ArrayContentProvider.getInstance());
		
		Table tableTabelaPreco = tvTabelaPreco.getTable();
		tableTabelaPreco.setLinesVisible(true);
		tableTabelaPreco.setHeaderVisible(true);
		tableTabelaPreco.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		formToolkit.paintBordersFor(tableTabelaPreco);
		
		// Each column below pairs a sorter, whose getValue gives the value that column sorts on,
		// with a label provider for the shown text; both cast the row element to TabelaPreco.
		TableViewerColumn tvcCodigo = new TableViewerColumn(tvTabelaPreco, SWT.NONE);
		@SuppressWarnings("unused")
		TableViewerColumnSorter tvcsCodigo = new TableViewerColumnSorter(tvcCodigo) {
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
		@SuppressWarnings("unused")
		TableViewerColumnSorter tvcsNome = new TableViewerColumnSorter(tvcNome) {
			@Override
			protected Object getValue(Object o) {
				TabelaPreco d = (TabelaPreco) o;
				return (d == null ? "" : d.getNome());
			}
		};
		tvcNome.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				TabelaPreco d = (TabelaPreco) element;
				return (d == null ? "" : d.getNome());
			}
		});
		TableColumn tblclmnNome = tvcNome.getColumn();
		tblclmnNome.setWidth(300);
		tblclmnNome.setText("Nome");

		TableViewerColumn tvcFormaOperacao = new TableViewerColumn(tvTabelaPreco, SWT.NONE);
		TableViewerColumnSorter tvcsFormaOperacao = new TableViewerColumnSorter(tvcFormaOperacao) {
			@Override
			protected Object getValue(Object o) {
				TabelaPreco d = (TabelaPreco) o;
				// Sorting and label use the same description text, so the sorted order matches
				// what the user reads.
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
		TableViewerColumnSorter tvcsValor = new TableViewerColumnSorter(tvcValor) {
			@Override
			protected Object getValue(Object o) {
				TabelaPreco d = (TabelaPreco) o;
				if(d.getValor() != null) {
					return d.getValor();
				}
				// A null value sorts as zero, so a row without a value sorts alongside rows whose
				// value is 0.
				return BigDecimal.ZERO;
			}
		};
		tvcValor.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				TabelaPreco d = (TabelaPreco) element;
				// The BigDecimal's toString text is what the helper turns into the money text
				// shown.
				return FormatterHelper.formatarValorMonetario(d.getValor().toString());
			}
		});
		TableColumn tblclmnValor = tvcValor.getColumn();
		tblclmnValor.setWidth(150);
		tblclmnValor.setText("Valor");
		
		TableViewerColumn tvcTipoOperacao = new TableViewerColumn(tvTabelaPreco, SWT.NONE);
		@SuppressWarnings("unused")
		TableViewerColumnSorter tvcsTipoOperacao = new TableViewerColumnSorter(tvcTipoOperacao) {
			@Override
			protected Object getValue(Object o) {
				TabelaPreco d = (TabelaPreco) o;
				return (d == null ? "" : d.getTipoOperacao().getNome());
			}
		};
		
		tvcTipoOperacao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				TabelaPreco d = (TabelaPreco) element;
				return (element == null ? "" : d.getTipoOperacao().getNome());
			}
		});
		TableColumn tblclmnTipoOperacao = tvcTipoOperacao.getColumn();
		tblclmnTipoOperacao.setWidth(150);
		tblclmnTipoOperacao.setText("Tipo operação");
		
		TableViewerColumn tvcObservacao = new TableViewerColumn(tvTabelaPreco, SWT.NONE);
		@SuppressWarnings("unused")
		TableViewerColumnSorter tvcsObservacao = new TableViewerColumnSorter(tvcObservacao) {
			@Override
			protected Object getValue(Object o) {
				TabelaPreco d = (TabelaPreco) o;
				return (d.getObservacao() == null ? "" : d.getObservacao());
			}
		};
		tvcObservacao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				TabelaPreco d = (TabelaPreco) element;
				return (element == null ? "" : d.getObservacao());
			}
		});
		TableColumn tblclmnObservacao = tvcObservacao.getColumn();
		tblclmnObservacao.setWidth(300);
		tblclmnObservacao.setText("Observação");

		TableViewerColumn tvcBaseCalcOperacao = new TableViewerColumn(tvTabelaPreco, SWT.NONE);
		@SuppressWarnings("unused")
		TableViewerColumnSorter tvcsBaseCalcOperacao = new TableViewerColumnSorter(tvcBaseCalcOperacao) {
			@Override
			protected Object getValue(Object o) {
				TabelaPreco d = (TabelaPreco) o;
				// Sorts on the calculation-base object itself, while the label shows its
				// description.
				return d.getBaseCalculoOperacao();
			}
		};
		tvcBaseCalcOperacao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				TabelaPreco d = (TabelaPreco) element;
				return (element == null ? "" : d.getBaseCalculoOperacao().getDescricao());
			}
		});
		TableColumn tblclmnBaseCalcOperacao = tvcBaseCalcOperacao.getColumn();
		tblclmnBaseCalcOperacao.setWidth(300);
		tblclmnBaseCalcOperacao.setText("Base de cálculo");

		// The context menu belongs to the table, so Desativar acts on the row selected there.
		Menu menuTabelasPreco = new Menu(tableTabelaPreco);
		tableTabelaPreco.setMenu(menuTabelasPreco);
		
		MenuItem mntmDesativar = new MenuItem(menuTabelasPreco, SWT.NONE);
		mntmDesativar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				IStructuredSelection selecao = (IStructuredSelection) tvTabelaPreco.getSelection();

				// Warns and stops when no row is selected.
				if (selecao.isEmpty()) {
					NotifierHelper.notifyWarn("Atenção!", "Selecione uma tabela de preço!");
					return;
				}

				TabelaPreco selecionada = (TabelaPreco) selecao.getFirstElement();
				// The links between this table and clients/suppliers choose the path: with none it
				// is removed at once, otherwise the user must agree to have those links dropped
				// first.
				List<ClienteFornecedorTabelaPreco> lista = tabelaPrecoService.getClientesVinculados(selecionada);
				
				if(lista.isEmpty()) {
					// The entity is loaded again by id instead of reusing the row object, so the
					// service removes its current stored state.
					tabelaPrecoService.setTabelaPreco(tabelaPrecoService.find(selecionada.getId()));
					tabelaPrecoService.remover();
					actionAtualizar.run();
				}else {
					// Answering No leaves both the links and the table unchanged.
					if(MessageHelper.openQuestionYesNo("Tabela de preço está sendo utilizada em cadastro(s) de clientes/fornecedores. Caso desativada o sistema removerá essa informação do cadastro. Deseja continuar?") == IDialogConstants.YES_ID) {
						ClienteFornecedorService cliforService = new ClienteFornecedorService();
						// For each link the owning client is loaded again by id, the link is taken
						// out of its collection and the client is saved, so every client is stored
						// without the link before the table itself is removed.
						for(ClienteFornecedorTabelaPreco cftb : lista) {
							ClienteFornecedor cliente = cliforService.find(cftb.getClienteFornecedor().getId());
							cliente.getCliforTabelasPreco().remove(cftb);
							cliforService.salvar(cliente);
						}
						tabelaPrecoService.setTabelaPreco(tabelaPrecoService.find(selecionada.getId()));
						tabelaPrecoService.remover();
						actionAtualizar.run();
					}
				}
			}
		});
		mntmDesativar.setImage(ImageEnum.ICONE_REMOVER.getImage());
		mntmDesativar.setText("Desativar");
		// The toolbar gets reload and create; update(true) makes the form's toolbar show the
		// actions just added.
		frmNewForm.getToolBarManager().add(actionAtualizar);
		frmNewForm.getToolBarManager().add(actionNovoTabelaPreco);
		frmNewForm.getToolBarManager().update(true);
		// First load, done only now that the viewer and its columns exist.
		actionAtualizar.run();
	}

	@Override
	public void setFocus() {
		// Each time the view gains focus the list is reloaded from the service, so changes made in
		// other views appear.
		actionAtualizar.run();
	}
}
