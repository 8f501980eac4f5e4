/*
 * Collects the parameters for a delivery order report: which report kinds to produce (the romaneio
 * and the delivery itinerary), a "Resumido" or "Detalhado" model, and a list of orders. Orders
 * enter the list by typing a number or by picking them in a SelecionarPedidosDialog, and leave it
 * through a "Remover" context menu on the table. Every path edits the single pedidosSelecionados
 * list, which is also the table's input, so the table and the getter always expose the same
 * instance. The checkbox states are read into fields only in okPressed, so isRomaneio and
 * isItinerarioEntrega hold the chosen values only after the dialog has been confirmed.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.PedidoViewModel;
import br.com.velvonor.ecf.dominio.modelo.pedido.Pedido;

import com.google.common.collect.Lists;

import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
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
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog whose state is read by the caller after open() returns, through the getters at the end of
 * the class.
 */
public class ParametroRelatorioOrdemEntregaDialog extends VelvonorDialog {

    private TableViewer tvPedidos;
    private TableViewerColumn tvcNumeroPedido;
     private TableViewerColumn tvcDataEmissao;
     private TableViewerColumn tvcCliente;
     private TableViewerColumn tvcCpfCnpj;
     private TableViewerColumn tvcValorTotal;
    /**
     * Holds the combo text; starts as "Resumido" to match the combo's initial selection.
     */
    private String modelo;
    private Button btnRomaneio;
    private Button btnItinerrioDeEntrega;
    /**
     * Copied from the checkboxes only in okPressed; until then they keep their default false or
     * whatever a setter assigned.
     */
    private boolean romaneio;
    private boolean itinerarioEntrega;
    private Label lblPedido;
    private Text txtPedido;
    private Button btnAddPedidos;
    /**
     * Shared by the text entry, the search dialog, the remove menu and the table; at most one
     * order per id is added through the dialog's own controls.
     */
    private List<Pedido> pedidosSelecionados = Lists.newArrayList();
    private PedidoViewModel pedidoViewModel = new PedidoViewModel();
    private MenuItem mntmRemover;

