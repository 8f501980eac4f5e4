/*
 * Lets the user pick a service, then edit its description, quantity, unit value and discount as
 * one auxiliary service item, with the net total shown read-only. The fields are tied to the item
 * held in the view model through a JFace DataBindingContext. Each time the item changes outside
 * the widgets, such as after a service lookup or a focus-lost recalculation, the context is
 * disposed and rebuilt so the widgets reload the model values. A service comes either from typing
 * its code and pressing Enter or Tab, or from the selection popup, which opens at once when the
 * item has no service yet. OK validates before closing, Cancel refreshes the edited item, and
 * callers read the result through getItemServico.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.services.ServicoService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.ItemAuxiliarServicoViewModel;
import br.com.velvonor.ecf.dominio.modelo.auxServico.ItemAuxiliarServico;
import br.com.velvonor.ecf.dominio.modelo.servico.Servico;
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
import org.eclipse.wb.swt.ResourceManager;

/**
 * 
 *Descricao: Janela que abre para adicionar um item de serviço
 */
public class AdicionarItemAuxiliarServicoDialog extends VelvonorDialog {

	/**
	 * Current set of widget-to-model bindings; replaced as a whole whenever the model is changed
	 * in code, so it must be disposed before a new one is stored.
	 */
	private DataBindingContext bindingContext;
	private static Logger log = Logger.getLogger(AdicionarItemAuxiliarServicoDialog.class);
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Text txtServico;
	private Text txtDescricao;
	private Text txtValorServico;
	private Text txtQuantidade;
	/**
	 * Holds the item being edited and the calculation that derives its net value; every binding
	 * observes the object it returns.
	 */
	private ItemAuxiliarServicoViewModel itemNotaViewModel = new ItemAuxiliarServicoViewModel();
	private ServicoService serviceServico = new ServicoService();
	private Text txtValorDesconto;
	private Text txtTotalServico;
	private Button btnAdicionar;

	public AdicionarItemAuxiliarServicoDialog() {
	}

	/**
	 * Opens the dialog on an existing item, so the bindings edit that object directly and the
	 * automatic service popup is skipped when it already has a service.
	 */
	public AdicionarItemAuxiliarServicoDialog(ItemAuxiliarServico itemNotaFiscalServico) {
		this.itemNotaViewModel.setItemAuxiliarServico(itemNotaFiscalServico);
	}

	@Override
	protected Control createDialogArea(Composite parent) {

		Composite container = (Composite) super.createDialogArea(parent);
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Ten columns: the widths given in each GridData's horizontal span below add up to ten per
		// row.
		container.setLayout(new GridLayout(10, false));

		Label lblServio = new Label(container, SWT.NONE);
		lblServio.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblServio, true, true);
		lblServio.setText("Servi\u00E7o");

