/*
 * Shows one image in a JFace dialog with a title chosen by the caller. The constructor stores the
 * title, the image and a size, and JFace later reads them: configureShell sets the title,
 * createDialogArea places the image and getInitialSize gives a square window.
 */
package br.com.velvonor.ecf.telas.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class ImagemDialog extends Dialog {
	
	/**
	 * Nothing in this class disposes the image, so whoever created it still owns it and must keep
	 * it alive while the dialog is open.
	 */
	private Image image;
	private String title;
	private int tamanho;

	/**
	 * Create the dialog.
	 * @param parentShell
	 */
	public ImagemDialog(Shell parentShell, String title, Image image, int tamanho) {
		super(parentShell);
		this.title = title;
		this.image = image;
		this.tamanho = tamanho;
	}

	/**
	 * Create contents of the dialog.
	 * @param parent
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		
		// The label is created as a child of parent, not of container, so it is laid out next to
		// the returned area rather than inside it.
		Label lblImageMapa = new Label(parent, SWT.FILL);
		GridData gdLblImageMapa = new GridData(SWT.CENTER, SWT.FILL, true, true, 1, 1);
		lblImageMapa.setLayoutData(gdLblImageMapa);
		lblImageMapa.setImage(image);

		return container;
	}

	/**
	 * Configure the shell.
	 * @param newShell
	 */
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		
		newShell.setText(title);
	}

	/**
	 * Return the initial size of the dialog.
	 */
	@Override
	protected Point getInitialSize() {
		// Width and height both come from tamanho, so 400 gives a 400 by 400 pixel window.
		return new Point(tamanho, tamanho);
	} 

}
