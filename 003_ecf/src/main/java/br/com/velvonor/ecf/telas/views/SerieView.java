/*
 * Shows the stored series in a filterable single-column table and lets the user add, edit and
 * delete them. The constructor builds the toolbar actions before createPartControl builds the
 * widgets, and the actions' run methods read tvSerie, so they can only run once createPartControl
 * has assigned it. Every change goes through the shared SerieService: a Serie is set on it first,
 * then saveOrUpdate or delete is called, and the list is always reloaded afterwards through
 * actionAtualizar. The text filter and the table share one SerieFilter instance.
 */
package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.services.SerieService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.serie.Serie;
import br.com.velvonor.ecf.telas.dialogs.SerieDialog;
import br.com.velvonor.ecf.telas.filtros.SerieFilter;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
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

public class SerieView extends ViewPart {

	public static final String ID = "br.com.velvonor.ecf.telas.views.SerieView";
	
	/**
	 * Owned by this view and released in dispose.
	 */
	private final FormToolkit toolkit = new FormToolkit(Display.getCurrent());
	private Logger log = Logger.getLogger(getClass());
	private Text txtFiltro;
	private Action actionAtualizar;
	private Action actionAdicionar;
	private TableViewer tvSerie;
	
	private SerieService service = new SerieService();
	/**
	 * The same instance is added to the viewer in createPartControl, so changing its search text
	 * and refreshing the viewer re-filters the rows.
	 */
	private SerieFilter filtro = new SerieFilter();
	
	public SerieView() {
		// Runs here because createPartControl adds both actions to the form toolbar.
		createActions();
	}

	/**
	 * Create contents of the view part.
	 */
	@Override
	public void createPartControl(Composite parent) {
		Composite container = toolkit.createComposite(parent, SWT.NONE);
		toolkit.paintBordersFor(container);
		container.setLayout(new FillLayout(SWT.HORIZONTAL));
		
		Form frmSerie = toolkit.createForm(container);
		frmSerie.setImage(ResourceManager.getPluginImage("serie/serie32.png"));
		toolkit.paintBordersFor(frmSerie);
		frmSerie.setText("Séries");
		// Two columns: the label and the search text share the first row, and the table below
		// spans both columns.
		frmSerie.getBody().setLayout(new GridLayout(2, false));
		
		Label lblBuscar = new Label(frmSerie.getBody(), SWT.NONE);
		lblBuscar.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		toolkit.adapt(lblBuscar, true, true);
		lblBuscar.setText("Buscar");
		
		txtFiltro = new Text(frmSerie.getBody(), SWT.BORDER);
		txtFiltro.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Runs after every key release, so the rows are filtered as the user types;
				// refresh is what makes the viewer apply the changed filter.
				filtro.setSearchText(txtFiltro.getText());
				tvSerie.refresh();
			}
		});
		GridData gdTxtFiltro = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gdTxtFiltro.widthHint = 350;
		txtFiltro.setLayoutData(gdTxtFiltro);
		txtFiltro.setMessage("Filtro...");
		toolkit.adapt(txtFiltro, true, true);

		tvSerie = new TableViewer(frmSerie.getBody(), SWT.BORDER | SWT.FULL_SELECTION);
		// Edits the Serie object that the table is showing, not a copy.
		tvSerie.addDoubleClickListener(event -> {
			IStructuredSelection selecao = (IStructuredSelection) event.getSelection();
			
			if(selecao.isEmpty())
				return;
			
			// Only the first selected element is opened, even if more rows are selected.
			SerieDialog sd = new SerieDialog((Serie) selecao.getFirstElement());
			
			if(sd.open() == Window.OK){
				service.setSerie(sd.getSerie());
				service.saveOrUpdate();
				actionAtualizar.run();
			}else{
				// On cancel, EntityManagerHelper.revertChanges is called, because the dialog was
				// given the live object from the table.
				EntityManagerHelper.revertChanges();
			}
		});
		Table table = tvSerie.getTable();
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		tvSerie.setContentProvider(ArrayContentProvider.getInstance());
		tvSerie.addFilter(this.filtro);
		toolkit.paintBordersFor(table);
		
		TableViewerColumn tvcSerie = new TableViewerColumn(tvSerie, SWT.NONE);
		tvcSerie.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// Shows only the series value, through its toString.
				return ((Serie) element).getSerie().toString();
			}
		});
		
		TableColumn tblclmnSerie = tvcSerie.getColumn();
		tblclmnSerie.setWidth(100);
		tblclmnSerie.setText("Série");
		
		Menu menu = new Menu(table);
		table.setMenu(menu);
		
		MenuItem mntmExcluirSrie = new MenuItem(menu, SWT.NONE);
		mntmExcluirSrie.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				excluirSerie();
			}
		});
		mntmExcluirSrie.setImage(ImageEnum.ICONE_REMOVER.getImage());
		mntmExcluirSrie.setText("Excluir série");
		
		frmSerie.getToolBarManager().add(actionAtualizar);
		frmSerie.getToolBarManager().add(actionAdicionar);
		frmSerie.getToolBarManager().update(true);
	}

	@Override
	public void dispose() {
		// Disposes the toolkit before the part itself is disposed.
		toolkit.dispose();
		super.dispose();
	}
	
	private void createActions() {
		actionAtualizar = new Action("Atualizar lista") {
			@Override
			public void run() {
				// Fetches the full list again instead of patching the current input; the viewer's
				// filter still applies to the new input.
				tvSerie.setInput(service.findAll());
				tvSerie.refresh();
			}
		};
		actionAtualizar.setImageDescriptor(ImageEnum.ICONE_RECARREGAR.getImageDescriptor());
		
		actionAdicionar = new Action("Adicionar série") {
			@Override
			public void run() {
				// Starts from an empty Serie; unlike editing, nothing is reverted on cancel.
				SerieDialog sd = new SerieDialog(new Serie());
				
				if(sd.open() == Window.OK){
					service.setSerie(sd.getSerie());
					service.saveOrUpdate();
					actionAtualizar.run();
				}
			}
		};
		actionAdicionar.setImageDescriptor(ImageEnum.ICONE_ADICIONAR.getImageDescriptor());
	}
	
	@Override
	public void setFocus() {
		// Reloads the list from the service each time the view gains focus.
		actionAtualizar.run();
	}
	
	/**
	 * Deletes the first selected series after a yes/no confirmation. With no selection the user is
	 * only informed, and answering No does nothing.
	 */
	public void excluirSerie(){
		IStructuredSelection selecao = (IStructuredSelection) tvSerie.getSelection();
		
		if(selecao.isEmpty()){
			MessageHelper.openInformation("Selecione uma série");
			return;
		}
		
		int opt = MessageHelper.openQuestionYesNo("Tem certeza que deseja excluir a série?");
		
		if(opt == IDialogConstants.YES_ID){
			try{
				Serie serie = (Serie) selecao.getFirstElement();
				// The service works on the Serie set on it, so it has to be set before delete.
				service.setSerie(serie);
				service.delete();
				actionAtualizar.run();
				NotifierHelper.notifySuccess("Excluída com sucesso", "A série foi excluída com sucesso!");
			}catch(Exception e){
				log.error("Ocorreu um erro ao excluir a série: "+e.getMessage(), e);
				MessageHelper.openErrorStatus("Ocorreu um erro ao excluir a série", e.getMessage());
			}			
		}
	}
}