    /**
     * Builds the widgets; the parameter row uses exactly nine grid columns because it holds nine
     * controls, including two empty spacer labels, so everything sits on one line.
     */
    @Override
    protected Control createDialogArea(Composite parent) {
	Composite area = (Composite) super.createDialogArea(parent);
	area.setLayout(new GridLayout(1, false));

	Composite fieldsComposite = new Composite(area, SWT.NONE);
	fieldsComposite.setLayout(new GridLayout(9, false));
	fieldsComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

	btnRomaneio = new Button(fieldsComposite, SWT.CHECK);
	// Both report kinds start checked, so confirming without changes requests both.
	btnRomaneio.setSelection(true);
	btnRomaneio.setText("Romaneio");

	btnItinerrioDeEntrega = new Button(fieldsComposite, SWT.CHECK);
	btnItinerrioDeEntrega.setSelection(true);
	btnItinerrioDeEntrega.setText("Itinerário de entrega");
	new Label(fieldsComposite, SWT.NONE);

	lblPedido = new Label(fieldsComposite, SWT.NONE);
	lblPedido.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
	lblPedido.setText("Pedido");

	txtPedido = new Text(fieldsComposite, SWT.BORDER);
	txtPedido.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
	txtPedido.setMessage("Digite o nº do pedido e pressione Enter (↵)");

	txtPedido.addKeyListener(new KeyAdapter() {
	    @Override
	    public void keyReleased(KeyEvent e) {
		// Enter always triggers a lookup, while Tab does so only when the field has text, so
		// tabbing out of an empty field just moves focus.
		if (e.character == SWT.CR || (e.character == SWT.TAB && txtPedido.getText() != null && !txtPedido.getText().isEmpty())) {
		    String numeros = FormatterHelper.getNumbers(txtPedido.getText());
		    
		    // Rejects input from which FormatterHelper.getNumbers yields nothing usable before any
		    // parsing or lookup happens.
		    if (StringUtils.isBlank(numeros)) {
			NotifierHelper.notifyErro("Número de pedido inválido");
			return;
		    }

		    Pedido pedido = pedidoViewModel.findByNumero(new Long(numeros));
		    if (pedido == null) {
			NotifierHelper.notifyErro("Pedido informado não foi encontrado!");
			return;
		    }
		    // Warns when an equal order is already listed; this loop only notifies, and the id
		    // check below is what actually decides whether the order is added.
		    for (Pedido pedidoExistente : pedidosSelecionados) {
			if (pedido.equals(pedidoExistente)) {
			    NotifierHelper.notifyErro(new StringBuilder("Pedido numero ").append(pedido.getNumero()).append(" já foi adicionado!").toString());
			}
		    }
		    
		    // Adds the order only if no listed order has the same id, so entering the same number
		    // twice leaves a single row.
		    if (pedidosSelecionados.stream().filter(pedidoList -> pedidoList.getId().compareTo(pedido.getId()) == 0).count() < 1) {
		    	pedidosSelecionados.add(pedido);
		    }

		    // Clears and refocuses the field so the next number can be typed right away, then
		    // re-sorts and redraws the table.
		    txtPedido.setText("");
		    txtPedido.forceFocus();
		    atualizarTabela();
		}
	    }
	});

	btnAddPedidos = new Button(fieldsComposite, SWT.NONE);
	btnAddPedidos.addSelectionListener(new SelectionAdapter() {
	    @Override
	    public void widgetSelected(SelectionEvent e) {
		SelecionarPedidosDialog dialog = new SelecionarPedidosDialog();
		// Only an OK result merges the picked orders; cancelling leaves the list untouched.
		if (dialog.open() == Window.OK) {
		    List<Pedido> pedidos = dialog.getPedidosSelecionados();
		    for (Pedido ped : pedidos) {
		    	// Skips picked orders whose id is already in the list, so overlapping selections
		    	// don't create duplicate rows.
		    	if (pedidosSelecionados.stream().filter(pedidoList -> pedidoList.getId().compareTo(ped.getId()) == 0).count() < 1) {
			    pedidosSelecionados.add(ped);
			}
		    }
		    atualizarTabela();
		} else {
		    return;
		}
	    }
	});
	btnAddPedidos.setImage(ImageEnum.ICONE_BUSCAR.getImage());

	new Label(fieldsComposite, SWT.NONE);
	Label lblModelo = new Label(fieldsComposite, SWT.NONE);
	lblModelo.setText("Modelo");

	ComboViewer comboModelo = new ComboViewer(fieldsComposite, SWT.READ_ONLY);
	comboModelo.setContentProvider(ArrayContentProvider.getInstance());
	comboModelo.setInput(Arrays.asList("Resumido", "Detalhado"));
	comboModelo.getCombo().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
	comboModelo.getCombo().select(0);
	modelo = "Resumido";
	// The listener fires only on a change, which is why modelo is set by hand above to match
	// select(0).
	comboModelo.addSelectionChangedListener(event -> modelo = comboModelo.getCombo().getText());

	tvPedidos = new TableViewer(area, SWT.BORDER | SWT.FULL_SELECTION | SWT.WRAP);
	tvPedidos.setContentProvider(ArrayContentProvider.getInstance());

	Table tbProdutos = tvPedidos.getTable();
	tbProdutos.setLinesVisible(true);
	tbProdutos.setHeaderVisible(true);
	tbProdutos.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

	tvcNumeroPedido = new TableViewerColumn(tvPedidos, SWT.NONE);
	tvcNumeroPedido.setLabelProvider(new ColumnLabelProvider() {
	    @Override
	    public String getText(Object element) {
		// Shows the order number; the row object is assumed to be a Pedido, as the content
		// provider receives only the order list.
		return ((Pedido) element).getNumeroPedido().toString();
	    }
	});
	TableColumn tblclmnNumeroPedido = tvcNumeroPedido.getColumn();
	tblclmnNumeroPedido.setWidth(90);
	tblclmnNumeroPedido.setText("Nº pedido");

	tvcDataEmissao = new TableViewerColumn(tvPedidos, SWT.NONE);
	tvcDataEmissao.setLabelProvider(new ColumnLabelProvider() {
	    @Override
	    public String getText(Object element) {
		return FormatterHelper.formatDateHour(((Pedido) element).getDataEmissao());
	    }
	});
	TableColumn tblclmnDataEmissao = tvcDataEmissao.getColumn();
	tblclmnDataEmissao.setWidth(200);
	tblclmnDataEmissao.setText("Dta emissão");

	tvcCliente = new TableViewerColumn(tvPedidos, SWT.NONE);
	tvcCliente.setLabelProvider(new ColumnLabelProvider() {
	    @Override
	    public String getText(Object element) {
		// Falls back to the name stored on the order when no client is linked, and the CPF/CNPJ
		// column below does the same with the order's CPF.
		return ((Pedido) element).getCliente() != null ? ((Pedido) element).getCliente().getNomeRazao() : ((Pedido) element).getNome();
	    }
	});
	TableColumn tblclmnCliente = tvcCliente.getColumn();
	tblclmnCliente.setWidth(317);
	tblclmnCliente.setText("Cliente");

	tvcCpfCnpj = new TableViewerColumn(tvPedidos, SWT.NONE);
	tvcCpfCnpj.setLabelProvider(new ColumnLabelProvider() {
	    @Override
	    public String getText(Object element) {
		return ((Pedido) element).getCliente() != null ? ((Pedido) element).getCliente().getCpfCnpjFormatado() : ((Pedido) element).getCpf();
	    }
	});
	TableColumn tblclmnCpfCnpj = tvcCpfCnpj.getColumn();
	tblclmnCpfCnpj.setWidth(150);
	tblclmnCpfCnpj.setText("CNPJ/CPF");

	tvcValorTotal = new TableViewerColumn(tvPedidos, SWT.NONE);
	tvcValorTotal.setLabelProvider(new ColumnLabelProvider() {
	    @Override
	    public String getText(Object element) {
		// Formats with the default locale's currency format.
		return NumberFormat.getCurrencyInstance().format(((Pedido) element).getValorTotalDocumento());
	    }
	});
	TableColumn tblclmnValorTotal = tvcValorTotal.getColumn();
	tblclmnValorTotal.setWidth(150);
	tblclmnValorTotal.setText("Valor total");

	Menu menu = new Menu(tbProdutos);
	tbProdutos.setMenu(menu);

	mntmRemover = new MenuItem(menu, SWT.NONE);
	mntmRemover.addSelectionListener(new SelectionAdapter() {
	    @Override
	    public void widgetSelected(SelectionEvent e) {
		// Removes the order selected in the table by List.remove, which relies on Pedido.equals,
		// then resets the input; removing keeps the sort order intact, so no re-sort is needed.
		Pedido removerPedido = (Pedido) SelectionHelper.getObject(tvPedidos.getSelection());
		pedidosSelecionados.remove(removerPedido);
		tvPedidos.setInput(pedidosSelecionados);

	    }
	});

	mntmRemover.setImage(ImageEnum.ICONE_REMOVER.getImage());
	mntmRemover.setText("Remover");
	removeDefaultButtonOk();
	// Starts with an empty, separate list, so the table shows no rows until the first
	// atualizarTabela call switches its input to pedidosSelecionados.
	tvPedidos.setInput(Lists.newArrayList());

	tvPedidos.refresh();
	return area;

    }

