package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.IntegracaoProVendasHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.unidadeMedida.UnidadeMedida;
import br.com.velvonor.ecf.telas.filtros.UnidadeMedidaFilter;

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
	
//	**************** Unidade Medidas **************************************************************
	private Text txtFiltroUnidadeMedida;
	private CheckboxTableViewer  tvUnidadesMedida;
	private Composite compositeUnidadesMedida;
	private UnidadeMedidaFilter filtroUnidadeMedida = new UnidadeMedidaFilter();
	private MenuItem mntmVincularJaExistenteUnidadeMedida;
	private MenuItem mntmDesvincularUnidadeMedida;
	private Button btnSincronizarTodosUnidadesMedida;
	private Button btnSincronizarSelecionadosUnidadesMedida;
	
	private void createAbaUnidadesMedida() {
		btnSincronizarTodosUnidadesMedida = new Button(compositeUnidadesMedida, SWT.NONE);
		btnSincronizarTodosUnidadesMedida.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Passing null asks for every unit of the "MEDIDA" kind to be synchronized, while
				// the other button passes only the checked elements.
				sincronizarDados("MEDIDA",null);
			}
		});
		formToolkit.adapt(btnSincronizarTodosUnidadesMedida, true, true);
		btnSincronizarTodosUnidadesMedida.setImage(ResourceManager.getPluginImage("ajuda/refresh.png"));
		btnSincronizarTodosUnidadesMedida.setText("Sincronizar todos");
		
		btnSincronizarSelecionadosUnidadesMedida = new Button(compositeUnidadesMedida, SWT.NONE);
		btnSincronizarSelecionadosUnidadesMedida.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Checked rows, not the highlighted selection, decide what is synchronized; with
				// none checked, only a warning is shown and nothing is sent.
				if(tvUnidadesMedida.getCheckedElements().length  > 0) {
					sincronizarDados("MEDIDA",tvUnidadesMedida.getCheckedElements());
				} else {
					NotifierHelper.notifyWarn("Atenção", "Não tem nenhuma unidade de medida selecionada");
				}
				
			}
		});
		formToolkit.adapt(btnSincronizarSelecionadosUnidadesMedida, true, true);
		btnSincronizarSelecionadosUnidadesMedida.setImage(ResourceManager.getPluginImage("backup/backup16.png"));
		btnSincronizarSelecionadosUnidadesMedida.setText("Sincronizar selecionados");
		
		Label lblFiltroUnidadeMedida = new Label(compositeUnidadesMedida, SWT.NONE);
		lblFiltroUnidadeMedida.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		// Both buttons must be created before the label and text so the GridLayout of the
		// composite fills its cells in this order; the table below spans all 4 columns.
		formToolkit.adapt(lblFiltroUnidadeMedida, true, true);
		lblFiltroUnidadeMedida.setText("Filtro");
		
		txtFiltroUnidadeMedida = new Text(compositeUnidadesMedida, SWT.BORDER);
		txtFiltroUnidadeMedida.setText("");
		txtFiltroUnidadeMedida.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtFiltroUnidadeMedida, true, true);
		txtFiltroUnidadeMedida.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Each key release replaces the search text and refreshes, so filtering is
				// re-applied to every row on each keystroke, including when the field is emptied.
				filtroUnidadeMedida.setSearchText(txtFiltroUnidadeMedida.getText());
				tvUnidadesMedida.refresh();
			}
		});
		
		// The viewer must exist before any filter key event fires, since the key listener
		// refreshes it; the listener is only added earlier, it runs later.
		tvUnidadesMedida = CheckboxTableViewer.newCheckList(compositeUnidadesMedida,SWT.BORDER | SWT.FULL_SELECTION | SWT.CHECK);
		tvUnidadesMedida.setContentProvider(ArrayContentProvider.getInstance());
		Table tableUnidadeMedida = tvUnidadesMedida.getTable();
		tableUnidadeMedida.setLinesVisible(true);
		tableUnidadeMedida.setHeaderVisible(true);
		tableUnidadeMedida.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));
		formToolkit.paintBordersFor(tableUnidadeMedida);
		tvUnidadesMedida.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(final SelectionChangedEvent event) {
				// Only one selected item drives the menu state; an empty selection returns early
				// and leaves both menu items as they were.
				UnidadeMedida unidadeMedida = (UnidadeMedida) SelectionHelper.getObject(tvUnidadesMedida.getSelection());
				if(unidadeMedida == null) {
					return;
				}
				// Exactly one of the two menu items is enabled for a selected unit: linking only
				// when it has no Pró Vendas reference, unlinking only when it has one.
				mntmVincularJaExistenteUnidadeMedida.setEnabled(unidadeMedida.getIntegracaoProVendas() == null);
				mntmDesvincularUnidadeMedida.setEnabled(unidadeMedida.getIntegracaoProVendas() != null);
			}
		});

		tvUnidadesMedida.addFilter(filtroUnidadeMedida);
		
		// This column shows no text; it only hosts the check box of the check-list table, so its
		// label provider returns an empty string for every row.
		TableViewerColumn tvcSelecionarUnidadeMedida = new TableViewerColumn(tvUnidadesMedida, SWT.CENTER);
		tvcSelecionarUnidadeMedida.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return "";
			}
		});
		TableColumn tblclmnSelecionarUnidadeMedida = tvcSelecionarUnidadeMedida.getColumn();
		tblclmnSelecionarUnidadeMedida.setImage(ImageEnum.ICONE_NOTIFICACAO.getImage());
		tblclmnSelecionarUnidadeMedida.setAlignment(SWT.CENTER);
		tblclmnSelecionarUnidadeMedida.setWidth(25);
		
		TableViewerColumn tvcSiglaUnidadeMedida = new TableViewerColumn(tvUnidadesMedida, SWT.NONE);
		new TableViewerColumnSorter(tvcSiglaUnidadeMedida) {
			protected String getValue(Object o) {
				return ((UnidadeMedida) o).getSigla();
			}
		};
		tvcSiglaUnidadeMedida.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				return element == null ? "" : ((UnidadeMedida)element).getSigla();
			}
		});
		TableColumn tblclmnSiglaUnidadeMedida = tvcSiglaUnidadeMedida.getColumn();
		tblclmnSiglaUnidadeMedida.setWidth(150);
		tblclmnSiglaUnidadeMedida.setText("Sigla");

		TableViewerColumn tvcDescricaoUnidadeMedida = new TableViewerColumn(tvUnidadesMedida, SWT.NONE);
		new TableViewerColumnSorter(tvcDescricaoUnidadeMedida) {
			protected String getValue(Object o) {
				return ((UnidadeMedida) o).getDescricao();
			}
		};
		tvcDescricaoUnidadeMedida.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				return element == null ? "" : ((UnidadeMedida)element).getDescricao();
			}
		});
		TableColumn tblclmnDescicaoUnidadeMedida = tvcDescricaoUnidadeMedida.getColumn();
		tblclmnDescicaoUnidadeMedida.setWidth(500);
		tblclmnDescicaoUnidadeMedida.setText("Descrição");
		
		TableViewerColumn tvcIntegradoUnidadeMedida = new TableViewerColumn(tvUnidadesMedida, SWT.NONE);
		// Sorting compares the same "Sim"/"Não" strings shown in the cell, so integrated and
		// non-integrated units group together.
		new TableViewerColumnSorter(tvcIntegradoUnidadeMedida) {
			protected String getValue(Object o) {
				return (((UnidadeMedida) o).getIntegracaoProVendas() != null ? "Sim" : "Não");
			}
		};
		tvcIntegradoUnidadeMedida.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				// Unlike the sigla and descrição columns, this provider has no null check on the
				// element.
				UnidadeMedida d = ((UnidadeMedida)element);
				return (d.getIntegracaoProVendas() != null ? "Sim" : "Não");
			}
			
		});

		TableColumn tblclmnIntegracaoUnidadeMedida = tvcIntegradoUnidadeMedida.getColumn();
		tblclmnIntegracaoUnidadeMedida.setWidth(100);
		tblclmnIntegracaoUnidadeMedida.setText("Integrado");

		TableViewerColumn tvcDescricaoProVendasUnidadeMedida = new TableViewerColumn(tvUnidadesMedida, SWT.NONE);
		new TableViewerColumnSorter(tvcDescricaoProVendasUnidadeMedida) {
			protected String getValue(Object o) {
				// Units without a Pró Vendas reference sort as an empty string; a reference
				// without a "descricao" member is not guarded here.
				return (((UnidadeMedida) o).getIntegracaoProVendas() != null ? ((UnidadeMedida) o).getIntegracaoProVendas().get("descricao").getAsString() : "");
			}
		};
		tvcDescricaoProVendasUnidadeMedida.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				UnidadeMedida d = ((UnidadeMedida)element);
				return (d.getIntegracaoProVendas() != null ? d.getIntegracaoProVendas().get("descricao").getAsString() : "");
			}
			
		});

		TableColumn tblclmnDescricaoProVendasUnidadeMedida = tvcDescricaoProVendasUnidadeMedida.getColumn();
		tblclmnDescricaoProVendasUnidadeMedida.setWidth(200);
		tblclmnDescricaoProVendasUnidadeMedida.setText("Descrição Pró Vendas");
		
		// The context menu belongs to the table, so it is only reachable by right-clicking a row
		// of this list.
		Menu menu = new Menu(tableUnidadeMedida);
		tableUnidadeMedida.setMenu(menu);
		
		mntmVincularJaExistenteUnidadeMedida = new MenuItem(menu, SWT.NONE);
		mntmVincularJaExistenteUnidadeMedida.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				UnidadeMedida unidadeMedida = (UnidadeMedida) SelectionHelper.getObject(tvUnidadesMedida.getSelection());
				if(unidadeMedida == null) {
					return;
				}
				// The candidates come from the helper's last returned list; cancelling the dialog
				// yields null and leaves the unit untouched.
				JsonObject obj = DialogHelper.openJsonObjectSelectionDialog(integracaoHelper.getRetornoList(),"descricao","unidade de medida");
				if(obj != null) {
					// The false flag marks linking; the unlink action below passes true with the
					// unit's current reference.
					if(integracaoHelper.alterarReferenciaUnidadeMedida(unidadeMedida,obj,false).isOK()) {
						NotifierHelper.notifySuccess("Sucesso","Unidade de medida vinculada com sucesso!");
					} else {
						// On failure the details come from the helper's API errors, so they
						// reflect the call just made.
						MessageHelper.openErrorMultiStatus("Clique em \"Detalhes\" e verifique os dados para prosseguir:",integracaoHelper.getErrosAPI());
					}
					// The table is refreshed whether the call succeeded or failed, so the
					// "Integrado" column reflects the unit's state after the attempt.
					tvUnidadesMedida.refresh();
				}
			}
		});
		mntmVincularJaExistenteUnidadeMedida.setImage(ResourceManager.getPluginImage("ajuda/refresh.png"));
		mntmVincularJaExistenteUnidadeMedida.setText("Vincular com cadastro já existente");

		mntmDesvincularUnidadeMedida = new MenuItem(menu, SWT.NONE);
		mntmDesvincularUnidadeMedida.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				UnidadeMedida unidadeMedida = (UnidadeMedida) SelectionHelper.getObject(tvUnidadesMedida.getSelection());
				if(unidadeMedida == null) {
					return;
				}
				// A unit with no reference is silently ignored, which matters if the menu item was
				// enabled by a stale selection.
				if(unidadeMedida.getIntegracaoProVendas() != null) {
					if(integracaoHelper.alterarReferenciaUnidadeMedida(unidadeMedida,unidadeMedida.getIntegracaoProVendas(),true).isOK()) {
						NotifierHelper.notifySuccess("Sucesso","Unidade de medida desvinculada com sucesso!");
					} else {
						MessageHelper.openErrorMultiStatus("Clique em \"Detalhes\" e verifique os dados para prosseguir:",integracaoHelper.getErrosAPI());
					}
					tvUnidadesMedida.refresh();
				}
			}
		});
		mntmDesvincularUnidadeMedida.setImage(ResourceManager.getPluginImage("funcoes/deletar16.png"));
		mntmDesvincularUnidadeMedida.setText("Desvincular unidade de medida");
	}
}
