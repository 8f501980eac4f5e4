/*
 * Collects the justification for cancelling or voiding (inutilização) a fiscal note and, when a
 * replacement access key is given, the 44-digit key of the substitute NFC-e. The constructors fix
 * the mode and a default justification. createDialogArea prefills the text and adds the
 * substitute-key section only when a key was passed in. okPressed checks for a length of 15 to 255
 * characters and, if the key section exists, a 44-character key. On any failure it keeps the
 * dialog open with an error message, and the getters are meant to be read after a successful OK.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.telas.widgets.NumberTextField;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;

public class CancelamentoInputDialog extends VelvonorDialog {

    private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());

    /**
     * True for cancellation and false for voiding; it selects the default justification, the title
     * and the icon.
     */
    private boolean cancelamento;

    private String justificativa;

    private String chaveAcessoNfeSubstituta;

    private Text txtJustificativa;
    private Text txtChaveAcessoNfeSubstituta;

    public CancelamentoInputDialog(boolean cancelamento) {
        this.cancelamento = cancelamento;
        this.justificativa = cancelamento ? "Erro no preenchimento dos dados" : "Falha no processo de numeração";
    }

    /**
     * Replacement mode is always a cancellation; a non-blank key switches the default text to the
     * duplicate-note justification and later adds the key section.
     */
    public CancelamentoInputDialog(String chaveAcessoSubstituicao) {
        this.cancelamento = true;
        this.chaveAcessoNfeSubstituta = chaveAcessoSubstituicao;
        this.justificativa = "Erro no preenchimento dos dados";

        if (StringUtils.isNotBlank(chaveAcessoNfeSubstituta)) {
            this.justificativa = "Nota fiscal emitida em duplicidade";
        }
    }

    /**
     * A null or blank justification falls back to the same mode-based default as the boolean
     * constructor.
     */
    public CancelamentoInputDialog(boolean cancelamento, String justificativa) {
        this.cancelamento = cancelamento;
        if (StringUtils.isNotBlank(justificativa)) {
            this.justificativa = justificativa;
        } else {
            this.justificativa = cancelamento ? "Erro no preenchimento dos dados" : "Falha no processo de numeração";
        }
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        Composite container = new Composite(area, SWT.NONE);
        container.setLayout(new GridLayout(2, false));
        container.setLayoutData(new GridData(GridData.FILL_BOTH));

        Label lblJustificativa = new Label(container, SWT.NONE);
        lblJustificativa.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        lblJustificativa.setText("Justificativa");

        txtJustificativa = new Text(container, SWT.BORDER | SWT.WRAP | SWT.MULTI);
        GridData gdTxtJustificativa = new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1);
        gdTxtJustificativa.heightHint = 62;
        txtJustificativa.setLayoutData(gdTxtJustificativa);

        // The section is built only for a non-blank key, so txtChaveAcessoNfeSubstituta otherwise
        // stays null and okPressed skips the key checks.
        if (StringUtils.isNotBlank(chaveAcessoNfeSubstituta)) {
            sectionNfeSubstituta(container);
        }

        // Every constructor sets a justification, so the field opens prefilled with it.
        if (justificativa != null) {
            txtJustificativa.setText(justificativa);
        }

        return area;
    }

    private void sectionNfeSubstituta(Composite parent) {
        Section sctnNfeSubstituta = formToolkit.createSection(parent, ExpandableComposite.TITLE_BAR);
        // Spans both columns of the two-column container, placing it below the justification row.
        sctnNfeSubstituta.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
        formToolkit.paintBordersFor(sctnNfeSubstituta);
        sctnNfeSubstituta.setText("NFC-e substituta (nota 'duplicada', emitida em contingência offline)");
        sctnNfeSubstituta.setExpanded(true);

        Composite composite = formToolkit.createComposite(sctnNfeSubstituta, SWT.NONE);
        formToolkit.paintBordersFor(composite);
        sctnNfeSubstituta.setClient(composite);
        composite.setLayout(new GridLayout(2, false));

        Label lblChaveDeAcesso = new Label(composite, SWT.NONE);
        lblChaveDeAcesso.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblChaveDeAcesso, true, true);
        lblChaveDeAcesso.setText("Chave de acesso");

        txtChaveAcessoNfeSubstituta = new NumberTextField(composite, SWT.BORDER);
        txtChaveAcessoNfeSubstituta.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        // The 44-character limit matches the exact key length that okPressed requires.
        txtChaveAcessoNfeSubstituta.setTextLimit(44);
        txtChaveAcessoNfeSubstituta.setText(chaveAcessoNfeSubstituta);
        formToolkit.adapt(txtChaveAcessoNfeSubstituta, true, true);
    }

    @Override
    protected Point getInitialSize() {
        // A taller, wider window is used only when the substitute-key section is shown.
        if (StringUtils.isBlank(chaveAcessoNfeSubstituta)) {
            return new Point(450, 250);
        }
        return new Point(470, 300);
    }

    @Override
    protected void okPressed() {
        // Trimmed before the checks, so a field of only spaces counts as empty and the minimum
        // applies to the trimmed text; for example, "Cancelei nota" has 13 characters and is
        // rejected as too short.
        justificativa = txtJustificativa.getText().trim();
        if (justificativa == null || justificativa.isEmpty()) {
            setErrorMessage("Favor informar o motivo (15 - 255 carateres)");
            return;
        } else {
            if (justificativa.length() < 15) {
                setErrorMessage("Justificativa muito curta! (mínimo 15 caracteres)");
                return;
            }

            if (justificativa.length() > 255) {
                setErrorMessage("Justificava muito extensa! (máximo 255 caracteres)");
                return;
            }

            // The checks run only when the key section was created. The field's current text
            // replaces the key given to the constructor, so the getter returns the edited value.
            if (txtChaveAcessoNfeSubstituta != null && !txtChaveAcessoNfeSubstituta.isDisposed()) {
                this.chaveAcessoNfeSubstituta = txtChaveAcessoNfeSubstituta.getText();
                if (StringUtils.isBlank(chaveAcessoNfeSubstituta)) {
                    setErrorMessage("Informe a chave de acesso da NF-e substituta");
                    return;
                }

                // Only the length is checked here: a 43-character key fails and a 44-character key
                // passes.
                if (chaveAcessoNfeSubstituta.length() != 44) {
                    setErrorMessage("A chave de acesso da NF-e substituta deve conter 44 números");
                    return;
                }
            }

            // Reached only when every check passed; each failure returns early and leaves the
            // dialog open.
            super.okPressed();
        }
    }

    public String getJustificativa() {
        // Any run of tabs and line breaks becomes one space, so "a\r\nb" gives "a b". The length
        // was checked before this replacement, so the returned text can be shorter than 15
        // characters.
        return justificativa.replaceAll("[\\t\\n\\r]+", " ");
    }

    public String getChaveAcessoNfeSubstituta() {
        return chaveAcessoNfeSubstituta;
    }

    @Override
    public String getTitleDialog() {
        // Yields "Informe o motivo do cancelamento" or "Informe o motivo da inutilização",
        // depending on the mode.
        return new StringBuilder("Informe o motivo ").append(cancelamento ? "do cancelamento" : "da inutilização").toString();
    }

    @Override
    public String getMessageDialog() {
        return "Deverá ser informada uma justificativa entre 15 e 255 caracteres.";
    }

    @Override
    public Image getImageDialog() {
        if (cancelamento) {
            return ResourceManager.getPluginImage("nfe/nfeCancelar32.png");
        }
        return ResourceManager.getPluginImage("nfc/notaWarn32.png");
    }

}
