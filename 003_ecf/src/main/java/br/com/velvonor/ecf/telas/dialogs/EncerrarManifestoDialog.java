/*
 * Asks the user to pick, from a list the caller supplies, the municipality where a manifest was
 * closed. The list fills a read-only combo that starts on its first entry; okPressed copies the
 * selection into municipioEncerramento and closes only when something is selected, so
 * getMunicipioEncerramento is meaningful only after the dialog returned OK.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.dominio.modelo.localizacao.Municipio;
import br.com.velvonor.ecf.telas.notifier.cache.ImageCache;

import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class EncerrarManifestoDialog extends VelvonorDialog {
	private static Logger log = Logger.getLogger(EncerrarManifestoDialog.class);
	private List<Municipio> municipio;
	private Municipio municipioEncerramento;
	private ComboViewer cvMunicipio;

	/**
	 * The list is only stored here; it becomes the combo input in createDialogArea.
	 */
	public EncerrarManifestoDialog(List<Municipio> municipio) {
		this.municipio = municipio;
	}

	/**
	 * Create contents of the dialog.
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		container.setLayout(new GridLayout(2, false));
		{
			Label lblMunicpioDeEncerramento = new Label(container, SWT.NONE);
			lblMunicpioDeEncerramento.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
			lblMunicpioDeEncerramento.setText("Município de encerramento");
		}
		{
			cvMunicipio = new ComboViewer(container, SWT.READ_ONLY);
			Combo comboMunicipio = cvMunicipio.getCombo();
			cvMunicipio.setContentProvider(ArrayContentProvider.getInstance());
			cvMunicipio.setInput(municipio);
			cvMunicipio.setLabelProvider(new ColumnLabelProvider() {
				@Override
				public String getText(Object element) {
					// Each entry is shown by its municipality-with-state label.
					return ((Municipio) element).getMunicipioSiglaEstado();
				}
			});
			comboMunicipio.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			// Preselects the first municipality so OK works without opening the combo; with an
			// empty list SWT ignores the out-of-range index and nothing is selected.
			comboMunicipio.select(0);
		}
		return container;
	}

	@Override
	protected Point getInitialSize() {
		return new Point(380, 210);
	}

	@Override
	protected void okPressed() {
		try {
			municipioEncerramento = (Municipio) SelectionHelper.getObject(cvMunicipio.getSelection());
			// No selection, for example from an empty list, keeps the dialog open with a prompt
			// instead of returning a null municipality.
			if(municipioEncerramento == null){	
				setErrorMessage("Selecione o município de encerramento");
				return;				
			}
		} catch (Exception ex) {
			setErrorMessage(ex.getMessage());
			log.error(ex);
			return;
		}
		super.okPressed();
	}

	@Override
	public String getTitleDialog() {
		return "Município de encerramento";
	}

	@Override
	public String getMessageDialog() {
		return "Informe o município onde encerrou o manifesto";
	}

	@Override
	public Image getImageDialog() {
		return ImageCache.getImage("veiculoCte/truck32.png");
	}

	public Municipio getMunicipioEncerramento() {
		return municipioEncerramento;
	}
}
