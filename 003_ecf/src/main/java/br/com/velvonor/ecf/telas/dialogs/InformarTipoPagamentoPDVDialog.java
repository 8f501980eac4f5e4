/*
 * Shows a dialog in which the operator chooses between two payment amounts, cash or credit. Each
 * option sits in its own white panel with a caption, an icon and a radio button that carries the
 * text passed in. The two radios sit in different composites, so SWT does not group them. Mouse
 * listeners on the radios and panels, and selection listeners on the radios, keep exactly one
 * selected and mirror the choice in vendaAPrazo. The three-argument constructor can open the
 * dialog on credit and arm a one-shot guard on the cash radio, and callers read isVendaAPrazo
 * after the dialog closes.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.AdicionarBordaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.BordaHelper;
import br.com.velvonor.ecf.aplicacao.utils.ColorsEnum;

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
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

public class InformarTipoPagamentoPDVDialog extends VelvonorPDVDialog {
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private String valorAVista;
	private String valorAPrazo;
	private Button btnValorPrazo;
	/**
	 * True when credit is the current choice. Every listener below writes it and isVendaAPrazo
	 * returns it. The two-argument constructor leaves it false, so the dialog opens on cash.
	 */
	private boolean vendaAPrazo;
	/**
	 * One-shot flag that the first selection event on the cash radio clears; only the
	 * three-argument constructor can set it.
	 */
	private boolean origemPedido;
	private Button btnValorVista;

	/**
	 * Leaves origemPedido and vendaAPrazo both false, so cash is preselected and the cash radio's
	 * guard listener does nothing.
	 */
	public InformarTipoPagamentoPDVDialog(String valorAVista, String valorAPrazo) {
		this.valorAVista = valorAVista;
		this.valorAPrazo = valorAPrazo;
		this.setBackgroundTop(ColorsEnum.TOPO_PDV.getColor());
		this.setBackgroundBody(ColorsEnum.BACKGROUND_COMPOSITE_PDV.getColor());
		this.setBackgroundButtonBar(ColorsEnum.BACKGROUND_PDV.getColor());
	}

	/**
	 * Copies origemPedido into vendaAPrazo: true opens with credit selected and the guard armed,
	 * while false behaves like the two-argument constructor.
	 */
	public InformarTipoPagamentoPDVDialog(String valorAVista, String valorAPrazo, boolean origemPedido) {
		this.valorAVista = valorAVista;
		this.valorAPrazo = valorAPrazo;
		this.origemPedido = origemPedido;
		this.vendaAPrazo = origemPedido;
		this.setBackgroundTop(ColorsEnum.TOPO_PDV.getColor());
		this.setBackgroundBody(ColorsEnum.BACKGROUND_COMPOSITE_PDV.getColor());
		this.setBackgroundButtonBar(ColorsEnum.BACKGROUND_PDV.getColor());
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// The outer parent takes the button bar color and falls back to the platform's default
		// widget background when that color is null.
		parent.setBackground(getBackgroundButtonBar() != null ? getBackgroundButtonBar() : SWTResourceManager.getColor(SWT.COLOR_WIDGET_BACKGROUND));
		Composite area = (Composite) super.createDialogArea(parent);
		// Two columns: the heading spans both, and the cash and credit panels fill one column
		// each, side by side.
		area.setLayout(new GridLayout(2, false));
		area.setBackground(ColorsEnum.BACKGROUND_COMPOSITE_PDV.getColor());

		Label lblTipoPagamento = new Label(area, SWT.NONE);
		lblTipoPagamento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, true, 2, 1));
		lblTipoPagamento.setBackground(ColorsEnum.BACKGROUND_COMPOSITE_PDV.getColor());
		lblTipoPagamento.setText("Tipo do pagamento");
		lblTipoPagamento.setForeground(SWTResourceManager.getColor(SWT.COLOR_BLACK));
		lblTipoPagamento.setFont(SWTResourceManager.getFont("Open Sans Semibold", 10, SWT.NORMAL));
		// FormToolkit.adapt replaces the control's colors with the toolkit's own, so the
		// background is set again right after it; the same reapply pattern follows the adapt calls
		// below.
		formToolkit.adapt(lblTipoPagamento, true, true);
		lblTipoPagamento.setBackground(ColorsEnum.BACKGROUND_COMPOSITE_PDV.getColor());

		Composite compositeAVista = formToolkit.createComposite(area, SWT.NONE);
		compositeAVista.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));

		GridData gdCompositeAVista = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		// SWT.DEFAULT (-1) as minimumHeight keeps the grabbing panel from shrinking below its
		// computed preferred height.
		gdCompositeAVista.minimumHeight = -1;
		compositeAVista.setLayoutData(gdCompositeAVista);

		// Two equal columns: caption and icon share the first row, and the radio spans both
		// columns on the second.
		GridLayout glCompositeVista = new GridLayout(2, true);
		glCompositeVista.verticalSpacing = 2;
		glCompositeVista.marginHeight = 2;
		compositeAVista.setLayout(glCompositeVista);

		formToolkit.adapt(compositeAVista);
		formToolkit.paintBordersFor(compositeAVista);
		compositeAVista.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));

		// The border helper is a child of the panel, but exclude = true keeps GridLayout from
		// giving it a cell or size, so the caption, icon and radio rows are laid out as if it were
		// absent.
		AdicionarBordaHelper bordaCompositeAVista = new AdicionarBordaHelper(compositeAVista, SWT.NONE);
		GridData gdBordaCompositeAVista = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
		gdBordaCompositeAVista.exclude = true;
		gdBordaCompositeAVista.heightHint = 0;
		bordaCompositeAVista.setLayoutData(gdBordaCompositeAVista);

		BordaHelper bordaHelperCompositeAVista = new BordaHelper(bordaCompositeAVista, bordaCompositeAVista);
		bordaHelperCompositeAVista.activeBorda(compositeAVista, compositeAVista, false, true, null);

		Label lblTotalVista = new Label(compositeAVista, SWT.NONE);
		lblTotalVista.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		lblTotalVista.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblTotalVista.setForeground(SWTResourceManager.getColor(SWT.COLOR_BLACK));
		lblTotalVista.setFont(SWTResourceManager.getFont("Open Sans Semibold", 10, SWT.BOLD));
		lblTotalVista.setText("À vista");
		formToolkit.adapt(lblTotalVista, true, true);
		lblTotalVista.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblTotalVista.setForeground(SWTResourceManager.getColor(SWT.COLOR_BLACK));

		Label lblImagemAVista = new Label(compositeAVista, SWT.NONE);
		lblImagemAVista.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		lblImagemAVista.setAlignment(SWT.RIGHT);
		formToolkit.adapt(lblImagemAVista, true, true);
		lblImagemAVista.setImage(ResourceManager.getPluginImage("venda/avista16.png"));

		// This radio lives in compositeAVista while the credit radio lives in compositeAPrazo, so
		// SWT's automatic grouping of sibling radios does not apply between them.
		btnValorVista = new Button(compositeAVista, SWT.RADIO);
		// This listener runs only while origemPedido is still true. It clears the flag and, unless
		// a mouseDown below already chose cash, undoes the first selection of the cash radio, so
		// an order that opens on credit stays on credit.
		this.btnValorVista.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (origemPedido) {
					origemPedido = false;
					btnValorVista.setSelection(!vendaAPrazo);
					btnValorPrazo.setSelection(vendaAPrazo);
				}
			}
		});
		btnValorVista.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		btnValorVista.setFont(SWTResourceManager.getFont("Open Sans Semibold", 12, SWT.BOLD));
		formToolkit.adapt(btnValorVista, true, true);
		btnValorVista.setText(valorAVista);

		Composite compositeAPrazo = formToolkit.createComposite(area, SWT.NONE);
		compositeAPrazo.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		GridData gdCompositeAPrazo = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gdCompositeAPrazo.minimumHeight = -1;
		compositeAPrazo.setLayoutData(gdCompositeAPrazo);
		GridLayout glCompositePrazo = new GridLayout(2, true);
		glCompositePrazo.verticalSpacing = 2;
		glCompositePrazo.marginHeight = 2;
		compositeAPrazo.setLayout(glCompositePrazo);
		formToolkit.adapt(compositeAPrazo);
		formToolkit.paintBordersFor(compositeAPrazo);
		compositeAPrazo.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));

		AdicionarBordaHelper bordaCompositeAPrazo = new AdicionarBordaHelper(compositeAPrazo, SWT.NONE);
		GridData gdBordaCompositeAPrazo = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
		gdBordaCompositeAPrazo.exclude = true;
		gdBordaCompositeAPrazo.heightHint = 0;
		bordaCompositeAPrazo.setLayoutData(gdBordaCompositeAPrazo);

		BordaHelper bordaHelperCompositeAPrazo = new BordaHelper(bordaCompositeAPrazo, bordaCompositeAPrazo);
		bordaHelperCompositeAPrazo.activeBorda(compositeAPrazo, compositeAPrazo, false, true, null);

		Label lblTotalPrazo = new Label(compositeAPrazo, SWT.NONE);
		lblTotalPrazo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		lblTotalPrazo.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblTotalPrazo.setForeground(SWTResourceManager.getColor(SWT.COLOR_BLACK));
		lblTotalPrazo.setFont(SWTResourceManager.getFont("Open Sans Semibold", 10, SWT.BOLD));
		lblTotalPrazo.setText("A prazo");
		formToolkit.adapt(lblTotalPrazo, true, true);
		lblTotalPrazo.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblTotalPrazo.setForeground(SWTResourceManager.getColor(SWT.COLOR_BLACK));

		Label lblImagemAPrazo = new Label(compositeAPrazo, SWT.NONE);
		lblImagemAPrazo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		lblImagemAPrazo.setAlignment(SWT.RIGHT);
		formToolkit.adapt(lblImagemAPrazo, true, true);
		lblImagemAPrazo.setImage(ResourceManager.getPluginImage("venda/aprazo16.png"));

		btnValorPrazo = new Button(compositeAPrazo, SWT.RADIO);
		btnValorPrazo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		btnValorPrazo.setFont(SWTResourceManager.getFont("Open Sans Semibold", 12, SWT.BOLD));
		formToolkit.adapt(btnValorPrazo, true, true);
		btnValorPrazo.setText(valorAPrazo);

		// The initial state follows vendaAPrazo; it is set only here because btnValorPrazo must
		// already exist.
		btnValorVista.setSelection(!vendaAPrazo);
		btnValorPrazo.setSelection(vendaAPrazo);

		// Example: an order opens on credit and the user presses cash. This sets vendaAPrazo false
		// first, then the guard listener selects cash (not false = true) and clears credit, and
		// the later selection listener confirms cash.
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

		// Registered after the guard listener, so it runs second. It also covers keyboard
		// selection, and it ignores events where the cash radio ends up unselected, as happens
		// right after the guard has reverted it.
		btnValorVista.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (btnValorVista.getSelection()) {
					vendaAPrazo = false;
					btnValorPrazo.setSelection(false);
				}
			}
		});

		// Credit counterpart with no origemPedido check, so selecting credit never clears that
		// flag.
		btnValorPrazo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (btnValorPrazo.getSelection()) {
					vendaAPrazo = true;
					btnValorVista.setSelection(false);
				}
			}
		});

		// Pressing the panel itself selects its option. SWT delivers mouse events to the control
		// under the pointer, so presses on the caption or icon labels do not reach this listener.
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

	/**
	 * This returns the last option picked, or the initial choice if nothing was picked.
	 */
	public boolean isVendaAPrazo() {
		return this.vendaAPrazo;
	}

	@Override
	protected void buttonPressed(int buttonId) {
		super.buttonPressed(buttonId);
	}

	@Override
	protected Point getInitialSize() {
		// Fixed initial size in pixels, 350 wide by 250 high, however long the amount texts are.
		return new Point(350, 250);
	}

	@Override
	public String getTitleDialog() {
		return "Opções de pagamento";
	}

	@Override
	public String getMessageDialog(String message) {
		// A null message falls back to the default prompt; any other value is shown as given.
		return message != null ? message : "Informe qual será o tipo do pagamento";
	}

	@Override
	public Image getImageDialog() {
		return ResourceManager.getPluginImage("pdv/pagamento36.png");
	}
}
