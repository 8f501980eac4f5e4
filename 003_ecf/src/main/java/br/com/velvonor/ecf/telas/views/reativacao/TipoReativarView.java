/*
 * Lists deactivated O.S. types in a sortable, filterable table. A context-menu item activates the
 * selected type, a double-click opens TipoDialog for it, and a toolbar button refreshes the list.
 * atualizarSituacaos is the shared reload: it posts an asyncExec to the default display that sets
 * the table input to the view model's deactivated types. It is called from focus, from the dialogs
 * and from both steps of the background refresh process. The filter object is created inside
 * createPartControl, so the search listener and the table use it only after the controls are
 * built.
 */
package br.com.velvonor.ecf.telas.views.reativacao;

import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.TipoViewModel;
import br.com.velvonor.ecf.dominio.modelo.tipo.Tipo;
import br.com.velvonor.ecf.telas.dialogs.TipoDialog;
import br.com.velvonor.ecf.telas.filtros.TipoFilter;

import de.ralfebert.rcputils.concurrent.UIProcess;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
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
import org.eclipse.wb.swt.TableViewerColumnSorter;

public class TipoReativarView extends ViewPart {

    /**
     * View identifier used to register and open this view in the workbench.
     */
    public static final String ID = "br.com.velvonor.ecf.telas.views.TipoReativarView";

    public TipoReativarView() {
        createActions();
    }

    private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
    private Text txtFiltro;
    private TableViewer tvTipo;
    private Action acaoAtualizar;
    /**
     * Assigned in createPartControl, which runs before any key event can reach the search listener
     * that reads it.
     */
    private TipoFilter filtro;
    private TipoViewModel viewModel = new TipoViewModel();
    private Action acaoNovo;

    /**
     * Cria as ações da tela.
     */
    private void createActions() {
        // Atualizar tipos
        {
            // Schedules a user-visible UIProcess on the active shell's display. Both its
            // background step and its UI step call atualizarSituacaos, and that method queues its
            // work onto the UI thread through asyncExec.
            acaoAtualizar = new Action("Atualizar lista de tipos") {
                @Override
                public void run() {
                    UIProcess process = new UIProcess(ShellHelper.getActiveShell().getDisplay(), "Buscando os tipos") {
                        @Override
                        protected void runInUIThread() {
                            // Skips the reload once the table is gone or disposed, because the
                            // view may close before the job reaches this step.
                            if (tvTipo != null && !tvTipo.getTable().isDisposed()) {
                                atualizarSituacaos();
                            }
                        }

                        @Override
                        protected void runInBackground(IProgressMonitor monitor) {
                            // Progress is indeterminate because the amount of work is UNKNOWN; the
                            // step ends right after atualizarSituacaos queues the reload.
                            monitor.beginTask("Buscando tipos cadastrados", IProgressMonitor.UNKNOWN);
                            atualizarSituacaos();
                            monitor.done();
                        }
                    };
                    // setUser(true) marks the job as started by the user, so the workbench can
                    // show its progress.
                    process.setUser(true);
                    process.schedule();
                }
            };
            acaoAtualizar.setImageDescriptor(ImageEnum.ICONE_RECARREGAR.getImageDescriptor());
        }
        // Nova situação
        {
            // Opens an empty TipoDialog and reloads the list only if the dialog closes with OK.
            acaoNovo = new Action("Nova situação") {
                @Override
                public void run() {
                    TipoDialog cd = new TipoDialog();
                    if (cd.open() == TipoDialog.OK) {
                        atualizarSituacaos();
                    }
                }
            };
            acaoNovo.setImageDescriptor(ImageEnum.ICONE_ADICIONAR.getImageDescriptor());
        }
    }

