/*
 * Shows the access keys of the NF-e documents linked to a CT-e in a read-only multi-line text box,
 * one key per line. The list passed to the constructor is kept and read only when the dialog area
 * is built, so it must not be null by then. An empty list leaves the box blank.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.dominio.modelo.cte.NotaFiscalCte;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

public class ConsultarNfeVinculadasDialog extends VelvonorDialog {

	private List<NotaFiscalCte> notasVinculadas;
	private Text txtChaveAcesso;

	public ConsultarNfeVinculadasDialog(List<NotaFiscalCte> notasVinculadas) {
		this.notasVinculadas = notasVinculadas;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Composite container = new Composite(area, SWT.NONE);
		container.setLayout(new GridLayout(1, false));
		container.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		txtChaveAcesso = new Text(container, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
		txtChaveAcesso.setEditable(false);
		GridData gd_txtChaveAcesso = new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1);
		gd_txtChaveAcesso.heightHint = 116;
		txtChaveAcesso.setLayoutData(gd_txtChaveAcesso);

		// Runs only after txtChaveAcesso is created, because preencheCampos writes straight into
		// it.
		preencheCampos();
		setTituloSection("Chaves de acesso");

		return area;
	}

	private void preencheCampos() {
		StringBuilder notas = new StringBuilder();
		for (NotaFiscalCte nota : notasVinculadas) {
			// Every key is followed by a newline, so two notes with keys k1 and k2 give the text
			// "k1\nk2\n", which ends with a blank line.
			notas.append(nota.getChaveAcesso()).append("\n");
		}
		txtChaveAcesso.setText(notas.toString());
	}

	@Override
	protected Point getInitialSize() {
		return new Point(380, 330);
	}

	@Override
	public String getTitleDialog() {
		return "NF-es vinculadas ao CT-e";
	}

	@Override
	public String getMessageDialog() {
		return "Notas Fiscais Eletrônicas vinculadas ao CT-e";
	}

	@Override
	public Image getImageDialog() {
		return null;
	}
}
