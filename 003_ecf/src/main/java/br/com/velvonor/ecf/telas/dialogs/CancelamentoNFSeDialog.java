/*
 * Asks for the justification of an NFS-e cancellation. For municipalities whose provider is
 * ISS_NET or whose standard is MAISISS, it also asks for a reason chosen from
 * MotivoCancelamentoISSNETEnum. isInformarMotivoCancelamento is evaluated both when the area is
 * built and when OK is pressed, and the combo exists only when it returns true. okPressed checks
 * for a length of 15 to 1000 characters and for a reason selection, then stores justificativa and
 * codigo. codigo stays null when no reason is asked for.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.emissornfse.shared.enums.MotivoCancelamentoISSNETEnum;
import br.com.velvonor.emissornfse.shared.enums.PadraoProvedorNfseEnum;
import br.com.velvonor.emissornfse.shared.enums.ProvedorNFSeEnum;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.ResourceManager;

public class CancelamentoNFSeDialog extends VelvonorDialog {

    private Label lblJustificativa;
    private Text txtJustificativa;

    private String justificativa;
    /**
     * Code of the chosen reason, set only on a successful OK in ISS_NET or MAISISS mode.
     */
    private String codigo;
    private ComboViewer comboViewer;

    public CancelamentoNFSeDialog() {

    }

    private boolean isInformarMotivoCancelamento() {
        // Reads the logged-in company's NFS-e municipality preference on every call; either
        // condition alone is enough to require a reason.
        if (PreferenciaHelper.getPreferenciaEmpresaLogada().getMunicipioNFSe().getProvedor().equals(ProvedorNFSeEnum.ISS_NET) || PreferenciaHelper.getPreferenciaEmpresaLogada().getMunicipioNFSe().getPadrao().equals(PadraoProvedorNfseEnum.MAISISS)) {
            return true;
        }
        return false;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        setTitle("Informe o motivo do cancelamento");

        Composite area = (Composite) super.createDialogArea(parent);
        Composite container = new Composite(area, SWT.NONE);
        // Three columns: a label, an empty spacer label, then the input; each row adds a spacer so
        // that the input lands in the third column.
        container.setLayout(new GridLayout(3, false));
        container.setLayoutData(new GridData(GridData.FILL_BOTH));

        if (isInformarMotivoCancelamento()) {
            Label lblMotivo = new Label(container, SWT.NONE);
            lblMotivo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
            lblMotivo.setText("Motivo");
            new Label(container, SWT.NONE);

            // READ_ONLY so that only enum constants can be chosen. Nothing is preselected, so
            // okPressed must handle an empty selection.
            comboViewer = new ComboViewer(container, SWT.READ_ONLY);
            comboViewer.setContentProvider(ArrayContentProvider.getInstance());
            comboViewer.setLabelProvider(new LabelProvider() {
                @Override
                public String getText(Object element) {
                    // The combo shows getCodigoMensagem for each constant, while okPressed stores
                    // getCodigo.
                    return ((MotivoCancelamentoISSNETEnum) element).getCodigoMensagem();
                }
            });
            comboViewer.setInput(MotivoCancelamentoISSNETEnum.values());
            Combo combo = comboViewer.getCombo();
            combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        }

        lblJustificativa = new Label(container, SWT.NONE);
        lblJustificativa.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, true, 1, 1));
        lblJustificativa.setText("Justificativa");
        new Label(container, SWT.NONE);

        txtJustificativa = new Text(container, SWT.BORDER | SWT.WRAP | SWT.MULTI);
        GridData gdTxtJustificativa = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
        gdTxtJustificativa.heightHint = 62;
        txtJustificativa.setLayoutData(gdTxtJustificativa);
        return area;
    }

    @Override
    protected Point getInitialSize() {
        return new Point(450, 280);
    }

    @Override
    protected void okPressed() {
        // Trimmed first, so leading and trailing spaces count neither toward emptiness nor toward
        // the 15-character minimum.
        justificativa = txtJustificativa.getText().trim();
        if (justificativa == null || justificativa.isEmpty()) {
            setErrorMessage("Favor informar a justificativa do cancelamento");
            return;
        } else {
            if (justificativa.length() < 15) {
                setErrorMessage("Justificativa muito curta!");
                return;
            }
            // The upper limit is 1000 here, matching the text returned by getMessageDialog.
            if (justificativa.length() > 1000) {
                setErrorMessage("Justificava muito extensa");
                return;
            }

            if (isInformarMotivoCancelamento()) {
                // A null result means no reason was chosen; the dialog then stays open with an
                // error and codigo is left unset.
                MotivoCancelamentoISSNETEnum selecao = (MotivoCancelamentoISSNETEnum) SelectionHelper.getObject(comboViewer.getSelection());
                if (selecao == null) {
                    setErrorMessage("Favor informar o motivo do cancelamento");
                    return;
                }
                this.codigo = selecao.getCodigo();
            }

            super.okPressed();
        }
    }

    public String getJustificativa() {
        // Each run of tabs or line breaks is collapsed into one space in the returned value, while
        // the stored field keeps the typed text.
        return this.justificativa.replaceAll("[\\t\\n\\r]+", " ");
    }

    public String getCodigo() {
        return codigo;
    }

    @Override
    public String getTitleDialog() {
        return "Informe o motivo do cancelamento";
    }

    @Override
    public String getMessageDialog() {
        return "Deverá ser informada uma justificativa entre 15 e 1000 caracteres.";
    }

    @Override
    public Image getImageDialog() {
        return ResourceManager.getPluginImage("nfe/nfeCancelar32.png");
    }
}
