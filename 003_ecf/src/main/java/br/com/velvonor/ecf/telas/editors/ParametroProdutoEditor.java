/*
 * Editor screen that creates or changes one product tax parametrization. init puts the
 * ParametroProduto from the editor input into ParametroProdutoService, and every handler and
 * binding then works on that one object. addComponents lays out six sections: product, CFOP,
 * rates, CST, tax substitution and state. JFace data binding ties the rate, CST, item type and
 * modality widgets to the parameter's properties. Picking a product by code or EAN fills rates,
 * CSTs, CFOP, item type and an IBPT rate from that product's consumer-final sale rules. Since the
 * bindings observe plain POJO properties, handlers that change bound properties through setters
 * then rebuild the bindings or push model values to the widgets.
 */
package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.services.CFOPService;
import br.com.velvonor.ecf.aplicacao.services.EstadoService;
import br.com.velvonor.ecf.aplicacao.services.ParametroProdutoService;
import br.com.velvonor.ecf.aplicacao.services.ProdutoService;
import br.com.velvonor.ecf.aplicacao.services.TabelaIBPTService;
import br.com.velvonor.ecf.aplicacao.services.TipoItemService;
import br.com.velvonor.ecf.aplicacao.tributacaoVenda.AbstractTributacaoVenda;
import br.com.velvonor.ecf.aplicacao.tributacaoVenda.TributacaoVendaFactory;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.cfop.CFOP;
import br.com.velvonor.ecf.dominio.modelo.localizacao.Estado;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.ibpt.TabelaIBPT;
import br.com.velvonor.ecf.dominio.modelo.produto.ParametroProduto;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.tipoItem.TipoItem;
import br.com.velvonor.ecf.telas.editors.editorsInput.ParametroProdutoEditorInput;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;
import br.com.velvonor.ecf.telas.widgets.SimpleAutoComplete;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.core.databinding.Binding;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.databinding.viewers.ViewerProperties;
import org.eclipse.jface.fieldassist.AutoCompleteField;
import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalListener;
import org.eclipse.jface.fieldassist.SimpleContentProposalProvider;
import org.eclipse.jface.fieldassist.TextContentAdapter;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class ParametroProdutoEditor extends VelvonorEditor {

	public static final String ID = "br.com.velvonor.ecf.parametroProdutoEditor";
	/**
	 * Holds the parameter being edited; all widgets, listeners and bindings read and write it
	 * through getParametro(), so init must place the edited parameter here before addComponents
	 * reads it.
	 */
	private ParametroProdutoService parametroProdutoService = new ParametroProdutoService();

	// Toolkit de formulário
	protected FormToolkit toolkit = new FormToolkit(Display.getDefault());
	private Logger log = Logger.getLogger(getClass());
	/**
	 * Viewer behind the item type combo; its single selection is bound to the parameter's tipoItem
	 * in initDataBindings.
	 */
	private ComboViewer comboViewer;
	private TipoItemService tipoService = new TipoItemService();
	private ProdutoService produtoService = new ProdutoService();
	/**
	 * Product found by the code lookup or picked in the list dialog; the ICMS CST button reads its
	 * NCM. For a parameter loaded from the editor input it stays null until a product is chosen in
	 * this screen.
	 */
	private Produto produto = null;
	private Text txtCodigoInterno;
	private Text txtProdDesc;
	private Text txtAliIcms;
	private Text txtAliIpi;
	private Text txtAliPisCofins;
	/**
	 * Must stay declared above mapCodigoDescricaoCfop: field initializers run in declaration order
	 * and that map is built from this service.
	 */
	private CFOPService cfopHandler = new CFOPService();
	private Text textCfop;
	private Text textDescCfop;
	private Text txtAliquotaIbpt;
	private Label lblAliquotaFCP;

	private Label lblRBaseDe;
	private Button pisCofinsDiferenciada;
	/**
	 * Binds the PIS field's enabled state to the checkbox selection; null until initDataBindings
	 * first runs, and the checkbox listener uses that as its guard.
	 */
	private Binding bindPisDiferenciada;

	/**
	 * Maps each CFOP code string to the id passed to CFOPService.find; filled once when the editor
	 * is constructed, so this instance only knows the codes present at that moment.
	 */
	private final Map<String, Long> mapCodigoDescricaoCfop = cfopHandler.getMapCodigoCfop();
	private Text txtAliqCofins;
	/**
	 * Not data-bound: copied into the parameter at save and set from it at the end of
	 * addComponents.
	 */
	private Button btnIgnorarCfop;
	private Combo comboModalidadeBc;
	private ComboViewer cvModalidadeBc;
	/**
	 * All children of this composite are enabled or disabled together by ativarSubst.
	 */
	private Composite compositeSubstTributria;
	private Composite compositeEstado;
	/**
	 * Modality codes for the ST combo; each code equals its list index, so
	 * comboModalidadeBc.select(4) picks "4".
	 */
	private List<String> modalidadesSTIcms = Arrays.asList("0", "1", "2", "3", "4", "5");
	private MoneyTextField txtAliquotaMVA;
	private Text txtEstado;
	private Text txtCstPisCofins;
	private Text txtCstIcms;
	private Text txtCstIpi;
	/**
	 * Current binding context; initDataBindings replaces it on every call.
	 */
	private DataBindingContext bindingContext;
	private Text txtAliquotaFcp;
	private Text txtReducaoBaseCalculo;

	public ParametroProdutoEditor() {
		// Replaces the service built by the field initializer with a fresh one; init then puts the
		// edited parameter into it.
		parametroProdutoService = new ParametroProdutoService();
	}

	//ESSE MÉTODO SALVA O REGISTRO NAVEGADO NA TELA
	@Override
	protected void salvarRegistro() {
		// The checks run in this order and each failed one returns before saveOrUpdate, so nothing
		// is persisted and the editor stays open for correction.
		try {
			// The checkbox is not bound, so its state must be copied into the parameter before
			// validar and the CFOP check read it.
			parametroProdutoService.getParametro().setIgnorarCfop(btnIgnorarCfop.getSelection());
			validar(parametroProdutoService.getParametro());
			// A CFOP is required unless the parameter applies to all CFOPs; a typed code that is
			// not in the CFOP map leaves cfop null and stops the save here.
			if (!parametroProdutoService.getParametro().isIgnorarCfop() && parametroProdutoService.getParametro().getCfop() == null) {
				NotifierHelper.notifyWarn("Atenção", "Você precisa informar um CFOP ou marcar a opção para utilizar o parâmetro em todos os CFOP.");
				return;
			}
			
			// Null means no reduction and passes. compareTo ignores scale, so 100.00 gives 0 and
			// is accepted, while 100.01 gives 1 and is rejected. No lower bound is checked here.
			if (parametroProdutoService.getParametro().getReducaoBaseCalculo() != null && parametroProdutoService.getParametro().getReducaoBaseCalculo().compareTo(new BigDecimal(100)) > 0){
				NotifierHelper.notifyWarn("Atenção", "O valor da redução da base de cálculo deve ser menor ou igual a 100.");
				return;
			}
			
			parametroProdutoService.saveOrUpdate();
			NotifierHelper.notifySuccess("Salvo com sucesso", "A parametrização foi salva com sucesso.");
			// Reached only when saveOrUpdate returned without throwing.
			closeThisEditor();

		} catch (ValidationException e) {
			// Validation failures are shown in a dialog without logging, and the editor stays
			// open.
			showValidationDialog(e.getMessage());
		} catch (Exception e) {
			log.error("Erro ao salvar os parâmetros de produto", e);
			// validarException turns the exception into the text shown. A text naming the unique
			// index idx_parametro_produto_param is reported as the product already having a
			// parametrization, without a stack trace; any other failure is shown with its stack
			// trace.
			String msg = validarException(e);
			if (msg != null && msg.contains("idx_parametro_produto_param")) {
				msg = "Este produto já esta parametrizado.";
				MessageHelper.openErrorStatus("Ocorreu um erro ao salvar a parametrização.", msg);
			} else {
				MessageHelper.openErrorStatus("Ocorreu um erro ao salvar a parametrização.", msg, ExceptionHelper.getStackTrace(e));
			}
		}
	}

	@Override
	protected void excluirDesativarRegistro() {
		// Only a successful delete closes the editor; any failure is logged, shown with its stack
		// trace, and leaves the editor open.
		try {
			parametroProdutoService.delete();
			MessageHelper.openInformation("Parametro removido com sucesso!");
			closeThisEditor();
		} catch (Exception e) {
			log.error("Erro ao desativar os parâmetros de produto", e);
			MessageHelper.openErrorStatus("Ocorreu um erro ao remover a parametrização.", e.getLocalizedMessage(), ExceptionHelper.getStackTrace(e));
		}
	}
	

	@Override
	protected void addComponents(final Composite compositeTop) {
		// Three columns: Produto and CFOP span all three; Alíquotas and Substituição tributária
		// take two each, with CST and Estado taking the third column beside them.
		compositeTop.setLayout(new GridLayout(3, false));

		Section sctnProduto = toolkit.createSection(compositeTop, Section.TITLE_BAR);
		sctnProduto.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1));
		toolkit.paintBordersFor(sctnProduto);
		sctnProduto.setText("Produto");

		Composite compositeProduto = toolkit.createComposite(sctnProduto, SWT.NONE);
		toolkit.paintBordersFor(compositeProduto);
		sctnProduto.setClient(compositeProduto);
		// Six columns: the first row holds the label, the code field spanning three, the search
		// button and the description box, which spans two rows.
		compositeProduto.setLayout(new GridLayout(6, false));
		compositeProduto.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		Label lblProduto = new Label(compositeProduto, SWT.NONE);
		toolkit.adapt(lblProduto, true, true);
		lblProduto.setText("Produto");

		txtCodigoInterno = new Text(compositeProduto, SWT.BORDER);
		GridData gdTxtCodigoInterno = new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1);
		gdTxtCodigoInterno.widthHint = 483;
		txtCodigoInterno.addKeyListener(new KeyListener() {

			@Override
			public void keyReleased(KeyEvent e) {
			}

			@Override
			public void keyPressed(KeyEvent e) {
				// Enter, or keypad Enter, triggers the lookup. Any other key does
				// nothing.
				if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
					// Blank input does nothing, so an Enter on an empty field keeps the current
					// product.
					String codigoInternoOrEAN = String.valueOf(txtCodigoInterno.getText().trim());

					if (codigoInternoOrEAN == null || codigoInternoOrEAN.isEmpty())
						return;

					// Looks up the trimmed text as either an internal code or an EAN.
					produto = produtoService.findByCodigoInternoOrEAN(codigoInternoOrEAN);

					if (produto == null) {
						NotifierHelper.notifyWarn("Atenção!", "Código do produto não encontrado!. Verifique se o código informado está cadastrado.");
						// Selecting the text lets the next typing replace the unknown code.
						txtCodigoInterno.selectAll();
						return;
					}

					// A product that already has a parametrization is refused here. The produto
					// field already holds the found product, but the parameter's product, rates
					// and CSTs stay unchanged.
					ParametroProduto parametroproduto = new ParametroProdutoService().getParametroByProduto(produto);

					if (parametroproduto != null) {
						NotifierHelper.notifyWarn("Atenção!", "Produto já parametrizado!");
						return;
					}

					parametroProdutoService.getParametro().setProduto(produto);

					// carregarProduto shows code and description and sets the ST section from the
					// current CST; setTributo then overwrites rates, CSTs, CFOP and item type from
					// the product's sale rules and rebinds so the widgets show them.
					carregarProduto();
					setTributo(produto);

				}

			}
		});
		txtCodigoInterno.setMessage("Informe o código interno ou EAN e pressione Enter(↵) ou selecione o produto desejado!");
		txtCodigoInterno.setLayoutData(gdTxtCodigoInterno);
		toolkit.adapt(txtCodigoInterno, true, true);

		Button btnSelecionarProduto = new Button(compositeProduto, SWT.NONE);
		btnSelecionarProduto.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Unlike the Enter path, this path neither checks for an existing parametrization
				// nor calls setTributo, so rates and CSTs keep their previous values.
				Produto p = abrirListaProduto();
				if (p != null) {
					produto = p;
					parametroProdutoService.getParametro().setProduto(p);
					carregarProduto();
				}

			}
		});
		btnSelecionarProduto.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		toolkit.adapt(btnSelecionarProduto, true, true);

		txtProdDesc = new Text(compositeProduto, SWT.BORDER | SWT.WRAP | SWT.V_SCROLL | SWT.MULTI);
		GridData gdTxtProdDesc = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 2);
		gdTxtProdDesc.heightHint = 49;
		gdTxtProdDesc.widthHint = 299;
		txtProdDesc.setLayoutData(gdTxtProdDesc);
		// Read only; filled from the chosen product by carregarProduto.
		txtProdDesc.setEditable(false);
		toolkit.adapt(txtProdDesc, true, true);

		Label lblTipo = new Label(compositeProduto, SWT.NONE);
		lblTipo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		toolkit.adapt(lblTipo, true, true);
		lblTipo.setText("Tipo do Item");

		comboViewer = new ComboViewer(compositeProduto, SWT.READ_ONLY);
		Combo comboTipo = comboViewer.getCombo();
		toolkit.adapt(comboTipo, true, true);
		GridData gdComboTipo = new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1);
		gdComboTipo.widthHint = 463;
		comboTipo.setLayoutData(gdComboTipo);
		comboViewer.setContentProvider(ArrayContentProvider.getInstance());
		comboViewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((TipoItem) element).getCodDesc();
			}
		});
		// Item types are loaded once here; the tipoItem binding selects among these elements.
		comboViewer.setInput(tipoService.findAll());
		// Filler for the second row. The type label takes one column, the combo three and this
		// label one, and the description box spanning two rows holds the sixth.
		new Label(compositeProduto, SWT.NONE);

		Section sctnCfop = toolkit.createSection(compositeTop, Section.TITLE_BAR);
		sctnCfop.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1));
		toolkit.paintBordersFor(sctnCfop);
		sctnCfop.setText("CFOP");

		Composite compositeCfop = toolkit.createComposite(sctnCfop, SWT.NONE);
		toolkit.paintBordersFor(compositeCfop);
		sctnCfop.setClient(compositeCfop);
		compositeCfop.setLayout(new GridLayout(3, false));
		compositeCfop.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		Label lblCfop = new Label(compositeCfop, SWT.NONE);
		toolkit.adapt(lblCfop, true, true);
		lblCfop.setText("CFOP");

		textCfop = new Text(compositeCfop, SWT.BORDER);
		textCfop.setToolTipText(
				"Para visualizar a lista completa de CFOPs pressione a tecla \"seta para baixo\" ou informe um CFOP manualmente");
		toolkit.adapt(textCfop, true, true);
		// Runs on every key release, so the parameter's CFOP and the description follow the text
		// as it is typed. The parameter's cfop is null whenever the text is blank or not a known
		// code.
		textCfop.addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent e) {
				if (textCfop.getText().trim().equals("")) {
					textDescCfop.setText("Selecione um CFOP utilizando o campo acima.");
					parametroProdutoService.getParametro().setCfop(null);
				} else if (mapCodigoDescricaoCfop.containsKey(textCfop.getText())) {
					// Fetches the CFOP entity by its mapped id through a new service each time the
					// text matches.
					CFOP cfop = new CFOPService().find(mapCodigoDescricaoCfop.get(textCfop.getText()));
					parametroProdutoService.getParametro().setCfop(cfop);
					textDescCfop.setText(cfop.getDescricao());
				} else {

					textDescCfop.setText("CFOP \"" + textCfop.getText() + "\" não encontrado.");
					parametroProdutoService.getParametro().setCfop(null);
				}
			}

		});
		GridData gdTextCfop = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTextCfop.widthHint = 65;
		textCfop.setLayoutData(gdTextCfop);

		// Auto Complete
		final String[] cfops = cfopHandler.getCodigos();

		final KeyStroke keyStroke = KeyStroke.getInstance(SWT.ARROW_DOWN);
		// Two proposal sources on the same field. AutoCompleteField proposes codes while the user
		// types. The adapter below opens the full code list on the down-arrow keystroke and has no
		// auto-activation characters (null).
		new AutoCompleteField(textCfop, new TextContentAdapter(), cfops);
		new ContentProposalAdapter(textCfop, new TextContentAdapter(), new SimpleContentProposalProvider(cfops),
				keyStroke, null);

		textDescCfop = new Text(compositeCfop, SWT.BORDER | SWT.WRAP | SWT.V_SCROLL | SWT.MULTI);
		textDescCfop.setEditable(false);
		GridData gdTextDescCfop = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gdTextDescCfop.heightHint = 46;
		textDescCfop.setLayoutData(gdTextDescCfop);
		toolkit.adapt(textDescCfop, true, true);

		// Initial state only; the end of addComponents sets it from the loaded parameter.
		btnIgnorarCfop = new Button(compositeCfop, SWT.CHECK);
		btnIgnorarCfop.setSelection(false);
		btnIgnorarCfop.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		toolkit.adapt(btnIgnorarCfop, true, true);
		btnIgnorarCfop.setText("Utilizar parâmetro para todos os CFOP");

		// Rate fields for ICMS, IPI, PIS, COFINS, IBPT, FCP and base reduction; all are bound to
		// BigDecimal properties in initDataBindings.
		Section sctnAliquotas = toolkit.createSection(compositeTop, Section.TITLE_BAR);
		sctnAliquotas.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 2, 1));
		toolkit.paintBordersFor(sctnAliquotas);
		sctnAliquotas.setText("Alíquotas");

		Composite compositeAliquotas = toolkit.createComposite(sctnAliquotas, SWT.NONE);
		toolkit.paintBordersFor(compositeAliquotas);
		sctnAliquotas.setClient(compositeAliquotas);
		// Five columns; the filler labels below keep every row at five cells so labels and fields
		// stay aligned.
		compositeAliquotas.setLayout(new GridLayout(5, false));

		Label lblIcms = new Label(compositeAliquotas, SWT.NONE);
		lblIcms.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		toolkit.adapt(lblIcms, true, true);
		lblIcms.setText("ICMS");

		txtAliIcms = new MoneyTextField(compositeAliquotas , new Integer(2));
		GridData gdTxtIcms = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtIcms.widthHint = 100;
		txtAliIcms.setLayoutData(gdTxtIcms);
		toolkit.adapt(txtAliIcms, true, true);

		Label lblVazia = new Label(compositeAliquotas, SWT.NONE);
		lblVazia.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		toolkit.adapt(lblVazia, true, true);
		// Spacer in column three, which keeps the checkbox in columns four and five.
		lblVazia.setText("                ");

		pisCofinsDiferenciada = new Button(compositeAliquotas, SWT.CHECK);
		GridData gdPisCofinsDiferenciada = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
		gdPisCofinsDiferenciada.widthHint = 208;
		pisCofinsDiferenciada.setLayoutData(gdPisCofinsDiferenciada);
		pisCofinsDiferenciada.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Does nothing until initDataBindings has created the binding.
				if (bindPisDiferenciada != null) {
					// Checking and unchecking both reset PIS and COFINS to the rates of the
					// logged-in company's tax regime, which discards any typed values.
					parametroProdutoService.getParametro().setAliquotaCofinsPisDiferenciada(pisCofinsDiferenciada.getSelection());
					parametroProdutoService.getParametro()
							.setAliquotaPis(
									EmpresaHelper.getParametrosEmpresaLogada().getRegimeTributario().getAliquotaPis());
					parametroProdutoService.getParametro().setAliquotaCofins(EmpresaHelper
							.getParametrosEmpresaLogada().getRegimeTributario().getAliquotaCofins());
					// POJO observables do not see setter calls, so updateTargets pushes the new
					// model values into all bound widgets. The next call copies the checkbox
					// selection to the PIS field's enabled state.
					bindingContext.updateTargets();
					bindPisDiferenciada.updateModelToTarget();
				}
			}
		});
		pisCofinsDiferenciada.setText("Aliquota PIS/COFINS diferenciada");
		toolkit.adapt(pisCofinsDiferenciada, true, true);

		Label lblIpi = new Label(compositeAliquotas, SWT.NONE);
		lblIpi.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		toolkit.adapt(lblIpi, true, true);
		lblIpi.setText("IPI");

		txtAliIpi = new MoneyTextField(compositeAliquotas, new Integer(2));
		GridData gdTxtIpi = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtIpi.widthHint = 100;
		txtAliIpi.setLayoutData(gdTxtIpi);
		toolkit.adapt(txtAliIpi, true, true);
		// Filler for column three of the IPI and PIS row.
		new Label(compositeAliquotas, SWT.NONE);

		Label lblPiscofins = new Label(compositeAliquotas, SWT.NONE);
		lblPiscofins.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		toolkit.adapt(lblPiscofins, true, true);
		lblPiscofins.setText("PIS");

		txtAliPisCofins = new MoneyTextField(compositeAliquotas, new Integer(2));
		GridData gdTxtPisCofins = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtPisCofins.widthHint = 100;
		txtAliPisCofins.setLayoutData(gdTxtPisCofins);
		toolkit.adapt(txtAliPisCofins, true, true);

		Label lblIbpt = new Label(compositeAliquotas, SWT.NONE);
		lblIbpt.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		toolkit.adapt(lblIbpt, true, true);
		lblIbpt.setText("IBPT");

		txtAliquotaIbpt = new MoneyTextField(compositeAliquotas, new Integer(2));
		GridData gdText = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdText.widthHint = 100;
		txtAliquotaIbpt.setLayoutData(gdText);
		toolkit.adapt(txtAliquotaIbpt, true, true);
		// Filler for column three of the IBPT and COFINS row.
		new Label(compositeAliquotas, SWT.NONE);

		Label lblCofins = new Label(compositeAliquotas, SWT.NONE);
		GridData gdLblCofins = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
		gdLblCofins.widthHint = 45;
		lblCofins.setLayoutData(gdLblCofins);
		toolkit.adapt(lblCofins, true, true);
		lblCofins.setText("COFINS");

		txtAliqCofins = new MoneyTextField(compositeAliquotas, new Integer(2));
		GridData gdTxtCofins = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtCofins.widthHint = 100;
		txtAliqCofins.setLayoutData(gdTxtCofins);
		toolkit.adapt(txtAliqCofins, true, true);

		lblAliquotaFCP = new Label(compositeAliquotas, SWT.NONE);
		lblAliquotaFCP.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		toolkit.adapt(lblAliquotaFCP, true, true);
		lblAliquotaFCP.setText("FCP");

		txtAliquotaFcp = new MoneyTextField(compositeAliquotas, new Integer(2));
		txtAliquotaFcp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		toolkit.adapt(txtAliquotaFcp, true, true);
		// These three fillers complete the five cells of the FCP row.
		new Label(compositeAliquotas, SWT.NONE);
		new Label(compositeAliquotas, SWT.NONE);
		new Label(compositeAliquotas, SWT.NONE);

		lblRBaseDe = new Label(compositeAliquotas, SWT.NONE);
		lblRBaseDe.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		toolkit.adapt(lblRBaseDe, true, true);
		lblRBaseDe.setText("R. base de cálculo");

		txtReducaoBaseCalculo = new MoneyTextField(compositeAliquotas, new Integer(2));
		txtReducaoBaseCalculo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		toolkit.adapt(txtReducaoBaseCalculo, true, true);

		// These three fillers complete the five cells of the base reduction row.
		new Label(compositeAliquotas, SWT.NONE);
		new Label(compositeAliquotas, SWT.NONE);
		new Label(compositeAliquotas, SWT.NONE);

		Section sctnCst = toolkit.createSection(compositeTop, Section.TITLE_BAR);
		sctnCst.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		toolkit.paintBordersFor(sctnCst);
		sctnCst.setText("CST");

		Composite compositeCst = toolkit.createComposite(sctnCst, SWT.NONE);
		toolkit.paintBordersFor(compositeCst);
		sctnCst.setClient(compositeCst);
		compositeCst.setLayout(new GridLayout(4, false));
		compositeCst.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		lblIcms = new Label(compositeCst, SWT.NONE);
		lblIcms.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		toolkit.adapt(lblIcms, true, true);
		lblIcms.setText("ICMS");

		// Disabled: the ICMS CST is set only through the selection dialog and shown through the
		// cstIcms binding.
		txtCstIcms = new Text(compositeCst, SWT.BORDER);
		txtCstIcms.setEnabled(false);
		GridData gdTxtCstIcms = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		gdTxtCstIcms.widthHint = 418;
		txtCstIcms.setLayoutData(gdTxtCstIcms);
		toolkit.adapt(txtCstIcms, true, true);

		Button btnSelecionarCSTIcms = new Button(compositeCst, SWT.NONE);
		btnSelecionarCSTIcms.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Under Simples Nacional, a chosen product with NCM 27111910 gets the separate CST
				// dialog. Every other case opens the general ICMS CST dialog.
				if (EmpresaHelper.getParametrosEmpresaLogada().getRegimeTributario().isSimplesNacional()
						&& produto != null && produto.getNcm() != ""
						&& produto.getNcm().equals("27111910")) {
					parametroProdutoService.getParametro()
							.setCstIcms(DialogHelper.openCSTICMSSimplesDerivadoPetroledoSelectionDialog());
				} else {
					parametroProdutoService.getParametro().setCstIcms(DialogHelper.openCSTICMSSelectionDialog());
				}
				// If the dialog leaves cstIcms null, the ST section and the MVA field stay as they
				// were, and only the bindings are rebuilt.
				if (parametroProdutoService.getParametro().getCstIcms() != null) {
					// CSTs 10, 70, 201, 202, 203 and 900 enable the ST section. Any other code
					// disables it, and limparTexto clears MVA and modality. Example: 201 enables
					// the section, keeps the modality and leaves MVA disabled. 900 also presets
					// modality "4" and enables MVA.
					ativarSubst(
							Arrays.asList("10", "70", "201", "202", "203", "900").contains(
									parametroProdutoService.getParametro().getCstIcms().getCodigo()));
					limparTexto(
							Arrays.asList("10", "70", "201", "202", "203", "900").contains(
									parametroProdutoService.getParametro().getCstIcms().getCodigo()));

					txtAliquotaMVA.setEnabled(false);

					if (parametroProdutoService.getParametro().getCstIcms() != null
							&& parametroProdutoService.getParametro().getCstIcms().getCodigo().equals("900")) {
						// Index 4 holds code "4". The model is set as well, so the rebuilt binding
						// keeps the combo on it.
						comboModalidadeBc.select(4);
						parametroProdutoService.getParametro().setModalidadeBCST("4");
						txtAliquotaMVA.setEnabled(true);
					}
				}

				// Rebuilding copies the new CST and modality values from the model into the
				// widgets.
				atualizaBind();
			}
		});
		btnSelecionarCSTIcms.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		btnSelecionarCSTIcms.setText("Selecionar CST");
		btnSelecionarCSTIcms.setToolTipText(
				"Abrir seleção de CST de ICMS. O CST selecionado será utilizado na venda do produto");
		toolkit.adapt(btnSelecionarCSTIcms, true, true);

		lblIpi = new Label(compositeCst, SWT.NONE);
		lblIpi.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		toolkit.adapt(lblIpi, true, true);
		lblIpi.setText("IPI");

		txtCstIpi = new Text(compositeCst, SWT.BORDER);
		txtCstIpi.setEnabled(false);
		txtCstIpi.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		toolkit.adapt(txtCstIpi, true, true);

		Button btnSelecionarCstIPI = new Button(compositeCst, SWT.NONE);
		btnSelecionarCstIPI.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only the model changes here, so the bindings are rebuilt to show the new IPI
				// CST.
				parametroProdutoService.getParametro().setCstIpi(DialogHelper.openCSTSelectionDialog("IPI"));
				atualizaBind();
			}
		});
		btnSelecionarCstIPI.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		toolkit.adapt(btnSelecionarCstIPI, true, true);
		btnSelecionarCstIPI.setText("Selecionar CST");
		btnSelecionarCstIPI
				.setToolTipText("Abrir seleção de CST de IPI. O CST selecionado será utilizado na venda do produto");

		lblPiscofins = new Label(compositeCst, SWT.NONE);
		lblPiscofins.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		toolkit.adapt(lblPiscofins, true, true);
		lblPiscofins.setText("PIS/COFINS");

		txtCstPisCofins = new Text(compositeCst, SWT.BORDER);
		txtCstPisCofins.setEnabled(false);
		txtCstPisCofins.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		toolkit.adapt(txtCstPisCofins, true, true);

		Button btnSelecionarCstPisCofins = new Button(compositeCst, SWT.NONE);
		btnSelecionarCstPisCofins.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Same pattern as IPI: model first, then rebuild so the text field shows the new
				// PIS/COFINS CST.
				parametroProdutoService.getParametro().setCstPisCofins(DialogHelper.openCSTSelectionDialog("PIS"));
				atualizaBind();
			}
		});
		btnSelecionarCstPisCofins.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		btnSelecionarCstPisCofins.setText("Selecionar CST");
		toolkit.adapt(btnSelecionarCstPisCofins, true, true);
		btnSelecionarCstPisCofins.setToolTipText(
				"Abrir seleção de CST de PIS/COFINS. O CST selecionado será utilizado na venda do produto");

		// Section whose controls ativarSubst turns on or off as a whole, depending on the ICMS
		// CST.
		Section sctnSubstTributria = toolkit.createSection(compositeTop, Section.TITLE_BAR);
		sctnSubstTributria.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		toolkit.paintBordersFor(sctnSubstTributria);
		sctnSubstTributria.setText("Substituição tributária");

		compositeSubstTributria = toolkit.createComposite(sctnSubstTributria, SWT.NONE);
		toolkit.paintBordersFor(compositeSubstTributria);
		sctnSubstTributria.setClient(compositeSubstTributria);
		compositeSubstTributria.setLayout(new GridLayout(4, false));
		compositeSubstTributria.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		Label lblModalidade = new Label(compositeSubstTributria, SWT.NONE);
		lblModalidade.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblModalidade.setText("Modalidade");
		toolkit.adapt(lblModalidade, true, true);

		cvModalidadeBc = new ComboViewer(compositeSubstTributria, SWT.READ_ONLY);
		comboModalidadeBc = cvModalidadeBc.getCombo();
		comboModalidadeBc.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Every modality change clears MVA in both model and widget, and MVA is editable
				// only for modality "4". The check reads the value that the selection binding has
				// copied into the model.
				txtAliquotaMVA.setEnabled(false);
				parametroProdutoService.getParametro().setAliquotaMva(null);

				txtAliquotaMVA.setText("");
				if (parametroProdutoService.getParametro().getModalidadeBCST().equals("4")) {
					txtAliquotaMVA.setEnabled(true);
				}
			}

		});
		GridData gdComboModalidadeBc = new GridData(SWT.LEFT, SWT.CENTER, true, false, 3, 1);
		gdComboModalidadeBc.widthHint = 250;
		comboModalidadeBc.setLayoutData(gdComboModalidadeBc);
		cvModalidadeBc.setContentProvider(ArrayContentProvider.getInstance());
		cvModalidadeBc.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				// Codes 0 to 4 have their own label; any other element, even one outside the list,
				// is shown as 5.
				if (element.toString().equalsIgnoreCase("0"))
					return "0 - Preço tabelado ou máximo sugerido";
				else if (element.toString().equalsIgnoreCase("1"))
					return "1 - Lista Negativa (valor)";
				else if (element.toString().equalsIgnoreCase("2"))
					return "2 - Lista Positiva (valor)";
				else if (element.toString().equalsIgnoreCase("3"))
					return "3 - Lista Neutra (valor)";
				else if (element.toString().equalsIgnoreCase("4"))
					return "4 - Margem Valor Agregado (%)";
				else
					return "5 - Pauta (valor)";
			}
		});
		cvModalidadeBc.setInput(modalidadesSTIcms);
		toolkit.adapt(cvModalidadeBc.getCombo(), true, true);

		Label lblAliquotaMva = new Label(compositeSubstTributria, SWT.NONE);
		lblAliquotaMva.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblAliquotaMva.setText("Aliq. MVA");
		toolkit.adapt(lblAliquotaMva, true, true);

		// Starts disabled. Modality "4" or CST 900 enable it. ativarSubst(true), called from
		// carregarProduto, also enables it because it enables every child of the ST composite.
		txtAliquotaMVA = new MoneyTextField(compositeSubstTributria, SWT.BORDER);
		txtAliquotaMVA.setEnabled(false);
		GridData gdTxtAliquotaMVA = new GridData(SWT.LEFT, SWT.CENTER, true, false, 3, 1);
		gdTxtAliquotaMVA.widthHint = 150;
		txtAliquotaMVA.setLayoutData(gdTxtAliquotaMVA);
		toolkit.adapt(txtAliquotaMVA, true, true);

		Section sctnEstado = toolkit.createSection(compositeTop, Section.TITLE_BAR);
		sctnEstado.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		toolkit.paintBordersFor(sctnEstado);
		sctnEstado.setText("Estado (UF)");

		compositeEstado = toolkit.createComposite(sctnEstado, SWT.NONE);
		toolkit.paintBordersFor(compositeEstado);
		sctnEstado.setClient(compositeEstado);
		compositeEstado.setLayout(new GridLayout(3, false));
		compositeEstado.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		Label lblEstado = new Label(compositeEstado, SWT.NONE);
		lblEstado.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblEstado.setText("Estado");
		toolkit.adapt(lblEstado, true, true);

		txtEstado = new Text(compositeEstado, SWT.BORDER | SWT.SEARCH | SWT.ICON_CANCEL | SWT.ICON_SEARCH);
		txtEstado.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		txtEstado.setMessage("Informe o Estado");
		txtEstado.setToolTipText(
				"Informe o Estado da parametrização ou pressione \"seta para baixo\" para ver todos");
		toolkit.adapt(txtEstado, true, true);

		// Proposals come from EstadoService.getListEstado(). An accepted proposal is looked up by
		// its text; when no Estado matches, the text stays in the field but the parameter's estado
		// is not changed.
		SimpleAutoComplete estado = new SimpleAutoComplete(txtEstado, new EstadoService().getListEstado(),
				new IContentProposalListener() {

					@Override
					public void proposalAccepted(IContentProposal proposal) {
						String user = proposal.getContent();
						txtEstado.setText(user);
						Estado e = new EstadoService().findByEstado(user);
						if (e == null) {
							return;
						}
						// Replaces the proposal text with the state's name and stores the entity,
						// since estado is not data-bound.
						txtEstado.setText(e.getNome());
						parametroProdutoService.getParametro().setEstado(e);

					}

				});

		

		Button btnRemoverEstado = new Button(compositeEstado, SWT.NONE);
		btnRemoverEstado.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Clears both the widget and the model, because no binding would carry the empty
				// text to the parameter.
				txtEstado.setText("");
				parametroProdutoService.getParametro().setEstado(null);
			}
		});
		btnRemoverEstado.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		toolkit.adapt(btnRemoverEstado, true, true);

		// Loads the parameter into the widgets that are not data-bound: product, ST state, CFOP
		// code and description, state name and the checkbox. The bound fields get their values
		// when initDataBindings runs last, after every observed widget exists.
		carregarProduto();
		if (parametroProdutoService.getParametro().getCfop() != null) {
			textCfop.setText(parametroProdutoService.getParametro().getCfop().getCodigo());
			textDescCfop.setText(parametroProdutoService.getParametro().getCfop().getDescricao());
		} else {
			textDescCfop.setText("Selecione um CFOP utilizando o campo acima.");
		}

		if (parametroProdutoService.getParametro().getEstado() != null) {
			txtEstado.setText(parametroProdutoService.getParametro().getEstado().getNome());
		}

		btnIgnorarCfop.setSelection(parametroProdutoService.getParametro().isIgnorarCfop());

		// binding
		initDataBindings();
	}

	/**
	 * Disposing first removes the old bindings, so two contexts never both sync the same widgets.
	 * The new context then copies the current model values into them.
	 */
	private void atualizaBind() {
		if (bindingContext != null) {
			bindingContext.dispose();
		}
		bindingContext = initDataBindings();
	}

	protected Produto abrirListaProduto() {

		// Loads every product into the dialog at once.
		List<Produto> produtos = new ProdutoService().findAll();

		ElementListSelectionDialog elsd = new ElementListSelectionDialog(ShellHelper.getActiveShell(),
				new LabelProvider() {
					@Override
					public String getText(Object element) {
						return ((Produto) element).getCodigoInterno() + " - "
								+ ((Produto) element).getDescricao();
					}

				});

		elsd.setElements(produtos.toArray());
		elsd.setTitle("Produtos");
		// The dialog filters the list as the user types and accepts wildcards such as *.
		elsd.setMessage("Selecione ou filtre um produto (utilize caracteres coringas, como *)");

		if (elsd.open() == Window.OK) {
			// First selected element; cancelling returns null below.
			return (Produto) elsd.getFirstResult();
		}

		return null;
	}

	private void carregarProduto() {
		// The ST section is enabled only for a parameter that has a product and an ICMS CST in the
		// ST list. With no parameter, no product or no CST it is disabled.
		if (parametroProdutoService.getParametro() != null && parametroProdutoService.getParametro().getProduto() != null) {
			Produto p = parametroProdutoService.getParametro().getProduto();
			txtCodigoInterno.setText(p.getCodigoInterno());
			txtProdDesc.setText(p.getDescricao());

			if (parametroProdutoService.getParametro().getCstIcms() != null) {
				ativarSubst(Arrays
						.asList("10", "70", "201", "202", "203", "900")
						.contains(parametroProdutoService.getParametro().getCstIcms().getCodigo()));
			} else {
				ativarSubst(false);
			}
		} else {
			ativarSubst(false);
		}
	}

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		// Any other input type throws ClassCastException here.
		ParametroProdutoEditorInput editorInput = (ParametroProdutoEditorInput) input;
		parametroProdutoService.setParametro(editorInput.getParametro());
		// Delete is offered only for a parameter that already has an id.
		setShowExcluir((parametroProdutoService.getParametro().getId() != null));
		setSite(site);
		setInput(input);
	}

	/**
	 * Applies to every child of the ST composite, labels included.
	 */
	private void ativarSubst(boolean ativar) {
		Control[] children = compositeSubstTributria.getChildren();
		for (Control control : children) {
			control.setEnabled(ativar);
		}

	}

	private void limparTexto(boolean ativar) {
		// Clears only when the ST section is being disabled; enabling keeps modality and MVA.
		// initDataBindings then builds a context that carries the cleared modality to the combo.
		if (!ativar) {
			txtAliquotaMVA.setText("");
			parametroProdutoService.getParametro().setModalidadeBCST(null);

			initDataBindings();
		}

	}

	@Override
	protected void setAsyncFocus() {
		// The editor may already be disposed when the asynchronous focus request runs.
		if (txtCodigoInterno != null && !txtCodigoInterno.isDisposed())
			txtCodigoInterno.setFocus();
	}

	private void setTributo(Produto produto) {

		try {
			// Uses the consumer-final sale rules for the current date, with null as the third
			// argument, and copies their rates, CSTs, CFOP and item type onto the parameter.
			AbstractTributacaoVenda tributacao = TributacaoVendaFactory
					.getAbstractTributacaoVendaConsumidorFinal(produto, new Date(), null);

			parametroProdutoService.getParametro().setAliquotaCofins(tributacao.aliquotaCofins());
			parametroProdutoService.getParametro().setAliquotaPis(tributacao.aliquotaPis());
			parametroProdutoService.getParametro().setAliquotaIcms(tributacao.aliquotaIcms());
			parametroProdutoService.getParametro().setAliquotaIpi(tributacao.aliquotaIpi());

			parametroProdutoService.getParametro().setAliquotaFcp(tributacao.aliquotaFcp());

			parametroProdutoService.getParametro().setAliquotaIbpt(tributacao.aliquotaCofins());

			parametroProdutoService.getParametro().setCstPisCofins(tributacao.getCstPisCofins());
			parametroProdutoService.getParametro().setCstIcms(tributacao.getCstIcms());
			parametroProdutoService.getParametro().setCstIpi(tributacao.getCstIpi());

			parametroProdutoService.getParametro().setCfop(tributacao.getCfop());
			parametroProdutoService.getParametro().setTipoItem(tributacao.getTipoItem());

			CFOPService cfopService = new CFOPService();
			// TABELA IBPT
			BigDecimal aliquotaIbpt = BigDecimal.ZERO;
			// The table valid today for the product's NCM and NCM exception. Each part below is
			// added onto a zero start.
			TabelaIBPT tabelaIbpt = new TabelaIBPTService().findTabelaByNcmVigencia(
					tributacao.getTributacaoNcm().getNumeroNcm(), tributacao.getTributacaoNcm().getExcecaoNcm(),
					new Date());

			if (tabelaIbpt != null) {
				// Imported federal part when isCfopExterior holds; national federal part when
				// isCfopForaEstado holds. State and municipal parts are always added. Example:
				// 4.00 national, 18.00 state, 0.00 municipal for a CFOP that is only out of state
				// gives 22.00.
				if (cfopService.isCfopExterior(parametroProdutoService.getParametro().getCfop())) {
					aliquotaIbpt = aliquotaIbpt.add(tabelaIbpt.getAliquotaImportadosFederal());
				}
				if (cfopService.isCfopForaEstado(parametroProdutoService.getParametro().getCfop())) {
					aliquotaIbpt = aliquotaIbpt.add(tabelaIbpt.getAliquotaNacionalFederal());
				}
				aliquotaIbpt = aliquotaIbpt.add(tabelaIbpt.getAliquotaEstadual());
				aliquotaIbpt = aliquotaIbpt.add(tabelaIbpt.getAliquotaMunicipal());
			}

			// The fixed fallback rate applies only when the sum still equals BigDecimal.ZERO at
			// scale 0. With no table found the sum never changes and the fallback is used.
			// BigDecimal.equals compares scale, so parts that add up to 0.00 keep 0.00.
			parametroProdutoService.getParametro().setAliquotaIbpt(
					aliquotaIbpt.equals(BigDecimal.ZERO) && !aliquotaIbpt.equals(new BigDecimal("0.00")) ? FormatterHelper.parseBigDecimal("34,75")
							: aliquotaIbpt);

			// The CFOP fields are not bound, so they are set directly.
			textCfop.setText(tributacao.getCfop().getCodigo());
			textDescCfop.setText(tributacao.getCfop().getDescricao());

			// INICIA O BIND, QUE ATUALIZA OS CAMPOS
			initDataBindings();

		} catch (Exception e) {
			// Any exception ends in this notification. Values set on the parameter before the
			// failure remain.
			NotifierHelper.notifyErro("Ocorreu um erro", "Erro ao buscar tributação!");
			e.getMessage();
		}

	}

	public boolean isDirty() {
		// Dirty state is taken from the service.
		return parametroProdutoService.isDirty();
	}

	/**
	 * Builds a new context on every call and stores it in bindingContext. Each bindValue copies
	 * the model value into its widget at once, which is why callers run this to refresh the form
	 * after setters. Rate fields convert text to BigDecimal and back with the (2, 14) converters;
	 * MVA uses four places.
	 */
	protected DataBindingContext initDataBindings() {
		bindingContext = new DataBindingContext();
		IObservableValue<String> txtAliIcmsObserveTextObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtAliIcms);
		IObservableValue<Object> parametroProdutoServicegetParametroAliquotaIcmsObserveValue = PojoProperties
				.value("aliquotaIcms").observe(parametroProdutoService.getParametro());
		bindingContext.bindValue(txtAliIcmsObserveTextObserveWidget,
				parametroProdutoServicegetParametroAliquotaIcmsObserveValue,
				DataBindHelper.stringToBigDecimalConverter(),
				DataBindHelper.bigDecimalToStringConverter(2, 14));
		IObservableValue<String> txtAliIpiObserveTextObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtAliIpi);
		IObservableValue<Object> parametroProdutoServicegetParametroAliquotaIpiObserveValue = PojoProperties
				.value("aliquotaIpi").observe(parametroProdutoService.getParametro());
		bindingContext.bindValue(txtAliIpiObserveTextObserveWidget,
				parametroProdutoServicegetParametroAliquotaIpiObserveValue,
				DataBindHelper.stringToBigDecimalConverter(),
				DataBindHelper.bigDecimalToStringConverter(2, 14));
		IObservableValue<String> txtAliqCofinsObserveTextObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtAliqCofins);
		IObservableValue<Object> parametroProdutoServicegetParametroAliquotaCofinsObserveValue = PojoProperties
				.value("aliquotaCofins").observe(parametroProdutoService.getParametro());
		bindingContext.bindValue(txtAliqCofinsObserveTextObserveWidget,
				parametroProdutoServicegetParametroAliquotaCofinsObserveValue,
				DataBindHelper.stringToBigDecimalConverter(),
				DataBindHelper.bigDecimalToStringConverter(2, 14));
		IObservableValue<String> txtAliPisCofinsObserveTextObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtAliPisCofins);
		IObservableValue<Object> parametroProdutoServicegetParametroAliquotaPisObserveValue = PojoProperties
				.value("aliquotaPis").observe(parametroProdutoService.getParametro());
		bindingContext.bindValue(txtAliPisCofinsObserveTextObserveWidget,
				parametroProdutoServicegetParametroAliquotaPisObserveValue,
				DataBindHelper.stringToBigDecimalConverter(),
				DataBindHelper.bigDecimalToStringConverter(2, 14));
		IObservableValue<Boolean> pisCofinsDiferenciadaObserveSelectionObserveWidget = WidgetProperties.selection()
				.observe(pisCofinsDiferenciada);
		IObservableValue<Object> parametroProdutoServicegetParametroAliquotaCofinsPisDiferenciadaObserveValue = PojoProperties
				.value("aliquotaCofinsPisDiferenciada").observe(parametroProdutoService.getParametro());
		// Two-way link between the checkbox selection and the aliquotaCofinsPisDiferenciada flag.
		bindingContext.bindValue(pisCofinsDiferenciadaObserveSelectionObserveWidget,
				parametroProdutoServicegetParametroAliquotaCofinsPisDiferenciadaObserveValue, null, null);
		// The COFINS field's enabled state follows the flag. The PIS field below follows the
		// checkbox's selection property instead, and the checkbox listener pushes that value.
		IObservableValue<Boolean> txtCofinsObserveEnabledObserveWidget = WidgetProperties.enabled().observe(txtAliqCofins);
		bindingContext.bindValue(txtCofinsObserveEnabledObserveWidget,
				parametroProdutoServicegetParametroAliquotaCofinsPisDiferenciadaObserveValue, null, null);
		IObservableValue<Boolean> txtPisCofinsObserveEnabledObserveWidget = WidgetProperties.enabled().observe(txtAliPisCofins);
		IObservableValue<Object> pisCofinsDiferenciadaSelectionObserveValue = PojoProperties.value("selection")
				.observe(pisCofinsDiferenciada);
		bindPisDiferenciada = bindingContext.bindValue(txtPisCofinsObserveEnabledObserveWidget,
				pisCofinsDiferenciadaSelectionObserveValue, null, null);
		// SWT.NONE observes the text without edit events. The CST fields are disabled and change
		// only through the dialogs followed by a rebind.
		IObservableValue<String> observeTextTxtCstIcmsObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtCstIcms);
		IObservableValue<Object> cstIcmsParametroProdutoServicegetParametroObserveValue = PojoProperties
				.value("cstIcms").observe(parametroProdutoService.getParametro());
		bindingContext.bindValue(observeTextTxtCstIcmsObserveWidget,
				cstIcmsParametroProdutoServicegetParametroObserveValue, null, null);
		IObservableValue<String> observeTextTxtCstIpiObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtCstIpi);
		IObservableValue<Object> cstIpiParametroProdutoServicegetParametroObserveValue = PojoProperties.value("cstIpi")
				.observe(parametroProdutoService.getParametro());
		bindingContext.bindValue(observeTextTxtCstIpiObserveWidget,
				cstIpiParametroProdutoServicegetParametroObserveValue, null, null);
		IObservableValue<String> observeTextTxtCstPisCofinsObserveWidget = WidgetProperties.text(SWT.NONE)
				.observe(txtCstPisCofins);
		IObservableValue<Object> cstPisCofinsdescricaoParametroProdutoServicegetParametroObserveValue = PojoProperties
				.value("cstPisCofins").observe(parametroProdutoService.getParametro());
		bindingContext.bindValue(observeTextTxtCstPisCofinsObserveWidget,
				cstPisCofinsdescricaoParametroProdutoServicegetParametroObserveValue, null, null);
		// Item type selection is bound to tipoItem, choosing among the elements set in
		// addComponents.
		IObservableValue<Object> comboViewerObserveSingleSelection = ViewerProperties.singleSelection()
				.observe(comboViewer);
		IObservableValue<Object> parametroProdutoServiceParametrotipoItemObserveValue = PojoProperties
				.value("tipoItem").observe(parametroProdutoService.getParametro());
		bindingContext.bindValue(comboViewerObserveSingleSelection,
				parametroProdutoServiceParametrotipoItemObserveValue, null, null);
		// Modality selection is bound to modalidadeBCST; rebuilding after limparTexto or the CST
		// 900 preset shows the model's value here.
		IObservableValue<Object> cvModalidadeBcObserveSingleSelection = ViewerProperties.singleSelection()
				.observe(cvModalidadeBc);
		IObservableValue<Object> itemNotaFiscalModalidadeBCSTObserveValue = PojoProperties.value("modalidadeBCST")
				.observe(parametroProdutoService.getParametro());
		bindingContext.bindValue(cvModalidadeBcObserveSingleSelection, itemNotaFiscalModalidadeBCSTObserveValue, null,
				null);
		IObservableValue<String> txtAliqMvaObserveTextObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtAliquotaMVA);
		IObservableValue<Object> itemNotaFiscalAliquotaMvaTObserveValue = PojoProperties.value("aliquotaMva")
				.observe(parametroProdutoService.getParametro());
		// MVA is converted with four decimal places in both directions, unlike the two-place rate
		// fields.
		bindingContext.bindValue(txtAliqMvaObserveTextObserveWidget, itemNotaFiscalAliquotaMvaTObserveValue,
				DataBindHelper.stringToBigDecimalConverter(4),
				DataBindHelper.bigDecimalToStringConverter(null, 4));
		IObservableValue<String> txtAliquotaFcpObserveTextObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtAliquotaFcp);
		IObservableValue<Object> parametroProdutoServicegetParametroAliquotaFcpObserveValue = PojoProperties
				.value("aliquotaFcp").observe(parametroProdutoService.getParametro());
		bindingContext.bindValue(txtAliquotaFcpObserveTextObserveWidget,
				parametroProdutoServicegetParametroAliquotaFcpObserveValue,
				DataBindHelper.stringToBigDecimalConverter(),
				DataBindHelper.bigDecimalToStringConverter(2, 14));
		IObservableValue<String> txtiBptObserveTextObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtAliquotaIbpt);
		IObservableValue<Object> parametroProdutoServicegetParametroAliquotaIbptObserveValue = PojoProperties
				.value("aliquotaIbpt").observe(parametroProdutoService.getParametro());
		bindingContext.bindValue(txtiBptObserveTextObserveWidget,
				parametroProdutoServicegetParametroAliquotaIbptObserveValue,
				DataBindHelper.stringToBigDecimalConverter(),
				DataBindHelper.bigDecimalToStringConverter(2, 14));
		
		IObservableValue<String> txtReducaoBaseCalculoFcpObserveTextObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtReducaoBaseCalculo);
		IObservableValue<Object> parametroProdutoServicetxtReducaoBaseCalculoObserveValue = PojoProperties
				.value("reducaoBaseCalculo").observe(parametroProdutoService.getParametro());
		// The base reduction is bound like the other rates; its 100 limit is checked only at save.
		bindingContext.bindValue(txtReducaoBaseCalculoFcpObserveTextObserveWidget,
				parametroProdutoServicetxtReducaoBaseCalculoObserveValue,
				DataBindHelper.stringToBigDecimalConverter(),
				DataBindHelper.bigDecimalToStringConverter(2, 14));
		
		// Returned so atualizaBind can keep it for disposal on the next rebuild.
		return bindingContext;
	}

}
