/*
 * Shows a dialog in which the cashier sets how much of the remaining balance (restante) one
 * payment method covers and what discount applies. The constructor stores the balance, the current
 * discount, the paid amount and the payment method, and createDialogArea then builds a value field
 * filled with the balance and a discount field filled with zero. A combo of rate types is added
 * only for debit card. The two fields' focus-lost handlers keep each other in step, and okPressed
 * parses, validates and stores both values before closing, so callers read getValorPago and
 * getDesconto afterwards.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.AdicionarBordaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.BordaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.services.PreferenciaService;
import br.com.velvonor.ecf.aplicacao.utils.ColorsEnum;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.formaPagamento.ParametroFormaPagamento;
import br.com.velvonor.ecf.dominio.modelo.preferencia.Preferencia;
import br.com.velvonor.ecf.dominio.modelo.preferencia.TipoTaxaServicoPreferenciaEnum;
import br.com.velvonor.ecf.telas.widgets.MoneyStyledTextField;

import java.math.BigDecimal;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Inherits the top, body and button-bar colour setters and updateMessage from its superclass
 * chain, and overrides that chain's title, message and image hooks at the end of the class.
 */
public class ValoresPagamentoPDVDialog extends VelvonorPDVDialog {

	/**
	 * Bound to the default display and used only to adapt each widget to the forms look.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private boolean vendaAPrazo;
	private MoneyStyledTextField txtDesconto;
	private MoneyStyledTextField txtValor;
	/**
	 * Balance still owed. It is the base for every derived value and the exclusive upper bound for
	 * the discount, both in the discount handler and in validaValores.
	 */
	private BigDecimal restante;
	/**
	 * Starts as the caller's discount. It is overwritten by the discount field's focus-lost
	 * handler, by calcularDesconto's reset branch and by okPressed.
	 */
	private BigDecimal desconto;
	/**
	 * Starts as the caller's value. It is set to restante minus the discount when the discount
	 * field loses focus, and to the typed amount in okPressed.
	 */
	private BigDecimal valorPago;
	/**
	 * Amount parsed the last time the value field lost focus.
	 */
	private BigDecimal valorInformado;
	private FormaPagamentoEnum formaPagamento;
	private ParametroFormaPagamento parametroFormaPagamento; 
	/**
	 * Loaded once per dialog by the field initializer, before the constructor body runs. Its
	 * suggested discount limit decides whether leaving the value field proposes a discount.
	 */
	private Preferencia preferencia  =  new PreferenciaService().find();
	/**
	 * Created only for CARTAODEBITO and null for every other payment method, so callers must check
	 * for null before using it.
	 */
	public ComboViewer cvTipoTaxa;
	
	/**
	 * Only stores the values and colours here, because no widget exists until createDialogArea
	 * runs.
	 */
	public ValoresPagamentoPDVDialog(FormaPagamentoEnum formaPagamento, BigDecimal restante, BigDecimal desconto, BigDecimal valorPago, ParametroFormaPagamento parametroFormaPagamento ) {
		this.formaPagamento = formaPagamento;
		this.restante = restante;
		this.desconto = desconto;
		this.valorPago = valorPago;
		this.parametroFormaPagamento = parametroFormaPagamento;
		setBackgroundTop(ColorsEnum.TOPO_PDV.getColor());
		setBackgroundBody(ColorsEnum.BACKGROUND_COMPOSITE_PDV.getColor());
		setBackgroundButtonBar(ColorsEnum.BACKGROUND_PDV.getColor());
	}

