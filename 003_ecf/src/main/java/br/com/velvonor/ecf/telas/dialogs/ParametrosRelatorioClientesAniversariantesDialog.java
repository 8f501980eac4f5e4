/*
 * Dialog that asks for a birthday report period and whether to include dependents. The date
 * choosers and checkbox are read only when OK is pressed. If either date is missing, the dialog
 * stays open with an error; otherwise both dates and the checkbox value are stored for the caller
 * to read through the getters after the dialog closes.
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class ParametrosRelatorioClientesAniversariantesDialog extends VelvonorDialog {
    /**
     * Set only by a successful okPressed. It stays false if the dialog is cancelled.
     */
    private boolean mostrarDependente;

    private Date dataInicial;
    private Date dataFinal;

    private DateChooserComboAdapter dtInicial;
    private DateChooserComboAdapter dtFinal;
    private Button btnMostrarDependente;

    public ParametrosRelatorioClientesAniversariantesDialog(Shell parentShell) {
        super(true);


    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayoutData(new GridData(GridData.FILL_BOTH));
        // Five columns: "Período" label, start chooser, "até" label, end chooser, dependents
        // checkbox.
        area.setLayout(new GridLayout(5, false));

        Label lblDataInicial = new Label(area, SWT.NONE);
        lblDataInicial.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
        lblDataInicial.setText("Período");

        dtInicial = new DateChooserComboAdapter(area, DateChooserComboAdapter.TipoDateChooser.INICIO);
        dtInicial.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

        Label lblDataFinal = new Label(area, SWT.RIGHT);
        lblDataFinal.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
        lblDataFinal.setText("até");

        dtFinal = new DateChooserComboAdapter(area, DateChooserComboAdapter.TipoDateChooser.FIM);

        btnMostrarDependente = new Button(area, SWT.CHECK);
        btnMostrarDependente.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
        btnMostrarDependente.setText("Mostrar dependentes");

        return area;
    }


    @Override
    protected void okPressed() {
        // Dates are read before checking, so a retry after the error picks up any corrected
        // values.
        setarData();
        if (dataInicial == null || dataFinal == null) {
            setErrorMessage("Informe o período");
        } else {
            mostrarDependente = btnMostrarDependente.getSelection();
            // The checkbox is read only on success, so a cancelled dialog never changes
            // mostrarDependente.
            super.okPressed();
        }
    }

    /**
     * Copies the chooser values into the fields, overwriting anything set earlier through the
     * setters.
     */
    private void setarData() {
        dataInicial = dtInicial.getValue();
        dataFinal = dtFinal.getValue();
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

    @Override
    protected Point getInitialSize() {
        return new Point(450, 212);
    }

    @Override
    public String getTitleDialog() {
        return "Relatório de aniversariantes";
    }

    @Override
    public String getMessageDialog() {
        return "Informe o período para gerar o relatório de aniversariantes";
    }

    @Override
    public Image getImageDialog() {
        return null;
    }

    public boolean isMostrarDependente() {
        return mostrarDependente;
    }
}
