/*
 * Shows a system-modal notice that the system is out of date, with a single "Atualizar" button.
 * The dialog area holds one wrapped label sized to fit the 550x250 shell. The title, the header
 * image and an empty header message come from the overrides that VelvonorDialog reads.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.telas.notifier.cache.ImageCache;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.wb.swt.SWTResourceManager;

public class MensageUpdateDialog extends VelvonorDialog {

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		{
			container.setFont(SWTResourceManager.getFont("", 9, SWT.BOLD));
			{
				Label lblOSeuSistema = new Label(container, SWT.WRAP);
				GridData gdlblOSeuSistema = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
				// The 525 width hint keeps the wrapped text inside the 550-pixel shell, and the 92
				// height hint leaves room for the several lines it wraps into.
				gdlblOSeuSistema.heightHint = 92;
				gdlblOSeuSistema.widthHint = 525;
				lblOSeuSistema.setLayoutData(gdlblOSeuSistema);
				lblOSeuSistema.setText(
						"O seu sistema est\u00e1 desatualizado, para continuar utilizando clique no bot\u00e3o 'Atualizar'. Ao clicar no bot\u00e3o ser\u00e1 iniciado o processo de atualiza\u00e7\u00e3o. Por favor, aguarde a conclus\u00e3o e n\u00e3o encerre o programa ou deslique o computador.");
			}
		}

		return container;
	}

	@Override
	protected Point getInitialSize() {
		return new Point(550, 250);
	}

	@Override
	public String getTitleDialog() {
		return "Atualiza\u00e7\u00e3o do sistema";
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// The only button carries CANCEL_ID rather than OK_ID and is the default button, so
		// pressing Enter triggers it as well as a click.
		Button button = createButton(parent, IDialogConstants.CANCEL_ID, "Atualizar", true);
		button.setImage(ImageEnum.ICONE_UPDATE.getImage());
	}

	@Override
	public String getMessageDialog() {
		// A null message leaves the header message line empty.
		return null;
	}

	@Override
	protected void setShellStyle(int newShellStyle) {
		// The requested style is ignored and SWT.SYSTEM_MODAL alone is passed on, which keeps
		// other windows from taking input while this dialog is open.
		super.setShellStyle(SWT.SYSTEM_MODAL);
	}

	@Override
	public Image getImageDialog() {
		return ImageCache.getImage("about/velvonor250.png");
	}
}
