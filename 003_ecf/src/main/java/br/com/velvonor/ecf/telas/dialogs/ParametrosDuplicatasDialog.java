/*
 * Collects the parameters for the paid-duplicates report: an optional client and a required start
 * and end date. The client can only come from the search dialog opened by the search button, and
 * the clear button sets it back to null. The two date choosers are read only when OK is pressed.
 * okPressed copies the chooser values into dataInicial and dataFinal and closes the dialog only
 * when both are set. After an OK result the caller reads both dates, and a client that may be
 * null, through the getters.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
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
import org.eclipse.wb.swt.ResourceManager;

public class ParametrosDuplicatasDialog extends VelvonorDialog {

	private Text txtCliente;
	/**
	 * Client returned by the search; null when none was chosen or after the clear button was
	 * pressed.
	 */
	private ClienteFornecedor selecionado;
	private Button btnSelecionar;
	/**
	 * Filled from the start chooser only in okPressed; until then it holds null or whatever the
	 * setter stored.
	 */
	private Date dataInicial;
	private Date dataFinal;
	private DateChooserComboAdapter dtInicial;
	private DateChooserComboAdapter dtFinal;

	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Button btnLimpar;

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Composite container = new Composite(area, SWT.NONE);
		// Seven columns. The client row is label, text spanning four, search button and clear
		// button (1+4+1+1). Each date row is label, chooser and five empty labels (1+1+5).
		container.setLayout(new GridLayout(7, false));
		GridData gd_container = new GridData(GridData.FILL_BOTH);
		gd_container.widthHint = 472;
		container.setLayoutData(gd_container);

		Label lblCliente = new Label(container, SWT.NONE);
		lblCliente.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
		lblCliente.setText("Cliente");

		txtCliente = new Text(container, SWT.BORDER);
		// Read-only and disabled, so the shown text can only come from a search result; the text
		// never feeds back into selecionado.
		txtCliente.setEditable(false);
		txtCliente.setEnabled(false);
		GridData gd_txtCliente = new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1);
		gd_txtCliente.widthHint = 199;
		txtCliente.setLayoutData(gd_txtCliente);

		btnSelecionar = new Button(container, SWT.NONE);
		btnSelecionar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				selecaoDeCliente();
			}
		});
		btnSelecionar.setImage(ImageEnum.ICONE_BUSCAR.getImage());

		btnLimpar = formToolkit.createButton(container, "", SWT.NONE);
		btnLimpar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Clearing drops the client reference as well as the shown text, so getSelecionado
				// returns null afterwards.
				selecionado = null;
				txtCliente.setText("");
			}
		});
		btnLimpar.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/funcoes/clear16.png"));

		Label lblNewLabel = new Label(container, SWT.NONE);
		lblNewLabel.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
		lblNewLabel.setText("Data inicial");

		dtInicial = new DateChooserComboAdapter(container, DateChooserComboAdapter.TipoDateChooser.INICIO);
		GridData gd_dtInicial = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_dtInicial.widthHint = 90;
		dtInicial.setLayoutData(gd_dtInicial);

		// These five empty labels fill the rest of the seven-column row, so Data final starts on a
		// new row.
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);
		Label lblNewLabel_1 = new Label(container, SWT.NONE);
		lblNewLabel_1.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
		lblNewLabel_1.setText("Data final");

		dtFinal = new DateChooserComboAdapter(container, DateChooserComboAdapter.TipoDateChooser.FIM);
		GridData gd_dtFinal = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_dtFinal.widthHint = 90;
		dtFinal.setLayoutData(gd_dtFinal);

		// Same padding for the last row, keeping the grid at seven cells per row.
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);

		return area;
	}

	/**
	 * Opens the client search; a cancelled search keeps both selecionado and the text on the
	 * previous client until cleared.
	 */
	protected void selecaoDeCliente() {
		try {
			ClienteFornecedor escolhido = DialogHelper.openClienteFornecedorAllTipoSelectionDialog();
			if (escolhido != null) {
				selecionado = escolhido;
				String cpf = selecionado.getCpfCnpj();
				String nome = selecionado.getNomeFantasia();
				txtCliente.setText(nome + " - " + cpf);
			}
		} catch (Exception e1) {
			// Any failure while searching or reading the chosen client is shown as an error status
			// and the dialog stays open.
			MessageHelper.openErrorStatus("Ocorreu um erro ao selecionar o cliente", e1.getMessage(), ExceptionHelper.getStackTrace(e1));
		}
	}

	@Override
	protected void okPressed() {
		// The choosers are read first, so dates stored earlier through the setters are replaced by
		// whatever the choosers hold.
		setarData();
		// If either date is missing, the error appears in the dialog and super.okPressed is not
		// called, so the dialog stays open for correction.
		if (dataInicial == null || dataFinal == null) {
			setErrorMessage("Informe o período");
		} else {
			super.okPressed();
		}
	}

	@Override
	protected Point getInitialSize() {
		return new Point(373, 277);
	}

	public ClienteFornecedor getSelecionado() {
		return selecionado;
	}

	/**
	 * Only sets the field. txtCliente is not updated, so a client set this way is not shown in the
	 * dialog.
	 */
	public void setSelecionado(ClienteFornecedor selecionado) {
		this.selecionado = selecionado;
	}

	public Date getDataInicial() {
		return dataInicial;
	}

	public void setDataInicial(Date dataInicial) {
		this.dataInicial = dataInicial;
	}

	public Date getDataFinal() {
		return dataFinal;
	}

	public void setDataFinal(Date dataFinal) {
		this.dataFinal = dataFinal;
	}

	private void setarData() {
		this.dataInicial = dtInicial.getValue();
		this.dataFinal = dtFinal.getValue();
	}

	@Override
	public String getTitleDialog() {
		return "Relatório de duplicatas pagas";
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
