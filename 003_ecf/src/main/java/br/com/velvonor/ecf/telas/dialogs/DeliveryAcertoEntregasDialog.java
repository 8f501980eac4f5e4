/*
 * Sets up a dialog for settling accounts with a delivery courier. It lists the deliveries to
 * settle in a table, totals their goods value and delivery fees, and compares that total with the
 * amount the courier handed in. The courier and the delivery list come from the constructor; when
 * the list is null or empty, the pending deliveries for the current courier are fetched through
 * DeliveryViewModel before the table is filled. The BigDecimal fields hold the shared figures,
 * which are recomputed in a fixed order (goods, fee, total, received, difference) and then written
 * to the text fields. Focus-lost handlers on the two editable fields rerun the later steps of that
 * chain, and okPressed asks for confirmation in edge cases before the view model records the
 * settlement.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.services.EntregadorService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.DeliveryViewModel;
import br.com.velvonor.ecf.dominio.modelo.delivery.Delivery;
import br.com.velvonor.ecf.dominio.modelo.entregador.Entregador;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.wb.swt.ResourceManager;

/**
 * Figures are kept in BigDecimal fields and the widgets only show them, except that the two
 * editable fields are parsed back on focus loss.
 */
public class DeliveryAcertoEntregasDialog extends VelvonorDialog {

	/**
	 * Bound to the default display; the widgets below are passed to adapt so they take the
	 * toolkit's form styling.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());

	/**
	 * Used both to load the courier's pending deliveries and to record the settlement on OK.
	 */
	private DeliveryViewModel viewModel = new DeliveryViewModel();
	/**
	 * May be null; okPressed then asks before settling without a courier, and the search button
	 * can replace it.
	 */
	private Entregador entregador;
	/**
	 * Backs the table, the count field and every total computed below.
	 */
	private List<Delivery> listaDeliveries;

	/**
	 * Sum of delivery fees, or zero when any delivery has an own courier; it can be overwritten
	 * from the editable delivery-total field.
	 */
	private BigDecimal valorTaxaEntrega = BigDecimal.ZERO;
	/**
	 * Total minus amount received; positive when the courier handed in less than the total.
	 */
	private BigDecimal valorDiferenca = BigDecimal.ZERO;
	/**
	 * Sum over deliveries of total minus fee, that is, the goods value alone.
	 */
	private BigDecimal valorTotalProdutos = BigDecimal.ZERO;
	private BigDecimal valorTotal = BigDecimal.ZERO;
	private BigDecimal valorRecebido = BigDecimal.ZERO;

	private Text txtValorRecebido;

	private Table tableAcertoEntregador;
	private Text txtQtdDelivery;
	private Text txtValorTotalProdutos;
	private Text txtValorTotalEntrega;
	private Text txtDiferenca;
	private Text txtTotal;
	private Text txtEntregador;
	private Button btnDescontarDiferencaEntregador;

	/**
	 * Create the dialog.
	 * 
	 * @param entregador
	 * @param listaDeliveries
	 */
	public DeliveryAcertoEntregasDialog(Entregador entregador, List<Delivery> listaDeliveries) {
		// Neither argument is checked here; a null or empty list is replaced when the dialog area
		// is created.
		super();
		this.entregador = entregador;
		this.listaDeliveries = listaDeliveries;
	}

