/*
 * Editor form for creating or changing one product promotion, whose model object lives in a
 * PromocaoProdutoService and is shared by every binding, listener and calculation here. init
 * stores the promotion taken from the editor input. addComponents then builds the product, values,
 * validity, period and log sections, prepares existing records and calls initDataBindings, so the
 * binding context exists only once every widget does. A product is chosen by typing a code, by the
 * search button or by F7 on that button, and each path warns about an active liquidation first.
 * Edits to the percent, unit promotional price, quantity or final price write to the model, run
 * calcularValorPromocional, calcularPercentualPromocional or calcularValorFinal to recompute the
 * linked amounts, and push them back with updateTargets. salvarRegistro checks amounts and dates
 * before asking the service to save.
 */
package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.services.LiquidacaoProdutoService;
import br.com.velvonor.ecf.aplicacao.services.ProdutoService;
import br.com.velvonor.ecf.aplicacao.services.PromocaoProdutoService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.preferencia.TipoDescontoEnum;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.produto.QuantidadePromocaoEnum;
import br.com.velvonor.ecf.telas.editors.editorsInput.PromocaoProdutoEditorInput;
import br.com.velvonor.ecf.telas.observables.DateChooserComboAdapterObservableValue;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;
import br.com.velvonor.ecf.telas.widgets.formatter.VelvonorFormattedDateText;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Date;

import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.databinding.observable.value.SelectObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.databinding.viewers.ViewerProperties;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Every hook it overrides works on service.getPromocaoProduto(); widget handlers change that
 * object directly and then call bindingContext.updateTargets so that the form shows the new
 * values.
 */
public class PromocaoProdutoEditor extends VelvonorEditor {

	/**
	 * Identifier string, equal to the fully qualified name of this class.
	 */
	public static final String ID = "br.com.velvonor.ecf.telas.editors.PromocaoProdutoEditor";
	
	/**
	 * Stays null until initDataBindings runs near the end of addComponents; every handler and
	 * calculation that calls updateTargets relies on it having been assigned before the user can
	 * act on the form.
	 */
	protected DataBindingContext bindingContext;
	/**
	 * Toolkit tied to the default display; the adapt and paintBordersFor calls below give each
	 * widget the forms look.
	 */
	protected FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Logger log = Logger.getLogger(getClass());
	/**
	 * Holds the promotion being edited. init swaps in the promotion from the editor input, and all
	 * bindings observe that exact object, so replacing it after initDataBindings would leave the
	 * widgets observing the old one.
	 */
	private PromocaoProdutoService service = new PromocaoProdutoService();
	private Text txtCodProduto;
	private Text txtDescricaoProduto;
	private Text txtPrecoUnitario;
	private Text txtCodInterno;
	private Text txtEan;
	private Text txtDescontoValor;
	/**
	 * txtPrecoComDesconto shows the unit promotional price (model valorPromocional), and
	 * txtPrecoFinal shows the total for the quantity (model precoFinal).
	 */
	private Text txtPrecoComDesconto;
	private DateChooserComboAdapter txtDataInicio;
	private DateChooserComboAdapter txtDataFinal;
	private Text txtDescontoPerc;
	private Text txtQtdeMinima;
	private Text txtDataCadastro;
	private Text txtUsuarioCadastro;
	private Text txtDataAlteracao;
	private Text txtUsuarioAlteracao;
	private Text txtEmpresa;
	private Text txtHoraInicio;
	private Text txtHoraEncerramento;
	private Button checkboxAtivo;
	private Button btnSegundaFeira;
	private Button btnSextaFeira;
	private Button btnTercaFeira;
	private Button btnSabado;
	private Button btnQuartaFeira;
	private Button btnDomingo;
	private Button btnQuintaFeira;
	/**
	 * Its checked state decides whether the hour fields and the weekday checkboxes are enabled;
	 * see habilitarCamposPeriodo.
	 */
	private Button btnAtivarHorarios;
	/**
	 * The two radio buttons together set quantidadeTipo: btnRadioIgual stands for IGUAL and
	 * btnRadioAPartir for APARTIR.
	 */
	private Button btnRadioIgual;
	private Button btnRadioAPartir;
	private ComboViewer cvTipoDesconto;
	private Text txtPrecoFinal;

	public PromocaoProdutoEditor() {

		this.service = new PromocaoProdutoService();
	}

	@Override
	protected void salvarRegistro() {

		try {

			validar(service.getPromocaoProduto());
			// The bounds are exclusive: 0 and 100 are refused, while 0.01 and 99.99 pass on to the
			// next check.
			if (service.getPromocaoProduto().getDescontoPerc().compareTo(BigDecimal.ZERO) <= 0) {
				NotifierHelper.notifyErro("Ocorreu um erro", "Informe um percentual de desconto maior que '0'");
				return;
			}
			if (service.getPromocaoProduto().getDescontoPerc().compareTo(new BigDecimal("100")) >= 0) {
				NotifierHelper.notifyErro("Ocorreu um erro", "Informe um percentual de desconto menor que '100'");
				return;
			}

			// A null promotional price is refused before any comparison, so compareTo never sees
			// null.
			if (service.getPromocaoProduto().getValorPromocional() == null
					|| service.getPromocaoProduto().getValorPromocional().compareTo(BigDecimal.ZERO) <= 0) {
				NotifierHelper.notifyErro("Ocorreu um erro", "Informe um valor promocional maior que '0'");
				return;
			}

			// A status that is not OK ends the method without saving or closing; this method shows
			// no message of its own for that case.
			if (service.validaDataPromocao().isOK()) {
				service.salvar();
				NotifierHelper.notifySuccess("Salvo com sucesso", "A promoção foi salva com sucesso!");
				closeThisEditor();
			}
		} catch(ValidationException e){

			showValidationDialog(e.getMessage());
		} catch (Exception e) {
			log.error("Ocorreu um erro ao salvar a promoção: " + e.getMessage(), e);
			MessageHelper.openErrorMultiStatus("Ocorreu um erro ao salvar a promoção.", e.getLocalizedMessage());
		}
	}

	@Override
	protected void excluirDesativarRegistro() {

		NotifierHelper.notifySuccess("Desativado com sucesso", "A promoção foi desativada com sucesso.");
	}

	@Override
	protected void addComponents(Composite compositeTop) {

		// Two columns: the product, values and log sections span both, while validity and period
		// sit side by side in one row.
		compositeTop.setLayout(new GridLayout(2, false));

		setTitulo("Promoção de produto");

		setImagem(ResourceManager
				.getPluginImage("produto/liquidacao32.png"));

		// Product section; its client composite, created below, holds the code entry, the search
		// button and the read-only product details.
		Section sctnProduto = formToolkit.createSection(compositeTop, ExpandableComposite.TITLE_BAR);
		formToolkit.paintBordersFor(sctnProduto);
		sctnProduto.setText("Produto");
		sctnProduto.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		sctnProduto.setLayout(new GridLayout(3, false));
		sctnProduto.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		formToolkit.adapt(sctnProduto);
				
		new Label(sctnProduto, SWT.NONE);
		new Label(sctnProduto, SWT.NONE);
		new Label(sctnProduto, SWT.NONE);
		
		Section sctnDesconto = formToolkit.createSection(compositeTop, ExpandableComposite.TITLE_BAR);
		formToolkit.paintBordersFor(sctnDesconto);
		sctnDesconto.setText("Valores");
		sctnDesconto.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		formToolkit.adapt(sctnDesconto);
		sctnDesconto.setLayout(new GridLayout(2, false));
		
		// Layout data for the percent field. It is created here and applied when that field is
		// built inside the values section.
		GridData gdTxtDescontoPerc = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtDescontoPerc.widthHint = 60;

		// Validity section with a width hint of 262, holding the active flag and the start and end
		// dates.
		Section sctnVigencia = formToolkit.createSection(compositeTop, ExpandableComposite.TITLE_BAR);
		formToolkit.paintBordersFor(sctnVigencia);
		sctnVigencia.setText("Vigência");
		sctnVigencia.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		sctnVigencia.setLayout(new GridLayout(2, false));
		GridData gdSctnVigencia = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
		gdSctnVigencia.widthHint = 262;
		sctnVigencia.setLayoutData(gdSctnVigencia);
		formToolkit.adapt(sctnVigencia);
		
		Composite composite = formToolkit.createComposite(sctnProduto, SWT.NONE);
		formToolkit.paintBordersFor(composite);
		sctnProduto.setClient(composite);
		// Three cells per row: label, input, and a third cell that holds the search button in the
		// first row and empty labels in the rows after it.
		composite.setLayout(new GridLayout(3, false));

		Label lblCodigo = new Label(composite, SWT.NONE);
		lblCodigo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCodigo, true, true);
		lblCodigo.setText("Código do produto");

