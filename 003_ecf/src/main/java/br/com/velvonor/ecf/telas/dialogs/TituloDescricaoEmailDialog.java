/*
 * Modal prompt for an e-mail title and description. okPressed checks the text fields, copies the
 * values into plain String fields only when all checks pass, and then closes; the caller reads
 * them afterwards through the getters. Until a successful OK those fields keep whatever the
 * setters gave them, or null.
 */
package br.com.velvonor.ecf.telas.dialogs;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.ResourceManager;

public class TituloDescricaoEmailDialog extends VelvonorDialog {
	
	
    private Text txtTitulo;
    private Text txtDecricao;
    private String tituloEmail;
    private String descricaoEmail;

	public TituloDescricaoEmailDialog() {
		super(true);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
        Composite container = new Composite(area, SWT.NONE);
        container.setLayout(new GridLayout(2, false));
        GridData gd_container = new GridData(GridData.FILL_BOTH);
        gd_container.heightHint = 142;
        container.setLayoutData(gd_container);
        
        Label lblTtulo = new Label(container, SWT.NONE);
        lblTtulo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        lblTtulo.setText("Título");
        
        txtTitulo = new Text(container, SWT.BORDER);
        txtTitulo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        
        Label lblDescrio = new Label(container, SWT.NONE);
        lblDescrio.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        lblDescrio.setText("Descrição");
        
        txtDecricao = new Text(container, SWT.WRAP | SWT.BORDER | SWT.V_SCROLL | SWT.MULTI);
        GridData gd_txtDecricao = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
        gd_txtDecricao.heightHint = 95;
        txtDecricao.setLayoutData(gd_txtDecricao);

		return area;
	}
	
	@Override
	protected void okPressed() {
		// The length check runs first and uses >=, so a 50-character title is refused and 49 is
		// the longest accepted.
		if(txtTitulo.getText().length() >= 50){ 
			setErrorMessage("Título deve possuir até 50 caracter!");
			return;
		}
		// Each failed check returns before super.okPressed, so the dialog stays open with the
		// message shown.
		if(txtTitulo.getText().isEmpty()){ 
			setMessage("Informe  um título para o E-mail!", IMessageProvider.WARNING);
			return;
		}
		if(txtDecricao.getText().isEmpty()){ 
			setMessage("Informe  uma descrição para o E-mail", IMessageProvider.WARNING);
			return;
		}
		// The fields are written only after every check has passed, so a cancelled or refused
		// dialog never leaves partial values.
		tituloEmail = txtTitulo.getText().toString();
		descricaoEmail = txtDecricao.getText().toString();
		super.okPressed();
	}
	
	public String getTituloEmail() {
		return tituloEmail;
	}
	public void setTituloEmail(String tituloEmail) {
		this.tituloEmail = tituloEmail;
	}
	public String getDescricaoEmail() {
		return descricaoEmail;
	}
	public void setDescricaoEmail(String descricaoEmail) {
		this.descricaoEmail = descricaoEmail;
	}

	@Override
	protected Point getInitialSize() {
		return new Point(450, 313);
	}

	@Override
	public String getTitleDialog() {
		return "Título/Descrição E-mail";
	}

	@Override
	public String getMessageDialog() {
		return "Informe um título e uma descrição para o e-mail";
	}

	@Override
	public Image getImageDialog() {
		return ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/funcoes/email.png");
	}
}
