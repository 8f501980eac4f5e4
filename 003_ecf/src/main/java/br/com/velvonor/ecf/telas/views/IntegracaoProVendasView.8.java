package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.IntegracaoProVendasHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.subdepartamento.Subdepartamento;
import br.com.velvonor.ecf.telas.filtros.SubdepartamentoFilter;

import com.google.gson.JsonObject;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.TableViewerColumnSorter;

public class IntegracaoProVendasView extends ViewPart {
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private IntegracaoProVendasHelper integracaoHelper;

	
	private Text txtFiltroSubdepartamento;
	
	private CheckboxTableViewer tvSubdepartamento;
	private Composite compositeSubdepartamento;
	private SubdepartamentoFilter filtroSubdepartamento = new SubdepartamentoFilter();
	private MenuItem mntmVincularJaExistenteSubdepartamento;
	private MenuItem mntmDesvincularSubdepartamento;
	private Button btnSincronizarTodosSubdepartamentos;
	private Button btnSincronizarSelecionadosSubdepartamentos;

	
	
	/*ABA SUBDEPARTAMENTO*/
	private void createAbaSubdepartamento(){
		btnSincronizarTodosSubdepartamentos = new Button(compositeSubdepartamento, SWT.NONE);
		btnSincronizarTodosSubdepartamentos.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Passing null instead of an array asks for every subdepartment of this type to be
				// synchronized.
				sincronizarDados("SUBDEPARTAMENTO", null);
			}
		});
		formToolkit.adapt(btnSincronizarTodosSubdepartamentos, true, true);
		btnSincronizarTodosSubdepartamentos.setImage(ResourceManager.getPluginImage("ajuda/refresh.png"));
		btnSincronizarTodosSubdepartamentos.setText("Sincronizar todos");

		
		btnSincronizarSelecionadosSubdepartamentos = new Button(compositeSubdepartamento, SWT.NONE);
		btnSincronizarSelecionadosSubdepartamentos.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only checked rows count here, not the highlighted row; an empty check set shows
				// a warning instead of starting a sync.
				if(tvSubdepartamento.getCheckedElements().length > 0){
					sincronizarDados("SUBDEPARTAMENTO", tvSubdepartamento.getCheckedElements());
				}else{
					NotifierHelper.notifyWarn("Atenção", "Não tem nenhum subdepartamento selecionado");
				}
			}
		});
		formToolkit.adapt(btnSincronizarSelecionadosSubdepartamentos, true, true);
		btnSincronizarSelecionadosSubdepartamentos.setImage(ResourceManager.getPluginImage("backup/backup16.png"));
		btnSincronizarSelecionadosSubdepartamentos.setText("Sincronizar selecionados");
		
		Label lblFiltrSubdepartamento = new Label(compositeSubdepartamento, SWT.NONE);
		lblFiltrSubdepartamento.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblFiltrSubdepartamento, true, true);
		lblFiltrSubdepartamento.setText("Filtro");
		
		txtFiltroSubdepartamento = new Text(compositeSubdepartamento, SWT.BORDER);
		txtFiltroSubdepartamento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtFiltroSubdepartamento, true, true);
		txtFiltroSubdepartamento.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// The filter text is updated on every key release and the viewer is refreshed at
				// once, so the table always matches the field's current contents.
				filtroSubdepartamento.setSearchText(txtFiltroSubdepartamento.getText());
				tvSubdepartamento.refresh();
			}
		});
		
		// The viewer is created after the buttons, label and text field, so in the composite's
		// grid it fills the row below them, spanning four columns.
		tvSubdepartamento = CheckboxTableViewer.newCheckList(compositeSubdepartamento, SWT.FULL_SELECTION | SWT.CHECK | SWT.BORDER);
		tvSubdepartamento.setContentProvider(ArrayContentProvider.getInstance());
		Table tableSubdepartamento = tvSubdepartamento.getTable();
		tableSubdepartamento.setLinesVisible(true);
		tableSubdepartamento.setHeaderVisible(true);
		tableSubdepartamento.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 4, 1));
		formToolkit.paintBordersFor(tableSubdepartamento);
		tvSubdepartamento.addSelectionChangedListener(new ISelectionChangedListener() {		
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				Subdepartamento subdepartamento = (Subdepartamento) SelectionHelper.getObject(tvSubdepartamento.getSelection());
				
				if(subdepartamento == null){
					return;
				}
				
				// The two menu items are kept mutually exclusive: linking is offered only for rows
				// with no integration object, unlinking only for rows that have one. An empty
				// selection returns early and leaves both items as they were.
				mntmVincularJaExistenteSubdepartamento.setEnabled(subdepartamento.getIntegracaoProVendas() == null);
				mntmDesvincularSubdepartamento.setEnabled(subdepartamento.getIntegracaoProVendas() != null);
			}
		});

		// The filter is registered with the viewer once here; later filtering only changes its
		// search text and triggers a refresh, as in the key listener above.
		tvSubdepartamento.addFilter(filtroSubdepartamento);
		
		// This column has no text and only a header icon, with a width of 25, so the check boxes
		// of the check list sit in their own narrow first column.
		TableViewerColumn tvcSelecionarSubDepartamento = new TableViewerColumn(tvSubdepartamento, SWT.CENTER);
		tvcSelecionarSubDepartamento.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return "";
			}
		});
		TableColumn tblclmnSelecionarSubDepartamento = tvcSelecionarSubDepartamento.getColumn();
		tblclmnSelecionarSubDepartamento.setImage(ImageEnum.ICONE_NOTIFICACAO.getImage());
		tblclmnSelecionarSubDepartamento.setAlignment(SWT.CENTER);
		tblclmnSelecionarSubDepartamento.setWidth(25);

		TableViewerColumn tvcCodigoSubdepartamento = new TableViewerColumn(tvSubdepartamento, SWT.NONE);
		new TableViewerColumnSorter(tvcCodigoSubdepartamento) {
			@Override
			protected Long getValue(Object o) {
				// A null code sorts as 0, so rows with no code come before every positive code.
				return ((Subdepartamento) o).getCodigo() != null ? ((Subdepartamento) o).getCodigo().longValue() : 0L;
			}
		};
		tvcCodigoSubdepartamento.setLabelProvider(new ColumnLabelProvider() {
			// The label provider assumes getCodigo() is non-null, while the sorter above maps a
			// null code to 0; a row with no code sorts fine but fails here when drawn.
			@Override
			public String getText(Object element) {
				return ((Subdepartamento) element).getCodigo().toString();
			}
		});
		TableColumn tblclmnCodigoSubdepartamento = tvcCodigoSubdepartamento.getColumn();
		tblclmnCodigoSubdepartamento.setWidth(70);
		tblclmnCodigoSubdepartamento.setText("Código");

		TableViewerColumn tvcDescricaoSubdepartamento = new TableViewerColumn(tvSubdepartamento, SWT.NONE);
		new TableViewerColumnSorter(tvcDescricaoSubdepartamento) {
			@Override
			protected String getValue(Object o) {
				return ((Subdepartamento) o).getDescricao();
			}
		};
		tvcDescricaoSubdepartamento.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Subdepartamento s = (Subdepartamento) element;
				// The cast comes before the null check, but getText only reads s once element is
				// non-null.
				return element == null ? "" : s.getDescricao();
			}
		});
		TableColumn tblclmnDescricaoSubdepartamento = tvcDescricaoSubdepartamento.getColumn();
		tblclmnDescricaoSubdepartamento.setWidth(500);
		tblclmnDescricaoSubdepartamento.setText("Descrição");

		TableViewerColumn tvcDepartamentoSubdepartamento = new TableViewerColumn(tvSubdepartamento, SWT.NONE);
		new TableViewerColumnSorter(tvcDepartamentoSubdepartamento) {
			@Override
			protected String getValue(Object o) {
				return ((Subdepartamento) o).getDepartamento() != null
						? ((Subdepartamento) o).getDepartamento().getDescricao() : "";
			}
		};
		tvcDepartamentoSubdepartamento.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Subdepartamento s = (Subdepartamento) element;
				// The department shows its display name, but the sorter above orders by its
				// description, so the column's order can differ from the text shown.
				return s.getDepartamento() == null ? "" : s.getDepartamento().getNomeExibicao();
			}
		});
		TableColumn tblclmnDepartamentoSubdepartamento = tvcDepartamentoSubdepartamento.getColumn();
		tblclmnDepartamentoSubdepartamento.setWidth(200);
		tblclmnDepartamentoSubdepartamento.setText("Departamento");

		TableViewerColumn tvcIntegradoSubdepartamento = new TableViewerColumn(tvSubdepartamento, SWT.NONE);
		new TableViewerColumnSorter(tvcIntegradoSubdepartamento) {
			@Override
			protected String getValue(Object o) {
				return ((Subdepartamento) o).getIntegracaoProVendas() != null ? "Sim" : "Não";
			}
		};
		tvcIntegradoSubdepartamento.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Subdepartamento d = (Subdepartamento) element;
				return d.getIntegracaoProVendas() != null ? "Sim" : "Não";
			}
		});
		TableColumn tblclmnIntegracaoSubdepartamento = tvcIntegradoSubdepartamento.getColumn();
		tblclmnIntegracaoSubdepartamento.setWidth(100);
		tblclmnIntegracaoSubdepartamento.setText("Integrado");

		TableViewerColumn tvcDescricaoProVendasSubdepartamento = new TableViewerColumn(tvSubdepartamento, SWT.NONE);
		new TableViewerColumnSorter(tvcDescricaoProVendasSubdepartamento) {
			@Override
			protected String getValue(Object o) {
				// Linked rows must carry a "descricao" member in their integration object; get()
				// returns null when it is absent, so getAsString() would fail for both sorting and
				// display.
				return ((Subdepartamento) o).getIntegracaoProVendas() != null
						? ((Subdepartamento) o).getIntegracaoProVendas().get("descricao").getAsString() : "";
			}
		};
		tvcDescricaoProVendasSubdepartamento.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Subdepartamento d = (Subdepartamento) element;
				return d.getIntegracaoProVendas() != null ? d.getIntegracaoProVendas().get("descricao").getAsString()
						: "";
			}
		});
		TableColumn tblclmnDescricaoProVendasSubdepartamento = tvcDescricaoProVendasSubdepartamento.getColumn();
		tblclmnDescricaoProVendasSubdepartamento.setWidth(200);
		tblclmnDescricaoProVendasSubdepartamento.setText("Descrição Pró Vendas");
		
		Menu menu = new Menu(tableSubdepartamento);
		tableSubdepartamento.setMenu(menu);
		
		mntmVincularJaExistenteSubdepartamento = new MenuItem(menu, SWT.NONE);
		mntmVincularJaExistenteSubdepartamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Subdepartamento subdepartamento = (Subdepartamento) SelectionHelper.getObject(tvSubdepartamento.getSelection());
				
				if(subdepartamento == null){
					return;
				}
				
				// The dialog lists the helper's current return list by its "descricao" field; a
				// null result means the user cancelled, so nothing is changed.
				JsonObject obj = DialogHelper.openJsonObjectSelectionDialog(integracaoHelper.getRetornoList(), "descricao", "subdepartamento");
				
				if(obj == null){
					return;
				}
				
				// The third argument false marks this as a link rather than an unlink. On failure
				// the errors are read from the helper after the call, so they reflect this
				// attempt.
				if (integracaoHelper.alterarReferenciaSubdepartamento(subdepartamento, obj, false).isOK()) {
					NotifierHelper.notifySuccess("Sucesso", "Subdepartamento vinculado com sucesso!");
				}else{
					MessageHelper.openErrorMultiStatus("Clique em \"Detalhes\" e verifique os dados para prosseguir:", integracaoHelper.getErrosAPI());
				}
				
				// The refresh runs on success and on failure alike, so the "Integrado" and
				// "Descrição Pró Vendas" columns always reread the row state the helper left
				// behind.
				tvSubdepartamento.refresh();
			}
		});
		mntmVincularJaExistenteSubdepartamento.setImage(ResourceManager.getPluginImage("ajuda/refresh.png"));
		mntmVincularJaExistenteSubdepartamento.setText("Vincular com cadastro já existente");
		
		
		mntmDesvincularSubdepartamento = new MenuItem(menu, SWT.NONE);
		mntmDesvincularSubdepartamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Subdepartamento subdepartamento = (Subdepartamento) SelectionHelper.getObject(tvSubdepartamento.getSelection());
				
				// Unlinking needs an existing integration object, because that same object is
				// passed back to the helper as the reference to remove, with the flag set to true.
				if(subdepartamento == null || subdepartamento.getIntegracaoProVendas() == null){
					return;
				}
				
				
				if (integracaoHelper.alterarReferenciaSubdepartamento(subdepartamento, subdepartamento.getIntegracaoProVendas(), true).isOK()) {
					NotifierHelper.notifySuccess("Sucesso", "Subdepartamento desvinculado com sucesso!");
				}else{
					MessageHelper.openErrorMultiStatus("Clique em \"Detalhes\" e verifique os dados para prosseguir:", integracaoHelper.getErrosAPI());
				}
				
				tvSubdepartamento.refresh();
			}
		});
		mntmDesvincularSubdepartamento.setImage(ResourceManager.getPluginImage("funcoes/deletar16.png"));
		mntmDesvincularSubdepartamento.setText("Desvincular subdepartamento");
		
	}
	
	
}
