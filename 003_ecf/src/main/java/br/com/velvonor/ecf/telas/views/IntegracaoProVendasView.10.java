package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.IntegracaoProVendasHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.meiopagamento.BandeiraCartaoEnum;
import br.com.velvonor.ecf.telas.filtros.BandeiraCartaoEnumFilter;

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

/**
 * Eclipse view for the Pró Vendas integration. This part builds the card-brand tab: a checkbox
 * table of BandeiraCartaoEnum values with filter, sync buttons and a context menu to link or
 * unlink a brand.
 */
public class IntegracaoProVendasView extends ViewPart {

	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());

	private IntegracaoProVendasHelper integracaoHelper;
	private BandeiraCartaoEnumFilter bandeiraFilter = new BandeiraCartaoEnumFilter();

	private Button btnSincronizarTodosBandeiras;
	private Button btnSincronizarSelecionadosBandeiras;
	private Composite compositeBandeira;
	private Text txtFiltroBandeira;
	private CheckboxTableViewer tvBandeira;
	private MenuItem mntmVincularJaExistenteBandeira;
	private MenuItem mntmDesvincularBandeira;

	private void createAbaBandeiras() {

		// Main buttons
		btnSincronizarTodosBandeiras = new Button(compositeBandeira, SWT.NONE);
		btnSincronizarTodosBandeiras.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A null element array asks for every brand of type "BANDEIRA" to be synchronized,
				// as opposed to only the checked ones.
				sincronizarDados("BANDEIRA", null);
			}
		});
		formToolkit.adapt(btnSincronizarTodosBandeiras, true, true);
		btnSincronizarTodosBandeiras.setImage(ResourceManager.getPluginImage("ajuda/refresh.png"));
		btnSincronizarTodosBandeiras.setText("Sincronizar todos");
		btnSincronizarSelecionadosBandeiras = new Button(compositeBandeira, SWT.NONE);
		btnSincronizarSelecionadosBandeiras.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The selected-items sync needs at least one checked brand; with none it only
				// warns. Checked state is separate from row selection, which drives the context
				// menu.
				if(tvBandeira.getCheckedElements().length > 0){
					sincronizarDados("BANDEIRA", tvBandeira.getCheckedElements());
				}else{
					NotifierHelper.notifyWarn("Atenção","Não tem nenhuma bandeira selecionada");
				}
			}
		});
		formToolkit.adapt(btnSincronizarSelecionadosBandeiras, true, true);
		btnSincronizarSelecionadosBandeiras.setImage(ResourceManager.getPluginImage("backup/backup16.png"));
		btnSincronizarSelecionadosBandeiras.setText("Sincronizar selecionados");

		Label lblFiltro = new Label(compositeBandeira, SWT.NONE);
		lblFiltro.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblFiltro, true, true);
		lblFiltro.setText("Filtro");

		txtFiltroBandeira = new Text(compositeBandeira, SWT.BORDER);
		txtFiltroBandeira.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtFiltroBandeira, true, true);
		txtFiltroBandeira.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// The filter is re-applied on every key release, so the table narrows while the
				// user types; the filter only holds the text and the refresh applies it.
				bandeiraFilter.setSearchText(txtFiltroBandeira.getText());
				tvBandeira.refresh();
			}
		});

		// Tabela Bandeira
		tvBandeira = CheckboxTableViewer.newCheckList(compositeBandeira, SWT.BORDER | SWT.FULL_SELECTION | SWT.CHECK);
		tvBandeira.setContentProvider(ArrayContentProvider.getInstance());

		Table tableBandeira = tvBandeira.getTable();
		tableBandeira.setLinesVisible(true);
		tableBandeira.setHeaderVisible(true);
		// Spans four columns so the table runs beneath the two buttons, the label and the filter
		// field above it.
		tableBandeira.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 4, 1));
		formToolkit.paintBordersFor(tableBandeira);
		tvBandeira.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				BandeiraCartaoEnum bandeira = (BandeiraCartaoEnum) SelectionHelper.getObject(tvBandeira.getSelection());

				if(bandeira == null) return;

				// The two menu items are kept mutually exclusive: a brand with an integration
				// object can only be unlinked, one without can only be linked. With an empty
				// selection the previous enabled state is left unchanged.
				mntmDesvincularBandeira.setEnabled(bandeira.getIntegracaoProVendas() != null);
				mntmVincularJaExistenteBandeira.setEnabled(bandeira.getIntegracaoProVendas() == null);
			}
		});

		// Added after the content provider and before any input is set, so rows are filtered from
		// the first display.
		tvBandeira.addFilter(bandeiraFilter);

		// Coluna vazia para separar do checkbox
		TableViewerColumn tvcSelecionarBandeira = new TableViewerColumn(tvBandeira, SWT.CENTER);
		// Blank column whose header carries only an icon, keeping the checkbox apart from the code
		// column.
		tvcSelecionarBandeira.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return "";
			}
		});
		TableColumn tblclmnSelecionarBandeira = tvcSelecionarBandeira.getColumn();
		tblclmnSelecionarBandeira.setImage(ImageEnum.ICONE_NOTIFICACAO.getImage());
		tblclmnSelecionarBandeira.setAlignment(SWT.CENTER);
		tblclmnSelecionarBandeira.setWidth(25);

		// Coluna com o código da Bandeira
		TableViewerColumn tvcCodigoBandeira = new TableViewerColumn(tvBandeira, SWT.NONE);
		// The sorter is kept only for its constructor, which attaches it to the column; the
		// variable itself is never read.
		@SuppressWarnings("unused")
		TableViewerColumnSorter sorterClienteCodigo = new TableViewerColumnSorter(tvcCodigoBandeira) {
			@Override
			protected Long getValue(Object o) {
				return ((BandeiraCartaoEnum) o).getCodigo();
			}
		};
		tvcCodigoBandeira.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((BandeiraCartaoEnum) element).getCodigo().toString();
			}
		});
		TableColumn tblclmnCodigoBandeira = tvcCodigoBandeira.getColumn();
		tblclmnCodigoBandeira.setWidth(70);
		tblclmnCodigoBandeira.setText("Código");

		// Coluna com a descrição da bandeira
		TableViewerColumn tvcDescricaoBandeira = new TableViewerColumn(tvBandeira, SWT.NONE);
		@SuppressWarnings("unused")
		TableViewerColumnSorter sorterDescricaoBandeira = new TableViewerColumnSorter(tvcDescricaoBandeira) {
			@Override
			protected String getValue(Object o) {
				return ((BandeiraCartaoEnum) o).getDescricaoForma();
			}
		};
		tvcDescricaoBandeira.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((BandeiraCartaoEnum) element).getDescricaoForma();
			}
		});
		TableColumn tblclmnDescricaoBandeira = tvcDescricaoBandeira.getColumn();
		tblclmnDescricaoBandeira.setWidth(500);
		tblclmnDescricaoBandeira.setText("Descrição");

		// Coluna indicando se a bandeira já está integrada
		TableViewerColumn tvcIntegradoBandeira = new TableViewerColumn(tvBandeira, SWT.NONE);
		@SuppressWarnings("unused")
		TableViewerColumnSorter sorterIntegradoBandeira = new TableViewerColumnSorter(tvcIntegradoBandeira) {
			@Override
			protected String getValue(Object o) {
				// Sorts on the same "Sim"/"Não" text the column shows, so the order matches what
				// the user sees.
				return ((BandeiraCartaoEnum) o).getIntegracaoProVendas() != null ? "Sim" : "Não";
			}
		};
		tvcIntegradoBandeira.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				BandeiraCartaoEnum d = (BandeiraCartaoEnum) element;
				return d.getIntegracaoProVendas() != null ? "Sim" : "Não";
			}
		});
		TableColumn tblclmnIntegracaoBandeira = tvcIntegradoBandeira.getColumn();
		tblclmnIntegracaoBandeira.setWidth(100);
		tblclmnIntegracaoBandeira.setText("Integrado");

		// Coluna indicando a descrição utilizada no cadastro Pró Vendas
		TableViewerColumn tvcDescricaoProVendasBandeira = new TableViewerColumn(tvBandeira, SWT.NONE);
		@SuppressWarnings("unused")
		TableViewerColumnSorter sorterDescricaoProVendasBandeira = new TableViewerColumnSorter(tvcDescricaoProVendasBandeira) {
			@Override
			protected String getValue(Object o) {
				// Brands without an integration object sort as an empty string, so they group at
				// one end instead of throwing on the null object.
				return ((BandeiraCartaoEnum) o).getIntegracaoProVendas() != null ? ((BandeiraCartaoEnum) o).getIntegracaoProVendas().get("descricao").getAsString() : "";
			}
		};
		tvcDescricaoProVendasBandeira.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				BandeiraCartaoEnum d = (BandeiraCartaoEnum) element;
				return d.getIntegracaoProVendas() != null ? d.getIntegracaoProVendas().get("descricao").getAsString() : "";
			}
		});
		TableColumn tblclmnDescricaoProVendasBandeira = tvcDescricaoProVendasBandeira.getColumn();
		tblclmnDescricaoProVendasBandeira.setWidth(200);
		tblclmnDescricaoProVendasBandeira.setText("Descrição Pró Vendas");

		Menu menu = new Menu(tableBandeira);
		tableBandeira.setMenu(menu);

		mntmVincularJaExistenteBandeira = new MenuItem(menu, SWT.NONE);
		mntmVincularJaExistenteBandeira.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				BandeiraCartaoEnum bandeira = (BandeiraCartaoEnum) SelectionHelper.getObject(tvBandeira.getSelection());

				if (bandeira != null) {
					// The dialog offers the records held in the helper's return list, showing
					// their "descricao" field; a null result means the user cancelled, so nothing
					// is changed.
					JsonObject obj = DialogHelper.openJsonObjectSelectionDialog(integracaoHelper.getRetornoList(), "descricao", "bandeira");
					if (obj != null) {
						// The chosen record's "codigo" becomes the brand's reference; false marks
						// this as a link rather than an unlink. On failure the API errors
						// collected by the helper are shown in a multi-status dialog.
						if (integracaoHelper.alterarReferenciaBandeira(bandeira, obj.get("codigo").getAsString(), false).isOK()) {
							NotifierHelper.notifySuccess("Sucesso", "Bandeira vinculado com sucesso!");
						} else {
							MessageHelper.openErrorMultiStatus("Clique em \"Detalhes\" e verifique os dados para prosseguir:", integracaoHelper.getErrosAPI());
						}
						// Refreshed on success and failure alike, so the "Integrado" and Pró
						// Vendas description columns show the brand's current state.
						tvBandeira.refresh();
					}
				}
			}
		});
		mntmVincularJaExistenteBandeira.setImage(ResourceManager.getPluginImage("ajuda/refresh.png"));
		mntmVincularJaExistenteBandeira.setText("Vincular com cadastro já existente");

		mntmDesvincularBandeira = new MenuItem(menu, SWT.NONE);
		mntmDesvincularBandeira.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				BandeiraCartaoEnum bandeira = (BandeiraCartaoEnum) SelectionHelper.getObject(tvBandeira.getSelection());

				if (bandeira != null) {
					// Reached only when the unlink item is enabled, which the selection listener
					// allows only for brands that already have an integration object, so "codigo"
					// is read from that object; the true flag marks this as an unlink, against
					// false when linking.
					if (integracaoHelper.alterarReferenciaBandeira(bandeira, bandeira.getIntegracaoProVendas().get("codigo").getAsString(), true).isOK()) {
						NotifierHelper.notifySuccess("Sucesso", "Bandeira desvinculado com sucesso!");
					} else {
						MessageHelper.openErrorMultiStatus("Clique em \"Detalhes\" e verifique os dados para prosseguir:", integracaoHelper.getErrosAPI());
					}
					tvBandeira.refresh();
				}
			}
		});
		mntmDesvincularBandeira.setImage(ResourceManager.getPluginImage("funcoes/deletar16.png"));
		mntmDesvincularBandeira.setText("Desvincular bandeira");

	}

}