		this.txtCodProduto = new Text(composite, SWT.BORDER);
		GridData gdTxtCodProduto = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtCodProduto.widthHint = 99;
		txtCodProduto.setLayoutData(gdTxtCodProduto);
		formToolkit.adapt(txtCodProduto, true, true);

		// Fires on key release. Enter or Tab with any text in the field starts the lookup in
		// buscarAdicionarProduto, and an empty field is ignored.
		txtCodProduto.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				if ((e.character == SWT.CR || e.character == SWT.TAB)
						&& (txtCodProduto.getText() != null && !txtCodProduto.getText().isEmpty())) {
					buscarAdicionarProduto();
				}
			}
		});

		// A click runs selecionarProduto; the F7 key listener added further down offers the same
		// choice while this button has keyboard focus.
		Button btnSelecionarProduto = new Button(composite, SWT.NONE);
		btnSelecionarProduto.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.ITALIC));
		btnSelecionarProduto.setText("| F7");
		formToolkit.adapt(btnSelecionarProduto, true, true);
		btnSelecionarProduto.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {

				selecionarProduto();
			}
		});
		btnSelecionarProduto.setImage(ImageEnum.ICONE_BUSCAR.getImage());

		Label lblCdigoInterno = new Label(composite, SWT.NONE);
		lblCdigoInterno.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCdigoInterno, true, true);
		lblCdigoInterno.setText("Código interno");

		this.txtCodInterno = new Text(composite, SWT.BORDER);
		// The code, barcode, description and unit price fields are disabled and unbound; only
		// setDadosProduto writes to them.
		this.txtCodInterno.setEnabled(false);
		this.txtCodInterno.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(this.txtCodInterno, true, true);
		new Label(composite, SWT.NONE);

		Label lblEan = new Label(composite, SWT.NONE);
		lblEan.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblEan, true, true);
		lblEan.setText("Código de barras");

		this.txtEan = new Text(composite, SWT.BORDER);
		this.txtEan.setEnabled(false);
		this.txtEan.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(this.txtEan, true, true);
		new Label(composite, SWT.NONE);

		Label lblDescrio = new Label(composite, SWT.NONE);
		lblDescrio.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDescrio, true, true);
		lblDescrio.setText("Descrição");

		GridData gdTxtDescricaoProduto = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		gdTxtDescricaoProduto.widthHint = 309;
		this.txtDescricaoProduto = new Text(composite, SWT.BORDER);
		this.txtDescricaoProduto.setEnabled(false);
		formToolkit.adapt(this.txtDescricaoProduto, true, true);
		this.txtDescricaoProduto.setLayoutData(gdTxtDescricaoProduto);

		Label lblPrecoUnitario = new Label(composite, SWT.NONE);
		lblPrecoUnitario.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblPrecoUnitario, true, true);
		lblPrecoUnitario.setText("Preço unitário");

		this.txtPrecoUnitario = new Text(composite, SWT.BORDER);
		this.txtPrecoUnitario.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.BOLD));
		this.txtPrecoUnitario.setEnabled(false);
		this.txtPrecoUnitario.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(this.txtPrecoUnitario, true, true);
		new Label(composite, SWT.NONE);
		
		btnSelecionarProduto.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(final KeyEvent e) {

				// Repeats the steps of selecionarProduto inline. It opens the product dialog,
				// warns and asks for confirmation when the product has an active liquidation, then
				// applies it. Any other key goes to the default branch and does nothing.
				switch (e.keyCode) {
				case SWT.F7:

					final Produto p = DialogHelper.openProdutoSelectionDialog(false);
					if (p != null) {
						final LiquidacaoProdutoService lpService = new LiquidacaoProdutoService();

						// A new LiquidacaoProdutoService is made for each check; a non-null active
						// liquidation brings up the warning and then the question.
						if (lpService.getLiquidacaoAtiva(p) != null) {
							MessageHelper
									.openWarning("ATENÇÃO!\nEste produto está vinculado a uma liquidação ativa.\nSe deseja lançar uma promoção, recomenda-se desativar a liquidação primeiro.");
							// The promotion goes ahead only when the question dialog returns YES_ID.
							// Any other answer keeps the current product unchanged.
							if (MessageHelper
									.openQuestionYesNoCancel(
											"Deseja lançar uma promoção para este produto mesmo assim?") != IDialogConstants.YES_ID)
								return;
						}

						// Sets the product in the model and refreshes only the display fields.
						// Amounts are not recalculated here; that happens when the percent field,
						// which receives focus next, loses it.
						service.getPromocaoProduto().setProduto(p);
						setDadosProduto(p);
						txtCodProduto.setText("");
						txtDescontoPerc.forceFocus();
					}
					break;
				default:
					break;
				}

			}
		});
		
		Composite composite1 = formToolkit.createComposite(sctnDesconto, SWT.NONE);
		formToolkit.paintBordersFor(composite1);
		sctnDesconto.setClient(composite1);
		// Five columns. Most rows end with three empty labels so that the next label starts a new
		// row; the radio row fills its last three cells with the hint label instead.
		composite1.setLayout(new GridLayout(5, false));
		
		Label lblTipoDoDesconto = new Label(composite1, SWT.NONE);
		lblTipoDoDesconto.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTipoDoDesconto, true, true);
		lblTipoDoDesconto.setText("Tipo do desconto");
		
		// Read-only combo that lists every TipoDescontoEnum constant by its descricao;
		// initDataBindings ties its selection to the model's tipoDesconto.
		this.cvTipoDesconto = new ComboViewer(composite1, SWT.READ_ONLY);
		this.cvTipoDesconto.setContentProvider(ArrayContentProvider.getInstance());
		this.cvTipoDesconto.setLabelProvider(new LabelProvider() {

			@Override
			public String getText(Object element) {

				TipoDescontoEnum tipo = (TipoDescontoEnum) element;
				return tipo.getDescricao();
			}
		});
		this.cvTipoDesconto.setInput(TipoDescontoEnum.values());
		Combo comboTipoDesconto = cvTipoDesconto.getCombo();
		// On a change of discount type, the handler first recalculates from the percent. It then
		// switches which price field is editable, resets the amounts of the mode being left, and
		// finally pushes the model back to the widgets. The resets below override some of the
		// fields that calcularValorPromocional has just set.
		comboTipoDesconto.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				calcularValorPromocional();
				// Percent mode: the percent drives the price, so the unit price field is read-only
				// and reset to zero, and the final price is disabled and cleared to null.
				if(service.getPromocaoProduto().getTipoDesconto().equals(TipoDescontoEnum.PERCENTUAL)){

					txtDescontoPerc.setEnabled(true);
					txtPrecoComDesconto.setEnabled(false);
					
					service.getPromocaoProduto().setValorPromocional(BigDecimal.ZERO);
					
					
					txtPrecoFinal.setEnabled(false);
					service.getPromocaoProduto().setPrecoFinal(null);
				} else {
					txtPrecoComDesconto.setEnabled(true);
					txtDescontoPerc.setEnabled(false);
					service.getPromocaoProduto().setDescontoPerc(BigDecimal.ZERO);
					
					if(service.getPromocaoProduto().getQuantidadeTipo().equals(QuantidadePromocaoEnum.IGUAL)){

						txtPrecoFinal.setEnabled(true);
						service.getPromocaoProduto().setPrecoFinal(BigDecimal.ZERO);
					} else {
						txtPrecoFinal.setEnabled(false);
						service.getPromocaoProduto().setPrecoFinal(null);
					}
				}
				// Without this call the widgets would keep showing the values from before the
				// resets above.
				bindingContext.updateTargets();
			}
		});
		comboTipoDesconto.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.paintBordersFor(comboTipoDesconto);
		new Label(composite1, SWT.NONE);
		new Label(composite1, SWT.NONE);
		new Label(composite1, SWT.NONE);
		
		Label lblDesconto = new Label(composite1, SWT.NONE);
		lblDesconto.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDesconto, true, true);
		lblDesconto.setText("Desconto (%)");
		
		// MoneyTextField for the percent, limited to five characters. It is editable only in
		// percent mode, decided from the model's tipoDesconto at creation and later by the type
		// combo.
		this.txtDescontoPerc = new MoneyTextField(composite1, SWT.BORDER);
		// Leaving the field turns the percent into R$ amounts, but only once a product has been
		// chosen, because the calculation needs its unit price.
		this.txtDescontoPerc.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {

				if(service.getPromocaoProduto().getProduto() != null)
					calcularValorPromocional();

			}
		});
		this.txtDescontoPerc.setLayoutData(gdTxtDescontoPerc);
		this.txtDescontoPerc.setTextLimit(5);
		this.txtDescontoPerc.setEnabled(service.getPromocaoProduto().getTipoDesconto().equals(TipoDescontoEnum.PERCENTUAL));
		

		formToolkit.adapt(this.txtDescontoPerc, true, true);
		new Label(composite1, SWT.NONE);
		new Label(composite1, SWT.NONE);
		new Label(composite1, SWT.NONE);
		
		btnRadioIgual = new Button(composite1, SWT.RADIO);
		// Choosing IGUAL sets the quantity type directly on the model. In R$ mode it also enables
		// the final price and fills it from quantity and unit price; otherwise it disables the
		// field and clears precoFinal.
		btnRadioIgual.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				service.getPromocaoProduto().setQuantidadeTipo(QuantidadePromocaoEnum.IGUAL);

				// Example: a quantity of 3 at a unit price of 4.99 gives a final price of 14.97.
				// Both quantidadeMinima and valorPromocional must be set when this branch runs.
				if(service.getPromocaoProduto().getTipoDesconto().equals(TipoDescontoEnum.REAIS)){
					txtPrecoFinal.setEnabled(true);
					// Final price here is quantity times promotional price, rounded to two decimals
					// with the HALF_DOWN used elsewhere.
					service.getPromocaoProduto().setPrecoFinal(service.getPromocaoProduto().getQuantidadeMinima().multiply(service.getPromocaoProduto().getValorPromocional()).setScale(2, BigDecimal.ROUND_HALF_DOWN));
				} else {
					txtPrecoFinal.setEnabled(false);
					service.getPromocaoProduto().setPrecoFinal(null);
				}
				bindingContext.updateTargets();
				
			}
		});
		btnRadioIgual.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(btnRadioIgual, true, true);
		btnRadioIgual.setText("Igual à");
		
		btnRadioAPartir = new Button(composite1, SWT.RADIO);
		// Choosing APARTIR disables and clears the final price in both discount modes.
		btnRadioAPartir.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				service.getPromocaoProduto().setQuantidadeTipo(QuantidadePromocaoEnum.APARTIR);
				txtPrecoFinal.setEnabled(false);
				service.getPromocaoProduto().setPrecoFinal(null);
				bindingContext.updateTargets();
			}
		});
		formToolkit.adapt(btnRadioAPartir, true, true);
		btnRadioAPartir.setText("A partir de");
		
		Label lblOTipoa = new Label(composite1, SWT.NONE);
		lblOTipoa.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.ITALIC));
		lblOTipoa.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		formToolkit.adapt(lblOTipoa, true, true);
		lblOTipoa.setText("O tipo \"A Partir de\" tem prioridade sobre o tipo \"Igual à\"");
		
		Label lblQuantidadeMnima = new Label(composite1, SWT.RIGHT);
		GridData gdLblQuantidadeMnima = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
		gdLblQuantidadeMnima.widthHint = 120;
		lblQuantidadeMnima.setLayoutData(gdLblQuantidadeMnima);
		formToolkit.adapt(lblQuantidadeMnima, true, true);
		lblQuantidadeMnima.setText("Quantidade");
		
		GridData gdTxtQtdeMinima = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtQtdeMinima.widthHint = 60;
		// Quantity field with a text limit of twelve characters; its binding formats the value
		// with four decimal places.
		this.txtQtdeMinima = new MoneyTextField(composite1, SWT.BORDER, Integer.valueOf(4));
		// On leaving the field in IGUAL with R$ mode, the final price is rebuilt as unit price
		// times quantity and then passed to calcularValorFinal, which divides it back into a
		// two-decimal unit price. Example: unit 3.33 and quantity 3 give 9.99, and 9.99 / 3
		// returns 3.33, with the percent recalculated from it. In other modes the field updates
		// the model only through its binding.
		this.txtQtdeMinima.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {

				if(service.getPromocaoProduto().getQuantidadeTipo().equals(QuantidadePromocaoEnum.IGUAL) && service.getPromocaoProduto().getTipoDesconto().equals(TipoDescontoEnum.REAIS)){
					service.getPromocaoProduto().setPrecoFinal(service.getPromocaoProduto().getValorPromocional().multiply(service.getPromocaoProduto().getQuantidadeMinima()).setScale(2, BigDecimal.ROUND_HALF_DOWN));
					bindingContext.updateTargets();
					calcularValorFinal();
				}
			}
		});
		this.txtQtdeMinima.setLayoutData(gdTxtQtdeMinima);
		this.txtQtdeMinima.setTextLimit(12);
		
		formToolkit.adapt(this.txtQtdeMinima, true, true);
		new Label(composite1, SWT.NONE);
		new Label(composite1, SWT.NONE);
		new Label(composite1, SWT.NONE);
		
		Label lblDescontor = new Label(composite1, SWT.NONE);
		lblDescontor.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDescontor, true, true);
		lblDescontor.setText("Desconto (R$)");
		
		GridData gdTxtDescontoValor = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtDescontoValor.widthHint = 120;
		this.txtDescontoValor = new Text(composite1, SWT.BORDER);
		// The R$ discount is only computed, never typed: calcularValorPromocional and
		// calcularPercentualPromocional write descontoValor, and the binding shows it.
		this.txtDescontoValor.setEnabled(false);
		this.txtDescontoValor.setLayoutData(gdTxtDescontoValor);
		formToolkit.adapt(this.txtDescontoValor, true, true);
		new Label(composite1, SWT.NONE);
		new Label(composite1, SWT.NONE);
		new Label(composite1, SWT.NONE);
		
		Label lblPrecoComDesconto = new Label(composite1, SWT.NONE);
		lblPrecoComDesconto.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblPrecoComDesconto, true, true);
		lblPrecoComDesconto.setText("Preço promocional unidade");
		
		GridData gdTxtPrecoComDesconto = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtPrecoComDesconto.widthHint = 112;
		// Unit promotional price, editable only in R$ mode. Leaving it derives descontoValor and
		// descontoPerc from it through calcularPercentualPromocional.
		this.txtPrecoComDesconto = new MoneyTextField(composite1, SWT.BORDER, Integer.valueOf(2));
		this.txtPrecoComDesconto.setLayoutData(gdTxtPrecoComDesconto);
		this.txtPrecoComDesconto.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		formToolkit.adapt(txtPrecoComDesconto, true, true);
		this.txtPrecoComDesconto.setTextLimit(12);
		this.txtPrecoComDesconto.setEnabled(service.getPromocaoProduto().getTipoDesconto().equals(TipoDescontoEnum.REAIS));
		this.txtPrecoComDesconto.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {

				if(service.getPromocaoProduto().getProduto() != null)
					calcularPercentualPromocional();

			}
		});
		
		Label lblPreoFinal = new Label(composite1, SWT.NONE);
		lblPreoFinal.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblPreoFinal.setText("Preço final");
		formToolkit.adapt(lblPreoFinal, true, true);
		
		this.txtPrecoFinal = new MoneyTextField(composite1, SWT.BORDER, Integer.valueOf(2));
		this.txtPrecoFinal.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		// The radio is not bound yet at this point, so the model's quantity type has no effect
		// here. The check near the end of addComponents enables the field for IGUAL records in R$
		// mode.
		this.txtPrecoFinal.setEnabled(btnRadioIgual.getSelection());
		GridData gd_txtPrecoFinal = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_txtPrecoFinal.widthHint = 112;
		this.txtPrecoFinal.setLayoutData(gd_txtPrecoFinal);
		formToolkit.adapt(this.txtPrecoFinal, true, true);
		new Label(composite1, SWT.NONE);
		// Leaving the final price splits it back into a unit price through calcularValorFinal,
		// once a product is chosen.
		this.txtPrecoFinal.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				
				if(service.getPromocaoProduto().getProduto() != null)
					calcularValorFinal();
			}
		});
				
		Composite composite2 = formToolkit.createComposite(sctnVigencia, SWT.NONE);
		formToolkit.paintBordersFor(composite2);
		sctnVigencia.setClient(composite2);
		composite2.setLayout(new GridLayout(2, false));

		GridData gdcheckboxAtivo = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdcheckboxAtivo.widthHint = 116;
		// Bound to the model's ativo flag in initDataBindings.
		checkboxAtivo = new Button(composite2, SWT.CHECK);
		checkboxAtivo.setText("Desconto ativo");
		checkboxAtivo.setLayoutData(gdcheckboxAtivo);
		formToolkit.adapt(checkboxAtivo, true, true);
		new Label(composite2, SWT.NONE);

		Label lblInicioDaVigencia = new Label(composite2, SWT.NONE);
		lblInicioDaVigencia.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblInicioDaVigencia, true, true);
		lblInicioDaVigencia.setText("Início da vigência");

		GridData gdtxtDataInicio = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdtxtDataInicio.widthHint = 100;
		// Both date choosers start from the model's current dates and are also bound to
		// inicioVigencia and terminoVigencia.
		this.txtDataInicio = new DateChooserComboAdapter(composite2, SWT.BORDER,service.getPromocaoProduto().getInicioVigencia());
		this.txtDataInicio.setLayoutData(gdtxtDataInicio);
		formToolkit.adapt(this.txtDataInicio, true, true);

		Label lblTerminoDaVigencia = new Label(composite2, SWT.NONE);
		lblTerminoDaVigencia.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTerminoDaVigencia, true, true);
		lblTerminoDaVigencia.setText("Término da vigência");

		GridData gdtxtDataFinal = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdtxtDataFinal.widthHint = 100;
		this.txtDataFinal = new DateChooserComboAdapter(composite2, SWT.BORDER, service.getPromocaoProduto().getTerminoVigencia());
		this.txtDataFinal.setLayoutData(gdtxtDataFinal);
		formToolkit.adapt(this.txtDataFinal, true, true);
		
		Section sctnHorarios = formToolkit.createSection(compositeTop, ExpandableComposite.TITLE_BAR);
		sctnHorarios.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnHorarios);
		sctnHorarios.setText("Período");

		Composite composite5 = new Composite(sctnHorarios, SWT.NONE);
		formToolkit.adapt(composite5);
		formToolkit.paintBordersFor(composite5);
		sctnHorarios.setClient(composite5);
		composite5.setLayout(new GridLayout(3, false));
				
		// Toggling this checkbox enables or disables the two hour fields and all seven weekday
		// checkboxes together; its selection is bound to horariosDiferenciados.
		btnAtivarHorarios = new Button(composite5, SWT.CHECK);
		btnAtivarHorarios.setText("Horários diferenciados");
		btnAtivarHorarios.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {

				habilitarCamposPeriodo();
			}
		});
		formToolkit.adapt(btnAtivarHorarios, true, true);
		new Label(composite5, SWT.NONE);

		Composite composite4 = new Composite(composite5, SWT.NONE);
		// Spans four rows of the period grid. With two columns and the creation order Monday,
		// Friday, Tuesday, Saturday, Wednesday, Sunday, Thursday, the left column reads Monday to
		// Thursday and the right column Friday to Sunday.
		composite4.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 4));
		composite4.setLayout(new GridLayout(2, false));
		formToolkit.adapt(composite4);
		formToolkit.paintBordersFor(composite4);
		btnSegundaFeira = new Button(composite4, SWT.CHECK);
		btnSegundaFeira.setText("Segunda");
		formToolkit.adapt(btnSegundaFeira, true, true);
		btnSextaFeira = new Button(composite4, SWT.CHECK);
		btnSextaFeira.setText("Sexta");
		formToolkit.adapt(btnSextaFeira, true, true);
		btnTercaFeira = new Button(composite4, SWT.CHECK);
		btnTercaFeira.setText("Terça");
		formToolkit.adapt(btnTercaFeira, true, true);
		btnSabado = new Button(composite4, SWT.CHECK);
		btnSabado.setText("Sabado");
		formToolkit.adapt(btnSabado, true, true);
		btnQuartaFeira = new Button(composite4, SWT.CHECK);
		btnQuartaFeira.setText("Quarta");
		formToolkit.adapt(btnQuartaFeira, true, true);
		btnDomingo = new Button(composite4, SWT.CHECK);
		btnDomingo.setText("Domingo");
		formToolkit.adapt(btnDomingo, true, true);
		btnQuintaFeira = new Button(composite4, SWT.CHECK);
		btnQuintaFeira.setText("Quinta");
		formToolkit.adapt(btnQuintaFeira, true, true);
		new Label(composite4, SWT.NONE);

		Label lblHorarioInicio = formToolkit.createLabel(composite5, "Horário de início", SWT.RIGHT);
		lblHorarioInicio.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblHorarioInicio.setAlignment(SWT.RIGHT);
		// Hour-format text controls. Selecting all text on focus lets a newly typed time replace
		// the old one.
		txtHoraInicio = new VelvonorFormattedDateText(composite5, SWT.BORDER,
				VelvonorFormattedDateText.TipoDateFormatterEnum.HOUR_FORMAT).getControl();
		txtHoraInicio.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {

				txtHoraInicio.selectAll();
			}
		});
		GridData gdTxtHoraInicio = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtHoraInicio.widthHint = 35;
		txtHoraInicio.setLayoutData(gdTxtHoraInicio);
		formToolkit.adapt(txtHoraInicio, true, true);

		Label lblHorarioEncerramento = new Label(composite5, SWT.RIGHT);
		lblHorarioEncerramento.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblHorarioEncerramento.setAlignment(SWT.RIGHT);
		formToolkit.adapt(lblHorarioEncerramento, true, true);
		lblHorarioEncerramento.setText("Horário de encerramento");
		txtHoraEncerramento = new VelvonorFormattedDateText(composite5, SWT.BORDER,
				VelvonorFormattedDateText.TipoDateFormatterEnum.HOUR_FORMAT).getControl();
		txtHoraEncerramento.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				txtHoraEncerramento.selectAll();
			}
		});
		GridData gdTxtHoraEncerramento = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtHoraEncerramento.widthHint = 35;
		txtHoraEncerramento.setLayoutData(gdTxtHoraEncerramento);
		formToolkit.adapt(txtHoraEncerramento, true, true);
		new Label(composite5, SWT.NONE);
		new Label(composite5, SWT.NONE);
		
		// Collapsible log section whose fields are all disabled and bound to nested log properties
		// and to empresa of the model.
		Section sctnLog = formToolkit.createSection(compositeTop, Section.TITLE_BAR | Section.TWISTIE);
		formToolkit.paintBordersFor(sctnLog);
		sctnLog.setText("Log");
		sctnLog.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		sctnLog.setLayout(new GridLayout(4, false));
		formToolkit.adapt(sctnLog);
		
		// Layout data created here and applied to the registration date field further down.
		GridData gdTxtDataCadastro = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtDataCadastro.widthHint = 66;
		
		new Label(sctnLog, SWT.NONE);
		new Label(sctnLog, SWT.NONE);
		new Label(sctnLog, SWT.NONE);
		new Label(sctnLog, SWT.NONE);
		
		Composite composite3 = formToolkit.createComposite(sctnLog, SWT.NONE);
		formToolkit.paintBordersFor(composite3);
		sctnLog.setClient(composite3);
		composite3.setLayout(new GridLayout(4, false));

		Label lblDataCadastro = new Label(composite3, SWT.NONE);
		lblDataCadastro.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDataCadastro, true, true);
		lblDataCadastro.setText("Data cadastro");

		this.txtDataCadastro = new VelvonorFormattedDateText(composite3).getControl();
		this.txtDataCadastro.setEnabled(false);
		this.txtDataCadastro.setLayoutData(gdTxtDataCadastro);
		formToolkit.adapt(this.txtDataCadastro, true, true);

		Label lblUsuarioCadastro = new Label(composite3, SWT.NONE);
		lblUsuarioCadastro.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblUsuarioCadastro, true, true);
		lblUsuarioCadastro.setText("Usuário cadastro");

		this.txtUsuarioCadastro = new Text(composite3, SWT.BORDER);
		this.txtUsuarioCadastro.setEnabled(false);
		this.txtUsuarioCadastro.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(this.txtUsuarioCadastro, true, true);

		Label lblDataAlteracao = new Label(composite3, SWT.NONE);
		lblDataAlteracao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDataAlteracao, true, true);
		lblDataAlteracao.setText("Data alteração");

		this.txtDataAlteracao = new VelvonorFormattedDateText(composite3).getControl();
		this.txtDataAlteracao.setEnabled(false);
		this.txtDataAlteracao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(this.txtDataAlteracao, true, true);

		Label lblUsuarioAlteracao = new Label(composite3, SWT.NONE);
		lblUsuarioAlteracao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblUsuarioAlteracao, true, true);
		lblUsuarioAlteracao.setText("Usuário alteração");

		this.txtUsuarioAlteracao = new Text(composite3, SWT.BORDER);
		this.txtUsuarioAlteracao.setEnabled(false);
		this.txtUsuarioAlteracao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(this.txtUsuarioAlteracao, true, true);

		Label lblEmpresa = new Label(composite3, SWT.NONE);
		lblEmpresa.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblEmpresa, true, true);
		lblEmpresa.setText("Empresa");

		txtEmpresa = new Text(composite3, SWT.BORDER);
		txtEmpresa.setEnabled(false);
		txtEmpresa.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		formToolkit.adapt(txtEmpresa, true, true);

		// For an existing record (non-null id), the unit promotional price is rebuilt as product
		// price minus the stored descontoValor; for example, 10.00 minus 1.50 gives 8.50. Product
		// selection is then locked so the product cannot be changed.
		if(service.getPromocaoProduto().getId() != null){
			
			BigDecimal valorComDesconto = service.getPromocaoProduto().getProduto().getValorUnitarioComercial();
			valorComDesconto = valorComDesconto.subtract(service.getPromocaoProduto().getDescontoValor());
			service.getPromocaoProduto().setValorPromocional(valorComDesconto);
			
			txtCodProduto.setEnabled(false);
			btnSelecionarProduto.setEnabled(false);
		}

		
		// Fills the read-only product fields whenever the promotion already carries a product.
		if(service.getPromocaoProduto().getProduto() != null) {
			setDadosProduto(service.getPromocaoProduto().getProduto());
		}
		
		// Re-enables the final price for IGUAL records in R$ mode, because its state at creation
		// did not come from the model.
		if(service.getPromocaoProduto().getQuantidadeTipo().equals(QuantidadePromocaoEnum.IGUAL) && service.getPromocaoProduto().getTipoDesconto().equals(TipoDescontoEnum.REAIS)){
			txtPrecoFinal.setEnabled(true);
		}
		
		// Binding comes after every widget exists and after the model adjustments above, so the
		// first model-to-widget copy shows the adjusted values.
		bindingContext = initDataBindings();
		
		// Runs after binding so that the period fields follow the horariosDiferenciados value just
		// loaded into the checkbox.
		habilitarCamposPeriodo();
	}

	/**
	 * Copies the checkbox's checked state to the enabled state of the two hour fields and the
	 * seven weekday checkboxes; their values stay in the model while they are disabled.
	 */
	private void habilitarCamposPeriodo() {

		txtHoraEncerramento.setEnabled(btnAtivarHorarios.getSelection());
		txtHoraInicio.setEnabled(btnAtivarHorarios.getSelection());
		btnSegundaFeira.setEnabled(btnAtivarHorarios.getSelection());
		btnTercaFeira.setEnabled(btnAtivarHorarios.getSelection());
		btnQuartaFeira.setEnabled(btnAtivarHorarios.getSelection());
		btnQuintaFeira.setEnabled(btnAtivarHorarios.getSelection());
		btnSextaFeira.setEnabled(btnAtivarHorarios.getSelection());
		btnSabado.setEnabled(btnAtivarHorarios.getSelection());
		btnDomingo.setEnabled(btnAtivarHorarios.getSelection());
	}

	@Override
	public void init(IEditorSite site, IEditorInput input)
			throws PartInitException {

		final PromocaoProdutoEditorInput ppei = (PromocaoProdutoEditorInput) input;
		this.service.setPromocaoProduto(ppei.getPromocaoProduto());

		setShowExcluir(false);

		setSite(site);
		setInput(ppei);
	}

	@Override
	protected void setAsyncFocus(){

		if(this.txtCodProduto == null || this.txtCodProduto.isDisposed())
			return;
		this.txtCodProduto.setFocus();
	}

	@Override
	public boolean isDirty() {

		return service.isDirty();
	}
	
	/**
	 * Percent to R$: the discount is unit price / 100 × percent, stored rounded HALF_UP to two
	 * decimals, and the unit promotional price is unit price minus the unrounded discount, also
	 * rounded HALF_UP. Example: 19.90 at 15 gives 2.985, stored as 2.99, and 19.90 − 2.985 =
	 * 16.915, stored as 16.92. The final price is set for IGUAL with R$, otherwise cleared.
	 * Returns early when no product is set.
	 */
	private void calcularValorPromocional(){
		
		if(service.getPromocaoProduto().getProduto() == null){
			return;
		}
		
		// Dividing by 100 always has a terminating decimal result, so this unscaled divide cannot
		// throw.
		BigDecimal valorDesc = service.getPromocaoProduto().getProduto().getValorUnitarioComercial().divide(new BigDecimal(100));
		// A zero percent short-cuts to a zero discount.
		valorDesc = service.getPromocaoProduto().getDescontoPerc().compareTo(BigDecimal.ZERO)!=0 ? valorDesc.multiply(service.getPromocaoProduto().getDescontoPerc()): BigDecimal.ZERO;
		service.getPromocaoProduto().setDescontoValor(valorDesc.setScale(2, BigDecimal.ROUND_HALF_UP));
		BigDecimal valorComDesconto = service.getPromocaoProduto().getProduto().getValorUnitarioComercial();
		valorComDesconto = valorComDesconto.subtract(valorDesc).setScale(2, BigDecimal.ROUND_HALF_UP);
		service.getPromocaoProduto().setValorPromocional(valorComDesconto);
		
		// Final price is quantity × unit promotional price, rounded HALF_DOWN, only for R$ mode
		// with IGUAL; every other combination stores null.
		if(service.getPromocaoProduto().getTipoDesconto().equals(TipoDescontoEnum.REAIS) && service.getPromocaoProduto().getQuantidadeTipo().equals(QuantidadePromocaoEnum.IGUAL)){
			service.getPromocaoProduto().setPrecoFinal(service.getPromocaoProduto().getValorPromocional().multiply(service.getPromocaoProduto().getQuantidadeMinima()).setScale(2, BigDecimal.ROUND_HALF_DOWN));
		} else {
			service.getPromocaoProduto().setPrecoFinal(null);
		}
		
		bindingContext.updateTargets();
	}
	
	/**
	 * R$ to percent: the discount is unit price minus the entered unit promotional price, kept at
	 * the scale of the subtraction. The percent comes from MoneyHelper.calcularPercentualValores
	 * with the unit price and that discount. Example: 10.00 and 8.50 give descontoValor 1.50. The
	 * final price then follows the same IGUAL-with-R$ rule as calcularValorPromocional. Returns
	 * early when no product is set.
	 */
	private void calcularPercentualPromocional(){
		
		if(service.getPromocaoProduto().getProduto() == null){
			return;
		}
		
		BigDecimal valorDesconto = service.getPromocaoProduto().getProduto().getValorUnitarioComercial().subtract(service.getPromocaoProduto().getValorPromocional());
		service.getPromocaoProduto().setDescontoValor(valorDesconto);
		BigDecimal percentualDesconto = MoneyHelper.calcularPercentualValores(service.getPromocaoProduto().getProduto().getValorUnitarioComercial(), service.getPromocaoProduto().getDescontoValor());
		service.getPromocaoProduto().setDescontoPerc(percentualDesconto);
		
		if(service.getPromocaoProduto().getTipoDesconto().equals(TipoDescontoEnum.REAIS) && service.getPromocaoProduto().getQuantidadeTipo().equals(QuantidadePromocaoEnum.IGUAL)){

			service.getPromocaoProduto().setPrecoFinal(service.getPromocaoProduto().getValorPromocional().multiply(service.getPromocaoProduto().getQuantidadeMinima()).setScale(2, BigDecimal.ROUND_HALF_DOWN));
		} else {
			service.getPromocaoProduto().setPrecoFinal(null);
		}
		
		bindingContext.updateTargets();
	}
	
	/**
	 * Derives the unit promotional price from the entered final price. It assumes precoFinal is
	 * non-null, and does nothing while the quantity is empty or zero.
	 */
	private void calcularValorFinal(){
		
		if(service.getPromocaoProduto().getProduto() == null || service.getPromocaoProduto().getQuantidadeMinima() == null || service.getPromocaoProduto().getQuantidadeMinima().signum() == 0){
			return;
		}
		
		// Kept aside because calcularPercentualPromocional below overwrites precoFinal.
		BigDecimal precoFinal = service.getPromocaoProduto().getPrecoFinal();
		// Promotional unit price is derived from the final price over the quantity, rounded
		// HALF_UP to two decimals like the other unit values, e.g. 10.00 / 3 = 3.33.
		service.getPromocaoProduto().setValorPromocional(precoFinal.divide(service.getPromocaoProduto().getQuantidadeMinima(), 2, BigDecimal.ROUND_HALF_UP));
		// calcularPercentualPromocional sets precoFinal to quantity × unit price or to null, so
		// the typed value saved above is put back afterwards. Example: a final price of 10.00 and
		// a quantity of 3 give a unit price of 3.33; the recalculation would set 9.99, and 10.00
		// is restored.
		calcularPercentualPromocional();
		service.getPromocaoProduto().setPrecoFinal(precoFinal);
		bindingContext.updateTargets();
	}
	
	/**
	 * Writes only to the display fields, never to the model. A null barcode shows as empty, and
	 * the unit price uses the default locale's currency format.
	 */
	public void setDadosProduto(Produto p) {
		this.txtCodInterno.setText(p.getCodigoInterno());
		this.txtEan.setText((p.getEanComercial() != null ? p.getEanComercial() : ""));
		this.txtDescricaoProduto.setText(p.getDescricao());
		this.txtPrecoUnitario.setText(NumberFormat.getCurrencyInstance().format(
				p.getValorUnitarioComercial()));
	}
	
	protected Produto abrirSelecaoProduto() {
		ElementListSelectionDialog dialog = new ElementListSelectionDialog(
				PlatformUI.getWorkbench().getModalDialogShellProvider().getShell(), new LabelProvider() {

					@Override
					public String getText(Object element) {
						final Produto p = (Produto) element;
						return p.getCodigoDescricao();
					}

				});
		
		dialog.setTitle("Lista de produtos");
		dialog.setMessage("Selecione um produto (utilize * como caracter coringa)");
		dialog.setElements(new ProdutoService().findAll().toArray());
		if (dialog.open() == Window.OK) {

			return (Produto) dialog.getFirstResult();
		}

		return null;
	}
	
	/**
	 * Applies a chosen product unless it has an active liquidation and the user does not confirm
	 * with answer YES_ID.
	 */
	public void selecionarProduto() {
		// A cancelled dialog returns null and leaves everything as it was.
		final Produto produto = DialogHelper.openProdutoSelectionDialog(false);
		
		if (produto == null)
			return;
		
		final LiquidacaoProdutoService lpService = new LiquidacaoProdutoService();

		if (lpService.getLiquidacaoAtiva(produto) != null) {
			MessageHelper
					.openWarning("ATENÇÃO!\nEste produto está vinculado a uma liquidação ativa.\nSe deseja lançar uma promoção, recomenda-se desativar a liquidação primeiro.");
			if (MessageHelper
					.openQuestionYesNoCancel(
							"Deseja lançar uma promoção para este produto mesmo assim?") != IDialogConstants.YES_ID)
				return;
		}

		// Same steps as the F7 handler and buscarAdicionarProduto: set the model's product, fill
		// the display fields, clear the code field and move focus to the percent.
		this.service.getPromocaoProduto().setProduto(produto);
		this.setDadosProduto(produto);
		this.txtCodProduto.setText("");
		this.txtDescontoPerc.forceFocus();
	}
	
	private void buscarAdicionarProduto() {
		try {
			// Spaces are stripped before the lookup, so "789 123" is searched as "789123", by
			// internal code or EAN.
			final String ean = this.txtCodProduto.getText().replace(" ","");
			final Produto p = new ProdutoService().findByCodigoInternoOrEANGeral(ean);

			// A match goes through the same liquidation warning and question as selecionarProduto
			// and is applied the same way.
			if (p != null) {
				
				final LiquidacaoProdutoService lpService = new LiquidacaoProdutoService();

				if (lpService.getLiquidacaoAtiva(p) != null) {
					MessageHelper
							.openWarning("ATENÇÃO!\nEste produto está vinculado a uma liquidação ativa.\nSe deseja lançar uma promoção, recomenda-se desativar a liquidação primeiro.");
					if (MessageHelper
							.openQuestionYesNoCancel(
									"Deseja lançar uma promoção para este produto mesmo assim?") != IDialogConstants.YES_ID)
						return;
				}
				
				this.service.getPromocaoProduto().setProduto(p);
				this.setDadosProduto(p);
				this.txtCodProduto.setText("");
				this.txtDescontoPerc.forceFocus();
			} else {
				// No match: a warning names the searched code and focus returns to the code field,
				// which keeps its text for correction.
				NotifierHelper.notifyWarn("Atenção!", "Nenhum produto com o código interno (" + ean + ") encontrado");
				this.txtCodProduto.forceFocus();
			}
		} catch (Exception e2) {
			// Any failure during lookup or application is logged and shown with its stack trace;
			// the product already in the model stays unchanged unless setProduto had run.
			this.log.error("Erro ao adicionar o produto: " + e2.getMessage(), e2);
			MessageHelper.openErrorStatus("Ocorreu um erro ao adicionar o produto (ex)", e2.getMessage(), ExceptionHelper.getStackTrace(e2));
		}
	}
	/**
	 * Creates a new context and binds each widget to a model property, named by string, on the
	 * service's promotion. Amount fields use DataBindHelper converters between String and
	 * BigDecimal, dates use DateChooserComboAdapterObservableValue wrappers, checkboxes bind their
	 * selection directly, and the two radios share one SelectObservableValue. Default strategies
	 * copy model values to the widgets as each binding is made and copy widget changes back to the
	 * model afterwards.
	 */
	protected DataBindingContext initDataBindings() {
		bindingContext = new DataBindingContext();
		IObservableValue<Object> cvTipoDescontoObserveSingleSelection = ViewerProperties.singleSelection().observe(cvTipoDesconto);
		// Property names are resolved by reflection on the promotion object, so renaming a model
		// property means changing the string here too.
		IObservableValue<Object> promocaoTipoDescontoObserveValue = PojoProperties.value("tipoDesconto").observe(service.getPromocaoProduto());
		bindingContext.bindValue(cvTipoDescontoObserveSingleSelection, promocaoTipoDescontoObserveValue, null, null);

		IObservableValue<String> observeTextTxtDescontoPercObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDescontoPerc);
		IObservableValue<Object> descontoPercServicegetDescontoProdutoObserveValue = PojoProperties.value("descontoPerc").observe(service.getPromocaoProduto());
		// Percent text becomes a BigDecimal on the way into the model and goes back through the
		// percent formatter on the way out.
		bindingContext.bindValue(observeTextTxtDescontoPercObserveWidget, descontoPercServicegetDescontoProdutoObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToPercentsStringConverter(Integer.valueOf(1), Integer.valueOf(2)));
		IObservableValue<String> observeTextTxtQtdeMinimaPercObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtQtdeMinima);
		IObservableValue<Object> descontoPercServicegetQtdeMinimaProdutoObserveValue = PojoProperties.value("quantidadeMinima").observe(service.getPromocaoProduto());
		bindingContext.bindValue(observeTextTxtQtdeMinimaPercObserveWidget, descontoPercServicegetQtdeMinimaProdutoObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(Integer.valueOf(4)));
		IObservableValue<String> observeTextTxtDescontoValorObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDescontoValor);
		IObservableValue<Object> descontoValorServicegetDescontoProdutoObserveValue = PojoProperties.value("descontoValor").observe(service.getPromocaoProduto());
		bindingContext.bindValue(observeTextTxtDescontoValorObserveWidget, descontoValorServicegetDescontoProdutoObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(Integer.valueOf(4)));
		IObservableValue<String> observeTextTxtValorPromocionalObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtPrecoComDesconto);
		IObservableValue<Object> valorPromocionalServicegetDescontoProdutoObserveValue = PojoProperties.value("valorPromocional").observe(service.getPromocaoProduto());
		// The unit promotional price and the final price share the money converter, with different
		// first arguments.
		bindingContext.bindValue(observeTextTxtValorPromocionalObserveWidget, valorPromocionalServicegetDescontoProdutoObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToMoneyStringConverter(Integer.valueOf(4), Integer.valueOf(10)));
		IObservableValue<String> observeTextTxtPrecoFinalObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtPrecoFinal);
		IObservableValue<Object> valorFinalServicegetDescontoProdutoObserveValue = PojoProperties.value("precoFinal").observe(service.getPromocaoProduto());
		bindingContext.bindValue(observeTextTxtPrecoFinalObserveWidget, valorFinalServicegetDescontoProdutoObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToMoneyStringConverter(Integer.valueOf(2), Integer.valueOf(10)));
		// The date choosers are wrapped in observables of Date, so the dates need no converter.
		IObservableValue<Date> observeTextTxtDataInicioObserveWidget = new  DateChooserComboAdapterObservableValue(txtDataInicio);
		IObservableValue<Object> inicioVigenciaServicegetDescontoProdutoObserveValue = PojoProperties.value("inicioVigencia").observe(service.getPromocaoProduto());
		bindingContext.bindValue(observeTextTxtDataInicioObserveWidget, inicioVigenciaServicegetDescontoProdutoObserveValue, null, null);
		IObservableValue<Date> observeTextTxtDataFinalObserveWidget = new DateChooserComboAdapterObservableValue(txtDataFinal);
		IObservableValue<Object> descontoProdutoterminoVigenciaServiceObserveValue = PojoProperties.value("terminoVigencia").observe(service.getPromocaoProduto());
		bindingContext.bindValue(observeTextTxtDataFinalObserveWidget, descontoProdutoterminoVigenciaServiceObserveValue, null, null);
		IObservableValue<String> observeTextTxtDataCadastroObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDataCadastro);
		// Nested paths such as log.dataCadastro and log.usuarioCadastro.nome reach into objects
		// held by the promotion; the fields are disabled, so the user cannot type into them.
		IObservableValue<Object> logdataCadastroServicegetPromocaoProdutoObserveValue = PojoProperties.value("log.dataCadastro").observe(service.getPromocaoProduto());
		bindingContext.bindValue(observeTextTxtDataCadastroObserveWidget, logdataCadastroServicegetPromocaoProdutoObserveValue, DataBindHelper.stringToDateConverter(), DataBindHelper.dateToStringConverter());
		IObservableValue<String> observeTextTxtDataAlteracaoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDataAlteracao);
		IObservableValue<Object> logdataAlteracaoServicegetPromocaoProdutoObserveValue = PojoProperties.value("log.dataAlteracao").observe(service.getPromocaoProduto());
		bindingContext.bindValue(observeTextTxtDataAlteracaoObserveWidget, logdataAlteracaoServicegetPromocaoProdutoObserveValue, DataBindHelper.stringToDateConverter(), DataBindHelper.dateToStringConverter());
		IObservableValue<String> observeTextTxtUsuarioCadastroObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtUsuarioCadastro);
		IObservableValue<Object> logusuarioCadastroServicegetPromocaoProdutoObserveValue = PojoProperties.value("log.usuarioCadastro.nome").observe(service.getPromocaoProduto());
		bindingContext.bindValue(observeTextTxtUsuarioCadastroObserveWidget, logusuarioCadastroServicegetPromocaoProdutoObserveValue, null, null);
		IObservableValue<String> observeTextTxtUsuarioAlteracaoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtUsuarioAlteracao);
		IObservableValue<Object> logusuarioAlteracaoServicegetPromocaoProdutoObserveValue = PojoProperties.value("log.usuarioAlteracao.nome").observe(service.getPromocaoProduto());
		bindingContext.bindValue(observeTextTxtUsuarioAlteracaoObserveWidget, logusuarioAlteracaoServicegetPromocaoProdutoObserveValue, null, null);
		IObservableValue<String> observeTextTxtEmpresaObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtEmpresa);
		IObservableValue<Object> empresaServicegetPromocaoProdutoObserveValue = PojoProperties.value("empresa").observe(service.getPromocaoProduto());
		bindingContext.bindValue(observeTextTxtEmpresaObserveWidget, empresaServicegetPromocaoProdutoObserveValue, null, null);
		// Each checkbox's selection maps one-to-one to a model property: ativo,
		// horariosDiferenciados and the seven weekday flags.
		IObservableValue<Boolean> observeSelectionBtnAtivoApsObserveWidget = WidgetProperties.selection().observe(checkboxAtivo);
		IObservableValue<Object> ativoServiceGetPreferenciaObserveValue = PojoProperties.value("ativo").observe(service.getPromocaoProduto());
		bindingContext.bindValue(observeSelectionBtnAtivoApsObserveWidget, ativoServiceGetPreferenciaObserveValue, null, null);
		IObservableValue<Boolean> observeSelectionBtnHorarioDiferenciadoObserveWidget = WidgetProperties.selection().observe(btnAtivarHorarios);
		IObservableValue<Object> horarioDiferenciadoServiceGetPreferenciaObserveValue = PojoProperties.value("horariosDiferenciados").observe(service.getPromocaoProduto());
		bindingContext.bindValue(observeSelectionBtnHorarioDiferenciadoObserveWidget, horarioDiferenciadoServiceGetPreferenciaObserveValue, null, null);
		IObservableValue<Boolean> observeSelectionBtnSegundaObserveWidget = WidgetProperties.selection().observe(btnSegundaFeira);
		IObservableValue<Object> segundaServiceGetPreferenciaObserveValue = PojoProperties.value("segundaFeira").observe(service.getPromocaoProduto());
		bindingContext.bindValue(observeSelectionBtnSegundaObserveWidget, segundaServiceGetPreferenciaObserveValue, null, null);
		IObservableValue<Boolean> observeSelectionBtnTercaObserveWidget = WidgetProperties.selection().observe(btnTercaFeira);
		IObservableValue<Object> tercaServiceGetPreferenciaObserveValue = PojoProperties.value("tercaFeira").observe(service.getPromocaoProduto());
		bindingContext.bindValue(observeSelectionBtnTercaObserveWidget, tercaServiceGetPreferenciaObserveValue, null, null);
		IObservableValue<Boolean> observeSelectionBtnQuartaObserveWidget = WidgetProperties.selection().observe(btnQuartaFeira);
		IObservableValue<Object> quartaServiceGetPreferenciaObserveValue = PojoProperties.value("quartaFeira").observe(service.getPromocaoProduto());
		bindingContext.bindValue(observeSelectionBtnQuartaObserveWidget, quartaServiceGetPreferenciaObserveValue, null, null);
		IObservableValue<Boolean> observeSelectionBtnQuintaObserveWidget = WidgetProperties.selection().observe(btnQuintaFeira);
		IObservableValue<Object> quintaServiceGetPreferenciaObserveValue = PojoProperties.value("quintaFeira").observe(service.getPromocaoProduto());
		bindingContext.bindValue(observeSelectionBtnQuintaObserveWidget, quintaServiceGetPreferenciaObserveValue, null, null);
		IObservableValue<Boolean> observeSelectionBtnSextaObserveWidget = WidgetProperties.selection().observe(btnSextaFeira);
		IObservableValue<Object> sextaServiceGetPreferenciaObserveValue = PojoProperties.value("sextaFeira").observe(service.getPromocaoProduto());
		bindingContext.bindValue(observeSelectionBtnSextaObserveWidget, sextaServiceGetPreferenciaObserveValue, null, null);
		IObservableValue<Boolean> observeSelectionBtnSabadoObserveWidget = WidgetProperties.selection().observe(btnSabado);
		IObservableValue<Object> sabadoServiceGetPreferenciaObserveValue = PojoProperties.value("sabado").observe(service.getPromocaoProduto());
		bindingContext.bindValue(observeSelectionBtnSabadoObserveWidget, sabadoServiceGetPreferenciaObserveValue, null, null);
		IObservableValue<Boolean> observeSelectionBtnDomingoObserveWidget = WidgetProperties.selection().observe(btnDomingo);
		IObservableValue<Object> domingoServiceGetPreferenciaObserveValue = PojoProperties.value("domingo").observe(service.getPromocaoProduto());
		bindingContext.bindValue(observeSelectionBtnDomingoObserveWidget, domingoServiceGetPreferenciaObserveValue, null, null);
		// The hour texts are bound without converters, so the model properties receive the text
		// values as they are.
		IObservableValue<String> observeSelectionBtnHorarioInicioObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtHoraInicio);
		IObservableValue<Object> horarioInicioServiceGetPreferenciaObserveValue = PojoProperties.value("inicioHorario").observe(service.getPromocaoProduto());
		bindingContext.bindValue(observeSelectionBtnHorarioInicioObserveWidget, horarioInicioServiceGetPreferenciaObserveValue, null, null);
		IObservableValue<String> observeSelectionBtnHorarioTerminoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtHoraEncerramento);
		IObservableValue<Object> horarioTerminoServiceGetPreferenciaObserveValue = PojoProperties.value("terminoHorario").observe(service.getPromocaoProduto());
		bindingContext.bindValue(observeSelectionBtnHorarioTerminoObserveWidget, horarioTerminoServiceGetPreferenciaObserveValue, null, null);
		// os dois botões de rádio alimentam um único valor de quantidadeTipo
		SelectObservableValue<QuantidadePromocaoEnum> repoQuantidadeObservable = new SelectObservableValue<QuantidadePromocaoEnum>();
		// Selecting either radio sets quantidadeTipo to its constant, and a loaded IGUAL or
		// APARTIR value selects the matching radio; the radio listeners above also set the same
		// property directly.
		IObservableValue<Boolean> observeSelectionBtnIgualAObserveWidget = WidgetProperties.selection().observe(btnRadioIgual);
		repoQuantidadeObservable.addOption(QuantidadePromocaoEnum.IGUAL, observeSelectionBtnIgualAObserveWidget);
		IObservableValue<Boolean> observeSelectionBtnAPartirObserveWidget = WidgetProperties.selection().observe(btnRadioAPartir);
		repoQuantidadeObservable.addOption(QuantidadePromocaoEnum.APARTIR, observeSelectionBtnAPartirObserveWidget);
		IObservableValue<Object> tipoQuantidadeObserveValue = PojoProperties.value("quantidadeTipo").observe(service.getPromocaoProduto());
		// Bound without converters, since both sides carry QuantidadePromocaoEnum values.
		bindingContext.bindValue(repoQuantidadeObservable, tipoQuantidadeObserveValue);
		return bindingContext;
	}
}
