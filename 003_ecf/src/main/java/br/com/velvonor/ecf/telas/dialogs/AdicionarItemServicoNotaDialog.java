/*
 * A modal dialog for editing one service line of an NFS-e: the user picks a service by typing its
 * code or through a selection dialog, then edits value, discount, rate, calculation base and an
 * optional deduction. Every widget is bound to the ItemNotaFiscalServico held by itemNotaViewModel
 * through a DataBindingContext. When a money field loses focus, the view model recomputes the item
 * value, base and ISS, and updateDataBind rebuilds the bindings so the totals shown match the
 * item. okPressed validates the item, checks the discount, reloads the service and checks its
 * NFS-e link before closing. cancelPressed refreshes the item through EntityManagerHelper, and
 * callers read the result with getItemServico.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.exceptions.ParametrosImpostosNFSeException;
import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.services.ServicoService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.ItemNotaFiscalServicoViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.ServicoViewModel;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfse.modal.ItemNotaFiscalServico;
import br.com.velvonor.ecf.dominio.modelo.servico.Servico;
import br.com.velvonor.ecf.telas.editors.VelvonorEditor;
import br.com.velvonor.ecf.telas.editors.editorsInput.ServicoEditorInput;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;

import java.math.BigDecimal;

import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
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
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

public class AdicionarItemServicoNotaDialog extends VelvonorDialog {

	/**
	 * The current binding context. initDataBinding stores a fresh context here itself, and
	 * initDataBindingsEnableDeducao adds bindings to whatever this field holds, so the second must
	 * always run after the first.
	 */
	private DataBindingContext m_bindingContext;

	private static Logger log = Logger.getLogger(AdicionarItemServicoNotaDialog.class);

	/**
	 * Toolkit created on the default display. Every widget below is passed to adapt so it takes
	 * the forms look.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Text txtServico;
	private Text txtDescricao;
	private Text txtValorServico;
	private Text txtAliquota;
	private Text txtValorBaseCalculo;
	private Text txtValorDeducao;
	private Text txtJustificativa;
	private Label lblTotalIss;
	private Label lblTotalBruto;
	private Button btnDeducao;
	/**
	 * Holds the item being edited. All bindings observe the object it holds at the time they are
	 * built, so swapping the item (cleanItemServico) needs a rebind before the widgets follow the
	 * new object.
	 */
	private ItemNotaFiscalServicoViewModel itemNotaViewModel = new ItemNotaFiscalServicoViewModel();
	/**
	 * Used only by the code field's key listener to look a service up by its numeric code.
	 */
	private ServicoService serviceServico = new ServicoService();
	private Text txtValorDesconto;
	private Button btnAdicionar;

	/**
	 * Create the dialog.
	 * 
	 * @param itemNotaFiscalServico
	 */
	public AdicionarItemServicoNotaDialog(ItemNotaFiscalServico itemNotaFiscalServico) {
		// Takes the style flags of the shared modal shell. This constructor makes the given item
		// the one edited; the no-arg constructor keeps the item the new view model already holds.
		setShellStyle(ShellHelper.getModalShell().getStyle());
		itemNotaViewModel.setItemNotaFiscalServico(itemNotaFiscalServico);
	}

	public AdicionarItemServicoNotaDialog() {
		setShellStyle(ShellHelper.getModalShell().getStyle());
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// Ten-column grid. The column spans of every row below add up to ten, so each row fills
		// exactly one line.
		Composite container = (Composite) super.createDialogArea(parent);
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		container.setLayout(new GridLayout(10, false));

		Label lblServio = new Label(container, SWT.NONE);
		lblServio.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblServio, true, true);
		lblServio.setText("Serviço");

		txtServico = new Text(container, SWT.BORDER);
		txtServico.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtServico, true, true);
		// Selects the whole code on focus so a newly typed code replaces the old one instead of
		// being appended.
		txtServico.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				txtServico.selectAll();
			}
		});
		txtServico.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// The lookup runs only when Enter, Tab or line feed is released and the field is
				// not empty. Non-numeric text such as "12a" makes Long.valueOf throw; the catch
				// below logs it and shows "Serviço não encontrado".
				if ((e.character == SWT.CR || e.character == SWT.TAB || e.character == SWT.LF) && (txtServico.getText() != null && !txtServico.getText().isEmpty())) {
					try {
						Servico servico = serviceServico.findByCodigoServico(Long.valueOf(txtServico.getText()));
						if (isServicoValido(servico)) {
							adicionarServico(servico);
							// Rebinds so the widgets show the fields just copied from the service,
							// then replaces the typed text with the service's own code and moves
							// the cursor to the value field.
							updateDataBind();
							txtServico.setText(servico.getCodigoServico().toString());
							txtValorServico.forceFocus();
							setErrorMessage(null);
						} else {
							setErrorMessage("Serviço não encontrado ou inválido");
						}
					} catch (Exception e2) {
						log.error("Erro ao buscar serviço: Código: " + txtServico.getText(), e2);
						setErrorMessage("Serviço não encontrado");
					}
				}
			}
		});
		Button btnSelecionar = new Button(container, SWT.NONE);
		btnSelecionar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// After the selection dialog, the bindings are rebuilt so the widgets show what
				// abrirServico wrote into the item.
				abrirServico();
				updateDataBind();
			}
		});
		btnSelecionar.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnSelecionar, true, true);

		btnAdicionar = new Button(container, SWT.NONE);
		btnAdicionar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Opens the service registration dialog. This dialog reads nothing back from it;
				// the user still has to choose the service by code or search.
				CadastroServicoDialog dialog = new CadastroServicoDialog();
				dialog.open();
			}
		});
		btnAdicionar.setImage(ImageEnum.ICONE_ADICIONAR.getImage());
		formToolkit.adapt(btnAdicionar, true, true);
		// Six empty labels fill the first row. Label, code field and two buttons take four of the
		// ten columns, so the description starts on a new row.
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);

		Label lblNewLabel = new Label(container, SWT.NONE);
		lblNewLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblNewLabel, true, true);
		lblNewLabel.setText("Descrição");

		txtDescricao = new Text(container, SWT.MULTI | SWT.WRAP | SWT.BORDER | SWT.V_SCROLL);
		txtDescricao.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				// Puts the caret at the end instead of selecting all, so typing on focus extends
				// the description rather than replacing it.
				txtDescricao.setSelection(txtDescricao.getText().length());
			}
		});
		// Spans nine columns so that, together with its label, it fills the ten-column row.
		GridData gdTxtDescricao = new GridData(SWT.FILL, SWT.CENTER, false, false, 9, 1);
		gdTxtDescricao.widthHint = 440;
		gdTxtDescricao.heightHint = 105;
		txtDescricao.setLayoutData(gdTxtDescricao);
		formToolkit.adapt(txtDescricao, true, true);

		Label lblValor = new Label(container, SWT.NONE);
		lblValor.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblValor, true, true);
		lblValor.setText("Valor");

		// Each money field recalculates on focus lost, not on every keystroke. The bindings
		// already copy the text into the item on each modification, so by the time focus leaves,
		// the item holds the typed value.
		txtValorServico = new MoneyTextField(container, SWT.BORDER);
		txtValorServico.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				atualizaValorItem();
			}
		});
		txtValorServico.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtValorServico, true, true);

		// This row holds value (1+1), discount (2+1), rate (1+2) and base (1+1) columns, which
		// also adds up to ten.
		Label lblDesconto = new Label(container, SWT.NONE);
		lblDesconto.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 2, 1));
		formToolkit.adapt(lblDesconto, true, true);
		lblDesconto.setText("Desconto");

		txtValorDesconto = new MoneyTextField(container, SWT.BORDER);
		txtValorDesconto.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent e) {
				atualizaValorItem();
			}

		});
		txtValorDesconto.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtValorDesconto, true, true);

		Label lblAlquota = new Label(container, SWT.NONE);
		lblAlquota.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblAlquota, true, true);
		lblAlquota.setText("Alíquota");

		txtAliquota = new MoneyTextField(container, SWT.BORDER);
		txtAliquota.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				atualizaValorItem();
			}

		});
		GridData gdTxtAliquota = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
		gdTxtAliquota.widthHint = 60;
		txtAliquota.setLayoutData(gdTxtAliquota);
		formToolkit.adapt(txtAliquota, true, true);

		Label lblBaseClculo = new Label(container, SWT.NONE);
		lblBaseClculo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblBaseClculo, true, true);
		lblBaseClculo.setText("Base cálculo");

		txtValorBaseCalculo = new MoneyTextField(container, SWT.BORDER);
		txtValorBaseCalculo.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				atualizaValorItem();
			}
		});
		GridData gdTxtValorBaseCalculo = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gdTxtValorBaseCalculo.widthHint = 60;
		txtValorBaseCalculo.setLayoutData(gdTxtValorBaseCalculo);
		formToolkit.adapt(txtValorBaseCalculo, true, true);

		// The deduction section spans the whole row. Its check box sits in the title bar as the
		// text client, and the deduction fields form the section body.
		Section sctnDeduo = formToolkit.createSection(container, Section.LEFT_TEXT_CLIENT_ALIGNMENT | Section.TITLE_BAR);
		sctnDeduo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 10, 1));
		formToolkit.paintBordersFor(sctnDeduo);
		sctnDeduo.setText("Dedução");

		btnDeducao = new Button(sctnDeduo, SWT.CHECK | SWT.LEFT);
		btnDeducao.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The check box state is written to the item first, because cleanDeducao reads
				// deducaoIss to decide whether to clear. Rebinding the enable state, clearing and
				// recalculating then follow.
				itemNotaViewModel.getItemNotaFiscalServico().setDeducaoIss(btnDeducao.getSelection());
				initDataBindingsEnableDeducao();
				cleanDeducao();
				atualizaValorItem();
			}
		});
		// The selection is forced to false right after this. The deducaoIss binding built at the
		// end of createDialogArea then copies the item's value to the check box, so the shown
		// state ends up matching the item.
		btnDeducao.setSelection(itemNotaViewModel.getItemNotaFiscalServico().getDeducaoIss());
		btnDeducao.setToolTipText("Informar dedução na base de calculo do serviço");
		formToolkit.adapt(btnDeducao, true, true);
		btnDeducao.setSelection(false);
		sctnDeduo.setTextClient(btnDeducao);
		btnDeducao.setAlignment(SWT.LEFT);

		Composite composite = new Composite(sctnDeduo, SWT.NONE);
		formToolkit.adapt(composite);
		formToolkit.paintBordersFor(composite);
		sctnDeduo.setClient(composite);
		// Four columns: label, deduction value, label, justification.
		composite.setLayout(new GridLayout(4, false));

		Label lblDeduo = new Label(composite, SWT.NONE);
		formToolkit.adapt(lblDeduo, true, true);
		lblDeduo.setText("Valor dedução");

		txtValorDeducao = new MoneyTextField(composite, SWT.BORDER);
		txtValorDeducao.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				atualizaValorItem();
			}
		});
		GridData gdTxtValorDeducao = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtValorDeducao.widthHint = 70;
		txtValorDeducao.setLayoutData(gdTxtValorDeducao);
		formToolkit.adapt(txtValorDeducao, true, true);

		Label lblJustificativa = new Label(composite, SWT.NONE);
		lblJustificativa.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblJustificativa, true, true);
		lblJustificativa.setText("Justificativa");

		txtJustificativa = new Text(composite, SWT.BORDER);
		txtJustificativa.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtJustificativa, true, true);

		// The two total sections take five columns each and share one row.
		Section sctnTotalIss = formToolkit.createSection(container, Section.TITLE_BAR);
		sctnTotalIss.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 5, 1));
		formToolkit.paintBordersFor(sctnTotalIss);
		sctnTotalIss.setText("Total ISS");

		Composite compositeTotalIss = new Composite(sctnTotalIss, SWT.NONE);
		formToolkit.adapt(compositeTotalIss);
		formToolkit.paintBordersFor(compositeTotalIss);
		sctnTotalIss.setClient(compositeTotalIss);
		compositeTotalIss.setLayout(new GridLayout(1, false));

		lblTotalIss = new Label(compositeTotalIss, SWT.NONE);
		GridData gdLblTotalIss = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gdLblTotalIss.widthHint = 223;
		lblTotalIss.setFont(SWTResourceManager.getBoldFont(lblTotalIss.getFont()));
		lblTotalIss.setLayoutData(gdLblTotalIss);
		formToolkit.adapt(lblTotalIss, true, true);

		Section sctnTotalBruto = formToolkit.createSection(container, Section.TITLE_BAR);
		sctnTotalBruto.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 5, 1));
		formToolkit.paintBordersFor(sctnTotalBruto);
		sctnTotalBruto.setText("Total Serviço");
		sctnTotalBruto.setExpanded(true);

		Composite compositeTotalBruto = formToolkit.createComposite(sctnTotalBruto, SWT.NONE);
		formToolkit.paintBordersFor(compositeTotalBruto);
		sctnTotalBruto.setClient(compositeTotalBruto);
		compositeTotalBruto.setLayout(new GridLayout(1, false));

		lblTotalBruto = new Label(compositeTotalBruto, SWT.NONE);
		lblTotalBruto.setFont(SWTResourceManager.getBoldFont(lblTotalBruto.getFont()));
		lblTotalBruto.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.adapt(lblTotalBruto, true, true);

		// The add button and the total labels are left out of the tab order. The deduction fields
		// are reached through the section.
		container.setTabList(new Control[] { txtServico, btnSelecionar, txtDescricao, txtValorServico, txtValorDesconto, txtAliquota, txtValorBaseCalculo, sctnDeduo });

		// The base bindings are built first, and the enable bindings are then added to the same
		// context.
		m_bindingContext = initDataBinding();
		m_bindingContext = initDataBindingsEnableDeducao();

		removeDefaultButtonOk();

		// The rebind is deferred to the event loop, after createDialogArea has returned, so the
		// initial model values are copied to the finished widgets once more.
		Display.getDefault().asyncExec(() -> {
			updateDataBind();
		});

		// A new item without a service opens the selection dialog at once, so editing always
		// starts by choosing a service.
		if (itemNotaViewModel.getItemNotaFiscalServico().getServico() == null) {
			abrirServico();
		}
		return container;
	}

	/**
	 * Recomputes value, base and ISS in the same order adicionarServico uses. PojoProperties
	 * attaches no listeners to the item, so model changes made outside the bindings only reach the
	 * widgets when updateDataBind rebuilds the context and copies the model values again.
	 */
	private void atualizaValorItem() {
		itemNotaViewModel.getCalcularValorItem(itemNotaViewModel.getItemNotaFiscalServico());
		itemNotaViewModel.getCalcularBaseCalculoItem(itemNotaViewModel.getItemNotaFiscalServico());
		itemNotaViewModel.getCalcularISSItem(itemNotaViewModel.getItemNotaFiscalServico());
		updateDataBind();
	}

	/**
	 * Only acts when deduction is off. It zeroes the deduction value and empties the justification
	 * so no stale deduction stays in the calculation; when deduction is on, the entered values are
	 * kept.
	 */
	private void cleanDeducao() {
		if (!itemNotaViewModel.getItemNotaFiscalServico().getDeducaoIss()) {
			itemNotaViewModel.getItemNotaFiscalServico().setValorDeducao(BigDecimal.ZERO);
			itemNotaViewModel.getItemNotaFiscalServico().setJustificativaDeducao("");
		}
	}

	/**
	 * Copies description and value from the service. The rate is copied only when the service has
	 * one, so an item rate already set survives a service without a rate. It does not rebind; each
	 * caller rebinds itself.
	 */
	private void adicionarServico(Servico servico) {
		itemNotaViewModel.getItemNotaFiscalServico().setServico(servico);
		itemNotaViewModel.getItemNotaFiscalServico().setDescricaoServico(servico.getDescricao());
		itemNotaViewModel.getItemNotaFiscalServico().setValorServico(servico.getValor());
		if (servico.getAliquota() != null) {
			itemNotaViewModel.getItemNotaFiscalServico().setAliquota(servico.getAliquota());
		}
		itemNotaViewModel.getCalcularValorItem(itemNotaViewModel.getItemNotaFiscalServico());
		itemNotaViewModel.getCalcularBaseCalculoItem(itemNotaViewModel.getItemNotaFiscalServico());
		itemNotaViewModel.getCalcularISSItem(itemNotaViewModel.getItemNotaFiscalServico());
	}

	/**
	 * Returns false for null and for warranty services. For a service without an NFS-e link, the
	 * user is asked what to do. Answer YES_ID opens the service editor and accepts the service for now.
	 * Any other answer clears the item and rejects the service. The link is checked again in
	 * okPressed.
	 */
	private boolean isServicoValido(Servico servico) {
		if (servico == null) {
			return false;
		}
		if (servico.isGarantia()) {
			return false;
		}
		if (!servico.isServicoValidoNfse()) {
			if (MessageHelper.openQuestionWarnYesNo("O serviço selecionado não possui 'Serviço NFS-e' e/ou 'Sub serviço NFS-e' vinculado.\nDeseja vincular agora?") != IDialogConstants.YES_ID) {
				cleanItemServico();
				return false;
			} else {
				VelvonorEditor.abrirEditor(new ServicoEditorInput(servico), "br.com.velvonor.ecf.servicoEditor");
				return true;
			}
		}
		return true;
	}

	/**
	 * Replaces the item with a fresh one for the same nota and rebinds, since the old bindings
	 * still point at the discarded object. If the view model throws
	 * ParametrosImpostosNFSeException, the item stays as it was and the user is notified.
	 */
	private void cleanItemServico() {
		try {
			itemNotaViewModel.setItemNotaFiscalServico(itemNotaViewModel.getNovoItemNotaFiscalServico(itemNotaViewModel.getItemNotaFiscalServico().getNotaFiscalServico()));
			updateDataBind();
		} catch (ParametrosImpostosNFSeException e) {
			log.error(e.getMessage(), e);
			NotifierHelper.notifyErro("Ocorreu um erro", "Ocorreu um erro ao adicionar o serviço", e);
		}
	}

	/**
	 * Disposes the old context before building a new one, so its bindings stop writing into an
	 * item that may have been replaced. The first call may find the field null.
	 */
	private void updateDataBind() {
		if (m_bindingContext != null) {
			m_bindingContext.dispose();
		}
		m_bindingContext = initDataBinding();
		m_bindingContext = initDataBindingsEnableDeducao();
	}

	/**
	 * Return the initial size of the dialog.
	 */
	@Override
	protected Point getInitialSize() {
		// Fixed size of 800 by 410 pixels.
		return new Point(800, 410);
	}

	@Override
	protected void okPressed() {
		try {

			// validar throws ValidationException for an invalid item. The catch below handles it
			// and keeps the dialog open.
			validar(itemNotaViewModel.getItemNotaFiscalServico());

			// A rejected discount is reset to zero and the totals are recomputed. The cursor goes
			// back to the discount field and the dialog stays open.
			if (!validarDesconto()) {
				itemNotaViewModel.getItemNotaFiscalServico().setValorDesconto(BigDecimal.ZERO);
				atualizaValorItem();
				txtValorDesconto.forceFocus();
				return;
			}

			// Reloads the service by id, so a link made in the editor that isServicoValido may
			// have opened is seen here. The service accepted on the YES answer is checked again
			// against this fresh copy.
			Servico servicoReload = new ServicoViewModel().find(itemNotaViewModel.getItemNotaFiscalServico().getServico().getId());
			itemNotaViewModel.getItemNotaFiscalServico().setServico(servicoReload);

			// Without a link, the line is cleared and the cursor returns to the code field, so the
			// user must choose again.
			if (!itemNotaViewModel.getItemNotaFiscalServico().getServico().isServicoValidoNfse()) {
				MessageHelper.openError("Não foi possível inserir o serviço pois ele não possui 'Serviço NFS-e' e/ou 'Sub serviço NFS-e' vinculado.");
				cleanItemServico();
				txtServico.forceFocus();
				return;
			}

			// Reached only after validation, the discount check and the link check have all
			// passed.
			super.okPressed();
		} catch (ValidationException ex) {
			// Recomputes so the shown totals match the item, then shows the validation message.
			// The dialog stays open.
			log.error(ex.getMessage());
			atualizaValorItem();
			new ErroDialog(ex.getMessage()).open();
		}
	}

	private void abrirServico() {
		// A cancelled or rejected selection leaves the item untouched, because isServicoValido
		// returns false for null.
		Servico servico = DialogHelper.openOnlyServicoSelectionDialog();
		if (isServicoValido(servico)) {
			adicionarServico(servico);
			txtValorServico.forceFocus();
			initDataBinding();
		}
	}

	@Override
	protected void cancelPressed() {
		// Hands the edited item to EntityManagerHelper.refresh before closing, since the bindings
		// have been writing user edits straight into it.
		EntityManagerHelper.refresh(itemNotaViewModel.getItemNotaFiscalServico());
		super.cancelPressed();
	}

	/**
	 * Returns whatever item the view model holds now. After cleanItemServico this is a new object,
	 * not the one given to the constructor.
	 */
	public ItemNotaFiscalServico getItemServico() {
		return itemNotaViewModel.getItemNotaFiscalServico();
	}

	@Override
	public String getTitleDialog() {
		return "Adicionar Serviço NFS-e";
	}

	@Override
	public String getMessageDialog() {
		return "Informe o serviço da NFS-e";
	}

	@Override
	public Image getImageDialog() {
		return ResourceManager.getPluginImage("funcoes/tools-32.png");
	}

	/**
	 * Parses the discount text in Brazilian format: dots are dropped and the comma becomes the
	 * decimal point, so "1.234,50" becomes 1234.50. For example, a discount of "150,00" on a
	 * 100.00 item is rejected with false. An accepted value is written to the item.
	 */
	public boolean validarDesconto() {
		/* verificar se o valor de desconto é maior que o valor do item */
		if (new BigDecimal(txtValorDesconto.getText().replace(".", "").replace(",", ".")).compareTo(itemNotaViewModel.getItemNotaFiscalServico().getValorServico()) > 0) {
			setErrorMessage("O valor de desconto não pode ser igual ou maior que o valor do item!");
			return false;
		} else {
			itemNotaViewModel.getItemNotaFiscalServico().setValorDesconto(new BigDecimal(txtValorDesconto.getText().replace(".", "").replace(",", ".")));
		}
		return true;
	}

	/**
	 * Builds a new context with one binding per field. Plain text fields bind without converters,
	 * while money fields convert string to BigDecimal and back through DataBindHelper. Each
	 * binding first copies the item value into its widget, which is what makes rebuilding the
	 * context refresh the screen.
	 */
	protected DataBindingContext initDataBinding() {
		m_bindingContext = new DataBindingContext();

		IObservableValue<String> observeTextTxtServicoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtServico);
		IObservableValue<Object> servicoServiceItemNotagetItemNotaFiscalServicoObserveValue = PojoProperties.value("codigoServico").observe(itemNotaViewModel.getItemNotaFiscalServico());
		m_bindingContext.bindValue(observeTextTxtServicoObserveWidget, servicoServiceItemNotagetItemNotaFiscalServicoObserveValue, null, null);

		IObservableValue<String> observeTextTxtDescricaoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDescricao);
		IObservableValue<Object> descricaoServicoServiceItemNotagetItemNotaFiscalServicoObserveValue = PojoProperties.value("descricaoServico").observe(itemNotaViewModel.getItemNotaFiscalServico());
		m_bindingContext.bindValue(observeTextTxtDescricaoObserveWidget, descricaoServicoServiceItemNotagetItemNotaFiscalServicoObserveValue, null, null);

		IObservableValue<String> observeTextTxtValorServicoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorServico);
		IObservableValue<Object> valorServicoServiceItemNotagetItemNotaFiscalServicoObserveValue = PojoProperties.value("valorServico").observe(itemNotaViewModel.getItemNotaFiscalServico());
		m_bindingContext.bindValue(observeTextTxtValorServicoObserveWidget, valorServicoServiceItemNotagetItemNotaFiscalServicoObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));

		IObservableValue<String> observeTextTxtValorDescontoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorDesconto);
		IObservableValue<Object> valorDescontoServiceItemNotagetItemNotaFiscalServicoObserveValue = PojoProperties.value("valorDesconto").observe(itemNotaViewModel.getItemNotaFiscalServico());
		m_bindingContext.bindValue(observeTextTxtValorDescontoObserveWidget, valorDescontoServiceItemNotagetItemNotaFiscalServicoObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));

		IObservableValue<String> observeTextTxtAliquotaObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtAliquota);
		IObservableValue<Object> aliquotaServiceItemNotagetItemNotaFiscalServicoObserveValue = PojoProperties.value("aliquota").observe(itemNotaViewModel.getItemNotaFiscalServico());
		m_bindingContext.bindValue(observeTextTxtAliquotaObserveWidget, aliquotaServiceItemNotagetItemNotaFiscalServicoObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));

		IObservableValue<String> observeTextTxtValorBaseCalculoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorBaseCalculo);
		IObservableValue<Object> valorBaseCalculoServiceItemNotagetItemNotaFiscalServicoObserveValue = PojoProperties.value("valorBaseCalculo").observe(itemNotaViewModel.getItemNotaFiscalServico());
		m_bindingContext.bindValue(observeTextTxtValorBaseCalculoObserveWidget, valorBaseCalculoServiceItemNotagetItemNotaFiscalServicoObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));

		IObservableValue<String> observeTextTxtValorDeducaoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorDeducao);
		IObservableValue<Object> valorDeducaoServiceItemNotagetItemNotaFiscalServicoObserveValue = PojoProperties.value("valorDeducao").observe(itemNotaViewModel.getItemNotaFiscalServico());
		m_bindingContext.bindValue(observeTextTxtValorDeducaoObserveWidget, valorDeducaoServiceItemNotagetItemNotaFiscalServicoObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));

		IObservableValue<String> observeTextTxtJustificativaObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtJustificativa);
		IObservableValue<Object> justificativaDeducaoServiceItemNotagetItemNotaFiscalServicoObserveValue = PojoProperties.value("justificativaDeducao").observe(itemNotaViewModel.getItemNotaFiscalServico());
		m_bindingContext.bindValue(observeTextTxtJustificativaObserveWidget, justificativaDeducaoServiceItemNotagetItemNotaFiscalServicoObserveValue, null, null);

		// A label's text never changes through user input, so in practice these two bindings only
		// show the item's ISS value and net service value as of the moment they are built.
		IObservableValue<String> observeTextLblTotalIssObserveWidget = WidgetProperties.text().observe(lblTotalIss);
		IObservableValue<Object> valorIssServiceItemNotagetItemNotaFiscalServicoObserveValue = PojoProperties.value("valorIss").observe(itemNotaViewModel.getItemNotaFiscalServico());
		m_bindingContext.bindValue(observeTextLblTotalIssObserveWidget, valorIssServiceItemNotagetItemNotaFiscalServicoObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));

		IObservableValue<String> observeTextLblTotalLiquidoObserveWidget = WidgetProperties.text().observe(lblTotalBruto);
		IObservableValue<Object> valorLiquidoServiceItemNotagetItemNotaFiscalServicoObserveValue = PojoProperties.value("valorServicoLiquido").observe(itemNotaViewModel.getItemNotaFiscalServico());
		m_bindingContext.bindValue(observeTextLblTotalLiquidoObserveWidget, valorLiquidoServiceItemNotagetItemNotaFiscalServicoObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));

		IObservableValue<Boolean> observeSelectionBtnDeducaoObserveWidget = WidgetProperties.selection().observe(btnDeducao);
		IObservableValue<Object> deducaoIssServiceItemNotagetItemNotaFiscalServicoObserveValue = PojoProperties.value("deducaoIss").observe(itemNotaViewModel.getItemNotaFiscalServico());
		m_bindingContext.bindValue(observeSelectionBtnDeducaoObserveWidget, deducaoIssServiceItemNotagetItemNotaFiscalServicoObserveValue, null, null);

		return m_bindingContext;
	}

	/**
	 * Creates no context of its own; it adds to m_bindingContext, so initDataBinding must have run
	 * first. The justification and deduction value fields are enabled only while deducaoIss is
	 * true, and because the item is a plain object, their enabled state updates only when these
	 * bindings are added again.
	 */
	protected DataBindingContext initDataBindingsEnableDeducao() {

		IObservableValue<Boolean> observeSelectionBtnDeducaoObserveWidget = WidgetProperties.selection().observe(btnDeducao);
		IObservableValue<Object> deducaoIssServiceItemNotagetItemNotaFiscalServicoObserveValue = PojoProperties.value("deducaoIss").observe(itemNotaViewModel.getItemNotaFiscalServico());
		m_bindingContext.bindValue(observeSelectionBtnDeducaoObserveWidget, deducaoIssServiceItemNotagetItemNotaFiscalServicoObserveValue, null, null);

		IObservableValue<Boolean> observeEnabledTxtJustificativaObserveWidget = WidgetProperties.enabled().observe(txtJustificativa);
		m_bindingContext.bindValue(observeEnabledTxtJustificativaObserveWidget, deducaoIssServiceItemNotagetItemNotaFiscalServicoObserveValue, null, null);

		IObservableValue<Boolean> observeEnabledTxtValorDeducaoObserveWidget = WidgetProperties.enabled().observe(txtValorDeducao);
		m_bindingContext.bindValue(observeEnabledTxtValorDeducaoObserveWidget, deducaoIssServiceItemNotagetItemNotaFiscalServicoObserveValue, null, null);

		return m_bindingContext;
	}
}
