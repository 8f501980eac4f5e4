/*
 * Asks for a report period with two date pickers and keeps the dialog open until both have a
 * value. okPressed copies the picker values into dataInicial and dataFinal, and the caller reads
 * them through the getters once the dialog closes. Title, message and image come from the
 * constructor.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;

import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class ParametroPeriodoRelatoriosDialog extends VelvonorDialog {

	private DateChooserComboAdapter dtInicial;
	private DateChooserComboAdapter dtFinal;
	private Date dataInicial;
	private Date dataFinal;
	private String titulo;
	private String mensagem;
	private Image imagem;

	/**
	 * Supplies a fixed period prompt as the message. The image stays null with this constructor
	 * and with the two-argument one.
	 */
	public ParametroPeriodoRelatoriosDialog(String titulo) {
		this.titulo = titulo;
		this.mensagem = "Informe o per\u00edodo para gerar o relat\u00f3rio";
	}

	public ParametroPeriodoRelatoriosDialog(String titulo, String mensagem) {
		this.titulo = titulo;
		this.mensagem = mensagem;
	}

	public ParametroPeriodoRelatoriosDialog(String titulo, String mensagem, Image imagem) {
		this.titulo = titulo;
		this.mensagem = mensagem;
		this.imagem = imagem;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);

		Composite container = new Composite(area, SWT.NONE);
		// Four columns hold a single row: label, start date, the "até" label and end date.
		container.setLayout(new GridLayout(4, false));
		GridData gdContainer = new GridData(GridData.FILL_BOTH);
		gdContainer.heightHint = 178;
		container.setLayoutData(gdContainer);

		Label lblDataInicial = new Label(container, SWT.NONE);
		lblDataInicial.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblDataInicial.setText("Per\u00edodo");

		dtInicial = new DateChooserComboAdapter(container, DateChooserComboAdapter.TipoDateChooser.INICIO);
		GridData gdDtInicial = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdDtInicial.widthHint = 100;
		dtInicial.setLayoutData(gdDtInicial);

		Label lblDataFinal = new Label(container, SWT.RIGHT);
		lblDataFinal.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblDataFinal.setText("at\u00e9");

		dtFinal = new DateChooserComboAdapter(container, DateChooserComboAdapter.TipoDateChooser.FIM);
		// Only this cell grabs extra width, so both pickers keep their 100-pixel hint and the
		// spare space goes to the right.
		GridData gdDtFinal = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gdDtFinal.widthHint = 100;
		dtFinal.setLayoutData(gdDtFinal);

		return area;
	}

	@Override
	protected void okPressed() {
		// The pickers are read before the check, so after a failed OK the fields hold the null or
		// partial values until the next attempt.
		this.setarData();

		// If either date is missing, the message is shown and the dialog stays open.
		if (this.dataInicial == null || this.dataFinal == null) {
			setErrorMessage("Informe o per\u00edodo");
		} else {
			super.okPressed();
		}
	}

	/** Lê as datas informadas nos campos **/
	private void setarData() {
		this.dataInicial = dtInicial.getValue();
		this.dataFinal = dtFinal.getValue();
	}

	public Date getDataInicial() {
		return this.dataInicial;
	}

	/**
	 * Setting a date here does not touch the pickers; the next okPressed overwrites it with the
	 * picker's value.
	 */
	public void setDataInicial(Date dataInicial) {
		this.dataInicial = dataInicial;
	}

	public Date getDataFinal() {
		return this.dataFinal;
	}

	public void setDataFinal(Date dataFinal) {
		this.dataFinal = dataFinal;
	}

	@Override
	protected Point getInitialSize() {
		return new Point(450, 240);
	}

	@Override
	public String getTitleDialog() {
		return this.titulo;
	}

	@Override
	public String getMessageDialog() {
		return this.mensagem;
	}

	@Override
	public Image getImageDialog() {
		return this.imagem;
	}
}
