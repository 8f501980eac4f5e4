package br.com.velvonor.ecf.telas.views;
import br.com.velvonor.ecf.aplicacao.helpers.IntegracaoProVendasHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.services.ClienteFornecedorService;
import br.com.velvonor.ecf.dominio.modelo.proVendas.pedido.PedidoProVendas;
import br.com.velvonor.ecf.telas.dialogs.PendenciasProVendasDialog;
import br.com.velvonor.ecf.telas.filtros.PedidoProVendasFilter;

import java.math.BigDecimal;
import java.text.NumberFormat;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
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
	private IntegracaoProVendasHelper integracaoHelper;
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Text txtFiltroPedido;
	private TableViewer tvPedidos;
	private Composite compositePedidos;
	private PedidoProVendasFilter pedidoFilter = new PedidoProVendasFilter();
	private MenuItem mntmResolverErroCliente;
	private MenuItem mntmResolverErroVendedor;
	private MenuItem mntmResolverErroFormaPagamento;
	private MenuItem mntmResolverErroItem;
	private MenuItem mntmResolverDivergenciasCliente;
	
	/*************************************
	 * Aba de Pedidos
	 *************************************/
	private void createAbaPedidos() {
		Button btnAtualizar = new Button(compositePedidos, SWT.NONE);
		btnAtualizar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				buscarDados();
			}
		});
		formToolkit.adapt(btnAtualizar, true, true);
		btnAtualizar.setImage(ResourceManager.getPluginImage("ajuda/refresh.png"));
		btnAtualizar.setText("Atualizar");
		
		Label lblFiltroPedidos = new Label(compositePedidos, SWT.NONE);
		lblFiltroPedidos.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblFiltroPedidos, true, true);
		lblFiltroPedidos.setText("Filtro");
		
		txtFiltroPedido = new Text(compositePedidos, SWT.BORDER);
		txtFiltroPedido.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtFiltroPedido, true, true);
		
		// The filter is refreshed on every key release. The viewer re-runs the filter against the
		// current search text, so the filter needs no other trigger.
		txtFiltroPedido.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				pedidoFilter.setSearchText(txtFiltroPedido.getText());
				tvPedidos.refresh();
			}
		});
	
		tvPedidos = new TableViewer(compositePedidos, SWT.BORDER | SWT.FULL_SELECTION);
		tvPedidos.setContentProvider(ArrayContentProvider.getInstance());
		
		Table tablePedidos = tvPedidos.getTable();
		tablePedidos.setLinesVisible(true);
		tablePedidos.setHeaderVisible(true);
		tablePedidos.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		formToolkit.paintBordersFor(tablePedidos);
		
		// The filter is added once and then shared. Updating its search text and calling refresh
		// changes what is shown without setting the input again.
		tvPedidos.addFilter(pedidoFilter);
		
		// Menu items are enabled from the newly selected order's pending flags. An empty selection
		// returns early, so the items keep the state of the previous selection and a handler can
		// still fire with nothing selected. That is why each handler repeats the null check.
		tvPedidos.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {	
				PedidoProVendas pedido = (PedidoProVendas) SelectionHelper.getObject(tvPedidos.getSelection());
				if(pedido == null){
					return;
				}
				
				mntmResolverErroCliente.setEnabled(pedido.hasErrorCliente());
				mntmResolverDivergenciasCliente.setEnabled(pedido.hasDivergenciasCliente());
				mntmResolverErroFormaPagamento.setEnabled(pedido.hasErrorPagamentos());
				mntmResolverErroItem.setEnabled(pedido.hasErrorItens());
				mntmResolverErroVendedor.setEnabled(pedido.hasErrorVendedor());
			}
		});
	
		TableViewerColumn tvcNumeroPedido = new TableViewerColumn(tvPedidos, SWT.NONE);
		new TableViewerColumnSorter(tvcNumeroPedido){

			@Override
			protected Long getValue(Object o) {
				return ((PedidoProVendas)o).getNumero();
			}
			
		};
		tvcNumeroPedido.setLabelProvider(new ColumnLabelProvider(){

			@Override
			public String getText(Object element) {
				return ((PedidoProVendas)element).getNumero().toString();
			}
			
		});
		
		TableColumn tblcNumeroPedido = tvcNumeroPedido.getColumn();
		tblcNumeroPedido.setWidth(100);
		tblcNumeroPedido.setText("Código");
		
		TableViewerColumn tvcClientePedido = new TableViewerColumn(tvPedidos, SWT.NONE);
		new TableViewerColumnSorter(tvcClientePedido){

			@Override
			protected String getValue(Object o) {
				return ((PedidoProVendas)o).getCliente().getNome();
			}
			
		};
		tvcClientePedido.setLabelProvider(new ColumnLabelProvider(){

			@Override
			public String getText(Object element) {
				return ((PedidoProVendas)element).getCliente().getNome();
			}
			
		});
		
		TableColumn tblcClientePedido = tvcClientePedido.getColumn();
		tblcClientePedido.setWidth(400);
		tblcClientePedido.setText("Cliente");
		
		TableViewerColumn tvcMunicipioPedido = new TableViewerColumn(tvPedidos, SWT.NONE);
		new TableViewerColumnSorter(tvcMunicipioPedido){

			@Override
			protected String getValue(Object o) {
				// A client without a municipality sorts as an empty string, so these rows group
				// together instead of failing on null.
				return (((PedidoProVendas)o).getCliente().getMunicipio() != null ? ((PedidoProVendas)o).getCliente().getMunicipio().getNome_completo() : "");
			}
			
		};
		tvcMunicipioPedido.setLabelProvider(new ColumnLabelProvider(){

			@Override
			public String getText(Object element) {
				// The label follows the same rule as the sorter, so the column shows a blank cell
				// when the municipality is null.
				return (((PedidoProVendas)element).getCliente().getMunicipio() != null ? ((PedidoProVendas)element).getCliente().getMunicipio().getNome_completo() : "");
			}
			
		});
		
		TableColumn tblcMunicipioPedido = tvcMunicipioPedido.getColumn();
		tblcMunicipioPedido.setWidth(300);
		tblcMunicipioPedido.setText("Município");
		
		TableViewerColumn tvcValorPedido = new TableViewerColumn(tvPedidos, SWT.NONE);
		new TableViewerColumnSorter(tvcValorPedido){

			@Override
			protected BigDecimal getValue(Object o) {
				return ((PedidoProVendas)o).getValor_total();
			}
			
		};
		tvcValorPedido.setLabelProvider(new ColumnLabelProvider(){

			@Override
			public String getText(Object element) {
				// The format comes from the default locale's currency instance, so the symbol and
				// separators depend on the machine's locale. The sorter compares the raw
				// BigDecimal, not this text.
				return NumberFormat.getCurrencyInstance().format(((PedidoProVendas)element).getValor_total());
			}
			
		});
		
		TableColumn tblcValorPedido = tvcValorPedido.getColumn();
		tblcValorPedido.setWidth(300);
		tblcValorPedido.setText("Valor");
		
		Menu menu = new Menu(tablePedidos);
		tablePedidos.setMenu(menu);
		
		mntmResolverErroCliente = new MenuItem(menu, SWT.NONE);
		mntmResolverErroCliente.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				PedidoProVendas pedido = (PedidoProVendas) SelectionHelper.getObject(tvPedidos.getSelection());
				if(pedido != null){
					// The dialog type string selects which kind of pending item the dialog
					// handles. Each menu item passes its own string.
					PendenciasProVendasDialog dialog = new PendenciasProVendasDialog("CLIENTE", pedido, integracaoHelper);
					
					// The client reference is changed first and only then synchronized, so the
					// sync sends the ECF client with the updated reference. Reloading comes last
					// so the list reflects the result.
					if(dialog.open() == Dialog.OK){
						alterarReferenciaCliente(pedido.getCliente().getClienteEcf(), pedido.getCliente().getCodigo().toString(), false);
						sincronizarDados("CLIENTE", new Object[]{pedido.getCliente().getClienteEcf()});
						buscarDados();
					}
				}		
			}
		});
		mntmResolverErroCliente.setText("Resolver pendência com cliente");
		
		mntmResolverDivergenciasCliente = new MenuItem(menu, SWT.NONE);
		mntmResolverDivergenciasCliente.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				PedidoProVendas pedido = (PedidoProVendas) SelectionHelper.getObject(tvPedidos.getSelection());
				if(pedido != null){
					// Divergences are recomputed right before the dialog opens, so the dialog
					// shows the client's current state rather than the state at load time.
					pedido.getCliente().verificarDivergenciasCliente();
					PendenciasProVendasDialog dialog = new PendenciasProVendasDialog("DIVERGENCIA_CLIENTE", pedido, integracaoHelper);
					
					if(dialog.open() == Dialog.OK){
						// The ECF client is saved locally before being synchronized, so the sync
						// sends what was just confirmed.
						new ClienteFornecedorService().salvar(pedido.getCliente().getClienteEcf());
						sincronizarDados("CLIENTE", new Object[]{pedido.getCliente().getClienteEcf()});
						buscarDados();
					}
				}	
			}
		});
		mntmResolverDivergenciasCliente.setText("Resolver divergências com cliente");
		
		mntmResolverErroVendedor = new MenuItem(menu, SWT.NONE);
		mntmResolverErroVendedor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				PedidoProVendas pedido = (PedidoProVendas) SelectionHelper.getObject(tvPedidos.getSelection());
				if(pedido != null){
					PendenciasProVendasDialog dialog = new PendenciasProVendasDialog("VENDEDOR", pedido, integracaoHelper);
					
					if(dialog.open() == Dialog.OK){
						// Without a seller there is nothing to link. The list is still reloaded
						// after the dialog is confirmed.
						if(pedido.getVendedor() != null){
							// On failure, the helper's API errors are shown as a multi-status so
							// the user can expand the details. On success, only a notification is
							// shown.
							if(integracaoHelper.alterarReferenciaVendedor(pedido.getVendedor().getVendedorEcf(), pedido.getVendedor().getCodigo().toString(), false).isOK()){
								NotifierHelper.notifySuccess("Sucesso", "Vendedor vinculado com sucesso!");
							}
							else{
								MessageHelper.openErrorMultiStatus("Clique em \"Detalhes\" e verifique os dados para prosseguir:", integracaoHelper.getErrosAPI());
							}
						}
						buscarDados();
					}
				}	
			}
		});
		mntmResolverErroVendedor.setText("Resolver pendência com vendedor");
		
		mntmResolverErroFormaPagamento = new MenuItem(menu, SWT.NONE);
		mntmResolverErroFormaPagamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				PedidoProVendas pedido = (PedidoProVendas) SelectionHelper.getObject(tvPedidos.getSelection());
				if(pedido != null){
					PendenciasProVendasDialog dialog = new PendenciasProVendasDialog("FORMAPAGAMENTO", pedido, integracaoHelper);	
					// Payment-method issues are handled entirely inside the dialog. This handler
					// only reloads the list when the dialog is confirmed.
					if(dialog.open() == Dialog.OK) buscarDados();
				}		
			}
		});
		mntmResolverErroFormaPagamento.setText("Resolver pendência com forma de pagamento");
			
		mntmResolverErroItem = new MenuItem(menu, SWT.NONE);
		mntmResolverErroItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				PedidoProVendas pedido = (PedidoProVendas) SelectionHelper.getObject(tvPedidos.getSelection());
				if(pedido != null){
					PendenciasProVendasDialog dialog = new PendenciasProVendasDialog("PRODUTO", pedido, integracaoHelper);
					// Product issues are also resolved inside the dialog, so a confirmed dialog
					// only needs a reload here.
					if(dialog.open() == Dialog.OK){
						buscarDados();
					}
				}		
			}
		});
		mntmResolverErroItem.setText("Resolver pendência com produtos");
	}

}
