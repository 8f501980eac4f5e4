/*
 * Adds or edits a Moeda through a single description field. The no-argument constructor starts
 * from a new Moeda tied to the logged-in company, and the other constructor edits the Moeda it is
 * given. OK copies the typed description into the moeda and keeps the dialog open with an error
 * message if validation fails. Cancel calls EntityManagerHelper.revertChanges before closing. An
 * inherited deactivate/reactivate button, when present, saves the flipped active flag at once and
 * closes. Callers read the result through getMoeda.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.services.MoedaService;
import br.com.velvonor.ecf.dominio.modelo.moeda.Moeda;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.ResourceManager;

public class MoedaDialog extends VelvonorDialog {
	private Text txtDescricao;
	private Moeda moeda;

	public MoedaDialog() {
		moeda = new Moeda();
		moeda.setEmpresa(EmpresaHelper.getEmpresaLogada());
	}

	public MoedaDialog(Moeda moeda) {
		this.moeda = moeda;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(2, false));

		Label lblDescricao = new Label(area, SWT.NONE);
		lblDescricao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblDescricao.setText("Descrição");

		txtDescricao = new Text(area, SWT.BORDER);
		txtDescricao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		// The field is pre-filled only when the moeda already has a description, so a new Moeda
		// starts with an empty field.
		if (moeda.getDescricao() != null) {
			txtDescricao.setText(moeda.getDescricao());
		}

		return area;
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		// The listener is attached only when the inherited flag is non-null; this also keeps the
		// negation inside the listener from unboxing a null Boolean.
		if (showBtnDesativarReativar != null) {
			buttonDesativarReativar.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Only the return value YES_ID from the yes/no question is treated as confirmation.
					if (MessageHelper.openQuestionYesNo("Tem certeza que deseja desativar o registro?") == IDialogConstants.YES_ID) {
						// ativo becomes the opposite of the flag, so a flag of true saves the
						// moeda as inactive. The save happens immediately, without going through
						// OK.
						moeda.setAtivo(!showBtnDesativarReativar);
						new MoedaService().salvar(moeda);
						close();
					}
				}
			});
		}
	}


	@Override
	protected Point getInitialSize() {
		return new Point(350, 220);
	}

	@Override
	protected void okPressed() {
		try {
			// An empty field leaves the previous description untouched instead of clearing it.
			if (txtDescricao.getText().length() != 0)
				moeda.setDescricao(txtDescricao.getText());

			validar(moeda);
		} catch (ValidationException e) {
			// The message is shown in the title area, and the early return keeps the dialog open
			// for correction.
			setErrorMessage(e.getMessage());
			return;
		}

		super.okPressed();
	}

	@Override
	protected void cancelPressed() {
		// The revert runs before super.cancelPressed closes the dialog.
		EntityManagerHelper.revertChanges();
		super.cancelPressed();
	}

	public Moeda getMoeda() {
		return moeda;
	}

	@Override
	public String getTitleDialog() {
		return "Moeda";
	}

	@Override
	public String getMessageDialog() {
		return "Adicionar ou editar a moeda";
	}

	@Override
	public Image getImageDialog() {
		return ResourceManager.getPluginImage("moeda/moeda_32x.png");
	}
}
