/*
 * Edits the number of a Serie passed in by the caller and checks it before closing.
 * createDialogArea copies the current number into a numeric field and then clears it on the
 * object. okPressed sets the number again only from non-empty text, rejects a number the service
 * already finds, runs validar and shows a success notice. Cancel reverts pending entity changes
 * through EntityManagerHelper.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.services.SerieService;
import br.com.velvonor.ecf.dominio.modelo.serie.Serie;
import br.com.velvonor.ecf.telas.widgets.NumberTextField;

import org.apache.log4j.Logger;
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

public class SerieDialog extends VelvonorDialog {
	private Text txtSerie;
	private Logger log = Logger.getLogger(getClass());
	private Serie serie;
	private SerieService service;

	public SerieDialog() {
	}

	public SerieDialog(Serie serie) {
		this.serie = serie;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(2, false));

		Label lblSerie = new Label(area, SWT.NONE);
		lblSerie.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false, 1, 1));
		lblSerie.setText("Série");

		txtSerie = new NumberTextField(area, SWT.BORDER);
		txtSerie.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		// Requires serie to be set through the constructor or setSerie before the dialog opens.
		if (serie.getSerie() != null)
			txtSerie.setText(serie.getSerie().toString());
		// Cleared so that after OK the value comes only from the field; an empty field leaves it
		// null.
		serie.setSerie(null);

		return area;
	}

	@Override
	protected Point getInitialSize() {
		return new Point(280, 200);
	}

	@Override
	protected void okPressed() {
		try {

			if (txtSerie.getText().length() != 0) {
				// Text such as "12a", or a number beyond the long range, throws
				// NumberFormatException, which is caught below and shown as a message.
				serie.setSerie(Long.parseLong(txtSerie.getText()));
			}

			service = new SerieService();
			// A true result means the number is already registered. The ValidationException is
			// then shown as the dialog's error message.
			if (service.findSerieByCodigo(serie.getSerie())) {
				throw new ValidationException("A série já está cadastrada.", null);
			}
			validar(serie);
			NotifierHelper.notifySuccess("Salvo com sucesso", "A série foi salva com sucesso.");
		} catch (ValidationException e) {
			// Returning here skips super.okPressed, so the dialog stays open for correction.
			setErrorMessage(e.getMessage());
			return;
		}  catch (NumberFormatException e) {
			setErrorMessage("Série deve conter apenas números");
			return;
		} catch (Exception e) {
			// Other failures are logged and shown to the user as an error notification.
			log.error("Erro ao salvar a série", e);
			NotifierHelper.notifyErro("Ocorreu um erro", "Ocorreu um erro ao salvar a série", e);
		}

		super.okPressed();
	}

	@Override
	protected void cancelPressed() {
		// Discards pending entity changes before the dialog closes.
		EntityManagerHelper.revertChanges();
		super.cancelPressed();
	}

	public Serie getSerie() {
		return serie;
	}

	public void setSerie(Serie serie) {
		this.serie = serie;
	}

	@Override
	public String getTitleDialog() {
		return "Série";
	}

	@Override
	public String getMessageDialog() {
		return "Adicionar ou editar a série";
	}

	@Override
	public Image getImageDialog() {
		return ResourceManager.getPluginImage("serie/serie32.png");
	}
}
