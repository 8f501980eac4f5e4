/*
 * Shows a dialog with two form sections, one for cash and one for credit. Each section is titled,
 * has an icon in its title bar and holds a radio button with the text passed in. The radios are
 * kept mutually exclusive by hand, and every listener writes the shared vendaAPrazo flag that
 * isVendaAPrazo returns once the dialog closes. When the dialog is built with origemPedido true,
 * it opens on credit, and the first selection event on the cash radio resets the selection to
 * match vendaAPrazo.
 */
package br.com.velvonor.ecf.telas.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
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
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

public class InformarTipoTrocoDialog extends VelvonorDialog {
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private String valorAVista;
	private String valorAPrazo;
	private Button btnValorPrazo;
	private boolean vendaAPrazo;
	private boolean origemPedido;
	private Button btnValorVista;

	public InformarTipoTrocoDialog(String valorAVista, String valorAPrazo) {
		this.valorAVista = valorAVista;
		this.valorAPrazo = valorAPrazo;
	}

	/**
	 * Copies origemPedido into vendaAPrazo, so an order opens with credit selected; the
	 * two-argument constructor leaves both false and opens on cash.
	 */
	public InformarTipoTrocoDialog(String valorAVista, String valorAPrazo, boolean origemPedido) {
		this.valorAVista = valorAVista;
		this.valorAPrazo = valorAPrazo;
		this.origemPedido = origemPedido;
		this.vendaAPrazo = origemPedido;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(2, false));
		// Sets the section title through the inherited setTituloSection before the two option
		// sections are added.
		setTituloSection("Tipo do troco");

		Section sctnAVista = formToolkit.createSection(area, Section.TITLE_BAR);
		sctnAVista.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(sctnAVista);
		sctnAVista.setText("À VISTA");

		Composite compositeAVista = formToolkit.createComposite(sctnAVista, SWT.NONE);
		formToolkit.paintBordersFor(compositeAVista);
		// As the section's client, this composite holds the radio and is shown under the section's
		// title bar.
		sctnAVista.setClient(compositeAVista);
		compositeAVista.setLayout(new GridLayout(1, false));

		Label lblImagemAVista = new Label(sctnAVista, SWT.NONE);
		formToolkit.adapt(lblImagemAVista, true, true);
		// As text client, the icon label sits in the section's title bar; its background is copied
		// from the title bar gradient color so it blends in.
		sctnAVista.setTextClient(lblImagemAVista);
		lblImagemAVista.setImage(ResourceManager.getPluginImage("venda/money16.png"));
		lblImagemAVista.setBackground(sctnAVista.getTitleBarGradientBackground());

		btnValorVista = new Button(compositeAVista, SWT.RADIO);
		// The else-if keeps the guard and the normal path apart. Example: an order opens on credit
		// and cash is selected by keyboard. The first event clears origemPedido and puts the
		// selection back on credit, and a second cash selection takes the else branch and switches
		// to cash.
		this.btnValorVista.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (origemPedido) {
					origemPedido = false;
					btnValorVista.setSelection(!vendaAPrazo);
					btnValorPrazo.setSelection(vendaAPrazo);
				} else if (btnValorVista.getSelection()) {
					vendaAPrazo = false;
					btnValorPrazo.setSelection(false);
				}
			}
		});
		btnValorVista.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		btnValorVista.setFont(SWTResourceManager.getFont("Ubuntu", 11, SWT.NORMAL));
		formToolkit.adapt(btnValorVista, true, true);
		btnValorVista.setText(valorAVista);

		Section sctnAPrazo = formToolkit.createSection(area, Section.TITLE_BAR);
		sctnAPrazo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(sctnAPrazo);
		sctnAPrazo.setText("A PRAZO");

		Composite compositeAPrazo = formToolkit.createComposite(sctnAPrazo, SWT.NONE);
		formToolkit.paintBordersFor(compositeAPrazo);
		sctnAPrazo.setClient(compositeAPrazo);
		compositeAPrazo.setLayout(new GridLayout(1, false));

		Label lblImagemAPrazo = new Label(sctnAPrazo, SWT.NONE);
		formToolkit.adapt(lblImagemAPrazo, true, true);
		sctnAPrazo.setTextClient(lblImagemAPrazo);
		lblImagemAPrazo.setImage(ResourceManager.getPluginImage("venda/crediario16.png"));
		lblImagemAPrazo.setBackground(sctnAVista.getTitleBarGradientBackground());

		btnValorPrazo = new Button(compositeAPrazo, SWT.RADIO);
		// Has no origemPedido check; the getSelection test ignores events where the credit radio
		// ends up unselected.
		btnValorPrazo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (btnValorPrazo.getSelection()) {
					vendaAPrazo = true;
					btnValorVista.setSelection(false);
				}
			}
		});
		btnValorPrazo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		btnValorPrazo.setFont(SWTResourceManager.getFont("Ubuntu", 11, SWT.NORMAL));
		formToolkit.adapt(btnValorPrazo, true, true);
		btnValorPrazo.setText(valorAPrazo);

		// The radios belong to separate section clients, so SWT does not group them. The initial
		// state and the mouse and selection listeners keep exactly one radio selected and vendaAPrazo
		// matching it.
		btnValorVista.setSelection(!vendaAPrazo);
		btnValorPrazo.setSelection(vendaAPrazo);

		// A mouse press sets vendaAPrazo before the radio's selection event, so while the guard is
		// still armed, a click on cash keeps cash instead of reverting to credit.
		btnValorVista.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				vendaAPrazo = false;
				btnValorVista.setSelection(true);
				btnValorPrazo.setSelection(false);
			}
		});

		btnValorPrazo.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				vendaAPrazo = true;
				btnValorPrazo.setSelection(true);
				btnValorVista.setSelection(false);
			}
		});
		// Presses on the composite's free area choose its option too; presses on the radio go to
		// the radio's own listener.
		compositeAVista.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				vendaAPrazo = false;
				btnValorVista.setSelection(true);
				btnValorPrazo.setSelection(false);
			}
		});

		compositeAPrazo.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				vendaAPrazo = true;
				btnValorPrazo.setSelection(true);
				btnValorVista.setSelection(false);
			}
		});

		return area;
	}

	public boolean isVendaAPrazo() {
		return this.vendaAPrazo;
	}

	@Override
	protected void buttonPressed(int buttonId) {
		super.buttonPressed(buttonId);
	}

	@Override
	protected Point getInitialSize() {
		// Fixed initial size of 350 by 250 pixels.
		return new Point(350, 250);
	}

	@Override
	public String getTitleDialog() {
		return "Opções de pagamento";
	}

	@Override
	public String getMessageDialog() {
		// Always returns the same prompt.
		return "Informe qual será o tipo do pagamento";
	}

	@Override
	public Image getImageDialog() {
		// Returns null, so this dialog supplies no header image.
		return null;
	}
}