		txtServico = new Text(container, SWT.BORDER);
		txtServico.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		formToolkit.adapt(txtServico, true, true);
		txtServico.addFocusListener(new FocusAdapter() {

			@Override
			public void focusGained(FocusEvent e) {
				txtServico.selectAll();
			}
		});
		txtServico.addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent e) {
				// The lookup runs only on key release of Enter, Tab or newline with non-empty
				// text, so typing a multi-digit code does not query on every keystroke.
				if ((e.character == '\r' || e.character == '\t' || e.character == '\n') && txtServico.getText() != null
						&& !txtServico.getText().isEmpty()) {
					try {
						// Long.valueOf throws NumberFormatException for non-numeric text such as
						// "12a", which the catch below turns into the not-found message.
						Servico servico = serviceServico.findByCodigoServico(Long.valueOf(txtServico.getText()));
						// Services flagged as warranty are refused here the same as a missing
						// code.
						if (servico != null && !servico.isGarantia()) {
							itemNotaViewModel.getItemAuxiliarServico().setServico(servico);
							itemNotaViewModel.getItemAuxiliarServico().setDescricaoServico(servico.getDescricao());
							itemNotaViewModel.getItemAuxiliarServico().setValorServico(servico.getValor());
							// The total is recalculated before rebinding so the disabled total
							// field shows the value for the new unit price.
							itemNotaViewModel.getCalcularValorItem(itemNotaViewModel.getItemAuxiliarServico());
							updateDataBind();
							// Rewrites the field from the found service, so input such as "007" is
							// shown as the stored code "7".
							txtServico.setText(servico.getCodigoServico().toString());
							txtValorServico.forceFocus();
						} else
							setErrorMessage("Servi\u00E7o não encontrado ou inválido");
					} catch (Exception e2) {
						log.error("Erro ao buscar serviço: " + "Código: " + txtServico.getText(), e2);
						setErrorMessage("Servi\u00E7o não encontrado");
					}
				}
			}
		});

		Button btnSelecionar = new Button(container, SWT.NONE);
		btnSelecionar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// After the popup the bindings are rebuilt so the widgets show what abrirServico
				// wrote into the item.
				abrirServico();
				updateDataBind();
			}
		});
		btnSelecionar.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnSelecionar, true, true);

		btnAdicionar = new Button(container, SWT.NONE);
		btnAdicionar.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 5, 1));
		btnAdicionar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Opens the service registration dialog; its result is not read, so a newly
				// registered service still has to be picked by code or through the popup.
				CadastroServicoDialog dialog = new CadastroServicoDialog();
				dialog.open();
			}
		});
		btnAdicionar.setImage(ImageEnum.ICONE_ADICIONAR.getImage());
		formToolkit.adapt(btnAdicionar, true, true);

		Label lblNewLabel = new Label(container, SWT.NONE);
		lblNewLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, true, 1, 1));
		formToolkit.adapt(lblNewLabel, true, true);
		lblNewLabel.setText("Descri\u00E7\u00E3o");

		txtDescricao = new Text(container, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		txtDescricao.addFocusListener(new FocusAdapter() {

			@Override
			public void focusGained(FocusEvent e) {
				// Places the caret at the end of the text instead of selecting it, so focusing the
				// multi-line description does not risk overwriting it.
				txtDescricao.setSelection(txtDescricao.getText().length());
			}

		});
		GridData gdDescricao = new GridData(SWT.FILL, SWT.FILL, true, true, 9, 1);
		gdDescricao.heightHint = 105;
		txtDescricao.setLayoutData(gdDescricao);
		formToolkit.adapt(txtDescricao, true, true);

		Label labelQuantidade = new Label(container, SWT.NONE);
		labelQuantidade.setText("Quantidade");
		labelQuantidade.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(labelQuantidade, true, true);

		txtQuantidade = new MoneyTextField(container, SWT.BORDER);
		txtQuantidade.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		txtQuantidade.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent e) {
				// Leaving the quantity, value or discount field triggers a recalculation; the
				// typed value has already reached the model through the Modify binding.
				atualizaValorItem();
			}
		});
		formToolkit.adapt(txtQuantidade, true, true);

		Label lblValor = new Label(container, SWT.NONE);
		lblValor.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblValor, true, true);
		lblValor.setText("Valor");

		txtValorServico = new MoneyTextField(container, SWT.BORDER);
		txtValorServico.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent e) {
				atualizaValorItem();
			}
		});
		txtValorServico.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
		formToolkit.adapt(txtValorServico, true, true);

		Label lblDesconto = new Label(container, SWT.NONE);
		lblDesconto.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 3, 1));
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

		Label lblTotal = new Label(container, SWT.NONE);
		lblTotal.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTotal, true, true);
		lblTotal.setText("Total");

		txtTotalServico = new Text(container, SWT.BORDER);
		// Disabled because the total is only ever derived from the other fields; its binding
		// listens to no widget event.
		txtTotalServico.setEnabled(false);
		txtTotalServico.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtTotalServico, true, true);

		// Deferred until after createDialogArea returns, so the first bindings are made once the
		// whole dialog has been built.
		Display.getDefault().asyncExec(() -> updateDataBind());

		// A new item without a service opens the selection popup straight away, before the dialog
		// itself is shown.
		if (itemNotaViewModel.getItemAuxiliarServico().getServico() == null) {
			abrirServico();
		}
		return container;
	}

	/**
	 * Abre o popup de serviço para escolha do servico
	 */
	private void abrirServico() {
		// A null result means the popup was closed without a choice, and the item is then left
		// unchanged.
		Servico servico = DialogHelper.openOnlyServicoSelectionDialog();
		if (servico != null) {
			itemNotaViewModel.getItemAuxiliarServico().setDescricaoServico(servico.getDescricao());
			itemNotaViewModel.getItemAuxiliarServico().setValorServico(servico.getValor());
			itemNotaViewModel.getItemAuxiliarServico().setServico(servico);
			// An empty quantity field defaults the quantity to one. Any other text is parsed as
			// Brazilian-formatted money, the same way validarDesconto parses the discount.
			itemNotaViewModel.getItemAuxiliarServico()
				.setQuantidade((!txtQuantidade.getText().isEmpty() ? new BigDecimal(txtQuantidade.getText().replace(".", "").replace(",", ".")) : BigDecimal.ONE));
			itemNotaViewModel.getCalcularValorItem(itemNotaViewModel.getItemAuxiliarServico());
			txtValorServico.forceFocus();
			// Builds a new context and stores it in the field directly, without disposing the
			// previous one as updateDataBind does.
			initDataBinding();
		}
	}

	/**
	 * Recalcula o total do servico
	 */
	private void atualizaValorItem() {
		// Recomputes the item's derived values, then rebinds so the total field shows the new net
		// value.
		itemNotaViewModel.getCalcularValorItem(itemNotaViewModel.getItemAuxiliarServico());
		updateDataBind();
	}

	private void updateDataBind() {
		if (bindingContext != null) {
			// Disposing drops the old bindings before new ones attach to the same widgets; a
			// freshly made binding copies the model value into its widget, which is how the fields
			// get refreshed.
			bindingContext.dispose();
		}
		bindingContext = initDataBinding();
	}

	@Override
	protected Point getInitialSize() {
		return new Point(800, 357);
	}

	@Override
	protected void okPressed() {
		try {
			// validar throws ValidationException when the item is not acceptable; the dialog then
			// stays open and shows the message in an ErroDialog.
			validar(itemNotaViewModel.getItemAuxiliarServico());
			// A rejected discount is reset to zero in the model and the total is recalculated, but
			// the dialog stays open so the user sees the error message.
			if (!validarDesconto()) {
				itemNotaViewModel.getItemAuxiliarServico().setValorDesconto(BigDecimal.ZERO);
				atualizaValorItem();
				return;
			}
			super.okPressed();
		} catch (ValidationException ex) {
			log.error(ex.getMessage());
			atualizaValorItem();
			new ErroDialog(ex.getMessage()).open();
		} catch (Exception e) {
			atualizaValorItem();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt
	 * 	.widgets.Composite)
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, false);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	@Override
	protected void cancelPressed() {
		// The bindings write each keystroke into the item itself, so the item is handed to
		// EntityManagerHelper.refresh before closing instead of being left with the abandoned
		// edits.
		EntityManagerHelper.refresh(itemNotaViewModel.getItemAuxiliarServico());
		close();
		super.cancelPressed();
	}

	/**
	 * @return the itemServico
	 */
	public ItemAuxiliarServico getItemServico() {
		// Returns the same item object the dialog edited, including edits made before a cancel
		// unless the refresh has reloaded it.
		return itemNotaViewModel.getItemAuxiliarServico();
	}

	@Override
	public String getTitleDialog() {
		return "Adicionar Servi\u00E7o";
	}

	@Override
	public String getMessageDialog() {
		return "Informe o servi\u00E7o";
	}

	@Override
	public Image getImageDialog() {
		return ResourceManager.getPluginImage("funcoes/tools-32.png");
	}

	/**
	 * Valida se o valor do desconto é maior ou igual ao valor do produto
	 * 
	 * @return true se o valor é menor que do produto, se não false
	 */
	public boolean validarDesconto() {
		// The field text is parsed as Brazilian money: "1.234,56" loses its dots to give
		// "1234,56", then the comma becomes a point to give 1234.56. The limit is unit value times
		// quantity: with a value of 50.00 and quantity 2, a discount of 100,00 is refused and
		// 99,99 is accepted. compareTo ignores scale, so 100.0 and 100.00 count as equal.
		if (new BigDecimal(txtValorDesconto.getText().replace(".", "").replace(",", "."))
			.compareTo(itemNotaViewModel.getItemAuxiliarServico().getValorServico().multiply(itemNotaViewModel.getItemAuxiliarServico().getQuantidade())) >= 0) {
			setErrorMessage("O valor de desconto não pode ser igual ou maior que o valor do item!");
			return false;
		} else
			itemNotaViewModel.getItemAuxiliarServico().setValorDesconto(new BigDecimal(txtValorDesconto.getText().replace(".", "").replace(",", ".")));
		return true;
	}

	protected DataBindingContext initDataBinding() {
		bindingContext = new DataBindingContext();
		// SWT.Modify makes each edit in the widget update the model at once; the description needs
		// no converter because both sides are strings.
		IObservableValue<String> observeTextTxtDescricaoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDescricao);
		IObservableValue<Object> descricaoServicoServiceItemNotagetItemAuxiliarServicoObserveValue = PojoProperties.value("descricaoServico")
			.observe(itemNotaViewModel.getItemAuxiliarServico());
		bindingContext.bindValue(observeTextTxtDescricaoObserveWidget, descricaoServicoServiceItemNotagetItemAuxiliarServicoObserveValue, null, null);
		IObservableValue<String> observeTextTxtValorServicoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorServico);
		IObservableValue<Object> valorServicoServiceItemNotagetItemAuxiliarServicoObserveValue = PojoProperties.value("valorServico")
			.observe(itemNotaViewModel.getItemAuxiliarServico());
		// Money fields convert text to BigDecimal on the way in and format the BigDecimal back to
		// text with the helper's (2, 14) settings on the way out.
		bindingContext.bindValue(observeTextTxtValorServicoObserveWidget, valorServicoServiceItemNotagetItemAuxiliarServicoObserveValue,
			DataBindHelper.stringToBigDecimalConverter(),
			DataBindHelper.bigDecimalToStringConverter(2, 14));
		IObservableValue<String> observeTextTxtQuantidadeServicoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtQuantidade);
		IObservableValue<Object> quantidadeServicoServiceItemNotagetItemAuxiliarServicoObserveValue = PojoProperties.value("quantidade")
			.observe(itemNotaViewModel.getItemAuxiliarServico());
		bindingContext.bindValue(observeTextTxtQuantidadeServicoObserveWidget, quantidadeServicoServiceItemNotagetItemAuxiliarServicoObserveValue,
			DataBindHelper.stringToBigDecimalConverter(),
			DataBindHelper.bigDecimalToStringConverter(2, 14));
		IObservableValue<String> observeTextTxtValorDescontoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorDesconto);
		IObservableValue<Object> valorDescontoServiceItemNotagetItemAuxiliarServicoObserveValue = PojoProperties.value("valorDesconto")
			.observe(itemNotaViewModel.getItemAuxiliarServico());
		bindingContext.bindValue(observeTextTxtValorDescontoObserveWidget, valorDescontoServiceItemNotagetItemAuxiliarServicoObserveValue,
			DataBindHelper.stringToBigDecimalConverter(),
			DataBindHelper.bigDecimalToStringConverter(2, 14));
		// Observed without an event type because the disabled field is never edited; in practice
		// the binding only carries the computed net value into the widget.
		IObservableValue<String> observeTextLblTotalLiquidoObserveWidget = WidgetProperties.text().observe(txtTotalServico);
		IObservableValue<Object> valorLiquidoServiceItemNotagetItemAuxiliarServicoObserveValue = PojoProperties.value("valorServicoLiquido")
			.observe(itemNotaViewModel.getItemAuxiliarServico());
		bindingContext.bindValue(observeTextLblTotalLiquidoObserveWidget, valorLiquidoServiceItemNotagetItemAuxiliarServicoObserveValue,
			DataBindHelper.stringToBigDecimalConverter(),
			DataBindHelper.bigDecimalToStringConverter(2, 14));
		return bindingContext;
	}
}