	/**
	 * Create contents of the dialog.
	 * 
	 * @param parent
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		// The spans in each row add up to nine: label 1, name 2 and search button 6 on the first
		// row; on the totals row, label-field pairs plus the edit button, which takes one cell by
		// default; on the last row, two pairs followed by the checkbox spanning 5.
		container.setLayout(new GridLayout(9, false));

		Label lblEntregador = new Label(container, SWT.NONE);
		lblEntregador.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblEntregador, true, true);
		lblEntregador.setText("Entregador");

		txtEntregador = new Text(container, SWT.BORDER);
		txtEntregador.setEnabled(false);
		txtEntregador.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		formToolkit.adapt(txtEntregador, true, true);

		Button btnSelecionarEntregador = new Button(container, SWT.NONE);
		btnSelecionarEntregador.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A null result keeps the current courier. Only the name field is refreshed; the
				// delivery list and the totals stay as loaded.
				Entregador entregadorSelecionado = DialogHelper
						.openEntregadorSelectionDialog(new EntregadorService().findAll());
				if (entregadorSelecionado != null) {
					entregador = entregadorSelecionado;
				}

				atualizaDadosEntregador();
			}
		});
		btnSelecionarEntregador.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 6, 1));
		formToolkit.adapt(btnSelecionarEntregador, true, true);
		btnSelecionarEntregador.setImage(ImageEnum.ICONE_BUSCAR.getImage());

		// ArrayContentProvider lets setInput take the List directly, so each row element is a
		// Delivery, which the label providers cast to.
		TableViewer tvAcertoEntregador = new TableViewer(container, SWT.BORDER | SWT.FULL_SELECTION);
		tvAcertoEntregador.setContentProvider(ArrayContentProvider.getInstance());

		tableAcertoEntregador = tvAcertoEntregador.getTable();
		tableAcertoEntregador.setHeaderVisible(true);
		tableAcertoEntregador.setLinesVisible(true);
		tableAcertoEntregador.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 9, 1));
		formToolkit.paintBordersFor(tableAcertoEntregador);

		TableViewerColumn tvcNumeroDelivery = new TableViewerColumn(tvAcertoEntregador, SWT.NONE);
		tvcNumeroDelivery.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Delivery) element).getNumeroDelivery().toString();
			}
		});
		TableColumn tbcmNumeroDelivery = tvcNumeroDelivery.getColumn();
		tbcmNumeroDelivery.setWidth(200);
		tbcmNumeroDelivery.setText("N° delivery");

		TableViewerColumn tvcValorDelivery = new TableViewerColumn(tvAcertoEntregador, SWT.NONE);
		tvcValorDelivery.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// Shows the goods value as total minus fee, the same way
				// atualizaValorTotalProdutos sums it; e.g. total 55,00 with fee 5,00 shows 50,00
				// in the default locale's currency format.
				return NumberFormat.getCurrencyInstance()
						.format(((Delivery) element).getValorTotal().subtract(((Delivery) element).getTaxaEntrega()));
			}
		});
		TableColumn tbcmValorDelivery = tvcValorDelivery.getColumn();
		tbcmValorDelivery.setWidth(200);
		tbcmValorDelivery.setText("Valor delivery");

		TableViewerColumn tvcValorTaxaEntrega = new TableViewerColumn(tvAcertoEntregador, SWT.NONE);
		tvcValorTaxaEntrega.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return NumberFormat.getCurrencyInstance().format(((Delivery) element).getTaxaEntrega());
			}
		});
		TableColumn tbcmValorTaxaEntrega = tvcValorTaxaEntrega.getColumn();
		tbcmValorTaxaEntrega.setWidth(200);
		tbcmValorTaxaEntrega.setText("Valor taxa de entrega");

		Label lblQtdDelivery = new Label(container, SWT.NONE);
		lblQtdDelivery.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblQtdDelivery, true, true);
		lblQtdDelivery.setText("Qtd. delivery");

		txtQtdDelivery = new Text(container, SWT.BORDER);
		// Placeholder only; atualizaTextos overwrites it with the delivery count before the dialog
		// is shown.
		txtQtdDelivery.setText("R$ 0,00");
		txtQtdDelivery.setEnabled(false);
		GridData gd_txtQtdDelivery = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_txtQtdDelivery.widthHint = 50;
		txtQtdDelivery.setLayoutData(gd_txtQtdDelivery);
		formToolkit.adapt(txtQtdDelivery, true, true);

		Label lblValorTotalProdutos = new Label(container, SWT.NONE);
		lblValorTotalProdutos.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblValorTotalProdutos, true, true);
		lblValorTotalProdutos.setText("Valor total produtos");

		txtValorTotalProdutos = new Text(container, SWT.BORDER);
		txtValorTotalProdutos.setText("R$ 0,00");
		txtValorTotalProdutos.setEnabled(false);
		GridData gd_txtValorTotalProdutos = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_txtValorTotalProdutos.widthHint = 50;
		txtValorTotalProdutos.setLayoutData(gd_txtValorTotalProdutos);
		formToolkit.adapt(txtValorTotalProdutos, true, true);

		Label lblValorTotalEntrega = new Label(container, SWT.NONE);
		lblValorTotalEntrega.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblValorTotalEntrega, true, true);
		lblValorTotalEntrega.setText("Valor total entrega");

		txtValorTotalEntrega = new Text(container, SWT.BORDER);
		txtValorTotalEntrega.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// Order matters: the fee is parsed first, the total then uses it, the difference
				// uses that total, and only then are the fields rewritten, which also reformats
				// the typed fee.
				atualizaValorTaxaEntregaTxt();
				atualizaValorTotal();
				atualizaValorDiferenca();
				atualizaTextos();
			}
		});
		txtValorTotalEntrega.setText("R$ 0,00");
		// Starts disabled, so it cannot take focus and the handler above does not run until the
		// edit button enables it.
		txtValorTotalEntrega.setEnabled(false);
		GridData gd_txtValorTotalEntrega = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_txtValorTotalEntrega.widthHint = 50;
		txtValorTotalEntrega.setLayoutData(gd_txtValorTotalEntrega);
		formToolkit.adapt(txtValorTotalEntrega, true, true);

		Button btnEditarTotalEntrega = new Button(container, SWT.NONE);
		btnEditarTotalEntrega.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Toggles whether the fee total can be typed; the value last parsed on focus loss
				// stays in effect either way.
				if (txtValorTotalEntrega.isEnabled()) {
					txtValorTotalEntrega.setEnabled(false);
				} else {
					txtValorTotalEntrega.setEnabled(true);
				}
			}
		});
		formToolkit.adapt(btnEditarTotalEntrega, true, true);
		btnEditarTotalEntrega.setImage(
				ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/funcoes/editar16.png"));

		Label lblTotal = new Label(container, SWT.NONE);
		lblTotal.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTotal, true, true);
		lblTotal.setText("Total");

		txtTotal = new Text(container, SWT.BORDER);
		GridData gd_txtTotal = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_txtTotal.widthHint = 50;
		txtTotal.setLayoutData(gd_txtTotal);
		txtTotal.setText("R$ 0,00");
		txtTotal.setEnabled(false);
		formToolkit.adapt(txtTotal, true, true);

		Label lblValorRecebido = new Label(container, SWT.NONE);
		lblValorRecebido.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblValorRecebido, true, true);
		lblValorRecebido.setText("Valor recebido");

		txtValorRecebido = new MoneyTextField(container, SWT.BORDER);
		txtValorRecebido.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// The total is not recomputed here; the difference uses the total from the last
				// load or fee edit.
				atualizaValorRecebido();
				atualizaValorDiferenca();
				atualizaTextos();
			}
		});
		GridData gd_txtValorRecebido = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_txtValorRecebido.widthHint = 50;
		txtValorRecebido.setLayoutData(gd_txtValorRecebido);
		formToolkit.adapt(txtValorRecebido, true, true);

		Label lblDiferena = new Label(container, SWT.NONE);
		lblDiferena.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDiferena, true, true);
		lblDiferena.setText("Diferença");

		txtDiferenca = new Text(container, SWT.BORDER);
		txtDiferenca.setText("R$ 0,00");
		txtDiferenca.setEnabled(false);
		GridData gd_txtDiferenca = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_txtDiferenca.widthHint = 50;
		txtDiferenca.setLayoutData(gd_txtDiferenca);
		formToolkit.adapt(txtDiferenca, true, true);

		btnDescontarDiferencaEntregador = new Button(container, SWT.CHECK);
		// Checked by default, so the under-coverage warning in okPressed applies unless the user
		// unchecks it.
		btnDescontarDiferencaEntregador.setSelection(true);
		btnDescontarDiferencaEntregador.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 5, 1));
		formToolkit.adapt(btnDescontarDiferencaEntregador, true, true);
		btnDescontarDiferencaEntregador.setText("Descontar diferença do entregador");

		// The search below may replace the list passed to the constructor. The table gets the list
		// after it.
		atualizaDadosEntregador();
		buscarDeliveryPagaPagamento();
		tvAcertoEntregador.setInput(listaDeliveries);

		return container;
	}

	/**
	 * Writes all fields from the current values, so it must run after the values are recomputed.
	 * The delivery total shown here is taken from valorTaxaEntrega, so it matches the fee used in
	 * the total and the settlement.
	 */
	private void atualizaTextos() {
		txtQtdDelivery.setText(String.valueOf(listaDeliveries.size()));

		txtValorTotalEntrega.setText(NumberFormat.getCurrencyInstance().format(valorTaxaEntrega));
		txtValorTotalProdutos.setText(NumberFormat.getCurrencyInstance().format(valorTotalProdutos));
		txtTotal.setText(NumberFormat.getCurrencyInstance().format(valorTotal));
		txtDiferenca.setText(NumberFormat.getCurrencyInstance().format(valorDiferenca));
		// Writing the parsed amount back normalises what was typed, e.g. 90 is shown in currency
		// format, which the parsers read again on the next focus loss.
		txtValorRecebido.setText(NumberFormat.getCurrencyInstance().format(valorRecebido));
	}

