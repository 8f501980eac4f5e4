/*
 * Lets the user type the text of a correction letter and writes it into the CartaCorrecao passed
 * to the constructor once OK is accepted. The text must be non-blank and at least 15 characters
 * long, and the field caps input at 1000 characters. getCartaCorrecao returns that same object, so
 * a caller holding its reference sees the change directly.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.dominio.modelo.cartaCorrecaoV2.CartaCorrecao;
import br.com.velvonor.ecf.telas.notifier.cache.ImageCache;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

public class CartaCorrecaoDialog extends VelvonorDialog {

    private Text txtCorrecao;
    private Label lblNewLabel;

    private CartaCorrecao carta;

    public CartaCorrecaoDialog(CartaCorrecao carta) {
        setHelpAvailable(false);
        this.carta = carta;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);

        Composite container = new Composite(area, SWT.NONE);
        container.setLayout(new GridLayout(1, false));
        container.setLayoutData(new GridData(GridData.FILL_BOTH));

        lblNewLabel = new Label(container, SWT.NONE);
        lblNewLabel.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.ITALIC));
        lblNewLabel.setText("Lembre-se: você não pode corrigir valores de produtos e impostos");

        txtCorrecao = new Text(container, SWT.BORDER | SWT.WRAP | SWT.MULTI);
        txtCorrecao.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        // Caps input at 1000 characters; the minimum of 15 is enforced only when OK is pressed.
        txtCorrecao.setTextLimit(1000);
        setTituloSection("Retificações");
        return area;
    }

    @Override
    protected void okPressed() {
        // Length counts the untrimmed text, so spaces count toward the 15 characters; on failure
        // the dialog stays open and carta is left unchanged.
        if (StringUtils.isBlank(txtCorrecao.getText()) || txtCorrecao.getText().length() < 15) {
            setErrorMessage("Favor informar a correção com no mínimo 15 caracteres.");
        } else {
            // Stored exactly as typed, untrimmed and with its line breaks.
            carta.setCorrecao(txtCorrecao.getText());

            super.okPressed();
        }
    }

    @Override
    protected Point getInitialSize() {
        return new Point(583, 505);
    }

    public CartaCorrecao getCartaCorrecao() {
        return carta;
    }

    @Override
    public String getTitleDialog() {
        return "Carta de correção";
    }

    @Override
    public String getMessageDialog() {
        return "Preencha os dados que devem ser corrigidos";
    }

    @Override
    public Image getImageDialog() {
        return ImageCache.getImage("cartaCorrecao/cartaCorrecao.png");
    }
}
