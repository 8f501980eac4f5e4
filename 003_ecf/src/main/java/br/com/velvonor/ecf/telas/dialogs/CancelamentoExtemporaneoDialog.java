/*
 * Shows a warning that the 24-hour cancellation window has passed and asks the user to acknowledge
 * it with a pair of radio buttons before going on. The warning text depends on whether the
 * logged-in company's state is Rio de Janeiro. The radio choice is read only when OK is pressed
 * and is stored in aceitarTermos, which callers read through isAceitarTermos after the dialog
 * closes. If the dialog is cancelled, the flag keeps its earlier value, which is false unless the
 * setter changed it.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.wb.swt.SWTResourceManager;

public class CancelamentoExtemporaneoDialog extends VelvonorDialog {

    /**
     * True only if the accept radio was selected at the moment OK was pressed.
     */
    private boolean aceitarTermos;

    /**
     * Toolkit bound to the default display, used to give the group, the label and the radios form
     * styling.
     */
    private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());

    private Button btnAceitarTermos;

    public CancelamentoExtemporaneoDialog() {
        this.aceitarTermos = false;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(new GridLayout(1, false));

        Group group = new Group(area, SWT.NONE);
        group.setLayout(new GridLayout(1, false));
        GridData gdGroup = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
        gdGroup.heightHint = 95;
        group.setLayoutData(gdGroup);
        formToolkit.adapt(group);
        formToolkit.paintBordersFor(group);

        Label lblAviso = new Label(group, SWT.WRAP);
        GridData gdLblAviso = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
        gdLblAviso.heightHint = 90;
        lblAviso.setLayoutData(gdLblAviso);
        lblAviso.setFont(SWTResourceManager.getFont("", 11, SWT.NORMAL));
        formToolkit.adapt(lblAviso, true, true);
        // The company state is looked up each time the area is built, so the text matches the
        // company logged in at that moment.
        if (EmpresaHelper.getEstadoEmpresaLogada().isRioDeJaneiro()) {
            lblAviso.setText("O prazo para cancelamento regulamentado de 24 horas expirou. Caso opte por continuar "
                    + "com o cancelamento, deverá ser solicitado reabertura do prazo para cancelamento extemporâneo de "
                    + "documentos fiscais eletrônicos através do portal de pagamento da SEFAZ RJ.\n");
        } else {
            lblAviso.setText("O prazo para cancelamento regulamentado de 24 horas expirou. Caso opte por continuar "
                    + "com o cancelamento, o contribuinte estará sujeito à multa de 10% do valor do documento, prevista "
                    + "no artigo 527, IV, do RICMS/2000.");
        }

        // Both radios are children of the same area, so SWT makes them mutually exclusive and
        // selecting one clears the other.
        btnAceitarTermos = new Button(area, SWT.RADIO);
        formToolkit.adapt(btnAceitarTermos, true, true);
        btnAceitarTermos.setText("Estou ciente e desejo continuar");

        Button btnRejeitarTermos = new Button(area, SWT.RADIO);
        // Reject is preselected so that pressing OK without touching the radios yields
        // aceitarTermos false.
        btnRejeitarTermos.setSelection(true);
        formToolkit.adapt(btnRejeitarTermos, true, true);
        btnRejeitarTermos.setText("Não aceito os termos");

        return area;
    }

    @Override
    protected void okPressed() {
        // Read before super.okPressed(), because closing the dialog disposes the widgets and they
        // can no longer be queried afterwards.
        this.aceitarTermos = btnAceitarTermos.getSelection();
        super.okPressed();
    }

    @Override
    protected Point getInitialSize() {
        return new Point(450, 360);
    }

    @Override
    public String getTitleDialog() {
        return "Cancelamento Extemporâneo";
    }

    @Override
    public String getMessageDialog() {
        return "Para prosseguir com o cancelamento da nota você precisa estar de acordo com as informações a seguir";
    }

    @Override
    public Image getImageDialog() {
        return null;
    }

    // getter&setter

    public boolean isAceitarTermos() {
        return aceitarTermos;
    }

    public void setAceitarTermos(boolean aceitarTermos) {
        this.aceitarTermos = aceitarTermos;
    }
}
