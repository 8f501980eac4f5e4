/*
 * Shows a read-only message with two buttons: one opens the preferences editor and the other opens
 * the company parameters editor, and each then closes the dialog. The cancel button is hidden, and
 * the three-argument constructor can also hide the preferences button.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.EditorHelper;
import br.com.velvonor.ecf.telas.editors.editorsInput.ParametrosEmpresaEditorInput;
import br.com.velvonor.ecf.telas.editors.editorsInput.PreferenciasEditorInput;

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
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.ResourceManager;

public class ReencaminharPreferenciasDialog extends VelvonorDialog {
	
	private String titulo;
	private String mensagem;
	/**
	 * Defaults to true, and only the three-argument constructor can set it to false, which hides
	 * the Preferências button.
	 */
	private boolean habilitaBtnPreferencia = true;

	public ReencaminharPreferenciasDialog(String titulo, String mensagem) {
		this.titulo = titulo;
		this.mensagem = mensagem;
	}
	
	public ReencaminharPreferenciasDialog(String titulo, String mensagem, boolean habilitaBtnPreferencia) {
		this.titulo = titulo;
		this.mensagem = mensagem;
		this.habilitaBtnPreferencia = habilitaBtnPreferencia;
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// The base buttons are created first. The cancel button is then hidden, not disposed.
		super.createButtonsForButtonBar(parent);
		buttonCancel.setVisible(false);
		// Both extra buttons get id 11. Each one acts through its own selection listener.
		Button preferencias = createButton(parent, 11, "Preferências", false);
		preferencias.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				EditorHelper.abrirEditor(new PreferenciasEditorInput(), "br.com.velvonor.ecf.preferenciasEditor");
				close();
			}
		});
		preferencias.setImage(ResourceManager.getPluginImage("pref/prefs16.png"));
		preferencias.setVisible(this.habilitaBtnPreferencia);
		Button parametros = createButton(parent, 11, "Parâm. da empresa", false);
		parametros.setLayoutData(new GridData(GridData.FILL_VERTICAL));
		parametros.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				EditorHelper.abrirEditor(new ParametrosEmpresaEditorInput(), "br.com.velvonor.ecf.parametrosEmpresaEditor");
				close();
			}
		});
		parametros.setImage(ResourceManager.getPluginImage("funcoes/set1-16.png"));
	}
		
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		container.setLayout(new GridLayout(1, false));
		
		// A multi-line, wrapping, read-only text holds the message passed to the constructor.
		Text txtErros = new Text(container, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP);
		txtErros.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		txtErros.setEditable(false);
		txtErros.setText(this.mensagem);
		
		return parent;
	}

	@Override
	protected Point getInitialSize() {
		return new Point(600, 270);
	}

	@Override
	public String getTitleDialog() {
		return this.titulo;
	}

	@Override
	public String getMessageDialog() {
		return null;
	}

	@Override
	public Image getImageDialog() {
		return null;
	}
}