	@Override
	protected Control createDialogArea(Composite parent) {

		// Falls back to the system widget colour when no button-bar colour was set.
		parent.setBackground(this.getBackgroundButtonBar() != null ? this.getBackgroundButtonBar() : SWTResourceManager.getColor(SWT.COLOR_WIDGET_BACKGROUND));

		Composite area = (Composite) super.createDialogArea(parent);

		GridLayout gl_area = new GridLayout(1, false);
		gl_area.marginWidth = 10;
		area.setLayout(gl_area);
		area.setBackground(ColorsEnum.BACKGROUND_COMPOSITE_PDV.getColor());

		Label lblValor = new Label(area, SWT.NONE);
		GridData gd_lblValor = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		gd_lblValor.horizontalIndent = 3;
		lblValor.setLayoutData(gd_lblValor);
		lblValor.setBackground(ColorsEnum.BACKGROUND_COMPOSITE_PDV.getColor());
		lblValor.setForeground(SWTResourceManager.getColor(SWT.COLOR_BLACK));
		lblValor.setFont(SWTResourceManager.getFont("Open Sans Semibold", 10, SWT.BOLD));
		lblValor.setText("Valor: ");
		formToolkit.adapt(lblValor, true, true);
		lblValor.setBackground(ColorsEnum.BACKGROUND_COMPOSITE_PDV.getColor());
		lblValor.setForeground(SWTResourceManager.getColor(SWT.COLOR_BLACK));

		Composite compositeBorderTxtValor = new Composite(area, SWT.NONE);
		GridData gd_compositeBorderTxtValor = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		gd_compositeBorderTxtValor.horizontalIndent = 3;
		compositeBorderTxtValor.setLayoutData(gd_compositeBorderTxtValor);
		GridLayout gdBordabordaCompositeBorderTxtValor = new GridLayout(1, false);
		gdBordabordaCompositeBorderTxtValor.verticalSpacing = 1;
		gdBordabordaCompositeBorderTxtValor.marginWidth = 1;
		gdBordabordaCompositeBorderTxtValor.marginHeight = 1;
		gdBordabordaCompositeBorderTxtValor.horizontalSpacing = 1;
		compositeBorderTxtValor.setLayout(gdBordabordaCompositeBorderTxtValor);

		txtValor = new MoneyStyledTextField(compositeBorderTxtValor, SWT.NONE);
		txtValor.setFont(SWTResourceManager.getFont("Open Sans Semibold", 12, SWT.NORMAL));
		txtValor.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		GridData gd_txtValor = new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1);
		gd_txtValor.heightHint = -1;
		txtValor.setLayoutData(gd_txtValor);
		txtValor.setMargins(5, 5, 5, 5);
		// Fills the field with the whole balance, rounded and shown with two decimals, so
		// confirming without editing pays everything left.
		txtValor.setText(FormatterHelper.getDecimalFormatDuasCasas().format(MoneyHelper.arredondarDuasCasas(restante)));
		txtValor.addVerifyListener(new VerifyListener() {
			
			@Override
			public void verifyText(VerifyEvent e) {
				txtValor.verifyText(e);
			}
		});
		
		txtValor.addTraverseListener(new TraverseListener() {
			
			@Override
			public void keyTraversed(TraverseEvent e) {
					txtValor.keyTraversed(e);
			}
		});
		
