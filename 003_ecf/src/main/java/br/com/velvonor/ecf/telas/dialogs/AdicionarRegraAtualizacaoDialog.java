/*
 * Lets the user mark a system version to be excluded from automatic update. The check box sets
 * isExigirVersao, which enables or disables the version field. The field is reformatted to the
 * "#.###.#" pattern whenever it loses focus. On OK, with the box checked and a version typed, the
 * version and the flag are written to the logged company's Preferencia through PreferenciaService.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.services.PreferenciaService;
import br.com.velvonor.ecf.dominio.modelo.preferencia.Preferencia;

import java.text.ParseException;

import javax.swing.text.MaskFormatter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class AdicionarRegraAtualizacaoDialog extends VelvonorDialog {

	private Text txtNumeroVersao;
	private String numeroVersao;
	private Button checkButtonTodasEmpresa;
	private FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	/**
	 * False at start, so the call at the end of createDialogArea opens the version field disabled.
	 */
	private boolean isExigirVersao = false;

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Composite container = new Composite(area, SWT.NONE);
		container.setLayout(new GridLayout(3, false));
		container.setLayoutData(new GridData(GridData.FILL_BOTH));

		// Spans two of the three columns; the empty label after the listener fills the third cell,
		// so the prompt label starts the next row.
		checkButtonTodasEmpresa = new Button(container,SWT.CHECK);
		checkButtonTodasEmpresa.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		checkButtonTodasEmpresa.setText("Desabilitar atualização automática do sistema");
		formToolkit.adapt(checkButtonTodasEmpresa, true, true);
		checkButtonTodasEmpresa.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				isExigirVersao = checkButtonTodasEmpresa.getSelection();
				liberarOuBloquearCampoNumeroVersao();
			}
		});

		new Label(container, SWT.NONE);
		Label lblNumero = new Label(container, SWT.NONE);
		lblNumero.setText("Informe a versão que esta com problema");

		txtNumeroVersao = new Text(container, SWT.BORDER);
		txtNumeroVersao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false,2, 1));
		// Seven characters is the length of the masked pattern "#.###.#".
		txtNumeroVersao.setTextLimit(7);
		txtNumeroVersao.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent arg0) {
				// The mask is reapplied whenever focus leaves the field; text that cannot be fit
				// to the pattern is left as typed.
				try {
					// Dots are stripped before masking, so masking text that is already masked
					// gives the same value: "1.234.5" becomes "12345" and then "1.234.5" again.
					txtNumeroVersao.setText(setarMascaraVersao(txtNumeroVersao.getText().replace(".", "")));
				} catch (RuntimeException e) {
					return;
				}
			};
		});
		
		// Applies the initial flag to the field before the dialog is shown.
		liberarOuBloquearCampoNumeroVersao();

		return area;
	}
	
	private void liberarOuBloquearCampoNumeroVersao(){
		txtNumeroVersao.setEditable(isExigirVersao);
		txtNumeroVersao.setEnabled(isExigirVersao);
	}

	@Override
	protected Point getInitialSize() {
		return new Point(350, 250);
	}

	@Override
	protected void okPressed() {

		// The text is stored before the flag check, so getNumeroVersao returns it even when the
		// box is unchecked.
		numeroVersao = txtNumeroVersao.getText();
		
		// With the box unchecked nothing is saved and super.okPressed is not reached.
		if(!isExigirVersao)
			return;

		if (getNumeroVersao() == null && isExigirVersao || getNumeroVersao().isEmpty() && isExigirVersao){
			setErrorMessage("Informe o número da versão que esta com problema");
			return;
		}
		
		PreferenciaService service = new PreferenciaService();

		Preferencia pref = new Preferencia();

		pref = service.findPreferencia(EmpresaHelper.getEmpresaLogada());

		// No preference for the logged company shows an error and keeps the dialog open.
		if (pref == null) {
			setErrorMessage("Não foi encontrado a preferencia para a empresa logada");
			return;
		}

		// Both values are set on the fetched preference and saved in one call before the dialog
		// closes.
		pref.setVersaoNaoAtualizar(numeroVersao);
		pref.setNaoAtualizarVersao(isExigirVersao);

		service.salvarPreferencia(pref);

		super.okPressed();
	}

	/**
	 * Fits the digits into "#.###.#" with literals inserted by the formatter. Any non-digit
	 * character makes it throw a RuntimeException wrapping the ParseException, which the focus
	 * listener catches.
	 */
	private String setarMascaraVersao(String versao) {

		String pattern = "#.###.#";

		try {

			MaskFormatter mask = new MaskFormatter(pattern);

			mask.setValueContainsLiteralCharacters(false);

			return mask.valueToString(versao);

		} catch (ParseException e) {
			e.getMessage();
			throw new RuntimeException(e);
		}
	}

	public String getNumeroVersao() {
		return numeroVersao;
	}

	public void setNumeroVersao(String numeroVersao) {
		this.numeroVersao = numeroVersao;
	}

	

	public boolean isExigirVersao() {
		return isExigirVersao;
	}

	public void setExigirVersao(boolean isExigirVersao) {
		this.isExigirVersao = isExigirVersao;
	}

	@Override
	public String getTitleDialog() {
		return "Informar versão com erro";
	}

	@Override
	public String getMessageDialog() {
		return "Infome a versão com erro";
	}

	@Override
	public Image getImageDialog() {
		return null;
	}
}
