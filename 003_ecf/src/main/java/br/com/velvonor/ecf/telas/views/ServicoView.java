/*
 * Lists services in a sortable, filterable four-column table: code, service item, description and
 * value. The list is loaded by acaoAtualizar as a user-visible background job. Its background
 * phase stores the result in the servicos field, and its UI phase hands that field to the viewer,
 * so the field is the handoff between the two phases. Editing fetches a fresh Servico by id before
 * opening CadastroServicoDialog. Deactivating marks the selected service inactive and saves it
 * through the shared ServicoViewModel, then reloads the list. setFocus starts a reload every time
 * the view gains focus.
 */
package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.ServicoViewModel;
import br.com.velvonor.ecf.dominio.modelo.servico.Servico;
import br.com.velvonor.ecf.telas.dialogs.CadastroServicoDialog;
import br.com.velvonor.ecf.telas.filtros.ServicoFilter;

import de.ralfebert.rcputils.concurrent.UIProcess;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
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

public class ServicoView extends ViewPart {
	
	/**
	 * Identifier string used to refer to this view.
	 */
	public static final String ID = "br.com.velvonor.ecf.servicoViews";

	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Text txtFiltro;
	private TableViewer tvServicos;
	private Action acaoAtualizar;
	private Action acaoServico;
	private ServicoViewModel viewModel = new ServicoViewModel();
	/**
	 * Created in createPartControl just before the viewer; the key listener uses it, so it is only
	 * valid after the widgets exist.
	 */
	private ServicoFilter filtro;
	/**
	 * Written by the background phase of the refresh job and read by its UI phase.
	 */
	private List<Servico> servicos;
	
	/**
	 * Create the view.
	 */
	public ServicoView() {
		// The actions must exist before createPartControl adds them to the form toolbar.
		createActions();
	}

	private void createActions() {
		acaoAtualizar = new Action("Atualizar lista de serviços") {
			@Override
			public void run() {
				// The job's display comes from the active shell, so this action is expected to run
				// while a shell is active.
				UIProcess process = new UIProcess(ShellHelper.getActiveShell().getDisplay(), "Buscando os serviços") {
					@Override
					protected void runInUIThread() {
						// The view may have been closed while the fetch ran, so a missing or
						// disposed table is left alone.
						if(tvServicos != null && !tvServicos.getTable().isDisposed()) {
							tvServicos.setInput(servicos);
							tvServicos.refresh();
						}
					}
					@Override
					protected void runInBackground(IProgressMonitor monitor) {
						monitor.beginTask("Buscando os serviços", IProgressMonitor.UNKNOWN);
						// Slow work stays off the UI thread; only the reference is stored here,
						// and the UI phase publishes it.
						servicos = viewModel.findAll();
						monitor.done();
					}
				};
				// Marks the job as user-initiated, so its progress is shown to the user.
				process.setUser(true);
				process.schedule();
			}
		};
		acaoAtualizar.setImageDescriptor(ResourceManager.getPluginImageDescriptor("funcoes/refresh16.png"));
		
		acaoServico = new Action("Novo Serviço") {
			@Override
			public void run() {
				CadastroServicoDialog dialog = new CadastroServicoDialog();
				// Opens the dialog with no service, for a new record; the list is not reloaded
				// here.
				dialog.open();
			}
		};
		acaoServico.setImageDescriptor(ResourceManager.getPluginImageDescriptor("funcoes/plus16.png"));
	}
	