	private void atualizaValorTaxaEntrega() {
		valorTaxaEntrega = BigDecimal.ZERO;

		// Havendo entregador próprio em algum delivery, o total de entrega é zero
		for (Delivery delivery : listaDeliveries) {
			// E.g. fees 5 and 7 on the first two deliveries, then a third with an own courier: the
			// running 12 is discarded and the result is 0, whatever position that delivery has. A
			// delivery with a null courier does not trigger this.
			if (delivery.getEntregador() != null && delivery.getEntregador().isProprio()) {
				valorTaxaEntrega = BigDecimal.ZERO;
				break;
			}
			valorTaxaEntrega = valorTaxaEntrega.add(delivery.getTaxaEntrega());
		}
	}

	private void atualizaValorTaxaEntregaTxt() {
		// Strips the grouping dots, turns the decimal comma into a dot and removes the symbol and
		// spaces, e.g. "R$ 1.234,50" becomes "1234.50"; text left in any other form makes new
		// BigDecimal throw NumberFormatException.
		valorTaxaEntrega = new BigDecimal(txtValorTotalEntrega.getText().replace(".", "").replace(",", ".")
				.replace("R$", "").replace(" ", ""));
	}

	private void atualizaValorTotalProdutos() {
		valorTotalProdutos = BigDecimal.ZERO;

		for (Delivery delivery : listaDeliveries) {
			// The fee is subtracted per delivery, so only goods are summed; this sum is not
			// affected by the own-courier rule that zeroes the fee total.
			valorTotalProdutos = valorTotalProdutos.add(delivery.getValorTotal().subtract(delivery.getTaxaEntrega()));
		}
	}

