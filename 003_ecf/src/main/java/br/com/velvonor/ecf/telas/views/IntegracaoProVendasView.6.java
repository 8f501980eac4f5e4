package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.IntegracaoProVendasHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;
import br.com.velvonor.ecf.telas.filtros.FormaPagamentoEnumFilter;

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
 * SWT view for linking each FormaPagamentoEnum to an integration record. Each row is linked when
 * getIntegracaoProVendas() is non-null, and the "Integrado" and "Descrição Pró Vendas" columns,
 * both menu items and the selection listener all read that same null test.
 */
public class IntegracaoProVendasView extends ViewPart{

	// ==== CONSTANTES / ATRIBUTOS ============================================
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());

	private IntegracaoProVendasHelper integracaoHelper;

	private Text txtFiltroFormaPagamento;

	private CheckboxTableViewer tvFormaPagamento;
	private Composite compositeFormaPagamento;

	private FormaPagamentoEnumFilter filtroFormaPagamento = new FormaPagamentoEnumFilter();
	private MenuItem mntmVincularJaExistenteFormaPagamento;
	private MenuItem mntmDesvincularFormaPagamento;
	private Button btnSincronizarTodosFormaPagamento;
	private Button btnSincronizarSelecionadosFormaPagamento;

	/**
	 *	# Aba Formas de Pagamentos
	 *
	 */
	private void createAbaFormaPagamento() {
		this.btnSincronizarTodosFormaPagamento = new Button(this.compositeFormaPagamento, SWT.NONE);
		btnSincronizarTodosFormaPagamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A null element list asks sincronizarDados to sync every payment method of type
				// "FORMAS", not just the checked ones.
				sincronizarDados("FORMAS", null);
			}
		});
		this.formToolkit.adapt(btnSincronizarTodosFormaPagamento, true, true);
		btnSincronizarTodosFormaPagamento.setImage(ResourceManager.getPluginImage("ajuda/refresh.png"));
		btnSincronizarTodosFormaPagamento.setText("Sincronizar todos");

		this.btnSincronizarSelecionadosFormaPagamento = new Button(this.compositeFormaPagamento, SWT.NONE);
		btnSincronizarSelecionadosFormaPagamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Checked rows, not the highlighted row, decide what gets synced. With none
				// checked, only a warning is shown and no sync call is made.
				if(tvFormaPagamento.getCheckedElements().length > 0) {
					sincronizarDados("FORMAS", tvFormaPagamento.getCheckedElements());
				} else {
					NotifierHelper.notifyWarn("Atenção", "Não tem nenhuma forma de pagamento selecionada");
				}
			}
		});
		this.formToolkit.adapt(btnSincronizarSelecionadosFormaPagamento, true, true);
		btnSincronizarSelecionadosFormaPagamento.setImage(ResourceManager.getPluginImage("backup/backup16.png"));
		btnSincronizarSelecionadosFormaPagamento.setText("Sincronizar selecionados");

		Label lblFiltroFormaPagamento = new Label(this.compositeFormaPagamento, SWT.NONE);
		lblFiltroFormaPagamento.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		this.formToolkit.adapt(lblFiltroFormaPagamento, true, true);
		lblFiltroFormaPagamento.setText("Filtro");

		this.txtFiltroFormaPagamento = new Text(this.compositeFormaPagamento, SWT.BORDER);
		this.txtFiltroFormaPagamento.setText("");
		this.txtFiltroFormaPagamento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		this.formToolkit.adapt(txtFiltroFormaPagamento, true, true);
		this.txtFiltroFormaPagamento.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// The filter text is reapplied on every key release, and refresh() re-runs the
				// filter over the viewer's current input. An empty text passes its value to
				// setSearchText like any other.
				filtroFormaPagamento.setSearchText(txtFiltroFormaPagamento.getText());
				tvFormaPagamento.refresh();
			}
		});

		this.tvFormaPagamento = CheckboxTableViewer.newCheckList(this.compositeFormaPagamento, SWT.BORDER | SWT.FULL_SELECTION | SWT.CHECK);
		this.tvFormaPagamento.setContentProvider(ArrayContentProvider.getInstance());
		Table tableFormaPagamento = this.tvFormaPagamento.getTable();
		tableFormaPagamento.setLinesVisible(true);
		tableFormaPagamento.setHeaderVisible(true);
		// The table spans the 4 columns of the parent grid, matching the two buttons, the label
		// and the filter field above it.
		tableFormaPagamento.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));
		this.formToolkit.paintBordersFor(tableFormaPagamento);
		// Menu items are enabled only for the action that fits the clicked row: link when it has
		// no integration record, unlink when it has one. An empty selection returns early and
		// leaves the previous enabled state in place.
		this.tvFormaPagamento.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				FormaPagamentoEnum forma = (FormaPagamentoEnum) SelectionHelper.getObject(tvFormaPagamento.getSelection());
				if(forma == null) {
					return;
				}

				mntmVincularJaExistenteFormaPagamento.setEnabled(forma.getIntegracaoProVendas() == null);
				mntmDesvincularFormaPagamento.setEnabled(forma.getIntegracaoProVendas() != null);
			}
		});
		// The filter is added after the selection listener, but both are in place before the
		// viewer gets any input.
		this.tvFormaPagamento.addFilter(filtroFormaPagamento);

		// This column has no header text, only an icon, and its label is always empty. It exists
		// to hold the row's checkbox, 25 pixels wide.
		TableViewerColumn tvcSelecionarFormaPagamento = new TableViewerColumn(this.tvFormaPagamento, SWT.CENTER);
		tvcSelecionarFormaPagamento.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return "";
			}
		});
		TableColumn tblclmnSelecionarFormaPagamento = tvcSelecionarFormaPagamento.getColumn();
		tblclmnSelecionarFormaPagamento.setImage(ImageEnum.ICONE_NOTIFICACAO.getImage());
		tblclmnSelecionarFormaPagamento.setAlignment(SWT.CENTER);
		tblclmnSelecionarFormaPagamento.setWidth(25);

		TableViewerColumn tvcCodigoFormaPagamento = new TableViewerColumn(this.tvFormaPagamento, SWT.NONE);
		// The sorter attaches itself to the column in its constructor, so the instance is not
		// kept. Code values are compared as Long rather than as the displayed text.
		new TableViewerColumnSorter(tvcCodigoFormaPagamento){
			@Override
			protected Long getValue(Object o) {
				return ((FormaPagamentoEnum) o).getCodigo();
			}
		};
		tvcCodigoFormaPagamento.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((FormaPagamentoEnum) element).getCodigo().toString();
			}
		});
		TableColumn tblclmnCodigoFormaPagamento = tvcCodigoFormaPagamento.getColumn();
		tblclmnCodigoFormaPagamento.setWidth(150);
		tblclmnCodigoFormaPagamento.setText("Código");

		TableViewerColumn tvcDescricaoFormaPagamento = new TableViewerColumn(this.tvFormaPagamento, SWT.NONE);
		new TableViewerColumnSorter(tvcDescricaoFormaPagamento){
			@Override
			protected String getValue(Object o) {
				return ((FormaPagamentoEnum) o).getDescricaoForma();
			}
		};
		tvcDescricaoFormaPagamento.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((FormaPagamentoEnum) element).getDescricaoForma();
			}
		});
		TableColumn tblclmnDescicaoFormaPagamento = tvcDescricaoFormaPagamento.getColumn();
		tblclmnDescicaoFormaPagamento.setWidth(500);
		tblclmnDescicaoFormaPagamento.setText("Descrição");

		TableViewerColumn tvcIntegradoFormaPagamento = new TableViewerColumn(this.tvFormaPagamento, SWT.NONE);
		new TableViewerColumnSorter(tvcIntegradoFormaPagamento){
			@Override
			protected String getValue(Object o) {
				return ((FormaPagamentoEnum) o).getIntegracaoProVendas() != null ? "Sim" : "Não";
			}
		};
		tvcIntegradoFormaPagamento.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				FormaPagamentoEnum d = ((FormaPagamentoEnum) element);
				return d.getIntegracaoProVendas() != null ? "Sim" : "Não";
			}
		});
		TableColumn tblclmnIntegracaoFormaPagamento = tvcIntegradoFormaPagamento.getColumn();
		tblclmnIntegracaoFormaPagamento.setWidth(100);
		tblclmnIntegracaoFormaPagamento.setText("Integrado");

		//# Integração
		TableViewerColumn tvcDescricaoProVendasFormaPagamento = new TableViewerColumn(this.tvFormaPagamento, SWT.NONE);
		new TableViewerColumnSorter(tvcDescricaoProVendasFormaPagamento){
			@Override
			protected String getValue(Object o) {
				// Sorting uses the same text the label provider shows, so unlinked rows sort as an
				// empty string. A linked record without a "descricao" key would throw here when
				// the column is sorted.
				return ((FormaPagamentoEnum) o).getIntegracaoProVendas() != null ? ((FormaPagamentoEnum) o).getIntegracaoProVendas().get("descricao").getAsString() : "";
			}
		};
		tvcDescricaoProVendasFormaPagamento.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				FormaPagamentoEnum d = ((FormaPagamentoEnum) element);
				return d.getIntegracaoProVendas() != null ? d.getIntegracaoProVendas().get("descricao").getAsString() : "";
			}
		});
		TableColumn tblclmnDescricaoProVendasFormaPagamento = tvcDescricaoProVendasFormaPagamento.getColumn();
		tblclmnDescricaoProVendasFormaPagamento.setWidth(200);
		tblclmnDescricaoProVendasFormaPagamento.setText("Descrição Pró Vendas");

		//MENU
		Menu menu = new Menu(tableFormaPagamento);
		tableFormaPagamento.setMenu(menu);

		this.mntmVincularJaExistenteFormaPagamento = new MenuItem(menu, SWT.NONE);
		this.mntmVincularJaExistenteFormaPagamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				FormaPagamentoEnum forma = (FormaPagamentoEnum) SelectionHelper.getObject(tvFormaPagamento.getSelection());
				if(forma != null) {
					// The selection dialog lists integracaoHelper.getRetornoList(), so that list
					// must already hold the remote records when the menu is used. A cancelled
					// dialog returns null and nothing is changed.
					JsonObject obj = DialogHelper.openJsonObjectSelectionDialog(integracaoHelper.getRetornoList(), "descricao", "unidade de medida");
					if(obj != null) {
						if(integracaoHelper.alterarReferenciaFormaPagamento(forma, obj.get("codigo").getAsString(), false).isOK()) {
							NotifierHelper.notifySuccess("Sucesso", "Forma de pagamento vinculada com sucesso!");
						} else {
							MessageHelper.openErrorMultiStatus("Clique em \"Detalhes\" e verifique os dados para prosseguir:", integracaoHelper.getErrosAPI());
						}
						// Refresh runs whether the call succeeded or failed. The labels are
						// recomputed from the enum's integration record, so the "Integrado" and
						// description columns show whatever state the helper left behind.
						tvFormaPagamento.refresh();
					}
				}
			}
		});
		this.mntmVincularJaExistenteFormaPagamento.setImage(ResourceManager.getPluginImage("ajuda/refresh.png"));
		this.mntmVincularJaExistenteFormaPagamento.setText("Vincular com cadastro já existente");

		this.mntmDesvincularFormaPagamento = new MenuItem(menu, SWT.NONE);
		this.mntmDesvincularFormaPagamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				FormaPagamentoEnum forma = (FormaPagamentoEnum) SelectionHelper.getObject(tvFormaPagamento.getSelection());
				// The null check on the integration record guards the get("codigo") call below.
				// The menu item can still be clicked while its enabled state is stale, because
				// that state only changes on a non-empty selection.
				if(forma != null && forma.getIntegracaoProVendas() != null) {
					// Unlinking passes the row's current integration "codigo" with the flag set to
					// true. Linking passes the chosen record's "codigo" with false. The flag is
					// all that separates the two calls.
					if(integracaoHelper.alterarReferenciaFormaPagamento(forma, forma.getIntegracaoProVendas().get("codigo").getAsString(), true).isOK()) {
						NotifierHelper.notifySuccess("Sucesso", "Forma de pagamento desvinculada com sucesso!");
					} else {
						MessageHelper.openErrorMultiStatus("Clique em \"Detalhes\" e verifique os dados para prosseguir:", integracaoHelper.getErrosAPI());
					}
					tvFormaPagamento.refresh();
				}
			}
		});
		this.mntmDesvincularFormaPagamento.setImage(ResourceManager.getPluginImage("funcoes/deletar16.png"));
		this.mntmDesvincularFormaPagamento.setText("Desvincular unidade de medida");
	}

}
