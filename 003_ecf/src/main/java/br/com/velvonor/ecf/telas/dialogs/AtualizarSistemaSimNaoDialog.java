/*
 * Asks the user whether to install available updates now and offers a checkbox to back up the
 * database first. The caller opens the dialog, then reads getId for the button pressed and
 * isGerarBackup for the checkbox state. Two of the three buttons close the dialog with their ID as
 * the return code. The third opens the changelog page in the system browser and leaves the dialog
 * open. The layout is a FormToolkit section holding a two-column grid, with the image spanning
 * three rows beside the messages.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.telas.notifier.cache.ImageCache;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class AtualizarSistemaSimNaoDialog extends Dialog {

    /**
     * Created on the default display when the dialog is constructed; the adapt and paintBordersFor
     * calls give the section's widgets the toolkit's form look.
     */
    private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
    private Logger log = Logger.getLogger(this.getClass());
    /**
     * Set on every button press, including the changelog one, so read it only after the dialog has
     * closed.
     */
    private int id;
    private boolean gerarBackup = false;
    private Section section;
    private Composite container;
    private Label lblImagem;
    private Label lblMensagem;
    private Button btnFazerBackupBanco;
    private Button btnSim;
    private Button btnDepois;
    private Label lblMensagemConfirmacao;
    private Button btnChangelog;

    /**
     * Create the dialog.
     */
    public AtualizarSistemaSimNaoDialog() {
        super(ShellHelper.getActiveShell());
        // The style has no SWT.CLOSE, so the window has a title but no close box, and SYSTEM_MODAL
        // keeps the user on this dialog until a button closes it.
        setShellStyle(SWT.SYSTEM_MODAL | SWT.TITLE);
    }

    /**
     * Create contents of the dialog.
     */
    @Override
    protected Control createDialogArea(Composite parent) {
        // NO_TITLE gives a section without a header; setClient makes the container its body.
        section = formToolkit.createSection(parent, Section.NO_TITLE);
        section.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        formToolkit.paintBordersFor(section);
        section.setExpanded(true);
        {
            container = formToolkit.createComposite(section, SWT.NONE);
            formToolkit.paintBordersFor(container);
            section.setClient(container);
        }
        container.setLayout(new GridLayout(2, false));

        lblImagem = new Label(container, SWT.NONE);
        // The image spans three rows so it sits left of the two messages and the checkbox, which
        // fill the second column row by row.
        lblImagem.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, true, 1, 3));
        formToolkit.adapt(lblImagem, true, true);
        lblImagem.setImage(ImageCache.getImage("atualizacao/updateSoftware.png"));

        lblMensagem = new Label(container, SWT.NONE);
        lblMensagem.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, true, 1, 1));
        lblMensagem.setText("Há atualizações disponíveis para o seu programa!\nRecomenda-se que seja atualizado imediatamente.");
        formToolkit.adapt(lblMensagem, true, true);
        
        lblMensagemConfirmacao = new Label(container, SWT.NONE);
        lblMensagemConfirmacao.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, true, 1, 1));
        lblMensagemConfirmacao.setText("Deseja revisar e instalar as atualizações agora?");
        formToolkit.adapt(lblMensagemConfirmacao, true, true);

        btnFazerBackupBanco = new Button(container, SWT.CHECK);
        formToolkit.adapt(btnFazerBackupBanco, true, true);
        btnFazerBackupBanco.setText("Fazer backup do banco de dados antes de atualizar");
        // Starts checked or unchecked according to the company's backup-before-update parameter.
        btnFazerBackupBanco.setSelection(EmpresaHelper.getParametrosBackup().isBackupAntesAtualizacao());

        // Added to parent rather than to the container, so the line runs across the dialog area
        // below the section and above the button bar.
        Label lblSeparator = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
        lblSeparator.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
        formToolkit.adapt(lblSeparator, true, true);
        return container;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // IDs 2 and 3 end up as the dialog's return code, and 13 is the ID buttonPressed treats as
        // the changelog button; "Sim" is the default button, so Enter selects it.
        btnSim = createButton(parent, 2, "Sim", true);
        btnSim.setImage(ImageCache.getImage("funcoes/check16.png"));
        btnDepois = createButton(parent, 3, "Depois", false);
        btnDepois.setImage(ImageCache.getImage("agenda/compromisso16.png"));
        btnChangelog = createButton(parent, 13, "Mudanças", false);
        btnChangelog.setImage(ImageCache.getImage("log/log16.png"));
    }

    @Override
    protected void buttonPressed(int buttonId) {
        this.id = buttonId;
        // The checkbox is read here because its widget is disposed once the dialog closes;
        // isGerarBackup still returns the choice after that.
        this.gerarBackup = btnFazerBackupBanco.getSelection();
        if (this.id == 13) {
            Desktop desktop = Desktop.getDesktop();
            try {
                // A failure to open the page only shows an error and logs it; the dialog stays
                // open for Sim or Depois.
                desktop.browse(new URI("http://updates.example/changelog/2"));
            } catch (IOException ioe) {
                MessageHelper.openError("Não foi possível abrir a página! Verifique a conexão com a internet");
                log.error("Não foi possível abrir a página de changelog! Verifique a conexão com a internet", ioe);
            } catch (URISyntaxException ex) {
                MessageHelper.openError("Não foi possível abrir a página! Verifique a conexão com a internet");
                log.error("Não foi possível abrir a página changelog! Verifique a conexão com a internet", ex);
            }
        } else {
            // Any other ID becomes the value returned by open().
            setReturnCode(buttonId);
            this.close();
        }
    }

    /**
     * Return the initial size of the dialog.
     */
    @Override
    protected Point getInitialSize() {
        return new Point(480, 195);
    }

    @Override
    protected void configureShell(Shell newShell) {
        newShell.setText("Atualização disponível");
        super.configureShell(newShell);
    }

    public int getId() {
        return id;
    }

    public boolean isGerarBackup() {
        return gerarBackup;
    }
}
