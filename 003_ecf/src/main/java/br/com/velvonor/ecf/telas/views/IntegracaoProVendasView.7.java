package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.IntegracaoProVendasHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.marca.Marca;
import br.com.velvonor.ecf.telas.filtros.MarcaFilter;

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

	private Text txtMarcaFiltro;
	private CheckboxTableViewer tvMarca;
	private Composite compositeMarcas;
	private MarcaFilter filtroMarca = new MarcaFilter();
	private MenuItem mntmVincularJaExistenteMarca;
	private MenuItem mntmDesvincularMarca;
	private Button btnSincronizarTodosMarcas;
	private Button btnSincronizarSelecionadosMarcas;


	/**
	 * Builds the brand tab: the synchronisation buttons, the filter field,
	 * the checkbox table of brands with its sortable columns and the context
	 * menu for linking or unlinking a brand.
	 */
	private void createAbaMarca() {
		
		this.btnSincronizarTodosMarcas = new Button(compositeMarcas, SWT.NONE);
		this.btnSincronizarTodosMarcas.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A null element list syncs every brand; the selected-brands button below passes
				// the checked elements instead.
				sincronizarDados("MARCA", null);
			}
		});
		this.formToolkit.adapt(btnSincronizarTodosMarcas, true, true);
		this.btnSincronizarTodosMarcas.setImage(ResourceManager.getPluginImage("ajuda/refresh.png"));
		this.btnSincronizarTodosMarcas.setText("Sincronizar todos");
		
		this.btnSincronizarSelecionadosMarcas = new Button(compositeMarcas, SWT.NONE);
		this.btnSincronizarSelecionadosMarcas.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Syncing selected brands sends only the checked rows; a table with no checked row
				// only warns and makes no sync call.
				if (tvMarca.getCheckedElements().length > 0) {
					sincronizarDados("MARCA", tvMarca.getCheckedElements());
				} else {
					NotifierHelper.notifyWarn("Atenção", "Não tem nenhuma marca selecionada");
				}
			}
		});
		this.formToolkit.adapt(btnSincronizarSelecionadosMarcas, true, true);
		this.btnSincronizarSelecionadosMarcas.setImage(ResourceManager.getPluginImage("backup/backup16.png"));
		this.btnSincronizarSelecionadosMarcas.setText("Sincronizar selecionados");
		
		Label lblFiltroMarca = new Label(compositeMarcas, SWT.NONE);
		lblFiltroMarca.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		this.formToolkit.adapt(lblFiltroMarca, true, true);
		lblFiltroMarca.setText("Filtro");

		this.txtMarcaFiltro = new Text(compositeMarcas, SWT.BORDER);
		this.txtMarcaFiltro.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		this.formToolkit.adapt(txtMarcaFiltro, true, true);
		this.txtMarcaFiltro.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// The filter text is updated on each key release and the viewer refreshed at once,
				// so the rows follow every keystroke.
				filtroMarca.setSearchText(txtMarcaFiltro.getText());
				tvMarca.refresh();
			}
		});
		
		// The viewer is built here, after the filter field, but the field's key listener only
		// reads tvMarca when a key is released, so the field is never used before the viewer
		// exists.
		tvMarca = CheckboxTableViewer.newCheckList(compositeMarcas, SWT.BORDER | SWT.FULL_SELECTION | SWT.CHECK);
        tvMarca.setContentProvider(ArrayContentProvider.getInstance());
        
        Table tableMarca = tvMarca.getTable();
        tableMarca.setLinesVisible(true);
        tableMarca.setHeaderVisible(true);
        // The table spans all four grid columns, below the two buttons, the label and the filter
        // field.
        tableMarca.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));
        
        this.formToolkit.paintBordersFor(tableMarca);
		
        tvMarca.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				Marca marca = (Marca) SelectionHelper.getObject(tvMarca.getSelection());
				if (marca == null) return;
				
				// The two menu items are mutually exclusive: linking is offered only for a brand
				// with no Pró Vendas integration, unlinking only for one that has it. With no
				// selected brand the items keep their last state.
				mntmVincularJaExistenteMarca.setEnabled(marca.getIntegracaoProVendas() == null);
				mntmDesvincularMarca.setEnabled(marca.getIntegracaoProVendas() != null);
			}
		});
        
        tvMarca.addFilter(this.filtroMarca);

        TableViewerColumn tvcSelecionarMarca = new TableViewerColumn(tvMarca, SWT.CENTER);
        // The first column holds the check box only, so its label is always empty; the header
        // shows an icon in place of text.
        tvcSelecionarMarca.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return "";
			}
        });
        TableColumn tblclmnSelecionarMarca = tvcSelecionarMarca.getColumn();
        tblclmnSelecionarMarca.setImage(ImageEnum.ICONE_NOTIFICACAO.getImage());
        tblclmnSelecionarMarca.setAlignment(SWT.CENTER);
        tblclmnSelecionarMarca.setWidth(25);
        
        TableViewerColumn tvcCodigoMarca = new TableViewerColumn(tvMarca, SWT.NONE);
        new TableViewerColumnSorter(tvcCodigoMarca) {
            @Override
			protected Long getValue(Object o) {
				return ((Marca) o).getCodigo();
			}
        };
        tvcCodigoMarca.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// Assumes every brand has a code; a null code fails when the cell is drawn, unlike
				// the description column, which guards a null element.
				return ((Marca) element).getCodigo().toString();
			}
        });
        TableColumn tblclmnCodigoMarca = tvcCodigoMarca.getColumn();
        tblclmnCodigoMarca.setWidth(70);
        tblclmnCodigoMarca.setText("Código");
        
        TableViewerColumn tvcDescricaoMarca = new TableViewerColumn(tvMarca, SWT.NONE);
        new TableViewerColumnSorter(tvcDescricaoMarca) {
			@Override
			protected String getValue(Object o) {
				return ((Marca) o).getDescricao();
			}
        };
        tvcDescricaoMarca.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return element == null ? "" : ((Marca) element).getDescricao();
			}
        });
        TableColumn tblclmnDescicaoMarca = tvcDescricaoMarca.getColumn();
        tblclmnDescicaoMarca.setWidth(500);
        tblclmnDescicaoMarca.setText("Descrição");

        TableViewerColumn tvcIntegradoMarca = new TableViewerColumn(tvMarca, SWT.NONE);
        new TableViewerColumnSorter(tvcIntegradoMarca) {
			@Override
			protected String getValue(Object o) {
				// Sorting on the displayed text groups brands by "Sim" or "Não", so the column
				// order follows the strings rather than a boolean.
				return ((Marca) o).getIntegracaoProVendas() != null ? "Sim" : "Não";
			}
        };
        tvcIntegradoMarca.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Marca d = (Marca) element;
				return d.getIntegracaoProVendas() != null ? "Sim" : "Não";
			}
        });
        TableColumn tblclmnIntegracaoMarca = tvcIntegradoMarca.getColumn();
        tblclmnIntegracaoMarca.setWidth(100);
        tblclmnIntegracaoMarca.setText("Integrado");

        
        TableViewerColumn tvcDescricaoProVendasMarca = new TableViewerColumn(tvMarca, SWT.NONE);
        new TableViewerColumnSorter(tvcDescricaoProVendasMarca) {
			@Override
			protected String getValue(Object o) {
				// Assumes every integration object carries a "descricao" member; an object without
				// it makes get return null and the column sort fails. Brands with no integration
				// sort as the empty string.
				return ((Marca) o).getIntegracaoProVendas() != null ? ((Marca) o).getIntegracaoProVendas().get("descricao").getAsString() : "";
			}
        };
        tvcDescricaoProVendasMarca.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Marca d = (Marca) element;
				// Same assumption as the sorter: the integration object must hold "descricao",
				// otherwise drawing the cell fails.
				return d.getIntegracaoProVendas() != null ? d.getIntegracaoProVendas().get("descricao").getAsString() : "";
			}
        });
        TableColumn tblclmnDescricaoProVendasMarca = tvcDescricaoProVendasMarca.getColumn();
        tblclmnDescricaoProVendasMarca.setWidth(200);
        tblclmnDescricaoProVendasMarca.setText("Descrição Pró Vendas");

        Menu menu = new Menu(tableMarca);
        tableMarca.setMenu(menu);
        
        // The context menu items are assigned only here, after the selection listener above was
        // added; that listener reads them, which works because selection events come from the user
        // once the tab is built.
        mntmVincularJaExistenteMarca = new MenuItem(menu, SWT.NONE);
        mntmVincularJaExistenteMarca.addSelectionListener(new SelectionAdapter() {
        	@Override
        	public void widgetSelected(SelectionEvent e) {
        		Marca marca = (Marca) SelectionHelper.getObject(tvMarca.getSelection());
        		if (marca != null) {
        			// A null result means the dialog was closed without a choice, and nothing is
        			// changed.
        			JsonObject obj = DialogHelper.openJsonObjectSelectionDialog(integracaoHelper.getRetornoList(), "descricao", "marca");
        			if (obj != null) {
        				// The false flag links the brand to the chosen Pró Vendas record; the
        				// unlink action below passes true with the brand's current integration
        				// object.
        				if (integracaoHelper.alterarReferenciaMarca(marca, obj, false).isOK()) {
        					NotifierHelper.notifySuccess("Sucesso", "Marca vinculado com sucesso!");
        				} else {
        					MessageHelper.openErrorMultiStatus("Clique em \"Detalhes\" e verifique os dados para prosseguir:", integracaoHelper.getErrosAPI());
        				}
        				// Refreshed on success and failure alike, so the Integrado and Pró Vendas
        				// description columns show whatever state the helper left on the brand.
        				tvMarca.refresh();
        			}
        		}
        	}
        });
        mntmVincularJaExistenteMarca.setImage(ResourceManager.getPluginImage("ajuda/refresh.png"));
        mntmVincularJaExistenteMarca.setText("Vincular com cadastro já existente");

        mntmDesvincularMarca = new MenuItem(menu, SWT.NONE);
        mntmDesvincularMarca.addSelectionListener(new SelectionAdapter() {
        	@Override
        	public void widgetSelected(SelectionEvent e) {
        		Marca marca = (Marca) SelectionHelper.getObject(tvMarca.getSelection());
        		// Unlinking needs an existing integration, since that object is sent to the helper
        		// as the reference to remove.
        		if (marca != null && marca.getIntegracaoProVendas() != null) {
        			if (integracaoHelper.alterarReferenciaMarca(marca, marca.getIntegracaoProVendas(), true).isOK()) {
        				NotifierHelper.notifySuccess("Sucesso", "Marca desvinculado com sucesso!");
        			} else {
        				MessageHelper.openErrorMultiStatus("Clique em \"Detalhes\" e verifique os dados para prosseguir:", integracaoHelper.getErrosAPI());
        			}
        			tvMarca.refresh();
        		}
        	}
        });
        mntmDesvincularMarca.setImage(ResourceManager.getPluginImage("funcoes/deletar16.png"));
        mntmDesvincularMarca.setText("Desvincular marca");		
	}

}