		txtValor.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				atalhosPadrao(e);
			}
			
		});
		
		// Two helper widgets hold the field's border. With exclude set and heightHint 0, the grid
		// gives them no cell and no height, and the BordaHelper below drives them.
		AdicionarBordaHelper bordaCompositeBorderTxtValor = new AdicionarBordaHelper(compositeBorderTxtValor, SWT.NONE);
		GridData gdBordaCompositeBorderTxtValor = new GridData(SWT.FILL, SWT.FILL, false, false, 5, 1);
		gdBordaCompositeBorderTxtValor.exclude = true;
		gdBordaCompositeBorderTxtValor.heightHint = 0;
		bordaCompositeBorderTxtValor.setLayoutData(gdBordaCompositeBorderTxtValor);
		
		AdicionarBordaHelper bordaTxtValor = new AdicionarBordaHelper(compositeBorderTxtValor, SWT.NONE);
		GridData gdBordaTxtValor = new GridData(SWT.FILL, SWT.FILL, false, false, 5, 1);
		gdBordaTxtValor.exclude = true;
		gdBordaTxtValor.heightHint = 0;
		bordaTxtValor.setLayoutData(gdBordaTxtValor);
		
		BordaHelper bordaHelperCompositeBorderTxtValor = new BordaHelper(bordaCompositeBorderTxtValor, bordaTxtValor);
		bordaHelperCompositeBorderTxtValor.activeBorda(compositeBorderTxtValor, txtValor, true, true, null);
		bordaHelperCompositeBorderTxtValor.activeBordaEvents(compositeBorderTxtValor, txtValor);
		
		// Leaving the value field can suggest a discount and always hands focus to the discount
		// field, whose own handler then runs when it is left.
		txtValor.addFocusListener(new FocusListener() {

			@Override
			public void focusLost(FocusEvent e) {
				// Turns Brazilian formatting into BigDecimal input. For example, "1.234,56" loses
				// the thousands dot and becomes "1234.56". Text that does not parse makes the
				// BigDecimal constructor throw NumberFormatException.
				valorInformado = new BigDecimal(txtValor.getText().replace(".", "").replace(",", "."));
				BigDecimal desc = new BigDecimal(txtDesconto.getText().replace(".", "").replace(",", "."));
				// Proposes a discount only when the shortfall (restante minus the amount) is no
				// more than the preference's suggested limit. With a limit of 10 and a restante of
				// 100, an amount of 95 leaves a shortfall of 5 and fills the discount, while 80
				// leaves 20 and does nothing. An amount above restante gives a negative shortfall,
				// which always passes and makes calcularDesconto reset the discount to zero.
				if(preferencia.getValorSugestaoDescontoVenda() != null 
						&& preferencia.getValorSugestaoDescontoVenda().compareTo(restante.subtract(valorInformado)) >=0 )
					calcularDesconto(valorInformado);
						
				// Focus is forced to the discount field whether or not a discount was proposed.
				txtDesconto.forceFocus();
			}

			@Override
			public void focusGained(FocusEvent e) {
				txtValor.selectAll();
			}
		});
		
		formToolkit.adapt(txtValor, true, true);
		
		Label lblDesconto = new Label(area, SWT.NONE);
		GridData gd_lblDesconto = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		gd_lblDesconto.horizontalIndent = 3;
		lblDesconto.setLayoutData(gd_lblDesconto);
		lblDesconto.setBackground(ColorsEnum.BACKGROUND_COMPOSITE_PDV.getColor());
		lblDesconto.setForeground(SWTResourceManager.getColor(SWT.COLOR_BLACK));
		lblDesconto.setFont(SWTResourceManager.getFont("Open Sans Semibold", 10, SWT.BOLD));
		lblDesconto.setText("Desconto: ");
		formToolkit.adapt(lblDesconto, true, true);
		lblDesconto.setBackground(ColorsEnum.BACKGROUND_COMPOSITE_PDV.getColor());
		lblDesconto.setForeground(SWTResourceManager.getColor(SWT.COLOR_BLACK));
		
		Composite compositeConjuntoDesconto = new Composite(area, SWT.NONE);
		compositeConjuntoDesconto.setBackground(ColorsEnum.BACKGROUND_COMPOSITE_PDV.getColor());
		compositeConjuntoDesconto.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		GridLayout gdCompositeConjuntoDesconto = new GridLayout(2, false);
		gdCompositeConjuntoDesconto.verticalSpacing = 1;
		gdCompositeConjuntoDesconto.marginWidth = 1;
		gdCompositeConjuntoDesconto.marginHeight = 1;
		gdCompositeConjuntoDesconto.horizontalSpacing = 1;
		compositeConjuntoDesconto.setLayout(gdCompositeConjuntoDesconto);
		compositeConjuntoDesconto.setBackground(ColorsEnum.BACKGROUND_COMPOSITE_PDV.getColor());
		
		// The rate-type combo takes the first column of the two-column row, beside the discount
		// field, only for debit card.
		if(formaPagamento.equals(FormaPagamentoEnum.CARTAODEBITO)) {
			
			cvTipoTaxa = new ComboViewer(compositeConjuntoDesconto, SWT.READ_ONLY);
			cvTipoTaxa.getCombo().setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
			cvTipoTaxa.setContentProvider(ArrayContentProvider.getInstance());
			cvTipoTaxa.setLabelProvider(new LabelProvider() {
				@Override
				public String getText(Object element) {
					TipoTaxaServicoPreferenciaEnum tipo = (TipoTaxaServicoPreferenciaEnum) element;
					return tipo.getSimbolo();
				}
			});
			// Offers every TipoTaxaServicoPreferenciaEnum constant, each shown by its symbol
			// through the label provider above.
			cvTipoTaxa.setInput(TipoTaxaServicoPreferenciaEnum.values());
			
			
			cvTipoTaxa.getCombo().setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
			cvTipoTaxa.addSelectionChangedListener((SelectionChangedEvent evt) -> {
				cvTipoTaxa.getCombo().getText();
			});
			
			Combo comboTipoTaxa = cvTipoTaxa.getCombo();
			GridData gd_comboTipoTaxa = new GridData(SWT.FILL, SWT.CENTER, false, true, 1, 1);
			gd_comboTipoTaxa.widthHint = 50;
			gd_comboTipoTaxa.minimumHeight = -1;
			comboTipoTaxa.setLayoutData(gd_comboTipoTaxa);
			comboTipoTaxa.setFont(SWTResourceManager.getFont("Open Sans Extrabold", 12, SWT.NORMAL));
			comboTipoTaxa.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
			
			formToolkit.adapt(comboTipoTaxa, true, true);
			
		}
		
		// For payment methods without the combo, this bordered field is the first child of the
		// two-column row.
		Composite compositeBorderTxtDesconto = new Composite(compositeConjuntoDesconto, SWT.NONE);
		GridData gd_compositeBorderTxtDesconto = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		gd_compositeBorderTxtDesconto.horizontalIndent = 3;
		compositeBorderTxtDesconto.setLayoutData(gd_compositeBorderTxtDesconto);
		GridLayout gdBordabordaCompositeBorderTxtDesconto = new GridLayout(1, false);
		gdBordabordaCompositeBorderTxtDesconto.verticalSpacing = 1;
		gdBordabordaCompositeBorderTxtDesconto.marginWidth = 1;
		gdBordabordaCompositeBorderTxtDesconto.marginHeight = 1;
		gdBordabordaCompositeBorderTxtDesconto.horizontalSpacing = 1;
		compositeBorderTxtDesconto.setLayout(gdBordabordaCompositeBorderTxtDesconto);
		
		txtDesconto = new MoneyStyledTextField(compositeBorderTxtDesconto, SWT.NONE);
		txtDesconto.setFont(SWTResourceManager.getFont("Open Sans Semibold", 12, SWT.NORMAL));
		txtDesconto.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		GridData gd_txtDesconto = new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1);
		gd_txtDesconto.heightHint = -1;
		txtDesconto.setLayoutData(gd_txtDesconto);
		// The field opens at zero even when the caller passed a non-zero desconto. Leaving it
		// untouched with a stored discount of 5 then makes the focus-lost handler set desconto to
		// 0 and rewrite the value to the full restante.
		txtDesconto.setText(FormatterHelper.getDecimalFormatDuasCasas().format(BigDecimal.ZERO));
		txtDesconto.setMargins(5, 5, 5, 5);
		
		txtDesconto.addVerifyListener(new VerifyListener() {
			
			@Override
			public void verifyText(VerifyEvent e) {
				txtDesconto.verifyText(e);
			}
		});
		
		txtDesconto.addTraverseListener(new TraverseListener() {
			
			@Override
			public void keyTraversed(TraverseEvent e) {
					txtDesconto.keyTraversed(e);
			}
		});
		
		txtDesconto.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				atalhosPadrao(e);
			}
			
		});
		
		AdicionarBordaHelper bordaCompositeBorderTxtDesconto = new AdicionarBordaHelper(compositeBorderTxtDesconto, SWT.NONE);
		GridData gdBordaCompositeBorderTxtDesconto = new GridData(SWT.FILL, SWT.FILL, false, false, 5, 1);
		gdBordaCompositeBorderTxtDesconto.exclude = true;
		gdBordaCompositeBorderTxtDesconto.heightHint = 0;
		bordaCompositeBorderTxtDesconto.setLayoutData(gdBordaCompositeBorderTxtDesconto);
		
		AdicionarBordaHelper bordaTxtDesconto = new AdicionarBordaHelper(compositeBorderTxtDesconto, SWT.NONE);
		GridData gdBordaTxtDesconto = new GridData(SWT.FILL, SWT.FILL, false, false, 5, 1);
		gdBordaTxtDesconto.exclude = true;
		gdBordaTxtDesconto.heightHint = 0;
		bordaTxtDesconto.setLayoutData(gdBordaTxtDesconto);
		
		BordaHelper bordaHelperCompositeBorderTxtDesconto = new BordaHelper(bordaCompositeBorderTxtDesconto, bordaTxtDesconto);
		bordaHelperCompositeBorderTxtDesconto.activeBorda(compositeBorderTxtDesconto, txtDesconto, true, true, null);
		bordaHelperCompositeBorderTxtDesconto.activeBordaEvents(compositeBorderTxtDesconto, txtDesconto);
		txtDesconto.addFocusListener(new FocusListener() {

			@Override
			public void focusLost(FocusEvent e) {

				// Parsed with the same dot and comma conversion as the value field.
				BigDecimal desc = new BigDecimal(txtDesconto.getText().replace(".", "").replace(",", "."));

				// Recomputes only when the typed discount differs from the stored one and is below
				// restante. For example, with restante 100 and a typed 10, valorPago becomes 90
				// and the value field shows "90,00". A discount of 100 or more changes nothing
				// here and is rejected later by validaValores.
				if(desconto.compareTo(desc) != 0 && desc.compareTo(restante) < 0){
					valorPago = restante.subtract(desc);
					desconto = desc;
					txtValor.setText(FormatterHelper.getDecimalFormatDuasCasas().format(valorPago));
				}
			}

			@Override
			public void focusGained(FocusEvent e) {
				txtDesconto.selectAll();
			}
		});

		formToolkit.adapt(txtDesconto, true, true);

		return area;
	}

	/**
	 * Turns a paid amount into the discount that closes the gap, restante minus the amount. With
	 * restante 100 and an amount of 95 the field shows "5,00". Only the reset branch writes the
	 * desconto field, so the else branch changes just the text, and the stored value follows when
	 * the discount field loses focus.
	 */
	public void calcularDesconto(BigDecimal valor){
		valor = restante.subtract(valor);
		// A negative stored discount, or an amount that covers restante, resets the discount to
		// zero, both in the field and in the value.
		if(desconto.compareTo(BigDecimal.ZERO) < 0 || valor.compareTo(BigDecimal.ZERO) <= 0) {
			desconto = BigDecimal.ZERO;
			txtDesconto.setText(FormatterHelper.getDecimalFormatDuasCasas().format(BigDecimal.ZERO));
		}else if(valor.compareTo(BigDecimal.ZERO) > 0) {
			txtDesconto.setText(FormatterHelper.getDecimalFormatDuasCasas().format(valor));
		}
		
	}

	/**
	 * F6 shortcut, wired to key release in both fields, that returns focus to the value field.
	 */
	public void atalhosPadrao(KeyEvent e) {
		if(e.keyCode == SWT.F6){
			 txtValor.forceFocus();
		}

	}

	public boolean isVendaAPrazo(){
		return vendaAPrazo;
	}

	/**
	 * Holds the caller's value until one of the handlers or okPressed replaces it.
	 */
	public BigDecimal getValorPago() {
		return valorPago;
	}

	public BigDecimal getDesconto() {
		return desconto;
	}

	@Override
	public void okPressed() {

		BigDecimal descontoInformado = new BigDecimal(txtDesconto.getText().replace(".", "").replace(",", "."));
		BigDecimal valorPagoInformado = new BigDecimal(txtValor.getText().replace(".", "").replace(",", "."));
		
		// validaValores returns true when the input is invalid, so true keeps the dialog open with
		// the message it set.
		if(this.validaValores(descontoInformado, valorPagoInformado)) {
			return;
		}
		
		// Values are stored only after validation passes, so a rejected OK leaves desconto and
		// valorPago as the handlers last set them.
		desconto = new BigDecimal(txtDesconto.getText().replace(".", "").replace(",", "."));
		valorPago = new BigDecimal(txtValor.getText().replace(".", "").replace(",", "."));
		close();
	}

	/**
	 * Returns true at the first rule broken, after showing its message: the discount must be below
	 * restante, and the payment must not be zero.
	 */
	private boolean validaValores(BigDecimal descontoInserido, BigDecimal valorPagoInserido) {
		
		// An equal value is also rejected. With restante 50, a discount of 50 fails here.
		if(descontoInserido.compareTo(restante)>= 0) {
			updateMessage("O desconto n\u00e3o pode ser maior \nque o pagamento");
			return true; 
		}
		
		// compareTo ignores scale, so "0,00" and "0" both count as zero here.
		if(valorPagoInserido.compareTo(BigDecimal.ZERO) == 0) {
			updateMessage("O valor do pagamento deve ser maior que '0'");
			return true;
		}
		
		
		return false;
	}
	
	@Override
	protected void buttonPressed(int buttonId) {
		// Delegates unchanged, so the standard JFace dialog routes the OK button to okPressed.
		super.buttonPressed(buttonId);
	}

	@Override
	protected Point getInitialSize() {
		// Fixed starting size of 350 by 320 pixels.
		return new Point(350, 320);
	}

	@Override
	public String getTitleDialog() {
		return "Valores e desconto";
	}

	@Override
	public String getMessageDialog(String message) {
		// The default prompt is shown until updateMessage supplies a validation message.
		return message != null ? message : "Selecione o valor do pagamento e do desconto";
	}

	@Override
	public Image getImageDialog() {
		// Loads the dialog icon from the plugin's pdv image folder.
		return ResourceManager.getPluginImage("pdv/pagamento36.png");
	}
}
