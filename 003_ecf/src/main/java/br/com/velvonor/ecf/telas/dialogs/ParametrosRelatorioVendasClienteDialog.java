/*
 * Collects the filters for the sales-by-customer report: an optional customer picked through a
 * selection dialog and a required date period. The customer is stored as soon as it is selected.
 * The dates are read from the pickers when OK is pressed, and the dialog stays open with an error
 * message until both are filled in.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter.TipoDateChooser;

import java.util.Date;

import org.eclipse.swt.SWT;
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

public class ParametrosRelatorioVendasClienteDialog extends VelvonorDialog {
	/**
	 * Read-only display of the chosen customer; the customer object itself lives in the cliente
	 * field.
	 */
	private Text text;
	private ClienteFornecedor cliente;
	private DateChooserComboAdapter dtInicial;
	private DateChooserComboAdapter dtFinal;
	private Date dataInicial;
	private Date dataFinal;

	public ParametrosRelatorioVendasClienteDialog() {
		super(true);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		// Three columns per row: label, field, button. The date rows fill the third cell with an
		// empty label so the next row starts in column one.
		container.setLayout(new GridLayout(3, false));

		Label lblCliente = new Label(container, SWT.NONE);
		lblCliente.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblCliente.setText("Cliente");

		text = new Text(container, SWT.BORDER);
		text.setEditable(false);
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		Button btnSelecionar = new Button(container, SWT.NONE);
		btnSelecionar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ClienteFornecedor cf = DialogHelper.openClienteFornecedorAllTipoSelectionDialog();
				// When the selection dialog returns null, the previous customer and its text are
				// kept as they were.
				if (cf != null) {
					cliente = cf;
					// Displayed as trade name, a dash and the CPF/CNPJ, taken from the selected
					// customer.
					text.setText(cliente.getNomeFantasia() + " - " + cliente.getCpfCnpj());
				}
			}
		});
		btnSelecionar.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		btnSelecionar.setText("Selecionar");

		Label lblDataInicial = new Label(container, SWT.NONE);
		lblDataInicial.setText("Data inicial");

		dtInicial = new DateChooserComboAdapter(container, TipoDateChooser.INICIO);
		GridData gd_dtInicial = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		// Limits the picker to 90 pixels instead of letting it stretch across the grabbed column.
		gd_dtInicial.widthHint = 90;
		dtInicial.setLayoutData(gd_dtInicial);
		// Filler for the third column of the start-date row.
		new Label(container, SWT.NONE);

		Label lblDataFinal = new Label(container, SWT.NONE);
		lblDataFinal.setText("Data final");

		dtFinal = new DateChooserComboAdapter(container, TipoDateChooser.FIM);
		GridData gd_dtFinal = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_dtFinal.widthHint = 90;
		dtFinal.setLayoutData(gd_dtFinal);
		new Label(container, SWT.NONE);

		return container;
	}

	@Override
	protected Point getInitialSize() {
		return new Point(490, 260);
	}

	@Override
	protected void okPressed() {
		setarData();
		// The dates are captured first so the check sees the current picker values. If either is
		// null, for example when a start date is set but the end is empty, the error is shown and
		// super.okPressed is skipped, so the dialog stays open.
		if (dataInicial == null || dataFinal == null)
			setErrorMessage("Informe o período");
		else
			super.okPressed();
	}

	private void setarData(){
		dataInicial = dtInicial.getValue();
		dataFinal = dtFinal.getValue();
	}

	public Date getDataFinal() {
		return dataFinal;
	}

	public Date getDataInicial() {
		return dataInicial;
	}

	/**
	 * May be null when no customer was chosen.
	 */
	public ClienteFornecedor getCliente() {
		return cliente;
	}

	@Override
	public String getTitleDialog() {
		return "Vendas por cliente";
	}

	@Override
	public String getMessageDialog() {
		return "Selecione um cliente (ou nenhum) e o período de datas";
	}

	@Override
	public Image getImageDialog() {
		return null;
	}
}
