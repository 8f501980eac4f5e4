/*
 * Shows a filter dialog for the NFC-e monophasic taxation report, with a start and end date picker
 * on one row and an optional NCM chosen through a tree dialog. The NCM is stored in the ncm field
 * as soon as the search or clear button is clicked, and the read-only text box is refreshed from
 * that field. The dates are copied from the pickers into fields only when OK is pressed, so
 * getDataInicial and getDataFinal reflect the pickers only after the dialog was confirmed. The
 * setters only assign fields and are not pushed into the widgets.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.ncm.NCM;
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
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;

public class ParametrosRelatorioTributacaoMonofasicaNFC extends VelvonorDialog{
	/**
	 * Built when the dialog object is constructed, on the default Display; it creates the NCM
	 * section and its composite and adapts the text and buttons to form styling.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private DateChooserComboAdapter dtInicial;
	private DateChooserComboAdapter dtFinal;
	private Date dataInicial;
	private Date dataFinal;
	private NCM ncm;
	private Text txtNCM;

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		GridLayout gridLayout = (GridLayout) area.getLayout();
		// The cast relies on the superclass returning a Composite that uses a GridLayout. Four
		// columns let the label, picker, label and picker share a single row.
		gridLayout.numColumns = 4;

		Label lblDataInicial = new Label(area, SWT.NONE);
		lblDataInicial.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblDataInicial.setText("Data inicial");

		dtInicial = new DateChooserComboAdapter(area, TipoDateChooser.INICIO);

		Label lblDataFinal = new Label(area, SWT.NONE);
		lblDataFinal.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblDataFinal.setText("Data final");

		dtFinal = new DateChooserComboAdapter(area, TipoDateChooser.FIM);
		dtFinal.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));

		// Four empty labels fill one whole 4-column row, leaving a blank gap between the dates and
		// the NCM section.
		new Label(area, SWT.NONE);
		new Label(area, SWT.NONE);
		new Label(area, SWT.NONE);
		new Label(area, SWT.NONE);

		Section sctnNewSection = formToolkit.createSection(area, ExpandableComposite.TITLE_BAR);
		// Spans all 4 columns so the section takes the full width below the spacer row.
		sctnNewSection.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1));
		formToolkit.paintBordersFor(sctnNewSection);
		sctnNewSection.setText("NCM");

		Composite compositeNCM = formToolkit.createComposite(sctnNewSection, SWT.NONE);
		formToolkit.paintBordersFor(compositeNCM);
		sctnNewSection.setClient(compositeNCM);
		// Three columns hold the text box, the search button and the clear button in one row.
		compositeNCM.setLayout(new GridLayout(3, false));

		txtNCM = new Text(compositeNCM, SWT.BORDER);
		// Disabled so the NCM can only change through the two buttons, which keeps the text in
		// step with the ncm field.
		txtNCM.setEnabled(false);
		txtNCM.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtNCM, true, true);

		Button btnBuscarNCM = new Button(compositeNCM, SWT.NONE);
		btnBuscarNCM.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The returned value replaces ncm unconditionally, so if the helper returns null
				// the previous NCM is cleared, just as the clear button does.
				ncm = DialogHelper.openNCMTreeDialog();
				atualizarInformacaoNCM();
			}
		});
		btnBuscarNCM.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnBuscarNCM, true, true);

		Button btnLimparNCM = new Button(compositeNCM, SWT.NONE);
		btnLimparNCM.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ncm = null;
				atualizarInformacaoNCM();
			}
		});
		btnLimparNCM.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/funcoes/clear16.png"));
		formToolkit.adapt(btnLimparNCM, true, true);

		return area;
	}

	@Override
	protected void okPressed() {
		// The dates must be read before super.okPressed, because the standard dialog closes and
		// disposes its widgets there, after which only the fields remain readable.
		setarData();
		super.okPressed();
	}

	private void atualizarInformacaoNCM() {
		// A null NCM shows as an empty string, so both clearing and an empty search result blank
		// the box.
		txtNCM.setText(ncm != null ? ncm.getCodigoDescricao() : "");
	}

	private void setarData() {
		dataInicial = dtInicial.getValue();
		dataFinal = dtFinal.getValue();
	}

	public Date getDataInicial() {
		return dataInicial;
	}

	public Date getDataFinal() {
		return dataFinal;
	}

	public NCM getNcm() {
		return ncm;
	}

	public void setDataInicial(Date dataInicial) {
		this.dataInicial = dataInicial;
	}

	public void setDataFinal(Date dataFinal) {
		this.dataFinal = dataFinal;
	}

	public void setNcm(NCM ncm) {
		this.ncm = ncm;
	}

	@Override
	protected Point getInitialSize() {

		// Fixed initial width and height in pixels.
		return new Point(369, 321);
	}

	@Override
	public String getTitleDialog() {

		return "Relatório de tributação monofásica NFC-e";
	}

	@Override
	public String getMessageDialog() {

		return "Preencha os filtros para gerar o relatório";
	}

	@Override
	public Image getImageDialog() {

		return null;
	}
}
