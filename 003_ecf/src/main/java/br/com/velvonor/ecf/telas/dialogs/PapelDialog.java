/*
 * Adds or edits a Papel through a single description field and saves it with a PapelService that
 * is given the same Papel instance in the constructor. The description is written back into the
 * bean only when OK is pressed. It is then validated and saved, and on cancel any pending changes
 * are reverted through EntityManagerHelper before closing.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.services.PapelService;
import br.com.velvonor.ecf.dominio.modelo.usuario.Papel;

import org.apache.log4j.Logger;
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

public class PapelDialog extends VelvonorDialog {
	private Logger log = Logger.getLogger(this.getClass());
	private PapelService service = new PapelService();

	private Papel papel;
	private Text txtDescricao;

	public PapelDialog() {
		this.papel = new Papel();
		// The service keeps its own reference to the bean, so salvarPapel saves the object that
		// okPressed fills in.
		this.service.setPapel(this.papel);
	}

	public PapelDialog(Papel papel) {
		this.papel = papel;
		this.service.setPapel(this.papel);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(2, false));

		Label lblDescricao = new Label(area, SWT.NONE);
		lblDescricao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblDescricao.setText("Descrição");

		this.txtDescricao = new Text(area, SWT.BORDER);
		this.txtDescricao.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));

		if (this.papel.getDescricao() != null)
			this.txtDescricao.setText(this.papel.getDescricao());
		// The stored description is cleared after being copied into the field. okPressed restores
		// it only from non-empty text, so a field the user empties leaves it null for validar to
		// catch.
		this.papel.setDescricao(null);

		return area;
	}

	@Override
	protected void okPressed() {
		try {
			// The check uses only the length, so whitespace-only text is still copied into the
			// bean.
			if (this.txtDescricao.getText().length() != 0)
				this.papel.setDescricao(this.txtDescricao.getText());

			this.validar(this.papel);

			this.service.salvarPapel();
			NotifierHelper.notifySuccess("Salvo com sucesso", "O papel foi salvo com sucesso.");
		} catch (ValidationException e) {
			this.setErrorMessage(e.getMessage());
			return;
		} catch (Exception e) {
			log.error("Erro ao salvar o papel", e);
			NotifierHelper.notifyErro("Ocorreu um erro", "Ocorreu um erro ao salvar o papel", e);
			return;
		}

		super.okPressed();
	}

	@Override
	protected void cancelPressed() {
		// Reverts pending changes before the dialog closes, so edits already applied to the bean
		// are undone.
		EntityManagerHelper.revertChanges();

		super.cancelPressed();
	}

	public Papel getPapel() {
		return this.papel;
	}

	public void setPapel(Papel papel) {
		this.papel = papel;
	}

	@Override
	protected Point getInitialSize() {
		return new Point(450, 300);
	}

	@Override
	public String getTitleDialog() {
		return "Papel";
	}

	@Override
	public String getMessageDialog() {
		return "Adicionar ou editar o papel";
	}

	@Override
	public Image getImageDialog() {
		return ResourceManager.getPluginImage("papel/papel32.png");
	}
}
