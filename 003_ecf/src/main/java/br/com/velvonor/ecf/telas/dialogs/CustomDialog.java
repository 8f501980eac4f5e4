/*
 * Shows a modal confirmation box with an SWT system icon beside a message and up to four buttons,
 * then reports which button was pressed. Each constructor fills in the button texts, images and
 * width hint. When the dialog opens, JFace calls configureShell, createDialogArea and
 * createButtonsForButtonBar. Pressing any button stores its BUTTON_n id both in id and as the
 * return code, so the caller can read the choice from open() or getId(). A button whose text is
 * null is not created, except the first, which always is.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;

import org.eclipse.jface.dialogs.Dialog;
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
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class CustomDialog extends Dialog {

    /**
     * Return codes for the four buttons. buttonPressed passes them through unchanged, so open()
     * returns 1000 for the first button, 1001 for the second, and so on.
     */
    public static final int BUTTON_1 = 1000;
    public static final int BUTTON_2 = 1001;
    public static final int BUTTON_3 = 1002;
    public static final int BUTTON_4 = 1003;
    /**
     * Toolkit para o preenchimento do formulário
     */
    private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
    /**
     * When true, a button with no supplied image gets a default icon from ImageEnum. Only the
     * text-only constructor can set this false, which leaves every button without an image.
     */
    private boolean usarImagemBotao = true;
    private String msg;
    /**
     * Id of the last pressed button; it stays 0 until buttonPressed runs.
     */
    private int id;
    /**
     * Passed to Display.getSystemImage, so it is expected to be an SWT icon constant such as
     * SWT.ICON_QUESTION.
     */
    private int systemImage;
    private String btn1;
    private Image imgbtn1;
    private String btn2;
    private Image imgbtn2;
    private String btn3;
    private Image imgbtn3;
    private String btn4;
    private Image imgbtn4;
    /**
     * Width hint applied only to the first button, in createButtonsForButtonBar.
     */
    private int buttonWidth;
    /**
     * When true, the third button becomes the shell's default button (the one Enter activates)
     * instead of the first.
     */
    private boolean focusOnNo = false;

    /**
     * Constrói uma mensagem dialog
     *
     * @param msg         : mensagem a ser exibida no dialog
     * @param btn1        : texto botão 1
     * @param imgbtn1     : imagem botão 1
     * @param btn2        : texto botão 2
     * @param imgbtn2     : imagem botão 2
     * @param btn3        : texto botão 3
     * @param imgbtn3     : imagem botão 3
     * @param systemImage : código da imagem do sistema
     */
    public CustomDialog(String msg, String btn1, Image imgbtn1, String btn2, Image imgbtn2, String btn3, Image imgbtn3, int systemImage) {
        super(ShellHelper.getActiveShell());
        // SWT.TITLE without SWT.CLOSE gives a title bar with no close box, and the modal style
        // blocks other windows until a button is pressed.
        setShellStyle(SWT.SYSTEM_MODAL | SWT.TITLE);
        this.msg = msg;
        this.btn1 = btn1;
        this.imgbtn1 = imgbtn1;
        this.btn2 = btn2;
        this.imgbtn2 = imgbtn2;
        this.btn3 = btn3;
        this.imgbtn3 = imgbtn3;
        this.systemImage = systemImage;
        buttonWidth = 90;
    }

    /**
     * Two-button form. btn3 stays null, so no third button is created, and the first button gets a
     * 93-pixel width hint instead of 90.
     */
    public CustomDialog(String msg, String btn1, Image imgbtn1, String btn2, Image imgbtn2, int systemImage) {
        super(ShellHelper.getActiveShell());
        setShellStyle(SWT.SYSTEM_MODAL | SWT.TITLE);
        this.msg = msg;
        this.btn1 = btn1;
        this.imgbtn1 = imgbtn1;
        this.btn2 = btn2;
        this.imgbtn2 = imgbtn2;
        this.systemImage = systemImage;
        buttonWidth = 93;
    }

    /**
     * Same as the three-button form, plus focusOnNo. If focusOnNo is true and btn3 is null, no
     * button is made the default.
     */
    public CustomDialog(String msg, String btn1, Image imgbtn1, String btn2, Image imgbtn2, String btn3, Image imgbtn3, int systemImage, boolean focusOnNo) {
        super(ShellHelper.getActiveShell());
        setShellStyle(SWT.SYSTEM_MODAL | SWT.TITLE);
        this.msg = msg;
        this.btn1 = btn1;
        this.imgbtn1 = imgbtn1;
        this.btn2 = btn2;
        this.imgbtn2 = imgbtn2;
        this.btn3 = btn3;
        this.imgbtn3 = imgbtn3;
        this.systemImage = systemImage;
        buttonWidth = 90;
        this.focusOnNo = focusOnNo;
    }

    /**
     * Four-button form. The fourth button falls back to the search icon when imgbtn4 is null.
     */
    public CustomDialog(String msg, String btn1, Image imgbtn1, String btn2, Image imgbtn2, String btn3, Image imgbtn3, String btn4, Image imgbtn4, int systemImage) {
        super(ShellHelper.getActiveShell());
        setShellStyle(SWT.SYSTEM_MODAL | SWT.TITLE);
        this.msg = msg;
        this.btn1 = btn1;
        this.imgbtn1 = imgbtn1;
        this.btn2 = btn2;
        this.imgbtn2 = imgbtn2;
        this.btn3 = btn3;
        this.imgbtn3 = imgbtn3;
        this.systemImage = systemImage;
        buttonWidth = 90;
        this.btn4 = btn4;
        this.imgbtn4 = imgbtn4;
    }

    /**
     * Text-only form. All image fields stay null, so with usarImagemBotao true each button gets
     * its ImageEnum default, and with false no button shows an image.
     */
    public CustomDialog(final String questao, final String btn1, final String btn2, final String btn3, final int systemImage, boolean usarImagemBotao) {
        super(ShellHelper.getActiveShell());
        setShellStyle(SWT.SYSTEM_MODAL | SWT.TITLE);
        msg = questao;
        this.btn1 = btn1;
        this.btn2 = btn2;
        this.btn3 = btn3;
        this.systemImage = systemImage;
        this.usarImagemBotao = usarImagemBotao;
        buttonWidth = 90;
    }

    /**
     * Lets the caller choose the first button's width hint, for example 120 instead of the usual
     * 90.
     */
    public CustomDialog(String msg, String btn1, Image imgbtn1, String btn2, Image imgbtn2, String btn3, Image imgbtn3, int systemImage, int buttonWidth) {
        super(ShellHelper.getActiveShell());
        setShellStyle(SWT.SYSTEM_MODAL | SWT.TITLE);
        this.msg = msg;
        this.btn1 = btn1;
        this.imgbtn1 = imgbtn1;
        this.btn2 = btn2;
        this.imgbtn2 = imgbtn2;
        this.btn3 = btn3;
        this.imgbtn3 = imgbtn3;
        this.systemImage = systemImage;
        this.buttonWidth = buttonWidth;
    }

    /**
     * Builds the content without calling super. It creates a borderless form section holding a
     * two-column grid, with the system icon in the left column and the message in the right
     * column, which takes the extra space.
     */
    @Override
    protected Control createDialogArea(Composite parent) {
        Section section = formToolkit.createSection(parent, Section.NO_TITLE);
        section.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        formToolkit.paintBordersFor(section);
        section.setExpanded(true);
        Composite container = formToolkit.createComposite(section, SWT.NONE);
        formToolkit.paintBordersFor(container);
        section.setClient(container);
        container.setLayout(new GridLayout(2, false));
        Label lblImagem = new Label(container, SWT.NONE);
        lblImagem.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, true, 1, 1));
        // Display.getCurrent() is non-null only on the UI thread, which is where JFace builds
        // dialog areas.
        Image imageSystemImage = Display.getCurrent().getSystemImage(getSystemImage());
        lblImagem.setImage(imageSystemImage);
        formToolkit.adapt(lblImagem, true, true);
        Label lblMensagem = new Label(container, SWT.NONE);
        lblMensagem.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, true, 1, 1));
        lblMensagem.setText(msg);
        formToolkit.adapt(lblMensagem, true, true);
        return container;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // The first button is always created, even when btn1 is null, and it is the default button
        // unless focusOnNo is set.
        Button btnSim = createButton(parent, BUTTON_1, btn1, !focusOnNo);
        Button btnNao = null;
        Button btnCancelar = null;
        Button btnOpcao4 = null;
        if (btn2 != null) {
            btnNao = createButton(parent, BUTTON_2, btn2, false);
        }
        if (btn3 != null) {
            btnCancelar = createButton(parent, BUTTON_3, btn3, focusOnNo);
        }
        if (btn4 != null) {
            btnOpcao4 = createButton(parent, BUTTON_4, btn4, false);
        }
        if (usarImagemBotao) {
            btnSim.setImage(imgbtn1 == null ? ImageEnum.ICONE_OK.getImage() : imgbtn1);
            if (btnNao != null) {
                btnNao.setImage(imgbtn2 == null ? ImageEnum.ICONE_REMOVER.getImage() : imgbtn2);
            }
            if (btnCancelar != null) {
                btnCancelar.setImage(imgbtn3 == null ? ImageEnum.ICONE_CANCELAR.getImage() : imgbtn3);
            }
            if (btnOpcao4 != null) {
                btnOpcao4.setImage(imgbtn4 == null ? ImageEnum.ICONE_BUSCAR.getImage() : imgbtn4);
            }
        }
        // The cast holds because JFace's createButton gives each button GridData layout data. Only
        // the first button's width is changed here.
        GridData gdBtnSim = (GridData) btnSim.getLayoutData();
        gdBtnSim.widthHint = buttonWidth;
    }

    @Override
    protected void buttonPressed(int buttonId) {
        // Every button ends the dialog. The pressed id is kept for getId() and is also the return
        // code that open() hands back.
        id = buttonId;
        setReturnCode(buttonId);
        close();
    }

    @Override
    protected Point getInitialSize() {
        // Fixed initial size of 465 by 160 pixels, whatever the message length or button count.
        return new Point(465, 160);
    }

    @Override
    protected void configureShell(Shell newShell) {
        // The title is set before super.configureShell and is the same text for every use of this
        // dialog.
        newShell.setText("O sistema necessita da sua confirmação");
        super.configureShell(newShell);
    }

    public int getId() {
        return id;
    }

    public int getSystemImage() {
        return systemImage;
    }

    /**
     * Has an effect only if called before the dialog area is built, because createDialogArea reads
     * the icon once.
     */
    public void setSystemImage(int systemImage) {
        this.systemImage = systemImage;
    }

}
