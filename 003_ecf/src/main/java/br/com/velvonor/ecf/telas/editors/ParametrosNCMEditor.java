/*
 * Edits one TributacaoPorNCM record, the tax parameters tied to an NCM and optionally a CFOP,
 * inside an Eclipse forms editor. init takes the record from the editor input and gives it to
 * TributacaoPorNCMService. From then on, every listener and method reads and changes it as the one
 * shared model, so addComponents must run after init because it reads that record while building
 * widgets. Rate, modality and item-type widgets are tied to the record through initDataBindings,
 * while the NCM, CFOP and CST text fields are written by hand from listeners. Entering a new NCM
 * pre-fills defaults through settarTributacao, and salvarRegistro checks the record, saves it and
 * can flag products with the same NCM.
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
import br.com.velvonor.ecf.aplicacao.services.CSTService;
import br.com.velvonor.ecf.aplicacao.services.NCMService;
import br.com.velvonor.ecf.aplicacao.services.ProdutoService;
import br.com.velvonor.ecf.aplicacao.services.TabelaIBPTService;
import br.com.velvonor.ecf.aplicacao.services.TipoItemService;
import br.com.velvonor.ecf.aplicacao.services.TributacaoPorNCMService;
import br.com.velvonor.ecf.aplicacao.tributacaoVenda.AbstractTributacaoVenda;
import br.com.velvonor.ecf.aplicacao.tributacaoVenda.TributacaoVendaFactory;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.cfop.CFOP;
import br.com.velvonor.ecf.dominio.modelo.cst.CST;
import br.com.velvonor.ecf.dominio.modelo.ncm.NCM;
import br.com.velvonor.ecf.dominio.modelo.ncm.TributacaoPorNCM;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.ibpt.TabelaIBPT;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.tipoItem.TipoItem;
import br.com.velvonor.ecf.telas.editors.editorsInput.ParametrosNCMEditorInput;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;
import br.com.velvonor.ecf.telas.widgets.NumberTextField;

import java.math.BigDecimal;
import java.text.MessageFormat;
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
import org.eclipse.jface.fieldassist.SimpleContentProposalProvider;
import org.eclipse.jface.fieldassist.TextContentAdapter;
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
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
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
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Overrides the VelvonorEditor hooks for saving, deleting, building the form, initial focus and
 * dirty state; all of them act on the record held by service.
 */
public class ParametrosNCMEditor extends VelvonorEditor {
	
	public static final String ID = "br.com.velvonor.ecf.parametrosPorNcm";
	private Logger log = Logger.getLogger(getClass());
	
	// Composite de NCM.
	private Text txtNcm;
	private Text txtNcmDesc;
	private Button btnSelecionarNcm;
	
	// Composite de parâmetros tributários.
	private Text txtIcms;
	private Text txtIpi;
	private Text txtPisCofins;
	private Text txtCstIcms;
	private Button btnSelecionarCst;
	private Text txtCstIpi;
	private Button btnSelecionarCstIpi;
	private Text txtCstPis;
	private Button btnSelecionarCstPisCofins;
	private Combo comboModalidadeBc;
	/**
	 * Viewer over modalidadesSTIcms; comboModalidadeBc is its SWT combo, used by the CST handlers
	 * for programmatic selection.
	 */
	private ComboViewer cvModalidadeBc;
	private Section sctnSubstTributria;
	private Composite compositeSubstTributria;
	/**
	 * Modality codes offered in the substitution combo, in index order, so combo index 4 is the
	 * code "4" that the CST 900 handlers select; the label provider turns each code into its text.
	 */
	private List<String> modalidadesSTIcms = Arrays.asList("0", "1", "2", "3", "4", "5");
	
	/**
	 * Enabled only for ICMS CST 900 or modality 4; its value is bound to the record's aliquotaMva
	 * with four-digit scale.
	 */
	private MoneyTextField txtAliquotaMVA;
	
	/**
	 * Holds the record being edited; init puts the editor input's record into it, and every widget
	 * listener reads and writes through getTributacaoPorNCM().
	 */
	private TributacaoPorNCMService service = new TributacaoPorNCMService();
	private CFOPService cfopHandler = new CFOPService();

	private NCMService ncmServ = new NCMService();
	private Text textDescCfop;
	private Button pisCofinsDiferenciada;
	/**
	 * Null until initDataBindings first runs; the PIS/COFINS checkbox listener checks for this
	 * before pushing the enabled state.
	 */
	private Binding bindPisDiferenciada;
	private Combo combo;
	private ComboViewer cvTipoItem;
	private Text textCfop;
	/**
	 * Maps each CFOP code to its id for the key listener on textCfop; it is built during
	 * construction, which works only because cfopHandler is declared above and Java runs field
	 * initializers in textual order.
	 */
	private final Map<String, Long> mapCodigoDescricaoCfop = cfopHandler.getMapCodigoCfop();
	private Button btnSelecionarCfop;
	private Text txtCofins;
	private Text txtAliquotaIbpt;
	
	/**
	 * Toolkit on the default display that creates and adapts every section, composite and widget
	 * of the form.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Section sctnNcm;
	private Composite compositeNcm;
	private Section sctnCfop;
	private Composite compositeCfop;
	private Section sctnAliquotas;
	private Composite compositeAliquotas;
	private Section sctnCsts;
	private Composite compositeCsts;
	/**
	 * Not data-bound; its initial state comes from the record and salvarRegistro reads it directly
	 * after saving.
	 */
	private Button btnAtualizarOsProdutos;
	
	private Label lblAliquotaFCP;
	private Text txtAliquotaFCP;
	/**
	 * Not data-bound; addComponents loads it from the record and salvarRegistro copies it back
	 * just before saving.
	 */
	private Button btnIgnorarCfop;
	private Label lblRBaseDe;
	private Text txtReducaoBase;
	
	/**
	 * Creates a new service, replacing the one from the field initializer; the record it holds is
	 * set later by init.
	 */
	public ParametrosNCMEditor() {
		service = new TributacaoPorNCMService();
	}
	
