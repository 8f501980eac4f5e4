/*
 * Builds a dialog that asks for an optional client and a start and end date for a report of notes
 * issued per client. The client buttons set or clear the cliente field and its read-only text
 * directly, and the dates are read from the date adapters only when OK is pressed. okPressed keeps
 * the dialog open with an error unless both dates are present, and the caller then reads the
 * results through the getters.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;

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
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ParametrosRelatorioNotaClienteDialog extends VelvonorDialog {
	private Text txtCliente;
	/**
	 * Null means no client was chosen, which the dialog message allows.
	 */
	private ClienteFornecedor cliente;
	private DateChooserComboAdapter dtInicial;
	private DateChooserComboAdapter dtFinal;
	/**
	 * Filled only by setarData during okPressed; both dates are null until OK is first pressed.
	 */
	private Date dataInicial;
	private Date dataFinal;
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Composite container = new Composite(area, SWT.NONE);
		// Four columns: label, text and two buttons. Each date row pads its last two cells with
		// empty labels.
		container.setLayout(new GridLayout(4, false));
		container.setLayoutData(new GridData(GridData.FILL_BOTH));

		Label lblCliente = new Label(container, SWT.NONE);
		lblCliente.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblCliente.setText("Cliente");

		txtCliente = new Text(container, SWT.BORDER);
		txtCliente.setEditable(false);
		txtCliente.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		Button btnSelecionar = formToolkit.createButton(container, "", SWT.NONE);
		btnSelecionar.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(final SelectionEvent e) {
				ClienteFornecedor cf = DialogHelper.openClienteFornecedorAllTipoSelectionDialog();

				// A null result leaves the current client and text unchanged, unlike the clear
				// button. Otherwise the text shows the nome fantasia and the CPF/CNPJ.
				if (cf != null) {
					cliente = cf;
					txtCliente.setText(cliente.getNomeFantasia() + " - " + cliente.getCpfCnpj());
				}
			}
		});
		btnSelecionar.setImage(ImageEnum.ICONE_BUSCAR.getImage());

		Button btnLimpar = formToolkit.createButton(container, "", SWT.NONE);
		btnLimpar.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(final SelectionEvent e) {
				cliente = null;
				txtCliente.setText("");
			}
		});

		btnLimpar.setImage(ImageEnum.ICONE_LIMPAR.getImage());

		Label lblDataInicial = new Label(container, SWT.NONE);
		lblDataInicial.setText("Data inicial");

		dtInicial = new DateChooserComboAdapter(container, DateChooserComboAdapter.TipoDateChooser.INICIO);
		GridData gdDtInicial = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gdDtInicial.widthHint = 90;
		dtInicial.setLayoutData(gdDtInicial);
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);

		Label lblDataFinal = new Label(container, SWT.NONE);
		lblDataFinal.setText("Data final");

		dtFinal = new DateChooserComboAdapter(container, DateChooserComboAdapter.TipoDateChooser.FIM);
		GridData gdDtFinal = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gdDtFinal.widthHint = 90;
		dtFinal.setLayoutData(gdDtFinal);
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);

		return area;
	}

	@Override
	protected Point getInitialSize() {
		return new Point(484, 271);
	}

	@Override
	protected void okPressed() {
		// The dates are captured before validation, so the getters hold the latest widget values
		// even when OK is refused.
		setarData();

		// If either date is missing, the error is shown and the dialog stays open.
		if ((dataInicial == null) || (dataFinal == null)) {
			this.setErrorMessage("Informe o período");
		} else {
			super.okPressed();
		}
	}

	private void setarData() {
		this.dataInicial = dtInicial.getValue();
		this.dataFinal = dtFinal.getValue();
	}

	public Date getDataFinal() {
		return dataFinal;
	}

	public Date getDataInicial() {
		return dataInicial;
	}

	public ClienteFornecedor getCliente() {
		return cliente;
	}

	@Override
	public String getTitleDialog() {
		return "Notas emitidas por cliente";
	}

	@Override
	public String getMessageDialog() {
		return "Selecione um cliente (ou nenhum) e o período";
	}

	@Override
	public Image getImageDialog() {
		return null;
	}
}