	private void atualizaValorTotal() {
		// E.g. goods 80,00 plus fees 12,00 gives 92,00.
		valorTotal = valorTotalProdutos.add(valorTaxaEntrega);
	}

	private void atualizaValorRecebido() {
		// Empty text counts as zero; other text is parsed like the fee text.
		if (txtValorRecebido.getText().isEmpty()) {
			valorRecebido = BigDecimal.ZERO;
		} else {
			valorRecebido = new BigDecimal(txtValorRecebido.getText().replace(".", "").replace(",", ".")
					.replace("R$", "").replace(" ", ""));
		}
	}

	private void atualizaValorDiferenca() {
		// E.g. total 92,00 and received 90,00 give 2,00; receiving more than the total gives a
		// negative difference.
		valorDiferenca = valorTotal.subtract(valorRecebido);
	}

	private void buscarDeliveryPagaPagamento() {
		// A non-empty list from the caller is kept; otherwise the view model loads deliveries for
		// the current courier, which may still be null here.
		if (listaDeliveries == null || listaDeliveries.isEmpty()) {
			listaDeliveries = viewModel.buscarDeliveryParaPagamento(entregador);
		}
		// Full chain in dependency order: goods and fee first, then their total, the received
		// amount, the difference, and finally the fields.
		atualizaValorTotalProdutos();
		atualizaValorTaxaEntrega();
		atualizaValorTotal();
		atualizaValorRecebido();
		atualizaValorDiferenca();
		atualizaTextos();

	}

	@Override
	protected void okPressed() {
		if (entregador == null) {
			// Any answer other than Yes returns and the dialog stays open.
			if (MessageHelper.openQuestionWarnYesNo("Deseja prosseguir sem informar um entregador?") != IDialogConstants.YES_ID) {
				return;
			}
		}

		if (btnDescontarDiferencaEntregador.getSelection()) {
			// Compares against the goods value alone, not the total with fees: with goods 80,00,
			// fees 12,00 and 85,00 received, no warning appears although the difference is 7,00.
			if (valorRecebido.compareTo(valorTotalProdutos) < 0) {
				String question = "Importante: O valor recebido pelo entregador não cobre o valor\n"
						+ "dos produtos relacionados.\n\n"
						+ "Ao clicar em \"Estou ciente\" o sistema irá lançar esse valor no caixa e será gerado um recibo com o valor que deve ser pago pelo entregador para cobrir o custo.\n"
						+ "Ou clique em cancelar e desmarque o checkbox \"Descontar diferença do entregador\" na tela anterior!";
				SimNaoCancelarDialog simNaoCancelarDialog = new SimNaoCancelarDialog(question, SWT.ICON_WARNING, false,
						250, 105, "Estou ciente", "Cancelar");
				simNaoCancelarDialog.open();
				// Anything other than "Estou ciente" returns and keeps the dialog open, so the
				// checkbox can be changed.
				if (simNaoCancelarDialog.getId() != IDialogConstants.YES_ID) {
					return;
				}
			}
		}

		// Passes the fee total, difference, courier, list and checkbox state; super.okPressed
		// closes the dialog only when the returned status is OK, otherwise it stays open.
		if (viewModel.fazerAcertoEntregador(valorTaxaEntrega, valorDiferenca, entregador, listaDeliveries,
				btnDescontarDiferencaEntregador.getSelection()).isOK()) {
			super.okPressed();
		}
	}

	private void atualizaDadosEntregador() {
		// Empty text when no courier is set.
		txtEntregador.setText(entregador != null ? entregador.getNome() : "");
	}

	/**
	 * Return the initial size of the dialog.
	 */
	@Override
	protected Point getInitialSize() {
		// Opens at 650 by 450 pixels.
		return new Point(650, 450);
	}

	/**
	 * Supplies the title through the VelvonorDialog contract; the message and image below are
	 * null.
	 */
	@Override
	public String getTitleDialog() {
		return "Acerto com entregador";
	}

	@Override
	public String getMessageDialog() {
		return null;
	}

	@Override
	public Image getImageDialog() {
		return null;
	}
}
