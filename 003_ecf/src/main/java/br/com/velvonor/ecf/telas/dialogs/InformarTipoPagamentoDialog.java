/*
 * Lets the user choose between paying À VISTA and A PRAZO, showing caller-supplied amount texts on
 * two radio buttons in separate sections. The flag vendaAPrazo holds the choice and is kept in
 * step with the buttons by selection listeners, and by mouse listeners on each button and its
 * section body. When opened from an order, A PRAZO is preselected and the first selection event on
 * À VISTA is treated specially. The caller reads the result with isVendaAPrazo after the dialog
 * closes.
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
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Interface padrão para informar o tipo do pagamento, escolhendo entre À VISTA ou A PRAZO.
 */
public class InformarTipoPagamentoDialog extends VelvonorDialog {

	/**
	 * Creates the sections and composites and adapts the labels and buttons to the forms look.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());

	private String valorAVista;
	private String valorAPrazo;
	private Button btnValorPrazo;
	/**
	 * Defaults to false, so À VISTA starts selected unless the order constructor sets it.
	 */
	private boolean vendaAPrazo;
	/**
	 * One-shot flag, cleared by the first selection event on the À VISTA button.
	 */
	private boolean origemPedido;
	private Button btnValorVista;

	/**
	 * Leaves origemPedido and vendaAPrazo false, so À VISTA is preselected.
	 */
	public InformarTipoPagamentoDialog(String valorAVista, String valorAPrazo) {
		this.valorAVista = valorAVista;
		this.valorAPrazo = valorAPrazo;
	}

	public InformarTipoPagamentoDialog(String valorAVista, String valorAPrazo, boolean origemPedido) {
		this.valorAVista = valorAVista;
		this.valorAPrazo = valorAPrazo;
		this.origemPedido = origemPedido;
		// From an order, A PRAZO is the starting choice.
		vendaAPrazo = origemPedido;
	}

	/**
	 * Create contents of the dialog.
	 * 
	 * @param parent
	 *            the parent
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(2, false));
		setTituloSection("Tipo do pagamento");

		Section sctnAVista = formToolkit.createSection(area, ExpandableComposite.TITLE_BAR);
		sctnAVista.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(sctnAVista);
		sctnAVista.setText("À VISTA");

		Composite compositeAVista = formToolkit.createComposite(sctnAVista, SWT.NONE);
		formToolkit.paintBordersFor(compositeAVista);
		sctnAVista.setClient(compositeAVista);
		compositeAVista.setLayout(new GridLayout(1, false));

		Label lblImagemAVista = new Label(sctnAVista, SWT.NONE);
		formToolkit.adapt(lblImagemAVista, true, true);
		sctnAVista.setTextClient(lblImagemAVista);
		lblImagemAVista.setImage(ResourceManager.getPluginImage("venda/money16.png"));
		// Gives the icon label the title bar's gradient background.
		lblImagemAVista.setBackground(sctnAVista.getTitleBarGradientBackground());

		btnValorVista = new Button(compositeAVista, SWT.RADIO);
		// vindo de um pedido, a primeira seleção de À VISTA é desfeita se A PRAZO continua escolhido
		btnValorVista.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The first selection event on À VISTA after opening from an order is undone unless
				// À VISTA was already chosen, and origemPedido cleared, so later selections behave normally.
				if (origemPedido) {
					origemPedido = false;
					btnValorVista.setSelection(!vendaAPrazo);
				} else if (btnValorVista.getSelection()) {
					// Acts only on selection, not on the deselection event a radio also sends. The
					// two radios have different parents, so SWT does not group them, and the other
					// one must be cleared by hand.
					vendaAPrazo = false;
					btnValorPrazo.setSelection(false);
				}
			}
		});

		btnValorVista.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		btnValorVista.setFont(SWTResourceManager.getFont("Ubuntu", 11, SWT.NONE));
		formToolkit.adapt(btnValorVista, true, true);
		btnValorVista.setText(valorAVista);

		Section sctnAPrazo = formToolkit.createSection(area, ExpandableComposite.TITLE_BAR);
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
		btnValorPrazo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Same manual grouping as for À VISTA: A PRAZO's selection clears the À VISTA
				// button.
				if (btnValorPrazo.getSelection()) {
					vendaAPrazo = true;
					btnValorVista.setSelection(false);
				}
			}
		});
		btnValorPrazo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		btnValorPrazo.setFont(SWTResourceManager.getFont("Ubuntu", 11, SWT.NONE));
		formToolkit.adapt(btnValorPrazo, true, true);
		btnValorPrazo.setText(valorAPrazo);
		// Programmatic setSelection fires no selection event, so this initial state leaves
		// origemPedido untouched.
		btnValorVista.setSelection(!vendaAPrazo);
		btnValorPrazo.setSelection(vendaAPrazo);

		// Sets the state directly on press. If the selection listener runs afterwards with
		// origemPedido still true, it computes !vendaAPrazo = true and keeps À VISTA selected.
		btnValorVista.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				vendaAPrazo = false;
				btnValorVista.setSelection(true);
				btnValorPrazo.setSelection(false);
			}
		});

		btnValorPrazo.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				vendaAPrazo = true;
				btnValorPrazo.setSelection(true);
				btnValorVista.setSelection(false);
			}
		});

		// A click anywhere in the À VISTA section body chooses it too, not only a click on the
		// button.
		compositeAVista.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				vendaAPrazo = false;
				btnValorVista.setSelection(true);
				btnValorPrazo.setSelection(false);
			}
		});

		// A click anywhere in the A PRAZO section body chooses A PRAZO.
		compositeAPrazo.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				vendaAPrazo = true;
				btnValorPrazo.setSelection(true);
				btnValorVista.setSelection(false);
			}
		});

		return area;
	}

	/**
	 * @return true se o usuário escolheu vender A PRAZO, false se é uma venda À VISTA
	 */
	public boolean isVendaAPrazo() {
		// Reflects the last choice made through the listeners, or the constructor's starting value
		// if nothing was clicked.
		return vendaAPrazo;
	}

	@Override
	protected void buttonPressed(int buttonId) {
		super.buttonPressed(buttonId);
	}

	/**
	 * Return the initial size of the dialog.
	 */
	@Override
	protected Point getInitialSize() {
		// Fixed starting size in pixels: 350 wide, 250 high.
		return new Point(350, 250);
	}

	@Override
	public String getTitleDialog() {
		return "Opções de pagamento";
	}

	@Override
	public String getMessageDialog() {
		return "Informe qual será o tipo do pagamento";
	}

	@Override
	public Image getImageDialog() {
		// Returns null, so this dialog has no header image.
		return null;
	}
}