    /**
     * Sorts the shared list by id in natural order before showing it; for example orders with ids
     * 7 and 3 are shown as 3 then 7.
     */
    protected void atualizarTabela() {
	pedidosSelecionados.sort(Comparator.comparing(Pedido::getId));
	tvPedidos.setInput(pedidosSelecionados);
	tvPedidos.refresh();

    }

    /**
     * Stores the checkbox states and blocks closing when neither report kind is chosen.
     */
    @Override
    protected void okPressed() {
	romaneio = btnRomaneio.getSelection();
	itinerarioEntrega = btnItinerrioDeEntrega.getSelection();

	// With both boxes unchecked an error message is shown and the dialog stays open, since
	// super.okPressed is not reached.
	if (!romaneio && !itinerarioEntrega) {
	    setErrorMessage("Selecione pelo menos 1 tipo");
	    return;
	}
	super.okPressed();
    }

    @Override
    protected Point getInitialSize() {
	return new Point(944, 604);
    }

    @Override
    public String getTitleDialog() {
	return "Ordem de entrega";
    }

    @Override
    public String getMessageDialog() {
	return "Selecione os pedidos que deseja gerar o relatório";
    }

    @Override
    public Image getImageDialog() {
	return null;
    }

    public boolean isRomaneio() {
	return romaneio;
    }

    public void setRomaneio(boolean romaneio) {
	this.romaneio = romaneio;
    }

    public String getModelo() {
	return modelo;
    }

    public boolean isItinerarioEntrega() {
	return itinerarioEntrega;
    }

    public void setItinerarioEntrega(boolean itinerarioEntrega) {
	this.itinerarioEntrega = itinerarioEntrega;
    }

    /**
     * Returns the live list that the table displays, not a copy.
     */
    public List<Pedido> getPedidosSelecionados() {
	return pedidosSelecionados;
    }

    /**
     * Replaces the list reference; the table keeps showing the previous list until atualizarTabela
     * sets the new one as input.
     */
    public void setPedidosSelecionados(List<Pedido> pedidosSelecionados) {
	this.pedidosSelecionados = pedidosSelecionados;
    }

}