	/**
	 * Checks run in order and each failure stops with a notification: NCM present, base reduction
	 * at most 100, no other record for the same NCM, CFOP and exception, and an 8-digit NCM. Only
	 * then are company and state stamped, the CFOP checkbox copied, the record saved and, if
	 * asked, the products flagged; success closes the editor. Database errors are matched by
	 * unique index name to give specific messages.
	 */
	@Override
	protected void salvarRegistro() {
		try {
			// Any ValidationException thrown here skips all later steps and is shown by
			// showValidationDialog in the first catch.
			validar(service.getTributacaoPorNCM());
			if (service.getTributacaoPorNCM().getNumeroNcm() == null) {
				NotifierHelper.notifyErro("Ocorreu um erro", "NCM não pode ser vazio!");
				return;
			} else {
				// compareTo ignores scale, so 100 and 100.00 both pass while 100.01 is rejected; a
				// null reduction skips the check.
				if (service.getTributacaoPorNCM().getReducaoBaseCalculo() != null && service.getTributacaoPorNCM().getReducaoBaseCalculo().compareTo(new BigDecimal(100)) > 0) {
					NotifierHelper.notifyWarn("Atenção", "O valor da redução da base de cálculo deve ser menor ou igual a 100.");
					return;
				}
				
				// The duplicate check applies only when a CFOP is chosen; a general parameter
				// without a CFOP relies on the database index handled in the catch below.
				if (service.getTributacaoPorNCM().getCfop() != null) {
					TributacaoPorNCM trib = new TributacaoPorNCMService().getByNcmAndCfop(
			    			service.getTributacaoPorNCM().getNumeroNcm(), service.getTributacaoPorNCM().getCfop(), 
			    			service.getTributacaoPorNCM().getExcecaoNcm());
					// A hit equal to the record being edited is that same record being updated, so
					// only a different record counts as a clash.
					if (trib != null && !trib.equals(service.getTributacaoPorNCM())) {
						NotifierHelper.notifyErro("Ocorreu um erro", "Combinação de NCM e CFOP já parametrizado.");
						return;
					}
				}
				
				// Company and state are always overwritten with the logged-in company's values, so
				// every save re-stamps them.
				service.getTributacaoPorNCM().setEmpresa(EmpresaHelper.getEmpresaLogada());
				service.getTributacaoPorNCM().setEstado(EmpresaHelper.getEmpresaLogada().getMunicipio().getEstado());
				// Reached only after the null check above; a 7-digit value such as "1234567"
				// throws and goes to the validation dialog, leaving the record unsaved but with
				// company and state already set on it.
				if (service.getTributacaoPorNCM().getNumeroNcm().length()<8) {
					throw new ValidationException("O NCM deve conter 8 digitos", null);
				}
				
				// The checkbox is not data-bound, so its state reaches the record only here, right
				// before saving.
				service.getTributacaoPorNCM().setIgnorarCfop(btnIgnorarCfop.getSelection());
				service.saveOrUpdate();
				// Runs only after the save succeeded; each product with this NCM gets usarCstsNcms
				// set to false and is saved on its own, so a failure midway leaves the earlier
				// products updated and lands in the generic catch.
				if (btnAtualizarOsProdutos.getSelection()) {
					List<Produto> produtos = new ProdutoService().findByNcm(service.getTributacaoPorNCM().getNumeroNcm());
					if (produtos != null) {
						for (Produto p : produtos) {
							p.setUsarCstsNcms(false);
							new ProdutoService().saveOrUpdate(p);
						}
					}
				}
				
				NotifierHelper.notifySuccess("Salvo com sucesso", "A parametrização foi salva com sucesso.");
				closeThisEditor();				
			}
		} catch (ValidationException e) {
			showValidationDialog(e.getMessage());
		} catch (Exception e) {
			log.error("Erro ao salvar os parâmetos de NCM", e);
			// The text from validarException(e) is searched for the names of the two unique
			// indexes: a match on the first means this NCM is already parameterized, a match on
			// the second means a general all-CFOP parameter already exists for it.
			if (validarException(e).contains("idx_tributacao_ncm_empr")) {
				String msg = "Este NCM já esta parametrizado";
				NotifierHelper.notifyErro("Ocorreu um erro", msg);
			} else if (validarException(e).contains("idx_unique_tributacaoncm_ncm_ignorarcfop")) {
				String msg = "Já existe um parâmetro geral para este NCM. Para salvar, desmarque a opção 'Utilizar parâmetro para todos os CFOP'";
				NotifierHelper.notifyErro("Ocorreu um erro", msg);
			} else {
				// Any other failure shows the text from validarException together with the stack
				// trace.
				MessageHelper.openErrorStatus("Ocorreu um erro ao salvar a parametrização, ", validarException(e), ExceptionHelper.getStackTrace(e));
			}
		}
	}

	/**
	 * Removes the record through the service and closes the editor; the delete action is offered
	 * only for saved records, as set in init. Any failure is logged and shown with its stack
	 * trace, and the editor stays open.
	 */
	@Override
	protected void excluirDesativarRegistro() {
		try {
			service.remove();
			NotifierHelper.notifySuccess("removida com sucesso", "A parametrização foi removida com sucesso.");
			closeThisEditor();
		} catch (Exception e) {
			log.error("Erro ao desativar os parâmetos de NCM", e);
			MessageHelper.openErrorStatus("Ocorreu um erro ao remover a paramtrização ", e.getMessage(), ExceptionHelper.getStackTrace(e));
		}
	}

