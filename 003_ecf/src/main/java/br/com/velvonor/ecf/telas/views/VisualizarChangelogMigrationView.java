/*
 * Shows migration changelog rows in an Eclipse view as a table whose seven columns each read one
 * field of the same database record text. Each table element is a PGobject whose value
 * dividirCampos splits into fields, and each column's label provider picks one field by its
 * position. The refresh action loads the full list, and setFocus also runs it. Text typed in the
 * filter field reloads the table through the service's filtered query, both on each key release
 * and after a 750 ms pause through data binding. The constructor builds the action before
 * createPartControl adds it to the form toolbar.
 */
package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.services.VersaoSistemaService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.databinding.observable.value.WritableValue;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.wb.swt.ResourceManager;
import org.postgresql.util.PGobject;

import java.util.ArrayList;
import java.util.List;

public class VisualizarChangelogMigrationView extends ViewPart {

	public static final String ID = "br.com.velvonor.ecf.telas.views.VisualizarChangelogMigrationView";
	
	/**
	 * Bound to the default display when the view object is created; every form widget below is
	 * created or adapted through it.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	/**
	 * Created with the view and shared by the refresh action and both filter reload paths.
	 */
	private VersaoSistemaService service = new VersaoSistemaService();
	private Action actionAtualizar;
	private TableViewer tvChangelog;
	private Text txtFiltro;

	public VisualizarChangelogMigrationView() {
		// Builds the refresh action here so it exists when createPartControl adds it to the
		// toolbar; its run needs tvChangelog, which exists only once createPartControl has run.
		createActions();
	}

	@Override
	public void createPartControl(Composite parent) {
		Form frmChangelogMigration = formToolkit.createForm(parent);
		frmChangelogMigration.setImage(ResourceManager.getPluginImage("log/log32.png"));
		formToolkit.paintBordersFor(frmChangelogMigration);
		frmChangelogMigration.setText("Changelog migrations");
		// Five grid columns: the label and the filter field take one cell each, and the table
		// spans all five on the next row.
		frmChangelogMigration.getBody().setLayout(new GridLayout(5, false));
		
		Label lblBuscar = new Label(frmChangelogMigration.getBody(), SWT.NONE);
		lblBuscar.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblBuscar, true, true);
		lblBuscar.setText("Buscar");
		
