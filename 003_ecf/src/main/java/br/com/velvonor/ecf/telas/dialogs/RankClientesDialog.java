/*
 * Collects a date range and a sort direction for a client ranking report. The dialog area has two
 * date choosers and two radio buttons; okPressed copies their values into plain fields before
 * closing, so the getters stay usable after the widgets are gone. Callers open the dialog and then
 * read the dates and the maiorValor/menorValor flags.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;

import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class RankClientesDialog extends VelvonorDialog {
	
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	
	// Controles
    private DateChooserComboAdapter dtInicial;
    private DateChooserComboAdapter dtFinal;

    // Valores
    private Date dateInicial;
    private Date dateFinal;
    private boolean maiorValor;
    private boolean menorValor;

	private Button btnMaiorValorDe;
	private Button btnMenorValorDe;
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		setTituloSection("Período");
        // Four columns: the initial and final date labels with their choosers fill the first row.
        area.setLayout(new GridLayout(4, false));
		
		Label lblDataInicial = new Label(area, SWT.NONE);
		lblDataInicial.setText("Data inicial");
		
		dtInicial = new DateChooserComboAdapter(area, DateChooserComboAdapter.TipoDateChooser.INICIO);
        
		Label lblDataFinal = new Label(area, SWT.NONE);
		formToolkit.adapt(lblDataFinal, true, true);
		lblDataFinal.setText("Data final");
		
		dtFinal = new DateChooserComboAdapter(area, DateChooserComboAdapter.TipoDateChooser.FIM);
		
		Section sctnOrdenar = formToolkit.createSection(area, Section.TITLE_BAR);
		GridData gd_sctnOrdenar = new GridData(SWT.FILL, SWT.TOP, true, false, 5, 1);
		gd_sctnOrdenar.heightHint = 68;
		gd_sctnOrdenar.widthHint = 321;
		sctnOrdenar.setLayoutData(gd_sctnOrdenar);
		formToolkit.paintBordersFor(sctnOrdenar);
		sctnOrdenar.setText("Ordenar");
		
		Composite composite = new Composite(sctnOrdenar, SWT.NONE);
		formToolkit.adapt(composite);
		formToolkit.paintBordersFor(composite);
		sctnOrdenar.setClient(composite);
		composite.setLayout(new GridLayout(2, false));
		
		// Both radios share one composite, so they are mutually exclusive; with this one
		// preselected, exactly one of maiorValor and menorValor ends up true.
		btnMaiorValorDe = new Button(composite, SWT.RADIO);
		btnMaiorValorDe.setSelection(true);
		formToolkit.adapt(btnMaiorValorDe, true, true);
		btnMaiorValorDe.setText("Maior valor de compra");
		
		btnMenorValorDe = new Button(composite, SWT.RADIO);
		formToolkit.adapt(btnMenorValorDe, true, true);
		btnMenorValorDe.setText("Menor valor de compra");
		
		return area;
	}
	
	@Override
	protected void okPressed() {
		// Read before super.okPressed, which closes the dialog and disposes the widgets these
		// values come from.
		dateInicial = dtInicial.getValue();
		dateFinal = dtFinal.getValue();
		maiorValor = btnMaiorValorDe.getSelection();
		menorValor = btnMenorValorDe.getSelection();
		
		super.okPressed();
	}
	
	public Date getDateInicial() {
		return dateInicial;
	}

	/**
	 * The setters change only the stored snapshot; a later okPressed overwrites them from the
	 * widgets.
	 */
	public void setDateInicial(Date dateInicial) {
		this.dateInicial = dateInicial;
	}

	public Date getDateFinal() {
		return dateFinal;
	}

	public void setDateFinal(Date dateFinal) {
		this.dateFinal = dateFinal;
	}

	public boolean isMaiorValor() {
		return maiorValor;
	}

	public void setMaiorValor(boolean maiorValor) {
		this.maiorValor = maiorValor;
	}

	public boolean isMenorValor() {
		return menorValor;
	}

	public void setMenorValor(boolean menorValor) {
		this.menorValor = menorValor;
	}

	@Override
	protected Point getInitialSize() {
		return new Point(385, 273);
	}

	@Override
	public String getTitleDialog() {
		return "Rank de clientes";
	}

	@Override
	public String getMessageDialog() {
		return "Gerar relatório de rank clientes pelo valor de compra";
	}

	@Override
	public Image getImageDialog() {
		return null;
	}
}