	/**
	 * Create contents of the view part.
	 */
	@Override
	public void createPartControl(Composite parent) {
		Form frmNewForm = formToolkit.createForm(parent);
		frmNewForm.setImage(ResourceManager.getPluginImage("servico/servico32.png"));
		formToolkit.paintBordersFor(frmNewForm);
		frmNewForm.setText("Serviços");
		// Three columns: label, search box and right-aligned hint label; the table composite below
		// spans all three.
		frmNewForm.getBody().setLayout(new GridLayout(3, false));
		
		Label lblBuscar = formToolkit.createLabel(frmNewForm.getBody(), "Buscar", SWT.NONE);
		lblBuscar.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		
		txtFiltro = formToolkit.createText(frmNewForm.getBody(), "", SWT.SEARCH);
		txtFiltro.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Runs on every key release, so the rows are filtered as the user types.
				filtro.setSearchText(txtFiltro.getText());
				tvServicos.refresh();
			}
		});
		txtFiltro.setMessage("Filtro...");
		GridData gdTxtFiltro = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtFiltro.widthHint = 350;
		txtFiltro.setLayoutData(gdTxtFiltro);
		
		Label lblAtalho = new Label(frmNewForm.getBody(), SWT.NONE);
		lblAtalho.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1));
		lblAtalho.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.ITALIC));
		formToolkit.adapt(lblAtalho, true, true);
		
		Composite composite = new Composite(frmNewForm.getBody(), SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 3, 1));
		formToolkit.adapt(composite);
		formToolkit.paintBordersFor(composite);
		// TableColumnLayout sizes the columns from their ColumnData, which is why the table sits
		// alone in its own composite.
		TableColumnLayout tclComposite = new TableColumnLayout();
		composite.setLayout(tclComposite);

		this.filtro = new ServicoFilter();
		this.tvServicos = new TableViewer(composite, SWT.BORDER | SWT.FULL_SELECTION);
		this.tvServicos.addFilter(this.filtro);
		this.tvServicos.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				IStructuredSelection selecao = (IStructuredSelection) event.getSelection();
				
				if(selecao.isEmpty())
					return;
				
				Servico firstElement = (Servico)selecao.getFirstElement();
				
				// Reloads the service by id so the dialog works on a freshly fetched object rather
				// than the row element.
				Servico servico = viewModel.find(firstElement.getId());
				
				CadastroServicoDialog dialog = new CadastroServicoDialog(servico);
				dialog.open();
			}
		});
		
		Table tablServicos = tvServicos.getTable();
		tablServicos.setToolTipText("Dê um duplo clique para editar");
		tablServicos.setHeaderVisible(true);
		tablServicos.setLinesVisible(true);
		formToolkit.paintBordersFor(tablServicos);
		
		TableViewerColumn tvcCodigo = new TableViewerColumn(tvServicos, SWT.NONE);
		// Sorting maps a null code to 0, so services without a code sort as if their code were
		// zero.
		new TableViewerColumnSorter(tvcCodigo) {
			@Override
			protected Long getValue(Object o) {
				return ((Servico)o).getCodigoServico() != null ? ((Servico)o).getCodigoServico().longValue() : 0L;
			}
		};
		tvcCodigo.setLabelProvider(new ColumnLabelProvider()   {
			@Override
			public String getText(Object element) {
				return ((Servico)element).getCodigoServico().toString();
			}
		});
		
		TableColumn tblclmnCodigo = tvcCodigo.getColumn();
		// 100 pixels, with addTrim set to true.
		tclComposite.setColumnData(tblclmnCodigo, new ColumnPixelData(100, true, true));
		tblclmnCodigo.setText("Código");

		TableViewerColumn tvcCodigoServico = new TableViewerColumn(tvServicos, SWT.NONE);
		new TableViewerColumnSorter(tvcCodigoServico) {
			@Override
			protected String getValue(Object o) {
				// A null item code sorts as an empty string; the sort key leaves out the activity
				// suffix that the label shows.
				return ((Servico)o).getCodigoServicoSubServicoNfse() != null ? ((Servico)o).getCodigoServicoSubServicoNfse() : "";
			}
		};
		tvcCodigoServico.setLabelProvider(new ColumnLabelProvider()   {
			@Override
			public String getText(Object element) {
				Servico servico=((Servico)element);
				// Appends the activity code only when it is non-empty: item "01.01" with activity
				// "A1" shows "01.01/A1", and with an empty activity it shows "01.01".
				if(StringUtils.isNotEmpty(servico.getCodigoAtividade()))
					return servico.getCodigoServicoSubServicoNfse() + "/" + servico.getCodigoAtividade();
				else 
					return servico.getCodigoServicoSubServicoNfse();
			}
		});
		
		TableColumn tblclmnCodigoServico = tvcCodigoServico.getColumn();
		// Each column gets a fixed pixel width here: 80 for the item, 350 for the description and
		// 90 for the value.
		tclComposite.setColumnData(tblclmnCodigoServico, new ColumnPixelData(80, true, true));
		tblclmnCodigoServico.setText("Item serviço");

		TableViewerColumn tvcDescricao = new TableViewerColumn(tvServicos, SWT.NONE);
		new TableViewerColumnSorter(tvcDescricao) {
			@Override
			protected String getValue(Object o) {
				return ((Servico)o).getDescricao() != null ? ((Servico)o).getDescricao() : "";
			}
		};
		tvcDescricao.setLabelProvider(new ColumnLabelProvider()   {
			@Override
			public String getText(Object element) {
				return ((Servico)element).getDescricao();
			}
		});
		
		TableColumn tblclmnDescricao = tvcDescricao.getColumn();
		tclComposite.setColumnData(tblclmnDescricao, new ColumnPixelData(350, true, true));
		tblclmnDescricao.setText("Descrição");

		TableViewerColumn tvcValor = new TableViewerColumn(tvServicos, SWT.NONE);
		new TableViewerColumnSorter(tvcValor) {
			@Override
			protected BigDecimal getValue(Object o) {
				// A null value sorts as zero.
				return ((Servico)o).getValor() != null ? ((Servico)o).getValor() : BigDecimal.ZERO;
			}
		};
		tvcValor.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Servico valorServico = (Servico) element;
				// Uses the default locale's currency format, capped at two fraction digits; a new
				// formatter is created for each cell.
				NumberFormat formatter = NumberFormat.getCurrencyInstance();
				formatter.setMaximumFractionDigits(2);
				return formatter.format(valorServico.getValor());
			}
		});
		
		TableColumn tblclmnSaldo = tvcValor.getColumn();
		tblclmnSaldo.setText("Valor");
		tclComposite.setColumnData(tblclmnSaldo, new ColumnPixelData(90, true, true));

		Menu menu = new Menu(tablServicos);
		tablServicos.setMenu(menu);
		
		MenuItem mntmDesativarServico = new MenuItem(menu, SWT.NONE);
		mntmDesativarServico.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// SelectionHelper returns null when nothing usable is selected, and then the menu
				// does nothing.
				Servico servico = (Servico) SelectionHelper.getObject(tvServicos.getSelection());
				
				if(servico == null)
					return;

				// Loads the stored service by id into the view model before the user is asked.
				viewModel.setServico(viewModel.find(servico.getId()));

				if(MessageHelper.openConfirm("Deseja desativar o serviço selecionado?")){
					// Deactivation only sets ativo to false on the row element; the record is
					// saved, not deleted.
					servico.setAtivo(false);
					// The view model is pointed at the row element itself before saveOrUpdate, so
					// the saved object is the one just marked inactive.
					viewModel.setServico(servico);
					viewModel.saveOrUpdate();
					acaoAtualizar.run();
					NotifierHelper.notifySuccess("Desativado com sucesso", "O serviço foi desativado com sucesso.");
				}
			}
		});
		mntmDesativarServico.setText("Desativar serviço");
		mntmDesativarServico.setImage(ImageEnum.ICONE_REMOVER.getImage());

		// Toolbar order: new service first, then refresh.
		frmNewForm.getToolBarManager().add(acaoServico);
		frmNewForm.getToolBarManager().add(acaoAtualizar);
		frmNewForm.getToolBarManager().update(true);
		// Set last, but input only arrives through acaoAtualizar, which runs on focus once the
		// widgets exist.
		tvServicos.setContentProvider(ArrayContentProvider.getInstance());
	}
	
	@Override
	public void setFocus() {
		// Starts a new background reload each time the view gains focus.
		acaoAtualizar.run();
	}

}
