/*
 * Edits the description of an EspecieVolume. When the caller passes a flag, it also wires the
 * inherited deactivate/reactivate button to flip the record's active state and save it at once. OK
 * copies the text into the entity, validates it and closes; cancel reverts changes through
 * EntityManagerHelper.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.services.EspecieVolumeService;
import br.com.velvonor.ecf.dominio.modelo.especieVolume.EspecieVolume;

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

public class EspecieVolumeDialog extends VelvonorDialog {

    private Text txtDescricao;
    private EspecieVolume especie;

    /**
     * Leaves especie null, so setEspecie must be called before the dialog opens, because
     * createDialogArea reads its description.
     */
    public EspecieVolumeDialog() {
    }

    public EspecieVolumeDialog(EspecieVolume especie) {
	this.especie = especie;
    }

    /**
     * The flag goes into the inherited field that decides whether the extra button gets a listener
     * and which active value it writes.
     */
    public EspecieVolumeDialog(EspecieVolume especie, Boolean desativar) {
	this.especie = especie;
	this.showBtnDesativarReativar = desativar;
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

	if(especie.getDescricao() != null)
	    txtDescricao.setText(especie.getDescricao());

	return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
	super.createButtonsForButtonBar(parent);

	// Both the flag and the button come from VelvonorDialog; with a null flag no listener is
	// added, so the button does nothing.
	if(this.showBtnDesativarReativar != null){
	    this.buttonDesativarReativar.addSelectionListener(new SelectionAdapter() {
		@Override
		public void widgetSelected(SelectionEvent e) {
		    if(MessageHelper.openQuestionYesNo("Tem certeza que deseja desativar o registro?") == IDialogConstants.YES_ID){
			// Writes the negated flag, e.g. true gives ativo false. Saving and closing happen here
			// directly, bypassing okPressed and its validation.
			especie.setAtivo(!showBtnDesativarReativar);
			new EspecieVolumeService().saveOrUpdate(especie);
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
	    // An empty field is skipped, so clearing the text keeps the previous description rather
	    // than blanking it.
	    if(txtDescricao.getText().length() != 0)
		especie.setDescricao(txtDescricao.getText());

	    validar(especie);

	    // Shown before the dialog closes; this method itself saves nothing, it only validates.
	    NotifierHelper.notifySuccess("Salva com sucesso", "A espécie de volume foi salva com sucesso!");

	} catch (ValidationException e) {
	    setErrorMessage(e.getMessage());
	    return;
	}

	super.okPressed();
    }

    @Override
    protected void cancelPressed() {
	// Undoes pending entity changes through EntityManagerHelper before the dialog closes with the
	// cancel result.
	EntityManagerHelper.revertChanges();
	super.cancelPressed();
    }

    public EspecieVolume getEspecie() {
	return especie;
    }

    public void setEspecie(EspecieVolume especie) {
	this.especie = especie;
    }

    @Override
    public String getTitleDialog() {
	return "Espécie de volume";
    }

    @Override
    public String getMessageDialog() {
	return "Adicionar ou editar a espécie de volume para transporte";
    }

    @Override
    public Image getImageDialog() {
	return ResourceManager.getPluginImage("especieVolume/especie32.png");
    }
}
