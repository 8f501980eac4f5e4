/*
 * Lets the user edit one vehicle of a carrier. The dialog fills its fields from the Veiculo and
 * Transportador it holds, and on OK it copies the typed values back into that same Veiculo.
 * Whether the carrier is foreign (isExterior) changes several steps: it picks the plate widget and
 * disables the municipality field. In okPressed it also replaces the municipality with the
 * carrier's and blanks the ANTT code. OK is refused while another registered vehicle owns the
 * typed plate or while validar rejects the vehicle, and callers read the result through
 * getVeiculo.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.TransportadorViewModel;
import br.com.velvonor.ecf.dominio.modelo.transportador.Transportador;
import br.com.velvonor.ecf.dominio.modelo.transportador.Veiculo;
import br.com.velvonor.ecf.telas.widgets.MunicipioAutoComplete;
import br.com.velvonor.ecf.telas.widgets.NumberTextField;
import br.com.velvonor.ecf.telas.widgets.PlacaVeiculoTextField;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.ResourceManager;

public class VeiculoDialog extends VelvonorDialog {
	private Text txtAntt;
	private Text txtPlaca;

	/**
	 * The no-argument constructor keeps these defaults, a blank vehicle and a non-null carrier.
	 * The other constructor replaces both, and transp may be null, which each use of transportador
	 * below checks.
	 */
	private Veiculo veiculo = new Veiculo();
	private Transportador transportador = new Transportador();
	private TransportadorViewModel transportadorViewModel = new TransportadorViewModel();

	public VeiculoDialog() {

	}
	
	public VeiculoDialog(Veiculo veiculo, Transportador transp) {
		this.veiculo = veiculo;
		this.transportador = transp;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Composite container = new Composite(area, SWT.NONE);
		container.setLayout(new GridLayout(2, false));
		container.setLayoutData(new GridData(GridData.FILL_BOTH));

		Label lblCdigoAntt = new Label(container, SWT.NONE);
		lblCdigoAntt.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblCdigoAntt.setText("Código ANTT");

		txtAntt = new NumberTextField(container, SWT.BORDER);
		GridData gdTxtAntt = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gdTxtAntt.widthHint = 150;
		txtAntt.setTextLimit(10);
		txtAntt.setLayoutData(gdTxtAntt);

		Label lblPlava = new Label(container, SWT.NONE);
		lblPlava.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblPlava.setText("Placa");

		// Foreign carriers get a plain text box capped at 7 characters. Otherwise a
		// PlacaVeiculoTextField is used, with no limit set here.
		if (transportador != null && transportador.isExterior()) {
			txtPlaca = new Text(container, SWT.BORDER);
			txtPlaca.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			txtPlaca.setToolTipText("Informe somente as letras e números da placa do veículo.");
			txtPlaca.setMessage("Ex: APL2018");
			txtPlaca.setTextLimit(7);
		} else {
			txtPlaca = new PlacaVeiculoTextField(container);
			txtPlaca.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			txtPlaca.setToolTipText("Informe somente as letras e números da placa do veículo.");
			txtPlaca.setMessage("Ex: APL2018");
		}

		Label lblMunicipio = new Label(container, SWT.NONE);
		lblMunicipio.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblMunicipio.setText("Municipio");

		Text txtMunicipio = new Text(container, SWT.BORDER);
		txtMunicipio.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		if (transportador != null) {
			// A foreign carrier cannot type a municipality because okPressed assigns the carrier's
			// own. With a null carrier the field stays enabled.
			txtMunicipio.setEnabled(!transportador.isExterior());
		} 
		
		// okPressed never reads txtMunicipio, so the municipality reaches the vehicle only through
		// this object, which is given the vehicle itself, or through the default below.
		new MunicipioAutoComplete(txtMunicipio, veiculo);

		if (veiculo.getCodigoAntt() != null && !veiculo.getCodigoAntt().isEmpty()) {
			txtAntt.setText(veiculo.getCodigoAntt());
		}
		if (veiculo.getPlaca() != null && !veiculo.getPlaca().isEmpty()) {
			txtPlaca.setText(veiculo.getPlaca());
		}
		if (veiculo.getMunicipio() != null) {
			txtMunicipio.setText(veiculo.getMunicipio().getMunicipioSiglaEstado());
		} else if (transportador != null && transportador.getMunicipio() != null) {
			txtMunicipio.setText(transportador.getMunicipio().getMunicipioSiglaEstado());
			veiculo.setMunicipio(transportador.getMunicipio());
		}

		return area;
	}

	@Override
	protected Point getInitialSize() {
		return new Point(350, 277);
	}

	@Override
	protected void okPressed() {
		// The ANTT code is copied before any check, so it stays on the vehicle even when the
		// method returns early below.
		veiculo.setCodigoAntt(txtAntt.getText());
		Veiculo temp = transportadorViewModel.findVeiculo(txtPlaca.getText());
		// A plate already registered to another vehicle is rejected; a new vehicle with id null
		// counts as another vehicle.
		if(temp != null && (veiculo.getId() == null || !temp.getId().equals(veiculo.getId()))) {
			NotifierHelper.notifyWarn("Atenção!", "Já existe um veículo cadastrado com essa placa!");
			return;
		}else {
			veiculo.setPlaca(txtPlaca.getText());
		}
		// For a foreign carrier the ANTT code copied at the top is cleared again, so validar sees
		// the carrier's municipality and an empty code, not what was typed.
		if (transportador != null && transportador.isExterior()) {
			veiculo.setMunicipio(transportador.getMunicipio());
			veiculo.setCodigoAntt("");
		}
		try {
			// A ValidationException keeps the dialog open with its message shown through
			// setErrorMessage. Only a vehicle that passes reaches super.okPressed.
			validar(veiculo);
		} catch (ValidationException e) {
			setErrorMessage(e.getMessage());
			return;
		}
		super.okPressed();
	}

	/**
	 * Returns the same object given to or created by the constructor, as updated by
	 * createDialogArea and okPressed.
	 */
	public Veiculo getVeiculo() {
		return veiculo;
	}

	@Override
	public String getTitleDialog() {
		return "Veículo";
	}

	@Override
	public String getMessageDialog() {
		return "Insira os dados do veículo";
	}

	@Override
	public Image getImageDialog() {
		return ResourceManager.getPluginImage("transportadora/transp32.png");
	}
}
