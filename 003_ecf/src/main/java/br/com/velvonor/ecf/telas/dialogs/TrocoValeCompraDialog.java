/*
 * Shows a dialog that turns all or part of a sale's change into a store-credit voucher, taking the
 * voucher value, an optional customer, an external card number and a note. The constructor creates
 * an empty MovimentacaoCreditoEntrada, and okPressed fills it only after the value and card checks
 * pass. Callers read the result through getValeTroco once the dialog closes with OK.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.services.CreditoClienteService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.CreditoClienteViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.MovimentacaoCreditoEntradaViewModel;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.CreditoCliente;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.MovimentacaoCreditoEntrada;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;

import java.math.BigDecimal;
import java.text.ParseException;

import org.apache.log4j.Logger;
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.ResourceManager;

/**
 * Referente ao lançamento de um troco em vale-compra.
 * 
 */
public class TrocoValeCompraDialog extends VelvonorDialog {

	private static Logger log = Logger.getLogger(TrocoValeCompraDialog.class);

	private Text txtValorVale;
	private Text txtCliente;
	private Text txtCartaoExterno;
	private Text txtObservacao;

	/**
	 * Customer the voucher credit is linked to; it may be null, and the search button can replace
	 * it.
	 */
	private ClienteFornecedor clifor;

	/**
	 * Change owed on the sale and the upper limit for the voucher value; createDialogArea calls
	 * toString on it, so it must not be null.
	 */
	private BigDecimal valorTroco;

	/**
	 * Created empty in the constructor and filled field by field in okPressed, so it is complete
	 * only after a successful OK.
	 */
	private MovimentacaoCreditoEntrada valeTroco;
	private MovimentacaoCreditoEntradaViewModel viewModel = new MovimentacaoCreditoEntradaViewModel();
	
	public TrocoValeCompraDialog(ClienteFornecedor clifor, BigDecimal valorTroco) {
		valeTroco = new MovimentacaoCreditoEntrada();
		this.clifor = clifor;
		this.valorTroco = valorTroco;
	}

