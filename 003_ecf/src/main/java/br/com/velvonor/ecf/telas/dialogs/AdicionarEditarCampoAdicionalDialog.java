/*
 * A dialog for entering or editing a CampoAdicional, made of a name text and a read-only combo
 * listing every TipoCampo. Built with no argument, it creates a new CampoAdicional when the area
 * is drawn; given an existing one, it fills both fields from it and locks the type. On OK the
 * entered values are written into that object and validated, and getCampoAdicional returns it
 * afterwards.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.dominio.modelo.campoAdicional.CampoAdicional;
import br.com.velvonor.ecf.dominio.modelo.campoAdicional.TipoCampo;

import java.util.Arrays;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.ResourceManager;

public class AdicionarEditarCampoAdicionalDialog extends VelvonorDialog {

	private Text txtNomeCampo;
	private CampoAdicional campoAdicional;
	private ComboViewer cvTipoCampo;

	public AdicionarEditarCampoAdicionalDialog() {
	}

	public AdicionarEditarCampoAdicionalDialog(CampoAdicional campo) {
		this.campoAdicional = campo;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(2, false));
		area.setLayoutData(new GridData(GridData.FILL_BOTH));

		Label lblNomeDoCampo = new Label(area, SWT.NONE);
		lblNomeDoCampo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblNomeDoCampo.setText("Nome do campo");

		txtNomeCampo = new Text(area, SWT.BORDER);
		txtNomeCampo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		Label lblTipoDoCampo = new Label(area, SWT.NONE);
		lblTipoDoCampo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblTipoDoCampo.setText("Tipo do campo");

		cvTipoCampo = new ComboViewer(area, SWT.READ_ONLY);
		cvTipoCampo.setContentProvider(ArrayContentProvider.getInstance());
		// The combo lists TipoCampo.values() in declaration order, the same order used below to
		// find an existing type's index.
		cvTipoCampo.setInput(Arrays.asList(TipoCampo.values()));
		Combo comboTipo = cvTipoCampo.getCombo();
		comboTipo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		cvTipoCampo.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				TipoCampo tipo = (TipoCampo) element;
				return tipo.getDescricao();
			}
		});

		// With the no-argument constructor the object is only created here, so getCampoAdicional
		// returns null before the dialog area is built.
		if (this.campoAdicional == null) {
			this.campoAdicional = new CampoAdicional();
		} else {
			this.txtNomeCampo.setText(this.campoAdicional.getNome());
			// A type not found in values() gives an index of -1, which Combo.select ignores,
			// leaving nothing selected.
			this.cvTipoCampo.getCombo().select(Arrays.asList(TipoCampo.values()).indexOf(this.campoAdicional.getTipoCampo()));
			// When editing, the type is fixed and only the name can change.
			this.cvTipoCampo.getCombo().setEnabled(false);
		}

		txtNomeCampo.forceFocus();

		return area;
	}

	@Override
	protected Point getInitialSize() {
		return new Point(420, 240);
	}

	@Override
	protected void okPressed() {
		try {
			IStructuredSelection selecao = (IStructuredSelection) cvTipoCampo.getSelection();

			// The values are written into the object before validation, so a rejected entry still
			// leaves them set on it while the dialog stays open.
			campoAdicional.setNome(txtNomeCampo.getText());
			// With nothing selected, getFirstElement returns null, so the type becomes null before
			// validation.
			campoAdicional.setTipoCampo((TipoCampo) selecao.getFirstElement());

			validar(campoAdicional);
		} catch (ValidationException e) {
			// Only the first line of the message is shown in the error area, and returning without
			// calling super.okPressed keeps the dialog open.
			String firstLine = e.getMessage().split("\n")[0];
			setErrorMessage(firstLine);
			return;
		}
		super.okPressed();
	}

	public CampoAdicional getCampoAdicional() {
		return campoAdicional;
	}

	@Override
	public String getTitleDialog() {
		return "Campo adicional para cliente/fornecedor";
	}

	@Override
	public String getMessageDialog() {
		return null;
	}

	@Override
	public Image getImageDialog() {
		return ResourceManager.getPluginImage("campoAdicional/campo48.png");
	}
}
