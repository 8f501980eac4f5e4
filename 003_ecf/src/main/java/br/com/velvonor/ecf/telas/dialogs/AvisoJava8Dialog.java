/*
 * Warns that the program will be closed and updated, and on confirmation runs
 * FileHelper.downloadSistemaJava8Instalador before closing. The OK button is relabelled
 * "Atualizar" with a backup icon, and the constructor turns off the help button.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.FileHelper;
import br.com.velvonor.ecf.telas.notifier.cache.ImageCache;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

public class AvisoJava8Dialog extends VelvonorDialog {
	public AvisoJava8Dialog() {
		// Hides the help control so only the dialog's own buttons appear.
		setHelpAvailable(false);
	}
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		// SWT.WRAP with a FILL layout lets the long warning wrap within the 503-pixel width from
		// getInitialSize.
		Label lblSeuSistemaVai = new Label(area, SWT.WRAP);
		lblSeuSistemaVai.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		lblSeuSistemaVai.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		lblSeuSistemaVai.setText("Seu sistema será encerrado e atualizado! Caso necessário, confirme TODAS as solicitações de segurança para atualizar corretamente. Em caso de erro entre em contato com o suporte.");
		setTextoOk("Atualizar");
		setImagemOk(ImageCache.getImage("backup/backup16.png"));
		return area;
	}
	
	@Override
	protected void okPressed() {
		// The download runs before super.okPressed, so the dialog closes only after it returns.
		FileHelper.downloadSistemaJava8Instalador();
		super.okPressed();
	}
	
	@Override
	protected Point getInitialSize() {
		return new Point(503, 243);
	}

	@Override
	public String getTitleDialog() {
		return "Atualizar sistema para versão 5.0.0";
	}

	@Override
	public String getMessageDialog() {
		return "Uma atualização importante foi encontrada";
	}

	@Override
	public Image getImageDialog() {
		return ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/atualizacao/updateSoftware32.png");
	}

}
