/*
 * Shows deactivated Papel records with a live text filter. A context-menu action reactivates the
 * selected papel by setting ativo to true and saving it through PapelService. The table gets its
 * rows only in setFocus, which the workbench calls when the part is activated. After a save, the
 * menu action calls setFocus again so the list is read anew and the reactivated papel leaves it.
 * The service holds the papel between setPapel and salvarPapel, so those calls must run in that
 * order.
 */
package br.com.velvonor.ecf.telas.views.reativacao;

import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.services.PapelService;
import br.com.velvonor.ecf.dominio.modelo.usuario.Papel;
import br.com.velvonor.ecf.telas.filtros.PapelFilter;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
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

public class PapelReativacaoView extends ViewPart {
	/**
	 * View identifier. It equals the class's fully qualified name.
	 */
	public static final String ID = "br.com.velvonor.ecf.telas.views.reativacao.PapelReativacaoView"; //$NON-NLS-1$
	private PapelFilter filter =  new PapelFilter();
	private PapelService service =  new PapelService();
	private final FormToolkit formToolkit  = new FormToolkit(Display.getDefault());
	private Text txtFilter;
	private Table tablePapel;
	private TableViewer tvPapel;
	
	public PapelReativacaoView() {
	}

	/**
	 * Create contents of the view part.
	 * @param parent
	 */
	@Override
	public void createPartControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new FillLayout(SWT.HORIZONTAL));
		
		Form frmNewForm = formToolkit.createForm(composite);
		frmNewForm.setImage(ResourceManager.getPluginImage("papel/papel32.png"));
		formToolkit.paintBordersFor(frmNewForm);
		frmNewForm.setText("Pap\u00e9is desativados");
		frmNewForm.getBody().setLayout(new GridLayout(2, false));
		
		Label lblBusca = new Label(frmNewForm.getBody(), SWT.NONE);
		lblBusca.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblBusca, true, true);
		lblBusca.setText("Busca");
		
		txtFilter = new Text(frmNewForm.getBody(), SWT.BORDER);
		// Each key release copies the full text into the shared filter and refreshes the viewer so
		// rows are filtered again.
		txtFilter.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				filter.setSearchText(txtFilter.getText());
				tvPapel.refresh();
			}
		});
		txtFilter.setMessage("Filtro...");
		GridData gd_txtFilter = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_txtFilter.widthHint = 350;
		txtFilter.setLayoutData(gd_txtFilter);
		formToolkit.adapt(txtFilter, true, true);
		
		tvPapel = new TableViewer(frmNewForm.getBody(), SWT.BORDER | SWT.FULL_SELECTION);
		// The same PapelFilter instance the key listener updates, so a refresh applies the latest
		// text.
		tvPapel.addFilter(filter);
		tvPapel.setContentProvider(ArrayContentProvider.getInstance());
		tablePapel = tvPapel.getTable();
		tablePapel.setLinesVisible(true);
		tablePapel.setHeaderVisible(true);
		tablePapel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		formToolkit.paintBordersFor(tablePapel);
		
		// The only column, showing each Papel's description.
		TableViewerColumn tvDescricao = new TableViewerColumn(tvPapel, SWT.NONE);
		tvDescricao.setLabelProvider(new ColumnLabelProvider(){
			@Override
			public String getText(Object element) {
				return ((Papel) element).getDescricao();
			}
		});
		TableColumn tblclmnDescricao = tvDescricao.getColumn();
		tblclmnDescricao.setWidth(390);
		tblclmnDescricao.setText("Descri\u00e7\u00e3o");
		
		Menu menu = new Menu(tablePapel);
		tablePapel.setMenu(menu);
		
		MenuItem mntmAtivar = new MenuItem(menu, SWT.NONE);
		// This overload names the bundle explicitly and gives a path that starts under assets.
		mntmAtivar.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/redo/redo16.png"));
		mntmAtivar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					IStructuredSelection selecao = (IStructuredSelection) tvPapel.getSelection();
					// With nothing selected, the user gets a warning and nothing is saved.
					if (selecao.isEmpty()) {
						NotifierHelper.notifyWarn("Aten\u00e7\u00e3o!", "Selecione um papel");
						return;
					}
					// In a multi-row selection only the first element is reactivated.
					Papel papelSelecionado = (Papel) selecao.getFirstElement();
					// The flag is set on the same object the table shows, before the save.
					papelSelecionado.setAtivo(true);
					service.setPapel(papelSelecionado);
					service.salvarPapel();
					NotifierHelper.notifySuccess("Reativado com sucesso", "O papel foi reativado com sucesso!");
					setFocus();
				}catch (Exception ex) {
					MessageHelper.openErrorStatus("Ocorreu um erro ao reativar o papel", ex.getMessage());
				}
			}
		});
		mntmAtivar.setText("Reativar papel");
		
		createActions();

	}

	/**
	 * Empty; called once, at the end of createPartControl.
	 */
	private void createActions() {
	}

	@Override
	public void setFocus() {
		// setInput alone redraws the viewer with the new list of deactivated papéis, so no
		// separate refresh is done.
		tvPapel.setInput(service.findAllDesativados());
		
	}
}