		txtFiltro = new Text(frmChangelogMigration.getBody(), SWT.BORDER);
		txtFiltro.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtFiltro, true, true);
		txtFiltro.setMessage("Filtro...");
		
		// Sets up the delayed reload; it reads tvChangelog only when the delay expires, and the
		// table is created further down in this method.
		bindFiltro(txtFiltro);
		
		// Replaces the layout data given to the field just after its creation: left-aligned with a
		// 350 pixel width hint, still grabbing extra horizontal space.
		GridData gdTxtFiltro = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gdTxtFiltro.widthHint = 350;
		txtFiltro.setLayoutData(gdTxtFiltro);
		// Reloads with the current text on every key release, apart from the delayed binding, so
		// one typed key can query now and again once typing pauses.
		txtFiltro.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				tvChangelog.setInput(service.findAllFiltersChangelogMigrations(txtFiltro.getText()));
				tvChangelog.refresh();
			}
		});
		
		tvChangelog = new TableViewer(frmChangelogMigration.getBody(), SWT.FULL_SELECTION | SWT.BORDER);
		// Turns the array or collection returned by the service into rows; the label providers
		// then cast each row element to PGobject.
		tvChangelog.setContentProvider(ArrayContentProvider.getInstance());
		Table tableChangelog = tvChangelog.getTable();
		// Spans all five grid columns and takes the remaining space in both directions.
		tableChangelog.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 5, 1));
		tableChangelog.setHeaderVisible(true);
		tableChangelog.setLinesVisible(true);
		formToolkit.paintBordersFor(tableChangelog);
		
		TableViewerColumn tvcStatus = new TableViewerColumn(tvChangelog, SWT.NONE);
		tvcStatus.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// The columns split the row text on commas outside double quotes, so a quoted
				// value holding a comma stays in one field.
				PGobject obj = (PGobject) element;
				// Field 5 is shown as split, since this column strips no quote characters.
				String[] pgObj = dividirCampos(obj.getValue());
				return pgObj[5];
			}
			
			@Override
			public Image getImage(Object element) {
				PGobject obj = (PGobject) element;
				String[] pgObj = dividirCampos(obj.getValue());
				// The comparison is exact and case-sensitive: EXECUTED gives green, HALT gives
				// red, and any other text gives yellow.
				if(pgObj[5].equals("EXECUTED")) {
					return ResourceManager.getPluginImage("ecfStatus/bullet_green.png");
				} else if(pgObj[5].equals("HALT")) {
					return ResourceManager.getPluginImage("ecfStatus/bullet_red.png");
				} else {
					return ResourceManager.getPluginImage("ecfStatus/bullet_yellow.png");
				}
			}
		});
		TableColumn tblclmnStatus = tvcStatus.getColumn();
		tblclmnStatus.setWidth(100);
		tblclmnStatus.setText("Status");
		
		TableViewerColumn tvcId = new TableViewerColumn(tvChangelog, SWT.NONE);
		tvcId.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				PGobject obj = (PGobject) element;
				// Every "(" is removed before splitting, so a value starting (abc,... yields "abc"
				// as field 0 instead of "(abc".
				String[] pgObj = dividirCampos(obj.getValue().replace("(", ""));
				return pgObj[0];
			}
		});
		TableColumn tblclmnId = tvcId.getColumn();
		tblclmnId.setWidth(300);
		tblclmnId.setText("ID");
		
		TableViewerColumn tvcOrdemExecucao = new TableViewerColumn(tvChangelog, SWT.NONE);
		tvcOrdemExecucao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				PGobject obj = (PGobject) element;
				String[] pgObj = dividirCampos(obj.getValue());
				return pgObj[4];
			}
		});
		TableColumn tblclmnOrdemExecucao = tvcOrdemExecucao.getColumn();
		tblclmnOrdemExecucao.setWidth(50);
		tblclmnOrdemExecucao.setText("Ordem");
		
		TableViewerColumn tvcDataExecucao = new TableViewerColumn(tvChangelog, SWT.NONE);
		tvcDataExecucao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				PGobject obj = (PGobject) element;
				// Quotes are removed from the field after splitting, so a comma inside a quoted
				// field does not split it.
				String[] pgObj = dividirCampos(obj.getValue());
				// For a value such as (x,"a,b",y) the split keeps the quote marks in the middle
				// field "a,b", so replaceAll drops every double quote here.
				return pgObj[3].replaceAll("\"", "");
			}
		});
		TableColumn tblclmnDataExecucao = tvcDataExecucao.getColumn();
		tblclmnDataExecucao.setWidth(130);
		tblclmnDataExecucao.setText("Data execução");
		
		TableViewerColumn tvcNomeArquivo = new TableViewerColumn(tvChangelog, SWT.NONE);
		tvcNomeArquivo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				PGobject obj = (PGobject) element;
				String[] pgObj = dividirCampos(obj.getValue());
				return pgObj[2].replaceAll("\"", "");
			}
		});
		TableColumn tblclmnNomeArquivo = tvcNomeArquivo.getColumn();
		tblclmnNomeArquivo.setWidth(140);
		tblclmnNomeArquivo.setText("Arquivo");
		
		TableViewerColumn tvcAutor = new TableViewerColumn(tvChangelog, SWT.NONE);
		tvcAutor.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				PGobject obj = (PGobject) element;
				String[] pgObj = dividirCampos(obj.getValue());
				return pgObj[1].replaceAll("\"", "");
			}
		});
		TableColumn tblclmnAutor = tvcAutor.getColumn();
		tblclmnAutor.setWidth(100);
		tblclmnAutor.setText("Autor");
		
		TableViewerColumn tvcComentario = new TableViewerColumn(tvChangelog, SWT.NONE);
		tvcComentario.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				PGobject obj = (PGobject) element;
				String[] pgObj = dividirCampos(obj.getValue());
				// Index 8 is the highest field read, so each value needs at least nine fields or
				// this lookup throws ArrayIndexOutOfBoundsException.
				return pgObj[8].replaceAll("\"", "");
			}
		});
		TableColumn tblclmnComentario = tvcComentario.getColumn();
		tblclmnComentario.setWidth(200);
		tblclmnComentario.setText("Comentário");
		
		// Adds the action built in the constructor, and update(true) forces the toolbar to show
		// it.
		frmChangelogMigration.getToolBarManager().add(actionAtualizar);
		frmChangelogMigration.getToolBarManager().update(true);
	}

	/**
	 * Create the actions.
	 */
	private void createActions() {
		actionAtualizar = new Action("Atualizar") {
			public void run() {
				// Loads the unfiltered list and ignores the filter text, so afterwards the table
				// can differ from what the filter field suggests.
				tvChangelog.setInput(service.findChangelogMigrations());
				tvChangelog.refresh();
			}
		};
		actionAtualizar.setImageDescriptor(ImageEnum.ICONE_RECARREGAR.getImageDescriptor());
	}
	
	/**
	 * Called by the delayed binding's change listener; it runs the same filtered reload as the key
	 * listener.
	 */
	private void atualizarFiltro() {
		tvChangelog.setInput(service.findAllFiltersChangelogMigrations(txtFiltro.getText()));
		tvChangelog.refresh();
	}

	/**
	 * Walks the characters once, flipping the in-quotes flag at each double quote and cutting a
	 * field at each comma outside quotes; the quote characters themselves stay in the field text.
	 */
	private static String[] dividirCampos(String valor) {
		List<String> campos = new ArrayList<>();
		StringBuilder atual = new StringBuilder();
		boolean entreAspas = false;
		for (char c : valor.toCharArray()) {
			if (c == '"') {
				entreAspas = !entreAspas;
			} else if (c == ',' && !entreAspas) {
				campos.add(atual.toString());
				atual.setLength(0);
				// Skips the append so the separating comma is kept in neither field.
				continue;
			}
			atual.append(c);
		}
		// The text after the last separator is always added, so "a," gives "a" and an empty field,
		// and an empty string gives one empty field.
		campos.add(atual.toString());
		return campos.toArray(new String[0]);
	}

	public void setFocus() {
		// Runs the full reload on every focus, so coming back to the view replaces any filtered
		// results with the whole list.
		actionAtualizar.run();
	}
	
	private void bindFiltro(Text txtFiltro) {
		// The delayed text is held in a writable value, and its change listener drives the
		// filtered reload.
		IObservableValue<Object> searchTextObservable = new WritableValue<>("", String.class);
		searchTextObservable.addValueChangeListener(event -> atualizarFiltro());

		DataBindingContext bindingContext = new DataBindingContext();
		// observeDelayed waits 750 ms after the last Modify event before pushing the text into the
		// writable value; passing null for both strategies uses the default update strategies.
		bindingContext.bindValue(WidgetProperties.text(SWT.Modify).observeDelayed(750, txtFiltro),
			searchTextObservable, null, null);
	}
}
