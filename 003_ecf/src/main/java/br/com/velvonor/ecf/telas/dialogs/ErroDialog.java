package br.com.velvonor.ecf.telas.dialogs;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.ResourceManager;

/**
 * Mostra um erro de validação ou de operação: a mensagem do cabeçalho (setMensagem) e, no corpo,
 * o texto do erro recebido no construtor. Só tem o botão OK.
 */
public class ErroDialog extends VelvonorDialog {

	private final String erro;
	/**
	 * Default header text. setMensagem must be called before open(), because createDialogArea
	 * reads it.
	 */
	private String mensagem = "Verifique as informações abaixo";

	public ErroDialog(String erro) {
		super();
		this.erro = erro;
	}

	/** Mensagem do cabeçalho; devolve o próprio diálogo para encadear com open(). */
	public ErroDialog setMensagem(String mensagem) {
		this.mensagem = mensagem;
		return this;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		// The header is shown with the ERROR message type, and the error text itself goes in the
		// body.
		setMessage(mensagem, IMessageProvider.ERROR);
		Text txtErro = new Text(composite, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.READ_ONLY);
		txtErro.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		// Text.setText rejects null, so a null error is shown as an empty body.
		txtErro.setText(erro == null ? "" : erro);
		return composite;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Only OK is created, so the button bar offers no cancel.
		buttonOk = createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		buttonOk.setImage(ResourceManager.getPluginImage("funcoes/check16.png"));
	}

	@Override
	protected Point getInitialSize() {
		return new Point(480, 320);
	}

	@Override
	public String getTitleDialog() {
		return "Atenção";
	}

	@Override
	public String getMessageDialog() {
		return mensagem;
	}

	@Override
	public Image getImageDialog() {
		return null;
	}
}