    @Override
    public void createPartControl(Composite parent) {
	Form frmNewForm = formToolkit.createForm(parent);
	formToolkit.paintBordersFor(frmNewForm);
	frmNewForm.setText("Tipos de O.S. desativados");
	frmNewForm.setImage(ResourceManager.getPluginImage("servico/auxServico32.png"));
	// Two-column body: the label and the search box, a row of empty filler labels, then the table
	// composite.
	frmNewForm.getBody().setLayout(new GridLayout(2, false));
	Label lblBuscar = formToolkit.createLabel(frmNewForm.getBody(), "Buscar", SWT.NONE);
	lblBuscar.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));

	txtFiltro = formToolkit.createText(frmNewForm.getBody(), "", SWT.SEARCH);
	// On each key release the filter gets the full current text, and the viewer re-filters the
	// rows it already holds.
	txtFiltro.addKeyListener(new KeyAdapter() {
	    @Override
	    public void keyReleased(KeyEvent e) {
		filtro.setSearchText(txtFiltro.getText());
		tvTipo.refresh();
	    }
	});
	txtFiltro.setMessage("Filtro...");
	GridData gdTxtFiltro = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
	gdTxtFiltro.widthHint = 350;
	txtFiltro.setLayoutData(gdTxtFiltro);
	// These two empty labels fill the next row of the two-column grid, so the table composite
	// starts below them.
	new Label(frmNewForm.getBody(), SWT.NONE);
	
	new Label(frmNewForm.getBody(), SWT.NONE);
	Composite composite = new Composite(frmNewForm.getBody(), SWT.NONE);
	composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
	formToolkit.adapt(composite);
	formToolkit.paintBordersFor(composite);
	TableColumnLayout tclComposite = new TableColumnLayout();
	composite.setLayout(tclComposite);
	filtro = new TipoFilter();
	// Tabela de tipos
	tvTipo = new TableViewer(composite, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
	tvTipo.setContentProvider(ArrayContentProvider.getInstance());
	tvTipo.addFilter(filtro);
	tvTipo.addDoubleClickListener(new IDoubleClickListener() {
	    @Override
	    public void doubleClick(DoubleClickEvent event) {
		// Opens the edit dialog for the selected type and reloads the list only when the dialog
		// returns OK.
		Tipo situacao = (Tipo) SelectionHelper.getObject(tvTipo.getSelection());
		TipoDialog cd = new TipoDialog(situacao);
		if (cd.open() == TipoDialog.OK) {
		    atualizarSituacaos();
		}
	    }
	});
	Table tableSituacao = tvTipo.getTable();
	tableSituacao.setToolTipText("Dê um duplo clique para editar");
	tableSituacao.setHeaderVisible(true);
	tableSituacao.setLinesVisible(true);
	formToolkit.paintBordersFor(tableSituacao);

	// Coluna do código
	TableViewerColumn tvcDescricao = new TableViewerColumn(tvTipo, SWT.NONE);
	TableColumn tblclmnDescricao = tvcDescricao.getColumn();
	// ColumnPixelData gives a resizable 68-pixel column with platform trim added.
	tclComposite.setColumnData(tblclmnDescricao, new ColumnPixelData(68, true, true));

	tvcDescricao.setLabelProvider(new ColumnLabelProvider() {
	    @Override
	    public String getText(Object element) {
		Tipo descricao = (Tipo) element;
		return descricao.getNumero().toString();
	    }
	});
	// Header clicks sort by the object returned from getNumero, not by the label text shown in the
	// cell.
	new TableViewerColumnSorter(tvcDescricao) {
	    @Override
	    protected Object getValue(Object o) {
		Tipo equipamento = (Tipo) o;
		return equipamento.getNumero();
	    }
	};
	tblclmnDescricao.setText("Código");

	// Coluna da descrição
	TableViewerColumn tvcStatus = new TableViewerColumn(tvTipo, SWT.NONE);
	TableColumn tblclmnStatus = tvcStatus.getColumn();
	tclComposite.setColumnData(tblclmnStatus, new ColumnPixelData(495, true, true));

	tvcStatus.setLabelProvider(new ColumnLabelProvider() {
	    @Override
	    public String getText(Object element) {
		return ((Tipo) element).getDescricao();
	    }
	});
	// Sorting this column compares the values returned by getDescricao.
	new TableViewerColumnSorter(tvcStatus) {
	    @Override
	    protected Object getValue(Object o) {
		Tipo tipo = (Tipo) o;
		return tipo.getDescricao();
	    }
	};
	tblclmnStatus.setText("Descrição");

	Menu menu = new Menu(tableSituacao);
	tableSituacao.setMenu(menu);

	MenuItem mntmDesativarServico = new MenuItem(menu, SWT.NONE);
	mntmDesativarServico.addSelectionListener(new SelectionAdapter() {
	    @Override
	    public void widgetSelected(SelectionEvent e) {
		// A null selection ends the handler. Otherwise the type is fetched again by id through the
		// view model, so ativarRegistro acts on the record from find and not on the table's row
		// object.
		Tipo servico = (Tipo) SelectionHelper.getObject(tvTipo.getSelection());
		if (servico == null) {
		    return;
		}
		viewModel.setTipo(viewModel.find(servico.getId()));
		// Only an OK status refreshes through the background action and then shows the success
		// notice.
		if (viewModel.ativarRegistro().isOK()) {
		    acaoAtualizar.run();
		    NotifierHelper.notifySuccess("Ativado com sucesso", "O tipo foi ativado com sucesso.");
		}
	    }

	});
	mntmDesativarServico.setText("Reativar");
	mntmDesativarServico.setImage(ImageEnum.ICONE_REATIVAR.getImage());

	// Only the refresh action goes on the toolbar; update(true) rebuilds it so the button appears.
	frmNewForm.getToolBarManager().add(acaoAtualizar);
	frmNewForm.getToolBarManager().update(true);
    }

    /**
     * Atualiza a lista de tipos desativados.
     */
    public void atualizarSituacaos() {
	// asyncExec queues the input change on the UI thread, so callers running in a background job
	// never touch the table directly; the method returns before the table is updated.
	Display.getDefault().asyncExec(new Runnable() {
	    @Override
	    public void run() {
		tvTipo.setInput(viewModel.findAllDesativados());
	    }
	});
    }

    @Override
    public void setFocus() {
	// Each focus gain queues a new reload of the deactivated types.
	atualizarSituacaos();
    }
}