	/**
	 * Create contents of the dialog.
	 * 
	 * @param parent
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(5, false));

		Label lblTotalTroco = new Label(area, SWT.NONE);
		lblTotalTroco
				.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblTotalTroco.setText("Total troco");

		// Disabled field that only displays the total change for reference.
		Text txtTotalTroco = new MoneyTextField(area, SWT.BORDER);
		txtTotalTroco.setEnabled(false);
		txtTotalTroco.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		txtTotalTroco.setText(FormatterHelper.formatarValorMonetario(valorTroco.toString()));

		Label lblValorVale = new Label(area, SWT.NONE);
		lblValorVale
				.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblValorVale.setText("Valor vale");

		txtValorVale = new MoneyTextField(area, SWT.BORDER);
		// Prefilled with the full change, so by default the whole change becomes the voucher.
		txtValorVale.setText(FormatterHelper.formatarValorMonetario(valorTroco.toString()));
		txtValorVale.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				// Selecting the text on focus means typing replaces the value instead of appending
				// to it.
				txtValorVale.selectAll();
			}
		});
		txtValorVale.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		// Empty label that fills the fifth grid column, so the customer row starts on a new line.
		new Label(area, SWT.NONE);

		Label lblCliente = new Label(area, SWT.NONE);
		lblCliente.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblCliente.setText("Cliente");

		txtCliente = new Text(area, SWT.BORDER);
		txtCliente.setEnabled(false);
		// Spans three columns, so label, text and search button together fill the five-column row.
		txtCliente.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		txtCliente.setText(clifor != null ? clifor.getNome() : "");

		Button btnSelecionarCliente = new Button(area, SWT.NONE);
		btnSelecionarCliente.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		btnSelecionarCliente.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				ClienteFornecedor cliente = DialogHelper
						.openClienteFornecedorAllTipoSelectionDialog();
				// A cancelled search returns null and leaves the current customer unchanged.
				if (cliente == null) {
					return;
				}

				setClifor(cliente);
				txtCliente.setText(cliente.getNome());
			}
		});

		Label lblCartaoexterno = new Label(area, SWT.NONE);
		lblCartaoexterno.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblCartaoexterno.setText("Cart\u00E3o externo");

		txtCartaoExterno = new Text(area, SWT.BORDER);
		txtCartaoExterno.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1));

		Label lblObservacao = new Label(area, SWT.NONE);
		lblObservacao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblObservacao.setText("Observa\u00E7\u00E3o");

		txtObservacao = new Text(area, SWT.BORDER | SWT.MULTI);
		GridData gdTxtObservacao = new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1);
		// The height hint gives the multi-line note field room for several lines.
		gdTxtObservacao.heightHint = 56;
		txtObservacao.setLayoutData(gdTxtObservacao);

		return parent;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		// Relabels the inherited cancel button, which still closes the dialog without filling the
		// voucher.
		buttonCancel.setText("Remover");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.Dialog#okPressed()
	 */
	@Override
	protected void okPressed() {

		try {
			/* valor do troco em vale-compra */
			BigDecimal valorVale = FormatterHelper.parseBigDecimal(txtValorVale.getText());
			// Only a value above the change is rejected, so equal values pass: with change 10.00,
			// 10.00 is accepted and 10.01 is refused. Zero and lower values are not checked here.
			if (valorVale.compareTo(valorTroco) > 0) {
				NotifierHelper.notifyWarn("Atenção!", "Valor do vale-troco não pode ser maior que o valor de troco da venda");
				return;
			}
			// The value is stored before the card check, so a later failure leaves it set, but a
			// retry overwrites it.
			valeTroco.setValor(valorVale);

		} catch (ParseException e) {
			// On a parse failure the error is logged and shown, and the dialog stays open.
			log.error(e);
			this.setErrorMessage(e.getMessage());
			return;
		}

		valeTroco.setNumeroCartaoExterno(txtCartaoExterno.getText());

		// A blank card number skips the duplicate lookup.
		if (this.valeTroco.getNumeroCartaoExterno() != null && !this.valeTroco.getNumeroCartaoExterno().isEmpty()) {
			// The lookup uses the trimmed card number, while the voucher keeps the text exactly as
			// typed.
			MovimentacaoCreditoEntrada findValeHash = viewModel.findValeHash(valeTroco.getNumeroCartaoExterno().trim());
			if (findValeHash != null) {
				this.setErrorMessage("Já foi lançado um vale com o numero do cartão: " + valeTroco.getNumeroCartaoExterno().trim());
				return;	
			}
		}
		
		// Without a customer, no CreditoCliente is attached to the voucher.
		if (clifor != null) {
			CreditoCliente creditoCliente;

			// A customer with no credit record gets a new one; otherwise the existing record is
			// reloaded by its id.
			if (clifor.getCreditoCliente() == null) {
				CreditoClienteViewModel creditoClienteViewModel = new CreditoClienteViewModel();
				creditoCliente = creditoClienteViewModel.createCreditoCliente(clifor);
			} else {
				CreditoClienteService creditoClienteControl = new CreditoClienteService();
				creditoCliente = creditoClienteControl.findId(clifor.getCreditoCliente()
						.getId());
			}

			this.valeTroco.setCreditoCliente(creditoCliente);
		}

		valeTroco.setObservacao(txtObservacao.getText());
		
		// Reached only after every check passes; this closes the dialog with the OK result.
		super.okPressed();
	}

	/**
	 * Return the initial size of the dialog.
	 */
	@Override
	protected Point getInitialSize() {
		return new Point(460, 340);
	}

	@Override
	public String getTitleDialog() {
		return "Troco em Vale-compra";
	}

	@Override
	public String getMessageDialog() {
		return "Informe o valor do vale-compra referente ao troco da venda";
	}

	@Override
	public Image getImageDialog() {
		return ResourceManager.getPluginImage("venda/money32.png");
	}

	/**
	 * @return the clifor
	 */
	public ClienteFornecedor getClifor() {
		return clifor;
	}

	/**
	 * @param clifor the clifor to set
	 */
	public void setClifor(ClienteFornecedor clifor) {
		this.clifor = clifor;
	}

	/**
	 * @return the valeTroco
	 */
	public MovimentacaoCreditoEntrada getValeTroco() {
		return valeTroco;
	}

	/**
	 * @param valeTroco the valeTroco to set
	 */
	public void setValeTroco(MovimentacaoCreditoEntrada valeTroco) {
		this.valeTroco = valeTroco;
	}

}
