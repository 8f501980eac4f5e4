/*
 * Collects an observation for another payment form and an interest amount, and keeps both for the
 * caller. createDialogArea builds two bordered input fields and stores them in fields, so it must
 * run before okPressed reads them. okPressed checks that the observation has at least 2
 * characters, stores it and the parsed interest, then closes. If the check fails, it shows a
 * message and the dialog stays open. The caller reads the results through getObservacao and
 * getJuros after the dialog closes; both stay null until an OK passes validation.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.AdicionarBordaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.BordaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.utils.ColorsEnum;
import br.com.velvonor.ecf.telas.widgets.MoneyStyledTextField;

import java.math.BigDecimal;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

public class InformarOutrosPDVDialog extends VelvonorPDVDialog {

	/**
	 * Toolkit bound to the default display; it adapts the labels and text widgets and paints
	 * borders for the main composite.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());

	/**
	 * Assigned only in createDialogArea; okPressed reads its text, so it is null before the dialog
	 * area is built.
	 */
	private MoneyStyledTextField txtValorJuros;
	private StyledText txtObservacaoOutros;
	
	/**
	 * Result fields, written only by okPressed after validation succeeds and read by the caller
	 * afterwards.
	 */
	private String observacao;
	private BigDecimal juros;
	
	/**
	 * interface para informar uma observação entre 2 e 60 caracteres
	 * referente à outra forma de pagamento, e um valor de juros
	 */
	public InformarOutrosPDVDialog() {
		// Colors for the top, body and button bar are set here so the parent dialog can apply them
		// when it builds its areas.
		setBackgroundTop(ColorsEnum.TOPO_PDV.getColor());
		setBackgroundBody(ColorsEnum.BACKGROUND_COMPOSITE_PDV.getColor());
		setBackgroundButtonBar(ColorsEnum.BACKGROUND_PDV.getColor());
	}

	/**
	 * Create contents of the dialog.
	 * 
	 * @param parent
	 *            the parent
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		// Falls back to the system widget background when no button bar color was set.
		parent.setBackground(getBackgroundButtonBar() != null ? getBackgroundButtonBar() : SWTResourceManager.getColor(SWT.COLOR_WIDGET_BACKGROUND));
		Composite compositeOutros = (Composite) super.createDialogArea(parent);
		compositeOutros.setBackground(ColorsEnum.BACKGROUND_COMPOSITE_PDV.getColor());
		compositeOutros.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		GridLayout glCompositeOutros = new GridLayout(1, false);
		glCompositeOutros.marginWidth = 10;
		compositeOutros.setLayout(glCompositeOutros);
		formToolkit.paintBordersFor(compositeOutros);
		compositeOutros.setBackground(ColorsEnum.BACKGROUND_COMPOSITE_PDV.getColor());

		Label lblObservacao = new Label(compositeOutros, SWT.NONE);
		GridData gd_lblObservacao = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
		gd_lblObservacao.horizontalIndent = 5;
		lblObservacao.setLayoutData(gd_lblObservacao);
		lblObservacao.setText("Observações");
		lblObservacao.setFont(SWTResourceManager.getFont("Open Sans Semibold", 11, SWT.BOLD));
		formToolkit.adapt(lblObservacao, true, true);
		lblObservacao.setBackground(ColorsEnum.BACKGROUND_COMPOSITE_PDV.getColor());

		// Wrapper with 1-pixel margins and spacing; the border helpers below are attached to it
		// and the text sits inside it.
		Composite compositeBorderTxtObservacaoOutros = new Composite(compositeOutros, SWT.NONE);
		GridData gd_compositeBorderTxtObservacaoOutros = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		gd_compositeBorderTxtObservacaoOutros.horizontalIndent = 3;
		compositeBorderTxtObservacaoOutros.setLayoutData(gd_compositeBorderTxtObservacaoOutros);

		GridLayout gdCompositeBorderTxtObservacaoOutros = new GridLayout(1, false);
		gdCompositeBorderTxtObservacaoOutros.verticalSpacing = 1;
		gdCompositeBorderTxtObservacaoOutros.marginWidth = 1;
		gdCompositeBorderTxtObservacaoOutros.marginHeight = 1;
		gdCompositeBorderTxtObservacaoOutros.horizontalSpacing = 1;
		compositeBorderTxtObservacaoOutros.setLayout(gdCompositeBorderTxtObservacaoOutros);

		// Multi-line text that wraps and scrolls vertically, sized by a 60-pixel height hint
		// below.
		txtObservacaoOutros = new StyledText(compositeBorderTxtObservacaoOutros, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		txtObservacaoOutros.setFont(SWTResourceManager.getFont("Open Sans Semibold", 10, SWT.NONE));
		GridData gd_txtObservacaoOutros = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_txtObservacaoOutros.heightHint = 60;
		txtObservacaoOutros.setLayoutData(gd_txtObservacaoOutros);
		txtObservacaoOutros.setMargins(5, 5, 5, 5);
		// Default text has 24 characters, so OK passes the minimum-length check unless the user
		// shortens it below 2.
		txtObservacaoOutros.setText("Outra forma de pagamento");
		// The widget enforces the 60-character upper bound; okPressed enforces only the lower
		// bound.
		txtObservacaoOutros.setTextLimit(60);
		formToolkit.adapt(txtObservacaoOutros, true, true);
		// Both helper widgets have exclude set and a zero height hint, so GridLayout ignores them
		// and they take no space in the wrapper.
		AdicionarBordaHelper bordaCompositeBorderTxtObservacaoOutros = new AdicionarBordaHelper(compositeBorderTxtObservacaoOutros, SWT.NONE);
		GridData gdBordaCompositeBorderTxtObservacaoOutros = new GridData(SWT.FILL, SWT.FILL, false, false, 5, 1);
		gdBordaCompositeBorderTxtObservacaoOutros.exclude = true;
		gdBordaCompositeBorderTxtObservacaoOutros.heightHint = 0;
		bordaCompositeBorderTxtObservacaoOutros.setLayoutData(gdBordaCompositeBorderTxtObservacaoOutros);
		AdicionarBordaHelper bordaTxtObservacaoOutros = new AdicionarBordaHelper(compositeBorderTxtObservacaoOutros, SWT.NONE);
		GridData gdBordaTxtObservacaoOutros = new GridData(SWT.FILL, SWT.FILL, false, false, 5, 1);
		gdBordaTxtObservacaoOutros.exclude = true;
		gdBordaTxtObservacaoOutros.heightHint = 0;
		bordaTxtObservacaoOutros.setLayoutData(gdBordaTxtObservacaoOutros);
		
		// Both helpers are handed to BordaHelper, which is then activated for the wrapper and text
		// field and wired to their events.
		BordaHelper bordaHelperCompositeBorderTxtObservacaoOutros = new BordaHelper(bordaCompositeBorderTxtObservacaoOutros, bordaTxtObservacaoOutros);
		bordaHelperCompositeBorderTxtObservacaoOutros.activeBorda(compositeBorderTxtObservacaoOutros, txtObservacaoOutros, true, true, null);
		bordaHelperCompositeBorderTxtObservacaoOutros.activeBordaEvents(compositeBorderTxtObservacaoOutros, txtObservacaoOutros);
		
		Label lblJuros = new Label(compositeOutros, SWT.NONE);
		GridData gd_lblJuros = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
		gd_lblJuros.horizontalIndent = 5;
		lblJuros.setLayoutData(gd_lblJuros);
		lblJuros.setText("Juros");
		lblJuros.setFont(SWTResourceManager.getFont("Open Sans Semibold", 11, SWT.BOLD));
		formToolkit.adapt(lblJuros, true, true);
		lblJuros.setBackground(ColorsEnum.BACKGROUND_COMPOSITE_PDV.getColor());

		Composite compositeBorderTxtValorJuros = new Composite(compositeOutros, SWT.NONE);
		GridData gd_compositeBorderTxtValorJuros = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		gd_compositeBorderTxtValorJuros.horizontalIndent = 3;
		compositeBorderTxtValorJuros.setLayoutData(gd_compositeBorderTxtValorJuros);
		GridLayout gdCompositeBorderTxtValorJuros = new GridLayout(1, false);
		gdCompositeBorderTxtValorJuros.verticalSpacing = 1;
		gdCompositeBorderTxtValorJuros.marginWidth = 1;
		gdCompositeBorderTxtValorJuros.marginHeight = 1;
		gdCompositeBorderTxtValorJuros.horizontalSpacing = 1;
		compositeBorderTxtValorJuros.setLayout(gdCompositeBorderTxtValorJuros);
		txtValorJuros = new MoneyStyledTextField(compositeBorderTxtValorJuros, SWT.NONE);
		txtValorJuros.setFont(SWTResourceManager.getFont("Open Sans Semibold", 12, SWT.NONE));
		txtValorJuros.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		GridData gd_txtValorJuros = new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1);
		gd_txtValorJuros.heightHint = -1;
		txtValorJuros.setLayoutData(gd_txtValorJuros);
		// Starts at zero in the two-decimal format, so okPressed gets a parseable number even if
		// the user never edits the field.
		txtValorJuros.setText(FormatterHelper.getDecimalFormatDuasCasas().format(BigDecimal.ZERO));
		txtValorJuros.setMargins(5, 5, 5, 5);
		 // Verify and traverse events are passed back to the field's own handlers, which check
		 // typed money input and key traversal.
		 txtValorJuros.addVerifyListener(new VerifyListener() {
			 @Override
			public void verifyText(VerifyEvent e) {
				 txtValorJuros.verifyText(e);
			}
		});
		 txtValorJuros.addTraverseListener(new TraverseListener() {
			@Override
			public void keyTraversed(TraverseEvent e) {
				txtValorJuros.keyTraversed(e);				
			}
		});
		// Same border setup as for the observation field: two excluded, zero-height helpers plus a
		// BordaHelper over wrapper and field.
		AdicionarBordaHelper bordaCompositeBorderTxtValorJuros = new AdicionarBordaHelper(compositeBorderTxtValorJuros, SWT.NONE);
		GridData gdBordaCompositeBorderTxtValorJuros = new GridData(SWT.FILL, SWT.FILL, false, false, 5, 1);
		gdBordaCompositeBorderTxtValorJuros.exclude = true;
		gdBordaCompositeBorderTxtValorJuros.heightHint = 0;
		bordaCompositeBorderTxtValorJuros.setLayoutData(gdBordaCompositeBorderTxtValorJuros);
		AdicionarBordaHelper bordaTxtValorJuros = new AdicionarBordaHelper(compositeBorderTxtValorJuros, SWT.NONE);
		GridData gdBordaTxtValorJuros = new GridData(SWT.FILL, SWT.FILL, false, false, 5, 1);
		gdBordaTxtValorJuros.exclude = true;
		gdBordaTxtValorJuros.heightHint = 0;
		bordaTxtValorJuros.setLayoutData(gdBordaTxtValorJuros);
		
		BordaHelper bordaHelperCompositeBorderTxtValorJuros = new BordaHelper(bordaCompositeBorderTxtValorJuros, bordaTxtValorJuros);
		bordaHelperCompositeBorderTxtValorJuros.activeBorda(compositeBorderTxtValorJuros, txtValorJuros, true, true, null);
		bordaHelperCompositeBorderTxtValorJuros.activeBordaEvents(compositeBorderTxtValorJuros, txtValorJuros);
		
		return compositeOutros;
	}
	
	@Override
	public void okPressed() {
		// Whitespace counts toward the length, so two spaces pass. For example, "A" has length 1
		// and is rejected with a message, and the dialog stays open.
		if(txtObservacaoOutros.getText() == null || txtObservacaoOutros.getText().length() < 2) {
			updateMessage("Observações deve ser entre \n2 e 60 caracteres");
			return;
		}
		// The observation is stored before the interest is parsed, so it is already set if parsing
		// fails.
		setObservacao(txtObservacaoOutros.getText());
		// Turns locale-formatted text into a BigDecimal literal: "1.234,56" loses the dot to
		// become "1234,56", then the comma becomes a point, giving "1234.56". Text that is still
		// not a number throws NumberFormatException, and close() is not reached.
		setJuros(new BigDecimal(txtValorJuros.getText().replace(".", "").replace(",", ".").trim()));
		close();
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// Only delegates; button handling is left to the parent.
		super.buttonPressed(buttonId);
	}

	/**
	 * Return the initial size of the dialog.
	 */
	@Override
	protected Point getInitialSize() {
		// Fixed starting size in pixels: 350 wide, 370 high.
		return new Point(350, 370);
	}

	@Override
	public String getTitleDialog() {
		return "Observação e juros";
	}

	@Override
	public String getMessageDialog(String message) {
		// A null message falls back to the default prompt, and any given text is returned
		// unchanged.
		return message != null ? message : "Informe a observação e juros";
	}

	@Override
	public Image getImageDialog() {
		// Header image loaded from the plugin resources.
		return ResourceManager.getPluginImage("pdv/pagamento36.png");
	}

	/**
	 * Seta a observação que o usuario informou de outra forma de pagamento
	 * 
	 * @param observacao
	 */
	public void setObservacao(String observacao) {
		// Also called by okPressed with the validated text.
		this.observacao = observacao;
	}

	/*
	 * @return observacao, que o usuario informou de outra forma de pagamento
	 */
	public String getObservacao() {
		// Null until okPressed succeeds.
		return observacao;
	}

	/**
	 * Seta o valor de juros que o usuário informou
	 * 
	 * @param juros
	 */
	public void setJuros(BigDecimal juros) {
		// Set by okPressed from the parsed money text.
		this.juros = juros;
	}

	/**
	 * @return o valor de juros que o usuário informou
	 */
	public BigDecimal getJuros() {
		// Null until okPressed succeeds; scale comes from the text, e.g. "0,00" gives 0.00.
		return juros;
	}
}
