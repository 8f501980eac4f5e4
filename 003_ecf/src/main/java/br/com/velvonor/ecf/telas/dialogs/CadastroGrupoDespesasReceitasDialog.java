/*
 * Shows a modal picker for GrupoDespesaReceita records, with a search box, an add button and a
 * table of code and description. The table's input comes from the grupo list, or from
 * service.findAllFilter once the search text settles, and both paths select the first row. Adding
 * a record through GrupoDespesaReceitaDialog, or giving the table focus, reloads grupo with
 * service.findAll. OK or a double-click stores the selected row in grupoSelecionado, which the
 * caller reads through getGrupoSelecionado.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.services.GrupoDespesaReceitaService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.grupoDespesaReceita.GrupoDespesaReceita;
import br.com.velvonor.ecf.telas.filtros.GrupoDespesaReceitaFilter;

import java.util.List;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.ResourceManager;

public class CadastroGrupoDespesasReceitasDialog extends VelvonorDialog {
	/**
	 * Source list that atualizarGrupo sets as table input. The no-argument constructor leaves it
	 * null, and ArrayContentProvider shows a null input as an empty table until a reload fills it.
	 */
	private List<GrupoDespesaReceita> grupo;
	private GrupoDespesaReceitaService service = new GrupoDespesaReceitaService();
	/**
	 * Serves two roles: it is the target of the search binding in bindFiltro and a filter on the
	 * table, so every refresh also passes rows through it.
	 */
	GrupoDespesaReceitaFilter filter = new GrupoDespesaReceitaFilter();
	/**
	 * Filled by okPressed from the table selection; a cancelled dialog leaves it as it was.
	 */
	private GrupoDespesaReceita grupoSelecionado;
	private TableViewer tableViewer;	

	public CadastroGrupoDespesasReceitasDialog() {
		// Copies the style bits of the shared modal shell so this dialog opens with the same
		// style.
		setShellStyle(ShellHelper.getModalShell().getStyle());
	}
	
	public CadastroGrupoDespesasReceitasDialog(List<GrupoDespesaReceita> grupo) {
		setShellStyle(ShellHelper.getModalShell().getStyle());
		this.grupo = grupo;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		GridLayout gridLayout = (GridLayout) container.getLayout();
		// Three columns: the label, search box and add button share the first row, and the table
		// below spans all three.
		gridLayout.numColumns = 3;

		Label lblBuscar = new Label(container, SWT.NONE);
		lblBuscar.setLayoutData(
				new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblBuscar.setText("Buscar");

		Text txtFiltro = new Text(container, SWT.BORDER);
		txtFiltro.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		bindFiltro(filter, txtFiltro);		
		txtFiltro.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// The down arrow hands focus to the table, which triggers its focusGained reload
				// below.
				if (e.keyCode == SWT.ARROW_DOWN) {
					tableViewer.getControl().setFocus();
				}
			}
		});

		Button btnAdicionarGrupo = new Button(container, SWT.NONE);
		btnAdicionarGrupo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				GrupoDespesaReceitaDialog grupoDialog = new GrupoDespesaReceitaDialog(new GrupoDespesaReceita());

				// Only a confirmed add reloads the full list from the service, so the new record
				// appears and the first row is selected again.
				if (grupoDialog.open() == OK) {
					grupo = service.findAll();
					atualizarGrupo();
				}
			}
		});
		btnAdicionarGrupo.setImage(ImageEnum.ICONE_ADICIONAR.getImage());

		tableViewer = new TableViewer(container, SWT.BORDER | SWT.FULL_SELECTION);
		tableViewer.setContentProvider(ArrayContentProvider.getInstance());
		Table table = tableViewer.getTable();
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				// A double-click confirms the dialog with whichever row is selected, the same path
				// as the OK button.
				okPressed();
			}
		});
		table.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				// Each time the table gains focus it replaces grupo with every record from the
				// service. Rows fetched by a search query are then swapped for the full list,
				// narrowed only by filter.
				grupo = service.findAll();
				atualizarGrupo();
			}
		});

		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		tableViewer.addFilter(filter);

		TableViewerColumn tvcCodigo = new TableViewerColumn(tableViewer, SWT.NONE);
		tvcCodigo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((GrupoDespesaReceita) element).getNumero().toString();
			}
		});
		TableColumn tblclmnCodigo = tvcCodigo.getColumn();
		tblclmnCodigo.setWidth(55);
		tblclmnCodigo.setText("Código");

		TableViewerColumn tvcDescricao = new TableViewerColumn(tableViewer, SWT.NONE);
		tvcDescricao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((GrupoDespesaReceita) element).getDescricao();
			}
		});
		TableColumn tblclmnDescricao = tvcDescricao.getColumn();
		tblclmnDescricao.setWidth(400);
		tblclmnDescricao.setText("Descrição");
		
		// Fills the table once, when the dialog area is built, from whatever grupo the caller
		// passed.
		atualizarGrupo();		
		return container;
	}
	
	@Override
	protected void okPressed() {
		// The selection must be read here, before super.okPressed closes the dialog and disposes
		// the table.
		grupoSelecionado = (GrupoDespesaReceita) SelectionHelper.getObject(tableViewer.getSelection());
		super.okPressed();
	}

	@Override
	protected Point getInitialSize() {
		return new Point(500, 400);
	}
	
	@Override
	public String getTitleDialog() {
		return "Seleção de grupos";
	}

	@Override
	public String getMessageDialog() {
		return "Selecione um Grupo ou filtre pelo código ou descrição";
	}

	@Override
	public Image getImageDialog() {
		return ResourceManager.getPluginImage(
				"grupodespesareceita/grupodespesareceita32.png");
	}
	
	public List<GrupoDespesaReceita> getGrupo() {
		return grupo;
	}

	public void setGrupo(List<GrupoDespesaReceita> grupo) {
		this.grupo = grupo;
	}

	public GrupoDespesaReceita getGrupoSelecionado() {
		return grupoSelecionado;
	}

	public void setGrupoSelecionado(GrupoDespesaReceita grupoSelecionado) {
		this.grupoSelecionado = grupoSelecionado;
	}
	
	/**
	 * Links the search box to filter.searchText through JFace data binding and runs a service
	 * query on each committed change. Because observeDelayed(1000) updates the property only after
	 * the text has stopped changing for one second, or when focus leaves the box, typing "abc"
	 * quickly sends one query for "abc" rather than three.
	 */
	private void bindFiltro(GrupoDespesaReceitaFilter filter, Text txtFiltro) {
		DataBindingContext ctx = new DataBindingContext();
		IObservableValue<Object> searchTextObservable = PojoProperties.value("searchText").observe(filter);
		searchTextObservable
			.addValueChangeListener(event -> {
				// The query result goes straight into the viewer without touching grupo, so the
				// next atualizarGrupo call or table focus shows grupo again.
				tableViewer.setInput(service.findAllFilter(txtFiltro.getText()));
				tableViewer.refresh();
				Object primeiro = tableViewer.getElementAt(0);
				if (primeiro != null) {
					tableViewer.setSelection(new StructuredSelection(primeiro));
				}
				// Returns focus to the search box so the user can keep typing after the table is
				// rebuilt.
				txtFiltro.forceFocus();
			});
		// With null update strategies, the defaults apply, and widget text flows into searchText,
		// which fires the listener above.
		ctx.bindValue(WidgetProperties.text(SWT.Modify).observeDelayed(1000, txtFiltro), searchTextObservable, null, null);
	}

	public void atualizarGrupo() {
		// Shared by the initial fill, the add button and table focus. Selecting the first row lets
		// OK pick it without a click.
		tableViewer.setInput(grupo);
		tableViewer.refresh();
		Object primeiro = tableViewer.getElementAt(0);
		if (primeiro != null) {
			tableViewer.setSelection(new StructuredSelection(primeiro));
		}
	}
}