	/**
	 * Builds the form top-down on a three-column grid: the NCM and CFOP sections span the full
	 * width, item type and the product-update checkbox share a row, rates sit beside CSTs, and the
	 * substitution section closes the grid. All widgets must exist before initDataBindings and the
	 * fill methods at the end run.
	 */
	@Override
	protected void addComponents(Composite compositeTop) {
		compositeTop.setLayout(new GridLayout(3, false));
		setTitulo("Parâmetros por NCM");			
		setImagem(ResourceManager.getPluginImage("parametros/param32.png"));
		
		sctnNcm = formToolkit.createSection(compositeTop, Section.TITLE_BAR);
		sctnNcm.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		formToolkit.paintBordersFor(sctnNcm);
		sctnNcm.setText("NCM");
		
		compositeNcm = formToolkit.createComposite(sctnNcm, SWT.NONE);
		formToolkit.paintBordersFor(compositeNcm);
		sctnNcm.setClient(compositeNcm);
		// Four columns: the hint label spans three and the description box takes the fourth; the
		// box spans two rows, so the second row fits label, NCM field and button into the
		// remaining three cells.
		compositeNcm.setLayout(new GridLayout(4, false));
		
		Label lblMsgSelecaoNcm = new Label(compositeNcm, SWT.NONE);
		lblMsgSelecaoNcm.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		lblMsgSelecaoNcm.setText("Selecione o NCM usando o botão");
		formToolkit.adapt(lblMsgSelecaoNcm, true, true);
		lblMsgSelecaoNcm.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.ITALIC));
		
		// Read-only; replaced by the chosen NCM's description from the dialog button,
		// atualizarDadosNCM or carregarCamposNcmCst.
		txtNcmDesc = new Text(compositeNcm, SWT.BORDER | SWT.WRAP | SWT.MULTI | SWT.V_SCROLL);
		GridData gdTxtNcmDesc = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 2);
		gdTxtNcmDesc.widthHint = 130;
		gdTxtNcmDesc.heightHint = 51;
		txtNcmDesc.setLayoutData(gdTxtNcmDesc);
		txtNcmDesc.setText("Selecione um NCM utilizando o campo ao lado ou use o botão para abrir o dialog de seleção.");
		txtNcmDesc.setEditable(false);
		formToolkit.adapt(txtNcmDesc, true, true);
		
		Label lblNcm = new Label(compositeNcm, SWT.NONE);
		formToolkit.adapt(lblNcm, true, true);
		lblNcm.setText("NCM");
		
		// A typed NCM is checked only when focus leaves the field; the record's numeroNcm is set
		// by atualizarDadosNCM or the dialog button, not by a binding.
		txtNcm = new NumberTextField(compositeNcm, SWT.BORDER);
		GridData gdTxtNcm = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtNcm.widthHint = 75;
		txtNcm.setLayoutData(gdTxtNcm);
		formToolkit.adapt(txtNcm, true, true);
		txtNcm.addTraverseListener(new TraverseListener() {
			public void keyTraversed(TraverseEvent e) {
				// Both Return and Tab jump to the CFOP field; the NCM is validated separately
				// when focus is lost.
				if (e.detail == SWT.TRAVERSE_RETURN || e.keyCode == SWT.TAB) {
					textCfop.forceFocus();
				}
			}
		});
		// Losing focus, including through the Tab and Return jumps above, runs inserirValidarNcm,
		// which can clear the field, open a choice dialog and pre-fill defaults.
		txtNcm.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				inserirValidarNcm();
			}
		});	
		// The NCM field and its button are editable only when the record's isEditarNcm() allows
		// it.
		txtNcm.setEnabled(service.getTributacaoPorNCM().isEditarNcm());
		
		btnSelecionarNcm = new Button(compositeNcm, SWT.NONE);
		btnSelecionarNcm.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				NCM selecionado = DialogHelper.openNCMTreeDialog();
				// A cancelled tree dialog returns null and leaves the current NCM unchanged.
				if (selecionado != null) {
					// Number and exception both come from the chosen NCM; unlike typed entry, this
					// path does not call settarTributacao, so no defaults are pre-filled.
					service.getTributacaoPorNCM().setNumeroNcm(selecionado.getNumero());
					service.getTributacaoPorNCM().setExcecaoNcm(selecionado.getExcecao());
					txtNcm.setText(selecionado.getNumero());
					txtNcmDesc.setText(selecionado.getDescricao());
				}
			}
		});
		btnSelecionarNcm.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		
		btnSelecionarNcm.setEnabled(service.getTributacaoPorNCM().isEditarNcm());
		formToolkit.adapt(btnSelecionarNcm, true, true);
		
		// Seção CFOP
		sctnCfop = formToolkit.createSection(compositeTop, Section.TITLE_BAR);
		sctnCfop.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		formToolkit.paintBordersFor(sctnCfop);
		sctnCfop.setText("CFOP");
		
		compositeCfop = formToolkit.createComposite(sctnCfop, SWT.NONE);
		formToolkit.paintBordersFor(compositeCfop);
		sctnCfop.setClient(compositeCfop);
		compositeCfop.setLayout(new GridLayout(4, false));
		
		Label lblCfopUsual = new Label(compositeCfop, SWT.NONE);
		formToolkit.adapt(lblCfopUsual, true, true);
		lblCfopUsual.setText("CFOP usual");
		
		textCfop = new Text(compositeCfop, SWT.BORDER);
		// Re-resolves the CFOP after every key release: blank clears it, an exact key of
		// mapCodigoDescricaoCfop loads that CFOP by id, and anything else shows a not-found text
		// and clears it. Typing a four-character code one key at a time therefore passes through
		// the not-found text for each prefix that is not itself a key, and only the full code sets
		// the record's CFOP.
		textCfop.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				if (textCfop.getText().trim().equals("")) {
					textDescCfop.setText("Selecione um CFOP utilizando o campo ao lado ou use o botão para abrir o dialog de seleção.");
					service.getTributacaoPorNCM().setCfop(null);
				} else if (mapCodigoDescricaoCfop.containsKey(textCfop.getText())) {
					// The map gives the id, and the full CFOP is fetched from a new CFOPService on
					// each match.
					CFOP cfop =  new CFOPService().find(mapCodigoDescricaoCfop.get(textCfop.getText()));
					service.getTributacaoPorNCM().setCfop(cfop);
					textDescCfop.setText(cfop.getDescricao());
				} else {
					textDescCfop.setText("CFOP "+"\""+textCfop.getText()+"\"" + " não encontrado.");
					service.getTributacaoPorNCM().setCfop(null);
				}
				
			}
		});
		textCfop.setToolTipText("Para visualizar a lista completa de CFOPs pressione a tecla \"seta para baixo\" ou informe um CFOP manualmente");
		GridData gdTextCfop = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTextCfop.widthHint = 52;
		textCfop.setLayoutData(gdTextCfop);
		formToolkit.adapt(textCfop, true, true);
		// The same code list feeds both helpers: AutoCompleteField proposes codes while typing,
		// and the ContentProposalAdapter opens the full list on Arrow Down, as the tooltip says.
		String[] cfops = cfopHandler.getCodigos();
		new AutoCompleteField(textCfop, new TextContentAdapter(), cfops);
		KeyStroke keyStroke = KeyStroke.getInstance(SWT.ARROW_DOWN);
        new ContentProposalAdapter(textCfop, new TextContentAdapter(),
		new SimpleContentProposalProvider(cfops), keyStroke, null);
        
        btnSelecionarCfop = new Button(compositeCfop, SWT.NONE);
        btnSelecionarCfop.setImage(ImageEnum.ICONE_BUSCAR.getImage());
        btnSelecionarCfop.addSelectionListener(new SelectionAdapter() {
        	@Override
        	public void widgetSelected(SelectionEvent e) {
        		// A cancelled dialog returns null and leaves the record's CFOP unchanged.
        		CFOP cfo = selecionarCfop();
        		if (cfo != null) {
        			service.getTributacaoPorNCM().setCfop(cfo);
        			// setText does not fire the key listener, so the record's CFOP is set
        			// explicitly above.
        			textCfop.setText(cfo.getCodigo());
        			textDescCfop.setText(cfo.getDescricao());
        		}
        	}
        });
        btnSelecionarCfop.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(btnSelecionarCfop, true, true);
		
		textDescCfop = new Text(compositeCfop, SWT.BORDER | SWT.WRAP | SWT.MULTI | SWT.V_SCROLL);
		GridData gdTextDescCfop = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gdTextDescCfop.widthHint = 166;
		gdTextDescCfop.heightHint = 31;
		textDescCfop.setLayoutData(gdTextDescCfop);
		formToolkit.adapt(textDescCfop, true, true);
		textDescCfop.setEditable(false);
				
		
		// Checked by default, but the end of addComponents overwrites it from the record's
		// ignorarCfop.
		btnIgnorarCfop = new Button(compositeCfop, SWT.CHECK);
		btnIgnorarCfop.setSelection(true);
		btnIgnorarCfop.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1));
		formToolkit.adapt(btnIgnorarCfop, true, true);
		btnIgnorarCfop.setText("Utilizar parâmetro para todos os CFOP");
		// fim da seção de CFOP
		
		Label lblTipo = new Label(compositeTop, SWT.NONE);
		lblTipo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTipo, true, true);
		lblTipo.setText("Tipo do Item");
		
		// Lists every TipoItem from findAll, labelled by getCodDesc; the selection is bound to the
		// record's tipoItem in initDataBindings.
		cvTipoItem = new ComboViewer(compositeTop, SWT.READ_ONLY);
		cvTipoItem.setContentProvider(ArrayContentProvider.getInstance());
		cvTipoItem.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				TipoItem tipo = (TipoItem) element;
				return tipo.getCodDesc();
			}
		});
		
		cvTipoItem.setInput(new TipoItemService().findAll());
		
		combo = cvTipoItem.getCombo();
		formToolkit.adapt(combo, true, true);
		GridData gdCombo = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdCombo.widthHint = 250;
		combo.setLayoutData(gdCombo);
		
		btnAtualizarOsProdutos = new Button(compositeTop, SWT.CHECK);
		formToolkit.adapt(btnAtualizarOsProdutos, true, true);
		btnAtualizarOsProdutos.setText("Atualizar os produtos com este NCM, fazendo com que utilizem este parâmetro");
		// The initial state comes from the record's atualizarProdutos flag; salvarRegistro reads
		// the checkbox, not the record.
		btnAtualizarOsProdutos.setSelection(service.getTributacaoPorNCM().isAtualizarProdutos());
		
		// sessão de alíquotas
		
		sctnAliquotas = formToolkit.createSection(compositeTop, Section.TITLE_BAR);
		// Takes two of the three top columns; the CST section fills the third column on the same
		// row.
		sctnAliquotas.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 2, 1));
		formToolkit.paintBordersFor(sctnAliquotas);
		sctnAliquotas.setText("Alíquotas");
		
		compositeAliquotas = formToolkit.createComposite(sctnAliquotas, SWT.NONE);
		formToolkit.paintBordersFor(compositeAliquotas);
		sctnAliquotas.setClient(compositeAliquotas);
		// Five columns per row; rows that do not fill all five get empty labels so the next label
		// starts in the first column, e.g. the IPI row is label, field, one spacer, PIS label, PIS
		// field.
		compositeAliquotas.setLayout(new GridLayout(5, false));
		
		Label lblIcms = new Label(compositeAliquotas, SWT.NONE);
		lblIcms.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblIcms, true, true);
		lblIcms.setText("ICMS");
		
		txtIcms = new MoneyTextField(compositeAliquotas, new Integer(2));
		GridData gdTxtIcms = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtIcms.widthHint = 100;
		txtIcms.setLayoutData(gdTxtIcms);
		formToolkit.adapt(txtIcms, true, true);
		
		Label lblVazia = new Label(compositeAliquotas, SWT.NONE);
		lblVazia.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblVazia, true, true);
		// The blank text gives this spacer cell a width that separates the ICMS field from the
		// PIS/COFINS checkbox spanning the last two columns.
		lblVazia.setText("                ");
				
		pisCofinsDiferenciada = new Button(compositeAliquotas, SWT.CHECK);
		GridData gdPisCofinsDiferenciada = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
		gdPisCofinsDiferenciada.widthHint = 208;
		pisCofinsDiferenciada.setLayoutData(gdPisCofinsDiferenciada);
		pisCofinsDiferenciada.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only acts once the bindings exist. Resets PIS and COFINS to the company regime's
				// rates, shows them in both fields and pushes the selection to the enabled state of
				// the PIS field; toggling the box therefore always discards typed rates.
				if (bindPisDiferenciada != null) {
					// Rates come from the logged-in company's tax regime; setters on the record do
					// not notify the bindings, so the two texts are written by hand next.
					service.getTributacaoPorNCM().setAliquotaPis(EmpresaHelper.getParametrosEmpresaLogada().getRegimeTributario().getAliquotaPis());
					service.getTributacaoPorNCM().setAliquotaCofins(EmpresaHelper.getParametrosEmpresaLogada().getRegimeTributario().getAliquotaCofins());
					// PIS is formatted with bigDecimalToStringConverter(2, 14) like its binding
					// and COFINS with the no-argument converter like its own, so each text matches
					// what its binding would show.
					txtPisCofins.setText(DataBindHelper.bigDecimalToStringConverter(2, 14).convert(service.getTributacaoPorNCM().getAliquotaPis()));
					txtCofins.setText(DataBindHelper.bigDecimalToStringConverter().convert(service.getTributacaoPorNCM().getAliquotaCofins()));
					// The PIS field's enabled state is bound to the checkbox's selection read as a
					// plain POJO property, which sends no change events, so this explicit push
					// keeps it in step.
					bindPisDiferenciada.updateModelToTarget();
				}
			}
		});
		pisCofinsDiferenciada.setText("Aliquota PIS/COFINS diferenciada");
		formToolkit.adapt(pisCofinsDiferenciada, true, true);
		
		Label lblIpi = new Label(compositeAliquotas, SWT.NONE);
		lblIpi.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblIpi, true, true);
		lblIpi.setText("IPI");
		
		txtIpi = new MoneyTextField(compositeAliquotas, new Integer(2));
		GridData gdTxtIpi = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtIpi.widthHint = 100;
		txtIpi.setLayoutData(gdTxtIpi);
		formToolkit.adapt(txtIpi, true, true);
		// Spacer completing the third column of the IPI row.
		new Label(compositeAliquotas, SWT.NONE);
		
		Label lblPiscofins = new Label(compositeAliquotas, SWT.NONE);
		lblPiscofins.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblPiscofins, true, true);
		lblPiscofins.setText("PIS");
		
		txtPisCofins = new MoneyTextField(compositeAliquotas, new Integer(2));
		GridData gdTxtPisCofins = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtPisCofins.widthHint = 100;
		txtPisCofins.setLayoutData(gdTxtPisCofins);
		formToolkit.adapt(txtPisCofins, true, true);
		
		Label lblIbpt = new Label(compositeAliquotas, SWT.NONE);
		lblIbpt.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblIbpt, true, true);
		lblIbpt.setText("IBPT");
		
		txtAliquotaIbpt = new MoneyTextField(compositeAliquotas, new Integer(2));
		GridData gdText = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdText.widthHint = 100;
		txtAliquotaIbpt.setLayoutData(gdText);
		formToolkit.adapt(txtAliquotaIbpt, true, true);
		// Spacer completing the third column of the IBPT row.
		new Label(compositeAliquotas, SWT.NONE);
		
		Label lblCofins = new Label(compositeAliquotas, SWT.NONE);
		GridData gdLblCofins = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
		gdLblCofins.widthHint = 45;
		lblCofins.setLayoutData(gdLblCofins);
		formToolkit.adapt(lblCofins, true, true);
		lblCofins.setText("COFINS");
		
		txtCofins = new MoneyTextField(compositeAliquotas, new Integer(2));
		GridData gdTxtCofins = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtCofins.widthHint = 100;
		txtCofins.setLayoutData(gdTxtCofins);
		formToolkit.adapt(txtCofins, true, true);
		
		lblAliquotaFCP = new Label(compositeAliquotas, SWT.NONE);
	  	lblAliquotaFCP.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
	  	formToolkit.adapt(lblAliquotaFCP, true, true);
	  	lblAliquotaFCP.setText("FCP");
	  	
	  	txtAliquotaFCP = new MoneyTextField(compositeAliquotas, SWT.BORDER);
	  	txtAliquotaFCP.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
	  	formToolkit.adapt(txtAliquotaFCP, true, true);
	  	
	  	// Three spacers complete the five-column FCP row.
	  	new Label(compositeAliquotas, SWT.NONE);
	  	new Label(compositeAliquotas, SWT.NONE);
	  	new Label(compositeAliquotas, SWT.NONE);
				
		lblRBaseDe = new Label(compositeAliquotas, SWT.NONE);
		lblRBaseDe.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblRBaseDe, true, true);
		lblRBaseDe.setText("R. base de cálculo");
		
		txtReducaoBase = new MoneyTextField(compositeAliquotas, SWT.BORDER);
		txtReducaoBase.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtReducaoBase, true, true);
		
		// Three spacers complete the five-column base-reduction row.
		new Label(compositeAliquotas, SWT.NONE);
		new Label(compositeAliquotas, SWT.NONE);
		new Label(compositeAliquotas, SWT.NONE);
		
		// fim da sessão de aliquotas
		
		// sessão de csts
		sctnCsts = formToolkit.createSection(compositeTop, Section.TITLE_BAR);
		// One column, next to the two-column rate section.
		sctnCsts.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnCsts);
		sctnCsts.setText("CST usuais para o NCM");
		
		compositeCsts = formToolkit.createComposite(sctnCsts, SWT.NONE);
		formToolkit.paintBordersFor(compositeCsts);
		sctnCsts.setClient(compositeCsts);
		// Three columns per row: label, CST text field and selection button.
		compositeCsts.setLayout(new GridLayout(3, false));
		
		Label lblIcmsCst = new Label(compositeCsts, SWT.NONE);
		lblIcmsCst.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblIcmsCst, true, true);
		lblIcmsCst.setText("ICMS");
		
		txtCstIcms = new Text(compositeCsts, SWT.BORDER);
		txtCstIcms.setEditable(true);
		txtCstIcms.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtCstIcms, true, true);
		txtCstIcms.addTraverseListener(new TraverseListener() {
			// Preenche a descrição do CST ICMS a partir do código.
			public void keyTraversed(TraverseEvent e) {
				if (e.detail == SWT.TRAVERSE_RETURN) {
					// If the text contains " - ", only what comes before it is looked up as the
					// ICMS code; an unknown code clears the field and leaves the record's CST as
					// it was.
					String[] codigo = txtCstIcms.getText().split(" - ");
					CST cst = new CSTService().findByCodigo(codigo[0], "ICMS");
					if (cst == null) {
						NotifierHelper.notifyErro("Ocorreu um erro", "CST ICMS inválido!");
						txtCstIcms.setText("");
						return;
					}
					service.getTributacaoPorNCM().setCstIcmsUsual(cst);
					txtCstIcms.setText(cst.toString());
					
					// Codes 10, 70, 201, 202, 203 and 900 enable the substitution section; any
					// other code disables it and, through limparTexto, clears the MVA text and
					// modality and rebuilds the bindings. Example: 900 enables the section and
					// keeps its values, while a code outside the list wipes them.
					ativarSubst(Arrays.asList(new String[] { "10", "70", "201", "202", "203", "900"}).contains(service.getTributacaoPorNCM().getCstIcmsUsual().getCodigo()));
					limparTexto(Arrays.asList(new String[] { "10", "70", "201", "202", "203", "900"}).contains(service.getTributacaoPorNCM().getCstIcmsUsual().getCodigo()));
					// ativarSubst enabled every child, including the MVA field, so it is switched
					// off again; it stays enabled only for CST 900 below or later for modality 4.
					txtAliquotaMVA.setEnabled(false);
					if (service.getTributacaoPorNCM().getCstIcmsUsual() != null && service.getTributacaoPorNCM().getCstIcmsUsual().getCodigo().equals("900")) {
						// Programmatic select sends no selection event, so neither the modality
						// listener nor the binding updates the record, and the modality is set on
						// the record by hand; index 4 of modalidadesSTIcms is the code "4".
						comboModalidadeBc.select(4);
						service.getTributacaoPorNCM().setModalidadeBCST("4");
						txtAliquotaMVA.setEnabled(true);
					}
					// doit=false cancels the normal traversal so focus goes to the IPI CST field,
					// with its text selected for overwriting.
					e.doit = false;
					txtCstIpi.forceFocus();
					txtCstIpi.selectAll();
				}
			}
		});
		
		btnSelecionarCst = new Button(compositeCsts, SWT.NONE);
		btnSelecionarCst.addSelectionListener(new SelectionAdapter() {
			// Abre o dialog de seleção de CST do ICMS.
			public void widgetSelected(SelectionEvent e) {
				// Under Simples Nacional and with that exact NCM text, a separate CST dialog is
				// used; otherwise the general ICMS dialog opens.
				if (EmpresaHelper.getParametrosEmpresaLogada().getRegimeTributario().isSimplesNacional() && (txtNcm.getText() != "") && txtNcm.getText().equals("27111910")){
					openSelecaoCSTICMSSimplesNacionalProdDerivadoPetroleo();					
				} else {
					openSelecaoCSTICMS();
				}
					
				// Runs even when the dialog was cancelled, so it reapplies the rules to whatever
				// ICMS CST the record already holds; it uses the same code list and CST 900
				// handling as the Return path.
				ativarSubst(Arrays.asList(new String[] { "10", "70", "201", "202", "203", "900" }).contains(service.getTributacaoPorNCM().getCstIcmsUsual().getCodigo()));
				limparTexto(Arrays.asList(new String[] { "10", "70", "201", "202", "203", "900"}).contains(service.getTributacaoPorNCM().getCstIcmsUsual().getCodigo()));
				txtAliquotaMVA.setEnabled(false);
				if (service.getTributacaoPorNCM().getCstIcmsUsual() != null && service.getTributacaoPorNCM().getCstIcmsUsual().getCodigo().equals("900")) {
					comboModalidadeBc.select(4);
					service.getTributacaoPorNCM().setModalidadeBCST("4");
					txtAliquotaMVA.setEnabled(true);
				}
			}
		});
		btnSelecionarCst.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		btnSelecionarCst.setText("Selecionar CST");
		formToolkit.adapt(btnSelecionarCst, true, true);
		
		Label lblIpiCst = new Label(compositeCsts, SWT.NONE);
		lblIpiCst.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblIpiCst, true, true);
		lblIpiCst.setText("IPI");
		
		txtCstIpi = new Text(compositeCsts, SWT.BORDER);
		txtCstIpi.setEditable(true);
		txtCstIpi.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtCstIpi, true, true);
		txtCstIpi.addTraverseListener(new TraverseListener() {
			// Preenche a descrição do CST IPI a partir do código.
			public void keyTraversed(TraverseEvent e) {
				if (e.detail == SWT.TRAVERSE_RETURN) {
					// Same lookup as for ICMS but with type IPI; afterwards the substitution state
					// is reapplied from the ICMS CST without limparTexto, so the MVA and modality
					// values are kept.
					String[] codigo = txtCstIpi.getText().split(" - ");
					CST cst = new CSTService().findByCodigo(codigo[0], "IPI");
					if (cst == null) {
						NotifierHelper.notifyErro("Ocorreu um erro", "CST IPI inválido!");
						txtCstIpi.setText("");
						return;
					}
					service.getTributacaoPorNCM().setCstIpiUsual(cst);
					txtCstIpi.setText(cst.toString());
					
					ativarSubst(Arrays.asList(new String[] { "10", "70", "201", "202", "203", "900"}).contains(service.getTributacaoPorNCM().getCstIcmsUsual().getCodigo()));
					txtAliquotaMVA.setEnabled(false);
					if (service.getTributacaoPorNCM().getCstIcmsUsual() != null && service.getTributacaoPorNCM().getCstIcmsUsual().getCodigo().equals("900")) {
						comboModalidadeBc.select(4);
						service.getTributacaoPorNCM().setModalidadeBCST("4");
						txtAliquotaMVA.setEnabled(true);
					}
					// Cancels the normal traversal and moves focus to the PIS/COFINS CST field
					// with its text selected.
					e.doit = false;
					txtCstPis.forceFocus();
					txtCstPis.selectAll();
				}
			}
		});
		
		btnSelecionarCstIpi = new Button(compositeCsts, SWT.NONE);
		btnSelecionarCstIpi.addSelectionListener(new SelectionAdapter() {
			// Abre o dialog de seleção de CST do IPI.
			public void widgetSelected(SelectionEvent e) {
				openSelecaoCSTIpi();
			}
		});
		btnSelecionarCstIpi.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		btnSelecionarCstIpi.setText("Selecionar CST");
		formToolkit.adapt(btnSelecionarCstIpi, true, true);
		
		Label lblPiscofinsCst = new Label(compositeCsts, SWT.NONE);
		lblPiscofinsCst.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblPiscofinsCst, true, true);
		lblPiscofinsCst.setText("PIS/COFINS");
		
		txtCstPis = new Text(compositeCsts, SWT.BORDER);
		txtCstPis.setEditable(true);
		txtCstPis.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtCstPis, true, true);
		txtCstPis.addTraverseListener(new TraverseListener() {
			// Preenche a descrição do CST PIS/COFINS a partir do código.
			public void keyTraversed(TraverseEvent e) {
				if (e.detail == SWT.TRAVERSE_RETURN) {
					// Looked up with type "PIS", and the result is stored as cstPisCofinsUsual,
					// the single CST used for both PIS and COFINS.
					String codigo[] = txtCstPis.getText().split(" - ");
					CST cst = new CSTService().findByCodigo(codigo[0], "PIS");
					if (cst == null) {
						NotifierHelper.notifyErro("Ocorreu um erro" , "PIS inválido!");
						txtCstPis.setText("");
						return;
					}
					service.getTributacaoPorNCM().setCstPisCofinsUsual(cst);
					txtCstPis.setText(cst.toString());
					
					ativarSubst(Arrays.asList(new String[] { "10", "70", "201", "202", "203", "900"}).contains(service.getTributacaoPorNCM().getCstIcmsUsual().getCodigo()));
					txtAliquotaMVA.setEnabled(false);
					if (service.getTributacaoPorNCM().getCstIcmsUsual() != null && service.getTributacaoPorNCM().getCstIcmsUsual().getCodigo().equals("900")) {
						comboModalidadeBc.select(4);
						service.getTributacaoPorNCM().setModalidadeBCST("4");
						txtAliquotaMVA.setEnabled(true);
					}
					// Return on the last CST field cancels traversal and moves focus to the
					// inherited save button.
					e.doit = false;
					btnSalvar.forceFocus();
				}
			}
		});
		
		btnSelecionarCstPisCofins = new Button(compositeCsts, SWT.NONE);
		btnSelecionarCstPisCofins.addSelectionListener(new SelectionAdapter() {
			// Abre o dialog de seleção de CST do PIS/COFINS.
			public void widgetSelected(SelectionEvent e) {
				openSelecaoCSTPisCofins();
			}
		});
		btnSelecionarCstPisCofins.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		btnSelecionarCstPisCofins.setText("Selecionar CST");
		formToolkit.adapt(btnSelecionarCstPisCofins, true, true);
		
		// fim de sessão de CSTs
		
		// sessão st
		sctnSubstTributria = formToolkit.createSection(compositeTop, Section.TITLE_BAR);
		// Spans two columns; the empty label added to compositeTop after the combo setup fills the
		// third cell.
		sctnSubstTributria.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		formToolkit.paintBordersFor(sctnSubstTributria);
		sctnSubstTributria.setText("Substituição tributária");
		
		compositeSubstTributria = formToolkit.createComposite(sctnSubstTributria, SWT.NONE);
		formToolkit.paintBordersFor(compositeSubstTributria);
		sctnSubstTributria.setClient(compositeSubstTributria);
		// Four columns: each label takes one cell and its combo or MVA field spans the other
		// three.
		compositeSubstTributria.setLayout(new GridLayout(4, false));
		compositeSubstTributria.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		Label lblModalidade = new Label(compositeSubstTributria, SWT.NONE);
		lblModalidade.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblModalidade.setText("Modalidade");
		formToolkit.adapt(lblModalidade, true, true);
		
		cvModalidadeBc = new ComboViewer(compositeSubstTributria, SWT.READ_ONLY);
		comboModalidadeBc = cvModalidadeBc.getCombo();
		comboModalidadeBc.addSelectionListener(new SelectionAdapter() {
			// Habilita o campo de alíquota MVA se a modalidade selecionada for Margem Valor Agregado.
			public void widgetSelected(SelectionEvent e) {
				// Every change first clears the MVA value in both the record and the field, so
				// switching away from modality 4 and back loses the typed rate. The check reads
				// the record's modality, so it depends on the binding from initDataBindings having
				// already stored the new selection.
				txtAliquotaMVA.setEnabled(false);
				service.getTributacaoPorNCM().setAliquotaMva(null);
				txtAliquotaMVA.setText("");
				if (service.getTributacaoPorNCM().getModalidadeBCST().equals("4")) {
					txtAliquotaMVA.setEnabled(true);
				}
			}
		});
		GridData gdComboModalidadeBc = new GridData(SWT.LEFT, SWT.CENTER, true, false, 3, 1);
		gdComboModalidadeBc.widthHint = 250;
		comboModalidadeBc.setLayoutData(gdComboModalidadeBc);
		cvModalidadeBc.setContentProvider(ArrayContentProvider.getInstance());
		// Any element other than 0 to 4 gets the label for 5, so only the six codes in
		// modalidadesSTIcms are expected here.
		cvModalidadeBc.setLabelProvider(new LabelProvider() {
			public String getText(Object element) {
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
		formToolkit.adapt(cvModalidadeBc.getCombo(), true, true);
		
		// Fills the third column of the top grid after the two-column substitution section.
		new Label(compositeTop, SWT.NONE);
		
		Label lblAliquotaMva = new Label(compositeSubstTributria, SWT.NONE);
		lblAliquotaMva.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblAliquotaMva.setText("Aliq. MVA");
		formToolkit.adapt(lblAliquotaMva, true, true);

		txtAliquotaMVA = new MoneyTextField(compositeSubstTributria, SWT.BORDER);
		// Starts disabled; the CST handlers and the modality listener enable it only for CST 900
		// or modality 4.
		txtAliquotaMVA.setEnabled(false);
		GridData gdTxtAliquotaMVA = new GridData(SWT.LEFT, SWT.CENTER, true, false, 3, 1);
		gdTxtAliquotaMVA.widthHint = 150;
		txtAliquotaMVA.setLayoutData(gdTxtAliquotaMVA);
		formToolkit.adapt(txtAliquotaMVA, true, true);
		
		// Bindings need every widget created above, and each binding copies the record's current
		// values into its widget when it is created.
		initDataBindings();
		
		// Text fields outside the bindings (NCM, CSTs, CFOP) are filled after binding, and the
		// substitution section is enabled or disabled from the stored ICMS CST.
		carregarCamposNcmCst();
		carregarCfopDesc();
		if (service.getTributacaoPorNCM().getCfop() != null) {
			textCfop.setText(service.getTributacaoPorNCM().getCfop().getCodigo());
			textDescCfop.setText(service.getTributacaoPorNCM().getCfop().getDescricao());
		} else {
			textDescCfop.setText("Selecione um CFOP utilizando o campo ao lado ou use o botão para abrir o dialog de seleção.");
		}
		// Replaces the checked default set while building the CFOP section.
		btnIgnorarCfop.setSelection(service.getTributacaoPorNCM().isIgnorarCfop());
	}
	
	/**
	 * Lists all CFOPs labelled "code - description" in a filterable dialog and returns the first
	 * selected one, or null when the dialog is cancelled or closed.
	 */
	protected CFOP selecionarCfop() {
		CFOPService cfopService = new CFOPService();
		List<CFOP> csts = cfopService.findAll();
		
		ElementListSelectionDialog elsd = new ElementListSelectionDialog(ShellHelper.getActiveShell(), new LabelProvider() {
			public String getText(Object element) {
				return ((CFOP)element).getCodigo() + " - " + ((CFOP)element).getDescricao(); 
			}
		});
		elsd.setElements(csts.toArray());
		elsd.setTitle("CFOPs");
		elsd.setMessage("Selecione um CFOP ou filtre pelo código");
		if (elsd.open() == Window.OK) {
			return (CFOP) elsd.getFirstResult();
		}
		return null;
	}

	/**
	 * Writes only the description; the code text is set by addComponents right after this call.
	 */
	private void carregarCfopDesc() {
		if (service.getTributacaoPorNCM() != null && service.getTributacaoPorNCM().getCfop() != null) {
			textDescCfop.setText(service.getTributacaoPorNCM().getCfop().getDescricao());
		}
	}

	/**
	 * Fills the NCM and CST texts for a saved record, or for one whose NCM the service can
	 * resolve; otherwise it only disables the substitution section. An ICMS CST in the
	 * substitution list (10, 70, 201, 202, 203, 900) enables the section, and a missing one
	 * disables it.
	 */
	private void carregarCamposNcmCst() {
		TributacaoPorNCM trib = service.getTributacaoPorNCM();
		
		if ((trib.getId() != null) || (service.getNcm(trib) != null)) {
			if (service.getTributacaoPorNCM().getCstIcmsUsual() != null)
				ativarSubst(Arrays.asList(new String[] { "10", "70", "201", "202", "203", "900" }).contains(service.getTributacaoPorNCM().getCstIcmsUsual().getCodigo()));
			else
				ativarSubst(false);
			
			if (service.getNcm(trib) != null) {
				txtNcm.setText(service.getNcm(trib).getNumero());
				txtNcmDesc.setText(service.getNcm(trib).getDescricao());
			}
			
			if (trib.getCstIcmsUsual() != null)
				txtCstIcms.setText(trib.getCstIcmsUsual().toString());
			
			if (trib.getCstIpiUsual() != null)
				txtCstIpi.setText(trib.getCstIpiUsual().toString());
			
			if (trib.getCstPisCofinsUsual() != null)
				txtCstPis.setText(trib.getCstPisCofinsUsual().toString());
		} else {
			ativarSubst(false);
		}
	}
	
	/**
	 * Cancelling returns null and leaves the record and the field as they were; otherwise the
	 * chosen CST goes to both.
	 */
	protected void openSelecaoCSTICMS() {
		CST icms = DialogHelper.openCSTICMSSelectionDialog();
		if (icms != null) {
			service.getTributacaoPorNCM().setCstIcmsUsual(icms);
			txtCstIcms.setText(icms.toString());
		}
	}
	
	/**
	 * Same as the general ICMS selection, but uses the dialog for Simples Nacional with that NCM;
	 * cancelling changes nothing.
	 */
	protected void openSelecaoCSTICMSSimplesNacionalProdDerivadoPetroleo() {
		CST icms = DialogHelper.openCSTICMSSimplesDerivadoPetroledoSelectionDialog();
		if (icms != null) {
			service.getTributacaoPorNCM().setCstIcmsUsual(icms);
			txtCstIcms.setText(icms.toString());
		}
	}
	
	/**
	 * Opens the CST dialog for type IPI; a null result from cancelling leaves the record and field
	 * unchanged.
	 */
	protected void openSelecaoCSTIpi() {
		CST ipi = DialogHelper.openCSTSelectionDialog("IPI");
		if (ipi != null) {
			service.getTributacaoPorNCM().setCstIpiUsual(ipi);
			txtCstIpi.setText(ipi.toString());
		}
	}
	
	/**
	 * Opens the CST dialog for type PIS and stores the result as the shared PIS/COFINS CST;
	 * cancelling changes nothing.
	 */
	protected void openSelecaoCSTPisCofins() {
		CST pis = DialogHelper.openCSTSelectionDialog("PIS");
		if (pis != null) {
			service.getTributacaoPorNCM().setCstPisCofinsUsual(pis);
			txtCstPis.setText(pis.toString());
		}
	}

	// Valida o NCM digitado e carrega seus dados.
	private void inserirValidarNcm() {
		NCMService ncmService = new NCMService();
		// Keeps only what FormatterHelper.getNumbers returns from the text and writes it back, so
		// the length check below sees the cleaned value.
		txtNcm.setText(FormatterHelper.getNumbers(txtNcm.getText()));
		// An empty field returns without touching the record, so clearing the field by hand keeps
		// the previous NCM in the record.
		if (txtNcm.getText().isEmpty()) {
			return;
		}
		// Passes only with a non-null result and exactly eight characters: a seven-character value
		// fails and clears both the field and the record's NCM and exception. A non-null empty
		// list still passes here and is then reported as not found by atualizarDadosNCM.
		if (ncmService.findAllVigenteByNumero(txtNcm.getText())!=null && txtNcm.getText().length()==8) {
			atualizarDadosNCM();
		} else {
			NotifierHelper.notifyErro("Ocorreu um erro", "O NCM informado é inválido!");
			txtNcm.setText("");
			service.getTributacaoPorNCM().setNumeroNcm(null);
			service.getTributacaoPorNCM().setExcecaoNcm(null);
		}
	}

	/**
	 * Casts the input, so any other IEditorInput type throws ClassCastException; the delete action
	 * is offered only when the record already has an id. The service must hold the record before
	 * addComponents reads it.
	 */
	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		ParametrosNCMEditorInput pneic = (ParametrosNCMEditorInput)input;
		service.setTributacaoPorNCM(pneic.getTributacaoPorNCM());
		setShowExcluir(service.getTributacaoPorNCM().getId() != null);
		setSite(site);
		setInput(input);
	}

	/**
	 * New records start on the NCM field; saved ones start on the CFOP field, if it exists and is
	 * not disposed.
	 */
	@Override
	protected void setAsyncFocus() {
		if (service.getTributacaoPorNCM().getId() == null) {
			txtNcm.setFocus();
		} else if (textCfop != null && !textCfop.isDisposed()) {
			textCfop.setFocus();
		}
	}
	


	/**
	 * Pre-fills a new record from the consumer-final sale parameters for its NCM at the current
	 * date; saved records and records without a resolvable NCM are left alone. It copies three
	 * CSTs, four rates, the CFOP and, if present, the item type, writes the unbound texts,
	 * computes the IBPT rate and rebuilds the bindings. Any exception only shows an error
	 * notification and keeps whatever was already copied.
	 */
	private void settarTributacao() {
		if (service.getTributacaoPorNCM().getId() != null || service.getNcm(service.getTributacaoPorNCM()) == null) {
			return;
		}
		try {
			NCM ncm = service.getNcm(service.getTributacaoPorNCM());
			AbstractTributacaoVenda parametro = TributacaoVendaFactory.getAbstractTributacaoVendaConsumidorFinalNcm(ncm, new Date());
			
			if (parametro != null) {
				service.getTributacaoPorNCM().setCstIcmsUsual(parametro.getCstIcms());
				service.getTributacaoPorNCM().setCstIpiUsual(parametro.getCstIpi());
				service.getTributacaoPorNCM().setCstPisCofinsUsual(parametro.getCstPisCofins());
				service.getTributacaoPorNCM().setAliquotaCofins(parametro.aliquotaCofins());
				service.getTributacaoPorNCM().setAliquotaPis(parametro.aliquotaPis());
				service.getTributacaoPorNCM().setAliquotaIcms(parametro.aliquotaIcms());
				service.getTributacaoPorNCM().setAliquotaIpi(parametro.aliquotaIpi());
				service.getTributacaoPorNCM().setCfop(parametro.getCfop());
				if (parametro.getTipoItem() != null) {
					service.getTributacaoPorNCM().setTipoItem(parametro.getTipoItem());
				}
				
				
				txtCstIcms.setText(service.getTributacaoPorNCM().getCstIcmsUsual().toString());
				txtCstIpi.setText(service.getTributacaoPorNCM().getCstIpiUsual().toString());
				txtCstPis.setText(service.getTributacaoPorNCM().getCstPisCofinsUsual().toString());
								
				textCfop.setText(service.getTributacaoPorNCM().getCfop().getCodigo());
				textDescCfop.setText(service.getTributacaoPorNCM().getCfop().getDescricao());
				
				CFOPService cfopService = new CFOPService();
				// The IBPT rate is summed from the table valid now: the imported federal share
				// only for an exterior CFOP, the national federal share only for an out-of-state
				// CFOP, and the state and municipal shares always. Example with shares 10, 5, 3
				// and 1 and an out-of-state, non-exterior CFOP: 0 + 5 + 3 + 1 = 9.
				TabelaIBPT tabelaIbpt = new TabelaIBPTService().findTabelaByNcmVigencia(ncm.getNumero(), ncm.getExcecao(), new Date());
				BigDecimal aliquotaIbpt = BigDecimal.ZERO;
				if (tabelaIbpt != null) {
					if (cfopService.isCfopExterior(service.getTributacaoPorNCM().getCfop())) {
						aliquotaIbpt = aliquotaIbpt.add(tabelaIbpt.getAliquotaImportadosFederal());
					} 
					if (cfopService.isCfopForaEstado(service.getTributacaoPorNCM().getCfop())) {
						aliquotaIbpt = aliquotaIbpt.add(tabelaIbpt.getAliquotaNacionalFederal());
					}
					aliquotaIbpt = aliquotaIbpt.add(tabelaIbpt.getAliquotaEstadual());
					aliquotaIbpt = aliquotaIbpt.add(tabelaIbpt.getAliquotaMunicipal());	
				}
				// BigDecimal.equals compares scale as well as value, so only a zero that still has
				// scale 0 takes the parsed fallback, as when no table was found; a table whose
				// shares add up to 0.00 keeps that 0.00.
				service.getTributacaoPorNCM().setAliquotaIbpt(aliquotaIbpt.equals(BigDecimal.ZERO) && !aliquotaIbpt.equals(new BigDecimal("0.00")) ? FormatterHelper.parseBigDecimal("34,75") : aliquotaIbpt);
				
				// Bindings read the record only when created, so they are rebuilt to show the
				// copied rates and item type.
				initDataBindings();
			}
		} catch (Exception e) {
			NotifierHelper.notifyErro("Ocorreu um erro", "Erro ao buscar tributação!");
			e.getMessage();
		}
	}
	
	 /**
	  * Looks up the in-force NCMs with the typed number: none clears the field and warns, several
	  * open a choice by description, and one is applied directly. Applying sets number and
	  * exception on the record, shows the description and calls settarTributacao for defaults.
	  */
	 public void atualizarDadosNCM() {
		 if (!txtNcm.getText().isEmpty()) {
			String ncm = txtNcm.getText();
			List<NCM> encontrados = ncmServ.findAllVigenteByNumero(ncm);
			if (encontrados == null || encontrados.isEmpty()) {
				String msg = MessageFormat.format("O NCM ({0}) não foi encontrado.", ncm);
				NotifierHelper.notifyWarn("Atenção!", msg);
				txtNcm.setText("");
				txtNcmDesc.setText("");
				txtNcm.forceFocus();
				return;
			}
			if (encontrados.size() > 1) {
				// Several in-force entries share the number, so the user picks one by description;
				// cancelling the dialog changes nothing.
				ElementListSelectionDialog elsd = new ElementListSelectionDialog(ShellHelper.getActiveShell(), new LabelProvider() {
					public String getText(Object element) {
						return ((NCM)element).getDescricao();
					}
				});
				elsd.setElements(encontrados.toArray());
				elsd.setTitle("NCMs");
				elsd.setMessage("Selecione um NCM");
				if (elsd.open() == Window.OK) {
					NCM encontrado = (NCM)elsd.getFirstResult();
					boolean semNcm = service.getTributacaoPorNCM() == null;
					NCM ncmTrib = service.getNcm(service.getTributacaoPorNCM());
					// Choosing the NCM already on the record changes nothing, so its existing
					// values are not overwritten by defaults.
					boolean ncmDiferente = !encontrado.equals(ncmTrib);
					if (semNcm || ncmDiferente) {
						service.getTributacaoPorNCM().setNumeroNcm(encontrado.getNumero());
						service.getTributacaoPorNCM().setExcecaoNcm(encontrado.getExcecao());
						txtNcm.setText(encontrado.getNumero());
						txtNcmDesc.setText(encontrado.getDescricao());
						settarTributacao();
					}
				}
			} else {
				NCM encontrado = encontrados.get(0);
				// A null first element is handled like an empty result, but this path also clears
				// the record's number and exception.
				if (encontrado == null) {
					String msg = MessageFormat.format("O NCM ({0}) não foi encontrado.", ncm);
					NotifierHelper.notifyWarn("Atenção!", msg);
					txtNcm.setText("");
					txtNcmDesc.setText("");
					service.getTributacaoPorNCM().setExcecaoNcm(null);
					service.getTributacaoPorNCM().setNumeroNcm(null);
					txtNcm.forceFocus();
					return;
				}
				txtNcmDesc.setText(encontrado.getDescricao());
				service.getTributacaoPorNCM().setNumeroNcm(encontrado.getNumero());
				service.getTributacaoPorNCM().setExcecaoNcm(encontrado.getExcecao());
				// Focus moves to CFOP before settarTributacao fills it, so the field then shows
				// the pre-filled code.
				textCfop.forceFocus();
				settarTributacao();
			}
		} 
	}

	/**
	 * Dirty state comes entirely from the service, not from the widgets.
	 */
	@Override
	public boolean isDirty() {
		return service.isDirty();
	}
	
	/**
	 * Enables or disables every direct child of the substitution section: its labels, the modality
	 * combo and the MVA field; callers switch MVA off again afterwards when needed.
	 */
	private void ativarSubst(boolean ativar) {
		Control[] children = compositeSubstTributria.getChildren();
		for (Control control : children) {
			control.setEnabled(ativar);
		}
	}
	
	/**
	 * Acts only when false is passed, which the ICMS CST handlers do for a code outside the
	 * substitution list: it clears the MVA text, which the binding copies to the record, sets the
	 * modality to null and rebuilds the bindings so the combo shows no selection.
	 */
	private void limparTexto(boolean ativar) {
		if (!ativar) {
			txtAliquotaMVA.setText("");
			service.getTributacaoPorNCM().setModalidadeBCST(null);
			initDataBindings();
		}
	}
	
	/**
	 * Each call creates a new DataBindingContext and binds the current record's properties to the
	 * widgets, copying model values into them on creation. Because PojoProperties observables get
	 * no change events from the record, calling this again is how the form is refreshed after
	 * setters run.
	 */
	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		IObservableValue<String> txtIcmsObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtIcms);
		IObservableValue<Object> ncmServicegetTributacaoPorNCMAliquotaIcmsObserveValue = PojoProperties.value("aliquotaIcms").observe(service.getTributacaoPorNCM());
		// Text is read on every modification, converted to BigDecimal and stored in aliquotaIcms,
		// while model-to-text uses bigDecimalToStringConverter(2, 14); IBPT, IPI and PIS follow
		// the same pattern.
		bindingContext.bindValue(txtIcmsObserveTextObserveWidget, ncmServicegetTributacaoPorNCMAliquotaIcmsObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));
		IObservableValue<String> txtiBptObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtAliquotaIbpt);
		IObservableValue<Object> ncmServicegetTributacaoPorNCMAliquotaIbptObserveValue = PojoProperties.value("aliquotaIbpt").observe(service.getTributacaoPorNCM());
		bindingContext.bindValue(txtiBptObserveTextObserveWidget, ncmServicegetTributacaoPorNCMAliquotaIbptObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));
		IObservableValue<String> txtIpiObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtIpi);
		IObservableValue<Object> ncmServicegetTributacaoPorNCMAliquotaIpiObserveValue = PojoProperties.value("aliquotaIpi").observe(service.getTributacaoPorNCM());
		bindingContext.bindValue(txtIpiObserveTextObserveWidget, ncmServicegetTributacaoPorNCMAliquotaIpiObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));
		IObservableValue<String> txtPisCofinsObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtPisCofins);
		IObservableValue<Object> ncmServicegetTributacaoPorNCMAliquotaPisCofingObserveValue = PojoProperties.value("aliquotaPis").observe(service.getTributacaoPorNCM());
		bindingContext.bindValue(txtPisCofinsObserveTextObserveWidget, ncmServicegetTributacaoPorNCMAliquotaPisCofingObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));
		// Checkbox selection is bound both ways to aliquotaCofinsPisDiferenciada; the same
		// observable is reused below for the COFINS enabled state, so a write through it from the
		// checkbox binding also updates COFINS.
		IObservableValue<Boolean> pisCofinsDiferenciadaObserveSelectionObserveWidget = WidgetProperties.selection().observe(pisCofinsDiferenciada);
		IObservableValue<Object> ncmServicegetTributacaoPorNCMAliquotaCofinsPisDiferenciadaObserveValue = PojoProperties.value("aliquotaCofinsPisDiferenciada").observe(service.getTributacaoPorNCM());
		bindingContext.bindValue(pisCofinsDiferenciadaObserveSelectionObserveWidget, ncmServicegetTributacaoPorNCMAliquotaCofinsPisDiferenciadaObserveValue, null, null);
		IObservableValue<Boolean> txtPisCofinsObserveEnabledObserveWidget = WidgetProperties.enabled().observe(txtPisCofins);
		IObservableValue<Object> pisCofinsDiferenciadaSelectionObserveValue = PojoProperties.value("selection").observe(pisCofinsDiferenciada);
		// The PIS field's enabled state follows the checkbox's selection read as a POJO property;
		// the binding is kept so the checkbox listener can call updateModelToTarget, since that
		// property sends no events.
		bindPisDiferenciada = bindingContext.bindValue(txtPisCofinsObserveEnabledObserveWidget, pisCofinsDiferenciadaSelectionObserveValue, null, null);
		IObservableValue<Object> cvModalidadeBcObserveSingleSelection = ViewerProperties.singleSelection().observe(cvModalidadeBc);
		IObservableValue<Object> itemNotaFiscalModalidadeBCSTObserveValue = PojoProperties.value("modalidadeBCST").observe(service.getTributacaoPorNCM());
		// The combo selection is one of the codes from modalidadesSTIcms and is stored as
		// modalidadeBCST; a null modality shows no selection.
		bindingContext.bindValue(cvModalidadeBcObserveSingleSelection, itemNotaFiscalModalidadeBCSTObserveValue, null, null);
		IObservableValue<String> txtAliqMvaObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtAliquotaMVA);
		IObservableValue<Object> itemNotaFiscalAliquotaMvaTObserveValue = PojoProperties.value("aliquotaMva").observe(service.getTributacaoPorNCM());
		// MVA converts with scale 4 in both directions, unlike the two-decimal rates.
		bindingContext.bindValue(txtAliqMvaObserveTextObserveWidget, itemNotaFiscalAliquotaMvaTObserveValue, DataBindHelper.stringToBigDecimalConverter(4), DataBindHelper.bigDecimalToStringConverter(null, 4));		
		IObservableValue<Object> comboViewerObserveSingleSelection = ViewerProperties.singleSelection().observe(cvTipoItem);
		IObservableValue<Object> ncmServiceTributacaoPorNCMtipoItemObserveValue = PojoProperties.value("tipoItem").observe(service.getTributacaoPorNCM());
		bindingContext.bindValue(comboViewerObserveSingleSelection, ncmServiceTributacaoPorNCMtipoItemObserveValue, null, null);
		IObservableValue<String> txtCofinsObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCofins);
		IObservableValue<Object> ncmServicegetTributacaoPorNCMAliquotaCofinsObserveValue = PojoProperties.value("aliquotaCofins").observe(service.getTributacaoPorNCM());
		// COFINS, FCP and base reduction use the no-argument converters in both directions.
		bindingContext.bindValue(txtCofinsObserveTextObserveWidget, ncmServicegetTributacaoPorNCMAliquotaCofinsObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter());
		IObservableValue<Boolean> txtCofinsObserveEnabledObserveWidget = WidgetProperties.enabled().observe(txtCofins);
		bindingContext.bindValue(txtCofinsObserveEnabledObserveWidget, ncmServicegetTributacaoPorNCMAliquotaCofinsPisDiferenciadaObserveValue, null, null);
		IObservableValue<String> txtAliquotaFCPObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtAliquotaFCP);
	  	IObservableValue<Object> ncmServicegetTributacaoPorNCMAliquotaFCPObserveValue = PojoProperties.value("aliquotaFcp").observe(service.getTributacaoPorNCM());
	  	bindingContext.bindValue(txtAliquotaFCPObserveTextObserveWidget, ncmServicegetTributacaoPorNCMAliquotaFCPObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter());
	  	
	  	IObservableValue<String> txtReducaoBaseFCPObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtReducaoBase);
	  	IObservableValue<Object> ncmServicegettxtReducaoBaseObserveValue = PojoProperties.value("reducaoBaseCalculo").observe(service.getTributacaoPorNCM());
	  	bindingContext.bindValue(txtReducaoBaseFCPObserveTextObserveWidget, ncmServicegettxtReducaoBaseObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter());
		return bindingContext;
	}
}
