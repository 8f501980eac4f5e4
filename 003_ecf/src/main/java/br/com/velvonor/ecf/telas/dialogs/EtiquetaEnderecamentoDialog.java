/*
 * Asks how many address labels to print and, optionally, how many positions on the sheet are
 * already used. The spinner starts at 1. A zero count triggers a warning and keeps the dialog
 * open. A checkbox inside a collapsible section enables the used-positions field and clears it on
 * every toggle. On a valid OK both numbers are stored in fields that the caller reads through the
 * getters after the dialog closes.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.telas.widgets.NumberTextField;

import org.eclipse.swt.SWT;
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
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * EtiquetaEnderecamentoDialog
 * classe extende VelvonorDialog
 */
public class EtiquetaEnderecamentoDialog extends VelvonorDialog {
	
	/**
	 * Stays null until okPressed accepts a non-zero count, so callers should read it only after an
	 * OK result.
	 */
	private Integer quantidade;
	/**
	 * Starts at 0 and is reset to 0 when the field is blank, so a caller always gets a number
	 * here.
	 */
	private Integer qtEtiquetaVazia = 0;
	private Spinner spinner;
	private Button btnContinuarImpressao;
	private Text txtEtiquetasvazias;
	/**
	 * Toolkit on the default display, used to build the section and give the widgets inside it the
	 * forms look.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(1, false));
		
		Label lblMensagem = new Label(area, SWT.NONE);
		lblMensagem.setAlignment(SWT.CENTER);
		GridData gd_lblMensagem = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		gd_lblMensagem.heightHint = 42;
		lblMensagem.setLayoutData(gd_lblMensagem);
		lblMensagem.setFont(SWTResourceManager.getFont("Ubuntu", 11, SWT.NORMAL));
		lblMensagem.setText("Informe o número de etiquetas que você deseja imprimir");
		
		spinner = new Spinner(area, SWT.BORDER);
		// Starts at 1 so the common single-label case needs no typing; the user can still choose
		// 0, which okPressed rejects.
		spinner.setSelection(1);
		GridData gd_spinner = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		gd_spinner.widthHint = 131;
		spinner.setLayoutData(gd_spinner);
		
		// espaçador
		new Label(area, SWT.NONE);
		
		// TWISTIE makes the section collapsible; without the EXPANDED style it opens collapsed,
		// hiding the position options until needed.
		Section sctnPosicaoEtiqueta = formToolkit.createSection(area, Section.TWISTIE | Section.TITLE_BAR);
		sctnPosicaoEtiqueta.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnPosicaoEtiqueta);
		sctnPosicaoEtiqueta.setText("Posição da etiqueta");
		
		Composite compositeEtiquetas = formToolkit.createComposite(sctnPosicaoEtiqueta, SWT.NONE);
		formToolkit.paintBordersFor(compositeEtiquetas);
		sctnPosicaoEtiqueta.setClient(compositeEtiquetas);
		compositeEtiquetas.setLayout(new GridLayout(3, false));
		
		btnContinuarImpressao = new Button(compositeEtiquetas, SWT.CHECK);
		// Spans all three grid columns so the checkbox sits on its own row above the label and
		// field.
		btnContinuarImpressao.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		btnContinuarImpressao.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Both branches clear the text, so any toggle discards a typed count; while
				// unchecked the field is disabled and empty, and okPressed then stores 0.
				if (!btnContinuarImpressao.getSelection()) {
					txtEtiquetasvazias.setEnabled(false);
					txtEtiquetasvazias.setText("");
				}else{
					txtEtiquetasvazias.setEnabled(true);
					txtEtiquetasvazias.setText("");
				}
			}
		});
		btnContinuarImpressao.setText("Alterar posição da etiqueta");
		formToolkit.adapt(btnContinuarImpressao, true, true);
		
		Label lblAPartir = new Label(compositeEtiquetas, SWT.NONE);
		GridData gdLblAPartir = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
		gdLblAPartir.widthHint = 120;
		lblAPartir.setLayoutData(gdLblAPartir);
		formToolkit.adapt(lblAPartir, true, true);
		lblAPartir.setText("Etiquetas já utilizadas");
		
		// Count of already-used label positions; it is created disabled and is enabled only
		// through the checkbox.
		txtEtiquetasvazias = new NumberTextField(compositeEtiquetas, SWT.BORDER);
		GridData gdTxtEtiquetasvazias = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtEtiquetasvazias.widthHint = 98;
		txtEtiquetasvazias.setLayoutData(gdTxtEtiquetasvazias);
		txtEtiquetasvazias.setEnabled(false);
		formToolkit.adapt(txtEtiquetasvazias, true, true);
		
		
		return area;
	}
	
	@Override
	protected void okPressed() {
		quantidade = spinner.getSelection();
		// Returning before super.okPressed leaves the dialog open so the user can correct the
		// count.
		if (quantidade == 0) {
			NotifierHelper.notifyWarn("Atenção!", "Quantidade não pode ser zero");
			return;
		}
		// Blank or whitespace-only text yields 0; otherwise, for example, "3" is stored as 3.
		if (!txtEtiquetasvazias.getText().trim().isEmpty()) {
			qtEtiquetaVazia = Integer.parseInt(txtEtiquetasvazias.getText());
		}else{
			qtEtiquetaVazia = 0;
		}
		// Values are stored before this call, so they are in place when the dialog closes with OK.
		super.okPressed();
	}
	

	@Override
	protected Point getInitialSize() {
		return new Point(400, 423);
	}

	@Override
	public String getTitleDialog() {
		return "Volume(s)";
	}

	@Override
	public String getMessageDialog() {
		return "Aqui você pode gerar etiquetas para serem usadas nos volumes que serão transportados.";
	}

	@Override
	public Image getImageDialog() {
		// Loaded from the br.com.velvonor.ecf bundle's assets folder, for the header of this
		// override.
		return ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/etiqueta/etiqueta48.png");
	}


	/**
	 * Count the user confirmed on OK; a caller may also preset it through the setter.
	 */
	public Integer getQuantidade() {
		return quantidade;
	}

	public void setQuantidade(Integer quantidade) {
		this.quantidade = quantidade;
	}

	public Integer getQtEtiquetaVazia() {
		return qtEtiquetaVazia;
	}

	public void setQtEtiquetaVazia(Integer qtEtiquetaVazia) {
		this.qtEtiquetaVazia = qtEtiquetaVazia;
	}
	
	
}
